/*
 * Computes the matrix that places the running app's surface between full screen and its card in
 * recents during a gesture. Callers feed in the device profile, the rotations, the running target
 * and the AnimatedFloat values. ensureLayout lazily derives the card rect from the window bounds
 * and caches it until setDp, setLayoutRotation, setPreview or setOrientationState clear
 * mLayoutValid. updateMatrix combines progress, scroll, translations and panel scale into mMatrix
 * and the current rect, and getCurrentRect, getCurrentMatrix and apply each rebuild it before use;
 * apply then writes that matrix to the running target's leash through TransformParams.
 */
package com.android.quickstep.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;

import com.android.launcher3.DeviceProfile;
import com.android.quickstep.AnimatedFloat;
import com.android.quickstep.BaseActivityInterface;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

/**
 * Works out, during a gesture, where the running app's window must be drawn so that it lines up
 * with the task view it becomes in recents: the window is scaled from full screen (progress 0)
 * into the task rect (progress 1), scaled with the panel and moved by its scroll.
 */
public class TaskViewSimulator extends OplusBaseTaskViewSimulator {

    /**
     * As updateMatrix reads it, 1 keeps the window at full screen and 0 puts it in the card.
     */
    public final AnimatedFloat fullScreenProgress = new AnimatedFloat();
    public final AnimatedFloat recentsViewScale = new AnimatedFloat();
    public final AnimatedFloat recentsViewScroll = new AnimatedFloat();
    public final AnimatedFloat recentsViewSecondaryTranslation = new AnimatedFloat();
    public final AnimatedFloat taskPrimaryTranslation = new AnimatedFloat();
    public final AnimatedFloat taskSecondaryTranslation = new AnimatedFloat();
    public final AnimatedFloat windowRadiusScale = new AnimatedFloat();

    protected final Context mContext;
    protected final BaseActivityInterface<?, ?> mSizeStrategy;
    private RecentsOrientedState mOrientationState;
    private final com.android.quickstep.views.TaskView.FullscreenDrawParams mCurrentFullscreenParams;
    private Matrix mWindowExpectedFinalMatrix;
    private final Rect mTaskRect = new Rect();
    private final RectF mCurrentRect = new RectF();
    private final Matrix mMatrix = new Matrix();
    private final Matrix mWindowToHome = new Matrix();
    private DeviceProfile mDp;
    private RemoteAnimationTargetCompat mRunningTarget;
    private final Rect mRunningTargetBounds = new Rect();
    private boolean mLayoutValid;
    private float mCurrentCornerRadius;
    private float mRecentsViewSecondaryScale = 1f;
    private float mMinimumScale;
    /** Told the window matrix each time {@link #apply} builds the surface params; may be null. */
    private java.util.function.Consumer<Matrix> mOnBuildTargetParamsStartListener;

    public TaskViewSimulator(Context context, BaseActivityInterface<?, ?> sizeStrategy) {
        mContext = context;
        mSizeStrategy = sizeStrategy;
        // A default state with a no-op consumer, used until setOrientationState supplies the
        // recents view's own.
        mOrientationState = new RecentsOrientedState(context, (BaseActivityInterface) sizeStrategy, rotation -> { });
        // recentsViewScale starts at 1 so that getParentScale leaves the window unscaled before
        // any animation sets it.
        recentsViewScale.value = 1f;
        windowRadiusScale.value = 1f;
        mCurrentFullscreenParams =
                new com.android.quickstep.views.OplusTaskViewImpl.OplusFullscreenDrawParams(context);
    }

    /** The window ends with the split screen's corner radius (a task of a split pair). */
    public void forceUseSplitScreenWindowCornerRadius() {
        ((com.android.quickstep.views.OplusTaskViewImpl.OplusFullscreenDrawParams)
                mCurrentFullscreenParams).forceUseSplitScreenCornerRadius();
    }

    /** Takes the orientation of the recents view (null keeps the current one). */
    public void setOrientationState(RecentsOrientedState orientationState) {
        if (orientationState != null) {
            // A new state may carry other rotations, so the cached layout is dropped.
            mOrientationState = orientationState;
            mLayoutValid = false;
        }
    }

