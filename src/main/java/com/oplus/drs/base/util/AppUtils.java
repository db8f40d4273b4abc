/*
 * Reads the running app's own PackageInfo by package name with no flags. A failed lookup gives
 * null, and both public methods turn that null into an empty string or an empty version name
 * instead of throwing.
 */
package com.oplus.drs.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Version of the app the SDK runs in; empty when it cannot be read.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static String getVersionName(Context context) {
        return versionName(getPackageInfo(context));
    }

    /**
     * The version name and code, e.g. "1.2.0_120".
     */
    public static String getVersionInfo(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Version name and version code are joined by "_". With name "1.2.0" and code 120 the
        // result is "1.2.0_120". A null versionName still gives "_120", and only a failed lookup
        // gives "".
        return info == null ? "" : versionName(info) + "_" + info.getLongVersionCode();
    }

    private static String versionName(PackageInfo info) {
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        // Any exception, including NameNotFoundException, is swallowed, so a failed lookup returns
        // null rather than throwing.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
