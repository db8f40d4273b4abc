/*
 * A LinearLayout for one page that replaces measuring and layout to space its children evenly.
 * Children are stacked and centred vertically in landscape, and set in a centred row in portrait,
 * mirrored for RTL. Paddings and divider sizes for each orientation are read once from styled
 * attributes. measureChildren splits the space left after paddings and dividers into equal slots,
 * and onLayout places visible children one after another, separated by the divider. The
 * orientation is read from the context on every pass, so each pass follows the current screen.
 */
package com.android.launcher.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.common.util.ScreenUtils;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;

public class VHRecyclerPageItemLayout extends LinearLayout {

    private static final String TAG = "VHRecyclerPageItemLayout";

    private final int mScreenLandScapePaddingStart;
    private final int mScreenLandScapePaddingTop;
    private final int mScreenLandScapePaddingEnd;
    private final int mScreenLandScapePaddingBottom;
    private boolean mIsRTL = false;

    private final int mScreenLandScapeDividerWidth;
    private final int mScreenPortraitDividerWidth;
    private final int mScreenPortraitPaddingStart;
    private final int mScreenPortraitPaddingTop;
    private final int mScreenPortraitPaddingEnd;
    private final int mScreenPortraitPaddingBottom;
    /**
     * When true, centring uses the visible child count. When false, hidden children still count
     * toward the centred group's size but are skipped when placing.
     */
    private boolean mIgnoreInvisibleChildWhenLayout = false;

