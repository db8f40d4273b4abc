/*
 * Extends the generic state manager with launcher-specific bookkeeping. It keeps three tracked
 * states: the previous one (mLastState), the one to go back to (mBackState) and the latest
 * non-overview one (mLauncherViewState). onStateTransitionStart updates all three, and
 * prepareForAtomicAnimation updates some of them early before a rotation. The methods named
 * inject* record recents-view statistics, close floating views and reset workspace UI when heading
 * to NORMAL. The transition start and end callbacks fire state enable/disable hooks, lock tablet
 * orientation and send edit-state notifications. A gesture-driven quick-switch path builds its own
 * PendingAnimation, which reports back through those same callbacks.
 */
package com.android.launcher3.statemanager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.os.Debug;
import android.os.Looper;
import android.os.Trace;
import android.util.Log;
import android.view.View;

import com.android.common.config.FeatureOption;
import com.android.common.debug.LogUtils;
import com.android.common.util.ScreenUtils;
import com.android.launcher.Launcher;
import com.android.launcher.SwitchStateTransitionController;
import com.android.launcher.togglebar.ToggleBarManager;
import com.android.launcher.togglebar.state.ToggleBarBaseState;
import com.android.launcher.touch.ShelfDialog;
import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusDragLayer;
import com.android.launcher3.OplusHotseat;
import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.dragndrop.DragInterfaceManager;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.hotseat.expand.ExpandGuidHelper;
import com.android.launcher3.model.RecentTaskTime;
import com.android.launcher3.states.OPlusBaseState;
import com.android.launcher3.states.OplusBaseLauncherState;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.testing.TestProtocol;
import com.android.launcher3.views.WorkSpaceScrimView;
import com.android.quickstep.views.OplusRecentsViewImpl;
import com.android.statistics.LauncherStatistics;
import com.oplus.launcher.util.LauncherStateSharer;

import java.util.function.BooleanSupplier;

public class OplusStateManager<STATE_TYPE extends BaseState<STATE_TYPE>> extends StateManager<STATE_TYPE> {

    /**
     * Number of stack frames Debug.getCallers adds to the debug logs.
     */
    private static final int CALLER_LENGTH = 15;
    private static final String TAG = "StateManager";
    /**
     * 记录之前一个状态
     */
    private STATE_TYPE mLastState;
    /**
     * 回退时使用的上一个状态
     */
    private STATE_TYPE mBackState;
    //summary:最近一个非概览 UI 的状态
    private BaseState mLauncherViewState;

    /**
     * Set through stateChangeFromAssistant and cleared at the end of every onStateTransitionEnd,
     * so it affects only the next transition end.
     */
    private boolean mStateChangeFromAssistant;
    // 手势过程中未能回到 rest 状态时置位，息屏时可能需要回到 rest 状态
    private boolean mMaybeRestStateInScreenOff = false;

    /**
     * mLauncherViewState never starts as an overview-UI state: if mState, as left by the base
     * constructor, has FLAG_OVERVIEW_UI, NORMAL is used instead.
     */
    public OplusStateManager(StatefulActivity activity, BaseState startState) {
        super(activity, startState);
        mBackState = (STATE_TYPE) startState;
        mLauncherViewState = mState.hasFlag(LauncherState.FLAG_OVERVIEW_UI)
                ? LauncherState.NORMAL : mState;
    }

    @Override
    public void recreateStateHandlers() {
        super.recreateStateHandlers();
    }

    @Override
    public boolean shouldSkipDrawWorkspace() {
        // Tests bit 0x20 of the current animation flags; clearSkipDrawWorkspaceFlags clears the
        // same bit, so the two stay paired.
        return (mConfig.animFlags & 0x20) != 0;
    }

    @Override
    public void clearSkipDrawWorkspaceFlags() {
        mConfig.animFlags &= ~0x20;
    }

    //detail:创建跟随手势的状态切换动画
    public AnimatorPlaybackController createQuickSwitchAnimation(
            STATE_TYPE toState, StateAnimationConfig config, BooleanSupplier continueSupplier) {
        // The caller's config is marked user controlled before being copied, so mConfig carries
        // the flag that forceMoveToRestState checks to detect a gesture.
        config.userControlled = true;
        // The reset comes first so no field of the previous transition survives except what copyTo
        // writes.
        mConfig.reset();
        config.copyTo(mConfig);
        // The controller is stored in mConfig as well as returned, so later checks see this
        // gesture animation as the current one.
        mConfig.playbackController = createQuickSwitchAnimationInternal(
                toState, continueSupplier).createPlaybackController();
        return mConfig.playbackController;
    }

