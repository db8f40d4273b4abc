/*
 * Swaps padding, margins, image drawable and measured size between a landscape set and a portrait
 * set read from XML attributes. The constructor reads both sets and clears the view's padding.
 * onAttachedToWindow and onConfigurationChanged pass the current orientation to checkOrientation,
 * which calls onOrientationChanged only when the value differs from the stored one.
 * onOrientationChanged applies padding, margins and image for that orientation. onMeasure reads
 * the stored orientation on every pass to pick that orientation's width and height rules, and can
 * then force the result square.
 */
package com.android.launcher.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.common.util.ScreenUtils;
import com.android.launcher3.R;
import com.oplus.basecommon.log.LogUtils;

public class AdaptiveScreenRotateImageView extends ImageView {

    private static final String TAG = "AdaptiveScreenRotateImageView";

    /**
     * Last orientation passed to checkOrientation, and the value onMeasure branches on. It is 0
     * until the first attach.
     */
    private int mOrientation;
    /**
     * When true, onMeasure shrinks the larger measured side to match the smaller one.
     */
    private boolean mIsSquare;


    /**
     * Landscape padding in pixels, 0 when the attribute is absent.
     */
    private int mScreenLandScapePaddingStart;
    private int mScreenLandScapePaddingTop;
    private int mScreenLandScapePaddingEnd;
    private int mScreenLandScapePaddingBottom;

    /**
     * Landscape margins in pixels, 0 when absent. They are applied only if the parent's layout
     * params support margins.
     */
    private int mScreenLandScapeMarginStart;
    private int mScreenLandScapeMarginTop;
    private int mScreenLandScapeMarginEnd;
    private int mScreenLandScapeMarginBottom;

    /**
     * Landscape size from getLayoutDimension: MATCH_PARENT (-1), WRAP_CONTENT (-2), a pixel size,
     * or Integer.MIN_VALUE when not given, which onMeasure treats as keeping the parent's spec.
     */
    private int mScreenLandScapeLayoutWidth;
    private int mScreenLandScapeLayoutHeight;

    /**
     * Portrait padding in pixels, 0 when absent.
     */
    private int mScreenPortraitPaddingStart;
    private int mScreenPortraitPaddingTop;
    private int mScreenPortraitPaddingEnd;
    private int mScreenPortraitPaddingBottom;

    /**
     * Portrait margins in pixels, 0 when absent.
     */
    private int mScreenPortraitMarginStart;
    private int mScreenPortraitMarginTop;
    private int mScreenPortraitMarginEnd;
    private int mScreenPortraitMarginBottom;

    /**
     * Portrait size, with the same encoding as the landscape size fields.
     */
    private int mScreenPortraitLayoutWidth;
    private int mScreenPortraitLayoutHeight;

    /**
     * Per-orientation images. Each is null when not given, and then the current image is kept for
     * that orientation.
     */
    private Drawable mScreenLandScapeImageSrc;
    private Drawable mScreenPortraitImageSrc;


