/*
 * Keeps a registry of remote animation clients keyed by binder token and elects at most one of
 * them as the current client. addClient sorts each client into the provisional list or a
 * customized slot, links a death recipient and re-elects, while removeClient undoes that filing
 * and re-elects unless the current client is still valid. Election goes through findNextClient,
 * after which updateCurrentClient notifies the listener, disables the old client and moves the
 * input consumer to the new one. addClient, removeClient and setClientEnable change the registry
 * and currentClient only while holding lock.
 */
package com.oplus.quickstep.integration

import android.graphics.Rect
import android.os.IBinder
import android.os.RemoteException
import android.view.IWindowManager
import android.view.OplusWindowManager
import android.view.WindowManagerGlobal
import com.android.common.config.ErrorLogger2
import com.android.common.config.FeatureOption
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.blocksdk.common.IBlockAnimClient
import com.oplus.blocksdk.common.IConfigCallback
import com.oplus.blocksdk.common.LauncherConfig
import com.oplus.quickstep.integration.ui.IntegrationUIManager
import com.oplus.systemui.shared.system.LeashManager

object RemoteClientManager {
    private const val TAG = "RemoteClientManager"

    /**
     * Slot indices are scanned in ascending order, so a lower index wins: the integration-box slot
     * (0) beats the assistant screen (1), which beats local (2).
     */
    private const val CUSTOMIZED_CLIENT_FIRST = 0
    const val CUSTOMIZED_CLIENT_INTEGRATION_BOX_APP = 0
    const val CUSTOMIZED_CLIENT_ASSISTANT_SCREEN = 1
    private const val CUSTOMIZED_CLIENT_LOCAL = 2
    private const val CUSTOMIZED_CLIENT_LAST = CUSTOMIZED_CLIENT_LOCAL
    /**
     * Returned for unrecognised type and package pairs; such clients sit only in allClients and
     * can never be elected.
     */
    private const val CUSTOMIZED_CLIENT_INVALIDATE = -1
    private val lock = Any()
    /**
     * Holds every registered client and is the source for findCallPackageByToken, removeClient and
     * the config fan-out.
     */
    private val allClients: LinkedHashMap<IBinder, ClientWrapper> by lazy { LinkedHashMap() }
    /**
     * Holds type-2 clients in insertion order; the first one outranks every slot except a matching
     * integration-box app client.
     */
    private val provisionalClientGroup: MutableList<ClientWrapper> by lazy { mutableListOf() }
    private val customizedClientMap: LinkedHashMap<Int, ClientWrapper> by lazy { LinkedHashMap() }
    /**
     * Keyed by package because several packages can map to the integration-box slot at once.
     */
    private val customizedIntegrationBoxAppClientMap: LinkedHashMap<String, ClientWrapper> by lazy { LinkedHashMap() }
    /**
     * Only the local slot starts enabled; lookups compare with == true, so a missing entry counts
     * as disabled until setClientEnable stores it.
     */
    private val customClientEnableStateMap: LinkedHashMap<Int, Boolean> by lazy {
        linkedMapOf(
            CUSTOMIZED_CLIENT_LOCAL to true
        )
    }
    private val iWm: IWindowManager by lazy(LazyThreadSafetyMode.NONE) {
        WindowManagerGlobal.getWindowManagerService()!!
    }

    private val oplusWm by lazy(LazyThreadSafetyMode.NONE) {
        OplusWindowManager()
    }
    private val clientInputConsumerCtrl by lazy {
        ClientInputConsumerCtrl(iWm, oplusWm)
    }

    /**
     * Written only by updateCurrentClient.
     */
    private var currentClient: ClientWrapper? = null
    private var listener: OnClientChangedListener? = null

    private fun disableClient(clientWrapper: ClientWrapper) {
        // removeClient sets removed before re-electing, so a client that is leaving is never
        // called. Clients without input were never enabled.
        if (!clientWrapper.dead && !clientWrapper.removed && clientWrapper.needReceiveInput) {
            ClientUtil.disableClientSafely(clientWrapper.client, OplusExecutors.UX_TASK_EXECUTOR)
        }
    }

    private fun enableClient(clientWrapper: ClientWrapper) {
        // Does nothing while the consumer has no input channel, which leaves the client
        // un-enabled.
        clientInputConsumerCtrl.inputChannel?.let {
            ClientUtil.enableClientSafely(
                clientWrapper.client,
                it,
                OplusExecutors.UX_TASK_EXECUTOR
            )
        }
    }

