/*
 * Pager that decides on the first move of each gesture whether the gesture is vertical, left to
 * the nested parent, or horizontal, kept by the pager. It also sizes its height to the tallest
 * page. A down event tells the parent whether it may intercept, and the first move fixes the
 * direction and locks it. Any other action releases the lock: at once for a vertical gesture, or
 * after a delay for a horizontal one. The first horizontal move notifies the listener once.
 */
package com.android.launcher.guide.side;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.widget.OplusViewPager;

public class CarouselViewPager extends OplusViewPager {
    public static final String TAG = "CarouselViewPager";

    private static final float RATIO_1 = 100F;
    private static final float RATIO_2 = 5F;
    private static final int UNLOCK_EVENT_DELAY = 300;
    private int mMaxPageHeight;
    /**
     * This is cleared after the first horizontal move reports to the listener and never set again,
     * so onViewMoved fires at most once per instance.
     */
    private boolean mIsCarouselPlayed = true;

    /**
     * Holds the verdict of the last locked gesture. The next down reads it to decide whether the
     * parent may intercept.
     */
    private boolean mCanListViewScroll = true;

    private ViewGroup mParent;

    private float mLastMotionX;
    private float mLastMotionY;
    private OnViewChangedListener mViewChangedListener;
    private Handler mHandler;
    private boolean mIsEventLock = false;

    public interface OnViewChangedListener {
        void onViewMoved();
    }

    public CarouselViewPager(Context context) {
        super(context);
        init(context);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both axes are scaled by the same factor, so the ratio test on move is unchanged
                // by the scaling.
                mLastMotionX = ev.getX() * RATIO_1;
                mLastMotionY = ev.getY() * RATIO_1;
                if (mCanListViewScroll) {
                    if (mParent != null) {
                        mParent.requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    if (mParent != null) {
                        mParent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX() * RATIO_1;
                float y = ev.getY() * RATIO_1;

                if (!mIsEventLock) {
                    float disX = Math.abs(x - mLastMotionX);
                    float disY = Math.abs(y - mLastMotionY);
                    // Vertical wins only when vertical travel is more than five times horizontal.
                    // For example, dx=10 and dy=60 gives 60 > 50, so the gesture goes to the
                    // parent; dy=40 keeps it with the pager.
                    mCanListViewScroll = disY > RATIO_2 * disX;
                    mIsEventLock = true;
                }

                if (mCanListViewScroll) {
                    // Returning false without calling super keeps the pager out of this vertical
                    // gesture.
                    return false;
                }

                if (mIsCarouselPlayed && mViewChangedListener != null) {
                    mViewChangedListener.onViewMoved();
                    mIsCarouselPlayed = false;
                }
                break;
            default:
                // Up, cancel and pointer actions land here. Any unlock still pending from an
                // earlier gesture is dropped before a new one is scheduled.
                mHandler.removeCallbacksAndMessages(null);

                if (mCanListViewScroll) {
                    unlockEvent();
                } else {
                    // A horizontal gesture stays locked for 300 ms after release, so moves in that
                    // window reuse the horizontal verdict.
                    mHandler.postDelayed(() -> unlockEvent(), UNLOCK_EVENT_DELAY);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void unlockEvent() {
        mIsEventLock = false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Each child is measured with an unspecified height so it reports its natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (child.getMeasuredHeight() > mMaxPageHeight) {
                mMaxPageHeight = child.getMeasuredHeight();
            }
        }
        // mMaxPageHeight only grows across measure passes. While it is zero, the pager keeps the
        // height from the base measure.
        if (mMaxPageHeight > 0) {
            setMeasuredDimension(getMeasuredWidth(), mMaxPageHeight);
        }
    }

    public void setNestedParent(ViewGroup parent) {
        this.mParent = parent;
    }

    public void setViewChangedListener(OnViewChangedListener listener) {
        this.mViewChangedListener = listener;
    }

    /**
     * Lets other code clear the direction lock without waiting for an up or cancel event.
     */
    public static void releaseEventLock(CarouselViewPager pager) {
        pager.unlockEvent();
    }
}
