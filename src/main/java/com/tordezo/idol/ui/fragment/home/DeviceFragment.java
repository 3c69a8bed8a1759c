/*
 * Runs the device home page: a two-page product carousel and a connect button that starts the
 * setup flow for the product in view. Page 0 leads to the Idol guide and page 1 to the Mimo guide.
 * The button first makes sure the runtime permissions are granted. For page 0 it may show an
 * approval dialog, check which Wi-Fi network the phone is on, and then query the device over HTTP
 * with checkWifiPair. If that query reports no pairing, the user can confirm a follow-up
 * searchWifi, which lists nearby networks in a settings dialog. OkHttp callbacks arrive off the
 * main thread, so dialogs are posted back with runOnUiThread, and lastSearchTime throttles the
 * pairing query.
 */
package com.tordezo.idol.ui.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import permission.runtime.support.api.Permissions;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.ui.dialog.NormalResultTipDialog;
import com.tordezo.apublic.ui.dialog.NormalSelectTipDialog;
import com.tordezo.apublic.utils.LocaleUtils;
import com.tordezo.apublic.utils.NetConfig;
import com.tordezo.apublic.utils.NetworkUtils;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol.R;
import com.tordezo.idol.adapter.ViewPagerAdapter;
import com.tordezo.idol.application.MyApplication;
import com.tordezo.idol.permission.PermissionChecker;
import com.tordezo.idol.ui.dialog.UserApproveDialog;
import com.tordezo.idol2.ui.activity.IdolGuideActivity;
import com.tordezo.idol2.ui.dialog.StaSettingsDialog;
import com.tordezo.mimo.ui.activity.MimoGuideActivity;
import com.merhold.extensiblepageindicator.ExtensiblePageIndicator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceFragment extends BaseFragment {

    @BindView(R.id.iv_diva)
    ImageView mIvDIVA;
    @BindView(R.id.iv_pocket)
    ImageView mIvPocket;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.flexibleIndicator)
    ExtensiblePageIndicator mPageIndicator;

    /**
     * Time in milliseconds of the latest checkWifiPair call, whether it was ignored or not; it
     * starts at 0, so the first call always passes the two-second check.
     */
    private long lastSearchTime;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        // Pages map to products by index. Page 0 shows iv_diva and leads to the Idol guide. Page 1
        // shows iv_pocket and leads to the Mimo guide. Both pages are added, and the indicator shows
        // which one is in front.
        ArrayList<View> views = new ArrayList<>();
        ImageView imageView1 = new ImageView(getContext());
        imageView1.setImageResource(R.drawable.home_air);
        views.add(imageView1);
        ImageView imageView2 = new ImageView(getContext());
        imageView2.setImageResource(R.drawable.ic_pocket);
        views.add(imageView2);

        mViewPager.setAdapter(new ViewPagerAdapter(views));
        // Ties the page indicator to this pager, and it is made visible because both pages are
        // always present.
        mPageIndicator.initViewPager(mViewPager);
        mPageIndicator.setVisibility(View.VISIBLE);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mIvDIVA.setVisibility(View.VISIBLE);
                    mIvPocket.setVisibility(View.GONE);
                } else if (position == 1) {
                    mIvDIVA.setVisibility(View.GONE);
                    mIvPocket.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @OnClick(R.id.tv_connect)
    public void onViewClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_connect) {
            PermissionChecker permissionChecker = new PermissionChecker(getActivity());
            // If any permission is missing, this tap only requests them with code 100 and does not
            // connect; the user has to tap again after granting them.
            if (permissionChecker.anyPermissionMissing(MyApplication.permissions)) {
                Permissions.with(getActivity())
                        .addRequestCode(100)
                        .permissions(MyApplication.permissions)
                        .request();
            } else {
                switch (mViewPager.getCurrentItem()) {
                    case 0:
                        // The approval dialog stands in for the connect flow on this tap and
                        // appears only where the locale requires approval and the user_approve
                        // preference is not yet true.
                        if (LocaleUtils.isApprovalRequired(getActivity()) && !SharedPrefs.getBoolean("user_approve", false)) {
                            new UserApproveDialog(getActivity()).show();
                        } else {
                            // Only a phone on Wi-Fi whose network is both a DIVA network and a STA
                            // network goes on to the pairing query; for example, a DIVA network
                            // that is not STA, or mobile data, opens the guide directly.
                            if (NetworkUtils.isWifi(getApplicationContext()) && NetworkUtils.isDivaNetwork(getApplicationContext())) {
                                if (NetworkUtils.isStaNetwork(getApplicationContext())) {
                                    checkWifiPair();
                                } else {
                                    startActivity(new Intent(getActivity(), IdolGuideActivity.class));
                                }
                            } else {
                                startActivity(new Intent(getActivity(), IdolGuideActivity.class));
                            }
                        }
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), MimoGuideActivity.class));
                        break;
                }
            }
        }
    }

    private void checkWifiPair() {
        // Ignore repeated taps within two seconds
        if (System.currentTimeMillis() - lastSearchTime < 2000) {
            lastSearchTime = System.currentTimeMillis();
            return;
        }
        lastSearchTime = System.currentTimeMillis();
        // The address is built from NetConfig.altHost on port 8001, and a new OkHttpClient is made
        // for each call; enqueue returns at once and the result arrives in the callbacks.
        String checkWifiPairUrl = "http://" + NetConfig.altHost + ":8001/goform/WifiChkPair";
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(checkWifiPairUrl).get().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The fragment may have been detached while the request was running; without an
                // activity there is nowhere to show the dialog.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new NormalResultTipDialog(activity).showMessage("获取遥控器配对信息失败，请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A result of "1" opens the guide, and "0" shows a confirm dialog whose accept
                    // action calls searchWifi. Any other value, a null parse result or an
                    // exception while reading or parsing ends the handler without showing
                    // anything.
                    String json = response.body().string();
                    JSONObject rspJson = (JSONObject) JSONObject.parse(json);
                    if (rspJson != null) {
                        String result = rspJson.getString("result");
                        if ("1".equals(result)) {
                            startActivity(new Intent(getActivity(), IdolGuideActivity.class));
                        } else if ("0".equals(result)) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new NormalSelectTipDialog(getActivity()).showMessageWithCallback(getString(R.string.devices_pair_tip), new OnClickCallback() {
                                        @Override
                                        public void onClick() {
                                            searchWifi();
                                        }
                                    });
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    private void searchWifi() {
        // Uses the same host and port as checkWifiPair and is only reached from the confirm action
        // of its pairing dialog.
        String getWifiInfoUrl = "http://" + NetConfig.altHost + ":8001/goform/WifiInfo";
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(getWifiInfoUrl).get().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("wifi搜索失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Filled on the callback thread and declared final so the UI runnable below can
                // read it.
                final ArrayList<String> wifiNames = new ArrayList<>();

                try {
                    String json = response.body().string();
                    JSONObject rspJson = (JSONObject) JSONObject.parse(json);
                    if (rspJson != null) {
                        // Expects a body shaped like {"result":{"wifi":[...]}}; for example, names
                        // DIVA_1, DIVA_STA_2 and Home leave only DIVA_1 in the list.
                        JSONObject result = rspJson.getJSONObject("result");
                        JSONArray wifiArray = result.getJSONArray("wifi");
                        List<String> list = wifiArray.toJavaList(String.class);

                        // Keep DIVA networks that are not STA networks
                        for (String wifi : list) {
                            if (wifi.contains("DIVA") && !wifi.contains("STA")) {
                                wifiNames.add(wifi);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Reached even when parsing failed, so the user still gets an answer: an empty
                // list shows the search-failed message.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (wifiNames.size() > 0) {
                            new StaSettingsDialog(activity).showStations(wifiNames);
                        } else {
                            new NormalResultTipDialog(activity).showMessage(activity.getString(R.string.sta_settings_search_faile));
                        }
                    }
                });
            }
        });
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_device;
    }
}
