/*
 * Drives the drag-to-split animation for a zoom window on a fold-style screen. Touch positions are
 * sorted into edge and reminder zones, and the resulting requests are posted as messages to a
 * handler on the zoom animation control thread. The nested state recorder turns those requests
 * into numbered animation states and builds dim and blur surfaces when a drag starts. It animates
 * crops, positions, scales, corner radii and dim alphas of the zoom, full-screen or split surfaces
 * through one shared SurfaceControl transaction. Every frame writes its values back into the
 * recorder, so an interrupted transition resumes from where it stopped. A drag goes 0, then 1
 * while surfaces are built, then 2, settles among 3, 5, 7, 13 and 15, and goes back to 0 when
 * finishDragAnimationUnCheck removes the temporary surfaces.
 */
package com.oplus.zoom.draganimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.animation.LinearInterpolator;

import com.android.wm.shell.R;
import com.android.wm.shell.splitscreen.DividerOrientation;
import com.android.wm.shell.splitscreen.SplitScreenController;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.zoom.zoomstate.ZoomStateManager;

/**
 * Fold variant of the drag-zoom manager: it swaps in its own recorder and a handler whose three
 * message codes map onto recorder calls.
 */
public class OplusDragZoomFoldAnimationManager extends OplusDragZoomBaseAnimationManager {
    private static final String TAG = "OplusDragZoomFoldAnimationManager";
    private static final float TIPS_VERTICAL_RATIO = 0.0466f; // 图标高度占屏幕高度的百分比
    private static final float FOLDER_STABLE_HEIGHT_PROPORTION = 0.334f; // 分屏稳定状态下缩放窗口高度占屏幕高度的百分比
    private static final float FOLDER_STABLE_WIDTH_PROPORTION = 0.156f; // 分屏稳定状态下缩放窗口宽度占屏幕宽度的百分比
    private static final float FOLDER_HORIZONTAL_SHIFT_RATIO = 0.041f; // 向左向右移动距离占屏幕宽度的百分比
    private static final float HORIZONTAL_REMIND_RATIO_FOLD = 0.25f; // 提示区水平方向距离屏幕边缘占屏幕宽度的百分比
    private static final float TIPS_HORIZONTAL_RATIO = 0.0376f; // 图标宽度占屏幕宽度的百分比
    private static final float CHANGE_REGION_RATIO_PHONE = 0.065f; // 触发分屏区域距离屏幕边缘占屏幕高度的百分比
    private static final float HORIZONTAL_RATIO_FOLD = 0.0467f; // 水平方向距离屏幕边缘占屏幕宽度的百分比
    private static final float TIPS_EDGE_DISTANCE_RATIO = 0.0011f; // 提示图标距离屏幕边缘占屏幕宽度的百分比
    private static final int SPLIT_DIFF = 20;

    private float mLeftChildScale; // 左侧分屏窗口缩放比例
    private float mRightChildScale; // 右侧分屏窗口缩放比例

