/*
 * Adds launcher-specific behaviour to a StateManager. Its inject* methods run at fixed points of a
 * state change: the goToState request, the transition start, the atomic-animation setup, the end,
 * the cancel and the reapply. Each call fetches the activity's StateManager and reads or writes
 * its fields (mState, mCurrentStableState, mLastStableState, mConfig) directly. The order the
 * fields rely on is: injectGoToState sets mStagingState; injectOnStateTransitionStart records
 * mBackState and mLastState, clears the staging state and swaps mState; injectOnStateTransitionEnd
 * disables the previous state and resets the one-shot flags. The cancel path can still finalize a
 * transition, repair the visuals or commit a stable state.
 */
package com.android.launcher3.statemanager;

import static com.android.launcher3.LauncherState.FLAG_OVERVIEW_UI;

import logging.DebugLogger;

import android.animation.Animator;
import android.os.Debug;
import android.util.Log;
import android.view.View;

import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherUtil;
import com.android.common.util.PlatformLevelUtils;
import com.android.common.util.ScreenUtils;
import com.android.keyguardservice.KeyGuardDismissedUtils;
import com.android.launcher.Launcher;
import com.android.launcher.SwitchStateTransitionController;
import com.android.launcher.batchdrag.BatchDragViewManager;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher.togglebar.animation.ArrangeLayoutSpringAnimationHelper;
import com.android.launcher.togglebar.state.ToggleBarBaseState;
import com.android.launcher.touch.BasePullDownContent;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusDragLayer;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.allapps.OplusExitDrawerCanBeBlockedUtils;
import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.dragndrop.DragInterfaceManager;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.model.RecentTaskTime;
import com.android.launcher3.states.OPlusBaseState;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.testing.TestProtocol;
import com.android.launcher3.uioverrides.states.OverviewState;
import com.android.launcher3.views.WorkSpaceScrimView;
import com.android.quickstep.views.OplusRecentsViewImpl;
import com.android.statistics.ButtonGesturesStatisticsManager;
import com.android.statistics.RecentStatisticsManager;
import com.android.systemui.shared.recents.utilities.TaskDataRecorder;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.launcher.util.LauncherStateSharer;
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver;
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper;

import java.util.function.BooleanSupplier;

/**
 * Keeps only the activity and fetches its StateManager again on every call, so each method reads
 * the manager's current fields rather than a cached snapshot.
 */
public class StateManagerInjector<STATE_TYPE extends BaseState<STATE_TYPE>> {
    private static final String TAG = "OplusStateManager";
    /**
     * Set when forceMoveToRestState declines to move because a user-controlled gesture in
     * BACKGROUND_APP is running. It is cleared at any transition end whose resulting mState is not
     * BACKGROUND_APP, and it is reported through maybeRestStateInScreenOff.
     */
    private boolean mMaybeRestStateInScreenOff = false;
    private final StatefulActivity mActivity;
    /**
     * Holds the requested state from the moment injectGoToState accepts a Launcher request until
     * injectOnStateTransitionStart nulls it, so it is non-null only between a request and its
     * start.
     */
    private BaseState mStagingState;
    /**
     * The mState that was current before the most recent real state change. A start into the same
     * state leaves it untouched, and the cancel path can overwrite it through setBackState.
     */
    private BaseState mBackState;
    /**
     * The mState recorded at every transition start and at rotation preparation, even when the
     * state did not change. Transition end uses it to disable the state being left.
     */
    private BaseState mLastState;
    /**
     * Last state without FLAG_OVERVIEW_UI that became mState; nulled only by
     * resetLauncherViewState.
     */
    private BaseState mLauncherViewState;
    /**
     * One-shot flag set by stateChangeFromAssistant. It changes which edit-state notification the
     * next injectOnStateTransitionEnd sends, and that method then clears it.
     */
    private boolean mStateChangeFromAssistant;
    /**
     * Number of stack frames passed to Debug.getCallers when goToState requests are logged.
     */
    private static final int CALLER_LENGTH = 15;
    private static final String EXTRA_ENTER_TOGGLE_BAR = "enter_toggle_bar";
    private static final String ACTION_ENTER_TOGGLE_BAR = "com.android.launcher.action.TOGGLE_BAR_CHANGE";
    /**
     * True after the NORMAL to TOGGLE_BAR broadcast was sent and false after the return-to-NORMAL
     * broadcast.
     */
    private boolean mEnterToggleBar;

    public StateManagerInjector(StatefulActivity launcher) {
        mActivity = launcher;
    }

