/*
 * Base gesture detector for one pointer. It tracks displacement from the down point and moves to
 * DRAGGING once the subclass says the slop is crossed. It then reports the drag start, the
 * displacement minus the slop, and the release velocity to subclass hooks, and stays SETTLING
 * after release until finishedScrolling returns it to IDLE. A touch down while settling can catch
 * the drag again, with or without the slop, and drag reports can be held back and replayed later.
 * In RTL layouts x is mirrored, so positive always means the same logical direction.
 */
package com.android.launcher3.touch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Scroll/drag/swipe gesture detector: follows the touches, decides when a drag starts (past the
 * touch slop), reports the displacement while dragging and the velocity when it ends.
 */
public abstract class BaseSwipeDetector {

    /**
     * Numerator in ms for calculateDuration, divided by the velocity divisor and scaled by the
     * distance still to travel.
     */
    private static final float ANIMATION_DURATION = 1200;

    /** The minimum release velocity in pixels per millisecond that triggers fling.*/
    private static final float RELEASE_VELOCITY_PX_MS = 1.0f;

    /** Scroll state, this is set to true during dragging and animation. */
    public enum ScrollState {
        IDLE,
        DRAGGING,      // onDragStart, onDrag
        SETTLING       // onDragEnd
    }

    /**
     * Origin of the displacement; it is shifted when the active pointer changes, so the
     * displacement carries on smoothly.
     */
    protected final PointF mDownPos = new PointF();
    protected final PointF mLastPos = new PointF();
    /**
     * Current position minus mDownPos, with x negated in RTL.
     */
    protected final PointF mDisplacement = new PointF();
    /**
     * Slop removed from reported displacements, so a drag starts near 0 instead of jumping by the
     * slop.
     */
    protected final PointF mSubtractDisplacement = new PointF();
    protected final float mTouchSlop;
    protected float mMaxVelocity;
    protected final boolean mIsRtl;
    protected ScrollState mState = ScrollState.IDLE;
    /**
     * When set, a touch down during SETTLING resumes the drag at once and subtracts no slop.
     */
    protected boolean mIgnoreSlopWhenSettling;
    protected float mTouchSlopMultiplier = 1f;
    protected String mCaller;
    /**
     * While set, drag reports are queued in mDelayedReportList instead of reaching the subclass.
     */
    protected boolean mIsDelayReport;
    /** Drag reports held back while reporting is delayed; they run once the delay ends. */
    protected final java.util.ArrayList<Runnable> mDelayedReportList = new java.util.ArrayList<>();
    /** The log tag of the detector. */
    protected final String tag = getClass().getSimpleName();

    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private VelocityTracker mVelocityTracker;
    public PointF mLastDisplacement = new PointF();

    /** The context the detector reads its dimensions from. */
    protected final Context mContext;

    public BaseSwipeDetector(Context context, ViewConfiguration config, boolean isRtl) {
        mContext = context;
        mTouchSlop = config.getScaledTouchSlop();
        mMaxVelocity = config.getScaledMaximumFlingVelocity();
        mIsRtl = isRtl;
    }

    public static long calculateDuration(float velocity, float progressNeeded) {
        // TODO: make these values constants after tuning.
        float velocityDivisor = Math.max(2f, Math.abs(0.5f * velocity));
        float travelDistance = Math.max(0.2f, progressNeeded);
        // Velocity 4 with progress 0.3 gives 1200 / 2 * 0.3 = 180 ms; velocity 20 with progress
        // 0.1 gives 1200 / 10 * 0.2 = 24, which is raised to the 100 ms floor.
        long duration = (long) Math.max(100, ANIMATION_DURATION / velocityDivisor * travelDistance);
        return duration;
    }

    public int getDownX() {
        return (int) mDownPos.x;
    }

    public int getDownY() {
        return (int) mDownPos.y;
    }

    public void setCaller(String caller) {
        mCaller = caller;
    }

    public void setIsDelayReport(boolean isDelayReport) {
        mIsDelayReport = isDelayReport;
        // Turning the delay off replays the held reports in order. The list is copied and cleared
        // first, so a report that queues more does not change the list being iterated.
        if (!isDelayReport && !mDelayedReportList.isEmpty()) {
            java.util.ArrayList<Runnable> reports = new java.util.ArrayList<>(mDelayedReportList);
            mDelayedReportList.clear();
            for (Runnable report : reports) {
                report.run();
            }
        }
    }

