/*
 * Holds the current activity through a weak reference, along with callbacks that run on creation
 * and on each new intent until they return false. handleCreate records the activity and then runs
 * the callbacks. registerCallback runs a new callback at once if an activity already exists, and
 * otherwise keeps it for the next creation.
 */
package com.android.launcher3.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps the created instance of an activity (weakly) and runs callbacks once it is there.
 */
public final class ActivityTracker<T> {

    /**
     * Weak, so the tracker does not keep a destroyed activity alive.
     */
    private WeakReference<T> mCurrentActivity = new WeakReference<>(null);
    private final ArrayList<SchedulerCallback<T>> mCallbacks = new ArrayList<>();

    public T getCreatedActivity() {
        return mCurrentActivity.get();
    }

    public void onActivityDestroyed(T activity) {
        // Cleared only when the destroyed activity is the tracked one, so a late destroy of an
        // older instance leaves the newer one in place.
        if (mCurrentActivity.get() == activity) {
            mCurrentActivity.clear();
        }
    }

    /**
     * Runs the callback on the created activity right away if there is one; otherwise keeps it
     * until {@link #handleCreate} gets one.
     */
    public void registerCallback(SchedulerCallback<T> callback) {
        T activity = mCurrentActivity.get();
        mCallbacks.add(callback);
        if (activity != null) {
            if (!callback.init(activity, false)) {
                unregisterCallback(callback);
            }
        }
    }

    public void unregisterCallback(SchedulerCallback<T> callback) {
        mCallbacks.remove(callback);
    }

    public boolean handleCreate(T activity) {
        mCurrentActivity = new WeakReference<>(activity);
        return handleIntent(activity, false);
    }

    public boolean handleNewIntent(T activity) {
        return handleIntent(activity, true);
    }

    private boolean handleIntent(T activity, boolean alreadyOnHome) {
        boolean handled = false;
        // Iterates over a copy because callbacks unregister themselves during the loop.
        for (SchedulerCallback<T> cb : new ArrayList<>(mCallbacks)) {
            if (!cb.init(activity, alreadyOnHome)) {
                // Callback doesn't want any more updates
                unregisterCallback(cb);
            }
            // Any callback present counts as handled, whether or not it stays registered.
            handled = true;
        }
        return handled;
    }

    /** Called with the activity once it is created. */
    public interface SchedulerCallback<T> {

        /**
         * @return whether the callback wants more updates
         */
        boolean init(T activity, boolean alreadyOnHome);
    }
}
