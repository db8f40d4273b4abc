/*
 * Rotates the wallpaper through a display rotation with springs while the changing window sits in
 * its own cropped container above it. The constructor moves the window leash under a new display
 * container and puts the wallpaper screenshot and the live wallpaper under separate leashes. It
 * then applies the first transaction. buildAnimation creates a SpringRotateScaleAnim, which adds
 * one ValueAnimator to the caller's list. That animator's start starts the springs and each of its
 * updates writes the rotation, scale and alpha into the pooled mTransaction; either the springs
 * settling or the animator ending snaps the final state and posts the finish callback. kill must
 * come last, since it removes the leashes and returns mTransaction to the pool.
 */
package com.android.wm.shell.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.RotationUtils;
import android.util.Slog;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.animation.Transformation;
import android.window.TransitionInfo;

import com.android.internal.dynamicanimation.animation.DynamicAnimation;
import com.android.internal.dynamicanimation.animation.FloatValueHolder;
import com.android.internal.dynamicanimation.animation.SpringAnimation;
import com.android.internal.dynamicanimation.animation.SpringForce;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.shared.TransactionPool;

import java.util.ArrayList;

/**
 * Owns the pooled transaction and the leashes built in its constructor; the inner
 * SpringRotateScaleAnim reads these outer fields on every frame, so an instance must not be killed
 * while its springs still run.
 */
class AppSelfRotationAnimation {
    static final String TAG = "AppSelfRotation";
    /**
     * Only passed to the jank tracker when the animation is built; it does not set the length of
     * any animator here.
     */
    static final int DEFAULT_CHANGE_DURATION = 800;
    /**
     * Length in milliseconds of the driving ValueAnimator, and so the longest the springs can run
     * before forceEndAnimation snaps them to their final values.
     */
    static final int ANIMATION_DURATION = 1200;

    /**
     * Z-order under the parent display leash: the window container (50) is above the live
     * wallpaper (20), which is above the wallpaper screenshot (10).
     */
    static final int DISPLAY_LAYER = 50;
    static final int WALLPAPER_SHOT_LAYER = 10;
    static final int WALLPAPER_LAYER = 20;

    static final float ROTATION_DEGREES_90 = 90f;
    static final float ROTATION_DEGREES_180 = 180f;
    static final float ROTATION_DEGREES_270 = 270f;
    /**
     * Acquired from the pool in the constructor, written on each spring frame and in
     * forceEndAnimation, and released in kill.
     */
    private final SurfaceControl.Transaction mTransaction;
    private SurfaceControl mDisplayLeash;
    private SurfaceControl mWallpaperScreenshotLayer;
    // Leash animating the wallpaper screenshot.
    private SurfaceControl mWallpaperAnimLeash;
    // Leash animating the live wallpaper.
    private SurfaceControl mWallpaperLeash;
    private final int mEndWidth;
    private final int mEndHeight;
    private final int mStartWidth;
    private final int mStartHeight;
    private final int mStartRotation;
    private final int mEndRotation;
    /**
     * Scratch space for the nine Matrix values read back in setScreenshotTransform.
     */
    private final float[] mTmpFloats = new float[9];

    private final Rect mStartAbsBounds = new Rect();
    private final SurfaceControl mSurfaceControl;
    private final TransactionPool mTransactionPool;
    private TransitionInfo mInfo;

    /**
     * Created by buildAnimation; stays null until then.
     */
    private SpringRotateScaleAnim mWallpaperSpringAnim = null;

    /**
     * Sizes and rotations are read from the change before any surface work, because
     * setScreenshotTransform and the inner class's pivots depend on them. The passed transaction t
     * carries all reparenting and is applied here, so the leashes are in place before
     * buildAnimation runs. If surface allocation throws OutOfResourcesException, the leashes
     * created so far stay set, the rest stay null, and the transaction is still applied.
     */
    public AppSelfRotationAnimation(TransactionPool transactionPool, SurfaceControl.Transaction t,
            TransitionInfo.Change change,
            TransitionInfo.Change wallpaperChg,
            SurfaceControl displayLeash, TransitionInfo info) {
        mTransactionPool = transactionPool;
        // Kept separate from t, because t is applied at the end of the constructor while this one
        // is reused for every later frame.
        mTransaction = mTransactionPool.acquire();
        mSurfaceControl = change.getLeash();
        mStartWidth = change.getStartAbsBounds().width();
        mStartHeight = change.getStartAbsBounds().height();
        mEndWidth = change.getEndAbsBounds().width();
        mEndHeight = change.getEndAbsBounds().height();
        mStartRotation = change.getStartRotation();
        mEndRotation = change.getEndRotation();
        final Rect startBounds = change.getStartAbsBounds();
        mStartAbsBounds.set(startBounds);
        mInfo = info;

        try {
            // New container under the display leash that now holds the changing window; kill
            // removes it.
            mDisplayLeash = new SurfaceControl.Builder()
                    .setCallsite("ShellRotationAnimation")
                    .setParent(displayLeash)
                    .setContainerLayer()
                    .setName("displayAnimLeash")
                    .build();

            SurfaceControl.Transaction tx = t.reparent(mSurfaceControl, mDisplayLeash)
                    .show(mDisplayLeash);
            tx.setLayer(mDisplayLeash, DISPLAY_LAYER);
            // Crops to the end size, so the window's content outside the final bounds is clipped
            // during the animation.
            tx.setCrop(mDisplayLeash, new Rect(0, 0, mEndWidth, mEndHeight));

            // The screenshot goes under an opaque effect layer colored black, so any area that the
            // rotating screenshot does not cover shows black rather than what lies below.
            if (wallpaperChg.getSnapshot() != null) {
                mWallpaperAnimLeash = new SurfaceControl.Builder()
                        .setParent(displayLeash)
                        .setEffectLayer()
                        .setOpaque(true)
                        .setCallsite("ShellRotationAnimation")
                        .setName("Animation leash of wallpaper screenshot rotation")
                        .build();

                // The snapshot surface is kept so setScreenshotTransform can place it and kill can
                // remove it.
                mWallpaperScreenshotLayer  = wallpaperChg.getSnapshot();
                tx.reparent(mWallpaperScreenshotLayer, mWallpaperAnimLeash)
                        .setColor(mWallpaperAnimLeash, new float[]{0, 0, 0});
                tx.show(mWallpaperAnimLeash);
                tx.setLayer(mWallpaperAnimLeash, WALLPAPER_SHOT_LAYER);
            } else {
                mWallpaperAnimLeash = null;
                mWallpaperScreenshotLayer = null;
            }
            // The live wallpaper goes under its own container, so the spring transforms can act on
            // the container without touching the wallpaper leash's own state.
            if (wallpaperChg.getLeash() != null) {
                mWallpaperLeash = new SurfaceControl.Builder()
                        .setCallsite("ShellRotationAnimation")
                        .setParent(displayLeash)
                        .setContainerLayer()
                        .setName("BackEffect_wallpaper")
                        .build();
                tx.reparent(wallpaperChg.getLeash(), mWallpaperLeash)
                        .show(mWallpaperLeash);
                // Starts fully transparent; the enter alpha spring fades it in above the
                // screenshot.
                tx.setAlpha(mWallpaperLeash, 0);
                tx.setLayer(mWallpaperLeash, WALLPAPER_LAYER);
            } else {
                mWallpaperLeash = null;
            }
        } catch (Surface.OutOfResourcesException e) {
            Slog.w(TAG, "Unable to allocate freeze surface", e);
        }

        // Placed only when a snapshot exists, before the apply below, so the screenshot is already
        // laid out in the start orientation when it first shows.
        if (mWallpaperScreenshotLayer != null) {
            setScreenshotTransform(t, mWallpaperScreenshotLayer);
        }
        t.apply();
    }

