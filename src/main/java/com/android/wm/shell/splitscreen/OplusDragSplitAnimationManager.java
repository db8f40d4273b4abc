/*
 * Drives the split-screen drag animation as a state machine in which each stable state (0, 1, 3,
 * 5, 7) has a transitional state one higher. handleTouchState moves the drag leash at once and
 * posts the touch to a Handler. handleTouchStateInner maps the touch area to a target stable state
 * and posts that as a second message. handleChangeStateInner then derives end positions, crops and
 * scale for the drag and target surfaces and asks the DragLeashHandler to animate. Current values
 * arrive through the setters, and the bounds, screen size, zoom rect and zoom scale should be set
 * beforehand, because end values are derived from them.
 */
package com.android.wm.shell.splitscreen;

import android.app.ActivityManager;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.widget.IntLineAndSizeLog;
import androidx.compose.ui.node.BooleanAndLongLines;
import androidx.fragment.app.ValueDebugLogs;
import androidx.recyclerview.widget.IntDebugLog;

import com.oplus.splitscreen.SplitToggleHelper;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import java.util.ArrayList;
import java.util.Arrays;

public class OplusDragSplitAnimationManager {
    /**
     * Duration for a progress of exactly 1.0. handleChangeStateInner scales it by progress, which
     * is not capped, so larger jumps give longer animations.
     */
    private static final int ANIMATION_DURATION = 300;
    private static final int ANIMATION_UNIT = 1;
    public static final float DRAG_INITIAL_SCALE = 1.0f;
    public static final int DRAG_OVER_STATE = 7;
    private static final float INITIAL_SCALE = 1.0f;
    public static final int INITIAL_STATE = 0;
    private static final int MSG_HANDLE_CHANGESTATE = 1;
    private static final int MSG_HANDLE_TOUCHSTATE = 0;
    public static final int NORMAL_STATE = 1;
    public static final int REPLACE_STATE = 5;
    private static String TAG;
    public static final int TO_DRAG_OVER_STATE = 8;
    public static final int TO_NORMAL_STATE = 2;
    public static final int TO_REPLACE_STATE = 6;
    public static final int TO_ZOOM_STATE = 4;
    public static final int ZOOM_STATE = 3;
    /**
     * Holds the state from just before the latest transition began. It selects the drag-over end
     * layout and drives needHideDimLayer.
     */
    private int mBeforeUpState;
    private int mCurrentAnimationState;
    private Point mCurrentDragPosition;
    private Rect mCurrentDragBounds;
    private float mCurrentDragSurfaceScale;
    private PointF mCurrentMovePosition;
    private Point mCurrentTargetPosition;
    private Rect mCurrentTargetBounds;
    private boolean mDetermineSupportZoomMode;
    private DragLeashHandler mDragLeashHandler;
    private Rect mMotionBounds;
    /**
     * Compared in allowEnterZoomMode against the name from getMotionTopActivityName; a match
     * always refuses zoom.
     */
    private ArrayList<String> mNotAllowDragToZoomBlackList;
    private Rect mNonMotionBounds;
    private int mScreenHeight;
    private int mScreenWidth;
    private Rect mSplitToZoomRect;
    /**
     * Holds the value returned by isSupportZoomMode, which allowEnterZoomMode hands back
     * unchanged.
     */
    private boolean mUnSupportZoomMode;
    private int mUserId;
    private float mZoomScale;
    private Rect mZoomRect;

    /**
     * Callbacks to the owner of the drag and target surfaces. Every method has a no-op or null
     * default, so an implementer overrides only what it uses.
     */
    public interface DragLeashHandler {
        default void cancleCurrentAnimation() {
        }

        default void finishAnimation() {
        }

        default String getMotionTopActivityName() {
            return null;
        }

        default String getMotionTopAppPackageName() {
            return null;
        }

        /**
         * Called synchronously from handleTouchState for every touch update, before any state
         * handling is queued.
         */
        default void moveDragLeash(SplitControlBarTouchState splitControlBarTouchState) {
        }

        /**
         * As called from handleChangeStateInner, the points are target start, target end, drag
         * start and drag end. The rects are drag start, drag end, target start and target end
         * crops. They are followed by start scale, end scale, progress, duration and the
         * transitional state being entered.
         */
        default void startAnimation(Point point, Point point2, Point point3, Point point4, Rect rect, Rect rect2, Rect rect3, Rect rect4, float f, float f2, float f3, int i, int i2) {
        }

        /**
         * Called with 1 each time a touch in area 2 is accepted as a zoom request.
         */
        default void vibrateWidthSpecilEffect(int i) {
        }
    }

