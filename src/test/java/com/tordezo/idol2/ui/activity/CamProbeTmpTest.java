package com.tordezo.idol2.ui.activity;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import com.tordezo.idol2.DeviceTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import java.time.Duration;
import device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = com.tordezo.idol2.GpsStatusShadow.class)
public class CamProbeTmpTest {
    static java.io.PrintWriter out;
    static void log(String s) { if (out == null) try { out = new java.io.PrintWriter(new java.io.FileWriter("/tmp/camscratch/probe.txt"), true); } catch (Exception e) {} out.println(s); }
    @Test
    public void probe() throws Exception {
        DeviceStandIn device = DeviceTestSupport.startDevice();
        long t0 = System.currentTimeMillis();
        ActivityController<ControlActivity> c = Robolectric.buildActivity(ControlActivity.class).setup();
        log("PROBE setup " + (System.currentTimeMillis() - t0));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            log("PROBE t=" + (System.currentTimeMillis() - t0) + " frames=" + device.drone.frames + " sent=" + device.link.packetsSent
                + " connected=" + c.get().connected + " 257=" + device.session.received(257).size() + " 806=" + device.session.received(806).size() + " clients=" + device.session.clientCount());
        }
        c.pause().stop().destroy();
        device.close();
        log("PROBE end");
    }
}
