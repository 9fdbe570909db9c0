/*
 * Wraps one named preferences file. Each setValue commits synchronously, so the value is on disk
 * when it returns, and a null value removes the key.
 */
package com.pingan.fcs.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the app's SharedPreferences of the given name.
 */
public class PreferencesHelper {

	private SharedPreferences preferences;

	public PreferencesHelper(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The value stored under key, or null when unset. */
	public String getValue(String key) {
		return preferences.getString(key, null);
	}

	public void setValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
