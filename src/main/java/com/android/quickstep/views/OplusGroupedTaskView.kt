/*
 * A recents tile for a pair of split-screen tasks. It extends GroupedTaskView to bind both tasks,
 * work out the divider orientation and launch the pair together through the recents view's split
 * placeholder. launchTaskAnimatedAsync is the animated entry point: it either launches at once
 * through launchTaskAnimated or posts mRelayLaunchRunnable with a delay through
 * OplusRecentsViewImpl, and the runnable checks the state again before launching.
 * onTaskListVisibilityChanged loads or frees the thumbnails and icons of both tasks and drops any
 * pending relayed launch when the list is hidden. The two snapshot views, mSnapshotView and
 * mSnapshotView2, are kept in step for dim alpha, layout params, rotation and fullscreen progress.
 */
package com.android.quickstep.views

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.Utilities
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.SplitConfigurationOptions.SplitBounds
import com.android.quickstep.OplusTaskIconCacheImpl
import com.android.quickstep.RecentsModel
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.android.quickstep.util.GroupTask
import com.android.quickstep.util.RecentsOrientedState
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.recents.model.ThumbnailData
import com.android.systemui.shared.system.InteractionJankMonitorWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.RunnableList
import com.oplus.launcher.lifecycle.LauncherOccludesActivityWatchEvent
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import java.util.function.Consumer

