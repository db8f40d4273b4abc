/*
 * Wraps android.widget.OverScroller for paged views and keeps what that class does not expose:
 * start position, start time, duration, and whether the motion is a fling or a spring back. Every
 * start method records these before handing the motion to the platform scroller.
 * computeScrollOffset, abortAnimation and forceFinished(true) clear the flags once motion stops. A
 * fling can be prepared in two steps so its end can move before it runs, and a running scroll can
 * be continued on another instance through CommonScrollKeyData.
 */
package com.android.launcher3.util;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * The scroller of the paged views: scrolls, flings and springs back along x (the primary
 * axis), and can continue a scroll started elsewhere (from its start time and duration).
 */
public class OverScroller {
    /** The time (ms) of a scroll started without one, as the platform scroller takes. */
    private static final int DEFAULT_SCROLL_DURATION = 250;


    private static final float BACK_SPRING_DAMPING = 0.9f;
    private static final float BACK_SPRING_RESPONSE = 0.35f;

    private final Context mContext;
    /**
     * Not final: setInterpolator replaces it, because the platform scroller takes its interpolator
     * only in its constructor.
     */
    private android.widget.OverScroller mScroller;
    private Interpolator mInterpolator;
    private int mStartPos;
    private boolean mInFling;
    private boolean mSpringing;
    private boolean mUseFrictionCoefficient;
    private boolean mEnableExactCurrentPosition;
    /**
     * Animation-clock time of the last start; startContinuationScroll sets it to the original
     * scroll's start.
     */
    private long mStartTime;
    private int mDuration;
    /**
     * While set, getFinalX and setFinalX work on mPreparedFinal instead of the running scroll;
     * startScroll, and therefore flingSpring, clears it.
     */
    private boolean mFlingPrepared;
    private int mPreparedStart;
    private int mPreparedFinal;
    private int mPreparedDuration;

    /** The damping ratio and response {damping, response} of the spring back at the edges. */
    public static float[] getBackSpringParams(Context context) {
        return new float[] {BACK_SPRING_DAMPING, BACK_SPRING_RESPONSE};
    }

    /** The spring back at the edges; cancelling it stops the scroller where it is. */
    public final class SpringBack {
        public void cancel() {
            // Only a spring back is aborted; a fling or plain scroll keeps running.
            if (mSpringing) {
                mScroller.abortAnimation();
                mSpringing = false;
            }
        }
    }

    private final SpringBack mSpring = new SpringBack();

    public SpringBack getSpring() {
        return mSpring;
    }

    public OverScroller(Context context) {
        this(context, null);
    }

    public OverScroller(Context context, Interpolator interpolator) {
        mContext = context;
        mInterpolator = interpolator;
        mScroller = new android.widget.OverScroller(context, interpolator);
    }

    /** Sets the interpolator of the next scrolls; a running scroll is finished first. */
    public void setInterpolator(Interpolator interpolator) {
        if (interpolator == mInterpolator) {
            return;
        }
        mInterpolator = interpolator;
        // forceFinished stops the running scroll where it is, not at its end. The new scroller
        // then starts finished at that position, because a zero-length, zero-time scroll plus one
        // computeScrollOffset make getCurrX report it. Example: stopped at x = 300, the new
        // scroller reads 300 and is finished.
        int currX = mScroller.getCurrX();
        mScroller.forceFinished(true);
        mScroller = new android.widget.OverScroller(mContext, interpolator);
        mScroller.startScroll(currX, 0, 0, 0, 0);
        mScroller.computeScrollOffset();
    }

    public void useFrictionCoefficient(boolean use) {
        mUseFrictionCoefficient = use;
    }

    public void setEnableExactCurrentPosition(boolean enable) {
        mEnableExactCurrentPosition = enable;
    }

    public boolean isEnableExactCurrentPosition() {
        return mEnableExactCurrentPosition;
    }

    /** The interpolator of the scrolls; linear when none was given. */
    public Interpolator getInterpolator() {
        // A new identity lambda is returned on each call when no interpolator was set.
        return mInterpolator != null ? mInterpolator : t -> t;
    }

    public boolean isFinished() {
        return mScroller.isFinished();
    }

    public void forceFinished(boolean finished) {
        mScroller.forceFinished(finished);
        // forceFinished(false) leaves the fling and spring flags as they are.
        if (finished) {
            mInFling = false;
            mSpringing = false;
        }
    }

    public int getCurrX() {
        return mScroller.getCurrX();
    }

    public float getCurrXF() {
        return mScroller.getCurrX();
    }

    public int getFinalX() {
        return mFlingPrepared ? mPreparedFinal : mScroller.getFinalX();
    }

    /** Moves the end of a prepared fling, or of the running scroll. */
    public void setFinalX(int finalX) {
        if (mFlingPrepared) {
            mPreparedFinal = finalX;
        } else {
            mScroller.setFinalX(finalX);
        }
    }

    public int getStartPos() {
        return mStartPos;
    }

    public float getCurrVelocity() {
        return mScroller.getCurrVelocity();
    }

    public int getDuration() {
        return mDuration;
    }

