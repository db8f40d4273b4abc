/*
 * Resizes a zoom window while a finger drags one of its corners, side edges or center handle,
 * turning pointer movement into a scale and a rectangle. onInputEvent drives the gesture: the
 * first down calls onDown, which records the start rectangle and scale and loads screen and scale
 * limits through prepareParameter. Moves call onScale, which damps and clamps the scale, moves the
 * surface and lets switchMode update decorations and haptics as the scale crosses the mini, zoom
 * and full thresholds. Up or cancel calls onUp, which posts a state switch for the last mode on
 * the main executor. Start values, limits and mode live in fields shared by these calls, so onDown
 * must run before onScale and onUp.
 */
package com.oplus.zoom.pointerhandler;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.android.launcher.guide.SwitchToMiniRunnable;
import com.android.launcher.guide.SwitchToZoomWithInfoRunnable;
import com.android.launcher.SwitchToFullZoomRunnable;
import com.android.launcher3.util.ProgressUpdateListener;
import com.android.quickstep.DomesticMarketSupportRunnable;
import com.oplus.zoom.common.LogD;
import com.oplus.zoom.common.ZoomDisplayController;
import com.oplus.zoom.common.ZoomParameterHelper;
import com.oplus.zoom.common.ZoomPositionInfo;
import com.oplus.zoom.common.ZoomUtil;
import com.oplus.zoom.zoommenu.ZoomFullBoundManager;
import com.oplus.zoom.zoomstate.ZoomBaseState;

import java.util.ArrayList;

public class ZoomScalePointerHandler extends ZoomBasePointerHandler {
    /**
     * About 0.4142, the largest value sqrt(2 - (t - 1)^2) - 1 reaches for t in [0, 1], so
     * computeDampScale squeezes each damped band to roughly 41% of its raw width.
     */
    private static final float DAMP_PARAM = (float) Math.sqrt(2.0d) - 1.0f;
    private static final float DIFF_MAX_DAMP_SCALE = 0.13f;
    /**
     * Drag side codes, chosen in onDown from the event source tag (4 to 8).
     */
    private static final int LEFT_CORNER = 1;
    private static final int LEFT_EDGE = 2;
    private static final int RIGHT_CORNER = 3;
    private static final int RIGHT_EDGE = 4;
    private static final int UNDEFINED_SIDE = 0;
    private static final float MAX_SCALE_FULL_RATIO = 1.0f;
    /**
     * Mode codes; SMALL_LIMIT_MODE covers scales at or below the minimum mini scale.
     */
    private static final int MINI_MODE = 1;
    private static final int ZOOM_MODE = 2;
    private static final int FULL_MODE = 3;
    private static final int UNDEFINED = 0;
    private static final int MIN_OFFSET_TO_EDGE = 5;
    private static final String TAG = "ZoomPointerHandler";
    private static final int SMALL_LIMIT_MODE = 4;
    private static final int CENTENR_REGION = 5;
    private float mStartScale;
    private float mDragScale;
    /**
     * Integer.MAX_VALUE means no active pointer; reset on up or cancel.
     */
    private int mActivePointerId = Integer.MAX_VALUE;
    /**
     * Ids of pointers currently down, in arrival order; the survivor becomes active when only one
     * is left.
     */
    private ArrayList<Integer> mPointerIds = new ArrayList<>();
    /**
     * Ends of the two damped bands, recomputed by prepareParameter on each down.
     */
    private float mMaxDampScale;
    private float mMinDampScale;
    private float mMaxScaleInZoom;
    private float mMaxScaleMiniToZoom;
    private float mMinScaleInMini;

    /**
     * Upper clamp for the drag scale applied in onScale.
     */
    private float mMaxScaleInFuLL;

    private int mStartDragX;
    private int mStartDragY;
    private int mDragSide;

    private Rect mStartRect = new Rect();
    private Rect mBound = new Rect();
    private boolean mStartFromMini;
    private boolean mLandScape;
    private Rect mDragScaleRect = new Rect();
    private int mScreenWidth;
    private int mMinDistanceToScreen;
    private int mScreenLimitX;
    private int mScreenLimitY;
    private ZoomFullBoundManager mFullBoundManager;
    /**
     * Last mode applied by switchMode; onUp picks the final state from it.
     */
    private int mCurrentMode;
    private int mRotation;

    public ZoomScalePointerHandler(ZoomBaseState state) {
        super(state);
        mDragSide = UNDEFINED_SIDE;
        mCurrentMode = UNDEFINED;
        mFullBoundManager = new ZoomFullBoundManager(mState.getContext());
    }

