/*
 * Maps a depth from 0 to 1 onto two outputs: the wallpaper zoom-out through WallpaperManager and a
 * background blur radius on the launcher's SurfaceControl. Depth comes from launcher states,
 * either at once through setState or animated through the DEPTH property. It can also come from a
 * 300 ms animator when multi-window mode changes, during which state callbacks are ignored. Every
 * path ends in setDepth, which clamps the value and skips repeats, and then
 * dispatchTransactionSurface. Blur needs a surface from setSurface first, but the zoom is applied
 * whenever the window has a token.
 */
package com.android.launcher3.statehandlers;

import android.animation.ObjectAnimator;
import android.app.WallpaperManager;
import android.os.IBinder;
import android.util.FloatProperty;
import android.view.SurfaceControl;
import android.view.ViewTreeObserver;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;

/**
 * Controls blur and wallpaper zoom, for the Launcher surface only: the depth (0 on the home
 * screen, 1 in overview) sets the blur radius of the launcher window and the wallpaper zoom.
 */
public class DepthController implements StateManager.StateHandler<LauncherState> {

    /**
     * Animators drive depth through this property; its setter always passes false for
     * shouldBlurWithMirror.
     */
    public static final FloatProperty<DepthController> DEPTH =
            new FloatProperty<DepthController>("depth") {
                @Override
                public void setValue(DepthController depthController, float depth) {
                    depthController.setDepth(depth, false);
                }

                @Override
                public Float get(DepthController depthController) {
                    return depthController.mDepth;
                }
            };

    protected final Launcher mLauncher;
    protected WallpaperManager mWallpaperManager;
    protected SurfaceControl mSurface;
    protected int mMaxBlurRadius;
    /** Ratio from 0 to 1, where 0 is fully zoomed out, and 1 is zoomed in. */
    protected float mDepth;
    protected float mBlur;
    protected float mIconBlur;
    protected int mCurrentBlur;
    protected float mLastBlurBeforeInvalid = -1f;
    protected float mOverlayScrollProgress;
    protected boolean mInEarlyWakeUp;
    protected boolean mIgnoreStateChangesDuringMultiWindowAnimation = false;
    protected boolean mIsActivityStarted;
    protected ViewTreeObserver.OnDrawListener mOnDrawListener;

    /** A layer under the launcher's surface that blurs what is behind it, while shown. */
    protected SurfaceControl mBlurSurface;

    public DepthController(Launcher l) {
        mLauncher = l;
    }

    /** Reads the system services the controller needs (once). */
    protected void ensureDependencies() {
        if (mWallpaperManager == null) {
            // Integer division of the screen density. For example, 440 dpi gives a maximum radius
            // of 55. It is recomputed on every call while the wallpaper service is null.
            mMaxBlurRadius = mLauncher.getResources().getDisplayMetrics().densityDpi / 8;
            mWallpaperManager = mLauncher.getSystemService(WallpaperManager.class);
        }
    }

    /** Sets the surface to blur; returns whether it changed. */
    public boolean setSurface(SurfaceControl surface) {
        // A change to null also returns true; only a non-null surface gets the current depth
        // pushed at once.
        if (mSurface != surface) {
            mSurface = surface;
            if (surface != null) {
                dispatchTransactionSurface(mDepth, false);
            }
            return true;
        }
        return false;
    }

    /** Shows the blur layer at {@code layer} (relative to the launcher's surface), blurring by the current radius. */
    public void showBlurSurface(int layer) {
        // Needs a valid launcher surface, because the blur layer is created as its child.
        if (mSurface == null || !mSurface.isValid()) {
            return;
        }
        // The layer is built again whenever it is missing or no longer valid.
        if (mBlurSurface == null || !mBlurSurface.isValid()) {
            mBlurSurface = new SurfaceControl.Builder().setName("DepthBlurSurface")
                    .setParent(mSurface).build();
        }
        // The layer is placed, given the last computed radius (0 before any dispatch) and shown in
        // one transaction.
        new SurfaceControl.Transaction()
                .setLayer(mBlurSurface, layer)
                .setBackgroundBlurRadius(mBlurSurface, mCurrentBlur)
                .show(mBlurSurface)
                .apply();
    }

    /** Hides the blur layer. */
    public void hideBlurSurface() {
        if (mBlurSurface == null || !mBlurSurface.isValid()) {
            return;
        }
        new SurfaceControl.Transaction().hide(mBlurSurface).apply();
    }

