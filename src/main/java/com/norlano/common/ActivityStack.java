/*
 * Keeps pushed activities on one static stack so they can be finished later, either the latest
 * only or all of them. Every method first calls prepareStack, so the stack is created lazily and
 * is never null when used.
 */
package com.norlano.common;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
    public static Stack<Activity> activityStack;

    public static void finishTop() {
        prepareStack();
        if (!activityStack.isEmpty()) {
            // The activity is removed from the stack before finish is called, so it is not
            // finished twice.
            activityStack.pop().finish();
        }
    }

    /**
     * Pops and finishes every pushed activity, most recent first.
     */
    public static void finishAll() {
        prepareStack();
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }

    public static void push(Activity activity) {
        prepareStack();
        activityStack.push(activity);
    }

    private static void prepareStack() {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
    }
}
