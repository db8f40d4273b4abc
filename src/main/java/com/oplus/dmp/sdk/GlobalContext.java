/*
 * Holds the SDK's context in a static field and builds package-scoped names from it.
 */
package com.oplus.dmp.sdk;

import android.app.ActivityThread;
import android.content.Context;

/**
 * The application the SDK runs in.
 */
public class GlobalContext {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        // Until setContext is called, or after it is given null, the process's current application
        // is used.
        return sContext != null ? sContext : ActivityThread.currentApplication();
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
