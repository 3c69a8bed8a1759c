/* Stand-in for the WF codec SDK's video decoder (WF_VCodec over the vendor's native ffmpeg build, not
 * served): each decoder handle runs one Debian `ffmpeg` on PATH (see FfmpegPipe) that turns the coded
 * stream (H.264 Annex B by default, MPEG-4 part 2 after input_data_type=mpeg4) into I420 frames.
 * WFVC_Decode feeds one coded frame and hands back the newest decoded picture if one is ready (ffmpeg
 * needs about a second to start, then lags a frame or two): 0 and out/outLen/width/height filled, or -1
 * for "no picture yet". ffmpeg keeps the picture size it started with, so an H.264 SPS that differs from the
 * last one (a new sequence, e.g. another size) starts a fresh ffmpeg for the handle. */
package com.utility;

import java.io.IOException;
import java.util.Arrays;

public class WF_VCodec {

    private static final PipeHandles<Decoder> decoders = new PipeHandles<>(Decoder::new);

    private static class Decoder extends PipeHandles.Slot {
        String inputType = "h264";
        byte[] sps;
    }

    public static int WFVC_Init() {
        return 0;
    }

    public static int WFVC_Uninit() {
        decoders.closeAll();
        return 0;
    }

    public static int WFVC_Create(int[] handle) {
        decoders.create(handle);
        return 0;
    }

    public static int WFVC_Destroy(int[] handle) {
        decoders.destroy(handle);
        return 0;
    }

    /** input_data_type: "mpeg4" or "h264" (before the first decode). */
    public static int WFVC_SetProperty(int handle, String key, String value) {
        Decoder d = get(handle);
        if (d == null) {
            return -1;
        }
        if ("input_data_type".equals(key)) {
            d.inputType = value;
        }
        return 0;
    }

    /**
     * Decodes in[0..inLength). outLength[0] holds out's capacity on entry and the picture's byte count on
     * return; width/height get its size. The four unused arguments are the SDK's optional outputs.
     */
    public static int WFVC_Decode(int handle, byte[] in, int inLength, byte[] out, int[] outLength,
                                  int[] unused1, int[] unused2, int[] unused3, int[] unused4, int[] width, int[] height) {
        Decoder d = get(handle);
        if (d == null) {
            return -1;
        }
        byte[] sps = "mpeg4".equals(d.inputType) ? null : sps(in, inLength);
        if (sps != null && d.sps != null && !Arrays.equals(sps, d.sps) && d.pipe != null) {
            d.pipe.close();
            d.pipe = null;
        }
        if (sps != null) {
            d.sps = sps;
        }
        if (d.pipe == null) {
            try {
                d.pipe = new FfmpegPipe(
                        Arrays.asList("-probesize", "32", "-analyzeduration", "0", "-fflags", "nobuffer",
                                "-flags", "low_delay", "-threads", "1", "-f", "mpeg4".equals(d.inputType) ? "m4v" : "h264"),
                        Arrays.asList("-f", "rawvideo", "-pix_fmt", "yuv420p"), true);
            } catch (IOException e) {
                System.out.println("WFVC_Decode: " + e);
                return -1;
            }
        }
        if (!d.pipe.write(in, inLength)) {
            return -1;
        }
        byte[] frame = d.pipe.takeFrame(30);
        if (frame == null || frame.length > outLength[0]) {
            return -1;
        }
        System.arraycopy(frame, 0, out, 0, frame.length);
        outLength[0] = frame.length;
        width[0] = d.pipe.width();
        height[0] = d.pipe.height();
        return 0;
    }

    /** The first SPS NAL unit (type 7) in an Annex B buffer, or null. */
    private static byte[] sps(byte[] in, int length) {
        for (int i = 0; i + 3 < length; i++) {
            if (in[i] == 0 && in[i + 1] == 0 && in[i + 2] == 1 && (in[i + 3] & 0x1f) == 7) {
                int end = i + 3;
                while (end + 2 < length && !(in[end] == 0 && in[end + 1] == 0 && (in[end + 2] == 1 || in[end + 2] == 0))) {
                    end++;
                }
                return Arrays.copyOfRange(in, i + 3, end + 2 < length ? end : length);
            }
        }
        return null;
    }

    private static Decoder get(int handle) {
        return decoders.get(handle);
    }
}
