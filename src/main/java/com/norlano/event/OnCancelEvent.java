package com.norlano.event;

/**
 * 停止下载事件.
 */
public class OnCancelEvent {

    private int taskId;
    /**
     * Fixed at construction; subscribers match it against their own task ids.
     */
    public OnCancelEvent(int taskId) {
        this.taskId = taskId;
    }
    public int getTaskId() {
        return taskId;
    }
}
