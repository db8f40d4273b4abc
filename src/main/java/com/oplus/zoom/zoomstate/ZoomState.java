/*
 * Runs the normal zoom window state (state id 1) of the state machine driven by ZoomStateManager.
 * onEnter sets the previous state and transit code, positions the window, schedules a tips popup
 * and reports the transition to ZoomDCSManager. Display, orientation and rotation events recompute
 * the position from defaults, and IME and input events go to the IME controller and pointer
 * handler. getZoomWindowAnimInfo turns the transit set in onEnter into animation parameters.
 * Transit 200 also needs mPositionInfoRestoreForScale, which onEnter stores when the previous
 * state is a scale state.
 */
package com.oplus.zoom.zoomstate;

import android.app.ActivityManager;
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
import com.oplus.zoom.common.ZoomInsetsController;
import com.oplus.zoom.common.ZoomParameterHelper;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.common.ZoomUtil;
import com.oplus.zoom.feature.ZoomGlobalDragAnimController;
import com.oplus.zoom.feature.ZoomImeAnimController;
import com.oplus.zoom.pointerhandler.ZoomPointerHandler;

public class ZoomState extends ZoomBaseState {
    /**
     * maxTop is displayHeight minus 30% of the window height, so at least 30% of the height stays
     * on screen; for example, a 1000 px window on a 2400 px display gets maxTop = 2100.
     */
    private static final float BOTTOM_LIMIT_EDGE_OF_MOVE_ZOOM_RATE = 0.3f;
    private static final float LEFT_LIMIT_EDGE_OF_MOVE_ZOOM_RATE = 0.33f;
    /**
     * Duration in milliseconds of the transit 106 animation, where the scale eases to the default.
     */
    private static final long POCKET_STUDIO_DUR = 333;
    private static final float RIGHT_LIMIT_EDGE_OF_MOVE_ZOOM_RATE = 0.33f;
    private static final int SHOW_TIPS_DELAY = 600;
    private static final float ALPHA_PS_SHOW = 1.0f;
    private final ZoomGlobalDragAnimController mGlobalDragAnimController;
    /**
     * mImeHeight and mImeVisible hold the last IME report received while focused; onRotateDisplay
     * replays them to the IME controller after it is cleared.
     */
    private int mImeHeight;
    private final ZoomImeAnimController mImeAnimController;
    private boolean mImeVisible;
    private final ShellExecutor mMainExecutor;
    /**
     * Holds the position passed to onEnter when entering from a scale state with transit 200; it
     * is the start frame of the transit 200 animation and is never reset here.
     */
    private ZoomPositionInfo mPositionInfoRestoreForScale;
    /**
     * onRecentHomeClicked switches state only while the current user is still the one recorded at
     * construction.
     */
    private int mLastUserId;

    public ZoomState(ZoomStateManager zoomStateManager, SyncTransactionQueue syncQueue, ShellExecutor mainExecutor) {
        super(zoomStateManager, syncQueue);
        this.mPointerHandler = new ZoomPointerHandler(this);
        this.mStateId = 1;
        this.mImeAnimController = new ZoomImeAnimController(zoomStateManager.getContext(), this,
                zoomStateManager);
        this.mGlobalDragAnimController = new ZoomGlobalDragAnimController(zoomStateManager.getContext(), this);
        this.mMainExecutor = mainExecutor;
        this.mLastUserId = ActivityManager.getCurrentUser();
    }

