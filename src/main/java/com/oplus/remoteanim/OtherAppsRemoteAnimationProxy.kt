/*
 * Keeps one IOtherAppsRemoteProxy per package, each with its own death recipient, and fans
 * recents-animation events out to all of them. addProxy and clearProxy first unlink the package's
 * old recipient. addProxy then stores the new proxy and links a fresh recipient, which is recorded
 * only if linking succeeds. A recipient that fires posts clearProxy for its package to
 * mainHandler. The four event methods loop over every stored proxy. Each call is wrapped, so one
 * failing app logs a warning and the loop continues to the next.
 */
package com.oplus.remoteanim

import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.Log

import com.oplus.remoteanim.proxyinterface.IOtherAppsRemoteProxy

object OtherAppsRemoteAnimationProxy {

    private const val TAG = "OtherAppsRemoteAnimationProxy"

    /**
     * Package to proxy; a key is replaced by addProxy and removed by clearProxy.
     */
    private val otherAppsProxies: HashMap<String?, IOtherAppsRemoteProxy?> = HashMap()

    /**
     * Package to the recipient currently linked to that package's stored proxy, used to unlink
     * that exact object later.
     */
    private val deathRecipientMap: HashMap<String?, IBinder.DeathRecipient?> = HashMap()

    private var mainHandler: Handler? = null

    private fun addDeathRecipient(
        remotePackage: String?,
        deathRecipient: IBinder.DeathRecipient?
    ) {
        Log.d(TAG, "addDeathRecipient: remotePackage = $remotePackage")
        deathRecipientMap[remotePackage] = deathRecipient
    }

    /**
     * The return exits only this helper, so it just logs; callers still null-check through ?.let.
     */
    private fun checkIfProxyNull(proxy: IOtherAppsRemoteProxy?) {
        proxy ?: run {
            Log.d(TAG, "checkIfProxyNull: remoteAnimationProxy is NULL.")
            return
        }
    }

    private fun linkToDeath(
        remotePackage: String,
        proxy: IOtherAppsRemoteProxy?
    ) {
        checkIfProxyNull(proxy)
        proxy?.let { remoteAnimationProxy ->
            val deathRecipient =
                IBinder.DeathRecipient {
                    Log.d(
                        TAG,
                        "remoteAnimationProxy($remotePackage) maybe died, so we should clear proxy now"
                    )
                    mainHandler?.post {
                        clearProxy(remotePackage)
                    }
                }
            runCatching {
                remoteAnimationProxy.asBinder().linkToDeath(deathRecipient, 0)
                // Recorded only after linkToDeath returns, so unlinkToDeath never tries to detach
                // a recipient that was not linked.
                addDeathRecipient(remotePackage, deathRecipient)
            }.also { result: Result<Unit> ->
                result.exceptionOrNull()?.let {
                    Log.w(TAG, "Failed to link remote animation proxy death recipient")
                }
            }
        } ?: run {
            Log.d(TAG, "linkToDeath: maybe remoteAnimationProxy is null")
        }
    }

    /**
     * Wrapped per proxy so a throwing remote call cannot break the fan-out loop in the public
     * onViewAlphaChanged.
     */
    private fun onViewAlphaChanged(progress: Float, proxy: IOtherAppsRemoteProxy?) {
        checkIfProxyNull(proxy)
        proxy?.let { remoteAnimationProxy ->
            runCatching {
                remoteAnimationProxy.onViewAlphaChanged(progress)
            }.also { result: Result<Unit> ->
                result.exceptionOrNull()?.let {
                    Log.w(TAG, "Failed call onViewAlphaChanged")
                }
            }
        } ?: run {
            Log.d(TAG, "onViewAlphaChanged: maybe remoteAnimationProxy is null")
        }
    }

    private fun onRecentsAnimationFinished(bundle: Bundle?, proxy: IOtherAppsRemoteProxy?) {
        checkIfProxyNull(proxy)
        proxy?.let { remoteAnimationProxy ->
            runCatching {
                remoteAnimationProxy.onRecentsAnimationFinished(bundle)
            }.also { result: Result<Unit> ->
                result.exceptionOrNull()?.let {
                    Log.w(TAG, "Failed call onRecentsAnimationFinished")
                }
            }
        } ?: run {
            Log.d(TAG, "onRecentsAnimationFinished: maybe remoteAnimationProxy is null")
        }
    }

