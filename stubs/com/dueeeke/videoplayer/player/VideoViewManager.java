/* Stand-in for the dkplayer library (com.dueeeke.videoplayer, not served), written from the app's callers:
 * keeps the VideoView that plays now, so only one plays at a time and it can be released from anywhere. */
package com.dueeeke.videoplayer.player;

public class VideoViewManager {
    private static final VideoViewManager INSTANCE = new VideoViewManager();
    private VideoView current;

    private VideoViewManager() {
    }

    public static VideoViewManager instance() {
        return INSTANCE;
    }

    /** A view that starts playing stops the one that played before. */
    void setCurrentVideoPlayer(VideoView videoView) {
        if (current != null && current != videoView) {
            current.release();
        }
        current = videoView;
    }

    void clearCurrentVideoPlayer(VideoView videoView) {
        if (current == videoView) {
            current = null;
        }
    }

    public void releaseVideoPlayer() {
        if (current != null) {
            current.release();
            current = null;
        }
    }
}
