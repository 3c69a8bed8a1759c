package com.tordezo.idol2.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.tordezo.apublic.event.ClickState;
import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.ui.dialog.PanoSelectDialog;
import com.tordezo.apublic.ui.view.RectView;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.apublic.utils.TaskProgress;
import com.tordezo.idol2.R;
import com.tordezo.idol2.camera.CameraStatus;
import com.tordezo.idol2.control.JsonMessenger;
import com.tordezo.idol2.control.RemoteController;
import com.tordezo.idol2.ui.activity.ControlActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 飞行模式选择
 * The five flight modes are edge commands like take-off and return home: a tap toggles a bit of
 * lightLevel (up 0, far 1, round 3, follow 5, rotate 7) and the boxes then show the modes the
 * aircraft reports in status recordState (up 0, far 1, round 2, follow 3, rotate 4). Headless
 * is a level held in stateA bit 2. Hand starts the gesture detection of ControlActivity, and
 * pano starts a panorama task (msg 816) after its type is picked.
 */
public class AircraftControlDialog extends DialogFragment {
    /** The control frame's unused bits these modes use: lightLevel for up, far, round, rotate; stateA for headless. */
    public static final int UP_BIT = 0, FAR_BIT = 1, ROUND_BIT = 3, ROTATE_BIT = 7, HEADLESS_BIT = 2;
    @BindView(R.id.cb_rotate)
    CheckBox mCbRotate;
    @BindView(R.id.cb_round)
    CheckBox mCbRound;
    @BindView(R.id.cb_far)
    CheckBox mCbFar;
    @BindView(R.id.cb_up)
    CheckBox mCbUp;
    @BindView(R.id.cb_follow)
    CheckBox mCbFollow;
    @BindView(R.id.cb_hand)
    CheckBox mCbHand;
    @BindView(R.id.cb_head)
    CheckBox mCbHead;
    @BindView(R.id.cb_pano)
    CheckBox mCbPano;
    private Unbinder unbinder;
    // The dialog instance outlives its views, so the gesture state is kept here.
    private boolean handDetection;
    // Set while the boxes are checked from code, so onViewChecked sends nothing for it.
    private boolean syncing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_aircraft_control, container, false);
        this.unbinder = ButterKnife.bind(this, view);
        syncing = true;
        mCbHand.setChecked(handDetection);
        mCbHead.setChecked((RemoteController.getInstance().stateA >> HEADLESS_BIT & 1) == 1);
        mCbPano.setChecked(TaskProgress.getInstance().isRunning());
        syncing = false;
        onMessageEvent(ControlActivity.airStatus);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onStart() {
        // Same immersive show as AircraftSettingsDialog, so the system bars stay hidden.
        Window window = getDialog().getWindow();
        window.setFlags(8, 8);
        super.onStart();
        window.getDecorView().setSystemUiVisibility(5894);
        window.clearFlags(8);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        this.unbinder.unbind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CameraStatus status) {
        syncing = true;
        mCbUp.setChecked((status.recordState & 1) == 1);
        mCbFar.setChecked((status.recordState >> 1 & 1) == 1);
        mCbRound.setChecked((status.recordState >> 2 & 1) == 1);
        mCbFollow.setChecked((status.recordState >> 3 & 1) == 1);
        mCbRotate.setChecked((status.recordState >> 4 & 1) == 1);
        syncing = false;
    }

    @OnCheckedChanged({R.id.cb_rotate, R.id.cb_round, R.id.cb_far, R.id.cb_up, R.id.cb_follow, R.id.cb_hand, R.id.cb_head, R.id.cb_pano})
    public void onViewChecked(CompoundButton button, boolean isChecked) {
        if (syncing)
            return;
        RemoteController controller = RemoteController.getInstance();
        int id = button.getId();
        if (id == R.id.cb_up) {
            controller.lightLevel = controller.toggleBit(controller.lightLevel, UP_BIT);
        } else if (id == R.id.cb_far) {
            controller.lightLevel = controller.toggleBit(controller.lightLevel, FAR_BIT);
        } else if (id == R.id.cb_round) {
            controller.lightLevel = controller.toggleBit(controller.lightLevel, ROUND_BIT);
        } else if (id == R.id.cb_follow) {
            controller.lightLevel = controller.toggleBit(controller.lightLevel, 5);
            // Follow lets a target be boxed on the video (ControlActivity tracks it); unchecking stops the tracking.
            if (isChecked)
                ((RectView) getActivity().findViewById(R.id.rect_view)).drawEnabled = true;
            else
                ((ControlActivity) getActivity()).stopTracking();
        } else if (id == R.id.cb_rotate) {
            controller.lightLevel = controller.toggleBit(controller.lightLevel, ROTATE_BIT);
        } else if (id == R.id.cb_head) {
            if (isChecked)
                controller.stateA = controller.setBit(controller.stateA, HEADLESS_BIT);
            else
                controller.stateA = controller.clearBit(controller.stateA, HEADLESS_BIT);
        } else if (id == R.id.cb_hand) {
            handDetection = isChecked;
            EventBus.getDefault().post(new EventMessage(EventType.event_hand_detection, isChecked ? ClickState.checked : ClickState.unchecked));
        } else if (id == R.id.cb_pano) {
            if (isChecked) {
                final PanoSelectDialog selectDialog = new PanoSelectDialog(getActivity());
                selectDialog.showSelection(new OnClickCallback() {
                    @Override
                    public void onClick() {
                        int panoType = selectDialog.getPanoType();
                        JsonMessenger.getInstance().sendPanoType(panoType);
                        TaskProgress.getInstance().start(panoType);
                    }
                }, false);
            } else if (TaskProgress.getInstance().isRunning()) {
                // 817 aborts the task on the aircraft, as ControlActivity sends it on return home.
                TaskProgress.getInstance().exit();
                JsonMessenger.getInstance().sendMsgId(817);
            }
        }
    }

    @OnClick(R.id.siv_exit)
    public void onViewClick(View view) {
        if (view.getId() == R.id.siv_exit) {
            dismiss();
        }
    }
}