    /**
     * Eases the scale inside two bands and returns any other scale unchanged. Raw scales from
     * mMaxScaleInZoom up to mMaxDampScale are mapped onto mMaxScaleInZoom to mMaxScaleInZoom +
     * 0.13 * DAMP_PARAM; above mMaxDampScale the raw value passes through.
     */
    private float computeDampScale(float scale) {
        float result = scale;
        if (scale > mMaxScaleInZoom && scale <= mMaxDampScale) {
            // scaleDiff is -0.13, so with a zoom maximum of 0.8 a raw 0.93 gives t = 1 and a
            // result of 0.8 + 0.13 * 0.4142, about 0.854.
            float scaleDiff = mMaxScaleInZoom - mMaxDampScale;
            result = mMaxScaleInZoom - (((float) (Math.sqrt(2.0d - Math.pow(Math.abs((scale - mMaxScaleInZoom) / scaleDiff) - 1.0d, 2.0d)) - 1.0d)) * scaleDiff);
        }
        // Only when the drag did not start in mini: raw scales from mMinDampScale to
        // mMaxScaleMiniToZoom are mapped onto mMinScaleInMini to mMaxScaleMiniToZoom, because
        // scaleDiff2 * DAMP_PARAM equals the mini band width.
        if (!mStartFromMini && scale < mMaxScaleMiniToZoom && scale >= mMinDampScale) {
            float scaleDiff2 = mMaxScaleMiniToZoom - mMinDampScale;
            result = mMaxScaleMiniToZoom - (((float) (Math.sqrt(2.0d - Math.pow(Math.abs((scale - mMaxScaleMiniToZoom) / scaleDiff2) - 1.0d, 2.0d)) - 1.0d)) * scaleDiff2);
        }
        return result;
    }

    /**
     * Largest scale allowed during the drag, measured from the default mini position rather than
     * the start rectangle. The height term equals (mScreenLimitY - rect.top) / bound height, the
     * scale whose bottom reaches the screen limit. The width term adds the rect's left offset to
     * the default mini scale. The smaller of these is capped by ProgressUpdateListener.interpolate
     * applied to the zoom maximum, the damp maximum and DAMP_PARAM.
     */
    private float computeDefalutMaxScaleInFull() {
        boolean portScreen = ZoomParameterHelper.getInstance().isPortScreen(mRotation);
        ZoomPositionInfo defaultMiniPosition = ZoomParameterHelper.getInstance().getDefaultMiniPositionInfo(mLandScape, portScreen);
        Rect rect = defaultMiniPosition.getScaleRect();
        float defaultMiniScale = defaultMiniPosition.getScale();
        float widthScale = defaultMiniScale + (((float) rect.left) / ((float) mBound.width()));
        float heightScale = defaultMiniScale + ((((float) (mScreenLimitY - rect.top)) - (((float) mBound.height()) * defaultMiniScale)) / ((float) mBound.height()));
        return Math.min(ProgressUpdateListener.interpolate(mMaxScaleInZoom, mMaxDampScale, DAMP_PARAM, mMaxScaleInZoom), Math.min(widthScale, heightScale));
    }

    /**
     * Adds the drag distance, as a fraction of the window bound, to the start scale and then damps
     * it. Corners and center grow when dragged down, the left edge when dragged left, the right
     * edge when dragged right. Example: bound height 2000, start scale 0.5, a 200 px downward
     * corner drag gives 0.6 before damping.
     */
    private float computeDragScale(int currentX, int currentY) {
        float scale = mStartScale;
        switch (mDragSide) {
            case LEFT_CORNER /* 1 */:
            case RIGHT_CORNER /* 3 */:
            case CENTENR_REGION /* 5 */:
                return computeDampScale(scale + (((float) ((currentY - mStartDragY))) / ((float) mBound.height())));
            case LEFT_EDGE /* 2 */:
                return computeDampScale(scale + (((float) ((mStartDragX - currentX))) / ((float) mBound.width())));
            case RIGHT_EDGE /* 4 */:
                return computeDampScale(scale + (((float) ((currentX - mStartDragX))) / ((float) mBound.width())));
            default:
                return computeDampScale(scale);
        }
    }

