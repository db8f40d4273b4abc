/*
 * Gets the current Application from the hidden ActivityThread.currentApplication. getOrNull passes
 * a null through unchanged. get turns that null into an IllegalStateException, for code that
 * cannot go on without an application.
 */
package com.oplus.drs.rom.sdk.comm;

import android.app.ActivityThread;
import android.content.Context;

/**
 * The application the DRS SDK runs in.
 */
public final class AppCxt {

    private AppCxt() {
    }

    public static Context getOrNull() {
        return ActivityThread.currentApplication();
    }

    public static Context get() {
        Context context = getOrNull();
        // No Application exists yet, so fail loudly instead of handing null to the caller.
        if (context == null) {
            throw new IllegalStateException("no application");
        }
        return context;
    }
}
