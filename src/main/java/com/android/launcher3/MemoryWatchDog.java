/*
 * Watches the launcher process's memory while the launcher activity is not started, and after an
 * unlock schedules a garbage collection for when the phone sits idle. checkMemoryUsage runs on the
 * background executor through monitorMemory and reads its figures from getTotalPss. Over a limit,
 * killSelf commits a reason string to shared prefs and kills the process, and a later
 * pushStatistics call reports that string once and clears it. onUserPresentUnlock posts a delayed
 * runnable on the wallpaper executor's handler that calls tryTriggerGcIfIdle, which skips the
 * collection if onUserInteraction stamped a time after the unlock. All state is static and shared
 * across threads.
 */
package com.android.launcher3;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Debug;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.android.common.util.LauncherSharedPrefs;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.launchercommon.statistics.StatisticsHelper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;

public class MemoryWatchDog {
    /**
     * Uptime of the previous checkMemoryUsage call. It starts at 0, so on the first check curTime
     * itself is the interval: at 90 minutes of uptime on a non-aging build, 90 > 60 minutes and a
     * kill is possible.
     */
    private static long sPreTime = 0;
    private static final long DELAY_TO_USER_PRESENT_MS = 25000;

    /**
     * The delayed GC task now posted on the wallpaper handler, or null when none is pending.
     */
    private static volatile Runnable sUserPresentGcRunnable;
    // Atomic variable to track the last user interaction time
    private static final AtomicLong sLastUserInteractionTime = new AtomicLong(0);
    private static volatile long sUserPresentTime = 0;

    /**
     * System property read by isAgingVersion; only the value "1" counts as an aging build.
     */
    private static final String SYSTEM_AGING_TEST = "persist.sys.agingtest";

    private static final String KEY_MEM_WATCHDOG = "memWatchDog";
    private static final String KEY_SHARE_PREFS_MEM_WATCHDOG = "key_shareprefs_mem_watchdog";

    /**
     * One hour in milliseconds, the minimum gap between two consecutive checks before a kill is
     * allowed; aging builds use two minutes instead.
     */
    private static final long TIME_DURATION = 60 * 60 * 1000;
    private static final long TIME_DURATION_AGING = 2 * 60 * 1000;
    /**
     * Debug.MemoryInfo reports in kB, so 1,048,576 kB is 1 GB; the graphics limit of 819,200 kB is
     * 800 MB.
     */
    private static final long TOTAL_MEMORY_LIMIT = 1024 * 1024; // 1GB
    private static final long TOTAL_GRAPHICS_LIMIT = 800 * 1024;
    /**
     * Category index passed to getOtherPss; logMemoryUsage labels that reading ".apk mmap".
     */
    private static final int OTHER_APK = 8;

    private static final String TAG = "MemoryWatchDog";

    /**
     * Reports the kill reason stored by killSelf, then overwrites it with an empty string so the
     * same reason is not sent again on the next call.
     */
    public static void pushStatistics(Context context) {
        String msg = LauncherSharedPrefs.getString(context, KEY_SHARE_PREFS_MEM_WATCHDOG, null);
        if (TextUtils.isEmpty(msg)) {
            LogUtils.i(TAG, "msg is empty.");
            return;
        }
        statsMemoryWatchDog(context, msg);
        LauncherSharedPrefs.putStringCommit(context, KEY_SHARE_PREFS_MEM_WATCHDOG, "");
    }

    private static void statsMemoryWatchDog(Context context, String msg) {
        HashMap<String, String> valueMap = new HashMap<>();
        valueMap.put(KEY_MEM_WATCHDOG, msg);
        StatisticsHelper.getInstance(context).onEvent("event_memory_watchdog",valueMap, true);
    }

    public static void monitorMemory(Context context) {
        OplusExecutors.getBACKGROUND_EXECUTOR().execute(
                () -> checkMemoryUsage(context));
    }

