package com.tordezo.idol2.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tordezo.apublic.ui.view.VideoRenderer;
import com.zennora.LiveVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import device.Drone;
import device.UdpLink;
import device.VideoStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LiveVideo.Gles.class, LiveVideo.GpsStatusAllowed.class})
public class ControlActivityVideoTest {
    private VideoStream stream;
    private UdpLink udp;

    @Before
    public void startDevice() throws Exception {
        stream = LiveVideo.startStream();
        udp = new UdpLink(new Drone());
        udp.start("127.0.0.1", 4648);
    }

    @After
    public void stopDevice() throws Exception {
        stream.close();
        udp.close();
    }

    @Test
    public void streamReachesRendererAndSnapshotBuffer() throws Exception {
        ActivityController<ControlActivity> screen = Robolectric.buildActivity(ControlActivity.class).setup();
        VideoRenderer renderer = ReflectionHelpers.getField(screen.get(), "renderer");
        LiveVideo.await("first frame", () -> LiveVideo.drawnLuma(renderer) != null);
        assertEquals(320, LiveVideo.Gles.width);
        assertNotNull(screen.get().videoClient.getVideoThread().getSnapshotBuffer());
        screen.pause().stop().destroy();
    }
}
