/*
 * Draws one bitmap stretched to the drawable's bounds through a shared paint, then optionally a
 * badge in the bottom-right corner, all under a translation and a scale around the bounds' center.
 * Animators drive the scale and translation through the SCALE, TRANS_X and TRANS_Y properties,
 * whose setters store the value and call invalidateSelf so the host redraws. The paint's color
 * filter is shared state: setColorFilter sets it directly, while setIsDisabled and updateFilter
 * replace it with a zero-saturation filter or clear it, so whichever runs last wins. Subclasses
 * change only the bitmap step by overriding drawInternal.
 */
package com.android.launcher3.icons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.FloatProperty;

/**
 * A drawable that draws one bitmap scaled to its bounds.
 */
public class FastBitmapDrawable extends Drawable implements Drawable.Callback {

    /**
     * One paint serves every draw: bitmap filtering smooths the bitmap when the bounds differ from
     * its pixel size, and the paint's alpha and color filter carry setAlpha, setColorFilter and
     * the disabled gray.
     */
    protected final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    public Bitmap mBitmap;
    protected final int mIconColor;

    /** Scale of the drawing around the center (press and drop animations). */
    public float mScale = 1f;
    /** Scale of the sub layer (the foreground of layered icons). */
    public float mSubScale = 1f;
    public int mSubLayerAlpha = 255;
    protected int mTranslationX;
    protected int mTranslationY;
    protected Drawable mBadge;
    protected boolean mIsThemed;
    /** A disabled icon draws grayed and ignores pressed and focused states. */
    protected boolean mIsDisabled;
    /** Whether the badge (work profile, clone...) is drawn over the icon. */
    private boolean mBadgeVisible = true;

    public static final FloatProperty<FastBitmapDrawable> SCALE =
            new FloatProperty<FastBitmapDrawable>("scale") {
                @Override
                public Float get(FastBitmapDrawable fastBitmapDrawable) {
                    return fastBitmapDrawable.mScale;
                }

                @Override
                public void setValue(FastBitmapDrawable fastBitmapDrawable, float value) {
                    // The value is stored unclamped; draw skips the canvas scale only when it
                    // equals exactly 1f.
                    fastBitmapDrawable.mScale = value;
                    fastBitmapDrawable.invalidateSelf();
                }
            };

    public static final FloatProperty<FastBitmapDrawable> TRANS_X =
            new FloatProperty<FastBitmapDrawable>("transX") {
                @Override
                public Float get(FastBitmapDrawable d) {
                    return (float) d.mTranslationX;
                }

                @Override
                public void setValue(FastBitmapDrawable d, float value) {
                    // The float is truncated toward zero, so 12.7 becomes 12 and -0.5 becomes 0;
                    // get returns that int back as a float.
                    d.updateTranslationX((int) value);
                }
            };

    public static final FloatProperty<FastBitmapDrawable> TRANS_Y =
            new FloatProperty<FastBitmapDrawable>("transY") {
                @Override
                public Float get(FastBitmapDrawable d) {
                    return (float) d.mTranslationY;
                }

                @Override
                public void setValue(FastBitmapDrawable d, float value) {
                    d.updateTranslationY((int) value);
                }
            };

    public FastBitmapDrawable(Bitmap b) {
        this(b, 0);
    }

    public FastBitmapDrawable(Bitmap b, int iconColor) {
        mBitmap = b;
        mIconColor = iconColor;
    }

    public FastBitmapDrawable(BitmapInfo info) {
        this(info.icon, info.color);
    }

    public int getIconColor() {
        return mIconColor;
    }

    public boolean isThemed() {
        return mIsThemed;
    }

    public float getScale() {
        return mScale;
    }

    public void resetScale() {
        mScale = 1f;
        mSubScale = 1f;
        invalidateSelf();
    }

    /** The badge is drawn as part of this drawable, so its changes redraw this one. */
    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Forwards a child's frame callbacks to this drawable's own callback, so a child that uses
        // this drawable as its callback animates through the view hosting this one.
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    public Drawable getBadge() {
        return mBadge;
    }

