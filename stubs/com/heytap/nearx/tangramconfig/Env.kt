// Stands in for the cloud-config SDK's environment, component registry and internal callbacks
// (outside code; its config server is outside too).
package com.heytap.nearx.tangramconfig

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.api.IHardcodeSources
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.business.AbsJSonCallBack
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

/** The server environment; the test server's address is outside and not known here. */
enum class Env {
    RELEASE, TEST;

    fun isDebug() = this != RELEASE

    fun testUpdateUrl() = ""
}

/** The components a config instance was given, by the type they were registered under. */
class NearXServiceManager {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T> registerService(clazz: Class<T>, impl: T) {
        services[clazz] = impl as Any
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getService(clazz: Class<T>): T? = services[clazz] as T?
}

/** A config bundled in the app's assets under [assetName]. */
class AssetConfigSource(val context: Context, val assetName: String) : IHardcodeSources {
    override fun sourceStream() = context.assets.open(assetName)
}

/** Tells [provider] when its config's trace changes. */
class TraceObserver(private val configTrace: ConfigTrace, private val provider: EntityProvider<*>) : (ConfigTrace) -> Unit {
    override fun invoke(trace: ConfigTrace) = provider.onConfigChanged(configTrace)
}

/** Parses a delivered JSON config into [clsName] for [callback]. */
class InnerGetDataCallback<E>(
    private val callback: AbsJSonCallBack<E>,
    private val isZip: Boolean,
    private val ctrl: TangramConfigCtrl,
    private val checkError: Ref.BooleanRef,
    private val configCodes: String,
    private val clsName: Class<*>
) : (String) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(json: String) {
        checkError.element = false
        callback.onSuccess(listOf(Gson().fromJson(json, clsName) as E))
    }
}

/** Parses a delivered JSON array config into a list of [clazz] for [callback]. */
class InnerDataListCallback<E>(
    private val callback: AbsJSonCallBack<E>,
    private val isZip: Boolean,
    private val ctrl: TangramConfigCtrl,
    private val checkError: Ref.BooleanRef,
    private val configCodes: String,
    private val clazz: Class<E>
) : (String) -> Unit {
    override fun invoke(json: String) {
        checkError.element = false
        callback.onSuccess(Gson().fromJson<List<E>>(json, TypeToken.getParameterized(List::class.java, clazz).type))
    }
}
