package com.tordezo.idol2.ui.activity;

import static com.tordezo.idol2.DeviceTestSupport.aircraft;
import static com.tordezo.idol2.DeviceTestSupport.click;
import static com.tordezo.idol2.DeviceTestSupport.settle;
import static com.tordezo.idol2.DeviceTestSupport.showing;
import static com.tordezo.idol2.DeviceTestSupport.shownDialog;
import static com.tordezo.idol2.DeviceTestSupport.shownMessage;
import static com.tordezo.idol2.DeviceTestSupport.slideToUnlock;
import static com.tordezo.idol2.DeviceTestSupport.soundPlayed;
import static com.tordezo.idol2.DeviceTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol2.DeviceTestSupport;
import com.tordezo.idol2.FlightTestSupport;
import com.tordezo.idol2.GpsStatusShadow;
import com.tordezo.idol2.R;
import com.tordezo.idol2.ui.dialog.AircraftTakeOffDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import device.DeviceStandIn;

/** Flight commands from the control screen, acted on by the device stand-in and shown back from its status. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class ControlActivityFlightTest {
    private DeviceStandIn device;
    private ActivityController<ControlActivity> screen;
    private ControlActivity activity;

    @Before
    public void open() throws Exception {
        device = DeviceTestSupport.startDevice();
        screen = DeviceTestSupport.openControl();
        activity = screen.get();
    }

    @After
    public void close() {
        FlightTestSupport.close(screen, device);
        DeviceTestSupport.forgetPrefs("rocker_speed");
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String status() {
        return ((TextView) view(R.id.tv_status)).getText().toString();
    }

    /**
     * Take-off needs the button press and then the slide confirmation. The aircraft is airborne
     * once flying is set and takingOff is cleared; the stop button appears only after that, and
     * the later steps rely on it being there.
     */
    private void takeOff() throws Exception {
        click(view(R.id.siv_take_off));
        slideToUnlock();
        settle(() -> aircraft(device, d -> d.flying && !d.takingOff));
        settle(() -> view(R.id.siv_stop).getVisibility() == View.VISIBLE);
    }

    private void confirm() {
        // Confirms whichever dialog is showing, so callers first assert its message to know which
        // action they are confirming.
        click(shownDialog().findViewById(R.id.btn_dialog_confirm));
    }

    @Test
    public void takeOffThenLandAndCancelTheLanding() throws Exception {
        takeOff();
        // The flying status is the flying tip followed directly by the GPS flying tip.
        settle(() -> status().equals(text(R.string.air_status_tip_flying) + text(R.string.air_gps_flying)));
        assertTrue(view(R.id.siv_come_back).isEnabled());

        // Once airborne, the take-off button offers landing, as the air_down_tip message shows.
        click(view(R.id.siv_take_off));
        assertEquals(text(R.string.air_down_tip), shownMessage());
        confirm();
        settle(() -> aircraft(device, d -> d.landing) && status().startsWith(text(R.string.air_status_tip_down)));

        // While it lands, the same button offers to fly on.
        click(view(R.id.siv_take_off));
        assertEquals(text(R.string.air_down_refly_tip), shownMessage());
        confirm();
        settle(() -> aircraft(device, d -> d.flying && !d.landing));
        assertEquals("[take-off, landing, landing cancelled]", device.drone.events().toString());
    }

    @Test
    public void returnHomeAndCancelIt() throws Exception {
        takeOff();
        click(view(R.id.siv_come_back));
        assertEquals(text(R.string.air_come_back_tip), shownMessage());
        confirm();
        settle(() -> status().startsWith(text(R.string.air_status_tip_back)));
        assertTrue(aircraft(device, d -> d.returning));

        // A second press of the same button during the return offers to cancel it.
        click(view(R.id.siv_come_back));
        assertEquals(text(R.string.air_come_back_cancel_tip), shownMessage());
        confirm();
        settle(() -> aircraft(device, d -> !d.returning) && status().startsWith(text(R.string.air_status_tip_flying)));
    }

    @Test
    public void emergencyStopBySlidingStopsTheMotors() throws Exception {
        takeOff();
        click(view(R.id.siv_stop));
        slideToUnlock();
        settle(() -> aircraft(device, d -> !d.flying) && view(R.id.siv_stop).getVisibility() == View.GONE);
        // The stop is at index 1 because the take-off is logged first.
        assertEquals("emergency stop", device.drone.events().get(1));
    }

    @Test
    public void remoteControllerButtonOffersTakeOffThenLanding() throws Exception {
        device.pressRcButton();
        settle(() -> showing(AircraftTakeOffDialog.class));
        slideToUnlock();
        settle(() -> aircraft(device, d -> d.flying && !d.takingOff) && view(R.id.siv_stop).getVisibility() == View.VISIBLE);

        // The same button pressed in flight offers landing instead.
        device.pressRcButton();
        settle(() -> text(R.string.air_down_tip).equals(shownMessage()));
        confirm();
        settle(() -> aircraft(device, d -> d.landing));
    }

    @Test
    public void lowBatteryInFlightCountsTenSecondsThenReturnsHome() throws Exception {
        takeOff();
        // A battery level of 29 is low enough to start the countdown in flight; the write is made
        // while holding the drone's monitor.
        synchronized (device.drone) {
            device.drone.battery = 29;
        }
        // The dialog carries the seconds left: first 10, then 5, with the aircraft still not
        // returning at 5. Once the count runs out, the return starts without any tap.
        settle(() -> text(R.string.air_low_power_tip, 10).equals(shownMessage()));
        assertEquals(View.VISIBLE, view(R.id.tv_low_battery).getVisibility());
        settle(() -> text(R.string.air_low_power_tip, 5).equals(shownMessage()));
        assertFalse(aircraft(device, d -> d.returning));
        settle(() -> aircraft(device, d -> d.returning));
        settle(() -> status().startsWith(text(R.string.air_status_tip_back)));
        // The voice prompts come at most every 6 s: this one tells the return.
        settle(() -> soundPlayed(R.raw.return_en));
    }

    @Test
    public void sticksAndSpeedGearsReachTheAircraft() throws Exception {
        assertEquals(View.GONE, view(R.id.ll_rocker).getVisibility());
        click(view(R.id.siv_aircraft_rocker));
        assertEquals(View.VISIBLE, view(R.id.ll_rocker).getVisibility());
        assertTrue(aircraft(device, d -> d.americaMode && d.gear == 1));

        // Each press of the speed button steps the gear, first from 1 to 2 and then from 2 to 0,
        // and the app stores the gear as rocker_speed.
        click(view(R.id.siv_aircraft_rocker_speed));
        settle(() -> aircraft(device, d -> d.gear == 2));
        assertEquals(2, SharedPrefs.getInt("rocker_speed", 1));
        click(view(R.id.siv_aircraft_rocker_speed));
        settle(() -> aircraft(device, d -> d.gear == 0));

        takeOff();
        View left = view(R.id.rocker_left);
        touch(left, MotionEvent.ACTION_DOWN, 75, 75);
        touch(left, MotionEvent.ACTION_MOVE, 75, 0);
        settle(() -> aircraft(device, d -> d.leftY > 200 && d.height > 2));
        touch(left, MotionEvent.ACTION_UP, 75, 0);
        settle(() -> aircraft(device, d -> d.leftY == 125 && d.vSpeed == 0));
    }

    @Test
    public void aCancelledTouchOnAStickReturnsItToNeutral() throws Exception {
        click(view(R.id.siv_aircraft_rocker));
        View left = view(R.id.rocker_left);
        touch(left, MotionEvent.ACTION_DOWN, 75, 75);
        touch(left, MotionEvent.ACTION_MOVE, 75, 0);
        settle(() -> aircraft(device, d -> d.leftY > 200));
        // Home pressed while the finger holds the stick: the system cancels the gesture.
        touch(left, MotionEvent.ACTION_CANCEL, 75, 0);
        // ACTION_CANCEL must act like a release and send leftY back to 125.
        settle(() -> aircraft(device, d -> d.leftY == 125));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, and the last argument 0 is the meta state; the
        // event comes from a pool through obtain, so it is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
