/*
 * Switches the padding, margins, image drawable and layout size of a rounded image view between
 * two per-orientation sets read from XML attributes, and can force a square measured size. The
 * constructor reads both sets once into fields. onAttachedToWindow and onConfigurationChanged pass
 * the current orientation to checkOrientation, which calls onOrientationChanged only when that
 * orientation differs from the stored mOrientation; onOrientationChanged then applies padding,
 * margins and image. onMeasure reads mOrientation on every pass to choose which stored width and
 * height replace the parent's specs. Because mOrientation starts at 0
 * (Configuration.ORIENTATION_UNDEFINED), the first defined orientation seen after attaching always
 * triggers a full apply.
 */
package com.android.launcher.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

public class AdaptiveScreenRotateRoundImageView extends RoundImageView {

    private static final String TAG = "AdaptiveScreenRotateRoundImageView";

    /**
     * Landscape padding in pixels, applied with setPaddingRelative so start and end follow the
     * layout direction; an attribute that is left out reads as 0, so applying landscape overwrites
     * any padding set elsewhere.
     */
    private int mScreenLandScapePaddingStart;
    private int mScreenLandScapePaddingTop;
    private int mScreenLandScapePaddingEnd;
    private int mScreenLandScapePaddingBottom;

    /**
     * Landscape margins written into the view's MarginLayoutParams; missing attributes read as 0,
     * which clears margins given in the parent layout once landscape is applied.
     */
    private int mScreenLandScapeMarginStart;
    private int mScreenLandScapeMarginTop;
    private int mScreenLandScapeMarginEnd;
    private int mScreenLandScapeMarginBottom;

    // Integer.MIN_VALUE means no layout size was given for this orientation
    private int mScreenLandScapeLayoutWidth;
    private int mScreenLandScapeLayoutHeight;

    /**
     * Portrait values, used for every orientation other than ORIENTATION_LANDSCAPE; as with
     * landscape, an absent attribute becomes 0.
     */
    private int mScreenPortraitPaddingStart;
    private int mScreenPortraitPaddingTop;
    private int mScreenPortraitPaddingEnd;
    private int mScreenPortraitPaddingBottom;

    private int mScreenPortraitMarginStart;
    private int mScreenPortraitMarginTop;
    private int mScreenPortraitMarginEnd;
    private int mScreenPortraitMarginBottom;

    /**
     * Uses the same encoding as the landscape layout size: pixels, MATCH_PARENT (-1), WRAP_CONTENT
     * (-2), or Integer.MIN_VALUE when absent.
     */
    private int mScreenPortraitLayoutWidth;
    private int mScreenPortraitLayoutHeight;

    /**
     * Null when the attribute is absent, in which case switching to that orientation leaves the
     * current image in place. The same Drawable instance is reused on every switch.
     */
    private Drawable mScreenLandScapeImageSrc;
    private Drawable mScreenPortraitImageSrc;

    /**
     * When true, onMeasure cuts the larger measured side down to the smaller one after normal
     * measuring.
     */
    private boolean mIsSquare;

    /**
     * Last orientation accepted by checkOrientation. It is also the only input onMeasure uses to
     * pick a size set, so it must be updated before the next measure pass.
     */
    private int mOrientation;

