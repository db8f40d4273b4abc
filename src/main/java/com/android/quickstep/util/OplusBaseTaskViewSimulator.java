/*
 * Holds extra state for the task view simulator: flags that change how the window is drawn during
 * a gesture, animated scale and lift values, and rects and matrices saved from the last frame
 * before the gesture ended. Most methods only set or return these fields. The lift property is
 * also given the ignore-translate flag and the dragging max progress, so it stays in step with the
 * fields here. Code that applies the simulation reads the protected fields.
 */
package com.android.quickstep.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The phone maker's part of {@link TaskViewSimulator}: the values its gesture code reads and sets
 * on the simulated task view besides the shared ones.
 */
public class OplusBaseTaskViewSimulator {
    /** Whether the surface of the app is hidden while it is simulated. */
    public boolean needHideSurface;
    /** Whether the recorded x of the window is used instead of the computed one. */
    public boolean needUseRecordX;
    public boolean needAdjustWindowClipRect;
    /** The scale of the running task view in recents. */
    public final com.android.quickstep.AnimatedFloat runningTaskViewScale =
            new com.android.quickstep.AnimatedFloat(() -> { }, 1f);
    /** The x shift of the grid tasks while the app goes to recents. */
    public float gridTasksAppToRecentsTranslationX;
    /** The gesture progress last given, and whether the simulator applied it to the surface. */
    protected float mCurrentProgress;
    /**
     * Tells whether mCurrentProgress was applied to the surface; the two progress setters below
     * always set both fields together.
     */
    protected boolean mCurrentProgressApplied;
    /** Where the card of the task would be, in the panel's coordinates. */
    public final Rect mThumbnailPosition = new Rect();
    /**
     * Filled only by initEndRectForFullScreenAppToRecents, which copies the values of the given
     * rect, so later changes to the caller's rect do not reach it.
     */
    public final RectF endRectForFullScreenAppToRecents = new RectF();
    /**
     * Kept from the last frame before the gesture ended: the thumbnail position mapped through
     * the window matrix, the window's clip and the real window rect; the snapshot of the task
     * starts from them.
     */
    public final RectF thumbnailPositionAfterMatrix = new RectF();
    /**
     * Returned as is by getAdjustedWindowClipRect, so callers get this same object, not a copy.
     */
    public final Rect actualClipRectBeforeGestureEnd = new Rect();
    public final Rect realWindowRect = new Rect();
    /** The window's lift while dragged, and the curve that maps the drag progress onto it. */
    public final com.android.quickstep.AnimatedFloat taskViewTransY =
            new com.android.quickstep.AnimatedFloat();
    /**
     * Is told the ignore-translate flag and the max progress whenever they are set on this object,
     * so both places hold the same values.
     */
    public final com.oplus.quickstep.utils.TranslationYProperty<com.android.quickstep.AnimatedFloat>
            transYProperty = new com.oplus.quickstep.utils.TranslationYProperty<>("taskViewTransY");
    protected boolean mIgnoreTranslate;
    protected boolean mIsGridTask;
    protected boolean mNeedAdjustWindowMatrix;
    /**
     * Starts at 1, the end of a normal drag, until updateDraggingMaxProgress changes it.
     */
    protected float mDraggingMaxProgress = 1f;
    /**
     * Final and handed out by the getters below, so callers see these live objects rather than
     * copies.
     */
    protected final Matrix mActualMatrixBeforeGestureEnd = new Matrix();
    protected final Matrix mNonDirectApplyMatrixBeforeGestureEnd = new Matrix();

    /** The split bounds when the simulated task is one side of a staged split, else null. */
    public com.android.launcher3.util.SplitConfigurationOptions.SplitBounds stagedSplitBounds;

    /** Stretches the recents view on its secondary axis; the task view simulator applies it. */
    public void setRecentsViewSecondaryScale(float scale) {
    }

    public void setNeedHideSurface(boolean hide) {
        needHideSurface = hide;
    }

    public boolean getNeedHideSurface() {
        return needHideSurface;
    }

    public void setIgnoreTranslate(boolean ignore) {
        mIgnoreTranslate = ignore;
        // Passed on to the lift property, so both hold the same flag.
        transYProperty.setIgnoreTranslate(ignore);
    }

    public void setIsGridTask(boolean isGridTask) {
        mIsGridTask = isGridTask;
    }

    public void setNeedAdjustWindowMatrix(boolean need) {
        // This form leaves the target page as it was.
        mNeedAdjustWindowMatrix = need;
    }

    /** The page the window's matrix is adjusted to, once the gesture has ended (-1 for none). */
    protected int mAdjustWindowMatrixTargetPage = -1;

    /** As above, adjusting the window to the card of [targetPageIndex] in [recentsView]. */
    public void setNeedAdjustWindowMatrix(boolean need,
            com.android.quickstep.views.OplusRecentsViewImpl<?, ?> recentsView, int targetPageIndex) {
        mNeedAdjustWindowMatrix = need;
        // The target page is kept only when adjusting and a recents view is given; need set to
        // true with a null view still gives -1.
        mAdjustWindowMatrixTargetPage = need && recentsView != null ? targetPageIndex : -1;
    }

    /** The progress past which a drag meets resistance. */
    public void updateDraggingMaxProgress(float maxProgress) {
        mDraggingMaxProgress = maxProgress;
        transYProperty.setMaxProgress(maxProgress);
    }

    /** The window's clip as last drawn before the gesture ended. */
    public Rect getAdjustedWindowClipRect() {
        return actualClipRectBeforeGestureEnd;
    }

    public Matrix getActualMatrixBeforeGestureEnd() {
        return mActualMatrixBeforeGestureEnd;
    }

    public Matrix getNonDirectApplyMatrixBeforeGestureEnd() {
        return mNonDirectApplyMatrixBeforeGestureEnd;
    }

    public void resetGridTasksAppToRecentsTranslationX() {
        gridTasksAppToRecentsTranslationX = 0f;
    }

    public void setCurrentProgressWhenApply(float progress) {
        mCurrentProgress = progress;
        mCurrentProgressApplied = true;
    }

    public void setCurrentProgressWhenNonApply(float progress) {
        mCurrentProgress = progress;
        mCurrentProgressApplied = false;
    }

    /** Sets the end rect of an app going full screen to recents. */
    public void initEndRectForFullScreenAppToRecents(RectF endRect) {
        endRectForFullScreenAppToRecents.set(endRect);
    }
}
