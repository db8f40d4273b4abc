/*
 * Runs the drag animation that takes a zoom window onto a canvas that already shows two flexible
 * task windows. When a drag starts, a handler thread builds surfaces for the two visible tasks and
 * for a middle copy of the zoom task, then moves between numbered states as the finger moves,
 * animating all window properties through one shared transaction. On release, the state before
 * release decides the outcome. The view either resets, or it asks the zoom task to change,
 * launches a three-way or replace split through reflection, and waits for running-task updates.
 * The two waits each have a 3000 ms timeout, and the flow ends by hiding the whole surface and
 * resetting.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Slog;
import android.util.SparseArray;
import android.view.SurfaceControl;
import android.view.SurfaceSession;

import com.oplus.flexiblewindow.FlexibleWindowManager;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.util.OplusTypeCastingHelper;
import com.oplus.zoom.draganimation.view.FlexibleEnterThreeSplitView;
import com.oplus.zoom.zoomstate.ZoomStateManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import oplus.content.res.OplusExtraConfiguration;

/**
 * Keeps its state number in the base class through getState and setState. Drag callbacks turn
 * moves into handler messages. The handler thread then runs changeToState, which animates
 * mZoomAnimation, mleftAnimation, mRightAnimation and mMiddleAnimation together over
 * mAnimationTransaction.
 */
