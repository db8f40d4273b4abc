/*
 * Groups spring animations so they start together and the adapter is told once when the whole
 * group has finished. Every added spring gets an end listener that checks whether any tracked
 * spring is still running. The first listener to find none empties the list, calls
 * onAllAnimationEnd with its own spring's end values and drops the adapter, so later listeners see
 * no adapter. start notifies the adapter before starting each tracked spring. All list access is
 * synchronized on the list itself.
 */
package com.oplus.flexibletask.animation;

import com.oplus.animation.DynamicAnimation;
import com.oplus.animation.SpringAnimation;
import com.oplus.flexibletask.utils.LogUtils;

import java.util.ArrayList;

/**
 * 统一管理多个springAnimation
 */

public class FlexibleSpringAnimationSet {

    public static final String TAG = "FlexibleSpringAnimationSet";

    private FlexibleAnimationAdapter mFlexibleAnimationAdapter;
    private final ArrayList<SpringAnimation> mAnimations = new ArrayList<>();

    public void addSpringAnimation(SpringAnimation springAnimation) {

        // The listener stays on the spring after clear, so it can still run once the list has been
        // emptied or refilled.
        springAnimation.addEndListener((animation, canceled, value, velocity) -> {
            boolean isRunning = isAnimationRunning();
            LogUtils.d(TAG,"OnAnimationEndListener isAnimationRunning:" + isRunning);
            if (!isRunning) {
                clear();
                if (mFlexibleAnimationAdapter != null) {
                    mFlexibleAnimationAdapter.onAllAnimationEnd(animation, canceled, value,
                            velocity);
                }
                mFlexibleAnimationAdapter = null;
            }
        });

        synchronized (mAnimations) {
            mAnimations.add(springAnimation);
        }
    }

    public void clear() {
        synchronized (mAnimations) {
            mAnimations.clear();
        }
    }

    public boolean isAnimationRunning() {
        synchronized (mAnimations) {
            return mAnimations.stream().anyMatch(DynamicAnimation::isRunning);
        }
    }

    public void setAnimationAdapter(FlexibleAnimationAdapter flexibleAnimationAdapter) {
        mFlexibleAnimationAdapter = flexibleAnimationAdapter;
    }

    /**
     * An UnsupportedOperationException from the adapter or from a spring is logged rather than
     * propagated.
     */
    public void start() {
        try {
            if (mFlexibleAnimationAdapter != null) {
                mFlexibleAnimationAdapter.onAnimationStart();
            }
            synchronized (mAnimations) {
                mAnimations.forEach(DynamicAnimation::start);
                LogUtils.d(TAG,"start all mAnimations.");
            }
        } catch (UnsupportedOperationException e) {
            LogUtils.e(TAG,"start animation error:" + e.getMessage());
        }
    }

    /**
     * Both callbacks default to no-ops, so a subclass overrides only what it needs.
     */
    public static abstract class FlexibleAnimationAdapter {

        /**
         * call when all animator start
         */
        public void onAnimationStart() {
        }

        /**
         * call when all animator end
         */
        public void onAllAnimationEnd(DynamicAnimation animation, boolean canceled, float value,
                float velocity) {
        }
    }

}
