/*
 * Turns an upward swipe on the launcher into one of several endings: an app switch, a return home,
 * entry to overview (recents), or completion to all-apps or the toggle bar.
 * onControllerInterceptTouchEvent decides at each down event whether to take the gesture and feeds
 * events to an OplusSwipeDetector. The detector calls back onDragStart, onDrag and onDragEnd,
 * while a motion-pause detector calls onMotionPauseChanged when the finger stalls. A pause
 * switches the drag into a hand-following peek driven by SwipeToRecentAnimationHelper. onDragEnd
 * picks the ending and posts the final state change to the main handler. Flags such as
 * mDragPaused, mSwipeTranslateInit, mReachedOverview and mAnimatingToOverViewFlag carry the
 * gesture's progress from one callback to the next and are reset at drag start and drag end.
 */
package com.android.quickstep.touch;

import logging.DebugLogger;

import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.lifecycle.LiveData;

import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.DisplayDensityLogger;
import com.android.common.util.PlatformLevelUtils;
import com.android.common.util.ScreenUtils;
import com.android.common.util.VibrationUtils;
import com.android.launcher.Launcher;
import com.android.launcher.LauncherCallbacksImp;
import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher.togglebar.controller.ToggleBarBaseUIController;
import com.android.launcher.togglebar.controller.ToggleBarLayoutUIController;
import com.android.launcher.togglebar.state.ToggleBarArrangeState;
import com.android.launcher.togglebar.state.ToggleBarBaseState;
import com.android.launcher.togglebar.state.ToggleBarLayoutState;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.QuickstepTransitionManager;
import com.android.launcher3.R;
import com.android.launcher3.RecentContainerView;
import com.android.launcher3.Workspace;
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView;
import com.android.launcher3.allapps.categoryfolder.CategoryFolder;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.compat.AccessibilityManagerCompat;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.hotseat.expand.ExpandDataManager;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.OPlusBaseState;
import com.android.launcher3.touch.SingleAxisSwipeDetector;
import com.android.launcher3.util.TouchController;
import com.android.overlay.OverlayUtils;
import com.android.quickstep.LauncherActivityInterface;
import com.android.quickstep.OplusBaseTouchInteractionService;
import com.android.quickstep.TaskUtils;
import com.android.quickstep.inputconsumers.OplusCuiInputConsumer;
import com.android.quickstep.uioverrides.touchcontrollers.OplusTaskViewTouchControllerImpl;
import com.android.quickstep.util.MotionPauseDetector;
import com.android.quickstep.util.animation.SpringAnimConstants;
import com.android.quickstep.viewmodel.GestureViewModel;
import com.android.quickstep.views.OplusRecentsViewImpl;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.statistics.RecentStatisticsRecorder;
import com.android.systemui.plugins.shared.LauncherOverlayManager;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.utilities.TaskDataRecorder;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.oplus.basecommon.TouchLogger;
import com.oplus.basecommon.lifecycle.OplusObserver;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.multiwindow.ISplitScreenInfoProvider;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.FunctionsKt;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.basecommon.util.ObjectUtilsKt;
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy;
import com.oplus.quickstep.gesture.helper.FastGestureHelper;
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper;
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper;
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig;
import com.oplus.quickstep.memory.OplusSpecialListHelper;
import com.oplus.quickstep.mistouch.MistouchTracker;
import com.oplus.quickstep.multiwindow.FlexibleWindowReflectManager;
import com.oplus.quickstep.multiwindow.MultiWindowManager;
import com.oplus.quickstep.navigation.NavigationController;
import com.oplus.quickstep.panorama.PanoramaUtil;
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils;
import com.oplus.quickstep.touch.OplusSwipeDetector;
import com.oplus.quickstep.utils.OplusAnimManager;
import com.oplus.quickstep.utils.OplusInputInjectorUtils;
import com.oplus.quickstep.utils.OplusMotionEventHandler;
import com.oplus.quickstep.utils.RecentsViewAnimUtil;
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm;
import com.oplus.quickstep.utils.TracePrintUtil;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import browserlauncher.BrowserLauncherCycleCallbacks;

import java.util.List;

/**
 * Serves as the swipe detector's listener, because the constructor passes this to
 * OplusSwipeDetector, and as the pause listener registered in onDragStart, so both detectors
 * report straight into this object.
 */
