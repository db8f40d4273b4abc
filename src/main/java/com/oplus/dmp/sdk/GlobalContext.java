package com.oplus.dmp.sdk;

import android.app.ActivityThread;
import android.content.Context;

/**
 * The application the SDK runs in.
 */
public class GlobalContext {
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    /**
     * A name of this package, such as an authority: the package name followed by suffix.
     */
    public static String getPackageConst(String suffix) {
        return getPackageName() + suffix;
    }
}
