/*
 * Frame layout that can cap its measured height and clip its children to a path built from its
 * bounds and a corner radius. The cap, the radius and the enable flag come from styled attributes
 * and can be changed through setters. onMeasure shrinks the incoming height spec to the cap, and
 * onLayout rebuilds the clip path for the new size. dispatchDraw clips only while clipping is
 * enabled and the radius is positive. getContentViewHeight runs its own measure pass against the
 * parent width to find the height the content would take.
 */
package com.android.launcher.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher3.R;
import com.garberex.appcompat.roundRect.COUIRoundRectUtil;
import com.garberex.appcompat.roundRect.COUIShapePath;

public class OplusRoundBorderLayout extends FrameLayout {

    /**
     * 最大高度
     */
    private int mMaxHeight;

    /**
     * 圆角半径
     */
    private int mContentRadius;

    /**
     * 是否支持圆角
     */
    private boolean mContentRadiusEnabled;

    /**
     * 边界
     */
    private Path mBoundPath = new Path();
    /**
     * Holds the current view bounds and is refilled on each path rebuild.
     */
    private RectF mBoundRect = new RectF();

    public OplusRoundBorderLayout(Context context) {
        this(context, null);
    }

    public OplusRoundBorderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusRoundBorderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public OplusRoundBorderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The maximum height and radius default to 0, which turns off the height cap and the
        // clipping; the enable flag defaults to true.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.OplusRoundBorderLayout);
        mMaxHeight = array.getDimensionPixelOffset(R.styleable.OplusRoundBorderLayout_maxHeight, 0);
        mContentRadius = array.getDimensionPixelOffset(R.styleable.OplusRoundBorderLayout_contentRadius, 0);
        mContentRadiusEnabled = array.getBoolean(R.styleable.OplusRoundBorderLayout_contentRadiusEnabled, true);
        array.recycle();
    }

    /**
     * The path is sized from getWidth and getHeight, so it is valid only after a layout pass. It
     * is rebuilt in onLayout and when the radius changes.
     */
    private void initBoundPath() {
        if (!isBoundValid()) {
            return;
        }
        mBoundRect.set(0, 0, getWidth(), getHeight());
        mBoundPath.reset();
        COUIRoundRectUtil roundRectUtil = COUIRoundRectUtil.a();
        Path roundRectPath = roundRectUtil.a;
        COUIShapePath.b(mBoundRect, mContentRadius, roundRectPath);
        // The library path is copied into mBoundPath, so later changes to the library object do
        // not affect the clip.
        mBoundPath.set(roundRectPath);
    }

    /**
     * 是否支持圆角
     */
    private boolean isBoundValid() {
        return mContentRadiusEnabled && mContentRadius > 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isBoundValid()) {
            // The canvas is saved before clipping and restored after the children draw, so the
            // clip affects only this view's children.
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipPath(mBoundPath);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * 获取内容控制高度
     */
    public int getContentViewHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 获取当前视图的可用宽度
        int wrapWidth;
        // Assumes the view is attached; getParent is cast and read without a null check.
        View parentView = (View) getParent();
        int parentWidth = parentView.getWidth();
        if (parentWidth < 0) {
            parentWidth = metrics.widthPixels;
        }
        wrapWidth = parentWidth;
        // 初始化测量标识
        int widthStandard = MeasureSpec.AT_MOST;
        int heightStandard = MeasureSpec.AT_MOST;
        // 设置显示区域尺寸
        int wrapHeight = metrics.heightPixels;
        // 获取当前视图布局参数
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            // 设置视图宽高
            if (layoutParams.width > 0) {
                widthStandard = MeasureSpec.EXACTLY;
                wrapWidth = layoutParams.width;
            }
            if (layoutParams.height > 0) {
                heightStandard = MeasureSpec.EXACTLY;
                wrapHeight = layoutParams.height;
            }
        }
        // 根据设置要求重新测量
        measure(MeasureSpec.makeMeasureSpec(wrapWidth, widthStandard),
            MeasureSpec.makeMeasureSpec(wrapHeight, heightStandard));
        // 返回测量高度
        return getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        initBoundPath();
    }

    /**
     * The cap applies to the height only. With a maximum of 600, AT_MOST 900 becomes AT_MOST 600
     * and EXACTLY 900 becomes EXACTLY 600, while AT_MOST 400 and EXACTLY 400 pass through
     * unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 内容高度最大值无效时
        if (mMaxHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // 获取侧量控制模式和尺寸
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 根据侧量模式调整高度测量方式
        switch (heightMode) {
            // An unbounded parent spec is replaced with an upper bound, so content can still use
            // less than the cap.
            case MeasureSpec.UNSPECIFIED: {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
                break;
            }
            case MeasureSpec.AT_MOST: {
                if (heightSize > mMaxHeight) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
                }
                break;
            }
            case MeasureSpec.EXACTLY: {
                if (heightSize > mMaxHeight) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY);
                }
                break;
            }
            // Any mode outside the three known ones is treated like UNSPECIFIED.
            default: {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
                break;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置圆角半径
     */
    public void setContentRadius(int contentRadius) {
        // 圆角半径无变化时无需刷新显示
        if (mContentRadius == contentRadius) {
            return;
        }
        mContentRadius = contentRadius;
        // 圆角显示有效时才刷新大小
        if (isBoundValid()) {
            // The path is rebuilt at once for the current size; with clipping off, the next layout
            // rebuilds it if clipping is turned on later.
            initBoundPath();
        }
        invalidate();
    }

    /**
     * 设置是否启用圆角
     */
    public void setContentRadiusEnabled(boolean contentRadiusEnabled) {
        // 圆角控制状态无变化时无需处理
        if (mContentRadiusEnabled == contentRadiusEnabled) {
            return;
        }
        // The path is not rebuilt directly here; the layout pass that requestLayout triggers calls
        // onLayout, which rebuilds it before the clip is used.
        mContentRadiusEnabled = contentRadiusEnabled;
        // 重新请求测量和刷新显示
        requestLayout();
        invalidate();
    }

    /**
     * 设置内容最大高度
     */
    public void setMaxHeight(int maxHeight) {
        // 控制高度无变化时无需刷新显示
        if (mMaxHeight == maxHeight) {
            return;
        }
        // A value of 0 or less removes the cap on the next measure.
        mMaxHeight = maxHeight;
        // 重新测量大小
        requestLayout();
    }

}