    public ScrollState getScrollState() {
        return mState;
    }

    public boolean isIdleState() {
        return mState == ScrollState.IDLE;
    }

    public boolean isSettlingState() {
        return mState == ScrollState.SETTLING;
    }

    public boolean isDraggingState() {
        return mState == ScrollState.DRAGGING;
    }

    public boolean isDraggingOrSettling() {
        return mState == ScrollState.DRAGGING || mState == ScrollState.SETTLING;
    }

    public void finishedScrolling() {
        setState(ScrollState.IDLE);
    }

    public boolean isFling(float velocity) {
        // The threshold is compared in the units of the velocity passed in; reportDragEnd produces
        // pixels per millisecond.
        return Math.abs(velocity) > RELEASE_VELOCITY_PX_MS;
    }

    /** Displacements are measured on the screen (raw) rather than in the view's coordinates. */
    private boolean mUseRawPoint;

    /**
     * Set this before a gesture starts; switching mid-gesture mixes raw and view coordinates in
     * one displacement.
     */
    public void setUseRawPoint(boolean useRawPoint) {
        mUseRawPoint = useRawPoint;
    }

    private float xOf(MotionEvent ev, int pointerIndex) {
        return mUseRawPoint ? ev.getRawX(pointerIndex) : ev.getX(pointerIndex);
    }