    /** The draw params of the simulated card at the current progress. */
    public com.android.quickstep.views.TaskView.FullscreenDrawParams getCurrentFullscreenParams() {
        // Brings the params up to the current progress before handing them out.
        updateMatrix();
        return mCurrentFullscreenParams;
    }

    /**
     * The corner radius a full-screen app ends with in recents: the radius of its card there
     * (the running task view's, else the simulated card's).
     */
    public float getFullScreenAppToRecentEndRadius(com.android.quickstep.views.TaskView runningTaskView) {
        if (runningTaskView != null) {
            // The running task view's own params take precedence over the simulated ones.
            return runningTaskView.getCurrentFullscreenParams().mCornerRadius;
        }
        return mCurrentFullscreenParams.mCornerRadius;
    }

    /** The window's matrix at the end of an app-to-recents gesture, once that end is known. */
    public Matrix getWindowExpectedFinalMatrix() {
        return mWindowExpectedFinalMatrix;
    }

    /** Where each panoramic app window goes now: the simulated card's rect and corners. */
    public android.util.SparseArray<FlexibleWindowTargetPos> getPanoramicAppApplyPosition(
            RemoteAnimationTargetCompat[] panoramicApps) {
        return getPanoramicAppApplyPosition(panoramicApps, false);
    }

    /** As above; [force] also answers when the simulated layout is not valid yet. */
    public android.util.SparseArray<FlexibleWindowTargetPos> getPanoramicAppApplyPosition(
            RemoteAnimationTargetCompat[] panoramicApps, boolean force) {
        // Returns null when there are no apps, or before a layout exists unless [force] is set;
        // with [force], getCurrentRect lays out first.
        if (panoramicApps == null || panoramicApps.length == 0 || (!force && !mLayoutValid)) {
            return null;
        }
        RectF rect = getCurrentRect();
        android.util.SparseArray<FlexibleWindowTargetPos> positions = new android.util.SparseArray<>();
        for (RemoteAnimationTargetCompat app : panoramicApps) {
            // Every panoramic app gets its own copy of the same current rect; when a task id
            // repeats, the last entry wins.
            positions.put(app.taskId,
                    new FlexibleWindowTargetPos(new RectF(rect), mCurrentCornerRadius, 1f, 0f));
        }
        return positions;
    }

    /** Sets the translation-Y curve for going to recents (true) or back to tracking the finger. */
    public void adjustTransYPropertyState(boolean goingToRecents) {
        if (goingToRecents) {
            transYProperty.setGoingToRecents(true);
        } else {
            transYProperty.reset();
        }
    }

    /**
     * Adds the window's way from full screen into the card to [pa], through [interpolator];
     * [withTranslationY] also lifts it along the translation-Y curve.
     */
    public void addAppToOverviewAnim(com.android.launcher3.anim.PendingAnimation pa,
            android.animation.TimeInterpolator interpolator, boolean withTranslationY) {
        // Runs the progress from 1 (full screen) to 0 (the card).
        pa.addFloat(fullScreenProgress, AnimatedFloat.VALUE, 1f, 0f, interpolator);
        if (withTranslationY) {
            pa.addFloat(taskViewTransY, transYProperty, 0f, mDraggingMaxProgress, interpolator);
        }
    }

    public RecentsOrientedState getOrientationState() {
        return mOrientationState;
    }

    public void setDp(DeviceProfile dp) {
        mDp = dp;
        mLayoutValid = false;
    }

    public void checkAndUpdateDeviceProfile(DeviceProfile dp) {
        // Compared by identity, so passing the same profile again keeps the cached layout.
        if (dp != null && dp != mDp) {
            setDp(dp);
        }
    }

    public void setLayoutRotation(int touchRotation, int displayRotation) {
        mOrientationState.update(touchRotation, displayRotation);
        mLayoutValid = false;
    }

