/*
 * Turns launcher folder state and folder-related user actions into statistics events. Each event
 * is a string map passed to a shared StatisticsHelper through onEvent. The public stat methods are
 * called once per user action, such as open, move, rename, scroll, generate or remove, and each
 * sends its event right away. The daily path starts in onDailyStatsUpdated, which runs
 * statsFolderInfo. That method takes a BgDataModel from the launcher model and feeds its workspace
 * items and folders through the hot seat, big folder, base info and content helpers in a fixed
 * order. The single instance is created lazily and keeps only the application context and the
 * helper.
 */
package com.android.statistics;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.launcher.download.KeyValueMapFactory;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.folder.recommend.SwitchManageHelper;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusLauncherModel;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.IntSet;
import com.android.launcher3.util.OplusAmEncryptionUtils;
import com.oplus.launchercommon.statistics.StatisticsHelper;
import com.oplus.launchercommon.statistics.StatsDailyListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implementing StatsDailyListener lets a daily callback trigger the full folder snapshot; the
 * other public methods each report a single action.
 */
public class FolderStatisticsManager implements StatsDailyListener {
    /**
     * Values for folder_type in open_folder: a folder with isSysFolder set reports
     * FOLDER_CREATE_BY_SYSTEM, any other folder reports FOLDER_CREATE_BY_USER.
     */
    private static final String FOLDER_CREATE_BY_SYSTEM = "1";
    private static final String FOLDER_CREATE_BY_USER = "2";
    private static final String KEY_FOLDER_BASE_INFO = "folder_base_info";
    private static final String KEY_FOLDER_COUNT = "folder_count";
    private static final String KEY_FOLDER_INNER_PAGE_COUNT = "folder_inner_page_count";
    private static final String KEY_HOT_SEAT_APPS = "hot_seat_apps";
    public static final String KEY_OPEN_MUST_PLAY = "open_must_play";
    private static final String KEY_EVENT_FOLDER_RECOMMEND_OPEN = "open";
    private static final String KEY_RECOMMEND_FOLDER_SETTINGS_STATES =
            "recommend_folder_settings_states";
    public static final String KEY_PACK_NAME = "pack_name";
    public static final String KEY_FOLDER_TAG = "folder_tag";
    public static final String KEY_HAS_MUST_PLAY = "has_must_play";
    private static final String KEY_FOLDER_TYPE_CLICK_FOLDER = "folder_type";
    private static final String KEY_LAUNCHER_MODE_CLICK_FOLDER = "launcher_mode";
    private static final String KEY_FOLDER_NAME_CLICK_FOLDER = "folder_name";
    /**
     * folder_size value sent by statMoveFolder for a folder that has extended grids;
     * FOLDER_SIZE_TYPE_LITTLE is sent otherwise.
     */
    private static final String FOLDER_SIZE_TYPE_BIG = "0";
    private static final String KEY_FOLDER_2x2_COUNT = "folder_2x2_count";
    private static final String KEY_FOLDER_2x1_COUNT = "folder_2x1_count";
    private static final String KEY_FOLDER_1x2_COUNT = "folder_1x2_count";
    private static final String KEY_FOLDER_1x1_COUNT = "folder_1x1_count";
    private static final String KEY_SNAP_PAGE_FROM = "bf_scroll_from";
    private static final String KEY_SNAP_PAGE_TO = "bf_scroll_to";
    private static final String KEY_SCROLL_TYPE = "scroll_type";
    private static final String KEY_BIG_FOLDER_ITEM_SCREEN = "bigFolder_item_screen";
    private static final String KEY_BIG_FOLDER_ITEM_PKG = "bigFolder_item_pkg";
    private static final String KEY_BIG_FOLDER_ITEM_COUNT = "bigFolder_item_count";
    private static final String KEY_BIG_FOLDER_ITEM_CELL = "bigFolder_item_cell";
    private static final String KEY_BIG_FOLDER_OPEN_TYPE = "type";
    private static final String TAG = "FolderStatisticsManager";
    /**
     * Receives every event this class sends; the boolean passed with an event is true for most
     * single-action events and false for most events sent from the daily snapshot.
     */
    private final StatisticsHelper mStatistics;
    private final Context mContext;
    private final static boolean ALLOW_COLLECT_ALL_PKG = false;
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance rather than a partly written reference.
     */
    private static volatile FolderStatisticsManager sInstance;
    private final static String KEY_FOLDER_CONTENT_ITEM_INFO = "folder_content_item_info";
    private final static String KEY_APP_HIDDEN_FOLDER_USAGE_TIME = "app_hidden_folder_usage_time";
    private final static String KEY_FOLDER_CONTENT_COUNT = "folder_content_count";
    /**
     * launcher_state values for statMoveFolder: "1" when the move happened in edit state, "0"
     * otherwise.
     */
    private static final String LAUNCHER_STATE_NORMAL = "0";
    private static final String LAUNCHER_STATE_EDIT = "1";
    private static final String KEY_FOLDER_NAME = "folder_name";
    private static final String KEY_FOLDER_ITEM = "folder_item";
    private static final String KEY_FOLDER_MOVE_SCREEN_FROM = "folder_move_screen_from";
    private static final String KEY_FOLDER_MOVE_SCREEN_TO = "folder_move_screen_to";
    private static final String KEY_FOLDER_SIZE = "folder_size";
    private static final String KEY_FOLDER_SCREEN = "folder_screen";
    private static final String KEY_FOLDER_MAX_PAGE = "folder_max_page";
    /**
     * scroll_type values for bigFolder_scroll: scrolling inside the folder reports "0", scrolling
     * on the desktop reports "1".
     */
    private static final String SCROLL_TYPE_ON_DESKTOP = "1";
    private static final String SCROLL_TYPE_IN_FOLDER = "0";
    private static final String FOLDER_SIZE_TYPE_LITTLE = "1";
    private static final String KEY_FOLDER_CONTENT_APP_COUNT = "folder_content_app_count";
    private static final String KEY_FOLDER_CONTENT_SHORTCUT_COUNT = "folder_content_shortcut_count";
    private static final String KEY_FOLDER_CELL = "folder_cell";
    private static final String KEY_FOLDER_CREATE_TYPE = "folder_create_type";
    private static final String KEY_FOLDER_RECOMMEND_ID = "folder_recommend_id";
    private static final String KEY_FOLDER_ID = "folder_id";
    private static final String KEY_EVENT_FOLDER_RECOMMEND_SWITCH = "switch_status";
    /**
     * Private so that getInstance is the only way to create the object; it reads the application
     * context once and gets the StatisticsHelper bound to it.
     */
    private FolderStatisticsManager() {
        mContext = LauncherApplication.getAppContext();
        mStatistics = StatisticsHelper.getInstance(mContext);
    }

