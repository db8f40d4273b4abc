/*
 * Draws an app icon's background and foreground layers inside a rounded-rect outline that grows
 * from the icon's own box toward an end rect as a transition progresses. setIcon takes the
 * foreground and its layout size, which becomes the start of the reveal. update turns a progress
 * value into the outline and installs it as the view's clip. draw paints the view, then the
 * optional background and the shifted foreground, all under an extra path clip set through
 * setClipPath. recycle clears the drawables, path and outline so the view can be reused.
 */
package com.android.launcher3.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.android.launcher3.DeviceProfile;

import java.util.function.Supplier;

/**
 * A view that clips the icon of a launching (or closing) app into the window bounds during the
 * transition: the icon is revealed from its own bounds to the target rect.
 */
public class ClipIconView extends View implements ClipPathView {

    /**
     * Static, so every instance shares it; its contents only matter within a single call.
     */
    protected static final Rect sTmpRect = new Rect();

    /**
     * Read once in the constructor, so a later change of layout direction is not seen.
     */
    protected final boolean mIsRtl;
    /**
     * update interpolates the outline linearly from this rect (p = 0) to mEndRevealRect (p = 1).
     */
    protected final Rect mStartRevealRect = new Rect();
    protected final Rect mEndRevealRect = new Rect();
    /**
     * Current visible area in view coordinates; it backs both the clip outline and the hit test in
     * isTouchVisibleRegion.
     */
    protected final Rect mOutline = new Rect();
    /**
     * The base box that setBackgroundDrawableBounds scales around its center.
     */
    protected final Rect mFinalDrawableBounds = new Rect();
    protected Path mClipPath;
    protected Drawable mForeground;
    protected Drawable mBackground;
    protected boolean mIsAdaptiveIcon;
    protected boolean mIsSupportAdaptiveAnimation = true;
    protected float mTaskCornerRadius;
    /**
     * Canvas offset applied only while drawing the foreground.
     */
    protected float mFgTransX;
    protected float mFgTransY;
    protected android.animation.ValueAnimator mRevealAnimator;
    protected com.android.launcher3.folder.Folder mOpenFolder;

    public ClipIconView(Context context) {
        this(context, null);
    }

    public ClipIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIsRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /** Sets the icon to clip (a drawable with the layout of the floating view). */
    public void setIcon(Drawable drawable, int iconOffset, ViewGroup.MarginLayoutParams lp,
            boolean isOpening, DeviceProfile dp) {
        mForeground = drawable;
        mIsAdaptiveIcon = drawable instanceof android.graphics.drawable.AdaptiveIconDrawable;
        // With a null drawable the bounds are left alone, but the reveal start below is still set
        // from lp.
        if (drawable != null) {
            drawable.setBounds(0, 0, lp.width, lp.height);
            mFinalDrawableBounds.set(0, 0, lp.width, lp.height);
        }
        // The reveal starts from the full layout box, e.g. (0, 0, 120, 120) for 120x120 params.
        mStartRevealRect.set(0, 0, lp.width, lp.height);
        invalidate();
    }

    /** Scales the background drawable. */
    public void setBackgroundDrawableBounds(float scale, boolean isLandscape) {
        if (mBackground != null) {
            sTmpRect.set(mFinalDrawableBounds);
            // Half the extra size goes on each side, e.g. a 100-wide box at scale 1.5 gives dx =
            // 25 and bounds -25..125, centered; a scale below 1 gives a positive dx and shrinks
            // the box.
            int dx = (int) (sTmpRect.width() * (scale - 1) / 2);
            int dy = (int) (sTmpRect.height() * (scale - 1) / 2);
            sTmpRect.inset(-dx, -dy);
            mBackground.setBounds(sTmpRect);
        }
    }

