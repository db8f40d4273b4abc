package com.android.wm.shell.splitscreen.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.SurfaceControl;
import android.view.SurfaceSession;
import android.window.ScreenCapture;

/**
 * A class that can run animations on objects that have a set of child surfaces.
 */
public class SurfaceAnimator {
    // Maintain a SurfaceSession to create temporary leash and snapshot surfaces.
    private final SurfaceSession mSession = new SurfaceSession();

    private final Animatable mAnimatable;
    private SurfaceControl mAnimLeash = null;
    private SurfaceControl mSnapshotSurface = null;

    public SurfaceAnimator(Animatable animatable) {
        mAnimatable = animatable;
    }

    /**
     * To be called when the animation has ended.
     */
    private void onAnimationFinished() {
        cleanUpAnimation();
    }

    /**
     * Called immediately after finishing an animation.
     */
    private void cleanUpAnimation() {
        final SurfaceControl.Transaction t = new SurfaceControl.Transaction();
        // Let the Animatable reattach its surface to the original parent.
        mAnimatable.attachToOriginalParentSurface(t);
        mAnimatable.onAnimationLeashLost(t);

        // This runs after the reattach, so removing the leash does not leave the target under a
        // detached leash.
        cleanUpSurface(t);
        // Reattach and removal share one transaction so they apply in the same frame.
        t.apply();
    }

    private void cleanUpSurface(SurfaceControl.Transaction t) {
        // The null checks let cleanup run when no leash or snapshot was made. Resetting the fields
        // keeps a later animation from removing them again.
        if (mAnimLeash != null) {
            t.remove(mAnimLeash);
            mAnimLeash = null;
        }
        if (mSnapshotSurface != null) {
            t.remove(mSnapshotSurface);
            mSnapshotSurface = null;
        }
    }

    /**
     * Starts an animation.
     *
     * @param t                The transaction to apply the initial transformation for the
     *                         animation.
     * @param anyLayer         The position of the animation leash, or null to leave it unchanged.
     * @param anim             The spec of the animation.
     * @param runner           The runner of the animation handling Animator callbacks.
     */
    public void startAnimation(SurfaceControl.Transaction t, Point anyLayer,
            AnimationSpec anim, AnimationRunner runner) {
        // No snapshot is passed, so only anim runs and no finish callback is given.
        startAnimation(t, null, anyLayer, anim, null, runner,
                null);
    }

    /**
     * Starts an animation.
     *
     * @param t                The transaction to apply the initial transformation for the
     *                         animation.
     * @param snapshot         The buffer that represents a screenshot of the target surface.
     *                         It should be a {@link android.graphics.HardwareBuffer} internally.
     * @param anim             The spec of the animation on the actual surface.
     * @param snapshotAnim     The spec of the animation on the snapshot surface.
     * @param runner           The runner of the animation handling Animator callbacks.
     */
    public void startAnimation(SurfaceControl.Transaction t,
            ScreenCapture.ScreenshotHardwareBuffer snapshot, AnimationSpec anim,
            AnimationSpec snapshotAnim, AnimationRunner runner) {
        // With anyLayer null, the leash keeps its default position.
        startAnimation(t, snapshot, null, anim, snapshotAnim, runner, null);
    }

    /**
     * Starts an animation.
     *
     * @param t                The transaction to apply the initial transformation for the
     *                         animation.
     * @param snapshot         The buffer that represents a screenshot of the target surface.
     *                         It should be a {@link android.graphics.HardwareBuffer} internally.
     * @param anyLayer         The position of the animation leash, or null to leave it unchanged.
     * @param anim             The spec of the animation on the actual surface.
     * @param snapshotAnim     The spec of the animation on the snapshot surface.
     * @param runner           The runner of the animation handling Animator callbacks.
     */
    public void startAnimation(SurfaceControl.Transaction t,
            ScreenCapture.ScreenshotHardwareBuffer snapshot, Point anyLayer, AnimationSpec anim,
            AnimationSpec snapshotAnim, AnimationRunner runner) {
        startAnimation(t, snapshot, anyLayer, anim, snapshotAnim, runner, null);
    }

