/*
 * Paints one colour over a whole canvas, with an alpha that follows a progress value from 0 to 1.
 * Animators move the progress through SCRIM_PROGRESS or, for springs, SPRING_SCRIM_PROGRESS. Both
 * go through setScrimProgress, which turns progress into mScrimAlpha and invalidates the root view
 * so that draw runs with the new alpha.
 */
package com.android.launcher3.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.util.FloatProperty;
import android.view.View;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

/**
 * Contains general scrim properties such as colors and alpha, and draws over the given view a
 * color whose alpha follows the scrim progress.
 */
public class Scrim implements View.OnAttachStateChangeListener {

    public static final FloatProperty<Scrim> SCRIM_PROGRESS =
            new FloatProperty<Scrim>("scrimProgress") {
                @Override
                public Float get(Scrim scrim) {
                    return scrim.mScrimProgress;
                }

                @Override
                public void setValue(Scrim scrim, float v) {
                    scrim.setScrimProgress(v);
                }
            };

    /** The scrim progress as a spring animation property. */
    public static final FloatPropertyCompat<Scrim> SPRING_SCRIM_PROGRESS =
            new FloatPropertyCompat<Scrim>("springScrimProgress") {
                @Override
                public float getValue(Scrim scrim) {
                    return scrim.mScrimProgress;
                }

                @Override
                public void setValue(Scrim scrim, float value) {
                    scrim.setScrimProgress(value);
                }
            };

    protected final View mRoot;
    protected float mScrimProgress;
    protected int mScrimColor;
    protected int mScrimAlpha = 0;

    public Scrim(View view) {
        mRoot = view;
        mScrimColor = Color.BLACK;
        view.addOnAttachStateChangeListener(this);
    }

    public void draw(Canvas canvas) {
        // & binds before |, so the colour's own alpha is masked off and mScrimAlpha takes the top
        // byte; e.g. progress 0.5 gives alpha 128, so black draws as 0x80000000.
        canvas.drawColor(getScrimColor() & 0x00FFFFFF | (mScrimAlpha << 24));
    }

    public float getScrimProgress() {
        return mScrimProgress;
    }

    public void setScrimProgress(float progress) {
        // Equal progress returns early, so animation frames that repeat a value do not invalidate.
        // Callers keep progress within 0..1 so that the alpha computed below fits 0..255 before
        // draw shifts it into the top byte.
        if (mScrimProgress != progress) {
            mScrimProgress = progress;
            mScrimAlpha = Math.round(255 * mScrimProgress);
            invalidate();
        }
    }

    /** The color of the scrim (without its alpha). */
    public int getScrimColor() {
        return mScrimColor;
    }

    public void invalidate() {
        mRoot.invalidate();
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}
