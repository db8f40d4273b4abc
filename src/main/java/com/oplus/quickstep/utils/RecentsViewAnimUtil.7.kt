package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewTreeObserver
import com.android.common.util.AppFeatureUtils
import com.android.launcher.AnimationStartRunnable
import com.android.launcher.wallpaper.IndicatorAlphaListener
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.anim.SpringProperty
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.taskbar.splitscreen.SplitScreenUtils
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.DynamicResource
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.anim.TaskViewPressedAnimation
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.relay.data.RelayState
import com.oplus.systemui.shared.system.OplusBaseTask
import kotlin.jvm.internal.Ref

/**
 * Process-wide animation state shared by every recents view. Only the fields marked volatile are
 * safe to read from other threads. The rest assume callers stay on one thread.
 */
object RecentsViewAnimUtil {
    private const val TAG = "RecentsViewAnimUtil"

    private const val INVALID_TASK_ID = -1

    private var waitingGoHomeFinish = false

    @Volatile
    private var isZoomWindowStartFromRecent = false

    private var runningTaskAnimRunning: Int = INVALID_TASK_ID

    private var currentLightingAnimTaskIndex: Int = INVALID_TASK_ID

    private var isLaunchFromButtonRunning = false

    private var recentViewScrollChangeListener: ViewTreeObserver.OnScrollChangedListener? = null

    private var taskViewSwipeAction: ((Boolean) -> Unit)? = null

    private var isRecentsAnimationRunning = false

    private var isRemoteRecentsAnimationRunning = false

    private var isTvHeaderAnimRunning = false

    private var isOverviewToggleInterruptOpenAnim = false

    @Volatile
    private var isRecentsAnimEndingByHomeKey = false

    var isRecentsViewDraggedDuringRecentsAnim = false
        private set

    private var readyToStartApp : String = ""

    private var isPendingLaunchTask = false

    private var isSplitTaskLaunchRunning = false

    private var isTaskDismissAnimRunning = false

    private var removingTaskView = false

    @Volatile
    private var recentsAnimationFinishTime: Long = 0L

    /**
     * Takes the dismiss menu's height off both grid dimensions before rebasing the grid. Example:
     * a 1000x1600 grid with a 120 menu becomes 880x1480.
     */
    private fun updateGridBaseWhenDismiss(gridRecentsConfig: OplusTaskbarGridRecentsConfig,
                                          dismissTaskViewHeight: Float,
                                          totalGridTaskViewWidth: Float,
                                          totalGridTaskViewHeight: Float) {
        val totalWidth = totalGridTaskViewWidth - dismissTaskViewHeight
        val totalHeight = totalGridTaskViewHeight - dismissTaskViewHeight
        gridRecentsConfig.updateGridBase(totalWidth, totalHeight,
            OplusTaskbarGridRecentsConfig.getNOrientationHoriPadding(),
            OplusTaskbarGridRecentsConfig.getNOrientationVertPadding())
    }

