package com.oplus.quickstep.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewDebug
import android.view.ViewGroup
import androidx.room.h_2
import com.android.common.config.InterpolateUtils
import com.android.common.config.LogMessageBuilder
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.Launcher
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.Utilities
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.OverScroller
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate
import com.oplus.quickstep.delegates.touch.GridTouchDelegate
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.quickstep.utils.VirtualBtnToRecentContinuationHelper
import com.oplus.quickstep.utils.shouldInterruptRecentsAnim
import geometry.GeometryUtils
import kotlin.math.abs

abstract class StackPagedViewEx @kotlin.jvm.JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr), IRecentsViewDelegate {
    fun interface ComputePageScrollsLogic {
        /**
         * Called on each child to determine if it should be included in the page offsets
         * calculation.
         */
        fun shouldIncludeView(view: View): Boolean
    }

    @JvmField
    protected var mAllowOverScroll: Boolean = false

    @JvmField
    @ViewDebug.ExportedProperty(category = "launcher")
    protected var mCurrentPage: Int = 0
    private var mCurrentScrollOverPage: Int = 0
    @JvmField
    var mFreeScroll: Boolean = false
    @JvmField
    var mIsBeingDragged: Boolean = false
    private var mIsLimitedFreeScroll: Boolean = false

    @JvmField
    @ViewDebug.ExportedProperty(category = "launcher")
    var mIsRtl: Boolean = false

    @JvmField
    @ViewDebug.ExportedProperty(category = "launcher")
    var mMaxScroll = 0

    @JvmField
    @ViewDebug.ExportedProperty(category = "launcher")
    var mMinScroll = 0

    lateinit var mOrientationHandler: PagedOrientationHandler
    lateinit var mScroller: OverScroller
    private var mPageLayoutOffsets: Array<StackChildLayoutParams>? = null
    private var mPageSlop = 0

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mNextPage = -1
    private var mStackLayoutNextPage = -1

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mTransX = 0f

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mTransY = 0f

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mTransZ = 0f

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mUnboundedOffset = 0f
    private var mWasInOverScroll = false
    private var switchToTaskView = false
    private var transAtSwitchToTaskView = 0f
    fun transTo(x: Float, y: Float) {
        val primaryOffset = mOrientationHandler.getPrimaryValue(x, y)
        val secondaryOffset = mOrientationHandler.getSecondaryValue(x, y)
        mUnboundedOffset = primaryOffset
        val xOffset = mUnboundedOffset
        // Which bound counts as the left edge flips with layout direction: in RTL the minimum
        // scroll is the leading edge, otherwise the maximum is.
        var outOfLeftBounds = if (mIsRtl) xOffset < mMinScroll else xOffset > mMaxScroll
        var outOfRightBounds = if (mIsRtl) xOffset > mMaxScroll else xOffset < mMinScroll
        if (outOfLeftBounds || outOfRightBounds) {
            val newPrimaryOffset = computeUnboundedNewPrimaryOffset(primaryOffset)
            // Limited free scroll never records overscroll, so leaving it always forwards the
            // clamped offset without the duplicate check below.
            if (mIsLimitedFreeScroll) {
                mWasInOverScroll = false
                mOrientationHandler.delegateTransTo(this, newPrimaryOffset, secondaryOffset)
            } else {
                // The variable is reused to hold whether the previous call was already in
                // overscroll, so its bounds meaning no longer applies below this line.
                outOfRightBounds = mWasInOverScroll
                if (mAllowOverScroll) {
                    mWasInOverScroll = true
                }
                val originPrimaryTrans = mOrientationHandler.getPrimaryValue(mTransX, mTransY)
                val orginSecondaryTrans = mOrientationHandler.getSecondaryValue(mTransX, mTransY)
                // The first transition into overscroll always forwards the offset; once
                // mWasInOverScroll is set, a repeat of the same primary and secondary values is
                // skipped so overscroll does not re-dispatch identical translations.
                if (newPrimaryOffset != originPrimaryTrans || orginSecondaryTrans != secondaryOffset || !outOfRightBounds) {
                    mOrientationHandler.delegateTransTo(this, newPrimaryOffset, secondaryOffset)
                }
            }
            linkPanoramaViewTrans(newPrimaryOffset, secondaryOffset)
        } else {
            // Back inside the scroll range, limited free scroll and the overscroll marker are both
            // cleared so the next out-of-bounds move starts fresh.
            setLimitedFreeScroll(false)
            mWasInOverScroll = false
            transToInner(x, y)
            linkPanoramaViewTrans(x, y)
        }
        // Outside stack layout the scroll listeners are notified of the raw position, including
        // any overscroll portion.
        if (!CommonSettingsValueProxy.isStackLayout()) {
            onRecentsScrollTo(x, y)
        }
    }

