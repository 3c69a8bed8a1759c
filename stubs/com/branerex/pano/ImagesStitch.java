/* Stand-in for the native panorama stitcher com.branerex.pano.ImagesStitch (a JNI library, not served).
 * No feature-matching stitcher can be had, so this one does the plain part of the work with android.graphics:
 * it lays the frames side by side in the order given, each one overlapping the previous by the horizontal
 * overlap fraction (overlapX), centred vertically, scales the result by `scale` (the callers' quality,
 * 0..1], turns it by rotation degrees and writes it as a JPEG. The layout codes (kind, direction), the
 * vertical overlap and the feature budget are the native stitcher's tuning and change nothing here.
 * Results are {status, width, height}: status 0 = written, -1 = failed. toPano360 and replaceSky make the
 * 2:1 image the 360 viewer shows: the strip across the middle, the rest black, or sky from a picture. */
package com.branerex.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;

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
        float width = 0;
        int height = 0;
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] == null) {
                return new int[]{-1, 0, 0};
            }
            width += i == 0 ? bitmaps[i].getWidth() : bitmaps[i].getWidth() * (1 - overlapX);
            height = Math.max(height, bitmaps[i].getHeight());
        }
        Bitmap strip = Bitmap.createBitmap(Math.max(1, Math.round(width)), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(strip);
        float x = 0;
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap b = bitmaps[i];
            if (i > 0) {
                x -= b.getWidth() * overlapX;
            }
            canvas.drawBitmap(b, x, (height - b.getHeight()) / 2f, null);
            x += b.getWidth();
        }
        Bitmap result = strip;
        if (scale > 0 && scale != 1) {
            result = Bitmap.createScaledBitmap(strip, Math.max(1, Math.round(strip.getWidth() * scale)),
                    Math.max(1, Math.round(strip.getHeight() * scale)), true);
        }
        if (rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
        }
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
        Bitmap out = onSphere(pano, null);
        return writeJpeg(out, outputPath) ? 0 : -1;
    }

    /** Like toPano360, with the picture skyPath (scaled to the whole image) as sky above the strip. */
    public static int replaceSky(String inputPath, String outputPath, String skyPath) {
        Bitmap pano = BitmapFactory.decodeFile(inputPath);
        Bitmap sky = BitmapFactory.decodeFile(skyPath);
        if (pano == null || sky == null) {
            return -1;
        }
        Bitmap out = onSphere(pano, sky);
        return writeJpeg(out, outputPath) ? 0 : -1;
    }

    private static Bitmap onSphere(Bitmap pano, Bitmap sky) {
        int width = pano.getWidth();
        int height = Math.max(1, width / 2);
        int stripHeight = Math.min(height, pano.getHeight());
        int top = (height - stripHeight) / 2;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        if (sky != null && top > 0) {
            canvas.drawBitmap(sky, new Rect(0, 0, sky.getWidth(), sky.getHeight() * top / height),
                    new Rect(0, 0, width, top), null);
        }
        canvas.drawBitmap(pano, new Rect(0, (pano.getHeight() - stripHeight) / 2, width, (pano.getHeight() + stripHeight) / 2),
                new Rect(0, top, width, top + stripHeight), null);
        return out;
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
