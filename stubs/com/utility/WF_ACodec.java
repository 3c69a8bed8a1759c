/* Stand-in for the WF codec SDK's audio decoder (WF_ACodec over the vendor's native build, not served):
 * decodes to 16-bit little-endian PCM. audio_type "g711a" (the default) is decoded here in Java (ITU-T G.711
 * A-law); "aac" (ADTS) is handed to a Debian `ffmpeg` on PATH per handle (see FfmpegPipe), whose PCM comes
 * back as it is ready. Returns the number of PCM bytes (also put in outLength[0]) or -1 when none. */
package com.utility;

import java.io.IOException;
import java.util.Arrays;

public class WF_ACodec {

    private static final PipeHandles<Decoder> decoders = new PipeHandles<>(Decoder::new);

    private static class Decoder extends PipeHandles.Slot {
        String audioType = "g711a";
    }

    public static int WFAC_Init() {
        return 0;
    }

    public static int WFAC_Uninit() {
        decoders.closeAll();
        return 0;
    }

    public static int WFAC_Create(int[] handle) {
        decoders.create(handle);
        return 0;
    }

    public static int WFAC_Destroy(int[] handle) {
        decoders.destroy(handle);
        return 0;
    }

    /** audio_type: "g711a" or "aac". */
    public static int WFAC_SetProperty(int handle, String key, String value) {
        Decoder d = get(handle);
        if (d == null) {
            return -1;
        }
        if ("audio_type".equals(key)) {
            d.audioType = value;
        }
        return 0;
    }

    /** outLength[0]: out's capacity on entry, PCM bytes written on return. */
    public static int WFAC_Decode(int handle, byte[] in, int inLength, byte[] out, int[] outLength) {
        Decoder d = get(handle);
        if (d == null) {
            return -1;
        }
        if ("aac".equals(d.audioType)) {
            if (d.pipe == null) {
                try {
                    d.pipe = new FfmpegPipe(Arrays.asList("-fflags", "nobuffer", "-f", "aac"),
                            Arrays.asList("-f", "s16le"), false);
                } catch (IOException e) {
                    System.out.println("WFAC_Decode: " + e);
                    return -1;
                }
            }
            if (!d.pipe.write(in, inLength)) {
                return -1;
            }
            byte[] pcm = d.pipe.takeBytes(outLength[0], 10);
            if (pcm.length == 0) {
                return -1;
            }
            System.arraycopy(pcm, 0, out, 0, pcm.length);
            outLength[0] = pcm.length;
            return pcm.length;
        }
        int n = Math.min(inLength, outLength[0] / 2);
        for (int i = 0; i < n; i++) {
            int sample = alaw(in[i]);
            out[2 * i] = (byte) sample;
            out[2 * i + 1] = (byte) (sample >> 8);
        }
        outLength[0] = n * 2;
        return n * 2;
    }

    /** ITU-T G.711 A-law to linear 16-bit. */
    private static int alaw(byte code) {
        int a = (code ^ 0x55) & 0xff;
        int exponent = (a & 0x70) >> 4;
        int mantissa = a & 0x0f;
        int sample = exponent == 0 ? (mantissa << 4) + 8 : ((mantissa << 4) + 0x108) << (exponent - 1);
        return (a & 0x80) != 0 ? sample : -sample;
    }

    private static Decoder get(int handle) {
        return decoders.get(handle);
    }
}
