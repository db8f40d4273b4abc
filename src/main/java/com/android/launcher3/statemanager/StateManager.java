/*
 * Drives launcher state changes: goToState either applies a state at once through every
 * StateHandler or builds a PendingAnimation from the handlers and posts it, while
 * createAnimationToNewWorkspace hands the same build to a user-controlled playback controller. All
 * in-flight work is tracked in the shared mConfig, whose reset cancels the running animation and
 * bumps changeId so stale delayed starts are dropped. mState changes when a transition starts, and
 * mCurrentStableState and mLastStableState change only when it ends. Listeners hear of start,
 * completion and cancel in reverse registration order. A rest state, the base state by default, is
 * where moveToRestState returns once the current state disables restore.
 */
package com.android.launcher3.statemanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.AnimationSuccessListener;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.states.StateAnimationConfig;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current state of a {@link StatefulActivity}, moves it to other states (at once or
 * animated through its {@link StateHandler}s) and tells the {@link StateListener}s.
 */
public class StateManager<STATE_TYPE extends BaseState<STATE_TYPE>> {

    public static final String TAG = "StateManager";

    /**
     * Single shared config of the running transition; every build and cancel goes through it, so
     * only one state animation is tracked at a time.
     */
    public final AnimationState<STATE_TYPE> mConfig = new AnimationState<>();
    public final Handler mUiHandler;
    public final StatefulActivity<STATE_TYPE> mActivity;
    private final ArrayList<StateListener<STATE_TYPE>> mListeners = new ArrayList<>();
    public final STATE_TYPE mBaseState;

    private StateHandler<STATE_TYPE>[] mStateHandlers;
    private StateManagerInjector<STATE_TYPE> mStateManagerInjector;

    /**
     * Set when a transition starts, while the two stable fields change only when one ends, so
     * during an animation mState may already differ from them.
     */
    public STATE_TYPE mState;
    public STATE_TYPE mLastStableState;
    public STATE_TYPE mCurrentStableState;
    /**
     * Null stands for the base state; read it through getRestState.
     */
    private STATE_TYPE mRestState;
    // The state goToState was asked for, until its transition starts
    private STATE_TYPE mStagingState;

    public boolean isBackHome;
    public boolean isFromLayoutSwitch;

    @SuppressWarnings("unchecked")
    public StateManager(StatefulActivity<STATE_TYPE> activity, BaseState baseState) {
        // Bound to the main looper, so posted and delayed animation starts run on the UI thread.
        mUiHandler = new Handler(Looper.getMainLooper());
        mActivity = activity;
        mBaseState = (STATE_TYPE) baseState;
        // All three start at the base state, so history and getBackState are never null before the
        // first transition.
        mState = mLastStableState = mCurrentStableState = mBaseState;
    }

    public STATE_TYPE getState() {
        return mState;
    }

    /** The activity's factory of the atomic parts of transitions, made when first needed. */
    private AtomicAnimationFactory<STATE_TYPE> mAtomicAnimationFactory;

    public AtomicAnimationFactory<STATE_TYPE> getAtomicAnimationFactory() {
        if (mAtomicAnimationFactory == null) {
            mAtomicAnimationFactory = mActivity.createAtomicAnimationFactory();
        }
        return mAtomicAnimationFactory;
    }