    /**
     * Runs when the clear-all animation ends. It removes only the views collected in
     * viewsToDismiss. Other task views that were animated out are not removed here.
     */
    private fun dismissAllTasksEnd(
        rv: OplusRecentsViewImpl<*, *>,
        recentsViewImpl: OplusRecentsViewImpl<*, *>,
        launchTaskView: OplusTaskViewImpl?,
        viewsToDismiss: HashSet<View>,
        allTasks: List<Task>,
        multiTasks: List<Task>,
        taskViewCount: Int,
        success: Boolean
    ) {
        val taskBase = if (DisplayController.isInMultiScreenMode(recentsViewImpl.context)) {
            OplusDesktopGridRecentsConfig.getInstance()
        } else {
            OplusGridRecentsConfig.getInstance()
        }
        val dismissTaskViewHeight =
            (recentsViewImpl.resources.getDimension(R.dimen.task_menu_view_height) +
                    recentsViewImpl.resources.getDimensionPixelSize(R.dimen.dismiss_task_menu_view_top_margin)).toFloat()
        // The grid base is rebased before any view is removed, so it uses the last computed size,
        // which still includes the dismissed views.
        updateGridBaseWhenDismiss(taskBase, dismissTaskViewHeight,
                recentsViewImpl.lastComputedGridTaskSize.x.toFloat(),
                recentsViewImpl.lastComputedGridTaskSize.y.toFloat())
        viewsToDismiss.forEach { taskView ->
            recentsViewImpl.removeTaskViewFromList(taskView)
            recentsViewImpl.onTaskDismissed(taskView)
            val viewPosition = recentsViewImpl.getViewPosition(taskView)
            val isDesktopEmbedViewInRecents =
                (taskView as OplusTaskViewImpl).isDesktopEmbedViewInRecents
            val isLockedOrSupportQuickStartup = isLockedOrSupportQuickStartup(taskView)
            RecentsAnimationManager.removeEmbeddedWindow(recentsViewImpl, taskView)
            // While a recents animation is running, or in stack layout, the view is recycled
            // without going back to the shared view pool.
            if (ActivityManagerWrapper.getInstance().isRecentsAnimationRunning()) {
                taskView.onRecycle()
            } else if (CommonSettingsValueProxy.isStackLayout()) {
                taskView.onRecycle()
            } else {
                recentsViewImpl.pushRecycledViewToPool(taskView)
                taskView.onRecycle()
            }
            val iconView = taskView.iconView
            iconView.setIconOrientation(
                    recentsViewImpl.deviceProfile,
                    recentsViewImpl.getPagedOrientationHandler().getRecentsRotationAdjustment(
                                recentsViewImpl.getActivity()), true)
            // Only views that have a layout position, and are neither desktop-embedded nor
            // locked/quick-startup, return their holder to the stack layout's recycle pool.
            if (viewPosition != null && !isDesktopEmbedViewInRecents && !isLockedOrSupportQuickStartup) {
                val layoutAlgorithm = recentsViewImpl.layoutAlgorithm
                if (layoutAlgorithm is TaskStackLayoutAlgorithm) {
                    layoutAlgorithm.viewHolderPool.pushToRecycle(viewPosition)
                }
            }
            // Embedded views were put on the ignore-swipe list, so they must be taken off it here
            // or the entry would outlive the view.
            if (isDesktopEmbedViewInRecents) {
                recentsViewImpl.removeIgnoreSwipeList(taskView)
            }
        }
        // The set is cleared after the loop, so a second end callback finds nothing left to
        // remove.
        viewsToDismiss.clear()
        // Marks that a return to home is pending after clear-all. The flag is later reset through
        // setWaitingGoHomeFinish.
        waitingGoHomeFinish = true
        RecentViewLogUtils.updateTaskCountInRecentView(recentsViewImpl, "clickClearAll")
        allTasks.forEach { task ->
            val task = task as? Task
            if (rv is OplusRecentsViewImpl<*, *>) {
                (task as? OplusBaseTask)?.run { rv.updateTaskInfoInclude(this) }
            }
        }
        recentsViewImpl.handleAllTaskDismissed(allTasks as List<OplusBaseTask?>, multiTasks)
        recentsViewImpl.updateAllPages()
        recentsViewImpl.logRecentViewUserEvent("clear_all", taskViewCount)
    }


    fun setOverviewToggleInterruptOpenAnim(overviewToggleInterruptOpenAnim: Boolean) {
        isOverviewToggleInterruptOpenAnim = overviewToggleInterruptOpenAnim
    }

    fun setPendingLaunchTask(pending: Boolean) {
        isPendingLaunchTask = pending
    }

    fun setReadyToStartApp(readyPkg: String) {
        readyToStartApp = readyPkg
    }

    fun setRecentViewScrollChangeListener(listener: ViewTreeObserver.OnScrollChangedListener?) {
        recentViewScrollChangeListener = listener
    }

    fun setRecentsAnimEndingByHomeKey(isRecentsAnimEndingByHomeKey: Boolean) {
        this.isRecentsAnimEndingByHomeKey = isRecentsAnimEndingByHomeKey
    }

    fun setRecentsAnimationFinishTime(finishTime: Long) {
        this.recentsAnimationFinishTime = finishTime
    }

    /**
     * Both starting and stopping the recents animation clear the dragged flag, so a drag never
     * carries over into the next animation.
     */
    fun setRecentsAnimationRunning(isRunning: Boolean) {
        this.isRecentsAnimationRunning = isRunning
        if (isRunning) {
            AnimSeqTimeStamp.updateLastRecentStartTime();
        } else {
            TaskbarUtils.setInPreStageOfGestureRecentsAnimation(false)
            AnimSeqTimeStamp.resetLastRecentStartTime()
        }
        this.isRecentsViewDraggedDuringRecentsAnim = false
    }

