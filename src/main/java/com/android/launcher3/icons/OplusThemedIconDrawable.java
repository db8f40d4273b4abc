package com.android.launcher3.icons;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class OplusThemedIconDrawable extends ThemedIconDrawable {

    private RectF mCanvasBounds = null;
    public OplusThemedIconDrawable(ThemedConstantState constantState) {
        super(constantState);
        // SRC_ATOP draws the mono layer only where the background has already been painted, which
        // limits it to the icon shape.
        mMonoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * the mono paint uses xfermode SRC_ATOP, so the drawing is wrapped
     * in its own canvas layer
     */
    @Override
    public void drawInternal(Canvas canvas, Rect bounds) {
        /**
         * to contain the needed layer and must call restore() after work done
         */
        canvas.saveLayer(mCanvasBounds, null);
        super.drawInternal(canvas, bounds);
        canvas.restore();
    }

    /**
     * keeps the paints' alpha in sync with the drawable's alpha
     */
    @Override
    public void setAlpha(int alpha) {
        // The paints are updated only when the alpha changes, and this runs before super updates
        // mAlpha, so the comparison uses the old value.
        if (mAlpha != alpha) {
            mBgPaint.setAlpha(alpha);
            mMonoPaint.setAlpha(alpha);
        }
        super.setAlpha(alpha);
    }

    /**
     * for determine the canvas layer's size
     */
    public void setCanvasBounds(RectF canvasBounds) {
        mCanvasBounds = canvasBounds;
    }

}
