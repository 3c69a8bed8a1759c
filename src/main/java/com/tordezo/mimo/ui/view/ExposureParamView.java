/*
 * Shows the camera's exposure controls (ISO and shutter wheels, an EV ruler with minus and plus
 * buttons, and an auto/manual radio group) and writes the user's picks into the shared
 * CameraSettings.instance. Views are bound when inflation finishes. Each time the view is
 * attached, initView loads the wheel labels and restores their positions from the settings,
 * setupListeners then hooks up the controls, and the view joins the EventBus. Each wheel or ruler
 * change stores the new index in a settings field, plays a tip sound and posts the whole settings
 * object on the bus. A bus event of type mimo_event_click_exposure_param shows or hides the whole
 * view.
 */
package com.tordezo.mimo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.ui.spinnerwheel.WheelHorizontalView;
import com.tordezo.apublic.ui.spinnerwheel.WheelView;
import com.tordezo.apublic.ui.spinnerwheel.adapters.ArrayWheelAdapter;
import com.tordezo.apublic.ui.spinnerwheel.OnWheelChangedListener;
import com.tordezo.apublic.ui.spinnerwheel.OnWheelScrollListener;
import com.tordezo.apublic.ui.view.RulerView;
import com.tordezo.apublic.ui.view.StateImageView;
import com.tordezo.apublic.utils.FeedbackUtil;
import com.tordezo.mimo.R;
import com.tordezo.mimo.setting.CameraSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExposureParamView extends LinearLayout {
    @BindView(R.id.rb_auto)     RadioButton mRbAuto;
    @BindView(R.id.rb_manual)   RadioButton mRbManual;
    @BindView(R.id.rg_picture_mode)     RadioGroup  mRadioGroup;
    @BindView(R.id.wheel_shutter)       WheelHorizontalView mWheelShutter;
    @BindView(R.id.tv_value_shutter)    TextView            mTvValueShutter;
    @BindView(R.id.wheel_iso)           WheelHorizontalView mWheelIso;
    @BindView(R.id.tv_value_iso)        TextView            mTvValueIso;
    @BindView(R.id.ruler_view)      RulerView  mRulerView;
    @BindView(R.id.siv_sub)         StateImageView mSivSub;
    @BindView(R.id.siv_add)         StateImageView mSivAdd;
    @BindView(R.id.tv_value_ev)     TextView       mTvValueEv;
    @BindView(R.id.fl_ev)           FrameLayout    mFrameLayoutEV;

    /**
     * The shared CameraSettings singleton: the ISO index lives in imageQuality, the shutter index
     * in videoHeight and the ruler value in videoWidth, and index 0 selects auto mode.
     */
    private CameraSettings exposureParams;
    private String[] shutterNames, isoNames;
    private ArrayWheelAdapter<String> shutterAdapter, isoAdapter;
    /**
     * Shared by both wheels and true between a scroll's start and finish, so onChanged reacts only
     * to user drags and ignores item changes made while no scroll is in progress.
     */
    private boolean userScrolling;

    public ExposureParamView(Context context) {
        super(context);
    }

    public ExposureParamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding here, before attach, ensures the fields are set by the time initView reads them
        // in onAttachedToWindow.
        ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initView();
        setupListeners();
        // Registering on attach and unregistering on detach keeps the bus from delivering events
        // to a view that is no longer in a window.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent3MainThread(EventMessage eventMessage) {
        if (eventMessage.eventType == EventType.mimo_event_click_exposure_param) {
            // Checked shows the panel and unchecked removes it from layout; events of any other
            // type are ignored.
            if (eventMessage.clickState.isChecked()) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        }
    }

    public void initView() {
        exposureParams = CameraSettings.instance;
        isoNames = getResources().getStringArray(R.array.mimo_iso_name);
        isoAdapter = new ArrayWheelAdapter<>(getContext(), isoNames);
        isoAdapter.setItemResource(R.layout.mimo_wheel_horizontal_item);
        isoAdapter.setItemTextResource(R.id.tv_mimo_wheel);
        isoAdapter.configure();
        isoAdapter.setTextColor(getResources().getColor(R.color.white));

        mWheelIso.setViewAdapter(isoAdapter);

        shutterNames = getResources().getStringArray(R.array.mimo_shutter_name);
        shutterAdapter = new ArrayWheelAdapter<>(getContext(), shutterNames);
        shutterAdapter.setItemResource(R.layout.mimo_wheel_horizontal_item);
        shutterAdapter.configure();
        shutterAdapter.setItemTextResource(R.id.tv_mimo_wheel);
        shutterAdapter.setTextColor(getResources().getColor(R.color.white));

        mWheelShutter.setViewAdapter(shutterAdapter);

        /**
         * ISO、Shutter、Ev
         */
        isoAdapter.setCurrentIndex(exposureParams.imageQuality);
        // The stored indices must lie within the name arrays, or the array reads below throw
        // ArrayIndexOutOfBoundsException. Adapter, wheel and label are all set so the highlighted
        // item, the scroll position and the text agree.
        mWheelIso.setCurrentItem(exposureParams.imageQuality);
        mTvValueIso.setText(isoNames[exposureParams.imageQuality]);

        shutterAdapter.setCurrentIndex(exposureParams.videoHeight);
        mWheelShutter.setCurrentItem(exposureParams.videoHeight);
        mTvValueShutter.setText(shutterNames[exposureParams.videoHeight]);

        mRulerView.setValue(0);
        // The index maps to EV as index / 3 - 3, in steps of one third: index 0 gives -3.0, 9
        // gives 0.0 and 18 gives 3.0. The text uses the default locale's decimal separator.
        mTvValueEv.setText(String.format("%.1f", mRulerView.getIndex() / 3f - 3f));

        // The radio group's listener is not attached yet, so check() alone would not switch the
        // panels; setCurrentMode is therefore called directly first.
        if (exposureParams.index == 0) {
            setCurrentMode(true);
            mRadioGroup.check(R.id.rb_auto);
        } else {
            setCurrentMode(false);
            mRadioGroup.check(R.id.rb_manual);
        }

    }

    private void setupListeners() {
        mWheelIso.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Item changes not caused by a user scroll, such as setCurrentItem calls, fall
                // through without touching the settings.
                if (userScrolling) {
                    isoAdapter.setCurrentIndex(newValue);

                    exposureParams.imageQuality = newValue;
                    FeedbackUtil.loadSound(getContext(), R.raw.tip);
                    // Posts the shared settings object itself, so subscribers see every field, not
                    // just the one that changed.
                    EventBus.getDefault().post(exposureParams);
                }
            }
        });
        mWheelIso.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                userScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                userScrolling = false;
            }
        });

        mWheelShutter.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (userScrolling) {
                    shutterAdapter.setCurrentIndex(newValue);

                    exposureParams.videoHeight = newValue;
                    FeedbackUtil.loadSound(getContext(), R.raw.tip);
                    EventBus.getDefault().post(exposureParams);
                }
            }
        });
        // Both wheels write the same userScrolling flag, so a scroll on one wheel also lets
        // changes reported by the other through until that scroll finishes.
        mWheelShutter.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                userScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                userScrolling = false;
            }
        });

        mRulerView.setRulerChangeListener(new RulerView.RulerChangeListener() {
            @Override
            public void onValueChanged(int value) {
                // Unlike the wheels, ruler changes are not gated by userScrolling; every reported
                // value is stored and posted.
                exposureParams.videoWidth = value;
                FeedbackUtil.loadSound(getContext(), R.raw.tip);
                EventBus.getDefault().post(exposureParams);
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_auto) {
                    setCurrentMode(true);
                } else if (checkedId == R.id.rb_manual) {
                    setCurrentMode(false);
                }
            }
        });
    }


    /**
     * Attached to siv_sub and siv_add, the ids the binding uses.
     */
    @OnClick({R.id.siv_sub, R.id.siv_add})
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.siv_sub) {
            // This only moves the ruler; nothing here stores or posts the value.
            mRulerView.decrementIndex();
        } else if (id == R.id.siv_add) {
            mRulerView.incrementIndex();
        }
    }

    /**
     * Auto hides both wheels, shows their current names as text and shows the EV ruler frame.
     * Manual does the reverse: it shows the wheels and shows the EV only as a text value. It reads
     * shutterNames and isoNames, so it must not run before initView has loaded them.
     */
    private void setCurrentMode(boolean isAuto) {
        if (isAuto) {
            mWheelShutter.setVisibility(GONE);
            mTvValueShutter.setVisibility(VISIBLE);
            mTvValueShutter.setText(shutterNames[exposureParams.videoHeight]);

            mWheelIso.setVisibility(GONE);
            mTvValueIso.setVisibility(VISIBLE);
            mTvValueIso.setText(isoNames[exposureParams.imageQuality]);

            mFrameLayoutEV.setVisibility(VISIBLE);
            mTvValueEv.setVisibility(GONE);
        } else {
            mWheelShutter.setVisibility(VISIBLE);
            mTvValueShutter.setVisibility(GONE);

            mWheelIso.setVisibility(VISIBLE);
            mTvValueIso.setVisibility(GONE);

            mFrameLayoutEV.setVisibility(GONE);
            mTvValueEv.setVisibility(VISIBLE);
            // Recomputed from the ruler on each switch to manual, using the same index / 3 - 3
            // formula as initView.
            mTvValueEv.setText(String.format("%.1f", mRulerView.getIndex() / 3f - 3f));
        }
    }
}
