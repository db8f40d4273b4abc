/*
 * Holds one Paint and a band height. The owner sets the alpha on the paint and passes a height,
 * possibly animated, to draw, which fills the full width from height minus that band down to the
 * bottom.
 */
package com.android.launcher3.taskbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/** Paints the taskbar background: a band of the given height along the bottom of the window. */
public class TaskbarBackgroundRenderer {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mBackgroundHeight;

    public TaskbarBackgroundRenderer(Context context) {
        mPaint.setColor(TaskbarUtils.getTaskbarBgColorLong(context, 255));
        mBackgroundHeight = TaskbarUtils.getTaskbarStashedHeight(context);
    }

    public Paint getPaint() {
        return mPaint;
    }

    public float getBackgroundHeight() {
        return mBackgroundHeight;
    }

    public void setBackgroundHeight(float backgroundHeight) {
        mBackgroundHeight = backgroundHeight;
    }

    public void draw(Canvas canvas, int width, int height, float backgroundHeight) {
        // Skips drawing when the paint is fully transparent or the band has no height.
        if (mPaint.getAlpha() == 0 || backgroundHeight <= 0) {
            return;
        }
        canvas.drawRect(0, height - backgroundHeight, width, height, mPaint);
    }
}
