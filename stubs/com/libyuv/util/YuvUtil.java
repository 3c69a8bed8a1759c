/* Stand-in for the app's libyuv JNI wrapper (com.libyuv.util.YuvUtil over libyuvutil.so, not served):
 * scaleYUV scales an I420 frame (Y plane, then U, then V, each chroma plane a quarter of Y) into another
 * I420 buffer, in plain Java. Filter mode 0 (libyuv's kFilterNone) samples the nearest pixel; any other
 * mode interpolates bilinearly. */
package com.libyuv.util;

public class YuvUtil {

    /** Returns 0, or -1 when a size is not positive or a buffer is too small. */
    public static int scaleYUV(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth, int dstHeight, int filterMode) {
        if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0
                || src.length < i420Size(srcWidth, srcHeight) || dst.length < i420Size(dstWidth, dstHeight)) {
            return -1;
        }
        int srcCw = (srcWidth + 1) / 2, srcCh = (srcHeight + 1) / 2;
        int dstCw = (dstWidth + 1) / 2, dstCh = (dstHeight + 1) / 2;
        int srcY = srcWidth * srcHeight, dstY = dstWidth * dstHeight;
        int srcC = srcCw * srcCh, dstC = dstCw * dstCh;
        scalePlane(src, 0, srcWidth, srcHeight, dst, 0, dstWidth, dstHeight, filterMode);
        scalePlane(src, srcY, srcCw, srcCh, dst, dstY, dstCw, dstCh, filterMode);
        scalePlane(src, srcY + srcC, srcCw, srcCh, dst, dstY + dstC, dstCw, dstCh, filterMode);
        return 0;
    }

    private static int i420Size(int w, int h) {
        return w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2);
    }

    private static void scalePlane(byte[] src, int srcOff, int sw, int sh, byte[] dst, int dstOff, int dw, int dh, int filterMode) {
        for (int y = 0; y < dh; y++) {
            // centre of the destination pixel, in source pixels
            float fy = (y + 0.5f) * sh / dh - 0.5f;
            for (int x = 0; x < dw; x++) {
                float fx = (x + 0.5f) * sw / dw - 0.5f;
                int value;
                if (filterMode == 0) {
                    int sx = Math.min(sw - 1, Math.max(0, Math.round(fx)));
                    int sy = Math.min(sh - 1, Math.max(0, Math.round(fy)));
                    value = src[srcOff + sy * sw + sx] & 0xff;
                } else {
                    int x0 = Math.max(0, (int) Math.floor(fx)), y0 = Math.max(0, (int) Math.floor(fy));
                    int x1 = Math.min(sw - 1, x0 + 1), y1 = Math.min(sh - 1, y0 + 1);
                    float ax = Math.min(1, Math.max(0, fx - x0)), ay = Math.min(1, Math.max(0, fy - y0));
                    float top = (src[srcOff + y0 * sw + x0] & 0xff) * (1 - ax) + (src[srcOff + y0 * sw + x1] & 0xff) * ax;
                    float bottom = (src[srcOff + y1 * sw + x0] & 0xff) * (1 - ax) + (src[srcOff + y1 * sw + x1] & 0xff) * ax;
                    value = Math.round(top * (1 - ay) + bottom * ay);
                }
                dst[dstOff + y * dw + x] = (byte) value;
            }
        }
    }
}