    /**
     * Moves oldRec (the default rect for the new orientation) so that its centre matches newRect
     * (the current window) and returns oldRec itself, mutated. If it overflows on the right,
     * phones mirror the default left and tablets and unfolded devices keep it. With displayWidth
     * 1080, an oldRec 600 wide at left 100 and newRect centerX 900, newLeft = 600 overflows: a
     * phone gets 1080-100-600 = 380, a tablet gets 100.
     */
    private Rect getAdjustedRectWhenOrientation(Rect newRect, Rect oldRec) {
        int newLeft = newRect.centerX() - (oldRec.width() / 2);
        int displayWidth = ZoomDisplayController.getInstance().getScreenWidth();
        int displayHeight = ZoomDisplayController.getInstance().getScreenHeight();
        boolean isUnfoldSubMode = ZoomUtil.isFoldDevice()
                && !ZoomUtil.isFlipDevice()
                && ZoomUtil.isFoldOpenMode(getContext());
        if (oldRec.width() + newLeft > displayWidth) {
            if (isUnfoldSubMode || ZoomUtil.isTabletDevice()) {
                newLeft = oldRec.left;
            } else {
                newLeft = displayWidth - oldRec.left - oldRec.width();
            }
        }
        // This runs after the right-overflow check, so it also catches a negative result from that
        // branch; here the mirroring goes the other way, onto tablets and unfolded devices.
        if (newLeft < 0) {
            if (isUnfoldSubMode || ZoomUtil.isTabletDevice()) {
                newLeft = displayWidth - oldRec.right;
            } else {
                newLeft = oldRec.left;
            }

        }
        int minTop = ZoomParameterHelper.getInstance().getTopLimitInZoom();
        // The bottom limit uses the height of the current rect, while the centring uses the height
        // of oldRec.
        int maxTop = displayHeight - (int) (BOTTOM_LIMIT_EDGE_OF_MOVE_ZOOM_RATE * newRect.height());
        int newTop = Math.min(Math.max(minTop, newRect.centerY() - (oldRec.height() / 2)), maxTop);
        // offsetTo keeps oldRec's size, so only the default size for the new orientation survives,
        // not the current size.
        oldRec.offsetTo(newLeft, newTop);
        return oldRec;
    }

    /**
     * A supplied position is clamped by getAdjustedPosition, which reads mTransit, so mTransit has
     * to be set before this runs; null falls back to the orientation default.
     */
    private void initPositionInfo(ZoomPositionInfo zoomPositionInfo) {
        if (zoomPositionInfo != null) {
            ZoomPositionInfo newPos = this.getAdjustedPosition(zoomPositionInfo);
            setZoomPositionInfo(newPos);
        } else {
            ZoomPositionInfo newPos = ZoomParameterHelper.getInstance().getDefaultZoomPositionInfo(this.mZoomStateManager.isLandScape());
            setZoomPositionInfo(newPos);
        }
    }

    /**
     * Only a scale state as predecessor matters, and only transit 200 keeps the incoming position
     * as the animation start.
     */
    private void storePositionInfoForScaleIfNeed(ZoomBaseState lastState, ZoomPositionInfo zoomPositionInfo, int transit) {
        if (lastState.isScaleState()) {
            lastState.getLastState(true);
            if (transit == 200) {
                this.mPositionInfoRestoreForScale = zoomPositionInfo;
            }
        }
    }

