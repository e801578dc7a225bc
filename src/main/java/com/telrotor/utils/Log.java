/*
 * Writes info messages under one fixed tag, so they filter together.
 */
package com.telrotor.utils;

public class Log {
	private static final String TAG = "TelroTor";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}
}
