/*
 * Settings panel for the camera's time-lapse modes. It offers three horizontal wheels for shooting
 * interval, total duration and a hyperlapse preset, a collapsible section holding them, and a
 * horizontal gallery of PhotoSlotView entries. ButterKnife binds the views after inflation; each
 * attach registers with EventBus and builds the wheel adapters. Camera replies arrive as
 * JSONObject events, update the shared CameraSettings and reposition the wheels through
 * applyModeFromConfig. Wheel movement recomputes the displayed times locally and sends the chosen
 * value through ControlClient when scrolling stops.
 */
package com.tordezo.mimo.ui.timelapse;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.ui.spinnerwheel.WheelHorizontalView;
import com.tordezo.apublic.ui.spinnerwheel.WheelView;
import com.tordezo.apublic.ui.spinnerwheel.adapters.ArrayWheelAdapter;
import com.tordezo.apublic.ui.spinnerwheel.OnWheelChangedListener;
import com.tordezo.apublic.ui.spinnerwheel.OnWheelScrollListener;
import com.tordezo.mimo.R;
import com.tordezo.mimo.protocol.ControlClient;
import com.tordezo.mimo.setting.CameraSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimeLapseView extends LinearLayout implements PhotoSlotView.OnDeleteListener {
    @BindView(R.id.tv_time_interval)
    TextView tvInterval;
    @BindView(R.id.tv_time_duration)
    TextView tvDuration;
    @BindView(R.id.tv_time_result)
    TextView tvResult;
    @BindView(R.id.iv_show_hide)
    ImageView ivShowHide;
    @BindView(R.id.longan_timelapse2_interval_wheel)
    WheelHorizontalView mIntervalWheel;
    @BindView(R.id.longan_timelapse2_duration_wheel)
    WheelHorizontalView mDurationWheel;
    @BindView(R.id.scroll_view)
    HorizontalScrollView mScrollView;
    @BindView(R.id.ll_container)
    LinearLayout mMotionGalleryLy;

    @BindView(R.id.ll_total)
    LinearLayout mLlTotal;
    @BindView(R.id.ll_time_set)
    FrameLayout timeSet;
    @BindView(R.id.ll_set_scroll)
    LinearLayout scrollSet;
    @BindView(R.id.timelapse_sports_wheel)
    WheelHorizontalView mSportsWheel;

    private CameraSettings timelapseConfig;
    /**
     * Count of gallery slots added so far and the index given to the next one; only addPhotoSlot
     * changes it, by incrementing it.
     */
    int photoCount;
    /**
     * Used only to decide which slot gets the LAST position; the add button caps the count at five
     * on its own.
     */
    int maxPhotos = 10;
    /**
     * Whether the settings section is open; the show/hide button toggles it, and
     * applyModeFromConfig and the reset event set it back to false.
     */
    private boolean expanded;

    private String[] intervalValues;
    private String[] durationValues;
    private String[] sportsValues;
    private ArrayWheelAdapter<String> intervalAdapter;
    private ArrayWheelAdapter<String> durationAdapter;
    private ArrayWheelAdapter<String> sportsAdapter;

    /**
     * Starting values, and the fallbacks whenever a wheel label does not parse as an integer.
     */
    private int intervalSeconds = 2;//时间间隔
    private int durationMinutes = 5;//总时长

    public TimeLapseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow; init runs on every attach, so each
        // reattach builds new adapters and adds another set of listeners to the wheels.
        EventBus.getDefault().register(this);
        // Shared settings object that the JSON reply handler writes and applyModeFromConfig reads.
        timelapseConfig = CameraSettings.instance;

        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding here sets the view fields before onAttachedToWindow and init use them.
        ButterKnife.bind(this);
    }

    private void init() {
        // Wheel positions double as the indices returned by ControlClient; duration labels are
        // parsed as whole minutes, interval labels as whole seconds, and sports labels are sent
        // unparsed.
        intervalValues = getResources().getStringArray(R.array.lp_timelapse_interval_name_array);
        durationValues = getResources().getStringArray(R.array.lp_timelapse_duration_name_array);
        sportsValues = getResources().getStringArray(R.array.lp_timelapse_sports_name_array);

        durationAdapter = new ArrayWheelAdapter<String>(getContext(), durationValues);
        durationAdapter.configure();
        durationAdapter.setItemResource(R.layout.lp_timelapse_wheel_item);
        durationAdapter.setItemTextResource(R.id.lp_timelapse_wheel_text);
        durationAdapter.setTextColor(getResources().getColor(R.color.my_text));

        intervalAdapter = new ArrayWheelAdapter<String>(getContext(), intervalValues);
        intervalAdapter.configure();
        intervalAdapter.setItemResource(R.layout.lp_timelapse_wheel_item);
        intervalAdapter.setItemTextResource(R.id.lp_timelapse_wheel_text);
        intervalAdapter.setTextColor(getResources().getColor(R.color.my_text));

        sportsAdapter = new ArrayWheelAdapter<String>(getContext(), sportsValues);
        sportsAdapter.configure();
        sportsAdapter.setItemResource(R.layout.lp_timelapse_wheel_item);
        sportsAdapter.setItemTextResource(R.id.lp_timelapse_wheel_text);
        sportsAdapter.setTextColor(getResources().getColor(R.color.my_text));

        mIntervalWheel.setViewAdapter(intervalAdapter);
        mDurationWheel.setViewAdapter(durationAdapter);
        mSportsWheel.setViewAdapter(sportsAdapter);

        setupWheelListeners();
    }

    @OnClick({R.id.iv_show_hide, R.id.add_photo})
    public void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.add_photo) {
            // At most five slots; taps beyond that are ignored.
            if (photoCount < 5) {
                addPhotoSlot();
                if (photoCount >= 2) {
                    // Waiting 300 ms lets the new slot be laid out before scrolling to the right
                    // end; this only happens from the second slot on.
                    mScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    }, 300);
                }
            }
        } else if (id == R.id.iv_show_hide) {
            expanded = !expanded;
            if (expanded) {
                ivShowHide.setImageResource(R.drawable.mimo_triangle_up);
                // Hyperlapse leaves both sections as they are, and any other mode string matches
                // no case.
                switch (timelapseConfig.recordMode) {
                    case "staticlapse":
                        timeSet.setVisibility(View.VISIBLE);
                        scrollSet.setVisibility(View.GONE);
                        break;
                    case "motionlapse":
                        timeSet.setVisibility(View.VISIBLE);
                        scrollSet.setVisibility(View.VISIBLE);
                        break;
                    case "hyperlapse":
                        break;
                }
            } else {
                ivShowHide.setImageResource(R.drawable.mimo_triangle_down);
                timeSet.setVisibility(View.GONE);
                scrollSet.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject event) {
        // The cast requires msg_id to be present and stored as an Integer; any other value type or
        // a missing key throws here.
        int msgId = (int) event.get("msg_id");
        String type = event.getString("type");
        // Only msg_id 2 replies for timelapse_mode and for the interval and duration the wheels
        // send are handled, and all other JSON events are ignored. The duration key is the same
        // one sendCommand uses below.
        if (msgId == 2 && "timelapse_mode".equals(type)) {
            // A mode reply carries the mode in param plus the interval and duration, so all three
            // are stored before the wheels are repositioned.
            timelapseConfig.recordMode = event.getString("param");
            timelapseConfig.shootInterval = event.getString("timelapse_interval");
            timelapseConfig.maxDuration = event.getString("timelapse_duratime");
            Log.d("TimeLapseView", "设置延时摄影模式:" + event.toString());
            applyModeFromConfig();
        } else if (msgId == 2 && "timelapse_interval".equals(type)) {
            // Interval and duration replies only update the config; the wheels move on the next
            // applyModeFromConfig.
            timelapseConfig.shootInterval = event.getString("param");
        } else if (msgId == 2 && "timelapse_duratime".equals(type)) {
            timelapseConfig.maxDuration = event.getString("param");
        }
    }

    private void applyModeFromConfig() {
        // Static and motion modes share this branch: the section collapses, the totals row shows,
        // the sports wheel hides, and both wheels jump to the indices ControlClient derives from
        // the stored strings.
        switch (timelapseConfig.recordMode) {
            case "staticlapse":
            case "motionlapse":
                expanded = false;
                ivShowHide.setImageResource(R.drawable.mimo_triangle_down);
                mLlTotal.setVisibility(View.VISIBLE);
                timeSet.setVisibility(View.GONE);
                scrollSet.setVisibility(View.GONE);
                mSportsWheel.setVisibility(View.GONE);
                int durationIndex = ControlClient.toRecordDurationIndex(timelapseConfig.maxDuration);
                int intervalIndex = ControlClient.toIntervalIndex(timelapseConfig.shootInterval);
                durationAdapter.setCurrentIndex(durationIndex);
                mDurationWheel.setCurrentItem(durationIndex);
                intervalAdapter.setCurrentIndex(intervalIndex);
                mIntervalWheel.setCurrentItem(intervalIndex);
                try {
                    // ControlClient's index must lie inside the label array. A label of "10" gives
                    // 10 minutes and a duration text of "00:10:00", and a non-numeric label falls
                    // back to 5.
                    durationMinutes = Integer.parseInt(durationValues[durationIndex]);
                } catch (NumberFormatException e) {
                    durationMinutes = 5;
                }
                try {
                    intervalSeconds = Integer.parseInt(intervalValues[intervalIndex]);
                } catch (NumberFormatException e) {
                    intervalSeconds = 2;
                }
                tvDuration.setText(formatDuration(durationMinutes * 60));
                tvResult.setText(estimateTime(intervalSeconds, durationMinutes));
                break;
            case "hyperlapse":
                mLlTotal.setVisibility(View.GONE);
                timeSet.setVisibility(View.GONE);
                scrollSet.setVisibility(View.GONE);
                mSportsWheel.setVisibility(View.VISIBLE);
                // The preset is sent under the timelapse_interval key, so its wheel position is
                // derived from shootInterval with the interval conversion.
                int sportsIndex = ControlClient.toIntervalIndex(timelapseConfig.shootInterval);
                sportsAdapter.setCurrentIndex(sportsIndex);
                mSportsWheel.setCurrentItem(sportsIndex);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent3MainThread(EventMessage message) {
        // Event types not listed leave the panel unchanged.
        switch (message.eventType) {
            case mimo_event_wheel_photo_normal:
            case mimo_event_wheel_photo_pano:
            case mimo_event_wheel_video_normal:
            case mimo_event_wheel_photo_slow_motion:
                super.setVisibility(GONE);
                break;
            case mimo_event_wheel_photo_time_lapse:
                // Refreshing from the config before showing makes the wheels match the camera's
                // current mode as soon as the panel appears.
                applyModeFromConfig();
                super.setVisibility(VISIBLE);
                break;
            case mimo_event_reset_all_view:
                // Collapses the settings section without changing the panel's own visibility.
                expanded = false;
                ivShowHide.setImageResource(R.drawable.mimo_triangle_down);
                timeSet.setVisibility(GONE);
                scrollSet.setVisibility(GONE);
                break;
        }
    }

    private void setupWheelListeners() {
        mIntervalWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                intervalAdapter.setCurrentIndex(wheel.getCurrentItem());
                try {
                    // newValue is the wheel's new position; e.g. label "5" gives 5 and an interval
                    // text of "5s", and the estimate is recomputed with the current duration.
                    intervalSeconds = Integer.parseInt(intervalValues[newValue]);
                } catch (NumberFormatException ignored) {
                    intervalSeconds = 2;
                }
                tvInterval.setText(intervalSeconds + "s");
                tvResult.setText(estimateTime(intervalSeconds, durationMinutes));
            }
        });
        mIntervalWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                Log.d("TimeLapseView", "设置了时间间隔:");
                ControlClient.getInstance().sendCommand("timelapse_interval", intervalSeconds + "s");
            }
        });

        mDurationWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                durationAdapter.setCurrentIndex(wheel.getCurrentItem());
                try {
                    durationMinutes = Integer.parseInt(durationValues[newValue]);
                } catch (NumberFormatException ignored) {
                    durationMinutes = 5;
                }
                tvDuration.setText(formatDuration(durationMinutes * 60));
                tvResult.setText(estimateTime(intervalSeconds, durationMinutes));
            }
        });
        mDurationWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                Log.d("TimeLapseView", "设置了总时长:");
                // Sends the minutes with a "min" suffix, e.g. "10min", under the same key the
                // reply handler reads.
                ControlClient.getInstance().sendCommand("timelapse_duratime", durationMinutes + "min");
            }
        });

        mSportsWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                sportsAdapter.setCurrentIndex(wheel.getCurrentItem());
            }
        });
        mSportsWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                Log.d("TimeLapseView", "设置了运动模式:" + wheel.getCurrentItem());
                // Hyperlapse sends the selected label unchanged instead of a parsed number.
                ControlClient.getInstance().sendCommand("timelapse_interval", sportsValues[wheel.getCurrentItem()]);
            }
        });
    }

    @Override
    public void onDelete(View v, int index) {
    }

    /**
     * The position depends on how many slots exist: 0 gives FIRST, maxPhotos - 1 (9) gives LAST,
     * and anything else gives MIDDLE. The index is photoCount before the increment, so the first
     * slot gets index 0 and shows "A".
     */
    private void addPhotoSlot() {
        int childCount = mMotionGalleryLy.getChildCount();
        PhotoSlotView.SlotPosition slotPosition;
        if (childCount == 0) {
            slotPosition = PhotoSlotView.SlotPosition.FIRST;
        } else if (childCount == maxPhotos - 1) {
            slotPosition = PhotoSlotView.SlotPosition.LAST;
        } else {
            slotPosition = PhotoSlotView.SlotPosition.MIDDLE;
        }
        PhotoSlotView photoSlotView = new PhotoSlotView(getContext(), slotPosition, photoCount);
        photoSlotView.setDeleteListener(this);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mMotionGalleryLy.addView(photoSlotView, params);
        photoCount++;

    }

    /**
     * Returns a placeholder for a non-positive duration. Otherwise it divides the recording
     * seconds by the interval and then by 30, truncating: interval 2 and duration 5 give 300 / 2 /
     * 30 = 5, shown as "00:00:05". Interval 3 and duration 1 give 0.66, truncated to 0, which
     * formatDuration shows as "00:00:01".
     */
    public String estimateTime(float shootInterval, int movieDuration) {
        int finalTime;
        if (movieDuration <= 0) {
            return "-- : -- : --";
        }
        finalTime = (int) ((movieDuration * 60) / shootInterval / 30);
        return formatDuration(finalTime);
    }

    /**
     * Splits a second count into zero-padded hours, minutes and seconds, e.g. 3725 gives
     * "01:02:05". A total of zero is shown as one second, and the long is cut to an int first.
     */
    public String formatDuration(long l) {
        int value = (int) l;
        int hours = value / 3600;
        int minutes = (value % 3600) / 60;
        int seconds = value % 60;
        String h, m, s;
        if (hours == 0 && minutes == 0 && seconds == 0) {
            seconds = 1;
        }
        h = hours <= 9 ? "0" + hours : "" + hours;
        m = minutes <= 9 ? "0" + minutes : "" + minutes;
        s = seconds <= 9 ? "0" + seconds : "" + seconds;
        return h + ":" + m + ":" + s;
    }
}
