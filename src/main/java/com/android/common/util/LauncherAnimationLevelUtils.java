/*
 * Tracks whether the device is under CPU or thermal pressure so that animations can be reduced.
 * register subscribes a callback for the two event types in mEventType; each delivered event
 * recomputes mPressure, and isPressure returns the latest value, which is false until an event
 * arrives. unregister removes the same callback. One lazily created instance is shared through
 * getInstance.
 */
package com.android.common.util;

import android.os.BaseBundle;

import logging.DebugLogger;
import com.android.common.config.ConfigLogUtils;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.osense.OsenseResEventClient;
import com.oplus.osense.eventinfo.EventConfig;
import com.oplus.osense.eventinfo.OsenseEventCallback;
import com.oplus.osense.eventinfo.OsenseEventResult;

import java.util.Arrays;
import java.util.HashSet;

/**
 * 动画降级适配
 *
 */
public class LauncherAnimationLevelUtils {
    public static final String TAG = "LauncherAnimationLevelUtils";
    private static LauncherAnimationLevelUtils mInstance;
    private final OsenseResEventClient mOREClient = OsenseResEventClient.getInstance();
    private boolean mPressure = false;
    private boolean mLastPressure = false;
    /**
     * Thresholds compared with >=, so a CPU load of 95 or a temperature value of 45 already counts
     * as pressure.
     */
    private static final int CPU_PRESSURE_HIGH = 95;
    private static final int THERMAL_PRESSURE_HIGH = 45;

    private final HashSet<Integer> mEventType = new HashSet<Integer>() {{
            add(103); // cpu load
            add(108); // thermal
        }};

    private final OsenseEventCallback mOsenseEventCallback = new OsenseEventCallback() {
        @Override
        public void onEventSceneChanged(OsenseEventResult eventResult) {
            LogUtils.d(TAG, "onEventSceneChanged: " + eventResult.toString());
            onEventSceneChangedInner(eventResult);
        }
    };

    public static LauncherAnimationLevelUtils getInstance() {
        if (mInstance == null) {
            mInstance = new LauncherAnimationLevelUtils();
        }
        return mInstance;
    }

    /**
     * Each event recomputes pressure from its own value alone, with the other reading left at 0: a
     * thermal event of 50 sets pressure, and a later CPU event with load 40 clears it. A null
     * result leaves the flag unchanged, and an event of any other type sets it to false.
     */
    private void onEventSceneChangedInner(OsenseEventResult eventResult) {
        int current = 0; // 当前cpu load
        int thermal = 0; // 当前温度
        if (eventResult != null) {
            int eventType = eventResult.getEventType();
            int eventStateType = eventResult.getEventStateType();
            BaseBundle bundle = eventResult.getExtraData();
            LogUtils.d(TAG, "eventResult: " + eventResult + ", eventStateType: " + eventStateType);
            switch (eventType) {
                case 103: // cpu load
                    // Read without a default, so a missing key yields 0 and counts as no CPU
                    // pressure.
                    current = bundle.getInt("cpuLoad");
                    ConfigLogUtils.logValue(current, "cpuLoad = ", TAG);
                    break;
                case 108: // thermal
                    thermal = bundle.getInt("currenttemperature", 0);
                    ConfigLogUtils.logValue(thermal, " thermal ", TAG);
                    break;
                default:
                    break;
            }
            mPressure = (current >= CPU_PRESSURE_HIGH) || (thermal >= THERMAL_PRESSURE_HIGH);
        }
    }

    /**
     * Unregisters event callback.
     *
     * @param eventCallback the event callback
     */
    private void unregisterEventCallback(OsenseEventCallback eventCallback) {
        final int ret = mOREClient.unregisterEventCallback(mOsenseEventCallback);
        ConfigLogUtils.logValue(ret, "unregisterEventCallback ret: ", TAG);
    }

    /**
     * 返回CPU压力情况
     */
    public boolean isPressure() {
        if (mLastPressure != mPressure) {
            mLastPressure = mPressure;
        }
        DebugLogger.logValue(TAG, new StringBuilder("cpu pressure : "), mPressure);
        return mPressure;
    }

    /**
     * No config is passed here, so registerEventCallback builds one from mEventType.
     */
    public void register() {
        registerEventCallback(mOsenseEventCallback, null);
    }

    public void unregister() {
        unregisterEventCallback(mOsenseEventCallback);
    }

    /**
     * The return code is only logged, so a failed registration leaves isPressure at its last
     * value.
     */
    private void registerEventCallback(OsenseEventCallback eventCallback,
            EventConfig eventConfig) {
        if (eventConfig == null) {
            eventConfig = new EventConfig(mEventType);
        }
        final int ret = mOREClient.registerEventCallback(mOsenseEventCallback, eventConfig);
        LogUtils.d(TAG, "resgisterEventCallback ret: " + ret
                + " eventConfig: " + eventConfig.toString()
                + " mEventSet: " + Arrays.toString(eventConfig.getEventSet().toArray())
        );
    }
}
