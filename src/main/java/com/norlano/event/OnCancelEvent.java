package com.norlano.event;

/**
 * 停止下载事件.
 */
public class OnCancelEvent {

    private int requestId;
    /**
     * Fixed at construction; subscribers match it against their own request ids.
     */
    public OnCancelEvent(int requestId) {
        this.requestId = requestId;
    }
    public int getRequestId() {
        return requestId;
    }
}
