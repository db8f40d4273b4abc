/*
 * Animates a swap of two split-screen surfaces. startSwapAnimation builds one adapter per surface,
 * each holding a ClipRectAnimation from its start bounds to its end bounds. A ValueAnimator then
 * drives every frame through onSwapAnimationUpdate, which has both adapters write into one shared
 * transaction. Each adapter moves its leash to the top-left of the current clip rect. The side
 * surface also shrinks toward 0.9 and grows back to 1. It sits at layer -1 during the swap and
 * returns to layer 0 at scale 1 when the animator ends.
 */
package com.android.wm.shell.splitscreen;

import util.GeometryUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.SurfaceControl;
import android.view.animation.Animation;
import android.view.animation.ClipRectAnimation;
import android.view.animation.PathInterpolator;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.List;

public class SplitScreenAnimator {
    /**
     * One swap lasts 480 ms: this sets each clip-rect animation's length, and through
     * getDurationHint it also sets the value animator's length.
     */
    private static final long SWAP_ANIMATOR_DURATION = 480;
    /**
     * The side surface's scale at the midpoint of the swap; the scale falls to this value and then
     * rises back to 1.
     */
    private static final float SWAP_ANIMATOR_SCALE = 0.9f;

    /**
     * The same curve shapes the clip-rect motion and the value animator's fraction, and that
     * fraction also drives the scale.
     */
    private final PathInterpolator mSwapInterpolator = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
    /**
     * Null when no swap is running; set in startSwapAnimation and cleared by its end listener.
     */
    private ValueAnimator mSwapAnimator;

    public static class SwapAnimationAdapter extends AnimationAdapter {
        private int leashX;
        private int leashY;
        private boolean mNeedScale;

        public SwapAnimationAdapter(SurfaceControl surfaceControl, Animation animation, boolean needScale) {
            super(surfaceControl, animation);
            mNeedScale = needScale;
        }

        /**
         * Gives a triangle over the fraction: for example 0.25 gives 0.95, 0.5 gives 0.9, 0.75
         * gives 0.95 and 1 gives 1.0. The clamp keeps the result within 0.9 to 1 even if the
         * fraction leaves 0 to 1.
         */
        private float getCurrentScale(float animationRate) {
            float currentScale;
            if (animationRate <= 0.5) {
                currentScale = 1 - (1 - SWAP_ANIMATOR_SCALE) * animationRate * 2;
            } else {
                currentScale = (animationRate * 2 - 1) * (1 - SWAP_ANIMATOR_SCALE) + SWAP_ANIMATOR_SCALE;
            }
            // 设置缩放的最小值为0.9， 最大值为1.0
            currentScale = currentScale < SWAP_ANIMATOR_SCALE ? SWAP_ANIMATOR_SCALE : currentScale;
            currentScale = currentScale > 1f ? 1f : currentScale;
            
            return currentScale;
        }
        
        @Override
        public void onAnimationUpdate(SurfaceControl.Transaction t, long currentPlayTime,
                float animationRate) {
            // Caps the time at the animation's duration, so late frames hold the end bounds.
            final long animationTime = Math.min(currentPlayTime, mAnim.getDuration());
            mAnim.getTransformation(animationTime, mTransformation);
            // Frames are skipped if no clip rect was produced or the leash is gone, so nothing is
            // written to a released surface.
            if (!mTransformation.hasClipRect()) {
                return;
            }
            if (mLeash == null || !mLeash.isValid()) {
                return;
            }

            // Only the clip rect's top-left sets the position; its size is used only to offset a
            // scaled surface.
            final Rect clipRect = mTransformation.getClipRect();
            leashX = clipRect.left;
            leashY = clipRect.top;

            // 缩放增加动画效果
            if (mNeedScale) {
                float currentScale = getCurrentScale(animationRate);
                t.setScale(mLeash, currentScale, currentScale);

                // Offset the position so the scaled surface stays centered in the clip rect.
                leashX = (int) GeometryUtils.computeCenteredOffset(clipRect.width(), 1f - currentScale, 2f, leashX);
                leashY = (int) GeometryUtils.computeCenteredOffset(clipRect.height(), 1f - currentScale, 2f, leashY);
            }

            t.setPosition(mLeash, leashX, leashY);
        }
    }

