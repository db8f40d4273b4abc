/*
 * Turns a drag of the zoom window into animated feedback and then into either a split-screen
 * result or a return to normal. handleEvent reads raw touch coordinates and compares them with
 * edge thresholds computed in initDisplayInfo. It then posts start, transfer or finish messages to
 * a handler on the zoom animation thread, where the inner recorder changes its integer animation
 * state. prepareTransferAnimation drives one ValueAnimator per transfer, moving crops, positions,
 * scales, corner radii and dim alpha from their live values and writing each frame back, so a
 * reversed drag starts where the last frame stopped. On release, the settled state decides between
 * the split hand-off, sliding back to normal, or an immediate finish.
 */
package com.oplus.zoom.draganimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.GraphicBuffer;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Slog;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.animation.LinearInterpolator;

import com.android.launcher.LerpUtils;
import com.android.wm.shell.R;
import com.android.wm.shell.common.StringBuilderLogger;
import com.android.wm.shell.splitscreen.SplitScreenController;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.zoom.zoomstate.ZoomStateManager;

/**
 * Extends the base manager with its own recorder and handler. mRecorder, mHandler, the distance
 * thresholds and mAllReadyInHotArea are not declared here, so they come from the base class and
 * are shared between the touch-side methods and the recorder.
 */
public class OplusDragZoomTabletAnimationManager extends OplusDragZoomBaseAnimationManager {
    private static final String TAG = "OplusDragZoomTabletAnimationManager";

    /**
     * Corner radius for the zoom top surface during the split hand-off. It is multiplied by the
     * initial zoom scale, so a scale of 0.5 gives 20 px on screen.
     */
    private static final float ZOOM_CORNER_RADIUS = 40;
    /**
     * Serves both as the target radius of the shifted background in states 6, 8, 10 and 12 and as
     * the divisor that turns a radius difference into progress. Going from 0 to 33 therefore
     * counts as one full run.
     */
    private static final float CORNER_RADIUS = 33f;
    /**
     * Radius a split child leash reaches when it has shrunk all the way to its target scale;
     * partial shrinks get a proportional share of it.
     */
    private static final float SPLIT_CHILD_CORNER_RADIUS = 33f;
    private static final int SPLIT_DIFF = 20;
    // 左右切换状态的记录改变值的比例
    private static final float HORIZONTAL_CHANGE_RATIO = 0.026f;
    /**
     * On a 2560 px wide screen the outer thresholds become (int)(2560 × 0.026) = 66 and (int)(2560
     * × 0.974) = 2493. The vertical ratio does the same with the screen height.
     */
    private static final float VERTICAL_CHANGE_RATIO = 0.026f;
    // 左右切换状态的提醒值值的比例的
    private static final float HORIZONTAL_REMIND_RATIO = 0.132f;
    /**
     * With a 2560 px width the remind lines land at (int)(2560 × 0.132) = 337 and (int)(2560 ×
     * 0.868) = 2222. In remind mode, the zone between these lines requests state 3, and the strips
     * between them and the outer thresholds request the shift states.
     */
    private static final float VERTICAL_REMIND_RATIO = 0.132f;
    /**
     * Together with STABLE_HEIGHT_PROPORTION, sets the size the zoom crop shrinks to in states 14
     * to 20. Both are taken of the height on vertical screens and of the width otherwise, with the
     * two ratios swapping between width and height, and both are divided by the zoom scale.
     */
    private static final float STABLE_WIDTH_PROPORTION = 0.527f;
    private static final float STABLE_HEIGHT_PROPORTION = 0.316f;
    // 用来进入分屏总体切换时进行移动的距离
    private static final float TOTAL_FULL_WINDOW_SHIFT_RATIO = 0.0264f;
    /**
     * Gap between each tip icon and the screen edge, taken of the height on vertical screens and
     * of the width otherwise; 2560 gives 10.24 px.
     */
    private static final float TIPS_EDGE_DISTANCE_RATIO = 0.004f;
    /**
     * Tip icon size as a share of the width on vertical screens and of the height otherwise; a
     * 1600 px landscape height gives icons of 55 by 48 px.
     */
    private static final float TIPS_WIDTH_RATIO = 0.0348f;
    private static final float TIPS_HEIGHT_RATIO = 0.030f;

