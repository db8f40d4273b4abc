/*
 * Controls a window's system bar and status bar visibility through its WindowInsetsController, and
 * sets status bar disable flags through a stored StatusBarManager. isWindowFlagsHideStatusBar
 * records that a hide call set swipe-to-reveal behavior, so a later show call can restore the
 * default behavior. While updateTaskViewRunningState marks a task view as running, showStatusBar
 * and hideStatusBar ignore callers that do not pass fromTaskView. notifyStatusBarHidden sends
 * flags only when the hidden state changes, and release clears them before dropping the manager.
 */
package com.oplus.quickstep.utils

import android.app.StatusBarManager
import android.os.Debug
import android.view.Window
import android.view.WindowInsets.Type.statusBars
import android.view.WindowInsets.Type.systemBars
import android.view.WindowInsetsController
import com.oplus.basecommon.log.LogUtils

object SystemBarHelper {
    private const val TAG = "SystemBarHelper"
    /**
     * Set after a hide call applies BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, and cleared when a show
     * call resets the behavior to default.
     */
    private var isWindowFlagsHideStatusBar: Boolean = false
    private var isTaskViewRunning: Boolean = false
    private var statusBarManager: StatusBarManager? = null
    /**
     * Holds the last state applied by notifyStatusBarHidden, so repeated calls with the same state
     * do nothing.
     */
    private var alreadyHidden = false

    fun setStatusBarManager(statusBarManager: StatusBarManager?) {
        SystemBarHelper.statusBarManager = statusBarManager
    }

    fun showSystemBars(
        window: Window?, withoutAnim: Boolean = false, withoutChangeFlags: Boolean = false
    ) {
        if (LogUtils.isLoggableDebug()) LogUtils.d(
            TAG, "showSystemBars: withoutAnim=$withoutAnim, withoutChangeFlags = $withoutChangeFlags"
        )
        window ?: return

        window.insetsController?.setAnimationsDisabled(withoutAnim)
        window.insetsController?.show(systemBars())
        // When withoutChangeFlags is true, the swipe behavior and the flag are left as they are.
        if (isWindowFlagsHideStatusBar && !withoutChangeFlags) {
            window.insetsController?.systemBarsBehavior =
                WindowInsetsController.BEHAVIOR_DEFAULT
            isWindowFlagsHideStatusBar = false
        }
    }

    fun hideSystemBars(
        window: Window?, withoutAnim: Boolean = true, forceChangeBehavior: Boolean = false
    ) {
        if (LogUtils.isLoggableDebug()) LogUtils.d(
            TAG,
            "hideSystemBars: withoutAnim = $withoutAnim, isWindowFlagsHideStatusBar = $isWindowFlagsHideStatusBar"
        )
        window ?: return

        window.insetsController?.setAnimationsDisabled(withoutAnim)
        window.insetsController?.hide(systemBars())
        // forceChangeBehavior reapplies the swipe behavior even when the flag says it is already
        // set.
        if (!isWindowFlagsHideStatusBar || forceChangeBehavior) {
            window.insetsController?.systemBarsBehavior =
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            isWindowFlagsHideStatusBar = true
        }
    }

    fun updateTaskViewRunningState(isRunning: Boolean) {
        isTaskViewRunning = isRunning
    }

    @JvmOverloads
    fun showStatusBar(window: Window?, fromTaskView: Boolean = false) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "showStatusBar: $fromTaskView , caller:${Debug.getCallers(10)}")
        }
        // While a task view is running, only calls with fromTaskView true get through; all other
        // calls are logged and dropped.
        if (!fromTaskView && isTaskViewRunning) {
            LogUtils.d(
                TAG,
                "showStatusBar: task view running, only task-view can control status bar"
            )
            return
        }

        window ?: return

        window.insetsController?.setAnimationsDisabled(false)
        val insetsController = window.insetsController
        // Shows the status bar only when it is not already among the requested visible types; an
        // exception from show is logged, not thrown.
        if (insetsController != null && (insetsController.requestedVisibleTypes and statusBars()) == 0) {
            LogUtils.d(TAG, "need show status bar")
            runCatching {
                insetsController.show(statusBars())
            }.onFailure {
                LogUtils.e(TAG, "showStatusBar, error:", it)
            }
        }
        // Unlike showSystemBars, this resets the behavior whenever the flag is set.
        if (isWindowFlagsHideStatusBar) {
            window.insetsController?.systemBarsBehavior =
                WindowInsetsController.BEHAVIOR_DEFAULT
            isWindowFlagsHideStatusBar = false
        }

    }

    @JvmOverloads
    fun hideStatusBar(window: Window?, fromTaskView: Boolean = false) {
        hideStatusBar(window, fromTaskView, true)
    }

    fun hideStatusBar(window: Window?, fromTaskView: Boolean = false, animate: Boolean = true) {
        LogUtils.d(TAG, "hideStatusBar: $fromTaskView")
        if (!fromTaskView && isTaskViewRunning) {
            LogUtils.d(
                TAG,
                "hideStatusBar: task view running, only task-view can control status bar"
            )
            return
        }
        window ?: return

        if (animate) {
            with(window.insetsController) {
                this?.setAnimationsDisabled(false)
                this?.hide(statusBars())
            }
        } else {
            // Animations are disabled only around this hide and then re-enabled, so later calls on
            // the controller animate again.
            with(window.insetsController) {
                this?.setAnimationsDisabled(true)
                this?.hide(statusBars())
                this?.setAnimationsDisabled(false)
            }
        }
    }

    fun notifyStatusBarHidden(isHidden: Boolean) {
        // Returns when isHidden matches the state already applied, so two calls with true in a row
        // apply the flags only once.
        if (alreadyHidden && isHidden || !alreadyHidden && !isHidden) return
        alreadyHidden = isHidden
        // StatusBarManager disable flags applied while hidden
        val flags = if (isHidden) 9568256 else 0
        // With no manager set, the state is still recorded but no flags are sent.
        statusBarManager?.disable(flags)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "notifyStatusBarHidden: isHidden = $isHidden, flags = $flags, caller=${Debug.getCallers(5)}"
            )
        }
    }

    fun release() {
        // Clears the flags while the manager is still set; calling after nulling it would update
        // alreadyHidden without sending anything.
        if (alreadyHidden) notifyStatusBarHidden(false)
        statusBarManager = null
    }
}
