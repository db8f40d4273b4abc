/*
 * Thin wrappers over Toast.makeText. Neither shows the toast, so callers must call show; the
 * gravity variant places it with zero x and y offsets.
 */
package com.privilin.loginplugin.views;

import android.content.Context;
import android.widget.Toast;

/**
 * The pay views' toasts, optionally placed by gravity.
 */
public class ToastHelper {
	public static Toast makeText(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Toast makeTextWithGravity(Context context, int gravity, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(gravity, 0, 0);
		return toast;
	}
}
