/*
 * Turns touch events from a zoom-window drag into steps of one of two animation state objects, one
 * for canvas mode and one for full screen, which drive a drag into a flexible window. A down event
 * checks whether entry is blocked, sets mState from the split-screen controller, picks the
 * matching state object, advances it to state 1 and posts mScheduleTask 200 ms later. Moves beyond
 * 5 pixels restart that wait, and moves are forwarded once the object reaches states 4 to 12. Up
 * or cancel clears mState and either forwards the release or drops the object. Warnings go through
 * delayed main-handler messages, so a later move or up can cancel them before they show.
 */
package com.oplus.zoom.draganimation;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Slog;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.fragment.app.BuilderLogHelpers;
import androidx.recyclerview.widget.c_2;

import com.android.wm.shell.R;
import com.android.wm.shell.ShellBackgroundThread;
import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.splitscreen.SplitScreenController;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.splitscreen.OplusSplitScreenManager;
import com.oplus.splitscreen.SplitScreenAppConfig;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.observer.DisplayFoldObserver;
import com.oplus.view.inputmethod.OplusInputMethodManager;
import com.oplus.zoom.zoomstate.ZoomStateManager;

import util.LogMessageBuilder;

public class OplusZoomToFlexibleController implements OplusZoomToFlexibleBaseAnimationState.FlexibleAnimationHandler {
    private static final int BORDERLINE = 5;
    private static final int CANVAS_STATE = 0;
    private static final int FULL_STATE = 1;
    private static final int INVALID_STATE = -1;
    private static final int MSG_NO_SUPPORT_FLEXIBLE_SPLIT_TOAST = 2;
    private static final int MSG_THREE_FLEXIBLE_SPLIT_TOAST = 1;
    private static final String TAG = "OplusZoomToFlexibleController";
    private static final int WAIT_TO_ANIMATION = 200;
    /**
     * Anchor point for the 5-pixel move threshold and the position handed to the state object when
     * mScheduleTask fires; it is set on every down, even a blocked one, and re-anchored on each
     * large move in state 1.
     */
    private int mDownX = 0;
    private int mDownY = 0;

    private Context mContext;
    private Handler mMainHandler;
    private Runnable mScheduleTask;
    /**
     * Null between gestures; set on down or on a later move from mState, and cleared by handleUp
     * when the object is back at state 0 or by the resetAnimation callback.
     */
    private OplusZoomToFlexibleBaseAnimationState mAnimationState = null;
    private OplusZoomToFlexibleOnCanvasAnimationState mAnimationStateOnCanvas;
    private OplusZoomToFlexibleOnFullAnimationState mAnimationStateOnFull;
    /**
     * Holds -1, 0 or 1, matching INVALID_STATE, CANVAS_STATE and FULL_STATE; handleUp sets it back
     * to -1.
     */
    private int mState;
    private SplitScreenController mSplitScreenController;
    private ZoomStateManager mZoomStateManager;

