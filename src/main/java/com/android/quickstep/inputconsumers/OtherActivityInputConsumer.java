/*
 * Tracks a swipe that begins over an app and uses it to drive the recents animation. onMotionEvent
 * feeds every event to a velocity tracker and records the down point. It creates a swipe-up
 * handler either at DOWN or, for deferred down targets, once the first pointer passes the touch
 * slop. After the slop it pilfers the pointers and passes the handler the vertical displacement
 * measured from mStartDisplacement. On UP or CANCEL, finishTouchTracking either lets the handler
 * settle the gesture using the fling velocity or cancels the animation that went unused, then
 * recycles the tracker so that all later events are ignored. When the handler finishes, it calls
 * onInteractionGestureFinished, which passes this consumer to mOnCompleteCallback.
 */
package com.android.quickstep.inputconsumers;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.android.quickstep.AbsSwipeUpHandler;
import com.android.quickstep.GestureState;
import com.android.quickstep.InputConsumer;
import com.android.quickstep.RecentsAnimationCallbacks;
import com.android.quickstep.RecentsAnimationDeviceState;
import com.android.quickstep.TaskAnimationManager;
import com.android.quickstep.util.MotionPauseDetector;
import com.android.quickstep.util.NavBarPosition;
import com.android.quickstep.util.VelocityTrackerWrapper;
import com.android.systemui.shared.system.InputChannelCompat;
import com.android.systemui.shared.system.InputMonitorCompat;

import java.util.function.Consumer;

/**
 * Follows a swipe that starts over another app: once the finger passed the touch slop it starts
 * the recents animation and hands the motion to a swipe-up handler.
 */
public class OtherActivityInputConsumer extends ContextWrapper implements InputConsumer {

    public static final String DOWN = "OtherActivityInputConsumer.DOWN";
    public static final String UP = "OtherActivityInputConsumer.UP";

    protected final RecentsAnimationDeviceState mDeviceState;
    protected final NavBarPosition mNavBarPosition;
    protected final TaskAnimationManager mTaskAnimationManager;
    protected final GestureState mGestureState;
    protected final AbsSwipeUpHandler.Factory mHandlerFactory;
    protected final Consumer<OtherActivityInputConsumer> mOnCompleteCallback;
    protected final MotionPauseDetector mMotionPauseDetector;
    @Nullable
    protected final InputMonitorCompat mInputMonitorCompat;
    @Nullable
    protected final InputChannelCompat.InputEventReceiver mInputEventReceiver;
    protected final boolean mIsDeferredDownTarget;
    protected final boolean mDisableHorizontalSwipe;
    /**
     * Bound to the main looper, so the posted cancel runs on the main thread after the current
     * event has been handled.
     */
    protected final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    protected final PointF mDownPos = new PointF();
    protected final PointF mLastPos = new PointF();
    protected final float mTouchSlop;
    protected final float mSquaredTouchSlop;
    /** How far the finger moves before a pause counts as a motion pause. */
    protected final float mMotionPauseMinDisplacement;
    /** Passes the gesture's events to the recents view once the handler provides it. */
    protected final CachedEventDispatcher mRecentsViewDispatcher = new CachedEventDispatcher();

    protected AbsSwipeUpHandler mInteractionHandler;
    protected RecentsAnimationCallbacks mActiveCallbacks;
    protected VelocityTracker mVelocityTracker;
    @Nullable
    protected VelocityTrackerWrapper mVTrackerWrapper = new VelocityTrackerWrapper();
    /**
     * Holds the id of the pointer that went down first. Moves and velocity readings follow only
     * this pointer.
     */
    protected int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * The raw displacement at which the window began to follow the finger. It is subtracted before
     * every handler update. It starts at 0 when continuing a running animation and at -mTouchSlop
     * otherwise, and is recomputed when the slop is passed.
     */
    protected float mStartDisplacement;
    protected boolean mPassedWindowMoveSlop;
    protected boolean mPassedPilferInputSlop;
    protected boolean mPassedSlopOnThisGesture;
    protected boolean mIsCUICase;
    protected boolean mIsPanoramicHotAreaAvoidZone;

