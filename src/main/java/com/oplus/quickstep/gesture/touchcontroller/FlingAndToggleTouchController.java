/*
 * Turns an upward swipe that starts on the navigation bar over the launcher into either a return
 * to the home page or a move to the overview (recents) state. Touch events pass through the
 * vertical swipe detector, which reports drag start, drag and drag end back to this listener. Drag
 * start builds a playback animation that shrinks the drag layer, and each drag step scrubs it by
 * the distance travelled. The motion pause detector is fed every drag position; a pause starts the
 * overview transition and sets mGoingToOverview, which later drag and drag end calls check.
 * Otherwise drag end settles the animation back to rest and completes to NORMAL or to the state
 * the gesture started in.
 */
package com.oplus.quickstep.gesture.touchcontroller;

import a1.DebugLogger;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.common.config.LogMessageBuilder;
import com.android.common.config.DumpSizeLogHelper;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.ScreenUtils;
import com.android.common.util.VibrationUtils;
import com.android.launcher.LauncherCallbacksImp;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.pageindicators.OplusPageIndicator;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusDragLayer;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.Workspace;
import com.android.launcher3.allapps.categoryfolder.CategoryFolder;
import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.anim.AnimatorListeners;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.anim.SpringProperty;
import com.android.launcher3.compat.AccessibilityManagerCompat;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.popup.OplusPopupContainerWithArrow;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.touch.SingleAxisSwipeDetector;
import com.android.launcher3.util.TouchController;
import com.android.overlay.OverlayUtils;
import com.android.quickstep.TaskUtils;
import com.android.quickstep.viewmodel.GestureViewModel;
import com.android.systemui.plugins.shared.LauncherOverlayManager;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.oplus.basecommon.TouchLogger;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.ObjectUtilsKt;
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper;
import com.oplus.quickstep.multiwindow.MultiWindowManager;
import com.oplus.quickstep.touch.OplusMotionPauseDetector;
import com.oplus.quickstep.touch.OplusSwipeDetector;
import com.oplus.quickstep.utils.AnimationController;
import com.oplus.quickstep.utils.OplusAnimManager;
import com.oplus.quickstep.utils.OplusInputInjectorUtils;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import browserlauncher.BrowserLauncherCycleCallbacks;

import kotlin.Unit;

import s2.MessageFormatter;

public class FlingAndToggleTouchController implements TouchController, SingleAxisSwipeDetector.Listener {
    private static final boolean DBG = false;
    /**
     * Target scale of the drag layer on both axes when the drag animation reaches its end.
     */
    private static final float DRAGLAYER_SCALE_SIZE = 0.85f;
    /**
     * Passed to the swipe detector as the tangent of the allowed angle, so it detects only swipes
     * that are steep enough.
     */
    private static final float INTERCEPT_EVENT_ANGLE_ARCTAN = 0.5f;
    private static final Interpolator PULLBACK_INTERPOLATOR = Interpolators.DEACCEL_1;
    private static final long REST_ANIM_DURATION = 80;
    private static final long SINGLE_FRAME_MS = 16;
    /**
     * Timeout passed to the motion pause detector together with the minimum pause length read from
     * resources.
     */
    private static final long SLOW_SPEED_TIMEOUT = 50;
    private static final String TAG = "FlingAndToggleTouchController";
    /**
     * Built anew on every drag start and cleared by clearState; drag steps set its play fraction
     * and drag end plays it back to zero.
     */
    private AnimatorPlaybackController mCurrentAnimation;
    private final LauncherState mEndState = LauncherState.OVERVIEW;
    /**
     * Set only when the scaling drag animation is built; it runs when overview completes and is
     * also the animation's end action.
     */
    private Runnable mEndAction;
    /**
     * Set once a pause has started the overview transition, so later pauses and drag steps are
     * ignored and drag end only resets flags.
     */
    private boolean mGoingToOverview;
    /**
     * Main-thread handler used to defer the overview transition and the final state change after
     * drag end.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True from building the scaling animation until the first drag step with positive progress,
     * which cancels folder and stack closing animations once.
     */
    private boolean mHadInitDragAnim = false;
    private final Launcher mLauncher;
    private final OplusMotionPauseDetector mMotionPauseDetector;
    /**
     * Decided on ACTION_DOWN and kept for the rest of the gesture, so the controller ignores every
     * later event of a gesture it declined.
     */
    private boolean mNoIntercept;
    private boolean mOverviewInteractionCompleted;
    /**
     * Launcher state captured on ACTION_DOWN; canInterceptTouch reads it, so it must be set before
     * that call.
     */
    private LauncherState mStartState;
    private final OplusSwipeDetector mSwipeDetector;

