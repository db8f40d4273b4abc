package com.oplus.quickstep.utils

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Debug
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.anim.SpringProperty
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.util.MultiValueAlpha
import com.android.launcher3.util.window.RefreshRateTracker
import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.views.OplusClearAllPanelView
import com.oplus.quickstep.views.OplusTaskHeaderView
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Animation helpers for the recents view. State held here is process-wide, shared by every recents
 * view instance.
 */
object RecentsViewAnimUtil {

    private var mtaskScaleProgerssStart = false
    /**
     * Callbacks are held weakly, so a flush runs only those whose owners are still reachable;
     * cleared entries are skipped silently.
     */
    private val mResponseRecentButtonCallbacks = ArrayList<WeakReference<Runnable>>()
    private val autoDismissTaskRunnable = ArrayList<WeakReference<Runnable>>()

    // calculate time_ms
    fun computeParams(
        context: Context,
        stiffness: Float,
        damPingRatio: Float,
        startValue: Float,
        endValue: Float,
        velocity: Float,
        minVisibleChange: Float
    ): Float {
        val frameMs = RefreshRateTracker.getSingleFrameMs(context).toDouble()
        val naturalFreq = Math.sqrt(stiffness.toDouble())
        // 0 < dampingRatio < 1
        val dampedFreq = Math.sqrt((1 - damPingRatio * damPingRatio).toDouble()) * naturalFreq
        // gamma is twice the decay rate, so the envelope is e^(-gamma*t/2). The mass is taken as
        // 1, so naturalFreq = sqrt(stiffness).
        val gamma = (2 * damPingRatio) * naturalFreq
        // C1
        val delta_x0 = (startValue - endValue).toDouble()
        val v0 = gamma * delta_x0
        // C2
        val B = velocity / dampedFreq + v0 / (2 * dampedFreq)
        val velocityCos = v0 / 2 - B * dampedFreq
        val Configure = gamma * B / 2 + delta_x0 * dampedFreq
        val threshold = (0.65f * minVisibleChange).toDouble()
        // Worked example: minVisibleChange 1 on a 60 Hz panel (frame about 16.67 ms) gives
        // threshold 0.65 and a speed limit of 1000 * 0.65 / 16.67, about 39 units per second.
        val thresholdPerSecond = 1000.0 * threshold / frameMs
        // The first search time is where the displacement B*sin + delta_x0*cos crosses zero. It
        // may be negative, and the loop then moves it forward by whole half periods.
        var legalEndTime = Math.atan2(-delta_x0, B) / dampedFreq
        val negGamma = -gamma
        // The result is discarded, so this line has no effect.
        Math.pow(Math.E, negGamma * legalEndTime / 2)
        // cycleTime is half the damped period, the spacing between zero crossings.
        val cycleTime = Math.PI / dampedFreq
        // Step by half periods until the speed is below the threshold, then bisect towards the settle time
        while (true) {
            // Negative candidate times are never tested; they are only advanced by cycleTime.
            if (!(legalEndTime < 0.0)) {
                val decay = Math.pow(Math.E, negGamma * legalEndTime / 2)
                val dampedFreqT = legalEndTime * dampedFreq
                val speedCosPart = Math.cos(dampedFreqT) * velocityCos
                // This is the velocity magnitude at the candidate time. Once it falls under the
                // limit, the real settle point lies somewhere in the previous quarter period.
                if (!(Math.abs((Math.sin(dampedFreqT) * Configure + speedCosPart) * decay) >= thresholdPerSecond)) {
                    // The lower bound is clamped at zero so the search never reaches before the
                    // animation starts.
                    var illegalStartTime = Math.max(0.0, legalEndTime - cycleTime / 2)
                    val halfFrameSeconds = frameMs / 2000.0
                    // Bisects until the window is narrower than half a frame, since finer
                    // precision is not visible.
                    while (!(legalEndTime - illegalStartTime < halfFrameSeconds)) {
                        val curMiddle = (illegalStartTime + legalEndTime) / 2
                        val middleDecay = Math.pow(Math.E, negGamma * curMiddle / 2)
                        val middlePhase = curMiddle * dampedFreq
                        val speed = Math.sin(middlePhase) * Configure + Math.cos(middlePhase) * velocityCos
                        val position = Math.sin(middlePhase) * B + Math.cos(middlePhase) * delta_x0
                        // A midpoint counts as unsettled if either the offset or the speed is
                        // still over its threshold; the unsettled side becomes the new lower
                        // bound.
                        if (Math.abs(position * middleDecay) >= threshold ||
                            !(Math.abs(middleDecay * speed) < thresholdPerSecond)
                        ) {
                            illegalStartTime = curMiddle
                        } else {
                            legalEndTime = curMiddle
                        }
                    }
                    // The value is converted from seconds to milliseconds.
                    return legalEndTime.toFloat() * 1000f
                }
            }
            legalEndTime += cycleTime
        }
    }

