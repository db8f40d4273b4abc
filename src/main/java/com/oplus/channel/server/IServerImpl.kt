/*
 * Keeps, for one server authority, a thread-safe map from client name to ClientProxy, and routes
 * each provider call to the proxy registered under that name. A new proxy gets its IClientPuller
 * from the factory that ServerChannel.initChannel puts into ServerDI, so a proxy can only be
 * created after the channel has been initialised. Creation and removal lock on clientMap, which
 * makes check-then-insert and bulk teardown atomic. Lookups read the map without the lock. A
 * separate volatile integer records an idle flag.
 */
package com.oplus.channel.server

import com.oplus.channel.server.data.Command
import com.oplus.channel.server.provider.IServerProvider
import com.oplus.channel.server.utils.DIValue
import com.oplus.channel.server.utils.LogUtil
import com.oplus.channel.server.utils.ServerDI
import java.util.concurrent.ConcurrentHashMap

internal class IServerImpl(private val serverAuthority: String) : IServerBusiness(), IServerProvider {

    private val clientMap = ConcurrentHashMap<String, ClientProxy>()
    /**
     * Starts at -1 and is reset to -1 by markIdle; unMarkIdle sets it to 0. Volatile so a write on
     * one thread is seen by getIdleState on another.
     */
    @Volatile
    private var _idleState = -1

    override fun createClientProxy(
        clientName: String,
        config: ClientConfig,
        commandHandler: ICommandHandler?
    ): ClientProxy {
        LogUtil.d(TAG, "createClientProxy clientName = [$clientName], config = [$config]")
        // The lock makes the containsKey check and the insert one step. Because of this, a
        // repeated clientName returns the proxy already stored, not a second one.
        return synchronized(clientMap) {
            if (clientMap.containsKey(clientName)) {
                LogUtil.e(TAG, "createClientProxy error! We've created it ! clientName = [$clientName],")
                clientMap[clientName]!!
            } else {
                LogUtil.i(TAG, "createClientProxy,injectFactory<IClientPuller>,serverAuthority:$serverAuthority,clientName = [$clientName], config = [$config]")
                val di = ServerDI
                // The order must match the registered factory, which casts args[0] to the
                // authority String, args[1] to the client name and args[2] to ClientConfig.
                val params = arrayOf<Any>(serverAuthority, clientName, config)
                // Throws IllegalStateException when no IClientPuller factory has been registered,
                // which is the state before initChannel runs.
                if (di.factoryInstanceMap[IClientPuller::class] == null) {
                    throw IllegalStateException("the class are not injected")
                }
                val factory = di.factoryInstanceMap[IClientPuller::class]
                    ?: throw IllegalStateException("the factory are not injected")
                val puller: IClientPuller by DIValue(factory(params.toList()) as IClientPuller)
                ClientProxyImpl(clientName, puller, config, commandHandler).apply {
                    clientMap[clientName] = this
                }
            }
        }
    }

    fun destroy() {
        synchronized(clientMap) {
            LogUtil.i(TAG, "destroy")
            // The keys are copied first, because destroyClientProxy removes entries while this
            // loop runs.
            clientMap.keys().toList().forEach { destroyClientProxy(it) }
        }
    }

    override fun destroyClientProxy(clientName: String): Boolean {
        return synchronized(clientMap) {
            LogUtil.i(TAG, "destroyClientProxy, clientName=$clientName")
            val exists = clientMap.remove(clientName)
            // False when no proxy was stored under clientName.
            exists?.destroy() != null
        }
    }

    override fun getCommandList(clientName: String): List<Command> {
        // An unknown name gives an empty list rather than an error; pullCommand and runCallback
        // below treat unknown names the same way.
        val clientProxy = clientMap[clientName]
        LogUtil.i(TAG, "getCommandList, clientName=$clientName, clientProxy=$clientProxy")
        return clientProxy?.getCommandList() ?: emptyList()
    }

    override fun getIdleState(): Int {
        return _idleState
    }

    override fun markIdle() {
        _idleState = -1
    }

    override fun pullCommand(clientName: String): List<Command> {
        val clientProxy = clientMap[clientName]
        LogUtil.i(TAG, "pullCommand, clientName=$clientName, clientProxy=$clientProxy")
        return clientProxy?.pullCommand() ?: emptyList()
    }

    override fun runCallback(clientName: String, callbackId: String, data: ByteArray) {
        val clientProxy = clientMap[clientName]
        LogUtil.i(TAG, "runCallback, clientName=$clientName, clientProxy=$clientProxy")
        clientProxy?.runCallback(callbackId, data)
    }

    override fun unMarkIdle() {
        _idleState = 0
    }

    companion object {
        const val TAG = "IServerImpl"
    }
}
