/*
 * Drives the control screen against a running device and checks what the device's status packets
 * put on screen: the satellite count, distance, height, mode text and tip colour, the battery
 * bar's level and thresholds, and the link's signal value and icon. A second test flies, raises
 * the wind flag and then lands, waiting for each voice prompt. Every check goes through settle,
 * since values arrive from the device asynchronously. The @Before method opens the device and the
 * screen, and the @After method closes both for each test.
 */
package com.tordezo.idol2.ui.activity;

import static com.tordezo.idol2.DeviceTestSupport.aircraft;
import static com.tordezo.idol2.DeviceTestSupport.click;
import static com.tordezo.idol2.DeviceTestSupport.settle;
import static com.tordezo.idol2.DeviceTestSupport.slideToUnlock;
import static com.tordezo.idol2.DeviceTestSupport.soundPlayed;
import static com.tordezo.idol2.DeviceTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordezo.idol2.DeviceTestSupport;
import com.tordezo.idol2.FlightTestSupport;
import com.tordezo.idol2.GpsStatusShadow;
import com.tordezo.idol2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import device.DeviceStandIn;

/** The status bar, the battery bar and the voice prompts, as the aircraft's status packets set them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class ControlActivityStatusTest {
    private DeviceStandIn device;
    private ActivityController<ControlActivity> screen;
    private ControlActivity activity;

    /**
     * The device starts first and openControl follows; screen.get() then gives the activity that
     * every helper below reads from.
     */
    @Before
    public void open() throws Exception {
        device = DeviceTestSupport.startDevice();
        screen = DeviceTestSupport.openControl();
        activity = screen.get();
    }

    @After
    public void close() {
        FlightTestSupport.close(screen, device);
    }

    private String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the resource id that the tip bar's background drawable was created from, through
     * Robolectric's drawable shadow, so tests compare it with R.drawable ids rather than with
     * pixels.
     */
    private int tipBackground() {
        return shadowOf(activity.findViewById(R.id.ll_tip).getBackground()).getCreatedFromResId();
    }

    @Test
    public void statusBarAndBatteryBarShowTheAircraftAndTheLink() throws Exception {
        // Waiting for "90%" shows that the first status packet has been applied, so the fields
        // after it can be asserted at once.
        settle(() -> shown(R.id.tv_battery).equals("90%"));
        assertEquals("12", shown(R.id.tv_moon));
        assertEquals("0", shown(R.id.tv_distance));
        assertEquals("0.0", shown(R.id.tv_height));
        assertEquals(text(R.string.air_gps_mode), shown(R.id.tv_status));
        assertEquals(R.drawable.top_tip_bg_green, tipBackground());
        // The battery bar is a sibling of battery_view, reached through their common parent; its
        // level and thresholds are private, so they are read by reflection.
        View bar = ((View) activity.findViewById(R.id.battery_view).getParent()).findViewById(R.id.battery_background);
        settle(() -> (int) ReflectionHelpers.getField(bar, "highThreshold") == 30);
        assertEquals(90, (int) ReflectionHelpers.getField(bar, "level"));
        assertEquals(20, (int) ReflectionHelpers.getField(bar, "lowThreshold"));

        // The repeater's signal, asked for every 3 s: -35 dBm near home.
        settle(() -> shown(R.id.tv_wifi).equals("65"));
        assertEquals(4, ((ImageView) activity.findViewById(R.id.iv_wifi)).getDrawable().getLevel());

        // Take-off needs the button and then the slide confirmation; the speed reading and
        // takingOff turning false mark the climb as done.
        click(activity.findViewById(R.id.siv_take_off));
        slideToUnlock();
        settle(() -> shown(R.id.tv_speed).equals("1.0"));
        settle(() -> aircraft(device, d -> !d.takingOff));
        // The drone's fields are changed under its lock, the same one the other tests take, so
        // latitude and height change together for any reader holding it.
        synchronized (device.drone) {
            device.drone.lat += 0.002; // 223 m north of home, at 12.3 m
            device.drone.height = 12.3;
        }
        settle(() -> shown(R.id.tv_distance).equals("223") && shown(R.id.tv_height).equals("12.3"));

        // Without satellites it holds position by optical flow: yellow, red when the flow is weak.
        synchronized (device.drone) {
            device.drone.satellites = 3;
        }
        settle(() -> shown(R.id.tv_status).equals(text(R.string.air_status_tip_flying) + text(R.string.air_light_weak_flying)));
        assertEquals(R.drawable.top_tip_bg_red, tipBackground());
        assertEquals("3", shown(R.id.tv_moon));
        // With only 3 satellites the aircraft comes down to at most 5 m, and only then is the tip
        // awaited to turn yellow instead of red.
        settle(() -> aircraft(device, d -> d.height <= 5)); // the optical-flow height limit
        settle(() -> tipBackground() == R.drawable.top_tip_bg_yellow);
    }

    @Test
    public void voicePromptsTellWindAndLanding() throws Exception {
        click(activity.findViewById(R.id.siv_take_off));
        slideToUnlock();
        settle(() -> aircraft(device, d -> d.flying && !d.takingOff));
        synchronized (device.drone) {
            device.drone.strongWind = true;
            device.drone.height = 10; // a landing long enough for the next prompt (they come 6 s apart)
        }
        settle(() -> soundPlayed(R.raw.wind_en));
        synchronized (device.drone) {
            device.drone.strongWind = false;
        }
        // Pressing take-off again while flying asks for confirmation; confirming starts the
        // landing that plays the landing prompt.
        click(activity.findViewById(R.id.siv_take_off));
        click(DeviceTestSupport.shownDialog().findViewById(R.id.btn_dialog_confirm));
        settle(() -> soundPlayed(R.raw.landing_en));
    }
}
