package com.norlano.event;

/**
 * 不携带数据的事件
 */
public class DefaultNullEvent {
}
