package com.norlano.interfaces;

/**
 * 播放视频
 */
public interface PlayVideoListener {
    /**
     * waterShow and waterHide (the watermark's show and hide times) are passed through as given.
     */
    void onPlayVideo(String videoId, String videoName, String fileKey, int waterShow, int waterHide);
}
