/*
 * Lets a plain view carry two sets of padding, margins and layout size from XML, one for landscape
 * and one for portrait, and switches between them when the orientation changes. The constructor
 * reads all twenty values once from the styled attributes into fields. onAttachedToWindow and
 * onConfigurationChanged both pass the current orientation to checkOrientation. That method acts
 * only when the orientation differs from the last one seen, and then applies padding and margins
 * through onOrientationChanged. onMeasure reads the stored orientation on every pass and rewrites
 * the measure specs from the matching width and height values, so sizes follow the orientation
 * without touching the layout params.
 */
package com.android.launcher.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.util.ScreenUtils;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

public class AdaptiveScreenRotateView extends View {

    private static final String TAG = "AdaptiveScreenRotateView";
    
    /**
     * Last orientation applied. It starts at 0, which equals Configuration.ORIENTATION_UNDEFINED,
     * so the first attach in portrait or landscape always counts as a change and applies the
     * values.
     */
    private int mOrientation;
    /**
     * Landscape padding and margins are pixel sizes, and each is 0 when its attribute is absent.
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
     * Landscape layout size, read by onMeasure: MATCH_PARENT, WRAP_CONTENT, a pixel size, or
     * Integer.MIN_VALUE when the attribute is unset.
     */
    private int mScreenLandScapeLayoutWidth;
    private int mScreenLandScapeLayoutHeight;
    /**
     * Portrait counterparts of the landscape fields above, with the same defaults.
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

    public AdaptiveScreenRotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveScreenRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AdaptiveScreenRotateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Each attribute is copied into its own field so the TypedArray can be recycled as soon as
        // reading is done.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdaptiveScreenRotateStyle, defStyleAttr, 0);
        mScreenLandScapePaddingStart = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingStart, 0);
        mScreenLandScapePaddingTop = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingTop, 0);
        mScreenLandScapePaddingEnd = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingEnd, 0);
        mScreenLandScapePaddingBottom = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingBottom, 0);
        mScreenLandScapeMarginStart = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginStart, 0);
        mScreenLandScapeMarginTop = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginTop, 0);
        mScreenLandScapeMarginEnd = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginEnd, 0);
        mScreenLandScapeMarginBottom = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginBottom, 0);
        // getLayoutDimension accepts both the match_parent and wrap_content keywords and plain
        // dimensions, so the field can hold -1, -2 or a pixel count.
        mScreenLandScapeLayoutWidth = a.getLayoutDimension(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_layout_width, Integer.MIN_VALUE);
        mScreenLandScapeLayoutHeight = a.getLayoutDimension(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_layout_height, Integer.MIN_VALUE);
        mScreenPortraitPaddingStart = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingStart, 0);
        mScreenPortraitPaddingTop = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingTop, 0);
        mScreenPortraitPaddingEnd = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingEnd, 0);
        mScreenPortraitPaddingBottom = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingBottom, 0);
        mScreenPortraitMarginStart = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginStart, 0);
        mScreenPortraitMarginTop = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginTop, 0);
        mScreenPortraitMarginEnd = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginEnd, 0);
        mScreenPortraitMarginBottom = a.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginBottom, 0);
        mScreenPortraitLayoutWidth = a.getLayoutDimension(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_layout_width, Integer.MIN_VALUE);
        mScreenPortraitLayoutHeight = a.getLayoutDimension(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_layout_height, Integer.MIN_VALUE);
        // Releases the TypedArray; no attribute is read after this point.
        a.recycle();
    }

    /**
     * Filters repeated orientation events: two calls with the same value apply padding and margins
     * only once. mOrientation is stored before the callback, so onMeasure already sees the new
     * value.
     */
    private void checkOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            onOrientationChanged(ScreenUtils.isLandscape(orientation));
        }
    }

    /**
     * Replaces all four relative margins with the stored set for the given orientation, then
     * reassigns the params so the parent lays the view out again. When the params are not
     * MarginLayoutParams, including when they are null, nothing changes and only a warning is
     * logged.
     */
    private void updateMarginByOrientation(boolean isLandscape) {
        ViewGroup.LayoutParams origViewLP = getLayoutParams();
        ViewGroup.LayoutParams viewLP = origViewLP;
        if (viewLP instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) viewLP;
            if (isLandscape) {
                mlp.setMarginsRelative(mScreenLandScapeMarginStart, mScreenLandScapeMarginTop, mScreenLandScapeMarginEnd, mScreenLandScapeMarginBottom);
            } else {
                mlp.setMarginsRelative(mScreenPortraitMarginStart, mScreenPortraitMarginTop, mScreenPortraitMarginEnd, mScreenPortraitMarginBottom);
            }
            viewLP = mlp;
            setLayoutParams(viewLP);
        } else {
            LogUtils.w(TAG, "updateMarginByOrientation, lp error! lp = " + viewLP);
        }
    }

    /**
     * Relative padding makes start and end follow the layout direction; in right-to-left, for
     * example, the start value lands on the right.
     */
    private void updatePaddingByOrientation(boolean isLandscape) {
        if (isLandscape) {
            setPaddingRelative(mScreenLandScapePaddingStart, mScreenLandScapePaddingTop, mScreenLandScapePaddingEnd, mScreenLandScapePaddingBottom);
        } else {
            setPaddingRelative(mScreenPortraitPaddingStart, mScreenPortraitPaddingTop, mScreenPortraitPaddingEnd, mScreenPortraitPaddingBottom);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the values on attach because the configuration may have changed while the view
        // was detached; layout params are normally set by now, so the margins can be applied.
        checkOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // checkOrientation drops configuration changes that leave the orientation the same.
        checkOrientation(newConfig.orientation);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming sizes are kept so match_parent and wrap_content can reuse the parent's
        // limit, whatever mode the parent gave.
        int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // Integer.MIN_VALUE means the attribute was not set; the incoming spec is kept then
        if (ScreenUtils.isLandscape(this.mOrientation)) {
            int mWidthMode = ViewGroup.LayoutParams.MATCH_PARENT;
            int landWidth = this.mScreenLandScapeLayoutWidth;
            if (landWidth == mWidthMode) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSpecSize, View.MeasureSpec.EXACTLY);
            } else if (landWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSpecSize, View.MeasureSpec.AT_MOST);
            } else if (landWidth != Integer.MIN_VALUE) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.mScreenLandScapeLayoutWidth, View.MeasureSpec.EXACTLY);
            }
            int mHeightMode = ViewGroup.LayoutParams.MATCH_PARENT;
            int landHeight = this.mScreenLandScapeLayoutHeight;
            if (landHeight == mHeightMode) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSpecSize, View.MeasureSpec.EXACTLY);
            } else if (landHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSpecSize, View.MeasureSpec.AT_MOST);
            } else if (landHeight != Integer.MIN_VALUE) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.mScreenLandScapeLayoutHeight, View.MeasureSpec.EXACTLY);
            }
        } else {
            int mWidthMode2 = ViewGroup.LayoutParams.MATCH_PARENT;
            int portWidth = this.mScreenPortraitLayoutWidth;
            if (portWidth == mWidthMode2) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSpecSize, View.MeasureSpec.EXACTLY);
            } else if (portWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSpecSize, View.MeasureSpec.AT_MOST);
            } else if (portWidth != Integer.MIN_VALUE) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.mScreenPortraitLayoutWidth, View.MeasureSpec.EXACTLY);
            }
            int mHeightMode2 = ViewGroup.LayoutParams.MATCH_PARENT;
            int portHeight = this.mScreenPortraitLayoutHeight;
            if (portHeight == mHeightMode2) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSpecSize, View.MeasureSpec.EXACTLY);
            } else if (portHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSpecSize, View.MeasureSpec.AT_MOST);
            } else if (portHeight != Integer.MIN_VALUE) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.mScreenPortraitLayoutHeight, View.MeasureSpec.EXACTLY);
            }
        }
        // View's default measuring takes the spec size for both AT_MOST and EXACTLY. So
        // wrap_content here ends up as large as match_parent, and a pixel value becomes the exact
        // result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Public, so callers can force the padding and margins for an orientation. It does not update
     * mOrientation, so a later checkOrientation still compares against the last value it stored.
     */
    public void onOrientationChanged(boolean isLandscape) {
        updatePaddingByOrientation(isLandscape);
        updateMarginByOrientation(isLandscape);
    }
}
