package com.oplus.quickstep.utils

import android.animation.AnimatorSet
import android.animation.PropertyValuesHolder
import android.util.Property
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewTreeObserver
import androidx.core.view.children
import com.android.common.config.AnimDebugLogger
import com.android.common.config.LogMessageBuilder
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LogFormatter2
import com.android.common.util.PlatformLevelUtils
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.RecentContainerView
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.anim.light.RecentsLightAnimUtil
import com.android.launcher3.states.StateAnimationConfig
import com.android.launcher3.taskbar.splitscreen.SplitScreenUtils
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.FocusToNextPageAnim
import com.android.quickstep.views.OplusPanoramaLayout
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusStackTaskView
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.dock.DockView
import com.oplus.quickstep.memory.OplusSpecialListHelper
import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

public object RecentsViewAnimUtil {
    public var recentsOrRemoteAnimationRunningFlags: Int = 0

    @JvmField
    public var isHomeToRecentRunningWithTaskSwipe: Boolean = false

    public var isRecentsAnimationRunning: Boolean = false

    public var waitingGoHomeFinish: Boolean = false

    @JvmStatic
    public var isFlexibleAppWindowDragging: Boolean = false

    @JvmStatic
    public var isLaunchTaskFromClearAllButtonRunning: Boolean = false

    @JvmStatic
    public var isCreatingLaunchTaskFromClearAllButton: Boolean = false

    @JvmStatic
    public var isRecentGoHomeTaskAnimRunning: Boolean = false

    @JvmStatic
    public var launcherTaskFromClearAllButtonAnim: Int = -1

    public var isExitStateAnimRunning: Boolean = false

    public var isInDraggingAnimFromLauncher: Boolean = false

    public var recentViewScrollChangeListener: ViewTreeObserver.OnScrollChangedListener? = null

    @JvmField
    internal var allTaskDismissRunning: Boolean = false

    @JvmStatic
    public var focusToNextPageAnim: FocusToNextPageAnim? = null

    @JvmStatic
    public var recentLaunchFromButtonAnimatorSet: AnimatorSet? = null

    @JvmStatic
    public var isHomeKeyMenuKeyTogetherClick: Boolean = false

    /**
     * A runnable that can be marked as delayed, i.e. deferred until the recents scroll has settled.
     */
    public abstract class SimpleTask : Runnable {
        /**
         * Set when the run is deferred until the recents scroller finishes, not run immediately.
         */
        public var isDelayTask: Boolean = false
    }

