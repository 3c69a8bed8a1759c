package com.tordezo.idol2.ui.activity;

import static com.tordezo.idol2.DeviceTestSupport.settle;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.tordezo.idol2.DeviceTestSupport;
import com.tordezo.idol2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = com.tordezo.idol2.GpsStatusShadow.class)
public class ControlActivityProbeTest {
    @Test
    public void probe() throws Exception {
        DeviceStandIn device = DeviceTestSupport.startDevice();
        long t0 = System.currentTimeMillis();
        ActivityController<ControlActivity> c = Robolectric.buildActivity(ControlActivity.class).setup();
        System.out.println("setup took " + (System.currentTimeMillis() - t0));
        try {
            ControlActivity a = c.get();
            long start = System.currentTimeMillis();
            for (int i = 0; i < 60; i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
                if (i % 5 == 0) System.out.println("PROBE real=" + (System.currentTimeMillis() - start) + " fake=" + android.os.SystemClock.uptimeMillis() + " connected=" + a.connected + " frames=" + device.drone.frames + " sent=" + device.link.packetsSent + " json=" + device.session.clientCount() + " 815=" + device.session.received(815).size());
            }
            System.out.println("815 after " + (System.currentTimeMillis() - t0));
            TextView battery = a.findViewById(R.id.tv_battery);
            System.out.println("battery " + battery.getText() + " frames " + device.drone.frames + " sent " + device.link.packetsSent);
            System.out.println(device.drone.describe());
        } finally {
            c.pause().stop().destroy();
            device.close();
        }
    }
}
