/*
 * Provides the shared base for drag-zoom animations: fixed state codes, layout distances and
 * surface helpers, plus a nested recorder that tracks the touch point, the surfaces and the
 * current animation state during a drag. The constructor loads the persisted remind setting into
 * the static flag on OplusZoomAnimationControlThread, which isInRemindMode reads and setRemindMode
 * rewrites along with the secure setting. mRecorder must be assigned before initDisplayInfo or
 * getLastDragToSplit runs, because both dereference it and this class does not assign it.
 * initDisplayInfo reads the display size and seeds the recorder with the down point and the
 * current zoom scale, after which setMovePosition keeps the same grab point under the finger. The
 * recorder's transferToState and setAnimationState move from a resting state to its transfer state
 * one number above it and call prepareTransferAnimation, which is empty here.
 */
package com.oplus.zoom.draganimation;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.GraphicBuffer;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Slog;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.SurfaceSession;

import com.android.wm.shell.common.DisplayLayout;
import com.android.wm.shell.splitscreen.OplusMultiWindowUtils;
import com.android.wm.shell.splitscreen.SplitScreenController;
import com.oplus.splitscreen.DividerUtils;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomUtil;
import com.oplus.zoom.zoomstate.ZoomStateManager;

/**
 * Description: This class manager the drag zoom animation.
 * This class details as below:
 * <01> Base class animation state define, ex: finish drag etc
 * <02> Basic static value &  variable
 * <03> basic function
 */
public class OplusDragZoomBaseAnimationManager {
    /**
     * Key in Settings.Secure for the remind setting; both the constructor and setRemindMode map it
     * with mode == 0, so 0 means remind on and any other value means remind off.
     */
    private static final String REMIND_MODE = "remind_mode";

    private static final String TAG = "OplusDragZoomBaseAnimationManager";

    // used to control the animation
    protected final SurfaceControl.Transaction mAnimationTransaction = new SurfaceControl.Transaction();

    // This info record the down info.
    protected OplusDragZoomAnimationStateRecorder mRecorder;

    //======================== static value for default init animation
    // state===========================
    protected static final int INVALID_TASK_ID = -1;  // invalid task id(avoid 0 value)

    /*========================= base state(initial, prepare, prepare over) ========================*/
    public static final int INITIAL_STATE = 0; // state for prepare to init
    public static final int PREPARE_STATE = 1; // state for start animation
    public static final int PREPARE_OVER_STATE = 2; // state for start animation is over

    /*========================= drag state ========================*/
    private static final int INITIAL_DRAGSTATE = -1;  // state for define prepare for drag
    protected static final int RELATIVE_LAYER = 1;  // used to set animation layer

    // normal zoom state
    protected static final int ZOOM_NO_REMIND_STATE = 3;  // not need to remind state
    /**
     * Each resting state is paired with a TO_ state exactly one higher (3/4, 5/6 up to 19/20);
     * setAnimationState relies on this by storing the requested state plus one, so asking for
     * ZOOM_REMIND_LEFT_STATE (5) leaves the recorder in TO_ZOOM_REMIND_LEFT_STATE (6).
     */
    protected static final int TO_ZOOM_NO_REMIND_STATE = 4;  // initial transter state to  not need to remind state
    protected static final int ZOOM_REMIND_LEFT_STATE = 5;  // left remind state,
    protected static final int TO_ZOOM_REMIND_LEFT_STATE = 6;  // initial transfer from not remind state to remind state
    protected static final int ZOOM_REMIND_RIGHT_STATE = 7;
    protected static final int TO_ZOOM_REMIND_RIGHT_STATE = 8;  // initial transfer from not remind state to remind state
    protected static final int ZOOM_REMIND_TOP_STATE = 9;
    protected static final int TO_ZOOM_REMIND_TOP_STATE = 10;  // initial transfer from not remind state to remind state
    protected static final int ZOOM_REMIND_BOTTOM_STATE = 11;
    protected static final int TO_ZOOM_REMIND_BOTTOM_STATE = 12;  // initial transfer from not remind state to remind state

