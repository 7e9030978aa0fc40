/*
 * Stores and reads string values by key in the private preferences file "vte"; MyReceiver and
 * GestureEditActivity use it for their flags and codes.
 */
package com.valnenix.utils;

import android.content.Context;

/** The app's one preferences file; values are kept as text. */
public class SharedPreferencesUtils {
	private static final String FILE = "vte";

	public static void put(Context c, String key, Object value) {
		// commit writes to disk before returning. String.valueOf stores 5 as "5" and null as
		// "null".
		c.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, String.valueOf(value)).commit();
	}

	public static String getString(Context c, String key, String def) {
		return c.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, def);
	}
}
