/*
 * Connects an activity tracker to a callback: register adds this object to the tracker, which
 * later calls init with the activity. init records the activity, marks it as created, flushes any
 * queued runnables, and forwards to the init predicate only while still registered. Runnables
 * queued through registerLauncherInitListener run at once if the activity was already created,
 * otherwise at the next init; they are posted to the last handler given, or run inline when there
 * is none. unregister detaches from the tracker and drops both the predicate and the queued
 * runnables.
 */
package com.android.quickstep.util;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.launcher3.util.ActivityTracker;

import java.util.ArrayList;
import java.util.function.BiPredicate;

/**
 * Waits for an activity tracked by an {@link ActivityTracker} to be created, then hands it to
 * the init listener; work registered before that runs once the activity is there.
 */
public class ActivityInitListener<T> implements ActivityTracker.SchedulerCallback<T> {

    /**
     * Not final because unregister sets it to null; the registered check in init keeps handleInit
     * from running after that.
     */
    private BiPredicate<T, Boolean> mOnInitListener;
    private final ActivityTracker<T> mActivityTracker;
    private boolean mIsRegistered = false;
    private boolean mHasLauncherInit = false;
    private T mActivity;
    private final ArrayList<Runnable> mPendingInitRunnables = new ArrayList<>();
    private Handler mPendingHandler;

    /** [onInitListener] gets the activity and whether it was already shown; false stops updates. */
    public ActivityInitListener(BiPredicate<T, Boolean> onInitListener, ActivityTracker<T> tracker) {
        mOnInitListener = onInitListener;
        mActivityTracker = tracker;
    }

    @Override
    public final boolean init(T activity, boolean alreadyOnHome) {
        mActivity = activity;
        // Set before the pending runnables run and never reset, so a runnable queued from inside
        // one of them, or at any later time, runs straight away.
        mHasLauncherInit = true;
        runPendingInitRunnables();
        // An unregistered listener still records the activity and flushes pending work, but
        // returns false to the tracker without asking the predicate.
        if (!mIsRegistered) {
            return false;
        }
        return handleInit(activity, alreadyOnHome);
    }

    /**
     * Subclasses may override this to change what happens on init; by default the predicate's
     * answer is what the tracker gets back.
     */
    protected boolean handleInit(T activity, boolean alreadyOnHome) {
        return mOnInitListener.test(activity, alreadyOnHome);
    }

    /** Starts waiting: the listener runs when the activity is (or already was) created. */
    public void register() {
        mIsRegistered = true;
        mActivityTracker.registerCallback(this);
    }

    public boolean isRegistered() {
        return mIsRegistered;
    }

    public void unregister() {
        mActivityTracker.unregisterCallback(this);
        mIsRegistered = false;
        mOnInitListener = null;
        mPendingInitRunnables.clear();
    }

    /** The activity handed to this listener, or the tracker's created one. */
    public T getActivity() {
        // Prefers the activity passed to init, and before that falls back to the tracker's created
        // activity.
        return mActivity != null ? mActivity : mActivityTracker.getCreatedActivity();
    }

    public boolean isHasLauncherInit() {
        return mHasLauncherInit;
    }

    /**
     * Starts waiting for the activity, then starts [intent] with the window animation that
     * [provider] builds over [duration] ms, its callbacks on [handler].
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void registerAndStartActivity(Intent intent, OplusRemoteAnimationProvider provider,
            Context context, Handler handler, long duration) {
        // Registering comes before the start, so this listener is already with the tracker when
        // the new activity comes up.
        register();
        ActivityOptions options = provider.toActivityOptions(handler, duration, context,
                (ActivityInitListener) this);
        context.startActivity(intent, options.toBundle());
    }

    /** Runs [runnable] on [handler] once the activity has been created. */
    public void registerLauncherInitListener(Handler handler, Runnable runnable) {
        // Each call replaces the handler, so all queued runnables go to the handler from the
        // latest call.
        mPendingHandler = handler;
        mPendingInitRunnables.add(runnable);
        if (mHasLauncherInit) {
            runPendingInitRunnables();
        }
    }

    private void runPendingInitRunnables() {
        if (mPendingInitRunnables.isEmpty()) {
            return;
        }
        // Copying and clearing first means a runnable that queues more work does not change the
        // list being iterated, and each runnable runs at most once.
        ArrayList<Runnable> runnables = new ArrayList<>(mPendingInitRunnables);
        mPendingInitRunnables.clear();
        for (Runnable r : runnables) {
            if (mPendingHandler != null) {
                mPendingHandler.post(r);
            } else {
                r.run();
            }
        }
    }
}
