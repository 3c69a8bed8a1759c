package com.tordezo.idol2.ui.activity;

import static com.tordezo.idol2.FlightTestSupport.await;
import static com.tordezo.idol2.FlightTestSupport.click;
import static com.tordezo.idol2.FlightTestSupport.close;
import static com.tordezo.idol2.FlightTestSupport.openControl;
import static com.tordezo.idol2.FlightTestSupport.placePhone;
import static com.tordezo.idol2.FlightTestSupport.press;
import static com.tordezo.idol2.FlightTestSupport.startDevice;
import static com.tordezo.idol2.FlightTestSupport.stroke;
import static com.tordezo.idol2.FlightTestSupport.tap;
import static com.tordezo.idol2.FlightTestSupport.takeOff;
import static com.tordezo.idol2.ui.activity.ControlActivityMapTest.amap;
import static com.tordezo.idol2.ui.activity.ControlActivityMapTest.marker;
import static com.tordezo.idol2.ui.activity.ControlActivityMapTest.metres;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.tordezo.apublic.map.CoordinateUtil;
import com.tordezo.apublic.map.MapConstants;
import com.tordezo.apublic.map.MapLayer;
import com.tordezo.idol2.GpsStatusShadow;
import com.tordezo.idol2.PathMeasureShadow;
import com.tordezo.idol2.R;
import com.tordezo.idol2.airdata.AirDataDbHelper;
import com.tordezo.idol2.camera.CameraStatus;
import com.tordezo.idol2.control.RemoteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import device.DeviceStandIn;

