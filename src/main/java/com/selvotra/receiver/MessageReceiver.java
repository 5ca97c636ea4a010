package com.selvotra.receiver;

/**
 * 消息推送监听器
 */
public class MessageReceiver extends com.norlano.receiver.MessageReceiver {
}
