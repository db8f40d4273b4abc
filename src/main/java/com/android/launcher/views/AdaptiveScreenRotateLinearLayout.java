/*
 * Lays out a LinearLayout whose padding, margins and measured size switch between a landscape set
 * and a portrait set of values, all read from the AdaptiveScreenRotateStyle attributes when the
 * view is built. Attaching to a window and every configuration change pass the current orientation
 * to checkOrientation. On a fold screen that check also watches whether the screen is expanded,
 * and a change in either one calls onOrientationChanged, which applies the matching padding and
 * margins. Separately, onMeasure reads the stored orientation and rewrites the parent's measure
 * specs from the matching layout_width and layout_height before LinearLayout measures its
 * children.
 */
package com.android.launcher.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.common.config.DebugLog2;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

public class AdaptiveScreenRotateLinearLayout extends LinearLayout {
    private static final String TAG = "AdaptiveScreenRotateLinearLayout";

    /**
     * Padding and margin values are pixel sizes, and any attribute left out of the XML stays 0.
     * Applying a set therefore clears whatever padding or margin the view had on that side,
     * including values from plain android:padding attributes.
     */
    private int mScreenLandScapePaddingStart = 0;
    private int mScreenLandScapePaddingTop = 0;
    private int mScreenLandScapePaddingEnd = 0;
    private int mScreenLandScapePaddingBottom = 0;

    private int mScreenLandScapeMarginStart = 0;
    private int mScreenLandScapeMarginTop = 0;
    private int mScreenLandScapeMarginEnd = 0;
    private int mScreenLandScapeMarginBottom = 0;

    /**
     * Each of these holds a pixel size, MATCH_PARENT, WRAP_CONTENT, or Integer.MIN_VALUE when the
     * attribute is absent. The constructor always assigns them, so the missing initializer never
     * shows.
     */
    private int mScreenLandScapeLayoutWidth;
    private int mScreenLandScapeLayoutHeight;

    private int mScreenPortraitPaddingStart = 0;
    private int mScreenPortraitPaddingTop = 0;
    private int mScreenPortraitPaddingEnd = 0;
    private int mScreenPortraitPaddingBottom = 0;

    private int mScreenPortraitMarginStart = 0;
    private int mScreenPortraitMarginTop = 0;
    private int mScreenPortraitMarginEnd = 0;
    private int mScreenPortraitMarginBottom = 0;

    private int mScreenPortraitLayoutWidth;
    private int mScreenPortraitLayoutHeight;

    /**
     * This is the last orientation handled by checkOrientation, and onMeasure also reads it to
     * choose a set. It starts as UNDEFINED, so the first check after attach differs from any real
     * orientation and applies one set.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * This is the expansion state seen by the previous check, and it is only read and written on
     * fold screens.
     */
    private boolean mIsScreenExpanded = false;

    public AdaptiveScreenRotateLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveScreenRotateLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleAttr is passed through so a theme attribute can supply these values; no default
        // style resource is given. The values are read once here and then stay fixed for the
        // view's lifetime.
        TypedArray array =
                context.obtainStyledAttributes(attrs, R.styleable.AdaptiveScreenRotateStyle, defStyleAttr, 0);

