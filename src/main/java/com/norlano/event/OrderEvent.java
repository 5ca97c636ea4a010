package com.norlano.event;

/**
 * 订单事件
 */
public class OrderEvent {
}
