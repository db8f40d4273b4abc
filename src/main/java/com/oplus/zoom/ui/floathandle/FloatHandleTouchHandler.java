/*
 * Turns touches on the floating handle into two kinds of outcome: a tap or a fast horizontal fling
 * opens the zoom window, while a drag moves the handle vertically along its edge.
 * processTouchEvent feeds each event to a GestureDetector, whose callbacks run before the down and
 * release bookkeeping in the same call. The window position must be supplied through
 * setCurrentPosition, because drags start from it and the release stores it in FloatHandleStatus.
 */
package com.oplus.zoom.ui.floathandle;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.oplus.zoom.ui.common.UiLogUtils;

public class FloatHandleTouchHandler extends GestureDetector.SimpleOnGestureListener {
    private static final String TAG = "FloatHandle";
    private static final float SCROLL_MIN_ANGEL = 0.363f;
    private static final int SCROLL_UNDO = 0;
    private static final int SCROLL_DO = 1;
    private static final int SCROLL_UNSET = -1;
    /**
     * Direction of the current drag, decided once on the first scroll of each gesture and reset to
     * unset on ACTION_DOWN.
     */
    private int mScrollState = SCROLL_UNSET;
    private Context mContext;
    private FloatHandleViewManager mManager;
    private FloatHandleView mFloatView;
    private GestureDetector mGestureDetector;
    private float mLiveTranslationY;
    private float mStartY;
    private boolean mTouching;
    private float mWindowX;
    private float mWindowY;
    /**
     * Set when a tap or fling has launched the zoom window, so the release does not save the
     * handle position.
     */
    private boolean mEventHandle;
    private int mCurrentSide;
    private FloatHandleStatus mStatus;

    public FloatHandleTouchHandler(Context context, FloatHandleViewManager mng,
            FloatHandleView view, FloatHandleStatus status, int currentSide) {
        mContext = context;
        mManager = mng;
        mFloatView = view;
        mStatus = status;
        mCurrentSide = currentSide;
        mGestureDetector = new GestureDetector(mContext, this);
    }

    public boolean isTouching() {
        return this.mTouching;
    }

    /**
     * Launches only when both the horizontal speed and the horizontal raw distance exceed the
     * thresholds from FloatHandleStatus; e.g. 1500 px/s over 150 px passes against 1000 and 100.
     * Returns true even when nothing is launched.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        UiLogUtils.i(TAG, "onFling");
        if (e1 == null || e2 == null) {
            UiLogUtils.i(TAG, "onFling, motionEvent is null.");
            return false;
        } else {
            float distance = Math.abs(e2.getRawX() - e1.getRawX());
            float velocity = Math.abs(velocityX);
            UiLogUtils.i(TAG, "onFling, distance: " + distance + ", velocity: " + velocity);
            if (velocity > ((float) mStatus.getVelocityOfFling())
                    && distance > ((float) mStatus.getDistanceOfFling())) {
                this.mEventHandle = true;
                startZoomWindow();
            }
        }
        return true;
    }

    /**
     * On the first scroll, a step with |distanceX / distanceY| above 0.363 may block the drag.
     * GestureDetector reports distance as previous minus current, so distanceY > 0 means the
     * finger went up. Traced: an upward step always blocks; a downward step blocks when it heads
     * away from the edge (rightward on the left side, leftward on the right). Example: left side,
     * distanceX -10, distanceY -5 gives ratio 2, right and down, so SCROLL_UNDO. A zero vertical
     * step or a steeper one keeps SCROLL_DO.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (this.mScrollState == SCROLL_UNSET) {
            this.mScrollState = SCROLL_DO;
            if (distanceY != 0.0f) {
                float ratio = Math.abs(distanceX / distanceY);
                if (ratio > SCROLL_MIN_ANGEL) {
                    if ((this.mCurrentSide != FloatHandleStatus.LEFT_SIDE || distanceY >= 0.0f || distanceX >= 0.0f)
                            && (distanceY <= 0.0f || distanceX >= 0.0f)) {
                        if ((this.mCurrentSide != FloatHandleStatus.RIGHT_SIDE || distanceY >= 0.0f || distanceX <= 0.0f)
                                && (distanceY <= 0.0f || distanceX <= 0.0f)) {
                            this.mScrollState = SCROLL_DO;
                        } else {
                            this.mScrollState = SCROLL_UNDO;
                        }
                    } else {
                        this.mScrollState = SCROLL_UNDO;
                    }
                }
            }
        }
        if (this.mScrollState == SCROLL_DO) {
            // Accumulates the finger's downward movement since ACTION_DOWN and applies it to the
            // start Y, keeping X fixed.
            this.mLiveTranslationY -= distanceY;
            this.mFloatView.updateCurrentPosition(this.mWindowX, (int) (this.mStartY + this.mLiveTranslationY));
            this.mFloatView.relayout();
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        UiLogUtils.i(TAG, "onSingleTapUp");
        this.mEventHandle = true;
        startZoomWindow();
        return true;
    }

    public boolean processTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // The detector is handed raw screen coordinates; the original local ones are put back
        // before returning so the caller's event is left as it came.
        motionEvent.setLocation(motionEvent.getRawX(), motionEvent.getRawY());
        // Runs before the switch, so on ACTION_UP onSingleTapUp or onFling has already set
        // mEventHandle by the time the release branch reads it.
        mGestureDetector.onTouchEvent(motionEvent);
        switch(motionEvent.getActionMasked()) {
            // ACTION_DOWN: cancels pending view messages and anchors the drag at the current
            // window Y.
            case 0:
                this.mFloatView.clearMessage();
                this.mScrollState = SCROLL_UNSET;
                this.mStartY = this.mWindowY;
                this.mLiveTranslationY = 0.0f;
                this.mTouching = true;
                this.mEventHandle = false;
                break;
            // ACTION_UP and ACTION_CANCEL: schedule the half-hidden state and, if nothing was
            // launched, save the final window position.
            case 1:
            case 3:
                this.mTouching = false;
                this.mFloatView.postDelayMsgToHalfHiddenState();
                this.mFloatView.avoidOverlappingBetweenGameBarAndFloatHandleAfterScroll();
                if (!this.mEventHandle) {
                    this.mStatus.updateFloatHandlePosition(mCurrentSide, (int) mWindowX,
                            (int) mWindowY);
                }
                break;
        }
        motionEvent.setLocation(x, y);
        return true;
    }

    public void setCurrentPosition(float x, float y) {
        this.mWindowX = x;
        this.mWindowY = y;
    }

    /**
     * Removes the handle with animation before asking the controller to open the zoom window with
     * the shared FloatHandleInfo.
     */
    public void startZoomWindow() {
        this.mFloatView.removeFloatHandleViewWithAnim(true);
        this.mManager.getFloatHandleController().startZoomWindow(mStatus.getFloatHandleInfo());
    }
}
