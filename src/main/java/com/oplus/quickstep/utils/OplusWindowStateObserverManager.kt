package com.oplus.quickstep.utils

import android.os.Bundle
import android.view.IOplusWindowStateObserver
import android.view.OplusWindowManager

import com.oplus.basecommon.log.LogUtils

import java.util.concurrent.CopyOnWriteArrayList

import kotlin.LazyThreadSafetyMode

object OplusWindowStateObserverManager {
    private const val TAG = "OplusWindowStateObserverManager"

    /**
     * Listener interface to be implemented by external classes.
     */
    interface WindowStateChangeListener {
        fun onWindowStateChange(bundle: Bundle?)
    }

    /**
     * Key used to identify input state in window bundle.
     */
    const val KEY_INPUT = "input"

    /**
     * Thread-safe list of listeners.
     */
    private val listeners = CopyOnWriteArrayList<WindowStateChangeListener>()

    /**
     * OplusWindowManager instance - lazy initialized with thread safety.
     */
    private val windowManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        OplusWindowManager()
    }

    /**
     * The single master Binder that we register with WindowManager.
     * This inner class remains private.
     */
    private val internalObserver = object : IOplusWindowStateObserver.Stub() {
        // Arrives on a binder thread, not the main thread. Listeners are called on that same
        // thread.
        override fun onWindowStateChange(bundle: Bundle?) {
            // 用于调试，输出bundle的内容
            if (LogUtils.isLoggableInfo()) {
                val builder = StringBuilder()
                // The keys are only read when info logging is on, so dispatch does not pay the
                // cost of building the string otherwise.
                bundle?.keySet()?.forEach { key ->
                    builder.append("Key=$key, Value=${bundle.get(key)}; ")
                }
                val count = getListenerCount()
                LogUtils.i(TAG, "---onWindowStateChange, bundle content: $builder, count $count")
            }
            
            // Dispatch to all registered listeners
            dispatchWindowStateChange(bundle)
        }
    }

    /**
     * Whether the binder has been successfully registered with WindowManager.
     */
    @Volatile
    private var isRegistered = false
    private val registerLock = Any()

    /**
     * Register a WindowStateChangeListener.
     * 
     * @param listener The listener to register
     * @return true if registration was successful, false if already registered
     */
    @JvmStatic
    fun registerListener(listener: WindowStateChangeListener): Boolean {
        // The contains check and the add are separate steps, so two threads adding the same
        // listener at once can both pass the check and add it twice.
        if (listeners.contains(listener)) {
            if (LogUtils.isLoggableWarn()) {
                LogUtils.w(TAG, "Listener already registered: $listener")
            }
            return false
        }

        val added = listeners.add(listener)

        if (added) {
            if (LogUtils.isLoggableInfo()) {
                val address = getListenerAddress(listener)
                val count = listeners.size
                LogUtils.i(TAG, "registerListener: $listener-$address, total=$count, listeners=$listeners")
            }
            ensureObserverRegistered()
        }
        
        return added
    }

    /**
     * Unregister a WindowStateChangeListener.
     * 
     * @param listener The listener to unregister
     * @return true if unregistration was successful, false if not found
     */
    @JvmStatic
    fun unregisterListener(listener: WindowStateChangeListener): Boolean {
        // Removing the last listener leaves the binder registered with WindowManager. Nothing here
        // ever sets isRegistered back to false.
        val removed = listeners.remove(listener)

        if (LogUtils.isLoggableInfo()) {
            val address = getListenerAddress(listener)
            val count = listeners.size
            LogUtils.i(TAG, "unregisterListener: $listener-$address, removed=$removed, remaining=$count")
        }

        return removed
    }

    /**
     * Clear all listeners.
     */
    @JvmStatic
    fun clearAllListeners() {
        val count = listeners.size
        listeners.clear()
        if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "Cleared all $count listeners")
    }

    /**
     * Dispatch window state change to all registered listeners.
     */
    private fun dispatchWindowStateChange(bundle: Bundle?) {
        // CopyOnWriteArrayList iterates over a snapshot, so a listener may unregister itself or
        // others during dispatch. A listener removed mid-dispatch can still get this one call.
        listeners.forEach { listener ->
            try {
                // Each listener is wrapped on its own, so one that throws does not stop the rest,
                // and the exception never reaches the binder caller.
                listener.onWindowStateChange(bundle)
            } catch (e: Exception) {
                if (LogUtils.isLoggableError()) {
                    LogUtils.e(TAG, "Error dispatching to listener: $listener", e)
                }
            }
        }
    }

    /**
     * Ensure the internal observer is registered with WindowManager.
     * This is called after a listener is added; it registers only once.
     */
    private fun ensureObserverRegistered() {
        if (isRegistered) {
            return // Already registered
        }

        // The volatile read above skips the lock once registration has succeeded. The second check
        // here stops two first callers from registering the binder twice.
        synchronized(registerLock) {
            if (isRegistered) {
                return // Double-check after acquiring lock
            }

            try {
                windowManager.registerOplusWindowStateObserver(internalObserver)
                // This is set only after the call returns without throwing. A failed registration
                // stays false, so the next listener added tries again.
                isRegistered = true
                if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "Internal observer registered to WindowManager")
            } catch (e: Exception) {
                if (LogUtils.isLoggableError()) LogUtils.e(TAG, "Failed to register internal observer", e)
            }
        }
    }

    /**
     * Helper function to get listener address.
     */
    private fun getListenerAddress(listener: WindowStateChangeListener): String {
        // The identity hash, not hashCode, so two listeners that are equal by value still log
        // apart.
        return "@" + Integer.toHexString(System.identityHashCode(listener))
    }

    /**
     * Get current listener count.
     */
    @JvmStatic
    fun getListenerCount(): Int {
        return listeners.size
    }

    /**
     * Get input show state directly from WindowManager.
     * This is an immediate query, not waiting for callback.
     */
    @JvmStatic
    fun isInputShow(): Boolean {
        // If the query fails, the result is reported as hidden (false) rather than passing the
        // exception on.
        return try {
            windowManager.isInputShow
        } catch (e: Exception) {
            if (LogUtils.isLoggableError()) LogUtils.e(TAG, "Failed to get input show state", e)
            false
        }
    }
}
