/*
 * Animates dragging a fullscreen task toward split-screen, flexible-window or back-to-fullscreen
 * targets on surfaces built above the default display area. handleMove and handleUp map the
 * pointer to a target state and post it to a private HandlerThread. There, changeToState cancels
 * the running AnimatorSet and starts one that steps a DragCropAnimation's crop, scale, position,
 * corner, blur and alphas into one shared Transaction. Calls go handleState(WAIT_SCHEDULE), then
 * handleState(PREPARE_ANIMATION), which starts the thread and builds surfaces while snapshots are
 * drawn on an executor. On release the chosen target goes to FlexibleWindowManager, and resetAll
 * removes the surfaces and quits the thread.
 */
package com.android.wm.shell.fullscreen;

import static android.view.Display.DEFAULT_DISPLAY;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.DataSpace;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.UserHandle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.Slog;
import android.view.SurfaceControl;
import android.view.SurfaceControl.Transaction;
import android.view.SurfaceSession;
import android.view.animation.BaseInterpolator;

import com.android.wm.shell.R;
import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.splitscreen.SplitScreenController;
import com.android.wm.shell.transition.TransitionAnimationUtil;
import com.oplus.animation.COUISpringInterpolator;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.flexibletask.seekbar.FlexibleSeekBarManager;
import com.oplus.flexibletask.utils.FlexibleUtils;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.os.LinearmotorVibrator;
import com.oplus.os.WaveformEffect;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.splitscreen.SplitToggleHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class OplusDragTaskFullAnimation implements FlexibleWindowManager.IFullscreenDragAnimationCallback {
    /**
     * States are ordered so that range tests work. Values above DRAG_FULL_SCREEN_TASK and below
     * DRAG_OVER, the private 6 to 9 below, are the mask states, where a snapshot with icon and
     * text stands in for the task. Values at or below PREPARE_ANIMATION mean the surfaces are not
     * built yet, and handleUp and onAnimationStart test for exactly that.
     */
    public static final int NO_ANIMATION = 0;
    public static final int WAIT_SCHEDULE = 1;
    public static final int PREPARE_ANIMATION = 2;
    public static final int PREPARE_OK = 4;
    public static final int DRAG_FULL_SCREEN_TASK = 5;
    public static final int DRAG_OVER = 11;
    public static final int WAIT_NO_ANIMATION = 12;
    /**
     * Transfer animation lengths in milliseconds, chosen by getDurationByState from the new state
     * and the one before it.
     */
    protected static final int DRAG_TASK_TO_MASK_DURATION = 600;
    protected static final int DRAG_OVER_DURATION = 800;
    protected static final int DRAG_MASK_SWITCH_DURATION = 800;
    protected static final int STEP_DIFF = 1;
    private static final String TAG = "OplusFullAnimationState";
    /**
     * Mask target states, placed between DRAG_FULL_SCREEN_TASK and DRAG_OVER so that the range
     * checks in changeToState, moveDragToTargetPosition, the onAnimationEnd listener and
     * DragCropAnimation.adjustTargetProperty treat all four alike.
     */
    private static final int LEFT_SPLIT_SCREEN = 6;
    private static final int RIGHT_SPLIT_SCREEN = 7;
    private static final int FLEXIBLE_TASK = 8;
    private static final int FULL_SCREEN_DIM = 9;
    /**
     * Milliseconds after a release before mResetAllTimeout forces the fullscreen launch and
     * teardown; resetAll removes every pending handler callback, so an earlier reset drops this
     * one.
     */
    private static final int TIMEOUT_RESET = 2500;
    private static final int FULL_TOP = 0;
    private static final String DARK_PANLE_COLOR = "#FF191919";
    private static final String NORMAL_PANLE_COLOR = "#FFF0F8F5";
    /**
     * Weight passed with every corner radius to setCornerRadiusExt. The flexible fade steps the
     * weight from this value to FLEXIBLE_DEFAULT_WEIGHT, and since both are 1.7 it stays 1.7 at
     * every frame.
     */
    private static final float CORNER_RADIUS_WEIGHT = 1.7f;
    private static final float FLEXIBLE_DEFAULT_WEIGHT = 1.7f;
    private static final String ANIMATION_THREAD = "full_drag";
    /**
     * Background blur radius set on the whole-back surface at start; each drop animation begins
     * from it and steps it down to 0.
     */
    private static final int WHOLE_BACK_BLURRADIUS = 240;
    /**
     * Values sent as the split position in the launch bundle; SPLIT_LEFT equals ONE, which
     * startFlexibleWindowDragOver uses as its default.
     */
    private static final int SPLIT_LEFT = 1;
    private static final int SPLIT_RIGHT = 2;
    private static final int SPLIT_TOP = 3;
    private static final int SPLIT_BOTTOM = 4;
    private static final int DRAG_FULL_DURATION = 600;
    private static final int TO_FLEXIBLE_SCALE_DURATION = 600;
    private static final int DIM_ANIMATION_DURATION = 400;
    private static final int DIM_ANIMATION_POST_DELAY = 100;
    /**
     * Phone hit-zone fractions used by initialPrepareArea. On a 1080x2400 display the left split
     * zone is x below 378, the right zone is x from 702, and the top fullscreen strip is y below
     * 360.
     */
    private static final float ENTER_SPLIT_SCREEN_WIDTH = 0.35f;
    private static final float ENTER_FULL_SCREEN_HEIGHT = 0.15f;
    private static final float FULL_SCREEN_HEIGHT_RATIO = 0.08f;
    private static final float ONE_FOURTH = 0.25F;
    private static final float DRAG_CORNER_RADIUS = 16.0f;
    private static final float DRAG_TASK_SCALE = 0.95F;
    private static final float ICON_SURFACE_ALPHA = 0.3F;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;
    private static final String FEATURE_LMVIBRATOR_SUPPORT = "oplus.software.vibrator_lmvibrator";
    /**
     * Waveform timings for devices without the linear-motor feature: no delay, then 50 ms on,
     * played once because the repeat index passed is -1.
     */
    private static final long[] VIBRATOR_ONCE = {0, 50};
    private static final int SHADOW_RADIUS = 40;
    private OplusDragTaskAnimationController mDragTaskController;
    protected SurfaceControl mDragContainerSurface;
    /**
     * Single worker thread that builds and draws the snapshot surfaces, so the animation thread is
     * not blocked while the task is captured.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(1);
    private Context mContext;
    private ActivityManager.RunningTaskInfo mTaskInfo;
    private SurfaceControl mFullTask;
    private SplitScreenController mSplitScreenController;
    private int mIconSize;
    private float mCornerRadius;
    private int mFlexibleCornerRadius;
    private SurfaceSession mSurfaceSession;
    private SurfaceControl.Transaction mAnimationTransaction;
    private ShellTaskOrganizer mTaskOrganizer;
    private DragCropAnimation mTaskDragAnimation;
    private DragCropAnimation mFullDimAnimation;
    private DragCropAnimation mSplitScreenAnimation;
    private DragCropAnimation mFlexibleTaskAnimation;
    private DragCropAnimation mDragOverAnimation;
    private SurfaceControl mFullTaskLeash;
    private SurfaceControl mWholeBackSurface;
    private SurfaceControl mTaskSnapShotSurface;
    private SurfaceControl mTaskBlurSurface;
    private SurfaceControl mDragMaskSurface;
    private SurfaceControl mIconTextContainer;
    private IconAndTextSurface mIconAndTextSurface;
    /**
     * Hit rectangles filled by initialPrepareArea and tested in the order fullscreen, left, right,
     * flexible by getChangeStateByPoint; a point in none of them means plain task drag.
     */
    private Rect mFlexibleTaskRect = new Rect();
    private Rect mLeftSplitScreenRect = new Rect();
    private Rect mRigthSplitScreenRect = new Rect();
    private Rect mFullScreenRect = new Rect();
    /**
     * Flexible window bounds and scale reported by FlexibleWindowManager. They size the
     * FLEXIBLE_TASK mask crop, the flexible text width and the launch bounds on drop.
     */
    private Rect mFlexibleTargetCrop = new Rect();
    private float mFlexibleTargetScale;
    private Rect mMinimizedRect = new Rect();
    private int mMinimizedCornerRadius;
    private int mLaunchScenario;
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Latest pointer point, written by changeToState on the animation thread and read by every
     * animator frame and by the drop target math.
     */
    private Point mCurrentPosition = new Point();
    /**
     * mLock guards only mState and mInitLock guards only mInitSuccess, because these two are read
     * from the executor, the main thread and the animation thread.
     */
    private Object mLock = new Object();
    private Object mInitLock = new Object();
    /**
     * Set true only when createSnapshotSurfaces finishes or onSnapshotFailed runs, and set false
     * again by resetAll. Until it is true, moves map to DRAG_FULL_SCREEN_TASK and a release falls
     * back to a task-drag message instead of DRAG_OVER.
     */
    private volatile boolean mInitSuccess;
    private int mState = NO_ANIMATION;
    /**
     * State in effect before the latest change. It picks the interpolator, the duration, the drop
     * target geometry and the launch scenario once DRAG_OVER is reached.
     */
    private int mBeforeState = NO_ANIMATION;
    private int mBackColor;
    /**
     * Set once the finger lifts or the drag is interrupted. An uncancelled transfer animation that
     * ends while this is set chains straight into DRAG_OVER, and prepareAnimationSource bails out
     * to resetAll.
     */
    private boolean mAlreadyUp = false;
    private Point mTmpMovePoint = new Point();
    private Vibrator mVibrator;
    private LinearmotorVibrator mLinearmotorVibrator;
    /**
     * Set from the animator's cancel callback so that frames delivered after a cancel write
     * nothing; startNextAnimation clears it before each new set starts.
     */
    private boolean mCancelCurrentAnimation = false;
    /**
     * Live geometry and alphas written by DragCropAnimation every frame. adjustCurrentProperty
     * copies them as the start values of the next transition, so an interrupted animation
     * continues from where it stopped on screen.
     */
    private Rect mCurrentWindowCrop = new Rect();
    private PointF mDragPosition = new PointF();
    private float mCurrentScale;
    private float mCurrentBlurSurfaceAlpha;
    private float mCurrentTaskDimAlpha = 0F;
    private float mCurrentIconAlpha = 0F;
    /**
     * Half the status bar height, scaled and subtracted from the pointer Y so the window's top
     * edge sits slightly above the finger.
     */
    private int mHalfStatusHeight;
    /**
     * Prepared set waiting to start, and the set now playing; only the playing one is tested and
     * cancelled.
     */
    private Animator mNextTransferAnimation;
    private Animator mCurrentTransferAnimation;
    /**
     * Spring interpolators picked per transition by getAnimationInterpolator and
     * getScaleInterpolator; their constants are passed through as given.
     */
    private COUISpringInterpolator mMaskSwitchInterpolator = new COUISpringInterpolator(Math.pow(10.471975511965978, 2), 1D, 0D, 1, 15000);
    private COUISpringInterpolator mFullDimInterpolator = new COUISpringInterpolator(Math.pow(10.471975511965978, 2), 0.75D, 0D, 1, 15000);
    private COUISpringInterpolator mFullScaleInterpolator = new COUISpringInterpolator(Math.pow(10.471975511965978, 2), 1D, 0D, 1, 15000);
    private COUISpringInterpolator mSpringEnlargeInterpolator = new COUISpringInterpolator(Math.pow(10.471975511965978, 2), 0.75D, 0D, 1, 15000);
    private COUISpringInterpolator mToSplitMiniInterpolator = new COUISpringInterpolator(Math.pow(8.975979010256552, 2), 0.8D, 0D, 1, 15000);
    private COUISpringInterpolator mToFlexibleInterpolator = new COUISpringInterpolator(Math.pow(10.471975511965978, 2), 0.8D, 0D, 1, 15000);
    private COUISpringInterpolator mFlexibleMaskInterpolator = new COUISpringInterpolator(Math.pow(7.853981633974483, 2), 1D, 0D, 1, 15000);
    private boolean mPortraitMode;
    private Handler mAnimationHandler;
    private HandlerThread mAnimationThread;
    private boolean mIsTabletDevice;
    private Runnable mResetAllTimeout = new Runnable() {
        @Override
        public void run() {
            startFlexibleWindowDragOver(DRAG_FULL_SCREEN_TASK, false);
            resetAll(mAnimationTransaction, false);
        }
    };
    /**
     * True until the pointer first enters a split or flexible zone. While true, the top strip maps
     * to DRAG_FULL_SCREEN_TASK, and afterwards it maps to FULL_SCREEN_DIM; initialPrepareArea sets
     * it back to true for each drag.
     */
    private boolean mIsFullTaskDrag = true;
    /**
     * Long-press flag from updateTaskInfo; without it, entering DRAG_FULL_SCREEN_TASK jumps
     * without an animation in changeToState.
     */
    private boolean mLongPress;

    /**
     * Captures display size from the configuration's max bounds, the back color from the UI mode
     * and half the status bar height. getDisplayInfo refreshes the size and orientation when the
     * animation is prepared.
     */
    public OplusDragTaskFullAnimation(Context context, ActivityManager.RunningTaskInfo info, SurfaceControl fullTask, OplusDragTaskAnimationController controller, ShellTaskOrganizer taskOrganizer) {
        mContext = context;
        mTaskInfo = info;
        mFullTask = fullTask;
        mDragTaskController = controller;
        mSplitScreenController = SplitToggleHelper.getInstance().peekDivider();
        mSurfaceSession = new SurfaceSession();
        mAnimationTransaction = new SurfaceControl.Transaction();
        mTaskOrganizer = taskOrganizer;
        mLinearmotorVibrator = (LinearmotorVibrator) mContext.getSystemService("linearmotor");
        mVibrator = mContext.getSystemService(Vibrator.class);
        mDisplayWidth = mContext.getResources().getConfiguration().windowConfiguration.getMaxBounds().width();
        mDisplayHeight = mContext.getResources().getConfiguration().windowConfiguration.getMaxBounds().height();
        mBackColor = OplusFlexibleWindowAnimationUtils.getBackColor(mContext.getResources().getConfiguration().uiMode);
        mHalfStatusHeight = mDragTaskController.getStatusBarHeight() / 2;
        mIsTabletDevice = FlexibleUtils.isTabletDevice();
    }

    /**
     * Runs on the animation thread for every state message. It moves the drag surface, starts a
     * transfer animation on a real state change, and triggers the launch when the new state is
     * DRAG_OVER.
     */
    public void changeToState(int state, Point point) {
        int nowState = getState();
        mCurrentPosition.set(point.x, point.y);
        // Same state as before: only follow the pointer. The transaction is applied here only when
        // no transfer animation runs, because a running animator applies the same transaction on
        // each frame.
        if (nowState == state) {
            moveDragToTargetPosition(point, state, !isCurrentAnimationRun());
            return;
        }
        // Without a long press, entering task drag skips the transfer animation: the leash gets
        // the full display crop and corner radius and is placed under the finger at once.
        if (!mLongPress && state == DRAG_FULL_SCREEN_TASK) {
            mBeforeState = getState();
            setState(state);
            mAnimationTransaction.setCrop(mFullTaskLeash, new Rect(0, 0, mDisplayWidth, mDisplayHeight));
            ReflectionHelper.setCornerRadiusExt(mAnimationTransaction, mFullTaskLeash, mCornerRadius, CORNER_RADIUS_WEIGHT);
            moveDragToTargetPosition(point, state, true);
            return;
        } else {
            Log.d(TAG, "change to state:" + state + " currentState:" + nowState + " position:" + point +
                    " mCurrentWindowCrop:" + mCurrentWindowCrop + " currentScale:" + mCurrentScale + " mLongPress:" + mLongPress);
        }

        // First entry into a mask state from task drag or earlier. The task leash moves into the
        // drag container at alpha 0.01 with no crop or scale, so the snapshot and mask show
        // instead. The container's corner is divided by the current scale so the visible radius
        // stays constant; a 48 px radius at scale 0.8 is set as 60.
        if (state > DRAG_FULL_SCREEN_TASK && nowState <= DRAG_FULL_SCREEN_TASK && state < DRAG_OVER) {
            mAnimationTransaction.setAlpha(mFullTaskLeash, 0.01F)
                    .setPosition(mFullTaskLeash, 0, 0)
                    .setCrop(mFullTaskLeash, null)
                    .setScale(mFullTaskLeash, 1, 1)
                    .reparent(mFullTaskLeash, mDragContainerSurface);
            mAnimationTransaction.setLayer(mFullTaskLeash, 0);
            ReflectionHelper.setCornerRadiusExt(mAnimationTransaction, mDragContainerSurface, mCornerRadius / mCurrentScale, CORNER_RADIUS_WEIGHT);
            mAnimationTransaction.show(mDragContainerSurface)
                    .setCrop(mDragContainerSurface, mCurrentWindowCrop);
            mAnimationTransaction.show(mIconTextContainer);
            moveDragToTargetPosition(point, state, false);
        }
        // Haptic tick on every entry into a mask state.
        if (state > DRAG_FULL_SCREEN_TASK && state < DRAG_OVER) {
            vibrateWidthSpecialEffect(0);
        }
        // The running set must be cancelled before mBeforeState is read and the start values are
        // captured; otherwise its later frames would overwrite the live fields.
        cancelCurrentAnimation();
        mBeforeState = getState();
        // A drop over a target the device does not support is recorded as coming from
        // FULL_SCREEN_DIM, so it animates and launches like a drop back to fullscreen.
        if (state == DRAG_OVER && (isDragToPocketStudioUnsupported(mBeforeState) || isDragToFlexibleTaskUnsupported(mBeforeState))) {
            mBeforeState = FULL_SCREEN_DIM;
        }
        setState(state);
        int newState = getState();
        float progress = 1F;
        // Each case copies the live values as start values, sets the targets, and derives the
        // animated range. The switch keeps progress at 1 for task drag and sets it to 0 when there
        // is nothing to animate.
        switch (newState) {
            case LEFT_SPLIT_SCREEN:
            case RIGHT_SPLIT_SCREEN:
                mSplitScreenAnimation.adjustCurrentProperty();
                mSplitScreenAnimation.adjustTargetProperty(mBeforeState);
                progress = mSplitScreenAnimation.calculateProgress();
                break;
            // Task drag animates the leash from the origin toward the finger with the corner going
            // from 0 to mCornerRadius. The mask alphas are zeroed because the mask surfaces are no
            // longer shown.
            case DRAG_FULL_SCREEN_TASK:
                mTaskDragAnimation.adjustCurrentProperty();
                mTaskDragAnimation.mTmpPoint.set(0, 0);
                mTaskDragAnimation.mTargetPoint.set(0, 0);
                mTaskDragAnimation.mTmpCorner = 0;
                mTaskDragAnimation.mTargetCorner = mCornerRadius;
                mCurrentTaskDimAlpha = 0F;
                mCurrentIconAlpha = 0F;
                mCurrentBlurSurfaceAlpha = 0F;
                break;
            case FULL_SCREEN_DIM:
                mFullDimAnimation.adjustCurrentProperty();
                mFullDimAnimation.adjustTargetProperty(mBeforeState);
                progress = mFullDimAnimation.calculateProgress();
                break;
            case DRAG_OVER:
                // A drop from a mask state targets the split minimized spot, the flexible bounds,
                // or full display. A drop straight from task drag grows the leash back to scale 1
                // at the origin with full crop. A drop from any earlier state has nothing to
                // animate.
                if (mBeforeState > DRAG_FULL_SCREEN_TASK) {
                    mDragOverAnimation.adjustCurrentProperty();
                    adaptiveTargetWhenDragOver(mDragOverAnimation, mBeforeState);
                } else if (mBeforeState == DRAG_FULL_SCREEN_TASK) {
                    mDragOverAnimation.adjustCurrentProperty();
                    mDragOverAnimation.mDragSurface = mFullTaskLeash;
                    mDragOverAnimation.mTaskDimSurface = null;
                    mDragOverAnimation.mTargetScale = 1;
                    mDragOverAnimation.mTargetPoint.set(0, 0);
                    mDragOverAnimation.mTargetWindowCrop.set(0, 0, mDisplayWidth, mDisplayHeight);
                } else {
                    progress = 0F;
                }
                break;
            case FLEXIBLE_TASK:
                mFlexibleTaskAnimation.adjustCurrentProperty();
                mFlexibleTaskAnimation.adjustTargetProperty(mBeforeState);
                progress = mFlexibleTaskAnimation.calculateProgress();
                break;
            default:
                progress = 0F;
                break;
        }

        // Progress can come out negative from the range math, so only its size is used. A zero
        // range on DRAG_OVER restores fullscreen and tears down at once, because no animator end
        // would do it.
        progress = Math.abs(progress);
        if (progress > 0) {
            prepareNextAnimation(progress, newState);
            startNextAnimation();
        } else {
            if (getState() == DRAG_OVER) {
                Slog.d(TAG, "resetAll directly");
                handleDragOver(newState);
            }
        }
        // For split drops the launch is posted to the main thread ahead of the animation with
        // isAheadAnimation set. The onAnimationEnd listener still calls
        // startFlexibleWindowDragOver again without the flag when the set ends uncancelled.
        if (state == DRAG_OVER && (mBeforeState == LEFT_SPLIT_SCREEN || mBeforeState == RIGHT_SPLIT_SCREEN)) {
            mContext.getMainThreadHandler().post(() -> startFlexibleWindowDragOver(mBeforeState, true));
        }
    }

    /**
     * Second animator, used only for drops from split or flexible targets. It moves crop, scale
     * and position under its own spring while the main animator handles corner, blur and alpha;
     * changeProperty skips position and scale in exactly these cases. Each frame it also keeps the
     * icon and text at the top centre of the visible window.
     */
    private ValueAnimator getScaleSpringAnimation(final float progress, final int state) {
        if (state != DRAG_OVER || (mBeforeState != LEFT_SPLIT_SCREEN && mBeforeState != RIGHT_SPLIT_SCREEN && mBeforeState != FLEXIBLE_TASK)) {
            return null;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(0, progress);
        animator.setDuration(getDurationByState(state, mBeforeState));
        BaseInterpolator interpolator = getScaleInterpolator(state, mBeforeState);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(valueAnimator -> {
            if (mCancelCurrentAnimation) {
                Slog.d(TAG, "changeAnimation already cancel:" + state + " before cancel:" + getState());
                return;
            }
            float value = (float) valueAnimator.getAnimatedValue();
            final float fraction = value / progress;
            mDragOverAnimation.changePointAndScaleProperty(fraction, mAnimationTransaction);
            // Top centre of the visible window: container position plus half the scaled crop width
            // plus the scaled crop left. A position of 100,200 with a 1080 wide crop at left 0 and
            // scale 0.8 gives x 532 and y 200.
            mTmpMovePoint.x = (int) (mDragPosition.x + (mCurrentWindowCrop.width() * mCurrentScale / 2.0F) + (mCurrentWindowCrop.left * mCurrentScale));
            mTmpMovePoint.y = (int) (mDragPosition.y + (mCurrentWindowCrop.top * mCurrentScale));
            mIconAndTextSurface.setIconAndTextPosition(mCurrentScale, mAnimationTransaction, mTmpMovePoint);
        });
        return animator;
    }

    /**
     * Drops from the dim mask use the softer dim spring, and drops from task drag use the enlarge
     * spring. Task drag itself uses the full-scale spring, and every other change uses the mask
     * switch spring. Callers pass mBeforeState, so the field and the parameter tested here hold
     * the same value.
     */
    private BaseInterpolator getAnimationInterpolator(final int state, final int beforeState) {
        BaseInterpolator interpolator;
        switch (state) {
            case DRAG_OVER:
                if (mBeforeState == FULL_SCREEN_DIM) {
                    interpolator = mFullDimInterpolator;
                } else if (beforeState == DRAG_FULL_SCREEN_TASK) {
                    interpolator = mSpringEnlargeInterpolator;
                } else {
                    interpolator = mMaskSwitchInterpolator;
                }
                break;
            case DRAG_FULL_SCREEN_TASK:
                interpolator = mFullScaleInterpolator;
                break;
            default:
                interpolator = mMaskSwitchInterpolator;
        }
        return interpolator;
    }

    /**
     * For non-drop states this returns the mask switch spring. For drops it picks the flexible or
     * split spring; getScaleSpringAnimation returns early for any other drop, so the null branch
     * is not reached from there.
     */
    private BaseInterpolator getScaleInterpolator(final int state, final int beforeState) {
        BaseInterpolator interpolator = mMaskSwitchInterpolator;
        if (state == DRAG_OVER) {
            switch (beforeState) {
                case FLEXIBLE_TASK:
                    interpolator = mToFlexibleInterpolator;
                    break;
                case LEFT_SPLIT_SCREEN:
                case RIGHT_SPLIT_SCREEN:
                    interpolator = mToSplitMiniInterpolator;
                    break;
                default:
                    interpolator = null;
                    break;
            }
        }
        return interpolator;
    }

    private void getDisplayInfo() {
        mDisplayWidth = mContext.getResources().getConfiguration().windowConfiguration.getMaxBounds().width();
        mDisplayHeight = mContext.getResources().getConfiguration().windowConfiguration.getMaxBounds().height();
        // Portrait is judged from display metrics pixels, while width and height come from the
        // configuration's max bounds.
        mPortraitMode = mContext.getResources().getDisplayMetrics().heightPixels
                > mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getTextColor(int uiMode) {
        // The night bit is tested on its own. The dark panel color is returned when the night bit
        // is clear and the light one when it is set.
        boolean isDarkMode = (uiMode & Configuration.UI_MODE_NIGHT_YES) != 0;
        return !isDarkMode ? Color.parseColor(DARK_PANLE_COLOR) : Color.parseColor(NORMAL_PANLE_COLOR);
    }

    private int getFlexibleTaskTopPosition(int centerY) {
        // Limits the flexible top edge so that at least 30% of the scaled flexible height stays on
        // screen. A 1800 tall crop at scale 0.5 gives 270, so on a 2400 tall display any Y above
        // 2130 becomes 2130.
        int flexibleHeight = (int) (mFlexibleTargetCrop.height() * mFlexibleTargetScale * .3f);
        if (centerY > mDisplayHeight - flexibleHeight) {
            centerY = mDisplayHeight - flexibleHeight;
        }
        return centerY;
    }

    /**
     * The fullscreen strip is tested first because on tablets it overlaps the left or top split
     * zone. Entering any split or flexible zone also clears mIsFullTaskDrag, so a later return to
     * the strip maps to FULL_SCREEN_DIM.
     */
    private int getChangeStateByPoint(int x, int y) {
        int state = DRAG_FULL_SCREEN_TASK;
        if (mFullScreenRect.contains(x, y)) {
            if (!mIsFullTaskDrag) {
                state = FULL_SCREEN_DIM;
            }
        } else if (mLeftSplitScreenRect.contains(x, y)) {
            state = LEFT_SPLIT_SCREEN;
            mIsFullTaskDrag = false;
        } else if (mRigthSplitScreenRect.contains(x, y)) {
            state = RIGHT_SPLIT_SCREEN;
            mIsFullTaskDrag = false;
        } else if (mFlexibleTaskRect.contains(x, y)) {
            state = FLEXIBLE_TASK;
            mIsFullTaskDrag = false;
        }
        return state;
    }

    private void handleDragOver(int state) {
        if (state != DRAG_OVER) {
            return;
        }
        restoreFullScreen();
    }

    /**
     * Sets drop targets on tmpAnimation from the mask the finger was in, and shows a toast when
     * the target under the finger is not supported. The start point comes from the current
     * pointer, and the crop is kept at the previous mask's target crop.
     */
    public void adaptiveTargetWhenDragOver(DragCropAnimation tmpAnimation, int beforeState) {
        DragCropAnimation preAnimation = null;
        float scale = 1;
        Point transitonPoint = new Point();

        if (isDragToFlexibleTaskUnsupported(getChangeStateByPoint(mCurrentPosition.x, mCurrentPosition.y))) {
            SplitToggleHelper.getInstance()
                .showNotSupportFlexibleTaskToast(mContext.getString(R.string.full_tips_not_support_zoom));
        }
        if (isDragToPocketStudioUnsupported(getChangeStateByPoint(mCurrentPosition.x, mCurrentPosition.y))) {
            SplitToggleHelper.getInstance()
                .showNotSupportFlexibleTaskToast(mContext.getString(R.string.zoom_tips_not_support_split));
        }
        switch (beforeState) {
            // No previous mask exists for this case, so preAnimation stays null and the method
            // logs and returns with the targets unchanged.
            case DRAG_FULL_SCREEN_TASK:
                transitonPoint.set(0, 0);
                break;
            case RIGHT_SPLIT_SCREEN:
                preAnimation = mSplitScreenAnimation;
                // Tablet portrait: the split crop is scaled to the minimized width and its visible
                // top-left is put at the minimized left edge, with its top at display height minus
                // the minimized height.
                if (mIsTabletDevice && mPortraitMode) {
                    scale = mMinimizedRect.width() * 1F / preAnimation.mTargetWindowCrop.width();
                    transitonPoint.x = (int) (mMinimizedRect.left - scale * preAnimation.mTargetWindowCrop.left);
                    transitonPoint.y = (int) (mDisplayHeight - (mMinimizedRect.height()) - scale * preAnimation.mTargetWindowCrop.top);
                } else {
                    // Other layouts: the crop is scaled to the minimized height and its visible
                    // left edge is put at the display's right minus the minimized width.
                    // Subtracting scale times crop.left turns that visible edge into the surface
                    // origin. With display width 2000, minimized 300 by 400, crop left 500 and
                    // crop height 2000, scale is 0.2 and x is 1700 - 100 = 1600.
                    scale = mMinimizedRect.height() * 1F / preAnimation.mTargetWindowCrop.height();
                    int widthOffset = mDisplayWidth - mMinimizedRect.width();
                    transitonPoint.x = (int) (widthOffset - scale * preAnimation.mTargetWindowCrop.left);
                    transitonPoint.y = (int) (mMinimizedRect.top - scale * preAnimation.mTargetWindowCrop.top);
                }
                tmpAnimation.mTmpCorner = mCornerRadius / mCurrentScale;
                tmpAnimation.mTargetCorner = mMinimizedCornerRadius;
                tmpAnimation.mTmpWholeBlur = WHOLE_BACK_BLURRADIUS;
                tmpAnimation.mTargetWholeBlur = 0;
                tmpAnimation.mTaskDimSurface = mDragMaskSurface;
                tmpAnimation.mTmpDimAlpha = mCurrentTaskDimAlpha;
                tmpAnimation.mTargetDimAlpha = 1F;
                break;
            case LEFT_SPLIT_SCREEN:
                preAnimation = mSplitScreenAnimation;
                if (mIsTabletDevice && mPortraitMode) {
                    scale = mMinimizedRect.width() * 1F / preAnimation.mTargetWindowCrop.width();
                    transitonPoint.x = (int) (mMinimizedRect.left - scale * preAnimation.mTargetWindowCrop.left);
                    transitonPoint.y = (int) (mMinimizedRect.bottom - (preAnimation.mTargetWindowCrop.height() * scale) - scale * preAnimation.mTargetWindowCrop.top);
                } else {
                    scale = mMinimizedRect.height() * 1F / preAnimation.mTargetWindowCrop.height();
                    // The visible right edge lands on the minimized rect's right edge, because the
                    // scaled crop width and the scaled crop left are both subtracted from it.
                    transitonPoint.x = (int) (mMinimizedRect.right - (preAnimation.mTargetWindowCrop.width() * scale) - scale * preAnimation.mTargetWindowCrop.left);
                    transitonPoint.y = (int) (mMinimizedRect.top - scale * preAnimation.mTargetWindowCrop.top);
                }
                tmpAnimation.mTmpCorner = mCornerRadius / mCurrentScale;
                tmpAnimation.mTargetCorner = mMinimizedCornerRadius;
                tmpAnimation.mTmpWholeBlur = WHOLE_BACK_BLURRADIUS;
                tmpAnimation.mTargetWholeBlur = 0;
                tmpAnimation.mTaskDimSurface = mDragMaskSurface;
                tmpAnimation.mTmpDimAlpha = mCurrentTaskDimAlpha;
                tmpAnimation.mTargetDimAlpha = 1F;
                break;
            case FLEXIBLE_TASK:
                //To Flexible
                preAnimation = mFlexibleTaskAnimation;
                scale = mFlexibleTargetScale;
                // The flexible window is centred horizontally on the finger at the flexible scale.
                // Its top follows the finger, limited by getFlexibleTaskTopPosition, the same
                // placement used for the launch bounds.
                transitonPoint.x = (int) (mCurrentPosition.x - preAnimation.mTargetWindowCrop.width() * scale / 2.0F - scale * preAnimation.mTargetWindowCrop.left);
                transitonPoint.y = (int) (getFlexibleTaskTopPosition(mCurrentPosition.y) - scale * preAnimation.mTargetWindowCrop.top);
                tmpAnimation.mTaskDimSurface = mDragMaskSurface;
                tmpAnimation.mTmpDimAlpha = mCurrentTaskDimAlpha;
                tmpAnimation.mTargetDimAlpha = 1F;
                tmpAnimation.mTmpWholeBlur = WHOLE_BACK_BLURRADIUS;
                tmpAnimation.mTargetWholeBlur = 0;
                break;
            case FULL_SCREEN_DIM:
                //To dim
                preAnimation = mFullDimAnimation;
                // Scale is chosen so the crop height fills the display. For the full-display dim
                // crop this is 1 with the point at 0,0, giving an exact return to fullscreen.
                scale = mDisplayHeight * 1F / preAnimation.mTargetWindowCrop.height();
                transitonPoint.x = (int) (0 - scale * preAnimation.mTargetWindowCrop.left);
                transitonPoint.y = (int) (0 - scale * preAnimation.mTargetWindowCrop.top);
                tmpAnimation.mTmpWholeBlur = WHOLE_BACK_BLURRADIUS;
                tmpAnimation.mTargetWholeBlur = 0;
                break;
        }

        if (preAnimation == null) {
            Log.e(TAG, "adaptiveTargetWhenDragOver beforeState " + beforeState);
            return;
        }
        tmpAnimation.mTargetWindowCrop.set(preAnimation.mTargetWindowCrop);
        tmpAnimation.mTargetScale = scale;

        Point tmpPoint = new Point();
        // Same start point formula as moveDragToTargetPosition, so the drop begins where the
        // container is drawn now.
        float dx = (mCurrentPosition.x - (mCurrentWindowCrop.width() * mCurrentScale / 2.0F) - mCurrentWindowCrop.left * mCurrentScale);
        float dy = (mCurrentPosition.y - (mCurrentWindowCrop.top * mCurrentScale) - mHalfStatusHeight * mCurrentScale);
        tmpPoint.set((int) dx, (int) dy);
        tmpAnimation.mTmpPoint.set(tmpPoint);
        tmpAnimation.mTargetPoint.set(transitonPoint);
        Log.d(TAG, "DragOverAnimation:" + tmpAnimation.mTmpPoint + " " + tmpAnimation.mTargetPoint + " crop:" + tmpAnimation.mTmpWindowCrop +
                " " + tmpAnimation.mTargetWindowCrop + " scale:" + tmpAnimation.mTmpScale + " " + tmpAnimation.mTargetScale);
    }

    public boolean isCurrentAnimationRun() {
        // A set counts as running while started, paused or running, so one that has been started
        // but is still in its delay is cancelled too.
        return (mCurrentTransferAnimation != null) && (mCurrentTransferAnimation.isStarted() || mCurrentTransferAnimation.isPaused() || mCurrentTransferAnimation.isRunning());
    }

    /**
     * Cancelling first lets the child animator's cancel listener set mCancelCurrentAnimation,
     * which stops its later update and end callbacks from writing frames or chaining to DRAG_OVER.
     */
    public void cancelCurrentAnimation() {
        if (isCurrentAnimationRun()) {
            mCurrentTransferAnimation.cancel();
            mCurrentTransferAnimation.removeAllListeners();
        }
        mCurrentTransferAnimation = null;
    }

    /**
     * Places the drag surface so the finger is at the top centre of the visible, scaled crop. A
     * point of 540,100 with a full 1080 wide crop, scale 0.8 and half status height 40 gives
     * 108,68. Nothing moves once DRAG_OVER is set, so drop animations own the position.
     */
    public void moveDragToTargetPosition(Point point, int state, boolean apply) {
        if (getState() == DRAG_OVER) {
            return;
        }
        int dx = (int) (point.x - (mCurrentWindowCrop.width() * mCurrentScale / 2.0F) - mCurrentWindowCrop.left * mCurrentScale);
        int dy = (int) (point.y - (mCurrentWindowCrop.top * mCurrentScale) - mHalfStatusHeight * mCurrentScale);
        // Task drag moves the task leash; mask states move the container that holds the snapshot,
        // blur and mask.
        if (state == DRAG_FULL_SCREEN_TASK) {
            mAnimationTransaction.setPosition(mFullTaskLeash, dx, dy);
        } else {
            mAnimationTransaction.setPosition(mDragContainerSurface, dx, dy);
        }
        if (state > DRAG_FULL_SCREEN_TASK) {
            mIconAndTextSurface.setIconAndTextPosition(mCurrentScale, mAnimationTransaction, mCurrentPosition);
        }
        if (apply) {
            mAnimationTransaction.apply();
        }
    }

    /**
     * Drops take 800 ms except from flexible or task drag (600 ms). Task drag takes 600 ms. Mask
     * changes take 800 ms unless they come straight from task drag, which takes 600 ms.
     */
    private long getDurationByState(int state, int beforeState) {
        long duration = DRAG_TASK_TO_MASK_DURATION;
        switch (state) {
            case DRAG_OVER:
                if (beforeState != FLEXIBLE_TASK && beforeState != DRAG_FULL_SCREEN_TASK) {
                    duration = DRAG_OVER_DURATION;
                }
                break;
            case DRAG_FULL_SCREEN_TASK:
                duration = DRAG_FULL_DURATION;
                break;
            default:
                if (beforeState != DRAG_FULL_SCREEN_TASK) {
                    duration = DRAG_MASK_SWITCH_DURATION;
                }
                break;
        }
        return duration;
    }

    /**
     * Builds, without starting, the set for a change to state. The animator runs from 0 to
     * progress so that its length in value matches the range, and each frame divides by progress
     * to get a 0 to 1 fraction. This needs progress above zero, which changeToState checks.
     */
    private void prepareNextAnimation(final float progress, final int state) {
        Slog.d(TAG, "prepareNextAnimation full:" + getAnimationProp(state) + " progress:" + progress + " state:" + state);
        ValueAnimator animator = ValueAnimator.ofFloat(0, progress);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (mCancelCurrentAnimation) {
                    Slog.d(TAG, "changeAnimation already cancel:" + state + " before cancel:" + getState());
                    return;
                }
                float value = (float) valueAnimator.getAnimatedValue();
                final float fraction = value / progress;
                switch (state) {
                    case DRAG_FULL_SCREEN_TASK:
                        mTaskDragAnimation.changeProperty(fraction, mAnimationTransaction);
                        break;
                    case LEFT_SPLIT_SCREEN:
                    case RIGHT_SPLIT_SCREEN:
                        mSplitScreenAnimation.changeProperty(fraction, mAnimationTransaction);
                        break;
                    case FLEXIBLE_TASK:
                        mFlexibleTaskAnimation.changeProperty(fraction, mAnimationTransaction);
                        break;
                    case FULL_SCREEN_DIM:
                        mFullDimAnimation.changeProperty(fraction, mAnimationTransaction);
                        break;
                    case DRAG_OVER:
                        mDragOverAnimation.changeProperty(fraction, mAnimationTransaction);
                        // Drop from the dim mask: snapshot and blur fade out, the mask fades from
                        // 0.3, the text and icon fade at twice the rate (gone by fraction 0.5),
                        // and the task leash is forced opaque underneath.
                        if (mBeforeState == FULL_SCREEN_DIM) {
                            SurfaceControl showIconSurface = mIconAndTextSurface.getSurfaceByState(getChangeStateByPoint(mCurrentPosition.x, mCurrentPosition.y));
                            mAnimationTransaction.setAlpha(mTaskSnapShotSurface, 1 - fraction)
                                    .setAlpha(mTaskBlurSurface, 1 - fraction)
                                    .setAlpha(mDragMaskSurface, (1 - fraction) * 0.3F)
                                    .setAlpha(showIconSurface, Math.max(0, 1 - fraction * 2))
                                    .setAlpha(mIconAndTextSurface.mIconSurface, Math.max(0, 1 - fraction * 2))
                                    .setAlpha(mFullTaskLeash, 1F);
                        }
                        break;
                }
                // Text cross-fades on every change except task drag and the dim drop, which fades
                // its own text in the block above.
                if (!(state == DRAG_FULL_SCREEN_TASK || (state == DRAG_OVER && mBeforeState == FULL_SCREEN_DIM))) {
                    mIconAndTextSurface.changeTextAlphaProp(state, mBeforeState, fraction, mAnimationTransaction);
                }
                // The leash slides from the origin toward the finger-based position by the
                // fraction, so the task follows the finger as the animation runs.
                if (state == DRAG_FULL_SCREEN_TASK) {
                    int layerX = (int) (mCurrentPosition.x - (mCurrentWindowCrop.width() * mCurrentScale * 0.5F) - (mCurrentWindowCrop.left * mCurrentScale));
                    int layerY = (int) (mCurrentPosition.y - (mCurrentWindowCrop.top * mCurrentScale) - (mHalfStatusHeight * mCurrentScale));
                    mAnimationTransaction.setPosition(mFullTaskLeash, (layerX * fraction), (layerY * fraction));
                } else if (state != DRAG_OVER) {
                    moveDragToTargetPosition(mCurrentPosition, state, false);
                }
                // Drops not from split or flexible have no scale animator, so the icon and text
                // are placed here from the live drag position.
                if (state == DRAG_OVER && mBeforeState != LEFT_SPLIT_SCREEN && mBeforeState != RIGHT_SPLIT_SCREEN && mBeforeState != FLEXIBLE_TASK) {
                    mTmpMovePoint.x = (int) (mDragPosition.x + (mCurrentWindowCrop.width() * mCurrentScale / 2.0F) + (mCurrentWindowCrop.left * mCurrentScale));
                    mTmpMovePoint.y = (int) (mDragPosition.y + (mCurrentWindowCrop.top * mCurrentScale));
                    mIconAndTextSurface.setIconAndTextPosition(mCurrentScale, mAnimationTransaction, mTmpMovePoint);
                }
                mAnimationTransaction.apply();
            }
        });
        animator.setDuration(getDurationByState(state, mBeforeState));
        BaseInterpolator interpolator = getAnimationInterpolator(state, mBeforeState);
        animator.setInterpolator(interpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                Slog.d(TAG, "### transferAnimation Cancel:" + state);
                mCancelCurrentAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                final int nowState = getState();
                Slog.d(TAG, "changeAnimation :" + nowState + " before end:" + mBeforeState + " cancel:" +
                        mCancelCurrentAnimation + " up:" + mAlreadyUp);

                // At any end the final text alphas are set. If the finger lifted during an
                // uncancelled change, the drop is started now, and the end of an uncancelled drop
                // sends the launch, with unsupported targets sent as FULL_SCREEN_DIM.
                if (nowState > DRAG_FULL_SCREEN_TASK) {
                    mIconAndTextSurface.showTextSurface(nowState, mBeforeState, mAnimationTransaction);
                }
                if (!mCancelCurrentAnimation && nowState != DRAG_OVER && mAlreadyUp && getInitSuccess()) {
                    Slog.d(TAG, "animation end and over to:" + state);
                    changeToState(DRAG_OVER, mCurrentPosition);
                }

                if (nowState == DRAG_OVER && !mCancelCurrentAnimation) {
                    if (isDragToPocketStudioUnsupported(mBeforeState) || isDragToFlexibleTaskUnsupported(mBeforeState)) {
                        startFlexibleWindowDragOver(FULL_SCREEN_DIM, false);
                    } else {
                        startFlexibleWindowDragOver(mBeforeState, false);
                    }
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                final int nowState = getState();
                Slog.d(TAG, "changeAnimation start:" + state + " progress:" + progress);
                // A start seen after the state fell back to PREPARE_ANIMATION or lower, for
                // example after a reset, marks the set cancelled so its frames do nothing.
                if (nowState <= PREPARE_ANIMATION) {
                    onAnimationCancel(null);
                }
            }
        });

        // Both animators play in one set so a single cancel stops the main and the scale spring
        // together.
        final ArrayList<Animator> normalAnimator = new ArrayList<Animator>();
        normalAnimator.add(animator);
        ValueAnimator secondAnimator = getScaleSpringAnimation(progress, state);
        if (secondAnimator != null) {
            normalAnimator.add(secondAnimator);
        }

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(normalAnimator);
        mNextTransferAnimation = animatorSet;
    }

    /**
     * Needs a set prepared by prepareNextAnimation. The prepared set is cloned before start and
     * the prepared field is cleared, so each set is started only once.
     */
    public void startNextAnimation() {
        mCancelCurrentAnimation = false;
        mCurrentTransferAnimation = mNextTransferAnimation.clone();
        mNextTransferAnimation = null;
        mCurrentTransferAnimation.start();
    }

    /**
     * Returns the DragCropAnimation for a state, or null for states below DRAG_FULL_SCREEN_TASK
     * and for WAIT_NO_ANIMATION; used here only for logging.
     */
    public DragCropAnimation getAnimationProp(int state) {
        DragCropAnimation preAnimation = null;
        switch (state) {
            case LEFT_SPLIT_SCREEN:
            case RIGHT_SPLIT_SCREEN:
                preAnimation = mSplitScreenAnimation;
                break;
            case DRAG_FULL_SCREEN_TASK:
                preAnimation = mTaskDragAnimation;
                break;
            case FULL_SCREEN_DIM:
                preAnimation = mFullDimAnimation;
                break;
            case FLEXIBLE_TASK:
                preAnimation = mFlexibleTaskAnimation;
                break;
            case DRAG_OVER:
                preAnimation = mDragOverAnimation;
                break;
        }
        return preAnimation;
    }

    public int getState() {
        synchronized (mLock) {
            return mState;
        }
    }

    public void setState(int state) {
        // Logs the four nearest callers, which shows which path changed the state.
        Log.d(TAG, "setState:" + state + " caller:" + Debug.getCallers(4));
        synchronized (mLock) {
            mState = state;
        }
    }

    /**
     * Outside task drag, the leash is made opaque with a full-display crop so the task shows at
     * full size before the first state is animated.
     */
    public void handleDragFullScreen() {
        if (getState() != DRAG_FULL_SCREEN_TASK) {
            mAnimationTransaction.setAlpha(mFullTaskLeash, 1F);
            mAnimationTransaction.setCrop(mFullTaskLeash,
                    new Rect(0, 0, mDisplayWidth, mDisplayHeight));
            mAnimationTransaction.apply();
        }
    }

    /**
     * Entry point for the drag lifecycle. WAIT_SCHEDULE clears the release flag and asks for the
     * task to launch behind. PREPARE_ANIMATION starts the animation thread and builds surfaces on
     * it, unless the finger already lifted, in which case only the fullscreen launch is requested.
     */
    public void handleState(int state) {
        if (state == NO_ANIMATION) {
            setState(NO_ANIMATION);
        } else if (state == WAIT_SCHEDULE) {
            mAlreadyUp = false;
            setState(WAIT_SCHEDULE);
            launchTaskBehind();
        } else if (state == PREPARE_ANIMATION) {
            if (mAlreadyUp) {
                startFlexibleWindowDragOver(DRAG_FULL_SCREEN_TASK, false);
                return;
            }
            setState(PREPARE_ANIMATION);
            vibrateWidthSpecialEffect(0);
            initAnimationThread();
            Message msg = mAnimationHandler.obtainMessage();
            msg.what = PREPARE_ANIMATION;
            mAnimationHandler.sendMessage(msg);
        }
    }

    /**
     * Sends the launch-task-behind option through the same FlexibleWindowManager call used for
     * drops; a failure is only logged.
     */
    private void launchTaskBehind() {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("androidx.activity.LaunchTaskBehind", true);
            FlexibleWindowManager.getInstance().startDragFullscreenAnimation(bundle, this);
        } catch (Exception e) {
            Log.w(TAG, "launchTaskBehind error " + e);
        }
    }

    /**
     * Refreshes the task, its surface and the long-press flag before a new drag, and recomputes
     * the back color from the new context's UI mode.
     */
    public void updateTaskInfo(Context context, ActivityManager.RunningTaskInfo info, SurfaceControl fullTask, boolean longPress) {
        mContext = context;
        mTaskInfo = info;
        mFullTask = fullTask;
        mLongPress = longPress;
        mBackColor = OplusFlexibleWindowAnimationUtils.getBackColor(context.getResources().getConfiguration().uiMode);
    }

    /**
     * Task gone: teardown runs on the animation thread with hasVanished set, so the task surface
     * is not reattached. Before the thread exists, only the release flag is set and
     * prepareAnimationSource resets once it runs.
     */
    public void resetAllVanish(ActivityManager.RunningTaskInfo info) {
        if (mAnimationHandler != null) {
            mAnimationHandler.post(() -> handleResetAllVanish(info));
        } else {
            Slog.d(TAG, "reset vanish not initial over");
            mAlreadyUp = true;
        }
    }

    private void handleResetAllVanish(ActivityManager.RunningTaskInfo info) {
        final int nowState = getState();
        Slog.d(TAG, "resetAllVanish " + info.taskId + " nowState:" + nowState);
        mAlreadyUp = true;
        startFlexibleWindowDragOver(FULL_SCREEN_DIM, false);
        resetAll(mAnimationTransaction, true);
    }

    /**
     * Same as resetAllVanish, but the task surface is reattached to the display area during the
     * reset.
     */
    public void interruptDrag() {
        if (mAnimationHandler != null) {
            mAnimationHandler.post(this::handleInterruptDrag);
        } else {
            Slog.d(TAG, "interruptDrag not initial over");
            mAlreadyUp = true;
        }
    }

    private void handleInterruptDrag() {
        final int nowState = getState();
        Slog.d(TAG, "interruptDrag nowState:" + nowState);
        mAlreadyUp = true;
        startFlexibleWindowDragOver(FULL_SCREEN_DIM, false);
        resetAll(mAnimationTransaction, false);
    }

    /**
     * Sends a message on each move, so the handler applies state changes in move order. Before the
     * snapshots are ready every move maps to task drag.
     */
    public void handleMove(int x, int y) {
        if (!mAlreadyUp && mAnimationHandler != null) {
            int state = getInitSuccess() ? getChangeStateByPoint(x, y) : DRAG_FULL_SCREEN_TASK;
            sendStateMessage(state, x, y);
        }
    }

    /**
     * The release check runs on the animation thread after any queued moves. A release at
     * PREPARE_ANIMATION or earlier only records the lift. The reset timeout is posted in every
     * case and cleared when resetAll removes the handler callbacks.
     */
    public void handleUp(int x, int y) {
        if (mAnimationHandler != null) {
            mAnimationHandler.post(() -> {
                final int nowState = getState();
                Slog.d(TAG, "handleUp nowState:" + nowState + " x:" + x + " y:" + y);
                if (nowState <= PREPARE_ANIMATION) {
                    Slog.d(TAG, "handleUp and over");
                    mAlreadyUp = true;
                    return;
                }
                mAlreadyUp = true;
                if (getInitSuccess()) {
                    sendStateMessage(DRAG_OVER, x, y);
                } else {
                    sendStateMessage(DRAG_FULL_SCREEN_TASK, x, y);
                }
            });
            mAnimationHandler.postDelayed(mResetAllTimeout, TIMEOUT_RESET);
        } else {
            Slog.d(TAG, "handleUp not initial over");
            mAlreadyUp = true;
        }
    }

    private boolean getInitSuccess() {
        synchronized (mInitLock) {
            return mInitSuccess;
        }
    }

    private void setInitSuccess(boolean initSuccess) {
        synchronized (mInitLock) {
            mInitSuccess = initSuccess;
        }
    }

    /**
     * Message codes are state constants. PREPARE_ANIMATION builds the surfaces, DRAG_OVER also
     * records the lift, and the target states go straight to changeToState.
     */
    public void initAnimationThread() {
        mAnimationThread = new HandlerThread(ANIMATION_THREAD);
        mAnimationThread.start();
        mAnimationHandler = new Handler(mAnimationThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Slog.d(TAG, "handleMessage:" + msg.what);
                switch (msg.what) {
                    case PREPARE_ANIMATION:
                        prepareAnimationSource();
                        break;
                    case DRAG_OVER:
                        mAlreadyUp = true;
                        changeToState(DRAG_OVER, (Point) msg.obj);
                        break;
                    case DRAG_FULL_SCREEN_TASK:
                    case LEFT_SPLIT_SCREEN:
                    case RIGHT_SPLIT_SCREEN:
                    case FULL_SCREEN_DIM:
                    case FLEXIBLE_TASK:
                        changeToState(msg.what, (Point) msg.obj);
                        break;
                }
            }
        };
    }

    /**
     * Sends nothing once the animation thread is gone. handleMove and handleUp check that, but the
     * snapshot callbacks rely on resetAll not having run.
     */
    public void sendStateMessage(int state, int x, int y) {
        final Handler handler = mAnimationHandler;
        if (handler == null) {
            return;
        }
        final Message msg = handler.obtainMessage();
        msg.what = state;
        msg.obj = new Point(x, y);
        Slog.d(TAG, "sendStateMessage:" + (state));
        handler.sendMessage(msg);
    }

    /**
     * Asks FlexibleWindowManager to finish the drop. Scenario 0 is sent for fullscreen and dim, 2
     * for split with a position, and 1 for flexible with bounds and scale. A failure tears
     * everything down.
     */
    public void startFlexibleWindowDragOver(int state, boolean isAheadAnimation) {
        Rect launchBounds = null;
        int prePosition = ONE;
        mLaunchScenario = NO_ANIMATION;

        switch (state) {
            case LEFT_SPLIT_SCREEN:
                // Landscape left split keeps prePosition ONE, which has the value of SPLIT_LEFT;
                // tablet portrait uses SPLIT_TOP.
                mLaunchScenario = TWO;
                if (mIsTabletDevice && mPortraitMode) {
                    prePosition = SPLIT_TOP;
                }
                break;
            case RIGHT_SPLIT_SCREEN:
                mLaunchScenario = TWO;
                prePosition = SPLIT_RIGHT;
                if (mIsTabletDevice && mPortraitMode) {
                    prePosition = SPLIT_BOTTOM;
                }
                break;
            case FLEXIBLE_TASK:
                mLaunchScenario = ONE;
                // Left edge uses the scaled width to centre on the finger, while right and bottom
                // add the unscaled crop size. At x 540, a 1000 wide crop and scale 0.5, the bounds
                // run from 290 to 1290.
                int leftX = (int) (mCurrentPosition.x - mFlexibleTaskAnimation.mTargetWindowCrop.width() * mFlexibleTargetScale / 2.0F);
                int topY = getFlexibleTaskTopPosition(mCurrentPosition.y);
                int rightX = leftX + mFlexibleTaskAnimation.mTargetWindowCrop.width();
                int bottomY = topY + mFlexibleTaskAnimation.mTargetWindowCrop.height();
                launchBounds = new Rect(leftX, topY, rightX, bottomY);
                break;
        }
        Log.d(TAG, "startFlexibleWindowDragOver state:" + state + " mLaunchScenario:" + mLaunchScenario + " launchBounds:" + launchBounds);
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("androidx.activity.LaunchScenario", mLaunchScenario);
            bundle.putInt("androidx.activity.LaunchFlexibleTaskId", mTaskInfo.taskId);
            if (mLaunchScenario == TWO) {
                bundle.putInt("androidx.activity.SplitPosition", prePosition);
                if (isAheadAnimation) {
                    bundle.putBoolean("androidx.activity.ahead.animation", true);
                }
            } else if (mLaunchScenario == ONE) {
                bundle.putParcelable("androidx.flexible.LaunchBounds", launchBounds);
                bundle.putFloat("androidx.activity.LaunchScale", mFlexibleTargetScale);
            }
            FlexibleWindowManager.getInstance().startDragFullscreenAnimation(bundle, this);
        } catch (Exception e) {
            Log.w(TAG, "onDragEnd startDragFullscreenAnimation error " + e);
            resetAll(mAnimationTransaction, false);
        }
    }

    /**
     * Callback from FlexibleWindowManager once its animation ends. The handling is moved to the
     * animation thread and delayed 100 ms after a flexible drop, and it is ignored unless the
     * state is DRAG_OVER.
     */
    public void onAnimationFinished() {
        Slog.d(TAG, "onAnimationFinished " + getState() + " before:" + mBeforeState);
        if (mAnimationHandler != null && getState() == DRAG_OVER) {
            int delayTime = mBeforeState == FLEXIBLE_TASK ? DIM_ANIMATION_POST_DELAY : 0;
            mAnimationHandler.postDelayed(this::handleAnimationFinished, delayTime);
        }
    }

    private void handleAnimationFinished() {
        if (getState() == DRAG_OVER) {
            // A flexible drop with zoom allowed fades the mask off the new window before the
            // reset; other drops reset at once.
            if (mBeforeState == FLEXIBLE_TASK && mDragTaskController.allowEnterZoomMode()) {
                startDimAnimationForFlexibleTask(transaction -> resetAll(transaction, false));
            } else {
                resetAll(mAnimationTransaction, false);
            }
        }
    }

    /**
     * Puts the drag container just above the task's surface, sets the task to the seek bar's
     * alpha, and hides the snapshot. It then fades the container and icon over 400 ms while the
     * corner moves toward the flexible radius. With radius 48, flexible 60 and value 0.5 the
     * corner is 54. The consumer runs at the end, which also follows a cancel.
     */
    private void startDimAnimationForFlexibleTask(Consumer<SurfaceControl.Transaction> consumer) {
        if (mTaskInfo != null) {
            SurfaceControl taskSurface = mTaskOrganizer.getTaskSurface(mTaskInfo.taskId);
            if (taskSurface != null && taskSurface.isValid()) {
                mAnimationTransaction.setAlpha(taskSurface, FlexibleSeekBarManager.getInstance().getAlpha(mTaskInfo.taskId))
                        .setAlpha(mTaskSnapShotSurface, 0F)
                        .setRelativeLayer(mDragContainerSurface, taskSurface, 1)
                        .apply();
            }
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0F, 1F);
        animator.addUpdateListener(valueAnimator -> {
            float value = (float) valueAnimator.getAnimatedValue();
            // Frames are skipped once either surface has been released by a reset.
            if (isSurfaceControlValid(mDragContainerSurface) && isSurfaceControlValid(mWholeBackSurface)) {
                mAnimationTransaction.setAlpha(mDragContainerSurface, 1 - value);
                mAnimationTransaction.setAlpha(mIconTextContainer, 1 - value);
                ReflectionHelper.setCornerRadiusExt(mAnimationTransaction, mDragContainerSurface,
                        (mFlexibleCornerRadius - mCornerRadius) * value + mCornerRadius,
                        (FLEXIBLE_DEFAULT_WEIGHT - CORNER_RADIUS_WEIGHT) * value + CORNER_RADIUS_WEIGHT);
                mAnimationTransaction.apply();
            }
        });
        animator.setDuration(DIM_ANIMATION_DURATION);
        animator.setInterpolator(mFlexibleMaskInterpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                Slog.d(TAG, "##### dimAnimation cancel");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Slog.d(TAG, "##### dimAnimation over");
                consumer.accept(mAnimationTransaction);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                Slog.d(TAG, "##### dimAnimation start");
            }
        });
        animator.start();
    }

    private boolean isSurfaceControlValid(SurfaceControl surfaceControl) {
        return surfaceControl != null && surfaceControl.isValid();
    }

    /**
     * Runs on the animation thread. It builds the surfaces, shows the task at full size and
     * animates to the state under the down point. If the build fails, the fullscreen launch is
     * requested and the task is treated as vanished during the reset.
     */
    public void prepareAnimationSource() {
        if (mAlreadyUp) {
            resetAll(mAnimationTransaction, false);
            return;
        }
        // get infos
        getDisplayInfo();
        if (!initializeFullAnimationSource()) {
            startFlexibleWindowDragOver(DRAG_FULL_SCREEN_TASK, false);
            resetAll(mAnimationTransaction, true);
            return;
        }
        Log.d(TAG, "initializeFullAnimationSource alreadyUp:" + mAlreadyUp);
        setState(PREPARE_OK);
        handleDragFullScreen();
        Point startPoint = mDragTaskController.getDownPoint();
        // Snapshot work is still running on the executor here, so this normally starts as task
        // drag; onSnapshotReady later replays the current point.
        int startState = getInitSuccess() ? getChangeStateByPoint(startPoint.x, startPoint.y) : DRAG_FULL_SCREEN_TASK;
        changeToState(startState, startPoint);
    }

    public void initialPrepareArea() {
        // Tablet portrait splits the height into quarter, half and quarter bands for top split,
        // flexible and bottom split. The fullscreen strip is the middle 25% of the width in the
        // top 8%; on 1600x2560 that is x 600 to 1000 and y 0 to 204. Tablet landscape splits the
        // width the same way, with a 40% to 60% strip in the top 10%.
        if (mIsTabletDevice) {
            if (mPortraitMode) {
                int topY = (int) (mDisplayHeight * ONE_FOURTH);
                int bottomY = (int) (mDisplayHeight * (1 - ONE_FOURTH));
                mLeftSplitScreenRect.set(0, 0, mDisplayWidth, topY);
                mFlexibleTaskRect.set(0, topY, mDisplayWidth, bottomY);
                mRigthSplitScreenRect.set(0, bottomY, mDisplayWidth, mDisplayHeight);
                float widthPercent = ((1 - ONE_FOURTH) * 0.5f);
                mFullScreenRect.set((int) (mDisplayWidth * widthPercent),
                        FULL_TOP,
                        (int) (mDisplayWidth - (mDisplayWidth * widthPercent)),
                        (int) (mDisplayHeight * FULL_SCREEN_HEIGHT_RATIO));
            } else {
                int leftX = (int) (mDisplayWidth * ONE_FOURTH);
                int rightX = (int) (mDisplayWidth * (1 - ONE_FOURTH));
                mLeftSplitScreenRect.set(0, 0, leftX, mDisplayHeight);
                mFlexibleTaskRect.set(leftX, 0, rightX, mDisplayHeight);
                mRigthSplitScreenRect.set(rightX, 0, mDisplayWidth, mDisplayHeight);
                mFullScreenRect.set((int) (mDisplayWidth * 0.4F),
                        FULL_TOP,
                        (int) (mDisplayWidth * 0.6F),
                        (int) (mDisplayHeight * 0.1));
            }
        } else {
            // Phones use side split zones of 35% width and a flexible zone between them below the
            // top 15%, which is the fullscreen strip.
            int leftX = (int) (mDisplayWidth * (ENTER_SPLIT_SCREEN_WIDTH));
            int rightX = (int) (mDisplayWidth * (1 - ENTER_SPLIT_SCREEN_WIDTH));

            int bottomY = (int) (mDisplayHeight * ENTER_FULL_SCREEN_HEIGHT);

            mLeftSplitScreenRect.set(0, 0, leftX, mDisplayHeight);
            mFlexibleTaskRect.set(leftX, bottomY, rightX, mDisplayHeight);
            mRigthSplitScreenRect.set(rightX, 0, mDisplayWidth, mDisplayHeight);
            mFullScreenRect.set(leftX, FULL_TOP, rightX, bottomY);
        }
        mCurrentWindowCrop.set(0, 0, mDisplayWidth, mDisplayHeight);
        mCurrentScale = 1F;
        mCurrentIconAlpha = 0F;
        mCurrentBlurSurfaceAlpha = 0F;
        mCurrentTaskDimAlpha = 0F;
        // Icon buffers are 64 dp square and the drag corner radius is 16 dp, both in pixels of the
        // current density.
        mIconSize = (int) (mContext.getResources().getDisplayMetrics().density * 64);
        mCornerRadius = DRAG_CORNER_RADIUS * mContext.getResources().getDisplayMetrics().density;

        // get flexible task infos
        Intent targetIntent = mTaskInfo.baseIntent;
        // The extras are added to the task's base intent so the bounds query describes a flexible
        // launch of this task.
        targetIntent.putExtra("androidx.activity.LaunchFlexibleTaskId", mTaskInfo.taskId);
        targetIntent.putExtra("androidx.activity.LaunchScenario", ONE);
        Bundle bundle = FlexibleWindowManager.getInstance().calculateFlexibleWindowBounds(targetIntent, -2, 0);
        mFlexibleCornerRadius = bundle.getInt("androidx.activity.LaunchCornerRadius");
        mFlexibleTargetCrop.set(bundle.getParcelable("androidx.flexible.LaunchBounds", Rect.class));
        if (mFlexibleTargetCrop.isEmpty()) {
            // Fallback crop used when no bounds are reported, so the flexible mask and text widths
            // never come from an empty rect.
            mFlexibleTargetCrop.set(0, 0, 1000, 1800);
        }
        mIsFullTaskDrag = true;
        mFlexibleTargetScale = bundle.getFloat("androidx.activity.LaunchScale", 1F);

        //minimized window info
        Bundle minimizedBundle = FlexibleWindowManager.getInstance().getMinimizedInfo(mContext);
        mMinimizedRect.set(minimizedBundle.getParcelable("androidx.flexible.minimized.location.rect", Rect.class));
        // The minimized corner is 89% of the reported radius, and the drop animation steps toward
        // it.
        float ratio = 0.89f;
        mMinimizedCornerRadius = (int) (minimizedBundle.getInt("androidx.flexible.minimized.corner.radius") * ratio);
        Slog.d(TAG, "initialPrepareArea mFlexibleTargetCrop:" + mFlexibleTargetCrop + " minimizedRect:" + mMinimizedRect + " flexibleCornerRadius:" +
                mFlexibleCornerRadius + " scale:" + mFlexibleTargetScale);
    }

    private boolean initializeFullAnimationSource() {
        Log.d(TAG, "initializeFullAnimationSource begin");
        // Falls back to the compact-mode task when no standard fullscreen task is visible. A
        // missing or hidden task, or one whose flags have bit 0x4000 set, stops the animation.
        ActivityManager.RunningTaskInfo fullScreenTaskInfo = mTaskOrganizer.getVisibleStandardFullscreenTaskInfo();
        if (fullScreenTaskInfo == null) {
            fullScreenTaskInfo = mTaskOrganizer.getCompactModeTaskInfo();
        }
        if (fullScreenTaskInfo == null || !fullScreenTaskInfo.isVisible) {
            Log.d(TAG, "initializeFullAnimationSource error");
            return false;
        }
        final int alphaAndBlurFlag = TransitionAnimationUtil.getOplusFlags(fullScreenTaskInfo.baseIntent);
        if ((alphaAndBlurFlag & 0x4000) != 0) {
            Log.d(TAG, "initializeFullAnimationSource error canvas task !");
            return false;
        }

        initialPrepareArea();
        // The task surface is moved into a new leash so the animation can crop, scale and move it
        // without touching the task surface itself.
        mFullTaskLeash = OplusFlexibleWindowAnimationUtils.buildContainerSurface(mSurfaceSession, "full_leash", "drag_start");

        try {
            mAnimationTransaction.reparent(mFullTask, mFullTaskLeash);
        } catch (Exception e) {
            Log.e(TAG, "task " + mFullTask + " is valid " + e);
            return false;
        }
        // Cleared before the snapshot work starts so moves stay in task-drag mode until the
        // snapshots exist.
        setInitSuccess(false);

        // Package used for the icon: the component's package, or else the intent's package.
        String fullTaskPkg = mTaskInfo.baseIntent.getComponent() != null ? mTaskInfo.baseIntent.getComponent().getPackageName() : mTaskInfo.baseIntent.getPackage();

        mWholeBackSurface = OplusFlexibleWindowAnimationUtils.buildContainerSurface(mSurfaceSession,
                "whole_back",
                "drag_start");

        // Surface tree: whole back on the display area at layer MAX_VALUE - 1, holding the task
        // leash, the drag container at layer 1 and the icon container at layer 2.
        mSplitScreenController.attachToDisplayArea(DEFAULT_DISPLAY, mWholeBackSurface, mAnimationTransaction);
        mAnimationTransaction.reparent(mFullTaskLeash, mWholeBackSurface);
        mDragContainerSurface = OplusFlexibleWindowAnimationUtils.buildContainerSurface(mSurfaceSession,
                "drag_container",
                "drag_start");

        mIconTextContainer = OplusFlexibleWindowAnimationUtils.buildContainerSurface(mSurfaceSession,
                "icon_container",
                "drag_start");
        mAnimationTransaction.reparent(mDragContainerSurface, mWholeBackSurface)
                .reparent(mIconTextContainer, mWholeBackSurface)
                .setLayer(mDragContainerSurface, 1)
                .setLayer(mIconTextContainer, 2);
        mAnimationTransaction.setLayer(mWholeBackSurface, Integer.MAX_VALUE - 1);
        mTaskDragAnimation = new DragCropAnimation(mContext, DRAG_FULL_SCREEN_TASK);
        mFullDimAnimation = new DragCropAnimation(mContext, FULL_SCREEN_DIM);
        mSplitScreenAnimation = new DragCropAnimation(mContext, LEFT_SPLIT_SCREEN);
        mFlexibleTaskAnimation = new DragCropAnimation(mContext, FLEXIBLE_TASK);
        mDragOverAnimation = new DragCropAnimation(mContext, DRAG_OVER);
        mTaskDragAnimation.initializeAnimationSource(mFullTaskLeash, null, null, null);

        // Snapshot creation runs on the executor and reaches back to the animation thread through
        // onSnapshotReady or onSnapshotFailed.
        mExecutor.submit(() -> createSnapshotSurfaces(fullTaskPkg));
        mAnimationTransaction.hide(mDragContainerSurface)
                .show(mWholeBackSurface)
                .hide(mIconTextContainer);

        // The container and icons stay hidden until the first mask state, while the back surface
        // blurs everything under it.
        mAnimationTransaction.setBackgroundBlurRadius(mWholeBackSurface, WHOLE_BACK_BLURRADIUS);
        mAnimationTransaction.apply();
        Log.d(TAG, "initialize animation source over");
        return true;
    }

    /**
     * Runs on the executor with its own transaction. It draws the task snapshot and its blurred
     * copy, builds the back-colored mask and the icon and text surfaces, and then wires the mask
     * animations to them.
     */
    private void createSnapshotSurfaces(String fullTaskPkg) {
        Transaction initAnimationTransaction = new Transaction();
        mTaskSnapShotSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(mDragContainerSurface, mDisplayWidth,
                mDisplayHeight, mSurfaceSession, "snapshot_drag", "dragStart");
        mTaskBlurSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(mDragContainerSurface, mDisplayWidth,
                mDisplayHeight, mSurfaceSession, "blur_snapshot", "dragStart");
        try {
            OplusFlexibleWindowAnimationUtils.drawSurface(mBackColor, null, mFullTask, new Rect(0, 0, mDisplayWidth, mDisplayHeight),
                    null, mDisplayWidth, mDisplayHeight, initAnimationTransaction, mTaskSnapShotSurface, mContext, 0, mTaskBlurSurface);
        } catch (Exception e) {
            Log.e(TAG, "task " + mFullTask + " is valid " + e);
            // A capture failure goes back to the animation thread, where the drag is finished as
            // fullscreen.
            mAnimationHandler.post(this::onSnapshotFailed);
            return;
        }
        mDragMaskSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(mDragContainerSurface, mDisplayWidth, mDisplayHeight,
                mSurfaceSession, "mask_drag", "dragStart");
        OplusFlexibleWindowAnimationUtils.drawSurface(mBackColor, null, null, null, null, mDisplayWidth,
                mDisplayHeight, initAnimationTransaction, mDragMaskSurface, mContext, 0, null);
        // Snapshot, blur and mask stack at layers 1 to 3. The later setAlpha of ICON_SURFACE_ALPHA
        // overrides the earlier 0 in the same transaction, so the mask starts at 0.3.
        initAnimationTransaction.setLayer(mTaskSnapShotSurface, 1)
                .setLayer(mTaskBlurSurface, 2)
                .setLayer(mDragMaskSurface, 3)
                .setAlpha(mDragMaskSurface, 0F)
                .setAlpha(mTaskBlurSurface, 0F);
        mIconAndTextSurface = new IconAndTextSurface(OplusFlexibleWindowAnimationUtils.generateSurfacePkgNameByUserId(fullTaskPkg,
                mTaskInfo.userId), initAnimationTransaction, mIconTextContainer);
        initAnimationTransaction.setAlpha(mDragMaskSurface, ICON_SURFACE_ALPHA);
        ReflectionHelper.setCornerRadiusExt(initAnimationTransaction, mDragContainerSurface, mCornerRadius, CORNER_RADIUS_WEIGHT);
        mFullDimAnimation.initializeAnimationSource(mDragContainerSurface, mWholeBackSurface, mDragMaskSurface, mIconAndTextSurface.mIconSurface);
        mFullDimAnimation.mBlurSurface = mTaskBlurSurface;

        mFlexibleTaskAnimation.initializeAnimationSource(mDragContainerSurface, mWholeBackSurface, mDragMaskSurface, mIconAndTextSurface.mIconSurface);
        mFlexibleTaskAnimation.mBlurSurface = mTaskBlurSurface;

        mSplitScreenAnimation.initializeAnimationSource(mDragContainerSurface, mWholeBackSurface, mDragMaskSurface, mIconAndTextSurface.mIconSurface);
        mSplitScreenAnimation.mBlurSurface = mTaskBlurSurface;

        // The drop animation gets no dim surface here; adaptiveTargetWhenDragOver assigns the mask
        // for split and flexible drops.
        mDragOverAnimation.initializeAnimationSource(mDragContainerSurface, mWholeBackSurface, null, mIconAndTextSurface.mIconSurface);
        initAnimationTransaction.apply();
        setInitSuccess(true);
        // A reset that ran while capturing leaves NO_ANIMATION, so the freshly built surfaces are
        // removed at once instead of being used.
        if (getState() == NO_ANIMATION) {
            resetAll(mAnimationTransaction, false);
        } else {
            mAnimationHandler.post(this::onSnapshotReady);
        }
    }

    /**
     * Finishes the drag as fullscreen. The fullscreen launch is sent only when preparation reached
     * PREPARE_OK. The task is reattached only while the leash is still valid.
     */
    private void onSnapshotFailed() {
        mAlreadyUp = true;
        setInitSuccess(true);
        if (getState() >= PREPARE_OK) {
            startFlexibleWindowDragOver(DRAG_FULL_SCREEN_TASK, false);
        }
        resetAll(mAnimationTransaction, !mFullTaskLeash.isValid());
    }

    /**
     * Replays the latest pointer now that the masks can be shown; a lift during capture goes
     * straight to the drop.
     */
    private void onSnapshotReady() {
        int state;
        if (mAlreadyUp) {
            state = DRAG_OVER;
        } else {
            state = getChangeStateByPoint(mCurrentPosition.x, mCurrentPosition.y);
        }
        Log.d(TAG, "init surface mAlreadyUp:" + mAlreadyUp + " mCurrentPosition:" + mCurrentPosition);
        sendStateMessage(state, mCurrentPosition.x, mCurrentPosition.y);
    }

    /**
     * Split targets are unsupported when the controller reports no multi-window support. The
     * parameter name mirrors the field but holds whichever state is passed in.
     */
    private boolean isDragToPocketStudioUnsupported(int mBeforeState) {
        return (!mDragTaskController.isPocketStudioMultiWindowSupported()) && (
                (mBeforeState == LEFT_SPLIT_SCREEN) || (mBeforeState == RIGHT_SPLIT_SCREEN));
    }

    private boolean isDragToFlexibleTaskUnsupported(int mBeforeState) {
        return (!mDragTaskController.allowEnterZoomMode()) && (mBeforeState == FLEXIBLE_TASK);
    }

    private void vibrateWidthSpecialEffect(int effectType) {
        try {
            // Does nothing when haptic feedback is off for the current user. Any exception from
            // the settings or vibrator is logged and swallowed.
            if (Settings.System.getIntForUser(mContext.getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 0, UserHandle.USER_CURRENT) == 0) {
                return;
            }
            if (OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_LMVIBRATOR_SUPPORT)) {
                WaveformEffect effect = new WaveformEffect.Builder()
                        .setEffectType(effectType)
                        .setAsynchronous(true)
                        .build();
                android.util.Slog.d(TAG, "LinearmotorVibrator mLinearmotorVibrator : " + mLinearmotorVibrator + " , effect : " + effect);
                if (null != mLinearmotorVibrator && null != effect) {
                    mLinearmotorVibrator.vibrate(effect);
                }
            } else {
                mVibrator.vibrate(VibrationEffect.createWaveform(VIBRATOR_ONCE, -1));
            }
        } catch (Exception e) {
            android.util.Slog.e(TAG, " vibrateWidthSpecilEffect vibrator exception ");
        }
    }

    /**
     * Ends the drag from any state and may run on any of the threads that call it. Cancel and
     * WAIT_NO_ANIMATION come first, so animator frames stop writing. Surfaces are removed children
     * first, and the thread is stopped last.
     */
    public void resetAll(Transaction transaction, boolean hasVanished) {
        if (mCurrentTransferAnimation != null && isCurrentAnimationRun()) {
            cancelCurrentAnimation();
        }
        setState(WAIT_NO_ANIMATION);
        setInitSuccess(false);
        if (mFullDimAnimation != null) {
            mFullDimAnimation.resetAll();
        }
        if (mSplitScreenAnimation != null) {
            mSplitScreenAnimation.resetAll();
        }
        if (mFlexibleTaskAnimation != null) {
            mFlexibleTaskAnimation.resetAll();
        }
        if (mDragOverAnimation != null) {
            mDragOverAnimation.resetAll();
        }

        if (mIconAndTextSurface != null) {
            mIconAndTextSurface.resetAll(transaction);
        }
        if (mTaskSnapShotSurface != null && mTaskSnapShotSurface.isValid()) {
            transaction.remove(mTaskSnapShotSurface);
        }
        if (mDragMaskSurface != null && mDragMaskSurface.isValid()) {
            transaction.remove(mDragMaskSurface);
        }
        if (mTaskBlurSurface != null && mTaskBlurSurface.isValid()) {
            transaction.remove(mTaskBlurSurface);
        }
        if (mIconTextContainer != null && mIconTextContainer.isValid()) {
            transaction.remove(mIconTextContainer);
        }
        if (mDragContainerSurface != null && mDragContainerSurface.isValid()) {
            transaction.remove(mDragContainerSurface);
        }
        //Noted that task has been removed and we don't have to attach it
        if (!hasVanished) {
            mSplitScreenController.attachToDisplayArea(DEFAULT_DISPLAY, mFullTask, transaction);
        }
        if (mFullTaskLeash != null && mFullTaskLeash.isValid()) {
            transaction.remove(mFullTaskLeash);
        }
        if (mWholeBackSurface != null && mWholeBackSurface.isValid()) {
            transaction.remove(mWholeBackSurface);
        }
        transaction.apply();
        // The controller is told before the state returns to NO_ANIMATION.
        mDragTaskController.resetAnimation();
        setState(NO_ANIMATION);

        // Removing every pending message also drops the reset timeout and queued moves. Quitting
        // lets the message now running, often this reset, finish.
        if (mAnimationThread != null) {
            mAnimationHandler.removeCallbacksAndMessages(null);
            mAnimationHandler = null;
            mAnimationThread.quit();
            mAnimationThread = null;
        }
    }

    /**
     * Puts the leash back at the origin, unscaled and opaque, before the reset hands the task
     * surface back to the display area.
     */
    public void restoreFullScreen() {
        mAnimationTransaction.setPosition(mFullTaskLeash, 0, 0)
                .setScale(mFullTaskLeash, 1, 1)
                .setAlpha(mFullTaskLeash, 1F);
        resetAll(mAnimationTransaction, false);
    }

    /**
     * Start values (Tmp) and target values for one kind of transition. Each property is written
     * only when its start and target differ, and every write updates the outer live fields that
     * the next transition starts from. Targets set in the constructor use the display size and
     * flexible crop known when it runs, after initialPrepareArea.
     */
    public class DragCropAnimation {
        public static final float SPLIT_CROP_RATIO = 0.5F;
        public static final float MASK_SCALE = 0.8F;
        public static final float MASK_FLEXIBLE_SCALE = 0.5F;
        public SurfaceControl mDragSurface;
        public SurfaceControl mFullBackSurface;
        public SurfaceControl mBlurSurface;
        public SurfaceControl mIconSurface;
        public Rect mTargetWindowCrop = new Rect();
        public Rect mTmpWindowCrop = new Rect();
        public float mTargetScale;
        public Point mTargetPoint = new Point(0, 0);
        public float mTmpCorner = 0f;
        public float mTargetCorner = 0f;
        public int mTmpWholeBlur = 0;
        public int mTargetWholeBlur = 0;
        public float mTargetDimAlpha = 1F;
        public float mTmpDimAlpha = 1F;
        public float mTmpIconAlpha = 1F;
        public float mTargetIconAlpha = 1F;
        public float mTmpScale;
        public float mTmpBlurSurfaceAlpha;
        public float mTargetBlurSurfaceAlpha;
        public SurfaceControl mTaskDimSurface;
        private Context mContext;
        private int mMode;
        public Point mTmpPoint = new Point(0, 0);
        private Rect mChangeCrop = new Rect();

        public DragCropAnimation(Context context, int mode) {
            mContext = context;
            mMode = mode;
            switch (mode) {
                case DRAG_FULL_SCREEN_TASK:
                    //To full task display
                    mTargetWindowCrop.set(0, 0, mDisplayWidth, mDisplayHeight);
                    mTargetScale = DRAG_TASK_SCALE;
                    break;
                case FULL_SCREEN_DIM:
                    //To dim
                    mTargetWindowCrop.set(0, 0, mDisplayWidth, mDisplayHeight);
                    mTargetScale = DragCropAnimation.MASK_SCALE;
                    mTargetDimAlpha = 0.3F;
                    break;
                case LEFT_SPLIT_SCREEN:
                case RIGHT_SPLIT_SCREEN:
                    // Split masks keep the middle half of the display: x 500 to 1500 on a 2000
                    // wide landscape display, or the middle half of the height in tablet portrait.
                    if (mIsTabletDevice && mPortraitMode) {
                        mTargetWindowCrop.set(0, (int) (mDisplayHeight * ONE_FOURTH), mDisplayWidth, (int) (mDisplayHeight * (1 - ONE_FOURTH)));
                    } else {
                        mTargetWindowCrop.set((int) (mDisplayWidth * ONE_FOURTH), 0, (int) (mDisplayWidth * (1 - ONE_FOURTH)), mDisplayHeight);
                    }
                    mTargetScale = DragCropAnimation.MASK_SCALE;
                    mTargetDimAlpha = 0.3F;
                    break;
                case FLEXIBLE_TASK:
                    // The flexible mask crop is centred and sized like the flexible window. A
                    // 1000x1800 target on 1080x2400 gives 40,300,1040,2100.
                    int leftX = (mDisplayWidth - mFlexibleTargetCrop.width()) / 2;
                    int topY = (mDisplayHeight - mFlexibleTargetCrop.height()) / 2;
                    int rightX = mDisplayWidth - leftX;
                    int bottomY = mDisplayHeight - topY;
                    mTargetWindowCrop.set(leftX, topY, rightX, bottomY);
                    mTargetScale = DragCropAnimation.MASK_FLEXIBLE_SCALE;
                    mTargetDimAlpha = 0.3F;
                    break;
                case DRAG_OVER:
                    //Target depends on the position
                    break;
            }
        }

        /**
         * Only mask modes change here: they target a 0.3 dim, an opaque icon and blur, and a
         * position at the finger's top centre. Unlike the start point, the target Y has no status
         * bar offset.
         */
        public void adjustTargetProperty(int beforeState) {
            if (mMode > DRAG_FULL_SCREEN_TASK && mMode < DRAG_OVER) {
                mTargetDimAlpha = 0.3F;
                mTaskDimSurface = mDragMaskSurface;
                mTargetIconAlpha = 1f;
                mTargetBlurSurfaceAlpha = 1f;
            }
            if (mMode >= LEFT_SPLIT_SCREEN && mMode <= FULL_SCREEN_DIM) {
                // the target is on the current position, so it is simple to get dragPosition XY
                int dx = (int) (mCurrentPosition.x - (mCurrentWindowCrop.width() * mCurrentScale * DragCropAnimation.SPLIT_CROP_RATIO) - (mCurrentWindowCrop.left * mCurrentScale));
                int dy = (int) (mCurrentPosition.y - (mCurrentWindowCrop.top * mCurrentScale));
                mTargetPoint.set(dx, dy);
            }
        }

        /**
         * Copies the live outer fields as the start of this transition, and derives the start
         * position from the pointer with the same formula used for drawing.
         */
        public void adjustCurrentProperty() {
            mTmpIconAlpha = mCurrentIconAlpha;
            // current crop information
            mTmpWindowCrop.set(mCurrentWindowCrop);
            mTmpScale = mCurrentScale;
            mTmpDimAlpha = mCurrentTaskDimAlpha;
            mTmpBlurSurfaceAlpha = mCurrentBlurSurfaceAlpha;
            int currentX = (int) (mCurrentPosition.x - (mCurrentWindowCrop.width() * mCurrentScale) * DragCropAnimation.SPLIT_CROP_RATIO - (mCurrentWindowCrop.left * mCurrentScale));
            int currentY = (int) (mCurrentPosition.y - (mCurrentWindowCrop.top * mCurrentScale) - (mHalfStatusHeight * mCurrentScale));
            mTmpPoint.set(currentX, currentY);
        }

        /**
         * Position and scale are skipped for drops from split or flexible, because the scale
         * spring animator steps them. The corner is divided by the live scale so the on-screen
         * radius follows the stepped value.
         */
        public void changeProperty(float factor, SurfaceControl.Transaction transaction) {
            if (! (getState() == DRAG_OVER && (mBeforeState == LEFT_SPLIT_SCREEN || mBeforeState == RIGHT_SPLIT_SCREEN || mBeforeState == FLEXIBLE_TASK))
            ) {
                changePointAndScaleProperty(factor, transaction);
            }
            // changeCornerRadius
            if (mDragSurface != null) {// surface validate
                float mScaledCorner;
                if (mTmpCorner != mTargetCorner) {
                    mScaledCorner = OplusFlexibleWindowAnimationUtils.calculationStep(factor, mTargetCorner, mTmpCorner);
                    ReflectionHelper.setCornerRadiusExt(transaction, mDragSurface, mScaledCorner / mCurrentScale, CORNER_RADIUS_WEIGHT);
                }
            }

            if (mFullBackSurface != null) {// Whole back surface set blur
                int mScaledBlur;
                if (mTmpWholeBlur != mTargetWholeBlur) {
                    // Blur is computed as a float step, then truncated and kept at zero or above
                    // before it is set.
                    mScaledBlur = (int) OplusFlexibleWindowAnimationUtils.calculationStep(factor, mTargetWholeBlur, mTmpWholeBlur);
                    // protect it
                    mScaledBlur = Math.max(mScaledBlur, 0);
                    transaction.setBackgroundBlurRadius(mFullBackSurface, mScaledBlur);
                }
            }

            // change dim alpha
            float mScaledAlpha;
            if (mBlurSurface != null) {
                if (mTmpBlurSurfaceAlpha != mTargetBlurSurfaceAlpha) {
                    mScaledAlpha = OplusFlexibleWindowAnimationUtils.calculationStep(factor, mTargetBlurSurfaceAlpha, mTmpBlurSurfaceAlpha);
                    transaction.setAlpha(mBlurSurface, mScaledAlpha);
                    mCurrentBlurSurfaceAlpha = mScaledAlpha;
                }
            }
            if (mTaskDimSurface != null) {
                if (mTmpDimAlpha != mTargetDimAlpha) {
                    mScaledAlpha = OplusFlexibleWindowAnimationUtils.calculationStep(factor, mTargetDimAlpha, mTmpDimAlpha);
                    transaction.setAlpha(mTaskDimSurface, mScaledAlpha);
                    mCurrentTaskDimAlpha = mScaledAlpha;
                }
            }
            if (mIconSurface != null) {
                if (mTmpIconAlpha != mTargetIconAlpha) {
                    mScaledAlpha = OplusFlexibleWindowAnimationUtils.calculationStep(factor, mTargetIconAlpha, mTmpIconAlpha);
                    mCurrentIconAlpha = mScaledAlpha;
                    transaction.setAlpha(mIconSurface, mScaledAlpha);
                }
            }
        }

        /**
         * Steps crop, scale and position with calculationStep and stores each result in
         * mCurrentWindowCrop, mCurrentScale and mDragPosition. Icon placement and the next
         * transition read those fields.
         */
        public void changePointAndScaleProperty(float factor, Transaction transaction) {
            float mScaledDim;
            int changeLeft;
            int changeTop;
            int changeRight;
            int changeBottom;
            if (mDragSurface != null) {// Drag surface set crop
                if (!mTargetWindowCrop.equals(mTmpWindowCrop)) {
                    changeLeft = (int) OplusFlexibleWindowAnimationUtils.calculationStep(factor, mTargetWindowCrop.left, mTmpWindowCrop.left);
                    changeTop = (int) OplusFlexibleWindowAnimationUtils.calculationStep(factor, mTargetWindowCrop.top, mTmpWindowCrop.top);
                    changeRight = (int) OplusFlexibleWindowAnimationUtils.calculationStep(factor, mTargetWindowCrop.right, mTmpWindowCrop.right);
                    changeBottom = (int) OplusFlexibleWindowAnimationUtils.calculationStep(factor, mTargetWindowCrop.bottom, mTmpWindowCrop.bottom);
                    mChangeCrop.set(changeLeft, changeTop, changeRight, changeBottom);
                    transaction.setCrop(mDragSurface, mChangeCrop);
                    // set crop
                    mCurrentWindowCrop.set(mChangeCrop);
                }
            }

            // scale
            if (mDragSurface != null) {// Drag surface set scale
                if (mTargetScale != mTmpScale) {
                    mScaledDim = OplusFlexibleWindowAnimationUtils.calculationStep(factor, mTargetScale, mTmpScale);
                    transaction.setScale(mDragSurface, mScaledDim, mScaledDim);// Drag surface set scale by target scale
                    // After each scale change the corner is set as mCornerRadius divided by the
                    // scale, so the visible corner stays at mCornerRadius; at scale 0.8 a 48 px
                    // radius is written as 60.
                    ReflectionHelper.setCornerRadiusExt(transaction, mDragSurface, mCornerRadius / mScaledDim, CORNER_RADIUS_WEIGHT);
                    mCurrentScale = mScaledDim;
                }
            }

            if (mDragSurface != null) {// Drag surface set position
                float mScaledMoveX;
                float mScaledMoveY;
                if (!mTargetPoint.equals(mTmpPoint)) {
                    mScaledMoveX = OplusFlexibleWindowAnimationUtils.calculationStep(factor, mTargetPoint.x, mTmpPoint.x);
                    mScaledMoveY = OplusFlexibleWindowAnimationUtils.calculationStep(factor, mTargetPoint.y, mTmpPoint.y);
                    transaction.setPosition(mDragSurface, mScaledMoveX, mScaledMoveY);
                    mDragPosition.set(mScaledMoveX, mScaledMoveY);
                }
            }
        }

        public void initializeAnimationSource(SurfaceControl dragSurface, SurfaceControl wholeBackSurface, SurfaceControl dimSurface, SurfaceControl iconSurface) {
            mDragSurface = dragSurface;
            mFullBackSurface = wholeBackSurface;
            mTaskDimSurface = dimSurface;
            mIconSurface = iconSurface;
        }

        /**
         * Drops the drag, back and dim references so frames after a reset touch none of them; the
         * blur and icon references are kept.
         */
        public void resetAll() {
            mDragSurface = null;
            mFullBackSurface = null;
            mTaskDimSurface = null;
        }

        /**
         * Range of the change: the largest of the relative crop height change, the relative crop
         * width change and the relative scale change. From the full crop at scale 1 to the full
         * dim crop at 0.8, the crops match and the scale gives 0.2 / 0.8 = 0.25. A change with
         * nothing to move gives 0, and changeToState then starts no animation.
         */
        public float calculateProgress() {
            float progress = 0f;
            float rectHeight = Math.abs((mTargetWindowCrop.height() - mTmpWindowCrop.height()) * 1f / mTargetWindowCrop.height());
            float rectWidth = Math.abs((mTargetWindowCrop.width() - mTmpWindowCrop.width()) * 1f / mTargetWindowCrop.width());
            float scaleFraction = Math.abs((mTargetScale - mTmpScale) / mTargetScale);
            progress = rectHeight > rectWidth ? rectHeight : rectWidth;
            progress = progress > scaleFraction ? progress : scaleFraction;
            return progress;
        }

        @Override
        public String toString() {
            return "DragCropAnimation{" +
                    "mode=" + mMode +
                    " targetCrop:" + mTargetWindowCrop +
                    " tmpCrop:" + mTmpWindowCrop +
                    " tmpScale:" + mTmpScale +
                    " targetScale:" + mTargetScale +
                    " mTmpPoint:" + mTmpPoint +
                    " mTargetPoint:" + mTargetPoint +
                    " mTmpCorner:" + mTmpCorner +
                    " mTargetCorner:" + mTargetCorner +
                    " mTmpWholeBlur:" + mTmpWholeBlur +
                    " mTargetWholeBlur:" + mTargetWholeBlur +
                    " mTmpDimAlpha:" + mTmpDimAlpha +
                    " mTargetDimAlpha:" + mTargetDimAlpha +
                    " mTmpIconAlpha:" + mTmpIconAlpha +
                    " mTargetIconAlpha:" + mTargetIconAlpha +
                    " mTaskDimSurface:" + mTaskDimSurface +
                    " mFullBackSurface:" + mFullBackSurface +
                    '}';
        }
    }

    /**
     * App icon plus one text surface per target, all under the icon container. Each state shows
     * one text surface, chosen by getSurfaceByState, and they all share one position rule.
     */
    public class IconAndTextSurface {
        public static final int TEXT_MARGIN = 20;
        private static final int TEXT_MARGIN_LEFT = 12;
        private static final int TEXT_BOTTOM_PADDING = 16;
        private static final int TEXT_LINE_SPACE = 20;
        public SurfaceControl mIconSurface;
        public SurfaceControl mTextFullSurface;
        public SurfaceControl mTextSplitScreenSurface;
        public SurfaceControl mTextFlexibleSurface;

        public int[] mFullTextBound = new int[2];
        public int[] mSplitScreenTextBound = new int[2];
        public int[] mFlexibleTextBound = new int[2];

        public IconAndTextSurface(String packageName, SurfaceControl.Transaction transaction, SurfaceControl parent) {
            // The icon buffer is drawn transparent with the package's icon at the icon size.
            mIconSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(parent, mIconSize, mIconSize, mSurfaceSession, "icon_surface", "buildIconSurface");
            OplusFlexibleWindowAnimationUtils.drawSurface(Color.TRANSPARENT, packageName, null, null, null, mIconSize, mIconSize, transaction, mIconSurface, mContext, 0, null);

            // Text width limits: 80% of the display for fullscreen; for split, 80% of half the
            // display minus 12 dp on each side; for flexible, half the flexible width minus the
            // same margins. At density 3 on 1080 width, split text gets 432 - 72 = 360 px.
            int textMaxWidth = (int) (mDisplayWidth * DragCropAnimation.MASK_SCALE);
            String str = mContext.getResources().getString(R.string.flexible_task_menu_full);
            mTextFullSurface = createTextSurfaceControl("text_full", transaction, parent, str, mFullTextBound, textMaxWidth);

            // Split and flexible texts show the not-supported wording when the controller says the
            // target is unavailable; adaptiveTargetWhenDragOver shows matching toasts on drop.
            String str2 = mDragTaskController.isPocketStudioMultiWindowSupported() ? mContext.getResources().getString(R.string.caption_menu_text_split) :
                    mContext.getResources().getString(R.string.zoom_tips_not_support_split);
            int textSplitMaxWidth = (int) (mDisplayWidth * 0.5F * DragCropAnimation.MASK_SCALE -
                    (mContext.getResources().getDisplayMetrics().density * TEXT_MARGIN_LEFT * 2));
            mTextSplitScreenSurface = createTextSurfaceControl("text_split", transaction, parent, str2, mSplitScreenTextBound, textSplitMaxWidth);

            String str3 = mDragTaskController.allowEnterZoomMode() ? mContext.getResources().getString(R.string.caption_menu_text_zoom)
                    : mContext.getResources().getString(R.string.full_tips_not_support_zoom);
            int textFlexibleMaxWidth = (int) (mFlexibleTargetCrop.width() * 0.5F -
                    (mContext.getResources().getDisplayMetrics().density * TEXT_MARGIN_LEFT * 2));
            mTextFlexibleSurface = createTextSurfaceControl("text_flexible", transaction, parent, str3, mFlexibleTextBound, textFlexibleMaxWidth);
            // The icon and full text start centred on the display as one block, all at alpha 0,
            // with the texts on layers 5 to 7 above the icon.
            float top = (mDisplayHeight - mIconSize - TEXT_MARGIN - mFullTextBound[1]) / 2F;
            transaction.setLayer(mIconSurface, 4)
                    .setAlpha(mIconSurface, 0F)
                    .setPosition(mIconSurface, (mDisplayWidth - mIconSize) / 2, top);
            transaction.setLayer(mTextFullSurface, 5)
                    .setAlpha(mTextFullSurface, 0F)
                    .show(mTextFullSurface);
            transaction.setLayer(mTextSplitScreenSurface, 6)
                    .setAlpha(mTextSplitScreenSurface, 0F)
                    .show(mTextSplitScreenSurface);
            transaction.setLayer(mTextFlexibleSurface, 7)
                    .setAlpha(mTextFlexibleSurface, 0F)
                    .show(mTextFlexibleSurface);
            transaction.setPosition(mTextFullSurface, mDisplayWidth / 2, top + mIconSize + TEXT_MARGIN)
                    .setPosition(mTextSplitScreenSurface, mDisplayWidth / 2, top + mIconSize + TEXT_MARGIN)
                    .setPosition(mTextFlexibleSurface, mDisplayWidth / 2, top + mIconSize + TEXT_MARGIN);
        }

        /**
         * termPosition is the top centre of the visible window. The icon and full-text block is
         * centred in the scaled crop height: 2400 at scale 0.8 is 1920, and with a 192 icon, 100
         * text height and 20 margin the icon top is 804 below termPosition.
         */
        public void setIconAndTextPosition(float currentScale, Transaction animationTransaction, Point
                termPosition) {
            int leftX = termPosition.x - mIconSize / 2;
            // center the icon and the full-screen text vertically inside the scaled window
            int offset = (int) ((mCurrentWindowCrop.height() * currentScale - (mIconSize + mFullTextBound[1] + TEXT_MARGIN)) / 2.0F
                    + termPosition.y);
            animationTransaction.setPosition(mIconSurface, leftX, offset);

            // All three texts sit one margin under the icon and are each centred horizontally on
            // their own measured width.
            float startY = offset + mIconSize + TEXT_MARGIN;
            int centerX = termPosition.x;
            SurfaceControl surfaceControl = mTextFlexibleSurface;
            float flexibleLeft = centerX - mFlexibleTextBound[0] / 2;
            animationTransaction.setPosition(surfaceControl, flexibleLeft, startY)
                    .setPosition(mTextFullSurface, centerX - mFullTextBound[0] / 2, startY)
                    .setPosition(mTextSplitScreenSurface, centerX - mSplitScreenTextBound[0] / 2, startY);
        }

        /**
         * Maps a mask state to its text, or null for task drag, drop and any other state, so
         * callers can skip missing text safely.
         */
        public SurfaceControl getSurfaceByState(int state) {
            SurfaceControl surface = null;
            switch (state) {
                case FLEXIBLE_TASK:
                    surface = mTextFlexibleSurface;
                    break;
                case LEFT_SPLIT_SCREEN:
                case RIGHT_SPLIT_SCREEN:
                    surface = mTextSplitScreenSurface;
                    break;
                case FULL_SCREEN_DIM:
                    surface = mTextFullSurface;
                    break;
            }
            return surface;
        }

        /**
         * Final alphas once a transition ends: the new state's text is opaque and the previous one
         * is hidden.
         */
        public void showTextSurface(int nowState, int beforeState, Transaction animationTransaction) {
            if (nowState == DRAG_FULL_SCREEN_TASK) {
                return;
            }
            SurfaceControl showText = getSurfaceByState(nowState);
            SurfaceControl hideText = getSurfaceByState(beforeState);
            if (showText != null) {
                animationTransaction.setAlpha(showText, 1F);
            }
            if (hideText != null) {
                animationTransaction.setAlpha(hideText, 0F);
            }
        }

        /**
         * Cross-fades from the previous text to the new one by the fraction. During a drop, the
         * text of the target being dropped on is held fully opaque.
         */
        public void changeTextAlphaProp(int nowState, int beforeState, float factor, Transaction transaction) {
            if (nowState == DRAG_FULL_SCREEN_TASK) {
                return;
            }
            SurfaceControl textForeground = getSurfaceByState(nowState);
            SurfaceControl textBackground = getSurfaceByState(beforeState);
            if (nowState == DRAG_OVER) {
                SurfaceControl toggle = getSurfaceByState(beforeState);
                if (toggle != null) {
                    transaction.setAlpha(toggle, 1f);
                }
            } else {
                if (textForeground != null) {
                    transaction.setAlpha(textForeground, factor);
                }
                if (textBackground != null) {
                    transaction.setAlpha(textBackground, 1 - factor);
                }
            }
        }

        /**
         * Lays out the text with up to 6 lines, or a height-derived count for the flexible text,
         * and records its width and padded height in bound. The text is drawn into a Picture,
         * turned into a bitmap and set as the sRGB buffer of a new surface.
         */
        private SurfaceControl createTextSurfaceControl(String name, SurfaceControl.Transaction transaction, SurfaceControl parent, String text,
                                                        int[] bound, int textMaxWidth) {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            // Text size is 16 dp in pixels, the same number as the drag corner radius.
            textPaint.setTextSize(mContext.getResources().getDisplayMetrics().density * DRAG_CORNER_RADIUS);
            textPaint.setColor(getTextColor(mContext.getResources().getConfiguration().uiMode));
            textPaint.setAntiAlias(true);
            textPaint.setSubpixelText(true);
            textPaint.setFilterBitmap(true);
            textPaint.setLinearText(true);
            textPaint.setHinting(Paint.HINTING_ON);
            textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            // The measured width gets one extra dp and is capped at textMaxWidth; longer text then
            // wraps and ellipsizes.
            int textWidth = (int) Math.ceil(
                    textPaint.measureText(text) + (mContext.getResources().getDisplayMetrics().density));
            textWidth = textWidth > textMaxWidth ? textMaxWidth : textWidth;
            int textHeightMaxLine;
            if (name.equals("text_flexible")) {
                // Flexible lines fit in a quarter of the flexible zone height, less half the icon
                // and margin, the bottom padding and 12 dp, divided by one line plus line spacing.
                textHeightMaxLine = (int) Math.floor(
                        ((mFlexibleTaskRect.height() * ONE_FOURTH) - ((mIconSize + TEXT_MARGIN) / 2F) - TEXT_BOTTOM_PADDING - (mContext.getResources().getDisplayMetrics().density * TEXT_MARGIN_LEFT))
                                / (textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent + TEXT_LINE_SPACE));
            } else {
                textHeightMaxLine = 6;
            }

            StaticLayout staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, textWidth)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setLineSpacing(TEXT_LINE_SPACE, 1.0f)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setMaxLines(textHeightMaxLine)
                    .setIncludePad(false)
                    .build();
            // Padding of 16 px above and below the layout; the canvas is shifted down by the top
            // padding before drawing.
            int textHeight = staticLayout.getHeight() + 2 * TEXT_BOTTOM_PADDING;
            bound[0] = textWidth;
            bound[1] = textHeight;
            SurfaceControl textSurface = new SurfaceControl.Builder()
                    .setName(name)
                    .setParent(parent)
                    .setBufferSize(textWidth, textHeight)
                    .build();
            Picture picture = new Picture();
            Canvas pictureCanvas = picture.beginRecording(textWidth, textHeight);
            pictureCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            pictureCanvas.translate(0, TEXT_BOTTOM_PADDING);
            staticLayout.draw(pictureCanvas);
            picture.endRecording();
            Bitmap localBitmap = Bitmap.createBitmap(picture);
            if (localBitmap != null) {
                transaction.setBuffer(
                        textSurface,
                        localBitmap.getHardwareBuffer()).setDataSpace(textSurface, DataSpace.DATASPACE_SRGB);
                Log.d(TAG, "drawSurface:" + textSurface + " over, width=" + textWidth +
                        ", height=" + textHeight);
            }
            return textSurface;
        }

        /**
         * Removes the icon and all text surfaces in the caller's transaction; nothing is applied
         * here.
         */
        public void resetAll(Transaction transaction) {
            if (mIconSurface != null && mIconSurface.isValid()) {
                transaction.remove(mIconSurface);
            }
            if (mTextFlexibleSurface != null && mTextFlexibleSurface.isValid()) {
                transaction.remove(mTextFlexibleSurface);
            }
            if (mTextFullSurface != null && mTextFullSurface.isValid()) {
                transaction.remove(mTextFullSurface);
            }
            if (mTextSplitScreenSurface != null && mTextSplitScreenSurface.isValid()) {
                transaction.remove(mTextSplitScreenSurface);
            }
        }
    }

}
