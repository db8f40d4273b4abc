/*
 * Turns a drag on a fullscreen task into spring-smoothed pointer positions and feeds them to an
 * OplusDragTaskFullAnimation. One shared instance is kept: the first call builds it, and later
 * calls swap in the new context, task and leash. handleDown creates two spring animations that
 * start at the touch point. handleMove moves their targets, and their update listeners pass each
 * frame to handleMoveInAnim. handleUp makes the springs finish, and the last end listener to fire
 * runs handleUpInAnim. A delayed runnable posted on touch-down meets up-handling under
 * mScheduleTaskLock, so only one of them resolves the pending state-1 case.
 */
package com.android.wm.shell.fullscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Slog;
import android.view.SurfaceControl;
import android.widget.Toast;

import com.android.internal.policy.SystemBarUtils;
import com.android.launcher.powersave.ConfigChangeTask;
import com.android.launcher.powersave.ForceReloadTask;
import com.android.wm.shell.R;
import com.android.wm.shell.ShellBackgroundThread;
import com.android.wm.shell.ShellTaskOrganizer;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.splitscreen.SplitScreenController;
import com.oplus.animation.DynamicAnimation;
import com.oplus.animation.FloatValueHolder;
import com.oplus.animation.SpringAnimation;
import com.oplus.animation.SpringForce;
import com.oplus.flexibletask.utils.FlexibleUtils;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.util.LogUtil;
import com.oplus.view.inputmethod.OplusInputMethodManager;

public class OplusDragTaskAnimationController {
    private static final int BORDERLINE = 6;
    private static final int INVALID_STATE = -1;
    public static final String KEY_FLEXIBLE_TASK_SHOW_UNSUPPORTED_TOAST =
            "androidx.activity.ShowUnSupportToast";
    private static final int MSG_NO_SUPPORT_FLEXIBLE_SPLIT_TOAST = 2;
    private static final int MSG_THREE_FLEXIBLE_SPLIT_TOAST = 1;
    private static final String TAG = "DragAnimationController";
    private static final int WAIT_TO_ANIMATION = 200;
    /**
     * Shared instance that getInstance returns. It is created once and then re-initialised with
     * init instead of being rebuilt.
     */
    private static OplusDragTaskAnimationController mOplusDragTaskAnimationController;
    private int mDownX;
    private int mDownY;
    /**
     * Receives the filtered move and up events. Each getState value decides whether a move is
     * forwarded or only moves the down point.
     */
    private OplusDragTaskFullAnimation mAnimationState = null;
    private Context mContext;
    private boolean mDetermineSupportPocketStudio = false;
    private boolean mDetermineSupportZoomMode = false;
    private Handler mMainHandler;
    /**
     * Shared by both springs' listeners. Each axis writes only its own coordinate, so every
     * callback passes the latest value of the other axis too.
     */
    private Point mTempPoint = new Point();
    private ActivityManager.RunningTaskInfo mTaskInfo;
    private SurfaceControl mFullTaskLeash;
    private SplitScreenController mSplitScreenController;
    private ShellTaskOrganizer mTaskOrganizer;
    private int mUserId;
    /**
     * Reset to INVALID_STATE when up-handling runs. In this class it is otherwise read only in a
     * log message.
     */
    private int mState = -1;
    private int mStatusBarHeight;
    /**
     * Set by handleUp and cleared by down, move, reset and up-handling. Up-handling proceeds only
     * while it is true.
     */
    private boolean mIsHandleUp = false;
    /**
     * Set by the X spring's end listener and cleared by each X update. Together with the Y flag,
     * it lets the up logic wait until both axes have settled.
     */
    private boolean mIsAnimationXFinished = false;
    private boolean mIsAnimationYFinished = false;
    private boolean mUnSupportPocketStudio = false;
    private boolean mUnSupportZoomMode = false;
    /**
     * Guards the step that checks and then changes the animation state. runScheduleTask and the
     * state-1 branch of handleUpInAnim both take it.
     */
    private final Object mScheduleTaskLock = new Object();
    /**
     * Posted on the main handler WAIT_TO_ANIMATION ms after a down that finds the animation at
     * state 0. It is removed again by the next such down or by an up at state 1.
     */
    private Runnable mScheduleTask =
            new ForceReloadTask(this, 5);

