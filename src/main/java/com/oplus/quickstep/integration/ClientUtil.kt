/*
 * Wraps calls on a client's IBlockAnimClient binder so that null clients are skipped and
 * RemoteException is logged rather than thrown. Enable and disable run either directly on the
 * caller's thread or on a supplied LooperExecutor. inputEnable and interceptBigCarAnima each send
 * notifyCommon a Bundle whose call_method_name entry names the requested action.
 */
package com.oplus.quickstep.integration

import android.os.Bundle
import android.os.RemoteException
import android.util.Log

import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.LooperExecutor
import com.oplus.blocksdk.common.IBlockAnimClient
import com.oplus.view.OplusInputChannel

import kotlin.jvm.JvmStatic

object ClientUtil {
  private const val TAG = "ClientUtil"

  @JvmStatic
  fun disableClientSafely(client: IBlockAnimClient?, safelyThread: LooperExecutor? = null) {
    LogUtils.d(TAG, "disableClientSafely, $client")
    if (client != null) {
      val runnable = Runnable { disableClient(client) }
      // With no executor the binder call runs synchronously on the caller's thread. Otherwise the
      // method returns before the call is made.
      if (safelyThread == null) {
        runnable.run()
      } else {
        safelyThread.execute(runnable)
      }
    }
  }

  @JvmStatic
  fun enableClientSafely(
    client: IBlockAnimClient?,
    inputChanel: OplusInputChannel,
    safelyThread: LooperExecutor? = null
  ) {
    LogUtils.d(TAG, "enableClientSafely, \$$client")
    if (client != null) {
      // The channel is captured now and passed to the client whenever the runnable runs.
      val runnable = Runnable { enableClient(client, inputChanel) }
      if (safelyThread == null) {
        runnable.run()
      } else {
        safelyThread.execute(runnable)
      }
    }
  }

  @JvmStatic
  fun inputEnable(clientProxy: IBlockAnimClient?) {
    val bundle = Bundle()
    bundle.putString("call_method_name", "inputEnable")
    notifyCommon(clientProxy, bundle)
  }

  @JvmStatic
  fun interceptBigCarAnima(clientProxy: IBlockAnimClient?) {
    val bundle = Bundle()
    bundle.putString("call_method_name", "interceptBigCard")
    notifyCommon(clientProxy, bundle)
  }

  @JvmStatic
  fun notifyCommon(clientProxy: IBlockAnimClient?, bundle: Bundle) {
    // A null proxy is only logged; RemoteException from notifyCommon is logged and swallowed, like
    // enable and disable.
    if (clientProxy == null) {
      LogUtils.e(TAG, "notifyCommon as null client proxy.")
      return
    }

    // Only the call_method_name entry is logged, not the whole bundle.
    LogUtils.d(TAG, "notifyCommon, bundle=" + bundle.getString("call_method_name"))
    try {
      clientProxy.notifyCommon(bundle)
    } catch (e: RemoteException) {
      Log.e(TAG, "Error occur while notifyCommon", e)
    }
  }

  /**
   * Only RemoteException is caught, so other exceptions from the binder call reach the caller or
   * the executor.
   */
  private fun disableClient(client: IBlockAnimClient) {
    try {
      client.disableClient()
    } catch (e: RemoteException) {
      Log.e(TAG, "Error occur while disableClient", e)
    }
  }

  private fun enableClient(client: IBlockAnimClient, inputChanel: OplusInputChannel) {
    try {
      client.enableClient(inputChanel)
    } catch (e: RemoteException) {
      Log.e(TAG, "Error occur while enableClient", e)
    }
  }
}
