/*
 * Holds the size, offset and scale of a folder icon's background and turns them into bounds. The
 * setup overloads fix the resting size and offset, the scale animator changes mScale, and
 * getBounds grows the rectangle around its centre by that scale. The same object draws in two
 * places: under its icon view and, once delegateDrawing has registered it, as a cell drawing of a
 * cell layout; invalidate redraws both. animateToAccept registers with the layout as its animation
 * starts, and animateToRest shrinks back and unregisters when it ends. Nothing is drawn here until
 * getBgDrawable yields a drawable.
 */
package com.android.launcher3.folder;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.views.ActivityContext;
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties;

/**
 * The background of a folder icon, also drawn by a cell layout (as its delegated drawing) while
 * an item is dragged over a cell to create or join a folder. It scales up to accept a drop and
 * back down to rest.
 */
public class PreviewBackground extends CellLayout.DelegatedCellDrawing {

    /**
     * At the accepting scale the background grows by a fifth in each direction, and
     * getScaleProgress maps this value to 1.
     */
    private static final float ACCEPT_SCALE_FACTOR = 1.20f;
    private static final long SCALE_DURATION = 100;

    /** Where the preview items start inside the icon. */
    public int basePreviewOffsetX;
    public int basePreviewOffsetY;
    public int previewSize;
    public int mPreviewSizeX;
    public int mPreviewSizeY;
    public int mLeftPadding;
    public int mTopPadding;
    protected float mStrokeWidth;

    /**
     * The icon view redrawn on each change; when it is null, only the cell layout is redrawn.
     */
    protected View mInvalidateDelegate;
    /**
     * Set while a cell layout draws this background and null otherwise, which is what
     * drawingDelegated reports.
     */
    protected CellLayout mDrawingDelegate;
    public int mDelegateSpanX = 1;
    public int mDelegateSpanY = 1;

    /**
     * Current scale, 1 at rest; the animator in animateScale writes it, and every offset and bound
     * below is derived from it.
     */
    public float mScale = 1f;
    /** Share of the preview size the styled background covers (1: all of it). */
    public float mStyleBoundFactor = 1f;
    protected ValueAnimator mScaleAnimator;
    /**
     * Set to false once the cell layout stops drawing the background.
     */
    public boolean isClipping = true;

    public PreviewBackground() {
    }

    /** Sizes the background for an icon of {@code availableSpaceX} wide, {@code topPadding} down. */
    public void setup(Context context, ActivityContext activity, View invalidateDelegate,
            int availableSpaceX, int topPadding) {
        mInvalidateDelegate = invalidateDelegate;
        // The preview is at most the profile's folder icon size and shrinks to fit narrower space.
        // With 200 px of space and a 150 px icon it is 150 px, leaving 25 px on each side as
        // basePreviewOffsetX.
        previewSize = Math.min(availableSpaceX, activity.getDeviceProfile().folder().getFolderIconSizePx());
        mPreviewSizeX = previewSize;
        mPreviewSizeY = previewSize;
        basePreviewOffsetX = (availableSpaceX - previewSize) / 2;
        basePreviewOffsetY = topPadding;
        invalidate();
    }

    /** {@link #setup(Context, ActivityContext, View, int, int)} with the offsets given. */
    public void setup(Context context, ActivityContext activity, View invalidateDelegate,
            int basePreviewOffsetX, int basePreviewOffsetY, int folderIconSize) {
        // The caller's size is used as given, with no clamp to the available space, and the
        // preview is square.
        mInvalidateDelegate = invalidateDelegate;
        previewSize = folderIconSize;
        mPreviewSizeX = folderIconSize;
        mPreviewSizeY = folderIconSize;
        this.basePreviewOffsetX = basePreviewOffsetX;
        this.basePreviewOffsetY = basePreviewOffsetY;
        invalidate();
    }

