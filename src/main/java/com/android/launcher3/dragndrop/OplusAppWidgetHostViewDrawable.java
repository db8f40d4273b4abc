/*
 * A Drawable that draws a widget host view directly onto the canvas. Its intrinsic size is the
 * view's measured size times its scale-to-fit, falling back to the optional drag rect's size when
 * that product comes out as 0. Alpha and color filter are stored on a private Paint and read back
 * from it.
 */
package com.android.launcher3.dragndrop;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.widget.LauncherAppWidgetHostView;

public class OplusAppWidgetHostViewDrawable extends Drawable {
    private final LauncherAppWidgetHostView mAppWidgetHostView;
    @Nullable
    private final Rect mDragRect;

    private final Paint mPaint = new Paint();

    public OplusAppWidgetHostViewDrawable(LauncherAppWidgetHostView appWidgetHostView,
                                          @Nullable Rect dragRect) {
        mAppWidgetHostView = appWidgetHostView;
        mDragRect = dragRect;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Drawing is handed entirely to the host view, at that view's own coordinates.
        mAppWidgetHostView.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public int getIntrinsicWidth() {
        // Example: measured width 300 at scale 0.9 gives 270. The int cast truncates, so an
        // unmeasured view or a product below 1 gives 0 and the drag rect width is used.
        int width = (int) (mAppWidgetHostView.getMeasuredWidth() * mAppWidgetHostView.getScaleToFit());
        if (width == 0 && mDragRect != null) {
            width = mDragRect.width();
        }
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        int height = (int) (mAppWidgetHostView.getMeasuredHeight() * mAppWidgetHostView.getScaleToFit());
        // Checked independently of width, so only one dimension may fall back to the drag rect.
        if (height == 0 && mDragRect != null) {
            height = mDragRect.height();
        }
        return height;
    }

    @Override
    public ColorFilter getColorFilter() {
        return mPaint.getColorFilter();
    }

    @Override
    public int getAlpha() {
        return mPaint.getAlpha();
    }
}
