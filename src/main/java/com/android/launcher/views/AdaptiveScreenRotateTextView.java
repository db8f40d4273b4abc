/*
 * Applies per-orientation padding, margins and layout size to a TextView from XML attributes,
 * without the image or square handling. The constructor stores both value sets. Attaching and
 * configuration changes pass the orientation to checkOrientation, which stores it and applies
 * padding and margins through onOrientationChanged only when the value changes. The landscape
 * decision comes from ScreenUtils.isLandscape, both there and in onMeasure, so the two always
 * agree on which set to use. onMeasure replaces the parent's specs with the stored width and
 * height for the current set.
 */
package com.android.launcher.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.util.ScreenUtils;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

public class AdaptiveScreenRotateTextView extends TextView {

    /**
     * Used only to tag the warning logged when margins cannot be applied.
     */
    private static final String TAG = "AdaptiveScreenRotateTextView";

    /**
     * Landscape padding in pixels; when absent it is 0, so applying landscape replaces any
     * android:padding from XML.
     */
    private int mScreenLandScapePaddingStart;
    private int mScreenLandScapePaddingTop;
    private int mScreenLandScapePaddingEnd;
    private int mScreenLandScapePaddingBottom;

    // Integer.MIN_VALUE means no layout size was given for this orientation
    private int mScreenLandScapeLayoutWidth;
    private int mScreenLandScapeLayoutHeight;

    /**
     * Landscape margins; a missing attribute is 0 and clears the margin given by the parent
     * layout.
     */
    private int mScreenLandScapeMarginStart;
    private int mScreenLandScapeMarginTop;
    private int mScreenLandScapeMarginEnd;
    private int mScreenLandScapeMarginBottom;

    /**
     * Portrait padding, applied whenever ScreenUtils.isLandscape reports false.
     */
    private int mScreenPortraitPaddingStart;
    private int mScreenPortraitPaddingTop;
    private int mScreenPortraitPaddingEnd;
    private int mScreenPortraitPaddingBottom;

    /**
     * Portrait margins; absent values are again 0.
     */
    private int mScreenPortraitMarginStart;
    private int mScreenPortraitMarginTop;
    private int mScreenPortraitMarginEnd;
    private int mScreenPortraitMarginBottom;

    /**
     * Pixels, MATCH_PARENT, WRAP_CONTENT, or Integer.MIN_VALUE when absent, as for the landscape
     * pair.
     */
    private int mScreenPortraitLayoutWidth;
    private int mScreenPortraitLayoutHeight;

    /**
     * Raw Configuration orientation last applied, starting at 0. onMeasure reads it, so measuring
     * before attaching uses whatever set ScreenUtils.isLandscape chooses for 0.
     */
    private int mOrientation;


