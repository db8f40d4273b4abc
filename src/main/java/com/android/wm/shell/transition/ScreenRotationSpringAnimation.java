/*
 * Runs a screen-rotation transition that cross-fades a still image of the old orientation into the
 * live, rotated display, using three physics springs. The constructor builds the surface tree on
 * the passed transaction. A screenshot leash at layer 50 holds a provided snapshot, a black fold
 * layer or a fresh capture. A display leash at layer 10, starting at alpha 0, receives the
 * change's leash, and an optional grey back colour layer sits beneath both. buildAnimation then
 * creates a SpringRotateScaleAnim and adds its 1200 ms fake ValueAnimator to the caller's list;
 * starting that animator starts the springs, and each of its frames turns the spring values into
 * rotation and alpha on both leashes through the pooled transaction. The run finishes when all
 * springs end or when the fake animator ends, whichever comes first, and kill removes the leashes
 * and layers.
 */
package com.android.wm.shell.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.RotationUtils;
import android.util.Slog;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.animation.Transformation;
import android.window.ScreenCapture;
import android.window.TransitionInfo;

import com.android.internal.dynamicanimation.animation.DynamicAnimation;
import com.android.internal.dynamicanimation.animation.FloatValueHolder;
import com.android.internal.dynamicanimation.animation.SpringAnimation;
import com.android.internal.dynamicanimation.animation.SpringForce;
import com.android.internal.policy.TransitionAnimation;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.shared.TransactionPool;
import com.android.wm.shell.shared.TransitionUtil;
import com.oplus.splitscreen.SplitToggleHelper;

import java.util.ArrayList;

/**
 * Captures the geometry of one display change (start and end bounds and rotations) in the
 * constructor and owns the surfaces built for it.
 */
class ScreenRotationSpringAnimation {
    static final String TAG = "ScreenRotation";

    private final TransactionPool mTransactionPool;
    /**
     * Acquired from mTransactionPool in the constructor and used for every per-frame update;
     * kill(null) applies it and returns it to the pool, so it must not be used after that.
     */
    private final SurfaceControl.Transaction mTransaction;

    private final SurfaceControl mSurfaceControl;
    private final int mStartWidth;
    private final int mStartHeight;
    private final int mEndWidth;
    private final int mEndHeight;
    private final int mStartRotation;
    private final int mEndRotation;

    /**
     * Border brightness of the old frame, used as each of the three colour channels of the back
     * colour layer; it stays 0 on the fold path, where no capture is taken.
     */
    private float mStartLuma;
    private float mEndLuma;

    static final float ROTATION_DEGREES_180 = 180.0f;
    static final float ROTATION_DEGREES_270 = 270.0f;

    /**
     * True only when the change carries FLAG_HAS_WALLPAPER and the transition flags contain the
     * 0x40 bit; it selects the softer screenshot fade stiffness.
     */
    private boolean mKeyguardLocked = false;

    /**
     * DEFAULT_CHANGE_DURATION is only reported to the jank tracker; ANIMATION_DURATION is the
     * length of the fake animator, so it caps how long the springs may run before they are forced
     * to their end state.
     */
    static final int DEFAULT_CHANGE_DURATION = 800;
    static final int ANIMATION_DURATION = 1200;

    static final float ROTATION_DEGREES_90 = 90f;

    /**
     * Effect layer under the display root that carries the old-orientation image; its rotation and
     * alpha are animated as the exit side.
     */
    private final SurfaceControl mShotAnimLeash;
    private SurfaceControl mScreenshotLayer;

    /**
     * Parent of the live display content; it stays null if the constructor returned early after a
     * failed capture.
     */
    private SurfaceControl mDisplayAnimLeash;

    /**
     * Colour layer at z -1 under the display root, shown behind the rotating content; it is
     * created only when the manager's hook accepts the change.
     */
    private SurfaceControl mBackColorSurface;

    static final int FLAG_HAS_WALLPAPER = 0x1;

    private SpringRotateScaleAnim mWallpaperSpringAnim = null;

    /**
     * Z order under the display root: the screenshot leash (50) sits above the live content leash
     * (10), so the old frame covers the new one until it fades.
     */
    static final int SCREENSHOT_LAYER = 50;

    static final int DISPLAY_LAYER = 10;

    private TransitionInfo mInfo;

    /**
     * Scratch buffer for Matrix.getValues in setScreenshotTransform, reused so each call avoids a
     * new array.
     */
    private final float[] mTmpFloats = new float[9];
    private final int mCaptureIdentificationForSurfaceFlinger = -222;

