package com.oplus.quickstep.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.util.Log
import android.view.InputDevice
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewDebug
import android.view.ViewGroup
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.PagedView
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.OverScroller
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.anim.recents.RecentTaskListSpringAnim
import com.oplus.quickstep.delegates.interfaces.IRecentsViewDelegate
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.VirtualBtnToRecentContinuationHelper
import com.oplus.quickstep.utils.shouldInterruptRecentsAnim
import com.oplus.quickstep.utils.shouldPreserveCardFirstScrollerOnSwipeUpHandFollow
import kotlin.math.abs
import kotlin.math.roundToInt

abstract class StackPagedViewEx constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr), IRecentsViewDelegate {

    lateinit var mScroller: OverScroller
    lateinit var mOrientationHandler: PagedOrientationHandler
    private var mVelocityTracker: VelocityTracker? = null

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    protected var mCurrentPage: Int = 0

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mNextPage: Int = -1

    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mIsRtl: Boolean = false

    @JvmField
    protected var mDownMotionX: Float = 0f
    @JvmField
    protected var mDownMotionY: Float = 0f

    @JvmField
    var mIsBeingDragged: Boolean = false

    private var mTotalMotion: Float = 0f
    private var mDownMotionPrimary = 0f
    private var mDownMotionSecondary = 0f
    private var mLastMotion = 0f
    private var mLastMotionRaw = 0f
    private var mActivePointerId: Int = 0
    private var mPageSlop: Int = 0

    @ViewDebug.ExportedProperty(category = "launcher")
    private var mUnboundedOffset = 0f
    private var mTargetScrollDelta = 0f

    fun setCurrentPageIfNeed(
        pageScrollChanged: Boolean,
        forceUpdate: Boolean,
        pageScrollsResult: PagedView.PageScrollsResult?
    ): Boolean {
        val isTrans = mScroller.isFinished
        if (LogUtils.isLoggableDebug()) {
            val logBuilder = StringBuilder()
                .append("setCurrentPageIfNeed mScroller.isFinished=")
                .append(isTrans)
                .append(",pageScrollChanged=")
                .append(pageScrollChanged)
                .append(",forceUpdate=")
                .append(forceUpdate)
            if (pageScrollsResult != null) {
                logBuilder
                    .append(",orientationChange=")
                    .append(pageScrollsResult.orientationChange)
            }
            LogUtils.i(this.javaClass.simpleName, logBuilder.toString())
        }

        // The page is set only when the scroller has stopped and page scrolls changed, or when
        // forced, so an active fling is never overwritten.
        if ((mScroller.isFinished && pageScrollChanged) || forceUpdate) {
            setCurrentPage(getNextPage())
            return true
        }

        return false
    }

    @JvmField
    var mFreeScroll = false
    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mMinScroll: Int = 0
    @ViewDebug.ExportedProperty(category = "launcher")
    @JvmField
    var mMaxScroll: Int = 0

    /**
     * Snaps to the given page using the default snap animation duration.
     *
     * @param immediate whether we should snap immediately, or animate.
     * @return whether scrolling was started.
     */
    fun snapToPage(
        immediate: Boolean,
        page: Int,
    ): Boolean {
        return snapToPage(immediate, page, mPageSnapAnimationDuration)
    }

    private var isTransByDuringTileToStackAnim = false
    private var mPageSnapAnimationDuration = 0
    private var mAllowEasyFling = false
    private var velocityInSpecialCondition = 0
    private var deltaInSpecialCondition = 0f
    private var beingDraggingByInject = false
    private var isLastSnapWithVelocity = false
    private var isHandleMoveEvent = false

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val hasPanorama = getPanoramaLayoutChildCount() > 0
        if (getChildCount() <= 0 && !hasPanorama) return false
        // Work on a copy so the matrix transform below never alters the caller's event; ev itself
        // is still read for its edge flags.
        var trimmedEvent = MotionEvent.obtain(ev)
        // While a continuation animation transforms this view, map the event back through the inverse matrix
        if ((AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning() ||
                    VirtualBtnToRecentContinuationHelper.isContinuationScaleAnimRunning())
            && !hasIdentityMatrix()
        ) {
            // The inverse of getInverseMatrix() maps touch points into the same space the scroll
            // math uses while the continuation scale is applied; with an identity matrix the copy
            // is used untouched.
            val matrix = Matrix()
            getInverseMatrix().invert(matrix)
            trimmedEvent.transform(matrix)
        }

