/*
 * Turns raw touch events on the zoom window into a physics drag and applies the resulting motion.
 * A down event starts a fresh physics session on the current frame and records the pre-drag
 * position and drag info, moves go to the drag manager, and up or cancel releases the window and
 * may float it. As the manager's observer, onMoving moves the surface and checks edges each frame,
 * and onSteady calibrates the final position.
 */
package com.oplus.zoom.pointerhandler;

import android.view.MotionEvent;

import com.oplus.zoom.common.LogD;
import com.oplus.zoom.zoomstate.ZoomBaseState;

public class ZoomPointerHandler extends ZoomBasePointerHandler {
    public ZoomPointerHandler(ZoomBaseState state) {
        super(state);
        this.mZoomPhysicalDragManager = this.mState.getZoomStateManager().getPhysicalDragManager();
    }

    /**
     * Resets the edge and end flags left by the previous gesture.
     */
    private void initStateIfNeed() {
        this.mMoveToEdge = false;
        this.mMoveEnd = false;
    }

    @Override
    public void clearState() {
        this.mZoomDecorPointerHelper.unRegisterInputListener(this);
    }

    @Override
    public boolean onInputEvent(MotionEvent event, int displayId) {
        // Masked actions 0, 1, 2 and 3 are MotionEvent down, up, move and cancel.
        int action = event.getActionMasked();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        if (action == 0) {
            LogD.w("ZoomPointerHandler", "onInputEvent down:" + x + " " + y);
            this.mZoomDecorPointerHelper.registerInputListener(this);
            initStateIfNeed();
            // initPhysicsWorld must come before beginDrag, which does nothing without the drag
            // behavior it creates.
            this.mZoomPhysicalDragManager.initPhysicsWorld(this, this.mState.getFrame(), false);
            this.mZoomPhysicalDragManager.beginDrag(event, this.mState.getFrame());
            ZoomBaseState zoomBaseState = this.mState;
            zoomBaseState.setPositionInfoBeforeInput(zoomBaseState.getZoomPositionInfo());
            this.mState.getZoomStateManager().initDragInfo(x, y);
        } else if (action != 1 && action != 3) {
            if (action == 2) {
                this.mState.getZoomStateManager().pretreatMentEvent(event);
                this.mZoomPhysicalDragManager.onDrag(event);
            }
        } else {
            LogD.w("ZoomPointerHandler", "onInputEvent up or cancel");
            this.mState.getZoomStateManager().pretreatMentEvent(event);
            // Set before endDrag so onMoving frames of the release motion know the finger is up.
            this.mMoveEnd = true;
            floatZoomIfNeed(x, y);
            this.mZoomPhysicalDragManager.endDrag(event, this.mState.getFrame(), false);
            this.mState.getZoomStateManager().notifyZoomStateChanged(1);
        }
        return true;
    }

    /**
     * Stops the physics session when another zoom animation runs or the state is off, or after
     * release when the state manager asks for it; otherwise the window position plus the hook
     * offset gives the finger position used for haptics and floating.
     */
    @Override
    public void onMoving(float x, float y) {
        if (this.mState.getZoomStateManager().isAnimating() || !this.mState.isStateOn()) {
            LogD.w("ZoomPointerHandler", "zoom is animating, stopPhysicsAnimation");
            this.mZoomPhysicalDragManager.stopPhysicsAnimation();
            this.mState.getZoomStateManager().notifyZoomDecorChange(10);
        } else if (this.mMoveEnd && this.mState.getZoomStateManager().needStopPhysicsAnimation()) {
            LogD.w("ZoomPointerHandler", "zoom is transfer to split, stopPhysicsAnimation");
            this.mZoomPhysicalDragManager.stopPhysicsAnimation();
        } else {
            int moveX = (int) x;
            int moveY = (int) y;
            int hookX = (int) (moveX + this.mZoomPhysicalDragManager.getHookPosition().mX);
            int hookY = (int) (moveY + this.mZoomPhysicalDragManager.getHookPosition().mY);
            calculateAndUpdateSurface(moveX, moveY);
            performHapticFeedbackIfNeed(hookX, hookY, this.mMoveEnd, false);
            floatZoomIfNeed(hookX, hookY);
            this.mState.getZoomStateManager().getUiManager().hideAllTipsView();
        }
    }

    @Override
    public void onSteady(float x, float y) {
        // Positions arrive as floats and are truncated to whole pixels.
        calibrationPosition((int) x, (int) y, false);
        this.mState.getZoomStateManager().notifyZoomStateChanged(2);
    }
}