    /**
     * Starts an animation.
     *
     * @param t                The transaction to apply the initial transformation for the
     *                         animation.
     * @param snapshot         The buffer that represents a screenshot of the target surface. It
     *                         should be a {@link android.graphics.HardwareBuffer} internally.
     * @param anyLayer         The position of the animation leash, or null to leave it unchanged.
     * @param anim             The spec of the animation on the actual surface.
     * @param snapshotAnim     The spec of the animation on the snapshot surface.
     * @param runner           The runner of the animation handling Animator callbacks.
     * @param finishedListener The callback when the animation finishes or is cancelled.
     */
    public void startAnimation(SurfaceControl.Transaction t,
            ScreenCapture.ScreenshotHardwareBuffer snapshot, Point anyLayer, AnimationSpec anim,
            AnimationSpec snapshotAnim, AnimationRunner runner,
            SurfaceAnimationFinishedListener finishedListener) {
        SurfaceControl surface = mAnimatable.getSurfaceControl();
        // With a null or invalid target nothing is set up, no listener is added and
        // finishedListener is never called.
        if (surface == null || !surface.isValid()) {
            return;
        }
        // mAnimLeash must be set before createSnapshotSurface, which parents the snapshot to it.
        mAnimLeash = createAnimationLeash(t, surface);
        mAnimatable.attachAnimLeashToParentSurface(mAnimLeash, t);
        if (anyLayer != null) {
            // Position the animation leash.
            t.setPosition(mAnimLeash, anyLayer.x, anyLayer.y);
        }
        // Create a snapshot surface.
        if (snapshot != null && snapshot.getHardwareBuffer() != null) {
            // A snapshot surface is made only for a non-null buffer. Without one, snapshotAnim is
            // ignored.
            mSnapshotSurface = createSnapshotSurface(t, surface, snapshot);
        }
        // Reparent the target surface to the leash.
        t.reparent(surface, mAnimLeash);
        mAnimatable.onAnimationLeashCreated(t, mAnimLeash);

        // Start animation
        runner.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // finishedListener runs on the runner's main executor, before the leash and
                // snapshot are removed.
                if (finishedListener != null) {
                    finishedListener.onAnimationFinished();
                }
                onAnimationFinished();
            }
        });
        if (mAnimLeash != null && anim != null) {
            runner.addAnimation(new AnimationAdapter(mAnimLeash, anim));
            // The time-0 frame is written into t so the start state lands together with the
            // reparent.
            anim.apply(t, mAnimLeash, 0L);
        }
        if (mSnapshotSurface != null && snapshotAnim != null) {
            runner.addAnimation(new AnimationAdapter(mSnapshotSurface, snapshotAnim));
            snapshotAnim.apply(t, mSnapshotSurface, 0L);
        }
    }

    /**
     * Create a leash for animation.
     */
    private SurfaceControl createAnimationLeash(SurfaceControl.Transaction t,
            SurfaceControl surface) {
        // The leash is visible from creation so the target stays on screen once it is reparented
        // under it.
        final SurfaceControl leash = new SurfaceControl.Builder(mSession)
                .setContainerLayer()
                .setName("SplitSurfaceAnimLeash#" + surface)
                .setHidden(false)
                .setCallsite("SplitScreenSurfaceAnimator#startAnimation")
                .build();
        // Place the leash near the top of its parent.
        t.setLayer(leash, Integer.MAX_VALUE - 1);
        return leash;
    }

    /**
     * Create a snapshot surface to cover the target surface.
     */
    private SurfaceControl createSnapshotSurface(SurfaceControl.Transaction t,
            SurfaceControl surface, ScreenCapture.ScreenshotHardwareBuffer snapshot) {
        // Create the snapshot surface as a child of the leash.
        final SurfaceControl snapshotSurface = new SurfaceControl.Builder(mSession)
                .setName("SplitSurfaceSnapshot#" + surface)
                .setFormat(PixelFormat.TRANSLUCENT)
                .setParent(mAnimLeash)
                .setSecure(snapshot.containsSecureLayers())
                .setCallsite("SplitScreenSurfaceAnimator#startAnimation")
                .setBLASTLayer()
                .build();
        // Attach the snapshot buffer to the surface.
        t.setBuffer(snapshotSurface, snapshot.getHardwareBuffer());
        // The color space comes from the capture, so the buffer is shown the way it was captured.
        t.setColorSpace(snapshotSurface, snapshot.getColorSpace());
        // Place the snapshot above the other children of the leash.
        t.setLayer(snapshotSurface, Integer.MAX_VALUE);
        t.show(snapshotSurface);
        return snapshotSurface;
    }


    /**
     * Interface to track the split screen animation complete status.
     */
    public interface SurfaceAnimationFinishedListener {

        /**
         * Called once the split screen animation is complete.
         */
        void onAnimationFinished();
    }
}
