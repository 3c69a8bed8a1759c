/*
 * Connects the still-picture exposure controls to the shared CameraData object and to the command
 * channel. initWheels first copies the current CameraData values onto the three wheels, the ruler
 * and the mode radio group. setListeners then attaches the handlers that write user edits back
 * into CameraData and send them as commands. The three wheels share the userScrolling flag, so a
 * wheel only changes settings during a scroll gesture and not when code moves it. onMessageEvent
 * pushes ISO and shutter values that arrive over EventBus into both CameraData and the manual
 * wheels.
 */
package com.tordezo.idol2.ui.fragment.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.ui.base.BaseFragment;
import com.tordezo.apublic.ui.spinnerwheel.WheelHorizontalView;
import com.tordezo.apublic.ui.spinnerwheel.OnWheelChangedListener;
import com.tordezo.apublic.ui.spinnerwheel.OnWheelScrollListener;
import com.tordezo.apublic.ui.spinnerwheel.WheelView;
import com.tordezo.apublic.ui.spinnerwheel.adapters.ArrayWheelAdapter;
import com.tordezo.apublic.ui.view.RulerView;
import com.tordezo.apublic.utils.FeedbackUtil;
import com.tordezo.idol2.R;
import com.tordezo.idol2.camera.CameraData;
import com.tordezo.idol2.control.JsonMessenger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Exposure settings for still pictures. Auto mode shows the auto ISO wheel and the EV ruler;
 * manual mode shows the manual ISO and shutter wheels. Every edit is written into
 * CameraData.instance and sent as a command through JsonMessenger.
 */
public class CameraPictureSettingsFragment extends BaseFragment {
    /**
     * The generated CameraPictureSettingsFragment_ViewBinding fills these fields from the inflated
     * layout and sets them back to null on unbind.
     */
    @BindView(R.id.wheel_iso_auto)
    WheelHorizontalView mHorizontalViewISOAuto;
    @BindView(R.id.wheel_iso_manual)
    WheelHorizontalView mHorizontalViewISOManual;
    @BindView(R.id.wheel_shutter)
    WheelHorizontalView mHorizontalViewShutter;
    @BindView(R.id.tv_ev)
    TextView mTextView;
    @BindView(R.id.ruler_view)
    RulerView mRulerView;
    @BindView(R.id.rg_picture_mode)
    RadioGroup mRadioGroup;
    /**
     * The four containers are shown in pairs by mode: the auto ISO container with the EV
     * container, or the manual ISO container with the shutter container.
     */
    @BindView(R.id.ll_shutter)
    View mLlShutter;
    @BindView(R.id.ll_ev)
    View mLlEV;
    @BindView(R.id.ll_iso_auto)
    View mLlISOAuto;
    @BindView(R.id.ll_iso_manual)
    View mLlISOManual;

    /**
     * These adapters are created in initWheels. The listeners and onMessageEvent call
     * setCurrentIndex on them, so they must exist before either can run.
     */
    private ArrayWheelAdapter<String> isoAutoAdapter;
    private ArrayWheelAdapter<String> isoManualAdapter;
    private ArrayWheelAdapter<String> shutterAdapter;

    /**
     * Same object as CameraData.instance, so values set here are seen by every other user of that
     * instance.
     */
    private CameraData settings;

    /**
     * 调整滚轮时是否由用户触发
     */
    private boolean userScrolling = false;

