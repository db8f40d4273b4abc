/*
 * Fills a rounded-rect path with a single colour at a reduced alpha, replacing GradientDrawable's
 * own drawing. The path is empty until setRadiusBounds or setSmoothRadiusPath builds it, so one of
 * them must be called before draw produces anything.
 */
package com.android.launcher3.folder.big;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.garberex.appcompat.roundRect.COUIRoundRectUtil;

public class SmoothRoundDrawable extends GradientDrawable {
    public static final int ALPHA_MAX = 255;
    public static final int ORIGIN_ALPHA = 102;
    private Context mContext;
    private Paint mPaint;
    private int mPaintAlpha;
    private int mPaintColor;
    private Path mPath;
    private int mRadius;

    public SmoothRoundDrawable(Context context, int radius, int color) {
        super();
        this.mPaint = new Paint(5);
        this.mPaintAlpha = ORIGIN_ALPHA;
        this.mPath = new Path();
        this.mContext = context;
        this.mRadius = radius;
        this.mPaintColor = color;
    }

    /**
     * Only mPath is filled. The colour, corner radius and bounds held by GradientDrawable do not
     * affect the output.
     */
    @Override
    public void draw(Canvas canvas) {
        int offsetX = 0;
        int offsetY = 0;
        canvas.save();
        canvas.translate(offsetX, offsetY);
        this.mPaint.setStyle(Paint.Style.FILL);
        this.mPaint.setColor(this.mPaintColor);
        this.mPaint.setAlpha(this.mPaintAlpha);
        canvas.drawPath(this.mPath, this.mPaint);
        canvas.restore();
    }

    public void setDrawableAlpha(int paintAlpha) {
        // Maps the 0–255 input range onto 0–102. For example, 255 gives 102 and 128 gives 51 after
        // truncation.
        this.mPaintAlpha = (int) (((double) paintAlpha) / 255.0d * 102.0d);
    }

    public void setDrawableColor(int color) {
        this.mPaintColor = color;
    }

    /**
     * This updates mRadius but leaves the existing path unchanged until it is rebuilt.
     */
    public void setRadius(int radius) {
        setCornerRadius((float) radius);
        this.mRadius = radius;
    }

    /**
     * Clears the path, then rebuilds it from bounds and the current mRadius, while also setting
     * the drawable bounds.
     */
    public void setRadiusBounds(Rect bounds) {
        this.mPath.reset();
        setBounds(bounds);
        this.mPath.addPath(COUIRoundRectUtil.a().b(bounds, this.mRadius));
    }

    /**
     * Unlike setRadiusBounds, this leaves the drawable bounds untouched and stores level as the
     * new radius.
     */
    public void setSmoothRadiusPath(Rect rect, int level) {
        this.mPath.reset();
        this.mRadius = level;
        this.mPath.addPath(COUIRoundRectUtil.a().b(rect, this.mRadius));
    }
}