public class OplusZoomToFlexibleOnCanvasAnimationState extends OplusZoomToFlexibleBaseAnimationState {
    private static final int CANVAS_SIZE = 2;
    private static final int LAUNCH_SCENARIO_CANVAS = 2;
    private static final String TAG = "OplusZoomToFlexibleOnCanvasAnimationState";
    /**
     * Same value as the 3000 ms delay that is passed literally to postDelayed for both
     * mStartThirdAndResetAll and mResetAll.
     */
    private static final int TIMEOUT_START_THIRD = 3000;
    /**
     * State numbers used after release. startThirdActivity and resetAll set 15; the
     * mStartThirdAndResetAll timeout sets 16; a matching running-task update sets 17; the
     * mResetAll timeout sets 18; and a visible, drawn canvas launch sets 19. The code compares the
     * literal values, not these names.
     */
    public static final int TIMEOUT_THIRD_SHOW = 18;
    public static final int TIMEOUT_ZOOM_BACK = 16;
    public static final int WAIT_THIRD_SHOW = 17;
    public static final int WAIT_ZOOM_BACK = 15;
    public static final int WHOLE_HIDE = 19;
    /**
     * Created in the constructor. Its getCurrentRectArea result replaces mToFlexible on moves and
     * on release, and its show flag is switched on in state 3 and off on release or reset.
     */
    private FlexibleEnterThreeSplitView mFets;
    /**
     * Animates the dragged zoom task inside the canvas. It is built from mZoomAnimation's rect,
     * package, task info and back surface, not from a visible flexible task.
     */
    private MiddleAnimation mMiddleAnimation;
    /**
     * The second of the two flexible windows: the lower one in a vertical layout, the right one in
     * a horizontal layout, as chosen in initializeCanvasAnimationSource.
     */
    private AnimationProperty mRightAnimation;
    /**
     * Posted 3000 ms after startThirdActivity. It acts only if the state is still 15, which means
     * handleRunningTaskInfo never saw the zoom task leave and so never removed this callback. In
     * that case it launches the split anyway and then tears everything down.
     */
    private Runnable mStartThirdAndResetAll = new Runnable() {
        @Override
        public void run() {
            int mCurrentState = OplusZoomToFlexibleOnCanvasAnimationState.this.getState();
            Slog.d(OplusZoomToFlexibleOnCanvasAnimationState.TAG, "startThirdAndResetAll state:" + mCurrentState);
            if (mCurrentState == 15) {
                OplusZoomToFlexibleOnCanvasAnimationState.this.setState(16);
                // mBeforeUpState holds the state that changeToState replaced on release. 11 and 12
                // lead to a three-way split, and 5 to 8 lead to a replace split. Any other value
                // launches nothing and only resets.
                int i = OplusZoomToFlexibleOnCanvasAnimationState.this.mBeforeUpState;
                if (i == 11 || i == 12) {
                    ReflectionHelper.OplusSplitScreenManager_startThreeSplitFromNormal(OplusZoomToFlexibleOnCanvasAnimationState.this.mWaitZoomTaskId, OplusZoomToFlexibleOnCanvasAnimationState.this.mWaitZoomIntent, OplusZoomToFlexibleOnCanvasAnimationState.this.mWaitZoomUserId);
                } else if (i == 5 || i == 6 || i == 7 || i == 8) {
                    // The last argument is 1 for states 7 and 8 and 0 for 5 and 6. This matches
                    // the replacedFocus index that prepareDragToReplace passes to the layout
                    // calculation.
                    ReflectionHelper.OplusSplitScreenManager_startReplaceSplitWhenNormal(OplusZoomToFlexibleOnCanvasAnimationState.this.mWaitZoomTaskId, OplusZoomToFlexibleOnCanvasAnimationState.this.mWaitZoomIntent, OplusZoomToFlexibleOnCanvasAnimationState.this.mWaitZoomUserId, (i == 7 || i == 8) ? 1 : 0);
                }
                // The animation is cancelled before resetAll, in the same order as in mResetAll
                // and handleRunningTaskInfo, so no transfer animation keeps writing to surfaces
                // that resetAll removes.
                OplusZoomToFlexibleOnCanvasAnimationState.this.cancleCurrentAnimation();
                OplusZoomToFlexibleOnCanvasAnimationState.this.resetAll();
            }
        }
    };
    /**
     * Posted 3000 ms after the split is launched in handleRunningTaskInfo. If the canvas launch
     * still has not been seen by then (the state is still 17), it records 18 and resets. In any
     * other state it does nothing, so it is harmless once state 19 is reached.
     */
    private Runnable mResetAll = new Runnable() {
        @Override
        public void run() {
            int mCurrentState = OplusZoomToFlexibleOnCanvasAnimationState.this.getState();
            Slog.d(OplusZoomToFlexibleOnCanvasAnimationState.TAG, "resetAll state:" + mCurrentState);
            if (mCurrentState == 17) {
                OplusZoomToFlexibleOnCanvasAnimationState.this.setState(18);
                OplusZoomToFlexibleOnCanvasAnimationState.this.cancleCurrentAnimation();
                OplusZoomToFlexibleOnCanvasAnimationState.this.resetAll();
            }
        }
    };
    /**
     * Snapshot of the zoom task's intent, id and user taken by startThirdActivity. Both split
     * launch paths use it, and handleRunningTaskInfo uses the id to pick out updates for the zoom
     * task.
     */
    private Intent mWaitZoomIntent;
    private int mWaitZoomTaskId;
    private int mWaitZoomUserId;
    /**
     * The first of the two flexible windows: the upper one in a vertical layout, the left one in a
     * horizontal layout.
     */
    private AnimationProperty mleftAnimation;
    /**
     * Final step after a successful canvas launch, posted by hideWholeSurface onto the animation
     * thread. Over 300 ms it sets the whole surface's alpha from calculationStep of the progress
     * and lowers the background blur on both dim surfaces. When the animation ends it calls
     * resetAll.
     */
    public Runnable mToHideWholeSurface = new Runnable() {
        @Override
        public void run() {
            // Replaces mNextTransferAnimation, so any later cancel of the current transfer
            // animation now refers to this hide animation.
            OplusZoomToFlexibleOnCanvasAnimationState.this.mNextTransferAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
            OplusZoomToFlexibleOnCanvasAnimationState.this.mNextTransferAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = ((Float) animation.getAnimatedValue()).floatValue();
                    float wholeProgress = OplusFlexibleWindowAnimationUtils.calculationStep(progress, 0.0f, 1.0f);
                    OplusZoomToFlexibleOnCanvasAnimationState.this.mAnimationTransaction.setAlpha(OplusZoomToFlexibleOnCanvasAnimationState.this.mWholeSurface, wholeProgress);
                    OplusZoomToFlexibleOnCanvasAnimationState.this.mAnimationTransaction.apply();
                    // Blur falls linearly with progress: 300 at progress 0, 150 at 0.5, 0 at 1.
                    int blur = (int) ((1.0f - progress) * 300.0f);
                    // Blur is set only on properties that pass isAnimationPropertyLegally, and
                    // each blur change is applied on its own after the alpha apply.
                    if (OplusZoomToFlexibleOnCanvasAnimationState.this.isAnimationPropertyLegally(OplusZoomToFlexibleOnCanvasAnimationState.this.mleftAnimation)) {
                        OplusZoomToFlexibleOnCanvasAnimationState.this.mAnimationTransaction.setBackgroundBlurRadius(OplusZoomToFlexibleOnCanvasAnimationState.this.mleftAnimation.mDimForBackSurface, blur).apply();
                    }
                    if (OplusZoomToFlexibleOnCanvasAnimationState.this.isAnimationPropertyLegally(OplusZoomToFlexibleOnCanvasAnimationState.this.mRightAnimation)) {
                        OplusZoomToFlexibleOnCanvasAnimationState.this.mAnimationTransaction.setBackgroundBlurRadius(OplusZoomToFlexibleOnCanvasAnimationState.this.mRightAnimation.mDimForBackSurface, blur).apply();
                    }
                }
            });
            OplusZoomToFlexibleOnCanvasAnimationState.this.mNextTransferAnimation.setDuration(300L);
            OplusZoomToFlexibleOnCanvasAnimationState.this.mNextTransferAnimation.setInterpolator(OplusZoomToFlexibleOnCanvasAnimationState.this.mCOUIMoveEaseInterpolator);
            OplusZoomToFlexibleOnCanvasAnimationState.this.mNextTransferAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Slog.d(OplusZoomToFlexibleOnCanvasAnimationState.TAG, "toHideWholeSurface start");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Slog.d(OplusZoomToFlexibleOnCanvasAnimationState.TAG, "toHideWholeSurface end");
                    OplusZoomToFlexibleOnCanvasAnimationState.this.resetAll();
                }

                // Cancel only logs. A cancelled hide therefore does not reset by itself; only
                // onAnimationEnd calls resetAll.
                @Override
                public void onAnimationCancel(Animator animation) {
                    Slog.d(OplusZoomToFlexibleOnCanvasAnimationState.TAG, "toHideWholeSurface cancel");
                }
            });
            OplusZoomToFlexibleOnCanvasAnimationState.this.mNextTransferAnimation.start();
        }
    };

    /**
     * Besides the base setup, creates the three-split entry view with the same context. mFets is
     * never reassigned in this class.
     */
    public OplusZoomToFlexibleOnCanvasAnimationState(Context context, ZoomStateManager zoomStateManager, OplusZoomToFlexibleBaseAnimationState.FlexibleAnimationHandler handler) {
        super(context, zoomStateManager, handler);
        this.mFets = new FlexibleEnterThreeSplitView(context);
    }

    /**
     * Builds the transfer animator but does not start it; changeToState starts it afterwards
     * through startNextAnimation. The animator runs from 0 to finalProgress, the largest progress
     * among the four properties, and each frame drives only the properties whose own progress is
     * above zero. toState is recorded as the end state when the animation finishes normally.
     */
    private void prepareNextAnimation(float zoomProgress, float leftProgress, float rightProgress, float middleProgress, float finalProgress, final int toState) {
        this.mNextTransferAnimation = ValueAnimator.ofFloat(0.0f, finalProgress);
        this.mNextTransferAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Once onAnimationCancel below has set the flag, the remaining frames change
                // nothing. This stops a superseded animation from fighting the next one over the
                // same surfaces.
                if (OplusZoomToFlexibleOnCanvasAnimationState.this.mCancleCurrentAnimation) {
                    Slog.d(OplusZoomToFlexibleOnCanvasAnimationState.TAG, "changeAnimation already cancel" + toState + " nowState:" + OplusZoomToFlexibleOnCanvasAnimationState.this.getState());
                    return;
                }
                // Maps the animated value back to 0..1. For example, with finalProgress 0.5 an
                // animated value of 0.25 gives a progress of 0.5 for every active property.
                float progress = ((Float) animation.getAnimatedValue()).floatValue() / finalProgress;
                if (zoomProgress > 0.0f) {
                    OplusZoomToFlexibleOnCanvasAnimationState.this.mZoomAnimation.changeProperty(progress, OplusZoomToFlexibleOnCanvasAnimationState.this.mAnimationTransaction);
                }
                if (leftProgress > 0.0f) {
                    OplusZoomToFlexibleOnCanvasAnimationState.this.mleftAnimation.changeProperty(progress, OplusZoomToFlexibleOnCanvasAnimationState.this.mAnimationTransaction);
                }
                if (rightProgress > 0.0f) {
                    OplusZoomToFlexibleOnCanvasAnimationState.this.mRightAnimation.changeProperty(progress, OplusZoomToFlexibleOnCanvasAnimationState.this.mAnimationTransaction);
                }
                if (middleProgress > 0.0f) {
                    OplusZoomToFlexibleOnCanvasAnimationState.this.mMiddleAnimation.changeProperty(progress, OplusZoomToFlexibleOnCanvasAnimationState.this.mAnimationTransaction);
                }
                // One apply per frame, so the zoom, left, right and middle changes all show on
                // screen together.
                OplusZoomToFlexibleOnCanvasAnimationState.this.mAnimationTransaction.apply();
            }
        });
        // Duration scales with how far the properties still have to move: finalProgress 1 gives
        // 400 ms, and 0.3 gives 120 ms.
        int mDuration = (int) (400.0f * finalProgress);
        this.mNextTransferAnimation.setDuration(mDuration);
        this.mNextTransferAnimation.setInterpolator(this.mCOUIMoveEaseInterpolator);
        this.mNextTransferAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Slog.d(OplusZoomToFlexibleOnCanvasAnimationState.TAG, "changeAnimation start:" + toState + " nowState:" + OplusZoomToFlexibleOnCanvasAnimationState.this.getState() + " zoomProgress:" + zoomProgress + " leftProgress:" + leftProgress + " rightProgress:" + rightProgress + " middleProgress:" + middleProgress + " progress:" + finalProgress);
                // In state 3, start of the animation turns on the three-split entry view.
                if (OplusZoomToFlexibleOnCanvasAnimationState.this.getState() == 3 && OplusZoomToFlexibleOnCanvasAnimationState.this.mFets != null) {
                    OplusZoomToFlexibleOnCanvasAnimationState.this.mFets.setFlexibleEnterThreeSplitShowIfNeeded(true);
                }
                // If the drag has already dropped back to state 2 or lower, the animation is
                // marked cancelled straight away through its own onAnimationCancel. Its frames are
                // then skipped, and its end does not set toState.
                if (OplusZoomToFlexibleOnCanvasAnimationState.this.getState() <= 2) {
                    onAnimationCancel(null);
                }
                int i = toState;
                // For the release target 13, both tips surfaces are hidden. This hide goes into
                // the shared transaction and reaches the screen with the first frame's apply.
                if (i == 13) {
                    OplusZoomToFlexibleOnCanvasAnimationState.this.mAnimationTransaction.hide(OplusZoomToFlexibleOnCanvasAnimationState.this.mleftAnimation.mTipsSurface).hide(OplusZoomToFlexibleOnCanvasAnimationState.this.mRightAnimation.mTipsSurface);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Slog.d(OplusZoomToFlexibleOnCanvasAnimationState.TAG, "changeAnimation end to:" + toState);
                // A normal end commits toState. A cancelled end commits nothing, except that 13
                // still advances to 14, so the release sequence can still finish after a cancel.
                if (!OplusZoomToFlexibleOnCanvasAnimationState.this.mCancleCurrentAnimation) {
                    Slog.d(OplusZoomToFlexibleOnCanvasAnimationState.TAG, "changeAnimation normal end to:" + toState);
                    OplusZoomToFlexibleOnCanvasAnimationState.this.setState(toState);
                } else if (toState == 13) {
                    Slog.d(OplusZoomToFlexibleOnCanvasAnimationState.TAG, "changeAnimation cancel end to:" + toState);
                    OplusZoomToFlexibleOnCanvasAnimationState.this.setState(toState + 1);
                }
                // Same post-transition handling as the no-animation path at the end of
                // changeToState; the two must change together.
                if (OplusZoomToFlexibleOnCanvasAnimationState.this.getState() == 14) {
                    if (OplusZoomToFlexibleOnCanvasAnimationState.this.mBeforeUpState == 11 || OplusZoomToFlexibleOnCanvasAnimationState.this.mBeforeUpState == 12 || OplusZoomToFlexibleOnCanvasAnimationState.this.mBeforeUpState == 5 || OplusZoomToFlexibleOnCanvasAnimationState.this.mBeforeUpState == 6 || OplusZoomToFlexibleOnCanvasAnimationState.this.mBeforeUpState == 7 || OplusZoomToFlexibleOnCanvasAnimationState.this.mBeforeUpState == 8) {
                        Slog.d(OplusZoomToFlexibleOnCanvasAnimationState.TAG, "prepare start third before resetAll");
                        // Puts the whole surface at the top layer and applies it synchronously
                        // before the zoom task is asked to change, so the canvas picture stays on
                        // top while the windows rearrange underneath.
                        OplusZoomToFlexibleOnCanvasAnimationState.this.mAnimationTransaction.setLayer(OplusZoomToFlexibleOnCanvasAnimationState.this.mWholeSurface, Integer.MAX_VALUE).apply(true);
                        OplusZoomToFlexibleOnCanvasAnimationState.this.startThirdActivity();
                        return;
                    }
                    Slog.d(OplusZoomToFlexibleOnCanvasAnimationState.TAG, "resetAll directly");
                    OplusZoomToFlexibleOnCanvasAnimationState.this.resetAll();
                } else if (OplusZoomToFlexibleOnCanvasAnimationState.this.getState() == 10 && OplusZoomToFlexibleOnCanvasAnimationState.this.mAlreadyUp) {
                    Slog.d(OplusZoomToFlexibleOnCanvasAnimationState.TAG, "up and reset");
                    OplusZoomToFlexibleOnCanvasAnimationState.this.resetAll();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Slog.d(OplusZoomToFlexibleOnCanvasAnimationState.TAG, "### transferAnimation Cancel:" + toState);
                OplusZoomToFlexibleOnCanvasAnimationState.this.mCancleCurrentAnimation = true;
            }
        });
    }

    /**
     * Works out the drop area and the preview layout. mToFlexible defaults to 41–59% of the screen
     * width and 81–98% of the height; on a 1000 by 2000 screen that is (410, 1620, 590, 1960). The
     * two preview tiles fill the canvas along the split axis with 2% margins. The 38% and 62%
     * lines mark where a drag counts as a replace. The layout itself is computed only when the
     * two-window layout call returns exactly two rects.
     */
    @Override
    public void initialPrepareArea(boolean horizon) {
        int DEFAULT_BASETASK_WIDTH = this.mScreenWidth;
        int DEFAULT_BASETASK_HEIGHT = this.mScreenHeight;
        this.mToFlexible = new Rect((int) (0.41f * DEFAULT_BASETASK_WIDTH), (int) (DEFAULT_BASETASK_HEIGHT * 0.81f), (int) (0.59f * DEFAULT_BASETASK_WIDTH), (int) (DEFAULT_BASETASK_HEIGHT * 0.98f));
        ArrayList<Intent> intentList = new ArrayList<>();
        Intent leftFocused = this.mleftAnimation.mTaskInfo.baseIntent;
        Intent rightFocused = this.mRightAnimation.mTaskInfo.baseIntent;
        intentList.add(leftFocused);
        intentList.add(rightFocused);
        // The focused intent passed to the layout call is the left task's intent if that task is
        // focused, otherwise the right task's.
        if (!this.mleftAnimation.mTaskInfo.isFocused) {
            leftFocused = rightFocused;
        }
        Intent tmpFocused = leftFocused;
        List<Rect> layoutMap = FlexibleWindowManager.layoutRectCalculate(intentList, tmpFocused, 0, false);
        Slog.d(TAG, "get layoutMap:" + layoutMap + " focus:" + tmpFocused);
        // If the result is null or does not hold two rects, this only logs. mToFlexible keeps its
        // default, and the crop, positions and replace lines keep whatever they held before.
        if (layoutMap != null && layoutMap.size() == 2) {
            Rect r1 = layoutMap.get(0);
            Rect r2 = layoutMap.get(1);
            r1.intersect(0, 0, this.mScreenWidth, this.mScreenHeight);
            r2.intersect(0, 0, this.mScreenWidth, this.mScreenHeight);
            // The canvas ends above the navigation bar. mCanvasTop comes from the base class.
            this.mCanvasBottom = this.mScreenHeight - getNavBarHeight();
            if (horizon) {
                int HORIZONTAL_PICTURE_WIDTH = (int) (this.mScreenWidth * 0.473f);
                int HORIZONTAL_PICTURE_OFFSET = (int) (this.mScreenWidth * 0.02f);
                int HORIZONTAL_PICTURE_HEIGHT = ((this.mCanvasBottom - this.mCanvasTop) - (HORIZONTAL_PICTURE_OFFSET * 2)) - 0;
                this.mPrepareCrop.set(0, 0, HORIZONTAL_PICTURE_WIDTH, HORIZONTAL_PICTURE_HEIGHT);
                this.mPrepareLeftPosition.set(HORIZONTAL_PICTURE_OFFSET, HORIZONTAL_PICTURE_OFFSET);
                // The right tile starts after the left tile plus the leftover gap. With a width of
                // 2000, the tile width is 946 and the offset 40, so the right x is 40 + 946 +
                // (2000 - 1972) = 1014.
                this.mPrepareRightPosition.set(this.mPrepareLeftPosition.x + HORIZONTAL_PICTURE_WIDTH + (this.mScreenWidth - ((HORIZONTAL_PICTURE_WIDTH + HORIZONTAL_PICTURE_OFFSET) * 2)), this.mPrepareLeftPosition.y);
                this.mLeftReplace = (int) (this.mScreenWidth * 0.38f);
                this.mRightReplace = (int) (this.mScreenWidth * 0.62f);
                // A drag that starts outside the middle band counts as already dragged out of the
                // zoom area. On a 2000 px wide screen the band runs from x 760 to x 1240.
                if (this.mDownX <= this.mLeftReplace || this.mDownX >= this.mRightReplace) {
                    this.mAlreadyDragOutZoomArea = true;
                } else {
                    this.mAlreadyDragOutZoomArea = false;
                }
            } else {
                int VERTICAL_PICTURE_HEIGHT = (int) ((this.mCanvasBottom - this.mCanvasTop) * 0.473f);
                int VERTICAL_PICTURE_OFFSET = (int) ((this.mCanvasBottom - this.mCanvasTop) * 0.02f);
                int VERTICAL_PICTURE_WIDTH = this.mScreenWidth - (VERTICAL_PICTURE_OFFSET * 2);
                this.mPrepareCrop.set(0, 0, VERTICAL_PICTURE_WIDTH, VERTICAL_PICTURE_HEIGHT);
                this.mPrepareLeftPosition.set(VERTICAL_PICTURE_OFFSET, VERTICAL_PICTURE_OFFSET);
                // Same arithmetic along y: with a canvas height of 2000, the right tile's y is 40
                // + 946 + 28 = 1014. The replace lines below use the full screen height, not the
                // canvas height.
                this.mPrepareRightPosition.set(this.mPrepareLeftPosition.x, this.mPrepareLeftPosition.y + VERTICAL_PICTURE_HEIGHT + ((this.mCanvasBottom - this.mCanvasTop) - ((VERTICAL_PICTURE_HEIGHT + VERTICAL_PICTURE_OFFSET) * 2)));
                this.mLeftReplace = (int) (this.mScreenHeight * 0.38f);
                this.mRightReplace = (int) (this.mScreenHeight * 0.62f);
                if (this.mDownY <= this.mLeftReplace || this.mDownY >= this.mRightReplace) {
                    this.mAlreadyDragOutZoomArea = true;
                } else {
                    this.mAlreadyDragOutZoomArea = false;
                }
            }
            return;
        }
        Slog.d(TAG, "get layoutMap error");
    }

    /**
     * Runs on the animation thread when message 2 arrives. After the base preparation it builds
     * the canvas surfaces. If the finger was lifted while this was running, it resets at once;
     * otherwise it vibrates and animates to state 4. A failed build also resets.
     */
    @Override
    public void prepareAnimationSource() {
        super.prepareAnimationSource();
        if (initializeCanvasAnimationSource()) {
            Slog.d(TAG, "initializeCanvasAnimationSource alreadyUp:" + this.mAlreadyUp);
            if (this.mAlreadyUp) {
                resetAll();
                return;
            }
            vibrateWidthSpecilEffect(1);
            changeToState(4);
            return;
        }
        resetAll();
    }

    /**
     * The handler runs on mAnimationThread's looper, so all state changes and transaction writes
     * for one drag happen in message order on that one thread. Messages 6, 8, 10 and 12 become
     * changeToState calls, 2 starts preparation, 14 is release, and every other message is
     * dropped.
     */
    @Override
    public void initAnimationThread() {
        super.initAnimationThread();
        this.mAnimationHandler = new Handler(this.mAnimationThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        OplusZoomToFlexibleOnCanvasAnimationState.this.prepareAnimationSource();
                        return;
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                    case 9:
                    case 11:
                    case 13:
                    default:
                        return;
                    case 6:
                    case 8:
                    case 10:
                    case 12:
                        OplusZoomToFlexibleOnCanvasAnimationState.this.changeToState(msg.what);
                        return;
                    // Release handling. A second message 14 is ignored because mAlreadyUp is
                    // already set. If the state is 3 or 4, it is first forced to 9.
                    // changeToState(14) then records 9 as mBeforeUpState, which matches no launch
                    // case, so the release ends in a plain reset.
                    case 14:
                        if (OplusZoomToFlexibleOnCanvasAnimationState.this.mFets != null) {
                            OplusZoomToFlexibleOnCanvasAnimationState.this.mFets.setFlexibleEnterThreeSplitShowIfNeeded(false);
                        }
                        if (OplusZoomToFlexibleOnCanvasAnimationState.this.mAlreadyUp) {
                            return;
                        }
                        OplusZoomToFlexibleOnCanvasAnimationState.this.mAlreadyUp = true;
                        int mCurrentState = OplusZoomToFlexibleOnCanvasAnimationState.this.getState();
                        if (mCurrentState == 3 || mCurrentState == 4) {
                            OplusZoomToFlexibleOnCanvasAnimationState.this.setState(9);
                        }
                        OplusZoomToFlexibleOnCanvasAnimationState.this.changeToState(14);
                        return;
                }
            }
        };
    }

    /**
     * The fade must run on the animation thread, because it uses the same transaction and animator
     * field as the transfer animations.
     */
    @Override
    public void hideWholeSurface() {
        this.mAnimationHandler.post(this.mToHideWholeSurface);
    }

    /**
     * Full teardown. It hides the entry view, resets the base class and the three properties,
     * removes the whole and back surfaces if they are still valid, and applies synchronously. It
     * then drops every pending message and timeout, quits the thread, returns to state 0 and tells
     * mFlexibleAnimationHandler. It is also called from runnables that run on the animation thread
     * itself.
     */
    @Override
    public void resetAll() {
        FlexibleEnterThreeSplitView flexibleEnterThreeSplitView = this.mFets;
        if (flexibleEnterThreeSplitView != null) {
            flexibleEnterThreeSplitView.setFlexibleEnterThreeSplitShowIfNeeded(false);
        }
        // Set to 15 while teardown is in progress; state 0 is set only after the thread has been
        // quit.
        setState(15);
        super.resetAll();
        this.mleftAnimation.resetAll();
        this.mRightAnimation.resetAll();
        this.mMiddleAnimation.resetAll();
        SurfaceControl surfaceControl = this.mWholeBackSurface;
        if (surfaceControl != null && surfaceControl.isValid()) {
            this.mAnimationTransaction.remove(this.mWholeBackSurface);
        }
        if (this.mWholeSurface != null && this.mWholeSurface.isValid()) {
            this.mAnimationTransaction.remove(this.mWholeSurface);
        }
        this.mAnimationTransaction.apply(true);
        // removeCallbacksAndMessages(null) also removes a pending mStartThirdAndResetAll or
        // mResetAll timeout, so neither can fire after a reset. mAnimationHandler itself is not
        // cleared here.
        if (this.mAnimationThread != null) {
            this.mAnimationHandler.removeCallbacksAndMessages(null);
            this.mAnimationThread.quit();
            this.mAnimationThread = null;
        }
        setState(0);
        this.mFlexibleAnimationHandler.resetAnimation();
    }

    /**
     * Only state 2 does real work. It clears mAlreadyUp, starts a new animation thread and queues
     * message 2, so the surfaces are built on that thread and not on the caller's.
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
                this.mAlreadyUp = false;
                setState(2);
                initAnimationThread();
                Message msg = this.mAnimationHandler.obtainMessage();
                msg.what = 2;
                this.mAnimationHandler.sendMessage(msg);
                return;
            default:
                return;
        }
    }

    /**
     * Sends up to two messages, which the thread handles in order. For example, a release inside
     * mToFlexible queues 12 and then 14. changeToState(12) moves to 11 and starts animating;
     * message 14 then cancels that animation, records 11 as mBeforeUpState and ends up in
     * startThirdActivity.
     */
    @Override
    public void handleUp(int x, int y) {
        super.handleUp(x, y);
        // The up arrived before the handler existed. Setting mAlreadyUp makes
        // prepareAnimationSource reset as soon as it finishes building.
        if (this.mAnimationHandler == null) {
            Slog.d(TAG, "handleUp not initial over");
            this.mAlreadyUp = true;
            return;
        }
        int nowState = getState();
        Slog.d(TAG, "handleUp nowState:" + nowState + " x:" + x + " y:" + y);
        removeRecoverZoom();
        if (nowState <= 2) {
            Slog.d(TAG, "handleUp and over");
            this.mAlreadyUp = true;
            return;
        }
        FlexibleEnterThreeSplitView flexibleEnterThreeSplitView = this.mFets;
        if (flexibleEnterThreeSplitView != null) {
            // Takes the entry view's current area so the release test uses the same rect as the
            // latest move feedback.
            this.mToFlexible = flexibleEnterThreeSplitView.getCurrentRectArea();
        }
        Slog.d(TAG, "handleUp toFlexible:" + this.mToFlexible);
        if (this.mToFlexible != null && this.mToFlexible.contains(x, y)) {
            sendStateMessage(12);
        } else if (this.mHorizontalLayout) {
            if (x <= this.mLeftReplace) {
                sendStateMessage(6);
            } else if (x >= this.mRightReplace) {
                sendStateMessage(8);
            }
        } else if (y <= this.mLeftReplace) {
            sendStateMessage(6);
        } else if (y >= this.mRightReplace) {
            sendStateMessage(8);
        }
        // Always sent, even when no target matched, so every release reaches the message 14
        // handling.
        sendStateMessage(14);
    }

    /**
     * Called on the drag thread. It maps the finger position to a target state message: 12 inside
     * mToFlexible, 6 or 8 past the replace lines along the layout axis, and otherwise 10, unless
     * the finger has already left the zoom area, in which case handleDragToZoomAgain takes over.
     * The mToFlexible test here uses the rect from before the update that adjustFlexibleArea
     * posts.
     */
    @Override
    public void handleMove(int x, int y) {
        super.handleMove(x, y);
        if (this.mAlreadyUp || this.mAnimationHandler == null) {
            return;
        }
        Message msgMove = this.mAnimationHandler.obtainMessage();
        adjustFlexibleArea(x, y);
        if (this.mToFlexible != null && this.mToFlexible.contains(x, y)) {
            msgMove.what = 12;
        } else if (this.mHorizontalLayout) {
            if (x <= this.mLeftReplace) {
                msgMove.what = 6;
                // Crossing a replace line marks the drag as having left the zoom area, so a later
                // return to the middle band goes to handleDragToZoomAgain instead of sending 10.
                this.mAlreadyDragOutZoomArea = true;
            } else if (x >= this.mRightReplace) {
                msgMove.what = 8;
                this.mAlreadyDragOutZoomArea = true;
            } else {
                if (this.mAlreadyDragOutZoomArea) {
                    handleDragToZoomAgain(x, y);
                    return;
                }
                msgMove.what = 10;
            }
        } else if (y <= this.mLeftReplace) {
            msgMove.what = 6;
            this.mAlreadyDragOutZoomArea = true;
        } else if (y >= this.mRightReplace) {
            msgMove.what = 8;
            this.mAlreadyDragOutZoomArea = true;
        } else {
            if (this.mAlreadyDragOutZoomArea) {
                handleDragToZoomAgain(x, y);
                return;
            }
            msgMove.what = 10;
        }
        removeRecoverZoom();
        // Only send when not already in (or animating into) the target state
        if (getState() != msgMove.what && getState() != msgMove.what - 1) {
            // For example, message 12 is not sent while the state is 11 or 12, so repeated moves
            // inside the drop area do not restart the animation.
            this.mAnimationHandler.sendMessage(msgMove);
        }
    }

    /**
     * Posted to the animation thread so that mToFlexible and the entry view are only changed
     * there. The scale animation is switched on only while the point lies inside the current area.
     */
    private void adjustFlexibleArea(final int x, final int y) {
        this.mAnimationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (OplusZoomToFlexibleOnCanvasAnimationState.this.mFets == null) {
                    return;
                }
                OplusZoomToFlexibleOnCanvasAnimationState.this.mToFlexible = OplusZoomToFlexibleOnCanvasAnimationState.this.mFets.getCurrentRectArea();
                if (OplusZoomToFlexibleOnCanvasAnimationState.this.mToFlexible.contains(x, y)) {
                    OplusZoomToFlexibleOnCanvasAnimationState.this.mFets.setScaleAnimPlayIfNeed(true);
                } else {
                    OplusZoomToFlexibleOnCanvasAnimationState.this.mFets.setScaleAnimPlayIfNeed(false);
                }
            }
        });
    }

    /**
     * Returns false unless exactly two visible flexible tasks have non-empty rects that do not
     * overlap. It picks left and right by position, lays out the previews and builds a full-size
     * back surface under a new whole surface placed just below the zoom animation's whole surface.
     * It then builds the left, right and middle surfaces, applies them synchronously and prepares
     * the three-window layout.
     */
    private boolean initializeCanvasAnimationSource() {
        Log.d(TAG, "initializeCanvasAnimationSource begin");
        this.mleftAnimation = new AnimationProperty(this.mContext, 1);
        this.mRightAnimation = new AnimationProperty(this.mContext, 2);
        this.mMiddleAnimation = new MiddleAnimation(this.mContext, 3);
        SparseArray<ActivityManager.RunningTaskInfo> runningTaskInfos = this.mSplitScreenController.getVisibleFlexibleTaskInfo();
        Log.d(TAG, "runningTaskInfos size:" + runningTaskInfos.size());
        if (runningTaskInfos.size() != 2) {
            Slog.d(TAG, "flexibleTaskInfo error");
            return false;
        } else {
            // SparseArray.valueAt follows key order, so which task is r1 depends only on the keys;
            // the position tests below decide left and right.
            int taskId1 = runningTaskInfos.valueAt(0).taskId;
            int taskId2 = runningTaskInfos.valueAt(1).taskId;
            Rect r1 = ReflectionHelper.OplusSplitScreenManager_getCurrentRectForTask(taskId1, 0);
            Rect r2 = ReflectionHelper.OplusSplitScreenManager_getCurrentRectForTask(taskId2, 0);
            Slog.d(TAG, "taskId1:" + taskId1 + " r1:" + r1 + " taskId2:" + taskId2 + " r2:" + r2);
            if (r1 == null || r2 == null || r1.isEmpty() || r2.isEmpty()) {
                return false;
            }
            // Horizontal ranges overlap: the two windows must be stacked vertically
            if (r1.right > r2.left && r2.right > r1.left) {
                // Overlap on both axes means the two windows cover each other, which has no usable
                // layout.
                if (r1.bottom > r2.top && r2.bottom > r1.top) {
                    Slog.d(TAG, "flexible rect error");
                    return false;
                }
                this.mHorizontalLayout = false;
                // For example, with r1 = (0,0,1000,900) and r2 = (0,1000,1000,2000), r1.bottom 900
                // ≤ r2.top 1000, so task 0 becomes mleftAnimation (the top one) and task 1 becomes
                // mRightAnimation.
                this.mleftAnimation.mTaskInfo = r1.bottom <= r2.top ? runningTaskInfos.valueAt(0) : runningTaskInfos.valueAt(1);
                this.mleftAnimation.mInitialRect.set(r1.bottom <= r2.top ? r1 : r2);
                this.mRightAnimation.mTaskInfo = r1.bottom <= r2.top ? runningTaskInfos.valueAt(1) : runningTaskInfos.valueAt(0);
                this.mRightAnimation.mInitialRect.set(r1.bottom <= r2.top ? r2 : r1);
            } else {
                this.mHorizontalLayout = true;
                this.mleftAnimation.mTaskInfo = r1.right <= r2.left ? runningTaskInfos.valueAt(0) : runningTaskInfos.valueAt(1);
                this.mleftAnimation.mInitialRect.set(r1.right <= r2.left ? r1 : r2);
                this.mRightAnimation.mTaskInfo = r1.right <= r2.left ? runningTaskInfos.valueAt(1) : runningTaskInfos.valueAt(0);
                this.mRightAnimation.mInitialRect.set(r1.right <= r2.left ? r2 : r1);
            }
            // Must come after both task infos are set, because it reads their base intents. It
            // must also come before the middle is built, because MiddleAnimation positions itself
            // at mToFlexible.
            initialPrepareArea(this.mHorizontalLayout);
            AnimationProperty animationProperty = this.mleftAnimation;
            animationProperty.mPackage = animationProperty.mTaskInfo.baseActivity.getPackageName();
            AnimationProperty animationProperty2 = this.mRightAnimation;
            animationProperty2.mPackage = animationProperty2.mTaskInfo.baseActivity.getPackageName();
            AnimationProperty animationProperty3 = this.mleftAnimation;
            animationProperty3.mTaskBounds.set(animationProperty3.mTaskInfo.configuration.windowConfiguration.getBounds());
            AnimationProperty animationProperty4 = this.mRightAnimation;
            animationProperty4.mTaskBounds.set(animationProperty4.mTaskInfo.configuration.windowConfiguration.getBounds());
            this.mWholeSurface = OplusFlexibleWindowAnimationUtils.buildContainerSurface(this.mSurfaceSession, "whole_leash", "initializeCanvasAnimationSource");
            this.mSplitScreenController.attachToDisplayArea(0, this.mWholeSurface, this.mAnimationTransaction);
            // Relative layer -1 keeps the canvas picture directly under the zoom window's own
            // animation surface.
            this.mAnimationTransaction.setRelativeLayer(this.mWholeSurface, this.mZoomAnimation.mWholeSurface, -1);
            // Both sides are mDisplayMaxLength, so the back surface covers the display in either
            // orientation.
            this.mWholeBackSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(this.mWholeSurface, this.mDisplayMaxLength, this.mDisplayMaxLength, this.mSurfaceSession, "whole_back", "initializeCanvasAnimationSource");
            OplusFlexibleWindowAnimationUtils.drawSurface(WHOLE_BACK_COLOR, null, null, null, null, this.mDisplayMaxLength, this.mDisplayMaxLength, this.mAnimationTransaction, this.mWholeBackSurface, this.mContext, 0);
            this.mAnimationTransaction.setLayer(this.mWholeBackSurface, 0);
            Log.d(TAG, "initialize whole animation over");
            this.mleftAnimation.initializeAnimationSource(this.mSurfaceSession, this.mAnimationTransaction, this.mWholeSurface, this.mDisplayMaxLength);
            this.mleftAnimation.initialCropAndPosition();
            this.mleftAnimation.initialTips();
            Log.d(TAG, "initialize left animation over");
            this.mRightAnimation.initializeAnimationSource(this.mSurfaceSession, this.mAnimationTransaction, this.mWholeSurface, this.mDisplayMaxLength);
            this.mRightAnimation.initialCropAndPosition();
            this.mRightAnimation.initialTips();
            Log.d(TAG, "initialize right animation over");
            this.mMiddleAnimation.initializeAnimationSource(this.mSurfaceSession, this.mAnimationTransaction, this.mWholeSurface, this.mDisplayMaxLength);
            Log.d(TAG, "initialize middle animation over");
            // The synchronous apply makes the surfaces exist before prepareDragToThird sets their
            // rects and before the entry view attaches to mWholeSurface.
            this.mAnimationTransaction.apply(true);
            if (this.mFets != null) {
                prepareDragToThird();
                this.mFets.prepareEnterSplitView(this.mWholeSurface);
            }
            Log.d(TAG, "initializeCanvasAnimationSource over");
            return true;
        }
    }

    /**
     * Computes a two-window layout in which the zoom task replaces one side. For 5 or 6 the left
     * side is replaced: the list is middle then right, and the left preview gets the zoom task's
     * icon. For 7 or 8 the right side is replaced: the list is left then middle, the focus index
     * is 1, and the right preview gets the icon. handleDragOver only passes 5 to 8.
     */
    private void prepareDragToReplace(final int replaceId) {
        ArrayList<Intent> intentList = new ArrayList<>();
        Intent leftFocused = this.mleftAnimation.mTaskInfo.baseIntent;
        Intent RightFocused = this.mRightAnimation.mTaskInfo.baseIntent;
        Intent extraFocused = this.mMiddleAnimation.mTaskInfo.baseIntent;
        // putExtra writes into the task infos' own baseIntent objects, so these extras stay on
        // them for later layout calls and launches.
        leftFocused.putExtra("androidx.flexible.userId", this.mleftAnimation.mTaskInfo.userId);
        RightFocused.putExtra("androidx.flexible.userId", this.mRightAnimation.mTaskInfo.userId);
        extraFocused.putExtra("androidx.flexible.userId", this.mMiddleAnimation.mTaskInfo.userId);
        int replacedFocus = 0;
        // The icon title is built from the zoom task's package and user; it is null when the
        // intent has no component.
        String thirdTitle = extraFocused.getComponent() != null ? OplusFlexibleWindowAnimationUtils.generateSurfacePkgNameByUserId(extraFocused.getComponent().getPackageName(), this.mMiddleAnimation.mTaskInfo.userId) : null;
        if (replaceId == 5 || replaceId == 6) {
            extraFocused.putExtra("androidx.activity.LaunchEmbeddedTaskId", this.mMiddleAnimation.mTaskInfo.taskId);
            intentList.add(extraFocused);
            RightFocused.putExtra("androidx.activity.LaunchEmbeddedTaskId", this.mRightAnimation.mTaskInfo.taskId);
            intentList.add(RightFocused);
            this.mleftAnimation.addReplaceIcon(thirdTitle, this.mDisplayMaxLength, this.mSurfaceSession, this.mAnimationTransaction);
        } else if (replaceId == 7 || replaceId == 8) {
            replacedFocus = 1;
            leftFocused.putExtra("androidx.activity.LaunchEmbeddedTaskId", this.mleftAnimation.mTaskInfo.taskId);
            intentList.add(leftFocused);
            extraFocused.putExtra("androidx.activity.LaunchEmbeddedTaskId", this.mMiddleAnimation.mTaskInfo.taskId);
            intentList.add(extraFocused);
            this.mRightAnimation.addReplaceIcon(thirdTitle, this.mDisplayMaxLength, this.mSurfaceSession, this.mAnimationTransaction);
        }
        Log.d(TAG, "layoutReplaceRectCalculate intentNewList:" + intentList + " replace:" + extraFocused);
        List<Rect> layoutMap = FlexibleWindowManager.layoutReplaceRectCalculate(intentList, extraFocused, replacedFocus, this.mContext.getDisplayId(), false);
        Log.d(TAG, "get resultMap:" + layoutMap);
        // Only a result of exactly two rects is used, the first for the left preview and the
        // second for the right. Any other size only logs and leaves the previous rects in place.
        if (layoutMap.size() == 2) {
            this.mleftAnimation.setRectInfo(layoutMap.get(0));
            this.mRightAnimation.setRectInfo(layoutMap.get(1));
            return;
        }
        Log.d(TAG, "not get right resultMap");
    }

    /**
     * Computes the three-window layout with the zoom task focused and passes the rects to left,
     * right, middle and the entry view, in the same order as the intent list. Any size other than
     * three only logs. It runs once after the surfaces are built and again on a release from 11 or
     * 12.
     */
    private void prepareDragToThird() {
        ArrayList<Intent> intentList = new ArrayList<>();
        Intent leftFocused = this.mleftAnimation.mTaskInfo.baseIntent;
        Intent RightFocused = this.mRightAnimation.mTaskInfo.baseIntent;
        Intent extraFocused = this.mMiddleAnimation.mTaskInfo.baseIntent;
        leftFocused.putExtra("androidx.flexible.userId", this.mleftAnimation.mTaskInfo.userId);
        leftFocused.putExtra("androidx.activity.LaunchEmbeddedTaskId", this.mleftAnimation.mTaskInfo.taskId);
        RightFocused.putExtra("androidx.flexible.userId", this.mRightAnimation.mTaskInfo.userId);
        RightFocused.putExtra("androidx.activity.LaunchEmbeddedTaskId", this.mRightAnimation.mTaskInfo.taskId);
        extraFocused.putExtra("androidx.flexible.userId", this.mMiddleAnimation.mTaskInfo.userId);
        extraFocused.putExtra("androidx.activity.LaunchEmbeddedTaskId", this.mMiddleAnimation.mTaskInfo.taskId);
        intentList.add(leftFocused);
        intentList.add(RightFocused);
        intentList.add(extraFocused);
        Log.d(TAG, "layoutRectCalculate intentList:" + intentList);
        List<Rect> layoutMap = FlexibleWindowManager.layoutRectCalculate(intentList, extraFocused, 0, false);
        Log.d(TAG, "get resultMap:" + layoutMap);
        if (layoutMap.size() == 3) {
            this.mleftAnimation.setRectInfo(layoutMap.get(0));
            this.mRightAnimation.setRectInfo(layoutMap.get(1));
            this.mMiddleAnimation.setRectInfo(layoutMap.get(2));
            FlexibleEnterThreeSplitView flexibleEnterThreeSplitView = this.mFets;
            if (flexibleEnterThreeSplitView != null) {
                flexibleEnterThreeSplitView.setRectList(layoutMap);
                return;
            }
            return;
        }
        Log.d(TAG, "not get right resultMap");
    }

    /**
     * Central transition. It cancels the running animation, remembers the old state in
     * mBeforeUpState and marks the move as in progress by setting toState - 1. It then sets new
     * targets on all four properties and either animates toward them or, if nothing has to move,
     * commits toState at once and runs the same end handling as prepareNextAnimation.
     */
    @Override
    public void changeToState(int toState) {
        Slog.d(TAG, "currentTransferAnimation: " + this.mCurrentTransferAnimation);
        cancleCurrentAnimation();
        this.mBeforeUpState = getState();
        // toState - 1 is the in-progress state: a move toward 12 sits at 11 until its animation
        // ends. handleMove relies on this when it skips the message, and the launch checks treat
        // 11 like 12.
        setState(toState - 1);
        int nowState = getState();
        vibrateIfNeed();
        handleDragOver(nowState, this.mBeforeUpState);
        this.mZoomAnimation.adjustTargetProperty(nowState);
        this.mleftAnimation.adjustTargetProperty(nowState);
        this.mRightAnimation.adjustTargetProperty(nowState);
        this.mMiddleAnimation.adjustTargetProperty(nowState);
        float zoomProgress = this.mZoomAnimation.calculateProgress();
        float leftProgress = this.mleftAnimation.calculateProgress();
        float rightProgress = this.mRightAnimation.calculateProgress();
        float middleProgress = this.mMiddleAnimation.calculateProgress();
        // The largest of the four progresses, with zero as the floor. For example, zoom 0.3, left
        // 0.8, right 0 and middle 0.5 give 0.8, so the animation runs for 320 ms.
        float finalProgress = 0.0f > zoomProgress ? 0.0f : zoomProgress;
        if (finalProgress <= leftProgress) {
            finalProgress = leftProgress;
        }
        if (finalProgress <= rightProgress) {
            finalProgress = rightProgress;
        }
        if (finalProgress <= middleProgress) {
            finalProgress = middleProgress;
        }
        // A zero result means every property is already at its target, so no animator is created
        // and the state changes synchronously.
        if (finalProgress > 0.0f) {
            prepareNextAnimation(zoomProgress, leftProgress, rightProgress, middleProgress, finalProgress, toState);
            startNextAnimation();
            return;
        }
        setState(toState);
        if (getState() == 14) {
            if (this.mBeforeUpState == 11 || this.mBeforeUpState == 12 || this.mBeforeUpState == 5 || this.mBeforeUpState == 6 || this.mBeforeUpState == 7 || this.mBeforeUpState == 8) {
                Slog.d(TAG, "prepare start third before resetAll");
                this.mAnimationTransaction.setLayer(this.mWholeSurface, Integer.MAX_VALUE).apply(true);
                startThirdActivity();
                return;
            }
            Slog.d(TAG, "resetAll directly");
            resetAll();
        } else if (getState() == 10 && this.mAlreadyUp) {
            Slog.d(TAG, "up and reset");
            resetAll();
        }
    }

    /**
     * Only the release transition (now 13) recomputes layouts, based on where the drag was. 11 or
     * 12 recomputes the three-window layout, 5 to 8 recomputes the matching replace layout, and
     * any other state leaves the rects unchanged.
     */
    private void handleDragOver(int nowState, int beforeState) {
        if (nowState == 13) {
            if (beforeState == 11 || beforeState == 12) {
                prepareDragToThird();
            } else if (beforeState == 5 || beforeState == 6 || beforeState == 7 || beforeState == 8) {
                prepareDragToReplace(beforeState);
            }
        }
    }

    /**
     * Saves the zoom task before asking the zoom manager to change it. It then waits in state 15
     * for handleRunningTaskInfo to see the change, and mStartThirdAndResetAll takes over if no
     * such update arrives within 3000 ms.
     */
    private void startThirdActivity() {
        this.mWaitZoomTaskId = this.mZoomAnimation.mTaskInfo.taskId;
        this.mWaitZoomIntent = this.mZoomAnimation.mTaskInfo.baseIntent;
        this.mWaitZoomUserId = this.mZoomAnimation.mTaskInfo.userId;
        setState(15);
        this.mZoomStateManager.requestChangeZoomTask(7, false);
        this.mAnimationHandler.postDelayed(this.mStartThirdAndResetAll, 3000L);
    }

    /**
     * Two-phase watcher for the zoom task. In state 15, a top-level update for that task in a
     * windowing mode other than 100 cancels the first timeout, moves to 17, launches the split and
     * starts the second timeout. In state 17, an update that shows the task visible in scenario 2,
     * with its top activity drawn, moves to 19 and starts the fade. Updates in any other state, or
     * for any other task, are ignored.
     */
    @Override
    public void handleRunningTaskInfo(ActivityManager.RunningTaskInfo runningTaskInfo) {
        OplusExtraConfiguration extraConf;
        if (runningTaskInfo != null) {
            int mCurrentState = getState();
            Log.d(TAG, "handleRunningTaskInfo:" + runningTaskInfo + "state:" + mCurrentState);
            if (mCurrentState == 15) {
                if (!runningTaskInfo.hasParentTask() && runningTaskInfo.taskId == this.mWaitZoomTaskId && runningTaskInfo.configuration.windowConfiguration.getWindowingMode() != 100) {
                    Slog.d(TAG, "move to back:" + runningTaskInfo.taskId);
                    if (this.mAnimationHandler.hasCallbacks(this.mStartThirdAndResetAll)) {
                        Log.d(TAG, "removeCallbacks startThirdAndResetAll");
                        this.mAnimationHandler.removeCallbacks(this.mStartThirdAndResetAll);
                    }
                    setState(17);
                    int i = this.mBeforeUpState;
                    if (i == 11 || i == 12) {
                        ReflectionHelper.OplusSplitScreenManager_startThreeSplitFromNormal(this.mWaitZoomTaskId, this.mWaitZoomIntent, this.mWaitZoomUserId);
                    } else if (i == 5 || i == 6 || i == 7 || i == 8) {
                        ReflectionHelper.OplusSplitScreenManager_startReplaceSplitWhenNormal(this.mWaitZoomTaskId, this.mWaitZoomIntent, this.mWaitZoomUserId, (i == 7 || i == 8) ? 1 : 0);
                    }
                    this.mAnimationHandler.postDelayed(this.mResetAll, 3000L);
                }
            } else if (mCurrentState == 17 && runningTaskInfo.taskId == this.mWaitZoomTaskId) {
                OplusBaseConfiguration oplusConfig = (OplusBaseConfiguration) OplusTypeCastingHelper.typeCasting(OplusBaseConfiguration.class, runningTaskInfo.configuration);
                if (oplusConfig != null) {
                    extraConf = oplusConfig.getOplusExtraConfiguration();
                } else {
                    extraConf = null;
                }
                // If getScenario cannot be found or invoked, the exception is printed and the
                // scenario stays -1, so this update does not count as the canvas launch.
                int scenario = -1;
                if (extraConf != null) {
                    try {
                        Method method = OplusExtraConfiguration.class.getMethod("getScenario", new Class[0]);
                        scenario = ((Integer) method.invoke(extraConf, new Object[0])).intValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Scenario 2 means the task has been launched onto the canvas
                if (scenario == 2 && runningTaskInfo.isVisible) {
                    Slog.d(TAG, "move to canvas:" + this.mWaitZoomTaskId);
                    // Even when the scenario matches, the fade waits until the top activity has
                    // finished drawing. Otherwise the state stays 17, and the next update or the
                    // mResetAll timeout decides.
                    if (ReflectionHelper.OplusSplitScreenManager_isTopActivityFinishDraw(this.mWaitZoomTaskId)) {
                        setState(19);
                        cancleCurrentAnimation();
                        hideWholeSurface();
                    }
                }
            }
        }
    }

    /**
     * Middle window property. It borrows the zoom animation's rect, package, task info and back
     * surface. Its own surfaces start invisible at mToFlexible, and it only gets new targets when
     * a release from 11 or 12 adds it as the third window.
     */
    public class MiddleAnimation extends AnimationProperty {
        public MiddleAnimation(Context context, int type) {
            super(context, type);
        }

        @Override
        public void initializeAnimationSource(SurfaceSession surfaceSession, SurfaceControl.Transaction animationTransaction, SurfaceControl parentSurfaceControl, int maxSide) {
            // Bounds and initial rect are both the zoom window's rect, so the source and
            // destination sizes given to drawSurface below are equal.
            this.mInitialRect.set(OplusZoomToFlexibleOnCanvasAnimationState.this.mZoomAnimation.mInitialRect);
            this.mTaskBounds.set(OplusZoomToFlexibleOnCanvasAnimationState.this.mZoomAnimation.mInitialRect);
            this.mPackage = OplusZoomToFlexibleOnCanvasAnimationState.this.mZoomAnimation.mPackage;
            this.mTaskInfo = OplusZoomToFlexibleOnCanvasAnimationState.this.mZoomAnimation.mTaskInfo;
            this.mTaskSurface = OplusZoomToFlexibleOnCanvasAnimationState.this.mZoomAnimation.mBackSurface;
            this.mWholeSurface = OplusFlexibleWindowAnimationUtils.buildContainerSurface(surfaceSession, this.mWhole, "initializeAnimationSource");
            // Layer 2 within the canvas whole surface; inside this property the back surface is at
            // layer 0 and the icon at layer 1.
            animationTransaction.reparent(this.mWholeSurface, parentSurfaceControl).setLayer(this.mWholeSurface, 2);
            this.mBackSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(this.mWholeSurface, maxSide, maxSide, surfaceSession, this.mBack, "initializeAnimationSource");
            OplusFlexibleWindowAnimationUtils.drawSurface(OplusZoomToFlexibleOnCanvasAnimationState.WHOLE_BACK_COLOR, null, this.mTaskSurface, new Rect(0, 0, this.mTaskBounds.width(), this.mTaskBounds.height()), new Rect(0, 0, this.mInitialRect.width(), this.mInitialRect.height()), maxSide, maxSide, animationTransaction, this.mBackSurface, this.mContext, 0);
            animationTransaction.setLayer(this.mBackSurface, 0);
            this.mDimForBackSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(this.mBackSurface, maxSide, maxSide, surfaceSession, this.mDimBack, "initializeAnimationSource");
            OplusFlexibleWindowAnimationUtils.drawSurface(OplusZoomToFlexibleOnCanvasAnimationState.this.mDimColor, null, null, null, null, maxSide, maxSide, animationTransaction, this.mDimForBackSurface, this.mContext, 0);
            this.mIconSurface = OplusFlexibleWindowAnimationUtils.buildBufferSurface(this.mWholeSurface, maxSide, maxSide, surfaceSession, this.mIcon, "initializeAnimationSource");
            OplusFlexibleWindowAnimationUtils.drawSurface(0, OplusFlexibleWindowAnimationUtils.generateSurfacePkgNameByUserId(this.mPackage, this.mTaskInfo.userId), null, null, null, maxSide, maxSide, animationTransaction, this.mIconSurface, this.mContext, 0);
            animationTransaction.setLayer(this.mIconSurface, 1);
            // Crop and position start from mToFlexible, which initialPrepareArea must have set
            // before this runs.
            adjustCommonCrop(this.mCurrentWindowCrop, OplusZoomToFlexibleOnCanvasAnimationState.this.mToFlexible, OplusZoomToFlexibleOnCanvasAnimationState.this.mDisplayMaxLength);
            adjustTargetPosition(this.mCurrentPosition, new Point(OplusZoomToFlexibleOnCanvasAnimationState.this.mToFlexible.left, OplusZoomToFlexibleOnCanvasAnimationState.this.mToFlexible.top), this.mCurrentWindowCrop);
            // The whole surface starts fully transparent with 33 px corners, while the back
            // surface inside it is opaque. The middle stays hidden until its whole alpha target
            // changes.
            OplusZoomToFlexibleOnCanvasAnimationState.this.mAnimationTransaction.setWindowCrop(this.mWholeSurface, this.mCurrentWindowCrop).setPosition(this.mWholeSurface, this.mCurrentPosition.x, this.mCurrentPosition.y).setCornerRadius(this.mWholeSurface, 33.0f).setAlpha(this.mWholeSurface, 0.0f).setAlpha(this.mBackSurface, 1.0f).setAlpha(this.mIconSurface, 0.0f);
            // Targets equal the current values, so the middle has nothing to move until
            // adjustTargetProperty sets new targets.
            this.mTargetWindowCrop.set(this.mCurrentWindowCrop);
            this.mTargetPosition.set(this.mCurrentPosition);
            this.mCurrentWholeAlpha = 0.0f;
            this.mTargetWholeAlpha = 0.0f;
            this.mCurrentBackAlpha = 1.0f;
            this.mTargetBackAlpha = 1.0f;
            this.mCurrentDimBackAlpha = 0.0f;
            this.mTargetDimBackAlpha = 0.0f;
            this.mCurrentDimBackBlur = 0;
            this.mTargetDimBackBlur = 0;
            this.mCurrentIconAlpha = 0.0f;
            this.mTargetIconAlpha = 0.0f;
        }

        @Override
        public void adjustTargetProperty(int nowState) {
            if (nowState == 13) {
                if (OplusZoomToFlexibleOnCanvasAnimationState.this.mBeforeUpState == 12 || OplusZoomToFlexibleOnCanvasAnimationState.this.mBeforeUpState == 11) {
                    this.mTargetWindowCrop.set(this.mAddThirdWindowCrop);
                    this.mTargetPosition.set(this.mAddThirdPosition);
                    this.mTargetWholeAlpha = 1.0f;
                    this.mTargetBackAlpha = 1.0f;
                    this.mTargetDimBackAlpha = 0.75f;
                    this.mTargetDimBackBlur = 300;
                    this.mTargetIconAlpha = 1.0f;
                }
            }
            // Copies the current values into the Tmp fields on every call, whatever the state.
            this.mTmpCurrentWindowCrop.set(this.mCurrentWindowCrop);
            this.mTmpCurrentPosition.set(this.mCurrentPosition);
            this.mTmpCurrentWholeAlpha = this.mCurrentWholeAlpha;
            this.mTmpCurrentBackAlpha = this.mCurrentBackAlpha;
            this.mTmpCurrentDimBackAlpha = this.mCurrentDimBackAlpha;
            this.mTmpCurrentDimBackBlur = this.mCurrentDimBackBlur;
            this.mTmpCurrentIconAlpha = this.mCurrentIconAlpha;
        }
    }
}
