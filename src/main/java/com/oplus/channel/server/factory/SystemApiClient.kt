/*
 * Unfreezes a client package; true makes CallPuller re-acquire its provider.
 */
package com.oplus.channel.server.factory

import android.content.Context

public interface SystemApiClient {
  public fun unfreezeClientPackage(context: Context, packageName: String): Boolean
}
