/*
 * Mutable holder used by the download lists and the finished list; every setter stores its value
 * unchanged, so ranges such as progress 0 to 100 or downloadState 0 to 2 hold only as callers keep
 * them. VideoFinishFragment reuses the same type for whole courses, putting the course id, name
 * and cover in videoId, videoName and videoImage and the summed size of the course's downloaded
 * videos in videoSize. VideoUnFinishFragment fills videoId, videoName, videoSize, progress and
 * downloadState from the download table, and leaves the other fields at their defaults, null or 0.
 */
package com.norlano.entity;

/**
 * One course video: ids and names, play urls (url, urlPrefix ad, urlSuffix closing clip), the
 * anti-leech fileKey, watermark times, live/audition flags and the server's notice (message,
 * action), plus download state (progress in percent, state 0 downloading, 1 paused, 2 done) and
 * list UI state (checked, editMode).
 */
public class VideoEntity {

    /**
     * In course rows built by VideoFinishFragment this holds the course id, which is sent on as
     * the uid extra and used to find and delete the course's videos.
     */
    private String videoId;
    private String videoName;
    private String videoImage;
    private String courseId;
    private String courseName;
    private String courseImage;
    private String teamName;
    private int videoCount;
    private String url;
    private String urlPrefix;
    private String urlSuffix;
    private String fileKey;
    private int waterShow;
    private int waterHide;
    private int isLive;
    private int auditionTime;
    private String message;
    private String action;
    private String actionUrl;
    /**
     * Filled from the download table's videoProgress column for rows of the unfinished list.
     */
    private int progress;
    private int downloadProgress;
    private long downloadedSize;
    /**
     * Kept as a plain int read from the downloadState column, so values outside 0 to 2 are passed
     * to the list adapter unchecked.
     */
    private int downloadState;
    private boolean downloadable;
    /**
     * For a course row this is the sum over its downloaded videos, e.g. videos of 300 and 500 give
     * 800, in whatever unit the videoSize column holds.
     */
    private long videoSize;
    /**
     * Both list fragments reset checked and editMode to false on every reload, so a selection does
     * not survive a list refresh.
     */
    private boolean checked;
    private boolean editMode;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseImage() {
        return courseImage;
    }

    public void setCourseImage(String courseImage) {
        this.courseImage = courseImage;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public String getUrlSuffix() {
        return urlSuffix;
    }

    public void setUrlSuffix(String urlSuffix) {
        this.urlSuffix = urlSuffix;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public int getWaterShow() {
        return waterShow;
    }

    public void setWaterShow(int waterShow) {
        this.waterShow = waterShow;
    }

    public int getWaterHide() {
        return waterHide;
    }

    public void setWaterHide(int waterHide) {
        this.waterHide = waterHide;
    }

    public int getIsLive() {
        return isLive;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public int getAuditionTime() {
        return auditionTime;
    }

    public void setAuditionTime(int auditionTime) {
        this.auditionTime = auditionTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
