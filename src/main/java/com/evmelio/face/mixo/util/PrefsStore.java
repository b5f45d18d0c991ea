/*
 * Every instance opens the same private preferences file, so a value written through one instance
 * is read by any other.
 */
package com.evmelio.face.mixo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one SharedPreferences file. Missing values read as 0, false or null.
 */
public class PrefsStore {
	static final String PREFS_NAME = "mixo_prefs";

	private final SharedPreferences prefs;

	public PrefsStore(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public long getLong(String key) {
		return prefs.getLong(key, 0);
	}

	public void putLong(String key, long value) {
		// apply writes to disk in the background, and reads in this process see the new value at
		// once.
		prefs.edit().putLong(key, value).apply();
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}
}
