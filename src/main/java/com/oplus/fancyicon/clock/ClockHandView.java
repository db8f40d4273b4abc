/*
 * Draws the hour and minute hands of a clock face onto a Canvas, with geometry scaled from the
 * drawing area. updateSize must be called with a non-zero area before drawHandle, because every
 * length, width and the center are zero until then. updatePaint changes alpha and color filter on
 * both paints. Each draw turns the time into angles, then rotates the canvas about the center for
 * each hand. The minute hand and center dot are drawn first, and the hour hand is drawn over them.
 */
package com.oplus.fancyicon.clock;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;

import com.oplus.fancyicon.util.ResFileUtil;

public class ClockHandView {
    public static final int ALPHA_BASE = 255;
    private static final float HOUR_HAND_ALPHA_SCALE = 0.6f;
    private static final float ICON_METERIAL_HANDLE_SCALE = 0.9f;
    private static final String TAG = "ClockHandView";
    private float mCenterCircleRadius;
    private float mCenterX;
    private float mCenterY;
    private float mHandEndLength;
    private float mHeight;
    private float mHourDegree;
    private float mHourHandLength;
    private Paint mHourHandPaint;
    private float mHourHandWidth;
    private float mMinuteDegree;
    private float mMinuteHandLength;
    /**
     * Flag 3 is ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG, and color -1 is opaque white.
     */
    private Paint mMinuteHandPaint = new Paint(3);
    private float mMinuteHandWidth;
    private float mWidth;

    public ClockHandView() {
        this.mMinuteHandPaint.setColor(-1);
        this.mMinuteHandPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.mMinuteHandPaint.setStrokeCap(Paint.Cap.ROUND);
        this.mHourHandPaint = new Paint(3);
        this.mHourHandPaint.setColor(-1);
        // 153 is 255 * 0.6, the same hour-hand ratio that updatePaint applies.
        this.mHourHandPaint.setAlpha(153);
        this.mHourHandPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.mHourHandPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void drawHourHand(Canvas canvas) {
        canvas.save();
        canvas.rotate(this.mHourDegree, this.mCenterX, this.mCenterY);
        this.mHourHandPaint.setStrokeWidth(this.mHourHandWidth);
        // At 0 degrees the hand points up. The line starts mHandEndLength below the center, giving
        // a short tail, and its tip sits mHourHandLength - mHandEndLength above the center.
        canvas.drawLine(this.mCenterX, this.mCenterY + this.mHandEndLength, this.mCenterX, (this.mCenterY - this.mHourHandLength) + this.mHandEndLength, this.mHourHandPaint);
        canvas.restore();
    }

    private void drawMinuteHandle(Canvas canvas) {
        // save and restore keep this hand's rotation from carrying into the hour hand.
        canvas.save();
        canvas.rotate(this.mMinuteDegree, this.mCenterX, this.mCenterY);
        this.mMinuteHandPaint.setStrokeWidth(this.mMinuteHandWidth);
        canvas.drawLine(this.mCenterX, this.mCenterY + this.mHandEndLength, this.mCenterX, (this.mCenterY - this.mMinuteHandLength) + this.mHandEndLength, this.mMinuteHandPaint);
        // A zero stroke width keeps the stroke from widening the center dot past
        // mCenterCircleRadius.
        this.mMinuteHandPaint.setStrokeWidth(0.0f);
        canvas.drawCircle(this.mCenterX, this.mCenterY, this.mCenterCircleRadius, this.mMinuteHandPaint);
        canvas.restore();
    }

    private void updateCurrentDegree(Double hour, Double minute) {
        // The minute hand turns 6 degrees per minute. The hour hand turns 30 degrees per hour plus
        // half a degree per minute, so 3:30 gives minute 180 and hour 90 + 15 = 105. Hours past 12
        // rotate past 360, which lands on the same angle.
        this.mMinuteDegree = (float) (6.0d * minute.doubleValue());
        this.mHourDegree = (float) ((hour.doubleValue() * 30.0d) + (minute.doubleValue() / 2.0d));
    }

    public void drawHandle(Canvas canvas, Double hour, Double minute) {
        updateCurrentDegree(hour, minute);
        drawMinuteHandle(canvas);
        drawHourHand(canvas);
    }

    public void updatePaint(int alpha, ColorFilter colorFilter) {
        // Nothing changes when the minute paint already has this alpha. The hour paint gets 60
        // percent, so 200 gives 120.
        if (alpha != this.mMinuteHandPaint.getAlpha()) {
            this.mMinuteHandPaint.setAlpha(alpha);
            this.mHourHandPaint.setAlpha((int) (((float) alpha) * HOUR_HAND_ALPHA_SCALE));
        }
        // A null filter still passes through when a filter is currently set, which clears it from
        // both paints.
        if (colorFilter != null || this.mMinuteHandPaint.getColorFilter() != null) {
            this.mMinuteHandPaint.setColorFilter(colorFilter);
            this.mHourHandPaint.setColorFilter(colorFilter);
        }
    }

    public void updateSize(float width, float height) {
        // Sizes derive from half the smaller side. For example, 200 by 160 gives 80, so the tail
        // is 8, the dot radius 4.8, the hour hand 52 long and 6.4 wide, and the minute hand 68
        // long and 4 wide.
        if (width != this.mWidth || height != this.mHeight) {
            this.mHeight = height;
            this.mWidth = width;
            this.mCenterX = width / 2.0f;
            this.mCenterY = height / 2.0f;
            float min = Math.min(width, height) / 2.0f;
            this.mHandEndLength = 0.1f * min;
            this.mCenterCircleRadius = 0.06f * min;
            this.mHourHandLength = 0.65f * min;
            this.mHourHandWidth = 0.08f * min;
            this.mMinuteHandLength = 0.85f * min;
            this.mMinuteHandWidth = min * 0.05f;
            // This style shortens only the lengths, 52 to 46.8 and 68 to 61.2; the widths stay the
            // same.
            if (ResFileUtil.isIconMeterialStyle()) {
                this.mMinuteHandLength *= ICON_METERIAL_HANDLE_SCALE;
                this.mHourHandLength *= ICON_METERIAL_HANDLE_SCALE;
            }
        }
    }
}
