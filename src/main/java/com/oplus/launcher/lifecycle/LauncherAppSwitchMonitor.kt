/*
 * Connects the launcher's lifecycle and the system's app-switch callbacks to a list of watch
 * events built from feature options. On create, it gathers the activity names of every
 * config-type-1 event and registers one observer for them. Activity enter and exit callbacks then
 * run on the main dispatcher and reach each event whose config matches the target name. Lifecycle
 * calls go to every event in list order. On destroy, the events are notified first, then the
 * observer is unregistered and both the launcher and the observer are cleared.
 */
package com.oplus.launcher.lifecycle

import android.content.Context

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.android.common.config.FeatureOption
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher.Launcher
import com.android.launcher3.circlesearch.OplusCircleToSearchActivityWatchEvent
import com.oplus.app.OplusAppEnterInfo
import com.oplus.app.OplusAppExitInfo
import com.oplus.app.OplusAppSwitchConfig
import com.oplus.app.OplusAppSwitchManager
import com.oplus.basecommon.log.LogUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LauncherAppSwitchMonitor(var mLauncher: Launcher?) : ILauncherLifecycleObserver {

    /**
     * Read once at construction, so this context and scope stay set even after mLauncher is
     * cleared in onDestroy.
     */
    private val mAppContext: Context? = mLauncher?.applicationContext
    private val mLauncherScope: LifecycleCoroutineScope? = mLauncher?.lifecycleScope
    /**
     * The one config object passed at registration; registerObserver adds the collected names to
     * it under type 1.
     */
    private val mAppSwitchConfig = OplusAppSwitchConfig()

    /**
     * Built on first access. Taskbar events come before the circle-to-search event, which sets
     * notification order. With neither feature enabled the list is empty and every callback does
     * nothing.
     */
    private val mLauncherWatchEvents: List<AbsLauncherWatchEvent> by lazy {
        arrayListOf<AbsLauncherWatchEvent>().apply {
            if (FeatureOption.getSIsSupportTaskBar()) {
                addAll(
                    listOf(
                        LauncherOccludesActivityWatchEvent(this@LauncherAppSwitchMonitor),
                        HideTaskbarActivityWatchEvent(this@LauncherAppSwitchMonitor),
                        OccludesOrHideTaskbarActivityWatchEvent(this@LauncherAppSwitchMonitor),
                        LauncherAndSpecificActivitySwitchWatchEvent(this@LauncherAppSwitchMonitor),
                    )
                )
            }
            if (FeatureOption.isSupportCircleToSearch()){
                add(OplusCircleToSearchActivityWatchEvent(this@LauncherAppSwitchMonitor))
            }
        }
    }

    /**
     * Only activity-level callbacks do work; app-level enter and exit are ignored. Kept nullable
     * so onDestroy can drop it.
     */
    private var mAppSwitchObserver: OplusAppSwitchManager.OnAppSwitchObserver? = object : OplusAppSwitchManager.OnAppSwitchObserver {
        override fun onAppEnter(appEnterInfo: OplusAppEnterInfo) {}

        override fun onAppExit(appExitInfo: OplusAppExitInfo) {}

        override fun onActivityEnter(appEnterInfo: OplusAppEnterInfo) {
            // Callbacks hop onto the launcher's lifecycle scope, whose launched jobs are cancelled
            // once that lifecycle is destroyed.
            mLauncherScope?.launch(Dispatchers.Main) {
                mLauncherWatchEvents.forEach { watchEvent ->
                    if (watchEvent.hasConfig(appEnterInfo.targetName) && mLauncher != null) {
                        if (mLauncher != null) {
                            watchEvent.onActivityEnter(appEnterInfo)
                        }
                    }
                }
            }
        }

        override fun onActivityExit(appExitInfo: OplusAppExitInfo) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onActivityExit(), info=${appExitInfo}")
            }
            mLauncherScope?.launch(Dispatchers.Main) {
                mLauncherWatchEvents.forEach { watchEvent ->
                    if (watchEvent.hasConfig(appExitInfo.targetName)) {
                        // Exit passes the live launcher to the event, so the call is skipped once
                        // onDestroy has nulled it.
                        mLauncher?.let { watchEvent.onActivityExit(it, appExitInfo) }
                    }
                }
            }
        }
    }

    private fun registerObserver(activityList: List<String>) {
        // Type 1 matches the configType filter used in onCreate to collect these names.
        mAppSwitchConfig.addAppConfig(1, activityList)
        // The config is filled synchronously before registration is launched on the Default
        // dispatcher.
        mLauncherScope?.launch(Dispatchers.Default) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onLauncherCreate(), register, activityList=${activityList}")
            }
            OplusAppSwitchManager.getInstance()
                .registerAppSwitchObserver(mAppContext, mAppSwitchObserver, mAppSwitchConfig)
        }
    }

    /**
     * Compares exact runtime classes, so a subclass instance does not match. Returns the first
     * match in list order, or null.
     */
    fun findWatchEventByClass(classType: Class<*>): AbsLauncherWatchEvent? {
        mLauncherWatchEvents.forEach { watchEvent ->
            if (watchEvent.javaClass == classType) {
                return watchEvent
            }
        }
        return null
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Collect the distinct activity names of every event with config type 1
        val activityList = mutableListOf<String>()
        mLauncherWatchEvents.forEach { watchEvent ->
            if (watchEvent.configType == 1) {
                for (it in watchEvent.configList) {
                    // Removes duplicates across events, e.g. names [A, B] and [B, C] give [A, B,
                    // C].
                    if (!activityList.contains(it)) {
                        activityList.add(it)
                    }
                }
            }
        }
        // With only circle-to-search enabled, events still receive onLauncherCreate, but no
        // observer is registered, so their enter and exit hooks never fire.
        if (FeatureOption.getSIsSupportTaskBar()) {
            registerObserver(activityList)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "only taskbar support registerAppSwitch")
            }
        }
        mLauncherWatchEvents.forEach { watchEvent ->
            watchEvent.onLauncherCreate(mLauncher)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onLauncherDestory(), unregister")
        }
        mLauncherWatchEvents.forEach { watchEvent ->
            watchEvent.onLauncherDestroy(mLauncher)
        }
        // Mirrors the registration condition in onCreate.
        if (FeatureOption.getSIsSupportTaskBar()) {
            OplusAppSwitchManager.getInstance()
                .unregisterAppSwitchObserver(mAppContext, mAppSwitchObserver)
        }
        // Clearing the launcher makes any still-pending enter or exit work skip its events.
        mLauncher = null
        mAppSwitchObserver = null
    }

    override fun onPause(owner: LifecycleOwner) {
        mLauncherWatchEvents.forEach { watchEvent ->
            watchEvent.onLauncherPause()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        mLauncherWatchEvents.forEach { watchEvent ->
            watchEvent.onLauncherResume()
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        mLauncherWatchEvents.forEach { watchEvent ->
            watchEvent.onLauncherStart()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        mLauncherWatchEvents.forEach { watchEvent ->
            watchEvent.onLauncherStop()
        }
    }

    companion object {
        private const val TAG = "LauncherAppSwitchMoitor"
    }

}
