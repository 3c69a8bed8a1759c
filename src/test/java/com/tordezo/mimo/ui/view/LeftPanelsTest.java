/*
 * Exercises the control screen's left-side pickers against the device from startCamera:
 * self-timer, resolution and frame rate, the time-lapse panel and its mode picker, and the pano
 * and gimbal-mode pickers. Every test opens the screen through open, or the same three steps
 * written out, after setting the mode and sometimes another value on device.mimo, so the screen
 * starts from what the camera reports. A pressed radio button stays unchecked until the camera
 * answers. The tests therefore check the old choice right after the press, then settle until the
 * new one is checked. Results are compared on both sides: the device's fields and the screen's
 * labels or CameraSettings.instance.
 */
package com.tordezo.mimo.ui.view;

import static com.tordezo.idol2.DeviceTestSupport.settle;
import static com.tordezo.mimo.MimoTestSupport.click;
import static com.tordezo.mimo.MimoTestSupport.close;
import static com.tordezo.mimo.MimoTestSupport.drag;
import static com.tordezo.mimo.MimoTestSupport.openControl;
import static com.tordezo.mimo.MimoTestSupport.pass;
import static com.tordezo.mimo.MimoTestSupport.press;
import static com.tordezo.mimo.MimoTestSupport.startCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordezo.mimo.R;
import com.tordezo.mimo.setting.CameraSettings;
import com.tordezo.mimo.ui.activity.MimoControlActivity;
import com.tordezo.mimo.ui.timelapse.PhotoSlotView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class LeftPanelsTest {
    /**
     * Set by open, or by its written-out steps in some tests, and released together by the
     * teardown.
     */
    private DeviceStandIn device;
    private ActivityController<MimoControlActivity> control;
    private MimoControlActivity screen;

    @After
    public void closeScreenAndCamera() {
        close(control, device);
    }

    /**
     * The mode goes onto the device before openControl so the screen opens with it; each test
     * picks the mode whose panel it then works.
     */
    private void open(int mode) throws Exception {
        device = startCamera();
        device.mimo.mode = mode;
        control = openControl(device);
        screen = control.get();
    }

    @Test
    public void selfTimerPickerShowsWhatTheCameraTookOnlyOnceItAnswers() throws Exception {
        open(0);
        click(view(R.id.tv_count_down));
        RadioButton off = view(R.id.rb_count_down_off), five = view(R.id.rb_count_down_5s);
        assertTrue(off.isChecked());
        // Right after the press the old choice is still checked and the new one is not, because
        // the screen waits for the camera's reply.
        press(five);
        assertTrue(off.isChecked());
        assertFalse(five.isChecked());
        // Polls until the reply has checked the button; by then the camera holds 5s, the label
        // shows it and the picker has closed back to the home view.
        settle(five::isChecked);
        assertEquals("5s", device.mimo.selfTimer);
        assertEquals("5s", text(R.id.tv_count_down));
        assertEquals(View.VISIBLE, view(R.id.left_home_view).getVisibility());
        assertEquals(View.GONE, view(R.id.left_count_down_view).getVisibility());
    }

    @Test
    public void resolutionAndFrameRatePickersKeepTheOtherHalfOfTheSetting() throws Exception {
        open(1);
        click(view(R.id.tv_resolution));
        RadioButton p1080 = view(R.id.rb_resolution_1080), k4 = view(R.id.rb_resolution_4k);
        press(k4);
        assertTrue(p1080.isChecked());
        settle(k4::isChecked);
        // Only the size part changed: the 30P and 16:9 already in the camera's value were kept.
        assertEquals("3840x2160 30P 16:9", device.mimo.resolution);
        assertEquals("4K", text(R.id.tv_resolution));

        click(view(R.id.tv_fps));
        RadioButton f30 = view(R.id.rb_fps_30), f60 = view(R.id.rb_fps_60);
        press(f60);
        assertTrue(f30.isChecked());
        settle(f60::isChecked);
        // The frame-rate picker in turn kept the 4K size and aspect, so only 30P became 60P.
        assertEquals("3840x2160 60P 16:9", device.mimo.resolution);
        assertEquals("60F", text(R.id.tv_fps));
    }

    @Test
    public void aResolutionOutsideThePickerIsReplacedByATappedOne() throws Exception {
        device = startCamera();
        device.mimo.mode = 1;
        // This value matches no button in the picker, so no button starts checked.
        device.mimo.resolution = "1280x720 30P 16:9";
        control = openControl(device);
        screen = control.get();
        click(view(R.id.tv_resolution));
        RadioButton k4 = view(R.id.rb_resolution_4k);
        assertFalse(k4.isChecked());
        press(k4);
        settle(k4::isChecked);
        // Tapping 4K rewrites only the size and keeps this value's 30P and 16:9.
        assertEquals("3840x2160 30P 16:9", device.mimo.resolution);
    }

    @Test
    public void timeLapsePanelSendsIntervalAndDurationAndShowsTheClipLength() throws Exception {
        open(3);
        // Starting values: a duration of 00:05:00 gives a clip of 00:00:05.
        assertEquals("00:05:00", text(R.id.tv_time_duration));
        assertEquals("00:00:05", text(R.id.tv_time_result));
        click(view(R.id.iv_show_hide));
        View interval = view(R.id.longan_timelapse2_interval_wheel), duration = view(R.id.longan_timelapse2_duration_wheel);
        assertEquals(View.VISIBLE, view(R.id.ll_time_set).getVisibility());
        pass(100);
        drag(duration, -interval.getHeight() * 1.4f, 0); // 56dp items, 40dp high wheels: one item on
        pass(600);
        // One step on the duration wheel doubles it to 10 minutes, and the clip doubles with it to
        // 10 seconds.
        assertEquals("00:10:00", text(R.id.tv_time_duration));
        assertEquals("00:00:10", text(R.id.tv_time_result));
        drag(interval, -interval.getHeight() * 1.4f, 0);
        pass(600);
        assertEquals("5s", text(R.id.tv_time_interval));
        // Moving the interval to 5s cuts the clip over the same 10 minutes to 4 seconds.
        assertEquals("00:00:04", text(R.id.tv_time_result));
        // Waits until the app's settings hold both choices before reading the device, which must
        // have received the same strings.
        settle(() -> "5s".equals(CameraSettings.instance.shootInterval) && "10min".equals(CameraSettings.instance.maxDuration));
        assertEquals("5s", device.mimo.interval);
        assertEquals("10min", device.mimo.duration);
    }

    @Test
    public void timeLapseModePickerTurnsThePanelToPhotoSlotsOrSpeeds() throws Exception {
        open(3);
        click(view(R.id.siv_time_lapse));
        press(view(R.id.rb_time_lapse_path));
        // recordMode turns to motionlapse once the camera takes the path mode, and the picker
        // button's icon follows.
        settle(() -> "motionlapse".equals(CameraSettings.instance.recordMode));
        assertEquals("motionlapse", device.mimo.lapseMode);
        assertEquals(R.drawable.mimo_icon_lapse_path_n, shadowOf(((ImageView) view(R.id.siv_time_lapse)).getDrawable()).getCreatedFromResId());
        click(view(R.id.iv_show_hide));
        assertEquals(View.VISIBLE, view(R.id.ll_set_scroll).getVisibility());
        // Six taps on add leave five children in the container, the last one a photo slot, so the
        // sixth tap adds nothing.
        for (int i = 0; i < 6; i++) {
            click(view(R.id.add_photo));
        }
        ViewGroup slots = view(R.id.ll_container);
        assertEquals(5, slots.getChildCount());
        assertTrue(slots.getChildAt(4) instanceof PhotoSlotView);

        click(view(R.id.siv_time_lapse));
        press(view(R.id.rb_time_lapse_sports));
        // Sports mode is hyperlapse: the panel swaps to a speed wheel and hides the total row.
        settle(() -> "hyperlapse".equals(CameraSettings.instance.recordMode));
        View speeds = view(R.id.timelapse_sports_wheel);
        assertEquals(View.VISIBLE, speeds.getVisibility());
        assertEquals(View.GONE, view(R.id.ll_total).getVisibility());
        pass(100);
        // The drag is twice the 1.4-height drag used on the time-lapse wheels; settle then waits
        // for the device to hold 10x.
        drag(speeds, -speeds.getHeight() * 2.8f, 0);
        settle(() -> "10x".equals(device.mimo.speed));
    }

    @Test
    public void gimbalModeAndPanoTypeStayOnThePhone() throws Exception {
        device = startCamera();
        device.mimo.mode = 4;
        // A pano value from the camera, which the label shows as it is.
        device.mimo.panorama = "320";
        control = openControl(device);
        screen = control.get();
        assertEquals(View.VISIBLE, view(R.id.tv_camera_pano).getVisibility());
        assertEquals("320", text(R.id.tv_camera_pano));
        click(view(R.id.tv_camera_pano));
        press(view(R.id.rb_pano_3x3));
        pass(300);
        // The label changes after a fixed pass of time, with no settle waiting on a camera reply.
        assertEquals("3x3", text(R.id.tv_camera_pano));
        click(view(R.id.siv_mode));
        press(view(R.id.rb_mode_lock));
        pass(300);
        // Gimbal lock is stored as mode 1 in CameraSettings and shown with the lock icon, and the
        // picker has returned to the home view.
        assertEquals(1, CameraSettings.instance.mode);
        assertEquals(R.drawable.mimo_icon_mode_lock_n, shadowOf(((ImageView) view(R.id.siv_mode)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view(R.id.left_home_view).getVisibility());
        assertEquals(1, device.session.received(2).size()); // only the clock: these are not camera settings
    }

    /**
     * Casts to whatever type the caller assigns: a wrong type fails at the caller with a
     * ClassCastException, and an unknown id gives null.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
