/*
 * Adds to ActivityContext a process-wide record of the last app launch time, stored in Holder and
 * read with getLastLaunchTime.
 */
package com.android.launcher3.views;

/** A context that can start the apps the launcher shows (activity or taskbar window). */
public interface AppLauncher extends ActivityContext {

    /** Records the time of the latest app launch (uptime millis). */
    static void updateTimeStamp() {
        // Uptime does not advance during deep sleep, so compare this value only with other uptime
        // values.
        Holder.sLastLaunchTime = android.os.SystemClock.uptimeMillis();
    }

    /** The time of the latest app launch (uptime millis), 0 before any. */
    static long getLastLaunchTime() {
        return Holder.sLastLaunchTime;
    }

    /** Holds the launch time (interfaces cannot have mutable fields). */
    final class Holder {
        /**
         * Interface fields are implicitly static final, so the mutable time lives in this nested
         * class.
         */
        static long sLastLaunchTime;

        private Holder() {
        }
    }
}
