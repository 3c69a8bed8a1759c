/*
 * Settings panel that swaps fragments in the hosting MimoControlActivity's fl_fragment container
 * according to the static currentPage. When a mimo_event_settings_set_fragment event arrives,
 * showCurrentPage picks a fragment for that page. For list-style pages it fills the shared normal
 * fragment with a titled list of SettingItems. It then hides the previous fragment while adding or
 * showing the new one. A mimo_event_click_system_settings event shows or hides the whole panel
 * from its click state's checked flag.
 */
package com.tordezo.mimo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.mimo.R;
import com.tordezo.mimo.setting.SettingItem;
import com.tordezo.mimo.ui.activity.MimoControlActivity;
import com.tordezo.mimo.ui.fragment.MimoSettingsHomeFragment;
import com.tordezo.mimo.ui.fragment.MimoSettingsNormalFragment;
import com.tordezo.mimo.ui.fragment.MimoSettingsSDFragment;
import com.tordezo.mimo.ui.fragment.MimoSettingsVersionFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MimoSettingsView extends LinearLayout {

    /**
     * Static, so every instance shares it and a value set elsewhere is what the next set-fragment
     * event shows; onFinishInflate resets it to HOME.
     */
    public static PageType currentPage = PageType.HOME;

    private MimoControlActivity controlActivity;
    private MimoSettingsHomeFragment homeFragment;
    private MimoSettingsNormalFragment normalFragment; // 滤镜、网格、摇杆速度、横滚校准共用
    private MimoSettingsSDFragment sdFragment;
    private MimoSettingsVersionFragment versionFragment;
    private Fragment currentFragment;
    private String[] gridOptions;
    private String[] filterOptions;
    private String[] speedOptions;

    public enum PageType {
        HOME, FILTER, GRID, ROCKER_SPEED, SDCARD, ADJUST, VERSION
    }

    public MimoSettingsView(Context context) {
        super(context);
        initViews(context);
    }

    public MimoSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // The context must be a MimoControlActivity or this cast throws ClassCastException; its
        // fragment manager handles every page change.
        controlActivity = (MimoControlActivity) context;

        // Each fragment is created once per view and reused, so isAdded can tell a first show from
        // a later one.
        homeFragment = new MimoSettingsHomeFragment();
        normalFragment = new MimoSettingsNormalFragment();
        sdFragment = new MimoSettingsSDFragment();
        versionFragment = new MimoSettingsVersionFragment();

        loadOptionArrays();
    }

    private void loadOptionArrays() {
        filterOptions = getResources().getStringArray(R.array.camera_video_setting_style);
        gridOptions = getResources().getStringArray(R.array.camera_video_setting_grid);
        speedOptions = getResources().getStringArray(R.array.camera_video_setting_speed);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        currentPage = PageType.HOME;
        showCurrentPage();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so page and visibility events posted while detached are
        // not received.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    private void showCurrentPage() {
        Fragment newFragment = null;

        ArrayList<SettingItem> items = new ArrayList<>();

        switch (currentPage) {
            case HOME:
                newFragment = homeFragment;

                // The grid setting is refreshed only after homeFragment reports homeLoaded.
                if (homeFragment.homeLoaded)
                    homeFragment.refreshGridSetting();

                break;
            case FILTER:
                // The filter and rocker speed lists always mark the first option as selected, not
                // a stored choice.
                for (int i = 0; i < filterOptions.length; i++) {
                    if (i == 0)
                        items.add(new SettingItem(filterOptions[i], true));
                    else
                        items.add(new SettingItem(filterOptions[i], false));
                }
                normalFragment.updateItems(items, getResources().getString(R.string.mimo_camera_set_filter));
                newFragment = normalFragment;
                break;
            case GRID:
                // The grid page marks the entry at the index stored under grid_view, default 0; an
                // index outside the array marks nothing.
                int index = SharedPrefs.getInt("grid_view", 0);
                for (int i = 0; i < gridOptions.length; i++) {
                    if (index == i)
                        items.add(new SettingItem(gridOptions[i], true));
                    else
                        items.add(new SettingItem(gridOptions[i], false));
                }
                normalFragment.updateItems(items, getResources().getString(R.string.camera_settings_video_grid));
                newFragment = normalFragment;
                break;
            case ROCKER_SPEED:
                for (int i = 0; i < speedOptions.length; i++) {
                    if (i == 0)
                        items.add(new SettingItem(speedOptions[i], true));
                    else
                        items.add(new SettingItem(speedOptions[i], false));
                }
                normalFragment.updateItems(items, getResources().getString(R.string.mimo_rocker_speed));
                newFragment = normalFragment;
                break;
            case SDCARD:
                newFragment = sdFragment;
                break;
            case ADJUST:
                // The adjust page reuses the normal fragment with one unselected entry.
                items.add(new SettingItem(getResources().
                        getString(R.string.mimo_adjust_name), false));
                normalFragment.updateItems(items, getResources().getString(R.string.mimo_roll_adjust));
                newFragment = normalFragment;
                break;
            case VERSION:
                newFragment = versionFragment;
                break;
        }

        FragmentTransaction transaction = controlActivity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out);

        // FILTER, GRID, ROCKER_SPEED and ADJUST all use normalFragment, so moving between them
        // hides and shows the same instance with its items already replaced.
        if (currentFragment != null)
            transaction.hide(currentFragment);

        // A fragment not yet added is attached with add; on later visits it is only shown, so its
        // view is kept between visits.
        if (!newFragment.isAdded()) {
            transaction.add(R.id.fl_fragment, newFragment).commit();
        } else {
            transaction.show(newFragment).commit();
        }

        currentFragment = newFragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent3MainThread(EventMessage message) {
        if (message.eventType == EventType.mimo_event_click_system_settings) {
            if (message.clickState.isChecked()) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        } else if (message.eventType == EventType.mimo_event_settings_set_fragment) {
            showCurrentPage();
        }
    }
}
