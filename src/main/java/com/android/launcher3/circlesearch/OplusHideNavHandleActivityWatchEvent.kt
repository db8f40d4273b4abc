/*
 * Decides when to show or cancel the hide-nav-handle education held by the controller singleton,
 * driven by the launcher activity's lifecycle. Both listeners are registered in onLauncherCreate
 * and removed in onLauncherDestroy, so they only fire between those calls. Pause and resume flip a
 * shared flag that both listeners read. Education is shown only while the launcher is resumed,
 * after a non-recents task transition finishes or the state settles on NORMAL. An activity exit
 * cancels education that is currently showing.
 */
package com.android.launcher3.circlesearch

import com.android.launcher.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.statemanager.StateManager.StateListener
import com.oplus.app.OplusAppExitInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.launcher.lifecycle.AbsLauncherWatchEvent
import com.oplus.launcher.lifecycle.LauncherAppSwitchMonitor
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper.TaskStateChangeListener

class OplusHideNavHandleActivityWatchEvent(launcherAppSwitchMonitor: LauncherAppSwitchMonitor) :
    AbsLauncherWatchEvent(launcherAppSwitchMonitor) {
    override val configType: Int get() = 1

    /**
     * The getter builds a new list on every read, naming the launcher activity class this event
     * watches.
     */
    override val configList: List<String> get() = mutableListOf(ACTIVITY_LAUNCHER)

    /**
     * Set by onLauncherResume and cleared by onLauncherPause; starts false, so nothing is shown
     * before the first resume.
     */
    private var launcherResumed = false

    /**
     * Last completed state, null until the first transition completes; used to ignore repeated
     * completions of the same state.
     */
    private var launcherState: LauncherState? = null

    override fun onActivityExit(launcher: Launcher, appExitInfo: OplusAppExitInfo) {
        super.onActivityExit(launcher, appExitInfo)
        // Checked first so cancelEducation runs only when education is actually on screen.
        if (OplusHideNavHandleController.INSTANCE.get().isEducationShowing()) {
            OplusHideNavHandleController.INSTANCE.get().cancelEducation()
        }
    }

    override fun onLauncherCreate(launcher: Launcher?) {
        super.onLauncherCreate(launcher)
        TaskStateHelper.addGlobalTaskStateChangeListener(taskStateListener)
        launcher?.getStateManager()?.addStateListener(launcherStateListener)
    }

    override fun onLauncherDestroy(launcher: Launcher?) {
        super.onLauncherDestroy(launcher)
        // Must mirror the registration in onLauncherCreate, or the global task listener would
        // outlive this launcher.
        TaskStateHelper.removeGlobalTaskStateChangeListener(taskStateListener)
        launcher?.getStateManager()?.removeStateListener(launcherStateListener)
    }

    override fun onLauncherPause() {
        super.onLauncherPause()
        launcherResumed = false
    }

    override fun onLauncherResume() {
        super.onLauncherResume()
        launcherResumed = true
    }

    private val taskStateListener = object : TaskStateChangeListener {
        override fun onTransitionFinish(isRecent: Boolean) {
            super.onTransitionFinish(isRecent)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "onTransitionFinish isRecent=$isRecent launcherResumed=$launcherResumed launcherState=$launcherState"
                )
            }
            // A recents transition, or a launcher that is paused, leaves education untouched.
            if (!isRecent && launcherResumed) {
                if (OplusHideNavHandleController.INSTANCE.get().isEducationNeeded()) {
                    OplusHideNavHandleController.INSTANCE.get()
                        .showEducation()
                }
            }
        }
    }

    private val launcherStateListener = object : StateListener<LauncherState> {
        override fun onStateTransitionComplete(finalState: LauncherState) {
            super.onStateTransitionComplete(finalState)
            // A completion that repeats the stored state returns early, so the same state cannot
            // trigger education twice in a row.
            if (launcherState != finalState) {
                launcherState = finalState
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "onStateTransitionComplete launcherResumed=$launcherResumed finalState=$finalState"
                    )
                }
                if (finalState == LauncherState.NORMAL && launcherResumed) {
                    if (OplusHideNavHandleController.INSTANCE.get().isEducationNeeded()) {
                        OplusHideNavHandleController.INSTANCE.get().showEducation()
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "OplusHideNavHandleActivityWatchEvent"
        private const val ACTIVITY_LAUNCHER: String = "com.android.launcher.Launcher"
    }
}
