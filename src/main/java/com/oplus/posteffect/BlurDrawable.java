/*
 * Keeps the shape and stroke settings of a blurred layer as drawable state; every setter stores
 * its values and calls invalidateSelf so a host view redraws. The corner is either plain, set by
 * setCornerRadius, or smooth with a weight, set by setSmoothCorner, and whichever runs last
 * decides. copy duplicates this state into a new drawable with the same bounds.
 */
package com.oplus.posteffect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The blurred layer of a blur background. The blur itself is composed by the system's blur
 * service; this drawable keeps the shape (corner radius, smooth-corner weight) and the gradient
 * stroke the layer is drawn with, and draws no content of its own.
 */
public class BlurDrawable extends Drawable {
    /**
     * Full opacity by default; setAlpha stores any value as given and getAlpha returns it
     * unchanged.
     */
    private int mAlpha = 255;
    private float mCornerRadius;
    /**
     * The weight starts at 1 and only setSmoothCorner changes it.
     */
    private float mCornerWeight = 1f;
    private boolean mSmoothCorner;
    private GradientStrokeLineParams mGradientStrokeLineParams;
    private GradientStrokeCornerParams mGradientStrokeCornerParams;

    public BlurDrawable() {
    }

    /** A new drawable of the same shape and stroke. */
    public BlurDrawable copy(Context context) {
        BlurDrawable copy = new BlurDrawable();
        copy.mAlpha = mAlpha;
        copy.mCornerRadius = mCornerRadius;
        copy.mCornerWeight = mCornerWeight;
        copy.mSmoothCorner = mSmoothCorner;
        // The copy refers to the same stroke parameter objects as this drawable rather than to
        // duplicates.
        copy.mGradientStrokeLineParams = mGradientStrokeLineParams;
        copy.mGradientStrokeCornerParams = mGradientStrokeCornerParams;
        // setBounds copies the rect's values, so the two drawables' bounds stay independent
        // afterwards.
        copy.setBounds(getBounds());
        return copy;
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        // Switching to a plain radius clears the smooth flag but keeps the last weight, which a
        // later setSmoothCorner overwrites anyway.
        mSmoothCorner = false;
        invalidateSelf();
    }

    public void setSmoothCorner(float radius, float weight) {
        mCornerRadius = radius;
        mCornerWeight = weight;
        mSmoothCorner = true;
        invalidateSelf();
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }

    public GradientStrokeLineParams getGradientStrokeLineParams() {
        return mGradientStrokeLineParams;
    }

    public void setGradientStrokeLineParams(GradientStrokeLineParams params) {
        mGradientStrokeLineParams = params;
        invalidateSelf();
    }

    public GradientStrokeCornerParams getGradientStrokeCornerParams() {
        return mGradientStrokeCornerParams;
    }

    public void setGradientStrokeCornerParams(GradientStrokeCornerParams params) {
        mGradientStrokeCornerParams = params;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Reports the layer as partly see-through, never opaque, whatever alpha is set.
        return PixelFormat.TRANSLUCENT;
    }
}
