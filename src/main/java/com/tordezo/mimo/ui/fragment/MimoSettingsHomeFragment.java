/*
 * Shows the settings home menu of six CameraSettingItem rows and turns a tap on any of them into a
 * page change. When the view is lazily created, it loads three string arrays from resources, shows
 * the saved grid choice, and then sets homeLoaded. A tap writes the chosen page into the static
 * MimoSettingsView.currentPage and then posts a settings fragment event with no payload, so the
 * page choice travels only through that shared field.
 */
package com.tordezo.mimo.ui.fragment;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.ui.view.CameraSettingItem;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.mimo.R;
import com.tordezo.mimo.ui.view.MimoSettingsView;

import org.greenrobot.eventbus.EventBus;

public class MimoSettingsHomeFragment extends BaseFragment {
    /**
     * Filled by loadOptionArrays during lazy view creation and null until then.
     */
    private String[] styleOptions;
    private String[] gridOptions;
    private String[] speedOptions;

    @BindView(R.id.csi_mimo_filter)
    CameraSettingItem mCsiMimoFilter;

    @BindView(R.id.csi_mimo_grid)
    CameraSettingItem mCsiMimoGrid;

    @BindView(R.id.csi_rocker_speed)
    CameraSettingItem mCsiRockerSpeed;

    @BindView(R.id.csi_rocker_sd)
    CameraSettingItem mCsiRockerSd;

    @BindView(R.id.csi_rocker_adjust)
    CameraSettingItem mCsiRockerAdjust;

    @BindView(R.id.csi_rocker_version)
    CameraSettingItem mCsiRockerVersion;

    /**
     * Public flag set true only after gridOptions and the grid row are ready; before that,
     * refreshGridSetting cannot run.
     */
    public boolean homeLoaded;

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_mimo_settings_fragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle _savedInstanceState) {
        super.onCreateViewLazy(_savedInstanceState);
        // Must run before refreshGridSetting, which indexes gridOptions.
        loadOptionArrays();
        refreshGridSetting();
        homeLoaded = true;
    }

    private void loadOptionArrays() {
        styleOptions = this.getResources().getStringArray(R.array.camera_video_setting_style);
        gridOptions = this.getResources().getStringArray(R.array.camera_video_setting_grid);
        speedOptions = this.getResources().getStringArray(R.array.camera_video_setting_speed);
    }

    public void refreshGridSetting() {
        // The normal settings list writes this value as the tapped row position on the grid page,
        // and it is used here as an index into gridOptions; it defaults to 0 when nothing is saved
        // and must stay below gridOptions.length.
        int index = SharedPrefs.getInt("grid_view", 0);
        mCsiMimoGrid.setValue(gridOptions[index]);
    }

    @OnClick({R.id.csi_mimo_filter, R.id.csi_mimo_grid, R.id.csi_rocker_speed, R.id.csi_rocker_sd, R.id.csi_rocker_adjust, R.id.csi_rocker_version})
    public void onViewClick(View _view) {
        int vid = _view.getId();
        if (vid == R.id.csi_mimo_filter) {
            MimoSettingsView.currentPage = MimoSettingsView.PageType.FILTER;
        } else if (vid == R.id.csi_mimo_grid) {
            MimoSettingsView.currentPage = MimoSettingsView.PageType.GRID;
        } else if (vid == R.id.csi_rocker_speed) {
            MimoSettingsView.currentPage = MimoSettingsView.PageType.ROCKER_SPEED;
        } else if (vid == R.id.csi_rocker_sd) {
            MimoSettingsView.currentPage = MimoSettingsView.PageType.SDCARD;
        } else if (vid == R.id.csi_rocker_adjust) {
            MimoSettingsView.currentPage = MimoSettingsView.PageType.ADJUST;
        } else if (vid == R.id.csi_rocker_version) {
            MimoSettingsView.currentPage = MimoSettingsView.PageType.VERSION;
        }
        // Posted only after currentPage is set, since the event itself carries no data.
        EventBus.getDefault().post(new EventMessage(EventType.mimo_event_settings_set_fragment, null));
    }
}