    /**
     * Priority order: enabled box slot matching callingPackage, then the first provisional client,
     * then the first enabled slot 0..2 that has a client. Example: with slot 1 disabled and only a
     * local client registered, the local client is returned.
     */
    private fun findNextClient(callingPackage: String?): ClientWrapper? {
        if (customClientEnableStateMap[CUSTOMIZED_CLIENT_INTEGRATION_BOX_APP] == true) {
            val appClient = callingPackage?.let { customizedIntegrationBoxAppClientMap[it] }
            if (appClient != null) {
                return appClient
            }
        }

        if (provisionalClientGroup.isNotEmpty()) {
            return provisionalClientGroup.first()
        }

        for (i in CUSTOMIZED_CLIENT_FIRST..CUSTOMIZED_CLIENT_LAST) {
            if (customClientEnableStateMap[i] == true) {
                val client = customizedClientMap[i]
                if (client != null) {
                    return client
                }
            }
        }

        return null
    }

    /**
     * Type 0 always maps to local and type 1 depends on package and feature flags, while any other
     * type, including 2, yields -1. The shared package cannot match both predicates because they
     * require opposite isExp and shelf-flag combinations.
     */
    private fun getCustomizedType(type: Int, callingPackage: String): Int {
        return when (type) {
            0 -> CUSTOMIZED_CLIENT_LOCAL
            1 -> when {
                isIntegrationBoxApp(callingPackage) -> CUSTOMIZED_CLIENT_INTEGRATION_BOX_APP
                isAssistantScreen(callingPackage) -> CUSTOMIZED_CLIENT_ASSISTANT_SCREEN
                else -> CUSTOMIZED_CLIENT_INVALIDATE
            }
            else -> CUSTOMIZED_CLIENT_INVALIDATE
        }
    }

    private fun isAssistantScreen(callingPackage: String): Boolean {
        return callingPackage == "com.coloros.assistantscreen" && !FeatureOption.isExp || callingPackage == "com.coloros.assistantscreen" && FeatureOption.isExp && FeatureOption.getSShelfAssistantEnable()
    }

    private fun isIntegrationBoxApp(callingPackage: String): Boolean {
        return callingPackage == "com.heytap.quicksearchbox" || callingPackage == "com.oppo.quicksearchbox"
                || callingPackage == "com.coloros.assistantscreen" && FeatureOption.isExp && !FeatureOption.getSShelfAssistantEnable()
    }

    @JvmStatic
    fun setClientEnable(customizedType: Int, enable: Boolean, callingPackage: String?) {
        synchronized(lock) {
            LogUtils.w(TAG, "setClientEnable: $customizedType, $enable, callingPackage:$callingPackage")
            customClientEnableStateMap[customizedType] = enable
            updateCurrentClient(callingPackage)
        }
    }

    /**
     * Keeps the current client only when it belongs to another package and sits in an enabled
     * slot. A provisional current client maps to -1, which has no entry, so removal always
     * re-elects.
     */
    private fun shouldSkipUpdateCurrentClient(
        removedClientWrapper: ClientWrapper,
        current: ClientWrapper?
    ): Boolean {
        if (current == null) return false
        if (removedClientWrapper.callingPackage == current.callingPackage) return false
        val customizedType = getCustomizedType(current.type, current.callingPackage)
        return customClientEnableStateMap[customizedType] == true
    }

    private fun updateCurrentClient(callingPackage: String?) {
        val oldClient = currentClient
        val newClient = findNextClient(callingPackage)

        // Same wrapper by identity means no notification and no input changes.
        if (oldClient === newClient) {
            LogUtils.d(TAG, "oldClient, $oldClient, newClient: $newClient")
            return
        }

        if (newClient == null) {
            LeashManager.clearCache()
        }

        currentClient = newClient
        LogUtils.d(TAG, "updateCurrentClient, $newClient")

        // The listener hears of the change before the old client is disabled and before input
        // moves.
        listener?.onClientChanged(newClient?.client, callingPackage)

        if (oldClient != null) {
            disableClient(oldClient)
        }

        // Unregistering first guarantees at most one consumer. It stays unregistered when there is
        // no new client or the new client takes no input.
        clientInputConsumerCtrl.unRegisterInputConsumer()
        if (newClient != null && newClient.needReceiveInput) {
            clientInputConsumerCtrl.registerInputConsumer(newClient.touchRegion)
            clientInputConsumerCtrl.setClientInputConsumerEnable(true)
            enableClient(newClient)
        }
    }

    fun findCallPackageByToken(token: IBinder): String? {
        return synchronized(lock) {
            allClients[token]?.callingPackage
        }
    }

