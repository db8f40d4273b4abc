/*
 * Runs the scale state of the zoom window. onEnter adopts the given position and leaves the
 * current one when none is given, and it notifies a decor change. onExit resets gesture state and
 * sends two decor notifications. After the base exit it reports the scale change for analytics.
 * Touch input goes to a scale pointer handler bound to this state.
 */
package com.oplus.zoom.zoomstate;

import android.view.MotionEvent;

import com.android.wm.shell.common.SyncTransactionQueue;
import com.oplus.zoom.common.ZoomDCSManager;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.pointerhandler.ZoomBasePointerHandler;
import com.oplus.zoom.pointerhandler.ZoomScalePointerHandler;

public class ZoomScaleState extends ZoomBaseState {

    /**
     * Declared in this class and used by onExit and onInputEvent.
     */
    private ZoomBasePointerHandler mPointerHandler;

    /**
     * Binds a scale pointer handler to this instance and tags the state with id 4.
     */
    public ZoomScaleState(ZoomStateManager zoomStateManager, SyncTransactionQueue transactionQueue) {
        super(zoomStateManager, transactionQueue);
        mPointerHandler = new ZoomScalePointerHandler(this);
        mStateId = 4;
    }

    /**
     * Unlike the mini state, a null position keeps whatever position this state already holds.
     */
    private void initPositionInfo(ZoomPositionInfo positionInfo) {
        if (positionInfo != null) {
            setZoomPositionInfo(positionInfo);
        }
    }

    @Override
    public boolean isScaleState() {
        return true;
    }

    @Override
    public void onEnter(ZoomBaseState lastState, ZoomPositionInfo positionInfo,
                        int transit, boolean isNeedShowGestureTips) {
        mLastState = lastState;
        mTransit = transit;
        initPositionInfo(positionInfo);
        mZoomStateManager.notifyZoomDecorChange(5);
        super.onEnter(lastState, positionInfo, transit, isNeedShowGestureTips);
    }

    @Override
    public void onExit(ZoomBaseState newState) {
        // Clears the pre-input position snapshot and pointer state so the next entry starts
        // without leftover gesture data.
        mPositionInfoBeforeInput = null;
        mPointerHandler.clearState();
        mZoomStateManager.notifyZoomDecorChange(6);
        mZoomStateManager.notifyZoomDecorChange(8);
        super.onExit(newState);
        // Sent after the base exit and compares the scale of the state from getLastState(true)
        // with this state's current scale.
        ZoomDCSManager.getInstance().onZoomScaleChange(mZoomStateManager.getZoomTaskInfo().taskId,
                getLastState(true).getCurrentScale(), getCurrentScale());
    }

    @Override
    public boolean onInputEvent(MotionEvent event, int displayId) {
        return mPointerHandler.onInputEvent(event, displayId);
    }
}
