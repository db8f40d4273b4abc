/*
 * The server's view of one connected client. Callers register observers, replace or stop them, and
 * send plain or one-shot requests, each with an optional business tag. The client then drains the
 * queued commands with pullCommand, and its results come back through runCallback by callbackId.
 * Implementations decide how a command reaches the client.
 */
package com.oplus.channel.server

import com.oplus.channel.server.data.Command

/** The server's handle on one client: queues commands for it and routes its results back. */
interface ClientProxy {
    /**
     * Live, mutable queue. getCommandList gives a copy for reading.
     */
    val commandList: MutableList<Command>

    fun observe(
        callbackId: String,
        params: ByteArray?,
        callback: (data: ByteArray) -> Unit,
        invoke: Boolean = false,
        businessTag: Any? = null
    )

    fun replaceObserve(
        callbackId: String,
        params: ByteArray?,
        callback: (data: ByteArray) -> Unit,
        invoke: Boolean = false,
        businessTag: Any? = null
    )

    /**
     * unObserve takes only invoke, while stopObserve also takes a business tag.
     */
    fun unObserve(callback: (data: ByteArray) -> Unit, invoke: Boolean = false)

    fun stopObserve(callback: (data: ByteArray) -> Unit, invoke: Boolean = false, businessTag: Any? = null)

    fun request(requestData: ByteArray, invoke: Boolean = false, businessTag: Any? = null)

    /**
     * No defaults here, so callers that pass shouldNotify must give every argument.
     */
    fun request(requestData: ByteArray, invoke: Boolean, businessTag: Any?, shouldNotify: Boolean)

    fun requestOnce(
        requestSeqId: String,
        requestData: ByteArray,
        callback: (data: ByteArray) -> Unit,
        timeOut: Long,
        invoke: Boolean = false,
        businessTag: Any? = null
    )

    /**
     * needLog defaults to true.
     */
    fun pullCommand(needLog: Boolean = true): List<Command>

    fun runCallback(callbackId: String, data: ByteArray)

    fun destroy(shouldForceFetch: Boolean = false)
}

/**
 * toList copies, so later changes to commandList do not alter the returned list.
 */
fun ClientProxy.getCommandList(): List<Command> = commandList.toList()