    /**
     * Inflation constructor; passes defStyleAttr 0, so values come only from the XML attributes
     * and the theme.
     */
    public AdaptiveScreenRotateRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveScreenRotateRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // First attribute set, shared with other rotate-aware views: padding, margins and layout
        // size for each orientation, with no default style resource.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdaptiveScreenRotateStyle,
                defStyleAttr, 0 );
        mScreenLandScapePaddingStart = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingStart, 0);
        mScreenLandScapePaddingTop = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingTop, 0);
        mScreenLandScapePaddingEnd = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingEnd, 0);
        mScreenLandScapePaddingBottom = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingBottom, 0);

        mScreenLandScapeMarginStart = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginStart, 0);
        mScreenLandScapeMarginTop = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginTop, 0);
        mScreenLandScapeMarginEnd = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginEnd, 0);
        mScreenLandScapeMarginBottom = a.getDimensionPixelSize(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginBottom, 0);

        // getLayoutDimension returns -1 for match_parent, -2 for wrap_content and pixels
        // otherwise; the Integer.MIN_VALUE default lets onMeasure tell "not set" apart from each
        // of these.
        mScreenLandScapeLayoutWidth = a.getLayoutDimension(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_layout_width,
                Integer.MIN_VALUE);
        mScreenLandScapeLayoutHeight = a.getLayoutDimension(
                R.styleable.AdaptiveScreenRotateStyle_screenLandScape_layout_height,
                Integer.MIN_VALUE);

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

        // Recycled before a is reassigned; the first array must not be read after this point.
        a.recycle();

        // Second attribute set, specific to image views: the per-orientation drawables and the
        // square flag.
        a = context.obtainStyledAttributes(attrs, R.styleable.AdaptiveScreenRotateImageViewStyle,
                defStyleAttr, 0 );

        mScreenLandScapeImageSrc = a.getDrawable(
                R.styleable.AdaptiveScreenRotateImageViewStyle_screenLandScape_imageSrc);
        mScreenPortraitImageSrc = a.getDrawable(
                R.styleable.AdaptiveScreenRotateImageViewStyle_screenPortrait_imageSrc);

        mIsSquare = a.getBoolean(R.styleable.AdaptiveScreenRotateImageViewStyle_square, false);

        a.recycle();
    }

    /**
     * Acts only on a real change, so configuration changes that keep the orientation do not
     * reapply padding and margins or reset the image. Any value other than ORIENTATION_LANDSCAPE
     * is passed on as portrait.
     */
    private void checkOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            onOrientationChanged(orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    private void updateImageByOrientation(boolean isLandScape) {
        if (isLandScape) {
            if (mScreenLandScapeImageSrc != null) {
                setImageDrawable(mScreenLandScapeImageSrc);
            }
        } else {
            if (mScreenPortraitImageSrc != null) {
                setImageDrawable(mScreenPortraitImageSrc);
            }
        }
    }

    /**
     * If the layout params are not MarginLayoutParams, including when they are null, only a
     * warning is logged and margins stay unchanged; onOrientationChanged still applies padding and
     * image.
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
            // Passing the same object back through setLayoutParams requests a new layout; changing
            // the fields alone would not re-lay out the view.
            setLayoutParams(marginParams);
        } else {
            LogUtils.w(TAG, "updateMarginByOrientation, lp error! lp = " + lp);
        }
    }

    /**
     * Relative padding resolves start and end against the layout direction, so a right-to-left
     * layout mirrors these values.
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
        // Reads the configuration at attach time, because a view inflated while detached gets no
        // change callback for the orientation it starts in.
        checkOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // super is called first so RoundImageView and ImageView handle the new configuration
        // before the orientation-specific values are applied.
        checkOrientation(newConfig.orientation);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are kept; for MATCH_PARENT and WRAP_CONTENT the incoming mode is replaced
        // below.
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        int widthSpec;
        int heightSpec;

        // Before the first attach mOrientation is 0, so this falls into the portrait branch.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Mapping: MATCH_PARENT gives EXACTLY at the parent size, WRAP_CONTENT gives AT_MOST
            // at the parent size, a pixel value gives EXACTLY at that value whatever the parent
            // offers, and Integer.MIN_VALUE keeps the parent spec. Example: parent AT_MOST 600
            // with a landscape width of 120px gives EXACTLY 120; match_parent gives EXACTLY 600.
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
            // Portrait mapping works the same way as the landscape branch, using the portrait
            // fields.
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

        // Measures with the replaced specs; the square step below only adjusts the result
        // afterwards.
        super.onMeasure(widthSpec, heightSpec);
        if (mIsSquare) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Example: measured 300 by 200 becomes 200 by 200. Equal sides skip the extra
            // setMeasuredDimension call.
            if (width != height) {
                int min = Math.min(width, height);
                setMeasuredDimension(min, min);
            }
        }
    }

    /**
     * Public, so it can be called directly, but a direct call does not update mOrientation and
     * onMeasure keeps the last checked orientation. Margins are applied after padding; setting the
     * margins triggers a layout pass that picks up both.
     */
    public void onOrientationChanged(boolean isLandScape) {
        updatePaddingByOrientation(isLandScape);
        updateMarginByOrientation(isLandScape);
        updateImageByOrientation(isLandScape);
    }
}
