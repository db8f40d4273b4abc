/*
 * Handles a drag of the mini window. A DOWN registers the handler for tap gestures, resets the
 * per-gesture flags and starts a physics drag. Each MOVE feeds the physics and checks the finger
 * against the hot edges. UP or CANCEL marks the release, floats or exits if the window is in an
 * edge, then ends the drag. The physics manager then calls onMoving to move the surface each frame
 * and onSteady when it settles. A single tap restores the zoom window unless a scroll happened; a
 * double tap goes full screen.
 */
package com.oplus.zoom.pointerhandler;

import android.view.MotionEvent;

import com.oplus.zoom.common.LogD;
import com.oplus.zoom.zoomstate.ZoomBaseState;
import com.oplus.zoom.zoomstate.ZoomMiniState;

public class ZoomMiniPointerHandler extends ZoomBasePointerHandler {

    private static final int   BASIC_UNIT              = 1000;
    private static final float VELOCITY_MIN_CLOSE      = 8000.0f;
    private static final float GESTURE_CLOSE_COEFFICIENT = 1.732f;

    /**
     * Set by any scroll during a gesture so the following single tap is ignored; it is reset on
     * the next DOWN.
     */
    private boolean mFlingMini;
    private int     mLastMotionX;
    private int     mLastMotionY;
    private long    mLastMotionTime;

    public ZoomMiniPointerHandler(ZoomBaseState state) {
        super(state);
        // Provides the physics manager that the base float paths stop.
        mZoomPhysicalDragManager = mState.getZoomStateManager().getPhysicalDragManager();
    }

    private void captureMotion(MotionEvent e) {
        mLastMotionX = (int) e.getRawX();
        mLastMotionY = (int) e.getRawY();
        mLastMotionTime = e.getEventTime();
    }

    /**
     * Runs on every DOWN so edge and release state from the previous gesture cannot leak in.
     */
    private void initStateIfNeed() {
        mFlingMini = false;
        mMoveToEdge = false;
        mMoveEnd = false;
    }

    @Override
    public void clearState() {
        mZoomDecorPointerHelper.unRegisterInputListener(this);
    }

    /**
     * drag action click event
     */
    public static void invokeSingleTapAction(ZoomMiniPointerHandler pointerHandler) {
        // The cast is guarded by isMiniState; a pending tips runnable is cancelled before the tips
        // are hidden.
        if (pointerHandler.mState.isMiniState()) {
            ZoomMiniState zoomMiniState = (ZoomMiniState) pointerHandler.mState;
            zoomMiniState.removeTipsRunnable();
        }
        pointerHandler.mState.getZoomStateManager().getUiManager().hideAllTipsView();
        // Switches to state 1 at the position saved for restoring zoom.
        pointerHandler.mState.getZoomStateManager().switchState(1,
                pointerHandler.mState.getPositionInfoRestoreForZoom(), 201, false);
    }

    /**
     * drag action double click event
     */
    public static void invokeDoubleTapAction(ZoomMiniPointerHandler pointerHandler) {
        pointerHandler.mState.getZoomStateManager().fullZoom();
    }

    @Override
    public boolean onInputEvent(MotionEvent event, final int mode) {
        final int xValue = (int) event.getRawX();
        final int yValue = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Order matters here: physics is set up with the current frame before beginDrag,
                // and the pre-input position is saved last.
                captureMotion(event);
                mZoomDecorPointerHelper.registerInputListener(this);
                initStateIfNeed();
                mZoomPhysicalDragManager.initPhysicsWorld(this, mState.getFrame(), true);
                mZoomPhysicalDragManager.beginDrag(event, mState.getFrame());
                mState.setPositionInfoBeforeInput(mState.getZoomPositionInfo());
                break;
            case MotionEvent.ACTION_MOVE:
                final long moveTime = event.getEventTime();
                captureMotion(event);
                mZoomPhysicalDragManager.onDrag(event);
                // Uses finger coordinates and the full isMoveToEdge check, refreshing the edge
                // flag.
                performHapticFeedbackIfNeed(xValue,yValue,false,true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Must be set before floatOrExitZoomIfNeed, which does nothing until the release
                // is marked; the decision is made before endDrag starts any fling.
                mMoveEnd = true;
                floatOrExitZoomIfNeed(xValue, yValue);
                mZoomPhysicalDragManager.endDrag(event, mState.getFrame(), true);
                mState.getZoomStateManager().notifyZoomStateChanged();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onMoving(float x, float y) {
        // While zoom animates or the state is off, physics is stopped and the window is not moved.
        if (mState.getZoomStateManager().isAnimating() || !mState.isStateOn()) {
            LogD.w(TAG, "zoom is animating, stopPhysicsAnimation");
            mZoomPhysicalDragManager.stopPhysicsAnimation();

            mState.getZoomStateManager().notifyZoomDecorChange(10);
            return;
        }
        final int nextHandleX = (int) x;
        final int nextHandleY = (int) y;
        // x and y are the new window origin; adding the hook offset gives the point used for the
        // edge check.
        int oldHookX = (int) (nextHandleX + mZoomPhysicalDragManager.getHookPosition().mX);
        int oldHookY = (int) (nextHandleY + mZoomPhysicalDragManager.getHookPosition().mY);
        calculateAndUpdateSurface(nextHandleX, nextHandleY);
        // After release, each physics frame rechecks the edges with the release thresholds, so a
        // fling that carries the window past an edge still floats or exits.
        if (mMoveEnd) {
            performHapticFeedbackIfNeed(oldHookX, oldHookY,true,true);
            floatOrExitZoomIfNeed(oldHookX, oldHookY);
        }
        mState.getZoomStateManager().getUiManager().hideAllTipsView();
    }

    @Override
    public void onSteady(float mX, float mY) {
        // Uses the mini top limit; it has an effect only after release.
        calibrationPosition((int) mX, (int) mY, true);
        mState.getZoomStateManager().notifyZoomStateChanged();
    }

    @Override
    public void onDoubleTap(MotionEvent event, int mode) {
        LogD.d(TAG, "double tap mini");
        mState.getZoomStateManager().getMainExecutor().execute(() -> {
            invokeDoubleTapAction(this);
        });
    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, int mode) {
        mFlingMini = true;
    }

    @Override
    public void onSingleTap(MotionEvent event, int mode) {
        // A scroll in the same gesture suppresses the restore.
        if (mFlingMini) {
            LogD.d(TAG, "single tap mini mFlingMini = true");
            return;
        }
        LogD.d(TAG, "single tap mini");
        mState.getZoomStateManager().getMainExecutor().execute(() -> {
            invokeSingleTapAction(this);
        });
    }
}
