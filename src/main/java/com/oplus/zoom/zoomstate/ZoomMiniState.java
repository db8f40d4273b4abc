/*
 * Runs the mini zoom window state: it picks where the window's scaled rect sits, snapping it
 * against a margin inset from the screen edges, and builds the enter animation for each transit
 * code. onEnter first records positions that other paths read later. It stores the entry position
 * for getZoomWindowAnimInfo's transit 200 case and the zoom-state position used to restore zoom.
 * It then posts a delayed tips runnable on the main executor. The display change, orientation
 * change and rotation handlers each rebuild the position from defaults or remapped values and
 * clear the stored zoom-restore position. Touch input goes to a mini pointer handler bound to this
 * state.
 */
package com.oplus.zoom.zoomstate;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.common.ShellExecutor;
import com.android.wm.shell.common.SyncTransactionQueue;
import com.oplus.zoom.animation.ZoomAnimationInfo;
import com.oplus.zoom.animation.ZoomAnimationUtils;
import com.oplus.zoom.common.LogD;
import com.oplus.zoom.common.ZoomDCSManager;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomParameterHelper;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.pointerhandler.ZoomMiniPointerHandler;

public class ZoomMiniState extends ZoomBaseState {
    /**
     * Set by onEnter only for transit 200 when the previous state is a scale state that itself
     * came from a mini state; case 200 of getZoomWindowAnimInfo reads it, so onEnter must run
     * before that animation is built.
     */
    private ZoomPositionInfo mPositionInfoRestoreForScale;
    private boolean mIsNeedShowGestureTips;
    private static final int SHOW_TIPS_DELAY = 600;
    private final ShellExecutor mMainExecutor;

    /**
     * Posted by onEnter after SHOW_TIPS_DELAY ms. It reads the position and gesture-tips flag when
     * it runs, not when posted, so changes made in between are shown; onRotateDisplay and
     * removeTipsRunnable cancel it.
     */
    Runnable tipsRunnable = new Runnable() {

        @Override
        public void run() {
            mZoomStateManager.getUiManager().showTipsOnZoomWindowShow(getZoomPositionInfo(), true,
                    isNeedShowGestureTips(ZoomMiniState.this));
        }
    };

    /**
     * Binds a mini pointer handler to this instance and tags the state with id 2.
     */
    public ZoomMiniState(ZoomStateManager zoomStateManager, SyncTransactionQueue transactionQueue,
            ShellExecutor mainExecutor) {
        super(zoomStateManager, transactionQueue);
        mPointerHandler = new ZoomMiniPointerHandler(this);
        mStateId = 2;
        mMainExecutor = mainExecutor;
    }

    public static boolean isNeedShowGestureTips(ZoomMiniState miniState) {
        return miniState.mIsNeedShowGestureTips;
    }

    /**
     * A null position falls back to the default mini position for the current orientation as is,
     * while a given position is first snapped by getAdjustedPosition.
     */
    private void initPositionInfo(ZoomPositionInfo positionInfo) {
        if (positionInfo != null) {
            setZoomPositionInfo(getAdjustedPosition(positionInfo));
        } else {
            setZoomPositionInfo(ZoomParameterHelper.getInstance()
                                        .getDefaultMiniPositionInfo(mZoomStateManager.isLandScape()));
        }
    }

    /**
     * A rect that only touches an edge counts as off screen, e.g. right == 0 or left ==
     * screenWidth.
     */
    private boolean isOutScreen(Rect newDir) {
        return newDir.right <= 0 || newDir.left >= ZoomDisplayController.getInstance().getScreenWidth()
                || newDir.bottom <= 0 || newDir.top >= ZoomDisplayController.getInstance().getScreenHeight();
    }

    private void storePositionInfoForScaleIfNeed(ZoomBaseState lastState, ZoomPositionInfo positionInfo,
            int transit) {
        if (lastState.isScaleState() && lastState.getLastState(true).isMiniState()
                && transit == 200) {
            mPositionInfoRestoreForScale = positionInfo;
        }
    }

