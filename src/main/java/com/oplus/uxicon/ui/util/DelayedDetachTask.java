/*
 * Compares a package name with the context's own; a null context gives false, and so does a null
 * name, since equals never matches null.
 */
package com.oplus.uxicon.ui.util;

import android.content.Context;

/** Package checks of the icon pack loader. */
final class DelayedDetachTask {
    private DelayedDetachTask() {
    }

    /** Whether the package is the one the context belongs to. */
    static boolean isMatchedPackage(String packageName, Context context) {
        return context != null && context.getPackageName().equals(packageName);
    }
}
