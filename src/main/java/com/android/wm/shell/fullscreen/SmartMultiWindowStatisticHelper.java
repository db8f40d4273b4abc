/*
 * Reports split-screen recommendation and full-window menu interactions through
 * OplusStatistics.onCommon, always under the same app id and event group. Each public method
 * builds a small string map of event fields and chooses the event id. The methods are static and
 * keep no state, so calls are independent of order.
 */
package com.android.wm.shell.fullscreen;

import android.content.ComponentName;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import oplus.util.OplusStatistics;

public class SmartMultiWindowStatisticHelper {
    /**
     * Initial map capacities, matching the one entry of the menu event and the two entries of the
     * inside-app event.
     */
    private static final int DEFAULT_FULL_WINDOW_MAP_SIZE = 1;
    private static final int DEFAULT_INSIDE_APP_MAP_SIZE = 3;
    private static final String INSIDE_APP_PS_RECOMMENDATION = "inside_app_ps_recommendation_button";
    private static final String ON_CANCELED_EVENT_VALUE = "2";
    private static final String ON_CONFIRMED_EVENT_VALUE = "1";
    private static final String SPLIT_SCREEN_EVENT_GROUP_ID = "20232004";
    private static final String SPLIT_SCREEN_EVENT_ID = "full_window_bar_menu";
    private static final String STATISTICS_APP_ID = "20232";
    private static final String TAG = "SmartMultiWindowStatisticHelper";
    private static final int TYPE_POLICY_APP_TOGGLE = 0;
    private static final String TYPE_POLICY_APP_TOGGLE_EVENT_ID = "ps_recommendation_button_for_loop";
    private static final int TYPE_POLICY_NEW_TASK_LAUNCH = 1;
    private static final String TYPE_POLICY_NEW_TASK_LAUNCH_EVENT_ID = "ps_recommendation_button_for_link";

    /**
     * Type 0 reports the app-toggle event and type 1 the new-task-launch event; any other type
     * builds the map but reports nothing.
     */
    public static void eventTracking(Context context, String packageNameA, String packageNameB, int type, boolean isConfirmed) {
        Map<String, String> map = getMap(packageNameA, packageNameB, isConfirmed);
        if (type == TYPE_POLICY_APP_TOGGLE) {
            OplusStatistics.onCommon(context, STATISTICS_APP_ID, SPLIT_SCREEN_EVENT_GROUP_ID, TYPE_POLICY_APP_TOGGLE_EVENT_ID, map, false);
        } else if (type == TYPE_POLICY_NEW_TASK_LAUNCH) {
            OplusStatistics.onCommon(context, STATISTICS_APP_ID, SPLIT_SCREEN_EVENT_GROUP_ID, TYPE_POLICY_NEW_TASK_LAUNCH_EVENT_ID, map, false);
        }
    }

    /**
     * click is stored as-is under button_click; no value is checked here.
     */
    public static void eventTrackingFullWindowBarMenu(Context context, String click) {
        Map<String, String> map = new HashMap<>(DEFAULT_FULL_WINDOW_MAP_SIZE);
        map.put("button_click", click);
        OplusStatistics.onCommon(context, STATISTICS_APP_ID, SPLIT_SCREEN_EVENT_GROUP_ID, SPLIT_SCREEN_EVENT_ID, map, false);
    }

    /**
     * button_operation is "1" for confirm and "2" for cancel; both package names are stored as
     * given, null included.
     */
    private static Map<String, String> getMap(String packageNameA, String packageNameB, boolean isConfirmed) {
        Map<String, String> map = new HashMap<>();
        if (isConfirmed) {
            map.put("button_operation", ON_CONFIRMED_EVENT_VALUE);
        } else {
            map.put("button_operation", ON_CANCELED_EVENT_VALUE);
        }
        map.put("package_name_a", packageNameA);
        map.put("package_name_b", packageNameB);
        return map;
    }

    public static void eventTrackingInsideAppPs(Context context, ComponentName componentName) {
        // A null componentName reports nothing; otherwise the event records the activity class
        // name and its package.
        if (componentName != null) {
            Map<String, String> map = new HashMap<>(DEFAULT_INSIDE_APP_MAP_SIZE);
            map.put("trigger_activity", componentName.getClassName());
            map.put("package_name", componentName.getPackageName());
            OplusStatistics.onCommon(context, STATISTICS_APP_ID, SPLIT_SCREEN_EVENT_GROUP_ID, INSIDE_APP_PS_RECOMMENDATION, map, false);
        }
    }
}
