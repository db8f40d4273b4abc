package com.android.quickstep.util;

import android.view.View;

/**
 * Applies {@link SurfaceTransaction}s in step with the frames of a view's window: a scheduled
 * batch goes out with the next frame the view draws.
 */
public class SurfaceTransactionApplier {

    private final View mTargetView;

    public SurfaceTransactionApplier(View targetView) {
        mTargetView = targetView;
    }

    /** Applies [transaction] with the next frame of the target view, or now when it is not shown. */
    public void scheduleApply(SurfaceTransaction transaction) {
        if (mTargetView == null || !mTargetView.isAttachedToWindow()) {
            transaction.apply();
            return;
        }
        mTargetView.postOnAnimation(transaction::apply);
        mTargetView.invalidate();
    }

    /** Applies [transaction] at once. */
    public static void apply(SurfaceTransaction transaction) {
        transaction.apply();
    }
}
