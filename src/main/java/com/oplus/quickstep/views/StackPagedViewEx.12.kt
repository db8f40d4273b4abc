package com.oplus.quickstep.views

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewDebug
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.OverScroller
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusStackTaskView
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.anim.TaskHeaderViewAnimation
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskViewInterruptSpringAnimController
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow

abstract class StackPagedViewEx(context: Context?) :
    ViewGroup(context), IRecentsViewDelegate {

    @JvmField
    var mPageSpacing = 45

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mIsRtl = false
    private var mPageLayoutOffsets: Array<StackChildLayoutParams>? = null

    /**
     * support abstraction of vertical and horizontal
     */
    lateinit var mOrientationHandler: PagedOrientationHandler

    /**
     * stack the scrolls of each page
     */
    interface ComputePageScrollsLogic {
        /**
         * Calculate whether a view is counted to the scrolls of each page
         */
        fun shouldIncludeView(view: View?): Boolean
    }

    fun getRealTransX(
        transX: Float,
        xDelta: Int,
        child: View,
        index: Int,
        pageLayoutOffsets: Array<StackChildLayoutParams>
    ): Float {
        var scrollOffset = 0f
        // With interrupt-spring animation enabled, a pull past the first page (positive transX in
        // LTR, negative in RTL) takes the rubber-band overscroll path instead of the stacked-page
        // curve.
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            if (mIsRtl && transX < 0 || !mIsRtl && transX > 0) {
                return getOverScrollTransX(transX, xDelta, child, index, pageLayoutOffsets)
            }
        }
        if (index >= 0 && index < pageLayoutOffsets.size) {
            val xDelta2 = xDelta.toFloat()
            val fabs = transX * xDelta2 / child.measuredWidth
            // The page progress is transX * xDelta / measuredWidth truncated toward zero, less the
            // index. The branches below pick a curve by how many pages this child is from the
            // scroll position.
            if ((fabs).toInt() - index >= 1) {
                // One page or more ahead of this child, the offset grows linearly with transX,
                // starting from 0.8519 of a page at that boundary.
                scrollOffset =
                    xDelta2 * 0.8519f * child.measuredWidth + transX - child.measuredWidth * ((index + 1) * xDelta)
            } else if ((fabs).toInt() - index < -3) {
                // More than three pages behind, the child stays at its own layout offset, so the
                // subtraction at the end yields zero.
                scrollOffset = pageLayoutOffsets[index].mLayoutOffsetX
            } else if ((transX * xDelta2 / child.measuredWidth).toInt()
                - index == 0
            ) {
                // Example: with fabs2 = 0.5 and a page width of 1000, the easing gives (0.0089 +
                // 0.0760 + 0.2385) * 1000, about 323 pixels per unit of xDelta.
                val fabs2 = transX * xDelta2 / child.measuredWidth - index
                // cubic easing of the page progress
                scrollOffset = (fabs2.toDouble().pow(3.0).toFloat() * 0.0712f +
                        (fabs2.toDouble().pow(2.0).toFloat() * 0.3038f + 0.4769f * fabs2)) *
                        xDelta2 * child.measuredWidth
            } else if ((transX * xDelta2 / child.measuredWidth).toInt()
                - index == -1
            ) {
                val fabs3 = transX * xDelta2 / child.measuredWidth - index
                scrollOffset = (fabs3.toDouble().pow(3.0).toFloat() * 0.0712f +
                        (fabs3.toDouble().pow(2.0).toFloat() * 0.3038f + 0.4769f * fabs3)) *
                        xDelta2 * child.measuredWidth
            } else if ((transX * xDelta2 / child.measuredWidth).toInt()
                - index == -2
            ) {
                val fabs4 = transX * xDelta2 / child.measuredWidth - index
                scrollOffset = (fabs4.toDouble().pow(3.0).toFloat() * 0.0712f +
                        (fabs4.toDouble().pow(2.0).toFloat() * 0.3038f + 0.4769f * fabs4)) *
                        xDelta2 * child.measuredWidth
            } else if ((transX * xDelta2 / child.measuredWidth).toInt()
                - index == -3
            ) {
                // Exactly three pages behind, the child moves at a slow linear rate of 0.04152 per
                // pixel of transX, measured from the position three pages before the child.
                val b = 0.04152f
                scrollOffset =
                    b * (transX - (index - 3) * (child.measuredWidth * xDelta)) + pageLayoutOffsets[index].mLayoutOffsetX
            }
            if (LogUtils.isLoggableVerbose()) {
                val measuredWidth = child.measuredWidth
                val scrollOffset2 = pageLayoutOffsets[index].mLayoutOffsetX + scrollOffset
                LogUtils.v(
                    TAG,
                    " computeRealTransX: $transX $index $scrollOffset $measuredWidth $scrollOffset2 $paddingLeft $mPageSpacing"
                )
            }
            // The offset is returned relative to the child's layout offset, so it can be applied
            // directly as a translation.
            scrollOffset -= pageLayoutOffsets[index].mLayoutOffsetX
        }
        return scrollOffset
    }

    /**
     * Returns the position of each page
     */
    fun getPageScrolls(): IntArray? {
        // Null until layout offsets have been assigned; callers must handle a missing scroll
        // table.
        val positions = mPageLayoutOffsets ?: return null
        val scrolls: IntArray = IntArray(positions.size)
        for (i in positions.indices) {
            scrolls[i] = getPrimaryOffset(positions[i]).toInt()
        }
        return scrolls
    }

    private fun getOverScrollTransX(
        transX: Float,
        xDelta: Int,
        child: View,
        index: Int,
        pageLayoutOffsets: Array<StackChildLayoutParams>
    ): Float {
        // Only the first three pages move during overscroll, each with a smaller divisor and a
        // smaller cap. With a page width of 1000, page 0 moves at most 350 pixels, page 1 at most
        // about 106 and page 2 at most about 42. Later pages stay in place.
        val overScrollFactor = when (index) {
            0 -> -xDelta * min(abs(transX), child.measuredWidth * 0.35f)
            1 -> -xDelta * min(abs(transX / 2.5f), child.measuredWidth * 0.105639994f)
            2 -> -xDelta * min(abs(transX / 3f), child.measuredWidth * 0.041570008f)
            else -> 0f
        }
        // The hidden running-task tile and the app-to-recents drag skip the alpha updates below,
        // so they get only the translation.
        if (this is OplusRecentsViewImpl) {
            val recentsView = this
            if (recentsView.runningTaskTileHidden
                && child is OplusStackTaskView
                && child.taskViewId == recentsView.hiddenTaskId
            ) {
                return overScrollFactor
            }
        }
        if (isInAppToRecentsDraggingState()) {
            return overScrollFactor
        }
        val overScrollTransX = pageLayoutOffsets[index].mLayoutOffsetX + overScrollFactor
        // Past about 0.308 of the page width, the view fades out over the remaining span to 0.35.
        // For example, at abs = 0.329 * width, alpha = (0.35 - 0.329) / 0.04152, about 0.5. Values
        // at or below 0.03 snap to fully transparent.
        if (abs(overScrollTransX) > child.measuredWidth * 0.30843f) {
            if (index == 0) {
                // The first page fades only its header, while later pages fade the whole task
                // view.
                val header = (child as TaskView).mHeader
                val alphaScale = (child.measuredWidth * 0.35f - abs(overScrollTransX)) /
                        (child.measuredWidth * 0.04152f)
                if (alphaScale > 0.03f) {
                    header.alpha = alphaScale
                } else {
                    header.alpha = 0f
                }
            } else {
                val child1 = child as TaskView
                val alphaScale = (child.measuredWidth * 0.35f - abs(overScrollTransX)) /
                        (child.measuredWidth * 0.04152f)
                if (alphaScale > 0.03f) {
                    child1.setStableAlpha(alphaScale)
                } else {
                    child1.setStableAlpha(0f)
                }
            }
        } else {
            val child2 = child as TaskView
            val task: Task? = child2.getTask()
            // A task that is being removed keeps its current alpha so the removal animation is not
            // overridden.
            if (task == null || task.getId() != RecentsViewAnimUtil.mRemovingTaskId) {
                child2.setStableAlpha(1f)
                if (child2 is OplusTaskViewImpl) {
                    val headerAnimation: TaskHeaderViewAnimation? = child2.getHeaderAnimation()
                    // While the header's show animation is running, its alpha belongs to that
                    // animation, so the header is left alone.
                    if (headerAnimation != null && headerAnimation.isShownStarted) {
                        return overScrollFactor
                    }
                }
                child2.mHeader.alpha = 1.0f
            }
        }
        return overScrollFactor
    }

    private fun getOverScrollTransY(
        transY: Float,
        yDelta: Int,
        child: View,
        index: Int,
        pageLayoutOffsets: Array<StackChildLayoutParams>
    ): Double {
        // The vertical counterpart of getOverScrollTransX, covering four pages. Indexes above 3
        // get no overscroll, but the offset at that index is still read.
        var overScrollFactor = 0.0
        when (index) {
            0 -> {
                overScrollFactor =
                    -yDelta * min(abs(transY), child.measuredHeight * 0.43247f).toDouble()
            }
            1 -> {
                overScrollFactor =
                    -yDelta.toDouble() * min(abs(transY / 1.5f), child.measuredHeight * 0.233898f)
            }
            2 -> {
                overScrollFactor = -yDelta.toDouble() * min(abs(transY / 2.5f), child.measuredHeight * 0.095651f)
            }
            3 -> {
                overScrollFactor = -yDelta.toDouble() * min(abs(transY / 3f), child.measuredHeight * 0.01769498f)
            }
        }
        if (this is OplusRecentsViewImpl) {
            val recentsView = this
            if (recentsView.runningTaskTileHidden
                && child is OplusStackTaskView
                && child.taskViewId == recentsView.hiddenTaskId
            ) {
                return overScrollFactor
            }
        }
        if (isInAppToRecentsDraggingState()) {
            return overScrollFactor
        }
        val overScrollTransY = pageLayoutOffsets[index].mLayoutOffsetY + overScrollFactor
        // Fades out between about 0.415 and 0.432 of the child height. Unlike the horizontal path,
        // the task being removed is not exempt from the alpha reset here.
        if (abs(overScrollTransY) > child.measuredHeight * 0.414775f) {
            if (index == 0) {
                val header = (child as TaskView).mHeader
                val alphaScale = (child.measuredHeight * 0.43247f - abs(overScrollTransY.toFloat())) /
                        (child.measuredHeight * 0.01769498f)
                if (alphaScale > 0.03f) {
                    header.alpha = alphaScale
                } else {
                    header.alpha = 0f
                }
            } else {
                val child1 = child as TaskView
                val alphaScale = (child.measuredHeight * 0.43247f - abs(overScrollTransY.toFloat())) /
                        (child.measuredHeight * 0.01769498f)
                if (alphaScale > 0.03f) {
                    child1.setStableAlpha(alphaScale)
                } else {
                    child1.setStableAlpha(0f)
                }
            }
        } else {
            val child2 = child as TaskView
            child2.setStableAlpha(1f)
            if (child2 is OplusTaskViewImpl) {
                val headerAnimation: TaskHeaderViewAnimation? = child2.getHeaderAnimation()
                if (headerAnimation != null && headerAnimation.isShownStarted) {
                    return overScrollFactor
                }
            }
            child2.mHeader.alpha = 1.0f
        }
        return overScrollFactor
    }

    fun snapToPage(
        isGridLayout: Boolean,
        whichPage: Int,
        duration: Int
    ): Boolean {
        // The delta is measured from the current primary translation rather than the scroll,
        // because the animation drives translation.
        val newX = getScrollForPage(validateNewPage(whichPage))
        val delta = newX - mOrientationHandler.getPrimaryTrans(this).toInt()
        // The animator runs linearly from 0 to 1 and snapToPageUpdate maps its progress onto
        // delta. The return value is always true.
        val va = ValueAnimator.ofFloat(0f, 1f)
        va.duration = duration.toLong()
        va.interpolator = Interpolators.LINEAR
        va.addUpdateListener { animation: ValueAnimator ->
            snapToPageUpdate(delta, this, animation)
        }
        va.start()
        return true
    }

    open fun snapToPage(whichPage: Int, duration: Int, overScroller: OverScroller) : Boolean{
        return snapToPage(whichPage, duration, false, overScroller)
    }

    open fun snapToPage(
        whichPage: Int,
        duration: Int,
        immediate: Boolean,
        overScroller: OverScroller
    ): Boolean {
        val whichPage2 = validateNewPage(whichPage)
        val newX = getScrollForPage(whichPage2)
        // This snap measures the delta from the primary scroll position, unlike the
        // translation-based grid overload.
        val delta = newX - mOrientationHandler.getPrimaryScroll(this)
        var snapToPage = snapToPage(whichPage2, delta, duration, immediate)
        // After the snap starts, the recents view recomputes the swipe shift end value from the
        // running-to-next-page gap and the target running-task scale.
        if (this is OplusRecentsViewImpl) {
            val recentsView = this
            recentsView.updateSwipeShiftEndVal(
                recentsView.getDiffBetweenRunningAndNextPage(),
                recentsView.getTargetRunningTaskScale()
            )
        }
        return snapToPage
    }

    companion object {
        const val TAG = "StackPagedViewEx"
        val DE_CELERATE_INTERPOLATOR = DecelerateInterpolator(0.7f)
    }

    abstract fun currentDelegate(): IRecentsViewDelegate

    abstract fun getLaunchingTaskViewId(): Int

    abstract fun isInAppToRecentsDraggingState(): Boolean

    abstract fun isGestureAnimationStarted(): Boolean

    abstract fun isToRecentsAnimationRunning(): Boolean

    abstract fun getInterruptSpringCtrl(): TaskViewInterruptSpringAnimController?
}