    public void setBadge(Drawable badge) {
        // Only the reference is stored; draw sets the badge's bounds when a badge size is given,
        // and otherwise draws it at whatever bounds it already has.
        mBadge = badge;
        invalidateSelf();
    }

    /** The badge's side in pixels (0: the badge keeps its own bounds) and its shift from the corner. */
    private int mBadgeSize;
    private int mBadgeOffsetX;
    private int mBadgeOffsetY;

    /** The badge is drawn {@code size} pixels square in the bottom-right corner, shifted by the offsets. */
    public void setBadgeSizeAndOffset(int size, int offsetX, int offsetY) {
        mBadgeSize = size;
        mBadgeOffsetX = offsetX;
        mBadgeOffsetY = offsetY;
        invalidateSelf();
    }

    /** Shows or hides the badge, e.g. while the icon flies into a folder preview. */
    public void setBadgeVisibility(boolean visible) {
        mBadgeVisible = visible;
        invalidateSelf();
    }

    public void updateTranslationX(int translationX) {
        mTranslationX = translationX;
        invalidateSelf();
    }

    public void updateTranslationY(int translationY) {
        mTranslationY = translationY;
        invalidateSelf();
    }

    public void setSubLayerAlpha(int alpha) {
        mSubLayerAlpha = alpha;
        invalidateSelf();
    }

    public void setSubLayerAlpha(Integer alpha) {
        // A null Integer means fully opaque, 255; non-null values pass through unchecked.
        setSubLayerAlpha(alpha == null ? 255 : alpha.intValue());
    }

    /** Draws the bitmap into the bounds (without the scale and translation). */
    protected void drawInternal(Canvas canvas, Rect bounds) {
        canvas.drawBitmap(mBitmap, null, bounds, mPaint);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Saving first lets restoreToCount undo the translation and the scale together, so neither
        // leaks into what the canvas draws next.
        int count = canvas.save();
        // The translation comes before the scale, so the scale pivot is the center of the shifted
        // bounds and the shift itself is not scaled.
        canvas.translate(mTranslationX, mTranslationY);
        if (mScale != 1f) {
            canvas.scale(mScale, mScale, bounds.exactCenterX(), bounds.exactCenterY());
        }
        drawInternal(canvas, bounds);
        // The badge is drawn inside the same saved state, so it moves and scales with the icon.
        if (mBadge != null && mBadgeVisible) {
            if (mBadgeSize > 0) {
                // Example: bounds (0,0,100,100), size 30 and offsets (5,5) give badge bounds
                // (75,75,105,105), reaching past the icon's corner.
                mBadge.setBounds(bounds.right - mBadgeSize + mBadgeOffsetX,
                        bounds.bottom - mBadgeSize + mBadgeOffsetY,
                        bounds.right + mBadgeOffsetX, bounds.bottom + mBadgeOffsetY);
            }
            mBadge.draw(canvas);
        }
        canvas.restoreToCount(count);
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bitmap's pixel size, so a bitmap must be set before layout
        // asks for it.
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return mPaint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported translucent, whatever the bitmap's pixels, so the host never assumes the
        // drawable covers what lies beneath it.
        return PixelFormat.TRANSLUCENT;
    }

    public boolean isDisabled() {
        return mIsDisabled;
    }

    /** Draws the icon grayed (or not) from now on. */
    public void setIsDisabled(boolean isDisabled) {
        // Acting only on a change avoids building a new filter and redrawing on repeated calls
        // with the same state.
        if (mIsDisabled != isDisabled) {
            mIsDisabled = isDisabled;
            updateFilter();
        }
    }

    /** Sets the paint's filter for the state: grayed when disabled, none otherwise; redraws. */
    public void updateFilter() {
        if (mIsDisabled) {
            android.graphics.ColorMatrix matrix = new android.graphics.ColorMatrix();
            // Zero saturation maps each pixel to its gray; the new filter replaces any filter set
            // through setColorFilter.
            matrix.setSaturation(0f);
            mPaint.setColorFilter(new android.graphics.ColorMatrixColorFilter(matrix));
        } else {
            mPaint.setColorFilter(null);
        }
        invalidateSelf();
    }
}
