package com.android.launcher.controller;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.LauncherAssetManager;
import com.android.common.config.FeatureOption;
import com.android.common.util.ToastUtils;
import com.android.common.util.VibrationUtils;
import com.android.keyguardservice.KeyGuardDismissedUtils;
import com.android.launcher.BadgeProvider;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.custom.CustomizeRestrictionManager;
import com.android.launcher.filter.DeepProtectedAppsManager;
import com.android.launcher.pageindicators.PageIndicatorPressFeedbackHelper;
import com.android.launcher.rotation.ScreenRotationHelper;
import com.android.launcher.settings.FingerClearBadgeSettingsUtils;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper;
import com.android.launcher.togglebar.animation.ToggleBarAnimHelper;
import com.android.launcher.togglebar.animation.ToggleSpringAnimationManager;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusDragLayer;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.WorkspaceHelper;
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler;
import com.android.launcher3.anim.ripple.ItemsRippleAnimator;
import com.android.launcher3.card.FingerClearBadgeCardSync;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.card.TitleCardView;
import com.android.launcher3.card.groupcard.GroupCardView;
import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.dot.DotUtils;
import com.android.launcher3.dot.FingerClearBadgeDotUtilKt;
import com.android.launcher3.dot.OplusDotInfo;
import com.android.launcher3.dot.OplusFolderDotInfo;
import com.android.launcher3.folder.FlexibleFolderIcon;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.folder.OplusFolder;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.notification.NotificationListener;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.MultipleSizeGroup;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.util.IntSet;
import com.android.launcher3.util.PackageUserKey;
import com.android.launcher3.util.TouchController;
import com.android.launcher3.viewcontainer.ShortcutContainer;
import com.android.launcher3.views.BaseDragLayer;
import com.android.quickstep.util.animation.SpringAnimConstants;
import com.android.statistics.LauncherLayoutStatisticsManager;
import com.android.statistics.LayoutDockerTaskBarStatisticsManager;
import com.android.statistics.StackGroupStatisticsManager;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.LauncherBooster;
import com.oplus.compatui.FastClickUtil;
import com.oplus.quickstep.panorama.PanoramaToastManager;
import com.oplus.quickstep.panorama.PanoramaUtil;
import com.oplus.quickstep.utils.SystemBarHelper;
import com.oplus.quickstep.utils.TracePrintUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Supports scale touches across the workspace during normal or toggle bar preview state.
 */
