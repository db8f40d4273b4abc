package com.android.launcher.download;

import android.animation.ValueAnimator;
import android.view.animation.PathInterpolator;

/** Gives an animator the cubic Bezier curve through (x1, y1) and (x2, y2). */
public final class InterpolatorHelper {
    private InterpolatorHelper() {
    }

    public static void applyCubicBezier(float x1, float y1, float x2, float y2, ValueAnimator animator) {
        animator.setInterpolator(new PathInterpolator(x1, y1, x2, y2));
    }

    public static void applyInterpolator(float x1, float y1, float x2, float y2, ValueAnimator animator) {
        applyCubicBezier(x1, y1, x2, y2, animator);
    }
}
