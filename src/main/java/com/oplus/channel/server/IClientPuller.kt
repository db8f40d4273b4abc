package com.oplus.channel.server

/**
 * Source a ClientProxy uses to push data to one client.
 */
interface IClientPuller {

    /* clientName, not same with packageName */
    val clientName: String

    /**
     * Pull the latest data to client.
     * */
    fun pullClient(shouldForceFetch: Boolean, businessTag: Any?): Boolean

    /**
     * Destroy the external resources.
     * */
    fun destroy()
}
