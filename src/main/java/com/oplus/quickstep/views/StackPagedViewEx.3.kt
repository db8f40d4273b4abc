package com.oplus.quickstep.views

import android.content.Context
import android.os.Debug
import android.view.View
import android.view.ViewDebug
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import com.android.common.config.ErrorLogger2
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.compat.AccessibilityManagerCompat
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.OverScroller
import com.android.launcher3.views.ActivityContext
import com.android.quickstep.GestureState
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.anim.recents.RecentInterruptAnimConfig
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskViewInterruptSpringAnimController
import java.util.ArrayList

abstract class StackPagedViewEx : ViewGroup, IRecentsViewDelegate {
    companion object {
        private const val TAG: String = "StackPagedViewEx"
        private val DE_CELERATE_INTERPOLATOR: DecelerateInterpolator = DecelerateInterpolator(0.7f)
    }

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    protected var mCurrentPage: Int = 0

    private var mCurrentScrollOverPage: Int = 0

    private var mMinSnapVelocity: Int = 0

    private var mFlingThresholdVelocity: Int = 0

    private var mEasyFlingThresholdVelocity: Int = 0

    private var mMinFlingVelocity: Int = 0

    private var mPageSnapAnimationDuration: Int = 0

    @JvmField
    var mIsBeingDragged: Boolean = false

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mTransX: Float = 0f

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mTransY: Float = 0f

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mNextPage: Int = -1

    private var mInterruptAnimNextPage: Int = -1

    lateinit var mOrientationHandler: PagedOrientationHandler

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mIsRtl: Boolean = false

    lateinit var mScroller: OverScroller

    constructor(context: Context) : super(context)

    private fun tryUpdateInterruptSpringTargetsAndGetTrans(
        child: View,
        index: Int,
        pageLayoutOffsets: Array<StackChildLayoutParams>,
        delta: Int,
        isPortrait: Boolean
    ): Float? {
        // Returns null when no interrupt spring owns the child's translation, and the caller then
        // uses its normal layout path.
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return null
        }

        val interruptSpringCtrl: TaskViewInterruptSpringAnimController = getInterruptSpringCtrl()
        if (!interruptSpringCtrl.isTileOrStackTransitionAnimRunning()) {
            return null
        }

        val oplusSwipeUpHandler = getOplusSwipeUpHandler()
        if (oplusSwipeUpHandler != null && oplusSwipeUpHandler.isFirstMenuKeyQuickSwitch()) {
            return null
        }

        // A running tile-to-stack spring is retuned from the scroller's current velocity and fling
        // state, then its targets are recomputed against the latest container translation.
        val tileToStackAnim = getInterruptSpringCtrl().tileToStackSpringAnim
        if (tileToStackAnim != null && tileToStackAnim.isRunning()) {
            getInterruptSpringCtrl().tileToStackSpringAnim?.setSpringConfigProvider(null)

            val springConfig = RecentInterruptAnimConfig.getTileToStackSpringConfig(
                Math.abs(mScroller.getCurrVelocity()),
                mScroller.isInFling()
            )

            getInterruptSpringCtrl().tileToStackSpringAnim?.setSpringConfig(
                springConfig.stiffness,
                springConfig.dampingRatio,
                springConfig.minimumVisibleChange ?: 1f
            )

            getInterruptSpringCtrl().tileToStackSpringAnim?.updateTargets { taskView, taskIndex ->
                getInterruptSpringCtrl().getTileToStackLayoutFinalTranslation(
                    taskView,
                    taskIndex,
                    if (isPortrait) mTransX else mTransY
                )
            }

            return if (isPortrait) {
                getRealTransX(mTransX, delta, child, index, pageLayoutOffsets)
            } else {
                getRealTransY(mTransY, delta, child, index, pageLayoutOffsets).toFloat()
            }
        }

        // A running stack-to-tile spring gets the default config, and the raw container
        // translation is returned without any per-child adjustment.
        val stackToTileAnim = interruptSpringCtrl.stackToTileSpringAnim
        if (stackToTileAnim != null && stackToTileAnim.isRunning()) {
            getInterruptSpringCtrl().stackToTileSpringAnim?.setSpringConfigProvider(null)

            getInterruptSpringCtrl().stackToTileSpringAnim?.setSpringConfig(
                RecentInterruptAnimConfig.AnimationScene.Default.springConfig.stiffness,
                RecentInterruptAnimConfig.AnimationScene.Default.springConfig.dampingRatio
            )

            interruptSpringCtrl.stackToTileSpringAnim?.updateTargets { taskView, taskIndex ->
                val interruptAnimNextPage = mInterruptAnimNextPage
                interruptSpringCtrl.getStackToTileLayoutFinalTranslation(
                    taskView,
                    taskIndex,
                    if (isPortrait) mTransX else mTransY
                )
            }

            return if (isPortrait) mTransX else mTransY
        }

