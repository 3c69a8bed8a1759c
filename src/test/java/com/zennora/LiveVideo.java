package com.zennora;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLES20;

import com.tordezo.apublic.ui.view.VideoRenderer;
import com.tordezo.apublic.utils.NetConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import device.VideoStream;

/** Shared setup for the live-video tests: the device's video stream on loopback, and what the GL side draws. */
public class LiveVideo {

    /** Starts the stand-in's stream (320x180) on a free port and points NetConfig.socketUrl at it. */
    public static VideoStream startStream() throws Exception {
        VideoStream stream = new VideoStream(0);
        stream.start();
        NetConfig.HOST = "127.0.0.1";
        NetConfig.socketUrl = stream.url();
        return stream;
    }

    /** Runs the main looper, its clock with the real one, until the condition holds (the stream has its own threads). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Draws the renderer's newest frame as the GL thread would and returns the Y plane it uploaded. */
    public static byte[] drawnLuma(VideoRenderer renderer) {
        Gles.uploads = 0;
        Gles.luma = null;
        renderer.onDrawFrame(null);
        return Gles.luma;
    }

    /** The drawn Y plane is a picture (the test pattern's bars, not a flat plane) and the snapshot buffer shows it
     * too: two decoded frames of the pattern differ by a few levels on average. */
    public static void assertSamePicture(byte[] drawn, byte[] snapshot) {
        int min = 255, max = 0;
        long diff = 0;
        for (int i = 0; i < drawn.length; i++) {
            min = Math.min(min, drawn[i] & 0xff);
            max = Math.max(max, drawn[i] & 0xff);
            diff += Math.abs((drawn[i] & 0xff) - (snapshot[i] & 0xff));
        }
        assertTrue("a flat picture", max - min > 100);
        assertTrue("another picture", diff < 8L * drawn.length);
    }

    /** Keeps the first luminance texture of each draw (the Y plane of an I420 frame). */
    @Implements(GLES20.class)
    public static class Gles {
        static int uploads;
        static byte[] luma;
        public static int width;

        @Implementation
        protected static void glTexImage2D(int target, int level, int internalFormat, int w, int h, int border,
                                           int format, int type, Buffer pixels) {
            if (uploads++ == 0 && format == GLES20.GL_LUMINANCE) {
                ByteBuffer b = ((ByteBuffer) pixels).duplicate();
                luma = new byte[b.remaining()];
                b.get(luma);
                width = w;
            }
        }
    }
}
