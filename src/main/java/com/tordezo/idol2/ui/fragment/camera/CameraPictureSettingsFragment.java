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
import com.tordezo.idol2.AppRes;
import com.tordezo.idol2.camera.CameraData;
import com.tordezo.idol2.control.JsonMessenger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Exposure settings for still pictures. Auto mode shows the auto ISO wheel and the EV ruler;
 * manual mode shows the manual ISO and shutter wheels. Every edit is written into
 * CameraData.INSTANCE and sent as a command through JsonMessenger.
 */
public class CameraPictureSettingsFragment extends BaseFragment {
    @BindView
    WheelHorizontalView mHorizontalViewISOAuto;
    @BindView
    WheelHorizontalView mHorizontalViewISOManual;
    @BindView
    WheelHorizontalView mHorizontalViewShutter;
    @BindView
    TextView mTextView;
    @BindView
    RulerView mRulerView;
    @BindView
    RadioGroup mRadioGroup;
    @BindView
    View mLlShutter;
    @BindView
    View mLlEV;
    @BindView
    View mLlISOAuto;
    @BindView
    View mLlISOManual;

    private ArrayWheelAdapter<String> isoAutoAdapter;
    private ArrayWheelAdapter<String> isoManualAdapter;
    private ArrayWheelAdapter<String> shutterAdapter;

    /**
     * Same object as CameraData.INSTANCE, so values set here are seen by every other user of that
     * instance.
     */
    private CameraData settings;

    /**
     * 调整滚轮时是否由用户触发
     */
    private boolean userScrolling = false;

