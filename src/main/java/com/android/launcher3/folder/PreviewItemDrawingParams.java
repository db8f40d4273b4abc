/*
 * Holds the position, scale, visibility, drawable and dot state of one item drawn in a folder
 * icon's preview. The constructors and update write translation and scale and record the same
 * values as base values. copy and clone build a new instance through the ten-argument constructor,
 * which shares the drawable, item, anim and dotInfo references. Only the four-argument constructor
 * sets up the alpha animator to write values from 0 to 255 into the current drawable.
 */
package com.android.launcher3.folder;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;

/**
 * Used to pass around parameters for drawing items in the preview for FolderIcon.
 */
public class PreviewItemDrawingParams
{
    private static final String TAG = "PreviewItemDrawingParams";
    public int index;
    public Drawable drawable;
    public WorkspaceItemInfo item;
    public float transX;
    public float transY;
    public float scale; //绘制后图标的缩放参数
    /**
     * The three base fields are a snapshot of transX, transY and scale, retaken by every
     * constructor and by the indexed update, so they match the current values until other code
     * changes the current ones.
     */
    public float baseTransX;
    public float baseTransY;
    public float baseScale;  //绘制前图层的缩放参数
    public boolean hidden;
    public FolderPreviewItemAnim anim;
    public boolean skipGetDrawable;
    public DotInfo dotInfo;
    /**
     * Default 255 is fully opaque on the 0 to 255 scale that Drawable.setAlpha uses.
     */
    public int alpha = 255;

    public boolean needIconChangeAnim = false;
    public float mSingeDotScale = 1;
    public float mSingeDotAlpha = 255;
    public boolean mNeedAlphaAnim = false;
    public boolean mDotAnimIsRunning = false;
    public boolean mIsSplitStackedDrawable = false;      //icon is stacked on desktop page
    public boolean mHideDot = false;
    /**
     * Each instance gets its own animator from this initializer. Only the four-argument
     * constructor sets its duration, interpolator and listener; the ten-argument constructor used
     * by copy and clone leaves them unset.
     */
    public ValueAnimator mAlphaAnimator = ValueAnimator.ofInt(0, 255);

    /** The scale of the item's single dot (mSingeDotScale), as the dotScale property. */
    public float getDotScale() {
        return mSingeDotScale;
    }

    public void setDotScale(float dotScale) {
        mSingeDotScale = dotScale;
    }

    public PreviewItemDrawingParams(int index, float transX, float transY, float scale) {
        this.index = index;
        this.transX = transX;
        this.transY = transY;
        this.scale = scale;
        baseTransX = transX;
        baseTransY = transY;
        baseScale = scale;
        mAlphaAnimator.setDuration(600);
        mAlphaAnimator.setInterpolator(Interpolators.DEACCEL_2);
        // Applies the animated alpha to the drawable
        mAlphaAnimator.addUpdateListener(animation -> {
            // ofInt yields Integer values, so the cast holds. The null check skips frames while no
            // drawable is attached.
            if (drawable != null && animation.getAnimatedValue() != null) {
                drawable.setAlpha((Integer) animation.getAnimatedValue());
            }
        });
    }

    //复制
    public PreviewItemDrawingParams copy() {
        // The base fields become the current trans and scale values, not this instance's base
        // values. alpha, the dot-animation fields and mIsSplitStackedDrawable go back to their
        // defaults.
        return new PreviewItemDrawingParams(this.index, this.transX, this.transY, this.scale,
                this.drawable, this.hidden, this.anim, this.item, this.skipGetDrawable, this.dotInfo);
    }

    public String title() {
        // A missing item gives "item.title=" with nothing after it.
        return "item.title=" + (item != null ? item.title : "");
    }

    @Override
    public String toString() {
        return "{class=" + this.getClass().getSimpleName() + "," +
                title() + "," +
                "index=" + index + ',' +
                "transX=" + transX + ',' +
                "transY=" + transY + ',' +
                "hide=" + hidden + ',' +
                "mIsSplitStackedDrawable=" + mIsSplitStackedDrawable + ',' +
                "scale=" + scale + ',' +
                "alpha=" + alpha +
                "}";
    }

    /** As the indexed form, keeping the index. */
    public PreviewItemDrawingParams(float transX, float transY, float scale) {
        this(0, transX, transY, scale);
    }

    /** As the indexed form, keeping the index. */
    public void update(float transX, float transY, float scale) {
        // For example, after the constructor at index 3, update(5f, 6f, 0.8f) keeps index 3 and
        // also resets the base values to 5, 6 and 0.8.
        update(index, transX, transY, scale);
    }

    public void update(int index, float transX, float transY, float scale) {
        this.index = index;
        this.transX = transX;
        this.transY = transY;
        this.scale = scale;
        baseTransX = transX;
        baseTransY = transY;
        baseScale = scale;
    }

    @Override
    public PreviewItemDrawingParams clone() throws CloneNotSupportedException {
        // Builds exactly what copy builds; it does not call super.clone, so it never throws.
        return new PreviewItemDrawingParams(this.index, this.transX, this.transY, this.scale,
                this.drawable, this.hidden, this.anim, this.item, this.skipGetDrawable, this.dotInfo);
    }

    public PreviewItemDrawingParams(int index, float transX, float transY, float scale,
                                    Drawable drawable, boolean hidden, FolderPreviewItemAnim anim,
                                    WorkspaceItemInfo item, boolean skipGetDrawable, DotInfo dotInfo) {
        this.index = index;
        this.transX = transX;
        this.transY = transY;
        this.scale = scale;
        this.baseTransX = transX;
        this.baseTransY = transY;
        this.baseScale = scale;
        // Stores the same references rather than duplicates, so a change to the drawable, for
        // example its alpha, shows in both instances.
        this.drawable = drawable;
        this.hidden = hidden;
        this.anim = anim;
        this.item = item;
        this.skipGetDrawable = skipGetDrawable;
        this.dotInfo = dotInfo;
    }


}
