/*
 * Compound flight-control bar with five image buttons that turns user taps and telemetry into
 * commands. While attached it subscribes to CameraStatus events on the main thread. It decodes
 * bits of shootMode to enable return-home and to choose the take-off or landing icon. Take-off and
 * come-back taps open confirmation dialogs whose callbacks pass a bit index to toggleBit on the
 * RemoteController singleton's stateB. Map and rocker taps flip local flags and post EventMessages
 * for other screens. The hosting context must be a ControlActivity.
 */
package com.tordezo.idol2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordezo.apublic.event.ClickState;
import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.idol2.R;
import com.tordezo.idol2.camera.CameraStatus;
import com.tordezo.idol2.control.RemoteController;
import com.tordezo.idol2.ui.activity.ControlActivity;
import com.tordezo.idol2.ui.activity.IdolGuideActivity;
import com.tordezo.idol2.ui.dialog.AircraftControlDialog;
import com.tordezo.idol2.ui.dialog.AircraftNormalTipDialog;
import com.tordezo.idol2.ui.dialog.AircraftTakeOffDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 飞行模式控制界面
 */
public class AircraftModeViewLevelOne extends LinearLayout {
    /**
     * Decoded from the latest CameraStatus; these three flags decide which dialog a take-off or
     * come-back tap opens.
     */
    private boolean canReturnHome = false;
    private boolean isHovering = false;
    private boolean isReturningHome = false;
    private ControlActivity controlActivity;
    private RemoteController flightController;
    private CameraStatus flightStatus;
    private AircraftNormalTipDialog tipDialog;
    private AircraftControlDialog modeDialog;
    @BindView(R.id.siv_aircraft_rocker)
    ImageView mIvRocker;
    @BindView(R.id.siv_take_off)
    ImageView mIvTakeOff;
    @BindView(R.id.siv_come_back)
    ImageView mIvComeBack;
    @BindView(R.id.siv_aircraft_mode)
    ImageView mIvMode;
    @BindView(R.id.siv_map)
    ImageView mIvMap;
    // 默认打开摇杆
    public static boolean rockerOn = true;
    /**
     * Flipped on each map tap and never reset, so it stays in step with the posted state only
     * while this instance lives.
     */
    public boolean mapChecked = false;
    /**
     * Last drawable applied to mIvTakeOff; it starts at 0, which no resource id equals, so the
     * first setImage call always applies.
     */
    private int currentImage;


    public AircraftModeViewLevelOne(Context context) {
        super(context);
        // rockerOn is static, so building any instance resets the rocker to on for every view that
        // reads it.
        AircraftModeViewLevelOne.rockerOn = true;
        initView(context);
    }

    public AircraftModeViewLevelOne(Context context, AttributeSet attrs) {
        super(context, attrs);
        AircraftModeViewLevelOne.rockerOn = true;
        initView(context);
    }

    private void initView(Context context) {
        // The cast throws ClassCastException if the view is inflated in any context other than
        // ControlActivity.
        controlActivity = (ControlActivity) context;
        flightController = RemoteController.getInstance();
        modeDialog = new AircraftControlDialog();
        tipDialog = new AircraftNormalTipDialog(context);
        // Inflating with attachToRoot true makes the layout's views children of this bar, so the
        // ButterKnife.bind call that follows can find them by id.
        LayoutInflater.from(context).inflate(R.layout.aircraft_mode_level_one, this, true);
        ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Return-home stays disabled until a CameraStatus arrives with bit 0 set.
        mIvComeBack.setEnabled(false);
        setConnect(IdolGuideActivity.connectedOnStart);

        /**
         * 引导页监听
         */
        if (IdolGuideActivity.showGuide) {
            // While the guide is showing, the rocker is forced off; the selected state is the
            // inverse of rockerOn, and the change is posted so listeners hide the rocker.
            AircraftModeViewLevelOne.rockerOn = false;
            mIvRocker.setSelected(!AircraftModeViewLevelOne.rockerOn);
            EventBus.getDefault()
                    .post(new EventMessage(EventType.event_rocker_view, AircraftModeViewLevelOne.rockerOn ? ClickState.checked : ClickState.unchecked));
        }
        // Registered on each attach and paired with unregister on detach, so no events arrive
        // while the bar is off screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CameraStatus flightStatus) {
        // Bit 0 means return-home is possible, bit 7 means hovering and bit 5 means returning
        // home; for example 0x81 sets bits 0 and 7, giving the take-off icon, while 0x21 sets bits
        // 0 and 5, which is not hovering, giving icon_down.
        canReturnHome = (flightStatus.shootMode & 0x01) == 0x01;
        isHovering = ((flightStatus.shootMode >> 7) & 0x01) == 0x01;
        isReturningHome = ((flightStatus.shootMode >> 5) & 0x01) == 0x01;
        mIvComeBack.setEnabled(canReturnHome);
        if (canReturnHome) {
            if (isHovering) {
                setImage(R.drawable.icon_take_off);
            } else {
                setImage(R.drawable.icon_down);
            }
        } else {
            setImage(R.drawable.icon_take_off);
        }
        this.flightStatus = flightStatus;
    }