    private fun onRecentsAnimationStart(
        bundle: Bundle?,
        proxy: IOtherAppsRemoteProxy?
    ) {
        checkIfProxyNull(proxy)
        proxy?.let { remoteAnimationProxy ->
            runCatching {
                remoteAnimationProxy.onRecentsAnimationStart(bundle)
            }.also { result: Result<Unit> ->
                result.exceptionOrNull()?.let {
                    Log.w(TAG, "Failed call onRecentsAnimationStart")
                }
            }
        } ?: run {
            Log.d(TAG, "onRecentsAnimationStart: maybe remoteAnimationProxy is null")
        }
    }

    private fun onRecentsAnimationSurfaceSave(
        bundle: Bundle?,
        proxy: IOtherAppsRemoteProxy?
    ) {
        checkIfProxyNull(proxy)
        proxy?.let { remoteAnimationProxy ->
            runCatching {
                remoteAnimationProxy.onRecentsAnimationSurfaceSave(bundle)
            }.also { result: Result<Unit> ->
                result.exceptionOrNull()?.let {
                    Log.w(TAG, "Failed call onRecentsAnimationSurfaceSave")
                }
            }
        } ?: run {
            Log.d(TAG, "onRecentsAnimationSurfaceSave: maybe remoteAnimationProxy is null")
        }
    }

    private fun removeDeathRecipient(remotePackage: String?) {
        Log.d(TAG, "removeDeathRecipient: remotePackage = $remotePackage")
        deathRecipientMap.remove(remotePackage)
    }

    private fun unlinkToDeath(remotePackage: String) {
        // Reads the proxy still stored for the package, which is the binder the recorded recipient
        // was linked to.
        val proxy = otherAppsProxies[remotePackage]
        checkIfProxyNull(proxy)
        proxy?.let { remoteAnimationProxy ->
            deathRecipientMap[remotePackage]?.let {
                runCatching {
                    remoteAnimationProxy.asBinder().unlinkToDeath(it, 0)
                }.also { result: Result<Boolean> ->
                    result.exceptionOrNull()?.let {
                        Log.w(TAG, "Failed to unlink remote animation proxy death recipient")
                    }
                }
            }
            // The map entry is dropped even when the unlink threw, so a stale recipient is never
            // retried.
            removeDeathRecipient(remotePackage)
        } ?: run {
            Log.d(TAG, "unlinkToDeath: maybe remoteAnimationProxy is null")
        }
    }

    fun addProxy(remotePackage: String, proxy: IOtherAppsRemoteProxy?) {
        Log.d(TAG, "addProxy: proxy=$proxy")
        // Unlinks the old binder first; for example, addProxy("p", A) then addProxy("p", B)
        // detaches A's recipient, so A dying later cannot clear B.
        unlinkToDeath(remotePackage)
        proxy?.let {
            otherAppsProxies[remotePackage] = it
            linkToDeath(remotePackage, it)
        }
    }

    fun clearProxy(remotePackage: String) {
        Log.d(TAG, "clearProxy: $remotePackage")
        unlinkToDeath(remotePackage)
        // Removed after unlinking, because unlinkToDeath looks the proxy up in this map.
        otherAppsProxies.remove(remotePackage)
    }

    fun onRecentsAnimationFinished(bundle: Bundle?) {
        Log.d(TAG, "onRecentsAnimationFinished()")
        // HashMap iteration order is unspecified, so apps are notified in no fixed order.
        for ((_, value) in otherAppsProxies) {
            onRecentsAnimationFinished(bundle, value)
        }
    }

    fun onRecentsAnimationStart(bundle: Bundle?) {
        Log.d(TAG, "onRecentsAnimationStart()")
        for ((pkg, value) in otherAppsProxies) {
            Log.d(TAG, "onRecentsAnimationStart: pkg = $pkg")
            onRecentsAnimationStart(bundle, value)
        }
    }

    fun onRecentsAnimationSurfaceSave(bundle: Bundle?) {
        Log.d(TAG, "onRecentsAnimationSurfaceSave()")
        for ((_, value) in otherAppsProxies) {
            onRecentsAnimationSurfaceSave(bundle, value)
        }
    }

    /**
     * Sent to every stored proxy in turn, with one failing app not stopping the others, the same
     * as the three event methods above.
     */
    fun onViewAlphaChanged(progress: Float) {
        for ((_, value) in otherAppsProxies) {
            onViewAlphaChanged(progress, value)
        }
    }
}
