/*
 * Pairs a task id with a file path, both fixed at construction; getFilePath exposes the path.
 */
package com.norlano.event;

/**
 *
 * 下载结束事件发布.
 */
public class OnFinishEvent {

    private int taskId;
    private String filePath;

    public OnFinishEvent(int taskId, String filePath) {
        this.taskId = taskId;
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
