/*
 * Keeps one channel client proxy per card component and entrance type. Proxies are made through a
 * server business object, which must be installed with setServerBusiness before any proxy can be
 * created. getClientProxy returns a proxy from the concurrent map or builds a new one. To build
 * one, it resolves the card's content provider authority through the package manager and encodes
 * it before making the client config. destroyAllClientProxy tears down each cached proxy, empties
 * the map and drops the server business, so a new one must be set before proxies can be created
 * again.
 */
package garsatia.app

import android.content.ComponentName
import android.content.Intent
import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.ClientProxy
import com.oplus.channel.server.IServerBusiness
import m8.GarsatiaLogger
import o8.StringEncoder
import garsatia.app.bean.CardViewInfo
import garsatia.internal.datachannel.ClientProxyManager
import java.util.concurrent.ConcurrentHashMap

object SuperChannelProxyManager {

    /**
     * Maps client name to proxy. Values may be null because createClientProxy stores whatever the
     * server business returns.
     */
    private val clientProxyMap: ConcurrentHashMap<String, ClientProxy?> by lazy {
        ConcurrentHashMap()
    }

    private var channelServerBusiness: IServerBusiness? = null

    private const val TAG = "SuperChannelProxyManager"

    private const val SUPER_CLIENT_NAME_SPLIT = "_"

    private fun createClientProxy(
        cardViewInfo: CardViewInfo,
        entranceType: Int
    ): ClientProxy? {
        var clientProxy: ClientProxy? = null
        GarsatiaLogger.i(TAG, "createClientProxy, cardConfigInfo:$cardViewInfo")
        // Without a server business no proxy can be made, so null is returned and nothing is
        // cached.
        if (channelServerBusiness == null) {
            GarsatiaLogger.i(TAG, "serverBusiness is null when createClientProxy in super channel")
            return clientProxy
        }

        val cardName = cardViewInfo.componentName
        val cardAppName = cardViewInfo.packageName
        // Both names are needed for the config and the map key. If either is null or empty, null
        // is returned.
        if (cardName.isNullOrEmpty() || cardAppName.isNullOrEmpty()) return clientProxy
        // 获取对应卡片的ContentProvider授权码
        val authority = resolveAuthority(cardViewInfo)
        val clientConfig = ClientConfig(cardAppName, authority, cardName, 1, true, false, false)
        try {
            // 每张卡片实例，创建一个对应的clientProxy代理
            val clientName = getClientProxyName(cardName, entranceType)
            clientProxy = channelServerBusiness?.createClientProxy(clientName, clientConfig)
            // The key joins component and entrance type, so component "X" with entrance type 2 is
            // stored as "X_2".
            clientProxyMap[clientName] = clientProxy
            GarsatiaLogger.i(TAG, "createClientProxy success, clientName:$clientName,clientConfig=$clientConfig")
        } catch (e: Exception) {
            GarsatiaLogger.i(TAG, "createClientProxy error, exception:${e.message}")
            return null
        }
        return clientProxy
    }

    /**
     * removeImmediately decides whether this method also drops the map entry.
     * destroyAllClientProxy passes false because it removes entries through its own iterator.
     */
    private fun destroyClientProxy(clientName: String, removeImmediately: Boolean = true) {
        GarsatiaLogger.i(TAG, "destroyClientProxy,begin clientName = $clientName")

        channelServerBusiness?.run {
            // A failing destroy call is only logged. With removeImmediately the entry is still
            // removed afterwards.
            runCatching {
                destroyClientProxy(clientName)
                GarsatiaLogger.i(TAG, "destroyClientProxy success, clientName:$clientName")
            }.onFailure {
                GarsatiaLogger.i(TAG, "destroyClientProxy error, clientName:$clientName, errorMsg:${it.message}")
            }
            if (!removeImmediately) return@run
            if (clientProxyMap.containsKey(clientName)) clientProxyMap.remove(clientName)
        } ?: let {
            GarsatiaLogger.i(TAG, "destroyClientProxy fail, because serverBusiness is null, clientName:$clientName")
        }
    }

    private fun resolveAuthority(cardViewInfo: CardViewInfo): String {
        var authority = ""
        if (ClientProxyManager.appContext == null) {
            GarsatiaLogger.i(TAG, "super channel resolveAuthority: get applicationContext is null")
            return authority
        }
        val cardName = cardViewInfo.componentName
        val cardAppName = cardViewInfo.packageName
        if (cardName.isNullOrEmpty() || cardAppName.isNullOrEmpty()) return authority
        val intent = Intent()
        intent.setComponent(ComponentName(cardAppName, cardName))
        runCatching {
            // Uses the authority of the first provider matched by the explicit component intent.
            // If none matches or the query throws, the initial value is passed on to encoding.
            val list = ClientProxyManager.appContext?.packageManager?.queryIntentContentProviders(intent, 640)
            if (list != null && list.size > 0) {
                authority = list[0].providerInfo.authority
            }
        }.onFailure {
            GarsatiaLogger.i(TAG, "resolveAuthority: e = ${it.message}")
        }
        return StringEncoder.encode(ClientProxyManager.appContext, authority)
    }

    fun destroyAllClientProxy() {
        val iterator = clientProxyMap.entries.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            val clientName = item.key
            destroyClientProxy(clientName, false)
            // Each entry is removed through the iterator even if destroying it failed or no server
            // business was set.
            iterator.remove()
        }
        channelServerBusiness = null
    }

    fun getClientProxy(clientName: String, entranceType: Int, cardViewInfo: CardViewInfo): ClientProxy? {
        var clientProxy = clientProxyMap[clientName]
        // On a miss, the new proxy is cached under the name built from the card's component name
        // and entranceType.
        if (clientProxy == null) {
            clientProxy = createClientProxy(cardViewInfo, entranceType)
        }
        GarsatiaLogger.i(TAG, "getClientProxy of $clientName: $clientProxy, " +
                " clientProxyMap.size=${clientProxyMap.size}")
        return clientProxy
    }

    fun getClientProxyName(componentName: String, entranceType: Int): String {
        return "${componentName}${SUPER_CLIENT_NAME_SPLIT}${entranceType}"
    }

    /**
     * Setting null makes later creation return null and makes destruction only log.
     */
    fun setServerBusiness(serverBusiness: IServerBusiness?) {
        channelServerBusiness = serverBusiness
    }

}
