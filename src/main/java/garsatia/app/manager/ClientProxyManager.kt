/*
 * Opens a server channel for one entrance's provider authority, holds the resulting
 * IServerBusiness, and hands out ClientProxy objects that are cached by entrance type.
 * initServerChannel must run first. It stores the ContextProxy, initializes ServerChannel with the
 * user context or the plain context, creates and starts the business server, and records a shared
 * application context. Until then, getOrCreateClientProxyByEntrance yields null. Proxies are
 * created lazily under a lock and reused afterwards. destroyServerChannel tears down the cached
 * proxies, the business server and the channel, and then drops the singleton so the next
 * getInstance builds a fresh manager.
 */
package garsatia.app.manager

import android.content.Context
import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.ClientProxy
import com.oplus.channel.server.IServerBusiness
import com.oplus.channel.server.ServerChannel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import p7.ContextProxy
import p7.ContextProxyHelper
import garsatia.app.SuperChannelProxyManager
import garsatia.app.bean.Entrance
import r7.LogHolder

/**
 * 根据端侧信息下发的类型，调用不同的clientProxy进行回调
 */
class ClientProxyManager private constructor(private val entrance: Entrance) {

    /**
     * 业务Server
     */
    private var serverBusiness: IServerBusiness? = null

    @Volatile
    private var contextProxy: ContextProxy? = null

    /**
     * 助理屏的客户端调用信息
     */
    private val assistantScreenClientConfig = ClientConfig(
        "com.coloros.assistantscreen",
        "com.coloros.assistantscreen.client.provider",
        "com.oplus.cardservice.interfaces.facade.CardComponentService",
        2
    )

    /**
     * UMS的客户端调用信息
     */
    private val umsClientConfig = ClientConfig(
        "com.oplus.garsatia.ums",
        "com.oplus.garsatia.ums.cardservice.provider.CardServiceClientProvider",
        "com.oplus.garsatia.ums.cardservice.service.CardComponentService",
        3
    )

    /**
     * 业务初始化锁对象
     */
    private val initObject = Any()

    /**
     * 标记，是否已经初始化
     */
    private val isInitialed = AtomicBoolean(false)

    /**
     * key: entrance type, 入口信息的类型
     * value: 客户端（端侧）
     */
    private var entranceTypeToClientProxyMap = ConcurrentHashMap<Int, ClientProxy>()


    /**
     * 创建一个ClientProxy 对象
     *
     * @param entrance 入口
     * @return ClientProxy
     */
    private fun createClientProxyByEntrance(entrance: Entrance): ClientProxy? {
        // Both guards return null instead of throwing, so getOrCreateClientProxyByEntrance caches
        // nothing and a later call made after initServerChannel can still create the proxy.
        if (contextProxy?.context == null) {
            LogHolder.log.e(TAG, "createClientProxyByEntrance return null,because context is null.")
            return null
        }
        if (serverBusiness == null) {
            LogHolder.log.e(
                TAG,
                "createClientProxyByEntrance return null,because serverBusiness is null."
            )
            return null
        }
        // 根据客户端的context来判断使用UMS的clientConfig还是助理屏的clientConfig
        val config = if (ContextProxyHelper.isUmsContext(contextProxy!!.context)) {
            umsClientConfig
        } else {
            assistantScreenClientConfig
        }
        // The proxy is registered under entrance.clientName with whichever of the two ClientConfig
        // values was picked above, so the context type decides which remote package, provider and
        // service it targets.
        val clientProxy =
            serverBusiness?.createClientProxy(entrance.clientName, config)
        LogHolder.log.i(
            TAG, "createClientProxyByEntrance done,"
                    + "entrance = " + entrance
                    + ",config = " + config
                    + ",clientProxy = " + clientProxy
        )
        return clientProxy
    }