    /**
     * Split states continue the same pairing from 13 to 20, so split codes and zoom codes do not
     * overlap and the plus-one rule holds for them too.
     */
    protected static final int SPLIT_LEFT_STATE = 13;   //  remind state
    protected static final int TO_SPLIT_LEFT_STATE = 14;   // intial transfer to remind state
    protected static final int SPLIT_RIGHT_STATE = 15;
    protected static final int TO_SPLIT_RIGHT_STATE = 16;
    protected static final int SPLIT_TOP_STATE = 17;
    protected static final int TO_SPLIT_TOP_STATE = 18;
    protected static final int SPLIT_BOTTOM_STATE = 19;
    protected static final int TO_SPLIT_BOTTOM_STATE = 20;

    /*========================= special define =========================*/

    protected static final float BLUR_RADIUS_WALLPAPER_RATIO = 0.1f;

    protected static final float TOTAL_DIM_ALPHA = 0.5f;
    protected static final float SPLIT_DIM_ALPHA = 0.5f;

    protected static final float CORNER_RADIUS = 66f;
    protected static final float ZOOM_CORNER_RADIUS = 61f;
    protected static final float SPLIT_CHILD_CORNER_RADIUS = 88;

    protected static final float SCALE_INITAL = 1f;
    protected static final int ANIMATION_DURATION = 150;
    protected static final int TRANSFER_ANIMATION_DURATION = 200;
    protected static final float TRANSFER_ANIMATION_PROGRESS = 1f;

    /**
     * Equals the stored remind_mode value that setRemindMode turns into remind off, since 1 == 0
     * is false.
     */
    protected static final int NOT_REMIND = 1;

    // defien in drag animation state
    protected static final int DIVISION_EQUAL = 2;   // we divider equal for left and right
    protected static final int GAP_LAYER_1 = 1;
    protected static final int GAP_LAYER_2 = 2;
    protected static final int GAP_LAYER_3 = 3;
    protected static final int GAP_LAYER_4 = 4;
    protected static final int DIM_SHOW_ALPHA = 1;
    protected static final int DIM_HIDE_ALPHA = 0;

    // message for different thread sync
    // start drag with no opposite operation
    protected static final int MSG_START_GESTURE_ANIMATION = 0;
    /**
     * Handler message codes are offsets from the start code, giving 0, 1 and 2; further codes must
     * continue the sequence to stay distinct.
     */
    protected static final int MSG_TRANSFER_STATE = MSG_START_GESTURE_ANIMATION + 1;
    protected static final int MSG_FINISH_GESTURE_ANIMATION = MSG_START_GESTURE_ANIMATION + 2;

    protected static final int TO_SPLIT_DELAY = 300;
    protected ZoomStateManager mStateManager;
    protected Context mContext;
    protected SplitScreenController mSplitScreenController;

    // static display info
    private static final int STATE_SUPPORT = 0;
    private static final int STATE_NOT_SUPPORT = 1;

    protected DisplayLayout mDisplayLayout;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected int mDividerSize;
    protected int mStableSplitHeight;
    protected int mStableSplitWidth;
    protected boolean mAllReadyInHotArea;
    protected boolean mScreenVerticalState;

    // drag distances
    protected int mLeftDistance;
    protected int mRightDistance;
    protected int mTopDistance;
    protected int mBottomDistance;
    protected int mRemindLeftDistance;
    protected int mRemindRightDistance;
    protected int mRemindTopDistance;
    protected int mRemindBootomDistance;
    protected int mTotalShift;

    // animation device surface  info
    protected SurfaceSession mSurfaceSession = new SurfaceSession();
    protected Handler mHandler;   // send message for different thread sync
    /**
     * Cache guard for allowEnterSplitMode: once true, that method returns mSplitEnable without
     * querying tasks again, and the cached answer stays until this flag is set back to false.
     */
    protected boolean mAlreadyAnalysisSplitEnable = false;    //check wether enter into or quit from splitscreen mode
    private boolean mSplitEnable = false;   // define true/false value for wether enable split mode or not

