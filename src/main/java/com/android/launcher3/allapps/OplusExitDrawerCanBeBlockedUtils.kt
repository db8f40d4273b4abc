/*
 * Decides whether the launcher is leaving the app drawer or returning from overview, and uses that
 * to decide if a folder or icon click should be ignored while the workspace is still switching
 * state. It can also cancel the portrait state touch animation. Every method takes a nullable
 * launcher and returns false, or does nothing, when it is null. No state is kept between calls:
 * each answer is read fresh from the launcher, its state manager and the mode manager.
 */
package com.android.launcher3.allapps

import android.os.Debug

import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.states.OPlusBaseState
import com.android.launcher3.uioverrides.touchcontrollers.OplusPortraitStatesTouchController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

object OplusExitDrawerCanBeBlockedUtils {
    
    const val TAG = "OplusExitDrawerCanBeBlockedUtils"

    @JvmStatic
    fun isDrawerExiting(mLauncher: Launcher?): Boolean {
        // Outside drawer mode no drawer exit can be in progress, so this returns false before the
        // launcher is touched.
        if (!LauncherModeManager.getInstance().isInDrawerMode) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "isDrawerExiting : Not drawer mode.")
            }
            return false
        }

        if (mLauncher == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isDrawerExiting : mLauncher == null")
            }
            return false
        }

        val allAppsTransitionController = mLauncher.allAppsController
        var drawerExiting = false
        // Only OplusAllAppsTransitionController tracks the exiting flag, so any other controller
        // type yields false.
        if (allAppsTransitionController is OplusAllAppsTransitionController) {
            drawerExiting = allAppsTransitionController.isDrawerExiting
        }

        // The caller stack is captured only when exiting is true, which keeps routine debug logs
        // short.
        if (LogUtils.isLoggableDebug() && drawerExiting) {
            LogUtils.d(TAG, "isDrawerExiting : drawerExiting = true, caller = " + Debug.getCallers(5))
        }

        return drawerExiting
    }

    @JvmStatic
    fun isExitRecentScene(mLauncher: Launcher?): Boolean {
        if (mLauncher == null) return false
        // True only mid-transition from a stable OVERVIEW or BACKGROUND_APP state toward NORMAL.
        // The target state comes from OPlusBaseState, not from the state manager.
        return mLauncher.stateManager.isInTransition &&
                (mLauncher.stateManager.getCurrentStableState() == LauncherState.OVERVIEW
                        || mLauncher.stateManager.getCurrentStableState() == LauncherState.BACKGROUND_APP) &&
                OPlusBaseState.getTargetLauncherState() == LauncherState.NORMAL
    }

    @JvmStatic
    fun isInterceptClickForFolderOrIcon(mLauncher: Launcher?): Boolean {
        if (mLauncher == null || mLauncher.workspace == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "isInterceptClickForFolderOrIcon : mLauncher or workspace == null")
            }
            return false
        }

        // A click is ignored only while the workspace is still switching and neither exit case is
        // active. For example, if the workspace is switching and the drawer is exiting, the result
        // is false and the click goes through.
        val isIgnoreClick = !mLauncher.workspace.isFinishedSwitchingState && !isDrawerExiting(
            mLauncher
        ) && !isExitRecentScene(mLauncher)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "isInterceptClickForFolderOrIcon : isIgnoreClick = $isIgnoreClick, caller = " + Debug.getCallers(5))
        }

        return isIgnoreClick
    }

    /**
     * 在主线程取消竖屏状态触摸控制器的当前动画
     */
    @JvmStatic
    fun finishDrawerExitAnimationIfNeed(mLauncher: Launcher?) {
        if (!LauncherModeManager.getInstance().isInDrawerMode) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "finishDrawerExitAnimationIfNeed : Not drawer mode.")
            }
            return
        }

        if (mLauncher == null || mLauncher.dragLayer == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "finishDrawerExitAnimationIfNeed : mLauncher or dragLayer == null")
            }
            return
        }
        // Only the first OplusPortraitStatesTouchController found is handled. Other active
        // controllers are left untouched.
        for (controller in mLauncher.dragLayer.activeControllers) {
            if (controller is OplusPortraitStatesTouchController) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "finishDrawerExitAnimationIfNeed")
                }
                // Cancellation is posted to the main executor, so it may run after this method has
                // returned.
                Executors.MAIN_EXECUTOR.execute { controller.cancelCurrentAnimation() }
                break
            }
        }
    }
}
