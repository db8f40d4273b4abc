// Stand-in for the phone maker's UI widget library (not served): its log.
package com.garberex.appcompat.log;

import android.util.Log;

public class COUILog {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
