package com.tordezo.idol2.ui.activity;

import static com.tordezo.idol2.DeviceTestSupport.click;
import static com.tordezo.idol2.DeviceTestSupport.settle;
import static com.tordezo.idol2.DeviceTestSupport.shownDialog;
import static com.tordezo.idol2.DeviceTestSupport.shownMessage;
import static com.tordezo.idol2.DeviceTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol2.DeviceTestSupport;
import com.tordezo.idol2.FlightTestSupport;
import com.tordezo.idol2.GpsStatusShadow;
import com.tordezo.idol2.R;
import com.tordezo.idol2.ui.dialog.AircraftSettingsDialog;
import com.tordezo.idol2.ui.fragment.set.UpdateFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;

import device.DeviceStandIn;

/** The control session against the device stand-in: frames, session start, flight log, link loss. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class ControlActivitySessionTest {
    private DeviceStandIn device;
    private ActivityController<ControlActivity> screen;

    @After
    public void close() {
        FlightTestSupport.close(screen, device);
        DeviceTestSupport.forgetPrefs("guide_help", "limit_distance", "limit_height", "come_back_h", "round_radius");
    }

    @Test
    public void framesCarryTheLimitsAndTheFirstStatusOpensSessionAndLog() throws Exception {
        // The stored values arrive at the drone as follows: distance 1 as 600, height 2 as 100,
        // return height 3 as 100, and radius 2 as 15.
        SharedPrefs.putInt("limit_distance", 1);
        SharedPrefs.putInt("limit_height", 2);
        SharedPrefs.putInt("come_back_h", 3);
        SharedPrefs.putInt("round_radius", 2);
        device = DeviceTestSupport.startDevice();
        screen = Robolectric.buildActivity(ControlActivity.class).setup();
        ControlActivity activity = screen.get();

        // The session start: token, settings, the phone's clock, the SD card, versions, Wi-Fi name.
        settle(() -> !device.session.received(815).isEmpty());
        assertTrue(activity.connected);
        assertEquals(1, device.session.received(257).size());
        assertEquals(1, device.session.received(3).size());
        Map<String, Object> clock = device.session.received(2).get(0);
        assertEquals("camera_clock", clock.get("type"));
        assertEquals(clock.get("param"), device.camera.clock);
        assertEquals(1, device.session.received(808).size());
        assertEquals("71%", ((TextView) activity.findViewById(R.id.tv_memory)).getText().toString());

        // Every frame slot reached the aircraft: the limits stored on the phone (outside no-fly zones,
        // distance ×300 m and the height table), the return height and the orbit radius.
        settle(() -> device.drone.distanceLimit == 600);
        assertEquals(100, device.drone.heightLimit);
        assertEquals(100, device.drone.returnHeight);
        assertEquals(15, device.drone.orbitRadius);

        // One log table for this connection, one row per status packet taken.
        String day = new SimpleDateFormat("_yyyy_MM_dd", Locale.getDefault()).format(System.currentTimeMillis());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(day + ".db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Log tables start with an underscore. Because _ is a LIKE wildcard, it is escaped so it
        // matches only a literal underscore.
        Cursor tables = db.rawQuery("select name from sqlite_master where type='table' and name like '\\_%' escape '\\'", null);
        // Exactly one table is expected, since this test opens a single connection.
        assertEquals(1, tables.getCount());
        tables.moveToFirst();
        String table = tables.getString(0);
        tables.close();
        Cursor rows = db.rawQuery("select count(*), max(battery), max(version) from " + table, null);
        rows.moveToFirst();
        assertTrue(rows.getInt(0) > 0);
        // Across the logged rows, the highest battery value is 90 and the highest version is 127.
        assertEquals(90, rows.getInt(1));
        assertEquals(127, rows.getInt(2));
        rows.close();
        db.close();
    }

    @Test
    public void sixSecondsOfSilenceDisconnectAndTheNextStatusReconnects() throws Exception {
        device = DeviceTestSupport.startDevice();
        screen = Robolectric.buildActivity(ControlActivity.class).setup();
        ControlActivity activity = screen.get();
        settle(() -> !device.session.received(815).isEmpty());

        device.link.setLinkUp(false);
        // Idling the main looper for 6.1 s runs past the 6 s silence limit without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        settle(() -> !activity.connected);
        assertEquals(text(R.string.devices_disconnect_tip_air1), shownMessage());
        assertEquals(text(R.string.air_not_connect), ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
        settle(() -> device.session.clientCount() == 0);

        device.link.setLinkUp(true);
        settle(() -> activity.connected);
        assertEquals(text(R.string.devices_reconnect_tip_air), shownMessage());
        // After two more seconds of looper time, message 257 is expected a second time, once for
        // each connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle(() -> device.session.received(257).size() == 2);
    }

    @Test
    public void aStatusPacketWithAWrongChecksumIsTurnedAway() throws Exception {
        device = DeviceTestSupport.startDevice();
        screen = Robolectric.buildActivity(ControlActivity.class).setup();
        TextView battery = screen.get().findViewById(R.id.tv_battery);
        settle(() -> battery.getText().toString().equals("90%"));
        device.link.setLinkUp(false);
        Thread.sleep(300); // past the phone's one-packet-per-200-ms limit
        byte[] packet = device.drone.statusPacket();
        packet[30] = 5; // battery 5 %, checksum left as it was

        device.link.sendToPhone(packet);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Both real time and looper time have passed, and the text still reads 90%, so the packet
        // with the bad checksum was dropped.
        assertEquals("90%", battery.getText().toString());

        // The battery byte fell by 85 (from 90 to 5), so the checksum byte is lowered by the same
        // 85.
        packet[35] -= 85; // the same packet with its checksum right
        device.link.sendToPhone(packet);
        settle(() -> battery.getText().toString().equals("5%"));
    }

    @Test
    public void firstRunOnTheDroneWifiShowsTheHelpPagesOnce() throws Exception {
        SharedPrefs.putBoolean("guide_help", false);
        IdolGuideActivity.connectedOnStart = true; // as the guide sets it on the drone's Wi-Fi
        device = DeviceTestSupport.startDevice();
        screen = Robolectric.buildActivity(ControlActivity.class).setup();
        // The help dialog is already showing after setup, so it is read without settling first.
        Dialog help = shownDialog();
        ViewGroup pages = help.findViewById(R.id.root_view);
        // Each page must be visible before its click. After the last click the dialog is closed,
        // guide_help is stored and the completion message is shown.
        for (int page = 0; page < pages.getChildCount(); page++) {
            assertEquals(View.VISIBLE, pages.getChildAt(page).getVisibility());
            click(pages);
        }
        assertFalse(help.isShowing());
        assertTrue(SharedPrefs.getBoolean("guide_help", false));
        assertEquals(text(R.string.guide_complete_tip), shownMessage());
    }

    @Test
    public void oldCameraFirmwareLeadsToTheUpdatePage() throws Exception {
        device = DeviceTestSupport.startDevice();
        // This camera version string brings up the new-version prompt.
        device.camera.ambaVersion = "V20200610";
        screen = Robolectric.buildActivity(ControlActivity.class).setup();
        settle(() -> text(R.string.new_version_tip).equals(shownMessage()));
        click(shownDialog().findViewById(R.id.btn_dialog_confirm));
        settle(() -> {
            // The settings dialog is found under tag "a", and the update page counts only once it
            // sits in fl_fragment.
            AircraftSettingsDialog settings = (AircraftSettingsDialog) screen.get().getSupportFragmentManager().findFragmentByTag("a");
            return settings != null && settings.getChildFragmentManager().findFragmentById(R.id.fl_fragment) instanceof UpdateFragment;
        });
    }

    @Test
    public void thePhonesPositionIsSentToTheAircraft() throws Exception {
        FlightTestSupport.placePhone(31.2304, 121.4737);
        device = DeviceTestSupport.startDevice();
        screen = Robolectric.buildActivity(ControlActivity.class).setup();
        // Target coordinates are degrees times 1e7, so 31.2304 and 121.4737 become 312304000 and
        // 1214737000.
        settle(() -> DeviceTestSupport.aircraft(device, d -> d.targetLat == 312304000 && d.targetLon == 1214737000));
        // Without a receiver of its own, the aircraft stands where the pilot is.
        assertEquals(31.2304, device.drone.lat, 1e-9);

        // Leaving the screen stops the phone's locating, its satellite count included.
        GpsStatusShadow gps = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // One listener is registered while the screen is running.
        assertEquals(1, gps.listeners.size());
        // The full teardown runs here, so screen is cleared afterwards to leave the @After method
        // nothing already destroyed.
        screen.pause().stop().destroy();
        screen = null;
        assertTrue(gps.listeners.isEmpty());
    }
}
