/*
 * Turns a dragged zoom window into a split-screen request on a phone and animates the surfaces
 * while the drag goes on. handleEvent watches whether the finger has entered the edge hot area and
 * posts messages to a handler running on the zoom animation control thread. That handler drives
 * the inner state recorder, which builds dim, leash and tips surfaces, animates them and settles
 * on a state: 0 idle, 1 initialising, 2 started, 3 finish without a split, and 5/7/9/11 for the
 * left/right/top/bottom edges. The even states 6/8/10/12 are the animated transits into those edge
 * states. initDisplayInfo must run before any event, because the edge distances and shifts it
 * derives stay zero until it does.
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
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.SurfaceSession;
import android.view.animation.LinearInterpolator;

import com.android.wm.shell.R;
import com.android.wm.shell.common.split.SplitLayout;
import com.android.wm.shell.splitscreen.SplitScreenController;
import com.oplus.splitscreen.DividerUtils;
import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.splitscreen.util.LogUtil;
import com.oplus.zoom.zoomstate.ZoomStateManager;

public class OplusDragZoomPhoneAnimationManager extends OplusDragZoomBaseAnimationManager {
    private static final String TAG = "OplusDragZoomPhoneAnimationManager";
    /**
     * Fraction of the screen height (portrait) or width (landscape) that forms each edge hot area,
     * e.g. 2400 * 0.065 = 156 px.
     */
    private static final float CHANGE_REGION_RATIO_PHONE = 0.065f;
    /**
     * Downward shift of the full or split surface for state 10 (top edge), derived from the screen
     * height in initDisplayInfo.
     */
    private int mVerticalShift;
    /**
     * Sideways shift used for states 6 and 8, derived from the screen width.
     */
    private int mHorizontalShift;
    /**
     * Upward shift for state 12 (bottom edge), larger than the top shift; it is also the portrait
     * normaliser mTotalShift.
     */
    private int mVerticalShiftBootom;
    private final float VERTICAL_SHIFT_RATIO = 0.075f;//竖屏模式下拖拽首次移动位移时上下左右划分边界的比例
    private final float VERTICAL_SHIFT_BOTTOM_RATIO = 0.1f;//竖屏底拖时拖拽首次移动位移的比例
    private final float HORIZONTAL_SHIFT_RATIO = 0.090f;//横屏模式下拖拽首次移动的位移时上下左右划分边界的比例变化
    private final float TIPS_RATIO = 0.042f;//左上原和右上原的icon大小
    private final float TIPS_VERTICAL_YRATIO = 0.01775f;//左上原距离左顶边界
    private final float TIPS_VERTICAL_BOTTOM_YRATIO = 0.06275f;//右下原距离底边
    private final float TIPS_HORIZONTAL_XRatio = 0.034f;//左上原距离左侧边的的比例
    private final float TIPS_HORIZONTAL_YRatio = 0.085f;//左上原距离顶边的比例
    private final float TIPS_SPLITMODE_SCALE = 1.5f;//分屏模式下icon要做的放大倍数
    private final float SPLIT_LEASH_CORNER = 44f;//分屏默认圆角

    /**
     * Installs the phone recorder before the handler so every message the handler receives acts on
     * this recorder.
     */
    public OplusDragZoomPhoneAnimationManager(Context context, ZoomStateManager stateManager,
                                              SplitScreenController splitScreenController) {
        super(context, stateManager, splitScreenController);
        mRecorder = new OplusDragZoomPhoneAnimationStateRecorder();
        // The handler is bound to the zoom animation control thread's looper, so all recorder
        // state changes run on that one thread while touch events arrive on the caller's thread.
        mHandler = new Handler(OplusZoomAnimationControlThread.getInstance().getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 0: start the gesture animation, 1: change state, 2: finish the gesture animation
                switch (msg.what) {
                    // A start request is dropped when split entry is not allowed, so the recorder
                    // stays in state 0.
                    case 0:
                        if (allowEnterSplitMode()) {
                            mRecorder.startGestureAnimation();
                        }
                        break;
                    case 2:
                        mRecorder.finishGestureAnimation();
                        break;
                    // The target state travels in msg.obj as a boxed Integer; it is posted as 3 by
                    // transferAnimationState.
                    case 1:
                        mRecorder.transferToState((Integer) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Static accessors let the inner recorder read the shift distances of a given manager
     * instance.
     */
    public static int getHorizontalShift(OplusDragZoomPhoneAnimationManager manager) {
        return manager.mHorizontalShift;
    }

    public static int getVerticalShift(OplusDragZoomPhoneAnimationManager manager) {
        return manager.mVerticalShift;
    }

    public static int getVerticalShiftBottom(OplusDragZoomPhoneAnimationManager manager) {
        return manager.mVerticalShiftBootom;
    }

    @Override
    public OplusDragZoomAnimationStateRecorder getZoomAnimationStateRecorder() {
        return mRecorder;
    }

    /**
     * Records every raw position first, so the recorder's drag position is current before the up,
     * cancel or move handling reads it.
     */
    @Override
    public void handleEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        mRecorder.setMovePosition(x, y);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleUpEvent(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                transferAnimationState(x, y);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleUpEvent(int x, int y) {
        int tmpState = mRecorder.getCurrentAnimationState();
        Slog.d(TAG, "handle ACTION_UP, now state:" + tmpState);
        // Clearing the hot-area flag makes the next gesture's first edge entry count as new.
        mAllReadyInHotArea = false;
        mAlreadyAnalysisSplitEnable = false;
        // Drops any pending start or state change so a lifted finger cannot trigger a delayed
        // start 300 ms later.
        removeChangeMessage();
        if (!mRecorder.getDragState()
                && tmpState != 0
                && tmpState != 1) {
            Message msg = mHandler.obtainMessage();
            // States 5 to 12 mean the drag reached or was moving toward an edge, so the last move
            // is recorded as heading to split.
            if (tmpState == 5
                    || tmpState == 6
                    || tmpState == 7
                    || tmpState == 8
                    || tmpState == 9
                    || tmpState == 10
                    || tmpState == 11
                    || tmpState == 12) {
                mRecorder.mLastMoveToSplit = true;
            }
            msg.what = 2;
            mHandler.sendMessage(msg);
        }
        // Drag state true is the "finger lifted" flag that startGestureAnimation and the transfer
        // end listener check.
        mRecorder.setDragState(true);
    }

    /**
     * Worked example for 1080x2400 portrait: top 156, bottom 2244, left 70, right 1010, vertical
     * shift 180, bottom shift 240, horizontal shift 97, and mTotalShift 240 (97 in landscape).
     */
    @Override
    public void initDisplayInfo(int mdpi, int i) {
        super.initDisplayInfo(mdpi, i);
        mTopDistance = (int) (mScreenHeight * CHANGE_REGION_RATIO_PHONE);
        mBottomDistance = mScreenHeight - mTopDistance;
        mLeftDistance = (int) (mScreenWidth * CHANGE_REGION_RATIO_PHONE);
        mRightDistance = mScreenWidth - mLeftDistance;
        mVerticalShift = (int) (mScreenHeight * VERTICAL_SHIFT_RATIO);
        mVerticalShiftBootom = (int) (mScreenHeight * VERTICAL_SHIFT_BOTTOM_RATIO);
        mHorizontalShift = (int) (mScreenWidth * HORIZONTAL_SHIFT_RATIO);
        // mTotalShift is the divisor that turns position deltas into animation progress in
        // prepareTransferAnimation.
        mTotalShift = mScreenVerticalState ? mVerticalShiftBootom : mHorizontalShift;
        // Resets the recorder to idle with the finger counted as down, so a display change does
        // not leave an old gesture state behind.
        mRecorder.setCurrentAnimationState(0);
        mRecorder.setDragState(false);
    }

    @Override
    public boolean isInChangeState() {
        // The phone variant never reports an intermediate change state.
        return false;
    }

    /**
     * Every move marks the finger as down. In portrait only y is tested against the top and bottom
     * edges; in landscape only x is tested against the left and right edges.
     */
    private void transferAnimationState(int x, int y) {
        mRecorder.setDragState(false);
        if (mScreenVerticalState) {
            // Covers two cases: the finger is in the middle band, or it already entered the hot
            // area earlier and may have moved on.
            if ((mTopDistance < y && y < mBottomDistance) || mAllReadyInHotArea) {
                // Returning to the middle after the gesture has started (state 2 or more) ends the
                // hot-area stay and asks for state 3, which leads to finishing without a split. If
                // the start has not yet run, nothing happens and the pending start still fires.
                if (mTopDistance < y && y < mBottomDistance
                        && mAllReadyInHotArea && mRecorder.getCurrentAnimationState() >= 2) {
                    mAllReadyInHotArea = false;
                    if (mHandler.hasMessages(0)) {
                        mHandler.removeMessages(0);
                    }
                    // hasMessages matches obj by identity. Autoboxed 3 is a cached Integer, so the
                    // same object is found and the request is posted at most once while it is
                    // pending.
                    if (!mHandler.hasMessages(1, 3)) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = 3;
                        mHandler.sendMessage(msg);
                    }
                }
            } else {
                //首次进入触发区域
                mAllReadyInHotArea = true;
                // The start is delayed 300 ms and posted once. The start reads the drag position
                // when it runs, so the finger's later location decides the initial state.
                if (mRecorder.getCurrentAnimationState() == 0
                        && !mHandler.hasMessages(0)) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    mHandler.sendMessageDelayed(msg, 300L);
                }
            }
        } else {
            // Landscape mirror of the portrait branch, using the left and right edge distances on
            // x.
            if ((mLeftDistance < x && x < mRightDistance) || mAllReadyInHotArea) {
                if (mLeftDistance < x && x < mRightDistance && mAllReadyInHotArea
                        && mRecorder.getCurrentAnimationState() >= 2) {
                    mAllReadyInHotArea = false;
                    if (mHandler.hasMessages(0)) {
                        mHandler.removeMessages(0);
                    }
                    if (!mHandler.hasMessages(1, 3)) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = 3;
                        mHandler.sendMessage(msg);
                    }
                }
            } else {
                //首次进入触发区域
                mAllReadyInHotArea = true;
                if (mRecorder.getCurrentAnimationState() == 0
                        && !mHandler.hasMessages(0)) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    mHandler.sendMessageDelayed(msg, 300L);
                }
            }
        }
    }

    /**
     * Removes the pending start (what 0) and any pending change request whose boxed obj is 3, 5,
     * 7, 9 or 11. Removal by object relies on those small Integers being the same cached instances
     * that were posted.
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
        if (mHandler.hasMessages(1, 9)) {
            mHandler.removeMessages(1, 9);
        }
        if (mHandler.hasMessages(1, 11)) {
            mHandler.removeMessages(1, 11);
        }
    }

    /**
     * Phone state machine. It builds the surfaces for full-screen or split-screen mode, runs the
     * transfer animations through its operation object, and restores or removes the surfaces when
     * the gesture ends.
     */
    public class OplusDragZoomPhoneAnimationStateRecorder extends OplusDragZoomAnimationStateRecorder {
        //Animation Surface and Operate class
        private OplusPhoneDragZoomAnimationOperation mAnimationOperation;
        //variable for full to split
        private int mTopPosition;
        /**
         * Y origin of the bottom half in full mode, (height + divider) / 2; mTopPosition is the
         * top half's origin, 0.
         */
        private int mBottomPosition;
        /**
         * Full-mode top and bottom half rectangles, used for states 9 and 11 as the left and right
         * ones are for 5 and 7.
         */
        private Rect mFullTopCrop = new Rect();
        private Rect mFullBottomCrop = new Rect();
        /**
         * In split mode the total dim surface is layered just below this root, and reset
         * reattaches it to the display area.
         */
        private SurfaceControl mRootSplitSurface;
        /**
         * Current split dim alpha, corner radius and leash offset. Frame updates write them, and
         * the next transfer starts from them.
         */
        private float mSplitDimAlpha;
        private float mSplitCornerRadius;
        private Point mSplitLeashPosition = new Point();
        /**
         * Pane-sized crop of the current split target, and the crop it currently shows after being
         * shifted.
         */
        private Rect mInitialSplitCrop = new Rect();
        private Rect mCurrentSplitCrop = new Rect();

        /**
         * Creates the operation after super() so it is bound to this fully constructed recorder.
         */
        public OplusDragZoomPhoneAnimationStateRecorder() {
            super();
            mAnimationOperation = new OplusPhoneDragZoomAnimationOperation(this);
        }

        /**
         * Static accessors give the operation's update listener direct access to the recorder's
         * live split objects, so mutating the returned Rect or Point changes recorder state.
         */
        public static Rect getCurrentSplitCrop(OplusDragZoomPhoneAnimationStateRecorder recorder) {
            return recorder.mCurrentSplitCrop;
        }

        public static Rect getInitialSplitCrop(OplusDragZoomPhoneAnimationStateRecorder recorder) {
            return recorder.mInitialSplitCrop;
        }

        public static Point getSplitLeashPosition(OplusDragZoomPhoneAnimationStateRecorder recorder) {
            return recorder.mSplitLeashPosition;
        }

        public static void setSplitCornerRadius(OplusDragZoomPhoneAnimationStateRecorder recorder, float radius) {
            recorder.mSplitCornerRadius = radius;
        }

        public static void setSplitDimAlpha(OplusDragZoomPhoneAnimationStateRecorder recorder, float alpha) {
            recorder.mSplitDimAlpha = alpha;
        }

        /**
         * Builds a black color layer the size of the divider, drawn as a child of the full drag
         * surface at layer MAX_VALUE - 1. For a left-right split it is dividerSize wide and as
         * tall as the top-left bounds, placed at x = dividerPosition; otherwise it spans the
         * bounds' width at y = dividerPosition. Returns null when there is no split layout or the
         * drag surface is not valid; the caller owns the returned surface.
         */
        private SurfaceControl createAndShowDividerPlaceHolder(int dividerPosition) {
            SplitLayout splitLayout = mSplitScreenController.getExtImpl().getSplitLayout();
            if (splitLayout != null && mDragFullSurface != null && mDragFullSurface.isValid()) {
                SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
                Rect topLeftBounds = splitLayout.getTopLeftBounds();
                boolean isLandscape = splitLayout.isLeftRightSplit();
                int dividerSize = DividerUtils.getDividerSize(mSplitScreenController.getContext().getResources());
                int width = isLandscape ? dividerSize : topLeftBounds.width();
                int height = isLandscape ? topLeftBounds.height() : dividerSize;
                int posX = isLandscape ? dividerPosition : topLeftBounds.left;
                int posY = isLandscape ? topLeftBounds.top : dividerPosition;
                SurfaceControl dividerSurface = new SurfaceControl.Builder(new SurfaceSession())
                        .setName("drag-dim:divider")
                        .setColorLayer()
                        .build();
                transaction.reparent(dividerSurface, mDragFullSurface)
                        .setLayer(dividerSurface, Integer.MAX_VALUE - 1)
                        .setWindowCrop(dividerSurface, width, height)
                        .setColor(dividerSurface, new float[]{0f, 0f, 0f})
                        .setPosition(dividerSurface, posX, posY)
                        .show(dividerSurface)
                        .apply();
                LogUtil.debugD(TAG, "createAndShowDividerPlaceHolder, bounds1=" + topLeftBounds
                        + ", isLandscape=" + isLandscape + ", dividerWidth=" + dividerSize
                        + ", posX=" + posX + ", posY=" + posY + ", dividerPosition=" + dividerPosition);
                return dividerSurface;
            }
            return null;
        }

        /**
         * Records the tips picture into a Picture and converts it to a hardware-backed bitmap,
         * then sets it as the surface buffer in sRGB. In split mode the picture has an opaque
         * black background and one enlarged replace icon on the dragged side. Otherwise it is
         * transparent with two icons on opposite edges.
         */
        private void drawTotalDimSurface(SurfaceControl.Transaction transaction, SurfaceControl surface,
                                         int width, int height) {
            Picture picture = new Picture();
            Canvas canvas = picture.beginRecording(width, height);
            if (mIsSplitMode) {
                canvas.drawColor(Color.BLACK);
            }
            Drawable tipsDrawable = mContext.getDrawable(mIsSplitMode
                    ? R.drawable.oplus_replace_split : R.drawable.oplus_zoom_to_split);
            // Icon size follows the shorter screen side in either orientation, e.g. 1080 * 0.042 =
            // 45 px, and 67 px after the 1.5 split-mode scale.
            int iconSize = (int) ((mScreenVerticalState ? mScreenWidth : mScreenHeight) * TIPS_RATIO);
            if (mIsSplitMode) {
                iconSize = (int) (iconSize * TIPS_SPLITMODE_SCALE);
            }
            Bitmap iconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            Canvas iconCanvas = new Canvas(iconBitmap);
            if (tipsDrawable != null) {
                tipsDrawable.setBounds(0, 0, iconCanvas.getWidth(), iconCanvas.getHeight());
                tipsDrawable.draw(iconCanvas);
            }
            if (!mIsSplitMode) {
                // tips on both sides of the screen
                if (mScreenVerticalState) {
                    // Portrait full mode centres one icon near the top (y = 2400 * 0.01775, about
                    // 42.6) and one near the bottom (2400 - 150.6 - 45, about 2204.4).
                    canvas.drawBitmap(iconBitmap, (mScreenWidth - iconSize) / 2,
                            mScreenHeight * TIPS_VERTICAL_YRATIO, null);
                    canvas.drawBitmap(iconBitmap, (mScreenWidth - iconSize) / 2,
                            mScreenHeight - mScreenHeight * TIPS_VERTICAL_BOTTOM_YRATIO - iconSize, null);
                } else {
                    float marginX = mScreenWidth * TIPS_HORIZONTAL_XRatio;
                    float marginY = mScreenHeight * TIPS_HORIZONTAL_YRatio;
                    canvas.drawBitmap(iconBitmap, marginX, marginY, null);
                    canvas.drawBitmap(iconBitmap, mScreenWidth - marginX - iconSize, marginY, null);
                }
            } else {
                // tip only on the side the drag is at
                if (mScreenVerticalState) {
                    float topMargin = mScreenHeight * TIPS_VERTICAL_YRATIO;
                    float bottomMargin = mScreenHeight * TIPS_VERTICAL_BOTTOM_YRATIO;
                    // The icon goes on the side the drag is at: above mTopDistance means top,
                    // anything else means bottom. The bottom offset uses the surface height
                    // because a split dim surface is only one pane tall.
                    if (mCurrentDragPosition.y < mTopDistance) {
                        canvas.drawBitmap(iconBitmap, (mScreenWidth - iconSize) / 2, topMargin, null);
                    } else {
                        canvas.drawBitmap(iconBitmap, (mScreenWidth - iconSize) / 2,
                                height - bottomMargin - iconSize, null);
                    }
                } else {
                    float marginX = mScreenWidth * TIPS_HORIZONTAL_XRatio;
                    float marginY = mScreenHeight * TIPS_HORIZONTAL_YRatio;
                    // Landscape split mode picks left or right by comparing the drag x with
                    // mLeftDistance. The right icon is placed from the surface width, so it sits
                    // inside the pane.
                    if (mCurrentDragPosition.x < mLeftDistance) {
                        canvas.drawBitmap(iconBitmap, marginX, marginY, null);
                    } else {
                        canvas.drawBitmap(iconBitmap, width - marginX - iconSize, marginY, null);
                    }
                }
            }
            picture.endRecording();
            transaction.setBuffer(surface,
                    GraphicBuffer.createFromHardwareBuffer(Bitmap.createBitmap(picture).getHardwareBuffer()));
            transaction.setColorSpace(surface, ColorSpace.get(ColorSpace.Named.SRGB));
        }

        /**
         * Builds the gesture surfaces in order: zoom dim, then split or full, then the total dim.
         * The transaction is applied and the task marked for split-to-zoom only when every step
         * returns true. resetAllState releases that mark with false.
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
            } else {
                if (!initialFullAnimationSurface()) {
                    return false;
                }
            }
            initialTotalAnimationSurface();
            mAnimationTransaction.apply();
            ReflectionHelper.OplusSplitScreenManager_maintainSplitToZoomTaskState(
                    mIsSplitMode ? mRootSplitId : mFullTaskId, true);
            return true;
        }

        /**
         * Captures the zoom window's top task, root leash, bounds and scale, then creates a
         * translucent dim child of that leash. The dim starts invisible at the top layer.
         */
        private boolean initialDragAnimationSurface() {
            mZoomTopTaskId = mStateManager.getTopVisibleTaskId();
            mDragZoomSurface = mStateManager.getRootLeash();

            //zoom status record
            mInitialZoomCrop.set(mStateManager.getCurrentBound());
            mInitialZoomScale = mStateManager.getCurrentScale();
            // The dim buffer is at least screen-sized, so it covers the window whether it is
            // larger or smaller than the display.
            mCurrentZoomDimCrop.set(0, 0, Math.max(mInitialZoomCrop.width(), mScreenWidth),
                    Math.max(mInitialZoomCrop.height(), mScreenHeight));
            // The inverse scale cancels the parent's zoom scale, e.g. window scale 0.6 gives a dim
            // scale of about 1.667, so the dim is drawn at screen pixel size.
            mCurrentZoomDimScale = 1f / mInitialZoomScale;
            mCurrentZoomDimAlpha = 0f;

            //zoom background
            mZoomDimSurface = new SurfaceControl.Builder(mSurfaceSession).setParent(mDragZoomSurface)
                    .setBufferSize(mCurrentZoomDimCrop.width(), mCurrentZoomDimCrop.height())
                    .setFormat(PixelFormat.TRANSLUCENT)
                    .setName("drag-dim:" + mStateManager.getZoomTaskInfo().taskId)
                    .setCallsite("initialDragAnimationSurface")
                    .setHidden(false)
                    .build();

            //zoom disable layer
            mAnimationTransaction
                    .setLayer(mZoomDimSurface, Integer.MAX_VALUE)
                    .setAlpha(mZoomDimSurface, mCurrentZoomDimAlpha);

            mAnimationTransaction
                    .setScale(
                            mZoomDimSurface, mCurrentZoomDimScale, mCurrentZoomDimScale);
            adjustDimPosition(mZoomDimSurface, mCurrentZoomDimScale,
                    mInitialZoomScale, mCurrentZoomDimCrop, mInitialZoomCrop,
                    mInitialZoomCrop, mAnimationTransaction);
            // Fails when the top task's info is gone. The dim surface is already built by this
            // point and is removed later in resetAnimationSurface.
            if (mStateManager.getChildTaskInfo(mZoomTopTaskId) == null) {
                return false;
            }

            initIconDimSurface(mAnimationTransaction, mCurrentZoomDimCrop.width(), mCurrentZoomDimCrop.height(), mZoomDimSurface,
                    getTopAppPackageName(mStateManager.getChildTaskInfo(mZoomTopTaskId)),
                    mContext.getResources().getConfiguration().uiMode, true);
            return true;
        }

        /**
         * Splits the screen into halves separated by the divider. With width 1080, height 2400 and
         * divider 24: left crop 0..528, right 552..1080, top 0..1188, bottom 1212..2400.
         * getDividePosition reads these crops.
         */
        private boolean initialFullAnimationSurface() {
            int dividerSize = mDividerSize;
            mInitialFullCrop.set(0, 0, mScreenWidth, mScreenHeight);
            mCurrentFullCrop.set(mInitialFullCrop);
            mCurrentFullDimCrop.set(mCurrentFullCrop);
            mLeftPosition = 0;
            mRightPosition = (mScreenWidth + dividerSize) / 2;
            mTopPosition = 0;
            mBottomPosition = (mScreenHeight + dividerSize) / 2;
            mFullLeftCrop.set(0, 0, (mScreenWidth - dividerSize) / 2, mScreenHeight);
            mFullRightCrop.set(mRightPosition, 0, mScreenWidth, mScreenHeight);
            mFullTopCrop.set(0, mTopPosition, mScreenWidth, (mScreenHeight - dividerSize) / 2);
            mFullBottomCrop.set(0, mBottomPosition, mScreenWidth, mScreenHeight);
            return false;
        }

        private boolean initialSplitAnimationSurface() {
            mRootSplitSurface = null;
            return false;
        }

        /**
         * Puts a container leash between the main pane surface and its top task surface and crops
         * the leash to the pane size. It also creates a pane-sized dim surface at alpha 0, drawn
         * with the tips picture, and makes this leash and dim the split animation target. Returns
         * false and builds nothing while the pane surface, top surface or top task info is
         * missing.
         */
        private boolean initialMainSurface() {
            mMainSurface = null;
            mMainTopSurface = null;
            // The pane rectangle is read twice; only its width and height are kept, so the leash
            // works in pane-local coordinates starting at 0,0.
            mMainLeashInitialRect.set(0, 0, mSplitScreenController.getMainRect().width(),
                    mSplitScreenController.getMainRect().height());
            mMainTopTaskInfo = null;
            mSplitDimAlpha = 0f;
            mSplitCornerRadius = 0f;
            mSplitLeashPosition.set(0, 0);

            if (mMainSurface == null || mMainTopSurface == null || mMainTopTaskInfo == null) {
                return false;
            }
            mMainTopLeashSurface = new SurfaceControl.Builder(mSurfaceSession)
                    .setContainerLayer()
                    .setName("main-leash")
                    .setHidden(false)
                    .setCallsite("initialMainSurface")
                    .build();
            mAnimationTransaction.reparent(mMainTopLeashSurface, mMainSurface)
                    .reparent(mMainTopSurface, mMainTopLeashSurface)
                    .setPosition(mMainTopLeashSurface, 0, 0)
                    .setWindowCrop(mMainTopLeashSurface, mMainLeashInitialRect);

            mMainDimSurface = new SurfaceControl.Builder(mSurfaceSession)
                    .setBufferSize(mMainLeashInitialRect.width(), mMainLeashInitialRect.height())
                    .setFormat(PixelFormat.TRANSLUCENT)
                    .setName("main-dim")
                    .setCallsite("initialMainSurface")
                    .setHidden(false)
                    .build();
            mTargetDimSurface = mMainDimSurface;
            mTargetLeashSurface = mMainTopLeashSurface;
            mInitialSplitCrop.set(0, 0, mMainLeashInitialRect.width(), mMainLeashInitialRect.height());
            mCurrentSplitCrop.set(mInitialSplitCrop);

            mAnimationTransaction
                    .reparent(mMainDimSurface, mMainSurface)
                    .setPosition(mMainDimSurface, 0, 0)
                    .setAlpha(mMainDimSurface, mSplitDimAlpha);

            drawTotalDimSurface(mAnimationTransaction, mMainDimSurface,
                    mMainLeashInitialRect.width(), mMainLeashInitialRect.height());
            return true;
        }

        /**
         * Same setup as initialMainSurface for the side pane. The last one of the two to succeed
         * becomes the split animation target.
         */
        private boolean initialSideSurface() {
            mSideSurface = null;
            mSideTopSurface = null;
            mSideLeashInitialRect.set(0, 0, mSplitScreenController.getSideRect().width(),
                    mSplitScreenController.getSideRect().height());
            mSideTopTaskInfo = null;
            mSplitDimAlpha = 0f;
            mSplitCornerRadius = 0f;
            mSplitLeashPosition.set(0, 0);

            if (mSideSurface == null || mSideTopSurface == null || mSideTopTaskInfo == null) {
                return false;
            }
            mSideTopLeashSurface = new SurfaceControl.Builder(mSurfaceSession)
                    .setContainerLayer()
                    .setName("side-leash")
                    .setHidden(false)
                    .setCallsite("initialSideSurface")
                    .build();
            mAnimationTransaction.reparent(mSideTopLeashSurface, mSideSurface)
                    .reparent(mSideTopSurface, mSideTopLeashSurface)
                    .setPosition(mSideTopLeashSurface, 0, 0)
                    .setWindowCrop(mSideTopLeashSurface, mSideLeashInitialRect);

            mSideDimSurface = new SurfaceControl.Builder(mSurfaceSession)
                    .setBufferSize(mSideLeashInitialRect.width(), mSideLeashInitialRect.height())
                    .setFormat(PixelFormat.TRANSLUCENT)
                    .setName("side-dim")
                    .setCallsite("initialSideSurface")
                    .setHidden(false)
                    .build();
            mTargetDimSurface = mSideDimSurface;
            mTargetLeashSurface = mSideTopLeashSurface;
            mInitialSplitCrop.set(0, 0, mSideLeashInitialRect.width(), mSideLeashInitialRect.height());
            mCurrentSplitCrop.set(mInitialSplitCrop);

            mAnimationTransaction
                    .reparent(mSideDimSurface, mSideSurface)
                    .setPosition(mSideDimSurface, 0, 0)
                    .setAlpha(mSideDimSurface, mSplitDimAlpha);

            drawTotalDimSurface(mAnimationTransaction, mSideDimSurface,
                    mSideLeashInitialRect.width(), mSideLeashInitialRect.height());
            return true;
        }

        /**
         * Despite its name, isLandSacpe is true when the height is greater, so the blur radius is
         * 10% of the longer side, e.g. 2400 * 0.1 = 240 px.
         */
        private void initialTotalAnimationSurface() {
            boolean isLandSacpe = mScreenHeight > mScreenWidth;
            int radius = (int) ((isLandSacpe ? mScreenHeight : mScreenWidth) * 0.1f);
            mTotalDimSurface = new SurfaceControl.Builder(mSurfaceSession)
                    .setBufferSize(mScreenWidth, mScreenHeight)
                    .setFormat(PixelFormat.TRANSLUCENT)
                    .setName("total-animation-dim")
                    .setCallsite("initialTotalAnimationSurface")
                    .setHidden(false)
                    .build();
            // Attaching to the default display area first lets the relative layer place this dim
            // directly beneath the split root or the full drag surface.
            mSplitScreenController.attachToDisplayArea(Display.DEFAULT_DISPLAY, mTotalDimSurface, mAnimationTransaction);
            mAnimationTransaction.setRelativeLayer(mTotalDimSurface, mIsSplitMode ? mRootSplitSurface : mDragFullSurface, -1);
            mAnimationTransaction
                    .setBackgroundBlurRadius(mTotalDimSurface, radius)
                    .setAlpha(mTotalDimSurface, 0.5f);
            // The surface is first filled black. In full mode the transparent tips picture is then
            // drawn on it, so the tips show over a half-alpha blur.
            initDimSurfaceBuffer(mAnimationTransaction, mTotalDimSurface, mScreenWidth, mScreenHeight, Color.BLACK);
            if (!mIsSplitMode) {
                drawTotalDimSurface(mAnimationTransaction, mTotalDimSurface, mScreenWidth, mScreenHeight);
            }
        }

        /**
         * Fades the full dim (full mode only) and the zoom dim from 1 to 0 over 200 ms. It then
         * clears the zoom top surface's corner radius and crop and finishes the gesture.
         */
        private void startHideDimAnimation() {
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float animatedValue = (float) animator.getAnimatedValue();
                    if (!mIsSplitMode && mFullDimSurface != null && mFullDimSurface.isValid()) {
                        mAnimationTransaction.setAlpha(mFullDimSurface, 1f - animatedValue);
                    }
                    if (mZoomDimSurface != null && mZoomDimSurface.isValid()) {
                        mAnimationTransaction.setAlpha(mZoomDimSurface, 1f - animatedValue).apply();
                    }
                }
            });
            animator.setDuration(200L);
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
                        mAnimationTransaction.setCornerRadius(mZoomTopSurface, 0f)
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
            animator.start();
        }

        @Override
        public void prepareToNormalAnimation() {
            Rect targetFinalRect = new Rect();
            Rect currentCrop = new Rect();
            if (mIsSplitMode) {
                targetFinalRect.set(mInitialSplitCrop);
                currentCrop.set(mCurrentSplitCrop);
            } else {
                targetFinalRect.set(mInitialFullCrop);
                currentCrop.set(mCurrentFullCrop);
            }
            startTransferToNormalAnimation(targetFinalRect, currentCrop);
        }

        @Override
        public void prepareZoomToSplitAnimation() {
            Rect fullStartCrop = new Rect();
            Point fullStartPosition = new Point();
            Rect splitFinalRect = new Rect();
            Point splitFinalPosition = new Point();
            if (mIsSplitMode) {
                // In split mode, states 5 and 9 target the left or top pane and 7 and 11 the right
                // or bottom one. mIsSideOnLeftOrTop maps each to the side or the main pane.
                if (mCurrentAnimationState == 5 || mCurrentAnimationState == 9) {
                    fullStartCrop.set(0, 0,
                            (mIsSideOnLeftOrTop ? mSideLeashInitialRect : mMainLeashInitialRect).width(),
                            (mIsSideOnLeftOrTop ? mSideLeashInitialRect : mMainLeashInitialRect).height());
                    fullStartPosition.set(
                            (mIsSideOnLeftOrTop ? mSplitScreenController.getSideRect()
                                    : mSplitScreenController.getMainRect()).left,
                            (mIsSideOnLeftOrTop ? mSplitScreenController.getSideRect()
                                    : mSplitScreenController.getMainRect()).top);
                    mTargetSurface = mIsSideOnLeftOrTop ? mSideSurface : mMainSurface;
                    mTargetLeashSurface = mIsSideOnLeftOrTop ? mSideTopLeashSurface : mMainTopLeashSurface;
                    mTargetDimSurface = mIsSideOnLeftOrTop ? mSideDimSurface : mMainDimSurface;
                } else if (mCurrentAnimationState == 7 || mCurrentAnimationState == 11) {
                    fullStartCrop.set(0, 0,
                            (mIsSideOnLeftOrTop ? mMainLeashInitialRect : mSideLeashInitialRect).width(),
                            (mIsSideOnLeftOrTop ? mMainLeashInitialRect : mSideLeashInitialRect).height());
                    fullStartPosition.set(
                            (mIsSideOnLeftOrTop ? mSplitScreenController.getMainRect()
                                    : mSplitScreenController.getSideRect()).left,
                            (mIsSideOnLeftOrTop ? mSplitScreenController.getMainRect()
                                    : mSplitScreenController.getSideRect()).top);
                    mTargetSurface = mIsSideOnLeftOrTop ? mMainSurface : mSideSurface;
                    mTargetLeashSurface = mIsSideOnLeftOrTop ? mMainTopLeashSurface : mSideTopLeashSurface;
                    mTargetDimSurface = mIsSideOnLeftOrTop ? mMainDimSurface : mSideDimSurface;
                }
            } else {
                // In full mode the full app starts in the half named by the state and the zoom
                // window ends in the opposite half, e.g. state 5 gives full start 0..528 and zoom
                // final at x = 552.
                if (mCurrentAnimationState == 5) {
                    fullStartCrop.set(0, 0, mFullLeftCrop.width(), mFullLeftCrop.height());
                    fullStartPosition.set(mFullLeftCrop.left, mFullLeftCrop.top);
                    splitFinalRect.set(0, 0, mFullRightCrop.width(), mFullRightCrop.height());
                    splitFinalPosition.set(mFullRightCrop.left, mFullRightCrop.top);
                } else if (mCurrentAnimationState == 7) {
                    fullStartCrop.set(0, 0, mFullRightCrop.width(), mFullRightCrop.height());
                    fullStartPosition.set(mFullRightCrop.left, mFullRightCrop.top);
                    splitFinalRect.set(0, 0, mFullLeftCrop.width(), mFullLeftCrop.height());
                    splitFinalPosition.set(mFullLeftCrop.left, mFullLeftCrop.top);
                } else if (mCurrentAnimationState == 9) {
                    fullStartCrop.set(0, 0, mFullTopCrop.width(), mFullTopCrop.height());
                    fullStartPosition.set(mFullTopCrop.left, mFullTopCrop.top);
                    splitFinalRect.set(0, 0, mFullBottomCrop.width(), mFullBottomCrop.height());
                    splitFinalPosition.set(mFullBottomCrop.left, mFullBottomCrop.top);
                } else if (mCurrentAnimationState == 11) {
                    fullStartCrop.set(0, 0, mFullBottomCrop.width(), mFullBottomCrop.height());
                    fullStartPosition.set(mFullBottomCrop.left, mFullBottomCrop.top);
                    splitFinalRect.set(0, 0, mFullTopCrop.width(), mFullTopCrop.height());
                    splitFinalPosition.set(mFullTopCrop.left, mFullTopCrop.top);
                }
            }
            // The zoom crop is the window's bounds times its scale, e.g. 1080x2400 at 0.5 gives
            // 540x1200, with a corner radius of 61 * 0.5 = 30.5.
            Rect startSplitCrop = new Rect(0, 0, (int) (mInitialZoomCrop.width() * mInitialZoomScale)
                    , (int) (mInitialZoomCrop.height() * mInitialZoomScale));
            mSplitScreenController.attachToDisplayArea(Display.DEFAULT_DISPLAY, mZoomTopSurface, mAnimationTransaction);
            mAnimationTransaction.setLayer(mZoomTopSurface, 30004);
            if (!mIsSplitMode) {
                // Keeps the full drag surface one layer under the zoom top surface, which now sits
                // at layer 30004 in the display area.
                mAnimationTransaction.setRelativeLayer(mDragFullSurface, mZoomTopSurface, -1);
            }
            mAnimationTransaction
                    .setPosition(mZoomTopSurface,
                            mStateManager.getCurrentScaleRect().left,
                            mStateManager.getCurrentScaleRect().top)
                    .setWindowCrop(mZoomTopSurface, startSplitCrop)
                    .setCornerRadius(mZoomTopSurface, 61f * mInitialZoomScale)
                    .reparent(mZoomDimSurface, mZoomTopSurface)
                    .setMatrix(mZoomDimSurface, 1f, 0, 0, 1f);
            adjustDimPosition(mZoomDimSurface, 1f,
                    1f, mCurrentZoomDimCrop, startSplitCrop,
                    mInitialZoomCrop, mAnimationTransaction);
            // The surface changes are applied before the state manager is told about the zoom task
            // change.
            mAnimationTransaction.apply();
            mStateManager.requestChangeZoomTask(4, false);
            startTransferToSplitAnimation(fullStartCrop, startSplitCrop, fullStartPosition, new Point(mStateManager.getCurrentScaleRect().left, mStateManager.getCurrentScaleRect().top),
                    splitFinalRect, mCurrentFullCrop, splitFinalPosition, mCurrentFullPosition);
        }

        @Override
        public void transferToNormal(int mark) {
            prepareToNormalAnimation();
        }

        @Override
        public void finishDragAnimationUnCheck() {
            if (mCurrentAnimationState != 0) {
                mMoveOverMode = mCurrentAnimationState;
                mCurrentAnimationState = 0;
                Slog.d(TAG, "finishGestureAnimation:" + mMoveOverMode);
                resetAnimationSurface();
                resetAllState();
            }
        }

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
            switch (mCurrentAnimationState) {
                case 2:
                case 3:
                    finishDragAnimationUnCheck();
                    break;
                case 5:
                case 7:
                case 9:
                case 11:
                    transferToSplit(mCurrentAnimationState);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void transferToSplit(int mark) {
            prepareZoomToSplitAnimation();
        }

        @Override
        public void startGestureAnimation() {
            if (mCurrentAnimationState == 0) {
                mCurrentAnimationState = 1;

                resetAllState();
                try {
                    initialDragAnimation();
                    vibrateWidthSpecilEffect(1);
                    Slog.d(TAG, "initialDragAnimation over:" + getDragState());
                    // If the finger lifted while the surfaces were being built, the gesture ends
                    // at once instead of animating.
                    if (getDragState()) {
                        finishDragAnimationUnCheck();
                    } else {
                        mCurrentAnimationState = 2;
                        int initalState;
                        // 9: top, 11: bottom, 5: left, 7: right
                        if (mScreenVerticalState) {
                            // The drag position picks the first edge state, e.g. portrait y = 100
                            // with a top edge of 156 gives 9. A position already back in the
                            // middle becomes 3, which finishes the gesture.
                            if (mCurrentDragPosition.y <= mTopDistance) {
                                initalState = 9;
                            } else if (mCurrentDragPosition.y >= mBottomDistance) {
                                initalState = 11;
                            } else {
                                initalState = 0;
                            }
                        } else {
                            if (mCurrentDragPosition.x <= mLeftDistance) {
                                initalState = 5;
                            } else if (mCurrentDragPosition.x >= mRightDistance) {
                                initalState = 7;
                            } else {
                                initalState = 0;
                            }
                        }

                        if (initalState == 0) {
                            Slog.d(TAG, "already move to over");
                            initalState = 3;
                        }

                        transferToState(initalState);
                    }
                } catch (Exception e) {
                    mCurrentAnimationState = 0;
                    Slog.e(TAG, "###drag zoom error:" + e);
                }
            }
        }

        @Override
        public void prepareTransferAnimation(int state) {
            mAnimationOperation.cancleCurrentAnimation();
            float targetFullDimAlpha = 0f;
            float targetFullCornerRaius = 0f;
            float targetSplitDimAlpha = 0f;
            float targetSplitCornerRaius = 0f;
            float targetZoomDimAlpha = 0f;
            boolean isMoveOverState = true;
            Point targetFullCurrentPosition = new Point();
            Point targetSplitCurrentPosition = new Point();
            // states 6, 8, 10 and 12 end in states 5, 7, 9 and 11
            switch (state) {
                case 6:
                    if (!mIsSplitMode) {
                        // State 6 moves the content right by the horizontal shift and state 8
                        // moves it left; state 10 moves it down by the vertical shift and state 12
                        // moves it up by the bottom shift.
                        targetFullCurrentPosition.set(getHorizontalShift(OplusDragZoomPhoneAnimationManager.this), 0);
                    } else {
                        targetSplitCurrentPosition.set(getHorizontalShift(OplusDragZoomPhoneAnimationManager.this), 0);
                    }
                    break;
                case 8:
                    if (!mIsSplitMode) {
                        targetFullCurrentPosition.set(-getHorizontalShift(OplusDragZoomPhoneAnimationManager.this), 0);
                    } else {
                        targetSplitCurrentPosition.set(-getHorizontalShift(OplusDragZoomPhoneAnimationManager.this), 0);
                    }
                    break;
                case 10:
                    if (!mIsSplitMode) {
                        targetFullCurrentPosition.set(0, getVerticalShift(OplusDragZoomPhoneAnimationManager.this));
                    } else {
                        targetSplitCurrentPosition.set(0, getVerticalShift(OplusDragZoomPhoneAnimationManager.this));
                    }
                    break;
                case 12:
                    if (!mIsSplitMode) {
                        targetFullCurrentPosition.set(0, -getVerticalShiftBottom(OplusDragZoomPhoneAnimationManager.this));
                    } else {
                        targetSplitCurrentPosition.set(0, -getVerticalShiftBottom(OplusDragZoomPhoneAnimationManager.this));
                    }
                    break;
                default:
                    isMoveOverState = false;
                    break;
            }
            if (isMoveOverState) {
                targetZoomDimAlpha = 1f;
                if (mIsSplitMode) {
                    targetSplitDimAlpha = 0.5f;
                    targetSplitCornerRaius = SPLIT_LEASH_CORNER;
                } else {
                    targetFullDimAlpha = 1f;
                    targetFullCornerRaius = 66f;
                }
            }
            // Progress is the largest normalised change among all properties: alphas over their
            // full range, corners over 66 or 44, and positions over mTotalShift. For example, a
            // zoom dim at 0 with target 1 gives 1.0, which is 150 ms.
            float animationFinalProgress = 0f;
            float dimAlphaDelta = Math.abs(targetZoomDimAlpha - mCurrentZoomDimAlpha);
            animationFinalProgress = animationFinalProgress > dimAlphaDelta ?
                    animationFinalProgress : dimAlphaDelta;
            float fullAlphaDelta = Math.abs(targetFullDimAlpha - mCurrentFullDimAlpha);
            animationFinalProgress = animationFinalProgress > fullAlphaDelta ?
                    animationFinalProgress : fullAlphaDelta;
            float fullCornerDelta = Math.abs(targetFullCornerRaius - mCurrentFullCorner) / 66f;
            animationFinalProgress = animationFinalProgress > fullCornerDelta ?
                    animationFinalProgress : fullCornerDelta;
            float fullXDelta = (float) (Math.abs(targetFullCurrentPosition.x
                    - mCurrentFullPosition.x))
                    / mTotalShift;
            float fullyDelta = (float) (Math.abs(targetFullCurrentPosition.y
                    - mCurrentFullPosition.y))
                    / mTotalShift;
            float fullPositionDelta = fullXDelta > fullyDelta ? fullXDelta : fullyDelta;
            animationFinalProgress = animationFinalProgress > fullPositionDelta ?
                    animationFinalProgress : fullPositionDelta;
            // Split alpha is measured against its 0.5 maximum, so moving from 0.25 to 0.5 counts
            // as progress 0.5.
            float splitAlphaDelta = Math.abs(targetSplitDimAlpha - mSplitDimAlpha) / 0.5f;
            animationFinalProgress = animationFinalProgress > splitAlphaDelta ?
                    animationFinalProgress : splitAlphaDelta;
            float splitCornerDelta = Math.abs(targetSplitCornerRaius - mSplitCornerRadius) / SPLIT_LEASH_CORNER;
            animationFinalProgress = animationFinalProgress > splitCornerDelta ?
                    animationFinalProgress : splitCornerDelta;
            float splitXDelta = (float) Math.abs(targetSplitCurrentPosition.x - mSplitLeashPosition.x)
                    / mTotalShift;
            float splitYDelta = (float) Math.abs(targetSplitCurrentPosition.y - mSplitLeashPosition.y)
                    / mTotalShift;
            float splitPositionDelta = splitXDelta > splitYDelta ? splitXDelta : splitYDelta;
            animationFinalProgress = animationFinalProgress > splitPositionDelta ?
                    animationFinalProgress : splitPositionDelta;

            // The operation gets copies, so later frame updates to the live positions do not
            // change these start points.
            Point temfullCurrentPosition = new Point(mCurrentFullPosition);
            Point tempSplitLeashPosition = new Point(mSplitLeashPosition);
            // Progress 0.375 (e.g. a top shift from 90 to 180 px over 240) gives 56 ms. A zero
            // duration means nothing needs to move, so the state settles straight away.
            int duration = (int) (150f * animationFinalProgress);
            if (duration != 0) {
                mAnimationOperation.prepareNextAnimation(
                        targetZoomDimAlpha, mCurrentZoomDimAlpha, dimAlphaDelta,
                        targetFullDimAlpha, mCurrentFullDimAlpha, fullAlphaDelta,
                        targetFullCornerRaius, mCurrentFullCorner, fullCornerDelta,
                        targetFullCurrentPosition, temfullCurrentPosition, fullPositionDelta,
                        targetSplitDimAlpha, mSplitDimAlpha, splitAlphaDelta,
                        targetSplitCornerRaius, mSplitCornerRadius, splitCornerDelta,
                        targetSplitCurrentPosition, tempSplitLeashPosition, splitPositionDelta,
                        animationFinalProgress, duration, state);
                mAnimationOperation.startNextAnimation();
            } else {
                // With no animation the transit state settles at once at state - 1. Landing on 3
                // finishes the gesture, matching the animation end listener.
                mCurrentAnimationState = state - 1;
                Slog.d(TAG, "not need animation mCurrentAnimationState=" + mCurrentAnimationState);
                if (mCurrentAnimationState == 3) {
                    finishDragAnimationUnCheck();
                }
            }
        }

        @Override
        public void resetAllState() {
            ReflectionHelper.OplusSplitScreenManager_maintainSplitToZoomTaskState(
                    mIsSplitMode ? mRootSplitId : mFullTaskId, false);
            //mode dtate record
            mIsSplitMode = false;
            mIsSideOnLeftOrTop = false;

            //zoom animation
            mDragZoomSurface = null;
            mZoomTopSurface = null;
            mZoomDimSurface = null;

            //zoom size and scale
            mInitialZoomCrop.setEmpty();
            mCurrentZoomDimCrop.setEmpty();
            mCurrentZoomDimScale = 0f;
            mInitialZoomScale = 0f;
            mCurrentZoomDimAlpha = 0f;

            //full animation surface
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
            mCurrentFullCorner = 0f;
            mCurrentFullDimAlpha = 0f;
            mTotalAinmationSurface = null;
            mTotalDimSurface = null;

            //split screen animation surface
            mRootSplitSurface = null;
            mTargetSurface = null;
            mTargetLeashSurface = null;
            mTargetDimSurface = null;
            mSideSurface = null;
            mSideDimSurface = null;
            mSideTopLeashSurface = null;
            mSideTopSurface = null;
            mSideLeashInitialRect.setEmpty();
            mSideTopTaskInfo = null;
            mMainSurface = null;
            mMainDimSurface = null;
            mMainTopLeashSurface = null;
            mMainTopSurface = null;
            mMainLeashInitialRect.setEmpty();
            mMainTopTaskInfo = null;

            //finish
            mFinishGestureAnimation = false;
            mMoveOverMode = -1;
        }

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
            // The split root is reattached to the display area before the total animation surface
            // above it is removed.
            if (mTotalAinmationSurface != null && mTotalAinmationSurface.isValid()) {
                if (mRootSplitSurface != null && mRootSplitSurface.isValid()) {
                    mSplitScreenController.attachToDisplayArea(Display.DEFAULT_DISPLAY, mRootSplitSurface, mAnimationTransaction);
                }

                mAnimationTransaction.remove(mTotalAinmationSurface);
            }
            if (mDragFullSurface != null && mDragFullSurface.isValid()) {
                if (mFullSurface != null && mFullSurface.isValid()) {
                    // the full surface is not restored after moving over to a split state
                    if (mMoveOverMode != 5
                            && mMoveOverMode != 7
                            && mMoveOverMode != 9
                            && mMoveOverMode != 11) {
                        mSplitScreenController.attachToDisplayArea(Display.DEFAULT_DISPLAY, mFullSurface, mAnimationTransaction);
                    }
                }
                mAnimationTransaction.remove(mDragFullSurface);
            }

            if (mSideTopLeashSurface != null && mSideTopLeashSurface.isValid()) {
                if (mSideTopSurface != null && mSideTopSurface.isValid()) {
                    // The side pane's task surface goes back to its pane unless the drop landed on
                    // the side pane: 5 or 9 when the side is left or top, 7 or 11 otherwise.
                    if ((!mIsSideOnLeftOrTop && mMoveOverMode != 7
                            && mMoveOverMode != 11)
                            || (mIsSideOnLeftOrTop && mMoveOverMode != 5
                            && mMoveOverMode != 9)) {
                        mAnimationTransaction.reparent(mSideTopSurface, mSideSurface);
                    }
                }
                mAnimationTransaction.remove(mSideTopLeashSurface);
            }
            if (mMainTopLeashSurface != null && mMainTopLeashSurface.isValid()) {
                // Main pane mirror of the side test; && binds tighter than ||, so each half is
                // read as one side-position case.
                if (mIsSideOnLeftOrTop && mMoveOverMode != 7
                        && mMoveOverMode != 11
                        || !mIsSideOnLeftOrTop && mMoveOverMode != 5
                        && mMoveOverMode != 9) {
                    mAnimationTransaction.reparent(mMainTopSurface, mMainSurface);
                }
                mAnimationTransaction.remove(mMainTopLeashSurface);
            }
            mAnimationTransaction.apply();
        }

        /**
         * Linearly interpolates the target leash crop from the current crop to the final crop and
         * its position toward the origin over 200 ms. Frames are applied only while the target
         * leash is valid, and the end finishes the gesture.
         */
        private void startTransferToNormalAnimation(Rect targerRect, Rect currentCrop) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
            final Rect normalFinalCrop = targerRect;
            final Rect currentNormalCrop = currentCrop;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float animatedValue = (float) animator.getAnimatedValue();
                    // Each edge moves in a straight line, e.g. crop left 97 toward 0 is at 48
                    // halfway through.
                    int nowLeft = (int) (currentNormalCrop.left + (normalFinalCrop.left - currentNormalCrop.left) * animatedValue);
                    int nowTop = (int) (currentNormalCrop.top + (normalFinalCrop.top - currentNormalCrop.top) * animatedValue);
                    int nowRight = (int) (currentNormalCrop.right + (normalFinalCrop.right - currentNormalCrop.right) * animatedValue);
                    int nowBottom = (int) (currentNormalCrop.bottom + (normalFinalCrop.bottom - currentNormalCrop.bottom) * animatedValue);
                    float nowLeashLeft, nowLeashTop;
                    if (mIsSplitMode) {
                        nowLeashLeft = mCurrentFullPosition.x + (0 - mCurrentFullPosition.x) * animatedValue;
                        nowLeashTop = mCurrentFullPosition.y + (0 - mCurrentFullPosition.y) * animatedValue;
                    } else {
                        nowLeashLeft = mSplitLeashPosition.x + (0 - mSplitLeashPosition.x) * animatedValue;
                        nowLeashTop = mSplitLeashPosition.y + (0 - mSplitLeashPosition.y) * animatedValue;
                    }
                    Rect nowCrop = new Rect(nowLeft, nowTop, nowRight, nowBottom);
                    if (mTargetLeashSurface != null && mTargetLeashSurface.isValid()) {
                        mAnimationTransaction.setWindowCrop(mTargetLeashSurface, nowCrop)
                                .setPosition(mTargetLeashSurface, nowLeashLeft, nowLeashTop);
                        mAnimationTransaction.apply();
                    }
                }
            });
            animator.setDuration(200L);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    Slog.d(TAG, "### startTransferToNormalAnimation Cancel");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //clean
                    Slog.d(TAG, "### startTransferToNormalAnimation end");
                    finishDragAnimationUnCheck();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    Slog.d(TAG, "### startTransferToNormalAnimation gestureStae:"
                            + mCurrentAnimationState);
                }
            });
            animator.start();
        }

        private void startTransferToSplitAnimation(Rect startFullCrop, Rect startSplitCrop
                , Point startFullPosition, Point startSplitPosition
                , Rect finalFullCrop, Rect finalSplitCrop
                , Point finalFullPosition, Point finalSplitPosition) {
        }

        private int getDividePosition() {
            // Returns the divider coordinate for the settled state: the top half's bottom (1188 in
            // the 1080x2400 example) for 9 and 11, and the left half's right (528) for 5 and 7. It
            // returns 0 in any other state.
            if (mCurrentAnimationState == 9 || mCurrentAnimationState == 11) {
                return mFullTopCrop.bottom;
            } else if (mCurrentAnimationState == 5 || mCurrentAnimationState == 7) {
                return mFullLeftCrop.right;
            }
            return 0;
        }

        /**
         * Runs the transfer animation for one recorder, writing each frame's values back into the
         * recorder so the next transfer starts where this one stopped.
         */
        public class OplusPhoneDragZoomAnimationOperation extends OplusDragZoomAnimationOperation {

            public OplusPhoneDragZoomAnimationOperation(OplusDragZoomAnimationStateRecorder recorder) {
                super(recorder);
            }

            /**
             * Each property takes a target, a start and a delta, and a property is only written on
             * frames when its delta is non-zero. The animator runs from 0 to
             * animationFinalProgress, and the end listener settles the recorder at state - 1.
             */
            public void prepareNextAnimation(float zoomTarget, float zoomStart, float zoomDelta,
                                             float fullDimAlphaTarget, float fullDimAlphaStart, float fullDimAlphaDelta,
                                             float fullCornerRadiusTarget, float fullCornerRadiusStart, float fullCornerRadiusDelta,
                                             Point fullPositionTarget, Point fullPositionStart, float fullPositionDelta,
                                             float splitDimAlphaTarget, float splitDimAlphaStart, float splitDimAlphaDelta,
                                             float splitCornerRadiusTarget, float splitCornerRadiusStart, float splitCornerRadiusDelta,
                                             Point splitPositionTarget, Point splitPositionStart, float splitPoisitonDelta,
                                             float animationFinalProgress, int duration, int state) {
                float targetValue = animationFinalProgress;
                mNextTransferAnimation = ValueAnimator.ofFloat(0, targetValue);
                mNextTransferAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // Dividing by the target turns the animated value into a 0..1 fraction, so
                        // every property reaches its target together however far the overall
                        // progress went.
                        float animatedValue = (float) animator.getAnimatedValue() / targetValue;
                        float value;
                        float currentValue;
                        if (zoomDelta != 0) {
                            value = (zoomTarget - zoomStart) * animatedValue + zoomStart;
                            mCurrentZoomDimAlpha = value;
                            mAnimationTransaction.setAlpha(mZoomDimSurface, value);
                        }
                        if (fullDimAlphaDelta != 0) {
                            value = (fullDimAlphaTarget - fullDimAlphaStart) * animatedValue + fullDimAlphaStart;
                            mCurrentFullDimAlpha = value;
                            mAnimationTransaction.setAlpha(mFullDimSurface, value);
                        }
                        if (fullCornerRadiusDelta != 0) {
                            currentValue = (fullCornerRadiusTarget - fullCornerRadiusStart) * animatedValue + fullCornerRadiusStart;
                            mCurrentFullCorner = currentValue;
                            mAnimationTransaction.setCornerRadius(mDragFullSurface, currentValue);
                        }
                        if (fullPositionDelta != 0) {
                            // Integer positions are interpolated from the start point. For
                            // example, a start of 0 and a target of 97 gives 48 at the halfway
                            // fraction.
                            int stepLeft = (int) ((fullPositionTarget.x - fullPositionStart.x) * animatedValue) + fullPositionStart.x;
                            int stepTop = (int) ((fullPositionTarget.y - fullPositionStart.y) * animatedValue) + fullPositionStart.y;
                            mCurrentFullPosition.set(stepLeft, stepTop);
                            mAnimationTransaction.setPosition(mDragFullSurface, stepLeft, stepTop);
                            int right = mInitialFullCrop.right;
                            int bottom = mInitialFullCrop.bottom;
                            int offsetLeft = 0;
                            int offsetRight = right;
                            int offsetTop = 0;
                            int offsetBottom = bottom;
                            // The crop keeps the shifted surface's visible part on screen. A step
                            // of +97 on a 1080-wide crop gives 0..983, and -97 gives 97..1080;
                            // vertical steps work the same way.
                            if (stepLeft < 0) {
                                offsetLeft = 0 - stepLeft;
                                offsetRight = right;
                            } else if (stepLeft > 0) {
                                offsetLeft = 0;
                                offsetRight = right - stepLeft;
                            }
                            if (stepTop < 0) {
                                offsetTop = 0 - stepTop;
                                offsetBottom = bottom;
                            } else if (stepTop > 0) {
                                offsetTop = 0;
                                offsetBottom = bottom - stepTop;
                            }
                            Rect currentElementCrop = new Rect(offsetLeft, offsetTop, offsetRight, offsetBottom);
                            mCurrentFullCrop.set(currentElementCrop);
                            mAnimationTransaction.setWindowCrop(mDragFullSurface, currentElementCrop);
                        }
                        if (splitCornerRadiusDelta != 0) {
                            currentValue = (splitCornerRadiusTarget - splitCornerRadiusStart) * animatedValue + splitCornerRadiusStart;
                            // The split values are stored through the static setters so the
                            // recorder's fields stay current for the next
                            // prepareTransferAnimation.
                            setSplitCornerRadius(OplusDragZoomPhoneAnimationStateRecorder.this, currentValue);
                            mAnimationTransaction.setCornerRadius(mTargetLeashSurface, currentValue);
                        }
                        if (splitDimAlphaDelta != 0) {
                            value = (splitDimAlphaTarget - splitDimAlphaStart) * animatedValue + splitDimAlphaStart;
                            setSplitDimAlpha(OplusDragZoomPhoneAnimationStateRecorder.this, value);
                            mAnimationTransaction.setAlpha(mTargetDimSurface, value);
                        }
                        if (splitPoisitonDelta != 0) {
                            int stepLeft = (int) ((splitPositionTarget.x - splitPositionStart.x) * animatedValue)
                                    + splitPositionStart.x;
                            int stepTop = (int) ((splitPositionTarget.y - splitPositionStart.y) * animatedValue)
                                    + splitPositionStart.y;
                            getSplitLeashPosition(OplusDragZoomPhoneAnimationStateRecorder.this).set(stepLeft, stepTop);
                            mAnimationTransaction.setPosition(mTargetLeashSurface, stepLeft, stepTop);
                            // The split leash is cropped against the pane's initial size, not the
                            // screen, using the same shift rule as the full surface.
                            int right = getInitialSplitCrop(OplusDragZoomPhoneAnimationStateRecorder.this).right;
                            int bottom = getInitialSplitCrop(OplusDragZoomPhoneAnimationStateRecorder.this).bottom;
                            int offsetLeft = 0;
                            int offsetRight = right;
                            int offsetTop = 0;
                            int offsetBottom = bottom;
                            if (stepLeft < 0) {
                                offsetLeft = 0 - stepLeft;
                                offsetRight = right;
                            } else if (stepLeft > 0) {
                                offsetLeft = 0;
                                offsetRight = right - stepLeft;
                            }
                            if (stepTop < 0) {
                                offsetTop = 0 - stepTop;
                                offsetBottom = bottom;
                            } else if (stepTop > 0) {
                                offsetTop = 0;
                                offsetBottom = bottom - stepTop;
                            }
                            Rect currentElementCrop = new Rect(offsetLeft, offsetTop, offsetRight, offsetBottom);
                            getCurrentSplitCrop(OplusDragZoomPhoneAnimationStateRecorder.this).set(currentElementCrop);
                            mAnimationTransaction.setWindowCrop(mTargetLeashSurface, currentElementCrop);
                        }
                        // Applies one transaction per frame so all changed properties appear
                        // together.
                        mAnimationTransaction.apply();
                    }
                });
                mNextTransferAnimation.setDuration(duration);
                mNextTransferAnimation.setInterpolator(new LinearInterpolator());
                mNextTransferAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        Slog.d(TAG, "### transferAnimation Cancel:" + state);
                        // The cancel flag stops the end listener from settling the state, because
                        // a newer transfer has taken over.
                        OplusDragZoomPhoneAnimationStateRecorder.this.mCancleCurrentAnimation = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Slog.d(TAG, "### animation end to:" + state);
                        // On a normal end the transit state settles at state - 1. State 3 finishes
                        // the gesture. If the finger has already lifted on an edge state, the
                        // split starts here, because finishGestureAnimation returned early while
                        // this animation ran.
                        if (!OplusDragZoomPhoneAnimationStateRecorder.this.mCancleCurrentAnimation) {
                            Slog.d(TAG, "### transferAnimation normal end to:" + (state - 1));
                            setCurrentAnimationState(state - 1);
                            if (mCurrentAnimationState == 3) {
                                finishDragAnimationUnCheck();
                            } else if (getDragState() && (mCurrentAnimationState == 5
                                    || mCurrentAnimationState == 7
                                    || mCurrentAnimationState == 9
                                    || mCurrentAnimationState == 11)) {
                                transferToSplit(mCurrentAnimationState);
                            }
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        Slog.d(TAG, "### transferAnimation start:" + state + " gestureStae:"
                                + mCurrentAnimationState);
                        // If the gesture was reset to idle before this start, the animation is
                        // treated as cancelled so its end does not change the state.
                        if (mCurrentAnimationState == 0) {
                            onAnimationCancel(null);
                        }
                    }
                });
            }
        }
    }
}