    public VHRecyclerPageItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VHRecyclerPageItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VHRecyclerPageItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Each dimension defaults to 0 when unset. The TypedArray is recycled right after reading.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.VHRecyclerPageItem, defStyleAttr, 0);

        mScreenLandScapeDividerWidth = a.getDimensionPixelSize(R.styleable.VHRecyclerPageItem_screenLandScape_dividerWidth, 0);

        mScreenLandScapePaddingStart = a.getDimensionPixelSize(R.styleable.VHRecyclerPageItem_screenLandScape_paddingStart, 0);
        mScreenLandScapePaddingTop = a.getDimensionPixelSize(R.styleable.VHRecyclerPageItem_screenLandScape_paddingTop, 0);
        mScreenLandScapePaddingEnd = a.getDimensionPixelSize(R.styleable.VHRecyclerPageItem_screenLandScape_paddingEnd, 0);
        mScreenLandScapePaddingBottom = a.getDimensionPixelSize(R.styleable.VHRecyclerPageItem_screenLandScape_paddingBottom, 0);

        mScreenPortraitDividerWidth = a.getDimensionPixelSize(R.styleable.VHRecyclerPageItem_screenPortrait_dividerWidth, 0);
        mScreenPortraitPaddingStart = a.getDimensionPixelSize(R.styleable.VHRecyclerPageItem_screenPortrait_paddingStart, 0);
        mScreenPortraitPaddingTop = a.getDimensionPixelSize(R.styleable.VHRecyclerPageItem_screenPortrait_paddingTop, 0);
        mScreenPortraitPaddingEnd = a.getDimensionPixelSize(R.styleable.VHRecyclerPageItem_screenPortrait_paddingEnd, 0);
        mScreenPortraitPaddingBottom = a.getDimensionPixelSize(R.styleable.VHRecyclerPageItem_screenPortrait_paddingBottom, 0);
        a.recycle();

        setClickable(true);

        mIsRTL = Utilities.isRtl(context.getResources());
    }

    /**
     * 根据当前page中的有效子view的个数对应布局
     * @return visible child count
     **/
    private int getVisibleChildCount(){
        final int childCount = getChildCount();
        int validChildCount = 0;

        for (int index = 0; index < childCount; index++){
            View child = getChildAt(index);
            if (child.getVisibility() == View.VISIBLE){
                validChildCount++;
            }
        }
        return validChildCount;
    }

    /**
     * Centring assumes every child is as tall as the first. Example: height 1000, children 200
     * tall, 3 children, divider 20: top = (1000-600-40)/2 = 180, and children land at 180, 400 and
     * 620.
     */
    private void layoutInScreenLandScape(int l, int t, int r, int b) {
        final int childCount = mIgnoreInvisibleChildWhenLayout ? getVisibleChildCount() : getChildCount();
        if (childCount == 0) {
            return;
        }
        int realHeight = getMeasuredHeight();
        int realWidth = getMeasuredWidth();
        int realChildHeight = getChildAt(0).getMeasuredHeight();
        int top = (realHeight - realChildHeight * childCount - (childCount - 1) * mScreenLandScapeDividerWidth) / 2;
        for (int i = 0, size = getChildCount(); i < size; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            int childHeight = child.getMeasuredHeight();
            int childWidth = child.getMeasuredWidth();
            // A start margin of 0 means centred horizontally. Any other value is used as the
            // absolute left, RTL included.
            int left = ((LayoutParams) child.getLayoutParams()).getMarginStart();
            if (left == 0) {
                left = (realWidth - childWidth) / 2;
            }
            int right = left + childWidth;
            int bottom = top + childHeight;
            child.layout(left, top, right, bottom);
            top += childHeight + mScreenLandScapeDividerWidth;
        }
    }

    /**
     * Example: width 1080, items 300 wide, 3 children, divider 30: left = (1080-900-60)/2 = 60.
     * LTR places 60, 390 and 720. RTL starts at 1020 and places 720..1020, 390..690 and 60..360.
     */
    private void layoutInScreenPortrait(int l, int t, int r, int b) {
        final int childCount = mIgnoreInvisibleChildWhenLayout ? getVisibleChildCount() : getChildCount();
        if (childCount == 0) {
            return;
        }
        final int height = getMeasuredHeight();
        final int width = getMeasuredWidth();
        final int itemWidth = getChildAt(0).getMeasuredWidth();
        int left = (width - itemWidth * childCount - (childCount - 1) * mScreenPortraitDividerWidth) / 2;
        if (mIsRTL) {
            left = width - left;
        }
        int top = 0;

        for (int i = 0, size = getChildCount(); i < size; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            int childHeight = child.getMeasuredHeight();
            int childWidth = child.getMeasuredWidth();
            int margin = ((LayoutParams) child.getLayoutParams()).topMargin;
            // A non-zero top margin sets an absolute top. A zero margin keeps the previous child's
            // top, starting from 0.
            top = (margin == 0) ? top : margin;
            if (mIsRTL) {
                int right = left;
                left -= childWidth;
                int bottom = top + childHeight;
                child.layout(left, top, right, bottom);
                left -= mScreenPortraitDividerWidth;
            } else {
                int right = left + childWidth;
                int bottom = top + childHeight;
                child.layout(left, top, right, bottom);
                left += childWidth + mScreenPortraitDividerWidth;
            }
        }
    }

    /**
     * Height slots count every child, GONE ones included, although GONE children are not measured.
     * Example: height 1000, paddings 40 and 40, 3 children, divider 20: (1000-80-40)/3 = 293
     * AT_MOST.
     */
    private void measureInScreenLandScape(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        int mode = MeasureSpec.AT_MOST;
        int size = (MeasureSpec.getSize(heightMeasureSpec) - mScreenLandScapePaddingTop - mScreenLandScapePaddingBottom - (childCount - 1) * mScreenLandScapeDividerWidth) / childCount;
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode);

        int widthMode =  MeasureSpec.AT_MOST;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - mScreenLandScapePaddingStart - mScreenLandScapePaddingEnd;
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    /**
     * Width slots are AT_MOST; the height keeps the parent's mode minus the vertical paddings.
     * Every child is measured, GONE ones included.
     */
    private void measureInScreenPortrait(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        int mode = MeasureSpec.AT_MOST;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int size = (widthSize - mScreenPortraitPaddingStart - mScreenPortraitPaddingEnd - (childCount - 1) * mScreenPortraitDividerWidth) / childCount;
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize - mScreenPortraitPaddingTop - mScreenPortraitPaddingBottom, heightMode);

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    @Override
    public void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        if (isScreenLandScape()) {
            measureInScreenLandScape(widthMeasureSpec, heightMeasureSpec);
        } else {
            measureInScreenPortrait(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing is placed while this layout is not VISIBLE.
        if (getVisibility() == View.VISIBLE) {
            if (isScreenLandScape()) {
                layoutInScreenLandScape(l, t, r, b);
            } else {
                layoutInScreenPortrait(l, t, r, b);
            }
        }
    }

    private boolean isScreenLandScape() {
        return ScreenUtils.isLandscape(getContext());
    }

    /**
     * Takes the spec sizes whatever their mode. LinearLayout's own measurement is never used.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Read only during layout, so the new value applies on the next layout pass.
     */
    public void setIgnoreInvisibleChildWhenLayout(boolean ignoreInvisibleChildWhenLayout) {
        this.mIgnoreInvisibleChildWhenLayout = ignoreInvisibleChildWhenLayout;
    }
}