    /**
     * Builds the user-driven animation towards toState using the manager's config duration. The
     * listener forwards start and end to the manager so the state fields move with the animation.
     * The built animator is stored in mConfig, where checkCurrentAnimation and
     * forceMoveToRestState can see it.
     */
    private PendingAnimation createQuickSwitchAnimationInternal(
            STATE_TYPE toState, BooleanSupplier onCancelRunnable) {
        StateManager stateManager = mActivity.getStateManager();
        PendingAnimation setter = new PendingAnimation(stateManager.mConfig.duration);
        // The state handlers add their animations only while animation flag 1 is absent from the
        // config; otherwise the PendingAnimation carries just the listener.
        if (!stateManager.mConfig.hasAnimationFlag(1)) {
            for (StateManager.StateHandler h : stateManager.getStateHandlers()) {
                h.setStateWithAnimation(toState, stateManager.mConfig, setter);
            }
        }

        setter.addListener(new AnimationSuccessListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                stateManager.onStateTransitionStart(toState);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // successListener中将会在取消的时候什么都不做，所以此处要手动设置成功！
                if (toState == LauncherState.PAGE_PREVIEW && stateManager.mState == LauncherState.PAGE_PREVIEW) {
                    stateManager.onStateTransitionEnd(toState);
                    LogUtils.d(TAG, "page preview state onAnimationCancel()");
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animation still counts as reaching toState when the caller's
                // supplier returns true, so the supplier decides whether an abandoned swipe
                // commits the state.
                if (!mCancelled || onCancelRunnable.getAsBoolean()) {
                    onAnimationSuccess(animation);
                }
            }

            @Override
            public void onAnimationSuccess(Animator animator) {
                if (TestProtocol.sDebugTracing) {
                    Log.d("b/156095088", "onAnimationSuccess: " + toState);
                }
                stateManager.onStateTransitionEnd(toState);
            }
        });