    /**
     * Builds the window rect for a scale while keeping one side fixed. Right-side drags keep the
     * top-left corner, left-side drags keep the top-right corner, and the center keeps its
     * horizontal middle and its top. An undefined side returns an empty rect.
     */
    private Rect computeDragScaleRect(float scale) {
        Rect rect = new Rect();
        switch (mDragSide) {
            case RIGHT_CORNER /* 3 */:
            case RIGHT_EDGE /* 4 */:
                rect.set(mStartRect.left, mStartRect.top, ((int) (((float) mBound.width()) * scale)) + mStartRect.left, ((int) (((float) mBound.height()) * scale)) + mStartRect.top);
                break;
            case LEFT_CORNER /* 1 */:
            case LEFT_EDGE /* 2 */:
                rect.set((int) (((float) mStartRect.right) - (((float) mBound.width()) * scale)), mStartRect.top, mStartRect.right, ((int) (((float) mBound.height()) * scale)) + mStartRect.top);
                break;
            case CENTENR_REGION /* 5 */:
                // Example: start left 100, width 400, new width 600 gives left = 100 - (600 - 400)
                // / 2 = 0.
                int left = mStartRect.left - ((((int) (((float) mBound.width()) * scale)) - mStartRect.width()) / 2);
                rect.set(left, mStartRect.top, ((int) (((float) mBound.width()) * scale)) + left, mStartRect.top + ((int) (((float) mBound.height()) * scale)));
                break;
        }
        return rect;
    }

    private float computeMaxScaleInFull() {
        switch (mDragSide) {
            case RIGHT_CORNER /* 3 */:
            case RIGHT_EDGE /* 4 */:
                float widthScale = mStartScale + (((float) (mScreenLimitX - mStartRect.left)) - (((float) mBound.width()) * mStartScale)) / ((float) mBound.width());
                float heightScale = mStartScale + ((((float) (mScreenLimitY - mStartRect.top)) - (((float) mBound.height()) * mStartScale)) / ((float) mBound.height()));
                return Math.min(ProgressUpdateListener.interpolate(mMaxScaleInZoom, mMaxDampScale, DAMP_PARAM, mMaxScaleInZoom), Math.min(widthScale, heightScale));

            case LEFT_CORNER /* 1 */:
            case LEFT_EDGE /* 2 */:
                float widthScale2 = mStartScale + (((float) mStartRect.left) / ((float) mBound.width()));
                float heightScale2 = mStartScale + ((((float) (mScreenLimitY - mStartRect.top)) - (((float) mBound.height()) * mStartScale)) / ((float) mBound.height()));
                return Math.min(ProgressUpdateListener.interpolate(mMaxScaleInZoom, mMaxDampScale, DAMP_PARAM, mMaxScaleInZoom), Math.min(widthScale2, heightScale2));

            case CENTENR_REGION /* 5 */:
                float widthScale3 = mStartScale + (((float) (mScreenLimitX - mStartRect.left)) - (((float) mBound.width()) * mStartScale)) / ((float) mBound.width());
                float leftWidthScale = mStartScale + (((float) mStartRect.left) / ((float) mBound.width()));
                float xScale = Math.min(widthScale3, leftWidthScale) * 2.0f;
                float heightScale3 = mStartScale + ((((float) (mScreenLimitY - mStartRect.top)) - (((float) mBound.height()) * mStartScale)) / ((float) mBound.height()));
                return Math.min(ProgressUpdateListener.interpolate(mMaxScaleInZoom, mMaxDampScale, DAMP_PARAM, mMaxScaleInZoom), Math.min(xScale, heightScale3));
            default:
                return MAX_SCALE_FULL_RATIO;
        }
    }

    /**
     * Static wrappers that let code outside the class reach the private switch methods of a given
     * handler.
     */
    public static void switchToZoomStateWithInfo(ZoomScalePointerHandler zoomScalePointerHandler, ZoomPositionInfo info) {
        zoomScalePointerHandler.doSwitchToZoomStateWithInfo(info);
    }

    public static void switchToMiniState(ZoomScalePointerHandler zoomScalePointerHandler) {
        zoomScalePointerHandler.doSwitchToMiniState();
    }

    public static void switchToFullZoom(ZoomScalePointerHandler zoomScalePointerHandler) {
        zoomScalePointerHandler.doSwitchToFullZoom();
    }

    public static void switchToZoomState(ZoomScalePointerHandler zoomScalePointerHandler) {
        zoomScalePointerHandler.doSwitchToZoomState();
    }

