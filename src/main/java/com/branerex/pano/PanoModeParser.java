/*
 * Maps a single digit in a file name to a panorama layout mode.
 */
package com.branerex.pano;

public class PanoModeParser {

    public enum PanoMode {
        VERTICAL,
        WIDE,
        BALL,
        PANO_360,
        ARC
    }

    public static PanoMode parseMode(String filePath) {
        PanoMode result = null;
        // This is the fifth character from the end, so "room3.jpg" gives '3' and BALL. Any other
        // character returns null, and paths shorter than five characters throw.
        switch (filePath.charAt(filePath.length() - 5)) {
            case '1': result = PanoMode.VERTICAL; break;
            case '2': result = PanoMode.WIDE; break;
            case '3': result = PanoMode.BALL; break;
            case '4': result = PanoMode.PANO_360; break;
            case '5': result = PanoMode.ARC; break;
        }
        return result;
    }

}
