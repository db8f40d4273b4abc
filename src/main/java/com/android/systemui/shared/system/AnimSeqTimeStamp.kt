/*
 * Keeps process-wide timestamps, in SystemClock.uptimeMillis() milliseconds, of input and
 * transition events: float-window shortcut clicks, the home-key recents animation, menu-key
 * clicks, task launches, app pre-start and start, recents start and finish, the recents
 * remote-launch animation and rotation transitions. Each event has an update or mark method that
 * stores the current uptime and a getter that returns now minus the stored value, so callers can
 * ask how long ago the event happened. Some events also have a reset or clear method that writes 0
 * back. Every method is @Synchronized on this object, so reads and writes from different threads
 * are serialized. A stored 0 means never recorded or reset; every getter except the rotation one
 * still subtracts it, returning the whole uptime.
 */
package com.android.systemui.shared.system

import android.os.SystemClock
import android.util.Log
import com.oplus.basecommon.log.LogUtils

object AnimSeqTimeStamp {
    private const val TAG = "AnimSeqTimeStamp"
    /**
     * Each field holds the uptime at the last update, or 0 if the event was never recorded or has
     * been reset since.
     */
    private var lastFloatWindowShortcutClickTime: Long = 0
    private var lastHomeKeyRecentAnimStartTime: Long = 0

    private var lastLaunchTaskTimeMills: Long = 0
    private var lastMenuKeyClickTime: Long = 0
    private var lastPreStartAppTimeMillis: Long = 0
    private var lastRecentFinishTimeMills: Long = 0

    /**
     * Set by markRecentLaunchRemoteAnimStart, zeroed by clearRecentLaunchRemoteAnimStart, and read
     * by getTimeGapToLastRecentLaunchRemoteAnimStart.
     */
    private var lastRecentLaunchRemoteAnimStartUptimeMs: Long = 0

    private var lastRecentStartTimeMills: Long = 0
    private var lastRotationTransitionUptimeMs: Long = 0

    private var lastStartAppTimeMillis: Long = 0
    /**
     * After this clear the matching gap getter reports the full uptime (for example 50000 at 50 s
     * uptime), which a caller comparing against a short threshold sees as long ago.
     */
    @JvmStatic
    @Synchronized
    fun clearRecentLaunchRemoteAnimStart() {
        lastRecentLaunchRemoteAnimStartUptimeMs = 0L
        LogUtils.i(TAG, "clearRecentLaunchRemoteAnimStart")
    }

