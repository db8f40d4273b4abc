package com.android.wm.shell.splitscreen.animation;

import android.view.SurfaceControl;

/**
 * A interface to add customized animations to
 * {@link SurfaceAnimator#startAnimation(SurfaceControl.Transaction, ScreenCapture.ScreenshotHardwareBuffer, AnimationSpec, AnimationSpec, AnimationRunner)}
 * that define how to change the property of the target surface over the timeline.
 */
public interface AnimationSpec {
    /**
     * Animates the target surface with the transformation at the given timing.
     *
     * @param t           The transaction to apply.
     * @param leash       The surface to animate.
     * @param currentPlayTime The current timing of the animation in ms.
     */
    void apply(SurfaceControl.Transaction t, SurfaceControl leash, long currentPlayTime);

    /**
     * Gets how long the animation should last in ms
     */
    long getDuration();
}
