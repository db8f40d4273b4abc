/*
 * Compares the context's package name with UMS_PACKAGE; a null context gives false.
 */
package p7

import android.content.Context

/** Tells the UMS app's context from a host app's. */
object ContextProxyHelper {
    const val UMS_PACKAGE = "com.oplus.garsatia.ums"

    fun isUmsContext(context: Context?): Boolean = context?.packageName == UMS_PACKAGE
}
