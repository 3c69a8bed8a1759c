/*
 * Tests the mimo control screen against a DeviceStandIn camera. Each test sets the camera's state,
 * opens the screen the way the guide does, and drives it with clicks, wheel taps and the moved
 * main-looper clock. It then checks the screen's views together with what the camera received or
 * now holds. settle waits for results that the camera's replies bring about, while pass moves
 * timed behaviour such as countdowns and snap-backs. The After method closes screen and camera and
 * resets the screens' statics, so each test starts from its own camera and preferences.
 */
package com.tordezo.mimo.ui.activity;

import static com.tordezo.idol2.DeviceTestSupport.settle;
import static com.tordezo.mimo.MimoTestSupport.close;
import static com.tordezo.mimo.MimoTestSupport.openControl;
import static com.tordezo.mimo.MimoTestSupport.pass;
import static com.tordezo.mimo.MimoTestSupport.soundsPlayed;
import static com.tordezo.mimo.MimoTestSupport.startCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.apublic.ui.activity.MediaActivity;

import com.tordezo.apublic.ui.spinnerwheel.WheelView;
import com.tordezo.mimo.MimoTestSupport;
import com.tordezo.mimo.R;
import com.tordezo.mimo.setting.CameraSettings;
import com.tordezo.mimo.ui.view.RightCameraControlView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class MimoControlActivityTest {
    /**
     * Each test sets this and control; close skips whichever is still null when a test fails
     * before setting it.
     */
    private DeviceStandIn device;
    private ActivityController<MimoControlActivity> control;

    @After
    public void closeScreenAndCamera() {
        close(control, device);
    }

    @Test
    public void sessionTakesTheTokenTheCameraStateAndSetsItsClock() throws Exception {
        device = startCamera();
        device.mimo.mode = 1;
        device.mimo.resolution = "3840x2160 25P 16:9";
        control = openControl(device);
        MimoControlActivity screen = control.get();
        // The token the app sent in its first message 815 to the camera; the same value must come
        // back in message 258 when the screen closes.
        int token = ((Number) device.session.received(815).get(0).get("token")).intValue();
        assertTrue(token != 0);
        WheelView wheel = screen.findViewById(R.id.wheel_vertical_view);
        assertEquals(1, wheel.getCurrentItem());
        // The camera's "3840x2160 25P 16:9" is shown split, as "4K" for the size and "25F" for the
        // rate.
        assertEquals("4K", text(screen, R.id.tv_resolution));
        assertEquals("25F", text(screen, R.id.tv_fps));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_resolution).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_count_down).getVisibility());
        String phone = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        // Only the first 13 characters, date and hour, are compared, so a minute turning over
        // between setting the clock and this check does not fail it; the camera's clock text is
        // the failure message.
        assertTrue(device.mimo.clock, device.mimo.clock.startsWith(phone.substring(0, 13)));

        // Closing the screen ends the session; the camera's reply is handled on another thread,
        // hence the settle.
        control.pause().stop().destroy();
        settle(() -> !device.session.received(258).isEmpty());
        List<Map<String, Object>> bye = device.session.received(258);
        assertEquals(token, ((Number) bye.get(0).get("token")).intValue());
    }

    @Test
    public void wheelChangesModeOnlyWhenTheCameraConfirms() throws Exception {
        device = startCamera();
        device.mimo.duration = "20min";
        control = openControl(device);
        MimoControlActivity screen = control.get();
        WheelView wheel = screen.findViewById(R.id.wheel_vertical_view);
        RightCameraControlView right = screen.findViewById(R.id.right_camera_view);
        // The wheel starts at item 0, so for index 3 the tap lands three item heights below its
        // centre.
        tapItem(wheel, 3);
        // Both must hold: the control view has switched to mode 3 and the wheel takes input again.
        settle(() -> right.currentMode == 3 && wheel.isEnabled());
        assertEquals(3, wheel.getCurrentItem());
        assertEquals(3, device.mimo.mode);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.siv_time_lapse).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_count_down).getVisibility());
        // The camera's "20min" is copied into the CameraSettings that startCamera made new.
        assertEquals("20min", CameraSettings.instance.maxDuration);
        // The duration text sits two levels inside the row that time-lapse mode makes visible.
        assertEquals(View.VISIBLE, ((View) screen.findViewById(R.id.tv_time_duration).getParent().getParent()).getVisibility());
    }

    @Test
    public void modeChangeTheCameraDoesNotConfirmSnapsBackAfter5s() throws Exception {
        device = startCamera();
        device.mimo.selfTimer = "10s";
        control = openControl(device);
        MimoControlActivity screen = control.get();
        screen.findViewById(R.id.siv_camera_button).performClick();
        settle(() -> device.mimo.busy()); // counting down to a photo: the camera takes no mode change now
        WheelView wheel = screen.findViewById(R.id.wheel_vertical_view);
        tapItem(wheel, 1);
        // Waits until the camera has received the mode request, so the 4 s and then 2 s below
        // count from the request.
        settle(() -> device.session.received(2).stream().anyMatch(m -> "camera_mode".equals(m.get("type"))));
        // At 4 s the wheel still shows the asked-for item 1 and stays locked; by 6 s the 5 s limit
        // has passed, so it returns to the camera's mode 0 and unlocks, and the camera's mode was
        // never changed.
        pass(4000);
        assertFalse(wheel.isEnabled());
        assertEquals(1, wheel.getCurrentItem());
        pass(2000);
        assertEquals(0, wheel.getCurrentItem());
        assertTrue(wheel.isEnabled());
        assertEquals(0, device.mimo.mode);
    }

    @Test
    public void selfTimerPhotoCountsDownThenItsThumbnailComesFromTheCard() throws Exception {
        device = startCamera();
        device.mimo.selfTimer = "3s";
        control = openControl(device);
        MimoControlActivity screen = control.get();
        // A baseline, since the count covers every play in this run; the assert below adds one for
        // this shutter.
        int shutterSounds = soundsPlayed(R.raw.take_picture);
        screen.findViewById(R.id.siv_camera_button).performClick();
        TextView countDown = screen.findViewById(R.id.tv_count_down_home);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        // A 3 s self-timer shows "3" at once and "2" after one second of the looper clock.
        assertEquals("3", countDown.getText().toString());
        pass(1000);
        assertEquals("2", countDown.getText().toString());
        ImageView media = screen.findViewById(R.id.siv_media);
        // The thumbnail has arrived when the view's transition has a bitmap as its second layer;
        // up to 20 s is allowed for the photo and its download from the card.
        settle(() -> media.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) media.getDrawable()).getDrawable(1) instanceof BitmapDrawable, 20000);
        assertEquals(View.GONE, countDown.getVisibility());
        assertEquals(shutterSounds + 1, soundsPlayed(R.raw.take_picture));

        media.performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), browser.getComponent().getClassName());
        // The default is true, so this passes only if the screen set isLocal to false.
        assertFalse(browser.getBooleanExtra("isLocal", true));
    }

    @Test
    public void timeLapseRecordingShowsItsTimeAndTimeLeftUntilStopped() throws Exception {
        device = startCamera();
        device.mimo.mode = 3;
        device.mimo.duration = "10min";
        control = openControl(device);
        MimoControlActivity screen = control.get();
        ImageView shutter = screen.findViewById(R.id.siv_camera_button);
        WheelView wheel = screen.findViewById(R.id.wheel_vertical_view);
        int recordSounds = soundsPlayed(R.raw.record);
        shutter.performClick();
        settle(() -> MimoControlActivity.recording);
        assertTrue(device.mimo.recording);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.record_view).getVisibility());
        // The shutter's image is identified by the resource it was created from: the stop image
        // while recording, the start image afterwards.
        assertEquals(R.drawable.btn_record_normal_stop, shadowOf(shutter.getDrawable()).getCreatedFromResId());
        assertFalse(wheel.isEnabled());
        assertEquals(recordSounds + 1, soundsPlayed(R.raw.record));
        // 3.5 s of clock gives 00:03 elapsed, and 10min minus 3 s leaves 09:57.
        pass(3500);
        assertTrue(text(screen, R.id.tv_rec_time_add).endsWith("00:03")); // hours as the time zone has them
        assertTrue(text(screen, R.id.tv_rec_time_sub).endsWith("09:57"));

        shutter.performClick();
        // Stopping waits for the camera to close the file, allowing up to 20 s.
        settle(() -> !MimoControlActivity.recording, 20000);
        assertFalse(device.mimo.recording);
        String saved = ShadowToast.getTextOfLatestToast();
        // The toast names the saved file: a 14-digit name ending in _00.MP4 under the card's DCIM
        // folder.
        assertTrue(saved, saved.matches("视频已保存/mnt/extsd/DCIM/100MED/\\d{14}_00\\.MP4"));
        // The toast's path from DCIM on is looked up in the camera's media, so the file must
        // really exist there.
        assertTrue(device.media.file(saved.substring(saved.indexOf("DCIM"))).isFile());
        assertEquals(View.GONE, screen.findViewById(R.id.record_view).getVisibility());
        assertEquals(R.drawable.btn_record_normal_start, shadowOf(shutter.getDrawable()).getCreatedFromResId());
        assertTrue(wheel.isEnabled());
        assertEquals(recordSounds + 2, soundsPlayed(R.raw.record));
    }

    @Test
    public void voiceIsHeardOnlyWithTheMicrophoneAndWhatItHearsIsLogged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Any service answering the RecognitionService interface makes speech recognition
        // available; the package and class names need not exist.
        ComponentName recognizer = new ComponentName("org.example.speech", "org.example.speech.Recognizer");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        device = startCamera();
        control = openControl(device);
        // Without RECORD_AUDIO, the screen creates no recognizer.
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        control.pause().stop().destroy();

        // Once the permission is granted, a second screen on the same camera does create one.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        control = openControl(device);
        SpeechRecognizer heard = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("take a photo")));
        shadowOf(heard).triggerOnResults(results);
        // The first recognized phrase is logged with a "text:" prefix as the first entry under the
        // app's tag.
        assertEquals("text:take a photo", ShadowLog.getLogsForTag("jdoe").get(0).msg);
        control.pause().stop().destroy();
        // Destroying the screen also destroys its recognizer.
        assertTrue(shadowOf(heard).isDestroyed());
    }

    private static String text(MimoControlActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the wheel on the item index places away from its current one and lets it scroll there. */
    private static void tapItem(WheelView wheel, int index) {
        // getItemSize is not public, so it is called through reflection; it gives one item's
        // height in pixels.
        int size = ReflectionHelpers.callInstanceMethod(wheel, "getItemSize");
        // With the wheel at item 2 and index 0, the tap lands two item heights above the centre,
        // since the offset is negative.
        MimoTestSupport.tap(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f + (index - wheel.getCurrentItem()) * size);
        // 600 ms of clock, stepped by pass, lets the wheel's scroll run to its end.
        pass(600);
    }
}
