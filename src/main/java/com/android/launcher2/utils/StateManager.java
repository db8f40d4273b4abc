/*
 * Keeps a listener list on behalf of subclasses, which call notifyStateChanged after changing
 * their state. Each listener is given the manager together with the old and new values.
 */
package com.android.launcher2.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Base of the state holders (authentication, network, boot, HDD): tells its listeners of each change. */
public abstract class StateManager {

    public interface StateListener {
        void onStateChanged(StateManager manager, Object oldState, Object newState);
    }

    /**
     * Copy-on-write, so a listener may add or remove listeners during a notification without a
     * ConcurrentModificationException.
     */
    private final List<StateListener> mListeners = new CopyOnWriteArrayList<StateListener>();

    public void addStateListener(StateListener listener) {
        mListeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        mListeners.remove(listener);
    }

    protected void notifyStateChanged(Object oldState, Object newState) {
        for (StateListener listener : mListeners) {
            listener.onStateChanged(this, oldState, newState);
        }
    }
}