    /**
     * Reads the remind setting (default 0, so remind on) into the process-wide flag; calling
     * getInstance here also creates and starts the control thread if it does not exist yet. The
     * divider size is read once from resources.
     */
    public OplusDragZoomBaseAnimationManager(Context context, ZoomStateManager
            stateManager, SplitScreenController controller) {
        mContext = context;
        // static set the application remind state to control animation
        int mode = Settings.Secure.getInt(mContext.getContentResolver(), REMIND_MODE, 0);
        OplusZoomAnimationControlThread.getInstance().setRemindMode(mode == 0);
        mStateManager = stateManager;
        mSplitScreenController = controller;
        mDividerSize = DividerUtils.getDividerSize(mContext.getResources());
    }

    /**
     * Decides whether a drag may end in split screen and caches the answer. Checks run in order:
     * no top visible task, or a top task that cannot split, gives false; an existing normal split
     * gives true; otherwise a visible standard fullscreen task, or the compact-mode task when none
     * is found, that can split gives true. Anything else caches false.
     */
    public boolean allowEnterSplitMode() {

        // split mode judge has beene judged,so skip reckon status
        if (mAlreadyAnalysisSplitEnable) {
            return mSplitEnable;
        }
        try {
            ZoomStateManager stateManager = mStateManager;
            ActivityManager.RunningTaskInfo topTaskInfo = stateManager.getChildTaskInfo(stateManager
                    .getTopVisibleTaskId());
            if (topTaskInfo == null) {
                mAlreadyAnalysisSplitEnable = true;
                mSplitEnable = false;
                return false;
            }
            if (!SplitToggleHelper.getInstance().isSplitScreenAvailable(true, topTaskInfo,
                    0)) {
                mAlreadyAnalysisSplitEnable = true;
                mSplitEnable = false;
                return false;
            }
            // if already in standard state,then notify allow enter into SplitScreen mode

            if (SplitToggleHelper.getInstance().isInNormalSplitScreenMode()) {
                mAlreadyAnalysisSplitEnable = true;
                mSplitEnable = true;
                return true;
            }

            // avoid skip Enter into SplitScreen mode
            ActivityManager.RunningTaskInfo fullscreenTaskInfo = mSplitScreenController
                    .getVisibleStandardFullscreenTaskInfo();
            // The compact-mode task is consulted only when no standard fullscreen task is visible;
            // whichever is used must still report isVisible and pass the same availability check.
            if (fullscreenTaskInfo == null) {
                // compat mini window
                fullscreenTaskInfo = mSplitScreenController.getCompactModeTaskInfo();
            }
            if (fullscreenTaskInfo != null) {
                if (fullscreenTaskInfo.isVisible && SplitToggleHelper.getInstance().
                        isSplitScreenAvailable(true, fullscreenTaskInfo, 0)) {
                    mAlreadyAnalysisSplitEnable = true;
                    mSplitEnable = true;
                    return true;
                }
            }
        } catch (Exception exception) {
            Slog.e(TAG, "judge split mode error :" + exception);
            mAlreadyAnalysisSplitEnable = true;
            mSplitEnable = false;
            return false;
        }

        mAlreadyAnalysisSplitEnable = true;
        mSplitEnable = false;
        return false;
    }

    /**
     * Reports whether the last move ended over the split area, read from the recorder; mRecorder
     * must be non-null at this point.
     */
    public boolean getLastDragToSplit() {
        return mRecorder.mLastMoveToSplit;
    }

    /**
     * Prefers the task's top activity and falls back to the base intent's component, returning
     * null when neither names one; runningTaskInfo must be non-null, and baseIntent must be
     * non-null whenever topActivity is null.
     */
    public static String getTopAppPackageName(ActivityManager.RunningTaskInfo runningTaskInfo) {
        ComponentName topActivity;
        topActivity = null != runningTaskInfo.topActivity ? runningTaskInfo.topActivity : runningTaskInfo.baseIntent
                .getComponent();
        return topActivity == null ? null : topActivity.getPackageName();
    }

    /*========================= this class record the prepare drag animation info ========================*/
    public OplusDragZoomAnimationStateRecorder getZoomAnimationStateRecorder() {
        return mRecorder;
    }


    /* =======animation transaction  operation class===========*/
    public class OplusDragZoomAnimationStateRecorder {

        /**
         * Holds one current transfer animator and one queued one; startNextAnimation promotes the
         * queued animator by starting a clone of it and dropping the queued reference.
         */
        public class OplusDragZoomAnimationOperation {

