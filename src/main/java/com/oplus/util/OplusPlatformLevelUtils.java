/*
 * Reads the animation level from a persistent system property on every call, so a changed value
 * shows up at once; the Gaussian blur level is that same value. The context passed to getInstance
 * is never used.
 */
package com.oplus.util;

import android.content.Context;
import android.os.SystemProperties;

/**
 * The device's platform levels (1 the highest .. 4 the lowest) for animations and blur, as the
 * system sets them in its animation level property; level 2 when none is set.
 */
public class OplusPlatformLevelUtils {
    public static final int LEVEL_LOW = 4;
    private static final int LEVEL_DEFAULT = 2;
    private static volatile OplusPlatformLevelUtils sInstance;

    public static OplusPlatformLevelUtils getInstance(Context context) {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that skip the lock.
        if (sInstance == null) {
            synchronized (OplusPlatformLevelUtils.class) {
                if (sInstance == null) {
                    sInstance = new OplusPlatformLevelUtils();
                }
            }
        }
        return sInstance;
    }

    public int getPlatformAnimationLevel() {
        return SystemProperties.getInt("persist.sys.oplus.anim_level", LEVEL_DEFAULT);
    }

    public int getPlatformGaussianLevel() {
        return getPlatformAnimationLevel();
    }
}
