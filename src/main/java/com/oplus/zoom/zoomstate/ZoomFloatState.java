/*
 * Float state of the zoom window. On entry it records the previous state and transit, adopts the
 * given position or the orientation's default, asks the manager to prepare for zoom exit, and
 * reports the float handle start for the task to ZoomDCSManager. It reports the end of the float
 * handle on exit. Its only animation, for transit 104, shrinks the previous state's rect into the
 * float handle region while fading it. Rotation and display changes are ignored.
 */
package com.oplus.zoom.zoomstate;

import android.graphics.Rect;
import android.view.animation.PathInterpolator;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.common.SyncTransactionQueue;
import com.oplus.zoom.animation.ZoomAnimationInfo;
import com.oplus.zoom.animation.ZoomAnimationUtils;
import com.oplus.zoom.common.ZoomDCSManager;
import com.oplus.zoom.common.ZoomParameterHelper;
import com.oplus.zoom.common.ZoomPositionInfo;

public class ZoomFloatState extends ZoomBaseState {
    public ZoomFloatState(ZoomStateManager stateManager, SyncTransactionQueue syncQueue) {
        super(stateManager, syncQueue);
        this.mStateId = IZoomStateManager.ZOOM_FLOAT_STATE;
    }

    public boolean isFloatState() {
        return true;
    }

    public void onEnter(ZoomBaseState lastState, ZoomPositionInfo positionInfo, int transit, boolean performAnim) {
        this.mLastState = lastState;
        this.mTransit = transit;
        // A null positionInfo falls back to the default zoom position for the manager's current
        // orientation.
        this.initPositionInfo(positionInfo);
        this.mZoomStateManager.prepareForZoomExit();
        super.onEnter(lastState, positionInfo, transit, performAnim);
        ZoomDCSManager.getInstance().onStartZoomFloatHandle(this.mZoomStateManager.getZoomTaskInfo().taskId);
    }

    private void initPositionInfo(ZoomPositionInfo positionInfo) {
        if (positionInfo != null) {
            this.setZoomPositionInfo(positionInfo);
        } else {
            ZoomPositionInfo defaultPositionInfo = ZoomParameterHelper.getInstance().getDefaultZoomPositionInfo(this.mZoomStateManager.isLandScape());
            this.setZoomPositionInfo(defaultPositionInfo);
        }

    }

    public void onExit(ZoomBaseState nextState) {
        // super.onExit clears mStateOn before the float-handle exit is reported.
        super.onExit(nextState);
        ZoomDCSManager.getInstance().onExitZoomFloatHandle(this.mZoomStateManager.getZoomTaskInfo().taskId);
    }

    public ZoomAnimationInfo getZoomWindowAnimInfo() {
        Rect startRect = new Rect();
        Rect finishRect = new Rect();
        int type = ZoomAnimationUtils.TRANSIT_ZOOM_UNSET;
        switch(this.mTransit) {
        // shrink from the previous state's rect into the float handle region
        case 104:
            // The source rect skips a scale state and comes from the state before it.
            startRect.set(this.getLastState(true).getCurrentScaleRect());
            finishRect.set(this.mZoomStateManager.getUiManager().getFloatHandleRegion(startRect, 0.093F));
            // The start scale comes from this state's own position info, set in onEnter, while the
            // rect comes from the previous state. 0.093 is used both as the finish scale and to
            // size the handle region.
            float startScale = this.getCurrentScale();
            float finishScale = 0.093F;
            float startAlpha = 1.0F;
            float finishAlpha = 0.3F;
            PathInterpolator interpolator = new PathInterpolator(0.3F, 0.0F, 0.1F, 1.0F);
            return (new ZoomAnimationInfo.Builder()).setType(this.mTransit).setStartScale(startScale).setFinishScale(finishScale).setStartRect(startRect).setFinishRect(finishRect).setStartAlpha(startAlpha).setFinishAlpha(finishAlpha).setDuration(300L).setInterpolator(interpolator).build();
        // Any other transit, including the initial -1, yields no animation.
        default:
            return null;
        }
    }

    /**
     * Overrides the base rotation handling with nothing, so rotating leaves the bound, the task
     * bounds and the surface untouched while floating.
     */
    public void onRotateDisplay(boolean isLandscape, WindowContainerTransaction wct) {
    }

    public void onDisplayChanged(int displayId) {
    }
}