            protected ValueAnimator mCurrentTransferAnimation;

            protected ValueAnimator mNextTransferAnimation;

            protected OplusDragZoomAnimationStateRecorder mZoomAnimationStateRecorder;

            public OplusDragZoomAnimationOperation(OplusDragZoomAnimationStateRecorder zoomAnimationStateRecorder) {
                mZoomAnimationStateRecorder = zoomAnimationStateRecorder;
            }

            /**
             * Cancels the current animator only if it has started, then drops the reference either
             * way; the queued animator is left untouched.
             */
            public void cancleCurrentAnimation() {
                if (isCurrentAnimationRun()) {
                    mCurrentTransferAnimation.cancel();
                }
                mCurrentTransferAnimation = null;
            }

            public boolean isCurrentAnimationRun() {
                // if isStarted is true but isRunning false, there is animatin to startNextAnimation.
                return mCurrentTransferAnimation != null && (mCurrentTransferAnimation.isStarted()
                        || mCurrentTransferAnimation.isRunning());
            }

            /**
             * Requires mNextTransferAnimation to be non-null. Clears the recorder's
             * mCancleCurrentAnimation flag before starting, and overwrites any previous current
             * animator without cancelling it, so cancleCurrentAnimation has to come first if one
             * may still be running.
             */
            public void startNextAnimation() {
                OplusDragZoomAnimationStateRecorder.this.mCancleCurrentAnimation = false;
                mCurrentTransferAnimation = mNextTransferAnimation.clone();
                mNextTransferAnimation = null;
                mCurrentTransferAnimation.start();
            }

        }

        protected boolean mIsSplitMode = false;

        // used to flag that the split left or right divider divider
        protected boolean mIsSideOnLeftOrTop = false;
        // response to show different end action for different cancle show state
        protected boolean mEndDrag = true;
        // last split state flag, true: move to split area..
        protected boolean mLastMoveToSplit = false;

        protected float mInitialZoomScale;
        /**
         * Offset of the touch point from the zoom window's top-left corner in unscaled units, set
         * by recordDownInfo and reused on every move.
         */
        protected int mOriginalDiffX;
        protected int mOriginalDiffY;
        /**
         * Scale captured at touch down; setMovePosition keeps using it for the whole drag rather
         * than asking the state manager again.
         */
        protected float mZoomScale;

        // current animation info

        protected float mCurrentZoomDimScale;
        protected float mCurrentZoomDimAlpha;

        protected int mMoveOverMode = -1;
        protected boolean mFinishGestureAnimation = false;

        // zoom surface info
        protected SurfaceControl mZoomDimSurface;
        protected SurfaceControl mZoomTopSurface;
        protected int mZoomTopTaskId = ActivityTaskManager.INVALID_TASK_ID;
        protected Rect mInitialZoomCrop = new Rect();
        protected Rect mCurrentZoomDimCrop = new Rect();   // the transfer current crop, used to delta the side and surface

        // full surface animation info
        protected SurfaceControl mTotalDimSurface;


        protected SurfaceControl mTotalAinmationSurface;
        protected SurfaceControl mFullSurface;
        protected SurfaceControl mFullDimSurface;
        protected int mFullTaskId = ActivityTaskManager.INVALID_TASK_ID;
        protected Rect mInitialFullCrop = new Rect();
        protected Rect mCurrentFullCrop = new Rect();   // target crop rect
        protected Rect mCurrentFullDimCrop = new Rect();   // the transfer current crop, used to delta the side and surface
        protected Rect mFullLeftCrop = new Rect();    // defien the left window crop
        protected Rect mFullRightCrop = new Rect();  // define the right window rect
        protected Point mCurrentFullPosition = new Point();
        protected float mCurrentFullCorner = 0;
        protected float mCurrentFullDimAlpha = 0;


        // split surface animation info
        protected SurfaceControl mSideDimSurface;   // the dividder dim surface
        protected SurfaceControl mMainDimSurface;   // the main surface dim

        protected int mRootSplitId = ActivityTaskManager.INVALID_TASK_ID;
        protected int mSideTopId = ActivityTaskManager.INVALID_TASK_ID;
        protected int mMainTopId = ActivityTaskManager.INVALID_TASK_ID;