/** Waypoints, the waypoint mission, the flight-history route and the map-point target. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GpsStatusShadow.class, PathMeasureShadow.class})
public class ControlActivityRouteTest {
    // This is the phone's position in every test. At this latitude a degree of longitude spans
    // about 85,400 m, against 111,320 m for a degree of latitude.
    private static final double LAT = 39.9087, LON = 116.3975;

    private DeviceStandIn device;
    private ActivityController<ControlActivity> screen;
    private ControlActivity activity;
    private AMap map;
    private View mapView;

    /** Flying, with the map open full screen around the home point. */
    private void flyWithBigMap() throws Exception {
        placePhone(LAT, LON);
        device = startDevice();
        screen = openControl(device);
        activity = screen.get();
        takeOff(device);
        click(activity.findViewById(R.id.siv_map));
        map = amap(activity);
        ViewGroup container = activity.findViewById(R.id.fl_map_container);
        // The map view is the container's last child, and the tap and stroke helpers are sent to
        // it.
        mapView = container.getChildAt(container.getChildCount() - 1);
        click(activity.findViewById(R.id.iv_map_switch));
        // Waits until the switch has widened the map past 300 px and marker 99 exists, because
        // home() and onScreen both depend on them.
        await(() -> mapView.getWidth() > 300 && marker(map, 99) != null);
        // At zoom 19, offsets of a few metres land on distinct pixels, which the half-metre checks
        // below need.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(home(), 19)));
    }

    // Home is read from marker 99 on each call.
    private LatLng home() {
        return marker(map, 99).getPosition();
    }

    // Shifts a point by metres on a flat approximation: 111320 m per degree of latitude, and that
    // times cos(latitude) per degree of longitude. From 39.9087°, 20 m north adds about 0.00018°
    // and 20 m east about 0.00023°.
    private static LatLng offset(LatLng from, double north, double east) {
        return new LatLng(from.latitude + north / 111320, from.longitude + east / (111320 * Math.cos(Math.toRadians(from.latitude))));
    }

    // Converts a map position to pixels under the current camera, so changing the zoom changes
    // every later result.
    private Point onScreen(LatLng p) {
        return map.getProjection().toScreenLocation(p);
    }

    // Returns the waypoints as the app holds them, read straight from the static
    // MapLayer.pointList rather than from the markers.
    private List<com.tordezo.apublic.map.RoutePoint> points() {
        return MapLayer.pointList;
    }

    @Test
    public void waypointsAreTappedInsideTheFenceDrawnByFingerDraggedTurnedAndCleared() throws Exception {
        try {
            flyWithBigMap();
            press(activity.findViewById(R.id.cb_map_add_point));
            assertTrue(MapConstants.addPointMode);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_add_point_tip).getVisibility());
            // The two points are 20 m north and 20 m north-east of home.
            LatLng first = offset(home(), 20, 0), second = offset(home(), 20, 20);
            tap(mapView, onScreen(first));
            tap(mapView, onScreen(second));
            assertEquals(2, points().size());
            assertEquals(2, marker(map, 1).getZIndex(), 1);
            assertTrue(metres(marker(map, 0).getPosition(), first) < 0.5);
            assertTrue(marker(map, 0).isDraggable());
            // The last polyline is the route, and it joins the two points.
            assertEquals(2, map.getPolylines().get(map.getPolylines().size() - 1).getPoints().size());

            // 1.5 km away is outside the 300 m fence: refused
            map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(home(), 14)));
            tap(mapView, onScreen(offset(home(), 1500, 0)));
            assertEquals(2, points().size());
            map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(home(), 19)));

            // drag the second point 10 m south: the route follows
            Point from = onScreen(second), to = onScreen(offset(second, -10, 0));
            // Stroking from the point's pixel drags its marker, and the stored amapPosition must
            // follow to within 0.5 m.
            stroke(mapView, from.x, from.y, to.x, to.y);
            assertTrue(metres(points().get(1).amapPosition, offset(second, -10, 0)) < 0.5);

            // tap the first point: its panel shows number 1; the heading bar turns it
            tap(mapView, onScreen(first));
            // The node panel opens as a dialog through the main looper, so the looper is drained
            // before the latest dialog is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals("1", ((TextView) panel.findViewById(R.id.tv_node_num)).getText().toString());
            ((SeekBar) panel.findViewById(R.id.sb_node_degrees)).setProgress(90);
            assertEquals(90, points().get(0).heading);
            // The marker's rotation is 360 minus the heading, so 90 gives 270.
            assertEquals(270, marker(map, 0).getRotateAngle(), 0);
            ShadowDialog.getLatestDialog().dismiss();

            // draw a 300 px line eastwards: a point each 120 px, each facing the next (east, 90°)
            press(activity.findViewById(R.id.cb_map_draw));
            View drawView = activity.findViewById(R.id.draw_line_view);
            assertEquals(View.VISIBLE, drawView.getVisibility());
            // Entering draw mode shows the drawing view and turns add-point mode off.
            assertFalse(MapConstants.addPointMode);
            Point start = onScreen(offset(home(), -15, -30));
            stroke(drawView, start.x, start.y, start.x + 300, start.y);
            // Three drawn points follow the two tapped ones, so the list holds 5, and the last
            // point carries index 5, counting from 1.
            assertEquals(5, points().size());
            assertEquals(5, points().get(4).index);
            assertEquals(90, points().get(2).heading, 1);
            assertEquals(90, points().get(3).heading, 1);
            assertEquals(270, marker(map, 4).getRotateAngle(), 1);
            // A horizontal stroke keeps the drawn points on one latitude, checked between the
            // third and fifth points to within 1e-6°.
            assertEquals(points().get(2).amapPosition.latitude, points().get(4).amapPosition.latitude, 1e-6);

            // Clearing empties the list and removes the markers, marker 0 included.
            click(activity.findViewById(R.id.siv_map_clear_point));
            assertTrue(points().isEmpty());
            assertNull(marker(map, 0));
        } finally {
            close(screen, device);
        }
    }

    @Test
    public void missionFliesToEachWaypointThenEnds() throws Exception {
        try {
            flyWithBigMap();
            press(activity.findViewById(R.id.cb_map_add_point));
            LatLng first = offset(home(), 12, 0), second = offset(home(), 12, 12);
            tap(mapView, onScreen(first));
            tap(mapView, onScreen(second));
            press(activity.findViewById(R.id.cb_map_start));
            await(() -> device.drone.events().contains("waypoints"));
            await(() -> device.drone.events().contains("waypoints ended"), 20000);
            // Map positions are in the GCJ-02 frame that AMap uses, while the drone's position is
            // WGS-84, so the end point is converted before the 3.5 m comparison.
            double[] end = CoordinateUtil.gcj02ToWgs84(second.latitude, second.longitude);
            synchronized (device.drone) {
                assertTrue(metres(new LatLng(device.drone.lat, device.drone.lon), new LatLng(end[0], end[1])) < 3.5);
                assertEquals(30, device.drone.waypointWeight); // each point's weight reaches the aircraft
            }
            // Once the mission ends, the app leaves point mode and unticks the start box.
            await(() -> !ControlActivity.pointMode);
            assertFalse(((android.widget.CheckBox) activity.findViewById(R.id.cb_map_start)).isChecked());
        } finally {
            close(screen, device);
        }
    }

    @Test
    public void missionWithoutWaypointsIsRefused() throws Exception {
        placePhone(LAT, LON);
        device = startDevice();
        try {
            screen = openControl(device);
            activity = screen.get();
            takeOff(device);
            click(activity.findViewById(R.id.siv_map));
            // The light level is sampled before the press, so the check below shows the refused
            // press left it unchanged.
            byte light = RemoteController.getInstance().lightLevel;
            press(activity.findViewById(R.id.cb_map_start));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.draw_point_fisrt), ShadowToast.getTextOfLatestToast());
            assertEquals(light, RemoteController.getInstance().lightLevel);
            assertFalse(((android.widget.CheckBox) activity.findViewById(R.id.cb_map_start)).isChecked());
            Thread.sleep(500);
            assertFalse(device.drone.events().contains("waypoints"));
        } finally {
            close(screen, device);
        }
    }

    /** Flies 2 s north on the right stick and lands; the app logs it. Returns where it landed. */
    private LatLng flyAndLand() throws Exception {
        // Byte 3 is held at 250 for 2 s and then set back to 125.
        byte[] sticks = RemoteController.getInstance().getData();
        sticks[3] = (byte) 250;
        Thread.sleep(2000);
        sticks[3] = 125;
        RemoteController rc = RemoteController.getInstance();
        // Flipping bit 1 of stateB leads to the landing, which is awaited for up to 15 s.
        rc.stateB = rc.toggleBit(rc.stateB, 1);
        await(() -> device.drone.events().contains("landed"), 15000);
        // The landing position is read under the drone's lock, in the drone's own WGS-84
        // coordinates.
        synchronized (device.drone) {
            return new LatLng(device.drone.lat, device.drone.lon);
        }
    }

    private void drawTodaysRoute() throws Exception {
        Thread.sleep(600); // the landed packets are logged
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The log database is named after the current day as _yyyy_MM_dd.db in the default locale.
        // The table name comes from the activity's private dateTag field.
        String db = new java.text.SimpleDateFormat("_yyyy_MM_dd", java.util.Locale.getDefault()).format(System.currentTimeMillis()) + ".db";
        activity.drawFlightRoute(db, ReflectionHelpers.getField(activity, "dateTag"));
    }

    @Test
    public void flightHistoryRouteIsDrawnOnTheMap() throws Exception {
        try {
            flyWithBigMap();
            LatLng landed = flyAndLand();
            drawTodaysRoute();
            // The landing point is converted to GCJ-02 so it can be compared with marker
            // positions.
            double[] stop = CoordinateUtil.wgs84ToGcj02(landed.latitude, landed.longitude);
            Marker stopMarker = null;
            for (Marker m : map.getMarkers()) {
                // The stop marker is one within 1 m of the landing point with z-index 0. If
                // several match, the last one found is kept.
                if (metres(m.getPosition(), new LatLng(stop[0], stop[1])) < 1 && m.getZIndex() == 0) {
                    stopMarker = m;
                }
            }
            assertNotNull(stopMarker);
            List<LatLng> track = map.getPolylines().get(map.getPolylines().size() - 1).getPoints();
            // The track must have at least five points, start within 2 m of home, and end more
            // than 5 m (5/111320 degrees) north of its start.
            assertTrue(track.size() >= 5);
            assertTrue(metres(track.get(0), home()) < 2);
            assertTrue(track.get(track.size() - 1).latitude > track.get(0).latitude + 5 / 111320.0);
        } finally {
            close(screen, device);
        }
    }

    @Test
    public void aFlightLogWithASingleRecordedPointIsDrawnWithoutCrashing() throws Exception {
        try {
            flyWithBigMap();
            // Writes a two-row log by hand into its own database and table, then draws it.
            AirDataDbHelper log = new AirDataDbHelper(activity, "short_flight.db");
            log.openTable("_short");
            CameraStatus status = new CameraStatus();
            status.shootMode = 1; // flying
            status.batteryLevel = 1; // GPS
            // The position is stored as degrees times 1e7: 399087000 and 1163975000, both below
            // the int maximum of 2147483647.
            status.freeSpace = (int) (LAT * 1e7);
            status.fileSize = (int) (LON * 1e7);
            log.insertRecord(status, "_short");
            Thread.sleep(1100); // rows are read back in timestamp order (whole seconds)
            status.shootMode = 0; // landed right after
            log.insertRecord(status, "_short");
            log.release();
            // Only the first row is flying, so this flight has a single recorded point.
            activity.drawFlightRoute("short_flight.db", "_short");
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // the flight was found in the log (a leg too short to draw is left out)
            assertNotEquals(activity.getString(R.string.not_detection_fly), ShadowToast.getTextOfLatestToast());
        } finally {
            close(screen, device);
        }
    }

    @Test
    public void waypointModeReportedBeforeTheMapWasOpenedIsIgnored() throws Exception {
        placePhone(LAT, LON);
        device = startDevice();
        try {
            screen = openControl(device);
            activity = screen.get();
            takeOff(device);
            synchronized (device.drone) {
                // The drone reports waypoint mode although the map was never opened in this test.
                device.drone.waypointMode = true;
            }
            // Once pointMode is set, 500 ms and a drained looper let the status handling finish
            // before the check box and the log are read.
            await(() -> ControlActivity.pointMode);
            Thread.sleep(500);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(((android.widget.CheckBox) activity.findViewById(R.id.cb_map_start)).isChecked());
            // the status handler ran through: EventBus caught and logged nothing it threw
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
                assertFalse(item.msg, item.msg.startsWith("Could not dispatch event"));
            }
        } finally {
            close(screen, device);
        }
    }

    @Test
    public void inRoundModeTheEndOfTheDrawnRouteIsTheTarget() throws Exception {
        try {
            flyWithBigMap();
            LatLng landed = flyAndLand();
            drawTodaysRoute();
            // This is a second take-off after the logged landing.
            takeOff(device);
            click(activity.findViewById(R.id.siv_aircraft_mode));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View modes = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("none")).getView();
            click(modes.findViewById(R.id.cb_round));
            // mapTracking turns true once round mode is on, and after that the target is expected
            // at the landing point.
            await(() -> ControlActivity.mapTracking);
            await(() -> {
                synchronized (device.drone) {
                    // The drone's target is in degrees times 1e7, so it is divided back before the
                    // 1.5 m comparison.
                    return metres(new LatLng(device.drone.targetLat / 1e7, device.drone.targetLon / 1e7), landed) < 1.5;
                }
            });
        } finally {
            close(screen, device);
        }
    }
}
