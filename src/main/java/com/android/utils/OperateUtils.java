/*
 * Holds demo-feature constants and a demo-state check that returns true for any context without
 * reading it.
 */
package com.android.utils;

import android.content.Context;

public class OperateUtils {
	private static final String TAG = OperateUtils.class.getSimpleName();
	public static final String DEMO_PACKAGE_NAME = "com.gla.demo";
	public static final int FEATURE_DEMO = 0;

	public static boolean readGlaDemoState(Context context) {
		boolean bShow = true;
		return bShow;
	}
}
