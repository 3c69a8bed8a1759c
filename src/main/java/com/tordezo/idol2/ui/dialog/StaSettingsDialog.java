/*
 * Lists station names in a small non-immersive dialog. When a row's pair button is pressed, it
 * closes the dialog, sends that name to a device over HTTP and reports the outcome in a
 * NormalResultTipDialog. getView inflates the layout, keeps its row container and wires the cancel
 * button. showStations shows the dialog and then appends one row per name. configureWifi runs the
 * request asynchronously and posts the result back through the Activity held as the context.
 */
package com.tordezo.idol2.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordezo.apublic.ui.dialog.BaseDialog;
import com.tordezo.apublic.ui.dialog.NormalResultTipDialog;
import com.tordezo.apublic.utils.NetConfig;
import com.tordezo.idol2.R;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

public class StaSettingsDialog extends BaseDialog {

    /**
     * Filled by showStations, and assigned only once getView has run.
     */
    private LinearLayout container;

    public StaSettingsDialog(Context c) {
        super(c);
    }

    @Override
    protected View getView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_sta_settings, null);
        container = view.findViewById(R.id.ll_container);
        view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    protected Size getSize() {
        return new Size(mContext.getResources().getDimensionPixelSize(R.dimen.dp_240),
                mContext.getResources().getDimensionPixelSize(R.dimen.dp_200));
    }

    @Override
    protected boolean useImmersiveMode() {
        return false;
    }

    /**
     * Rows are appended to whatever the container already holds, and an empty list shows the
     * dialog with no rows.
     */
    public void showStations(ArrayList<String> staList) {
        show();

        for(String item : staList){
            View view = LayoutInflater.from(mContext).inflate(R.layout.sta_list_item, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            tvName.setText(item);

            // Each iteration's name is captured separately, so every pair button configures its
            // own station.
            view.findViewById(R.id.tv_pair).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    configureWifi(item);
                }
            });

            container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void configureWifi(String name){
        // The SSID is percent-encoded with Uri.encode, so spaces or ampersands in a name cannot
        // break the query string.
        final String url = "http://"+ NetConfig.altHost+":8001/goform/Wifiwlan?wlanssid="+Uri.encode(name)+"&wlanpasswd="+"YOUR_WLAN_PASSWORD";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread. That is why
        // the result dialogs are posted with runOnUiThread, and the cast requires mContext to be
        // an Activity.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // failures show the failure result dialog
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new NormalResultTipDialog(mContext).setPreventBack(false).showMessage(mContext.getString(R.string.sta_settings_fail));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, off the UI thread, because string() blocks until the
                // whole response has arrived.
                final String resp = response.body().string();
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any body containing the substring success counts as success, whatever
                        // the HTTP status; every other body shows the failure message.
                        if(resp.contains("success")) {
                            new NormalResultTipDialog(mContext).setPreventBack(false).showMessage(mContext.getString(R.string.sta_settings_success));
                        }else{
                            new NormalResultTipDialog(mContext).setPreventBack(false).showMessage(mContext.getString(R.string.sta_settings_fail));
                        }
                    }
                });
            }
        });
    }

}
