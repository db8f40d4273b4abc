/*
 * Static helpers around resolving intents through the PackageManager: isIntentUsable tells whether
 * any default-category activity answers an intent, and compatUnUsableIntent swaps an intent for
 * its package's launcher intent.
 */
package com.oplus.fancyicon.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Intent checks for the intent command: whether an intent resolves, and a launcher intent of the
 * same package in place of one that doesn't.
 */
public class IntentUtils {
    public static final String CAMERA_PKG = "com.oplus.camera";
    public static final String GALLERY_PKG = "com.coloros.gallery3d";

    public static boolean isIntentUsable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && !list.isEmpty();
    }

    /** The package's launch intent with the original flags, or the intent itself if it has none. */
    public static Intent compatUnUsableIntent(Context context, Intent intent) {
        // An explicit component's package takes precedence over the package set on the intent.
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (pkg == null) {
            return intent;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (launch == null) {
            return intent;
        }
        // setFlags replaces the launch intent's flags rather than adding to them.
        launch.setFlags(intent.getFlags());
        return launch;
    }
}
