/*
 * Sends debug and error lines to Android's log under one tag, so a single filter shows them.
 */
package com.privilin.lib.Utils;

import android.util.Log;

/**
 * Logs of the sign-in plugin, under one tag.
 */
public class LogUtil {
	private static final String TAG = "privilin";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