    /**
     * A scale of zero or an empty rect gives the default position for the current orientation.
     * Otherwise the window is clamped on both axes, except under transit 200, which only corrects
     * the horizontal position.
     */
    @Override
    public ZoomPositionInfo getAdjustedPosition(ZoomPositionInfo positionInfo) {
        ZoomPositionInfo adjustedPosInfo;
        if (positionInfo.getScale() != 0.0f && !positionInfo.getScaleRect().isEmpty()) {
            int displayHeight = ZoomDisplayController.getInstance().getScreenHeight();
            int displayWidth = ZoomDisplayController.getInstance().getScreenWidth();
            Rect pos = positionInfo.getScaleRect();
            positionInfo.getScale();
            Rect newPos = new Rect(pos);
            float newScale = positionInfo.getScale();
            // For transit 200, the window is pulled back only when its centre is past an edge,
            // leaving 67% of its width visible with its top unchanged; for example, width 600 on a
            // 1080 display past the right edge gives left = 1080 - 402 = 678.
            if (this.mTransit == 200) {
                int left = pos.left;
                int width = pos.width();
                if (left + width / 2 > displayWidth) {
                    int newLeft = displayWidth - (int) ((1.0f - RIGHT_LIMIT_EDGE_OF_MOVE_ZOOM_RATE) * pos.width());
                    newPos.offsetTo(newLeft, pos.top);
                } else if (pos.right - (pos.width() / 2) < 0) {
                    int newLeft = -(int) (LEFT_LIMIT_EDGE_OF_MOVE_ZOOM_RATE * pos.width());
                    newPos.offsetTo(newLeft, pos.top);
                }
                return new ZoomPositionInfo(newPos, newScale);
            }
            int minTop = ZoomParameterHelper.getInstance().getTopLimitInZoom();
            int maxTop = displayHeight - (int) (BOTTOM_LIMIT_EDGE_OF_MOVE_ZOOM_RATE * pos.height());
            // Up to 33% of the width may hang past either side. Note maxLeft is a left coordinate,
            // so a window at maxLeft keeps 67% of its width on screen.
            int minLeft = -(int) (LEFT_LIMIT_EDGE_OF_MOVE_ZOOM_RATE * pos.width());
            int maxLeft = displayWidth - (int) ((1.0f - RIGHT_LIMIT_EDGE_OF_MOVE_ZOOM_RATE) * pos.width());
            int newTop = Math.min(Math.max(minTop, newPos.top), maxTop);
            // For example, width 600 on a 1080 display gives minLeft -198 and maxLeft 678, so left
            // 800 becomes 678 and left -300 becomes -198.
            int newLeft = Math.min(Math.max(minLeft, newPos.left), maxLeft);
            newPos.offsetTo(newLeft, newTop);
            LogD.d(TAG, "getAdjustedPosition newPos = " + newPos + ", newScale = " + newScale);
            adjustedPosInfo = new ZoomPositionInfo(newPos, newScale);
        } else {
            LogD.d(TAG, "getAdjustedPosition position is null, use default");
            adjustedPosInfo = ZoomParameterHelper.getInstance()
                    .getDefaultZoomPositionInfo(this.mZoomStateManager.isLandScape());
        }
        return adjustedPosInfo;
    }

    /**
     * Chooses start and end rect, scale and alpha from mTransit; each animation uses cubic
     * ease-out, and any other transit gives null.
     */
    @Override
    public ZoomAnimationInfo getZoomWindowAnimInfo() {
        Rect startRect;
        Rect endRect;
        float startScale;
        float endScale;
        float startAlpha;
        float endAlpha;
        long duration;
        switch (this.mTransit) {
            // Transit 101 grows from scale 0 and fades in, in place.
            case 101:
                startRect = getCurrentScaleRect();
                endRect = getCurrentScaleRect();
                startScale = 0.0f;
                endScale = getCurrentScale();
                startAlpha = 0.0f;
                endAlpha = 1.0f;
                duration = 300;
                break;
            // Transit 103 starts from the float handle region at half the current scale, fully
            // opaque.
            case 103:
                endRect = getCurrentScaleRect();
                startRect = this.mZoomStateManager.getUiManager().getFloatHandleRegion(endRect, 0.5f);
                startScale = 0.5f * getCurrentScale();
                endScale = getCurrentScale();
                endAlpha = 1.0f;
                startAlpha = endAlpha;
                duration = 300;
                break;
            // Transit 105 only fades in, with the rect and scale unchanged.
            case 105:
                startRect = getCurrentScaleRect();
                endRect = getCurrentScaleRect();
                startScale = getCurrentScale();
                endScale = startScale;
                startAlpha = 0.0f;
                endAlpha = 1.0f;
                duration = 300;
                break;
            // Transit 106 keeps the rect and eases the scale from the current value to the default
            // for the orientation.
            case 106:
                startRect = getCurrentScaleRect();
                endRect = getCurrentScaleRect();
                startScale = getCurrentScale();
                startAlpha = 1.0f;
                endScale = ZoomParameterHelper.getInstance()
                        .getDefaultZoomScale(this.mZoomStateManager.isLandScape());
                endAlpha = 1.0f;
                duration = POCKET_STUDIO_DUR;
                break;
            // Transit 200 moves from the stored restore position to the current one, and returns
            // null when the rect did not change, since there is nothing to animate;
            // mPositionInfoRestoreForScale must be non-null here.
            case 200:
                endRect = getCurrentScaleRect();
                startRect = this.mPositionInfoRestoreForScale.getScaleRect();
                if (startRect.equals(endRect)) {
                    return null;
                }
                startAlpha = 1.0f;
                endScale = getCurrentScale();
                startScale = this.mPositionInfoRestoreForScale.getScale();
                endAlpha = 1.0f;
                duration = 300;
                break;
            // Transit 201 starts from the rect and scale of the previous state reported by
            // getLastState(true).
            case 201:
                startRect = getLastState(true).getCurrentScaleRect();
                endRect = getCurrentScaleRect();
                startScale = getLastState(true).getCurrentScale();
                endScale = getCurrentScale();
                endAlpha = 1.0f;
                startAlpha = endAlpha;
                duration = 300;
                break;
            default:
                return null;
        }
        return new ZoomAnimationInfo.Builder().setType(this.mTransit)
                .setStartScale(startScale).setFinishScale(endScale)
                .setStartRect(startRect).setFinishRect(endRect)
                .setStartAlpha(startAlpha).setFinishAlpha(endAlpha).setDuration(duration)
                .setInterpolator(new ZoomAnimationUtils.CubicEaseOutInterpolator()).build();
    }

