/*
 * Runs the drag animation that lets a user pull one split-screen stage (the motion stage) across
 * the screen and, on release, restore the split, swap the two stages, or turn the motion stage
 * into a scaled zoom window. Touch callbacks are expected in the order onDown, onMove, onUp:
 * onDown caches display size and zoom geometry, the first dragging onMove wraps both stage root
 * leashes in new container leashes with icon dim layers and a blurred backdrop, and later moves go
 * to the animation manager. The manager calls back through the implemented handler interface to
 * move the drag leash and run transfer animations, whose end handlers advance the manager's state
 * and call finishAnimationUnCheck. Restore and swap tear the temporary leashes down in
 * resetDragAnimation, while the zoom path repositions the top task surfaces and calls
 * switchToZoom. Most surface edits go through the single reusable mAnimationTransaction.
 */
package com.android.wm.shell.splitscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.GraphicBuffer;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.util.Log;
import android.view.SurfaceControl;
import android.view.SurfaceSession;
import android.view.animation.LinearInterpolator;
import android.window.TransitionInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.wm.shell.ShellMainThread;
import com.android.wm.shell.common.SyncTransactionQueue;
import com.android.wm.shell.common.split.SplitLayout;
import com.android.wm.shell.transition.Transitions;
import com.oplus.os.LinearmotorVibrator;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.splitscreen.SplitScreenVibrator;
import com.oplus.splitscreen.SplitToggleHelper;

import java.util.ArrayList;
import java.util.function.Supplier;

/**
 * @Tags: Drag in split.
 */
class SplitStageDragPolicy implements OplusDragSplitAnimationManager.DragLeashHandler {

    private static final String TAG = "SplitStageDragPolicy";

    /**
     * Corner radius, in pixels, given to the stage leashes and to the motion task surface when it
     * is shaped into a zoom window.
     */
    public static final float SPLIT_CORNERRADIUS = 40f;
    /**
     * Length in milliseconds of the crop animation used on the zoom path for fold devices.
     */
    private static final int CROP_ANIMATION_DURATION = 200;
    /**
     * Length in milliseconds of the fade that takes both dim layers from alpha 1 to 0 before the
     * split is restored.
     */
    private static final int DIM_ANIMATION_DURATION = 400;
    private static final int RELATIVE_LAYER = 1;
    /* Set dim layer to hidden state */
    private static final int DIM_HIDE_ALPHA = 0;
    /* Set dim layer to visible state */
    private static final int DIM_SHOW_ALPHA = 1;
    /** Divides into two equal parts **/
    private static final int DIVISION_EQUAL = 2;
    /**
     * Fraction of the longer display side used as the backdrop blur radius; for a 1080x2400
     * display the radius is (int) (0.1 * 2400) = 240.
     */
    private static final float BLUR_RADIUS_RATIO = 0.1f;
    /**
     * Alpha given to the black backdrop surface behind the two stages.
     */
    private static final float BACK_ALPHA = 0.5f;
    /**
     * Drag setup states kept in mDragAnimationState: NON_ANIMATION before any leash exists,
     * PREPARE_ANIMATION while initialDragAnimation builds surfaces, READY_ANIMATION once moves may
     * be forwarded to the animation manager.
     */
    private static final int NON_ANIMATION = 0;
    private static final int PREPARE_ANIMATION = 1;
    private static final int READY_ANIMATION = 2;

    /**
     * Supplied by the caller; not read anywhere in the code shown here.
     */
    private final Supplier<SplitLayout> mSplitLayoutSupplier;

    /**
     * Session that owns every surface this class builds: stage leashes, dim layers, backdrop and
     * zoom leash.
     */
    private final SurfaceSession mSurfaceSession = new SurfaceSession();
    /**
     * Shared transaction reused by setup, per-frame animation updates and teardown; each user
     * applies it before returning, so batched edits do not leak into later frames.
     */
    private final SurfaceControl.Transaction mAnimationTransaction = new SurfaceControl.Transaction();
    /**
     * The stage that follows the finger; its root leash is reparented under mMotionStageLeash for
     * the whole drag.
     */
    private final StageTaskListener mMotionStage;
    /**
     * The stage that stays put or slides into the motion stage's old place; its root leash goes
     * under mNonMotionStageLeash.
     */
    private final StageTaskListener mNonMotionStage;
    /**
     * Bounds of each stage when the drag began, in display coordinates; used to place the
     * container leashes, to restore positions and to compute swap positions.
     */
    private final Rect mMotionStageStartBounds;
    private final Rect mNonMotionStageStartBounds;
    /**
     * Receives every side effect outside this class: reparenting, divider visibility, wallpaper,
     * task state and the final switch to zoom or swap.
     */
    private final SplitDragHandler mSplitDragHandler;

    private Context mContext;
    private final Rect mDisplayBounds;
    private SurfaceControl mMotionStageLeash;
    private SurfaceControl mMotionDimLeash;
    private SurfaceControl mNonMotionStageLeash;
    private SurfaceControl mNonMotionDimLeash;
    private SurfaceControl mNonDragTopTaskSurface;
    private int mWidth;
    private int mHeight;
    private Rect mZoomRect;
    private float mZoomScale;
    private Rect mZoomCrop;
    private SurfaceControl mZoomTaskSurface;
    private SurfaceControl mZoomTaskLeash;
    /**
     * Only onMove changes this; once it is READY_ANIMATION it does not go back, and onUp and
     * restoreDragStageLeashIfNeed check it.
     */
    private int mDragAnimationState = NON_ANIMATION;
    private final SplitMotionTaskPositioner mMotionTaskPositioner;
    /**
     * Distance from the top-left of the motion stage to the finger at touch-down. Scaling this by
     * the current drag scale keeps the same point of the stage under the finger while it shrinks
     * or grows.
     */
    private PointF mInitialOffset = new PointF();
    private ValueAnimator mNextTransferAnimation;
    private ValueAnimator mCurrentTransferAnimation;
    private OplusDragSplitAnimationManager mAnimationManager;
    /**
     * Set by the transfer animation's cancel handler and cleared by startNextAnimation; while
     * true, the end handler skips advancing the manager's state.
     */
    private boolean mCancleCurrentAnimation = false;
    private LinearmotorVibrator mVibrator;
    /**
     * Motion start bounds moved to the origin, the stage's crop in its own leash space; for bounds
     * (0, 1210, 1080, 2400) it holds (0, 0, 1080, 1190). Dim positioning math measures crop
     * changes against it.
     */
    private Rect mInitialMotionStageStartCrop = new Rect();
    /**
     * Task ids passed to maintainSplitToZoomTaskState(id, true), each added once;
     * resetDragAnimation and cleanMaintainSplitToZoomTaskStateUncheck release them with false.
     */
    private ArrayList<Integer> mMaintainStateList = new ArrayList<>();
    /**
     * Cleared by the zoom layer setup when a top task surface is missing or invalid; the zoom
     * preparers read it to stop before switching to zoom, then set it back to true.
     */
    private boolean mIsChildSurfaceValid = true;
    /**
     * Makes onUp act only once; nothing shown resets it, so one policy instance serves a single
     * gesture.
     */
    private boolean mAlreadyHandleUpEvent = false;
    /**
     * True between start and end or cancel of the dim fade animation; exposed through
     * isDimAnimating.
     */
    private boolean mIsDimAnimating = false;
    /**
     * Black, half-transparent, blurred surface at layer 0 of the display area that shows behind
     * the stages during the drag.
     */
    private SurfaceControl mBackSurface;

