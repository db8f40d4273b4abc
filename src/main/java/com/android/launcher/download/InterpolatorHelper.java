/*
 * Gives an animator a PathInterpolator built from two cubic bezier control points. The curve runs
 * from (0,0) to (1,1) and bends toward the given points.
 */
package com.android.launcher.download;

import android.animation.ValueAnimator;
import android.view.animation.PathInterpolator;

/** Gives the download drawables' animators their cubic bezier curves. */
final class InterpolatorHelper {
    private InterpolatorHelper() {
    }

    static void applyCubicBezier(float x1, float y1, float x2, float y2, ValueAnimator animator) {
        animator.setInterpolator(new PathInterpolator(x1, y1, x2, y2));
    }
}