    fun transToInner(x: Float, y: Float) {
        val originTransX = mTransX
        val originTransY = mTransY
        mTransX = x
        mTransY = y
        // The new translation is stored before the early return, so an intercepted update still
        // becomes the base for the next call.
        if (interceptOffsetUpdate(x, y, originTransX, originTransY)) {
            return
        }
        val stackLayout = CommonSettingsValueProxy.isStackLayout()
        val childCount = childCount
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child is LayoutOffsetableView && SIMPLE_SCROLL_LOGIC.shouldIncludeView(child as View)) {
                var offsetX: Float
                var offsetY: Float
                if (!stackLayout) {
                    // Offsets may not be computed yet; children are then left untouched until
                    // updatePageLayoutOffsets fills the array.
                    val stackChildLayoutParams = if (mPageLayoutOffsets != null) mPageLayoutOffsets!![index] else null
                    if (stackChildLayoutParams != null) {
                        // A task view that is not drawing keeps its current alpha while being
                        // moved.
                        val needSetAlpha = !(child is OplusTaskViewImpl && !child.dispatchDrawVisible)
                        val childview = child as LayoutOffsetableView
                        childview.setLayoutOffsetX(stackChildLayoutParams.mLayoutOffsetX + mTransX, needSetAlpha)
                        childview.setLayoutOffsetY(stackChildLayoutParams.mLayoutOffsetY + mTransY, needSetAlpha)
                    }
                } else {
                    val oldX: Float
                    val oldY: Float
                    val scale = 100
                    // Earlier children sit higher in Z: with 5 children, index 0 gets 500 and
                    // index 4 gets 100, so the first page draws on top.
                    mTransZ = (childCount - index) * scale.toFloat()
                    (child as LayoutOffsetableView).setLayoutOffsetZ(mTransZ)
                    if (child is TaskView) {
                        oldX = (child as TaskView).stackLayoutTranslationX
                        oldY = (child as TaskView).stackLayoutTranslationY
                    } else {
                        oldX = 0f
                        oldY = 0f
                    }
                    if (mOrientationHandler === PagedOrientationHandler.PORTRAIT) {
                        // In stack layout the array is dereferenced without a null check, so
                        // offsets must be computed before any translation happens in that mode.
                        offsetX = mPageLayoutOffsets!![index].mLayoutOffsetX + computeRealTransX(child, index, mPageLayoutOffsets!!)
                        offsetY = mPageLayoutOffsets!![index].mLayoutOffsetY + mTransY
                        // Distance of this child from the target stack page, in pages; negative
                        // values lie after the target.
                        val offset = mStackLayoutNextPage - index
                        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim() && switchToTaskView
                            && this is OplusRecentsViewImpl && TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
                            // Only the running task, and only when it is not already the first
                            // page, is animated from its window position during the switch.
                            val startIndex = index == (this as OplusRecentsViewImpl).getRunningTaskIndex() && (this as OplusRecentsViewImpl).getRunningTaskIndex() != 0
                            if (startIndex) {
                                val windowMatrix = (this as OplusRecentsViewImpl).windowMatrix
                                // Horizontal start of the snapshot: with a window scale of 0.8 and
                                // width 1000, (0.8 - 1) * 1000 / 2 = -100, plus the window
                                // translation.
                                val snapshotStartX = (windowMatrix[0] - 1) * (this as OplusRecentsViewImpl).getMeasuredWidth() / 2f + windowMatrix[2]
                                val direction = if (mIsRtl) 1 else -1
                                // Each fraction of the child width sets where the running task
                                // lands relative to its stack slot for that page distance; 0 keeps
                                // it in place.
                                val xTansFraction = when (offset) {
                                    -2 -> {
                                        -direction * (child.getMeasuredWidth() * 0.30843f)
                                    }
                                    -1 -> {
                                        -direction * (child.getMeasuredWidth() * 0.24436f)
                                    }
                                    0 -> {
                                        0f
                                    }
                                    1 -> {
                                        direction * (child.getMeasuredWidth() * 0.85188f)
                                    }
                                    else -> {
                                        -direction * (child.getMeasuredWidth() * 0.35f)
                                    }
                                }
                                // The stack translation already applied to the child is subtracted
                                // so the interpolated value ends up as an absolute position.
                                offsetX = InterpolateUtils.interpolateOffset(
                                    mTransX,
                                    transAtSwitchToTaskView,
                                    (mStackLayoutNextPage * direction * child.getMeasuredWidth()).toFloat(),
                                    snapshotStartX,
                                    xTansFraction) - (child as TaskView).getStackLayoutTranslationX()
                                val windowMatrix1 = (this as OplusRecentsViewImpl).windowMatrix
                                val windowYToBottom = GeometryUtils.computeScaledOffset(windowMatrix1[0], (this as OplusRecentsViewImpl).getMeasuredHeight(), 2f, windowMatrix1[5])
                                val snapshotStartY = windowYToBottom - ((child as TaskView).getPivotY() + (child as TaskView).getTop() - (child as TaskView).mHeader.getMeasuredHeight())
                                offsetY = InterpolateUtils.interpolateOffset(mTransX, transAtSwitchToTaskView, ((child as TaskView).getMeasuredWidth() * (mStackLayoutNextPage * direction)).toFloat(), snapshotStartY, 0f)
                            }
                        }
                    } else {
                        offsetX = mPageLayoutOffsets!![index].mLayoutOffsetX + mTransX
                        offsetY = mPageLayoutOffsets!![index].mLayoutOffsetY + computeRealTransY(child, index, mPageLayoutOffsets!!).toFloat()
                        val offset = mStackLayoutNextPage - index
                        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim() && switchToTaskView
                            && this is OplusRecentsViewImpl && TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
                            val startIndex = index == (this as OplusRecentsViewImpl).getRunningTaskIndex() && (this as OplusRecentsViewImpl).getRunningTaskIndex() != 0
                            if (startIndex) {
                                val taskView = child as TaskView
                                val windowMatrix = (this as OplusRecentsViewImpl).windowMatrix
                                val snapshotStartX = (windowMatrix[0] - 1) * (this as OplusRecentsViewImpl).getMeasuredWidth() / 2 + windowMatrix[5]
                                val direction = if (mIsRtl) 1 else -1
                                offsetX = InterpolateUtils.interpolateOffset(mTransY, transAtSwitchToTaskView, (mStackLayoutNextPage * direction * taskView.getMeasuredHeight()).toFloat(), snapshotStartX, 0f)

                                val windowMatrix1 = (this as OplusRecentsViewImpl).windowMatrix
                                // Portrait and landscape read different matrix entries because the
                                // primary axis is vertical here.
                                val windowPivotY = windowMatrix1[2] + windowMatrix1[0] * (getMeasuredHeight() / taskView.getMeasuredHeight()) * getPivotY()
                                val snapshotStartY = windowPivotY - (taskView.getPivotY() + taskView.getTop())
                                val yTransFraction = when (offset) {
                                    -3 -> {
                                        taskView.getMeasuredHeight() * 0.414775f * -direction
                                    }
                                    -2 -> {
                                        taskView.getMeasuredHeight() * 0.336819f * -direction
                                    }
                                    -1 -> {
                                        taskView.getMeasuredHeight() * 0.198572f * -direction
                                    }
                                    0 -> {
                                        0f
                                    }
                                    1 -> {
                                        taskView.getMeasuredHeight() * 0.8677f * direction
                                    }
                                    else -> {
                                        taskView.getMeasuredHeight() * 0.43247f * -direction
                                    }
                                }
                                offsetY = InterpolateUtils.interpolateOffset(mTransY, transAtSwitchToTaskView, (taskView.getMeasuredHeight() * (mStackLayoutNextPage * direction)).toFloat(), snapshotStartY, yTransFraction) - taskView.getStackLayoutTranslationY()
                            }
                        }
                    }
                    // The previous stack translation is passed along so the child can derive its
                    // change from the old position.
                    updateChildLayoutOffset(child, offsetX, offsetY, oldX, oldY)
                }
            }
        }
        onTransToInner(x, y, originTransX, originTransY)
    }

    open fun updateIsBeingDraggedOnTouchDown(ev: MotionEvent) {
        // A fling within a third of the page slop of its end counts as finished, so a touch then
        // does not start a drag.
        val finishedScrolling = abs(mScroller.finalX - mScroller.currX) < mPageSlop / 3 ||
            mScroller.isFinished
        val activity: BaseQuickstepLauncher? = Launcher.ACTIVITY_TRACKER.createdActivity as com.android.launcher.Launcher?
        val appTransitionManager: QuickstepTransitionManager? = activity?.appTransitionManager
        val toHomeAnimRecord: AnimationRecord? = appTransitionManager?.getToRecentsAnimRecord()
        val set: MultiAnimatorSet? = toHomeAnimRecord?.getAnimatorSet()
        // True only while the to-recents animator set exists and is running; any missing link in
        // the chain counts as not running.
        val isRecentsAnimRunning = activity != null && appTransitionManager != null && toHomeAnimRecord != null && set != null && set.isRunning()

        if (finishedScrolling) {
            setIsBeingDragged(false)
            // A scroll that is nearly done is snapped to its target page, unless in free scroll or
            // while the recents animation still controls the view.
            if (!mScroller.isFinished && !mFreeScroll && !isRecentsAnimRunning) {
                setCurrentPage(getNextPage())
                pageEndTransition()
            }
        } else if (!AppSwipeToRecentContinuationHelper.isContinuationScrollAnimRunning()
            && !GridTouchDelegate.isHandlingGridTaskViewTouch
            && !VirtualBtnToRecentContinuationHelper.isContinuationFocusToNextPageAnimRunning()
            && !shouldInterruptRecentsAnim(this)
            && getInterruptSpringCtrl().getTileToStackSpringAnim()?.isRunning() != true) {
            // A running move spring is reset first so it does not fight the finger.
            resetMoveSpringAnim()
            setIsBeingDragged(true)
        }
        h_2.a("StackPagedViewEx",
            LogMessageBuilder.build("updateIsBeingDraggedOnTouchDown mIsBeingDragged= ", mIsBeingDragged,
                " finishedScrolling= ", finishedScrolling, ", toRecentsAnimRunning:"), isRecentsAnimRunning
        )
    }

    open fun updateMinAndMaxScrollX() {
        setMinScroll(computeMinScroll())
        setMaxScroll(computeMaxScroll())
    }

    open fun updatePageLayoutOffsets(): Boolean {
        var updated = false
        if (!pageScrollsInitialized()) {
            // Offsets are rebuilt only while page scrolls are uninitialized; the array has one
            // entry per child, including GONE ones, so it can be indexed by child index.
            val newPageLayoutParams: Array<StackChildLayoutParams> = Array(childCount) { StackChildLayoutParams() }
            LogUtils.i("StackPagedViewEx", "updatePageLayoutOffsets: ")
            updated = true
            getPageOffsets(newPageLayoutParams, true, SIMPLE_SCROLL_LOGIC)
            mPageLayoutOffsets = newPageLayoutParams
        }
        return updated
    }

    /**
     * Clamps a requested page to the scroll bounds and page range, then to the leftmost page of
     * its panel group when several panels show at once.
     */
    fun validateNewPage(newPage: Int): Int {
        val valuePage = ensureWithinScrollBounds(newPage)
        // With no children this range is 0 to -1.
        var newPage = Utilities.boundToRange(valuePage, 0, getPageCount() - 1)
        if (getPanelCount() > 1) {
            newPage = getLeftmostVisiblePageForIndex(newPage)
        }
        // This page has been modified only when CommonSettingsValueProxy.isStackLayout()
        if (newPage == 0 && CommonSettingsValueProxy.isStackLayout()
            && TaskStackLayoutAlgorithm.mIsTransToStackLayout) {
            // Without a navigation bar, a first page holding the quick search box package is
            // skipped and page 1 is used instead.
            if (!DisplayController.hasNavigationBar()) {
                val child = (this@StackPagedViewEx).getChildAt(0)
                if (child is TaskView) {
                    val task: Task? = (child as TaskView).getTask()
                    if (task != null && OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(task)) {
                        newPage = 1
                    }
                }
            }
        }
        return newPage
    }

    open fun updateScaleDimAlpha(taskView: TaskView, scale: Float, dimAlpha: Float, alpha: Float, titleAlpha: Float, menuBtnAlpha: Float) {}

    fun abortScrollerAnimation(resetNextPage: Boolean) {
        mScroller.abortAnimation()
        onScrollerAnimationAborted()
        if (resetNextPage) {
            // -1 marks that no page transition is pending.
            mNextPage = -1
            pageEndTransition()
        }
    }

    open fun getDestinationPage(primaryScroll: Int): Int = getPageNearestToAnchorOfScreen(primaryScroll)

    fun getOverScrollAmount(amount: Float): Int =
        getOverScrollAmount(amount, mOrientationHandler.getPrimaryValue(measuredWidth, measuredHeight))

    fun setCurrentPage(currentPage: Int, overridePrevPage: Int) {
        // A running scroll is aborted first so its pending target page does not override the page
        // set here.
        if (!mScroller.isFinished) {
            abortScrollerAnimation(true)
        }
        // With no children the current page is kept unless the panorama layout is visible.
        if (childCount == 0 && !isPanoramaLayoutVisible()) {
            return
        }
        // -1 means the stored current page is reported as the previous one.
        val previousPage = if (overridePrevPage == -1) mCurrentPage else overridePrevPage
        mCurrentPage = validateNewPage(currentPage)
        // The overscroll page tracks the new current page so later overscroll starts from it.
        mCurrentScrollOverPage = mCurrentPage
        updateCurrentPageScroll()
        notifyPageSwitchListener(previousPage)
        invalidate()
    }

    companion object {
        /**
         * GONE children are excluded from page offset calculation; invisible ones still take a
         * page.
         */
        @JvmField
        val SIMPLE_SCROLL_LOGIC: ComputePageScrollsLogic = ComputePageScrollsLogic { view ->
            view.visibility != View.GONE
        }
    }
}
