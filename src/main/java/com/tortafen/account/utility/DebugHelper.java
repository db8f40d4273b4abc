/*
 * Static switches for debug output and crash reporting. debugLog and debugToast produce output
 * only while developer mode is on, which setDeveloperModeEnabled toggles at run time. The
 * crashlytics methods forward to Crashlytics and absorb any exception it throws.
 */
package com.tortafen.account.utility;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

public class DebugHelper {
	static String TAG = "DebugHelper";

	private static boolean bDeveloperMode = false;

	public static boolean bUseGoogleAnalytics = false;
	/**
	 * Computed once when the class loads, from the initial bDeveloperMode value (false, which
	 * gives true). Later calls to setDeveloperModeEnabled do not change it.
	 */
	public static boolean bCrashlytics = bDeveloperMode ? false : true;

	public static boolean checkOpen() {
		return bDeveloperMode;
	}

	/**
	 * Lets a caller pass its own per-class flag; output then needs both that flag and developer
	 * mode.
	 */
	public static void debugLog(boolean enabled, String TAG, String msg) {
		if (enabled)
			debugLog(TAG, msg);
	}

	public static void debugLog(String TAG, String msg) {
		// A null tag or message is ignored silently instead of being passed to Log.d.
		if (TAG == null || msg == null)
			return;

		if (checkOpen()) {
			Log.d(TAG, msg);
		}
	}

	public static void debugToast(Context context, String msg) {
		if (context == null || msg == null)
			return;

		if (checkOpen()) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

	public static void setDeveloperModeEnabled(boolean bOpen) {
		bDeveloperMode = bOpen;
	}


	/**
	 * Any exception thrown by Crashlytics is printed and dropped, so reporting never propagates to
	 * the caller. The three catches all do the same thing.
	 */
	public static void crashlyticsLogException(Exception exception) {
		try {
        	Crashlytics.logException(exception);
        } catch (IllegalThreadStateException ie) {
        	ie.printStackTrace();
        } catch (IllegalStateException ise) {
        	ise.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
		}
	}

	/**
	 * A separate overload is needed because OutOfMemoryError is an Error, not an Exception, so the
	 * method above cannot accept it.
	 */
	public static void crashlyticsLogException(OutOfMemoryError error) {
		try {
        	Crashlytics.logException(error);
        } catch (IllegalThreadStateException ie) {
        	ie.printStackTrace();
        } catch (IllegalStateException ise) {
        	ise.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
		}
	}

	public static void crashlyticsLog(String log) {
		try {
        	Crashlytics.log(log);
        } catch (IllegalThreadStateException ie) {
        	ie.printStackTrace();
        } catch (IllegalStateException ise) {
        	ise.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
		}
	}


}
