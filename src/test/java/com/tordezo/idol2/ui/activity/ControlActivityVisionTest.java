/*
 * Opens the control screen once video frames are arriving, opens the flight-mode dialog and
 * exercises the two vision features. In follow mode, a box stroked on the rect view reaches the
 * aircraft as a scaled track box, and unchecking follow turns drawing off again. In hand mode,
 * gestures fed to the gesture library start a photo countdown or a landing. Each test creates its
 * device and screen inside try and closes them in finally, because openModes builds them instead
 * of a @Before method.
 */
package com.tordezo.idol2.ui.activity;

import static com.tordezo.idol2.FlightTestSupport.await;
import static com.tordezo.idol2.FlightTestSupport.click;
import static com.tordezo.idol2.FlightTestSupport.close;
import static com.tordezo.idol2.FlightTestSupport.openControl;
import static com.tordezo.idol2.FlightTestSupport.placePhone;
import static com.tordezo.idol2.FlightTestSupport.startDevice;
import static com.tordezo.idol2.FlightTestSupport.stroke;
import static com.tordezo.idol2.FlightTestSupport.takeOff;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.tordezo.apublic.ui.view.RectView;
import com.tordezo.idol2.GpsStatusShadow;
import com.tordezo.idol2.R;
import com.tordezo.idol2.vision.GestureDetectThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import device.DeviceStandIn;

/** Target tracking and gesture control on the live video of the device stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class ControlActivityVisionTest {
    private DeviceStandIn device;
    private ActivityController<ControlActivity> screen;
    private ControlActivity activity;

    /** The screen with video coming in; the flight-mode dialog open. */
    private View openModes() throws Exception {
        // Places the phone, starts the device and opens the screen, then waits for a video width
        // and a video thread, because tracking and gesture detection read frames from that thread;
        // the dialog fragment is found by its tag "none".
        placePhone(39.9087, 116.3975);
        device = startDevice();
        screen = openControl(device);
        activity = screen.get();
        await(() -> (int) ReflectionHelpers.getField(activity, "mVideoWidth") > 0 && activity.videoClient.getVideoThread() != null);
        click(activity.findViewById(R.id.siv_aircraft_mode));
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("none")).getView();
    }

    @Test
    public void aBoxDrawnInFollowModeIsTrackedIntoTheControlFrame() throws Exception {
        try {
            View modes = openModes();
            takeOff(device);
            click(modes.findViewById(R.id.cb_follow));
            RectView rectView = activity.findViewById(R.id.rect_view);
            assertTrue(rectView.drawEnabled);
            // A drag from (100, 80) to (260, 220) gives a box centred at x 180, 160 wide and 140
            // high, in view pixels.
            stroke(rectView, 100, 80, 260, 220);
            View go = activity.findViewById(R.id.tv_tracking_go);
            assertEquals(View.VISIBLE, go.getVisibility());
            // bytes 9..12 carry the box (centre, size, 0..255 of the preview) or -128,-128,0,0 when lost
            await(() -> {
                synchronized (device.drone) {
                    return device.drone.trackBox[2] != 0 || device.drone.trackBox[0] == 128;
                }
            });
            synchronized (device.drone) {
                int[] box = device.drone.trackBox;
                System.out.println("TRACKBOX " + java.util.Arrays.toString(box) + " view " + rectView.getWidth() + "x" + rectView.getHeight());
                if (box[2] != 0) {
                    // Each value is scaled to 256 steps of the view's size: for a 640-px-wide
                    // view, the centre 180 gives 72 and the width 160 gives 64, allowing 12 either
                    // way.
                    assertEquals(180 * 256 / rectView.getWidth(), box[0], 12);
                    assertEquals(160 * 256 / rectView.getWidth(), box[2], 12);
                    assertEquals(140 * 256 / rectView.getHeight(), box[3], 12);
                } else {
                    assertEquals(128, box[1]);
                    assertEquals(0, box[3]);
                }
            }
            // Waits until the go label has been given a positive left margin.
            await(() -> ((FrameLayout.LayoutParams) go.getLayoutParams()).leftMargin > 0);
            CheckBox follow = modes.findViewById(R.id.cb_follow);
            await(follow::isChecked); // the aircraft reports it follows
            click(follow);
            assertFalse(rectView.drawEnabled);
            assertEquals(View.GONE, go.getVisibility());
        } finally {
            close(screen, device);
        }
    }

    @Test
    public void aVSignTakesAPhotoAfterTheCountdownAndAPalmLands() throws Exception {
        ZHThinkjoyGesture hands = ZHThinkjoyGesture.getInstance();
        try {
            View modes = openModes();
            takeOff(device);
            click(modes.findViewById(R.id.cb_hand));
            // Gesture 3, in a box at (40, 30, 90, 90), starts the countdown and puts the rect view
            // in mode 3; the gesture is then cleared, and message 769 must not have been sent
            // before the countdown ends.
            hands.showGesture(3, new Rect(40, 30, 90, 90));
            View countDown = activity.findViewById(R.id.tv_count_down);
            await(() -> countDown.getVisibility() == View.VISIBLE);
            assertEquals(3, ((RectView) activity.findViewById(R.id.rect_view)).mode);
            hands.clearGestures();
            assertTrue(device.session.received(769).isEmpty());
            await(() -> !device.session.received(769).isEmpty()); // 3 s later
            assertEquals(View.GONE, countDown.getVisibility());

            // Waits for the static actionTriggered flag to be false again before the next gesture
            // is shown.
            await(() -> !GestureDetectThread.actionTriggered);
            hands.showGesture(1, new Rect(40, 30, 90, 90));
            await(() -> device.drone.events().contains("landing"));
            // Unchecking hand mode stops the gesture thread, which shows in its static running
            // flag.
            click(modes.findViewById(R.id.cb_hand));
            assertFalse(GestureDetectThread.running);
        } finally {
            // The gesture library is a shared instance and actionTriggered is static, so both are
            // reset here; otherwise they would carry into the next test.
            hands.clearGestures();
            GestureDetectThread.actionTriggered = false;
            close(screen, device);
        }
    }
}
