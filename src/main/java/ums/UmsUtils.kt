/*
 * Asks ContextProxyHelper whether the given context, which may be null, belongs to UMS.
 */
package ums

import android.content.Context
import p7.ContextProxyHelper

/** Whether a context is the UMS app's own. */
object UmsUtils {
    fun isUms(context: Context?): Boolean = ContextProxyHelper.isUmsContext(context)
}
