/*
 * Launcher bitmap icon drawable that can carry a cover drawable layered with the bitmap. The cover
 * is handed the canvas before the bitmap is drawn and is drawn on top afterwards, and it follows
 * the icon's bounds and alpha. Each draw runs inside a canvas save and restore, and state changes
 * are ignored while the icon is disabled.
 */
package com.oplus.icons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Property;

import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.icons.FastBitmapDrawable;

public class OplusFastBitmapDrawable extends FastBitmapDrawable {
    private static final int MAX_ALPHA = 255;
    // Sets the main alpha and gives the sub layer the complementary alpha.
    public static final Property<OplusFastBitmapDrawable, Integer> ALPHA_SUB_LAYER = new Property<OplusFastBitmapDrawable, Integer>(int.class,
            "alpha_sub_layer") {
        @Override
        public Integer get(OplusFastBitmapDrawable drawable) {
            return drawable.getAlpha();
        }

        @Override
        public void set(OplusFastBitmapDrawable drawable, Integer alpha) {
            drawable.setAlpha(alpha);
            // For example, alpha 200 gives the sub layer 55 and alpha 0 gives it 255.
            drawable.setSubLayerAlpha(Math.abs(MAX_ALPHA - alpha.intValue()));
            drawable.invalidateSelf();
        }
    };
    private AbstractCoverDrawable mCover;

    public OplusFastBitmapDrawable(BitmapInfo info) {
        this(info.icon, info.color);
    }

    public OplusFastBitmapDrawable(Bitmap bitmap) {
        this(bitmap, 0);
    }

    private void updateCoverBounds(Rect bounds) {
        AbstractCoverDrawable abstractCoverDrawable = this.mCover;
        // Bounds are set only when they differ, so an unchanged layout does not push a bounds
        // change into the cover again.
        if (abstractCoverDrawable != null && !abstractCoverDrawable.getBounds().equals(bounds)) {
            this.mCover.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The save and restore keep any canvas changes made during drawing, including those by the
        // cover's beforeBitmapDrawing hook, from leaking into later drawing on the same canvas.
        int save = canvas.save();
        super.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public void drawInternal(Canvas canvas, Rect bounds) {
        AbstractCoverDrawable abstractCoverDrawable = this.mCover;
        if (abstractCoverDrawable != null) {
            // The cover prepares the canvas first and is then drawn after the bitmap, so it
            // appears on top of it.
            abstractCoverDrawable.beforeBitmapDrawing(canvas);
        }
        super.drawInternal(canvas, bounds);
        AbstractCoverDrawable abstractCoverDrawable2 = this.mCover;
        if (abstractCoverDrawable2 != null) {
            abstractCoverDrawable2.draw(canvas);
        }
    }

    public AbstractCoverDrawable getCoverDrawable() {
        return this.mCover;
    }

    public Paint getPaint() {
        return this.mPaint;
    }

    public boolean isLimitType() {
        return false;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateCoverBounds(bounds);
    }

    @Override
    public boolean onStateChange(int[] state) {
        // While disabled, pressed or focused states do not change the icon; returning false
        // reports that nothing needs redrawing.
        if (this.mIsDisabled) {
            return false;
        }
        return super.onStateChange(state);
    }

    @Override
    public void setAlpha(int alpha) {
        AbstractCoverDrawable abstractCoverDrawable = this.mCover;
        // The cover's alpha is kept equal to the icon's so that both fade together.
        if (abstractCoverDrawable != null) {
            abstractCoverDrawable.setAlpha(alpha);
        }
        super.setAlpha(alpha);
    }

    public void setCoverDrawable(AbstractCoverDrawable cover) {
        this.mCover = cover;
        // Applies the current bounds at once, so a cover attached after layout is sized correctly;
        // a null cover just detaches it.
        updateCoverBounds(getBounds());
    }

    public OplusFastBitmapDrawable(Bitmap bitmap, int color) {
        super(bitmap, color);
    }

    @Override
    public Drawable getBadge() {
        return this.mBadge;
    }
}
