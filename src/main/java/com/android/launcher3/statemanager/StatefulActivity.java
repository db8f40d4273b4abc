/*
 * Base of an activity whose UI is driven by a state manager. Subclasses supply the manager, its
 * state handlers and the atomic animation factory. This class answers state queries through the
 * manager and forwards reapply requests to it. It also runs deferred work at two lifecycle points:
 * one callback waits for the next start and a list of callbacks waits for the next resume, and
 * each is consumed once. Stopping the activity always sends the manager to its rest state, so a
 * restart begins from there.
 */
package com.android.launcher3.statemanager;

import android.os.Handler;
import android.os.Looper;

import com.android.launcher3.BaseDraggingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity whose UI moves between the states of a {@link StateManager}.
 */
public abstract class StatefulActivity<STATE_TYPE extends BaseState<STATE_TYPE>>
        extends BaseDraggingActivity {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Callbacks waiting for the next resume; each runs once and is then dropped.
     */
    private final ArrayList<Runnable> mOnResumeCallbacks = new ArrayList<>();
    private com.android.launcher3.util.SystemUiController mSystemUiController;

    /** The controller of the light or dark system bars of this activity's window. */
    public com.android.launcher3.util.SystemUiController getSystemUiController() {
        // Created on the first request and kept, so every caller shares one controller for this
        // window.
        if (mSystemUiController == null) {
            mSystemUiController = new com.android.launcher3.util.SystemUiController(getWindow());
        }
        return mSystemUiController;
    }

    /** The state manager of this activity. */
    public abstract StateManager<STATE_TYPE> getStateManager();

    /** The factory of the atomic parts of this activity's state transitions. */
    public StateManager.AtomicAnimationFactory<STATE_TYPE> createAtomicAnimationFactory() {
        return new StateManager.AtomicAnimationFactory<>(0);
    }

    /** The handlers that apply each state to the views. */
    protected abstract void collectStateHandlers(List<StateManager.StateHandler<STATE_TYPE>> out);

    /**
     * Whether the activity is in {@code state}. It takes any state, so callers holding the
     * activity without its state type (Kotlin star projections) can ask too.
     */
    public boolean isInState(BaseState<?> state) {
        // Compares by reference, so only the very state object the manager holds matches.
        return getStateManager().getState() == state;
    }

    /** Whether the activity rests in the state (no transition to or from it runs). */
    public boolean isInStableState(STATE_TYPE state) {
        return getStateManager().isInStableState(state);
    }

    public boolean isOplusLauncher() {
        return false;
    }

    /** Called when the state manager starts a transition to {@code state}. */
    public void onStateSetStart(STATE_TYPE state) {
    }

    /** Called when a transition to {@code state} ends. */
    public void onStateSetEnd(STATE_TYPE state) {
    }

    public boolean shouldAnimateStateChange() {
        // State changes animate only while the activity is started and not force-invisible.
        return !isForceInvisible() && isStarted();
    }

    public boolean isForceInvisible() {
        return false;
    }

    /** Drops the force-invisible [flag]; an activity without such flags has none to drop. */
    public void clearForceInvisibleFlag(int flag) {
    }

    public void reapplyUi() {
        getStateManager().reapplyState();
    }

    public Handler getMainThreadHandler() {
        return mHandler;
    }

    public void addOnResumeCallback(Runnable callback) {
        mOnResumeCallbacks.add(callback);
    }

    private com.oplus.quickstep.rapidreaction.widget.OplusBaseTriggerPanelView mTriggerPanel;

    /** The rapid-reaction trigger panel shown over this activity in gestures, once attached. */
    public com.oplus.quickstep.rapidreaction.widget.OplusBaseTriggerPanelView getTriggerPanel() {
        return mTriggerPanel;
    }

    public void setTriggerPanel(
            com.oplus.quickstep.rapidreaction.widget.OplusBaseTriggerPanelView triggerPanel) {
        mTriggerPanel = triggerPanel;
    }

    private Runnable mRunOnceOnStartCallback;

    /** Runs [callback] the next time the activity starts (replacing any that waits). */
    public void runOnceOnStart(Runnable callback) {
        mRunOnceOnStartCallback = callback;
    }

    public void clearRunOnceOnStartCallback() {
        mRunOnceOnStartCallback = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mRunOnceOnStartCallback != null) {
            // The field is cleared before the run, so a callback that calls runOnceOnStart again
            // is kept for the next start instead of being wiped.
            Runnable callback = mRunOnceOnStartCallback;
            mRunOnceOnStartCallback = null;
            callback.run();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mOnResumeCallbacks.isEmpty()) {
            // Runs a copy and clears the list first, so callbacks added while these run wait for
            // the next resume and the list is not changed while it is iterated.
            ArrayList<Runnable> callbacks = new ArrayList<>(mOnResumeCallbacks);
            mOnResumeCallbacks.clear();
            for (Runnable r : callbacks) {
                r.run();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every stop ends in the rest state, so the next start shows that state rather than
        // whatever state was left.
        getStateManager().moveToRestState();
    }
}