    public void setZoomScale(float scale) {
        this.mZoomScale = scale;
    }

    /**
     * Progress is normalized by half the width and height for positions and by the longer side for
     * crops. The size also places the corner-anchored end positions.
     */
    public void setScreenSize(int screenWidth, int screenHeight) {
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;
    }

    /**
     * Copied into the owned rect; used as the drag end crop for TO_ZOOM_STATE on every device
     * except a fold device that is not a flip device.
     */
    public void setZoomRect(Rect rect) {
        this.mZoomRect.set(rect);
    }

    /**
     * Sets the state directly, with no animation. handleChangeStateInner compares later targets
     * against this value.
     */
    public void setCurrentAnimationState(int state) {
        IntDebugLog.log(state, "### transferAnimation normal end to:", TAG);
        this.mCurrentAnimationState = state;
    }

    /**
     * Returns the internal Rect rather than a copy, so a caller who changes it also changes the
     * start crop of the next animation.
     */
    public Rect getCurrentTargetBounds() {
        return this.mCurrentTargetBounds;
    }

    public int getCurrentAnimationState() {
        return this.mCurrentAnimationState;
    }

    /**
     * Updated by every handleTouchState before the message is posted, so it holds the newest touch
     * position even while queued states are still pending.
     */
    public PointF getCurrentMovePosition() {
        return this.mCurrentMovePosition;
    }

    public void setCurrentDragSurfaceScale(float surfaceScale) {
        this.mCurrentDragSurfaceScale = surfaceScale;
    }

    public Rect getCurrentDragBounds() {
        return this.mCurrentDragBounds;
    }

    /**
     * The two values are stored as x and y; handleChangeStateInner uses them as the drag start
     * point.
     */
    public void setCurrentDragPosition(int left, int right) {
        this.mCurrentDragPosition.set(left, right);
    }

    public void setCurrentDragBounds(int left, int top, int right, int bottom) {
        this.mCurrentDragBounds.set(left, top, right, bottom);
    }

    public void setCurrentTargetBounds(int left, int top, int right, int bottom) {
        this.mCurrentTargetBounds.set(left, top, right, bottom);
    }

    public void setCurrentTargetPosition(int left, int top) {
        this.mCurrentTargetPosition.set(left, top);
    }

    public float getCurrentDragSurfaceScale() {
        return this.mCurrentDragSurfaceScale;
    }

    static {
        staticInitialize();
    }

    private static void staticInitialize() {
        TAG = OplusDragSplitAnimationManager.class.getSimpleName();
    }

    /**
     * Copies all three rects and resets the current drag and target crops to full-size rects at
     * the origin. A later state change therefore measures crop progress from the unclipped
     * surfaces.
     */
    public void setInitialBounds(Rect motionBounds, Rect nonMotionBounds, Rect splitToZoomBounds) {
        this.mMotionBounds.set(motionBounds);
        this.mNonMotionBounds.set(nonMotionBounds);
        this.mCurrentDragBounds.set(0, 0, this.mMotionBounds.width(), this.mMotionBounds.height());
        this.mCurrentTargetBounds.set(0, 0, this.mNonMotionBounds.width(), this.mNonMotionBounds.height());
        this.mSplitToZoomRect.set(splitToZoomBounds);
    }

    /**
     * True when the state before the latest transition was normal or replace, whether stable or
     * transitional. False for the initial, zoom and drag-over states.
     */
    public boolean needHideDimLayer() {
        return this.mBeforeUpState == 2 || this.mBeforeUpState == 6 || this.mBeforeUpState == 1 || this.mBeforeUpState == 5;
    }

    /**
     * Drops queued touch and state messages so none runs afterwards, then clears the handler and
     * the callback. handleTouchState dereferences both, so this must be the last call made on the
     * instance.
     */
    public void resetDragState() {
        this.mAnimationHandler.removeCallbacksAndMessages(null);
        this.mAnimationHandler = null;
        this.mDragLeashHandler = null;
    }

