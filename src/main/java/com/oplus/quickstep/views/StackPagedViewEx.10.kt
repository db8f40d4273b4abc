package com.oplus.quickstep.views

import android.view.View
import android.view.ViewDebug
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import com.android.common.config.ErrorLogger2
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.util.DisplayController
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusStackTaskView
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import kotlin.math.abs
import kotlin.math.min

abstract class StackPagedViewEx @JvmOverloads constructor(
    context: android.content.Context,
    attrs: android.util.AttributeSet? = null
) : ViewGroup(context), IRecentsViewDelegate {

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mIsRtl: Boolean = false
    private var mIsQuickSearchBoxPkg = false

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mTransX = 0F

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    protected var mCurrentPage = 0

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mNextPage = -1

    private var mStackLayoutNextPage = -1

    private var justScrollAfterFirstQuickSwitch = false

    private var lastTransBeforeQuickSwitch = 0F

    private var switchToTaskView = false

    private var transAtSwitchToTaskView = 0F

    /**
     * Computes a child's real X translation in the stack layout, including the quick-switch
     * and special-menu cases.
     */
    fun computeRealTransX(
        child: View,
        index: Int,
        pageLayoutOffsets: Array<StackChildLayoutParams>
    ): Float {
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return computeRealTransInternal(
                child,
                index,
                pageLayoutOffsets,
                true
            ) as Float
        }
        // xDelta is -1 for LTR and 1 for RTL. It sets the direction in which stacked children are
        // pulled back.
        val xDelta = if (mIsRtl) 1 else -1
        var layoutTrans = 0f
        var stackLayoutTranslation = 0f
        val ratio: Float = when (index) {
            1 -> 0.24436f
            2 -> 0.30843f
            else -> 0.35f
        }
        if (index != 0) {
            // A stacked child moves back toward page 0 by index page widths, keeping ratio of its
            // width visible. For example, with width 1000, spacing 0 and index 1, the value is
            // 244.36 - 1000 = -755.64, which becomes 755.64 in LTR after multiplying by xDelta.
            layoutTrans = (child.measuredWidth * ratio) - ((child.measuredWidth + pageSpacing) * index)
            stackLayoutTranslation = xDelta * layoutTrans
        }
        val swipeUpHandler = oplusSwipeUpHandler
        val beInterruptByQuickSwitch = swipeUpHandler?.isInterceptByQuickSwitchInButtonNavMode ?: false
        // Outside the stack transition, and whenever there is a single child, the plain
        // translation is returned and only the stack offset is stored on the child.
        if ((!TaskStackLayoutAlgorithm.mIsTransToStackLayout && !beInterruptByQuickSwitch) || childCount == 1) {
            (child as? TaskView)?.setStackLayoutTranslationX(stackLayoutTranslation)
            return mTransX
        }
        if (beInterruptByQuickSwitch) {
            return computeQuickSwitchTrans(child, stackLayoutTranslation)
        } else {
            justScrollAfterFirstQuickSwitch = false
            TaskStackLayoutAlgorithm.firstFinalScrollAfterQuickSwitch = 0F
            (child as? TaskView)?.setStackTranslationBeforeQuickSwitch(Float.MIN_VALUE)
            (child as? TaskView)?.setRealTranslationBeforeQuickSwitch(Float.MIN_VALUE)
            if (this is RecentsView<*, *> && isWindowAnimationRunning) {
                if (mNextPage != -1) {
                    val runningPkg = runningTaskView?.task?.packageName
                    setMStackLayoutNextPage(
                        if (
                            AppFeatureUtils.isSupportAutoFocusToNextPageInOverviewState() &&
                            runningPkg != null && pageCount > 1 &&
                            (runningTaskIndex == 0 || runningTaskIndex == -1) && currentPage <= 0
                        ) {
                            // With auto focus enabled and the running task at index 0 (or not
                            // found) on the first page, the animation targets the page after it
                            // instead of mNextPage. For example, runningTaskIndex 0 gives target
                            // 1, and index -1 with currentPage 0 also gives 1.
                            val curIndex = if (runningTaskIndex >= 0) runningTaskIndex else currentPage
                            curIndex + 1
                        } else {
                            mNextPage
                        }
                    )
                }
                // Targeting page 1 while the current page is past 1 or negative is treated as an
                // inconsistent state. In that case the child is only offset by its layout
                // difference and the interpolation is skipped.
                if (mStackLayoutNextPage == 1 && (currentPage > 1 || currentPage < 0) && !TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
                    LogUtils.w("StackPagedViewEx",
                        "computeRealTransX: mTransX=$mTransX, mStackLayoutNextPage=$mStackLayoutNextPage, " +
                        "runningTaskIndex=$runningTaskIndex, pageCount=$pageCount, currentPage=$currentPage")
                    return (child as? TaskView)?.let { it.layoutOffsetX - pageLayoutOffsets[index].mLayoutOffsetX } ?: 0f
                } else {
                    // distanceFromCenter is 1 for the page before the target, 0 for the target and
                    // negative for pages stacked behind it. Each band gets its own end scale
                    // (1.02, 1.0, 0.96, 0.93, 0.88473594) and its own dim and alpha values.
                    val distanceFromCenter = mStackLayoutNextPage - index
                    // mIsFirst[0] latches the starting translation and the children's starting
                    // scales once per window animation. Every later frame interpolates from these
                    // values, so they must be captured before any scale is changed below. The else
                    // branch sets the flag back to true once the animation is no longer running.
                    if (TaskStackLayoutAlgorithm.mIsFirst[0]) {
                        val offset = mTransX
                        TaskStackLayoutAlgorithm.mFromMin[0] = offset
                        TaskStackLayoutAlgorithm.mIsFirst[0] = false
                        mIsQuickSearchBoxPkg = OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg((this as RecentsView<*, *>).getTaskViewAt(0)?.task)
                        TaskStackLayoutAlgorithm.mScaleFromMin[0] = child.scaleY
                        // mScaleFromMin[j] is read from the child j places after the target page,
                        // so mScaleFromMin[1..3] are the start scales for distanceFromCenter -1,
                        // -2 and -3 or less. A missing child leaves the earlier value in place.
                        for (j in TaskStackLayoutAlgorithm.mScaleFromMin.indices) {
                            getChildAt(mStackLayoutNextPage + j)?.let {
                                TaskStackLayoutAlgorithm.mScaleFromMin[j] = it.scaleY
                            }
                        }
                        val runningTaskPkg = (this as RecentsView<*, *>).runningTaskView?.task?.packageName
                        LogUtils.d("StackPagedViewEx",
                            "computeRealTransX: mTransX=$mTransX, distanceFromCenter=$distanceFromCenter, " +
                            "mStackLayoutNextPage=$mStackLayoutNextPage, runningTaskIndex=$runningTaskIndex, " +
                            "runningTaskPkg=$runningTaskPkg, pageCount=$pageCount, currentPage=$currentPage")
                    }
                    // If the first task was a quick search box package when the animation started
                    // but no longer is, the list has changed. The child then only gets the
                    // difference between its own layout offset and its stack slot offset.
                    if (mIsQuickSearchBoxPkg && !OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg((this as RecentsView<*, *>).getTaskViewAt(0)?.task)) {
                        return (child as TaskView).layoutOffsetX - pageLayoutOffsets[index].mLayoutOffsetX
                    }
                    // This ratio gives the size of the window matrix relative to the thumbnail,
                    // taking the view's own scaleX into account. It is the start scale for the
                    // running task after switchToTaskView.
                    val matrixScrollRatio = (this as RecentsView<*, *>).windowMatrix[0] * measuredHeight / (child as TaskView).thumbnail.height / scaleX
                    var interpolator: Interpolator = Interpolators.DEACCEL_0_55
                    val currentPageLoction = xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f
                    val mFromMinLocation = TaskStackLayoutAlgorithm.mFromMin[0]
                    val scale: Float
                    // When the first captured translation is already at or past the target page's
                    // position along the scroll direction (multiplying both sides by xDelta makes
                    // one test serve LTR and RTL) and a navigation bar is present, the special
                    // menu tap path decides the translation instead.
                    if ((mFromMinLocation * xDelta >= xDelta * currentPageLoction) && DisplayController.hasNavigationBar()) {
                        return getTransValOfSpecialMenuTap(child, xDelta, index, pageLayoutOffsets)
                    }
                    if ((this as RecentsView<*, *>).runningTaskView == null && mFromMinLocation * xDelta >= xDelta * currentPageLoction && child is OplusTaskViewImpl) {
                        child as OplusTaskViewImpl
                        child.updateTaskViewSizeAndAlphaInDynamic()
                        if (mCurrentPage != mNextPage) {
                            // Before the stack layout is reached, the stack offset eases from its
                            // full value at mFromMin[0] down to 0 at the target page's position,
                            // so children slide into stack order as the scroll finishes.
                            val stackTrans = Utilities.mapToRange(mTransX, TaskStackLayoutAlgorithm.mFromMin[0], xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f, stackLayoutTranslation, 0.0f, interpolator)
                            (child as TaskView).setStackLayoutTranslationX(stackTrans)
                        }
                        lastTransBeforeQuickSwitch = mTransX
                        child.setStackTranslationBeforeQuickSwitch(child.stackLayoutTranslationX)
                        child.setRealTranslationBeforeQuickSwitch(mTransX - 0f)
                        return 0f
                    } else {
                        if (distanceFromCenter == 1) {
                            interpolator = Interpolators.DEACCEL_0_7
                            // Only the running task, once switchToTaskView is set, scales from
                            // matrixScrollRatio so it continues from its window size. Every other
                            // child scales from the start scale captured at the first frame.
                            if (!switchToTaskView || index != (this as RecentsView<*, *>).runningTaskIndex) {
                                updateScaleDimAlpha(child, 1.02f, 0.0f, 1.0f, 0.0f, 0.0f)
                            } else {
                                scale = Utilities.mapToRange(mTransX, transAtSwitchToTaskView, xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f, matrixScrollRatio, 1.02f, DE_CELERATE_INTERPOLATOR)
                                updateScaleDimAlpha(child, scale, 0.0f, 1.0f, 0.0f, 1.0f)
                            }
                        } else if (distanceFromCenter == 0) {
                            interpolator = Interpolators.DEACCEL_0_7
                            if (!switchToTaskView || index != (this as RecentsView<*, *>).runningTaskIndex) {
                                val progress = mTransX
                                val start = TaskStackLayoutAlgorithm.mFromMin[0]
                                val end = xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f
                                val startScale = TaskStackLayoutAlgorithm.mScaleFromMin[0]
                                scale = ErrorLogger2.mapToRange(progress, start, end, startScale, 1.0f)
                                updateScaleDimAlpha(child, scale, 0.0f, 1.0f, 1.0f, 1.0f)
                            } else {
                                scale = Utilities.mapToRange(mTransX, transAtSwitchToTaskView, xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f, matrixScrollRatio, 1.0f, DE_CELERATE_INTERPOLATOR)
                                updateScaleDimAlpha(child, scale, 0.0f, 1.0f, 0.0f, 1.0f)
                            }
                        } else if (distanceFromCenter == -1) {
                            interpolator = Interpolators.DEACCEL_0_65
                            scale = if (!switchToTaskView || index != (this as RecentsView<*, *>).runningTaskIndex) {
                                val progress = mTransX
                                val start = TaskStackLayoutAlgorithm.mFromMin[0]
                                val end = xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f
                                val startScale = TaskStackLayoutAlgorithm.mScaleFromMin[1]
                                ErrorLogger2.mapToRange(progress, start, end, startScale, 0.96f)
                            } else {
                                Utilities.mapToRange(mTransX, transAtSwitchToTaskView, xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f, matrixScrollRatio, 0.96f, DE_CELERATE_INTERPOLATOR)
                            }
                            updateScaleDimAlpha(child, scale, 0.1f, 1.0f, 0.0f, 0.0f)
                        } else if (distanceFromCenter == -2) {
                            interpolator = Interpolators.DEACCEL_0_65
                            scale = if (!switchToTaskView || index != (this as RecentsView<*, *>).runningTaskIndex) {
                                val progress = mTransX
                                val start = TaskStackLayoutAlgorithm.mFromMin[0]
                                val end = xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f
                                val startScale = TaskStackLayoutAlgorithm.mScaleFromMin[2]
                                ErrorLogger2.mapToRange(progress, start, end, startScale, 0.93f)
                            } else {
                                ErrorLogger2.mapToRange(mTransX, transAtSwitchToTaskView, xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f, matrixScrollRatio, 0.93f)
                            }
                            updateScaleDimAlpha(child, scale, 0.2f, 1.0f, 0.0f, 0.0f)
                        } else if (distanceFromCenter <= -3) {
                            interpolator = Interpolators.DEACCEL_0_65
                            scale = if (!switchToTaskView || index != (this as RecentsView<*, *>).runningTaskIndex) {
                                val progress = mTransX
                                val start = TaskStackLayoutAlgorithm.mFromMin[0]
                                val end = xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f
                                val startScale = TaskStackLayoutAlgorithm.mScaleFromMin[3]
                                ErrorLogger2.mapToRange(progress, start, end, startScale, 0.88473594f)
                            } else {
                                ErrorLogger2.mapToRange(mTransX, transAtSwitchToTaskView, xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f, matrixScrollRatio, 0.88473594f)
                            }
                            updateScaleDimAlpha(child, scale, 0.2f, 0.0f, 0.0f, 0.0f)
                        }
                        // The final X translation eases from mFromMin[0] toward the resting stack
                        // position as mTransX moves toward the target page. The curve chosen for
                        // this child's band is used for it.
                        val newTransX = Utilities.mapToRange(mTransX, TaskStackLayoutAlgorithm.mFromMin[0], xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f, TaskStackLayoutAlgorithm.mFromMin[0], getRealTransX(mTransX, xDelta, child, index, pageLayoutOffsets), interpolator)
                        if (mCurrentPage != mNextPage) {
                            val stackTrans = Utilities.mapToRange(mTransX, TaskStackLayoutAlgorithm.mFromMin[0], xDelta * mStackLayoutNextPage * child.measuredWidth * 1.0f, stackLayoutTranslation, 0.0f, interpolator)
                            (child as TaskView).setStackLayoutTranslationX(stackTrans)
                        }
                        // These values are recorded so a later quick switch interruption can pick
                        // up from the last translation.
                        lastTransBeforeQuickSwitch = mTransX
                        child.setStackTranslationBeforeQuickSwitch(child.stackLayoutTranslationX)
                        child.setRealTranslationBeforeQuickSwitch(mTransX - newTransX)
                        return newTransX
                    }
                }
            } else {
                // When no window animation is running, the latches are reset so the next animation
                // captures fresh start values.
                resetStackLayoutTranslationXIfNeeded()
                TaskStackLayoutAlgorithm.mIsFirst[0] = true
                TaskStackLayoutAlgorithm.mIsFirst[1] = true
                TaskStackLayoutAlgorithm.mIsFirst[2] = true
                TaskStackLayoutAlgorithm.mIsFirst[3] = true
                // Only an overscroll past the first page, which is positive mTransX in LTR and
                // negative in RTL, is damped below. Any other scroll uses the normal real
                // translation.
                if (!(mIsRtl && mTransX < 0f) && !(!mIsRtl && mTransX > 0f)) {
                    return getRealTransX(mTransX, xDelta, child, index, pageLayoutOffsets)
                }
                // On overscroll the top three children follow at 1, 1/2.5 and 1/3 of the drag.
                // Each is capped at a fraction of its width, so deeper children spread less and
                // from the fourth onward they do not move.
                val newFactor: Float = when (index) {
                    0 -> -xDelta * (min(abs(mTransX), child.measuredWidth * 0.35f))
                    1 -> -xDelta * (min(abs(mTransX / 2.5f), child.measuredWidth * 0.105639994f))
                    2 -> -xDelta * (min(abs(mTransX / 3.0f), child.measuredWidth * 0.041570008f))
                    else -> 0f
                }
                val childRecentsView = this as? OplusRecentsViewImpl
                childRecentsView?.let {
                    if (it.runningTaskTileHidden) {
                        val taskView = child as? OplusStackTaskView
                        taskView?.let { taskView ->
                            if (taskView.taskViewId == it.hiddenTaskId)
                                // The hidden running task gets only the overscroll factor, with no
                                // alpha changes.
                                return newFactor
                        }
                    }
                }
                val offsetX = newFactor + pageLayoutOffsets[index].mLayoutOffsetX
                // Once a child is pushed more than 0.30843 of its width from its slot, it fades
                // out linearly over a further 0.04152 widths and reaches zero at 0.35 widths.
                // Values of 0.03 or below snap to 0. For index 0 only the header fades.
                if (abs(offsetX) > child.measuredWidth * 0.30843f) {
                    if (index != 0) {
                        child as TaskView
                        val alpha = ((child.measuredWidth * 0.35f - abs(offsetX)) / (child.measuredWidth * 0.04152f))
                        child.setStableAlpha(if (alpha > 0.03f) alpha else 0f)
                    } else {
                        child as TaskView
                        val alpha = (child.measuredWidth * 0.35f - abs(offsetX)) / (child.measuredWidth * 0.04152f)
                        child.mHeader.alpha = if (alpha > 0.03f) alpha else 0f
                    }
                } else {
                    child as TaskView
                    val task = child.task
                    // The task being removed keeps its alpha so the removal animation is not
                    // overridden. A header whose show animation has already started is also left
                    // alone.
                    if (task == null || task.id != RecentsViewAnimUtil.mRemovingTaskId) {
                        child.setStableAlpha(1f)
                        if (child is OplusTaskViewImpl) {
                            val taskHeaderViewAnimation = (child as OplusTaskViewImpl).headerAnimation
                            if (taskHeaderViewAnimation == null || !taskHeaderViewAnimation.isShownStarted) {
                                (child as OplusTaskViewImpl).mHeader.alpha = 1f
                            }
                        } else {
                            child.mHeader.alpha = 1f
                        }
                    }
                }
                return newFactor
            }
        }
    }

    var isWindowAnimationRunning: Boolean = false

    companion object {
        private val DE_CELERATE_INTERPOLATOR = DecelerateInterpolator(0.7f)
    }
}
