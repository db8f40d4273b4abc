/*
 * Carries out card operations with a RoundRectDrawableWithShadow background, which produces the
 * shadow itself instead of relying on view elevation. Every method other than initialize casts
 * getCardBackground() to that type, so initialize must run first. After the radius, shadow size or
 * corner-overlap setting changes, updatePadding copies the drawable's padding to the delegate as
 * shadow padding. It also sets a minimum width and height large enough for the shadow and the
 * corners. The elevation getters and setters map onto the drawable's mShadowSize and
 * mMaxShadowSize, and the max-elevation calls do nothing here.
 */
package com.garberex.appcompat.cardview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

class CardViewBaseImpl implements CardViewImpl {
    final RectF mCornerRect = new RectF();

    public CardViewBaseImpl() {
    }

    @Override
    public void initialize(CardViewDelegate cardView, Context context, ColorStateList backgroundColor,
                           float radius, float elevation, float maxElevation, float xRadius, float xElevation) {
        // xRadius and xElevation are ignored on this path.
        RoundRectDrawableWithShadow background =
                new RoundRectDrawableWithShadow(context.getResources(), backgroundColor,
                        radius, elevation, maxElevation);
        // The corner-padding flag follows preventCornerOverlap, not useCompatPadding.
        background.mAddPaddingForCorners = cardView.getPreventCornerOverlap();
        background.invalidateSelf();
        // The background must be set before updatePadding, because updatePadding reads it back
        // through getCardBackground().
        cardView.setCardBackground(background);
        updatePadding(cardView);
    }

    @Override
    public void setMaxElevation(CardViewDelegate cardView, float maxElevation) {
        // No need for Base Impl
    }

    @Override
    public float getMinWidth(CardViewDelegate cardView) {
        final RoundRectDrawableWithShadow background = (RoundRectDrawableWithShadow)
                (cardView.getCardBackground());
        float maxShadowSize = background.mMaxShadowSize;
        // For example, with mMaxShadowSize 4, mCornerRadius 8 and mInsetShadow 1, content is
        // max(4, 2 + 9) * 2 = 22, and the result is (4 + 1) * 2 + 22 = 32.
        float content = Math.max(maxShadowSize,
                maxShadowSize / 2.0F + (background.mCornerRadius + background.mInsetShadow)) * 2.0F;
        return (background.mMaxShadowSize + background.mInsetShadow) * 2.0F + content;
    }

    @Override
    public float getMinHeight(CardViewDelegate cardView) {
        RoundRectDrawableWithShadow background = (RoundRectDrawableWithShadow)
                (cardView.getCardBackground());
        float maxShadowSize = background.mMaxShadowSize;
        // The height scales the shadow by 1.5, so the same numbers give content max(4, 3 + 9) * 2
        // = 24 and a result of (6 + 1) * 2 + 24 = 38.
        float content = Math.max(maxShadowSize,
                maxShadowSize * 1.5F / 2.0F + (background.mCornerRadius + background.mInsetShadow)) * 2.0F;
        return (background.mMaxShadowSize * 1.5F + background.mInsetShadow) * 2.0F + content;
    }

    @Override
    public float getElevationValue(CardViewDelegate cardView) {
        // This returns the drawable's shadow size rather than any view elevation.
        return ((RoundRectDrawableWithShadow) (cardView.getCardBackground())).mShadowSize;
    }

    @Override
    public void updatePadding(CardViewDelegate cardView) {
        // Padding is filled by the drawable's getPadding, and the minimum sizes are rounded up so
        // a fractional minimum never clips the shadow.
        Rect shadowPadding = new Rect();
        ((RoundRectDrawableWithShadow) cardView.getCardBackground()).getPadding(shadowPadding);
        cardView.setMinWidthHeight((int) Math.ceil(getMinWidth(cardView)),
                (int) Math.ceil(getMinHeight(cardView)));
        cardView.setShadowPadding(shadowPadding.left, shadowPadding.top, shadowPadding.right,
                shadowPadding.bottom);
    }

    @Override
    public void onCompatPaddingChanged(CardViewDelegate cardView) {
    }

    @Override
    public void onPreventCornerOverlapChanged(CardViewDelegate cardView) {
        RoundRectDrawableWithShadow background = (RoundRectDrawableWithShadow) cardView.getCardBackground();
        // Only the corner flag is re-read. The drawable is redrawn and the padding refreshed so
        // the content inset follows the flag.
        background.mAddPaddingForCorners = cardView.getPreventCornerOverlap();
        background.invalidateSelf();
        updatePadding(cardView);
    }

    @Override
    public void setBackgroundColor(CardViewDelegate cardView, ColorStateList color) {
        RoundRectDrawableWithShadow background = (RoundRectDrawableWithShadow) (cardView.getCardBackground());
        if (color == null) {
            color = ColorStateList.valueOf(Color.TRANSPARENT);
        }
        background.mBackground = color;
        int newColor = color.getColorForState(background.getState(),
                background.mBackground.getDefaultColor());
        background.mPaint.setColor(newColor);
        background.invalidateSelf();
    }

    @Override
    public ColorStateList getBackgroundColor(CardViewDelegate cardView) {
        return ((RoundRectDrawableWithShadow) (cardView.getCardBackground())).mBackground;
    }

    @Override
    public float getRadius(CardViewDelegate cardView) {
        return ((RoundRectDrawableWithShadow) (cardView.getCardBackground())).mCornerRadius;
    }

    @Override
    public void setRadius(CardViewDelegate cardView, float radius) {
        RoundRectDrawableWithShadow background = (RoundRectDrawableWithShadow) (cardView.getCardBackground());
        // A negative radius throws IllegalArgumentException before anything changes.
        if (radius < 0.0F) {
            throw new IllegalArgumentException("Invalid radius " + radius + ". Must be >= 0");
        }
        // Round the radius to the nearest whole pixel
        float roundedRadius = (int) (radius + 0.5F);
        // Rounding means 7.4 becomes 7 and 7.6 becomes 8. mDirty is set only on a real change,
        // marking the drawable for rebuilding on its next draw.
        if (background.mCornerRadius != roundedRadius) {
            background.mCornerRadius = roundedRadius;
            background.mDirty = true;
            background.invalidateSelf();
        }
        // Padding and minimum size are refreshed even when the rounded radius was unchanged.
        updatePadding(cardView);
    }

    @Override
    public void setElevation2(CardViewDelegate cardView, float elevation) {
        RoundRectDrawableWithShadow background = (RoundRectDrawableWithShadow) cardView.getCardBackground();
        // The shadow size changes and the current maximum is kept.
        background.setShadowSize(elevation, background.mMaxShadowSize);
    }

    @Override
    public float getElevation2(CardViewDelegate cardView) {
        return ((RoundRectDrawableWithShadow) cardView.getCardBackground()).mMaxShadowSize;
    }

    @Override
    public void setShadowSize(CardViewDelegate cardView, float elevation) {
        RoundRectDrawableWithShadow background = (RoundRectDrawableWithShadow) cardView.getCardBackground();
        // This is the reverse of setElevation2: the maximum shadow size changes and the current
        // shadow size is kept.
        background.setShadowSize(background.mShadowSize, elevation);
        updatePadding(cardView);
    }

    @Override
    public float getShadowSize(CardViewDelegate cardView) {
        // Always 0 on this path.
        return 0f;
    }

}