    /** Cancels a recents animation the gesture started but never used. */
    protected final Runnable mCancelRecentsAnimationRunnable = () -> {
        // Stays null when no animation was started or continued, so the runnable then does
        // nothing.
        if (mActiveCallbacks != null) {
            mActiveCallbacks.notifyAnimationCanceled(null, false);
        }
    };

    public OtherActivityInputConsumer(Context base, RecentsAnimationDeviceState deviceState,
            TaskAnimationManager taskAnimationManager, GestureState gestureState,
            boolean isDeferredDownTarget, Consumer<OtherActivityInputConsumer> onCompleteCallback,
            @Nullable InputMonitorCompat inputMonitorCompat,
            @Nullable InputChannelCompat.InputEventReceiver inputEventReceiver,
            boolean disableHorizontalSwipe, AbsSwipeUpHandler.Factory handlerFactory) {
        super(base);
        mDeviceState = deviceState;
        mNavBarPosition = new NavBarPosition(base);
        mTaskAnimationManager = taskAnimationManager;
        mGestureState = gestureState;
        mHandlerFactory = handlerFactory;
        mMotionPauseDetector = new MotionPauseDetector(base, false);
        mOnCompleteCallback = onCompleteCallback;
        mVelocityTracker = VelocityTracker.obtain();
        mInputMonitorCompat = inputMonitorCompat;
        mInputEventReceiver = inputEventReceiver;
        mIsDeferredDownTarget = isDeferredDownTarget;
        mDisableHorizontalSwipe = disableHorizontalSwipe;
        mTouchSlop = ViewConfiguration.get(base).getScaledTouchSlop();
        mSquaredTouchSlop = mTouchSlop * mTouchSlop;
        mMotionPauseMinDisplacement = mTouchSlop * 2;
        // A recents animation that is still running means this touch continues the previous
        // gesture. Both slop flags then start true, so moves skip the slop and pilfer steps and go
        // straight to updating the handler.
        boolean continuingPreviousGesture = mTaskAnimationManager.isRecentsAnimationRunning();
        mPassedPilferInputSlop = mPassedWindowMoveSlop = continuingPreviousGesture;
        mStartDisplacement = continuingPreviousGesture ? 0 : -mTouchSlop;
    }

    @Override
    public int getType() {
        return TYPE_OTHER_ACTIVITY;
    }

    /** Whether this consumer's gesture is settling on the recents view. */
    public boolean isSlideToRecentView() {
        return mGestureState.getEndTarget() == GestureState.GestureEndTarget.RECENTS;
    }

    /** Whether this consumer's gesture is a simulated slide to recents. */
    public boolean isSimulateSlideToRecents() {
        return mGestureState.isSimulateSlideToRecents();
    }

    public AbsSwipeUpHandler getInteractionHandler() {
        return mInteractionHandler;
    }

    @Override
    public boolean isConsumerDetachedFromGesture() {
        return true;
    }

    /** The distance the finger moved up from the down position. */
    protected float getDisplacement(MotionEvent ev) {
        // Uses the event's first pointer. The value is negative when the finger has moved up; for
        // example, a down at y 1000 and a current y of 900 give -100.
        return ev.getY() - mDownPos.y;
    }

