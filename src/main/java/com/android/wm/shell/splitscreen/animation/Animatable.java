package com.android.wm.shell.splitscreen.animation;

import android.view.SurfaceControl;

/**
 * An interface to implement when a class needs to animate a surface.
 *
 * <p>The animation framework will be reparenting the target surface to apply the animation so
 * function {@link #getSurfaceControl()} should return the reparenting surface.
 */
public interface Animatable {

    /**
     * Returns the surface used to apply animation.
     *
     * @return surface used to apply animation.
     */
    SurfaceControl getSurfaceControl();

    /**
     * Attaches the surface of the Animatable to a parent surface.
     *
     * @param parent A parent surface to which the surface of the Animatable should be attached.
     * @param t      A transaction to perform the operation.
     */
    void attachAnimLeashToParentSurface(SurfaceControl parent, SurfaceControl.Transaction t);

    /**
     * Attaches the surface of the Animatable to its original parent surface.
     *
     * @param t A transaction to perform the operation.
     */
    void attachToOriginalParentSurface(SurfaceControl.Transaction t);

    /**
     * Called when an animation leash is created for this Animatable.
     *
     * @param t     A transaction to perform the operation.
     * @param leash An animation leash.
     */
    default void onAnimationLeashCreated(SurfaceControl.Transaction t, SurfaceControl leash) {
    }

    /**
     * Called when an animation leash is lost for this Animatable.
     *
     * @param t A transaction to perform the operation.
     */
    default void onAnimationLeashLost(SurfaceControl.Transaction t) {
    }

}
