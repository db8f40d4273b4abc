/*
 * Returns true only when the safe-center package's meta-data holds the privacy-lock key equal to
 * 1. A missing package, missing meta-data or any other value gives false.
 */
package com.android.launcher.filter

import android.content.Context
import android.content.pm.PackageManager
import com.oplus.basecommon.log.LogUtils

internal class DeepProtectedAppsManagerIsSupportPrivacyLock2(private val context: Context) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return try {
            // Flag 128 is PackageManager.GET_META_DATA, so metaData is filled in.
            @Suppress("DEPRECATION")
            val metaData = context.packageManager.getApplicationInfo("com.oplus.safecenter",
                128).metaData
            metaData?.getInt("com.oplus.safecenter.support.privacylock") == 1
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.e("DeepProtectedAppsManager", "SafeCenter is not found")
            false
        }
    }
}