    fun getClientInputConsumer(): ClientInputConsumerCtrl {
        return clientInputConsumerCtrl
    }

    fun getCurrentClient(): ClientWrapper? {
        return synchronized(lock) {
            currentClient
        }
    }

    fun onLauncherConfigChanged(config: LauncherConfig) {
        try {
            LogUtils.i(TAG, "onLauncherConfigChanged config = $config")
            // A throwing callback ends the loop, so later clients miss this config.
            allClients.values.forEach { clientWrapper ->
                clientWrapper.configCallback?.onConfig(config)
            }
        } catch (e: Throwable) {
            ErrorLogger2.logError("update client config failed,cause ", e.message, TAG)
        }
    }

    /**
     * clientDead is true only from the death recipient. Dead and removed are set before
     * re-election so disableClient skips this wrapper.
     */
    fun removeClient(token: IBinder, clientDead: Boolean = false) {
        synchronized(lock) {
            val clientWrapper = allClients[token]
            if (clientWrapper != null) {
                LogUtils.d(TAG, "removeClient, token=$token")
                clientWrapper.dead = clientDead
                clientWrapper.removed = true
                token.unlinkToDeath(clientWrapper.deathRecipient, 0)
                // Mirrors addClient's filing. A client with slot -1 reaches
                // customizedClientMap.remove(-1), which removes nothing.
                if (clientWrapper.type == 2) {
                    provisionalClientGroup.remove(clientWrapper)
                } else if (getCustomizedType(clientWrapper.type, clientWrapper.callingPackage) == CUSTOMIZED_CLIENT_INTEGRATION_BOX_APP) {
                    customizedIntegrationBoxAppClientMap.remove(clientWrapper.callingPackage)
                } else {
                    customizedClientMap.remove(
                        getCustomizedType(
                            clientWrapper.type,
                            clientWrapper.callingPackage
                        )
                    )
                }
                allClients.remove(token)

                if (shouldSkipUpdateCurrentClient(clientWrapper, currentClient)) {
                    LogUtils.w(
                        TAG,
                        "removeClient, skip updateCurrentClient, removed: ${clientWrapper.callingPackage}, current: ${currentClient?.callingPackage}"
                    )
                    return
                }

                // The removed client's package drives the box lookup in findNextClient.
                updateCurrentClient(clientWrapper.callingPackage)
            } else {
                LogUtils.w(TAG, "client is not exists!!!")
            }
        }

    }

    /**
     * Set without taking lock.
     */
    fun setListener(listener: OnClientChangedListener?) {
        this.listener = listener
    }

    @Throws(RemoteException::class)
    fun addClient(
        token: IBinder,
        client: IBlockAnimClient,
        type: Int,
        callingPackage: String,
        needReceiveInput: Boolean = false,
        touchRegion: Rect? = null,
        configCallback: IConfigCallback?
    ) {
        synchronized(lock) {
            val clientWrapper = allClients[token]
            if (clientWrapper != null) {
                // Duplicate tokens are rejected before any state changes.
                throw RuntimeException("$callingPackage had registered a client!!!")
            }
            LogUtils.w(TAG, "addClient: $type, $callingPackage, $client, token=$token")
            // Drop the client once its binder dies
            val deathRecipient = IBinder.DeathRecipient { removeClient(token, true) }
            val cw = ClientWrapper(
                client,
                type,
                callingPackage,
                deathRecipient,
                needReceiveInput,
                touchRegion,
                configCallback
            )
            allClients[token] = cw
            // Overwritten on every add, so it reflects only the most recent registration.
            IntegrationUIManager.sIsValidType =
                getCustomizedType(type, callingPackage) == CUSTOMIZED_CLIENT_INTEGRATION_BOX_APP
            if (type == 2) {
                provisionalClientGroup.add(cw)
            } else {
                val customizedType = getCustomizedType(type, callingPackage)
                if (customizedType != CUSTOMIZED_CLIENT_INVALIDATE) {
                    if (customizedType == CUSTOMIZED_CLIENT_INTEGRATION_BOX_APP) {
                        // Replaces any earlier wrapper for the same package or slot. The older
                        // wrapper remains in allClients under its own token.
                        customizedIntegrationBoxAppClientMap[callingPackage] = cw
                    } else {
                        customizedClientMap[customizedType] = cw
                    }
                }
            }
            // Linked after the token is in allClients, so a later death finds it there.
            token.linkToDeath(deathRecipient, 0)

            // A new client becomes current only if it outranks the others under findNextClient's
            // order.
            updateCurrentClient(callingPackage)
        }
    }

}