    /**
     * Builds a matrix that maps the screenshot, taken in the start rotation, into the current
     * display space. It splits the result into a position (the translation) and a 2x2 matrix for
     * the surface. The rotation cases turn about the origin and then translate, so the rotated
     * image lands back in positive coordinates.
     */
    private void setScreenshotTransform(SurfaceControl.Transaction t, SurfaceControl s) {
        Matrix matrix = new Matrix();
        final int delta = RotationUtils.deltaRotation(mEndRotation, mStartRotation);
        // The delta comes from RotationUtils.deltaRotation on the end and start rotations; a delta
        // outside the four cases leaves the identity matrix.
        switch(delta) {
            case Surface.ROTATION_0:
                final boolean growLandscape = mEndWidth > mStartWidth;
                final boolean growPortrait = mEndHeight > mStartHeight;
                // Scales only when both sides grow or both shrink and at least one side changes
                // size. Example: start 1080x2400 and end 1200x2600 give max(1.111, 1.083) = 1.111
                // on both axes.
                if (growLandscape == growPortrait && ((mEndWidth != mStartWidth)
                        || (mEndHeight != mStartHeight))) {
                    final float scale = Math.max((float)mEndWidth / mStartWidth,
                            (float)mEndHeight / mStartHeight);
                    matrix.setScale(scale, scale);
                }
                break;
            // Rotating 90 degrees maps (x, y) to (-y, x), so the start image spans x from
            // -startHeight to 0; translating by startHeight moves it to 0..startHeight.
            case Surface.ROTATION_90:
                matrix.setRotate(ROTATION_DEGREES_90, 0, 0);
                matrix.postTranslate(mStartHeight, 0);
                break;
            // A 180 degree turn maps (x, y) to (-x, -y); adding (startWidth, startHeight) brings
            // the far corner back to the origin.
            case Surface.ROTATION_180:
                matrix.setRotate(ROTATION_DEGREES_180, 0, 0);
                matrix.postTranslate(mStartWidth, mStartHeight);
                break;
            // A 270 degree turn maps (x, y) to (y, -x); shifting y by startWidth returns it to
            // 0..startWidth.
            case Surface.ROTATION_270:
                matrix.setRotate(ROTATION_DEGREES_270, 0, 0);
                matrix.postTranslate(0, mStartWidth);
                break;
        }
        // The surface takes translation and the 2x2 part separately, so they are pulled from the
        // matrix values in that order.
        matrix.getValues(mTmpFloats);
        float x = mTmpFloats[Matrix.MTRANS_X];
        float y = mTmpFloats[Matrix.MTRANS_Y];
        t.setPosition(s, x, y);
        t.setMatrix(s, mTmpFloats[Matrix.MSCALE_X], mTmpFloats[Matrix.MSKEW_Y],
                mTmpFloats[Matrix.MSKEW_X], mTmpFloats[Matrix.MSCALE_Y]);
    }

    /**
     * Always returns true, even when buildSpringAnim adds nothing because the start and end
     * rotations match. In that case no animator reaches the list and this class never runs
     * finishCallback.
     */
    public boolean buildAnimation(ArrayList<Animator> list, Runnable finishCallback,
            ShellExecutor mainExecutor) {
        mWallpaperSpringAnim = new SpringRotateScaleAnim();
        mWallpaperSpringAnim.buildSpringAnim(list, finishCallback, mainExecutor);
        TransitionJankTracker.getInstance().taskAnimationBegin(6, DEFAULT_CHANGE_DURATION);
        return true;
    }

    /**
     * Removes the display container, the screenshot, and the two wallpaper leashes, skipping any
     * that are null or already invalid. The removals go into the caller's transaction, which the
     * caller applies. The pooled mTransaction is then released, so no spring frame may run after
     * this.
     */
    public void kill(SurfaceControl.Transaction t) {
        TransitionLog.always(TAG + " kill---"
                + ", remove " + mDisplayLeash);

        if (mDisplayLeash != null && mDisplayLeash.isValid()) {
            t.remove(mDisplayLeash);
        }
        if (mWallpaperScreenshotLayer != null && mWallpaperScreenshotLayer.isValid()) {
            t.remove(mWallpaperScreenshotLayer);
        }
        if (mWallpaperAnimLeash != null && mWallpaperAnimLeash.isValid()) {
            t.remove(mWallpaperAnimLeash);
        }
        if (mWallpaperLeash != null && mWallpaperLeash.isValid()) {
            t.remove(mWallpaperLeash);
        }
        mTransactionPool.release(mTransaction);
    }