    /**
     * Adds the scale, full-screen and translation-Y animations for the app-to-overview transition
     * to pa. All three run for pa's duration with linear interpolation.
     */
    fun createAppToOverview(
        rv: OplusRecentsViewImpl<*, *>,
        pa: PendingAnimation,
        bai: BaseActivityInterface<out BaseState<*>, out StatefulActivity<*>>
    ) {
        val scaleForFullScreen = rv.getMaxScaleForFullScreen()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "RecentsViewAnimUtil",
                "RecentsViewAnimUtil#createAppToOverview scaleForFullScreen: $scaleForFullScreen"
            )
        }

        // The scale runs from the full-screen scale down to 1, so the task starts out matching the
        // app window.
        val scaleAnimParam = OplusValueAnimator.AnimParam(scaleForFullScreen, 1f, ScaleAnimParam(rv))
        scaleAnimParam.duration = pa.getDuration()
        scaleAnimParam.interpolator = Interpolators.LINEAR
        val scaleInAnim = OplusValueAnimator.generateAnim("recent_scale_in_swipe_to_recent", scaleAnimParam)
        adjustTaskWindowOnForceStopWindowAnim(rv, scaleInAnim)
        pa.add(scaleInAnim)

        val fullScreenAnimParam = OplusValueAnimator.AnimParam(1.0f, 0f, FullScreenAnimParam(rv))
        fullScreenAnimParam.duration = pa.getDuration()
        fullScreenAnimParam.interpolator = Interpolators.LINEAR
        val detailsProgressAnim =
            OplusValueAnimator.generateAnim("recent_full_screen_in_swipe_to_recent", fullScreenAnimParam)

        pa.add(detailsProgressAnim)

        val transYAnimParam = OplusValueAnimator.AnimParam(0f, 1.0f, TransYAnimParam(rv))
        transYAnimParam.duration = pa.getDuration()
        transYAnimParam.interpolator = Interpolators.LINEAR
        val transYInOverviewAnim =
            OplusValueAnimator.generateAnim("recent_trans_y_in_swipe_to_recent", transYAnimParam)
        pa.add(
            transYInOverviewAnim
        )

        val deviceProfile = rv.getDeviceProfile()
        // This is the screen's shorter side in portrait terms: the height is used when in
        // landscape.
        val width = deviceProfile.config().let {
            if (it.isLandscape) {
                it.heightPx
            } else {
                it.widthPx
            }
        }

        val pagedViewOrientedState = rv.getPagedViewOrientedState()
        val orientedState = pagedViewOrientedState.getOrientationHandler()
        val min = deviceProfile.config().let {
            if (it.isLandscape) {
                it.widthPx
            } else {
                it.heightPx
            }
        }

        val heightWithWindowTranslataionY =
            if (AppFeatureUtils.isTablet()) width - rv.getWindowTranslationYOffset() else -width
        rv.getTransYProperty().apply {
            // The coefficient is recalculated before draggingHeight is set, so the new height is
            // applied against the current base.
            this.recalculateBaseCoefficient()
            this.draggingHeight =
                orientedState.getPrimaryValue(min, heightWithWindowTranslataionY)
        }
        // execute the end runnable after animation
        val isShowGridCornerRadius = CommonSettingsValueProxy.isStackLayout()
        val executeEndAction =
            ExecuteEndAction(bai, rv, rv as RecentsViewProxy, isShowGridCornerRadius)
        // The executed flag is reset before the end action is attached, so a completion from an
        // earlier transition cannot hide this one.
        resetAppToOverviewEndActionExecuted()
        // Without interrupt-spring support the end action waits for pa to finish. With it, the
        // action is passed on to be executed.
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            pa.addEndListener { executeEndAction() }
        } else {
            executeAppToOverViewEndAction(rv, executeEndAction)
        }
    }

    /**
     * Builds the grid dismiss animation. A pending animation that is still running is first
     * cancelled and ended, so its end listeners run before the views move again.
     */
    fun createTaskDismissAnimationAsGrid(
        rv: OplusRecentsViewImpl<*, *>,
        dismissedTaskView: TaskView,
        animateTaskView: Boolean,
        shouldRemoveTask: Boolean,
        duration: Long,
        dismissingForSplitSelection: Boolean
    ) : PendingAnimation{
        if (rv.mPendingAnimation != null) {
            rv.mPendingAnimation?.apply {
                this.createPlaybackController().dispatchOnCancel().dispatchOnEnd()
            }
        }
        val anim = PendingAnimation(duration)
        val pageCount = rv.getPageCount()
        // With no pages, an empty animation is returned and not stored in rv.mPendingAnimation.
        if (pageCount == 0) {
            return anim
        }
        val taskCount = rv.getTaskViewCount()
        val draggedTaskView = rv.indexOfChild(dismissedTaskView)
        val dismissedTaskId = dismissedTaskView.getTaskViewId()
        var pagePeekView: TaskView? = null
        var headerAlphaAnimated = false
        val dismissedTranslationPrimary =
            (dismissedTaskView.getLayoutParams().width + rv.mPageSpacing).toFloat()
        var pagePeekTranslationPrimary = 0f
        var preferTopRow = false
        var forceEnableLastGridPageScale = false
        // When the focused task is dismissed, a pagePeek task from the preferred row moves into
        // its slot.
        val dismissFromFocus = dismissedTaskId == rv.mFocusedTaskViewId
        // only calculate pagePeek when dismissed fromFocus.
        if (dismissFromFocus && !rv.isSplitSelectionActive()) {
            // The top row is preferred when it holds at least half of the remaining tasks.
            // Example: with 5 tasks, 4 remain, so 2 or more top-row ids select it.
            preferTopRow = rv.mTopRowIdSet.size() > 0 &&
                    rv.mTopRowIdSet.size() >= (taskCount - 1) / 2f
            // Pick relevant pagePeek View scrolled on top row when first is dismissed and vice-versa
            for (i in 0 until taskCount) {
                val taskView = rv.requireTaskViewAt(i)
                if (taskView !== dismissedTaskView) {
                    val onTopRow = rv.mTopRowIdSet.contains(taskView.getTaskViewId())
                    if ((preferTopRow && onTopRow) || (!preferTopRow && !onTopRow)) {
                        pagePeekView = taskView
                        break
                    }
                }
            }
            // pagePeekView stays null if no task lies on the preferred row; the peek translation
            // is then 0.
            pagePeekTranslationPrimary = pagePeekView?.let {
                (it.getLayoutParams().width + rv.mPageSpacing).toFloat()
            } ?: 0f
        }

        val noSplitRotateNeeded = (rv.mActivity.getDeviceProfile().config().isLandscape
                && rv.isSplitSelectionActive())

        val splitPlaceholderFirstInGrid = rv.isSplitPlaceholderFirstInGrid()
        val splitPlaceholderLastInGrid = rv.isSplitPlaceholderLastInGrid()
        val lastGridTaskView = rv.getLastGridTaskView()

        val currentPage = rv.getCurrentPage()
        val currentPageScroll: Int = rv.getScrollForPage(currentPage)
        val lastPageScroll =
            rv.getScrollForPage(rv.indexOfChild(lastGridTaskView))
        // This is true when the view is already scrolled to the page of the last grid task.
        val swipeToLastGridPage = currentPageScroll == lastPageScroll

        if (lastGridTaskView != null && lastGridTaskView.isVisibleToUser()) {
            // The counts leave out the dismissed task, hence the -1. A longer row means the end of
            // the grid must shift to close the gap.
            val hasMultipleTopRows = rv.mTopRowIdSet.size() > (taskCount - rv.mTopRowIdSet.size() - 1)
            val hasMultipleBottomRows =
                (taskCount - rv.mTopRowIdSet.size() - 1) > rv.mTopRowIdSet.size()
            val containsPendingTask = rv.mTopRowIdSet.contains(dismissedTaskId)

            var translation = 0f
            if ((hasMultipleTopRows && containsPendingTask)
                || (hasMultipleBottomRows && !containsPendingTask && !dismissFromFocus)
            ) {
                translation += dismissedTranslationPrimary
            } else if ((hasMultipleTopRows && preferTopRow)
                || (hasMultipleBottomRows && !preferTopRow)
            ) {
                translation += pagePeekTranslationPrimary
            }
            if (translation > 0) {
                // With only two tasks, the shift snaps to the focused task's scroll offset instead
                // of using a column width.
                if (taskCount > 2) {
                    translation = if (rv.mIsRtl) -translation else translation
                } else {
                    translation = rv.getSnapToFocusedTaskScrollDiff()
                }
            } else {
                translation = 0f
            }

            forceEnableLastGridPageScale = (noSplitRotateNeeded && swipeToLastGridPage)
            if (translation != 0f) {
                // The staggered shift is used only for two tasks, or when the focused task is off
                // screen.
                val isShortcut = taskCount == 2 ||
                        rv.getFocusedTaskView().let { it != null && !it.isVisibleToUser() }
                if (isShortcut) {
                    // Staggered shift of all tasks towards the end of the grid
                    var clearAllAnimation =
                        Utilities.boundToRange(
                            (taskCount - 1) * 0.025f + 0.75f,
                            0.75f,
                            1f
                        )
                    for (i in 0 until taskCount) {
                        val taskView = rv.requireTaskViewAt(i)
                        anim.setFloat(
                            taskView,
                            TaskView.GRID_END_TRANSLATION_X,
                            translation,
                            Interpolators.clampToProgress(
                                Interpolators.LINEAR, clearAllAnimation, 1f
                            )
                        )
                        clearAllAnimation = Utilities.boundToRange(
                            clearAllAnimation - 0.025f, 0.75f, 1f
                        )
                    }
                }
            }
        }

        for (i in 0 until pageCount) {
            val child = rv.getChildAt(i)

            if (child === dismissedTaskView) {
                if (animateTaskView) {
                    if (dismissingForSplitSelection) {
                        rv.createInitialSplitSelectAnimation(anim)
                    } else {
                        addDismissedTaskAnimationsAsGrid(
                            rv, dismissedTaskView, duration, anim
                        )
                    }
                }
                continue
            }

            if (child !is TaskView) {
                continue
            }

            if (dismissFromFocus) {
                // only animate taskviews in pagePeek View row
                val peekView = pagePeekView
                if (peekView != null && !rv.isSameGridRow(child, peekView)) {
                    continue
                }
            } else if (i < draggedTaskView || !rv.isSameGridRow(
                    child,
                    dismissedTaskView
                )
            ) {
                // Animate dragged task & subsequent tasks in same row
                continue
            }

            if (child === pagePeekView) {
                // The pagePeek view moves into the dismissed task's place and scales to the focused size
                val scaleAmount = rv.mTaskWidth /
                        rv.mLastComputedGridTaskSize.width().toFloat()

                mtaskScaleProgerssStart = true
                val taskViewImpl = child as OplusTaskViewImpl
                val headerView = taskViewImpl.getHeaderView()
                // The header fades quickly and on its own timer, outside anim. It is restored to 1
                // in the end listener.
                ObjectAnimator.ofFloat(
                    headerView, OplusTaskHeaderView.HEADER_ALPHA,
                    1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
                ).setDuration(100L).start()
                headerAlphaAnimated = true
                anim.setFloat(
                    child, TaskView.SNAPSHOT_SCALE,
                    scaleAmount,
                    Interpolators.clampToProgress(
                        Interpolators.LINEAR, 0f, 1f
                    )
                )

                // Animate the pagePeek view in the direction it's going.
                // Calculate coordinates and account for RTL.
                anim.setFloat(
                    child,
                    taskViewImpl.getPrimaryDismissTranslationProperty(),
                    if (rv.mIsRtl) dismissedTranslationPrimary else -dismissedTranslationPrimary,
                    Interpolators.clampToProgress(
                        Interpolators.LINEAR, 0f, 1f
                    )
                )
                // The secondary shift moves the peek view to the focused row height. Coming from
                // the bottom row, it must also cover the height difference between the rows.
                var translationSecondary = -rv.mTaskGridVerticalDiff
                if (!preferTopRow) {
                    translationSecondary -= rv.mTopBottomRowHeightDiff
                }
                anim.setFloat(
                    child,
                    taskViewImpl.getSecondaryDissmissTranslationProperty(),
                    translationSecondary,
                    Interpolators.clampToProgress(
                        Interpolators.LINEAR, 0f, 1f
                    )
                )
                continue
            }

            var translation =
                if (pagePeekView != null) pagePeekTranslationPrimary else dismissedTranslationPrimary

            // With no peek view, the scroll distance from the dismissed page is folded in so
            // neighbours land where the scroll will settle.
            if (dismissFromFocus && pagePeekView == null) {
                val scrollForPage = rv.getScrollForPage(draggedTaskView)
                val scroll: Int = rv.mOrientationHandler.getPrimaryScroll(rv)
                var scrollTranslation = (scroll - scrollForPage).toFloat()
                if (!rv.mIsRtl) scrollTranslation = -scrollTranslation
                translation += scrollTranslation
                if (splitPlaceholderFirstInGrid) {
                    // animate the first item to the left side of splitPlaceholderView.
                    translation += if (rv.mIsRtl) -rv.mSplitPlaceholderSize.toFloat()
                    else rv.mSplitPlaceholderSize.toFloat()
                }
            }
            // The translation is negated for LTR, so tasks move toward the start of the grid.
            if (!rv.mIsRtl) translation = -translation
            anim.setFloat(
                child, child.getPrimaryDismissTranslationProperty(), translation,
                Interpolators.clampToProgress(Interpolators.LINEAR, 0f, 1f)
            )
        }
        if (animateTaskView) {
            // Keep the pagePeek view and the dismissed view above their neighbours
            pagePeekView?.setTranslationZ(0.05f)
            dismissedTaskView.setTranslationZ(0.1f)
        }

        anim.addEndListener {
            if (headerAlphaAnimated) {
                (pagePeekView as? OplusTaskViewImpl)?.getHeaderView()?.let {
                    OplusTaskHeaderView.HEADER_ALPHA.set(it, 1f)
                }
            }
        }

        rv.mPendingAnimation = anim

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "RecentsViewAnimUtil",
                "createTaskDismissAnimationAsGrid pendingAnimation=${rv.mPendingAnimation} calls:${Debug.getCallers(5)}"
            )
        }

        // DismissEndListener gets values captured before the animation starts, because the layout
        // and the focus change while it plays.
        rv.mPendingAnimation!!.addEndListener(
            DismissEndListener(
                rv, dismissedTaskView, shouldRemoveTask, forceEnableLastGridPageScale,
                pagePeekView, dismissedTaskId, splitPlaceholderFirstInGrid,
                splitPlaceholderLastInGrid, draggedTaskView, taskCount,
                dismissFromFocus, swipeToLastGridPage
            )
        )

        return anim
    }

    /**
     * Fades out the clear-all button, and the dock view if present, over the launch duration.
     * Their alpha reaches 0 after the first ninth of the animation and stays there.
     */
    fun createTaskLaunchAnimation(
        rv: OplusRecentsViewImpl<*, *>,
        tv: TaskView?,
        anim: PendingAnimation,
        duration: Long
    ): PendingAnimation {
        rv.getClearAllButton().clearEnterAnim()
        val clearAllButtonAlpha =
            ObjectAnimator.ofFloat(
                rv.getClearAllButton(),
                OplusClearAllPanelView.VISIBILITY_ALPHA,
                1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
            ).setDuration(
                duration
            )
        anim.add(
            clearAllButtonAlpha,
            Interpolators.LINEAR,
            SpringProperty.DEFAULT
        )
        // add dockView alpha set
        val dockViewAlphaProperty = rv.getDockViewController()?.getTaskLaunchAlphaProperty()
        dockViewAlphaProperty?.let {
            anim.add(
                ObjectAnimator.ofFloat(
                    it,
                    MultiValueAlpha.VALUE,
                    1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
                ).setDuration(
                    duration
                ),
                Interpolators.LINEAR,
                SpringProperty.DEFAULT
            )
        }
        anim.addListener(TaskLaunchListener(tv, rv, dockViewAlphaProperty))
        return anim
    }

    fun flushAutoDismissTask() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.d(
                "RecentsViewAnimUtil",
                "flushAutoDismissTask, autoDismissTaskRunnable.isNotEmpty():${autoDismissTaskRunnable.isNotEmpty()}"
            )
        }
        // Each callback runs at most once per flush. The list is cleared afterwards whether or not
        // its referents were still reachable.
        if (autoDismissTaskRunnable.isNotEmpty()) {
            for (runable in autoDismissTaskRunnable) {
                runable.get()?.run()
            }
            autoDismissTaskRunnable.clear()
        }
    }

    fun flushOnTaskLaunchAnimationStart() {
        LogUtils.d("RecentsViewAnimUtil", "flushOnTaskLaunchAnimationStart ")
        if (mResponseRecentButtonCallbacks.isNotEmpty()) {
            for (runable in mResponseRecentButtonCallbacks) {
                runable.get()?.run()
            }
            mResponseRecentButtonCallbacks.clear()
        }
    }

    /**
     * Runs once app-to-overview completes. Its work applies only when allAnimAfterEffect(false)
     * reports true.
     */
    class ExecuteEndAction(
        private val baseActivityInterface: BaseActivityInterface<*, *>,
        private val recentsView: OplusRecentsViewImpl<*, *>,
        private val proxy: RecentsViewProxy,
        private val isShowGridCornerRadius: Boolean
    ) : () -> Unit {

        override fun invoke() {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("RecentsViewAnimUtil", "ExecuteEndAction#run ")
            }
            if (recentsView.allAnimAfterEffect(false)) {
                recentsView.getDockViewController()?.forceCloseTaskBarAnim()
                (recentsView.getTaskView() as? OplusTaskViewImpl)?.let { taskView ->
                    val headerView = taskView.getHeaderView()
                    headerView?.setVisibilityAlpha(1.0f)
                    headerView?.mCaptionView?.setVisibilityAlpha(1.0f)
                    headerView?.mAppIcon?.iconAppNameView?.setVisibilityAlpha(1.0f)
                    headerView?.showHideSplitMsgIcon()
                }

                val appCompatActivityList =
                    recentsView.mActivity.getSystemUiController().getRemoteAppActvity()
                if (appCompatActivityList.isNotEmpty()) {
                    appCompatActivityList.onEach {
                        it.clearRecentAnimFlag1()
                        it.clearRecentAnimFlag2()
                        if (isShowGridCornerRadius && it is OplusBaseLauncher) {
                            // The corner-radius depth is used unless the translation orientation
                            // is 1, in which case the plain grid corner depth is used.
                            val depth = if (recentsView.pagedViewOrientedState.getOrientationHandler()
                                    .getTranslationOrientation() != 1
                            ) {
                                BaseDepthController.OPLUS_DEPTH_GRID_CORNER_RADIUS
                            } else {
                                BaseDepthController.OPLUS_DEPTH_GRID_CORNER
                            }
                            it.setBaseDepth(depth)
                        }
                    }
                    recentsView.mActivity.getSystemUiController().cleanUpList(appCompatActivityList)
                }

                val launcher = recentsView.getLauncher()
                if (launcher != null) {
                    launcher.devicePerm()?.closeAllPopupWindow()
                }

                baseActivityInterface.setNeedAnim(false, "executeEndAction")
                proxy.setTaskModalnessTransYCoefficient(2)
                // The spring velocity and value are zeroed so the next drag starts from rest.
                recentsView.getTransYProperty().lastSpringVelY = 0f
                recentsView.getTransYProperty().lastSpringValueY = 0f
            }

        }
    }


}
