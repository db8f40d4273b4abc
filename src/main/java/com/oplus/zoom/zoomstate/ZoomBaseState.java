/*
 * Base class for the zoom window's states. Each state holds its own position info, crop height,
 * previous state, transit code and on flag, and forwards bounds, leash, orientation and surface
 * updates to the shared ZoomStateManager. The manager calls onEnter on the new state with the
 * previous state and a transit code, and onExit on the old one. Subclasses record mLastState and
 * mTransit themselves and call super to flip mStateOn. Most hooks are empty so that subclasses
 * override only what they react to, and onRotateDisplay is the one with a shared default body.
 */
package com.oplus.zoom.zoomstate;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.window.WindowContainerTransaction;

import com.android.wm.shell.common.SyncTransactionQueue;
import com.android.wm.shell.transition.Transitions;
import com.oplus.zoom.animation.ZoomAnimationInfo;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomParameterHelper;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.pointerhandler.ZoomBasePointerHandler;

public abstract class ZoomBaseState {
    /**
     * Built from the runtime class name, so each subclass logs under its own tag, for example
     * "ZoomStateManager-ZoomIdleState".
     */
    protected final String TAG;
    protected ZoomPositionInfo mPositionInfo;
    /**
     * Stored by reference in setPositionInfoBeforeInput, unlike mPositionInfo, which is updated
     * through its own setter. mPositionInfoRestoreForZoom stays null until set.
     */
    protected ZoomPositionInfo mPositionInfoBeforeInput;
    protected ZoomPositionInfo mPositionInfoRestoreForZoom;
    /**
     * Height trimmed from the bottom of the window by getFrame and by the rotation crop; it is 0
     * until setCropY is called.
     */
    protected int mCropY;
    protected SyncTransactionQueue mSyncQueue;
    protected ZoomStateManager mZoomStateManager;
    protected ZoomBaseState mLastState;
    protected ZoomBasePointerHandler mPointerHandler;
    protected int mStateId;
    protected int mTransit;
    protected boolean mStateOn;

    public ZoomBaseState(ZoomStateManager stateManager, SyncTransactionQueue syncQueue) {
        this.TAG = "ZoomStateManager-" + this.getClass().getSimpleName();
        this.mPositionInfo = new ZoomPositionInfo();
        this.mPositionInfoBeforeInput = new ZoomPositionInfo();
        // Stays -1 until a subclass's onEnter records the transit, and the subclasses'
        // getZoomWindowAnimInfo return null for that value.
        this.mTransit = -1;
        this.mZoomStateManager = stateManager;
        this.mSyncQueue = syncQueue;
    }

    public void onDisplayChanged(int displayId) {
    }

    public boolean onInputEvent(MotionEvent event, int flag) {
        return true;
    }

    public boolean isIdleState() {
        return false;
    }

    public boolean isZoomState() {
        return false;
    }

    public boolean isMiniState() {
        return false;
    }

    public boolean isFloatState() {
        return false;
    }

    public boolean isScaleState() {
        return false;
    }

    public ZoomPositionInfo getAdjustedPosition(ZoomPositionInfo beforeAdjusted) {
        return beforeAdjusted;
    }

    public void onEnter(ZoomBaseState lastState, ZoomPositionInfo positionInfo, int transit, boolean performAnim) {
        this.mStateOn = true;
    }

    public void onExit(ZoomBaseState nextState) {
        this.mStateOn = false;
    }

    public void onOrientationChanged() {
    }

    public void onRotateDisplay(boolean isLandscape, WindowContainerTransaction wct) {
        // Picks the default bound from the orientation the manager currently reports and the
        // target orientation. It then writes that bound both to the manager and to the root task
        // through the wct.
        Rect targetBound = ZoomParameterHelper.getInstance().getDefaultZoomBound(this.isLandScape(), isLandscape);
        this.mZoomStateManager.setCurrentBound(targetBound);
        wct.setBounds(this.mZoomStateManager.getRootTaskInfo().token, targetBound);
        SurfaceControl.Transaction finishT = new SurfaceControl.Transaction();
        // Without shell transitions, the surface is positioned, cropped to width by height minus
        // mCropY, given the zoom corner radius and applied at once. With shell transitions, the
        // surface is moved directly only when the child task is hidden or the window sits past the
        // right edge of the screen.
        if (!Transitions.ENABLE_SHELL_TRANSITIONS) {
            this.updateSurfacePosition(finishT);
            finishT.setWindowCrop(this.getLeash(), targetBound.width(), targetBound.height() - this.getCropY()).setCornerRadius(this.getLeash(), ZoomParameterHelper.getInstance().getZoomCornerRadius()).apply();
        } else if (!this.mZoomStateManager.getChildVisible() || this.isOutScreen()) {
            this.updateSurfacePosition();
            this.mZoomStateManager.updateSurfaceBounds(targetBound);
        }

        // While a fixed rotation is pending, the transaction that makes the leash fully opaque is
        // attached to the wct so that it lands together with the bounds change.
        if (this.mZoomStateManager.isWaitForFixRotationEnd()) {
            finishT.setAlpha(this.getLeash(), 1.0F);
            wct.setBoundsChangeTransaction(this.mZoomStateManager.getRootTaskInfo().token, finishT);
        }

    }

