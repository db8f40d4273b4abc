/*
 * Loads a native library on class load and exposes its key getter.
 */
package com.android.launcher.utils;

public class UMLoader {
    static {
        System.loadLibrary("jni_umloader");
    }
    public native static String getAppKey();
}