    /**
     * Orders items by ascending container; Integer.compare avoids the int overflow that
     * subtracting two containers could produce.
     */
    private static int compareContainers(ItemInfo a, ItemInfo b) {
        return Integer.compare(a.container, b.container);
    }

    /**
     * Writes one entry such as {packageName:pkg,app_name:Title}; the key is "app_name" for
     * applications and "name" for any other type. Entries follow one another with no separator,
     * and an item with no target component writes nothing.
     */
    private static void  appendMoveItem(StringBuilder sb, WorkspaceItemInfo item) {
        ComponentName comp = item.getTargetComponent();
        if (comp != null) {
            sb.append("{packageName:");
            sb.append(comp.getPackageName());
            sb.append(",");
            sb.append(item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION ? "app_name" : "name");
            sb.append(":");
            sb.append(item.title);
            sb.append("}");
        }
    }


    /**
     * Writes the package name followed by ";" and a newline; an item with no target component adds
     * nothing.
     */
    private static void appendPackageName(StringBuilder sb, WorkspaceItemInfo item) {
        ComponentName comp = item.getTargetComponent();
        if (comp != null) {
            sb.append(comp.getPackageName());
            sb.append(";\n");
        }
    }

    // Item type 6 is counted as a shortcut, item type 0 as an application.
    private static void countAndAppendContent(AtomicInteger shortcutCount, AtomicInteger appCount,
                                              StringBuilder sb, WorkspaceItemInfo item) {
        // An item with no target component is neither counted nor written. An item of any other
        // type is written but added to neither count, so the two counts can total less than the
        // number of entries written.
        ComponentName comp = item.getTargetComponent();
        if (comp != null) {
            switch (item.itemType) {
                case LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT:
                    shortcutCount.getAndIncrement();
                    break;
                case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
                    appCount.getAndIncrement();
                    break;
                default:
                    break;
            }
            sb.append("{packageName:");
            sb.append(comp.getPackageName());
            sb.append(",");
            sb.append(item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION ? "app_name" : "name");
            sb.append(":");
            sb.append(item.title);
            sb.append("}");
        }
    }

    private static void countAndAppendGeneratedContent(AtomicInteger shortcutCount,
                                                       AtomicInteger appCount,
                                                       StringBuilder sb, WorkspaceItemInfo item) {
        // Uses the same counting and entry format as countAndAppendContent; statsGenerateFolder
        // calls this one.
        ComponentName comp = item.getTargetComponent();
        if (comp != null) {
            switch (item.itemType) {
                case LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT:
                    shortcutCount.getAndIncrement();
                    break;
                case LauncherSettings.Favorites.ITEM_TYPE_APPLICATION:
                    appCount.getAndIncrement();
                    break;
                default:
                    break;
            }
            sb.append("{packageName:");
            sb.append(comp.getPackageName());
            sb.append(",");
            sb.append(item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION ? "app_name" : "name");
            sb.append(":");
            sb.append(item.title);
            sb.append("}");
        }
    }


/**
 * Uses the same entry format as appendMoveItem and is used for folders made in toggle mode; items
 * with no target component are skipped.
 */
private static void appendToggleItem(StringBuilder sb, WorkspaceItemInfo item) {
        ComponentName comp = item.getTargetComponent();
        if (comp != null) {
            sb.append("{packageName:");
            sb.append(comp.getPackageName());
            sb.append(",");
            sb.append(item.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION ? "app_name" : "name");
            sb.append(":");
            sb.append(item.title);
            sb.append("}");
        }
    }

