// Stand-in for the phone maker's UI widget library (not served): page dots that follow a pager,
// drawn as a centred row of circles with the current page (and the scroll towards the next one)
// in the trace colour.
package com.garberex.appcompat.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class COUIPageIndicator2 extends View {
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotRadius;
    private final float mDotSpacing;
    private int mDotsCount;
    private int mCurrentPosition;
    private float mScrollOffset;

    public COUIPageIndicator2(Context context) {
        this(context, null);
    }

    public COUIPageIndicator2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIPageIndicator2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mDotRadius = 3 * density;
        mDotSpacing = 6 * density;
        mDotPaint.setColor(0x4D000000);
        mTracePaint.setColor(0xFF000000);
    }

    public void setDotsCount(int count) {
        mDotsCount = Math.max(0, count);
        mCurrentPosition = Math.min(mCurrentPosition, Math.max(0, mDotsCount - 1));
        requestLayout();
        invalidate();
    }

    public int getDotsCount() {
        return mDotsCount;
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        mScrollOffset = 0;
        invalidate();
    }

    public void setPageIndicatorDotsColor(int color) {
        mDotPaint.setColor(color);
        invalidate();
    }

    public void setTraceDotColor(int color) {
        mTracePaint.setColor(color);
        invalidate();
    }

    /** The pager is scrolling from page position towards the next by the given fraction. */
    public void c(int position, float positionOffset) {
        mCurrentPosition = position;
        mScrollOffset = positionOffset;
        invalidate();
    }

    /** The folder icon pages are scrolled from page position by the given fraction (as c). */
    public void a(int position, float positionOffset) {
        c(position, positionOffset);
    }

    /** The pager settled on a page. */
    public void b(int position) {
        setCurrentPosition(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(mDotsCount * 2 * mDotRadius
                + Math.max(0, mDotsCount - 1) * mDotSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * mDotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDotsCount <= 0) {
            return;
        }
        float step = 2 * mDotRadius + mDotSpacing;
        float rowWidth = mDotsCount * 2 * mDotRadius + (mDotsCount - 1) * mDotSpacing;
        float startX = (getWidth() - rowWidth) / 2f + mDotRadius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < mDotsCount; i++) {
            canvas.drawCircle(startX + i * step, cy, mDotRadius, mDotPaint);
        }
        float traceX = startX + (mCurrentPosition + mScrollOffset) * step;
        canvas.drawCircle(traceX, cy, mDotRadius, mTracePaint);
    }
}