    fun setRecentsViewDraggedDuringRecentsAnim(isDragged: Boolean) {
        isRecentsViewDraggedDuringRecentsAnim = isDragged
    }

    fun setRemovingTaskView(removingTaskView: Boolean) {
        this.removingTaskView = removingTaskView
    }

    fun setRunningTaskAnimRunning(taskId: Int) {
        runningTaskAnimRunning = taskId
    }

    fun setSplitTaskLaunchRunning(isSplitTaskLaunchRunning: Boolean) {
        this.isSplitTaskLaunchRunning = isSplitTaskLaunchRunning
    }

    fun setTaskDismissAnimRunning(isTaskDismissAnimRunning: Boolean) {
        this.isTaskDismissAnimRunning = isTaskDismissAnimRunning
    }

    /**
     * The action is called with false right away when a button launch is running, or when a remote
     * recents animation is running and the interrupt spring is not enabled. A swipe started in
     * those states is refused.
     */
    fun setTaskViewSwipeAction(action: ((Boolean) -> Unit)?) {
        this.taskViewSwipeAction = action
        val enableTaskViewInterruptSpringAnim =
            isRecentsAnimationRunning && AppFeatureUtils.enableTaskViewInterruptSpringAnim()
        if (isLaunchFromButtonRunning ||
                (isRemoteRecentsAnimationRunning && !enableTaskViewInterruptSpringAnim)) {
            taskViewSwipeAction?.invoke(false)
        }
    }

    fun setTvHeaderAnimRunning(isRunning: Boolean) {
        isTvHeaderAnimRunning = isRunning
    }

    fun setWaitingGoHomeFinish(waitingGoHomeFinish: Boolean) {
        this.waitingGoHomeFinish = waitingGoHomeFinish
    }

    fun setZoomWindowStartFromRecent(isZoomWindowStartFromRecent: Boolean) {
        this.isZoomWindowStartFromRecent = isZoomWindowStartFromRecent
    }

    /**
     * Does nothing outside overview when the activity is a Launcher. Other activities always
     * continue.
     */
    fun showLightningAnimation(rv: OplusRecentsViewImpl<*, *>) {
        val launcher = rv.activity as? Launcher
        if (launcher != null && !launcher.isInState(LauncherState.OVERVIEW)) {
            return
        }
        val currentPage = rv.currentPage
        // When the page changes, the animation on the previously lit page is cancelled first, so
        // at most one task view tracked here is animating.
        if (currentPage != currentLightingAnimTaskIndex) {
            if (currentLightingAnimTaskIndex != INVALID_TASK_ID) {
                (rv.getTaskViewAt(currentLightingAnimTaskIndex) as? OplusTaskViewImpl)?.run {
                    cancelLightningAnimation()
                }
                LogUtils.v("", TAG, "cancelLastLightningAnimation lastIndex = ${currentLightingAnimTaskIndex}")
            }
            currentLightingAnimTaskIndex = currentPage
        }
        (rv.currentPageTaskView as? OplusTaskViewImpl)?.run {
            showLightningAnimation()
        }
        LogUtils.v("", TAG, "showLightningAnimation")
    }

    @SuppressLint("Recycle")
    private fun createAnimForCurrentTask(
        tv: TaskView,
        scale: Float,
        translationX: Float,
        translationY: Float
    ): Animator {
        // A NaN scale would corrupt the view's transform. An empty animator is returned instead,
        // so callers still get a non-null Animator.
        if (java.lang.Float.isNaN(scale)) {
            LogUtils.d("", TAG, "createAnimForChild, scale NaN.")
            return ObjectAnimator()
        }

        val scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
            tv,
            PropertyValuesHolder.ofFloat(TaskViewPressedAnimation.SCALE_PROPERTY, scale),
            PropertyValuesHolder.ofFloat(TaskView.DISMISS_TRANSLATION_X, translationX),
            PropertyValuesHolder.ofFloat(TaskView.DISMISS_TRANSLATION_Y, translationY),
        ).apply {
            addUpdateListener(IndicatorAlphaListener(2))
            addListener(CurrentTaskAnimListener(tv, tv))
        }

