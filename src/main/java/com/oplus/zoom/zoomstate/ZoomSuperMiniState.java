/*
 * Runs the super-mini window state (state id 5), a small window kept against a screen edge.
 * onEnter positions it, using getAdjustedPosition for a supplied position and the super-mini
 * default otherwise, and saves the zoom window position to return to. It also signals decor change
 * 11 and reports the transition to ZoomDCSManager. getAdjustedPosition snaps the window to the
 * nearest edge inside fixed margins without changing its size, and display, orientation and
 * rotation handlers recompute the position and drop the saved zoom position. Only transit 201 gets
 * an animation.
 */
package com.oplus.zoom.zoomstate;

import android.graphics.Rect;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.common.SyncTransactionQueue;
import com.oplus.zoom.animation.ZoomAnimationInfo;
import com.oplus.zoom.animation.ZoomAnimationUtils;
import com.oplus.zoom.common.LogD;
import com.oplus.zoom.common.ZoomDCSManager;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomParameterHelper;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.feature.ZoomGlobalDragAnimController;

public class ZoomSuperMiniState extends ZoomBaseState {
    private final ZoomGlobalDragAnimController mGlobalDragAnimController;

    public ZoomSuperMiniState(ZoomStateManager zoomStateManager, SyncTransactionQueue syncQueue) {
        super(zoomStateManager, syncQueue);
        this.mGlobalDragAnimController = new ZoomGlobalDragAnimController(zoomStateManager.getContext(), this);
        this.mStateId = 5;
    }

    private void initPositionInfo(ZoomPositionInfo zoomPositionInfo) {
        if (zoomPositionInfo != null) {
            setZoomPositionInfo(getAdjustedPosition(zoomPositionInfo));
        } else {
            ZoomPositionInfo newPos = ZoomParameterHelper.getInstance().getDefaultSuperMiniPositionInfo(this.mZoomStateManager.isLandScape());
            setZoomPositionInfo(newPos);
        }
    }

    /**
     * A zoom predecessor gives its own position; a scale predecessor is looked through to the
     * state before it, which must be a zoom state. Any other predecessor saves nothing.
     */
    private void storePositionInfoForZoomIfNeed(ZoomBaseState lastState) {
        if (lastState.isZoomState()) {
            setPositionInfoRestoreForZoom(lastState.getZoomPositionInfo());
        } else if (lastState.isScaleState()) {
            ZoomBaseState zoomSta = lastState.getLastState(true);
            if (zoomSta.isZoomState()) {
                setPositionInfoRestoreForZoom(zoomSta.getZoomPositionInfo());
            }
        }
    }

