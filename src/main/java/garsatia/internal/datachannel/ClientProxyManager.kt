/*
 * Creates and caches one channel ClientProxy per entrance type. getInstance hands out a single
 * shared manager. getClientProxy checks proxyCache and on a miss calls createClientProxy, which
 * reads the context and IServerBusiness from garsatia.app.manager.ClientProxyManager and picks a
 * ClientConfig from the UmsLite and UmsUtils checks. The app-side manager must be set up first;
 * until then creation returns null and nothing is cached.
 */
package garsatia.internal.datachannel

import android.content.Context

import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.ClientProxy
import com.oplus.channel.server.IServerBusiness
import com.oplus.channel.server.ServerChannel

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

import logging.PantanalLogger

import ums.UmsLite
import ums.UmsUtils

import proxy.ContextProxy

import garsatia.app.bean.Entrance

// assistantscreen 客户端配置
private const val CLIENT_CONFIG_ASSISTANT_CLIENT_NAME = "com.coloros.assistantscreen"
private const val CLIENT_CONFIG_ASSISTANT_CLIENT_AUTHORITY = "$CLIENT_CONFIG_ASSISTANT_CLIENT_NAME.client.provider"
private const val CLIENT_CONFIG_ASSISTANT_NAME = "com.oplus.cardservice.interfaces.facade.CardComponentService"

// ums 客户端配置
private const val CLIENT_CONFIG_UMS_PACKAGE_NAME = "com.oplus.garsatia.ums"
private const val CLIENT_CONFIG_UMS_CLIENT_NAME = "$CLIENT_CONFIG_UMS_PACKAGE_NAME.cardservice.provider.CardServiceClientProvider"
private const val CLIENT_CONFIG_UMS_SERVER_NAME = "$CLIENT_CONFIG_UMS_PACKAGE_NAME.cardservice.service.CardComponentService"

internal class ClientProxyManager(private val entrance: Entrance) {
    // The channel server and the context are the ones that the app's ClientProxyManager sets up
    // in initServerChannel.
    private val serverBusiness: IServerBusiness?
        get() = garsatia.app.manager.ClientProxyManager.getInstance(entrance).getChannelServerBusiness()

    /**
     * Read afresh on every access, so each use wraps the app manager's current application context
     * in a new ContextProxy, or yields null while that context is absent.
     */
    private val contextProxy: ContextProxy?
        get() = garsatia.app.manager.ClientProxyManager.applicationContext?.let { ContextProxy(it) }

    private val defaultClientConfig: ClientConfig = ClientConfig(
        CLIENT_CONFIG_ASSISTANT_CLIENT_NAME,
        CLIENT_CONFIG_ASSISTANT_CLIENT_AUTHORITY,
        CLIENT_CONFIG_ASSISTANT_NAME,
        2
    )
    private val umsClientConfig: ClientConfig = ClientConfig(
        CLIENT_CONFIG_UMS_PACKAGE_NAME,
        CLIENT_CONFIG_UMS_CLIENT_NAME,
        CLIENT_CONFIG_UMS_SERVER_NAME,
        3
    )
    /**
     * Built only the first time the lite-and-UMS branch of createClientProxy needs it; it differs
     * from umsClientConfig in its numeric argument and three false flags.
     */
    private val umsClientConfigLite = lazy {
        ClientConfig(
            CLIENT_CONFIG_UMS_PACKAGE_NAME,
            CLIENT_CONFIG_UMS_CLIENT_NAME,
            CLIENT_CONFIG_UMS_SERVER_NAME,
            2,
            false,
            false,
            false
        )
    }

    private val lock = Any()
    private val initialized = AtomicBoolean(false)

    // 缓存所有EntranceProxy
    private val proxyCache = ConcurrentHashMap<Int, ClientProxy?>()