        protected SurfaceControl mSideSurface;   //sidesurface id
        protected SurfaceControl mMainSurface;   //mainsurface id
        protected SurfaceControl mSideTopSurface;
        protected SurfaceControl mMainTopSurface;
        protected SurfaceControl mSideTopLeashSurface;   // side top leash
        protected SurfaceControl mMainTopLeashSurface;   // main top leash

        protected SurfaceControl mTargetDimSurface;
        protected SurfaceControl mTargetSurface;
        protected SurfaceControl mTargetLeashSurface;

        protected Rect mSideLeashInitialRect = new Rect();
        protected Rect mMainLeashInitialRect = new Rect();

        protected float mSideCurrentCornerRadius = 0;
        protected float mMainCurrentCornerRadius = 0;

        protected int mLeftPosition;
        protected int mRightPosition;


        // move information

        protected Point mCurrentDragPosition = new Point();
        protected Point mCurrentDragSurfacePosition = new Point();


        protected ActivityManager.RunningTaskInfo mSideTopTaskInfo;
        protected ActivityManager.RunningTaskInfo mMainTopTaskInfo;
        /**
         * Starts at 0, which equals INITIAL_STATE; setAnimationState stores the TO_ variant of the
         * requested state, while setCurrentAnimationState stores a value as given.
         */
        protected int mCurrentAnimationState;

        protected boolean mCancleCurrentAnimation = false;


        protected SurfaceControl mDragFullSurface;
        protected SurfaceControl mDragZoomSurface;


        public OplusDragZoomAnimationStateRecorder() {

        }

        /**
         * Positions a dim leash so that a dim layer sized dimShiftRatio of the drag surface sits
         * centred in selfRect, then moves it by the mean of the edge shifts between dimShiftRect
         * and selfRect. Work is done in scaled pixels and divided by zoomScale, which must be
         * non-zero, before setPosition; dimLeftPos ends up as the x coordinate and dimRightPos as
         * the y coordinate.
         */
        public void adjustDimPosition(SurfaceControl leash, float dimShiftRatio, float zoomScale,
                Rect currentDragSurfaceRect, Rect dimShiftRect, Rect selfRect,
                SurfaceControl.Transaction t) {

            // Example: selfRect and drag rect both 1000x2000, ratio 0.8, scale 0.5 give x = (500 -
            // 400) / 2 = 50 and y = (1000 - 800) / 2 = 100.
            float dimLeftPos = (selfRect.width() * zoomScale - (float) currentDragSurfaceRect
                    .width() * dimShiftRatio * zoomScale) / 2.0f;
            float dimRightPos = (selfRect.height() * zoomScale - (float) currentDragSurfaceRect
                    .height() * dimShiftRatio * zoomScale) / 2.0f;

            int dimLeftShift = dimShiftRect.left - selfRect.left;
            int dimRightShift = dimShiftRect.right - selfRect.right;
            int dimTopShift = dimShiftRect.top - selfRect.top;
            int dimBottomShift = dimShiftRect.bottom - selfRect.bottom;

            // Adding both horizontal edge shifts and halving moves by their average; with left and
            // right edges each shifted by 20, x gains 40 * 0.5 / 2 = 10 and becomes 60.
            dimLeftPos += (dimRightShift + dimLeftShift) * zoomScale / 2.0f;
            dimRightPos += (dimTopShift + dimBottomShift) * zoomScale / 2.0f;
            // Dividing by zoomScale converts the scaled offsets back to unscaled units, so the
            // example is set to (120, 200).
            t.setPosition(leash, dimLeftPos / zoomScale, dimRightPos / zoomScale);
        }

        public void finishDragAnimationUnCheck() {

        }

        public void finishGestureAnimation() {
        }


        // get current animation state
        public int getCurrentAnimationState() {
            return mCurrentAnimationState;
        }

        public boolean getDragState() {
            return mEndDrag;
        }

        public void prepareToNormalAnimation() {
        }

        public void prepareTransferAnimation(int total_state) {
        }

        public void prepareZoomToSplitAnimation() {

        }