    /**
     * Skips setImageResource when the icon is already shown, since status events may arrive often
     * with unchanged bits.
     */
    private void setImage(int srcId) {
        if (currentImage != srcId) {
            mIvTakeOff.setImageResource(srcId);
            currentImage = srcId;
        }
    }

    @OnClick({R.id.siv_aircraft_rocker, R.id.siv_take_off, R.id.siv_come_back, R.id.siv_aircraft_mode, R.id.siv_map})
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.siv_take_off) {
            // Without return-home ability, a tap opens the take-off dialog and confirming passes
            // bit 0 to toggleBit.
            if (!canReturnHome) {
                AircraftTakeOffDialog dialog = new AircraftTakeOffDialog(getContext());
                dialog.showWithCallback(new OnClickCallback() {
                    @Override
                    public void onClick() {
                        flightController.stateB = flightController.toggleBit(
                                flightController.stateB, 0);
                    }
                });
            } else {
                // Both branches pass bit 1 on confirm; only the prompt text and icon differ with
                // the hovering flag.
                if (isHovering) {
                    tipDialog.showWithConfirm(controlActivity.getString(R.string.air_down_refly_sure),
                            controlActivity.getString(R.string.air_down_refly_tip),
                            R.drawable.icon_take_off,
                            new OnClickCallback() {
                                @Override
                                public void onClick() {
                                    flightController.stateB = flightController.toggleBit(
                                            flightController.stateB, 1);
                                }
                            }
                    );
                } else {
                    tipDialog.showWithConfirm(controlActivity.getString(R.string.air_down_sure),
                            controlActivity.getString(R.string.air_down_tip),
                            R.drawable.icon_down,
                            new OnClickCallback() {
                                @Override
                                public void onClick() {
                                    flightController.stateB = flightController.toggleBit(
                                            flightController.stateB, 1);
                                }
                            }
                    );
                }

            }
        } else if (id == R.id.siv_come_back) {
            // Both the cancel-return and start-return prompts pass the same bit 2 to toggleBit;
            // isReturningHome only selects the wording and the button label.
            if (isReturningHome) {
                tipDialog.showWithCancel(controlActivity.getString(R.string.air_come_back_cancel_sure),
                        controlActivity.getString(R.string.air_come_back_cancel_tip),
                        R.drawable.icon_landing,
                        controlActivity.getString(R.string.confirm),
                        new OnClickCallback() {
                            @Override
                            public void onClick() {
                                flightController.stateB = flightController.toggleBit(
                                        flightController.stateB, 2);
                            }
                        });
            } else {
                tipDialog.showWithCancel(controlActivity.getString(R.string.air_come_back_sure),
                        controlActivity.getString(R.string.air_come_back_tip),
                        R.drawable.icon_landing,
                        controlActivity.getString(R.string.air_come_back),
                        new OnClickCallback() {
                            @Override
                            public void onClick() {
                                flightController.stateB = flightController.toggleBit(
                                        flightController.stateB, 2);
                            }
                        });

            }
        } else if (id == R.id.siv_aircraft_mode) {
            // The dialog instance is reused, so it is shown only when it is neither added nor
            // tagged; this stops a fast second tap from adding it twice.
            if (!modeDialog.isAdded() &&
                    modeDialog.getTag() == null) {
                modeDialog.show(controlActivity.getSupportFragmentManager(), "none");
            }
        } else if (id == R.id.siv_map) {
            mapChecked = !mapChecked;
            EventBus.getDefault().post(new EventMessage(EventType.event_map_switch, mapChecked ?
                    ClickState.checked : ClickState.unchecked));
        } else if (id == R.id.siv_aircraft_rocker) {
            // Flips the shared static flag; mIvRocker is selected when the rocker is off.
            AircraftModeViewLevelOne.rockerOn = !AircraftModeViewLevelOne.rockerOn;
            mIvRocker.setSelected(!AircraftModeViewLevelOne.rockerOn);
            EventBus.getDefault().post(new EventMessage(EventType.event_rocker_view,
                    rockerOn ? ClickState.checked : ClickState.unchecked));
        }
    }

    /**
     * Gates only take-off and mode; come-back is enabled separately by the decoded CameraStatus
     * bits.
     */
    public void setConnect(boolean connect) {
        mIvTakeOff.setEnabled(connect);
        mIvMode.setEnabled(connect);
    }

}