    /**
     * Builds and positions all surfaces on the caller's transaction and applies it unless
     * deferFirstFrame is set, in which case the caller must apply it. The root index picks the
     * display root that the new leashes are parented to.
     */
    public ScreenRotationSpringAnimation(TransactionPool transactionPool,
            SurfaceControl.Transaction transaction, TransitionInfo.Change change, int flags,
            TransitionInfo transitionInfo, boolean deferFirstFrame) {
        mTransactionPool = transactionPool;
        mTransaction = mTransactionPool.acquire();

        mSurfaceControl = change.getLeash();
        mStartWidth = change.getStartAbsBounds().width();
        mStartHeight = change.getStartAbsBounds().height();
        mEndWidth = change.getEndAbsBounds().width();
        mEndHeight = change.getEndAbsBounds().height();
        mStartRotation = change.getStartRotation();
        mEndRotation = change.getEndRotation();
        mKeyguardLocked = change.hasFlags(ScreenRotationSpringAnimation.FLAG_HAS_WALLPAPER) &&
                (transitionInfo.getFlags() & 0x40) == 64;
        mInfo = transitionInfo;
        final int rootIdx = TransitionUtil.rootIndexFor(change, transitionInfo);
        final SurfaceControl displayRoot = transitionInfo.getRoot(rootIdx).getLeash();
        // Parented to the display root rather than to the change, so rotating the change's content
        // does not move the old image.
        mShotAnimLeash = new SurfaceControl.Builder()
                .setParent(displayRoot)
                .setEffectLayer()
                .setCallsite("ShellRotationAnimation")
                .setName("Animation leash of screenshot rotation")
                .build();
        try {
            // Three sources for the old image are tried in order: a snapshot already attached to
            // the change, a plain black layer for an opening fold change, or a fresh capture of
            // the change leash.
            if (change.getSnapshot() != null) {
                mScreenshotLayer = change.getSnapshot();
                mStartLuma = change.getSnapshotLuma();
                // The provided snapshot is moved under the screenshot leash so the leash's
                // rotation and alpha apply to it.
                transaction.reparent(mScreenshotLayer, mShotAnimLeash);
            } else if (AdaptiveSmoothShellAnimManager.getInstance().isFoldChangeOpen(mInfo)) {
                // Fold path: the manager prepares the leash for the start size, and the image
                // layer is just an opaque black fill, so mStartLuma keeps its default of 0.
                AdaptiveSmoothShellAnimManager.getInstance().initAnimLayerWhenFolding(transaction, mShotAnimLeash, mInfo, mStartWidth, mStartHeight);
                mScreenshotLayer = new SurfaceControl.Builder()
                        .setParent(mShotAnimLeash)
                        .setBLASTLayer()
                        .setSecure(false)
                        .setOpaque(true)
                        .setCallsite("ShellRotationAnimation")
                        .setName("RotationLayer")
                        .build();
                transaction.setColor(mScreenshotLayer, new float[] {0f, 0f, 0f});
                transaction.show(mScreenshotLayer);
            } else {
                // Captures the change's leash cropped to the start bounds, including secure and
                // protected layers.
                final ScreenCapture.ScreenshotHardwareBuffer screenshotBuffer =
                        ScreenCapture.captureLayers(
                                new ScreenCapture.LayerCaptureArgs.Builder(mSurfaceControl)
                                        .setCaptureSecureLayers(true)
                                        .setAllowProtected(true)
                                        .setSourceCrop(
                                                new Rect(0, 0, mStartWidth, mStartHeight))
                                        .setHintForSeamlessTransition(true)
                                        .setUid(mCaptureIdentificationForSurfaceFlinger)
                                        .build());
                // On a failed capture the constructor stops here: mScreenshotLayer and
                // mDisplayAnimLeash stay null, no transform is set, the transaction is not
                // applied, and buildAnimation later returns false.
                if (screenshotBuffer == null) {
                    Slog.w(TAG, "Unable to take screenshot of display");
                    return;
                }
                // The layer is marked secure whenever the capture contained secure content.
                mScreenshotLayer = new SurfaceControl.Builder()
                        .setParent(mShotAnimLeash)
                        .setBLASTLayer()
                        .setSecure(screenshotBuffer.containsSecureLayers())
                        .setOpaque(true)
                        .setCallsite("ShellRotationAnimation")
                        .setName("RotationLayer")
                        .build();

                TransitionAnimation.configureScreenshotLayer(transaction, mScreenshotLayer, screenshotBuffer);
                final HardwareBuffer hardwareBuffer = screenshotBuffer.getHardwareBuffer();
                transaction.show(mScreenshotLayer);

                // Luma is read from the buffer before the buffer is closed on the next line.
                mStartLuma = TransitionAnimation.getBorderLuma(hardwareBuffer,
                        screenshotBuffer.getColorSpace(), mSurfaceControl);
                hardwareBuffer.close();
            }

            // With the wallpaper flag, the display leash is an opaque black effect layer that
            // backs the live content; otherwise it is a bare container used only for transforms.
            if ((flags & ScreenRotationSpringAnimation.FLAG_HAS_WALLPAPER) != 0) {
                mDisplayAnimLeash = new SurfaceControl.Builder()
                        .setCallsite("ShellRotationAnimation")
                        .setParent(displayRoot)
                        .setEffectLayer()
                        .setOpaque(true)
                        .setName("BackEffect")
                        .build();
                transaction.setColor(mDisplayAnimLeash, new float[] {0, 0, 0});
                transaction.reparent(mSurfaceControl, mDisplayAnimLeash).show(mDisplayAnimLeash);
            } else {
                mDisplayAnimLeash = new SurfaceControl.Builder()
                        .setCallsite("ShellRotationAnimation")
                        .setParent(displayRoot)
                        .setContainerLayer()
                        .setName("BackEffect_Animation_Leash")
                        .build();

                transaction.reparent(mSurfaceControl, mDisplayAnimLeash).show(mDisplayAnimLeash);
            }
            // Start state: the screenshot leash is visible above, and the display leash is cropped
            // to the end size and fully transparent, so only the old image shows until the enter
            // alpha spring raises it.
            transaction.setLayer(mShotAnimLeash, SCREENSHOT_LAYER);
            transaction.show(mShotAnimLeash);
            // The crop uses the end size, so for an end of 2400x1080 the live content is clipped
            // to (0, 0, 2400, 1080).
            transaction.setCrop(mDisplayAnimLeash, new Rect(0, 0, mEndWidth, mEndHeight));
            transaction.setLayer(mDisplayAnimLeash, DISPLAY_LAYER);
            transaction.setAlpha(mDisplayAnimLeash, 0.0f);

            // When the helper hook returns true, it has coloured the surface itself and the luma
            // grey is skipped.
            if (AdaptiveSmoothShellAnimManager.getInstance().hookScreenRotateBackColor(change)) {
                mBackColorSurface = new SurfaceControl.Builder()
                        .setParent(displayRoot)
                        .setColorLayer()
                        .setOpaque(true)
                        .setCallsite("ShellRotationAnimation")
                        .setName("BackColorSurface")
                        .build();
                transaction.setLayer(mBackColorSurface, -1);
                final boolean isPocketStudioMode =
                        SplitToggleHelper.getInstance().hookPocketStudioRotateBgColor(transaction, mBackColorSurface);
                if (!isPocketStudioMode) {
                    transaction.setColor(mBackColorSurface, new float[]{mStartLuma, mStartLuma, mStartLuma});
                }
                transaction.show(mBackColorSurface);
            }
        } catch (Surface.OutOfResourcesException e) {
            // Allocation failure is logged and construction continues; setScreenshotTransform
            // returns early when there is no screenshot layer.
            Slog.w(TAG, "Unable to allocate freeze surface", e);
        }
        // Maps the screenshot from start-rotation coordinates into the end-rotation display space,
        // before any spring runs.
        setScreenshotTransform(transaction);

        if (!deferFirstFrame) {
            transaction.apply();
        }
    }