@Suppress("Deprecation")
class OplusGroupedTaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GroupedTaskView(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "OplusGroupedTaskView"
        /**
         * getDividerOrientation returns the divider codes 1 and 2, and returns -1 when there is no
         * divider; the two durations below are milliseconds used by getSafelyLaunchDelay.
         */
        private const val DIVIDER_VERTICAL = 1
        private const val DIVIDER_HORIZONTAL = 2
        const val KEY_FORCE_DIVIDER_ORIENTATION = "set_force_divider_orientation"
        private const val SAFE_START_TASK_DURATION = 800L
        private const val IGNORE_START_TASK_DURATION = 10L
        private const val FRACTION_HALF = 0.5f
    }

    /**
     * Rebuilt on every bind from the tasks just bound, and read by the icon-loading path so that
     * both split icons can be fetched in one request.
     */
    var groupTask: GroupTask? = null
        private set

    // Launches the pair later, only if the view is still in overview and no animation is running.
    private val mRelayLaunchRunnable = Runnable {
        // The runnable runs after a delay, so the state may have changed since it was posted: it
        // stops if either task is gone, if a dismiss or recents animation is running, or if the
        // recents view's activity or this view's activity is not in OVERVIEW.
        if (mTask == null || mSecondaryTask == null
            || RecentsViewAnimUtil.isTaskDismissAnimRunning()
            || RecentsViewAnimUtil.isRecentsAnimationRunning()
            || recentsView?.mActivity?.stateManager?.state != LauncherState.OVERVIEW
            || mActivity.stateManager.state != LauncherState.OVERVIEW
        ) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "",
                    TAG,
                    "DelayLaunchRunnable return, " +
                            "[${mTask?.id}, ${mSecondaryTask?.id}], Running[${
                                RecentsViewAnimUtil.isTaskDismissAnimRunning()
                            }, ${RecentsViewAnimUtil.isRecentsAnimationRunning()}]"
                )
            }
            // Returns without launching; nothing here posts the runnable again.
            return@Runnable
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "mRelayLaunchRunnable run.")
        }
        // Calls launchTaskAnimated directly, skipping the remote-animation check and the delay
        // calculation in launchTaskAnimatedAsync.
        launchTaskAnimated()
    }

    override fun bind(
        primary: Task,
        secondary: Task?,
        orientedState: RecentsOrientedState?,
        splitBoundsConfig: SplitBounds?
    ) {
        // super must run first so that mTask and mSecondaryTask are set; mTask!! throws if the
        // super call left it null.
        super.bind(primary, secondary, orientedState, splitBoundsConfig)
        groupTask = GroupTask(
            mTask!!,
            mSecondaryTask,
            splitBoundsConfig
        )
    }

    /**
     * Primary key first, then secondary; a missing task is skipped, so the list holds zero to two
     * keys.
     */
    override fun getAllTaskKeysIncluded(): List<Task.TaskKey> {
        val taskKeys = mutableListOf<Task.TaskKey>()
        mTask?.key?.let { taskKeys.add(it) }
        mSecondaryTask?.key?.let { taskKeys.add(it) }
        return taskKeys
    }

    /**
     * Gives a code only on an expanded foldable or a wide tablet: 1 when the apps are stacked
     * vertically, 2 otherwise, and -1 when there are no split bounds or on any other screen.
     * launchTask passes the value on to the split placeholder.
     */
    fun getDividerOrientation(): Int = when {
        ScreenUtils.isFoldScreenExpanded() || ScreenUtils.isTabletInWideSize() ->
            mSplitBoundsConfig?.let {
                if (it.appsStackedVertically) DIVIDER_VERTICAL else DIVIDER_HORIZONTAL
            } ?: -1

        else -> -1
    }

    /**
     * Returns the partner of the given task id, or null if the id matches neither task; if both
     * tasks share the id, the first branch wins and the secondary task is returned.
     */
    fun getOtherTask(taskId: Int): Task? = when {
        mTask?.key?.id == taskId -> mSecondaryTask
        mSecondaryTask?.key?.id == taskId -> mTask
        else -> null
    }

    // Time still to wait so that a launch does not start too soon after the recents animation finished.
    fun getSafelyLaunchDelay(): Long {
        // Wall-clock time against the recorded finish time. For example, a finish 300 ms ago gives
        // delta 300, which lies in [10, 800), so the wait is 500 ms. A delta under 10 ms, a delta
        // of 800 ms or more, or a negative delta gives 0.
        val now = System.currentTimeMillis()
        val delta = now - RecentsViewAnimUtil.getRecentsAnimationFinishTime()
        if (delta in IGNORE_START_TASK_DURATION until SAFE_START_TASK_DURATION) {
            return SAFE_START_TASK_DURATION - delta
        }
        return 0L
    }

    fun getSecondaryTask(): Task? = mSecondaryTask

    /**
     * Tablets defer to super. Elsewhere the pivot is put at the centre of the last computed task
     * size, offset by the snapshot's position: a left of 40 and a width of 600 give pivotX 340.
     * When no size is known the pivot stays as it was. In both of these cases true is returned.
     */
    override fun interceptOnLayout(): Boolean {
        if (AppFeatureUtils.isTablet()) {
            return super.interceptOnLayout()
        }
        val lastComputedTaskSize = recentsView?.lastComputedTaskSize
        if (lastComputedTaskSize != null) {
            pivotX =
                mSnapshotView.left + lastComputedTaskSize.width() * FRACTION_HALF
            pivotY =
                mSnapshotView.top + lastComputedTaskSize.height() * FRACTION_HALF
        }
        return true
    }

    override fun launchTask(
        endCallback: Consumer<Boolean>,
        freezeTaskList: Boolean
    ) {
        // If the embedded ruler handles the launch, the split launch is skipped.
        if (embeddedRuler.launchEmbeddableTask(
                mActivity,
                endCallback,
                freezeTaskList
            )
        ) {
            return
        }
        val dividerOrientation = getDividerOrientation()
        // Launches both tasks by id together with the divider code; the !! operators throw if
        // either task is missing. If recentsView or its placeholder is null, nothing is launched
        // and endCallback is not called.
        recentsView?.splitPlaceholder?.launchTasks(
            mTask!!.key.id, mSecondaryTask!!.key.id, 0, endCallback,
            freezeTaskList, snapPosition, dividerOrientation
        )
    }

    override fun launchTask(
        endCallback: Consumer<Boolean>,
        freezeTaskList: Boolean,
        startFromGestureNewTask: Boolean
    ) {
        // The startFromGestureNewTask flag is ignored; both overloads take the same path.
        launchTask(endCallback, freezeTaskList)
    }

    override fun launchTaskAnimated(): RunnableList? {
        // Without both tasks, the launch-failed hook is called and null is returned, so callers
        // get no callback list.
        if (mTask == null || mSecondaryTask == null) {
            (recentsView as? OplusRecentsViewImpl<*, *>)?.doInjectEventWhenLaunchFailedIfNeed()
            return null
        }
        // When the embedded ruler takes the launch, the same failure hook is still called before
        // returning null.
        if (embeddedRuler.launchEmbeddableTaskAnimated(mActivity, this)) {
            (recentsView as? OplusRecentsViewImpl<*, *>)?.doInjectEventWhenLaunchFailedIfNeed()
            return null
        }
        mActivity.stateManager
        // This list is returned to the caller and also handed to the recents view as a side-task
        // callback; it runs and is destroyed once the split launch reports its result.
        val resultCallback = RunnableList()
        val recentsView = recentsView
        // The jank trace is opened with 49 and closed with the same number in the completion
        // callback; the two must match.
        InteractionJankMonitorWrapper.begin(
            this@OplusGroupedTaskView,
            49,
            "Enter form GroupedTaskView"
        )
        val oplusRecentsView = oplusRecentsView
        // Marks that a task animation start is awaited while the spring animation to recents is
        // active; the completion callback clears it.
        if (oplusRecentsView?.springAnimToRecent == true) {
            oplusRecentsView.setWaitTaskAnimationStart(true)
        }
        LauncherOccludesActivityWatchEvent.launchFromRecent = true
        // Completion callback: on failure it calls the injection hook, then runs resultCallback
        // and clears the jank trace, the waiting flag and the animation-running flags.
        recentsView?.splitPlaceholder?.launchTasks(this, { success ->
            if (!success) {
                (recentsView as? OplusRecentsViewImpl<*, *>)?.doInjectEventWhenLaunchFailedIfNeed()
            }
            resultCallback.executeAllAndDestroy()
            InteractionJankMonitorWrapper.end(49)
            oplusRecentsView?.setWaitTaskAnimationStart(false)
            RecentsViewAnimUtil.updateRecentsOrRemoteAnimationRunningFlags(3, false)
            RecentsViewAnimUtil.setSplitTaskLaunchRunning(false)
        }, false)
        recentsView?.addSideTaskLaunchCallback(resultCallback)
        return resultCallback
    }

    override fun launchTaskAnimatedAsync() {
        if (embeddedRuler.launchEmbeddableTaskAnimated(mActivity, this)) {
            (recentsView as? OplusRecentsViewImpl<*, *>)?.doInjectEventWhenLaunchFailedIfNeed()
            return
        }
        // While a remote recents animation runs, the launch is dropped rather than retried, and
        // the failure hook is called.
        if (RecentsViewAnimUtil.isRemoteRecentsAnimationRunning()){
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("", TAG, "launchTaskAnimatedAsync, remote anim running, return.")
            }
            (recentsView as? OplusRecentsViewImpl<*, *>)?.doInjectEventWhenLaunchFailedIfNeed()
            return
        }
        (recentsView as? OplusRecentsViewImpl<*, *>)?.removeRelayLaunchRunnable()
        // A nonzero delay posts mRelayLaunchRunnable instead of launching now; the failure hook is
        // still called for this deferred case.
        val delay = getSafelyLaunchDelay()
        if (delay > 0L) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("", TAG, "launchTaskAnimatedAsync, delay=$delay, post.")
            }
            (recentsView as? OplusRecentsViewImpl<*, *>)?.let {
                it.postRelayLaunchRunnable(mRelayLaunchRunnable, delay)
                it.doInjectEventWhenLaunchFailedIfNeed()
            }
            return
        }
        (recentsView as? OplusRecentsViewImpl<*, *>)?.removeQuickSearchWhenLaunchTask()
        launchTaskAnimated()
    }

    override fun onPageScroll(
        s: OplusBasePagedOrientationHandler.ScrollState,
        needsNOffScreenTransform: Boolean
    ) {
        super.onPageScroll(s, needsNOffScreenTransform)
        // After the base scroll handling, the second snapshot copies the first one's dim alpha so
        // that both halves look the same.
        mSnapshotView?.let {
            mSnapshotView2?.dimAlpha = it.dimAlpha
        }
    }

    fun setDimAlpha(alpha: Float) {
        mSnapshotView?.dimAlpha = alpha
        mSnapshotView2?.dimAlpha = alpha
    }

    /**
     * The iconView argument is not used; the drawable goes to mHeader.
     */
    override fun setIcon(iconView: IconView?, icon: Drawable?) {
        mHeader.setIcon(icon)
    }

    override fun setOrientationState(orientationState: RecentsOrientedState) {
        val orientationHandler = orientationState.orientationHandler
        // With no computed task size, an empty Rect gives a width and height of 0.
        val taskContainer = recentsView?.lastComputedTaskSize ?: Rect()
        val taskWidth = taskContainer.right - taskContainer.left
        val taskHeight = taskContainer.bottom - taskContainer.top
        val snapLayoutParams = mSnapshotView.layoutParams as FrameLayout.LayoutParams
        val secondaryLayoutParams = mSnapshotView2.layoutParams as FrameLayout.LayoutParams
        val headerLayoutParams = mHeader.layoutParams as FrameLayout.LayoutParams
        // In portrait the secondary snapshot gets no top margin; in every other orientation it
        // uses thumbnailTopMargin like the primary.
        val secondaryMarginTop =
            if (orientationHandler == PagedOrientationHandler.PORTRAIT)
                0
            else
                thumbnailTopMargin
        orientationHandler.setLayoutParamsForSnapshotView(
            snapLayoutParams,
            thumbnailTopMargin
        )
        orientationHandler.setLayoutParamsForSnapshotView(
            secondaryLayoutParams,
            secondaryMarginTop
        )
        // The header offset uses integer halves: a task height of 1000 and a margin of 80 give 500
        // - 40 = 460.
        orientationHandler.setLayoutParamsForTaskHeader(
            headerLayoutParams,
            taskHeight,
            taskWidth,
            taskHeight / 2 - thumbnailTopMargin / 2,
            Utilities.isRtl(resources)
        )
        // The edited params are assigned back so that the views pick up the changes.
        mSnapshotView.layoutParams = snapLayoutParams
        mSnapshotView2.layoutParams = secondaryLayoutParams
        mHeader.layoutParams = headerLayoutParams
        // The header is rotated by the handler's degrees, and each snapshot that is an
        // OplusTaskThumbnailViewImpl is told about the new rotation.
        mHeader.rotation = orientationHandler.degreesRotated.toFloat()
        (mSnapshotView as? OplusTaskThumbnailViewImpl)
            ?.onRotationChanged(orientationHandler.rotation)
        (mSnapshotView2 as? OplusTaskThumbnailViewImpl)
            ?.onRotationChanged(orientationHandler.rotation)
    }

    fun setSecondaryIcon(iconView2: IconView?, icon: Drawable?) {
        // A null iconView2 makes this a no-op.
        iconView2?.setDrawable(icon)
    }

    override fun updateSnapshotRadius() {
        // The second snapshot gets the same fullscreen progress as the one updated by super.
        super.updateSnapshotRadius()
        (mSnapshotView2 as? OplusTaskThumbnailViewImpl)
            ?.setFullscreenProgress(mFullscreenProgress)
    }

    override fun updateSplitBoundsConfig(splitBounds: SplitBounds?) {
        // A config counts as valid when its primary share is not 0.0: topTaskPercent when the apps
        // are stacked vertically, leftTaskPercent otherwise.
        val hadSplitBounds = mSplitBoundsConfig?.let { taskOne ->
            val percent =
                if (taskOne.appsStackedVertically) taskOne.topTaskPercent else taskOne.leftTaskPercent
            percent != 0.0f
        } ?: false
        val hasNewBounds = splitBounds?.let {
            val percent = if (it.appsStackedVertically) it.topTaskPercent else it.leftTaskPercent
            percent != 0.0f
        } ?: false
        // A valid config is never replaced by a zero-percent or null one; if the old config was
        // absent or invalid, any new value, including null, is accepted.
        if (hadSplitBounds && !hasNewBounds) {
            LogUtils.d(
                "",
                TAG,
                "updateSplitBoundsConfig: the new task percent is invalid, " +
                        "so we should not update config"
            )
            return
        }
        // A full relayout is requested only when split bounds first arrive on an expanded
        // foldable; all other updates just redraw.
        val layoutNeeded = ScreenUtils.isFoldScreenExpanded() &&
                mSplitBoundsConfig == null &&
                splitBounds != null
        mSplitBoundsConfig = splitBounds
        if(layoutNeeded) {
            requestLayout()
        } else {
            invalidate()
        }
    }

    override fun onTaskListVisibilityChanged(visible: Boolean, changes: Int) {
        // Hiding the list cancels a pending relayed launch, even during an adjacent page
        // animation.
        if (!visible) {
            (recentsView as? OplusRecentsViewImpl<*, *>)?.removeRelayLaunchRunnable()
        }
        // During an adjacent page animation a hide is ignored, leaving the draw state, thumbnails
        // and icons untouched.
        if (!visible && isInAdjacentPageAnimation) {
            LogUtils.i(
                "",
                TAG,
                "Task:$mTask, in adjacent page animation, " +
                        "should not change visible to hidden!"
            )
            return
        }
        // The change mask is checked with needsUpdate against flags 2 and 1 to decide whether
        // thumbnails and icons are reloaded or cleared.
        val isTaskThumbnailChanged = needsUpdate(changes, 2)
        val isTaskIconChanged = needsUpdate(changes, 1)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "",
                TAG,
                "onTaskListVisibilityChanged $mTask, " +
                        "update[${isTaskThumbnailChanged}, ${isTaskIconChanged}], " +
                        "visible=$visible, draw=$dispatchDrawVisible, alpha=$alpha"
            )
        }

        // Keep draw visibility in line with list visibility; reapply translation and alpha when shown again
        if (dispatchDrawVisible != visible) {
            // When the view is shown again, translation and the stable alpha are applied again
            // before the redraw.
            dispatchDrawVisible = visible
            if (dispatchDrawVisible) {
                applyTranslationX()
                applyTranslationY()
                setStableAlpha(stableAlpha, true)
            }
            invalidate()
        }

        // Pending loads are cancelled before new loads start or the data is cleared, so a late
        // result from an earlier request is not applied.
        cancelPendingLoadTasks()
        if (visible) {
            val recentsModel = RecentsModel.INSTANCE.get(context)
            val thumbnailCache = recentsModel.thumbnailCache
            val iconCache = recentsModel.iconCache
            if (isTaskThumbnailChanged) {
                // Each task's thumbnail loads separately into its own snapshot view; the requests
                // are kept in fields.
                mThumbnailLoadRequest = thumbnailCache.updateThumbnailInBackground(
                    mTask
                ) { data -> mSnapshotView.setThumbnail(mTask, data, true) }
                mThumbnailLoadRequest2 = thumbnailCache.updateThumbnailInBackground(
                    mSecondaryTask
                ) { data -> mSnapshotView2.setThumbnail(mSecondaryTask, data, true) }
            }
            if (isTaskIconChanged) {
                val groupTask = groupTask
                // The combined request is used only when the cache is an OplusTaskIconCacheImpl
                // and groupTask has a second task; its callback sets both split icons and the
                // title.
                if (
                    iconCache is OplusTaskIconCacheImpl &&
                    groupTask != null &&
                    (groupTask.task2 ?: null) != null
                ) {
                    mIconLoadRequest = iconCache.updateIconInBackground(
                        groupTask,
                        Consumer<GroupTask> { task: GroupTask ->
                            setIcon(mIconView, task.task1.splitIcon)
                            setSecondaryIcon(
                                mIconView2, task.task2!!.splitIcon
                            )
                            setTitle(mTask, mSecondaryTask)
                        }
                    )
                } else {
                    // Otherwise there are two separate requests, and the title is set in the
                    // primary task's callback.
                    mIconLoadRequest = iconCache.updateIconInBackground(
                        mTask
                    ) { task ->
                        setIcon(mIconView, task.icon)
                        setTitle(mTask, mSecondaryTask)
                    }
                    mIconLoadRequest2 = iconCache.updateIconInBackground(
                        mSecondaryTask
                    ) { task -> setSecondaryIcon(mIconView2, task.icon) }
                }
            }
        } else {
            if (isTaskThumbnailChanged) {
                // Both snapshot views and both tasks drop their thumbnails; the !! operators throw
                // if either task is null.
                mSnapshotView.setThumbnail(null, null, false)
                ThumbnailData.updateThumbnail(mTask!!.thumbnail, null)
                mTask!!.thumbnail = null
                mSnapshotView2.setThumbnail(null, null, false)
                ThumbnailData.updateThumbnail(mSecondaryTask!!.thumbnail, null)
                mSecondaryTask!!.thumbnail = null
            }
            if (isTaskIconChanged) {
                // Both icons are cleared by passing null.
                setIcon(mIconView, null)
                setSecondaryIcon(mIconView2, null)
            }
        }
        // The lock icon is refreshed only while visible, but the hint point is hidden in every
        // case.
        if (visible) {
            mHeader.updateLockIconVisibility(isLocked, false, this)
        }
        mHeader.updateHintPointVisibility(false, false)
    }
}
