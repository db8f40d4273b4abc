/*
 * Decides whether a flexible task view may be shown over the task on the current recents page, and
 * attaches it there. allow() runs a chain of checks and stops at the first one that fails, which
 * logs its reason under TAG. The checks cover the recents view, the lock state, the task view, the
 * task, the package and the system state. show() reads the same current page task view and either
 * keeps, replaces or attaches the wrapper's view. delayMillis() supplies a fixed 200 ms delay.
 */
package com.oplus.quickstep.dynamictask.flexible.scenes

import android.app.WindowConfiguration.WINDOWING_MODE_FULLSCREEN
import android.app.WindowConfiguration.WINDOWING_MODE_UNDEFINED
import android.content.Context
import android.view.Display.DEFAULT_DISPLAY
import android.view.Display.INVALID_DISPLAY
import android.view.View
import com.android.common.debug.LogUtils
import com.android.launcher.AppLimitedStartUpManager
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher3.LauncherState
import com.android.quickstep.fallback.FallbackRecentsView
import com.android.quickstep.views.OplusGroupedTaskView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskThumbnailViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.quickstep.applock.OplusLockManager
import com.oplus.quickstep.dynamictask.IDynamicTaskScene
import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskDispatcher
import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskViewWrapper
import com.oplus.quickstep.dynamictask.sys.ISystemDetector
import com.oplus.quickstep.dynamictask.sys.SystemDetectorCamp
import com.oplus.quickstep.utils.RecentsViewAnimUtil

/*
 * scene, show flexible task view.
 */
