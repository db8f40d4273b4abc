/*
 * Reports whether the package named by ContextProxyHelper.UMS_PACKAGE is installed; a
 * NameNotFoundException from the lookup means it is not.
 */
package ums

import android.content.Context
import android.content.pm.PackageManager
import p7.ContextProxyHelper

/** Whether the device runs the UMS app, which then serves the cards in place of the assistant. */
object UmsLite {
    fun isLite(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(ContextProxyHelper.UMS_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