    /**
     * Inner class because it reads the outer leashes, rotations, sizes and mTransaction directly.
     * Each spring moves a plain number from 0 toward its final position, and
     * applyTransformForTarget maps those numbers to degrees, scale and alpha through the section
     * factors.
     */
    public final class SpringRotateScaleAnim {
        private final Transformation mTransformation = new Transformation();
        private final float[] mMatrix = new float[9];

        static final float STIFFNESS = 158f;
        static final float DAMPING_RATIO = 1.0f;
        static final float MIN_VIS_CHANGE = 0.01f;
        static final float ALPHA_MIN_VIS_CHANGE = 0.01f;

        static final float LOWEST_ALPHA = 0.002f;
        /**
         * Spring targets in abstract units, not degrees or alpha: rotation runs 0 to 90, alpha and
         * screenshot alpha 0 to 40, zoom in 0 to 20, zoom out 0 to 60. The section factors scale
         * each range to its real output.
         */
        static final float SPRING_FINISH_POSITION = 90f;
        static final float ZOOMIN_FINISH_POSITION = 20f;
        static final float ZOOMOUT_FINISH_POSITION = 60f;
        static final float ALPHA_SPRING_FINISH_POSITION = 40f;
        static final float ZOOMIN_MIN_VIS_CHANGE = 0.1f;
        static final float ZOOMOUT_MIN_VIS_CHANGE = 0.1f;

        static final float ALPHA_STIFFNESS = 3948f;
        static final float ALPHA_STIFFNESS_SHOT = 439f;
        static final float ZOOMIN_STIFFNESS = 1755f;
        static final float ZOOMOUT_STIFFNESS = 158f;
        static final float MAX_SCALE = 1.1f;
        private SpringAnimation mSpringAnimation;
        private SpringAnimation mShotAlphaAnimation;
        private SpringAnimation mAlphaSpringAnimation;

        private SpringAnimation mZoomInSpringAnimation;
        private SpringAnimation mZoomOutSpringAnimation;
        /**
         * Value holders the springs write into; the frame callback reads them back each frame.
         */
        private final FloatValueHolder mRotationValueHolder = new FloatValueHolder(0f);
        private final FloatValueHolder mAlphaValueHolder = new FloatValueHolder(0f);

        private final FloatValueHolder mShotAlphaValueHolder = new FloatValueHolder(0f);

        private final FloatValueHolder mZoomInValueHolder = new FloatValueHolder(1f);
        private final FloatValueHolder mZoomOutValueHolder = new FloatValueHolder(1.1f);
        /**
         * Real start and end angles for the entering live wallpaper and the exiting screenshot,
         * filled by initRotationStatus from the rotation delta.
         */
        private float mRotateEnterFromDegrees = 0;
        private float mRotateEnterToDegrees = 0;
        private float mRotateExitFromDegrees = 0;
        private float mRotateExitToDegrees = 0;
        /**
         * Multipliers that turn spring values into output; set by initAnimatingStatus and, for the
         * screenshot alpha and zoom, again by the create methods from the loaded final position.
         */
        private float mEnterDegreesSection = 1f;
        private float mExitDegreesSection = 1f;

        private float mZoomInSection = 0.1f;
        private float mZoomOutSection = 0.1f;
        private float mEnterAlphaSection = 0.1f;
        private float mExitAlphaSection = 0.1f;
        /**
         * Last wallpaper angle and scale written; applyTransformForWallpaper skips the write when
         * neither has changed.
         */
        private float mLastEnterDegrees = 0;
        private float mLastEnterScale = 0;
        private ValueAnimator mFakeAnimator;
        /**
         * Set once the screenshot has faded out and been hidden, after which the screenshot is no
         * longer transformed.
         */
        private boolean mScreenshotHide = false;
        private boolean mZoomInAnimating = false;
        private long mLastFrameTime = 0;
        private boolean mAnimationStarted = false;
        /**
         * Guards the finish path: whichever of the spring end or the animator end sets it first
         * runs the finish callback, and the other returns early.
         */
        private boolean mAnimationFinished = false;
        private boolean mScaleEnable = false;
        private boolean mDebugEnable = false;
        private float mMaxScale = 0;
        /**
         * Pivots are half the end size, read from outer fields the constructor has already set, so
         * rotation and scale turn about the final display center.
         */
        private final float mPivotX = mEndWidth / 2.0f;
        private final float mPivotY = mEndHeight / 2.0f;

        static final int FLAG_WALLPAPER_SCALE_ENABLE = 0x20;

        /**
         * The rotation angles are fixed here from the outer rotations, and the scale settings are
         * read from system properties. Nothing is animated until buildSpringAnim is called.
         */
        public SpringRotateScaleAnim() {
            initRotationStatus();
            loadTestStatus();
        }

