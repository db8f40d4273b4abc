/*
 * Detects a downward swipe on the launcher workspace and turns it into a pull-down gesture that
 * drives an animator and then launches one of three targets: a search activity, a shelf activity
 * or an assistant overlay. Touch events enter through the intercept and touch entry points. The
 * down event records the start point and runs a chain of eligibility checks. Later move events go
 * through normalAreaDetect, which measures angle and distance, feeds the animator a 0..1 progress
 * and starts the target once a distance or velocity threshold is passed. Up and cancel events end
 * the drag with the tracked velocity and release the GPU boost taken at drag start. Lifecycle
 * callbacks register a one-handed-mode listener and a settings observer that lets quit requests
 * reach the animator, while support flags and the search activity name are loaded on background
 * threads and cached in fields and statics shared with the touch path.
 */
package com.android.launcher.touch;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.lifecycle.LifecycleOwner;

import com.android.common.config.ContextFetcher;
import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.PackageUtils;
import com.android.common.util.StartActivityCookieHelper;
import com.android.launcher.ILauncherLifecycleObserver;
import com.android.launcher.Launcher;
import com.android.launcher.LauncherCallbacksImp;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.guide.DrawerGuideManager;
import com.android.launcher.powersave.SuperPowerModeManager;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.settings.SlideDownTypeHelper;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.LauncherState;
import com.android.launcher3.Utilities;
import com.android.launcher3.WorkspaceHelper;
import com.android.launcher3.allapps.OplusExitDrawerCanBeBlockedUtils;
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler;
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.stack.utils.CommonUtils;
import com.android.launcher3.stack.utils.StackViewHelper;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.taskbar.LauncherTaskbarUIController;
import com.android.launcher3.taskbar.TaskbarStateUtils;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.android.launcher3.util.LauncherBoosterExtKt;
import com.android.launcher3.util.SettingsCache;
import com.android.launcher3.util.TouchController;
import com.android.overlay.OverlayUtils;
import com.android.quickstep.util.animation.SpringAnimConstants;
import com.android.statistics.ButtonGesturesStatisticsManager;
import com.android.wm.shell.onehanded.OneHandedSettingsUtil;
import com.oplus.basecommon.TouchLogger;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.ContentResolverExtKt;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.launcher.lifecycle.LauncherOccludesActivityWatchEvent;
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper;
import com.oplus.quickstep.integration.gesture.IntegrationPullDownAnimator;
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil;
import com.oplus.quickstep.utils.OplusAnimManager;
import com.oplus.quickstep.utils.TracePrintUtil;

import java.lang.ref.WeakReference;

/**
 * Acts as both a touch controller and a lifecycle observer; its settings listener and quit
 * observer are created in the constructor but only registered in onCreate.
 */
public class WorkspacePullDownDetectController implements TouchController, ILauncherLifecycleObserver {
    /**
     * Multiplier applied to the normalized pull distance when deriving the 0..1 drag progress
     * handed to the animator.
     */
    private static final float BLUR_ANIMATE_SCALE = 0.6f;
    /**
     * Fraction of the pull threshold the finger must travel downward before the explanation dialog
     * may be shown; with a threshold of 270 px that is 27 px.
     */
    private static final float BLUR_ANIMATE_THRESHOLD = 0.1f;
    /**
     * Returned by findPointerIndex when the tracked pointer is absent; the single-argument
     * intercept entry also passes it as the slide-down type.
     */
    private static final int INVALID_POINT = -1;
    /**
     * Angle from the horizontal in radians, about 60 degrees; a move counts as a pull only when it
     * is steeper than this, meaning vertical travel above roughly 1.73 times horizontal travel.
     */
    private static final float MAX_SWIPE_ANGLE = 1.0471976f;
    /**
     * Settings.System key holding a call time in milliseconds; the observer below watches it to
     * receive quit requests.
     */
    private static final String PULL_DOWN_ACTION_QUITE = "shelf_or_search_quite_action_call_time";
    /**
     * Scales the touch slop into the base pull distance for a touch at the very top of the drag
     * layer.
     */
    private static final float SCREEN_HEIGHT_SCALE_RADIO = 12.5f;
    private static final float START_ACTIVITY_THRESHOLD = 0.5f;
    private static final String TAG = "WorkspacePullDownDetectController";
    private static final float TOP_AREA_DETECT_HEIGHT_RADIO = 3.0f;
    private static final int VELOCITY_UNIT_PX_PER_MS = 1;
    private static final int VELOCITY_UNIT_PX_PER_S = 1000;
    private static final int WAITE_FRACTION_TIME = 1000;
    /**
     * String form of the global search activity component, cached process-wide by
     * setGlobleSearchName; it stays null until a lookup succeeds.
     */
    public static String sGlobalSearchActivityName = null;
    private ActionQuiteContentObserver mActionQuiteObserver;
    /**
     * Pointer id captured on the down event; move events look up this id, so a different finger
     * cannot drive the pull.
     */
    private int mActivePointer;
    private Launcher mLauncher;
    private BasePullDownContent mPullDownContent;
    private PullDownAnimator mPullDownAnimator;
    /**
     * Longer side of the maximum window bounds, so the value is the same in either orientation.
     */
    private int mWindowHeight;
    private int mScaledTouchSlop;
    /**
     * Set on each accepted down and cleared on release or when the dialog is shown; a drag can
     * only start while it is true.
     */
    private boolean mIsPullDownReady;
    /**
     * True once a move has started the animator drag for the current gesture; stops initAnimator
     * and dragStart from running twice.
     */
    private boolean mPullDownIsMove;
    /**
     * Set by pullCancel; blocks a new drag start until the next down event and forces dragEnd on
     * release.
     */
    private boolean mIsPullDownCancel;
    private VelocityTracker mVelocityTracker;
    private float mVelocityDpPerSecond;
    /**
     * Result of the eligibility checks on the last down, reset to false on release; events of a
     * gesture whose down was rejected are ignored.
     */
    private Boolean mCanIntercept;
    private WindowManager mWindowManager;
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Y of the move that started the drag, sent to the search activity as the pull start point.
     */
    private float mStartAppDownY;
    private boolean mIsOneHandedModeEnabled;
    private SettingsCache.OnChangeListener mOneHandedContentObserver;
    /**
     * Height of the bottom strip left to the one-handed gesture: 12.5 percent of the long side,
     * e.g. 300 px for 2400 px.
     */
    private int mOneHandedGestureDomain;
    private boolean mIsHiAssistantSupport;
    private boolean mIsShelfSupport;
    private OneHandedSettingsUtil mOneHandedSettingsUtil;
    private static double sOneHandedRegionRatio = 0.125;
    /**
     * Slide-down type stored for the current gesture: 7 can select the assistant, 4 the shelf,
     * anything else search, and 6 rejects the gesture.
     */
    private int mSlideDownType;
    /**
     * Handle returned by the GPU boost request at drag start and passed back on release; -1 before
     * any request.
     */
    private int mGpuBoostFd;
    /**
     * Starts true, so the assistant path is allowed until the background check or
     * setHiAssistantAppEnable says otherwise.
     */
    private boolean mHiAssistantAppEnable;

