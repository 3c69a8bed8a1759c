/*
 * Shows a settings panel on the right-hand side, holding a home page and six setting pages that
 * are swapped into a single container. openItem(position) shows the page at that index in
 * settingItems, sets the title and shows the back arrow. The back arrow brings the home page back.
 * The dialog cannot be cancelled while the adjust or update page is open. Creating and destroying
 * the dialog post checked and unchecked event_settings messages on EventBus. A firmware check can
 * finish the host activity instead.
 */
package com.tordezo.idol2.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.tordezo.apublic.event.ClickState;
import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.apublic.utils.StringUtils;
import com.tordezo.idol2.R;
import com.tordezo.idol2.camera.CameraData;
import com.tordezo.idol2.ui.activity.ControlActivity;
import com.tordezo.idol2.ui.activity.IdolGuideActivity;
import com.tordezo.idol2.ui.fragment.set.AdjustFragment;
import com.tordezo.idol2.ui.fragment.set.AirParameteFragment;
import com.tordezo.idol2.ui.fragment.set.HistoryFragment;
import com.tordezo.idol2.ui.fragment.set.HomeFragment;
import com.tordezo.idol2.ui.fragment.set.NormalSettingsFragment;
import com.tordezo.idol2.ui.fragment.set.RockerFragment;
import com.tordezo.idol2.ui.fragment.set.UpdateFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class AircraftSettingsDialog extends DialogFragment {
    private HomeFragment homeFragment;
    @BindView(R.id.siv_back)
    StateImageView mSivBack;
    @BindView(R.id.tv_settings_title)
    TextView mTvSettingsTitle;
    private Unbinder unbinder;
    /**
     * The order in which items are added defines the positions used by openItem: 0 parameters, 1
     * rocker, 2 adjust, 3 history, 4 normal settings, 5 update.
     */
    public ArrayList<BaseFragment> settingItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_settings, container, false);
        this.unbinder = ButterKnife.bind(this, view);
        // The list is filled only while empty, so if the view is recreated the same page instances
        // are reused and none are added twice.
        if (this.settingItems.size() == 0) {
            initFragment();
        }
        // A new HomeFragment is created with each view, and the back arrow returns to this same
        // instance.
        this.homeFragment = new HomeFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.fl_fragment, this.homeFragment).commit();
        return view;
    }

    @Override
    public void onStart() {
        // Immersive panel on the right side, 75% of the screen width
        Window window = getDialog().getWindow();
        window.setFlags(8, 8);
        super.onStart();
        window.getDecorView().setSystemUiVisibility(5894);
        window.clearFlags(8);
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // The width is 75% of the real display width, which includes system bar areas. For
        // example, a 2400 px wide display gives 1800 px, with the full height and the panel
        // aligned to the end side.
        params.width = (int) (dm.widthPixels * 0.75f);
        params.height = dm.heightPixels;
        params.gravity = Gravity.END;
        window.setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The unbinder created in onCreateView is released with the view; unbinding twice would
        // throw.
        this.unbinder.unbind();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // This checked event is paired with the unchecked event in onDestroy, so listeners see the
        // settings panel as open until the fragment is destroyed.
        EventBus.getDefault().post(new EventMessage(EventType.event_settings, ClickState.checked));
    }

    private void initFragment() {
        this.settingItems.add(AirParameteFragment.newInstance(getString(R.string.set_dialog_title_param), R.drawable.icon_set_parm));
        this.settingItems.add(RockerFragment.newInstance(getString(R.string.set_dialog_title_rocker), R.drawable.icon_set_rocker));
        this.settingItems.add(AdjustFragment.newInstance(getString(R.string.set_dialog_adjust), R.drawable.icon_set_adjust));
        this.settingItems.add(HistoryFragment.newInstance(getString(R.string.set_dialog_title_history), R.drawable.icon_set_help));
        this.settingItems.add(NormalSettingsFragment.newInstance(getString(R.string.set_dialog_title_normal), R.drawable.icon_set_normal));
        this.settingItems.add(UpdateFragment.newInstance(getString(R.string.set_dialog_title_update), R.drawable.icon_set_about));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new EventMessage(EventType.event_settings, ClickState.unchecked));
    }

    @OnClick({R.id.siv_back, R.id.siv_exit})
    public void onViewClick(View view) {
        int id = view.getId();
        // While UpdateFragment.updating is set, both back and exit do nothing, so the panel stays
        // on the update page.
        if (UpdateFragment.updating) {
            return;
        }
        // Outdated aircraft or camera firmware closes the screen instead
        if (IdolGuideActivity.connectedOnStart && (ControlActivity.airStatus.version < 127 || Integer.parseInt(StringUtils.extractDate(CameraData.instance.firmwareVersion)) < 20201118)) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else if (id == R.id.siv_back) {
            // Going back hides the arrow, restores the settings title, slides the home page in
            // from the left and makes the dialog cancelable again after the adjust or update page.
            this.mSivBack.setVisibility(8);
            this.mTvSettingsTitle.setText(getString(R.string.settings));
            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out).replace(R.id.fl_fragment, this.homeFragment).commit();
            setCancelable(true);
        } else if (id == R.id.siv_exit) {
            dismiss();
        }
    }

    public void openItem(int position) {
        // position must be from 0 to 5; any other value makes settingItems.get throw
        // IndexOutOfBoundsException.
        this.mSivBack.setVisibility(0);
        BaseFragment openFragment = this.settingItems.get(position);
        this.mTvSettingsTitle.setText(openFragment.name);
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out).replace(R.id.fl_fragment, openFragment).commit();
        // The adjust and update pages make the dialog non-cancelable, so it can only be left
        // through the back arrow or the exit button. Every other page restores cancelable.
        if (openFragment instanceof AdjustFragment) {
            setCancelable(false);
        } else if (openFragment instanceof UpdateFragment) {
            setCancelable(false);
        } else {
            setCancelable(true);
        }
    }
}