        /**
         * Keeps the grabbed point under the finger: offset = (touch - rect origin) / scale,
         * truncated to int, and zoomScale must be non-zero. Example: down (300, 500), origin (100,
         * 200), scale 0.5 give offsets (400, 600) and a surface position of (300 - 200, 500 - 300)
         * = (100, 200), the origin again.
         */
        public void recordDownInfo(int downX, int downY, float zoomScale, Rect zoomRect) {
            mCurrentDragPosition.set(downX, downY);
            mZoomScale = zoomScale;
            mOriginalDiffX = (int) ((mCurrentDragPosition.x - zoomRect.left) / zoomScale);
            mOriginalDiffY = (int) ((mCurrentDragPosition.y - zoomRect.top) / zoomScale);

            // Because the offset is truncated, the result can drift below one scale unit from the
            // origin: scale 0.6 with a touch 200 px right of the edge gives offset 333, so 300 -
            // 199.8 = 100.2, cast to 100.
            setCurrentDragSurfacePosition((int) (mCurrentDragPosition.x - mOriginalDiffX
                    * zoomScale), (int) (mCurrentDragPosition
                    .y - mOriginalDiffY * zoomScale));
        }


        public void resetAllState() {

        }


        public void resetAnimationSurface() {

        }

        /**
         * Stores requested + 1 and passes that value to prepareTransferAnimation, which is empty
         * in this class. Example: requesting SPLIT_LEFT_STATE (13) stores and prepares
         * TO_SPLIT_LEFT_STATE (14), so callers pass a resting state code, not a TO_ code.
         */
        public void setAnimationState(int animationState) {
            Slog.d(TAG, "transfer to:" + animationState);
            mCurrentAnimationState = animationState + 1;
            prepareTransferAnimation(mCurrentAnimationState);
        }

        /**
         * Stores the value as given, with no plus-one shift and no call to
         * prepareTransferAnimation.
         */
        public void setCurrentAnimationState(int animationState) {
            Slog.d(TAG, "setCurrentAnimationState: " + animationState);
            mCurrentAnimationState = animationState;
        }

        // notify end gesture end normal action
        public void setDragState(boolean dragState) {
            mEndDrag = dragState;
        }

        // set the current move position
        public void setMovePosition(int currentX, int currentY) {
            // record the real current position

            mCurrentDragPosition.set(currentX, currentY);

            // transfer to drag surface position
            setCurrentDragSurfacePosition((int) (mCurrentDragPosition.x - mOriginalDiffX
                    * mZoomScale), (int) (mCurrentDragPosition
                    .y - mOriginalDiffY * mZoomScale));
        }


        // define start gesture animation action
        public void startGestureAnimation() {

        }


        public void transferToNormal(int beginState) {

        }


        public void transferToSplit(int beginState) {

        }

        /**
         * Starts a transfer only when the recorder is neither at the target nor already moving to
         * it. Example: state 6 with target 5 does nothing; state 3 with target 5 calls
         * setAnimationState(5) and ends in 6.
         */
        public void transferToState(int currentToState) {
            if (mCurrentAnimationState != currentToState
                    && mCurrentAnimationState != currentToState + 1) {
                setAnimationState(currentToState);
            }
        }

        private void setCurrentDragSurfacePosition(int x, int y) {
            mCurrentDragSurfacePosition.set(x, y);
        }

        /**
         * Passes effectId through unchanged to ZoomUtil, using the outer manager's context.
         */
        public void vibrateWidthSpecilEffect(int effectId) {
            ZoomUtil.performHapticFeedback(mContext, effectId, true);
        }
    }

    public void handleEvent(MotionEvent event) {
    }

    public void handleUpEvent(int x, int y) {
    }


    /**
     * Fills a width by height picture with one color and queues it on t as the surface's buffer in
     * sRGB. Bitmap.createBitmap(Picture) yields a hardware bitmap, which is what lets
     * getHardwareBuffer return a buffer here; the transaction itself is not applied.
     */
    public void initDimSurfaceBuffer(SurfaceControl.Transaction t, SurfaceControl surface, int width,
            int height,
            int color) {
        Picture pic = new Picture();
        Canvas canvas = pic.beginRecording(width, height);
        canvas.drawColor(color);
        pic.endRecording();
        HardwareBuffer hardwareBuffer = Bitmap.createBitmap(pic).getHardwareBuffer();
        GraphicBuffer buffer = GraphicBuffer.createFromHardwareBuffer(hardwareBuffer);
        t.setBuffer(surface, buffer);
        t.setColorSpace(surface, ColorSpace.get(ColorSpace.Named.SRGB));
    }