    /**
     * 销毁所有的clientProxy
     */
    private fun destroyAllClientProxy() {
        LogHolder.log.i(
            TAG,
            "destroyAllClientProxy begin," + "init state = " + entranceTypeToClientProxyMap
        )
        if (serverBusiness == null) {
            LogHolder.log.i(
                TAG,
                "destroyAllClientProxy error,serverBusiness is null."
            )
            return
        }
        // Only the keys are used: each entrance type is mapped back through Entrance.findByType
        // and destroyed by client name on the server business, not through the cached ClientProxy
        // object.
        for ((key, _) in entranceTypeToClientProxyMap) {
            val entrance = Entrance.findByType(key)
            val result =
                serverBusiness?.destroyClientProxy(entrance.clientName)
            LogHolder.log.i(
                TAG,
                "destroyAllClientProxy done,result = " + result + ",entrance = " + entrance
            )
        }
        // Clearing after the loop makes later getOrCreate calls build fresh proxies; the early
        // return above leaves the map unchanged when there is no server business.
        entranceTypeToClientProxyMap.clear()
    }

    /**
     * 初始化ServerChannel
     */
    private fun doInitServerChannel() {
        // Requires contextProxy to be set; initServerChannel assigns it just before calling here.
        if (contextProxy == null) {
            LogHolder.log.e(
                TAG,
                "doInitServerChannel failed,contextProxy is null,should init first."
            )
            return
        }
        // An exception from initChannel is caught and only logged, so initServerChannel still goes
        // on to create the business server.
        runCatching {
            // A non-null userContext wins and the plain context is used only when it is null;
            // inside run, this and userId refer to the user context.
            contextProxy?.userContext?.run {
                // 用户上下文不为空时，使用用户上下文初始化Channel
                ServerChannel.initChannel(this)
                LogHolder.log.i(TAG, "doInitServerChannel, initChannel success with userContext, userId:$userId")
            } ?: run {
                // 用户上下文为空时，使用常规Context初始化Channel
                ServerChannel.initChannel(contextProxy!!.context)
                LogHolder.log.i(TAG, "doInitServerChannel, initChannel success with normal context.")
            }
        }.onFailure {
            LogHolder.log.e(TAG, "doInitServerChannel failed,contextProxy is null,should init first.")
        }
    }

    /**
     * Runs under initObject so it cannot interleave with initServerChannel. The order is: cached
     * proxies, then SuperChannelProxyManager's proxies, then the business server for this
     * authority, then the server itself; fields are reset only after all of these return, so a
     * throw skips the resets and isInitialed stays true.
     */
    fun destroyServerChannel() {
        LogHolder.log.i(
            TAG, "destroyServiceChannel begin," + "clientName = " + entrance.clientName + ","
                + "authority = " + entrance.providerAuthority
        )
        synchronized(initObject) {
            runCatching {
                destroyAllClientProxy()
                SuperChannelProxyManager.destroyAllClientProxy()
                val result = ServerChannel.destroyBusinessServer(
                    entrance
                        .providerAuthority
                )
                ServerChannel.destroyServer()
                serverBusiness = null
                isInitialed.set(false)
                contextProxy = null
                // Clearing the singleton makes the next getInstance construct a new manager,
                // possibly for another entrance; the companion applicationContext is not reset.
                instance = null
                LogHolder.log.i(
                    TAG,
                    "destroyServiceChannel ,destroyBizServerResult = $result"
                )
            }.onFailure {
                LogHolder.log.w(
                    TAG,
                    "destroyServiceChannel fail,msg = ${it.message}"
                )
            }
        }
    }

    /**
     * Returns null before initServerChannel, after destroyServerChannel, or when
     * createBusinessServer threw IllegalStateException, so callers must handle null.
     */
    fun getChannelServerBusiness(): IServerBusiness? {
        if (null == serverBusiness) {
            LogHolder.log.e(
                TAG, "server business is not init," + "get null"
            )
        }
        return serverBusiness
    }

