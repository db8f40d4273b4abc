/*
 * Reads every scene decision row from a content provider and turns each row into a ServiceInfo.
 * queryAll gets an unstable provider client for the base URI, queries the scene_all_data child URI
 * tagged with the trace context and engine version, and converts rows one by one, skipping any row
 * that fails. If no client can be obtained or the query fails, the error is reported to the trace
 * and an empty list is returned. Each instance also holds the observer-registration flag that the
 * register and unregister extensions read and update.
 */
package com.garsatia.server.content.decision

import android.net.Uri
import androidx.core.view.ServiceInfoCursorReader
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.utils.SceneDebugUtils
import com.garsatia.server.content.utils.UTraceUtils
import com.garsatia.server.content.utils.UriUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.newSingleThreadContext
import logging.Logger2

class SceneDecisionDao {
    companion object {
        val SCENE_DECISION_URI by lazy { Uri.parse("content://com.oplus.garsatia.ums.scenedecision") }
        val SCENE_DECISION_QUERY_ALL_URI by lazy { Uri.parse("${SCENE_DECISION_URI}/scene_all_data") }

        @JvmStatic
        fun queryAll(uTraceContext: UTraceContext?): ArrayList<ServiceInfo> {
            val tag = "SceneDecisionDao"
            val result = ArrayList<ServiceInfo>()
            try {
                StaticSdk.getClient()
                Logger2.info("SceneDecisionDao", "get Context, call SceneDecisionDao getClient()")
                // An unstable client means a crash in the provider process does not also kill this
                // caller. The URI passes through withTrace before the client is acquired.
                val client = StaticSdk.getContext().contentResolver.acquireUnstableContentProviderClient(
                    UTraceUtils.withTrace(uTraceContext, SCENE_DECISION_URI)
                )

                if (client == null) {
                    UTraceUtils.reportError(uTraceContext, UTraceUtils.ErrorType.IPC, "scene query getClient is null", 9310022)
                    // Returns a new empty list, so callers cannot tell this case apart from a
                    // provider that has no rows.
                    return ArrayList()
                }
                // use closes the client when the block exits, including when it exits by an
                // exception.
                client.use {
                    Logger2.debug(tag, "engineVersion : ${StaticSdk.engineVersion}")
                    UriUtils.checkUri(SCENE_DECISION_QUERY_ALL_URI)
                    // If query returns null, the ?.use block is skipped and an empty result falls
                    // through to the success path.
                    client.query(UTraceUtils.withTraceAndVersion(uTraceContext, SCENE_DECISION_QUERY_ALL_URI, StaticSdk.engineVersion)
                        , null, null, null, null)?.use { cursor ->
                        Logger2.info(tag, "scene decision query, cursor count: ${cursor.count}")
                        while (cursor.moveToNext()) {
                            // Try per row: a Throwable while reading one row drops only that row,
                            // and the loop goes on to the next row.
                            try {
                                Logger2.debug(tag, "fromCursor start")
                                val item = ServiceInfoCursorReader.fromCursor(cursor)
                                Logger2.debug(tag, "fromCursor end")
                                Logger2.info(
                                    tag,
                                    "scene decision dao query from ums, serviceInfo:[" +
                                            "serviceId=${item.serviceId}" +
                                            ",serviceInstanceId=${item.serviceInstanceId}" +
                                            ",supportCardSizes=${item.supportCardSizes}" +
                                            ",score=${item.score}" +
                                            ",supportEntrance=${item.supportEntrance}" +
                                            ",timeStamp=${item.timeStamp}" +
                                            ",subdomain=${item.subdomain}" +
                                            ",useTemplate=${item.useTemplate}" +
                                            ",serviceType=${item.serviceType}" +
                                            ",versionCode=${item.versionCode}" +
                                            ",needToWait=${item.needToWaitCardData}" +
                                            ",cloudRemindSwitch=${item.cloudRemindSwitch}" +
                                            ",isSceneFocus=${item.isSceneFocus}" +
                                            ",brandCode=${item.brandCode}" +
                                            ",instanceId=${item.instanceId}" +
                                            ",sceneId=${item.sceneId}" +
                                            ",sceneUpdateTime=${item.sceneUpdateTime}" +
                                            ",updateTime=${item.updateTime}" +
                                            "]"
                                )
                                result.add(item)
                            } catch (e: Throwable) {
                                Logger2.error(
                                    tag,
                                    "get item from cursor error, abandon this item, error：${e.message}"
                                )
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // Any Throwable outside the row loop, such as one from checkUri or from query,
                // discards rows already collected and returns an empty list.
                Logger2.error(tag, "query error:${e.message}")
                UTraceUtils.reportError(uTraceContext, UTraceUtils.ErrorType.PROCEDURE, "scene query error", 9310021)
                return ArrayList()
            }
            // Reached only on the success path, including the cases of a null cursor and zero
            // rows.
            SceneDebugUtils.logResult(tag, "queryAll", "result", result)
            return result
        }
    }

    /**
     * Becomes true once the register extension succeeds, which that extension checks and sets
     * inside synchronized(this). The unregister extension clears it without taking that lock.
     */
    @Volatile
    var observerRegistered = AtomicBoolean(false)

    /**
     * A single-thread coroutine dispatcher created eagerly, so each SceneDecisionDao instance
     * starts its own named thread.
     */
    val entranceSceneRegisterDispatcher = newSingleThreadContext("#entrance_scene_register")

}
