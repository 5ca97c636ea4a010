/*
 * Shows short-duration toasts. The overloads without a Context use HSApplication.getContext(), and
 * the resource overloads resolve the string first, so every path ends in show(Context, String).
 */
package com.norlano.widget;

import android.content.Context;
import android.widget.Toast;

import com.norlano.HSApplication;

/**
 * Short toast messages. Without a Context the application context is used.
 */
public class CustomToast {

    public static void show(String text) {
        show(HSApplication.getContext(), text);
    }

    public static void show(int resId) {
        show(HSApplication.getContext(), resId);
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
