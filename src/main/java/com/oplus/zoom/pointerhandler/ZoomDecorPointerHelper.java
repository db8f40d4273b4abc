/*
 * Routes touches from the zoom window decoration to the zoom state manager. onTouchEvent sends
 * each mode's raw stream to the drag path or the scale path. There, mTouching records whether the
 * DOWN was accepted, so later MOVE and UP events are forwarded only for accepted gestures. Taps,
 * scrolls and double taps go to the single registered InputHandler, while button taps post
 * full-screen or exit work to the main executor. mCurrentState and mCurrentMode, set from outside,
 * gate the simple-mode view and double-tap exit. init must run before a drag DOWN or a confirmed
 * single tap, because both use mZoomDecorManager.
 */
package com.oplus.zoom.pointerhandler;

import android.view.MotionEvent;

import com.android.wm.shell.common.SyncTransactionQueue;
import com.oplus.zoom.common.LogD;
import com.oplus.zoom.common.ZoomDCSManager;
import com.oplus.zoom.common.ZoomInsetsController;
import com.oplus.zoom.common.ZoomUtil;
import com.oplus.zoom.zoommenu.ZoomDecorManager;
import com.oplus.zoom.zoomstate.ZoomStateManager;

public class ZoomDecorPointerHelper {
    protected static final String  TAG               = "ZoomDecor";
    /**
     * Read once in init; together they decide whether modes 5 and 7 may scale.
     */
    private                boolean mIsFoldDevice;
    private                boolean mIsFlipDevice;
    private ZoomDecorManager mZoomDecorManager;
    private SyncTransactionQueue mSyncQueue;
    /**
     * One flag shared by the drag and scale paths; it is cleared on UP or CANCEL after the final
     * event is forwarded.
     */
    private boolean mTouching;

    private ZoomStateManager mZoomStateManager;

    /**
     * Numeric codes supplied through switchMode and switchState; both start at 0.
     */
    private int mCurrentMode  = 0;
    private int mCurrentState = 0;

    public ZoomDecorPointerHelper(SyncTransactionQueue syncTransactionQueue, ZoomStateManager zoomStateManager) {
        mSyncQueue = syncTransactionQueue;

        mZoomStateManager = zoomStateManager;
    }

    public void init(ZoomDecorManager zoomDecorManager) {
        mZoomDecorManager = zoomDecorManager;
        mIsFoldDevice = ZoomUtil.isFoldDevice();
        mIsFlipDevice = ZoomUtil.isFlipDevice();
    }

    public void switchState(int state) {
        mCurrentState = state;
    }

    public void switchMode(int mode) {
        mCurrentMode = mode;
    }