    /**
     * Lazy double-checked locking: the unsynchronized check skips the lock once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from each
     * building one.
     */
    public static FolderStatisticsManager getInstance() {
        if (null == sInstance) {
            synchronized (FolderStatisticsManager.class) {
                if (null == sInstance) {
                    sInstance = new FolderStatisticsManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reports the largest page count that statsFolderInfo found across all folders, as a decimal
     * string.
     */
    private void statsMaxFolderPages(int maxPage) {
        HashMap<String, String> eventMap =
                new HashMap<>();
        eventMap.put(KEY_FOLDER_MAX_PAGE, Integer.toString(maxPage));
        mStatistics.onEvent("folder_max_page",
                eventMap, false);
    }

    /**
     * Sends the new name as folder_name, using a map built by KeyValueMapFactory instead of a
     * local HashMap.
     */
    public void statsRenameFolder(String name) {
        mStatistics.onEvent("rename_folder",
                KeyValueMapFactory.createMap(KEY_FOLDER_NAME, name),
                true);
    }

    private void statsFolderCount(int count) {
        HashMap<String, String> eventMap =
                new HashMap<>();
        eventMap.put(KEY_FOLDER_COUNT, Integer.toString(count));
        mStatistics.onEvent("folder_count", eventMap, false);
    }

    /**
     * Sends the duration exactly as the caller passes it; no unit conversion happens here.
     */
    public void statsAppHiddenFolderUsageTime(long duration) {
        HashMap<String, String> eventMap =
                new HashMap<>();
        eventMap.put(KEY_APP_HIDDEN_FOLDER_USAGE_TIME, Long.toString(duration));
        mStatistics.onEvent("event_app_hidden_folder_usage_time", eventMap, true);
    }
    /**
     * The event carries an empty map, so only its name is recorded.
     */
    public void statsClickDisbandFolder() {
        HashMap<String, String> eventMap =
                new HashMap<>();
        mStatistics.onEvent("event_click_disband_folder", eventMap, true);
    }

    /**
     * Encodes the setting as "1" for on and "0" for off.
     */
    public void statsRecommendFolderSettingsStates(boolean states) {
        HashMap<String, String> eventMap =
                new HashMap<>();
        eventMap.put(KEY_RECOMMEND_FOLDER_SETTINGS_STATES, states ? "1" : "0");
        mStatistics.onEvent("change_recommend_folder_settings",
                eventMap, true);
    }

    /**
     * The caller's type is sent unchanged as the value of the "open" key.
     */
    public void statsRecommendFolderOpenDynamic(int type) {
        HashMap<String, String> eventMap =
                new HashMap<>();
        eventMap.put(KEY_EVENT_FOLDER_RECOMMEND_OPEN, String.valueOf(type));
        mStatistics.onEvent("event_folder_recommend_open", eventMap, true);
    }

    /**
     * Called from statsFolderInfo once for each folder whose recommend id is 6, so several such
     * folders send several events.
     */
    public void statHasMustPlay() {
        mStatistics.onEvent("user_has_must_play",
                KeyValueMapFactory.createMap( KEY_HAS_MUST_PLAY, "1"), true);
    }
    /**
     * Reports three states in one key: "-1" when isAppStorePreEnable is false, otherwise "1" or
     * "0" from isSwitchEnable. statsFolderInfo calls this only when at least one folder has a
     * positive recommend id.
     */
    private void statsFolderAppRecommendSwitch() {
        if (mContext == null) {
            return;
        }
        HashMap<String, String> eventMap =
                new HashMap<>();
        SwitchManageHelper switchManageHelper = SwitchManageHelper.getInstance(mContext);
        if (!switchManageHelper.isAppStorePreEnable()) {
            eventMap.put(KEY_EVENT_FOLDER_RECOMMEND_SWITCH, "-1");
        } else {
            eventMap.put(KEY_EVENT_FOLDER_RECOMMEND_SWITCH,
                    switchManageHelper.isSwitchEnable() ? "1" : "0");
        }
        mStatistics.onEvent("event_folder_recommend_switch", eventMap, false);
    }

    public void statOpenMustPlay() {
        mStatistics.onEvent("user_open_must_play",
                KeyValueMapFactory.createMap( KEY_OPEN_MUST_PLAY, "1"), true);
    }
    /**
     * Reports the titles of hot seat items only, taken from the full workspace item list.
     */
    private void statsHotSeatApps(List<ItemInfo> mContents) {
        ArrayList<ItemInfo> filteredContents = new ArrayList<>();
        // This call removes null entries from mContents and sorts it in place. In statsFolderInfo,
        // that is the workspace item list the later helpers iterate, so they see a null-free list
        // in container order.
        filterHotSeatItems(mContents, filteredContents);
        StringBuilder appNames = new StringBuilder();
        int n = filteredContents.size();
        for (int i = 0; i < n; i++) {
            ItemInfo item = filteredContents.get(i);
            appNames.append(item.title);
            // Commas go only between titles, so three titles give "A,B,C". An empty hot seat gives
            // "" and the event is still sent. A null title is appended as "null".
            if (i != n - 1) {
                appNames.append(",");
            }
        }
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put(KEY_HOT_SEAT_APPS, appNames.toString());
        mStatistics.onEvent("hot_seat_apps", eventMap, false);
    }

    /**
     * Shared by the four big folder event methods. A null folder sends nothing; otherwise the
     * event carries a timestamp, the folder id and the title, and String.valueOf turns a null
     * title into "null".
     */
    private void statBigFolderEvent(String statEvent, FolderInfo bigFolder) {
        if (bigFolder == null) {
            return;
        }
        HashMap<String, String> eventMap =
                new HashMap<>();
        eventMap.put("event_time", mStatistics.getCurTimeStamp());
        eventMap.put(KEY_FOLDER_ID, String.valueOf(bigFolder.id));
        eventMap.put(KEY_FOLDER_NAME, String.valueOf(bigFolder.title));
        mStatistics.onEvent(statEvent, eventMap, true);
    }

    public void statBigFolderConvert(FolderInfo bigFolder) {
        statBigFolderEvent("bigFolder_convert", bigFolder);
    }

    public void statSomFolderConvert(FolderInfo bigFolder) {
        statBigFolderEvent("somFolder_convert", bigFolder);
    }

    public void statOpenBFByClick(FolderInfo bigFolder) {
        statBigFolderEvent("bigFolder_open_click", bigFolder);
    }

    public void statOpenBFByLongClick(FolderInfo bigFolder) {
        statBigFolderEvent("bigFolder_open_long_click", bigFolder);
    }

    /**
     * A null folder sends nothing. The page numbers are passed through unchanged, and inFolder
     * chooses the scroll_type value.
     */
    public void statScrollBigFolder(FolderInfo bigFolder, int pageFrom, int pageTo,
                                    boolean inFolder) {
        if (bigFolder == null) {
            return;
        }
        HashMap<String, String> eventMap =
                new HashMap<>();
        eventMap.put("event_time", mStatistics.getCurTimeStamp());
        eventMap.put(KEY_FOLDER_ID, String.valueOf(bigFolder.id));
        eventMap.put(KEY_FOLDER_NAME, String.valueOf(bigFolder.title));

        eventMap.put(KEY_SNAP_PAGE_FROM, String.valueOf(pageFrom));
        eventMap.put(KEY_SNAP_PAGE_TO, String.valueOf(pageTo));
        eventMap.put(KEY_SCROLL_TYPE, inFolder ? SCROLL_TYPE_IN_FOLDER
                : SCROLL_TYPE_ON_DESKTOP);

        mStatistics.onEvent("bigFolder_scroll", eventMap, true);
    }

    public void statRenameByLongClick() {
        HashMap<String, String> eventMap =
                new HashMap<>();
        mStatistics.onEvent("folder_shortcut_to_rename", eventMap, true);

    }

    /**
     * A null folder sends nothing. The event records where the folder moved from and to, whether
     * edit state was on, its size class and one entry per content item from appendMoveItem.
     */
    public void statMoveFolder(FolderInfo sourceInfo, int sourcePage, int pageTo, boolean inEditState) {
        if (sourceInfo == null) {
            return;
        }
        HashMap<String, String> eventMap =
                new HashMap<>();
        eventMap.put("event_time", mStatistics.getCurTimeStamp());
        eventMap.put(KEY_FOLDER_ID, String.valueOf(sourceInfo.id));
        eventMap.put(KEY_FOLDER_NAME, String.valueOf(sourceInfo.title));
        eventMap.put("launcher_state", inEditState ? LAUNCHER_STATE_EDIT
                : LAUNCHER_STATE_NORMAL);
        // The size is a two-way class only: no extended grids gives "1", extended grids gives "0";
        // the actual span is not sent.
        eventMap.put(KEY_FOLDER_SIZE, !sourceInfo.hasExtendedGrids() ? FOLDER_SIZE_TYPE_LITTLE
                : FOLDER_SIZE_TYPE_BIG);
        eventMap.put(KEY_FOLDER_MOVE_SCREEN_FROM, String.valueOf(sourcePage));
        eventMap.put(KEY_FOLDER_MOVE_SCREEN_TO, String.valueOf(pageTo));
        StringBuilder appItem = new StringBuilder();
        sourceInfo.contents.forEach(itemInfo -> appendMoveItem(appItem, itemInfo));
        eventMap.put(KEY_FOLDER_ITEM, appItem.toString());
        mStatistics.onEvent("move_folder_page_edit_mode", eventMap, true);
    }

    /**
     * folder_size is sent with a leading "=", so a 2 by 2 folder gives "=2*2".
     */
    public void statOpenBigFolderByDifferentType(FolderInfo bigFolder, String type) {
        if (bigFolder == null) {
            return;
        }
        HashMap<String, String> eventMap =
                new HashMap<>();
        eventMap.put("event_time", mStatistics.getCurTimeStamp());
        eventMap.put(KEY_FOLDER_ID, String.valueOf(bigFolder.id));
        eventMap.put(KEY_FOLDER_NAME, String.valueOf(bigFolder.title));
        eventMap.put(KEY_BIG_FOLDER_OPEN_TYPE, type);
        eventMap.put(KEY_FOLDER_SIZE, "=" + bigFolder.getSpanX() + "*" + bigFolder.getSpanY());
        mStatistics.onEvent("bigFolder_open_by_name_or_stack", eventMap, true);
    }

    /**
     * A null folder sends nothing; otherwise the recommend id is sent as it is stored, whatever
     * its value.
     */
    public void statRemoveFolder(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return;
        }
        HashMap<String, String> eventMap =
                new HashMap<>();
        eventMap.put("event_time", mStatistics.getCurTimeStamp());
        eventMap.put(KEY_FOLDER_ID, String.valueOf(folderInfo.id));
        eventMap.put(KEY_FOLDER_NAME, String.valueOf(folderInfo.title));
        eventMap.put(KEY_FOLDER_RECOMMEND_ID, String.valueOf(folderInfo.mRecommendId));
        mStatistics.onEvent("remove_folder", eventMap, true);
    }

    /**
     * The folder argument has no null check here, unlike the other per-folder methods in this
     * class. The launcher mode is read when the event is sent, so it reflects the current mode and
     * not the mode when the folder was created.
     */
    public void statFolderClickEvent(FolderInfo bigFolder) {
        LauncherMode launcherMode = LauncherModeManager.getInstance().getCurLauncherMode();

        HashMap<String, String> eventMap =
                new HashMap<>();
        eventMap.put("event_time", mStatistics.getCurTimeStamp());
        eventMap.put(KEY_FOLDER_ID, String.valueOf(bigFolder.id));
        eventMap.put(KEY_FOLDER_NAME_CLICK_FOLDER, (String) bigFolder.title);
        eventMap.put(KEY_FOLDER_TYPE_CLICK_FOLDER,
                bigFolder.isSysFolder
                        ? FOLDER_CREATE_BY_SYSTEM
                        : FOLDER_CREATE_BY_USER);
        eventMap.put(KEY_LAUNCHER_MODE_CLICK_FOLDER,
                String.valueOf(launcherMode.getValue()));
        mStatistics.onEvent("open_folder", eventMap, true);


    }

    /**
     * Runs the whole daily snapshot. It returns without sending anything if there is no created
     * Launcher activity, no context, no model or no data model from cloneBgDataModelInWorkHandler.
     */
    public void statsFolderInfo() {
        com.android.launcher.Launcher launcher =
                (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null || mContext == null) {
            return;
        }
        OplusLauncherModel model = launcher.getModel();
        if (model == null) {
            return;
        }
        BgDataModel dataModel = model.cloneBgDataModelInWorkHandler();
        if (dataModel == null) {
            return;
        }

        SparseArray<FolderInfo> folders = dataModel.folders;
        // Order matters: statsHotSeatApps removes nulls from workspaceItems and sorts it. Without
        // that, the itemType reads in statsBigFolderInfo and statsAllFolderBaseInfo would fail on
        // a null entry.
        statsHotSeatApps(dataModel.workspaceItems);
        statsFolderCount(folders.size());
        statsBigFolderInfo(dataModel.workspaceItems);
        InvariantDeviceProfile inv = LauncherAppState.getIDP(mContext);
        // Capacity is the item count of one folder page; for example, 3 columns by 4 rows gives
        // 12. It must not be zero, or the integer division in the loop below throws.
        int folderCapacitySize = inv.numFolderColumns * inv.numFolderRows;
        statsAllFolderBaseInfo(dataModel.workspaceItems, folderCapacitySize);
        boolean isEnable = false;
        int count = 0;
        for (int i = 0; i < folders.size(); i++) {
            FolderInfo folderInfo = folders.get(folders.keyAt(i));
            // Integer division plus one: with a capacity of 12, a folder holding 25 items gives
            // 25/12 = 2 and then 3. count keeps the largest value seen and stays 0 when there are
            // no folders.
            int pages = folderInfo.contents.size() / folderCapacitySize;
            count = Math.max(pages + 1, count);
            // Any positive recommend id turns on the switch report after the loop; the switch
            // event is sent once, however many folders qualify.
            if (folderInfo.mRecommendId > 0) {
                isEnable = true;
                // Recommend id 6 marks the "must play" folder
                if (folderInfo.mRecommendId == 6) {
                    statHasMustPlay();
                }
            }
        }
        if (isEnable) {
            statsFolderAppRecommendSwitch();
        }
        statsMaxFolderPages(count);
    }

    /**
     * A null folder sends nothing. The event records the folder id, screen, content size and one
     * entry per item from appendToggleItem.
     */
    public void statsToggleModeGenerateFolder(FolderInfo toggleFolder) {
        if (toggleFolder == null) {
            return;
        }
        HashMap<String, String> eventMap =
                new HashMap<>();
        eventMap.put("event_time", mStatistics.getCurTimeStamp());
        eventMap.put(KEY_FOLDER_ID, String.valueOf(toggleFolder.id));
        eventMap.put(KEY_FOLDER_SCREEN, String.valueOf(toggleFolder.screenId));
        // The size counts every content item, including those with no target component, which
        // leave no entry in the item info string.
        eventMap.put(KEY_FOLDER_CONTENT_COUNT, String.valueOf(toggleFolder.contents.size()));
        StringBuilder appItem = new StringBuilder();
        toggleFolder.contents.forEach(itemInfo -> appendToggleItem(appItem, itemInfo));
        eventMap.put(KEY_FOLDER_CONTENT_ITEM_INFO, appItem.toString());

        mStatistics.onEvent("toggle_mode_check_number_new_folder", eventMap, true);
    }

    /**
     * A null folder sends nothing. The event adds the create type index, the screen, the app and
     * shortcut counts and the item entries.
     */
    public void statsGenerateFolder(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return;
        }
        HashMap<String, String> eventMap =
                new HashMap<>();
        eventMap.put("event_time", mStatistics.getCurTimeStamp());
        eventMap.put(KEY_FOLDER_ID, String.valueOf(folderInfo.id));
        eventMap.put(KEY_FOLDER_NAME, String.valueOf(folderInfo.title));
        eventMap.put(KEY_FOLDER_CREATE_TYPE, String.valueOf(folderInfo.mCreateType.getIndex()));
        eventMap.put(KEY_FOLDER_SCREEN, String.valueOf(folderInfo.screenId));
        // AtomicInteger serves as a mutable counter that the forEach lambda can update, since a
        // lambda can only capture effectively final locals.
        AtomicInteger appCount = new AtomicInteger(0);
        AtomicInteger shortcutCount = new AtomicInteger(0);
        StringBuilder appItem = new StringBuilder();
        folderInfo.contents.forEach(itemInfo ->
                countAndAppendGeneratedContent(shortcutCount, appCount, appItem, itemInfo));
        eventMap.put(KEY_FOLDER_CONTENT_APP_COUNT, String.valueOf(appCount.get()));
        eventMap.put(KEY_FOLDER_CONTENT_SHORTCUT_COUNT, String.valueOf(shortcutCount.get()));
        eventMap.put(KEY_FOLDER_CONTENT_ITEM_INFO, appItem.toString());
        mStatistics.onEvent("generate_folder", eventMap, true);
    }


    /**
     * Walks the workspace items once. For each folder it counts the span class, appends a
     * base-info entry and sends a per-folder content event; one summary event is sent afterwards.
     */
    private void statsAllFolderBaseInfo(List<ItemInfo> mContents, int folderCapacitySize) {
        StringBuilder folderStr = new StringBuilder();
        int folder1x1Count = 0,
                folder1x2Count = 0,
                folder2x1Count = 0,
                folder2x2Count = 0;
        for (int i = 0; i < mContents.size(); i++) {
            ItemInfo info = mContents.get(i);
            if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER) {

                // Only the exact spans 1x2, 2x1 and 2x2 get their own count; every other span,
                // including 1x1 and larger spans such as 3x3, is counted as 1x1.
                if (info.getSpanX() == 1 && info.getSpanY() == 2) {
                    folder1x2Count++;
                } else if (info.getSpanX() == 2 && info.getSpanY() == 1) {
                    folder2x1Count++;
                } else if (info.getSpanX() == 2 && info.getSpanY() == 2) {
                    folder2x2Count++;
                } else {
                    folder1x1Count++;
                }
                // The cast relies on every item of folder type being a FolderInfo.
                FolderInfo folder = (FolderInfo) info;
                folderStr.append(getFolderBaseInfo(folder, folderCapacitySize));
                statsFolderContentInfo(folder);
            }
        }
        // The summary event is sent only when at least one folder was found. A folder with an
        // empty title is still counted here even though its base-info entry is empty.
        if (folder1x1Count + folder1x2Count + folder2x1Count + folder2x2Count > 0) {
            HashMap<String, String> folderMap = new HashMap<>();
            folderMap.put(KEY_FOLDER_2x2_COUNT, String.valueOf(folder2x2Count));
            folderMap.put(KEY_FOLDER_2x1_COUNT, String.valueOf(folder2x1Count));
            folderMap.put(KEY_FOLDER_1x2_COUNT, String.valueOf(folder1x2Count));
            folderMap.put(KEY_FOLDER_1x1_COUNT, String.valueOf(folder1x1Count));
            // Each entry starts with ",{", so the joined string begins with a comma, for example
            // ",{folder_id=5,...}".
            folderMap.put(KEY_FOLDER_BASE_INFO, folderStr.toString());
            mStatistics.onEvent("folder_info", folderMap, false);

        }
    }

    /**
     * Counts only folders wider or taller than one cell and sends one bigFolder_item_info event
     * for each of them before the summary.
     */
    private void statsBigFolderInfo(List<ItemInfo> mContents) {
        int folderCount2x2 = 0;
        int folderCount2x1 = 0;
        int folderCount1x2 = 0;
        for (int i = 0; i < mContents.size(); i++) {
            ItemInfo info = mContents.get(i);
            if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_FOLDER
                    && (info.getSpanX() > 1 || info.getSpanY() > 1)) {

                if (info.getSpanX() == 1 && info.getSpanY() == 2) {
                    folderCount1x2++;
                } else if (info.getSpanX() == 2 && info.getSpanY() == 1) {
                    folderCount2x1++;
                } else {
                    folderCount2x2++;
                }
                statsBigFolderItem((FolderInfo) info);
            }
        }
        if (folderCount2x2 + folderCount1x2 + folderCount2x1 > 0) {
            HashMap<String, String> folderMap = new HashMap<>();
            folderMap.put(KEY_FOLDER_2x2_COUNT, String.valueOf(folderCount2x2));
            folderMap.put(KEY_FOLDER_2x1_COUNT, String.valueOf(folderCount2x1));
            folderMap.put(KEY_FOLDER_1x2_COUNT, String.valueOf(folderCount1x2));
            mStatistics.onEvent("bigFolder_all_info", folderMap, false);
        }

    }

