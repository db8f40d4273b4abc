/*
 * Moves one preview item of a folder icon from the position and scale in one set of drawing params
 * to those in another, over 300 ms, redrawing the folder icon on each frame. The animator runs
 * from 0 to 1, and each frame writes interpolated values into the shared params. While the
 * animation runs, the params point back to it through their anim field; at the end that field is
 * cleared and the completion callback runs.
 */
package com.android.launcher3.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * Animates one previewed item of a folder icon from one place and scale of the preview to
 * another, redrawing the icon on every frame.
 */
public class FolderPreviewItemAnim {

    private static final long DURATION = 300;

    private final PreviewItemManager mItemManager;
    private final PreviewItemDrawingParams mParams;
    private final ValueAnimator mValueAnimator;
    public final float finalTransX;
    public final float finalTransY;
    public final float finalScale;

    public FolderPreviewItemAnim(PreviewItemManager itemManager, PreviewItemDrawingParams params,
            PreviewItemDrawingParams from, PreviewItemDrawingParams to,
            Runnable onCompleteRunnable) {
        mItemManager = itemManager;
        mParams = params;
        finalTransX = to.transX;
        finalTransY = to.transY;
        finalScale = to.scale;
        // The start values are copied now, so later changes to from do not alter the path.
        final float startTransX = from.transX;
        final float startTransY = from.transY;
        final float startScale = from.scale;
        mValueAnimator = ValueAnimator.ofFloat(0f, 1f);
        mValueAnimator.addUpdateListener(animation -> {
            float progress = animation.getAnimatedFraction();
            // Linear interpolation by progress: going from transX 10 to 30, progress 0.5 gives 10
            // + 0.5 * 20 = 20.
            mParams.transX = startTransX + progress * (finalTransX - startTransX);
            mParams.transY = startTransY + progress * (finalTransY - startTransY);
            mParams.scale = startScale + progress * (finalScale - startScale);
            mItemManager.getFolderIcon().invalidate();
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Marks the params as driven by this animation until it ends.
                mParams.anim = FolderPreviewItemAnim.this;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before the callback, so the callback sees the params as no longer
                // animated; cancel also ends up here, because ValueAnimator calls onAnimationEnd
                // after onAnimationCancel.
                mParams.anim = null;
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        });
        mValueAnimator.setDuration(DURATION);
    }

    public void start() {
        mValueAnimator.start();
    }

    public void end() {
        // Jumps to the final values and runs the end listener.
        mValueAnimator.end();
    }

    public void cancel() {
        mValueAnimator.cancel();
    }

    public boolean isRunning() {
        return mValueAnimator.isRunning();
    }

    public void setDuration(long duration) {
        mValueAnimator.setDuration(duration);
    }

    /** True when this animation ends where {@code params} already is. */
    public boolean hasEqualFinalState(PreviewItemDrawingParams params) {
        // Exact float comparison, so only identical end values count as equal.
        return params.transX == finalTransX && params.transY == finalTransY
                && params.scale == finalScale;
    }
}
