/*
 * Shows the settings menu inside a parent AircraftSettingsDialog and puts a dot on its last entry
 * when any version saved in SharedPrefs is greater than the matching current one. Lazy view
 * creation parses the saved aircraft, camera and gimbal versions, takes the local aircraft version
 * from ControlActivity.airStatus, builds the list from the dialog's items and requests message
 * 808. The 808 reply arrives through EventBus on the main thread and supplies the camera and
 * gimbal versions for the comparison.
 */
package com.tordezo.idol2.ui.fragment.set;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.apublic.utils.StringUtils;
import com.tordezo.idol2.R;
import com.tordezo.idol2.adapter.DialogListAdapter;
import com.tordezo.idol2.camera.CameraData;
import com.tordezo.idol2.control.JsonMessenger;
import com.tordezo.idol2.ui.activity.ControlActivity;
import com.tordezo.idol2.ui.activity.IdolGuideActivity;
import com.tordezo.idol2.ui.dialog.AircraftSettingsDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {

    @BindView(R.id.list_view)
    ListView mListView;

    protected AircraftSettingsDialog settingsDialog;

    private int aircraftVersion;
    private int cameraVersion;
    private int gimbalVersion;
    private int localVersion;
    private int ambaVersion;
    private int ptzVersion;

    private DialogListAdapter adapter;

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_home;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so replies are received for the
        // fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // Each saved version string is reduced to its digits and parsed as an int, so the default
        // "0" gives 0.
        aircraftVersion = Integer.parseInt(StringUtils.extractDigits(SharedPrefs.getString("aircraft_version", "0")));
        cameraVersion = Integer.parseInt(StringUtils.extractDigits(SharedPrefs.getString("camera_verison", "0")));
        gimbalVersion = Integer.parseInt(StringUtils.extractDigits(SharedPrefs.getString("gimbal_verison", "0")));
        localVersion = ControlActivity.airStatus.version;
        // The parent fragment must be an AircraftSettingsDialog, whose item list and openItem
        // drive this list.
        settingsDialog = (AircraftSettingsDialog) getParentFragment();
        adapter = new DialogListAdapter(getActivity(), settingsDialog.settingItems, false);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries 4 and 5 do nothing unless IdolGuideActivity reported a connection at
                // start.
                if ((position == 4 || position == 5) && !IdolGuideActivity.connectedOnStart) {
                    return;
                }
                settingsDialog.openItem(position);
            }
        });
        JsonMessenger.getInstance().sendMsgId(808);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject jsonObj) {
        // Every JSONObject posted on the bus reaches this handler, so the message id picks out the
        // 808 reply.
        int msgId = (Integer) jsonObj.get("msg_id");
        if (msgId == 808) {
            String ambaVer = jsonObj.getString("ambaVersion");
            String ptzVer = jsonObj.getString("ptzVersion");
            // A missing field keeps the value already in CameraData, so the comparison still uses
            // the last known version.
            if (ambaVer != null) {
                CameraData.instance.firmwareVersion = ambaVer;
            }
            if (ptzVer != null) {
                CameraData.instance.serialNumber = ptzVer;
            }
            ambaVersion = Integer.parseInt(StringUtils.extractDigits(CameraData.instance.firmwareVersion));
            ptzVersion = Integer.parseInt(StringUtils.extractDigits(CameraData.instance.serialNumber));
            boolean flag = false;
            // For example, a saved aircraft version of 120 against a local 110 turns the dot on.
            // Equal or lower values in all three pairs leave it off.
            if (aircraftVersion > localVersion || cameraVersion > ambaVersion || gimbalVersion > ptzVersion) {
                flag = true;
            }
            adapter.setShowLastDot(flag);
            adapter.notifyDataSetChanged();
        }
    }
}
