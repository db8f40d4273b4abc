/*
 * Sends launcher statistics events to OplusTrack and tags each one as dynamic or static according
 * to the isDynamic flag. onEvent and onEventBatch are the two paths to the tracker. onEventCount
 * and onEventRemark each wrap a single value in a one-entry map and pass it through onEvent.
 * Periodic upload goes to statsDaily, which throws here unless a subclass overrides it. The
 * Launcher reference is only stored and returned.
 */
package com.android.statistics;

import android.content.Context;

import com.android.common.debug.LogUtils;
import com.android.launcher.Launcher;
import com.oplus.statistics.OplusTrack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseStatistics {
    public static final String CLICK_FROM_ICON = "0";
    public static final String CLICK_FROM_RECENT = "1";
    public static final String CONTENT_SPLIT = ",";
    public static final int DAY_IN_MILLS = 86400000;
    /**
     * Tag used when isDynamic is true; STATIC_STATS_TAG is used otherwise.
     */
    private static final String DYNAMIC_STATS_TAG = "201101";
    public static final String KEY_APPLICATION_NAME = "application_name";
    public static final String KEY_APP_NAME = "app_name";
    public static final String KEY_CLICK_FROM = "click_from";
    public static final String KEY_COMPONENT_POSE = "component_pose";
    private static final String KEY_COUNT = "count";
    public static final String KEY_EVENT_TIME = "event_time";
    public static final String KEY_LAUNCHER_STATE = "launcher_state";
    public static final String KEY_NAME = "name";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_PACKAGE_NAME_WRAP = "{packageName:";
    private static final String KEY_REMARK = "remark";
    public static final String KEY_WIDGET_TYPE = "type";
    public static final String L_BRACKET = "(";
    public static final int MINUTE_IN_MILLS = 60000;
    public static final String R_BRACKET = ")";
    public static final int SECOND_IN_MILLS = 1000;
    private static final String STATIC_STATS_TAG = "201102";
    public static final String TAG = "LauncherStatistics";
    public static final String VALUE_OFF = "off";
    public static final String VALUE_ON = "on";
    public Launcher mLauncher;
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    public final Context mContext;

    public BaseStatistics(Context context) {
        // Keeps the application context rather than the one passed in, so the stored context lives
        // as long as the app.
        this.mContext = context.getApplicationContext();
    }

    public String getCurTimeStamp() {
        return this.mSimpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    public Launcher getLauncher() {
        return this.mLauncher;
    }

    public void onEvent(String eventId, Map<String, String> map, boolean isDynamic) {
        // With no context nothing reaches the tracker, and the event is dropped after a warning.
        if (this.mContext == null) {
            LogUtils.w(TAG, "onEvent. The mContext is null!");
            return;
        }
        LogUtils.d(TAG, "onEvent. event:" + eventId + " info:" + map);
        OplusTrack.onCommon(this.mContext, isDynamic ? DYNAMIC_STATS_TAG : STATIC_STATS_TAG, eventId, map);
    }

    public void onEventBatch(String eventId, List<Map<String, String>> list, boolean isDynamic) {
        if (this.mContext == null) {
            LogUtils.w(TAG, "onEventBatch. The mContext is null!");
            return;
        }
        // Per-map lines are built only when logging is on, while the size line below is always
        // passed to LogUtils.d.
        if (LogUtils.isLogOpen()) {
            for (Map<String, String> map : list) {
                LogUtils.d(TAG, "onEventBatch. event:" + eventId + ",map = " + map);
            }
        }
        LogUtils.d(TAG, "onEventBatch. event:" + eventId + ",info.size = " + list.size());
        OplusTrack.onCommonBatch(this.mContext, isDynamic ? DYNAMIC_STATS_TAG : STATIC_STATS_TAG, eventId, list, 1);
    }

    public void onEventCount(String eventId, int count, boolean isDynamic, boolean z2) {
        // Example: count 3 becomes the map {count=3} before it is sent.
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put(KEY_COUNT, Integer.toString(count));
        onEvent(eventId, eventParams, isDynamic);
    }

    public void onEventRemark(String eventId, String remark, boolean isDynamic, boolean z2) {
        HashMap<String, String> eventParams = new HashMap<>();
        // The remark is sent as-is under the key remark; a null remark is still put into the
        // HashMap, which allows null values.
        eventParams.put(KEY_REMARK, remark);
        onEvent(eventId, eventParams, isDynamic);
    }

    /**
     * Delegates to statsDaily, so on a class that does not override it this call throws
     * UnsupportedOperationException.
     */
    public void onOplusDcsPeriodUpload() {
        statsDaily();
    }

    public void setLauncher(Launcher launcher) {
        this.mLauncher = launcher;
    }

    public void statsDaily() {
        throw new UnsupportedOperationException("statsDaily");
    }
}
