/*
 * Holds the process-wide channel state: one-time setup of ServerDI with the Context and the
 * IClientPuller factory, and a map from server authority to IServerImpl. initChannel must run
 * before any business server creates client proxies, because those proxies obtain their pullers
 * through the injected factory. Every method that changes state locks serverMap. The monitor is
 * re-entrant, so nested calls such as initChannel→initChannelWithContext or
 * destroyServer→destroyBusinessServer take it again without blocking. destroyServer clears the
 * init flag, closes every server and calls ServerDI.destroy(). After that, the map and flag are
 * ready for a new initChannel call.
 */
package com.oplus.channel.server

import android.content.Context
import com.oplus.channel.server.factory.PullerFactory
import com.oplus.channel.server.factory.SystemApiClient
import com.oplus.channel.server.provider.IServerProvider
import com.oplus.channel.server.utils.AsyncCallExecutor
import com.oplus.channel.server.utils.LogUtil
import com.oplus.channel.server.utils.ServerDI
import com.oplus.channel.server.utils.WorkHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 通道服务端，初始化通道，创建 BusinessServer
 */
object ServerChannel {
    const val TAG = "ServerChannel"
    private var systemApiClient: SystemApiClient? = null
    /**
     * A shared counter starting at 1, handed out through getSeqInt for callers to increment.
     */
    private val seqInt = AtomicInteger(1)
    private val serverMap = ConcurrentHashMap<String, IServerImpl>()
    private val isInitialed = AtomicBoolean(false)

    /**
     * Any exception inside runCatching is only logged. A Context that is already registered
     * therefore stops the factory registration, while isInitialed stays set by the caller.
     */
    private fun initChannelWithContext(systemApiClient: SystemApiClient?, context: Context) {
        synchronized(serverMap) {
            LogUtil.i(TAG, "initChannelWithContext")
            runCatching {
                this.systemApiClient = systemApiClient
                val di = ServerDI
                if (di.singleInstanceMap[Context::class] != null) {
                    throw IllegalStateException("Object of the same class type are injected")
                }
                // Registered as a Lazy, so readers of singleInstanceMap receive the context
                // through lazy evaluation.
                di.singleInstanceMap[Context::class] = lazy { context }
                if (di.factoryInstanceMap[IClientPuller::class] != null) {
                    throw IllegalStateException("Factory of the same class type are injected")
                }
                // The lambda builds a puller from the (authority, clientName, config) list that
                // IServerImpl.createClientProxy passes in.
                di.factoryInstanceMap[IClientPuller::class] = { args: List<Any?> ->
                    LogUtil.i(TAG, "initChannelWithContext,factory<IClientPuller>")
                    PullerFactory.createPuller(args[0] as String, args[1] as String, args[2] as ClientConfig)
                }
                // Registration of the debug content observer is handed to AsyncCallExecutor, so
                // initialisation does not wait for it.
                AsyncCallExecutor.INSTANCE.run(TAG) {
                    LogUtil.registerDebugContentObserver(context)
                }
            }.onFailure {
                LogUtil.e(TAG, "initChannelWithContext e:${it.message}")
            }
        }
    }

    /**
     * 初始化通道
     *
     * @param context 当前应用Context
     * @param systemApiClient SystemApiClient，可为空
     */
    fun initChannel(context: Context, systemApiClient: SystemApiClient? = null) {
        synchronized(serverMap) {
            LogUtil.i(TAG, "initChannel by Context")
            // Only the first call after start-up or after destroyServer initialises; later calls
            // only log.
            if (isInitialed.compareAndSet(false, true)) {
                initChannelWithContext(systemApiClient, context)
            }
        }
    }