    /** Sizes a background that spans {@code createSpanXY} cells, with the given paddings. */
    public void setup(Context context, ActivityContext activity, View invalidateDelegate,
            int availableSpaceX, int availableSpaceY, int leftPadding, int topPadding,
            int[] createSpanXY) {
        mLeftPadding = leftPadding;
        mTopPadding = topPadding;
        // The square setup runs first, and after it only the height may grow. With a 150 px
        // preview, 300 px of height and 20 px top padding, mPreviewSizeY becomes 280 while the
        // width stays 150.
        setup(context, activity, invalidateDelegate, availableSpaceX, topPadding);
        mPreviewSizeY = Math.max(mPreviewSizeY, availableSpaceY - topPadding);
    }

    public int getOffsetX() {
        // Moves left by half the growth so the scaling stays centred. An offset of 10, a width of
        // 100 and a scale of 1.2 give 10 - 10 = 0, and getBounds then spans 0 to 120. Truncating
        // to int can leave one pixel of asymmetry.
        return basePreviewOffsetX - (int) ((mScale - 1f) * mPreviewSizeX / 2);
    }

    public int getOffsetY() {
        return basePreviewOffsetY - (int) ((mScale - 1f) * mPreviewSizeY / 2);
    }

    /** How far the background has grown to accept a drop, from 0 to 1. */
    public float getScaleProgress() {
        // Scale 1 gives 0 and ACCEPT_SCALE_FACTOR gives 1, while a half-grown 1.1 gives about 0.5.
        // Scales outside that range fall outside 0..1 and are not clamped.
        return (mScale - 1f) / (ACCEPT_SCALE_FACTOR - 1f);
    }

    /** The bounds of the background in the icon. */
    public void getBounds(Rect outBounds) {
        int left = getOffsetX();
        int top = getOffsetY();
        outBounds.set(left, top, left + (int) (mPreviewSizeX * mScale),
                top + (int) (mPreviewSizeY * mScale));
    }

    /** Recomputes the bounds after the icon's size changed. */
    public void updateBgBounds() {
        invalidate();
    }

    /** True when the point lies in the background. */
    public boolean contains(float x, float y) {
        // Makes a new Rect on each call. The float point is truncated toward zero before the test,
        // and Rect.contains leaves out the right and bottom edges.
        Rect bounds = new Rect();
        getBounds(bounds);
        return bounds.contains((int) x, (int) y);
    }

    public Drawable getBgDrawable() {
        // Returns null here, so drawBackground draws nothing unless an override supplies a
        // drawable.
        return null;
    }

    public Drawable getNormalDrawable(Context context) {
        return null;
    }

    public OplusBlurProperties getBlurProp() {
        return null;
    }

    /** Lets go of the blurred background. */
    public void recycleBlurBackground() {
    }

    public void invalidate() {
        // Both views are redrawn because either one may be painting this background at that
        // moment.
        if (mInvalidateDelegate != null) {
            mInvalidateDelegate.invalidate();
        }
        if (mDrawingDelegate != null) {
            mDrawingDelegate.invalidate();
        }
    }

    /** Draws the background of the icon {@code delegate}. */
    public void drawBackground(Canvas canvas, View delegate) {
        // The delegate view is not used here; the drawable is placed at the current, possibly
        // scaled, bounds.
        Drawable bg = getBgDrawable();
        if (bg == null) {
            return;
        }
        Rect bounds = new Rect();
        getBounds(bounds);
        bg.setBounds(bounds);
        bg.draw(canvas);
    }

    /** Draws the outline of the background. */
    public void drawBackgroundStroke(Canvas canvas) {
    }

    @Override
    public void drawUnderItem(Canvas canvas) {
        // Reached from the cell layout's delegated drawing pass, with the icon view passed on as
        // the delegate.
        drawBackground(canvas, mInvalidateDelegate);
    }

    /** Draws under the item {@code view} of the cell layout. */
    public void drawUnderItem(Canvas canvas, View view) {
        drawUnderItem(canvas);
    }

    @Override
    public void drawOverItem(Canvas canvas) {
    }

