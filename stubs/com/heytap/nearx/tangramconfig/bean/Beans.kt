// Stands in for the cloud-config SDK's beans (outside code): config records, traces and queries.
package com.heytap.nearx.tangramconfig.bean

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import java.util.concurrent.CopyOnWriteArrayList

data class CheckupdateInfo(val progress: Int)

data class ConfigVersionInfo(val configId: String, val version: Int, val type: Int, val state: Int, val size: Int)

/** One entity of a config: its fields by name. */
data class CoreEntity(val data: Map<String, String> = emptyMap())

/** A config held locally: its id, type (1 database, 2 file, 3 plugin) and version. */
data class ConfigData(val configId: String, val configType: Int, val configVersion: Int, val state: Int, val extra: Any?)

/** What is known of one config; observers hear each change. */
class ConfigTrace(val configId: String) {
    private val observers = CopyOnWriteArrayList<(ConfigTrace) -> Unit>()

    var configType = 0
    var configPath = ""
    var configVersion = -1
        set(value) {
            field = value
            observers.forEach { it(this) }
        }

    /** A config never held locally is loaded as soon as it is asked for. */
    fun needPreload() = configVersion < 0

    fun registerObserver(observer: (ConfigTrace) -> Unit) {
        observers.add(observer)
    }

    override fun toString() = "ConfigTrace($configId, type=$configType, version=$configVersion)"
}

/** A query on one config's entities. */
class QueryBuilder private constructor(val cloudConfig: TangramConfigCtrl, val configCode: String) {
    companion object {
        fun from(cloudConfig: TangramConfigCtrl, configCode: String) = QueryBuilder(cloudConfig, configCode)
    }
}
