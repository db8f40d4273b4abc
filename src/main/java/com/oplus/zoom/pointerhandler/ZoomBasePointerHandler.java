/*
 * Moves a dragged zoom window's surface and decides, from the window rectangle and the finger
 * position, whether the window has entered a hot edge. On entering one it gives haptic feedback
 * once, and on release it either floats the window (side edge) or slides it off the top and exits
 * zoom (top edge). The subclass sets mMoveEnd on release, performHapticFeedbackIfNeed sets
 * mMoveToEdge and the edge flag, and floatOrExitZoomIfNeed reads all three, so the check must run
 * before the float or exit decision. The base constructor never assigns mZoomPhysicalDragManager,
 * so subclasses must set it before any float path runs.
 */
package com.oplus.zoom.pointerhandler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.animation.PathInterpolator;

import com.oplus.splitscreen.ReflectionHelper;
import com.oplus.zoom.common.LogD;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomParameterHelper;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.common.ZoomUtil;
import com.oplus.zoom.zoomstate.ZoomBaseState;

public abstract class ZoomBasePointerHandler implements ZoomPhysicalDragManager.PhysicalAnimatorObserver,
        ZoomDecorPointerHelper.InputHandler {
    protected static final String TAG = "ZoomPointerHandler";

    /**
     * Fixed exit-animation length in ms, used when exitZoom is called with delayTime true.
     */
    private static final int    DURATION_TIME                   = 100;
    /**
     * Fractions of the window width used while dragging: a 400 px wide window on a 1080 px screen
     * is at the left edge when left < 40 and at the right edge when left > 1080 - 440 = 640.
     */
    private static final float  RIGHT_EDGE_IN_HOT_EDGE          = 1.1f;
    private static final float  LEFT_EDGE_IN_HOT_EDGE           = 0.1f;
    /**
     * Looser thresholds used after release by isOutOfScreenWidth and isOutOfScreenHeight.
     */
    private static final float  LEFT_EDGE_IN_HOT_EDGE_MOVE_END  = 0.5f;
    private static final float  RIGHT_EDGE_IN_HOT_EDGE_MOVE_END = 0.5f;
    private static final float  TOP_EDGE_IN_HOT_EDGE_MOVE_END   = 0.1f;
    /**
     * The window counts as off the top during a drag once top < -0.33 * height, e.g. below -198
     * for a 600 px tall window.
     */
    private static final float  TOP_EDGE_IN_HOT_EDGE            = 0.33f;
    /**
     * Divisor turning the slide distance in px into a duration in ms for exitZoom.
     */
    private static final float  CLOSE_ANIM_TIME_COEFFICIENT     = 8f;
    /**
     * Values of mFlagOfWidthOrHeightEdge, telling floatOrExitZoomIfNeed whether to float (width)
     * or exit (height).
     */
    public static final  int    FLAG_OF_EDGE_DEFAULT            = 0;
    public static final  int    FLAG_OF_WIDTH_EDGE              = 1;
    public static final  int    FLAG_OF_HEIGHT_EDGE             = 2;
    protected            int    mStartOffsetX                   = 0;
    protected            int    mStartOffsetY                   = 0;
    protected            ZoomBaseState mState;
    protected ZoomDecorPointerHelper   mZoomDecorPointerHelper;

    /**
     * True once the finger has lifted; gates calibrationPosition and both float paths.
     */
    protected boolean mMoveEnd;
    /**
     * True while the window sits in a hot edge; it lets haptic feedback fire only on the
     * transition into an edge.
     */
    protected boolean mMoveToEdge;
    private   int     mFlagOfWidthOrHeightEdge = FLAG_OF_EDGE_DEFAULT;

    protected ZoomPhysicalDragManager mZoomPhysicalDragManager;

    public ZoomBasePointerHandler(ZoomBaseState state) {
        this.mState = state;
        // The decor helper comes from the state manager so subclasses can register themselves with
        // it for tap gestures.
        mZoomDecorPointerHelper = state.getZoomStateManager().getZoomDecorPointerHelper();
    }

    public void clearState() {
    }

    /**
     * update zoom window
     */
    public void calculateAndUpdateSurface(int left, int top) {
        // Only the origin changes; the current scale is kept and a new position info is stored
        // before the surface is updated.
        Rect zoomRect = mState.getCurrentScaleRect();
        float zoomScale = mState.getCurrentScale();

        zoomRect.offsetTo(left, top);
        mState.setZoomPositionInfo(new ZoomPositionInfo(zoomRect, zoomScale));
        mState.updateSurfacePosition();
    }

    /**
     * calibration zoom window border
     */
    public void calibrationPosition(int left, int top, boolean isMini) {
        int topEdgeInZoom = ZoomParameterHelper.getInstance().getTopLimitInZoom();
        if (isMini) {
            topEdgeInZoom = ZoomParameterHelper.getInstance().getTopBottomLimitInMini();
        }
        if (top < topEdgeInZoom && mMoveEnd) {
            calculateAndUpdateSurface(left, topEdgeInZoom);
            LogD.d(TAG,"calibration position coordinates x:" + left + " y:" + top);
        }
    }

    /**
     * Animate the window off the top of the screen, then exit zoom
     */
    public void exitZoom(boolean delayTime) {
        int[] values = new int[2];
        Rect currentRect = mState.getCurrentScaleRect();
        int originLeft = currentRect.left;

        int originTop = currentRect.top;
        values[0] = originTop;
        int finalTop = -currentRect.height();
        values[1] = finalTop;
        ValueAnimator animator = ValueAnimator.ofInt(values);
        // Example: top 400 and height 800 give finalTop -800, so |(-800 - 400) / 8| = 150 ms.
        int time = delayTime ? DURATION_TIME : (int) Math.abs((finalTop - originTop) / CLOSE_ANIM_TIME_COEFFICIENT);
        animator.setDuration(time);
        PathInterpolator pathInterpolator = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
        animator.setInterpolator(pathInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int top = (int) animation.getAnimatedValue();
                // Left stays fixed, so the window slides straight up.
                calculateAndUpdateSurface(originLeft, top);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogD.d(TAG, "gesture close mini animation started");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Exit is posted to the main executor whether the animation is cancelled or
                // finishes.
                mState.getZoomStateManager().getMainExecutor().execute(() -> {
                    mState.getZoomStateManager().exitZoom();
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mState.getZoomStateManager().getMainExecutor().execute(() -> {
                    mState.getZoomStateManager().exitZoom();
                });
            }
        });
        animator.start();
    }

    public void floatZoomIfNeed(int wValue, int hValue) {
        if (mMoveToEdge) {
                // A last drag that went to split clears the edge state, so no float happens.
                mMoveToEdge = !mState.getZoomStateManager().getLastDragToSplit();
            }
        if (mMoveToEdge && mMoveEnd) {
            // Physics is stopped first so it no longer moves the surface once the window floats.
            mZoomPhysicalDragManager.stopPhysicsAnimation();
            mState.getZoomStateManager().getMainExecutor().execute(() -> {
                mState.getZoomStateManager().floatZoom(wValue,hValue);
            });
        }
    }

    public void floatOrExitZoomIfNeed(int wValue, int hValue) {
        if (mMoveToEdge && mMoveEnd) {
            mZoomPhysicalDragManager.stopPhysicsAnimation();
            // With the default flag nothing happens even while mMoveToEdge is true.
            if (mFlagOfWidthOrHeightEdge == FLAG_OF_WIDTH_EDGE) {
                mState.getZoomStateManager().getMainExecutor().execute(() -> {
                    mState.getZoomStateManager().floatZoom(wValue,hValue);
                });
            } else if (mFlagOfWidthOrHeightEdge == FLAG_OF_HEIGHT_EDGE) {
                // The top edge uses the short fixed duration.
                exitZoom(true);
            }
        }
    }

    /**
     * A side edge needs both the finger within 40 dp of that screen side and the window past the
     * width threshold. The top check runs only when isRefreshEdgeFlag is true. Without a refresh
     * the flag is never changed.
     */
    public boolean isMoveToEdge(int oldX, int oldY, boolean isRefreshEdgeFlag) {
        int screenWidth = ZoomDisplayController.getInstance().getScreenWidth();
        float screenDensity = ZoomDisplayController.getInstance().getDensity();

        Rect currentRect = mState.getCurrentScaleRect();
        int leftInHotEdge = (int) (currentRect.width() * LEFT_EDGE_IN_HOT_EDGE);
        int rightInHotEdge = screenWidth - (int) (currentRect.width() * RIGHT_EDGE_IN_HOT_EDGE);
        int validHotEdge = ZoomUtil.dip2px(screenDensity, 40);

        boolean inHotEdge = false;
        boolean outOfScreenHeight = false;
        if ((oldX < validHotEdge && currentRect.left < leftInHotEdge)
                || (oldX > screenWidth - validHotEdge && currentRect.left > rightInHotEdge)) {
            if (isRefreshEdgeFlag) {
                mFlagOfWidthOrHeightEdge = FLAG_OF_WIDTH_EDGE;
            }
            inHotEdge = true;
        } else if (isRefreshEdgeFlag) {
            outOfScreenHeight = currentRect.top < -currentRect.height() * TOP_EDGE_IN_HOT_EDGE;
            if (outOfScreenHeight) {
                mFlagOfWidthOrHeightEdge = FLAG_OF_HEIGHT_EDGE;
            }
            inHotEdge = outOfScreenHeight;
        }
        return inHotEdge;
    }

    /**
     * check out of screen near top
     */
    public boolean isOutOfScreenHeight() {
        // Example: height 600 means top must be below -60.
        return mState.getCurrentScaleRect().top < (int) (-mState.getCurrentScaleRect().height() * TOP_EDGE_IN_HOT_EDGE_MOVE_END);
    }

    /**
     * check out of screen width range
     */
    public boolean isOutOfScreenWidth() {
        int screenWidth = ZoomDisplayController.getInstance().getScreenWidth();

        Rect currentRect = mState.getCurrentScaleRect();
        // Example: width 400 on a 1080 px screen means left < -200 or left > 880, i.e. more than
        // half the window is off a side.
        int leftInHotEdge = (int) (-currentRect.width() * LEFT_EDGE_IN_HOT_EDGE_MOVE_END);
        int rightInHotEdge = screenWidth - (int) (currentRect.width() * RIGHT_EDGE_IN_HOT_EDGE_MOVE_END);

        return currentRect.left < leftInHotEdge || currentRect.left > rightInHotEdge;
    }

    @Override
    public boolean onInputEvent(MotionEvent event, final int mode) {
        return false;
    }

    @Override
    public void onSteady(final float x, final float y) { }

    @Override
    public void onMoving(float x, float y) { }

    /**
     * perform haptic feedback when the window reaches a hot edge
     */
    public void performHapticFeedbackIfNeed(int wValue, int hValue, boolean onlyLeftOrRight, boolean isRefreshEdgeFlag) {
        boolean moveToEdge;
        if (isRefreshEdgeFlag) {
            mFlagOfWidthOrHeightEdge = FLAG_OF_EDGE_DEFAULT;
            if (onlyLeftOrRight) {
                boolean inWidthHotEdge = isOutOfScreenWidth();
                if (inWidthHotEdge) {
                    mFlagOfWidthOrHeightEdge = FLAG_OF_WIDTH_EDGE;
                    moveToEdge = true;
                } else if (isOutOfScreenHeight()) {
                    mFlagOfWidthOrHeightEdge = FLAG_OF_HEIGHT_EDGE;
                    moveToEdge = true;
                } else {
                    moveToEdge = false;
                }
            } else {
                moveToEdge = isMoveToEdge(wValue, hValue, true);
            }
        } else {
            moveToEdge = onlyLeftOrRight ? isOutOfScreenWidth() : isMoveToEdge(wValue, hValue, false);
        }

        // Edges are ignored when switching to float is unsupported.
        if (moveToEdge && !mState.getZoomStateManager().isUnSupportSwitchToFloat()) {
            if (!mMoveToEdge) {
                mMoveToEdge = true;
                if (ReflectionHelper.FlexibleWindowManager_isSupportPocketStudio(mState.getContext())
                        && mState.getZoomStateManager().getLastDragToSplit()) {
                    // mMoveToEdge is already set here, so leaving this way skips haptics but still
                    // allows a later float.
                    return;
                }
                LogD.d(TAG, "performHapticFeedback");
                ZoomUtil.performHapticFeedback(mState.getContext(), 0, true);
            }
        } else {
            mMoveToEdge = false;
        }
    }
}