    public SplitStageDragPolicy(Context context,
            StageTaskListener motionStage, StageTaskListener nonMotionStage,
            Rect motionStageStartBounds, Rect nonMotionStageStartBounds,
            Supplier<SplitLayout> splitLayoutSupplier,
            SplitDragHandler splitDragHandler) {
        mContext = context;
        mMotionTaskPositioner = new SplitMotionTaskPositioner(mContext);
        mSplitLayoutSupplier = splitLayoutSupplier;
        mMotionStage = motionStage;
        mNonMotionStage = nonMotionStage;
        mMotionStageStartBounds = motionStageStartBounds;
        // The leash-local crop has the stage's size but starts at (0,0), because the stage root
        // leash is later placed at (0,0) inside its container leash.
        mInitialMotionStageStartCrop.set(motionStageStartBounds);
        mInitialMotionStageStartCrop.offsetTo(0, 0);
        mNonMotionStageStartBounds = nonMotionStageStartBounds;
        // Union of the two start bounds; for split halves this spans the whole split area, which
        // initZoomParams uses to tell landscape from portrait.
        mDisplayBounds = new Rect();
        mDisplayBounds.union(mMotionStageStartBounds);
        mDisplayBounds.union(mNonMotionStageStartBounds);
        mSplitDragHandler = splitDragHandler;
        // Seeds mZoomScale and mZoomCrop; onDown later overwrites mZoomScale from the zoom info.
        initZoomParams(mDisplayBounds);
        // The manager is given this instance as its leash handler, so its decisions come back as
        // moveDragLeash, startAnimation and finishAnimation calls.
        mAnimationManager = new OplusDragSplitAnimationManager(this);
        mVibrator = (LinearmotorVibrator) mContext.getSystemService("linearmotor");
    }

    /**
     * Hooks for the owner of the split screen. Every method defaults to a no-op, or to returning
     * null, so an implementation overrides only what it needs; a null zoom surface simply means no
     * zoom leash is built.
     */
    public interface SplitDragHandler {

        default SurfaceControl getZoomTaskSurface() {
            return null;
        }

        default void setDividerShown(boolean shown, SurfaceControl.Transaction transaction) {}

        default void setAnimationState(boolean state) {}

        default void resetDragState() {}

        default SurfaceControl getSurfaceForTask(int taskId) {
            return null;
        }

        default void attachToDisplayArea(SurfaceControl leash,
                SurfaceControl.Transaction transaction) {}

        default void attachToSplitContainerLayer(SurfaceControl leash,
                SurfaceControl.Transaction transaction) {}

        default void notifySplitDragAnimationStart(boolean toZoom) {}

        default void notifySplitDragAnimationEnd(boolean toZoom) {}

        default void runInSync(SyncTransactionQueue.TransactionRunnable runnable) {}

        default void swapSplitStages(StageTaskListener motionStage, Rect motionStageStartBounds,
                Rect nonMotionStageStartBounds) {}

        default void setWallpaperVisible(boolean shown) {}

        default void maintainSplitToZoomTaskState(int taskId, boolean shown){}

        default void cancelDividerFadeAnimator(){}

        default void switchToZoom(StageTaskListener motionStage,
            Rect zoomCrop, float zoomScale){}
    }

    /**
     * Builds the two icon dim layers and the backdrop. mWidth and mHeight must already be set by
     * onDown, since every buffer is display-sized. Returns false as soon as either stage's app
     * icon cannot be loaded; by then the motion dim leash exists, and the non-motion one exists
     * too when the second icon is what fails. The backdrop is built only when both succeed.
     */
    private boolean createDimLeash(SurfaceControl.Transaction t) {
        // Child of the motion stage leash, so it moves, scales and is cropped with the stage.
        mMotionDimLeash = new SurfaceControl.Builder(mSurfaceSession)
                .setParent(mMotionStageLeash)
                .setBufferSize(mWidth, mHeight)
                .setFormat(PixelFormat.TRANSLUCENT)
                .setName("drag-dim:" + mMotionStage.mRootTaskInfo.taskId)
                .setCallsite("createDimLeash")
                .setHidden(false)
                .build();
        String topMotionTaskActivityName = getTopAppPackageName(mMotionStage.mRootTaskInfo);
        if (!initIconDimSurface(t, mWidth, mHeight, mMotionDimLeash, topMotionTaskActivityName,
                mContext.getResources().getConfiguration().uiMode, true)) {
            return false;
        }
        // Top layer inside its parent, so the icon covers the stage content once alpha rises; it
        // starts fully transparent.
        t.setLayer(mMotionDimLeash, Integer.MAX_VALUE)
                .setAlpha(mMotionDimLeash, 0f);

        mNonMotionDimLeash = new SurfaceControl.Builder(mSurfaceSession)
                .setParent(mNonMotionStageLeash)
                .setBufferSize(mWidth, mHeight)
                .setFormat(PixelFormat.TRANSLUCENT)
                .setName("drag-dim:" + mNonMotionStage.mRootTaskInfo.taskId)
                .setCallsite("createDimLeash")
                .setHidden(false)
                .build();
        String topNonMotionTaskActivityName = getTopAppPackageName(mNonMotionStage.mRootTaskInfo);

        if (!initIconDimSurface(t, mWidth, mHeight, mNonMotionDimLeash, topNonMotionTaskActivityName,
                mContext.getResources().getConfiguration().uiMode, false)) {
            return false;
        }
        t.setLayer(mNonMotionDimLeash, Integer.MAX_VALUE)
                .setAlpha(mNonMotionDimLeash, 0f);


        // Uses the longer side, so the blur radius is the same in portrait and landscape.
        int height = mHeight > mWidth ? mHeight : mWidth;
        int radius = (int) (BLUR_RADIUS_RATIO * height);
        mBackSurface = new SurfaceControl.Builder(mSurfaceSession)
                .setName("backSurface")
                .setHidden(false)
                .setBufferSize(mWidth, mHeight)
                .setFormat(PixelFormat.TRANSLUCENT)
                .setCallsite("createDimLeash")
                .build();
        // The backdrop sits at layer 0 of the display area, under the stage leashes at the top
        // layers.
        mSplitDragHandler.attachToDisplayArea(mBackSurface, t);
        t.setLayer(mBackSurface, 0)
                .show(mBackSurface)
                .setPosition(mBackSurface, 0, 0)
                .setBackgroundBlurRadius(mBackSurface, radius)
                .setAlpha(mBackSurface, BACK_ALPHA);
        initBackSurfaceBuffer(t, mBackSurface, mWidth, mHeight);
        return true;
    }

    /**
     * Records a display-sized black fill into a Picture, turns it into a hardware bitmap, and sets
     * its buffer as the surface content in sRGB.
     */
    private void initBackSurfaceBuffer(SurfaceControl.Transaction t, SurfaceControl backSurface,
            int width, int height) {
        Picture pictureB = new Picture();
        pictureB.beginRecording(width, height).drawColor(Color.BLACK);
        pictureB.endRecording();
        Bitmap bitmapB = Bitmap.createBitmap(pictureB);
        HardwareBuffer backSurfaceBufferB = bitmapB.getHardwareBuffer();
        GraphicBuffer backgraphicBuffer = GraphicBuffer.createFromHardwareBuffer(backSurfaceBufferB);
        t.setBuffer(backSurface, backgraphicBuffer);
        t.setColorSpace(backSurface, ColorSpace.get(ColorSpace.Named.SRGB));
    }

