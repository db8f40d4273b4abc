/*
 * Holds shared constants for app editing and decides whether app editing can open by probing the
 * platform through reflection for an icon-loading method.
 */
package com.android.launcher3.appedit

import android.content.pm.ApplicationInfo
import android.content.pm.PackageItemInfo
import androidx.activity.ValueWarnLog
import com.android.common.logcontroller.LogControllerWriter
import com.oplus.basecommon.log.LogUtils
import kotlin.jvm.JvmStatic

object AppEditConfig {

    const val TAG = "AppEdit"
    const val TABLE_CACHE_SIZE = 500
    /**
     * Half the cache size, 500 / 2 = 250.
     */
    const val TABLE_SELECT_COUNT_LIMIT = TABLE_CACHE_SIZE / 2

    const val ACTION_SAVE_CHOOSE_ICON = "com.oplus.uxdesign.action.SAVE_CHOOSE_ICON"

    @JvmStatic
    fun isNotSupportOpen(from: String): Boolean {
        LogUtils.d(TAG, "AppEditConfig", " $from isNotSupportOpen false")
        return !isUxSupported()
    }

    private fun isUxSupported() : Boolean {
        var flag = false
        // Succeeds only if the class exists and declares a method taking (PackageItemInfo,
        // ApplicationInfo, boolean); any exception leaves flag false and is logged as a warning.
        runCatching {
            val aClass = Class.forName("android.app.UxIconPackageManagerExt")
            aClass.getDeclaredMethod("loadItemIconWithoutEdit",
                PackageItemInfo::class.java,
                ApplicationInfo::class.java,
                java.lang.Boolean.TYPE
            )
            flag = true
        }.onFailure {
            ValueWarnLog.warn("load class exception: ", it.message, TAG)
        }

        // The result is written out whether it is true or false.
        LogControllerWriter.write(
            "isNotSupportOpen ",
            TAG,
            "AppEditConfig",
            flag)
        return flag
    }
}
