/*
 * Draws a rounded rectangle filling its bounds. It builds a fill path and a stroke path from the
 * shared shape builder, using the corner radius in its state. Draw scales each paint's alpha by
 * the state alpha, applies the tint filter, and then restores the alpha. Paths are rebuilt lazily,
 * only when pathDirty is set by a bounds change or by invalidateSelf. Radius, alpha, tint and
 * filter live in a ConstantState that drawables share until mutate swaps in a copy.
 */
package com.garberex.appcompat.roundRect;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class COUIRoundDrawable extends Drawable {

    @NonNull
    public final Paint fillPaint = new Paint(1);
    @NonNull
    public final Paint strokePaint = new Paint(1);
    @NonNull
    public COUIRoundDrawableState state;
    @NonNull
    public final RectF boundsF = new RectF();
    @NonNull
    public Path fillPath = new Path();
    @NonNull
    public Path strokePath = new Path();
    /**
     * Starts false, so the paths stay empty until bounds change or invalidateSelf runs. Drawables
     * made by newDrawable start with it set to true.
     */
    public boolean pathDirty;

    @Nullable
    public PorterDuffColorFilter fillColorFilter;
    @Nullable
    public PorterDuffColorFilter strokeColorFilter;

    public COUIRoundDrawable() {
        this(new COUIRoundDrawableState());
    }

    public final void setCornerRadius(float cornerRadius) {
        state.cornerRadius = cornerRadius;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        fillPaint.setColorFilter(fillColorFilter);
        int fillPaintAlpha = fillPaint.getAlpha();
        // Example: a paint alpha of 255 and a state alpha of 128 give a drawn alpha of 128.
        fillPaint.setAlpha(modulateAlpha(fillPaintAlpha, state.alpha));

        // Because the width is forced to 0 here, the first half of the stroke check below is
        // always false. The stroke is therefore drawn only when a tint filter exists.
        strokePaint.setStrokeWidth(0);
        strokePaint.setColorFilter(strokeColorFilter);
        int strokePaintAlpha = strokePaint.getAlpha();
        strokePaint.setAlpha(modulateAlpha(strokePaintAlpha, state.alpha));

        // Both paths come from the same bounds and radius, so they hold the same shape.
        if (pathDirty) {
            calculateFillPath(state.cornerRadius, fillPath);
            calculateStrokePath( state.cornerRadius, strokePath);

            pathDirty = false;
        }
        // A transparent fill with no filter would draw nothing, so the call is skipped.
        if (fillPaint.getColor() != Color.TRANSPARENT
                || fillColorFilter != null) {
            canvas.drawPath(fillPath, fillPaint);
        }
        if ((strokePaint.getStrokeWidth() > 0 && strokePaint.getColor() != Color.TRANSPARENT)
                || strokeColorFilter != null) {
            canvas.drawPath(strokePath, strokePaint);
        }
        // Restoring the original alphas keeps the scaling from compounding over repeated draws.
        fillPaint.setAlpha(fillPaintAlpha);
        strokePaint.setAlpha(strokePaintAlpha);
    }

    @Override
    @NonNull
    public final ConstantState getConstantState() {
        // Drawables from newDrawable share this state object, so a radius or tint change affects
        // all of them until mutate is called.
        return state;
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void invalidateSelf() {
        // Any invalidation forces a path rebuild on the next draw, even when only alpha changed.
        pathDirty = true;
        super.invalidateSelf();
    }

    @Override
    public final boolean isStateful() {
        return super.isStateful()
                || (state.tintList != null && state.tintList.isStateful());
    }

    @Override
    @NonNull
    public final Drawable mutate() {
        // The copy constructor keeps the filter, tint list and radius. The tint mode and alpha
        // reset to SRC_IN and 255.
        COUIRoundDrawableState copy = new COUIRoundDrawableState(state);
        state = copy;
        return this;
    }

    @Override
    public final void onBoundsChange(@NonNull Rect bounds) {
        // Geometry depends on bounds, so new bounds mark the paths for a rebuild.
        pathDirty = true;
        super.onBoundsChange(bounds);
    }

    @Override
    public final boolean onStateChange(int[] stateSet) {
        // Only a state-dependent tint can change the drawing. Returning true asks for a redraw.
        if (state.tintList != null && state.tintList.isStateful()) {
            checkFillStroke(0);
            return true;
        }
        return false;
    }

    @Override
    public final void setAlpha(int alpha) {
        // An unchanged alpha skips the invalidation and the path rebuild.
        if (state.alpha != alpha) {
            state.alpha = alpha;
            invalidateSelf();
        }
    }

    @Override
    public final void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (state.colorFilter != colorFilter) {
            state.colorFilter = colorFilter;
            invalidateSelf();
        }
    }

    @Override
    public final void setTint(int tintColor) {
        setTintList(ColorStateList.valueOf(tintColor));
    }

    /**
     * The filter is recomputed right away for the current drawable state.
     */
    @Override
    public final void setTintList(@Nullable ColorStateList tint) {
        state.tintList = tint;
        checkFillStroke(0);
    }

    @Override
    public final void setTintMode(@Nullable PorterDuff.Mode tintMode) {
        state.tintMode = tintMode;
        checkFillStroke(0);
    }

    /**
     * The given state is shared, not copied.
     */
    public COUIRoundDrawable(@NonNull COUIRoundDrawableState state) {
        this.state = state;
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    // Rebuilds the shared tint filter for fill and stroke, or clears it when no tint is set.
    private void checkFillStroke(@ColorInt int currentFillColor) {
        ColorStateList tintList = state.tintList;
        PorterDuff.Mode tintMode = state.tintMode;
        PorterDuffColorFilter filter;
        if (tintList != null && tintMode != null) {
            // When the tint list has no entry for the current state, colour 0 (transparent) is
            // used.
            int color = tintList.getColorForState(getState(), currentFillColor);
            filter = new PorterDuffColorFilter(color, tintMode);
        } else {
            filter = null;
        }

        // Fill and stroke share the same filter object. When the tint list or mode is null, both
        // filters are cleared.
        strokeColorFilter = filter;
        fillColorFilter = filter;

        // This calls the superclass directly so the paths are not marked dirty, because a tint
        // change leaves the geometry unchanged.
        super.invalidateSelf();
    }

    private void calculateFillPath(float radius, @NonNull Path pathToUpdate) {
        // The shared boundsF is reused here to avoid allocating a rect on each rebuild.
        RectF fillRect = boundsF;
        fillRect.set(getBounds());
        COUIShapePath.buildRoundRect(fillRect, radius, pathToUpdate);
        fillPath = pathToUpdate;
    }

    private void calculateStrokePath(float radius, @NonNull Path pathToUpdate) {
        RectF strokeRect = boundsF;
        strokeRect.set(getBounds());
        COUIShapePath.buildRoundRect(strokeRect, radius, pathToUpdate);
        strokePath = pathToUpdate;
    }

    public static final class COUIRoundDrawableState extends ConstantState {

        @Nullable
        public ColorFilter colorFilter;
        @Nullable
        public ColorStateList tintList;
        @Nullable
        public PorterDuff.Mode tintMode;
        public float cornerRadius;

        public int alpha;

        @Override
        public final int getChangingConfigurations() {
            // Returning 0 means no configuration change makes this state invalid.
            return 0;
        }

        @NonNull
        @Override
        public final Drawable newDrawable() {
            // A new drawable must build its paths on the first draw, so the flag is set.
            COUIRoundDrawable drawable = new COUIRoundDrawable(this);
            drawable.pathDirty = true;
            return drawable;
        }

        public COUIRoundDrawableState(@NonNull COUIRoundDrawableState orig) {
            colorFilter = null;
            tintList = null;
            tintMode = PorterDuff.Mode.SRC_IN;
            alpha = 255;

            colorFilter = orig.colorFilter;
            tintList = orig.tintList;
            cornerRadius = orig.cornerRadius;
        }

        public COUIRoundDrawableState() {
            colorFilter = null;
            tintList = null;
            tintMode = PorterDuff.Mode.SRC_IN;
            alpha = 255;
        }
    }

    private static int modulateAlpha(int paintAlpha, int alpha) {
        // Maps 0–255 onto a 0–256 scale so that full alpha keeps the paint alpha exactly. With
        // alpha 255 the scale is 256, and (a*256)>>>8 equals a.
        int scale = alpha + (alpha >>> 7);
        return (paintAlpha * scale) >>> 8;
    }
}
