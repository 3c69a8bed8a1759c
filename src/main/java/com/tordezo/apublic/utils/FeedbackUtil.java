/*
 * Holds one shared SoundPool of up to ten streams for short sounds and offers a brief vibration.
 * Its load-complete listener plays each sample as soon as it loads, so loadSound both loads and
 * plays a sound.
 */
package com.tordezo.apublic.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

public class FeedbackUtil {
    private final static int MAX_STREAMS = 10;
    public static SoundPool soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

    static {
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Full volume on both channels, priority 0, no looping, normal rate.
                soundPool.play(sampleId, 1, 1, 0, 0, 1);
            }
        });
    }

    public static synchronized void loadSound(Context context, int id) {
        soundPool.load(context, id, 1);
    }

    /**
     * 震动反馈
     */
    public static synchronized void vibrate(Vibrator vibrator) {
        // No initial delay, then a 30 ms pulse, and -1 so the pattern is not repeated.
        long[] pattern = {0, 30};
        vibrator.vibrate(pattern, -1);
    }
}