    /**
     * The single JsonMessenger instance carries every command this fragment sends.
     */
    private final JsonMessenger logger = JsonMessenger.getInstance();

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // This must run before setListeners. The setCurrentItem and check calls in initWheels then
        // happen before any listener exists. If the order were reversed, checking rb_auto here
        // would reset isoValue and evValue to 0 and send an ae_mode command.
        initWheels();
        setListeners();
        // Registered only after the wheels and adapters exist, since onMessageEvent writes to
        // them. It is unregistered again in onDestroyViewLazy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        EventBus.getDefault().unregister(this);
    }

    public void initWheels() {
        // The settings field is assigned here, and every listener and onMessageEvent depends on it
        // afterwards.
        settings = CameraData.instance;

        String[] items = getResources().getStringArray(R.array.take_picture_iso_auto);
        isoAutoAdapter = new ArrayWheelAdapter<String>(getContext(), items);
        isoAutoAdapter.setItemResource(R.layout.wheel_horizontal_item_iso);
        isoAutoAdapter.setItemTextResource(R.id.vertical_wheel_text);
        isoAutoAdapter.setTextColor(getResources().getColor(R.color.my_blue));
        isoAutoAdapter.configure();
        mHorizontalViewISOAuto.setViewAdapter(isoAutoAdapter);
        // The adapter and the wheel are both set to the same index, so the adapter's current index
        // always matches the selected item.
        isoAutoAdapter.setCurrentIndex(settings.isoValue);
        mHorizontalViewISOAuto.setCurrentItem(settings.isoValue);

        items = getResources().getStringArray(R.array.take_picture_iso_manual);
        isoManualAdapter = new ArrayWheelAdapter<String>(getContext(), items);
        isoManualAdapter.setItemResource(R.layout.wheel_horizontal_item_iso);
        isoManualAdapter.setItemTextResource(R.id.vertical_wheel_text);
        isoManualAdapter.setTextColor(getResources().getColor(R.color.my_blue));
        isoManualAdapter.configure();
        mHorizontalViewISOManual.setViewAdapter(isoManualAdapter);
        // The manual wheel is offset by one from the ISO value. For example, an isoValue of 3
        // selects index 2.
        isoManualAdapter.setCurrentIndex(settings.isoValue - 1);
        mHorizontalViewISOManual.setCurrentItem(settings.isoValue - 1);

        items = getResources().getStringArray(R.array.take_picture_shutter_time);
        shutterAdapter = new ArrayWheelAdapter<String>(getContext(), items);
        shutterAdapter.setItemResource(R.layout.wheel_horizontal_item_iso);
        shutterAdapter.setItemTextResource(R.id.vertical_wheel_text);
        shutterAdapter.setTextColor(getResources().getColor(R.color.my_blue));
        shutterAdapter.configure();
        mHorizontalViewShutter.setViewAdapter(shutterAdapter);
        shutterAdapter.setCurrentIndex(settings.shutterValue);
        mHorizontalViewShutter.setCurrentItem(settings.shutterValue);

        mRulerView.setValue(settings.evValue);

        // A sharpnessValue of 0 means auto mode and 1 means manual mode, as the radio handler
        // below shows. Only the two containers for the active mode are made visible here.
        if (settings.sharpnessValue == 0) {
            mLlISOAuto.setVisibility(View.VISIBLE);
            mLlEV.setVisibility(View.VISIBLE);
            mRadioGroup.check(R.id.rb_auto);
        } else {
            mLlISOManual.setVisibility(View.VISIBLE);
            mLlShutter.setVisibility(View.VISIBLE);
            mRadioGroup.check(R.id.rb_manual);
        }
    }

    private void setListeners() {
        mHorizontalViewISOAuto.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // The flag is true only between onScrollingStarted and onScrollingFinished.
                // Programmatic setCurrentItem calls therefore leave settings unchanged and play no
                // sound.
                if (userScrolling) {
                    isoAutoAdapter.setCurrentIndex(newValue);
                    // The auto wheel index is stored as the ISO value unchanged, so index 0 gives
                    // an isoValue of 0.
                    settings.isoValue = newValue;
                    FeedbackUtil.loadSound(getContext(), R.raw.tip);
                }
            }
        });

        mHorizontalViewISOAuto.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                userScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                userScrolling = false;
                // The command goes out once, when the gesture ends, carrying the last value set
                // during the scroll rather than one command per step.
                logger.sendCommand("ae_iso", String.valueOf(settings.isoValue));
            }
        });

        mHorizontalViewISOManual.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (userScrolling) {
                    // The stored value is the wheel index plus one. For example, index 2 gives an
                    // isoValue of 3.
                    settings.isoValue = newValue + 1;
                    isoManualAdapter.setCurrentIndex(newValue);
                    FeedbackUtil.loadSound(getContext(), R.raw.tip);
                }
            }
        });

        mHorizontalViewISOManual.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                userScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                userScrolling = false;
                // ISO and shutter travel together as "iso,shutter". For example, an isoValue of 3
                // and a shutterValue of 5 give "3,5".
                String param = String.valueOf(settings.isoValue + "," + settings.shutterValue);

                logger.sendCommand("me_shutter_iso", param);
            }
        });

        mHorizontalViewShutter.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (userScrolling) {
                    shutterAdapter.setCurrentIndex(newValue);
                    settings.shutterValue = newValue;
                    FeedbackUtil.loadSound(getContext(), R.raw.tip);
                }
            }
        });

        mHorizontalViewShutter.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                userScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                userScrolling = false;
                // This sends the same combined command as the manual ISO wheel, so each manual
                // change sends both current values.
                String param = String.valueOf(settings.isoValue + "," + settings.shutterValue);

                logger.sendCommand("me_shutter_iso", param);
            }
        });

        mRulerView.setRulerChangeListener(new RulerView.RulerChangeListener() {

            @Override
            public void onValueChanged(int value) {
                // The ruler has no scroll guard and sends a command on every value change. The
                // wheels, by contrast, send only when a scroll finishes.
                logger.sendCommand("ae_ve_bias", String.valueOf(value));
                settings.evValue = value;
                FeedbackUtil.loadSound(getContext(), R.raw.tip);
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_auto) {
                    mLlISOAuto.setVisibility(View.VISIBLE);
                    mLlEV.setVisibility(View.VISIBLE);
                    mLlISOManual.setVisibility(View.GONE);
                    mLlShutter.setVisibility(View.GONE);

                    // Switching to auto resets ISO and EV to 0 and moves the auto wheel and the
                    // ruler to match. The wheel move does not write settings, because
                    // userScrolling is false at this point.
                    settings.isoValue = 0;
                    settings.evValue = 0;
                    isoAutoAdapter.setCurrentIndex(settings.isoValue);
                    mHorizontalViewISOAuto.setCurrentItem(settings.isoValue);
                    mRulerView.setValue(settings.evValue);

                    settings.sharpnessValue = 0;

                    // This sends "0" as the ae_mode parameter.
                    logger.sendCommand("ae_mode", String.valueOf(settings.sharpnessValue));

                } else if (checkedId == R.id.rb_manual) {
                    mLlISOAuto.setVisibility(View.GONE);
                    mLlEV.setVisibility(View.GONE);
                    mLlISOManual.setVisibility(View.VISIBLE);
                    mLlShutter.setVisibility(View.VISIBLE);

                    // The manual wheels are not repositioned here. onMessageEvent moves them when
                    // a me_shutter_iso message with msg_id 1 arrives.
                    settings.sharpnessValue = 1;
                    logger.sendCommand("ae_mode", String.valueOf(settings.sharpnessValue));
                    logger.sendType("me_shutter_iso");
                }
            }
        });

    }

    /**
     * Runs on the main thread because it updates views. Only msg_id 1 of type me_shutter_iso is
     * handled: a param of "4,7" sets isoValue 4 and shutterValue 7 and moves the manual wheel to
     * index 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject msg) {
        // If msg_id is missing or is not an Integer, this cast throws.
        int msgID = (int) msg.get("msg_id");

        if (msgID == 1 && "me_shutter_iso".equals(msg.getString("type"))) {
            String param = msg.getString("param");

            // If param has fewer than two comma-separated parts, or either part is not an integer,
            // the parsing below throws.
            String[] params = param.split(",");
            settings.isoValue = Integer.parseInt(params[0]);
            settings.shutterValue = Integer.parseInt(params[1]);

            // the manual ISO wheel has no "auto" entry, so its index is one below the ISO value
            isoManualAdapter.setCurrentIndex(settings.isoValue - 1);
            // These setCurrentItem calls run while userScrolling is false, so the change listeners
            // do not overwrite the values just parsed.
            mHorizontalViewISOManual.setCurrentItem(settings.isoValue - 1);

            // The shutter wheel index equals shutterValue with no offset.
            shutterAdapter.setCurrentIndex(settings.shutterValue);
            mHorizontalViewShutter.setCurrentItem(settings.shutterValue);

        }
    }

    @Override
    protected int getContentViewID() {
        // This layout must contain every id bound above and both click ids, because the binding
        // requires each of them.
        return R.layout.fragment_camera_picture_settings;
    }

    /**
     * siv_sub moves the ruler down one index and siv_add moves it up one. Any other id does
     * nothing.
     */
    @OnClick({R.id.siv_sub, R.id.siv_add})
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.siv_sub) {
            mRulerView.decrementIndex();
        } else if (id == R.id.siv_add) {
            mRulerView.incrementIndex();
        }
    }
}