    @Override
    public boolean isZoomState() {
        return true;
    }

    /**
     * The current position is discarded for the clamped orientation default, and the IME
     * controller is cleared before the base class handles the change.
     */
    @Override
    public void onDisplayChanged(int zoomPositionChangeStatu) {
        ZoomPositionInfo newPos = ZoomParameterHelper.getInstance()
                .getDefaultZoomPositionInfo(this.mZoomStateManager.isLandScape());
        ZoomPositionInfo adjustedPos = getAdjustedPosition(newPos);
        setZoomPositionInfo(adjustedPos);
        this.mImeAnimController.clear();
        super.onDisplayChanged(zoomPositionChangeStatu);
    }

    /**
     * mLastState and mTransit are assigned first because initPositionInfo and
     * storePositionInfoForScaleIfNeed read them. The restore position is stored before
     * initPositionInfo replaces the current one.
     */
    @Override
    public void onEnter(ZoomBaseState lastState, ZoomPositionInfo zoomPositionInfo, int transit, boolean shouldShowTips) {
        this.mLastState = lastState;
        this.mTransit = transit;
        storePositionInfoForScaleIfNeed(lastState, zoomPositionInfo, transit);
        initPositionInfo(zoomPositionInfo);
        this.mZoomStateManager.notifyZoomDecorChange(0);
        if (shouldShowTips) {
            // The tips show after 600 ms unless an IME change, orientation change, rotation or
            // recents/home click removes tipsRunnable first.
            this.mMainExecutor.executeDelayed(this.tipsRunnable, 600);
        }
        super.onEnter(lastState, zoomPositionInfo, transit, shouldShowTips);
        // ZoomDCSManager hears of leaving the mini window when coming from a mini state, and of a
        // zoom window start unless the previous state was already a zoom state.
        if (getLastState(true).isMiniState()) {
            ZoomDCSManager.getInstance().onExitMiniZoomWindow(this.mZoomStateManager.getZoomTaskInfo().taskId);
        }
        if (!getLastState(true).isZoomState()) {
            ZoomDCSManager.getInstance().onStartZoomWindow(this.mZoomStateManager.getZoomTaskInfo().taskId);
        }
    }

    @Override
    public void onExit(ZoomBaseState toState) {
        // The IME crop is reset to 0 and the pointer handler cleared before leaving, so neither an
        // IME shift nor a half-finished gesture carries into the next state.
        this.mImeAnimController.updateCropForZoom(0);
        this.mImeAnimController.clear();
        this.mPointerHandler.clearState();
        super.onExit(toState);
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        // Losing focus reports a hidden IME with zero offset to the controller; gaining focus does
        // nothing here.
        if (!hasFocus) {
            this.mImeAnimController.onImeChanged(false, 0, false);
        }
    }

