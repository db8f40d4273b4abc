/*
 * Answers package questions either by comparing a name with fixed constants or by asking the
 * PackageManager. Lookup failures come back as false or null instead of exceptions, so callers
 * need no try blocks.
 */
package com.android.launcher2.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Package checks shared by the home key, function key and remote receivers: which package is this
 * launcher, which is the legacy app manager, whether a package is installed, and its product id.
 */
public class PackageUtil {

    private static final String LAUNCHER_PACKAGE_NAME = "com.android.launcher";
    private static final String LEGACY_PACKAGE_NAME = "jp.co.ricoh.advop.legacyappmanager";
    private static final String META_DATA_PRODUCT_ID = "jp.co.ricoh.advop.metadata.ProductId";

    public static boolean isLauncher(String packageName) {
        // Calling equals on the constant lets a null packageName give false instead of throwing.
        return LAUNCHER_PACKAGE_NAME.equals(packageName);
    }

    public static boolean isLegacy(String packageName) {
        return LEGACY_PACKAGE_NAME.equals(packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 is enough here, since only whether the lookup succeeds matters; the returned
            // info is dropped.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            // Either exception means the same thing to callers: the package is treated as not
            // installed.
            return false;
        }
    }

    /** The product id from the package's meta-data; null when the package or the entry is missing. */
    public static String getProductId(Context context, String packageName, Intent intent) {
        try {
            // GET_META_DATA is required, because without it metaData stays null and every lookup
            // would return null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // A package that has no meta-data bundle at all also yields null.
            return info.metaData == null ? null : info.metaData.getString(META_DATA_PRODUCT_ID);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return null;
        }
    }
}
