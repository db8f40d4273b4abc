/*
 * Reports usage events for the phone-manager entry in recents through a shared StatisticsHelper:
 * one event when the entry is shown, one when it is clicked, and, on the daily stats callback, the
 * state of the entry's switch. A lazily created singleton holds the app context and the helper.
 * Each event carries a one-entry key/value map, and the click and display values are the fixed
 * string "1".
 */
package com.oplus.quickstep.phonemanagerentrance;

import android.content.Context;

import com.android.common.LauncherApplication;
import com.android.launcher.AnimationLogger;
import com.android.launcher.download.KeyValueMapFactory;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.launchercommon.statistics.StatisticsHelper;
import com.oplus.launchercommon.statistics.StatsDailyListener;

import java.util.HashMap;

public class PhoneMangerEntranceStatisticsManager implements StatsDailyListener {
    private static final String TAG = "PhoneMangerEntranceStatisticsManager";
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile PhoneMangerEntranceStatisticsManager sInstance;
    private final Context mContext;
    private final StatisticsHelper mStatistics;

    private static final String KEY_RECENT_PHONE_MANAGER_DISPLAY = "key_recent_phone_manager_display";
    private static final String KEY_RECENT_PHONE_MANAGER_CLICK = "key_recent_phone_manager_click";
    private static final String KEY_RECENT_PHONE_MANAGER_SWITCH_STATUS = "key_recent_phone_manager_switch_settings_status";


    private PhoneMangerEntranceStatisticsManager() {
        mContext = LauncherApplication.getAppContext();
        mStatistics = StatisticsHelper.getInstance(mContext);
    }

    /**
     * Double-checked locking: the first null test skips the lock once the instance exists, and the
     * second test inside the lock stops two racing threads from each building an instance.
     */
    public static PhoneMangerEntranceStatisticsManager getInstance() {
        if (sInstance == null) {
            synchronized (PhoneMangerEntranceStatisticsManager.class) {
                if (sInstance == null) {
                    sInstance = new PhoneMangerEntranceStatisticsManager();
                }
            }
        }
        return sInstance;
    }


    @Override
    public void onDailyStatsUpdated() {
        if (PhoneManagerEntranceManger.Companion.supportPhoneManagerEntrance()) {
            statRecentPhoneManagerSwitch();
        }
    }

    /**
     * 电话管家入口开关状态上报
     */
    public void statRecentPhoneManagerSwitch() {
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf turns the switch value into text, so a boolean switch is reported as
        // "true" or "false".
        params.put(KEY_RECENT_PHONE_MANAGER_SWITCH_STATUS, String.valueOf(PhoneManagerEntranceManger.Companion.getInstance(mContext).getPhoneManagerSwitch()));
        LogUtils.d(TAG, "statRecentPhoneManagerSwitch: " + params);
        mStatistics.onEvent("event_recent_phone_manager_switch_settings", params, false);

    }

    /**
     * 电话管家入口点击上报
     */
    public void statsEventPhoneManagerEntranceClick() {
        // KeyValueMapFactory.create builds a one-entry map such as
        // {key_recent_phone_manager_click=1}, so each click is a separate event of value "1".
        HashMap<String, String> params = KeyValueMapFactory.create(KEY_RECENT_PHONE_MANAGER_CLICK, "1");
        AnimationLogger.log("statsEventPhoneManagerEntranceClick: ", params, TAG);
        mStatistics.onEvent("event_recent_phone_manager_click", params, true);
    }

    /**
     * 电话管家入口展示上报
     */
    public void statsPhoneManagerEntranceDisplay() {
        // Same one-entry shape as the click event, but the display event is not written to
        // AnimationLogger.
        HashMap<String, String> params = KeyValueMapFactory.create(KEY_RECENT_PHONE_MANAGER_DISPLAY, "1");
        mStatistics.onEvent("event_recent_phone_manager_display", params, true);
    }
}
