/*
 * Forwards tagged messages to android.util.Log at five levels, but only when DEBUG or DEBUG_ALL is
 * true. DEBUG_ALL defaults to true when its property is unset, so messages are dropped only when
 * that property is explicitly false and DEBUG is also false. Both flags are read once, when the
 * class loads.
 */
package com.oplus.flexibletask.utils;

import android.os.SystemProperties;
import android.util.Log;

public class LogUtils {
	public static final boolean DEBUG_ALL = SystemProperties.getBoolean("persist.debug.flexiblewindow", true);
	/**
	 * Not final, so other code may switch it at runtime; logging stays on regardless while
	 * DEBUG_ALL is true.
	 */
	public static boolean DEBUG = SystemProperties.getBoolean("persist.sys.assert.panic", false);

	public static void d(String tag, String msg) {
		if (DEBUG || DEBUG_ALL) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG || DEBUG_ALL) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG || DEBUG_ALL) {
			Log.i(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG || DEBUG_ALL) {
			Log.v(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG || DEBUG_ALL) {
			Log.w(tag, msg);
		}
	}

	/**
	 * Prefixes the task id: for id 7 and "moved", it logs "task 7 : moved".
	 */
	public static void d(String tag, int taskId, String msg) {
		if (DEBUG || DEBUG_ALL) {
			Log.d(tag, "task " + taskId + " : " + msg);
		}
	}
}
