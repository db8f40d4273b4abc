/*
 * Draws a fixed bitmap at its own size, measuring to exactly the bitmap whatever the parent asks.
 */
package com.android.launcher2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/** The picture of a dragged view that follows the touch over the drag layer. */
public class DragView extends View {

    private final Bitmap mBitmap;
    /**
     * Covers the whole bitmap. getDragRegion returns this same Rect, so a caller that changes it
     * changes this view's region.
     */
    private final Rect mDragRegion;

    public DragView(Context context, Bitmap bitmap) {
        super(context);
        mBitmap = bitmap;
        mDragRegion = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** The part of the picture that stands for the dragged item. */
    public Rect getDragRegion() {
        return mDragRegion;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }
}