        mScreenLandScapePaddingStart =
                array.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingStart, 0);
        mScreenLandScapePaddingTop =
                array.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingTop, 0);
        mScreenLandScapePaddingEnd =
                array.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingEnd, 0);
        mScreenLandScapePaddingBottom =
                array.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingBottom, 0);

        mScreenLandScapeMarginStart =
                array.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginStart, 0);
        mScreenLandScapeMarginTop =
                array.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginTop, 0);
        mScreenLandScapeMarginEnd =
                array.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginEnd, 0);
        mScreenLandScapeMarginBottom =
                array.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginBottom, 0);

        // getLayoutDimension returns MATCH_PARENT (-1) or WRAP_CONTENT (-2) for those keywords, or
        // a pixel size for a dimension. When the attribute is missing it returns the
        // Integer.MIN_VALUE default, which onMeasure treats as keeping the parent's spec.
        mScreenLandScapeLayoutWidth = array.getLayoutDimension(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_layout_width, Integer.MIN_VALUE);
        mScreenLandScapeLayoutHeight = array.getLayoutDimension(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_layout_height, Integer.MIN_VALUE);

        mScreenPortraitPaddingStart =
                array.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingStart, 0);
        mScreenPortraitPaddingTop =
                array.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingTop, 0);
        mScreenPortraitPaddingEnd =
                array.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingEnd, 0);
        mScreenPortraitPaddingBottom =
                array.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingBottom, 0);

        mScreenPortraitMarginStart =
                array.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginStart, 0);
        mScreenPortraitMarginTop =
                array.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginTop, 0);
        mScreenPortraitMarginEnd =
                array.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginEnd, 0);
        mScreenPortraitMarginBottom =
                array.getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginBottom, 0);

        mScreenPortraitLayoutWidth = array.getLayoutDimension(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_layout_width, Integer.MIN_VALUE);
        mScreenPortraitLayoutHeight = array.getLayoutDimension(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_layout_height, Integer.MIN_VALUE);

        // Every value needed later has already been copied into fields, so the TypedArray can go
        // back to the pool here.
        array.recycle();
    }

    /**
     * Two things cause the values to be reapplied: a new orientation value, or, on a fold screen,
     * a flip of the expanded state even when the orientation is unchanged (for example, unfolding
     * while staying in portrait). mOrientation is updated before onOrientationChanged, so the
     * measure pass that follows uses the new branch.
     */
    private void checkOrientation(int newOrientation) {
        LogUtils.d(TAG, "checkOrientation, newOri = " + newOrientation + ", oldOri = "
                + mOrientation + ", isLandScape: " + ScreenUtils.isLandscape(newOrientation)
                + ", isFoldScreenExpanded: " + ScreenUtils.isFoldScreenExpanded());
        boolean changed = false;
        if (AppFeatureUtils.isFoldScreen()) {
            boolean isExpanded = ScreenUtils.isFoldScreenExpanded();
            if (mIsScreenExpanded != isExpanded) {
                mIsScreenExpanded = isExpanded;
                changed = true;
            }
        }
        if (mOrientation != newOrientation || changed) {
            mOrientation = newOrientation;
            onOrientationChanged(ScreenUtils.isLandscape(newOrientation));
        }
    }

    private void updateMarginByOrientation(boolean isLandScape) {
        // Layout params are null before the view is added to a parent, and some parents supply a
        // plain ViewGroup.LayoutParams. In either case the code only logs and leaves the margins
        // as they were.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) lp;
            if (isLandScape) {
                // setMarginsRelative stores start and end margins, which are resolved to left and
                // right according to the layout direction.
                marginLayoutParams.setMarginsRelative(mScreenLandScapeMarginStart, mScreenLandScapeMarginTop,
                        mScreenLandScapeMarginEnd, mScreenLandScapeMarginBottom);
            } else {
                marginLayoutParams.setMarginsRelative(mScreenPortraitMarginStart, mScreenPortraitMarginTop,
                        mScreenPortraitMarginEnd, mScreenPortraitMarginBottom);
            }
            // Setting the same params object again makes the view request a new layout, so the
            // parent picks up the changed margins.
            this.setLayoutParams(marginLayoutParams);
        } else {
            LogUtils.w(TAG, "updateMarginByOrientation, lp error! lp = " + lp);
        }
    }

    private void updatePaddingByOrientation(boolean isLandScape) {
        if (isLandScape) {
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
        // Checking at attach applies the right set even if no configuration change ever arrives,
        // for example when the view is inflated while the screen is already in landscape.
        checkOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A change that leaves both the orientation and the fold state alone, such as a locale
        // change, passes through the check without touching padding or margins.
        checkOrientation(newConfig.orientation);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are kept here, because the parent's mode is replaced whenever the
        // matching attribute is set.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Integer.MIN_VALUE means the attribute was not set, so the incoming spec is kept
        int measuredWidth;
        int measuredHeight;
        // This branch follows mOrientation, not the fold-corrected flag that onOrientationChanged
        // may use. Example with a parent width of AT_MOST 1080: MATCH_PARENT gives EXACTLY 1080,
        // WRAP_CONTENT gives AT_MOST 1080, a 400px attribute gives EXACTLY 400 whatever the parent
        // allows, and an absent attribute passes AT_MOST 1080 through unchanged.
        if (ScreenUtils.isLandscape(mOrientation)) {
            if (mScreenLandScapeLayoutWidth == LayoutParams.MATCH_PARENT) {
                measuredWidth = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            } else if (mScreenLandScapeLayoutWidth == LayoutParams.WRAP_CONTENT) {
                measuredWidth = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
            } else if (mScreenLandScapeLayoutWidth != Integer.MIN_VALUE) {
                measuredWidth = MeasureSpec.makeMeasureSpec(mScreenLandScapeLayoutWidth, MeasureSpec.EXACTLY);
            } else {
                measuredWidth = widthMeasureSpec;
            }

            if (mScreenLandScapeLayoutHeight == LayoutParams.MATCH_PARENT) {
                measuredHeight = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            } else if (mScreenLandScapeLayoutHeight == LayoutParams.WRAP_CONTENT) {
                measuredHeight = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
            } else if (mScreenLandScapeLayoutHeight != Integer.MIN_VALUE) {
                measuredHeight = MeasureSpec.makeMeasureSpec(mScreenLandScapeLayoutHeight, MeasureSpec.EXACTLY);
            } else {
                measuredHeight = heightMeasureSpec;
            }
        } else {
            if (mScreenPortraitLayoutWidth == LayoutParams.MATCH_PARENT) {
                measuredWidth = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            } else if (mScreenPortraitLayoutWidth == LayoutParams.WRAP_CONTENT) {
                measuredWidth = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
            } else if (mScreenPortraitLayoutWidth != Integer.MIN_VALUE) {
                measuredWidth = MeasureSpec.makeMeasureSpec(mScreenPortraitLayoutWidth, MeasureSpec.EXACTLY);
            } else {
                measuredWidth = widthMeasureSpec;
            }

            if (mScreenPortraitLayoutHeight == LayoutParams.MATCH_PARENT) {
                measuredHeight = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            } else if (mScreenPortraitLayoutHeight == LayoutParams.WRAP_CONTENT) {
                measuredHeight = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
            } else if (mScreenPortraitLayoutHeight != Integer.MIN_VALUE) {
                measuredHeight = MeasureSpec.makeMeasureSpec(mScreenPortraitLayoutHeight, MeasureSpec.EXACTLY);
            } else {
                measuredHeight = heightMeasureSpec;
            }
        }

        // LinearLayout measures itself and its children against the rewritten specs, not the ones
        // the parent passed in.
        super.onMeasure(measuredWidth, measuredHeight);
    }

    /**
     * On a fold screen, when the flag from the configuration disagrees with the landscape state
     * read from the context, the context's answer wins and the correction is logged. Other devices
     * use the flag as given, and padding is then applied before margins.
     */
    public void onOrientationChanged(boolean isLandScape) {
        if (AppFeatureUtils.isFoldScreen() &&
                (isLandScape != ScreenUtils.isLandscape(getContext()))) {
            isLandScape = ScreenUtils.isLandscape(getContext());
            DebugLog2.logOrientationChange("onOrientationChanged super, old isLandScape has changed! now is: ",
                    TAG, isLandScape);
        }
        updatePaddingByOrientation(isLandScape);
        updateMarginByOrientation(isLandScape);
    }
}