    /**
     * Only logs memory, never kills, and only when the launcher activity exists and is not
     * started.
     */
    public static void monitorMemoryOnScreenOff() {
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null || launcher.isStarted()) {
            LogUtils.i(TAG, "monitorMemory launcher is null or not started");
            return;
        }
        OplusExecutors.getBACKGROUND_EXECUTOR().execute(
                () -> logMemoryUsage(launcher));
    }

    public static void checkMemoryUsage(Context context) {
        // A started launcher is never checked or killed.
        if (context == null || Launcher.getLauncher(context).isStarted()) {
            LogUtils.d(TAG, "monitorMemory context is null and returned");
            return;
        }
        long preTime = sPreTime;
        long curTime = SystemClock.uptimeMillis();
        int [] totalPss = getTotalPss(context);
        int totalMemorySize = totalPss[0];
        int totalGraphicsSize = totalPss[1];
        final boolean isAging = isAgingVersion();
        final long timeDuration = isAging ? TIME_DURATION_AGING : TIME_DURATION;
        // Both the time gap and a limit must hold. Since sPreTime is updated on every call, the
        // gap is between consecutive checks: checks every 30 minutes never kill on a non-aging
        // build, even far over the limit.
        if (curTime - preTime > timeDuration && (totalMemorySize > TOTAL_MEMORY_LIMIT || totalGraphicsSize > TOTAL_GRAPHICS_LIMIT)) {
            String reason = "isAging = " + isAging +
                    ", totalPss = " + totalMemorySize +
                    ", totalGraphics = " + totalGraphicsSize;
            killSelf(context, reason);
        }
        // Runs whether or not a kill was attempted, so the next check measures from this one.
        sPreTime = curTime;
    }

    public static void logMemoryUsage(Launcher launcher) {
        int [] totalPss = getTotalPss(launcher);
        int totalMemorySize = totalPss[0];
        int totalGraphicsSize = totalPss[1];
        final int nativeHeap = totalPss[2];
        final int otherPss = totalPss[3];
        StringBuilder logBuilder = new StringBuilder("totalPss=").append(totalMemorySize)
                .append(", totalGraphics=").append(totalGraphicsSize)
                .append(", nativeHeap=").append(nativeHeap)
                .append(", .apk mmap=").append(otherPss);
        LogUtils.d(TAG, logBuilder.toString());
    }

    @Nonnull
    private static int [] getTotalPss(Context context) {
        // Slots hold total PSS, graphics, native heap and the category-8 figure. They stay zero
        // when the context is null or no info comes back, so callers can always index all four.
        int [] totalPss = new int [4];
        if (context != null) {
            int[] myMem = new int[]{Process.myPid()};
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] meminfoArrays = am.getProcessMemoryInfo(myMem);
            if (meminfoArrays != null && meminfoArrays.length > 0)  {
                Debug.MemoryInfo processInfo = meminfoArrays[0];
                totalPss[0] = processInfo.getTotalPss();
                totalPss[1] = processInfo.getSummaryGraphics();
                totalPss[2] = processInfo.getSummaryNativeHeap();
                totalPss[3] = processInfo.getOtherPss(OTHER_APK);
            }
        } else if (LogUtils.isLoggableWarn()) {
            LogUtils.w(TAG,"getTotalPss() called with: context = null");
        }
        return totalPss;
    }

    public static boolean isAgingVersion() {
        // Missing property defaults to "0", meaning not aging.
        String isAging = SystemProperties.get(SYSTEM_AGING_TEST, "0");
        return "1".equals(isAging);
    }

    private static void killSelf(Context context, String reason) {
        // Committed before the kill so the reason survives the process ending and pushStatistics
        // can report it on a later start.
        LauncherSharedPrefs.putStringCommit(context, KEY_SHARE_PREFS_MEM_WATCHDOG, reason);
        LogUtils.i(TAG, reason);
        Process.killProcess(Process.myPid());
    }


    public static void onUserInteraction() {
        // Stamped with elapsedRealtime. Any unlockTime later compared against it must use the same
        // clock.
        long currentTime = SystemClock.elapsedRealtime();
        sLastUserInteractionTime.set(currentTime);
    }

    /**
     * Collects only when all three hold: no interaction after unlockTime, USB connected and screen
     * on. Example: unlock at 1000 and interaction at 1500 gives false at once. The USB and screen
     * states are read up front, before the interaction test.
     */
    public static boolean tryTriggerGcIfIdle(Context appContext, String where, long unlockTime) {
        boolean usbConnected = isUsbConnected(appContext);
        boolean isScreenOn = isScreenOn(appContext);
        long currentInteractionTime = MemoryWatchDog.getLastUserInteractionTime();

        // detect user interaction
        boolean hasUserInteraction = currentInteractionTime > unlockTime;

        if (hasUserInteraction) {
            LogUtils.d(TAG, "tryTriggerGcIfIdle[" + where + "]: GC skipped - user interaction detected "
                    + "(interaction at " + currentInteractionTime + " > unlock at " + unlockTime + ")");
            return false;
        }

        // check if USB is connected
        if (!usbConnected) {
            LogUtils.d(TAG, "tryTriggerGcIfIdle[" + where + "]: GC skipped - USB not connected");
            return false;
        }

        // check if screen is on
        if (!isScreenOn) {
            LogUtils.d(TAG, "tryTriggerGcIfIdle[" + where + "]: GC skipped - screen is off");
            return false;
        }

        // All conditions met, trigger GC
        WallpaperManager.getInstance(appContext).forgetLoadedWallpaper();
        System.gc();
        System.runFinalization();
        LogUtils.d(TAG, "tryTriggerGcIfIdle[" + where + "]: GC completed");
        return true;
    }

    public static void setUserPresentTime(long unlockTime) {
        sUserPresentTime = unlockTime;
    }

    private static boolean isUsbConnected(Context context) {
        try {
            // A null receiver just returns the current sticky USB state broadcast without
            // registering anything.
            Intent intent = context.registerReceiver(null,
                    new IntentFilter("android.hardware.usb.action.USB_STATE"));
            if (intent != null) {
                return intent.getBooleanExtra("connected", false);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "isUsbConnected check failed: " + e.getMessage());
        }
        return false;
    }

    private static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // No power service is treated as screen off.
        return powerManager == null ? false : powerManager.isInteractive();
    }

    public static void cancelUserPresentDelayedGc() {
        if (sUserPresentGcRunnable != null) {
            ((Handler) OplusExecutors.INSTANCE.getWALLPAPER_MANAGER_EXECUTOR().getHandler()).removeCallbacks(sUserPresentGcRunnable);
            sUserPresentGcRunnable = null;
        }
    }

    /**
     * unlockTime must come from elapsedRealtime to be comparable with onUserInteraction stamps.
     * The application context is kept because the runnable outlives this call by 25 seconds.
     */
    public static void onUserPresentUnlock(Context appContext, long unlockTime) {
        if (appContext == null) {
            return;
        }
        final Context finalContext = appContext.getApplicationContext();
        MemoryWatchDog.setUserPresentTime(unlockTime);
        LogUtils.d(TAG, "onUserPresentUnlock: unlockTime=" + unlockTime
                + ", lastInteractionTime=" + MemoryWatchDog.getLastUserInteractionTime());

        // Remove any existing GC task to prevent serial execution
        if (sUserPresentGcRunnable != null) {
            ((Handler) OplusExecutors.INSTANCE.getWALLPAPER_MANAGER_EXECUTOR().getHandler()).removeCallbacks(sUserPresentGcRunnable);
            // Together with the overwrite below, this keeps at most one delayed GC tracked at a
            // time: a second unlock within 25 seconds restarts the delay.
            LogUtils.d(TAG, "onUserPresentUnlock: cancelled previous GC runnable");
        }

        // Create new GC runnable with conditions check
        Runnable gcRunnable = new Runnable() {
            @Override
            public void run() {
                if (!tryTriggerGcIfIdle(finalContext, "UserPresentDelay", unlockTime)) {
                    ((Handler) OplusExecutors.INSTANCE.getWALLPAPER_MANAGER_EXECUTOR().getHandler()).removeCallbacks(this);
                    LogUtils.d(TAG, "onUserPresentUnlock: tryTriggerGcIfIdle returned false, removeCallbacks");
                }
                // Clear the reference after execution
                if (MemoryWatchDog.getUserPresentGcRunnable() == this) {
                    MemoryWatchDog.clearUserPresentGcRunnable();
                }
            }
        };
        sUserPresentGcRunnable = gcRunnable;

        // Post with 25-second delay
        ((Handler) OplusExecutors.INSTANCE.getWALLPAPER_MANAGER_EXECUTOR().getHandler()).
                postDelayed(gcRunnable, DELAY_TO_USER_PRESENT_MS);
    }

    public static Runnable getUserPresentGcRunnable() {
        return sUserPresentGcRunnable;
    }

    public static void clearUserPresentGcRunnable() {
        sUserPresentGcRunnable = null;
    }

    public static long getLastUserInteractionTime() {
        return sLastUserInteractionTime.get();
    }
}
