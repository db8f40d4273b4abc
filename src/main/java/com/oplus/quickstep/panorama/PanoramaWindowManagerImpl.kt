/*
 * Tracks the panorama window state in two atomic ints. globalFWindowState holds the last state
 * that was reported, and likelyEnterState can also be set ahead of a report by callers. The
 * constructor and onLauncherCreate register a listener with OplusWindowStateObserverManager. Each
 * bundle that carries the state key, while panoramic is supported, overwrites both values.
 * setIsFlexibleWindowPresent maps a boolean to Original or Gone, onDestroy unregisters the
 * listener, and the animation factory is created lazily on first request.
 */
package com.oplus.quickstep.panorama

import android.os.Bundle

import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.OplusWindowStateObserverManager
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil

import java.util.concurrent.atomic.AtomicInteger

class PanoramaWindowManagerImpl : IFlexibleWindowManager {
    /**
     * Both values start as Gone (6).
     */
    private val likelyEnterState = AtomicInteger(PANORAMIC_GONE_STATE)
    private val globalFWindowState = AtomicInteger(PANORAMIC_GONE_STATE)

    /**
     * One stable callback instance is kept so that unregisterListener removes the same object that
     * was registered.
     */
    private val windowStateChangeCallback = object : OplusWindowStateObserverManager.WindowStateChangeListener {
        override fun onWindowStateChange(bundle: Bundle?) {
            this@PanoramaWindowManagerImpl.onWindowStateChange(bundle)
        }
    }

    init {
        // windowStateChangeCallback is declared above this block, so it is already initialised
        // when it is registered here. Moving it below init would register an uninitialised value.
        attachWindowStateObserver()
    }

    private val animRunner: IAnimFactory by lazy {
        PanoramaWindowAnimRunner()
    }

    private fun attachWindowStateObserver() {
        // monitor floating window change
        OplusWindowStateObserverManager.registerListener(windowStateChangeCallback)
    }

    private fun onWindowStateChange(stateBundle: Bundle?) {
        // Bundles that are null or lack the key are ignored, and so is every bundle when panoramic
        // is not supported; neither stored state changes.
        if (stateBundle == null ||
            !stateBundle.containsKey(
                KEY_FLEXIBLE_WINDOW_STATE
            ) || !PanoramaUtil.supportPanoramic()
        ) {
            LogUtils.d(
                TAG, "Don't care about the state bundle: $stateBundle, " +
                        "or not support panoramic: ${!PanoramaUtil.supportPanoramic()}."
            )
            return
        }
        val newState = stateBundle.getInt(KEY_FLEXIBLE_WINDOW_STATE)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "onWindowStateChange. newState=${getStringByStateFlag(newState)}, " +
                        "oldState=${getStringByStateFlag(globalFWindowState.get())}, " +
                        "likelyEnterState=${PanoramicReflectUtil.finishTypeToString(likelyEnterState.get())}"
            )
        }
        globalFWindowState.set(newState)
        // A reported state overrides any prediction made earlier through setLikelyEnterState.
        likelyEnterState.set(newState)
    }

    override fun setIsFlexibleWindowPresent(present: Boolean) {
        LogUtils.d(TAG, "setIsFlexibleWindowPresent: $present")
        globalFWindowState.set(if (present) PANORAMIC_ORIGINAL_STATE else PANORAMIC_GONE_STATE)
        likelyEnterState.set(if (present) PANORAMIC_ORIGINAL_STATE else PANORAMIC_GONE_STATE)
    }

    override fun isCurrentEarState(): Boolean {
        // Returns true if either value is Ear (1), so a predicted Ear state counts before it is
        // reported.
        return globalFWindowState.get() == PANORAMIC_EAR_STATE || likelyEnterState.get() == PANORAMIC_EAR_STATE
    }

    override fun getFinallyWindowState(): Int {
        return globalFWindowState.get()
    }

    override fun setLikelyEnterState(state: Int) {
        likelyEnterState.set(state)
    }

    override fun getAnimFactory(): IAnimFactory {
        return animRunner
    }

    override fun getLikelyEnterState(): Int {
        return likelyEnterState.get()
    }

    override fun onDestroy() {
        LogUtils.d(TAG, "onDestroy.")
        // remove the listener
        OplusWindowStateObserverManager.unregisterListener(windowStateChangeCallback)
    }

    override fun onLauncherCreate() {
        // Registers the same callback instance again; the constructor has already done this once.
        attachWindowStateObserver()
    }

    companion object {
        private const val TAG = "PanoramaWindowManagerImpl"

        const val PANORAMIC_EAR_STATE = 1

        const val PANORAMIC_TILED_STATE = 2

        const val PANORAMIC_ORIGINAL_STATE = 3

        const val PANORAMIC_GONE_STATE = 6

        private const val KEY_FLEXIBLE_WINDOW_STATE = "panorama_workstation_anim_state"

        /**
         * Formats a state as its name followed by the raw value in braces. For example, 2 gives
         * "Tile{2}" and 7 gives "Unknown{7}".
         */
        private fun getStringByStateFlag(stateFlag: Int): String =
                "${
                    when (stateFlag) {
                        PANORAMIC_EAR_STATE -> "Ear"
                        PANORAMIC_TILED_STATE -> "Tile"
                        PANORAMIC_ORIGINAL_STATE -> "Original"
                        PANORAMIC_GONE_STATE -> "Gone"
                        else -> "Unknown"
                    }
                }{$stateFlag}"
    }
}
