/*
 * Thin wrappers over android.util.Log at debug, info and warn levels. Each call checks the flag
 * again, so a change to debugMode at run time applies to the next message.
 */
package com.norlano.util;

import android.text.TextUtils;
import android.util.Log;

import com.norlano.HSApplication;

/**
 * android.util.Log, written only in debug mode: when the "debug" pref (HSApplication.debugMode)
 * holds a non-empty value.
 */
public class MyLog {

	private static boolean isEnabled() {
		return !TextUtils.isEmpty(HSApplication.debugMode);
	}

	public static void debug(String tag, String msg) {
		if (isEnabled()) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isEnabled()) {
			Log.i(tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (isEnabled()) {
			Log.w(tag, msg);
		}
	}
}