    private fun findMultiInstanceTasksNeedClean(
        rv: OplusRecentsViewImpl<*, *>,
        exceptedTasks: List<Task>?
    ): List<Task> {
        val multiInstanceNeedClean: MutableList<Task> = ArrayList()
        // With no excepted tasks, nothing is cleaned and an empty list is returned.
        if (!exceptedTasks.isNullOrEmpty()) {
            val exceptedTaskIds: MutableSet<Int> = HashSet()
            val exceptedPkgName: MutableSet<String> = HashSet()
            // Embedded tasks count as excepted too, so their ids and packages also protect sibling
            // instances from being cleaned.
            for (t in exceptedTasks) {
                t.key?.let { exceptedTaskIds.add(it.id) }
                t.key?.packageName?.let { exceptedPkgName.add(it) }
                if (t.hasEmbedded) {
                    for (embeded in t.embeddedTaskList) {
                        embeded.key?.let { exceptedTaskIds.add(it.id) }
                        embeded.key?.packageName?.let { exceptedPkgName.add(it) }
                    }
                }
            }
            val visibles: MutableList<View> = ArrayList()
            visibles.addAll(rv.children)
            // Panorama flexible tasks live in the parent container's panorama layout, not in the
            // recents view, so those children are scanned as well.
            if (rv.mModel.hasPanoramaFlexibleTask()) {
                val parent: ViewParent? = rv.parent
                val layout: OplusPanoramaLayout? = (parent as? RecentContainerView)?.mOplusPanoramaLayout
                if (layout != null) {
                    visibles.addAll(layout.children)
                }
            }
            for (i in 0 until visibles.size) {
                val view: View = visibles[i]
                val childTaskView: OplusTaskViewImpl? = view as? OplusTaskViewImpl
                // Locked or quick-startup cards are never collected for cleanup.
                if (childTaskView != null && !isLockedOrSupportQuickStartup(
                        childTaskView
                    ) && childTaskView.task != null
                ) {
                    val task: Task = childTaskView.task!!
                    if (isMultiInstanceNeedClean(task, exceptedPkgName, exceptedTaskIds)) {
                        multiInstanceNeedClean.add(childTaskView.task!!)
                    }
                }
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "RecentsViewAnimUtil",
                    "findMultiInstanceTasksNeedClean, exceptedTasks=" +
                        exceptedTasks +
                        ", multiInstanceNeedClean=" +
                        multiInstanceNeedClean
                )
            }
        }
        return multiInstanceNeedClean
    }

    @JvmStatic
    public fun getTranslationPropForClearAllPanel(
        rotation: Int,
        isRecentsViewPortrait: Boolean,
        config: StateAnimationConfig?
    ): PropertyValuesHolder? {
        LogFormatter2.format(
            "getTranslationPropForClearAllPanel, rotation = ",
            ", isRecentsViewPortrait = ",
            "RecentsViewAnimUtil",
            rotation,
            isRecentsViewPortrait
        )
        // No clear-all panel translation is returned when recents optimization is on, or when
        // recents is not portrait.
        if (AppFeatureUtils.isSupportRecentOptimization()) {
            return null
        }
        if (!isRecentsViewPortrait) {
            return null
        }
        val shouldPlayLightAnim: Boolean = PlatformLevelUtils.isAnimationLevel(4) || RecentsLightAnimUtil.isLightRecentAnim(
            config
        )
        // Rotation 0 slides along Y. Other rotations slide along X, and rotation 1 uses the
        // negated offset so the panel enters from the opposite side. Every case ends at 0.
        val translationProp: Property<View, Float> =
            if (rotation == 0) ViewGroup.TRANSLATION_Y else ViewGroup.TRANSLATION_X
        val offset: Float =
            RecentsLightAnimUtil.getOffsetForClearAllPanelView(shouldPlayLightAnim)
        return PropertyValuesHolder.ofFloat(
            translationProp,
            if (rotation == 1) -offset else offset,
            0.00f
        )
    }

    private fun handleResetForDismissEnd(
        rv: OplusRecentsViewImpl<*, *>,
        needResetTaskVisuals: Boolean,
        success: Boolean
    ) {
        val isRecentsAnimationRunning: Boolean = RecentsViewAnimUtil.isRecentsAnimationRunning
        val waitingGoHomeFinish: Boolean = RecentsViewAnimUtil.waitingGoHomeFinish
        val isExitStateAnimRunning: Boolean = RecentsViewAnimUtil.isExitStateAnimRunning
        AnimDebugLogger.log(
            LogMessageBuilder.build(
                "handleResetForDismissEnd isRecentsAnimationRunning = ",
                isRecentsAnimationRunning,
                ", needResetTaskVisuals = ",
                needResetTaskVisuals,
                ", waitingGoHomeFinish = "
            ),
            waitingGoHomeFinish,
            ", isExitStateAnimRunning = ",
            isExitStateAnimRunning,
            "RecentsViewAnimUtil"
        )
        // Visuals are not reset while a go-home is pending or while the stack layout's exit state
        // animation is running. Otherwise this reset would fight those animations.
        if (needResetTaskVisuals && !waitingGoHomeFinish && !(isExitStateAnimRunning && CommonSettingsValueProxy.isStackLayout)) {
            // While the recents animation runs, only each card's primary dismiss translation is
            // zeroed. The full resetTaskVisuals is left for when no such animation is running.
            if (isRecentsAnimationRunning) {
                for (view in rv.children.filterIsInstance<TaskView>()) {
                    view.getPrimaryDismissTranslationProperty().set(
                        view,
                        0.00f
                    )
                }
            } else {
                rv.resetTaskVisuals()
            }
        }
        // The pending animation is cleared on every dismiss end, success or not, so a finished
        // dismiss is never treated as still pending.
        rv.setPendingAnimation(null)
        applyPostDismissZResetAndActions(rv, success)
        isHomeToRecentRunningWithTaskSwipe = false
    }

    private fun handleSuccessfulDismiss(
        rv: OplusRecentsViewImpl<*, *>,
        taskView: TaskView,
        shouldRemoveTask: Boolean,
        draggedIndex: Int,
        taskCount: Int,
        isAppToRecentContinuationRunning: Boolean,
        anim: PendingAnimation
    ): Boolean {
        val removalRunnable: SimpleTask =
            createTaskRemovalRunnable(
                rv,
                taskView,
                shouldRemoveTask,
                draggedIndex,
                taskCount,
                isAppToRecentContinuationRunning,
                anim
            )
        var canExecuteImmediately: Boolean
        // Removal is deferred only when all four hold: stack layout, an app-to-recents
        // continuation running, the scroller still moving, and a non-portrait orientation handler.
        // Any other case removes the task at once.
        if (CommonSettingsValueProxy.isStackLayout && isAppToRecentContinuationRunning && !rv.mScroller.isFinished && rv.mOrientationHandler != PagedOrientationHandler.PORTRAIT) {
            canExecuteImmediately = false
        } else {
            canExecuteImmediately = true
        }
        if (canExecuteImmediately) {
            removalRunnable.run()
        } else {
            removalRunnable.isDelayTask = true
            handleDismissEndForContinuationAnim(taskView, rv, removalRunnable, shouldRemoveTask)
        }
        // True means the removal already ran. False means it was handed to a scroll listener and
        // will run once the scroll settles.
        return canExecuteImmediately
    }

    private fun handleDismissEndForContinuationAnim(
        taskView: TaskView,
        rv: OplusRecentsViewImpl<*, *>,
        removalRunnable: Runnable,
        shouldRemoveTask: Boolean
    ) {
        // The card is hidden and its alpha locked before the deferred removal. While the scroll
        // runs, other updates cannot bring the dismissed card back into view.
        taskView.setStableAlpha(0.00f)
        val tv: OplusTaskViewImpl? =
            taskView as? OplusTaskViewImpl
        if (tv != null) {
            tv.setLockStableAlpha(true)
        }
        // The current snapshot dismiss offsets are copied into the dismiss translations. The card
        // stays where the swipe left it until removal.
        taskView.setDismissTranslationX(
            TaskView.SNAPSHOT_DISMISS_TRANS_X.get(taskView)
        )
        taskView.setDismissTranslationY(
            TaskView.SNAPSHOT_DISMISS_TRANS_Y.get(taskView)
        )
        val view: OplusStackTaskView? =
            taskView as? OplusStackTaskView
        if (view != null) {
            view.mWaitingForRemovingOfContinuation = true
        }
        // Run the removal only once the continuation scroll has finished.
        val listener = ViewTreeObserver.OnScrollChangedListener {
            if (rv.mScroller.isFinished) {
                rv.resetTaskVisuals()
                // The listener is taken off before the removal runs, so later scroll events cannot
                // run the removal a second time.
                rv.removeOnScrollChangedListener(recentViewScrollChangeListener)
                recentViewScrollChangeListener = null
                removalRunnable.run()
                LogUtils.i("RecentsViewAnimUtil", "TaskDismissAnimation, onEnd, scroll finished")
                (taskView as OplusTaskViewImpl).setLockStableAlpha(false)
                val stackView: OplusStackTaskView? =
                    taskView as? OplusStackTaskView
                if (stackView != null) {
                    stackView.mWaitingForRemovingOfContinuation = false
                }
            }
        }
        // The listener is kept in a shared field so the callback can remove itself. A second
        // deferred dismiss overwrites this field before the first fires, and the first listener
        // then cannot remove itself through it.
        recentViewScrollChangeListener = listener
        rv.addOnScrollChangedListener(listener)
        // The task is removed from the view here, before the scroll finishes. Only the removal
        // runnable waits for the scroll to settle.
        if (shouldRemoveTask) {
            rv.removeTask(taskView)
        }
        LogUtils.i("RecentsViewAnimUtil", "TaskDismissAnimation, onEnd, is continuation running and scrolling")
    }

    private fun handleUnsuccessfulDismiss(rv: OplusRecentsViewImpl<*, *>): Boolean {
        showLightningAnimation(rv)
        val dockView: DockView<*>? = rv.dockView
        if (dockView != null) {
            dockView.resetTaskIconsVisuals()
        }
        rv.resetSnapshotTransforms()
        // This always returns true; the caller treats an unsuccessful dismiss as fully handled
        // here.
        return true
    }

    @JvmStatic
    public fun hasRecentsOrRemoteAnimationRunningFlags(flags: Int): Boolean {
        // True if any bit in flags is also set in the shared running mask. For example, flags
        // 0b0100 against mask 0b0110 gives true.
        return (flags and
                RecentsViewAnimUtil.recentsOrRemoteAnimationRunningFlags) != 0
    }

    private fun isAddItemActivityTop(componentName: String?): Boolean {
        return ("com.android.launcher/com.android.launcher3.dragndrop.AddItemActivity" == componentName)
    }

    private fun isLauncherInOrEnteringOverview(launcher: Launcher): Boolean {
        val stateManager = launcher.stateManager
        val state: LauncherState = stateManager.state
        val targetState = stateManager.mConfig?.targetState
        // True when already in overview, or while a transition whose target is overview is in
        // progress.
        return state == LauncherState.OVERVIEW ||
            (stateManager.isInTransition && targetState == LauncherState.OVERVIEW)
    }

    private fun isMultiInstanceNeedClean(
        task: Task,
        exceptedTaskPkgSet: Set<String>,
        exceptedTaskIdSet: Set<Int>
    ): Boolean {
        // A task is cleaned only if it supports multi-instance, shares a package with an excepted
        // task, and is not itself excepted by id. For example, excepting task 12 of package P
        // marks task 15 of P, but not task 12.
        return SplitScreenUtils.supportMultiInstance(task) && task.packageName != null && task.key != null &&
            exceptedTaskPkgSet.contains(task.packageName) && !exceptedTaskIdSet.contains(task.key.id)
    }

    private fun onAllTasksDismissAnimEnd(
        rv: OplusRecentsViewImpl<*, *>,
        needLaunchView: OplusTaskViewImpl?,
        taskViewCount: Int
    ) {
        // The stack layout with a view to launch is handled by the stack-specific version instead.
        if (rv.isStack() && needLaunchView != null) {
            StackRecentsViewAnimUtil.onAllTasksDismissAnimEnd(
                rv,
                needLaunchView,
                taskViewCount
            )
            return
        }
        var i: Int = 0
        // The loop bound is inclusive, so index taskViewCount is also read. A missing or non-task
        // child at that index yields null from the cast and is skipped.
        while (i <= taskViewCount) {
            val childTaskView: OplusTaskViewImpl? =
                rv.getChildAt(i) as? OplusTaskViewImpl
            // The view being launched keeps its state; every other card stops waiting for removal.
            if ((childTaskView != null) && childTaskView != needLaunchView) {
                LogUtils.d(
                    "",
                    "RecentsViewAnimUtil",
                    "onAllTasksDismissAnimEnd, task= " + childTaskView.task
                )
                val view: OplusStackTaskView? = childTaskView as? OplusStackTaskView
                if (view != null) {
                    view.setMWaitingForRemoving(false)
                }
                // Card visibility is left unchanged while dragging into overview from home.
                if (!RecentsViewAnimUtil.isInDraggingAnimFromLauncher) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            "RecentsViewAnimUtil",
                            "do not change card visibility while is dragging to overView from home"
                        )
                    }
                    childTaskView.onTaskListVisibilityChanged(false)
                }
            }
            i++
        }
    }

    private fun onPanoramaAllTasksDismissAnimEnd(
        rv: OplusRecentsViewImpl<*, *>,
        thisRun: OplusRecentsViewImpl<*, *>,
        exceptedTasks: List<Task>,
        exceptedViews: HashSet<View>,
        needLaunchView: Ref.ObjectRef<OplusTaskViewImpl?>,
        multiInstanceNeedClean: List<Task>,
        success: Boolean
    ) {
        val mPendingAnimation: PendingAnimation? = rv.mPendingAnimation
        LogUtils.d(
            "",
            "RecentsViewAnimUtil",
            "addDismissedTaskAnimations, onEnd, success=" +
                success +
                " addEndListener mPendingAnimation=" +
                mPendingAnimation
        )
        // The all-dismiss flag is cleared before branching, so a failed dismiss also ends the
        // running state.
        allTaskDismissRunning = false
        // On failure, the recorded clean list is dropped and no tasks are cleared.
        if (!success) {
            thisRun.setPendingAnimation(null)
            OplusSpecialListHelper.getInstance().clearCleanTaskRecord()
            return
        }
        // On success, the helper is told before the views are cleared. Multi-instance siblings are
        // then removed, and per-card state is reset only after that.
        OplusSpecialListHelper.getInstance().onCleanAllTasks(exceptedTasks)
        thisRun.onClearAllAnimationFinished(
            exceptedViews,
            exceptedTasks,
            needLaunchView.element
        )
        thisRun.onClearMultiInstanceTasks(multiInstanceNeedClean)
        onAllTasksDismissAnimEnd(
            rv,
            needLaunchView.element,
            thisRun.getTaskViewCount()
        )
        // The pending animation is cleared last, after all end-of-dismiss work has run.
        thisRun.setPendingAnimation(null)
    }
}