        return scaleAnimator
    }

    fun addDismissedTaskAnimations(recentsView: OplusRecentsViewImpl<*, *>,
                                   taskView: View,
                                   duaration: Long,
                                   anim: PendingAnimation) {
        // Stack layout has its own dismiss animation, and none of the grid logic below applies to
        // it.
        if (CommonSettingsValueProxy.isStackLayout()) {
            StackRecentsViewAnimUtil.addDismissedTaskAnimations(recentsView, taskView, duaration, anim)
            return
        }
        if (OplusGridRecentsConfig.isEnable()) {
            anim.setFloat(taskView, LauncherAnimUtils.VIEW_ALPHA, 0f, Interpolators.ACCEL_2)
        }
        val provider = DynamicResource.provider(recentsView.activity)
        // Spring flags: 3 while other children remain, 2 for the last one
        val springFlags = if (recentsView.childCount > 1) 3 else 2
        // When system animations are off, a default spring is used so the dismiss still finishes
        // without tuned physics.
        val translationYSpring = if (!ValueAnimator.areAnimatorsEnabled()) {
            SpringProperty()
        } else {
            SpringProperty(springFlags)
                .setStartStiffness(TaskStackLayoutAlgorithm.DRAG_ANIM_STIFFNESS.toFloat())
                .setStartDampingRatio(0.85f)
                .setDampingRatio(
                    provider.getFloat(R.dimen.dismiss_task_trans_y_damping_ratio)
                ).setStiffness(
                    provider.getFloat(R.dimen.oplus_dismiss_task_trans_y_stiffness)
                ).setUseDiffSpringForce(true)
        }

        val pagedOrientationHandler = recentsView.getPagedOrientationHandler()
        val isTaskViewInstance = taskView is TaskView
        val dismissDisplacementOfDraggedTask =
            if (isTaskViewInstance)
                // TaskViews use the displacement of the dragged task. Other views use their full
                // secondary dimension.
                getDismissDisplacementOfDraggedTask(taskView, pagedOrientationHandler!!)
            else
                pagedOrientationHandler.getSecondaryDimension(taskView)
        if (isTaskViewInstance) {
            LogUtils.d(TAG, {
                val secondaryDissmissTranslationPropertyValue =
                    taskView.getSecondaryDissmissTranslationProperty().get(taskView)
                "create taskview dismiss anim, " + secondaryDissmissTranslationPropertyValue + ", " +
                        (dismissDisplacementOfDraggedTask *
                                pagedOrientationHandler.getSecondaryTranslationDirectionFactor()).toFloat()
            })

            val dismissAnimator: Animator = ObjectAnimator.ofFloat(
                taskView,
                taskView.getSecondaryDissmissTranslationProperty(),
                dismissDisplacementOfDraggedTask *
                        pagedOrientationHandler.getSecondaryTranslationDirectionFactor()).setDuration(duaration)!!
            dismissAnimator.addListener(
                DismissedTaskAnimListener(taskView, taskView, taskView)
            )
            // The listener set on the animator clears the task view's dismiss state when it ends.
            anim.add(dismissAnimator, Interpolators.LINEAR, translationYSpring)
        } else {
            anim.add(ObjectAnimator.ofFloat(
                taskView, pagedOrientationHandler.secondaryViewTranslate,
                dismissDisplacementOfDraggedTask *
                        pagedOrientationHandler.getSecondaryTranslationDirectionFactor()).setDuration(duaration),
                Interpolators.LINEAR, translationYSpring)
        }
    }

    /**
     * Builds the clear-all animation and stores it as the view's pending animation. The running
     * task, and non-multi-instance tasks from the first task's package, are skipped so they can be
     * relaunched.
     */
    fun createAllTasksDismissAnimation(
        rv: OplusRecentsViewImpl<*, *>,
        duration: Long
    ): PendingAnimation {
        if (rv.runningPendingAnimation() != null && LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "createAllTasksDismissAnimation runningPendingAnimation = true")
        }
        if (LogUtils.isLoggableDebug()) {
            // In debug builds only, an animation-start marker is posted off the main thread.
            Executors.THREAD_POOL_EXECUTOR.execute(AnimationStartRunnable(1))
        }

        val animation = PendingAnimation(duration)
        val taskViewCount = rv.taskViewCount
        // Number of task views that got a dismiss animation
        val dismissTaskCount = Ref.IntRef()
        val viewsToDismiss = HashSet<View>()
        val panoramicFoldFlexibleTaskIdSet =
            ZoomWindowChangeObserver.panoramicFoldFlexibleTaskIdSet
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG,
                "createAllTasksDismissAnimation: exceptedTaskIdSet=$panoramicFoldFlexibleTaskIdSet"
            )
        }
        var needLaunch = false
        var launchTaskViewIndex = 0
        // Walks child indices below taskViewCount. Children that are not OplusTaskViewImpl are
        // ignored.
        for (i in 0..<taskViewCount) {
            val taskView = rv.getChildAt(i)
            if (taskView is OplusTaskViewImpl) {
                var runningRunningTaskIds = rv.taskIdsForRunningTaskView[0]
                // If the recents view reports no running task (-1), the task id recorded by
                // setRunningTaskAnimRunning is used instead.
                if (runningTaskAnimRunning != -1 && runningRunningTaskIds == -1) {
                    runningRunningTaskIds = runningTaskAnimRunning
                }
                LogUtils.i(TAG, "createAllTasksDismissAnimation: id=${runningRunningTaskIds}, task.id=${taskView.task?.key?.id}, task.pkgName=${taskView.task?.packageName}")
                // The running task is kept for launching unless it is a zoom window,
                // has an embedded task or shows the add-item activity.
                if (taskView.task?.key?.id == runningRunningTaskIds &&
                    !ActivityManagerWrapper.getInstance().isRunningTaskWindowZoom(runningRunningTaskIds) &&
                    (taskView.task as? OplusBaseTask)?.hasEmbedded != true &&
                    !isAddItemActivityTop(taskView.task?.topActivity?.flattenToShortString())) {
                    needLaunch = true
                    launchTaskViewIndex = i
                    continue
                }
                // Tasks sharing the first task's package are kept as well when they
                // don't support multiple instances.
                if (needLaunch) {
                    val packageName = taskView.task?.key?.packageName
                    if (packageName != null &&
                        packageName == (rv.getChildAt(0) as? OplusTaskViewImpl)?.task?.key?.packageName &&
                        !SplitScreenUtils.supportMultiInstance(taskView.task)) {
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, {
                                "createAllTasksDismissAnimation: needLaunch=${needLaunch}, " +
                                "supportMultiInstance=${SplitScreenUtils.supportMultiInstance(taskView.task)}"
                            })
                        }
                        continue
                    }
                }
                // Panoramic-fold flexible tasks are collected for removal at the end of the
                // animation, on top of being animated.
                if (PanoramaUtil.supportPanoramicFold() &&
                    panoramicFoldFlexibleTaskIdSet.contains(taskView.task?.key?.id)) {
                    viewsToDismiss.add(taskView)
                }
                taskView.menuView?.closeSafely()
                // Locked or quick-startup tasks stay in place and are not counted in
                // dismissTaskCount.
                if (!isLockedOrSupportQuickStartup(taskView)) {
                    addDismissedTaskAnimations(rv, taskView, duration, animation)
                    dismissTaskCount.element++
                }
            }
        }

        // The kept running task is added to viewsToDismiss, so it is also removed when the
        // animation ends.
        val launchTaskView2 =
            if (!needLaunch) null
            else rv.getChildAt(launchTaskViewIndex) as? OplusTaskViewImpl
        if (launchTaskView2 != null) {
            viewsToDismiss.add(launchTaskView2)
        }
        // The relay state is updated only when no task is kept for launching.
        if (launchTaskView2 == null) {
            rv.relayInteraction.update(RelayState.ClickClearAll)
        }
        val tasksToDismiss = viewsToDismiss.mapNotNull { view ->
            (view as OplusTaskViewImpl?)?.task
        }
        // Multi-instance tasks are looked up before the animation starts, while the task list
        // still holds every dismissed task.
        val multiTasks = findMultiInstanceTasksNeedClean(rv, tasksToDismiss)
        animation.addListener(AllTasksDismissListener(rv, dismissTaskCount, tasksToDismiss))
        animation.addEndListener { success ->
            dismissAllTasksEnd(
                rv,
                rv,
                launchTaskView2,
                viewsToDismiss,
                tasksToDismiss,
                multiTasks,
                taskViewCount,
                success
            )
        }
        // Stored so that runningPendingAnimation can report it on the next call.
        rv.pendingAnimation = animation
        return animation
    }

}
