/*
 * Hosts the camera settings panel, swapping a picture fragment and two levels of video fragments
 * into the host activity's fl_fragment container in response to its radio group, its back button
 * and the EventBus messages it gets while attached. event_get_camera_set installs the radio
 * listener and shows the picture fragment, event_camera_set shows or hides the panel, and
 * event_camera_settings_switch opens the level-two list for the row last clicked in the level-one
 * fragment. showLevel2Settings fills that list from CameraData or SharedPrefs and puts a title bar
 * in place of the radio group, and the back button reverses this. A JSON message with msg_id 2 and
 * type camera_mode resets the panel to the picture tab and hides it.
 */
package com.tordezo.idol2.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.event.ClickState;
import com.tordezo.apublic.event.EventMessage;
import com.tordezo.apublic.event.EventType;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol2.R;
import com.tordezo.idol2.camera.CameraData;
import com.tordezo.idol2.camera.TitleFlag;
import com.tordezo.idol2.ui.fragment.camera.CameraPictureSettingsFragment;
import com.tordezo.idol2.ui.fragment.camera.CameraVideoSettingsFragmentLeve1;
import com.tordezo.idol2.ui.fragment.camera.CameraVideoSettingsFragmentLeve2;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraSetView extends LinearLayout {

    /**
     * ButterKnife.bind in init fills these from the inflated layout, and they stay null until
     * then.
     */
    @BindView(R.id.rg_camera_settings) RadioGroup mRadioGroup;
    @BindView(R.id.tv_camera_settings_title) TextView mTvTitle;
    @BindView(R.id.fl_video_top) FrameLayout mFlVideoTop;
    @BindView(R.id.rb_picture_setting) RadioButton mRbPicture;
    @BindView(R.id.rb_video_setting) RadioButton mRbVideo;

    /**
     * This is the construction context cast to AppCompatActivity, and its support FragmentManager
     * does every fragment swap. Creating the view with any other kind of context makes init throw
     * ClassCastException.
     */
    private AppCompatActivity activity;
    /**
     * This is the shared CameraData.instance, read only in showLevel2Settings to find which option
     * is currently selected.
     */
    private CameraData cameraSettings;

    /**
     * Each fragment is created once per view and reused in every replace. State on the level-one
     * fragment, such as lastClickedId and its option arrays, is therefore still there when
     * showLevel2Settings reads it.
     */
    private CameraPictureSettingsFragment pictureSettingsFragment;
    private CameraVideoSettingsFragmentLeve1 videoSettingsLevel1Fragment;
    private CameraVideoSettingsFragmentLeve2 videoSettingsLevel2Fragment;

    public CameraSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraSetView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        activity = (AppCompatActivity) context;
        cameraSettings = CameraData.instance;
        // Because attachToRoot is true, the layout's children become children of this
        // LinearLayout, and the returned view is this view itself, which ButterKnife then binds.
        View view = LayoutInflater.from(context).inflate(R.layout.camera_set_view, this, true);
        ButterKnife.bind(this, view);
        pictureSettingsFragment = new CameraPictureSettingsFragment();
        videoSettingsLevel1Fragment = new CameraVideoSettingsFragmentLeve1();
        videoSettingsLevel2Fragment = new CameraVideoSettingsFragmentLeve2();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the view is attached. onDetachedFromWindow unregisters, so
        // events posted while detached are not delivered here.
        EventBus.getDefault().register(this);
    }

    /**
     * This runs on each event_get_camera_set. Setting the listener replaces any earlier one, and
     * each call commits one more transaction that shows the picture fragment.
     */
    private void setupRadioListener() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rb_picture_setting) {
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out)
                            .replace(R.id.fl_fragment, pictureSettingsFragment)
                            .commit();
                    // The indicator shape goes into the bottom drawable slot of the checked button
                    // only; the other button keeps its top icon and gets no bottom drawable.
                    mRbPicture.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.selector_picture_settings), null, getResources().getDrawable(R.drawable.shape_camera_settings_indicator));
                    mRbVideo.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.selector_video_settings), null, null);
                } else if (checkedId == R.id.rb_video_setting) {
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.alpha_in, R.anim.alpha_out)
                            .replace(R.id.fl_fragment, videoSettingsLevel1Fragment)
                            .commit();
                    mRbPicture.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.selector_picture_settings), null, null);
                    mRbVideo.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.selector_video_settings), null, getResources().getDrawable(R.drawable.shape_camera_settings_indicator));
                }
            }
        });
        // Shows the picture fragment without animation. The checked button is not changed, so this
        // step does not trigger the listener.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_fragment, pictureSettingsFragment).commit();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(JSONObject message) {
        // The value is cast to int, so msg_id must be present and stored as an integer for this
        // check to work.
        if ((int)message.get("msg_id") == 2) {
            String type = message.getString("type");
            if ("camera_mode".equals(type)) {
                setVisibility(View.GONE);
                // When a listener is installed, checking the picture button fires it, which swaps
                // the picture fragment back in and moves the indicator.
                mRadioGroup.check(R.id.rb_picture_setting);
                // Restores the top-level tabs in case the panel was left on a level-two list with
                // the title bar showing.
                mRadioGroup.setVisibility(View.VISIBLE);
                mFlVideoTop.setVisibility(View.GONE);
                // Posts event_camera_set as unchecked so other subscribers learn the panel is
                // closed. This view's own handler receives it too and sets GONE again.
                EventBus.getDefault().post(new EventMessage(EventType.event_camera_set, ClickState.unchecked));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage message) {
        // Event types not listed here are ignored.
        switch (message.eventType) {
            case event_camera_set:
                if (message.clickState == ClickState.checked) {
                    setVisibility(View.VISIBLE);
                } else {
                    setVisibility(View.GONE);
                }
                break;
            case event_get_camera_set:
                setupRadioListener();
                break;
            case event_camera_settings_switch:
                // The row to expand comes from the level-one fragment's lastClickedId, not from
                // the event.
                showLevel2Settings(videoSettingsLevel1Fragment.lastClickedId);
                break;
        }
    }

    @OnClick(R.id.siv_back)
    public void onViewClick(View view) {
        // Only siv_back is wired to this method, so for clicks delivered through the binding this
        // check always passes.
        if (view.getId() == R.id.siv_back) {
            // Slides back to the level-one video list and fades the radio group in over the title
            // bar, undoing showLevel2Settings.
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out)
                    .replace(R.id.fl_fragment, videoSettingsLevel1Fragment)
                    .commit();
            mFlVideoTop.setVisibility(View.GONE);
            mRadioGroup.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(mRadioGroup, "alpha", 0f, 1f).start();
        }
    }

    /**
     * Swaps in the level-two fragment and builds one TitleFlag per option of the clicked row, with
     * the current value flagged. It then hands the list and clickedId to that fragment and
     * replaces the radio group with a title bar.
     */
    public void showLevel2Settings(int clickedId) {
        activity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
                .replace(R.id.fl_fragment, videoSettingsLevel2Fragment)
                .commit();
        ArrayList<TitleFlag> titleFlags = new ArrayList<>();
        String title = null;
        String[] strings = null;
        int selectedIndex = 0;
        // clickedId must be one of the five row ids below. For any other id, strings stays null
        // and the loop after this chain dereferences it.
        if (clickedId == R.id.csi_record_mode) {
            title = activity.getString(R.string.camera_settings_record_mode);
            strings = videoSettingsLevel1Fragment.recordModes;
            // recordMode, balanceValue and styleValue are used directly as positions in the
            // level-one fragment's arrays.
            selectedIndex = cameraSettings.recordMode;
        } else if (clickedId == R.id.csi_video_size) {
            title = activity.getString(R.string.camera_settings_video_resolution);
            strings = videoSettingsLevel1Fragment.videoSizes;
            // The resolution is stored as text, so each known string maps to a fixed position in
            // videoSizes, and an unknown string falls back to 0.
            if (cameraSettings.videoResolution.equals("1920x1080 30P 16:9")) {
                selectedIndex = 0;
            } else if (cameraSettings.videoResolution.equals("1920x1080 60P 16:9")) {
                selectedIndex = 1;
            } else if (cameraSettings.videoResolution.equals("2704x1520 30P 16:9")) {
                selectedIndex = 2;
            } else if (cameraSettings.videoResolution.equals("3840x2160 15P 16:9")) {
                selectedIndex = 3;
            } else {
                selectedIndex = 0;
            }
        } else if (clickedId == R.id.csi_white_balance) {
            title = activity.getString(R.string.camera_settings_video_white_balance);
            strings = videoSettingsLevel1Fragment.whiteBalances;
            selectedIndex = cameraSettings.balanceValue;
        } else if (clickedId == R.id.csi_style) {
            title = activity.getString(R.string.camera_settings_video_style);
            strings = videoSettingsLevel1Fragment.styles;
            selectedIndex = cameraSettings.styleValue;
        } else if (clickedId == R.id.csi_grid) {
            title = activity.getString(R.string.camera_settings_video_grid);
            strings = videoSettingsLevel1Fragment.gridModes;
            // The grid row takes its current value from the SharedPrefs key grid_view, defaulting
            // to 0, rather than from CameraData.
            selectedIndex = SharedPrefs.getInt("grid_view", 0);
        }
        // One row is flagged when selectedIndex lies within the array, and an out-of-range index
        // flags none. For example, videoResolution "2704x1520 30P 16:9" gives index 2, so only the
        // third row is selected.
        for (int i=0; i<strings.length; i++) {
            boolean isSelected = false;
            if (i == selectedIndex) {
                isSelected = true;
            }
            titleFlags.add(new TitleFlag(strings[i], isSelected));
        }
        // Passing clickedId tells the level-two fragment which setting its rows belong to.
        videoSettingsLevel2Fragment.setItems(titleFlags, clickedId);
        mTvTitle.setText(title);
        // The title bar takes the radio group's place until the back button restores it.
        mRadioGroup.setVisibility(View.GONE);
        mFlVideoTop.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(mFlVideoTop, "alpha", 0f, 1f).start();
    }
}
