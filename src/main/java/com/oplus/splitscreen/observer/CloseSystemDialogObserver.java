/*
 * Fans out the system close-system-dialogs broadcast to in-process listeners from one shared
 * receiver. The receiver is registered for all users on the initial application context when the
 * first listener is added, and unregistered when the last one is removed. The listener list and
 * these transitions are guarded by mSyncRoot, which is also held while listeners are called.
 */
package com.oplus.splitscreen.observer;

import android.app.AppGlobals;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserHandle;
import android.util.Log;

import java.util.ArrayList;

public class CloseSystemDialogObserver extends BroadcastReceiver {

    /**
     * Holds no nulls and no duplicates; see addListener.
     */
    private final ArrayList<OnCloseSystemDialogListener> mListeners = new ArrayList<>();
    private final Object mSyncRoot = new Object();

    private final Context mContext;

    private CloseSystemDialogObserver() {
        mContext = AppGlobals.getInitialApplication();
    }

    public static class LazyHolder {
        private static final CloseSystemDialogObserver INSTANCE =
                new CloseSystemDialogObserver();

        private LazyHolder() {
        }

        public static CloseSystemDialogObserver getInstance() {
            return INSTANCE;
        }
    }

    public static CloseSystemDialogObserver getInstance() {
        return LazyHolder.getInstance();
    }

    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        try {
            // A null scheduler makes onReceive run on the main thread; registration errors are
            // logged and not rethrown.
            mContext.registerReceiverAsUser(this, UserHandle.ALL,
                    filter, null /* broadcastPermission */, null /* scheduler */,
                    Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception ex) {
            Log.e("CloseSystemDialog", "registerReceiver error: ", ex);
        }
    }

    private void unregisterReceiver() {
        try {
            // Unregistering a receiver that is not registered throws, so that exception is
            // dropped.
            mContext.unregisterReceiver(this);
        } catch (Exception e) {
            // ignored
        }
    }

    public void addListener(OnCloseSystemDialogListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (mSyncRoot) {
            if (mListeners.size() == 0) {
                registerReceiver();
            }

            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeListener(OnCloseSystemDialogListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (mSyncRoot) {
            // remove returns false for a listener that was never added, so such a call cannot
            // unregister the receiver even when the list is empty.
            if (mListeners.remove(listener) && mListeners.size() == 0) {
                unregisterReceiver();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            synchronized (mSyncRoot) {
                // Holding the lock keeps other threads from changing the list mid-iteration;
                // listeners run on the receiver's thread.
                for (OnCloseSystemDialogListener listener : mListeners) {
                    listener.onCloseSystemDialog();
                }
            }
        }
    }

    public interface OnCloseSystemDialogListener {

        default void onCloseSystemDialog() {
        }
    }
}
