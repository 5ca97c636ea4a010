package com.norlano.interfaces;

/**
 * 播放视频
 */
public interface PlayVideoListener {
    /**
     * Width and height are passed through as given; no unit is imposed here.
     */
    void onPlayVideo(String url, String title, String preimg, int width, int height);
}
