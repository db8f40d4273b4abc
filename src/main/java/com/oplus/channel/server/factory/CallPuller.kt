package com.oplus.channel.server.factory

import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.IClientPuller
import com.oplus.channel.server.IUserContext
import com.oplus.channel.server.ServerChannel
import com.oplus.channel.server.data.CommandDataManager
import com.oplus.channel.server.statistics.PullDataManager
import com.oplus.channel.server.utils.AliveClientUtil
import com.oplus.channel.server.utils.AsyncCallExecutor
import com.oplus.channel.server.utils.LogUtil
import com.oplus.channel.server.utils.ServerDI
import java.util.concurrent.atomic.AtomicInteger

public class CallPuller(
  private val serverAuthority: String,
  override val clientName: String,
  private val clientConfig: ClientConfig,
) : IClientPuller {

  private val aliveClientUtil by lazy {
    AliveClientUtil()
  }

  private var retryCount = AtomicInteger(0)

  /**
   * Set by changeProviderClient and closed in callPull's finally block; it is only touched while
   * the lock on this is held.
   */
  private var providerClient: ContentProviderClient? = null

  private val contextLazy = ServerDI.injectSingle<Context>()
  private val context
    get() = contextLazy.value

  /**
   * May be null; every use below falls back to the app Context's ContentResolver.
   */
  private val userContext = ServerDI.injectNullable<IUserContext?>()

  private val contentUrl: String = "${ContentResolver.SCHEME_CONTENT}://$serverAuthority"

  companion object {
    const val TAG = "CallPuller"

    const val MAX_RETRY_COUNT = 5
    /**
     * 1 shl 15 is 32768, passed as the flags argument of notifyChange.
     */
    const val NOTIFY_NO_DELAY = 1 shl 15
  }

  /**
   * The outcome is recorded through PullDataManager with this puller's toString() and the client
   * package, and the caller gets no result back.
   */
  private fun asyncCallPull(businessTag: Any?) {
    AsyncCallExecutor.INSTANCE.run(clientName) {
      val success = callPull(businessTag)
      PullDataManager.createChannelState(context, toString(), success, clientConfig.clientPackage)
    }
  }

  /**
   * Returns true once a provider client was obtained, even if params are null or the reply is not
   * consumed. Returns false when no client could be found or any step throws.
   */
  private fun callPull(businessTag: Any?): Boolean {
    val commandData = CommandDataManager.queryCacheCommandData(clientName)
    synchronized(this) {
      LogUtil.d(TAG, "callPull, businessTag=$businessTag, $clientName")
      try {
        // Held until finally, so the command data lock is released on every exit path, including
        // exceptions.
        commandData?.acquireLock()

        // Re-acquired on each pull because the client from the previous pull was closed in
        // finally.
        changeProviderClient()

        // unfreeze client if necessary
        unfreezeClient()

        // alive client
        aliveClient()

        if (providerClient != null) {
          val params =
            commandData?.encodeCacheCommandData(clientName, businessTag)
          if (params != null) {
            // mark the client support batch result.
            params.putBoolean("RESULT_BATCH_CALLBACK_SUPPORT", true)
            // The client name is the call argument, and the reply Bundle decides below whether the
            // cache entry for this businessTag is dropped.
            val result: Bundle? = providerClient?.call("pull", clientName, params)
            // the data has been consumed, we should remove it
            if (result != null && result.getBoolean("consumed")) {
              CommandDataManager.removeCachedCommandData(clientName, businessTag)
            }
            LogUtil.i(TAG, "callPull, businessTag=$businessTag, $clientName result:$result")
          } else {
            LogUtil.i(TAG, "callPull, businessTag=$businessTag, $clientName encodeCommandData:null")
          }

          return true
        } else {
          LogUtil.e(TAG, "callPull, businessTag=$businessTag, $clientName == null")
        }
      } catch (e: Exception) {
        LogUtil.e(TAG, "callPull, businessTag=$businessTag, $clientName, error e = [${e.message}]")
      } finally {
        LogUtil.d(TAG, "callPull, businessTag=$businessTag finally:$clientName")
        providerClient?.close()
        commandData?.releaseLock()
      }
      return false
    }
  }

  private fun changeProviderClient() {
    val providerAuthority = clientConfig.providerAuthority
    // Falls back to the app resolver whenever the user-context expression yields null, whether
    // userContext is absent or it found no provider.
    providerClient = userContext?.acquireUnstableContentProviderClient(providerAuthority)
      ?: context.contentResolver.acquireUnstableContentProviderClient(providerAuthority)
    LogUtil.i(
      TAG,
      "changeProviderClient, providerAuthority: $providerAuthority, providerClient: $providerClient, userContext=$userContext"
    )
  }

  private fun aliveClient() {
    // bindService returns a nullable result, so null counts as failure; this runs after
    // unfreezeClient and only if that step did not already yield a client.
    if (providerClient == null && aliveClientUtil.bindService(clientConfig.clientPackage) == true) {
      changeProviderClient()
    }
  }

  private fun unfreezeClient() {
    // Skipped when a client is already held or no SystemApiClient is available.
    if (providerClient == null) {
      val systemApiClient = ServerChannel.getSystemApiClient()
      if (systemApiClient != null) {
        val unfreezeClient =
          systemApiClient.unfreezeClientPackage(context, clientConfig.clientPackage)
        if (unfreezeClient) {
          changeProviderClient()
        }
      }
    }
  }

  override fun destroy() {
    // no-op
  }

  override fun pullClient(shouldForceFetch: Boolean, businessTag: Any?): Boolean {
    var isSuccess = false
    LogUtil.d(
      TAG,
      "pullClient, businessTag=$businessTag, shouldForceFetch=[$shouldForceFetch] clientName=[$clientName] clientConfig=[$clientConfig]"
    )
    // A forced fetch reports true as soon as the pull is handed off, not when it succeeds.
    if (shouldForceFetch) {
      asyncCallPull(businessTag)
      isSuccess = true
    } else if (clientConfig.needNotify) {
      LogUtil.i(TAG, "notifyChange, businessTag=$businessTag, clientName=$clientName")
      userContext?.notifyChange(
        Uri.parse("$contentUrl/pull/$clientName"),
        null,
        NOTIFY_NO_DELAY
      )
        ?: context.contentResolver.notifyChange(
          Uri.parse("$contentUrl/pull/$clientName"),
          null,
          NOTIFY_NO_DELAY
        )
    }

    return isSuccess
  }
}
