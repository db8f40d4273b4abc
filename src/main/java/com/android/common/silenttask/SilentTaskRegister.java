/*
 * Keeps one shared object that listens for the system date-changed broadcast and runs daily work
 * each time the date changes. registerDateChangeListener creates the receiver once and registers
 * it for the current user, and unregisterDateChangeListener drops and unregisters it. On each date
 * change the receiver re-registers the daily statistics list, triggers the periodic upload and
 * daily resets, then notifies every DateChangeListener added through addListener. Listeners live
 * in a copy-on-write list, so they can be added or removed while a dispatch is running.
 */
package com.android.common.silenttask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import com.android.exceptionmonitor.LauncherExceptionMonitor;
import com.android.statistics.AppIconShortcutStatisticsManager;
import com.android.statistics.ArrangeStatisticsManager;
import com.android.statistics.ButtonGesturesStatisticsManager;
import com.android.statistics.DrawerStatisticsManager;
import com.android.statistics.FolderStatisticsManager;
import com.android.statistics.HoverEventStatisticsManager;
import com.android.statistics.LauncherLayoutStatisticsManager;
import com.android.statistics.LayoutDockerTaskBarStatisticsManager;
import com.android.statistics.RecentStatisticsManager;
import com.android.statistics.StackGroupStatisticsManager;
import com.android.statistics.TaskbarStatisticsManager;
import com.android.statistics.WallpaperStatisticsManager;
import com.android.statistics.WidgetCardStatisticsManager;
import com.heytap.browser.DailyStatsReporter;
import com.oapm.perftest.PerfTest;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.ContextExtKt;
import com.oplus.launchercommon.statistics.StatisticsHelper;
import com.oplus.launchercommon.statistics.StatsDailyListener;
import com.oplus.quickstep.phonemanagerentrance.PhoneMangerEntranceStatisticsManager;
import com.oplus.quickstep.utils.CompatibleDataBaseUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SilentTaskRegister {
    private static final String TAG = "SilentTaskRegister";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile SilentTaskRegister sInstance = null;

    /**
     * Copy-on-write: forEach in dispatchDateChanged walks a snapshot, so a listener that removes
     * itself inside onDateChanged does not break the loop.
     */
    private final CopyOnWriteArrayList<DateChangeListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Built lazily and reused across register calls; nulled on unregister so the next register
     * builds a fresh one.
     */
    private DateChangeBroadCastReceiver mDateChangeBroadCastReceiver;

    private SilentTaskRegister() {
    }

    /**
     * 注册日志上报接口类
     *
     * @param mContext 上下文
     */
    private static void registerStatisticsDailyListener(Context mContext) {
        // The explicit indexes 0 to 14 match plain appending, so the list holds 15 managers in
        // exactly this order when handed to StatisticsHelper.
        ArrayList<StatsDailyListener> statsDailyList = new ArrayList<>();
        statsDailyList.add(0, AppIconShortcutStatisticsManager.getInstance());
        statsDailyList.add(1, WallpaperStatisticsManager.getInstance());
        statsDailyList.add(2, FolderStatisticsManager.getInstance());
        statsDailyList.add(3, ButtonGesturesStatisticsManager.getInstance());
        statsDailyList.add(4, LayoutDockerTaskBarStatisticsManager.getInstance());
        statsDailyList.add(5, WidgetCardStatisticsManager.getInstance());
        statsDailyList.add(6, PhoneMangerEntranceStatisticsManager.getInstance());
        statsDailyList.add(7, RecentStatisticsManager.getInstance());
        statsDailyList.add(8, TaskbarStatisticsManager.INSTANCE);
        statsDailyList.add(9, DailyStatsReporter.INSTANCE);
        statsDailyList.add(10, DrawerStatisticsManager.getInstance());
        statsDailyList.add(11, StackGroupStatisticsManager.INSTANCE);
        statsDailyList.add(12, LauncherLayoutStatisticsManager.Companion.getINSTANCE());
        statsDailyList.add(13, ArrangeStatisticsManager.INSTANCE);
        statsDailyList.add(14, HoverEventStatisticsManager.getInstance());
        StatisticsHelper.getInstance(mContext).registerStatsDailyList(statsDailyList);
    }

    private static void releaseInstance() {
        sInstance = null;
    }

    public void addListener(DateChangeListener onDateChanged) {
        // Skips a listener already in the list by equals, so adding it twice does not make it fire
        // twice per date change.
        if (!this.mListeners.contains(onDateChanged)) {
            this.mListeners.add(onDateChanged);
        }
    }

    private void dispatchDateChanged() {
        LogUtils.d(TAG,"dispatchDateChanged mListeners size:" + this.mListeners.size());
        // Runs on the caller's thread, which for the broadcast path is the thread onReceive runs
        // on.
        this.mListeners.forEach(DateChangeListener::onDateChanged);
    }

    public static SilentTaskRegister getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two racing threads from each creating one.
        if (sInstance == null) {
            synchronized (SilentTaskRegister.class) {
                if (sInstance == null) {
                    sInstance = new SilentTaskRegister();
                }
            }
        }
        return sInstance;
    }

    public void registerDateChangeListener(Context context) {
        // A null context or a process for which PerfTest.isOapmProcess returns true gets no
        // receiver at all.
        if (context == null || PerfTest.isOapmProcess(context)) {
            LogUtils.d(TAG,"oapm proc, ignore");
            return;
        }
        // Reusing the same receiver object keeps the one that unregisterDateChangeListener later
        // hands to the system.
        if (this.mDateChangeBroadCastReceiver == null) {
            this.mDateChangeBroadCastReceiver = new DateChangeBroadCastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.DATE_CHANGED");
        LogUtils.d(TAG,"registerDateChangeListener, context = " + context);
        ContextExtKt.asyncRegisterReceiverAsUser(context, this.mDateChangeBroadCastReceiver, Process.myUserHandle(), intentFilter);
    }

    public void release() {
        // Only the static reference is cleared; the next getInstance builds a new object with an
        // empty listener list and no receiver.
        releaseInstance();
    }

    public void removeListener(DateChangeListener listener) {
        this.mListeners.remove(listener);
    }

    public void unregisterDateChangeListener(final Context context) {
        if (context == null) {
            LogUtils.d(TAG,"context is null ignore");
            return;
        }
        if (this.mDateChangeBroadCastReceiver != null) {
            LogUtils.d(TAG,"unregisterDateChangeListener, context = " + context);
            try {
                // The field is cleared before the unregister call, so even if that call throws, a
                // later register builds a new receiver.
                DateChangeBroadCastReceiver broadcastReceiver = this.mDateChangeBroadCastReceiver;
                this.mDateChangeBroadCastReceiver = null;
                ContextExtKt.asyncUnregisterReceiver(context, broadcastReceiver);
            } catch (Exception e) {
                LogUtils.d(TAG,"unregisterDateChangeListener, Exception = " + e.toString());
            }
        }
    }

    /**
     * Static bridge the nested receiver uses to reach the private dispatch method.
     */
    public static void notifyDateChanged(SilentTaskRegister silentTaskRegister) {
        silentTaskRegister.dispatchDateChanged();
    }

    public static void registerDailyStatistics(Context context) {
        registerStatisticsDailyListener(context);
    }

    public static class DateChangeBroadCastReceiver extends BroadcastReceiver {
        private static final String TAG = "DateChangeBroadCastReceiver";

        private DateChangeBroadCastReceiver() {
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Calling equals on the constant avoids a NullPointerException when the intent has no
            // action; other actions are ignored.
            if ("android.intent.action.DATE_CHANGED".equals(intent.getAction())) {
                LogUtils.d("DateChangeBroadCastReceiver","onReceive,date changed");
                LogUtils.stopPersistentLog();
                // Re-registers the daily statistics list before the upload call below runs.
                registerDailyStatistics(context);
                StatisticsHelper.getInstance(context).onOplusDcsPeriodUpload();
                CompatibleDataBaseUtils.Companion.queryCompatibleDataBase(context);
                LauncherExceptionMonitor.getInstance(context).resetDetectPeriodCountDaily();
                // Listeners are notified last, after the daily work; if release ran earlier,
                // getInstance returns a new object whose list is empty, so no listener fires.
                notifyDateChanged(SilentTaskRegister.getInstance());
            }
        }
    }

    public static interface DateChangeListener {
        void onDateChanged();
    }
}
