/*
 * Asks PackageManager whether the named package holds one fixed permission. Any answer other than
 * granted, including one for an unknown package, gives false.
 */
package com.oplus.settingsdynamic;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    static final String PERMISSION_SAFE_SETTINGS = "com.oplus.permission.safe.SETTINGS";

    public static boolean isPermissionGranted(Context context, String packageName) {
        return context.getPackageManager().checkPermission(PERMISSION_SAFE_SETTINGS, packageName)
                == PackageManager.PERMISSION_GRANTED;
    }
}
