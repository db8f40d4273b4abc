/*
 * Turns a raw touch stream into down, show-press, long-press and scroll callbacks on one listener.
 * A down copies the event and posts the show-press and long-press runnables on the main looper.
 * Moving beyond the touch slop cancels both runnables and starts scrolling, while up or cancel
 * drops them. The kept down event is the first argument of every later callback, and it is
 * recycled only when the next down replaces it.
 */
package com.android.quickstep;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Detects show-press, scroll and long-press on the navigation bar, with a show-press delay the
 * caller can set.
 */
public class NavigationGestureDetector {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SimpleOnGestureListener mListener;
    /**
     * Compared with a squared distance so the move check needs no square root; a slop of 10 px
     * gives 100.
     */
    private final int mTouchSlopSquare;
    private final int mLongPressTimeout;

    private int mShowPressTimeout;
    private boolean mStillDown;
    private boolean mInLongPress;
    private boolean mAlwaysInTapRegion;
    private MotionEvent mCurrentDownEvent;
    private float mLastX;
    private float mLastY;

    private final Runnable mShowPress = () -> {
        if (mCurrentDownEvent != null) {
            mListener.onShowPress(mCurrentDownEvent);
        }
    };

    private final Runnable mLongPress = () -> {
        if (mCurrentDownEvent != null) {
            // Set before the listener is told, so moves after a long press are ignored until the
            // next down.
            mInLongPress = true;
            mListener.onLongPress(mCurrentDownEvent);
        }
    };

    public NavigationGestureDetector(Context context, SimpleOnGestureListener listener) {
        mListener = listener;
        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTouchSlopSquare = touchSlop * touchSlop;
        mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
        mShowPressTimeout = ViewConfiguration.getTapTimeout();
    }

    /** Sets how long, in ms, the finger must rest before show-press is reported. */
    public void setShowPressThresholds(int timeoutMs) {
        // Read only at the next down, so a show-press already posted keeps its old delay.
        mShowPressTimeout = timeoutMs;
    }

    /** Whether the finger is still down since the last down event. */
    public boolean getStillDown() {
        return mStillDown;
    }

    /** Drops the pending show-press and long-press of the current gesture. */
    public void cancel() {
        mHandler.removeCallbacks(mShowPress);
        mHandler.removeCallbacks(mLongPress);
        mStillDown = false;
        mInLongPress = false;
        mAlwaysInTapRegion = false;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clears whatever the previous gesture left pending before the new timers are
                // posted.
                cancel();
                if (mCurrentDownEvent != null) {
                    // The previous copy is recycled here rather than on up, so it stays valid
                    // until a new gesture begins.
                    mCurrentDownEvent.recycle();
                }
                mCurrentDownEvent = MotionEvent.obtain(ev);
                mLastX = ev.getX();
                mLastY = ev.getY();
                mStillDown = true;
                mAlwaysInTapRegion = true;
                mHandler.postDelayed(mShowPress, mShowPressTimeout);
                mHandler.postDelayed(mLongPress, mLongPressTimeout);
                return mListener.onDown(ev);
            case MotionEvent.ACTION_MOVE: {
                if (mInLongPress || mCurrentDownEvent == null) {
                    return false;
                }
                // The slop is measured from the down point, while scroll distances run from the
                // last reported point and are positive when the finger moves left or up. A move
                // from x 100 to 90 gives a distanceX of 10.
                float dx = ev.getX() - mCurrentDownEvent.getX();
                float dy = ev.getY() - mCurrentDownEvent.getY();
                boolean handled = false;
                if (mAlwaysInTapRegion) {
                    // The first move past the slop cancels the press timers and reports a scroll
                    // in the same step, so a long press cannot fire once scrolling has begun.
                    if (dx * dx + dy * dy > mTouchSlopSquare) {
                        mAlwaysInTapRegion = false;
                        mHandler.removeCallbacks(mShowPress);
                        mHandler.removeCallbacks(mLongPress);
                        handled = mListener.onScroll(mCurrentDownEvent, ev, mLastX - ev.getX(),
                                mLastY - ev.getY());
                        mLastX = ev.getX();
                        mLastY = ev.getY();
                    }
                } else {
                    handled = mListener.onScroll(mCurrentDownEvent, ev, mLastX - ev.getX(),
                            mLastY - ev.getY());
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                }
                return handled;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up reports nothing to the listener, because this detector has no tap callback.
                cancel();
                return false;
            default:
                return false;
        }
    }

    /** Hears the gestures; every callback does nothing by default. */
    public static class SimpleOnGestureListener {
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public void onShowPress(MotionEvent e) { }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            return false;
        }

        public void onLongPress(MotionEvent e) { }
    }
}
