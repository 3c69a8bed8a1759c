package com.tordezo.apublic.playback;

/**
 * Filter passed to PreviewSection.bind. PlaybackData's bind ignores it.
 */
public enum ShowMode {
    SHOW_MODE_PIC, //显示照片
    SHOW_MODE_VIDEO, //显示视频
    SHOW_MODE_PANO,  //显示全景
    SHOW_MODE_ALL  //显示全部

}
