// Stands in for the cloud-config SDK's default implementations (outside code): entity providers,
// adapters, converters, a fixed host and the update-listener fan-out.
package com.heytap.nearx.tangramconfig.impl

import com.google.gson.Gson
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.AreaHost
import com.heytap.nearx.tangramconfig.api.CheckUpdateStatus
import com.heytap.nearx.tangramconfig.api.EntityAdapter
import com.heytap.nearx.tangramconfig.api.EntityConverter
import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.api.IConfigUpdateListener
import com.heytap.nearx.tangramconfig.bean.CheckupdateInfo
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.bean.CoreEntity
import java.lang.reflect.Type
import java.util.concurrent.CopyOnWriteArrayList

/** Serves one config; it has loaded once its trace holds a version. */
open class TraceEntityProvider(private val trace: ConfigTrace) : EntityProvider<Any> {
    private var version = trace.configVersion

    override val configId get() = trace.configId

    override fun hasInit() = version >= 0

    override fun onConfigChanged(trace: ConfigTrace) {
        version = trace.configVersion
    }
}

class EntityDBProvider(trace: ConfigTrace) : TraceEntityProvider(trace)

class EntityFileProvider(trace: ConfigTrace) : TraceEntityProvider(trace)

class EntityPluginFileProvider(trace: ConfigTrace) : TraceEntityProvider(trace)

object EntitiesAdapterImpl {
    /** Hands values through as they are. */
    val FACTORY = object : EntityAdapter.Factory {
        override fun get(returnType: Type, annotations: Array<Annotation>, cloudConfig: TangramConfigCtrl) =
            object : EntityAdapter<Any?, Any?> {
                override fun adapt(value: Any?) = value
            }
    }
}

object EntityConverterImpl {
    /** Builds the asked type from an entity's fields. */
    val DEFAULT = object : EntityConverter.Factory {
        override fun <T> entityConverter(type: Type, annotations: Array<Annotation>, cloudConfig: TangramConfigCtrl) =
            object : EntityConverter<CoreEntity, T> {
                override fun convert(value: CoreEntity): T = Gson().run { fromJson(toJsonTree(value.data), type) }
            }
    }

    /** Converts entities only. */
    val coreEntityFactory = object : EntityConverter.ConverterFactory {
        override fun createConverter(cloudConfig: TangramConfigCtrl, inType: Type, outType: Type?) =
            if (inType == CoreEntity::class.java && outType != null) DEFAULT.entityConverter<Any>(outType, emptyArray(), cloudConfig) else null
    }
}

/** A host at the fixed address [url]. */
class FixedAreaCodeHost(val url: String) : AreaHost()

/** Passes update news on to the listeners added. */
class InnerConfigUpdateListener(private val cloudConfig: TangramConfigCtrl) : IConfigUpdateListener {
    private val listeners = CopyOnWriteArrayList<IConfigUpdateListener>()

    fun addConfigUpdateListener(listener: IConfigUpdateListener) {
        listeners.add(listener)
    }

    override fun onCheckUpdateStatus(status: CheckUpdateStatus) = listeners.forEach { it.onCheckUpdateStatus(status) }

    override fun onConfigUpdateProgress(info: CheckupdateInfo, versionInfo: ConfigVersionInfo) =
        listeners.forEach { it.onConfigUpdateProgress(info, versionInfo) }
}