    @Override // com.oplus.zoom.zoomstate.ZoomBaseState
    public ZoomPositionInfo getAdjustedPosition(ZoomPositionInfo zoomPositionInfo) {
        ZoomPositionInfo adjustedPosInfo;
        if (zoomPositionInfo.getScale() != 0.0f && !zoomPositionInfo.getScaleRect().isEmpty()) {
            Rect posOri = zoomPositionInfo.getScaleRect();
            float scale = zoomPositionInfo.getScale();
            Rect newPos = new Rect(posOri);
            int displayWidth = ZoomDisplayController.getInstance().getScreenWidth();
            int displayHeight = ZoomDisplayController.getInstance().getScreenHeight();
            int width = posOri.width();
            int height = posOri.height();
            int limitLeftRight = ZoomParameterHelper.getInstance().getLeftRightLimitInSuperMini();
            int limitTopBottom = ZoomParameterHelper.getInstance().getTopBottomLimitInSuperMini();
            LogD.d(TAG, "getAdjustedPosition position oriPos = " + posOri);
            // For example, with margins 24 and 100 on a 1080x2400 display, a 300x500 rect at (10,
            // 50) is past the left and top margins and becomes (24, 100, 324, 600).
            if (posOri.left < limitLeftRight) {
                if (posOri.top < limitTopBottom) {
                    newPos.left = limitLeftRight;
                    newPos.top = limitTopBottom;
                    newPos.right = limitLeftRight + width;
                    newPos.bottom = height + limitTopBottom;
                } else if (posOri.bottom > displayHeight - limitTopBottom) {
                    newPos.left = limitLeftRight;
                    newPos.bottom = displayHeight - limitTopBottom;
                    newPos.right = limitLeftRight + width;
                    newPos.top = newPos.bottom - height;
                } else {
                    newPos.left = limitLeftRight;
                    newPos.right = limitLeftRight + width;
                }
            } else if (posOri.right > displayWidth - limitLeftRight) {
                if (posOri.top < limitTopBottom) {
                    newPos.right = displayWidth - limitLeftRight;
                    newPos.top = limitTopBottom;
                    newPos.left = newPos.right - width;
                    newPos.bottom = height + limitTopBottom;
                } else if (posOri.bottom > displayHeight - limitTopBottom) {
                    newPos.right = displayWidth - limitLeftRight;
                    newPos.bottom = displayHeight - limitTopBottom;
                    newPos.left = newPos.right - width;
                    newPos.top = newPos.bottom - height;
                } else {
                    newPos.right = displayWidth - limitLeftRight;
                    newPos.left = newPos.right - width;
                }
            } else {
                int disLeft = posOri.left - limitLeftRight;
                int disRight = (displayWidth - limitLeftRight) - posOri.right;
                int disTop = posOri.top - limitTopBottom;
                int disBottom = (displayHeight - limitTopBottom) - posOri.bottom;
                // For example, a 300x500 rect at (400, 1700) on 1080x2400 with margins 24/100
                // gives distances 376, 356, 1600 and 100, so it snaps down to bottom 2300, top
                // 1800.
                int disMinTemp = Math.min(Math.min(disLeft, disRight), Math.min(disTop, disBottom));
                if (disMinTemp == disLeft) {
                    newPos.left = limitLeftRight;
                    newPos.right = limitLeftRight + width;
                } else if (disMinTemp == disTop) {
                    newPos.top = limitTopBottom;
                    newPos.bottom = height + limitTopBottom;
                } else if (disMinTemp == disRight) {
                    newPos.right = displayWidth - limitLeftRight;
                    newPos.left = newPos.right - width;
                } else {
                    newPos.bottom = displayHeight - limitTopBottom;
                    newPos.top = newPos.bottom - height;
                }
            }
            adjustedPosInfo = new ZoomPositionInfo(newPos, scale);
        } else {
            LogD.d(TAG, "getAdjustedPosition position is null, use default");
            adjustedPosInfo = ZoomParameterHelper.getInstance().getDefaultZoomPositionInfo(this.mZoomStateManager.isLandScape());
        }
        return adjustedPosInfo;
    }

    @Override // com.oplus.zoom.zoomstate.ZoomBaseState
    public ZoomAnimationInfo getZoomWindowAnimInfo() {
        Rect startRect;
        Rect endRect;
        float startScale;
        float endScale;
        float startAlpha;
        float endAlpha;
        switch (this.mTransit) {
            case 201:
                startRect = getLastState(false).getCurrentScaleRect();
                endRect = getCurrentScaleRect();
                startScale = getLastState(false).getCurrentScale();
                endScale = getCurrentScale();
                startAlpha = 1.0f;
                endAlpha = 1.0f;
                break;
            default:
                return null;
        }
        LogD.d(TAG, "ZoomSuperMiniState getZoomWindowAnimInfo endRect = " + endRect + ", endScale = " + endScale);
        return new ZoomAnimationInfo.Builder().setType(this.mTransit).setStartScale(startScale).setFinishScale(endScale).setStartRect(startRect).setFinishRect(endRect).setStartAlpha(startAlpha).setFinishAlpha(endAlpha).setDuration(300).setInterpolator(new ZoomAnimationUtils.CubicEaseOutInterpolator()).build();
    }

    @Override // com.oplus.zoom.zoomstate.ZoomBaseState
    public boolean isMiniState() {
        return false;
    }