    private boolean isCloseToBorder(float scale) {
        if (scale < mMinScaleInMini) {
            return false;
        }
        Rect scaleRect = computeDragScaleRect(scale);
        boolean rightCloseToBorder = (mDragSide == RIGHT_CORNER || mDragSide == RIGHT_EDGE) && scaleRect.right >= mScreenLimitX - mMinDistanceToScreen;
        boolean leftCloseToBorder = (mDragSide == LEFT_CORNER || mDragSide == LEFT_EDGE) && scaleRect.left < mMinDistanceToScreen;
        boolean centerCloseToBorder = false;
        if (mDragSide == CENTENR_REGION) {
            if (mStartRect.right <= mScreenLimitX && mStartRect.left >= 0) {
                if (scaleRect.right < mScreenLimitX - mMinDistanceToScreen && scaleRect.left >= mMinDistanceToScreen) {
                    centerCloseToBorder = false;
                } else {
                    centerCloseToBorder = true;
                }
            } else {
                centerCloseToBorder = false;
            }
        }
        boolean bottomCloseToBorder = scaleRect.bottom > mScreenLimitY - mMinDistanceToScreen;
        return leftCloseToBorder || rightCloseToBorder || bottomCloseToBorder || centerCloseToBorder;
    }

    private void doSwitchToZoomState() {
        // Requests state 2 with the current position info; doSwitchToMiniState differs only in
        // requesting state 1.
        mState.getZoomStateManager().switchState(2, mState.getZoomPositionInfo(), 200, false);
    }

    private void doSwitchToZoomStateWithInfo(ZoomPositionInfo positionInfo) {
        mState.getZoomStateManager().switchState(2, positionInfo, 201, false);
    }

    private void doSwitchToMiniState() {
        mState.getZoomStateManager().switchState(1, mState.getZoomPositionInfo(), 200, false);
    }

    private void doSwitchToFullZoom() {
        mState.getZoomStateManager().fullZoom();
    }

    /**
     * Starts a gesture: stores the touch point, start rect and scale, maps the source tag to a
     * drag side, and resets the drag scale and rect to the start values before loading the limits.
     */
    private void onDown(int currentX, int currentY, int tag) {
        mStartDragX = currentX;
        mStartDragY = currentY;

        mStartRect.set(mState.getCurrentScaleRect());
        float scale = mState.getCurrentScale();
        mStartScale = scale;
        // Tags other than 4 to 8 leave mDragSide at its previous value.
        switch (tag) {
            case 4:
                mDragSide = LEFT_CORNER;
                break;
            case 5:
                mDragSide = LEFT_EDGE;
                break;
            case 6:
                mDragSide = RIGHT_CORNER;
                break;
            case 7:
                mDragSide = RIGHT_EDGE;
                break;
            case 8:
                mDragSide = CENTENR_REGION;
                break;
        }

        mDragScale = scale;
        mDragScaleRect.set(mStartRect);
        prepareParameter();
    }

    /**
     * Turns a pointer position into a clamped scale and rect, pushes them to the surface, then
     * updates the mode.
     */
    private void onScale(int currentX, int currentY) {
        int mode;
        float scale = computeDragScale(currentX, currentY);
        // Effective ranges: above the zoom maximum is full; at or below the mini minimum is small
        // limit; up to mMaxScaleMiniToZoom is mini; everything else is zoom. Classification uses
        // the unclamped scale.
        if (scale > mMaxScaleInZoom) {
            mode = FULL_MODE;

        } else if (scale <= mMaxScaleMiniToZoom || scale > mMaxScaleInZoom) {
            if (scale <= mMinScaleInMini || scale > mMaxScaleMiniToZoom) {
                mode = SMALL_LIMIT_MODE;

            } else {
                mode = MINI_MODE;
            }
        } else {
            mode = ZOOM_MODE;
        }
        // Clamping happens after the mode check, so a scale below the mini minimum still reports
        // SMALL_LIMIT_MODE while the window stops shrinking.
        mDragScale = Math.min(Math.max(mMinScaleInMini, scale), mMaxScaleInFuLL);
        mDragScaleRect.set(computeDragScaleRect(mDragScale));

        mState.setZoomPositionInfo(new ZoomPositionInfo(mDragScaleRect, mDragScale));
        mState.updateSurfacePosition();
        // Called after mDragScaleRect is set, because entering FULL_MODE shows the full bound at
        // that rect.
        switchMode(mode);

    }

