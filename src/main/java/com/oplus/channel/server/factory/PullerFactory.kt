/*
 * Chooses a puller implementation from the client's aliveType.
 */
package com.oplus.channel.server.factory

import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.IClientPuller
import com.oplus.channel.server.utils.LogUtil

public object PullerFactory {

  private const val TAG = "PullerFactory"

  public fun createPuller(
    serverAuthority: String,
    clientName: String,
    clientConfig: ClientConfig,
  ): IClientPuller {
    LogUtil.d(
      TAG,
      "createPuller serverAuthority = [$serverAuthority], clientName = [$clientName], clientConfig = [$clientConfig]"
    )
    // aliveType 1 gives CallPuller and 2 or 3 gives AlwaysPuller. Any other value, such as 0,
    // gives a DefaultPuller that ignores the rest of clientConfig.
    return when (clientConfig.aliveType) {
      1 -> {
        CallPuller(serverAuthority, clientName, clientConfig)
      }

      2,
      3,
      -> {
        AlwaysPuller(serverAuthority, clientName, clientConfig)
      }

      else -> {
        DefaultPuller(serverAuthority, clientName)
      }
    }
  }
}
