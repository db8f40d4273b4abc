/*
 * Adapts the grid recents view to a stacked-card layout whenever the stack config flag is on, and
 * falls back to the parent grid behaviour when it is off. Scroll positions, page offsets, scales
 * and alpha are recomputed from the stack layout. During the transition into the stack layout
 * (TaskStackLayoutAlgorithm.mIsTransToStackLayout), the window simulator's offset and scale are
 * eased between stored start and end values. Results are written back into mTSVLastVal and
 * mTSVTaskViewLastScale, which later calls read. Touch handling, task-launch and dismiss
 * animations also switch to stack-specific helpers, and the per-task waiting-for-removal flags are
 * cleared on add, remove and launch.
 */
package com.oplus.quickstep.layout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.Surface
import android.view.View

import androidx.core.view.children

import com.android.common.util.AppFeatureUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.logging.StatsLogManager
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DisplayController
import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.GestureState
import com.android.quickstep.views.OplusStackTaskView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.getAreaOnScreen
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.layout.grid.OplusGridRecentsView
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.StackRecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.quickstep.utils.VirtualBtnToRecentContinuationHelper
import com.oplus.quickstep.views.StackPagedViewEx

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

abstract class OplusStackRecentsView<T : StatefulActivity<STATE_TYPE>, STATE_TYPE : BaseState<STATE_TYPE>>(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int,
    sizeStrategy: BaseActivityInterface<STATE_TYPE, T>
) : OplusGridRecentsView<T, STATE_TYPE>(context, attrs, defStyleAttr, sizeStrategy) {

    /**
     * Holds the horizontal gap to remove while the button-nav quick switch is intercepted. NaN
     * means it has not been measured yet. getOffsetXForTSV fills it on first use and resets it to
     * NaN once the stack transition is active.
     */
    var eliminateEndWindowOffset = Float.NaN

    /**
     * Dismiss-all runs 480 ms along the portrait primary axis and 240 ms along the landscape one;
     * getPrimaryValue picks between them.
     */
    companion object {
        private const val TAG = "OplusStackRecentsView"
        private const val DISMISS_TASK_DURATION = 480L
        private const val DISMISS_TASK_DURATION_LANDSCAPE = 240L
    }

    /**
     * Picks the page treated as the centre of the new stack layout, with the first matching rule
     * winning. A running continuation scroll returns its target page. Next comes a running
     * focus-to-next-page animation with a known target. Otherwise a valid layout uses the page
     * nearest the screen centre while scrolling or continuing, and mCurrentPage when idle. Example
     * with an invalid layout: nearest page 0, dragging the last of 5 pages, mCurrentPage 4 gives
     * max(3, 0) = 3.
     */
    private fun getCenterTaskIndex(draggingTaskIndex: Int): Int {
        if (AppSwipeToRecentContinuationHelper.isContinuationScrollAnimRunning()) {
            return AppSwipeToRecentContinuationHelper.getContinuationScrollTargetPage()
        }
        val originalCenterTaskIndex: Int? =
            VirtualBtnToRecentContinuationHelper.getContinuationFocusToNextPageAnimTarget()
        val isContinuationFocusToNextPageAnimRunning: Boolean =
            VirtualBtnToRecentContinuationHelper.isContinuationFocusToNextPageAnimRunning()
        if (originalCenterTaskIndex != null && isContinuationFocusToNextPageAnimRunning) {
            return originalCenterTaskIndex
        }
        val appSwipeToRecentContinuationRunning: Boolean =
            AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning
        val centerTaskIndex: Int =
            when {
                (isScrolling() || appSwipeToRecentContinuationRunning) && mIsLayoutValid -> {
                    pageNearestToCenterOfScreen
                }
                mIsLayoutValid -> mCurrentPage
                pageNearestToCenterOfScreen != 0 -> pageNearestToCenterOfScreen
                draggingTaskIndex == pageCount - 1 -> max(mCurrentPage - 1, 0)
                else -> mCurrentPage
            }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "mIsLayoutValid: $mIsLayoutValid" +
                        ", centerTaskIndex: $centerTaskIndex" +
                        ", draggingTaskIndex: $draggingTaskIndex" +
                        ", pageNearestToCenterOfScreen: $pageNearestToCenterOfScreen" +
                        ", mCurrentPage: $mCurrentPage" +
                        ", isScrolling: $isScrolling" +
                        ", pageCount: $pageCount" +
                        ", appSwipeToRecentContinuationRunning: $appSwipeToRecentContinuationRunning"
            )
        }
        return centerTaskIndex
    }

    /**
     * Clears both removal flags on every stacked task child so that no card stays marked after a
     * launch. Only children that were actually waiting are logged.
     */
    private fun resetTaskWaitingForRemoving() {
        children
            .filterIsInstance<OplusStackTaskView>()
            .forEach { child ->
                if (child.mWaitingForRemoving) {
                    LogUtils.d(TAG, "resetTaskWaitingForRemoving: child is ${child.getTask()}")
                }
                child.mWaitingForRemoving = false
                child.mWaitingForRemovingOfContinuation = false
            }
    }

    /**
     * In stack mode this only acts at full content alpha while the launcher is in OVERVIEW. It
     * restores a stable alpha on task views stuck at 0, but only when no running task view exists.
     */
    public override fun checkResetTaskViewsStableAlpha(parentContentAlpha: Float) {
        if (!mIsStack) {
            super.checkResetTaskViewsStableAlpha(parentContentAlpha)
            return
        }
        if (parentContentAlpha == 1f && (mActivity as? com.android.launcher3.Launcher)?.isInState(LauncherState.OVERVIEW) == true) {
            val runningTaskId = taskIdsForRunningTaskView[0]
            val curPage = currentPage
            if (runningTaskId == -1 && taskViewCount > 0) {
                // In portrait, a positive primary translation in LTR (or a negative one in RTL)
                // counts as fully hidden, so no alpha is restored.
                val progress = mOrientationHandler.getPrimaryTrans(this)
                val isFullyHidden = (mIsRtl && progress < 0f || !mIsRtl && progress > 0f)
                if (mOrientationHandler == PagedOrientationHandler.PORTRAIT && isFullyHidden) {
                    return
                }
                val max = taskViewCount - 1
                // Walks from the last index down and keeps only indices fewer than
                // getMoreVisiblePageCount() pages past the current page. Example: current page 1
                // with a count of 3 keeps indices 0 to 3.
                val shouldChangeAlphaIndexList = IntRange(
                    0, max
                )
                    .reversed()
                    .filter {
                        (it - curPage < getMoreVisiblePageCount())
                    }
                shouldChangeAlphaIndexList.forEach { index ->
                    getTaskViewAt(index)?.let { taskView ->
                        if (taskView.alpha == 0f) {
                            taskView.setStableAlpha(parentContentAlpha)
                            LogUtils.d(
                                TAG,
                                "checkResetTaskViewsStableAlpha" +
                                        " alpha: $parentContentAlpha" +
                                        " for ${taskView.getTask()}" +
                                        " when in Overview"
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the stack launch animation only when the tapped task's screen area intersects this
     * view's area, otherwise the grid one. The listener is attached to pa rather than the returned
     * set, so clipping changes only when a PendingAnimation is passed.
     */
    override fun createAdjacentPageAnimForTaskLaunch(
        tv: TaskView,
        pa: PendingAnimation?
    ): AnimatorSet {
        val taskViewArea = this.getAreaOnScreen()
        val childArea = tv.getAreaOnScreen(RectF())
        val isIntersects = RectF.intersects(taskViewArea, childArea)
        val anim = if (mIsStack && isIntersects) {
            StackRecentsViewAnimUtil.createAnimForTaskLaunch(this, tv, pa)
        } else {
            super.createAdjacentPageAnimForTaskLaunch(tv, pa)
        }
        pa?.addListener(
            object : AnimatorListenerAdapter() {
                // Records the clipChildren value at animation start so that the end callback
                // restores it instead of forcing true.
                var wasClipChildren = true

                override fun onAnimationEnd(animator: Animator) {
                    setClipChildren(wasClipChildren)
                }

                override fun onAnimationStart(animator: Animator) {
                    wasClipChildren = getClipChildren()
                    setClipChildren(false)
                }
            }
        )
        // Runs after the animation is built, so every stacked card leaves the launch with its
        // removal flags cleared.
        resetTaskWaitingForRemoving()
        return anim
    }

    override fun createDragScaleAnimAsStack(
        taskView: TaskView?,
        enlarge: Boolean
    ) = StackRecentsViewAnimUtil.createDragScaleAnimAsStack(taskView, enlarge).toMutableList()

    override fun createTaskDismissAnimationAsStack(
        taskView: TaskView?,
        duration: Long
    ) = StackRecentsViewAnimUtil.createTaskDismissAnimationAsStack(this, taskView, duration)

    override fun createTaskPullDownResetAnim(
        taskView: TaskView,
        duration: Long
    ) = StackRecentsViewAnimUtil.createTaskPullDownResetAnim(this, taskView, duration)

    /**
     * If createAllTasksDismissAnimation returns null, the method returns before cancelling the
     * rotate animation and before logging the clear-all event.
     */
    override fun dismissAllTasks(view: View?) {
        if (!mIsStack) {
            super.dismissAllTasks(view)
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "stack dismissAllTasks()")
        }
        runDismissAnimation(
            createAllTasksDismissAnimation(
                mOrientationHandler.getPrimaryValue(
                    DISMISS_TASK_DURATION.toInt(), DISMISS_TASK_DURATION_LANDSCAPE.toInt()
                ).toLong()
            ) ?: return
        )
        cancelRotateAnim()
        StatsLogManager.newInstance(context).logger().log(StatsLogManager.LauncherEvent.LAUNCHER_TASK_CLEAR_ALL)
    }

    /**
     * On a stack-mode ACTION_DOWN with a running task view in gesture navigation, it checks
     * whether the tap lands on the invisible running card. The gesture must still be heading to
     * RECENTS, or the app-to-recents continuation must be running. The event is always passed on
     * to super afterwards.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        event?.let { ev ->
            if (ev.actionMasked == MotionEvent.ACTION_DOWN && mIsStack && runningTaskView != null) {
                val navigationMode =
                    DisplayController.INSTANCE.get(context).info.navigationMode
                if (navigationMode == DisplayController.NavigationMode.NO_BUTTON &&
                    ((booster.isGestureRunning &&
                            mCurrentGestureEndTarget == GestureState.GestureEndTarget.RECENTS) ||
                            AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning)
                ) {
                    val handle = mRemoteTargetHandles?.get(0)
                    // A simulator that is not hiding its surface means the live window is still
                    // drawn where the card sits, so the card itself is transparent.
                    val isTsvAnimRunning = handle?.taskViewSimulator?.needHideSurface == false
                    if (isTsvAnimRunning) {
                        val rect = Rect()
                        runningTaskView!!.getHitRect(rect)
                        // When the touch hits the running card while its alpha is 0, the swipe-up
                        // handler re-aligns the card with the window before the touch is
                        // processed.
                        if (rect.contains(ev.x.toInt(), ev.y.toInt()) &&
                            runningTaskView!!.alpha == 0f
                        ) {
                            (swipeUpHandler?.get() as? OplusBaseSwipeUpHandler<*, *, *>)?.apply {
                                alignRunningTaskView()
                            }
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Returns the primary-axis distance from the running task to the next page. The diff is
     * nextPage minus the running index clamped to 0. Diffs in the table map to fixed fractions of
     * a card, and any other diff is used as the multiplier itself. The sign is -1 in LTR and +1 in
     * RTL. Example: portrait LTR, diff 2, card width 900 gives 2 * 900 * -1 = -1800.
     */
    override fun getDiffBetweenRunningAndNextPage(): Float {
        if (!mIsStack) {
            return super.getDiffBetweenRunningAndNextPage()
        }
        val reverse = if (mIsRtl) 1 else -1
        val diff: Int =
            if (mNextPage == INVALID_PAGE) 0
            else mNextPage - max(runningTaskIndex, 0)
        if (diff == 0) return 0f

        var scaleOffset = 1.0f
        var width = 0
        if (mOrientationHandler.rotation != Surface.ROTATION_0
            && mOrientationHandler.rotation != Surface.ROTATION_180
        ) {
            // In 90 and 270 degree rotations the card's height is the extent along the scroll
            // axis, so height stands in for width.
            width = getChildAt(0)?.height ?: 0
            when (diff) {
                -4 -> scaleOffset = -0.43247f
                -3 -> scaleOffset = -0.414775f
                -2 -> scaleOffset = -0.336819f
                -1 -> scaleOffset = -0.198572f
                0 -> Unit  // no-op
                1 -> scaleOffset = 0.867700f
                else -> scaleOffset = diff.toFloat()
            }
        } else {
            width = getChildAt(0)?.width ?: 0
            when (diff) {
                -3 -> scaleOffset = -0.35f
                -2 -> scaleOffset = -0.30843f
                -1 -> scaleOffset = -0.24436f
                0 -> Unit  // no-op
                1 -> scaleOffset = 0.85188f
                else -> scaleOffset = diff.toFloat()
            }
        }
        return scaleOffset * width * reverse
    }

    /**
     * Read from the config delegate on every access, so it can change between two calls on the
     * same frame.
     */
    val mIsStack: Boolean
        get() = OplusStackRecentsConfig.mEnable.getValue(this, OplusStackRecentsConfig::mEnable)

    override fun getMoreVisiblePageCount(): Int {
        if (!mIsStack) {
            return super.getMoreVisiblePageCount()
        }
        // Stack mode keeps 3 or 4 cards visible, chosen by the orientation handler's primary axis.
        return mOrientationHandler.getPrimaryValue(3, 4)
    }

    override fun getOffsetXForTSV(
        currentSwipeShiftVal: Float,
        noPendingApplyLoadPlan: Boolean,
        needUseFraction: Boolean
    ): Float {
        // Only needed when stack mode is on but the stack transition has not started; a button-nav
        // quick switch can then still take the stack path.
        val isInterceptByQuickSwitch: Boolean =
            if (mIsStack && !TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
                val ref = swipeUpHandler
                // The lambda's return leaves the whole method, so requireNotNull never throws
                // here. A missing handler reference or a handler of another type falls back to
                // super.
                requireNotNull(ref) {
                    return super.getOffsetXForTSV(
                        currentSwipeShiftVal, noPendingApplyLoadPlan, needUseFraction
                    )
                }
                val handler = ref.get() as? OplusBaseSwipeUpHandler<*, *, *>
                requireNotNull(handler) {
                    return super.getOffsetXForTSV(
                        currentSwipeShiftVal, noPendingApplyLoadPlan, needUseFraction
                    )
                }
                handler.isInterceptByQuickSwitchInButtonNavMode
            } else false
        if (!mIsStack ||
            (!TaskStackLayoutAlgorithm.mIsTransToStackLayout && !isInterceptByQuickSwitch)
        ) {
            return super.getOffsetXForTSV(
                currentSwipeShiftVal, noPendingApplyLoadPlan, needUseFraction
            )
        }
        // The progress comes from the current swipe shift within the recorded start and end shift
        // values.
        val progress =
            Utilities.getValidProgress(
                currentSwipeShiftVal,
                mStartSwipeShiftVal,
                mEndSwipeShiftVal
            )
        if (TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
            eliminateEndWindowOffset = Float.NaN
        } else if (eliminateEndWindowOffset.isNaN()) {
            eliminateEndWindowOffset =
                Utilities.calculateMax(
                    progress,
                    getScrollOffsetWithoutAnimation(noPendingApplyLoadPlan) - mTSVLastVal,
                    0f
                )
        }
        if (!TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
            // Shifts the scroll offset by the cached gap scaled linearly with progress. Example: a
            // gap of 300 at progress 0.5 returns scrollOffset - 150.
            val offsetX = Utilities.mapRange(progress, 0f, eliminateEndWindowOffset)
            return getScrollOffsetWithoutAnimation(noPendingApplyLoadPlan) - offsetX
        }
        // Eases the progress with DEACCEL_0_55, then interpolates from mTSVStartVal to mTSVEndVal.
        // A NaN progress falls back to the plain scroll offset.
        val progress60 = Interpolators.DEACCEL_0_55.getInterpolation(progress)
        val progress100 = Utilities.mapRange(progress60, 0f, 1f)
        val mTSVLastVal =
            if (progress100.isNaN()) {
                getScrollOffsetWithoutAnimation(noPendingApplyLoadPlan)
            } else {
                // Linearly interpolate between start and end.
                mTSVStartVal + progress100 * (mTSVEndVal - mTSVStartVal)
            }
        // Stores the value in the field so that the non-transition branch can measure its gap from
        // the last position.
        this.mTSVLastVal = mTSVLastVal
        return mTSVLastVal
    }

    /**
     * Overrides the parent only during the stack transition, with initialised scrolls, a positive
     * page size and at least one child. The clamped offset is divided by the page size and
     * rounded, then doubled for grid layouts. Example: offset 2500, page size 1000 gives
     * round(2.5) = 3, bounded to childCount - 1.
     */
    override fun getPageNearestToAnchorOfScreen(primaryContainerOffset: Int): Int {
        val pageScrollsInitialized = pageScrollsInitialized()
        val pageSize = mOrientationHandler.getPrimaryValue(mPageSize.x, mPageSize.y)
        if (!TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
            return super.getPageNearestToAnchorOfScreen(primaryContainerOffset)
        }

        if (mIsStack && pageScrollsInitialized && pageSize > 0 && childCount > 0) {
            val val1 = Utilities.boundToRange(primaryContainerOffset, mMinScroll, mMaxScroll)
            val pageSpan = if (mIsGridLayout) 2 else 1
            val whichVisibleTask = (abs(val1) * 1.0 / pageSize).roundToInt() * pageSpan
            return Utilities.boundToRange(whichVisibleTask, 0, childCount - 1)
        }
        return super.getPageNearestToAnchorOfScreen(primaryContainerOffset)
    }

    override fun getPageStartOffset(anchorPos: Point?): Int {
        if (mIsStack && null != anchorPos) {
            // In stack mode a page starts at the anchor's coordinate on the primary axis.
            return mOrientationHandler.getPrimaryValue(anchorPos.x, anchorPos.y)
        }
        return super.getPageStartOffset(anchorPos)
    }

    /**
     * Stack pages scroll by index times the card's measured size on the primary axis. Indices that
     * are out of range, or scrolls that are not initialised, return 0.
     */
    override fun getScrollForPage(index: Int): Int {
        if (!mIsStack) {
            return super.getScrollForPage(index)
        }
        if (!pageScrollsInitialized() || index >= mPageLayoutOffsets!!.size || index < 0) {
            return 0
        }

        val isRtl = Utilities.isRtl(resources)
        // The sign is negative in LTR when rotated 270 degrees and in RTL otherwise, and positive
        // in every other case.
        val needInvertScrollOffset =
            mOrientationHandler.rotation == Surface.ROTATION_270
        val needInvertScrollOffsetRTL = isRtl && !needInvertScrollOffset
        val negativeScrollOffsetRatio =
            if (((needInvertScrollOffset && !isRtl) || needInvertScrollOffsetRTL)) -1 else 1
        // True only when multi-tap menus are supported in three-button navigation and the swipe
        // handler is not intercepting a quick switch.
        val canShowTapMenu =
            if (AppFeatureUtils.isSupportMultiTapMenu()) {
                val navigationMode = DisplayController.INSTANCE.get(context).info.navigationMode
                if (navigationMode == DisplayController.NavigationMode.THREE_BUTTONS) {
                    val handler = swipeUpHandler?.get() as? OplusBaseSwipeUpHandler<*, *, *>
                    handler?.isInterceptByQuickSwitchInButtonNavMode != true
                } else false
            } else false
        // During the stack transition, or when the tap menu can show, cards abut with no spacing.
        // Example: index 2, width 1000 gives 2000, or 2080 with a spacing of 40 on the other
        // branch.
        if (TaskStackLayoutAlgorithm.mIsTransToStackLayout || canShowTapMenu) {
            val scrollForPage =
                negativeScrollOffsetRatio *
                        index *
                        if (mOrientationHandler === PagedOrientationHandler.PORTRAIT) {
                            (getChildAt(index)?.measuredWidth ?: 0)
                        } else {
                            (getChildAt(index)?.measuredHeight ?: 0)
                        }
            return scrollForPage
        } else {
            val scrollForPage =
                negativeScrollOffsetRatio *
                        index *
                        if (mOrientationHandler === PagedOrientationHandler.PORTRAIT) {
                            ((getChildAt(index)?.measuredWidth ?: 0) + pageSpacing)
                        } else {
                            ((getChildAt(index)?.measuredHeight ?: 0) + pageSpacing)
                        }
            return scrollForPage
        }
    }

    override fun getScrollOffset(pageIndex: Int): Int {
        if (!mIsStack || !TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
            return super.getScrollOffset(pageIndex)
        }
        // During the stack transition, a page's scroll offset is the child's current translation
        // on the primary axis, truncated. A missing child gives 0.
        return mOrientationHandler.getPrimaryValue(
            getChildAt(pageIndex)?.translationX ?: 0f,
            getChildAt(pageIndex)?.translationY ?: 0f
        ).toInt()
    }

    /**
     * Scales the running card by how far the next page lies from it; diffs outside the table keep
     * 1.0. Each step back in the table multiplies the scale by 0.96, for example -2 gives 0.96 *
     * 0.96 = 0.9216. No stack-mode check is made here.
     */
    override fun getTargetRunningTaskScale(): Float {
        val diff: Int =
            if (mNextPage == INVALID_PAGE) 0
            else mNextPage - max(runningTaskIndex, 0)
        val scale = when (diff) {
                0 -> 1.0f // no-op
                1 -> 1.02f
                -1 -> 0.96f
                -2 -> 0.9216f
                -3 -> 0.884736f
                -4 -> 0.8493466f
                else -> 1.0f
            }
        return scale
    }

    /**
     * Follows the same eased progress as getOffsetXForTSV, but interpolates the task scale. A NaN
     * progress yields 1.0, and the result is also stored in mTSVTaskViewLastScale.
     */
    override fun getTaskViewScaleForTSV(
        currentSwipeShiftVal: Float,
        runningTaskViewScale: Float
    ): Float {
        if (!mIsStack || !TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
            return super.getTaskViewScaleForTSV(currentSwipeShiftVal, runningTaskViewScale)
        }
        val progress =
            Utilities.getProgress(
                currentSwipeShiftVal,
                mStartSwipeShiftVal,
                mEndSwipeShiftVal
            )
        val progress60 = Interpolators.DEACCEL_0_55.getInterpolation(progress)
        val progress100 = Utilities.mapRange(progress60, 0f, 1f)
        val mTSVTaskViewLastScale =
            if (progress100.isNaN()) {
                1.0f
            } else {
                // Linearly interpolate between start and end.
                mTSVTaskViewStartScale + progress100 * (mTSVTaskViewEndScale - mTSVTaskViewStartScale)
            }
        return mTSVTaskViewLastScale.also { this.mTSVTaskViewLastScale = mTSVTaskViewLastScale }
    }

    override fun getTaskViewScaleInGeneralLayout(
        focusTaskViewIndex: Int,
        specifyTaskView: TaskView
    ): Float {
        if (!mIsStack) {
            return super.getTaskViewScaleInGeneralLayout(focusTaskViewIndex, specifyTaskView)
        }
        // The focused card keeps scale 1.0, and every other card in stack mode uses 1.02.
        val currentPageIndex = indexOfChild(specifyTaskView)
        val inNotParallel: Boolean =
            focusTaskViewIndex - currentPageIndex == 0
        return if (inNotParallel) 1.0f else 1.02f
    }

    override fun getToCenterPageOffsets(draggingTaskIndex: Int): FloatArray {
        // 获取新布局每一页Task需要偏移的距离
        val pageLayoutScrolls =
            getPageScrollsArray(false, StackPagedViewEx.SIMPLE_SCROLL_LOGIC)
        // 找到新布局中正中间的元素
        val centerTaskIndex = getCenterTaskIndex(draggingTaskIndex)
        // 计算每一页需要偏移多少，作为新布局的偏移量
        val centerScrollOffsets = FloatArray(pageCount)
        for (index in 0 until pageCount) {
            // A missing task view leaves its slot at 0.
            val pageView: TaskView? = getTaskViewAt(index)
            if (pageView == null) continue
            val distanceToCentral = index - centerTaskIndex
            // Cards before the centre get an offset from the layout algorithm for their negative
            // distance. The centre card and later cards reuse the scroll array entry at their
            // distance. Example: centre 2 maps index 4 to pageLayoutScrolls[2] and index 0 to
            // getOffsetByDistance(-2).
            if (distanceToCentral < 0) {
                centerScrollOffsets[index] =
                    TaskStackLayoutAlgorithm.getOffsetByDistance(
                        distanceToCentral,
                        mOrientationHandler.getPrimarySize(pageView),
                        mOrientationHandler,
                        mIsRtl
                    )
            } else {
                centerScrollOffsets[index] = pageLayoutScrolls[distanceToCentral].toFloat()
            }
        }
        return centerScrollOffsets
    }

    override fun isDockViewHide(): Boolean {
        // The dock view always counts as hidden in stack mode.
        return if (mIsStack) true else super.isDockViewHide()
    }

    /**
     * A card is hidden once it is at least getMoreVisiblePageCount() pages past the anchor page:
     * the page nearest the anchor while scrolling, otherwise mCurrentPage. Example: current page 1
     * with a count of 3 hides index 4 but not index 3.
     */
    override fun isStackTaskShouldBeHidden(index: Int): Boolean {
        if (!mIsStack) {
            return false
        }
        return (index - (if (isScrolling()) {
            pageNearestToAnchorOfScreen
        } else {
            mCurrentPage
        }) >= getMoreVisiblePageCount())
    }

    override fun isTouchedTaskMenu(taskView: TaskView?, ex: Int, ey: Int): Boolean {
        if (taskView == null) {
            return false
        }
        if (!mIsStack) {
            return super.isTouchedTaskMenu(taskView, ex, ey)
        }
        val rectMenu = Rect()
        // The stack menu button counts as a menu tap anywhere on screen, while the header is
        // handled below.
        taskView.mStackMenuBtn?.getBoundsOnScreen(rectMenu)
        if (rectMenu.contains(ex, ey)) {
            return true
        }

        val rectHeaderBar = Rect()
        taskView.mHeader?.getBoundsOnScreen(rectHeaderBar)
        if (rectHeaderBar.contains(ex, ey)) {
            // While scrolling, a header tap counts only for the card nearest the screen centre, so
            // headers of passing cards are ignored.
            return if (isScrolling()) indexOfChild(taskView) == pageNearestToCenterOfScreen
            else true
        }
        return false
    }

    /**
     * New and removed stacked cards both start with clear removal flags, so a reused view carries
     * no stale state.
     */
    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        (child as? OplusStackTaskView)?.let { taskView ->
            taskView.mWaitingForRemoving = false
            taskView.mWaitingForRemovingOfContinuation = false
        }
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        (child as? OplusStackTaskView)?.let { taskView ->
            taskView.mWaitingForRemoving = false
            taskView.mWaitingForRemovingOfContinuation = false
        }
    }

    override fun setContentAlphaForChild(index: Int, child: TaskView?) {
        if (!mIsStack) {
            super.setContentAlphaForChild(index, child)
            return
        }
        // During the stack transition, cards beyond the visible count do not get the content alpha
        // applied. The value is cached in mStackCachedAlpha instead, so they stay unseen until
        // later.
        if (TaskStackLayoutAlgorithm.mIsTransToStackLayout &&
            mContentAlpha > 0f && isStackTaskShouldBeHidden(index)
        ) {
            if (child != null) {
                child.mStackCachedAlpha = mContentAlpha
            }
            return
        }
        super.setContentAlphaForChild(index, child)
    }

    public override fun setRunningTaskHidden(isHidden: Boolean, runningTask: TaskView?) {
        // Snapshot transforms are reset before the running task is revealed again in stack mode,
        // so it reappears without a leftover transform.
        if (mIsStack && !isHidden && runningTask != null) {
            runningTask.resetSnapshotTransforms()
        }
        super.setRunningTaskHidden(isHidden, runningTask)
    }
}