    /**
     * Static accessors used by the inner spring class; each returns its field unchanged.
     */
    public static SurfaceControl getDisplayAnimLeash(ScreenRotationSpringAnimation animation) {
        return animation.mDisplayAnimLeash;
    }

    public static int getEndHeight(ScreenRotationSpringAnimation animation) {
        return animation.mEndHeight;
    }

    public static int getEndRotation(ScreenRotationSpringAnimation animation) {
        return animation.mEndRotation;
    }

    public static int getEndWidth(ScreenRotationSpringAnimation animation) {
        return animation.mEndWidth;
    }

    public static boolean isKeyguardLocked(ScreenRotationSpringAnimation animation) {
        return animation.mKeyguardLocked;
    }

    public static SurfaceControl getShotAnimLeash(ScreenRotationSpringAnimation animation) {
        return animation.mShotAnimLeash;
    }

    public static int getStartRotation(ScreenRotationSpringAnimation animation) {
        return animation.mStartRotation;
    }

    public static SurfaceControl.Transaction getTransaction(ScreenRotationSpringAnimation animation) {
        return animation.mTransaction;
    }

    /**
     * Builds one Matrix for the screenshot layer and splits it into a position (the translation)
     * and a 2x2 matrix, which is the form that setPosition and setMatrix take.
     */
    private void setScreenshotTransform(SurfaceControl.Transaction t) {
        if (mScreenshotLayer == null) {
            // Can't do animation.
            return;
        }

        final Matrix matrix = new Matrix();
        // initRotationStatus uses the same delta call, so the static placement and the spring
        // angles agree.
        final int delta = RotationUtils.deltaRotation(mEndRotation, mStartRotation);
        switch (delta) {
            case Surface.ROTATION_0:
                // For an unchanged rotation, the image is scaled uniformly only when both sides
                // grow or both shrink and at least one changes. For example, 1000x2000 to
                // 1200x2400 gives max(1.2, 1.2) = 1.2, while 1000x2000 to 1200x1800 mixes
                // directions and leaves the identity.
                if ( (mEndWidth > mStartWidth == mEndHeight > mStartHeight)
                        && (mEndWidth != mStartWidth  || mEndHeight != mStartHeight) ) {
                    float scale = Math.max(
                            (float) mEndWidth / mStartWidth,
                            (float) mEndHeight / mStartHeight);
                    matrix.setScale(scale, scale);
                }
                break;
            case Surface.ROTATION_90:
                // Rotating 90 degrees about the origin sends the image to negative x, and
                // translating by the start height brings it back. For a start of 1080x2400, corner
                // (0,2400) lands at (0,0) and (1080,0) lands at (2400,1080), filling a 2400x1080
                // area.
                matrix.setRotate(90, 0, 0);
                matrix.postTranslate(mStartHeight, 0);
                break;
            case Surface.ROTATION_180:
                // A half turn sends the image up and left, so it is shifted by the full start
                // width and height; for example, (0,0) lands at (width, height).
                matrix.setRotate(180, 0, 0);
                matrix.postTranslate(mStartWidth, mStartHeight);
                break;
            case Surface.ROTATION_270:
                // For 270 degrees, a start of 1080x2400 sends (1080,0) to (0,0) and (0,2400) to
                // (2400,1080), again filling a 2400x1080 area.
                matrix.setRotate(270, 0, 0);
                matrix.postTranslate(0, mStartWidth);
                break;
        }
        // The remaining 2x2 part is passed in the dsdx, dtdx, dtdy, dsdy order that setMatrix
        // expects.
        matrix.getValues(mTmpFloats);
        float x = mTmpFloats[Matrix.MTRANS_X];
        float y = mTmpFloats[Matrix.MTRANS_Y];
        t.setPosition(mScreenshotLayer, x, y);
        t.setMatrix(mScreenshotLayer,
                mTmpFloats[Matrix.MSCALE_X], mTmpFloats[Matrix.MSKEW_Y],
                mTmpFloats[Matrix.MSKEW_X], mTmpFloats[Matrix.MSCALE_Y]);
    }

    /**
     * Builds the spring rotation animation. Returns false if there is no screenshot layer to
     * animate.
     */
    public boolean buildAnimation(ArrayList<Animator> animList,
            Runnable mFinishCallback, ShellExecutor mainExecutor) {
        if (mScreenshotLayer == null) {
            // Can't do animation.
            return false;
        }
        // The springs are built here but not started; they start when the caller starts the fake
        // animator added to animList.
        mWallpaperSpringAnim = new SpringRotateScaleAnim();
        SpringRotateScaleAnim.buildSpringAnimation(mainExecutor, mWallpaperSpringAnim, mFinishCallback, animList);
        // Reports the start to the jank tracker with DEFAULT_CHANGE_DURATION, independent of how
        // long the springs actually run.
        TransitionJankTracker.getInstance().taskAnimationBegin(6,
                DEFAULT_CHANGE_DURATION);
        return true;
    }

