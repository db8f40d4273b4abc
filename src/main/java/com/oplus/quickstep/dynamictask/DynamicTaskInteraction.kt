/*
 * Turns recents-view lifecycle, paging, launch and task events into calls on the dispatcher to
 * show, release, update or cancel the dynamic task. Most callbacks first ask the dispatcher
 * whether the event concerns the dynamic task, and then pick a release, show or update reason that
 * matches the event. Where one event needs both a release and a show, the release is issued first.
 * The attached recents view is stored on attach and cleared on detach. A main-looper handler
 * defers the re-show that follows a page change.
 */
package com.oplus.quickstep.dynamictask

import android.os.Handler
import android.os.Looper

import com.android.common.debug.LogUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.util.PackageUserKey
import com.android.quickstep.util.RecentsOrientedState
import com.android.quickstep.views.GroupedTaskView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.oplus.quickstep.dynamictask.IDynamicTaskScene.IRelease
import com.oplus.quickstep.dynamictask.IDynamicTaskScene.IRelease.Reason
import com.oplus.quickstep.dynamictask.IDynamicTaskScene.IShow
import com.oplus.quickstep.dynamictask.IDynamicTaskScene.IUpdate
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.zoomwindow.OplusZoomWindowInfo

/**
 * A Interaction between DynamicTaskDispatcher and RecentsViewImpl
 *
 * The stories about [com.android.quickstep.views.RecentsView] are forward by
 * [DynamicTaskCallback].
 */