    /**
     * Cancelling a running ValueAnimator also calls its end listeners. The previous swap therefore
     * restores its side surface and clears mSwapAnimator.
     */
    private void cancelAllAnimator() {
        if (mSwapAnimator != null) {
            mSwapAnimator.cancel();
        }
    }

    private SwapAnimationAdapter createSwapAnimationAdapter(Rect startBounds, Rect endBounds,
            SurfaceControl surfaceControl, boolean needScale) {
        final Animation anim = new ClipRectAnimation(startBounds, endBounds);
        anim.setInterpolator(mSwapInterpolator);
        anim.setDuration(SWAP_ANIMATOR_DURATION);
        // Marks the animation initialized so getTransformation can be called; the start and end
        // rects are passed in as given.
        anim.initialize(0, 0, 0, 0);
        return new SwapAnimationAdapter(surfaceControl, anim, needScale);
    }

    private void onSwapAnimationUpdate(List<AnimationAdapter> animations, ValueAnimator animator) {
        // A new transaction per frame holds both surfaces' changes, so they update together when
        // it is applied.
        final SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        for (AnimationAdapter animationAdapter : animations) {
            animationAdapter.onAnimationUpdate(transaction, mSwapAnimator.getCurrentPlayTime(),
                    mSwapAnimator.getAnimatedFraction());
        }
        transaction.apply();
    }

    public void startSwapAnimation(Rect mainStartBounds, Rect sideStartBounds,
            Rect mainEndBounds, Rect sideEndBounds,
            SurfaceControl mainSurfaceControl, SurfaceControl sideSurfaceControl,
            AnimatorListenerAdapter l) {
        // Runs before mSwapAnimator is replaced, so the old animator's end listener clears the
        // field before the new animator is assigned.
        cancelAllAnimator();
        
        List<AnimationAdapter> animations = new ArrayList<>();
        animations.add(createSwapAnimationAdapter(mainStartBounds, mainEndBounds, mainSurfaceControl, false));
        animations.add(createSwapAnimationAdapter(sideStartBounds, sideEndBounds, sideSurfaceControl, true));
        mSwapAnimator = ValueAnimator.ofFloat(0, 1f);
        mSwapAnimator.setInterpolator(mSwapInterpolator);
        // Takes the longest adapter hint; both use 480 ms here, so the animator runs 480 ms.
        long duration = 0;
        for (AnimationAdapter anim : animations) {
            duration = Math.max(duration, anim.getDurationHint());
        }
        mSwapAnimator.setDuration(duration);
        mSwapAnimator.addUpdateListener(animator -> onSwapAnimationUpdate(animations, animator));
        mSwapAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Recover the surface to the right layer after the animation.
                final SurfaceControl.Transaction t = new SurfaceControl.Transaction();
                // This also runs on cancel, so the side surface returns to scale 1 and layer 0
                // however the swap stops, before the caller's listener is told.
                t.setScale(sideSurfaceControl, 1f, 1f).setLayer(sideSurfaceControl, 0).apply();

                if (l != null) {
                    l.onAnimationEnd(animation);
                }
                mSwapAnimator = null;
            }
        });
        // Move the side surface to layer -1 while the swap runs.
        final SurfaceControl.Transaction t = new SurfaceControl.Transaction();
        // Applied before start(), so the side surface is already lowered when the first frame is
        // drawn.
        t.setLayer(sideSurfaceControl, -1).apply();
        mSwapAnimator.start();
    }
    
    /**
     * Pairs a leash with an Animation. Subclasses turn the animation's transformation at a play
     * time into transaction changes on that leash.
     */
    public static abstract class AnimationAdapter {
        protected final Transformation mTransformation = new Transformation();

        protected SurfaceControl mLeash;
        protected Animation mAnim;
        protected Rect mRect = new Rect();

        public AnimationAdapter(SurfaceControl leash, Animation anim) {
            mLeash = leash;
            mAnim = anim;
        }

        public abstract void onAnimationUpdate(SurfaceControl.Transaction t, long currentPlayTime,
                float animationRate);

        public void onAnimationEnd(SurfaceControl.Transaction t) {
        }

        /**
         * Uses the Animation's own estimate of total length; startSwapAnimation sizes the value
         * animator from these hints.
         */
        public final long getDurationHint() {
            return mAnim.computeDurationHint();
        }
    }
}