    /**
     * Content observer on the quit-action setting; it holds the controller through a weak
     * reference, so the registration does not keep the controller reachable.
     */
    public static class ActionQuiteContentObserver extends ContentObserver {
        WeakReference<WorkspacePullDownDetectController> mRefWorkspacePullDownDetectController;

        public ActionQuiteContentObserver(Handler handler, WorkspacePullDownDetectController workspacePullDownDetectController) {
            super(handler);
            this.mRefWorkspacePullDownDetectController = new WeakReference<>(workspacePullDownDetectController);
        }

        /**
         * Reads the stored call time, tells the taskbar controller about the launcher state, and
         * forwards only a fresh request to the animator.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Launcher launcher = CommonUtils.getLauncher();
            if (launcher == null) {
                return;
            }
            // A missing value reads as 0, so the elapsed time is huge and no quit is triggered.
            long callTime = Settings.System.getLong(launcher.getContentResolver(), WorkspacePullDownDetectController.PULL_DOWN_ACTION_QUITE, 0);
            long currentTimeMillis = System.currentTimeMillis();
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(WorkspacePullDownDetectController.TAG, "mActionQuiteObserver onChange callTime: " + callTime + "  currentTime" + currentTimeMillis);
            }
            // When the launcher has not been resumed, the taskbar controller is still notified
            // with true, as if the launcher resumed.
            if (!launcher.hasBeenResumed()) {
                LauncherTaskbarUIController taskbarUIController = TaskbarUtils.getTaskbarUIController();
                if (taskbarUIController != null) {
                    taskbarUIController.onLauncherResumedOrPaused(true);
                }
            }
            // The controller may already have been collected; a null reference skips the quit.
            WorkspacePullDownDetectController workspacePullDownDetectController = this.mRefWorkspacePullDownDetectController.get();
            // Only react to a quit action written within the last second
            if (currentTimeMillis - callTime < 1000 && workspacePullDownDetectController != null) {
                workspacePullDownDetectController.mPullDownAnimator.onActionQuite();
            }
        }
    }

    /**
     * Field defaults come first, then the window size, because the one-handed domain is derived
     * from it. Support flags load asynchronously, so the first gestures may still see their
     * defaults.
     */
    public WorkspacePullDownDetectController(Launcher launcher) {
        this.mWindowHeight = 0;
        this.mOneHandedGestureDomain = 300;
        this.mIsOneHandedModeEnabled = false;
        this.mIsPullDownReady = false;
        this.mPullDownIsMove = false;
        this.mIsPullDownCancel = false;
        this.mCanIntercept = false;
        this.mActivePointer = -1;
        this.mHiAssistantAppEnable = true;
        this.mGpuBoostFd = -1;
        this.mLauncher = launcher;
        this.mScaledTouchSlop = ViewConfiguration.get(this.mLauncher).getScaledTouchSlop();
        this.mPullDownAnimator = createPullDownAnimator(this.mLauncher);
        this.mWindowManager = this.mLauncher.getWindowManager();
        // Uses the larger of width and height; for example, 1080x2400 bounds give 2400.
        this.mWindowHeight = Math.max(this.mWindowManager.getMaximumWindowMetrics().getBounds().height(), this.mWindowManager.getMaximumWindowMetrics().getBounds().width());
        LogUtils.d(TAG, "mWindowHeight = " + this.mWindowHeight);
        // ceil(2400 * 0.125) gives 300 px.
        this.mOneHandedGestureDomain = (int) Math.ceil(((double) this.mWindowHeight) * sOneHandedRegionRatio);
        LogUtils.d(TAG, "mOneHandedGestureDomain = " + this.mOneHandedGestureDomain);
        this.mOneHandedSettingsUtil = new OneHandedSettingsUtil();
        this.mIsOneHandedModeEnabled = this.mOneHandedSettingsUtil.getSettingsOneHandedModeEnabled(this.mLauncher.getContentResolver(), this.mLauncher.getUserId());
        // Re-reads the secure setting on each change instead of relying on the callback argument.
        this.mOneHandedContentObserver = new SettingsCache.OnChangeListener() {
            @Override
            public void onSettingsChanged(boolean isEnabled) {
                LogUtils.d(TAG, "onChange, oneHandedMode Enabled changed");
                mIsOneHandedModeEnabled = mOneHandedSettingsUtil.getSettingsOneHandedModeEnabled(mLauncher.getContentResolver(), mLauncher.getUserId());
            }
        };
        // One tracker is reused for every gesture; initDragStates clears it on each down.
        this.mVelocityTracker = VelocityTracker.obtain();
        // The observer dispatches its callbacks on the launcher handler, reached through the
        // StatefulActivity cast.
        this.mActionQuiteObserver = new ActionQuiteContentObserver(((StatefulActivity) this.mLauncher).mHandler, this);
        updateShelfSupport();
        initPullDownDialog();
        // Assistant flags are loaded only here, so on other devices mIsHiAssistantSupport stays
        // false and shouldOpenHiAssistant is always false.
        if (FeatureOption.isRLMExpDevice) {
            updateHiAssistantSupport();
        }
    }

