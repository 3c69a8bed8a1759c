/*
 * Keeps the newest incoming frame under a lock and uploads it to GL textures on the render thread.
 * onData and drawFrame store a decoded Bitmap or a copy of the I420 bytes in pending fields, set
 * showYuv to choose which kind is drawn, and call requestRender. onDrawFrame moves the pending
 * frame into texture 0 or into textures 1 to 3, keeps it as the last frame, and draws a full-view
 * quad with the matching program. onSurfaceCreated rebuilds programs and textures and queues the
 * last frames again, so a recreated surface shows the picture again.
 */
package com.tordezo.apublic.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.zennora.ReceiveCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the live video on a GLSurfaceView, filling it. Frames arrive either as whole JPEG
 * pictures (stream channel 0x8) or as decoded I420 frames (drawFrame); the newest one is drawn
 * on the next render.
 */
public class VideoRenderer implements GLSurfaceView.Renderer, ReceiveCallback {
    private static final int CHANNEL_JPEG = 0x8;

    /**
     * Passes the quad's corners through unchanged and hands each fragment its texture coordinate;
     * both programs share it.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";
    private static final String RGB_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D uTexRgb;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTexRgb, vTexCoord);\n" +
            "}\n";
    /**
     * Each plane is a one-channel luminance texture, so .r reads its byte scaled to 0..1; U and V
     * are centred on zero by subtracting 0.5 before being mixed into red, green and blue.
     */
    private static final String YUV_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D uTexY;\n" +
            "uniform sampler2D uTexU;\n" +
            "uniform sampler2D uTexV;\n" +
            "void main() {\n" +
            "  float y = texture2D(uTexY, vTexCoord).r;\n" +
            "  float u = texture2D(uTexU, vTexCoord).r - 0.5;\n" +
            "  float v = texture2D(uTexV, vTexCoord).r - 0.5;\n" +
            "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
            "}\n";

    /**
     * A triangle strip covering clip space from -1 to 1 in the order bottom-left, bottom-right,
     * top-left, top-right; TEX_COORDS lists the matching corners in the same order.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    // Bitmaps and I420 rows start at the top, GL textures at the bottom.
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final GLSurfaceView view;
    /**
     * Direct buffers in native byte order, as Android's GLES20 vertex pointers require direct
     * buffers.
     */
    private final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
    private final FloatBuffer texBuffer = floatBuffer(TEX_COORDS);
    /**
     * Guards the hand-off of pending and last frames between the threads that deliver frames and
     * the render thread.
     */
    private final Object frameLock = new Object();

    /**
     * Newest picture not yet uploaded; the placeholder until the first frame.
     */
    private Bitmap pendingBitmap;
    /**
     * Copy of the newest I420 frame not yet uploaded; the renderer owns it, so the caller may
     * reuse its own array.
     */
    private byte[] pendingYuv;
    private int yuvWidth, yuvHeight;
    /**
     * Which kind of frame is drawn: set by the last delivery, true after drawFrame and false after
     * a JPEG.
     */
    private boolean showYuv;
    /**
     * Once set by release, onData and drawFrame drop every frame.
     */
    private boolean released;
    /**
     * Last uploaded pictures, uploaded again when the surface is recreated.
     */
    private Bitmap lastBitmap;
    private byte[] lastYuv;

    private int rgbProgram, yuvProgram;
    /**
     * Whether the textures hold a picture of each kind.
     */
    private boolean hasRgb, hasYuv;
    /**
     * Index 0 holds the RGB picture, and indexes 1 to 3 hold the Y, U and V planes.
     */
    private final int[] textures = new int[4];
    private int videoWidth, videoHeight;

