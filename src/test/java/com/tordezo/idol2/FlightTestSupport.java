package com.tordezo.idol2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tordezo.apublic.map.MapConstants;
import com.tordezo.apublic.map.MapLayer;
import com.tordezo.apublic.utils.NetConfig;
import com.tordezo.idol2.control.RemoteController;
import com.tordezo.idol2.ui.activity.ControlActivity;
import com.tordezo.idol2.ui.activity.IdolGuideActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import device.DeviceStandIn;

/**
 * The phone at a place with its GPS on, the device stand-in (with its video on a free port), the
 * control screen connected to it, an aircraft in the air, and touches on views.
 */
public final class FlightTestSupport {
    private FlightTestSupport() {
    }

    /** The phone's last fix (GPS provider on, location allowed), before the screen opens. */
    public static void placePhone(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
    }

    /** The device stand-in, its video on a free loopback port; static state of earlier runs cleared. */
    public static DeviceStandIn startDevice() throws IOException {
        if (System.getProperty("netconfig.socketUrl") == null) {
            System.setProperty("netconfig.socketUrl", "sf://127.0.0.1:0");
        }
        ControlActivity.inNoFlyZone = false;
        ControlActivity.pointMode = false;
        ControlActivity.mapTracking = false;
        MapLayer.pointList.clear();
        MapConstants.addPointMode = false;
        DeviceStandIn device = DeviceTestSupport.startDevice();
        NetConfig.socketUrl = device.video.url();
        return device;
    }

    /** The control screen, once the aircraft's status arrives and the start-up bits are cleared. */
    public static ActivityController<ControlActivity> openControl(DeviceStandIn device) throws InterruptedException {
        ActivityController<ControlActivity> screen = Robolectric.buildActivity(ControlActivity.class).setup();
        await(() -> screen.get().connected && (RemoteController.getInstance().lightLevel & 16) == 0
                && !device.session.received(257).isEmpty(), 20000);
        return screen;
    }

    /** Closes the screen and the stand-in, and forgets that the aircraft was there on start. */
    public static void close(ActivityController<ControlActivity> screen, DeviceStandIn device) {
        try {
            if (screen != null) {
                screen.pause().stop().destroy();
            }
        } finally {
            device.close();
            IdolGuideActivity.connectedOnStart = false;
        }
    }

    /** Takes off as the take-off slider does, and waits until the aircraft hovers with a home point. */
    public static void takeOff(DeviceStandIn device) throws InterruptedException {
        RemoteController rc = RemoteController.getInstance();
        rc.stateB = rc.toggleBit(rc.stateB, 0);
        await(() -> {
            synchronized (device.drone) {
                return device.drone.flying && !device.drone.takingOff && device.drone.homeSet;
            }
        }, 15000);
    }

    /** A tap: press, release. */
    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger drawn through the points (x0, y0, x1, y1, ...), then lifted. */
    public static void stroke(View view, float... xy) {
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            float fromX = xy[i - 2], fromY = xy[i - 1];
            for (int s = 1; s <= 10; s++) {
                touch(view, MotionEvent.ACTION_MOVE, fromX + (xy[i] - fromX) * s / 10, fromY + (xy[i + 1] - fromY) * s / 10);
            }
        }
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    public static void tap(View view, Point p) {
        tap(view, p.x, p.y);
    }

    /**
     * A click, and the main looper run past the next frame: a pending layout pass holds back what the
     * click posted until its frame (ButterKnife's re-arming of its one-click-at-a-time listeners, a
     * fragment's commit, a dialog's dismiss listener).
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A tap on a check box as a finger makes it (pressed while clicked). */
    public static void press(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Runs the main looper at about the pace of the real clock (the aircraft's status keeps coming in
     * real time, and the screen's 6 s watchdog counts looper time) until the condition holds.
     */
    public static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(30);
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 10000);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
