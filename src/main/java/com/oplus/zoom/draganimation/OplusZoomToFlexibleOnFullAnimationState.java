/*
 * Drives the drag that turns a zoom window held over a fullscreen app into a two-slot canvas.
 * Preparation builds two copies of the fullscreen task's surfaces, full and replace, under a
 * shared whole leash. Drag moves and the final lift then choose left-replace, right-replace or
 * middle target states as messages on a private animation thread. changeToState sets the targets
 * of the zoom, full and replace animations and runs one ValueAnimator; its end advances the state
 * and replays any deferred target. After a drop on a side, startCanvas waits in WAIT_ZOOM_BACK,
 * handleRunningTaskInfo starts the canvas and waits for it to show, and the whole surface fades
 * out. Those steps, their 3000 ms timeouts and a failed preparation end in resetAll, which removes
 * the surfaces, quits the thread and sets the state to 0.
 */
package com.oplus.zoom.draganimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.OplusBaseConfiguration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Slog;
import android.view.SurfaceControl;
import android.view.SurfaceSession;

import androidx.recyclerview.widget.b_2;
import androidx.recyclerview.widget.d_2;

import com.android.wm.shell.common.i_2;
import com.android.wm.shell.transition.Transitions;
import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.util.OplusTypeCastingHelper;
import com.oplus.zoom.common.ZoomDCSManager;
import com.oplus.zoom.zoomstate.ZoomStateManager;

import logging.LogMessageBuilder;

import java.util.ArrayList;
import java.util.List;

import oplus.content.res.OplusExtraConfiguration;

/**
 * State machine for one drag; state values live in the base class behind getState and setState,
 * and the message routing, animator callbacks and timeout runnables run on the handler built in
 * initAnimationThread.
 */