    public FlingAndToggleTouchController(Launcher mLauncher) {
        this.mLauncher = mLauncher;
        Resources resources = mLauncher.getApplicationContext().getResources();
        this.mSwipeDetector = new OplusSwipeDetector(mLauncher, this, SingleAxisSwipeDetector.VERTICAL);
        // Tags the detector with an identifier for this controller instance.
        this.mSwipeDetector.setCaller(ObjectUtilsKt.uniquelyIdentifies(this));
        this.mSwipeDetector.setTanAngle(INTERCEPT_EVENT_ANGLE_ARCTAN);
        this.mMotionPauseDetector = new OplusMotionPauseDetector(mLauncher, resources.getDimensionPixelSize(R.dimen.color_min_pause_detected_length), SLOW_SPEED_TIMEOUT);
    }

    public static void logCurrentAnimationEnd() {
        logCurrentAnimationEndMessage();
    }

    /**
     * Resets per-gesture state once a swipe completes; condition 0 disarms the detector until the
     * next ACTION_DOWN arms it again.
     */
    private void clearState() {
        this.mCurrentAnimation = null;
        this.mSwipeDetector.finishedScrolling();
        this.mSwipeDetector.setDetectableScrollConditions(0, false);
        this.mGoingToOverview = false;
        this.mEndAction = null;
    }

    /**
     * Home-like action for a completed swipe. Outside plain NORMAL (another state, an open
     * floating view, a workspace switch or a flexible task view) it only swipes the flexible task
     * view to the desktop when one shows. In NORMAL it moves to the default page, except that on a
     * large display already on the default page in multi-window mode it injects key code 3, which
     * the log calls the home key. Open views are then closed and system windows are asked to
     * close.
     */
    private void closeTopViewOrMovePageIfNeeded() {
        boolean inFlexibleTaskView = SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView();
        if (!this.mLauncher.isInState(LauncherState.NORMAL) || AbstractFloatingView.getTopOpenView(this.mLauncher) != null || this.mLauncher.getWorkspace().isSwitchingState() || inFlexibleTaskView) {
            Launcher launcher = this.mLauncher;
            if ((launcher instanceof com.android.launcher.Launcher) && inFlexibleTaskView) {
                com.android.launcher.Launcher oplusLauncher = (com.android.launcher.Launcher) launcher;
                if (oplusLauncher.getIntegrationUIManager() != null) {
                    oplusLauncher.getIntegrationUIManager().swipeUpToDesktop(false, false, true);
                }
            }
        } else {
            int currentPage = this.mLauncher.getWorkspace().getCurrentPage();
            if (!ScreenUtils.hasLargeDisplayFeatures() || currentPage != Workspace.DEFAULT_PAGE || !MultiWindowManager.isInMultiWindowMode(this.mLauncher.getDeviceProfile())) {
                this.mLauncher.getWorkspace().moveToDefaultScreen();
            } else {
                LogUtils.d(TAG, "closeTopViewOrMovePageIfNeeded: we are in multi window mode, so we should send home key");
                OplusInputInjectorUtils.notifyInjectKeyEvent(3);
            }
        }
        // In the toggle bar or page preview, a folder or stack is closed at once, without
        // animation, before the general close below.
        if (AbstractFloatingView.getTopOpenView(this.mLauncher) != null) {
            boolean shouldCloseStack = true;
            boolean inToggleOrPreview = this.mLauncher.isInState(LauncherState.TOGGLE_BAR) || this.mLauncher.isInState(LauncherState.PAGE_PREVIEW);
            Folder openFolder = Folder.getOpen(this.mLauncher);
            if (openFolder != null && inToggleOrPreview) {
                openFolder.close(false);
            }
            Stack openStack = Stack.getOpen(this.mLauncher);
            if (openStack == null || !inToggleOrPreview) {
                shouldCloseStack = false;
            }
            if (shouldCloseStack) {
                openStack.close(false);
            }
        }
        // Closes every floating view with animation.
        AbstractFloatingView.closeAllOpenViews(this.mLauncher, true);
        // Folders and stacks still open are closed with animation only when no launcher animation
        // is running; a category folder uses its own quit path.
        if (OplusAnimManager.getAnimController().getAnimState() == AnimationController.AnimationState.NONE) {
            Folder openFolder = Folder.getOpen(this.mLauncher);
            if (openFolder != null) {
                if (openFolder instanceof CategoryFolder) {
                    ((CategoryFolder) openFolder).closeQuitAllApp(true);
                } else {
                    openFolder.close(true);
                }
            }
            Stack openStack = Stack.getOpen(this.mLauncher);
            if (openStack != null) {
                openStack.close(true);
            }
        }
        TaskUtils.closeSystemWindowsAsync("homekey");
    }

