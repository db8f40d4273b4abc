/*
 * Declares what a server-side provider offers each named client: getting or pulling its command
 * list, running a callback with raw bytes, and reporting idle state.
 */
package com.oplus.channel.server.provider

import com.oplus.channel.server.data.Command

interface IServerProvider {
    fun getCommandList(clientName: String): List<Command>?
    fun pullCommand(clientName: String): List<Command>?
    fun runCallback(clientName: String, callbackId: String, data: ByteArray)
    fun getIdleState(): Int

    companion object {
        const val STATE_IDLE = -1
        const val STATE_NOT_IDLE = 0
    }
}
