/*
 * Turns a drag on the fullscreen task indicator into a shrink-and-place gesture that either
 * returns the task to fullscreen or launches it as a flexible window. Touches go from onTouch to
 * the drag detector, which is given this manager as its MotionEventHandler. In handleMotionEvent,
 * a down sends a launch-behind request and raises the task; later moves post beginDrag and onDrag
 * to the main handler, and an up or cancel posts endDrag or cancelDrag. The inner
 * SpringDragManager reparents the task surface into a shared container and drives two spring
 * animations whose updates rescale the surface. When both springs settle, it sends the outcome to
 * FlexibleWindowManager, whose onAnimationFinished callback restores the surface and clears the
 * flag that blocks new gestures.
 */
package com.android.wm.shell.windowdecor;

import interpolation.InterpolatorChain;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Slog;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.SurfaceSession;
import android.view.View;
import android.window.WindowContainerTransaction;

import com.android.internal.dynamicanimation.animation.DynamicAnimation;
import com.android.internal.dynamicanimation.animation.FloatValueHolder;
import com.android.internal.dynamicanimation.animation.SpringAnimation;
import com.android.internal.dynamicanimation.animation.SpringForce;
import com.android.wm.shell.R;
import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.fullscreen.OplusFlexibleWindowAnimationUtils;
import com.android.wm.shell.shared.annotations.ShellMainThread;
import com.android.wm.shell.splitscreen.SplitScreenController;
import com.android.wm.shell.transition.AdaptiveSmoothShellAnimManager;
import com.oplus.compatui.ReflectionHelper;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.flexibletask.seekbar.FlexibleSeekBarManager;
import com.oplus.flexibletask.utils.FlexibleUtils;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.zoom.common.ZoomUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class FullscreenTaskIndicatorManager implements DragDetector.MotionEventHandler, View.OnTouchListener, FlexibleWindowManager.IFullscreenDragAnimationCallback {
    /**
     * Shadow offsets and spot alpha are read from system properties once, at class load, so later
     * property changes are not seen by this process.
     */
    private static final int FLEXIBLE_SHADOW_OFFSET_X = SystemProperties.getInt("persist.flexible.shadows.offsetX", 0);
    private static final int FLEXIBLE_SHADOW_OFFSET_Y = SystemProperties.getInt("persist.flexible.shadows.offsetY", 0);
    /**
     * The property holds a percentage: the default 22 becomes 0.22.
     */
    private static final float FLEXIBLE_SHADOW_SPOT_ALPHA = SystemProperties.getInt("persist.flexible.shadows.spotAlpha", 22) / 100f;
    private static final String KEY_TASK_ID = "task_id";
    /**
     * Bundle key under which the shared animation transaction is handed to the window manager when
     * a flexible window is launched.
     */
    public static final String KEY_FULLSCREEN_TASK_INDICATOR_TRANSACTION = "fullscreen_task_indicator_transaction";
    /**
     * Set in every bundle sent to startDragFullscreenAnimation, both the launch-behind request and
     * the drag-over result.
     */
    public static final String KEY_LAUNCH_TASK_DRAG_FROM_CORNER = "drag_from_corner";
    private static final String TAG = "FullscreenTaskIndicatorManager";
    /**
     * Moves arriving within this many milliseconds after a down are consumed without starting the
     * spring drag.
     */
    private static final long DRAG_DELAY_MS = 100;
    /**
     * Once this long has passed since the last up or cancel, a drag-end flag that is still set is
     * treated as stale and cleared at the next event.
     */
    private static final long START_DRAG_OVER_TIMEOUT_MS = 3000;
    /**
     * onDrag renews the frame-rate request once this much time has passed since the last request.
     */
    private static final long SET_FRAME_RATE_TIMEOUT_MS = 4000;
    private final Context mContext;
    private final MotionEventItem mMotionEventItem = new MotionEventItem();
    private final ShellTaskOrganizer mTaskOrganizer;
    private final View mRootView;
    private final DragDetector mDragDetector;
    private final SpringDragManager mSpringDragManager;
    /**
     * Set when a drag end or cancel starts its settling animation; while it is set, new gestures
     * are ignored. It is cleared by onAnimationFinished, by a failed drag-over request, or by the
     * timeout check.
     */
    private final AtomicBoolean mIsDragEndAnimationInProgress = new AtomicBoolean(false);
    /**
     * True while the task surface is reparented under the shared whole_back container;
     * onAnimationFinished only restores the surface while it is set.
     */
    private final AtomicBoolean mIsTaskAttachToWholeBack = new AtomicBoolean(false);
    /**
     * True after a successful launch-behind request and false again after the drag-over request
     * succeeds; cancelDrag uses it to finish a gesture that never started dragging.
     */
    private final AtomicBoolean mIsLaunchTaskBehind = new AtomicBoolean(false);
    @ShellMainThread
    private final Handler mHandler;
    private final FullscreenTaskImageView mIndicatorView;
    private final InputManager mInputManager;
    private final FullscreenTaskWindowDecoration mDecoration;
    private ActivityManager.RunningTaskInfo mTaskInfo;
    private SurfaceControl.Transaction mAnimationTransaction;
    private SplitScreenController mSplitScreenController;
    private boolean mIsSupportFlexibleTask;
    /**
     * Whether the latest down was accepted; every later event of the gesture is rejected while it
     * is false.
     */
    private boolean mResultOfDownAction;
    private long mLastDownTime;
    private long mLastUpTime;
    /**
     * Uptime of the last frame-rate request, written by both beginDrag and onDrag.
     */
    private long mLastSetFrameRateTime;
    private boolean mIsCompatMode;
    public static final boolean DEBUG_PANIC = SystemProperties.getBoolean("persist.sys.assert.panic", false);
    private static final String FEATURE_PANORAMA_WORKSTATION = "oplus.software.wms.panorama_work_station";
    private static final String PERSIST_PANORAMA_BRANCH_ENABLE = "persist.oplus.panorama.branch.enable";
    private static final String PERSIST_PANORAMA_BRANCH_FOLDABLE_ENABLE = "persist.oplus.panorama.branch.foldable.enable";
    /**
     * Evaluated once at class load, unlike the properties checked on each call in
     * isPanoramaWorkBranchEnable.
     */
    private static final boolean sHasPanoramaWorkBranchFeature = OplusFeatureConfigManager.getInstance().hasFeature(FEATURE_PANORAMA_WORKSTATION);

    public FullscreenTaskIndicatorManager(View rootView, Context context,
                                          ActivityManager.RunningTaskInfo taskInfo,
                                          FullscreenTaskWindowDecoration decoration,
                                          ShellTaskOrganizer taskOrganizer,
                                          Handler mainHandler) {
        mContext = context;
        mRootView = rootView;
        mDragDetector = new DragDetector(this, 0, 20);
        mTaskInfo = taskInfo;
        mDecoration = decoration;
        // The spring manager keeps the decoration's task surface as it is at construction;
        // onAnimationFinished falls back to the decoration's organizer surface when the kept one
        // has gone invalid.
        mSpringDragManager = new SpringDragManager(mContext, mDecoration.mTaskSurface);
        mHandler = mainHandler;
        mTaskOrganizer = taskOrganizer;
        mIndicatorView = rootView.requireViewById(getIndicatorId());
        mIsSupportFlexibleTask = getSupportFlexibleTask();
        // One transaction object is reused for every surface change in the drag, and it is also
        // handed to the window manager on a flexible launch.
        mAnimationTransaction = new SurfaceControl.Transaction();
        mSplitScreenController = SplitToggleHelper.getInstance().peekDivider();
        mInputManager = mContext.getSystemService(InputManager.class);
        mIsCompatMode = ReflectionHelper.RunningTaskInfo_inOplusCompatMode(mTaskInfo);
    }

    /**
     * Reads the properties on every call, so the feature can switch on or off at runtime. It needs
     * at least one enable source, sGeminiSwitchEnable off, and a tablet or foldable that is not a
     * flip device.
     */
    public static boolean isPanoramaWorkBranchEnable() {
        return (SystemProperties.getBoolean(PERSIST_PANORAMA_BRANCH_ENABLE, false)
                || SystemProperties.getBoolean(PERSIST_PANORAMA_BRANCH_FOLDABLE_ENABLE, false)
                || FullscreenTaskWindowDecoration.sTempSwitchState || sHasPanoramaWorkBranchFeature)
                && !FullscreenTaskWindowDecorController.sGeminiSwitchEnable
                && (FlexibleUtils.isTabletDevice() || FlexibleUtils.isFoldDevice())
                && !FlexibleUtils.isFlipDevice();
    }

    public static float getFlexibleShadowSpotAlpha() {
        return FLEXIBLE_SHADOW_SPOT_ALPHA;
    }

    public static int getFlexibleShadowOffsetX() {
        return FLEXIBLE_SHADOW_OFFSET_X;
    }

    public static int getFlexibleShadowOffsetY() {
        return FLEXIBLE_SHADOW_OFFSET_Y;
    }

    public final int getIndicatorId() {
        return R.id.fullscreen_indicator;
    }

    /**
     * Every public entry point returns early when the feature is off. The indicator view sees the
     * raw event only for tasks that can become flexible, and the drag detector's result decides
     * whether the event is consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (!isPanoramaWorkBranchEnable()) {
            return false;
        }
        if (mIsSupportFlexibleTask) {
            mIndicatorView.handleTouchEvent(motionEvent);
        }
        return mDragDetector.onMotionEvent(view, motionEvent);
    }

    /**
     * Gates are checked in order before the action switch. Unsupported tasks only get a toast
     * after a long enough move. After that, an active decoration drag, a rejected down, a pending
     * end animation or an invalid task surface each reject the event.
     */
    @Override
    public boolean handleMotionEvent(View view, MotionEvent ev) {
        if (!isPanoramaWorkBranchEnable()) {
            return false;
        }
        if (!mIsSupportFlexibleTask) {
            // isMoveMotionEvent only turns true on the up of a gesture that moved at least 30
            // pixels, so the toast shows once for each such gesture.
            if (mMotionEventItem.isMoveMotionEvent(ev)) {
                SplitToggleHelper.getInstance().showNotSupportFlexibleTaskToast(mContext.getString(R.string.full_tips_not_support_zoom));
            }
            return false;
        }

        if (mDecoration.isTransitionDragActive()) {
            Slog.d(TAG, "decor is dragging");
            return false;
        }

        // A gesture whose down was rejected, or whose up or cancel already ran, is ignored until
        // the next down.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN && !mResultOfDownAction) {
            Slog.d(TAG, "check DownAction false");
            return false;
        }
        // Clear a stale animation flag once the drag-over timeout has passed.
        if (SystemClock.uptimeMillis() - mLastUpTime >= START_DRAG_OVER_TIMEOUT_MS) {
            mIsDragEndAnimationInProgress.set(false);
        }
        if (mIsDragEndAnimationInProgress.get()) {
            Slog.d(TAG, "animation in progress, ignore drag event");
            return false;
        }
        if (mDecoration.mTaskSurface == null || !mDecoration.mTaskSurface.isValid()) {
            Slog.d(TAG, "taskSurface not Valid");
            return false;
        }
        // Raw screen coordinates are captured here because the posted lambdas run later on the
        // main handler.
        final float mTouchX = ev.getRawX();
        final float mTouchY = ev.getRawY();
        // returning true means the event is consumed
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A running indicator transition blocks a new drag unless the decoration reports
                // that the open transition can be cancelled. Recording false makes the rest of the
                // gesture drop out at the down-result check above.
                if (mDecoration.isIndicatorTransitionRunning() && !mDecoration.isOpenTransitionCanBeCancel()) {
                    Slog.d(TAG, "indicator transition running, not drag");
                    mResultOfDownAction = false;
                    return false;
                }
                mLastDownTime = SystemClock.uptimeMillis();
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_TASK_ID, mTaskInfo.taskId);
                // Status -1 is sent on down; the drag-over request later sends its launch
                // scenario, 0 or 1, through the same call.
                FlexibleUtils.notifyFullscreenTaskIndicatorStatus(-1, bundle);
                // The launch-behind request goes out before the task is raised; if it throws,
                // mIsLaunchTaskBehind keeps its old value and the gesture still proceeds.
                launchTaskBehind();
                mResultOfDownAction = true;
                logD("start DownAction");
                moveTaskToFront(mTaskInfo);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mResultOfDownAction) {
                    logD("check DownAction false");
                    return false;
                }
                // Moves during an indicator transition are consumed but ignored, and pointers are
                // not pilfered.
                if (mDecoration.isIndicatorTransitionRunning()) {
                    Slog.d(TAG, "indicator transition running, not start drag");
                    return true;
                }
                // Pilfering takes the pointer stream away from other windows so they stop
                // receiving this gesture. It runs on every accepted move, including those inside
                // the drag delay.
                if (mInputManager != null) {
                    IBinder token = view.getViewRootImpl().getInputToken();
                    mInputManager.pilferPointers(token);
                }
                // Example: a move 60 ms after the down is consumed with no effect, while one at
                // 120 ms starts or continues the drag.
                if (SystemClock.uptimeMillis() - mLastDownTime < DRAG_DELAY_MS) {
                    logD("drag delay");
                    return true;
                }
                if (!isDragging()) {
                    logD("drag begin");
                    // The drag starts from the bottom corner on the touch's side of the screen: on
                    // a 1000-pixel-wide display, a touch at x 700 gives beginX 1000 and a touch at
                    // x 300 gives 0. At the bottom edge the vertical term of computeScale is 1, so
                    // the surface starts at full size.
                    int beginX = mTouchX > ((float) mContext.getDisplay().getWidth() / 2) ? mContext.getDisplay().getWidth() : 0;
                    // Display size is read inside the lambda, when the handler runs, not when the
                    // event arrives.
                    mHandler.post(() -> mSpringDragManager.beginDrag(beginX, mContext.getDisplay().getHeight()));
                } else {
                    logD("drag on drag");
                    mHandler.post(() -> mSpringDragManager.onDrag(mTouchX, mTouchY));
                }
                return true;
            // Cancel posts the spring cancel and clears the gesture state in finally, so the state
            // is reset even if posting throws.
            case MotionEvent.ACTION_CANCEL:
                mLastUpTime = SystemClock.uptimeMillis();
                try {
                    mHandler.post(this::cancelDragOnActionCancel);
                } finally {
                    // reset the drag state
                    resetDragState();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // This up time starts the drag-over timeout that is measured at the next event.
                mLastUpTime = SystemClock.uptimeMillis();
                try {
                    // While a shell transition is playing, an up cancels the drag back to
                    // fullscreen instead of ending it at the finger.
                    if (AdaptiveSmoothShellAnimManager.getInstance().hasPlayingTransition()) {
                        mHandler.post(this::cancelDragOnUpInTransition);
                    } else {
                        mHandler.post(() -> mSpringDragManager.endDrag(mTouchX, mTouchY));
                    }
                } finally {
                    // reset the drag state
                    resetDragState();
                }
                return true;
        }
        // Any action not handled above is consumed with no effect.
        return true;
    }

    private void logD(String msg) {
        if (DEBUG_PANIC) {
            Slog.d(TAG, msg);
        }
    }

    /**
     * Callback of the listener passed to startDragFullscreenAnimation. The surface restore is
     * posted so it runs on the main handler with the other spring work.
     */
    @Override
    public void onAnimationFinished() {
        logD("onAnimationFinished");
        mHandler.post(mSpringDragManager::onAnimationFinished);
    }

    /**
     * Only the down result and down time are cleared; the spring state and the end-animation flag
     * are left to the spring manager.
     */
    private void resetDragState() {
        mResultOfDownAction = false;
        mLastDownTime = 0;
    }

    /**
     * Runs on the caller's thread, unlike the cancels that handleMotionEvent posts.
     */
    public void cancelDrag(String reason) {
        if (!isPanoramaWorkBranchEnable()) {
            return;
        }
        Slog.d(TAG, "cancelDrag reason = " + reason);
        mSpringDragManager.cancelDrag(reason);
    }

    public boolean isDragging() {
        if (!isPanoramaWorkBranchEnable()) {
            return false;
        }
        return mSpringDragManager.isDragging();
    }

    private void cancelDragOnUpInTransition() {
        mSpringDragManager.cancelDrag("Action_up_in_transition");
    }

    private void cancelDragOnActionCancel() {
        mSpringDragManager.cancelDrag("Action_cancel");
    }

    /**
     * When the feature is off nothing is updated; otherwise the cached flexible-support and compat
     * flags are recomputed for the new task.
     */
    public void updateTaskInfo(ActivityManager.RunningTaskInfo taskInfo) {
        if (!isPanoramaWorkBranchEnable()) {
            return;
        }
        mTaskInfo = taskInfo;
        mIsSupportFlexibleTask = getSupportFlexibleTask();
        mIsCompatMode = ReflectionHelper.RunningTaskInfo_inOplusCompatMode(mTaskInfo);
    }

    private boolean getSupportFlexibleTask() {
        return FlexibleUtils.isSupportFreeform(mTaskInfo, mTaskInfo.userId, null);
    }

    public boolean isSupportFlexibleTask() {
        return mIsSupportFlexibleTask;
    }

    /**
     * Owns the surface work of a drag: the task surface, two spring animations that chase the
     * finger, and the return-to-fullscreen edge region. Methods that touch drag state hold mLock;
     * the spring listeners call handleMoveInAnim and handleUpInAnim, which take the lock
     * themselves.
     */
    public class SpringDragManager {
        private static final String TAG = "FullscreenTaskIndicator.SpringDragManager";
        /**
         * Spring parameters are derived once from a bounce of 0.1 and a response of 0.4, and both
         * axes share them.
         */
        public static final float DAMPING_RATIO_FROM_BOUNCE = FlexibleUtils.getDampingRatioFromBounce(0.1f);
        public static final float STIFFNESS_FROM_RESPONSE = FlexibleUtils.getStiffnessFromResponse(0.4f);
        private final Object mLock = new Object();
        private final SurfaceControl mTaskSurface;
        private final Context mContext;
        private final SurfaceSession mSurfaceSession;
        /**
         * Holds the latest animated point; each axis listener updates only its own coordinate and
         * keeps the other, so the surface moves on the combined point.
         */
        private Point mTempPoint = new Point();
        private boolean mIsDragging = false;
        private boolean mIsCancelWithNoAnimation = false;
        /**
         * True when the last known point lies in the edge region; it decides whether the settled
         * drag returns to fullscreen or launches a flexible window.
         */
        private boolean mIsReturnFullscreen = true;
        /**
         * Each axis sets its flag on end and clears it on update; handleUpInAnim acts only when
         * both are set.
         */
        private boolean mIsAnimationXFinished = false;
        private boolean mIsAnimationYFinished = false;
        private int mDownX;
        private int mDownY;
        private final Region mReturnFullscreenRegion = new Region();
        private SpringAnimation mSpringAnimationX;
        private SpringAnimation mSpringAnimationY;
        /**
         * Below mMinScale the move scale is damped toward mMinScaleInMove; mMaxScale caps the size
         * of the launched window.
         */
        private float mMinScale = DEFAULT_MIN_SCALE;
        private float mMinScaleInMove = DEFAULT_MIN_SCALE * DEFAULT_MIN_IN_MOVE_SCALE;
        private float mMaxScale = DEFAULT_MAX_SCALE;
        private static final float TABLET_PORTRAIT_MIN_SCALE_X = 0.35f;
        private static final float TABLET_PORTRAIT_MIN_SCALE_Y = 0.25f;
        private static final float TABLET_LANDSCAPE_MIN_SCALE_X = 0.25f;
        private static final float TABLET_LANDSCAPE_MIN_SCALE_Y = 0.4f;
        private static final float FOLD_MIN_SCALE = 0.35f;
        private static final float DEFAULT_MIN_SCALE = 0.25f;
        private static final float DEFAULT_MIN_IN_MOVE_SCALE = 0.9f;
        private static final float DEFAULT_MAX_SCALE = 0.85f;
        private static final int METADATA_ZOOM_MODE = 100;
        private static final int METADATA_ZOOM_VALUE = 1;
        /**
         * Static, so one container is shared by every instance; beginDrag removes any earlier one
         * before building a new one.
         */
        private static volatile SurfaceControl sWholeBackSurface = null;

        public SpringDragManager(Context contex, SurfaceControl taskSurface) {
            mContext = contex;
            mTaskSurface = taskSurface;
            mSurfaceSession = new SurfaceSession();
        }

        /**
         * Called with the bottom corner chosen in handleMotionEvent. It reparents the task surface
         * into a fresh top-layer container attached to the display area, then starts both springs
         * at rest on that point, so later onDrag calls only retarget them.
         */
        public void beginDrag(float x, float y) {
            synchronized (mLock) {

                if (mTaskSurface == null || !mTaskSurface.isValid()) {
                    Slog.d(TAG, "beginDrag, task surface is invalid");
                    return;
                }
                mIsDragging = true;
                mIsReturnFullscreen = true;
                mIsCancelWithNoAnimation = false;

                initReturnFullscreenRegion();
                initMiniAndMaxScaleLimit();
                // A container left from an earlier drag is removed before the new one is built and
                // the task is reparented into it.
                if (sWholeBackSurface != null && sWholeBackSurface.isValid()) {
                    mAnimationTransaction.remove(sWholeBackSurface);
                }
                sWholeBackSurface = OplusFlexibleWindowAnimationUtils.buildContainerSurface(mSurfaceSession, "whole_back", "drag_start");
                mSplitScreenController.attachToDisplayArea(0, sWholeBackSurface, mAnimationTransaction);
                mAnimationTransaction.reparent(mTaskSurface, sWholeBackSurface);
                // A layer one below Integer.MAX_VALUE keeps the container above any sibling in the
                // display area that has a lower layer.
                mAnimationTransaction.setLayer(sWholeBackSurface, Integer.MAX_VALUE - 1);
                mAnimationTransaction.apply();
                // Set only after the transaction is applied; onAnimationFinished checks it before
                // moving the surface back.
                mIsTaskAttachToWholeBack.set(true);
                mDownX = (int) x;
                mDownY = (int) y;
                mTempPoint.set(mDownX, mDownY);
                initSpringAnimationOnHorizontal();
                initSpringAnimationOnVertical();
                mLastSetFrameRateTime = SystemClock.uptimeMillis();
                // The frame-rate request stays on during the drag. onDrag renews it, and endDrag
                // or cancelDrag turns it off.
                FlexibleUtils.setFrameRateIfNeed(mTaskSurface, true, 20106);
                Slog.d(TAG, "beginDrag touch = " + x + ", " + y);
            }
        }

        /**
         * Example on a tablet: landscape gives max(0.25, 0.4) = 0.4 and portrait gives max(0.35,
         * 0.25) = 0.35. A foldable gets 0.35 and other devices get 0.25. mMinScaleInMove is 90
         * percent of that, such as 0.36 for 0.4. mMaxScale is the maximum visual width over the
         * display width, such as 1700 / 2000 = 0.85, or 0.85 when that width is not positive.
         */
        private void initMiniAndMaxScaleLimit() {
            final int width = mContext.getDisplay().getWidth();
            final int height = mContext.getDisplay().getHeight();
            final boolean isLandscape = width > height;
            mMinScale = DEFAULT_MIN_SCALE;
            if (FlexibleUtils.isFoldDevice()) {
                mMinScale = FOLD_MIN_SCALE;
            } else if (FlexibleUtils.isTabletDevice()) {
                mMinScale = isLandscape ? Math.max(DEFAULT_MIN_SCALE, TABLET_LANDSCAPE_MIN_SCALE_Y) : Math.max(TABLET_PORTRAIT_MIN_SCALE_X, TABLET_PORTRAIT_MIN_SCALE_Y);
            }
            mMinScaleInMove = mMinScale * 0.9f;
            int maxVisualWidth = FlexibleUtils.getFullScreenRatioMaxVisualWidth(mTaskInfo);
            mMaxScale = maxVisualWidth > 0 ? (float) maxVisualWidth / width : DEFAULT_MAX_SCALE;
        }

        /**
         * Builds a frame of 24 dp strips along all four display edges; a drag released inside it
         * returns the task to fullscreen. The frame is rebuilt at each beginDrag, so it follows
         * the current display size and orientation.
         */
        private void initReturnFullscreenRegion() {
            mReturnFullscreenRegion.setEmpty();
            final int width = mContext.getDisplay().getWidth();
            final int height = mContext.getDisplay().getHeight();
            final int viewHeight = OplusFlexibleWindowAnimationUtils.dpToPx(24.0f, mContext.getResources());
            Rect leftRect = new Rect(0, 0, viewHeight, height);
            Rect topRect = new Rect(0, 0, width, viewHeight);
            Rect rightRect = new Rect(width - viewHeight, 0, width, height);
            Rect bottomRect = new Rect(0, height - viewHeight, width, height);
            mReturnFullscreenRegion.union(leftRect);
            mReturnFullscreenRegion.union(topRect);
            mReturnFullscreenRegion.union(rightRect);
            mReturnFullscreenRegion.union(bottomRect);
            Slog.d(TAG, "Updating Return Fullscreen Region=" + mReturnFullscreenRegion);
        }

        /**
         * A spring still running from the previous gesture is kept and reused, so a new drag
         * retargets it from where it is instead of jumping to the down point.
         */
        private void initSpringAnimationOnHorizontal() {
            if (mSpringAnimationX != null && mSpringAnimationX.isRunning()) {
                Slog.d(TAG, "spring animation on horizontal is running");
                return;
            }

            SpringForce springForce = new SpringForce();
            springForce.setStiffness(STIFFNESS_FROM_RESPONSE);
            springForce.setDampingRatio(DAMPING_RATIO_FROM_BOUNCE);
            // The spring starts and ends at mDownX, so it rests on the corner until onDrag moves
            // its target.
            mSpringAnimationX = new SpringAnimation(new FloatValueHolder(mDownX));
            mSpringAnimationX.setMinimumVisibleChange(DynamicAnimation.MIN_VISIBLE_CHANGE_PIXELS);
            mSpringAnimationX.setSpring(springForce);
            // An indicator transition or a folding device cancels the spring. A cancel also runs
            // the end listener, which may settle the drag.
            DynamicAnimation.OnAnimationUpdateListener mAnimationUpdateListenerX = (animation, value, velocity) -> {
                if (mDecoration != null && mDecoration.isIndicatorTransitionRunning()) {
                    animation.cancel();
                    Slog.d(TAG, "initSpringAnimationOnHorizontal: Cancel animation due to indicator transition running");
                } else if (isDeviceFoldingOrFolded()) {
                    animation.cancel();
                    Slog.d(TAG, "initSpringAnimationOnHorizontal: Cancel animation due to isDeviceFoldingOrFolded");
                } else {
                    mTempPoint.set((int) value, mTempPoint.y);
                    mIsAnimationXFinished = false;
                    handleMoveInAnim(mTempPoint.x, mTempPoint.y);
                }
            };
            // Records the final X, on cancel as well, and leaves it to handleUpInAnim to decide
            // whether both axes are done.
            DynamicAnimation.OnAnimationEndListener mAnimationEndListenerX = (animation, canceled, value, velocity) -> {
                mTempPoint.set((int) value, mTempPoint.y);
                mIsAnimationXFinished = true;
                handleUpInAnim(mTempPoint.x, mTempPoint.y);
            };
            mSpringAnimationX.addUpdateListener(mAnimationUpdateListenerX);
            mSpringAnimationX.addEndListener(mAnimationEndListenerX);
            mSpringAnimationX.setStartValue(mDownX);
            mSpringAnimationX.animateToFinalPosition(mDownX);
            mSpringAnimationX.start();
        }

        /**
         * Mirrors the horizontal setup for Y and shares mTempPoint, so each update applies the
         * latest X together with the new Y.
         */
        private void initSpringAnimationOnVertical() {
            if (mSpringAnimationY != null && mSpringAnimationY.isRunning()) {
                Slog.d(TAG, "spring animation on vertical is running");
                return;
            }

            SpringForce springForce = new SpringForce();
            springForce.setStiffness(STIFFNESS_FROM_RESPONSE);
            springForce.setDampingRatio(DAMPING_RATIO_FROM_BOUNCE);
            mSpringAnimationY = new SpringAnimation(new FloatValueHolder(mDownY));
            mSpringAnimationY.setMinimumVisibleChange(DynamicAnimation.MIN_VISIBLE_CHANGE_PIXELS);
            mSpringAnimationY.setSpring(springForce);
            DynamicAnimation.OnAnimationUpdateListener mAnimationUpdateListenerY = (animation, value, velocity) -> {
                if (mDecoration != null && mDecoration.isIndicatorTransitionRunning()) {
                    animation.cancel();
                    Slog.d(TAG, "initSpringAnimationOnVertical: Cancel animation due to indicator transition running");
                } else if (isDeviceFoldingOrFolded()) {
                    animation.cancel();
                    Slog.d(TAG, "initSpringAnimationOnVertical: Cancel animation due to isDeviceFoldingOrFolded");
                } else {
                    mTempPoint.set(mTempPoint.x, (int) value);
                    mIsAnimationYFinished = false;
                    handleMoveInAnim(mTempPoint.x, mTempPoint.y);
                }
            };
            DynamicAnimation.OnAnimationEndListener mAnimationEndListenerY = (animation, canceled, value, velocity) -> {
                mTempPoint.set(mTempPoint.x, (int) value);
                mIsAnimationYFinished = true;
                handleUpInAnim(mTempPoint.x, mTempPoint.y);
            };
            mSpringAnimationY.addUpdateListener(mAnimationUpdateListenerY);
            mSpringAnimationY.addEndListener(mAnimationEndListenerY);
            mSpringAnimationY.setStartValue(mDownY);
            mSpringAnimationY.animateToFinalPosition(mDownY);
            mSpringAnimationY.start();
        }

        /**
         * Applies the scaled, centred frame for the current spring point. Example: a 1000 by 2000
         * display at scale 0.5 gives a 500 by 1000 surface at (250, 500). Below mMinScale, the
         * shortfall is passed to getChangeDumping together with the gap to mMinScaleInMove, and
         * the result is subtracted from mMinScale.
         */
        private void handleMoveInAnim(int x, int y) {
            synchronized (mLock) {
                // After a cancel without animation the springs may still tick, but the surface is
                // no longer moved.
                if (mIsCancelWithNoAnimation) {
                    Slog.d(TAG, "handleMoveInAnim return mIsCancelWithNoAnimation:" + mIsCancelWithNoAnimation);
                    return;
                }
                if (mTaskSurface == null || !mTaskSurface.isValid()) {
                    return;
                }
                final float radius = OplusFlexibleWindowAnimationUtils.getDisplayCornerRadius(mContext.getDisplay());
                final int width = mContext.getDisplay().getWidth();
                final int height = mContext.getDisplay().getHeight();
                float scale = computeScale(x, y);
                if (scale < mMinScale) {
                    scale = mMinScale - (float) FlexibleUtils.getChangeDumping(mMinScale - scale, mMinScale - mMinScaleInMove, mMinScaleInMove);
                }
                logD("handleMoveInAnim x: " + x + " y: " + y + " scale:" + scale);
                final int moveWidth = (int) (width * scale);
                final int moveHeight = (int) (height * scale);
                final int moveLeft = (width - moveWidth) / 2;
                final int moveTop = (height - moveHeight) / 2;
                mAnimationTransaction.setPosition(mTaskSurface, moveLeft, moveTop);
                mAnimationTransaction.setScale(mTaskSurface, scale, scale);
                // The crop covers the full display size in the surface's own coordinates.
                mAnimationTransaction.setCrop(mTaskSurface, new Rect(0, 0, width, height));
                com.oplus.splitscreen.ReflectionHelper.setCornerRadiusExt(mAnimationTransaction, mTaskSurface, radius, 2.0f);
                // Compat-mode tasks skip the shadow and the zoom metadata; onAnimationFinished
                // resets the metadata to 0 and the shadow radius in either case.
                if (!mIsCompatMode) {
                    new com.oplus.wrapper.view.SurfaceControl.Transaction(mAnimationTransaction).setShadowParams(mTaskSurface, 200f, getFlexibleShadowOffsetX(),
                            getFlexibleShadowOffsetY(), getFlexibleShadowSpotAlpha());
                    mAnimationTransaction.setMetadata(mTaskSurface, METADATA_ZOOM_MODE, METADATA_ZOOM_VALUE);
                }
                mAnimationTransaction.apply();
            }
        }

        /**
         * Runs from both end listeners and acts only once dragging has stopped, both axes have
         * ended and no cancel without animation is pending. The final scale is capped at
         * mMaxScale, and the centred bounds become the launch bounds unless the drag is marked to
         * return to fullscreen.
         */
        private void handleUpInAnim(int x, int y) {
            synchronized (mLock) {
                if (mIsDragging || !mIsAnimationYFinished || !mIsAnimationXFinished || mIsCancelWithNoAnimation) {
                    Slog.d(TAG, "handleUpInAnim return mIsDragging: " + mIsDragging + " mIsAnimationYFinished:" + mIsAnimationYFinished
                            + " mIsAnimationXFinished:" + mIsAnimationXFinished + " mIsCancelWithNoAnimation:" + mIsCancelWithNoAnimation);
                    return;
                }
                Slog.d(TAG, "handleUpInAnim x: " + x + " y: " + y);
                final int width = mContext.getDisplay().getWidth();
                final int height = mContext.getDisplay().getHeight();
                float scale = Math.min(computeScale(x, y), mMaxScale);
                final int moveWidth = (int) (width * scale);
                final int moveHeight = (int) (height * scale);
                final int moveLeft = (width - moveWidth) / 2;
                final int moveTop = (height - moveHeight) / 2;
                // Scenario 0 returns the task to fullscreen without bounds; scenario 1 launches a
                // flexible window with the bounds.
                if (mIsReturnFullscreen) {
                    startFlexibleWindowDragOver(mTaskInfo.taskId, 0, null);
                } else {
                    final Rect launchBounds = new Rect(moveLeft, moveTop, moveWidth + moveLeft, moveHeight + moveTop);
                    Slog.d(TAG, "handleUpInAnim ready start Flexible Task launchBounds:" + launchBounds);
                    readyTaskForFlexibleWindow(launchBounds);
                }
            }
        }

        public boolean isDragging() {
            synchronized (mLock) {
                return mIsDragging;
            }
        }

        /**
         * While dragging, both springs are sent to the bottom-right corner, where computeScale
         * returns 1, and the end listeners then report a return to fullscreen. With no drag but a
         * launch-behind still marked, the drag-over request is sent at once and spring updates are
         * muted.
         */
        public void cancelDrag(String reason) {
            Slog.d(TAG, "cancelDrag, because of " + reason + ", isLaunchTaskBehind = " + mIsLaunchTaskBehind.get() + ", isTaskAttachToWholeBack = " + mIsTaskAttachToWholeBack.get());
            synchronized (mLock) {
                if (mTaskSurface != null && mTaskSurface.isValid()) {
                    FlexibleUtils.setFrameRateIfNeed(mTaskSurface, false, 20106);
                }
                // isDragging takes mLock again; Java monitors are reentrant, so this nested call
                // does not block.
                if (isDragging()) {
                    mIsDragEndAnimationInProgress.set(true);
                    mIsDragging = false;
                    mIsReturnFullscreen = true;
                    mSpringAnimationX.animateToFinalPosition(mContext.getDisplay().getWidth());
                    mSpringAnimationY.animateToFinalPosition(mContext.getDisplay().getHeight());
                } else {
                    Slog.e(TAG, "cancelDrag, because of " + reason + " ,but not dragging");
                    if (mIsLaunchTaskBehind.get()) {
                        mIsCancelWithNoAnimation = true;
                        mIsDragEndAnimationInProgress.set(true);
                        mIsReturnFullscreen = true;
                        startFlexibleWindowDragOver(mTaskInfo.taskId, 0, null);
                    }
                }
            }
        }

        /**
         * Checked just before a flexible launch: an indicator transition, an unsupported task or a
         * folding device turns the launch into a cancel back to fullscreen.
         */
        private boolean forbidStartFlexibleWindowIfNeed() {
            if (mDecoration != null && mDecoration.isIndicatorTransitionRunning()) {
                Slog.d(TAG, "forbidStartFlexibleWindowIfNeed: Transition Running");
                return true;
            }
            if (!isSupportFlexibleTask()) {
                Slog.d(TAG, "forbidStartFlexibleWindowIfNeed: not support flexible");
                return true;
            }
            if (isDeviceFoldingOrFolded()) {
                Slog.d(TAG, "forbidStartFlexibleWindowIfNeed: isDeviceFoldingOrFolded");
                return true;
            }
            return false;
        }

        /**
         * Sets the in-progress flag first, so new gestures are ignored until the window manager
         * reports the end. An up before any drag began, such as one inside the 100 ms delay, skips
         * the springs and sends scenario 0 at once.
         */
        public void endDrag(float x, float y) {
            synchronized (mLock) {
                mIsDragEndAnimationInProgress.set(true);
                if (mTaskSurface != null && mTaskSurface.isValid()) {
                    FlexibleUtils.setFrameRateIfNeed(mTaskSurface, false, 20106);
                }
                if (isDragging()) {
                    final int width = mContext.getDisplay().getWidth();
                    final int height = mContext.getDisplay().getHeight();
                    float endX = x;
                    float endY = y;
                    float scale = computeScale(x, y);
                    if (scale < mMinScale) {
                        // A release below mMinScale moves the target to the point where the scale
                        // equals mMinScale. Example with width 1000 and mMinScale 0.35: a
                        // right-half x becomes 350 + 325 = 675, since 1 - 2 * 325 / 1000 = 0.35,
                        // and a left-half x becomes 325.
                        float tmpEndX = (endX >= (float) width / 2) ? (width * mMinScale + width * (1 - mMinScale) / 2) : (width * (1 - mMinScale) / 2);
                        endX = tmpEndX;
                        float tmpEndY = (endY >= (float) height / 2) ? (height * mMinScale + height * (1 - mMinScale) / 2) : (height * (1 - mMinScale) / 2);
                        endY = tmpEndY;
                    }
                    int newX = (int) endX;
                    int newY = (int) endY;
                    mIsDragging = false;
                    // The region test uses the point after the minimum clamp; the maximum clamp
                    // below runs only when the drag is not returning to fullscreen.
                    mIsReturnFullscreen = mReturnFullscreenRegion.contains(newX, newY);
                    if (scale > mMaxScale && !mIsReturnFullscreen) {
                        // Example with width 1000 and mMaxScale 0.85: a right-half x becomes 850 +
                        // 75 = 925 and a left-half x becomes 75.
                        float tmpEndX = (endX >= (float) width / 2) ? (width * mMaxScale + width * (1 - mMaxScale) / 2) : (width * (1 - mMaxScale) / 2);
                        endX = tmpEndX;
                        float tmpEndY = (endY >= (float) height / 2) ? (height * mMaxScale + height * (1 - mMaxScale) / 2) : (height * (1 - mMaxScale) / 2);
                        endY = tmpEndY;
                    }
                    Slog.d(TAG, "endDrag touch = " + endX + ", " + endY + ", inReturnRegion: " + mIsReturnFullscreen + " scale: " + scale);
                    // A returning drag snaps each axis to the nearer display edge: x 980 of 1000
                    // goes to 1000 and y 10 of 2000 goes to 0, and computeScale at x 1000 is 1.
                    if (mIsReturnFullscreen) {
                        mSpringAnimationX.animateToFinalPosition(newX >= width / 2 ? mContext.getDisplay().getWidth() : 0);
                        mSpringAnimationY.animateToFinalPosition(newY >= height / 2 ? mContext.getDisplay().getHeight() : 0);
                    } else {
                        mSpringAnimationX.animateToFinalPosition(endX);
                        mSpringAnimationY.animateToFinalPosition(endY);
                    }
                } else {
                    Slog.e(TAG, "endDrag, but not dragging");
                    startFlexibleWindowDragOver(mTaskInfo.taskId, 0, null);
                }
            }
        }

        /**
         * Applies the seek-bar alpha for the task before the launch decision, so the surface
         * carries it whether the window launches or the drag is cancelled.
         */
        private void readyTaskForFlexibleWindow(Rect launchBounds) {
            final float alpha = FlexibleSeekBarManager.getInstance().getAlpha(mTaskInfo.taskId);
            if (mTaskSurface != null && mTaskSurface.isValid()) {
                mAnimationTransaction.setAlpha(mTaskSurface, alpha);
                mAnimationTransaction.apply();
            }
            if (forbidStartFlexibleWindowIfNeed()) {
                // The drag has already stopped here, so cancelDrag takes its not-dragging branch
                // and sends scenario 0 only when a launch-behind is still marked.
                cancelDrag("endDrag");
            } else {
                startFlexibleWindowDragOver(mTaskInfo.taskId, 1, launchBounds);
            }
        }

        /**
         * Restores the task surface only when the drag returned to fullscreen and the surface is
         * still under the container; a flexible launch leaves the surface as it is. When the kept
         * surface is invalid, the decoration's organizer surface is fetched between the two locked
         * sections. After that, the container is removed if still valid and the in-progress flag
         * is cleared.
         */
        public void onAnimationFinished() {
            SurfaceControl tempTaskSurface = null;
            boolean taskSurfaceInvalidFinal = false;
            synchronized (mLock) {
                if (mIsReturnFullscreen && mIsTaskAttachToWholeBack.get()) {
                    if (mTaskSurface != null && mTaskSurface.isValid()) {
                        tempTaskSurface = mTaskSurface;
                    } else {
                        taskSurfaceInvalidFinal = true;
                    }
                }
            }

            if (taskSurfaceInvalidFinal) {
                tempTaskSurface = mDecoration.getTaskSurfaceByTaskOrganizer();
            }
            SurfaceControl taskSurfaceFinal = tempTaskSurface;
            synchronized (mLock) {
                Slog.d(TAG, "onAnimationFinished mIsReturnFullscreen = " + mIsReturnFullscreen + " isTaskAttachToWholeBack = " + mIsTaskAttachToWholeBack.get());
                if (mIsTaskAttachToWholeBack.get() && mIsReturnFullscreen && taskSurfaceFinal != null && taskSurfaceFinal.isValid()) {
                    // Reattaching to the display area moves the surface out of the container
                    // before the container is removed below.
                    mSplitScreenController.attachToDisplayArea(0, taskSurfaceFinal, mAnimationTransaction);
                    mAnimationTransaction.setPosition(taskSurfaceFinal, 0, 0).setScale(taskSurfaceFinal, 1, 1).setCrop(taskSurfaceFinal, null); // reset position
                    mAnimationTransaction.setCornerRadius(taskSurfaceFinal, 0f);
                    mAnimationTransaction.setShadowRadius(taskSurfaceFinal, 0.0f);
                    mAnimationTransaction.setMetadata(taskSurfaceFinal, METADATA_ZOOM_MODE, 0);
                    mIsTaskAttachToWholeBack.set(false);
                }
                if (sWholeBackSurface != null && sWholeBackSurface.isValid()) {
                    mAnimationTransaction.remove(sWholeBackSurface);
                }
                mAnimationTransaction.apply();
                mIsDragEndAnimationInProgress.set(false);
            }
        }

        /**
         * Retargets both springs at the finger, and the spring updates then move the surface.
         * Crossing the edge region in either direction triggers haptic feedback once per crossing.
         */
        public void onDrag(float x, float y) {
            synchronized (mLock) {
                mIsDragging = true;
                computeScale(x, y);
                boolean inReturnRegion = mReturnFullscreenRegion.contains((int) x, (int) y);
                if (inReturnRegion != mIsReturnFullscreen) {
                    ZoomUtil.performHapticFeedback(mContext, 0, true);
                }
                mIsReturnFullscreen = inReturnRegion;

                mSpringAnimationX.animateToFinalPosition(x);
                mSpringAnimationY.animateToFinalPosition(y);
                // Example: with the last request at 1000 ms, a move at 4500 ms does nothing and
                // one at 5000 ms renews the request.
                if (SystemClock.uptimeMillis() - mLastSetFrameRateTime >= SET_FRAME_RATE_TIMEOUT_MS) {
                    mLastSetFrameRateTime = SystemClock.uptimeMillis();
                    if (mTaskSurface != null && mTaskSurface.isValid()) {
                        FlexibleUtils.setFrameRateIfNeed(mTaskSurface, true, 20106);
                    }
                }
                logD("onDrag touch = " + x + ", " + y + ", inReturnRegion: " + mIsReturnFullscreen);
            }
        }

        /**
         * Returns a new Point, so callers cannot change the stored down position.
         */
        public Point getDownPoint() {
            synchronized (mLock) {
                return new Point(mDownX, mDownY);
            }
        }

        /**
         * The scale is the larger of the two axis terms. On the right or bottom half the term is
         * linear: x 750 on a 1000-pixel width gives 1 - 2 * 250 / 1000 = 0.5, which reaches 1 at
         * the edge and 0 at the centre. The left and top halves use getInterpolateValue instead.
         */
        private float computeScale(float x, float y) {
            final int width = mContext.getDisplay().getWidth();
            final int height = mContext.getDisplay().getHeight();
            return Math.max(x >= ((float) width / 2) ?
                    1 - (2 * ((float) width - x) / (float) width) :
                    getInterpolateValue(x, width), y >= ((float) height / 2) ?
                    1 - (2 * ((float) height - y) / (float) height) :
                    getInterpolateValue(y, height));
        }

        /**
         * Delegates to InterpolatorChain with the constants 2 and 1 and the axis length.
         */
        private float getInterpolateValue(float x, int maxValue) {
            return InterpolatorChain.interpolate(x, 2, maxValue, 1);
        }

        /**
         * A completed fold and a fold in progress both count.
         */
        private boolean isDeviceFoldingOrFolded() {
            return AdaptiveSmoothShellAnimManager.getInstance().isDeviceFolded()
                    || AdaptiveSmoothShellAnimManager.getInstance().getDeviceFolding();
        }

        private void logD(String msg) {
            if (DEBUG_PANIC) {
                Slog.d(TAG, msg);
            }
        }
    }

    /**
     * Tracks one gesture to tell a deliberate move from a tap; it is used only for the toast shown
     * for unsupported tasks.
     */
    public class MotionEventItem {
        private static final int MIN_VALID_DISTANCE = 30;
        private float mMoveStartX = 0;
        private float mMoveStartY = 0;
        private boolean mEventValid = false;

        private void reset() {
            mMoveStartX = 0;
            mMoveStartY = 0;
            mEventValid = false;
        }

        /**
         * Returns true only on an up that lies at least 30 pixels from its down; for example, dx
         * 18 and dy 24 give exactly 30. Down, up and cancel all reset the state, and an up with no
         * recorded down returns false.
         */
        public boolean isMoveMotionEvent(MotionEvent ev) {
            if (ev == null) {
                return false;
            }
            boolean ret = false;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    reset();
                    mMoveStartX = ev.getRawX();
                    mMoveStartY = ev.getRawY();
                    mEventValid = true;
                    break;
                case MotionEvent.ACTION_UP:
                    if (mEventValid) {
                        final float dx = ev.getRawX() - mMoveStartX;
                        final float dy = ev.getRawY() - mMoveStartY;
                        final float distance = (float) Math.sqrt(dx * dx + dy * dy);
                        if (distance >= MIN_VALID_DISTANCE) {
                            ret = true;
                        }
                        logD("isMoveMotionEvent result:" + ret + ",distance:" + distance + ",x{" + mMoveStartX + "->" + ev.getRawX()
                                + ",dx:" + dx + "},y{" + mMoveStartY + "->" + ev.getRawY() + ",dy:" + dy + "}");
                    }
                    reset();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    reset();
            }
            return ret;
        }
    }

    private void moveTaskToFront(ActivityManager.RunningTaskInfo taskInfo) {
        //If the task doesn't have focus, it needs to be raised.
        if (!taskInfo.isFocused) {
            final WindowContainerTransaction wct = new WindowContainerTransaction();
            wct.reorder(taskInfo.token, true /* onTop */);
            mTaskOrganizer.applyTransaction(wct);
        }
    }

    /**
     * Asks FlexibleWindowManager to start the drag animation with the task launched behind and
     * this manager as the callback. Exceptions are only logged and leave mIsLaunchTaskBehind
     * unchanged.
     */
    private void launchTaskBehind() {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("androidx.activity.LaunchTaskBehind", true);
            bundle.putBoolean(KEY_LAUNCH_TASK_DRAG_FROM_CORNER, true);
            FlexibleWindowManager.getInstance().startDragFullscreenAnimation(bundle, this);
            mIsLaunchTaskBehind.set(true);
        } catch (Exception e) {
            Log.w(TAG, "launchTaskBehind error " + e);
        }
    }

    /**
     * Sends the final outcome. Scenario 1 also parcels the launch bounds and the shared animation
     * transaction; other scenarios send only the task id. On success the launch-behind mark is
     * cleared, and on failure the in-progress flag is cleared so gestures are not blocked until
     * the timeout.
     */
    private void startFlexibleWindowDragOver(int taskId, int launchScenario, Rect launchBounds) {
        Log.d(TAG, "startFlexibleWindowDragOver taskId:" + taskId + " mLaunchScenario:" + launchScenario + " launchBounds:" + launchBounds);
        FlexibleUtils.notifyFullscreenTaskIndicatorStatus(launchScenario, new Bundle());
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("androidx.activity.LaunchScenario", launchScenario);
            bundle.putInt("androidx.activity.LaunchFlexibleTaskId", taskId);
            bundle.putBoolean(KEY_LAUNCH_TASK_DRAG_FROM_CORNER, true);
            if (launchScenario == 1) {
                bundle.putParcelable("androidx.flexible.LaunchBounds", launchBounds);
                bundle.putParcelable(KEY_FULLSCREEN_TASK_INDICATOR_TRANSACTION, mAnimationTransaction);
            }
            FlexibleWindowManager.getInstance().startDragFullscreenAnimation(bundle, this);
            mIsLaunchTaskBehind.set(false);
        } catch (Exception e) {
            Log.w(TAG, "onDragEnd startDragFullscreenAnimation error " + e);
            mIsDragEndAnimationInProgress.set(false);
        }
    }
}
