/*
 * Hooks for ClientProxyImpl.request: shouldFilterRequest returning true keeps a command, and the
 * add and pull hooks default to doing nothing.
 */
package com.oplus.channel.server

import com.oplus.channel.server.data.Command

interface ICommandHandler {

    fun shouldFilterRequest(currentCommandList: List<Command>, command: Command): Boolean {
        return true
    }

    fun handleAddCommand(cmdList: List<Command>, command: Command) {}

    fun handlePullCommand(cmdList: List<Command>) {}

}
