package com.tordezo.mimo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tordezo.apublic.ui.view.VideoRenderer;
import com.zennora.DeviceStreamHandler;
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

import device.VideoStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveVideo.Gles.class)
public class MimoControlActivityVideoTest {
    private VideoStream stream;

    @Before
    public void startDevice() throws Exception {
        stream = LiveVideo.startStream();
    }

    @After
    public void stopDevice() {
        MimoGuideActivity.wifiReady = false;
        stream.close();
    }

    @Test
    public void streamReachesRendererAndSnapshotBuffer() throws Exception {
        MimoGuideActivity.wifiReady = true;
        ActivityController<MimoControlActivity> screen = Robolectric.buildActivity(MimoControlActivity.class).setup();
        DeviceStreamHandler device = ReflectionHelpers.getField(screen.get(), "device");
        VideoRenderer renderer = ReflectionHelpers.getField(screen.get(), "renderer");
        LiveVideo.await("first frame", () -> LiveVideo.drawnLuma(renderer) != null);
        assertEquals(320, LiveVideo.Gles.width);
        assertEquals(160, (int) ReflectionHelpers.getField(screen.get(), "mVideoWidth"));
        assertNotNull(device.getVideoThread().getSnapshotBuffer());
        screen.pause().stop().destroy();
    }
}
