package com.tordezo.idol2.ui.activity;

import static com.tordezo.idol2.DeviceTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import com.tordezo.apublic.ui.activity.MediaActivity;
import com.tordezo.apublic.utils.FeedbackUtil;
import com.tordezo.idol2.FlightTestSupport;
import com.tordezo.idol2.GpsStatusShadow;
import com.tordezo.idol2.R;
import com.tordezo.idol2.camera.CameraData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import device.DeviceStandIn;

/** The shutter (photo, video, the RC record switch), the photo/video switch and the media button against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class ControlActivityCameraTest {
    private DeviceStandIn device;
    private ActivityController<ControlActivity> screen;
    private ControlActivity activity;

    @Before
    public void startDevice() throws Exception {
        device = FlightTestSupport.startDevice();
    }

    private void openScreen() throws Exception {
        screen = FlightTestSupport.openControl(device);
        activity = screen.get();
        settle(() -> !device.session.received(806).isEmpty());
    }

    @After
    public void closeScreen() {
        FlightTestSupport.close(screen, device);
        ControlActivity.recording = false;
        CameraData.instance = new CameraData();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** The record timer's minutes and seconds. */
    private String recorded() {
        // Drops the first three characters of the timer text, so that callers compare only the
        // mm:ss tail, such as "00:02".
        return ((TextView) view(R.id.tv_rec_time)).getText().toString().substring(3);
    }

    @Test
    public void shutterTakesPhotosAndRecords() throws Exception {
        openScreen();
        // The sound pool is a static field of FeedbackUtil, read by reflection so that its
        // Robolectric shadow can report which sounds were played.
        SoundPool sounds = ReflectionHelpers.getStaticField(FeedbackUtil.class, "soundPool");
        int free = device.camera.freeMB;
        view(R.id.siv_camera_button).performClick();
        shadowOf(getMainLooper()).idle();
        // After one idle the activating indicator is visible; it hides once the photo is done,
        // which the next wait checks together with the free space.
        assertEquals(View.VISIBLE, view(R.id.iv_activating).getVisibility());
        settle(() -> device.camera.freeMB < free && view(R.id.iv_activating).getVisibility() == View.GONE);
        shadowOf(sounds).notifyResourceLoaded(R.raw.take_picture, true);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.take_picture));

        view(R.id.camera_switch_view).performClick();
        settle(() -> CameraData.instance.zoomValue == 1);
        assertEquals(1, device.camera.get("camera_mode"));
        view(R.id.siv_camera_button).performClick();
        settle(() -> ControlActivity.recording);
        assertTrue(device.camera.recording);
        assertEquals(View.VISIBLE, view(R.id.record_view).getVisibility());
        assertEquals(View.GONE, view(R.id.siv_media).getVisibility());
        // Waiting for the timer to read 00:02 shows that it counts while the recording runs.
        settle(() -> recorded().equals("00:02"));
        view(R.id.siv_camera_button).performClick();
        settle(() -> !ControlActivity.recording);
        assertFalse(device.camera.recording);
        assertEquals(View.GONE, view(R.id.record_view).getVisibility());

        // the remote controller's record switch: its edges start and stop recording
        device.drone.rcRecordSwitch = true;
        settle(() -> ControlActivity.recording && device.camera.recording);
        device.drone.rcRecordSwitch = false;
        settle(() -> !ControlActivity.recording && !device.camera.recording);

        // without a card the camera refuses and the screen says so
        device.camera.sdCard = false;
        view(R.id.siv_camera_button).performClick();
        settle(() -> activity.getString(R.string.record_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ControlActivity.recording);
    }

    @Test
    public void modeDoesNotSwitchWhileRecording() throws Exception {
        device.cameraCommands.startRecording(); // recording when the phone connects: it asks for the time so far (515)
        Thread.sleep(3000);
        openScreen();
        settle(() -> ControlActivity.recording);
        shadowOf(getMainLooper()).idle();
        // Comparing the strings works as a time comparison because both sides use the same
        // zero-padded mm:ss form.
        assertTrue(recorded().compareTo("00:03") >= 0);
        view(R.id.camera_switch_view).performClick();
        settle(() -> activity.getString(R.string.stop_record_first).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(device.session.received(2).stream().noneMatch(m -> "camera_mode".equals(m.get("type"))));
        assertEquals(0, device.camera.get("camera_mode"));
        assertEquals(0, CameraData.instance.zoomValue);
    }

    @Test
    public void mediaButtonOpensThePhoneOrTheAircraftAlbum() throws Exception {
        openScreen();
        view(R.id.siv_media).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button picks the aircraft's album, so isLocal must be false; the default
        // true in getBooleanExtra makes the assert fail when the extra is missing.
        dialog.findViewById(R.id.btn_dialog_confirm).performClick(); // the aircraft's card
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), album.getComponent().getClassName());
        assertFalse(album.getBooleanExtra("isLocal", true));

        device.drone.rcRecordSwitch = true;
        settle(() -> ControlActivity.recording);
        view(R.id.siv_media).performClick(); // while recording: only the phone's album
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        // While recording, confirm is refused with the stop_record_first toast, and no activity is
        // started.
        assertEquals(activity.getString(R.string.stop_record_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.findViewById(R.id.btn_dialog_cancel).performClick();
        // Cancel opens the phone's album: isLocal must be true, and the default false makes a
        // missing extra fail the assert.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isLocal", false));
    }
}
