package com.oplus.quickstep.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.InputDevice
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewDebug
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.compat.AccessibilityManagerCompat
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.OverScroller
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import kotlin.jvm.internal.Ref
import kotlin.math.abs

abstract class StackPagedViewEx(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
) : ViewGroup(context, attrs, defStyleAttr), IRecentsViewDelegate {

    private var deltaInSpecialCondition = 0f
    private var mDownMotionPrimary = 0f
    private var mDownMotionSecondary = 0f
    private var mLastMotion = 0f
    private var mLastMotionRaw = 0f

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mMaxScroll = 0

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mMinScroll = 0

    private var mPageSnapAnimationDuration = 0
    private var mVelocityTracker: VelocityTracker? = null
    private var velocityInSpecialCondition = 0

    @JvmField
    protected var mFirstLayout = true

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mNextPage = -1

    lateinit var mOrientationHandler: PagedOrientationHandler

    private var mActivePointerId = 0

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mIsRtl = false

    lateinit var mScroller: OverScroller

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    protected var mCurrentPage = 0

    private var mCurrentScrollOverPage = 0

    private fun onSecondaryPointerUp(ev: MotionEvent) {
        val actionIndex = ev.actionIndex
        if (ev.getPointerId(actionIndex) == mActivePointerId) {
            // Keep the pending movement of a mouse drag before the active pointer changes
            if (AppFeatureUtils.isTablet() && ev.isFromSource(InputDevice.SOURCE_MOUSE)) {
                // The velocity and delta must be read before the pointer data is reset below,
                // because the reset discards the drag progress of the lifted pointer.
                val velocity = primaryVelocity
                val delta = mOrientationHandler.getPrimaryDirection(ev, actionIndex) - mDownMotionPrimary
                if (delta != 0f) {
                    velocityInSpecialCondition = velocity
                    deltaInSpecialCondition = delta
                    LogUtils.i(
                        "StackPagedViewEx",
                        "onSecondaryPointerUp(), velocityInSpecialCondition=$velocity, " +
                            "mActivePointerId=$mActivePointerId, deltaInSpecialCondition = $delta, " +
                            "mDownMotionPrimary = $mDownMotionPrimary"
                    )
                }
            }
            // With two pointers, the pointer that stays is the other index: lifting index 0
            // promotes 1, and lifting any other index promotes 0.
            val newPointerIndex = if (actionIndex == 0) 1 else 0
            // Down, last and raw positions are re-read from the new pointer so the next move delta
            // does not jump by the distance between the two fingers.
            mDownMotionPrimary = mOrientationHandler.getPrimaryDirection(ev, newPointerIndex)
            mLastMotion = mDownMotionPrimary
            mLastMotionRaw = mOrientationHandler.getPrimaryDirectionRaw(ev, newPointerIndex)
            mDownMotionSecondary = mOrientationHandler.getSecondaryDirection(ev, newPointerIndex)
            mActivePointerId = ev.getPointerId(newPointerIndex)
            // Old samples belong to the lifted pointer, and keeping them would mix two tracks into
            // one velocity.
            mVelocityTracker?.clear()
        }
    }

    private fun touchUpSnap(
        finalPage: Ref.IntRef,
        mShouldReturnToOriginalPage: Boolean,
        handleFlingAnimation: Boolean,
        delta: Ref.FloatRef,
        secondaryDelta: Ref.FloatRef,
        velocity: Ref.IntRef,
    ) {
        // Moving forward targets mCurrentPage + panelCount, but the snap stays on the current page
        // when the swipe asks for a return or the next float window is tiling. A null handler
        // counts as not tiling.
        val nextPage = oplusSwipeUpHandler?.isNextFloatWindowInTilingState(mCurrentPage + panelCount)
        finalPage.element = if (mShouldReturnToOriginalPage || nextPage == true) {
            mCurrentPage
        } else {
            mCurrentPage + panelCount
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "StackPagedViewEx",
                "onTouchEvent UP, finalPage=${finalPage.element} returnToOriginalPage=${mShouldReturnToOriginalPage}, " +
                    "mCurrentPage=${mCurrentPage}, panelCount=${panelCount}," +
                    " isNextFloatWindowInTilingState=${nextPage}"
            )
        }
        // A TaskView whose panomaraGestureAlpha is exactly 0 is not allowed as the landing page,
        // and the snap falls back to the current page.
        val isPanoramaGestureFinalPage = (this is RecentsView<*, *> && getChildAt(finalPage.element) is TaskView && (getChildAt(
            finalPage.element
        ) as TaskView).panomaraGestureAlpha == 0.0f)
        if (isPanoramaGestureFinalPage) {
            finalPage.element = mCurrentPage
        }
        // A fling that moved more along the secondary axis than the primary one is treated as not
        // enough velocity, so the page does not fling sideways.
        val velocityIsEnough =
            if (handleFlingAnimation && abs(delta.element) <= abs(secondaryDelta.element)) {
                LogUtils.d("StackPagedViewEx", "onTouchEvent UP fling, but secondaryDelta is larger")
                false
            } else {
                true
            }
        snapToPageWithVelocity(finalPage.element, velocity.element, velocityIsEnough)
    }

    private fun touchUpDeferredSnap() {
        runOnPageScrollsInitialized {
            touchUpSnapWithoutFreeScroll()
        }
    }

    private fun touchUpSnapWithoutFreeScroll() {
        snapToDestinationWithoutFreeScroll()
    }

    private fun touchUpSnapToDestination() {
        snapToDestination()
    }

    private fun touchUpWithQuickSearchCheck(
        finalPage: Ref.IntRef,
        mShouldReturnToOriginalPage: Boolean,
        handleFlingAnimation: Boolean,
        delta: Ref.FloatRef,
        secondaryDelta: Ref.FloatRef,
        velocity: Ref.IntRef,
    ) {
        // This mirrors touchUpSnap in the backward direction: the target is mCurrentPage -
        // panelCount under the same return and tiling rules.
        val nextPage =
            oplusSwipeUpHandler?.isNextFloatWindowInTilingState(mCurrentPage - panelCount)
        finalPage.element = if (mShouldReturnToOriginalPage || nextPage == true) {
            mCurrentPage
        } else {
            mCurrentPage - panelCount
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "StackPagedViewEx",
                "onTouchEvent UP, finalPage=${finalPage.element} returnToOriginalPage=${mShouldReturnToOriginalPage}, " +
                    "mCurrentPage=${mCurrentPage}, panelCount=${panelCount}," +
                    " isNextFloatWindowInTilingState=${nextPage}"
            )
        }
        // Besides the panorama check, a task from the quick search box package is also rejected as
        // a landing page. A child that is not a TaskView gives a null view, and only the search
        // check sees it.
        val isSearchOrPanoramaGestureFinalPage = if (this is RecentsView<*, *>) {
            val view = getChildAt(finalPage.element) as? TaskView
            OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(view?.task)
                || view?.panomaraGestureAlpha == 0.0f
        } else {
            false
        }
        if (isSearchOrPanoramaGestureFinalPage) {
            finalPage.element = mCurrentPage
        }
        val velocityIsEnough =
            if (handleFlingAnimation && abs(delta.element) <= abs(secondaryDelta.element)) {
                LogUtils.d("StackPagedViewEx", "onTouchEvent UP fling, but secondaryDelta is larger")
                false
            } else {
                true
            }
        snapToPageWithVelocity(finalPage.element, velocity.element, velocityIsEnough)
    }

    /**
     * After children are removed the current page may be out of range, so it is clamped and the
     * scroll-over page is kept equal to it.
     */
    private fun validateCurrentPageAfterRemoval() {
        mCurrentPage = validateNewPage(mCurrentPage)
        mCurrentScrollOverPage = mCurrentPage
    }

    private fun oplusSnapToPageSpring(
        whichPage: Int,
        delta: Int,
        duration: Int,
        primaryVelocity: Int,
    ): Boolean {
        // Before the first layout there are no valid scroll positions to animate between, so the
        // page is set directly and false reports that no animation started.
        if (mFirstLayout) {
            setCurrentPage(whichPage)
            LogUtils.d("StackPagedViewEx", "oplusSnapToPageSpring first layout, currentPage=$mCurrentPage")
            return false
        }
        // whichPage is clamped by validateNewPage before it becomes mNextPage, so the snap target
        // is always a page that validateNewPage accepts.
        mNextPage = validateNewPage(whichPage)
        val finalPage = mNextPage
        awakenScrollBars(duration)
        var newDuration = duration
        // A zero duration falls back to the scroll distance in pixels, so a 600 px snap gets
        // duration 600. Only a zero delta leaves it at zero and skips pageBeginTransition.
        if (newDuration == 0) {
            newDuration = abs(delta)
        }
        if (newDuration != 0) {
            pageBeginTransition()
        }
        // A running scroll is aborted first so the spring starts from the current scroll position
        // rather than competing with the old animation.
        if (!mScroller.isFinished) {
            LogUtils.d("StackPagedViewEx", "oplusSnapToPageSpring:!mScroller.isFinished")
            abortScrollerAnimation(false)
        }
        // Cap the velocity and point it toward the target page
        var velocity = primaryVelocity.toFloat()
        // Spring start velocity is capped at 8000 in magnitude with its sign kept, so a very fast
        // fling cannot overshoot wildly. For example, -12000 becomes -8000.
        if (abs(velocity) >= 8000f) {
            velocity = Math.copySign(8000f, velocity)
        }
        // A velocity whose sign is opposite to delta would push the spring away from the target
        // first, so it is flipped to point toward the page.
        if (velocity * delta < 0.0f) {
            velocity = -velocity
        }
        if (LogUtils.isLoggableDebug()) {
            val sb = StringBuilder()
            sb.append("oplusSnapToPageSpring:whichPage:")
            sb.append(finalPage)
            sb.append(" ,mNextPage:")
            sb.append(mNextPage)
            sb.append(" ,curPage:")
            sb.append(mCurrentPage)
            sb.append(",childCount:")
            sb.append(childCount)
            sb.append(" ,velocity:")
            sb.append(velocity)
            sb.append(" ,delta:")
            sb.append(delta)
            sb.append(",duration:")
            sb.append(newDuration)
            sb.append(" ,getPrimaryScroll:")
            sb.append(mOrientationHandler.getPrimaryScroll(this))
            sb.append(" ,mMaxScroll:")
            sb.append(mMaxScroll)
            sb.append(" ,mMinScroll:")
            sb.append(mMinScroll)
            LogUtils.d("StackPagedViewEx", sb.toString())
        }
        mScroller.startScrollSpring(
            mOrientationHandler.getPrimaryScroll(this),
            delta,
            newDuration,
            velocity,
            Integer.MAX_VALUE
        )
        invalidate()
        // Returns true only when the spring actually has distance to cover.
        return abs(delta) > 0
    }

    /**
     * The tracker is recycled back to the pool and the field is nulled, so it must be obtained
     * again before further use. Calling this twice is harmless.
     */
    private fun releaseVelocityTracker() {
        mVelocityTracker?.run {
            clear()
            recycle()
            mVelocityTracker = null
        }
    }

    private fun resetStackLayoutTranslationXIfNeeded() {
        var shouldSkip = false
        // The reset is skipped only while the navigation bar is shown and a minimized split window
        // is animating from the desktop to recents. The OplusRecentsViewImpl case with three or
        // fewer children, while dragging or animating to overview, never resets here.
        if (this !is OplusRecentsViewImpl || (!isDragStateOrAnimatingToOverview() || childCount > 3)) {
            if (DisplayController.hasNavigationBar()) {
                val isInMinimized = MultiWindowManager.isInMinimized(LauncherApplication.getAppContext().displayId)
                val isDeskGoRecentsAnim = RecentsViewAnimUtil.isDeskGoRecentsAnim()
                if (isInMinimized && isDeskGoRecentsAnim) {
                    shouldSkip = true
                }
                if (LogUtils.isLoggableDebug() && shouldSkip) {
                    LogUtils.d(
                        "StackPagedViewEx",
                        "resetStackLayoutTranslationX: skip during split-minimized→overview transition," +
                                " isInMinimized=$isInMinimized, isDeskGoRecentsAnim=$isDeskGoRecentsAnim"
                    )
                }
            }
            if (!shouldSkip) {
                resetStackLayoutTranslationX()
            }
        }
    }

    private fun sendScrollAccessibilityEvent() {
        // The scroll event is sent only when a page change is pending and some accessibility
        // service listens for TYPE_VIEW_SCROLLED.
        if (AccessibilityManagerCompat.isObservedEventType(
                context,
                AccessibilityEvent.TYPE_VIEW_SCROLLED
            ) && mCurrentPage != nextPage
        ) {
            val ev = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SCROLLED)
            ev.isScrollable = true
            ev.scrollX = scrollX
            ev.scrollY = scrollY
            mOrientationHandler.setMaxScroll(ev, mMaxScroll)
            sendAccessibilityEventUnchecked(ev)
        }
    }

    private fun shouldSpringBackForOverscroll(
        isFling: Boolean,
        initialScroll: Int,
        isDeltaToUpperPage: Boolean,
    ): Boolean {
        // With the grid layout on, a fling past a bound springs back only when it heads further
        // out. Which side counts as outward swaps under RTL. Otherwise any scroll outside
        // [mMinScroll, mMaxScroll] springs back.
        if (OplusGridRecentsConfig.isEnable() && isFling) {
            return if (mIsRtl) {
                (initialScroll > mMaxScroll && isDeltaToUpperPage) || (initialScroll < mMinScroll && !isDeltaToUpperPage)
            } else {
                (initialScroll > mMaxScroll && !isDeltaToUpperPage) || (initialScroll < mMinScroll && isDeltaToUpperPage)
            }
        }
        return (initialScroll > mMaxScroll || initialScroll < mMinScroll)
    }

    private fun shouldUpdateOffset(
        currentOffset: Float,
        newOffset: Float,
        stackTranslation: Float,
        threshold: Float,
    ): Boolean {
        // True when either the new or the current offset lies within the threshold of the stack
        // translation in magnitude.
        return (abs(newOffset) - abs(stackTranslation) < threshold || abs(currentOffset) - abs(
            stackTranslation
        ) < threshold)
    }

    private fun updateTaskOffsets(
        toTranslationX: Int,
        valueAnimator: ValueAnimator,
    ) {
        // Both branches give the same linear value from 0 to toTranslationX as the fraction goes
        // from 0 to 1. For example, -200 at fraction 0.5 gives -100.
        val taskValue = if (toTranslationX < 0) {
            -Utilities.mapBoundToRange(
                valueAnimator.animatedFraction,
                0f,
                1f,
                0f,
                -toTranslationX.toFloat(),
                Interpolators.LINEAR
            )
        } else {
            Utilities.mapBoundToRange(
                valueAnimator.animatedFraction,
                0f,
                1f,
                0f,
                toTranslationX.toFloat(),
                Interpolators.LINEAR
            )
        }
        val stackValue = Utilities.mapBoundToRange(
            valueAnimator.animatedFraction,
            0f,
            1f,
            0f,
            toTranslationX.toFloat(),
            Interpolators.LINEAR
        )
        val count: Int = childCount
        for (i in 0..count) {
            val view = getChildAt(i)
            if (view is TaskView) {
                view.setTaskOffsetTranslationX(taskValue)
            }
        }
    }

    private fun switchEnableScrollerUpdateExactPosition() {
        // When interrupt spring animation is enabled, the scroller's exact position setting is
        // left unchanged here.
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            return
        }
        // Exact position tracking is on only during an active gesture in stack layout while
        // scrolled to the running task of the trigger panel.
        mScroller.setEnableExactCurrentPosition(
            this is OplusRecentsViewImpl &&
                    isGustureActive() &&
                    CommonSettingsValueProxy.isStackLayout() &&
                    (this as OplusRecentsViewImpl).scrolledToRunningTaskOfTriggerPanelView
        )
    }
}