    private OplusDragTaskAnimationController(Context context,
                                             ActivityManager.RunningTaskInfo taskInfo, SurfaceControl fullTaskLeash,
                                             ShellTaskOrganizer taskOrganizer) {
        this.mContext = context;
        // Handler on the main looper. Message 1 shows the three-window notice, and message 2 takes
        // a String from obj for the app-not-supported warning. removeAllToast drops both kinds
        // while they are still queued.
        this.mMainHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_THREE_FLEXIBLE_SPLIT_TOAST:
                        showThreeFlexibleCanvasNotify();
                        break;
                    case MSG_NO_SUPPORT_FLEXIBLE_SPLIT_TOAST:
                        String message = (String) msg.obj;
                        SplitToggleHelper.getInstance().showAppNotSupportWarn(message, INVALID_STATE);
                        break;
                }
                super.handleMessage(msg);
            }
        };
        this.mTaskInfo = taskInfo;
        this.mFullTaskLeash = fullTaskLeash;
        // The split-screen controller is looked up once here and is not refreshed by init.
        this.mSplitScreenController = SplitToggleHelper.getInstance().peekDivider();
        this.mTaskOrganizer = taskOrganizer;
        this.mUserId = ActivityManager.getCurrentUser();
        this.mAnimationState = new OplusDragTaskFullAnimation(mContext, mTaskInfo,
                mFullTaskLeash, OplusDragTaskAnimationController.this, mTaskOrganizer);
        // Status bar height is read only at construction, so later getInstance calls keep this
        // value.
        this.mStatusBarHeight = SystemBarUtils.getStatusBarHeight(this.mContext);
    }

    /**
     * Only the first call uses taskOrganizer. Later calls pass context, task and leash to init and
     * keep the first organizer and the existing animation state.
     */
    public static OplusDragTaskAnimationController getInstance(Context context,
                                                               ActivityManager.RunningTaskInfo taskInfo, SurfaceControl taskLeash,
                                                               ShellTaskOrganizer taskOrganizer) {
        if(mOplusDragTaskAnimationController == null) {
            mOplusDragTaskAnimationController = new OplusDragTaskAnimationController(context,
                    taskInfo, taskLeash, taskOrganizer);
        } else {
            mOplusDragTaskAnimationController.init(context, taskInfo, taskLeash);
        }
        return mOplusDragTaskAnimationController;
    }

    private SpringAnimation mSpringAnimationX, mSpringAnimationY;

    /**
     * Clears both "determined" flags so the support checks are run again for the new task. The
     * cached results themselves stay until those checks rerun.
     */
    private void init(Context context, ActivityManager.RunningTaskInfo taskInfo,
                      SurfaceControl fullTaskLeash) {
        mContext = context;
        mTaskInfo = taskInfo;
        mFullTaskLeash = fullTaskLeash;
        mUserId = ActivityManager.getCurrentUser();
        mDetermineSupportZoomMode = false;
        mDetermineSupportPocketStudio = false;
    }

    /**
     * A spring that is still running from an earlier touch is reused, not rebuilt, so a fresh down
     * during its motion keeps the old target path. A new spring starts and ends at mDownX, so it
     * only moves once handleMove gives it a new target.
     */
    private void initSpringAnimationOnHorizontal() {
        if(mSpringAnimationX!= null&& mSpringAnimationX.isRunning()) {
            Log.d(TAG, "spring animation on horizontal is running");
            return;
        }
        final SpringForce springForce = new SpringForce();
        springForce.setStiffness(OplusFlexibleWindowAnimationUtils.STIFFNESS_FROM_RESPONSE);
        springForce.setDampingRatio(OplusFlexibleWindowAnimationUtils.DAMPING_RATIO_FROM_BOUNCE);
        mSpringAnimationX = new SpringAnimation(new FloatValueHolder(mDownX));
        mSpringAnimationX.setSpring(springForce);
        // Each frame writes the animated X into mTempPoint and marks X as not finished. The frame
        // is then fed through the same path as a raw move.
        DynamicAnimation.OnAnimationUpdateListener updateListener = (animation, value, velocity) -> {
            mTempPoint.set((int)value, mTempPoint.y);
            mIsAnimationXFinished = false;
            OplusDragTaskAnimationController.this.
                    handleMoveInAnim(mTempPoint.x, mTempPoint.y);
        };
        // When the X spring settles, X is marked finished and up-handling is tried. The attempt
        // goes through only if the finger is up and Y has also finished.
        DynamicAnimation.OnAnimationEndListener endListener =
                (animation, canceled, value, velocity) -> {
                    mTempPoint.set((int)value, mTempPoint.y);
                    mIsAnimationXFinished = true;
                    OplusDragTaskAnimationController.this.
                            handleUpInAnim(mTempPoint.x, mTempPoint.y);
                };
        mSpringAnimationX.addUpdateListener(updateListener);
        mSpringAnimationX.addEndListener(endListener);
        mSpringAnimationX.setStartValue(mDownX);
        mSpringAnimationX.animateToFinalPosition(mDownX);
        mSpringAnimationX.start();
    }

    /**
     * Mirror of the horizontal spring for the Y axis, built from mDownY and writing the Y
     * coordinate of mTempPoint.
     */
    private void initSpringAnimationOnVertical() {
        if(mSpringAnimationY != null&& mSpringAnimationY.isRunning()) {
            Log.d(TAG, "spring animation on vertical is running");
            return;
        }
        final SpringForce springForce = new SpringForce();
        springForce.setStiffness(OplusFlexibleWindowAnimationUtils.STIFFNESS_FROM_RESPONSE);
        springForce.setDampingRatio(OplusFlexibleWindowAnimationUtils.DAMPING_RATIO_FROM_BOUNCE);
        mSpringAnimationY = new SpringAnimation(new FloatValueHolder(mDownY));
        mSpringAnimationY.setSpring(springForce);
        DynamicAnimation.OnAnimationUpdateListener updateListener = (animation, value, velocity) -> {
            mTempPoint.set(mTempPoint.x, (int)value);
            mIsAnimationYFinished = false;
            OplusDragTaskAnimationController.this.
                    handleMoveInAnim(mTempPoint.x, mTempPoint.y);
        };
        DynamicAnimation.OnAnimationEndListener endListener =
                (animation, canceled, value, velocity) -> {
                    mTempPoint.set(mTempPoint.x, (int)value);
                    mIsAnimationYFinished = true;
                    OplusDragTaskAnimationController.this.
                            handleUpInAnim(mTempPoint.x, mTempPoint.y);
                };
        mSpringAnimationY.addUpdateListener(updateListener);
        mSpringAnimationY.addEndListener(endListener);
        mSpringAnimationY.setStartValue(mDownY);
        mSpringAnimationY.animateToFinalPosition(mDownY);
        mSpringAnimationY.start();
    }

    /**
     * Gets each spring frame. It drops all frames when the animation state is missing or the task
     * can enter neither pocket-studio multi-window nor zoom mode.
     */
    private void handleMoveInAnim(int x, int y) {
        if (this.mAnimationState == null || isForbidDragEnter()) {
            Log.e(TAG, "handleMoveInAnim, not get animationState, state:" + mState);
            return;
        }
        // Jitter filter for states below 4. With the down point at (100,200), a frame at (104,203)
        // is inside the 6-pixel box and ignored. A frame at (107,203) passes on.
        if (Math.abs(x - this.mDownX) < BORDERLINE && Math.abs(y - this.mDownY) < BORDERLINE && this.mAnimationState.getState() < 4) {
            Log.d(TAG, "handleMoveInAnim x:" + x + " y:" + y + " mDownX:" + this.mDownX + " mDownY:" + this.mDownY);
            return;
        }
        int state = this.mAnimationState.getState();
        if(LogUtil.DEBUG) {
            Log.d(TAG, "handleMoveInAnim x:" + x + " y:" + y + " state:" + state);
        }
        // Outside states 4–10, a frame that passed the filter only becomes the new down point, so
        // the 6-pixel box follows the finger. Inside that range the position goes to the full
        // animation.
        if (state < 4 || state >= 11) {
            this.mDownX = x;
            this.mDownY = y;
        } else {
            this.mAnimationState.handleMove(x, y);
        }
    }

    /**
     * Reached from handleUp directly or from a spring end listener. It runs at most once per
     * gesture because it clears mIsHandleUp before doing any work.
     */
    private void handleUpInAnim(int x, int y) {
        if(LogUtil.DEBUG) {
            Slog.d(TAG, "handleUpInAnim x:" + x + " y:" + y);
        }
        if(!mIsHandleUp|| !mIsAnimationYFinished|| !mIsAnimationXFinished) {
            Slog.d(TAG, "handleUpInAnim return mIsHandleUp: " + mIsHandleUp + " mIsAnimationYFinished:"
                    + mIsAnimationYFinished +" mIsAnimationXFinished:" + mIsAnimationXFinished);
            return;
        }
        mIsHandleUp = false;
        // Queued toast messages from this gesture are dropped before any up result is handled.
        removeAllToast();
        mState = INVALID_STATE;
        if (mAnimationState == null || isForbidDragEnter()) {
            Log.e(TAG, "handleUpInAnim no animationState");
            return;
        }
        int state = this.mAnimationState.getState();
        if(LogUtil.DEBUG) {
            Log.d(TAG, "handleUpInAnim state:" + state);
        }
        // At state 1 the delayed task has not yet moved the state on. Removing it and then
        // rechecking under the lock keeps a task already running on another path from racing this
        // reset to 0.
        if (state == 1) {
            if (this.mMainHandler.hasCallbacks(this.mScheduleTask)) {
                Log.d(TAG, "handleMove remove scheduleTask");
                this.mMainHandler.removeCallbacks(this.mScheduleTask);
            }
            synchronized (this.mScheduleTaskLock) {
                if (this.mAnimationState.getState() == 1) {
                    this.mAnimationState.setState(0);
                }
            }
        }
        // After a reset to 0 nothing is forwarded. Any other state, including one the scheduled
        // task moved on, gets the up position.
        if (this.mAnimationState.getState() != 0) {
            this.mAnimationState.handleUp(x, y);
        }
    }

    /**
     * True only when both the pocket-studio check and the zoom-mode check return false. Both
     * results are cached until the next init.
     */
    private boolean isForbidDragEnter() {
        return !isPocketStudioMultiWindowSupported()
                && !allowEnterZoomMode();
    }

    /**
     * With the finger still down, state 1 moves to 2 and the input method is hidden. Other states
     * are left unchanged. With the finger already up, the state is forced to 0 and the drag-over
     * step is started.
     */
    public void runScheduleTask() {
        synchronized (this.mScheduleTaskLock) {
            if(!mIsHandleUp) {
                int state = this.mAnimationState.getState();
                Log.d(TAG, "scheduleTask run:" + state);
                if (state == 1) {
                    this.mAnimationState.handleState(2);
                    OplusInputMethodManager.getInstance().hideCurrentInputMethod();
                }
                return;
            }
            this.mAnimationState.setState(0);
            this.mAnimationState.startFlexibleWindowDragOver(5, false);
        }
    }

    public void showThreeFlexibleToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    private void removeAllToast() {
        if (this.mMainHandler.hasMessages(MSG_THREE_FLEXIBLE_SPLIT_TOAST)) {
            this.mMainHandler.removeMessages(MSG_THREE_FLEXIBLE_SPLIT_TOAST);
        }
        if (this.mMainHandler.hasMessages(MSG_NO_SUPPORT_FLEXIBLE_SPLIT_TOAST)) {
            this.mMainHandler.removeMessages(MSG_NO_SUPPORT_FLEXIBLE_SPLIT_TOAST);
        }
    }

    /**
     * The string is read on the calling thread and given to a task run on the shell background
     * executor. If that executor is null, nothing is shown.
     */
    private void showThreeFlexibleCanvasNotify() {
        ShellExecutor bgExecutor = ShellBackgroundThread.getExecutor();
        final String text = mContext.getString(R.string.no_support_three_flexible_zoom_to_split_text);
        if (bgExecutor != null) {
            bgExecutor.execute(new ConfigChangeTask(3, this, text));
        }
    }

    /**
     * Runs FlexibleUtils.isSupportFreeform once per init, with the unsupported-toast flag in the
     * bundle set to false. Later calls return the cached value.
     */
    public boolean allowEnterZoomMode() {
        if(this.mDetermineSupportZoomMode) {
            return this.mUnSupportZoomMode;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_FLEXIBLE_TASK_SHOW_UNSUPPORTED_TOAST, false);
        this.mUnSupportZoomMode = FlexibleUtils.isSupportFreeform(this.mTaskInfo, this.mUserId, bundle);
        this.mDetermineSupportZoomMode = true;
        Log.d(TAG, "isSupportZoomMode:" + this.mUnSupportZoomMode + " userId:" + mUserId);
        return this.mUnSupportZoomMode;
    }

    /**
     * Returns a copy, so callers cannot move the stored down point.
     */
    public Point getDownPoint() {
        return new Point(mDownX, mDownY);
    }

    public int getStatusBarHeight() {
        return this.mStatusBarHeight;
    }

    /**
     * Must run before handleMove, because the springs handleMove uses are created here. It stops
     * early, after showing a toast, when the task can enter neither mode.
     */
    public void handleDown(int x, int y, boolean unFoldStatusIsHalfOpen) {
        mIsHandleUp = false;
        if (isForbidDragEnter()) {
            Slog.d(TAG, "handleDown supports neither floating window nor split screen");
            SplitToggleHelper.getInstance().showNotSupportFlexibleTaskToast(mContext.getString(R.string.full_tips_not_support_split_and_zoom));
            return;
        }
        // An existing animation state is reused with the current task, leash and fold posture. A
        // new one is made only if none exists.
        if (this.mAnimationState != null) {
            this.mAnimationState.updateTaskInfo(mContext, mTaskInfo, mFullTaskLeash, unFoldStatusIsHalfOpen);
        } else {
            this.mAnimationState = new OplusDragTaskFullAnimation(mContext, mTaskInfo, mFullTaskLeash, OplusDragTaskAnimationController.this, mTaskOrganizer);
            this.mAnimationState.updateTaskInfo(mContext, mTaskInfo, mFullTaskLeash, unFoldStatusIsHalfOpen);
        }
        this.mDownX = x;
        this.mDownY = y;
        mTempPoint.set(x, y);
        // Only a gesture starting from state 0 enters state 1 and arms the delayed task. Any
        // earlier post is removed first, so at most one stays pending.
        if (this.mAnimationState != null && this.mAnimationState.getState() == 0) {
            if (this.mMainHandler.hasCallbacks(this.mScheduleTask)) {
                Log.d(TAG, "handleDown remove scheduleTask");
                this.mMainHandler.removeCallbacks(this.mScheduleTask);
            }
            this.mAnimationState.handleState(1);
            this.mMainHandler.postDelayed(this.mScheduleTask, WAIT_TO_ANIMATION);
        }
        initSpringAnimationOnHorizontal();
        initSpringAnimationOnVertical();
    }

    /**
     * Retargets both springs instead of moving the task directly. The listeners then deliver the
     * eased positions.
     */
    public void handleMove(int x, int y) {
        mIsHandleUp = false;
        if (isForbidDragEnter()) {
            return;
        }
        if(LogUtil.DEBUG) {
            Slog.d(TAG, "handleMove x:" + x + " y:" + y);
        }
        mSpringAnimationX.animateToFinalPosition(x);
        mSpringAnimationY.animateToFinalPosition(y);
    }

    /**
     * When neither spring is running, up-handling is tried at once. Otherwise each running spring
     * is retargeted to the up point and skipped to its end, so its end listener calls up-handling
     * with that final value.
     */
    public void handleUp(int x, int y) {
        mIsHandleUp = true;
        if(LogUtil.DEBUG) {
            Slog.d(TAG, "handleUp x:" + x + " y:" + y);
        }
        boolean isAnimationXRunning = mSpringAnimationX!= null&& mSpringAnimationX.isRunning();
        boolean isAnimationYRunning = mSpringAnimationY!= null&& mSpringAnimationY.isRunning();
        if(!isAnimationXRunning&&!isAnimationYRunning) {
            handleUpInAnim(x, y);
        } else {
            if(isAnimationXRunning) {
                mSpringAnimationX.animateToFinalPosition(x);
                mSpringAnimationX.skipToEnd();
            }
            if(isAnimationYRunning) {
                mSpringAnimationY.animateToFinalPosition(y);
                mSpringAnimationY.skipToEnd();
            }
        }
    }

    public void interruptDrag() {
        if (this.mAnimationState != null) {
            this.mAnimationState.interruptDrag();
        }
    }

    /**
     * Sets the "determined" flag before the query and caches the result until the next init.
     */
    public boolean isPocketStudioMultiWindowSupported() {
        if (this.mDetermineSupportPocketStudio) {
            return this.mUnSupportPocketStudio;
        }
        this.mDetermineSupportPocketStudio = true;
        this.mUnSupportPocketStudio = FlexibleWindowManager.getInstance().
                isPocketStudioMultiWindowSupported(this.mTaskInfo);
        return this.mUnSupportPocketStudio;
    }

    /**
     * Events for other task ids are ignored, as are events that arrive before any animation state
     * exists.
     */
    public void onTaskVanished(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo.taskId != mTaskInfo.taskId) {
            return;
        }
        if (this.mAnimationState == null) {
            return;
        }
        this.mAnimationState.resetAllVanish(taskInfo);
    }

    /**
     * Clears only the up flag. The spring animations, the pending runnable and the animation state
     * are left as they are.
     */
    public void resetAnimation() {
        mIsHandleUp = false;
    }
}