public class OplusWorkspaceTouchController implements TouchController,
        OplusScaleGestureDetector.OnScaleGestureListener, StateManager.StateListener<LauncherState> {

    private static final String TAG = "OplusWorkspaceTouchController";
    private static final boolean DEBUG = false;
    /**
     * Damping coefficient in getScale and getScaleTransition: a gesture scale g becomes
     * -1/((g-1)*0.3-1) plus an offset, so with offset 0 a gesture scale of 0.9 gives about 0.971
     * and 0.5 gives about 0.870.
     */
    private static final float SCALE_FACTOR = 0.3f;
    private static final float NUM_NEGATIVE_ONE = -1f;
    /**
     * Multiplies the detector's scale speed before it is stored in ToggleBarManager, where
     * onScaleEnd compares it with mScaleVelocity.
     */
    private static final int INT_1000 = 1000;

    private static final float SCALE_087 = 0.87f;
    private static final float SCALE_085 = 0.85f;
    private static final float SCALE_080 = 0.8f;
    private static final float SCALE_1 = 1;
    /**
     * Factor on the toggle bar scale that sets the normal config's toNormal threshold in
     * onScaleBegin, capped at 1; a toggle bar scale of 0.85 gives 0.8925.
     */
    private static final float SCALE_TO_NORMAL_FACTOR = 1.05f;
    /**
     * Only the initial toNormal of mNormalConfig; onScaleBegin overwrites it before any onScale
     * reads it.
     */
    private static final float SCALE_MUST_RECOVERY_NORMAL = 0.95f;

    /** 累计展开过程中，diff 阈值，超过才能开始触发一键清红点*/
    private static final float SCALE_FACTOR_CLEAR_DOT = 1.1f;
    /** 累计展开超过 mCumulativeExpansionThreshold 后，触发一键清红点所需的最小缩放因子*/
    private static final float SCALE_FACTOR_CLEAR_DOT_MIN = 1.03f;
    private static final long CLEAR_BADGE_RIPPLE_REFRESH_DELAY_MS = 1200L;

    private Launcher mLauncher;
    private OplusWorkspace mWorkspace;
    private OplusScaleGestureDetector mScaleDetector;
    private int mScaleVelocity; // The speed threshold of scaling, used to determine whether to enter the ToggleBar.
    /**
     * Kept inside the current ScaleConfig's [min, max] and fed to the enter spring; onScaleBegin
     * resets it from the workspace's scaleX.
     */
    private float mActualScale = SCALE_1; // cur scale
    /**
     * Product of the per-event scale factors since onScaleBegin, except those that arrive while
     * mActualScale is pinned at a limit; getScale turns it into mActualScale.
     */
    private float mGestureScale = SCALE_1; // cur gesture scale
    /**
     * When true, leaving the toggle bar needs mActualScale to reach toNormal rather than just pass
     * toToggleBar, and no badge clearing runs.
     */
    private boolean mScaleBeginToggleBarState = false;

    /**
     * Set at each onScaleBegin and cleared by the first shrinking onScale event, so the status bar
     * is hidden at most once per gesture from here.
     */
    private boolean mShouldHideStatusBar = false;
    private ToggleSpringAnimationManager mAnimationManager = null;
    /**
     * Offset from getScaleTransition that makes getScale return the starting scale when the
     * gesture scale still equals it.
     */
    private float mScaleTransition = 0.0f;
    /**
     * Thresholds for a workspace with no open Stack: max 1, min 0.8 (reachable 0.85); toNormal and
     * toToggleBar are recomputed from the toggle bar scale in onScaleBegin.
     */
    private ScaleConfig mNormalConfig = new ScaleConfig(SCALE_1, SCALE_080, SCALE_MUST_RECOVERY_NORMAL, SCALE_085);
    /**
     * Thresholds while a Stack is open; the max 0.92 matches the 0.92 factor onScaleBegin applies
     * to the toggle bar scale, and min 0.736 gives a reachable min of 0.786.
     */
    private ScaleConfig mStackConfig = new ScaleConfig(0.92f, 0.736f, SCALE_087, SCALE_085);
    // Scale configuration, affected by whether a Stack is open or closed
    private ScaleConfig mScaleConfig = mNormalConfig;

    /**
     * Set once the toggle bar has been requested in this gesture (by onScale or by onScaleEnd's
     * fling), so animWorkspaceOnScale runs at most once; cleared on return to normal and at
     * onScaleBegin.
     */
    private boolean mReadyToToggleBarState;

    /**
     * Set by clearDot for top-level apps, folder children and shortcut containers, split into
     * number counts and notification dots; resetClearDotStateForGesture clears all six and
     * fireNotificationRefreshAfterClear does nothing unless one is set.
     */
    private boolean mIsClearAppNum = false;
    private boolean mIsClearAppDot = false;
    private boolean mIsClearFolderAppNum = false;
    private boolean mIsClearFolderAppDot = false;
    private boolean mIsClearShortCutContainerNum = false;
    private boolean mIsClearShortCutContainerDot = false;

    /**
     * Finger span when the workspace first sat at max scale while still spreading; 0 means unset,
     * and checkAndClearDot receives the current span divided by it as the cumulative ratio.
     */
    private float mSaturatedInitialSpan = 0;
    /**
     * Cumulative ratio above which the lower SCALE_FACTOR_CLEAR_DOT_MIN is enough to clear badges;
     * the 1.15 default is replaced from settings in the constructor.
     */
    private float mCumulativeExpansionThreshold = 1.15f;
    /**
     * Uptime when the current badge-clearing ripple started; handleClearRippleEnd holds the final
     * refresh until 550 ms after it.
     */
    private long mFingerClearBadgeSyncStartUptimeMs;
    /**
     * Lets fireNotificationRefreshAfterClear set the listener's first-clear mark at most once per
     * controller instance.
     */
    private boolean mIsFirst = true;

    /**
     * Reads the fling velocity and the cumulative expansion threshold once and registers for state
     * changes; mWorkspace is cached here and not reassigned anywhere else in this class.
     */
    public OplusWorkspaceTouchController(Launcher launcher) {
        mLauncher = launcher;
        mWorkspace = launcher.getWorkspace();
        mScaleDetector = new OplusScaleGestureDetector(mLauncher, this);
        ToggleBarAnimHelper.setPivotForToggleBarState(mLauncher);
        mLauncher.getStateManager().addStateListener(this);
        mScaleVelocity = launcher.getResources().getDimensionPixelSize(R.dimen.workspace_scale_fling_threshold_velocity);
        mAnimationManager = new ToggleSpringAnimationManager((com.android.launcher.Launcher) launcher);
        mCumulativeExpansionThreshold = FingerClearBadgeSettingsUtils.getClearBadgeCumulativeExpansionThreshold(mLauncher);
    }

    /**
     * Handles one scale event. A chain of guards returns false during split screen, loading,
     * arrange or unlock animations, ripples, open non-folder views and similar cases; otherwise it
     * updates mActualScale, drives the spring and may switch state. Folders may stay open, but
     * hidden and hotseat folders end the event, and an open folder keeps the spring from being
     * driven.
     */
    @Override
    public boolean onScale(OplusScaleGestureDetector detector) {

        if (mLauncher.isInSplitScreenMode()) {
            LogUtils.w(TAG, "WorkSpace onScale--, is In Split Screen Mode.");
            return false;
        }

        // Switching states only blocks scaling when the current state is neither normal nor the
        // toggle bar, so a gesture can reverse a transition between these two.
        if (mWorkspace.isSwitchingState() && mLauncher.getStateManager().getState() != LauncherState.NORMAL
                && mLauncher.getStateManager().getState() != LauncherState.TOGGLE_BAR) {
            LogUtils.w(TAG, "WorkSpace onScale-- is switching state, " +
                    "new state = " + mLauncher.getStateManager().getState());
            return false;
        }

        if (mLauncher.isWorkspaceLoading()) {
            LogUtils.w(TAG, "WorkSpace onScale-- is workspace loading.");
            return false;
        }

        if (ArrangeLayoutSpringAnimationHelper.Companion.getInstance().isAnimRunningOrBinding()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "Arrange_Layout",
                        "WorkSpace onScale-- ArrangeLayoutSpringAnimationHelper.isAnimRunningOrBinding");
            }
            return false;
        }

        // In the flexible window's ear state the toast goes through showToastOnce; every other
        // path cancels that toast.
        if (PanoramaUtil.getPanoramaWindowManager().isCurrentEarState()) {
            PanoramaToastManager.INSTANCE.showToastOnce(mLauncher, 1);
            LogUtils.d(TAG, "onScale, ear state for flexible window.");
            return false;
        }
        PanoramaToastManager.INSTANCE.cancel();

        // Don't do anything if the hidden apps folder is open
        if (DeepProtectedAppsManager.getInstance(mLauncher).isHiddenAppsFolderOpen()) {
            LogUtils.w(TAG, "WorkSpace onScale-- return as hidden apps folder is opening");
            return false;
        }

        // Don't do anything if a view is in the foreground.
        AbstractFloatingView topView = AbstractFloatingView.getTopOpenView(mLauncher);
        // Folders and Stacks may be on top; any other floating view ends the event.
        if (topView != null && !(topView instanceof Folder) && !(topView instanceof Stack)) {
            LogUtils.w(TAG, "WorkSpace onScale-- has open view! view = " + topView);
            return false;
        }

        // Use getAnyView() to make sure ToggleBar does not enter while the ItemResizeFrame is present.
        AbstractFloatingView frame = AbstractFloatingView.getAnyView(mLauncher, 33554432);
        if (frame != null) {
            LogUtils.w(TAG, "WorkSpace onScale-- ItemResizeFrame still present in DragLayer, return");
            return false;
        }

        // Wait for the unlock fly-in animation to finish
        if (KeyGuardDismissedUtils.getUnlockAnimRunning()) {
            LogUtils.w(TAG, "WorkSpace onScale-- unlock fly-in animation is running, return");
            return false;
        }

        // Don't scale while the items ripple animation is running
        if (ItemsRippleAnimator.isAnimating()) {
            LogUtils.w(TAG, "WorkSpace onScale-- items ripple animation is running, return");
            return false;
        }

        boolean isOpenFolder = topView instanceof Folder;

        if (isOpenFolder && ((Folder) topView).getInfo().itemType == Integer.MAX_VALUE) {
            LogUtils.i(TAG, "WorkSpace onScale-- Hidden folders are prohibited from entering the ToggleBar");
            return false;
        }

        if (isOpenFolder && ((Folder) topView).getInfo().container == -101) {
            LogUtils.i(TAG, "WorkSpace onScale-- Can't handle scale in hotSeat's folder");
            return false;
        }

        // The scaling flag is raised in onScaleBegin and lowered in onScaleEnd, so events arriving
        // outside a begun gesture are rejected.
        ToggleBarManager manager = ((com.android.launcher.Launcher) mLauncher).getToggleBarManager();
        boolean scaling = manager.getWorkSpaceScaling();
        if (!scaling) {
            LogUtils.i(TAG, "WorkSpace onScale-- onScale but not scaling,return");
            return false;
        }
        // Computed first but stored only in the last branch, so factors received while the scale
        // is pinned at a limit are dropped rather than accumulated.
        float tempGestureScale = mGestureScale * detector.getScaleFactor();

        // At max and still spreading, the scale stays pinned; only in normal state, with no folder
        // open and for a gesture that did not begin in the toggle bar, is the extra spread
        // measured toward badge clearing.
        if (mActualScale >= ScaleConfig.getMax(mScaleConfig) && detector.getScaleFactor() > 1f) {
            if (Folder.getOpen(mLauncher) == null && mLauncher.isInState(LauncherState.NORMAL)
                    && !mScaleBeginToggleBarState) {
                float curSpan = detector.getCurrentSpan();
                // 记录达到最大缩放时的初始 span，用于计算累计展开比例。
                if (mSaturatedInitialSpan <= 0 && curSpan > 0) {
                    mSaturatedInitialSpan = curSpan;
                }
                // Ratio of current to saturated span, for example 480 / 400 = 1.2; it stays 0
                // until a positive span has been recorded.
                float cumulativeRatio = 0f;
                if (mSaturatedInitialSpan > 0) {
                    cumulativeRatio = curSpan / mSaturatedInitialSpan;
                }
                checkAndClearDot(detector.getScaleFactor(), cumulativeRatio);
            }
            mActualScale = ScaleConfig.getMax(mScaleConfig);
        } else if (mActualScale <= ScaleConfig.getMin(mScaleConfig) && detector.getScaleFactor() < 1) {
            // At min and still pinching, the scale stays pinned and the gesture scale is left
            // unchanged.
            mActualScale = ScaleConfig.getMin(mScaleConfig);
        } else {
            // In range, or moving back from a limit: the factor is accumulated and mapped through
            // getScale. Leaving saturation clears the saved span, so a later saturation measures
            // its spread from scratch.
            mGestureScale = tempGestureScale;
            mActualScale = getScale(mGestureScale);
            // 不在清除区间
            if (mSaturatedInitialSpan > 0) {
                mSaturatedInitialSpan = 0;
            }
        }

        // Ensure the scaling step is not too large.
        if (mActualScale - mLauncher.getWorkspace().getScaleX() > 0.15) {
            // Only growth is bounded: mActualScale more than 0.15 above the view's current scaleX
            // rejects the event, while mActualScale and mGestureScale keep the new values.
            LogUtils.w(TAG, "WorkSpace onScale-- onScale step too much, return! mActualScale: " + mActualScale);
            return false;
        }

        // Only a shrinking event hides the status bar; spreading events leave it untouched.
        if (mShouldHideStatusBar && detector.getScaleFactor() < 1f) {
            SystemBarHelper.INSTANCE.hideStatusBar(mLauncher.getWindow(), false, false);
            mShouldHideStatusBar = false;
        }

        // Drive the workspace scale spring unless a folder is open
        if (!isOpenFolder) {
            mAnimationManager
                    .getEnterToggleSpringAnimScale()
                    .p(mActualScale);
        }
        // Stores the detector's speed negated and times 1000; onScaleEnd compares it with
        // mScaleVelocity to detect a fling into the toggle bar.
        manager.setScaleSpeed(-detector.getScaleSpeed() * INT_1000);
        // Judging to enter the toggle bar
        if (mActualScale <= ScaleConfig.getToToggleBar(mScaleConfig) || mActualScale < ScaleConfig.getReachableMinScale(mScaleConfig)) {
            // After onScaleBegin with a toggle bar scale of 0.85, the normal config trips at 0.85
            // or below (its reachable min is also 0.85); the stack config trips at 0.782 or below
            // its toToggleBar, or below its reachable min of 0.786.
            if (mLauncher.isInState(LauncherState.NORMAL)) {
                LauncherAssetManager.getInstance(mLauncher).reloadCategoryMapIfNeeded(mLauncher);
                // The flag limits animWorkspaceOnScale to one call per gesture; zeroing the speed
                // keeps onScaleEnd from also treating the release as a fling.
                if (!mReadyToToggleBarState) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "WorkSpace onScale-- ReadyToToggleBarState mActualScale = " + mActualScale + " mScaleConfig = " + mScaleConfig);
                    }
                    mReadyToToggleBarState = true;
                    manager.setScaleSpeed(0f);
                    animWorkspaceOnScale();
                }
                // Reached only when the launcher is back in normal, for example after this gesture
                // left the toggle bar below; clearing the flag lets any later spread leave the
                // toggle bar as soon as toToggleBar is passed.
                mScaleBeginToggleBarState = false;
            }
        } else if (isTogglePreView() && mActualScale > ScaleConfig.getToToggleBar(mScaleConfig)) {
            // Determine whether to go back from ToggleBar to the normal state
            if (!mScaleBeginToggleBarState
                    || (mScaleBeginToggleBarState
                    && mActualScale >= ScaleConfig.getToNormal(mScaleConfig))) {
                // A gesture begun outside the toggle bar returns to normal as soon as the scale
                // passes toToggleBar; one begun inside must reach toNormal, which is 0.8925 for a
                // toggle bar scale of 0.85.
                LogUtils.e(TAG, "WorkSpace onScale-- mActualScale = " + mActualScale + " mScaleBeginToggleBarState: " + mScaleBeginToggleBarState);
                mReadyToToggleBarState = false;
                LauncherBooster.getGpu().notifyORMSAnimationEditModeOpenOrClose(400);
                mLauncher.getStateManager().goToState(LauncherState.NORMAL);
                VibrationUtils.vibrate(mLauncher, 69, 50L);
            }
        }

        return true;
    }

    /**
     * Prepares a gesture: recomputes both configs' thresholds from the toggle bar's workspace
     * scale, refuses to start when customization is disabled or a tablet rotation or arrange
     * animation runs, then syncs animation scales with the views, stops competing animations and
     * seeds the state onScale and onScaleEnd read. The thresholds are updated even when it then
     * returns false.
     */
    @Override
    public boolean onScaleBegin(OplusScaleGestureDetector detector) {
        // Update the scale configs from the toggle bar's workspace scale
        float toggleBarScale = LauncherState.TOGGLE_BAR.getWorkspaceScaleAndTranslation(mLauncher).scale;
        float toggleBarScaleForStack = toggleBarScale * 0.92f; // In toggle bar, if Stack is open, the scale of mStack
        // Stack toNormal is 5% above the stack toggle bar scale, capped at the stack max of 0.92;
        // a toggle bar scale of 0.85 gives 0.782 * 1.05 ≈ 0.821.
        float toNormalScaleForStack = Math.min(toggleBarScaleForStack * 1.05f, ScaleConfig.getMax(mStackConfig));
        float scaleMax = Math.min(toggleBarScale * SCALE_TO_NORMAL_FACTOR, 1f); // Add some redundancy
        // Only toNormal and toToggleBar change here; max, min and reachableMinScale keep their
        // constructor values.
        mNormalConfig.setToNormal(scaleMax).setToToggleBar(toggleBarScale);
        mStackConfig.setToNormal(toNormalScaleForStack).setToToggleBar(toggleBarScaleForStack);

        if (CustomizeRestrictionManager.isCustomizeLongPressLauncherDisabled(mLauncher.getApplicationContext())) {
            LogUtils.d(TAG, "onScaleBegin -- Customized disabled!");
            return false;
        }
        if (ScreenRotationHelper.isTableSupportSeamlessRotation()
                && TracePrintUtil.isWorkspaceAnimating(TracePrintUtil.Type.TABLET_ROTATION_ANIMATION.getId())) {
            LogUtils.d(TAG, "onScaleBegin --is rotation animating! return false");
            return false;
        }

        // Arrange layout is at binding.
        if (ArrangeLayoutSpringAnimationHelper.Companion.getInstance().isAnimRunningOrBinding()) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "Arrange_Layout",
                        "onScaleBegin -- ArrangeLayoutSpringAnimationHelper.isAnimRunningOrBinding");
            }
            return false;
        }

        // A MultipleSizeGroup still animating closed has its animations cancelled and is closed
        // without animation before scaling starts.
        AbstractFloatingView group = AbstractFloatingView.getAnyView(mLauncher, 67108865);
        if (group != null && group instanceof MultipleSizeGroup) {
            if (((MultipleSizeGroup)group).isAnimateClosing()) {
                ((MultipleSizeGroup)group).cancelRunningAnimations();
                ((MultipleSizeGroup)group).close(false);
            }
        }

        // Stack is open
        if (Stack.isAnyStackOpen()) {
            // The config is chosen once per gesture; opening or closing a Stack mid-gesture does
            // not switch it.
            mScaleConfig = mStackConfig;
        } else {
            mScaleConfig = mNormalConfig;
        }
        // Sync the animation scale with the current view scale.
        mWorkspace.getAnimationImpl().setScaleWithoutAnim(
                mWorkspace.getScaleY(),
                128
        );
        // The page indicator's animation scale is synced from its own view scale, as the
        // workspace's was.
        mWorkspace.getPageIndicator().getAnimationImpl().setScaleWithoutAnim(
                mWorkspace.getPageIndicator().getScaleY(),
                128
        );

        // Sync the hotseat scale.
        ((OplusHotseat) mWorkspace.getHotseat()).getAnimationImpl().setScaleWithoutAnim(
                mWorkspace.getHotseat().getScaleY(),
                128);

        // A bottom search box, when present, is set to scale around its own pivot like the hotseat
        // and page indicator.
        if (BottomSearchManager.hasOplusBottomSearchBoxView(mLauncher)) {
            mWorkspace.setPivotToScaleWithSelf((BottomSearchManager.INSTANCE.getBottomView()));
        }

        // Scale the hotseat around its own pivot.
        mWorkspace.setPivotToScaleWithSelf(mLauncher.getHotseat());

        // End any running drag or shortcut animation so it does not interfere with scaling.
        OplusDragLayer dragLayer = mLauncher.getDragLayer();
        // At most one is ended: a running drag animation (unless it is the stack-create animation)
        // takes precedence over a running shortcut smooth animation.
        if (dragLayer != null) {
            if (dragLayer.getDragAnim() != null
                    && dragLayer.getDragAnim().isRunning()
                    && !dragLayer.isStackCreateAnim()) {
                dragLayer.getDragAnim().end();
            } else if (dragLayer.getShortcutSmoothAnimationManager() != null
                    && dragLayer.getShortcutSmoothAnimationManager().isAnimating()) {
                dragLayer.getShortcutSmoothAnimationManager().endAnim();
            }
        }
        // Both springs are stopped and their force arguments reset before onScale starts driving
        // the enter spring again.
        mAnimationManager.getEnterToggleSpringAnimScale().c();
        mAnimationManager.getStartRecoverScaleSpring().c();
        mAnimationManager.setSpringForceArgs(0.15f, 0.15f);
        // A pending long press on the current page and any pull-down in progress are cancelled so
        // they do not compete with the pinch.
        mWorkspace.cancelCurrentPageLongPress();
        if (mLauncher instanceof com.android.launcher.Launcher) {
            ((com.android.launcher.Launcher) mLauncher).getPullDownDetectController().pullCancel();
        }

        // Both scales start at the workspace's scaleX and the offset makes getScale return that
        // same value: from 1 the offset is 0, from 0.85 it is 1/(-0.045-1)+0.85 ≈ -0.107.
        mGestureScale = mLauncher.getWorkspace().getScaleX();
        mActualScale = mLauncher.getWorkspace().getScaleX();
        mScaleTransition = getScaleTransition(mGestureScale);
        ((com.android.launcher.Launcher) mLauncher).getToggleBarManager().setWorkSpaceScaling(true);
        mWorkspace.setPivotToScaleWithSelf(mWorkspace.getPageIndicator());
        // Captured once here; onScale uses it to choose the threshold for returning to normal and
        // to skip badge clearing.
        mScaleBeginToggleBarState = isTogglePreView();
        mReadyToToggleBarState = false;

        // Clears any saturated span left from the previous gesture.
        mSaturatedInitialSpan = 0;
        // Only the visible pages show their content while scaling.
        final int pageCount = mWorkspace.getChildCount();
        final IntSet visibleNumberSet = mWorkspace.getVisiblePageIndices();
        for (int i = 0; i < pageCount; i++) {
            final CellLayout cellLayout = (CellLayout) mWorkspace.getChildAt(i);
            if (cellLayout != null) {
                // Pages outside the visible set get their shortcuts and widgets hidden with alpha
                // 0; visible pages are set back to 1.
                float alpha = visibleNumberSet.contains(i) ? 1.0f : 0.0f;
                cellLayout.getShortcutsAndWidgets().setAlpha(alpha);
            }
        }

        ((com.android.launcher.Launcher) mLauncher).getToggleBarManager().setScaleSpeed(0f);
        // Consumed by the first shrinking onScale event.
        mShouldHideStatusBar = true;

        if (LogUtils.isLoggableInfo()) {
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("WorkSpace onScaleBegin-- mActualScale = ");
            logBuilder.append(mActualScale);
            logBuilder.append(" targetScale = ");
            logBuilder.append(toggleBarScale);
            logBuilder.append(" mScaleConfig = ");
            logBuilder.append(mScaleConfig);
            LogUtils.i(TAG, logBuilder.toString());
        }
        return true;
    }

    /**
     * Finishes a gesture: lowers the scaling flag, picks a resting scale, and either flings into
     * the toggle bar when the last stored speed beats mScaleVelocity or springs back to the
     * resting scale.
     */
    @Override
    public void onScaleEnd(OplusScaleGestureDetector detector) {
        ToggleBarManager toggleBarManager = ((com.android.launcher.Launcher) mLauncher).getToggleBarManager();
        toggleBarManager.setWorkSpaceScaling(false);

        float targetScale;
        float recoverPos = ScaleConfig.getMax(mScaleConfig);
        float toggleBarScale;
        // With the stack config the toggle bar scale is its toToggleBar (the state's scale times
        // 0.92); otherwise it is the state's own workspace scale.
        if (!mScaleConfig.equals(mStackConfig)) {
            toggleBarScale = LauncherState.TOGGLE_BAR.getWorkspaceScaleAndTranslation(mLauncher).scale;
        } else {
            toggleBarScale = ScaleConfig.getToToggleBar(mScaleConfig);
        }

        // The resting scale is the toggle bar scale in toggle or page preview, else the config max
        // (1, or 0.92 with a Stack open); outside the preview the manager's state stack is also
        // cleared.
        if (isTogglePreView()) {
            recoverPos = toggleBarScale;
        } else {
            toggleBarManager.clearStateStack();
        }

        // ToggleBar 最大缩放比例限制
        if ((mLauncher.getWorkspace() != null)
                && (mLauncher.getWorkspace().getScaleX() < toggleBarScale)
                && (mLauncher.getStateManager() != null)
                && (mLauncher.getStateManager().getCurrentStableState() == LauncherState.TOGGLE_BAR)
                && (mLauncher.getStateManager().getState() == LauncherState.OVERVIEW)) {
            // When the stable state is the toggle bar but the current state is overview and the
            // workspace has shrunk below the toggle bar scale, the spring brings it back up to the
            // toggle bar scale.
            recoverPos = toggleBarScale;
            LogUtils.i(TAG, "set workspace scale, mActualScale= " + mLauncher.getWorkspace().getScaleX()
                    + " recoverPos= " + toggleBarScale + " state= " + mLauncher.getStateManager().toString());
        }

        Runnable recoverRunnable = null;
        // A fast release in normal state that has not already entered the toggle bar enters it
        // with a spring, hides the status bar and vibrates; with a folder open the enter spring
        // also gets u().
        if (!mReadyToToggleBarState
                && mLauncher.isInState(LauncherState.NORMAL)
                && toggleBarManager.getScaleSpeed() > mScaleVelocity) {
            targetScale = toggleBarScale;
            mReadyToToggleBarState = true;
            mAnimationManager.enterToggleStateWithSpring(
                    0.5f,
                    0.4f,
                    targetScale
            );
            SystemBarHelper.INSTANCE.hideStatusBar(mLauncher.getWindow(), false, false);
            VibrationUtils.vibrate(mLauncher, 69);
            if (AbstractFloatingView.getOpenFolder(mLauncher) != null) {
                mAnimationManager
                        .getEnterToggleSpringAnimScale()
                        .u();
            }
        } else {
            // Otherwise the recover spring targets the resting scale; ItemsRippleAnimator may keep
            // the runnable until its ripple ends, and when it returns false the recovery runs
            // right away.
            targetScale = recoverPos;
            final float finalTargetScale = targetScale;
            recoverRunnable = () -> {
                recoverScaleAfterEnd(this, finalTargetScale);
            };
            if (!ItemsRippleAnimator.deferPinchRecoverUntilRippleEnds(recoverRunnable)) {
                recoverRunnable.run();
            }
        }

        PageIndicatorPressFeedbackHelper pressFeedbackHelper = mWorkspace.getPageIndicator().getPressFeedbackHelper();
        if (pressFeedbackHelper != null && pressFeedbackHelper.isPressingAnim()) {
            LogUtils.i(TAG, "onScaleEnd cancelPressAnimation, pressFeedbackHelper prevent" +
                    " PageIndicator updatePivot if isPressingAnim");
            pressFeedbackHelper.cancelPressAnimation();
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "WorkSpace onScaleEnd-- mActualScale= " + mActualScale + " recoverPos= " + recoverPos);
        }
        // Resets the saturated span so the next gesture's cumulative ratio starts from zero.
        mSaturatedInitialSpan = 0;
    }

    /**
     * Static bridge used by the recovery lambda; it only forwards to recoverScaleAfterEndInternal.
     */
    private static void recoverScaleAfterEnd(
            OplusWorkspaceTouchController controller,
            float targetScale
    ) {
        controller.recoverScaleAfterEndInternal(targetScale);
    }

    /**
     * Skipped if the launcher reached all apps meanwhile, which matters when the call was deferred
     * until a ripple ended. The enter spring is stopped and the page indicator and bottom search
     * are synced to the workspace before the recover spring starts toward targetScale.
     */
    private void recoverScaleAfterEndInternal(float targetScale) {
        if (mLauncher.isInState(LauncherState.ALL_APPS)) return;

        mAnimationManager.getEnterToggleSpringAnimScale().c();
        mAnimationManager.syncPageIndicatorWithWorkspace();
        mAnimationManager.syncBottomSearchWithWorkspace();
        mAnimationManager
                .getStartRecoverScaleSpring()
                .p(targetScale);
        if (AbstractFloatingView.getOpenFolder(mLauncher) != null) {
            mAnimationManager
                    .getStartRecoverScaleSpring()
                    .u();
        }
    }

    /**
     * Claims the touch stream once a pinch is in progress. Two-pointer events are fed only while
     * the workspace is not handling touch itself and the launcher is in normal or a preview state.
     */
    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (ev == null) return false;
        // Handle multi-touch.
        if (ev.getPointerCount() == 2 && !mWorkspace.isHandlingTouch()
                && (isTogglePreView() || mLauncher.isInState(LauncherState.NORMAL))) {
            mScaleDetector.onTouchEvent(ev);
            if (mScaleDetector.isInProgress()) {
                LogUtils.i(TAG, "onControllerInterceptTouchEvent: mScaleDetector.isInProgress");
                return true;
            }
        }

        // Forward up/cancel to the scale detector so an in-progress scale can finish.
        int action = ev.getAction();
        // An event fed above that leaves the detector in progress has already returned true, so no
        // event reaches the detector twice.
        if ((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
                && mScaleDetector.isInProgress()) {
            mScaleDetector.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * Same routing as onControllerInterceptTouchEvent, for the events delivered after this
     * controller has intercepted.
     */
    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        if (ev == null) return false;
        // Handle multi-touch.
        if (ev.getPointerCount() == 2 && !mWorkspace.isHandlingTouch()
                && (isTogglePreView() || mLauncher.isInState(LauncherState.NORMAL))) {
            mScaleDetector.onTouchEvent(ev);
            if (mScaleDetector.isInProgress()) {
                LogUtils.i(TAG, "onControllerTouchEvent: mScaleDetector.isInProgress");
                return true;
            }
        }

        // Forward up/cancel to the scale detector so an in-progress scale can finish.
        int action = ev.getAction();
        if ((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
                && mScaleDetector.isInProgress()) {
            mScaleDetector.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * Moves the launcher from normal into the toggle bar: reloads the asset category map, ends a
     * running app transition, records statistics, hides the status bar and vibrates. With folder
     * content recommendation enabled, a paused launcher with an open folder stays where it is.
     */
    private void animWorkspaceOnScale() {
        if (!mLauncher.isInState(LauncherState.NORMAL)) return;
        LauncherAssetManager.getInstance(mLauncher).reloadCategoryMapIfNeeded(mLauncher);
        if (FeatureOption.getSIsSupportFolderContentRecommend()) {
            boolean isPausedState = mLauncher.isPaused();
            if (isPausedState && AbstractFloatingView.getOpenFolder(mLauncher) != null) {
                LogUtils.d(TAG, "animWorkspaceOnScale -- open recommend folder so not go to toggle_bar!!!");
                return;
            }
        }
        if (mLauncher.isOplusLauncher()) {
            ((com.android.launcher.Launcher) mLauncher).getAppTransitionManager()
                    .endAppTransition(SpringAnimConstants.ReasonEndTransition.LAUNCHER_STATE_CHANGE, false, null);
        }
        // An open Stack outside the toggle bar state is recorded as a stack edit opened by
        // two-finger kneading.
        if (Stack.getOpen(mLauncher) != null && !StackUtils.ToggleBar.isToggleBarState()) {
            StackGroupStatisticsManager.INSTANCE.statsOpenStackEdit(Stack.OpenStackType.DOUBLE_FINGER_KNEADING.getDescription());
        }
        mLauncher.getStateManager().goToState(LauncherState.TOGGLE_BAR);
        SystemBarHelper.INSTANCE.hideStatusBar(mLauncher.getWindow(), false, false);
        VibrationUtils.vibrate(mLauncher, 69);
        LayoutDockerTaskBarStatisticsManager.getInstance().statsEnterToggleBarState("scale", "0");
    }

    /**
     * 双指张开达到阈值时，以波纹动画清除桌面图标的数字与小红点。
     */
    private void checkAndClearDot(float scaleFactor, float cumulativeRatio) {
        // Starts the badge-clearing ripple once the spread past max scale is large enough; it runs
        // only with the finger-clear setting on and is called on each qualifying onScale event.
        if (!LauncherSettingsUtils.isFingerClearDot(mLauncher)) {
            LogUtils.i(TAG, "clearDot settings is close return");
            return;
        }
        float threshold = mCumulativeExpansionThreshold;
        // Below the cumulative threshold the factor must reach 1.1, above it only 1.03. With a
        // threshold of 1.15, a factor of 1.05 passes at ratio 1.2 and is rejected at ratio 1.1,
        // while a factor of 1.12 passes at either ratio.
        if (scaleFactor < SCALE_FACTOR_CLEAR_DOT && cumulativeRatio < threshold
                || cumulativeRatio >= threshold && scaleFactor < SCALE_FACTOR_CLEAR_DOT_MIN) {
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.i(TAG, "clearDot scaleFactor=" + scaleFactor + " cumulativeRatio=" + cumulativeRatio + " threshold=" + threshold + " return");
            }
            return;
        }
        // Since onScale keeps calling this while saturated, the fast-click check and the ripple
        // check below keep one pinch from starting several ripples.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        List<ClearBadgeTarget> clearTargets = new ArrayList<>();
        // Targets are collected from every workspace and hotseat cell layout before anything is
        // cleared.
        CellLayout[] cellLayouts = mWorkspace.getWorkspaceAndHotseatCellLayouts();
        for (CellLayout cellLayout : cellLayouts) {
            if (cellLayout == null) {
                continue;
            }
            collectClearBadgeTargets(cellLayout, clearTargets);
        }
        boolean useSilentRipple = false;
        // With nothing to clear, a setting decides whether to stop here or play the ripple with no
        // targets.
        if (clearTargets.isEmpty()) {
            if (FingerClearBadgeSettingsUtils.isFingerClearBadgeRippleRequireClearableBadges(mLauncher)) {
                return;
            }
            // 空桌面：仍播放波纹反馈，各图标内部无可用 target，不执行清除。
            useSilentRipple = true;
        }
        if (ItemsRippleAnimator.isAnimating()) {
            LogUtils.i(TAG, "clearDot skip: ItemsRippleAnimator is animating");
            return;
        }
        // Flags and card sync state are reset per ripple, and the start time is recorded for
        // handleClearRippleEnd's 550 ms wait.
        resetClearDotStateForGesture();
        mFingerClearBadgeSyncStartUptimeMs = SystemClock.uptimeMillis();
        final int badgeTimingMode = FingerClearBadgeSettingsUtils.getFingerClearBadgeRippleBadgeTimingMode(mLauncher);

        final Set<View> activeIcons = new HashSet<>();
        HashMap<View, Runnable> startMap = null;
        // Timing mode 2 starts every target's badge sequence at once and passes no start map; any
        // other mode hands the ripple a map from each ripple view to a runnable that starts its
        // sequence and records the view in activeIcons.
        if (badgeTimingMode == 2) {
            for (final ClearBadgeTarget target : clearTargets) {
                activeIcons.add(target.rippleView);
                FingerClearBadgeAnimHelper.startFingerClearBadgeSequence(target.rippleView, () -> {
                    runClearBadgeDataForTarget(target);
                });
            }
        } else {
            startMap = new HashMap<>();
            for (final ClearBadgeTarget target : clearTargets) {
                final Runnable startRunnable = () -> {
                    activeIcons.add(target.rippleView);
                    FingerClearBadgeAnimHelper.startFingerClearBadgeSequence(target.rippleView, () -> {
                        runClearBadgeDataForTarget(target);
                    });
                };
                startMap.put(target.rippleView, startRunnable);
            }
        }
        int[] location = new int[2];
        mLauncher.getDragLayer().getLocationOnScreen(location);
        // The ripple's focal point is the detector's focus offset by the drag layer's position on
        // screen.
        int focalX = location[0] + Math.round(mScaleDetector.getFocusX());
        int focalY = location[1] + Math.round(mScaleDetector.getFocusY());
        final boolean useSilentRippleFinal = useSilentRipple;
        // A silent ripple only logs the flags; otherwise handleClearRippleEnd runs after the
        // configured delay, or at once when that delay is zero or negative.
        Runnable onRippleEnd = () -> {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "doClearBadgeFocalRippling onRippleEnd start");
            }
            if (useSilentRippleFinal) {
                logClearDotFlags();
                return;
            }
            long delayClearMs = FingerClearBadgeSettingsUtils.getClearBadgeOffWaveClearDelayMs(mLauncher);
            Runnable searchRepeatRunnable = () -> handleClearRippleEnd(badgeTimingMode, clearTargets, activeIcons);
            if (delayClearMs <= 0L) {
                searchRepeatRunnable.run();
            } else {
                mLauncher.getDragLayer().postDelayed(searchRepeatRunnable, delayClearMs);
            }
        };
        // Resets the saturated span, so further spreading in the same gesture must build a new
        // cumulative ratio.
        mSaturatedInitialSpan = 0;
        ItemsRippleAnimator.doClearBadgeFocalRippling(focalX, focalY, startMap, onRippleEnd);
    }

    /**
     * 清除桌面上所有图标的数字与小红点。
     * @return 是否清除了任何角标
     */
    public static boolean clearAllAppDots(com.android.launcher3.Launcher launcher) {
        // Finds the controller registered on the drag layer and delegates to
        // clearAllAppDotsInternal; returns false when the launcher is null or destroyed or no
        // controller is registered.
        if (launcher == null || launcher.isDestroyed()) {
            LogUtils.e(TAG, "clearAllAppDots: launcher is null or destroyed");
            return false;
        }

        BaseDragLayer<?> dragLayer = launcher.getDragLayer();
        if (dragLayer != null) {
            OplusWorkspaceTouchController controller = dragLayer.findTouchController(
                    OplusWorkspaceTouchController.class);
            if (controller != null) {
                return controller.clearAllAppDotsInternal();
            }
        }

        LogUtils.e(TAG, "clearAllAppDots: OplusWorkspaceTouchController not found");
        return false;
    }

    /**
     * Clears every badge at once without a ripple: card proxies are told to hide their badges,
     * every other target's data is cleared directly, then suggest-card data is flushed and a
     * non-gesture refresh fires if any flag was set. Returns true when a flag was set or any card
     * proxy was notified.
     */
    private boolean clearAllAppDotsInternal() {
        if (mWorkspace == null) {
            LogUtils.e(TAG, "clearAllAppDots: workspace is null");
            return false;
        }

        resetClearDotStateForGesture();

        // 先扫描并分离物理/代理 badge，再 clear，避免 hide 后 hasClearableDesktopBadge 失效。
        List<ClearBadgeTarget> clearTargets = new ArrayList<>();
        CellLayout[] cellLayouts = mWorkspace.getWorkspaceAndHotseatCellLayouts();
        if (cellLayouts == null) {
            LogUtils.e(TAG, "clearAllAppDots: cellLayouts is null");
            return false;
        }
        for (CellLayout cellLayout : cellLayouts) {
            if (cellLayout == null) {
                continue;
            }
            collectClearBadgeTargets(cellLayout, clearTargets);
        }

        if (clearTargets.isEmpty()) {
            LogUtils.i(TAG, "clearAllAppDots: no clearable targets");
            return false;
        }

        boolean hasCardBadgeProxy = false;
        for (ClearBadgeTarget target : clearTargets) {
            if (target.isCardBadgeProxy) {
                notifyCardProxyBadgesHide(target);
                hasCardBadgeProxy = true;
            } else {
                runClearBadgeDataForTarget(target);
            }
        }

        FingerClearBadgeCardSync.flushSuggestCardBadgeDataClear(mLauncher);
        logClearDotFlags();
        boolean needRefresh = mIsClearAppNum || mIsClearAppDot || mIsClearFolderAppNum
                || mIsClearFolderAppDot || mIsClearShortCutContainerNum || mIsClearShortCutContainerDot;
        DualBoolLogHelper.log(
                "clearAllAppDots needRefresh=", needRefresh,
                ", hasCardBadgeProxy=", hasCardBadgeProxy,
                TAG
        );
        if (needRefresh) {
            fireNotificationRefreshAfterClear(false);
        }
        return needRefresh || hasCardBadgeProxy;
    }

    /**
     * Resets FingerClearBadgeCardSync along with the six flags; both clearing paths call it before
     * clearing any target.
     */
    private void resetClearDotStateForGesture() {
        mIsClearAppNum = false;
        mIsClearAppDot = false;
        mIsClearFolderAppNum = false;
        mIsClearFolderAppDot = false;
        mIsClearShortCutContainerNum = false;
        mIsClearShortCutContainerDot = false;
        FingerClearBadgeCardSync.reset();
    }

    /**
     * Final step of a timing mode 2 ripple: flushes suggest-card clears, logs the flags and fires
     * a gesture refresh, which also needs the launcher resumed.
     */
    private void runGestureClearDot() {
        FingerClearBadgeCardSync.flushSuggestCardBadgeDataClear(mLauncher);
        logClearDotFlags();
        fireNotificationRefreshAfterClear(true);
    }

    /**
     * Final step for the other timing modes, run from handleClearRippleEnd; it performs the same
     * flush, log and gesture refresh.
     */
    private void runDeferredClearDot() {
        FingerClearBadgeCardSync.flushSuggestCardBadgeDataClear(mLauncher);
        logClearDotFlags();
        fireNotificationRefreshAfterClear(true);
    }

    /**
     * Folder targets go to clearFlexibleFolderBadges, ordinary targets to clearDot with top-level
     * flags, and card proxy targets are skipped here.
     */
    private void runClearBadgeDataForTarget(ClearBadgeTarget target) {
        if (target.isFolder) {
            clearFlexibleFolderBadges((FlexibleFolderIcon) target.itemView);
        } else if (!target.isCardBadgeProxy) {
            clearDot(target.itemInfo, target.itemView, false);
        }
    }

    private void logClearDotFlags() {
        // The flags are combined here only for the log line.
        boolean needRefresh = mIsClearAppNum || mIsClearAppDot || mIsClearFolderAppNum
                || mIsClearFolderAppDot || mIsClearShortCutContainerNum || mIsClearShortCutContainerDot;
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                    TAG,
                    "clearDot needRefresh=" + needRefresh
                            + ",mIsClearAppNum=" + mIsClearAppNum
                            + ",mIsClearAppDot=" + mIsClearAppDot
                            + ",mIsClearFolderAppNum=" + mIsClearFolderAppNum
                            + ",mIsClearFolderAppDot=" + mIsClearFolderAppDot
                            + ",mIsClearShortCutContainerNum=" + mIsClearShortCutContainerNum
                            + ",mIsClearShortCutContainerDot=" + mIsClearShortCutContainerDot
            );
        }
    }

    private boolean isTogglePreView() {
        // Page preview counts as a preview state together with the toggle bar.
        return mLauncher.isInState(LauncherState.TOGGLE_BAR) || mLauncher.isInState(LauncherState.PAGE_PREVIEW);
    }

    /**
     * 效果 damping 有缩放因子作用，所以实际的scale需要求倒数获取，scale和效果曲线刚好成反比
     **/
    private float getScaleTransition(float scaleFactor) {
        // Chosen so that getScale(s) returns s: for s = 0.9 the denominator is (0.9-1)*0.3-1 =
        // -1.03, so the offset is 1/-1.03 + 0.9 ≈ -0.071.
        return (SCALE_1 / ((scaleFactor - SCALE_1) * SCALE_FACTOR - SCALE_1) + scaleFactor);
    }

    private float getScale(float scaleFactor) {
        // From a start of 1 (offset 0), gesture scale 0.5 gives 1/1.15 ≈ 0.870 and 0.1 gives about
        // 0.787, clamped to the min 0.8; 1.2 gives 1/0.94 ≈ 1.064, clamped to the max 1.
        float scale = NUM_NEGATIVE_ONE / ((scaleFactor - SCALE_1) * SCALE_FACTOR - SCALE_1) + mScaleTransition;
        float min = ScaleConfig.getMin(mScaleConfig);
        scale = Math.max(scale, min);
        float max = ScaleConfig.getMax(mScaleConfig);
        scale = Math.min(scale, max);
        return scale;
    }

    /**
     * 缩放配置：
     * 1. max / min：缩放范围
     * 2. reachableMinScale：可到达的最小缩放值（min 加缓冲）
     * 3. toNormal：从 ToggleBar 恢复为正常状态的临界值
     * 4. toToggleBar：进入 ToggleBar 的临界值
     */
    public static class ScaleConfig {
        /**
         * Gap between min and reachableMinScale; min 0.8 gives a reachable min of 0.85.
         */
        private static final float scaleBuffer = 0.05f;
        private float min, max, reachableMinScale, toNormal, toToggleBar;

        public ScaleConfig(float max, float min, float toNormal, float toToggleBar) {
            this.max = max;
            this.min = min;
            // Add a buffer above min.
            this.reachableMinScale = min + scaleBuffer;
            this.toNormal = toNormal;
            this.toToggleBar = toToggleBar;
        }

        public static float getMax(ScaleConfig scaleConfig) {
            return scaleConfig.max;
        }

        public static float getMin(ScaleConfig scaleConfig) {
            return scaleConfig.min;
        }

        public static float getReachableMinScale(ScaleConfig scaleConfig) {
            return scaleConfig.reachableMinScale;
        }

        public static float getToNormal(ScaleConfig scaleConfig) {
            return scaleConfig.toNormal;
        }

        public static float getToToggleBar(ScaleConfig scaleConfig) {
            return scaleConfig.toToggleBar;
        }

        /**
         * Setters return this so onScaleBegin can chain them; only setMin also moves
         * reachableMinScale.
         */
        public ScaleConfig setMax(float max) {
            this.max = max;
            return this;
        }

        public ScaleConfig setMin(float min) {
            this.min = min;
            this.reachableMinScale = min + scaleBuffer;
            return this;
        }

        public ScaleConfig setToNormal(float toNormal) {
            this.toNormal = toNormal;
            return this;
        }

        public ScaleConfig setToToggleBar(float toToggleBar) {
            this.toToggleBar = toToggleBar;
            return this;
        }

        /**
         * Locale.US keeps the decimal separator a dot on any device locale; thresholds print with
         * three decimals, limits with two.
         */
        @Override
        public String toString() {
            return String.format(Locale.US,
                    "ScaleConfig{max=%.2f, min=%.2f, reachableMinScale=%.2f, toNormal=%.3f, toToggleBar=%.3f}",
                    max, min, reachableMinScale, toNormal, toToggleBar);
        }
    }

    /**
     * Clears one item's badge data and records it in the flags, using folder flags when
     * isClearFolder is set. Two item types read the launcher's dot info for the item; another
     * reads the dot info of a ShortcutContainer's application child. A positive number count with
     * badge type 1 is zeroed and cleared in BadgeProvider, and badge type 2 with notifications
     * becomes type 3; both cases add the item to the clear dot list and notify suggest cards.
     */
    private void clearDot(ItemInfo iteminfo, View childView, boolean isClearFolder) {
        DotInfo dotInfo;
        if (iteminfo.itemType == 0 || iteminfo.itemType == 202) {
            // ensure app dots info belong to specific user
            dotInfo = mLauncher.getDotInfoForItem(iteminfo);

            if (dotInfo != null && dotInfo.getNumberCount() > 0 && dotInfo.getBadgeType() == 1
                    && (dotInfo instanceof OplusDotInfo)) {
                OplusDotInfo oplusDotInfo = (OplusDotInfo) dotInfo;
                oplusDotInfo.setNumberCount(0);
                BadgeProvider.clearBadgeCount(mLauncher, iteminfo.getTargetPackage(), iteminfo.user);
                if (isClearFolder) {
                    mIsClearFolderAppNum = true;
                } else {
                    mIsClearAppNum = true;
                }

                DotUtils.setClearDotList(mLauncher, iteminfo);
                recordFingerClearBadgeForCard(iteminfo);
            }

            if (dotInfo != null && dotInfo.getBadgeType() == 2 && (dotInfo instanceof OplusDotInfo)) {
                OplusDotInfo oplusDotInfo = (OplusDotInfo) dotInfo;
                int mNotificationCount = oplusDotInfo.getNotificationCount();
                if (mNotificationCount > 0) {
                    oplusDotInfo.setBadgeType(3);

                    DotUtils.setClearDotList(mLauncher, iteminfo);
                    recordFingerClearBadgeForCard(iteminfo);
                    if (isClearFolder) {
                        mIsClearFolderAppDot = true;
                    } else {
                        mIsClearAppDot = true;
                    }
                }
            }
        }
        // Checked separately rather than as an else branch of the type test above.
        if (iteminfo.itemType == 225) {
            if (childView instanceof ShortcutContainer container) {
                if (container.getApplicationChild() != null) {
                    dotInfo = container.getApplicationChild().mDotInfo;
                    if (dotInfo != null && dotInfo.getNumberCount() > 0 && dotInfo.getBadgeType() == 1 && (dotInfo instanceof OplusDotInfo)) {
                        OplusDotInfo oplusDotInfo = (OplusDotInfo) dotInfo;
                        oplusDotInfo.setNumberCount(0);
                        BadgeProvider.clearBadgeCount(mLauncher, iteminfo.getTargetPackage(), iteminfo.user);
                        mIsClearShortCutContainerNum = true;

                        DotUtils.setClearDotList(mLauncher, iteminfo);
                        recordFingerClearBadgeForCard(iteminfo);
                    }

                    if (dotInfo != null && dotInfo.getNotificationCount() > 0 && dotInfo.getBadgeType() == 2 && (dotInfo instanceof OplusDotInfo)) {
                        OplusDotInfo oplusDotInfo = (OplusDotInfo) dotInfo;
                        oplusDotInfo.setBadgeType(3);

                        DotUtils.setClearDotList(mLauncher, iteminfo);
                        recordFingerClearBadgeForCard(iteminfo);
                        mIsClearShortCutContainerDot = true;
                    }
                }
            }
        }
    }


    /**
     * 通知推荐卡片该应用的角标已被清除。
     */
    private void recordFingerClearBadgeForCard(ItemInfo clearedItemInfo) {
        // Notifies suggest cards keyed by the cleared item's package and user.
        FingerClearBadgeCardSync.notifyBadgeClearedToSuggestCards(
                PackageUserKey.fromItemInfo(clearedItemInfo));
    }

    /**
     * Refreshes notifications after clearing, but only when some flag is set and the launcher is
     * not destroyed. Gesture calls also need the launcher resumed, set the first-clear mark once,
     * show a toast and count a two-finger clear; that count is taken even when no listener is
     * connected.
     */
    private void fireNotificationRefreshAfterClear(boolean isClearDotFromGesture) {
        if (!mIsClearAppNum && !mIsClearAppDot && !mIsClearFolderAppNum && !mIsClearFolderAppDot
                && !mIsClearShortCutContainerNum && !mIsClearShortCutContainerDot) {
            return;
        }
        if (mLauncher == null || mLauncher.isDestroyed()) {
            return;
        }
        if (isClearDotFromGesture && !mLauncher.isResumed()) {
            return;
        }
        NotificationListener notificationListener = NotificationListener.getInstanceIfConnected();
        if (notificationListener != null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, isClearDotFromGesture
                        ? "clearDot refresh when clear all dots"
                        : "clearAllAppDots refresh when clear all dots");
            }
            notificationListener.onNotificationFullRefresh();
            // Folder child dots are refreshed explicitly, and the pending UI sync marked in
            // clearFlexibleFolderBadges is cleared.
            if (mIsClearFolderAppNum || mIsClearFolderAppDot) {
                WorkspaceHelper.refreshOpenFolderChildDotStates(mLauncher);
                WorkspaceHelper.clearPendingOpenFolderChildBadgeUiSync();
            }
            if (isClearDotFromGesture) {
                // Sets the listener's first-clear mark only if it is not already set and this
                // controller has not set it before.
                if (!notificationListener.isFirstClear() && mIsFirst) {
                    notificationListener.setFirstClear(true);
                    mIsFirst = false;
                }
                ToastUtils.toastSingle(mLauncher, mLauncher.getResources().getString(
                        R.string.app_clear_dot_num_toast_new));
            }
        } else {
            LogUtils.e(TAG, isClearDotFromGesture
                    ? "clearDot notificationListener is null !!!"
                    : "clearAllAppDots NotificationListener is null !!!");
        }
        if (isClearDotFromGesture) {
            LauncherLayoutStatisticsManager.Companion.getINSTANCE().increaseTwoFingerClearCount();
        }
    }

    /**
     * Clears each child of the folder through clearDot, then zeroes the folder icon's own counts,
     * sets its badge type to 3, redraws preview and dot and marks a pending child badge UI sync.
     * Returns early for a destroyed launcher, a folder that is not an OplusFolder, a null dot
     * info, or nothing to clear.
     */
    private void clearFlexibleFolderBadges(FlexibleFolderIcon flexFolderIcon) {
        if (mLauncher == null || mLauncher.isDestroyed()) {
            return;
        }
        Folder openFolder = flexFolderIcon.getFolder();
        DotInfo bindDotInfo = flexFolderIcon.getDotInfo();

        if (!(openFolder instanceof OplusFolder)) {
            return;
        }

        if (bindDotInfo == null) {
            return;
        }

        // Skip clearing operation if there's no badge data to clear
        if (bindDotInfo.getNumberCount() <= 0 && bindDotInfo.getBadgeType() != 2) {
            return;
        }

        // Clear the badges of the apps inside the folder
        final List<WorkspaceItemInfo> myFolderWorkspaceItemInfoList = openFolder.mInfo.contents;
        for (int i = 0, l = myFolderWorkspaceItemInfoList.size(); i < l; ++i) {
            WorkspaceItemInfo workspaceItemInfo = myFolderWorkspaceItemInfoList.get(i);
            // Clearing badge data for internal app icons
            clearDot(workspaceItemInfo, flexFolderIcon, true);
        }

        // Clear self folder icon badge
        if (bindDotInfo instanceof OplusFolderDotInfo) {
            OplusFolderDotInfo folderDotInfo = (OplusFolderDotInfo) bindDotInfo;
            folderDotInfo.clearNumberCount();
            folderDotInfo.clearNotificationCount();
            folderDotInfo.setBadgeType(3);
        }

        flexFolderIcon.updatePreview();
        flexFolderIcon.applyDotState();
        WorkspaceHelper.markPendingOpenFolderChildBadgeUiSync();
        // An open folder also gets its child dot states refreshed right away.
        if (openFolder.mIsOpen) {
            WorkspaceHelper.refreshOpenFolderChildDotStates(openFolder);
        }
    }

    /**
     * Collect every view in the given cell layout that owns clearable badge data.
     */
    private void collectClearBadgeTargets(CellLayout cellLayout, List<ClearBadgeTarget> clearTargets) {
        // Each child's tag is read as an ItemInfo. Folder icons become folder targets when their
        // folder is an OplusFolder and their dot has a positive number count or badge type 2, and
        // never reach the later checks. Title suggest cards and group cards with item type 100
        // become card proxy targets while FingerClearBadgeCardSync has clearable badges; anything
        // else is added when hasClearableDesktopBadge agrees.
        final ViewGroup layout = cellLayout.getShortcutsAndWidgets();
        final int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = layout.getChildAt(i);
            final ItemInfo iteminfo = (ItemInfo) child.getTag();

            if (iteminfo instanceof FolderInfo && child instanceof FlexibleFolderIcon) {
                FlexibleFolderIcon icon = (FlexibleFolderIcon) child;
                Folder openFolder = icon.getFolder();
                DotInfo dotInfo = icon.getDotInfo();
                if (openFolder instanceof OplusFolder
                        && dotInfo != null
                        && (dotInfo.getNumberCount() > 0 || dotInfo.getBadgeType() == 2)) {
                    clearTargets.add(new ClearBadgeTarget(icon, icon, iteminfo, true));
                }
                continue;
            }
            // A card that fails its test falls through to the desktop badge check.
            if (iteminfo.itemType == 100
                    && child instanceof TitleCardView) {
                TitleCardView suggestCard = (TitleCardView) child;
                if (LauncherCardUtil.isSuggestCard(iteminfo)
                        && FingerClearBadgeCardSync.hasClearableBadges()) {
                    clearTargets.add(new ClearBadgeTarget(suggestCard, suggestCard, iteminfo, false, true));
                    continue;
                }
            }
            if (iteminfo.itemType == 100
                    && child instanceof GroupCardView) {
                GroupCardView groupCard = (GroupCardView) child;
                if (FingerClearBadgeCardSync.hasClearableBadges()) {
                    clearTargets.add(new ClearBadgeTarget(groupCard, groupCard, iteminfo, false, true));
                    continue;
                }
            }
            if (hasClearableDesktopBadge(iteminfo, child)) {
                clearTargets.add(new ClearBadgeTarget(child, child, iteminfo, false));
            }
        }
    }

    /**
     * Routes a card proxy to the matching hide notification; other view types are ignored.
     */
    private void notifyCardProxyBadgesHide(ClearBadgeTarget target) {
        View view = target.itemView;
        if (view instanceof TitleCardView) {
            FingerClearBadgeCardSync.notifySuggestCardBadgesHide((TitleCardView) view);
        } else if (view instanceof GroupCardView) {
            FingerClearBadgeCardSync.notifyGroupCardLauncherASBadgesHide((GroupCardView) view);
        }
    }

    /**
     * Uses the same item types and dot sources as clearDot, delegating the check itself to
     * FingerClearBadgeDotUtilKt.hasClearableDotInfo; other items report false.
     */
    private boolean hasClearableDesktopBadge(ItemInfo iteminfo, View child) {
        if (iteminfo.itemType == 0
                || iteminfo.itemType == 202) {
            return hasClearableDesktopBadge(mLauncher.getDotInfoForItem(iteminfo));
        }
        if (iteminfo.itemType == 225
                && child instanceof ShortcutContainer) {
            ShortcutContainer container = (ShortcutContainer) child;
            if (container.getApplicationChild() != null) {
                return hasClearableDesktopBadge(container.getApplicationChild().mDotInfo);
            }
        }
        return false;
    }

    private boolean hasClearableDesktopBadge(DotInfo dotInfo) {
        return FingerClearBadgeDotUtilKt.hasClearableDotInfo(dotInfo);
    }

    /**
     * In timing mode 2 the final refresh waits until 550 ms after the ripple started: ending at
     * 300 ms waits 250 ms, ending at 700 ms waits 0. Otherwise, targets whose start runnable the
     * ripple never ran get their sequence started now and the final refresh waits 550 ms; with no
     * such target it runs at once.
     */
    private void handleClearRippleEnd(int badgeTimingMode, List<ClearBadgeTarget> clearTargets,
                                      Set<View> activeIcons) {
        if (badgeTimingMode == 2) {
            long waitMs = Math.max(0L, 550L
                    - (SystemClock.uptimeMillis() - mFingerClearBadgeSyncStartUptimeMs));
            mLauncher.getDragLayer().postDelayed(this::runGestureClearDot, waitMs);
            return;
        }
        boolean hasDelayedTargets = false;
        for (ClearBadgeTarget target : clearTargets) {
            if (!activeIcons.contains(target.rippleView)) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "doClearBadgeFocalRippling onRippleEnd clear badge start: "
                            + target.itemInfo.title);
                }
                hasDelayedTargets = true;
                FingerClearBadgeAnimHelper.startFingerClearBadgeSequence(target.rippleView, () -> {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "doClearBadgeFocalRippling onRippleEnd clear badge complete: "
                                + target.itemInfo.title);
                    }
                    runClearBadgeDataForTarget(target);
                });
            }
        }
        Runnable deferredDotClear = this::runDeferredClearDot;
        if (hasDelayedTargets) {
            mLauncher.getDragLayer().postDelayed(deferredDotClear,
                    550L);
        } else {
            deferredDotClear.run();
        }
    }

    /**
     * Pairs the view that plays the ripple sequence with the view whose badges are cleared; every
     * construction in this class passes the same view for both. isFolder routes clearing to
     * clearFlexibleFolderBadges, and isCardBadgeProxy skips data clearing for cards.
     */
    public static final class ClearBadgeTarget {
        final View rippleView;
        final View itemView;
        final ItemInfo itemInfo;
        final boolean isFolder;
        final boolean isCardBadgeProxy;

        /**
         * Builds a target that is not a card proxy.
         */
        public ClearBadgeTarget(View rippleView, View itemView, ItemInfo itemInfo, boolean isFolder) {
            this(rippleView, itemView, itemInfo, isFolder, false);
        }

        public ClearBadgeTarget(View rippleView, View itemView, ItemInfo itemInfo, boolean isFolder,
                boolean isCardBadgeProxy) {
            this.rippleView = rippleView;
            this.itemView = itemView;
            this.itemInfo = itemInfo;
            this.isFolder = isFolder;
            this.isCardBadgeProxy = isCardBadgeProxy;
        }
    }

    /**
     * True only when the animation duration scale held by AppLaunchAnimSpeedHandler is exactly 0.
     */
    public static boolean isSystemAnimClosed(Context context) {
        return AppLaunchAnimSpeedHandler.sDurationScale == 0.0f;
    }
}
