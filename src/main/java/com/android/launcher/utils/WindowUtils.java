/*
 * Keeps at most one popup attached, through static state. Show first removes the previous view,
 * then adds the new one centered and sized to its content. Hide removes the view through the same
 * window manager that added it.
 */
package com.android.launcher.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * One popup at a time over the activity's window.
 */
public class WindowUtils {
	private static WindowManager sWindowManager;
	private static View sPopupView;

	/** A popup already shown is replaced. */
	public static void showPopupWindow(Context context, View view) {
		hidePopupWindow();
		sWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		sWindowManager.addView(view, params);
		sPopupView = view;
	}

	public static void hidePopupWindow() {
		if (sPopupView != null) {
			sWindowManager.removeView(sPopupView);
			// Clearing the field makes a second hide call do nothing.
			sPopupView = null;
		}
	}
}
