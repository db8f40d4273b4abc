/*
 * Delegates to SceneDebugUtils, so these lists log in the same size-then-entries format.
 */
package com.garsatia.server.content.utils

import com.garsatia.server.content.recommendlist.ServiceInfo

/** Logs the service lists a decision goes through. */
object WhiteEventUtils {
    fun logServiceList(tag: String, method: String, name: String, list: List<ServiceInfo>) =
        SceneDebugUtils.logResult(tag, method, name, list)
}
