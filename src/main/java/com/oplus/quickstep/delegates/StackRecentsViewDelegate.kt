/*
 * Implements the stacked-card behaviour of a recents view: it answers the host view's layout,
 * scroll, scale, alpha, touch and animation queries with stack-specific values, and defers to the
 * base delegate wherever a stack-specific case does not apply. Many branches depend on the shared
 * flag TaskStackLayoutAlgorithm.mIsTransToStackLayout and on the host's mInterruptAnimNextPage.
 * updateStackLayoutNextPage writes that field, and getCenterTaskIndex and getNextPageScrollOffset
 * read it, so it should be refreshed before those queries run. Stack geometry comes from fixed
 * per-distance factors for portrait and landscape. Pending-removal marks on stack task views are
 * cleared when a view is added or removed and when a task launches.
 */
package com.oplus.quickstep.delegates

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.util.FloatProperty
import android.view.MotionEvent
import android.view.View
import androidx.core.view.children
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ExceptionLogHelper
import com.android.launcher3.LauncherState
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.logging.StatsLogManager
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DisplayController
import com.android.quickstep.GestureState
import com.android.quickstep.RemoteTargetGluer
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusStackTaskView
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.getAreaOnScreen
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.StackRecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.quickstep.utils.VirtualBtnToRecentContinuationHelper
import com.oplus.quickstep.utils.computeInterruptFocusToNextPageTarget
import com.oplus.quickstep.utils.computeNonInterruptFocusToNextPageTarget
import com.oplus.quickstep.utils.shouldInterruptAppOpenToRecents
import com.oplus.quickstep.views.StackPagedViewEx
import kotlin.sequences.filterIsInstance
import kotlin.math.max
import kotlin.math.abs
import kotlin.math.roundToInt

