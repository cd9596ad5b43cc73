/*
 * Reads and writes boolean flags in the app's default shared preferences; the write uses commit,
 * so it is stored before the call returns.
 */
package com.valsania.chat.takalite;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesSub {
	public static Boolean getBooleanPreference(Context context, String key, Boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void setBooleanPreference(Context context, String key, Boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
