/*
 * Gives AppFeatureUtils a second entry point to the feature lookup, returning
 * AppFeatureChecker.isFeatureSupported's answer unchanged.
 */
package com.android.common.util;

/** Looks a launcher feature key up in the app feature provider (on behalf of AppFeatureUtils). */
public final class AppFeatureHelper {
    private AppFeatureHelper() {
    }

    /** @param owner the AppFeatureUtils companion the lookup is made for */
    public static boolean isSupported(Object owner, String key) {
        return AppFeatureChecker.isFeatureSupported(owner, key);
    }
}
