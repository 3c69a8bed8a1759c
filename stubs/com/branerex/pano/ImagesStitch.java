/* Stand-in for the native panorama stitcher com.branerex.pano.ImagesStitch (a JNI library, not served).
 * No feature-matching stitcher can be had, so this one does the plain part of the work on the frames' pixels
 * (Bitmap.getPixels/setPixels, so it runs alike on a phone and under Robolectric): it lays the frames side by
 * side in the order and number given, each one overlapping the previous by the horizontal overlap fraction
 * (overlapX), centred vertically on black, scales the result by `scale` (the callers' quality, 0..1], turns it
 * by rotation degrees (clockwise) and writes it as a JPEG. The layout codes (kind, direction), the vertical
 * overlap and the feature budget are the native stitcher's tuning and change nothing here.
 * Results are {status, width, height}: status 0 = written, -1 = failed (a frame that cannot be read, no
 * frames, or the file cannot be written). toPano360 and replaceSky make the 2:1 image the 360 viewer shows:
 * the strip across the middle, black above and below, or with replaceSky the sky picture (scaled to the
 * whole image) above it. */
package com.branerex.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ImagesStitch {

    private static Context appContext;

    /** The native library loads its data here; the stand-in only keeps the application context. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static int[] stitchImages(String[] files, String outputPath, int kind, int direction,
                                     float overlapX, float overlapY, int features, float scale, int rotation) {
        Bitmap[] bitmaps = new Bitmap[files.length];
        for (int i = 0; i < files.length; i++) {
            bitmaps[i] = BitmapFactory.decodeFile(files[i]);
        }
        return stitchImagesFromBitmaps(bitmaps, outputPath, kind, direction, overlapX, overlapY, features, scale, rotation);
    }

    public static int[] stitchImagesFromBitmaps(Bitmap[] bitmaps, String outputPath, int kind, int direction,
                                                float overlapX, float overlapY, int features, float scale, int rotation) {
        if (bitmaps == null || bitmaps.length == 0) {
            return new int[]{-1, 0, 0};
        }
        int[] left = new int[bitmaps.length];
        int height = 0;
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] == null) {
                return new int[]{-1, 0, 0};
            }
            left[i] = i == 0 ? 0 : left[i - 1] + bitmaps[i - 1].getWidth() - Math.round(bitmaps[i].getWidth() * overlapX);
            height = Math.max(height, bitmaps[i].getHeight());
        }
        int width = left[bitmaps.length - 1] + bitmaps[bitmaps.length - 1].getWidth();
        int[] strip = new int[width * height];
        Arrays.fill(strip, Color.BLACK);
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap b = bitmaps[i];
            int w = b.getWidth();
            int h = b.getHeight();
            int[] pixels = new int[w * h];
            b.getPixels(pixels, 0, w, 0, 0, w, h);
            int top = (height - h) / 2;
            int x = Math.max(0, left[i]);
            int n = Math.min(w, width - x);
            for (int y = 0; y < h && n > 0; y++) {
                System.arraycopy(pixels, y * w, strip, (top + y) * width + x, n);
            }
        }
        Bitmap result = Bitmap.createBitmap(strip, width, height, Bitmap.Config.ARGB_8888);
        if (scale > 0 && scale != 1) {
            result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }
        result = rotate(result, rotation);
        if (!writeJpeg(result, outputPath)) {
            return new int[]{-1, 0, 0};
        }
        return new int[]{0, result.getWidth(), result.getHeight()};
    }

    /** Puts the stitched strip across the middle of a 2:1 (equirectangular) image, black above and below. */
    public static int toPano360(String inputPath, String outputPath, boolean flag, int mode) {
        Bitmap pano = BitmapFactory.decodeFile(inputPath);
        if (pano == null) {
            return -1;
        }
        return writeJpeg(onSphere(pano, null), outputPath) ? 0 : -1;
    }

    /** Like toPano360, with the picture skyPath (scaled to the whole image) as the sky above the strip. */
    public static int replaceSky(String inputPath, String outputPath, String skyPath) {
        Bitmap pano = BitmapFactory.decodeFile(inputPath);
        Bitmap sky = BitmapFactory.decodeFile(skyPath);
        if (pano == null || sky == null) {
            return -1;
        }
        return writeJpeg(onSphere(pano, sky), outputPath) ? 0 : -1;
    }

    private static Bitmap onSphere(Bitmap pano, Bitmap sky) {
        int width = pano.getWidth();
        int height = Math.max(1, width / 2);
        int stripHeight = Math.min(height, pano.getHeight());
        int top = (height - stripHeight) / 2;
        int[] out = new int[width * height];
        Arrays.fill(out, Color.BLACK);
        if (sky != null && top > 0) {
            Bitmap scaled = Bitmap.createScaledBitmap(sky, width, height, true);
            scaled.getPixels(out, 0, width, 0, 0, width, top);
        }
        pano.getPixels(out, top * width, width, 0, (pano.getHeight() - stripHeight) / 2, width, stripHeight);
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Turns clockwise by a multiple of 90 degrees pixel by pixel; any other angle through a Matrix. */
    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        int turns = ((degrees % 360) + 360) % 360;
        if (turns == 0) {
            return bitmap;
        }
        if (turns % 90 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] in = new int[w * h];
        bitmap.getPixels(in, 0, w, 0, 0, w, h);
        boolean swap = turns != 180;
        int ow = swap ? h : w;
        int oh = swap ? w : h;
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int nx = turns == 90 ? h - 1 - y : turns == 180 ? w - 1 - x : y;
                int ny = turns == 90 ? x : turns == 180 ? h - 1 - y : w - 1 - x;
                out[ny * ow + nx] = in[y * w + x];
            }
        }
        return Bitmap.createBitmap(out, ow, oh, Bitmap.Config.ARGB_8888);
    }

    private static boolean writeJpeg(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
