// Stand-in for the phone maker's UI library: the small red badge dot, drawn as a filled circle
// in the given rectangle.
package com.garberex.appcompat.reddot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class COUIRedDotDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect;

    public COUIRedDotDrawable(Context context, RectF rect) {
        mRect = new RectF(rect);
        mPaint.setColor(Color.RED);
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = Math.min(mRect.width(), mRect.height()) / 2;
        canvas.drawCircle(mRect.right - radius, mRect.centerY(), radius, mPaint);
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
        return PixelFormat.TRANSLUCENT;
    }
}
