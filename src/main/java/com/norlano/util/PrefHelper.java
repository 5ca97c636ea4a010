/*
 * Static getters and setters over the app's SharedPreferences, so callers never handle the prefs
 * or editor objects themselves. Reads go to HSApplication.getPrefs with defaults filled in. Each
 * put or remove uses commit, which writes synchronously, so the value is stored before the method
 * returns and the calling thread waits for the write.
 */
package com.norlano.util;

import com.norlano.HSApplication;

/**
 * Typed access to the default SharedPreferences. Writes go through the shared editor of
 * HSApplication and are committed at once.
 */
public class PrefHelper {

	public static boolean getBoolean(String key, boolean defValue) {
		return HSApplication.getPrefs().getBoolean(key, defValue);
	}

	/**
	 * A missing key gives 0.
	 */
	public static int getInt(String key) {
		return getInt(key, 0);
	}

	public static int getInt(String key, int defValue) {
		return HSApplication.getPrefs().getInt(key, defValue);
	}

	/**
	 * A missing key gives "".
	 */
	public static String getString(String key) {
		return HSApplication.getPrefs().getString(key, "");
	}

	public static void putBoolean(String key, boolean value) {
		HSApplication.getPrefsEditor().putBoolean(key, value).commit();
	}

	public static void putInt(String key, int value) {
		HSApplication.getPrefsEditor().putInt(key, value).commit();
	}

	public static void putString(String key, String value) {
		HSApplication.getPrefsEditor().putString(key, value).commit();
	}

	public static void remove(String key) {
		HSApplication.getPrefsEditor().remove(key).commit();
	}
}