    /**
     * Inflation constructor; defStyleAttr 0 leaves only the XML attributes and the theme as
     * sources.
     */
    public AdaptiveScreenRotateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveScreenRotateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only the shared AdaptiveScreenRotateStyle set is read; this view has no second attribute
        // set.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdaptiveScreenRotateStyle,
                defStyleAttr, 0);
        mScreenLandScapePaddingStart = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingStart, 0);
        mScreenLandScapePaddingTop = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingTop, 0);
        mScreenLandScapePaddingEnd = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingEnd, 0);
        mScreenLandScapePaddingBottom = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingBottom, 0);
        // Integer.MIN_VALUE is the "not set" default; getLayoutDimension otherwise returns -1, -2
        // or a pixel size.
        mScreenLandScapeLayoutWidth = a.getLayoutDimension(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_layout_width,
                Integer.MIN_VALUE);
        mScreenLandScapeLayoutHeight = a.getLayoutDimension(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_layout_height,
                Integer.MIN_VALUE);
        mScreenLandScapeMarginStart = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginStart, 0);
        mScreenLandScapeMarginTop = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginTop, 0);
        mScreenLandScapeMarginEnd = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginEnd, 0);
        mScreenLandScapeMarginBottom = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginBottom, 0);

        mScreenPortraitPaddingStart = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingStart, 0);
        mScreenPortraitPaddingTop = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingTop, 0);
        mScreenPortraitPaddingEnd = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingEnd, 0);
        mScreenPortraitPaddingBottom = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingBottom, 0);

        mScreenPortraitMarginStart = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginStart, 0);
        mScreenPortraitMarginTop = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginTop, 0);
        mScreenPortraitMarginEnd = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginEnd, 0);
        mScreenPortraitMarginBottom = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginBottom, 0);

        mScreenPortraitLayoutWidth = a.getLayoutDimension(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_layout_width,
                Integer.MIN_VALUE);
        mScreenPortraitLayoutHeight = a.getLayoutDimension(
                R.styleable.AdaptiveScreenRotateStyle_screenPortrait_layout_height,
                Integer.MIN_VALUE);

        // A single recycle covers the one array obtained here.
        a.recycle();
    }

    /**
     * Skips the work when the orientation is unchanged, so a configuration change that keeps the
     * orientation does not reset padding or margins.
     */
    private void checkOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            onOrientationChanged(
                    ScreenUtils.isLandscape(orientation));
        }
    }

    /**
     * Without MarginLayoutParams, including null params, the margins are skipped with a warning
     * while the padding has already been set.
     */
    private void updateMarginByOrientation(boolean isLandScape) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) lp;
            if (isLandScape) {
                marginParams.setMarginsRelative(
                        mScreenLandScapeMarginStart,
                        mScreenLandScapeMarginTop,
                        mScreenLandScapeMarginEnd,
                        mScreenLandScapeMarginBottom
                );
            } else {
                marginParams.setMarginsRelative(
                        mScreenPortraitMarginStart,
                        mScreenPortraitMarginTop,
                        mScreenPortraitMarginEnd,
                        mScreenPortraitMarginBottom
                );
            }
            // Setting the mutated params back is what schedules the new layout.
            setLayoutParams(marginParams);
        } else {
            LogUtils.w(TAG, "updateMarginByOrientation, lp error! lp = " + lp);
        }
    }

    /**
     * Start and end are resolved against the layout direction when the padding is applied.
     */
    private void updatePaddingByOrientation(boolean isLandScape) {
        if (isLandScape) {
            setPaddingRelative(
                    mScreenLandScapePaddingStart,
                    mScreenLandScapePaddingTop,
                    mScreenLandScapePaddingEnd,
                    mScreenLandScapePaddingBottom
            );
        } else {
            setPaddingRelative(
                    mScreenPortraitPaddingStart,
                    mScreenPortraitPaddingTop,
                    mScreenPortraitPaddingEnd,
                    mScreenPortraitPaddingBottom
            );
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the starting orientation on attach, since no configuration change arrives for
        // it.
        checkOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // TextView handles the configuration first, then the orientation values are applied.
        checkOrientation(newConfig.orientation);
    }

    /**
     * Adds nothing to TextView drawing.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are kept; the modes are rebuilt below.
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        int widthSpec;
        int heightSpec;

        // Uses the same landscape test as checkOrientation, so measuring and padding/margins never
        // disagree on the set.
        if (ScreenUtils.isLandscape(mOrientation)) {
            // Example: parent EXACTLY 800 with a landscape width of wrap_content gives AT_MOST
            // 800, letting the text shrink; 200px gives EXACTLY 200; an absent width passes
            // EXACTLY 800 through unchanged.
            if (mScreenLandScapeLayoutWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                widthSpec = MeasureSpec.makeMeasureSpec(measureWidth,  MeasureSpec.EXACTLY);
            } else if (mScreenLandScapeLayoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                widthSpec = MeasureSpec.makeMeasureSpec(measureWidth,  MeasureSpec.AT_MOST);
            } else if (mScreenLandScapeLayoutWidth != Integer.MIN_VALUE) {
                widthSpec = MeasureSpec.makeMeasureSpec(mScreenLandScapeLayoutWidth,  MeasureSpec.EXACTLY);
            } else {
                widthSpec = widthMeasureSpec;
            }

            if (mScreenLandScapeLayoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(measureHeight,  MeasureSpec.EXACTLY);
            } else if (mScreenLandScapeLayoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(measureHeight,  MeasureSpec.AT_MOST);
            } else if (mScreenLandScapeLayoutHeight != Integer.MIN_VALUE) {
                heightSpec = MeasureSpec.makeMeasureSpec(mScreenLandScapeLayoutHeight,  MeasureSpec.EXACTLY);
            } else {
                heightSpec = heightMeasureSpec;
            }
        } else {
            // Portrait applies the same mapping to its own width and height.
            if (mScreenPortraitLayoutWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                widthSpec = MeasureSpec.makeMeasureSpec(measureWidth,  MeasureSpec.EXACTLY);
            } else if (mScreenPortraitLayoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                widthSpec = MeasureSpec.makeMeasureSpec(measureWidth,  MeasureSpec.AT_MOST);
            } else if (mScreenPortraitLayoutWidth != Integer.MIN_VALUE) {
                widthSpec = MeasureSpec.makeMeasureSpec(mScreenPortraitLayoutWidth, MeasureSpec.EXACTLY);
            } else {
                widthSpec = widthMeasureSpec;
            }

            if (mScreenPortraitLayoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(measureHeight,  MeasureSpec.EXACTLY);
            } else if (mScreenPortraitLayoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                heightSpec = MeasureSpec.makeMeasureSpec(measureHeight,  MeasureSpec.AT_MOST);
            } else if (mScreenPortraitLayoutHeight != Integer.MIN_VALUE) {
                heightSpec = MeasureSpec.makeMeasureSpec(mScreenPortraitLayoutHeight,  MeasureSpec.EXACTLY);
            } else {
                heightSpec = heightMeasureSpec;
            }
        }
        // TextView lays out its text inside whatever spec was chosen; no size adjustment follows.
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Public entry that applies values without touching mOrientation, so the next measure still
     * uses the last checked orientation.
     */
    public void onOrientationChanged(boolean isLandScape) {
        updatePaddingByOrientation(isLandScape);
        updateMarginByOrientation(isLandScape);
    }

}