    /** The larger of the displacement and the one at which the window started to move. */
    protected float getMaxDisplacement(float displacement, float touchSlop) {
        // Returns the smaller of the two values, so the result is never above -touchSlop. With a
        // slop of 10, a displacement of -12 gives -12 and a displacement of -2 gives -10.
        return Math.min(displacement, -touchSlop);
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        // Null after cleanupAfterGesture, so a consumer serves exactly one gesture and drops
        // everything after it.
        if (mVelocityTracker == null) {
            return;
        }
        mVelocityTracker.addMovement(ev);
        // Lifting a finger clears the history, so that velocity and pause detection restart from
        // the remaining fingers only.
        if (ev.getActionMasked() == ACTION_POINTER_UP) {
            mVelocityTracker.clear();
            mMotionPauseDetector.clear();
        }
        switch (ev.getActionMasked()) {
            case ACTION_DOWN: {
                mActivePointerId = ev.getPointerId(0);
                mDownPos.set(ev.getX(), ev.getY());
                mLastPos.set(mDownPos);
                // Non-deferred targets start the handler and animation right at DOWN; deferred
                // ones wait until the slop is passed.
                if (!mIsDeferredDownTarget) {
                    startTouchTrackingForWindowAnimation(ev.getEventTime(), ev);
                }
                break;
            }
            case ACTION_MOVE: {
                int pointerIndex = ev.findPointerIndex(mActivePointerId);
                // The first pointer is not in this event, so the move is skipped.
                if (pointerIndex == MotionEvent.INVALID_POINTER_ID) {
                    break;
                }
                mLastPos.set(ev.getX(pointerIndex), ev.getY(pointerIndex));
                float displacement = getDisplacement(ev);
                float dx = mLastPos.x - mDownPos.x;
                float dy = mLastPos.y - mDownPos.y;
                // With a slop of 10, dx 6 and dy -8 give 36 + 64 = 100, which meets the >= test
                // and passes.
                if (!mPassedWindowMoveSlop && dx * dx + dy * dy >= mSquaredTouchSlop) {
                    mPassedWindowMoveSlop = true;
                    mPassedSlopOnThisGesture = true;
                    // Trace with a slop of 10: at dy -12 the start becomes -12, so the handler
                    // receives 0 on this move and grows from there. At dx 10 and dy -2 the start
                    // becomes -10, so the handler receives -2 - (-10) = 8.
                    mStartDisplacement = getMaxDisplacement(displacement, mTouchSlop);
                    if (shouldStartTouchTrackingForWindowAnimation(mIsDeferredDownTarget)) {
                        startTouchTrackingForWindowAnimation(ev.getEventTime(), ev);
                    }
                }
                // Runs once per gesture, on the same move that passes the window slop. Pilfering
                // takes the touch away from the app below.
                if (!mPassedPilferInputSlop && mPassedWindowMoveSlop) {
                    mPassedPilferInputSlop = true;
                    if (mInputMonitorCompat != null) {
                        mInputMonitorCompat.pilferPointers();
                    }
                    notifyGestureStarted(false, false);
                }
                // Every later move with a handler present updates the window position and feeds
                // the motion pause detector.
                if (mInteractionHandler != null && mPassedWindowMoveSlop) {
                    mInteractionHandler.updateDisplacement(displacement - mStartDisplacement);
                    notifyDragging(true);
                    mMotionPauseDetector.addPosition(ev, pointerIndex);
                }
                break;
            }
            case ACTION_CANCEL:
            case ACTION_UP:
                finishTouchTracking(ev);
                break;
            default:
                break;
        }
    }

    /** Whether the window animation should start now that the finger passed the slop. */
    protected boolean shouldStartTouchTrackingForWindowAnimation(boolean isDeferredDownTarget) {
        // In the base class, only a deferred target that has no handler yet starts here;
        // non-deferred targets already started at DOWN.
        return isDeferredDownTarget && mInteractionHandler == null;
    }

