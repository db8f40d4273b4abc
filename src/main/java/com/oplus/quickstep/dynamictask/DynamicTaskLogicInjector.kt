/*
 * Forwards launcher and recents events to the dynamic task callback held by OplusRecentsViewImpl,
 * so the flexible task feature can react to or take over launches, overview entry and exit, window
 * mode changes and shortcut clicks. Every method returns early (false or nothing) when
 * FlexibleTaskDispatcher.SUPPORT is off. Most then cast the recents view to OplusRecentsViewImpl
 * and call its dynamicTaskCallback, doing nothing when the cast fails or the callback is null. The
 * pull launch path hooks listeners onto a PendingAnimation and, when it ends, either hands the
 * task to the callback or undoes the view changes. updateThumbnailRotation patches thumbnail
 * rotation data in place.
 */
package com.oplus.quickstep.dynamictask

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.res.Configuration
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.android.common.debug.LogUtils
import com.android.launcher.Launcher
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.states.OPlusBaseState
import com.android.launcher3.util.DisplayController
import com.android.quickstep.views.GroupedTaskView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.ThumbnailData
import com.oplus.flexiblewindow.FlexibleTaskView
import com.oplus.quickstep.applock.OplusLockManager
import com.oplus.quickstep.dynamictask.flexible.FlexibleTaskDispatcher

/**
 * FlexibleTask 注入工具类，使用最小化代码注入。
 * 注意：请对所有的注入都加上支持开关的逻辑，保证可以快速删除扩展代码
 */
object DynamicTaskLogicInjector {

    private const val TAG = "RDT_Injector"

    /**
     * Returns true only when the callback's onAnimLaunchTask returns true; a grouped or embedded
     * task, a non-Oplus or null recents view, or a missing callback all give false. A null
     * taskView passes the filter, and the callback then receives a null task.
     */
    @JvmStatic
    fun interceptAnimLaunchTask(
        recentsView: RecentsView<*, *>?,
        taskView: TaskView?,
        caller: String
    ): Boolean {
        if (!FlexibleTaskDispatcher.SUPPORT) return false
        // Grouped and embedded tasks are not intercepted
        return taskView !is GroupedTaskView && taskView?.task?.hasEmbedded != true
                && (recentsView as? OplusRecentsViewImpl<*, *>)?.let {
                    it.dynamicTaskCallback?.onAnimLaunchTask(it, taskView?.task, caller)
                }
                    ?: false
    }