    @JvmStatic
    @Synchronized
    fun getLastFloatWindowShortcutClickTime(): Long {
        // Example: an update at uptime 10000 and a call at 10300 give 300. Uptime excludes deep
        // sleep, so time spent asleep is not counted in the gap.
        val result = SystemClock.uptimeMillis() - lastFloatWindowShortcutClickTime
        // The info message is built only when that level is loggable, so frequent polling does not
        // build log strings.
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "getLastFloatWindowShortcutClickTime: $result")
        }
        return result
    }

    @JvmStatic
    @Synchronized
    fun getLastHomeKeyRecentAnimStartTime(): Long {
        val result = SystemClock.uptimeMillis() - lastHomeKeyRecentAnimStartTime
        LogUtils.i(TAG, "getLastHomeKeyRecentAnimStartTime: $result")
        return result
    }

    @JvmStatic
    @Synchronized
    fun getLastMenuKeyClickTime(): Long {
        val result = SystemClock.uptimeMillis() - lastMenuKeyClickTime
        LogUtils.i(TAG, "getLastMenuKeyClickTime: $result")
        return result
    }

    @JvmStatic
    @Synchronized
    fun getTimeGapToLastLaunchTaskTime(): Long {
        val result = SystemClock.uptimeMillis() - lastLaunchTaskTimeMills
        Log.d(TAG, "getTimeGapToLastLaunchTaskTime: $result")
        return result
    }

    @JvmStatic
    @Synchronized
    fun getTimeGapToLastPreStartAppTime(): Long {
        val result = SystemClock.uptimeMillis() - lastPreStartAppTimeMillis
        Log.d(TAG, "getTimeGapToLastPreStartAppTime: $result")
        return result
    }

    @JvmStatic
    @Synchronized
    fun getTimeGapToLastRecentFinishTime(): Long {
        val result = SystemClock.uptimeMillis() - lastRecentFinishTimeMills
        LogUtils.d(TAG, "getTimeGapToLastRecentFinishTime: $result")
        return result
    }

    @JvmStatic
    @Synchronized
    fun getTimeGapToLastRecentLaunchRemoteAnimStart(): Long {
        val result = SystemClock.uptimeMillis() - lastRecentLaunchRemoteAnimStartUptimeMs
        LogUtils.i(TAG, "getTimeGapToLastRecentLaunchRemoteAnimStart: $result")
        return result
    }

    @JvmStatic
    @Synchronized
    fun getTimeGapToLastRecentStartTime(): Long {
        val result = SystemClock.uptimeMillis() - lastRecentStartTimeMills
        Log.d(TAG, "getTimeGapToLastRecentStartTime: $result")
        return result
    }

    @JvmStatic
    @Synchronized
    fun getTimeGapToLastRotationTransitionTime(): Long {
        // Unlike the other getters, a never-set or zero value gives Long.MAX_VALUE, so a check
        // such as gap < threshold is false before the first rotation rather than depending on
        // device uptime.
        if (lastRotationTransitionUptimeMs == 0L) return Long.MAX_VALUE
        val result = SystemClock.uptimeMillis() - lastRotationTransitionUptimeMs
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getTimeGapToLastRotationTransitionTime: $result")
        }
        return result
    }

    @JvmStatic
    @Synchronized
    fun isLastPreStartAppTimeSet(): Boolean {
        // Reports whether a pre-start time is present, because getTimeGapToLastPreStartAppTime
        // cannot tell a zeroed field from a real timestamp.
        val isSet = lastPreStartAppTimeMillis != 0L
        Log.d(TAG, "isLastPreStartAppTimeSet: $isSet")
        return isSet
    }

    @JvmStatic
    @Synchronized
    fun markRecentLaunchRemoteAnimStart() {
        lastRecentLaunchRemoteAnimStartUptimeMs = SystemClock.uptimeMillis()
        LogUtils.i(TAG, "markRecentLaunchRemoteAnimStart: $lastRecentLaunchRemoteAnimStartUptimeMs")
    }

    @JvmStatic
    @Synchronized
    fun resetLastLaunchTaskTime() {
        lastLaunchTaskTimeMills = 0L
        Log.d(TAG, "resetLastLaunchTaskTime")
    }

    @JvmStatic
    @Synchronized
    fun resetLastPreStartAppTime() {
        lastPreStartAppTimeMillis = 0L
        Log.d(TAG, "resetLastPreStartAppTime")
    }

    @JvmStatic
    @Synchronized
    fun resetLastRecentFinishTime() {
        lastRecentFinishTimeMills = 0L
        Log.d(TAG, "resetLastRecentFinishTime")
    }

    @JvmStatic
    @Synchronized
    fun resetLastRecentStartTime() {
        lastRecentStartTimeMills = 0L
        Log.d(TAG, "resetLastRecentStartTime")
    }

    @JvmStatic
    @Synchronized
    fun resetLastStartAppTime() {
        lastStartAppTimeMillis = 0L
        Log.d(TAG, "resetLastStartAppTime")
    }

    @JvmStatic
    @Synchronized
    fun updateLastFloatWindowShortcutClickTime() {
        lastFloatWindowShortcutClickTime = SystemClock.uptimeMillis()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "updateLastFloatWindowShortcutClickTime: $lastFloatWindowShortcutClickTime")
        }
    }

    @JvmStatic
    @Synchronized
    fun updateLastHomeKeyRecentAnimStartTime() {
        lastHomeKeyRecentAnimStartTime = SystemClock.uptimeMillis()
        LogUtils.i(TAG, "updateLastHomeKeyRecentAnimStartTime: $lastHomeKeyRecentAnimStartTime")
    }

    @JvmStatic
    @Synchronized
    fun updateLastLaunchTaskTime() {
        lastLaunchTaskTimeMills = SystemClock.uptimeMillis()
        Log.d(TAG, "updateLastLaunchTaskTime: $lastLaunchTaskTimeMills")
    }

    @JvmStatic
    @Synchronized
    fun updateLastMenuKeyClickTime() {
        lastMenuKeyClickTime = SystemClock.uptimeMillis()
        LogUtils.i(TAG, "updateLastMenuKeyClickTime: $lastMenuKeyClickTime")
    }

    @JvmStatic
    @Synchronized
    fun updateLastPreStartAppTime() {
        lastPreStartAppTimeMillis = SystemClock.uptimeMillis()
        Log.d(TAG, "updateLastPreStartAppTime: $lastPreStartAppTimeMillis")
    }

    @JvmStatic
    @Synchronized
    fun updateLastRecentFinishTime() {
        lastRecentFinishTimeMills = SystemClock.uptimeMillis()
        Log.d(TAG, "updateLastRecentFinishTime: $lastRecentFinishTimeMills")
    }

    @JvmStatic
    @Synchronized
    fun updateLastRecentStartTime() {
        lastRecentStartTimeMills = SystemClock.uptimeMillis()
        Log.d(TAG, "updateLastRecentStartTime: $lastRecentStartTimeMills")
    }

    @JvmStatic
    @Synchronized
    fun updateLastRotationTransitionTime() {
        lastRotationTransitionUptimeMs = SystemClock.uptimeMillis()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateLastRotationTransitionTime: $lastRotationTransitionUptimeMs")
        }
    }

    @JvmStatic
    @Synchronized
    fun updateLastStartAppTime() {
        lastStartAppTimeMillis = SystemClock.uptimeMillis()
        Log.d(TAG, "updateLastStartAppTime: $lastStartAppTimeMillis")
    }

    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun getTimeGapToLastStartAppTime(isPrintLog: Boolean = true): Long {
        val result = SystemClock.uptimeMillis() - lastStartAppTimeMillis
        if (isPrintLog) {
            LogUtils.d(TAG, "getTimeGapToLastStartAppTime: $result")
        }
        return result
    }
}
