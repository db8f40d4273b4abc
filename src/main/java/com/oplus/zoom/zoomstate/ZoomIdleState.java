/*
 * Idle state of the zoom window. On entry it records the previous state and transit, takes the
 * given position or a full-screen one at scale 1, prepares the manager for zoom exit and hides all
 * tip views. It then reports to ZoomDCSManager which kind of window was left, mini or zoom,
 * looking past an intermediate scale state. It builds animations for two transit codes and ignores
 * rotation and display changes.
 */
package com.oplus.zoom.zoomstate;

import android.graphics.Rect;
import android.view.animation.Interpolator;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.common.SyncTransactionQueue;
import com.oplus.zoom.animation.ZoomAnimationInfo;
import com.oplus.zoom.animation.ZoomAnimationUtils;
import com.oplus.zoom.common.ZoomDCSManager;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomPositionInfo;

public class ZoomIdleState extends ZoomBaseState {
    public ZoomIdleState(ZoomStateManager stateManager, SyncTransactionQueue syncQueue) {
        super(stateManager, syncQueue);
        this.mStateId = IZoomStateManager.ZOOM_IDLE_STATE;
    }

    public boolean isIdleState() {
        return true;
    }

    public void onEnter(ZoomBaseState lastState, ZoomPositionInfo positionInfo, int transit, boolean performAnim) {
        this.mLastState = lastState;
        this.mTransit = transit;
        this.initPositionInfo(positionInfo);
        this.mZoomStateManager.prepareForZoomExit();
        this.mZoomStateManager.getUiManager().hideAllTipsView();
        super.onEnter(lastState, positionInfo, transit, performAnim);
        // getLastState(true) is dereferenced here, so onEnter expects a non-null lastState. A
        // previous scale state is skipped so that the report names the mini or zoom state behind
        // it, and any other previous state reports nothing.
        if (this.getLastState(true).isMiniState()) {
            ZoomDCSManager.getInstance().onExitMiniZoomWindow(this.mZoomStateManager.getZoomTaskInfo().taskId);
        } else if (this.getLastState(true).isZoomState()) {
            ZoomDCSManager.getInstance().onExitZoomWindow(this.mZoomStateManager.getZoomTaskInfo().taskId);
        }

    }

    private void initPositionInfo(ZoomPositionInfo positionInfo) {
        if (positionInfo != null) {
            this.setZoomPositionInfo(positionInfo);
        } else {
            int screenHeight = ZoomDisplayController.getInstance().getScreenHeight();
            int screenWidth = ZoomDisplayController.getInstance().getScreenWidth();
            // Example: on a 1080 by 2400 screen the default is the rect (0, 0, 1080, 2400) at
            // scale 1.0.
            this.setZoomPositionInfo(new ZoomPositionInfo(new Rect(0, 0, screenWidth, screenHeight), 1.0F));
        }

    }

    public ZoomAnimationInfo getZoomWindowAnimInfo() {
        Rect startRect = new Rect();
        Rect finishRect = new Rect();
        int type = ZoomAnimationUtils.TRANSIT_ZOOM_UNSET;
        float startScale;
        float finishScale;
        float startAlpha;
        float finishAlpha;
        long duration;
        Interpolator interpolator;
        switch(this.mTransit) {
        // move from the previous state's rect and scale to the current ones
        case 202:
            // Unlike onEnter, this takes the immediate previous state even if it is a scale state.
            // It animates from that state's rect and scale to this state's over 400 ms, with alpha
            // held at 1.
            startRect = this.getLastState(false).getCurrentScaleRect();
            finishRect = this.getCurrentScaleRect();
            startScale = this.getLastState(false).getCurrentScale();
            finishScale = this.getCurrentScale();
            duration = 400L;
            interpolator = ZoomAnimationUtils.FAST_OUT_SLOW_IN;
            startAlpha = 1.0F;
            finishAlpha = 1.0F;
            break;
        // scale down and fade out in place
        case 102:
            // The rect stays fixed while the scale goes from the current value to 0 and alpha goes
            // from 1 to 0 over 300 ms.
            startRect = this.getCurrentScaleRect();
            finishRect = this.getCurrentScaleRect();
            startScale = 1.0F * this.getCurrentScale();
            finishScale = 0.0F;
            startAlpha = 1.0F;
            finishAlpha = 0.0F;
            duration = 300L;
            interpolator = new ZoomAnimationUtils.CubicEaseOutInterpolator();
            break;
        default:
            // Other transits, including the initial -1, return here, so the builder below only
            // runs after one of the two cases has set every local.
            return null;
        }

        return (new ZoomAnimationInfo.Builder()).setType(this.mTransit).setStartScale(startScale).setFinishScale(finishScale).setStartRect(startRect).setFinishRect(finishRect).setStartAlpha(startAlpha).setFinishAlpha(finishAlpha).setDuration(duration).setInterpolator(interpolator).build();
    }

    /**
     * Empty override, so rotation neither resets the bounds nor moves the surface while idle.
     */
    public void onRotateDisplay(boolean isLandscape, WindowContainerTransaction wct) {
    }

    public void onDisplayChanged(int displayId) {
    }
}