public class OplusZoomToFlexibleOnFullAnimationState extends OplusZoomToFlexibleBaseAnimationState {
    /**
     * Mode values given to FullAnimation; they pick the surface names and decide which copy starts
     * visible in initializeAnimationSource.
     */
    private static final int FULL_ANIMATION = 4;
    private static final String FULL_BACK = "full_back";
    private static final String FULL_DIM_FOR_BACK = "full_dim_for_back";
    private static final String FULL_DIM_FOR_ICON = "full_dim_for_icon";
    private static final String FULL_ICON = "full_icon";
    /**
     * Values of mTopState: FULL_TOP when mFullAnimation is the copy layered above, REPLACE_TOP
     * when mReplaceAnimation is.
     */
    private static final int FULL_TOP = 0;
    private static final String FULL_WHOLE = "full_whole";
    /**
     * Orientation values passed to layoutRectCalculate and to the canvas bundle, chosen from
     * mHorizontalLayout.
     */
    private static final int HORIZONTAL = 2;
    /**
     * Value of mKeepMessage meaning no deferred target state.
     */
    private static final int INVALID_MESSAGE = -1;
    /**
     * Scenario value, read from the task's extra configuration, that marks the zoom task as shown
     * in the canvas.
     */
    private static final int LAUNCH_SCENARIO_CANVAS = 2;
    private static final int REPLACE_ANIMATION = 5;
    private static final String REPLACE_BACK = "replace_back";
    private static final String REPLACE_DIM_FOR_BACK = "replace_dim_for_back";
    private static final String REPLACE_DIM_FOR_ICON = "replace_dim_for_icon";
    private static final String REPLACE_ICON = "replace_icon";
    private static final int REPLACE_TOP = 1;
    private static final String REPLACE_WHOLE = "replace_whole";
    private static final String SHOW_REPLACE_ICON = "show_replace_icon";
    private static final String TAG = "OplusZoomToFlexibleOnFullAnimationState";
    /**
     * States after the drag: WAIT_ZOOM_BACK (15) while waiting for the zoom task to report a
     * windowing mode other than 100, TIMEOUT_ZOOM_BACK (16) when that wait expires, WHOLE_HIDE
     * (19) while the whole surface fades, WAIT_CANVAS_SHOW (20) after the canvas is started and
     * TIMEOUT_CANVAS_SHOW (21) when that wait expires.
     */
    private static final int TIMEOUT_CANVAS_SHOW = 21;
    private static final int TIMEOUT_START_CANVAS = 3000;
    private static final int TIMEOUT_ZOOM_BACK = 16;
    private static final int VERTICAL = 1;
    private static final int WAIT_CANVAS_SHOW = 20;
    private static final int WAIT_ZOOM_BACK = 15;
    private static final int WHOLE_HIDE = 19;
    /**
     * Copies of the fullscreen task's window, created per drag in initializeFullAnimationSource;
     * both are bound to the same task info.
     */
    private FullAnimation mFullAnimation;
    /**
     * Set in prepareDragToReplace to whichever copy targets mLeftCrop or mRightCrop;
     * startCanvasUnCheck does nothing while either is null.
     */
    private FullAnimation mLeftAnimation;
    /**
     * Target crops of the two canvas slots, filled by initialPrepareArea; in vertical layout the
     * left slot is the top one and the right slot the bottom one.
     */
    private Rect mLeftCrop = new Rect();
    private FullAnimation mReplaceAnimation;
    private FullAnimation mRightAnimation;
    private Rect mRightCrop = new Rect();
    /**
     * Task id of the zoom task, matched against task info updates after the drop.
     */
    private int mWaitZoomTaskId;
    /**
     * 0 when the zoom task goes to the left or top slot, 1 when it goes to the right or bottom
     * slot; it is sent as the canvas focus index.
     */
    private int mFocus = 0;
    /**
     * Which copy is layered on top, flipped by FullAnimation.adjustTargetProperty and used to
     * restack the copies at the end of each transfer.
     */
    private int mTopState = 0;
    /**
     * Target state deferred while a replace transfer is still moving; the animator end replays it,
     * and INVALID_MESSAGE means none is waiting.
     */
    private int mKeepMessage = -1;
    /**
     * Timeout for WAIT_ZOOM_BACK, posted by startCanvas. If no task update has moved the state on
     * within 3000 ms, it starts the canvas anyway and tears everything down.
     */
    private Runnable mStartCanvasAndResetAll = new Runnable() {
        @Override
        public void run() {
            int state = getState();
            androidx.recyclerview.widget.c_2.a("mStartCanvasAndResetAll state:", state, OplusZoomToFlexibleOnFullAnimationState.TAG);
            // The state check makes a late run do nothing once handleRunningTaskInfo has moved on
            // to WAIT_CANVAS_SHOW.
            if (state == 15) {
                setState(16);
                startCanvasUnCheck();
                cancleCurrentAnimation();
                resetAll();
            }
        }
    };
    /**
     * Timeout for WAIT_CANVAS_SHOW, posted 3000 ms after the canvas is started; it resets when the
     * canvas was never reported visible.
     */
    private Runnable mResetAll = new Runnable() {
        @Override
        public void run() {
            int state = getState();
            androidx.recyclerview.widget.c_2.a("mResetAll state:", state, OplusZoomToFlexibleOnFullAnimationState.TAG);
            if (state == 20) {
                setState(21);
                cancleCurrentAnimation();
                resetAll();
            }
        }
    };
    /**
     * Fades the whole surface over 300 ms while the blur behind both slots' dimmed backs falls,
     * then resets; hideWholeSurface posts it once the canvas is visible.
     */
    public Runnable mToHideWholeSurface = new Runnable() {
        @Override
        public void run() {
            mNextTransferAnimation = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
            mNextTransferAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = ((Float) animation.getAnimatedValue()).floatValue();
                    mAnimationTransaction.setAlpha(mWholeSurface,
                            OplusFlexibleWindowAnimationUtils.calculationStep(value, 0.0f, 1.0f)).apply();
                    // Blur runs from 300 down to 0 as value goes from 0 to 1; at value 0.5 it is
                    // 150.
                    int blur = (int) (300.0f * (1.0f - value));
                    // The slot copies exist only after prepareDragToReplace assigned them, so each
                    // is checked before its surface is touched.
                    if (isAnimationPropertyLegally(mLeftAnimation)) {
                        mAnimationTransaction.setBackgroundBlurRadius(mLeftAnimation.mDimForBackSurface, blur).apply();
                    }
                    if (isAnimationPropertyLegally(mRightAnimation)) {
                        mAnimationTransaction.setBackgroundBlurRadius(mRightAnimation.mDimForBackSurface, blur).apply();
                    }
                }
            });
            mNextTransferAnimation.setDuration(300);
            mNextTransferAnimation.setInterpolator(mCOUIMoveEaseInterpolator);
            mNextTransferAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Slog.d(OplusZoomToFlexibleOnFullAnimationState.TAG, "toHideWholeSurface start");
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    Slog.d(OplusZoomToFlexibleOnFullAnimationState.TAG, "toHideWholeSurface cancel");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Slog.d(OplusZoomToFlexibleOnFullAnimationState.TAG, "toHideWholeSurface end");
                    // ValueAnimator also reports end after a cancel, so teardown happens in both
                    // cases.
                    resetAll();
                }
            });
            mNextTransferAnimation.start();
        }
    };

    public OplusZoomToFlexibleOnFullAnimationState(Context uiContext, ZoomStateManager zoomStateManager, FlexibleAnimationHandler handler) {
        super(uiContext, zoomStateManager, handler);
    }

    /**
     * Entry point for outside state changes. Only state 2 starts work: it clears the lift flag,
     * creates the animation thread and queues message 2 so surface preparation runs on that
     * thread.
     */
    @Override
    public void handleState(int state) {
        switch (state) {
            case 0:
                setState(0);
                return;
            case 1:
                setState(1);
                return;
            case 2:
                // The flag may still be true from the previous drag; clearing it first lets
                // prepareAnimationSource tell whether the finger lifted during preparation.
                this.mAlreadyUp = false;
                setState(2);
                initAnimationThread();
                Message message = this.mAnimationHandler.obtainMessage();
                message.what = 2;
                this.mAnimationHandler.sendMessage(message);
                return;
            default:
                return;
        }
    }

    /**
     * Drives the steps after the drop from task info updates. In WAIT_ZOOM_BACK it waits for the
     * zoom task and then starts the canvas; in WAIT_CANVAS_SHOW it waits for that task to show in
     * the canvas and then fades out.
     */
    @Override
    public void handleRunningTaskInfo(ActivityManager.RunningTaskInfo taskInfo) {
        if (taskInfo != null) {
            int state = getState();
            Log.d(TAG, "handleRunningTaskInfo:" + taskInfo + "state:" + state);
            if (state == WAIT_ZOOM_BACK) {
                // Only the zoom task itself matches, once it is a root task and its windowing mode
                // is other than 100.
                if (!taskInfo.hasParentTask() && taskInfo.taskId == this.mWaitZoomTaskId && taskInfo.configuration.windowConfiguration.getWindowingMode() != 100) {
                    androidx.fragment.app.BuilderLogHelpers.a(LogMessageBuilder.create("move to back:"), taskInfo.taskId, TAG);
                    // The WAIT_ZOOM_BACK timeout is dropped because the canvas is being started
                    // here instead.
                    if (this.mAnimationHandler.hasCallbacks(this.mStartCanvasAndResetAll)) {
                        Log.d(TAG, "removeCallbacks mStartCanvasAndResetAll");
                        this.mAnimationHandler.removeCallbacks(this.mStartCanvasAndResetAll);
                    }
                    startCanvasUnCheck();
                    // The state changes before the timeout is posted, so mResetAll finds
                    // WAIT_CANVAS_SHOW when it fires.
                    setState(20);
                    // If the canvas does not show within 3000 ms, mResetAll resets everything.
                    this.mAnimationHandler.postDelayed(this.mResetAll, 3000);
                }
            } else if (state == 20 && taskInfo.taskId == this.mWaitZoomTaskId) {
                OplusExtraConfiguration extraConfiguration;
                // The scenario is read through reflection; if the cast, the extra configuration or
                // the call fails, scenario stays -1 and this update is ignored.
                OplusBaseConfiguration baseConfiguration = (OplusBaseConfiguration) OplusTypeCastingHelper.typeCasting(OplusBaseConfiguration.class, taskInfo.configuration);
                if (baseConfiguration != null) {
                    extraConfiguration = baseConfiguration.getOplusExtraConfiguration();
                } else {
                    extraConfiguration = null;
                }
                int scenario = -1;
                if (extraConfiguration != null) {
                    try {
                        scenario = ((Integer) OplusExtraConfiguration.class.getMethod("getScenario", new Class[0]).invoke(extraConfiguration, new Object[0])).intValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Both the canvas scenario and visibility are required; any other update for the
                // task is ignored.
                if (scenario == LAUNCH_SCENARIO_CANVAS && taskInfo.isVisible) {
                    androidx.fragment.app.BuilderLogHelpers.a(LogMessageBuilder.create("move to canvas:"), this.mWaitZoomTaskId, TAG);
                    // With shell transitions the fade waits until the task's top activity has
                    // drawn. Returning keeps WAIT_CANVAS_SHOW, so a later update can pass this
                    // check, and the mResetAll timeout still stands.
                    if (Transitions.ENABLE_SHELL_TRANSITIONS && !ReflectionHelper.OplusSplitScreenManager_isTopActivityFinishDraw(taskInfo.taskId)) {
                        Log.i(TAG, "wait " + taskInfo + " finish draw");
                        return;
                    }
                    // WHOLE_HIDE keeps later updates out of both branches while the fade runs.
                    setState(19);
                    if (this.mAnimationHandler.hasCallbacks(this.mResetAll)) {
                        Log.d(TAG, "removeCallbacks resetAll");
                        this.mAnimationHandler.removeCallbacks(this.mResetAll);
                    }
                    cancleCurrentAnimation();
                    // Any running transfer is cancelled first, so only the fade drives the
                    // surfaces.
                    hideWholeSurface();
                }
            }
        }
    }

    /**
     * Maps the finger to a target state along the layout's axis: at or before mLeftReplace gives
     * 6, at or after mRightReplace gives 8, and between them gives 10. For a 1080-wide horizontal
     * layout the thresholds are 410 and 669, so x = 300 sends 6 and x = 700 sends 8. Once the drag
     * has left the middle zone, coming back to it goes to handleDragToZoomAgain instead.
     */
    @Override
    public void handleMove(int x, int y) {
        super.handleMove(x, y);
        if (!this.mAlreadyUp && this.mAnimationHandler != null) {
            Message message = this.mAnimationHandler.obtainMessage();
            if (this.mHorizontalLayout) {
                if (x <= this.mLeftReplace) {
                    message.what = 6;
                    this.mAlreadyDragOutZoomArea = true;
                } else if (x >= this.mRightReplace) {
                    message.what = 8;
                    this.mAlreadyDragOutZoomArea = true;
                } else if (this.mAlreadyDragOutZoomArea) {
                    handleDragToZoomAgain(x, y);
                    return;
                } else {
                    message.what = 10;
                }
            } else if (y <= this.mLeftReplace) {
                message.what = 6;
                this.mAlreadyDragOutZoomArea = true;
            } else if (y >= this.mRightReplace) {
                message.what = 8;
                this.mAlreadyDragOutZoomArea = true;
            } else if (this.mAlreadyDragOutZoomArea) {
                handleDragToZoomAgain(x, y);
                return;
            } else {
                message.what = 10;
            }
            removeRecoverZoom();
            // A target is sent only when the state is neither that target nor the step before it.
            // changeToState animates in state target - 1 and lands on target, so in state 5
            // another 6 is dropped.
            if (getState() != message.what && getState() != message.what - 1) {
                i_2.a(LogMessageBuilder.create("sendMessage:"), message.what, TAG);
                this.mAnimationHandler.sendMessage(message);
            }
        }
    }

    /**
     * Posts the lift to the animation thread so it is handled after the move messages already
     * queued. At state 2 or lower, before preparation has finished, it only records the lift.
     * Otherwise it resends the side target for a lift outside the middle zone, then sends 14 to
     * finish the drag.
     */
    @Override
    public void handleUp(int x, int y) {
        super.handleUp(x, y);
        if (this.mAnimationHandler != null) {
            this.mAnimationHandler.post(new Runnable() {
                @Override
                public void run() {
                    int currentState = getState();
                    i_2.a(androidx.appcompat.widget.f_2.a("handleUp nowState:", currentState, " x:").append(x).append(" y:"), y, OplusZoomToFlexibleOnFullAnimationState.TAG);
                    removeRecoverZoom();
                    if (currentState <= 2) {
                        Slog.d(OplusZoomToFlexibleOnFullAnimationState.TAG, "handleUp and over");
                        mAlreadyUp = true;
                        return;
                    }
                    if (mHorizontalLayout) {
                        if (x <= mLeftReplace) {
                            sendStateMessage(6);
                        } else if (x >= mRightReplace) {
                            sendStateMessage(8);
                        }
                    } else if (y <= mLeftReplace) {
                        sendStateMessage(6);
                    } else if (y >= mRightReplace) {
                        sendStateMessage(8);
                    }
                    // 14 is queued after any side target, so the handler applies the side change
                    // before finishing.
                    sendStateMessage(14);
                }
            });
            return;
        }
        // Without a handler no thread was built; recording the lift stops later moves from sending
        // messages.
        Slog.d(TAG, "handleUp not initial over");
        this.mAlreadyUp = true;
    }

    /**
     * Posting runs the fade on the animation thread.
     */
    @Override
    public void hideWholeSurface() {
        this.mAnimationHandler.post(this.mToHideWholeSurface);
    }

    /**
     * Builds the handler on the base class's animation thread; messages 6, 8 and 10 go straight to
     * changeToState, while message 2 starts preparation.
     */
    @Override
    public void initAnimationThread() {
        super.initAnimationThread();
        this.mAnimationHandler = new Handler(this.mAnimationThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                i_2.a(LogMessageBuilder.create("handleMessage:"), msg.what, OplusZoomToFlexibleOnFullAnimationState.TAG);
                // A new drag target replaces a deferred one, so mKeepMessage is cleared; a 14
                // leaves it, since the animator end may still replay it before finishing.
                if (msg.what != 14) {
                    OplusZoomToFlexibleOnFullAnimationState.this.mKeepMessage = -1;
                    Slog.d(OplusZoomToFlexibleOnFullAnimationState.TAG, "KeepMessage clear");
                }
                switch (msg.what) {
                    case 2:
                        OplusZoomToFlexibleOnFullAnimationState.this.prepareAnimationSource();
                        return;
                    case 6:
                    case 8:
                    case 10:
                        OplusZoomToFlexibleOnFullAnimationState.this.changeToState(msg.what);
                        return;
                    case 14:
                        // The flag makes 14 take effect once per drag even if it is sent more than
                        // once.
                        if (!OplusZoomToFlexibleOnFullAnimationState.this.mAlreadyUp) {
                            OplusZoomToFlexibleOnFullAnimationState.this.mAlreadyUp = true;
                            OplusZoomToFlexibleOnFullAnimationState.this.changeToState(14);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
    }

    // Computes the replace thresholds and the left/right target crops of the two-window layout.
    @Override
    public void initialPrepareArea(boolean horizontalStartArea) {
        // Along the layout's axis the replace thresholds sit at 38% and 62% of the screen, each
        // slot takes 47.3% with a 2% margin on its outer sides, and the rest becomes the gap
        // between slots. For a horizontal layout 1080 wide: thresholds 410 and 669, cropWidth 510,
        // margin 21, gap 1080 - 2 * 531 = 18.
        int cropWidth;
        int margin;
        int cropHeight;
        int gap;
        if (horizontalStartArea) {
            this.mLeftReplace = (int) (((float) this.mScreenWidth) * 0.38f);
            this.mRightReplace = (int) (((float) this.mScreenWidth) * 0.62f);
            // A drag that began outside the middle zone counts as already dragged out, so
            // returning to the middle goes through handleDragToZoomAgain.
            if (this.mDownX <= this.mLeftReplace || this.mDownX >= this.mRightReplace) {
                this.mAlreadyDragOutZoomArea = true;
            } else {
                this.mAlreadyDragOutZoomArea = false;
            }
            cropWidth = (int) (((float) this.mScreenWidth) * 0.473f);
            margin = (int) (0.02f * ((float) this.mScreenWidth));
            // Across the axis, a slot fills the canvas height minus both margins.
            cropHeight = (this.mCanvasBottom - this.mCanvasTop) - (margin * 2);
            gap = this.mScreenWidth - ((cropWidth + margin) * 2);
        } else {
            this.mLeftReplace = (int) (((float) this.mScreenHeight) * 0.38f);
            this.mRightReplace = (int) (((float) this.mScreenHeight) * 0.62f);
            if (this.mDownY <= this.mLeftReplace || this.mDownY >= this.mRightReplace) {
                this.mAlreadyDragOutZoomArea = true;
            } else {
                this.mAlreadyDragOutZoomArea = false;
            }
            // In vertical layout the axis is the canvas height, and each slot spans the screen
            // width minus both margins.
            cropHeight = (int) (((float) (this.mCanvasBottom - this.mCanvasTop)) * 0.473f);
            margin = (int) (((float) (this.mCanvasBottom - this.mCanvasTop)) * 0.02f);
            cropWidth = this.mScreenWidth - (margin * 2);
            gap = (this.mCanvasBottom - this.mCanvasTop) - ((margin + cropHeight) * 2);
        }
        // Slots are placed from the full copy's initial crop, so this must run after that copy is
        // initialized. With that crop's left edge at L, the example gives a left slot from L+21 to
        // L+531 and a right slot from L+549 to L+1059, which leaves 21 at the far edge.
        Rect initialCrop = this.mFullAnimation.mInitialWindowCrop;
        this.mLeftCrop.set(initialCrop.left + margin, initialCrop.top + margin, initialCrop.left + margin + cropWidth, initialCrop.top + margin + cropHeight);
        if (horizontalStartArea) {
            this.mRightCrop.set(this.mLeftCrop.right + gap, this.mLeftCrop.top, this.mLeftCrop.right + gap + cropWidth, this.mLeftCrop.bottom);
        } else {
            this.mRightCrop.set(this.mLeftCrop.left, this.mLeftCrop.bottom + gap, this.mLeftCrop.right, this.mLeftCrop.bottom + gap + cropHeight);
        }
    }

    /**
     * Runs on the animation thread for message 2. If the lift already happened during preparation,
     * the drag ends at once; otherwise a vibration marks the start and the state becomes 4.
     */
    @Override
    public void prepareAnimationSource() {
        super.prepareAnimationSource();
        if (initializeFullAnimationSource()) {
            d_2.a(LogMessageBuilder.create("initializeFullAnimationSource alreadyUp:"), this.mAlreadyUp, TAG);
            if (this.mAlreadyUp) {
                resetAll();
            } else {
                vibrateWidthSpecilEffect(1);
                setState(4);
            }
        } else {
            resetAll();
        }
    }

    /**
     * Tears down the surfaces this drag created, then the thread. The state is WAIT_ZOOM_BACK
     * during teardown and 0 at the end, and the removals are applied synchronously before the
     * thread quits.
     */
    @Override
    public void resetAll() {
        setState(WAIT_ZOOM_BACK);
        // Clearing mTopState makes the next drag start with the full copy on top.
        this.mKeepMessage = -1;
        this.mTopState = 0;
        super.resetAll();
        if (this.mFullAnimation != null) {
            this.mFullAnimation.resetAll();
            if (this.mFullAnimation.mReplaceIconSurface != null && this.mFullAnimation.mReplaceIconSurface.isValid()) {
                this.mAnimationTransaction.remove(this.mFullAnimation.mReplaceIconSurface);
            }
        }
        if (this.mReplaceAnimation != null) {
            this.mReplaceAnimation.resetAll();
            if (this.mReplaceAnimation.mReplaceIconSurface != null && this.mReplaceAnimation.mReplaceIconSurface.isValid()) {
                this.mAnimationTransaction.remove(this.mReplaceAnimation.mReplaceIconSurface);
            }
        }
        if (this.mWholeBackSurface != null && this.mWholeBackSurface.isValid()) {
            this.mAnimationTransaction.remove(this.mWholeBackSurface);
        }
        if (this.mWholeSurface != null && this.mWholeSurface.isValid()) {
            this.mAnimationTransaction.remove(this.mWholeSurface);
        }
        this.mAnimationTransaction.apply(true);
        if (this.mAnimationThread != null) {
            // Pending timeouts and queued messages are dropped along with the thread.
            this.mAnimationHandler.removeCallbacksAndMessages(null);
            this.mAnimationThread.quit();
            this.mAnimationThread = null;
        }
        setState(0);
        // The flexible animation handler is told only after the surfaces are gone.
        this.mFlexibleAnimationHandler.resetAnimation();
    }

    /**
     * Returns false when no visible fullscreen or compact-mode task exists; nothing is created
     * then and the caller resets. Otherwise both copies point at the same task, the orientation is
     * decided, and a whole leash with a solid back is built under the zoom window, then the
     * thresholds and slots are computed.
     */
    private boolean initializeFullAnimationSource() {
        Log.d(TAG, "initializeFullAnimationSource begin");
        // A compact-mode task is used when no standard fullscreen task is visible.
        ActivityManager.RunningTaskInfo topFullscreenTaskInfo = this.mSplitScreenController.getVisibleStandardFullscreenTaskInfo();
        if (topFullscreenTaskInfo == null) {
            topFullscreenTaskInfo = this.mSplitScreenController.getCompactModeTaskInfo();
        }
        if (topFullscreenTaskInfo == null || !topFullscreenTaskInfo.isVisible) {
            Log.d(TAG, "initializeFullAnimationSource error");
            return false;
        }
        this.mFullAnimation = new FullAnimation(this.mContext, FULL_ANIMATION);
        this.mReplaceAnimation = new FullAnimation(this.mContext, REPLACE_ANIMATION);
        this.mFullAnimation.mTaskInfo = topFullscreenTaskInfo;
        this.mReplaceAnimation.mTaskInfo = topFullscreenTaskInfo;
        // This call must follow the task info assignment, because it reads
        // mFullAnimation.mTaskInfo.
        calculateEnterCanvasRect();
        this.mFullAnimation.mPackage = this.mFullAnimation.mTaskInfo.baseActivity.getPackageName();
        this.mReplaceAnimation.mPackage = this.mReplaceAnimation.mTaskInfo.baseActivity.getPackageName();
        this.mFullAnimation.mTaskBounds.set(this.mFullAnimation.mTaskInfo.configuration.windowConfiguration.getBounds());
        this.mReplaceAnimation.mTaskBounds.set(this.mReplaceAnimation.mTaskInfo.configuration.windowConfiguration.getBounds());
        this.mFullAnimation.mInitialRect.set(this.mFullAnimation.mTaskBounds);
        this.mReplaceAnimation.mInitialRect.set(this.mReplaceAnimation.mTaskBounds);
        // Kept so handleRunningTaskInfo can recognize updates for the zoom task after the drop.
        this.mWaitZoomTaskId = this.mZoomAnimation.mTaskInfo.taskId;
        this.mWholeSurface = OplusFlexibleWindowAnimationUtils.buildContainerSurface(this.mSurfaceSession, "whole_leash", "initializeFullAnimationSource");
        this.mSplitScreenController.attachToDisplayArea(0, this.mWholeSurface, this.mAnimationTransaction);
        // Relative layer -1 places the copies just below the zoom window's own whole surface.
        this.mAnimationTransaction.setRelativeLayer(this.mWholeSurface, this.mZoomAnimation.mWholeSurface, -1);
        this.mWholeBackSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(this.mWholeSurface, this.mDisplayMaxLength, this.mDisplayMaxLength, this.mSurfaceSession, "whole_back", "initializeFullAnimationSource");
        OplusFlexibleWindowAnimationUtils.drawSurface(WHOLE_BACK_COLOR, null, null, null, null, this.mDisplayMaxLength, this.mDisplayMaxLength, this.mAnimationTransaction, this.mWholeBackSurface, this.mContext, 0);
        this.mAnimationTransaction.setLayer(this.mWholeBackSurface, 0);
        Log.d(TAG, "initialize whole animation over");
        this.mFullAnimation.initializeAnimationSource(this.mSurfaceSession, this.mAnimationTransaction, this.mWholeSurface, this.mDisplayMaxLength);
        Log.d(TAG, "initialize full animation over");
        this.mReplaceAnimation.initializeAnimationSource(this.mSurfaceSession, this.mAnimationTransaction, this.mWholeSurface, this.mDisplayMaxLength);
        Log.d(TAG, "initialize replace animation over");
        this.mAnimationTransaction.apply(true);
        initialPrepareArea(this.mHorizontalLayout);
        return true;
    }

    /**
     * Decides mHorizontalLayout from where the flexible window manager would place the fullscreen
     * task and the zoom task, with the zoom task as focus. Rects separated along x mean
     * horizontal, rects separated along y mean vertical, and overlapping rects leave the previous
     * value. It also sets mCanvasBottom to the screen height minus the navigation bar.
     */
    private void calculateEnterCanvasRect() {
        Intent startingIntent = this.mZoomAnimation.mTaskInfo.baseIntent;
        Intent intent = this.mFullAnimation.mTaskInfo.baseIntent;
        // Each intent carries its task id and user id as extras for the layout calculation.
        intent.putExtra("androidx.flexible.userId", this.mFullAnimation.mTaskInfo.userId);
        intent.putExtra("androidx.activity.LaunchEmbeddedTaskId", this.mFullAnimation.mTaskInfo.taskId);
        startingIntent.putExtra("androidx.activity.LaunchEmbeddedTaskId", this.mZoomAnimation.mTaskInfo.taskId);
        startingIntent.putExtra("androidx.flexible.userId", this.mZoomAnimation.mTaskInfo.userId);
        ArrayList<Intent> intentlist = new ArrayList<>();
        intentlist.add(intent);
        intentlist.add(startingIntent);
        // Orientation argument 0 is used here, while prepareDragToReplace passes HORIZONTAL or
        // VERTICAL.
        List<Rect> resultRect = FlexibleWindowManager.layoutRectCalculate(intentlist, startingIntent, 0, false);
        if (resultRect.size() == 2) {
            Rect rect1 = (Rect) resultRect.get(0);
            Rect rect2 = (Rect) resultRect.get(1);
            if (rect1 == null || rect2 == null || rect1.isEmpty() || rect2.isEmpty()) {
                Log.d(TAG, "calculateEnterCanvasRect error");
                return;
            }
            // Example on a 1080 x 2400 screen: rects (0,0,540,2400) and (540,0,1080,2400) give 540
            // <= 540, so the layout is horizontal.
            rect1.intersect(0, 0, this.mScreenWidth, this.mScreenHeight);
            rect2.intersect(0, 0, this.mScreenWidth, this.mScreenHeight);
            if (rect1.right <= rect2.left || rect2.right <= rect1.left) {
                this.mHorizontalLayout = true;
            } else if (rect1.bottom <= rect2.top || rect2.bottom <= rect1.top) {
                this.mHorizontalLayout = false;
            }
            // mCanvasBottom is set only when two non-empty rects come back; otherwise it keeps its
            // earlier value.
            this.mCanvasBottom = this.mScreenHeight - getNavBarHeight();
        } else {
            Slog.d(TAG, "not get right resultMap");
        }
    }

    /**
     * Fixes which copy ends in which slot and where the zoom task goes. The copy whose target is
     * mLeftCrop becomes mLeftAnimation. From a left-side state (5 or 6) the zoom task takes the
     * left slot with focus 0; from a right-side state (7 or 8) it takes the right slot with focus
     * 1. The layout manager's rects for that order become each copy's final target through
     * setRectInfo.
     */
    private void prepareDragToReplace(int fromState) {
        Intent leftIntent = null;
        Intent rightIntent = null;
        Intent focusIntent = null;
        if (this.mReplaceAnimation.mTargetWindowCrop.equals(this.mLeftCrop)) {
            this.mLeftAnimation = this.mReplaceAnimation;
            this.mRightAnimation = this.mFullAnimation;
        } else if (this.mReplaceAnimation.mTargetWindowCrop.equals(this.mRightCrop)) {
            this.mLeftAnimation = this.mFullAnimation;
            this.mRightAnimation = this.mReplaceAnimation;
        }
        if (fromState == 5 || fromState == 6) {
            // The copy in the zoom task's slot switches to its replace icon surface, which
            // initializeAnimationSource drew for the zoom task's package.
            this.mLeftAnimation.mIconSurface = this.mLeftAnimation.mReplaceIconSurface;
            this.mAnimationTransaction.setPosition(this.mLeftAnimation.mIconSurface, (float) this.mLeftAnimation.mIconSurfacePoint.x, (float) this.mLeftAnimation.mIconSurfacePoint.y).setAlpha(this.mLeftAnimation.mIconSurface, this.mLeftAnimation.mCurrentIconAlpha).setAlpha(this.mLeftAnimation.mReplaceIconSurface, 0.0f).apply();
            leftIntent = this.mZoomAnimation.mTaskInfo.baseIntent;
            rightIntent = this.mRightAnimation.mTaskInfo.baseIntent;
            leftIntent.putExtra("androidx.activity.LaunchEmbeddedTaskId", this.mZoomAnimation.mTaskInfo.taskId);
            leftIntent.putExtra("androidx.flexible.userId", this.mZoomAnimation.mTaskInfo.userId);
            rightIntent.putExtra("androidx.activity.LaunchEmbeddedTaskId", this.mRightAnimation.mTaskInfo.taskId);
            rightIntent.putExtra("androidx.flexible.userId", this.mRightAnimation.mTaskInfo.userId);
            this.mFocus = 0;
            focusIntent = leftIntent;
        } else if (fromState == 7 || fromState == 8) {
            this.mRightAnimation.mIconSurface = this.mRightAnimation.mReplaceIconSurface;
            this.mAnimationTransaction.setPosition(this.mRightAnimation.mIconSurface, (float) this.mRightAnimation.mIconSurfacePoint.x, (float) this.mRightAnimation.mIconSurfacePoint.y).setAlpha(this.mRightAnimation.mIconSurface, this.mRightAnimation.mCurrentIconAlpha).setAlpha(this.mRightAnimation.mReplaceIconSurface, 0.0f).apply();
            leftIntent = this.mLeftAnimation.mTaskInfo.baseIntent;
            rightIntent = this.mZoomAnimation.mTaskInfo.baseIntent;
            leftIntent.putExtra("androidx.activity.LaunchEmbeddedTaskId", this.mLeftAnimation.mTaskInfo.taskId);
            leftIntent.putExtra("androidx.flexible.userId", this.mLeftAnimation.mTaskInfo.userId);
            rightIntent.putExtra("androidx.activity.LaunchEmbeddedTaskId", this.mZoomAnimation.mTaskInfo.taskId);
            rightIntent.putExtra("androidx.flexible.userId", this.mZoomAnimation.mTaskInfo.userId);
            this.mFocus = 1;
            focusIntent = rightIntent;
        }
        // Without both slot copies no layout is requested, and the targets from
        // adjustTargetProperty stand.
        if (!(this.mLeftAnimation == null || this.mRightAnimation == null)) {
            ArrayList<Intent> intentlist = new ArrayList<>();
            intentlist.add(leftIntent);
            intentlist.add(rightIntent);
            Log.d(TAG, "layoutRectCalculateWithOrientation intentList:" + intentlist + " focusIntent:" + focusIntent);
            List<Rect> resultRect = FlexibleWindowManager.layoutRectCalculate(intentlist, focusIntent, this.mHorizontalLayout ? HORIZONTAL : VERTICAL, false);
            Log.d(TAG, "get resultMap:" + resultRect);
            // setRectInfo clips each rect to the screen and shifts it by the copy's initial crop.
            if (resultRect.size() == 2) {
                this.mLeftAnimation.setRectInfo((Rect) resultRect.get(0));
                this.mRightAnimation.setRectInfo((Rect) resultRect.get(1));
                return;
            }
            Log.d(TAG, "not get right resultMap");
        }
    }

    /**
     * Builds the transfer animator. It runs from 0 to progress, and dividing by progress gives a
     * step from 0 to 1, so every animation with distance left (progress above 0) moves by the same
     * step. The duration scales with that largest progress: 0.5 gives 200 ms.
     */
    private void prepareNextAnimation(float zoomProgress, float fullProgress, float replaceProgress, float progress, int state) {
        this.mNextTransferAnimation = ValueAnimator.ofFloat(new float[]{0.0f, progress});
        this.mNextTransferAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // After a cancel, late frames are ignored so a superseded transfer cannot
                // overwrite the surfaces.
                if (mCancleCurrentAnimation) {
                    Slog.d(OplusZoomToFlexibleOnFullAnimationState.TAG, LogMessageBuilder.create("changeAnimation already cancel:").append(state).append(" before cancel:").append(getState()).toString());
                    return;
                }
                float step = ((Float) animation.getAnimatedValue()).floatValue() / progress;
                if (zoomProgress > 0.0f) {
                    mZoomAnimation.changeProperty(step, mAnimationTransaction);
                }
                if (fullProgress > 0.0f) {
                    mFullAnimation.changeProperty(step, mAnimationTransaction);
                }
                if (replaceProgress > 0.0f) {
                    mReplaceAnimation.changeProperty(step, mAnimationTransaction);
                }
                mAnimationTransaction.apply();
            }
        });
        this.mNextTransferAnimation.setDuration((long) ((int) (400.0f * progress)));
        this.mNextTransferAnimation.setInterpolator(this.mCOUIMoveEaseInterpolator);
        this.mNextTransferAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                int currentState = getState();
                StringBuilder builder = LogMessageBuilder.create("changeAnimation start:");
                androidx.constraintlayout.core.c_2.a(builder, state, " before start:", currentState, " zoomProgress:");
                Slog.d(OplusZoomToFlexibleOnFullAnimationState.TAG, builder.append(zoomProgress).append(" fullProgress:").append(fullProgress).append(" replaceProgress:").append(replaceProgress).append(" progress:").append(progress).toString());
                // A start after a reset (state 2 or lower) is treated as a cancel, so its frames
                // and end do nothing.
                if (currentState <= 2) {
                    onAnimationCancel(null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                i_2.a(LogMessageBuilder.create("### transferAnimation Cancel:"), state, OplusZoomToFlexibleOnFullAnimationState.TAG);
                mCancleCurrentAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                int currentState = getState();
                StringBuilder builder = LogMessageBuilder.create("changeAnimation end to:");
                androidx.constraintlayout.core.c_2.a(builder, state, " before end:", currentState, " cancle:");
                Slog.d(OplusZoomToFlexibleOnFullAnimationState.TAG, builder.append(mCancleCurrentAnimation).append(" topState:").append(mTopState).append(" keepMessage:").append(mKeepMessage).append(" up:").append(mAlreadyUp).toString());
                // A normal end lands on state + 1 and restacks the copies by mTopState. It then
                // replays a deferred target, keeping 14 as the next deferred target if the finger
                // has lifted; with nothing deferred and the finger lifted, it goes straight to 14.
                if (!mCancleCurrentAnimation) {
                    i_2.a(LogMessageBuilder.create("changeAnimation normal end to:"), state, OplusZoomToFlexibleOnFullAnimationState.TAG);
                    setState(state + 1);
                    if (OplusZoomToFlexibleOnFullAnimationState.this.mTopState == 0) {
                        // The top copy takes layer 2 and the other layer 1 inside the whole
                        // surface.
                        mAnimationTransaction.setLayer(mFullAnimation.mWholeSurface, 2).setLayer(mReplaceAnimation.mWholeSurface, 1).apply();
                    } else {
                        mAnimationTransaction.setLayer(mReplaceAnimation.mWholeSurface, 2).setLayer(mFullAnimation.mWholeSurface, 1).apply();
                    }
                    if (getState() != 14) {
                        if (mKeepMessage != -1) {
                            changeToState(mKeepMessage);
                            if (mAlreadyUp) {
                                mKeepMessage = 14;
                                Slog.d(OplusZoomToFlexibleOnFullAnimationState.TAG, "KeepMessage DRAG_OVER");
                            } else {
                                mKeepMessage = -1;
                                Slog.d(OplusZoomToFlexibleOnFullAnimationState.TAG, "KeepMessage clear");
                            }
                        } else if (mAlreadyUp) {
                            changeToState(14);
                        }
                    }
                } else if (state == 13) {
                    Slog.d(OplusZoomToFlexibleOnFullAnimationState.TAG, "changeAnimation cancel end to TO_DRAG_OVER");
                    setState(state + 1);
                }
                // At 14 the outcome depends on the state before the final step. A side state (5 to
                // 8) raises the whole surface to the highest layer and starts the canvas; anything
                // else resets. Landing in the middle (10) after the lift also resets.
                if (OplusZoomToFlexibleOnFullAnimationState.this.getState() == 14) {
                    if (mBeforeUpState == 5 || mBeforeUpState == 6 || mBeforeUpState == 7 || mBeforeUpState == 8) {
                        Slog.d(OplusZoomToFlexibleOnFullAnimationState.TAG, "prepare start canvas");
                        mAnimationTransaction.setLayer(mWholeSurface, Integer.MAX_VALUE).apply(true);
                        startCanvas();
                    } else {
                        i_2.a(LogMessageBuilder.create("resetAll BeforeUpState:"), mBeforeUpState, OplusZoomToFlexibleOnFullAnimationState.TAG);
                        resetAll();
                    }
                } else if (OplusZoomToFlexibleOnFullAnimationState.this.getState() == 10 && mAlreadyUp) {
                    Slog.d(OplusZoomToFlexibleOnFullAnimationState.TAG, "up and reset");
                    resetAll();
                }
            }
        });
    }

    /**
     * Only the final step into the drag-over state (13) from a side state fixes the slots; other
     * steps change nothing here.
     */
    private void handleDragOver(int nowState, int beforeState) {
        if (nowState == 13 && (beforeState == 5 || beforeState == 6 || beforeState == 7 || beforeState == 8)) {
            prepareDragToReplace(beforeState);
        }
    }

    /**
     * Requests zoom-task change code 7 and waits in WAIT_ZOOM_BACK; if handleRunningTaskInfo has
     * not moved on within 3000 ms, mStartCanvasAndResetAll fires.
     */
    private void startCanvas() {
        setState(WAIT_ZOOM_BACK);
        this.mZoomStateManager.requestChangeZoomTask(7, false);
        this.mAnimationHandler.postDelayed(this.mStartCanvasAndResetAll, 3000);
    }

    /**
     * Starts the canvas with the two tasks in slot order: index 0 is the left or top task, index 1
     * the right or bottom one, and the zoom task sits at index mFocus. It does nothing until
     * prepareDragToReplace has set both slot copies, and it records a trigger event after the
     * request.
     */
    private void startCanvasUnCheck() {
        if (this.mLeftAnimation == null || this.mRightAnimation == null) {
            Log.d(TAG, "not startCanvas");
            return;
        }
        Intent startIntent = null;
        Intent focusIntent = null;
        int[] taskIds = new int[2];
        int[] userIds = new int[2];
        if (this.mFocus == 0) {
            startIntent = this.mZoomAnimation.mTaskInfo.baseIntent;
            startIntent.putExtra("androidx.activity.LaunchEmbeddedTaskId", this.mZoomAnimation.mTaskInfo.taskId);
            startIntent.putExtra("androidx.flexible.userId", this.mZoomAnimation.mTaskInfo.userId);
            focusIntent = this.mRightAnimation.mTaskInfo.baseIntent;
            focusIntent.putExtra("androidx.activity.LaunchEmbeddedTaskId", this.mRightAnimation.mTaskInfo.taskId);
            focusIntent.putExtra("androidx.flexible.userId", this.mRightAnimation.mTaskInfo.userId);
            taskIds[0] = this.mZoomAnimation.mTaskInfo.taskId;
            taskIds[1] = this.mRightAnimation.mTaskInfo.taskId;
            userIds[0] = this.mZoomAnimation.mTaskInfo.userId;
            userIds[1] = this.mRightAnimation.mTaskInfo.userId;
        } else if (this.mFocus == 1) {
            startIntent = this.mLeftAnimation.mTaskInfo.baseIntent;
            startIntent.putExtra("androidx.activity.LaunchEmbeddedTaskId", this.mLeftAnimation.mTaskInfo.taskId);
            startIntent.putExtra("androidx.flexible.userId", this.mLeftAnimation.mTaskInfo.userId);
            focusIntent = this.mZoomAnimation.mTaskInfo.baseIntent;
            focusIntent.putExtra("androidx.activity.LaunchEmbeddedTaskId", this.mZoomAnimation.mTaskInfo.taskId);
            focusIntent.putExtra("androidx.flexible.userId", this.mZoomAnimation.mTaskInfo.userId);
            taskIds[0] = this.mLeftAnimation.mTaskInfo.taskId;
            taskIds[1] = this.mZoomAnimation.mTaskInfo.taskId;
            userIds[0] = this.mLeftAnimation.mTaskInfo.userId;
            userIds[1] = this.mZoomAnimation.mTaskInfo.userId;
        }
        ArrayList<Intent> intentlist = new ArrayList<>();
        intentlist.add(startIntent);
        intentlist.add(focusIntent);
        Bundle activityOptionsBundle = new Bundle();
        // Activities launch without animation; the canvas bundle carries the zoom task's index and
        // the layout orientation.
        activityOptionsBundle.putBoolean("androidx.flexible.activityNoAnimation", true);
        Bundle canvasOptionsBundle = new Bundle();
        canvasOptionsBundle.putInt("androidx.flexible.focusIndex", this.mFocus);
        canvasOptionsBundle.putInt("androidx.flexible.layoutOrientation", this.mHorizontalLayout ? HORIZONTAL : VERTICAL);
        Slog.d(TAG, "startPocketStudio intentList:" + intentlist + " taskIds 0:" + taskIds[0] + " 1:" + taskIds[1] + " userIds 0:" + userIds[0] + " 1:" + userIds[1] + " activityBundle:" + activityOptionsBundle + " canvasBundle:" + canvasOptionsBundle);
        FlexibleWindowManager.getInstance().startPocketStudio(this.mContext, intentlist, taskIds, userIds, activityOptionsBundle, canvasOptionsBundle);
        ZoomDCSManager.onPocketStudioTrigger("zoom_drag", "two");
    }

    /**
     * Moves toward a target state: it animates in state - 1, and the animator end lands on state.
     * A request for the current or in-flight target is ignored. While a replace transfer (5 or 7)
     * has not yet put either copy in its slot, a new target other than 14 is deferred, and so is
     * 10 during any replace transfer. A 14 then is left to the animator end, which sends it after
     * the lift. A 14 during any other running transfer waits too; otherwise the running transfer
     * is cancelled and a new one starts.
     */
    @Override
    public void changeToState(int state) {
        int nowState = getState();
        i_2.a(b_2.a("change to state:", state, " currentState:", nowState, " keepMessage:"), this.mKeepMessage, TAG);
        if (nowState != state && nowState != state - 1) {
            if (nowState == 5 && !this.mFullAnimation.mCurrentWindowCrop.equals(this.mLeftCrop) && !this.mReplaceAnimation.mCurrentWindowCrop.equals(this.mLeftCrop)) {
                if (state != 14) {
                    this.mKeepMessage = state;
                    Slog.d(TAG, "TO_LEFT_REPLACE KeepMessage:" + state);
                }
            } else if (nowState == 7 && !this.mFullAnimation.mCurrentWindowCrop.equals(this.mRightCrop) && !this.mReplaceAnimation.mCurrentWindowCrop.equals(this.mRightCrop)) {
                if (state != 14) {
                    this.mKeepMessage = state;
                    Slog.d(TAG, "TO_RIGHT_REPLACE KeepMessage:" + state);
                }
            } else if (state == 10 && (nowState == 7 || nowState == 5)) {
                this.mKeepMessage = state;
                Slog.d(TAG, "TO_RIGHT_REPLACE or TO_LEFT_REPLACE KeepMessage:" + state);
            } else if (state == 14 && isCurrentAnimationRun()) {
                Slog.d(TAG, "not interrupt to drag over");
            } else {
                cancleCurrentAnimation();
                // The state before this step goes into mBeforeUpState; the drag-over step and the
                // final outcome read it.
                this.mBeforeUpState = getState();
                setState(state - 1);
                vibrateIfNeed();
                nowState = getState();
                handleDragOver(nowState, this.mBeforeUpState);
                // All three animations take their targets for the entered state before their
                // progress is read.
                this.mZoomAnimation.adjustTargetProperty(nowState);
                this.mFullAnimation.adjustTargetProperty(nowState);
                this.mReplaceAnimation.adjustTargetProperty(nowState);
                // The largest progress, floored at 0, sets the animator length: progresses 0.2,
                // 0.6 and 0.4 run for 0.6 * 400 = 240 ms.
                float zoomProgress = this.mZoomAnimation.calculateProgress();
                float maxProgress;
                if (0.0f > zoomProgress) {
                    maxProgress = 0.0f;
                } else {
                    maxProgress = zoomProgress;
                }
                float fullProgress = this.mFullAnimation.calculateProgress();
                if (!(maxProgress > fullProgress)) {
                    maxProgress = fullProgress;
                }
                float replaceProgress = this.mReplaceAnimation.calculateProgress();
                if (!(maxProgress > replaceProgress)) {
                    maxProgress = replaceProgress;
                }
                // When no animation has anything left to move, the target is set at once; for 14
                // that means a direct reset.
                if (maxProgress > 0.0f) {
                    prepareNextAnimation(zoomProgress, fullProgress, replaceProgress, maxProgress, nowState);
                    startNextAnimation();
                    return;
                }
                setState(state);
                if (getState() == 14) {
                    Slog.d(TAG, "resetAll directly");
                    resetAll();
                }
            }
        }
    }

    // Animation of the fullscreen task (FULL_ANIMATION) or of its replacement copy (REPLACE_ANIMATION).
    public class FullAnimation extends OplusZoomToFlexibleBaseAnimationState.AnimationProperty {
        /**
         * Chooses surface names by mode; any other mode sets only the replace icon name.
         */
        public FullAnimation(Context context, int mode) {
            super(context, mode);
            mReplaceIcon = SHOW_REPLACE_ICON;
            if (mode != FULL_ANIMATION) {
                if (mode == REPLACE_ANIMATION) {
                    mWhole = REPLACE_WHOLE;
                    mBack = REPLACE_BACK;
                    mDimBack = REPLACE_DIM_FOR_BACK;
                    mIcon = REPLACE_ICON;
                    mDimIcon = REPLACE_DIM_FOR_ICON;
                }
            } else {
                mWhole = FULL_WHOLE;
                mBack = FULL_BACK;
                mDimBack = FULL_DIM_FOR_BACK;
                mIcon = FULL_ICON;
                mDimIcon = FULL_DIM_FOR_ICON;
            }
        }

        /**
         * Centres the task bounds inside a width x height area: bounds 1080 wide in 2400 give left
         * = 660.
         */
        @Override
        public void adjusInitialCrop(Rect crop, Rect bounds, int width, int height, boolean flag, int extra) {
            int left = (int) ((width - bounds.width()) * 0.5f);
            int top = (int) ((height - bounds.height()) * 0.5f);
            crop.set(left, top, bounds.width() + left, bounds.height() + top);
        }

        /**
         * The initial position is the offset of to's top-left corner from from's.
         */
        @Override
        public void adjustInitialPosition(Point position, Rect from, Rect to) {
            position.set(to.left - from.left, to.top - from.top);
        }

        /**
         * Sets this copy's targets for the step being entered. In state 5 the copy on top moves to
         * the right slot and the other to the left; a copy already in a slot keeps it, and the
         * right-slot copy becomes top. State 7 mirrors this with left and right swapped. State 9
         * returns to the initial crop, and state 13 either recovers full screen or shows both
         * copies on top.
         */
        @Override
        public void adjustTargetProperty(int state) {
            if (state == 5) {
                if (mTargetWindowCrop.equals(mInitialWindowCrop)) {
                    if (this.mMode == FULL_ANIMATION && OplusZoomToFlexibleOnFullAnimationState.this.mTopState == FULL_TOP
                            || this.mMode == REPLACE_ANIMATION && OplusZoomToFlexibleOnFullAnimationState.this.mTopState == REPLACE_TOP) {
                        mTargetWindowCrop.set(OplusZoomToFlexibleOnFullAnimationState.this.mRightCrop);
                        goToTopState(true);
                    } else {
                        mTargetWindowCrop.set(OplusZoomToFlexibleOnFullAnimationState.this.mLeftCrop);
                        goToTopState(false);
                    }
                } else if (mTargetWindowCrop.equals(OplusZoomToFlexibleOnFullAnimationState.this.mLeftCrop)) {
                    goToTopState(false);
                    if (this.mMode == FULL_ANIMATION) {
                        OplusZoomToFlexibleOnFullAnimationState.this.mTopState = REPLACE_TOP;
                    } else {
                        OplusZoomToFlexibleOnFullAnimationState.this.mTopState = FULL_TOP;
                    }
                } else if (mTargetWindowCrop.equals(OplusZoomToFlexibleOnFullAnimationState.this.mRightCrop)) {
                    goToTopState(true);
                    if (this.mMode == FULL_ANIMATION) {
                        OplusZoomToFlexibleOnFullAnimationState.this.mTopState = FULL_TOP;
                    } else {
                        OplusZoomToFlexibleOnFullAnimationState.this.mTopState = REPLACE_TOP;
                    }
                }
            } else if (state == 7) {
                if (mTargetWindowCrop.equals(mInitialWindowCrop)) {
                    if (this.mMode == FULL_ANIMATION && OplusZoomToFlexibleOnFullAnimationState.this.mTopState == FULL_TOP
                            || this.mMode == REPLACE_ANIMATION && OplusZoomToFlexibleOnFullAnimationState.this.mTopState == REPLACE_TOP) {
                        mTargetWindowCrop.set(OplusZoomToFlexibleOnFullAnimationState.this.mLeftCrop);
                        goToTopState(true);
                    } else {
                        mTargetWindowCrop.set(OplusZoomToFlexibleOnFullAnimationState.this.mRightCrop);
                        goToTopState(false);
                    }
                } else if (mTargetWindowCrop.equals(OplusZoomToFlexibleOnFullAnimationState.this.mLeftCrop)) {
                    goToTopState(true);
                    if (this.mMode == FULL_ANIMATION) {
                        OplusZoomToFlexibleOnFullAnimationState.this.mTopState = FULL_TOP;
                    } else {
                        OplusZoomToFlexibleOnFullAnimationState.this.mTopState = REPLACE_TOP;
                    }
                } else if (mTargetWindowCrop.equals(OplusZoomToFlexibleOnFullAnimationState.this.mRightCrop)) {
                    goToTopState(false);
                    if (this.mMode == FULL_ANIMATION) {
                        OplusZoomToFlexibleOnFullAnimationState.this.mTopState = REPLACE_TOP;
                    } else {
                        OplusZoomToFlexibleOnFullAnimationState.this.mTopState = FULL_TOP;
                    }
                }
            } else if (state == 9) {
                mTargetWindowCrop.set(mInitialWindowCrop);
                if (this.mMode == FULL_ANIMATION && OplusZoomToFlexibleOnFullAnimationState.this.mTopState == FULL_TOP
                        || this.mMode == REPLACE_ANIMATION && OplusZoomToFlexibleOnFullAnimationState.this.mTopState == REPLACE_TOP) {
                    goToTopState(true);
                } else {
                    goToTopState(false);
                }
            } else if (state == 13) {
                // Recovering from the middle (9 or 10): the copy whose icon is more visible stays
                // on top, and the other fades its whole and back surfaces to 0. On equal alphas
                // both stay at 1, and because changeToState adjusts mReplaceAnimation after
                // mFullAnimation, mTopState ends as REPLACE_TOP.
                int beforeUpState = OplusZoomToFlexibleOnFullAnimationState.this.mBeforeUpState;
                if (beforeUpState == 10 || beforeUpState == 9) {
                    Slog.d(OplusZoomToFlexibleOnFullAnimationState.TAG, "over to recover");
                    mTargetWindowCrop.set(mInitialWindowCrop);
                    if (this.mMode == FULL_ANIMATION) {
                        if (mCurrentIconAlpha >= OplusZoomToFlexibleOnFullAnimationState.this.mReplaceAnimation.mCurrentIconAlpha) {
                            OplusZoomToFlexibleOnFullAnimationState.this.mTopState = FULL_TOP;
                            mTargetWholeAlpha = 1.0f;
                            mTargetBackAlpha = 1.0f;
                        } else {
                            OplusZoomToFlexibleOnFullAnimationState.this.mTopState = REPLACE_TOP;
                            mTargetWholeAlpha = 0.0f;
                            mTargetBackAlpha = 0.0f;
                        }
                        mTargetDimBackAlpha = 0.0f;
                        mTargetDimBackBlur = 0;
                        mTargetIconAlpha = 0.0f;
                        mTargetDimIconAlpha = 0.0f;
                        mTargetDimIconBlur = 0;
                    } else if (this.mMode == REPLACE_ANIMATION) {
                        if (mCurrentIconAlpha >= OplusZoomToFlexibleOnFullAnimationState.this.mFullAnimation.mCurrentIconAlpha) {
                            OplusZoomToFlexibleOnFullAnimationState.this.mTopState = REPLACE_TOP;
                            mTargetWholeAlpha = 1.0f;
                            mTargetBackAlpha = 1.0f;
                        } else {
                            OplusZoomToFlexibleOnFullAnimationState.this.mTopState = FULL_TOP;
                            mTargetWholeAlpha = 0.0f;
                            mTargetBackAlpha = 0.0f;
                        }
                        mTargetDimBackAlpha = 0.0f;
                        mTargetDimBackBlur = 0;
                        mTargetIconAlpha = 0.0f;
                        mTargetDimIconAlpha = 0.0f;
                        mTargetDimIconBlur = 0;
                    }
                } else if (beforeUpState == 5 || beforeUpState == 6 || beforeUpState == 7 || beforeUpState == 8) {
                    goToTopState(true);
                    if (this.mMode == FULL_ANIMATION && OplusZoomToFlexibleOnFullAnimationState.this.mTopState == REPLACE_TOP
                            || this.mMode == REPLACE_ANIMATION && OplusZoomToFlexibleOnFullAnimationState.this.mTopState == FULL_TOP) {
                        mTargetBackAlpha = 0.0f;
                    }
                }
            }
            // Snapshots the current values into the mTmp fields right after the targets are
            // chosen; this runs for every state, including those no branch above handles.
            mTmpCurrentWindowCrop.set(mCurrentWindowCrop);
            mTmpCurrentPosition.set(mCurrentPosition);
            mTmpCurrentWholeAlpha = mCurrentWholeAlpha;
            mTmpCurrentBackAlpha = mCurrentBackAlpha;
            mTmpCurrentDimBackAlpha = mCurrentDimBackAlpha;
            mTmpCurrentDimBackBlur = mCurrentDimBackBlur;
            mTmpCurrentIconAlpha = mCurrentIconAlpha;
            mTmpCurrentDimIconAlpha = mCurrentDimIconAlpha;
            mTmpCurrentDimIconBlur = mCurrentDimIconBlur;
        }

        /**
         * Top look: back shown, back dim at 0.75 with blur 300, icon shown. Other look: back and
         * icon hidden, icon dim at 0.75. Both keep the whole surface at alpha 1.
         */
        public void goToTopState(boolean top) {
            if (top) {
                mTargetWholeAlpha = 1.0f;
                mTargetBackAlpha = 1.0f;
                mTargetDimBackAlpha = 0.75f;
                mTargetDimBackBlur = 300;
                mTargetIconAlpha = 1.0f;
                mTargetDimIconAlpha = 0.0f;
                mTargetDimIconBlur = 0;
            } else {
                mTargetWholeAlpha = 1.0f;
                mTargetBackAlpha = 0.0f;
                mTargetDimBackAlpha = 0.0f;
                mTargetDimBackBlur = 0;
                mTargetIconAlpha = 0.0f;
                mTargetDimIconAlpha = 0.75f;
                mTargetDimIconBlur = 0;
            }
        }

        /**
         * Adds a replace icon surface drawn for the zoom task's package, user-specific when its
         * task info is known, hidden at layer 1. The full copy starts on layer 2 with its back
         * shown and the replace copy on layer 1 with its back hidden. The dim-for-icon surface
         * moves into the whole surface at layer 2, above the replace icon.
         */
        @Override
        public void initializeAnimationSource(SurfaceSession session, SurfaceControl.Transaction transaction,
                SurfaceControl parent, int size) {
            super.initializeAnimationSource(session, transaction, parent, size);
            mReplaceIconSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(mWholeSurface, size, size,
                    OplusZoomToFlexibleOnFullAnimationState.this.mSurfaceSession, mReplaceIcon,
                    "initializeAnimationSource");
            OplusZoomToFlexibleBaseAnimationState.AnimationProperty zoomAnimation = OplusZoomToFlexibleOnFullAnimationState.this.mZoomAnimation;
            String zoomPackage = zoomAnimation.mPackage;
            ActivityManager.RunningTaskInfo zoomTaskInfo = zoomAnimation.mTaskInfo;
            String surfacePackage = zoomTaskInfo != null
                    ? OplusFlexibleWindowAnimationUtils.generateSurfacePkgNameByUserId(zoomPackage, zoomTaskInfo.userId)
                    : zoomPackage;
            OplusFlexibleWindowAnimationUtils.drawSurface(OplusZoomToFlexibleOnFullAnimationState.this.mDimColor, surfacePackage, null, null, null, size, size,
                    OplusZoomToFlexibleOnFullAnimationState.this.mAnimationTransaction, mReplaceIconSurface, mContext, 0);
            OplusZoomToFlexibleOnFullAnimationState.this.mAnimationTransaction.setLayer(mReplaceIconSurface, 1)
                    .setAlpha(mReplaceIconSurface, 0.0f);
            if (this.mMode == FULL_ANIMATION) {
                transaction.setLayer(mWholeSurface, 2).setAlpha(mBackSurface, 1.0f);
                // Current and target back alpha are equal, so the back holds steady until a step
                // changes the target.
                mCurrentBackAlpha = 1.0f;
                mTargetBackAlpha = 1.0f;
            } else if (this.mMode == REPLACE_ANIMATION) {
                transaction.setLayer(mWholeSurface, 1).setAlpha(mBackSurface, 0.0f);
                mCurrentBackAlpha = 0.0f;
                mTargetBackAlpha = 0.0f;
            }
            transaction.reparent(mDimForIconSurface, mWholeSurface).setLayer(mDimForIconSurface, 2);
        }

        /**
         * Turns a layout rect into a target crop: the rect is clipped to the screen, then offset
         * by the initial crop's corner. An initial crop starting at (660, 0) and a rect (0, 0,
         * 540, 2400) give (660, 0, 1200, 2400). The position target returns to the initial
         * position, so only the crop moves.
         */
        @Override
        public void setRectInfo(Rect rect) {
            Rect screenRect = new Rect(rect);
            screenRect.intersect(0, 0, OplusZoomToFlexibleOnFullAnimationState.this.mScreenWidth, OplusZoomToFlexibleOnFullAnimationState.this.mScreenHeight);
            int left = this.mInitialWindowCrop.left + screenRect.left;
            int top = this.mInitialWindowCrop.top + screenRect.top;
            this.mTargetWindowCrop.set(left, top, screenRect.width() + left, screenRect.height() + top);
            mTargetPosition.set(mInitialPosition);
            Slog.d(OplusZoomToFlexibleOnFullAnimationState.TAG,
                    "setRectInfo windowCrop:" + this.mTargetWindowCrop + " for:" + mTaskInfo.baseIntent);
        }
    }
}
