/*
 * Callback that receives the Alarm that fired, so one listener can tell several alarms apart.
 */
package com.android.launcher2;

public interface OnAlarmListener {
    void onAlarm(Alarm alarm);
}