    /** The app window the simulated card stands for. */
    public void setPreview(RemoteAnimationTargetCompat runningTarget) {
        mRunningTarget = runningTarget;
        // Without a configuration the earlier bounds are kept; if those are empty, ensureLayout
        // falls back to the device profile size.
        if (runningTarget != null && runningTarget.taskInfo != null
                && runningTarget.taskInfo.configuration != null) {
            mRunningTargetBounds.set(runningTarget.taskInfo.configuration.windowConfiguration.getBounds());
        }
        mLayoutValid = false;
    }

    /** The shift of the card from its laid-out task rect (the grid moves cards), in pixels. */
    private int mTaskRectTranslationX;
    private int mTaskRectTranslationY;
    /** The scale the card shows at now (a stacked card), applied around the card's centre. */
    private float mCurrentScale = 1f;
    /** Whether the window sits away from the screen's origin (the second task of a pair). */
    private boolean mWindowPositionOffset;

    /**
     * Not part of the cached layout: each updateMatrix reads it afresh, so no invalidation is
     * needed; the same holds for setCurrentScale.
     */
    public void setTaskRectTranslation(int x, int y) {
        mTaskRectTranslationX = x;
        mTaskRectTranslationY = y;
    }

    public void setCurrentScale(float scale) {
        mCurrentScale = scale;
    }

    private boolean mHasScalePivot;
    private float mScalePivotX;
    private float mScalePivotY;

    /** The point the current scale of the running task view applies around. */
    public void setRunningTaskViewScalePivot(float x, float y) {
        mHasScalePivot = true;
        mScalePivotX = x;
        mScalePivotY = y;
    }

    /** The task rect the window goes into (a copy). */
    public Rect calculateTaskRect() {
        // Returns a copy so that callers cannot alter the cached rect.
        ensureLayout();
        return new Rect(mTaskRect);
    }

    public void setWindowPositionOffset(boolean offset) {
        mWindowPositionOffset = offset;
    }

    public void setScroll(float scroll) {
        recentsViewScroll.value = scroll;
    }

    @Override
    public void setRecentsViewSecondaryScale(float scale) {
        mRecentsViewSecondaryScale = scale;
    }

    public boolean isLayoutValid() {
        return mLayoutValid;
    }

    /** The task rect the window goes into, as the size strategy lays tasks out. */
    private void ensureLayout() {
        if (mLayoutValid) {
            return;
        }
        // With no bounds and no profile, the bounds stay empty and the card collapses to an empty
        // rect at the origin.
        if (mRunningTargetBounds.isEmpty() && mDp != null) {
            mRunningTargetBounds.set(0, 0, mDp.config().getWidthPx(), mDp.config().getHeightPx());
        }
        int w = mRunningTargetBounds.width();
        int h = mRunningTargetBounds.height();
        // A card is the window at the scale recents shows tasks, centred.
        float scale = 0.7f;
        int cw = Math.round(w * scale);
        int ch = Math.round(h * scale);
        // For a 1080x2400 window the card is 756x1680 at (162, 360, 918, 2040).
        mTaskRect.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        mThumbnailPosition.set(mTaskRect);
        mLayoutValid = true;
    }

    /** Where each panoramic task's card ends when the app goes to recents, by task id. */
    private final android.util.SparseArray<Rect> mEndRectForAllPanoramaTasks =
            new android.util.SparseArray<>();

    public android.util.SparseArray<Rect> getEndRectForAllPanoramaTasksAppToRecents() {
        return mEndRectForAllPanoramaTasks;
    }