    /**
     * Sends an event only when FeatureOption.isExp is set; the package name goes through
     * OplusAmEncryptionUtils.getPackageNameHash and is never sent as given.
     */
    public void statLocalAppClickInRecommendFolder(String packageName, int folderTag) {
        if (FeatureOption.isExp) {
            HashMap<String, String> folderMap = new HashMap<>();
            folderMap.put(KEY_PACK_NAME, OplusAmEncryptionUtils.getPackageNameHash(packageName));
            folderMap.put(KEY_FOLDER_TAG, String.valueOf(folderTag));
            mStatistics.onEvent(
                    "folder_app_click",
                    folderMap, true);
        }
    }

    /**
     * Sends one event listing the hashed package of each local app that is not a recommend item.
     */
    public void statLocalAppsExposureInRecommendFolder(
            ArrayList<WorkspaceItemInfo> localApps, int folderTag) {
        // Only folder tags 3, 4, 6, 7 and 8 report exposure; any other tag, or isExp being off,
        // returns before anything is built.
        boolean isExposeType = (folderTag == 3
                || folderTag == 4
                || folderTag == 6
                || folderTag == 7
                || folderTag == 8
        );
        if (!FeatureOption.isExp || !isExposeType) {
            return;
        }
        StringBuilder packageBuilder = new StringBuilder();
        if (localApps != null && !localApps.isEmpty()) {
            for (WorkspaceItemInfo app : localApps) {
                // Recommend items are left out. A semicolon goes in front of an entry when the
                // builder already holds text.
                if (FolderRecommendUtils.isRecommendItemInfo(app)) {
                    continue;
                }
                if (!packageBuilder.isEmpty()) {
                    packageBuilder.append(";");
                }
                packageBuilder.append(OplusAmEncryptionUtils
                        .getPackageNameHash(app.getTargetPackage()));
            }
        }
        HashMap<String, String> folderMap = new HashMap<>();
        // The list may be empty when localApps is null or empty, or when every app is a recommend
        // item; the event is still sent with "" as the package value.
        folderMap.put(KEY_PACK_NAME, packageBuilder + "");
        folderMap.put(KEY_FOLDER_TAG, String.valueOf(folderTag));
        mStatistics.onEvent(
                "folder_app_exposure",
                folderMap, true);
    }