    /**
     * 初始化通道
     *
     * @param userContext 当前应用UserContext
     * @param systemApiClient SystemApiClient，可为空
     */
    fun initChannel(userContext: IUserContext, systemApiClient: SystemApiClient? = null) {
        synchronized(serverMap) {
            LogUtil.i(TAG, "initChannel by IUserContext")
            // Registers the IUserContext before the shared Context setup, which receives
            // userContext.getContext().
            runCatching {
                if (isInitialed.compareAndSet(false, true)) {
                    val di = ServerDI
                    if (di.singleInstanceMap[IUserContext::class] != null) {
                        throw IllegalStateException("Object of the same class type are injected")
                    }
                    di.singleInstanceMap[IUserContext::class] = lazy { userContext }
                    initChannelWithContext(systemApiClient, userContext.getContext())
                }
            }.onFailure {
                // On failure, the same registration is attempted once more, whatever the flag
                // state. The error from this second attempt is discarded, and only the first error
                // is logged.
                runCatching {
                    val di = ServerDI
                    if (di.singleInstanceMap[IUserContext::class] != null) {
                        throw IllegalStateException("Object of the same class type are injected")
                    }
                    di.singleInstanceMap[IUserContext::class] = lazy { userContext }
                    initChannelWithContext(systemApiClient, userContext.getContext())
                }
                LogUtil.e(TAG, "initChannel e:${it.message}")
            }
        }
    }

    /**
     * 创建serverAuthority对应的BusinessServer
     */
    fun createBusinessServer(serverAuthority: String): IServerBusiness {
        return synchronized(serverMap) {
            // A repeated authority throws IllegalStateException and leaves the existing server in
            // place.
            check(!serverMap.containsKey(serverAuthority)) { "cannot create a same name Server!" }
            LogUtil.i(TAG, "createBusinessServer, serverAuthority=$serverAuthority")
            IServerImpl(serverAuthority).apply {
                serverMap[serverAuthority] = this
            }
        }
    }

    /**
     * 销毁serverAuthority对应的的BusinessServer
     */
    fun destroyBusinessServer(serverAuthority: String): Boolean {
        return synchronized(serverMap) {
            LogUtil.i(TAG, "destroyBusinessServer, serverAuthority=$serverAuthority")
            val serverImp = serverMap.remove(serverAuthority)
            serverImp?.destroy()
            // True only when a server was registered under the authority; each removed server also
            // destroys all of its client proxies.
            serverImp != null
        }
    }

    /**
     * 销毁服务端和通道
     */
    fun destroyServer() {
        synchronized(serverMap) {
            // The flag is cleared inside the same lock, so concurrent calls tear down at most
            // once.
            if (isInitialed.compareAndSet(true, false)) {
                LogUtil.i(TAG, "destroyServer")
                WorkHandler.instance.quitSafely()
                // The keys are copied because destroyBusinessServer removes entries while this
                // loop iterates.
                for (serverAuthority in serverMap.keys().toList()) {
                    destroyBusinessServer(serverAuthority)
                }
                // Runs last, after the servers and proxies that were built through its factory
                // have been destroyed.
                ServerDI.destroy()
            } else {
                LogUtil.w(TAG, "destroyServer, not need to destroy")
            }
        }
    }

    /**
     * 获取自增序号变量
     */
    fun getSeqInt(): AtomicInteger = seqInt

    /**
     * 根据serverAuthority获取对应的IServerProvider，若无对应IServerProvider则返回null
     */
    fun getServerProviderByAuthority(serverAuthority: String): IServerProvider? {
        // On a miss, the known authorities and entries are logged at debug level to help match the
        // name.
        return serverMap[serverAuthority].also {
            if (it == null) {
                LogUtil.d(
                    TAG,
                    "getServerProviderByAuthority, server == null, " +
                        "serverAuthority=$serverAuthority, serverMap=${serverMap.keys()}, ${serverMap.toList()}"
                )
            }
        }
    }

    /**
     * Null until initChannel has stored a client, and also when initChannel was called without
     * one.
     */
    fun getSystemApiClient(): SystemApiClient? = systemApiClient
    /**
     * Returns the live AtomicBoolean itself, so callers see later changes to the flag and can also
     * change it.
     */
    fun isChannelInitialed() = isInitialed
}