    /**
     * Returns true when pendingAnimation is non-null, the view is a dynamic task view and the
     * recents view is an OplusRecentsViewImpl; otherwise no listeners are added and false is
     * returned.
     */
    @JvmStatic
    fun interceptPullLaunchTask(
        recentsView: RecentsView<*, *>?,
        taskView: TaskView?,
        pendingAnimation: PendingAnimation?
    ): Boolean {
        if (!FlexibleTaskDispatcher.SUPPORT) return false
        if (!isDynamicTaskView(taskView)) return false
        val rv = recentsView as? OplusRecentsViewImpl<*, *> ?: return false
        val dynamicTaskView = taskView as? OplusTaskViewImpl
        // When the pull starts, the view keeps its scale instead of having it reset, and
        // translationZ 1 lifts it above the other task views.
        pendingAnimation?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                dynamicTaskView?.setIgnoreResetScale(true)
                dynamicTaskView?.translationZ = 1F // 绘制在顶层
            }
        })
        // On success the target launcher state becomes NORMAL and the callback takes over the
        // launch. On failure the start-time scale and Z changes are undone and the launch is
        // reported as ended with false. Both paths clear mPendingAnimation.
        return pendingAnimation?.addEndListener {
            val success = it
            LogUtils.d(TAG, "interceptPullLaunchTask(), onEnd, $success")
            if (success) {
                OPlusBaseState.setTargetLauncherState(LauncherState.NORMAL)
                rv.dynamicTaskCallback?.onPullLaunchTask(rv, taskView)
            } else {
                dynamicTaskView?.setIgnoreResetScale(false)
                dynamicTaskView?.translationZ = 0F
                rv.onTaskLaunchAnimationEnd(false)
            }
            rv.mPendingAnimation = null
        } != null
    }

    /**
     * True only for a TaskView that is also a ViewGroup, whose task is not embedded, and that has
     * a FlexibleTaskView among its direct children. A null task counts as not embedded.
     */
    fun isDynamicTaskView(taskView: View?): Boolean {
        if (!FlexibleTaskDispatcher.SUPPORT) return false
        // A dynamic task view is a non-embedded task view hosting a FlexibleTaskView child
        return (taskView is ViewGroup && taskView is TaskView
                && taskView.task?.hasEmbedded != true
                && taskView.children.any { it is FlexibleTaskView })
    }

    /**
     * Notifies only when leaving OVERVIEW for a state other than OVERVIEW or BACKGROUND_APP. For
     * example, OVERVIEW->NORMAL sends the reason "OVERVIEW->NORMAL", while
     * OVERVIEW->BACKGROUND_APP sends nothing.
     */
    @JvmStatic
    fun onExitRecentsViewByStateChanged(
        recentsView: RecentsView<*, *>?,
        fromState: LauncherState,
        toState: LauncherState
    ) {
        if (!FlexibleTaskDispatcher.SUPPORT) return
        if (fromState == LauncherState.OVERVIEW
            && toState != LauncherState.OVERVIEW
            && toState != LauncherState.BACKGROUND_APP
        ) {
            (recentsView as? OplusRecentsViewImpl<*, *>)?.let {
                it.dynamicTaskCallback?.onExitRecentsView(it, "$fromState->$toState")
            }
        }
    }

    /**
     * Acts only when the callback already holds a dynamicTaskView; isInSplit is only logged and is
     * not passed on.
     */
    @JvmStatic
    fun onSplitModeChanged(isInSplit: Boolean, launcher: Launcher) {
        if (!FlexibleTaskDispatcher.SUPPORT) return
        val rv = launcher.getOverviewPanel<View>() as? OplusRecentsViewImpl<*, *> ?: return
        val tv = rv.dynamicTaskCallback?.dynamicTaskView ?: return
        LogUtils.d(TAG, "onSplitModeChanged(), isInSplit=$isInSplit")
        rv.dynamicTaskCallback?.onTaskWindowModeChanged(rv, tv)
    }

    @JvmStatic
    fun onClickChangeWindowModeShortcut(launcher: BaseDraggingActivity?, taskView: TaskView?) {
        if (!FlexibleTaskDispatcher.SUPPORT || taskView == null) return
        val recentsView = launcher?.getOverviewPanel<OplusRecentsViewImpl<*, *>>() ?: return
        recentsView.dynamicTaskCallback?.onTaskWindowModeChanged(recentsView, taskView)
    }

    /**
     * The callback also receives whether the task's app is in the super-lock state according to
     * OplusLockManager.
     */
    @JvmStatic
    fun onClickDynamicSwitchShortcut(launcher: BaseDraggingActivity?, taskView: TaskView?) {
        if (!FlexibleTaskDispatcher.SUPPORT || taskView == null) return
        val recentsView = launcher?.getOverviewPanel<OplusRecentsViewImpl<*, *>>() ?: return
        recentsView.dynamicTaskCallback?.onDynamicStatusChanged(
            recentsView,
            taskView,
            OplusLockManager.getInstance().isAppSuperLocking(taskView)
        )
    }

    /**
     * Returns the callback's answer, or false when the feature is off, there is no recents view or
     * there is no callback.
     */
    @JvmStatic
    fun onClickContentProtectShortcut(
        launcher: BaseDraggingActivity?,
        proceedNormal: Boolean
    ): Boolean {
        if (!FlexibleTaskDispatcher.SUPPORT) return false
        val recentsView =
            launcher?.getOverviewPanel<OplusRecentsViewImpl<*, *>>() ?: return false
        return recentsView.dynamicTaskCallback?.onContentProtectStateChanged(
            recentsView,
            proceedNormal
        )
            ?: false
    }

    /**
     * Requires both a target state of OVERVIEW and a navigation bar on the display; the source
     * state only goes into the reason string.
     */
    @JvmStatic
    fun onEnterOverviewByStateChange(
        recentsView: RecentsView<*, *>?,
        fromState: LauncherState,
        toState: LauncherState
    ) {
        if (!FlexibleTaskDispatcher.SUPPORT) return
        if (toState == LauncherState.OVERVIEW && DisplayController.hasNavigationBar()) {
            (recentsView as? OplusRecentsViewImpl<*, *>)?.let {
                it.dynamicTaskCallback?.onEnterRecentsView(it, "StateChange: $fromState->$toState")
            }
        }
    }

    /**
     * Unlike onEnterOverviewByStateChange, there is no navigation bar check here.
     */
    @JvmStatic
    fun onEnterOverviewByStateAnimChange(
        recentsView: RecentsView<*, *>?,
        fromState: LauncherState,
        toState: LauncherState
    ) {
        if (!FlexibleTaskDispatcher.SUPPORT) return
        if (toState == LauncherState.OVERVIEW) {
            (recentsView as? OplusRecentsViewImpl<*, *>)?.let {
                it.dynamicTaskCallback?.onEnterRecentsView(it, "StateAnimChange: $fromState->$toState")
            }
        }
    }

    /**
     * Notifies only if the activity's state manager is already in OVERVIEW.
     */
    @JvmStatic
    fun onEnterOverviewByToggle(stateManager: StatefulActivity<*>?) {
        if (!FlexibleTaskDispatcher.SUPPORT) return
        if (stateManager?.stateManager?.state == LauncherState.OVERVIEW) {
            val recentsView = stateManager?.getOverviewPanel<OplusRecentsViewImpl<*, *>>() ?: return
            recentsView.dynamicTaskCallback?.onEnterRecentsView(recentsView, "onEnterOverviewByToggle")
        }
    }

    @JvmStatic
    fun onEnterOverviewBySwipeToRecent(recentsView: RecentsView<*, *>?) {
        if (!FlexibleTaskDispatcher.SUPPORT) return
        (recentsView as? OplusRecentsViewImpl<*, *>)?.let {
            it.dynamicTaskCallback?.onEnterRecentsView(it, "onEnterOverviewBySwipeToRecent")
        }
    }

    /**
     * Applies the same grouped and embedded filter as interceptAnimLaunchTask, but ignores the
     * callback's result.
     */
    @JvmStatic
    fun onLaunchTask(recentsView: RecentsView<*, *>?, taskView: TaskView?, caller: String) {
        if (!FlexibleTaskDispatcher.SUPPORT) return
        // Grouped and embedded tasks are not reported
        if (taskView !is GroupedTaskView && taskView?.task?.hasEmbedded != true) {
            (recentsView as? OplusRecentsViewImpl<*, *>)?.let {
                it.dynamicTaskCallback?.onLaunchTask(it, taskView?.task, caller)
            }
        }
    }

    /**
     * Changes data.rotation in place, and only for a landscape-orientation thumbnail that is wider
     * than it is tall and reports ROTATION_0. For example, a 1920x1080 landscape thumbnail with
     * rotation 0 takes the recents activity rotation, or ROTATION_90 when that rotation is 0.
     * Portrait or already rotated data is left unchanged.
     */
    @JvmStatic
    fun updateThumbnailRotation(data: ThumbnailData?, taskView: TaskView) {
        if (data == null) return
        if (!FlexibleTaskDispatcher.SUPPORT) return
        val thumbnail = data.thumbnail
        // A landscape thumbnail reported without rotation takes the current recents rotation
        if (thumbnail.width > thumbnail.height
            && data.orientation == Configuration.ORIENTATION_LANDSCAPE
            && data.rotation == Surface.ROTATION_0
        ) {
            val currentRotation = taskView.recentsView.getPagedViewOrientedState().getRecentsActivityRotation()
            data.rotation = if (currentRotation != 0) {
                currentRotation
            } else {
                Surface.ROTATION_90
            }
        }
    }

    /**
     * True only when the feature is on and the callback reports that a dynamic task is showing; a
     * non-Oplus view or a null callback gives false.
     */
    fun isShowing(recentsView: RecentsView<*, *>): Boolean {
        if (!FlexibleTaskDispatcher.SUPPORT) return false
        return (recentsView as? OplusRecentsViewImpl<*, *>)?.dynamicTaskCallback?.isDynamicTaskShowing == true
    }
}
