/*
 * Tells whether an install reason code marks a package restored from a device backup, by comparing
 * it with the platform's device-restore constant.
 */
package com.android.launcher3.pm;

import android.content.pm.PackageManager;

/**
 * Facts about how packages were installed.
 */
public class InstallSessionHelper {

    /** Whether a package with this install reason came from restoring a device backup. */
    public static boolean isRestoreByInstallReason(int installReason) {
        return installReason == PackageManager.INSTALL_REASON_DEVICE_RESTORE;
    }
}
