/*
 * Singleton that sends launcher statistics events through OplusTrackProxy, choosing a dynamic or
 * static tag per event. It also keeps per-element change counts in default shared preferences as a
 * JSON object. A periodic upload call waits a random delay on the utils handler, then notifies the
 * registered daily listeners and reports the stored counts as one event before resetting them.
 * Events are dropped with a warning when the helper was built without a context.
 */
package com.oplus.launchercommon.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsHelper {
    public static final String CLICK_FROM_ICON = "0";
    public static final String CLICK_FROM_RECENT = "1";
    public static final String CONTENT_SPLIT = ",";
    public static final int DAY_IN_MILLS = 86400000;
    private static final String DYNAMIC_STATS_TAG = "201101";
    public static final int HOUR_IN_MINUTES = 60;
    private static final String JSON_EMPTY_BODY = "{}";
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
    private static final String LAUNCHER_STATS_APP_ID = "20110";
    public static final String L_BRACKET = "(";
    public static final int MINUTE_IN_MILLS = 60000;
    public static final String R_BRACKET = ")";
    public static final int SECOND_IN_MILLS = 1000;
    private static final String STATIC_STATS_TAG = "201102";
    public static final String TAG = "StatisticsHelper";
    public static final String VALUE_OFF = "off";
    public static final String VALUE_ON = "on";
    private static final DateTimeFormatter TIMESTAMP_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile StatisticsHelper sInstance = null;
    private final Context mContext;
    private final SecureRandom mSecureRandom = new SecureRandom();
    /**
     * Replaced wholesale by registerStatsDailyList and read when the delayed upload runs.
     */
    private List<StatsDailyListener> mStatsDailyListeners = new ArrayList();

    /**
     * Holds the application context rather than the caller's context; a null context leaves
     * mContext null, which onEvent and onEventBatch check for.
     */
    private StatisticsHelper(Context context) {
        if (context != null) {
            this.mContext = context.getApplicationContext();
        } else {
            this.mContext = null;
        }
    }

    /**
     * Reports and resets the pending change counts written by onEventChangeElement.
     */
    private void commitEventChangeElement() {
        Context context = this.mContext;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String string = defaultSharedPreferences.getString("event_element_size_change", JSON_EMPTY_BODY);
        // An empty store means nothing changed since the last report, so no event is sent.
        if (JSON_EMPTY_BODY.equals(string)) {
            return;
        }
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        // The stored counts are reset before parsing, so each set of counts is reported at most
        // once.
        edit.putString("event_element_size_change", JSON_EMPTY_BODY);
        edit.apply();
        try {
            JSONObject jsonObject = new JSONObject(string);
            HashMap hashMap = new HashMap();
            StringBuilder sb = new StringBuilder();
            int index = 0;
            while (true) {
                // Only keys listed in StatisticConstant.ELEMENT_CHANGE are reported, in that
                // order, and zero counts are skipped; for example, stored counts of 2 and 0 for
                // two listed keys produce the single entry with value 2.
                String[] elements = StatisticConstant.ELEMENT_CHANGE;
                if (index >= elements.length) {
                    break;
                }
                int optInt = jsonObject.optInt(elements[index], 0);
                if (optInt != 0) {
                    sb.append(elements[index]);
                    sb.append("-");
                    sb.append(optInt);
                    sb.append(",");
                }
                index++;
            }
            if (!sb.isEmpty()) {
                // Drops the trailing comma, for example turning "x-1,y-3," into "x-1,y-3".
                hashMap.put("change_info", sb.substring(0, sb.length() - 1));
                onEvent("event_element_size_change", hashMap, false);
            }
        } catch (JSONException e) {
            LogUtils.d(TAG, "commitEventChangeElement json error " + e.getMessage());
        }
    }

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static StatisticsHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StatisticsHelper.class) {
                if (sInstance == null) {
                    sInstance = new StatisticsHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs on the utils handler after the random delay; listeners are notified first, then the
     * stored change counts are committed.
     */
    private void notifyDailyListenersAndCommit() {
        for (StatsDailyListener statsDailyListener : this.mStatsDailyListeners) {
            statsDailyListener.onDailyStatsUpdated();
        }
        commitEventChangeElement();
    }

    public String getCurTimeStamp() {
        return LocalDateTime.now().format(TIMESTAMP_FORMATTER);
    }

    public void onEvent(String eventName, Map<String, String> attributes, boolean isDynamic) {
        if (this.mContext == null) {
            LogUtils.w(TAG, "onEvent. The mContext is null!");
            return;
        }
        LogUtils.d(TAG, "onEvent. event:" + eventName + " info:" + attributes);
        // The dynamic flag picks the dynamic or static tag; the event name and attributes are
        // passed through unchanged.
        OplusTrackProxy.onCommon(this.mContext, isDynamic ? DYNAMIC_STATS_TAG : STATIC_STATS_TAG, eventName, attributes);
    }

    public void onEventBatch(String eventName, List<Map<String, String>> infoList, boolean isDynamic) {
        if (this.mContext == null) {
            LogUtils.w(TAG, "onEventBatch. The mContext is null!");
            return;
        }
        // Each map is logged only under debug logging, since a batch may be large.
        if (LogUtils.isLoggableDebug()) {
            Iterator<Map<String, String>> it = infoList.iterator();
            while (it.hasNext()) {
                LogUtils.d(TAG, "onEventBatch. event:" + eventName + ",map = " + it.next());
            }
        }
        LogUtils.d(TAG, "onEventBatch. event:" + eventName + ",info.size = " + infoList.size());
        OplusTrackProxy.onCommonBatch(this.mContext, isDynamic ? DYNAMIC_STATS_TAG : STATIC_STATS_TAG, eventName, infoList, 1);
    }

    /**
     * Increments a counter keyed by the element name and change type joined with a dash; for
     * example, element "clock" with type "add" moves "clock-add" from 0 to 1. The counts
     * accumulate until the next periodic upload.
     */
    public void onEventChangeElement(String elementName, String changeType) {
        Context context = this.mContext;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        String string = defaultSharedPreferences.getString("event_element_size_change", JSON_EMPTY_BODY);
        try {
            JSONObject jsonObject = new JSONObject(string);
            String key = elementName + "-" + changeType;
            jsonObject.put(key, jsonObject.optInt(key, 0) + 1);
            edit.putString("event_element_size_change", jsonObject.toString());
            edit.apply();
        } catch (JSONException e) {
            LogUtils.d(TAG, "onEventChangeElement json error " + e.getMessage());
        }
    }

    public void onEventCount(String eventName, int count, boolean isDynamic, boolean onlyOnce) {
        HashMap hashMap = new HashMap();
        // The count is sent as a decimal string under the "count" key.
        hashMap.put(KEY_COUNT, Integer.toString(count));
        onEvent(eventName, hashMap, isDynamic);
    }

    public void onEventRemark(String eventName, String remark, boolean isDynamic, boolean onlyOnce) {
        HashMap hashMap = new HashMap();
        hashMap.put(KEY_REMARK, remark);
        onEvent(eventName, hashMap, isDynamic);
    }

    // Runs the daily upload after a random delay of up to three hours.
    public void onOplusDcsPeriodUpload() {
        // The delay is a whole number of minutes from 0 to 179; for example, 90 gives 90 * 60 *
        // 1000 = 5,400,000 ms.
        int nextInt = this.mSecureRandom.nextInt(180);
        int delayMill = nextInt * 60 * 1000;
        LogUtils.d(TAG, "onOplusDcsPeriodUpload: delayMinutes=" + nextInt + ", delayMill=" + delayMill);
        ((Handler) OplusExecutors.INSTANCE.getUTILS_EXECUTOR().getHandler()).postDelayed(this::notifyDailyListenersAndCommit, delayMill);
    }

    public void registerStatsDailyList(List<StatsDailyListener> listeners) {
        // The given list is stored as is, so later changes to it are seen when the daily upload
        // runs.
        this.mStatsDailyListeners = listeners;
    }

    /**
     * Unlike the other onEvent, the caller supplies the app ID and tag instead of the fixed
     * dynamic or static tag.
     */
    public void onEvent(String appID, String tag, String eventName, Map<String, String> attributes) {
        if (this.mContext == null) {
            LogUtils.w(TAG, "onEvent. The mContext is null!");
            return;
        }
        LogUtils.d(TAG, "other appID, onEvent. event:" + eventName + " info:" + attributes);
        OplusTrackProxy.onCommon(this.mContext, appID, tag, eventName, attributes);
    }
}