    /**
     * Created with the no-argument Handler constructor in a field initializer, so it binds to the
     * Looper of the constructing thread. Touch and state messages therefore run one at a time on
     * that thread, in posting order.
     */
    private Handler mAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    OplusDragSplitAnimationManager.this.handleTouchStateInner((SplitControlBarTouchState) msg.obj);
                    break;
                case 1:
                    OplusDragSplitAnimationManager.this.handleChangeStateInner(((Integer) msg.obj).intValue());
                    break;
            }
        }
    };

    /**
     * The user id is read once here and reused for every zoom-support query.
     */
    public OplusDragSplitAnimationManager(DragLeashHandler dragLeashHandler) {
        this.mZoomRect = new Rect();
        this.mSplitToZoomRect = new Rect();
        this.mMotionBounds = new Rect();
        this.mNonMotionBounds = new Rect();
        this.mCurrentTargetPosition = new Point();
        this.mCurrentDragPosition = new Point();
        this.mCurrentDragBounds = new Rect();
        this.mCurrentTargetBounds = new Rect();
        this.mCurrentDragSurfaceScale = 1.0f;
        this.mCurrentMovePosition = new PointF();
        this.mDetermineSupportZoomMode = false;
        this.mUnSupportZoomMode = false;
        ArrayList<String> arrayList = new ArrayList<>();
        this.mNotAllowDragToZoomBlackList = arrayList;
        this.mDragLeashHandler = dragLeashHandler;
        arrayList.addAll(Arrays.asList("com.android.intentresolver/.ChooserActivity"));
        this.mUserId = ActivityManager.getCurrentUser();
    }

    /**
     * The leash moves immediately on the calling thread. The state decision for this touch runs
     * later on the handler thread, after any messages already queued.
     */
    public void handleTouchState(SplitControlBarTouchState touchState) {
        this.mCurrentMovePosition.set(touchState.getLastTouchPosition());
        this.mDragLeashHandler.moveDragLeash(touchState);
        Handler handler = this.mAnimationHandler;
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = touchState;
        handler.sendMessage(msg);
    }

    public int getBeforeUpState() {
        return this.mBeforeUpState;
    }

    /**
     * Returns the largest absolute edge difference between two rects. For example, (0,0,100,200)
     * against (0,0,80,150) gives max(0,0,20,50) = 50.
     */
    private int calculateCropChange(Rect startPosition, Rect endPosition) {
        int result = startPosition.left - endPosition.left;
        int result2 = result > 0 ? result : -result;
        int result3 = startPosition.top - endPosition.top;
        int result4 = result3 > 0 ? result3 : -result3;
        int result5 = startPosition.right - endPosition.right;
        int result6 = result5 > 0 ? result5 : -result5;
        int result7 = startPosition.bottom - endPosition.bottom;
        int result8 = result7 > 0 ? result7 : -result7;
        if (result2 <= result4) {
            result2 = result4;
        }
        if (result2 <= result6) {
            result2 = result6;
        }
        return result2 <= result8 ? result8 : result2;
    }

    /**
     * A blacklisted name refuses zoom at once. Otherwise the first non-null name is queried
     * through OplusZoomWindowManager and the answer is cached. Later calls return the cached
     * answer without a new query, whatever name they pass. A null name before any answer returns
     * false and caches nothing.
     */
    private boolean allowEnterZoomMode(String motionTopAppPackageName) {
        if (motionTopAppPackageName != null && this.mNotAllowDragToZoomBlackList.contains(motionTopAppPackageName)) {
            return false;
        }
        if (this.mDetermineSupportZoomMode) {
            return this.mUnSupportZoomMode;
        }
        if (motionTopAppPackageName != null) {
            this.mUnSupportZoomMode = OplusZoomWindowManager.getInstance().isSupportZoomMode(motionTopAppPackageName, this.mUserId, TAG, null);
            this.mDetermineSupportZoomMode = true;
            StringBuilder builder = new StringBuilder("isSupportZoomMode:");
            BooleanAndLongLines.appendBooleanAndTexts(" pkg:", motionTopAppPackageName, " mUserId:", builder, this.mUnSupportZoomMode);
            ValueDebugLogs.logBuilder(builder, this.mUserId, TAG);
            return this.mUnSupportZoomMode;
        }
        return false;
    }

    private void handleChangeStateInner(int targetState) {
        String tag = TAG;
        ValueDebugLogs.logBuilder(IntLineAndSizeLog.lineWithInt(targetState, "transfer to:", " mCurrentAnimationState:"), this.mCurrentAnimationState, tag);
        int currentState = this.mCurrentAnimationState;
        // Nothing to do when already in the requested state or animating towards it
        if (targetState == currentState || targetState == currentState - 1) {
            return;
        }
        // Recorded before any branch, so the drag-over layout below and needHideDimLayer both see
        // where the transition started.
        this.mBeforeUpState = currentState;
        // Going from zoom to drag-over needs no animation. The state jumps straight to the stable
        // drag-over state and the callback finishes.
        if (targetState == DRAG_OVER_STATE && (currentState == TO_ZOOM_STATE || currentState == ZOOM_STATE)) {
            this.mCurrentAnimationState = DRAG_OVER_STATE;
            this.mDragLeashHandler.finishAnimation();
            return;
        }
        // The "TO_" state of each target is the target plus one
        this.mCurrentAnimationState = targetState + 1;
        // Cancels any running animation, so the new one starts from the current values pushed in
        // through the setters.
        this.mDragLeashHandler.cancleCurrentAnimation();
        Rect dragEndBounds = new Rect();
        Point dragEndPosition = new Point(0, 0);
        Rect targetEndBounds = new Rect();
        Point targetEndPosition = new Point(0, 0);
        float endScale;
        switch (this.mCurrentAnimationState) {
            case TO_NORMAL_STATE:
                dragEndBounds.set(0, 0, this.mMotionBounds.width(), this.mMotionBounds.height());
                targetEndBounds.set(0, 0, this.mNonMotionBounds.width(), this.mNonMotionBounds.height());
                targetEndPosition.set(this.mNonMotionBounds.left, this.mNonMotionBounds.top);
                endScale = 1.0f;
                break;
            case TO_ZOOM_STATE:
                // The target grows to the full screen at the origin. Here and in TO_NORMAL_STATE
                // the drag end position stays at (0,0).
                if (SplitToggleHelper.getInstance().isFoldDevice()
                        && !SplitToggleHelper.getInstance().isFlipDevice()) {
                    dragEndBounds.set(this.mSplitToZoomRect);
                } else {
                    dragEndBounds.set(this.mZoomRect);
                }
                endScale = this.mZoomScale;
                targetEndBounds.set(0, 0, this.mScreenWidth, this.mScreenHeight);
                targetEndPosition.set(0, 0);
                break;
            case TO_REPLACE_STATE:
                dragEndBounds.set(0, 0, this.mMotionBounds.width(), this.mMotionBounds.height());
                targetEndBounds.set(0, 0, this.mNonMotionBounds.width(), this.mNonMotionBounds.height());
                // If the motion surface sits at the origin, the target takes its place there.
                // Otherwise the target moves to the bottom-right corner; for example, a 1080x2400
                // screen with a 1080x1190 target gives (0, 1210).
                if (this.mMotionBounds.left == 0 && this.mMotionBounds.top == 0) {
                    targetEndPosition.set(this.mMotionBounds.left, this.mMotionBounds.top);
                } else {
                    targetEndPosition.set(this.mScreenWidth - this.mNonMotionBounds.width(),
                            this.mScreenHeight - this.mNonMotionBounds.height());
                }
                endScale = 1.0f;
                break;
            case TO_DRAG_OVER_STATE: {
                int beforeUpState = this.mBeforeUpState;
                // Before-up states 3 and 4 return in the earlier branch, and 7 and 8 return at the
                // top. So the remaining cases either go back to their original places or swap
                // places after a replace.
                if (beforeUpState == 2 || beforeUpState == 1 || beforeUpState == 0) {
                    targetEndPosition.set(this.mNonMotionBounds.left, this.mNonMotionBounds.top);
                    dragEndPosition.set(this.mMotionBounds.left, this.mMotionBounds.top);
                } else if (beforeUpState == 6 || beforeUpState == 5) {
                    if (this.mMotionBounds.left == 0 && this.mMotionBounds.top == 0) {
                        targetEndPosition.set(this.mMotionBounds.left, this.mMotionBounds.top);
                        dragEndPosition.set(this.mScreenWidth - this.mMotionBounds.width(),
                                this.mScreenHeight - this.mMotionBounds.height());
                    } else {
                        dragEndPosition.set(this.mNonMotionBounds.left, this.mNonMotionBounds.top);
                        targetEndPosition.set(this.mScreenWidth - this.mNonMotionBounds.width(),
                                this.mScreenHeight - this.mNonMotionBounds.height());
                    }
                }
                dragEndBounds.set(0, 0, this.mMotionBounds.width(), this.mMotionBounds.height());
                targetEndBounds.set(0, 0, this.mNonMotionBounds.width(), this.mNonMotionBounds.height());
                endScale = 1.0f;
                break;
            }
            // For any other transitional value, the end positions and crops stay empty and the end
            // scale is 0.
            default:
                endScale = 0.0f;
                break;
        }
        // Animation progress is the largest relative change of positions, crops and scale
        float positionChange = Math.max(Math.max(Math.max(Math.max(0.0f,
                (float) Math.abs(targetEndPosition.x - this.mCurrentTargetPosition.x) / (this.mScreenWidth / 2)),
                (float) Math.abs(targetEndPosition.y - this.mCurrentTargetPosition.y) / (this.mScreenHeight / 2)),
                (float) Math.abs(dragEndPosition.x - this.mCurrentDragPosition.x) / (this.mScreenWidth / 2)),
                (float) Math.abs(dragEndPosition.y - this.mCurrentDragPosition.y) / (this.mScreenHeight / 2));
        int screenWidth = this.mScreenWidth;
        int screenHeight = this.mScreenHeight;
        int longSide = screenWidth <= screenHeight ? screenHeight : screenWidth;
        float dragCropChange = calculateCropChange(dragEndBounds, this.mCurrentDragBounds);
        float longSideLength = longSide;
        // For example, on a 1080x2400 screen a target moving 600 px vertically gives 600/1200 =
        // 0.5, and the duration below is 150 if no crop or scale term is larger. A 1800 px move
        // gives 1.5 and a duration of 450.
        float progress = Math.max(Math.max(Math.max(positionChange, dragCropChange / longSideLength),
                calculateCropChange(targetEndBounds, this.mCurrentTargetBounds) / longSideLength),
                Math.abs(endScale - this.mCurrentDragSurfaceScale));
        Point dragStartPosition = new Point(this.mCurrentDragPosition);
        Point targetStartPosition = new Point(this.mCurrentTargetPosition);
        Rect dragStartBounds = new Rect(this.mCurrentDragBounds);
        Rect targetStartBounds = new Rect(this.mCurrentTargetBounds);
        // The cast truncates toward zero.
        int duration = (int) (ANIMATION_DURATION * progress);
        // A progress of 0 means nothing moves. The state drops from its transitional value back to
        // the stable one, and reaching DRAG_OVER_STATE this way still tells the callback to
        // finish.
        if (progress != 0.0f) {
            this.mDragLeashHandler.startAnimation(targetStartPosition, targetEndPosition, dragStartPosition, dragEndPosition,
                    dragStartBounds, dragEndBounds, targetStartBounds, targetEndBounds,
                    this.mCurrentDragSurfaceScale, endScale, progress, duration, this.mCurrentAnimationState);
        } else {
            if (--this.mCurrentAnimationState == DRAG_OVER_STATE) {
                this.mDragLeashHandler.finishAnimation();
            }
            ValueDebugLogs.logBuilder(new StringBuilder("not need animation mCurrentAnimationState="), this.mCurrentAnimationState, tag);
        }
    }

    /**
     * Maps touch area 0 to normal, 1 to replace, 2 to zoom and 3 to drag-over. Nothing is posted
     * when the machine is already in that stable state or its transitional one.
     */
    private void handleTouchStateInner(SplitControlBarTouchState newTouchState) {
        Handler handler = this.mAnimationHandler;
        Message msg = handler.obtainMessage();
        msg.what = 1;
        String tag = TAG;
        ValueDebugLogs.logBuilder(new StringBuilder("handleTouchStateInner transfer to:").append(newTouchState.getTouchArea())
                .append(" currentAnimationState:"), this.mCurrentAnimationState, tag);
        switch (newTouchState.getTouchArea()) {
            case 0: {
                int currentState = this.mCurrentAnimationState;
                if (currentState == 1 || currentState == 2) {
                    return;
                }
                msg.obj = 1;
                this.mAnimationHandler.sendMessage(msg);
                return;
            }
            case 1: {
                int currentState = this.mCurrentAnimationState;
                if (currentState == 5 || currentState == 6) {
                    return;
                }
                msg.obj = 5;
                this.mAnimationHandler.sendMessage(msg);
                return;
            }
            case 2: {
                // Zoom also requires a callback and allowEnterZoomMode to pass, checked against
                // the activity name from the callback.
                if (this.mDragLeashHandler != null && allowEnterZoomMode(this.mDragLeashHandler.getMotionTopActivityName())) {
                    int currentState = this.mCurrentAnimationState;
                    if (currentState == 3 || currentState == 4) {
                        return;
                    }
                    msg.obj = 3;
                    this.mAnimationHandler.sendMessage(msg);
                    this.mDragLeashHandler.vibrateWidthSpecilEffect(1);
                }
                return;
            }
            case 3: {
                int currentState = this.mCurrentAnimationState;
                if (currentState == 7 || currentState == 8) {
                    return;
                }
                msg.obj = 7;
                this.mAnimationHandler.sendMessage(msg);
                return;
            }
            default:
                return;
        }
    }
}
