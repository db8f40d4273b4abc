/*
 * Collects launcher usage statistics about the home-screen grid, the dock and the taskbar, and
 * hands each one to a StatisticsHelper as a named event, mostly with a string-to-string map. A
 * single lazily created instance serves two kinds of callers. The daily callback fires a fixed
 * sequence of snapshot events: launcher mode, grid size, compact and locked layout flags, layout
 * upgrade details and taskbar switches. The other public methods each emit one user-action event
 * for a click, long press, split-screen trigger or edit-state entry. Snapshot values are read from
 * preferences, config objects and hotseat background data at call time, so nothing is cached
 * beyond the context and the helper. Package names never go into the maps as plain text; each one
 * passes through the package-name hash helper first.
 */
package com.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.LauncherUtil;
import com.android.common.util.SplitScreenUtils;
import com.android.launcher.UiConfig;
import com.android.launcher.guide.layoutupgrade.LayoutUpgradeSwitchManager;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.hotseat.HotseatItemUtils;
import com.android.launcher3.hotseat.subscribe.SubscribeItemStateHelper;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.taskbar.TaskbarSettingsConfig;
import com.android.launcher3.taskbar.TaskbarUtils;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.launchercommon.statistics.StatisticsHelper;
import com.oplus.launchercommon.statistics.StatsDailyListener;
import com.oplus.splitscreen.OplusAmEncryptionUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a StatsDailyListener so that onDailyStatsUpdated drives the snapshot events; every
 * other public stats method builds and sends exactly one event per call.
 */
public class LayoutDockerTaskBarStatisticsManager implements StatsDailyListener {

    private static final String TAG = "LayoutDockerTaskBarStat";
    /**
     * Volatile is what makes the double-checked locking in getInstance correct, since other
     * threads can't observe a reference to a partly constructed instance.
     */
    private static volatile LayoutDockerTaskBarStatisticsManager sInstance = null;
    /**
     * Captured once when the singleton is built; if it is null at that moment, every null-guarded
     * method below returns without emitting for the life of the instance.
     */
    private final Context mContext = LauncherApplication.getAppContext();
    private final StatisticsHelper mStatistics;

    /**
     * Some of these keys double as event names, so the event name and its single map key are the
     * same string (launcher_mode, event_dock_expand_switch_state).
     */
    private static final String KEY_LAUNCHER_MODE = "launcher_mode";
    private static final String KEY_LAYOUT_UPGRADE_TYPE = "layout_upgrade_type";
    private static final String KEY_IS_LAYOUT_UPGRADE = "is_layout_upgrade";
    private static final String KEY_CLICK_ICON_TYPE = "click_icon_type";
    private static final String KEY_CLICK_AREA = "click_area";
    private static final String KEY_TASKBAR_ISSHOW = "taskbar_isshow";
    private static final String KEY_ENTER_TOGGLEBAR_STATE_WAY = "enter_edit_state_way";
    private static final String KEY_ENTER_TOGGLEBAR_STATE_MODE = "enter_edit_state_mode";
    private static final String KEY_EVENT_DOCK_EXPAND_SWITCH = "event_dock_expand_switch_state";

    private static final String TASKBAR_APP_COUNT = "taskbar_app_count";
    private static final String TASKBAR_SWITCH_STATE = "taskbar_switch_state";
    private static final String TASKBAR_ALLAPPS_SWITCH_STATE = "taskbar_allapps_switch_state";
    private static final String TASKBAR_TODAY_LONGPRESS_SHOW_STATE = "taskbar_today_longpress_show_state";
    private static final String TASKBAR_FILE_SWITCH_STATE = "taskbar_file_switch_state";
    private static final String TASKBAR_SEARCH_SWITCH_STATE = "taskbar_search_switch_state";
    private static final String TASKBAR_LONGPRESS_SWTCH_STATE = "taskbar_longpress_swtch_state";
    private static final String TASKBAR_EXPAND_AREA_SWTCH_STATE = "taskbar_expand_area_swtch_state";
    private static final String TASKBAR_NORMAL_APP_INFO = "taskbar_normal_app_info";
    private static final String FOLDER_INFO = "folder_info";
    private static final String KEY_LAYOUT_IS_COMPACT = "layout_is_compact";
    private static final String KEY_LAUNCHER_LAYOUT_LOCKED_STSTUS = "launcher_layout_locked_status";
    /**
     * Values written under click_area by the two click methods.
     */
    private static final String VALUE_AREA_NORMAL = "Normal";
    private static final String VALUE_AREA_EXPAND = "Expand";
    private static final String VALUE_AREA_SUBSCRIBE = "Subscribe";
    /**
     * Public values for callers of statsEnterToggleBarState: the mode constants go in as the mode
     * argument and the way constants as the way argument.
     */
    public static final String ENTER_TOGGLEBAR_MODE_FINGER_PINCH = "0";
    public static final String ENTER_TOGGLEBAR_MODE_LONG_CLICK = "1";
    public static final String WAY_SCALE = "scale";
    public static final String WAY_LONG_CLICK = "long_click";