    @Override // com.oplus.zoom.zoomstate.ZoomBaseState
    public void onDisplayChanged(int zoomPositionChangeStatu) {
        // Bit 1 of the status or landscape resets to the default super-mini position; otherwise the
        // position is carried to the new display.
        if ((zoomPositionChangeStatu & 1) != 0 || this.mZoomStateManager.isLandScape()) {
            ZoomPositionInfo newPos = ZoomParameterHelper.getInstance().getDefaultSuperMiniPositionInfo(this.mZoomStateManager.isLandScape());
            setZoomPositionInfo(getAdjustedPosition(newPos));
        } else {
            ZoomPositionInfo newPos2 = this.mZoomStateManager.getZoomDisplaySwitchHelper().getZoomPositionWhenDisplayChanged(getZoomPositionInfo(), this.mZoomStateManager.getCurrentBound());
            ZoomPositionInfo adjustedPos = getAdjustedPosition(newPos2);
            setZoomPositionInfo(adjustedPos);
        }
        // The saved zoom position is cleared here, as in onExit, onOrientationChanged and
        // onRotateDisplay.
        setPositionInfoRestoreForZoom(null);
        super.onDisplayChanged(zoomPositionChangeStatu);
    }

    @Override // com.oplus.zoom.zoomstate.ZoomBaseState
    public void onEnter(ZoomBaseState lastState, ZoomPositionInfo zoomPositionInfo, int transit, boolean shouldShowTips) {
        this.mLastState = lastState;
        this.mTransit = transit;
        initPositionInfo(zoomPositionInfo);
        storePositionInfoForZoomIfNeed(lastState);
        this.mZoomStateManager.notifyZoomDecorChange(11);
        super.onEnter(lastState, zoomPositionInfo, transit, shouldShowTips);
        // An exit from the zoom window is reported only when getLastState(true) is a zoom state
        // and the direct predecessor from getLastState(false) is a scale state.
        if (getLastState(true).isZoomState() && getLastState(false).isScaleState()) {
            ZoomDCSManager.getInstance().onExitZoomWindow(this.mZoomStateManager.getZoomTaskInfo().taskId);
        }
        // A mini window start is reported unless getLastState(true) is a mini state.
        if (!getLastState(true).isMiniState()) {
            ZoomDCSManager.getInstance().onStartMiniZoomWindow(this.mZoomStateManager.getZoomTaskInfo().taskId);
        }
    }

    @Override // com.oplus.zoom.zoomstate.ZoomBaseState
    public void onExit(ZoomBaseState toState) {
        setPositionInfoRestoreForZoom(null);
        super.onExit(toState);
    }

    @Override // com.oplus.zoom.zoomstate.ZoomBaseState
    public void onGlobalDragChanged(int status) {
        this.mGlobalDragAnimController.startZoomAnimWhenGlobalDrag(status);
    }

    @Override // com.oplus.zoom.zoomstate.ZoomBaseState
    public void onOrientationChanged() {
        ZoomPositionInfo zoomPositionInfo = ZoomParameterHelper.getInstance().getDefaultSuperMiniPositionInfo(this.mZoomStateManager.isLandScape());
        ZoomPositionInfo currentPosInfo = getZoomPositionInfo();
        Rect newPos = zoomPositionInfo.getScaleRect();
        Rect currentPos = currentPosInfo.getScaleRect();
        newPos.offsetTo(currentPos.left, currentPos.top);
        zoomPositionInfo.setScaleRect(newPos);
        ZoomPositionInfo zoomPositionInfo2 = getAdjustedPosition(zoomPositionInfo);
        setZoomPositionInfo(zoomPositionInfo2);
        setPositionInfoRestoreForZoom(null);
    }

    @Override // com.oplus.zoom.zoomstate.ZoomBaseState
    public void onRotateDisplay(boolean zoomParamUpdated, WindowContainerTransaction wct) {
        // Unlike onOrientationChanged, this drops the current position for the unsnapped default,
        // passing zoomParamUpdated on to ZoomParameterHelper.
        ZoomPositionInfo zoomPositionInfo = ZoomParameterHelper.getInstance().getDefaultSuperMiniPositionInfo(this.mZoomStateManager.isLandScape(), zoomParamUpdated);
        setZoomPositionInfo(zoomPositionInfo);
        setPositionInfoRestoreForZoom(null);
        super.onRotateDisplay(zoomParamUpdated, wct);
    }
}
