/*
 * Turns raw touch events into outcomes for a gesture guide: a swipe that starts in the bottom band
 * and is released as a home, recents or previous-task gesture, judged against the step the guide
 * is on. The public handleMotionEvent reads the step from SideSlipGesturesGuideStateManager and,
 * for steps 3 to 5, passes each event to handleHomeRecentMotionEvent, which records positions,
 * velocity and pauses. A swipe must show speed within a time limit, checked on each move and by a
 * delayed main-thread timeout, or it is resolved early. On release, finishTouchTracking picks an
 * end target from position and velocity. A target that matches the step calls the listener's
 * onSuccess and retires the velocity tracker; any other outcome rebuilds the pause detector and
 * asks the listener to reset. The listener also gets progress through onTouchMoved, so
 * setGestureGuideTouchListener must be called before events arrive.
 */
package com.android.launcher.guide.side;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.android.common.util.ScreenUtils;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.quickstep.util.MotionPauseDetector;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.navigation.NavigationController;

/**
 * side slip gestures guide motion event handler
 */
public class SideSlipGesturesGuideMotionEvent {

    /**
     * Top of the left and right side touch regions, as a fraction of the screen height.
     */
    private static final float PORTRAIT_NON_DETECT_SCALE = 0.4f;

    // Instance state for motion tracking

    /** Whether the current gesture is a valid touch gesture to process */
    private boolean mIsValidTouchEvent;

    /** Whether the current gesture has intercepted this gesture to implement. */
    private boolean mHasIntercepted;

    /**
     * Screen size forced to portrait, with height the longer side. The exception is an expanded
     * fold or a tablet held in landscape, where height is the shorter side; see init.
     */
    private int mScreenWidth;

    private int mScreenHeight;

    /**
     * Copy of the DOWN event of a valid gesture, handed to finishTouchTracking when the timeout
     * fires. resetState clears it on each DOWN.
     */
    private MotionEvent mDownEvent;
    /* Touch regions on the left and right side of the screen. */
    private final RectF mLeftSideRegion = new RectF();
    private final RectF mRightSideRegion = new RectF();

    /* Touch region to trigger swipe gesture detection, e.g swipe home, recents, whatever. */
    private final RectF mSwipeTouchRegion = new RectF();

    /* Touch region to trigger swipe up gesture detection. */
    private final RectF mBottomRegion = new RectF();

    /**
     * Where the active pointer went down. It is rebased when that pointer lifts, so displacement
     * stays continuous.
     */
    private final PointF mDownPos = new PointF();
    /**
     * Latest position of the active pointer, which calculateEndTarget uses to decide where the
     * gesture ended.
     */
    private final PointF mLastPos = new PointF();

    /**
     * Results of the speed check in detectHomeRecentSwipe. Each DOWN starts as SWIPE_DETECTING,
     * and the state leaves it at most once per gesture, to FAIL or SUCCESS.
     */
    private static final int SWIPE_DETECTING = 0;
    private static final int SWIPE_FAIL = 1;
    private static final int SWIPE_SUCCESS = 2;

    // End targets of a gesture
    private static final int GESTURES_NONE = 0;
    private static final int GESTURES_HOME = 1;
    private static final int GESTURES_RECENTS = 2;
    private static final int GESTURES_LAST_TASK = 3;

    /**
     * Holds one of the SWIPE_ values.
     */
    private int mGestureState;
    /**
     * A speed in pixels per second. A move within SWIPE_TIMEOUT_MS whose horizontal or vertical
     * velocity exceeds it marks the swipe a success.
     */
    private static final int MIN_DISPLACEMENT = 200;
    /**
     * Stored squared so it can be compared with Utilities.squaredHypot without a square root.
     */
    private float mGestureThresholdForFling;

    /**
     * Checked against the time since DOWN on each move. TIMEOUT below covers a finger that stops
     * moving.
     */
    private static final long SWIPE_TIMEOUT_MS = 400;

    /**
     * onMotionEventSuccess nulls this, and after that handleHomeRecentMotionEvent ignores every
     * event.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * Pointer whose velocity decides the end target. It stays -1 until the first valid DOWN.
     */
    private int mActivePointerId = -1;

