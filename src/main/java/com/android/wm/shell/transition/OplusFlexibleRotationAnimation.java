/*
 * Animates a flexible task's window through a display rotation change. The task surface is moved,
 * clipped and rescaled from its old visible rectangle to its new one, while a screenshot of the
 * old content is counter-rotated over it and faded out. The constructor reads start bounds, scales
 * and corner radius from the start Bundle, maps the start rectangle into the new orientation and
 * prepares the snapshot layer under the root leash; any failed check leaves the object
 * uninitialized. buildAnimation must follow the constructor: it builds an AnimationSet and hands
 * it to a ValueAnimator whose frames call updateRotationFrame, which writes both surfaces through
 * one reused transaction. On end the snapshot is removed, the transaction released and the
 * finisher run on the main executor.
 */
package com.android.wm.shell.transition;

import static android.view.Surface.ROTATION_0;
import static android.view.Surface.ROTATION_180;
import static android.view.Surface.ROTATION_270;
import static android.view.Surface.ROTATION_90;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.os.Bundle;
import android.util.Log;
import android.util.RotationUtils;
import android.util.Slog;
import android.view.Choreographer;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ClipRectAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateXAnimation;
import android.view.animation.TranslateYAnimation;
import android.window.ScreenCapture;
import android.window.TransitionInfo;
import android.window.WindowContainerToken;

import com.android.internal.policy.TransitionAnimation;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.flexibletask.FlexibleTaskTransitionUtils;
import com.android.wm.shell.shared.TransactionPool;
import com.garberex.appcompat.animation.COUISpringInterpolator;
import com.oplus.wrapper.os.SystemProperties;

import java.util.ArrayList;

public class OplusFlexibleRotationAnimation {

    private static final String TAG = "OplusFlexibleRotationAnimation";
    private static final String DTA = "DefaultTaskDisplayArea";

    // flexible task changing rotation duration.
    private static final long FLEXIBLE_TASK_CHANGING_ROTATE_DURATION = 1000;
    /**
     * The translate-X child always uses LONG_DELTA_DURATION; only translate-Y picks among long,
     * medium and short. Clip runs 1000 ms and alpha 400 ms. The set is capped at 1500 ms, but
     * frames are only sampled for the driver's 1000 ms.
     */
    private static final long LONG_DELTA_DURATION = 1000;
    private static final long MEDIUM_DELTA_DURATION = 750;
    private static final long SHORT_DELTA_DURATION = 500;
    private static final long CLIP_DURATION = 1000;
    private static final long ALPHA_DURATION = 400;
    private static final long RESTRICT_DURATION = 1500;

    private static final COUISpringInterpolator QUICK_DELTA_INTERPOLATOR = new COUISpringInterpolator(0.3f, 0.0f);
    private static final COUISpringInterpolator MEDIUM_DELTA_INTERPOLATOR = new COUISpringInterpolator(0.45f, 0.0f);
    private static final COUISpringInterpolator SLOW_DELTA_INTERPOLATOR = new COUISpringInterpolator(0.5f, -0.15f);
    private static final COUISpringInterpolator CLIP_INTERPOLATOR = new COUISpringInterpolator(0.5f, -0.15f);
    private static final COUISpringInterpolator ALPHA_INTERPOLATOR = new COUISpringInterpolator(0.2f, 0.0f);
    /**
     * Read once at class load; the default 141 becomes 0.141 and is compared with |dy/dx| of the
     * start-to-end move in buildAnimation.
     */
    private static final float ANGLE_THRESHOLD = SystemProperties.getInt("persist.debug.flexible_rotation_angle_threshold", 141) / 1000F;


    /**
     * Scratch array for Matrix.getValues, shared by the start setup and every frame, so those
     * writes must not overlap.
     */
    private final float[] mTmpFloats = new float[9];

    private final SurfaceControl mSurfaceControl;
    /**
     * Either the snapshot carried by the change or a layer made from a fresh capture; it is
     * removed in onAnimationEnd.
     */
    private SurfaceControl mSnapshotLayer;

    private final Rect mStartVisibleBounds = new Rect();
    private final Rect mEndVisibleBounds = new Rect();
    private float mStartScale;
    private float mEndScale;
    private int mDeltaRotation;
    private float mCornerRadius;