        acquireVelocityTrackerAndAddMovement(trimmedEvent)
        when (trimmedEvent.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // Bit 0x200 of the edge flags on the original event marks this gesture as
                // injected; the flag is taken from ev, not from the transformed copy, and is reset
                // on every DOWN.
                if (ev.edgeFlags and 0x200 != 0) {
                    beingDraggingByInject = true
                } else {
                    beingDraggingByInject = false
                }
                val primaryScroll = mOrientationHandler.getPrimaryScroll(this)
                var logBuilder = StringBuilder()
                    .append("onTouchEvent(), DOWN, [")
                    .append(trimmedEvent.x).append(", ")
                    .append(trimmedEvent.y)
                    .append("], ")
                    .append("primaryScroll=").append(primaryScroll)
                logBuilder.append(", mNextPage=")
                    .append(mNextPage)
                logBuilder.append(" childCount=").append(childCount)
                    .append(" currentPage=").append(mCurrentPage)
                LogUtils.i("StackPagedViewEx", logBuilder.toString())
                isHandleMoveEvent = true
                updateIsBeingDraggedOnTouchDown(trimmedEvent)

                if (isInterceptPageViewTouchEvent(trimmedEvent)) {
                    LogUtils.i("StackPagedViewEx", "onTouchEvent: isInterceptPageViewTouchEvent")
                    return false
                }
                // If being flinged and user touches, stop the fling. isFinished
                // will be false if being flinged.
                if (!mScroller.isFinished) {
                    // A running fling is stopped on touch down unless a continuation scroll, a
                    // focus-to-next-page animation, an interruptible recents animation or a
                    // preserved first-card scroller must keep running.
                    if (!AppSwipeToRecentContinuationHelper.isContinuationScrollAnimRunning() &&
                        !VirtualBtnToRecentContinuationHelper.isContinuationFocusToNextPageAnimRunning() &&
                        !shouldInterruptRecentsAnim(this) &&
                        !shouldPreserveCardFirstScrollerOnSwipeUpHandFollow(this)
                    ) {
                        abortScrollerAnimation(false)
                    }
                }

                // Remember where the motion event started

                mDownMotionX = trimmedEvent.x
                mDownMotionY = trimmedEvent.y
                mDownMotionPrimary = mOrientationHandler.getPrimaryDirection(trimmedEvent, 0)
                mLastMotion = mDownMotionPrimary
                mLastMotionRaw = mOrientationHandler.getPrimaryDirectionRaw(trimmedEvent, 0)
                mDownMotionSecondary = mOrientationHandler.getSecondaryDirection(trimmedEvent, 0)
                mTotalMotion = 0f
                mAllowEasyFling = false
                velocityInSpecialCondition = 0
                deltaInSpecialCondition = 0f
                mActivePointerId = trimmedEvent.getPointerId(0)
                // A DOWN that arrives while a drag is still active starts a new page transition
                // right away.
                if (mIsBeingDragged) {
                    pageBeginTransition()
                }
                isLastSnapWithVelocity = false
            }

