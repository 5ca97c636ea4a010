/*
 * Holds one playback quality choice: an int level and display name fixed at construction, plus a
 * selected flag that starts false and only setSelected changes.
 */
package com.zalsaro.ijkplayer.media;

/**
 * 一个可选的播放清晰度
 */
public class MediaQualityInfo {

    private int quality;
    private String name;
    private boolean selected;

    public MediaQualityInfo(int quality, String name) {
        this.quality = quality;
        this.name = name;
    }

    public int getQuality() {
        return quality;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
