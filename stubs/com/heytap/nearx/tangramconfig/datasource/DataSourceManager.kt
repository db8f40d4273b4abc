// Stands in for the cloud-config SDK's data source manager, its state listener, its preference store
// and its interval parameters (outside code). The config server is outside: no check reaches it, so
// none fetches anything.
package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.IHardcodeSources
import com.heytap.nearx.tangramconfig.api.NETWORK_UNKNOWN
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.device.MatchConditions
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The state of each config of a product, and the network type last heard. */
class ConfigStateListener {
    private val traces = ConcurrentHashMap<String, ConfigTrace>()

    var netType = NETWORK_UNKNOWN
        private set
    var checkFailed = false

    fun onNetStateChanged(netType: String) {
        this.netType = netType
    }

    fun trace(configId: String): ConfigTrace = traces.getOrPut(configId) { ConfigTrace(configId) }

    fun traces(): Collection<ConfigTrace> = traces.values

    fun clear() = traces.clear()
}

class DataSourceManager private constructor(
    private val cloudConfig: TangramConfigCtrl,
    private val dirConfig: DirConfig,
    private val matchConditions: MatchConditions,
    defaultConfigCodes: List<String>
) {
    val stateListener = ConfigStateListener()
    private val configCodes = CopyOnWriteArrayList(defaultConfigCodes)

    /** Records the configs held locally, then hands them over with a step that marks them loaded. */
    fun validateLocalConfigs(
        context: Context,
        localConfigs: List<IHardcodeSources>,
        configCodes: List<String>,
        callback: (List<ConfigData>, () -> Unit) -> Unit
    ) {
        onConfigBuild(configCodes)
        val local = dirConfig.validateLocalConfigs()
        callback(local) {
            local.forEach {
                stateListener.trace(it.configId).apply { configType = it.configType }.configVersion = it.configVersion
            }
        }
    }

    /** A check asks the server, which is outside: nothing is fetched, so the check fails. */
    fun checkUpdate(context: Context, keyList: List<String>): Boolean {
        cloudConfig.logger.debug("DataSource", "config server unreachable, keys $keyList not checked", null)
        return false
    }

    fun syncKitConfigs(context: Context, keyList: List<String>) = checkUpdate(context, keyList)

    fun callOnCheckFailed() {
        stateListener.checkFailed = true
    }

    fun matchConditionsMap() = matchConditions.toMap()

    fun changeConditions(dimen: Int) = dirConfig.updateDimen(dimen)

    fun preloadIfConfigUnExists(context: Context, configId: String, canFetch: Boolean) {
        if (canFetch && stateListener.trace(configId).needPreload()) checkUpdate(context, listOf(configId))
    }

    fun configIsNotAllExist() = configCodes.any { stateListener.trace(it).needPreload() }

    fun mergeConfigList(configs: List<String>) = onConfigBuild(configs)

    fun onConfigBuild(configs: List<String>) {
        configs.forEach { if (!configCodes.contains(it)) configCodes.add(it) }
    }

    fun destroy() = stateListener.clear()

    companion object {
        fun create(
            cloudConfig: TangramConfigCtrl,
            productId: String,
            statisticRatio: Int,
            dirConfig: DirConfig,
            matchConditions: MatchConditions,
            defaultConfigCodes: List<String>
        ) = DataSourceManager(cloudConfig, dirConfig, matchConditions, defaultConfigCodes)
    }
}

/** The shared preferences [name] of one product's config dir. */
internal class DirConfigSp(context: Context, name: String) {
    private val sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val dir = File(context.applicationInfo.dataDir, "shared_prefs")

    fun getInt(key: String, def: Int) = sp.getInt(key, def)
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
    fun getBoolean(key: String, def: Boolean) = sp.getBoolean(key, def)
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
    fun remove(key: String) = sp.edit().remove(key).apply()
    fun getSpDir(): File? = dir.takeIf { it.exists() }

    fun clearSharePreferenceCache(context: Context, name: String) =
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit()
}

/** The request interval parameters in milliseconds (the switch as given). */
data class IntervalTimeParams(
    var decentralizedSwitch: Long = 0,
    var intervalRandom: Long = 0,
    var maxInterval: Long = 0,
    var discreteTime1: Long = 0,
    var discreteTime2: Long = 0
)
