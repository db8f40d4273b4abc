/*
 * Holds at most one ILauncherRemoteProxy and keeps a death recipient linked to it. setProxy
 * unlinks the current proxy, swaps in the new one and links that one, and clearProxy is
 * setProxy(null). When the linked binder dies, the recipient posts clearProxy to mainHandler. The
 * private send, clear and notify helpers forward to the held proxy. They log any failure instead
 * of throwing, and only log when no proxy is held.
 */
package com.oplus.remoteanim

import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.Log

import com.oplus.remoteanim.data.RemoteAnimationViewInfo
import com.oplus.remoteanim.proxyinterface.ILauncherRemoteProxy

object LauncherRemoteAnimationProxy {

    private const val TAG = "LauncherRemoteAnimationProxy"

    /**
     * The single remote proxy; every helper below reads it and only setProxy writes it.
     */
    private var launcherRemoteProxy: ILauncherRemoteProxy? = null

    private var mainHandler: Handler? = null

    /**
     * One shared recipient instance, so unlinkToDeath can detach exactly the object that
     * linkToDeath attached.
     */
    private val launcherRemoteProxyDeathRecipient = IBinder.DeathRecipient {
        onLauncherProxyDied()
    }

    private fun onLauncherProxyDied() {
        Log.d(TAG, "launcherRemoteProxy maybe died, so we should clear proxy now")
        // Posting moves the clear off the binder thread that delivers the death notice.
        mainHandler?.post {
            clearProxy()
        }
    }

    /**
     * The return leaves only this helper, so it just logs; each caller still guards with its own
     * null-safe call.
     */
    private fun checkIfProxyNull() {
        launcherRemoteProxy ?: run {
            Log.d(TAG, "checkIfProxyNull: launcherRemoteProxy is NULL.")
            return
        }
    }

    fun clearProxy() {
        Log.d(TAG, "clearProxy()")
        setProxy(null)
    }

    fun setProxy(proxy: ILauncherRemoteProxy?) {
        Log.d(TAG, "setProxy: proxy=$proxy")
        // Unlinking before the swap detaches the recipient from the old binder; otherwise that
        // binder's later death would clear the new proxy.
        unlinkToDeath()
        launcherRemoteProxy = proxy
        // Links only after assignment, because linkToDeath reads the field; a null proxy only
        // logs.
        linkToDeath()
    }

    private fun clearRemoteAnimationViewInfo(info: RemoteAnimationViewInfo) {
        checkIfProxyNull()
        launcherRemoteProxy?.let {
            // Remote exceptions are caught and logged, so a dead or failing proxy never propagates
            // to the caller.
            runCatching {
                it.clearRemoteAnimationViewInfo(info)
            }.also { result: Result<Unit> ->
                result.exceptionOrNull()?.let {
                    Log.w(TAG, "Failed call clearRemoteAnimationViewInfo")
                }
            }
        } ?: run {
            Log.d(TAG, "clearRemoteAnimationViewInfo: maybe launcherRemoteProxy is null")
        }
    }

    private fun linkToDeath() {
        checkIfProxyNull()
        launcherRemoteProxy?.let {
            runCatching {
                // Flags 0 is the only value the platform defines for this call.
                it.asBinder().linkToDeath(launcherRemoteProxyDeathRecipient, 0)
            }.also { result: Result<Unit> ->
                result.exceptionOrNull()?.let {
                    Log.w(TAG, "Failed to link remote animation proxy death recipient")
                }
            }
        } ?: run {
            Log.d(TAG, "linkToDeath: maybe launcherRemoteProxy is null")
        }
    }

    private fun notifyTransaction(transaction: Bundle) {
        checkIfProxyNull()
        launcherRemoteProxy?.let {
            runCatching {
                it.notifyTransaction(transaction)
            }.also { result: Result<Unit> ->
                result.exceptionOrNull()?.let {
                    Log.w(TAG, "Failed call clearRemoteAnimationViewInfo")
                }
            }
        } ?: run {
            Log.d(TAG, "clearRemoteAnimationViewInfo: maybe launcherRemoteProxy is null")
        }
    }

    private fun sendRemoteAnimationViewInfo(info: RemoteAnimationViewInfo) {
        checkIfProxyNull()
        launcherRemoteProxy?.let {
            runCatching {
                Log.d(TAG, "sendRemoteAnimationViewInfo: $info")
                it.sendRemoteAnimationViewInfo(info)
            }.also { result: Result<Unit> ->
                result.exceptionOrNull()?.let {
                    Log.w(TAG, "Failed call sendRemoteAnimationViewInfo")
                }
            }
        } ?: run {
            Log.d(TAG, "sendRemoteAnimationViewInfo: maybe launcherRemoteProxy is null")
        }
    }

    private fun unlinkToDeath() {
        checkIfProxyNull()
        launcherRemoteProxy?.let {
            runCatching {
                // Uses the same recipient and flags as linkToDeath; any exception is logged, not
                // rethrown.
                it.asBinder().unlinkToDeath(launcherRemoteProxyDeathRecipient, 0)
            }.also { result: Result<Boolean> ->
                result.exceptionOrNull()?.let {
                    Log.w(TAG, "Failed to unlink remote animation proxy death recipient")
                }
            }
        } ?: run {
            Log.d(TAG, "unlinkToDeath: maybe launcherRemoteProxy is null")
        }
    }
}