    companion object {
        private const val TAG = "ClientProxyManager"

        // Volatile so the unlocked first read in getInstance sees an instance fully published by
        // another thread.
        @Volatile
        private var instance: ClientProxyManager? = null

        val appContext: Context?
            get() = garsatia.app.manager.ClientProxyManager.applicationContext

        // Double-checked locking: the entrance argument is used only when the instance is first
        // made, so later calls with a different entrance get the same object, which keeps the
        // first entrance.
        fun getInstance(entrance: Entrance): ClientProxyManager {
            val proxyManager = instance ?: synchronized(this) {
                instance ?: ClientProxyManager(entrance).also {
                    instance = it
                    PantanalLogger.i(TAG, "getInstance entrance:${entrance}")
                }
            }
            return proxyManager
        }
    }

    private fun initServerChannel() {
        // contextProxy comes from the app's ClientProxyManager, so this returns until that is
        // initialised.
        if (contextProxy == null) {
            PantanalLogger.e(TAG, "doInitServerChannel failed,contextProxy is null,should init first.")
            return
        }

        runCatching {
            ServerChannel.initChannel(contextProxy!!.context)
            PantanalLogger.i(TAG, "doInitServerChannel, initChannel success with normal context.")
        }.onFailure {
            PantanalLogger.e(TAG, "doInitServerChannel failed,contextProxy is null,should init first.")
        }
    }

    /**
     * Unlocked fast path, then a second containsKey inside synchronized(proxyCache) so two threads
     * missing together build only one proxy per type. A null result is never stored, so a later
     * call retries: a call made before the app manager has a context returns null, and the next
     * call after it has one builds and caches a real proxy.
     */
    fun getClientProxy(entrance: Entrance): ClientProxy? {
        if (proxyCache.containsKey(entrance.entranceType)) {
            return proxyCache[entrance.entranceType]
        }
        synchronized(proxyCache) {
            if (!proxyCache.containsKey(entrance.entranceType)) {
                val clientProxy = createClientProxy(entrance)
                if (clientProxy != null) {
                    proxyCache[entrance.entranceType] = clientProxy
                    PantanalLogger.i(
                        TAG,
                        "getClientProxyByEntrance,no cache," +
                                "$entrance create a new clientProxy" +
                                "${clientProxy}and save to cache = $proxyCache"
                    )
                } else {
                    PantanalLogger.w(TAG, "getClientProxyByEntrance,createClientProxyByEntrance return null.")
                }
            } else {
                PantanalLogger.i(
                    TAG,
                    "getClientProxyByEntrance already created by other thread,map = $proxyCache"
                )
            }
        }
        return proxyCache[entrance.entranceType]
    }

    /**
     * Returns null when either the context or the server business is missing; otherwise returns
     * whatever the server business creates, which may itself be null.
     */
    private fun createClientProxy(entrance: Entrance): ClientProxy? {
        if (contextProxy?.context == null) {
            PantanalLogger.e(
                TAG,
                "createClientProxyByEntrance return null,because context is null."
            )
            return null
        }

        if (serverBusiness == null) {
            PantanalLogger.e(
                TAG,
                "createClientProxyByEntrance return null,because serverBusiness is null."
            )
            return null
        }

        // Lite and UMS gives the lazy lite config, lite but not UMS gives umsClientConfig, and
        // anything not lite gives the assistantscreen default config.
        val clientConfig: ClientConfig = if (UmsLite.isLite(contextProxy!!.context)) {
            if (UmsUtils.isUms(contextProxy?.context)) {
                PantanalLogger.d(TAG, "createClientProxyByEntrance,create client proxy with ums lite config.")
                umsClientConfigLite.value
            } else {
                umsClientConfig
            }
        } else {
            defaultClientConfig
        }

        // The proxy is built from entrance.clientName, while getClientProxy caches it under
        // entrance.entranceType.
        val clientProxy = serverBusiness?.createClientProxy(entrance.clientName, clientConfig)
        PantanalLogger.i(
            TAG,
            "createClientProxyByEntrance done,entrance = $entrance,config = $clientConfig,clientProxy = $clientProxy"
        )
        return clientProxy
    }
}
