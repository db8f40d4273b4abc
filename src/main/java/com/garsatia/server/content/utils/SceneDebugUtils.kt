/*
 * Writes debug lines: first the list size, then one line per entry as
 * sceneId|serviceId|serviceInstanceId, with a null sceneId printed as null.
 */
package com.garsatia.server.content.utils

import com.garsatia.server.content.recommendlist.ServiceInfo
import logging.PantanalLogger

/** Logs a decision result, a service a line. */
object SceneDebugUtils {
    fun logResult(tag: String, method: String, name: String, list: List<ServiceInfo>) {
        PantanalLogger.d(tag, "[$method] $name size:${list.size}")
        list.forEach { PantanalLogger.d(tag, "[$method] $name:${it.sceneId}|${it.serviceId}|${it.serviceInstanceId}") }
    }
}