    /** The cell layout draws this background at the given cell until it is cleared. */
    public void delegateDrawing(CellLayout delegate, int cellX, int cellY, int spanX, int spanY) {
        // Registering only when the layout changes keeps this background from being added to one
        // layout twice; a repeat call just updates the cell and span.
        if (mDrawingDelegate != delegate) {
            delegate.addDelegatedCellDrawing(this);
        }
        mDrawingDelegate = delegate;
        // The cell fields are inherited from the cell drawing base, and animateToRest reads them
        // back.
        mDelegateCellX = cellX;
        mDelegateCellY = cellY;
        mDelegateSpanX = spanX;
        mDelegateSpanY = spanY;
        invalidate();
    }

    public void delegateDrawing(CellLayout delegate, int cellX, int cellY) {
        delegateDrawing(delegate, cellX, cellY, 1, 1);
    }

    /** The cell layout stops drawing this background. */
    /** Whether a cell layout draws this background for the icon. */
    public boolean drawingDelegated() {
        return mDrawingDelegate != null;
    }

    public void clearDrawingDelegate() {
        // Unregisters before nulling the field, so the layout stops calling drawUnderItem on this
        // object. When no layout is registered, this step does nothing.
        if (mDrawingDelegate != null) {
            mDrawingDelegate.removeDelegatedCellDrawing(this);
        }
        mDrawingDelegate = null;
        isClipping = false;
        invalidate();
    }

    /** Grows or shrinks the background to {@code scale}. */
    public void animateScale(float scale, Runnable onStart, Runnable onEnd) {
        // Cancelling first leaves a single animator writing mScale. A cancelled Android animator
        // still fires onAnimationEnd, so an interrupted animation's onEnd runs before this one
        // starts.
        cancelScaleAnimator();
        // Starting from the current scale lets an interrupted animation carry on smoothly: going
        // from 1.1 toward 1, fraction 0.5 gives 1.05.
        final float from = mScale;
        mScaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        mScaleAnimator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            mScale = from + (scale - from) * fraction;
            invalidate();
        });
        mScaleAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                if (onStart != null) {
                    onStart.run();
                }
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
                // Cleared so that cancelScaleAnimator has nothing left to cancel once this
                // animation has ended.
                mScaleAnimator = null;
            }
        });
        mScaleAnimator.setDuration(getAnimateScaleDuration());
        mScaleAnimator.start();
    }

    protected long getAnimateScaleDuration() {
        return SCALE_DURATION;
    }

    public void cancelScaleAnimator() {
        if (mScaleAnimator != null) {
            mScaleAnimator.cancel();
        }
    }

    /** An item is over the cell: the background grows to show it would be accepted. */
    public void animateToAccept(CellLayout cl, int cellX, int cellY, int spanX, int spanY) {
        // Registration happens when the animation starts, so the cell layout draws the background
        // from the first grown frame.
        animateScale(ACCEPT_SCALE_FACTOR,
                () -> delegateDrawing(cl, cellX, cellY, spanX, spanY), null);
    }

    public void animateToAccept(CellLayout cl, int cellX, int cellY) {
        animateToAccept(cl, cellX, cellY, 1, 1);
    }

    /** The item left: the background shrinks back and stops being drawn by the cell layout. */
    public void animateToRest() {
        // Layout, cell and span are copied before animateScale cancels any running animation,
        // whose onEnd may clear the delegate. onStart then registers again with the copied cell so
        // the shrink stays visible, and the end unregisters.
        final CellLayout cl = mDrawingDelegate;
        final int cellX = mDelegateCellX;
        final int cellY = mDelegateCellY;
        final int spanX = mDelegateSpanX;
        final int spanY = mDelegateSpanY;
        animateScale(1f, () -> {
            if (cl != null) {
                delegateDrawing(cl, cellX, cellY, spanX, spanY);
            }
        }, this::clearDrawingDelegate);
    }

    /** Called when the background was added to its icon. */
    public void onAdded() {
    }

    @Override
    public String toString() {
        return "PreviewBackground{cell=" + mDelegateCellX + "," + mDelegateCellY
                + ", scale=" + mScale + "}";
    }
}
