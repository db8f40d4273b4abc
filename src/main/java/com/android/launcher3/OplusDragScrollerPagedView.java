/*
 * Scrolls the pages of a paged view by touch while items are being dragged, choosing the page to
 * settle on from drag distance and fling speed. handleMotionEvent follows one active pointer: it
 * starts dragging through determineScrollingStart, scrolls by the pointer's movement, and calls
 * snapToPageWithVelocityWhenUp on release. The touch handlers share mActivePointerId, mLastMotion,
 * mLastMotionRemainder, mDownMotionX, mTotalMotion and the velocity tracker, and reset them when a
 * gesture ends. dispatchTouchEvent ends page transitions on ACTION_UP and closes the overlay's
 * scroll interaction for the workspace. handleGenericMotionEvent rejects an event repeated at the
 * same point within 500 ms.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import logging.DebugLogger;
import com.android.launcher.LauncherCallbacksImp;
import com.android.launcher.OplusPagedViewImpl;
import com.android.launcher3.dragndrop.DragScroller;
import com.android.launcher3.pageindicators.PageIndicator;
import com.android.systemui.plugins.shared.LauncherOverlayManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.TouchEventUtils;

public abstract  class OplusDragScrollerPagedView<T extends View & PageIndicator> extends OplusPagedViewImpl<T> implements DragScroller {

    protected static final int MIN_LENGTH_FOR_FLING = 25;
    private static final boolean DEBUG_EVENTS = false;
    private static final String TAG = "OplusDragScrollerPagedView";
    private static final int UNIT_PIXELS_PER_SECOND = 1000;

    private static final float GENRICEVENT_THRESHOLD = 500;
    /**
     * Position and time of the last generic motion event that handleGenericMotionEvent accepted;
     * only accepted events update them.
     */
    private float mLastGenericEventX = 0.0f;
    private float mLastGenericEventY = 0.0f;
    private long mLastGenericEventTime = 0;

    public OplusDragScrollerPagedView(Context context) {
        super(context);
    }

    public OplusDragScrollerPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OplusDragScrollerPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Picks the settling page on release from a slow drag past 40% of the page width, or from a
     * fling. Example: width 1000, LTR, deltaX -450 and no fling moves to mCurrentPage +
     * getPanelCount(). With deltaX -300 and a fling of +2000, the fling points opposite the drag
     * beyond 25% of the width, so the page stays mCurrentPage.
     */
    private void snapToPageWithVelocityWhenUp(MotionEvent ev) {
        int activePointerId = this.mActivePointerId;
        float x = TouchEventUtils.safeGetX(ev, ev.findPointerIndex(activePointerId));
        VelocityTracker velocityTracker = this.mVelocityTracker;
        // Velocity is in pixels per second, capped at mMaximumVelocity.
        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
        int initialVelocity = (int) velocityTracker.getXVelocity(activePointerId);

        int deltaX = (int) (x - mDownMotionX);
        int pageWidth = getPageAt(this.mCurrentPage).getMeasuredWidth();
        boolean isSignificantMove = Math.abs(deltaX) > pageWidth * 0.4f;

        // Adds the last movement segment, including the sub-pixel remainder carried over from
        // ACTION_MOVE.
        this.mTotalMotion = this.mTotalMotion + (Math.abs((this.mLastMotion + this.mLastMotionRemainder) - x));
        // A fling needs more than 25 px of total travel and a speed above mFlingThresholdVelocity.
        boolean isFling = this.mTotalMotion > 25.0f && Math.abs(initialVelocity) > this.mFlingThresholdVelocity;

        // A fling against a significant drag keeps the current page
        boolean flingIsSignificantAndReversed = false;
        if (Math.abs(deltaX) > pageWidth * 0.25f && Math.signum(initialVelocity) != Math.signum(deltaX) && isFling) {
            flingIsSignificantAndReversed = true;
        }
        // In RTL the directions are mirrored, so "left" compares the opposite sign.
        boolean isDeltaXLeft = this.mIsRtl ? deltaX > 0 : deltaX < 0;
        boolean isVelocityXLeft = this.mIsRtl ? initialVelocity > 0 : initialVelocity < 0;
        // Distance alone decides only when the gesture is not a fling; a fling is decided by its
        // velocity direction.
        boolean goLeft = isSignificantMove && !isDeltaXLeft && !isFling;
        boolean goRight = isSignificantMove && isDeltaXLeft && !isFling;
        // Steps by getPanelCount() so a multi-panel layout moves a whole set of panels; at the
        // first or last page it falls back to snapToDestination.
        if ((goLeft || (isFling && !isVelocityXLeft)) && this.mCurrentPage > 0) {
            snapToPageWithVelocity(flingIsSignificantAndReversed ? this.mCurrentPage : this.mCurrentPage - getPanelCount(), initialVelocity);
        } else if ((goRight || (isFling && isVelocityXLeft)) && this.mCurrentPage < getChildCount() - 1) {
            snapToPageWithVelocity(flingIsSignificantAndReversed ? this.mCurrentPage : this.mCurrentPage + getPanelCount(), initialVelocity);
        } else {
            snapToDestination();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        if (handled && event != null && event.getAction() == MotionEvent.ACTION_UP) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "dispatchTouchEvent,ev.ACTION_UP,--try call pageEndTransition");
            }
            // Only runs when the superclass handled the up event.
            pageEndTransition();
        }
        LauncherOverlayManager overlayManager;
        // Only applies to an OplusWorkspace whose launcher's overlay manager is a
        // LauncherCallbacksImp that is scrolling.
        if ((this instanceof OplusWorkspace) && ((OplusWorkspace) this).getLauncher() != null && ((overlayManager = ((OplusWorkspace) this).getLauncher().getOverlayManager()) instanceof LauncherCallbacksImp)) {
            if (((LauncherCallbacksImp) overlayManager).isScrolling() && event != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                // Passes the release velocity when a tracker and an active pointer exist;
                // otherwise ends the interaction without it.
                if (this.mOrientationHandler != null && this.mVelocityTracker != null && this.mActivePointerId != -1) {
                    onScrollInteractionEnd(this.mOrientationHandler.getPrimaryVelocity(this.mVelocityTracker, this.mActivePointerId));
                } else {
                    onScrollInteractionEnd();
                }
            }
        }
        return handled;
    }

    /**
     * When the lifted pointer is the active one, hands tracking to a remaining pointer: the last
     * index, or the second to last when the last one lifts. Example: with 3 pointers, lifting
     * index 2 picks 1 and lifting 0 picks 2.
     */
    public void onOtherPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == this.mActivePointerId) {
            int newPointerIndex = pointerIndex == ev.getPointerCount() - 1 ? ev.getPointerCount() - 2 : ev.getPointerCount() - 1;
            this.mLastMotion = ev.getX(newPointerIndex);
            // Resets the drag origin to the new finger so deltaX does not jump.
            this.mDownMotionX = this.mLastMotion;
            this.mLastMotionRemainder = 0.0f;
            this.mActivePointerId = ev.getPointerId(newPointerIndex);
            if (this.mVelocityTracker != null) {
                // Drops the old finger's samples so they do not skew the fling velocity.
                this.mVelocityTracker.clear();
            }
        }
    }

    @Override
    public boolean handleGenericMotionEvent(MotionEvent event, boolean isCheckEdge) {
        boolean isHandle = true;
        if (event == null) {
            LogUtils.d(TAG, "handleGenericMotionEvent, event == null, return false");
            return false;
        }
        long now = System.currentTimeMillis();
        long timeInterval = now - this.mLastGenericEventTime;
        // Ignore a repeated event at the same position within the threshold
        if (event.getX() == this.mLastGenericEventX && event.getY() == this.mLastGenericEventY && timeInterval < 500.0f) {
            isHandle = false;
        }
        if (!isHandle) {
            LogUtils.d(TAG, "onGenericMotionEvent->can not scroll to multi page in one action");
            return false;
        }

        // Accepted when isCheckEdge is set, or when neither the current nor the next page is 0;
        // otherwise the event would scroll toward the page before 0.
        if (isCheckEdge || (getCurrentPage() != 0 && getNextPage() != 0)) {
            this.mLastGenericEventX = event.getX();
            this.mLastGenericEventY = event.getY();
            this.mLastGenericEventTime = now;
            return true;
        }
        LogUtils.d(TAG, "onGenericMotionEvent->want to scroll to -1 screen return");
        return false;
    }

    @Override
    public boolean handleMotionEvent(MotionEvent ev) {
        if (ev == null || getChildCount() <= 0) {
            return false;
        }

        // Every event is fed to the velocity tracker before dispatch, so ACTION_UP has the final
        // sample.
        acquireVelocityTrackerAndAddMovement(ev);

        final int action = ev.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (this.mIsBeingDragged) {
                    int pointerIndex = ev.findPointerIndex(this.mActivePointerId);
                    if (pointerIndex >= 0) {
                        float x = TouchEventUtils.safeGetX(ev, pointerIndex);
                        // Includes the fraction left over from the last scroll. Example:
                        // mLastMotion 100, remainder 0.3, x 97.5 gives 2.8, scrolls 2 px and keeps
                        // 0.8.
                        float deltaX = this.mLastMotion + this.mLastMotionRemainder - x;
                        this.mTotalMotion = this.mTotalMotion + Math.abs(deltaX);
                        // Moves under one pixel are not scrolled and mLastMotion stays put, so
                        // they build up until they reach a pixel.
                        if (Math.abs(deltaX) >= 1.0f) {
                            scrollBy((int) deltaX, 0);
                            this.mLastMotion = x;
                            this.mLastMotionRemainder = deltaX - ((float) ((int) deltaX));
                            break;
                        } else {
                            awakenScrollBars();
                            break;
                        }
                    }
                } else {
                    // Not yet dragging: determineScrollingStart decides whether this movement
                    // starts a drag.
                    determineScrollingStart(ev, 1.0f);
                }
                break;
            case MotionEvent.ACTION_UP:
                DebugLogger.debug(TAG, new StringBuilder("handleMoveEvent ACTION_UP, mIsBeingDragged = "), mIsBeingDragged);
                if (this.mIsBeingDragged) {
                    snapToPageWithVelocityWhenUp(ev);
                }
                // Whether or not a drag happened, the gesture state is reset so the next down
                // starts clean.
                setIsBeingDragged(false);
                this.mActivePointerId = -1;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                LogUtils.d(TAG, "handleMoveEvent ACTION_POINTER_UP, mIsBeingDragged = " + this.mIsBeingDragged
                        + ", getScrollX = " + getScrollX() + ", ev = " + ev);

                // With at most two pointers down, lifting one ends the gesture like ACTION_UP;
                // with more, tracking moves to another finger.
                if (ev.getPointerCount() <= 2) {
                    if (mIsBeingDragged) {
                        snapToPageWithVelocityWhenUp(ev);
                    }
                    setIsBeingDragged(false);
                    mActivePointerId = -1;
                    releaseVelocityTracker();
                    break;
                } else {
                    onOtherPointerUp(ev);
                    break;
                }

            case MotionEvent.ACTION_CANCEL:
                LogUtils.d(TAG, "handleMoveEvent ACTION_CANCEL, mIsBeingDragged = " + mIsBeingDragged
                        + ", getScrollX = " + getScrollX());
                // Snaps back when dragging, or when the view rests between pages after an
                // interrupted scroll.
                if (this.mIsBeingDragged || getScrollForPage(this.mCurrentPage) != getScrollX()) {
                    snapToDestination();
                }
                if (this.mIsBeingDragged) {
                    onScrollInteractionEnd();
                }
                setIsBeingDragged(false);
                this.mActivePointerId = -1;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                LogUtils.d(TAG, "handleMoveEvent ACTION_POINTER_DOWN, mIsBeingDragged = " + this
                        .mIsBeingDragged + ", getScrollX = " + getScrollX()
                        + ", ev = " + ev);

                if (ev.getPointerCount() <= 2) {
                    // A running page animation is stopped and the view counts as dragging only
                    // while the launcher's drag controller is dragging.
                    if (!this.mScroller.isFinished()) {
                        BaseActivity activity = BaseActivity.fromContext(mContext);
                        Launcher launcher = (com.android.launcher.Launcher) activity;
                        if (launcher.getDragController().isDragging() || launcher.getDragController().isGlobalDragging()) {
                            this.mScroller.abortAnimation();
                            setIsBeingDragged(true);
                        }
                    }
                    // The new pointer becomes the active one and the motion counters restart from
                    // its position.
                    int index = ev.getActionIndex();
                    this.mLastMotion = TouchEventUtils.safeGetX(ev, index);
                    this.mDownMotionX = this.mLastMotion;
                    this.mLastMotionRemainder = 0.0f;
                    this.mTotalMotion = 0.0f;
                    this.mActivePointerId = ev.getPointerId(index);
                }
                break;
        }
        // Any non-null event on a view with children is consumed, even one ignored by the switch.
        return true;
    }

}
