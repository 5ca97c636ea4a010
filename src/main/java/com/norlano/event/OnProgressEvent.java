/*
 * Immutable progress report for one download task; the fields are set once in the constructors and
 * only read afterwards, and the three-argument form delegates to the four-argument one.
 */
package com.norlano.event;

/**
 * 下载进度事件.
 */
public class OnProgressEvent {

    private int taskId;
    private int progress;
    private long current;
    private long total;

    /**
     * Used where the total is not known; getTotal then gives 0.
     */
    public OnProgressEvent(int taskId, int progress, long current) {
        // Delegating keeps one place that assigns the fields.
        this(taskId, progress, current, 0);
    }

    /**
     * progress is in percent; current and total count the same unit, e.g. bytes or words.
     */
    public OnProgressEvent(int taskId, int progress, long current, long total) {
        this.taskId = taskId;
        this.progress = progress;
        this.current = current;
        this.total = total;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getProgress() {
        return progress;
    }

    public long getCurrent() {
        return current;
    }

    public long getTotal() {
        return total;
    }
}
