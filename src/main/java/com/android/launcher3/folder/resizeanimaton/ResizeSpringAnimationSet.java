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

/**
 * Groups spring animations by tag and reports once when all of them have ended, using a running
 * counter.
 */
public class ResizeSpringAnimationSet {
    private static final String TAG = "ResizeSpringAnimationSet";
    private List<AnimListener> mAnimListeners;
    protected final ConcurrentHashMap<String, COUISpringAnimation> mAnimations;
    /**
     * Counts springs not yet ended; a value of 0 fires allAnimationsEnded.
     */
    protected final AtomicInteger mRunningAnimationsCount;

    public interface AnimListener {
        default void onAnimEnd(COUIDynamicAnimation cOUIDynamicAnimation, boolean z, float f, float f2) {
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
        // Duplicate or null-list adds are ignored, so each listener is notified once.
        if (list == null || list.contains(animListener)) {
            return;
        }
        this.mAnimListeners.add(animListener);
    }

    /**
     * For springs started immediately; the count is bumped because startAnimations will not see
     * them.
     */
    public void addAnimToFinalPosition(COUISpringAnimation cOUISpringAnimation, String str, float f) {
        if (cOUISpringAnimation == null) {
            LogUtils.w(TAG, "addAnimToFinalPosition: changeSpring is null");
            return;
        }
        addAnimationWithTag(cOUISpringAnimation, str);
        dynamicallyAddAnimCount();
        // The spring is expected to start here, so its end later decrements the count.
        cOUISpringAnimation.p(f);
    }

    /**
     * Listeners and animations are cleared after notifying, so each batch ends exactly once;
     * re-add listeners for the next run.
     */
    public void allAnimationsEnded(COUIDynamicAnimation cOUIDynamicAnimation, boolean z, float f, float f2) {
        if (LogUtilsConfig.DEBUG_ICON_RESIZE) {
            LogUtils.i(TAG, "allAnimationsEnded: All animations have ended!");
        }
        for (AnimListener animListener : this.mAnimListeners) {
            animListener.onAnimEnd(cOUIDynamicAnimation, z, f, f2);
        }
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
     * Resets the counter outright; end callbacks that arrive after this drive it negative.
     */
    public void cancelAnimations() {
        for (COUISpringAnimation cOUISpringAnimation : this.mAnimations.values()) {
            cOUISpringAnimation.c();
        }
        this.mRunningAnimationsCount.set(0);
    }

    public void clearAmAnimations() {
        this.mAnimations.clear();
    }

    public void clearAnimListener() {
        List<AnimListener> list = this.mAnimListeners;
        if (list != null) {
            list.clear();
        }
    }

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
     * One-shot listener: decrements the count and removes itself. Registering twice on one spring
     * double-decrements.
     */
    public void registerEndListenerForAnim(final COUISpringAnimation cOUISpringAnimation) {
        if (cOUISpringAnimation == null) {
            LogUtils.i(TAG, "addEndListenerForAnim error animation = null");
        } else {
            cOUISpringAnimation.a(new COUIDynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(COUIDynamicAnimation finishedAnimation, boolean canceled, float value, float velocity) {
                    int decrementAndGet = ResizeSpringAnimationSet.this.mRunningAnimationsCount.decrementAndGet();
                    // A negative count means more ends than starts; it is only logged.
                    if (LogUtils.isLoggableInfo() && decrementAndGet < 0) {
                        DisplayDensityLogger.logWithValue(decrementAndGet, "onAnimationEnd error remindCount=", ResizeSpringAnimationSet.TAG);
                    }
                    if (decrementAndGet == 0) {
                        ResizeSpringAnimationSet.this.allAnimationsEnded(finishedAnimation, canceled, value, velocity);
                    }
                    cOUISpringAnimation.i(this);
                }
            });
        }
    }

    public void skipToEnd() {
        for (COUISpringAnimation cOUISpringAnimation : this.mAnimations.values()) {
            cOUISpringAnimation.u();
        }
    }

    /**
     * Starts listeners before springs; the count is rebuilt from the number of springs in the map.
     */
    public void startAnimations() {
        this.mRunningAnimationsCount.set(0);
        allAnimationsStarted();
        for (COUISpringAnimation cOUISpringAnimation : this.mAnimations.values()) {
            cOUISpringAnimation.v();
            this.mRunningAnimationsCount.incrementAndGet();
        }
    }

    /**
     * A repeated tag replaces the map entry, but the old spring keeps its end listener.
     */
    public void addAnimationWithTag(COUISpringAnimation cOUISpringAnimation, String str) {
        if (cOUISpringAnimation != null) {
            this.mAnimations.put(str, cOUISpringAnimation);
            registerEndListenerForAnim(cOUISpringAnimation);
            return;
        }
        LogUtils.e(TAG, "playAnimations: animation is null");
    }

    public void restartAnimToFinalPosition(COUISpringAnimation cOUISpringAnimation, float f) {
        if (cOUISpringAnimation == null) {
            LogUtils.w(TAG, "restartAnimToFinalPosition: changeSpring is null");
            return;
        }
        // Only an idle spring is re-registered and counted; a running one already holds a listener
        // and a count.
        if (!cOUISpringAnimation.running) {
            registerEndListenerForAnim(cOUISpringAnimation);
            dynamicallyAddAnimCount();
        }
        cOUISpringAnimation.p(f);
    }
}