    private TransactionPool mTransactionPool;
    private TransitionInfo mInfo;
    private ShellExecutor mMainExecutor;

    private int mStartWidth;
    private int mStartHeight;
    private int mStartRotation;
    private int mEndWidth;
    private int mEndHeight;
    private int mEndRotation;

    /**
     * True only when the snapshot layer exists and is valid at construction; it gates every
     * snapshot write.
     */
    private boolean mHasValidSnapshotLayer;
    /**
     * Set true only at the end of a successful constructor, so every early return leaves
     * buildAnimation refusing to run.
     */
    private boolean mInitialized = false;

    public OplusFlexibleRotationAnimation(TransactionPool transactionPool,
            SurfaceControl.Transaction t,
            TransitionInfo.Change change,
            SurfaceControl rootLeash,
            TransitionInfo info, ShellExecutor mainExecutor,
            Bundle startRecord) {
        mSurfaceControl = change.getLeash();
        // Both the task leash and the root leash must be valid, since later steps reparent onto
        // the root and capture from the task leash.
        if (!isFlexibleSurfacesValid(mSurfaceControl) || !isFlexibleSurfacesValid(rootLeash)) {
            Log.w(TAG, "layer or rootLeash invalid, layer:" + mSurfaceControl + " rootLeash:" + rootLeash);
            return;
        }

        final Bundle startParams = startRecord.getBundle(
                "flexible_task_transition_start_rotation_params");
        if (startParams == null) {
            Slog.w(TAG, " has no set start anim params." + startRecord + " ,change:" + change);
            return;
        }

        // The recorded start bounds are preferred; the change's own start bounds serve only when
        // the record is missing or empty.
        Rect startAbsBounds = startParams.getParcelable(
                "flexible_task_transition_start_rotation_bounds", Rect.class);
        if (startAbsBounds == null || startAbsBounds.isEmpty()) {
            // Fall back to the change's start bounds, which may be incorrect.
            startAbsBounds = change.getStartAbsBounds();
            Slog.w(TAG, " may startAbsBounds not correct cause by physical drag anim not stop.");
        }

        mTransactionPool = transactionPool;

        mStartWidth = startAbsBounds.width();
        mStartHeight = startAbsBounds.height();
        mEndWidth = change.getEndAbsBounds().width();
        mEndHeight = change.getEndAbsBounds().height();

        mStartRotation = change.getStartRotation();
        mEndRotation = change.getEndRotation();
        mInfo = info;
        mMainExecutor = mainExecutor;

        mStartScale = startParams.getFloat(
                "flexible_task_transition_start_rotation_scale");
        mEndScale = FlexibleTaskTransitionUtils.getFlexibleTaskScale(startRecord);

        // Both scales later appear as divisors in the frame math, so zero or negative values stop
        // setup here.
        if (mStartScale <= 0 || mEndScale <= 0) {
            Log.w(TAG, " no valid scale for animation, startScale:" + mStartScale + " ,endScale:" + mEndScale);
            return;
        }

        // Visible bounds are the absolute bounds scaled about their own top-left corner, so only
        // width and height shrink.
        mStartVisibleBounds.set(getFlexibleTaskVisibleBounds(mStartScale, startAbsBounds));
        mEndVisibleBounds.set(getFlexibleTaskVisibleBounds(mEndScale, change.getEndAbsBounds()));

        if (mStartVisibleBounds.isEmpty() || mEndVisibleBounds.isEmpty()) {
            Log.w(TAG, " no valid visible bounds, startVisBounds:" + mStartVisibleBounds + " ,endVisBounds:" + mEndVisibleBounds);
            return;
        }

        // When the record has no corner radius, 200 is used.
        mCornerRadius = startParams.getFloat(
                "flexible_task_transition_start_rotation_cornerRadius", 200);
        mDeltaRotation = RotationUtils.deltaRotation(mStartRotation, mEndRotation);

        // The parent's start bounds give the space in which the start rectangle is rotated, so
        // without it setup stops.
        TransitionInfo.Change parent = getTDAChange(change);
        if (parent == null) return;

        Rect parentRect = parent.getStartAbsBounds();
        if (parentRect.isEmpty()) {
            Log.w(TAG, " not valid parent:" + parentRect);
            return;
        }

        Log.d(TAG, " before rotate startVisBounds:" + mStartVisibleBounds
                + " ,startRotation:" + mStartRotation + " ,endRotation:" + mEndRotation);
        // Maps the start rectangle from the old orientation into the new one, so start and end
        // rectangles share one coordinate space for translate and clip.
        RotationUtils.rotateBounds(mStartVisibleBounds, parentRect, mDeltaRotation);
        Log.d(TAG, " after rotate startVisBounds:" + mStartVisibleBounds
                + " ,endVisBounds:" + mEndVisibleBounds);

        try {
            // A snapshot already attached to the change is reused instead of capturing again.
            if (change.getSnapshot() != null) {
                mSnapshotLayer = change.getSnapshot();
            } else {
                // The capture includes secure and protected layers and is cropped to the end size
                // in the task surface's own coordinates.
                ScreenCapture.LayerCaptureArgs.Builder captureBuilder =
                        new ScreenCapture.LayerCaptureArgs.Builder(mSurfaceControl)
                        .setCaptureSecureLayers(true)
                        .setAllowProtected(true)
                                .setSourceCrop(new Rect(0, 0, change.getEndAbsBounds().width(), change.getEndAbsBounds().height()))
                        .setHintForSeamlessTransition(true);

                ScreenCapture.ScreenshotHardwareBuffer screenshotBuffer = ScreenCapture.captureLayers(captureBuilder.build());
                if (screenshotBuffer == null) {
                    Slog.w(TAG, " Unable to take screenshot of display.");
                    return;
                }
                // An opaque buffer layer parented to the task surface holds the capture, marked
                // secure when the screenshot contains secure layers.
                mSnapshotLayer = new SurfaceControl.Builder()
                        .setParent(mSurfaceControl)
                        .setBLASTLayer()
                        .setSecure(screenshotBuffer.containsSecureLayers())
                        .setOpaque(true)
                        .setCallsite("OplusFlexibleRotationAnimation")
                        .setName("FlexibleRotationLayer")
                        .build();
                TransitionAnimation.configureScreenshotLayer(t, mSnapshotLayer, screenshotBuffer);
                final HardwareBuffer buffer = screenshotBuffer.getHardwareBuffer();
                t.show(mSnapshotLayer);
                buffer.close();
            }
            // Reparent flexible surface &  screenshot layer.
            t.reparent(mSurfaceControl, rootLeash);
            // Places the task surface near the top of the root leash.
            t.setLayer(mSurfaceControl, Integer.MAX_VALUE - 1);
            // The snapshot is moved beside the task surface under the root, so hiding the task
            // surface at animation start does not also hide its child snapshot.
            mHasValidSnapshotLayer = isFlexibleSurfacesValid(mSnapshotLayer);
            if (mHasValidSnapshotLayer) {
                t.reparent(mSnapshotLayer, rootLeash);
                t.setLayer(mSurfaceControl, Integer.MAX_VALUE);
            }
            mInitialized = true;
        } catch (Surface.OutOfResourcesException e) {
            // Running out of surface memory leaves the object uninitialized, and buildAnimation
            // will then return false.
            mInitialized = false;
            Slog.w(TAG, "Unable to allocate freeze surface", e);
        }
    }

