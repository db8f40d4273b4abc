/*
 * Keeps a bounded in-memory list of gesture log lines, each prefixed with the gesture id current
 * when it was added, and can mirror them to logcat. Callers bump the id at the start of each
 * gesture, add entries as it runs, and copy the list out for dumps. All reads and writes of the
 * entries and the id go through synchronized methods on the one shared instance.
 */
package com.android.quickstep.util;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A short log of the current gesture: the last entries, each tagged with the id of the gesture
 * it belongs to, kept in memory for dumps.
 */
public class ActiveGestureLog {
    public static final ActiveGestureLog INSTANCE = new ActiveGestureLog();

    private static final String TAG = "ActiveGestureLog";
    private static final int MAX_ENTRIES = 100;

    private final ArrayDeque<String> mEntries = new ArrayDeque<>();
    private int mLogId;

    /** Starts a new gesture: later entries carry the next id, which is returned. */
    public synchronized int incrementLogId() {
        return ++mLogId;
    }

    public void addLog(String event) {
        addLog(event, true);
    }

    /** Adds an entry with a value; the value is appended to the event. */
    public void addLog(String event, int extras) {
        addLog(event + ": " + extras, true);
    }

    /** Adds an entry; when [trace] is set it also goes to the system log. */
    public synchronized void addLog(String event, boolean trace) {
        // At 100 entries the oldest is dropped before the new one is added, so the log never holds
        // more than MAX_ENTRIES.
        if (mEntries.size() >= MAX_ENTRIES) {
            mEntries.removeFirst();
        }
        // The id is read when the entry is added, so entries written before the first
        // incrementLogId carry 0 and later ones the id current at that time.
        mEntries.addLast(mLogId + ": " + event);
        if (trace) {
            Log.d(TAG, event);
        }
    }

    public synchronized List<String> getEntries() {
        // Returns a copy, so a dump can iterate it while new entries arrive.
        return new ArrayList<>(mEntries);
    }
}