    /**
     * Insets of mGoHomeRegion as fractions of the screen. On a 1080 x 2400 screen the region spans
     * x 216 to 864 and y 0 to 1920.
     */
    private static final float GO_HOME_REGION_RIGHT_INSET_FRACTION = 0.2f;
    private static final float GO_HOME_REGION_LEFT_INSET_FRACTION = 0.2f;
    private static final float GO_HOME_REGION_TOP_INSET_FRACTION = 0.0f;
    private static final float GO_HOME_REGION_BOTTOM_INSET_FRACTION = 0.2f;
    private RectF mGoHomeRegion = new RectF();

    /**
     * Units for computeCurrentVelocity, giving pixels per second.
     */
    private static final int VELOCITY_UNITS = 1000;

    /**
     * Receives move progress, success and reset calls. It is called without a null check, so it
     * must be set before events are handled.
     */
    private SideSlipGesturesTouchLister mTouchListener;

    /**
     * Square of mTouchSlop, for comparing with squared distances.
     */
    private float mSquaredTouchSlop;
    private float mTouchSlop;
    private float mOffsetScale;
    private float mScale;
    /** Whether we have crossed the move touch slop (unsquared). */
    private boolean mPaddedWindowMoveSlop;
    /** Whether we have crossed the space/pilfer slop to start interacting with the app. */
    private boolean mPassedPilferInputSlop;
    /**
    * Whether the pointer has moved since the gesture started.
    */
    private boolean mIsReachedUpSlop;

    /* Whether we have previously peeked this gesture */
    private boolean mHadBeenPeeked;

    /**
     * Delay of mTimeoutRunnable after a valid DOWN.
     */
    private static final long TIMEOUT = 500;
    private long mDownTime;
    /**
     * Upward distance below which the motion pause detector may not report a pause.
     */
    private float mMotionPauseMinDisplacement;

    // Detects pauses of the motion.
    private MotionPauseDetector mMotionPauseDetector;

    private static final String TAG = "SideSlipGesturesGuideMotionEvent";

    /**
     * Floor for the vertical scale passed to onTouchMoved.
     */
    private static final float ANIMATION_MIN_SCALE = 0.5f;

    /**
     * Tolerance under which a new scale or offset counts as unchanged, so the listener is not
     * called for tiny moves.
     */
    private final static float FLOAT_EQUALS_NUM = 0.001f;

    /**
     * Posts and removes mTimeoutRunnable on the main thread.
     */
    private Handler mMainThreadHandler;

    private Context mContext;

    /**
     * Regions, thresholds and trackers are computed once here from the display metrics at
     * construction.
     */
    public SideSlipGesturesGuideMotionEvent(Context context) {
        mContext = context;
        init();
    }

    // Fails the swipe detection if no swipe was detected in time
    private final Runnable mTimeoutRunnable = () -> {
        // Only a gesture still undecided fails here. Setting mHasIntercepted drops the gesture's
        // later events until the next DOWN, and the saved DOWN event is used to resolve the
        // gesture.
        if(mGestureState == SWIPE_DETECTING ){
            LogUtils.d("GesturesGuide",TAG,"swipe fail, time out");
            mGestureState = SWIPE_FAIL;
            mHasIntercepted = true;
            onGestureStateChange(mDownEvent);
        }
    };

    /**
     * Reads sizes from resources and the display, then builds the touch regions, the slop and
     * fling thresholds, the velocity tracker and the pause detector that the handlers share.
     */
    private void init() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int bottomGestureArea = mContext.getResources().getDimensionPixelSize(R.dimen.side_gestures_bottom_gesture_area_height);
        int sideRegionWidth = mContext.getResources().getInteger(R.integer.oplus_config_side_gesture_area_width);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        final int displayHeight = displayMetrics.heightPixels;
        final int displayWidth = displayMetrics.widthPixels;

        //横竖屏问题处理
        mScreenHeight = Math.max(displayWidth, displayHeight);
        mScreenWidth = Math.min(displayWidth, displayHeight);

        // An expanded fold or a tablet in landscape keeps its landscape shape instead of being
        // forced to portrait. For example, a 2560 x 1600 display gives width 2560 and height 1600.
        if ((ScreenUtils.isFoldScreenExpanded() || ScreenUtils.isTablet())) {
            if (displayHeight < displayWidth) {
                mScreenHeight = Math.min(displayWidth, displayHeight);
                mScreenWidth = Math.max(displayWidth, displayHeight);
            }
        }