    private PendingAnimation createQuickSwitchAnimationInternal(
            STATE_TYPE state, BooleanSupplier continueSupplier) {
        PendingAnimation pendingAnim = new PendingAnimation(mConfig.duration);

        // With animation flag 1 set, handlers add nothing, but the listener and animation are
        // still built, so the start and end callbacks still fire.
        if (!mConfig.hasAnimationFlag(1)) {
            for (StateHandler handler : getStateHandlers()) {
                handler.setStateWithAnimation(state, mConfig, pendingAnim);
            }
        }

        pendingAnim.addListener(new AnimationSuccessListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                onStateTransitionStart(state);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // A cancelled PAGE_PREVIEW transition still ends the state when mState already is
                // PAGE_PREVIEW, because onAnimationEnd skips success after a cancel unless
                // continueSupplier returns true.
                if (state == OplusBaseLauncherState.PAGE_PREVIEW && mState == OplusBaseLauncherState.PAGE_PREVIEW) {
                    onStateTransitionEnd(state);
                    LogUtils.d(TAG, "page preview state onAnimationCancel()");
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After a cancel, success runs only if continueSupplier returns true; for example,
                // cancelled with a supplier returning false means no onStateTransitionEnd for this
                // state.
                if (!mCancelled || continueSupplier.getAsBoolean()) {
                    onAnimationSuccess(animation);
                }
            }

            @Override
            public void onAnimationSuccess(Animator animator) {
                if (TestProtocol.sDebugTracing) {
                    Log.d("b/156095088", "onAnimationSuccess: " + state);
                }
                onStateTransitionEnd(state);
            }
        });