    public OplusDragZoomFoldAnimationManager(Context context, ZoomStateManager stateManager,
        SplitScreenController controller) {
        super(context, stateManager, controller);
        // The recorder is assigned before the handler exists, and every handler case dispatches to
        // it.
        mRecorder = new OplusDragZoomFoldAnimationStateRecorder();
        // Messages run one at a time on the shared zoom animation control looper, in time order.
        // Code 0 starts a drag animation, code 1 asks for a transfer to the state carried in obj,
        // and code 2 finishes the gesture.
        mHandler = new Handler(OplusZoomAnimationControlThread.getInstance().getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // A start request can be dropped here when allowEnterSplitMode() returns
                        // false, and the recorder then stays at state 0.
                        if (allowEnterSplitMode()) {
                            mRecorder.startGestureAnimation();
                        }
                        break;
                    case 1:
                        // Every code-1 message posted in this class carries an Integer state in
                        // obj, so the unboxing cast holds for them.
                        mRecorder.transferToState((Integer)msg.obj);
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

    /**
     * Drops every queued start request and every queued transfer to 3, 5, 7, 13 or 15, so moves
     * still in the queue cannot steer a gesture that has ended. Handler matches obj by reference.
     * That works because autoboxed Integers from -128 to 127 are cached, so each literal here is
     * the same object as the one posted.
     */
    private void removeChangeMessage() {
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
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
    }

    /**
     * Gate run on each reminder-mode move. If the drag flag is still set from the last lift and
     * the recorder is not back at 0, the previous gesture's animation is still running, so nothing
     * starts. State 1 means surfaces are still being built, and that also refuses.
     */
    private boolean prepareGestureAnimation() {
        if (mRecorder.getDragState() && mRecorder.getCurrentAnimationState() != 0) {
            Slog.d(TAG, "last drag animation not over, don't start next drag animation");
            return false;
        }
        // Clearing the flag marks a drag in progress; handleUpEvent later needs it cleared to post
        // its finish message.
        mRecorder.setDragState(false);
        if (mRecorder.getCurrentAnimationState() == 1) {
            Slog.d(TAG, "drag animation is in prepare, don't change drag animation state");
            return false;
        }
        return true;
    }

    /**
     * Returns true only once the recorder has left state 0. In state 0 it queues one immediate
     * start request, without duplicating a pending one, and returns false. So the first
     * reminder-mode move only starts the animation and later moves carry the transfers.
     */
    private boolean startGestureAnimation() {
        if (mRecorder.getCurrentAnimationState() == 0) {
            if (!mHandler.hasMessages(0)) {
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isInChangeState() {
        // The fold variant always reports that it is not in a change state.
        return false;
    }

    @Override
    public void handleEvent(MotionEvent event) {
        // Raw coordinates are relative to the screen, matching the screen-size zone limits set in
        // initDisplayInfo.
        int x = (int)event.getRawX();
        int y = (int)event.getRawY();
        mRecorder.setMovePosition(x, y);

        // Reminder-mode routing needs reminder mode on and forced horizontal division off.
        // Otherwise the normal path runs, which tests y instead of x under forced horizontal
        // division. Up and cancel end the gesture the same way.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (isInRemindMode() && !DividerOrientation.isForceHorizontalDivisionMode()) {
                    if (prepareGestureAnimation()) {
                        if (startGestureAnimation()) {
                            transferAnimationStateForRemindMode(x, y);
                        }
                    }
                } else {
                    transferAnimationStateForNormalMode(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleUpEvent(x, y);
                break;
            default:
                break;
        }
    }

    /**
     * Ends the gesture. The edge flags are reset and queued change requests dropped. A finish
     * message is posted only if a drag was in progress and the recorder had got past states 0 and
     * 1. The drag flag is set last and stays set, which tells the recorder and later moves that
     * the finger is up.
     */
    @Override
    public void handleUpEvent(int x, int y) {
        int mState = mRecorder.getCurrentAnimationState();
        Slog.d(TAG, "handle ACTION_UP, now state:" + mState);
        mAllReadyInHotArea = false;
        mAlreadyAnalysisSplitEnable = false;
        removeChangeMessage();
        // A repeated up, or an up while the recorder is still at 0 or 1, posts nothing; the
        // recorder's own startGestureAnimation checks the drag flag after building and finishes at
        // once.
        if (!mRecorder.getDragState() && mState != 0 && mState != 1) {
            Message msg = mHandler.obtainMessage();
            // An up anywhere in states 13 to 16 is remembered on the recorder.
            if (mState == 13 || mState == 14 || mState == 15 || mState == 16) {
                mRecorder.mLastMoveToSplit = true;
            }
            // In states 3 to 8 the zoom surface goes to layer 30004 and the split or full
            // animation surface to 30003, so the zoom window is drawn above it.
            if (mState == 6 || mState == 5 || mState == 8 || mState == 7 || mState == 3 || mState == 4) {
                new SurfaceControl.Transaction().setLayer(mRecorder.mDragZoomSurface, 30004)
                    .setLayer(mRecorder.mIsSplitMode ? mRecorder.mTotalAinmationSurface : mRecorder.mDragFullSurface,
                        30003)
                    .apply();
            }
            msg.what = 2;
            mHandler.sendMessage(msg);
        }
        // Set even when nothing was posted, so a later move must pass prepareGestureAnimation or
        // the normal path before the flag clears again.
        mRecorder.setDragState(true);
    }

    /**
     * Derives every zone limit and size from the screen size. With a 1000-pixel width the edge
     * limits are 46 and 953, the reminder limits 250 and 750, and the sideways shift is about 41
     * pixels. The stable split sizes are divided by the recorder's zoom scale, so at scale 0.5 the
     * stable width is about 312. Calling this mid-gesture puts the recorder back to state 0 and
     * clears the drag flag without touching any surface.
     */
    @Override
    public void initDisplayInfo(int displayWidth, int displayHeight) {
        super.initDisplayInfo(displayWidth, displayHeight);
        mLeftDistance = (int)(mScreenWidth * HORIZONTAL_RATIO_FOLD);
        mRightDistance = (int)(mScreenWidth * (1 - HORIZONTAL_RATIO_FOLD));
        // Top and bottom limits are recomputed only under forced horizontal division, about 6.5%
        // of the height in from each edge; otherwise they keep whatever they held.
        if (DividerOrientation.isForceHorizontalDivisionMode()) {
            mTopDistance = (int)(mScreenHeight * CHANGE_REGION_RATIO_PHONE);
            mBottomDistance = mScreenHeight - mTopDistance;
        }
        mRemindLeftDistance = (int)(mScreenWidth * HORIZONTAL_REMIND_RATIO_FOLD);
        mRemindRightDistance = (int)(mScreenWidth * (1 - HORIZONTAL_REMIND_RATIO_FOLD));
        mRecorder.setCurrentAnimationState(0);
        mRecorder.setDragState(false);
        mTotalShift = (int)(mScreenWidth * FOLDER_HORIZONTAL_SHIFT_RATIO);
        mStableSplitWidth = (int)(mScreenWidth * FOLDER_STABLE_WIDTH_PROPORTION / mRecorder.mZoomScale);
        mStableSplitHeight = (int)(mScreenHeight * FOLDER_STABLE_HEIGHT_PROPORTION / mRecorder.mZoomScale);
    }

    /**
     * Edge logic for ordinary drags, along x, or along y under forced horizontal division. The
     * first move past a limit sets mAllReadyInHotArea and, if the recorder is idle, posts a start
     * request 300 ms later, so a brief brush of the edge does nothing. Moves that stay past the
     * limit post nothing until the recorder reaches state 2, then each posts a transfer to 13
     * (left or top) or 15 (the other edge). Coming back between the limits clears the flag,
     * cancels a pending start and, once started, asks for state 3.
     */
    private void transferAnimationStateForNormalMode(int x, int y) {
        mRecorder.setDragState(false);
        if (DividerOrientation.isForceHorizontalDivisionMode()) {
            // Entered when inside the limits or already flagged; the else branch is the first move
            // out past a limit.
            if (y > mTopDistance && mBottomDistance > y || mAllReadyInHotArea) {
                // For a flagged move outside the limits this holds only while the recorder is
                // below state 2, so nothing is sent until the delayed start has finished.
                if ((y > mTopDistance && mBottomDistance > y || !mAllReadyInHotArea)
                    || mRecorder.getCurrentAnimationState() < 2) {
                    if (mTopDistance < y && y < mBottomDistance && mAllReadyInHotArea) {
                        mAllReadyInHotArea = false;
                        if (mHandler.hasMessages(0)) {
                            mHandler.removeMessages(0);
                        }
                        // State 3 is asked for only after the recorder has started, and not again
                        // while such a request is queued; before that, cancelling the delayed
                        // start is enough.
                        if (mRecorder.getCurrentAnimationState() >= 2 && !mHandler.hasMessages(1, 3)) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = 3;
                            mHandler.sendMessage(msg);
                        }
                    }
                } else {
                    // Posted on every qualifying move with no duplicate check, so lingering at the
                    // edge repeats the request.
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    // The test is <=, so a y exactly on the top limit counts as the top edge.
                    msg.obj = y <= mTopDistance ? 13 : 15;
                    mHandler.sendMessage(msg);
                }
            } else {
                mAllReadyInHotArea = true;
                // Only an idle recorder gets a start request; during a running gesture, leaving
                // the zone only sets the flag.
                if (mRecorder.getCurrentAnimationState() == 0 && !mHandler.hasMessages(0)) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    // The 300 ms delay lets a move back inside cancel the start before it runs.
                    mHandler.sendMessageDelayed(msg, 300L);
                }
            }
        } else if (x > mLeftDistance && mRightDistance > x || mAllReadyInHotArea) {
            if ((x > mLeftDistance && mRightDistance > x || !mAllReadyInHotArea)
                || mRecorder.getCurrentAnimationState() < 2) {
                if (mLeftDistance < x && x < mRightDistance && mAllReadyInHotArea) {
                    mAllReadyInHotArea = false;
                    if (mHandler.hasMessages(0)) {
                        mHandler.removeMessages(0);
                    }
                    if (mRecorder.getCurrentAnimationState() >= 2 && !mHandler.hasMessages(1, 3)) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = 3;
                        mHandler.sendMessage(msg);
                    }
                }
            } else {
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                // The test is strict here, so an x exactly equal to mLeftDistance is sent as 15.
                msg.obj = x < mLeftDistance ? 13 : 15;
                mHandler.sendMessage(msg);
            }
        } else {
            mAllReadyInHotArea = true;
            if (mRecorder.getCurrentAnimationState() == 0 && !mHandler.hasMessages(0)) {
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                mHandler.sendMessageDelayed(msg, 300L);
            }
        }
    }

    /**
     * Reminder-mode zones along x. The central band between the reminder limits asks for 3. The
     * bands between each edge limit and its reminder limit ask for 5 on the left and 7 on the
     * right. Past an edge limit, 13 or 15 is posted after 300 ms, once per visit, since
     * mAllReadyInHotArea blocks repeats until the pointer comes back. With a 1000-pixel width, x =
     * 600 gives 3, x = 100 gives 5, x = 900 gives 7 and x = 20 a delayed 13.
     */
    private void transferAnimationStateForRemindMode(int x, int y) {
        if (mRemindLeftDistance <= x && x <= mRemindRightDistance) {
            // Every band branch clears the flag, which re-arms the delayed split request for the
            // next pass beyond an edge.
            mAllReadyInHotArea = false;
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = 3;
            mHandler.sendMessage(msg);
        } else if (mLeftDistance <= x && x < mRemindLeftDistance
            || mRemindRightDistance < x && x <= mRightDistance) {
            mAllReadyInHotArea = false;
            // A delayed split request still queued from a short edge visit is withdrawn, so
            // leaving the edge within 300 ms cancels it.
            mHandler.removeMessages(1, 13);
            mHandler.removeMessages(1, 15);
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = x < mRemindLeftDistance ? 5 : 7;
            mHandler.sendMessage(msg);
        } else {
            if (x < mLeftDistance && !mAllReadyInHotArea) {
                mAllReadyInHotArea = true;
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = 13;
                mHandler.sendMessageDelayed(msg, 300L);
            } else if (mRightDistance < x && !mAllReadyInHotArea) {
                mAllReadyInHotArea = true;
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.obj = 15;
                mHandler.sendMessageDelayed(msg, 300L);
            }
        }
    }

    @Override
    public OplusDragZoomAnimationStateRecorder getZoomAnimationStateRecorder() {
        return mRecorder;
    }

    /**
     * Holds the per-gesture surfaces and current animated values and runs the state changes.
     * Handler messages call into it, and the animators it starts write their frame values back
     * into its fields.
     */
    public class OplusDragZoomFoldAnimationStateRecorder extends OplusDragZoomAnimationStateRecorder {
        private OplusFoldDragZoomAnimationOperation mAnimationOperation;
        /**
         * Zoom scale at gesture start, set together with mInitialZoomScale and zeroed by
         * resetAllState.
         */
        private float mCurrentZoomScale;
        private SurfaceControl mRootSplitSurface;
        /**
         * Crop of the drag zoom surface, written on each frame of a transfer and read as the start
         * of the next one.
         */
        private Rect mCurrentZoomCrop = new Rect();
        /**
         * Full-screen crop of the split animation surface, used as the target when returning to
         * normal.
         */
        private Rect mInitialTotalCrop = new Rect();
        private Rect mCurrentTotalCrop = new Rect();
        /**
         * Current offset of the split animation surface, mTotalShift or its negative while shifted
         * sideways, and 0 otherwise.
         */
        private Point mTotalLeashPosition = new Point();
        /**
         * Last corner radius applied to the split animation surface, from 0 up to 66.
         */
        private float mCurrentTotalCornerRadius = 0.0f;
        private Rect mSideLeashCurrentRect = new Rect();
        private Point mSideLeashPosition = new Point();
        /**
         * Current scale, dim alpha and corner of the side pane's leash. Whether these act as the
         * left or the right values depends on mIsSideOnLeftOrTop.
         */
        private float mSideCurrentScale;
        private float mSideCurrentDimAlpha;
        private float mSideCurrentCornerRadius;
        private Rect mMainLeashCurrentRect = new Rect();
        private Point mMainLeashPosition = new Point();
        /**
         * Same values for the main pane, on the opposite side from the side pane.
         */
        private float mMainCurrentScale;
        private float mMainCurrentDimAlpha;
        private float mMainCurrentCornerRadius;

        public OplusDragZoomFoldAnimationStateRecorder() {
            // The operation object is bound to this recorder so the animators it builds act on
            // this gesture's fields.
            mAnimationOperation = new OplusFoldDragZoomAnimationOperation(this);
        }

        /**
         * Builds the surfaces for a new drag in a fixed order: the zoom dim, then the split or
         * full-screen surfaces depending on whether normal split screen is active, then the total
         * dim layer, all applied in one transaction. A step returning false stops the chain before
         * the transaction is applied and before the split manager is told to keep the task state.
         * resetAllState later releases that state with the same id.
         */
        private boolean initialDragAnimation() {
            mIsSplitMode = SplitToggleHelper.getInstance().isInNormalSplitScreenMode();
            if (!initialDragAnimationSurface()) {
                return false;
            }
            if (mIsSplitMode) {
                if (!initialSplitAnimationSurface()) {
                    return false;
                }
            } else if (!initialFullAnimationSurface()) {
                return false;
            }
            initialTotalAnimationSurface();
            mAnimationTransaction.apply();
            ReflectionHelper.OplusSplitScreenManager_maintainSplitToZoomTaskState(mIsSplitMode ? mRootSplitId : mFullTaskId, true);
            return true;
        }

        /**
         * Captures the zoom task's top task id, root leash, bounds and scale, then creates a
         * screen-sized dim surface as a child of the zoom leash. The dim starts at alpha 0, on the
         * top layer among the leash's children, scaled by the inverse of the zoom scale; a zoom
         * scale of 0.5 gives a dim scale of 2.
         */
        private boolean initialDragAnimationSurface() {
            mZoomTopTaskId = mStateManager.getTopVisibleTaskId();
            mDragZoomSurface = mStateManager.getRootLeash();
            mInitialZoomCrop.set(mStateManager.getCurrentBound());
            mCurrentZoomCrop.set(mInitialZoomCrop);
            mCurrentZoomScale = mInitialZoomScale = mStateManager.getCurrentScale();
            mCurrentZoomDimCrop.set(0, 0, mScreenWidth, mScreenHeight);
            mCurrentZoomDimScale = 1.0f / mCurrentZoomScale;
            mCurrentZoomDimAlpha = 0.0f;
            mZoomDimSurface = new SurfaceControl.Builder(mSurfaceSession).setParent(mDragZoomSurface)
                .setBufferSize(mCurrentZoomDimCrop.width(), mCurrentZoomDimCrop.height())
                .setFormat(PixelFormat.TRANSPARENT)
                .setName("drag-dim:" + mStateManager.getZoomTaskInfo().taskId)
                .setCallsite("initialDragAnimationSurface").setHidden(false).build();
            mAnimationTransaction.setLayer(mZoomDimSurface, Integer.MAX_VALUE)
                .setAlpha(mZoomDimSurface, mCurrentZoomDimAlpha)
                .setScale(mZoomDimSurface, mCurrentZoomDimScale, mCurrentZoomDimScale);
            adjustDimPosition(mZoomDimSurface, mCurrentZoomDimScale, mCurrentZoomScale, mCurrentZoomDimCrop,
                mCurrentZoomCrop, mInitialZoomCrop, mAnimationTransaction);
            // Returns false if the top task's info is gone; the dim surface is by then built and
            // queued, but the caller does not apply the transaction.
            if (mStateManager.getChildTaskInfo(mZoomTopTaskId) == null) {
                return false;
            }
            initIconDimSurface(mAnimationTransaction, mScreenWidth, mScreenHeight, mZoomDimSurface,
                getTopAppPackageName(mStateManager.getChildTaskInfo(mZoomTopTaskId)),
                mContext.getResources().getConfiguration().uiMode, true);
            return true;
        }

        private boolean initialFullAnimationSurface() {
            // Full-screen crops: the whole screen plus left and right halves split by the divider
            // width. With a 1000-pixel width and a 20-pixel divider the left half is 0 to 490, and
            // the right half and mRightPosition start at 510.
            mInitialFullCrop.set(0, 0, mScreenWidth, mScreenHeight);
            mCurrentFullCrop.set(mInitialFullCrop);
            mCurrentFullDimCrop.set(mCurrentFullCrop);
            mLeftPosition = 0;
            mRightPosition = (mScreenWidth + mDividerSize) / 2;
            mFullLeftCrop.set(0, 0, (mScreenWidth - mDividerSize) / 2, mScreenHeight);
            mFullRightCrop.set(mRightPosition, 0, mScreenWidth, mScreenHeight);
            return false;
        }

        /**
         * Clears the main pane's surfaces and sizes its leash rect to the controller's main rect,
         * anchored at the origin with corner radius and position at 0.
         */
        private boolean initialMainSurface() {
            mMainSurface = null;
            mMainTopSurface = null;
            mMainCurrentCornerRadius = 0.0f;
            mMainLeashInitialRect.set(0, 0, mSplitScreenController.getMainRect().width(),
                mSplitScreenController.getMainRect().height());
            mMainLeashCurrentRect.set(mMainLeashInitialRect);
            mMainLeashPosition.set(0, 0);
            mMainTopTaskInfo = null;
            return false;
        }

        /**
         * Prepares the side pane in the same way as the main pane.
         */
        private boolean initialSideSurface() {
            mSideSurface = null;
            mSideTopSurface = null;
            mSideCurrentCornerRadius = 0.0f;
            // The side pane counts as left or top only when its rect starts at (0, 0). The flag is
            // never cleared here; it relies on resetAllState having run at the start of the
            // gesture.
            if (mSplitScreenController.getSideRect().left == 0 && mSplitScreenController.getSideRect().top == 0) {
                mIsSideOnLeftOrTop = true;
            }
            mSideLeashInitialRect.set(0, 0, mSplitScreenController.getSideRect().width(),
                mSplitScreenController.getSideRect().height());
            mSideLeashCurrentRect.set(mSideLeashInitialRect);
            mSideLeashPosition.set(0, 0);
            mSideTopTaskInfo = null;
            return false;
        }

        /**
         * Chains the total, side and main setup; each step must return true for the next to run.
         */
        private boolean initialSplitAnimationSurface() {
            if (!initialTotalSurface()) {
                return false;
            }
            if (!initialSideSurface()) {
                return false;
            }
            return initialMainSurface();
        }

        /**
         * Creates a screen-sized dim layer on the split controller's display area, placed just
         * beneath the split or full animation surface. It gets a black buffer at half alpha and a
         * background blur of a tenth of the longer screen side, for example 200 for a 2000-pixel
         * side. In reminder mode a second buffer with hint icons is set on the same surface later
         * in the same transaction.
         */
        private void initialTotalAnimationSurface() {
            int radius2 = (int)((mScreenHeight > mScreenWidth ? mScreenHeight : mScreenWidth) * 0.1f);
            mTotalDimSurface = new SurfaceControl.Builder(mSurfaceSession).setBufferSize(
                mScreenWidth, mScreenHeight)
                .setFormat(-3).setName("total-animation-dim")
                .setCallsite("initialTotalAnimationSurface").setHidden(false).build();
            mSplitScreenController.attachToDisplayArea(0, mTotalDimSurface, mAnimationTransaction);
            if (mIsSplitMode) {
                mAnimationTransaction.setRelativeLayer(mTotalDimSurface, mTotalAinmationSurface, -1);
            } else {
                mAnimationTransaction.setRelativeLayer(mTotalDimSurface, mDragFullSurface, -1);
            }
            mAnimationTransaction.setBackgroundBlurRadius(mTotalDimSurface, radius2).setAlpha(
                mTotalDimSurface, 0.5f);
            initDimSurfaceBuffer(mAnimationTransaction, mTotalDimSurface, mScreenWidth, mScreenHeight,
                Color.BLACK);
            if (isInRemindMode()) {
                drawTotalDimSurface(mAnimationTransaction, mTotalDimSurface, mScreenWidth, mScreenHeight);
            }
        }

        /**
         * Records a screen-sized picture holding the hint drawable twice, near the left and right
         * edges and centred vertically, and sets it as the surface buffer in sRGB. On a 2000 by
         * 1600 screen each icon is 75 by 74 pixels, about 2 pixels in from its edge, with its top
         * at y = 763.
         */
        private void drawTotalDimSurface(SurfaceControl.Transaction transaction, SurfaceControl surface,
            int width, int height) {
            Picture picture = new Picture();
            Canvas canvas = picture.beginRecording(width, height);
            Drawable drawable = mContext.getDrawable(R.drawable.oplus_zoom_to_split_fold);
            int imageWidth = (int)(mScreenWidth * TIPS_HORIZONTAL_RATIO);
            int imageHeight = (int)(mScreenHeight * TIPS_VERTICAL_RATIO);
            Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight,
                Bitmap.Config.ARGB_8888);
            Canvas image = new Canvas(bitmap);
            // With no drawable the icon bitmap stays transparent, and the picture is still drawn
            // and set.
            if (drawable != null) {
                drawable.setBounds(0, 0, image.getWidth(), image.getHeight());
                drawable.draw(image);
            }
            float distance = mScreenWidth * TIPS_EDGE_DISTANCE_RATIO;
            canvas.drawBitmap(bitmap, distance, (mScreenHeight - imageHeight) / 2, null);
            canvas.drawBitmap(bitmap, mScreenWidth - distance - imageWidth, (mScreenHeight - imageHeight) / 2, null);
            picture.endRecording();
            // Bitmap.createBitmap(Picture) returns a hardware bitmap, which is what
            // getHardwareBuffer needs.
            Bitmap blackBuffer = Bitmap.createBitmap(picture);
            transaction.setBuffer(surface, GraphicBuffer.createFromHardwareBuffer(blackBuffer.getHardwareBuffer()));
            transaction.setColorSpace(surface, ColorSpace.get(ColorSpace.Named.SRGB));
        }

        private boolean initialTotalSurface() {
            mInitialTotalCrop.set(0, 0, mScreenWidth, mScreenHeight);
            mCurrentTotalCrop.set(mInitialTotalCrop);
            mTotalLeashPosition.set(0, 0);
            mRootSplitSurface = null;
            return false;
        }

        /**
         * Fades the zoom dim, and the full dim when not in split mode, linearly from alpha 1 to 0
         * over 200 ms, whatever alpha they held before. Android calls onAnimationEnd after
         * onAnimationCancel as well, so even a cancelled fade clears the zoom top surface's corner
         * and crop and finishes the drag.
         */
        private void startHideDimAnimation() {
            ValueAnimator dimAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            dimAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float)animation.getAnimatedValue();
                    if (!mIsSplitMode) {
                        mAnimationTransaction.setAlpha(mFullDimSurface, 1.0f - progress);
                    }
                    mAnimationTransaction.setAlpha(mZoomDimSurface, 1.0f - progress).apply();
                }
            });
            dimAnimator.setDuration(200L);
            dimAnimator.setInterpolator(new LinearInterpolator());
            dimAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    Slog.d(TAG, "### dimAnimator Cancel");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Slog.d(TAG, "### dimAnimator end");
                    if (mZoomTopSurface != null && mZoomTopSurface.isValid()) {
                        mAnimationTransaction.setCornerRadius(mZoomTopSurface, 0.0f)
                            .setWindowCrop(mZoomTopSurface, null)
                            .apply();
                    }
                    finishDragAnimationUnCheck();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    Slog.d(TAG, "### start dimAnimator gestureStae:" + mCurrentAnimationState);
                }
            });
            dimAnimator.start();
        }

        /**
         * Moves the crop and position of the split or full animation surface linearly from their
         * current values to the given final ones over 200 ms. At progress 0.5, a crop left of 82
         * heading to 0 is drawn at 41. The recorder's current crop and position fields are not
         * written here.
         */
        private void startTransferToNormalAnimation(Rect normalFinalCrop, Rect currentCrop,
            Point normalFinalPosition, Point currentPosition) {
            ValueAnimator normalAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            normalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float)animation.getAnimatedValue();
                    int left = (int)((normalFinalCrop.left - currentCrop.left) * progress + currentCrop.left);
                    int top = (int)((normalFinalCrop.top - currentCrop.top) * progress + currentCrop.top);
                    int right = (int)((normalFinalCrop.right - currentCrop.right) * progress + currentCrop.right);
                    int bottom = (int)((normalFinalCrop.bottom - currentCrop.bottom) * progress + currentCrop.bottom);
                    float positionX = (normalFinalPosition.x - currentPosition.x) * progress + currentPosition.x;
                    float positionY = (normalFinalPosition.y - currentPosition.y) * progress + currentPosition.y;
                    Rect cropRect = new Rect(left, top, right, bottom);
                    // The surface is looked up on every frame, so once a reset has cleared or
                    // released it, the remaining frames do nothing.
                    SurfaceControl targetSurface = mIsSplitMode ? mTotalAinmationSurface : mDragFullSurface;
                    if (targetSurface != null && targetSurface.isValid()) {
                        mAnimationTransaction.setWindowCrop(targetSurface, cropRect)
                            .setPosition(targetSurface, positionX, positionY);
                        mAnimationTransaction.apply();
                    }
                }
            });
            normalAnimator.setDuration(200L);
            normalAnimator.setInterpolator(new LinearInterpolator());
            normalAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    Slog.d(TAG, "### startTransferToNormalAnimation Cancel");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Slog.d(TAG, "### startTransferToNormalAnimation end");
                    // Also reached after a cancel, since the end callback follows it.
                    finishDragAnimationUnCheck();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    Slog.d(TAG, "### startTransferToNormalAnimation gestureStae:" + mCurrentAnimationState);
                }
            });
            normalAnimator.start();
        }

        private void startTransferToSplitAnimation(Rect targetRect, Rect currentCrop, Point targetPosition,
            Point currentPosition) {
        }

        /**
         * Acts only from state 0. It goes to 1 while surfaces are built, clearing leftovers first,
         * vibrates, then goes to 2. If the finger was lifted during the build, it finishes the
         * drag at once instead. Any exception while building puts the state back to 0, so a later
         * start request can try again.
         */
        @Override
        public void startGestureAnimation() {
            if (mCurrentAnimationState == 0) {
                mCurrentAnimationState = 1;
                resetAllState();
                try {
                    initialDragAnimation();
                    vibrateWidthSpecilEffect(1);
                    Slog.d(TAG, "initialDragAnimation over:" + getDragState());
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

        @Override
        public void transferToNormal(int state) {
            // The requested state is not used; the direction back to normal comes from
            // mIsSplitMode alone.
            prepareToNormalAnimation();
        }

        @Override
        public void transferToSplit(int state) {
            // The requested state is not used; prepareZoomToSplitAnimation reads
            // mCurrentAnimationState to pick the side.
            prepareZoomToSplitAnimation();
        }

        /**
         * Runs once per gesture, guarded by mFinishGestureAnimation until resetAllState clears it.
         * While a transfer animation is running it returns, and that animation's end callback
         * picks up the lift instead. Otherwise states 2 and 3 end at once, 13 and 15 go on to the
         * split drop, and 5 and 7 go back to normal. Any other state is left as it is.
         */
        @Override
        public void finishGestureAnimation() {
            Slog.d(TAG, "###finishGestureAnimation mFinishGestureAnimation:" + mFinishGestureAnimation
                + " mCurrentAnimationState:" + mCurrentAnimationState);
            if (mFinishGestureAnimation) {
                return;
            }
            mFinishGestureAnimation = true;
            if (mAnimationOperation.isCurrentAnimationRun()) {
                return;
            }
            if (mCurrentAnimationState == 3 || mCurrentAnimationState == 2) {
                finishDragAnimationUnCheck();
            } else if (mCurrentAnimationState == 13 || mCurrentAnimationState == 15) {
                transferToSplit(mCurrentAnimationState);
            } else if (mCurrentAnimationState == 5 || mCurrentAnimationState == 7) {
                transferToNormal(mCurrentAnimationState);
            }
        }

        /**
         * Ends the gesture without the finish-flag check. The last state is saved in mMoveOverMode
         * before the state drops to 0, because resetAnimationSurface reads it to decide which task
         * surfaces go back to their parents. resetAllState has to come after, as it drops the
         * surfaces and sets mMoveOverMode to -1.
         */
        @Override
        public void finishDragAnimationUnCheck() {
            // Already idle, so a second call, such as an animator end after a reset, does nothing.
            if (mCurrentAnimationState == 0) {
                return;
            }
            mMoveOverMode = mCurrentAnimationState;
            mCurrentAnimationState = 0;
            Slog.d(TAG, "finishGestureAnimation:" + mMoveOverMode);
            resetAnimationSurface();
            // Only a drop at 13 or 15 while reminder mode is on switches the reminder mode to 1.
            if ((mMoveOverMode == 13 || mMoveOverMode == 15) && isInRemindMode()) {
                setRemindMode(1);
            }
            resetAllState();
        }

        /**
         * Drops every surface reference and clears every rect, scale, alpha and id for the next
         * gesture; the surfaces themselves are removed only in resetAnimationSurface. The split
         * manager call comes first because its id depends on mIsSplitMode, which is cleared just
         * after. This also runs at the start of each gesture, when the ids may still be -1 from
         * the previous reset.
         */
        @Override
        public void resetAllState() {
            ReflectionHelper.OplusSplitScreenManager_maintainSplitToZoomTaskState(mIsSplitMode ? mRootSplitId : mFullTaskId, false);
            mIsSplitMode = false;
            mIsSideOnLeftOrTop = false;
            mDragZoomSurface = null;
            mZoomTopSurface = null;
            mZoomDimSurface = null;
            mInitialZoomCrop.setEmpty();
            mCurrentZoomCrop.setEmpty();
            mCurrentZoomDimCrop.setEmpty();
            mCurrentZoomDimScale = 0.0f;
            mInitialZoomScale = 0.0f;
            mCurrentZoomScale = 0.0f;
            mCurrentZoomDimAlpha = 0.0f;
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
            mCurrentFullCorner = 0.0f;
            mCurrentFullDimAlpha = 0.0f;
            mTotalAinmationSurface = null;
            mTotalDimSurface = null;
            mInitialTotalCrop.setEmpty();
            mCurrentTotalCrop.setEmpty();
            mTotalLeashPosition.set(0, 0);
            mCurrentTotalCornerRadius = 0.0f;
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
            mSideCurrentScale = 0.0f;
            mSideCurrentDimAlpha = 0.0f;
            mSideCurrentCornerRadius = 0.0f;
            mMainSurface = null;
            mMainDimSurface = null;
            mMainTopLeashSurface = null;
            mMainTopSurface = null;
            mMainTopId = -1;
            mMainLeashInitialRect.setEmpty();
            mMainLeashCurrentRect.setEmpty();
            mMainTopTaskInfo = null;
            mMainLeashPosition.set(0, 0);
            mMainCurrentScale = 0.0f;
            mMainCurrentDimAlpha = 0.0f;
            mMainCurrentCornerRadius = 0.0f;
            mFinishGestureAnimation = false;
            mMoveOverMode = -1;
        }

        /**
         * Removes all temporary dim surfaces and animation leashes in one transaction, after first
         * handing the real task surfaces back. The root split surface always returns to the
         * display area when the split animation surface existed. The full task surface returns
         * unless the drag ended at 13 or 15. A side or main top surface goes back to its pane
         * unless the drag ended toward that pane.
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
            if (mTotalAinmationSurface != null && mTotalAinmationSurface.isValid()) {
                if (mRootSplitSurface != null && mRootSplitSurface.isValid()) {
                    mSplitScreenController.attachToDisplayArea(0, mRootSplitSurface, mAnimationTransaction);
                }
                mAnimationTransaction.remove(mTotalAinmationSurface);
            }
            if (mDragFullSurface != null && mDragFullSurface.isValid()) {
                if (mFullSurface != null && mFullSurface.isValid()) {
                    if (mMoveOverMode != 13 && mMoveOverMode != 15) {
                        mSplitScreenController.attachToDisplayArea(0, mFullSurface, mAnimationTransaction);
                    }
                }
                mAnimationTransaction.remove(mDragFullSurface);
            }
            if (mSideTopLeashSurface != null && mSideTopLeashSurface.isValid()) {
                if (mSideTopSurface != null && mSideTopSurface.isValid()) {
                    // With the side pane on the left or top, 13 points at it; otherwise 15 does.
                    if ((!mIsSideOnLeftOrTop || mMoveOverMode != 13)
                        && (mIsSideOnLeftOrTop || mMoveOverMode != 15)) {
                        mAnimationTransaction.reparent(mSideTopSurface, mSideSurface);
                    }
                }
                mAnimationTransaction.remove(mSideTopLeashSurface);
            }
            if (mMainTopLeashSurface != null && mMainTopLeashSurface.isValid()) {
                // Mirror test for the main pane: with the side pane on the left or top, 15 points
                // at main; otherwise 13 does.
                if ((!mIsSideOnLeftOrTop || mMoveOverMode != 15)
                    && (mIsSideOnLeftOrTop || mMoveOverMode != 13)) {
                    mAnimationTransaction.reparent(mMainTopSurface, mMainSurface);
                }
                mAnimationTransaction.remove(mMainTopLeashSurface);
            }
            mAnimationTransaction.apply();
        }

        /**
         * Picks the target rect and screen position for a drop. In split mode, 13 targets the left
         * or top pane and 15 the other, along with that pane's leash and dim surfaces. In full
         * mode the target is the left or right half crop, and any other state leaves an empty
         * target at (0, 0). The zoom window's top surface is then lifted to the display area where
         * the zoomed content now sits, and the zoom task change is requested.
         */
        @Override
        public void prepareZoomToSplitAnimation() {
            Rect targetRect = new Rect();
            Point targetPosition = new Point();
            if (mIsSplitMode) {
                if (mCurrentAnimationState == 13) {
                    targetRect.set(0, 0, (mIsSideOnLeftOrTop ? mSideLeashInitialRect : mMainLeashInitialRect).width(),
                        (mIsSideOnLeftOrTop ? mSideLeashInitialRect : mMainLeashInitialRect).height());
                    targetPosition.set((mIsSideOnLeftOrTop ? mSplitScreenController.getSideRect()
                        : mSplitScreenController.getMainRect()).left,
                        (mIsSideOnLeftOrTop ? mSplitScreenController.getSideRect()
                            : mSplitScreenController.getMainRect()).top);
                    mTargetSurface = mIsSideOnLeftOrTop ? mSideSurface : mMainSurface;
                    mTargetLeashSurface = mIsSideOnLeftOrTop ? mSideTopLeashSurface
                        : mMainTopLeashSurface;
                    mTargetDimSurface = mIsSideOnLeftOrTop ? mSideDimSurface : mMainDimSurface;
                } else if (mCurrentAnimationState == 15) {
                    targetRect.set(0, 0, (mIsSideOnLeftOrTop ? mMainLeashInitialRect : mSideLeashInitialRect).width(),
                        (mIsSideOnLeftOrTop ? mMainLeashInitialRect : mSideLeashInitialRect).height());
                    targetPosition.set((mIsSideOnLeftOrTop ? mSplitScreenController.getMainRect()
                        : mSplitScreenController.getSideRect()).left,
                        (mIsSideOnLeftOrTop ? mSplitScreenController.getMainRect()
                            : mSplitScreenController.getSideRect()).top);
                    mTargetSurface = mIsSideOnLeftOrTop ? mMainSurface : mSideSurface;
                    mTargetLeashSurface = mIsSideOnLeftOrTop ? mMainTopLeashSurface : mSideTopLeashSurface;
                    mTargetDimSurface = mIsSideOnLeftOrTop ? mMainDimSurface : mSideDimSurface;
                }
            } else if (mCurrentAnimationState == 13) {
                targetRect.set(0, 0, mFullLeftCrop.width(), mFullLeftCrop.height());
                targetPosition.set(mFullLeftCrop.left, mFullLeftCrop.top);
            } else if (mCurrentAnimationState == 15) {
                targetRect.set(0, 0, mFullRightCrop.width(), mFullRightCrop.height());
                targetPosition.set(mFullRightCrop.left, mFullRightCrop.top);
            }
            // The current crop is converted to its on-screen size with the initial zoom scale: a
            // 600 by 1200 crop at scale 0.5 becomes 300 by 600.
            Rect initialCrop = new Rect(0, 0, (int)(mCurrentZoomCrop.width() * mInitialZoomScale),
                (int)(mCurrentZoomCrop.height() * mInitialZoomScale));
            // Screen position is the drag surface position plus the crop offset at that scale.
            // With the surface at (400, 200), a crop left of 100 and crop top 0, the result is
            // (450, 200).
            int left = (int)(mCurrentDragSurfacePosition.x + (mCurrentZoomCrop.left * mInitialZoomScale));
            int top = (int)(mCurrentDragSurfacePosition.y + (mCurrentZoomCrop.top * mInitialZoomScale));
            mSplitScreenController.attachToDisplayArea(0, mZoomTopSurface, mAnimationTransaction);
            // The top surface goes to layer 30004 with the split or full animation surface one
            // layer beneath it. The corner radius follows the zoom, 30.5 at scale 0.5. The dim is
            // moved under the top surface with an identity matrix.
            mAnimationTransaction.setLayer(mZoomTopSurface, 30004)
                .setRelativeLayer(mIsSplitMode ? mTotalAinmationSurface : mDragFullSurface, mZoomTopSurface,
                    -1).setPosition(mZoomTopSurface, left, top)
                .setWindowCrop(mZoomTopSurface, initialCrop)
                .setCornerRadius(mZoomTopSurface, mInitialZoomScale * 61.0f).reparent(mZoomDimSurface,
                    mZoomTopSurface).setMatrix(mZoomDimSurface, 1.0f, 0.0f, 0.0f, 1.0f);
            // Dim placement is recomputed at scale 1 against the new on-screen crop.
            adjustDimPosition(mZoomDimSurface, 1.0f, 1.0f, mCurrentZoomDimCrop, initialCrop, mInitialZoomCrop,
                mAnimationTransaction);
            mAnimationTransaction.apply();
            mStateManager.requestChangeZoomTask(4, false);
            startTransferToSplitAnimation(targetRect, initialCrop, targetPosition, new Point(left, top));
        }

        /**
         * Animates back to the starting layout: the initial full-screen crop at position (0, 0).
         * The start values come from the total fields in split mode and the full fields otherwise.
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
         * Starts the animation toward a requested state, which settles one below it on completion;
         * asking for 14 settles in 13. Any running transfer is cancelled first, and because frames
         * store their values in the recorder, the new one starts from where the old one stopped.
         * State 4 restores the initial layout. 6 and 8 shift the split or full surface right or
         * left by mTotalShift with a 66 corner. 14 and 16 shrink the zoom crop to the stable split
         * size at full dim.
         */
        @Override
        public void prepareTransferAnimation(int state) {
            // Keeps the largest normalised distance found below, which sets the duration.
            float mAnimationFinalProgress = 0.0f;
            this.mAnimationOperation.cancleCurrentAnimation();
            // target values of the transition into the given state
            Rect currentDragSurfaceCrop = new Rect();
            Rect totalCurrentRect = new Rect();
            Point totalCurrentPosition = new Point();
            Rect fullCurrentRect = new Rect();
            Point fullCurrentPosition = new Point();
            float totalCornerRadius = 0.0f;
            float fullDimAlpha = 0.0f;
            float splitLeftScale = 0.0f;
            float splitLeftDimAlpha = 0.0f;
            float splitRightScale = 0.0f;
            float splitRightDimAlpha = 0.0f;
            float sideCornerRadius = 0.0f;
            float mainCornerRadius = 0.0f;
            float fullCornerRadius = 0.0f;
            float zoomDimAlpha = 0.0f;
            if (state == 4) {
                currentDragSurfaceCrop.set(mInitialZoomCrop);
                if (mIsSplitMode) {
                    totalCurrentRect.set(mInitialTotalCrop);
                    splitLeftScale = 1.0f;
                    splitRightScale = 1.0f;
                } else {
                    fullCurrentRect.set(mInitialFullCrop);
                }
            } else if (state == 6) {
                currentDragSurfaceCrop.set(mInitialZoomCrop);
                if (mIsSplitMode) {
                    totalCurrentRect.set(0, 0, mInitialTotalCrop.width() - mTotalShift, mInitialTotalCrop.height());
                    totalCurrentPosition.set(mTotalShift, 0);
                    totalCornerRadius = 66.0f;
                    splitLeftScale = 1.0f;
                    splitRightScale = 1.0f;
                } else {
                    fullCurrentRect.set(0, 0, mInitialFullCrop.width() - mTotalShift, mInitialFullCrop.height());
                    fullCurrentPosition.set(mTotalShift, 0);
                    fullCornerRadius = 66.0f;
                }
            } else if (state == 8) {
                currentDragSurfaceCrop.set(mInitialZoomCrop);
                if (mIsSplitMode) {
                    totalCurrentRect.set(mTotalShift, 0, mInitialTotalCrop.width(), mInitialTotalCrop.height());
                    totalCurrentPosition.set(-mTotalShift, 0);
                    totalCornerRadius = 66.0f;
                    splitLeftScale = 1.0f;
                    splitRightScale = 1.0f;
                } else {
                    fullCurrentRect.set(mTotalShift, 0, mInitialFullCrop.width(), mInitialFullCrop.height());
                    fullCurrentPosition.set(-mTotalShift, 0);
                    fullCornerRadius = 66.0f;
                }
            } else if (state == 14) {
                currentDragSurfaceCrop.set((mInitialZoomCrop.width() - mStableSplitWidth) / 2, 0,
                    (mInitialZoomCrop.width() + mStableSplitWidth) / 2, mStableSplitHeight);
                zoomDimAlpha = 1.0f;
                // In split mode, 14 shrinks the left or top pane with a 0.5 dim and an 88 corner,
                // and 16 does the same to the other pane. In full mode they crop the full surface
                // to the right or left half at full dim. Any other state leaves every target at
                // zero.
                if (mIsSplitMode) {
                    totalCurrentRect.set(mInitialTotalCrop);
                    splitLeftScale = mLeftChildScale;
                    if (mIsSideOnLeftOrTop) {
                        sideCornerRadius = 88.0f;
                        splitLeftDimAlpha = 0.5f;
                    } else {
                        mainCornerRadius = 88.0f;
                        splitLeftDimAlpha = 0.5f;
                    }
                    splitRightScale = 1.0f;
                } else {
                    fullCurrentRect.set(mFullRightCrop);
                    fullDimAlpha = 1.0f;
                }
            } else if (state == 16) {
                currentDragSurfaceCrop.set((mInitialZoomCrop.width() - mStableSplitWidth) / 2, 0,
                    (mInitialZoomCrop.width() + mStableSplitWidth) / 2, mStableSplitHeight);
                zoomDimAlpha = 1.0f;
                if (mIsSplitMode) {
                    totalCurrentRect.set(mInitialTotalCrop);
                    splitLeftScale = 1.0f;
                    splitRightScale = mRightChildScale;
                    if (mIsSideOnLeftOrTop) {
                        splitRightDimAlpha = 0.5f;
                        mainCornerRadius = 88.0f;
                    } else {
                        sideCornerRadius = 88.0f;
                        splitRightDimAlpha = 0.5f;
                    }
                } else {
                    fullCurrentRect.set(mFullLeftCrop);
                    fullDimAlpha = 1.0f;
                }
            }
            // Each property's distance is divided by its full travel and the largest wins. Dim
            // alphas already span 0 to 1. Crops use the shrink range or half the screen width,
            // corners 66 or 88, and sideways moves mTotalShift.
            float mZoomAlphaProgress = Math.abs(zoomDimAlpha - mCurrentZoomDimAlpha);
            // The !(a > b) form lets a later candidate replace the kept maximum when they are
            // equal too.
            if (!(0.0f > mZoomAlphaProgress)) {
                mAnimationFinalProgress = mZoomAlphaProgress;
            }
            // Measured over the whole shrink range. Going from an initial width of 1000 to a
            // stable width of 312, a crop now at 656 gives 344 / 688 = 0.5.
            float mZoomCropProgress = (float)Math.abs(currentDragSurfaceCrop.width() - mCurrentZoomCrop.width())
                / (mInitialZoomCrop.width() - mStableSplitWidth);
            if (!(mAnimationFinalProgress > mZoomCropProgress)) {
                mAnimationFinalProgress = mZoomCropProgress;
            }
            float mZoomHeightProgress = (float)Math.abs(currentDragSurfaceCrop.height() - mCurrentZoomCrop.height())
                / (mInitialZoomCrop.height() - mStableSplitHeight);
            if (!(mAnimationFinalProgress > mZoomHeightProgress)) {
                mAnimationFinalProgress = mZoomHeightProgress;
            }
            float mTotalCornerRadiusProgress = Math.abs(totalCornerRadius - mCurrentTotalCornerRadius)
                / 66.0f;
            if (!(mAnimationFinalProgress > mTotalCornerRadiusProgress)) {
                mAnimationFinalProgress = mTotalCornerRadiusProgress;
            }
            // Half the screen width uses integer division, so 1000 gives 500.
            float mTotalCropProgress = (float)Math.max(Math.abs(totalCurrentRect.left - mCurrentTotalCrop.left),
                Math.abs(totalCurrentRect.right - mCurrentTotalCrop.right))
                / (mScreenWidth / 2);
            if (!(mAnimationFinalProgress > mTotalCropProgress)) {
                mAnimationFinalProgress = mTotalCropProgress;
            }
            // A surface at 41 of an 82 shift heading back to 0 gives 0.5.
            float mTotalPositionProgress = (float)Math.abs(totalCurrentPosition.x - mTotalLeashPosition.x)
                / mTotalShift;
            if (!(mAnimationFinalProgress > mTotalPositionProgress)) {
                mAnimationFinalProgress = mTotalPositionProgress;
            }
            // Left means the side pane when mIsSideOnLeftOrTop is set and the main pane otherwise;
            // the right values use the other pane.
            float mChildLeftScaleProgress = Math.abs(splitLeftScale - (mIsSideOnLeftOrTop ? mSideCurrentScale : mMainCurrentScale))
                / (1.0f - mLeftChildScale);
            if (!(mAnimationFinalProgress > mChildLeftScaleProgress)) {
                mAnimationFinalProgress = mChildLeftScaleProgress;
            }
            float mLeftDimAlphaProgress = Math.abs(splitLeftDimAlpha - (mIsSideOnLeftOrTop ? mSideCurrentDimAlpha : mMainCurrentDimAlpha)) / 0.5f;
            if (!(mAnimationFinalProgress > mLeftDimAlphaProgress)) {
                mAnimationFinalProgress = mLeftDimAlphaProgress;
            }
            float mChildRightScaleProgress = Math.abs(splitRightScale - (mIsSideOnLeftOrTop ? mMainCurrentScale : mSideCurrentScale))
                / (1.0f - mRightChildScale);
            if (!(mAnimationFinalProgress > mChildRightScaleProgress)) {
                mAnimationFinalProgress = mChildRightScaleProgress;
            }
            float mRightDimAlphaProgress = Math.abs(splitRightDimAlpha - (mIsSideOnLeftOrTop ? mMainCurrentDimAlpha : mSideCurrentDimAlpha)) / 0.5f;
            if (!(mAnimationFinalProgress > mRightDimAlphaProgress)) {
                mAnimationFinalProgress = mRightDimAlphaProgress;
            }
            float mSideCornerRadiusProgress = Math.abs(sideCornerRadius - mSideCurrentCornerRadius) / 88.0f;
            if (!(mAnimationFinalProgress > mSideCornerRadiusProgress)) {
                mAnimationFinalProgress = mSideCornerRadiusProgress;
            }
            float mMainCornerRadiusProgress = Math.abs(mainCornerRadius - mMainCurrentCornerRadius) / 88.0f;
            if (!(mAnimationFinalProgress > mMainCornerRadiusProgress)) {
                mAnimationFinalProgress = mMainCornerRadiusProgress;
            }
            float mFullCropProgress = (float)Math.max(Math.abs(fullCurrentRect.left - mCurrentFullCrop.left),
                Math.abs(fullCurrentRect.right - mCurrentFullCrop.right))
                / (mScreenWidth / 2);
            if (!(mAnimationFinalProgress > mFullCropProgress)) {
                mAnimationFinalProgress = mFullCropProgress;
            }
            float mFullDimAlphaProgress = Math.abs(fullDimAlpha - mCurrentFullDimAlpha);
            if (!(mAnimationFinalProgress > mFullDimAlphaProgress)) {
                mAnimationFinalProgress = mFullDimAlphaProgress;
            }
            float mFullCornerRadiusProgress = Math.abs(fullCornerRadius - mCurrentFullCorner) / 66.0f;
            if (!(mAnimationFinalProgress > mFullCornerRadiusProgress)) {
                mAnimationFinalProgress = mFullCornerRadiusProgress;
            }
            float mFullPositionProgress = (float)Math.abs(fullCurrentPosition.x - mCurrentFullPosition.x)
                / mTotalShift;
            if (!(mAnimationFinalProgress > mFullPositionProgress)) {
                mAnimationFinalProgress = mFullPositionProgress;
            }
            Rect initialCurrentDragSurfaceCrop = new Rect(mCurrentZoomCrop);
            Rect initialTotalRect = new Rect(mCurrentTotalCrop);
            Point initialTotalPosition = new Point(mTotalLeashPosition);
            Rect initialFullRect = new Rect(mCurrentFullCrop);
            Point initialFullPosition = new Point(mCurrentFullPosition);
            // The duration is 150 ms times the largest distance, truncated. A full dim fade takes
            // 150 ms, a half-way return 75 ms, and distances below 1/150 give 0.
            int mProgressTime = (int)(150.0f * mAnimationFinalProgress);
            // With no time needed the state jumps straight to its settled value. Settling at 3
            // finishes the drag, except in reminder mode while the finger is still down.
            if (mProgressTime == 0) {
                mCurrentAnimationState = state - 1;
                Slog.d(TAG, "not need animation mCurrentAnimationState=" + mCurrentAnimationState);
                if (mCurrentAnimationState == 3) {
                    if (isInRemindMode() && !getDragState()) {
                        return;
                    }
                    finishDragAnimationUnCheck();
                    return;
                }
                return;
            }
            // The height distance is passed as the zoom crop's gate; the width distance only feeds
            // the duration.
            this.mAnimationOperation.prepareNextAnimation(zoomDimAlpha, mCurrentZoomDimAlpha,
                mZoomAlphaProgress, currentDragSurfaceCrop, initialCurrentDragSurfaceCrop, mZoomHeightProgress,
                totalCurrentRect, initialTotalRect, mTotalCropProgress, totalCurrentPosition, initialTotalPosition,
                mTotalPositionProgress, totalCornerRadius, mCurrentTotalCornerRadius, mTotalCornerRadiusProgress,
                splitLeftScale, mIsSideOnLeftOrTop ? mSideCurrentScale : mMainCurrentScale,
                mChildLeftScaleProgress, splitLeftDimAlpha,
                mIsSideOnLeftOrTop ? mSideCurrentDimAlpha : mMainCurrentDimAlpha, mLeftDimAlphaProgress,
                splitRightScale, mIsSideOnLeftOrTop ? mMainCurrentScale : mSideCurrentScale,
                mChildRightScaleProgress, splitRightDimAlpha,
                mIsSideOnLeftOrTop ? mMainCurrentDimAlpha : mSideCurrentDimAlpha, mRightDimAlphaProgress,
                sideCornerRadius, mSideCurrentCornerRadius, mSideCornerRadiusProgress, mainCornerRadius,
                mMainCurrentCornerRadius, mMainCornerRadiusProgress, fullCurrentRect, initialFullRect,
                mFullCropProgress, fullDimAlpha, mCurrentFullDimAlpha, mFullDimAlphaProgress, fullCornerRadius,
                mCurrentFullCorner, mFullCornerRadiusProgress, fullCurrentPosition, initialFullPosition,
                mFullPositionProgress, mAnimationFinalProgress, mProgressTime, state);
            this.mAnimationOperation.startNextAnimation();
        }

        public class OplusFoldDragZoomAnimationOperation extends OplusDragZoomAnimationOperation {
            public OplusFoldDragZoomAnimationOperation(OplusDragZoomAnimationStateRecorder recorder) {
                super(recorder);
            }

            /**
             * Builds a linear animator whose value runs from 0 to the largest distance and is
             * divided back by it, so every property moves on one shared 0-to-1 progress. Each
             * property with a non-zero distance is interpolated from its start snapshot to its
             * target, written back into the recorder's current field and queued on the shared
             * transaction. The end callback commits the settled state and, after a lift, chains to
             * the drop animation.
             */
            public void prepareNextAnimation(final float zoomDimAlpha, final float currentZoomDimAlpha,
                final float zoomDimAlphaProgress, final Rect zoomRect,
                final Rect currentDragSurfaceCrop, final float zoomCropProgress, final Rect totalCrop,
                final Rect totalCurrentRect, final float totalCropProgress, final Point totalPosition,
                final Point totalCurrentPosition, final float totalPositionProgress,
                final float totalCornerRadius, final float currentTotalCornerRadius,
                final float totalCornerRadiusProgress, final float splitLeftScale,
                final float currentLeftScale, final float childLeftScaleProgress,
                final float splitLeftDimAlpha, final float currentLeftDimAlpha,
                final float leftDimAlphaProgress, final float splitRightScale,
                final float currentRightScale, final float childRightScaleProgress,
                final float splitRightDimAlpha, final float currentRightDimAlpha,
                final float rightDimAlphaProgress, final float sideCornerRadius,
                final float sideCurrentCornerRadius, final float sideCornerProgress,
                final float mainCornerRadius, final float mainCurrentCornerRadius,
                final float mainCornerProgress, final Rect fullRect, final Rect fullCurrentRect,
                final float fullCropProgress, final float fullDim, final float currentFullDimAlpha,
                final float fullDimAlphaProgress, final float fullCornerRadius,
                final float currentFullCorner, final float fullCornerRadiusProgress,
                final Point fullPosition, final Point fullCurrentPosition,
                final float fullPositionProgress, final float animationFinalProgress,
                final int mProgressTime, final int state) {
                mNextTransferAnimation = ValueAnimator.ofFloat(0.0f, animationFinalProgress);
                mNextTransferAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // With a largest distance of 0.5, an animated value of 0.25 gives progress
                        // 0.5 for every property.
                        float progress = ((Float)animation.getAnimatedValue()).floatValue() / animationFinalProgress;
                        if (zoomDimAlphaProgress != 0.0f) {
                            float currentDimAlpha0 = ((zoomDimAlpha - currentZoomDimAlpha) * progress)
                                + currentZoomDimAlpha;
                            mCurrentZoomDimAlpha = currentDimAlpha0;
                            mAnimationTransaction.setAlpha(mZoomDimSurface, currentDimAlpha0);
                        }
                        if (zoomCropProgress != 0.0f) {
                            int currentCropWidth = (int)((progress * (zoomRect.width() - currentDragSurfaceCrop.width()))
                                + currentDragSurfaceCrop.width());
                            int currentCropHeight = (int)((progress * (zoomRect.height() - currentDragSurfaceCrop.height()))
                                + currentDragSurfaceCrop.height());
                            // The crop stays centred within the initial zoom width and anchored at
                            // the top. For an initial width of 1000 and a current width of 600 it
                            // spans 200 to 800.
                            Rect cropRect = new Rect((mInitialZoomCrop.width() - currentCropWidth) / 2, 0,
                                (mInitialZoomCrop.width() + currentCropWidth) / 2, currentCropHeight);
                            mCurrentZoomCrop.set(cropRect);
                            mAnimationTransaction.setWindowCrop(mDragZoomSurface, mCurrentZoomCrop);
                            adjustDimPosition(mZoomDimSurface, mCurrentZoomDimScale, mCurrentZoomScale,
                                mCurrentZoomDimCrop, cropRect, mInitialZoomCrop, mAnimationTransaction);
                        }
                        if (totalCropProgress != 0.0f) {
                            Rect cropRect2 = new Rect();
                            // Only left and right move; the crop always keeps the full screen
                            // height.
                            cropRect2.set((int)(totalCurrentRect.left + (progress * (totalCrop.left - totalCurrentRect.left))),
                                0, (int)(totalCurrentRect.right + (progress * (totalCrop.right - totalCurrentRect.right))),
                                mScreenHeight);
                            mCurrentTotalCrop.set(cropRect2);
                            mAnimationTransaction.setWindowCrop(mTotalAinmationSurface, cropRect2);
                        }
                        if (totalPositionProgress != 0.0f) {
                            // The cast applies to the interpolated offset before the start is
                            // added, so positions move in whole pixels.
                            int left = (int)(progress * (totalPosition.x - totalCurrentPosition.x))
                                + totalCurrentPosition.x;
                            int top = (int)(progress * (totalPosition.y - totalCurrentPosition.y))
                                + totalCurrentPosition.y;
                            mTotalLeashPosition.set(left, top);
                            mAnimationTransaction.setPosition(mTotalAinmationSurface, left, top);
                        }
                        if (totalCornerRadiusProgress != 0.0f) {
                            float cornerRadius = ((totalCornerRadius - currentTotalCornerRadius) * progress)
                                + currentTotalCornerRadius;
                            mCurrentTotalCornerRadius = cornerRadius;
                            mAnimationTransaction.setCornerRadius(mTotalAinmationSurface, cornerRadius);
                        }
                        if (childLeftScaleProgress != 0.0f) {
                            float zoomScale = ((splitLeftScale - currentLeftScale) * progress)
                                + currentLeftScale;
                            Rect childRect;
                            if (mIsSideOnLeftOrTop) {
                                mSideCurrentScale = zoomScale;
                                childRect = mSideLeashInitialRect;
                            } else {
                                mMainCurrentScale = zoomScale;
                                childRect = mMainLeashInitialRect;
                            }
                            // Offsetting by half the lost size keeps the scaled pane centred: a
                            // 1000-wide pane at scale 0.9 moves right by 50.
                            float positionX = ((childRect.width() * (1.0f - zoomScale)) / 2.0f);
                            float positionY = ((childRect.height() * (1.0f - zoomScale)) / 2.0f);
                            mAnimationTransaction.setMatrix(mIsSideOnLeftOrTop ? mSideTopLeashSurface : mMainTopLeashSurface, zoomScale, 0.0f, 0.0f, zoomScale).setPosition(mIsSideOnLeftOrTop ? mSideTopLeashSurface : mMainTopLeashSurface, positionX, positionY);
                        }
                        if (leftDimAlphaProgress != 0.0f) {
                            float currentDimAlpha = ((splitLeftDimAlpha - currentLeftDimAlpha) * progress)
                                + currentLeftDimAlpha;
                            if (mIsSideOnLeftOrTop) {
                                mSideCurrentDimAlpha = currentDimAlpha;
                            } else {
                                mMainCurrentDimAlpha = currentDimAlpha;
                            }
                            mAnimationTransaction.setAlpha(mIsSideOnLeftOrTop ? mSideDimSurface : mMainDimSurface, currentDimAlpha);
                        }
                        if (childRightScaleProgress != 0.0f) {
                            float zoomScale2 = ((splitRightScale - currentRightScale) * progress)
                                + currentRightScale;
                            Rect childRect2;
                            if (mIsSideOnLeftOrTop) {
                                mMainCurrentScale = zoomScale2;
                                childRect2 = mMainLeashInitialRect;
                            } else {
                                mSideCurrentScale = zoomScale2;
                                childRect2 = mSideLeashInitialRect;
                            }
                            float positionX2 = ((childRect2.width() * (1.0f - zoomScale2)) / 2.0f);
                            float positionY2 = ((childRect2.height() * (1.0f - zoomScale2)) / 2.0f);
                            mAnimationTransaction.setMatrix(mIsSideOnLeftOrTop ? mMainTopLeashSurface : mSideTopLeashSurface, zoomScale2, 0.0f, 0.0f, zoomScale2).setPosition(mIsSideOnLeftOrTop ? mMainTopLeashSurface : mSideTopLeashSurface, positionX2, positionY2);
                        }
                        if (rightDimAlphaProgress != 0.0f) {
                            float currentDimAlpha2 = ((splitRightDimAlpha - currentRightDimAlpha) * progress)
                                + currentRightDimAlpha;
                            if (mIsSideOnLeftOrTop) {
                                mMainCurrentDimAlpha = currentDimAlpha2;
                            } else {
                                mSideCurrentDimAlpha = currentDimAlpha2;
                            }
                            mAnimationTransaction.setAlpha(mIsSideOnLeftOrTop ? mMainDimSurface : mSideDimSurface, currentDimAlpha2);
                        }
                        if (sideCornerProgress != 0.0f) {
                            float cornerRadius2 = ((sideCornerRadius - sideCurrentCornerRadius) * progress)
                                + sideCurrentCornerRadius;
                            mSideCurrentCornerRadius = cornerRadius2;
                            mAnimationTransaction.setCornerRadius(mSideTopLeashSurface, cornerRadius2);
                        }
                        if (mainCornerProgress != 0.0f) {
                            float cornerRadius3 = ((mainCornerRadius - mainCurrentCornerRadius) * progress)
                                + mainCurrentCornerRadius;
                            mMainCurrentCornerRadius = cornerRadius3;
                            mAnimationTransaction.setCornerRadius(mMainTopLeashSurface, cornerRadius3);
                        }
                        if (fullCropProgress != 0.0f) {
                            Rect cropRect3 = new Rect();
                            // Same as the total crop but on the full surface, with the full dim's
                            // placement recomputed for the new crop.
                            cropRect3.set((int)(fullCurrentRect.left + (progress * (fullRect.left - fullCurrentRect.left))),
                                0, (int)(fullCurrentRect.right + (progress * (fullRect.right - fullCurrentRect.right))),
                                mScreenHeight);
                            mCurrentFullCrop.set(cropRect3);
                            mAnimationTransaction.setWindowCrop(mDragFullSurface, cropRect3);
                            adjustDimPosition(mFullDimSurface, 1.0f, 1.0f, mCurrentFullDimCrop, cropRect3,
                                mInitialFullCrop, mAnimationTransaction);
                        }
                        if (fullDimAlphaProgress != 0.0f) {
                            float currentDimAlpha3 = ((fullDim - currentFullDimAlpha) * progress)
                                + currentFullDimAlpha;
                            mCurrentFullDimAlpha = currentDimAlpha3;
                            mAnimationTransaction.setAlpha(mFullDimSurface, currentDimAlpha3);
                        }
                        if (fullCornerRadiusProgress != 0.0f) {
                            float currentCornerRadius = ((fullCornerRadius - currentFullCorner) * progress)
                                + currentFullCorner;
                            mCurrentFullCorner = currentCornerRadius;
                            mAnimationTransaction.setCornerRadius(mDragFullSurface, currentCornerRadius);
                        }
                        if (fullPositionProgress != 0.0f) {
                            int left2 = (int)(progress * (fullPosition.x - fullCurrentPosition.x))
                                + fullCurrentPosition.x;
                            int top2 = (int)(progress * (fullPosition.y - fullCurrentPosition.y))
                                + fullCurrentPosition.y;
                            mCurrentFullPosition.set(left2, top2);
                            mAnimationTransaction.setPosition(mDragFullSurface, left2, top2);
                        }
                        // One apply per frame pushes all property changes together.
                        mAnimationTransaction.apply();
                    }
                });
                mNextTransferAnimation.setDuration(mProgressTime);
                mNextTransferAnimation.setInterpolator(new LinearInterpolator());
                mNextTransferAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override // android.animation.AnimatorListenerAdapter
                    public void onAnimationCancel(Animator animation) {
                        Slog.d(TAG, "### transferAnimation Cancel:" + state);
                        // Cancel only raises a flag; the end callback still runs and checks it to
                        // skip the state commit.
                        mCancleCurrentAnimation = true;
                    }

                    @Override // android.animation.AnimatorListenerAdapter
                    public void onAnimationStart(Animator animation) {
                        Slog.d(TAG, "### transferAnimation start:" + state + " gestureStae:" + mCurrentAnimationState);
                        // An animation that starts after the gesture was reset to 0 marks itself
                        // cancelled, so its end leaves the recorder alone, though its frames still
                        // run.
                        if (mCurrentAnimationState == 0) {
                            onAnimationCancel(null);
                        }
                    }

                    @Override // android.animation.AnimatorListenerAdapter
                    public void onAnimationEnd(Animator animation) {
                        Slog.d(TAG, "### animation end to:" + state);
                        // A normal end commits the settled state, one below the requested one.
                        if (!mCancleCurrentAnimation) {
                            Slog.d(TAG, "### transferAnimation normal end to:" + (state - 1));
                            setCurrentAnimationState(state - 1);
                            if (mCurrentAnimationState == 3) {
                                // Settling at 3 finishes the drag, except in reminder mode while
                                // the finger is still down.
                                if (!isInRemindMode() || getDragState()) {
                                    finishDragAnimationUnCheck();
                                    return;
                                }
                                return;
                            }
                            // If the finger was lifted during this animation,
                            // finishGestureAnimation returned early, so the drop for 13 or 15, or
                            // the return for 5 or 7, starts here instead.
                            if (getDragState()) {
                                int currentState = mCurrentAnimationState;
                                if (currentState == 13 || currentState == 15) {
                                    transferToSplit(currentState);
                                } else if (currentState == 5 || currentState == 7) {
                                    transferToNormal(currentState);
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}
