/*
 * Debug output helpers behind two gates: DebugHelper's developer mode and a per-call flag, usually
 * one of the category flags here. logD and toast produce output only when both gates are open.
 * debugLog checks only developer mode, and showToast checks neither.
 */
package com.tortafen.lib.telematics.utility;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class DebugLog {

	public static String TAG_FAVORITE = "FavoriteHelper";
	/**
	 * Both branches of each ternary give false, so every category flag starts false whatever the
	 * developer mode is at class initialisation. The flags are public and non-final, so callers
	 * can switch one on.
	 */
	public static boolean N3_DATA_DIRECTORY_HELPER = DebugHelper.checkOpen()?false:false;
	public static boolean MY_LOCATION_MANAGER = DebugHelper.checkOpen()?false:false;
	public static boolean FAVORITE = DebugHelper.checkOpen()?false:false;
	public static boolean GOOGLE_API = DebugHelper.checkOpen()?false:false;
	public static boolean MY_LIFE_CYLE = DebugHelper.checkOpen()?false:false;

	public static void logD(boolean Debug, String TAG, String message) {

		if (TAG == null || message == null || !DebugHelper.checkOpen()  || !Debug ) {
			return;
		}
		Log.d(TAG, message);
	}    

	public static void toast( Context ctx, boolean Debug, String message) {
		if (ctx == null || message == null || !DebugHelper.checkOpen()  ||  !Debug) {
			return;
		}
		// The "[Debug] " prefix marks the message inside the shown toast.
		showToast(ctx, "[Debug] " + message);
	}    

	public static void showToast(Context ctx, String message) {
		// Shows the toast with no checks; all gating happens in toast.
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}

	public static void debugLog(String label, String message) {
		// Checks developer mode only, with no category flag.
		if (DebugHelper.checkOpen()) {
			Log.d(label, message);
		}
	}

}
