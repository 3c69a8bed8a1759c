/*
 * Receives image taps and video playing, paused and completed events from preview pages.
 */
package com.tordezo.apublic.playback.preview;

public interface PreviewCallback {
    void onImageClick();

    void onVideoPlaying();

    void onVideoPaused();

    void onVideoCompleted();
}
