/*
 * Hands out ViewModels for an activity through one ViewModelProvider per activity, cached in a
 * process-wide map keyed by uniquelyIdentifies(). A provider is cached only when the activity is a
 * LifecycleOwner that is not yet destroyed, and an observer removes that entry on ON_DESTROY. In
 * every other case a new provider is built on each call. Activities that are not
 * ViewModelStoreOwners get null.
 */
package com.oplus.basecommon.util

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

object ViewModelUtils {
    private val viewModelProviderCache = HashMap<String, ViewModelProvider>()

    @JvmStatic
    fun <T : ViewModel> getViewModel(activity: Activity?, aClass: Class<T>): T? {
        activity ?: return null

        val cachedProvider = viewModelProviderCache[activity.uniquelyIdentifies()]
        if (cachedProvider != null) {
            return cachedProvider.get(aClass)
        }

        val storeOwner = activity as? ViewModelStoreOwner ?: return null
        val provider = ViewModelProvider(storeOwner)

        val lifecycleOwner = activity as? LifecycleOwner
        if (lifecycleOwner != null && lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            viewModelProviderCache[activity.uniquelyIdentifies()] = provider
            // Drop the cached provider once the activity is destroyed
            lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { source, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    viewModelProviderCache.remove(source.uniquelyIdentifies())
                }
            })
        }
        return provider.get(aClass)
    }
}
