/*
 * Strokes a rounded square of fixed size from the top-left corner of the bounds, whatever the
 * bounds' own size. The paint starts at alpha 0, so the ring stays invisible until setOutlineAlpha
 * or setAlpha raises it.
 */
package com.oplus.uxicon.ui.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The ring drawn around a selected icon: a rounded square of the background size, stroked in the
 * theme colour, fading in and out through setOutlineAlpha.
 */
public class OutlineDrawable extends Drawable {
    private final float mRadius;
    private final int mSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public OutlineDrawable(int radius, int size, int strokeWidth, int color) {
        mRadius = radius;
        mSize = size;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(color);
        mPaint.setAlpha(0);
    }

    public void setOutlineAlpha(int alpha) {
        // Only the alpha of the paint colour changes, not its RGB; invalidateSelf asks the host
        // view to redraw.
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The stroke is centred on the path, so the rect is inset by half the stroke width to keep
        // the whole ring inside the size: size 100 with stroke 4 gives a rect from 2 to 98.
        float inset = mPaint.getStrokeWidth() / 2f;
        mRect.set(getBounds().left + inset, getBounds().top + inset,
                getBounds().left + mSize - inset, getBounds().top + mSize - inset);
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        setOutlineAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because only a stroke is drawn and its alpha varies.
        return PixelFormat.TRANSLUCENT;
    }
}
