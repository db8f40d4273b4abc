/*
 * Turns configuration changes of the default display, reported by the shell DisplayController,
 * into rotation and UI-mode callbacks that carry old and new values. The first addListener
 * snapshots the current rotation and uiMode from the application configuration as a baseline and
 * attaches to the controller; removing the last listener detaches. setDisplayController must run
 * before that first listener, or the observer is marked registered without any source of events.
 * Listener list changes happen under mSyncRoot, but attach and detach run after the lock is
 * released.
 */
package com.oplus.splitscreen.observer;

import static android.view.Display.DEFAULT_DISPLAY;

import android.app.AppGlobals;
import android.content.Context;
import android.content.res.Configuration;

import com.android.wm.shell.common.DisplayController;
import com.android.wm.shell.shared.annotations.ShellMainThread;

import java.util.Vector;

public class DisplayConfigurationObserver implements DisplayController.OnDisplaysChangedListener {
    private final Vector<OnDisplayConfigChangeListener> mListeners = new Vector<>();
    private final Object mSyncRoot = new Object();

    private final Context mContext;

    /**
     * Last seen values, compared against each new configuration and replaced before listeners are
     * told.
     */
    private int mRotation;
    private int mUiMode;
    /**
     * False after the last listener leaves, so late callbacks are dropped without notifying
     * anyone.
     */
    private boolean mRegistered;
    private DisplayController mDisplayController;

    private DisplayConfigurationObserver() {
        mContext = AppGlobals.getInitialApplication();
    }

    public static class LazyHolder {
        private static final DisplayConfigurationObserver INSTANCE =
                new DisplayConfigurationObserver();

        private LazyHolder() {
        }

        public static DisplayConfigurationObserver getInstance() {
            return INSTANCE;
        }
    }

    public static DisplayConfigurationObserver getInstance() {
        return DisplayConfigurationObserver.LazyHolder.getInstance();
    }

    private void registerReceiver() {
        // Snapshotting here measures the first change from the real current state; without it, a
        // device already at rotation 1 would report a change from 0.
        Configuration configuration = mContext.getResources().getConfiguration();
        mRotation = configuration.windowConfiguration.getRotation();
        mUiMode = configuration.uiMode;
        if (mDisplayController != null) {
            mDisplayController.addDisplayWindowListener(this);
        }
        mRegistered = true;
    }

    private void unregisterReceiver() {
        if (mDisplayController != null) {
            mDisplayController.removeDisplayWindowListener(this);
        }
        mRegistered = false;
    }

    public void addListener(OnDisplayConfigChangeListener listener) {
        if (listener == null) {
            return;
        }

        final boolean needRegisterReceiver;
        synchronized (mSyncRoot) {
            // Decided under the lock from the list size before this add.
            needRegisterReceiver = mListeners.size() == 0;

            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }

        if (needRegisterReceiver) {
            registerReceiver();
        }
    }

    @Override
    public void onDisplayConfigurationChanged(int displayId, Configuration newConfig) {
        if (displayId != DEFAULT_DISPLAY) {
            return;
        }
        if (!mRegistered) {
            return;
        }
        // Example: a cached 0 and a new 1 set mRotation to 1 and call every listener with (0, 1);
        // a following configuration still at rotation 1 calls nobody.
        int oldRotation = mRotation;
        int newRotation = newConfig.windowConfiguration.getRotation();
        if (oldRotation != newRotation) {
            mRotation = newRotation;
            synchronized (mSyncRoot) {
                for (OnDisplayConfigChangeListener listener : mListeners) {
                    listener.onDisplayRotationChange(oldRotation, newRotation);
                }
            }
        }
        // UI mode is compared independently, so one configuration change can fire both callbacks,
        // rotation first.
        int oldUiMode = mUiMode;
        int newUiMode = newConfig.uiMode;
        if (oldUiMode != newUiMode) {
            mUiMode = newUiMode;
            synchronized (mSyncRoot) {
                for (OnDisplayConfigChangeListener listener : mListeners) {
                    listener.onDisplayUiModeChange(oldUiMode, newUiMode);
                }
            }
        }
    }

    public void removeListener(OnDisplayConfigChangeListener listener) {
        if (listener == null) {
            return;
        }

        final boolean needUnregisterReceiver;
        synchronized (mSyncRoot) {
            // Only a listener that was really present and whose removal empties the list triggers
            // detaching.
            needUnregisterReceiver = mListeners.remove(listener)
                    && mListeners.size() == 0;

        }

        if (needUnregisterReceiver) {
            unregisterReceiver();
        }
    }

    /**
     * Read when attaching and detaching, not on each event.
     */
    public void setDisplayController(DisplayController displayController) {
        mDisplayController = displayController;
    }

    public interface OnDisplayConfigChangeListener {

        @ShellMainThread
        default void onDisplayRotationChange(int oldRotation, int newRotation) {
        }

        @ShellMainThread
        default void onDisplayUiModeChange(int oldUiMode, int newUiMode) {
        }
    }
}