    /**
     * Checks run in order and the first failure rejects the gesture: navigation-bar origin, a
     * state other than normal unless the drawer is exiting, an open floating view of the masked
     * types, a guide page, a touch on a scrollable widget or card, and a touch in the one-handed
     * strip. Only after all pass is the type stored, so a rejected gesture leaves the previous
     * type in place.
     */
    private boolean canInterceptTouchEvent(MotionEvent motionEvent, int slideDownType) {
        // Edge flag 0x100 marks events coming from the navigation bar
        if ((motionEvent.getEdgeFlags() & 256) != 0) {
            LogUtils.i(TAG, "canInterceptTouchEvent : cameFromNavBar");
            return false;
        } else if (!this.mLauncher.isInState(LauncherState.NORMAL) && !OplusExitDrawerCanBeBlockedUtils.isDrawerExiting(this.mLauncher)) {
            LogUtils.i(TAG, "canInterceptTouchEvent : !mLauncher.isInState(LauncherState.NORMAL). isDrawerIsExiting = false, state = "
                    + String.valueOf(this.mLauncher.getStateManager().getState()));
            return false;
        } else {
            AbstractFloatingView anyView = AbstractFloatingView.getAnyView(this.mLauncher, 109051647);
            if (anyView != null) {
                LogUtils.i(TAG, "canInterceptTouchEvent : has Top Open View : " + anyView);
                return false;
            } else if (this.mLauncher.getGuidePageManager().isGuideShowing()) {
                LogUtils.i(TAG, "canInterceptTouchEvent : Guide page is showing, WorkSpacePullDown cancel");
                return false;
            } else if (WorkspaceHelper.isTouchScrollAppWidgetOrGroupCard(this.mLauncher, motionEvent.getX(), motionEvent.getY())) {
                LogUtils.i(TAG, "canInterceptTouchEvent : isTouchScrollAppWidget");
                return false;
            } else if (isOnehandedModeActivating((int) motionEvent.getY())) {
                LogUtils.i(TAG, "canInterceptTouchEvent : isOnehandedModeActivating");
                return false;
            } else {
                this.mSlideDownType = slideDownType;
                if (this.mSlideDownType == 6) {
                    LogUtils.i(TAG, "canInterceptTouchEvent : isSlideDownTypeNotificationCenter");
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * Returns true for multi-touch: either several pointers are down, or the first pointer's id is
     * not 0, as happens when an earlier finger lifted.
     */
    private boolean checkTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getPointerId(0) > 0 || motionEvent.getPointerCount() >= 2) {
            return true;
        }
        return false;
    }

    /**
     * Picks the animator subtype once, at construction, from the search box integration feature.
     */
    private PullDownAnimator createPullDownAnimator(Launcher launcher) {
        return AppFeatureUtils.isSupportSearchBoxIntegration() ? new IntegrationPullDownAnimator(launcher) : new PullDownAnimator(launcher);
    }

    /**
     * Called for each down that passes the resumed and position checks, before the eligibility
     * checks. Records the start point, re-arms the drag, clears the cancel flag and the animator's
     * started flag, and empties the velocity tracker so speed from the previous gesture is not
     * carried over.
     */
    private void initDragStates(MotionEvent motionEvent) {
        this.mTouchDownX = motionEvent.getX();
        this.mTouchDownY = motionEvent.getY();
        this.mIsPullDownReady = true;
        this.mPullDownIsMove = false;
        this.mIsPullDownCancel = false;
        this.mPullDownAnimator.setActivityStarted(false);
        this.mVelocityTracker.clear();
        // Tracks the first pointer by id, not by index.
        this.mActivePointer = motionEvent.getPointerId(0);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onControllerInterceptTouchEvent -- ACTION_DOWN, mTouchDownX = " + this.mTouchDownX
                    + ", mTouchDownY = " + this.mTouchDownY);
        }
    }

