/*
 * A speedometer view that draws a dial bitmap and rotates a pointer bitmap over it by an angle
 * proportional to speed. Bitmaps are decoded when the view is attached and recycled when it is
 * detached. Their size sets both the measured size and the rotation centre. setSpeed starts a 200
 * ms ValueAnimator from the current angle to the new one, and each frame stores the angle in
 * curDegree and redraws.
 */
package com.android.launcher2.view;

import XTLibrary.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Description: 仪表
 */

public class TwWidgetDashBoard extends View {
    private static final String TAG = TwWidgetDashBoard.class.getSimpleName();
    private Bitmap pointer, pan;
    private Paint paint = new Paint();
    private float speed;

    /**
     * Degrees of pointer rotation per speed unit.
     */
    private float perMeterDegree;
    private float curDegree = 0;
    /**
     * Dial bitmap size, set in onAttachedToWindow and used both for measuring and as the rotation
     * centre.
     */
    private int w, h;

    public TwWidgetDashBoard(Context context) {
        super(context);
    }

    public TwWidgetDashBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        pointer = BitmapFactory.decodeResource(getResources(), R.drawable.widget_speed_meter_pointer);
        pan = BitmapFactory.decodeResource(getResources(), R.drawable.widget_speed_meter_bg);
        // 225 degrees spread over 200 speed units gives 1.125 degrees per unit, so speed 100 turns
        // the pointer 112.5 degrees.
        perMeterDegree = 225 / 200.0f;

        curDegree = 0;
        w = pan.getWidth();
        h = pan.getHeight();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pan != null) pan.recycle();
        if (pointer != null) pointer.recycle();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 大小取表盘图片尺寸
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        canvas.drawBitmap(pan, 0, 0, paint);

        canvas.save();
        // Rotating the canvas about the dial centre and drawing the pointer at the origin turns it
        // in place; restore keeps the rotation from affecting later drawing.
        canvas.rotate(curDegree, w / 2f, h / 2f);
        canvas.drawBitmap(pointer, 0, 0, paint);
        canvas.restore();
    }

    public void setSpeed(float speed) {
        // Repeating the same speed returns early, so no new animation starts and the pointer stays
        // put.
        if (this.speed == speed) return;

        this.speed = speed;

        start(speed);
    }

    private ValueAnimator valueAnimator;

    private void start(float speed) {
        float last = 0 + perMeterDegree * speed;
        if (valueAnimator != null) {
            // end() jumps the running animation to its target and fires a last update, so
            // curDegree holds the previous target before the next animation starts from it.
            valueAnimator.end();
            valueAnimator.cancel();
        }

        valueAnimator = ValueAnimator.ofFloat(curDegree, last);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a boxed Float; converting it through its string yields the
                // same float.
                float cur = Float.parseFloat(String.valueOf(animation.getAnimatedValue()));
                curDegree = cur;
                invalidate();
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }
        });
        valueAnimator.start();
    }
}
