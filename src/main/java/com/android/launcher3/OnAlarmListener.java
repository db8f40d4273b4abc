/*
 * Callback that an Alarm calls, passing itself, when it fires.
 */
package com.android.launcher3;

/**
 * Told when an {@link Alarm} goes off.
 */
public interface OnAlarmListener {
    void onAlarm(Alarm alarm);
}
