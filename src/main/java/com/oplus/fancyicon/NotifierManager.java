/*
 * A process-wide singleton that keeps one BroadcastReceiver per intent action. acquireNotifier and
 * releaseNotifier reference-count the users of an action. The receiver is registered on the first
 * acquire and unregistered when the count reaches zero. resume and pause add and remove listeners
 * on an action that has already been acquired. They do nothing for actions with no receiver, so
 * acquire must come first. Each receiver keeps the last intent it saw and replays it to listeners
 * that resume later.
 */
package com.oplus.fancyicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shares one broadcast receiver per intent action among the fancy icon parts that listen to it.
 * acquire/release count the users of an action; resume/pause add and remove a listener.
 */
public class NotifierManager {
    /**
     * The first context given decides the context for the whole process.
     */
    private static NotifierManager sInstance;
    private final Context mContext;
    private final HashMap<String, Notifier> mNotifiers = new HashMap<>();

    public interface OnNotifyListener {
        void onNotify(Context context, Intent intent, Object data);
    }

    private class Notifier extends BroadcastReceiver {
        final String mType;
        /**
         * The reference count is changed only inside the manager's synchronized acquire and
         * release methods.
         */
        int mRefCount;
        /**
         * This holds the sticky intent returned at registration, or the latest broadcast. Reads
         * and writes happen under the notifier's own lock.
         */
        Intent mLastIntent;
        final ArrayList<OnNotifyListener> mListeners = new ArrayList<>();

        Notifier(String type) {
            mType = type;
        }

        /**
         * The registration result replaces mLastIntent. For a non-sticky action that result is
         * null, so no replay happens until a broadcast arrives.
         */
        void register() {
            // Sticky broadcasts (battery) hand back their last value at once.
            mLastIntent = mContext.registerReceiver(this, new IntentFilter(mType));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<OnNotifyListener> listeners;
            // The listeners are copied under the lock and called outside it. This lets a listener
            // call pause or resume during its callback without a ConcurrentModificationException.
            synchronized (this) {
                mLastIntent = intent;
                listeners = new ArrayList<>(mListeners);
            }
            for (OnNotifyListener listener : listeners) {
                listener.onNotify(context, intent, null);
            }
        }
    }

    private NotifierManager(Context context) {
        // The application context is preferred so that the singleton does not keep an Activity
        // alive. The given context is the fallback when no application context exists.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized NotifierManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotifierManager(context);
        }
        return sInstance;
    }

    /**
     * The first acquire creates and registers the receiver, and later acquires only count. Two
     * acquires followed by one release leave the receiver registered.
     */
    public synchronized void acquireNotifier(String type) {
        Notifier notifier = mNotifiers.get(type);
        if (notifier == null) {
            notifier = new Notifier(type);
            mNotifiers.put(type, notifier);
            notifier.register();
        }
        notifier.mRefCount++;
    }

    public synchronized void releaseNotifier(String type) {
        Notifier notifier = mNotifiers.get(type);
        // A release with no matching receiver is ignored, so extra releases cannot push the count
        // below zero on an action that has already been removed.
        if (notifier == null) {
            return;
        }
        notifier.mRefCount--;
        if (notifier.mRefCount <= 0) {
            // The entry is removed before unregistering. A later acquire then builds a fresh
            // Notifier with no listeners and no last intent.
            mNotifiers.remove(type);
            try {
                mContext.unregisterReceiver(notifier);
            } catch (IllegalArgumentException ignored) {
                // never registered
            }
        }
    }

    /** Adds the listener to the action's receiver and tells it the last broadcast, if any. */
    public void resume(String type, OnNotifyListener listener) {
        Notifier notifier;
        synchronized (this) {
            notifier = mNotifiers.get(type);
        }
        if (notifier == null) {
            return;
        }
        Intent last;
        synchronized (notifier) {
            if (!notifier.mListeners.contains(listener)) {
                notifier.mListeners.add(listener);
            }
            last = notifier.mLastIntent;
        }
        if (last != null) {
            listener.onNotify(mContext, last, null);
        }
    }

    /**
     * After pause, the listener still belongs to no other action's receiver. An unknown action or
     * a listener that was never added is ignored.
     */
    public void pause(String type, OnNotifyListener listener) {
        Notifier notifier;
        synchronized (this) {
            notifier = mNotifiers.get(type);
        }
        if (notifier != null) {
            synchronized (notifier) {
                notifier.mListeners.remove(listener);
            }
        }
    }
}
