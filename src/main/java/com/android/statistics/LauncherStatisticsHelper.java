/*
 * Collects helpers for launcher statistics: null-safe lookups of names and packages from item and
 * widget data, parsing of the app startup animation speed, wallpaper display-name lookup,
 * foreground usage time, and a date-change receiver. getInstance creates one shared instance
 * lazily, and release drops it. registerDateChangeListener installs the receiver. On each
 * DATE_CHANGED broadcast the receiver stops persistent logging, reports the memory display switch,
 * triggers the periodic statistics upload, queries the compatible database and resets daily
 * exception counters. unregisterDateChangeListener removes the receiver.
 */
package com.android.statistics;

import android.annotation.SuppressLint;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Process;
import android.text.TextUtils;

import com.android.common.debug.LogUtils;
import com.android.exceptionmonitor.LauncherExceptionMonitor;
import com.android.launcher.R;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.IntSet;
import com.oapm.perftest.PerfTest;
import com.oplus.quickstep.memory.MemoryInfoManager;
import com.oplus.quickstep.utils.CompatibleDataBaseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class LauncherStatisticsHelper {
    public static final String ACTION_DATE_CHANGED = "android.intent.action.DATE_CHANGED";
    private static final int APP_STARTUP_ANIM_DEFAULT = 0;
    private static final int HOTSEAT_SCREEN_ID = 0;
    private static final String INLAY_WALLPAPERS = "inlay_wallpapers";
    private static final String INLAY_WALLPAPERS_NAME = "inlay_wallpapers_name";
    private static final long PERIOD_DAY = 86400000;
    private static final String TAG = "LauncherStatisticsHelper";
    private static final String WALLPAPERS_PACKAGE_NAME = "com.oplus.wallpapers";
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile LauncherStatisticsHelper sInstance;
    private DateChangeBroadCastReceiver mDateChangeBroadCastReceiver;
    private Context mContext;

    public static class DateChangeBroadCastReceiver extends BroadcastReceiver {
        private static final String TAG = "DateChangeBroadCastReceiver";

        /**
         * Private, so only this helper creates the receiver, in registerDateChangeListener.
         */
        private DateChangeBroadCastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored; the steps below run in this order on each date change.
            if (LauncherStatisticsHelper.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                LogUtils.d(TAG, "onReceive,date changed");
                LogUtils.stopPersistentLog();
                LauncherStatistics.getInstance(context).statRecentMemoSwitch(MemoryInfoManager.getInstance(context).getMemoDisplaySwitch());
                LauncherStatistics.getInstance(context).onOplusDcsPeriodUpload();
                CompatibleDataBaseUtils.Companion.queryCompatibleDataBase(context);
                LauncherExceptionMonitor.getInstance(context).resetDetectPeriodCountDaily();
            }
        }
    }

    public LauncherStatisticsHelper(Context context) {
        this.mContext = context;
    }

    public static String getAppNameByItemInfo(ItemInfo itemInfo) {
        // Uses the title only when the item has a target component; null items and items without
        // one give an empty string.
        return itemInfo == null ? "" : itemInfo.getTargetComponent() != null ? itemInfo.title.toString() : "";
    }

    /**
     * Takes the number before the first dash, e.g. "2-x" gives 2 and "3" gives 3. Null, empty, or
     * a non-numeric first part such as "a-1" gives 0, and the parse failure is logged.
     */
    public static int getAppStartupAnimSpeedIndex(String speedValue) {
        if (TextUtils.isEmpty(speedValue)) {
            return 0;
        }
        try {
            String[] split = speedValue.split("-");
            if (split != null && split.length > 0) {
                return Integer.parseInt(split[0]);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getAppStartupAnimSpeedIndex, e:" + e);
        }
        return 0;
    }

    public static String getAppStartupAnimSpeedStatusText(Context context, int speedIndex) {
        String[] stringArray = context.getResources().getStringArray(R.array.app_startup_anim_speed);
        // An index at or beyond the array length gives null rather than throwing.
        if (stringArray == null || stringArray.length <= speedIndex) {
            return null;
        }
        return stringArray[speedIndex];
    }

    /**
     * The context from the first call is kept; contexts passed to later calls are ignored until
     * release clears the instance.
     */
    public static LauncherStatisticsHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LauncherStatisticsHelper.class) {
                if (sInstance == null) {
                    sInstance = new LauncherStatisticsHelper(context);
                }
            }
        }
        return sInstance;
    }

    public static String getPkgNameByItemInfo(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return "";
        }
        return itemInfo.getTargetComponent() != null ? itemInfo.getTargetComponent().getPackageName() : "";
    }

    public static String getWidgetClassByItemInfo(LauncherAppWidgetInfo launcherAppWidgetInfo) {
        ComponentName componentName;
        // A null widget info or a missing provider name yields an empty string; the two getters
        // below apply the same checks.
        return (launcherAppWidgetInfo == null || (componentName = launcherAppWidgetInfo.providerName) == null) ? "" : componentName.getClassName();
    }

    public static String getWidgetNameByItemInfo(LauncherAppWidgetInfo launcherAppWidgetInfo) {
        AppWidgetProviderInfo appWidgetProviderInfo;
        return (launcherAppWidgetInfo == null || (appWidgetProviderInfo = launcherAppWidgetInfo.providerInfo) == null) ? "" : appWidgetProviderInfo.label;
    }

    public static String getWidgetPkgByItemInfo(LauncherAppWidgetInfo launcherAppWidgetInfo) {
        ComponentName componentName;
        return (launcherAppWidgetInfo == null || (componentName = launcherAppWidgetInfo.providerName) == null) ? "" : componentName.getPackageName();
    }

    private static void releaseInstance() {
        sInstance = null;
    }

    /**
     * Mutates both lists. Null entries are removed from items, items is then sorted by container
     * in ascending order, and each item whose container is the hotseat is appended to
     * hotseatItems. Collections.sort is stable, so hotseat items keep their original relative
     * order.
     */
    public <T extends ItemInfo> void filterHotSeatItems(ArrayList<T> items, ArrayList<T> hotseatItems) {
        Iterator<T> it = items.iterator();
        while (it.hasNext()) {
            if (it.next() == null) {
                it.remove();
            }
        }
        IntSet intSet = new IntSet();
        Collections.sort(items, (itemInfo, itemInfo2) -> Integer.compare(itemInfo.container, itemInfo2.container));
        Iterator<T> it2 = items.iterator();
        while (it2.hasNext()) {
            T next = it2.next();
            if (next.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                hotseatItems.add(next);
                intSet.add(next.id);
            }
        }
    }

    public String getDefaultWallpaperDisplayName(String wallpaperResName) {
        String displayName = null;
        try {
            // Loads the wallpaper package's resources; any failure here or in the lookups below,
            // such as a missing package or resource, is caught and gives null.
            Context wallpapersContext = this.mContext.createPackageContext(WALLPAPERS_PACKAGE_NAME, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            if (wallpapersContext != null) {
                Resources resources = wallpapersContext.getResources();
                String[] inlayWallpapers = resources.getStringArray(resources.getIdentifier(INLAY_WALLPAPERS, "array", WALLPAPERS_PACKAGE_NAME));
                String wallpaperString = resources.getString(resources.getIdentifier(wallpaperResName, "string", WALLPAPERS_PACKAGE_NAME));
                String[] inlayWallpaperNames = resources.getStringArray(resources.getIdentifier(INLAY_WALLPAPERS_NAME, "array", WALLPAPERS_PACKAGE_NAME));
                int i = 0;
                // Linear search for the resolved string in inlay_wallpapers; i becomes -1 when no
                // element matches.
                while (true) {
                    if (i >= inlayWallpapers.length) {
                        i = -1;
                        break;
                    } else if (inlayWallpapers[i].equals(wallpaperString)) {
                        break;
                    } else {
                        i++;
                    }
                }
                if (i != -1) {
                    // Relies on inlay_wallpapers_name being index-aligned with inlay_wallpapers: a
                    // match at position 2 returns the name at position 2.
                    displayName = inlayWallpaperNames[i];
                }
                return displayName;
            }
            LogUtils.e(TAG, "getDefaultWallpaperDisplayName. createPackageContextcom.oplus.wallpapers error!");
        } catch (Exception e) {
            LogUtils.e(TAG, "getDefaultWallpaperDisplayName. e = " + e);
        }
        return displayName;
    }

    @SuppressLint({"WrongConstant"})
    public long getTotalUsageTime(long beginTime, long endTime) {
        // Returns foreground time for this package only over the range from beginTime to endTime; a missing
        // entry or service causes an exception, which yields 0.
        try {
            return ((UsageStatsManager) this.mContext.getSystemService("usagestats")).queryAndAggregateUsageStats(beginTime, endTime).get(this.mContext.getPackageName()).getTotalTimeInForeground();
        } catch (Exception e) {
            LogUtils.e(TAG, "ex:" + e);
            return 0;
        }
    }

    public void registerDateChangeListener(Context context) {
        // In the oapm process no receiver is registered.
        if (PerfTest.isOapmProcess(context)) {
            LogUtils.d(TAG, "oapm proc, ignore");
            return;
        }
        // The receiver object is created once and reused for later registrations.
        if (this.mDateChangeBroadCastReceiver == null) {
            this.mDateChangeBroadCastReceiver = new DateChangeBroadCastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DATE_CHANGED);
        LogUtils.d(TAG, "registerDateChangeListener, context = " + context);
        // Registers for the current process's user only, with no permission or handler, so
        // onReceive runs on the main thread.
        context.registerReceiverAsUser(this.mDateChangeBroadCastReceiver, Process.myUserHandle(), intentFilter, null, null);
    }

    public void release() {
        // After this, getDefaultWallpaperDisplayName and getTotalUsageTime hit a null context
        // inside their try blocks and return null and 0.
        this.mContext = null;
        releaseInstance();
    }

    public void unregisterDateChangeListener(Context context) {
        if (this.mDateChangeBroadCastReceiver != null) {
            LogUtils.d(TAG, "unregisterDateChangeListener, context = " + context);
            try {
                context.unregisterReceiver(this.mDateChangeBroadCastReceiver);
                // The field is cleared only when unregistering succeeds; if it throws, the
                // receiver is kept and the failure is logged at debug level.
                this.mDateChangeBroadCastReceiver = null;
            } catch (Exception e) {
                LogUtils.d(TAG, "unregisterDateChangeListener, Exception = " + e.toString());
            }
        }
    }
}
