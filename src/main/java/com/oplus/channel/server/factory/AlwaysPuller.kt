/*
 * A puller that delegates to a CallPuller and always forces the fetch.
 */
package com.oplus.channel.server.factory

import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.IClientPuller

/** For clients kept alive (aliveType 2 and 3): every pull calls the client's provider directly. */
class AlwaysPuller(
    serverAuthority: String,
    override val clientName: String,
    clientConfig: ClientConfig,
) : IClientPuller {
    private val callPuller = CallPuller(serverAuthority, clientName, clientConfig)

    /**
     * The caller's shouldForceFetch is ignored: CallPuller always gets true.
     */
    override fun pullClient(shouldForceFetch: Boolean, businessTag: Any?): Boolean =
        callPuller.pullClient(true, businessTag)

    override fun destroy() = callPuller.destroy()
}