    public AdaptiveScreenRotateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptiveScreenRotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both attribute sets are read with defStyle as the default style attribute, so a theme
        // can supply them as well as the layout XML.
        TypedArray attributeArray = context.obtainStyledAttributes(
                attrs, R.styleable.AdaptiveScreenRotateStyle, defStyle, 0);
        mScreenLandScapePaddingStart = attributeArray
                .getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingStart, 0);
        mScreenLandScapePaddingTop = attributeArray
                .getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingTop, 0);
        mScreenLandScapePaddingEnd = attributeArray
                .getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingEnd, 0);
        mScreenLandScapePaddingBottom = attributeArray
                .getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_paddingBottom, 0);

        mScreenLandScapeMarginStart = attributeArray
                .getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginStart, 0);
        mScreenLandScapeMarginTop = attributeArray
                .getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginTop, 0);
        mScreenLandScapeMarginEnd = attributeArray
                .getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginEnd, 0);
        mScreenLandScapeMarginBottom = attributeArray
                .getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_marginBottom, 0);

        // Integer.MIN_VALUE marks an absent size. It cannot collide with MATCH_PARENT,
        // WRAP_CONTENT or a non-negative pixel size.
        mScreenLandScapeLayoutWidth = attributeArray
                .getLayoutDimension(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_layout_width, Integer.MIN_VALUE);
        mScreenLandScapeLayoutHeight = attributeArray
                .getLayoutDimension(R.styleable.AdaptiveScreenRotateStyle_screenLandScape_layout_height, Integer.MIN_VALUE);

        mScreenPortraitPaddingStart = attributeArray
                .getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingStart, 0);
        mScreenPortraitPaddingTop = attributeArray
                .getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingTop, 0);
        mScreenPortraitPaddingEnd = attributeArray
                .getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingEnd, 0);
        mScreenPortraitPaddingBottom = attributeArray
                .getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_paddingBottom, 0);

        mScreenPortraitMarginStart = attributeArray
                .getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginStart, 0);
        mScreenPortraitMarginTop = attributeArray
                .getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginTop, 0);
        mScreenPortraitMarginEnd = attributeArray
                .getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginEnd, 0);
        mScreenPortraitMarginBottom = attributeArray
                .getDimensionPixelSize(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_marginBottom, 0);

        mScreenPortraitLayoutWidth = attributeArray
                .getLayoutDimension(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_layout_width, Integer.MIN_VALUE);
        mScreenPortraitLayoutHeight = attributeArray
                .getLayoutDimension(R.styleable.AdaptiveScreenRotateStyle_screenPortrait_layout_height, Integer.MIN_VALUE);

        // Recycled once every value has been copied into fields, before the second TypedArray is
        // obtained.
        attributeArray.recycle();

        TypedArray imageViewAttributeArray = context.obtainStyledAttributes(
                attrs, R.styleable.AdaptiveScreenRotateImageViewStyle, defStyle, 0);
        mScreenLandScapeImageSrc = imageViewAttributeArray.getDrawable(R.styleable.AdaptiveScreenRotateImageViewStyle_screenLandScape_imageSrc);
        mScreenPortraitImageSrc = imageViewAttributeArray.getDrawable(R.styleable.AdaptiveScreenRotateImageViewStyle_screenPortrait_imageSrc);
        mIsSquare = imageViewAttributeArray.getBoolean(R.styleable.AdaptiveScreenRotateImageViewStyle_square, false);
        imageViewAttributeArray.recycle();

        // Clears any padding set in XML, so only the orientation-specific padding applied by
        // onOrientationChanged takes effect. Until then the view has no padding.
        setPadding(0, 0, 0, 0);
    }

    /**
     * Acts only on a change, so a configuration change that keeps the orientation does not reset
     * padding, margins or the image. Because mOrientation starts at 0, the first call reporting
     * portrait (1) or landscape (2) always applies a set.
     */
    private void checkOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            onOrientationChanged(ScreenUtils.isLandscape(mOrientation));
        }
    }

    /**
     * With a missing drawable for the target orientation the current image stays. So if only one
     * drawable is given, the image never switches back after being set.
     */
    private void updateImageByOrientation(boolean isLandscape) {
        if (isLandscape) {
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
     * Only MarginLayoutParams can carry margins. Other params, or null params, are logged and left
     * unchanged.
     */
    private void updateMarginByOrientation(boolean isLandscape) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            if (isLandscape) {
                ((ViewGroup.MarginLayoutParams) lp).setMarginsRelative(mScreenLandScapeMarginStart,
                        mScreenLandScapeMarginTop,
                        mScreenLandScapeMarginEnd,
                        mScreenLandScapeMarginBottom);
            } else {
                ((ViewGroup.MarginLayoutParams) lp).setMarginsRelative(mScreenPortraitMarginStart,
                        mScreenPortraitMarginTop,
                        mScreenPortraitMarginEnd,
                        mScreenPortraitMarginBottom);
            }
            // Reassigning the params makes the parent lay the view out again with the new margins.
            setLayoutParams(lp);
        } else {
            LogUtils.w(TAG, "updateMarginByOrientation, lp error! lp = " + lp);
        }
    }

    private void updatePaddingByOrientation(boolean isLandscape) {
        if (isLandscape) {
            // Relative padding, so start and end follow the layout direction. This replaces
            // whatever padding was set before.
            setPaddingRelative(mScreenLandScapePaddingStart,
                    mScreenLandScapePaddingTop,
                    mScreenLandScapePaddingEnd,
                    mScreenLandScapePaddingBottom);
        } else {
            setPaddingRelative(mScreenPortraitPaddingStart,
                    mScreenPortraitPaddingTop,
                    mScreenPortraitPaddingEnd,
                    mScreenPortraitPaddingBottom);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Checking on attach covers a view created after the last configuration change, which
        // receives no onConfigurationChanged call for it.
        checkOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the orientation is compared, so other configuration changes pass through to the
        // superclass without touching layout.
        checkOrientation(newConfig.orientation);
    }

    /**
     * Replaces each incoming spec before delegating to ImageView. MATCH_PARENT becomes EXACTLY the
     * parent size, WRAP_CONTENT becomes AT_MOST that size, a pixel value becomes EXACTLY that
     * value, and Integer.MIN_VALUE keeps the spec. Example: a landscape width of 48 px with a
     * parent spec of AT_MOST 300 is measured with EXACTLY 48.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size part of the parent spec is kept. Each rule below supplies its own mode.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Before the first attach mOrientation is 0, so the branch taken then depends on what
        // ScreenUtils.isLandscape returns for 0.
        if (ScreenUtils.isLandscape(mOrientation)) {
            if (mScreenLandScapeLayoutWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth,
                        MeasureSpec.EXACTLY);
            } else if (mScreenLandScapeLayoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth,
                        MeasureSpec.AT_MOST);
            } else if (mScreenLandScapeLayoutWidth == Integer.MIN_VALUE) {
                // Do nothing.
            } else {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenLandScapeLayoutWidth,
                        MeasureSpec.EXACTLY);
            }

            if (mScreenLandScapeLayoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(parentHeight,
                        MeasureSpec.EXACTLY);
            } else if (mScreenLandScapeLayoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(parentHeight,
                        MeasureSpec.AT_MOST);
            } else if (mScreenLandScapeLayoutHeight == Integer.MIN_VALUE) {
                // Do nothing.
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenLandScapeLayoutHeight,
                        MeasureSpec.EXACTLY);
            }
        } else {
            // The portrait branch applies the same four rules to the portrait sizes.
            if (mScreenPortraitLayoutWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth,
                        MeasureSpec.EXACTLY);
            } else if (mScreenPortraitLayoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth,
                        MeasureSpec.AT_MOST);
            } else if (mScreenPortraitLayoutWidth == Integer.MIN_VALUE) {
                // Do nothing.
            } else {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenPortraitLayoutWidth,
                        MeasureSpec.EXACTLY);
            }

            if (mScreenPortraitLayoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(parentHeight,
                        MeasureSpec.EXACTLY);
            } else if (mScreenPortraitLayoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(parentHeight,
                        MeasureSpec.AT_MOST);
            } else if (mScreenPortraitLayoutHeight == Integer.MIN_VALUE) {
                // Do nothing.
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mScreenPortraitLayoutHeight,
                        MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs after ImageView has measured and overrides its result, even an EXACTLY size.
        // Example: 120 by 80 becomes 80 by 80.
        if (mIsSquare) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (width != height) {
                int min = Math.min(width, height);
                setMeasuredDimension(min, min);
            }
        }
    }

    /**
     * Applies padding, then margins, then image for the given orientation. It does not update
     * mOrientation, so a direct call leaves onMeasure sizing by the stored orientation.
     */
    public void onOrientationChanged(boolean isLandscape) {
        updatePaddingByOrientation(isLandscape);
        updateMarginByOrientation(isLandscape);
        updateImageByOrientation(isLandscape);
    }
}