        return null;
    }

    private fun updateChildLayoutOffset(
        child: View,
        newOffsetX: Float,
        newOffsetY: Float,
        oldStackLayoutX: Float,
        oldStackLayoutY: Float
    ) {
        updateSingleAxisOffset(child, newOffsetX, oldStackLayoutX, true)
        updateSingleAxisOffset(child, newOffsetY, oldStackLayoutY, false)
    }

    private fun updateSingleAxisOffset(
        child: View,
        newOffset: Float,
        oldstackTranslation: Float,
        isXAxis: Boolean
    ) {
        // Only TaskView children carry layout offsets; other children are ignored.
        val taskView = child as? TaskView ?: return

        val currentOffset =
            if (isXAxis) (child as TaskView).layoutOffsetX else (child as TaskView).layoutOffsetY
        val stackTranslation =
            if (isXAxis) taskView.stackLayoutTranslationX else taskView.stackLayoutTranslationY
        val dimension =
            if (isXAxis) (child as TaskView).measuredWidth.toFloat() else (child as TaskView).measuredHeight.toFloat()
        // The threshold scales with child size, and the factor differs per axis. For example, a
        // 500px wide child gives 1140px on X.
        val threshold = dimension * if (isXAxis) 2.28f else 2.37f

        val hasOffsetChanged = currentOffset != newOffset
        val hasTranslationChanged = stackTranslation != oldstackTranslation

        // Skips the update entirely when neither the offset nor the stack translation moved since
        // last time.
        if (!hasOffsetChanged && !hasTranslationChanged) {
            return
        }

        if (!shouldUpdateOffset(currentOffset, newOffset, stackTranslation, threshold)) {
            return
        }

        handleOffsetUpdate(child, newOffset, currentOffset, isXAxis)
    }

    private fun updateVelocityValues() {
        val res = resources
        mFlingThresholdVelocity = res.getDimensionPixelSize(R.dimen.fling_threshold_velocity)
        mEasyFlingThresholdVelocity =
            res.getDimensionPixelSize(R.dimen.easy_fling_threshold_velocity)
        mMinFlingVelocity = res.getDimensionPixelSize(R.dimen.min_fling_velocity)
        mMinSnapVelocity = res.getDimensionPixelSize(R.dimen.min_page_snap_velocity)
        mPageSnapAnimationDuration =
            res.getInteger(R.integer.config_pageSnapAnimationDuration)
    }

    open fun abortScrollIfNeed() {
    }

    fun abortScrollerAnimation() {
        abortScrollerAnimation(true)
    }

    override fun addFocusables(views: ArrayList<View>, direction: Int, focusableMode: Int) {
        // With FOCUS_BLOCK_DESCENDANTS set, no page adds focusables.
        if (descendantFocusability == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
            return
        }
        // Collects focusables from the pages at the next page and from the neighbouring pages in
        // the requested direction.
        getPageIndices(getNextPage()).addAll(getNeighbourPageIndices(direction))
            .forEach { pageIndex ->
                getPageAt(pageIndex).addFocusables(views, direction, focusableMode)
            }
    }

    open fun allowFlingWhenFreeScroll(): Boolean {
        return true
    }

    open fun allowSnapWhenCancelEvent(): Boolean {
        return true
    }

    fun announcePageForAccessibility() {
        if (AccessibilityManagerCompat.isAccessibilityEnabled(getContext())) {
            announceForAccessibility(getCurrentPageDescription())
        }
    }

    fun canAnnouncePageDescription(): Boolean {
        return true
    }

    fun canScroll(absVScroll: Float, absHScroll: Float): Boolean {
        val activityContext = ActivityContext.lookupContext(getContext())
        val topOpenView =
            AbstractFloatingView.getTopOpenView<AbstractFloatingView?>(activityContext)
        // Scrolling is refused while any floating view is open on top.
        if (topOpenView != null) {
            return false
        }
        return true
    }

    open fun canScrollByTouch(): Boolean {
        return true
    }

    open fun canUpdateCurrentScroll(): Boolean {
        return true
    }

    fun cancelCurrentPageLongPress() {
        // Cancels a pending long press on every visible page, not only the current one.
        forEachVisiblePage(CurrentPageLongPressCanceller())
    }

    override fun computeScroll() {
        computeScrollHelper()
    }

    open fun computeScrollHelper(): Boolean {
        // Applied before computeScrollOffset, so the read of exact or integer position below uses
        // the current setting.
        switchEnableScrollerUpdateExactPosition()
        val wasFinished = mScroller.isFinished()
        if (mScroller.computeScrollOffset()) {
            val progress: Float = mScroller.getInterpolator()
                .getInterpolation(mScroller.timePassed().toFloat() / mScroller.getDuration())
            // This stacked-offset path runs only while the legacy to-recents animation settles on
            // the page it started on; when interrupt spring animations are enabled, springs drive
            // the children instead.
            if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()
                && this is RecentsView<*, *>
                && isToRecentsAnimationRunning()
                && this.mCurrentPage == mNextPage
            ) {
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(TAG, "computeScrollHelper progress = " + progress)
                }
                // While the to-recents animation runs, the stacked children are laid out
                // from their stacked offsets towards their final positions.
                val newPos = ErrorLogger2.interpolate(
                    progress,
                    0f,
                    1f,
                    mScroller.getStartPos().toFloat(),
                    mScroller.getFinalX().toFloat()
                )
                val unboundedPos = computeUnboundedNewPrimaryOffset(newPos)
                var childProgress = progress
                // Guards the division below: when the scroll has zero length, childProgress stays
                // equal to the interpolated time progress instead of dividing by zero.
                if ((mScroller.getFinalX() - mScroller.getStartPos()) != 0) {
                    // Rescales the unbounded offset back into scroll progress, so a child's
                    // stacked offset follows the position actually reached rather than the eased
                    // time.
                    childProgress = (unboundedPos - mScroller.getStartPos()) /
                            (mScroller.getFinalX() - mScroller.getStartPos())
                }
                // Stack offsets point toward the start of the list; the sign flips for
                // right-to-left layouts.
                val direction = if (mIsRtl) 1 else -1
                for (index in 0 until (this as RecentsView<*, *>).childCount) {
                    val child = getChildAt(index)
                    if (mOrientationHandler === PagedOrientationHandler.PORTRAIT) {
                        // Index 0 stays in place. For index 1 in portrait, with a 1000px wide
                        // child and 40px page spacing, the start offset is -(244.36 - 1040) =
                        // 795.64 when the layout is left-to-right.
                        val y: Float = when (index) {
                            0 -> 0f
                            1 -> direction * (child.measuredWidth * 0.24436f - (child.measuredWidth + getPageSpacing()) * index)
                            2 -> direction * (child.measuredWidth * 0.30843f - (child.measuredWidth + getPageSpacing()) * index)
                            else -> direction * (child.measuredWidth * 0.35f - (child.measuredWidth + getPageSpacing()) * index)
                        }
                        // Eases each child from its stacked start offset y to 0 over the whole
                        // scroll, so every child reaches its laid-out position when childProgress
                        // reaches 1.
                        val newStackLayoutTranslationX = Utilities.mapToRange(
                            childProgress,
                            0f,
                            1f,
                            y,
                            0f,
                            DE_CELERATE_INTERPOLATOR
                        )
                        (if ((child is TaskView)) child else null)?.stackLayoutTranslationX =
                            newStackLayoutTranslationX
                        (if ((child is TaskView)) child else null)?.applyTranslationX()
                    } else {
                        // Landscape stacks along the vertical axis, using measured height and one
                        // more distinct fraction than portrait before the shared fallback.
                        val y: Float = when (index) {
                            0 -> 0f
                            1 -> direction * (child.measuredHeight * 0.198572f - (child.measuredHeight + getPageSpacing()) * index)
                            2 -> direction * (child.measuredHeight * 0.336819f - (child.measuredHeight + getPageSpacing()) * index)
                            3 -> direction * (child.measuredHeight * 0.414775f - (child.measuredHeight + getPageSpacing()) * index)
                            else -> direction * (child.measuredHeight * 0.43247f - (child.measuredHeight + getPageSpacing()) * index)
                        }
                        val newStackLayoutTranslationY = Utilities.mapToRange(
                            childProgress,
                            0f,
                            1f,
                            y,
                            0f,
                            DE_CELERATE_INTERPOLATOR
                        )
                        (if ((child is TaskView)) child else null)?.stackLayoutTranslationY =
                            newStackLayoutTranslationY
                        (if ((child is TaskView)) child else null)?.applyTranslationY()
                    }
                }
                // The container is moved to the interpolated scroll position only after every
                // child's stack translation has been updated for this frame.
                mOrientationHandler.setPrimary(
                    this,
                    PagedOrientationHandler.STACK_CONTAINER_TRANS_TO,
                    newPos
                )
            } else {
                val oldPos = mOrientationHandler.getPrimaryTrans(this)
                // Uses the fractional position when exact tracking is on, which avoids 1px steps
                // at the end of slow scrolls.
                val newPos = if (mScroller.isEnableExactCurrentPosition()) {
                    mScroller.getCurrXF()
                } else {
                    mScroller.getCurrX().toFloat()
                }
                // When the position has not changed, no setPrimary call is made. The scroll-change
                // listener is still notified once, on the frame where the scroller switches from
                // running to finished.
                if (oldPos == newPos) {
                    if (!wasFinished && mScroller.isFinished()) {
                        RecentsViewAnimUtil.getRecentViewScrollChangeListener()?.let {
                            it.onScrollChanged()
                        }
                    }
                } else {
                    mOrientationHandler.setPrimary(
                        this,
                        PagedOrientationHandler.STACK_CONTAINER_TRANS_TO,
                        newPos
                    )
                }
                if (LogUtils.isLoggableVerbose()) {
                    val startPos = mScroller.getStartPos()
                    val finalX = mScroller.getFinalX()
                    val callers = Debug.getCallers(20)
                    LogUtils.v(
                        TAG,
                        "computeScrollHelper: oldPos = " + oldPos + ", newPos = " + newPos +
                                ", progress = " + progress + ", start = " + startPos +
                                ", finalX: " + finalX + ", callers = " + callers
                    )
                }
            }

            // Keep on drawing until the animation has finished.
            invalidate()
            return true
        }

        // With no pending page, the page-settle work below runs only for a RecentsView in OVERVIEW
        // that holds exactly one child; otherwise scrolling is reported as idle.
        if (mNextPage == -1) {
            if (this !is RecentsView<*, *>) {
                return false
            }
            if (this.mActivity.getStateManager().getState() != LauncherState.OVERVIEW || this.childCount != 1) {
                return false
            }
        }

        sendScrollAccessibilityEvent()
        // The page might be the same
        val oldPage: Int = mCurrentPage
        // Assigns mCurrentPage before clearing mNextPage, so the listeners called below see the
        // settled page and get the previous one as oldPage.
        mCurrentPage = validateNewPage(mNextPage)
        mCurrentScrollOverPage = mCurrentPage
        mNextPage = -1
        notifyPageSwitchListener(oldPage)
        onScrollEndUpdatePage(oldPage)

        if (!mIsBeingDragged) {
            pageEndTransition()
        }
        // Notify the user when the page changes
        if (canAnnouncePageDescription()) {
            announcePageForAccessibility()
        }

        // After settling, a quick-search-box task at index 0 is removed. The current page moves
        // back by one, never below 0, so it keeps pointing at the same task.
        if (this is OplusRecentsViewImpl && !mIsBeingDragged) {
            val oplusRecentsView = this as OplusRecentsViewImpl
            if (((oplusRecentsView.getCurrentGestureState()
                    ?.getEndTarget() == GestureState.GestureEndTarget.RECENTS)
                        || (DisplayController.getNavigationMode(oplusRecentsView.mActivity) != DisplayController.NavigationMode.NO_BUTTON)
                        ) && !OplusGridRecentsConfig.isEnable()
            ) {
                val taskViewAt = oplusRecentsView.getTaskViewAt(0)
                if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(taskViewAt?.task)) {
                    mCurrentPage = if (mCurrentPage > 0) mCurrentPage - 1 else 0
                    oplusRecentsView.removeView(taskViewAt)
                    oplusRecentsView.setNeedChangeFirstIndex(false)
                }
            }
        }

        return false
    }

}
