/*
 * Watches switches between the launcher and the circle to search activities and reacts when a task
 * transition ends or a launcher state transition completes. onLauncherCreate registers a global
 * task transition listener and a launcher state listener, and onLauncherDestroy removes them.
 * Pause and resume callbacks keep launcherResumed current, and both listeners read it. Each
 * listener decides whether OplusHideNavHandleController should show or cancel its education. Each
 * also sets or clears a companion-level flag that records whether circle to search was opened over
 * the all apps view in select state; other code reads that flag through a static accessor that
 * returns false when the feature is off.
 */
package com.android.launcher3.circlesearch

import android.os.Debug
import android.os.RemoteException
import com.android.common.config.FeatureOption
import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.statemanager.StateManager
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.launcher.lifecycle.AbsLauncherWatchEvent
import com.oplus.launcher.lifecycle.LauncherAppSwitchMonitor
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper

/**
 * Watches switches between the launcher and the circle to search activities.
 * Shows or cancels the hidden nav handle education and tracks whether circle to search
 * was entered while the all apps view was in select state.
 */
class OplusCircleToSearchActivityWatchEvent(
    launcherAppSwitchMonitor: LauncherAppSwitchMonitor
) : AbsLauncherWatchEvent(launcherAppSwitchMonitor) {

    /**
     * Set to true on resume and false on pause, and false until the first resume. Both listeners
     * use it to tell whether the launcher is in the foreground when a transition ends.
     */
    private var launcherResumed = false
    /**
     * The last final state the state listener saw. It starts as null, so the first completed
     * transition always counts as a change.
     */
    private var launcherState: LauncherState? = null

    /**
     * Shows or cancels the nav handle education after a task transition and
     * updates whether circle to search was entered from the all apps view.
     */
    private val taskStateListener =
    object : TaskStateHelper.TaskStateChangeListener {
        override fun onTransitionFinish(isRecent: Boolean) {
            super.onTransitionFinish(isRecent)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG,
                    "onTransitionFinish isRecent=$isRecent launcherResumed=$launcherResumed" +
                        " launcherState=$launcherState" +
                        " isAboveAllAppsViewInSelectState=${isAboveAllAppsViewInSelectState()}")
            }
            // Education is shown only when the transition did not end in recents, the launcher is
            // resumed and the controller says it is needed. Otherwise a showing education is
            // cancelled only if the launcher is not resumed. With the launcher resumed and the
            // education already showing, nothing changes.
            if (!isRecent && launcherResumed && OplusHideNavHandleController.get().isEducationNeeded()) {
                OplusHideNavHandleController.get().showEducation()
            } else if (!launcherResumed && OplusHideNavHandleController.get().isEducationShowing()) {
                OplusHideNavHandleController.get().cancelEducation()
            }
            // Example: circle to search opens over all apps in select state, giving
            // launcherResumed false, the flag false and the check true, so the flag is set. Back
            // on the launcher, launcherResumed is true, the flag is true and the check is false,
            // so the flag is cleared.
            if (!launcherResumed && !isRecentEnteredCircleToSearchFromAllApps && isAboveAllAppsViewInSelectState()) {
                setRecentEnteredCircleToSearchFromAllApps(true)
            } else if (launcherResumed && isRecentEnteredCircleToSearchFromAllApps && !isAboveAllAppsViewInSelectState()) {
                setRecentEnteredCircleToSearchFromAllApps(false)
            }
        }
    }

    /**
     * Shows the nav handle education when the launcher returns to the normal state and
     * clears the all apps entry flag once the select state is left.
     */
    private val launcherStateListener =
        object : StateManager.StateListener<LauncherState> {
            override fun onStateTransitionComplete(finalState: LauncherState) {
                super.onStateTransitionComplete(finalState)
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onStateTransitionComplete launcherResumed=$launcherResumed" +
                            " launcherState=$launcherState" +
                            " finalState=$finalState" +
                            " isAboveAllAppsViewInSelectState=${isAboveAllAppsViewInSelectState()}")
                }
                // Education is considered only when the final state actually changes. A repeated
                // completion into the same state skips it.
                if (launcherState != finalState) {
                    launcherState = finalState
                    if (finalState == LauncherState.NORMAL) {
                        if (launcherResumed && OplusHideNavHandleController.get().isEducationNeeded()) {
                            OplusHideNavHandleController.get().showEducation()
                        }
                    }
                }
                // This runs on every completion, changed state or not, so leaving select state
                // always clears the flag here.
                if (isRecentEnteredCircleToSearchFromAllApps && !isAboveAllAppsViewInSelectState()) {
                    setRecentEnteredCircleToSearchFromAllApps(false)
                }
            }
        }

    // The all apps view is in select state and a circle to search activity is resumed right above the launcher.
    private fun isAboveAllAppsViewInSelectState(): Boolean =
        (com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?)?.let {
            // The running-task query runs only when the view is in select state, because &&
            // short-circuits. A missing launcher makes the whole expression null, and == true
            // turns that into false.
            it.isAllAppsViewInSelectState && isResumeAboveLauncher()
        } == true

    override val configList: List<String>
        get() = ArrayList<String>().apply {
            add(ACTIVITY_LAUNCHER)
            addAll(ACTIVITY_CIRCLE_TO_SEARCH)
        }

    override val configType: Int
        get() = 1

    override fun onLauncherCreate(launcher: Launcher?) {
        super.onLauncherCreate(launcher)
        // The same listener instances are removed in onLauncherDestroy, so each removal matches
        // its registration.
        TaskStateHelper.addGlobalTaskStateChangeListener(taskStateListener)
        // If the launcher or its state manager is null, the state listener is not added.
        launcher?.stateManager?.addStateListener(launcherStateListener)
    }

    override fun onLauncherDestroy(launcher: Launcher?) {
        super.onLauncherDestroy(launcher)
        TaskStateHelper.removeGlobalTaskStateChangeListener(taskStateListener)
        launcher?.stateManager?.removeStateListener(launcherStateListener)
    }

    override fun onLauncherPause() {
        super.onLauncherPause()
        launcherResumed = false
    }

    override fun onLauncherResume() {
        super.onLauncherResume()
        launcherResumed = true
    }

    private fun isResumeAboveLauncher(): Boolean {
        try {
            ActivityManagerWrapper.getInstance().getRunningTasks(true, 2)?.let {
                // This returns true only when at least two tasks come back, the first task's top
                // activity is a circle to search class and the second task's top activity is the
                // launcher. A null list, fewer tasks or a RemoteException all give false.
                if (it.size > 1 && ACTIVITY_CIRCLE_TO_SEARCH.contains(it[0].topActivity?.className)) {
                    return ACTIVITY_LAUNCHER == it[1].topActivity?.className
                }
            }
        } catch (e: RemoteException) {
            LogUtils.e(TAG, "isResumeAboveLauncher e=$e")
        }
        return false
    }

    companion object {
        private const val TAG = "OplusCircleToSearchActivityWatchEvent"
        /**
         * Kept in the companion so the static accessor can read it without an instance, and shared
         * by every instance in the process. It is written only through the setter below.
         */
        private var isRecentEnteredCircleToSearchFromAllApps = false

        private val ACTIVITY_LAUNCHER = Launcher::class.java.name
        private val ACTIVITY_CIRCLE_TO_SEARCH = listOf(
            "com.google.android.apps.search.omnient.host.activity.OmnientActivity",
            "com.google.android.apps.search.lens.LensientActivity"
        )

        private fun setRecentEnteredCircleToSearchFromAllApps(isRecent: Boolean) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "set isRecentEnteredCircleToSearchFromAllApps $isRecent ${Debug.getCallers(3)}"
                )
            }
            isRecentEnteredCircleToSearchFromAllApps = isRecent
        }

        @JvmStatic
        fun isRecentEnteredCircleToSearchFromAllApps(): Boolean {
            // When the feature is off, this reports false whatever value is stored.
            if (!FeatureOption.isSupportCircleToSearch) {
                return false
            }
            return isRecentEnteredCircleToSearchFromAllApps
        }
    }
}
