/*
 * Immutable notice that a download task has begun, set once through the constructor; only the task
 * id is readable, so a receiver can match the event to its task but reads nothing else from it.
 */
package com.norlano.event;

import com.yolanda.nohttp.Headers;

/**
 * 开始下载事件.
 */
public class OnStartEvent {

    private int taskId;
    private boolean isResume;
    private long rangeSize;
    private Headers headers;
    private long allCount;

    /**
     * isResume and rangeSize tell whether and from which byte an earlier download goes on;
     * allCount is the whole file size.
     */
    public OnStartEvent(int taskId, boolean isResume, long rangeSize, Headers headers, long allCount) {
        this.taskId = taskId;
        this.isResume = isResume;
        this.rangeSize = rangeSize;
        this.headers = headers;
        this.allCount = allCount;
    }

    public int getTaskId() {
        return taskId;
    }
}
