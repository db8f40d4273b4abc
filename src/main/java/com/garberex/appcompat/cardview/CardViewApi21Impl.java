/*
 * Carries out card operations by storing every value directly on a RoundRectDrawable set as the
 * card background. The platform view elevation draws the shadow, and outline clipping rounds the
 * corners. Every method other than initialize, setElevation2 and getElevationValue casts
 * getCardBackground() to RoundRectDrawable, so initialize must run before any of them. Most
 * setters change a field only when the new value differs from the stored one. When they do, they
 * recompute the drawable bounds with updateBounds(null) and then redraw. Shadow padding comes from
 * the drawable's mElevation and mCornerRadius through RoundRectDrawableWithShadow's padding
 * helpers.
 */
package com.garberex.appcompat.cardview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;

class CardViewApi21Impl implements CardViewImpl {
    public CardViewApi21Impl() {
    }

    /**
     * Because of the constructor's parameter order, xRadius becomes the drawable's mShadowSize and
     * xElevation becomes its mMaxElevation. The maxElevation argument is then stored as mElevation
     * through setShadowSize.
     */
    @Override
    public void initialize(CardViewDelegate cardView, Context context, ColorStateList backgroundColor,
                           float radius, float elevation, float maxElevation, float xRadius, float xElevation) {
        RoundRectDrawable background =
                new RoundRectDrawable(backgroundColor, radius, xRadius, xElevation);
        cardView.setCardBackground(background);

        View view = cardView.getCardView();
        // The drawable only fills a rectangle, so the rounded card shape exists only because the
        // view clips to the drawable's getOutline.
        view.setClipToOutline(true);
        view.setElevation(elevation);
        setShadowSize(cardView, maxElevation);
    }

    @Override
    public void setMaxElevation(CardViewDelegate cardView, float maxElevation) {
        RoundRectDrawable background = (RoundRectDrawable) (cardView.getCardBackground());
        // This stores into mShadowSize, the value getShadowSize returns, while getMaxElevation
        // reads mMaxElevation.
        if (maxElevation != background.mShadowSize) {
            background.mShadowSize = maxElevation;
            background.updateBounds(null);
            background.invalidateSelf();
        }
    }

    @Override
    public float getMaxElevation(CardViewDelegate cardView) {
        return ((RoundRectDrawable) (cardView.getCardBackground())).mMaxElevation;
    }

    @Override
    public float getMinWidth(CardViewDelegate cardView) {
        // Twice the corner radius, so two full corners fit; for example, a radius of 8 gives a
        // minimum of 16.
        return 2 * getRadius(cardView);
    }

    @Override
    public float getMinHeight(CardViewDelegate cardView) {
        return 2 * getRadius(cardView);
    }

    @Override
    public float getElevationValue(CardViewDelegate cardView) {
        return cardView.getCardView().getElevation();
    }

    @Override
    public void updatePadding(CardViewDelegate cardView) {
        // Without compat padding, any shadow padding set earlier is cleared to zero.
        if (!cardView.getUseCompatPadding()) {
            cardView.setShadowPadding(0, 0, 0, 0);
            return;
        }
        // The stored mElevation is used as the shadow size, and each result is rounded up to whole
        // pixels, so the content never overlaps the shadow area.
        float maxShadowSize = ((RoundRectDrawable) cardView.getCardBackground()).mElevation;
        float radius = ((RoundRectDrawable) cardView.getCardBackground()).mCornerRadius;
        int hPadding = (int) Math.ceil(RoundRectDrawableWithShadow.calculateHorizontalPadding(
                maxShadowSize, radius, cardView.getPreventCornerOverlap()));
        int vPadding = (int) Math.ceil(RoundRectDrawableWithShadow.calculateVerticalPadding(
                maxShadowSize, radius, cardView.getPreventCornerOverlap()));
        cardView.setShadowPadding(hPadding, vPadding, hPadding, vPadding);
    }

