/*
 * Answers whether a feature key is supported by asking AppFeatureProviderUtils through the
 * application context's content resolver. checkFeature, isFeatureEnabled and AppFeatureHelper all
 * route to isFeatureSupported. The d helper doesn't check features: it appends an array's text and
 * a label to the caller's builder and returns that same builder.
 */
package com.android.common.util;

import android.content.Context;

import com.android.common.LauncherApplication;
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;

import java.util.Arrays;

/** Looks a launcher feature key up in the app feature provider (on behalf of AppFeatureUtils). */
public final class AppFeatureChecker {
    private AppFeatureChecker() {
    }

    /** @param owner the AppFeatureUtils companion the lookup is made for */
    public static boolean isFeatureSupported(Object owner, String key) {
        Context context = LauncherApplication.getAppContext();
        // Until an application context exists, every key reads as unsupported instead of failing.
        return context != null && AppFeatureProviderUtils.isFeatureSupport(context.getContentResolver(), key);
    }

    public static boolean checkFeature(Object owner, String key) {
        return isFeatureSupported(owner, key);
    }

    public static boolean isFeatureEnabled(Object owner, String key) {
        return isFeatureSupported(owner, key);
    }

    /** Appends the offsets and the next label to a log line being built. */
    public static StringBuilder d(float[] offsets, StringBuilder builder, String text) {
        return builder.append(Arrays.toString(offsets)).append(text);
    }
}
