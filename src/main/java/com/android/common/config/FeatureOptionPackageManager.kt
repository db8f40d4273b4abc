/*
 * Returns the PackageManager of LauncherApplication's app context, looking it up through that
 * context on each invocation.
 */
package com.android.common.config

import android.content.pm.PackageManager

import com.android.common.LauncherApplication

internal object FeatureOptionPackageManager : () -> PackageManager{
    override fun invoke(): PackageManager {
        return LauncherApplication.getAppContext().packageManager
    }
}
