/*
 * Wraps a Handler that posts this Runnable at an absolute uptime, while mAlarmPending tracks
 * whether a post is outstanding. Only one post exists at a time, because setAlarm and cancelAlarm
 * both remove any earlier one. run clears the flag before calling the listener, so the listener
 * can arm the alarm again.
 */
package com.android.launcher3;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A one-shot timer on the main thread: setAlarm (re)arms it, cancelAlarm disarms it, and the
 * listener is told when it goes off.
 */
public class Alarm implements Runnable {
    private final Handler mHandler;
    private OnAlarmListener mListener;
    private long mAlarmTriggerTime;
    private boolean mAlarmPending = false;

    public Alarm() {
        this(false, Looper.getMainLooper());
    }

    /**
     * An alarm whose callbacks run on the given looper; with async true its messages are not held
     * back by the looper's synchronization barriers (drawing).
     */
    public Alarm(boolean async, Looper looper) {
        mHandler = async ? Handler.createAsync(looper) : new Handler(looper);
    }

    public void setOnAlarmListener(OnAlarmListener listener) {
        mListener = listener;
    }

    /** Arms the alarm to go off after the given time, replacing any earlier setting. */
    public void setAlarm(long millisecondsInFuture) {
        mHandler.removeCallbacks(this);
        // uptimeMillis is the clock postAtTime uses, so deep sleep pauses the countdown. For
        // example, now at 1000 and a delay of 500 give a trigger time of 1500.
        mAlarmTriggerTime = SystemClock.uptimeMillis() + millisecondsInFuture;
        mAlarmPending = true;
        mHandler.postAtTime(this, mAlarmTriggerTime);
    }

    public void cancelAlarm() {
        mHandler.removeCallbacks(this);
        mAlarmPending = false;
    }

    public boolean alarmPending() {
        return mAlarmPending;
    }

    @Override
    public void run() {
        // Cleared before the callback, so a listener that calls setAlarm leaves the flag true.
        mAlarmPending = false;
        // With no listener set, the alarm simply expires.
        if (mListener != null) {
            mListener.onAlarm(this);
        }
    }
}
