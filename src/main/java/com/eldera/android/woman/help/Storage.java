/*
 * Stores and reads strings in one private SharedPreferences file that every caller shares, so any
 * two callers using the same key overwrite each other.
 */
package com.eldera.android.woman.help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储(SharedPreferences)
 */
public class Storage {

	private static final String NAME = "storage";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		// commit() writes to disk on the calling thread before it returns.
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * 未保存过的key返回""
	 */
	public static String getString(Context context, String key) {
		// A stored "" and a key never saved both come back as "", so callers cannot tell them
		// apart.
		return prefs(context).getString(key, "");
	}
}