    /**
     * The outer null check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static LayoutDockerTaskBarStatisticsManager getInstance() {
        if (sInstance == null) {
            synchronized (LayoutDockerTaskBarStatisticsManager.class) {
                if (sInstance == null) {
                    sInstance = new LayoutDockerTaskBarStatisticsManager();
                }
            }
        }
        return sInstance;
    }

    private LayoutDockerTaskBarStatisticsManager() {
        mStatistics = StatisticsHelper.getInstance(mContext);
    }

    /**
     * Builds one JSON object per normal hotseat item taken from the created activity's background
     * data, holding a hashed packageName and a type string. A split-screen combination shortcut
     * reports type COMBINATION instead of its item type. A folder also gets folder_info with one
     * hashed entry per content item, for example a folder of two apps yields folder_info
     * "[{...},{...}]" next to the folder's own type.
     */
    private JSONArray getTaskbarNormalAppInfo() {
        JSONArray taskbarAppInfoJsonArray = new JSONArray();
        ArrayList<ItemInfo> infos = HotseatItemUtils.getBgDataNormalItems(Launcher.ACTIVITY_TRACKER.getCreatedActivity());
        // The try wraps the whole loop, so a JSONException keeps the entries already appended and
        // drops the failing item and every item after it.
        try {
            for (ItemInfo info : infos) {
                JSONObject infoObject = new JSONObject();
                infoObject.put("packageName", OplusAmEncryptionUtils.getPackageNameHash(info.getTargetPackage()));
                if (info instanceof WorkspaceItemInfo) {
                    boolean isCombination = SplitScreenUtils.isCombination((WorkspaceItemInfo) info);
                    if (isCombination) {
                        infoObject.put("type", "COMBINATION");
                    } else {
                        infoObject.put("type", Favorites.itemTypeToString(info.itemType));
                    }
                } else if (info instanceof FolderInfo) {
                    JSONArray folderJsonArray = new JSONArray();
                    for (WorkspaceItemInfo contentInfo : ((FolderInfo) info).contents) {
                        JSONObject contentObject = new JSONObject();
                        contentObject.put("packageName", OplusAmEncryptionUtils.getPackageNameHash(contentInfo.getTargetPackage()));
                        boolean isCombination = SplitScreenUtils.isCombination(contentInfo);
                        if (isCombination) {
                            contentObject.put("type", "COMBINATION");
                        } else {
                            contentObject.put("type", Favorites.itemTypeToString(contentInfo.itemType));
                        }
                        folderJsonArray.put(contentObject);
                    }
                    // The contents go in as serialized text, not a nested array, so consumers see
                    // folder_info as a string that must be parsed again.
                    infoObject.put(FOLDER_INFO, folderJsonArray.toString());
                    infoObject.put("type", Favorites.itemTypeToString(info.itemType));
                } else {
                    infoObject.put("type", Favorites.itemTypeToString(info.itemType));
                }
                taskbarAppInfoJsonArray.put(infoObject);
            }
        } catch (JSONException e) {
            LogUtils.d(TAG, "getTaskbarPermanentAppInfo exception:" + e.getMessage());
        }
        return taskbarAppInfoJsonArray;
    }

    /**
     * Each snapshot event is sent every time; layout upgrade data only goes out where layout
     * switching is supported, and taskbar data only when the taskbar feature is on and the
     * launcher is not the customized default.
     */
    @Override
    public void onDailyStatsUpdated() {
        statsLauncherMode();
        statsDockExpandSwitch();
        statsLauncherLayout();
        statsLayoutIsCompact();
        statsLauncherLayoutLockedStatus();
        if (LayoutUpgradeSwitchManager.supportLayoutSwitch()) {
            statsLayoutUpgradeInfo();
        }
        if (FeatureOption.getSIsSupportTaskBar() && !LauncherUtil.isCustomizedDefaultLauncher()) {
            statsTaskbarSwitchStateAndAppInfo();
        }
    }