        // Side regions run from 40% of the height down to the top of the bottom gesture area. On a
        // 2400-pixel height the top is 960.
        float sideRegionTop = mScreenHeight * PORTRAIT_NON_DETECT_SCALE;
        float sideRegionBottom = mScreenHeight - bottomGestureArea;
        mLeftSideRegion.set(0, sideRegionTop, sideRegionWidth, sideRegionBottom);
        mRightSideRegion.set(mScreenWidth - sideRegionWidth, sideRegionTop, mScreenWidth, sideRegionBottom);

        // Swipe band height. A value below the stashed taskbar size is replaced by twice that
        // size.
        float swipeTouchHeight = NavigationController.INSTANCE.get().getColorGestureAreaSize(mContext);
        //这里设置一个规则如果内容小于底部的操作栏小于最小值。这里用最小值的两倍(经验值)
        final float SWIPE_TOUCH_HEIGHT_THRESHOLD = mContext.getResources().getDimension(R.dimen.taskbar_stashed_size);
        //如果小于系统的内容，设置最小值
        if(swipeTouchHeight < SWIPE_TOUCH_HEIGHT_THRESHOLD){
            swipeTouchHeight = SWIPE_TOUCH_HEIGHT_THRESHOLD * 2;
        }
        //底部的整个navBar
        mSwipeTouchRegion.set(0, mScreenHeight - swipeTouchHeight, mScreenWidth, mScreenHeight);
        // mBottomRegion is twice the band height. With a 100-pixel band on a 2400-pixel screen,
        // the swipe band spans y 2300 to 2400 and the bottom region spans 2200 to 2400.
        mBottomRegion.set(0, mScreenHeight - swipeTouchHeight * 2, mScreenWidth, mScreenHeight);

        float touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        mTouchSlop = touchSlop;
        mSquaredTouchSlop = touchSlop * touchSlop;

        mVelocityTracker = VelocityTracker.obtain();
        // Main-looper handler, so the timeout runs on the main thread.
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        mMotionPauseDetector = new MotionPauseDetector(mContext);
        mMotionPauseDetector.setOnMotionPauseListener(new MotionPauseDetector.OnMotionPauseListener() {

            @Override
            public void onMotionPauseChanged(boolean pause) {
                if (pause) {
                    // mHadBeenPeeked is cleared on each DOWN, so once it is set, a slow release
                    // of this gesture resolves to recents.
                    mHadBeenPeeked = true;
                    // The listener removes itself after the first pause, so later pauses in the
                    // gesture change nothing. resetMotionEventState installs a fresh detector and
                    // listener.
                    mMotionPauseDetector.setOnMotionPauseListener(null);
                }
            }

            @Override
            public void onMotionPauseDetected() {
            }
        });
        mMotionPauseMinDisplacement = mContext.getResources().getDimension(R.dimen.motion_pause_detector_min_displacement_from_app);

        //可以自己设置在可以返回home的范围
        mGoHomeRegion =  new RectF(   mScreenWidth * GO_HOME_REGION_LEFT_INSET_FRACTION, //0-1
                mScreenHeight * GO_HOME_REGION_TOP_INSET_FRACTION, //0-1
                mScreenWidth * (1-GO_HOME_REGION_RIGHT_INSET_FRACTION), //0-1
                mScreenHeight * (1-GO_HOME_REGION_BOTTOM_INSET_FRACTION)); //0 - 1

