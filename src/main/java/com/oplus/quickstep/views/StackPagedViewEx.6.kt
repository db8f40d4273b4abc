package com.oplus.quickstep.views

import android.content.Context
import android.content.ContextWrapper
import android.os.Debug
import android.view.ViewDebug
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.animation.AnimationUtils
import androidx.core.view.children
import com.android.common.config.ConfigLogger
import com.android.common.config.LogMessageBuilder
import com.android.common.util.CallerLogger
import com.android.common.util.IndexLogger
import com.android.launcher.controller.DualBoolLogHelper
import com.android.launcher.effect.EffectSetting
import com.android.launcher3.BaseActivity
import com.android.launcher3.Launcher
import com.android.launcher3.PagedView
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.allapps.TaskbarAllAppsContext
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.OverScroller
import com.android.quickstep.RecentsActivity
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate

abstract class StackPagedViewEx(context: Context) : ViewGroup(context), IRecentsViewDelegate {

    var switchToRecents = false
    var switchToHome = false
    var switchToTaskView = false
    var justScrollAfterFirstQuickSwitch = false
    var lastTransBeforeQuickSwitch = 0.0f
    var transAtSwitchToTaskView = 0.0f
    var isDragScrollWhenRecentsAnim = false
    var beingDraggingByInject = false
    var deltaInSpecialCondition = 0.0f
    var velocityInSpecialCondition = 0
    var forceUpdateCurrentPage = false
    var isLastFocusedOnTaskView = false
    var overScrollAmount = 0.0f
    var isInitialized = false

    private var mTargetScrollDelta = 0.0f
    private var mCurrentSpringScroll = 0.0f

    /** Whether it's currently in drag operation of this view.  */
    @JvmField
    var mIsBeingDragged = false

    @JvmField
    var mIsPageInTransition = false

    @JvmField
    protected var mFirstLayout = true

    @ViewDebug.ExportedProperty(category = "launcher")
    var mTransX = 0f

    @ViewDebug.ExportedProperty(category = "launcher")
    var mTransY = 0f

    @ViewDebug.ExportedProperty(category = "launcher")
    var mTransZ = 0f

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mUnboundedOffset = 0.0f

    var mStackLayoutNextPage = PagedView.INVALID_PAGE
        set(value) {
            // Same-value writes are ignored, so only real page changes are logged.
            if (value == field) {
                return
            }
            IndexLogger.log(field, value, "set mStackLayoutNextPage: pre=", ", new=", "StackPagedViewEx")
            field = value
        }

    @ViewDebug.ExportedProperty(category = "launcher")
    var mNextPage = PagedView.INVALID_PAGE

    var mInterruptAnimNextPage = PagedView.INVALID_PAGE
        set(value) {
            if (value == field) {
                return
            }
            IndexLogger.log(field, value, "set mInterruptAnimNextPage: pre=", ", new=", "StackPagedViewEx")
            field = value
        }

    @JvmField
    var mPageSpacing = 45

    lateinit var mOrientationHandler: PagedOrientationHandler

    /**
     * Allows overscrolling of this view.
     */
    @JvmField
    protected var mAllowOverScroll = false

    var mActivePointerId = 0

    private var mOnPageTransitionEndCallback: Runnable? = null

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mIsRtl = false

    lateinit var mScroller: OverScroller

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mMinScroll = 0

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mMaxScroll = 0
    var mCurrentScrollOverPage = 0
    var mPageLayoutOffsets: Array<StackChildLayoutParams>? = null

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    protected var mCurrentPage = 0

    var mTouchSlop = 0
    var mPageSlop = 0

    var mPageSnapAnimationDuration = 0

    var isTransByDuringTileToStackAnim = false

    var mIsGridLayout = false
    var mIsQuickSearchBoxPkg = false
    var mWasInOverScroll = false

    var mIsLayoutValid = false
        set(value) {
            // Callers are collected only on a real change with debug logging on, because
            // Debug.getCallers walks the stack.
            if (value != field && LogUtils.isLoggableDebug()) {
                CallerLogger.log(Debug.getCallers(7), "StackPagedViewEx",
                    LogMessageBuilder.build("mIsLayoutValid ", field, "->", value, " caller="))
            }
            field = value
        }

    private var mIsLimitedFreeScroll = false
    private var mLimitedMinScroll = 0.0f
    private var mLimitedMaxScroll = 0.0f