    /**
     * With a caller transaction, the removals are only queued on it and the caller applies them;
     * with null, they go on mTransaction, which is applied and released to the pool.
     */
    public void kill(SurfaceControl.Transaction t) {
        TransitionLog.always("ScreenRotation kill---, remove " + mShotAnimLeash);
        final SurfaceControl.Transaction transaction =
                t != null ? t : mTransaction;
        // The isValid checks let kill run after surfaces were released elsewhere, and the null
        // checks cover the early-return and no-back-colour cases.
        if (mShotAnimLeash.isValid()) {
            transaction.remove(mShotAnimLeash);
        }
        if (mScreenshotLayer != null && mScreenshotLayer.isValid()) {
            transaction.remove(mScreenshotLayer);
        }
        if (mBackColorSurface != null && mBackColorSurface.isValid()) {
            transaction.remove(mBackColorSurface);
        }
        if (mDisplayAnimLeash != null && mDisplayAnimLeash.isValid()) {
            transaction.remove(mDisplayAnimLeash);
        }
        if (t == null) {
            transaction.apply();
            mTransactionPool.release(transaction);
        }
    }

    /**
     * Drives three springs on float holders: rotation from 0 to 90, display alpha from 0 to 40 and
     * screenshot alpha from 0 to 40. Frames come from the fake ValueAnimator's update listener,
     * which reads the holders and converts them into degrees and alphas through the section
     * factors.
     */
    public final class SpringRotateScaleAnim {

        private SpringAnimation mSpringAnimation;
        private SpringAnimation mAlphaSpringAnimation;
        private SpringAnimation mShotAlphaAnimation;

        private final Transformation mTransformation = new Transformation();
        private final float[] mMatrix = new float[9];

        /**
         * STIFFNESS drives the rotation and ALPHA_STIFFNESS the display fade-in. The screenshot
         * fade uses a quarter of that (987), or 439 when the keyguard flag is set, so the old
         * image fades out more slowly than the new content appears.
         */
        static final float STIFFNESS = 195f;
        static final float ALPHA_STIFFNESS = 3948f;
        static final float ALPHA_STIFFNESS_SHOT = ALPHA_STIFFNESS / 4f;
        static final float ALPHA_STIFFNESS_LOCKED = 439.0f;
        static final float DAMPING_RATIO = 1.0f;
        /**
         * Below this alpha the screenshot leash is hidden instead of drawn.
         */
        static final float LOWEST_ALPHA = 0.002f;
        /**
         * Spring targets: the 0..90 rotation range is divided by ROTATION_DEGREES_90 in the
         * section factors, and 40 is the full alpha range.
         */
        static final float SPRING_FINISH_POSITION = 90.0f;
        static final float ALPHA_SPRING_FINISH_POSITION = 40.0f;

        private final FloatValueHolder mRotationValueHolder;
        private final FloatValueHolder mAlphaValueHolder;
        private final FloatValueHolder mShotAlphaValueHolder;

        /**
         * Start and end angles for the enter side (display) and the exit side (screenshot), set by
         * initRotationStatus.
         */
        private float mRotateEnterFromDegrees = 0.0f;
        private float mRotateEnterToDegrees = 0.0f;
        private float mRotateExitFromDegrees = 0.0f;
        private float mRotateExitToDegrees = 0.0f;

        /**
         * Linear factors from spring value to output: degrees = value * section + from, enter
         * alpha = value * section, and exit alpha = 1 + value * section. initAnimatingStatus and
         * createShotAlphaSpringAnimation replace the defaults before any frame.
         */
        private float mEnterDegreesSection = 1f;
        private float mExitDegreesSection = 1f;
        private float mEnterAlphaSection = 0.1f;
        private float mExitAlphaSection = 0.1f;

        /**
         * The last display angle applied; a frame whose angle equals it skips the display update.
         */
        private float mLastEnterDegrees = 0f;

        // Rotation pivot: center of the end bounds
        private final float mPivotX;
        private final float mPivotY;

        /**
         * Carries timing only: its 0..1 value is ignored, each update triggers a frame, and its
         * start and end trigger the spring start and the forced finish.
         */
        private ValueAnimator mFakeAnimator;

        /**
         * Minimum visible changes for the springs: 0.01 units of the 0..90 rotation range and 0.1
         * units of the 0..40 alpha range.
         */
        static final float MIN_VIS_CHANGE = 0.01f;
        static final float ALPHA_MIN_VIS_CHANGE = 0.1f;

        static final int FLAG_WALLPAPER_SCALE_ENABLE = 0x20;
        /**
         * Set once the screenshot leash is hidden; later frames leave that leash untouched.
         */
        private boolean mScreenshotHide = false;

        private long mLastFrameTime = 0;

        /**
         * mAnimationStarted makes the start run once. mAnimationFinished makes the finish path run
         * once, whichever of spring end or fake-animator end comes first, and stops further
         * frames.
         */
        private boolean mAnimationStarted = false;
        private boolean mAnimationFinished = false;

        private boolean mDebugEnable = false;

        /**
         * The pivot is the centre of the end bounds, so 2400x1080 gives (1200, 540);
         * initRotationStatus then sets the angles from the rotation delta.
         */
        public SpringRotateScaleAnim() {
            mRotationValueHolder = new FloatValueHolder(0f);
            mAlphaValueHolder = new FloatValueHolder(0f);
            mShotAlphaValueHolder = new FloatValueHolder(0f);
            mPivotX = (float) getEndWidth(ScreenRotationSpringAnimation.this) / 2f;
            mPivotY = (float) getEndHeight(ScreenRotationSpringAnimation.this) / 2f;
            initRotationStatus();
            loadTestStatus();
        }