    public int timePassed() {
        // Measured from mStartTime, so after startContinuationScroll it counts from the original
        // scroll's start.
        return (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
    }

    public boolean isInFling() {
        // Needs both the flag and a running scroller, so a fling that has run out reads false even
        // before computeScrollOffset clears the flag.
        return mInFling && !mScroller.isFinished();
    }

    public boolean isSpringing() {
        return mSpringing && !mScroller.isFinished();
    }

    /** Advances the scroll; false once it finished. */
    public boolean computeScrollOffset() {
        boolean running = mScroller.computeScrollOffset();
        if (!running) {
            mInFling = false;
            mSpringing = false;
        }
        return running;
    }

    public void abortAnimation() {
        mScroller.abortAnimation();
        mInFling = false;
        mSpringing = false;
    }

    public void startScroll(int startX, int dx, int duration) {
        startScroll(startX, 0, dx, 0, duration);
    }

    /** Scrolls by (dx, dy) in the default time of a scroll. */
    public void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, DEFAULT_SCROLL_DURATION);
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Any prepared fling is dropped and both flags are cleared, so callers that want a flag
        // set it after this call.
        mFlingPrepared = false;
        mStartPos = startX;
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mDuration = duration;
        mInFling = false;
        mSpringing = false;
        mScroller.startScroll(startX, startY, dx, dy, duration);
    }

    public void fling(int startX, int velocityX, int minX, int maxX, int overX) {
        mStartPos = startX;
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mInFling = true;
        mSpringing = false;
        mScroller.fling(startX, 0, velocityX, 0, minX, maxX, 0, 0, overX, 0);
        // Read after fling() because the platform scroller computes the duration from the velocity
        // and bounds.
        mDuration = mScroller.getDuration();
    }

    /**
     * Works out where a fling from {@code startX} with {@code velocityX} ends and how long it
     * takes, without starting it: {@link #getFinalX()} then reports its end, which
     * {@link #setFinalX(int)} may move before {@link #flingSpring()} starts it.
     */
    public void flingSpringPrepare(int startX, int velocityX, int minX, int maxX, int overX) {
        // A throwaway scroller with the same interpolator computes the fling's end and duration,
        // leaving the running scroll untouched.
        android.widget.OverScroller probe = new android.widget.OverScroller(mContext, mInterpolator);
        probe.fling(startX, 0, velocityX, 0, minX, maxX, 0, 0, overX, 0);
        mPreparedStart = startX;
        mPreparedFinal = probe.getFinalX();
        mPreparedDuration = probe.getDuration();
        mFlingPrepared = true;
    }

    /** Starts the fling prepared by {@link #flingSpringPrepare}, towards its (moved) end. */
    public void flingSpring() {
        if (!mFlingPrepared) {
            return;
        }
        mFlingPrepared = false;
        // Runs as a timed scroll over the prepared duration toward the possibly moved end; for
        // example, start 100 with its end moved to 1080 scrolls by 980. mInFling is set afterwards
        // because startScroll clears it.
        startScroll(mPreparedStart, mPreparedFinal - mPreparedStart, mPreparedDuration);
        mInFling = true;
    }

    /** Scrolls by {@code delta} like a spring that starts with {@code velocity}. */
    public void startScrollSpring(int start, int delta, int duration, float velocity,
            int maxOvershoot) {
        startScroll(start, delta, duration);
        // Set after startScroll, which clears it, so isSpringing reports this scroll.
        mSpringing = true;
    }

    /** The same spring back with the velocity in whole pixels per second. */
    public void startBackSpring(int start, int delta, int velocity) {
        startBackSpring(start, delta, (float) velocity);
    }

    /** Springs back by {@code delta} (to the edge the scroll went past). */
    public void startBackSpring(int start, int delta, float velocity) {
        mStartPos = start;
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mSpringing = true;
        mInFling = false;
        // Min and max x are both start + delta, so the spring back targets that single edge, with
        // y fixed at 0. Example: start 1200 with delta -200 springs to 1000.
        mScroller.springBack(start, 0, start + delta,
                start + delta, 0, 0);
        mDuration = mScroller.getDuration();
    }

    /** The start time and duration of the running scroll, to continue it elsewhere. */
    public CommonScrollKeyData getCommonScrollKeyData() {
        CommonScrollKeyData data = new CommonScrollKeyData();
        data.mStartTime = mStartTime;
        data.mDuration = mDuration;
        data.mStartPos = mStartPos;
        // The end comes from the platform scroller, not from a prepared fling.
        data.mFinalPos = mScroller.getFinalX();
        return data;
    }

    /** Continues a scroll from its key data; false when it has already ended. */
    public boolean startContinuationScroll(CommonScrollKeyData keyData) {
        long passed = AnimationUtils.currentAnimationTimeMillis() - keyData.mStartTime;
        // Example: a 400 ms scroll started 150 ms ago leaves 250 ms; once 400 ms or more have
        // passed the remainder is 0 or less and nothing starts.
        int remaining = (int) (keyData.mDuration - passed);
        if (remaining <= 0) {
            return false;
        }
        int current = getCurrX();
        // Runs from this scroller's current x, not from the key data's start, toward the shared
        // end.
        startScroll(current, keyData.mFinalPos - current, remaining);
        // Restored after startScroll overwrote them, so timePassed and getDuration match the
        // original scroll.
        mStartTime = keyData.mStartTime;
        mDuration = keyData.mDuration;
        return true;
    }

    /** What is needed to continue a scroll on another scroller. */
    public static class CommonScrollKeyData {
        public long mStartTime;
        public int mDuration;
        public int mStartPos;
        public int mFinalPos;
    }
}