    private var mAllowEasyFling = false
    private var mEasyFlingThresholdVelocity = 0
    private var mFlingThresholdVelocity = 0
    private var mMinFlingVelocity = 0
    private var mMinSnapVelocity = 0

    open fun scrollLeft(): Boolean {
        // Moving past the first page returns true only when overscroll is allowed, which still
        // reports the key as handled without snapping.
        if (nextPage > 0) {
            snapToPage(nextPage - panelCount)
            return true
        }
        return if (mAllowOverScroll) true else false
    }

    open fun scrollRight(): Boolean {
        // At the last page nothing snaps. The result then depends only on mAllowOverScroll.
        if (nextPage < childCount - 1) {
            snapToPage(nextPage + panelCount)
            return true
        }
        return if (mAllowOverScroll) true else false
    }

    fun resetSnapshotTransforms() {
        children.filterIsInstance<TaskView>().forEach {
            it.resetSnapshotTransforms()
        }
    }

    fun resetMoveSpringAnim() {
        // The animation is cancelled before the target and current values are zeroed, so a running
        // frame cannot write back an old value. Its start state is then reset to rest.
        mMoveSpringAnim?.cancel()
        mTargetScrollDelta = 0.0f
        mCurrentSpringScroll = 0.0f
        mMoveSpringAnim?.setStartValue(mTargetScrollDelta)
        mMoveSpringAnim?.setStartVelocity(0.0f)
    }

    fun resetTouchState() {
        releaseVelocityTracker()
        setIsBeingDragged(false)
        // -1 marks that no pointer is being tracked after the touch state resets.
        mActivePointerId = -1
    }

    // Only logs the request; the position is driven by translation instead of scrolling.
    override fun scrollTo(x: Int, y: Int) {
        if (LogUtils.isLoggableDebug()) {
            ConfigLogger.log(Debug.getCallers(10),
                "StackPagedViewEx", "scrollTo x: $x, y: $y, ")
        }
    }

    override fun sendAccessibilityEvent(eventType: Int) {
        // Scroll accessibility events are dropped here; every other event type is passed to the
        // superclass.
        if (eventType == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            return
        }
        super.sendAccessibilityEvent(eventType)
    }

    /**
     * Set the current page to be updated in next layout.
     */
    override fun setCurrentPage(currentPage: Int) {
        setCurrentPage(currentPage, PagedView.INVALID_PAGE)
    }

    fun setCurrentPageNumber(currentPage: Int) {
        mCurrentPage = currentPage
    }

    open fun setCurrentPageIfNeed(
        pageScrollChanged: Boolean,
        pageScrollsResult: PagedView.PageScrollsResult?
    ) {
        setCurrentPageIfNeed(pageScrollChanged, false, pageScrollsResult)
    }

