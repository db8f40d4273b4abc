/*
 * Each method passes the message on unchanged: d and debug go to LogUtil.d, and e, error and
 * logFailure go to LogUtil.e.
 */
package com.privilin.lib.Utils;

/**
 * The pay views' log: debug and error lines go to LogUtil.
 */
public class LogUtils {
	public static void d(String msg) {
		LogUtil.d(msg);
	}

	public static void debug(String msg) {
		LogUtil.d(msg);
	}

	public static void e(String msg) {
		LogUtil.e(msg);
	}

	public static void error(String msg) {
		LogUtil.e(msg);
	}

	public static void logFailure(String msg) {
		LogUtil.e(msg);
	}
}
