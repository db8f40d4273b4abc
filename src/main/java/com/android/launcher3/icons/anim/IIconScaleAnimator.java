/*
 * Declares how an icon's drawing is scaled and moved: a draw hook, a scale animation driven by
 * IconAnimationParams, and access to its spring animation set.
 */
package com.android.launcher3.icons.anim;

import android.graphics.Canvas;

import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet;

/** Scales and moves the icon drawable of an icon view (drag over, transfer into a folder). */
public interface IIconScaleAnimator {

    boolean drawCanvasScale(Canvas canvas);

    ResizeSpringAnimationSet getTransAnimator();

    void playIconScaleAnimation(IconAnimationParams animParams, boolean isHoming);
}
