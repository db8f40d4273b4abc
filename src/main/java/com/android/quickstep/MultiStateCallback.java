/*
 * Tracks a bit set of state flags and two kinds of observers. One-shot callbacks are keyed by the
 * flags they wait for, and change listeners are keyed by a mask and hear each time that whole mask
 * turns on or off. setState ORs flags in, informs listeners, then runs and drops every callback
 * whose flags are all set. clearState only informs listeners. The state has no locking, and
 * setStateOnUiThread moves a change made on another thread onto the main thread.
 */
package com.android.quickstep;

import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.android.launcher3.util.Executors;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Keeps a set of state flags and runs callbacks once all the flags they wait for are set.
 */
public class MultiStateCallback {

    private static final String TAG = "MultiStateCallback";

    /**
     * Keyed by the full flag combination awaited. Callbacks waiting on the same combination share
     * a list and run in the order they were added.
     */
    private final SparseArray<LinkedList<Runnable>> mCallbacks = new SparseArray<>();
    private final SparseArray<ArrayList<java.util.function.Consumer<Boolean>>> mStateChangeListeners =
            new SparseArray<>();
    private final String[] mStateNames;

    private int mState = 0;

    public MultiStateCallback(String[] stateNames) {
        mStateNames = stateNames;
    }

    public MultiStateCallback() {
        this(new String[0]);
    }

    /** Sets the flags on the main thread. */
    public void setStateOnUiThread(int stateFlag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setState(stateFlag);
        } else {
            // Off the main thread the change is posted, so it takes effect after the call returns,
            // behind main-thread work already queued.
            Executors.MAIN_EXECUTOR.execute(() -> setState(stateFlag));
        }
    }

    /** Adds the flags and runs every callback whose flags are now all set. */
    public void setState(int stateFlag) {
        int oldState = mState;
        mState = mState | stateFlag;
        notifyStateChangeListeners(oldState);
        // Ready callbacks are gathered and removed before any of them runs, so one that sets state
        // or adds callbacks does not disturb this loop. With state 0b011 and keys 0b001 and 0b101,
        // only the 0b001 list is ready.
        ArrayList<Runnable> ready = new ArrayList<>();
        // Iterating from the end keeps the indices valid while removeAt drops entries.
        for (int i = mCallbacks.size() - 1; i >= 0; i--) {
            int state = mCallbacks.keyAt(i);
            if ((mState & state) == state) {
                ready.addAll(mCallbacks.valueAt(i));
                mCallbacks.removeAt(i);
            }
        }
        for (Runnable r : ready) {
            r.run();
        }
    }

    /** Removes the flags; callbacks already run stay run. */
    public void clearState(int stateFlag) {
        int oldState = mState;
        mState = mState & ~stateFlag;
        notifyStateChangeListeners(oldState);
    }

    /** Tells the listener each time all of the given flags become set (true) or stop being set (false). */
    public void addChangeListener(int stateMask, java.util.function.Consumer<Boolean> listener) {
        ArrayList<java.util.function.Consumer<Boolean>> listeners = mStateChangeListeners.get(stateMask);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mStateChangeListeners.put(stateMask, listeners);
        }
        listeners.add(listener);
    }

    private void notifyStateChangeListeners(int oldState) {
        for (int i = 0; i < mStateChangeListeners.size(); i++) {
            int mask = mStateChangeListeners.keyAt(i);
            // Only transitions are reported: setting a flag that is already set, or one outside
            // the mask, informs no listener.
            boolean wasOn = (oldState & mask) == mask;
            boolean isOn = (mState & mask) == mask;
            if (wasOn != isOn) {
                for (java.util.function.Consumer<Boolean> listener
                        : new ArrayList<>(mStateChangeListeners.valueAt(i))) {
                    listener.accept(isOn);
                }
            }
        }
    }

    /** Runs the callback when all of the given flags are set, at once if they already are. */
    public void runOnceAtState(int state, Runnable callback) {
        // A state of 0 is always met, so such a callback runs at once.
        if ((mState & state) == state) {
            callback.run();
            return;
        }
        LinkedList<Runnable> list = mCallbacks.get(state);
        if (list == null) {
            list = new LinkedList<>();
            mCallbacks.put(state, list);
        }
        list.add(callback);
    }

    public int getState() {
        return mState;
    }

    public boolean hasStates(int stateMask) {
        return (mState & stateMask) == stateMask;
    }

    public boolean hasAnyState(int stateMask) {
        return (mState & stateMask) != 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < mStateNames.length; i++) {
            // Names map to bits by index, so a flag above the last name is left out of the text.
            if ((mState & (1 << i)) != 0) {
                if (sb.length() > 1) sb.append('|');
                sb.append(mStateNames[i]);
            }
        }
        return sb.append(']').toString();
    }
}
