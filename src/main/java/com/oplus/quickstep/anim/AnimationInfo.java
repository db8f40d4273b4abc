/*
 * Mutable holder that keeps a ValueAnimator, an OplusRectFSpringAnim and the View they belong to
 * together, so one object can be passed along and each part read back later. Every field starts
 * null and is set or cleared on its own; callers must null-check each getter.
 */
package com.oplus.quickstep.anim;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.Nullable;

import com.android.quickstep.util.OplusRectFSpringAnim;

public final class AnimationInfo {
    @Nullable
    private ValueAnimator animator;
    @Nullable
    private View originalView;
    @Nullable
    private OplusRectFSpringAnim springAnim;

    @Nullable
    public final View getOriginalView() {
        return this.originalView;
    }

    public final void setOriginalView(@Nullable View view) {
        this.originalView = view;
    }

    @Nullable
    public final OplusRectFSpringAnim getSpringAnim() {
        return this.springAnim;
    }

    public final void setSpringAnim(@Nullable OplusRectFSpringAnim oplusRectFSpringAnim) {
        this.springAnim = oplusRectFSpringAnim;
    }

    @Nullable
    public final ValueAnimator getAnimator() {
        return this.animator;
    }

    public final void setAnimator(@Nullable ValueAnimator valueAnimator) {
        this.animator = valueAnimator;
    }
}
