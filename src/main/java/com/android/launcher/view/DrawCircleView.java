/*
 * Draws a download indicator over a game icon: a dark rounded square, a ring, and, when progress
 * is 0 to 100, a filled pie wedge. All geometry is recomputed from the view's size on every draw.
 * setProcess only stores the progress, so a new value appears at the next draw, which the caller
 * has to trigger, for example with invalidate.
 */
package com.android.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher.R;

/**
 * 功能简述：游戏icon点击下载时的实现
 * 功能详细描述：
 * 注意：DrawCircleView.class
 */

public class DrawCircleView extends View {

    private Paint mSquarePaint;
    private Paint mRingPaint;
    private Paint mCircularPaint;

    private Paint mProgressRingPaint;
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    /**
     * -1 is outside 0..100, so until setProcess is called only the square and ring are drawn.
     */
    private int mProgress = -1;
    private float mStrokeWidth = 1f;
    private float mCircularRadius;
    private Context mContext;
    public DrawCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        mSquarePaint = new Paint();//正方形背景
        mSquarePaint.setAntiAlias(true);//去锯齿
        mSquarePaint.setColor(mContext.getResources().getColor(R.color.dark_color));
        mSquarePaint.setStyle(Style.FILL);

        mRingPaint = new Paint();//金属圈
        mRingPaint.setAntiAlias(true);//去锯齿
        mRingPaint.setColor(mContext.getResources().getColor(R.color.alpha_color2));
        mRingPaint.setStyle(Style.STROKE);

        mCircularPaint = new Paint();//黑色背景
        mCircularPaint.setAntiAlias(true);
        mCircularPaint.setColor(mContext.getResources().getColor(R.color.alpa_black));
        mCircularPaint.setStyle(Style.FILL);

        mProgressRingPaint = new Paint();//进度
        mProgressRingPaint.setAntiAlias(true);
        mProgressRingPaint.setColor(mContext.getResources().getColor(R.color.light_color));
        mProgressRingPaint.setStyle(Style.STROKE);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // getWidth() is an int, so these use integer division: width 120 gives centre 60, stroke
        // 10 and radius 55 (120/2/12*11), so the wedge radius is 50; width 100 gives stroke 8,
        // radius 44 and wedge radius 40. The radius uses width only, while the vertical centre
        // uses height.
        mCenterX = getWidth() / 2;
        mCenterY = getHeight() / 2;
        mStrokeWidth = getWidth() / 12;
        mRadius = getWidth() / 2 / 12 * 11;
        mCircularRadius = mRadius - mStrokeWidth / 2;
        /**正方形区域*/
        mRingPaint.setStrokeWidth(mStrokeWidth);
        mProgressRingPaint.setStrokeWidth(mStrokeWidth);
        Rect ringRect = new Rect();
        ringRect.left = 0;
        ringRect.top = 0;
        ringRect.right = getWidth();
        ringRect.bottom = getHeight();
        RectF rectF = new RectF(ringRect);
        // Corner radius scales with width: 120*14/128 gives 13 px.
        float rx = getWidth() * 14 / 128;
        canvas.drawRoundRect(rectF, rx, rx, mSquarePaint);
        //金属圆圈
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mRingPaint);
        if (mProgress >= 0 && mProgress <= 100) {
            //黑色背景
            RectF rect = new RectF();
            rect.left = mCenterX - mCircularRadius;
            rect.top = mCenterY - mCircularRadius;
            rect.right = rect.left + mCircularRadius * 2;
            rect.bottom = rect.top + mCircularRadius * 2;
            // The arc starts at 12 o'clock (-90°) and the negative sweep runs counterclockwise;
            // progress 25 covers a quarter towards 9 o'clock and 100 a full circle, filled to the
            // centre because useCenter is true.
            canvas.drawArc(rect, -90f, -((float) (3.6 * mProgress)), true, mCircularPaint);
        }
    }

    /**
     * 功能简述: 设置下载进度
     * 功能详细描述: 只有0到100之间的进度会被绘制
     * 注意:
     * @param progress 进度百分比
     */
    public void setProcess(int progress) {
        // Values outside 0..100 hide the wedge at the next draw.
        mProgress = progress;
    }
}
