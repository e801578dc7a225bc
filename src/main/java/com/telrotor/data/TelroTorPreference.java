package com.telrotor.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the SharedPreferences file named by name.
 */
public class TelroTorPreference {
	/**
	 * Returns "" when the key is missing.
	 */
	public static String getStr(Context context, String name, String key) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static void save(Context context, String name, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}
}
