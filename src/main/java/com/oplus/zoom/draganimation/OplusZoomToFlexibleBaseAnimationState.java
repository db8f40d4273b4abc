/*
 * Drives a surface animation that shrinks a zoom window into a small card with an icon, and moves
 * left, right and middle layer sets built from task contents between crop, position, alpha and
 * blur targets. An int state guarded by a lock selects those targets: AnimationProperty and its
 * zoom subclass pick targets per state, snapshot their current values, and then step each layer
 * from the snapshot toward its target for an animator fraction. Drag input records the last
 * pointer position, arms a delayed recover-zoom runnable and triggers haptics on entering certain
 * states. prepareAnimationSource must run before initialPrepareArea and the per-target setup,
 * because those read the screen size it caches; changeToState, handleState and
 * handleRunningTaskInfo are empty here.
 */
package com.oplus.zoom.draganimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemProperties;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.util.Slog;
import android.view.LayoutInflater;
import android.view.SurfaceControl;
import android.view.SurfaceControlViewHost;
import android.view.SurfaceSession;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.wm.shell.R;
import com.android.wm.shell.common.DisplayLayout;
import com.android.wm.shell.splitscreen.SplitScreenController;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.os.LinearmotorVibrator;
import com.oplus.os.WaveformEffect;
import com.oplus.splitscreen.DividerUtils;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.zoomstate.ZoomStateManager;