    /**
     * Static bridges to private members, so callers such as the lambda in onMotionPaused can reach
     * them through a controller reference.
     */
    public static void runGoToOverviewState(FlingAndToggleTouchController controller, Runnable runnable) {
        controller.goToOverviewState(runnable);
    }

    public static void runCompleteOverviewDragStart(FlingAndToggleTouchController controller) {
        controller.completeOverviewDragStart();
    }

    public static LauncherState getStartState(FlingAndToggleTouchController controller) {
        return controller.mStartState;
    }

    public static void completeSwipeInteraction(FlingAndToggleTouchController controller, LauncherState state) {
        controller.onSwipeInteractionCompleted(state, false);
    }

    /**
     * Screen height in pixels, the drag distance that maps to full progress.
     */
    private float getShiftRange() {
        return (float) this.mLauncher.getDeviceProfile().config().getHeightPx();
    }

    /**
     * A scaling animation is built only when the swipe starts in NORMAL with no open folder, stack
     * or flexible task view. Otherwise an empty set is wrapped, so drag steps and drag end still
     * have a controller to drive without visible change.
     */
    private void initCurrentAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        Folder openFolder = Folder.getOpen(this.mLauncher);
        Stack openStack = Stack.getOpen(this.mLauncher);
        boolean inFlexibleTaskView = SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView();
        boolean noDragAnim = this.mStartState != LauncherState.NORMAL || openFolder != null || openStack != null || inFlexibleTaskView;
        if (!noDragAnim) {
            this.mHadInitDragAnim = true;
            // Duration is twice the screen height in milliseconds; with 2400 px that is 4800 ms,
            // while the wrapper gets 2400 as the distance for full progress.
            PendingAnimation pendingAnimation = new PendingAnimation((long) (this.mLauncher.getDeviceProfile().config().getHeightPx() * 2));
            OplusDragLayer dragLayer = this.mLauncher.getDragLayer();
            // A single target value, so each scale animates from the layer's current scale to
            // 0.85.
            pendingAnimation.add(ObjectAnimator.ofFloat(dragLayer, View.SCALE_X, DRAGLAYER_SCALE_SIZE), PULLBACK_INTERPOLATOR, SpringProperty.DEFAULT);
            pendingAnimation.add(ObjectAnimator.ofFloat(dragLayer, View.SCALE_Y, DRAGLAYER_SCALE_SIZE), PULLBACK_INTERPOLATOR, SpringProperty.DEFAULT);
            animatorSet.play(pendingAnimation.buildAnim());
            animatorSet.setDuration((long) (this.mLauncher.getDeviceProfile().config().getHeightPx() * 2));
            this.mEndAction = FlingAndToggleTouchController::logCurrentAnimationEnd;
            this.mCurrentAnimation = AnimatorPlaybackController.wrap(animatorSet, (long) getShiftRange());
            this.mCurrentAnimation.setEndAction(this.mEndAction);
            return;
        }
        LogUtils.d(TAG, "initCurrentAnimation: no anim, mStartState = " + this.mStartState + ", openFolder = " + openFolder + ", openStack = " + openStack + ", inFlexibleTaskView = " + inFlexibleTaskView);
        this.mCurrentAnimation = AnimatorPlaybackController.wrap(animatorSet, (long) getShiftRange());
    }

    private static void logCurrentAnimationEndMessage() {
        LogUtils.d(TAG, "mCurrentAnimation end");
    }

    private void finishDragEndSwipe(boolean animate) {
        onSwipeInteractionCompleted(LauncherState.NORMAL, animate);
    }

    /**
     * Called when the animated change to OVERVIEW ends: marks overview done, runs the logging end
     * action if one was set, then clears state through onSwipeInteractionCompleted.
     */
    private void completeOverviewDragStart() {
        this.mOverviewInteractionCompleted = true;
        Runnable runnable = this.mEndAction;
        if (runnable != null) {
            runnable.run();
        }
        onSwipeInteractionCompleted(this.mEndState, false);
    }

    /**
     * Animated change to the end state; the runnable runs when it ends. Haptic feedback is skipped
     * when recent optimization is supported.
     */
    private void goToOverviewState(Runnable runnable) {
        this.mLauncher.getStateManager().goToState(this.mEndState, true, AnimatorListeners.forEndCallback(runnable));
        if (!AppFeatureUtils.INSTANCE.isSupportRecentOptimization()) {
            VibrationUtils.vibrate(this.mLauncher, 1);
        }
    }

    /**
     * Pause listener set on each drag start. A pause while not yet going to overview starts the
     * overview transition; a pause after that, or a resume, only logs.
     */
    private Unit onMotionPaused(Boolean paused) {
        LogUtils.d(TAG, "setOnMotionPauseListener: paused=" + paused + ", mGoingToOverview=" + this.mGoingToOverview);
        if (paused && !this.mGoingToOverview) {
            Runnable finishRunnable = this::completeOverviewDragStart;
            boolean inFlexibleTaskView = SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView();
            Launcher launcher = this.mLauncher;
            boolean isAssistScreenShown = launcher instanceof com.android.launcher.Launcher ? ((com.android.launcher.Launcher) launcher).isAssistantScreenVisible() : false;
            Launcher launcher2 = this.mLauncher;
            boolean isBrowserNewsShown = launcher2 instanceof com.android.launcher.Launcher ? ((com.android.launcher.Launcher) launcher2).isBrowserNewsVisible() : false;
            if (LogUtils.isLoggableDebug()) {
                DebugLogger.logAppended(TAG, LogMessageBuilder.build("isAssistScreenShown:", isAssistScreenShown, ",browserNewsVisible:", isBrowserNewsShown, ",isFlexibleTaskViewShow:"), inFlexibleTaskView);
            }
            // With the assistant screen, browser news or a flexible task view in front, the
            // workspace pages, hotseat and page indicator are hidden first, and each overlay is
            // told about the swipe up.
            if (isAssistScreenShown || isBrowserNewsShown || inFlexibleTaskView) {
                OplusWorkspace workspace = this.mLauncher.getWorkspace();
                OplusHotseat hotseat = this.mLauncher.getHotseat();
                OplusPageIndicator pageIndicator = workspace.getPageIndicator();
                int childCount = workspace.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    CellLayout cellLayout = (CellLayout) workspace.getChildAt(i);
                    cellLayout.getScrimBackground().setAlpha(0);
                    cellLayout.getShortcutsAndWidgets().setAlpha(0.0f);
                }
                hotseat.setVisibility(View.INVISIBLE);
                pageIndicator.setAlpha(0.0f);
                LauncherOverlayManager launcherOverlayManager = this.mLauncher.getOverlayManager();
                if (isAssistScreenShown && (launcherOverlayManager instanceof LauncherCallbacksImp)) {
                    ((LauncherCallbacksImp) launcherOverlayManager).onGestureSwipeUp("swipe_up_to_recents");
                }
                LauncherOverlayManager browserOverlayManager = this.mLauncher.getBrowserOverlayManager();
                if (isBrowserNewsShown && (browserOverlayManager instanceof BrowserLauncherCycleCallbacks)) {
                    ((BrowserLauncherCycleCallbacks) browserOverlayManager).updateOverlayState(4);
                }
                if (inFlexibleTaskView) {
                    Launcher launcher3 = this.mLauncher;
                    if (launcher3 instanceof com.android.launcher.Launcher) {
                        com.android.launcher.Launcher oplusLauncher = (com.android.launcher.Launcher) launcher3;
                        if (oplusLauncher.getIntegrationUIManager() != null) {
                            oplusLauncher.getIntegrationUIManager().swipeUpToDesktop(true);
                        }
                    }
                }
                ActivityManagerWrapper.getInstance().closeSystemWindows("recentapps");
            }
            // The flag is set before the runnable runs, so a second pause cannot start it again.
            // With the assistant screen shown it is delayed 32 ms, twice SINGLE_FRAME_MS.
            Runnable overviewRunnable = () -> runGoToOverviewState(this, finishRunnable);
            this.mGoingToOverview = true;
            if (isAssistScreenShown) {
                this.mHandler.postDelayed(overviewRunnable, 32L);
            } else {
                overviewRunnable.run();
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Shared end of every path: clears per-gesture state, changes state only if the target differs
     * from the current one, then reports the target's ordinal to the accessibility test hook.
     */
    private void onSwipeInteractionCompleted(LauncherState launcherState, boolean animated) {
        DumpSizeLogHelper.logAppended(new StringBuilder("onSwipeInteractionCompleted: targetState = "), launcherState.ordinal, TAG);
        clearState();
        if (launcherState != this.mLauncher.getStateManager().getState()) {
            this.mLauncher.getStateManager().goToState(launcherState, animated);
        }
        AccessibilityManagerCompat.sendStateEventToTest(this.mLauncher, launcherState.ordinal);
    }

    /**
     * Accepts a touch only if it came from the navigation bar, no popup is open, the start state
     * has no overview UI, and (on the product launcher) the floating icon animation has finished.
     * It then needs the assistant screen shown, the light recents animation feature, a start state
     * of NORMAL, TOGGLE_BAR, PAGE_PREVIEW or ALL_APPS, or any open floating view.
     */
    public boolean canInterceptTouch(MotionEvent motionEvent) {
        // Edge flag 0x100 marks touches that started on the navigation bar
        boolean cameFromNavBar = (motionEvent.getEdgeFlags() & 256) != 0;
        DumpSizeLogHelper.logAppended(MessageFormatter.format("canInterceptTouch: cameFromNavBar=", ", mStartState=", cameFromNavBar), this.mStartState.ordinal, TAG);
        if (!cameFromNavBar) {
            return false;
        }
        if (OplusPopupContainerWithArrow.getPopupContainer(this.mLauncher) != null) {
            LogUtils.d(TAG, "Can not intercept while there is still popup exist");
            return false;
        } else if (this.mStartState.overviewUi) {
            return false;
        } else {
            Launcher launcher = this.mLauncher;
            if (!(launcher instanceof com.android.launcher.Launcher) || ((com.android.launcher.Launcher) launcher).getFloatingIconContainer().isFinished()) {
                boolean isAssistScreenShown = launcher instanceof com.android.launcher.Launcher ? ((com.android.launcher.Launcher) launcher).isAssistScreenShown() : false;
                return isAssistScreenShown || AppFeatureUtils.INSTANCE.isLightEnterRecentsAnimation() || this.mStartState == LauncherState.NORMAL || this.mStartState == LauncherState.TOGGLE_BAR || this.mStartState == LauncherState.PAGE_PREVIEW || this.mStartState == LauncherState.ALL_APPS || AbstractFloatingView.getTopOpenView(this.mLauncher) != null;
            }
            LogUtils.d(TAG, "Can not intercept while window animation");
            return false;
        }
    }

    @Override
    public final boolean onControllerTouchEvent(MotionEvent motionEvent) {
        return this.mSwipeDetector.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onDrag(float displacement, MotionEvent motionEvent) {
        // Every drag position and its event time go to the pause detector before the animation is
        // scrubbed.
        this.mMotionPauseDetector.addPosition(displacement, motionEvent.getEventTime());
        return onDrag(displacement);
    }

    @Override
    public void onDragStart(boolean start, float startDisplacement) {
        // Clears the overview-done flag, runs any pending scroll end callback left by a swipe to
        // home, and hides the zoom window before the new gesture.
        this.mOverviewInteractionCompleted = false;
        if (this.mLauncher.getWorkspace() != null) {
            this.mLauncher.getWorkspace().runAndRemovePageEndCallbackIfExist("SWIPE_TO_HOME_SCROLL");
        }
        OplusZoomWindowManager.getInstance().hideZoomWindow(12);
        this.mMotionPauseDetector.clear();
        this.mMotionPauseDetector.setOnMotionPauseListener(paused -> onMotionPaused(paused));
        // In drawer mode with the secondary container showing, floating views are closed without
        // animation except those matching flag 131072.
        if (LauncherModeManager.getInstance().isInDrawerMode()) {
            View appsView = this.mLauncher.getAppsView();
            View secondaryContainer = appsView != null ? appsView.findViewById(R.id.secondary_container) : null;
            if (secondaryContainer != null && secondaryContainer.getVisibility() == View.VISIBLE) {
                AbstractFloatingView.closeAllOpenViewsExcept(this.mLauncher, false, 131072);
            }
        }
        // Must run last so the drag steps that follow have a fresh mCurrentAnimation.
        initCurrentAnimation();
    }

    @Override
    public boolean onDrag(float displacement) {
        if (!this.mGoingToOverview && this.mCurrentAnimation != null) {
            // Downward displacement is clamped to 0, so only upward travel counts; it is measured
            // against the screen height, e.g. -600 px on a 2400 px screen gives 0.25.
            float progress = Utilities.getProgress(Math.min(0.0f, displacement), 0.0f, getShiftRange());
            // Once the user really drags up, folder or stack closing animations are cancelled so
            // they don't fight the drag layer scaling.
            if (this.mHadInitDragAnim && progress > 0.0f) {
                Folder.cancelClosingAnimations(this.mLauncher);
                Stack.cancelClosingAnimations(this.mLauncher);
                this.mHadInitDragAnim = false;
            }
            this.mCurrentAnimation.setPlayFraction(progress);
        }
        return true;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent motionEvent) {
        // Each ACTION_DOWN starts a new gesture: it reads whether the detector should delay its
        // reports, captures the start state, decides interception for the whole gesture and arms
        // the detector with condition 1.
        if (motionEvent != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            GestureViewModel gestureViewModel = GestureViewModel.get(this.mLauncher);
            this.mSwipeDetector.setIsDelayReport(gestureViewModel != null && gestureViewModel.getMotionEventExtraData(motionEvent).getBoolean("key_need_delay_swipe_detector_report", false));
            this.mStartState = this.mLauncher.getStateManager().getState();
            this.mNoIntercept = !canInterceptTouch(motionEvent);
            if (this.mNoIntercept) {
                return false;
            }
            this.mSwipeDetector.setDetectableScrollConditions(1, false);
        }
        if (this.mNoIntercept) {
            return false;
        }
        onControllerTouchEvent(motionEvent);
        // Interception is claimed only once the detector is dragging or settling; earlier events
        // are passed through but still fed to the detector.
        boolean isDraggingOrSettling = this.mSwipeDetector.isDraggingOrSettling();
        if (!isDraggingOrSettling) {
            return isDraggingOrSettling;
        }
        if (LogUtils.isLoggableInfo()) {
            if (motionEvent != null) {
                TouchLogger touchLogger = TouchLogger.Companion.getINSTANCE();
                int action = motionEvent.getAction();
                touchLogger.debug(action, "TouchIntercept::FlingAndToggleTouchController", "onControllerInterceptTouchEvent had intercepted and scroll state is:" + this.mSwipeDetector.getScrollState());
                return isDraggingOrSettling;
            }
            TouchLogger.Companion.getINSTANCE().warn(null, "TouchIntercept::FlingAndToggleTouchController", "onControllerInterceptTouchEvent had intercepted and scroll state is:" + this.mSwipeDetector.getScrollState() + "but event is null");
        }
        return isDraggingOrSettling;
    }

    @Override
    public void onDragEnd(float velocity) {
        // A fling counts only if velocity is negative (upward) and the detector judges it fast
        // enough.
        boolean goToNormal = false;
        boolean isFling = velocity < 0.0f && this.mSwipeDetector.isFling(velocity);
        LogUtils.d(TAG, "onDragEnd: velocity = " + velocity + ", isFling = " + isFling + ", mGoingToOverview = " + this.mGoingToOverview + ", mOverviewInteractionCompleted = " + this.mOverviewInteractionCompleted + ", mStartState = " + this.mStartState);
        // If a pause already started overview, that transition owns the outcome; drag end only
        // resets flags and the pause detector.
        if (this.mGoingToOverview) {
            this.mGoingToOverview = false;
            this.mOverviewInteractionCompleted = false;
            this.mMotionPauseDetector.clear();
            return;
        }
        if (OverlayUtils.isSupportAssistantSwipeUp() && !SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()) {
            this.mLauncher.getOverlayManager().hideOverlay(true);
        }
        // If browser news is showing and its overlay is the browser callbacks type, the swipe only
        // hides that overlay and returns without settling the animation.
        if (this.mLauncher.isBrowserNewsVisible()) {
            LauncherOverlayManager browserOverlayManager = this.mLauncher.getBrowserOverlayManager();
            if (this.mLauncher.isBrowserNewsVisible() && (browserOverlayManager instanceof BrowserLauncherCycleCallbacks)) {
                ((BrowserLauncherCycleCallbacks) browserOverlayManager).hideOverlay(2);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "slide up to close the browserNews, return!");
                    return;
                }
                return;
            }
        }
        float progressFraction = this.mCurrentAnimation.getProgressFraction();
        // The decision uses the interpolated progress, not the raw fraction: at 0.5 or above, or
        // on an upward fling, the swipe counts as going home.
        if (PULLBACK_INTERPOLATOR.getInterpolation(progressFraction) >= 0.5f || isFling) {
            goToNormal = true;
        }
        ValueAnimator animationPlayer = this.mCurrentAnimation.getAnimationPlayer();
        // In both outcomes the drag animation plays from its current fraction back to 0 over 80
        // ms, restoring the drag layer's scale.
        animationPlayer.setDuration(80).setFloatValues(new float[]{this.mCurrentAnimation.getProgressFraction(), 0.0f});
        if (goToNormal) {
            closeTopViewOrMovePageIfNeeded();
            // The final change to NORMAL is animated only when the swipe did not start in NORMAL;
            // it is posted so it runs after this drag end handling.
            boolean animate = this.mStartState != LauncherState.NORMAL;
            this.mHandler.post(() -> finishDragEndSwipe(animate));
        } else {
            // A cancelled swipe returns to the start state, but only after the settle animation
            // ends without being cancelled.
            animationPlayer.addListener(new AnimationSuccessListener() {
                @Override
                public void onAnimationSuccess(Animator animator) {
                    FlingAndToggleTouchController flingAndToggleTouchController = FlingAndToggleTouchController.this;
                    flingAndToggleTouchController.onSwipeInteractionCompleted(flingAndToggleTouchController.mStartState, false);
                }
            });
        }
        animationPlayer.start();
        this.mMotionPauseDetector.clear();
    }
}
