/*
 * Animates a rectangle from a start rect to a target rect using a float ValueAnimator that runs
 * from the start factor to 1. On each frame it maps the value to width, height, horizontal center
 * and top, which gives the current rect. From that it derives an adjusted rect that keeps the
 * narrower rect's aspect ratio and is never smaller than it. Both rects and the raw value go to
 * every registered listener. Callers add listeners and then start the animator from getAnimator.
 */
package com.oplus.quickstep.taskviewremoteanim.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.android.launcher3.Utilities;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AppTransitionValueAnimator {
    /**
     * Only index 1 (380 ms) is read in this class, as the base for the default duration.
     */
    public static final long[] DURATION_MS = {260L, 380L, 480L};
    public static final Interpolator LAUNCH_APP_OPEN = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
    public static final Interpolator LAUNCH_APP_CLOSE = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
    public static final float PROGRESS_END = 1f;
    public static final int sColorAnimSpeedFlag = 1;
    public static final String TAG = "SpringValueAnimator";

    private final ValueAnimator mAnimator;
    private final RectF mStartRect;
    private final RectF mTargetRect;
    private final RectF mCurrentRect = new RectF();
    private final RectF mAdjustRect = new RectF();
    private final List<OnUpdateListener> mOnUpdateListeners = new ArrayList<>();
    /**
     * Seeded with the start rect's center so it holds a valid value before the first frame.
     */
    private float mCurrentCenterX;
    private float mCurrentY;

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        this.mAnimator.addListener(listener);
    }

    public AppTransitionValueAnimator(float startFactor, RectF startRect, RectF targetRect) {
        this(startFactor, startRect, targetRect, -1);
    }

    public AppTransitionValueAnimator(float startFactor, RectF startRect, RectF targetRect, long duration) {
        this(startFactor, startRect, targetRect, duration, null);
    }

    /**
     * The rects are kept by reference and read again on every frame, so later changes to them
     * alter the animation.
     */
    public AppTransitionValueAnimator(float startFactor, RectF startRect, RectF targetRect, long duration, Interpolator interpolator) {
        mStartRect = startRect;
        mTargetRect = targetRect;
        // Equal widths count as shrinking, which makes the target rect the base for the adjusted
        // rect.
        boolean isExpand = targetRect.width() > startRect.width();
        mCurrentCenterX = startRect.centerX();
        LogUtils.d(TAG, "AppTransitionValueAnimator, startRect:" + startRect
                + ", targetRect:" + targetRect + ", startFactor:" + startFactor + ", duration: " + duration);
        mAnimator = ValueAnimator.ofFloat(startFactor, PROGRESS_END);
        // A non-positive duration is scaled by the distance still to travel. For example, a start
        // factor of 0.5 gives 380 * 0.5 = 190 ms, and a start factor of 1 gives 0 ms.
        if (duration <= 0) {
            duration = (long) (DURATION_MS[1] * Math.abs(PROGRESS_END - startFactor));
        }
        mAnimator.setDuration(duration);
        if (interpolator == null) {
            interpolator = isExpand ? LAUNCH_APP_OPEN : LAUNCH_APP_CLOSE;
        }
        mAnimator.setInterpolator(interpolator);
        mAnimator.addUpdateListener(animation -> {
            Object animatedObj = animation.getAnimatedValue();
            if (animatedObj == null) {
                return;
            }
            float animatedRatio = (float) animatedObj;
            // With no listeners, a frame computes nothing.
            if (mOnUpdateListeners.isEmpty()) {
                return;
            }
            // mapRange interpolates linearly. For example, a ratio of 0.5 with widths 100 to 300
            // gives 200.
            float currentWidth = Utilities.mapRange(animatedRatio, startRect.width(),
                    targetRect.width());
            float currentHeight = Utilities.mapRange(animatedRatio, startRect.height(),
                    targetRect.height());
            mCurrentCenterX = Utilities.mapRange(animatedRatio, startRect.centerX(),
                    targetRect.centerX());
            mCurrentY = Utilities.mapRange(animatedRatio, startRect.top, targetRect.top);
            // The current rect is centered horizontally on the interpolated center and anchored at
            // the interpolated top, not at a center Y.
            mCurrentRect.set(mCurrentCenterX - currentWidth / 2, mCurrentY, mCurrentCenterX + currentWidth / 2, mCurrentY + currentHeight);
            // The base is the narrower of the two rects: the start rect when expanding, otherwise
            // the target rect.
            RectF baseRect = isExpand ? new RectF(startRect) : new RectF(targetRect);
            // If the base width is zero, this is NaN or infinite, and the adjusted size then stays
            // at the base size.
            float scale = mCurrentRect.width() / baseRect.width();
            float adjustWidth = baseRect.width();
            float adjustHeight = baseRect.height();
            float centerY = mCurrentRect.centerY();
            if (!Float.isNaN(scale) && !Float.isInfinite(scale)) {
                adjustWidth = baseRect.width() * scale;
                adjustHeight = baseRect.height() * scale;
                // Clamps the adjusted rect so it never gets smaller than the base. For example, a
                // 100x200 base with a current width of 50 gives scale 0.5, which would be 50x100,
                // so it resets to 100x200.
                if (adjustWidth < baseRect.width() || adjustHeight < baseRect.height()) {
                    adjustWidth = baseRect.width();
                    adjustHeight = baseRect.height();
                }
            }
            // The adjusted rect shares the current rect's center X and top, so it may extend past
            // the current rect's bottom.
            mAdjustRect.set(mCurrentCenterX - adjustWidth / 2, mCurrentRect.top,
                    mCurrentCenterX + adjustWidth / 2, mCurrentRect.top + adjustHeight);
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "onUpdate, value:" + animatedRatio + ", bezier:" + animatedRatio
                        + ", scale:" + animatedRatio + ", trans:" + animatedRatio + ", currentX:" + mCurrentCenterX
                        + ", currentY:" + mCurrentY + ", currentWidth:" + currentWidth + ", currentHeight:" + currentHeight
                        + ", scale:" + scale + ", width:" + adjustWidth
                        + ", centerY:" + centerY + ", current:" + mCurrentRect + ", targetWidth:" + targetRect.width()
                        + ", adjustRect:" + mAdjustRect.toShortString()
                        + ", targetHeight:" + targetRect.height());
            }
            // The same two RectF instances are reused on every frame, so a listener that keeps
            // them must copy them.
            for (OnUpdateListener listener : mOnUpdateListeners) {
                listener.onUpdate(mCurrentRect, mAdjustRect, animatedRatio);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.d(TAG, "onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                LogUtils.d(TAG, "onAnimationCancel");
            }
        });
    }

    public void addTransitionUpdateListener(OnUpdateListener listener) {
        // A listener already present, by equals, is not added twice.
        if (!mOnUpdateListeners.contains(listener)) {
            mOnUpdateListeners.add(listener);
        }
    }

    /**
     * The animator is not started here, so the caller starts or cancels it.
     */
    public ValueAnimator getAnimator() {
        return mAnimator;
    }

    public interface OnUpdateListener {

        /**
         * @param rect       current rect
         * @param adjustRect current adjust rect
         * @param progress   current animated value
         */
        void onUpdate(RectF rect, RectF adjustRect, float progress);
    }
}
