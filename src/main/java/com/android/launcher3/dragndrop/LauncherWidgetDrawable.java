/*
 * Wraps a launcher widget host view as a Drawable so a dragged widget can be drawn, sized and
 * positioned from that view. When the Boolean constructor receives a
 * CustomLauncherAppWidgetHostView, bounds, intrinsic size, scale and drawing all go to that view's
 * inner widget view and location rect; otherwise they use the host view itself. Alpha and color
 * filter are kept on a private Paint and read back from it.
 */
package com.android.launcher3.dragndrop;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.android.launcher3.widget.LauncherAppWidgetHostView;

public class LauncherWidgetDrawable extends Drawable {
    private final LauncherAppWidgetHostView mAppWidgetView;

    private final Paint mPaint = new Paint();

    private int mLastVisibility = View.INVISIBLE;

    private DragCardInfo mDragCardInfo;

    private boolean mOnlyDrawSmartView;

    /**
     * Only the Boolean constructor can set this, and only when the view is a
     * CustomLauncherAppWidgetHostView; every method that branches tests it for null.
     */
    private CustomLauncherAppWidgetHostView mCustomLauncherAppWidgetHostView;

    public LauncherWidgetDrawable(LauncherAppWidgetHostView view) {
        mAppWidgetView = view;
    }

    /**
     * Leaves the custom view null, so all size, bounds and draw calls go to the plain host view.
     */
    public LauncherWidgetDrawable(LauncherAppWidgetHostView view, DragCardInfo dragCardInfo) {
        mAppWidgetView = view;
        mDragCardInfo = dragCardInfo;
    }

    /**
     * The Boolean is auto-unboxed into a primitive field, so passing null throws a
     * NullPointerException here.
     */
    public LauncherWidgetDrawable(LauncherAppWidgetHostView view, Boolean isSmartSpace) {
        mAppWidgetView = view;
        mOnlyDrawSmartView = isSmartSpace;
        if (view instanceof CustomLauncherAppWidgetHostView) {
            mCustomLauncherAppWidgetHostView = (CustomLauncherAppWidgetHostView) view;
        }
    }

    public LauncherAppWidgetHostView getAppWidgetView() {
        return mAppWidgetView;
    }

    /**
     * Builds a new Rect on each call, filled either from the custom view's location rect or from
     * the host view's on-screen bounds.
     */
    public Rect getCardBounds() {
        Rect rect = new Rect();
        if (mCustomLauncherAppWidgetHostView != null) {
            mCustomLauncherAppWidgetHostView.getLocationRect(rect);
        } else {
            getAppWidgetView().getBoundsOnScreen(rect);
        }
        return rect;
    }

    public int getCardType() {
        // Fixed value; no card type is derived here.
        return -1;
    }

    /**
     * Measured sizes are 0 until the view has gone through a measure pass, so callers get 0 before
     * layout.
     */
    @Override
    public int getIntrinsicWidth() {
        return mCustomLauncherAppWidgetHostView != null ?
                mCustomLauncherAppWidgetHostView.getWidgetView().getMeasuredWidth()
                : mAppWidgetView.getMeasuredWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mCustomLauncherAppWidgetHostView != null ?
                mCustomLauncherAppWidgetHostView.getWidgetView().getMeasuredHeight()
                : mAppWidgetView.getMeasuredHeight();
    }

    public float getScaleX() {
        // Without a custom view the drag is treated as unscaled.
        return mCustomLauncherAppWidgetHostView != null ?
                mCustomLauncherAppWidgetHostView.getChildScaleX()
                : 1.0f;
    }


    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    public float[] getClipIconRadius() {
        return mAppWidgetView.getRadiusArr();
    }

    /**
     * 拖拽Widget动画
     */
    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // Save and restore keep any canvas state changed by the view's draw from leaking into
        // later drawing on the same canvas.
        canvas.save();
        if (mCustomLauncherAppWidgetHostView != null) {
            mCustomLauncherAppWidgetHostView.getWidgetView().draw(canvas);
        } else {
            mAppWidgetView.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * 缩放拖拽Widget动画
     */
    public void drawCardView(Canvas canvas, Float float1) {
        if (canvas == null) {
            return;
        }
        canvas.save();
        // Uniform scale: with float1 at 0.5, a 400px-wide widget view fills 200px. A null Float
        // throws here when it is unboxed.
        canvas.scale(float1, float1);

        if (mCustomLauncherAppWidgetHostView != null) {
            // The corner clip is applied before drawing, so it already limits the scaled widget
            // content.
            mCustomLauncherAppWidgetHostView.clipCorner(canvas,
                    mCustomLauncherAppWidgetHostView.getWidgetView());
            mCustomLauncherAppWidgetHostView.getWidgetView().draw(canvas);
        } else {
            mAppWidgetView.draw(canvas);
        }
        canvas.restore();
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