public class SwipeToRecentTouchController implements TouchController, SingleAxisSwipeDetector.Listener,
        MotionPauseDetector.OnMotionPauseListener {

    /**
     * Built from this instance rather than the class, so log lines from two controller instances
     * for different launchers can be told apart.
     */
    private final String TAG = FunctionsKt.debugFormat(this);
    private static final boolean DBG = false;

    private final Launcher mLauncher;
    /**
     * Tracks the pointer positions that onDrag feeds it, reports stalls through
     * onMotionPauseChanged, and supplies the X and Y velocities that checkSwitchMode and the
     * helper use.
     */
    private final SwipeToRecentMotionPauseDetector mMotionPauseDetector;
    /**
     * Detects vertical drags only; the tangent limit set in the constructor restricts which
     * movements it will start dragging on.
     */
    private final OplusSwipeDetector mSwipeDetector;

    /**
     * Switch modes returned by checkSwitchMode. dragEndPeekingAnimation maps each to exactly one
     * end animation and target launcher state.
     */
    private static final int FLAG_SWITCH_TO_HOME = 0;
    private static final int FLAG_SWITCH_TO_APP = 1;
    private static final int FLAG_SWITCH_TO_OVERVIEW = 2;
    /**
     * Threshold on |mLastDisplacement.y| in onDragEnd: an unpaused swipe with a vertical
     * displacement of -350 exceeds 300 and completes toward home even without a fling.
     */
    private static final int FLAG_SWIPE_HONE_DISTANCE = 300;
    /**
     * Owns every swipe animation; the same instance is handed to the task view manager, so state
     * the helper keeps is shared with that manager.
     */
    private SwipeToRecentAnimationHelper mAnimationHelper;

    /**
     * Receives the touch events of side-swipe navigation gestures and fits approximate lines to
     * them; the last fitted line supplies the tilt angle given to the helper on ACTION_UP or
     * ACTION_CANCEL.
     */
    private final OplusMotionEventHandler mMotionEventHandler;
    /**
     * A new gesture whose down comes within this many milliseconds of mPreDownTime is flagged as a
     * quick swipe-up on the pause detector.
     */
    private static final long QUICK_DOWN_TIME_DIFFERENCE = 500;
    /**
     * Starts at 0, so the first gesture's elapsed-time difference equals the device uptime and is
     * never treated as quick.
     */
    private long mPreDownTime;
    /**
     * Latched at each DOWN or POINTER_DOWN from canInterceptTouch; while true, every later event
     * of that gesture returns false from interception without reaching the detector.
     */
    private boolean mNoIntercept;

    /**
     * Expected length of one fitted-line entry (start x, start y, end x, end y); an entry of any
     * other length is ignored.
     */
    private static final int APPROXIMATE_LINE_START_END_XY_NUMS = 4;
    /**
     * Used to fold a positive tilt angle into 360 minus the angle before it reaches the helper.
     */
    private static final float CIRCLE_ANGLE = 360f;

    // Used as the parameter of the setTanAngle method.
    private static final float INTERCEPT_EVENT_ANGLE_ARCTAN = 0.5f;

    /**
     * mStartDisplacement is only written while paused before the drag parameters exist;
     * mLastDisplacement holds the latest (x, y) from onDrag and feeds the pause setup,
     * checkSwitchMode and the home-distance test.
     */
    private PointF mStartDisplacement = new PointF();
    private PointF mLastDisplacement = new PointF();
    private boolean mDragPaused;
    /**
     * While paused, the pause may still be cancelled only as long as the horizontal offset from
     * mGoPeekPoint stays below this dimension.
     */
    private float mUnpauseDistance;
    /**
     * Records the displacement at the moment the pause first set up the drag parameters; it is the
     * origin for the unpause-distance test in onDrag.
     */
    private PointF mGoPeekPoint = new PointF(0f, 0f);
    /**
     * Set when a pause starts the overview peek and cleared on unpause. In onDragEnd, a value of
     * true with no pause left triggers autoExitOverview, and it blocks the distance-based home
     * completion.
     */
    private boolean mReachedOverview;
    /**
     * Upward release speed above which onDragEnd treats the release as a fling.
     */
    private final float mFlingSpeed;

    /**
     * True once helper.initDragParam succeeds for this gesture. Until then, paused drags only
     * record their start displacement and do not animate.
     */
    private boolean mSwipeTranslateInit = false;
    private boolean mGoingToOverview;
    /**
     * Cleared at each drag start; when true, dragEndPeekingAnimation skips the switch-mode
     * animation and only restores the frame rate request.
     */
    private boolean mGoOverviewCancel;
    /**
     * Set when a new gesture begins while the helper is still animating to overview. While set,
     * onDrag ignores movement, pause changes are only noted, and onDragEnd goes through
     * dragEndByAnimating.
     */
    private boolean mAnimatingToOverViewFlag = false;
    /**
     * Notes that a pause change arrived while mAnimatingToOverViewFlag was set; dragEndByAnimating
     * reads it to decide whether to abort toward home.
     */
    private boolean mMotionPauseChangedFlag = false;

    /**
     * Captured from goHomeAnimalCheck when a down interrupts the overview animation. When true,
     * dragEndByAnimating replays the peeking end animation instead of the other branches.
     */
    private boolean mGoHomeAnimatingFlag = false;
    /**
     * Set only by dragEndByAnimating when it aborts the overview animation. It forces onDragEnd
     * into the home-completion branch, forces the atomic animation, and stops
     * closeTopViewOrMovePageIfNeeded from moving to the default page.
     */
    private boolean mWillGoHomeFlag = false;
    /**
     * Main-looper handler; final state changes posted here run after the current touch dispatch
     * has finished and clearState has run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Launcher state captured at each down event; canInterceptTouch and the end-of-gesture logic
     * compare against it.
     */
    private LauncherState mStartState;

    /**
     * Fold state sampled at drag start; checkSwitchMode turns an overview result into home when
     * the fold state changed in between.
     */
    private boolean mIsFoldScreenExpanded = false;
    /**
     * Set after a synthetic CANCEL has been sent to the detector; all later events are swallowed
     * until a real UP or CANCEL clears it.
     */
    private boolean mIsActivelyCancelEvent = false;

    /**
     * Handle returned by the GPU boost request at drag start and passed back to closeAction in
     * onDragEnd.
     */
    private long mGpuBoostFd = -1;

    /**
     * Pointer id of index 0 at the last down; the pause detector reads positions for this pointer.
     */
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Set by cancelGestureToRecent during a drag. It turns the next non-terminal event into a
     * CANCEL and makes checkSwitchMode return home; onDragEnd clears it.
     */
    private boolean mCancelSwipeToRecent = false;

    public SwipeToRecentTouchController(Launcher l) {
        mLauncher = l;
        final Resources resources = l.getResources();

        // The line-fitting accuracy, pause distance and fling speed all come from dimension
        // resources, so they scale with display density.
        final float approximateLineDefAccuracy =
                resources.getDimension(R.dimen.approximate_line_default_accuracy);
        mMotionEventHandler = new OplusMotionEventHandler(approximateLineDefAccuracy);
        mUnpauseDistance = resources.getDimension(R.dimen.go_recent_paused_distance_y);
        mFlingSpeed =
                resources.getDimension(R.dimen.swipe_to_home_speed_fling);
        mSwipeDetector = new OplusSwipeDetector(l, this,
                SingleAxisSwipeDetector.VERTICAL);
        // Tags the detector with this controller's identity.
        mSwipeDetector.setCaller(ObjectUtilsKt.uniquelyIdentifies(this));
        mMotionPauseDetector = new SwipeToRecentMotionPauseDetector(l);
        mAnimationHelper = new SwipeToRecentAnimationHelper(l);
        // Sets the tangent limit for the angle at which the vertical detector accepts a movement.
        mSwipeDetector.setTanAngle(INTERCEPT_EVENT_ANGLE_ARCTAN);
        mAnimationHelper.setSwipeDetector(mSwipeDetector);

        // The task view manager may be absent; when present, it receives this controller's helper
        // so both use one animation state.
        if (l.getTaskViewManager() != null) {
            l.getTaskViewManager().setSwipeToRecentAnimationHelper(mAnimationHelper);
        }

        LogUtils.d(TAG, "construct mAnimationHelper: "
            + FunctionsKt.debugFormat(mAnimationHelper));
    }

    /**
     * Single-axis callback. The helper always gets the magnitude, so a displacement of -240 is
     * passed on as 240; the three-argument overload ends here with its Y value.
     */
    @Override
    public boolean onDrag(float displacement) {
        mAnimationHelper.onDrag(Math.abs(displacement));
        return true;
    }

    /**
     * Called with both axes. It always feeds the pause detector first; while animating to overview
     * it stops there. While paused, it either records the start displacement (before setup) or
     * drives horizontal translation and scale from X and Y. Otherwise it stores the displacement
     * and forwards Y to the single-axis overload.
     */
    @Override
    public boolean onDrag(float displacementY, float displacementX, MotionEvent ev) {
        if (LogUtils.isLoggableVerbose()) {
            DebugLogger.b(TAG, new StringBuilder(" onDrag: displacementX=").append(displacementX)
                    .append(", displacementy=").append(displacementY).append(", ev=").append(ev.getAction())
                    .append(", mDragPaused=").append(mDragPaused).append(", mSwipeTranslateInit="),
                    mSwipeTranslateInit);
        }
        // Runs before any early return so pause detection and velocities see every move event,
        // including those during the overview animation.
        mMotionPauseDetector.addPosition(ev, mActivePointerId);

        if (mAnimatingToOverViewFlag) {
            return true;
        }

        // Direction and velocities are updated on every paused move, even before the drag
        // parameters are set up.
        if (mDragPaused) {
            mAnimationHelper.updateSwipeDirection(displacementX,
                    displacementY,
                    mMotionPauseDetector.getVelocityY(),
                    mMotionPauseDetector.getVelocityX());

            // Returns early, so neither mLastDisplacement nor the single-axis onDrag is updated;
            // mStartDisplacement therefore keeps the last displacement seen before the pause.
            if (!mSwipeTranslateInit) {
                mStartDisplacement.set(mLastDisplacement.x, mLastDisplacement.y);
                return true;
            }

            mAnimationHelper.checkRecentsViewAlpha();
            mAnimationHelper.calculateTranslateAndAnimate(displacementX);
            mAnimationHelper.calculateScaleAndAnimate(displacementY, mMotionPauseDetector.getVelocityY());
            // With mGoPeekPoint.x = 100 and mUnpauseDistance = 80, a displacement of 150 gives 50
            // < 80 and the pause can still be cancelled; at 200 the offset is 100 and it cannot.
            mMotionPauseDetector.setAllowCancel(displacementX - mGoPeekPoint.x < mUnpauseDistance);
        }
        mLastDisplacement.set(displacementX, displacementY);

        return onDrag(displacementY);
    }

    /**
     * Returns false when no gesture view model exists for this launcher; otherwise it returns the
     * current LiveData value.
     */
    private boolean isToHomeGestureCommonAnimRunning() {
        GestureViewModel model = GestureViewModel.get(mLauncher);
        return model != null && model.isToHomeGestureCommonAnimRunning.getValue();
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return false;
        }

        // 判断是否合理拦截
        int actionMask = ev.getAction();
        // The raw action keeps its pointer-index bits, so a secondary POINTER_DOWN matches below
        // only when a three-finger gesture makes this switch to the masked action.
        if (OplusBaseTouchInteractionService.getInstance() != null
                && OplusBaseTouchInteractionService.getInstance().mGestureState.isThreeFingerGesture()) {
            actionMask = ev.getActionMasked();
        }
        if (actionMask == MotionEvent.ACTION_DOWN || actionMask == MotionEvent.ACTION_POINTER_DOWN) {
            // Captures the pointer id before any intercept decision, so the pause detector follows
            // this pointer even if interception is later refused.
            mActivePointerId = ev.getPointerId(0);
            mCancelSwipeToRecent = false;
            // Clears the tilt angle left from the previous gesture before a new one can set it.
            mAnimationHelper.setApproximateLineTiltAngleInActionUp(null);
            // Must be set before canInterceptTouch, which reads mStartState in its log line and in
            // the overview check.
            mStartState = mLauncher.getStateManager().getState();

            // Evaluated only on down events; the result then holds for every event of the gesture.
            mNoIntercept = !canInterceptTouch(ev);
            if (mNoIntercept) {
                LogUtils.i(TAG, "onControllerInterceptTouchEvent: mNoIntercept");
                return false;
            }
            // Set on each accepted down and set back to 0 in clearState at drag end.
            mSwipeDetector.setDetectableScrollConditions(1, false);

            // When the gesture is abandoned, the down still reaches the detector, even though the
            // check below returns false.
            if (isAbandonSwipeUp()) {
                mSwipeDetector.onTouchEvent(ev);
            }
        }

        // Checked on every event, so a gesture can stop being intercepted midway when the launcher
        // leaves the resumed state or starts exiting minimized.
        if (mNoIntercept || isAbandonSwipeUp() || mLauncher.isInExitingMinimized()) {
            String temp = "onControllerInterceptTouchEvent: " + mNoIntercept + "-"
                    + isAbandonSwipeUp() + "-" + mLauncher.isInExitingMinimized();
            LogUtils.i(TAG, temp);
            return false;
        } else {
            // Events are passed through the touch path before interception, so the detector builds
            // velocity and can switch into dragging on a move.
            onControllerTouchEvent(ev); // Update velocity
        }

        // Interception starts on the first event after which the detector reports dragging or
        // settling.
        boolean isIntercepted = mSwipeDetector.isDraggingOrSettling();
        if (isIntercepted && LogUtils.isLoggableInfo()) {
            TouchLogger.Companion.getINSTANCE().debug(ev.getAction(), "TouchIntercept::" + TAG,
                    "onControllerInterceptTouchEvent had intercepted and scroll state is:"
                            + mSwipeDetector.getScrollState());
        }

        return isIntercepted;
    }

    /**
     * Abandoned when the launcher is paused and no to-home animation is running, or when the
     * system UI long-press flag is set. A running to-home animation therefore lets a swipe start
     * even while the launcher is not resumed.
     */
    private boolean isAbandonSwipeUp() {
        boolean isResumed = mLauncher.isResumed();
        boolean isToHomeGestureCommonAnimRunning = isToHomeGestureCommonAnimRunning();
        boolean msystemuiLongPressed = OplusCuiInputConsumer.Companion.getMSystemUiLongPressed();
        boolean isAbandonSwipeUp = (!isResumed && !isToHomeGestureCommonAnimRunning) || msystemuiLongPressed;
        if (isAbandonSwipeUp) {
            LogUtils.i(TAG, "isAbandonSwipeUp: " + !isResumed + ", " + !isToHomeGestureCommonAnimRunning
                    + ", " + msystemuiLongPressed);
        }
        return isAbandonSwipeUp;
    }

    /**
     * Runs ordered rejection checks and returns false at the first that applies. It also has side
     * effects: it resets the quick-swipe flag, clears mAnimatingToOverViewFlag on a real
     * ACTION_DOWN, may set that flag again, and stamps mPreDownTime.
     */
    public boolean canInterceptTouch(MotionEvent ev) {
        // Bit 0x100 of the edge flags is the value stored as cameFromNavBar.
        boolean cameFromNavBar = (ev.getEdgeFlags() & 0x100) != 0;
        boolean launcherFinishBindFlag = ExpandDataManager.INSTANCE.getLauncherFinishBindFlag();
        boolean needForbidSwipe = MistouchTracker.INSTANCE.needForbidSwipe(ev);
        DebugLogger.b(TAG, new StringBuilder("canInterceptTouch: cameFromNavBar=").append(cameFromNavBar)
                .append(", mStartState=").append(mStartState.overviewUi)
                .append(", mAnimationHelper.isAnimatingToOverView()=").append(mAnimationHelper.isAnimatingToOverView())
                .append(", state=").append(mLauncher.getStateManager().getState())
                .append(", launcherFinishBindFlag: ").append(launcherFinishBindFlag)
                .append(", needForbidSwipe="), needForbidSwipe);
        if (needForbidSwipe) {
            LogUtils.i(TAG, "canInterceptTouch: needForbidSwipe");
            return false;
        }
        if (FastGestureHelper.isJustStartApp()) {
            LogUtils.i(TAG, "canInterceptTouch: isJustStartApp");
            return false;
        }
        if (OplusAnimManager.getAnimController().forbidTouch()) {
            LogUtils.i(TAG, "canInterceptTouch: forbidTouch");
            return false;
        }
        final OplusBaseTouchInteractionService service = OplusBaseTouchInteractionService.getInstance();
        // Only start gestures that originate from the navigation bar, or three-finger gestures
        if (!cameFromNavBar && service != null && !service.mGestureState.isThreeFingerGesture()) {
            LogUtils.i(TAG, "canInterceptTouch: !cameFromNavBar");
            return false;
        }
        if (mLauncher.getStateManager().getState() == LauncherState.SPRING_LOADED) {
            LogUtils.i(TAG, "canInterceptTouch: Launcher is SPRING_LOADED");
            return false;
        }

        // Do not allow swipe to go overview from Launcher when device is landscape for small screen
        if (service != null && service.mDeviceState != null) {
            int displayRotation = service.mDeviceState.displayRotation;
            if ((displayRotation == 1 || displayRotation == 3)
                    && !ScreenUtils.hasLargeDisplayFeatures()) {
                LogUtils.i(TAG, "canInterceptTouch: won't support goto overview from launcher"
                        + " when device is landscape for small screen");
                return false;
            }
        }

        // Reset on each call, so the quick-swipe flag only survives if one of the branches below
        // sets it again.
        mMotionPauseDetector.setQuickSwipeUp(false);
        // 手势结束动画未完成的时候，按下再向上滑，不论是否动画就绪，禁止再触发此屏相关的完成动作
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only a first-pointer ACTION_DOWN clears the flag; a POINTER_DOWN keeps the value
            // from the gesture in progress.
            mAnimatingToOverViewFlag = false;
        }

        // A down that lands during the overview animation is accepted immediately. It marks the
        // controller as interrupting that animation and forces quick-swipe, so the release decides
        // the destination.
        if (mAnimationHelper.isAnimatingToOverView()) {
            updateAnimatingFlag(true);

            // 当手势要冲向任务列表而已经在动画 且手指没有放开的时候，让速度检测监听器一直处于即将完成的状态
            // 不管手指是向左停留还是不动，都视为快速上滑 ，届时再交由检测器，判断是手指向右抬起的滑动还是向左抬起的停留，从而决定去哪
            mMotionPauseDetector.setQuickSwipeUp(true);
            mGoHomeAnimatingFlag = mAnimationHelper.goHomeAnimalCheck();
            mPreDownTime = SystemClock.elapsedRealtime();
            LogUtils.i(TAG, "canInterceptTouch: isAnimatingToOverView");
            return true;
        }
        // Gestures that start in an overview-UI state are refused but still stamp the time, so a
        // down within 500 ms after that counts as quick.
        if (mStartState.overviewUi) {
            mPreDownTime = SystemClock.elapsedRealtime();
            LogUtils.i(TAG, "canInterceptTouch: mStartState.overviewUi");
            return false;
        }

        // With the last stamp at 10,000 ms, a down at 10,400 ms gives 400 ≤ 500 and is quick; a
        // down at 10,600 ms is not, and the stamp is left unchanged.
        long difference = SystemClock.elapsedRealtime() - mPreDownTime;
        if (difference <= QUICK_DOWN_TIME_DIFFERENCE) {
            LogUtils.d(TAG, "canInterceptTouch: quick swipe up");
            mMotionPauseDetector.setQuickSwipeUp(true);
            mPreDownTime = SystemClock.elapsedRealtime();
        }
        return true;
    }

    @Override
    public final boolean onControllerTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return false;
        }

        int action = ev.getActionMasked();
        // After a synthetic cancel, every event returns true without reaching the detector until a
        // real UP or CANCEL arrives.
        if (mIsActivelyCancelEvent) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                LogUtils.i(TAG, "onControllerTouchEvent; actively cancel event so rest variable");
                mIsActivelyCancelEvent = false;
            }
            return true;
        }

        MotionEvent event = ev;
        // When a drag is in progress but the gesture has become abandoned, is exiting minimized or
        // was cancelled, a copy of the event is re-labelled CANCEL. The detector then ends the
        // drag through its cancel path, and the caller's event is left as it was.
        if (mSwipeDetector.isDraggingState()
                && (isAbandonSwipeUp() || mLauncher.isInExitingMinimized() || mCancelSwipeToRecent)
                && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            event = MotionEvent.obtain(ev);
            event.setAction(MotionEvent.ACTION_CANCEL);
            LogUtils.i(TAG, "onControllerTouchEvent;"
                    + isAbandonSwipeUp() + "-" + mLauncher.isInExitingMinimized()
                    + "; origin-ev:" + ev + "; temp-ev:" + event);
            mIsActivelyCancelEvent = true;
        }

        // The tilt angle is only computed for non-mouse input while side-swipe navigation is
        // active; the (possibly substituted) event is what gets fitted.
        if (!ev.isFromSource(InputDevice.SOURCE_MOUSE)
                && NavigationController.INSTANCE.get().isSwipeSideGesture()) {
            mMotionEventHandler.receiveEvent(event);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                List<float[]> list = mMotionEventHandler.getApproximateLineStartEndXYs();
                if (!list.isEmpty()) {
                    float[] params = list.get(list.size() - 1);
                    // Only the most recent fitted line is used, and only when it has exactly four
                    // coordinates.
                    if (params != null && params.length == APPROXIMATE_LINE_START_END_XY_NUMS) {
                        double angle =  OplusMotionEventHandler.calculateTiltAngle(params[0],
                                params[1], params[2], params[3]);
                        // A positive angle is folded to 360 minus the angle: 30 becomes 330. A
                        // negative or zero angle is negated: -45 becomes 45, and 0 stays 0. The
                        // helper therefore receives a non-negative value.
                        if (-angle < 0) {
                            mAnimationHelper.setApproximateLineTiltAngleInActionUp(CIRCLE_ANGLE - angle);
                        } else {
                            mAnimationHelper.setApproximateLineTiltAngleInActionUp(-angle);
                        }
                    }
                }
            }
        }

        // The detector gets the substituted event when one was made, which is how an abandoned
        // drag ends through onDragEnd.
        return mSwipeDetector.onTouchEvent(event);
    }

    @Override
    public void onDragStart(boolean start, float startDisplacement) {
        // Read once, because a running to-home animation decides below whether floating views are
        // closed and whether the app transition is ended.
        boolean isBlockHomeRunning = isToHomeGestureCommonAnimRunning();
        initPanoramaLayoutState();
        if (mLauncher != null && mLauncher.getWorkspace() != null) {
            // Runs any pending end-of-scroll callback left by a home swipe before the new drag
            // changes the workspace.
            mLauncher.getWorkspace().runAndRemovePageEndCallbackIfExist("SWIPE_TO_HOME_SCROLL");
        }
        RecentsViewAnimUtil.INSTANCE.setInDraggingAnimFromLauncher(true);
        String temp = "onDragStart: " + start
                + " mAnimatingToOverViewFlag: " + mAnimatingToOverViewFlag
                + " startDisplacement: " + startDisplacement
                + ", controller=" + this
                + ", isToHomeGestureCommonAnimRunning=" + isBlockHomeRunning;
        LogUtils.i(TAG, temp);
        View overviewPanel = mLauncher.getOverviewPanel();
        // For the stack layout, when neither an overview transition nor an interrupted animation
        // is in progress, the first task's icon and lock alpha are reset, the view returns to page
        // 0, and any running state transition is ended.
        if (CommonSettingsValueProxy.isStackLayout()
                && !RecentsViewAnimUtil.sIsGoingOverview
                && !mAnimatingToOverViewFlag) {
            TaskStackLayoutAlgorithm.setIsTransToStackLayout(false);
            if (overviewPanel instanceof OplusRecentsViewImpl) {
                OplusRecentsViewImpl recentsView = (OplusRecentsViewImpl) overviewPanel;
                if (recentsView.getTaskViewCount() > 0
                        && recentsView.getTaskViewAt(0) != null) {
                    recentsView.getTaskViewAt(0).mHeader.taskIcon.setAlpha(1f);
                    recentsView.getTaskViewAt(0).mHeader.setLockIconAlpha(1f);
                }
                recentsView.setCurrentPage(0);
                if (mLauncher.getStateManager() != null) {
                    mLauncher.getStateManager().endTransition();
                }
            }
        }
        // Flagged only in the stack layout with the feature option on, and only while the
        // assistant screen is shown or the overlay is scrolling; onDragEnd clears it.
        if (CommonSettingsValueProxy.isStackLayout() && FeatureOption.isExp
                && (mLauncher.isAssistScreenShown() || mLauncher.isOverlayScrolling())) { // OverLay场景
            OplusRecentsViewImpl.Companion.setNeedUpdateWithAssistant(true);
        }

        // The toggle bar's bottom dialogs are dismissed whether the top state is the layout state
        // or the arrange state.
        ToggleBarManager toggleBarManager = mLauncher.getToggleBarManager();
        if (toggleBarManager != null) {
            // 手势时，需要dismiss ToggleBar相关的dialog
            ToggleBarBaseState state = toggleBarManager.getTopState();
            if (state instanceof ToggleBarLayoutState) {
                ToggleBarLayoutState layoutState = (ToggleBarLayoutState) state;
                ToggleBarBaseUIController uiController = layoutState.getUiController();
                if (uiController instanceof ToggleBarLayoutUIController) {
                    ToggleBarLayoutUIController layoutUIController =
                            (ToggleBarLayoutUIController) uiController;
                    layoutUIController.dismissBottomAlertDialog();
                }
            }
            // ToggleBarArrange场景，同样dismiss dialog
            if (state instanceof ToggleBarArrangeState) {
                ToggleBarArrangeState arrangeState = (ToggleBarArrangeState) state;
                if (arrangeState != null && arrangeState.getUiController() != null) {
                    arrangeState.getUiController().dismissBottomAlertDialog(false);
                }
            }
        }

        if (overviewPanel instanceof RecentsView) {
            ((RecentsView) overviewPanel).clearDynamicAppIcon();
        }

        // Set for the whole drag and cleared at the start of onDragEnd;
        // isStateDraggingOrAnimatingPossibleToOverview reads it.
        TaskDataRecorder.INSTANCE.setPossibleGotoOverview(true);

        // Open floating views are closed unless a to-home animation is running; the mask passed
        // depends on whether a Stack is open.
        if (!isBlockHomeRunning) {
            if (Stack.getOpen(mLauncher) != null) {
                AbstractFloatingView.closeAllOpenViewsExcept(mLauncher, false, 67239938);
            } else {
                AbstractFloatingView.closeAllOpenViewsExcept(mLauncher, false, 131072);
            }
        }

        if (!SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()
            && mLauncher.getPullDownDetectController() != null) {
            mLauncher.getPullDownDetectController().pullCancel();
        }
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.GESTURE_DRAG_RECENTS_VIEW);
        RecentsViewAnimUtil.INSTANCE.requestRateForSwipeToRecent(true);
        // The boost handle is kept in mGpuBoostFd and released by closeAction in onDragEnd.
        mGpuBoostFd = LauncherBooster.getGpu().openWithType(
                "OSENSE_ACTION_GESTURE_ANIMATION",
                20000);

        // When this drag interrupts the overview animation, only the pause detector is cleared and
        // re-registered. The helper's state and the per-gesture flags below are left as they are,
        // so the running animation keeps its context.
        if (mAnimatingToOverViewFlag) {
            mMotionPauseDetector.clear();
            mMotionPauseDetector.setOnMotionPauseListener(this);
            return;
        }

        // In the grid layout, any recents animation and the running overview or background grid
        // animations are ended before a new drag starts.
        if (OplusGridRecentsConfig.isEnable()) {
            mAnimationHelper.cancelRecentAnimationIfNeed();
            if (overviewPanel instanceof OplusRecentsViewImpl) {
                ((OplusRecentsViewImpl) overviewPanel).endOveriewToNormalAnim();
                ((OplusRecentsViewImpl) overviewPanel).endGridAnimOfBackgroundToOverview();
            }
        }
        // If a go-home or auto-exit animation was running together with a to-home swipe, both are
        // ended; the together flag is cleared either way.
        if ((mAnimationHelper.isGoHomeAnimRunning() || mAnimationHelper.isAutoExitOverviewRunning())
                && RecentsViewAnimUtil.INSTANCE.isAppToHomeSwipeToRecentTogetherRunning()) {
            mAnimationHelper.endGoHomeRecentSpringXAnimation();
            mAnimationHelper.endAutoExitOverview();
        }
        RecentsViewAnimUtil.INSTANCE.setAppToHomeSwipeToRecentTogetherRunning(false);
        OplusZoomWindowManager.getInstance().hideZoomWindow(12);
        // Further floating views and the running app transition are left alone while a to-home
        // animation is running.
        if (!isBlockHomeRunning) {
            AbstractFloatingView.closeOpenViews(mLauncher, true,
                    1048576);
        }
        if (mLauncher.getAppsView() != null
                && mLauncher.getAppsView() instanceof OplusLauncherAllAppsContainerView) {
            mLauncher.getAppsView().closSearchViewPop();
        }

        if (!isBlockHomeRunning) {
            mLauncher.getAppTransitionManager().endAppTransition(false, null);
        }
        // The pause detector gets the current screen height before it is cleared and re-registered
        // for this drag.
        final int screenHeight = mLauncher.getDeviceProfile().config().getHeightPx();
        mMotionPauseDetector.updateSreenHeight(screenHeight);
        mMotionPauseDetector.clear();
        mMotionPauseDetector.setOnMotionPauseListener(this);
        mAnimationHelper.initState();

        // Per-gesture flags are reset here and not at drag end, so the onDragEnd logic can still
        // read their final values.
        mGoOverviewCancel = false;
        mDragPaused = false;
        mReachedOverview = false;
        mSwipeTranslateInit = false;
        mIsFoldScreenExpanded = ScreenUtils.isFoldScreenExpanded();
        // Orientation changes stay disallowed until onDragEnd releases them for unpaused drags.
        SystemAutoRotateHelper.INSTANCE.get().setAllowChangeOrientation(false);
    }

    /**
     * Acts only while the spring animation to recents is running: the target becomes NORMAL, the
     * end listener is removed, animations are cancelled and the helper goes home without a
     * referrer string.
     */
    public void onFoldStateChange(boolean isFolded) {
        //折叠屏展开状态变化，取消swipeToRecent的动画时
        View overviewPanel = mLauncher.getOverviewPanel();
        if (overviewPanel instanceof OplusRecentsViewImpl) {
            OplusRecentsViewImpl oplusRecentsView = (OplusRecentsViewImpl) overviewPanel;
            if (oplusRecentsView.getSpringAnimToRecent()) {
                OPlusBaseState.setTargetLauncherState(LauncherState.NORMAL);
                mAnimationHelper.removeRecentEndListener();
                mAnimationHelper.cancelAllAnimationIfNeed();
                mAnimationHelper.onGoHome( false, null);
            }
        }
    }

    @Override
    public void onMotionPauseChanged(boolean goingToOverview) {
        // 手势结束后动画中被打断要结束动画
        if (mAnimatingToOverViewFlag) {
            mMotionPauseChangedFlag = true;
            return;
        }

        if (SystemAutoRotateHelper.INSTANCE.get().getMIsOrientationChange()) {
            return;
        }

        // Only a change in pause state is handled; repeated reports of the same value return here.
        if (goingToOverview == mDragPaused) {
            return;
        }
        final boolean isInExitingMinimized = mLauncher.isInExitingMinimized();
        final boolean isToHomeGestureCommonAnimRunning = isToHomeGestureCommonAnimRunning();
        final boolean isInFlexibleTaskView = SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView();
        String temp = "onMotionPauseChanged: "
                + goingToOverview
                + ", mGoingToOverview=" + mGoingToOverview
                + ", isToHomeGestureCommonAnimRunning=" + isToHomeGestureCommonAnimRunning
                + ", mSwipeTranslateInit=" + mSwipeTranslateInit
                + "; isInExitingMinimized=" + isInExitingMinimized;
        LogUtils.i(TAG, temp);

        // A pause that happens while the to-home animation is still running and before drag setup
        // takes over that animation. It sets the together flag, cancels the state element
        // animation, and removes a leading quick-search-box task.
        if (goingToOverview && !mSwipeTranslateInit && isToHomeGestureCommonAnimRunning) {
            RecentsViewAnimUtil.INSTANCE.setAppToHomeSwipeToRecentTogetherRunning(true);
            mLauncher.getStateManager().cancelStateElementAnimation(0);
            final View recentsView = mLauncher.getOverviewPanel();
            if (recentsView instanceof RecentsView) {
                RecentsView recentsViewTmp = (RecentsView) recentsView;
                View firstTaskView = recentsViewTmp.getChildCount() > 0
                        ? recentsViewTmp.getChildAt(0) : null;
                // 第一个任务是快速搜索框时将其移除
                if (firstTaskView instanceof TaskView) {
                    TaskView taskViewTmp = (TaskView) firstTaskView;
                    Task task = taskViewTmp.getTask();
                    String pkg = task != null ? task.getPackageName() : null;
                    if (pkg != null
                            && OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(task)) {
                        recentsViewTmp.dismissTask(taskViewTmp, false, false);
                    }
                }
            }
            GestureViewModel model = GestureViewModel.get(mLauncher);
            if (model != null) {
                LiveData<Boolean> liveData = model.isToHomeGestureCommonAnimRunning;
                // The observer removes itself on its first reported change, so it acts once. When
                // the to-home animation ends, the together flag is cleared, immediately or after
                // the workspace page transition ends.
                liveData.observeForever(new OplusObserver<Boolean>(TAG, true) {
                    @Override
                    public void onActuallyChanged(Boolean value) {
                        liveData.removeObserver(this);
                        if (Boolean.FALSE.equals(value)) {
                            Runnable resetTogetherRunning = () ->
                                    RecentsViewAnimUtil.INSTANCE.setAppToHomeSwipeToRecentTogetherRunning(false);
                            if (!mLauncher.getWorkspace().isPageInTransition()) {
                                RecentsViewAnimUtil.INSTANCE.setAppToHomeSwipeToRecentTogetherRunning(false);
                            } else {
                                mLauncher.getWorkspace().addPageTransitionEndCallback(
                                        "SwipeToRecentTouchController#onActuallyChanged",
                                        () -> {
                                            // The page-transition callback posts the reset to the
                                            // main executor instead of running it inside the
                                            // callback.
                                            Executors.MAIN_EXECUTOR.getHandler().post(resetTogetherRunning);
                                        });
                            }
                        }
                    }
                });
            }
        }

        // The helper sees the new pause state before mDragPaused changes, which is the value
        // onDrag branches on.
        mAnimationHelper.updatePaused(goingToOverview);
        mDragPaused = goingToOverview;
        if (goingToOverview && !mGoingToOverview) {
            // 如果手势暂停，则触发显示Overview
            mLauncher.hideKeyboard();
            if (mLauncher.isAssistantScreenVisible()) {
                LauncherActivityInterface.INSTANCE.removeApplyStateRunnable();
                changeAssistScreenStatus();
            }
            if (mLauncher.isBrowserNewsVisible()) {
                changeBrowserNewsShowStatus();
            }
            if (isInFlexibleTaskView && mLauncher.getIntegrationUIManager() != null) {
                mLauncher.getIntegrationUIManager().swipeUpToDesktop(true, true);
            }  // 离开灵动空间需要合理消失或隐藏

            // Vibration runs on a background executor, and is skipped while exiting minimized or
            // when recent optimization is supported.
            if (!isInExitingMinimized && !AppFeatureUtils.INSTANCE.isSupportRecentOptimization()) {
                goOverviewVibrate();
            }

            // Setup is tried only once per gesture. mGoPeekPoint takes the displacement at this
            // pause, even if setup fails.
            if (!mSwipeTranslateInit) {
                mSwipeTranslateInit = mAnimationHelper.initDragParam(mLastDisplacement);
                // 设置起始手势位置信息
                mGoPeekPoint.set(mLastDisplacement);
            }
            // 拖动参数未能初始化时，直接进入Overview
            if (!mSwipeTranslateInit) {
                // Without drag parameters there is no hand-following peek: the launcher goes
                // straight to OVERVIEW in the stack layout, and the pause is locked so it cannot
                // be undone.
                mAnimationHelper.cancelAnimationIfNeed();
                final View recentsView = mLauncher.getOverviewPanel();
                if (recentsView instanceof OplusRecentsViewImpl) {
                    TaskStackLayoutAlgorithm.setIsTransToStackLayout(true);
                    ((OplusRecentsViewImpl) recentsView).resetStackLayoutTranslationX();
                    mLauncher.getStateManager().goToState(LauncherState.OVERVIEW, true);
                }
                mMotionPauseDetector.setAllowCancel(false);
            }
            // 已经触发显示overview
            mReachedOverview = true;
        } else {
            mReachedOverview = false;
        }
    }

    @Override
    public void onMotionPauseDetected() {
    }

    @Override
    public void onDragEnd(float velocity) {
        LogUtils.i(TAG, "onDragEnd mSwipeTranslateInit:" + mSwipeTranslateInit
                + " mReachedOverview:" + mReachedOverview
                + " mDragPaused:" + mDragPaused
                + " isAnimatingToOverViewFlag:"
                + mAnimatingToOverViewFlag + ", controller=" + this);
        // Whether the stack layout transform is applied follows whether the finger was paused at
        // release.
        TaskStackLayoutAlgorithm.setIsTransToStackLayout(mDragPaused);
        final View recentsView = mLauncher.getOverviewPanel();
        // Scroll limits are recomputed for the current layout, except when this gesture
        // interrupted the overview animation.
        if (!mAnimatingToOverViewFlag && recentsView instanceof OplusRecentsViewImpl) {
            TaskStackLayoutAlgorithm.getMIsFirst()[0] = true;
            TaskStackLayoutAlgorithm.getMIsFirst()[1] = true;
            ((OplusRecentsViewImpl) recentsView).updateMaxScroll(CommonSettingsValueProxy.isStackLayout());
        }
        if (OplusRecentsViewImpl.Companion.getNeedUpdateWithAssistant()) {
            OplusRecentsViewImpl.Companion.setNeedUpdateWithAssistant(false);
        }

        TaskDataRecorder.INSTANCE.setPossibleGotoOverview(false);
        mAnimationHelper.clearHandFollowFlag();
        mLauncher.getRecentContainer().getMOverviewScrim().updateFlags(1, false);
        mAnimationHelper.resetPanoramaLayoutAlpha();
        // 抬手时向上的速度超过阈值
        final boolean isFling = velocity < 0 && Math.abs(velocity) > mFlingSpeed;

        mWillGoHomeFlag = false;
        boolean goHomeModeFlag = false;
        // 已经处于正在去任务列表的动画中的情况
        if (mAnimatingToOverViewFlag) {
            // A true result means the interruption ended with no change. The detector is finished
            // and the method returns before clearState, orientation, trace and boost cleanup.
            if (dragEndByAnimating()) {
                mSwipeDetector.finishedScrolling();
                RecentsViewAnimUtil.INSTANCE.setInDraggingAnimFromLauncher(false);
                return;
            }
        } else if (mSwipeTranslateInit && mDragPaused) {
            dragEndPeekingAnimation();
            // goHomeModeFlag records whether the peeking animation chose a NORMAL target, which
            // lets the fall-back branch below complete to all-apps or the toggle bar.
            goHomeModeFlag = OPlusBaseState.getTargetLauncherState() == LauncherState.NORMAL;
        } else if (!mReachedOverview) {
            if (!isFling && mSwipeTranslateInit) {
                FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(
                    2, "endFlag",
                    6);
            }
            mAnimationHelper.onDrag(Math.abs(0));
        }
        // 未到达Overview但滑动距离或速度足够，或者需要回到桌面
        if ((!mReachedOverview && (Math.abs(mLastDisplacement.y) > FLAG_SWIPE_HONE_DISTANCE || isFling))
                || mWillGoHomeFlag) {
            FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(
                2, "endFlag",
                5);
            SystemAutoRotateHelper.INSTANCE.get().setAllowChangeOrientation(false);
            closeTopViewOrMovePageIfNeeded();
            // 运行完手势后，最终落点处的状态是什么
            final LauncherState hintState = getSwipeCompletedLauncherState();
            // 执行手势后，如果到达的状态不是开始的状态，那么滑到Launcher要做动画
            final boolean shouldPlayAtomicAnim = mWillGoHomeFlag
                    || (PlatformLevelUtils.isBlurUnavailable(mLauncher) ? mStartState != hintState :
                    mStartState != hintState && !mLauncher.isAssistScreenShown());

            // 如果是目标状态是 All Apps 所有应用列表，或者从所有应用列表向Main Panel滑动时
            if (hintState == LauncherState.ALL_APPS) {
                mAnimationHelper.setWallPaperBlurStart(1f);
            } else if (mStartState == LauncherState.ALL_APPS && hintState == LauncherState.NORMAL) {
                Folder quitAllApp = Folder.getOpen(mLauncher);
                if (quitAllApp instanceof CategoryFolder) {
                    ((CategoryFolder) quitAllApp).closeQuitAllApp(true);
                }
            }
            // Posted, so the state change and the task view release run after this method
            // finishes, including clearState.
            mHandler.post(() -> {
                onSwipeInteractionCompleted(hintState, shouldPlayAtomicAnim);
                if (TaskViewCommonUtils.supportTaskViewRemoteAnimation()
                        && mLauncher.getTaskViewManager() != null
                        && mLauncher.getTaskViewManager().canGoBackToTaskView()) {
                    mLauncher.getTaskViewManager().stopOrReleaseTaskView(false);
                }
            });
            // 如果是支持OverlayTouch功能的，关闭Overlay
            if (OverlayUtils.isSupportAssistantSwipeUp() && !SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()) {
                mLauncher.getOverlayManager().hideOverlay(true);
            }
            if (mLauncher.isBrowserNewsVisible()) {
                BrowserLauncherCycleCallbacks callbacks = (BrowserLauncherCycleCallbacks) mLauncher.getBrowserOverlayManager();
                callbacks.hideOverlay(1);
            }
        } else if (!mAnimatingToOverViewFlag && (goHomeModeFlag || !mDragPaused)) {
            if (hasCanceledAllAppsToNormal()) {
                LogUtils.i(TAG, "onDragEnd back to ALL_APPS when animating to home");
                mAnimationHelper.setWallPaperBlurStart(1);
                mHandler.post(this::completeToAllApps);
            } else if (mLauncher.isInState(LauncherState.TOGGLE_BAR)) {
                LogUtils.i(TAG, "onDragEnd back to TOGGLE_BAR when animating to home");
                mHandler.post(this::completeToToggleBar);
            }
        }
        // Overview was reached by a pause that was later released, so the helper leaves overview
        // on its own.
        if (!mDragPaused && mReachedOverview) {
            mAnimationHelper.autoExitOverview();
        }
        if (mAnimationHelper.isSwipeToRecentWithEmptyTask() && mDragPaused) {
            ScreenUtils.panoramicRequestOrientationLocked();
        }
        // Cleanup runs after every ending decision: the pause detector and swipe state are
        // cleared, orientation is released only for unpaused drags, and then the trace and GPU
        // boost are closed.
        mMotionPauseDetector.clear();
        clearState();
        if (!mDragPaused) {
            SystemAutoRotateHelper.INSTANCE.get().setAllowChangeOrientation(true);
            if (mLauncher.hasWindowFocus()) {
                SystemAutoRotateHelper.INSTANCE.get().requestOrientation(2);
            }
        }
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.GESTURE_DRAG_RECENTS_VIEW);
        LauncherBooster.getGpu().closeAction(mGpuBoostFd);
        RecentsViewAnimUtil.INSTANCE.setInDraggingAnimFromLauncher(false);
        // Reset last, because checkSwitchMode, reached through the branches above, still reads it.
        mCancelSwipeToRecent = false;
    }

    /**
     * Every change of the animating flag also clears the pause-changed note, so a stale note
     * cannot carry into a later interruption.
     */
    private void updateAnimatingFlag(boolean isAnimat) {
        mMotionPauseChangedFlag = false;
        mAnimatingToOverViewFlag = isAnimat;
    }

    /**
     * Handles drag end while the animation to overview is still running.
     * Returns true when the caller should stop any further handling.
     */
    private boolean dragEndByAnimating() {
        LogUtils.d(TAG, "dragEndByAnimating isGoHomeAnimatingFlag: " + mGoHomeAnimatingFlag
                + " isMotionPauseChangedFlag: " + mMotionPauseChangedFlag
                + " mChangeQuickSwitch: " + mAnimationHelper.getMChangeQuickSwitch());
        // Three outcomes. A home animation captured at the down replays the peeking end animation
        // and continues. No pause change, or a quick-switch change, clears the flag and stops
        // onDragEnd. A pause change aborts toward home.
        if (mGoHomeAnimatingFlag) {
            dragEndPeekingAnimation();
        } else if (!mMotionPauseChangedFlag || mAnimationHelper.getMChangeQuickSwitch()) {
            // Leaves the overview animation running and only clears the motion-paused mark on the
            // spring animation.
            mAnimatingToOverViewFlag = false;
            final View recentsView = mLauncher.getOverviewPanel();
            if (recentsView instanceof OplusRecentsViewImpl) {
                ((OplusRecentsViewImpl) recentsView).setSpringAnimToRecentMotionPaused(false);
            }
            LogUtils.d(TAG, "dragEndByAnimationing MotionPauseChanged not callback");
            return true;
        } else {
            // 结束往Overview的动画，回到桌面
            final AnimatorPlaybackController playbackController =
                    mLauncher.getStateManager()
                            .mConfig.playbackController;
            // The playback controller may be null; when present, its animation is forced to its
            // end before going home.
            if (playbackController != null) {
                playbackController.getAnimationPlayer().end();
            }
            FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(
                    3, "quitRecentsFlag",
                    4);
            // Makes onDragEnd take the home-completion branch and play the atomic animation once
            // this method returns false.
            mWillGoHomeFlag = true;
            OPlusBaseState.setTargetLauncherState(LauncherState.NORMAL);
            mAnimationHelper.removeRecentEndListener();
            mAnimationHelper.cancelAllAnimationIfNeed();
            mAnimationHelper.goHomeStartClearButtonExitAnima();
            mAnimationHelper.goHomeStartAppIconsExitAnima();
            mAnimationHelper.setWallPaperBlurStart(0f);
            mAnimationHelper.onGoHome(false , "GO_HOME_REFERRER_DRAG_END_BY_ANIMATING");
        }
        return false;
    }

    /**
     * 抬手后根据checkSwitchMode的结果执行对应的动画
     */
    private void dragEndPeekingAnimation() {
        // Runs only after drag setup succeeded and no cancel was flagged. The mode comes from
        // checkSwitchMode, and each mode sets the target launcher state before its animation
        // starts.
        if (mSwipeTranslateInit && !mGoOverviewCancel) {
            int switchMode = checkSwitchMode();
            DisplayDensityLogger.a(switchMode, "goToOverviewOrHomeOnDragEnd: ", TAG);
            // 快速滑动时加大弹性的stiffness值来增加动画效果
            mAnimationHelper.updateStiffnessWhenFling();
            // The app-switch and home modes drop the frame rate request; the overview mode keeps
            // it while its animation runs.
            if (switchMode == FLAG_SWITCH_TO_APP) {
                OPlusBaseState.setTargetLauncherState(LauncherState.NORMAL);
                mAnimationHelper.goSwitchAppAnimation();
                RecentsViewAnimUtil.INSTANCE.requestRateForSwipeToRecent(false);
            } else if (switchMode == FLAG_SWITCH_TO_HOME) {
                FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(
                    2, "endFlag",
                    6);
                OPlusBaseState.setTargetLauncherState(LauncherState.NORMAL);
                mAnimationHelper.goHomeAnimation();
                RecentsViewAnimUtil.INSTANCE.requestRateForSwipeToRecent(false);
            } else if (switchMode == FLAG_SWITCH_TO_OVERVIEW) {
                FlexibleWindowReflectManager.notifyWmsLauncherStatusForPanorama(
                        2, "endFlag",
                        4);
                OPlusBaseState.setTargetLauncherState(LauncherState.OVERVIEW);
                RecentStatisticsRecorder.INSTANCE.updateEnterRecentRecord(
                        "0", "", -1);
                mAnimationHelper.goOverviewAnimation();
            }
        } else {
            RecentsViewAnimUtil.INSTANCE.requestRateForSwipeToRecent(false);
        }
    }

    /**
     * True while the detector is dragging or the helper is still animating to overview.
     */
    public boolean isDragingStateOrAnimationgToOverview() {
        return mSwipeDetector.isDraggingState() || mAnimationHelper.isAnimatingToOverView();
    }

    /**
     * The && binds first: dragging counts only while the possible-overview flag set in onDragStart
     * is still on, and an overview animation counts regardless.
     */
    public boolean isStateDraggingOrAnimatingPossibleToOverview() {
        return mSwipeDetector.isDraggingState() && TaskDataRecorder.INSTANCE.isPossibleGotoOverview()
                || mAnimationHelper.isAnimatingToOverView();
    }

    /**
     * Delegates to the helper, which onSwipeInteractionCompleted also checks before changing
     * state.
     */
    public boolean isOnGoHomeRunning() {
        return mAnimationHelper.isOnGoHomeRunning();
    }

    private LauncherState getSwipeCompletedLauncherState() {
        // Returning to ALL_APPS undoes a cancelled all-apps-to-normal transition; any other
        // gesture completes to NORMAL.
        if (hasCanceledAllAppsToNormal()) {
            LogUtils.i(TAG, "getSwipeCompletedLauncherState back to ALL_APPS");
            return LauncherState.ALL_APPS;
        }
        return LauncherState.NORMAL;
    }

    /**
     * With no state manager the answer is false. A stable ALL_APPS with NORMAL as the current
     * target always matches. A stable and target state both ALL_APPS matches only while an
     * overview animation was interrupted.
     */
    private boolean hasCanceledAllAppsToNormal() {
        StateManager<LauncherState> stateManager = mLauncher.getStateManager();
        if (stateManager == null){
            return false;
        }
        LauncherState currentState = stateManager.getCurrentStableState();
        LauncherState nextState = stateManager.getState();
        // 正常手势从AllApps返回Normal状态也会走这个函数,所以通过mAnimatingToOverViewFlag过滤
        return (currentState == LauncherState.ALL_APPS && nextState == LauncherState.NORMAL)
                || (mAnimatingToOverViewFlag && currentState == LauncherState.ALL_APPS && nextState == LauncherState.ALL_APPS);
    }

    private void completeToAllApps() {
        // Passes true as the animate argument.
        onSwipeInteractionCompleted(LauncherState.ALL_APPS, true /* isFling */);
    }

    private void goOverviewVibrate() {
        // Vibration is started on the background executor so it does not block the touch thread.
        OplusExecutors.getBACKGROUND_EXECUTOR().execute(this::vibrateOnOverview);
    }

    private void vibrateOnOverview() {
        // 支持路骨震动时使用对应的震动效果
        final int feedbackType;
        // The feedback type depends on which vibrator feature is supported.
        if (FeatureOption.getSIsSupportLuxunVirbrator()) {
            feedbackType = 367;
        } else {
            feedbackType = 1;
        }
        VibrationUtils.vibrate(mLauncher, feedbackType);
    }

    /**
     * Abandoned, exiting-minimized or cancelled gestures always return home. Otherwise the helper
     * chooses from the X and Y velocities and the last displacement, and an overview result
     * becomes home if the fold state changed since drag start.
     */
    private int checkSwitchMode() {
        // 放弃当前手势，回到launcher
        if (isAbandonSwipeUp() || mLauncher.isInExitingMinimized()
                || mCancelSwipeToRecent) {
            LogUtils.i(TAG, "checkSwitchMode; " + isAbandonSwipeUp()
                    + "-" + mLauncher.isInExitingMinimized()
                    + "-" + mCancelSwipeToRecent);
            return FLAG_SWITCH_TO_HOME;
        }
        int switchMode = mAnimationHelper.checkSwitchMode(
                mMotionPauseDetector.getVelocityX(),
                mMotionPauseDetector.getVelocityY(), mLastDisplacement);
        // 当switchMode需要回到任务列表，但是折叠屏折叠状态发生变化，就回到home界面
        boolean isFoldScreenExpanded = ScreenUtils.isFoldScreenExpanded();
        if (switchMode == FLAG_SWITCH_TO_OVERVIEW && mIsFoldScreenExpanded != isFoldScreenExpanded) {
            switchMode = FLAG_SWITCH_TO_HOME;
        }
        // Stores the latest fold state, so a later call compares against this reading and not
        // against the drag-start reading.
        mIsFoldScreenExpanded = isFoldScreenExpanded;
        return switchMode;
    }

    private void completeToToggleBar() {
        // The state change is requested before the bottom dialog is shown.
        onSwipeInteractionCompleted(LauncherState.TOGGLE_BAR, true /* isFling */);
        mAnimationHelper.showToggleBarLayoutBottomDialog();
    }

    /**
     * Moves the launcher to the final state of the swipe.
     *
     * @param finalState the final state to be animated to upon
     * @param animate    whether we should animate StateManager or start state immediately.
     */
    private void onSwipeInteractionCompleted(
            LauncherState finalState, boolean animate) {
        // The start state is read at run time, not at drag end, because this runs from a posted
        // runnable.
        LauncherState startState = mLauncher.getStateManager().getState();
        final boolean isTaskViewDragAnimRunning;
        final View overviewPanel = mLauncher.getOverviewPanel();
        // Walks from the overview panel to its RecentContainerView parent to reach the task view
        // touch controller; a missing link at any step means no drag animation is considered
        // running.
        ViewParent parent = overviewPanel instanceof RecentsView ? overviewPanel.getParent() : null;
        RecentContainerView parentView = parent instanceof RecentContainerView
                ? (RecentContainerView) parent : null;
        OplusTaskViewTouchControllerImpl touchController = parentView == null
                ? null : parentView.getTaskViewTouchController();
        isTaskViewDragAnimRunning = touchController != null
                && touchController.isTaskViewDragAnimRunning();
        final boolean isOnGoHomeRunning = isOnGoHomeRunning();

        StringBuilder builder = new StringBuilder("onSwipeInteractionCompleted: targetState = ")
                .append(finalState)
                .append(" currentState = ").append(startState)
                .append(" animate = ").append(animate)
                .append(" mAnimatingToOverViewFlag = ").append(mAnimatingToOverViewFlag)
                .append(" isTaskViewDragAnimRunning = ").append(isTaskViewDragAnimRunning)
                .append(" isOnGoHomeRunning = ");
        DebugLogger.b(TAG, builder, isOnGoHomeRunning);
        // Nothing changes when the launcher is already in the final state, unless an overview
        // animation was interrupted.
        if (finalState != startState || mAnimatingToOverViewFlag) {
            // TaskView拖拽动画正在回到桌面时，不再切换状态
            if (finalState == LauncherState.NORMAL && startState == LauncherState.NORMAL
                    && isTaskViewDragAnimRunning && isOnGoHomeRunning) {
                // do nothing
            } else {
                // Animation is suppressed when leaving ALL_APPS inside the flexible task view,
                // even if animate is true.
                boolean executeRecentAnim = animate && (!(startState == LauncherState.ALL_APPS
                    && SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()));
                // While dismissing all tasks, mDisallowReset is set true around goToState and put
                // back to false right after.
                if (RecentsViewAnimUtil.INSTANCE.getAllTaskDismissRunning()) {
                    mLauncher.getStateManager().mConfig.mDisallowReset = true;
                    mLauncher.getStateManager().goToState(finalState, executeRecentAnim);
                    mLauncher.getStateManager().mConfig.mDisallowReset = false;
                } else {
                    mLauncher.getStateManager().goToState(finalState, executeRecentAnim);
                }
            }
            // Clears the interruption flag whenever a state change was considered, including the
            // skipped case.
            updateAnimatingFlag(false);
        }
        // Sent for every completion, even when no state change happened.
        AccessibilityManagerCompat.sendStateEventToTest(mLauncher, finalState.ordinal);
    }

    /**
     * 如果当前处于秘书屏，退出
     */
    private void changeAssistScreenStatus() {
        LauncherOverlayManager mOverlayManager = mLauncher.getOverlayManager();
        // With assistant swipe-up support, only the alpha overlay is opened. Otherwise every
        // workspace page and the page indicator are made transparent, system windows are closed,
        // and the overlay is told about the swipe.
        if (OverlayUtils.isSupportAssistantSwipeUp()) { // 秘书屏页面滑动
            if (mOverlayManager instanceof LauncherCallbacksImp) {
                ((LauncherCallbacksImp) mOverlayManager).openAlphaOverlay();
            }
        } else {
            OplusWorkspace workspace = mLauncher.getWorkspace();
            OplusPageIndicator pageIndicator = workspace.getPageIndicator();
            int count = workspace.getChildCount();
            for (int i = 0; i < count; i++) {
                // Every workspace child is cast to CellLayout, so this loop relies on the
                // workspace holding only cell layouts.
                CellLayout child = (CellLayout) workspace.getChildAt(i);
                child.getScrimBackground().setAlpha(0);
                child.getShortcutsAndWidgets().setAlpha(0);
            }
            pageIndicator.setAlpha(0f);
            ActivityManagerWrapper.getInstance().closeSystemWindows("recentapps");
            if (mOverlayManager instanceof LauncherCallbacksImp) {
                ((LauncherCallbacksImp) mOverlayManager).onGestureSwipeUp("swipe_up_to_recents");
            }
        }
    }

    private void changeBrowserNewsShowStatus() {
        LauncherOverlayManager mOverlayManager = mLauncher.getBrowserOverlayManager();
        // Acts only when the browser overlay manager is a BrowserLauncherCycleCallbacks.
        if (mOverlayManager instanceof BrowserLauncherCycleCallbacks) {
            ((BrowserLauncherCycleCallbacks) mOverlayManager).f(5);
        }
    }

    /**
     * Prepares the launcher for a home completion. It moves to the default page or sends a HOME
     * key, dismisses drags and closes folders and stacks, closes the remaining floating views, and
     * asks system windows to close.
     */
    private void closeTopViewOrMovePageIfNeeded() {
        final boolean isInFlexibleTaskView = SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView();
        // 处于桌面且没有打开的顶层视图时，移动到默认页
        boolean shouldMoveToDefaultScreen = mLauncher.isInState(LauncherState.NORMAL)
                && AbstractFloatingView.getTopOpenViewWithType(
                mLauncher, 109051647) == null
                && !mLauncher.getWorkspace().isSwitchingState()
                && !mWillGoHomeFlag
                && !mLauncher.isBrowserNewsVisible()
                && !isInFlexibleTaskView;
        LogUtils.i(TAG, "closeTopViewOrMovePageIfNeeded shouldMoveToDefaultScreen=" + shouldMoveToDefaultScreen
                + ", isInFlexibleTaskView=" + isInFlexibleTaskView);
        if (shouldMoveToDefaultScreen) {
            int page = mLauncher.getWorkspace().getCurrentPage();
            ISplitScreenInfoProvider splitScreenInfoProvider = MultiWindowManager.getSplitScreenInfoProvider();
            boolean hasSplitScreenObserver = splitScreenInfoProvider.isSystemSupportPSSplitScreen()
                    && splitScreenInfoProvider.isInMinimized(mLauncher.getDisplayId(), false);
            // On large displays, the default page in multi-window mode or a minimized split screen
            // gets an injected HOME key; every other case moves the workspace to its default
            // screen.
            if (ScreenUtils.hasLargeDisplayFeatures() && ((page == Workspace.DEFAULT_PAGE
                    && mLauncher.getDeviceProfile().config().isMultiWindowMode())
                    || hasSplitScreenObserver)) {
                LogUtils.d(TAG, "closeTopViewOrMovePageIfNeeded: we are in multi window mode, so we should send home key");
                OplusInputInjectorUtils.notifyInjectKeyEvent(KeyEvent.KEYCODE_HOME);
            } else {
                mLauncher.getWorkspace().moveToDefaultScreen();
            }
        } else if (isInFlexibleTaskView && mLauncher.getIntegrationUIManager() != null) {
            mLauncher.getIntegrationUIManager()
                .swipeUpToDesktop(false, false, true, true);
        }

        if (AbstractFloatingView.getTopOpenView(mLauncher) != null) {
            // Folders and stacks are force-closed here only in TOGGLE_BAR or PAGE_PREVIEW; in
            // other states, only an open drag view is dismissed.
            boolean unForce = mLauncher.isInState(LauncherState.TOGGLE_BAR)
                    || mLauncher.isInState(LauncherState.PAGE_PREVIEW);
            AbstractFloatingView topFolder = Folder.getOpen(mLauncher);
            if (topFolder != null) {
                if (topFolder.isOpen()) {
                    AbstractFloatingView.dismissDragView(mLauncher);
                }
                if (unForce) {
                    topFolder.close(false);
                }
            }
            AbstractFloatingView topStack = Stack.getOpen(mLauncher);
            if (topStack != null) {
                if (topStack.isOpen()) {
                    AbstractFloatingView.dismissDragView(mLauncher);
                }
                if (unForce) {
                    topStack.close(false);
                }
            }
        }

        if (mStartState == LauncherState.ALL_APPS && !mLauncher.isInState(LauncherState.NORMAL)) {
            AbstractFloatingView.dismissDragView(mLauncher);
        }
        AbstractFloatingView.closeAllOpenViewsExcept(mLauncher, true,
                67108865);

        // Folders and stacks are closed with animation only when the helper has no animation
        // running; a CategoryFolder uses its own quit path.
        if (!mAnimationHelper.isAnimatingRunning()) {
            Folder folder = Folder.getOpen(mLauncher);
            if (folder != null) {
                if (folder instanceof CategoryFolder) {
                    ((CategoryFolder) folder).closeQuitAllApp(true);
                } else {
                    folder.close(true);
                }
            }
            AbstractFloatingView stack = Stack.getOpen(mLauncher);
            if (stack != null) {
                stack.close(true);
            }
        }
        TaskUtils.closeSystemWindowsAsync("homekey");
    }

    private void clearState() {
        // The detector is finished and its scroll condition is reset to 0, undoing the value set
        // at the accepted down; the helper then clears its own state.
        mSwipeDetector.finishedScrolling();
        mSwipeDetector.setDetectableScrollConditions(0, false);
        mGoingToOverview = false;
        mAnimationHelper.clearState();
    }

    /**
     * During a drag, only a flag is set, so the next touch event becomes a CANCEL and
     * checkSwitchMode chooses home. During the overview animation, the helper goes home at once
     * with the given message. In any other state this does nothing.
     */
    public void cancelGestureToRecent(final String message) {
        if (isDraggingState()) {
            mCancelSwipeToRecent = true;
        } else if (mAnimationHelper.isAnimatingToOverView()) {
            mAnimationHelper.onGoHome(true, message);
        }
    }

    /**
     * Reusable only for the same launcher instance with equal display metrics and the same task
     * view manager; any other launcher returns false.
     */
    public boolean canBeReused(Launcher launcher) {
        if (mLauncher == launcher) {
            Resources resources = launcher.getResources();
            DisplayMetrics displayMetrics = mLauncher.getResources().getDisplayMetrics();
            if (!resources.getDisplayMetrics().equals(displayMetrics)) {
                return false;
            }
            return mLauncher.getTaskViewManager() == launcher.getTaskViewManager();
        }
        return false;
    }

    /**
     * Returns the helper shared with the task view manager.
     */
    public SwipeToRecentAnimationHelper getHelper() {
        return mAnimationHelper;
    }

    public void initPanoramaLayoutState() {
        // 当不支持全景时，不再执行下面逻辑。
        if (!PanoramaUtil.supportPanoramic()) {
            return;
        }
        QuickstepTransitionManager transitionManager = mLauncher.getAppTransitionManager();
        final OplusBaseTouchInteractionService interactionService =
                OplusBaseTouchInteractionService.getInstance();
        // True only when a transition manager and interaction service exist, a recents animation
        // is running, and the panorama window manager's likely enter state equals 6.
        boolean isRecentsAnimEnterPanorama = transitionManager != null && interactionService != null
                && interactionService.mTaskAnimationManager.isRecentsAnimationRunning()
                && PanoramaUtil.getPanoramaWindowManager().getLikelyEnterState()
                == 6;

        final View recentsView = mLauncher.getOverviewPanel();
        boolean panoramaLayoutVisible = recentsView instanceof OplusRecentsViewImpl
                && ((OplusRecentsViewImpl) recentsView).getPanoramaLayoutChildCount() > 0;
        // The app transition is ended only when that state holds and the panorama layout has
        // children; the reload below needs only the children.
        if (isRecentsAnimEnterPanorama && panoramaLayoutVisible) {
            transitionManager.endAppTransition(SpringAnimConstants.ReasonEndTransition.FLEXIBLE_HIDING_SWIPE_TO_RECENTS, false, null);
        }
        if (panoramaLayoutVisible) {
            ((OplusRecentsViewImpl) mLauncher.getOverviewPanel()).forceReload();
        }
    }

    /**
     * 最近任务列表上拉动画是否在异步执行中。
     */
    public boolean isPossibleGotoOverview() {
        // True while the spring animation to recents is running; otherwise true only while the
        // detector is dragging or settling.
        View overviewPanel = mLauncher.getOverviewPanel();
        if (overviewPanel instanceof OplusRecentsViewImpl
                && ((OplusRecentsViewImpl) overviewPanel).getSpringAnimToRecent()) {
            // 在任务列表反弹动画还没结束前
            return true;
        } else {
            return mSwipeDetector.isDraggingOrSettling();
        }
    }

    /**
     * 最近任务列表上拉动画是否在异步执行中。
     */
    public boolean isDraggingOrAnimatingToOverview() {
        final View overviewPanel = mLauncher.getOverviewPanel();
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "isDraggingState:" + isDraggingState());
        }
        // && binds first: the spring animation counts only when the panel is an
        // OplusRecentsViewImpl, and any drag counts regardless.
        return overviewPanel instanceof OplusRecentsViewImpl
                && ((OplusRecentsViewImpl) overviewPanel).getSpringAnimToRecent()
                || isDraggingState();
    }

    public boolean isDraggingState() {
        // Reflects the detector alone; settling and the overview animation are not included.
        return mSwipeDetector.isDraggingState();
    }
}
