/*
 * Draws a pill-shaped rounded rect filled with one paint colour. It recolours that paint when told
 * what lies behind the handle, either at once or through a short ARGB fade that starts from the
 * colour currently painted.
 */
package com.android.launcher3.taskbar;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The small pill the taskbar shrinks into when stashed. Its colour contrasts with what is behind
 * it: light over a dark background, dark over a light one, dimmed when faded.
 */
public class StashedHandleView extends View {
    private static final int LIGHT_COLOR = Color.WHITE;
    private static final int DARK_COLOR = 0x99000000;
    private static final float FADED_ALPHA = 0.5f;
    private static final long COLOR_CHANGE_DURATION = 120;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mColorChangeAnim;

    public StashedHandleView(Context context) {
        this(context, null);
    }

    public StashedHandleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StashedHandleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(LIGHT_COLOR);
    }

    /** Picks the handle colour for the background behind it. */
    public void updateHandleColor(boolean isBgDark, boolean animate, boolean isFaded) {
        int color = isBgDark ? LIGHT_COLOR : DARK_COLOR;
        if (isFaded) {
            // Fading scales only the alpha byte and keeps the RGB, so white's alpha of 255 becomes
            // round(127.5) = 128.
            color = (color & 0x00ffffff) | (Math.round(Color.alpha(color) * FADED_ALPHA) << 24);
        }
        // A fade that is still running is cancelled first, so two animators never write the paint
        // at once, even when the new change is not animated.
        if (mColorChangeAnim != null) {
            mColorChangeAnim.cancel();
            mColorChangeAnim = null;
        }
        if (!animate) {
            mPaint.setColor(color);
            invalidate();
            return;
        }
        // Starting from the paint's current colour lets an interrupted fade carry on from wherever
        // it stopped.
        mColorChangeAnim = ValueAnimator.ofObject(new ArgbEvaluator(), mPaint.getColor(), color);
        mColorChangeAnim.addUpdateListener(a -> {
            mPaint.setColor((int) a.getAnimatedValue());
            invalidate();
        });
        mColorChangeAnim.setDuration(COLOR_CHANGE_DURATION);
        mColorChangeAnim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height makes both ends fully round.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, mPaint);
    }
}
