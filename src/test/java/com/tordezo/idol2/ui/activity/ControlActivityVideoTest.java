package com.tordezo.idol2.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordezo.apublic.ui.view.VideoRenderer;
import com.tordezo.idol2.FlightTestSupport;
import com.tordezo.idol2.GpsStatusShadow;
import com.zennora.LiveVideo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import device.DeviceStandIn;

/** Live video on the aircraft control screen: the aircraft's first status opens the stand-in's stream. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LiveVideo.Gles.class, GpsStatusShadow.class})
public class ControlActivityVideoTest {
    private DeviceStandIn device;
    private ActivityController<ControlActivity> screen;

    @Before
    public void openScreen() throws Exception {
        // frames only when the test moves the clock: the screen animates without end, and Robolectric would
        // otherwise move its clock a frame ahead for each one, firing the 6 s status watchdog at once
        ShadowChoreographer.setPaused(true);
        // a fresh bus: the last test's main-thread poster may still count itself busy
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        device = FlightTestSupport.startDevice();
        screen = Robolectric.buildActivity(ControlActivity.class).setup();
    }

    @After
    public void closeScreen() {
        FlightTestSupport.close(screen, device);
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void framesReachRendererAndSnapshotBuffer() throws Exception {
        ControlActivity activity = screen.get();
        VideoRenderer renderer = ReflectionHelpers.getField(activity, "renderer");
        byte[][] drawn = new byte[1][];
        LiveVideo.await("a drawn frame", () -> (drawn[0] = LiveVideo.drawnLuma(renderer)) != null);
        assertEquals(320 * 180, drawn[0].length);
        assertEquals(160, (int) ReflectionHelpers.getField(activity, "mVideoWidth"));
        assertEquals(90, (int) ReflectionHelpers.getField(activity, "mVideoHeight"));
        // what the gesture and tracking threads read: the newest decoded I420 frame
        byte[] snapshot = activity.videoClient.getVideoThread().getSnapshotBuffer();
        LiveVideo.assertSamePicture(drawn[0], snapshot);
    }

    @Test
    public void pauseStopsTheStreamAndResumeReopensIt() throws Exception {
        VideoRenderer renderer = ReflectionHelpers.getField(screen.get(), "renderer");
        LiveVideo.await("playing", () -> LiveVideo.drawnLuma(renderer) != null);

        screen.pause();
        LiveVideo.await("the device session closed", () -> device.video.streaming() == 0);
        assertFalse(screen.get().videoClient.isVideoPlaying());
        assertEquals(Arrays.asList(1, 3), device.video.received());
        LiveVideo.drawnLuma(renderer);
        Thread.sleep(300);
        assertNull(LiveVideo.drawnLuma(renderer));

        screen.resume();
        LiveVideo.await("frames again", () -> LiveVideo.drawnLuma(renderer) != null);
        assertEquals(Arrays.asList(1, 3, 1), device.video.received());
        assertEquals(1, device.video.streaming());
    }
}