class StackRecentsViewDelegate(recentsView: OplusRecentsViewImpl<*, *>) :
    OplusRecentsViewDelegate(recentsView) {
    companion object {
        /**
         * Log tag shared by every log call in this delegate.
         */
        private const val TAG = "StackRecentsViewDelegate"

        // durations for dismissing all tasks in portrait and landscape
        private const val DISMISS_TASK_DURATION = 480L
        /**
         * Chosen in dismissAllTasks through getPrimaryValue, so the portrait handler gets 480 ms
         * and any other handler gets 240 ms.
         */
        private const val DISMISS_TASK_DURATION_LANDSCAPE = 240L

        // Offset factors of stacked pages in portrait, keyed by the distance to the focused page
        val PORTRAIT_OFFSET_FACTORS: Map<Int, Float> = mapOf(
            1 to -0.85188f,
            0 to 0f,
            -1 to 0.24436f,
            -2 to 0.30843f,
            -3 to 0.35f
        ).withDefault { 0.35f }

        // Offset factors of stacked pages in landscape, keyed by the distance to the focused page
        val LANDSCAPE_OFFSET_FACTORS: Map<Int, Float> = mapOf(
            1 to -0.8677f,
            0 to 0f,
            -1 to 0.198572f,
            -2 to 0.336819f,
            -3 to 0.414775f,
            -4 to 0.43247f
        ).withDefault { 0.43247f }

        /**
         * Lets animators drive an OplusStackTaskView's horizontal layout offset. A null target
         * reads as 0 and ignores writes, so an animation on a missing view has no effect.
         */
        val TASK_VIEW_LAYOUT_OFFSET_X_PROPERTY: FloatProperty<OplusStackTaskView?> =
            object : FloatProperty<OplusStackTaskView?>("task_view_layout_offset_x_property") {
                override fun get(view: OplusStackTaskView?): Float = view?.layoutOffsetX ?: 0f

                override fun setValue(view: OplusStackTaskView?, value: Float) {
                    view?.setLayoutOffsetX(value)
                }
            }

        /**
         * Vertical counterpart of the X property, with the same null handling.
         */
        val TASK_VIEW_LAYOUT_OFFSET_Y_PROPERTY: FloatProperty<OplusStackTaskView?> =
            object : FloatProperty<OplusStackTaskView?>("task_view_layout_offset_y_property") {
                override fun get(view: OplusStackTaskView?): Float = view?.layoutOffsetY ?: 0f

                override fun setValue(view: OplusStackTaskView?, value: Float) {
                    view?.setLayoutOffsetY(value)
                }
            }
    }

    /**
     * Window offset latched while the stack transition runs with the quick-switch paths in
     * getOffsetXForTSV. NaN means "not computed yet": that method recomputes it only while it is
     * NaN, and resets it to NaN whenever mIsTransToStackLayout is set.
     */
    var eliminateEndWindowOffset = Float.NaN

    /**
     * Picks the page treated as the stack's centre. Earlier branches win: a running app-to-recents
     * continuation scroll, then a running virtual-button focus animation with a known target, then
     * the interrupt target while a recents animation runs (unless it was moved during the
     * tile-to-stack animation), and finally a page derived from scroll and layout state.
     */
    private fun getCenterTaskIndex(draggingTaskIndex: Int): Int {
        val recentsView = mRecentsView
        val centerTaskIndex =
            when {
                AppSwipeToRecentContinuationHelper.isContinuationScrollAnimRunning() ->
                    AppSwipeToRecentContinuationHelper.getContinuationScrollTargetPage()

                // The target is checked for null before the running flag, so the !! below cannot
                // throw unless the target changes between the two reads.
                VirtualBtnToRecentContinuationHelper.getContinuationFocusToNextPageAnimTarget() != null &&
                    VirtualBtnToRecentContinuationHelper.isContinuationFocusToNextPageAnimRunning() ->
                    VirtualBtnToRecentContinuationHelper.getContinuationFocusToNextPageAnimTarget()!!

                recentsView.isRecentsAnimRunning() && !recentsView.isTransByDuringTileToStackAnim ->
                    recentsView.mInterruptAnimNextPage

                else -> {
                    var centerPage: Int
                    val appSwipeToRecentContinuationRunning =
                        AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning
                    // Despite its name, this value holds the chosen page index. While scrolling or
                    // continuing from an app swipe with a valid layout, the page nearest the
                    // screen centre is used; with a valid layout otherwise, the current page.
                    val isValidLayout = if ((recentsView.isScrolling || appSwipeToRecentContinuationRunning) &&
                        recentsView.mIsLayoutValid
                    ) {
                        recentsView.pageNearestToCenterOfScreen
                    } else if (recentsView.mIsLayoutValid) {
                        recentsView.currentPage
                    } else {
                        // With an invalid layout, a nearest page of 0 is treated as unknown. In
                        // that case, dragging the last page steps back one page (for example
                        // current 4 → 3, never below 0), so the centre stays on a page that will
                        // still exist.
                        if (recentsView.pageNearestToCenterOfScreen != 0) {
                            recentsView.pageNearestToCenterOfScreen
                        } else {
                            val displayedPageCount = recentsView.pageCount
                            if (draggingTaskIndex == displayedPageCount - 1) {
                                max(recentsView.currentPage - 1, 0)
                            } else {
                                recentsView.currentPage
                            }
                        }
                    }
                    centerPage = isValidLayout
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            TAG,
                            "mIsLayoutValid: ${recentsView.mIsLayoutValid}, " +
                                "centerTaskIndex: $centerPage, " +
                                "draggingTaskIndex: $draggingTaskIndex, " +
                                "pageNearestToCenterOfScreen: ${recentsView.pageNearestToCenterOfScreen}, " +
                                "mCurrentPage: ${recentsView.currentPage}, " +
                                "isScrolling: ${recentsView.isScrolling}, " +
                                "pageCount: ${recentsView.pageCount}, " +
                                "appSwipeToRecentContinuationRunning: $appSwipeToRecentContinuationRunning"
                        )
                    }
                    centerPage
                }
            }
        return centerTaskIndex
    }

    /**
     * Clears both pending-removal marks on every stack child, logging only children that were
     * actually waiting, so a later layout treats none of them as leaving.
     */
    private fun resetTaskWaitingForRemoving() {
        val recentsView = mRecentsView
        val children: Sequence<OplusStackTaskView> =
            recentsView.children.filterIsInstance<OplusStackTaskView>()
        for (child in children) {
            if (child.mWaitingForRemoving) {
                LogUtils.d(TAG, "resetTaskWaitingForRemoving: child is ${child.task}")
            }
            child.mWaitingForRemoving = false
            child.mWaitingForRemovingOfContinuation = false
        }
    }

    /**
     * Restores the stable alpha of stack pages left fully transparent once Overview is fully
     * visible with no running task. Pages at or before the current one, plus the pages within the
     * visible stack count after it, are covered.
     */
    override fun checkResetTaskViewsStableAlpha(parentContentAlpha: Float) {
        val recentsView = mRecentsView
        if (parentContentAlpha == 1f && recentsView.mActivity?.stateManager?.state == LauncherState.OVERVIEW) {
            val runningTaskId = recentsView.taskIdsForRunningTaskView[0]
            val currentPage = recentsView.currentPage
            // fix lost stable alpha case
            if (runningTaskId == -1 && recentsView.taskViewCount > 0) {
                val translation = recentsView.mOrientationHandler.getPrimaryTrans(recentsView)
                val isRtl = recentsView.mIsRtl
                // A negative primary translation means dragging left in LTR, and a positive one
                // means the same in RTL.
                val isDraggingToLeft =
                    translation < 0 && isRtl || translation > 0 && !isRtl
                // Skip the fix while dragging to the left in portrait
                if (recentsView.mOrientationHandler == PagedOrientationHandler.PORTRAIT && isDraggingToLeft) {
                    return
                }

                val lastTaskIndex = recentsView.taskViewCount - 1
                val deltas = mutableListOf<Int>()
                // Collects indices from last to first whose distance past the current page is
                // under the visible count. For example, with current page 2 and count 3, indices 4
                // down to 0 qualify. Only pages whose alpha is exactly 0 are then changed.
                for (index in lastTaskIndex downTo 0) {
                    if (index - currentPage < recentsView.getMoreVisiblePageCount()) {
                        deltas.add(index)
                    }
                }
                for (delta in deltas) {
                    val v = recentsView.getTaskViewAt(delta)
                    v?.let {
                        if (it.alpha == 0f) {
                            it.setStableAlpha(parentContentAlpha)
                            LogUtils.d(
                                TAG,
                                "checkResetTaskViewsStableAlpha alpha: $parentContentAlpha for ${it.task} " +
                                    "when in Overview"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Start translation of a stack page, relative to its unstacked position. For example, in
     * portrait with index 1, delta 1, size 1000 and spacing 40: taskViewOffset = 1040 and the
     * factor for key -1 is 0.24436, so the result is 244.36 - 1040 = -795.64. A delta of 0 yields
     * 0.
     */
    override fun computeStackStartTranslation(
        index: Int,
        delta: Int,
        taskViewPrimarySize: Int,
        pageSpacing: Int,
        isPortrait: Boolean
    ): Float {
        val taskViewOffset = (taskViewPrimarySize + pageSpacing) * index
        val offsetFactors = if (isPortrait) {
            PORTRAIT_OFFSET_FACTORS
        } else {
            LANDSCAPE_OFFSET_FACTORS
        }
        // Negating the index maps later pages to negative keys. Index 0 always gets factor 0, and
        // indices beyond the table get the map default.
        val offsetFactor = offsetFactors.getValue(-index + 0)
        return delta * (offsetFactor * taskViewPrimarySize - taskViewOffset)
    }

    /**
     * Uses the stack launch animation when the launching view overlaps the recents view on screen;
     * otherwise it uses the base adjacent-page animation.
     */
    override fun createAdjacentPageAnimForTaskLaunch(tv: TaskView, pa: PendingAnimation?): AnimatorSet {
        val recentsView = mRecentsView
        val taskViewBetweenPages =
            RectF.intersects(recentsView.getAreaOnScreen(), tv.getAreaOnScreen(RectF()))
        val animatorSet = if (taskViewBetweenPages) {
            StackRecentsViewAnimUtil.createAnimForTaskLaunch(recentsView, tv, pa)
        } else {
            super.createAdjacentPageAnimForTaskLaunch(tv, pa)
        }
        // The listener is attached to the pending animation, not the returned set, so clipping
        // changes only when pa is non-null. The start value is saved so the end restores it rather
        // than forcing true.
        pa?.addListener(object : AnimatorListenerAdapter() {
            var wasClipChildren = true
            override fun onAnimationStart(animation: Animator) {
                // Stop clipping children while animating, restored at the end
                wasClipChildren = recentsView.clipChildren
                recentsView.clipChildren = false
            }

            override fun onAnimationEnd(animation: Animator) {
                recentsView.clipChildren = wasClipChildren
            }
        })
        // Launching ends any pending removal, so the marks are cleared before the animation is
        // handed back.
        resetTaskWaitingForRemoving()
        return animatorSet
    }

    override fun createDragScaleAnimAsStack(taskView: TaskView?, enlarge: Boolean): List<COUISpringAnimation> {
        return StackRecentsViewAnimUtil.createDragScaleAnimAsStack(taskView, enlarge)
    }

    override fun createTaskDismissAnimationAsStack(taskView: TaskView?, duration: Long): PendingAnimation? {
        return StackRecentsViewAnimUtil.createTaskDismissAnimationAsStack(mRecentsView, taskView, duration)
    }

    /**
     * Dismisses every task with an orientation-dependent duration. If no dismiss animation can be
     * built, it returns before cancelling rotation or logging the clear-all event.
     */
    override fun dismissAllTasks(view: View?) {
        val recentsView = mRecentsView
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "stack dismissAllTasks()")
        }
        val duration = recentsView.mOrientationHandler.getPrimaryValue(
            DISMISS_TASK_DURATION,
            DISMISS_TASK_DURATION_LANDSCAPE
        )
        val dismissAnimation = recentsView.createAllTasksDismissAnimation(duration) ?: return
        recentsView.runDismissAnimation(dismissAnimation)
        recentsView.cancelRotateAnim()
        recentsView.mActivity.statsLogManager.logger()
            .log(StatsLogManager.LauncherEvent.LAUNCHER_TASK_CLEAR_ALL)
    }

    /**
     * Primary-axis distance between the running page and the next page, built from the signed step
     * count and the running view's size. For example, next page 0 with running index 1 gives a
     * step of -1; in rotation 0 with width 1000 and LTR this gives -0.24436 * 1000 * -1 = 244.36.
     */
    override fun getDiffBetweenRunningAndNextPage(): Float {
        val recentsView = mRecentsView
        val runningDirection = if (recentsView.mIsRtl) 1 else -1
        val currentDirection = if (recentsView.mNextPage == -1) {
            0
        } else {
            // A negative running index is treated as page 0, so the step is measured from the
            // first page.
            recentsView.mNextPage - max(recentsView.runningTaskIndex, 0)
        }
        if (currentDirection == 0) {
            return 0f
        }
        var primarySize = 0
        // Rotations 0 and 2 use child 0's width and the portrait factors; other rotations use its
        // height and the landscape factors. Steps without a listed factor (for example +2) use the
        // raw step count as the factor, and a missing child gives size 0 and so a result of 0.
        val baseScaleASpaceFactor: Float = if (recentsView.mOrientationHandler.rotation == 0 ||
            recentsView.mOrientationHandler.rotation == 2
        ) {
            val runningChild: View? = recentsView.getChildAt(0)
            primarySize = runningChild?.width ?: 0
            when (currentDirection) {
                1 -> 0.85188f
                -1 -> -0.24436f
                -2 -> -0.30843f
                -3 -> -0.35f
                else -> currentDirection.toFloat()
            }
        } else {
            val runningChild: View? = recentsView.getChildAt(0)
            primarySize = runningChild?.height ?: 0
            when (currentDirection) {
                1 -> 0.8677f
                -1 -> -0.198572f
                -2 -> -0.336819f
                -3 -> -0.414775f
                -4 -> -0.43247f
                else -> currentDirection.toFloat()
            }
        }
        return baseScaleASpaceFactor * primarySize * runningDirection
    }

    /**
     * The running task view is the exit's middle view only while its tile is shown and the view is
     * switching to recents.
     */
    override fun getMidTaskViewForExit(): TaskView? {
        val recentsView = mRecentsView
        return if (!recentsView.mRunningTaskTileHidden && recentsView.switchToRecents) {
            recentsView.runningTaskView
        } else {
            super.getMidTaskViewForExit()
        }
    }

    /**
     * Number of stack pages shown at once: 3 with the portrait handler and 4 otherwise.
     * Visibility, hiding and alpha repair all compare page distances against this value.
     */
    override fun getMoreVisiblePageCount(): Int {
        val recentsView = mRecentsView
        return recentsView.mOrientationHandler.getPrimaryValue(3, 4)
    }

    /**
     * Primary-axis position of page index once the stack settles on mInterruptAnimNextPage: the
     * real translation for that target scroll plus the page's stored layout offset. Any invalid
     * index, unset target, missing offsets, uninitialised scrolls or missing task view yields 0.
     */
    override fun getNextPageScrollOffset(index: Int): Float {
        val recentsView = mRecentsView
        if (index == -1) {
            LogUtils.i(TAG, "getNextPageScrollOffset: index is INVALID_PAGE")
            return 0f
        }

        if (recentsView.mInterruptAnimNextPage == -1) {
            LogUtils.i(TAG, "getNextPageScrollOffset: mStackLayoutNextPage is INVALID_PAGE")
            return 0f
        }
        val pageOffsets = recentsView.mPageLayoutOffsets
        if (pageOffsets == null) {
            return 0f
        }

        // Guards the pageOffsets[index] reads below; out-of-range requests are logged and return
        // 0.
        if (!recentsView.pageScrollsInitialized() || index >= pageOffsets.size || index < 0) {
            ExceptionLogHelper.log(
                index,
                pageOffsets.size,
                "getNextPageScrollOffset: pageScrolls not initialized or index out of bounds, index=",
                ", pageOffsetsSize=",
                TAG
            )
            return 0f
        }
        ExceptionLogHelper.log(
            index,
            recentsView.mInterruptAnimNextPage,
            "getNextPageScrollOffset: index=",
            ", mStackLayoutNextPage=",
            TAG
        )
        val scrollForPage = recentsView.getScrollForPage(recentsView.mInterruptAnimNextPage).toFloat()
        val isRtl = recentsView.mIsRtl
        val direction = if (isRtl) 1 else -1
        val tv = recentsView.getTaskViewAt(index)
        if (tv == null) {
            return 0f
        }
        // Portrait reads the X translation and X layout offset; other orientations use the Y pair.
        return if (recentsView.mOrientationHandler == PagedOrientationHandler.PORTRAIT) {
            val realTrans = recentsView.getRealTransX(
                scrollForPage,
                direction,
                tv,
                index,
                pageOffsets
            )
            realTrans + pageOffsets[index].mLayoutOffsetX
        } else {
            val realTrans = recentsView.getRealTransY(
                scrollForPage,
                direction,
                tv,
                index,
                pageOffsets
            ).toFloat()
            realTrans + pageOffsets[index].mLayoutOffsetY
        }
    }

    /**
     * Offset applied to the task view simulator during a swipe. With the interrupt spring feature
     * enabled, it is the raw scroll offset. In the stack transition or quick-switch cases, it is
     * blended toward the stack target; otherwise the base delegate decides.
     */
    override fun getOffsetXForTSV(
        currentSwipeShiftVal: Float,
        noPendingApplyLoadPlan: Boolean,
        needUseFraction: Boolean
    ): Float {
        val recentsView = mRecentsView
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return recentsView.getScrollOffsetWithoutAnimation(noPendingApplyLoadPlan)
        }
        // Because && binds tighter than ||, this is true when a to-recents break-open is connected
        // on a non-first running task, or when the last app animation record is a
        // ToRecentsAnimationRecord. A null record makes the is-check false.
        val withQuickSwitchToLast = recentsView.oplusSwipeUpHandler?.isToRecentsConnectToBreakOpen == true &&
            recentsView.runningTaskIndex != 0 || recentsView.oplusSwipeUpHandler?.mAppTransitionManager
            ?.lastAnimRecord.let {
            it is ToRecentsAnimationRecord
        }
        if (TaskStackLayoutAlgorithm.mIsTransToStackLayout ||
            (recentsView.swipeUpHandler?.get() as? OplusBaseSwipeUpHandler<*, *, *>)
                ?.isInterceptByQuickSwitchInButtonNavMode == true ||
            withQuickSwitchToLast
        ) {
            val validProgress = Utilities.getValidProgress(
                currentSwipeShiftVal,
                recentsView.mStartSwipeShiftVal,
                recentsView.mEndSwipeShiftVal
            )

            // Latched once per gesture: computed only while the field is NaN and then kept. During
            // the stack transition it is reset to NaN, so the next non-transition call recomputes
            // it.
            eliminateEndWindowOffset =
                when {
                    TaskStackLayoutAlgorithm.mIsTransToStackLayout -> Float.NaN
                    eliminateEndWindowOffset.isNaN() ->
                        Utilities.calculateMax(
                            validProgress,
                            recentsView.getScrollOffsetWithoutAnimation(noPendingApplyLoadPlan) -
                                recentsView.mTSVLastVal,
                            0f
                        )
                    else -> eliminateEndWindowOffset
                }

            // mapRange over 0..1 leaves the eased progress unchanged. The offset then runs from
            // mTSVStartVal to mTSVEndVal; for example, start 0, end 600 and eased progress 0.5
            // give 300. A NaN falls back to the raw scroll offset, and the result is stored as
            // mTSVLastVal for the latch above.
            val offsetX = if (TaskStackLayoutAlgorithm.mIsTransToStackLayout || withQuickSwitchToLast) {
                Utilities.mapRange(
                    Interpolators.DEACCEL_0_55.getInterpolation(validProgress),
                    0f,
                    1f
                )
                    .let {
                        if (it.isNaN()) {
                            recentsView.getScrollOffsetWithoutAnimation(noPendingApplyLoadPlan)
                        } else {
                            recentsView.mTSVStartVal + (recentsView.mTSVEndVal - recentsView.mTSVStartVal) * it
                        }
                    }.also {
                        recentsView.mTSVLastVal = it
                    }
            } else {
                // Removes the latched offset gradually: at progress 0 the raw scroll offset is
                // returned, and at progress 1 the full latched amount is subtracted.
                Utilities.mapRange(validProgress, 0f, eliminateEndWindowOffset)
                    .let { recentsView.getScrollOffsetWithoutAnimation(noPendingApplyLoadPlan) - it }
            }
            return offsetX
        }
        return super.getOffsetXForTSV(currentSwipeShiftVal, noPendingApplyLoadPlan, needUseFraction)
    }

    /**
     * During the stack transition, estimates the page from the offset divided by the page size
     * instead of scanning pages. For example, offset -2600 with size 1000 gives round(2.6) = 3,
     * doubled in grid layout, then clamped to the valid child range.
     */
    override fun getPageNearestToAnchorOfScreen(primaryContainerOffset: Int): Int {
        val recentsView = mRecentsView
        val pageScrollsInitialized = recentsView.pageScrollsInitialized()
        val primarySize = recentsView.mOrientationHandler.getPrimaryValue(
            recentsView.mPageSize.x,
            recentsView.mPageSize.y
        )

        if (!TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
            return super.getPageNearestToAnchorOfScreen(primaryContainerOffset)
        }

        return if (pageScrollsInitialized && primarySize > 0 && recentsView.childCount > 0) {
            val boundedValue = Utilities.boundToRange(primaryContainerOffset, recentsView.mMinScroll, recentsView.mMaxScroll)
            val estimatedRowHeight = if (recentsView.mIsGridLayout) 2 else 1
            val startIndex = Utilities.boundToRange(
                (abs(boundedValue).toDouble() / primarySize).roundToInt() * estimatedRowHeight,
                0,
                recentsView.childCount - 1
            )
            startIndex
        } else {
            super.getPageNearestToAnchorOfScreen(primaryContainerOffset)
        }
    }

    /**
     * With an anchor point, the start offset is the anchor's primary-axis coordinate (x in
     * portrait); without one, the base delegate decides.
     */
    override fun getPageStartOffset(anchorPos: Point?): Int {
        val recentsView = mRecentsView
        return if (anchorPos == null) {
            super.getPageStartOffset(anchorPos)
        } else {
            recentsView.mOrientationHandler.getPrimaryValue(
                anchorPos.x,
                anchorPos.y
            )
        }
    }

    /**
     * Scroll position of page index, computed as that page's measured primary size times index,
     * including page spacing except during the stack transition. For example, width 1000, spacing
     * 40 and index 2 in LTR rotation 0 give 2080. The result is 0 before scrolls are initialised
     * or for out-of-range indices.
     */
    override fun getScrollForPage(index: Int): Int {
        val recentsView = mRecentsView
        var offset = 0
        if (!recentsView.pageScrollsInitialized()) {
            return 0
        }
        // Assumes page offsets exist once scrolls are initialised; a null here makes !! throw.
        val pageOffsets = recentsView.mPageLayoutOffsets!!
        if (index >= pageOffsets.size || index < 0) {
            return 0
        }

        val isRtl = recentsView.resources?.let { Utilities.isRtl(it) } ?: false
        val isInverted = recentsView.mOrientationHandler.getRotation() == 3
        // The sign flips when exactly one of RTL or rotation 3 holds, because the two inversions
        // cancel when both apply.
        val invert = if ((isRtl && !isInverted) || (isInverted && !isRtl)) {
            -1
        } else {
            1
        }

        if (TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
            if (recentsView.mOrientationHandler == PagedOrientationHandler.PORTRAIT) {
                offset = (recentsView.getChildAt(index)?.measuredWidth ?: 0) * index * invert
            } else {
                offset = (recentsView.getChildAt(index)?.measuredHeight ?: 0) * index * invert
            }
        } else {
            if (recentsView.mOrientationHandler == PagedOrientationHandler.PORTRAIT) {
                offset = (
                    (recentsView.getChildAt(index)?.measuredWidth ?: 0) +
                        recentsView.pageSpacing
                    ) * index * invert
            } else {
                offset = (
                    (recentsView.getChildAt(index)?.measuredHeight ?: 0) + recentsView
                        .pageSpacing
                    ) * index * invert
            }
        }
        return offset
    }

    /**
     * During the stack transition, a page's scroll offset is its current primary-axis translation,
     * truncated to an int. A missing child counts as 0.
     */
    override fun getScrollOffset(pageIndex: Int): Int {
        if (!TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
            return super.getScrollOffset(pageIndex)
        }
        val recentsView = mRecentsView

        val offset = recentsView.mOrientationHandler.getPrimaryValue(
            recentsView.getChildAt(pageIndex)?.translationX ?: 0f,
            recentsView.getChildAt(pageIndex)?.translationY ?: 0f
        ).toInt()

        return offset
    }

    /**
     * Scale of the running task for the signed step to the next page. Each step back multiplies by
     * 0.96 (0.96, 0.9216, 0.884736, about 0.8493); one step forward gives 1.02; no next page or
     * any other step gives 1.
     */
    override fun getTargetRunningTaskScale(): Float {
        val recentsView = mRecentsView
        val currentDirection = if (recentsView.mNextPage == -1) {
            0
        } else {
            recentsView.mNextPage - max(recentsView.runningTaskIndex, 0)
        }
        return when (currentDirection) {
            -4 -> 0.8493466f
            -3 -> 0.884736f
            -2 -> 0.9216f
            -1 -> 0.96f
            0 -> 1f
            1 -> 1.02f
            else -> 1f
        }
    }

    /**
     * During the stack transition, interpolates the task view scale from mTSVTaskViewStartScale to
     * mTSVTaskViewEndScale along eased swipe progress. NaN progress gives scale 1, and the result
     * is saved as the last scale.
     */
    override fun getTaskViewScaleForTSV(currentSwipeShiftVal: Float, runningTaskViewScale: Float): Float {
        val recentsView = mRecentsView
        if (!TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
            return super.getTaskViewScaleForTSV(currentSwipeShiftVal, runningTaskViewScale)
        }

        val progress = Utilities.getProgress(
            currentSwipeShiftVal,
            recentsView.mStartSwipeShiftVal,
            recentsView.mEndSwipeShiftVal
        )
        val scale = Utilities.mapRange(
            Interpolators.DEACCEL_0_55.getInterpolation(progress),
            0f,
            1f
        )
            .let {
                if (it.isNaN()) {
                    1f
                } else
                    recentsView.mTSVTaskViewStartScale +
                        (recentsView.mTSVTaskViewEndScale - recentsView.mTSVTaskViewStartScale) * it
            }
        recentsView.mTSVTaskViewLastScale = scale

        return scale
    }

    /**
     * The focused page keeps scale 1, and any other page, before or after it, gets 1.02.
     */
    override fun getTaskViewScaleInGeneralLayout(focusTaskViewIndex: Int, specifyTaskView: TaskView): Float {
        val recentsView = mRecentsView
        val diff = focusTaskViewIndex - recentsView.indexOfChild(specifyTaskView)
        return if (diff == 0) {
            1f
        } else {
            val scale = 1.02f
            scale
        }
    }

    /**
     * Per-page primary offsets toward the centre page. Pages before the centre use the stack
     * algorithm's distance offset, and pages at or after it reuse the simple scroll for their
     * distance. For example, with centre 2, page 0 uses distance -2 and page 3 uses
     * pageScrolls[1]. Slots without a task view stay 0.
     */
    override fun getToCenterPageOffsets(draggingTaskIndex: Int): FloatArray {
        val recentsView = mRecentsView
        val pageScrolls = recentsView.getPageScrollsArray(false, StackPagedViewEx.SIMPLE_SCROLL_LOGIC)
        val centerTaskIndex = getCenterTaskIndex(draggingTaskIndex)
        val pageCount = recentsView.pageCount
        val pageOffsets = FloatArray(pageCount)
        for (i in 0 until recentsView.pageCount) {
            val taskView = recentsView.getTaskViewAt(i)
            taskView?.let {
                val distanceToCenter = i - centerTaskIndex
                if (distanceToCenter < 0) {
                    val primarySize = recentsView.mOrientationHandler.getPrimarySize(it)
                    pageOffsets[i] = TaskStackLayoutAlgorithm.getOffsetByDistance(
                        distanceToCenter,
                        primarySize,
                        recentsView.mOrientationHandler,
                        recentsView.mIsRtl
                    )
                } else if (distanceToCenter >= pageScrolls.size) {
                    LogUtils.e(
                        TAG,
                        "getToCenterPageOffsets: index out of bounds! " +
                            "distanceToCenter=$distanceToCenter, " +
                            "initializedOffsets.size=${pageScrolls.size}, i=$i, " +
                            "centerTaskIndex=$centerTaskIndex, " +
                            "pageCount=${recentsView.pageCount}"
                    )
                    // A distance past the scroll table is logged and clamped to the last scroll
                    // value instead of throwing.
                    pageOffsets[i] = pageScrolls[pageScrolls.size - 1].toFloat()
                } else {
                    pageOffsets[i] = pageScrolls[distanceToCenter].toFloat()
                }
            }
        }
        return pageOffsets
    }

    /**
     * On a finger down in gesture navigation, while a swipe heads to recents or an app-to-recents
     * continuation runs, a touch inside a fully transparent running task view (whose surface is
     * not hidden) asks the swipe handler to realign that view. Only the first remote target handle
     * is checked.
     */
    override fun handleDispatchTouchEvent(event: MotionEvent?) {
        val recentsView = mRecentsView

        if (event != null && event.actionMasked == MotionEvent.ACTION_DOWN) {
            val runningTaskView = recentsView.runningTaskView
            if (runningTaskView != null && DisplayController.INSTANCE.get(recentsView.context)
                    .info.navigationMode == DisplayController.NavigationMode.NO_BUTTON &&
                (
                    (
                        recentsView.booster.isGestureRunning &&
                            recentsView.mCurrentGestureEndTarget ==
                            GestureState.GestureEndTarget.RECENTS
                        ) ||
                        AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning
                    )
            ) {
                val handles: Array<RemoteTargetGluer.RemoteTargetHandle>? =
                    recentsView.remoteTargetHandles
                if (handles != null) {
                    val taskViewSimulator = handles[0]?.taskViewSimulator
                    if (taskViewSimulator != null && !taskViewSimulator.needHideSurface) {
                        val touchRect = Rect()
                        recentsView.runningTaskView!!.getHitRect(touchRect)
                        if (touchRect.contains(
                                event.x.toInt(),
                                event.y.toInt()
                            )
                        ) {
                            if (recentsView.runningTaskView!!.alpha == 0f) {
                                val swipeUpHandler = recentsView.swipeUpHandler?.get()
                                (swipeUpHandler as? OplusBaseSwipeUpHandler<*, *, *>)
                                    ?.alignRunningTaskView()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * New children start with no pending-removal marks and receive the current grid progress for
     * their lighting.
     */
    override fun handleOnViewAdded(child: View) {
        val recentsView = mRecentsView
        (child as? OplusTaskViewImpl)?.setGridProgressLight(recentsView.mGridProgress)
        (child as? OplusStackTaskView)?.mWaitingForRemoving = false
        (child as? OplusStackTaskView)?.mWaitingForRemovingOfContinuation = false
    }

    /**
     * Removed children also lose their pending-removal marks, so neither flag survives a view
     * leaving the hierarchy.
     */
    override fun handleOnViewRemoved(child: View) {
        val recentsView = mRecentsView
        (child as? OplusStackTaskView)?.mWaitingForRemoving = false
        (child as? OplusStackTaskView)?.mWaitingForRemovingOfContinuation = false
    }

    /**
     * Returns true when an offset update is consumed by sending it to onTransToInner instead of
     * the normal path. With the spring feature on, this happens while a task launches, or while a
     * tile/stack transition runs without drag or fling (unless moved during tile-to-stack past the
     * boundary, or heading to a new or last task), or on a first menu-key quick switch with a
     * valid swipe handler.
     */
    override fun interceptOffsetUpdate(x: Float, y: Float, oldX: Float, oldY: Float): Boolean {
        val recentsView = mRecentsView
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return super.interceptOffsetUpdate(x, y, oldX, oldY)
        }
        if (recentsView.getLaunchingTaskViewId() != -1) {
            LogUtils.i(TAG, "interceptOffsetUpdate transToInner x: $x, y:$y launching task return.")
            recentsView.onTransToInner(x, y, oldX, oldY)
            return true
        }
        val isTransByDuringTileToStackAndOverBoundary =
            recentsView.isTransByDuringTileToStackAnim && recentsView.isScrollOverBoundary()
        if (recentsView.interruptSpringCtrl.isTileOrStackTransitionAnimRunning() &&
            !recentsView.mIsBeingDragged && !recentsView.mScroller.isInFling &&
            !isTransByDuringTileToStackAndOverBoundary
        ) {
            if (recentsView.oplusSwipeUpHandler?.isGoingToNewTaskOrLastTask() != true) {
                LogUtils.i(TAG, "interceptOffsetUpdate transToInner x: $x, y:$y isTileOrStackTransitionAnimRunning return.")
                recentsView.onTransToInner(x, y, oldX, oldY)
                return true
            }
        }

        if (recentsView.oplusSwipeUpHandler?.isFirstMenuKeyQuickSwitch == true && recentsView.isSwipeUpHandlerValid) {
            LogUtils.i(TAG, "interceptOffsetUpdate transToInner x: $x, y:$y isFirstMenuKeyQuickSwitch return.")
            recentsView.onTransToInner(x, y, oldX, oldY)
            return true
        }

        return super.interceptOffsetUpdate(x, y, oldX, oldY)
    }

    /**
     * Centres the view's pivot on its snapshot, so scaling grows around the snapshot, then
     * positions the stack menu button and reapplies any snapshot translation. It always returns
     * true, so the base layout handling is not used for this view.
     */
    override fun interceptOnLayout(taskView: TaskView): Boolean {
        val snapshotView = taskView.mSnapshotView
        taskView.setPivotX(snapshotView.left + snapshotView.width * 0.5f)
        taskView.setPivotY(snapshotView.top + snapshotView.height * 0.5f)
        val btnPos = (taskView as? OplusStackTaskView)?.getStackMenuBtnPosition()
        btnPos?.let {
            taskView.mStackMenuBtn?.x = it.x.toFloat()
        }
        btnPos?.let {
            taskView.mStackMenuBtn?.y = it.y.toFloat()
        }
        if (taskView.mSnapshotView.translationX != 0f) {
            taskView.applySnapshotTransX()
        }
        if (taskView.mSnapshotView.translationY != 0f) {
            taskView.applySnapshotTransY()
        }
        (taskView as? OplusStackTaskView)?.updateTaskMenuBtnSrc()
        updateMenuBtnVisibility(taskView)
        setMenuBtnClickListener(taskView)
        return true
    }

    override fun isDockViewHide(): Boolean {
        return true
    }

    override fun isStack(): Boolean {
        return true
    }

    /**
     * A stack page is hidden once it is at least the visible count past the reference page (the
     * anchor page while scrolling, else the current page). For example, in portrait with current
     * page 1, index 4 is hidden and index 3 is not.
     */
    override fun isStackTaskShouldBeHidden(index: Int): Boolean {
        val recentsView = mRecentsView
        val pageOffset = index - if (recentsView.isScrolling) {
            recentsView.pageNearestToAnchorOfScreen
        } else {
            recentsView.currentPage
        }
        return pageOffset >= recentsView.getMoreVisiblePageCount()
    }

    override fun needVibrateWhenScroll(): Boolean {
        return false
    }

    /**
     * During the stack transition, a page that should be hidden only caches the content alpha
     * instead of showing it, so it can take that alpha once it becomes visible.
     */
    override fun setContentAlphaForChild(index: Int, child: TaskView?) {
        val recentsView = mRecentsView
        if (TaskStackLayoutAlgorithm.mIsTransToStackLayout &&
            recentsView.mContentAlpha > 0 && recentsView.isStackTaskShouldBeHidden(index)
        ) {
            child?.setCachedAlphaForStack(recentsView.mContentAlpha)
            return
        }

        super.setContentAlphaForChild(index, child)
    }

    /**
     * Skips resetting the current page while the view is in overscroll with a tile/stack
     * transition running, so the transition's page is not replaced mid-animation.
     */
    override fun setCurrentPageOnOrientationHandlerUpdated(
        forceRecreateDragLayerControllers: Boolean,
        rvIsDraggingBaseOnTaskViewRectAnim: Boolean
    ) {
        val recentsView = mRecentsView
        if (recentsView.mWasInOverScroll && recentsView.interruptSpringCtrl.isTileOrStackTransitionAnimRunning()) {
            return
        }
        super.setCurrentPageOnOrientationHandlerUpdated(
            forceRecreateDragLayerControllers,
            rvIsDraggingBaseOnTaskViewRectAnim
        )
    }

    /**
     * Ignored while a tile/stack transition runs. Otherwise it stores the modalness, recomputes
     * page offsets with it, and then applies it to the current page's view, in that order.
     */
    override fun setTaskModalness(modalness: Float) {
        val recentsView = mRecentsView
        if (recentsView.recentInterruptSpringCtrl.isTileOrStackTransitionAnimRunning()) {
            return
        }
        recentsView.mTaskModalness = modalness

        recentsView.updatePageOffsets()
        val focusedChild = recentsView.getCurrentPageTaskView()
        focusedChild?.let {
            it.setModalness(modalness)
        }
    }

    /**
     * Sets the stack's interrupt target page, which getCenterTaskIndex and getNextPageScrollOffset
     * read. Without auto-focus support it mirrors nextPage. With auto-focus support it uses the
     * interrupt or non-interrupt target, falling back to nextPage when that target is -1.
     */
    override fun updateStackLayoutNextPage() {
        val recentsView = mRecentsView
        if (!AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState()) {
            recentsView.mInterruptAnimNextPage = recentsView.nextPage
            return
        }
        val interruptFocusToNextPageTarget =
            if (shouldInterruptAppOpenToRecents(recentsView.oplusSwipeUpHandler)) {
                computeInterruptFocusToNextPageTarget(
                    recentsView,
                    recentsView.oplusSwipeUpHandler
                )
            } else {
                computeNonInterruptFocusToNextPageTarget(recentsView)
            }
        recentsView.mInterruptAnimNextPage = if (interruptFocusToNextPageTarget != -1) {
            interruptFocusToNextPageTarget
        } else {
            recentsView.nextPage
        }
    }
}
