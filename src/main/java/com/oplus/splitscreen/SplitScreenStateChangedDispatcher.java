/*
 * Fans split-screen state changes out in two ways. SplitStatusListener callbacks carry minimize
 * and drag-animation events inside the process. OplusSplitScreenManager receives a state name and
 * a Bundle for ratio, minimize, exiting, gesture-snapshot and mode changes. Listener registration
 * and every listener notification run under one lock, so callbacks run synchronously on the
 * notifying thread while it is held. Manager reports log and swallow failures, and a mode change
 * then updates statistics and SplitToggleHelper.
 */
package com.oplus.splitscreen;

import android.app.AppGlobals;
import android.os.Bundle;
import android.util.Log;

import com.oplus.splitscreen.applock.AppLockManager;
import com.oplus.splitscreen.util.LogUtil;
import com.oplus.splitscreen.util.StackDividerStatisticUtils;

import java.util.ArrayList;

public class SplitScreenStateChangedDispatcher {
    private static final String TAG = "SplitScreenStateChangedDispatcher";
    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static final SplitScreenStateChangedDispatcher sInstance = new SplitScreenStateChangedDispatcher();
    /**
     * Guards every read and write of mListeners.
     */
    private Object mListenersLock = new Object();

    private final ArrayList<SplitStatusListener> mListeners = new ArrayList<>();

    /**
     * Catches Error as well as Exception, so even a linkage failure in the manager is logged
     * rather than thrown to the caller. needSnapshot is true here for the mode and minimized
     * changes and false for the other reports.
     */
    private void notifySplitScreenManager(String state, Bundle information, Boolean needSnapshot) {
        try {
            OplusSplitScreenManager.getInstance().notifySplitScreenStateChanged(state, information, needSnapshot);
        } catch (Exception | Error e) {
            Log.e(TAG, "notifySplitScreenModeChanged error: " + e);
        }
    }

    private SplitScreenStateChangedDispatcher() {
    }

    public static SplitScreenStateChangedDispatcher getInstance() {
        return sInstance;
    }

    /**
     * The contains check ignores duplicates, so each listener gets one callback per event.
     */
    public void addListener(SplitStatusListener listener) {
        synchronized (mListenersLock) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * Listeners run under the lock on the caller's thread, so a slow callback makes addListener
     * and removeListener on other threads wait.
     */
    public void notifyEnterMinimizedFinish(int type) {
        synchronized (mListenersLock) {
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onEnterMinimizedFinish(type);
            }
        }
    }

    public void notifySplitDragAnimationEnd(boolean enterSplit) {
        synchronized (mListenersLock) {
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onSplitDragAnimationEnd(enterSplit);
            }
        }
    }

    public void notifySplitDragAnimationStart(boolean enterSplit) {
        synchronized (mListenersLock) {
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onSplitDragAnimationStart(enterSplit);
            }
        }
    }

    public void notifySplitRatioChanged(float splitRatio) {
        LogUtil.debugD(TAG, "notifySplitRatioChanged splitRatio: " + splitRatio);
        Bundle information = new Bundle();
        // Uses the same ratio key that notifySplitScreenModeChanged uses when entering split
        // screen.
        information.putFloat(AppLockManager.PENDING_ENTER_KEY_SPLITTATIO, splitRatio);
        notifySplitScreenManager("splitRatioChange", information, false);
    }

    public void notifySplitScreenEnteringMinimized(boolean isEnteringMinimized) {
        LogUtil.debugD(TAG, "notifySplitScreenEnteringMinimized isEnteringMinimized: " + isEnteringMinimized);
        Bundle information = new Bundle();
        information.putBoolean("isEnteringMinimized", isEnteringMinimized);
        notifySplitScreenManager("isEnteringMinimized", information, false);
    }

    public void notifySplitScreenExiting(boolean isSplitExiting) {
        LogUtil.debugD(TAG, "notifySplitScreenExiting isExiting: " + isSplitExiting);
        Bundle information = new Bundle();
        information.putBoolean("isSplitExiting", isSplitExiting);
        notifySplitScreenManager("splitScreenExiting", information, false);
    }

    public void notifySplitScreenGestureSnapshotRunning(boolean isGestureSnapshotRunning) {
        LogUtil.debugD(TAG, "notifySplitScreenGestureSnapshotRunning isGestureSnapshotRunning: "
                + isGestureSnapshotRunning);
        Bundle information = new Bundle();
        information.putBoolean("isGestureSnapshotRunning", isGestureSnapshotRunning);
        notifySplitScreenManager("isGestureSnapshotRunning", information, false);
    }

    public void notifySplitScreenModeChanged(boolean isInSplitScreenMode) {
        // Passes ratio 0, so entering through this overload reports a ratio of 0.
        notifySplitScreenModeChanged(isInSplitScreenMode, 0);
    }

    public void notifySplitScreenModeMinimizedChanged(boolean isInMinimized) {
        LogUtil.debugD(TAG, "notifySplitScreenModeChanged isInMinimized: " + isInMinimized);
        Bundle information = new Bundle();
        information.putBoolean("isMinimized", isInMinimized);
        notifySplitScreenManager("splitScreenMinimizedChange", information, true);
    }

    /**
     * Removes one occurrence and is a no-op if the listener is absent; because addListener rejects
     * duplicates, that fully unregisters it.
     */
    public void removeListener(SplitStatusListener listener) {
        synchronized (mListenersLock) {
            mListeners.remove(listener);
        }
    }

    /**
     * Entering with 0.5 sends isInSplitScreenMode=true plus ratio 0.5, while exiting sends only
     * the boolean. Statistics and SplitToggleHelper are updated even if the manager report failed,
     * since that failure is caught inside.
     */
    public void notifySplitScreenModeChanged(boolean isInSplitScreenMode, float splitRatio) {
        LogUtil.debugD(TAG, "notifySplitScreenModeChanged isInSplitScreenMode: " + isInSplitScreenMode);
        SplitToggleHelper splitToggleHelper = SplitToggleHelper.getInstance();
        Bundle info = new Bundle();
        info.putBoolean("isInSplitScreenMode", isInSplitScreenMode);
        if (isInSplitScreenMode) {
            info.putFloat(AppLockManager.PENDING_ENTER_KEY_SPLITTATIO, splitRatio);
        }
        notifySplitScreenManager("splitScreenModeChange", info, true);
        StackDividerStatisticUtils.onDockedStackExistsChanged(AppGlobals.getInitialApplication(), isInSplitScreenMode);
        splitToggleHelper.onSplitScreenModeChanged(isInSplitScreenMode);
    }

    /**
     * Every method has an empty default, so implementers override only the events they need.
     */
    public interface SplitStatusListener {
        default void onEnterMinimizedFinish(int minizedResult) {
        }

        default void onSplitDragAnimationEnd(boolean enterSplit) {
        }

        default void onSplitDragAnimationStart(boolean enterSplit) {
        }
    }
}