    /**
     * Records the zoom position to restore from the last state if it is a zoom state, or from the
     * state behind a scale state if that one is zoom; otherwise the stored value is left
     * unchanged.
     */
    private void storePositionInfoForZoomIfNeed(ZoomBaseState lastState) {
        if (lastState.isZoomState()) {
            setPositionInfoRestoreForZoom(lastState.getZoomPositionInfo());
        } else if (lastState.isScaleState()) {
            ZoomBaseState state = lastState.getLastState(true);
            if (state.isZoomState()) {
                setPositionInfoRestoreForZoom(state.getZoomPositionInfo());
            }
        }
    }

    @Override
    public ZoomPositionInfo getAdjustedPosition(ZoomPositionInfo positionInfo) {
        if (positionInfo.getScale() == 0) {
            LogD.d(TAG, "getAdjustedPosition position is null, use default");
            return ZoomParameterHelper.getInstance()
                    .getDefaultZoomPositionInfo(mZoomStateManager.isLandScape());
        }
        Rect resultDir = positionInfo.getScaleRect();
        float scale = positionInfo.getScale();
        if (resultDir.isEmpty() || isOutScreen(resultDir)) {
            LogD.d(TAG, "getAdjustedPosition position is null, use default");
            return ZoomParameterHelper.getInstance()
                    .getDefaultZoomPositionInfo(mZoomStateManager.isLandScape());
        }
        Rect newDir = new Rect(positionInfo.getScaleRect());
        final int screenWidth = ZoomDisplayController.getInstance().getScreenWidth();
        final int screenHeight = ZoomDisplayController.getInstance().getScreenHeight();
        int oldWidth = resultDir.width();
        int oldHeight = resultDir.height();

        final int outOfLRLimit = ZoomParameterHelper.getInstance().getLeftRightLimitInMini();
        final int outOfTBLimit = ZoomParameterHelper.getInstance().getTopBottomLimitInMini();
        // Screen inset by the left/right limit on both sides and the top/bottom limit on top and
        // bottom; the window is pinned to one of its edges.
        Rect limitRegion = new Rect(outOfLRLimit, outOfTBLimit,
                screenWidth - outOfLRLimit, screenHeight - outOfTBLimit);
        // Overflowing the left margin pins the left edge, and also pins the top or bottom edge
        // when that overflows too, so a corner overflow lands in the corner.
        if (resultDir.left < outOfLRLimit) {
            if (resultDir.top < outOfTBLimit) {
                newDir.left = outOfLRLimit;
                newDir.top = outOfTBLimit;
                newDir.right = outOfLRLimit + oldWidth;
                newDir.bottom = outOfTBLimit + oldHeight;
            } else if (resultDir.bottom > limitRegion.bottom) {
                newDir.left = outOfLRLimit;
                newDir.bottom = limitRegion.bottom;
                newDir.right = outOfLRLimit + oldWidth;
                newDir.top = limitRegion.bottom - oldHeight;
            } else {
                newDir.left = outOfLRLimit;
                newDir.right = outOfLRLimit + oldWidth;
            }
        } else if (resultDir.right > limitRegion.right) {
            if (resultDir.top < outOfTBLimit) {
                newDir.right = limitRegion.right;
                newDir.top = outOfTBLimit;
                newDir.left = limitRegion.right - oldWidth;
                newDir.bottom = outOfTBLimit + oldHeight;
            } else if (resultDir.bottom > limitRegion.bottom) {
                newDir.right = limitRegion.right;
                newDir.bottom = limitRegion.bottom;
                newDir.left = limitRegion.right - oldWidth;
                newDir.top = limitRegion.bottom - oldHeight;
            } else {
                newDir.right = limitRegion.right;
                newDir.left = limitRegion.right - oldWidth;
            }
        } else {
            // Horizontally inside the margins, the rect snaps to whichever limit edge is nearest,
            // and ties go to left, then top, then right, then bottom. Vertical overflow leaves a
            // negative distance, which then wins the minimum.
            int disToLeft = resultDir.left - limitRegion.left;
            int disToRight = limitRegion.right - resultDir.right;
            int disToTop = resultDir.top - limitRegion.top;
            int disToBottom = limitRegion.bottom - resultDir.bottom;
            // Example with a 1080x2400 screen, limits 20/40 and rect (100,500,400,1000): distances
            // are left 80, right 660, top 460, bottom 1360, so the rect moves to left 20, right
            // 320.
            int disTemp = Math.min(Math.min(disToLeft, disToRight), Math.min(disToTop, disToBottom));
            if (disTemp == disToLeft) {
                // adjust to left
                newDir.left = limitRegion.left;
                newDir.right = limitRegion.left + oldWidth;
            } else if (disTemp == disToTop) {
                newDir.top = limitRegion.top;
                newDir.bottom = limitRegion.top + oldHeight;
            } else if (disTemp == disToRight) {
                newDir.right = limitRegion.right;
                newDir.left = limitRegion.right - oldWidth;
            } else {
                newDir.bottom = limitRegion.bottom;
                newDir.top = limitRegion.bottom - oldHeight;
            }

        }
        LogD.d(TAG, "getAdjustedPosition newPos = " + newDir + ", newScale = " + scale);
        return new ZoomPositionInfo(newDir, scale);
    }

