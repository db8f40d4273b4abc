// Stands in for the cloud-config SDK's API types (outside code; its config server is outside too).
package com.heytap.nearx.tangramconfig.api

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.CheckupdateInfo
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.bean.CoreEntity
import com.heytap.nearx.tangramconfig.proxy.FileService
import com.heytap.nearx.tangramconfig.impl.EntityDBProvider
import com.heytap.nearx.tangramconfig.impl.EntityFileProvider
import com.heytap.nearx.tangramconfig.impl.EntityPluginFileProvider
import java.io.File
import java.io.InputStream
import java.lang.reflect.Type
import logging.Logger

/** The network type reported when no known network is connected. */
const val NETWORK_UNKNOWN = "UNKNOWN"

/** Where a product's configs are served; the address is set when the host is made. */
abstract class AreaHost {
    var cloudConfig: TangramConfigCtrl? = null
        private set

    open fun onAttach(cloudConfig: TangramConfigCtrl) {
        this.cloudConfig = cloudConfig
    }
}

/** The server areas; their addresses are outside and not known here. */
enum class AreaCode {
    CN, SEA, SA, EU;

    fun areaHost(): AreaHost = object : AreaHost() {}
}

enum class CheckUpdateStatus { StartImmediately, StartDiscretely }

/** Reads the config code and type of a config model class. */
fun interface ConfigParser {
    fun configInfo(service: Class<*>): Pair<String, Int>

    companion object {
        /** Names each model by its class, of type 0. */
        val DEFAULT = ConfigParser { it.name to 0 }
    }
}

interface StatisticHandler {
    fun recordCustomEvent(context: Context, appId: Int, category: String, event: String, map: Map<String, String>)
}

/** Logs the events it is given. */
class DefaultStatisticHandler(private val context: Context, private val logger: Logger) : StatisticHandler {
    override fun recordCustomEvent(context: Context, appId: Int, category: String, event: String, map: Map<String, String>) {
        logger.debug("Statistics", "$appId $category $event $map", null)
    }
}

interface EntityAdapter<In, Out> {
    fun adapt(value: In): Out

    interface Factory {
        fun get(returnType: Type, annotations: Array<Annotation>, cloudConfig: TangramConfigCtrl): EntityAdapter<*, *>?
    }
}

interface EntityConverter<In, Out> {
    fun convert(value: In): Out

    interface Factory {
        fun <T> entityConverter(type: Type, annotations: Array<Annotation>, cloudConfig: TangramConfigCtrl): EntityConverter<CoreEntity, T>
    }

    interface ConverterFactory {
        fun createConverter(cloudConfig: TangramConfigCtrl, inType: Type, outType: Type?): EntityConverter<*, *>?
    }
}

/** Serves one config's entities, from a database (type 1), a file (2) or a plugin file (3). */
interface EntityProvider<T> {
    val configId: String

    fun hasInit(): Boolean

    fun onConfigChanged(trace: ConfigTrace)

    fun interface Factory<T> {
        fun newEntityProvider(context: Context, configTrace: ConfigTrace): EntityProvider<T>
    }

    companion object {
        val DEFALUT: Factory<*> = Factory<Any> { _, trace ->
            @Suppress("UNCHECKED_CAST")
            when (trace.configType) {
                1 -> EntityDBProvider(trace)
                3 -> EntityPluginFileProvider(trace)
                else -> EntityFileProvider(trace)
            } as EntityProvider<Any>
        }
    }
}

fun interface ExceptionHandler {
    fun onUnexpectedException(msg: String, throwable: Throwable)
}

interface ICloudConfig {
    fun <T> create(service: Class<T>): T

    fun checkUpdate(): Boolean

    fun productVersion(): Pair<String, Int>
}

interface ICloudConfigCtrl {
    fun conditions(): Map<String, String>
    fun notifyConditionDimenChanged(dimen: Int)
    fun notifyProductUpdated(newVersion: Int)
    fun onConfigItemChecked(configType: Int, configId: String, version: Int)
    fun onUnexpectedException(msg: String, originEx: Throwable)
    fun destroy()
    fun <T> regComponent(clazz: Class<T>, impl: T)
    fun <T> getComponent(clazz: Class<T>): T?
    fun recordCustomEvent(context: Context, category: String, event: String, map: Map<String, String>)
    fun configCodeVersion(configCode: String): Pair<String, Int>
    fun debuggable(): Boolean
    fun fileService(): FileService
}

/** Hears of update checks and their progress. */
interface IConfigUpdateListener {
    fun onCheckUpdateStatus(status: CheckUpdateStatus) {}

    fun onConfigUpdateProgress(info: CheckupdateInfo, versionInfo: ConfigVersionInfo) {}

    companion object {
        val DEFAULT = object : IConfigUpdateListener {}
    }
}

/** A config bundled with the app. */
fun interface IHardcodeSources {
    fun sourceStream(): InputStream
}

/** The ids sent with a check; none is known unless the app gives them. */
interface IIdProvider {
    val imei: String? get() = null
    val duid: String? get() = null
    val ouid: String? get() = null
    val guid: String? get() = null

    companion object {
        val DEFAULT = object : IIdProvider {}
    }
}

interface IFilePath {
    fun filePath(configId: String, configVersion: Int, configType: Int = 2, endfix: String = ""): String
}
