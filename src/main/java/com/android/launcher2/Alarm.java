/*
 * Posts itself to a main-looper Handler, so the listener always runs on the main thread, whatever
 * thread called setAlarm. Removing its own pending callbacks first keeps at most one run waiting.
 */
package com.android.launcher2;

import android.os.Handler;
import android.os.Looper;

/** Calls its listener once, the given time after it is set, unless cancelled before. */
public class Alarm implements Runnable {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnAlarmListener mAlarmListener;

    public void setOnAlarmListener(OnAlarmListener alarmListener) {
        mAlarmListener = alarmListener;
    }

    /** Sets the alarm to go off after the given milliseconds, in place of one set before. */
    public void setAlarm(long millisecondsInFuture) {
        mHandler.removeCallbacks(this);
        mHandler.postDelayed(this, millisecondsInFuture);
    }

    public void cancelAlarm() {
        mHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // With no listener set, the alarm passes silently.
        if (mAlarmListener != null) {
            mAlarmListener.onAlarm(this);
        }
    }
}
