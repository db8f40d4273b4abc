/*
 * Global debug switch: log writes to Logcat at debug level only while developer mode is on.
 * Developer mode starts off and is changed through setDeveloperModeEnabled.
 */
package com.tortafen.lib.telematics.utility;

import android.util.Log;

public class DebugHelper {

    private static boolean bDeveloperMode = false;
    static String TAG = "DebugHelper";
    private static boolean bDeveloperUrl = false;

    /**
     * Check if open the debug mode to Log.
     */
    public static boolean checkOpen() {
        return bDeveloperMode;
    }

    /**
     * bDeveloperUrl starts false, and nothing in this class assigns it.
     */
    public static boolean checkOpenDevUrl() {
    	return	bDeveloperUrl;
    }

    public static void log(String TAG, String message) {

        // A null tag or a null message is dropped silently instead of being passed to Log.d.
        if (TAG == null || message == null || !checkOpen()) {
            return;
        }

        Log.d(TAG, message);
    }

    public static void setDeveloperModeEnabled(boolean isEnabled) {
    	bDeveloperMode = isEnabled;
    }
}