    /**
     * Returns false and adds nothing when the constructor failed; otherwise appends one
     * ValueAnimator to animations, writes the starting surface state into startFinishT and returns
     * true. The caller starts the animators.
     */
    public boolean buildAnimation(ArrayList<Animator> animations, Runnable finisher,
            SurfaceControl.Transaction startFinishT) {
        if (!mInitialized) {
            Slog.w(TAG, " buildAnimation not init.");
            return false;
        }

        // A missing snapshot is only logged; building continues, and frame updates will cancel the
        // animator when they find no valid snapshot.
        if (mSnapshotLayer == null) {
            Slog.w(TAG, " buildAnimation no snapshot layer.");
        }

        // shareInterpolator false lets each child keep its own spring interpolator.
        AnimationSet set = new AnimationSet(false);

        COUISpringInterpolator deltaXInterpolator;
        COUISpringInterpolator deltaYInterpolator;
        long deltaAnimDuration;
        switch (mDeltaRotation) {
            case ROTATION_0:
            case ROTATION_90:
                // Example: end top-left 100 px lower and 400 px right of start gives tan 0.25,
                // above 0.141, so Y takes 750 ms with the medium spring; a 40 px drop gives 0.1,
                // so 500 ms with the quick spring. If dx is 0, dy/0 is infinite and takes the 750
                // ms branch, while 0/0 is NaN and falls to the 500 ms branch.
                float startTop = mEndVisibleBounds.top - mStartVisibleBounds.top;
                float startLeft = mEndVisibleBounds.left - mStartVisibleBounds.left;
                float startTan = Math.abs(startTop / startLeft);
                double startRadian = Math.atan(startTan);
                double startDegree = Math.toDegrees(startRadian);
                Slog.d(TAG, " xDelta:" + startLeft + " ,yDelta:" + startTop
                        + " ,angle:" + startTan + " ,tan:" + startRadian + " ,degree:" + startDegree);
                if (startTan > ANGLE_THRESHOLD) {
                    deltaAnimDuration = MEDIUM_DELTA_DURATION;
                    deltaXInterpolator = SLOW_DELTA_INTERPOLATOR;
                    deltaYInterpolator = MEDIUM_DELTA_INTERPOLATOR;
                } else {
                    deltaAnimDuration = SHORT_DELTA_DURATION;
                    deltaXInterpolator = SLOW_DELTA_INTERPOLATOR;
                    deltaYInterpolator = QUICK_DELTA_INTERPOLATOR;
                }
                break;
            // Half and three-quarter turns use the long duration for Y as well.
            case ROTATION_180:
            case ROTATION_270:
                deltaXInterpolator = SLOW_DELTA_INTERPOLATOR;
                deltaYInterpolator = MEDIUM_DELTA_INTERPOLATOR;
                deltaAnimDuration = LONG_DELTA_DURATION;
                break;
            default:
                deltaXInterpolator = SLOW_DELTA_INTERPOLATOR;
                deltaYInterpolator = MEDIUM_DELTA_INTERPOLATOR;
                deltaAnimDuration = LONG_DELTA_DURATION;
                break;
        }

        // Translation runs in absolute coordinates, from the rotated start top-left to the end
        // top-left.
        TranslateXAnimation translateX = new TranslateXAnimation(mStartVisibleBounds.left,
                mEndVisibleBounds.left);
        translateX.setDuration(LONG_DELTA_DURATION);
        translateX.setInterpolator(deltaXInterpolator);

        TranslateYAnimation translateY = new TranslateYAnimation(mStartVisibleBounds.top,
                mEndVisibleBounds.top);
        translateY.setDuration(deltaAnimDuration);
        translateY.setInterpolator(deltaYInterpolator);

        // The clip rectangle's changing size, not its position, drives the per-frame scale of both
        // surfaces in updateRotationFrame.
        ClipRectAnimation clipRectAnimation = new ClipRectAnimation(
                mStartVisibleBounds, mEndVisibleBounds);
        clipRectAnimation.setDuration(CLIP_DURATION);
        clipRectAnimation.setInterpolator(CLIP_INTERPOLATOR);

        // The alpha is applied only to the snapshot layer each frame, so the old content fades
        // while the task surface stays opaque.
        Animation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(ALPHA_DURATION);
        alpha.setInterpolator(ALPHA_INTERPOLATOR);

        set.addAnimation(translateX);
        set.addAnimation(translateY);
        set.addAnimation(clipRectAnimation);
        set.addAnimation(alpha);

        // Children are initialized with the task's start and end absolute sizes.
        set.initialize(mStartWidth, mStartHeight, mEndWidth, mEndHeight);
        set.restrictDuration(RESTRICT_DURATION);
        startFlexibleRotationAnim(set, animations, finisher, startFinishT);

        return true;
    }