        float gestureThreshold = mContext.getResources().getDimension(R.dimen.side_gestures_threshold);
        mGestureThresholdForFling = gestureThreshold * gestureThreshold;
    }

    /**
     * handle swipe gestures.
     * return if need intercept this motion event. We
     * should intercept other motion event when received
     * swipe gesture.
     *
     * @param ev specified a Motion event.
     * @return whether event is intercepted.
     */
    private boolean interceptMotionEvent(final MotionEvent ev) {
        // DOWN resets per-gesture state. A MOVE runs the speed check while the swipe is undecided,
        // and returns true once the swipe has failed, so the caller drops that MOVE and every
        // later one in the gesture.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                resetState();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mGestureState == SWIPE_DETECTING) {
                    detectHomeRecentSwipe();
                    onGestureStateChange(ev);
                }
                if (mGestureState == SWIPE_FAIL) {
                    return true;
                } else {
                    return false;
                }
            }
            default:
                break;
        }
        return false;
    }

    /**
     * reset state.
     */
    private void resetState() {
        // This also clears mIsValidTouchEvent, so isValidMotionEvent must run after it on DOWN.
        // mIsReachedUpSlop is cleared on UP and CANCEL instead.
        mDownEvent = null;
        mGestureState = SWIPE_DETECTING;
        mHasIntercepted = false;
        mIsValidTouchEvent = false;
        mHadBeenPeeked = false;
    }

    private void onGestureStateChange(final MotionEvent event) {
        // Only a failed swipe ends tracking early; a success lets the gesture go on until release.
        // The null check skips tracking when a success has already retired the tracker.
        switch (mGestureState) {
            case SWIPE_DETECTING: {
                return;
            }
            case SWIPE_FAIL: {
                if (mVelocityTracker == null) {
                    return;
                }
                finishTouchTracking(event);
                break;
            }
            case SWIPE_SUCCESS: {
                break;
            }
            default:
                break;
        }
    }

    private void finishTouchTracking(MotionEvent ev) {
        LogUtils.d("GesturesGuide",TAG,"finishTouchTracking mPaddedWindowMoveSlop:"+ mPaddedWindowMoveSlop);
        // A gesture that never moved past the touch slop cannot succeed, so it goes straight to
        // reset.
        if (mPaddedWindowMoveSlop) {
            // Velocity in pixels per second, capped at the platform's maximum fling velocity and
            // read for the active pointer only.
            mVelocityTracker.computeCurrentVelocity(VELOCITY_UNITS,
                    ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity());
            float velX = mVelocityTracker.getXVelocity(mActivePointerId);
            float velY = mVelocityTracker.getYVelocity(mActivePointerId);
            int endTarget = calculateEndTarget(new PointF(velX, velY), velY);
                    //记录最后手势的中断 执行home或者任务的跳转 或者或者
            if(endTarget == GESTURES_HOME && getCurrentState() == 3){
                onMotionEventSuccess();
            }else if(endTarget == GESTURES_RECENTS && getCurrentState() == 4){
                onMotionEventSuccess();
            }else if(endTarget == GESTURES_LAST_TASK && getCurrentState() == 5) {
                onMotionEventSuccess();
            }else {
                resetMotionEventState();
            }
        }else {
            resetMotionEventState();
        }
    }

    /**
     * The action is swapped to CANCEL for the call and restored afterwards, so the caller's event
     * is unchanged.
     */
    private void forceCancelGesture(MotionEvent ev) {
        // Finish the current gesture
        int action = ev.getAction();
        ev.setAction(MotionEvent.ACTION_CANCEL);
        finishTouchTracking(ev);
        ev.setAction(action);
    }

    /**
     * Handles touch events to the peeking panel with best effort.
     */
    private void handleHomeRecentMotionEvent(MotionEvent ev) {
        // The tracker is null after onMotionEventSuccess, and from then on every event returns
        // here.
        if (mVelocityTracker == null) {
            LogUtils.d("GesturesGuide",TAG,"handleHomeRecentMotionEvent VelocityTracker is null");
            return;
        }
        // Every event, DOWN included, is added before the speed check, so the velocity includes
        // the move just received.
        mVelocityTracker.addMovement(ev);
        // Events of a failed or timed-out swipe stop here. DOWN always passes, because
        // interceptMotionEvent clears mHasIntercepted on it.
        if (interceptMotionEvent(ev) || mHasIntercepted) {
            LogUtils.d("GesturesGuide",TAG,"handleHomeRecentMotionEvent mVelocityTracker intercept mHasIntercepted:"+mHasIntercepted);
            return;
        }
        // A lifted pointer would distort velocity and pause data, so both are cleared before the
        // active pointer is reassigned below.
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            mVelocityTracker.clear();
            mMotionPauseDetector.clear();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Check if the touch is in a valid region.
                isValidMotionEvent(ev);
                if(mIsValidTouchEvent){
                    //记录开始时间
                    mDownEvent = MotionEvent.obtain(ev);
                    mDownTime = System.currentTimeMillis();
                    mActivePointerId = ev.getPointerId(0);
                    mDownPos.set(ev.getX(), ev.getY());
                    mLastPos.set(mDownPos);
                    mHasIntercepted = false;
                    mMainThreadHandler.removeCallbacks(mTimeoutRunnable);
                    // Replaces any pending timeout, so only the latest DOWN is timed.
                    mMainThreadHandler.postDelayed(mTimeoutRunnable, TIMEOUT);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The active pointer may be missing from this event, in which case the move is
                // skipped.
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                if (pointerIndex == MotionEvent.INVALID_POINTER_ID) {
                    LogUtils.d("GesturesGuide",TAG,"handleHomeRecentMotionEvent pointerIndex INVALID_POINTER_ID");
                    break;
                }
                mLastPos.set(ev.getX(pointerIndex), ev.getY(pointerIndex));

                // Vertical offset of the primary pointer. It is negative for upward motion, since
                // screen y grows downward.
                float displacement = getDisplacement(ev);
                float displacementX = mLastPos.x - mDownPos.x;

                // Set on the first MOVE whatever the distance. calculateEndTarget treats it as the
                // finger having moved.
                if (!mIsReachedUpSlop) {
                    mIsReachedUpSlop = true;
                    LogUtils.d("GesturesGuide",TAG,"set mIsReachedUpSlop true");
                }
                if (!mPaddedWindowMoveSlop && Math.abs(displacement) > mTouchSlop) {
                    mPaddedWindowMoveSlop = true;
                }

                // Either slop sets mPaddedWindowMoveSlop, which finishTouchTracking needs for any
                // outcome. With a slop of 8, a move of (6, -6) has squared distance 72, which is
                // at least 64, so it passes even though neither axis alone does.
                if (!mPassedPilferInputSlop) {
                    if (Utilities.squaredHypot(displacementX,
                            mLastPos.y - mDownPos.y) >= mSquaredTouchSlop) {
                        mPassedPilferInputSlop = true;
                        if (!mPaddedWindowMoveSlop) {
                            mPaddedWindowMoveSlop = true;
                        }
                    }
                }

                //这个动画
                startMovedAnimation(ev);

                // Counts as mostly sideways when horizontal travel exceeds upward travel. dx 50
                // with dy -300 is not sideways; dx 400 with dy -300 is.
                boolean isLikelyToStartNewTask = Math.abs(displacementX) > -displacement;
                // Disallow pausing if the upward move is too short or the move is mostly sideways
                mMotionPauseDetector.setDisallowPause(-displacement < mMotionPauseMinDisplacement
                        || isLikelyToStartNewTask);
                // Passing the active index keeps pause detection on the same pointer as the
                // velocity.
                mMotionPauseDetector.addPosition(ev , pointerIndex );

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // The final position of the primary pointer feeds the end-target choice.
                mLastPos.set(ev.getX(), ev.getY());
                finishTouchTracking(ev);
                // Cleared after tracking so the next gesture starts unmoved. The timeout is
                // removed so it cannot fail a gesture that is already resolved.
                mIsReachedUpSlop = false;
                mHasIntercepted = false;
                mMainThreadHandler.removeCallbacks(mTimeoutRunnable);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Ignore extra pointer down events
                if (!mPassedPilferInputSlop) {
                    final int actionIndex = ev.getActionIndex();
                    if (!mSwipeTouchRegion.contains(ev.getX(actionIndex), ev.getY(actionIndex))) {
                        // This is a multi-touch gesture, disallow composite gestures
                        forceCancelGesture(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int actionIndex = ev.getActionIndex();
                final int pointerId = ev.getPointerId(actionIndex);
                if (pointerId == mActivePointerId) {
                    // Select a new active pointer id and reset the motion state
                    final int newPointerIndex = actionIndex == 0 ? 1 : 0;
                    // The down position is rebased so the travelled offset is kept. Down (500,
                    // 2300) and last (520, 1800) give offset (20, -500), so a new pointer at (700,
                    // 1750) makes down (680, 2250).
                    mDownPos.set(ev.getX(newPointerIndex) - (mLastPos.x - mDownPos.x),
                            ev.getY(newPointerIndex) - (mLastPos.y - mDownPos.y));
                    mLastPos.set(ev.getX(newPointerIndex), ev.getY(newPointerIndex));
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * handle motion event..
     * * see {@link #interceptMotionEvent} to see if this event has really
     * been consumed.
     *
     * @param event
     * @return whether event is consumed.
     */
    public boolean handleMotionEvent(final MotionEvent event) {
        if (event == null) {
            return false;
        }
        // Guide step from the state manager. Only steps 3 to 5 are processed below.
        int state = SideSlipGesturesGuideStateManager.getInstance().getCurrentGesturesState();
        // After an invalid or missing DOWN, every later event of the gesture is refused. getAction
        // equals ACTION_DOWN only for the first pointer's down.
        if(!mIsValidTouchEvent && event.getAction() != MotionEvent.ACTION_DOWN){
            LogUtils.d("GesturesGuide",TAG,"handleMotionEvent invalid motion event! state:"+state);
            return false;
        }
        // Steps 3, 4 and 5 share one handler, and the end target is checked against the step
        // later. Any other step returns true without handling.
        switch(state){
            case 3:
            case 4:
            case 5:{
                handleHomeRecentMotionEvent(event);
            }
            default:{
                break;
            }
        }
        return true;
    }

    private void detectHomeRecentSwipe() {
        // Time since the valid DOWN. A move at 450 ms fails; a move at 300 ms with a vertical
        // speed of 250 px/s succeeds, because 250 > 200.
        long elapsed = System.currentTimeMillis() - mDownTime;
        if (elapsed > SWIPE_TIMEOUT_MS) {
            LogUtils.d("GesturesGuide",TAG,"swipe fail elapsed:" + elapsed);
            mGestureState = SWIPE_FAIL;
            return;
        } else {
            // This velocity uses the tracker's default pointer, while finishTouchTracking reads
            // the active pointer.
            mVelocityTracker.computeCurrentVelocity(1000);
            LogUtils.d("GesturesGuide",TAG,"x:" + Math.abs(mVelocityTracker.getXVelocity()) + " y:" + mVelocityTracker.getYVelocity());
            if ((Math.abs(mVelocityTracker.getXVelocity()) > MIN_DISPLACEMENT)
            || (Math.abs(mVelocityTracker.getYVelocity()) > MIN_DISPLACEMENT)) {
                mGestureState = SWIPE_SUCCESS;
            }
        }
        LogUtils.d("GesturesGuide",TAG,"mGestureState:"+mGestureState);
    }

    /**
     * Order matters. The bottom region is checked before fling. A slow release is decided by
     * whether the finger paused, and only a fast upward release checks the go-home region and
     * distance. A downward fling stays GESTURES_NONE, and endVelocity is the vertical speed from
     * finishTouchTracking.
     */
    private int calculateEndTarget(PointF velocity, float endVelocity) {
        float flingThreshold = mContext.getResources()
                .getDimension(R.dimen.quickstep_fling_threshold_velocity);
        boolean isFling = Math.abs(endVelocity) > flingThreshold;
        boolean goingToNewTask = mIsReachedUpSlop;
        int endTarget = GESTURES_NONE;
        LogUtils.d("GesturesGuide",TAG,"calculateEndTarget isFling:"+ isFling + " goingToNewTask:"+goingToNewTask+" mSwipeTouchRegion:"+mSwipeTouchRegion+
                " mLastPos.x:"+mLastPos.x+" mLastPos.y:"+mLastPos.y + " mHadBeenPeeked:"+ mHadBeenPeeked + " endVelocity:"+endVelocity+" velocity:"+ velocity);
        // Ending inside the double-height bottom band means the finger stayed low. The result is
        // the previous task if the finger moved, and nothing otherwise.
        if(mBottomRegion.contains(mLastPos.x , mLastPos.y)){
            if(goingToNewTask){
                endTarget = GESTURES_LAST_TASK;
            }
        }else if(!isFling){
            if(mHadBeenPeeked){
                endTarget = GESTURES_RECENTS;
            }else{
                endTarget = GESTURES_HOME;
            }
        }else if(endVelocity < 0){
            // An upward fling ending in the central go-home region is home. On 1080 x 2400, a
            // release at (540, 1000) qualifies.
            if(mGoHomeRegion.contains(mLastPos.x , mLastPos.y)){
                endTarget = GESTURES_HOME;
            }else{
                float distance = Utilities.squaredHypot(mLastPos.x - mDownPos.x, mLastPos.y - mDownPos.y);
                boolean isMove = distance >= mGestureThresholdForFling;
                // Far enough and either unmoved or not mostly sideways gives home. A long sideways
                // fling such as vx 3000 with vy -1500 gives the previous task. Truncating to int
                // drops fractions before the comparison.
                if(isMove && (!goingToNewTask || (int) Math.abs(velocity.x) <= (int) Math.abs(endVelocity))) {
                    endTarget = GESTURES_HOME;
                }else{
                    endTarget = GESTURES_LAST_TASK;
                }
            }
        }
        return endTarget;
    }

    public void setGestureGuideTouchListener(SideSlipGesturesTouchLister touchLister) {
        mTouchListener = touchLister ;
    }

    /**
     * Tells the listener, then recycles and nulls the tracker, which makes
     * handleHomeRecentMotionEvent ignore further events.
     */
    public void onMotionEventSuccess(){
        mTouchListener.onSuccess();
        mVelocityTracker.recycle();
        mVelocityTracker = null ;
    }

    private void startMovedAnimation(MotionEvent ev) {
        // Vertical scale is finger y over screen height, floored at 0.5: y 1800 of 2400 gives
        // 0.75, and y 600 gives 0.5. Offset is horizontal travel over width: 108 on 1080 gives
        // 0.1.
        float scale = ev.getY()/mScreenHeight;
        scale = Math.max(scale, ANIMATION_MIN_SCALE);

        float offsetScale = (ev.getX() - mDownPos.x)/mScreenWidth;
        //当前手指按下的地方移动到手指最有一次按下的地方，横向移动的距离
        if((Math.abs(scale - mScale) <= FLOAT_EQUALS_NUM) &&
                Math.abs(offsetScale-mOffsetScale) <= FLOAT_EQUALS_NUM){
            // The callback is skipped when neither value changed by more than 0.001.
            return;
        }
        mScale = scale;
        mOffsetScale = offsetScale;
        mTouchListener.onTouchMoved(scale, offsetScale);
    }

    private int getCurrentState(){
        return SideSlipGesturesGuideStateManager.getInstance().getCurrentGesturesState();
    }

    private float getDisplacement(MotionEvent ev) {
        // Negative for upward motion.
        return ev.getY() - mDownPos.y;
    }

    /**
     * Sets mIsValidTouchEvent from where the DOWN lands for the current step: the left side region
     * for step 1, the right for step 2, and the bottom swipe band for steps 3 to 5. For any other
     * step it stays false.
     */
    private void isValidMotionEvent(MotionEvent event){
        mIsValidTouchEvent = false;
        int state = SideSlipGesturesGuideStateManager.getInstance().getCurrentGesturesState();
        switch(state){
            case 1:{
                if(mLeftSideRegion.contains(event.getX(), event.getY())){
                    mIsValidTouchEvent = true;
                }
                break;
            }
            case 2:{
                if(mRightSideRegion.contains(event.getX(), event.getY())){
                    mIsValidTouchEvent = true;
                }
                break;
            }
            case 3:
            case 4:
            case 5:{
                LogUtils.d(TAG,"--->mSwipeTouchRegion:"+mSwipeTouchRegion+",event.getX():"+event.getX()+",event.getY():"+event.getY());
                if(mSwipeTouchRegion.contains(event.getX(), event.getY())){
                    mIsValidTouchEvent = true;
                }
                break;
            }
            default:{
                break;
            }
        }
    }

    private void resetMotionEventState(){
        // Clears velocity and pause data. It installs a new pause detector with a fresh listener,
        // since the old listener detached itself after its first pause, then asks the listener to
        // reset with the screen size.
        mVelocityTracker.clear();
        mMotionPauseDetector.clear();
        mMotionPauseDetector = new MotionPauseDetector(mContext);
        mMotionPauseDetector.setOnMotionPauseListener(new MotionPauseDetector.OnMotionPauseListener() {

            @Override
            public void onMotionPauseChanged(boolean pause) {
                if (pause) {
                    mHadBeenPeeked = true;
                    mMotionPauseDetector.setOnMotionPauseListener(null);
                }
            }

            @Override
            public void onMotionPauseDetected() {
            }
        });
        mTouchListener.resetState(mScreenWidth, mScreenHeight);
    }
}