    @Override
    public ZoomAnimationInfo getZoomWindowAnimInfo() {
        Rect fromRect = null;
        Rect toRect = null;
        float fromAlpha = 1.0f;
        float toAlpha = 1.0f;
        float fromScale = 1.0f;
        float toScale = 1.0f;
        switch (mTransit) {
            // Grows in place from zero scale and zero alpha.
            case 101:
                toRect = getCurrentScaleRect();
                fromRect = getCurrentScaleRect();
                fromAlpha = 0.f;
                fromScale = 0.0f;
                toScale = getCurrentScale();
                break;
            // Starts from the previous state's current rect and scale.
            case 201:
                fromRect = getLastState(false).getCurrentScaleRect();
                toRect = getCurrentScaleRect();
                fromScale = getLastState(false).getCurrentScale();
                toScale = getCurrentScale();
                break;
            case 200:
                toRect = getCurrentScaleRect();
                fromRect = mPositionInfoRestoreForScale.getScaleRect();
                if (fromRect.equals(toRect)) {
                    return null;
                }
                fromScale = mPositionInfoRestoreForScale.getScale();
                toScale = getCurrentScale();
                break;
            // Starts from the float handle region at factor 0.5 around the target rect, at half
            // the current scale.
            case 103:
                toRect = getCurrentScaleRect();
                fromRect = mZoomStateManager.getUiManager()
                        .getFloatHandleRegion(toRect, 0.5f);
                fromScale = getCurrentScale() * 0.5f;
                toScale = getCurrentScale();
                break;
            default:
                return null;
        }
        return new ZoomAnimationInfo.Builder().setType(mTransit)
                .setStartScale(fromScale)
                .setFinishScale(toScale)
                .setStartRect(fromRect)
                .setFinishRect(toRect)
                .setStartAlpha(fromAlpha)
                .setFinishAlpha(toAlpha)
                .setDuration(300L)
                .setInterpolator(new ZoomAnimationUtils.CubicEaseOutInterpolator())
                .build();
    }

    @Override
    public boolean isMiniState() {
        return true;
    }

    @Override
    public void onDisplayChanged(int changeType) {
        ZoomPositionInfo positionInfo;
        boolean isMecDockChange = (changeType & 1) != 0;
        if (!isMecDockChange && !mZoomStateManager.isLandScape()) {
            positionInfo = mZoomStateManager.getZoomDisplaySwitchHelper()
                    .getZoomPositionWhenDisplayChanged(getZoomPositionInfo(),
                            mZoomStateManager.getCurrentBound());

        } else {
            positionInfo = ZoomParameterHelper.getInstance()
                    .getDefaultMiniPositionInfo(mZoomStateManager.isLandScape());
        }
        setZoomPositionInfo(getAdjustedPosition(positionInfo));
        setPositionInfoRestoreForZoom(null);
        super.onDisplayChanged(changeType);
    }