    public void onRecentHomeClicked() {
    }

    public void onImePositionChanged(boolean isImeShowing, int imeHeight, boolean imeHeightAnimChanged) {
    }

    public void onFocusChanged(boolean hasFocus) {
    }

    public Context getContext() {
        return this.mZoomStateManager.getContext();
    }

    public ZoomBaseState getLastState(boolean skipScale) {
        // Skips at most one scale state. With Zoom, then Scale, then Idle, Idle's
        // getLastState(true) gives the Zoom state and getLastState(false) gives the Scale state.
        // The result is null when no previous state was recorded.
        return this.mLastState != null && this.mLastState.isScaleState() && skipScale ? this.mLastState.mLastState : this.mLastState;
    }

    public int getStateId() {
        return this.mStateId;
    }

    public boolean isLandScape() {
        return this.mZoomStateManager.isLandScape();
    }

    public boolean isStateOn() {
        return this.mStateOn;
    }

    public Rect getCurrentBound() {
        return this.mZoomStateManager.getCurrentBound();
    }

    public ZoomStateManager getZoomStateManager() {
        return this.mZoomStateManager;
    }

    public float getCurrentScale() {
        return this.mPositionInfo.getScale();
    }

    public Rect getCurrentScaleRect() {
        return this.mPositionInfo.getScaleRect();
    }

    public void setZoomPositionInfo(ZoomPositionInfo positionInfo) {
        // Updates mPositionInfo through its own setter instead of reassigning the field.
        this.mPositionInfo.setZoomPositionInfo(positionInfo);
    }

    public ZoomPositionInfo getZoomPositionInfo() {
        // Returns a new ZoomPositionInfo built from mPositionInfo rather than the field itself.
        return new ZoomPositionInfo(this.mPositionInfo);
    }

    public ZoomAnimationInfo getZoomWindowAnimInfo() {
        return null;
    }

    public void setPositionInfoBeforeInput(ZoomPositionInfo preMove) {
        this.mPositionInfoBeforeInput = preMove;
    }

    public ZoomPositionInfo getPositionInfoBeforeInput() {
        return this.mPositionInfoBeforeInput;
    }

    public void setPositionInfoRestoreForZoom(ZoomPositionInfo restoreInfo) {
        this.mPositionInfoRestoreForZoom = restoreInfo;
    }

    public ZoomPositionInfo getPositionInfoRestoreForZoom() {
        return this.mPositionInfoRestoreForZoom;
    }

    public void setCropY(int cropY) {
        this.mCropY = cropY;
    }

    public int getCropY() {
        return this.mCropY;
    }

    public SurfaceControl getLeash() {
        return this.mZoomStateManager.getRootLeash();
    }

    public void onGlobalDragChanged(int type) {
    }

    public Rect getFrame() {
        Rect scaleRect = this.getCurrentScaleRect();
        // Example: a scale rect of (100, 200, 500, 900) with mCropY 50 gives the frame (100, 200,
        // 500, 850).
        return new Rect(scaleRect.left, scaleRect.top, scaleRect.right, scaleRect.bottom - this.mCropY);
    }

    private boolean isOutScreen() {
        // The window counts as off-screen only once its x reaches the screen width, so a window
        // partly past the edge does not.
        return this.mZoomStateManager.getCurrentPosition().x >= ZoomDisplayController.getInstance().getScreenWidth();
    }

    public void updateSurfacePosition() {
        this.mZoomStateManager.updateSurfacePosition();
    }

    public void updateSurfacePosition(SurfaceControl.Transaction t) {
        this.mZoomStateManager.updateSurfacePosition(t);
    }
}