    /**
     * 根据入口信息获取一个clientproxy
     *
     * @param entrance 入口信息
     * @return 远端调用使用的客户端
     */
    fun getOrCreateClientProxyByEntrance(entrance: Entrance): ClientProxy? {
        // Lock-free fast path: the ConcurrentHashMap read is thread-safe, and a stored entry stays
        // until destroyAllClientProxy clears the map.
        if (entranceTypeToClientProxyMap.containsKey(entrance.entranceType)) {
            return entranceTypeToClientProxyMap[entrance.entranceType]
        }
        // Double-checked creation with the map itself as the lock. Example: threads A and B both
        // miss type 1 above; A creates and stores a proxy, then B enters, sees key 1 and only
        // logs.
        synchronized(entranceTypeToClientProxyMap) {
            if (!entranceTypeToClientProxyMap.containsKey(
                    entrance
                        .entranceType
                )
            ) {
                val clientProxy = createClientProxyByEntrance(entrance)
                if (clientProxy != null) {
                    // save to map
                    entranceTypeToClientProxyMap[entrance.entranceType] = clientProxy
                    LogHolder.log.i(
                        TAG,
                        "getClientProxyByEntrance," + "no cache,"
                                + entrance
                                + " create a new clientProxy"
                                + clientProxy
                                + "and save to cache = "
                                + entranceTypeToClientProxyMap
                    )
                } else {
                    LogHolder.log.w(
                        TAG, "getClientProxyByEntrance,createClientProxyByEntrance return null."
                    )
                }
            } else { // created by other thread
                LogHolder.log.i(
                    TAG,
                    "getClientProxyByEntrance already created by other thread,map = " +
                            entranceTypeToClientProxyMap.toString()
                )
            }
        }
        // Read again after the lock so a proxy stored by another thread is returned too; the
        // result is null when creation failed.
        return entranceTypeToClientProxyMap[entrance.entranceType]
    }

    /**
     * Only the first call does setup because compareAndSet gates it; later calls just log, even
     * with a different ContextProxy. The flag flips before any step runs, so a failed
     * createBusinessServer still counts as initialized until destroyServerChannel resets it.
     */
    fun initServerChannel(contextProxy: ContextProxy) {
        LogHolder.log.i(TAG, "initServerChannel begin")
        synchronized(initObject) {
            if (isInitialed.compareAndSet(false, true)) {
                LogHolder.log.i(TAG, "initServerChannel: ${contextProxy.context.packageName}")
                this.contextProxy = contextProxy

                // 初始化Server Channel
                doInitServerChannel()

                // An IllegalStateException is taken as the authority already having a server;
                // serverBusiness then stays null and this manager cannot create proxies.
                serverBusiness =
                    try {
                        ServerChannel.createBusinessServer(
                            entrance.providerAuthority
                        ).apply {
                            startServer()
                        }
                    } catch (e: IllegalStateException) {
                        LogHolder.log.e(TAG, "initServerChannel Server for authority:${entrance.providerAuthority} has been created," +
                                " errorMsg:${e.message}")
                        null
                    }
                // Only the first manager to initialize sets this companion field, and it falls
                // back to the given context when applicationContext is null.
                if (applicationContext == null) {
                    applicationContext = contextProxy.context.let {
                        it.applicationContext ?: it
                    }
                }
            }
            else {
                LogHolder.log.w(
                    TAG,
                    "initServerChannel,already initialized! no need to init again!"
                )
            }
        }
    }

    companion object {
        @Volatile
        private var instance: ClientProxyManager? = null

        /**
         * Shared by all instances and left in place by destroyServerChannel.
         */
        var applicationContext: Context? = null

        const val TAG = "ClientProxyManager"
        /**
         * Double-checked singleton: the entrance argument matters only when no instance exists, so
         * later calls with another entrance get the existing manager.
         */
        fun getInstance(entrance: Entrance) = instance ?: synchronized(this) {
            instance ?: ClientProxyManager(entrance).also {
                instance = it
                LogHolder.log.i(TAG, "getInstance entrance:${entrance}")
            }
        }
    }
}