    /**
     * Example: Rect(100, 200, 1100, 2200) at scale 0.5 scales to (50, 100, 550, 1100), then is
     * moved back to (100, 200, 600, 1200).
     */
    public Rect getFlexibleTaskVisibleBounds(float scale, Rect endBounds) {
        Rect visibleBounds = new Rect(endBounds);
        scaleBoundsWithFixLeftTop(scale, visibleBounds);
        return visibleBounds;
    }

    /**
     * Writes the first frame into startFinishT, then creates the driving ValueAnimator, its
     * per-frame listener and the end cleanup.
     */
    private void startFlexibleRotationAnim(Animation anim, ArrayList<Animator> animations,
            final Runnable finisher, SurfaceControl.Transaction startFinishT) {
        final Matrix matrix = new Matrix();
        final float[] crop = new float[2];
        final int startW = mStartVisibleBounds.width();
        final int startH = mStartVisibleBounds.height();
        final int endW = mEndVisibleBounds.width();
        final int endH = mEndVisibleBounds.height();
        // True when the start rectangle is relatively wider than the end one; for example 600x400
        // (1.5) against 400x800 (0.5) gives true. This choice decides which axis sets the scale in
        // each frame.
        final boolean updateWidth = ((float) startW / startH) > ((float) endW / endH);
        if (mHasValidSnapshotLayer) {
            // The snapshot's start matrix places it at the start visible rectangle at the start
            // scale, rotated back by the rotation delta.
            computeRotationScaleMatrix(mStartVisibleBounds, matrix, mStartVisibleBounds.left,
                    mStartVisibleBounds.top, mStartScale, crop, updateWidth,
                    (int) (startW / mStartScale), (int) (startH / mStartScale),
                    ((float) startW / endW) * mEndScale);
            matrix.getValues(mTmpFloats);
            // The first shown frame hides the task surface and shows only the snapshot above it.
            startFinishT
                    .hide(mSurfaceControl)
                    .show(mSnapshotLayer)
                    .setMatrix(mSnapshotLayer, matrix, mTmpFloats)
                    .setWindowCrop(mSnapshotLayer, (int) crop[0], (int) crop[1])
                    .setCornerRadius(mSnapshotLayer, mCornerRadius * mStartScale)
                    .setLayer(mSnapshotLayer, Integer.MAX_VALUE)
                    .setLayer(mSurfaceControl, Integer.MAX_VALUE - 1);
        } else {
            Log.d(TAG, "screenshotLayer error while screenshotLayer = " + mSnapshotLayer);
        }

        // A transaction that does not come from the pool is tagged with the current vsync id, and
        // it is closed rather than released at the end.
        final SurfaceControl.Transaction transaction = mTransactionPool == null ?
                new SurfaceControl.Transaction() : mTransactionPool.acquire();
        if (mTransactionPool == null) {
            transaction.setFrameTimelineVsync(Choreographer.getInstance().getVsyncId());
        }

        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setDuration(FLEXIBLE_TASK_CHANGING_ROTATE_DURATION);
        final Transformation transformation = new Transformation();
        final int finalEndW = endW;
        final int finalEndH = endH;
        // The listener receives va itself so a frame can cancel its own animator.
        ValueAnimator.AnimatorUpdateListener updateListener = va1 -> updateRotationFrame(va1, transformation,
                anim, updateWidth, finalEndW, finalEndH, startH, startW, transaction, matrix, crop,
                va);
        va.addUpdateListener(updateListener);
        animations.add(va);
        // Releases or closes the frame transaction, then on the main executor drops va from the
        // caller's list and runs the finisher.
        final Runnable finishCallback = () -> {
            try {
                if (mTransactionPool != null) {
                    mTransactionPool.release(transaction);
                } else {
                    transaction.close();
                }
            } catch (Exception e) {
                Slog.w(TAG, " some error for release transaction.", e);
            }
            mMainExecutor.execute(() -> {
                animations.remove(va);
                finisher.run();
            });
        };
        va.addListener(new AnimatorListenerAdapter() {
            // onAnimationEnd also fires after cancel; the flag keeps cleanup to a single run.
            private boolean mFinished;

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i(TAG, " onAnimationEnd.");
                super.onAnimationEnd(animation);
                if (mFinished) return;
                mFinished = true;
                // Ensure you remove snapshotLayer here.
                if (mSnapshotLayer != null) {
                    if (mSnapshotLayer.isValid()) {
                        transaction.remove(mSnapshotLayer);
                        transaction.apply();
                    }
                }
                finishCallback.run();
                va.removeUpdateListener(updateListener);
            }
        });
        Log.d(TAG, "startFlexibleRotationAnim.");
    }

    /**
     * Samples the AnimationSet at the current play time and writes the task surface position,
     * scale, crop and corner radius and the snapshot matrix, crop, radius and alpha into one
     * transaction applied each frame.
     */
    private void updateRotationFrame(ValueAnimator animation1,
            Transformation transformation, Animation anim,
            boolean widthUpdated, int endW, int endH, int startH,
            int startW, SurfaceControl.Transaction transaction,
            Matrix matrix, float[] crop, ValueAnimator va) {
        // When either surface is no longer valid the animator is cancelled, which triggers the
        // single cleanup in onAnimationEnd.
        if ((!isFlexibleSurfacesValid(mSurfaceControl) || !isFlexibleSurfacesValid(mSnapshotLayer))
                && va.isRunning()) {
            Log.w(TAG, "startFlexibleRotationAnim need force end anim because surface has release.");
            va.cancel();
            return;
        }
        // Play time is clamped to the animator duration so the set is never sampled past 1000 ms.
        long duration = Math.min(va.getDuration(), va.getCurrentPlayTime());
        transformation.clear();
        anim.getTransformation(duration, transformation);
        transformation.getMatrix().getValues(mTmpFloats);
        // The translate children put the absolute position into the matrix translation; it is
        // truncated to whole pixels.
        final int x = (int) mTmpFloats[Matrix.MTRANS_X];
        final int y = (int) mTmpFloats[Matrix.MTRANS_Y];
        final float alpha = transformation.getAlpha();
        final Rect clipRect = transformation.getClipRect();
        float surfaceScale = 1;
        float snapshotScale = 1;

        int finalWidth;
        int finalHeight;
        float finalScaleH;
        float finalScaleV;
        // Example with widthUpdated: end absolute 1000x2000 at end scale 0.5 gives a 500-wide end
        // rectangle. A clip 400 wide gives finalScaleH 0.8 and finalScaleV 0.4, so the full
        // 1000-wide surface draws 400 wide, and the crop height is clip height divided by 0.4.
        if (widthUpdated) {
            finalScaleH = 1.0f * clipRect.width() / endW;
            finalScaleV = finalScaleH * mEndScale;
            finalWidth = mEndWidth;
            finalHeight = (int) (clipRect.height() / finalScaleV);
        } else {
            finalScaleH = 1.0f * clipRect.height() / endH;
            finalScaleV = finalScaleH * mEndScale;
            finalWidth = (int) (clipRect.width() / finalScaleV);
            finalHeight = mEndHeight;
        }

        // The snapshot scale follows the other axis against the start rectangle, times the start
        // scale, so the old content shrinks or grows with the clip.
        if (mHasValidSnapshotLayer) {
            if (widthUpdated) {
                surfaceScale = 1.0f * clipRect.height() / startH;
            } else {
                surfaceScale = 1.0f * clipRect.width() / startW;
            }
            snapshotScale = surfaceScale * mStartScale;
        }

        // A zero scale would divide by zero in the crop and corner radius, so that frame skips the
        // task surface.
        if (finalScaleH != 0 && finalScaleV != 0) {
            transaction.show(mSurfaceControl)
                    .setPosition(mSurfaceControl, x, y)
                    .setMatrix(mSurfaceControl, finalScaleV, 0, 0, finalScaleV)
                    .setWindowCrop(mSurfaceControl, finalWidth, finalHeight)
                    .setCornerRadius(mSurfaceControl, mCornerRadius / finalScaleH);
        }

        // Snapshot width and height are the clip size in snapshot pixels at the current scale.
        if (mHasValidSnapshotLayer && snapshotScale != 0 && surfaceScale != 0) {
            int snapshotWidth = (int) (clipRect.width() / snapshotScale);
            int snapshotHeight = (int) (clipRect.height() / snapshotScale);
            matrix.reset();
            computeRotationScaleMatrix(clipRect, matrix, x, y, snapshotScale, crop, widthUpdated,
                    snapshotWidth, snapshotHeight, finalScaleV);
            matrix.getValues(mTmpFloats);
            transaction.setMatrix(mSnapshotLayer, matrix, mTmpFloats)
                    .setWindowCrop(mSnapshotLayer, (int) crop[0], (int) crop[1])
                    .setCornerRadius(mSnapshotLayer, mCornerRadius / surfaceScale)
                    .setAlpha(mSnapshotLayer, alpha);
        }

        transaction.apply();
    }

    /**
     * Builds the snapshot's transform as scale, then rotate, then translate onto the top-left of
     * bounds. It writes the crop size into crop in the snapshot's unrotated coordinates, with
     * width and height swapped for quarter turns. The crop side derived from the end size is scale
     * times the end width or height.
     */
    private void computeRotationScaleMatrix(Rect bounds, Matrix matrix,
            int surfaceX, int surfaceY, float scaleV,
            float[] crop, boolean widthUpdated, int width, int height, float finalScale) {
        final int screenW = bounds.width();
        final int screenH = bounds.height();
        // Ratio of the task surface's scale to the snapshot's, used to size the crop from the end
        // dimensions.
        float scale = finalScale / scaleV;
        switch (mDeltaRotation) {
            // Rotating by -90 sends (u, v) to (v, -u), so the content lies above y = 0; adding
            // screenH moves it back into the bounds.
            case ROTATION_90:
                matrix.postScale(scaleV, scaleV);
                matrix.postRotate(-90);
                matrix.postTranslate(surfaceX, surfaceY + screenH);
                if (widthUpdated) {
                    crop[0] = height;
                    crop[1] = scale * mEndWidth;
                } else {
                    crop[0] = scale * mEndHeight;
                    crop[1] = width;
                }
                break;
            // A half turn puts the content at negative x and y, so both the width and the height
            // of bounds are added back.
            case ROTATION_180:
                matrix.postScale(scaleV, scaleV);
                matrix.postRotate(180);
                matrix.postTranslate(surfaceX + screenW, surfaceY + screenH);
                if (widthUpdated) {
                    crop[0] = scale * mEndWidth;
                    crop[1] = height;
                } else {
                    crop[0] = width;
                    crop[1] = scale * mEndHeight;
                }
                break;
            // Rotating by 90 sends (u, v) to (-v, u), so only screenW is needed to move it right
            // into the bounds.
            case ROTATION_270:
                matrix.postScale(scaleV, scaleV);
                matrix.postRotate(90);
                matrix.postTranslate(surfaceX + screenW, surfaceY);
                if (widthUpdated) {
                    crop[0] = height;
                    crop[1] = scale * mEndWidth;
                } else {
                    crop[0] = scale * mEndHeight;
                    crop[1] = width;
                }
                break;
            // With no rotation the snapshot matrix is identity, with no scale or translation, and
            // only the crop changes.
            case ROTATION_0:
                matrix.reset();
                if (widthUpdated) {
                    crop[0] = scale * mEndWidth;
                    crop[1] = height;
                } else {
                    crop[0] = width;
                    crop[1] = scale * mEndHeight;
                }
                break;
            // Any other delta leaves matrix and crop unchanged.
            default:
                break;
        }
    }

    /**
     * Returns the change for the task's parent when that parent has flag bit 32 or its leash name
     * marks the default task display area; otherwise returns null, and the constructor then stops.
     */
    private TransitionInfo.Change getTDAChange(TransitionInfo.Change flexibleTaskChange) {
        WindowContainerToken parentToken = flexibleTaskChange.getParent();
        if (parentToken == null) {
            Log.w(TAG, " not found tda by this change:" + flexibleTaskChange);
            return null;
        }

        TransitionInfo.Change parentChange = mInfo.getChange(parentToken);
        if (parentChange != null && (parentChange.hasFlags(32)
                || isDefaultTaskDisplayArea(parentChange))) {
            return parentChange;
        }
        Log.w(TAG, " not valid parentChange:" + parentChange);
        return null;
    }

    /**
     * Matches by looking for the display-area name in the leash's string form; a change without a
     * leash never matches.
     */
    private boolean isDefaultTaskDisplayArea(TransitionInfo.Change tdaChange) {
        SurfaceControl surfaceControl = tdaChange.getLeash();
        if (surfaceControl != null) {
            String strInfo = surfaceControl.toString();
            return strInfo.contains(DTA);
        }
        return false;
    }

    private boolean isFlexibleSurfacesValid(SurfaceControl surfaceControl) {
        if (surfaceControl != null && surfaceControl.isValid()) {
            return true;
        }
        return false;
    }

    /**
     * Rect.scale multiplies all four edges, so the rectangle is moved back to its original left
     * and top to keep only the size change.
     */
    private void scaleBoundsWithFixLeftTop(float scale, Rect rect) {
        int left = rect.left;
        int top = rect.top;

        rect.scale(scale);

        rect.offsetTo(left, top);
    }

}
