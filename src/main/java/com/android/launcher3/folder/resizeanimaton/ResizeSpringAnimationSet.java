/*
 * Groups spring animations under string tags and counts how many are running, so listeners hear
 * one start and one end for the whole group. startAnimations resets the count, notifies start
 * listeners and starts every stored spring; springs added or restarted through the ToFinalPosition
 * methods raise the count themselves. Every registered spring gets an end listener that lowers the
 * count, and at zero the end listeners fire and both listeners and springs are cleared, so each
 * run needs its springs and listeners added again.
 */
package com.android.launcher3.folder.resizeanimaton;

import com.android.common.util.DisplayDensityLogger;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.log.config.LogUtilsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ResizeSpringAnimationSet {
    private static final String TAG = "ResizeSpringAnimationSet";
    /**
     * Group start and end listeners; emptied after each full end, so each serves one run.
     */
    private List<AnimListener> mAnimListeners;
    /**
     * Springs keyed by tag; putting an existing tag replaces the earlier spring.
     */
    protected final ConcurrentHashMap<String, COUISpringAnimation> mAnimations;
    /**
     * Running-spring count read by isRunning and by the end listeners' zero check.
     */
    protected final AtomicInteger mRunningAnimationsCount;

    /**
     * Both callbacks have empty defaults, so a listener implements only the ones it needs.
     */
    public interface AnimListener {
        default void onAnimEnd(COUIDynamicAnimation animation, boolean canceled, float value, float velocity) {
        }

        default void onAnimStart() {
        }
    }

    public ResizeSpringAnimationSet() {
        this.mAnimations = new ConcurrentHashMap<>();
        this.mRunningAnimationsCount = new AtomicInteger(0);
        this.mAnimListeners = new ArrayList<>();
    }

    public void addAnimListener(AnimListener animListener) {
        List<AnimListener> list = this.mAnimListeners;
        // A listener already present is not added again, so it is notified once per event.
        if (list == null || list.contains(animListener)) {
            return;
        }
        this.mAnimListeners.add(animListener);
    }

    /**
     * Stores and counts a single spring, then passes its target to p; no start notice is sent,
     * unlike startAnimations.
     */
    public void addAnimToFinalPosition(COUISpringAnimation animation, String tag, float finalPosition) {
        if (animation == null) {
            LogUtils.w(TAG, "addAnimToFinalPosition: changeSpring is null");
            return;
        }
        addAnimationWithTag(animation, tag);
        dynamicallyAddAnimCount();
        animation.p(finalPosition);
    }

    /**
     * Reached from an end listener when the count hits zero, carrying the values of the spring
     * that ended last.
     */
    public void allAnimationsEnded(COUIDynamicAnimation animation, boolean canceled, float value, float velocity) {
        if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
            LogUtils.i(TAG, "allAnimationsEnded: All animations have ended!");
        }
        for (AnimListener animListener : this.mAnimListeners) {
            animListener.onAnimEnd(animation, canceled, value, velocity);
        }
        // Clearing here makes the set single-run: the next run needs fresh springs and listeners,
        // which is why createSpringAnimation adds its listener on each call.
        this.mAnimListeners.clear();
        this.mAnimations.clear();
    }

    public void allAnimationsStarted() {
        if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
            LogUtils.i(TAG, "allAnimationsStarted: All animations have started!");
        }
        for (AnimListener animListener : this.mAnimListeners) {
            animListener.onAnimStart();
        }
    }

    /**
     * Calls c on each stored spring, then forces the count to zero so isRunning reports false at
     * once; the springs stay in the map.
     */
    public void cancelAnimations() {
        for (COUISpringAnimation animation : this.mAnimations.values()) {
            animation.c();
        }
        this.mRunningAnimationsCount.set(0);
    }

    /**
     * Drops the springs but keeps listeners and the running count.
     */
    public void clearAmAnimations() {
        this.mAnimations.clear();
    }

    public void clearAnimListener() {
        List<AnimListener> list = this.mAnimListeners;
        if (list != null) {
            list.clear();
        }
    }

    /**
     * Counts one more running spring without starting it; matched by one end-listener decrement.
     */
    public void dynamicallyAddAnimCount() {
        this.mRunningAnimationsCount.incrementAndGet();
    }

    public ConcurrentHashMap<String, COUISpringAnimation> getAnimations() {
        return this.mAnimations;
    }

    public boolean isRunning() {
        return this.mRunningAnimationsCount.get() > 0;
    }

    /**
     * Each call adds one end listener that decrements once when its spring ends, so every
     * registration must be matched by one increment for the zero check to line up.
     */
    public void registerEndListenerForAnim(final COUISpringAnimation animation) {
        if (animation == null) {
            LogUtils.i(TAG, "addEndListenerForAnim error animation = null");
        } else {
            animation.a(new COUIDynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(COUIDynamicAnimation finishedAnimation, boolean canceled, float value, float velocity) {
                    int remainingCount = ResizeSpringAnimationSet.this.mRunningAnimationsCount.decrementAndGet();
                    // A negative count means more ends than counted springs; it is only logged,
                    // and only when info logging is on.
                    if (LogUtils.isLoggableInfo() && remainingCount < 0) {
                        DisplayDensityLogger.logWithValue(remainingCount, "onAnimationEnd error remindCount=", ResizeSpringAnimationSet.TAG);
                    }
                    if (remainingCount == 0) {
                        ResizeSpringAnimationSet.this.allAnimationsEnded(finishedAnimation, canceled, value, velocity);
                    }
                    animation.i(this);
                }
            });
        }
    }

    /**
     * Calls u on each stored spring and leaves the count alone itself.
     */
    public void skipToEnd() {
        for (COUISpringAnimation animation : this.mAnimations.values()) {
            animation.u();
        }
    }

    /**
     * The count is reset and start listeners fire before any spring starts, then each started
     * spring adds one; three stored springs leave the count at 3, and the third end brings it to
     * zero.
     */
    public void startAnimations() {
        this.mRunningAnimationsCount.set(0);
        allAnimationsStarted();
        for (COUISpringAnimation animation : this.mAnimations.values()) {
            animation.v();
            this.mRunningAnimationsCount.incrementAndGet();
        }
    }

    public void addAnimationWithTag(COUISpringAnimation animation, String tag) {
        // Null springs are logged and skipped, so no map entry or end listener is created.
        if (animation != null) {
            this.mAnimations.put(tag, animation);
            registerEndListenerForAnim(animation);
            return;
        }
        LogUtils.e(TAG, "playAnimations: animation is null");
    }

    /**
     * Retargets through p; a running spring already has its end listener and counted slot, so only
     * a stopped one is registered and counted again.
     */
    public void restartAnimToFinalPosition(COUISpringAnimation animation, float finalPosition) {
        if (animation == null) {
            LogUtils.w(TAG, "restartAnimToFinalPosition: changeSpring is null");
            return;
        }
        if (!animation.running) {
            registerEndListenerForAnim(animation);
            dynamicallyAddAnimCount();
        }
        animation.p(finalPosition);
    }
}