    /**
     * @param placeholder picture shown until the first frame, or null for black
     */
    public VideoRenderer(GLSurfaceView view, Bitmap placeholder) {
        this.view = view;
        this.pendingBitmap = placeholder;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float; the position goes back to 0 after put so that GL reads from the
        // first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        rgbProgram = createProgram(VERTEX_SHADER, RGB_SHADER);
        yuvProgram = createProgram(VERTEX_SHADER, YUV_SHADER);
        // Texture names and programs belong to the surface's GL context, so each new surface needs
        // new ones.
        GLES20.glGenTextures(textures.length, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Linear filtering with edge clamping and no mipmaps, which also lets GLES 2.0 sample
            // textures whose sizes are not powers of two.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // A new surface has empty textures: upload the last frame again.
        hasRgb = false;
        hasYuv = false;
        synchronized (frameLock) {
            // Only empty slots are refilled, so a frame delivered in the meantime wins over the
            // old one.
            if (pendingBitmap == null) {
                pendingBitmap = lastBitmap;
            }
            if (pendingYuv == null) {
                pendingYuv = lastYuv;
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (frameLock) {
            // The upload runs here because texture calls need the render thread's context; the
            // bitmap then becomes lastBitmap, ready for a later surface rebuild.
            if (pendingBitmap != null) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, pendingBitmap, 0);
                lastBitmap = pendingBitmap;
                pendingBitmap = null;
                hasRgb = true;
            }
            // Plane layout for 640x480: Y at offset 0 with 307200 bytes, U at 307200 with 320x240
            // = 76800 bytes, V at 384000; w / 2 and h / 2 round odd sizes down.
            if (pendingYuv != null) {
                int w = yuvWidth, h = yuvHeight;
                // Plane rows are tightly packed one byte per texel; GL's default four-byte row
                // alignment would misread widths not divisible by 4, such as a 318-pixel U plane.
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
                uploadPlane(textures[1], pendingYuv, 0, w, h);
                uploadPlane(textures[2], pendingYuv, w * h, w / 2, h / 2);
                uploadPlane(textures[3], pendingYuv, w * h + (w / 2) * (h / 2), w / 2, h / 2);
                lastYuv = pendingYuv;
                pendingYuv = null;
                hasYuv = true;
            }
        }
        // The kind delivered last is drawn, with the RGB picture (such as the placeholder) as
        // fallback until a YUV frame has been uploaded; with neither, glClear leaves the view
        // black.
        if (showYuv && hasYuv) {
            GLES20.glUseProgram(yuvProgram);
            bindTexture(yuvProgram, "uTexY", textures[1], 0);
            bindTexture(yuvProgram, "uTexU", textures[2], 1);
            bindTexture(yuvProgram, "uTexV", textures[3], 2);
            drawQuad(yuvProgram);
        } else if (hasRgb) {
            GLES20.glUseProgram(rgbProgram);
            bindTexture(rgbProgram, "uTexRgb", textures[0], 0);
            drawQuad(rgbProgram);
        }
    }

    /**
     * Uploads width * height bytes starting at offset as a one-channel texture; slice gives a
     * buffer that starts at the offset.
     */
    private static void uploadPlane(int texture, byte[] data, int offset, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data, offset, width * height).slice());
    }

    private static void bindTexture(int program, String name, int texture, int unit) {
        // Puts the texture on the given unit and points the sampler uniform at that unit;
        // glUniform1i acts on the program in use, so callers call glUseProgram first.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), unit);
    }

    private void drawQuad(int program) {
        // Attribute locations are looked up on every draw; both programs share the vertex shader,
        // so the same buffers serve either one.
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Size of the stream's video.
     */
    @Override
    public void onStatus(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * Channel 0x8 carries one whole JPEG picture; other channels are not pictures.
     */
    @Override
    public void onData(int channel, byte[] buffer, int len) {
        if (channel != CHANNEL_JPEG || released) {
            return;
        }
        // Decoded on the delivering thread so the render thread only uploads; data that does not
        // decode is dropped and the previous picture stays.
        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, len);
        if (bitmap == null) {
            return;
        }
        synchronized (frameLock) {
            pendingBitmap = bitmap;
            showYuv = false;
        }
        view.requestRender();
    }

    /**
     * A decoded I420 frame: the Y plane, then the U and V planes at half width and height.
     */
    public void drawFrame(byte[] yuv, int width, int height) {
        if (released || width <= 0 || height <= 0) {
            return;
        }
        synchronized (frameLock) {
            // I420 needs width * height * 3 / 2 bytes, e.g. 640x480 needs 460800; a waiting buffer
            // of that size is overwritten, otherwise a new one is made.
            if (pendingYuv == null || pendingYuv.length != width * height * 3 / 2) {
                pendingYuv = new byte[width * height * 3 / 2];
            }
            // The caller's array must hold at least that many bytes, or arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(yuv, 0, pendingYuv, 0, pendingYuv.length);
            yuvWidth = width;
            yuvHeight = height;
            showYuv = true;
        }
        view.requestRender();
    }

    /**
     * Stops taking frames and drops the one waiting to be drawn.
     */
    public void release() {
        // Frames already uploaded stay in the textures and in lastBitmap and lastYuv.
        released = true;
        synchronized (frameLock) {
            pendingBitmap = null;
            pendingYuv = null;
        }
    }
}
