/*
 * Supplies a title-prefix renderer for a new-update marker, plus a small filled-circle drawable
 * that draws the marker. A single drawable is created lazily, sized from dimension resources and
 * shared through a static accessor. The renderer reports priority 10, asks for text-size fitting,
 * accepts no item and creates no prefix drawable itself.
 */
package com.android.launcher3.iconrender.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.android.launcher3.R;
import com.android.launcher3.iconrender.AbstractTitlePrefixRenderer;
import com.android.launcher3.iconrender.RenderManager;
import com.android.launcher3.iconrender.TitleRenderParams;
import com.android.launcher3.icons.span.ImagePrefixSpan;
import com.android.launcher3.model.data.ItemInfoWithIcon;

/**
 * render new update dot
 */
public class NewUpdateDotRenderer extends AbstractTitlePrefixRenderer {

    /**
     * The value priority() returns.
     */
    public static final int PRIORITY = 10;
    private static final String TAG = "NewUpdateDotRenderer";
    // dot drawable
    private static Drawable sNewUpdateDotDrawable;

    public NewUpdateDotRenderer(Context context) {
        super(context);
    }

    public static Drawable getUpdateDotDrawable(Context context) {
        // Built once and cached in a static field, so the first caller's context sets the bounds
        // and later contexts are ignored. The bounds come from the width and height dimension
        // resources.
        if (sNewUpdateDotDrawable == null) {
            sNewUpdateDotDrawable = new NewUpdateDrawable(context);
            sNewUpdateDotDrawable.mutate();
            sNewUpdateDotDrawable.setBounds(0, 0,
                    context.getResources().getDimensionPixelSize(R.dimen.new_update_drawable_width),
                    context.getResources()
                            .getDimensionPixelSize(R.dimen.new_update_drawable_heigh));
        }

        return sNewUpdateDotDrawable;
    }

    @Override
    public Drawable createPrefixDrawable(Context context, TitleRenderParams params) {
        return null;
    }

    @Override
    public boolean fitTextSize() {
        return true;
    }

    @Override
    public boolean accept(RenderManager renderManager, Context context,
            ItemInfoWithIcon itemInfoWithIcon, TitleRenderParams titleparams) {
        return false;
    }

    @Override
    public int priority() {
        return PRIORITY;
    }

    /**
     * draw NewUpdateDrawable
     */
    public static class NewUpdateDrawable extends Drawable implements
            ImagePrefixSpan.IMargin {

        private static final int NEW_UPDATE_COLOR_GREEN = 0xFF2AD181;

        private Paint mPaint;
        /**
         * getMargin returns this object itself, so whoever changes it also changes the intrinsic
         * width. It starts as all zeros.
         */
        private RectF mMargin = new RectF();
        private int mRadius;
        private int mWidth;
        private int mHeight;

        public NewUpdateDrawable(Context context) {
            // With a null context every size stays 0, so the dot reports zero size and draws with
            // radius 0.
            if (null != context) {
                mRadius = context.getResources()
                        .getDimensionPixelSize(R.dimen.new_update_drawable_circle_radius);
                mWidth = context.getResources()
                        .getDimensionPixelSize(R.dimen.new_update_drawable_width);
                mHeight = context.getResources()
                        .getDimensionPixelSize(R.dimen.new_update_drawable_heigh);
            } else {
                mRadius = 0;
                mWidth = 0;
                mHeight = 0;
            }
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(NEW_UPDATE_COLOR_GREEN);
        }

        @Override
        public void draw(Canvas canvas) {
            // Draws a circle of diameter mRadius in the top-left corner, with integer division
            // truncating: an mRadius of 9 gives centre (4, 4) and radius 4.
            canvas.drawCircle(mRadius / 2, mRadius / 2, mRadius / 2, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getIntrinsicWidth() {
            // Adds the right margin, truncated after the sum: a width of 12 with a right margin of
            // 3.5 reports 15.
            return (int) (mWidth + mMargin.right);
        }

        @Override
        public int getIntrinsicHeight() {
            return mHeight;
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

        @Override
        public RectF getMargin() {
            return mMargin;
        }
    }
}