            MotionEvent.ACTION_MOVE -> {
                // Until the drag passes the slop a move only feeds scroll-start detection and is
                // consumed.
                if (!mIsBeingDragged) {
                    determineScrollingStart(trimmedEvent)
                    return true
                }
                // Scroll to follow the motion event
                val pointerIndex = trimmedEvent.findPointerIndex(mActivePointerId)
                // A pointer that is no longer in the event is ignored, but the event is still
                // consumed.
                if (pointerIndex == -1) return true
                val x = trimmedEvent.getX(pointerIndex)
                val y = trimmedEvent.getY(pointerIndex)
                val primary = mOrientationHandler.getPrimaryValue(x, y)
                val deltaY = primary - mLastMotion
                mTotalMotion += abs(deltaY.toDouble()).toFloat()
                // The scale is truncated to Int, so any scale below 1 becomes 0 and the raw delta
                // is used; for example a delta of 40 at scale 2.5 divides by 2 and gives 20.
                val pageScale = mOrientationHandler.getPrimaryScale(this).toInt()
                val displacement = if (pageScale != 0) deltaY / pageScale else deltaY
                mLastMotion = primary
                mLastMotionRaw = mOrientationHandler.getPrimaryDirectionRaw(trimmedEvent, pointerIndex)
                if ((displacement == 0f)) {
                    awakenScrollBars()
                } else {
                    if(isInterceptPageViewTouchEvent(trimmedEvent)) {
                        LogUtils.i("StackPagedViewEx", "onTouchEvent ACTION_MOVE isInterceptPageViewTouchEvent: true")
                        return false
                    }
                    // A single-move displacement above 300 is treated as a coordinate jump, not a
                    // drag, and the event is refused rather than scrolled by that amount.
                    if (abs(displacement) > 300){
                        LogUtils.i("StackPagedViewEx", "onTouchEvent ACTION_MOVE, maybe coordinate direction changed, ignore this delta")
                        return false
                    }
                    if (canScrollByTouch()) {
                        // In absolute mode the rounded displacement is applied directly and the
                        // move spring below is skipped.
                        if (isUseAbsoluteScrollX()) {
                            onSwipeUpScrollXChanged(displacement.roundToInt())
                            return true
                        }
                        abortScrollIfNeed()
                        // Displacements add up in mTargetScrollDelta and the spring chases that
                        // sum, so the view lags the finger smoothly instead of jumping on every
                        // move.
                        mTargetScrollDelta += displacement
                        mMoveSpringAnim.animateToFinalPosition(mTargetScrollDelta)
                        // The landscape handler is compared by identity; a zero value still
                        // triggers the scroll-X change callback in that orientation.
                        if (mOrientationHandler === PagedOrientationHandler.LANDSCAPE) {
                            onSwipeUpScrollXChanged(0)
                        }
                        val tileToStackSpringAnim: RecentTaskListSpringAnim? =
                            getInterruptSpringCtrl().getTileToStackSpringAnim()
                        // Records whether this drag overlapped the tile-to-stack spring, for use
                        // after the gesture.
                        isTransByDuringTileToStackAnim =
                            tileToStackSpringAnim != null && tileToStackSpringAnim.isRunning()
                    } else {
                        notifyCurrentScrollChange(displacement.roundToInt(), true)
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                // The move spring is cancelled first so it cannot keep moving the view while the
                // release snap or fling is computed.
                if (mMoveSpringAnim.isRunning()) {
                    mMoveSpringAnim.cancel()
                }
                val primaryScroll = mOrientationHandler.getPrimaryScroll(this)
                val upLogBuilder = StringBuilder()
                    .append("onTouchEvent(), UP, [")
                    .append(trimmedEvent.x).append(", ")
                    .append(trimmedEvent.y)
                    .append("], currentPage=").append(mCurrentPage)
                    .append(", pageScroll=").append(getScrollForPage(mCurrentPage))
                    .append(", scroll=").append(primaryScroll)
                    .append(", mIsBeingDragged=").append(mIsBeingDragged)
                LogUtils.i("StackPagedViewEx", upLogBuilder.toString())
                isHandleMoveEvent = false
                isLastSnapWithVelocity = false
                if (isInterceptPageViewTouchEvent(trimmedEvent)) {
                    LogUtils.i("StackPagedViewEx", "onTouchEvent ACTION_UP isInterceptPageViewTouchEvent=true")
                    return false
                }
                if (this is OplusRecentsViewImpl) {
                    val pendingPage = getScrollForPage(mCurrentPage)
                    val oplusRecentsPageImpl = this
                    LogUtils.i(
                        "StackPagedViewEx",
                        "onTouchEvent: primaryScroll=${primaryScroll}pageScroll=$pendingPage"
                    )
                    // Being scrolled past the current page's scroll means going home from the task
                    // view is no longer wanted.
                    if (primaryScroll > pendingPage) {
                        oplusRecentsPageImpl.setNeedGoHomeFromTaskView(false)
                    }
                }
                if (mIsBeingDragged) {
                    val pointerIndex = trimmedEvent.findPointerIndex(mActivePointerId)
                    // If the active pointer is gone, return before onScrollInteractionEnd and
                    // resetTouchState, leaving the drag state as it is.
                    if (pointerIndex == -1) return true
                    val upTouchEventPrimaryDirection = mOrientationHandler.getPrimaryDirection(
                        trimmedEvent,
                        pointerIndex
                    )
                    val velocityTracker = mVelocityTracker
                    var velocity = getPrimaryVelocity()
                    val secondaryPrimaryVelocity = mOrientationHandler.getSecondaryVelocity(velocityTracker, mActivePointerId)
                        .toInt()
                    var delta = upTouchEventPrimaryDirection - mDownMotionPrimary
                    // For a mouse on a tablet, a delta under 0.5 px uses the velocity recorded for
                    // that special condition, and the stored extra delta is added to delta.
                    if (this is RecentsView && trimmedEvent.isFromSource(InputDevice.SOURCE_MOUSE) && AppFeatureUtils.isTablet()) {
                        LogUtils.i("StackPagedViewEx", "ACTION_UP, delta=$delta, velocity=$velocity, deltaInSpecialCondition=$deltaInSpecialCondition, velocityInSpecialCondition=$velocityInSpecialCondition")
                        if (abs(delta) < 0.5f) {
                            velocity = velocityInSpecialCondition
                        }
                        delta += deltaInSpecialCondition
                    }
                    var secondaryDelta = mOrientationHandler.getSecondaryDirection(
                        trimmedEvent,
                        pointerIndex
                    ) - mDownMotionSecondary
                    val pageScroll = getCurrentPageOrExtra()
                    // Without a current page there is no page size for the significance check, so
                    // the release is dropped; touch state is not reset on this path.
                    if (pageScroll == null) {
                        Log.e(
                            "StackPagedViewEx",
                            "current page was null. this should not happen. mCurrentPage: $mCurrentPage"
                        )
                        return true
                    }

                    val pageSize = mOrientationHandler.getMeasuredSize(pageScroll)
                    val pageScale = mOrientationHandler.getPrimaryScale(this)
                    // The page size is scaled so the significance threshold matches what is drawn;
                    // for example 1000 px at scale 0.8 gives 800.
                    val pageScaledSize = (pageSize * pageScale).toInt()
                    val isSignificantMove: Boolean =
                        isSignificantMove(abs(delta.toDouble()).toFloat(), pageScaledSize)
                    // Motion between the last MOVE and the UP point is added so a short final
                    // flick still counts toward the page slop.
                    mTotalMotion += abs(
                        (upTouchEventPrimaryDirection - mLastMotion).toDouble()
                    ).toFloat()
                    val isFling: Boolean =
                        (mAllowEasyFling || mTotalMotion > mPageSlop) && shouldFlingForVelocity(velocity)
                    // In RTL the sign flips: a positive delta or velocity points toward the upper
                    // page.
                    val isDeltaToUpperPage = (if (mIsRtl) (delta > 0) else (delta < 0))
                    val isVelocityToUpperPage = (if (mIsRtl) (velocity > 0) else (velocity < 0))
                    val allowFlingWhenFreeScroll = allowFlingWhenFreeScroll()
                    val upStateLogBuilder = StringBuilder()
                        .append("onTouchEvent UP, mFreeScroll: ").append(mFreeScroll)
                        .append(", isFling: ").append(isFling)
                        .append(", isDeltaToUpperPage: ").append(isDeltaToUpperPage)
                        .append(", isVelocityToUpperPage: ").append(isVelocityToUpperPage)
                        .append(", delta: ").append(delta)
                        .append(", velocity: ").append(velocity)
                        .append(", isSignificantMove: ").append(isSignificantMove)
                        .append(", allowFlingWhenFreeScroll: ").append(allowFlingWhenFreeScroll)
                    LogUtils.i("StackPagedViewEx", upStateLogBuilder.toString())

                    if (mFreeScroll) {
                        if (!mScroller.isFinished) {
                            abortScrollerAnimation(true)
                        }
                        val initialOffset = mOrientationHandler.getPrimaryTrans(this).toInt()
                        val minOffset = mMinScroll
                        val maxOffset = mMaxScroll
                        val finalPos: Int
                        val logBuilder = StringBuilder()
                            .append("ACTION_UP ")
                            .append("isDeltaToUpperPage: ").append(isDeltaToUpperPage)
                            .append(", isVelocityToUpperPage: ").append(isVelocityToUpperPage)
                            .append(", isFling: ").append(isFling)
                            .append(", minOffset: ").append(minOffset)
                            .append(", maxOffset: ").append(maxOffset)
                            .append(", initialOffset: ").append(initialOffset)
                        LogUtils.i("StackPagedViewEx", logBuilder.toString())
                        // When over-scrolled past the bounds, spring back from the unbounded
                        // offset to maxOffset if initialOffset is above it, otherwise to
                        // minOffset.
                        if (shouldSpringBackForOverscroll(isFling, initialOffset, isDeltaToUpperPage)
                        ) {
                            val currentScrollOffset = mUnboundedOffset
                            val finalScrollOffset = if (initialOffset > maxOffset) maxOffset else minOffset
                            val newDelta = finalScrollOffset - mUnboundedOffset
                            finalPos = finalScrollOffset
                            val springLogBuilder = StringBuilder()
                                .append("ACTION_UP springback, initialScroll=").append(
                                    initialOffset
                                )
                                .append(", mUnboundedOffset=").append(mUnboundedOffset)
                                .append(", finalPos=").append(finalPos)
                                .append(", newDelta=").append(newDelta)
                            LogUtils.i("StackPagedViewEx", springLogBuilder.toString())
                            mScroller.startBackSpring(
                                currentScrollOffset.toInt(),
                                newDelta.toInt(),
                                velocity
                            )
                            // mNextPage follows the spring's end point, not the page under the
                            // finger.
                            mNextPage = getPageNearestToAnchorOfScreen(finalPos)
                        } else if (allowFlingWhenFreeScroll()) {
                            mScroller.flingSpringPrepare(
                                initialOffset,
                                velocity,
                                minOffset,
                                maxOffset,
                                getOverDistance()
                            )
                            // The next page is picked from the spring's natural end before the end
                            // is snapped to that page's scroll, unless scrolling to any position
                            // is allowed.
                            mNextPage = calcFinalPageForSpringFling(
                                mScroller.finalX, delta.toInt(), isDeltaToUpperPage, velocity
                            )
                            var newFinalX = mScroller.finalX
                            if (!needScrollToAnywhere()) {
                                newFinalX = getScrollForPage(mNextPage)
                            }
                            mScroller.finalX = newFinalX
                            extendDurationOnFling()

                            val flingLogBuilder = StringBuilder()
                                .append("ACTION_UP fling, ")
                                .append("mNextPage: ").append(mNextPage).append(", ")
                                .append("newFinalX: ").append(newFinalX)
                            LogUtils.i("StackPagedViewEx", flingLogBuilder.toString())
                            val areAnimatorsEnabled = ValueAnimator.areAnimatorsEnabled()
                            // With zero velocity, or with animators disabled system-wide, the
                            // prepared fling is not started.
                            if (velocity != 0 && areAnimatorsEnabled) {
                                mScroller.flingSpring()
                            }
                        }
                        notifySfAnimatingIfNeed()
                        invalidate()
                    } else {
                        val shouldReturnToOriginalPage = shouldReturnToOriginalPageWhenDragged(
                            velocity,
                            secondaryPrimaryVelocity,
                            delta,
                            pageScaledSize,
                            isFling
                        )
                        var targetPage = 0
                        // A move to the previous page needs a significant non-fling drag away from
                        // the upper page or a fling that way, and is never taken from page 0.
                        if (((isSignificantMove && !isDeltaToUpperPage && !isFling) ||
                                    (isFling && !isVelocityToUpperPage)) &&
                            mCurrentPage > 0
                        ) {
                            // The snap waits until page scrolls exist; targetPage is only assigned
                            // inside the Runnable.
                            runOnPageScrollsInitialized(Runnable {
                                targetPage = if (shouldReturnToOriginalPage) mCurrentPage else mCurrentPage - 1
                                snapToPageWithVelocity(targetPage, velocity, isFling, delta, secondaryDelta)
                            })
                            isLastSnapWithVelocity = true
                        } else if (((isSignificantMove && isDeltaToUpperPage && !isFling) ||
                                    (isFling && isVelocityToUpperPage)) &&
                            mCurrentPage < childCount - 1
                        ) {
                            runOnPageScrollsInitialized(Runnable {
                                targetPage = if (shouldReturnToOriginalPage) mCurrentPage else mCurrentPage + 1
                                snapToPageWithVelocity(targetPage, velocity, isFling, delta, secondaryDelta)
                            })
                            isLastSnapWithVelocity = true
                        } else {
                            val oplusSwipeUpHandler: AbsSwipeUpHandler? = getOplusSwipeUpHandler()
                            // While a slide from back is simulated the swipe handler owns the
                            // motion, so no snap to destination is made here.
                            if (oplusSwipeUpHandler == null || !oplusSwipeUpHandler.isSimulateSlideFromBack()) {
                                runOnceOnNonPendingApplyLoadPlan(Runnable {
                                    snapToDestination()
                                })
                            }
                        }
                    }
                    onScrollInteractionEnd()
                }
                resetTouchState()
            }

            MotionEvent.ACTION_CANCEL -> {
                if (mMoveSpringAnim.isRunning()) {
                    mMoveSpringAnim.cancel()
                }
                // Read before resetTouchState so CANCEL can choose between snapping and only
                // ending the page transition.
                val forceSnap = allowSnapWhenCancelEvent()
                isHandleMoveEvent = false
                var scrollForPage = mOrientationHandler.getPrimaryScroll(this)
                val isInterceptPageEvent = isInterceptPageViewTouchEvent(trimmedEvent)
                val isBeingDragged = mIsBeingDragged
                val pageCount = getPageCount()
                val logBuilder = StringBuilder()
                    .append("onTouchEvent(), CANCEL, ")
                    .append("mIsBeingDragged: ").append(isBeingDragged)
                    .append(", allowSnapWhenCancelEvent: ").append(forceSnap)
                    .append(", pageCount: ").append(pageCount)
                    .append(", primaryScroll: ").append(scrollForPage)
                    .append(", isInterceptPageViewTouchEvent=")
                    .append(isInterceptPageEvent)
                LogUtils.i("StackPagedViewEx", logBuilder.toString())
                // Only a drag this view owns and did not hand to the page view is snapped or
                // ended; touch state is reset either way.
                if (mIsBeingDragged && !isInterceptPageEvent) {
                    if (forceSnap) {
                        runOnPageScrollsInitialized(Runnable {
                            snapToDestination()
                        })
                    } else {
                        this.pageEndTransition()
                    }
                    onScrollInteractionEnd()
                }
                resetTouchState()
            }

            MotionEvent.ACTION_POINTER_UP -> {
                LogUtils.i("StackPagedViewEx", "onTouchEvent(), APOINTER_UP, mIsBeingDragged=$mIsBeingDragged")
                onSecondaryPointerUp(trimmedEvent)
                // The tracker is released after the pointer switch so velocity is not mixed across
                // different pointers.
                releaseVelocityTracker()
            }

            // Action code 254 is not a standard MotionEvent action; it only starts scroll
            // detection and sets mAllowEasyFling, so the following UP may fling without first
            // passing the page slop, unless a recents animation should be interrupted.
            254 -> if (!shouldInterruptRecentsAnim(this)) {
                determineScrollingStart(trimmedEvent)
                mAllowEasyFling = true
            }
        }

        return true
    }
}
