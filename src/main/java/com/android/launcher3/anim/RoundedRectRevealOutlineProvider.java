/*
 * Drives a view's outline clip from a start rounded rect to an end one. setProgress interpolates
 * the rect and radius into shared fields, getOutline hands them to the framework, and
 * createRevealAnimator wires both to a ValueAnimator. The animator installs this provider when it
 * starts and puts the view's previous provider and clip flag back when it ends, so the provider
 * shapes the view only while the animation runs.
 */
package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Reveals (or hides) a view by clipping it to a rounded rectangle that grows from a start rect
 * and radius to an end rect and radius.
 */
public class RoundedRectRevealOutlineProvider extends ViewOutlineProvider {

    private final float mStartRadius;
    private final float mEndRadius;
    private final Rect mStartRect;
    private final Rect mEndRect;

    /**
     * Current clip rect and radius, written by setProgress and read by getOutline; until
     * setProgress runs, the rect is empty.
     */
    private final Rect mOutline = new Rect();
    private float mOutlineRadius;

    public RoundedRectRevealOutlineProvider(float startRadius, float endRadius, Rect startRect,
            Rect endRect) {
        mStartRadius = startRadius;
        mEndRadius = endRadius;
        // The rects are copied, so later changes to the caller's Rect objects do not move the
        // animation.
        mStartRect = new Rect(startRect);
        mEndRect = new Rect(endRect);
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Reads the last values set; the view asks again only after invalidateOutline.
        outline.setRoundRect(mOutline, mOutlineRadius);
    }

    /** Sets the clip for {@code progress} (0 start, 1 end). */
    public void setProgress(float progress) {
        // Each field is interpolated linearly: a radius from 10 to 30 at progress 0.5 gives 20,
        // and a left edge from 0 to 100 gives 50. The int cast truncates fractional pixels toward
        // zero.
        mOutlineRadius = mStartRadius + (mEndRadius - mStartRadius) * progress;
        mOutline.left = (int) (mStartRect.left + (mEndRect.left - mStartRect.left) * progress);
        mOutline.top = (int) (mStartRect.top + (mEndRect.top - mStartRect.top) * progress);
        mOutline.right = (int) (mStartRect.right + (mEndRect.right - mStartRect.right) * progress);
        mOutline.bottom = (int) (mStartRect.bottom
                + (mEndRect.bottom - mStartRect.bottom) * progress);
    }

    /**
     * An animator that clips {@code revealView} from the start to the end shape ({@code isReversed}:
     * from the end to the start). The view's own outline and clipping come back at the end.
     */
    public ValueAnimator createRevealAnimator(final View revealView, boolean isReversed) {
        // A reversed run takes progress from 1 down to 0, so the clip shrinks from the end shape
        // back to the start shape.
        ValueAnimator va = isReversed
                ? ValueAnimator.ofFloat(1f, 0f) : ValueAnimator.ofFloat(0f, 1f);
        // The original provider and clip flag are captured when the animator is created, not when
        // it starts, so changes made in between are overwritten at the end.
        final ViewOutlineProvider originalProvider = revealView.getOutlineProvider();
        final boolean originalClip = revealView.getClipToOutline();
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                revealView.setOutlineProvider(RoundedRectRevealOutlineProvider.this);
                revealView.setClipToOutline(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                revealView.setOutlineProvider(originalProvider);
                revealView.setClipToOutline(originalClip);
            }
        });
        va.addUpdateListener(animation -> {
            // Each frame recomputes the clip, then invalidateOutline makes the view call
            // getOutline again with the new values.
            setProgress((float) animation.getAnimatedValue());
            revealView.invalidateOutline();
        });
        return va;
    }
}