    /**
     * Folders with an empty title send nothing. Otherwise the event records the screen, the cell
     * written as "(x,y)", the item count and one package name.
     */
    private void statsBigFolderItem(FolderInfo folderInfo) {
        if (TextUtils.isEmpty(folderInfo.title)) {
            return;
        }
        HashMap<String, String> contentMap = new HashMap<>();
        contentMap.put(KEY_FOLDER_NAME, folderInfo.title.toString());
        contentMap.put(KEY_BIG_FOLDER_ITEM_SCREEN, String.valueOf(folderInfo.screenId));
        contentMap.put(KEY_BIG_FOLDER_ITEM_CELL,
                "(" + folderInfo.getCellX() + "," + folderInfo.getCellY() + ")");
        contentMap.put(KEY_BIG_FOLDER_ITEM_COUNT, String.valueOf(folderInfo.contents.size()));
        // Only the first content item supplies the package, and only when it and its target
        // component are non-null; in every other case "" is sent.
        String pkg = "";
        if (!folderInfo.contents.isEmpty()) {
            WorkspaceItemInfo app = folderInfo.contents.get(0);
            if (app != null && app.getTargetComponent() != null) {

                pkg = app.getTargetComponent().getPackageName();
            }
        }
        contentMap.put(KEY_BIG_FOLDER_ITEM_PKG, pkg);
        mStatistics.onEvent("bigFolder_item_info", contentMap, false);
    }