        /**
         * Runs on each update of the driving animator and reads the current spring values. Example
         * for a 90 delta: a rotation value of 45 gives enter 45*(-1)+90 = 45 degrees and exit
         * 45*(-1)+0 = -45 degrees.
         */
        private void applyTransformForTarget() {
            // Stops frame writes once the finish path has run, so a late update cannot overwrite
            // the snapped final state.
            if(mAnimationFinished) return;
            SurfaceControl.Transaction t = mTransaction;

            float degreesValue = mRotationValueHolder.getValue();
            float enterDegrees = degreesValue * mEnterDegreesSection + mRotateEnterFromDegrees;
            float exitDegrees = degreesValue * mExitDegreesSection + mRotateExitFromDegrees;

            float currentScale = calculateScale();
            final float enterAlphaValue = mAlphaValueHolder.getValue();
            float enterAlpha = enterAlphaValue * mEnterAlphaSection;
            // Enter alpha is value/40 and is pinned to 1 once the spring reaches 40, so a spring
            // that overshoots cannot push alpha above 1.
            if (enterAlphaValue >= ALPHA_SPRING_FINISH_POSITION) {
                enterAlpha = 1.0f;
            }
            final float alphaValue = mShotAlphaValueHolder.getValue();
            // Exit alpha is 1 plus value times a negative section. With the default final position
            // 40, a value of 20 gives 1 - 20/40 = 0.5, and the value is pinned to 0 at 40.
            float exitAlpha = 1.0f + alphaValue * mExitAlphaSection;
            if (alphaValue >= ALPHA_SPRING_FINISH_POSITION) {
                exitAlpha = 0.0f;
            }

            if (mDebugEnable) {
                TransitionLog.debug(TAG + " applyTransformForTarget degreesValue=" + degreesValue
                        + ", alphaValue=" + alphaValue
                        + ", enterDegrees=" + enterDegrees
                        + ",exitDegrees =" + exitDegrees + ",enterAlpha =" + enterAlpha
                        + ",exitAlpha =" + exitAlpha + ",currentScale =" + currentScale);
            }
            // Both targets write into the same transaction, so it is applied once, and only if
            // either target changed something.
            boolean needApply = false;
            needApply = applyTransformForWallpaper(t, enterDegrees, currentScale, enterAlpha);
            needApply |= applyTransformForWallpaperScreenShot(t, exitDegrees, currentScale, exitAlpha);
            // Recorded after both writes, so the next frame compares against what was actually
            // sent.
            mLastEnterDegrees = enterDegrees;
            mLastEnterScale = currentScale;
            if (needApply) {
                t.apply();
            }
        }

        /**
         * Rotation is composed first and scale second, both about the display center. Alpha is
         * written only on frames where the angle or scale differs from the last frame, so a frame
         * that changes only alpha leaves the wallpaper alpha as it was.
         */
        private boolean applyTransformForWallpaper(SurfaceControl.Transaction t, float enterDegrees,
                float scalevalue, float enterAlpha) {
            if (mWallpaperLeash == null) return false;
            // Returning false lets the caller skip apply when nothing in this target moved.
            if ((enterDegrees != mLastEnterDegrees) || (scalevalue != mLastEnterScale)) {
                mTransformation.clear();
                // rotation
                final Transformation rotate = new Transformation();
                rotate.getMatrix().setRotate(enterDegrees, mPivotX, mPivotY);
                mTransformation.compose(rotate);

                if (mScaleEnable) {
                    // scale
                    rotate.clear();
                    rotate.getMatrix().setScale(scalevalue, scalevalue, mPivotX, mPivotY);
                    mTransformation.compose(rotate);
                }

                // The float array is scratch space for copying the matrix into the surface call.
                t.setAlpha(mWallpaperLeash, enterAlpha);
                t.setMatrix(mWallpaperLeash, mTransformation.getMatrix(), mMatrix);

            } else {
                return false;
            }

            return true;
        }

        /**
         * Unlike the live wallpaper, the screenshot is rewritten every frame until it is hidden.
         * Rotation is set straight into the shared transformation, and scale is composed after it.
         */
        private boolean applyTransformForWallpaperScreenShot(SurfaceControl.Transaction t, float exitDegrees,
                float scaleValue, float exitAlpha) {
            // A hidden screenshot, or one that was never created, takes no more writes.
            if ((mScreenshotHide || mWallpaperAnimLeash == null)) return false;

            mTransformation.clear();
            // rotation
            mTransformation.getMatrix().setRotate(exitDegrees, mPivotX, mPivotY);
            // scale
            final Transformation scale = new Transformation();
            if (mScaleEnable) {
                scale.clear();
                scale.getMatrix().setScale(scaleValue, scaleValue, mPivotX, mPivotY);
                mTransformation.compose(scale);
            }
            t.setMatrix(mWallpaperAnimLeash, mTransformation.getMatrix(), mMatrix);
            t.setAlpha(mWallpaperAnimLeash, exitAlpha);
            // Alpha below 0.002 counts as gone: the leash is hidden, and mScreenshotHide stops
            // later frames from showing it again.
            if (exitAlpha == 0.0f || exitAlpha < LOWEST_ALPHA) {
                t.hide(mWallpaperAnimLeash);
                mScreenshotHide = true;
                TransitionLog.debug(TAG + " applyTransformForWallpaperScreenShot hide mWallpaperAnimLeash ");
            }
            return true;
        }