    @Override
    public void onCompatPaddingChanged(CardViewDelegate cardView) {
        // Passes in the current mElevation, so setShadowSize only sees the changed flag, updates
        // the bounds for it and recomputes the padding.
        setShadowSize(cardView, getElevation2(cardView));
    }

    @Override
    public void onPreventCornerOverlapChanged(CardViewDelegate cardView) {
        setShadowSize(cardView, getElevation2(cardView));
    }

    @Override
    public void setBackgroundColor(CardViewDelegate cardView, ColorStateList color) {
        RoundRectDrawable background = (RoundRectDrawable) (cardView.getCardBackground());
        // A null colour is replaced by a transparent list, so the drawable always holds a colour
        // list.
        if (color == null) {
            color = ColorStateList.valueOf(Color.TRANSPARENT);
        }
        background.mBackground = color;
        // The colour is resolved for the drawable's current state, so a pressed or disabled colour
        // shows at once instead of on the next state change.
        int newColor = color.getColorForState(background.getState(),
                background.mBackground.getDefaultColor());
        background.mPaint.setColor(newColor);
        background.invalidateSelf();
    }

    @Override
    public ColorStateList getBackgroundColor(CardViewDelegate cardView) {
        return ((RoundRectDrawable) (cardView.getCardBackground())).mBackground;
    }

    @Override
    public float getRadius(CardViewDelegate cardView) {
        return ((RoundRectDrawable) (cardView.getCardBackground())).mCornerRadius;
    }

    @Override
    public void setRadius(CardViewDelegate cardView, float radius) {
        RoundRectDrawable background = (RoundRectDrawable) (cardView.getCardBackground());
        if (radius != background.mCornerRadius) {
            background.mCornerRadius = radius;
            background.updateBounds(null);
            background.invalidateSelf();
        }
    }

    @Override
    public void setElevation2(CardViewDelegate cardView, float elevation) {
        // Changes only the platform view elevation, which getElevationValue reads back.
        // getElevation2 instead returns the drawable's mElevation.
        cardView.getCardView().setElevation(elevation);
    }

    @Override
    public void setMaxElevationValue(CardViewDelegate cardView, float elevation) {
        RoundRectDrawable background = (RoundRectDrawable) (cardView.getCardBackground());
        // mMaxElevation is the radius the drawable's getOutline uses whenever it is non-zero, so
        // changing it can reshape the clip.
        if (elevation != background.mMaxElevation) {
            background.mMaxElevation = elevation;
            background.updateBounds(null);
            background.invalidateSelf();
        }
    }

    @Override
    public float getElevation2(CardViewDelegate cardView) {
        return ((RoundRectDrawable) (cardView.getCardBackground())).mElevation;
    }

    @Override
    public void setShadowSize(CardViewDelegate cardView, float elevation) {
        RoundRectDrawable background = (RoundRectDrawable) (cardView.getCardBackground());
        boolean useCompatPadding = cardView.getUseCompatPadding();
        boolean preventCornerOverlap = cardView.getPreventCornerOverlap();
        // The bounds are rebuilt when the elevation or either flag differs. The inset is applied
        // only when mAddPaddingForCorners, which copies useCompatPadding here, is true.
        if (elevation != background.mElevation
                || background.mAddPaddingForCorners != useCompatPadding
                || background.mPreventCornerOverlap != preventCornerOverlap) {
            background.mElevation = elevation;
            background.mAddPaddingForCorners = useCompatPadding;
            background.mPreventCornerOverlap = preventCornerOverlap;
            background.updateBounds(null);
            background.invalidateSelf();
        }
        // Runs even when nothing above changed, so the delegate's padding always matches the
        // current flags.
        updatePadding(cardView);
    }

    @Override
    public float getShadowSize(CardViewDelegate cardView) {
        return ((RoundRectDrawable) (cardView.getCardBackground())).mShadowSize;
    }
}
