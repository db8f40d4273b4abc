package com.android.common.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Process
import com.oplus.basecommon.log.LogUtils

object PermissionUtil {
    private const val TAG = "PermissionUtil"
    private fun isCallingPackageHasPermission(context: Context, callingPackage: String, permission: String): Boolean {
        return PackageManager.PERMISSION_DENIED != context.packageManager.checkPermission(permission, callingPackage)
    }

    /**
     * Check whether the caller has permission to access
     *
     * @return true if the call comes from this process or the calling package holds one of the safe permissions
     */
    fun hasCallProviderPermission(context: Context, callingPackage: String): Boolean {
        // Calls from this process's own uid pass without any permission check, whatever
        // callingPackage says.
        if (Binder.getCallingUid() == Process.myUid()) {
            LogUtils.d(TAG, "check self call  pass")
            return true
        }
        // Holding either permission is enough. Any result other than PERMISSION_DENIED counts as
        // granted.
        return if (isCallingPackageHasPermission(context, callingPackage, "com.oplus.permission.safe.APP_MANAGER")
            || isCallingPackageHasPermission(context, callingPackage, "oplus.permission.OPLUS_COMPONENT_SAFE")) {
            LogUtils.d(TAG, "$callingPackage" + "check permission pass")
            true
        } else false
    }
}