    /**
     * Fills a display-sized picture with a background color picked by two flags (motion or not,
     * night mode or not), draws the app icon centered, and sets the result as the surface buffer.
     * Returns false without touching the surface when no icon is available. Centering example:
     * width 1080 and a 192-pixel icon put the icon's left edge at (1080 - 192) / 2 = 444.
     */
    private boolean initIconDimSurface(SurfaceControl.Transaction t, int width,
            int aheight, SurfaceControl dimSur, String activityName, int uiModel,
            boolean isMotion) {
        Bitmap bitmap = OplusMultiWindowUtils.getDefaultPackageIcon(mContext, activityName);
        if (bitmap == null) {
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Picture picture = new Picture();
        final Canvas canvas = picture.beginRecording(width, aheight);
        if (isMotion) {
            // Only the night bit of uiMode is tested, so other mode bits do not change the color.
            if ((uiModel & Configuration.UI_MODE_NIGHT_YES) != 0) {
                canvas.drawColor(0xff696969);
            } else {
                canvas.drawColor(Color.WHITE);
            }
        } else {
            if ((uiModel & Configuration.UI_MODE_NIGHT_YES) != 0) {
                canvas.drawColor(0xff0f070a);
            } else {
                canvas.drawColor(0xfff0f8f5);
            }
        }
        canvas.drawBitmap(bitmap, (width - w) / 2, (aheight - h) / 2, null);
        picture.endRecording();
        // Bitmap.createBitmap(Picture) yields a hardware bitmap, which is what makes
        // getHardwareBuffer usable for the surface buffer.
        Bitmap outBitmap = Bitmap.createBitmap(picture);
        HardwareBuffer buffer = outBitmap.getHardwareBuffer();
        GraphicBuffer dimGBuffer = GraphicBuffer.createFromHardwareBuffer(buffer);
        t.setBuffer(dimSur, dimGBuffer);
        t.setColorSpace(dimSur, ColorSpace.get(ColorSpace.Named.SRGB));
        return true;
    }

    /**
     * Wraps each stage's root leash in a new container leash attached to the display area. The
     * container is placed at the stage's start bounds and cropped to its size with rounded
     * corners, and the root leash is moved to (0,0) inside it, so later moving or scaling the
     * container moves the whole stage. The motion leash is given the top layer so it passes over
     * the other stage.
     */
    private void createStageLeash(SurfaceControl.Transaction t) {
        mNonMotionStageLeash = new SurfaceControl.Builder(mSurfaceSession).setContainerLayer()
                .setName("SplitNonMotionLeash")
                .setHidden(false)
                .setCallsite("createNonMotionStageLeash")
                .build();
        mSplitDragHandler.attachToDisplayArea(mNonMotionStageLeash, t);
        t.reparent(mNonMotionStage.mRootLeash, mNonMotionStageLeash)
                .setPosition(mNonMotionStageLeash, mNonMotionStageStartBounds.left,
                        mNonMotionStageStartBounds.top)
                .setPosition(mNonMotionStage.mRootLeash, 0.0f, 0.0f)
                .setWindowCrop(mNonMotionStageLeash, mNonMotionStageStartBounds.width(),
                        mNonMotionStageStartBounds.height())
                .setCornerRadius(mNonMotionStageLeash, SPLIT_CORNERRADIUS)
                .setLayer(mNonMotionStage.mRootLeash, 0)
                .setLayer(mNonMotionStageLeash, Integer.MAX_VALUE - 1);
        // Recorded now, while the non-motion stage is still intact, for the zoom path, which pulls
        // this task surface out to full screen.
        mNonDragTopTaskSurface = mSplitDragHandler.getSurfaceForTask(mNonMotionStage.getTopVisibleChildTaskId());

        mMotionStageLeash = new SurfaceControl.Builder(mSurfaceSession).setContainerLayer()
                .setName("SplitMotionLeash")
                .setHidden(false)
                .setCallsite("createMotionStageLeash")
                .build();
        mSplitDragHandler.attachToDisplayArea(mMotionStageLeash, t);
        t.reparent(mMotionStage.mRootLeash, mMotionStageLeash)
                .setPosition(mMotionStageLeash, mMotionStageStartBounds.left,
                        mMotionStageStartBounds.top)
                .setPosition(mMotionStage.mRootLeash, 0.0f, 0.0f)
                .setWindowCrop(mMotionStageLeash, mMotionStageStartBounds.width(),
                        mMotionStageStartBounds.height())
                .setCornerRadius(mMotionStageLeash, SPLIT_CORNERRADIUS)
                .setLayer(mMotionStage.mRootLeash, 0)
                .setLayer(mMotionStageLeash, Integer.MAX_VALUE);
        // Tells the animation manager where both stages start and that the drag surface starts at
        // scale 1.
        mAnimationManager.setCurrentDragPosition(mMotionStageStartBounds.left, mMotionStageStartBounds.top);
        mAnimationManager.setCurrentDragSurfaceScale(1.0f);
        mAnimationManager.setCurrentTargetPosition(mNonMotionStageStartBounds.left, mNonMotionStageStartBounds.top);
    }

    /**
     * Does nothing when the handler has no valid zoom task surface. Otherwise wraps that surface
     * in a top-layer leash and moves both stage leashes down one layer each so the zoom window
     * stays above them.
     */
    private void createZoomLeash(SurfaceControl.Transaction t) {
        mZoomTaskSurface = mSplitDragHandler.getZoomTaskSurface();
        if (mZoomTaskSurface == null || !mZoomTaskSurface.isValid()) {
            return;
        }
        mZoomTaskLeash = new SurfaceControl.Builder(mSurfaceSession)
                .setContainerLayer()
                .setName("ZoomLeash")
                .setHidden(false)
                .setCallsite("createZoomLeash")
                .build();
        mSplitDragHandler.attachToDisplayArea(mZoomTaskLeash, t);
        t.reparent(mZoomTaskSurface, mZoomTaskLeash)
                .setPosition(mZoomTaskLeash, 0, 0)
                .setLayer(mZoomTaskLeash, Integer.MAX_VALUE)
                .setLayer(mMotionStageLeash, Integer.MAX_VALUE - 1)
                .setLayer(mNonMotionStageLeash, Integer.MAX_VALUE - 2);
    }

    /**
     * Builds all drag surfaces in one transaction. Returns false when both stage leashes already
     * exist, and also when the dim layers cannot be built, after undoing every change. Returns
     * true only when the whole surface tree is in place.
     */
    private boolean initialDragAnimation() {
        if (mMotionStageLeash != null && mNonMotionStageLeash != null) {
            return false;
        }
        Log.d(TAG, "initialDragAnimation setWallpaperVisible");
        // The wallpaper is made visible first so it can show through as the stages move; the
        // failure path and resetDragAnimation hide it again.
        mSplitDragHandler.setWallpaperVisible(true);
        Log.d(TAG, "initialDragAnimation setWallpaperVisible over");
        final SurfaceControl.Transaction t = mAnimationTransaction;
        createStageLeash(t);
        if (!createDimLeash(t)) {
            // Undo path: the root leashes go back to the split container at their start positions
            // and the temporary leashes are removed, then the fields are cleared so a later move
            // starts clean.
            mSplitDragHandler.setWallpaperVisible(false);
            mSplitDragHandler.attachToSplitContainerLayer(mNonMotionStage.mRootLeash, t);
            mSplitDragHandler.attachToSplitContainerLayer(mMotionStage.mRootLeash, t);
            t.setPosition(mNonMotionStage.mRootLeash, mNonMotionStageStartBounds.left,
                    mNonMotionStageStartBounds.top)
                    .setPosition(mMotionStage.mRootLeash, mMotionStageStartBounds.left,
                            mMotionStageStartBounds.top)
                    .remove(mMotionDimLeash)
                    .remove(mMotionStageLeash)
                    .remove(mNonMotionStageLeash);
            // May be null here because the motion icon can fail before the non-motion dim leash is
            // built.
            if (mNonMotionDimLeash != null) {
                t.remove(mNonMotionDimLeash);
            }
            t.apply();
            mMotionDimLeash = null;
            mNonMotionDimLeash = null;
            mMotionStageLeash = null;
            mNonMotionStageLeash = null;
            return false;
        }
        createZoomLeash(t);
        // Any running divider fade is cancelled before the divider is hidden in the same
        // transaction.
        mSplitDragHandler.cancelDividerFadeAnimator();
        mSplitDragHandler.setDividerShown(false, t);
        // Centers each display-sized dim buffer on its stage, so the icon drawn at the buffer
        // center appears at the stage center.
        adjustDimLayerPosition(t, mMotionDimLeash, mMotionStageStartBounds, mWidth, mHeight);
        adjustDimLayerPosition(t, mNonMotionDimLeash, mNonMotionStageStartBounds, mWidth, mHeight);
        t.apply();
        return true;
    }

    /**
     * Offsets a display-sized child surface so its center matches the center of bound in the
     * parent's space. Example: a 1080x1190 stage and a 1080x2400 buffer give dx = 0 and dy = (1190
     * - 2400) / 2 = -605. The division is on ints, so odd differences round toward zero.
     */
    private void adjustDimLayerPosition(SurfaceControl.Transaction t, SurfaceControl leash, Rect bound, int w, int h) {
        float dx = (bound.width() - w) / DIVISION_EQUAL;
        float dy = (bound.height() - h) / DIVISION_EQUAL;
        t.setPosition(leash, dx, dy);

    }

    /**
     * Chooses a default zoom scale and crop from the display shape. Landscape 2400x1080 gives
     * scale 0.6 and crop (0, 0, 1080, 1566); portrait 1080x2400 gives scale 0.667 and crop (0, 0,
     * 1080, 1799).
     */
    private void initZoomParams(Rect rect) {
        int w = rect.width();
        int h = rect.height();
        boolean isLandConfig = w > h;
        mZoomCrop = new Rect();
        if (isLandConfig) {
            mZoomScale = 0.6f;
            mZoomCrop.set(0, 0, h, (int) (h * 1.45f));
        } else {
            mZoomScale = 0.667f;
            mZoomCrop.set(0, 0, w, (int) (w * 1.6666666f));
        }
    }

    /**
     * Must run before the first onMove, because it sets the display size that the dim and backdrop
     * buffers use and gives the animation manager its zoom geometry, screen size and initial
     * bounds. The touch state fills recoveryArea from the two start bounds before it is passed on.
     */
    public void onDown(SplitControlBarTouchState state) {
        mWidth = state.getDisplayWidth();
        mHeight = state.getDisplayHeight();
        OplusZoomInfo zoomInfo = state.getZoomInfo();
        // The zoom scale and rect depend on whether the motion stage's app is fixed to landscape.
        boolean isFixedOrientationLandscape = zoomInfo.isFixedOrientationLandscape(mMotionStage);
        mZoomScale = zoomInfo.getZoomScale(mWidth, mHeight, isFixedOrientationLandscape);
        mAnimationManager.setZoomScale(mZoomScale);
        mZoomRect = new Rect(zoomInfo.getZoomRect(mWidth, mHeight, isFixedOrientationLandscape));
        mAnimationManager.setZoomRect(mZoomRect);
        mAnimationManager.setScreenSize(mWidth, mHeight);
        Rect recoveryArea = new Rect();
        state.setRecoveryAndReplaceArea(mMotionStageStartBounds, mNonMotionStageStartBounds, recoveryArea);
        mAnimationManager.setInitialBounds(mMotionStageStartBounds, mNonMotionStageStartBounds, recoveryArea);
    }

    /**
     * Moves are ignored while the state is PREPARE_ANIMATION. The surfaces are built in the same
     * step that sets PREPARE_ANIMATION, and a failed build falls back to NON_ANIMATION.
     */
    public void onMove(SplitControlBarTouchState state) {
        if (mDragAnimationState == PREPARE_ANIMATION) {
            Log.d(TAG, "offset for ime, not allow drag");
            return;
        }
        if (!state.isDragging()) {
            return;
        }

        // The first dragging move builds the surfaces. PREPARE_ANIMATION is set before the build
        // so a reentrant move is dropped by the first check, and a failed build drops back to
        // NON_ANIMATION so a later move can try again.
        if (mDragAnimationState == NON_ANIMATION) {
            mDragAnimationState = PREPARE_ANIMATION;
            if (!initialDragAnimation()) {
                mDragAnimationState = NON_ANIMATION;
                return;
            }
            mSplitDragHandler.setAnimationState(true);
            // The finger offset is recorded at the touch-down point, not the current one, so the
            // stage does not jump when the drag starts.
            recordInitialOffset(state);
            mDragAnimationState = READY_ANIMATION;
            vibrateWidthSpecilEffectInner(1);
            // Both top tasks are marked for the drag, each id added to mMaintainStateList at most
            // once so teardown releases each one once.
            mSplitDragHandler.maintainSplitToZoomTaskState(mMotionStage.getTopVisibleChildTaskId(), true);
            if(!mMaintainStateList.contains(mMotionStage.getTopVisibleChildTaskId())){
                mMaintainStateList.add(mMotionStage.getTopVisibleChildTaskId());
            }
            mSplitDragHandler.maintainSplitToZoomTaskState(mNonMotionStage.getTopVisibleChildTaskId(), true);
            if(!mMaintainStateList.contains(mNonMotionStage.getTopVisibleChildTaskId())){
                mMaintainStateList.add(mNonMotionStage.getTopVisibleChildTaskId());
            }
            Log.d(TAG, "maintain tasks:" + mMotionStage.getTopVisibleChildTaskId()
                    + " " + mNonMotionStage.getTopVisibleChildTaskId());
        }
        // Reached on the same move that finished setup, so that move is already forwarded to the
        // manager.
        if (mDragAnimationState == READY_ANIMATION) {
            mAnimationManager.handleTouchState(state);
        }
    }

    private void recordInitialOffset(SplitControlBarTouchState state) {
        mInitialOffset.x = state.getDownTouchPosition().x - mMotionStageStartBounds.left;
        mInitialOffset.y = state.getDownTouchPosition().y - mMotionStageStartBounds.top;
    }

    /**
     * Ends the gesture. Only the first call does anything. When a drag is active and ready, the up
     * is forwarded to the manager, which decides the final state and starts the closing animation;
     * otherwise the handler just resets its drag state and no surfaces are touched.
     */
    public void onUp(SplitControlBarTouchState state) {
        Log.d(TAG, "onUp:" + mAlreadyHandleUpEvent);
        if (mAlreadyHandleUpEvent) {
            return;
        }
        mAlreadyHandleUpEvent = true;
        if (state.isDragging() && mDragAnimationState == READY_ANIMATION) {
            // Handle ending the stage drag.
            mAnimationManager.handleTouchState(state);
        } else {
            Log.d(TAG, "not dragging or not ready");
            mSplitDragHandler.resetDragState();
        }
    }

    /**
     * Removes every temporary surface and returns both root leashes to the split container.
     * targetState 1 or 3 restores the start positions and shows the divider. targetState 5 moves
     * the stages into each other's places, and the divider is left hidden. Any other value leaves
     * positions as they are. It then releases the zoom surface, drops the animation manager,
     * releases the maintained tasks and resets the handler's drag state.
     */
    private void resetDragAnimation(int targetState) {
        mSplitDragHandler.setWallpaperVisible(false);
        final SurfaceControl.Transaction t = mAnimationTransaction;
        mSplitDragHandler.attachToSplitContainerLayer(mNonMotionStage.mRootLeash, t);
        mSplitDragHandler.attachToSplitContainerLayer(mMotionStage.mRootLeash, t);
        t.remove(mMotionDimLeash)
                .remove(mMotionStageLeash)
                .remove(mNonMotionDimLeash)
                .remove(mNonMotionStageLeash)
                .remove(mBackSurface);
        if (mNonDragTopTaskSurface != null && mNonDragTopTaskSurface.isValid()) {
            // Reset the window crop that was changed for the zoom animation
            t.setWindowCrop(mNonDragTopTaskSurface, 0, 0);
        }
        switch (targetState) {
            case 1:
            case 3:
                t.setPosition(mNonMotionStage.mRootLeash, mNonMotionStageStartBounds.left,
                        mNonMotionStageStartBounds.top)
                        .setPosition(mMotionStage.mRootLeash, mMotionStageStartBounds.left,
                                mMotionStageStartBounds.top);
                mSplitDragHandler.setDividerShown(true, t);
                break;
            // Swap example: portrait 1080x2400 with the motion stage at (0, 0, 1080, 1190) puts
            // the non-motion root at (0, 0) and the motion root at (1080 - 1080, 2400 - 1190) =
            // (0, 1210). Otherwise the motion root goes to (0, 0) and the non-motion root to the
            // far corner.
            case 5:
                if (mMotionStageStartBounds.left == 0 && mMotionStageStartBounds.top == 0) {
                    t.setPosition(mNonMotionStage.mRootLeash, 0, 0)
                            .setPosition(mMotionStage.mRootLeash, mWidth - mMotionStageStartBounds.width(),
                                    mHeight - mMotionStageStartBounds.height());
                } else {
                    t.setPosition(mMotionStage.mRootLeash, 0, 0)
                            .setPosition(mNonMotionStage.mRootLeash, mWidth - mNonMotionStageStartBounds.width(),
                                    mHeight - mNonMotionStageStartBounds.height());
                }
                break;
        }
        if (mZoomTaskLeash != null && mZoomTaskLeash.isValid()) {
            // The zoom task surface is moved back to the display area before its wrapping leash is
            // removed, so it is not removed with the leash.
            mSplitDragHandler.attachToDisplayArea(mZoomTaskSurface, t);
            t.remove(mZoomTaskLeash);
        }
        t.apply();
        // The manager is reset and then set to null; anything after this that reads
        // mAnimationManager sees null.
        mAnimationManager.resetDragState();
        mAnimationManager = null;
        // Tasks are released from the end of the list backward; the list itself is left as is.
        for (int index = mMaintainStateList.size() - 1; index >= 0; index--) {
            mSplitDragHandler.maintainSplitToZoomTaskState(mMaintainStateList.get(index), false);
            Log.d(TAG, "unmaintain task:" + mMaintainStateList.get(index));
        }
        mSplitDragHandler.resetDragState();
    }

    public StageTaskListener getMotionStage() {
        return mMotionStage;
    }

    /**
     * The fade is posted to the shell main thread handler, so the animator is created and started
     * on that thread's looper whatever thread calls this.
     */
    public void startDimAnimationForDragSplitToZoom() {
        ShellMainThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                startDimAnimation();
            }
        });
    }

    /**
     * Returns the top activity as a short flattened component string, else the base intent's
     * package name, else null.
     */
    @Nullable
    private static String getTopActivityName(ActivityManager.RunningTaskInfo task) {
        ComponentName topActivity = task.topActivity;
        if (topActivity != null) {
            return topActivity.flattenToShortString();
        }
        if (task.baseIntent != null && task.baseIntent.getComponent() != null) {
            return task.baseIntent.getComponent().getPackageName();
        }
        return null;
    }

    /**
     * Returns the package of the top activity, or of the base intent's component when there is no
     * top activity, or null when neither has a component. Used to pick the icon drawn on each dim
     * layer.
     */
    @Nullable
    private static String getTopAppPackageName(ActivityManager.RunningTaskInfo task) {
        ComponentName topActivity = task.topActivity;
        if(topActivity == null){
            topActivity = task.baseIntent.getComponent();
        }
        if (topActivity != null) {
            return topActivity.getPackageName();
        }
        return null;
    }

    @Override
    public String getMotionTopActivityName() {
        if (mMotionStage == null || mMotionStage.mRootTaskInfo == null)
            return null;
        return getTopActivityName(mMotionStage.mRootTaskInfo);
    }

    @Override
    public String getMotionTopAppPackageName() {
        if (mMotionStage == null || mMotionStage.mRootTaskInfo == null)
            return null;
        return getTopAppPackageName(mMotionStage.mRootTaskInfo);
    }

    private void vibrateWidthSpecilEffectInner(int effectId) {
        SplitScreenVibrator.vibrateEffectId(mContext, effectId, true);
    }

    @Override
    public void vibrateWidthSpecilEffect(int effectId) {
        vibrateWidthSpecilEffectInner(effectId);
    }

    /**
     * While a transfer animation is running, finishing is left to that animation's end handler,
     * which calls finishAnimationUnCheck itself when its target state is 8.
     */
    @Override
    public void finishAnimation() {
        if(isCurrentAnimationRun()){
            return;
        }
        finishAnimationUnCheck();
    }

    /**
     * Places the drag leash so the same stage point stays under the finger at the current scale.
     * Example: touch at (500, 1500), initial offset (100, 200) and scale 0.8 give (500 - 80, 1500
     * - 160) = (420, 1340). The position is also reported back to the manager, truncated to ints.
     */
    @Override
    public void moveDragLeash(SplitControlBarTouchState state) {
        if (mMotionStageLeash == null || !mMotionStageLeash.isValid()) {
            return;
        }
        float scale = mAnimationManager.getCurrentDragSurfaceScale();
        float finalPostionX = state.getLastTouchPosition().x - mInitialOffset.x * scale;
        float finalPostionY = state.getLastTouchPosition().y - mInitialOffset.y * scale;
        mAnimationTransaction.setPosition(mMotionStageLeash, finalPostionX, finalPostionY).apply();
        mAnimationManager.setCurrentDragPosition((int) finalPostionX, (int) finalPostionY);
    }

    /**
     * Builds a linear animator from 0 to animationFinalProgress in which every quantity moves from
     * its current to its target value by the fraction offset / animationFinalProgress; for example
     * current x 0, target x 100 and fraction 0.25 give 25. Each frame updates the target leash
     * position and crop, the drag scale, the drag position and crop, and both dim layers, and
     * reports each value back to the manager. The animator is stored as the next animation and
     * started at once through startNextAnimation.
     */
    @Override
    public void startAnimation(Point currentTargetPosition,
            Point targetPosition, Point currentDragPosition, Point dragPosition,
            Rect currentDragCrop, Rect dragCrop, Rect currentTargetCrop,
            Rect targetCrop, float currentScale, float scale,
            float animationFinalProgress, int animationDuration, int state) {
        // state is final state
        mNextTransferAnimation = ValueAnimator.ofFloat(0, animationFinalProgress);
        mNextTransferAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Manager state 0 means the drag has been closed, so frames after that change no
                // surfaces.
                if(mAnimationManager.getCurrentAnimationState() == 0){
                    Log.d(TAG, "Animation already over");
                    return;
                }
                float offset = (float)animation.getAnimatedValue();
                // For target state 4 both dim layers are made opaque each frame, so the icons
                // cover the app content.
                if(state == 4){
                    mAnimationTransaction.setAlpha(mNonMotionDimLeash, 1f)
                            .setAlpha(mMotionDimLeash, 1f);
                }
                int currentTargetPositionX = (int) (offset / animationFinalProgress * (targetPosition.x - currentTargetPosition.x)
                        + currentTargetPosition.x);
                int currentTargetPositionY = (int) (offset / animationFinalProgress * (targetPosition.y - currentTargetPosition.y)
                        + currentTargetPosition.y);
                mAnimationManager.setCurrentTargetPosition(currentTargetPositionX, currentTargetPositionY);
                mAnimationTransaction.setPosition(mNonMotionStageLeash, currentTargetPositionX, currentTargetPositionY);
                float dragSurfaceScale = offset / animationFinalProgress * (scale - currentScale)
                        + currentScale;
                mAnimationManager.setCurrentDragSurfaceScale(dragSurfaceScale);
                // The dim leash is a child of the scaled stage leash; giving it the inverse scale
                // keeps the icon layer at display size on screen.
                float matrixScale = 1f / dragSurfaceScale;
                // Only for target state 8, when the state before the up was neither 3 nor 4, does
                // the drag leash glide from its current to its target position; in every other
                // case it keeps following the finger at the new scale.
                if(state == 8
                        && mAnimationManager.getBeforeUpState() != 4
                        && mAnimationManager.getBeforeUpState() != 3){
                    int translateX = (int) (offset / animationFinalProgress * (dragPosition.x - currentDragPosition.x)
                            + currentDragPosition.x);
                    int translateY = (int) (offset / animationFinalProgress * (dragPosition.y - currentDragPosition.y)
                            + currentDragPosition.y);
                    mAnimationManager.setCurrentDragPosition(translateX, translateY);
                    mAnimationTransaction.setPosition(mMotionStageLeash, translateX, translateY);
                }else{
                    int translateX = (int) (mAnimationManager.getCurrentMovePosition().x
                            - mInitialOffset.x * dragSurfaceScale);
                    int translateY = (int) (mAnimationManager.getCurrentMovePosition().y
                            - mInitialOffset.y * dragSurfaceScale);
                    mAnimationManager.setCurrentDragPosition(translateX, translateY);
                    mAnimationTransaction.setPosition(mMotionStageLeash, translateX, translateY);
                }
                int cropA = (int) (offset / animationFinalProgress * (dragCrop.left - currentDragCrop.left)
                        + currentDragCrop.left);
                int cropB = (int) (offset / animationFinalProgress * (dragCrop.top - currentDragCrop.top)
                        + currentDragCrop.top);
                int cropC = (int) (offset / animationFinalProgress * (dragCrop.right - currentDragCrop.right)
                        + currentDragCrop.right);
                int cropD = (int) (offset / animationFinalProgress * (dragCrop.bottom - currentDragCrop.bottom)
                        + currentDragCrop.bottom);
                mAnimationManager.setCurrentDragBounds(cropA, cropB, cropC, cropD);
                // Centers the unscaled dim inside the current drag crop. Because the leash-local
                // crop starts at (0,0), this equals (cropA + cropC - mWidth / scale) / 2. Example:
                // crop 0..1080, width 1080, scale 0.8 give (1080 - 1350) / 2 = -135 local, which
                // is -108 on screen, centering a 1080-wide dim over an 864-wide stage.
                int initiallDimPositionX = (int) (mInitialMotionStageStartCrop.width() - mWidth * matrixScale
                        + (cropA - mInitialMotionStageStartCrop.left) + (cropC - mInitialMotionStageStartCrop.right)) / DIVISION_EQUAL;
                int initiallDimPositionY = (int) (mInitialMotionStageStartCrop.height() - mHeight * matrixScale
                        + (cropB - mInitialMotionStageStartCrop.top) + (cropD - mInitialMotionStageStartCrop.bottom)) / DIVISION_EQUAL;
                mAnimationTransaction.setMatrix(mMotionDimLeash, matrixScale, 0, 0, matrixScale)
                        .setMatrix(mMotionStageLeash, dragSurfaceScale, 0, 0, dragSurfaceScale)
                        .setWindowCrop(mMotionStageLeash, mAnimationManager.getCurrentDragBounds())
                        .setPosition(mMotionDimLeash, initiallDimPositionX, initiallDimPositionY);
                int currentTargetCropA = (int) (offset / animationFinalProgress * (targetCrop.left - currentTargetCrop.left)
                        + currentTargetCrop.left);
                int currentTargetCropB = (int) (offset / animationFinalProgress * (targetCrop.top - currentTargetCrop.top)
                        + currentTargetCrop.top);
                int currentTargetCropC = (int) (offset / animationFinalProgress * (targetCrop.right - currentTargetCrop.right)
                        + currentTargetCrop.right);
                int currentTargetCropD = (int) (offset / animationFinalProgress * (targetCrop.bottom - currentTargetCrop.bottom)
                        + currentTargetCrop.bottom);
                mAnimationManager.setCurrentTargetBounds(currentTargetCropA, currentTargetCropB, currentTargetCropC, currentTargetCropD);
                // The non-motion leash is not scaled, so its dim is centered on the target crop
                // directly: (left + right - width) / 2.
                int initiallDimNonMotionPositionX = (mAnimationManager.getCurrentTargetBounds().left + mAnimationManager.getCurrentTargetBounds().right - mWidth) / 2;
                int initiallDimNonMotionPositionY = (mAnimationManager.getCurrentTargetBounds().top + mAnimationManager.getCurrentTargetBounds().bottom - mHeight) / 2;
                mAnimationTransaction.setWindowCrop(mNonMotionStageLeash, mAnimationManager.getCurrentTargetBounds())
                        .setPosition(mNonMotionDimLeash, initiallDimNonMotionPositionX, initiallDimNonMotionPositionY);
                mAnimationTransaction.apply();
            }
        });
        mNextTransferAnimation.setDuration(animationDuration);
        mNextTransferAnimation.setInterpolator(new LinearInterpolator());
        mNextTransferAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "### transferAnimation Start:" + state
                        + " currentDragSurfaceState:" + mAnimationManager.getCurrentAnimationState());
                // If the manager is already at state 0 when this starts, the cancel handler is run
                // by hand so the end handler skips advancing state and finishing.
                if(mAnimationManager.getCurrentAnimationState() == 0){
                    onAnimationCancel(null);
                }
                if (mZoomTaskLeash != null && mZoomTaskLeash.isValid()) {
                    // The zoom leash is hidden while animating to state 4 and shown for every
                    // other target.
                    if (state == 4) {
                        mAnimationTransaction.hide(mZoomTaskLeash).apply();
                    } else {
                        mAnimationTransaction.show(mZoomTaskLeash).apply();
                    }
                }
                mSplitDragHandler.notifySplitDragAnimationStart(state == 4);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d(TAG, "### transferAnimation Cancel:" + state);
                // Android calls onAnimationEnd after a cancel, so this flag is what stops that end
                // call from advancing the manager's state.
                mCancleCurrentAnimation = true;
                if (state == 4
                        && mZoomTaskLeash != null && mZoomTaskLeash.isValid()) {
                    mAnimationTransaction.show(mZoomTaskLeash).apply();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "### animation end to:" + state
                        + " currentAnimationState:" + mAnimationManager.getCurrentAnimationState()
                        + " state before up:" + mAnimationManager.getBeforeUpState()
                        + " cancleCurrentAnimation:" + mCancleCurrentAnimation);
                // The end handler runs only when the animation was not cancelled. Target 8
                // finishes the drag. Target 4 finishes only if the manager has meanwhile reached
                // 7, and otherwise records state 3. Every other target records target - 1, for
                // example 6 becomes 5. Targets 2 and 6 also hide both dim layers.
                if(!mCancleCurrentAnimation){
                    if(state == 8){
                        if (mAnimationManager.needHideDimLayer()) {
                            mAnimationTransaction.setAlpha(mNonMotionDimLeash, DIM_HIDE_ALPHA)
                            .setAlpha(mMotionDimLeash, DIM_HIDE_ALPHA).apply();
                        }
                        finishAnimationUnCheck();
                    }else if(state == 4){
                        if(mAnimationManager.getCurrentAnimationState() == 7){
                            finishAnimationUnCheck();
                        }else{
                            mAnimationManager.setCurrentAnimationState(state - 1);
                        }
                    }else{
                        if(state == 2
                            || state == 6){
                            mAnimationTransaction.setAlpha(mNonMotionDimLeash, DIM_HIDE_ALPHA)
                                    .setAlpha(mMotionDimLeash, DIM_HIDE_ALPHA).apply();
                        }
                        mAnimationManager.setCurrentAnimationState(state - 1);
                    }
                }
                // Runs whether or not the animation was cancelled, so each start notification is
                // followed by an end notification.
                mSplitDragHandler.notifySplitDragAnimationEnd(state == 4);
            }
        });
        startNextAnimation();
    }

    public boolean isDimAnimating() {
        return mIsDimAnimating;
    }

    /**
     * Cancels the running transfer animation, which triggers its cancel and end handlers, then
     * drops the reference so isCurrentAnimationRun reports false.
     */
    @Override
    public void cancleCurrentAnimation() {
        if(isCurrentAnimationRun()){
            mCurrentTransferAnimation.cancel();
        }
        mCurrentTransferAnimation = null;
    }

    public boolean isCurrentAnimationRun() {
        if (mCurrentTransferAnimation != null
                && (mCurrentTransferAnimation.isStarted() || mCurrentTransferAnimation.isRunning())) {
            return true;
        }
        return false;
    }

    /**
     * Runs a clone of the prepared animator; the clone carries the same listeners, and clearing
     * the next slot keeps a prepared animator from being started twice. The cancel flag is reset
     * first so an earlier cancellation cannot stop this animation from finishing.
     */
    private void startNextAnimation() {
        mCancleCurrentAnimation = false;
        mCurrentTransferAnimation = mNextTransferAnimation.clone();
        mNextTransferAnimation = null;
        mCurrentTransferAnimation.start();
    }

    /**
     * Fades both dim layers from alpha 1 to 0, revealing the app content. It stops early if either
     * dim surface has become invalid. A normal end restores the split through
     * resetDragAnimation(3) only when both dims are still valid, so a cancelled fade leaves the
     * surfaces as they are.
     */
    private void startDimAnimation() {
        ValueAnimator dimAnimation = ValueAnimator.ofFloat(0, 1);
        dimAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!mMotionDimLeash.isValid() || !mNonMotionDimLeash.isValid()) {
                    dimAnimation.cancel();
                    return;
                }
                float offset = (float) animation.getAnimatedValue();
                mAnimationTransaction.setAlpha(mMotionDimLeash, DIM_SHOW_ALPHA - offset)
                        .setAlpha(mNonMotionDimLeash, DIM_SHOW_ALPHA - offset).apply();
            }
        });
        dimAnimation.setDuration(DIM_ANIMATION_DURATION);
        dimAnimation.setInterpolator(new LinearInterpolator());
        dimAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "##### dimAnimation start");
                mIsDimAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "##### dimAnimation over");
                if (mMotionDimLeash.isValid() && mNonMotionDimLeash.isValid()) {
                    resetDragAnimation(3);
                }
                mIsDimAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d(TAG, "##### dimAnimation cancel");
                mIsDimAnimating = false;
            }
        });
        dimAnimation.start();
    }

    /**
     * Animates the motion task surface's crop from initialCrop to a rect of cropFinal's size at
     * the origin, over 200 ms, then switches to zoom with cropFinal. Each frame recenters the
     * motion dim inside the current crop, using the same centering formula as the transfer
     * animation with 1 / mZoomScale as the inverse scale.
     */
    private void startCropAnimationOnFoldDevice(Rect initialCrop, Rect cropFinal) {
        ValueAnimator cropAnimation = ValueAnimator.ofFloat(0, 1);
        SurfaceControl moTaskSurface = mSplitDragHandler.getSurfaceForTask(mMotionStage.getTopVisibleChildTaskId());
        Rect currentCrop = new Rect();
        Rect finalCrop = new Rect(0, 0, cropFinal.width(), cropFinal.height());
        cropAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (float)animation.getAnimatedValue();
                int left = (int) (offset * (finalCrop.left - initialCrop.left) + initialCrop.left);
                int top = (int) (offset * (finalCrop.top - initialCrop.top) + initialCrop.top);
                int right = (int) (offset * (finalCrop.right - initialCrop.right) + initialCrop.right);
                int bottom = (int) (offset * (finalCrop.bottom - initialCrop.bottom) + initialCrop.bottom);
                currentCrop.set(left,top,right,bottom);
                float matrix = 1.0f / mZoomScale;
                float matrixFinalWidth = mInitialMotionStageStartCrop.width() - matrix * mWidth;
                float matrixSetInitialX =  (currentCrop.left - mInitialMotionStageStartCrop.left)
                        + (currentCrop.right - mInitialMotionStageStartCrop.right);
                int newOriginCropX = (int) (matrixFinalWidth + matrixSetInitialX) / DIVISION_EQUAL;
                float matrixFinalHeight = mInitialMotionStageStartCrop.height() - matrix * mHeight;
                float matrixSetInitialY =  (currentCrop.top - mInitialMotionStageStartCrop.top)
                        + (currentCrop.bottom - mInitialMotionStageStartCrop.bottom);
                int newOriginCropY = (int) (matrixFinalHeight + matrixSetInitialY) / DIVISION_EQUAL;
                mAnimationTransaction.setWindowCrop(moTaskSurface, currentCrop)
                        .setPosition(mMotionDimLeash, newOriginCropX, newOriginCropY)
                        .apply();
            }
        });
        cropAnimation.setDuration(CROP_ANIMATION_DURATION);
        cropAnimation.setInterpolator(new LinearInterpolator());
        cropAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d(TAG, "##### cropAnimation start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "##### cropAnimation over");
                mSplitDragHandler.switchToZoom(mMotionStage, cropFinal, mZoomScale);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d(TAG, "##### cropAnimation cancel");
            }
        });
        cropAnimation.start();
    }

    /**
     * Places the zoom rect so the finger keeps its spot on the stage. Example: move x 600, drag
     * crop left 0, finger offset 540 and scale 0.6 give 600 + (0 - 540) * 0.6 = 276. After the
     * layer setup, an invalid child surface (already reset inside the setup) stops the switch to
     * zoom and re-arms the flag.
     */
    private void prepareToZoomState() {
        int finalCurrentTouchPositionX = (int) (mAnimationManager.getCurrentMovePosition().x
                + (mAnimationManager.getCurrentDragBounds().left - mInitialOffset.x) * mZoomScale);
        int finalCurrentTouchPositionY = (int) (mAnimationManager.getCurrentMovePosition().y
                + (mAnimationManager.getCurrentDragBounds().top - mInitialOffset.y) * mZoomScale);
        Rect zoomCropCurrent = new Rect(mZoomRect);
        zoomCropCurrent.offsetTo(finalCurrentTouchPositionX, finalCurrentTouchPositionY);
        Log.d(TAG, "### zoomInfo zoomCrop: " + zoomCropCurrent + " zoomScale: " + mZoomScale);
        adjustAnimationLayerForSplitToZoom(zoomCropCurrent, mZoomScale);
        if (!mIsChildSurfaceValid) {
            mIsChildSurfaceValid = true;
            return;
        }
        mSplitDragHandler.switchToZoom(mMotionStage, zoomCropCurrent, mZoomScale);
    }

    /**
     * Fold-device version. It anchors on the zoom rect's own left and top; in forced horizontal
     * division mode it centers the zoom rect horizontally under the finger (width 1000 at scale
     * 0.6 puts its left 300 px left of the finger). The crop then animates from the drag crop to
     * the zoom size before the switch to zoom.
     */
    private void prepareToZoomStateOnFoldDevice() {
        int finalCurrentTouchPositionX = (int) (mAnimationManager.getCurrentMovePosition().x
                + (mZoomRect.left - mInitialOffset.x) * mZoomScale);
        int finalCurrentTouchPositionY = (int) (mAnimationManager.getCurrentMovePosition().y
                + (mZoomRect.top - mInitialOffset.y) * mZoomScale);
        if (DividerOrientation.isForceHorizontalDivisionMode()) {
            finalCurrentTouchPositionX = (int) (mAnimationManager.getCurrentMovePosition().x
                    - mZoomRect.width() / DIVISION_EQUAL * mZoomScale);
            finalCurrentTouchPositionY = (int) (mAnimationManager.getCurrentMovePosition().y
                    + (mZoomRect.top - mInitialOffset.y) * mZoomScale);
        }
        Rect zoomCropCurrent = new Rect(mZoomRect);
        zoomCropCurrent.offsetTo(finalCurrentTouchPositionX, finalCurrentTouchPositionY);
        Log.d(TAG, "### OnFoldDevice zoomInfo zoomCrop: " + zoomCropCurrent + " zoomScale: " + mZoomScale);

        Rect initialCrop = new Rect();
        // In forced horizontal division mode the start crop keeps the drag crop's size and top but
        // is centered across the zoom rect's width; a 1200-wide zoom rect and a 1000-wide drag
        // crop give left 100 and right 1100.
        if (DividerOrientation.isForceHorizontalDivisionMode()) {
            Rect dragBounds = mAnimationManager.getCurrentDragBounds();
            int width = dragBounds.width();
            int height = dragBounds.height();
            int top = dragBounds.top;
            int left = (mZoomRect.width() - width) / DIVISION_EQUAL;
            initialCrop = new Rect(left, top, width + left, height + top);
            adjustAnimationLayerForSplitToZoomOnFoldDevice(initialCrop, zoomCropCurrent, mZoomScale);
        } else {
            adjustAnimationLayerForSplitToZoomOnFoldDevice(mAnimationManager.getCurrentDragBounds(),
                    zoomCropCurrent, mZoomScale);
        }
        if (!mIsChildSurfaceValid) {
            mIsChildSurfaceValid = true;
            return;
        }
        if (DividerOrientation.isForceHorizontalDivisionMode()) {
            startCropAnimationOnFoldDevice(initialCrop, zoomCropCurrent);
        } else {
            startCropAnimationOnFoldDevice(mAnimationManager.getCurrentDragBounds(), zoomCropCurrent);
        }
    }

    /**
     * Takes both top task surfaces out to the display area. The other stage's task is kept just
     * below the top, cropped to the full display, with its dim moved onto it. The motion leash and
     * the motion task are both placed at the zoom rect with the zoom scale, crop and rounded
     * corners. If either task surface is missing or invalid it restores the split instead and
     * clears mIsChildSurfaceValid.
     */
    private void adjustAnimationLayerForSplitToZoom(Rect zoomPosition, float zoomScale) {
        SurfaceControl moTaskSurface = mSplitDragHandler.getSurfaceForTask(mMotionStage.getTopVisibleChildTaskId());
        if (mNonDragTopTaskSurface == null || !mNonDragTopTaskSurface.isValid()
                || moTaskSurface == null || !moTaskSurface.isValid()) {
            Log.d(TAG, "##### child surface is invalid");
            mIsChildSurfaceValid = false;
            resetDragAnimation(3);
            return;
        }
        mSplitDragHandler.attachToDisplayArea(mNonDragTopTaskSurface, mAnimationTransaction);
        mSplitDragHandler.attachToDisplayArea(moTaskSurface, mAnimationTransaction);
        mAnimationTransaction.setLayer(mNonDragTopTaskSurface, Integer.MAX_VALUE - 1)
                .setLayer(mMotionStageLeash, Integer.MAX_VALUE)
                .setWindowCrop(mNonDragTopTaskSurface, mWidth, mHeight)
                .reparent(mNonMotionDimLeash, mNonDragTopTaskSurface)
                .setPosition(mMotionStageLeash, zoomPosition.left, zoomPosition.top)
                .setMatrix(mMotionStageLeash, zoomScale, 0, 0, zoomScale)
                .setWindowCrop(mMotionStageLeash, zoomPosition.width(), zoomPosition.height())
                .setCornerRadius(mMotionStageLeash, SPLIT_CORNERRADIUS)
                .setPosition(moTaskSurface, zoomPosition.left, zoomPosition.top)
                .setMatrix(moTaskSurface, zoomScale, 0, 0, zoomScale)
                .setWindowCrop(moTaskSurface, zoomPosition.width(), zoomPosition.height())
                .setCornerRadius(moTaskSurface, SPLIT_CORNERRADIUS)
                .apply();
    }

    /**
     * Same as the non-fold layer setup, except the motion task surface itself takes the top layer,
     * both stage leashes drop to layer 0, its starting crop is the drag crop rather than the zoom
     * size, and the motion dim moves onto the motion task so the crop animation can reposition it.
     */
    private void adjustAnimationLayerForSplitToZoomOnFoldDevice(Rect moTaskInitialWindowCrop,
            Rect zoomWindowCrop, float zoomScale) {
        SurfaceControl moTaskSurface = mSplitDragHandler.getSurfaceForTask(mMotionStage.getTopVisibleChildTaskId());
        if (mNonDragTopTaskSurface == null || !mNonDragTopTaskSurface.isValid()
                || moTaskSurface == null || !moTaskSurface.isValid()) {
            Log.d(TAG, "##### child surface is invalid");
            mIsChildSurfaceValid = false;
            resetDragAnimation(3);
            return;
        }
        mSplitDragHandler.attachToDisplayArea(mNonDragTopTaskSurface, mAnimationTransaction);
        mSplitDragHandler.attachToDisplayArea(moTaskSurface, mAnimationTransaction);
        mAnimationTransaction.setLayer(mNonDragTopTaskSurface, Integer.MAX_VALUE - 1)
                .setLayer(moTaskSurface, Integer.MAX_VALUE)
                .setLayer(mNonMotionStageLeash, 0)
                .setLayer(mMotionStageLeash, 0)
                .setWindowCrop(mNonDragTopTaskSurface, mWidth, mHeight)
                .reparent(mNonMotionDimLeash, mNonDragTopTaskSurface)
                .setPosition(moTaskSurface, zoomWindowCrop.left, zoomWindowCrop.top)
                .setMatrix(moTaskSurface, zoomScale, 0, 0, zoomScale)
                .setWindowCrop(moTaskSurface, moTaskInitialWindowCrop)
                .setCornerRadius(moTaskSurface, SPLIT_CORNERRADIUS)
                .reparent(mMotionDimLeash, moTaskSurface)
                .apply();
    }

    /**
     * Releases every maintained task, last first, and hides the drag surfaces that still exist and
     * are valid, using its own transaction so the shared one is not touched. The surfaces are
     * hidden, not removed.
     */
    public void cleanMaintainSplitToZoomTaskStateUncheck(){
        for (int index = mMaintainStateList.size() - 1; index >= 0; index--) {
            mSplitDragHandler.maintainSplitToZoomTaskState(mMaintainStateList.get(index), false);
            Log.d(TAG, "cleanMaintainSplitToZoomTaskStateUncheck:" + mMaintainStateList.get(index));
        }
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        if(mMotionDimLeash != null && mMotionDimLeash.isValid()){
            transaction.hide(mMotionDimLeash);
        }
        if(mMotionStageLeash != null && mMotionStageLeash.isValid()){
            transaction.hide(mMotionStageLeash);
        }
        if(mNonMotionStageLeash != null && mNonMotionStageLeash.isValid()){
            transaction.hide(mNonMotionStageLeash);
        }
        if(mBackSurface != null && mBackSurface.isValid()){
            transaction.hide(mBackSurface);
        }

        transaction.apply();
    }

    /**
     * Closes the drag according to the manager's state before the up: 0 to 2 restore the split, 3
     * and 4 go to zoom (the fold path on fold devices that are not flip devices), 5 and 6 swap the
     * stages and vibrate. Other values do nothing.
     */
    private void finishAnimationUnCheck() {
        switch (mAnimationManager.getBeforeUpState()) {
            case 0:
            case 1:
            case 2:
                Log.d(TAG, "### finishAnimationUnCheck NORMAL_STATE");
                resetDragAnimation(1);
                break;
            case 3:
            case 4:
                Log.d(TAG, "### finishAnimationUnCheck ZOOM_STATE");
                if(SplitToggleHelper.getInstance().isFoldDevice() &&
                        !SplitToggleHelper.getInstance().isFlipDevice()){
                    prepareToZoomStateOnFoldDevice();
                }else{
                    prepareToZoomState();
                }
                break;
            case 5:
            case 6:
                Log.d(TAG, "### finishAnimationUnCheck REPLACE_STATE");
                // Surfaces are put in swapped positions first and the handler is told to swap the
                // stages afterward.
                resetDragAnimation(5);
                mSplitDragHandler.swapSplitStages(mMotionStage, mMotionStageStartBounds,
                        mNonMotionStageStartBounds);
                vibrateWidthSpecilEffectInner(1);
                break;
            default:
                break;
        }
    }

    /**
     * Consumes a transition that arrives mid-drag so it does not undo the drag layout. Only while
     * ready and holding a valid motion leash, it puts the motion root leash back under the drag
     * leash at (0,0) in the start and finish transactions and in the extended temporary finish
     * transaction when there is one. The start and finish transactions are applied here, the
     * transition is reported finished, and true is returned; otherwise it returns false and
     * touches nothing.
     */
    public boolean restoreDragStageLeashIfNeed(@NonNull TransitionInfo info,
               @NonNull SurfaceControl.Transaction startTransaction,
               @NonNull SurfaceControl.Transaction finishTransaction,
               @NonNull Transitions.TransitionFinishCallback finishCallback){
        if(mMotionStage == null || mMotionStageLeash == null
                 || !mMotionStageLeash.isValid() || mDragAnimationState != READY_ANIMATION){
            return false;
        }

        startTransaction.reparent(mMotionStage.mRootLeash, mMotionStageLeash)
                .setPosition(mMotionStage.mRootLeash, 0.0f , 0.0f);
        finishTransaction.reparent(mMotionStage.mRootLeash, mMotionStageLeash)
                .setPosition(mMotionStage.mRootLeash, 0.0f , 0.0f);
        startTransaction.apply();
        finishTransaction.apply();
        SurfaceControl.Transaction finishT =
                ReflectionHelper.OplusTransitionExtendedInfo_getTmpFinishT(info);
        if(finishT != null){
            finishT.reparent(mMotionStage.mRootLeash, mMotionStageLeash)
                    .setPosition(mMotionStage.mRootLeash, 0.0f , 0.0f);
        }
        finishCallback.onTransitionFinished(null);
        return true;
    }
 }