    /**
     * Ends the gesture: removes the full bound and posts the switch for mCurrentMode on the main
     * executor. An undefined mode posts nothing.
     */
    private void onUp(int currentX, int currentY) {
        mFullBoundManager.removeFullBound();
        if (mCurrentMode == MINI_MODE || mCurrentMode == SMALL_LIMIT_MODE) {
            // A drag that began in mini returns to mini; otherwise the shrunken window is snapped
            // to a screen side and entered as zoom.
            if (mStartFromMini) {
                mState.getZoomStateManager().getMainExecutor().execute(new SwitchToMiniRunnable(this, 8));
                return;
            }
            ZoomPositionInfo positionInfo = mState.getZoomPositionInfo();
            Rect zoomScaleRect = positionInfo.getScaleRect();
            int screenLimitX = ZoomDisplayController.getInstance().getScreenWidth();
            float edge = 0.5f;
            // Left-side drags snap to the right edge, right-side drags to the left edge, both with
            // top 0. A center drag follows its midpoint: screen 1080, width 600, left 300 gives
            // midpoint 600 >= 540, so left becomes 480.
            if (mDragSide == LEFT_CORNER || mDragSide == LEFT_EDGE) {
                zoomScaleRect.offsetTo(screenLimitX - zoomScaleRect.width(), UNDEFINED);
            } else if (mDragSide == CENTENR_REGION && (zoomScaleRect.left + (zoomScaleRect.width() * edge)) >= screenLimitX * edge) {
                zoomScaleRect.offsetTo(screenLimitX - zoomScaleRect.width(), UNDEFINED);
            } else if (mDragSide == RIGHT_CORNER || mDragSide == RIGHT_EDGE) {
                zoomScaleRect.offsetTo(UNDEFINED, UNDEFINED);
            } else if (mDragSide == CENTENR_REGION && (zoomScaleRect.left + (zoomScaleRect.width() * edge)) < screenLimitX * edge) {
                zoomScaleRect.offsetTo(UNDEFINED, UNDEFINED);
            }
            // The snapped rect and kept scale go through getAdjustedPosition for state 2 before
            // being posted.
            ZoomPositionInfo info = mState.getZoomStateManager().getAdjustedPosition(2, new ZoomPositionInfo(zoomScaleRect, positionInfo.getScale()));
            mState.getZoomStateManager().getMainExecutor().execute(new SwitchToZoomWithInfoRunnable(CENTENR_REGION, this, info));


        } else if (mCurrentMode == ZOOM_MODE) {
            mState.getZoomStateManager().getMainExecutor().execute(new DomesticMarketSupportRunnable(this, 2));
        } else if (mCurrentMode == FULL_MODE) {
            mState.getZoomStateManager().getMainExecutor().execute(new SwitchToFullZoomRunnable(this, 6));
        }
    }

    /**
     * Reloads screen size, density, rotation, window bound and scale limits for this gesture, and
     * sets the starting mode from whether the last state was mini.
     */
    private void prepareParameter() {
        int screenHeight = ZoomDisplayController.getInstance().getScreenHeight();
        mScreenWidth = ZoomDisplayController.getInstance().getScreenWidth();
        float density = ZoomDisplayController.getInstance().getDensity();
        mRotation = ZoomDisplayController.getInstance().getRotation();
        mScreenLimitX = mScreenWidth;
        mScreenLimitY = screenHeight;
        mLandScape = mState.isLandScape();
        mBound.set(mState.getCurrentBound());
        mStartFromMini = mState.getLastState(true).isMiniState();
        mCurrentMode = mStartFromMini ? MINI_MODE : ZOOM_MODE;
        mMaxScaleInZoom = ZoomParameterHelper.getInstance().getMaxZoomScale(mLandScape);
        mMaxScaleMiniToZoom = ZoomParameterHelper.getInstance().getMaxMiniZoomScale(mLandScape);
        mMinScaleInMini = ZoomParameterHelper.getInstance().getMinMiniZoomScale(mLandScape);
        mMaxDampScale = mMaxScaleInZoom + 0.13f;
        // Chosen so the lower damped band ends exactly at the mini minimum: with mini-to-zoom 0.5
        // and mini minimum 0.3, mMinDampScale = 0.5 - 0.2 / 0.4142, about 0.017.
        mMinDampScale = mMaxScaleMiniToZoom - ((mMaxScaleMiniToZoom - mMinScaleInMini) / DAMP_PARAM);
        // Depends on mMaxScaleInZoom, mMaxDampScale, mBound, mScreenLimitY, mLandScape and
        // mRotation, so it must stay after they are set.
        mMaxScaleInFuLL = computeDefalutMaxScaleInFull();
        // Minimum gap to the screen edge, 5 dp converted to pixels.
        mMinDistanceToScreen = ZoomUtil.dip2px(density, 5.0f);
    }

