/*
 * Forwards configuration changes to a lambda, with all enabled instances sharing one
 * ComponentCallbacks on the application context. Setting enable to true adds the instance to a
 * static list and false removes it. The shared callback is registered only when the list goes from
 * empty to one entry, and unregistered when it empties again. On each change, a snapshot of the
 * list is taken under the lock and every observer in it gets onChanged.
 */
package com.oplus.posteffect.config

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration

import com.oplus.posteffect.util.Log

class ConfigurationObserverImpl(
    context: Context,
    private val callback: (Configuration) -> Unit
) : ConfigurationObserver {

    /**
     * The shared callback is registered and unregistered on this context, so every instance goes
     * through the same application context.
     */
    private val appContext: Context = context.applicationContext

    override var enable = false
        set(value) {
            // Setting the current value again does nothing, so this setter never adds the same
            // instance twice or removes it when absent.
            if (value != field) {
                field = value
                if (value) {
                    registerObserver(appContext, this)
                } else {
                    unregisterObserver(appContext, this)
                }
            }
        }

    override fun onChanged(newConfig: Configuration) {
        callback.invoke(newConfig)
    }

    companion object {
        private const val TAG = "ConfigurationObserver"

        /**
         * Only read or changed while holding the companion object's lock.
         */
        private val registeredObservers = ArrayList<ConfigurationObserver>()

        private val componentCallbacks = object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                notifyObservers(newConfig)
            }

            override fun onLowMemory() {
                // noop
            }
        }

        private fun notifyObservers(newConfig: Configuration) {
            // Copying under the lock lets an observer change its enable state inside onChanged
            // without altering the list being iterated.
            val observers = synchronized(this) { registeredObservers.toList() }
            Log.d(TAG, "[notifyCallbacks] num=${observers.size}")
            observers.forEach { it.onChanged(newConfig) }
        }

        private fun registerObserver(appContext: Context, observer: ConfigurationObserver) {
            synchronized(this) {
                if (registeredObservers.add(observer) && registeredObservers.size == 1) {
                    Log.d(TAG, "[registerCallback] register component callback")
                    appContext.registerComponentCallbacks(componentCallbacks)
                }
            }
        }

        private fun unregisterObserver(appContext: Context, observer: ConfigurationObserver) {
            synchronized(this) {
                if (registeredObservers.remove(observer) && registeredObservers.isEmpty()) {
                    Log.d(TAG, "[unregisterCallback] unregister component callback")
                    appContext.unregisterComponentCallbacks(componentCallbacks)
                }
            }
        }
    }
}
