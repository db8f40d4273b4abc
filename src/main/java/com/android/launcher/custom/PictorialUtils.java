/*
 * Lazily created singleton with one method, unInstallRmGlPictorial, whose body is empty, so calls
 * to it have no effect.
 */
package com.android.launcher.custom;

import android.content.Context;

/**
 * 定妆照相关
 */
public class PictorialUtils {

    private static final String TAG = "PictorialUtils";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PictorialUtils sInstance;

    public static PictorialUtils getInstance() {
        if (sInstance == null) {
            synchronized (PictorialUtils.class) {
                if (sInstance == null) {
                    sInstance = new PictorialUtils();
                }
            }
        }
        return sInstance;
    }

    private PictorialUtils() {
    }

    public void unInstallRmGlPictorial(Context context) {
    }
}