    fun setIsBeingDragged(isBeingDragged: Boolean) {
        // The early return keeps onPagedViewDragStateChanged from firing when the drag state has
        // not changed.
        if (mIsBeingDragged == isBeingDragged) {
            return
        }
        mIsBeingDragged = isBeingDragged
        onPagedViewDragStateChanged(isBeingDragged)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("StackPagedViewEx", "setIsBeingDragged:" + isBeingDragged + "; caller:" + Debug.getCallers(5))
        }
    }

    /**
     * Limits free scrolling to the range between the current overscrolled offset and the
     * opposite scroll bound, if the current offset lies outside the scroll bounds.
     */
    fun setLimitedFreeScroll(isLimitedFreeScroll: Boolean) {
        // The meaning of "before the first page" flips with layout direction. In LTR it is an
        // offset above mMaxScroll, and in RTL an offset below mMinScroll.
        val isCurrentBeforeFirstPage =
            if (mIsRtl) mUnboundedOffset < mMinScroll else mUnboundedOffset > mMaxScroll
        val isCurrentAfterLastPage =
            if (mIsRtl) mUnboundedOffset > mMaxScroll else mUnboundedOffset < mMinScroll
        // Limiting only takes effect when the offset is already outside [mMinScroll, mMaxScroll].
        // Inside the bounds the request is dropped and both limits reset to zero.
        mIsLimitedFreeScroll = isLimitedFreeScroll && (isCurrentBeforeFirstPage || isCurrentAfterLastPage)
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v("StackPagedViewEx",
                "setLimitedFreeScroll isLimitedFreeScroll:" + isLimitedFreeScroll
                        + "; isCurrentBeforeFirstPage:" + isCurrentBeforeFirstPage
                        + "; isCurrentAfterLastPage:" + isCurrentAfterLastPage)
        }
        if (mIsLimitedFreeScroll) {
            mLimitedMinScroll = mMinScroll.toFloat()
            mLimitedMaxScroll = mMaxScroll.toFloat()
            // The overscrolled side's bound is replaced by the current offset, so free scroll may
            // move back toward the pages but not further out.
            if (isCurrentBeforeFirstPage) {
                if (mIsRtl) {
                    mLimitedMinScroll = mUnboundedOffset
                } else {
                    mLimitedMaxScroll = mUnboundedOffset
                }
            } else if (mIsRtl) {
                mLimitedMaxScroll = mUnboundedOffset
            } else {
                mLimitedMinScroll = mUnboundedOffset
            }
        } else {
            mLimitedMinScroll = 0.0f
            mLimitedMaxScroll = 0.0f
        }
    }

    fun setOnPageTransitionEndCallback(onPageTransitionEndCallback: Runnable?) {
        // The callback is stored only while a transition is running, and null clears a pending
        // one. Otherwise it runs at once, so it never waits for a transition that will not come.
        if (mIsPageInTransition || onPageTransitionEndCallback == null) {
            mOnPageTransitionEndCallback = onPageTransitionEndCallback
        } else {
            onPageTransitionEndCallback.run()
        }
    }

    fun setPageSpacing(pageSpacing: Int) {
        // Spacing feeds layout, so a new layout pass is requested right away.
        mPageSpacing = pageSpacing
        requestLayout()
    }

    var isWindowAnimationRunning = false
        set(value) {
            if (LogUtils.isLoggableInfo()) {
                DualBoolLogHelper.log(
                    "isWindowAnimationRunning pre=", field,
                    ", new=", value, "StackPagedViewEx")
            }
            field = value
        }

    fun shouldFlingForVelocity(velocity: Int): Boolean {
        // Easy fling swaps in a separate threshold. The comparison is strict, so a velocity
        // exactly at the threshold does not count as a fling.
        val threshold = (if (mAllowEasyFling) mEasyFlingThresholdVelocity else mFlingThresholdVelocity).toFloat()
        return Math.abs(velocity) > threshold
    }

    /**
     * Determine whether the user want to stay on the same page
     */
    open fun shouldReturnToOriginalPageWhenDragged(
        velocity: Int,
        secondaryVelocity: Int,
        totalDelta: Float,
        pageOrientedSize: Int,
        isFling: Boolean
    ): Boolean {
        // All three conditions are required. The drag must pass a quarter of the page size, e.g.
        // more than 270 for a 1080 page, the fling must point against the drag, and it must be a
        // fling.
        return Math.abs(totalDelta) > pageOrientedSize * 0.25f &&
                Math.signum(velocity.toFloat()) != Math.signum(totalDelta)
                && isFling
    }

    open fun snapToDestinationWithoutFreeScroll() {
        snapToDestination()
    }

    var isLastSnapWithVelocity = false

    open fun snapToDestination() {
        snapToPage(destinationPage, mPageSnapAnimationDuration)
    }

    open fun snapBacktoDestination(initialScroll: Int) {
        snapToDestination()
    }

    /**
     * Resumes an interrupted scroll towards [targetPage] if its animation has not yet run
     * for its whole duration.
     */
    fun snapContinuationToPage(targetPage: Int, keyData: OverScroller.CommonScrollKeyData): Boolean {
        val duration = keyData.mDuration
        val currentTime = AnimationUtils.currentAnimationTimeMillis()
        // No continuation is attempted before the first layout, or while another scroll is still
        // running, so it never overrides an active animation.
        if (mFirstLayout) {
            return false
        }
        if (!mScroller.isFinished()) {
            return false
        }
        val elapsed = currentTime - keyData.mStartTime
        // If the original duration has already passed, the caller has to snap normally; false
        // tells it nothing was started.
        if (elapsed >= duration) {
            return false
        }
        // mNextPage is set and the transition begun before starting the scroller. That way a
        // failed start can be undone with pageEndTransition and no transition is left open.
        mNextPage = validateNewPage(targetPage)
        awakenScrollBars((duration - elapsed).toInt())
        pageBeginTransition()
        return if (mScroller.startContinuationScroll(keyData)) {
            invalidate()
            true
        } else {
            pageEndTransition()
            false
        }
    }

    fun snapToPageImmediately(whichPage: Int): Boolean {
        return snapToPage(whichPage, mPageSnapAnimationDuration, true)
    }

    fun snapToPageWithVelocity(whichPage: Int, velocity: Int, changeVelocity: Boolean): Boolean {
        val newPage = validateNewPage(whichPage)
        val halfScreenSize = mOrientationHandler.getMeasuredSize(this) / 2
        // The delta is measured from the current primary translation, not scrollX, because
        // scrollTo here never moves the view.
        val delta = getScrollForPage(newPage) - mOrientationHandler.getPrimaryTrans(this).toInt()
        // Velocities under mMinFlingVelocity fall back to the fixed snap duration, and the
        // distance-based timing below is skipped.
        if (Math.abs(velocity) < mMinFlingVelocity) {
            return snapToPage(newPage, mPageSnapAnimationDuration)
        }
        // The ratio is capped at 1 so a delta wider than the measured size does not stretch the
        // snap distance further. A zero measured size makes this NaN or infinite.
        val distanceRatio = Math.min(1.0f, Math.abs(delta) * 1.0f / (halfScreenSize * 2))
        val distance = distanceInfluenceForSnapDuration(distanceRatio) * halfScreenSize + halfScreenSize
        var absVelocity = Math.abs(velocity)
        if (changeVelocity) {
            // Raising a slow fling to mMinSnapVelocity keeps the duration below from growing
            // without bound as the velocity nears the fling threshold.
            absVelocity = Math.max(mMinSnapVelocity, absVelocity)
        }
        // Four times the time needed to cover the distance at the given velocity
        val duration = Math.round(Math.abs(distance / absVelocity) * 1000) * 4
        // The spring snap is only used for the default effect of the launcher itself
        val isDefaultEffect = if (context !is TaskbarActivityContext && context !is TaskbarAllAppsContext
            && context !is RecentsActivity && (context as? ContextWrapper)?.baseContext !is RecentsActivity
        ) {
            EffectSetting.isCurrentDefaultEffect(BaseActivity.fromContext<Launcher>(context))
        } else {
            false
        }
        return if (isDefaultEffect) {
            oplusSnapToPageSpring(newPage, delta, duration, absVelocity)
        } else {
            snapToPage(newPage, delta, duration)
        }
    }

    fun transBy(deltaX: Float, deltaY: Float) {
        mOrientationHandler.delegateTransBy(this, mUnboundedOffset, deltaX, deltaY)
    }

    fun setMinScroll(minScroll: Int) {
        // The limited bound is shifted by the same amount the real bound moves, which keeps its
        // distance from mMinScroll. For example, limited -300 and min 0 changed to min 100 gives
        // limited -200.
        if (mIsLimitedFreeScroll) {
            mLimitedMinScroll = mLimitedMinScroll - mMinScroll + minScroll
        }
        mMinScroll = minScroll
        if (LogUtils.isLoggableVerbose()) {
            val callers = Debug.getCallers(30)
            LogUtils.v("StackPagedViewEx", "setMinScroll; mIsLimitedFreeScroll:" + mIsLimitedFreeScroll
                    + "; mLimitedMinScroll:" + mLimitedMinScroll
                    + "; mMinScroll:" + mMinScroll + "; caller:" + callers)
        }
    }

    fun setMaxScroll(maxScroll: Int) {
        // This mirrors setMinScroll: the limited max keeps its offset from mMaxScroll when the
        // bound changes.
        if (mIsLimitedFreeScroll) {
            mLimitedMaxScroll = mLimitedMaxScroll - mMaxScroll + maxScroll
        }
        mMaxScroll = maxScroll
        if (LogUtils.isLoggableVerbose()) {
            val callers = Debug.getCallers(30)
            LogUtils.v("StackPagedViewEx", "setMaxScroll; mIsLimitedFreeScroll:" + mIsLimitedFreeScroll
                    + "; mLimitedMaxScroll:" + mLimitedMaxScroll
                    + "; mMaxScroll:" + mMaxScroll + "; caller:" + callers)
        }
    }

    open fun resetStackLayoutTranslationX() {}
    open fun resetStackLayoutTranslationY() {}
}