    @Override
    public void onEnter(ZoomBaseState lastState, ZoomPositionInfo positionInfo, int transit,
                        boolean isNeedShowGestureTips) {
        mLastState = lastState;
        mTransit = transit;
        storePositionInfoForScaleIfNeed(lastState, positionInfo, transit);
        initPositionInfo(positionInfo);
        storePositionInfoForZoomIfNeed(lastState);
        mZoomStateManager.notifyZoomDecorChange(1);
        mIsNeedShowGestureTips = isNeedShowGestureTips;
        mMainExecutor.executeDelayed(tipsRunnable, SHOW_TIPS_DELAY);
        super.onEnter(lastState, positionInfo, transit, isNeedShowGestureTips);

        // dcs data
        LogD.d("ZoomDCSManager", "last state : "
                + mZoomStateManager.stateToString(getLastState(true).getStateId()));
        // Analytics: reports leaving the zoom window when getLastState(true) is a zoom state and
        // getLastState(false) is a scale state, and reports starting the mini window unless
        // getLastState(true) is already mini.
        if (getLastState(true).isZoomState() && getLastState(false).isScaleState()) {
            ZoomDCSManager.getInstance().onExitZoomWindow(mZoomStateManager.getZoomTaskInfo().taskId);
        }
        if (!getLastState(true).isMiniState()) {
            ZoomDCSManager.getInstance().onStartMiniZoomWindow(mZoomStateManager.getZoomTaskInfo().taskId);
        }
    }

    @Override
    public void onExit(ZoomBaseState newState) {
        setPositionInfoRestoreForZoom(null);
        mPointerHandler.clearState();
        super.onExit(newState);
    }

    @Override
    public boolean onInputEvent(MotionEvent event, int displayId) {
        return mPointerHandler.onInputEvent(event, displayId);
    }

    @Override
    public void onOrientationChanged() {
        ZoomPositionInfo newPositionInfo = ZoomParameterHelper.getInstance()
                .getDefaultMiniPositionInfo(mZoomStateManager.isLandScape());
        ZoomPositionInfo oldPositionInfo = getZoomPositionInfo();
        // keep the old top-left corner with the new default size
        Rect newScaleRect = newPositionInfo.getScaleRect();
        Rect oldScaleRect = oldPositionInfo.getScaleRect();
        newScaleRect.offsetTo(oldScaleRect.left, oldScaleRect.top);
        newPositionInfo.setScaleRect(newScaleRect);
        // Keeping the old corner with a new size can push the rect past the margins, so it is
        // snapped again here.
        setZoomPositionInfo(getAdjustedPosition(newPositionInfo));
        setPositionInfoRestoreForZoom(null);
        getZoomStateManager().getUiManager().hideAllTipsView();
    }

    @Override
    public void onRotateDisplay(boolean isClockwise, WindowContainerTransaction wct) {
        // Takes the rotation-direction default unsnapped and cancels any pending tips before the
        // base rotation handling.
        setZoomPositionInfo(ZoomParameterHelper.getInstance()
                .getDefaultMiniPositionInfo(mZoomStateManager.isLandScape(), isClockwise));
        setPositionInfoRestoreForZoom(null);
        getZoomStateManager().getUiManager().hideAllTipsView();
        if (mMainExecutor.hasCallback(tipsRunnable)) {
            mMainExecutor.removeCallbacks(tipsRunnable);
        }
        super.onRotateDisplay(isClockwise, wct);
    }

    /**
     * Lets other callers cancel a pending tips runnable; it does nothing when none is queued.
     */
    public void removeTipsRunnable() {
        if (mMainExecutor != null && tipsRunnable != null && mMainExecutor.hasCallback(tipsRunnable)) {
            mMainExecutor.removeCallbacks(tipsRunnable);
        }
    }
}
