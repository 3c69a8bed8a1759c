/*
 * Builds a menu of video settings from the shared CameraData object and a saved grid preference,
 * and reports which entry was tapped. onCreateViewLazy loads the string arrays and uses CameraData
 * values as indices into them to set each item's displayed value. zoomValue and NetConfig.enabled
 * then decide which items are visible. A click stores the view id and posts a settings-switch
 * event, and other code is left to act on it.
 */
package com.tordezo.idol2.ui.fragment.camera;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.ui.view.CameraSettingItem;
import com.tordezo.apublic.utils.NetConfig;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol2.R;
import com.tordezo.idol2.camera.CameraData;

import org.greenrobot.eventbus.EventBus;

/**
 * 拍摄设置界面
 */
public class CameraVideoSettingsFragmentLeve1 extends BaseFragment {

    @BindView(R.id.csi_record_mode)
    CameraSettingItem mCsiRecordMode;
    @BindView(R.id.csi_video_size)
    CameraSettingItem mCsiVideoSize;
    @BindView(R.id.csi_white_balance)
    CameraSettingItem mCsiWhiteBalance;
    @BindView(R.id.csi_style)
    CameraSettingItem mCsiStyle;
    @BindView(R.id.csi_grid)
    CameraSettingItem mCsiGrid;
    /**
     * 记录点击的按钮
     */
    public int lastClickedId;
    /**
     * Each array is indexed directly by a CameraData or preference value, so those values must lie
     * within the array bounds.
     */
    public String[] recordModes;
    public String[] videoSizes;
    public String[] whiteBalances;
    public String[] styles;
    public String[] gridModes;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        CameraData settings = CameraData.instance;
        loadStringArrays();
        // recordMode is used as an index unchanged. A value outside recordModes throws.
        mCsiRecordMode.setValue(recordModes[settings.recordMode]);

        // The resolution string must match exactly. Any other string falls back to index 0; for
        // example, "2704x1520 30P 16:9" selects videoSizes[2]. Because equals is called on
        // videoResolution, it must not be null.
        int index = 0;
        if (settings.videoResolution.equals("1920x1080 60P 16:9")) {
            index = 1;
        } else if (settings.videoResolution.equals("2704x1520 30P 16:9")) {
            index = 2;
        } else if (settings.videoResolution.equals("3840x2160 15P 16:9")) {
            index = 3;
        }

        mCsiVideoSize.setValue(videoSizes[index]);
        mCsiWhiteBalance.setValue(whiteBalances[settings.balanceValue]);
        mCsiStyle.setValue(styles[settings.styleValue]);

        // The "grid_view" preference defaults to 0 when it has not been saved.
        int gridValue = SharedPrefs.getInt("grid_view", 0);
        mCsiGrid.setValue(gridModes[gridValue]);

        // A zoomValue of 0 shows white balance and style and hides the other two items. Any other
        // value shows video size, and shows record mode only when NetConfig.enabled is set.
        if (settings.zoomValue == 0) {
            mCsiRecordMode.setVisibility(View.GONE);
            mCsiVideoSize.setVisibility(View.GONE);
            mCsiWhiteBalance.setVisibility(View.VISIBLE);
            mCsiStyle.setVisibility(View.VISIBLE);
        } else {

            mCsiVideoSize.setVisibility(View.VISIBLE);

            mCsiWhiteBalance.setVisibility(View.GONE);
            mCsiStyle.setVisibility(View.GONE);
            if (NetConfig.enabled) {
                mCsiRecordMode.setVisibility(View.VISIBLE);
            } else {
                mCsiRecordMode.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_camera_video_settings_fragment_leve1;
    }

    private void loadStringArrays() {
        recordModes = getResources().getStringArray(R.array.camera_video_setting_record_mode);
        videoSizes = getResources().getStringArray(R.array.camera_video_setting_video_size);
        whiteBalances = getResources().getStringArray(R.array.camera_video_setting_balance);
        styles = getResources().getStringArray(R.array.camera_video_setting_style);
        gridModes = getResources().getStringArray(R.array.camera_video_setting_grid);
    }

    @OnClick({R.id.csi_record_mode, R.id.csi_video_size, R.id.csi_white_balance, R.id.csi_style, R.id.csi_grid})
    public void onViewClick(View view) {
        // The posted event carries no payload, so lastClickedId is the only record of which item
        // was tapped.
        lastClickedId = view.getId();
        EventBus.getDefault().post(new EventMessage(EventType.event_camera_settings_switch, null));
    }
}
