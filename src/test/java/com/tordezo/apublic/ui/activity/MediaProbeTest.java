package com.tordezo.apublic.ui.activity;

import static com.tordezo.idol2.DeviceTestSupport.settle;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.tordezo.apublic.MediaTestSupport;
import com.tordezo.apublic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class MediaProbeTest {
    @Test
    public void probe() throws Exception {
        long t0 = System.currentTimeMillis();
        final Thread me = Thread.currentThread();
        Thread dumper = new Thread(() -> { for (int k = 0; k < 6; k++) { try { Thread.sleep(5000); } catch (InterruptedException e) { return; }
            StringBuilder sb = new StringBuilder("PROBE DUMP " + (System.currentTimeMillis() - t0) + "\n");
            for (StackTraceElement el : me.getStackTrace()) sb.append("   ").append(el).append("\n");
            System.out.println(sb); } });
        dumper.setDaemon(true); dumper.start();
        MediaTestSupport.phone(1000);
        DeviceStandIn device = MediaTestSupport.startDevice();
        try {
            System.out.println("PROBE started " + (System.currentTimeMillis() - t0));
            Intent i = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class).putExtra("isLocal", false);
            ActivityController<MediaActivity> c = Robolectric.buildActivity(MediaActivity.class, i).setup();
            System.out.println("PROBE setup " + (System.currentTimeMillis() - t0));
            androidx.fragment.app.Fragment f = c.get().getSupportFragmentManager().findFragmentById(R.id.media_fragment);
            System.out.println("PROBE frag " + f + " view " + (f == null ? null : f.getView()) + " root " + c.get().findViewById(R.id.media_fragment));
            ExpandableListView list = f.getView().findViewById(R.id.playbackmain_elv);
            System.out.println("PROBE list " + list);
            settle(() -> list.getExpandableListAdapter().getGroupCount() > 0, 15000);
            System.out.println("PROBE settled " + (System.currentTimeMillis() - t0));
            System.out.println("PROBE groups " + list.getExpandableListAdapter().getGroupCount() + " children " + list.getCount());
            System.out.println("PROBE graphics " + org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class));
            c.pause().stop().destroy();
        } finally {
            MediaTestSupport.stopDevice(device);
        }
    }
}