    /**
     * Updates the clip for the progress: the outline goes from the icon bounds to the target
     * rect, with the corner radius.
     */
    public void update(FloatingIconView.IconLoadResult result, RectF targetRect, float progress,
            float startProgress, float cornerRadius, int offset, boolean isOpening, float scale,
            float minSize, ViewGroup.MarginLayoutParams lp, DeviceProfile dp,
            Supplier<Boolean> flagSupplier, boolean useWidth) {
        // Progress is renormalized to start at startProgress and clamped to [0, 1]: progress 0.6
        // with start 0.2 gives 0.4 / 0.8 = 0.5; the 0.0001 floor avoids dividing by zero when
        // startProgress is 1.
        float p = Math.max(0f, Math.min(1f, (progress - startProgress) / Math.max(0.0001f, 1f - startProgress)));
        // Each edge is interpolated and truncated to int, e.g. start left 0, end left -40 and p
        // 0.5 give -20.
        mOutline.left = (int) (mStartRevealRect.left + (mEndRevealRect.left - mStartRevealRect.left) * p);
        mOutline.top = (int) (mStartRevealRect.top + (mEndRevealRect.top - mStartRevealRect.top) * p);
        mOutline.right = (int) (mStartRevealRect.right + (mEndRevealRect.right - mStartRevealRect.right) * p);
        mOutline.bottom = (int) (mStartRevealRect.bottom + (mEndRevealRect.bottom - mStartRevealRect.bottom) * p);
        // Kept in a field so the provider below reads the latest radius whenever the outline is
        // queried.
        mTaskCornerRadius = cornerRadius;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(mOutline, mTaskCornerRadius);
            }
        });
        setClipToOutline(true);
        // Makes the view ask the provider again; without it the clip keeps the outline from an
        // earlier frame.
        invalidateOutline();
        invalidate();
    }

    public void update(FloatingIconView.IconLoadResult result, RectF targetRect, float progress,
            float startProgress, float cornerRadius, int offset, boolean isOpening,
            View floatingView, DeviceProfile dp, Supplier<Boolean> flagSupplier, boolean useWidth) {
        // The cast throws ClassCastException if the floating view uses another params type.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) floatingView.getLayoutParams();
        // Scale is the larger target-to-layout ratio, never below 1, e.g. a 100x100 layout and a
        // 300x200 target give max(3, 2) = 3; Math.max(1, ...) keeps a zero size from dividing by
        // zero.
        float scale = Math.max(1f, Math.max(targetRect.width() / Math.max(1, lp.width),
                targetRect.height() / Math.max(1, lp.height)));
        // The smaller side of the layout is passed on as minSize.
        update(result, targetRect, progress, startProgress, cornerRadius, offset, isOpening, scale,
                Math.min(lp.width, lp.height), lp, dp, flagSupplier, useWidth);
    }

    /** Whether the touch falls inside the visible (clipped) part of the icon. */
    /** Ends the running reveal animation at once (the icon shows fully revealed). */
    public void endReveal() {
        // end() jumps the animator to its final value; clearing the field makes a second call do
        // nothing.
        if (mRevealAnimator != null) {
            mRevealAnimator.end();
            mRevealAnimator = null;
        }
    }

    public void setRevealAnimator(android.animation.ValueAnimator revealAnimator) {
        mRevealAnimator = revealAnimator;
    }

    /** Notes the folder open when the animation starts (the icon may belong to it), or null. */
    public void updateFolderMessage(com.android.launcher3.folder.Folder openFolder) {
        mOpenFolder = openFolder;
    }

    public com.android.launcher3.folder.Folder getOpenFolder() {
        return mOpenFolder;
    }

    /**
     * Event coordinates are relative to this view, matching mOutline; they are truncated to int
     * first.
     */
    public boolean isTouchVisibleRegion(MotionEvent event) {
        return mOutline.contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public void setClipPath(Path clipPath) {
        // A null path removes the extra clip in draw.
        mClipPath = clipPath;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Saved before clipping and translating so restoreToCount undoes both for the caller's
        // canvas.
        int count = canvas.save();
        if (mClipPath != null) {
            canvas.clipPath(mClipPath);
        }
        // The view's own drawing comes first, so the icon layers land on top of it.
        super.draw(canvas);
        if (mBackground != null) {
            mBackground.draw(canvas);
        }
        if (mForeground != null) {
            // The translation is applied after the background is drawn, so it moves only the
            // foreground.
            canvas.translate(mFgTransX, mFgTransY);
            mForeground.draw(canvas);
        }
        canvas.restoreToCount(count);
    }

    /** Draws without the icon layers (subclasses draw their own). */
    protected void superDraw(Canvas canvas) {
        // Skips the path clip and both icon layers.
        super.draw(canvas);
    }

    /** Drops the drawables for reuse of the view. */
    public void recycle() {
        mForeground = null;
        mBackground = null;
        mClipPath = null;
        mOutline.setEmpty();
        // Drops the outline clip that update installed.
        setOutlineProvider(null);
        setClipToOutline(false);
    }
}