    /**
     * Folders with an empty title send nothing. Otherwise it sends the folder's item entries
     * together with the app and shortcut counts from countAndAppendContent.
     */
    private void statsFolderContentInfo(FolderInfo folderInfo) {
        if (TextUtils.isEmpty(folderInfo.title)) {
            return;
        }
        HashMap<String, String> contentMap = new HashMap<>();
        contentMap.put(KEY_FOLDER_ID, String.valueOf(folderInfo.id));
        contentMap.put(KEY_FOLDER_NAME, folderInfo.title.toString());
        AtomicInteger appCount = new AtomicInteger(0);
        AtomicInteger shortcutCount = new AtomicInteger(0);
        StringBuilder appItem = new StringBuilder();
        folderInfo.contents.forEach(itemInfo ->
                countAndAppendContent(shortcutCount, appCount,appItem, itemInfo));
        contentMap.put(KEY_FOLDER_CONTENT_ITEM_INFO, appItem.toString());
        contentMap.put(KEY_FOLDER_CONTENT_APP_COUNT, String.valueOf(appCount.get()));
        contentMap.put(KEY_FOLDER_CONTENT_SHORTCUT_COUNT, String.valueOf(shortcutCount.get()));
        mStatistics.onEvent("app_count_in_one_folder", contentMap, false);
    }