    /** Builds the animator of the state element {@code index}; a running one is cancelled. */
    public android.animation.Animator createStateElementAnimation(int index, float... values) {
        AtomicAnimationFactory<STATE_TYPE> factory = getAtomicAnimationFactory();
        // Cancelling first fires the old animator's end listener while its slot still holds it, so
        // that listener empties the slot before the new animator is stored.
        factory.cancelStateElementAnimation(index);
        android.animation.Animator anim = factory.createStateElementAnimation(index, values);
        factory.setStateElementAnimator(index, anim);
        anim.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // A newer animator may already own the slot; the slot is cleared only if this
                // animator is still the one stored.
                if (factory.getStateElementAnimator(index) == animation) {
                    factory.setStateElementAnimator(index, null);
                }
            }
        });
        return anim;
    }

    public void cancelStateElementAnimation(int index) {
        getAtomicAnimationFactory().cancelStateElementAnimation(index);
    }

    public STATE_TYPE getCurrentStableState() {
        return mCurrentStableState;
    }

    public STATE_TYPE getLastState() {
        return mLastStableState;
    }

    /** The state before the current one, as the subclasses keep it. */
    public STATE_TYPE getLastColorState() {
        return mLastStableState;
    }

    public StateManagerInjector<STATE_TYPE> getStateManagerInjector() {
        if (mStateManagerInjector == null) {
            // Its staging and back states and assistant flag are the ones this manager keeps
            mStateManagerInjector = new StateManagerInjector<>(mActivity) {
                @Override
                public BaseState getBackState() {
                    return StateManager.this.getBackState();
                }

                @Override
                public BaseState getStagingState() {
                    return mStagingState;
                }

                @Override
                public void stateChangeFromAssistant(boolean fromAssistant) {
                    StateManager.this.stateChangeFromAssistant(fromAssistant);
                }
            };
        }
        return mStateManagerInjector;
    }

    /** The state to go back to; the subclasses keep their own. */
    public STATE_TYPE getBackState() {
        return mLastStableState;
    }

    /** Marks that the next transition is made by the assistant; the subclasses keep it. */
    public void stateChangeFromAssistant(boolean fromAssistant) {
    }

    public boolean isFromLayoutSwitch() {
        return isFromLayoutSwitch;
    }

    /**
     * Writes one line per state field plus whether a transition runs; mRestState prints null when
     * unset, not the base state it stands for.
     */
    public void dump(String prefix, PrintWriter writer) {
        writer.println(prefix + "StateManager:");
        writer.println(prefix + "\tmLastStableState:" + mLastStableState);
        writer.println(prefix + "\tmCurrentStableState:" + mCurrentStableState);
        writer.println(prefix + "\tmState:" + mState);
        writer.println(prefix + "\tmRestState:" + mRestState);
        writer.println(prefix + "\tisInTransition:" + isInTransition());
    }

    public StateHandler<STATE_TYPE>[] getStateHandlers() {
        // Collected once from the activity and cached; recreateStateHandlers drops the cache so
        // the next call collects them again.
        if (mStateHandlers == null) {
            ArrayList<StateHandler<STATE_TYPE>> handlers = new ArrayList<>();
            mActivity.collectStateHandlers(handlers);
            mStateHandlers = handlers.toArray(new StateHandler[handlers.size()]);
        }
        return mStateHandlers;
    }

    public void recreateStateHandlers() {
        mStateHandlers = null;
    }

    public void addStateListener(StateListener<STATE_TYPE> listener) {
        // Duplicates are ignored, so a listener hears each event once however often it is added.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeStateListener(StateListener<STATE_TYPE> listener) {
        mListeners.remove(listener);
    }

    /** Whether the state is the current stable one and no transition runs. */
    public boolean isInStableState(STATE_TYPE state) {
        // Example: once goToState(A) starts animating, mState is A but mCurrentStableState is
        // still the previous state, so A is not stable until onStateTransitionEnd.
        return mState == state && mCurrentStableState == state
                && (mConfig.targetState == null || mConfig.targetState == state);
    }

    public boolean isInTransition() {
        // A user-controlled transition counts too, since its controller's animation is stored as
        // currentAnimation.
        return mConfig.currentAnimation != null;
    }

    public boolean shouldSkipDrawWorkspace() {
        return false;
    }

    public void clearSkipDrawWorkspaceFlags() {
    }

    public boolean maybeShouldNotHandle(STATE_TYPE oldState, STATE_TYPE newState,
            StateHandler handler) {
        return false;
    }

    public boolean isDragLayerInternalAnimateAllowed(LauncherState newState) {
        return true;
    }

    public void goToState(STATE_TYPE state) {
        // The activity decides whether state changes animate by default.
        goToState(state, mActivity.shouldAnimateStateChange());
    }

    public void goToState(STATE_TYPE state, boolean animated) {
        goToState(state, animated, 0, null);
    }

    public void goToState(STATE_TYPE state, boolean animated, Animator.AnimatorListener listener) {
        goToState(state, animated, 0, listener);
    }

    public void goToState(STATE_TYPE state, long delay, Animator.AnimatorListener listener) {
        goToState(state, true, delay, listener);
    }

    /**
     * Goes to the toggle bar state once its spring already scales the workspace: the state
     * change runs as {@link #goToState(BaseState, long, Animator.AnimatorListener)}.
     */
    public void goToToggleStateWithSpringStart(STATE_TYPE state, long delay,
            Animator.AnimatorListener listener) {
        goToState(state, delay, listener);
    }

    public void goToState(STATE_TYPE state, long delay) {
        goToState(state, true, delay, null);
    }

    public void reapplyState() {
        reapplyState(false);
    }

    public void reapplyState(boolean cancelCurrentAnimation) {
        // Read before cancelling: if an animation was running and is gone afterwards, its end is
        // dispatched below so listeners see the state settle.
        boolean wasInAnimation = mConfig.currentAnimation != null;
        if (cancelCurrentAnimation) {
            cancelAnimation();
        }
        injectReapplyState();
        // If the animation was not cancelled and still runs, nothing is reapplied; the running
        // transition sets the state itself.
        if (mConfig.currentAnimation == null) {
            for (StateHandler<STATE_TYPE> handler : getStateHandlers()) {
                handler.setState(mState);
            }
            if (wasInAnimation) {
                onStateTransitionEnd(mState);
            }
        }
    }

    public void goToState(STATE_TYPE state, boolean animated, long delay,
            final Animator.AnimatorListener listener) {
        // The subclass hook runs first, even when the request turns out to need no change.
        injectGoToState(state, animated, delay);
        // Kept until onStateTransitionStart clears it, so the injector can report the pending
        // target during a delay.
        mStagingState = state;
        // Animation is dropped only when the activity is both not started and destroyed.
        animated &= mActivity.isStarted() || !mActivity.isDestroyed();
        if (mActivity.isInState(state)) {
            if (mConfig.currentAnimation == null) {
                // Already in the state and nothing runs
                if (listener != null) {
                    // The listener is ended at once with a null animator since nothing will run,
                    // so callers' listeners must accept null.
                    listener.onAnimationEnd(null);
                }
                return;
            } else if ((!mConfig.userControlled && animated && mConfig.targetState == state)
                    || mState.shouldDisableRestore()) {
                // Already going to that state
                if (listener != null) {
                    mConfig.currentAnimation.addListener(listener);
                }
                return;
            }
        }

        // Cancel any running animation and start over from the current state
        STATE_TYPE fromState = mState;
        cancelAnimation();

        if (!animated) {
            // A cleared config has no target state, so isInStableState holds right after the
            // transition ends below.
            mConfig.reset();
            onStateTransitionStart(state);
            for (StateHandler<STATE_TYPE> handler : getStateHandlers()) {
                // Lets a subclass leave some handlers untouched for this from/to pair; the base
                // manager never skips one.
                if (!maybeShouldNotHandle(fromState, state, handler)) {
                    handler.setState(state);
                }
            }
            onStateTransitionEnd(state);
            if (listener != null) {
                // Same null-animator contract as the early return above.
                listener.onAnimationEnd(null);
            }
            return;
        }

        if (delay > 0) {
            // Let the pending view changes settle before the animation starts
            int startChangeId = mConfig.changeId;
            mUiHandler.postDelayed(() -> {
                if (mConfig.changeId == startChangeId) {
                    goToStateAnimated(fromState, state, listener);
                }
            }, delay);
        } else {
            goToStateAnimated(fromState, state, listener);
        }
    }

    public void goToStateAnimated(STATE_TYPE fromState, STATE_TYPE state,
            Animator.AnimatorListener listener) {
        // Going to the base state uses the leaving state's exit duration; any other target uses
        // its own entry duration. Example: A to base asks A with isToState false, base to A asks A
        // with true.
        mConfig.duration = state == mBaseState
                ? fromState.getTransitionDuration(mActivity, false)
                : state.getTransitionDuration(mActivity, true);
        // The hook runs before the handlers build their parts from mConfig.
        prepareForAtomicAnimation(fromState, state, mConfig);
        // The build also stores its animation in mConfig with state as target, which the posted
        // start then checks.
        AnimatorSet animation = createAnimationToNewWorkspaceInternal(state).buildAnim();
        if (listener != null) {
            animation.addListener(listener);
        }
        // Starts on a later pass of the UI loop; StartAnimRunnable skips the start if another
        // transition replaced it meanwhile.
        injectGoToStateAnimated(animation);
    }

    /** Runs first in every goToState: the launcher's own steps before a state change. */
    public void injectGoToState(STATE_TYPE state, boolean animated, long delay) {
    }

    /** Starts the animation built for a state change. */
    public void injectGoToStateAnimated(AnimatorSet animation) {
        mUiHandler.post(new StartAnimRunnable(animation));
    }

    /** Runs when the current state is reapplied, before the handlers take it again. */
    public void injectReapplyState() {
    }

    /** Runs once a transition ended and its stable states are set. */
    public void injectOnStateTransitionEnd() {
    }

    /** Lets the handlers set up the non user-controlled parts before the animation is built. */
    public void prepareForAtomicAnimation(STATE_TYPE fromState, STATE_TYPE toState,
            StateAnimationConfig config) {
    }

    public AnimatorSet createAtomicAnimation(STATE_TYPE fromState, STATE_TYPE toState,
            StateAnimationConfig config) {
        // A standalone build with its own config: unlike the internal build, it never touches
        // mConfig or the state listeners, so the caller owns and starts the result.
        PendingAnimation builder = new PendingAnimation(config.duration);
        prepareForAtomicAnimation(fromState, toState, config);
        for (StateHandler<STATE_TYPE> handler : getStateHandlers()) {
            handler.setStateWithAnimation(toState, config, builder);
        }
        return builder.buildAnim();
    }

    public AnimatorPlaybackController createAnimationToNewWorkspace(STATE_TYPE state,
            long duration) {
        return createAnimationToNewWorkspace(state, duration, 0);
    }

    public AnimatorPlaybackController createAnimationToNewWorkspace(STATE_TYPE state,
            long duration, int animComponents) {
        StateAnimationConfig config = new StateAnimationConfig();
        config.duration = duration;
        // animComponents become the config's animation flags.
        config.animFlags = animComponents;
        return createAnimationToNewWorkspace(state, config);
    }

    public AnimatorPlaybackController createAnimationToNewWorkspace(STATE_TYPE state,
            StateAnimationConfig config) {
        // Marked user controlled before copying, so goToState won't attach listeners to it and
        // moveToRestState leaves it alone.
        config.userControlled = true;
        cancelAnimation();
        // Copies the caller's settings into mConfig, since the internal build reads duration and
        // flags from mConfig.
        config.copyTo(mConfig);
        mConfig.playbackController = createAnimationToNewWorkspaceInternal(state)
                .createPlaybackController();
        return mConfig.playbackController;
    }

    private PendingAnimation createAnimationToNewWorkspaceInternal(final STATE_TYPE state) {
        // Reads duration and flags from mConfig, so callers must fill mConfig first.
        PendingAnimation builder = new PendingAnimation(mConfig.duration);
        // With SKIP_ALL_ANIMATIONS no handler adds anything, yet the listener below is still
        // attached, so the state still starts and ends.
        if (!mConfig.hasAnimationFlag(StateAnimationConfig.SKIP_ALL_ANIMATIONS)) {
            for (StateHandler<STATE_TYPE> handler : getStateHandlers()) {
                if (!maybeShouldNotHandle(mState, state, handler)) {
                    handler.setStateWithAnimation(state, mConfig, builder);
                }
            }
        }
        builder.addListener(new AnimationSuccessListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Change the internal state only when the transition actually starts
                onStateTransitionStart(state);
            }

            @Override
            public void onAnimationSuccess(Animator animator) {
                // Only a successful end completes the state; a cancelled transition leaves the
                // stable states as they were.
                onStateTransitionEnd(state);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Walking from the end by index lets a listener remove itself without the others
                // being skipped.
                for (int i = mListeners.size() - 1; i >= 0; i--) {
                    mListeners.get(i).onStateTransitionCancel(state);
                }
            }
        });
        // mConfig now tracks the built animation with state as target and listens for its end to
        // clear itself.
        mConfig.setAnimation(builder.buildAnim(), state);
        return builder;
    }

    public void onStateTransitionStart(STATE_TYPE state) {
        // The staging request has become the real state, so the injector reports none.
        mStagingState = null;
        mState = state;
        mActivity.onStateSetStart(mState);
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onStateTransitionStart(state);
        }
    }

    public void onStateTransitionEnd(STATE_TYPE state) {
        // Only change the stable states after the transitions have finished
        if (state != mCurrentStableState) {
            // The new state picks its own back history from the state it leaves. Example: going
            // from stable A to B stores B.getHistoryForState(A) as the last state.
            mLastStableState = state.getHistoryForState(mCurrentStableState);
            mCurrentStableState = state;
        }
        // The state itself finishes its entry (the toggle bar adds its empty page, NORMAL strips
        // the empty pages...)
        state.onStateTransitionEnd(mActivity);
        injectOnStateTransitionEnd();
        mActivity.onStateSetEnd(state);
        // A rest state that disables restore (overview after a gesture) serves once: reached, the
        // launcher rests in its base state again.
        if (state == mBaseState || state == mRestState && state.shouldDisableRestore()) {
            setRestState(null);
        }
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onStateTransitionComplete(state);
        }
    }

    public STATE_TYPE getRestState() {
        // Null means no rest state was set, so the base state is used.
        return mRestState == null ? mBaseState : mRestState;
    }

    public void setRestState(STATE_TYPE restState) {
        mRestState = restState;
    }

    public void moveToRestState() {
        moveToRestState(mActivity.shouldAnimateStateChange());
    }

    public void moveToRestState(boolean isAnimated) {
        if (mConfig.currentAnimation != null && mConfig.userControlled) {
            // The user is still controlling the animation
            return;
        }
        // Only states flagged to disable restore are left; in any other state nothing happens.
        if (mState.shouldDisableRestore()) {
            goToState(getRestState(), isAnimated);
            // Reset the history
            mLastStableState = mBaseState;
        }
    }

    /** Goes back to the rest state, or stays in all apps when that is where the user is. */
    public void moveToRestOrAllApps() {
        // Compared with the launcher's ALL_APPS constant, so this check only matches launcher
        // states.
        if (mState == LauncherState.ALL_APPS) {
            return;
        }
        moveToRestState();
    }

    /** Cancels the current animation, leaving the views where they are. */
    public void cancelAnimation() {
        mConfig.reset();
        // Let the handlers know that the animation was cancelled
        while (mConfig.currentAnimation != null && !mConfig.mDisallowReset) {
            mConfig.reset();
        }
    }

    /** Ends the running transition right away. */
    public void endTransition() {
        if (mConfig.currentAnimation != null) {
            // Ending rather than cancelling takes the success path, so onStateTransitionEnd runs
            // for the target.
            mConfig.currentAnimation.end();
        }
        if (mConfig.playbackController != null) {
            // A user-controlled transition is ended through its player as well.
            mConfig.playbackController.getAnimationPlayer().end();
        }
    }

    public void setCurrentUserControlledAnimation(AnimatorPlaybackController controller) {
        // Detaches whatever was tracked without cancelling it, then tracks the controller's
        // animation, so goToState and moveToRestState see a user-controlled transition.
        clearCurrentAnimation();
        setCurrentAnimation(controller.getTarget());
        mConfig.userControlled = true;
        mConfig.playbackController = controller;
    }

    /**
     * Makes {@code anim} the current state animation: any other running animation, except those
     * in {@code childAnimations}, is cancelled.
     */
    public void setCurrentAnimation(AnimatorSet anim, Animator... childAnimations) {
        // A child that is the current animation or the controller's target is detached first, so
        // the cancel below leaves it running inside anim.
        for (Animator childAnim : childAnimations) {
            if (childAnim == null) {
                continue;
            }
            if (mConfig.playbackController != null
                    && mConfig.playbackController.getTarget() == childAnim) {
                clearCurrentAnimation();
                break;
            } else if (mConfig.currentAnimation == childAnim) {
                clearCurrentAnimation();
                break;
            }
        }
        // Anything still tracked is cancelled, and then the state is reapplied and ended so
        // handlers drop the values it left half set.
        boolean reapplyNeeded = mConfig.currentAnimation != null;
        cancelAnimation();
        if (reapplyNeeded) {
            reapplyState();
            // Dispatch on transition end, so that any transient property is cleared.
            onStateTransitionEnd(mState);
        }
        // No target state, so isInStableState stays true for mState while anim runs; anim must be
        // non-null, because a listener is added to it.
        mConfig.setAnimation(anim, null);
    }

    /** Like {@link #setCurrentAnimation(AnimatorSet, Animator...)} but may keep the state. */
    public void setCurrentAnimation(AnimatorSet anim, boolean reapply, boolean notifyEnd) {
        boolean reapplyNeeded = mConfig.currentAnimation != null;
        cancelAnimation();
        // With reapply false the old animation is cancelled, but the views keep whatever values it
        // left.
        if (reapplyNeeded && reapply) {
            reapplyState();
            if (notifyEnd) {
                onStateTransitionEnd(mState);
            }
        }
        mConfig.setAnimation(anim, null);
    }

    /** The launcher side of a window animation set becomes the current state animation. */
    public void setCurrentAnimation(com.android.quickstep.util.animation.MultiAnimatorSet anim,
            boolean reapply) {
        // Always dispatches the end when a reapply happens.
        setCurrentAnimation(anim, reapply, true);
    }

    public void setCurrentAnimation(com.android.quickstep.util.animation.MultiAnimatorSet anim,
            boolean reapply, boolean notifyEnd) {
        setCurrentAnimation(anim.getAnimatorSet(), reapply, notifyEnd);
    }

    private void clearCurrentAnimation() {
        // Removing mConfig as listener keeps the detached animation's later end from clearing
        // whatever becomes current.
        if (mConfig.currentAnimation != null) {
            mConfig.currentAnimation.removeListener(mConfig);
            mConfig.currentAnimation = null;
        }
        mConfig.playbackController = null;
    }

    /** Runs the given animation unless another transition started meanwhile. */
    protected class StartAnimRunnable implements Runnable {

        private final AnimatorSet mAnim;

        public StartAnimRunnable(AnimatorSet anim) {
            mAnim = anim;
        }

        @Override
        public void run() {
            // Skips a build that was replaced or cancelled between posting and running.
            if (mConfig.currentAnimation != mAnim) {
                return;
            }
            mAnim.start();
        }
    }

    /** The config of the running transition: its animation, target state and controller. */
    public static class AnimationState<STATE_TYPE> extends StateAnimationConfig
            implements Animator.AnimatorListener {

        /**
         * A fresh default config, copied over this one on every reset.
         */
        private static final StateAnimationConfig DEFAULT = new StateAnimationConfig();

        public AnimatorPlaybackController playbackController;
        public AnimatorSet currentAnimation;
        public STATE_TYPE targetState;

        // Id to keep track of config changes, to tie an animation with the corresponding request
        public int changeId = 0;

        // Set by callers around a state change that must not cancel the running animation (for
        // instance while all tasks are being dismissed); reset() does nothing while it is set.
        public boolean mDisallowReset = false;

        /** Cancels the current animation and resets the config. */
        @Override
        public void reset() {
            if (mDisallowReset) {
                return;
            }
            // Snapshotted first: the config is cleared before any callback runs, so listeners
            // fired by the cancel see no current animation and may set a new one.
            AnimatorSet anim = currentAnimation;
            AnimatorPlaybackController pc = playbackController;

            DEFAULT.copyTo(this);
            targetState = null;
            currentAnimation = null;
            playbackController = null;
            // Invalidates delayed goToState posts made before this reset.
            changeId++;

            if (pc != null) {
                pc.getAnimationPlayer().cancel();
                // The controller's own listeners are told of the cancel and then the end.
                pc.dispatchOnCancel().dispatchOnEnd();
            } else if (anim != null) {
                anim.setDuration(0);
                if (!anim.isStarted()) {
                    // If the animation is not started the listeners do not get notified,
                    // notify manually.
                    for (Animator.AnimatorListener l : new ArrayList<>(anim.getListeners())) {
                        l.onAnimationCancel(anim);
                        l.onAnimationEnd(anim);
                    }
                }
                anim.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Clears only fields still pointing at this animation, so an old animation that ends
            // late never clears a newer one.
            if (playbackController != null && playbackController.getTarget() == animation) {
                playbackController = null;
            }
            if (currentAnimation == animation) {
                currentAnimation = null;
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        public void setAnimation(AnimatorSet animation, STATE_TYPE targetState) {
            // Replaces the tracked animation without cancelling it; callers cancel or detach the
            // previous one first.
            currentAnimation = animation;
            this.targetState = targetState;
            currentAnimation.addListener(this);
        }
    }

    /** Applies a state to a group of views, at once or through an animation. */
    public interface StateHandler<STATE_TYPE> {

        /** Updates the UI to {@code state} without any animation. */
        void setState(STATE_TYPE state);

        /** Adds the animations to {@code state} to {@code animation}. */
        void setStateWithAnimation(STATE_TYPE toState, StateAnimationConfig config,
                PendingAnimation animation);
    }

    /** Told when a transition starts and when it completes. */
    public interface StateListener<STATE_TYPE> {

        default void onStateTransitionStart(STATE_TYPE toState) {
        }

        default void onStateTransitionComplete(STATE_TYPE finalState) {
        }

        /** The transition to this state was cancelled before it completed. */
        default void onStateTransitionCancel(STATE_TYPE toState) {
        }
    }

    /** Factory of the atomic (not user-controlled) parts of a transition. */
    public static class AtomicAnimationFactory<STATE_TYPE extends BaseState<STATE_TYPE>> {

        /**
         * Indices 0 to 2 are fixed; subclasses number their own elements from NEXT_INDEX.
         */
        public static final int INDEX_SHELF_ANIM = 0;
        public static final int INDEX_TASKBAR_ALIGNMENT_ANIM = 1;
        public static final int INDEX_TASKBAR_PINNING_ANIM = 2;
        private static final int NEXT_INDEX = 3;

        private final Animator[] mStateElementAnimators;

        public AtomicAnimationFactory(int sharedElementAnimCount) {
            // Example: sharedElementAnimCount 2 gives five slots, indices 0 to 4; any other index
            // throws ArrayIndexOutOfBoundsException.
            mStateElementAnimators = new Animator[NEXT_INDEX + sharedElementAnimCount];
        }

        /** Returns the animator for the element {@code index}. */
        public Animator createStateElementAnimation(int index, float... values) {
            // The base factory knows no element; subclasses override this for their indices, and
            // otherwise StateManager.createStateElementAnimation throws here.
            throw new RuntimeException("Unknown gesture animation " + index);
        }

        /** Sets up the config of the atomic parts before the animation is built. */
        public void prepareForAtomicAnimation(STATE_TYPE fromState, STATE_TYPE toState,
                StateAnimationConfig config) {
        }

        public Animator getStateElementAnimator(int index) {
            return mStateElementAnimators[index];
        }

        public void setStateElementAnimator(int index, Animator animator) {
            mStateElementAnimators[index] = animator;
        }

        public void cancelStateElementAnimation(int index) {
            // Cancels but leaves the slot set; the end listener added in
            // StateManager.createStateElementAnimation clears it.
            if (mStateElementAnimators[index] != null) {
                mStateElementAnimators[index].cancel();
            }
        }
    }
}