        /**
         * Adds one ValueAnimator to the caller's list as the clock for the springs. The caller
         * starts and ends that animator with its other animators, while the springs run on their
         * own timing.
         */
        private void buildSpringAnim(ArrayList<Animator> animators, Runnable finishCallback,
                ShellExecutor mainExecutor) {
            // With no rotation change there is nothing to turn, so no animator is added.
            if (mStartRotation == mEndRotation) {
                TransitionLog.always(TAG + " buildSpringAnim return mStartRotation="
                        + mStartRotation + ",mEndRotation =" + mEndRotation );
                return;
            }
            initAnimatingStatus();
            // Its 0 to 1 value is never read; only its start, updates and end matter.
            mFakeAnimator = ValueAnimator.ofFloat(0f, 1.0f);
            animators.add(mFakeAnimator);
            mFakeAnimator.setDuration(ANIMATION_DURATION);
            // Wraps the caller's callback so the driving animator leaves the caller's list before
            // the caller finishes.
            Runnable finishCallbackNew = () -> {
                TransitionLog.debug(TAG + " buildSpringAnim --finishCallback ");
                animators.remove(mFakeAnimator);
                finishCallback.run();
            };
            buildSpringAnimInner(finishCallbackNew, mainExecutor);
            // Each frame of the driving animator pushes the current spring values to the surfaces.
            ValueAnimator.AnimatorUpdateListener updateListener = animation -> {
                applyTransformForTarget();
            };
            // Drives the springs: starts them with the fake animator and force-ends them when it ends.
            Animator.AnimatorListener mFakeListener = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    TransitionLog.debug(TAG + " forceEndAnimation --" + animation);
                    // Ignores end events from any other animator sharing this listener.
                    if (mFakeAnimator != animation) return;
                    if (mAnimationFinished) return;
                    mAnimationFinished = true;
                    // Removed before the final snap, so no later update can overwrite the forced
                    // end state.
                    mFakeAnimator.removeUpdateListener(updateListener);
                    forceEndAnimation();
                    mainExecutor.execute(finishCallbackNew);

                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // The springs start only when the caller starts the driving animator, so their
                    // timing follows the caller's start.
                    super.onAnimationStart(animation);
                    startSpringAnimation();
                }

            };
            mFakeAnimator.addListener(mFakeListener);
            mFakeAnimator.addUpdateListener(updateListener);
        }

        /**
         * The list holds the springs still running; the shared end listener removes each one as it
         * ends, and the finish path runs when the list is empty.
         */
        private void buildSpringAnimInner(Runnable finishCallback, ShellExecutor mainExecutor) {
            final ArrayList<DynamicAnimation> animations = new ArrayList<>(4);
            final DynamicAnimation.OnAnimationEndListener endListener =
                    (animation, canceled, value, velocity) -> onSpringEnd(animations, mainExecutor,
                            finishCallback, animation, canceled, value, velocity);
            createRotationSpringAnimation(endListener);

            createAlphaSpringAnimation(endListener);

            // Rotation and enter alpha are always tracked; zoom in is tracked only when scaling is
            // enabled.
            animations.add(mSpringAnimation);
            animations.add(mAlphaSpringAnimation);

            // The zoom-out spring is created but not listed here; onSpringEnd adds and starts it
            // after zoom in ends, so the two run one after the other.
            if (mScaleEnable) {
                createZoomInSpringAnimation(endListener);
                createZoomOutSpringAnimation(endListener);
            }
            if (mScaleEnable) {
                animations.add(mZoomInSpringAnimation);
            }
            // Created last, after initAnimatingStatus in buildSpringAnim, so its own exit alpha
            // section overrides the default one.
            createShotAlphaSpringAnimation(endListener);

            animations.add(mShotAlphaAnimation);
        }

        /**
         * Called for every spring end, both natural and cancelled. A cancelled spring during
         * forceEndAnimation is only removed, because mAnimationFinished is already set.
         */
        private void onSpringEnd(ArrayList<DynamicAnimation> animations, ShellExecutor mainExecutor,
                Runnable finishCallback, DynamicAnimation animation, boolean canceled, float value,
                float velocity) {
            TransitionLog.debug(TAG + " buildSpringAnimInner --endListener canceled " + canceled + ",animation "
                    + animation + ","+ animations.size());
            animations.remove(animation);
            // Only a zoom in that finished on its own hands over to zoom out. From then on
            // calculateScale reads the zoom-out holder, starting from mMaxScale.
            if (animation == mZoomInSpringAnimation && !canceled && mZoomInAnimating) {
                mZoomInAnimating = false;
                if (mZoomOutSpringAnimation != null) {
                    animations.add(mZoomOutSpringAnimation);
                    mZoomOutSpringAnimation.start();
                }
            }
            // The flag is set before ending the driving animator, so the animator's end listener
            // sees it and returns without running the callback a second time.
            if (animations.isEmpty() && !mAnimationFinished) {
                mAnimationFinished = true;

                mFakeAnimator.end();
                mainExecutor.execute(finishCallback);

            }
        }



        /**
         * Returns 1 when scaling is disabled. Example with mMaxScale 1.1: zoom in uses 1 + 0.005 *
         * value, so 10 gives 1.05 and 20 gives 1.1. Zoom out uses 1.1 - value/600, so 30 gives
         * 1.05 and 60 gives 1.0.
         */
        private float calculateScale() {
            if (!mScaleEnable) return 1.0f;
            final float currentScale;
            if (mZoomInAnimating) {
                currentScale = 1.0f + mZoomInSection * getScaleValueFromHolder(mZoomInSpringAnimation);
            } else {
                currentScale = mMaxScale + mZoomOutSection * getScaleValueFromHolder(mZoomOutSpringAnimation);
            }
            return currentScale;
        }


        /**
         * Defaults are stiffness 3948, final position 40 and minimum visible change 0.01, each of
         * which the debug.wallpaper.alpha property can override. The enter alpha section stays at
         * 1/40 from initAnimatingStatus, whatever the final position is.
         */
        private void createAlphaSpringAnimation(
                DynamicAnimation.OnAnimationEndListener endListener) {
            float stiffness = ALPHA_STIFFNESS;
            float finalPosition = ALPHA_SPRING_FINISH_POSITION;
            float minimumVisibleChange = ALPHA_MIN_VIS_CHANGE;

            SpringState springState = loadSpringState("debug.wallpaper.alpha", finalPosition,
                    stiffness, minimumVisibleChange);
            final SpringForce spring = new SpringForce();
            spring.setStiffness(springState.getStiffness())
                    .setFinalPosition(springState.getFinishPosition())
                    .setDampingRatio(springState.getDampingRatio());
            mAlphaSpringAnimation = new SpringAnimation(mAlphaValueHolder);
            mAlphaSpringAnimation.setSpring(spring);
            mAlphaSpringAnimation.setMinimumVisibleChange(springState.getMinVisible());
            mAlphaSpringAnimation.setStartVelocity(springState.getVelocity());
            // Every spring here starts from 0, so each output starts at its from value.
            mAlphaSpringAnimation.setStartValue(0.f);
            mAlphaSpringAnimation.addEndListener(endListener);
            TransitionLog.debug(TAG + " createAlphaSpringAnimation -- mAlphaSpringAnimation =" + mAlphaSpringAnimation
                    + ",springState=" + springState);
        }

        /**
         * Defaults can be overridden by debug.wallpaper.rotation, except damping, which is fixed
         * at 1, and start velocity, which is fixed at 0. The angle sections assume 90 units, so a
         * changed final position changes how far the wallpaper turns.
         */
        private void createRotationSpringAnimation(
                DynamicAnimation.OnAnimationEndListener endListener) {
            float stiffness = STIFFNESS;
            float finalPosition = SPRING_FINISH_POSITION;
            float minimumVisibleChange = MIN_VIS_CHANGE;
            SpringState springState = loadSpringState("debug.wallpaper.rotation", finalPosition,
                    stiffness, minimumVisibleChange);
            final SpringForce spring = new SpringForce();
            spring.setStiffness(springState.getStiffness())
                    .setFinalPosition(springState.getFinishPosition())
                    .setDampingRatio(1);
            mSpringAnimation = new SpringAnimation(mRotationValueHolder);
            mSpringAnimation.setSpring(spring);
            mSpringAnimation.setMinimumVisibleChange(springState.getMinVisible());
            mSpringAnimation.setStartVelocity(0.0F);
            mSpringAnimation.setStartValue(0.f);
            mSpringAnimation.addEndListener(endListener);
            TransitionLog.debug(TAG + " createRotationSpringAnimation -- mSpringAnimation ="
                    + mSpringAnimation+ ",springState=" + springState);
        }

        /**
         * Uses a softer stiffness (439) than the enter alpha, so the screenshot fades more slowly
         * than the wallpaper fades in.
         */
        private void createShotAlphaSpringAnimation(
                DynamicAnimation.OnAnimationEndListener endListener) {
            float stiffness = ALPHA_STIFFNESS_SHOT;
            float finalPosition = ALPHA_SPRING_FINISH_POSITION;
            float minimumVisibleChange = ALPHA_MIN_VIS_CHANGE;
            SpringState springState = loadSpringState("debug.wallpaper.shot_alpha",
                    finalPosition, stiffness, minimumVisibleChange);
            final SpringForce spring = new SpringForce();
            spring.setStiffness(springState.getStiffness())
                    .setFinalPosition(springState.getFinishPosition())
                    .setDampingRatio(springState.getDampingRatio());
            // Ties the fade to this spring's own final position, so exit alpha reaches 0 when the
            // spring arrives. Example: 40 gives -0.025 per unit.
            mExitAlphaSection = -1.0f / springState.getFinishPosition();
            mShotAlphaAnimation = new SpringAnimation(mShotAlphaValueHolder);
            mShotAlphaAnimation.setSpring(spring);
            mShotAlphaAnimation.setMinimumVisibleChange(springState.getMinVisible());
            mShotAlphaAnimation.setStartVelocity(springState.getVelocity());
            mShotAlphaAnimation.setStartValue(0.f);
            mShotAlphaAnimation.addEndListener(endListener);
            TransitionLog.debug(TAG + " createShotAlphaSpringAnimation -- mAlphaSpringAnimation ="
                    + mShotAlphaAnimation+ ",springState=" + springState);
        }

        /**
         * The section is recomputed from the loaded final position, so zoom in ends at mMaxScale
         * whatever debug.wallpaper.zoomin sets.
         */
        private void createZoomInSpringAnimation(
                DynamicAnimation.OnAnimationEndListener endListener) {
            float stiffness = ZOOMIN_STIFFNESS;
            float finalPosition = ZOOMIN_FINISH_POSITION;
            float minimumVisibleChange = ZOOMIN_MIN_VIS_CHANGE;
            SpringState springState = loadSpringState("debug.wallpaper.zoomin", finalPosition,
                    stiffness, minimumVisibleChange);
            mZoomInSection = (mMaxScale - 1.0f) / springState.getFinishPosition();
            final SpringForce spring = new SpringForce();
            spring.setStiffness(springState.getStiffness())
                    .setFinalPosition(springState.getFinishPosition())
                    .setDampingRatio(springState.getDampingRatio());
            mZoomInSpringAnimation = new SpringAnimation(mZoomInValueHolder);
            mZoomInSpringAnimation.setSpring(spring);
            mZoomInSpringAnimation.setMinimumVisibleChange(springState.getMinVisible());
            mZoomInSpringAnimation.setStartVelocity(springState.getVelocity());
            mZoomInSpringAnimation.setStartValue(0.f);
            mZoomInSpringAnimation.addEndListener(endListener);
            TransitionLog.debug(TAG + " createZoomInSpringAnimation -- mZoomInSpringAnimation ="
                    + mZoomInSpringAnimation);
        }

        /**
         * The section is negative, so zoom out starts at mMaxScale and falls to 1 as the spring
         * reaches its final position.
         */
        private void createZoomOutSpringAnimation(
                DynamicAnimation.OnAnimationEndListener endListener) {
            float stiffness = ZOOMOUT_STIFFNESS;
            float finalPosition = ZOOMOUT_FINISH_POSITION;
            float minimumVisibleChange = ZOOMOUT_MIN_VIS_CHANGE;
            SpringState springState = loadSpringState("debug.wallpaper.zoomout", finalPosition,
                    stiffness, minimumVisibleChange);
            mZoomOutSection = (1.0f - mMaxScale) / springState.getFinishPosition();

            final SpringForce spring = new SpringForce();
            spring.setStiffness(springState.getStiffness())
                    .setFinalPosition(springState.getFinishPosition())
                    .setDampingRatio(springState.getDampingRatio());
            // setStartValue below sets the holder back to 0, so the value held here does not carry
            // into the spring.
            mZoomOutValueHolder.setValue(mMaxScale);
            mZoomOutSpringAnimation = new SpringAnimation(mZoomOutValueHolder);
            mZoomOutSpringAnimation.setSpring(spring);
            mZoomOutSpringAnimation.setMinimumVisibleChange(springState.getMinVisible());
            mZoomOutSpringAnimation.setStartVelocity(springState.getVelocity());
            mZoomOutSpringAnimation.setStartValue(0.f);
            mZoomOutSpringAnimation.addEndListener(endListener);

            TransitionLog.debug(TAG + " createZoomOutSpringAnimation -- mZoomOutSpringAnimation ="
                    + mZoomOutSpringAnimation+ ",springState=" + springState);
        }

        /**
         * Cancels each running spring; each cancel reaches onSpringEnd marked cancelled. It then
         * writes the end state directly: target angles, scale 1, wallpaper alpha 1 and screenshot
         * alpha 0, which hides the screenshot.
         */
        private void forceEndAnimation() {
            TransitionLog.debug(TAG + " forceEndAnimation --");

            if (mAlphaSpringAnimation != null && mAlphaSpringAnimation.isRunning()) {
                mAlphaSpringAnimation.cancel();
            }

            if (mSpringAnimation != null && mSpringAnimation.isRunning()) {
                mSpringAnimation.cancel();
            }

            if (mShotAlphaAnimation != null && mShotAlphaAnimation.isRunning()) {
                mShotAlphaAnimation.cancel();
            }

            if (mZoomInSpringAnimation != null && mZoomInSpringAnimation.isRunning()) {
                mZoomInSpringAnimation.cancel();
            }
            if (mZoomOutSpringAnimation != null && mZoomOutSpringAnimation.isRunning()) {
                mZoomOutSpringAnimation.cancel();
            }
            SurfaceControl.Transaction t = mTransaction;

            // In every rotation case the enter target is 0 degrees, so the wallpaper ends upright
            // in the end orientation.
            float enterDegrees = mRotateEnterToDegrees;
            float exitDegrees = mRotateExitToDegrees;

            final float currentScale = 1.0f;
            boolean needApply = false;
            final float enterAlpha = 1.0f;
            // The wallpaper is rewritten only if its angle or scale differs from the last frame.
            // mLastEnterScale is not reset to 1 here.
            needApply = applyTransformForWallpaper(t, enterDegrees, currentScale, enterAlpha);
            final float exitAlpha = 0.0f;

            needApply |= applyTransformForWallpaperScreenShot(t, exitDegrees, currentScale, exitAlpha);

            mLastEnterDegrees = enterDegrees;
            if (needApply) {
                t.apply();
            }

        }

        /**
         * Reads debug.wallpaper.scalevalue as a float. An empty value or a parse failure returns
         * the default, 1.1 at the only call.
         */
        private float getScaleValue(float defaultValue) {
            String scaleStr = SystemProperties.get("debug.wallpaper.scalevalue", "");
            try {
                TransitionLog.debug(TAG + " getScaleValue scaleStr " + scaleStr);
                if (!TextUtils.isEmpty(scaleStr)) {
                    float maxScale = Float.parseFloat(scaleStr);
                    TransitionLog.debug(TAG + " getScaleValue maxScale " + maxScale);
                    return maxScale;
                }
            } catch (Exception e) {
                TransitionLog.debug(TAG + " getScaleValue exception " + e);
            }
            return defaultValue;
        }

        /**
         * Picks the holder from mZoomInAnimating alone; the passed animation is not used.
         */
        private float getScaleValueFromHolder(DynamicAnimation animation) {
            if (mZoomInAnimating) {
                return mZoomInValueHolder.getValue();
            }
            return mZoomOutValueHolder.getValue();
        }

        /**
         * Turns angle ranges into per-unit factors over 90 units. Example: 180 to 0 gives -2
         * degrees per unit, and 0 to -180 gives -2 as well.
         */
        private void initAnimatingStatus() {
            mEnterDegreesSection = (mRotateEnterToDegrees - mRotateEnterFromDegrees)
                    / ROTATION_DEGREES_90;
            mExitDegreesSection = (mRotateExitToDegrees - mRotateExitFromDegrees)
                    / ROTATION_DEGREES_90;

            // Cast to int, so the first comparison in applyTransformForWallpaper is made against
            // the truncated start angle.
            mLastEnterDegrees = (int)mRotateEnterFromDegrees;
            mZoomInSection = (mMaxScale - 1.f) / ZOOMIN_FINISH_POSITION;
            mZoomOutSection = (1.f - mMaxScale) / ZOOMOUT_FINISH_POSITION;
            mLastEnterScale = mMaxScale;
            // The enter alpha stays at this factor; the screenshot alpha and zoom factors are
            // replaced by the create methods that run after this.
            mEnterAlphaSection = 1f / ALPHA_SPRING_FINISH_POSITION;
            mExitAlphaSection = -1f / ALPHA_SPRING_FINISH_POSITION;

            TransitionLog.debug(TAG + " initAnimatingStatus --mEnterDegreesSection ="
                    + mEnterDegreesSection + ",mExitDegreesSection=" + mExitDegreesSection
                    + ",mZoomOutSection=" + mZoomOutSection + ",mZoomInSection=" + mZoomInSection
                    + ",mEnterAlphaSection=" + mEnterAlphaSection + ",mExitAlphaSection=" + mExitAlphaSection
                    + ",mScaleEnable =" + mScaleEnable+ ",mPivotX=" + mPivotX + ",mPivotY=" + mPivotY);
        }

        /**
         * The wallpaper enters from the start-rotation angle to 0 while the screenshot leaves from
         * 0 in the opposite sense. For a 90 delta that is 90 to 0 and 0 to -90; for 270 it is -90
         * to 0 and 0 to 90.
         */
        private void initRotationStatus() {
            final int delta = RotationUtils.deltaRotation(mEndRotation, mStartRotation);
            switch(delta) {
                case Surface.ROTATION_0:
                    mRotateEnterFromDegrees = 0;
                    mRotateEnterToDegrees = 0;
                    mRotateExitFromDegrees = 0;
                    mRotateExitToDegrees = 0;
                    break;
                case Surface.ROTATION_90:
                    mRotateEnterFromDegrees = ROTATION_DEGREES_90;
                    mRotateEnterToDegrees = 0f;
                    mRotateExitFromDegrees = 0f;
                    mRotateExitToDegrees = -ROTATION_DEGREES_90;
                    break;
                case Surface.ROTATION_180:
                    mRotateEnterFromDegrees = ROTATION_DEGREES_180;
                    mRotateEnterToDegrees = 0f;
                    mRotateExitFromDegrees = 0f;
                    mRotateExitToDegrees = -ROTATION_DEGREES_180;
                    break;
                case Surface.ROTATION_270:
                    mRotateEnterFromDegrees = -ROTATION_DEGREES_90;
                    mRotateEnterToDegrees = 0f;
                    mRotateExitFromDegrees = 0f;
                    mRotateExitToDegrees = ROTATION_DEGREES_90;
                    break;
            }
        }

        /**
         * The property value is a comma-separated list of name:value pairs, for example
         * "stiffness:200,finalPosition:50". Unknown names and pairs without exactly one colon are
         * ignored.
         */
        private SpringState loadSpringState(String type, float finishPosition, float stiffness,
                float minVisible) {
            String animStr = SystemProperties.get(type, "");
            SpringState sSpringState = new SpringState(finishPosition, stiffness, minVisible);
            // With no property set, the passed defaults return unchanged, with velocity 0 and
            // damping 1.
            if (TextUtils.isEmpty(animStr)) return  sSpringState;
            try {
                // A number that fails to parse ends the loop through the catch. Pairs already
                // parsed keep their values, and later pairs are skipped.
                String[] animParaStrs = animStr.split(",");
                for (int i = 0; i < animParaStrs.length; i++) {
                    if (animParaStrs[i].startsWith("finalPosition:")) {
                        String[] animFinishStrs = animParaStrs[i].split(":");
                        if (animFinishStrs.length == 2) {
                            sSpringState.setFinishPosition(Float.parseFloat(animFinishStrs[1]));
                        }
                    } else if (animParaStrs[i].startsWith("stiffness:")) {
                        String[] stiffnessStrs = animParaStrs[i].split(":");
                        if (stiffnessStrs.length == 2) {
                            sSpringState.setStiffness(Float.parseFloat(stiffnessStrs[1]));
                        }
                    } else if (animParaStrs[i].startsWith("minVisible:")) {
                        String[] minVisibleStrs = animParaStrs[i].split(":");
                        if (minVisibleStrs.length == 2) {
                            sSpringState.setMinVisible(Float.parseFloat(minVisibleStrs[1]));
                        }
                    } else if (animParaStrs[i].startsWith("velocity:")) {
                        String[] velocityStrs = animParaStrs[i].split(":");
                        if (velocityStrs.length == 2) {
                            sSpringState.setVelocity(Float.parseFloat(velocityStrs[1]));
                        }
                    } else if (animParaStrs[i].startsWith("dampingRatio:")) {
                        String[] dampingRatioStrs = animParaStrs[i].split(":");
                        if (dampingRatioStrs.length == 2) {
                            sSpringState.setDampingRatio(Float.parseFloat(dampingRatioStrs[1]));
                        }
                    }
                }
            } catch (Exception e) {
                TransitionLog.debug(TAG + " loadSpringState exception " + e);
            }
            TransitionLog.debug(TAG + " loadSpringState animStr=" + animStr
                    + ",springStatus = " + sSpringState);
            return sSpringState;
        }

        /**
         * The flag bit 0x20 is on by default, so scaling is enabled unless the property clears it.
         * mMaxScale is read here, before any zoom section is computed.
         */
        private void loadTestStatus(){
            int userStatus = SystemProperties.getInt("debug.launcher.displayrotationstatus",
                    FLAG_WALLPAPER_SCALE_ENABLE);
            mScaleEnable =  ((userStatus & FLAG_WALLPAPER_SCALE_ENABLE) != 0);

            mMaxScale = getScaleValue(MAX_SCALE);
            mDebugEnable = SystemProperties.getBoolean("debug.spring.debug.enable", false);
        }

        /**
         * Runs once, from the driving animator's start. A finished or already started animation is
         * not restarted.
         */
        private void startSpringAnimation() {
            TransitionLog.debug(TAG + " startSpringAnimation mAnimationStarted ="
                    + mAnimationStarted + ",mAnimationFinished =" + mAnimationFinished);
            if(mAnimationStarted || mAnimationFinished) {
                return;
            }
            mAnimationStarted = true;
            if (mAlphaSpringAnimation != null) {
                mAlphaSpringAnimation.start();
            }
            if (mZoomInSpringAnimation != null) {
                // Set before the spring starts, so the first frame already reads the zoom-in
                // holder.
                mZoomInAnimating = true;
                mZoomInSpringAnimation.start();
            }
            if (mSpringAnimation != null) {
                mSpringAnimation.start();
            }
            if (mShotAlphaAnimation != null) {
                mShotAlphaAnimation.start();
            }
            return;
        }
    }

    /**
     * Mutable spring settings. It begins with the caller's final position, stiffness and minimum
     * visible change, plus velocity 0 and damping 1, and loadSpringState overwrites any of these
     * from a property.
     */
    public static class SpringState{
        private float mFinishPosition;
        private float mStiffness;
        private float mMinVisible;
        private float mVelocity = 0.0f;
        private float mDampingRatio = 1.0f;

        public SpringState(float finishPosition, float stiffness, float minVisible) {
            mFinishPosition = finishPosition;
            mStiffness = stiffness;
            mMinVisible = minVisible;
        }

        public float getDampingRatio() {
            return mDampingRatio;
        }

        public float getFinishPosition() {
            return mFinishPosition;
        }

        public float getMinVisible() {
            return mMinVisible;
        }

        public float getStiffness() {
            return mStiffness;
        }

        public float getVelocity() {
            return mVelocity;
        }

        public void setDampingRatio(float dampingRatio) {
            mDampingRatio = dampingRatio;
        }

        public void setFinishPosition(float finishPosition) {
            mFinishPosition = finishPosition;
        }

        public void setMinVisible(float minVisible) {
            mMinVisible = minVisible;
        }

        public void setStiffness(float stiffness) {
            mStiffness = stiffness;
        }

        public void setVelocity(float velocity) {
            mVelocity = velocity;
        }

        /**
         * Used only in log lines, in the form
         * "(finishPosition:..,stiffness:..,minVisible:..,,velocity:..,dampingRatio=..)".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("(finishPosition:");
            sb.append(mFinishPosition);
            sb.append(",stiffness:");
            sb.append(mStiffness);
            sb.append(",minVisible:");
            sb.append(mMinVisible);
            sb.append(",,velocity:");
            sb.append(mVelocity);
            sb.append(",dampingRatio=");
            sb.append(mDampingRatio);
            sb.append(")");
            return sb.toString();
        }
    }

}