    public void statsLauncherMode() {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_LAUNCHER_MODE, LauncherModeManager.getInstance().getLauncherModeForString());
        mStatistics.onEvent(KEY_LAUNCHER_MODE, map, false);
    }

    public void statsDockExpandSwitch() {
        // A null application context means no event at all, not an event with empty values.
        if (mContext == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_EVENT_DOCK_EXPAND_SWITCH,
                TaskbarSettingsConfig.get(mContext).isTaskbarExpandAreaSettingEnable() + "");
        mStatistics.onEvent(KEY_EVENT_DOCK_EXPAND_SWITCH, map, false);
    }

    public void statsLauncherLayout() {
        if (mContext == null) {
            return;
        }
        SharedPreferences sharedPrefs = LauncherSharedPrefs.getLauncherPrefs(mContext);
        // Index 0 of the default layout is the fallback for the x count and index 1 for the y
        // count, used when the stored preference is missing.
        int[] defaultLayout = UiConfig.getDefaultLayout();
        int cellCountX = sharedPrefs.getInt("layout_cellcount_x", defaultLayout[0]);
        int cellCountY = sharedPrefs.getInt("layout_cellcount_y", defaultLayout[1]);
        // Sent as a remark string rather than a map; stored counts of 5 and 6 give the remark "5 x
        // 6".
        mStatistics.onEventRemark("launcher_layout", cellCountX + " x " + cellCountY, false, false);
    }

    /**
     * Statistics event: enter edit state(scale/longclick)
     * @param way
     */
    public void statsEnterToggleBarState(String way, String mode) {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_ENTER_TOGGLEBAR_STATE_WAY, way);
        map.put(KEY_ENTER_TOGGLEBAR_STATE_MODE, mode);
        // User-action events like this one pass true as the third onEvent argument, while the
        // daily snapshot events pass false.
        mStatistics.onEvent("enter_edit_state", map, true);
    }

    public void statsTaskbarSwitchStateAndAppInfo() {
        if (mContext == null) {
            return;
        }
        TaskbarSettingsConfig taskbarSettingsConfig = TaskbarSettingsConfig.get(mContext);
        SubscribeItemStateHelper helper = SubscribeItemStateHelper.getInstance();
        HashMap<String, String> map = new HashMap<>();
        // The count comes from the all-items helper, while the info list below comes from the
        // normal-items helper.
        map.put(TASKBAR_APP_COUNT, Integer.toString(HotseatItemUtils.getBgDataAllItemCount(Launcher.ACTIVITY_TRACKER.getCreatedActivity())));
        map.put(TASKBAR_NORMAL_APP_INFO, getTaskbarNormalAppInfo().toString());
        map.put(TASKBAR_SWITCH_STATE, taskbarSettingsConfig.isTaskbarSettingEnable() ? "1" : "0");
        // Each optional entry is tri-state: "1" or "0" mirrors the user setting only when the
        // helper reports that entry available, otherwise "-1". With the file manager entry
        // unavailable, taskbar_file_switch_state is "-1" whatever the setting says.
        if (helper.isAllAppsEnable()) {
            map.put(TASKBAR_ALLAPPS_SWITCH_STATE, taskbarSettingsConfig.isTaskbarAllAppsSettingEnable() ? "1" : "0");
        } else {
            map.put(TASKBAR_ALLAPPS_SWITCH_STATE, "-1");
        }
        if (helper.isFileManagerEnable()) {
            map.put(TASKBAR_FILE_SWITCH_STATE, taskbarSettingsConfig.isTaskbarFileManagerSettingEnable() ? "1" : "0");
        } else {
            map.put(TASKBAR_FILE_SWITCH_STATE, "-1");
        }
        if (helper.isCUIEnable()) {
            map.put(TASKBAR_SEARCH_SWITCH_STATE, taskbarSettingsConfig.isTaskbarGlobalSearchSettingEnable() ? "1" : "0");
        } else {
            map.put(TASKBAR_SEARCH_SWITCH_STATE, "-1");
        }
        map.put(TASKBAR_LONGPRESS_SWTCH_STATE, taskbarSettingsConfig.isTaskbarLongPressSettingEnable() ? "1" : "0");
        // TaskbarUtils already returns a string, so it is stored unchanged instead of being mapped
        // to "1" or "0".
        map.put(TASKBAR_TODAY_LONGPRESS_SHOW_STATE, TaskbarUtils.getTaskbarLongPressState(mContext));
        map.put(TASKBAR_EXPAND_AREA_SWTCH_STATE, taskbarSettingsConfig.isTaskbarExpandAreaSettingEnable() ? "1" : "0");
        mStatistics.onEvent("taskbar_info", map, false);
    }

    /**
     * For a WorkspaceItemInfo the area checks run in order (normal, expand, subscribe) and the
     * first match wins; if none matches, the area is an empty string. An AppInfo is always
     * reported as Subscribe with icon type ALL_APPS_IN_APP. Any other type gets no click_area key
     * and an empty icon type, but the hashed packageName is still added.
     */
    public void statsClickTaskbar(ItemInfo itemInfo) {
        HashMap<String, String> map = new HashMap<>();
        String areaType = "";
        String iconType = "";
        if (itemInfo instanceof WorkspaceItemInfo) {
            if (HotseatItemUtils.isNormalItem(itemInfo)) {
                areaType = VALUE_AREA_NORMAL;
            } else if (HotseatItemUtils.isExpandItem(itemInfo)) {
                areaType = VALUE_AREA_EXPAND;
            } else if (HotseatItemUtils.isSubscribeItem(itemInfo)) {
                areaType = VALUE_AREA_SUBSCRIBE;
            } else {
                areaType = "";
            }
            iconType = Favorites.itemTypeToString(itemInfo.itemType);
            map.put(KEY_CLICK_AREA, areaType);
        } else if (itemInfo instanceof AppInfo) {
            areaType = VALUE_AREA_SUBSCRIBE;
            iconType = "ALL_APPS_IN_APP";
            map.put(KEY_CLICK_AREA, areaType);
        }
        map.put(KEY_CLICK_ICON_TYPE, iconType);
        map.put("packageName", OplusAmEncryptionUtils.getPackageNameHash(itemInfo.getTargetPackage()));
        mStatistics.onEvent("click_taskbar", map, true);
    }

    /**
     * Classifies the item exactly as statsClickTaskbar does; only the event name click_docker
     * differs, so any change to the area rules must be made in both methods.
     */
    public void statsClickDocker(ItemInfo itemInfo) {
        HashMap<String, String> map = new HashMap<>();
        String areaType = "";
        String iconType = "";
        if (itemInfo instanceof WorkspaceItemInfo) {
            if (HotseatItemUtils.isNormalItem(itemInfo)) {
                areaType = VALUE_AREA_NORMAL;
            } else if (HotseatItemUtils.isExpandItem(itemInfo)) {
                areaType = VALUE_AREA_EXPAND;
            } else if (HotseatItemUtils.isSubscribeItem(itemInfo)) {
                areaType = VALUE_AREA_SUBSCRIBE;
            } else {
                areaType = "";
            }
            iconType = Favorites.itemTypeToString(itemInfo.itemType);
            map.put(KEY_CLICK_AREA, areaType);
        } else if (itemInfo instanceof AppInfo) {
            areaType = VALUE_AREA_SUBSCRIBE;
            iconType = "ALL_APPS_IN_APP";
            map.put(KEY_CLICK_AREA, areaType);
        }
        map.put(KEY_CLICK_ICON_TYPE, iconType);
        map.put("packageName", OplusAmEncryptionUtils.getPackageNameHash(itemInfo.getTargetPackage()));
        mStatistics.onEvent("click_docker", map, true);
    }

    public void statsTriggerSplitScreen(boolean fromTaskbar) {
        HashMap<String, String> map = new HashMap<>();
        // Reuses the click_area key with "taskbar" or "docker" as its value.
        String type = fromTaskbar ? "taskbar" : "docker";
        map.put(KEY_CLICK_AREA, type);
        mStatistics.onEvent("trigger_splitscreen", map, true);
    }

    public void statsLayoutUpgradeInfo() {
        if (mContext == null) {
            return;
        }
        // A stored upgrade type that was never written is reported as "-1".
        int upgradeType = LauncherSharedPrefs.getInt(mContext, "upgrade_type", -1);
        HashMap<String, String> map = new HashMap<>();
        // The flag is sent as "true" or "false" from String.valueOf.
        map.put(KEY_IS_LAYOUT_UPGRADE, String.valueOf(LayoutUpgradeSwitchManager.isNewLayoutConfig()));
        map.put(KEY_LAYOUT_UPGRADE_TYPE, String.valueOf(upgradeType));
        mStatistics.onEvent("layout_upgrade", map, false);
    }

    /**
     * The specific information of each workspace layout
     */
    public void statsLayoutIsCompact() {
        if (mContext == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        boolean isCompactLayout = LauncherSharedPrefs.getBoolean(mContext, KEY_LAYOUT_IS_COMPACT, false);
        // A missing preference counts as false and is reported as "off".
        map.put(KEY_LAYOUT_IS_COMPACT, isCompactLayout == true ? "on" : "off");
        mStatistics.onEvent("layout_is_compact", map, false);
    }

    /**
     * The specific information of Launcher Layout locked
     */
    public void statsLauncherLayoutLockedStatus() {
        if (mContext == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // As with launcher_mode, the event name and its only map key are the same string.
        boolean isLayoutLocked = LauncherSettingsUtils.isLayoutLocked(mContext);
        map.put(KEY_LAUNCHER_LAYOUT_LOCKED_STSTUS, isLayoutLocked == true ? "on" : "off");
        mStatistics.onEvent(KEY_LAUNCHER_LAYOUT_LOCKED_STSTUS, map, false);
    }

    /** A long press showed (or hid) the taskbar. */
    public void statsLongPressTaskbarShowState(boolean isShow) {
        HashMap<String, String> map = new HashMap<>();
        // Shown is reported as "1" and hidden as "0".
        map.put(KEY_TASKBAR_ISSHOW, isShow ? "1" : "0");
        mStatistics.onEvent("taskbar_longpress_show_state", map, true);
    }
}
