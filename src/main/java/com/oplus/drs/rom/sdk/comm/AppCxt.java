package com.oplus.drs.rom.sdk.comm;

import android.content.Context;

/**
 * Holds the application context the DRS SDK was started with.
 */
public final class AppCxt {
    private static volatile Context sContext;

    private AppCxt() {
    }

    public static void set(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getOrNull() {
        return sContext;
    }

    public static Context get() {
        Context context = sContext;
        if (context == null) {
            throw new IllegalStateException("AppCxt is not set");
        }
        return context;
    }
}
