/*
 * Swaps padding, margins and measured size between two sets of values read once from the
 * AdaptiveScreenRotateStyle attributes, one set for landscape and one for portrait. The
 * orientation is checked on attach and on each configuration change, and only an actual change
 * calls onOrientationChanged, which applies padding and then margins. onMeasure separately
 * rewrites the measure specs from the current orientation's width and height attributes before the
 * normal RelativeLayout measurement.
 */
package com.android.launcher.pagepreview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.common.util.ScreenUtils;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

/**
 * A RelativeLayout which can adapt landscape and portrait with the configuration
 * 1. The padding, size of dimension can be adjusted
 * 2. Also support the margin to be adjusted
 */
public class AdaptiveScreenRotateRelativeLayout extends RelativeLayout {

    private static final String TAG = "AdaptiveScreenRotateRelativeLayout";

    /**
     * Landscape padding and margins are in pixels; attributes that are absent read as 0.
     */
    private int mScreenLandScapePaddingStart;

    private int mScreenLandScapePaddingTop;

    private int mScreenLandScapePaddingEnd;

    private int mScreenLandScapePaddingBottom;

    private int mScreenLandScapeMarginStart;

    private int mScreenLandScapeMarginTop;

    private int mScreenLandScapeMarginEnd;

    private int mScreenLandScapeMarginBottom;

    /**
     * Landscape sizes come from getLayoutDimension: MATCH_PARENT, WRAP_CONTENT, a pixel size, or
     * Integer.MIN_VALUE when the attribute is absent. Integer.MIN_VALUE leaves the parent's
     * measure spec untouched.
     */
    private int mScreenLandScapeLayoutWidth;

    private int mScreenLandScapeLayoutHeight;

    /**
     * Portrait counterparts of the landscape fields, read and defaulted the same way.
     */
    private int mScreenPortraitPaddingStart;

    private int mScreenPortraitPaddingTop;

    private int mScreenPortraitPaddingEnd;

    private int mScreenPortraitPaddingBottom;

    private int mScreenPortraitMarginStart;

    private int mScreenPortraitMarginTop;

    private int mScreenPortraitMarginEnd;

    private int mScreenPortraitMarginBottom;

    private int mScreenPortraitLayoutWidth;

    private int mScreenPortraitLayoutHeight;

    /**
     * Last orientation seen. It starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the
     * first check with a defined orientation always applies one set of values.
     */
    private int mOrientation;

    public AdaptiveScreenRotateRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveScreenRotateRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads all twenty values in one pass and recycles the array afterwards; defStyleAttr lets
        // a theme style supply them.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AdaptiveScreenRotateStyle, defStyleAttr, 0);
        mScreenLandScapePaddingStart  = ta.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingStart, 0);
        mScreenLandScapePaddingTop  = ta.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingTop, 0);
        mScreenLandScapePaddingEnd  = ta.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingEnd, 0);
        mScreenLandScapePaddingBottom  = ta.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingBottom, 0);
        mScreenLandScapeMarginStart  = ta.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginStart, 0);
        mScreenLandScapeMarginTop  = ta.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginTop, 0);
        mScreenLandScapeMarginEnd  = ta.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginEnd, 0);
        mScreenLandScapeMarginBottom  = ta.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginBottom, 0);
        mScreenLandScapeLayoutWidth  = ta.getLayoutDimension(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_layout_width, Integer.MIN_VALUE);
        mScreenLandScapeLayoutHeight  = ta.getLayoutDimension(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_layout_height, Integer.MIN_VALUE);

        mScreenPortraitPaddingStart  = ta.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingStart, 0);
        mScreenPortraitPaddingTop  = ta.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingTop, 0);
        mScreenPortraitPaddingEnd  = ta.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingEnd, 0);
        mScreenPortraitPaddingBottom  = ta.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingBottom, 0);
        mScreenPortraitMarginStart  = ta.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginStart, 0);
        mScreenPortraitMarginTop  = ta.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginTop, 0);
        mScreenPortraitMarginEnd  = ta.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginEnd, 0);
        mScreenPortraitMarginBottom  = ta.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginBottom, 0);
        mScreenPortraitLayoutWidth  = ta.getLayoutDimension(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_layout_width, Integer.MIN_VALUE);
        mScreenPortraitLayoutHeight  = ta.getLayoutDimension(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_layout_height, Integer.MIN_VALUE);
        ta.recycle();
    }

    /**
     * Only a change of orientation triggers onOrientationChanged, so repeated configuration
     * changes in the same orientation do not reset padding or margins set elsewhere.
     */
    private void checkOrientation(int curOrientation) {
        if (mOrientation != curOrientation) {
            mOrientation = curOrientation;
            onOrientationChanged(ScreenUtils.isLandscape(mOrientation));
        }
    }

    /**
     * Margins are applied only when the parent gave margin-capable layout params, and
     * setLayoutParams then requests a new layout. Absent margin attributes resolve to 0, so these
     * values replace any layout_margin from the layout file. Other params are only logged and left
     * unchanged.
     */
    private void updateMarginByOrientation(boolean isLandscape) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
            if (isLandscape) {
                marginLayoutParams.setMarginsRelative(mScreenLandScapeMarginStart, mScreenLandScapeMarginTop,
                        mScreenLandScapeMarginEnd, mScreenLandScapeMarginBottom);
            } else {
                marginLayoutParams.setMarginsRelative(mScreenPortraitMarginStart, mScreenPortraitMarginTop,
                        mScreenPortraitMarginEnd, mScreenPortraitMarginBottom);
            }
            setLayoutParams(marginLayoutParams);
        } else {
            LogUtils.i(TAG, "updateMarginByOrientation, lp error! lp = " + lp);
        }
    }

    /**
     * Relative padding follows the layout direction, so start and end swap sides in right-to-left
     * layouts.
     */
    private void updatePaddingByOrientation(boolean isLandscape) {
        if (isLandscape) {
            setPaddingRelative(mScreenLandScapePaddingStart, mScreenLandScapePaddingTop,
                    mScreenLandScapePaddingEnd, mScreenLandScapePaddingBottom);
        } else {
            setPaddingRelative(mScreenPortraitPaddingStart, mScreenPortraitPaddingTop,
                    mScreenPortraitPaddingEnd, mScreenPortraitPaddingBottom);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach supplies the first orientation, so one set of values is applied before any
        // configuration change arrives.
        checkOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        checkOrientation(configuration.orientation);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Each dimension is handled on its own. MATCH_PARENT turns the parent's size into an EXACTLY
     * spec, WRAP_CONTENT into an AT_MOST spec, and a pixel value into an EXACTLY spec of that
     * value, while Integer.MIN_VALUE keeps the incoming spec. For example, a landscape width of
     * 400px under a parent spec of AT_MOST 1080 becomes EXACTLY 400, while WRAP_CONTENT under the
     * same spec stays AT_MOST 1080.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // mOrientation is the value last recorded by checkOrientation; it is not read from the
        // configuration here.
        if (ScreenUtils.isLandscape(mOrientation)) {
            if (mScreenLandScapeLayoutWidth == LayoutParams.MATCH_PARENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            } else if (mScreenLandScapeLayoutWidth == LayoutParams.WRAP_CONTENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST);
            } else if (mScreenLandScapeLayoutWidth != Integer.MIN_VALUE) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenLandScapeLayoutWidth, MeasureSpec.EXACTLY);
            }

            if (mScreenLandScapeLayoutHeight == LayoutParams.MATCH_PARENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            } else if (mScreenLandScapeLayoutHeight == LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST);
            } else if (mScreenLandScapeLayoutHeight != Integer.MIN_VALUE) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenLandScapeLayoutHeight, MeasureSpec.EXACTLY);
            }
        } else {
            if (mScreenPortraitLayoutWidth == LayoutParams.MATCH_PARENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
            } else if (mScreenPortraitLayoutWidth == LayoutParams.WRAP_CONTENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST);
            } else if (mScreenPortraitLayoutWidth != Integer.MIN_VALUE) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenPortraitLayoutWidth, MeasureSpec.EXACTLY);
            }

            if (mScreenPortraitLayoutHeight == LayoutParams.MATCH_PARENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            } else if (mScreenPortraitLayoutHeight == LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST);
            } else if (mScreenPortraitLayoutHeight != Integer.MIN_VALUE) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenPortraitLayoutHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Public so subclasses can extend it; padding is set before margins, and both use the
     * attribute values for the given orientation.
     */
    public void onOrientationChanged(boolean isLandscape) {
        updatePaddingByOrientation(isLandscape);
        updateMarginByOrientation(isLandscape);
    }
}