    /**
     * touch move
     */
    public void onDragEvent(MotionEvent motionEvent, int mode) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (canDragZoom()) {
                    mTouching = true;
                    mZoomStateManager.requestGainFocus();
                    mZoomStateManager.onInputEvent(motionEvent, mode);
                    mZoomDecorManager.notifyDecorationChange(9);
                }
            }
            break;
            case MotionEvent.ACTION_MOVE:
                if (mTouching) {
                    mZoomStateManager.onInputEvent(motionEvent, mode);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouching) {
                    mZoomStateManager.onInputEvent(motionEvent, mode);
                    mTouching = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * scale touch move
     */
    public void onScaleEvent(MotionEvent motionEvent, int mode) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (canScaleZoom()) {
                    mTouching = true;
                    mZoomStateManager.requestGainFocus();
                    mZoomStateManager.switchState(4,
                            mZoomStateManager.getZoomPositionInfo(),
                            -1, false);
                    mZoomStateManager.onInputEvent(motionEvent, mode);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            // Extra-finger down and up events are forwarded for multi-touch scaling.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                if (mTouching) {
                    mZoomStateManager.onInputEvent(motionEvent, mode);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouching) {
                    mZoomStateManager.onInputEvent(motionEvent, mode);
                    mTouching = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * double click, exit zoom
     */
    public static void invokeExitZoomOnDoubleTap(ZoomDecorPointerHelper pointerHelper) {
        pointerHelper.mZoomStateManager.exitZoom();
    }

    /**
     * button click, exit zoom
     */
    public static void invokeExitZoom(ZoomDecorPointerHelper pointerHelper) {
        pointerHelper.mZoomStateManager.exitZoom();
    }

    /**
     * button click, full screen
     */
    public static void invokeFullZoom(ZoomDecorPointerHelper pointerHelper) {
        pointerHelper.mZoomStateManager.fullZoom();
    }

    /**
     * Mode 1 drags; 4, 6 and 8 scale; 5 and 7 scale only on fold devices that are not flip
     * devices. Every event is reported consumed, even ones that are ignored.
     */
    public boolean onTouchEvent(MotionEvent event, int mode) {
        switch (mode) {
            case 1:
                onDragEvent(event, mode);
                break;
            case 4:
            case 6:
            case 8:
                onScaleEvent(event, mode);
                break;
            case 5:
            case 7:
                if (mIsFoldDevice && !mIsFlipDevice) {
                    onScaleEvent(event, mode);
                }
                break;
            default:
        }
        return true;
    }

    private boolean canDragZoom() {
        if (mZoomStateManager.isExiting() || mZoomStateManager.isAnimating()) {
            LogD.d(TAG, "onScaleEvent can not drag when zoom is animating or exiting");
            return false;
        }
        return true;
    }

    private boolean canScaleZoom() {
        // Only scaling checks the IME.
        if (ZoomInsetsController.getInstance().isImeVisible()) {
            LogD.d(TAG, "onScaleEvent can not scale when ime show");
            return false;
        }
        if (mZoomStateManager.isExiting() || mZoomStateManager.isAnimating()) {
            LogD.d(TAG, "onScaleEvent can not scale when zoom is animating or exiting");
            return false;
        }
        return true;
    }

    /**
     * Mode 3 goes full screen and mode 2 exits; the exit runs later on the main executor, while
     * the close is reported with type "button" at once.
     */
    public boolean onSingleTapUp(MotionEvent event, final int mode) {
        LogD.d(TAG, "onSingleTapUp actionFlag = " + mode);
        switch (mode) {
            case 3:
                mZoomStateManager.getMainExecutor().execute(() -> invokeFullZoom(this));
                break;
            case 2:
                mZoomStateManager.getMainExecutor().execute(() -> invokeExitZoom(this));
                ZoomDCSManager.getInstance().onZoomCloseWithType(mZoomStateManager.getZoomTaskInfo().taskId, "button");
                break;
            default:
        }
        return true;
    }

    /**
     * Only one handler is held; a new registration replaces the old one.
     */
    public boolean registerInputListener(InputHandler inputHandler) {
        mInputHandler = inputHandler;
        return true;
    }

    /**
     * Clears the handler whatever handler is passed.
     */
    public boolean unRegisterInputListener(InputHandler inputHandler) {
        mInputHandler = null;
        return true;
    }

    /**
     * Returns false when no handler is registered. In mode 1 with state 2 and mode 2 the
     * simple-mode control view is shown, and the tap is forwarded in either case.
     */
    public boolean onSingleTapConfirmed(final MotionEvent e, int mode) {
        if (mInputHandler == null) {
            return false;
        }
        LogD.d(TAG, "onSingleTapConfirmed actionFlag = " + mode);
        if (mode == 1) {
            if (mCurrentState == 2 && mCurrentMode == 2) {
                mZoomDecorManager.getSimpleModeManager().showSimpleModeControlView(
                        mZoomStateManager.getZoomPositionInfo(), mZoomStateManager.getContext());
            }
            mInputHandler.onSingleTap(e, mode);
        }
        return true;
    }

    /**
     * one finger slide
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, int mode) {
        if (mInputHandler == null) {
            return false;
        }
        if (mode == 1) {
            mInputHandler.onScroll(e1, e2, mode);
        }
        return true;
    }

    public boolean onDoubleTap(MotionEvent event, int mode) {
        if (mInputHandler == null) {
            return false;
        }
        LogD.d(TAG, "onDoubleTap actionFlag = " + mode);
        if (mode == 1) {
            // In state 2 and mode 2 a double tap also posts an exit and reports close type
            // "double_click"; the handler is still told afterwards.
            if(mCurrentState == 2 && mCurrentMode == 2) {
                mZoomStateManager.getMainExecutor().execute(() -> invokeExitZoomOnDoubleTap(this));
                ZoomDCSManager.getInstance().onZoomCloseWithType(mZoomStateManager.getZoomTaskInfo().taskId, "double_click");
            }
            mInputHandler.onDoubleTap(event, mode);
        }
        return true;
    }

    private InputHandler mInputHandler;

    /**
     * Only onInputEvent must be implemented; the gesture callbacks default to doing nothing.
     */
    public interface InputHandler {

        boolean onInputEvent(MotionEvent event, int mode);

        default void onDoubleTap(MotionEvent event, int mode) { }

        default void onSingleTap(MotionEvent event, int mode) { }

        default void onScroll(MotionEvent e1, MotionEvent e2, int mode) { }
    }
}
