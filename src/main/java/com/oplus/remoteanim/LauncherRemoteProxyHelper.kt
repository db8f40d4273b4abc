/*
 * Supplies the binder that establishRemoteAnimationConnection returns to a caller. Each incoming
 * call on that binder is logged and forwarded unchanged to RemoteAnimationUtils.
 */
package com.oplus.remoteanim

import android.os.Bundle
import android.os.IBinder
import android.util.Log

import com.oplus.remoteanim.data.RemoteAnimationViewInfo
import com.oplus.remoteanim.proxyinterface.ILauncherRemoteProxy

import kotlin.jvm.JvmStatic

object LauncherRemoteProxyHelper {

    private const val TAG = "LauncherRemoteProxyHelper"

    @JvmStatic
    fun getLauncherRemoteProxy(): IBinder {
        // Creates a new stub on every call, so each connection gets its own binder object.
        return LRPBinder()
    }

    /**
     * For calls from another process these methods run on a binder thread, not the main thread.
     */
    class LRPBinder : ILauncherRemoteProxy.Stub() {
        override fun clearRemoteAnimationViewInfo(info: RemoteAnimationViewInfo) {
            Log.d(TAG, "clearRemoteAnimationViewInfo: info = $info")
            RemoteAnimationUtils.clearRemoteAnimationViewInfo(info)
        }

        override fun notifyTransaction(transaction: Bundle) {
            Log.d(TAG, "notifyTransaction: transaction = $transaction")
            RemoteAnimationUtils.notifyTransaction(transaction)
        }

        override fun sendRemoteAnimationViewInfo(info: RemoteAnimationViewInfo) {
            Log.d(TAG, "sendRemoteAnimationViewInfo: info = $info")
            RemoteAnimationUtils.setRemoteAnimationViewInfo(info)
        }
    }
}