    /**
     * Works out where the windows land when the app goes to recents: the full-screen app in the
     * task rect (nowhere when it is hidden), each panoramic window at its place in that rect.
     */
    public void initEndRectForFullScreenAppToRecents(
            com.android.quickstep.RemoteAnimationTargets targets, boolean isFullScreenAppHidden,
            com.android.quickstep.views.RecentsView<?, ?> recentsView) {
        // getFullScreenScale also runs ensureLayout, so mTaskRect below is current.
        float scale = getFullScreenScale();
        if (isFullScreenAppHidden) {
            endRectForFullScreenAppToRecents.setEmpty();
            mWindowExpectedFinalMatrix = null;
        } else {
            endRectForFullScreenAppToRecents.set(mTaskRect);
            mWindowExpectedFinalMatrix = new Matrix();
            // FILL maps the window bounds onto the card: mapping 1080x2400 onto (162, 360, 918,
            // 2040) gives scale 0.7 and offset (162, 360).
            mWindowExpectedFinalMatrix.setRectToRect(new RectF(mRunningTargetBounds),
                    endRectForFullScreenAppToRecents, Matrix.ScaleToFit.FILL);
        }
        mEndRectForAllPanoramaTasks.clear();
        if (targets == null) {
            return;
        }
        for (RemoteAnimationTargetCompat target : targets.panoramicApps) {
            Rect bounds = target.screenSpaceBounds;
            // Each panoramic window is scaled by the same factor and offset by the card's origin;
            // a left edge of 540 at scale 0.7 lands at 162 + 378 = 540.
            mEndRectForAllPanoramaTasks.put(target.taskId, new Rect(
                    mTaskRect.left + Math.round(bounds.left * scale),
                    mTaskRect.top + Math.round(bounds.top * scale),
                    mTaskRect.left + Math.round(bounds.right * scale),
                    mTaskRect.top + Math.round(bounds.bottom * scale)));
        }
    }

    /** How far the window is from full screen (0) into the card (1). */
    public float getFullScreenProgress() {
        return fullScreenProgress.value;
    }

    /** The scale of the panel the card sits in. */
    public float getParentScale() {
        // The minimum acts as a floor: a panel scale of 0.6 with a minimum of 0.8 gives 0.8, while
        // the default minimum of 0 sets no floor.
        return Math.max(recentsViewScale.value, mMinimumScale);
    }

    /** The panel scale below which the window does not shrink (the panel's own scale at launch). */
    public void setMinimumScale(float minimumScale) {
        mMinimumScale = minimumScale;
    }

    /** The scale from the window to the card. */
    public float getFullScreenScale() {
        ensureLayout();
        // A zero-width window would divide by zero, so 1 is reported; otherwise the result is,
        // e.g., 756 / 1080 = 0.7.
        return mRunningTargetBounds.width() == 0 ? 1f
                : (float) mTaskRect.width() / mRunningTargetBounds.width();
    }

    /** Builds the window's matrix for the current progress, scroll and panel scale. */
    private void updateMatrix() {
        ensureLayout();
        float progress = fullScreenProgress.value;
        float taskScale = getFullScreenScale();
        // Progress 0 gives the card scale and 1 gives full size; at 0.5 with a card scale of 0.7,
        // the scale is 0.85 and the left offset is 162 * 0.5 = 81.
        float scale = taskScale + (1f - taskScale) * progress;
        float left = mTaskRect.left * (1 - progress);
        float top = mTaskRect.top * (1 - progress);
        mMatrix.reset();
        mMatrix.setScale(scale, scale);
        // Scroll and the primary translation move along x; the secondary translations and
        // taskViewTransY move along y.
        mMatrix.postTranslate(left + recentsViewScroll.value + taskPrimaryTranslation.value,
                top + taskSecondaryTranslation.value + recentsViewSecondaryTranslation.value
                        + taskViewTransY.value);
        float pivotX = mRunningTargetBounds.exactCenterX();
        float pivotY = mRunningTargetBounds.exactCenterY();
        // The panel scale acts about the window's centre and is stretched on y by the secondary
        // scale.
        mMatrix.postScale(getParentScale(), getParentScale() * mRecentsViewSecondaryScale,
                pivotX, pivotY);
        // Card shifts come after the panel scale, so they stay in unscaled pixels.
        mMatrix.postTranslate(mTaskRectTranslationX, mTaskRectTranslationY);
        if (mWindowPositionOffset && mRunningTarget != null) {
            // Pre-translated so that it acts first: it moves a window that sits away from the
            // origin back, so its own top-left becomes the origin before the other steps.
            mMatrix.preTranslate(-mRunningTarget.screenSpaceBounds.left,
                    -mRunningTarget.screenSpaceBounds.top);
        }
        // Mapping the window's own rect through the matrix gives the rect it covers on screen.
        mCurrentRect.set(0, 0, mRunningTargetBounds.width(), mRunningTargetBounds.height());
        mMatrix.mapRect(mCurrentRect);
        if (mCurrentScale != 1f) {
            // The stack scale comes last, about the given pivot or else the card's current centre,
            // and the rect is mapped again to match.
            mMatrix.postScale(mCurrentScale, mCurrentScale,
                    mHasScalePivot ? mScalePivotX : mCurrentRect.centerX(),
                    mHasScalePivot ? mScalePivotY : mCurrentRect.centerY());
            mCurrentRect.set(0, 0, mRunningTargetBounds.width(), mRunningTargetBounds.height());
            mMatrix.mapRect(mCurrentRect);
        }
        mCurrentCornerRadius = 0f;
        mCurrentFullscreenParams.setProgress(progress, getParentScale(), 1f);
    }