    /**
     * Processes one event of a candidate pull and returns whether the controller now owns it. That
     * is true only once the target has been started or the dialog shown. Along the way it starts
     * the animator drag on the first qualifying move, feeds it progress on each event, and starts
     * the target when distance or speed crosses the animator's thresholds.
     */
    private boolean normalAreaDetect(Launcher launcher, MotionEvent motionEvent, int downX, int downY) {
        // Multi-touch is refused only before a target has started; once started, later events keep
        // returning true.
        if (!this.mPullDownAnimator.isActivityStarted() && checkTouchEvent(motionEvent)) {
            LogUtils.d(TAG, "!ActivityStarted && checkTouchEvent");
            return false;
        } else if (OplusAnimManager.getAnimController().isOpeningAnim()) {
            LogUtils.d(TAG, "!AnimController().isOpeningAnim()");
            return false;
        } else if (launcher.getStateManager().getState().overviewUi) {
            LogUtils.d(TAG, "Cannot response as overview");
            return false;
        } else if (this.mLauncher.getDragLayer().isLocationIcon) {
            LogUtils.i(TAG, "Cannot response as isLocationIcon");
            return false;
        } else if (launcher.getOverlayManager() == null || !(launcher.getOverlayManager() instanceof LauncherCallbacksImp) || !((LauncherCallbacksImp) launcher.getOverlayManager()).isOverlayScrolling()) {
            // Every processed event feeds the tracker, so the velocity reflects the whole pull.
            this.mVelocityTracker.addMovement(motionEvent);
            int findPointerIndex = motionEvent.findPointerIndex(this.mActivePointer);
            // The pointer captured on down is absent from this event, for example after it lifted
            // while another finger stayed.
            if (findPointerIndex == INVALID_POINT) {
                LogUtils.d(TAG, "index == INVALID_POINT");
                return false;
            }
            float x = motionEvent.getX(findPointerIndex);
            float y = motionEvent.getY(findPointerIndex);
            // Offsets are measured from the down position, which the callers round to int.
            float absDx = Math.abs(x - ((float) downX));
            float dy = y - ((float) downY);
            float absDy = Math.abs(dy);
            // A zero horizontal offset is replaced by 1 px, so a motionless event gives atan(0/1)
            // = 0 instead of NaN from 0/0.
            if (Float.compare(absDx, 0.0f) == 0) {
                absDx = 1.0f;
            }
            // Proceeds for a steep move, or for any direction once the drag is running, so a pull
            // that drifts sideways keeps going. Example: dx 10 and dy 30 give atan(3) ≈ 1.249 rad,
            // above 1.047, so the move counts; dx 30 and dy 30 give 0.785, so it does not.
            if (((float) Math.atan((double) (absDy / absDx))) > MAX_SWIPE_ANGLE || (this.mPullDownAnimator.isInit() && this.mPullDownIsMove)) {
                // Fallback pull distance of six touch slops, used when the drag layer has no
                // height yet.
                int threshold = this.mScaledTouchSlop * 6;
                int height = launcher.getDragLayer().getHeight();
                // Threshold is slop*12.5 - slop*5*downY/height, with the second term in integer
                // arithmetic. With slop 24 and height 2400, a touch at y 0 needs 300 px, at y 600
                // it needs 300 - 30 = 270 px, and at the bottom it needs 180 px.
                if (height > 0) {
                    // Lower touch-down points need a shorter pull distance
                    threshold = (int) ((((float) this.mScaledTouchSlop) * SCREEN_HEIGHT_SCALE_RADIO) - (this.mScaledTouchSlop * 5 * downY / height));
                }
                this.mVelocityTracker.computeCurrentVelocity(VELOCITY_UNIT_PX_PER_S);
                // Pixels per second divided by density gives dp per second, which is compared
                // later with the animator's velocity threshold; a positive value means moving
                // down.
                this.mVelocityDpPerSecond = this.mVelocityTracker.getYVelocity() / this.mLauncher.getDeviceProfile().config().getDensity();
                float thresholdDistance = threshold;
                // The dialog is considered only while the gesture is still ready; the hint bubble
                // is cancelled either way once this distance is passed.
                if (dy > BLUR_ANIMATE_THRESHOLD * thresholdDistance && this.mIsPullDownReady) {
                    this.mPullDownContent.cancelBubble(launcher);
                    // Every condition must hold: shelf app enabled, overlay allows the shelf item,
                    // first-pull flag set, the two device and build flags, and not a tablet.
                    // Showing the dialog disarms the gesture and marks the activity as started, so
                    // the caller treats the gesture as consumed.
                    boolean isCanShowSlideDownDialog = BasePullDownContent.getSIsAppShelfEnable() && OverlayUtils.shouldShowSwipeDownShelfItem()
                            && BasePullDownContent.getSIsFirstPullInExpVersion() && FeatureOption.isOPDevice
                            && FeatureOption.isExp && !AppFeatureUtils.isTablet();
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "isCanShowSlideDownDialog:" + isCanShowSlideDownDialog);
                    }
                    if (isCanShowSlideDownDialog) {
                        this.mIsPullDownReady = false;
                        showDialog();
                        this.mPullDownAnimator.setActivityStarted(true);
                        if (LogUtils.isLoggableInfo()) {
                            TouchLogger.Companion.getINSTANCE().debug(motionEvent.getAction(), "TouchIntercept::WorkspacePullDownDetectController", "normalAreaDetect: mActivityStarted=true");
                        }
                        return true;
                    }
                }
                // Progress is dy divided by the animator's fraction of the threshold, minus its
                // blur offset, times 0.6. For instance, a fraction of 1.0 and an offset of 0.2,
                // with dy 135 and threshold 270, give (0.5 - 0.2) * 0.6 = 0.18. The value is
                // clamped to 0..1 before use, and a non-positive value cannot start a drag.
                float blurAnimThreshold = (((dy / (this.mPullDownAnimator.getPullDownAnimFraction() * thresholdDistance)) - this.mPullDownAnimator.getBlurAnimThreshold()) * BLUR_ANIMATE_SCALE) * 1.0f;
                // Starts the drag once per gesture, on a move, only when not cancelled and still
                // ready. Any search launch runner is reset first; then the animator is built and
                // started, a trace section opens, and a GPU boost is requested, and release
                // handling later closes the trace and boost.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && !this.mPullDownIsMove && !this.mIsPullDownCancel && this.mIsPullDownReady && blurAnimThreshold > 0.0f) {
                    // Each link of the chain may be null, and the reset is skipped if any is.
                    if (!(this.mLauncher.getWorkspace() == null || this.mLauncher.getWorkspace().getPageIndicator() == null || this.mLauncher.getWorkspace().getPageIndicator().getIndicatorEntry() == null || this.mLauncher.getWorkspace().getPageIndicator().getIndicatorEntry().getSearchAppLaunchAnimRunner() == null)) {
                        this.mLauncher.getWorkspace().getPageIndicator().getIndicatorEntry().getSearchAppLaunchAnimRunner().resetForHomeGesture();
                    }
                    this.mPullDownIsMove = true;
                    this.mStartAppDownY = y;
                    this.mPullDownAnimator.initAnimator();
                    this.mPullDownAnimator.dragStart();
                    TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.WORKSPACE_TO_SEARCH);
                    this.mGpuBoostFd = LauncherBoosterExtKt.requestEventInFoldExpanded(LauncherBooster.getGpu());
                }
                // Progress is pushed on every event while dragging, except while the dialog is up.
                if (this.mPullDownAnimator.isInDragging() && !this.mPullDownContent.isShowDialog()) {
                    this.mPullDownAnimator.onDrag(Utilities.boundToRange(blurAnimThreshold, 0.0f, 1.0f));
                }
                // The target starts at most once per drag: once the animator reports the activity
                // as started, this block is skipped.
                if (this.mPullDownAnimator.isInDragging() && !this.mPullDownAnimator.isActivityStarted() && !this.mPullDownContent.isShowDialog()) {
                    // Repeat-start mode launches on either the animator's pixel distance threshold
                    // or its dp-per-second velocity threshold; if the launch reports failure,
                    // pullCancel tears the animator down.
                    if (this.mPullDownAnimator.isRepeatStartSupport() && (dy > this.mPullDownAnimator.getDistanceThreshold() || this.mVelocityDpPerSecond > this.mPullDownAnimator.getVelocityThreshold())) {
                        this.mVelocityTracker.computeCurrentVelocity(VELOCITY_UNIT_PX_PER_S);
                        this.mPullDownAnimator.setActivityStarted(showDetectedType(launcher));
                        LogUtils.d(TAG, "normalAreaDetect: search repeat start mode, ActivityStarted=" + this.mPullDownAnimator.isActivityStarted());
                        if (!this.mPullDownAnimator.isActivityStarted()) {
                            pullCancel();
                        }
                    } else if (!this.mPullDownAnimator.isRepeatStartSupport() && dy > thresholdDistance * 0.5f) {
                        this.mVelocityTracker.computeCurrentVelocity(1);
                        this.mPullDownAnimator.setActivityStarted(showDetectedType(launcher));
                        LogUtils.d(TAG, "normalAreaDetect: search only once start mode, ActivityStarted=" + this.mPullDownAnimator.isActivityStarted());
                    }
                }
            }
            if (this.mPullDownAnimator.isActivityStarted() && LogUtils.isLoggableInfo()) {
                TouchLogger.Companion.getINSTANCE().debug(motionEvent.getAction(), "TouchIntercept::WorkspacePullDownDetectController", "normalAreaDetect: mActivityStarted=true");
            }
            // Callers also keep the gesture while a drag is running, even when this returns false.
            return this.mPullDownAnimator.isActivityStarted();
        } else {
            LogUtils.i(TAG, "normalAreaDetect isOverlayScrolling true, return!");
            return false;
        }
    }

    /**
     * Asks the platform SearchManager for the global search activity and caches its string form.
     * An IllegalStateException or a missing activity leaves the cache unchanged, so the next call
     * retries.
     */
    public static void setGlobleSearchName(Context context) {
        SearchManager searchManager = (SearchManager) context.getSystemService("search");
        ComponentName componentName = null;
        try {
            componentName = searchManager.getGlobalSearchActivity();
        } catch (IllegalStateException e) {
            LogUtils.e(TAG, "putGlobleSearchToSP -- e: " + e.getMessage());
            return;
        }
        if (componentName == null) {
            LogUtils.w(TAG, "putGlobleSearchToSP -- No global search activity found, return!");
            return;
        }
        LogUtils.d(TAG, "putGlobleSearchToSP -- searchActivity: " + componentName);
        sGlobalSearchActivityName = String.valueOf(componentName);
    }

    /**
     * All three must hold; the slide-down type 7 alone is not enough.
     */
    private boolean shouldOpenHiAssistant() {
        return this.mSlideDownType == 7 && this.mIsHiAssistantSupport && this.mHiAssistantAppEnable;
    }

    /**
     * All three must hold; the slide-down type 4 alone is not enough.
     */
    private boolean shouldOpenShelf() {
        return this.mSlideDownType == 4 && this.mIsShelfSupport && BasePullDownContent.getSIsAppShelfEnable();
    }

    /**
     * Refuses in multi-window mode, and also when the launcher has not been resumed unless
     * repeat-start is supported. Before launching it ends any running recents shell transition and
     * clears stack animation views and surfaces. It then delegates to startTargetApp, whose result
     * becomes the animator's started flag.
     */
    private boolean showDetectedType(Launcher launcher) {
        if (launcher.getDeviceProfile().config().isMultiWindowMode()) {
            LogUtils.i(TAG, "in multi mode, do not show search bar!");
            return false;
        } else if (this.mPullDownAnimator.isRepeatStartSupport() || this.mLauncher.hasBeenResumed()) {
            if (LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(this.mLauncher)) {
                this.mLauncher.getAppTransitionManager().endAppTransition(SpringAnimConstants.ReasonEndTransition.PULL_DOWN_TO_GLOBAL_SEARCH, false, null);
            }
            StackViewHelper.clearAnimatedViewWhenStackCreate(this.mLauncher.getDragLayer());
            StackViewHelper.clearSurfaceViewWhenStackCreate(this.mLauncher);
            return startTargetApp(launcher);
        } else {
            LogUtils.w(TAG, "launcher not resumed, do not show search bar!");
            return false;
        }
    }

    /**
     * Shows the dialog for the current slide-down type, then sets both first-pull markers to
     * false.
     */
    private void showDialog() {
        this.mPullDownContent.showDialog(this.mLauncher, this.mSlideDownType);
        SlideDownTypeHelper.setSlideDownDialogHasShowed(this.mLauncher, false);
        BasePullDownContent.setSIsFirstPullInExpVersion(false);
    }

    /**
     * Returns true as soon as the launch is scheduled; the actual start runs later on the UX
     * executor. A false result comes only from search being disabled or from a refused intent
     * fallback.
     */
    private boolean showSearchBar(Launcher launcher, String initialQuery, boolean selectInitialQuery, Bundle bundle, boolean globalSearch) {
        if (LauncherSettingsUtils.isCustomSearchGlobalDisabled(launcher.getApplicationContext())) {
            LogUtils.d(TAG, "search box customize disabled");
            return false;
        }
        // Builds default extras when none are passed, which is the case from startTargetApp: the
        // source tag, the current tracked Y velocity in px and dp, and the drag start Y.
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putString("source", "launcher-search");
            float yVelocity = this.mVelocityTracker.getYVelocity();
            float yVelocityDp = yVelocity / this.mLauncher.getDeviceProfile().config().getDensity();
            bundle.putFloat("pull_search_speed_px", yVelocity);
            bundle.putFloat("pull_search_speed_dp", yVelocityDp);
            bundle.putFloat("pull_search_point_y", this.mStartAppDownY);
        }
        Bundle appSearchData = bundle;
        // The name is resolved lazily and cached statically; if it still cannot be found, the
        // explicit-intent path is used instead.
        if (TextUtils.isEmpty(sGlobalSearchActivityName)) {
            setGlobleSearchName(launcher);
            if (TextUtils.isEmpty(sGlobalSearchActivityName)) {
                LogUtils.w(TAG, "showSearchBar -- No global search activity found in searchManager, just start global Search by intent!");
                return startGlobalSearch(launcher, appSearchData);
            }
        }
        // Clears the item recorded by the start-cookie helper before this launch.
        StartActivityCookieHelper.INSTANCE.setMStartItemInfo(null);
        OplusExecutors.INSTANCE.getUX_TASK_EXECUTOR().execute(() -> {
            // In super power mode nothing is started, though the method still returns true.
            if (!SuperPowerModeManager.getInstance(launcher).isInSuperPowerMode()) {
                // A single-start pull that arrives after the launcher stopped being resumed starts
                // nothing and only sets the taskbar no-occlude state back to false.
                if (!this.mPullDownAnimator.isRepeatStartSupport() && !launcher.isResumed()) {
                    if (TaskbarStateUtils.isTaskbarPresent()) {
                        LauncherOccludesActivityWatchEvent.updateTaskbarNoOccludeState(false);
                    }
                } else {
                    LogUtils.i(TAG, "search start showSearchBar isRepeatStartSupport: " + this.mPullDownAnimator.isRepeatStartSupport()
                            + " , isResumed: " + launcher.isResumed());
                    // When delayStartActivityIfNeed returns false, the same release-and-start
                    // sequence runs at once; otherwise the start happens in the callback. Either
                    // way, icon surfaces are released before startSearchApp.
                    if (!OplusAnimManager.getAnimController().delayStartActivityIfNeed(launcher, null, null, () -> {
                        LogUtils.i(TAG, "search real start showSearchBar");
                        IconSurfaceManager.INSTANCE.get().forceReleaseAllIconSurface(launcher, launcher.getDragLayer(), true, true);
                        this.mPullDownAnimator.startSearchApp(initialQuery, selectInitialQuery, launcher.getComponentName(), appSearchData, globalSearch);
                    })) {
                        LogUtils.i(TAG, "search real start showSearchBar success is false");
                        IconSurfaceManager.INSTANCE.get().forceReleaseAllIconSurface(launcher, launcher.getDragLayer(), true, true);
                        this.mPullDownAnimator.startSearchApp(initialQuery, selectInitialQuery, launcher.getComponentName(), appSearchData, globalSearch);
                    }
                }
            }
        });
        LogUtils.d(TAG, "showSearchBar, showing");
        // Sets the taskbar no-occlude state to true on the calling thread, before the executor
        // task runs.
        if (TaskbarStateUtils.isTaskbarPresent()) {
            LauncherOccludesActivityWatchEvent.updateTaskbarNoOccludeState(true);
        }
        ButtonGesturesStatisticsManager.getInstance().statsPullDownToSearch();
        return true;
    }

    /**
     * Refuses in split screen. Otherwise it builds an explicit intent for the shelf activity,
     * carrying the animator progress as a string plus the tracked velocity. It clears the card
     * helper's record of its last start for this intent, hands the launch to the animator and
     * returns true.
     */
    private boolean showShelf(Launcher launcher) {
        if (launcher.isInSplitScreenMode()) {
            LogUtils.d(TAG, "split screen no shelf");
            return false;
        }
        LogUtils.d(TAG, "showShelf");
        Intent intent = new Intent("oplus.intent.action.SHELF_MAIN");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage("com.coloros.assistantscreen");
        intent.setClassName("com.coloros.assistantscreen", "com.oplus.assistantscreen.shelf.activity.ShelfMainActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("source", "launcher-shelf");
        bundle.putString("alpha_start", Float.toString(this.mPullDownAnimator.mProgress));
        float yVelocity = this.mVelocityTracker.getYVelocity();
        float yVelocityDp = yVelocity / this.mLauncher.getDeviceProfile().config().getDensity();
        bundle.putFloat("pull_search_speed_px", yVelocity);
        bundle.putFloat("pull_search_speed_dp", yVelocityDp);
        intent.putExtras(bundle);
        if (launcher.getStartCardActivityHelper() != null) {
            launcher.getStartCardActivityHelper().clearLastStart(intent);
        }
        this.mPullDownAnimator.startShelf(launcher, intent);
        return true;
    }

    /**
     * Explicit-intent fallback for search, refused when FeatureOption.isExp is set. The start runs
     * on the UX executor and the method returns true before it is attempted. A missing activity
     * calls pullCancel from that executor thread, which is why pullCancel posts to the main
     * thread.
     */
    private boolean startGlobalSearch(Launcher launcher, Bundle bundle) {
        if (FeatureOption.isExp) {
            return false;
        }
        LogUtils.d(TAG, "startGlobalSearch by intent");
        Intent intent = new Intent("android.search.action.GLOBAL_SEARCH");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage("com.heytap.quicksearchbox");
        intent.setClassName("com.heytap.quicksearchbox", "com.heytap.quicksearchbox.ui.activity.SearchHomeActivity");
        intent.putExtra("app_data", bundle);
        OplusExecutors.INSTANCE.getUX_TASK_EXECUTOR().execute(() -> {
            try {
                launcher.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "start activity failed, searchHomeActivity not found!");
                pullCancel();
            }
        });
        return true;
    }

    /**
     * Closes open floating views of the given type mask, then records the pull-down scene before
     * each launch attempt. The assistant takes priority over the shelf, and search is the default.
     */
    private boolean startTargetApp(Launcher launcher) {
        AbstractFloatingView.closeOpenViews(this.mLauncher, false, 256);
        if (shouldOpenHiAssistant()) {
            SpecialSceneHelper.INSTANCE.get().setPullDownScene(SpecialSceneHelper.PullDownScene.HIASSISTANT);
            // Passes pullCancel to showHiAssistant as a callback.
            return com.oplus.leftscreen.OverlayUtils.showHiAssistant(launcher, this::pullCancel);
        } else if (shouldOpenShelf()) {
            SpecialSceneHelper.INSTANCE.get().setPullDownScene(SpecialSceneHelper.PullDownScene.SHELF);
            return showShelf(launcher);
        } else {
            SpecialSceneHelper.INSTANCE.get().setPullDownScene(SpecialSceneHelper.PullDownScene.GLOBAL_SEARCH);
            return showSearchBar(launcher, null, false, null, true);
        }
    }

    /**
     * Runs off the UI thread; until it completes, support stays false, and the enable state is
     * queried only when support is on.
     */
    private void updateHiAssistantSupport() {
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            this.mIsHiAssistantSupport = FeatureOption.getSIsHiAssistantPullDownSupport();
            if (this.mIsHiAssistantSupport) {
                this.mHiAssistantAppEnable = PackageUtils.isApplicationEnabled(PackageUtils.getApplicationEnabledSetting(this.mLauncher,
                        "com.oplus.leftscreen"));
                LogUtils.d(TAG, "Get HiAssistant app enable state result = " + this.mHiAssistantAppEnable);
            }
        });
    }

    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    public void dismissDialog() {
        this.mLauncher.runOnUiThread(this.mPullDownContent::dismissDialog);
    }

    public PullDownAnimator getPullDownAnimator() {
        return this.mPullDownAnimator;
    }

    public BasePullDownContent getPullDownContent() {
        return this.mPullDownContent;
    }

    /**
     * Uses the shelf-only content when search is disabled or the device type or feature turns the
     * search dialog off; otherwise it uses the content with search.
     */
    public final void initPullDownDialog() {
        boolean isCustomSearchGlobalDisabled = LauncherSettingsUtils.isCustomSearchGlobalDisabled(this.mLauncher.getApplicationContext());
        if (FeatureOption.isRLMDevice() || isCustomSearchGlobalDisabled || AppFeatureUtils.INSTANCE.isPullDownDialogSearchTurnOff()) {
            this.mPullDownContent = new ShelfContent();
        } else {
            this.mPullDownContent = new PullDownContentWithSearch();
        }
    }

    /**
     * True only when one-handed mode is on and the touch falls inside the bottom strip. With a
     * 2400 px window and a 300 px domain, downY 2150 leaves 250 < 300 and is rejected, while downY
     * 2000 leaves 400 and passes. A zero window height disables the check.
     */
    public boolean isOnehandedModeActivating(int downY) {
        if (this.mOneHandedSettingsUtil == null) {
            LogUtils.i(TAG, "mOneHandedSettingsUtil is null, just return false");
            return false;
        } else if (this.mWindowHeight == 0) {
            LogUtils.i(TAG, "mWindowHeight is 0 ,just return false");
            return false;
        } else if (!this.mIsOneHandedModeEnabled || this.mWindowHeight - downY >= this.mOneHandedGestureDomain) {
            return false;
        } else {
            LogUtils.d(TAG, "OneHanded mode activated, skipping downY is " + downY);
            return true;
        }
    }

    /**
     * Entry without a slide-down type: it stores -1, so only the search path can be chosen.
     */
    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent motionEvent) {
        return onControllerInterceptTouchEvent(motionEvent, INVALID_POINT);
    }

    /**
     * Registers the one-handed listener and, asynchronously, the quit observer once the owner is
     * created.
     */
    @Override
    public void onCreate(LifecycleOwner owner) {
        boolean isNullLauncher = false;
        if (this.mLauncher == null) {
            isNullLauncher = true;
        }
        LogUtils.d(TAG, "isNullLauncher = " + isNullLauncher);
        if (!isNullLauncher) {
            registerOneHandedListener(this.mLauncher);
            ContentResolverExtKt.asyncRegisterContentObserverPurely(this.mLauncher.getContentResolver(), Settings.System.getUriFor(PULL_DOWN_ACTION_QUITE), true, this.mActionQuiteObserver);
        }
    }

    /**
     * Unregisters both; without a launcher, only the observer is unregistered, through the
     * application context's resolver.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        LogUtils.i(TAG, "onDestroy, mLauncher is null: " + (this.mLauncher == null));
        if (this.mLauncher != null) {
            unRegisterOneHandedListener(this.mLauncher);
            ContentResolverExtKt.asyncUnregisterObserverPurely(this.mLauncher.getContentResolver(), this.mActionQuiteObserver);
            return;
        }
        ContentResolverExtKt.asyncUnregisterObserverPurely(ContextFetcher.getInstance().getContext().getContentResolver(), this.mActionQuiteObserver);
    }

    @Override
    public void onHomeKeyPressed(Launcher launcher) {
        // Pressing home dismisses any pull-down dialog.
        this.mPullDownContent.dismissDialog();
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onResume, showing = " + this.mPullDownAnimator.isActivityStarted());
        }
        if (this.mPullDownAnimator.isInit() && this.mLauncher != null && this.mLauncher.getWorkspace() != null) {
            DrawerGuideManager.INSTANCE.showDrawerGuide(this.mLauncher, this.mLauncher.getWorkspace().mPageIndicator);
        }
        this.mPullDownAnimator.onLauncherResume();
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        // Cancels the hint bubble when the launcher stops.
        this.mPullDownContent.cancelBubble(this.mLauncher);
    }

    /**
     * Marks the gesture cancelled and tears down the animator on the main thread, posting when
     * called from another thread such as the executor in startGlobalSearch.
     */
    public void pullCancel() {
        this.mIsPullDownCancel = true;
        if (Looper.myLooper() != this.mLauncher.getMainLooper()) {
            ((StatefulActivity) this.mLauncher).mHandler.post(() -> this.mPullDownAnimator.destroyAnimatorIfNeeded());
        } else {
            this.mPullDownAnimator.destroyAnimatorIfNeeded();
        }
    }

    /**
     * Destroys the animation as a home gesture; the search launch runner is reset only when the
     * indicator entry is enabled or a bottom search box exists.
     */
    public void pullCancelForHomeGesture() {
        this.mPullDownAnimator.destroyAnimAsHomeGesture();
        if (this.mLauncher.getWorkspace().getPageIndicator().isIndicatorEntryEnable() || BottomSearchManager.hasOplusBottomSearchBoxView(this.mLauncher)) {
            this.mLauncher.getWorkspace().getPageIndicator().getIndicatorEntry().getSearchAppLaunchAnimRunner().resetForHomeGesture();
        }
    }

    /**
     * Registers through the shared SettingsCache for the secure one-handed setting; a null
     * launcher is ignored.
     */
    public void registerOneHandedListener(Launcher launcher) {
        if (launcher != null) {
            LogUtils.d(TAG, "registerOneHandedModeListener");
            SettingsCache.INSTANCE.get(launcher).register(Settings.Secure.getUriFor("one_handed_mode_enabled"), this.mOneHandedContentObserver);
        }
    }

    /**
     * Lets outside code update the enable state read by shouldOpenHiAssistant.
     */
    public void setHiAssistantAppEnable(boolean enable) {
        this.mHiAssistantAppEnable = enable;
        LogUtils.d(TAG, "setHiAssistantAppEnable, enable = " + enable);
    }

    /**
     * Writes the static shelf-enable flag shared by all pull-down content.
     */
    public void setShelAppEnableState(boolean enable) {
        BasePullDownContent.setSIsAppShelfEnable(enable);
        LogUtils.d(TAG, "setShelAppEnableState, enable = " + enable);
    }

    private void unRegisterOneHandedListener(Launcher launcher) {
        if (launcher != null) {
            LogUtils.d(TAG, "unRegisterOneHandedModeListener");
            SettingsCache.INSTANCE.get(launcher).unregister(Settings.Secure.getUriFor("one_handed_mode_enabled"), this.mOneHandedContentObserver);
        }
    }

    /**
     * Runs on a pool thread: it loads shelf support and, when supported, the first-pull flag and
     * whether the shelf package is enabled.
     */
    public void updateShelfSupport() {
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            this.mIsShelfSupport = FeatureOption.getSIsShelfSupport();
            if (this.mIsShelfSupport) {
                BasePullDownContent.setSIsFirstPullInExpVersion(SlideDownTypeHelper.slideDownDialogHasShownForShelf(this.mLauncher));
                BasePullDownContent.setSIsAppShelfEnable(PackageUtils.isApplicationEnabled(PackageUtils.getApplicationEnabledSetting(this.mLauncher,
                        "com.coloros.assistantscreen")));
                LogUtils.d(TAG, "Get shel app enable state result = " + BasePullDownContent.getSIsAppShelfEnable());
            }
            boolean customSearchGlobalDisabled = LauncherSettingsUtils.isCustomSearchGlobalDisabled(this.mLauncher.getApplicationContext());
            // With search disabled, fall back to the notification center when the shelf is unavailable
            if (customSearchGlobalDisabled && !BasePullDownContent.Companion.getSIsAppShelfEnable()
                    || customSearchGlobalDisabled && SlideDownTypeHelper.getSlideDownTypeWithCheck(this.mLauncher) == 5) {
                // Type 5 is also replaced with 6 whenever search is disabled, whatever the shelf
                // state.
                SlideDownTypeHelper.setSlideDownTypeWithCheck(this.mLauncher, 6);
            }
        });
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent motionEvent, int slideDownType) {
        if (motionEvent == null) {
            return false;
        }
        // Releases include lifting the pointer at index 0 while other pointers stay down.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL || (motionEvent.getActionIndex() == 0 && motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
            this.mIsPullDownReady = false;
            this.mPullDownIsMove = false;
            this.mCanIntercept = false;
            // dragEnd runs only if a drag was initialized, the pull was cancelled or system
            // animations are off; the trace end and GPU boost release pair with the begin and
            // request in normalAreaDetect.
            if (this.mPullDownAnimator.isInit() || this.mIsPullDownCancel || AppLaunchAnimSpeedHandler.isSystemDisableAnimation()) {
                this.mVelocityTracker.computeCurrentVelocity(VELOCITY_UNIT_PX_PER_S);
                this.mPullDownAnimator.dragEnd(this.mVelocityTracker.getYVelocity());
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.WORKSPACE_TO_SEARCH);
                LauncherBoosterExtKt.releaseEventInFoldExpanded(LauncherBooster.getGpu(), this.mGpuBoostFd);
            }
            LogUtils.i(TAG, "onControllerInterceptTouchEvent: MotionEvent.ACTION_UP || MotionEvent.ACTION_CANCEL || (ev.getActionIndex() == 0 && MotionEvent.ACTION_POINTER_UP)");
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // After a target was started and the launcher paused, new touches are not taken and
            // mCanIntercept is cleared.
            if (this.mPullDownAnimator.isActivityStarted() && !this.mLauncher.isResumed()) {
                LogUtils.i(TAG, "onControllerInterceptTouchEvent:Can not intercept as have started activity and is paused");
                this.mCanIntercept = false;
                return false;
            } else if (motionEvent.getY() < 0.0f) {
                LogUtils.i(TAG, "onControllerInterceptTouchEvent ACTION_DOWN position error ev: " + motionEvent);
                return false;
            }
            initDragStates(motionEvent);
            this.mCanIntercept = Boolean.valueOf(canInterceptTouchEvent(motionEvent, slideDownType));
            LogUtils.d(TAG, "onControllerInterceptTouchEvent, mCanIntercept:" + this.mCanIntercept);
        }
        if (!this.mCanIntercept.booleanValue()) {
            return false;
        }
        if (this.mLauncher.getWorkspace().isFolderHandleEvent()) {
            LogUtils.i(TAG, "onControllerInterceptTouchEvent, mLauncher.getWorkspace().isFolderHandleEvent");
            return false;
        }
        if (OplusPopupContainerWithArrow.getPopupContainer(this.mLauncher) == null && this.mLauncher.getWorkspace().mToState != LauncherState.OVERVIEW) {
            // Keeps the gesture while a drag is running even when normalAreaDetect returns false,
            // so the pull keeps receiving move events.
            if (normalAreaDetect(this.mLauncher, motionEvent, (int) this.mTouchDownX, (int) this.mTouchDownY) || (this.mPullDownAnimator.isInit() && this.mPullDownIsMove)) {
                return true;
            }
            return false;
        }
        LogUtils.i(TAG, "getPopupContainer" + OplusPopupContainerWithArrow.getPopupContainer(this.mLauncher) + " mLauncher.getWorkspace().mToState:" + this.mLauncher.getWorkspace().mToState);
        return false;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL || (motionEvent.getActionIndex() == 0 && motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
            if (this.mPullDownAnimator.isInit() || this.mIsPullDownCancel || AppLaunchAnimSpeedHandler.isSystemDisableAnimation()) {
                this.mVelocityTracker.computeCurrentVelocity(VELOCITY_UNIT_PX_PER_S);
                this.mPullDownAnimator.dragEnd(this.mVelocityTracker.getYVelocity());
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.WORKSPACE_TO_SEARCH);
                LauncherBoosterExtKt.releaseEventInFoldExpanded(LauncherBooster.getGpu(), this.mGpuBoostFd);
            }
            this.mIsPullDownReady = false;
            this.mPullDownIsMove = false;
            LogUtils.i(TAG, "onControllerInterceptTouchEvent, mIsPullDownReady: " + this.mIsPullDownReady);
            return false;
        }
        boolean normalAreaDetect = normalAreaDetect(this.mLauncher, motionEvent, (int) this.mTouchDownX, (int) this.mTouchDownY);
        if (normalAreaDetect || (this.mPullDownAnimator.isInit() && this.mPullDownIsMove)) {
            return true;
        }
        return false;
    }
}