public class DynamicTaskInteraction(val dispatcher: AbsDynamicTaskDispatcher) :
    DynamicTaskCallback {

    private var mRecentsView: OplusRecentsViewImpl<*, *>? = null
    /**
     * Used only by onCurrentPageChanged, to post the re-show so that it runs after the current
     * call has returned.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun getDynamicTaskView(): OplusTaskViewImpl? = dispatcher.dynamicTaskView

    override fun isDynamicTaskShowing(): Boolean = dispatcher.isDynamicShowing

    /**
     * A null task view counts as not dynamic without asking the dispatcher.
     */
    override fun isDynamicTaskView(taskView: OplusTaskViewImpl?): Boolean =
        taskView != null && dispatcher.isDynamicTask(taskView)

    /**
     * For the dynamic task, this returns whatever the dispatcher's release returns. For any other
     * task, it returns false after cancelling the task that is being prepared, so the caller can
     * tell whether a release happened.
     */
    override fun onAnimLaunchTask(recentsView: OplusRecentsViewImpl<*, *>, task: Task?, caller: String): Boolean {
        var release = dispatcher.isDynamicTask(task)
        if (release) {
            LogUtils.d(TAG, "onAnimLaunchTask(), task=$task, caller=$caller")
            release = dispatcher.release(recentsView, Reason.ANIM_LAUNCH_TASK)
        } else {
            // Not the dynamic task: drop any dynamic task still being prepared.
            dispatcher.cancelPreparingTask()
        }
        return release
    }

    override fun onAppLimitedStateChanged(
        recentsView: OplusRecentsViewImpl<*, *>,
        changedPackages: MutableMap<PackageUserKey, out AppInfo>
    ) {
        // Release happens only when some changed key's mPackageName equals the dynamic task's
        // package name; the user part of the key is not compared. A missing dynamic task view or
        // package name ends the call quietly.
        if (changedPackages.isEmpty()) return
        val taskView = dynamicTaskView ?: return
        val pkgName = taskView.task?.packageName ?: return
        val packageKey = changedPackages.keys.firstOrNull { it.mPackageName == pkgName } ?: return
        LogUtils.d(TAG, "onAppLimitedStateChanged(), ${packageKey.mPackageName}")
        dispatcher.release(recentsView, Reason.CLOSE)
    }

    override fun onAttachedToWindow(recentsView: OplusRecentsViewImpl<*, *>) {
        mRecentsView = recentsView
        dispatcher.onRecentsViewAttached(recentsView)
    }

    override fun onClickClearAll(recentsView: OplusRecentsViewImpl<*, *>, taskView: OplusTaskViewImpl?) {
        LogUtils.d(TAG, "onClickClearAll()")
        // Cancelling the preparing task happens before the release check, so it runs even when
        // nothing is showing.
        dispatcher.cancelPreparingTask()

        // A showing dynamic task is released unless the given task view is the dynamic one.
        if (dispatcher.isDynamicShowing && !dispatcher.isDynamicTask(taskView)) {
            dispatcher.release(recentsView, IRelease.Reason.CLEAR_ALL)
        }
    }

    override fun onContentProtectStateChanged(
        recentsView: OplusRecentsViewImpl<*, *>,
        enterProtectState: Boolean
    ): Boolean {
        LogUtils.d(TAG, "onContentProtectStateChanged(), enter=$enterProtectState")
        // Entering protection returns the release result. Leaving protection asks the dispatcher
        // to show again and always returns false.
        return if (enterProtectState) {
            dispatcher.release(recentsView, Reason.CONTENT_PROTECTED)
        } else {
            dispatcher.show(recentsView, IShow.Reason.CONTENT_UNPROTECTED)
            false
        }
    }

    override fun onCurrentPageChanged(
        recentsView: OplusRecentsViewImpl<*, *>,
        prevPage: Int,
        currentPage: Int,
        caller: String
    ) {
        // Re-settling on the same page, for example 3 -> 3, is not a page change and does nothing.
        if (prevPage == currentPage) return
        // Page changes are ignored while a launch or recents animation is running.
        if (RecentsViewAnimUtil.isLaunchFromButtonRunning ||
            RecentsViewAnimUtil.isRemoteRecentsAnimationRunning
        ) return

        // Captured before the release so the posted show can use FOCUS_CHANGED when a dynamic task
        // was showing before this change, and FOCUS_NEW otherwise.
        val preShowing = dispatcher.isDynamicShowing
        LogUtils.d(TAG, "onCurrentPageChanged(), $prevPage -> $currentPage, caller=$caller")
        // Release now and show again on the main looper afterwards.
        dispatcher.release(recentsView, Reason.CLOSE)
        mainHandler.post {
            dispatcher.show(
                recentsView,
                if (preShowing) IShow.Reason.FOCUS_CHANGED else IShow.Reason.FOCUS_NEW
            )
        }
    }

    override fun onDetachedFromWindow(recentsView: OplusRecentsViewImpl<*, *>) {
        // The stored reference is cleared first, then the dynamic task is released, and only after
        // that is the dispatcher told about the detach.
        mRecentsView = null
        dispatcher.release(recentsView, Reason.RECNET_DETACH)
        dispatcher.onRecentsViewDetached(recentsView)
    }

    override fun onDynamicStatusChanged(recentsView: OplusRecentsViewImpl<*, *>, taskView: TaskView?, isDynamic: Boolean) {
        // Grouped task views and tasks with embedded content are skipped.
        if (taskView is GroupedTaskView || taskView?.task?.hasEmbedded == true) return

        LogUtils.d(TAG, "onDynamicStatusChanged, task=${taskView?.task}, isDynamic=$isDynamic")
        if (isDynamic) dispatcher.show(recentsView, IShow.Reason.OPEN)
        else dispatcher.release(recentsView, Reason.CLOSE)
    }

    override fun onEnterRecentsView(recentsView: OplusRecentsViewImpl<*, *>, caller: String) {
        LogUtils.d(TAG, "onEnterRecentsView(), caller=$caller")
        dispatcher.show(recentsView, IShow.Reason.ENTER_RECENT)
    }

    override fun onExitRecentsView(recentsView: OplusRecentsViewImpl<*, *>, caller: String) {
        LogUtils.d(TAG, "onExitRecentsView(), caller=$caller")
        dispatcher.release(recentsView, Reason.EXIT_RECENT)
    }

    override fun onLaunchTask(recentsView: OplusRecentsViewImpl<*, *>, task: Task?, caller: String) {
        if (dispatcher.isDynamicTask(task)) {
            LogUtils.d(TAG, "onLaunchTaskView, task=$task, caller=$caller")
            dispatcher.release(recentsView, Reason.LAUNCH_TASK)
        } else {
            // Not the dynamic task: drop any dynamic task still being prepared.
            dispatcher.cancelPreparingTask()
        }
    }

    /**
     * Handled entirely by the dispatcher; nothing is done here.
     */
    override fun onOrientedStateChanged(
        recentsView: OplusRecentsViewImpl<*, *>,
        mOrientationState: RecentsOrientedState
    ) = dispatcher.onOrientedStateChanged(recentsView, mOrientationState)

    override fun onPageEndTransition(recentsView: OplusRecentsViewImpl<*, *>) {
        // Ending on the first or last page shows the dynamic task again if it isn't showing.
        val currentPage = recentsView.mCurrentPage
        // With pageCount 5, only pages 0 and 4 qualify; with a single page, page 0 is both the
        // first and the last page.
        if (currentPage == 0 || currentPage == recentsView.pageCount - 1) {
            if (!dispatcher.isDynamicShowing) {
                LogUtils.d(TAG, "onPageEndTransition(), overscroll, trigger show again.")
                dispatcher.show(recentsView, IShow.Reason.OPEN)
            }
        }
    }

    override fun onPullLaunchTask(recentsView: OplusRecentsViewImpl<*, *>, taskView: TaskView?) {
        LogUtils.d(TAG, "onPullLaunchTask, task=${taskView?.task}")
        // Releases no matter which task view was pulled, and the task view is used only for
        // logging.
        dispatcher.release(recentsView, Reason.PULL_LAUNCH_TASK)
    }

    override fun onTaskViewDimColorChanged(recentsView: OplusRecentsViewImpl<*, *>, taskView: OplusTaskViewImpl?) {
        // Dim changes on any other task view are ignored.
        if (!dispatcher.isDynamicTask(taskView)) return
        dispatcher.update(recentsView, IUpdate.Reason.DIM)
    }

    override fun onTaskViewRemoved(recentsView: OplusRecentsViewImpl<*, *>, taskView: OplusTaskViewImpl?) {
        // Only handled while the launcher is in the overview state.
        val launcherState = recentsView.mActivity?.stateManager?.state ?: return
        if (launcherState != LauncherState.OVERVIEW) return

        val isDynamic = dispatcher.isDynamicTask(taskView)
        if (LogUtils.isInternalLogOpen()) {
            LogUtils.internal(TAG, "onTaskViewRemoved(), task=${taskView?.task}, isDynamic=$isDynamic")
        }
        // Release happens only when the removed view was the dynamic task. A show always follows,
        // with FOCUS_CHANGED after a dynamic removal and FOCUS_NEW otherwise.
        if (isDynamic) dispatcher.release(recentsView, Reason.REMOVE)
        dispatcher.show(recentsView, if (isDynamic) IShow.Reason.FOCUS_CHANGED else IShow.Reason.FOCUS_NEW)
    }

    override fun onTaskWindowModeChanged(recentsView: OplusRecentsViewImpl<*, *>, taskView: TaskView?) {
        LogUtils.d(TAG, "onTaskWindowModeChanged, task=${taskView?.task}")
        // Releases on any window mode change, whatever the task view is.
        dispatcher.release(recentsView, Reason.WINDOW_MODE_CHANGED)
    }

    override fun onZoomWindowHide(recentsView: OplusRecentsViewImpl<*, *>, zoomInfo: OplusZoomWindowInfo?) {
        LogUtils.d(TAG, "onZoomWindowHide(), zoomInfo=$zoomInfo")
        // A null zoomInfo gives null here, which never equals the constant, so no show is
        // requested.
        if (zoomInfo?.lastExitMethod == ZOOM_HIDE_CLICK_CLOSE) {
            dispatcher.show(recentsView, IShow.Reason.ZOOM_HIDE)
        }
    }

    companion object {
        private const val TAG = "RDT_Interaction"
        /**
         * Compared against lastExitMethod in onZoomWindowHide, and only an exact match triggers
         * the show.
         */
        private const val ZOOM_HIDE_CLICK_CLOSE = 6

    }
}
