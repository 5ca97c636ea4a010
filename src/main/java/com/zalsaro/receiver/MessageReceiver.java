/*
 * Exposes the com.norlano MessageReceiver unchanged under this package.
 */
package com.zalsaro.receiver;

public class MessageReceiver extends com.norlano.receiver.MessageReceiver{}
