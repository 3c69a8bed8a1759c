/* Stand-in for the dkplayer library (com.dueeeke.videoplayer, not served), written from the app's callers:
 * told of a VideoView's play-state changes (VideoView.STATE_*) and player-mode changes. */
package com.dueeeke.videoplayer.listener;

public interface OnVideoViewStateChangeListener {
    void onPlayerStateChanged(int playerState);

    void onPlayStateChanged(int playState);
}