    public RectF getCurrentRect() {
        updateMatrix();
        return mCurrentRect;
    }

    /** The rect the window is drawn in now; the simulator's own rect. */
    public RectF getCurrentApplyRect() {
        return getCurrentRect();
    }

    /** The part of the window that is shown, in the window's own coordinates. */
    public RectF getCurrentCropRect() {
        ensureLayout();
        // Covers the full window, so nothing is cropped; a new rect is returned on each call.
        return new RectF(0, 0, mRunningTargetBounds.width(), mRunningTargetBounds.height());
    }

    public Matrix getCurrentMatrix() {
        updateMatrix();
        return mMatrix;
    }

    public float getCurrentCornerRadius() {
        return mCurrentCornerRadius;
    }

    public void setOnBuildTargetParamsStartListener(java.util.function.Consumer<Matrix> listener) {
        mOnBuildTargetParamsStartListener = listener;
    }

    /** Applies the current window position to the app's surface through [params]. */
    public void apply(TransformParams params) {
        if (params == null || mRunningTarget == null) {
            return;
        }
        // Rebuilt first, so the listener and the surface get the same matrix.
        updateMatrix();
        if (mOnBuildTargetParamsStartListener != null) {
            // Receives mMatrix itself, not a copy, so a listener that keeps it will see it change
            // on the next update.
            mOnBuildTargetParamsStartListener.accept(mMatrix);
        }
        params.applySurfaceParams(params.createSurfaceParams((builder, app, p) -> {
            // Only the running target's surface is moved; the other targets in the params get
            // nothing from here.
            if (app.leash == mRunningTarget.leash) {
                builder.setMatrix(mMatrix);
                if (needHideSurface) {
                    builder.setAlpha(0f);
                }
            }
        }));
    }

    /** How far the touch (window) rotation is turned from the display's, as a Surface.ROTATION_*. */
    public int getDisplayDeltaRotation() {
        // Adding 4 keeps the result in 0..3 when the display rotation is the larger one; touch 1
        // and display 3 give (1 - 3 + 4) % 4 = 2, which is ROTATION_180.
        return (mOrientationState.getTouchRotation()
                - mOrientationState.getDisplayRotation() + 4) % 4;
    }

    /** Maps the window's coordinates into the home screen's rotation, onto [matrix]. */
    public void applyWindowToHomeRotation(Matrix matrix) {
        // Reset on each call so that earlier rotations do not pile up.
        mWindowToHome.reset();
        int deltaRotation = getDisplayDeltaRotation();
        if (deltaRotation != Surface.ROTATION_0) {
            RecentsOrientedState.postDisplayRotation(deltaRotation, mRunningTargetBounds.width(),
                    mRunningTargetBounds.height(), mWindowToHome);
        }
        // Post-concatenated, so the rotation applies after whatever [matrix] already does; with no
        // delta, an identity is concatenated.
        matrix.postConcat(mWindowToHome);
    }
}