    /**
     * Applies decorations and haptics only when the mode changes, then records the new mode.
     * Moving between MINI_MODE and SMALL_LIMIT_MODE counts as a change and repeats the feedback.
     */
    private void switchMode(int mode) {
        if (mCurrentMode == mode) {
            return;
        }
        switch (mode) {
            case MINI_MODE:
            case SMALL_LIMIT_MODE:
                mFullBoundManager.hideFullBound();
                mState.getZoomStateManager().notifyZoomDecorChange(1);
                mState.getZoomStateManager().notifyZoomDecorChange(5);
                // Decor change 7 is sent only when crossing directly between zoom and mini-type
                // modes.
                if (mCurrentMode == ZOOM_MODE) {
                    mState.getZoomStateManager().notifyZoomDecorChange(7);
                }
                ZoomUtil.performHapticFeedback(mState.getContext(), 0, true);
                mCurrentMode = mode;
                break;
            case ZOOM_MODE:
                mFullBoundManager.hideFullBound();
                mState.getZoomStateManager().notifyZoomDecorChange(UNDEFINED);
                mState.getZoomStateManager().notifyZoomDecorChange(5);
                if (mCurrentMode == MINI_MODE) {
                    mState.getZoomStateManager().notifyZoomDecorChange(7);
                }

                ZoomUtil.performHapticFeedback(mState.getContext(), 0, true);
                mCurrentMode = mode;
                break;
            case FULL_MODE:
                mFullBoundManager.showFullBound(mDragScaleRect);
                mState.getZoomStateManager().notifyZoomDecorChange(6);
                ZoomUtil.performHapticFeedback(mState.getContext(), 0, true);
                mCurrentMode = mode;
                break;
            // Reached for UNDEFINED; only haptics and the mode update.
            default:
                ZoomUtil.performHapticFeedback(mState.getContext(), 0, true);
                mCurrentMode = mode;
                break;
        }
    }

    /**
     * Stops receiving pointer events and removes any full bound shown by the gesture.
     */
    @Override
    public void clearState() {
        mZoomDecorPointerHelper.unRegisterInputListener(this);
        mFullBoundManager.removeFullBound();
    }

    /**
     * Tracks pointers so that a single active pointer drives the scale; the source argument is the
     * tag that picks the drag side.
     */
    @Override
    public boolean onInputEvent(MotionEvent event, int source) {
        int action = event.getActionMasked();
        int currentX = (int) event.getRawX();
        int currentY = (int) event.getRawY();
        int point = event.getPointerId(event.getActionIndex());

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                LogD.d(TAG, "onInputEvent down");
                mActivePointerId = point;
                mPointerIds.add(point);
                mState.getZoomStateManager().getUiManager().hideAllTipsView();
                mZoomDecorPointerHelper.registerInputListener(this);
                onDown(currentX, currentY, source);
                // Runs after onDown, which does not change the position info, so the saved info is
                // the pre-drag position.
                mState.setPositionInfoBeforeInput(mState.getZoomPositionInfo());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mPointerIds.add(point);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int index = mPointerIds.indexOf(point);
                if (index >= 0) {
                    mPointerIds.remove(index);
                }
                // When exactly one pointer remains, it becomes active and the scale jumps to its
                // position at once, measured from the original start point.
                if (mPointerIds.size() != 1) {
                    break;
                }
                mActivePointerId = mPointerIds.get(0);
                int activeIndex = event.findPointerIndex(mActivePointerId);
                if (activeIndex == -1) {
                    LogD.d(TAG, "Invalid pointerId=" + mActivePointerId + " in onInputEvent");
                    break;
                } else {
                    onScale((int) event.getRawX(activeIndex), (int) event.getRawY(activeIndex));
                    break;
                }

            case MotionEvent.ACTION_MOVE:
                // For moves the action index is 0, so the event is handled only when the pointer
                // at index 0 is the active one.
                if (point != mActivePointerId) {
                    break;
                } else {
                    onScale(currentX, currentY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pointer state is reset before onUp, so a new down starts clean even if onUp
                // returns early.
                mActivePointerId = Integer.MAX_VALUE;
                mPointerIds.clear();
                onUp(currentX, currentY);
                break;
        }
        // Every event is reported as consumed, whatever its action.
        return true;
    }
}