    /**
     * Builds one ",{key=value,...}" entry per folder and returns "" for a null folder or an empty
     * title, which statsAllFolderBaseInfo then appends as nothing.
     */
    private String getFolderBaseInfo(FolderInfo folderInfo, int folderCapacitySize) {
        StringBuilder sb = new StringBuilder();
        if (folderInfo == null || TextUtils.isEmpty(folderInfo.title)) {
            return "";
        }
        // Gives a zero-based index of the last page as a double. With a capacity of 9, 10 items
        // give ceil(1.11) - 1 = 1.0, 9 items give 0.0 and an empty folder gives -1.0. The value is
        // appended as, for example, "1.0".
        double pages = Math.ceil((float) folderInfo.contents.size() / folderCapacitySize) - 1.0;
        sb.append(",{");

        sb.append(KEY_FOLDER_ID);
        sb.append("=");
        sb.append(folderInfo.id);

        sb.append(",");
        sb.append(KEY_FOLDER_NAME);
        sb.append("=");
        sb.append(folderInfo.title);

        sb.append(",");
        sb.append(KEY_FOLDER_SIZE);
        sb.append("=");
        sb.append(folderInfo.getSpanX());
        sb.append("*");
        sb.append(folderInfo.getSpanY());

        sb.append(",");
        sb.append(KEY_FOLDER_SCREEN);
        sb.append("=");
        sb.append(folderInfo.screenId);

        sb.append(",");
        sb.append(KEY_FOLDER_CELL);
        sb.append("=");
        sb.append("(");
        sb.append(folderInfo.getCellX());
        sb.append(",");
        sb.append(folderInfo.getCellY());
        sb.append(")");

        sb.append(",");
        sb.append(KEY_FOLDER_CREATE_TYPE);
        sb.append("=");
        sb.append(folderInfo.mCreateType.getIndex());

        sb.append(",");
        sb.append(KEY_FOLDER_INNER_PAGE_COUNT);
        sb.append("=");
        sb.append(pages);

        sb.append("}");

        return sb.toString();
    }

    /**
     * Copies the hot seat items of mContents into filteredContents in sorted order. A null list
     * leaves filteredContents unchanged.
     */
    private <T extends ItemInfo> void filterHotSeatItems(
            List<T> mContents, ArrayList<T> filteredContents) {
        if (mContents == null) {
            return;
        }
        // Removal goes through the iterator, so nulls leave the caller's list in place without a
        // ConcurrentModificationException.
        Iterator<T> iter = mContents.iterator();
        // Remove any null items
        while (iter.hasNext()) {
            T item = iter.next();
            if (item == null) {
                iter.remove();
            }
        }
        IntSet items = new IntSet();

        // Collections.sort is stable, so items with the same container keep their original
        // relative order. This means hot seat titles are reported in list order within that
        // container.
        Collections.sort(mContents, FolderStatisticsManager::compareContainers);
        // Container -101 is the hotseat
        for (T item : mContents) {
            if (item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                filteredContents.add(item);
                items.add(item.id);
            }
        }
    }

    /**
     * The daily listener callback runs the full snapshot through statsFolderInfo.
     */
    @Override
    public void onDailyStatsUpdated() {
        statsFolderInfo();
    }
}
