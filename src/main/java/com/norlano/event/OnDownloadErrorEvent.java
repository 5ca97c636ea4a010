/*
 * Pairs a task id with an exception, both fixed at construction; getTaskId exposes the id.
 */
package com.norlano.event;

/**
 * 下载出错事件.
 */
public class OnDownloadErrorEvent {

    private int taskId;
    private Exception error;


    public OnDownloadErrorEvent(int taskId, Exception error) {
        this.taskId = taskId;
        this.error = error;
    }

    public int getTaskId() {
        return taskId;
    }
}