    public OplusZoomToFlexibleController(Context context, ZoomStateManager zoomStateManager) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper once a 200 ms wait ends without being cancelled. It
                // advances the object only if it is still in state 1, so a gesture that has
                // already moved on is left alone.
                int state = OplusZoomToFlexibleController.this.mAnimationState.getState();
                c_2.a("scheduleTask run:", state, "OplusZoomToFlexibleController");
                if (state == 1) {
                    OplusZoomToFlexibleController.this.mAnimationState.setDownPosition(OplusZoomToFlexibleController.this.mDownX, OplusZoomToFlexibleController.this.mDownY);
                    OplusZoomToFlexibleController.this.mAnimationState.handleState(2);
                    OplusInputMethodManager.getInstance().hideCurrentInputMethod();
                }
            }
        };
        this.mScheduleTask = runnable;
        this.mState = -1;
        this.mContext = context;
        // Runs on the main looper. What 1 shows the three-flexible-canvas notice; what 2 shows the
        // not-supported warning for the package name carried in obj.
        this.mMainHandler = new Handler(this.mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                int i = message.what;
                if (i != 1) {
                    if (i == 2) {
                        SplitToggleHelper.getInstance().showAppNotSupportWarn((String) message.obj, -1);
                    }
                } else {
                    OplusZoomToFlexibleController.this.showThreeFlexibleCanvasNotify();
                }
                super.handleMessage(message);
            }
        };
        this.mZoomStateManager = zoomStateManager;
        // The controller from peekDivider is used without a null check in this constructor and in
        // most handlers, so it must exist when this object is built.
        this.mSplitScreenController = SplitToggleHelper.getInstance().peekDivider();
        // Both state objects get this controller as their FlexibleAnimationHandler, which lets
        // them call resetAnimation when they finish.
        this.mAnimationStateOnCanvas = new OplusZoomToFlexibleOnCanvasAnimationState(this.mContext, this.mZoomStateManager, this);
        this.mAnimationStateOnFull = new OplusZoomToFlexibleOnFullAnimationState(this.mContext, this.mZoomStateManager, this);
        // Registers a back-reference so the split-screen controller can reach this object.
        this.mSplitScreenController.setZoomToFlexibleController(this);
    }

    /**
     * Returns true only on the inner screen or a tablet, with no visible bracket-mode task, no
     * minimized pocket studio, a visible standard fullscreen task, and a top-app split state of
     * exactly 1001. If a fullscreen task exists but the state differs, a warning for its package
     * is scheduled before returning false.
     */
    private boolean allowDragToFlexible() {
        if (!DisplayFoldObserver.getInstance().isInnerScreen() && !SplitToggleHelper.getInstance().isTabletDevice()) {
            Slog.d(TAG, "not innerScreen, not allow drag animation");
            return false;
        }
        ActivityManager.RunningTaskInfo bracketModeTaskInfo = this.mSplitScreenController.getBracketModeTaskInfo();
        if (bracketModeTaskInfo != null && bracketModeTaskInfo.isVisible) {
            Slog.w(TAG, "BracketMode is visible, not allow drag animation");
            return false;
        } else if (FlexibleWindowManager.getInstance().isMinimizedPocketStudio(0)) {
            Slog.d(TAG, "in minimzied not allow to flexible");
            return false;
        } else {
            ActivityManager.RunningTaskInfo visibleStandardFullscreenTaskInfo = this.mSplitScreenController.getVisibleStandardFullscreenTaskInfo();
            if (visibleStandardFullscreenTaskInfo != null) {
                Slog.w(TAG, "drag full window:" + visibleStandardFullscreenTaskInfo);
                if (OplusSplitScreenManager.getInstance().getTopAppSplitScreenState() != 1001) {
                    Log.d(TAG, LogMessageBuilder.start("allowDragToFlexible NotSupport realActivity:").append(visibleStandardFullscreenTaskInfo.realActivity).toString());
                    ComponentName componentName = visibleStandardFullscreenTaskInfo.realActivity;
                    if (componentName != null) {
                        showNotSupportWarn(componentName.getPackageName());
                    }
                    return false;
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Stores the down position first, so the anchor is updated even when entry is refused. Returns
     * true if three flexible canvases are already open, if the zoom task's activity is on the
     * pocket-studio blacklist (refused with no warning), or if its split state is not 1001
     * (refused with a warning). A missing zoom task or activity allows entry.
     */
    private boolean isForbidFlexibleCanvasEnter(int i, int i2) {
        this.mDownX = i;
        this.mDownY = i2;
        if (this.mSplitScreenController.isOnThreeFlexibleCanvas()) {
            Log.d(TAG, "in threeFlexibleCanvas, not allow drag animation");
            return true;
        }
        ZoomStateManager zoomStateManager = this.mZoomStateManager;
        ActivityManager.RunningTaskInfo childTaskInfo = zoomStateManager.getChildTaskInfo(zoomStateManager.getTopVisibleTaskId());
        if (childTaskInfo != null && childTaskInfo.realActivity != null && SplitScreenAppConfig.getInstance().isInPocketStudioBlackList(null, childTaskInfo.realActivity.flattenToString())) {
            Log.d(TAG, LogMessageBuilder.start("realActivity of zoomTask not support Flexible, not allow drag animation and toast, realActivity: ").append(childTaskInfo.realActivity.flattenToString()).toString());
            return true;
        } else if (childTaskInfo == null || childTaskInfo.realActivity == null || OplusSplitScreenManager.getInstance().getSplitScreenState(childTaskInfo.baseIntent) == 1001) {
            return false;
        } else {
            Log.d(TAG, LogMessageBuilder.start("zoomTask not support Flexible, not allow drag animation zoomTaskInfo:").append(childTaskInfo.realActivity).toString());
            showNotSupportWarn(childTaskInfo.realActivity.getPackageName());
            return true;
        }
    }

    private void showToast(String str) {
        Toast.makeText(this.mContext, str, 0).show();
    }

    /**
     * The text is read on the calling thread and the toast is shown on the shell background
     * executor; if no executor is available, nothing is shown.
     */
    private void showThreeFlexibleCanvasNotify() {
        ShellExecutor executor = ShellBackgroundThread.getExecutor();
        String text = this.mContext.getString(R.string.no_support_three_flexible_zoom_to_split_text);
        if (executor != null) {
            executor.execute(() -> showToast(text));
        }
    }

    public boolean getLastDrag() {
        OplusZoomToFlexibleBaseAnimationState oplusZoomToFlexibleBaseAnimationState = this.mAnimationState;
        if (oplusZoomToFlexibleBaseAnimationState != null) {
            return oplusZoomToFlexibleBaseAnimationState.getLastDrag();
        }
        return false;
    }

    /**
     * mState changes only when on canvas or when no flexible task is visible; otherwise it keeps
     * its earlier value, which is -1 after handleUp. An existing state object is reused rather
     * than replaced.
     */
    public void handleDown(int i, int i2) {
        if (!isForbidFlexibleCanvasEnter(i, i2)) {
            Log.d(TAG, LogMessageBuilder.start("handleDown animationState:").append(this.mAnimationState).toString());
            if (this.mSplitScreenController.isOnCanvas()) {
                this.mState = 0;
            } else if (this.mSplitScreenController.getVisibleFlexibleTaskInfo().size() == 0) {
                this.mState = allowDragToFlexible() ? 1 : -1;
            }
            int i3 = this.mState;
            if (i3 == 0 && this.mAnimationState == null) {
                this.mAnimationState = this.mAnimationStateOnCanvas;
            } else if (i3 == 1 && this.mAnimationState == null) {
                this.mAnimationState = this.mAnimationStateOnFull;
            }
            OplusZoomToFlexibleBaseAnimationState oplusZoomToFlexibleBaseAnimationState = this.mAnimationState;
            if (oplusZoomToFlexibleBaseAnimationState != null && oplusZoomToFlexibleBaseAnimationState.getState() == 0) {
                // Removing any posted task before posting again keeps at most one pending, so the
                // 200 ms always counts from the latest event.
                if (this.mMainHandler.hasCallbacks(this.mScheduleTask)) {
                    Log.d(TAG, "handleDown remove scheduleTask");
                    this.mMainHandler.removeCallbacks(this.mScheduleTask);
                }
                this.mAnimationState.handleState(1);
                Log.d(TAG, "handleDown postDelayed scheduleTask");
                this.mMainHandler.postDelayed(this.mScheduleTask, 200);
            }
        }
    }

    /**
     * ACTION_UP and ACTION_CANCEL both go to handleUp; actions other than down, up, move and
     * cancel are ignored.
     */
    public void handleEvent(MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        int rawX = (int) motionEvent.getRawX();
        int rawY = (int) motionEvent.getRawY();
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked == 2) {
                    handleMove(rawX, rawY);
                    return;
                } else if (actionMasked != 3) {
                    return;
                }
            }
            handleUp(rawX, rawY);
            return;
        }
        handleDown(rawX, rawY);
    }

    public void handleMove(int i, int i2) {
        // The check is strict and per axis: from a down at (100,100), a move to (106,100) clears
        // pending warnings, while (105,105) does not.
        if (Math.abs(i - this.mDownX) > 5 || Math.abs(i2 - this.mDownY) > 5) {
            removeAllToast();
        }
        // Covers a gesture whose down did not pick a state object; if entry was refused, mState is
        // still -1 and the move is dropped.
        if (this.mAnimationState == null) {
            BuilderLogHelpers.a(LogMessageBuilder.start("handleMove, not get animationState, state:"), this.mState, TAG);
            int i3 = this.mState;
            if (i3 == -1) {
                return;
            }
            if (i3 == 0) {
                this.mAnimationState = this.mAnimationStateOnCanvas;
            } else if (i3 == 1) {
                this.mAnimationState = this.mAnimationStateOnFull;
            }
        }
        OplusZoomToFlexibleBaseAnimationState oplusZoomToFlexibleBaseAnimationState = this.mAnimationState;
        if (oplusZoomToFlexibleBaseAnimationState != null) {
            int state = oplusZoomToFlexibleBaseAnimationState.getState();
            if (state == 0) {
                if (this.mMainHandler.hasCallbacks(this.mScheduleTask)) {
                    Log.d(TAG, "handleMove remove scheduleTask NO_ANIMATION");
                    this.mMainHandler.removeCallbacks(this.mScheduleTask);
                }
                this.mAnimationState.handleState(1);
                Log.d(TAG, "handleMove postDelayed scheduleTask");
                this.mMainHandler.postDelayed(this.mScheduleTask, 200);
            } else if (state == 1) {
                if (Math.abs(i - this.mDownX) > 5 || Math.abs(i2 - this.mDownY) > 5) {
                    if (this.mMainHandler.hasCallbacks(this.mScheduleTask)) {
                        Log.d(TAG, "handleMove remove scheduleTask");
                        this.mMainHandler.removeCallbacks(this.mScheduleTask);
                    }
                    this.mDownX = i;
                    this.mDownY = i2;
                    Log.d(TAG, "postDelayed scheduleTask");
                    this.mMainHandler.postDelayed(this.mScheduleTask, 200);
                }
            } else if (state >= 4 && state < 13) {
                this.mAnimationState.handleMove(i, i2);
            }
        }
    }

    public void handleRunningTaskInfo(ActivityManager.RunningTaskInfo runningTaskInfo) {
        OplusZoomToFlexibleBaseAnimationState oplusZoomToFlexibleBaseAnimationState = this.mAnimationState;
        if (oplusZoomToFlexibleBaseAnimationState != null) {
            oplusZoomToFlexibleBaseAnimationState.handleRunningTaskInfo(runningTaskInfo);
        }
    }

    /**
     * Clearing warnings here means a warning scheduled by the down is dropped if the finger lifts
     * within its 200 ms delay.
     */
    public void handleUp(int i, int i2) {
        Log.d(TAG, LogMessageBuilder.start("handleUp animationState:").append(this.mAnimationState).toString());
        removeAllToast();
        this.mState = -1;
        OplusZoomToFlexibleBaseAnimationState oplusZoomToFlexibleBaseAnimationState = this.mAnimationState;
        if (oplusZoomToFlexibleBaseAnimationState != null) {
            int state = oplusZoomToFlexibleBaseAnimationState.getState();
            c_2.a("handleUp state:", state, TAG);
            // A release while the timer is still pending cancels it and forces state 0, so a short
            // tap never starts the animation.
            if (state == 1) {
                if (this.mMainHandler.hasCallbacks(this.mScheduleTask)) {
                    Log.d(TAG, "handleMove remove scheduleTask");
                    this.mMainHandler.removeCallbacks(this.mScheduleTask);
                }
                this.mAnimationState.setState(0);
            }
            // An object left at state 0 is dropped so the next down chooses afresh between canvas
            // and full screen; any other state receives the release.
            if (this.mAnimationState.getState() != 0) {
                this.mAnimationState.handleUp(i, i2);
            } else {
                this.mAnimationState = null;
            }
        }
    }

    public boolean needStopPhysicsAnimation() {
        OplusZoomToFlexibleBaseAnimationState oplusZoomToFlexibleBaseAnimationState = this.mAnimationState;
        if (oplusZoomToFlexibleBaseAnimationState != null) {
            return oplusZoomToFlexibleBaseAnimationState.needStopPhysicsAnimation();
        }
        return false;
    }

    /**
     * Cancels both pending notice types, so only the latest warning can still appear.
     */
    private void removeAllToast() {
        if (this.mMainHandler.hasMessages(1)) {
            this.mMainHandler.removeMessages(1);
        }
        if (this.mMainHandler.hasMessages(2)) {
            this.mMainHandler.removeMessages(2);
        }
    }

    @Override // com.oplus.zoom.draganimation.OplusZoomToFlexibleBaseAnimationState.FlexibleAnimationHandler
    public void resetAnimation() {
        this.mAnimationState = null;
    }

    /**
     * The 200 ms delay gives a following move or up the chance to cancel the warning through
     * removeAllToast before it is shown.
     */
    private void showNotSupportWarn(String str) {
        removeAllToast();
        Message obtainMessage = this.mMainHandler.obtainMessage(2);
        obtainMessage.obj = str;
        this.mMainHandler.sendMessageDelayed(obtainMessage, 200);
    }
}