    private final JsonMessenger logger = JsonMessenger.getInstance();

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // initWheels must run before setListeners. Otherwise its mRadioGroup.check call would fire
        // the radio listener, which resets ISO and EV to 0 and sends ae_mode.
        initWheels();
        setListeners();
        // Registered only after the wheels and adapters exist, since onMessageEvent writes to
        // them. It is unregistered again in releaseData.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void releaseData() {
        super.releaseData();
        EventBus.getDefault().unregister(this);
    }

    public void initWheels() {
        settings = CameraData.INSTANCE;

        String[] items = getResources().getStringArray(AppRes.ArrayIds.take_picture_iso_auto);
        isoAutoAdapter = new ArrayWheelAdapter<String>(getContext(), items);
        isoAutoAdapter.setItemResource(AppRes.LayoutIds.wheel_horizontal_item_iso);
        isoAutoAdapter.setItemTextResource(AppRes.IdRes.vertical_wheel_text);
        isoAutoAdapter.setItemTextColor(getResources().getColor(AppRes.ColorIds.my_blue));
        isoAutoAdapter.refresh();
        mHorizontalViewISOAuto.setViewAdapter(isoAutoAdapter);
        // The auto wheel index equals isoValue; index 0 is what switching to auto mode stores.
        isoAutoAdapter.setSelectedIndex(settings.isoValue);
        mHorizontalViewISOAuto.setCurrentItem(settings.isoValue);

        items = getResources().getStringArray(AppRes.ArrayIds.take_picture_iso_manual);
        isoManualAdapter = new ArrayWheelAdapter<String>(getContext(), items);
        isoManualAdapter.setItemResource(AppRes.LayoutIds.wheel_horizontal_item_iso);
        isoManualAdapter.setItemTextResource(AppRes.IdRes.vertical_wheel_text);
        isoManualAdapter.setItemTextColor(getResources().getColor(AppRes.ColorIds.my_blue));
        isoManualAdapter.refresh();
        mHorizontalViewISOManual.setViewAdapter(isoManualAdapter);
        // The manual index is isoValue - 1, e.g. isoValue 3 selects item 2.
        isoManualAdapter.setSelectedIndex(settings.isoValue - 1);
        mHorizontalViewISOManual.setCurrentItem(settings.isoValue - 1);

        items = getResources().getStringArray(AppRes.ArrayIds.take_picture_shutter_time);
        shutterAdapter = new ArrayWheelAdapter<String>(getContext(), items);
        shutterAdapter.setItemResource(AppRes.LayoutIds.wheel_horizontal_item_iso);
        shutterAdapter.setItemTextResource(AppRes.IdRes.vertical_wheel_text);
        shutterAdapter.setItemTextColor(getResources().getColor(AppRes.ColorIds.my_blue));
        shutterAdapter.refresh();
        mHorizontalViewShutter.setViewAdapter(shutterAdapter);
        shutterAdapter.setSelectedIndex(settings.shutterValue);
        mHorizontalViewShutter.setCurrentItem(settings.shutterValue);

        mRulerView.setValue(settings.evValue);

        // sharpnessValue holds the exposure mode here: 0 is auto, 1 is manual. Only the chosen
        // pair of rows is made visible; the other pair keeps whatever visibility the layout gives
        // it.
        if (settings.sharpnessValue == 0) {
            mLlISOAuto.setVisibility(View.VISIBLE);
            mLlEV.setVisibility(View.VISIBLE);
            mRadioGroup.check(AppRes.IdRes.rb_auto);
        } else {
            mLlISOManual.setVisibility(View.VISIBLE);
            mLlShutter.setVisibility(View.VISIBLE);
            mRadioGroup.check(AppRes.IdRes.rb_manual);
        }
    }

    private void setListeners() {
        mHorizontalViewISOAuto.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // Only scroll gestures change settings. setCurrentItem calls made in code run
                // while userScrolling is false and are ignored. One flag is shared by all three
                // wheels.
                if (userScrolling) {
                    isoAutoAdapter.setSelectedIndex(newValue);
                    settings.isoValue = newValue;
                    FeedbackUtil.loadSound(getContext(), AppRes.StringIds.tip);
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
                // The command goes out once per gesture, carrying the value the wheel settled on,
                // not once per step.
                userScrolling = false;
                logger.sendCommand("ae_iso", String.valueOf(settings.isoValue));
            }
        });

        mHorizontalViewISOManual.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (userScrolling) {
                    // Reverse of the manual offset: index 2 stores isoValue 3.
                    settings.isoValue = newValue + 1;
                    isoManualAdapter.setSelectedIndex(newValue);
                    FeedbackUtil.loadSound(getContext(), AppRes.StringIds.tip);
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
                // Manual ISO and shutter always travel together as "iso,shutter", e.g. "3,5", the
                // same format onMessageEvent parses.
                String param = String.valueOf(settings.isoValue + "," + settings.shutterValue);

                logger.sendCommand("me_shutter_iso", param);
            }
        });

        mHorizontalViewShutter.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (userScrolling) {
                    shutterAdapter.setSelectedIndex(newValue);
                    settings.shutterValue = newValue;
                    FeedbackUtil.loadSound(getContext(), AppRes.StringIds.tip);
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
                String param = String.valueOf(settings.isoValue + "," + settings.shutterValue);

                logger.sendCommand("me_shutter_iso", param);
            }
        });

        mRulerView.setRulerChangeListener(new RulerView.RulerChangeListener() {

            @Override
            public void onValueChanged(int value) {
                // Unlike the wheels, the ruler sends a command on every value change.
                logger.sendCommand("ae_ve_bias", String.valueOf(value));
                settings.evValue = value;
                FeedbackUtil.loadSound(getContext(), AppRes.StringIds.tip);
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == AppRes.IdRes.rb_auto) {
                    mLlISOAuto.setVisibility(View.VISIBLE);
                    mLlEV.setVisibility(View.VISIBLE);
                    mLlISOManual.setVisibility(View.GONE);
                    mLlShutter.setVisibility(View.GONE);

                    // Switching to auto resets ISO and EV to 0 and moves the widgets to match
                    // before sending ae_mode 0.
                    settings.isoValue = 0;
                    settings.evValue = 0;
                    isoAutoAdapter.setSelectedIndex(settings.isoValue);
                    mHorizontalViewISOAuto.setCurrentItem(settings.isoValue);
                    mRulerView.setValue(settings.evValue);

                    settings.sharpnessValue = 0;

                    logger.sendCommand("ae_mode", String.valueOf(settings.sharpnessValue));

                } else if (checkedId == AppRes.IdRes.rb_manual) {
                    mLlISOAuto.setVisibility(View.GONE);
                    mLlEV.setVisibility(View.GONE);
                    mLlISOManual.setVisibility(View.VISIBLE);
                    mLlShutter.setVisibility(View.VISIBLE);

                    // Manual values are not reset here. The manual wheels change only when an
                    // msg_id 1 message reaches onMessageEvent.
                    settings.sharpnessValue = 1;
                    logger.sendCommand("ae_mode", String.valueOf(settings.sharpnessValue));
                    logger.sendType("me_shutter_iso");
                }
            }
        });

    }

    /**
     * Runs on the main thread because it updates views. Only msg_id 1 is handled: a param of "4,7"
     * sets isoValue 4 and shutterValue 7 and moves the manual wheel to index 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject msg) {
        int msgID = (int) msg.get("msg_id");

        if (msgID == 1) {
            String param = msg.getString("param");

            String[] params = param.split(",");
            settings.isoValue = Integer.parseInt(params[0]);
            settings.shutterValue = Integer.parseInt(params[1]);

            // the manual ISO wheel has no "auto" entry, so its index is one below the ISO value
            isoManualAdapter.setSelectedIndex(settings.isoValue - 1);
            mHorizontalViewISOManual.setCurrentItem(settings.isoValue - 1);

            shutterAdapter.setSelectedIndex(settings.shutterValue);
            mHorizontalViewShutter.setCurrentItem(settings.shutterValue);

        }
    }

    @Override
    protected int getContentViewID() {
        return AppRes.LayoutIds.fragment_camera_picture_settings;
    }

    @OnClick
    public void onViewClick(View view) {
        int id = view.getId();
        // The minus and plus buttons step the ruler by one index.
        if (id == AppRes.IdRes.siv_sub) {
            mRulerView.decrementIndex();
        } else if (id == AppRes.IdRes.siv_add) {
            mRulerView.incrementIndex();
        }
    }
}
