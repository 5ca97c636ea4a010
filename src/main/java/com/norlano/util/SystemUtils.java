/*
 * Reads device identity from system settings. getDeviceId never returns null, so callers can use
 * the result in string operations directly.
 */
package com.norlano.util;

import android.content.Context;
import android.provider.Settings;

public class SystemUtils {

	/**
	 * The device's ANDROID_ID, or "" when the system has none.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
