/*
 * Scans video files for the narrowest width, the height from that same file, and the lowest frame
 * rate.
 */
package com.lansosdk.videoeditor;

import android.util.Pair;
import android.util.Size;

public class VideoCutUtils {

    public static Pair<Size, Float> getVideoMinSize(String[] paths) {
        int _width = Integer.MAX_VALUE, _height = Integer.MAX_VALUE;
        float _minFrameRate = Integer.MAX_VALUE;
        // The height comes from the narrowest file but the frame rate can come from any file. If
        // no file prepares, all three values stay at Integer.MAX_VALUE.
        for (String s : paths) {
            MediaInfo mediaInfo = new MediaInfo(s, false);
            if (mediaInfo.prepare()) {
                if (mediaInfo.getWidth() < _width) {
                    _width = mediaInfo.getWidth();
                    _height = mediaInfo.getHeight();
                }
                if (mediaInfo.vFrameRate < _minFrameRate) {
                    _minFrameRate = mediaInfo.vFrameRate;
                }
            }
        }
        return new Pair<>(new Size(_width, _height), _minFrameRate);

    }

}