    /** Starts the recents animation and the handler that moves the window with the finger. */
    protected void startTouchTrackingForWindowAnimation(long touchTimeMs,
            @Nullable MotionEvent event) {
        // A new handler is made on each call. Its end callback leads back to this consumer, and it
        // listens for the pauses the detector reports.
        mInteractionHandler = mHandlerFactory.newHandler(mGestureState, touchTimeMs);
        mInteractionHandler.setGestureEndCallback(this::onInteractionGestureFinished);
        mMotionPauseDetector.setOnMotionPauseListener(
                mInteractionHandler.getMotionPauseListener());
        // A running animation is continued with the handler attached as a listener, and the start
        // is reported as likely to open a new task. Otherwise a new animation is started with the
        // overview intent.
        if (mTaskAnimationManager.isRecentsAnimationRunning()) {
            mActiveCallbacks = mTaskAnimationManager.continueRecentsAnimation(mGestureState);
            if (mActiveCallbacks != null) {
                mActiveCallbacks.addListener(mInteractionHandler);
            }
            mTaskAnimationManager.notifyRecentsAnimationState(mInteractionHandler);
            notifyGestureStarted(true, false);
        } else {
            mActiveCallbacks = mTaskAnimationManager.startRecentsAnimation(mGestureState,
                    mGestureState.getOverviewIntent(), mInteractionHandler);
        }
        // Called last, so an override already sees mActiveCallbacks set by either branch.
        addRecentsAnimationCallbackListener();
    }

    /** Starts the window animation the way the custom gesture path wants it. */
    protected void startTouchTrackingForWindowAnimationCustomize(MotionEvent event) {
        startTouchTrackingForWindowAnimation(event.getEventTime(), event);
    }

    /** Lets more listeners hear of the animation this consumer started. */
    public void addRecentsAnimationCallbackListener() { }

    /** Tells the handler whether the finger is dragging the window. */
    protected void notifyDragging(boolean dragging) { }

    /** Tells the handler that the gesture started. */
    protected void notifyGestureStarted(boolean isLikelyToStartNewTask, boolean isForceToHome) {
        if (mInteractionHandler == null) {
            return;
        }
        mInteractionHandler.onGestureStarted(isLikelyToStartNewTask, isForceToHome);
    }

    /** Ends the gesture: with the window moving, the handler settles it by the fling velocity. */
    protected void finishTouchTracking(MotionEvent ev) {
        if (mPassedWindowMoveSlop && mInteractionHandler != null) {
            // A unit of 1 ms gives velocities in pixels per millisecond.
            mVelocityTracker.computeCurrentVelocity(1);
            float velocityX = mVelocityTracker.getXVelocity(mActivePointerId);
            float velocityY = mVelocityTracker.getYVelocity(mActivePointerId);
            // A final displacement update at the release point, so the handler settles from where
            // the finger actually lifted.
            mInteractionHandler.updateDisplacement(getDisplacement(ev) - mStartDisplacement);
            mInteractionHandler.onGestureEnded(velocityY, new PointF(velocityX, velocityY));
        } else {
            if (mInteractionHandler != null) {
                mInteractionHandler.onGestureCancelled();
            }
            // Removing before posting keeps at most one cancel pending, and posting defers it
            // until the current event is done.
            mMainThreadHandler.removeCallbacks(mCancelRecentsAnimationRunnable);
            mMainThreadHandler.post(mCancelRecentsAnimationRunnable);
        }
        // Runs on both paths; after this, onMotionEvent returns early for every event.
        cleanupAfterGesture();
    }

    private void cleanupAfterGesture() {
        if (mVelocityTracker != null) {
            // recycle hands the tracker back to its pool, and nulling the field stops it from
            // being used again.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mMotionPauseDetector.clear();
    }

    /** Called by the handler once the gesture and its animation are done. */
    protected void onInteractionGestureFinished() {
        mOnCompleteCallback.accept(this);
    }

    /** Stops listening to the recents animation. */
    protected void removeListener() {
        // The handler was the registered listener, so both references are needed to detach it.
        if (mActiveCallbacks != null && mInteractionHandler != null) {
            mActiveCallbacks.removeListener(mInteractionHandler);
        }
    }

    @Override
    public void onConsumerAboutToBeSwitched() {
        // The handler is detached from the animation before it is told about the switch.
        removeListener();
        if (mInteractionHandler != null) {
            mInteractionHandler.onConsumerAboutToBeSwitched();
        }
    }

    /** Whether a second finger must cancel the gesture: it has not started its handler yet. */
    protected boolean needPointerDownCancelGesture() {
        return mInteractionHandler == null;
    }
}
