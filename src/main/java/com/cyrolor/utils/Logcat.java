/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.cyrolor.utils;

import android.util.Log;

/** Debug log of the car screens' classes. */
public class Logcat {

    private static final String TAG = "Cyrolor";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
