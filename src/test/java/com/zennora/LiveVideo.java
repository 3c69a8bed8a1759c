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
import java.util.function.BooleanSupplier;

import device.VideoStream;

/** Shared setup for the live-video tests: the device's video stream on loopback, and what the GL side draws. */
public class LiveVideo {

    /** Starts the stand-in's stream (320x240) on a free port and points NetConfig.socketUrl at it. */
    public static VideoStream startStream() throws Exception {
        VideoStream stream = new VideoStream(0);
        stream.start();
        NetConfig.HOST = "127.0.0.1";
        NetConfig.socketUrl = stream.url();
        return stream;
    }

    /** Idles the main looper until the condition holds (the stream runs on its own threads). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Draws the renderer's newest frame as the GL thread would and returns the Y plane it uploaded. */
    public static byte[] drawnLuma(VideoRenderer renderer) {
        Gles.uploads = 0;
        Gles.luma = null;
        renderer.onDrawFrame(null);
        return Gles.luma;
    }

    /** Mean absolute difference of the first n bytes: two pictures of one scene differ by a few levels. */
    public static double meanDiff(byte[] a, byte[] b, int n) {
        long sum = 0;
        for (int i = 0; i < n; i++) {
            sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return sum / (double) n;
    }

    /** Keeps the first luminance texture of each draw (the Y plane of an I420 frame). */
    @Implements(GLES20.class)
    public static class Gles {
        static int uploads;
        static byte[] luma;
        public static int width, height;

        @Implementation
        protected static void glTexImage2D(int target, int level, int internalFormat, int w, int h, int border,
                                           int format, int type, Buffer pixels) {
            if (uploads++ == 0 && format == GLES20.GL_LUMINANCE) {
                ByteBuffer b = ((ByteBuffer) pixels).duplicate();
                luma = new byte[b.remaining()];
                b.get(luma);
                width = w;
                height = h;
            }
        }
    }
}