    public void setActivityStarted(boolean isStarted) {
        mIsActivityStarted = isStarted;
        // Stopping the activity dispatches nothing; starting it reapplies the current depth.
        if (isStarted) {
            dispatchTransactionSurface(mDepth, false);
        }
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Set before the animator starts and cleared in onAnimationEnd, which also runs when the
        // animator is cancelled.
        mIgnoreStateChangesDuringMultiWindowAnimation = true;
        ObjectAnimator mwAnimation = ObjectAnimator.ofFloat(this, DEPTH,
                mLauncher.getStateManager().getState().getDepth(mLauncher, isInMultiWindowMode))
                .setDuration(300);
        mwAnimation.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                mIgnoreStateChangesDuringMultiWindowAnimation = false;
            }
        });
        // Starting another animator on the same target and property cancels this one.
        mwAnimation.setAutoCancel(true);
        mwAnimation.start();
    }

    @Override
    public void setState(LauncherState toState) {
        // Without a surface the new depth is not stored at all, so the zoom is not updated either.
        if (mSurface == null || mIgnoreStateChangesDuringMultiWindowAnimation) {
            return;
        }
        float toDepth = toState.getDepth(mLauncher);
        if (Float.compare(mDepth, toDepth) != 0) {
            setDepth(toDepth, false);
        }
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, StateAnimationConfig config,
            PendingAnimation animation) {
        // No surface check here: the depth is still animated, so the zoom follows even before a
        // surface is set.
        if (mIgnoreStateChangesDuringMultiWindowAnimation) {
            return;
        }
        float toDepth = toState.getDepth(mLauncher);
        if (Float.compare(mDepth, toDepth) != 0) {
            animation.setFloat(this, DEPTH, toDepth, com.android.launcher3.anim.Interpolators.LINEAR);
        }
    }

    /** Sets the depth (and the blur that follows it). */
    public void setDepth(float depth, boolean shouldBlurWithMirror) {
        // Clamped to 0 to 1. For example, 1.3 becomes 1 and -0.2 becomes 0; a clamped value equal
        // to the current depth does nothing.
        depth = Math.max(0f, Math.min(1f, depth));
        if (Float.compare(mDepth, depth) == 0) {
            return;
        }
        mDepth = depth;
        // Blur always follows depth one to one here.
        mBlur = depth;
        dispatchTransactionSurface(depth, shouldBlurWithMirror);
    }

    /** Applies the blur and the wallpaper zoom of the depth; false when there is no surface. */
    protected boolean dispatchTransactionSurface(float depth, boolean shouldBlurWithMirror) {
        ensureDependencies();
        // There is no token until the window is attached; the zoom is skipped then, but the blur
        // can still apply.
        IBinder windowToken = mLauncher.getWindow() == null ? null
                : mLauncher.getWindow().getDecorView().getWindowToken();
        if (windowToken != null && mWallpaperManager != null) {
            mWallpaperManager.setWallpaperZoomOut(windowToken, depth);
        }
        if (mSurface == null || !mSurface.isValid()) {
            return false;
        }
        // The cast truncates. For example, depth 0.5 with a maximum of 55 gives 27.
        mCurrentBlur = (int) (depth * mMaxBlurRadius);
        new SurfaceControl.Transaction()
                .setBackgroundBlurRadius(mSurface, mCurrentBlur)
                .apply();
        return true;
    }

    /** Writes the depth and blur state for the launcher dump. */
    public void dump(String prefix, java.io.PrintWriter writer) {
        // One line for the class, then one tab-indented line per field, each behind the given
        // prefix.
        writer.println(prefix + this.getClass().getSimpleName());
        writer.println(prefix + "\tmMaxBlurRadius=" + mMaxBlurRadius);
        writer.println(prefix + "\tmCurrentBlur=" + mCurrentBlur);
        writer.println(prefix + "\tmDepth=" + mDepth);
        writer.println(prefix + "\tmBlur=" + mBlur);
        writer.println(prefix + "\tmIconBlur=" + mIconBlur);
        writer.println(prefix + "\tmOverlayScrollProgress=" + mOverlayScrollProgress);
        writer.println(prefix + "\tmInEarlyWakeUp=" + mInEarlyWakeUp);
        writer.println(prefix + "\tmIgnoreStateChangesDuringMultiWindowAnimation="
                + mIgnoreStateChangesDuringMultiWindowAnimation);
        writer.println(prefix + "\tmIsActivityStarted=" + mIsActivityStarted);
        writer.println(prefix + "\tmSurface=" + mSurface);
    }
}
