// Stand-in for the phone maker's UI widget library (not served): a round rect background that
// pads for and draws its own shadow.
package com.garberex.appcompat.cardview;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

class RoundRectDrawableWithShadow extends Drawable {
    private static final double COS_45 = Math.cos(Math.toRadians(45));
    private static final float SHADOW_MULTIPLIER = 1.5f;
    private static final int SHADOW_COLOR = 0x37000000;

    final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCardBounds = new RectF();
    final int mInsetShadow;
    float mCornerRadius;
    float mShadowSize;
    float mRawShadowSize;
    float mMaxShadowSize;
    float mRawMaxShadowSize;
    boolean mDirty = true;
    boolean mAddPaddingForCorners = true;
    ColorStateList mBackground;

    RoundRectDrawableWithShadow(Resources resources, ColorStateList backgroundColor, float radius,
            float shadowSize, float maxShadowSize) {
        mInsetShadow = 0;
        mBackground = backgroundColor == null ? ColorStateList.valueOf(0) : backgroundColor;
        mPaint.setColor(mBackground.getColorForState(getState(), mBackground.getDefaultColor()));
        mShadowPaint.setColor(SHADOW_COLOR);
        mCornerRadius = (int) (radius + .5f);
        setShadowSize(shadowSize, maxShadowSize);
    }

    private static int toEven(float value) {
        int i = (int) (value + .5f);
        return i % 2 == 1 ? i - 1 : i;
    }

    void setShadowSize(float shadowSize, float maxShadowSize) {
        if (shadowSize < 0f || maxShadowSize < 0f) {
            throw new IllegalArgumentException("invalid shadow size");
        }
        shadowSize = toEven(shadowSize);
        maxShadowSize = toEven(maxShadowSize);
        if (shadowSize > maxShadowSize) {
            shadowSize = maxShadowSize;
        }
        if (mRawShadowSize == shadowSize && mRawMaxShadowSize == maxShadowSize) {
            return;
        }
        mRawShadowSize = shadowSize;
        mRawMaxShadowSize = maxShadowSize;
        mShadowSize = (int) (shadowSize * SHADOW_MULTIPLIER + mInsetShadow + .5f);
        mMaxShadowSize = maxShadowSize + mInsetShadow;
        mDirty = true;
        invalidateSelf();
    }

    static float calculateVerticalPadding(float maxShadowSize, float cornerRadius,
            boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (maxShadowSize * SHADOW_MULTIPLIER + (1 - COS_45) * cornerRadius);
        }
        return maxShadowSize * SHADOW_MULTIPLIER;
    }

    static float calculateHorizontalPadding(float maxShadowSize, float cornerRadius,
            boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            return (float) (maxShadowSize + (1 - COS_45) * cornerRadius);
        }
        return maxShadowSize;
    }

    @Override
    public boolean getPadding(Rect padding) {
        int vOffset = (int) Math.ceil(calculateVerticalPadding(mRawMaxShadowSize, mCornerRadius,
                mAddPaddingForCorners));
        int hOffset = (int) Math.ceil(calculateHorizontalPadding(mRawMaxShadowSize, mCornerRadius,
                mAddPaddingForCorners));
        padding.set(hOffset, vOffset, hOffset, vOffset);
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mDirty = true;
    }

    /**
     * The shadow is one flat round rect of a fixed colour, shifted down by half the raw shadow
     * size, unlike the card library's drawable, which paints graded shadow edges and corners
     * around the card.
     */
    @Override
    public void draw(Canvas canvas) {
        if (mDirty) {
            Rect bounds = getBounds();
            float vertical = mRawMaxShadowSize * SHADOW_MULTIPLIER;
            mCardBounds.set(bounds.left + mRawMaxShadowSize, bounds.top + vertical,
                    bounds.right - mRawMaxShadowSize, bounds.bottom - vertical);
            mDirty = false;
        }
        float shadowOffset = mRawShadowSize / 2f;
        canvas.save();
        canvas.translate(0, shadowOffset);
        canvas.drawRoundRect(mCardBounds, mCornerRadius, mCornerRadius, mShadowPaint);
        canvas.restore();
        canvas.drawRoundRect(mCardBounds, mCornerRadius, mCornerRadius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        mShadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