public class OplusZoomToFlexibleBaseAnimationState {
    public static final int ALPHA_PROGRESS = 300;
    public static final int ANIMATION_PROGRESS = 400;
    public static final String ANIMATION_THREAD = "zoom_flexible";
    public static final int BORDERLINE = 5;
    /**
     * Corner radius given to each target's container surface by the base
     * initializeAnimationSource, which writes the same 33 as a literal.
     */
    public static final float CANVAS_CORNERRADIUS = 33.0f;
    /**
     * Factor on the longer screen side that gives mDisplayMaxLength: 2400 × 1.1 = 2640, so a
     * square buffer of that side spans the screen in either orientation.
     */
    public static final float CANVAS_SIZE_SCALE = 1.1f;
    public static final float CARD_DIM_ALPHA = 0.8f;
    public static final int CARD_DIM_BLURRADIUS = 300;
    public static final float CONTENT_DIM_ALPHA = 0.75f;
    public static final int CONTENT_DIM_BLURRADIUS = 300;
    /**
     * Serves as 0.5 in every centering formula below; for example, (2640 − 800) × 0.5 = 920
     * centers an 800-pixel span inside a 2640 square.
     */
    public static final float DIVIDER_HALF = 0.5f;
    public static final int DOUBLE_DIFF = 2;
    public static final int DRAG_OVER = 14;
    private static final String FEATURE_LMVIBRATOR_SUPPORT = "oplus.software.vibrator_lmvibrator";
    private static final int ICON_DIMEN = 64;
    public static final float ICON_DIM_ALPHA = 0.8f;
    public static final int ICON_DIM_BLURRADIUS = 30;
    public static final String ICON_DIM_COLOR = "#CC474747";
    /**
     * Mode codes passed to AnimationProperty. They choose the surface name strings in its
     * constructor and branch adjusInitialCrop, adjustTargetCrop, adjustTargetProperty and
     * changeProperty; 0 (ZOOM_ANIMATION) is the zoom card.
     */
    public static final int LEFT_ANIMATION = 1;
    public static final String LEFT_BACK = "left_back";
    public static final float LEFT_DIFF_RATIO = 0.02f;
    public static final String LEFT_DIM_FOR_BACK = "left_dim_for_back";
    public static final String LEFT_DIM_FOR_ICON = "left_dim_for_icon";
    public static final String LEFT_ICON = "left_icon";
    public static final int LEFT_REPLACE = 6;
    /**
     * Fractions of the screen length along the layout axis that give mLeftReplace and
     * mRightReplace. On a 2400-pixel axis they yield 912 and 1488.
     */
    public static final float LEFT_REPLACE_RATIO = 0.38f;
    public static final String LEFT_WHOLE = "left_whole";
    public static final int MIDDLE_ANIMATION = 3;
    public static final String MIDDLE_BACK_DIM_SURFACE = "middle_back_dim";
    public static final String MIDDLE_BACK_SURFACE = "middle_back";
    public static final String MIDDLE_ICON_SURFACE = "middle_icon";
    public static final String MIDDLE_WHOLE_SURFACE = "middle_whole_leash";
    public static final int MODE_ZOOM = 100;
    /**
     * State codes kept in mState. The code compares raw numbers, so 3 is TO_PREPARE_OK, 4
     * PREPARE_OK, 5 to 8 the left and right replace pairs, 9 and 10 recover zoom, 11 and 12 start
     * middle, 13 and 14 drag over, and 15 WAIT_NO_ANIMATION.
     */
    public static final int NO_ANIMATION = 0;
    public static final int PREPARE_ANIMATION = 2;
    /**
     * Prepare card size as screen fractions: width × 0.473 and height × 0.958 when
     * initialPrepareArea gets true, with the two fractions swapped between the axes otherwise.
     */
    public static final float PREPARE_HEIGHT_RATIO = 0.958f;
    public static final int PREPARE_OK = 4;
    public static final float PREPARE_WIDTH_RATIO = 0.473f;
    public static final int RECOVER_ZOOM = 10;
    public static final String REPLACE_ICON = "replace_icon";
    public static final int RIGHT_ANIMATION = 2;
    public static final String RIGHT_BACK = "right_back";
    public static final String RIGHT_DIM_FOR_BACK = "right_dim_for_back";
    public static final String RIGHT_DIM_FOR_ICON = "right_dim_for_icon";
    public static final String RIGHT_ICON = "right_icon";
    public static final int RIGHT_REPLACE = 8;
    public static final float RIGHT_REPLACE_RATIO = 0.62f;
    public static final String RIGHT_WHOLE = "right_whole";
    public static final int START_MIDDLE = 12;
    public static final int STEP_DIFF = 1;
    private static final String TAG = "OplusZoomToFlexibleBaseAnimationState";
    /**
     * Top offset of the tips view inside the prepare crop, as a fraction of its height; a height
     * of 1034 gives (int)(1034 × 0.117) = 120 pixels.
     */
    public static final float TEXT_TO_CONTENT_REPLACE = 0.117f;
    /**
     * Tips view width as a fraction of the prepare crop width; initialTips insets it by half of
     * the remaining 0.51, which places it close to the middle.
     */
    public static final float TIPS_RATIO = 0.49f;
    public static final int TO_DRAG_OVER = 13;
    /**
     * Fractions of the screen that build mToFlexible in initialPrepareArea: 0.41 and 0.59 of the
     * width for left and right, and 0.81 and 0.98 of the height for top and bottom.
     */
    public static final float TO_FLEXIBLE_BOTTOM_RATIO = 0.98f;
    public static final float TO_FLEXIBLE_LEFT_RATIO = 0.41f;
    public static final float TO_FLEXIBLE_RIGHT_RATIO = 0.59f;
    public static final float TO_FLEXIBLE_TOP_RATIO = 0.81f;
    public static final int TO_LEFT_REPLACE = 5;
    public static final int TO_PREPARE_OK = 3;
    public static final int TO_RECOVER_ZOOM = 9;
    public static final int TO_RIGHT_REPLACE = 7;
    public static final int TO_START_MIDDLE = 11;
    public static final int TREBLE_DIFF = 3;
    public static final int WAIT_NO_ANIMATION = 15;
    public static final int WAIT_SCHEDULE = 1;
    public static final String WHOLE_BACK = "whole_back";
    /**
     * Fill color passed for every back surface that the base initializeAnimationSource draws.
     */
    public static final int WHOLE_BACK_COLOR = Color.parseColor("#1A1A1A");
    public static final String WHOLE_SURFACE = "whole_leash";
    public static final int ZOOM_ANIMATION = 0;
    /**
     * Zoom dim fills; ZoomAnimationProperty uses the dark one when bit 32 of mUiMode is set.
     */
    private static final String ZOOM_CARD_DIM_COLOR = "#FFFFFFFF";
    private static final String ZOOM_CARD_DIM_COLOR_DARK = "#FF4D4D4D";
    /**
     * Share of the scaled card height that sits above the card crop's origin. The crop spans −0.2
     * h to 0.8 h, and the dim surface is moved up by the same 0.2 h.
     */
    public static final float ZOOM_CARD_DIM_OVERSTEP_RATIO = 0.2f;
    /**
     * Card size in dp, multiplied by the inverse zoom scale before use (see
     * ZoomAnimationProperty.initializeAnimationSource).
     */
    public static final int ZOOM_CARD_HEIGHT_DP = 235;
    public static final int ZOOM_CARD_WIDTH_DP = 132;
    public static final String ZOOM_DIM_FOR_BACK = "zoom_dim_for_back";
    public static final String ZOOM_ICON = "zoom_icon";
    /**
     * Delay in milliseconds before mRecoverZoom runs. It is read once from a system property when
     * the class loads, with 200 as the default.
     */
    public static final int WAIT_TO_ZOOM_AGAIN = SystemProperties.getInt("persist.sys.zoom_delay", 200);
    /**
     * Timings for the fallback vibrator: 0 ms off, then 50 ms on, played once because the repeat
     * index passed with them is −1.
     */
    private static final long[] VIBRATER_ONCE = {0, 50};
    /**
     * Handler that runs mRecoverZoom, mToHideWholeSurface and state messages. This class never
     * assigns it, so it must be set before handleDragToZoomAgain, hideWholeSurface or
     * sendStateMessage is called.
     */
    public Handler mAnimationHandler;
    public HandlerThread mAnimationThread;
    /**
     * Shared transaction used by the runnables, initialTips and both resetAll methods. Removals
     * and property changes queued on it take effect only when something calls apply.
     */
    public SurfaceControl.Transaction mAnimationTransaction;
    public Context mContext;
    /**
     * Animator that currently drives a transition. startNextAnimation replaces it with a clone of
     * mNextTransferAnimation, and cancleCurrentAnimation cancels it and clears it.
     */
    public ValueAnimator mCurrentTransferAnimation;
    public int mDimColor;
    public DisplayLayout mDisplayLayout;
    /**
     * Side in pixels of the square buffers and of the frame that crops are centered in; set by
     * getDisplayInfo.
     */
    public int mDisplayMaxLength;
    public FlexibleAnimationHandler mFlexibleAnimationHandler;
    private LinearmotorVibrator mLinearmotorVibrator;
    /**
     * Thresholds along the layout axis (x when mHorizontalLayout is true, y otherwise), set by
     * initialPrepareArea and read by getLastDrag and needStopPhysicsAnimation.
     */
    public int mLeftReplace;
    public ValueAnimator mNextTransferAnimation;
    public int mRightReplace;
    public int mScreenHeight;
    public int mScreenWidth;
    public SplitScreenController mSplitScreenController;
    public SurfaceSession mSurfaceSession;
    /**
     * Screen rectangle built by initialPrepareArea from the TO_FLEXIBLE ratios; on a 2400 × 1080
     * screen it is (984, 874, 1416, 1058).
     */
    public Rect mToFlexible;
    public int mUiMode;
    private Vibrator mVibrator;
    public SurfaceControl mWholeBackSurface;
    public SurfaceControl mWholeSurface;
    public WindowManager mWm;
    public ZoomAnimationProperty mZoomAnimation;
    public ZoomStateManager mZoomStateManager;
    /**
     * Current state code, read and written only through getState and setState, which hold mLock
     * while they access it.
     */
    public int mState = 0;
    public boolean mCancleCurrentAnimation = false;
    public PathInterpolator mCOUIMoveEaseInterpolator = new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f);
    public Rect mPrepareCrop = new Rect();
    /**
     * Screen points where the top-left corners of the left and right prepare cards land;
     * initialCropAndPosition takes the left one for mode 1 and the right one for every other mode.
     */
    public Point mPrepareLeftPosition = new Point();
    public Point mPrepareRightPosition = new Point();
    /**
     * When true, mRecoverZoom does nothing. mBeforeUpState, set outside this class's methods,
     * selects the state-13 branch in adjustTargetProperty and needStopPhysicsAnimation.
     */
    public boolean mAlreadyUp = false;
    public int mBeforeUpState = 0;
    /**
     * Selects which axis the crop, position and threshold math uses. It is a boxed Boolean read
     * through booleanValue, so it must never be null.
     */
    public Boolean mHorizontalLayout = Boolean.FALSE;
    public int mCanvasTop = 0;
    public int mCanvasBottom = 0;
    public int mDownX = 0;
    public int mDownY = 0;
    public boolean mAlreadyDragOutZoomArea = false;
    /**
     * Anchor point of the pending recover-zoom timer; handleDragToZoomAgain reposts the timer only
     * when the pointer leaves a 5-pixel band around this point.
     */
    public int mAgainToZoomX = 0;
    public int mAgainToZoomY = 0;
    /**
     * Last pointer position, written by handleMove and handleUp and compared against mLeftReplace
     * and mRightReplace.
     */
    public int mLastX = 0;
    public int mLastY = 0;
    private Object mLock = new Object();
    /**
     * Last state in which vibrateIfNeed vibrated, so each entry into a vibrating state buzzes only
     * once; prepareAnimationSource and resetAll set it back to 0.
     */
    private int mLastVibrateState = 0;
    /**
     * Requests state 10 (RECOVER_ZOOM) once the pointer has rested. It does nothing in states 0, 1
     * and 15, after the pointer is up, or while recovery is already under way in 9 or 10.
     */
    public Runnable mRecoverZoom = new Runnable() {
        @Override
        public void run() {
            int state = OplusZoomToFlexibleBaseAnimationState.this.getState();
            if (state != 15 && state > 1 && !OplusZoomToFlexibleBaseAnimationState.this.mAlreadyUp && state != 9 && state != 10) {
                Slog.d(OplusZoomToFlexibleBaseAnimationState.TAG, "changeToState RECOVER_ZOOM");
                OplusZoomToFlexibleBaseAnimationState.this.changeToState(10);
            }
        }
    };
    /**
     * Fades mWholeSurface over 300 ms and then removes the zoom dim and icon through the outer
     * resetAll. hideWholeSurface posts it to mAnimationHandler.
     */
    public Runnable mToHideWholeSurface = new Runnable() {
        @Override
        public void run() {
            // The animator is stored in mNextTransferAnimation but started directly at the end of
            // this runnable, not through startNextAnimation.
            OplusZoomToFlexibleBaseAnimationState.this.mNextTransferAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
            OplusZoomToFlexibleBaseAnimationState.this.mNextTransferAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The animated value runs from 0 to 1 and is passed with target 0 and start 1,
                    // in the same (fraction, target, start) order that changeProperty uses.
                    float calculationStep = OplusFlexibleWindowAnimationUtils.calculationStep(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f, 1.0f);
                    OplusZoomToFlexibleBaseAnimationState oplusZoomToFlexibleBaseAnimationState = OplusZoomToFlexibleBaseAnimationState.this;
                    oplusZoomToFlexibleBaseAnimationState.mAnimationTransaction.setAlpha(oplusZoomToFlexibleBaseAnimationState.mWholeSurface, calculationStep).apply();
                }
            });
            OplusZoomToFlexibleBaseAnimationState.this.mNextTransferAnimation.setDuration(300L);
            OplusZoomToFlexibleBaseAnimationState oplusZoomToFlexibleBaseAnimationState = OplusZoomToFlexibleBaseAnimationState.this;
            oplusZoomToFlexibleBaseAnimationState.mNextTransferAnimation.setInterpolator(oplusZoomToFlexibleBaseAnimationState.mCOUIMoveEaseInterpolator);
            // Animator.cancel also delivers onAnimationEnd after onAnimationCancel, so resetAll
            // runs whether the fade completes or is cancelled.
            OplusZoomToFlexibleBaseAnimationState.this.mNextTransferAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    Slog.d(OplusZoomToFlexibleBaseAnimationState.TAG, "toHideWholeSurface cancel");
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    Slog.d(OplusZoomToFlexibleBaseAnimationState.TAG, "toHideWholeSurface end");
                    OplusZoomToFlexibleBaseAnimationState.this.resetAll();
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    Slog.d(OplusZoomToFlexibleBaseAnimationState.TAG, "toHideWholeSurface start");
                }
            });
            OplusZoomToFlexibleBaseAnimationState.this.mNextTransferAnimation.start();
        }
    };

    /**
     * Restarts the recover-zoom timer as the pointer moves, so the timer fires only after the
     * pointer stays within 5 pixels of the anchor for WAIT_TO_ZOOM_AGAIN ms. With anchor (500,
     * 800), a move to (503, 804) leaves the timer running, while a move to (506, 800) moves the
     * anchor and restarts the timer. Nothing is posted during recovery (states 9 and 10).
     */
    public void handleDragToZoomAgain(int i, int i2) {
        int state = getState();
        if (state != 9 && state != 10) {
            if (this.mAnimationHandler.hasCallbacks(this.mRecoverZoom)) {
                // Only re-arm the recover timer when the pointer moved beyond the borderline
                if (Math.abs(i - this.mAgainToZoomX) > 5 || Math.abs(i2 - this.mAgainToZoomY) > 5) {
                    this.mAnimationHandler.removeCallbacks(this.mRecoverZoom);
                    this.mAgainToZoomX = i;
                    this.mAgainToZoomY = i2;
                    Log.d(TAG, "repost recoverZoom");
                    this.mAnimationHandler.postDelayed(this.mRecoverZoom, WAIT_TO_ZOOM_AGAIN);
                }
            } else {
                // No timer is pending, so this point becomes the anchor and the first countdown
                // starts.
                this.mAgainToZoomX = i;
                this.mAgainToZoomY = i2;
                Slog.d(TAG, "post recoverZoom");
                this.mAnimationHandler.postDelayed(this.mRecoverZoom, WAIT_TO_ZOOM_AGAIN);
            }
        }
    }

    /**
     * Empty in this class, as are handleState and changeToState. Here the state-10 request made by
     * mRecoverZoom therefore changes nothing.
     */
    public void handleRunningTaskInfo(ActivityManager.RunningTaskInfo runningTaskInfo) {
    }

    public void handleState(int i) {
    }

    /**
     * Callback passed to the constructor; its resetAnimation defaults to doing nothing.
     */
    public interface FlexibleAnimationHandler {
        default void resetAnimation() {
        }
    }

    /**
     * Fetches the split-screen controller once through peekDivider, and creates the surface
     * session and transaction that every surface built later reuses. vibrateWidthSpecilEffect
     * checks the linear motor vibrator for null before it uses it.
     */
    public OplusZoomToFlexibleBaseAnimationState(Context context, ZoomStateManager zoomStateManager, FlexibleAnimationHandler flexibleAnimationHandler) {
        this.mContext = context;
        this.mZoomStateManager = zoomStateManager;
        this.mSplitScreenController = SplitToggleHelper.getInstance().peekDivider();
        this.mSurfaceSession = new SurfaceSession();
        this.mAnimationTransaction = new SurfaceControl.Transaction();
        this.mFlexibleAnimationHandler = flexibleAnimationHandler;
        this.mLinearmotorVibrator = (LinearmotorVibrator) this.mContext.getSystemService("linearmotor");
        this.mVibrator = (Vibrator) this.mContext.getSystemService(Vibrator.class);
        this.mWm = (WindowManager) this.mContext.getSystemService("window");
    }

    /**
     * Layer set for the zoom window itself (mode 0). It reuses the zoom root leash instead of
     * building a container, adds a dim layer and an icon on top, and shrinks the window crop to a
     * card. It overrides target choice and cropping but inherits changeProperty and
     * calculateProgress.
     */
    public class ZoomAnimationProperty extends AnimationProperty {
        /**
         * Card crop and an icon-sized crop centered inside it, both in the root leash's
         * coordinates.
         */
        public Rect mCardCrop;
        public Rect mCardMiniCrop;
        public int mIconHeight;
        public int mIconWidth;
        /**
         * Horizontal distance from the left edge of the initial bound to the left edge of the
         * card.
         */
        public int mZoomDiff;
        /**
         * Inverse of the zoom manager's current scale; it multiplies the card size, the icon
         * offset and the icon's matrix.
         */
        public float mZoomDimScale;

        public ZoomAnimationProperty(Context context, int i) {
            super(context, i);
        }

        /**
         * Builds the zoom card's dim and icon layers over the root leash. i is the side of the dim
         * buffer, and the dim fill is drawn at mDisplayMaxLength on each side.
         */
        public void initializeAnimationSource(SurfaceSession surfaceSession, SurfaceControl.Transaction transaction, int i) {
            // The icon side is 64 dp converted with the display density, so density 3 gives 192
            // pixels; the icon is square.
            this.mIconWidth = (int) (this.mContext.getResources().getDisplayMetrics().density * 64.0f);
            int i2 = this.mIconWidth;
            this.mIconHeight = i2;
            // Task info comes from the top visible child task. When it is null, the back and task
            // surfaces stay unset and the package name is not made user-specific.
            this.mTaskInfo = OplusZoomToFlexibleBaseAnimationState.this.mZoomStateManager.getChildTaskInfo(OplusZoomToFlexibleBaseAnimationState.this.mZoomStateManager.getTopVisibleTaskId());
            this.mPackage = OplusZoomToFlexibleBaseAnimationState.this.mZoomStateManager.getZoomTaskInfo().pkgName;
            this.mWholeSurface = OplusZoomToFlexibleBaseAnimationState.this.mZoomStateManager.getRootLeash();
            ActivityManager.RunningTaskInfo runningTaskInfo = this.mTaskInfo;
            if (runningTaskInfo != null) {
                this.mBackSurface = OplusZoomToFlexibleBaseAnimationState.this.mZoomStateManager.getChildTaskLeash(runningTaskInfo.taskId);
            }
            Slog.d(OplusZoomToFlexibleBaseAnimationState.TAG, "animationSource wholeSurface:" + this.mWholeSurface + "backSurface:" + this.mBackSurface);
            this.mInitialRect.set(OplusZoomToFlexibleBaseAnimationState.this.mZoomStateManager.getCurrentBound());
            // With a current scale of 0.5 this is 2, which doubles the card and icon sizes.
            this.mZoomDimScale = 1.0f / OplusZoomToFlexibleBaseAnimationState.this.mZoomStateManager.getCurrentScale();
            int dpToPx = (int) (DividerUtils.dpToPx(132.0f, this.mContext.getResources()) * this.mZoomDimScale);
            int dpToPx2 = (int) (DividerUtils.dpToPx(235.0f, this.mContext.getResources()) * this.mZoomDimScale);
            // Card crop example: bound width 1000 and a scaled card of 792 × 1410 give left (1000
            // − 792) × 0.5 = 104, right 896, top −282 (0.2 × 1410) and bottom 1128 (0.8 × 1410).
            // The card is centered horizontally and reaches 20 % above the origin.
            int width = (int) (((float) (this.mInitialRect.width() - dpToPx)) * 0.5f);
            float f = (float) dpToPx2;
            float f2 = OplusZoomToFlexibleBaseAnimationState.ZOOM_CARD_DIM_OVERSTEP_RATIO * f;
            int width2 = (int) (((float) (this.mInitialRect.width() + dpToPx)) * 0.5f);
            this.mCardCrop = new Rect(width, -((int) f2), width2, (int) (f * 0.8f));
            float width3 = (float) this.mInitialRect.width();
            float f3 = this.mZoomDimScale;
            // The mini crop is the scaled icon centered in the card and raised by the same
            // overstep. Width 1000, card height 1410 and a 384-pixel scaled icon give (308, 231,
            // 692, 615).
            int i3 = (int) ((width3 - (((float) this.mIconWidth) * f3)) * 0.5f);
            int height = (int) (((f - (((float) this.mIconHeight) * f3)) * 0.5f) - f2);
            int width4 = (int) (((((float) this.mIconWidth) * f3) + width3) * 0.5f);
            int height2 = (int) (((f + (((float) this.mIconHeight) * f3)) * 0.5f) - f2);
            this.mCardMiniCrop = new Rect(i3, height, width4, height2);
            // mZoomAnimation is this instance at this point, so the result is mCardCrop.left −
            // mInitialRect.left; 104 − 0 = 104 when the bound starts at x 0.
            this.mZoomDiff = this.mCardCrop.left - OplusZoomToFlexibleBaseAnimationState.this.mZoomAnimation.mInitialRect.left;
            ActivityManager.RunningTaskInfo runningTaskInfo2 = this.mTaskInfo;
            if (runningTaskInfo2 != null) {
                this.mTaskSurface = OplusZoomToFlexibleBaseAnimationState.this.mSplitScreenController.getTaskSurface(runningTaskInfo2.taskId);
            }
            // Dim layer: a square buffer under the root leash, filled with the light or dark card
            // color according to bit 32 of mUiMode.
            this.mDimForBackSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(this.mWholeSurface, i, i, surfaceSession, OplusZoomToFlexibleBaseAnimationState.ZOOM_DIM_FOR_BACK, "initializeZoomAnimationSource");
            OplusFlexibleWindowAnimationUtils.drawSurface(Color.parseColor((OplusZoomToFlexibleBaseAnimationState.this.mUiMode & 32) != 0 ? OplusZoomToFlexibleBaseAnimationState.ZOOM_CARD_DIM_COLOR_DARK : OplusZoomToFlexibleBaseAnimationState.ZOOM_CARD_DIM_COLOR), null, null, null, null, OplusZoomToFlexibleBaseAnimationState.this.mDisplayMaxLength, OplusZoomToFlexibleBaseAnimationState.this.mDisplayMaxLength, transaction, this.mDimForBackSurface, this.mContext, 0);
            // Icon layer at the unscaled icon size; its package name is made user-specific when
            // task info is present.
            this.mIconSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(this.mWholeSurface, this.mIconWidth, this.mIconHeight, surfaceSession, OplusZoomToFlexibleBaseAnimationState.ZOOM_ICON, "initializeZoomAnimationSource");
            String str = this.mPackage;
            ActivityManager.RunningTaskInfo runningTaskInfo3 = this.mTaskInfo;
            if (runningTaskInfo3 != null) {
                str = OplusFlexibleWindowAnimationUtils.generateSurfacePkgNameByUserId(str, runningTaskInfo3.userId);
            }
            OplusFlexibleWindowAnimationUtils.drawSurface(0, str, null, null, null, this.mIconWidth, this.mIconHeight, transaction, this.mIconSurface, this.mContext, 0);
            // Offset that centers the scaled icon in the initial bound: a 1000 × 2000 bound with a
            // 384-pixel scaled icon gives (308, 808).
            float width5 = (((float) this.mInitialRect.width()) - (((float) this.mIconWidth) * this.mZoomDimScale)) * 0.5f;
            float height3 = (((float) this.mInitialRect.height()) - (((float) this.mIconHeight) * this.mZoomDimScale)) * 0.5f;
            // Dim and icon take the two highest layers, so they sit above every other child of the
            // root leash. Both start at alpha 0, and the dim is moved up to the card crop's top so
            // its fill starts where the card starts.
            transaction.setLayer(this.mDimForBackSurface, Integer.MAX_VALUE - 1).setLayer(this.mIconSurface, Integer.MAX_VALUE).setAlpha(this.mDimForBackSurface, 0.0f).setAlpha(this.mIconSurface, 0.0f).setMatrix(this.mIconSurface, this.mZoomDimScale, 0.0f, 0.0f, this.mZoomDimScale).setPosition(this.mIconSurface, width5, height3).setPosition(this.mDimForBackSurface, 0.0f, (float) this.mCardCrop.top);
            // Initial, current and target crops all start as the full bound, so changeProperty has
            // nothing to move until adjustTargetProperty sets new targets.
            this.mInitialWindowCrop.set(this.mInitialRect);
            this.mCurrentWindowCrop.set(this.mInitialRect);
            this.mTargetWindowCrop.set(this.mCurrentWindowCrop);
            this.mTargetWholeAlpha = 1.0f;
            this.mCurrentWholeAlpha = 1.0f;
            this.mTargetBackAlpha = 1.0f;
            this.mCurrentBackAlpha = 1.0f;
            this.mTargetDimBackAlpha = 0.0f;
            this.mCurrentDimBackAlpha = 0.0f;
            this.mTargetDimBackBlur = 0;
            this.mCurrentDimBackBlur = 0;
            this.mTargetIconAlpha = 0.0f;
            this.mCurrentIconAlpha = 0.0f;
        }

        /**
         * Each entering state (3, 5, 7, 9, 11) shrinks the window to the card, hides the back,
         * sets the dim to 0.8 with blur 300 and shows the icon. In state 13, a release during
         * recovery restores the full bound, while a release in a start-middle or replace state
         * only fades the whole leash. Other states keep the previous targets.
         */
        @Override
        public void adjustTargetProperty(int i) {
            if (i == 3 || i == 5 || i == 7 || i == 9 || i == 11) {
                this.mTargetWindowCrop.set(this.mCardCrop);
                this.mTargetBackAlpha = 0.0f;
                this.mTargetDimBackAlpha = 0.8f;
                this.mTargetDimBackBlur = OplusZoomToFlexibleBaseAnimationState.CARD_DIM_BLURRADIUS;
                this.mTargetIconAlpha = 1.0f;
            } else if (i == 13) {
                int i2 = OplusZoomToFlexibleBaseAnimationState.this.mBeforeUpState;
                if (i2 == 10 || i2 == 9) {
                    Slog.d(OplusZoomToFlexibleBaseAnimationState.TAG, "over to recover");
                    this.mTargetWindowCrop.set(this.mInitialRect);
                    this.mTargetBackAlpha = 1.0f;
                    this.mTargetDimBackAlpha = 0.0f;
                    this.mTargetDimBackBlur = 0;
                    this.mTargetIconAlpha = 0.0f;
                } else if (i2 == 12 || i2 == 11 || i2 == 5 || i2 == 6 || i2 == 7 || i2 == 8) {
                    this.mTargetWholeAlpha = 0.0f;
                }
            }
            // The snapshot covers only the crop and the alphas, because this class never moves the
            // leash. Dim-icon and replace-icon targets stay at their default 0 and equal their
            // snapshots, so changeProperty skips those layers, which the zoom card never builds.
            this.mTmpCurrentWindowCrop.set(this.mCurrentWindowCrop);
            this.mTmpCurrentWholeAlpha = this.mCurrentWholeAlpha;
            this.mTmpCurrentBackAlpha = this.mCurrentBackAlpha;
            this.mTmpCurrentDimBackAlpha = this.mCurrentDimBackAlpha;
            this.mTmpCurrentDimBackBlur = this.mCurrentDimBackBlur;
            this.mTmpCurrentIconAlpha = this.mCurrentIconAlpha;
        }

        /**
         * Animates only the window crop; the leash position is never written. Recentering example:
         * crop (104, −282, 896, 1128) with a 384-pixel scaled icon places the icon at ((1000 −
         * 384) / 2, (846 − 384) / 2) = (308, 231), the top-left of mCardMiniCrop.
         */
        @Override
        public void changeCropAndPosition(float f, SurfaceControl.Transaction transaction) {
            Rect rect = new Rect();
            // When only alphas change, the crop equals its snapshot and the icon is not moved.
            if (!this.mTargetWindowCrop.equals(this.mTmpCurrentWindowCrop)) {
                rect.set((int) OplusFlexibleWindowAnimationUtils.calculationStep(f, (float) this.mTargetWindowCrop.left, (float) this.mTmpCurrentWindowCrop.left), (int) OplusFlexibleWindowAnimationUtils.calculationStep(f, (float) this.mTargetWindowCrop.top, (float) this.mTmpCurrentWindowCrop.top), (int) OplusFlexibleWindowAnimationUtils.calculationStep(f, (float) this.mTargetWindowCrop.right, (float) this.mTmpCurrentWindowCrop.right), (int) OplusFlexibleWindowAnimationUtils.calculationStep(f, (float) this.mTargetWindowCrop.bottom, (float) this.mTmpCurrentWindowCrop.bottom));
                transaction.setWindowCrop(this.mWholeSurface, rect);
                this.mCurrentWindowCrop.set(rect);
                // Keep the scaled icon centered in the current crop
                float f2 = (float) (this.mCurrentWindowCrop.left + this.mCurrentWindowCrop.right);
                float f3 = this.mZoomDimScale;
                int i = (int) ((f2 - (((float) this.mIconWidth) * f3)) * 0.5f);
                float f4 = (float) (this.mCurrentWindowCrop.top + this.mCurrentWindowCrop.bottom);
                int i2 = (int) ((f4 - (((float) this.mIconHeight) * f3)) * 0.5f);
                transaction.setPosition(this.mIconSurface, (float) i, (float) i2);
            }
        }
    }

    /**
     * Layer set for one target, with its animated values. Each property has a current value, a
     * target chosen by adjustTargetProperty, and a Tmp copy of the current value taken at retarget
     * time. changeProperty moves each layer from that copy to the target for a fraction, and
     * calculateProgress reports the largest gap left. mTaskInfo, mTaskBounds, mInitialRect and
     * mPackage must be filled in before initializeAnimationSource.
     */
    public class AnimationProperty {
        public SurfaceControl mBackSurface;
        public float mCurrentBackAlpha;
        public float mCurrentDimBackAlpha;
        public int mCurrentDimBackBlur;
        public float mCurrentDimIconAlpha;
        public int mCurrentDimIconBlur;
        public float mCurrentIconAlpha;
        public float mCurrentReplaceIconAlpha = 0.0f;
        public float mCurrentWholeAlpha;
        public SurfaceControl mDimForBackSurface;
        public SurfaceControl mDimForIconSurface;
        public SurfaceControl mIconSurface;
        public Point mIconSurfacePoint = new Point();
        public String mPackage;
        public SurfaceControl mReplaceIconSurface;
        public float mTargetBackAlpha;
        public float mTargetDimBackAlpha;
        public int mTargetDimBackBlur;
        public float mTargetDimIconAlpha;
        public int mTargetDimIconBlur;
        public float mTargetIconAlpha;
        public float mTargetReplaceIconAlpha = 0.0f;
        public float mTargetWholeAlpha;
        public ActivityManager.RunningTaskInfo mTaskInfo;
        public SurfaceControl mTaskSurface;
        public SurfaceControl mTipsSurface;
        public int mTipsTopOffer;
        public SurfaceControlViewHost mTipsViewHost;
        public float mTmpCurrentBackAlpha;
        public float mTmpCurrentDimBackAlpha;
        public int mTmpCurrentDimBackBlur;
        public float mTmpCurrentDimIconAlpha;
        public int mTmpCurrentDimIconBlur;
        public float mTmpCurrentIconAlpha;
        public float mTmpCurrentReplaceIconAlpha = 0.0f;
        public float mTmpCurrentWholeAlpha;
        public SurfaceControl mWholeSurface;
        public Rect mInitialRect = new Rect();
        public Rect mTaskBounds = new Rect();
        public Rect mInitialWindowCrop = new Rect();
        public Point mInitialPosition = new Point();
        public Rect mCurrentWindowCrop = new Rect();
        public Rect mTargetWindowCrop = new Rect();
        public Rect mTmpCurrentWindowCrop = new Rect();
        public Point mCurrentPosition = new Point();
        public Point mTargetPosition = new Point();
        public Point mTmpCurrentPosition = new Point();
        /**
         * Crop and position the window ends at after a release in a start-middle or replace state;
         * set by setRectInfo.
         */
        public Rect mAddThirdWindowCrop = new Rect();
        public Point mAddThirdPosition = new Point();
        /**
         * Crop and position of the prepare card, set by initialCropAndPosition.
         */
        public Rect mPrepareWindowCrop = new Rect();
        public Point mPreparePosition = new Point();
        public Context mContext;
        /**
         * Mode code from the constructor: 0 zoom, 1 left, 2 right, 3 middle.
         */
        public int mMode;
        public String mReplaceIcon;
        public String mWhole;
        public String mBack;
        public String mDimBack;
        public String mIcon;
        public String mDimIcon;

        /**
         * Picks the surface names by mode. Mode 0 sets only the dim and icon names, mode 3 leaves
         * mDimIcon null, and a code outside 0 to 3 leaves every name except mReplaceIcon null.
         */
        public AnimationProperty(Context context, int i) {
            this.mContext = context;
            this.mMode = i;
            this.mReplaceIcon = OplusZoomToFlexibleBaseAnimationState.REPLACE_ICON;
            if (i != 0) {
                if (i == 1) {
                    this.mWhole = OplusZoomToFlexibleBaseAnimationState.LEFT_WHOLE;
                    this.mBack = OplusZoomToFlexibleBaseAnimationState.LEFT_BACK;
                    this.mDimBack = OplusZoomToFlexibleBaseAnimationState.LEFT_DIM_FOR_BACK;
                    this.mIcon = OplusZoomToFlexibleBaseAnimationState.LEFT_ICON;
                    this.mDimIcon = OplusZoomToFlexibleBaseAnimationState.LEFT_DIM_FOR_ICON;
                    return;
                } else if (i == 2) {
                    this.mWhole = OplusZoomToFlexibleBaseAnimationState.RIGHT_WHOLE;
                    this.mBack = OplusZoomToFlexibleBaseAnimationState.RIGHT_BACK;
                    this.mDimBack = OplusZoomToFlexibleBaseAnimationState.RIGHT_DIM_FOR_BACK;
                    this.mIcon = OplusZoomToFlexibleBaseAnimationState.RIGHT_ICON;
                    this.mDimIcon = OplusZoomToFlexibleBaseAnimationState.RIGHT_DIM_FOR_ICON;
                    return;
                } else if (i == 3) {
                    this.mWhole = OplusZoomToFlexibleBaseAnimationState.MIDDLE_WHOLE_SURFACE;
                    this.mBack = OplusZoomToFlexibleBaseAnimationState.MIDDLE_BACK_SURFACE;
                    this.mDimBack = OplusZoomToFlexibleBaseAnimationState.MIDDLE_BACK_DIM_SURFACE;
                    this.mIcon = OplusZoomToFlexibleBaseAnimationState.MIDDLE_ICON_SURFACE;
                    return;
                } else {
                    return;
                }
            }
            this.mDimBack = OplusZoomToFlexibleBaseAnimationState.ZOOM_DIM_FOR_BACK;
            this.mIcon = OplusZoomToFlexibleBaseAnimationState.ZOOM_ICON;
        }

        /**
         * Builds the layer tree for one target. A container goes under surfaceControl at layer 1;
         * under it sit a back buffer at layer 0 with a dim child and an icon buffer at layer 1
         * with its own dim child, each i × i. The window crop is then fitted into that square, and
         * the container is placed so the crop covers the on-screen part of mInitialRect. mTaskInfo
         * must be non-null and mSplitScreenController must be set.
         */
        public void initializeAnimationSource(SurfaceSession surfaceSession, SurfaceControl.Transaction transaction, SurfaceControl surfaceControl, int i) {
            this.mTaskSurface = OplusZoomToFlexibleBaseAnimationState.this.mSplitScreenController.getTaskSurface(this.mTaskInfo.taskId);
            transaction.reparent(this.mWholeSurface = OplusFlexibleWindowAnimationUtils.buildContainerSurface(surfaceSession, this.mWhole, "initializeAnimationSource"), surfaceControl).setLayer(this.mWholeSurface, 1);
            this.mBackSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(this.mWholeSurface, i, i, surfaceSession, this.mBack, "initializeAnimationSource");
            // The back buffer is drawn from the task surface with a source rect of mTaskBounds'
            // size and a destination rect of mInitialRect's size, on a WHOLE_BACK_COLOR fill.
            OplusFlexibleWindowAnimationUtils.drawSurface(OplusZoomToFlexibleBaseAnimationState.WHOLE_BACK_COLOR, null, this.mTaskSurface, new Rect(0, 0, this.mTaskBounds.width(), this.mTaskBounds.height()), new Rect(0, 0, this.mInitialRect.width(), this.mInitialRect.height()), i, i, transaction, this.mBackSurface, this.mContext, 0);
            transaction.setLayer(this.mBackSurface, 0);
            this.mDimForBackSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(this.mBackSurface, i, i, surfaceSession, this.mDimBack, "initializeAnimationSource");
            OplusFlexibleWindowAnimationUtils.drawSurface(OplusZoomToFlexibleBaseAnimationState.this.mDimColor, null, null, null, null, i, i, transaction, this.mDimForBackSurface, this.mContext, 0);
            this.mIconSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(this.mWholeSurface, i, i, surfaceSession, this.mIcon, "initializeAnimationSource");
            OplusFlexibleWindowAnimationUtils.drawSurface(0, OplusFlexibleWindowAnimationUtils.generateSurfacePkgNameByUserId(this.mPackage, this.mTaskInfo.userId), null, null, null, i, i, transaction, this.mIconSurface, this.mContext, 0);
            transaction.setLayer(this.mIconSurface, 1);
            this.mDimForIconSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(this.mIconSurface, i, i, surfaceSession, this.mDimIcon, "initializeAnimationSource");
            OplusFlexibleWindowAnimationUtils.drawSurface(Color.parseColor(OplusZoomToFlexibleBaseAnimationState.ICON_DIM_COLOR), null, null, null, null, i, i, transaction, this.mDimForIconSurface, this.mContext, 0);
            adjusInitialCrop(this.mCurrentWindowCrop, this.mInitialRect, i, i, OplusZoomToFlexibleBaseAnimationState.this.mHorizontalLayout.booleanValue(), this.mMode);
            adjustInitialPosition(this.mCurrentPosition, this.mCurrentWindowCrop, this.mInitialRect);
            // The starting look is queued on the outer mAnimationTransaction, not on the
            // transaction parameter: computed crop and position, 33-pixel corners, an opaque back,
            // and every dim and icon layer transparent with no blur.
            OplusZoomToFlexibleBaseAnimationState.this.mAnimationTransaction.setWindowCrop(this.mWholeSurface, this.mCurrentWindowCrop).setPosition(this.mWholeSurface, (float) this.mCurrentPosition.x, (float) this.mCurrentPosition.y).setCornerRadius(this.mWholeSurface, 33.0f).setAlpha(this.mWholeSurface, 1.0f).setAlpha(this.mBackSurface, 1.0f).setAlpha(this.mDimForBackSurface, 0.0f).setBackgroundBlurRadius(this.mDimForBackSurface, 0).setAlpha(this.mIconSurface, 0.0f).setAlpha(this.mDimForIconSurface, 0.0f).setBackgroundBlurRadius(this.mDimForIconSurface, 0);
            // Initial, current and target values are made equal, so a later state-13 retarget
            // after a recover state returns exactly to this look.
            this.mInitialWindowCrop.set(this.mCurrentWindowCrop);
            this.mInitialPosition.set(this.mCurrentPosition);
            this.mTargetWindowCrop.set(this.mCurrentWindowCrop);
            this.mTargetPosition.set(this.mCurrentPosition);
            this.mTargetWholeAlpha = 1.0f;
            this.mCurrentWholeAlpha = 1.0f;
            this.mTargetBackAlpha = 1.0f;
            this.mCurrentBackAlpha = 1.0f;
            this.mTargetDimBackAlpha = 0.0f;
            this.mCurrentDimBackAlpha = 0.0f;
            this.mTargetDimBackBlur = 0;
            this.mCurrentDimBackBlur = 0;
            this.mTargetIconAlpha = 0.0f;
            this.mCurrentIconAlpha = 0.0f;
            this.mTargetDimIconAlpha = 0.0f;
            this.mCurrentDimIconAlpha = 0.0f;
            this.mTargetDimIconBlur = 0;
            this.mCurrentDimIconBlur = 0;
        }

        /**
         * Moves the back dim from under the back surface to the container at layer 2, above the
         * back (0) and the icon (1). It then adds a second icon at layer 3, drawn for package str
         * and starting hidden. Once this icon exists, a replace release in adjustTargetProperty
         * fades it in over a dim at alpha 1. This transaction is applied here, not left to the
         * animator.
         */
        public void addReplaceIcon(String str, int i, SurfaceSession surfaceSession, SurfaceControl.Transaction transaction) {
            transaction.reparent(this.mDimForBackSurface, this.mWholeSurface).setLayer(this.mDimForBackSurface, 2);
            this.mReplaceIconSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(this.mWholeSurface, i, i, surfaceSession, this.mReplaceIcon, "addReplaceIcon");
            OplusFlexibleWindowAnimationUtils.drawSurface(0, str, null, null, null, i, i, transaction, this.mReplaceIconSurface, this.mContext, 0);
            transaction.setLayer(this.mReplaceIconSurface, 3).setAlpha(this.mReplaceIconSurface, 0.0f).apply(true);
        }

        /**
         * Places a crop the size of the on-screen part of rect2 inside an i × i buffer. Horizontal
         * mode 1 example, i 2640, screen 2400 × 1080, rect2 (−200, 100, 800, 900): the visible
         * part is 800 × 800, left = (2640 − 1000) × 0.5 + (1000 − 800) = 1020 and top = (2640 −
         * 800) × 0.5 = 920, giving (1020, 920, 1820, 1720). Mode 2 drops the clipped-size term,
         * and any other mode starts the crop at 0 on the layout axis.
         */
        public void adjusInitialCrop(Rect rect, Rect rect2, int i, int i2, boolean z, int i3) {
            int i4;
            int i5;
            Rect rect3 = new Rect(rect2);
            rect3.intersect(0, 0, OplusZoomToFlexibleBaseAnimationState.this.mScreenWidth, OplusZoomToFlexibleBaseAnimationState.this.mScreenHeight);
            int i6 = 0;
            if (z) {
                if (i3 == 1) {
                    i5 = (int) ((((float) (i - rect2.width())) * OplusZoomToFlexibleBaseAnimationState.DIVIDER_HALF) + ((float) (rect2.width() - rect3.width())));
                } else if (i3 != 2) {
                    i5 = 0;
                } else {
                    i5 = (int) (((float) (i - rect2.width())) * OplusZoomToFlexibleBaseAnimationState.DIVIDER_HALF);
                }
                i4 = (int) (((float) (i2 - rect2.height())) * OplusZoomToFlexibleBaseAnimationState.DIVIDER_HALF);
                i6 = i5;
            } else {
                if (i3 == 1) {
                    i6 = (int) ((((float) (i2 - rect2.height())) * OplusZoomToFlexibleBaseAnimationState.DIVIDER_HALF) + ((float) (rect2.height() - rect3.height())));
                } else if (i3 == 2) {
                    i6 = (int) (((float) (i2 - rect2.height())) * OplusZoomToFlexibleBaseAnimationState.DIVIDER_HALF);
                }
                i4 = i6;
                i6 = (int) (((float) (i - rect2.width())) * OplusZoomToFlexibleBaseAnimationState.DIVIDER_HALF);
            }
            rect.set(i6, i4, rect3.width() + i6, rect3.height() + i4);
        }

        /**
         * Centers a crop of rect2's size in an i × i square; 600 × 800 in 2640 gives (1020, 920,
         * 1620, 1720).
         */
        public void adjustCommonCrop(Rect rect, Rect rect2, int i) {
            int width = (int) (((float) (i - rect2.width())) * OplusZoomToFlexibleBaseAnimationState.DIVIDER_HALF);
            int height = (int) (((float) (i - rect2.height())) * OplusZoomToFlexibleBaseAnimationState.DIVIDER_HALF);
            rect.set(width, height, rect2.width() + width, rect2.height() + height);
        }

        /**
         * Places the container so the crop's top-left lands on the visible top-left of rect2. Crop
         * (1020, 920, …) with visible top-left (0, 100) gives (−1020, −820).
         */
        public void adjustInitialPosition(Point point, Rect rect, Rect rect2) {
            Rect rect3 = new Rect(rect2);
            rect3.intersect(0, 0, OplusZoomToFlexibleBaseAnimationState.this.mScreenWidth, OplusZoomToFlexibleBaseAnimationState.this.mScreenHeight);
            point.set(rect3.left - rect.left, rect3.top - rect.top);
        }

        /**
         * Fits a crop of rect3's size into the square of side i, aligned to rect2 along the layout
         * axis. Vertically, mode 1 aligns bottoms and other modes align tops, with the crop
         * centered horizontally. Horizontally, mode 1 aligns right edges and other modes align
         * left edges, with the crop centered vertically. Horizontal mode 1 with rect2 (1020, 920,
         * 1820, 1720), rect3 1135 × 1034 and i 2640 gives (685, 803, 1820, 1837).
         */
        public void adjustTargetCrop(Rect rect, Rect rect2, Rect rect3, int i) {
            int i2;
            int i3;
            if (!OplusZoomToFlexibleBaseAnimationState.this.mHorizontalLayout.booleanValue()) {
                if (this.mMode == 1) {
                    i2 = rect2.bottom - rect3.height();
                } else {
                    i2 = rect2.top;
                }
                i3 = (int) (((float) (i - rect3.width())) * OplusZoomToFlexibleBaseAnimationState.DIVIDER_HALF);
            } else if (this.mMode == 1) {
                i3 = rect2.right - rect3.width();
                i2 = (int) (((float) (i - rect3.height())) * OplusZoomToFlexibleBaseAnimationState.DIVIDER_HALF);
            } else {
                i3 = rect2.left;
                i2 = (int) (((float) (i - rect3.height())) * OplusZoomToFlexibleBaseAnimationState.DIVIDER_HALF);
            }
            rect.set(i3, i2, rect3.width() + i3, rect3.height() + i2);
        }

        /**
         * Position that puts the crop's top-left at point2 on screen, found as point2 minus the
         * crop's top-left: point2 (32, 23) with crop corner (685, 803) gives (−653, −780).
         */
        public void adjustTargetPosition(Point point, Point point2, Rect rect) {
            point.set(point2.x - rect.left, point2.y - rect.top);
        }

        /**
         * Chooses targets for the state being entered. State 3 moves to the prepare crop with a
         * dimmed, blurred back and the icon shown. In state 5, the left card (mode 1) becomes an
         * icon under an icon dim (0.8, blur 30) and the right card gets a dimmed back; state 7
         * swaps the two roles. States 9 and 11 dim both cards. Mode 3 has no branch for 5 or 7,
         * and unlisted states keep the old targets.
         */
        public void adjustTargetProperty(int i) {
            if (i != 3) {
                if (i != 5) {
                    if (i != 7) {
                        if (i == 9 || i == 11) {
                            this.mTargetWholeAlpha = 1.0f;
                            this.mTargetBackAlpha = 1.0f;
                            this.mTargetDimBackAlpha = 0.75f;
                            this.mTargetDimBackBlur = 300;
                            this.mTargetIconAlpha = 1.0f;
                            this.mTargetDimIconAlpha = 0.0f;
                            this.mTargetDimIconBlur = 0;
                        } else if (i == 13) {
                            // State 13 depends on the state before release. A recover state
                            // returns to the initial crop and look. A start-middle state settles
                            // in the add-third crop with the back dimmed. A replace state does the
                            // same, unless a replace icon was added; then the back and icon hide
                            // behind a dim at alpha 1 while the replace icon fades in.
                            int i2 = OplusZoomToFlexibleBaseAnimationState.this.mBeforeUpState;
                            if (i2 == 10 || i2 == 9) {
                                Slog.d(OplusZoomToFlexibleBaseAnimationState.TAG, "over to recover ");
                                this.mTargetWindowCrop.set(this.mInitialWindowCrop);
                                this.mTargetPosition.set(this.mInitialPosition);
                                this.mTargetWholeAlpha = 1.0f;
                                this.mTargetBackAlpha = 1.0f;
                                this.mTargetDimBackAlpha = 0.0f;
                                this.mTargetDimBackBlur = 0;
                                this.mTargetIconAlpha = 0.0f;
                                this.mTargetDimIconAlpha = 0.0f;
                                this.mTargetDimIconBlur = 0;
                            } else if (i2 == 12 || i2 == 11) {
                                this.mTargetWindowCrop.set(this.mAddThirdWindowCrop);
                                this.mTargetPosition.set(this.mAddThirdPosition);
                                this.mTargetWholeAlpha = 1.0f;
                                this.mTargetBackAlpha = 1.0f;
                                this.mTargetDimBackAlpha = 0.75f;
                                this.mTargetDimBackBlur = 300;
                                this.mTargetIconAlpha = 1.0f;
                                this.mTargetDimIconAlpha = 0.0f;
                                this.mTargetDimIconBlur = 0;
                            } else if (i2 == 5 || i2 == 6 || i2 == 7 || i2 == 8) {
                                this.mTargetWindowCrop.set(this.mAddThirdWindowCrop);
                                this.mTargetPosition.set(this.mAddThirdPosition);
                                if (this.mReplaceIconSurface == null) {
                                    this.mTargetWholeAlpha = 1.0f;
                                    this.mTargetBackAlpha = 1.0f;
                                    this.mTargetDimBackAlpha = 0.75f;
                                    this.mTargetDimBackBlur = 300;
                                    this.mTargetIconAlpha = 1.0f;
                                    this.mTargetDimIconAlpha = 0.0f;
                                    this.mTargetDimIconBlur = 0;
                                } else {
                                    this.mTargetWholeAlpha = 1.0f;
                                    this.mTargetBackAlpha = 0.0f;
                                    this.mTargetDimBackAlpha = 1.0f;
                                    this.mTargetDimBackBlur = 0;
                                    this.mTargetIconAlpha = 0.0f;
                                    this.mTargetDimIconAlpha = 0.0f;
                                    this.mTargetDimIconBlur = 0;
                                    this.mTargetReplaceIconAlpha = 1.0f;
                                }
                            }
                        }
                    } else if (this.mMode == 1) {
                        this.mTargetWholeAlpha = 1.0f;
                        this.mTargetBackAlpha = 1.0f;
                        this.mTargetDimBackAlpha = 0.75f;
                        this.mTargetDimBackBlur = 300;
                        this.mTargetIconAlpha = 1.0f;
                        this.mTargetDimIconAlpha = 0.0f;
                        this.mTargetDimIconBlur = 0;
                    } else if (this.mMode == 2) {
                        this.mTargetWholeAlpha = 1.0f;
                        this.mTargetBackAlpha = 0.0f;
                        this.mTargetDimBackAlpha = 0.0f;
                        this.mTargetDimBackBlur = 0;
                        this.mTargetIconAlpha = 1.0f;
                        this.mTargetDimIconAlpha = 0.8f;
                        this.mTargetDimIconBlur = 30;
                    }
                } else if (this.mMode == 1) {
                    this.mTargetWholeAlpha = 1.0f;
                    this.mTargetBackAlpha = 0.0f;
                    this.mTargetDimBackAlpha = 0.0f;
                    this.mTargetDimBackBlur = 0;
                    this.mTargetIconAlpha = 1.0f;
                    this.mTargetDimIconAlpha = 0.8f;
                    this.mTargetDimIconBlur = 30;
                } else if (this.mMode == 2) {
                    this.mTargetWholeAlpha = 1.0f;
                    this.mTargetBackAlpha = 1.0f;
                    this.mTargetDimBackAlpha = 0.75f;
                    this.mTargetDimBackBlur = 300;
                    this.mTargetIconAlpha = 1.0f;
                    this.mTargetDimIconAlpha = 0.0f;
                    this.mTargetDimIconBlur = 0;
                }
            } else {
                this.mTargetWindowCrop.set(this.mPrepareWindowCrop);
                this.mTargetPosition.set(this.mPreparePosition);
                this.mTargetWholeAlpha = 1.0f;
                this.mTargetBackAlpha = 1.0f;
                this.mTargetDimBackAlpha = 0.75f;
                this.mTargetDimBackBlur = 300;
                this.mTargetIconAlpha = 1.0f;
                this.mTargetDimIconAlpha = 0.0f;
                this.mTargetDimIconBlur = 0;
            }
            // Taking the snapshot after the targets change means a retarget in mid-flight starts
            // from where the layers currently are, instead of jumping back to their previous
            // start.
            this.mTmpCurrentWindowCrop.set(this.mCurrentWindowCrop);
            this.mTmpCurrentPosition.set(this.mCurrentPosition);
            this.mTmpCurrentWholeAlpha = this.mCurrentWholeAlpha;
            this.mTmpCurrentBackAlpha = this.mCurrentBackAlpha;
            this.mTmpCurrentDimBackAlpha = this.mCurrentDimBackAlpha;
            this.mTmpCurrentDimBackBlur = this.mCurrentDimBackBlur;
            this.mTmpCurrentIconAlpha = this.mCurrentIconAlpha;
            this.mTmpCurrentDimIconAlpha = this.mCurrentDimIconAlpha;
            this.mTmpCurrentDimIconBlur = this.mCurrentDimIconBlur;
            this.mTmpCurrentReplaceIconAlpha = this.mCurrentReplaceIconAlpha;
        }

        /**
         * Returns the largest remaining gap between current and target values, scaled so each term
         * is roughly 0 to 1. Pixel gaps are doubled and divided by the screen width, alphas are
         * used as they are, back blur is divided by 300 and icon blur by 30. On a 1080-wide
         * screen, a crop-left gap of 270 gives 0.5, and a back-blur gap of 150 also gives 0.5.
         */
        public float calculateProgress() {
            float abs = ((float) (Math.abs(this.mTargetPosition.x - this.mCurrentPosition.x) * 2)) / ((float) OplusZoomToFlexibleBaseAnimationState.this.mScreenWidth);
            float abs2 = ((float) (Math.abs(this.mTargetWindowCrop.left - this.mCurrentWindowCrop.left) * 2)) / ((float) OplusZoomToFlexibleBaseAnimationState.this.mScreenWidth);
            if (!(abs > abs2)) {
                abs = abs2;
            }
            float abs3 = ((float) (Math.abs(this.mTargetWindowCrop.top - this.mCurrentWindowCrop.top) * 2)) / ((float) OplusZoomToFlexibleBaseAnimationState.this.mScreenWidth);
            if (abs > abs3) {
                abs3 = abs;
            }
            float abs4 = ((float) (Math.abs(this.mTargetWindowCrop.right - this.mCurrentWindowCrop.right) * 2)) / ((float) OplusZoomToFlexibleBaseAnimationState.this.mScreenWidth);
            if (abs3 > abs4) {
                abs4 = abs3;
            }
            float abs5 = ((float) (Math.abs(this.mTargetWindowCrop.bottom - this.mCurrentWindowCrop.bottom) * 2)) / ((float) OplusZoomToFlexibleBaseAnimationState.this.mScreenWidth);
            if (abs4 > abs5) {
                abs5 = abs4;
            }
            float abs6 = Math.abs(this.mTargetWholeAlpha - this.mCurrentWholeAlpha);
            if (abs5 > abs6) {
                abs6 = abs5;
            }
            float abs7 = Math.abs(this.mTargetBackAlpha - this.mCurrentBackAlpha);
            if (abs6 > abs7) {
                abs7 = abs6;
            }
            float abs8 = Math.abs(this.mTargetDimBackAlpha - this.mCurrentDimBackAlpha);
            if (abs7 > abs8) {
                abs8 = abs7;
            }
            float abs9 = Math.abs((float) (this.mTargetDimBackBlur - this.mCurrentDimBackBlur)) / 300.0f;
            if (abs8 > abs9) {
                abs9 = abs8;
            }
            float abs10 = Math.abs(this.mTargetIconAlpha - this.mCurrentIconAlpha);
            if (abs9 > abs10) {
                abs10 = abs9;
            }
            float abs11 = Math.abs(this.mTargetDimIconAlpha - this.mCurrentDimIconAlpha);
            if (abs10 > abs11) {
                abs11 = abs10;
            }
            float abs12 = Math.abs((float) (this.mTargetDimIconBlur - this.mCurrentDimIconBlur)) / 30.0f;
            if (abs11 > abs12) {
                abs12 = abs11;
            }
            float abs13 = Math.abs(this.mTargetReplaceIconAlpha - this.mCurrentReplaceIconAlpha);
            return abs12 > abs13 ? abs12 : abs13;
        }

        /**
         * Writes the crop and the container position for fraction f when each differs from its
         * snapshot. The icon and replace icon are recentered on the crop with mDisplayMaxLength as
         * their side: crop (1020, 920, 1820, 1720) with side 2640 places them at (100, 0), whose
         * center (1420, 1320) matches the crop's center. mIconSurfacePoint keeps that offset.
         */
        public void changeCropAndPosition(float f, SurfaceControl.Transaction transaction) {
            Rect rect = new Rect();
            Point point = new Point();
            if (!this.mTargetWindowCrop.equals(this.mTmpCurrentWindowCrop)) {
                rect.set((int) OplusFlexibleWindowAnimationUtils.calculationStep(f, (float) this.mTargetWindowCrop.left, (float) this.mTmpCurrentWindowCrop.left), (int) OplusFlexibleWindowAnimationUtils.calculationStep(f, (float) this.mTargetWindowCrop.top, (float) this.mTmpCurrentWindowCrop.top), (int) OplusFlexibleWindowAnimationUtils.calculationStep(f, (float) this.mTargetWindowCrop.right, (float) this.mTmpCurrentWindowCrop.right), (int) OplusFlexibleWindowAnimationUtils.calculationStep(f, (float) this.mTargetWindowCrop.bottom, (float) this.mTmpCurrentWindowCrop.bottom));
                transaction.setWindowCrop(this.mWholeSurface, rect);
                this.mCurrentWindowCrop.set(rect);
                int i = (int) (((float) (this.mCurrentWindowCrop.left + this.mCurrentWindowCrop.right - OplusZoomToFlexibleBaseAnimationState.this.mDisplayMaxLength)) * 0.5f);
                int i2 = (int) (((float) (this.mCurrentWindowCrop.top + this.mCurrentWindowCrop.bottom - OplusZoomToFlexibleBaseAnimationState.this.mDisplayMaxLength)) * 0.5f);
                transaction.setPosition(this.mIconSurface, (float) i, (float) i2);
                this.mIconSurfacePoint.set(i, i2);
                if (this.mReplaceIconSurface != null) {
                    transaction.setPosition(this.mReplaceIconSurface, (float) i, (float) i2);
                }
            }
            if (!this.mTargetPosition.equals(this.mTmpCurrentPosition)) {
                point.set((int) OplusFlexibleWindowAnimationUtils.calculationStep(f, (float) this.mTargetPosition.x, (float) this.mTmpCurrentPosition.x), (int) OplusFlexibleWindowAnimationUtils.calculationStep(f, (float) this.mTargetPosition.y, (float) this.mTmpCurrentPosition.y));
                transaction.setPosition(this.mWholeSurface, (float) point.x, (float) point.y);
                this.mCurrentPosition.set(point);
            }
        }

        /**
         * Applies fraction f to each property whose target differs from its snapshot, writing the
         * layer and the matching current value. Properties that are unchanged are not written, so
         * a layer a mode never built is left alone as long as its target equals its snapshot.
         */
        public void changeProperty(float f, SurfaceControl.Transaction transaction) {
            changeCropAndPosition(f, transaction);
            if (this.mTargetWholeAlpha != this.mTmpCurrentWholeAlpha) {
                float calculationStep = OplusFlexibleWindowAnimationUtils.calculationStep(f, this.mTargetWholeAlpha, this.mTmpCurrentWholeAlpha);
                // While dropping in state 13, the zoom card's whole alpha is a third of the
                // computed step (0.6 becomes 0.2), and that reduced value is what the next
                // snapshot starts from.
                if (OplusZoomToFlexibleBaseAnimationState.this.getState() == 13 && this.mMode == 0) {
                    calculationStep /= 3.0f;
                }
                transaction.setAlpha(this.mWholeSurface, calculationStep);
                this.mCurrentWholeAlpha = calculationStep;
            }
            if (this.mTargetBackAlpha != this.mTmpCurrentBackAlpha) {
                float calculationStep2 = OplusFlexibleWindowAnimationUtils.calculationStep(f, this.mTargetBackAlpha, this.mTmpCurrentBackAlpha);
                // In the same state, the back alpha of the left and right cards is likewise cut to
                // a third once a replace icon exists.
                if (OplusZoomToFlexibleBaseAnimationState.this.getState() == 13 && (this.mMode == 1 || this.mMode == 2) && this.mReplaceIconSurface != null) {
                    calculationStep2 /= 3.0f;
                }
                // The zoom card leaves its back unset when task info is null, and a removed
                // surface is no longer valid, so only a valid back is written; the current value
                // still moves forward.
                if (this.mBackSurface != null && this.mBackSurface.isValid()) {
                    transaction.setAlpha(this.mBackSurface, calculationStep2);
                }
                this.mCurrentBackAlpha = calculationStep2;
            }
            if (this.mTargetDimBackAlpha != this.mTmpCurrentDimBackAlpha) {
                float calculationStep3 = OplusFlexibleWindowAnimationUtils.calculationStep(f, this.mTargetDimBackAlpha, this.mTmpCurrentDimBackAlpha);
                transaction.setAlpha(this.mDimForBackSurface, calculationStep3);
                this.mCurrentDimBackAlpha = calculationStep3;
            }
            if (this.mTargetDimBackBlur != this.mTmpCurrentDimBackBlur) {
                int dimBackBlur = (int) OplusFlexibleWindowAnimationUtils.calculationStep(f, (float) this.mTargetDimBackBlur, (float) this.mTmpCurrentDimBackBlur);
                transaction.setBackgroundBlurRadius(this.mDimForBackSurface, dimBackBlur);
                this.mCurrentDimBackBlur = dimBackBlur;
            }
            if (this.mTargetIconAlpha != this.mTmpCurrentIconAlpha) {
                float calculationStep4 = OplusFlexibleWindowAnimationUtils.calculationStep(f, this.mTargetIconAlpha, this.mTmpCurrentIconAlpha);
                transaction.setAlpha(this.mIconSurface, calculationStep4);
                this.mCurrentIconAlpha = calculationStep4;
            }
            if (this.mTargetDimIconAlpha != this.mTmpCurrentDimIconAlpha) {
                float calculationStep5 = OplusFlexibleWindowAnimationUtils.calculationStep(f, this.mTargetDimIconAlpha, this.mTmpCurrentDimIconAlpha);
                transaction.setAlpha(this.mDimForIconSurface, calculationStep5);
                if (this.mMode == 1 || this.mMode == 2) {
                    // Tips alpha follows the icon dim scaled by 1/0.8, so the tips are fully
                    // opaque when the dim reaches its 0.8 target. For modes 1 and 2, initialTips
                    // must have run before this dim animates.
                    transaction.setAlpha(this.mTipsSurface, calculationStep5 / 0.8f);
                }
                this.mCurrentDimIconAlpha = calculationStep5;
            }
            if (this.mTargetDimIconBlur != this.mTmpCurrentDimIconBlur) {
                int dimIconBlur = (int) OplusFlexibleWindowAnimationUtils.calculationStep(f, (float) this.mTargetDimIconBlur, (float) this.mTmpCurrentDimIconBlur);
                transaction.setBackgroundBlurRadius(this.mDimForIconSurface, dimIconBlur);
                this.mCurrentDimIconBlur = dimIconBlur;
            }
            if (this.mTargetReplaceIconAlpha != this.mTmpCurrentReplaceIconAlpha) {
                float calculationStep6 = OplusFlexibleWindowAnimationUtils.calculationStep(f, this.mTargetReplaceIconAlpha, this.mTmpCurrentReplaceIconAlpha);
                transaction.setAlpha(this.mReplaceIconSurface, calculationStep6);
                this.mCurrentReplaceIconAlpha = calculationStep6;
            }
        }

        /**
         * Derives the prepare crop from the initial crop and the outer mPrepareCrop size, then the
         * position that puts it at the left or right prepare point. initialPrepareArea and
         * initializeAnimationSource must run first.
         */
        public void initialCropAndPosition() {
            adjustTargetCrop(this.mPrepareWindowCrop, this.mInitialWindowCrop, OplusZoomToFlexibleBaseAnimationState.this.mPrepareCrop, OplusZoomToFlexibleBaseAnimationState.this.mDisplayMaxLength);
            adjustTargetPosition(this.mPreparePosition, this.mMode == 1 ? OplusZoomToFlexibleBaseAnimationState.this.mPrepareLeftPosition : OplusZoomToFlexibleBaseAnimationState.this.mPrepareRightPosition, this.mPrepareWindowCrop);
        }

        /**
         * Hosts an inflated tips layout in its own SurfaceControlViewHost and reparents the
         * resulting surface into the container at layer 2, at alpha 0 until changeProperty raises
         * it together with the icon dim. It reads mPrepareWindowCrop, so initialCropAndPosition
         * must run first.
         */
        public void initialTips() {
            Slog.d(OplusZoomToFlexibleBaseAnimationState.TAG, "initialize tips begin");
            this.mTipsTopOffer = (int) (OplusZoomToFlexibleBaseAnimationState.this.mPrepareCrop.height() * 0.117f);
            this.mTipsViewHost = new SurfaceControlViewHost(this.mContext, this.mContext.getDisplay(), (IBinder) null);
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this.mContext).inflate(R.layout.oplus_flexible_replace_tips_layout, null);
            TextView textView = (TextView) linearLayout.findViewById(R.id.flexible_replace_tips_text);
            textView.setTextColor((OplusZoomToFlexibleBaseAnimationState.this.mUiMode & 32) != 0 ? this.mContext.getResources().getColor(R.color.flexible_enter_split_text_color_night) : -1);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(-2, -2, 2038, 24, -3);
            // The layout is 0.49 of the prepare width and the full prepare height, so 1135 × 1034
            // gives 556 × 1034.
            layoutParams.width = (int) (0.49f * ((float) OplusZoomToFlexibleBaseAnimationState.this.mPrepareCrop.width()));
            layoutParams.height = OplusZoomToFlexibleBaseAnimationState.this.mPrepareCrop.height();
            layoutParams.setTitle("replaceTips");
            layoutParams.token = new Binder();
            this.mTipsViewHost.setView(linearLayout, layoutParams);
            SurfaceControlViewHost.SurfacePackage surfacePackage = this.mTipsViewHost.getSurfacePackage();
            // If no surface package comes back, mTipsSurface keeps its previous value.
            if (surfacePackage != null) {
                this.mTipsSurface = surfacePackage.getSurfaceControl();
            }
            // Inset by half of the remaining 0.51 of the width: (int)(1135 × 0.51 × 0.5) = 289, so
            // a 556-pixel tips view leaves 289 pixels on the left and 290 on the right.
            int width = (int) (((float) OplusZoomToFlexibleBaseAnimationState.this.mPrepareCrop.width()) * 0.51f * 0.5f);
            OplusZoomToFlexibleBaseAnimationState.this.mAnimationTransaction.reparent(this.mTipsSurface, this.mWholeSurface).show(this.mTipsSurface).setLayer(this.mTipsSurface, 2).setAlpha(this.mTipsSurface, 0.0f).setPosition(this.mTipsSurface, (float) (this.mPrepareWindowCrop.left + width), (float) (this.mPrepareWindowCrop.top + this.mTipsTopOffer));
            Slog.d(OplusZoomToFlexibleBaseAnimationState.TAG, "initialize tips over");
        }

        /**
         * Queues removal, on the shared transaction, of each surface of this target that is still
         * valid; nothing is applied here. The tips host is released, and its surface removed, only
         * when a host was created.
         */
        public void resetAll() {
            SurfaceControl surfaceControl = this.mWholeSurface;
            if (surfaceControl != null && surfaceControl.isValid()) {
                OplusZoomToFlexibleBaseAnimationState.this.mAnimationTransaction.remove(this.mWholeSurface);
            }
            SurfaceControl surfaceControl2 = this.mBackSurface;
            if (surfaceControl2 != null && surfaceControl2.isValid()) {
                OplusZoomToFlexibleBaseAnimationState.this.mAnimationTransaction.remove(this.mBackSurface);
            }
            SurfaceControl surfaceControl3 = this.mDimForBackSurface;
            if (surfaceControl3 != null && surfaceControl3.isValid()) {
                OplusZoomToFlexibleBaseAnimationState.this.mAnimationTransaction.remove(this.mDimForBackSurface);
            }
            SurfaceControl surfaceControl4 = this.mIconSurface;
            if (surfaceControl4 != null && surfaceControl4.isValid()) {
                OplusZoomToFlexibleBaseAnimationState.this.mAnimationTransaction.remove(this.mIconSurface);
            }
            SurfaceControl surfaceControl5 = this.mReplaceIconSurface;
            if (surfaceControl5 != null && surfaceControl5.isValid()) {
                OplusZoomToFlexibleBaseAnimationState.this.mAnimationTransaction.remove(this.mReplaceIconSurface);
            }
            SurfaceControl surfaceControl6 = this.mDimForIconSurface;
            if (surfaceControl6 != null && surfaceControl6.isValid()) {
                OplusZoomToFlexibleBaseAnimationState.this.mAnimationTransaction.remove(this.mDimForIconSurface);
            }
            SurfaceControlViewHost surfaceControlViewHost = this.mTipsViewHost;
            if (surfaceControlViewHost != null) {
                surfaceControlViewHost.release();
                SurfaceControl surfaceControl7 = this.mTipsSurface;
                if (surfaceControl7 != null && surfaceControl7.isValid()) {
                    OplusZoomToFlexibleBaseAnimationState.this.mAnimationTransaction.remove(this.mTipsSurface);
                }
            }
        }

        /**
         * Turns a target screen rect into the add-third crop and position. The rect is clipped to
         * the screen and centered in the mDisplayMaxLength square, and the container is placed so
         * the crop lands on the clipped rect. (100, 200, 700, 1000) with side 2640 gives crop
         * (1020, 920, 1620, 1720) and position (−920, −720). The log reads mTaskInfo, so it must
         * be set.
         */
        public void setRectInfo(Rect rect) {
            Rect rect2 = new Rect(rect);
            rect2.intersect(0, 0, OplusZoomToFlexibleBaseAnimationState.this.mScreenWidth, OplusZoomToFlexibleBaseAnimationState.this.mScreenHeight);
            adjustCommonCrop(this.mAddThirdWindowCrop, rect2, OplusZoomToFlexibleBaseAnimationState.this.mDisplayMaxLength);
            adjustTargetPosition(this.mAddThirdPosition, new Point(rect2.left, rect2.top), this.mAddThirdWindowCrop);
            Slog.d(OplusZoomToFlexibleBaseAnimationState.TAG, "setRectInfo windowCrop:" + this.mAddThirdWindowCrop + " position:" + this.mAddThirdPosition + " for:" + this.mTaskInfo.baseIntent);
        }
    }

    /**
     * Clears the vibration tracking, then reads the display size before building the zoom layers,
     * because the zoom setup sizes its dim buffer with mDisplayMaxLength.
     */
    public void prepareAnimationSource() {
        this.mLastVibrateState = 0;
        getDisplayInfo();
        initializeZoomAnimationSource();
    }

    /**
     * Reports whether the drag has reached a settled target. In states 3 and 4 the answer depends
     * on the last pointer coordinate along the layout axis: with thresholds 912 and 1488, x 900 or
     * 1500 returns true and x 1000 returns false. States 5 to 14 always return true, and every
     * other state returns false.
     */
    public boolean getLastDrag() {
        int state = getState();
        Slog.d(TAG, "getLastDrag nowState:" + state + " mBeforeUpState:" + this.mBeforeUpState + " lastX:" + this.mLastX + " lastY:" + this.mLastY + " horizontalLayout:" + this.mHorizontalLayout + " leftReplace:" + this.mLeftReplace + " rightReplace:" + this.mRightReplace);
        if (state == 3 || state == 4) {
            if (this.mHorizontalLayout.booleanValue()) {
                int i = this.mLastX;
                if (i <= this.mLeftReplace || i >= this.mRightReplace) {
                    return true;
                }
                return false;
            } else {
                int i2 = this.mLastY;
                if (i2 <= this.mLeftReplace || i2 >= this.mRightReplace) {
                    return true;
                }
                return false;
            }
        }
        return state == 5 || state == 6 || state == 7 || state == 8 || state == 9 || state == 10 || state == 11 || state == 12 || state == 13 || state == 14;
    }

    /**
     * Like getLastDrag, but only state 4 uses the pointer thresholds. States 3, 9 and 10 return
     * false. States 13 and 14 return true unless the state before release was 9 or 10.
     */
    public boolean needStopPhysicsAnimation() {
        int state = getState();
        Slog.d(TAG, "needStopPhysicsAnimation nowState:" + state + " mBeforeUpState:" + this.mBeforeUpState + " lastX:" + this.mLastX + " lastY:" + this.mLastY + " horizontalLayout:" + this.mHorizontalLayout + " leftReplace:" + this.mLeftReplace + " rightReplace:" + this.mRightReplace);
        if (state == 4) {
            if (this.mHorizontalLayout.booleanValue()) {
                int i2 = this.mLastX;
                if (i2 <= this.mLeftReplace || i2 >= this.mRightReplace) {
                    return true;
                }
                return false;
            } else {
                int i3 = this.mLastY;
                if (i3 <= this.mLeftReplace || i3 >= this.mRightReplace) {
                    return true;
                }
                return false;
            }
        }
        if (state == 5 || state == 6 || state == 7 || state == 8 || state == 11 || state == 12) {
            return true;
        }
        if (state == 13 || state == 14) {
            int i = this.mBeforeUpState;
            return i != 10 && i != 9;
        }
        return false;
    }

    /**
     * Caches the screen size from the display layout; 1080 × 2400 gives mDisplayMaxLength =
     * (int)(2400 × 1.1) = 2640.
     */
    private void getDisplayInfo() {
        this.mDisplayLayout = ZoomDisplayController.getInstance().getDisplayLayout();
        this.mScreenWidth = this.mDisplayLayout.width();
        this.mScreenHeight = this.mDisplayLayout.height();
        this.mDisplayMaxLength = (int) (((float) Math.max(this.mScreenWidth, this.mScreenHeight)) * 1.1f);
    }

    /**
     * mZoomAnimation must be assigned before initializeAnimationSource runs, because that method
     * reads the field.
     */
    private void initializeZoomAnimationSource() {
        Log.d(TAG, "initializeZoomAnimationSource begin");
        this.mZoomAnimation = new ZoomAnimationProperty(this.mContext, 0);
        this.mZoomAnimation.initializeAnimationSource(this.mSurfaceSession, this.mAnimationTransaction, this.mDisplayMaxLength);
    }

    /**
     * Caches uiMode, which selects the dark zoom dim and tips text color, derives the back dim
     * color from it, then starts the zoom_flexible thread. It does not create mAnimationHandler.
     */
    public void initAnimationThread() {
        this.mUiMode = this.mContext.getResources().getConfiguration().uiMode;
        this.mDimColor = OplusFlexibleWindowAnimationUtils.getBackColor(this.mUiMode);
        this.mAnimationThread = new HandlerThread(ANIMATION_THREAD);
        this.mAnimationThread.start();
    }

    /**
     * Computes the prepare card size, its left and right screen points, and the replace
     * thresholds; z chooses an arrangement along x (true) or y (false). With true on 2400 × 1080:
     * crop 1135 × 1034, points (32, 23) and (1232, 23), thresholds 912 and 1488. With false on
     * 1080 × 2400: crop 1034 × 1135, points (23, 32) and (23, 1232), with the same thresholds
     * along y. getDisplayInfo must run first.
     */
    public void initialPrepareArea(boolean z) {
        this.mToFlexible = new Rect((int) (((float) this.mScreenWidth) * TO_FLEXIBLE_LEFT_RATIO), (int) (((float) this.mScreenHeight) * TO_FLEXIBLE_TOP_RATIO), (int) (((float) this.mScreenWidth) * TO_FLEXIBLE_RIGHT_RATIO), (int) (((float) this.mScreenHeight) * 0.98f));
        if (z) {
            this.mPrepareCrop.set(0, 0, (int) (((float) this.mScreenWidth) * PREPARE_WIDTH_RATIO), (int) (((float) this.mScreenHeight) * PREPARE_HEIGHT_RATIO));
            this.mPrepareLeftPosition.set((int) (((((float) this.mScreenWidth) * DIVIDER_HALF) - ((float) this.mPrepareCrop.width())) * DIVIDER_HALF), (int) (((float) (this.mScreenHeight - this.mPrepareCrop.height())) * DIVIDER_HALF));
            Point point = this.mPrepareRightPosition;
            int i = (int) ((((float) this.mScreenWidth) * DIVIDER_HALF) + ((float) this.mPrepareLeftPosition.x));
            Point point2 = this.mPrepareLeftPosition;
            point.set(i, point2.y);
            this.mLeftReplace = (int) (((float) this.mScreenWidth) * 0.38f);
            this.mRightReplace = (int) (((float) this.mScreenWidth) * RIGHT_REPLACE_RATIO);
            return;
        }
        this.mPrepareCrop.set(0, 0, (int) (((float) this.mScreenWidth) * PREPARE_HEIGHT_RATIO), (int) (((float) this.mScreenHeight) * PREPARE_WIDTH_RATIO));
        this.mPrepareLeftPosition.set((int) (((float) (this.mScreenWidth - this.mPrepareCrop.width())) * DIVIDER_HALF), (int) (((((float) this.mScreenHeight) * DIVIDER_HALF) - ((float) this.mPrepareCrop.height())) * DIVIDER_HALF));
        Point point3 = this.mPrepareRightPosition;
        Point point4 = this.mPrepareLeftPosition;
        point3.set(point4.x, (int) (((float) point4.y) + (((float) this.mScreenHeight) * DIVIDER_HALF)));
        this.mLeftReplace = (int) (((float) this.mScreenHeight) * 0.38f);
        this.mRightReplace = (int) (((float) this.mScreenHeight) * RIGHT_REPLACE_RATIO);
    }

    /**
     * Cancels a started, running or paused transfer animator and removes its update listeners, so
     * no further frames write the layers. The field is cleared even when nothing was running.
     */
    public void cancleCurrentAnimation() {
        if (isCurrentAnimationRun()) {
            this.mCurrentTransferAnimation.cancel();
            this.mCurrentTransferAnimation.removeAllUpdateListeners();
        }
        this.mCurrentTransferAnimation = null;
    }

    /**
     * Starts a clone of mNextTransferAnimation, which must be non-null. The clone keeps its
     * listeners, and clearing the field leaves room for the next animator to be prepared.
     */
    public void startNextAnimation() {
        this.mCancleCurrentAnimation = false;
        this.mCurrentTransferAnimation = this.mNextTransferAnimation.clone();
        this.mNextTransferAnimation = null;
        this.mCurrentTransferAnimation.start();
    }

    /**
     * An animator that has started but is still waiting out its start delay, or one that is
     * paused, also counts as running, so cancleCurrentAnimation stops those too.
     */
    public boolean isCurrentAnimationRun() {
        ValueAnimator valueAnimator = this.mCurrentTransferAnimation;
        return valueAnimator != null && (valueAnimator.isStarted() || this.mCurrentTransferAnimation.isPaused() || this.mCurrentTransferAnimation.isRunning());
    }

    /**
     * Does nothing while mAnimationHandler is null.
     */
    public void removeRecoverZoom() {
        Handler handler = this.mAnimationHandler;
        if (handler != null && handler.hasCallbacks(this.mRecoverZoom)) {
            this.mAnimationHandler.removeCallbacks(this.mRecoverZoom);
        }
    }

    /**
     * Requires mAnimationHandler; the fade runs on that handler's thread.
     */
    public void hideWholeSurface() {
        this.mAnimationHandler.post(this.mToHideWholeSurface);
    }

    /**
     * Clears the vibration tracking and queues removal of the zoom dim and icon, but only when
     * both are non-null and valid; the root leash stays in place. mZoomAnimation must already
     * exist.
     */
    public void resetAll() {
        Log.d(TAG, "resetAll");
        this.mLastVibrateState = 0;
        ZoomAnimationProperty zoomAnimationProperty = this.mZoomAnimation;
        SurfaceControl surfaceControl = zoomAnimationProperty.mDimForBackSurface;
        if (surfaceControl != null && zoomAnimationProperty.mIconSurface != null && surfaceControl.isValid() && this.mZoomAnimation.mIconSurface.isValid()) {
            this.mAnimationTransaction.remove(this.mZoomAnimation.mDimForBackSurface).remove(this.mZoomAnimation.mIconSurface);
        }
    }

    /**
     * True only for a non-null property whose back dim surface exists and is valid.
     */
    public boolean isAnimationPropertyLegally(AnimationProperty animationProperty) {
        SurfaceControl surfaceControl;
        return (animationProperty == null || (surfaceControl = animationProperty.mDimForBackSurface) == null || !surfaceControl.isValid()) ? false : true;
    }

    /**
     * Vibrates once on entering state 5, 7, 9 or 11; repeated calls in the same state do nothing.
     * The sequence 5, 5, 6, 5 vibrates only on the first 5, because 6 does not update the tracked
     * state.
     */
    public void vibrateIfNeed() {
        if ((getState() == 9 || getState() == 5 || getState() == 7 || getState() == 11) && this.mLastVibrateState != getState()) {
            this.mLastVibrateState = getState();
            vibrateWidthSpecilEffect(0);
        }
    }

    /**
     * Uses the linear motor with effect type i when that feature is present, and otherwise a
     * single 50 ms waveform. Any exception is logged and swallowed.
     */
    public void vibrateWidthSpecilEffect(int i) {
        try {
            // Skip when haptic feedback is disabled for the current user
            if (Settings.System.getIntForUser(this.mContext.getContentResolver(), "haptic_feedback_enabled", 0, -2) == 0) {
                return;
            }
            if (OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.vibrator_lmvibrator")) {
                WaveformEffect build = new WaveformEffect.Builder().setEffectType(i).setAsynchronous(true).build();
                Slog.d(TAG, "LinearmotorVibrator mLinearmotorVibrator : " + this.mLinearmotorVibrator + " , effect : " + build);
                LinearmotorVibrator linearmotorVibrator = this.mLinearmotorVibrator;
                // When the feature is present but the motor or the effect is missing, nothing
                // vibrates, and the code does not fall back to mVibrator.
                if (linearmotorVibrator != null && build != null) {
                    linearmotorVibrator.vibrate(build);
                    return;
                }
                return;
            }
            this.mVibrator.vibrate(VibrationEffect.createWaveform(VIBRATER_ONCE, -1));
        } catch (Exception e) {
            Slog.e(TAG, " vibrateWidthSpecilEffect vibrator exception ");
        }
    }

    public void changeToState(int i) {
    }

    public void setDownPosition(int i, int i2) {
        this.mDownX = i;
        this.mDownY = i2;
    }

    /**
     * Reads under mLock, so a value written by setState on another thread is seen.
     */
    public int getState() {
        int i;
        synchronized (this.mLock) {
            i = this.mState;
        }
        return i;
    }

    /**
     * Logs every change with a new Throwable, so the log carries the caller's stack trace.
     */
    public void setState(int i) {
        Log.d(TAG, "setState:" + i, new Throwable());
        synchronized (this.mLock) {
            this.mState = i;
        }
    }

    /**
     * Sends state i as the message's what to mAnimationHandler, which must exist; the message is
     * handled on that handler's thread.
     */
    public void sendStateMessage(int i) {
        Message obtainMessage = this.mAnimationHandler.obtainMessage();
        obtainMessage.what = i;
        Slog.d(TAG, "sendStateMessage:" + i);
        this.mAnimationHandler.sendMessage(obtainMessage);
    }

    public void handleUp(int i, int i2) {
        this.mLastX = i;
        this.mLastY = i2;
    }

    public void handleMove(int i, int i2) {
        this.mLastX = i;
        this.mLastY = i2;
    }

    /**
     * Height of the navigation-bar insets in the maximum window metrics, counted even while the
     * bar is hidden; 0 when no metrics are returned.
     */
    public int getNavBarHeight() {
        WindowMetrics maximumWindowMetrics = this.mWm.getMaximumWindowMetrics();
        if (maximumWindowMetrics == null) {
            return 0;
        }
        return maximumWindowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()).toRect().height();
    }

    public int getBeforeUpState() {
        Slog.d(TAG, "getBeforeUpState :" + this.mBeforeUpState);
        return this.mBeforeUpState;
    }
}
