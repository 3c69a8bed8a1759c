/*
 * A second-level camera settings list: the caller supplies the items with setItems and picks an
 * id, and a click on an unselected row runs the action that id chooses. Grid choices are stored
 * locally and announced on the EventBus, while white balance and style are sent to the camera at
 * once. Record mode and video size take two steps. The click sends message 260, sets a pending
 * flag and shows the progress view. The 260 reply in onMessageEvent sends the chosen value. A
 * type-2 reply for that setting sends 259, and the 259 message clears the flags and hides the
 * progress view.
 */
package com.tordezo.idol2.ui.fragment.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.event.ClickState;
import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.ui.view.IdolProgressView;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol2.R;
import com.tordezo.idol2.adapter.VideoSettingAdapter;
import com.tordezo.idol2.camera.CameraData;
import com.tordezo.idol2.camera.TitleFlag;
import com.tordezo.idol2.control.JsonMessenger;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraVideoSettingsFragmentLeve2 extends BaseFragment {

    @BindView(R.id.list_view)
    ListView mListView;

    /**
     * Backing list shared with the adapter. The enabled flag on an item marks the row that is
     * currently selected, and setItems refills this same instance so the adapter keeps seeing it.
     */
    private ArrayList<TitleFlag> settingItems = new ArrayList<>();

    private final JsonMessenger cameraController = JsonMessenger.getInstance();
    private final CameraData cameraSettings = CameraData.instance;
    /**
     * Set when a video size change is in progress. It makes the click listener ignore taps until a
     * 259 message clears it.
     */
    private boolean videoSizePending;
    /**
     * Resource id handed to setItems. It selects the branch in applySetting and the mutual checks
     * in the click listener.
     */
    private int mId;
    private boolean timelapsePending;
    /**
     * Row index saved at click time. It is read back when the 260 reply arrives, because the reply
     * carries no selection of its own.
     */
    private int mPosition;

    @BindView(R.id.idol_progress)
    IdolProgressView mIdolProgressView;

    @Override
    protected int getContentViewID() {
        return R.layout.fragment_camera_video_settings_fragment_leve2;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The adapter wraps settingItems directly, so the flag changes made in the listener only
        // need notifyDataSetChanged to show.
        final VideoSettingAdapter adapter = new VideoSettingAdapter(getActivity(), settingItems);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (videoSizePending || timelapsePending) {
                    //设置生效中
                    return;
                }
                if (settingItems.get(position).enabled) {
                    //点选的是当前选中的Item，没必要处理
                    return;
                }
                // Record mode may only change while the stored resolution is exactly "1920x1080
                // 30P 16:9", and video size may only change while recordMode is 0. Each setting
                // therefore locks the other.
                if(mId == R.id.csi_record_mode
                        && !cameraSettings.videoResolution.equals("1920x1080 30P 16:9")){
                    showToast(getString(R.string.camera_settings_record_mode_tip));
                    return;
                }
                if(mId == R.id.csi_video_size
                        && cameraSettings.recordMode!=0){
                    showToast(getString(R.string.camera_settings_record_mode_tip));
                    return;
                }
                // Selection is single choice. Every flag is cleared and only the tapped row is set
                // before the UI refreshes and the setting is applied.
                for (TitleFlag item : settingItems) {
                    //都先设置为未选中
                    item.enabled = false;
                }
                settingItems.get(position).enabled = true;
                adapter.notifyDataSetChanged();
                applySetting(mId,position);
            }
        });
    }

    private void applySetting(int id, int position) {
        if(id==R.id.csi_grid){
            SharedPrefs.putInt("grid_view",position);
            EventBus.getDefault().post(new EventMessage(EventType.event_set_grid_view, ClickState.clicked));
        }else if (id == R.id.csi_record_mode) {
            // Nothing is sent to the camera here. The chosen position waits in mPosition until
            // message 260 comes back.
            cameraController.sendMsgId(260);
            mPosition = position;
            //時間流逝模式设置生效中
            timelapsePending = true;
            mIdolProgressView.setVisibility(View.VISIBLE);
        } else if (id == R.id.csi_video_size) {
            cameraController.sendMsgId(260);
            mPosition = position;
            videoSizePending = true;
            mIdolProgressView.setVisibility(View.VISIBLE);
        } else if (id == R.id.csi_white_balance) {
            cameraSettings.balanceValue = position;
            cameraController.sendCommand("awb_mode", String.valueOf(position));
        } else if (id == R.id.csi_style) {
            cameraSettings.styleValue = position;
            cameraController.sendCommand("awb_digital_effect", String.valueOf(position));
        }
    }

    /**
     * Fills the list the adapter already holds, so call this before onCreateViewLazy or refresh the
     * adapter. The id decides which branch applySetting takes.
     */
    public void setItems(ArrayList<TitleFlag> items,int id){
        settingItems.clear();
        settingItems.addAll(items);
        mId = id;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject jsonObject) {
        // The msg_id value is cast straight to int, so every JSONObject posted on the bus must
        // carry an integer msg_id.
        int msgId = (int) jsonObject.get("msg_id");

        switch (msgId) {
            case 259:
                videoSizePending = false;
                timelapsePending = false;
                mIdolProgressView.setVisibility(View.GONE);
                break;
            // Only the branch whose pending flag is set acts. Positions 0–3 map to the four
            // resolution strings, for example position 2 stores and sends "2704x1520 30P 16:9".
            // Any other position sends nothing.
            case 260:
                if (videoSizePending) {
                    switch (mPosition) {
                        case 0:
                            cameraSettings.videoResolution = "1920x1080 30P 16:9";
                            cameraController.sendCommand("video_resolution",
                                    "1920x1080 30P 16:9");
                            break;
                        case 1:
                            cameraSettings.videoResolution = "1920x1080 60P 16:9";
                            cameraController.sendCommand("video_resolution",
                                    "1920x1080 60P 16:9");

                            break;
                        case 2:
                            cameraSettings.videoResolution = "2704x1520 30P 16:9";
                            cameraController.sendCommand("video_resolution",
                                    "2704x1520 30P 16:9");

                            break;
                        case 3:
                            cameraSettings.videoResolution = "3840x2160 15P 16:9";
                            cameraController.sendCommand("video_resolution",
                                    "3840x2160 15P 16:9");
                            break;
                    }
                } else if (timelapsePending) {
                    // recordMode is stored before the switch, so it changes even for a position
                    // outside 0–2, which sends no command.
                    cameraSettings.recordMode = mPosition;
                    switch (mPosition) {
                        case 0:
                            cameraController.sendCommand("timelapse_mode", "0");
                            break;
                        case 1:
                            cameraController.sendCommand("timelapse_mode", "1");
                            break;
                        case 2:
                            cameraController.sendCommand("timelapse_mode", "2");
                            break;
                    }
                }
                break;
            case 2:
                String type = (String) jsonObject.get("type");
                if("video_resolution".equals(type)
                        ||"timelapse_mode".equals(type)){
                    // An incoming 259 message is what clears both pending flags and hides the
                    // progress view in the case above.
                    cameraController.sendMsgId(259);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps the subscription alive for
        // the whole fragment lifetime, not just while the view exists.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
