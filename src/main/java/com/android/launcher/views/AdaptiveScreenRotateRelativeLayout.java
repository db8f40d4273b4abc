/*
 * Gives a RelativeLayout a landscape set and a portrait set of padding, margins and layout width
 * and height, read from the AdaptiveScreenRotateStyle attributes when the view is built. On attach
 * the view copies the resource configuration. Each later configuration change is diffed against
 * that copy, handed with its bitmask to an overridable hook, and then checked for a new
 * orientation. A new orientation applies the matching padding and margins, while onMeasure picks
 * width and height from the same stored orientation; no fold state is consulted anywhere.
 */
package com.android.launcher.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

public class AdaptiveScreenRotateRelativeLayout extends RelativeLayout {
    private static final String TAG = "AdaptiveScreenRotateRelativeLayout";

    /**
     * Padding and margin values are pixel sizes, and a missing attribute stays 0. Applying a set
     * therefore clears any padding or margin the view had on that side.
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
     * attribute is absent. They are always assigned in the constructor.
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
     * This is the last orientation applied, and it starts as UNDEFINED. Because only
     * ORIENTATION_LANDSCAPE selects the landscape set, onMeasure treats UNDEFINED like portrait.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * This is a private copy of the configuration, taken at attach and updated in place on each
     * change, and it serves as the baseline for the diff. It is null until the first attach, so
     * onConfigurationChanged depends on attach having run first.
     */
    private Configuration mCurConfiguration;

    public AdaptiveScreenRotateRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveScreenRotateRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleAttr is passed through so a theme attribute can supply these values; no default
        // style resource is given.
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

        // For these keywords getLayoutDimension returns MATCH_PARENT (-1) or WRAP_CONTENT (-2).
        // When the attribute is missing it returns Integer.MIN_VALUE, which onMeasure reads as
        // keeping the parent's spec.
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

        // All needed values now live in fields, so the TypedArray can be recycled.
        array.recycle();
    }

    /**
     * Only the orientation value is compared, and SQUARE or UNDEFINED count as not landscape, so
     * they get the portrait set. Repeating the same orientation does nothing, so configuration
     * changes that leave orientation alone never touch padding or margins.
     */
    private void checkOrientation(int newOrientation) {
        if (mOrientation != newOrientation) {
            mOrientation = newOrientation;
            onOrientationChanged(newOrientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    private void updateMarginByOrientation(boolean isLandScape) {
        // The params are null before a parent adds the view, and some parents use non-margin
        // params. Either case only logs a warning.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) lp;
            if (isLandScape) {
                marginLayoutParams.setMarginsRelative(mScreenLandScapeMarginStart, mScreenLandScapeMarginTop,
                        mScreenLandScapeMarginEnd, mScreenLandScapeMarginBottom);
            } else {
                marginLayoutParams.setMarginsRelative(mScreenPortraitMarginStart, mScreenPortraitMarginTop,
                        mScreenPortraitMarginEnd, mScreenPortraitMarginBottom);
            }
            // Setting the params again requests a layout, so the new start, top, end and bottom
            // margins take effect.
            setLayoutParams(marginLayoutParams);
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
        // The copy constructor keeps this snapshot independent of the shared resources
        // configuration, so it changes only when setTo updates it.
        mCurConfiguration = new Configuration(getResources().getConfiguration());
        checkOrientation(mCurConfiguration.orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The diff must be taken before setTo; once the copy already equals newConfig, the diff
        // would be 0. Example: rotating from portrait to landscape yields a mask that includes the
        // CONFIG_ORIENTATION bit.
        int diff = mCurConfiguration.diff(newConfig);
        mCurConfiguration.setTo(newConfig);
        // The hook runs before checkOrientation, so an override still sees the old padding,
        // margins and mOrientation. The configuration it receives is the internal copy, which
        // already holds the new values.
        onConfigurationChangedWithDiff(mCurConfiguration, diff);
        checkOrientation(mCurConfiguration.orientation);
    }

    /**
     * This does nothing here; a subclass can override it to react to particular CONFIG bits
     * without comparing configurations itself.
     */
    public void onConfigurationChangedWithDiff(Configuration newConfig, int diff) {

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are reused, because a set attribute replaces the parent's mode.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Integer.MIN_VALUE means the attribute was not set, so the incoming spec is kept
        int measuredWidth;
        int measuredHeight;
        // Example with a parent height of EXACTLY 600 in landscape: MATCH_PARENT gives EXACTLY
        // 600, WRAP_CONTENT gives AT_MOST 600, a 300px attribute gives EXACTLY 300, and an absent
        // attribute keeps EXACTLY 600.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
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

        // RelativeLayout positions and measures its children inside the rewritten specs.
        super.onMeasure(measuredWidth, measuredHeight);
    }

    /**
     * Padding is applied first, then margins, both from the set the flag selects. Because this is
     * public it can be called directly, but doing so does not update mOrientation, which onMeasure
     * keeps using.
     */
    public void onOrientationChanged(boolean isLandScape) {
        updatePaddingByOrientation(isLandScape);
        updateMarginByOrientation(isLandScape);
    }
}
