/*
 * Checks live video and audio on the control screen from a VideoStream that @Before starts. Frames
 * must reach the renderer and the snapshot buffer, and audio must reach an AudioTrack. Size
 * changes must reach the screen's fields, pause and resume must close and reopen the stream, and
 * frames of another connection must be ignored. These run on real decoder and network threads, so
 * the tests wait with LiveVideo.await and Thread.sleep instead of moving the looper clock. Private
 * fields are read through reflection, and written PCM is collected through a static
 * ShadowAudioTrack listener.
 */
package com.tordezo.mimo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tordezo.apublic.ui.view.VideoRenderer;
import com.tordezo.idol2.DeviceTestSupport;
import com.zennora.DeviceStreamHandler;
import com.zennora.LiveVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import device.VideoStream;

/** Live video on the mimo control screen, from the device stand-in's stream (H.264 320x180 + A-law tone). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveVideo.Gles.class)
public class MimoControlActivityVideoTest {
    private VideoStream stream;
    private ActivityController<MimoControlActivity> screen;
    /**
     * Filled on the audio thread and read by the test, so both sides lock on it.
     */
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    /**
     * Taken from the format of the latest written buffer.
     */
    private int sampleRate;
    private final ShadowAudioTrack.OnAudioDataWrittenListener audio = (track, data, format) -> {
        synchronized (pcm) {
            pcm.write(data, 0, data.length);
            sampleRate = format.getSampleRate();
        }
    };

    @Before
    public void startDevice() throws Exception {
        stream = LiveVideo.startStream();
        // The listener is registered statically; @After removes it so later tests' audio does not
        // land in this test's buffer.
        ShadowAudioTrack.addAudioDataListener(audio);
    }

    @After
    public void stopDevice() {
        if (screen != null) {
            // Only if a test opened the screen; the stream closes last, after the screen has
            // stopped using it.
            screen.pause().stop().destroy();
        }
        ShadowAudioTrack.removeAudioDataListener(audio);
        // Reset so a later test does not start with the guide's Wi-Fi state set.
        MimoGuideActivity.wifiReady = false;
        stream.close();
    }

    /** On the camera's Wi-Fi the guide opens the screen with the stream; else "enter" opens it without. */
    private MimoControlActivity open(boolean onCameraWifi) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MimoControlActivity.class);
        if (onCameraWifi) {
            // On this network the guide starts the screen itself, and its started intent replaces
            // the plain one.
            DeviceTestSupport.joinWifi("\"iPocket_A1B2C3\"");
            intent = shadowOf(Robolectric.buildActivity(MimoGuideActivity.class).setup().get()).getNextStartedActivity();
        }
        screen = Robolectric.buildActivity(MimoControlActivity.class, intent).setup();
        return screen.get();
    }

    @Test
    public void framesReachRendererAndSnapshotBufferAndToneReachesAudioTrack() throws Exception {
        MimoControlActivity activity = open(true);
        DeviceStreamHandler device = ReflectionHelpers.getField(activity, "device");
        VideoRenderer renderer = ReflectionHelpers.getField(activity, "renderer");
        byte[][] drawn = new byte[1][];
        // The one-element array lets the lambda keep the frame it found.
        LiveVideo.await("a drawn frame", () -> (drawn[0] = LiveVideo.drawnLuma(renderer)) != null);
        // The luma plane has one byte per pixel: 320 × 180 = 57,600 bytes.
        assertEquals(320 * 180, drawn[0].length);
        // The screen's fields hold half the stream size: 160x90 for 320x180.
        assertEquals(160, (int) ReflectionHelpers.getField(activity, "mVideoWidth"));
        assertEquals(90, (int) ReflectionHelpers.getField(activity, "mVideoHeight"));
        // the vision threads read the same picture (the newest decoded I420 frame)
        byte[] snapshot = device.getVideoThread().getSnapshotBuffer();
        LiveVideo.assertSamePicture(drawn[0], snapshot);

        // 640 bytes are 320 16-bit samples, which is 40 ms at 8000 Hz.
        LiveVideo.await("a 40 ms tone frame played", () -> pcm.size() >= 640);
        assertEquals(8000, sampleRate);
        short[] samples = new short[320];
        synchronized (pcm) {
            ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        }
        // 1 kHz at 8 kHz: a sample is the negative of the one half a period (4 samples) later
        for (int i = 0; i < 316; i++) {
            // A 1 kHz tone spans 8 samples, so samples i and i+4 cancel to within 600; i stops at
            // 315 so i+4 stays inside the 320.
            assertTrue(Math.abs(samples[i] + samples[i + 4]) < 600);
        }
        // Silence would pass the loop too, so one sample must be loud.
        assertTrue(Math.abs(samples[2]) > 7000);
    }

    @Test
    public void aNewVideoSizeReachesOnStatus() throws Exception {
        MimoControlActivity activity = open(true);
        VideoRenderer renderer = ReflectionHelpers.getField(activity, "renderer");
        LiveVideo.await("320x180", () -> ReflectionHelpers.<Integer>getField(activity, "mVideoWidth") == 160);
        // After 640x480 the fields must become 320 and 240, half as before.
        stream.setSize(640, 480);
        LiveVideo.await("640x480", () -> ReflectionHelpers.<Integer>getField(activity, "mVideoWidth") == 320);
        assertEquals(240, (int) ReflectionHelpers.getField(activity, "mVideoHeight"));
        // The shadow's width shows that a frame of the new size was actually drawn.
        LiveVideo.await("a 640x480 frame drawn", () -> LiveVideo.drawnLuma(renderer) != null && LiveVideo.Gles.width == 640);
    }

    @Test
    public void aNewHeightOfTheSameWidthReachesOnStatus() throws Exception {
        MimoControlActivity activity = open(true);
        LiveVideo.await("320x180", () -> ReflectionHelpers.<Integer>getField(activity, "mVideoHeight") == 90);
        // Only the height changes, so a new height alone, with width 320 kept, must be reported.
        stream.setSize(320, 240);
        LiveVideo.await("320x240", () -> ReflectionHelpers.<Integer>getField(activity, "mVideoHeight") == 120);
        assertEquals(160, (int) ReflectionHelpers.getField(activity, "mVideoWidth"));
    }

    @Test
    public void pauseStopsTheStreamAndResumeReopensIt() throws Exception {
        MimoControlActivity activity = open(true);
        DeviceStreamHandler device = ReflectionHelpers.getField(activity, "device");
        VideoRenderer renderer = ReflectionHelpers.getField(activity, "renderer");
        LiveVideo.await("playing", () -> LiveVideo.drawnLuma(renderer) != null);

        screen.pause();
        // Pausing must close the device session, seen by the stream as no client streaming.
        LiveVideo.await("the device session closed", () -> stream.streaming() == 0);
        assertFalse(device.isVideoPlaying());
        // The commands the stream received, in order: the opening one, then the one sent on pause;
        // resume adds the opening one again.
        assertEquals(Arrays.asList(1, 3), stream.received());
        // This read empties any frame drawn before the pause, so a null after 300 ms shows that no
        // new frame was drawn.
        LiveVideo.drawnLuma(renderer);
        Thread.sleep(300);
        assertNull(LiveVideo.drawnLuma(renderer));

        screen.resume();
        LiveVideo.await("frames again", () -> LiveVideo.drawnLuma(renderer) != null);
        assertEquals(1, stream.streaming());
        assertEquals(Arrays.asList(1, 3, 1), stream.received());
    }

    @Test
    public void framesOfAnotherConnectionAreIgnored() throws Exception {
        MimoControlActivity activity = open(false);
        DeviceStreamHandler device = ReflectionHelpers.getField(activity, "device");
        // another handler opens the stream on the same net API: its frames reach every registered listener
        DeviceStreamHandler other = new DeviceStreamHandler();
        other.createConnection(null);
        try {
            other.openStream(stream.url());
            // The screen, opened without the camera's Wi-Fi, has no stream, so the one streaming
            // client is the other handler.
            LiveVideo.await("the other connection playing", () -> other.isVideoPlaying() && stream.streaming() == 1);
            // Half a second gives stray frames time to reach the screen's queues if it accepted
            // them.
            Thread.sleep(500);
            assertEquals(0, device.videoFifo.size());
            assertTrue(device.audioFifo.isEmpty());
            assertNull(LiveVideo.drawnLuma(ReflectionHelpers.getField(activity, "renderer")));
        } finally {
            // Disconnected in finally so the stream has no client left when @After closes it.
            other.disconnect();
            other.destroyConnection();
        }
    }
}
