/*
 * Applies surface batches in step with a view's frames: scheduleApply posts the batch to the
 * view's next animation frame and asks for a redraw. It also tracks whether the applier may be
 * released, queueing callbacks until setCanRelease(true) runs them.
 */
package com.android.quickstep.util;

import android.view.View;

/**
 * Applies {@link SurfaceTransaction}s in step with the frames of a view's window: a scheduled
 * batch goes out with the next frame the view draws.
 */
public class SurfaceTransactionApplier {

    private final View mTargetView;
    /** Whether the applier may be released: no async window animation still uses it. */
    private boolean mCanRelease = true;
    /**
     * Only recorded here and read back through isAsyncAnimStarted.
     */
    private boolean mAsyncAnimStarted;
    /**
     * Callbacks waiting for the next setCanRelease(true); each one runs once.
     */
    private final java.util.ArrayList<Runnable> mSafeToReleaseCallbacks = new java.util.ArrayList<>();

    public SurfaceTransactionApplier(View targetView) {
        mTargetView = targetView;
    }

    /** Applies [transaction] with the next frame of the target view, or now when it is not shown. */
    public void scheduleApply(SurfaceTransaction transaction) {
        // A detached or missing view draws no frames, so waiting for one would never apply the
        // batch.
        if (mTargetView == null || !mTargetView.isAttachedToWindow()) {
            transaction.apply();
            return;
        }
        // Posted rather than applied at once; the invalidate then forces a frame so the posted
        // apply is not left waiting.
        mTargetView.postOnAnimation(transaction::apply);
        mTargetView.invalidate();
    }

    /** Redraws the target view so a scheduled batch goes out with the next frame. */
    public void invalidateIfPossible() {
        if (mTargetView != null && mTargetView.isAttachedToWindow()) {
            mTargetView.invalidate();
        }
    }

    public void setAsyncAnimStarted(boolean started) {
        mAsyncAnimStarted = started;
    }

    public boolean isAsyncAnimStarted() {
        return mAsyncAnimStarted;
    }

    public void setCanRelease(boolean canRelease) {
        setCanRelease(canRelease, null);
    }

    /** Marks whether the applier may be released; [reason] says who asks. Release runs the callbacks. */
    public void setCanRelease(boolean canRelease, String reason) {
        mCanRelease = canRelease;
        if (canRelease) {
            // Copied and cleared before running, so a callback that adds another callback or calls
            // back in here neither disturbs the loop nor runs twice.
            java.util.ArrayList<Runnable> callbacks = new java.util.ArrayList<>(mSafeToReleaseCallbacks);
            mSafeToReleaseCallbacks.clear();
            for (Runnable r : callbacks) {
                r.run();
            }
        }
    }

    public boolean canRelease() {
        return mCanRelease;
    }

    /** Runs [callback] once the applier may be released (at once when it already may). */
    public void addOnSafeToReleaseCallback(Runnable callback) {
        // The flag starts true, so callbacks added before any setCanRelease(false) run at once.
        if (mCanRelease) {
            callback.run();
        } else {
            mSafeToReleaseCallbacks.add(callback);
        }
    }

    /** Applies [transaction] at once. */
    public static void apply(SurfaceTransaction transaction) {
        transaction.apply();
    }
}
