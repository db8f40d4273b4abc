/*
 * Draws a bitmap with its top-left corner at a fixed offset, using a paint with bitmap filtering
 * on.
 */
package com.android.launcher3.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** A drawable which renders a bitmap at a shifted position. */
public class ShiftedBitmapDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public Bitmap mBitmap;
    private float mShiftX;
    private float mShiftY;

    public ShiftedBitmapDrawable(Bitmap bitmap, float shiftX, float shiftY) {
        mBitmap = bitmap;
        mShiftX = shiftX;
        mShiftY = shiftY;
    }

    @Override
    public void draw(Canvas canvas) {
        // The offset is in canvas coordinates and getBounds() is not used, so setBounds does not
        // move the bitmap. mBitmap is public and is read again on every draw.
        canvas.drawBitmap(mBitmap, mShiftX, mShiftY, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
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
