package com.android.wm.shell.splitscreen.animation;

import android.animation.ValueAnimator;
import android.view.SurfaceControl;

/**
 * The class represents a animation.
 */
public class AnimationAdapter {
    private final SurfaceControl mLeash;
    private final AnimationSpec mAnim;

    public AnimationAdapter(SurfaceControl leash, AnimationSpec anim) {
        mLeash = leash;
        mAnim = anim;
    }

    /**
     * @see AnimationSpec#getDuration
     */
    public long getDurationHint() {
        return mAnim.getDuration();
    }

    /**
     * Sets the transformation to the given animator.
     *
     * @param t        Shared transaction supplied by the controller, so we can set the property.
     * @param animator The animator that made the current update.
     */
    public void onAnimationUpdate(SurfaceControl.Transaction t, ValueAnimator animator) {
        // A missing or released leash is skipped, so a frame that arrives after the surface is
        // gone does nothing.
        if (mLeash == null || !mLeash.isValid()) {
            return;
        }
        mAnim.apply(t, mLeash, animator.getCurrentPlayTime());
    }

    /**
     * Called when starting the animation. Apply the initial transformation, and make the leash
     * visible.
     */
    public void prepareForFirstFrame(SurfaceControl.Transaction t) {
        if (mLeash == null || !mLeash.isValid()) {
            return;
        }
        // The leash is shown in the same transaction as the time-0 frame, so the first visible
        // frame is the start state.
        t.show(mLeash);
        mAnim.apply(t, mLeash, 0);
    }

}