        private void loadTestStatus() {
            // Debug logging of every frame is enabled only by this system property.
            mDebugEnable = SystemProperties.getBoolean("debug.spring.debug.enable", false);
        }

        /**
         * Rotates the live display leash about the pivot and sets its alpha, and returns whether
         * anything was queued so the caller knows whether to apply.
         */
        private boolean applyTransformForDisplay(SurfaceControl.Transaction t, float degree, float alpha) {
            // An unchanged angle means no display write at all for that frame, alpha included.
            if (getDisplayAnimLeash(ScreenRotationSpringAnimation.this) == null || degree == mLastEnterDegrees) {
                return false;
            }
            mTransformation.clear();
            // mMatrix is scratch storage handed to setMatrix along with the rotation matrix.
            mTransformation.getMatrix().setRotate(degree, mPivotX, mPivotY);
            t.setAlpha(ScreenRotationSpringAnimation.this.getDisplayAnimLeash(ScreenRotationSpringAnimation.this), alpha);
            t.setMatrix(ScreenRotationSpringAnimation.this.getDisplayAnimLeash(ScreenRotationSpringAnimation.this),
                    mTransformation.getMatrix(),
                    mMatrix);
            return true;
        }

        /**
         * Rotates and fades the screenshot leash with the same pivot, and returns false once the
         * leash is hidden or absent.
         */
        private boolean applyTransformForDisplayScreeShot(SurfaceControl.Transaction t, float degree, float alpha) {
            if (mScreenshotHide || getShotAnimLeash(ScreenRotationSpringAnimation.this) == null) {
                return false;
            }
            mTransformation.clear();
            mTransformation.getMatrix().setRotate(degree, mPivotX, mPivotY);
            t.setMatrix(ScreenRotationSpringAnimation.this.getShotAnimLeash(ScreenRotationSpringAnimation.this), mTransformation.getMatrix(), mMatrix);
            t.setAlpha(ScreenRotationSpringAnimation.this.getShotAnimLeash(ScreenRotationSpringAnimation.this), alpha);
            // Once alpha drops below 0.002 the leash is hidden and mScreenshotHide blocks later
            // writes, so the 0 from forceEndAnimation also hides it.
            if (alpha == 0f || alpha < LOWEST_ALPHA) {
                t.hide(ScreenRotationSpringAnimation.this.getShotAnimLeash(ScreenRotationSpringAnimation.this));
                mScreenshotHide = true;
                TransitionLog.debug(" applyTransformForDisplayScreeShot hide mShotAnimLeash ");
            }
            return true;
        }

        /**
         * Per-frame step. For a 90-degree delta (enter 90 to 0, exit 0 to -90, both sections -1),
         * rotation value 45 gives enter 45 and exit -45. Alpha value 20 gives display 20/40 = 0.5
         * and screenshot 1 - 20/40 = 0.5.
         */
        private void applyTransformForTarget() {
            if (mAnimationFinished) {
                return;
            }
            SurfaceControl.Transaction t = getTransaction(ScreenRotationSpringAnimation.this);
            float valueBase = mRotationValueHolder.getValue();
            float enterDegrees = valueBase * mEnterDegreesSection + mRotateEnterFromDegrees;
            float exitDegrees = valueBase * mExitDegreesSection + mRotateExitFromDegrees;

            float alphaBase = mAlphaValueHolder.getValue();

            float enterAlpha = alphaBase * mEnterAlphaSection;
            // At or past the target of 40, the display alpha is pinned to 1 instead of computed.
            if (alphaBase >= ALPHA_SPRING_FINISH_POSITION) {
                enterAlpha = 1f;
            }
            float alphaBaseShot = mShotAlphaValueHolder.getValue();
            float exitAlpha = 1f + mExitAlphaSection * alphaBaseShot;
            // Likewise, the screenshot alpha is pinned to 0 once its spring reaches 40, which also
            // triggers the hide.
            if (alphaBaseShot >= ALPHA_SPRING_FINISH_POSITION) {
                exitAlpha = 0f;
            }
            if (mDebugEnable) {
                TransitionLog.debug("ScreenRotation applyTransformForTarget "
                        + " degreesValue="+ valueBase
                        + ", alphaValue=" + alphaBaseShot
                        + ", enterDegrees=" + enterDegrees + ","
                        + "exitDegrees ="+ exitDegrees + ","
                        + "enterAlpha =" + enterAlpha + ","
                        + "exitAlpha ="+ exitAlpha);
            }
            // Both helpers queue their changes before a single apply, so display and screenshot
            // change in the same transaction.
            boolean apply = false;
            apply |= applyTransformForDisplay(t, enterDegrees, enterAlpha);
            apply |= applyTransformForDisplayScreeShot(t, exitDegrees, exitAlpha);
            mLastEnterDegrees = enterDegrees;
            if (apply) {
                t.apply();
            }
        }

