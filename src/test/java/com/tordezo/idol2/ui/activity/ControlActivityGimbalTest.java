package com.tordezo.idol2.ui.activity;

import static com.tordezo.idol2.DeviceTestSupport.settle;
import static com.tordezo.idol2.FlightTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol2.FlightTestSupport;
import com.tordezo.idol2.GpsStatusShadow;
import com.tordezo.idol2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import device.DeviceStandIn;
import device.Json;

/** Gimbal pitch on the cloud view: speed mode (800) while the finger is held, absolute mode (801), the 818 angle. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class ControlActivityGimbalTest {
    private DeviceStandIn device;
    private ActivityController<ControlActivity> screen;

    @After
    public void closeScreen() {
        FlightTestSupport.close(screen, device);
        SharedPrefs.putBoolean("cloud_control", false);
    }

    private static float dot(View cloud) {
        return ReflectionHelpers.getField(cloud, "angle");
    }

    @Test
    public void cloudViewTurnsTheGimbal() throws Exception {
        device = FlightTestSupport.startDevice();
        screen = FlightTestSupport.openControl(device);
        View cloud = screen.get().findViewById(R.id.cloud_view);
        int x = cloud.getWidth() / 2, h = cloud.getHeight();

        // the aircraft turns its gimbal: the dot follows the angle it reports
        device.cameraCommands.pitchGimbalTo(60);
        settle(() -> Math.abs(dot(cloud) - (60 / 45f - 1)) < 1e-4);

        // speed mode: held below the middle the gimbal turns down, released it stops and the dot springs back
        touch(cloud, MotionEvent.ACTION_DOWN, x, h / 2f);
        touch(cloud, MotionEvent.ACTION_MOVE, x, h * 0.8f);
        settle(() -> device.cameraCommands.gimbalAngle > 65);
        touch(cloud, MotionEvent.ACTION_UP, x, h * 0.8f);
        settle(() -> {
            List<Map<String, Object>> speeds = device.session.received(800);
            return speeds.size() >= 2 && Json.intValue(speeds.get(speeds.size() - 1).get("acc"), -1) == 0;
        });
        assertTrue(Json.intValue(device.session.received(800).get(0).get("acc"), 0) > 0);
        double stopped = device.cameraCommands.gimbalAngle;
        Thread.sleep(300);
        assertEquals(stopped, device.cameraCommands.gimbalAngle, 1e-9);

        // absolute mode: the angle the finger leaves the dot at is sent on release, and the gimbal goes there
        SharedPrefs.putBoolean("cloud_control", true);
        touch(cloud, MotionEvent.ACTION_DOWN, x, h / 2f);
        touch(cloud, MotionEvent.ACTION_MOVE, x, h * 0.3f);
        touch(cloud, MotionEvent.ACTION_UP, x, h * 0.3f);
        int sent = (int) ((dot(cloud) + 1) * 45);
        settle(() -> !device.session.received(801).isEmpty());
        assertEquals(sent, Json.intValue(device.session.received(801).get(0).get("param"), -1));
        settle(() -> device.cameraCommands.gimbalAngle == sent && Math.abs(dot(cloud) - (sent / 45f - 1)) < 1e-4);
    }
}