    /**
     * Caches the display size from the shared display controller, then seeds the recorder with the
     * down point and the state manager's current scale and scaled rect. A square display counts as
     * not vertical because the comparison is strict.
     */
    public void initDisplayInfo(int startX, int startY) {
        mDisplayLayout = ZoomDisplayController.getInstance().getDisplayLayout();
        mScreenWidth = mDisplayLayout.width();
        mScreenHeight = mDisplayLayout.height();
        mScreenVerticalState = mScreenHeight > mScreenWidth;   // 屏幕的方向状态
        mRecorder.recordDownInfo(startX, startY, mStateManager.getCurrentScale(),
                mStateManager.getCurrentScaleRect());
    }


    /**
     * Draws a solid background with the package's default icon centred on it, using startX and
     * startY as the picture's width and height, and queues the result as the surface buffer.
     * Returns false and queues nothing when no icon is found.
     */
    public boolean initIconDimSurface(SurfaceControl.Transaction transaction,
            int startX, int startY, SurfaceControl surfaceControl,
            String packgeName, int uiMode, boolean relaseSystemVisualScene) {
        // show the icon color for dim surface
        Bitmap iconBitmap = OplusMultiWindowUtils.getDefaultPackageIcon(mContext, packgeName);
        if (iconBitmap == null) {
            return false;
        }
        int iconWidth = iconBitmap.getWidth();
        int iconHeight = iconBitmap.getHeight();
        Picture pic = new Picture();
        Canvas canvas = pic.beginRecording(startX, startY);
        // The background is one of four fixed colors, chosen by relaseSystemVisualScene and by
        // whether the night bit of uiMode is set.
        if (relaseSystemVisualScene) {
            int toChangeColor;
            boolean isNight = (uiMode & Configuration.UI_MODE_NIGHT_YES) != 0;
            if (isNight) {
                toChangeColor = -9868951;
            } else {
                toChangeColor = -1;
            }
            canvas.drawColor(toChangeColor);
        } else {
            int color;
            boolean isNight = (uiMode & Configuration.UI_MODE_NIGHT_YES) != 0;
            if (isNight) {
                color = -15792374;
            } else {
                color = -984843;
            }
            canvas.drawColor(color);
        }
        // Integer centring: a 1080 wide picture and a 192 wide icon put the icon at x = (1080 -
        // 192) / 2 = 444; an icon larger than the picture gets a negative offset and is clipped by
        // the canvas.
        canvas.drawBitmap(iconBitmap, (startX - iconWidth) / 2, (startY - iconHeight) / 2, null);
        pic.endRecording();
        HardwareBuffer hardwareBuffer = Bitmap.createBitmap(pic).getHardwareBuffer();
        GraphicBuffer buffer = GraphicBuffer.createFromHardwareBuffer(hardwareBuffer);
        transaction.setBuffer(surfaceControl, buffer);
        transaction.setColorSpace(surfaceControl, ColorSpace.get(ColorSpace.Named.SRGB));
        return true;
    }

    public boolean isInChangeState() {
        return false;
    }

    /**
     * Reads the static flag kept on the control thread class, so every manager in the process sees
     * the same value.
     */
    public boolean isInRemindMode() {
        return OplusZoomAnimationControlThread.getInstance().getRemindMode();
    }

    /**
     * Writes the secure setting first, then the in-memory flag with the inverted mapping: mode 0
     * turns remind on, NOT_REMIND (1) turns it off.
     */
    public void setRemindMode(int mode) {
        Slog.d(TAG, "setRemindMode:" + mode);
        Settings.Secure.putInt(mContext.getContentResolver(), REMIND_MODE, mode);
        OplusZoomAnimationControlThread.getInstance().setRemindMode(mode == 0);
    }
}