    @Override
    public void onGlobalDragChanged(int status) {
        this.mGlobalDragAnimController.startZoomAnimWhenGlobalDrag(status);
    }

    @Override
    public void onImePositionChanged(boolean imeVisible, int yOffset, boolean isImeTo) {
        // IME reports are ignored while unfocused; a focused report is recorded, then pending and
        // visible tips are dismissed.
        if (this.mZoomStateManager.hasFocus()) {
            this.mImeVisible = imeVisible;
            this.mImeHeight = yOffset;
            this.mImeAnimController.onImeChanged(imeVisible, yOffset, isImeTo);
            if (this.mMainExecutor.hasCallback(this.tipsRunnable)) {
                this.mMainExecutor.removeCallbacks(this.tipsRunnable);
            }
            getZoomStateManager().getUiManager().hideAllTipsView();
        }
    }

    @Override
    public boolean onInputEvent(MotionEvent motionEvent, int rawX) {
        return this.mPointerHandler.onInputEvent(motionEvent, rawX);
    }

    /**
     * Uses the default scale for the new orientation and the default rect size, centred on the
     * current window by getAdjustedRectWhenOrientation.
     */
    @Override
    public void onOrientationChanged() {
        ZoomPositionInfo zoomPositionInfo = ZoomParameterHelper.getInstance()
                .getDefaultZoomPositionInfo(this.mZoomStateManager.isLandScape());
        ZoomPositionInfo currentPosInfo = getZoomPositionInfo();
        Rect newPos = zoomPositionInfo.getScaleRect();
        newPos = getAdjustedRectWhenOrientation(currentPosInfo.getScaleRect(), newPos);
        zoomPositionInfo.setScaleRect(newPos);
        setZoomPositionInfo(zoomPositionInfo);
        this.mImeAnimController.clear();
        getZoomStateManager().getUiManager().hideAllTipsView();
        this.mMainExecutor.removeCallbacks(this.tipsRunnable);
    }

    @Override
    public void onRecentHomeClicked() {
        removeTipsRunnable();
        this.mZoomStateManager.getUiManager().hideAllTipsView();
        // A user switch since construction makes this a no-op apart from hiding tips; otherwise
        // the state machine goes to state 2 with transit 201.
        if (this.mLastUserId == ActivityManager.getCurrentUser()) {
            this.mZoomStateManager.switchState(2, null, 201, false);
        }
    }

    @Override
    public void onRotateDisplay(boolean zoomParamUpdated, WindowContainerTransaction wct) {
        ZoomPositionInfo zoomPositionInfo = ZoomParameterHelper.getInstance()
                .getDefaultZoomPositionInfo(this.mZoomStateManager.isLandScape(), zoomParamUpdated);
        setZoomPositionInfo(zoomPositionInfo);
        this.mImeAnimController.clear();
        if (this.mImeAnimController.isDisplayInBracketMode() && ZoomInsetsController.getInstance().isImeVisible()) {
            this.mImeAnimController.onImeChanged(this.mImeVisible, this.mImeHeight, false);
        }
        if (this.mMainExecutor.hasCallback(this.tipsRunnable)) {
            this.mMainExecutor.removeCallbacks(this.tipsRunnable);
        }
        super.onRotateDisplay(zoomParamUpdated, wct);
    }

    /**
     * Reads the position when it runs, not when it was scheduled, so the tips follow any move made
     * during the delay.
     */
    Runnable tipsRunnable = new Runnable() {
        @Override
        public void run() {
            ZoomState.this.mZoomStateManager.getUiManager().showTipsOnZoomWindowShow(ZoomState.this.getZoomPositionInfo(), false);
        }
    };

    public void removeTipsRunnable() {
        if (this.mMainExecutor != null && this.tipsRunnable != null && this.mMainExecutor.hasCallback(this.tipsRunnable)) {
            this.mMainExecutor.removeCallbacks(this.tipsRunnable);
        }
    }
}