        // The animation must be registered here before createPlaybackController wraps it, so that
        // the config already reports a current animation to other callers.
        stateManager.mConfig.setAnimation(setter.buildAnim(), toState);
        return setter;
    }

    /**
     * Called from the cancel path to decide whether a cancelled transition must still be finalized
     * with onStateTransitionEnd. The first checks cover repeated PAGE_PREVIEW, mState and the
     * stable state disagreeing among OVERVIEW, ALL_APPS and NORMAL, and a TOGGLE_BAR entry whose
     * stable state is still NORMAL. For example, mState ALL_APPS with stable NORMAL ends the
     * transition whatever the target is.
     */
    private void goToStateEndIfNeeded(STATE_TYPE targetState,
                                      OPlusBaseState oPlusTargetState) {
        StateManager stateManager = mActivity.getStateManager();
        boolean needEnd = false;
        if (targetState == LauncherState.PAGE_PREVIEW
                && stateManager.mState == LauncherState.PAGE_PREVIEW) {
            needEnd = true;
        } else if (stateManager.mState == LauncherState.OVERVIEW
                && stateManager.mCurrentStableState == LauncherState.ALL_APPS) {
            needEnd = true;
        } else if (stateManager.mState == LauncherState.ALL_APPS
                && stateManager.mCurrentStableState == LauncherState.OVERVIEW) {
            needEnd = true;
        } else if (stateManager.mState == LauncherState.ALL_APPS
                && stateManager.mCurrentStableState == LauncherState.NORMAL) {
            needEnd = true;
        } else if (targetState == LauncherState.TOGGLE_BAR
                && stateManager.mState == LauncherState.TOGGLE_BAR
                && stateManager.mCurrentStableState == LauncherState.NORMAL) {
            needEnd = true;
        }
        // Reached only when no earlier case matched. Both mState and the target are NORMAL, yet
        // the stable state still lags in one of the listed states. For example, stable
        // SPRING_LOADED with the static target NORMAL ends the transition, while stable
        // SPRING_LOADED with the static target OVERVIEW does nothing. A stable TOGGLE_BAR ends it
        // for any static target.
        if (!needEnd) {
            // entering NORMAL again while the stable state still lags behind
            if (stateManager.mState == LauncherState.NORMAL
                    && targetState == LauncherState.NORMAL) {
                if ((stateManager.mCurrentStableState == LauncherState.BACKGROUND_APP
                        && oPlusTargetState == LauncherState.BACKGROUND_APP)
                        || (stateManager.mCurrentStableState == LauncherState.TOGGLE_BAR)
                        || (stateManager.mCurrentStableState == LauncherState.SPRING_LOADED
                        && oPlusTargetState == LauncherState.NORMAL)
                        || (stateManager.mCurrentStableState == LauncherState.OVERVIEW
                        && oPlusTargetState == LauncherState.NORMAL)
                        || (stateManager.mCurrentStableState == LauncherState.ALL_APPS
                        && oPlusTargetState == LauncherState.NORMAL)
                        || (stateManager.mCurrentStableState == LauncherState.PAGE_PREVIEW
                        && oPlusTargetState == LauncherState.NORMAL)) {
                    needEnd = true;
                }
            }
        }
        if (needEnd) {
            stateManager.onStateTransitionEnd(targetState);
        }
    }

    /**
     * Public and static so it can be handed to the statistics executor as a method reference from
     * injectGoToState.
     */
    public static void reportEnterRecentsView() {
        statEnterRecentsView();
    }

    private static void statEnterRecentsView() {
        ButtonGesturesStatisticsManager.getInstance().statEnterRecentsView();
    }

    /**
     * Runs on cancel. When the current mState, the cancel target and the static target are all
     * NORMAL, it snaps the workspace scale back to 1 without animation. If the manager's actual
     * stable state (the fourth argument, distinct from the cancel target in the second) is
     * BACKGROUND_APP, it also restores the drag layer to NORMAL's scale and alpha.
     */
    private void resetLauncherNormalIfNeed(BaseState oldState,
                                           STATE_TYPE currentStableState,
                                           OPlusBaseState launcherState,
                                           BaseState currentStableState2) {
        if (oldState == LauncherState.NORMAL
                && currentStableState == LauncherState.NORMAL
                && launcherState == LauncherState.NORMAL) {
            if (mActivity.isOplusLauncher()) {
                Launcher launcher = (Launcher) mActivity;
                launcher.getWorkspace().getAnimationImpl().setScaleWithoutAnim(1.0f, 128);
                // reset Blur and dragLayer alpha if need
                if (currentStableState2 == LauncherState.BACKGROUND_APP) {
                    LogUtils.i(TAG, "resetLauncherNormal: "
                            + "currentStable is Background_APP, reset blur and dragLayer");
                    final com.android.launcher3.Launcher launcher3 = (Launcher) mActivity;
                    // Index 0 of the returned array is used as the scale and index 1 as the alpha.
                    final float[] scaleAndAlpha = LauncherState.NORMAL.getDragLayerScaleAndAlpha(launcher3);
                    launcher3.getDragLayer().getAnimationImpl().setScaleWithoutAnim(scaleAndAlpha[0], 128);
                    launcher3.getDragLayer().getAnimationImpl().setAlphaWithoutAnim(scaleAndAlpha[1], 128);
                }
            }
        }
    }

    /**
     * True only for OVERVIEW to NORMAL in landscape outside multi-window mode. This gates the
     * early state commit in injectPrepareForAtomicAnimation.
     */
    private boolean screenWillRotate(BaseState oldState, BaseState toState) {
        return oldState == LauncherState.OVERVIEW && toState == LauncherState.NORMAL &&
                mActivity.getDeviceProfile().config().isLandscape() &&
                !mActivity.getDeviceProfile().config().isMultiWindowMode();
    }

    /**
     * Runs only while the feature is on and the requested state differs from mState, and it must
     * run before mState changes because it compares against the old value. NORMAL to TOGGLE_BAR
     * broadcasts true, and TOGGLE_BAR or PAGE_PREVIEW to NORMAL broadcasts false. Every other
     * pair, such as TOGGLE_BAR to PAGE_PREVIEW, sends nothing.
     */
    private void sendBroadcastForFakeImageUnlock(STATE_TYPE toState,
                                                 StateManager stateManager) {
        if (AppFeatureUtils.INSTANCE.isFakeImageUnlock() && toState != stateManager.mState) {
            if (toState == LauncherState.TOGGLE_BAR) {
                if (stateManager.mState == LauncherState.NORMAL) {
                    mEnterToggleBar = true;
                    LauncherUtil.notifyStateChanged(mActivity, EXTRA_ENTER_TOGGLE_BAR, ACTION_ENTER_TOGGLE_BAR,
                            true);
                }
            }
            if (toState == LauncherState.NORMAL) {
                if (stateManager.mState == LauncherState.TOGGLE_BAR
                        || stateManager.mState == LauncherState.PAGE_PREVIEW) {
                    mEnterToggleBar = false;
                    LauncherUtil.notifyStateChanged(mActivity, EXTRA_ENTER_TOGGLE_BAR, ACTION_ENTER_TOGGLE_BAR,
                            false);
                }
            }
        }
    }


    public boolean checkCurrentAnimation() {
        StateManager stateManager = mActivity.getStateManager();
        return stateManager.mConfig.currentAnimation != null;
    }

    /**
     * The builder is marked user-controlled before it is copied, so the fresh config records user
     * control, which forceMoveToRestState checks. The reset stops settings from an earlier
     * transition leaking into this one. The controller is kept in mConfig and also returned so the
     * caller can drive its progress.
     */
    public AnimatorPlaybackController createQuickSwitchAnimation(STATE_TYPE toState,
                                                                 StateAnimationConfig builder,
                                                                 BooleanSupplier onCancelRunnable) {
        StateManager stateManager = mActivity.getStateManager();
        builder.userControlled = true;
        stateManager.mConfig.reset();
        builder.copyTo(stateManager.mConfig);
        stateManager.mConfig.playbackController =
                createQuickSwitchAnimationInternal(toState, onCancelRunnable).
                        createPlaybackController();
        return stateManager.mConfig.playbackController;
    }

    /**
     * Records the top window's zoom state before anything else. It can end in three ways: it
     * defers during an active gesture and sets the screen-off flag; it returns quietly for a
     * gesture running without any state animation; or it moves to the rest state when the current
     * state disables restore. Otherwise it does nothing.
     */
    public void forceMoveToRestState() {
        ZoomWindowChangeObserver.setStartTaskFromTopWindowZoomState(ZoomWindowChangeObserver.getTopWindowZoom());
        StateManager stateManager = mActivity.getStateManager();
        final View view = mActivity.getOverviewPanel();
        boolean gustureActive = false;
        if (view instanceof OplusRecentsViewImpl) {
            gustureActive = ((OplusRecentsViewImpl) view).isGustureActive();
        }
        LogUtils.d(TAG, "forceMoveToRestState: mState = " + stateManager.mState
                + ", shouldDisableRestore = " + stateManager.mState.shouldDisableRestore());
        // A user-controlled animation in BACKGROUND_APP with the recents gesture active means a
        // swipe is in progress. Moving now would break it, so only the flag is recorded for
        // maybeRestStateInScreenOff.
        if (stateManager.mConfig.currentAnimation != null
                && stateManager.mConfig.userControlled
                && stateManager.mState == LauncherState.BACKGROUND_APP
                && gustureActive) {
            LogUtils.d(TAG, "forceMoveToRestState: we are in gesture transaction,"
                    + " so we are not go to rest state");
            mMaybeRestStateInScreenOff = true;
            return;
        }
        // lightweight devices may run the gesture without any state animation
        if (stateManager.mState.shouldDisableRestore() &&
                stateManager.mConfig.currentAnimation == null &&
                !stateManager.mConfig.userControlled &&
                (PlatformLevelUtils.isAnimationLevel(4)
                        || PlatformLevelUtils.isAnimationLevel(3)) &&
                stateManager.mState == LauncherState.BACKGROUND_APP
                && gustureActive) {
            LogUtils.d(TAG, "forceMoveToRestState: gesture active without animation "
                    + "(lightweight device), so we are not go to rest state");
            return;
        }

        // The keyguard fallback keeps a locked device from landing in All Apps: rest state
        // ALL_APPS becomes NORMAL while the keyguard is locked, and any other rest state is used
        // as is.
        if (stateManager.mState.shouldDisableRestore()) {
            BaseState targetState = stateManager.getRestState();
            if (targetState == LauncherState.ALL_APPS &&
                    KeyGuardDismissedUtils.isKeyguardLocked(mActivity)) {
                LogUtils.d(TAG, "forceMoveToRestState: has locked go normal");
                targetState = LauncherState.NORMAL;
            }
            stateManager.goToState(targetState);
            if (mActivity instanceof Launcher) {
                ((Launcher) mActivity).getWorkspace().getPageIndicator().getIndicatorEntry().updateContent(false);
            }
            // Overwrites the last stable state with the manager's base state right after
            // goToState, so the history no longer points at the state restore left.
            stateManager.mLastStableState = stateManager.mBaseState;
        }
    }

    /**
     * Returns the state that was current before the most recent real state change.
     */
    public BaseState getBackState() {
        return mBackState;
    }

    /**
     * Returns mLastState, the mState recorded at the most recent transition start or rotation
     * preparation.
     */
    public BaseState getLastColorState() {
        return mLastState;
    }

    /**
     * Non-null only between an accepted goToState request and its transition start.
     */
    public BaseState getStagingState() {
        return mStagingState;
    }

    /**
     * Hook run for each goToState request, while mState still holds the old state. Logging,
     * recents timing and the broadcast run for every activity. The staging state, fold-screen
     * pages, the deferred drag removal and the closing of floating views apply only to Launcher.
     * The hotseat, drag layer, bubble and blur cleanup applies only when NORMAL is requested.
     */
    public void injectGoToState(STATE_TYPE state, boolean animated, long delay) {
        StateManager stateManager = mActivity.getStateManager();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "goToState, state = " + state
                    + ", mState = " + stateManager.mState + ", animated = "
                    + animated + ", delay:" + delay
                    + ", caller = " + Debug.getCallers(CALLER_LENGTH));
        }

        if (state == LauncherState.OVERVIEW) {
            ArrangeLayoutSpringAnimationHelper.Companion.getInstance().stopCoeAnim("all");
        }

        // Entering OVERVIEW stamps the enter time and sets the start time only while it is still
        // 0. Leaving OVERVIEW adds the elapsed time, so entering at 1000 ms and leaving at 4000 ms
        // adds 3000. Re-requesting OVERVIEW while already in it stamps a new enter time and then
        // adds about 0. The whole block is skipped while an app-swipe continuation is being
        // handled.
        if (!AppSwipeToRecentContinuationHelper.INSTANCE.isContinuationHandling()) {
            RecentTaskTime recentTaskTime = RecentTaskTime.INSTANCE;
            if (state == LauncherState.OVERVIEW) {
                long time = System.currentTimeMillis();
                recentTaskTime.setEnterRecentTaskTime(time);
                if (recentTaskTime.getStartTime() == 0) {
                    recentTaskTime.setStartTime(time);
                }
                OplusExecutors.INSTANCE.getSTATISTICS_EXECUTOR().
                        execute(StateManagerInjector::reportEnterRecentsView);
            }
            if (stateManager.mState == LauncherState.OVERVIEW) {
                long time = System.currentTimeMillis() - recentTaskTime.getEnterRecentTaskTime();
                recentTaskTime.setAccumulatedTime(recentTaskTime.getAccumulatedTime() + time);
                RecentStatisticsManager.getInstance().statServiceDailyRecentTaskTime();
            }
        }
        sendBroadcastForFakeImageUnlock(state, stateManager);
        // Non-Launcher activities stop here, so the staging state and the rest of this method
        // never apply to them.
        if (!(mActivity instanceof Launcher)) {
            Log.i(TAG, "injectGoToState: will return for "
                    + mActivity + " is not Launcher instance.");
            return;
        }
        mStagingState = state;

        if (state == LauncherState.TOGGLE_BAR && ScreenUtils.isFoldScreenExpanded()) {
            ((Launcher) mActivity).getWorkspace().addExtraEmptyScreens();
        }

        if (mActivity.isOplusLauncher()) {
            if (state == LauncherState.SPRING_LOADED
                    || stateManager.mState == LauncherState.SPRING_LOADED) {
                ((Launcher) mActivity).getDragController().runDeferredRemoveCallback();
            }
        }

        // Closes the open floating views of the type passed, with animation, before the state
        // change proceeds.
        AbstractFloatingView.closeOpenViews(mActivity, true,
                1048576);
        // hide slide bubble.
        if (state != LauncherState.NORMAL) {
            return;
        }
        final BasePullDownContent pullDownContent =
                ((Launcher) mActivity).getPullDownDetectController().getPullDownContent();
        if (pullDownContent != null) {
            pullDownContent.cancelBubble((Launcher) mActivity);
        }
        // make the hotseat visible again unless a folder is open
        OplusHotseat hotseat = mActivity instanceof Launcher ?
                ((Launcher) mActivity).getHotseat() : null;
        OplusDragLayer dragLayer = mActivity instanceof Launcher ?
                ((Launcher) mActivity).getDragLayer() : null;
        if (hotseat != null && AbstractFloatingView.getOpenFolder(mActivity) == null) {
            if (hotseat.getVisibility() != View.VISIBLE) {
                hotseat.setVisibility(View.VISIBLE);
            }
        }
        // mState is still the old state here, so this resets the Gaussian animation state only
        // when the request leaves TOGGLE_BAR for NORMAL.
        if (dragLayer != null) {
            if (stateManager.mState == LauncherState.TOGGLE_BAR) {
                dragLayer.resetGaussianAnimState();
            }
        }

        WorkSpaceScrimView workSpaceScrim = mActivity instanceof Launcher ?
                ((Launcher) mActivity).getWorkspaceScrim() : null;
        // The icon blur is reset only when returning to NORMAL from ICON_FALLEN_DOWN or OVERVIEW.
        if (workSpaceScrim != null) {
            if (stateManager.mState == LauncherState.ICON_FALLEN_DOWN
                    || stateManager.mState == LauncherState.OVERVIEW) {
                workSpaceScrim.resetIconBlur();
            }
        }
    }

    /**
     * Cancel hook, receiving the stable state being returned to. In order, it repairs the NORMAL
     * visuals, possibly finalizes the transition through goToStateEndIfNeeded, detects an
     * interrupted entry into TOGGLE_BAR and commits it as the stable state, then refreshes the
     * page-preview buttons.
     */
    public void injectOnStateTransitionCancel(STATE_TYPE currentStableState) {
        StateManager stateManager = mActivity.getStateManager();
        OPlusBaseState staticState = OPlusBaseState.getTargetLauncherState();
        resetLauncherNormalIfNeed(stateManager.mState, currentStableState, staticState,
                stateManager.getCurrentStableState());
        goToStateEndIfNeeded(currentStableState, staticState);
        boolean isTransInterrupted = false;
        // Evaluated after goToStateEndIfNeeded, so it reads the manager's fields as that call left
        // them.
        if (currentStableState == LauncherState.TOGGLE_BAR
                && stateManager.mState == LauncherState.TOGGLE_BAR
                && stateManager.mCurrentStableState == LauncherState.NORMAL) {
            isTransInterrupted = true;
        }
        if (isTransInterrupted) {
            DragInterfaceManager.getInstance().notifyEditStateChanged(true);
            // The history is computed from the old stable state before that field is overwritten;
            // swapping the two steps would lose it. On RLM devices with the static target
            // OVERVIEW, the stable state falls back to that history, and the back state always
            // mirrors the history.
            stateManager.mLastStableState = currentStableState.getHistoryForState((STATE_TYPE)
                    stateManager.mCurrentStableState);
            stateManager.mCurrentStableState = currentStableState;
            if (FeatureOption.isRLMDevice()) {
                if (staticState == LauncherState.OVERVIEW) {
                    stateManager.mCurrentStableState = stateManager.mLastStableState;
                }
            }
            setBackState(stateManager.mLastStableState);
        }
        // When the stable state is PAGE_PREVIEW, the default button state is set up and the stable
        // state's cancel hook runs.
        if (stateManager.mCurrentStableState == LauncherState.PAGE_PREVIEW) {
            if (mActivity.isOplusLauncher()) {
                ((Launcher) mActivity).getPagePreviewManager().setupDefaultButtonState();
                stateTransitionCancelNotify(currentStableState);
            }
        }
    }

    /**
     * End hook. It disables the state being left, clears the toggle-bar stack once the edit states
     * are left, sends edit-state enter and exit notifications, runs deferred drag removals, then
     * clears the assistant flag. It clears the screen-off flag unless mState is BACKGROUND_APP.
     */
    public void injectOnStateTransitionEnd(BaseState state) {
        StateManager stateManager = mActivity.getStateManager();
        if (LogUtils.isLoggableDebug()) {
            DebugLogger.appendAndLog(TAG, new StringBuilder("onStateTransitionEnd, new state=").append(state)
                    .append(", last state=").append(mLastState)
                    .append(" mCurrentStableState = ").append(stateManager.mCurrentStableState)
                    .append(" mStateChangeFromAssistant = "), mStateChangeFromAssistant);
        }
        // The previous state is disabled only on a real change, while the workspace is not scaling
        // and the ending state lacks FLAG_OVERVIEW_UI.
        if (stateManager.mState != mLastState && mLastState != null &&
                mActivity instanceof Launcher &&
                !((Launcher) mActivity).getToggleBarManager()
                        .getWorkSpaceScaling() &&
                !state.hasFlag(FLAG_OVERVIEW_UI)) {
            mLastState.onStateDisabled(mActivity);
        }
        ToggleBarManager toggleBarManager = mActivity instanceof Launcher ?
                ((Launcher) mActivity).getToggleBarManager() : null;
        if (toggleBarManager != null && state != LauncherState.TOGGLE_BAR
                && state != LauncherState.PAGE_PREVIEW
                && !state.hasFlag(FLAG_OVERVIEW_UI)
                && !toggleBarManager.getWorkSpaceScaling()) {
            // clear the toggle bar state stack once we leave the edit states
            toggleBarManager.clearStateStack();
        }

        // Second disable path for an mState of OVERVIEW when the widget state is not on top of the
        // toggle bar. If the state being left was not the stable one, its disable-transition-end
        // hook also runs.
        if (stateManager.mState != mLastState
                && stateManager.mState == LauncherState.OVERVIEW &&
                !((Launcher) mActivity).getToggleBarManager().isWidgetStateTop()
                && mLastState != null && !state.hasFlag(FLAG_OVERVIEW_UI)) {
            mLastState.onStateDisabled(mActivity);
            if (mLastState != stateManager.mCurrentStableState) {
                if (mActivity.isOplusLauncher()) {
                    ((LauncherState) mLastState).onStateDisableTransitionEnd(
                            (Launcher) mActivity);
                }
            }
        }

        // hide the keyboard if a folder name is still being edited
        if (mActivity.isOplusLauncher()) {
            if (state == LauncherState.OVERVIEW && Folder.getOpen(mActivity) != null
                    && Folder.getOpen(mActivity).isEditingName()) {
                com.android.launcher3.Launcher.cast(mActivity).hideKeyboard();
            }
        }
        // With the assistant flag set, the exit notification fires only for stable NORMAL or
        // TOGGLE_BAR ending in NORMAL or OVERVIEW. Otherwise, crossing out of TOGGLE_BAR or
        // PAGE_PREVIEW notifies false and crossing into them notifies true. Moving between those
        // two states, for example TOGGLE_BAR to PAGE_PREVIEW, notifies nothing.
        if (mActivity.isOplusLauncher()) {
            if (mStateChangeFromAssistant) {
                if ((stateManager.mCurrentStableState == LauncherState.NORMAL
                        || stateManager.mCurrentStableState == LauncherState.TOGGLE_BAR) &&
                        (state == LauncherState.NORMAL ||
                                state == LauncherState.OVERVIEW)) {
                    DragInterfaceManager.getInstance().notifyEditStateChanged(false);
                }
            } else {
                if ((stateManager.mCurrentStableState == LauncherState.TOGGLE_BAR
                        || stateManager.mCurrentStableState == LauncherState.PAGE_PREVIEW)
                        && (state != LauncherState.TOGGLE_BAR
                        && state != LauncherState.PAGE_PREVIEW)) {
                    DragInterfaceManager.getInstance().notifyEditStateChanged(false);
                    if (!FeatureOption.getSIsSupportCardGlobalDrag()) {
                        com.android.launcher3.Launcher.cast(mActivity).getWorkspace().updateAssistScreenPoint(true);
                    }
                } else if ((stateManager.mCurrentStableState != LauncherState.TOGGLE_BAR
                        && stateManager.mCurrentStableState != LauncherState.PAGE_PREVIEW)
                        && (state == LauncherState.TOGGLE_BAR
                        || state == LauncherState.PAGE_PREVIEW)) {
                    DragInterfaceManager.getInstance().notifyEditStateChanged(true);
                }
            }
            LauncherStateSharer.isWorkspaceInZoom(com.android.launcher3.Launcher.cast(mActivity).getWorkspace());
        }

        if (mActivity.isOplusLauncher()) {
            // Deferred drag removals run when SPRING_LOADED is entered or left, matching the same
            // check made at request time.
            if (state == LauncherState.SPRING_LOADED || mLastState == LauncherState.SPRING_LOADED) {
                ((Launcher) mActivity).getDragController().runDeferredRemoveCallback();
            }
        }

        mStateChangeFromAssistant = false;
        if (stateManager.mState != LauncherState.BACKGROUND_APP) {
            mMaybeRestStateInScreenOff = false;
        }
    }

    /**
     * Start hook that commits the new state. A null state is logged and ignored before any field
     * changes. The all-apps flag is computed first because it reads the old mState. For example,
     * NORMAL to OVERVIEW sets back and last to NORMAL; a following OVERVIEW to OVERVIEW keeps back
     * as NORMAL but sets last to OVERVIEW.
     */
    public void injectOnStateTransitionStart(BaseState newState) {
        StateManager stateManager = mActivity.getStateManager();
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onStateTransitionStart, new state=" + newState
                    + ", last state=" + stateManager.mState + ", caller=" + Debug.getCallers(15));
        } else {
            LogUtils.i(TAG, "onStateTransitionStart, new state=" + newState
                    + ", last state=" + stateManager.mState);
        }
        if (newState == null) {
            return;
        }
        setBackToAllAppsFlagIfNeed(newState);
        if (stateManager.mState != newState) {
            mBackState = stateManager.mState;
        }
        mLastState = stateManager.mState;
        mStagingState = null;
        stateManager.mState = newState;
        TaskDataRecorder.INSTANCE.setOverviewState(newState == LauncherState.OVERVIEW);

        if (!newState.hasFlag(FLAG_OVERVIEW_UI)) {
            mLauncherViewState = newState;
        }

        // Returning from OVERVIEW to NORMAL invalidates workspace cells.
        if (mBackState == LauncherState.OVERVIEW
                && stateManager.mState == LauncherState.NORMAL) {
            com.android.launcher3.Launcher.cast(mActivity).getWorkspace().invalidateCellIfNeed();
        }

        // FLAG_OVERVIEW_UI add , disable call in overview state
        if (stateManager.mState != mLastState && mLastState != null &&
                !newState.hasFlag(FLAG_OVERVIEW_UI)) {
            mLastState.onStateDisabled(mActivity);
        }

        // Entering BACKGROUND_APP from TOGGLE_BAR always disables the toggle bar state, even when
        // the generic disable above was skipped.
        if (newState == LauncherState.BACKGROUND_APP) {
            if (mBackState == LauncherState.TOGGLE_BAR) {
                mBackState.onStateDisabled(mActivity);
            }
        }

        // The new state is enabled only after the previous one has been disabled.
        stateManager.mState.onStateEnabled(mActivity);

        if (stateManager.mState == LauncherState.OVERVIEW) {
            ((Launcher) mActivity).getDragController().cancelDrag();
        }
    }

    /**
     * For the OVERVIEW to NORMAL rotation only, mState is committed before the animation is built
     * and the rotation request is set to 0. Unlike the start hook, it leaves mBackState and
     * mStagingState untouched.
     */
    public void injectPrepareForAtomicAnimation(BaseState oldState, BaseState toState,
                                                StateAnimationConfig config) {
        StateManager stateManager = mActivity.getStateManager();
        if (screenWillRotate(oldState, toState)) {
            if (TestProtocol.sDebugTracing) {
                LogUtils.d(TAG, "prepareForAtomicAnimation, mState = " + stateManager.mState
                        + ", toState = " + toState,
                        new Throwable(TAG));
            } else {
                LogUtils.d(TAG, "prepareForAtomicAnimation, mState = " + stateManager.mState
                        + ", toState = " + toState);
            }
            mLastState = stateManager.mState;
            stateManager.mState = toState;

            TaskDataRecorder.INSTANCE.setOverviewState(toState == LauncherState.OVERVIEW);

            if (toState != null &&
                    !toState.hasFlag(FLAG_OVERVIEW_UI)) {
                mLauncherViewState = toState;
            }
            ((Launcher) mActivity).getRotationHelper().setCurrentStateRequest(0);
        }
    }

    /**
     * In multi-window mode, BACKGROUND_APP is forced to NORMAL. ALL_APPS outside drawer mode also
     * returns to NORMAL. Any other case reapplies the pending toggle-bar state, records mState as
     * the static target and replays the start hook for the current state.
     */
    public void injectReapplyState() {
        StateManager stateManager = mActivity.getStateManager();
        // when activity is in multi window mode
        // forced to change state from background app to normal
        if (mActivity.isInMultiWindowMode() && stateManager.mState == LauncherState.BACKGROUND_APP) {
            ((Launcher) mActivity).getStateManager().goToState(LauncherState.NORMAL);
        } else
            if (!(LauncherModeManager.getInstance().isInDrawerMode()) &
                    stateManager.mState == LauncherState.ALL_APPS) {
                ((Launcher) mActivity).getStateManager().goToState(LauncherState.NORMAL);
            } else {
                reapplyPendingState();
                OPlusBaseState.setTargetLauncherState((OPlusBaseState) stateManager.mState);
                stateManager.onStateTransitionStart(stateManager.mState);
            }
    }

    /**
     * A null state is never allowed, and action flag 2 always is. Otherwise, when the top state is
     * a LauncherState, an overview-UI state is allowed only if the top state is overview UI too;
     * for example, state overviewUi true with top false gives false. A non-LauncherState top
     * allows everything.
     */
    public boolean isDragLayerInternalAnimateAllowed(LauncherState state) {
        if (state == null) {
            return false;
        }
        if (state.hasActionFlag(2)) {
            return true;
        }
        BaseState topState = mActivity.getStateManager().mState;
        if (topState instanceof LauncherState) {
            return state.overviewUi == ((LauncherState) topState).overviewUi
                    || !state.overviewUi;
        }
        return true;
    }

    /**
     * True only when BACKGROUND_APP is the stable state and a rest-state move was deferred during
     * a gesture.
     */
    public boolean maybeRestStateInScreenOff() {
        StateManager stateManager = mActivity.getStateManager();
        return stateManager.isInStableState(LauncherState.BACKGROUND_APP) && mMaybeRestStateInScreenOff;
    }

    /**
     * Returning true makes the caller skip this handler. That happens only for the switch-state
     * transition controller on a transition into BACKGROUND_APP that does not start from
     * TOGGLE_BAR.
     */
    public boolean maybeShouldNotHandle(BaseState fromState, BaseState toState,
                                        StateManager.StateHandler handler) {
        if (fromState != LauncherState.TOGGLE_BAR && toState == LauncherState.BACKGROUND_APP &&
                handler instanceof SwitchStateTransitionController) {
            return true;
        }
        return false;
    }

    /**
     * The pending toggle-bar state is set before reapplyState so the reapplied state can pick it
     * up, and the end hook then finalizes the current state.
     */
    public void reapplyNeeded() {
        final StateManager stateManager = mActivity.getStateManager();
        reapplyPendingState();
        stateManager.reapplyState();
        stateManager.onStateTransitionEnd(stateManager.mState);
    }

    /**
     * Applies only in TOGGLE_BAR: the name of the toggle bar's top state becomes its pending
     * state. With no top state, nothing changes.
     */
    public void reapplyPendingState() {
        StateManager stateManager = mActivity.getStateManager();
        if (stateManager.mState == LauncherState.TOGGLE_BAR) {
            final ToggleBarManager toggleBarManager = ((Launcher) mActivity).getToggleBarManager();
            final ToggleBarBaseState state = toggleBarManager.getTopState();
            if (state != null) {
                toggleBarManager.setPendingState(state.getStateName());
                LogUtils.d(TAG, " reapplyPendingState setPendingState " + state.getStateName());
            }
        }
    }

    public void resetLauncherViewState() {
        mLauncherViewState = null;
    }

    public void setBackState(BaseState backState) {
        mBackState = backState;
    }

    /**
     * Records whether leaving for BACKGROUND_APP or OVERVIEW should later return to All Apps. The
     * flag is true when the current state is ALL_APPS, or when the current overview state already
     * carries it, so OVERVIEW to BACKGROUND_APP keeps it. An exiting drawer makes it false.
     * newState must be an OverviewState or the cast throws.
     */
    public void setBackToAllAppsFlagIfNeed(BaseState newState) {
        StateManager stateManager = mActivity.getStateManager();
        if (newState == LauncherState.BACKGROUND_APP || newState == LauncherState.OVERVIEW) {
            boolean isCurrentIsAllApps = stateManager.mState == LauncherState.ALL_APPS;
            boolean isCurrentIsLastAllApps = false;
            if (stateManager.mState instanceof OverviewState) {
                isCurrentIsLastAllApps = ((OverviewState) stateManager.mState).getIsLastStateAllApps();
            }
            boolean needBackToAllApps = (isCurrentIsAllApps || isCurrentIsLastAllApps) &&
                    !OplusExitDrawerCanBeBlockedUtils
                            .INSTANCE.isDrawerExiting((Launcher) mActivity);
            ((OverviewState) newState).setIsLastStateAllApps(needBackToAllApps);
        }
    }

    /**
     * Applies to the next injectOnStateTransitionEnd only, which resets the flag.
     */
    public void stateChangeFromAssistant(boolean stateChangeFromAssistant) {
        mStateChangeFromAssistant = stateChangeFromAssistant;
        if (LogUtils.isLoggableDebug()) {
            DebugLogger.appendAndLog(TAG, new StringBuilder("stateChangeFromAssistant, mStateChangeFromAssistant ="),
                    mStateChangeFromAssistant);
        }
    }

    //state 切换取消通知
    public void stateTransitionCancelNotify(STATE_TYPE targetState) {
        // Null activity, target or manager makes this a no-op.
        if (mActivity == null || targetState == null) {
            return;
        }
        StateManager stateManager = mActivity.getStateManager();
        if (stateManager == null) {
            return;
        }
        if (mActivity.isOplusLauncher()) {
            // The stable state's cancel hook runs unless the target is overview UI while the
            // stable state is something other than PAGE_PREVIEW; the stable state must be a
            // LauncherState for the cast.
            if (!targetState.hasFlag(LauncherState.FLAG_OVERVIEW_UI)
                    || (targetState.hasFlag(LauncherState.FLAG_OVERVIEW_UI)
                    && stateManager.mCurrentStableState == LauncherState.PAGE_PREVIEW)) {
                ((LauncherState) stateManager.mCurrentStableState).onStateDisableTransitionCancel(
                        (Launcher) mActivity);
            }
        }
    }

    /**
     * Uses the same condition as the cancel notification but runs the end hook. It then replays
     * the batch drag's back animation when its animate state is 4, the move is incomplete and the
     * target is neither PAGE_PREVIEW nor OVERVIEW.
     */
    public void stateTransitionEndNotify(STATE_TYPE targetState) {
        StateManager stateManager = mActivity.getStateManager();
        if (mActivity.isOplusLauncher()) {
            if (!targetState.hasFlag(LauncherState.FLAG_OVERVIEW_UI)
                    || (targetState.hasFlag(LauncherState.FLAG_OVERVIEW_UI)
                    && stateManager.mCurrentStableState == LauncherState.PAGE_PREVIEW)) {
                ((LauncherState) stateManager.mCurrentStableState).onStateDisableTransitionEnd(
                        (Launcher) mActivity);
            }
            BatchDragViewManager batchDragViewManager = ((Launcher) mActivity).getBatchDragViewManager();
            if (batchDragViewManager != null && batchDragViewManager.getAnimateState() == 4
                    && !batchDragViewManager.getIsMoveComplete() && targetState != LauncherState.PAGE_PREVIEW && targetState != LauncherState.OVERVIEW) {
                batchDragViewManager.goBackAnimation();
            }
        }
    }
}
