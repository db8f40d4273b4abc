/*
 * As a fun interface, it lets Kotlin callers pass a lambda; the trace context argument may be
 * null.
 */
package listener

import com.garsatia.server.content.recommendlist.SceneInfo
import com.oplus.utrace.sdk.UTraceContext

/** Hears an entrance's scene list from the scene decision, each time it changes. */
fun interface CountScaleListener {
    fun onListChanged(sceneList: ArrayList<SceneInfo>, context: UTraceContext?)
}
