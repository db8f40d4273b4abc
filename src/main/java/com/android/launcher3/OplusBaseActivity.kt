/*
 * Base activity that supplies its own Lifecycle and ViewModelStore on a plain Activity. Each
 * activity callback forwards the matching event to a LifecycleRegistry, and the ViewModelStore
 * passes to the next instance through NonConfigInstance across configuration changes, then is
 * cleared on a final destroy. onCreate registers split-screen and minimize observers that call the
 * two open hooks, and onDestroy removes them. The COUIThemeOverlay call runs in onCreate and
 * before content views are set.
 */
package com.android.launcher3

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil

@Suppress("DEPRECATION")
open class OplusBaseActivity : Activity(), LifecycleOwner, ViewModelStoreOwner {
    private var mViewModelStore: ViewModelStore? = null
    /**
     * Kept as fields so removeObserver can unregister the same instances that onCreate added.
     */
    private val splitScreenModeObserver = Observer<Boolean> {
        onSplitModeChanged(it)
    }
    private val minimizedObserver = Observer<Boolean> {
        onSplitMinimizeModeChanged(it)
    }
    private val mLifecycleRegistry: LifecycleRegistry by lazy { LifecycleRegistry(this) }
    override fun getLifecycle(): Lifecycle {
        return mLifecycleRegistry
    }

    /**
     * Created on first use: reuses the store handed over by the previous instance after a
     * configuration change, otherwise starts an empty one.
     */
    override fun getViewModelStore(): ViewModelStore {
        if (mViewModelStore == null) {
            val nc = lastNonConfigurationInstance as? NonConfigInstance
            mViewModelStore = nc?.viewModelStore ?: ViewModelStore()
        }
        return mViewModelStore as ViewModelStore
    }

    fun isInExitingMinimized(): Boolean {
        return MultiWindowManager.getSplitScreenInfoProvider().isInExitingMinimized()
    }

    fun isInMinimize(): Boolean {
        return MultiWindowManager.getSplitScreenInfoProvider().isInMinimized(displayId)
    }

    fun isInSplitScreenMode(): Boolean {
        return MultiWindowManager.getSplitScreenInfoProvider().isInSplitScreenMode(displayId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is in place before any view is built.
        setTheme(R.style.DarkForceStyle)
        super.onCreate(savedInstanceState)
        MultiWindowManager.getSplitScreenManager().attachTo(this)
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        COUIThemeOverlay.d().a(this)
        MultiWindowManager.getSplitScreenManager().addSplitScreenModeObserver(splitScreenModeObserver)
        MultiWindowManager.getSplitScreenManager().addMinimizedObserver(minimizedObserver)
        // Clears the ViewModels only on a final destroy; during a configuration change the store
        // survives through onRetainNonConfigurationInstance.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (Lifecycle.Event.ON_DESTROY == event && !isChangingConfigurations) {
                viewModelStore.clear()
            }
        })
    }

    override fun onDestroy() {
        // Down events (destroy, pause, stop) are dispatched before the super call, and up events
        // (start, resume) after it.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
        removeObserver()
    }

    override fun onPause() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    /**
     * Hands a store to the next instance: the current one if it was created, else the inherited
     * one if this instance never touched it, else null when neither exists. Only viewModelStore is
     * filled; config and snapshot stay null.
     */
    override fun onRetainNonConfigurationInstance(): Any? {
        var viewModelStore = mViewModelStore
        if (viewModelStore == null) {
            val nc = lastNonConfigurationInstance as? NonConfigInstance
            if (nc != null) {
                viewModelStore = nc.viewModelStore
            }
            if (viewModelStore == null) {
                return null
            }
        }
        val nci = NonConfigInstance()
        nci.viewModelStore = viewModelStore
        return nci
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the split-screen state under the key isInSplitScreenMode in the saved state.
        outState.putBoolean("isInSplitScreenMode", isInSplitScreenMode())
    }

    /**
     * No-op hooks for subclasses to override; the minimize and split-mode observers call them.
     */
    open fun onSplitMinimizeModeChanged(isInMinimize: Boolean) {
    }

    open fun onSplitModeChanged(isInSplit: Boolean) {
    }

    override fun onStart() {
        super.onStart()
        // An IllegalStateException from the registry is logged instead of thrown, so onStart still
        // completes.
        try {
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        } catch (e: IllegalStateException) {
            LogUtils.e("LifecycleError", "Error handling lifecycle event: ${e.message}")
        }
    }

    override fun onStop() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        RecentsViewAnimUtil.needLoadTaskWhenOverview = true
        super.onStop()
    }

    fun removeObserver() {
        MultiWindowManager.getSplitScreenManager().removeSplitScreenObserver(splitScreenModeObserver)
        MultiWindowManager.getSplitScreenManager().removeMinimizedObserver(minimizedObserver)
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        COUIThemeOverlay.d().a(this)
        super.setContentView(view, params)
    }

    override fun setContentView(layoutResID: Int) {
        COUIThemeOverlay.d().a(this)
        super.setContentView(layoutResID)
    }

    /**
     * Same as setContentView(int) but lets the caller skip the COUIThemeOverlay call.
     */
    fun setContentView(layoutResID: Int, isApplyThemeOverlays: Boolean) {
        if (isApplyThemeOverlays) {
            COUIThemeOverlay.d().a(this)
        }
        super.setContentView(layoutResID)
    }

    override fun setContentView(view: View?) {
        COUIThemeOverlay.d().a(this)
        super.setContentView(view)
    }
}