open class FlexibleTaskShowScene(
        var wrapper: FlexibleTaskViewWrapper
) : IDynamicTaskScene.IShow {

    companion object {
        private const val TAG = "RFT_ShowScene"

        /**
         * Delay in milliseconds, returned unchanged by delayMillis().
         */
        private const val DELAY_SHOW_MSG_TIME = 200L
    }

    /**
     * Returns false at once when the current page holds no OplusTaskViewImpl. Otherwise the &&
     * chain short-circuits, so later checks run only after earlier ones pass. For example,
     * allowInTask rejects a null task before allowInPackage ever sees it.
     */
    override fun allow(recentsView: OplusRecentsViewImpl<*, *>): Boolean {

        val currentTaskView = recentsView.currentPageTaskView as? OplusTaskViewImpl ?: return false
        val context = recentsView.context
        return FlexibleTaskDispatcher.SUPPORT
                && allowInRecentsView(recentsView)
                && allowInNecessary(recentsView, currentTaskView)
                && allowInTaskView(currentTaskView)
                && allowInTask(currentTaskView.task)
                && allowInPackage(context, currentTaskView.task)
                && allowInSystemState(context, recentsView)
    }

    /**
     * Passes only when the lock manager reports this task view's app as super locking; any other
     * lock state rejects the task and logs its id, which may print as null.
     */
    open fun allowInNecessary(
            recentsView: OplusRecentsViewImpl<*, *>,
            taskView: OplusTaskViewImpl
    ): Boolean {
        val isSuperLocking =
                OplusLockManager.getInstance()
                        .isAppSuperLocking(taskView)
        if (!isSuperLocking) {
            LogUtils.d(TAG, "not super lock, ${taskView.task?.key?.id}")
            return false
        }
        return true
    }

    open fun allowInPackage(context: Context, task: Task?): Boolean {
        // A null task or a null package name passes this check, so only a known package that the
        // start-up manager marks as limited is rejected.
        val packageName = task?.packageName ?: return true
        val limitedStartUpManager = AppLimitedStartUpManager.getInstance(context)
        if (limitedStartUpManager.isAppLimited(packageName)) {
            LogUtils.d(TAG, "allowInPackage(), pkgName=$packageName, limited.")
            return false
        }
        return true
    }

    /**
     * Each condition below rejects on its own and returns at the first match, so only one reason
     * is logged per call.
     */
    open fun allowInRecentsView(recentsView: OplusRecentsViewImpl<*, *>): Boolean {
        if (recentsView.visibility != View.VISIBLE) {
            LogUtils.d(TAG, "allowInRecentsView(), not visible")
            return false
        }
        if (recentsView is FallbackRecentsView) {
            LogUtils.d(TAG, "allowInRecentsView(), fallback")
            return false
        }
        if (ActivityManagerWrapper.getInstance().isStarting) {
            LogUtils.d(TAG, "allowInRecentsView(), isStarting Task")
            return false
        }
        val util = RecentsViewAnimUtil
        // Any one of these four animation flags blocks showing, and all four share a single log
        // message.
        if (util.isEnterStateAnimRunning
                || util.isLaunchFromButtonRunning
                || util.isRemoteRecentsAnimationRunning
                || util.isDraggingTaskToLaunchAnimRunning) {
            LogUtils.d(TAG, "allowInRecentsView(), isEnterStateAnimRunning")
            return false
        }
        if (recentsView.isPageInTransition) {
            LogUtils.d(TAG, "allowInRecentsView(), isPageInTransition")
            return false
        }
        // The view must be in free scroll, not merely idle, for the check to pass.
        if (!recentsView.isFreeScroll) {
            LogUtils.d(TAG, "allowInRecentsView(), not free scroll")
            return false
        }
        // Any launcher state other than OVERVIEW rejects, even when the recents view is visible.
        if (recentsView.mActivity.stateManager.state != LauncherState.OVERVIEW) {
            LogUtils.d(TAG, "allowInRecentsView(), not in OVERVIEW")
            return false
        }
        return true
    }

    open fun allowInSystemState(context: Context, recentsView: OplusRecentsViewImpl<*, *>): Boolean {
        // When no detector is active (null), this step passes; an existing detector blocks only
        // while it reports itself active.
        val systemDetector: ISystemDetector? = SystemDetectorCamp.getActiveDetector()
        if (systemDetector != null && systemDetector.isActive()) {
            LogUtils.d(TAG, "allowInSystemState(), ${systemDetector.name()} active")
            return false
        }
        if (recentsView.mActivity.isInMinimize()) {
            LogUtils.d(TAG, "allowInSystemState(), isInMinimize")
            return false
        }
        if (SuperPowerModeManager.getInstance(context).isInSuperPowerMode) {
            LogUtils.d(TAG, "allowInSystemState(), isInSuperPowerMode")
            return false
        }
        // A non-null zoom window name is treated as a zoom window showing, and the check rejects.
        if (recentsView.mZoomWindowName != null) {
            LogUtils.d(TAG, "allowInSystemState(), zoom showing, ${recentsView.mZoomWindowName}")
            return false
        }
        return true
    }

    open fun allowInTask(task: Task?): Boolean {
        if (task == null) {
            LogUtils.d(TAG, "allowInTask(), task null")
            return false
        }
        if (task.hasEmbedded) {
            LogUtils.d(TAG, "allowInTask(), embedded task")
            return false
        }
        // Only three windowing modes pass: fullscreen, undefined and the raw value 100. Every
        // other mode value is rejected.
        if (task.key.windowingMode != WINDOWING_MODE_FULLSCREEN
                && task.key.windowingMode != WINDOWING_MODE_UNDEFINED
                && task.key.windowingMode != 100
        ) {
            LogUtils.d(TAG, "allowInTask(), not fullscreen or undefined, ${task.key.windowingMode}")
            return false
        }
        // INVALID_DISPLAY is accepted alongside DEFAULT_DISPLAY, so a task without a resolved
        // display still passes. Any other display id fails.
        if (task.key.displayId != DEFAULT_DISPLAY
                && task.key.displayId != INVALID_DISPLAY
        ) {
            LogUtils.d(TAG, "allowInTask(), displayId=${task.key.displayId}")
            return false
        }
        return true
    }

    open fun allowInTaskView(taskView: OplusTaskViewImpl): Boolean {
        // Grouped task views are rejected outright, before their visibility or thumbnail are
        // looked at.
        if (taskView is OplusGroupedTaskView) {
            LogUtils.d(TAG, "allowInTaskView(), group task")
            return false
        }
        // Requires exact full opacity; a view mid-fade at alpha 0.99 is rejected even though it is
        // VISIBLE.
        if (taskView.alpha != 1f || taskView.visibility != View.VISIBLE) {
            LogUtils.d(TAG, "allowInTaskView(), taskview invisible: ${taskView.alpha}, ${taskView.visibility == View.VISIBLE}")
            return false
        }
        val oplusTaskThumbnailView = taskView.thumbnail as? OplusTaskThumbnailViewImpl
        // If the thumbnail is not an OplusTaskThumbnailViewImpl, the safe cast yields null, both
        // comparisons are false, and the view passes.
        if (oplusTaskThumbnailView?.isPrivacy == true || oplusTaskThumbnailView?.isContentProtection == true) {
            LogUtils.d(TAG, "allowInTaskView(), taskview is protected.")
            return false
        }
        return true
    }

    /**
     * Returns silently if the current page has no task view, task or task key. It does not re-run
     * allow(), so the caller is expected to have checked first.
     */
    override fun show(recentsView: OplusRecentsViewImpl<*, *>) {
        val currentTaskView = (recentsView.currentPageTaskView as? OplusTaskViewImpl) ?: return
        val task = currentTaskView.task ?: return
        val taskKey = task.key ?: return
        val taskId = taskKey.id
        val isShowing = wrapper.isShowing
        LogUtils.d(TAG, "show(), isShowing=$isShowing taskId=$taskId, flexibleTaskId=${wrapper.flexibleTaskId}")
        // If the same task is already shown, nothing changes. If a different task is shown, it is
        // detached with false before attaching the current one, so at most one is attached through
        // this wrapper.
        if (isShowing) {
            if (wrapper.flexibleTaskId != taskId) {
                wrapper.detach(false)
            } else {
                return
            }
        }
        wrapper.attach(recentsView, currentTaskView)
    }

    override fun delayMillis(): Long = DELAY_SHOW_MSG_TIME
}
