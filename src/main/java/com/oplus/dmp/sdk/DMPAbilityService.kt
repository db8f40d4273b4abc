/*
 * Binds on first use to an ability service in a separate package and forwards named ability calls
 * to it over binder. callAbilityMethod suspends in getRemoteService until the connection callbacks
 * resume the waiting continuations with the bound interface, or with null when binding fails. One
 * lock guards the bind state, the pending continuations and the map of in-flight callbacks. On
 * disconnect, binding death or a null binding, every registered callback gets code -4 and the next
 * call binds again, while unbind clears the map and releases the connection.
 */
package com.oplus.dmp.sdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import com.oplus.dmp.sdk.common.log.Logger
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * bind dmp ability service and invoke ability apis
 */
class DMPAbilityService {

    companion object {
        private const val TAG = "DMPAbilityService"

        private const val DMP_PACKAGE_NAME = "com.oplus.dmp"
        // Intent Action
        private const val SERVICE_START_INTENT = "com.oplus.dmp.ability.service.startservice"
    }

    /**
     * Connection results and unbind run on the main dispatcher through this scope.
     */
    private val serviceScope: CoroutineScope = MainScope()
    private val lock = Any()

    private var isBound = false
    /**
     * Held weakly and read only by unbind; if the context has been collected, unbindService is
     * skipped.
     */
    private var appContext = WeakReference<Context?>(null)
    internal var remoteService: IDMPService? = null
    /**
     * Coroutines suspended in bindService until the connection outcome is known;
     * notifyServiceConnectResult resumes all of them and empties the list.
     */
    private val bindServiceContinuations = ArrayList<Continuation<IDMPService?>>()

    /**
     * ability method call data holder
     */
    data class AbilityRequest(val abilityName: String, val params: Bundle, val callback: IApiCallback)

    /**
     * Keyed by ability name, so a second in-flight call with the same name replaces the earlier
     * callback; onServiceUnbound reports -4 to the entries still here.
     */
    private val callAbilityMap = LinkedHashMap<String, IApiCallback>()

    /**
     * bind service and wait service connected
     *
     * @param context Context
     * @return null if no dmp service found or binding failed
     */
    private suspend fun bindService(context: Context): IDMPService? =
        suspendCoroutine { cont: Continuation<IDMPService?> ->
            Logger.d(TAG, "bind ability service")
            // Holding the lock until cont is added means the notify launched from
            // onServiceConnected, which takes the same lock, cannot run before this continuation
            // is registered.
            synchronized(lock) {
                val abilityServiceIntent = getAbilityServiceIntent(context)
                if (abilityServiceIntent == null) {
                    Logger.w(TAG, "cannot find dmp ability service")
                    cont.resume(null)
                    return@suspendCoroutine
                }
                // Kept for unbind, which needs the context that made the binding.
                appContext = WeakReference(context)
                isBound = false
                try {
                    // A false return or a SecurityException leaves isBound false, and the caller
                    // is resumed with null at once.
                    isBound = context.bindService(
                        abilityServiceIntent,
                        serviceConnection, Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT or 0x200
                    )
                } catch (e: SecurityException) {
                    Logger.e(TAG, "bind ability service got SecurityException: ${e.message}")
                }
                if (!isBound) {
                    Logger.w(TAG, "failed to bind ability service ${abilityServiceIntent.component}")
                    cont.resume(null)
                    return@suspendCoroutine
                }
                // Resumed later by notifyServiceConnectResult from the connection callbacks.
                bindServiceContinuations.add(cont)
            }
        }

    private fun getAbilityServiceIntent(context: Context): Intent? {
        val intent = Intent(SERVICE_START_INTENT)
        intent.setPackage(DMP_PACKAGE_NAME)
        return intent
    }

    /**
     * A null result is not cached, so after a failed bind the next call tries to bind again.
     */
    private suspend fun getRemoteService(context: Context): IDMPService? {
        if (remoteService == null) {
            remoteService = bindService(context)
        }
        return remoteService
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Logger.d(TAG, "onServiceConnected")
            synchronized(lock) {
                remoteService = IDMPService.Stub.asInterface(service)
                // The continuations are resumed from a new coroutine on serviceScope, not inside
                // the binder callback.
                serviceScope.launch {
                    synchronized(lock) {
                        notifyServiceConnectResult(remoteService)
                    }
                }
            }
        }

        override fun onBindingDied(name: ComponentName) {
            Logger.d(TAG, "onBindingDied")
            onServiceUnbound()
        }

        override fun onNullBinding(name: ComponentName) {
            Logger.d(TAG, "onNullBinding")
            onServiceUnbound()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Logger.d(TAG, "onServiceDisconnected")
            onServiceUnbound()
        }
    }

    private fun onServiceUnbound() {
        Logger.d(TAG, "onServiceUnbound")
        synchronized(lock) {
            // Only a bound session can have waiting continuations; they get null, so
            // callAbilityMethod answers -4.
            if (isBound) {
                notifyServiceConnectResult(null)
            }
            remoteService = null
            isBound = false
            // -4: service disconnected
            callAbilityMap.entries.forEach {
                it.value.onResult(-4, "", null)
            }
            callAbilityMap.clear()
        }
    }

    internal fun notifyServiceConnectResult(service: IDMPService?) {
        bindServiceContinuations.forEach {
            // Every continuation is resumed, including those whose coroutine is no longer active.
            it.resume(service)
        }
        bindServiceContinuations.clear()
    }

    private fun remoteAbilityCall(remote: IDMPService, request: AbilityRequest) {
        Logger.d(TAG, "execute remote ability call")
        // The callback is stored before the binder call, so a disconnect while the call is in
        // flight still reports -4 through onServiceUnbound.
        GlobalScope.launch {
            try {
                synchronized(lock) {
                    callAbilityMap[request.abilityName] = request.callback
                }
                remote.apiCall(request.abilityName, request.params, request.callback)
            } catch (e: RemoteException) {
                Logger.e(TAG, "execute remote ability call got RemoteException. ${e.message}")
                // -5: remote exception
                request.callback.onResult(-5, "", null)
            }
        }
    }

    suspend fun callAbilityMethod(context: Context, abilityName: String, params: Bundle, callback: IApiCallback) {
        Logger.d(TAG, "callAbilityMethod: $abilityName")
        val remotePrivacyAgentService = getRemoteService(context)
        if (remotePrivacyAgentService != null) {
            remoteAbilityCall(remotePrivacyAgentService, AbilityRequest(abilityName, params, callback))
        } else {
            // Covers both a missing service and a failed bind.
            callback.onResult(-4, "", null)
        }
    }

    fun unbind() {
        Logger.d(TAG, "unbind")
        // The whole teardown runs under the lock on the main scope, and any throwable is only
        // logged.
        serviceScope.launch {
            try {
                synchronized(lock) {
                    callAbilityMap.clear()
                    if (isBound) {
                        isBound = false
                        remoteService = null
                        // Waiting binders are resumed with null before the connection is released.
                        notifyServiceConnectResult(null)
                        appContext.get()?.unbindService(serviceConnection)
                    }
                }
            } catch (ex: Throwable) {
                Logger.d(TAG, "unbind exception: ${ex.message}")
            }
        }
    }
}