        /**
         * Wires the fake animator to the springs. When the start and end rotations are equal, it
         * returns before anything is added to animList.
         */
        private void buildSpringAnim(ArrayList<Animator> animList, Runnable finishCallback, ShellExecutor mainExecutor) {
            if (getStartRotation(ScreenRotationSpringAnimation.this) == getEndRotation(ScreenRotationSpringAnimation.this)) {
                TransitionLog.always("ScreenRotation buildSpringAnim return mStartRotation="+mStartRotation+",mEndRotation ="+mEndRotation);
                return;
            }
            // This must come before buildSpringAnimInner, because createShotAlphaSpringAnimation
            // then overwrites mExitAlphaSection with a value based on the loaded finish position.
            initAnimatingStatus();
            mFakeAnimator = ValueAnimator.ofFloat(0f, 1f);
            final ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener;
            // Added to the caller's list so the caller starts and ends it like any other animator.
            animList.add(mFakeAnimator);
            mFakeAnimator.setDuration(ANIMATION_DURATION);
            // finishRunnable removes the fake animator from animList before calling
            // finishCallback; both finish paths post it through mainExecutor.
            final Runnable finishRunnable = ()-> {
                TransitionLog.debug("ScreenRotation buildSpringAnim --finishCallback ");
                animList.remove(mFakeAnimator);
                finishCallback.run();
            };
            buildSpringAnimInner(finishRunnable, mainExecutor);
            mAnimatorUpdateListener = (animator) -> {
                applyTransformForTarget();
            };
            mFakeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    TransitionLog.debug("ScreenRotation forceEndAnimation --"+ animator);
                    // Reached both when the 1200 ms run times out and when onInnerAnimationEnd
                    // calls end(); in the second case mAnimationFinished is already true, so
                    // nothing runs again.
                    if (mFakeAnimator == animator && !mAnimationFinished) {
                        mAnimationFinished = true;
                        // The update listener is removed before the forced end so that no later
                        // frame overwrites the end state.
                        mFakeAnimator.removeUpdateListener(mAnimatorUpdateListener);
                        forceEnd(SpringRotateScaleAnim.this);
                        mainExecutor.execute(finishRunnable);
                    }
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    // The springs start together with the fake animator, so the timeout and the
                    // springs share a start time.
                    startSpring(SpringRotateScaleAnim.this);
                }
            });
            mFakeAnimator.addUpdateListener(mAnimatorUpdateListener);
        }

        /**
         * Creates the three springs with one shared end listener, which is also given a local list
         * of them and the finish runnable; onInnerAnimationEnd removes each ended spring from that
         * list.
         */
        private void buildSpringAnimInner(Runnable finishCallback, ShellExecutor mainExecutor) {
            DynamicAnimation.OnAnimationEndListener endListener;
            ArrayList animList = new ArrayList<>(4);
            endListener = new SpringAnimationEndListener( mainExecutor,
            this, finishCallback, animList);

            createRotationSpringAnimation(endListener);
            createAlphaSpringAnimation(endListener);

            // The list is filled before any spring starts, since springs start only with the fake
            // animator, so no end can arrive while it is partly filled.
            animList.add(mSpringAnimation);
            animList.add(mAlphaSpringAnimation);
            createShotAlphaSpringAnimation(endListener);
            animList.add(mShotAlphaAnimation);
        }

        /**
         * Display fade-in: the debug.wallpaper.alpha property may override finish position,
         * stiffness, minimum visible change, velocity and damping.
         */
        private void createAlphaSpringAnimation(DynamicAnimation.OnAnimationEndListener endListener) {
            final SpringState springState = loadSpringState("debug.wallpaper.alpha", ALPHA_SPRING_FINISH_POSITION, ALPHA_STIFFNESS, ALPHA_MIN_VIS_CHANGE);
            SpringForce springForce = new SpringForce();
            springForce.setStiffness(springState.getStiffness())
                    .setFinalPosition(springState.getFinishPosition())
                    .setDampingRatio(springState.getDampingRatio());
            mAlphaSpringAnimation = new SpringAnimation(mAlphaValueHolder);
            mAlphaSpringAnimation.setSpring(springForce);
            mAlphaSpringAnimation.setMinimumVisibleChange(springState.getMinVisible());
            mAlphaSpringAnimation.setStartVelocity(springState.getVelocity());
            mAlphaSpringAnimation.setStartValue(0f);
            mAlphaSpringAnimation.addEndListener(endListener);
            TransitionLog.debug("ScreenRotation createAlphaSpringAnimation -- mAlphaSpringAnimation =" + mAlphaSpringAnimation + ",springState=" + springState);
        }

        /**
         * Damping ratio and start velocity are fixed here, so only the property's finish position,
         * stiffness and minimum visible change take effect for the rotation.
         */
        private void createRotationSpringAnimation(DynamicAnimation.OnAnimationEndListener endListener) {
            final SpringState rotationSpringState = loadSpringState("debug.wallpaper.rotation", SPRING_FINISH_POSITION, STIFFNESS, MIN_VIS_CHANGE);
            SpringForce springForce = new SpringForce();
            springForce.setStiffness(rotationSpringState.getStiffness())
                    .setFinalPosition(rotationSpringState.getFinishPosition())
                    .setDampingRatio(DAMPING_RATIO);
            mSpringAnimation = new SpringAnimation(mRotationValueHolder);
            mSpringAnimation.setSpring(springForce);
            mSpringAnimation.setMinimumVisibleChange(rotationSpringState.getMinVisible());
            mSpringAnimation.setStartVelocity(0f);
            mSpringAnimation.setStartValue(0f);
            mSpringAnimation.addEndListener(endListener);
            TransitionLog.debug("ScreenRotation createRotationSpringAnimation -- mSpringAnimation =" + mSpringAnimation + ",springState=" + rotationSpringState);
        }

        private void createShotAlphaSpringAnimation(DynamicAnimation.OnAnimationEndListener endListener) {
            // Uses 439 when the keyguard flag is set, otherwise ALPHA_STIFFNESS / 4 = 987.
            final float stiffness = mKeyguardLocked ? ALPHA_STIFFNESS_LOCKED : ALPHA_STIFFNESS_SHOT;
            final SpringState springState = loadSpringState("debug.wallpaper.shot_alpha", ALPHA_SPRING_FINISH_POSITION, stiffness, ALPHA_MIN_VIS_CHANGE);
            SpringForce springForce = new SpringForce();
            springForce.setStiffness(springState.getStiffness())
                    .setFinalPosition(springState.getFinishPosition())
                    .setDampingRatio(springState.getDampingRatio());
            // The screenshot alpha runs from 1 to 0 over the loaded finish position; with the
            // default of 40 the factor is -0.025.
            mExitAlphaSection = -1f / springState.getFinishPosition();
            mShotAlphaAnimation = new SpringAnimation(mShotAlphaValueHolder);
            mShotAlphaAnimation.setSpring(springForce);
            mShotAlphaAnimation.setMinimumVisibleChange(springState.getMinVisible());
            mShotAlphaAnimation.setStartVelocity(springState.getVelocity());
            mShotAlphaAnimation.setStartValue(0f);
            mShotAlphaAnimation.addEndListener(endListener);
            TransitionLog.debug("ScreenRotation createShotAlphaSpringAnimation -- mAlphaSpringAnimation =" + mShotAlphaAnimation + ",springState=" + springState);
        }

        /**
         * Static accessors that read or set this spring set's state from outside the class.
         */
        public static boolean isAnimationFinished(SpringRotateScaleAnim springRotateScaleAnim) {
            return springRotateScaleAnim.mAnimationFinished;
        }

        public static ValueAnimator getFakeAnimator(SpringRotateScaleAnim springRotateScaleAnim) {
            return springRotateScaleAnim.mFakeAnimator;
        }

        public static void markAnimationFinished(SpringRotateScaleAnim springRotateScaleAnim) {
            springRotateScaleAnim.mAnimationFinished = true;
        }

        /**
         * Cancels the running springs and writes the end state directly: the display at its target
         * angle with alpha 1, and the screenshot at its target angle with alpha 0, which hides it.
         */
        private void forceEndAnimation() {
            TransitionLog.debug("ScreenRotation forceEndAnimation --");
            if (mAlphaSpringAnimation != null && mAlphaSpringAnimation.isRunning()) {
                mAlphaSpringAnimation.cancel();
            }
            if (mSpringAnimation != null && mSpringAnimation.isRunning()) {
                mSpringAnimation.cancel();
            }
            if (mShotAlphaAnimation != null && mShotAlphaAnimation.isRunning()) {
                mShotAlphaAnimation.cancel();
            }
            SurfaceControl.Transaction t = getTransaction(ScreenRotationSpringAnimation.this);
            float enterDegrees = mRotateEnterToDegrees;
            float exitDegrees = mRotateExitToDegrees;
            boolean apply = false;
            apply |= applyTransformForDisplay(t, enterDegrees, 1f);
            apply |= applyTransformForDisplayScreeShot(t, exitDegrees, 0);
            mLastEnterDegrees = enterDegrees;
            if (apply) {
                t.apply();
            }
        }

        /**
         * For a 180-degree delta, the enter section is (0 - 180)/90 = -2 and the exit section
         * (-180 - 0)/90 = -2, so the 0..90 rotation spring sweeps 180 degrees.
         */
        private void initAnimatingStatus() {
            mEnterDegreesSection = (mRotateEnterToDegrees - mRotateEnterFromDegrees) / ROTATION_DEGREES_90;
            mExitDegreesSection = (mRotateExitToDegrees - mRotateExitFromDegrees) / ROTATION_DEGREES_90;
            // Seeding with the start angle makes the first frame, which sits exactly at that
            // angle, write nothing to the display leash, so it keeps the alpha 0 set in the
            // constructor.
            mLastEnterDegrees = (int) (mRotateEnterFromDegrees);
            mEnterAlphaSection = 1 / ALPHA_SPRING_FINISH_POSITION;
            mExitAlphaSection = -1 / ALPHA_SPRING_FINISH_POSITION;
            TransitionLog.debug("ScreenRotation initAnimatingStatus --mEnterDegreesSection =" + mEnterDegreesSection
                    + ",mExitDegreesSection=" + mExitDegreesSection
                    + ",mEnterAlphaSection=" + mEnterAlphaSection
                    + ",mExitAlphaSection=" + mExitAlphaSection
                    + ",mPivotX=" + mPivotX
                    + ",mPivotY=" + mPivotY);
        }

        /**
         * The display content always ends at 0 degrees and starts turned back by the delta, while
         * the screenshot starts at 0 and moves the same amount in the same direction, so both turn
         * together.
         */
        private void initRotationStatus() {
            final int delta = RotationUtils.deltaRotation(getEndRotation(ScreenRotationSpringAnimation.this), getStartRotation(ScreenRotationSpringAnimation.this));
            switch (delta) {
                // All zero: there is no rotation when the start and end rotations match.
                case Surface.ROTATION_0:
                    mRotateEnterFromDegrees = 0f;
                    mRotateEnterToDegrees   = 0f;
                    mRotateExitFromDegrees  = 0f;
                    mRotateExitToDegrees    = 0f;
                    break;
                case Surface.ROTATION_90:
                    mRotateEnterFromDegrees = ROTATION_DEGREES_90;
                    mRotateEnterToDegrees   = 0f;
                    mRotateExitFromDegrees  = 0f;
                    mRotateExitToDegrees    = -ROTATION_DEGREES_90;
                    break;
                case Surface.ROTATION_180:
                    mRotateEnterFromDegrees = ROTATION_DEGREES_180;
                    mRotateEnterToDegrees   = 0f;
                    mRotateExitFromDegrees  = 0f;
                    mRotateExitToDegrees    = -ROTATION_DEGREES_180;
                    break;
                case Surface.ROTATION_270:
                    mRotateEnterFromDegrees = -ROTATION_DEGREES_90;
                    mRotateEnterToDegrees   = 0f;
                    mRotateExitFromDegrees  = 0f;
                    mRotateExitToDegrees    = ROTATION_DEGREES_90;
                    break;
            }
        }

        private void startSpringAnimation() {
            TransitionLog.debug("ScreenRotation startSpringAnimation mAnimationStarted ="+mAnimationStarted+",mAnimationFinished ="+mAnimationFinished);
            // The guard ignores a second start and any start after the animation has finished.
            if (!mAnimationStarted && !mAnimationFinished) {
                mAnimationStarted = true;
                if (mAlphaSpringAnimation != null) {
                    mAlphaSpringAnimation.start();
                }
                if (mSpringAnimation != null) {
                    mSpringAnimation.start();
                }

                if (mShotAlphaAnimation != null) {
                    mShotAlphaAnimation.start();
                }
            }
        }

        /**
         * Parses a comma-separated property such as "stiffness:500,dampingRatio:0.8", which gives
         * stiffness 500 and damping 0.8 while the finish position keeps its default. Entries with
         * an unknown key or without exactly one colon are skipped, and a number that fails to
         * parse stops parsing but keeps the values already set.
         */
        private SpringState loadSpringState(String name, float finishPositionDefault, float stiffnessDefault, float minVisibleDefault) {
            final String alpha =  SystemProperties.get(name, "");
            // Velocity starts at 0 and damping at 1.0 unless the property names them.
            final SpringState springState = new SpringState(finishPositionDefault, stiffnessDefault, minVisibleDefault);
            if (TextUtils.isEmpty(alpha)) {
                return springState;
            }
            try {
                final String[] strings = alpha.split(",");
                for (int i = 0; i < strings.length; i++) {
                    if (strings[i].startsWith("finalPosition:")) {
                        String[] str = strings[i].split(":");
                        if (str.length == 2) {
                            springState.setFinishPosition(Float.parseFloat(str[1]));
                        }
                    } else if (strings[i].startsWith("stiffness:")) {
                        String[] str = strings[i].split(":");
                        if (str.length == 2) {
                            springState.setStiffness(Float.parseFloat(str[1]));
                        }
                    } else if (strings[i].startsWith("minVisible:")) {
                        String[] str = strings[i].split(":");
                        if (str.length == 2) {
                            springState.setMinVisible(Float.parseFloat(str[1]));
                        }
                    } else if (strings[i].startsWith("velocity:")) {
                        String[] str = strings[i].split(":");
                        if (str.length == 2) {
                            springState.setVelocity(Float.parseFloat(str[1]));
                        }
                    } else if (strings[i].startsWith("dampingRatio:")) {
                        String[] str = strings[i].split(":");
                        if (str.length == 2) {
                            springState.setDampingRatio(Float.parseFloat(str[1]));
                        }
                    }
                }
            } catch (Exception e) {
                TransitionLog.debug("ScreenRotation loadSpringState exception "+ e);
            }
            TransitionLog.debug("ScreenRotation loadSpringState animStr="+alpha+",springStatus = "+ springState);
            return springState;
        }

        /**
         * Static bridge into onInnerAnimationEnd for code outside this class.
         */
        public static void handleInnerAnimationEnd(
                SpringRotateScaleAnim springRotateScaleAnim, ArrayList mAnimList, ShellExecutor mainExecutor,
                Runnable finishCallback, DynamicAnimation animation, boolean canceled,
                float value, float velocity) {
            springRotateScaleAnim.onInnerAnimationEnd(mAnimList, mainExecutor, finishCallback, animation, canceled, value, velocity);
        }

        /**
         * Removes the ended spring from the shared list, including on cancel. When the last spring
         * is gone, it marks the run finished, ends the fake animator and posts finishCallback; an
         * animation that is not in the list is simply not removed.
         */
        private void onInnerAnimationEnd(ArrayList mAnimList, ShellExecutor mainExecutor, Runnable finishCallback, DynamicAnimation animation, boolean canceled, float value, float velocity) {
            TransitionLog.debug("ScreenRotation buildSpringAnimInner --endListener "
                    + "canceled " + canceled + ",animation "
                    + animation + ","
                    + mAnimList.size());
            mAnimList.remove(animation);
            if (mAnimList.isEmpty() && !mAnimationFinished) {
                mAnimationFinished = true;
                // Ending the fake animator fires its onAnimationEnd, which sees mAnimationFinished
                // already set and does nothing more.
                mFakeAnimator.end();
                mainExecutor.execute(finishCallback);
            }
        }

        /**
         * Static entry points that build, force-end and start a given spring set.
         */
        public static void buildSpringAnimation(ShellExecutor mainExecutor, SpringRotateScaleAnim mWallpaperSpringAnim, Runnable finishCallback, ArrayList arrayList) {
            mWallpaperSpringAnim.buildSpringAnim(arrayList, finishCallback, mainExecutor);
        }
        public static void forceEnd(SpringRotateScaleAnim springRotateScaleAnim) {
            springRotateScaleAnim.forceEndAnimation();
        }
        public static void startSpring(SpringRotateScaleAnim springRotateScaleAnim) {
            springRotateScaleAnim.startSpringAnimation();
        }
    }
    /**
     * Mutable holder of spring settings: the constructor sets finish position, stiffness and
     * minimum visible change, while velocity defaults to 0 and damping to 1.0, which is critically
     * damped.
     */
    public static class SpringState {

        public SpringState(float finishPosition, float stiffness, float minVisible) {
            mFinishPosition = finishPosition;
            mStiffness = stiffness;
            mMinVisible = minVisible;
        }

        private float mFinishPosition;

        private float mStiffness;

        private float mMinVisible;

        private float mVelocity = 0f;

        private float mDampingRatio = 1.0f;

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
         * Used in the debug logs of loadSpringState and the create methods.
         */
        @Override
        public String toString() {
            return ("(finishPosition:" + mFinishPosition
                    + ",stiffness:" +  mStiffness
                    + ",minVisible:" + mMinVisible
                    + ",,velocity:" + mVelocity
                    + ",dampingRatio=" + mDampingRatio
                    + ")");
        }
    }
}
