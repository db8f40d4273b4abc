/*
 * A card background drawable that fills a possibly inset rectangle and leaves the rounded shape to
 * its outline. CardViewApi21Impl writes its public fields directly and calls updateBounds(null)
 * after geometry changes. When mAddPaddingForCorners is true, updateBounds insets the fill and
 * outline rectangles by the shadow padding. getOutline chooses between a smooth or a plain rounded
 * rectangle based on RoundCornerUtil's corner type and which radius fields are non-zero. A tint
 * filter is applied only while drawing and only if no other colour filter is on the paint. State
 * changes recolour the paint from the background colour list.
 */
package com.garberex.appcompat.cardview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.garberex.appcompat.roundcorner.RoundCornerUtil;
import com.garberex.appcompat.version.COUIVersionUtil;
import com.oplus.graphics.OplusOutline;
import com.oplus.graphics.OplusOutlineAdapter;

class RoundRectDrawable extends Drawable {
    public final Paint mPaint;
    public final Rect mBoundsRect;
    public final RectF mBoundsF;
    public float mShadowSize;
    public ColorStateList mBackground;

    public float mCornerRadius;
    public float mElevation;
    public float mMaxElevation;
    public boolean mAddPaddingForCorners = false;
    public PorterDuffColorFilter mTintFilter;
    public ColorStateList mTint;

    public RoundRectDrawable(ColorStateList backgroundColor, float radius, float shadowSize, float maxShadowSize) {
        // mElevation starts at 0 and mAddPaddingForCorners starts false, so the bounds are not
        // inset until a caller sets them.
        mCornerRadius = radius;
        mShadowSize = shadowSize;
        mMaxElevation = maxShadowSize;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        if (backgroundColor == null) {
            backgroundColor = ColorStateList.valueOf(Color.TRANSPARENT);
        }
        mBackground = backgroundColor;
        mPaint.setColor(mBackground.getColorForState(getState(), mBackground
                .getDefaultColor()));
        mBoundsF = new RectF();
        mBoundsRect = new Rect();
        // Called before getOutline reads RoundCornerUtil.getRoundCornerType().
        RoundCornerUtil.init();
    }

    public boolean mPreventCornerOverlap = true;
    public PorterDuff.Mode mTintMode = PorterDuff.Mode.SRC_IN;

    public PorterDuffColorFilter createTintFilter(ColorStateList tint, PorterDuff.Mode tintMode) {
        // Returning null turns tinting off in draw.
        if (tint == null || tintMode == null) {
            return null;
        }
        final int color = tint.getColorForState(getState(), Color.TRANSPARENT);
        return new PorterDuffColorFilter(color, tintMode);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    public void updateBounds(Rect bounds) {
        // A null argument means the current bounds. This lets callers that change radius or
        // elevation rebuild the rectangles without a bounds change.
        if (bounds == null) {
            bounds = getBounds();
        }
        mBoundsF.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        mBoundsRect.set(bounds);
        if (mAddPaddingForCorners) {
            // Inset the bounds by the shadow padding
            float verticalOffset =
                    RoundRectDrawableWithShadow.calculateVerticalPadding(mElevation, mCornerRadius, mPreventCornerOverlap);
            float horizontalOffset =
                    RoundRectDrawableWithShadow.calculateHorizontalPadding(mElevation, mCornerRadius, mPreventCornerOverlap);
            // Both rectangles get the same rounded-up inset, so the filled area and the outline
            // stay the same size.
            mBoundsRect.inset((int) Math.ceil(horizontalOffset), (int) Math.ceil(verticalOffset));
            mBoundsF.set(mBoundsRect);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        final Paint paint = mPaint;
        // An explicit filter from setColorFilter takes priority over the tint.
        boolean useTintFilter = mTintFilter != null && paint.getColorFilter() == null;
        if (useTintFilter) {
            paint.setColorFilter(mTintFilter);
        }
        // Fills the inset bounds; the rounded shape comes from outline clipping, not from this
        // draw call.
        canvas.drawRect(mBoundsF, paint);
        if (useTintFilter) {
            // The tint filter is removed after drawing. If it stayed, the next draw would see a
            // filter already on the paint and keep a stale tint after the tint changes.
            paint.setColorFilter(null);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void getOutline(Outline outline) {
        // The first branch uses mMaxElevation as the smooth corner radius. When getCallback()
        // returns a View, the radius first passes through RoundCornerUtil.getSmoothRadius with
        // that view's context, otherwise it is used directly.
        if (RoundCornerUtil.getRoundCornerType() >= 1 && mMaxElevation != 0) {
            OplusOutlineAdapter oplusOutlineAdapter =
                    new OplusOutlineAdapter(outline, 1);
            if (COUIVersionUtil.getOSVersionCode() > 37) {
                Callback callback = getCallback();
                Context context =  callback instanceof View ?
                        ((View) callback).getContext() : null;
                if (context != null) {
                    oplusOutlineAdapter.setSmoothRoundRect(mBoundsRect,
                            RoundCornerUtil.getSmoothRadius((int) mMaxElevation,
                                    context), 3.0F);
                } else {
                    oplusOutlineAdapter.setSmoothRoundRect(mBoundsRect, mMaxElevation);
                }
            } else {
                oplusOutlineAdapter.setSmoothRoundRect(mBoundsRect, mMaxElevation);
            }
        } else if ((RoundCornerUtil.getRoundCornerType() == 0
                && mCornerRadius != 0f && mShadowSize != 0f)
                || RoundCornerUtil.getRoundCornerType() == 1
                && mMaxElevation == 0f
                && mCornerRadius != 0f
                && mShadowSize != 0f) {
            new OplusOutline(outline).setSmoothRoundRect(mBoundsRect, mCornerRadius, mShadowSize);
        } else {
            // In every other case a plain rounded rectangle is used, with mMaxElevation as the
            // radius when it is non-zero, otherwise mCornerRadius. For example, type 0 with radius
            // 8 and shadow 0 lands here with radius 8.
            outline.setRoundRect(mBoundsRect, mMaxElevation == 0 ? mCornerRadius : mMaxElevation);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the paint alpha changes, and the tint filter is unaffected.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        mTint = tint;
        // The filter is rebuilt immediately so the next draw uses the new tint.
        mTintFilter = createTintFilter(mTint, mTintMode);
        invalidateSelf();
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        mTintMode = tintMode;
        mTintFilter = createTintFilter(mTint, mTintMode);
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return (mTint != null && mTint.isStateful())
                || (mBackground != null && mBackground.isStateful())
                || super.isStateful();
    }

    @Override
    public boolean onStateChange(int[] stateSet) {
        final int newColor = mBackground.getColorForState(stateSet, mBackground
                .getDefaultColor());
        boolean colorChanged = newColor != mPaint.getColor();
        if (colorChanged) {
            mPaint.setColor(newColor);
        }
        // With a tint set, this always reports a change, so the filter is recreated for the new
        // state and the drawable redraws even if the background colour is the same.
        if (mTint != null && mTintMode != null) {
            mTintFilter = createTintFilter(mTint, mTintMode);
            return true;
        }
        return colorChanged;
    }
}