        // Installs the built animator as mConfig's current animation for this state, which
        // checkCurrentAnimation and forceMoveToRestState then observe.
        mConfig.setAnimation(pendingAnim.buildAnim(), state);
        return pendingAnim;
    }

    public void forceMoveToRestState() {
        View panel = mActivity.getOverviewPanel();
        boolean isInGesture = false;
        // Gesture activity is known only when the overview panel is OplusRecentsViewImpl;
        // otherwise isInGesture stays false and cannot block the move.
        if(panel instanceof OplusRecentsViewImpl){
            isInGesture = ((OplusRecentsViewImpl)panel).isGustureActive();
        }
        LogUtils.d(TAG,"forceMoveToRestState: mState = " + mState + ", shouldDisableRestore = " + mState.shouldDisableRestore());
        // During a user-controlled gesture animation in BACKGROUND_APP the move is deferred by
        // raising the flag, which maybeRestStateInScreenOff reports and onStateTransitionEnd
        // clears once mState leaves BACKGROUND_APP.
        if (mConfig.currentAnimation != null && mConfig.userControlled && mState == LauncherState.BACKGROUND_APP && isInGesture) {
            LogUtils.d(TAG,"forceMoveToRestState: we are in gesture transaction, so we are not go to rest state");
            mMaybeRestStateInScreenOff = true;
            return;
        }
        // Only states that disable restore are forced to the rest state; a Launcher also refreshes
        // its search entry, and the last stable state is reset to the base state.
        if (mState.shouldDisableRestore()) {
            goToState(getRestState());
            if (mActivity instanceof Launcher) {
                ((Launcher) mActivity).getWorkspace().getPageIndicator().getSearchEntry().updateContent(false);
            }
            mLastStableState = mBaseState;
        }
    }

    public boolean checkCurrentAnimation() {
        return mConfig.currentAnimation != null;
    }

    public STATE_TYPE getBackState() {
        return mBackState;
    }

    @Override
    public STATE_TYPE getLastColorState() {
        // Holds the state before the latest transition start or rotation-driven atomic
        // preparation.
        return mLastState;
    }

    public void injectGoToState(STATE_TYPE state, boolean animated, long delay) {
        if(LogUtils.isLogOpen()){
            LogUtils.d(TAG,"goToState, state = " + state + ", mState = " + mState + ", animated = " + animated + ", delay:" + delay + ", caller = " + Debug.getCallers(CALLER_LENGTH));
        }
        RecentTaskTime recentTaskTime = RecentTaskTime.INSTANCE;
        //detail:统计最近任务时间
        if (state == LauncherState.OVERVIEW) {
            // Entering OVERVIEW stamps the entry time, and sets the start time too, but only the
            // first time, while it is still 0.
            long currentTime = System.currentTimeMillis();
            recentTaskTime.setEnterRecentTaskTime(currentTime);
            if (recentTaskTime.getStartTime() == 0) {
                recentTaskTime.setStartTime(currentTime);
            }
            LauncherStatistics.getInstance(mActivity).statEnterRecentsView();
        }
        // Leaving OVERVIEW adds the time since entry to the total; e.g. entered at 10,000 ms and
        // left at 13,500 ms adds 3,500 ms. If the target is also OVERVIEW, the stamp was just
        // reset above, so almost nothing is added.
        if (mState == LauncherState.OVERVIEW) {
            long currentTime = System.currentTimeMillis();
            long recentTaskTimeDurationTime = recentTaskTime.getEnterRecentTaskTime();
            long durationTime = currentTime - recentTaskTimeDurationTime;
            recentTaskTime.setAccumulatedTime(recentTaskTime.getAccumulatedTime() + durationTime);
            LauncherStatistics.getInstance(mActivity).statServiceDailyRecentTaskTime();
        }
        if (state == OplusBaseLauncherState.TOGGLE_BAR && ScreenUtils.isFoldScreenExpanded()) {
            // Fold screen expanded: add extra empty screens for the toggle bar.
            ((Launcher) mActivity).getWorkspace().addExtraEmptyScreens();
        }
        // Entering or leaving spring loaded: run the deferred remove callback.
        if(mActivity.isOplusLauncher()){
            if (state == LauncherState.SPRING_LOADED || (mState == LauncherState.SPRING_LOADED)) {
                ((Launcher) mActivity).getDragController().runDeferredRemoveCallback();
            }
        }
        // Floating views matching this type mask are closed, animated, for every target state,
        // before the NORMAL-only steps below.
        AbstractFloatingView.closeOpenViews(mActivity, true, 1048576);

        // All remaining steps apply only when the target is NORMAL.
        if (state != LauncherState.NORMAL) {
            return;
        }
        // The toggle-bar stack is cleared on returning to NORMAL from any state except TOGGLE_BAR;
        // coming straight from TOGGLE_BAR keeps it.
        if (mActivity.isOplusLauncher() && !((Launcher) mActivity).getToggleBarManager().isStackEmpty() && mState != OplusBaseLauncherState.TOGGLE_BAR) {
            ((Launcher) mActivity).getToggleBarManager().clearStateStack();
        }
        ShelfDialog.INSTANCE.cancelBubble((Launcher) mActivity);

        OplusHotseat hotseat = (mActivity instanceof Launcher) ? ((Launcher) mActivity).getHotseat()
                : null;
        OplusDragLayer dragLayer = (mActivity instanceof Launcher) ? ((Launcher) mActivity).getDragLayer()
                : null;

        // The hotseat is shown again only when no folder is open, so an open folder keeps it
        // hidden.
        if ((hotseat != null) && (AbstractFloatingView.getOpenFolder(mActivity) == null) && hotseat.getVisibility() != View.VISIBLE) {
            hotseat.setVisibility(View.VISIBLE);
        }

        // The reset depends on the state being left: leaving TOGGLE_BAR resets the drag layer's
        // gaussian animation, and leaving ICON_FALLEN_DOWN or OVERVIEW resets the workspace icon
        // blur.
        if (dragLayer != null && mState == OplusBaseLauncherState.TOGGLE_BAR) {
            dragLayer.resetGaussianAnimState();
        }

        WorkSpaceScrimView scrimView = (mActivity instanceof Launcher) ? ((Launcher) mActivity).getWorkspaceScrim() : null;
        if (scrimView != null && (mState == OplusBaseLauncherState.ICON_FALLEN_DOWN || mState == LauncherState.OVERVIEW)) {
            scrimView.resetIconBlur();
        }
    }

    public void injectGoToStateAnimated(AnimatorSet animation) {
        // Runs inline on the main thread and posts to the UI handler otherwise, so
        // StartAnimRunnable always runs on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            new StartAnimRunnable(animation).run();
        } else {
            mUiHandler.post(new StartAnimRunnable(animation));
        }
    }

    public void injectOnStateTransitionEnd() {
        // Replaces the back state recorded by onStateTransitionStart with the last stable state.
        mBackState = mLastStableState;
    }

    @Override
    public boolean maybeShouldNotHandle(STATE_TYPE oldState, STATE_TYPE newState, StateHandler handler) {
        // True only for a SwitchStateTransitionController on a move to BACKGROUND_APP from any
        // state other than TOGGLE_BAR.
        return oldState != OplusBaseLauncherState.TOGGLE_BAR && newState == LauncherState.BACKGROUND_APP && handler instanceof SwitchStateTransitionController;
    }


    public void injectReapplyState() {
        // In multi-window mode, reapplying while in BACKGROUND_APP becomes a move to NORMAL.
        // Otherwise the toggle-bar pending state is restored, the target state is synced and the
        // start callback runs again; that rerun leaves mBackState alone but sets mLastState to
        // mState.
        if (((mActivity.isInMultiWindowMode()) && mState == LauncherState.BACKGROUND_APP)) {
            Launcher launcher = (Launcher) mActivity;
            launcher.getStateManager().goToState(LauncherState.NORMAL);
        } else {
            reapplyPendingState();
            //summary:同步目标 Launcher 状态
            OPlusBaseState.setTargetLauncherState((OPlusBaseState) mState);
            onStateTransitionStart(mState);
        }
    }

    @Override
    public boolean isDragLayerInternalAnimateAllowed(LauncherState newState) {
        // Action flag 2 always allows. For a LauncherState current state, it is allowed when both
        // states agree on overviewUi, or when the target is a non-overview state other than
        // mLauncherViewState. E.g. OVERVIEW to NORMAL with mLauncherViewState NORMAL gives false.
        if (newState.hasActionFlag(2)) {
            return true;
        } else if (mState instanceof LauncherState) {
            return ((LauncherState)mState).overviewUi == newState.overviewUi
                    || (!newState.overviewUi && newState != mLauncherViewState);
        } else {
            return super.isDragLayerInternalAnimateAllowed(newState);
        }
    }

    public void stateChangeFromAssistant(boolean state) {
        mStateChangeFromAssistant = state;
        if(LogUtils.isLogOpen()){
            LogUtils.d(TAG,"stateChangeFromAssistant, mStateChangeFromAssistant =" + mStateChangeFromAssistant);
        }
    }

    @Override
    public void reapplyState(boolean cancelCurrentAnimation) {
        // Wraps the base call in a trace section so its cost shows in system traces;
        // goToStateAnimated does the same.
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "StateManager#reapplyState");
        super.reapplyState(cancelCurrentAnimation);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    @Override
    public void goToStateAnimated(STATE_TYPE oldState, STATE_TYPE newState, Animator.AnimatorListener listener) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "StateManager#goToStateAnimated");
        super.goToStateAnimated(oldState, newState, listener);
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);

    }

    public void reapplyNeeded() {
        // The order matters: the toggle-bar pending state is set before reapplyState, and the end
        // callback then runs for the current state without waiting on any animation.
        reapplyPendingState();
        reapplyState();
        onStateTransitionEnd(mState);
    }
    public void reapplyPendingState() {
        // Reapply toggleBar state if needed
        if (mState == OplusBaseLauncherState.TOGGLE_BAR) {
            // Only in TOGGLE_BAR: the name of the top toggle-bar state, if there is one, becomes
            // the pending state.
            ToggleBarManager toggleBarManager = ((Launcher) mActivity).getToggleBarManager();
            ToggleBarBaseState topState = toggleBarManager.getTopState();
            if (topState != null) {
                toggleBarManager.setPendingState(topState.getStateName());
                LogUtils.d(TAG, " reapplyPendingState setPendingState " + topState.getStateName());
            }
        }
    }

    @Override
    public void onStateTransitionStart(STATE_TYPE state) {
        if(LogUtils.isLogOpen()){
            LogUtils.d(TAG,"onStateTransitionStart, new state=" + state + ", last state=" + mState + ", caller=" + Debug.getCallers(CALLER_LENGTH));
        } else {
            LogUtils.i(TAG,"onStateTransitionStart, new state=" + state + ", last state=" + mState);
        }
        // A null state returns after logging, leaving all tracked states unchanged.
        if(state == null) {
            return;
        }
        // Tablets lock orientation on entering OVERVIEW and unlock only on leaving OVERVIEW or
        // BACKGROUND_APP for a state that is neither, so moving between those two keeps the lock.
        if (state == LauncherState.OVERVIEW) {
            ScreenUtils.lockOrientationInTablet(true, mActivity);
        }

        // recents
        if ((mState == LauncherState.OVERVIEW || mState == LauncherState.BACKGROUND_APP)
                && state != LauncherState.OVERVIEW && state != LauncherState.BACKGROUND_APP) {
            ScreenUtils.lockOrientationInTablet(false, mActivity);
        }

        // mBackState changes only on a real state change, while mLastState is updated even when
        // the same state is applied again.
        if (mState != state) {
            mBackState = mState;
        }
        mLastState = mState;
        mState = state;

        // Follows only non-overview states, so while in OVERVIEW it still holds, for example,
        // NORMAL.
        if (!state.hasFlag(LauncherState.FLAG_OVERVIEW_UI)) {
            mLauncherViewState = state;
        }

        // mBackState now holds the state just left, so this fires on OVERVIEW to NORMAL.
        if(mBackState == LauncherState.OVERVIEW && mState == LauncherState.NORMAL){
            //从概览回到桌面时刷新单元格
            com.android.launcher3.Launcher.cast(mActivity).getWorkspace().invalidateCellIfNeed();
        }

        // The previous state is disabled here only for non-overview targets; for a move into
        // OVERVIEW, onStateTransitionEnd disables it instead.
        if (mState != mLastState && mLastState != null && !state.hasFlag(LauncherState.FLAG_OVERVIEW_UI)) {
            mLastState.onStateDisabled(mActivity);
        }
        if (state == LauncherState.BACKGROUND_APP && (mBackState == OplusBaseLauncherState.TOGGLE_BAR)) {
            mBackState.onStateDisabled(mActivity);
        }
        // The new state is enabled on every call, including reapplies of the same state.
        mState.onStateEnabled(mActivity);

        // Entering OVERVIEW also dismisses the expand guide tip and cancels any drag in progress.
        if (mState == LauncherState.OVERVIEW){
            ExpandGuidHelper.dismissExpandGuidTip();
            ((Launcher)mActivity).getDragController().cancelDrag();
        }

        super.onStateTransitionStart(state);
    }

    @Override
    public void onStateTransitionEnd(STATE_TYPE state) {
        if(LogUtils.isLogOpen()){
            LogUtils.d(TAG,"onStateTransitionEnd, new state=" + state
                    + ", last state=" + mLastState
                    + " mCurrentStableState = " + mCurrentStableState
                    + " mStateChangeFromAssistant = "
                    + String.valueOf(mStateChangeFromAssistant));
        }
        // Deferred disable for moves into OVERVIEW, skipped when the toggle bar's widget state is
        // on top. A previous state that differs from the current stable state also gets its
        // transition-end disable hook.
        if (mState != mLastState && mState == LauncherState.OVERVIEW && !((Launcher) mActivity).getToggleBarManager().isWidgetStateTop() && mLastState != null && state.hasFlag(LauncherState.FLAG_OVERVIEW_UI)) {
            mLastState.onStateDisabled(mActivity);
            if (mLastState != mCurrentStableState && mActivity.isOplusLauncher()) {
                ((OplusBaseLauncherState) mLastState).onStateDisableTransitionEnd((Launcher) mActivity);
            }
        }

        // Close the keyboard when a folder name is being edited.
        if(mActivity.isOplusLauncher()){
            if (state == LauncherState.OVERVIEW && Folder.getOpen(mActivity) != null
                    && Folder.getOpen(mActivity).isEditingName()) {
                com.android.launcher3.Launcher.cast(mActivity).hideKeyboard();
            }
        }

        // notifyEditStateChanged when the edit state is entered/exited, also when the change comes from the assistant.
        if(mActivity.isOplusLauncher()){
            // Uses mCurrentStableState as read before the base call. With the assistant flag set,
            // leaving edit is sent for NORMAL or TOGGLE_BAR moving to NORMAL or OVERVIEW.
            // Otherwise a notice is sent only on crossing into or out of TOGGLE_BAR/PAGE_PREVIEW:
            // e.g. PAGE_PREVIEW to NORMAL sends false, while TOGGLE_BAR to PAGE_PREVIEW sends
            // nothing.
            if (mStateChangeFromAssistant) {
                if ((mCurrentStableState == LauncherState.NORMAL || mCurrentStableState == OplusBaseLauncherState.TOGGLE_BAR)
                        && (state == LauncherState.NORMAL || state == LauncherState.OVERVIEW)) {
                    DragInterfaceManager.getInstance().notifyEditStateChanged(false);
                }
            } else {
                if ((mCurrentStableState == OplusBaseLauncherState.TOGGLE_BAR || mCurrentStableState == OplusBaseLauncherState.PAGE_PREVIEW)
                        && !(state == OplusBaseLauncherState.TOGGLE_BAR || state == OplusBaseLauncherState.PAGE_PREVIEW)) {
                    DragInterfaceManager.getInstance().notifyEditStateChanged(false);
                    // Without card global drag support, leaving edit also updates the assistant
                    // screen point.
                    if (!FeatureOption.getSIsSupportCardGlobalDrag()) {
                        com.android.launcher3.Launcher.cast(mActivity).getWorkspace().updateAssistScreenPoint(true);
                    }
                } else if (mCurrentStableState != OplusBaseLauncherState.TOGGLE_BAR && mCurrentStableState != OplusBaseLauncherState.PAGE_PREVIEW
                        && (state == OplusBaseLauncherState.TOGGLE_BAR || state == OplusBaseLauncherState.PAGE_PREVIEW)) {
                    DragInterfaceManager.getInstance().notifyEditStateChanged(true);
                }
            }

            LauncherStateSharer.isWorkspaceInZoom(com.android.launcher3.Launcher.cast(mActivity).getWorkspace());
        }
        // Entering or leaving spring loaded: run the deferred remove callback.
        if(mActivity.isOplusLauncher()){
            if (state == LauncherState.SPRING_LOADED || (mLastState == LauncherState.SPRING_LOADED)) {
                ((Launcher) mActivity).getDragController().runDeferredRemoveCallback();
            }
        }

        mStateChangeFromAssistant = false;

        //detail:不在后台应用状态时重置息屏回到 rest 状态的标记
        if (mState != LauncherState.BACKGROUND_APP) {
            this.mMaybeRestStateInScreenOff = false;
        }
        // The base call runs last, after the assistant flag and the screen-off flag have been
        // consumed or cleared.
        super.onStateTransitionEnd(state);
    }

    @Override
    public void prepareForAtomicAnimation(STATE_TYPE fromState, STATE_TYPE toState, StateAnimationConfig config) {
        // 屏幕将旋转时提前切换到目标状态
        if (screenWillRotate(fromState, toState)) {
            // Under debug tracing a Throwable is attached, so the log carries a stack trace.
            if (TestProtocol.sDebugTracing) {
                LogUtils.d(TAG,"prepareForAtomicAnimation, mState = " + mState + ", toState = " + toState, new Throwable(TAG));
            } else {
                LogUtils.d(TAG,"prepareForAtomicAnimation, mState = " + mState + ", toState = " + toState);
            }
            // On a rotating OVERVIEW to NORMAL move, mLastState and mState switch to the target
            // before the base class prepares the animation; unlike onStateTransitionStart,
            // mBackState is not touched here.
            mLastState = mState;
            mState = toState;
            if (!toState.hasFlag(LauncherState.FLAG_OVERVIEW_UI)) {
                mLauncherViewState = toState;
            }
            ((Launcher)mActivity).getRotationHelper().setCurrentStateRequest(0);
        }
        super.prepareForAtomicAnimation(fromState, toState, config);
    }

    public boolean maybeRestStateInScreenOff() {
        // True only while stable in BACKGROUND_APP with a rest move deferred by
        // forceMoveToRestState.
        return isInStableState((STATE_TYPE) LauncherState.BACKGROUND_APP) && mMaybeRestStateInScreenOff;
    }

    private boolean screenWillRotate(STATE_TYPE fromState, STATE_TYPE toState) {
        // Rotation is expected only for OVERVIEW to NORMAL in a landscape profile outside
        // multi-window mode.
        return (fromState == LauncherState.OVERVIEW && toState == LauncherState.NORMAL && mActivity.getDeviceProfile().isLandscape && !mActivity.getDeviceProfile().isMultiWindowMode);
    }
}