    private float yOf(MotionEvent ev, int pointerIndex) {
        return mUseRawPoint ? ev.getRawY(pointerIndex) : ev.getY(pointerIndex);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        int actionMasked = ev.getActionMasked();
        // Clearing on each down keeps the last gesture's movements out of this one's velocity; the
        // tracker is obtained lazily because UP and CANCEL recycle it.
        if (actionMasked == MotionEvent.ACTION_DOWN && mVelocityTracker != null) {
            mVelocityTracker.clear();
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                // Only the gesture's first pointer is tracked, until it lifts.
                mActivePointerId = ev.getPointerId(0);
                mDownPos.set(xOf(ev, 0), yOf(ev, 0));
                mLastPos.set(mDownPos);
                mLastDisplacement.set(0, 0);
                mDisplacement.set(0, 0);
                // Catching a settle with the slop ignored goes straight to DRAGGING, which reports
                // a recatch start.
                if (mState == ScrollState.SETTLING && mIgnoreSlopWhenSettling) {
                    setState(ScrollState.DRAGGING);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int ptrIdx = ev.getActionIndex();
                int ptrId = ev.getPointerId(ptrIdx);
                if (ptrId == mActivePointerId) {
                    // When the active pointer lifts, tracking moves to index 1 or 0, whichever one
                    // is not lifting.
                    final int newPointerIdx = ptrIdx == 0 ? 1 : 0;
                    // mDownPos moves by the new pointer's offset so the displacement carries on.
                    // For example, down 100, last 160 and a new pointer at 300 give down 240, with
                    // the displacement still 60.
                    mDownPos.set(
                            xOf(ev, newPointerIdx) - (mLastPos.x - mDownPos.x),
                            yOf(ev, newPointerIdx) - (mLastPos.y - mDownPos.y));
                    mLastPos.set(xOf(ev, newPointerIdx), yOf(ev, newPointerIdx));
                    mActivePointerId = ev.getPointerId(newPointerIdx);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // findPointerIndex returns -1 when the active pointer is gone, the same value as
                // INVALID_POINTER_ID, and the move is then ignored.
                int pointerIndex = ev.findPointerIndex(mActivePointerId);
                if (pointerIndex == MotionEvent.INVALID_POINTER_ID) {
                    break;
                }
                mDisplacement.set(xOf(ev, pointerIndex) - mDownPos.x,
                        yOf(ev, pointerIndex) - mDownPos.y);
                if (mIsRtl) {
                    mDisplacement.x = -mDisplacement.x;
                }

                // handle state and listener calls.
                if (mState != ScrollState.DRAGGING && shouldScrollStart(mDisplacement)) {
                    setState(ScrollState.DRAGGING);
                }
                if (mState == ScrollState.DRAGGING) {
                    reportDragging(ev);
                }
                // Updated after reporting, so mLastPos still holds the previous position during
                // the report.
                mLastPos.set(xOf(ev, pointerIndex), yOf(ev, pointerIndex));
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // These are synthetic events and there is no need to update internal values.
                if (mState == ScrollState.DRAGGING) {
                    setState(ScrollState.SETTLING);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    //------------------- ScrollState transition diagram -----------------------------------
    //
    // IDLE ->      (mDisplacement > mTouchSlop) -> DRAGGING
    // DRAGGING -> (MotionEvent#ACTION_UP, MotionEvent#ACTION_CANCEL) -> SETTLING
    // SETTLING -> (MotionEvent#ACTION_DOWN) -> DRAGGING
    // SETTLING -> (View settled) -> IDLE

    protected void setState(ScrollState newState) {
        // Starting a drag from IDLE reports a fresh start and from SETTLING a recatch; going from
        // DRAGGING to DRAGGING reports nothing.
        if (newState == ScrollState.DRAGGING) {
            initializeDragging();
            if (mState == ScrollState.IDLE) {
                reportDragStart(false /* recatch */);
            } else if (mState == ScrollState.SETTLING) {
                reportDragStart(true /* recatch */);
            }
        }
        if (newState == ScrollState.SETTLING) {
            reportDragEnd();
        }
        // Assigned last, so callbacks made during the report still see the old state.
        mState = newState;
    }

    protected void initializeDragging() {
        // On a recatch that ignores the slop, nothing is subtracted. Otherwise the slop is taken
        // off each axis in the direction of the displacement: with slop 8, y 12 reports 4 and y
        // -12 reports -4, and y 0 counts as negative.
        if (mState == ScrollState.SETTLING && mIgnoreSlopWhenSettling) {
            mSubtractDisplacement.set(0, 0);
        } else {
            mSubtractDisplacement.x = mDisplacement.x > 0 ? mTouchSlop : -mTouchSlop;
            mSubtractDisplacement.y = mDisplacement.y > 0 ? mTouchSlop : -mTouchSlop;
        }
    }

    protected abstract boolean shouldScrollStart(PointF displacement);

    private void reportDragStart(boolean recatch) {
        reportDragStartInternal(recatch);
    }

    protected abstract void reportDragStartInternal(boolean recatch);

    protected void reportDragging(MotionEvent event) {
        if (mDisplacement != mLastDisplacement) {
            mLastDisplacement.set(mDisplacement);
            // sTempPoint is shared and overwritten on every report, so receivers must not keep it.
            sTempPoint.set(mDisplacement.x - mSubtractDisplacement.x,
                    mDisplacement.y - mSubtractDisplacement.y);
            if (mIsDelayReport) {
                // Held reports copy both the point and the event, because both are reused; the
                // event copy is recycled after its report runs.
                PointF displacement = new PointF(sTempPoint.x, sTempPoint.y);
                MotionEvent eventCopy = MotionEvent.obtain(event);
                mDelayedReportList.add(() -> {
                    reportDraggingInternal(displacement, eventCopy);
                    eventCopy.recycle();
                });
            } else {
                reportDraggingInternal(sTempPoint, event);
            }
        }
    }

    protected abstract void reportDraggingInternal(PointF displacement, MotionEvent event);

    private void reportDragEnd() {
        // computeCurrentVelocity(1000, ...) gives pixels per second, capped at the scaled maximum
        // fling velocity; dividing by 1000 turns that into pixels per millisecond.
        mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
        PointF velocity = new PointF(mVelocityTracker.getXVelocity() / 1000,
                mVelocityTracker.getYVelocity() / 1000);
        if (mIsRtl) {
            // Mirrored like the displacement, so the sign means the same direction in RTL.
            velocity.x = -velocity.x;
        }
        reportDragEndInternal(velocity);
    }

    protected abstract void reportDragEndInternal(PointF velocity);

    /**
     * One point shared by all detectors as scratch space for reports.
     */
    public static final PointF sTempPoint = new PointF();
}
