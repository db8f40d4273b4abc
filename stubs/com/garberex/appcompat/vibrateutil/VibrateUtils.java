// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.garberex.appcompat.vibrateutil;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {

    /** Whether the device can give vibration feedback (it has a vibrator). */
    public static boolean c() {
        Context context = ActivityThread.currentApplication();
        Vibrator vibrator = context == null ? null : context.getSystemService(Vibrator.class);
        return vibrator != null && vibrator.hasVibrator();
    }
}
