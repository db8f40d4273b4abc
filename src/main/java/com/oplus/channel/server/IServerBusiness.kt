/*
 * The base class for a business server: subclasses create and destroy per-client proxies by name
 * and keep an idle flag. startServer by default only clears the idle mark.
 */
package com.oplus.channel.server

/** One business server of the channel, made by ServerChannel.createBusinessServer. */
abstract class IServerBusiness {
    abstract fun createClientProxy(
        clientName: String,
        config: ClientConfig,
        commandHandler: ICommandHandler? = null
    ): ClientProxy

    abstract fun destroyClientProxy(clientName: String): Boolean

    abstract fun markIdle()

    abstract fun unMarkIdle()

    /** Clients may call in from here on: the server leaves its idle state. */
    open fun startServer() {
        // Overrides that skip super leave the server marked idle.
        unMarkIdle()
    }
}
