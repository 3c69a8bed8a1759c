package com.tordezo.idol2.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.tordezo.idol2.FlightTestSupport;
import com.tordezo.idol2.GpsStatusShadow;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusShadow.class)
public class TmpMapsProbeTest {
    @Test
    public void probe() throws Exception {
        FlightTestSupport.placePhone(39.9087, 116.3975);
        DeviceStandIn device = FlightTestSupport.startDevice();
        long t0 = System.currentTimeMillis();
        ActivityController<ControlActivity> c = FlightTestSupport.openControl(device);
        System.out.println("PROBE setup " + (System.currentTimeMillis() - t0) + " up=" + SystemClock.uptimeMillis());
        try {
            FlightTestSupport.takeOff(device);
            System.out.println("PROBE tookoff t=" + (System.currentTimeMillis() - t0) + " up=" + SystemClock.uptimeMillis());
            c.get().findViewById(com.tordezo.idol2.R.id.siv_map).performClick();
            System.out.println("PROBE map t=" + (System.currentTimeMillis() - t0) + " up=" + SystemClock.uptimeMillis());
            ControlActivity a = c.get();
            FlightTestSupport.await(() -> a.findViewById(com.tordezo.idol2.R.id.iv_map_switch).getVisibility() == 0);
            android.view.View lt = a.findViewById(com.tordezo.idol2.R.id.ll_map_type);
            com.amap.api.maps.AMap m = com.tordezo.idol2.ui.activity.ControlActivityMapTest.amap(a);
            System.out.println("PROBE0 " + lt.getVisibility() + " " + m.getMapType());
            FlightTestSupport.click(a.findViewById(com.tordezo.idol2.R.id.iv_map_switch));
            System.out.println("PROBE1 " + lt.getVisibility() + " " + m.getMapType());
            FlightTestSupport.click(a.findViewById(com.tordezo.idol2.R.id.siv_map_type));
            System.out.println("PROBE2 " + lt.getVisibility() + " " + m.getMapType());
            FlightTestSupport.click(a.findViewById(com.tordezo.idol2.R.id.siv_map_type_sate));
            System.out.println("PROBE3 " + lt.getVisibility() + " " + m.getMapType());
            FlightTestSupport.click(a.findViewById(com.tordezo.idol2.R.id.siv_map_type_sate));
            System.out.println("PROBE4 " + lt.getVisibility() + " " + m.getMapType());
            android.view.View sv = a.findViewById(com.tordezo.idol2.R.id.siv_map_type_sate);
            System.out.println("PROBE5 " + org.robolectric.Shadows.shadowOf(sv).getOnClickListener() + " en=" + org.robolectric.util.ReflectionHelpers.getStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled"));
            a.onViewClick(sv);
            System.out.println("PROBE6 " + lt.getVisibility() + " " + m.getMapType());
        } finally {
            c.pause().stop().destroy();
            device.close();
        }
    }
}