    /**
     * Target scales for the split child on the left or top and on the right or bottom. One minus
     * each value is the full scale travel used to turn a scale change into progress.
     */
    private float mLeftOrTopChildScale;
    private float mRightOrBottomChildScale;
    /**
     * Swaps in the tablet recorder and a handler bound to the shared zoom animation thread's
     * looper. Every start, transfer and finish request is therefore handled on that thread one at
     * a time, in the order posted.
     */
    public OplusDragZoomTabletAnimationManager(Context context,
                                        ZoomStateManager stateManager,
                                        SplitScreenController splitScreenController) {
        super(context, stateManager, splitScreenController);
        mRecorder = new OplusDragZoomTabletAnimationStateRecorder();
        mHandler = new Handler(OplusZoomAnimationControlThread.getInstance().getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 0: 开始手势动画，1: 切换动画状态，2: 结束手势动画
                switch (msg.what){
                    case 0:
                        // 如果不允许进入分屏，那么就不用做分屏进入的动画了
                        if (!allowEnterSplitMode()) {
                            return;
                        }
                        mRecorder.startGestureAnimation();
                        break;
                    case 1:
                        mRecorder.transferToState((Integer) (msg.obj));
                        break;
                    case 2:
                        mRecorder.finishGestureAnimation();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    // 移除还没有处理的开始动画和状态切换消息
    private void removeChangeMessage() {
        // A queued start is dropped, including one delayed 300 ms by normal-mode moves, so it
        // cannot begin setup after the finger has lifted.
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
        // Matching by obj compares references. This works because boxing small literals such as 3
        // or 19 always yields the cached Integer instance, which is the same object put into obj
        // when the message was posted.
        if (mHandler.hasMessages(1, 3)) {
            mHandler.removeMessages(1, 3);
        }
        if (mHandler.hasMessages(1, 5)) {
            mHandler.removeMessages(1, 5);
        }
        if (mHandler.hasMessages(1, 7)) {
            mHandler.removeMessages(1, 7);
        }
        if (mHandler.hasMessages(1, 13)) {
            mHandler.removeMessages(1, 13);
        }
        if (mHandler.hasMessages(1, 15)) {
            mHandler.removeMessages(1, 15);
        }
        if (mHandler.hasMessages(1, 9)) {
            mHandler.removeMessages(1, 9);
        }
        if (mHandler.hasMessages(1, 11)) {
            mHandler.removeMessages(1, 11);
        }
        if (mHandler.hasMessages(1, 17)) {
            mHandler.removeMessages(1, 17);
        }
        if (mHandler.hasMessages(1, 19)) {
            mHandler.removeMessages(1, 19);
        }
    }

    /**
     * Gate used before remind-mode zone handling. While the recorder is still idle at state 0, it
     * queues at most one immediate start message and returns false, so the caller skips this move.
     * Any later state, including setup state 1, returns true. The start itself runs later on the
     * handler thread.
     */
    private boolean startGestureAnimation() {
        if (mRecorder.getCurrentAnimationState() == 0) {
            // 如果 mHandler 等待区没有适合启动当前 zoom 所以态的动画消息，那么就发送动画消息
            if (!mHandler.hasMessages(0)) {
                Message message = mHandler.obtainMessage();
                message.what = 0;
                mHandler.sendMessage(message);
            }
            return false;
        }
        return true;
    }

    /**
     * Normal-mode move handling with one band per axis: vertical screens test y against
     * mTopDistance and mBottomDistance, others test x against mLeftDistance and mRightDistance.
     * Leaving the band first only arms mAllReadyInHotArea and queues a start 300 ms later. Once
     * the recorder is at state 2 or above, an armed move outside the band posts a transfer toward
     * that edge, and coming back inside disarms and requests state 3.
     */
    private void transferAnimationStateForNormalMode(int xLocation, int yLocation) {
        // Any move means the finger is down, so the released flag that handleUpEvent sets is
        // cleared here.
        mRecorder.setDragState(false);
        if (mScreenVerticalState) {
            // Taken when inside the band, or when outside it but already armed. An unarmed move
            // outside the band falls through to the else branch, which arms.
            if ((mTopDistance < yLocation && yLocation < mBottomDistance)
                    || mAllReadyInHotArea) {
                // With mTopDistance 66 and mBottomDistance 2493, an armed move at y = 40 posts
                // state 17 and one at y = 2500 posts 19. This repeats on every such move, with no
                // check for a queued copy.
                if ((yLocation <= mTopDistance || mBottomDistance <= yLocation)
                        && mAllReadyInHotArea
                        && mRecorder.getCurrentAnimationState() >= 2) {
                    Message message = mHandler.obtainMessage();
                    message.what = 1;
                    if (yLocation <= mTopDistance) {
                        message.obj = 17;
                    } else {
                        message.obj = 19;
                    }
                    mHandler.sendMessage(message);
                } else if (mTopDistance < yLocation
                        && yLocation < mBottomDistance
                        && mAllReadyInHotArea) {
                    // 如果当前在提示区域中，则需要改变提示区域的状态
                    mAllReadyInHotArea = false;
                    // Cancelling the pending start means a dip past the edge shorter than 300 ms
                    // never starts the animation.
                    if (mHandler.hasMessages(0)) {
                        mHandler.removeMessages(0);
                    }
                    // Only a recorder that has finished setup is sent back to state 3, and at most
                    // one such request is queued at a time.
                    if (mRecorder.getCurrentAnimationState() >= 2) {
                        if (!mHandler.hasMessages(1, 3)) {
                            Message message = mHandler.obtainMessage();
                            message.what = 1;
                            message.obj = 3;
                            mHandler.sendMessage(message);
                        }
                    }
                }
            } else {
                // 如果当前在提示区域中，则需要改变提示区域的状态
                mAllReadyInHotArea = true;
                // The 300 ms delay makes the finger stay beyond the threshold that long, because
                // returning inside the band removes the message before it runs.
                if (mRecorder.getCurrentAnimationState() == 0
                        && !mHandler.hasMessages(0)) {
                    Message message = mHandler.obtainMessage();
                    message.what = 0;
                    mHandler.sendMessageDelayed(message, 300);
                }
            }
        } else {
            if ((mLeftDistance < xLocation
                    && xLocation < mRightDistance) || mAllReadyInHotArea) {
                // Horizontal counterpart of the vertical logic, using x with states 13 and 15 in
                // place of 17 and 19.
                if ((xLocation <= mLeftDistance || mRightDistance <= xLocation) && mAllReadyInHotArea
                        && mRecorder.getCurrentAnimationState() >= 2) {
                    Message message = mHandler.obtainMessage();
                    message.what = 1;
                    if (xLocation < mLeftDistance) {
                        message.obj = 13;
                    } else {
                        message.obj = 15;
                    }
                    mHandler.sendMessage(message);
                } else if (mLeftDistance < xLocation && xLocation < mRightDistance
                        && mAllReadyInHotArea) {
                    mAllReadyInHotArea = false;
                    if (mHandler.hasMessages(0)) {
                        mHandler.removeMessages(0);
                    }
                    if (mRecorder.getCurrentAnimationState() >= 2) {
                        if (!mHandler.hasMessages(1, 3)) {
                            Message message = mHandler.obtainMessage();
                            message.what = 1;
                            message.obj = 3;
                            mHandler.sendMessage(message);
                        }
                    }
                }
            } else {
                // 如果当前在提示区域中，则需要改变提示区域的状态
                mAllReadyInHotArea = true;
                if (mRecorder.getCurrentAnimationState() == 0
                        && !mHandler.hasMessages(0)) {
                    Message message = mHandler.obtainMessage();
                    message.what = 0;
                    mHandler.sendMessageDelayed(message, 300);
                }
            }
        }
    }

    /**
     * Remind-mode move handling with three zones per axis. The central zone between the remind
     * lines requests state 3 on each move. A strip between a remind line and the outer threshold
     * requests a shift state at once. Beyond an outer threshold, a split state is queued 300 ms
     * later, once per entry, because mAllReadyInHotArea blocks repeats until a move lands in an
     * inner zone. It only runs after startGestureAnimation has seen a started recorder.
     */
    private void transferAnimationStateForRemindMode(int xLocation, int yLocation) {
        if (mScreenVerticalState) {
            // With a 2560 px height the central zone is y from 337 to 2222, inclusive at both
            // ends.
            if (mRemindTopDistance <= yLocation && yLocation <= mRemindBootomDistance) {
                mAllReadyInHotArea = false;
                Message message = mHandler.obtainMessage();
                message.what = 1;
                message.obj = 3;
                mHandler.sendMessage(message);
            } else if ((mTopDistance <= yLocation && yLocation < mRemindTopDistance)
                    || (mRemindBootomDistance < yLocation && yLocation <= mBottomDistance)) {
                mAllReadyInHotArea = false;
                // Queued 17 or 19 messages are removed, so backing off from the edge within 300 ms
                // cancels the split request. For example, y = 200 then requests 9 and y = 2300
                // requests 11.
                mHandler.removeMessages(1, 17);
                mHandler.removeMessages(1, 19);
                Message message = mHandler.obtainMessage();
                message.what = 1;
                if (yLocation < mRemindTopDistance) {
                    message.obj = 9;
                } else {
                    message.obj = 11;
                }
                mHandler.sendMessage(message);
            } else if (yLocation < mTopDistance && !mAllReadyInHotArea) {
                mAllReadyInHotArea = true;
                Message message = mHandler.obtainMessage();
                message.what = 1;
                message.obj = 17;
                mHandler.sendMessageDelayed(message, 300);
            } else if (mBottomDistance < yLocation && !mAllReadyInHotArea) {
                mAllReadyInHotArea = true;
                Message message = mHandler.obtainMessage();
                message.what = 1;
                message.obj = 19;
                mHandler.sendMessageDelayed(message, 300);
            }
        } else {
            // Horizontal counterpart: 5 and 7 for the strips, 13 and 15 beyond the left and right
            // edges.
            if (mRemindLeftDistance <= xLocation
                    && xLocation <= mRemindRightDistance) {
                mAllReadyInHotArea = false;
                Message message = mHandler.obtainMessage();
                message.what = 1;
                message.obj = 3;
                mHandler.sendMessage(message);
            } else if ((mLeftDistance <= xLocation && xLocation < mRemindLeftDistance)
                    || (mRemindRightDistance < xLocation && xLocation <= mRightDistance)) {
                mAllReadyInHotArea = false;
                mHandler.removeMessages(1, 13);
                mHandler.removeMessages(1, 15);
                Message message = mHandler.obtainMessage();
                message.what = 1;
                if (xLocation < mRemindLeftDistance) {
                    message.obj = 5;
                } else {
                    message.obj = 7;
                }
                mHandler.sendMessage(message);
            } else if (xLocation < mLeftDistance && !mAllReadyInHotArea) {
                mAllReadyInHotArea = true;
                Message message = mHandler.obtainMessage();
                message.what = 1;
                message.obj = 13;
                mHandler.sendMessageDelayed(message, 300);
            } else if (mRightDistance < xLocation && !mAllReadyInHotArea) {
                mAllReadyInHotArea = true;
                Message message = mHandler.obtainMessage();
                message.what = 1;
                message.obj = 15;
                mHandler.sendMessageDelayed(message, 300);
            }
        }
    }

    // 判断是否进行先做缩小动画
    private boolean prepareGestureAnimation() {
        // 如果上一次的手势动画还没有结束，就拖动到当前这个阶段的话，那么先需要完成上一步骤的手势动画
        if (mRecorder.getDragState()
                && mRecorder.getCurrentAnimationState() != 0) {
            // Returning false here keeps a new drag from posting anything until the previous
            // gesture's animation has settled back at 0.
            Slog.d(TAG, "last drag animation not over, don't start next drag animation");
            return false;
        }
        // Reaching this line means either the finger is down or the recorder is idle, so the
        // released flag is cleared for the new drag.
        mRecorder.setDragState(false);
        // 如果此时正在进行缩小的动画，那么就不要去改变拖动的状态
        if (mRecorder.getCurrentAnimationState() == 1) {
            // While setup is running (state 1), remind-mode moves post no transfers; they resume
            // once setup sets state 2.
            Slog.d(TAG, "drag animation is in prepare, don't change drag animation state");
            return false;
        }
        return true;
    }

    @Override
    public OplusDragZoomAnimationStateRecorder getZoomAnimationStateRecorder() {
        return this.mRecorder;
    }

    /**
     * Entry point for each touch event of the drag. It records the raw position on the recorder
     * for every event, sends moves to the remind-mode or normal-mode handling, and treats UP and
     * CANCEL alike as the end of the gesture. Remind mode passes two gates before zone handling,
     * while normal mode goes straight to its band logic, which queues the start itself.
     */
    @Override
    public void handleEvent(MotionEvent event) {
        // getRawX and getRawY give screen coordinates, matching thresholds that come from the
        // screen size; the int cast drops fractional pixels.
        int xLocation = (int) event.getRawX();
        int yLocation = (int) event.getRawY();
        mRecorder.setMovePosition(xLocation, yLocation);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // 提醒模式下，中间区域不能进入分屏
                if (isInRemindMode()) {
                    if (prepareGestureAnimation()) {
                        if (startGestureAnimation()) {
                            transferAnimationStateForRemindMode(xLocation, yLocation);
                        }
                    }
                } else {
                    transferAnimationStateForNormalMode(xLocation, yLocation);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleUpEvent(xLocation, yLocation);
                break;
            default:
                break;
        }
    }

    /**
     * Ends the gesture. It disarms the hot area and drops every queued start and transfer. If the
     * released flag is still clear and setup is done (state not 0 or 1), it posts a finish, which
     * the handler runs after whatever it is currently processing. A release during setup is picked
     * up by the recorder's own check of the flag when setup completes. Setting the flag last makes
     * a second UP, or CANCEL after UP, skip the finish.
     */
    @Override
    public void handleUpEvent(int xLocation, int yLocation) {
        int currentState = mRecorder.getCurrentAnimationState();
        Slog.d(TAG, "handle ACTION_UP, now state:" + currentState);
        // 把还没有处理的手势消息都取消
        mAllReadyInHotArea = false;
        mAlreadyAnalysisSplitEnable = false;
        removeChangeMessage();
        if (!mRecorder.getDragState()
                && currentState != 0
                && currentState != 1) {
            Message message = mHandler.obtainMessage();
            // 13 ~ 20 为进入分屏的状态
            if (currentState == 13
                    || currentState == 14
                    || currentState == 15
                    || currentState == 16
                    || currentState == 17
                    || currentState == 18
                    || currentState == 19
                    || currentState == 20) {
                // Records that the gesture ended in one of states 13 to 20 before the finish
                // message is handled.
                mRecorder.mLastMoveToSplit = true;
            }
            if (currentState == 6
                    || currentState == 5
                    || currentState == 8
                    || currentState == 7
                    || currentState == 10
                    || currentState == 9
                    || currentState == 12
                    || currentState == 11
                    || currentState == 4) {
                // For states 4 to 12, the zoom leash is put at layer 30004, above the background
                // surface at 30003. This uses a separate transaction that is applied immediately,
                // not mAnimationTransaction.
                new SurfaceControl.Transaction()
                        .setLayer(mRecorder.mDragZoomSurface, 30004)
                        .setLayer(mRecorder.mIsSplitMode
                                        ? mRecorder.mTotalAinmationSurface
                                        : mRecorder.mDragFullSurface,
                                30003).apply();
            }
            // Runs as the recorder's finishGestureAnimation on the animation thread.
            message.what = 2;
            mHandler.sendMessage(message);
        }
        mRecorder.setDragState(true);
    }

    @Override
    public void initDisplayInfo(int screenWidth, int screenHeight) {
        super.initDisplayInfo(screenWidth, screenHeight);
        if (mScreenVerticalState) {
            // The division by the zoom scale is needed because these sizes are used as window
            // crops on the scaled zoom surface, whose coordinates are later multiplied by the zoom
            // scale to get screen pixels.
            mStableSplitWidth =
                    (int) (mScreenHeight * STABLE_WIDTH_PROPORTION / mRecorder.mZoomScale);
            mStableSplitHeight =
                    (int) (mScreenHeight * STABLE_HEIGHT_PROPORTION / mRecorder.mZoomScale);
        } else {
            mStableSplitWidth =
                    (int) (mScreenWidth * STABLE_HEIGHT_PROPORTION / mRecorder.mZoomScale);
            mStableSplitHeight =
                    (int) (mScreenWidth * STABLE_WIDTH_PROPORTION / mRecorder.mZoomScale);
        }

        // Horizontal thresholds always come from the width and vertical ones from the height;
        // mScreenVerticalState decides which pair move handling reads.
        mRemindLeftDistance = (int) (mScreenWidth * HORIZONTAL_REMIND_RATIO);
        mLeftDistance = (int) (mScreenWidth * HORIZONTAL_CHANGE_RATIO);
        mRemindRightDistance = (int) (mScreenWidth * (1 - HORIZONTAL_REMIND_RATIO));
        mRightDistance = (int) (mScreenWidth * (1 - HORIZONTAL_CHANGE_RATIO));

        mRemindTopDistance = (int) (mScreenHeight * VERTICAL_REMIND_RATIO);
        mTopDistance = (int) (mScreenHeight * VERTICAL_CHANGE_RATIO);
        mRemindBootomDistance = (int) (mScreenHeight * (1 - VERTICAL_REMIND_RATIO));
        mBottomDistance = (int) (mScreenHeight * (1 - VERTICAL_CHANGE_RATIO));

        // Shift distance measured along the long axis in use: height on vertical screens, width
        // otherwise.
        mTotalShift = (int) ((mScreenVerticalState ? mScreenHeight : mScreenWidth) * TOTAL_FULL_WINDOW_SHIFT_RATIO);
        mRecorder.setCurrentAnimationState(0);
        mRecorder.setDragState(false);
    }

    @Override
    public boolean isInChangeState() {
        return false;
    }

    /**
     * Per-gesture state on the animation thread. It holds the integer state (0 idle, 1 during
     * setup, 2 once setup succeeds), the surfaces taken over or created for the drag, and the live
     * value of every animated property. prepareTransferAnimation takes an even target such as 14,
     * and a completed transfer settles on that value minus one, here 13. When finishing, the last
     * state is kept in mMoveOverMode, which decides how surfaces are handed back.
     */
    public class OplusDragZoomTabletAnimationStateRecorder
            extends OplusDragZoomAnimationStateRecorder {
        /**
         * Zoom surface scale captured at setup; its inverse sizes the zoom dim layer.
         */
        private float mCurrentZoomScale;
        /**
         * Live zoom crop in the window's own unscaled coordinates. Each transfer frame rewrites
         * it, so the next transfer or the split hand-off starts from it.
         */
        private Rect mCurrentZoomCrop = new Rect();

        // 记录分屏总体切换中的一些数值
        private Rect mFullTopCrop = new Rect();
        /**
         * Example with height 1600 and a 20 px divider: the top half is (0, 0, w, 790) and the
         * bottom half (0, 810, w, 1600), leaving the divider gap between them.
         */
        private Rect mFullBottomCrop = new Rect();

        /**
         * Top edges of the two stacked halves; the bottom value is also where mFullBottomCrop
         * begins.
         */
        private int mTopPosition;
        private int mBottomPosition;

        /**
         * Split root surface; when surfaces are reset it is reattached to the display area before
         * its animation parent is removed.
         */
        private SurfaceControl mRootSplitSurface;
        /**
         * Total crop at setup (the whole screen) and its live value. The return-to-normal
         * animation uses the first as its end point and the second as its start.
         */
        private Rect mInitialTotalCrop = new Rect();
        private Rect mCurrentTotalCrop = new Rect();
        /**
         * Live position and corner radius of the total split surface, written on every transfer
         * frame.
         */
        private Point mTotalLeashPosition = new Point();
        private float mCurrentTotalCornerRadius = 0;

        /**
         * Live crop, position, scale and dim alpha of the side child leash; the scale feeds
         * progress ratios for the next transfer.
         */
        private Rect mSideLeashCurrentRect = new Rect();
        private Point mSideLeashPosition = new Point();
        private float mSideCurrentScale;
        private float mSideCurrentDimAlpha;

        /**
         * Main child counterparts of the side values above.
         */
        private Rect mMainLeashCurrentRect = new Rect();
        private Point mMainLeashPosition = new Point();
        private float mMainCurrentScale;
        private float mMainCurrentDimAlpha;

        private OplusTabletDragZoomAnimationOperation mAnimationOperation =
                new OplusTabletDragZoomAnimationOperation(this);

        /**
         * Ends the gesture without checking the released flag. If the recorder is not idle, it
         * keeps the final state in mMoveOverMode and sets 0 before handing surfaces back, because
         * resetAnimationSurface reads mMoveOverMode and the surface fields to decide what to
         * reattach. resetAllState must stay last, since it nulls those fields and sets
         * mMoveOverMode to -1. While idle, a call does nothing.
         */
        @Override
        public void finishDragAnimationUnCheck() {
            if (mCurrentAnimationState != 0) {
                mMoveOverMode = mCurrentAnimationState;
                mCurrentAnimationState = 0;
                StringBuilderLogger.appendAndLog(new StringBuilder("finishGestureAnimation:"),
                        mMoveOverMode, TAG);
                resetAnimationSurface();
                // Only in remind mode and only for the four split end states is setRemindMode(1)
                // called. This happens after the surfaces are handed back but before the fields
                // are cleared.
                if ((mMoveOverMode == 13
                        || mMoveOverMode == 15
                        || mMoveOverMode == 17
                        || mMoveOverMode == 19)
                        && isInRemindMode()) {
                    setRemindMode(1);
                }
                resetAllState();
            }
        }

        /**
         * Handles the posted finish. The mFinishGestureAnimation flag lets only the first call
         * through until resetAllState clears it. If a transfer animator is running, this returns
         * and that animator's end listener resolves the release with the same routing. Otherwise
         * states 2 and 3 end at once, 13, 15, 17 and 19 start the split hand-off, and 5, 7, 9 and
         * 11 slide back to normal; any other state is left as it is.
         */
        @Override
        public void finishGestureAnimation() {
            StringBuilderLogger.appendAndLog(
                    new StringBuilder("###finishGestureAnimation mFinishGestureAnimation:")
                            .append(mFinishGestureAnimation).append(" mCurrentAnimationState:"),
                    mCurrentAnimationState, TAG);
            if (!mFinishGestureAnimation) {
                mFinishGestureAnimation = true;
            } else {
                return;
            }
            // 这里需要等到正在进行的动画执行完毕后，才能够进行重置动画状态和隐藏动画元素
            if (mAnimationOperation.isCurrentAnimationRun()) {
                return;
            }
            switch (mCurrentAnimationState) {
                // 以下是需要立即结束手势响应的，防止后续再收到响应
                case 3:
                case 2:
                    finishDragAnimationUnCheck();
                    break;
                case 13:
                case 15:
                case 17:
                case 19:
                    transferToSplit(mCurrentAnimationState);
                    break;
                case 5:
                case 7:
                case 9:
                case 11:
                    transferToNormal(mCurrentAnimationState);
                    break;
                default:
            }
        }

        public OplusDragZoomTabletAnimationStateRecorder() {
        }

        /**
         * Sets up the drag on the animation thread. State 1 marks setup in progress, which move
         * handling waits out, and resetAllState first clears leftovers from a previous gesture. If
         * the finger lifted during setup, the gesture ends immediately; otherwise state 2 allows
         * transfers. An exception during setup is logged and puts the state back to 0, so a later
         * start message can run setup again.
         */
        @Override
        public void startGestureAnimation() {
            if (mCurrentAnimationState == 0) {
                mCurrentAnimationState = 1;
                resetAllState();
                try {
                    // 1. 初始化动画图层
                    initialDragAnimation();
                    vibrateWidthSpecilEffect(1);
                    Slog.d(TAG, "initialDragAnimation over:" + getDragState());
                    // 2. 如果在缩小动画的过程中，停止拖动了，则需要进行结束动画
                    if (getDragState()) {
                        finishDragAnimationUnCheck();
                    } else {
                        mCurrentAnimationState = 2;
                    }
                } catch (Exception e) {
                    mCurrentAnimationState = 0;
                    Slog.e(TAG, "###drag zoom error:" + e);
                }
            }
        }

        /**
         * The start state is not read; prepareZoomToSplitAnimation picks the target half from
         * mCurrentAnimationState.
         */
        @Override
        public void transferToSplit(int startState) {
            prepareZoomToSplitAnimation();
        }

        /**
         * The start state is not read; the split or full mode decides which surface slides back.
         */
        @Override
        public void transferToNormal(int startState) {
            prepareToNormalAnimation();
        }

        /**
         * Returns every field to its idle value so the next gesture starts clean. The first call
         * passes the split root id or the full task id with false, so it has to run before those
         * ids become -1 below. Surfaces are only nulled here; removing or reattaching them is done
         * earlier by resetAnimationSurface.
         */
        @Override
        public void resetAllState() {
            ReflectionHelper.OplusSplitScreenManager_maintainSplitToZoomTaskState(
                    mIsSplitMode ? mRootSplitId : mFullTaskId, false);
            mIsSplitMode = false;
            mIsSideOnLeftOrTop = false;
            mDragZoomSurface = null;
            mZoomTopSurface = null;
            mZoomDimSurface = null;
            mInitialZoomCrop.setEmpty();
            mCurrentZoomCrop.setEmpty();
            mCurrentZoomDimCrop.setEmpty();
            mCurrentZoomDimScale = 0;
            mInitialZoomScale = 0;
            mCurrentZoomScale = 0;
            mCurrentZoomDimAlpha = 0;
            mFullSurface = null;
            mDragFullSurface = null;
            mFullDimSurface = null;
            mFullTaskId = -1;
            mInitialFullCrop.setEmpty();
            mCurrentFullCrop.setEmpty();
            mCurrentFullDimCrop.setEmpty();
            mFullLeftCrop.setEmpty();
            mFullRightCrop.setEmpty();
            mLeftPosition = 0;
            mRightPosition = 0;
            mCurrentFullPosition.set(0, 0);
            mCurrentFullCorner = 0;
            mCurrentFullDimAlpha = 0;
            mTotalAinmationSurface = null;
            mTotalDimSurface = null;
            mInitialTotalCrop.setEmpty();
            mCurrentTotalCrop.setEmpty();
            mTotalLeashPosition.set(0, 0);
            mCurrentTotalCornerRadius = 0;
            mRootSplitSurface = null;
            mRootSplitId = -1;
            mTargetSurface = null;
            mTargetLeashSurface = null;
            mTargetDimSurface = null;
            mSideSurface = null;
            mSideDimSurface = null;
            mSideTopLeashSurface = null;
            mSideTopSurface = null;
            mSideTopId = -1;
            mSideLeashInitialRect.setEmpty();
            mSideLeashCurrentRect.setEmpty();
            mSideTopTaskInfo = null;
            mSideLeashPosition.set(0, 0);
            mSideCurrentScale = 0;
            mSideCurrentDimAlpha = 0;
            mSideCurrentCornerRadius = 0;
            mMainSurface = null;
            mMainDimSurface = null;
            mMainTopLeashSurface = null;
            mMainTopSurface = null;
            mMainTopId = -1;
            mMainLeashInitialRect.setEmpty();
            mMainLeashCurrentRect.setEmpty();
            mMainTopTaskInfo = null;
            mMainLeashPosition.set(0, 0);
            mMainCurrentScale = 0;
            mMainCurrentDimAlpha = 0;
            mMainCurrentCornerRadius = 0;
            // Clearing this lets finishGestureAnimation run again for the next gesture.
            mFinishGestureAnimation = false;
            mMoveOverMode = -1;
        }

        /**
         * Undoes the drag's layer tree in one transaction. The created dim layers are removed, and
         * each animation parent hands its window back before being removed. mMoveOverMode, the
         * state the gesture ended in, decides which windows go back, so the window sitting in the
         * chosen split half is left to the split hand-off. Every step checks isValid, so surfaces
         * never created or already released are skipped.
         */
        @Override
        public void resetAnimationSurface() {
            if (mZoomDimSurface != null && mZoomDimSurface.isValid()) {
                mAnimationTransaction.remove(mZoomDimSurface);
            }
            if (mFullDimSurface != null && mFullDimSurface.isValid()) {
                mAnimationTransaction.remove(mFullDimSurface);
            }
            if (mTotalDimSurface != null && mTotalDimSurface.isValid()) {
                mAnimationTransaction.remove(mTotalDimSurface);
            }
            if (mSideDimSurface != null && mSideDimSurface.isValid()) {
                mAnimationTransaction.remove(mSideDimSurface);
            }
            if (mMainDimSurface != null && mMainDimSurface.isValid()) {
                mAnimationTransaction.remove(mMainDimSurface);
            }
            // The split root is reattached to the default display area first, so it is not taken
            // out of the tree along with the total animation surface when that surface is removed.
            if ((mTotalAinmationSurface != null && mTotalAinmationSurface.isValid())) {
                if (mRootSplitSurface != null && mRootSplitSurface.isValid()) {
                    mSplitScreenController.attachToDisplayArea(
                            Display.DEFAULT_DISPLAY,
                            mRootSplitSurface, mAnimationTransaction);
                }
                mAnimationTransaction.remove(mTotalAinmationSurface);
            }
            if ((mDragFullSurface != null && mDragFullSurface.isValid())) {
                if (mFullSurface != null && mFullSurface.isValid()) {
                    // After ending at 13, 15, 17 or 19 the full-screen window is not reattached
                    // here; in every other end state it returns to the display area.
                    if (mMoveOverMode != 13 && mMoveOverMode != 15
                    && mMoveOverMode != 17 && mMoveOverMode != 19) {
                        mSplitScreenController.attachToDisplayArea(
                                Display.DEFAULT_DISPLAY,
                                mFullSurface, mAnimationTransaction);
                    }
                }
                mAnimationTransaction.remove(mDragFullSurface);
            }
            if ((mSideTopLeashSurface != null && mSideTopLeashSurface.isValid())) {
                // The side window is reparented back unless it is the half
                // prepareZoomToSplitAnimation chose as the target: 13 or 17 when the side is on
                // the left or top, 15 or 19 otherwise.
                if ((mSideTopSurface != null && mSideTopSurface.isValid())
                    && !(mIsSideOnLeftOrTop
                        && (mMoveOverMode == 13
                         || mMoveOverMode == 17))
                    && !(!mIsSideOnLeftOrTop
                        && (mMoveOverMode == 15
                         || mMoveOverMode == 19))) {
                    mAnimationTransaction.reparent(mSideTopSurface, mSideSurface);
                }
                mAnimationTransaction.remove(mSideTopLeashSurface);
            }
            // Mirror rule for the main window: it stays detached exactly when the main half is the
            // split target.
            if (mMainTopLeashSurface != null && mMainTopLeashSurface.isValid()) {
                // Like the side check above, this looks at 13/17 and 15/19.
                if (!(mIsSideOnLeftOrTop
                        && (mMoveOverMode == 15 || mMoveOverMode == 19))
                        && !(!mIsSideOnLeftOrTop
                        && (mMoveOverMode == 13 || mMoveOverMode == 17))) {
                    mAnimationTransaction.reparent(mMainTopSurface, mMainSurface);
                }
                mAnimationTransaction.remove(mMainTopLeashSurface);
            }
            // Nothing takes effect until this apply, so the removals and reattachments show up
            // together in one frame.
            mAnimationTransaction.apply();
        }

        /**
         * Captures the zoom window's leash, bounds and scale from the state manager and creates a
         * dim layer under that leash. The dim is at least screen-sized and scaled by the inverse
         * of the zoom scale (2 for a scale of 0.5), so after the parent's scale it spans the
         * screen. It starts transparent and above the leash's other children. Returns false when
         * the top task has no child task info, before the icon dim is added.
         */
        private boolean initialDragAnimationSurface() {
            mZoomTopTaskId = mStateManager.getTopVisibleTaskId();
            mDragZoomSurface = mStateManager.getRootLeash();
            mInitialZoomCrop.set(mStateManager.getCurrentBound());
            mCurrentZoomCrop.set(mInitialZoomCrop);
            mCurrentZoomScale = mInitialZoomScale = mStateManager.getCurrentScale();
            // 创建拖动窗口的变暗图层
            mCurrentZoomDimCrop.set(0, 0,
                    Math.max(mInitialZoomCrop.width(), mScreenWidth),
                    Math.max(mInitialZoomCrop.height(), mScreenHeight));
            mCurrentZoomDimScale = 1 / mCurrentZoomScale;
            mCurrentZoomDimAlpha = 0;
            mZoomDimSurface = new SurfaceControl.Builder(mSurfaceSession)
                    .setParent(mDragZoomSurface)
                    .setBufferSize(mCurrentZoomDimCrop.width(), mCurrentZoomDimCrop.height())
                    .setFormat(PixelFormat.TRANSLUCENT)
                    .setName("drag-dim:" + mStateManager.getZoomTaskInfo().taskId)
                    .setCallsite("initialDragAnimationSurface")
                    .setHidden(false)
                    .build();
            mAnimationTransaction.setLayer(mZoomDimSurface, Integer.MAX_VALUE)
                    .setAlpha(mZoomDimSurface, mCurrentZoomDimAlpha)
                    .setScale(mZoomDimSurface, mCurrentZoomDimScale, mCurrentZoomDimScale);
            adjustDimPosition(mZoomDimSurface, mCurrentZoomDimScale, mCurrentZoomScale,
                    mCurrentZoomDimCrop, mCurrentZoomCrop, mInitialZoomCrop, mAnimationTransaction);
            if (mStateManager.getChildTaskInfo(mZoomTopTaskId) == null) {
                return false;
            }
            initIconDimSurface(mAnimationTransaction,
                    mCurrentZoomDimCrop.width(), mCurrentZoomDimCrop.height(), mZoomDimSurface,
                    getTopAppPackageName(mStateManager.getChildTaskInfo(mZoomTopTaskId)),
                    mContext.getResources().getConfiguration().uiMode, true);
            return true;
        }

        /**
         * Full-screen geometry: the starting crop is the whole screen, and the half crops leave a
         * divider-wide gap in the middle. Example, width 2560 and divider 20: the left half ends
         * at (2560 − 20) / 2 = 1270 and the right half starts at (2560 + 20) / 2 = 1290, both 1270
         * wide.
         */
        private boolean initialFullAnimationSurface() {
            mInitialFullCrop.set(0, 0, mScreenWidth, mScreenHeight);
            mCurrentFullCrop.set(mInitialFullCrop);
            mCurrentFullDimCrop.set(mCurrentFullCrop);
            mLeftPosition = 0;
            mRightPosition = (mScreenWidth + mDividerSize) / 2;
            mTopPosition = 0;
            mBottomPosition = (mScreenHeight + mDividerSize) / 2;
            mFullLeftCrop.set(0, 0, (mScreenWidth - mDividerSize) / 2, mScreenHeight);
            mFullRightCrop.set(mRightPosition, 0, mScreenWidth, mScreenHeight);
            mFullTopCrop.set(0, mTopPosition, mScreenWidth,
                    (mScreenHeight - mDividerSize) / 2);
            mFullBottomCrop.set(0, mBottomPosition, mScreenWidth, mScreenHeight);
            return false;
        }

        /**
         * Creates one screen-sized dim layer for the whole animation, attached to the default
         * display area and placed one layer below the background surface: the split total surface
         * or the full drag surface. Everything under that surface is therefore dimmed and blurred,
         * while the background and the zoom window stay sharp. The blur radius is a tenth of the
         * longer side, 256 for 2560.
         */
        private void initialTotalAnimationSurface() {
            // 初始化总体动画的模糊变暗图层
            int blurRadius = (int) ((mScreenHeight > mScreenWidth
                    ? mScreenHeight : mScreenWidth) * 0.1f);
            mTotalDimSurface = new SurfaceControl.Builder(mSurfaceSession)
                    .setBufferSize(mScreenWidth, mScreenHeight)
                    .setFormat(PixelFormat.TRANSLUCENT)
                    .setName("total-animation-dim")
                    .setCallsite("initialTotalAnimationSurface")
                    .setHidden(false)
                    .build();
            mSplitScreenController.attachToDisplayArea(
                    Display.DEFAULT_DISPLAY,
                    mTotalDimSurface, mAnimationTransaction);
            if (mIsSplitMode) {
                mAnimationTransaction.setRelativeLayer(mTotalDimSurface, mTotalAinmationSurface, -1);
            } else {
                mAnimationTransaction.setRelativeLayer(mTotalDimSurface, mDragFullSurface, -1);
            }
            mAnimationTransaction.setBackgroundBlurRadius(mTotalDimSurface, blurRadius)
                            .setAlpha(mTotalDimSurface, 0.5f);
            // Filled opaque black and shown at 0.5 alpha. In remind mode, drawTotalDimSurface then
            // sets its own buffer on the same transaction.
            initDimSurfaceBuffer(mAnimationTransaction, mTotalDimSurface, mScreenWidth, mScreenHeight,
                    0xFF000000);
            if (isInRemindMode()) {
                drawTotalDimSurface(mAnimationTransaction,
                        mTotalDimSurface, mScreenWidth, mScreenHeight);
            }
        }

        /**
         * Builds the remind-mode buffer: a screen-sized picture with the tip icon drawn twice. On
         * vertical screens the icons sit near the top and bottom edges, centred horizontally;
         * otherwise they sit near the left and right edges, centred vertically. Example, landscape
         * 2560 × 1600: 55 × 48 px icons at x = 10.24 and x = 2560 − 10.24 − 55, both at y = (1600
         * − 48) / 2 = 776.
         */
        private void drawTotalDimSurface(
                SurfaceControl.Transaction transaction, SurfaceControl dimSurface,
                int width, int height) {
            Picture newPicture = new Picture();
            Canvas newPictureCanvas = newPicture.beginRecording(width, height);

            Drawable logoDrawable;
            if (mScreenVerticalState) {
                logoDrawable = mContext.getDrawable(R.drawable.oplus_zoom_to_split_tablet_vertical);
            } else {
                logoDrawable = mContext.getDrawable(R.drawable.oplus_zoom_to_split_tablet);
            }
            int tipsWidth = (int) ((mScreenVerticalState ? mScreenWidth : mScreenHeight) * TIPS_WIDTH_RATIO);
            int tipsHeight = (int) ((mScreenVerticalState ? mScreenWidth : mScreenHeight) * TIPS_HEIGHT_RATIO);
            Bitmap logoBitmap = Bitmap.createBitmap(tipsWidth, tipsHeight, Bitmap.Config.ARGB_8888);
            Canvas logoCanvas = new Canvas(logoBitmap);
            // If the drawable cannot be loaded, the freshly created ARGB_8888 bitmap stays fully
            // transparent, and that is what gets drawn.
            if (logoDrawable != null) {
                logoDrawable.setBounds(0, 0, logoCanvas.getWidth(), logoCanvas.getHeight());
                logoDrawable.draw(logoCanvas);
            }
            float distance =
                    (mScreenVerticalState ? mScreenHeight : mScreenWidth) * TIPS_EDGE_DISTANCE_RATIO;
            if (mScreenVerticalState) {
                newPictureCanvas.drawBitmap(logoBitmap, (mScreenWidth - tipsWidth) / 2, distance,
                        null);
                newPictureCanvas.drawBitmap(logoBitmap, (mScreenWidth - tipsWidth) / 2,
                        mScreenHeight - distance - tipsHeight, null);
            } else {
                newPictureCanvas.drawBitmap(logoBitmap, distance, (mScreenHeight - tipsHeight) / 2,
                        null);
                newPictureCanvas.drawBitmap(logoBitmap, mScreenWidth - distance - tipsWidth,
                        (mScreenHeight - tipsHeight) / 2, null);
            }

            newPicture.endRecording();
            // createBitmap(Picture) produces a hardware bitmap, which is what makes
            // getHardwareBuffer available for wrapping in a GraphicBuffer.
            transaction.setBuffer(dimSurface,
                    GraphicBuffer.createFromHardwareBuffer(
                            Bitmap.createBitmap(newPicture).getHardwareBuffer()));
            // Tags the buffer with sRGB, the color space the picture was rendered in.
            transaction.setColorSpace(dimSurface,
                    ColorSpace.get(ColorSpace.Named.SRGB));
        }

        /**
         * Returns where the first or second rect ends along the split axis: its bottom edge on
         * vertical screens, its right edge otherwise.
         */
        private int getDividePosition(Rect firstRect, Rect secondRect, boolean useFirst) {
            if (mScreenVerticalState) {
                return useFirst ? firstRect.bottom : secondRect.bottom;
            }
            return useFirst ? firstRect.right : secondRect.right;
        }

        /**
         * Runs total, side and main setup in that order and stops at the first one that reports
         * false.
         */
        private boolean initialSplitAnimationSurface() {
            if (!initialTotalSurface()) {
                return false;
            }
            return initialSideSurface() && initialMainSurface();
        }

        /**
         * The total crop starts as the whole screen, with its leash at the origin.
         */
        private boolean initialTotalSurface() {
            mInitialTotalCrop.set(0 ,0, mScreenWidth, mScreenHeight);
            mCurrentTotalCrop.set(mInitialTotalCrop);
            mTotalLeashPosition.set(0, 0);
            mRootSplitSurface = null;
            return false;
        }

        /**
         * Takes the side rect's size as the side leash's starting crop, anchored at (0, 0). The
         * side is marked as left or top when that rect starts at the screen origin. The flag is
         * only ever set to true here, so it relies on resetAllState having cleared it before
         * setup.
         */
        private boolean initialSideSurface() {
            mSideSurface = null;
            mSideTopSurface = null;
            mSideCurrentCornerRadius = 0;
            if (mSplitScreenController.getSideRect().left == 0
                    && mSplitScreenController.getSideRect().top == 0) {
                mIsSideOnLeftOrTop = true;
            }
            mSideLeashInitialRect.set(
                    0, 0,
                    mSplitScreenController.getSideRect().width(),
                    mSplitScreenController.getSideRect().height());
            mSideLeashCurrentRect.set(mSideLeashInitialRect);
            mSideLeashPosition.set(0, 0);
            mSideTopTaskInfo = null;
            return false;
        }

        /**
         * Main counterpart of the side setup, without any position test.
         */
        private boolean initialMainSurface() {
            mMainSurface = null;
            mMainTopSurface = null;
            mMainCurrentCornerRadius = 0;
            mMainLeashInitialRect.set(
                    0, 0,
                    mSplitScreenController.getMainRect().width(),
                    mSplitScreenController.getMainRect().height());
            mMainLeashCurrentRect.set(mMainLeashInitialRect);
            mMainLeashPosition.set(0, 0);
            mMainTopTaskInfo = null;
            return false;
        }

        /**
         * Setup sequence called from startGestureAnimation. It reads split or full mode from the
         * split toggle helper, prepares the zoom layer, then the mode's geometry, then the blur
         * dim. It applies everything in one transaction and passes the split root id or full task
         * id with true, the counterpart of the false call in resetAllState. A step reporting false
         * ends it before the apply and that call.
         */
        private boolean initialDragAnimation() {
            mIsSplitMode = SplitToggleHelper.getInstance().isInNormalSplitScreenMode();

            // 1. 初始化拖拽改变比例图层
            if (!initialDragAnimationSurface()) {
                return false;
            }

            // 2. 初始化全屏或分屏的图层
            if (mIsSplitMode) {
                if (!initialSplitAnimationSurface()) {
                    return false;
                }
            } else if (!initialFullAnimationSurface()) {
                return false;
            }

            // 3. 初始化总体的模糊变暗图层
            initialTotalAnimationSurface();

            // 4. 应用上面设置的所有图层状态
            mAnimationTransaction.apply();
            ReflectionHelper.OplusSplitScreenManager_maintainSplitToZoomTaskState(
                    mIsSplitMode ? mRootSplitId : mFullTaskId, true);
            return true;
        }

        /**
         * Fades the zoom dim, and in full mode the full dim as well, from alpha 1 to 0 over 200
         * ms. At the end the zoom top surface loses its corner radius and crop, and the gesture is
         * finished. ValueAnimator calls onAnimationEnd after a cancel too, so a cancelled fade
         * also finishes the gesture.
         */
        private void startHideDimAnimation() {
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    if (!mIsSplitMode) {
                        mAnimationTransaction.setAlpha(mFullDimSurface, 1 - progress);
                    }
                    mAnimationTransaction.setAlpha(mZoomDimSurface, 1 - progress).apply();
                }
            });
            animator.setDuration(200);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    Slog.d(TAG, "### dimAnimator Cancel");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Slog.d(TAG, "### dimAnimator end");
                    if (mZoomTopSurface != null && mZoomTopSurface.isValid()) {
                        mAnimationTransaction.setCornerRadius(mZoomTopSurface, 0)
                                .setWindowCrop(mZoomTopSurface, null)
                                .apply();
                    }
                    finishDragAnimationUnCheck();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    StringBuilderLogger.appendAndLog(new StringBuilder("### start dimAnimator gestureStae:"),
                            mCurrentAnimationState, TAG);
                }
            });
            animator.start();
        }

        /**
         * Slides the background surface back over 200 ms by moving crop edges and position
         * linearly from current to final values. Example: from crop (0, 0, 2493, 1600) at x 67 to
         * the full screen at x 0, halfway gives a right edge of 2526 and x 33.5. The surface is
         * picked per frame by mode and skipped when invalid.
         */
        private void startTransferToNormalAnimation(Rect normalFinalCrop, Rect currentCrop,
                Point normalFinalPosition, Point currentPosition) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    int currentLeft = (int) ((normalFinalCrop.left - currentCrop.left) * progress
                            + currentCrop.left);
                    int currentTop = (int) ((normalFinalCrop.top - currentCrop.top) * progress
                            + currentCrop.top);
                    float currentX = (normalFinalPosition.x - currentPosition.x) * progress
                            + currentPosition.x;
                    float currentY = (normalFinalPosition.y - currentPosition.y) * progress
                            + currentPosition.y;
                    Rect currentWindowCrop = new Rect(currentLeft, currentTop,
                            (int) ((normalFinalCrop.right - currentCrop.right) * progress + currentCrop.right),
                            (int) ((normalFinalCrop.bottom - currentCrop.bottom) * progress
                                    + currentCrop.bottom));
                    SurfaceControl animationSurface;
                    if (mIsSplitMode) {
                        animationSurface = mTotalAinmationSurface;
                    } else {
                        animationSurface = mDragFullSurface;
                    }
                    if (animationSurface != null && animationSurface.isValid()) {
                        mAnimationTransaction.setWindowCrop(animationSurface, currentWindowCrop)
                                .setPosition(animationSurface, currentX, currentY);
                        mAnimationTransaction.apply();
                    }
                }
            });
            animator.setDuration(200);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    Slog.d(TAG, "### startTransferToNormalAnimation Cancel");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Slog.d(TAG, "### startTransferToNormalAnimation end");
                    // Also reached after a cancel, since ValueAnimator calls onAnimationEnd then
                    // as well, so the gesture always finishes.
                    finishDragAnimationUnCheck();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    StringBuilderLogger.appendAndLog(
                            new StringBuilder("### startTransferToNormalAnimation gestureStae:"),
                            mCurrentAnimationState, TAG);
                }
            });
            animator.start();
        }

        private void startTransferToSplitAnimation(Rect finalSurfaceBound, Rect currentZoomCrop,
                Point finalSurfacePosition, Point surfacePosition) {
        }

        /**
         * Starts handing the zoom window to a split half. First the target half's size and screen
         * position are chosen from the current state. Then the zoom top surface is moved into the
         * display area in screen pixels, above the background, and the dim layer is moved onto it.
         * The state manager gets the change request before the animation is started.
         */
        @Override
        public void prepareZoomToSplitAnimation() {
            Rect finalSurfaceBound = new Rect();
            Point finalSurfacePosition = new Point();
            if (mIsSplitMode) {
                switch (mCurrentAnimationState) {
                    // Split mode: 13 and 17 mean the left or top half, 15 and 19 the right or
                    // bottom half. Each half is the side or main child depending on
                    // mIsSideOnLeftOrTop, and the chosen half's surface, leash and dim are stored
                    // as the target fields.
                    case 13:
                    case 17:
                        finalSurfaceBound.set(
                                0, 0,
                                mIsSideOnLeftOrTop ? mSideLeashInitialRect.width() : mMainLeashInitialRect.width(),
                                mIsSideOnLeftOrTop ? mSideLeashInitialRect.height() : mMainLeashInitialRect.height());
                        finalSurfacePosition.set(
                                mIsSideOnLeftOrTop
                                        ? mSplitScreenController.getSideRect().left
                                        : mSplitScreenController.getMainRect().left,
                                mIsSideOnLeftOrTop
                                        ? mSplitScreenController.getSideRect().top
                                        : mSplitScreenController.getMainRect().top);
                        mTargetSurface = mIsSideOnLeftOrTop ? mSideSurface : mMainSurface;
                        mTargetLeashSurface = mIsSideOnLeftOrTop ? mSideTopLeashSurface : mMainTopLeashSurface;
                        mTargetDimSurface = mIsSideOnLeftOrTop ? mSideDimSurface : mMainDimSurface;
                        break;
                    case 15:
                    case 19:
                        finalSurfaceBound.set(
                                0, 0,
                                mIsSideOnLeftOrTop ? mMainLeashInitialRect.width() : mSideLeashInitialRect.width(),
                                mIsSideOnLeftOrTop ? mMainLeashInitialRect.height() : mSideLeashInitialRect.height());
                        finalSurfacePosition.set(
                                mIsSideOnLeftOrTop
                                        ? mSplitScreenController.getMainRect().left
                                        : mSplitScreenController.getSideRect().left,
                                mIsSideOnLeftOrTop
                                        ? mSplitScreenController.getMainRect().top
                                        : mSplitScreenController.getSideRect().top);
                        mTargetSurface = mIsSideOnLeftOrTop ? mMainSurface : mSideSurface;
                        mTargetLeashSurface = mIsSideOnLeftOrTop ? mMainTopLeashSurface : mSideTopLeashSurface;
                        mTargetDimSurface = mIsSideOnLeftOrTop ? mMainDimSurface : mSideDimSurface;
                        break;
                    default:
                }
            } else {
                // Full mode uses the half crops from setup: only their size becomes the bound, and
                // their top-left corner becomes the on-screen position. Other states leave an
                // empty bound at (0, 0).
                switch (mCurrentAnimationState) {
                    case 13:
                        finalSurfaceBound.set(0, 0, mFullLeftCrop.width(), mFullLeftCrop.height());
                        finalSurfacePosition.set(mFullLeftCrop.left, mFullLeftCrop.top);
                        break;
                    case 15:
                        finalSurfaceBound.set(0, 0, mFullRightCrop.width(), mFullRightCrop.height());
                        finalSurfacePosition.set(mFullRightCrop.left, mFullRightCrop.top);
                        break;
                    case 17:
                        finalSurfaceBound.set(0, 0, mFullTopCrop.width(), mFullTopCrop.height());
                        finalSurfacePosition.set(mFullTopCrop.left, mFullTopCrop.top);
                        break;
                    case 19:
                        finalSurfaceBound.set(0, 0, mFullBottomCrop.width(), mFullBottomCrop.height());
                        finalSurfacePosition.set(mFullBottomCrop.left, mFullBottomCrop.top);
                        break;
                    default:
                }
            }
            // Converts the zoom crop into screen pixels by scaling it with the initial zoom scale
            // and offsetting it by the drag surface position. Example: crop (100, 0, 900, 1200),
            // scale 0.5 and drag position (300, 200) give crop (0, 0, 400, 600) at (350, 200).
            Rect currentZoomCrop = new Rect(
                    0,
                    0,
                    (int)(mCurrentZoomCrop.width() * mInitialZoomScale),
                    (int)(mCurrentZoomCrop.height() * mInitialZoomScale));
            Point surfacePosition = new Point(
                    (int) (mCurrentDragSurfacePosition.x + mCurrentZoomCrop.left * mInitialZoomScale),
                    (int) (mCurrentDragSurfacePosition.y + mCurrentZoomCrop.top * mInitialZoomScale));
            mSplitScreenController.attachToDisplayArea(
                    Display.DEFAULT_DISPLAY,
                    mZoomTopSurface, mAnimationTransaction);
            // The background surface is placed one layer below the zoom top surface, which sits at
            // 30004 in the display area; the top surface takes the converted position and crop.
            mAnimationTransaction
                    .setLayer(mZoomTopSurface, 30004)
                    .setRelativeLayer(mIsSplitMode ? mTotalAinmationSurface : mDragFullSurface,
                            mZoomTopSurface, -1)
                    .setPosition(mZoomTopSurface,
                            surfacePosition.x, surfacePosition.y)
                    .setWindowCrop(mZoomTopSurface, currentZoomCrop)
                    .setCornerRadius(mZoomTopSurface,
                            ZOOM_CORNER_RADIUS * mInitialZoomScale)
                    .reparent(mZoomDimSurface, mZoomTopSurface)
                    .setMatrix(mZoomDimSurface, 1f, 0f, 0f, 1f);
            // Identity matrix and unit scales, because the dim now hangs under the unscaled top
            // surface instead of the scaled zoom leash.
            adjustDimPosition(mZoomDimSurface, 1f, 1f, mCurrentZoomDimCrop, currentZoomCrop,
                    mInitialZoomCrop, mAnimationTransaction);
            mAnimationTransaction.apply();

            mStateManager.requestChangeZoomTask(4, false);
            // 启动动画
            startTransferToSplitAnimation(finalSurfaceBound, currentZoomCrop,
                    finalSurfacePosition, surfacePosition);
        }

        /**
         * Slides the background back to its setup crop at (0, 0): the split total surface in split
         * mode, the full drag surface otherwise, starting from its live crop and position.
         */
        @Override
        public void prepareToNormalAnimation() {
            Rect finalCrop = new Rect();
            Point finalPosition = new Point(0, 0);
            Rect currentCrop = new Rect();
            Point currentPosition = new Point();
            if (mIsSplitMode) {
                finalCrop.set(mInitialTotalCrop);
                currentCrop.set(mCurrentTotalCrop);
                currentPosition.set(mTotalLeashPosition);
            } else {
                finalCrop.set(mInitialFullCrop);
                currentCrop.set(mCurrentFullCrop);
                currentPosition.set(mCurrentFullPosition);
            }
            startTransferToNormalAnimation(finalCrop, currentCrop, finalPosition, currentPosition);
        }

        /**
         * Animates toward an even target state after stopping any running transfer. Each target
         * sets finals for the channels it uses. A channel belonging to the mode not in use keeps
         * its default of 0 or an empty rect, equal to what resetAllState left in it, so its
         * difference is zero. 4 restores everything; 6/10 and 8/12 slide the background in
         * opposite directions; 14/18 and 16/20 shrink the zoom window and shrink or halve the
         * background on opposite sides.
         */
        @Override
        public void prepareTransferAnimation(int state) {
            // The stopped animator's last frame is already stored in the live fields, and that
            // frame becomes the starting point of this transfer.
            mAnimationOperation.cancleCurrentAnimation();
            float finalZoomDimAlpha = 0;
            float finalTotalCornerRadius = 0;
            float finalSideScale = 0;
            float finalMainScale = 0;
            float finalFullDimAlpha = 0;
            float finalFullCornerRadius = 0;
            Rect finalDragZoomRect = new Rect();
            Rect finalTotalCrop = new Rect();
            Point finalTotalPosition = new Point();
            Rect finalFullCrop = new Rect();
            Point finalFullPosition = new Point();
            switch (state) {
                case 4:
                    finalDragZoomRect.set(mInitialZoomCrop);
                    if (mIsSplitMode) {
                        finalTotalCrop.set(mInitialTotalCrop);
                        finalSideScale = 1;
                        finalMainScale = 1;
                    } else {
                        finalFullCrop.set(mInitialFullCrop);
                    }
                    break;

                case 6:
                case 10:
                    finalDragZoomRect.set(mInitialZoomCrop);
                    if (mIsSplitMode) {
                        finalTotalCornerRadius = CORNER_RADIUS;
                        finalSideScale = 1;
                        finalMainScale = 1;
                        // Landscape with mTotalShift 67: the crop is (0, 0, 2493, 1600) placed at
                        // (67, 0), so the window slides right by 67 px and loses its rightmost 67
                        // px. Vertical screens do the same downward.
                        if (mScreenVerticalState) {
                            finalTotalCrop.set(
                                    0, 0,
                                    mInitialTotalCrop.width(),
                                    mInitialTotalCrop.height() - mTotalShift);
                            finalTotalPosition.set(0, mTotalShift);
                        } else {
                            finalTotalCrop.set(
                                    0, 0,
                                    mInitialTotalCrop.width() - mTotalShift,
                                    mInitialTotalCrop.height());
                            finalTotalPosition.set(mTotalShift, 0);
                        }
                    } else {
                        finalFullCornerRadius = CORNER_RADIUS;
                        if (mScreenVerticalState) {
                            finalFullCrop.set(
                                    0, 0,
                                    mInitialFullCrop.width(),
                                    mInitialFullCrop.height() - mTotalShift);
                            finalFullPosition.set(0, mTotalShift);
                        } else {
                            finalFullCrop.set(
                                    0, 0,
                                    mInitialFullCrop.width() - mTotalShift,
                                    mInitialFullCrop.height());
                            finalFullPosition.set(mTotalShift, 0);
                        }
                    }
                    break;

                case 8:
                case 12:
                    finalDragZoomRect.set(mInitialZoomCrop);
                    if (mIsSplitMode) {
                        finalTotalCornerRadius = CORNER_RADIUS;
                        finalSideScale = 1;
                        finalMainScale = 1;
                        // Opposite direction: the crop starts 67 px in and the surface sits at
                        // −67, so the window slides left or up and loses that leading strip,
                        // leaving a 67 px gap at the far edge.
                        if (mScreenVerticalState) {
                            finalTotalCrop.set(
                                    0, mTotalShift,
                                    mInitialTotalCrop.width(),
                                    mInitialTotalCrop.height());
                            finalTotalPosition.set(0, -mTotalShift);
                        } else {
                            finalTotalCrop.set(
                                    mTotalShift, 0,
                                    mInitialTotalCrop.width(),
                                    mInitialTotalCrop.height());
                            finalTotalPosition.set(-mTotalShift, 0);
                        }
                    } else {
                        finalFullCornerRadius = CORNER_RADIUS;
                        if (mScreenVerticalState) {
                            finalFullCrop.set(
                                    0, mTotalShift,
                                    mInitialFullCrop.width(),
                                    mInitialFullCrop.height());
                            finalFullPosition.set(0, -mTotalShift);
                        } else {
                            finalFullCrop.set(
                                    mTotalShift, 0,
                                    mInitialFullCrop.width(),
                                    mInitialFullCrop.height());
                            finalFullPosition.set(-mTotalShift, 0);
                        }
                    }
                    break;

                case 14:
                case 18:
                    finalZoomDimAlpha = 1;
                    // The zoom crop shrinks to the stable size, centred horizontally and anchored
                    // at the top: with initial width 1600 and stable width 1000 it becomes (300,
                    // 0, 1300, stable height). Split mode keeps the full total crop while the left
                    // or top child shrinks; full mode crops the background to the right or bottom
                    // half and dims it.
                    finalDragZoomRect.set(
                            (mInitialZoomCrop.width() - mStableSplitWidth) / 2,
                            0,
                            (mInitialZoomCrop.width() + mStableSplitWidth) / 2,
                            mStableSplitHeight);
                    if (mIsSplitMode) {
                        finalTotalCrop.set(mInitialTotalCrop);
                        if (mIsSideOnLeftOrTop) {
                            finalSideScale = mLeftOrTopChildScale;
                            finalMainScale = 1;
                        } else {
                            finalMainScale = mLeftOrTopChildScale;
                            finalSideScale = 1;
                        }
                    } else {
                        if (mScreenVerticalState) {
                            finalFullCrop.set(mFullBottomCrop);
                        } else {
                            finalFullCrop.set(mFullRightCrop);
                        }
                        finalFullDimAlpha = 1;
                    }
                    break;

                case 16:
                case 20:
                    finalZoomDimAlpha = 1;
                    // Mirror of 14/18: the right or bottom child shrinks, still using
                    // mLeftOrTopChildScale as its target, and the full window is cropped to the
                    // left or top half.
                    finalDragZoomRect.set(
                            (mInitialZoomCrop.width() - mStableSplitWidth) / 2,
                            0,
                            (mInitialZoomCrop.width() + mStableSplitWidth) / 2,
                            mStableSplitHeight);
                    if (mIsSplitMode) {
                        finalTotalCrop.set(mInitialTotalCrop);
                        if (mIsSideOnLeftOrTop) {
                            finalMainScale = mLeftOrTopChildScale;
                            finalSideScale = 1;
                        } else {
                            finalSideScale = mLeftOrTopChildScale;
                            finalMainScale = 1;
                        }
                    } else {
                        if (mScreenVerticalState) {
                            finalFullCrop.set(mFullTopCrop);
                        } else {
                            finalFullCrop.set(mFullLeftCrop);
                        }
                        finalFullDimAlpha = 1;
                    }
                    break;
                default:
            }
            // 取各项变化进度中最大的一个作为动画的总进度
            float maxProgressRatio = 0;
            // Each channel's remaining change is divided by its full travel, so 1 means a complete
            // run and smaller values a partial one. The largest ratio sets a duration of 150 ms
            // per full run, making all channels finish together. Example: zoom dim going from 0.4
            // to 1 gives 0.6, or 90 ms if nothing needs more.
            float spaceCurrentZoomDimAlpha = Math.abs(finalZoomDimAlpha - mCurrentZoomDimAlpha);
            if (!(0 > spaceCurrentZoomDimAlpha)) {
                maxProgressRatio = spaceCurrentZoomDimAlpha;
            }
            // Width travel is measured against the gap between the initial and stable widths. It
            // only competes for the maximum; the height ratio below is what gates the crop channel
            // in the animator.
            float spaceCurrentZoomWidth = (float) Math.abs(finalDragZoomRect.width() - mCurrentZoomCrop.width())
                    / Math.abs(mInitialZoomCrop.width() - mStableSplitWidth);
            if (!(maxProgressRatio > spaceCurrentZoomWidth)) {
                maxProgressRatio = spaceCurrentZoomWidth;
            }
            float spaceCurrentZoomHeight = (float) Math.abs(finalDragZoomRect.height() - mCurrentZoomCrop.height())
                    / Math.abs(mInitialZoomCrop.height() - mStableSplitHeight);
            if (!(maxProgressRatio > spaceCurrentZoomHeight)) {
                maxProgressRatio = spaceCurrentZoomHeight;
            }

            float spaceCurrentTotalCornerRadius =
                    Math.abs(finalTotalCornerRadius - mCurrentTotalCornerRadius) / CORNER_RADIUS;
            if (!(maxProgressRatio > spaceCurrentTotalCornerRadius)) {
                maxProgressRatio = spaceCurrentTotalCornerRadius;
            }
            float spaceCurrentTotalCrop = 0;
            if (mScreenVerticalState) {
                // Crop travel uses half the screen as a full run (integer-halved), matching the
                // half-screen crops; position travel uses mTotalShift, matching the shift targets.
                spaceCurrentTotalCrop = (float) Math.abs(finalTotalCrop.height() - mCurrentTotalCrop.height())
                        / (mScreenHeight / 2);
            } else {
                spaceCurrentTotalCrop = (float) Math.abs(finalTotalCrop.width() - mCurrentTotalCrop.width())
                        / (mScreenWidth / 2);
            }
            if (!(maxProgressRatio > spaceCurrentTotalCrop)) {
                maxProgressRatio = spaceCurrentTotalCrop;
            }
            float spaceCurrentTotalPosition = 0;
            if (mScreenVerticalState) {
                spaceCurrentTotalPosition = (float) Math.abs(finalTotalPosition.y - mTotalLeashPosition.y)
                        / mTotalShift;
            } else {
                spaceCurrentTotalPosition = (float) Math.abs(finalTotalPosition.x - mTotalLeashPosition.x)
                        / mTotalShift;
            }
            if (!(maxProgressRatio > spaceCurrentTotalPosition)) {
                maxProgressRatio = spaceCurrentTotalPosition;
            }
            // Scale travel is one minus the child's target scale. The left-or-top or
            // right-or-bottom value is picked by where that child sits, as
            // adjustSurfaceStateForSplitChildLeash also does.
            float spaceCurrentSideScale = Math.abs(finalSideScale - mSideCurrentScale)
                    / (1 - (mIsSideOnLeftOrTop ? mLeftOrTopChildScale : mRightOrBottomChildScale));
            if (!(maxProgressRatio > spaceCurrentSideScale)) {
                maxProgressRatio = spaceCurrentSideScale;
            }
            float spaceCurrentMainScale = Math.abs(finalMainScale - mMainCurrentScale)
                    / (1 - (mIsSideOnLeftOrTop ? mRightOrBottomChildScale : mLeftOrTopChildScale));
            if (!(maxProgressRatio > spaceCurrentMainScale)) {
                maxProgressRatio = spaceCurrentMainScale;
            }

            float spaceCurrentFullCrop = 0;
            if (mScreenVerticalState) {
                spaceCurrentFullCrop = (float) Math.max(
                        Math.abs(finalFullCrop.top - mCurrentFullCrop.top),
                        Math.abs(finalFullCrop.bottom - mCurrentFullCrop.bottom))
                        / (mScreenHeight / 2);
            } else {
                spaceCurrentFullCrop = (float) Math.max(
                        Math.abs(finalFullCrop.left - mCurrentFullCrop.left),
                        Math.abs(finalFullCrop.right - mCurrentFullCrop.right))
                        / (mScreenWidth / 2);
            }
            if (!(maxProgressRatio > spaceCurrentFullCrop)) {
                maxProgressRatio = spaceCurrentFullCrop;
            }
            float spaceCurrentFullDimAlpha = Math.abs(finalFullDimAlpha - mCurrentFullDimAlpha);
            if (!(maxProgressRatio > spaceCurrentFullDimAlpha)) {
                maxProgressRatio = spaceCurrentFullDimAlpha;
            }
            float spaceCurrentFullCornerRadius = Math.abs(finalFullCornerRadius - mCurrentFullCorner) / CORNER_RADIUS;
            if (!(maxProgressRatio > spaceCurrentFullCornerRadius)) {
                maxProgressRatio = spaceCurrentFullCornerRadius;
            }
            float spaceCurrentFullPosition = 0;
            if (mScreenVerticalState) {
                spaceCurrentFullPosition = (float) Math.abs(finalFullPosition.y - mCurrentFullPosition.y)
                        / mTotalShift;
            } else {
                spaceCurrentFullPosition = (float) Math.abs(finalFullPosition.x - mCurrentFullPosition.x)
                        / mTotalShift;
            }
            if (!(maxProgressRatio > spaceCurrentFullPosition)) {
                maxProgressRatio = spaceCurrentFullPosition;
            }

            // Copies of the live values go to the animator, because the fields themselves are
            // overwritten on every frame while the animator needs fixed start points.
            Rect currentDragZoomRect = new Rect(mCurrentZoomCrop);
            Rect currentTotalRect = new Rect(mCurrentTotalCrop);
            float currentTotalCornerRadius = mCurrentTotalCornerRadius;
            Point currentTotalPosition = new Point(mTotalLeashPosition);
            Rect currentFullCrop = new Rect(mCurrentFullCrop);
            float currentFullCornerRadius = mCurrentFullCorner;
            Point currentFullPoisition = new Point(mCurrentFullPosition);
            float currentZoomDimAlpha = mCurrentZoomDimAlpha;
            float currentSideScale = mSideCurrentScale;
            float currentMainScale = mMainCurrentScale;
            float currentFullDimAlpha = mCurrentFullDimAlpha;
            // The int cast truncates, so a ratio below 1/150 gives 0 ms and takes the no-animation
            // branch.
            int duration = (int)(150.0f * maxProgressRatio);
            if (duration != 0) {
                this.mAnimationOperation.prepareNextAnimation(
                        finalZoomDimAlpha, currentZoomDimAlpha, spaceCurrentZoomDimAlpha,
                        finalDragZoomRect, currentDragZoomRect, spaceCurrentZoomHeight,
                        finalTotalCornerRadius, currentTotalCornerRadius, spaceCurrentTotalCornerRadius,
                        finalTotalCrop, currentTotalRect, spaceCurrentTotalCrop,
                        finalTotalPosition, currentTotalPosition, spaceCurrentTotalPosition,
                        finalSideScale, currentSideScale, spaceCurrentSideScale,
                        finalMainScale, currentMainScale, spaceCurrentMainScale,
                        finalFullCrop, currentFullCrop, spaceCurrentFullCrop,
                        finalFullDimAlpha, currentFullDimAlpha, spaceCurrentFullDimAlpha,
                        finalFullCornerRadius, currentFullCornerRadius, spaceCurrentFullCornerRadius,
                        finalFullPosition, currentFullPoisition, spaceCurrentFullPosition,
                        maxProgressRatio, duration, state);
                this.mAnimationOperation.startNextAnimation();
            } else {
                // With nothing to move, the state settles at once on target minus one, as a
                // completed animation would. Reaching 3 finishes the gesture unless remind mode is
                // on with the finger still down.
                mCurrentAnimationState = state - 1;
                StringBuilderLogger.appendAndLog(new StringBuilder("not need animation mCurrentAnimationState="),
                        mCurrentAnimationState, TAG);
                if (mCurrentAnimationState == 3) {
                    if (!isInRemindMode() || getDragState()) {
                        finishDragAnimationUnCheck();
                    }
                }
            }
        }

        /**
         * Runs one transfer animator at a time for the recorder, using the base operation's
         * animator field and cancel flag.
         */
        public class OplusTabletDragZoomAnimationOperation
                extends OplusDragZoomAnimationStateRecorder
                .OplusDragZoomAnimationOperation {

            public OplusTabletDragZoomAnimationOperation(
                    OplusDragZoomAnimationStateRecorder recorder) {
                super(recorder);
            }

            /**
             * Builds, without starting, the transfer animator. It runs from 0 to
             * finalAnimationRatio over the given duration, and dividing each value back gives a
             * shared progress from 0 to 1. A channel is touched only when its travel is non-zero.
             * Its live recorder field is updated so a later transfer starts from it, and all
             * changes go out in one apply per frame. The listener turns a normal end into the
             * state change.
             */
            public void prepareNextAnimation(float finalDimAlpha,
                                             float fromDimAlpha,
                                             float spaceDimAlpha,
                                             Rect finalCurrentZoomRect,
                                             Rect initialZoomCurrentRect,
                                             float spaceZoomRatio,
                                             float finalCornerRadius,
                                             float fromCornerRadius,
                                             float spaceCornerRadius,
                                             Rect finalTotalCrop,
                                             Rect initialTotalCrop,
                                             float spaceTotalCrop,
                                             Point finalTotalPosition,
                                             Point initialTotalPosition,
                                             float spaceTotalPosition,
                                             float finalSideScale,
                                             float fromSideScale,
                                             float spaceSideScale,
                                             float finalMainScale,
                                             float fromMainScale,
                                             float spaceMainScale,
                                             Rect finalFullCrop,
                                             Rect initialFullCrop,
                                             float spaceFullCrop,
                                             float finalFullDimAlpha,
                                             float fromFullDimAlpha,
                                             float spaceFullDimAlpha,
                                             float finalFullCornerRadius,
                                             float fromFullCornerRadius,
                                             float spaceFullCornerRadius,
                                             Point finalFullPosition,
                                             Point initialFullPoition,
                                             float spaceFullTotalShift,
                                             float finalAnimationRatio,
                                             int duration,
                                             int currentState) {
                mNextTransferAnimation =
                        ValueAnimator.ofFloat(0, finalAnimationRatio);
                mNextTransferAnimation.addUpdateListener(
                        new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float currentAnimationProgress =
                                        (float)animation.getAnimatedValue() / finalAnimationRatio;
                                if (spaceDimAlpha != 0) {
                                    // 1. 变暗的强度改变
                                    float currentZoomDimAlpha =
                                            LerpUtils.lerp(
                                                    finalDimAlpha,
                                                    fromDimAlpha,
                                                    currentAnimationProgress,
                                                    fromDimAlpha);
                                    mCurrentZoomDimAlpha = currentZoomDimAlpha;
                                    mAnimationTransaction
                                            .setAlpha(mZoomDimSurface, currentZoomDimAlpha);
                                }
                                // Width and height are interpolated and the crop is recentred on
                                // the initial width, anchored at the top. At progress 0.5 from
                                // width 1600 to 1000 the width is 1300, giving left 150 and right
                                // 1450.
                                if (spaceZoomRatio != 0) {
                                    // 2. 调整拖动窗口的裁剪区域
                                    int scaleCurrentWidth =
                                            (int)((finalCurrentZoomRect.width()
                                                    - initialZoomCurrentRect.width())
                                                    * currentAnimationProgress
                                                    + initialZoomCurrentRect.width());
                                    int scaleCurrentHeight =
                                            (int)((finalCurrentZoomRect.height()
                                                    - initialZoomCurrentRect.height())
                                                    * currentAnimationProgress
                                                    + initialZoomCurrentRect.height());
                                    Rect currentWindowCrop = new Rect(
                                            (mInitialZoomCrop.width() - scaleCurrentWidth) / 2,
                                            0,
                                            (mInitialZoomCrop.width() + scaleCurrentWidth) / 2,
                                            scaleCurrentHeight);
                                    mCurrentZoomCrop.set(currentWindowCrop);
                                    mAnimationTransaction
                                            .setWindowCrop(
                                                    mDragZoomSurface,
                                                    mCurrentZoomCrop);
                                    // The zoom dim is repositioned against the new crop using the
                                    // dim and zoom scales captured at setup.
                                    adjustDimPosition(mZoomDimSurface, mCurrentZoomDimScale,
                                            mCurrentZoomScale,
                                            mCurrentZoomDimCrop, currentWindowCrop,
                                            mInitialZoomCrop, mAnimationTransaction);
                                }
                                if (spaceCornerRadius != 0) {
                                    // 3. 分屏总体图层圆角的改变
                                    float currentCornerRadius =
                                            LerpUtils.lerp(
                                                    finalCornerRadius,
                                                    fromCornerRadius,
                                                    currentAnimationProgress,
                                                    fromCornerRadius);
                                    mCurrentTotalCornerRadius = currentCornerRadius;
                                    mAnimationTransaction
                                            .setCornerRadius(mTotalAinmationSurface, currentCornerRadius);
                                }
                                if (spaceTotalCrop != 0) {
                                    // 4. 将分屏布局按照一定的比例缩小
                                    int currentTotalLeft = (int)((finalTotalCrop.left
                                            - initialTotalCrop.left) * currentAnimationProgress
                                            + initialTotalCrop.left);
                                    int currentTotalTop = (int)((finalTotalCrop.top
                                            - initialTotalCrop.top) * currentAnimationProgress
                                            + initialTotalCrop.top);
                                    int currentTotalRight = (int)((finalTotalCrop.right
                                            - initialTotalCrop.right) * currentAnimationProgress
                                            + initialTotalCrop.right);
                                    int currentTotalBottom = (int)((finalTotalCrop.bottom
                                            - initialTotalCrop.bottom) * currentAnimationProgress
                                            + initialTotalCrop.bottom);
                                    Rect currentTotalCrop = new Rect();
                                    currentTotalCrop.set(
                                            currentTotalLeft,
                                            currentTotalTop,
                                            currentTotalRight,
                                            currentTotalBottom);
                                    mCurrentTotalCrop.set(currentTotalCrop);
                                    mAnimationTransaction
                                            .setWindowCrop(mTotalAinmationSurface, currentTotalCrop);
                                }
                                // The cast applies only to the movement, before the start is
                                // added: going from x 0 to 67 at progress 0.5 gives 33.
                                if (spaceTotalPosition != 0) {
                                    int currentTotalX = (int)((finalTotalPosition.x
                                            - initialTotalPosition.x) * currentAnimationProgress)
                                            + initialTotalPosition.x;
                                    int currentTotalY = (int)((finalTotalPosition.y
                                            - initialTotalPosition.y) * currentAnimationProgress)
                                            + initialTotalPosition.y;
                                    mTotalLeashPosition.set(currentTotalX, currentTotalY);
                                    mAnimationTransaction.setPosition(
                                            mTotalAinmationSurface,
                                            currentTotalX, currentTotalY);
                                }
                                // Side and main children scale independently, and each call
                                // records its own live scale.
                                if (spaceSideScale != 0) {
                                    adjustSurfaceStateForSplitChildLeash(
                                            mSideTopLeashSurface, mSideDimSurface,
                                            finalSideScale, fromSideScale,
                                            currentAnimationProgress, true);
                                }
                                if (spaceMainScale != 0) {
                                    adjustSurfaceStateForSplitChildLeash(
                                            mMainTopLeashSurface, mMainDimSurface,
                                            finalMainScale, fromMainScale,
                                            currentAnimationProgress, false);
                                }
                                // The full window's crop moves edge by edge, and the full dim
                                // layer is repositioned against it at unit scale.
                                if (spaceFullCrop != 0) {
                                    int currentFullLeft = (int)((finalFullCrop.left
                                            - initialFullCrop.left) * currentAnimationProgress
                                            + initialFullCrop.left);
                                    int currentFullTop = (int)((finalFullCrop.top
                                            - initialFullCrop.top) * currentAnimationProgress
                                            + initialFullCrop.top);
                                    int currentFullRight = (int)((finalFullCrop.right
                                            - initialFullCrop.right) * currentAnimationProgress
                                            + initialFullCrop.right);
                                    int currentFullBottom = (int)((finalFullCrop.bottom
                                            - initialFullCrop.bottom) * currentAnimationProgress
                                            + initialFullCrop.bottom);
                                    Rect currentFullCrop = new Rect(
                                            currentFullLeft,
                                            currentFullTop,
                                            currentFullRight,
                                            currentFullBottom);
                                    mCurrentFullCrop.set(currentFullCrop);
                                    mAnimationTransaction.setWindowCrop(
                                            mDragFullSurface, currentFullCrop);
                                    adjustDimPosition(mFullDimSurface, 1, 1,
                                            mCurrentFullDimCrop, currentFullCrop,
                                            mInitialFullCrop, mAnimationTransaction);
                                }
                                if (spaceFullDimAlpha != 0) {
                                    // 全屏变暗的强度改变
                                    float currentFullDimAlpha =
                                            LerpUtils.lerp(
                                                    finalFullDimAlpha,
                                                    fromFullDimAlpha,
                                                    currentAnimationProgress,
                                                    fromFullDimAlpha);
                                    mCurrentFullDimAlpha = currentFullDimAlpha;
                                    mAnimationTransaction
                                            .setAlpha(mFullDimSurface, currentFullDimAlpha);
                                }
                                if (spaceFullCornerRadius != 0) {
                                    // 全屏窗口圆角的改变
                                    float currentFullCornerRadius =
                                            LerpUtils.lerp(
                                                    finalFullCornerRadius,
                                                    fromFullCornerRadius,
                                                    currentAnimationProgress,
                                                    fromFullCornerRadius);
                                    mCurrentFullCorner = currentFullCornerRadius;
                                    mAnimationTransaction
                                            .setCornerRadius(mDragFullSurface, currentFullCornerRadius);
                                }
                                // Same truncation as the total position: only the interpolated
                                // movement is cast.
                                if (spaceFullTotalShift != 0) {
                                    int currentTotalX = (int)((finalFullPosition.x
                                            - initialFullPoition.x) * currentAnimationProgress)
                                            + initialFullPoition.x;
                                    int currentTotalY = (int)((finalFullPosition.y
                                            - initialFullPoition.y) * currentAnimationProgress)
                                            + initialFullPoition.y;
                                    mCurrentFullPosition.set(
                                            currentTotalX, currentTotalY);
                                    mAnimationTransaction.setPosition(
                                            mDragFullSurface,
                                            currentTotalX, currentTotalY);
                                }
                                // One apply per frame publishes every channel changed above
                                // together.
                                mAnimationTransaction.apply();
                            }
                        });
                mNextTransferAnimation.setDuration(duration);
                mNextTransferAnimation.setInterpolator(new LinearInterpolator());
                mNextTransferAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        StringBuilderLogger.appendAndLog(
                                new StringBuilder("### transferAnimation start:").append(currentState)
                                        .append(" gestureStae:"),
                                mCurrentAnimationState, TAG);
                        // If the gesture finished before the animator got going (state back at 0),
                        // the run is marked cancelled so its end handler leaves the state alone.
                        if (mCurrentAnimationState == 0) {
                            onAnimationCancel(null);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        StringBuilderLogger.appendAndLog(new StringBuilder("### animation end to:"),
                                currentState, TAG);
                        // 如果这个动画没有被取消的话，才需要设置成动画结束，后续进行相应的操作
                        if (!mCancleCurrentAnimation) {
                            Slog.d(TAG, "### transferAnimation normal end to:" + (currentState - 1));
                            // Settles on target minus one, for example 14 becomes 13.
                            setCurrentAnimationState(currentState - 1);
                            // State 3 ends the gesture unless remind mode is on and the finger is
                            // still down.
                            if (mCurrentAnimationState == 3) {
                                if (!isInRemindMode() || getDragState()) {
                                    finishDragAnimationUnCheck();
                                }
                            } else {
                                // If the finger lifted while this animation ran,
                                // finishGestureAnimation returned early, so the release is
                                // resolved here with the same routing.
                                if (getDragState()) {
                                    switch (mCurrentAnimationState) {
                                        case 5:
                                        case 7:
                                        case 9:
                                        case 11:
                                            transferToNormal(mCurrentAnimationState);
                                            break;
                                        case 13:
                                        case 15:
                                        case 17:
                                        case 19:
                                            transferToSplit(mCurrentAnimationState);
                                            break;
                                        default:
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        StringBuilderLogger.appendAndLog(new StringBuilder("### transferAnimation Cancel:"),
                                currentState, TAG);
                        // A cancelled animator still receives onAnimationEnd, and this flag keeps
                        // that call from changing the state.
                        mCancleCurrentAnimation = true;
                    }
                });
            }

            /**
             * Applies one frame of a split child's shrink. The leash is scaled about its centre by
             * offsetting it by half the lost size, and its corner radius and dim alpha grow with
             * how far the scale has gone toward the child's target. Example: width 1280 at scale
             * 0.95 sits at x = 1280 × 0.05 / 2 = 32. With a target of 0.9, progress is 0.05 / 0.1
             * = 0.5, giving radius 16.5 and alpha 0.25.
             */
            private void adjustSurfaceStateForSplitChildLeash(
                    SurfaceControl leashSurface,
                    SurfaceControl dimSurface,
                    float finalChildScale,
                    float fromChildScale,
                    float currentAnimationProgress,
                    boolean isSideSurface) {
                float currentSplitChildScale =
                        LerpUtils.lerp(
                                finalChildScale,
                                fromChildScale,
                                currentAnimationProgress,
                                fromChildScale);
                Rect childLeashRect;
                // The live scale is written back to the side or main field, so the next transfer's
                // progress ratios start from it.
                if (isSideSurface) {
                    childLeashRect = mSideLeashInitialRect;
                    mSideCurrentScale = currentSplitChildScale;
                } else {
                    childLeashRect = mMainLeashInitialRect;
                    mMainCurrentScale = currentSplitChildScale;
                }
                float currentLeashLeft =
                        (float)childLeashRect.width()
                        * (1 - currentSplitChildScale) / 2;
                float currentLeashTop =
                        (float)childLeashRect.height()
                        * (1 - currentSplitChildScale) / 2;
                // 缩放进度，用于同步计算圆角和变暗强度
                float childScaleProgress = (1 - currentSplitChildScale)
                        / (1 - (((isSideSurface && mIsSideOnLeftOrTop)
                                || (!isSideSurface && !mIsSideOnLeftOrTop))
                            ? mLeftOrTopChildScale
                            : mRightOrBottomChildScale));
                float currentChildCornerRadius = SPLIT_CHILD_CORNER_RADIUS * childScaleProgress;
                float currentChildDimAlpha = 0.5f * childScaleProgress;
                mAnimationTransaction
                        .setMatrix(leashSurface,
                                currentSplitChildScale, 0,
                                0, currentSplitChildScale)
                        .setPosition(leashSurface,
                                currentLeashLeft, currentLeashTop)
                        .setCornerRadius(leashSurface, currentChildCornerRadius)
                        .setAlpha(dimSurface, currentChildDimAlpha);
            }
        }
    }
}
