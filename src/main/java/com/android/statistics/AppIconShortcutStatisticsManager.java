/*
 * Builds key-value parameter maps for launcher events and hands them to one shared statistics
 * helper through onEvent, onEventBatch or onEventRemark. The events cover app opens, shortcuts,
 * widgets, badges, uninstall dialogs, page-preview moves, guide cards and icon-style settings. A
 * lazily created singleton holds the application context and that helper, and most reported
 * package names are hashed first. Adding a pinned shortcut or widget takes two steps:
 * pendingAddSourceType stores the add source in a static concurrent map under a key derived from
 * the item, and the later add report, or a cancel in the panel report, removes that entry so the
 * source travels with the add event. onDailyStatsUpdated runs a fixed series of setting and count
 * reports whenever the daily callback fires.
 */
package com.android.statistics;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.LineAndLogHelper;

import com.android.common.LauncherApplication;
import com.android.common.config.Constants;
import com.android.common.config.FeatureOption;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.backup.statistics.BRShortStatistics;
import com.android.launcher.download.KeyValueMapFactory;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.settings.LauncherIconFallenFragment;
import com.android.launcher.settings.LauncherSettingsUtils;
import com.android.launcher.theme.LauncherIconConfig;
import com.android.launcher.theme.OplusUIEngine;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.R;
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler;
import com.android.launcher3.dot.OplusDotInfo;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.OplusAmEncryptionUtils;
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo;
import com.android.statistics.data.AppBadgeCallWayBean;
import com.android.statistics.data.BadgeStatisticsBean;
import com.google.gson.Gson;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.launchercommon.statistics.StatisticsHelper;
import com.oplus.launchercommon.statistics.StatsDailyListener;
import com.oplus.uxicon.helper.IconConfig;
import com.oplus.uxicon.helper.IconConfigParser;

import debuglog.DebugLogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;

/**
 * 桌面图标、快捷方式、微件等相关埋点上报
 */
public class AppIconShortcutStatisticsManager implements StatsDailyListener {
    private static final String TAG = "AppIconShortcutStatisti";

    /**
     * Sentinel meaning no add source was recorded; statsUploadShortcutOrWidgetAdd then sends an
     * empty "source" value instead of a number.
     */
    public static final int KEY_SHORTCUT_SOURCE_INIT = -1;
    public static final int KEY_SHORTCUT_SOURCE_NOPOP = 1;//无窗口弹出添加快捷方式
    public static final int KEY_SHORTCUT_SOURCE_POP = 2;//弹窗添加快捷方式
    public static final int KEY_SHORTCUT_SOURCE_SDK_BOARD = 3;//应用提供面板添加快捷方式
    public static final int KEY_SHORTCUT_SOURCE_SDK_NO_BOARD = 4;//应用不提供面板添加快捷方式
    public static final int KEY_SHORTCUT_SOURCE_DRAG = 5;//桌面拖动微件/快捷方式

    private static final String EVENT_CALL_BADGE_WAY = "event_call_badge_way";

    public static final String KEY_PACKAGE_NAME = "package_name";
    public static final String KEY_TOTAL_COUNT = "total_count";
    public static final String KEY_OPUSH_COUNT = "opush_count";
    public static final String KEY_LOCAL_COUNT = "local_count";

    public static final String KEY_STATS_SHORTCUT_CLICK = "shortcut_click";
    public static final String KEY_STATS_SHORTCUT_REMOVE = "shortcut_remove";
    public static final int KEY_SHORTCUT_TYPE_SHORT = 1;//短链快捷方式类型
    public static final int KEY_SHORTCUT_TYPE_MINI = 2;//小程序快捷方式类型

    // 预微件上报status 1 展示 2 添加成功 3 取消
    public static final int KEY_STATS_PANEL_SHOW = 1;//面板展示
    public static final int KEY_STATS_PANEL_ADD = 2;//添加成功
    public static final int KEY_STATS_PANEL_CANCEL = 3;//面板取消

    private static final String KEY_APP_GUIDE_CLASS_NAME = "key_app_guide_class_name";
    private static final String KEY_APP_GUIDE_PACKAGE_NAME = "key_app_guide_package_name";
    private static final String KEY_APP_GUIDE_CLOSE_REASON = "key_app_guide_close_reason";
    private static final String VALUE_APP_GUIDE_CLOSE_BY_CLICK_CARD = "click_card";
    private static final String VALUE_APP_GUIDE_CLOSE_BY_CLICK_ICON = "click_icon";
    private static final String VALUE_APP_GUIDE_CLOSE_BY_CLICK_CLOSE = "click_close";
    private static final String VALUE_APP_GUIDE_CLOSE_BY_CLICK_OUTSIDE = "click_outside";

    /**
     * Op codes for statsDeepShortCut, which picks the click or remove event from them; with any
     * other op value the parameters are built but no event is sent.
     */
    private static final int CLICK_DEEP_SHORTCUT = 0;//打开深层快捷方式
    public static final int REMOVE_DEEP_SHORTCUT = 1;//移除深层快捷方式

    public static final String KEY_BADGE_COUNT = "badge_count";
    public static final String KEY_BADGE_STATUS = "badge_status";
    public static final String KEY_BADGE_NUM_DIVIDE_BY_TIMES = "badge_num_divide_by_times";
    public static final String KEY_EXPOSURE_TOTAL_COUNT = "exposure_total_count";

    /**
     * statsDeepShortCut compares these against a shortcut's target package and id to mark the item
     * as a quick-app entry and pick its subtype.
     */
    private static final String PACKAGENAME_QUICK_APP = "com.nearme.instant.platform";
    private static final String PACKAGENAME_QUICK_APP_CENTER = "com.nearme.quickapp.center";
    private static final String PACKAGENAME_QUICK_APP_GAMECENTER_SUFFIX = "gamecenter";

    // 批量卸载详情需要上传的字段 start
    private static final String KEY_UNINSTALL_TYPE = "uninstall_type";
    private static final String KEY_UNINSTALL_COUNT = "uninstall_count";

    private static final String KEY_APP_USER = "app_lost_user";
    private static final String KEY_APP_PACKAGE = "app_lost_package";
    private static final String KEY_APP_LOST_REASON = "app_lost_reason";

    // 设置 app 启动方式的设置项 start
    private static final String KEY_START_APP_FROM_TASK = "task"; // 从最近任务中启动 app
    private static final String KEY_START_APP_FROM_DOCK = "dock"; // 从 dock 栏中启动 app
    private static final String KEY_START_APP_FROM = "from";

    //桌面浏览统计事件和特征值
    private static final String KEY_QUICK_STARTUP_APP_PKG = "pkg";

    private static final String KEY_DRAWER_LAYOUT_COLUMNS = "key_drawer_layout_columns";

    public static final String KEY_APP_LAUNCH_SOURCE_TYPE = "launch_source_type";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile AppIconShortcutStatisticsManager sInstance;

    private static final String KEY_LAUNCHER_LOCATE_CARDTYPEID = "cardTypeId";
    private static final String KEY_LAUNCHER_LOCATE_USERID = "userId";
    private static final String KEY_LAUNCHER_LOCATE_COMPONENTNAME = "ComponentName";
    private static final String KEY_LAUNCHER_LOCATE_CALLER = "caller";
    private static final String KEY_LAUNCHER_LOCATE_TITLE = "title";
    private static final String KEY_LAUNCHER_LOCATE_APPWIDGETPROVIDER = "AppWidgetProvider";
    private static final String KEY_LAUNCHER_LOCATE_ITEMTYPE = "ItemType";
    private static final String KEY_LAUNCHER_LOCATE_SHORTCUTID = "shortcutId";
    /**
     * Per-item starting capacity for the StringBuilders that join uninstall package and app names;
     * it only presizes the buffers and does not limit the length.
     */
    private static final int UNINTALL_STRING_LENGTH = 25;

    private static final String KEY_ADD_APP_TO_WORKSPACE_SWITCH_STATUS
            = "add_app_to_workspace_switch_status";

    /**
     * {@link AppIconShortcutStatisticsManager#KEY_APP_LAUNCH_SOURCE_TYPE}
     */
    public static final String VALUE_APP_LAUNCH_FORM_LAUNCHER_WORKSPACE = "launcherWorkspace";

    /**
     * {@link AppIconShortcutStatisticsManager#KEY_APP_LAUNCH_SOURCE_TYPE}
     */
    public static final String VALUE_APP_LAUNCH_FORM_LAUNCHER_TASKBAR = "launcherTaskbar";

    /**
     * {@link AppIconShortcutStatisticsManager#KEY_APP_LAUNCH_SOURCE_TYPE}
     */
    public static final String VALUE_APP_LAUNCH_FORM_LAUNCHER_WIDGET = "launcherWidget";

    /**
     * {@link AppIconShortcutStatisticsManager#KEY_APP_LAUNCH_SOURCE_TYPE}
     */
    public static final String VALUE_APP_LAUNCH_FORM_LAUNCHER_CARD = "launcherCard";

    /**
     * {@link AppIconShortcutStatisticsManager#KEY_APP_LAUNCH_SOURCE_TYPE}
     */
    public static final String VALUE_APP_LAUNCH_FORM_LAUNCHER_SUGGESTIONCARD = "launcherSuggestionCard";

    private static final String EVENT_APP_INFO_SHORTCUT_CLICK = "shortcut_menu_click";
    private static final String EVENT_APP_INFO_SHORTCUT_LONG_CLICK_DRAG = "shortcut_drag_to_desktop";
    private static final String EVENT_APP_ICON_SHORTCUT_INFO = "shortcut_menu_impression";
    private static final String KEY_SHORTCUT_NAME = "shortcut_name";
    private static final String KEY_SHOW_PREDICTION_APP = "show_prediction_app";

    private static final String VALUE_YES = "yes";
    private static final String VALUE_NO = "no";
    private static final String KEY_SHOW_INDICATE_APP = "isShowIndicateApp";
    private static final String KEY_APP_LOCATION = "app_location";
    private static final String KEY_IS_QUICKAPP_INFO = "is_quickapp_info";
    private static final String KEY_ENABLE_SHORTCUT = "enable_shortcut";
    private static final String KEY_QUICKAPP_ID = "quickapp_id";
    private static final String KEY_QUICKAPP_TYPE = "quickapp_type";
    private static final String KEY_QUICKAPP_CLICK_STATE = "quickapp_click_state";
    private static final String KEY_RESTORE_CLICK_SOURCE = "click_restore_source";
    private static final String EVENT_ARCHIVED_APP_RESTORE_CLICK_SOURCE = "archived_app_restore_click_source";
    private static final String EVENT_ARCHIVED_APP_LIST = "all_archived_app_list";
    private static final String KEY_ARCHIVED_APP_LIST = "archived_app_list";
    private static final String KEY_ITEM_CONTAINER = "item_container";
    private static final String KEY_ICON_PACKAGE_NAME = "icon_package_name";
    private static final String KEY_ICON_PACK_TITLE = "icon_pack_title";

    private static final String KEY_BATCH_ADD_APP_TO_WORKSPACE_COUNT = "batch_add_app_to_workspace_count";

    private static final String KEY_EVENT_ICON_FALLEN_SWITCH = "event_icon_fallen_switch_state";
    private static final String EVENT_DRAWER_LAYOUT_COLUMNS = "event_drawer_layout_columns";
    private static final String EVENT_BADGE_EXPOSURE = "event_badge_exposure";

    private static final String KEY_APP_STARTUP_ANIM_SPEED = "app_start_anim_speed";

    private static final String KEY_ALL_APP_COUNT = "all_app_count";

    /**
     * 待上报的添加来源，key 为微件/快捷方式的来源标识
     */
    private static final ConcurrentHashMap<String, Integer> sPendingSourceType = new ConcurrentHashMap<>();

    /**
     * Application context taken once in the constructor; several reporters return early when it is
     * null instead of sending an event.
     */
    private final Context mContext;
    private final StatisticsHelper mStatistics;

    /**
     * Private so that getInstance is the only way to create the manager and the helper it wraps.
     */
    private AppIconShortcutStatisticsManager() {
        mContext = LauncherApplication.getAppContext();
        mStatistics = StatisticsHelper.getInstance(mContext);
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads from both constructing it.
     */
    public static AppIconShortcutStatisticsManager getInstance() {
        if (sInstance == null) {
            synchronized (AppIconShortcutStatisticsManager.class) {
                if (sInstance == null) {
                    sInstance = new AppIconShortcutStatisticsManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns an empty map when the provider is null or is not the launcher's own provider
     * subclass; callers read an empty map as "skip the event". Otherwise it fills id (hash of the
     * provider class name), app_name (label), size and packageName (hash of the provider package).
     */
    private Map<String, String> getAppWidgetProviderInfoProp(AppWidgetProviderInfo providerInfo) {
        Map<String, String> appWidgetProviderInfo = new HashMap<>();
        if (providerInfo == null) {
            return appWidgetProviderInfo;
        }
        if (providerInfo instanceof LauncherAppWidgetProviderInfo) {
            LauncherAppWidgetProviderInfo info = (LauncherAppWidgetProviderInfo) providerInfo;

            // A null provider component is hashed as an empty string, so the keys are still
            // present in the map.
            appWidgetProviderInfo.put("id", OplusAmEncryptionUtils.getPackageNameHash(info.provider == null ? ""
                    : info.provider.getClassName()));
            appWidgetProviderInfo.put("app_name", info.label);
            // Formats the span as columns*rows in the default locale, so a widget 4 cells wide and
            // 2 tall gives "4*2".
            String widgetSize = String.format(Locale.getDefault(), "%d*%d", info.spanX, info.spanY);
            String packageName = OplusAmEncryptionUtils.getPackageNameHash(info.provider == null ? ""
                    : info.provider.getPackageName());
            appWidgetProviderInfo.put("size", widgetSize);
            appWidgetProviderInfo.put("packageName", packageName);
        }
        return appWidgetProviderInfo;
    }

    /**
     * id and shortcut_type are fixed placeholder values, and a null title is reported as the text
     * "null". Only the package name is hashed; the title goes out as is.
     */
    private Map<String, String> getShortcutPropByShortcutInfo(ShortcutInfo info) {
        Map<String, String> shortcutProp = new HashMap<>();
        if (info == null) return shortcutProp;

        shortcutProp.put("id", "null");
        shortcutProp.put("shortcut_type", "unknown");

        String packageName = OplusAmEncryptionUtils.getPackageNameHash(info.getPackage());
        String name = String.valueOf(info.getTitle() == null ? "null" : info.getTitle());
        shortcutProp.put("app_name", name);
        shortcutProp.put("packageName", packageName);
        return shortcutProp;
    }


    /**
     * Returns "" when the item or its target component is null; otherwise the raw, unhashed
     * package name. Callers hash it only where they need to.
     */
    private static String getPkgNameByItemInfo(ItemInfo info) {
        if (info == null)
            return "";
        else if (info.getTargetComponent() == null)
            return "";
        else
            return info.getTargetComponent().getPackageName();
    }


    /**
     * Returns "" when the item or its target component is null; otherwise the item's title text.
     * The presence of the component is the only guard checked before the title is read.
     */
    private static String getAppNameByItemInfo(ItemInfo info) {
        if (info == null)
            return "";
        else if (info.getTargetComponent() == null)
            return "";
        else
            return info.title.toString();
    }

    /**
     * 桌面快捷方式/微件上报位置
     */
    private String getShortcutPosition(ItemInfo itemInfo) {

        // Only workspace items get a position, formatted as "screen|x_y": screen 3 at cell (1,2)
        // gives "3|1_2". Every other item type gives "".
        if (itemInfo instanceof WorkspaceItemInfo) {
            WorkspaceItemInfo info = (WorkspaceItemInfo) itemInfo;
            return String.valueOf(info.screenId) + '|' + info.getCellX() + '_' + info.getCellY();
        }
        return "";
    }

    /**
     * Non-empty only for a workspace item whose ShortcutInfo is present. The app_name taken from
     * the ShortcutInfo title is then replaced with the workspace item's own title.
     */
    public Map<String, String> getShortcutPropByItemInfo(ItemInfo itemInfo) {
        Map<String, String> shortcutProp = new HashMap<>();

        if (itemInfo == null) {
            return shortcutProp;
        }

        if (itemInfo instanceof WorkspaceItemInfo) {
            WorkspaceItemInfo info = (WorkspaceItemInfo) itemInfo;
            shortcutProp = getShortcutPropByShortcutInfo(info.getShortcutInfo());
            // A workspace item without ShortcutInfo yields an empty map here, so callers that
            // check isEmpty send nothing for it.
            if (shortcutProp.isEmpty()) {
                return shortcutProp;
            }
            shortcutProp.put("app_name", String.valueOf(info.title));
        }

        return shortcutProp;
    }


    /**
     * Sends a locate request for an item on behalf of the global-search caller. itemInfo is
     * dereferenced without a null check, so it must be non-null. Besides the common keys, at most
     * one type-specific key is added: the provider for widgets, the shortcut id for deep
     * shortcuts, or the card type id for item type 100. userId is always sent empty.
     */
    public void setLocateInformation(ItemInfo itemInfo) {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put(KEY_LAUNCHER_LOCATE_CALLER,
                Constants.Packages.CONSTANTS_PACKAGE_GLOBAL_SEARCH);
        map.put(KEY_LAUNCHER_LOCATE_ITEMTYPE,
                LauncherSettings.Favorites.itemTypeToString(itemInfo.itemType));
        // Component is written as "package/class"; an item without a target component sends "".
        map.put(KEY_LAUNCHER_LOCATE_COMPONENTNAME, itemInfo.getTargetComponent() == null ? "" : itemInfo.getTargetComponent().getPackageName() + "/" + itemInfo.getTargetComponent().getClassName());
        if (itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
            map.put(KEY_LAUNCHER_LOCATE_APPWIDGETPROVIDER, itemInfo.getTargetComponent() == null ? ""
                    : itemInfo.getTargetComponent().getPackageName() + "/" + itemInfo.getTargetComponent().getClassName());
        } else if (itemInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
            map.put(KEY_LAUNCHER_LOCATE_SHORTCUTID, itemInfo.id + "");
        } else if (itemInfo.itemType == 100) {
            map.put(KEY_LAUNCHER_LOCATE_CARDTYPEID, itemInfo.id + "");
        }
        map.put(KEY_LAUNCHER_LOCATE_USERID, "");
        map.put(KEY_LAUNCHER_LOCATE_TITLE, itemInfo.title == null ? ""
                : itemInfo.title.toString());

        mStatistics.onEvent("launcher_item_locate_request", map, true);
    }

    /**
     * Called when an app-info popup shortcut is tapped; an empty or null title becomes "", and the
     * package name is hashed.
     */
    public void appInfoShortcutClick(ItemInfo itemInfo) {
        HashMap<String, String> params = new HashMap<>();

        String shortcutName = TextUtils.isEmpty(itemInfo.title) ? "" : itemInfo.title.toString();
        params.put(KEY_PACKAGE_NAME, OplusAmEncryptionUtils.getPackageNameHash(getPkgNameByItemInfo(itemInfo)));
        params.put(KEY_SHORTCUT_NAME, shortcutName);

        mStatistics.onEvent(EVENT_APP_INFO_SHORTCUT_CLICK, params, true);
    }

    /**
     * Same parameters as appInfoShortcutClick, reported under the drag-to-desktop event name.
     */
    public void appInfoShortcutLongClickDrag(ItemInfo itemInfo) {
        HashMap<String, String> params = new HashMap<>();

        String name = TextUtils.isEmpty(itemInfo.title) ? "" : itemInfo.title.toString();
        params.put(KEY_PACKAGE_NAME, OplusAmEncryptionUtils.getPackageNameHash(getPkgNameByItemInfo(itemInfo)));
        params.put(KEY_SHORTCUT_NAME, name);

        mStatistics.onEvent(EVENT_APP_INFO_SHORTCUT_LONG_CLICK_DRAG, params, true);
    }

    /**
     * Does nothing for a null or empty list. Long labels are joined with "|" and no trailing
     * separator, so labels A, B, C give "A|B|C". StringBuilder writes a null label as "null".
     */
    public void appIconLongClickShowShortcut(List<ShortcutInfo> list, String packageName) {
        if (list == null || list.isEmpty())
            return;

        Map<String, String> params = new HashMap<>();
        String pkgName = TextUtils.isEmpty(packageName) ? "" : packageName;
        params.put(KEY_PACKAGE_NAME, OplusAmEncryptionUtils.getPackageNameHash(pkgName));
        StringBuilder shortcuts = new StringBuilder();

        for (int i = 0; i < list.size(); i++) {
            shortcuts.append(list.get(i).getLongLabel());
            if (i != (list.size() - 1)) {
                shortcuts.append("|");
            }
        }

        params.put(KEY_SHORTCUT_NAME, shortcuts.toString());

        mStatistics.onEvent(EVENT_APP_ICON_SHORTCUT_INFO, params, true);
    }

    /**
     * 开关预测应用
     */
    public void statsPredictionAppSwitchStatus() {
        if (mContext == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Reads the drawer's suggested-apps setting and reports it as "on" or "off".
        // statsEnterDrawerIsShowPredictionApps reports the same setting as "1" or "0".
        boolean showIndicate = LauncherSettingsUtils.isShowIndicateAppIndrawerMode(mContext);

        String switchState = showIndicate ? "on" : "off";

        params.put(KEY_SHOW_PREDICTION_APP, switchState);

        mStatistics.onEvent("prediction_app_switch_status", params, false);
    }

    /**
     * event_stats_panel_show_or_click
     */
    public void statsUploadDialogAction(LauncherApps.PinItemRequest request, Context context, int action) {
        if (request == null || context == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        int addType = -1;
        ShortcutInfo shortcutInfo = null;
        LauncherAppWidgetProviderInfo appWidgetProviderInfo = null;
        if (request.getRequestType() == 1) {
            shortcutInfo = request.getShortcutInfo();
            addType = 2;
            Map<String, String> shortcutProp = getShortcutPropByShortcutInfo(shortcutInfo);
            params.putAll(shortcutProp);
            params.put("size", "1*1");
        } else if (request.getRequestType() == 2) {
            appWidgetProviderInfo = LauncherAppWidgetProviderInfo.fromProviderInfo(context, request.getAppWidgetProviderInfo(context));
            addType = 1;
            Map<String, String> appWidgetProviderInfoProp = getAppWidgetProviderInfoProp(appWidgetProviderInfo);
            params.putAll(appWidgetProviderInfoProp);
        }
        //如果是取消，则删除缓存
        if (KEY_STATS_PANEL_CANCEL == action) {
            String sourceKey = null;
            if (shortcutInfo != null) {
                sourceKey = getPendingSourceKey(shortcutInfo);
            } else if (appWidgetProviderInfo != null) {
                sourceKey = getPendingSourceKey(appWidgetProviderInfo);
            }
            if (sourceKey != null) {
                sPendingSourceType.remove(sourceKey);
            }
        }

        // Empty params mean no usable shortcut or widget info, or another request type. The event
        // is skipped then, but a cancel has already cleared its pending source above.
        if (params.isEmpty()) {
            return;
        }
        params.put("add_type", String.valueOf(addType));
        params.put("action", String.valueOf(action));
        mStatistics.onEvent("event_stats_panel_show_or_click", params, true);
    }


    /**
     * 获取 App 启动动画速度的状态文本
     */
    public static String getAppStartupAnimSpeedStatusText(Context context, int index) {
        String[] strings = null;
        String text = null;

        if (context != null) {
            strings = context.getResources().getStringArray(R.array.app_startup_anim_speed);
        }

        if (strings != null && strings.length > index) {
            text = strings[index];
        }

        return text;
    }

    /**
     * 获取 App 启动动画速度索引
     *
     * @param value 数据库中与动画速度相关的参数封装
     */
    public static int getAppStartupAnimSpeedIndex(String value) {
        int index = AppLaunchAnimSpeedHandler.sSpeedLevel;
        if (value != null && !TextUtils.isEmpty(value)) {
            try {
                String[] strings = value.split("-");
                if (strings != null && strings.length > 0) {
                    index = Integer.parseInt(strings[0]);
                }
            } catch (Exception e) {
                LineAndLogHelper.logWarning("getAppStartupAnimSpeedIndex, e:", TAG, e);
            }
        }
        return index;
    }

    /**
     * 深层快捷方式 上报
     */
    public void statsDeepShortCut(ItemInfo itemInfo, int op) {
        if (!(itemInfo instanceof WorkspaceItemInfo)
                || itemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                || itemInfo.getTargetComponent() == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "statsOpenDeepShortCut : stats fail");
            }
            return;
        }
        WorkspaceItemInfo deepShort = (WorkspaceItemInfo) itemInfo;

        Map<String, String> params = getShortcutPropByItemInfo(deepShort);
        if (params.isEmpty()) {
            return;
        }
        ShortcutInfo shortcutInfo = deepShort.getShortcutInfo();
        int isQuickApp = 0;

        String packageName = itemInfo.getTargetComponent().getPackageName();
        // 如果是快应用，上报：类型、id
        if (shortcutInfo != null
                && packageName.equals(PACKAGENAME_QUICK_APP)) {
            isQuickApp = 1;
            String subType = "0";
            ShortcutInfo tShortcutInfo = deepShort.getShortcutInfo();
            String id = tShortcutInfo.getId();
            if (id.equals(PACKAGENAME_QUICK_APP_CENTER)) {
                subType = "1"; // 快应用中心
            } else if (id.contains(PACKAGENAME_QUICK_APP_GAMECENTER_SUFFIX)) {
                subType = "2"; // 快应用游戏中心
            }
            params.put(KEY_QUICKAPP_TYPE, subType);
            params.put(KEY_QUICKAPP_ID, OplusAmEncryptionUtils.getPackageNameHash(tShortcutInfo.getId()));
        }

        // Location here is "screen_x_y" with underscores throughout (screen 2, cell (0,3) gives
        // "2_0_3"), unlike the "2|0_3" form built by getShortcutPosition.
        params.put(KEY_APP_LOCATION, deepShort.screenId + "_" + deepShort.getCellX() + "_" + deepShort.getCellY());
        params.put(KEY_IS_QUICKAPP_INFO, String.valueOf(isQuickApp));

        if (op == CLICK_DEEP_SHORTCUT) { // 打开快捷方式
            mStatistics.onEvent("click_deep_shortcut", params, true);
        } else if (op == REMOVE_DEEP_SHORTCUT) { // 移除快捷方式
            mStatistics.onEvent("remove_deep_shortcut", params, true);
        }
    }

    /**
     * The bean must be non-null. Its package is hashed and the total, push and local counts go out
     * as decimal strings.
     */
    public void statsReportCallBadgeWay(AppBadgeCallWayBean appBadgeCallWayBean) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_PACKAGE_NAME, OplusAmEncryptionUtils.getPackageNameHash(appBadgeCallWayBean.getPackageName()));
        params.put(KEY_TOTAL_COUNT, String.valueOf(appBadgeCallWayBean.getTotalCount()));
        params.put(KEY_OPUSH_COUNT, String.valueOf(appBadgeCallWayBean.getOPushCount()));
        params.put(KEY_LOCAL_COUNT, String.valueOf(appBadgeCallWayBean.getLocalCount()));
        mStatistics.onEvent(EVENT_CALL_BADGE_WAY, params, false);
    }

    /**
     * Launcher数字化徽标
     */
    public void statsRecordCallBadgeWay(String packageName, int callWay) {
        BadgeStatisticsRecorder.INSTANCE.get().recorderCallWay(packageName, callWay);
    }

    /**
     * 徽标曝光，按内容长度分批上报
     */
    public void statAppBadgeExpose(List<Pair<BadgeStatisticsBean, Map<String, String>>> list) {
        if (list == null || list.isEmpty()) {
            LogUtils.w("StatisticsHelper", "statAppBadgeExpose. info is null or empty!");
            return;
        }
        ArrayList<Map<String, String>> mapList = new ArrayList<>();
        int contentLength = 0;
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> params = new HashMap<>();
            Pair<BadgeStatisticsBean, Map<String, String>> pair = list.get(i);
            BadgeStatisticsBean bean = pair.getFirst();
            params.put(KEY_BADGE_STATUS, String.valueOf(bean.getBadgeStatus()));
            params.put(KEY_PACKAGE_NAME, OplusAmEncryptionUtils.getPackageNameHash(bean.getPackageName()));
            // Extra keys from the pair's second map are copied last, so they overwrite the status
            // or package keys if the names collide.
            params.putAll(pair.getSecond());
            contentLength = new Gson().toJson(mapList).length() + contentLength;
            if (contentLength > 81920) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d("StatisticsHelper",
                            "statAppBadgeExpose, mapList.size = " + mapList.size() + ",content length = " + contentLength);
                }
                mStatistics.onEventBatch(EVENT_BADGE_EXPOSURE, mapList, false);
                mapList.clear();
                contentLength = 0;
            }
            // The current entry is added after any flush, so it becomes the first entry of the
            // next batch rather than joining the one just sent.
            mapList.add(params);
        }
        if (mapList.isEmpty()) {
            LogUtils.d("StatisticsHelper", "statAppBadgeExpose, mapList.isEmpty() return ");
            return;
        }
        // Sends the remaining entries that never pushed the running total over the threshold.
        mStatistics.onEventBatch(EVENT_BADGE_EXPOSURE, mapList, false);
    }

    /**
     * 批量卸载应用
     */
    public void statsUninstallApp(String selectedPkg, String condition, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("packageName", selectedPkg);
        params.put(KEY_UNINSTALL_TYPE, condition);
        params.put(KEY_UNINSTALL_COUNT, type);
        mStatistics.onEvent("uninstall_app", params, true);
    }

    // 卸载应用触发量
    public void statsUninstallAppWindowPopup(ArrayList<ItemInfoWithIcon> selectedItems, String open) {
        Map<String, String> params = new HashMap<>();

        int size = selectedItems != null ? selectedItems.size() : 0;
        if (size == 0) {
            params.put("packageName", "");
        } else {
            if (selectedItems != null) {
                StringBuilder sbUninstall = new StringBuilder(selectedItems.size() * UNINTALL_STRING_LENGTH);
                for (int j = 0; j < size; j++) {
                    sbUninstall.append(getPkgNameByItemInfo(selectedItems.get(j)));
                    sbUninstall.append(j < size - 1 ? "," : "");
                }
                params.put("packageName", sbUninstall.toString());
            }
        }

        params.put(KEY_UNINSTALL_TYPE, open);
        mStatistics.onEvent("uninstall_app_window_popup", params, true);
    }

    // 卸载应用成功量
    public void statsUninstallAppWindowClose(ArrayList<ItemInfoWithIcon> selectedItems, String close) {
        Map<String, String> params = new HashMap<>();

        int size = selectedItems != null ? selectedItems.size() : 0;
        if (size == 0) {
            params.put("packageName", "");
            params.put("app_name", "");
        } else {
            if (selectedItems != null) {
                StringBuilder sbPkg = new StringBuilder(selectedItems.size() * UNINTALL_STRING_LENGTH);
                StringBuilder sbName = new StringBuilder(selectedItems.size() * UNINTALL_STRING_LENGTH);
                for (int j = 0; j < size; j++) {
                    ItemInfo item = selectedItems.get(j);
                    sbPkg.append(getPkgNameByItemInfo(item));
                    sbPkg.append(j < size - 1 ? "," : "");
                    sbName.append(getAppNameByItemInfo(item));
                    sbName.append(j < size - 1 ? "," : "");
                }
                params.put("packageName", sbPkg.toString());
                params.put("app_name", sbName.toString());
            }
        }

        params.put(KEY_UNINSTALL_TYPE, close);
        mStatistics.onEvent("uninstall_app_window_close", params, true);
    }

    /**
     * Sort type 0 is reported as alphabetic, 1 as usage frequency and 2 as install time; any other
     * value sends nothing.
     */
    public void statsClickDrawerAppSort(int sortType) {
        HashMap<String, String> params = new HashMap<>();
        if (sortType == 0) {
            mStatistics.onEvent("drawer_app_sort_click_alphabetic", params, true);
        } else if (sortType == 2) {
            mStatistics.onEvent("drawer_app_sort_click_install_time", params, true);
        } else if (sortType == 1) {
            mStatistics.onEvent("drawer_app_sort_click_user_frequency", params, true);
        }
    }

    public void statsClickAppEdit() {
        HashMap<String, String> params = new HashMap<>();
        mStatistics.onEvent("event_click_app_edit", params, true);
    }

    public void statsClickAppEditResult() {
        HashMap<String, String> params = new HashMap<>();
        mStatistics.onEvent("event_click_app_edit_result", params, true);
    }

    /**
     * Only shortcut-type items are reported, and info must be non-null. The package goes out
     * unhashed, and a missing title becomes a single space.
     */
    public void statsClickDeepShortcutOnPopupWindow(ItemInfo info) {
        if (info.itemType != LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("packageName", info.getTargetComponent() == null ? "" : info.getTargetComponent().getPackageName());
        params.put("shortcut_name", info.title == null ? " " : info.title.toString());
        mStatistics.onEvent("click_shortcut_other_link", params, true);
    }

    /**
     * The three install-state reporters send the package name as given, without hashing.
     */
    public void statsClickInstallIconInPaused(String packageName) {
        Map<String, String> params = new HashMap<>();
        params.put("packageName", packageName);
        mStatistics.onEvent("click_icon_in_paused_state", params, true);
    }

    public void statsClickInstallIconInDownloading(String packageName) {
        Map<String, String> params = new HashMap<>();
        params.put("packageName", packageName);
        mStatistics.onEvent("click_icon_in_downloading_state", params, true);
    }

    public void statsAppChangedToInstalling(String packageName) {
        Map<String, String> params = new HashMap<>();
        params.put("packageName", packageName);
        mStatistics.onEvent("app_change_to_installing_state", params, true);
    }

    /**
     * Unlike the download-state events above, the package is hashed here. component_pose carries
     * only the screen id, not the cell.
     */
    public void statsAppChangedToInstalled(ItemInfo info) {
        Map<String, String> params = new HashMap<>();

        params.put("packageName", OplusAmEncryptionUtils.getPackageNameHash(info.getTargetPackage()));
        params.put("app_name", info.title == null ? " " : info.title.toString());
        params.put("component_pose", String.valueOf(info.screenId));
        mStatistics.onEvent("app_change_to_installed_state", params, true);
    }


    /**
     * Each call counts one batch add; the count is always "1" and any totals come from summing
     * events.
     */
    public void statsBatchAddAppToWorkspace() {
        HashMap<String, String> params = KeyValueMapFactory.createMap(KEY_BATCH_ADD_APP_TO_WORKSPACE_COUNT, "1");
        mStatistics.onEvent("batch_add_app_to_workspace", params, true);
    }

    /**
     * A null item gives "" for the package and a single space for the name. A non-null item must
     * have a non-null title, since its toString is called directly.
     */
    public void statsDragAppToWorkspaceFromDrawer(ItemInfo info) {
        HashMap<String, String> params = new HashMap<>();
        params.put("packageName", getPkgNameByItemInfo(info));
        params.put("app_name", info == null ? " " : info.title.toString());
        mStatistics.onEvent("drag_app_to_workspace_from_drawer", params, true);
    }

    /**
     * Only shortcut-type items are reported, and info must be non-null because itemType is read
     * first.
     */
    public void statsDragShortcutToWorkspace(ItemInfo info) {
        if (info.itemType != LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("packageName", getPkgNameByItemInfo(info));
        mStatistics.onEvent("drag_shortcut_to_workspace", params, true);
    }

    public void statsBatchDrag() {
        HashMap<String, String> params = new HashMap<>();
        mStatistics.onEvent("batch_drag", params, true);
    }

    /**
     * A null item or null title becomes a single space for app_name, and the package comes
     * unhashed from getPkgNameByItemInfo.
     */
    public void statsClickPredictionApp(ItemInfo info) {
        HashMap<String, String> params = new HashMap<>();
        params.put("packageName", getPkgNameByItemInfo(info));
        params.put("app_name", info == null || info.title == null ? " " : info.title.toString());
        mStatistics.onEvent("click_prediction_app", params, true);
    }

    public void statsClickSearchResultApp(ItemInfo info) {
        HashMap<String, String> params = new HashMap<>();
        params.put("packageName", getPkgNameByItemInfo(info));
        params.put("app_name", info == null || info.title == null ? " " : info.title.toString());
        mStatistics.onEvent("click_search_result_app", params, true);
    }

    public void statsRemoveAppFromWorkspace(ItemInfo info) {
        HashMap<String, String> params = new HashMap<>();
        params.put("packageName", getPkgNameByItemInfo(info));
        params.put("app_name", info == null || info.title == null ? " " : info.title.toString());
        mStatistics.onEvent("remove_app_from_workspace", params, true);
    }

    /**
     * The page-preview move events carry no parameters; only the event name tells them apart.
     */
    public void statsMoveItemToAnotherPageInPreviewMode() {
        HashMap<String, String> params = new HashMap<>();
        mStatistics.onEvent("move_item_to_another_page_in_preview_mode", params, true);
    }

    public void statsMoveItemToCurPageInPreviewMode() {
        HashMap<String, String> params = new HashMap<>();
        mStatistics.onEvent("move_item_to_page_in_preview_mode", params, true);
    }

    public void statsMoveItemToThumbFailedInPagePreviewMode() {
        HashMap<String, String> params = new HashMap<>();
        mStatistics.onEvent("move_item_to_thumb_failed_in_page_preview_mode", params, true);
    }

    public void statsMoveBatchItemToThumbFailedInPagePreviewMode() {
        HashMap<String, String> params = new HashMap<>();
        mStatistics.onEvent("move_batch_item_to_thumb_failed_in_page_preview_mode", params, true);
    }

    public void statsMoveAppToThumbInPagePreviewMode(ItemInfo info) {
        HashMap<String, String> params = new HashMap<>();

        params.put("packageName", getPkgNameByItemInfo(info));
        params.put("app_name", info == null || info.title == null ? " " : info.title.toString());
        mStatistics.onEvent("move_app_to_thumb_in_page_preview_mode", params, true);
    }

    /**
     * The four guide-close reporters differ only in the close-reason value they pass on.
     */
    public void statsAppGuideClickCard(WorkspaceItemInfo info) {
        statsAppGuideCloseEvent(VALUE_APP_GUIDE_CLOSE_BY_CLICK_CARD, info);
    }

    public void statsAppGuideClickIcon(WorkspaceItemInfo info) {
        statsAppGuideCloseEvent(VALUE_APP_GUIDE_CLOSE_BY_CLICK_ICON, info);
    }

    public void statsAppGuideClickClose(WorkspaceItemInfo info) {
        statsAppGuideCloseEvent(VALUE_APP_GUIDE_CLOSE_BY_CLICK_CLOSE, info);
    }

    public void statsAppGuideClickOutSide(WorkspaceItemInfo info) {
        statsAppGuideCloseEvent(VALUE_APP_GUIDE_CLOSE_BY_CLICK_OUTSIDE, info);
    }

    /**
     * The class-name key actually receives the item title from getAppNameByItemInfo, and the
     * package goes out unhashed.
     */
    private void statsAppGuideCloseEvent(String reason, WorkspaceItemInfo info) {
        HashMap<String, String> params = new HashMap<>();

        params.put(KEY_APP_GUIDE_CLASS_NAME, getAppNameByItemInfo(info));
        params.put(KEY_APP_GUIDE_PACKAGE_NAME, getPkgNameByItemInfo(info));
        params.put(KEY_APP_GUIDE_CLOSE_REASON, reason);

        mStatistics.onEvent("event_app_guide_close", params, true);
    }

    public void statsAppGuideShow(WorkspaceItemInfo info) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_APP_GUIDE_CLASS_NAME, getAppNameByItemInfo(info));
        params.put(KEY_APP_GUIDE_PACKAGE_NAME, getPkgNameByItemInfo(info));
        mStatistics.onEvent("event_app_guide_show", params, true);
    }

    /**
     * Applications are reported as open_app with their badge state, and shortcuts go to
     * statsDeepShortCut as a click. The dot check runs first, so an item showing both a dot and a
     * number reports state 2 with count 0. A number badge keeps state 1 with its count. No dot
     * info, or no launcher, gives state 0.
     */
    public void statsItemClick(ItemInfo info) {
        if (info == null)
            return;

        if (info instanceof WorkspaceItemInfo || info instanceof AppInfo) {
            if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                // 0 无红点，1 数字徽标，2 圆点
                int state = 1;
                // message event和Badge类型的红点，统计size
                int size = 0;
                // Casts the tracked activity to the launcher subclass so it can ask for the item's
                // dot info; getCreatedActivity can return null, which is handled below.
                com.android.launcher.Launcher launcher =
                        (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                if (launcher != null) {
                    OplusDotInfo dotInfo = launcher.getDotInfoForItem(info);
                    if (dotInfo != null && dotInfo.canShowDot()) {
                        state = 2;
                    } else if (dotInfo != null && dotInfo.canShowBadgeNumber()) {
                        size = dotInfo.getNumberCount();
                    } else {
                        state = 0;
                    }
                } else {
                    state = 0;
                }
                ComponentName componentName = info.getTargetComponent();
                statsOpenApp(componentName == null ? "" : componentName.getPackageName(),
                        info.container, state, size);
            } else if (info.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
                statsDeepShortCut(info, CLICK_DEEP_SHORTCUT);
            }
        }
    }

    /**
     * Package is hashed. Container, badge state and badge count go out as their raw integer text.
     */
    public void statsOpenApp(String packageName, int container, int state, int size) {
        Map<String, String> map = new HashMap<>();
        map.put("packageName", OplusAmEncryptionUtils.getPackageNameHash(packageName));
        map.put("item_container", String.valueOf(container));
        map.put(KEY_BADGE_STATUS, String.valueOf(state));
        map.put(KEY_BADGE_COUNT, String.valueOf(size));
        mStatistics.onEvent("open_app", map, true);
    }

    /** An app opened from the workspace, reported with whether its icon showed a dot or badge (state 2) or not (0). */
    public void statsOpenApp(String packageName, boolean hasDot) {
        // This overload sends neither item_container nor badge_count, only the hashed package and
        // the 2/0 status.
        Map<String, String> map = new HashMap<>();
        map.put("packageName", OplusAmEncryptionUtils.getPackageNameHash(packageName));
        map.put(KEY_BADGE_STATUS, hasDot ? "2" : "0");
        mStatistics.onEvent("open_app", map, true);
    }

    /** A deep shortcut opened from the workspace. */
    public void statsOpenDeepShortCut(ItemInfo itemInfo) {
        statsDeepShortCut(itemInfo, CLICK_DEEP_SHORTCUT);
    }

    public void statsEnterDrawerIsShowPredictionApps() {
        HashMap<String, String> params = new HashMap<>();
        // Same setting as statsPredictionAppSwitchStatus, sent here as "1" or "0" each time the
        // drawer is entered.
        boolean isShowIndicate = LauncherSettingsUtils.isShowIndicateAppIndrawerMode(mContext);
        params.put(KEY_SHOW_INDICATE_APP, isShowIndicate ? "1" : "0");
        mStatistics.onEvent("Enterdrawer", params, true);
    }

    /**
     * 桌面浏览统计事件和特征值
     */
    public void statRemoveQuickStartupApp(String pkgName) {
        // The package name is logged and reported as is, without hashing.
        LogUtils.d(TAG, "sendRemoveQuickStartupApp: pkg = " + pkgName);

        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_QUICK_STARTUP_APP_PKG, pkgName);
        mStatistics.onEvent("remove_lightning_start_app", params, true);
    }

    /**
     * 获取从任务栏-最近软件-点击卡片进入应用
     */
    public void statStartAppFromTask() {
        statStartApp(KEY_START_APP_FROM_TASK);
    }

    /**
     * 获取从dock栏点击主按钮进入应用
     */
    public void statStartAppFromDock() {
        statStartApp(KEY_START_APP_FROM_DOCK);
    }

    /**
     * Task and dock launches share the start_app_from_task event name and differ only in the
     * "from" value.
     */
    private void statStartApp(String fromKey) {
        Map<String, String> params = KeyValueMapFactory.createMap(KEY_START_APP_FROM, fromKey);
        mStatistics.onEvent("start_app_from_task", params, true);
    }

    /**
     * 上报桌面布局信息
     */
    public void statsLayoutInfo() {
        // Needs a created launcher activity and its model; without either nothing is reported. The
        // work is handed to the backup statistics reporter using the model's background data.
        Launcher launcher = (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            return;
        }

        LauncherModel model = launcher.getModel();

        if (model == null) {
            return;
        }

        BRShortStatistics.INSTANCE.restoreEndToReportOBUS(model.mBgDataModel, "", true);
    }

    /**
     * Runs on each daily stats callback in a fixed order. Each step checks its own preconditions
     * and returns quietly, so a missing launcher or context skips only that step. The drawer
     * column count is reported only when the feature supports column switching.
     */
    @Override
    public void onDailyStatsUpdated() {
        // 在日上报时间点执行：
        statsAllAppsCount();
        statsIconFallenSwitch();
        statsPredictionAppSwitchStatus();
        statsAddAppToWorkspaceSwitchStatus();
        statsAppStartAnimationSpeed();
        statsIconStyleUsage();          //统计 icon_style_theme(图标主题) 及第三方图标包等
        statsLayoutInfo();
        BadgeStatisticsRecorder.INSTANCE.reportBadgeEvent();
        if (FeatureOption.isDrawerSupportColumnSwitch()) {
            statsDrawerLayoutColumns();
        }
    }

    public void statsAddAppToWorkspaceSwitchStatus() {
        HashMap<String, String> params = new HashMap<>();
        // The event name and the parameter key are the same string; the value is "on" or "off"
        // from the launcher mode manager.
        params.put(KEY_ADD_APP_TO_WORKSPACE_SWITCH_STATUS, LauncherModeManager.getInstance().isAddAppToWorkspace() ? "on" : "off");
        mStatistics.onEvent(KEY_ADD_APP_TO_WORKSPACE_SWITCH_STATUS, params, false);
    }

    // 统计自定义图标相关数据：图标主题、第三方图标包、自定义形状、图标尺寸、应用名字号
    public void statsIconStyleUsage() {
        // Without an icon config, the whole icon-style group is skipped. The config's theme type
        // decides whether the shape and third-party pack events are sent.
        IconConfig iconConfig = LauncherIconConfig.getInstance().getIconConfig();
        if (iconConfig != null) {
            int type = iconConfig.getTheme();
            statsIconStyleTheme(type);
            statsThirdIconPack(type);
            statsCustomShape(type, iconConfig);
            statsArtSwitchStatus(iconConfig);
            statsIconSize(iconConfig);
            statsAppNameSize();
        }
    }

    /**
     * key = app_name_size
     */
    private void statsAppNameSize() {
        //图标字体尺寸
        if (mContext == null) {
            return;
        }
        // Reads the label text size preference, defaulting to "2" when unset, and reports it as a
        // remark value rather than as a parameter map.
        String mIconTextSize = LauncherSharedPrefs.getString(mContext,
                "launcher_bubbletext_font_size", "2");
        mStatistics.onEventRemark("app_name_size", String.valueOf(mIconTextSize), false, false);
    }

    /**
     * key = icon_size
     */
    private void statsIconSize(IconConfig iconConfig) {
        //单位直接转换成px
        float currentIconSize = IconConfigParser.getCurrentIconSize(iconConfig);
        // The reported icon size is the converted pixel value, not the dp value held in the
        // config.
        int px = IconConfigParser.getPxFromIconConfigDp(4f, currentIconSize);
        mStatistics.onEventRemark("icon_size", String.valueOf(px), false, false);
    }

    /**
     * key = art_switch_status
     */
    private void statsArtSwitchStatus(IconConfig iconConfig) {
        // Only a value of exactly 1 counts as "on"; any other value reports "off".
        String iconStyleTheme = iconConfig.getArtPlusOn() == 1 ? "on" : "off";
        mStatistics.onEventRemark("art_switch_status", iconStyleTheme, false, true);
    }

    /**
     * key = custom_style_shape
     */
    private void statsCustomShape(int iconStyleTheme, IconConfig iconConfig) {
        // A shape is reported only for theme type 3; other types send nothing.
        if (iconStyleTheme == 3) {
            mStatistics.onEventRemark("custom_style_shape", String.valueOf(iconConfig.getIconShape()), false, false);
        }
    }

    /**
     * key = third_icon_pack
     */
    private void statsThirdIconPack(int iconStyleTheme) {
        // Reported only for theme type 5, with a context and a non-empty current pack name.
        if (iconStyleTheme != 5) {
            return;
        }
        if (mContext == null) {
            return;
        }
        String currentIconPack = LauncherIconConfig.getInstance().getPackName();
        if (TextUtils.isEmpty(currentIconPack)) {
            return;
        }
        PackageInfo packageInfo = null;
        try {
            // If the pack package is not installed, the error is logged and the event still goes
            // out, with a null title next to the package name.
            packageInfo = mContext.getPackageManager().getPackageInfo(currentIconPack, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "statsThirdIconPack,getPackageInfo NameNotFoundException");
        }
        String title = packageInfo != null ? packageInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString() : null;
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_ICON_PACKAGE_NAME, currentIconPack);
        params.put(KEY_ICON_PACK_TITLE, title);
        mStatistics.onEvent("third_icon_pack", params, false);
    }

    /**
     * key = icon_style_theme
     */
    private void statsIconStyleTheme(int iconStyleTheme) {
        // When the UI engine is not on its default theme, type 0 is reported whatever the icon
        // config says: type 3 under a non-default theme reports "0".
        if (!OplusUIEngine.isDefaultTheme()) {
            iconStyleTheme = 0;
        }

        mStatistics.onEventRemark("icon_style_theme", String.valueOf(iconStyleTheme), false, false);
    }

    public void statsUploadShortcutsExposure() {
    }

    public void statsUploadShortcutsDaily() {
    }

    /**
     * itemInfo must be non-null. Only shortcut-type items are reported, and the source comes from
     * the caller. Any pending source for the same key is still removed so that a later add cannot
     * pick it up. Items without ShortcutInfo produce empty properties and send nothing.
     */
    public void statsUploadShortcutAdd(ItemInfo itemInfo, int source) {
        if (itemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
            return;
        }
        String sourceKey = getPendingSourceType(itemInfo);
        if (sourceKey != null) {
            sPendingSourceType.remove(sourceKey);
        }
        Map<String, String> shortcutProp = getShortcutPropByItemInfo(itemInfo);

        if (shortcutProp.isEmpty()) return;

        shortcutProp.put("component_pose", getShortcutPosition(itemInfo));
        shortcutProp.put("source", String.valueOf(source));
        shortcutProp.put("type", "shortcut");
        mStatistics.onEvent("add_widget_or_shortcut", shortcutProp, true);
    }

    /**
     * 上报添加到桌面的快捷方式或微件，附带添加来源
     */
    public void statsUploadShortcutOrWidgetAdd(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return;
        }
        Map<String, String> shortcutProp = new HashMap<>();

        if (itemInfo instanceof WorkspaceItemInfo) {
            WorkspaceItemInfo info = (WorkspaceItemInfo) itemInfo;
            shortcutProp = getShortcutPropByItemInfo(info);

            if (shortcutProp.isEmpty()) return;

            shortcutProp.put("component_pose", getShortcutPosition(info));
            shortcutProp.put("type", "shortcut");
        } else if (itemInfo instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) itemInfo;
            ComponentName componentName = info.getTargetComponent();
            String hashPackageName = OplusAmEncryptionUtils.getPackageNameHash(componentName == null ? "" : componentName.getPackageName());
            shortcutProp.put("packageName", hashPackageName);
            shortcutProp.put("type", "widget");
        }

        if (shortcutProp.isEmpty()) {
            return;
        }
        // ConcurrentHashMap.remove returns the stored value and deletes it in one step, so a
        // recorded source is applied to at most one add report.
        Integer val = null;
        String sourceKey = getPendingSourceType(itemInfo);
        if (sourceKey != null) {
            val = sPendingSourceType.remove(sourceKey);
        }
        int addSourceType = KEY_SHORTCUT_SOURCE_INIT;
        if (val != null) {
            addSourceType = val;
        }
        if (addSourceType != KEY_SHORTCUT_SOURCE_INIT) {
            shortcutProp.put("source", String.valueOf(addSourceType));
        } else {
            shortcutProp.put("source", "");
        }
        mStatistics.onEvent("add_widget_or_shortcut", shortcutProp, true);
    }

    /**
     * Rebuilds, from a placed item, the same key that pendingAddSourceType built from the pin
     * request, so the two sides must stay in step. Workspace items use their ShortcutInfo; widgets
     * use the first 8 hash characters of the provider class name. A workspace item without
     * ShortcutInfo, or any other item type, yields null.
     */
    private static String getPendingSourceType(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return null;
        }
        String sourceKey = null;
        if (itemInfo instanceof WorkspaceItemInfo) {
            WorkspaceItemInfo info = (WorkspaceItemInfo) itemInfo;
            ShortcutInfo shortcutInfo = info.getShortcutInfo();
            if (shortcutInfo != null) {
                sourceKey = getPendingSourceKey(shortcutInfo);
            } else {
                return null;
            }
        } else if (itemInfo instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) itemInfo;
            ComponentName componentName = info.providerName;
            // Hashes the provider class name, the same input the request-side widget key uses, so
            // a placed widget finds the source recorded for its pin request.
            String hashPackageName = OplusAmEncryptionUtils.getPackageNameHash(componentName == null ? "" : componentName.getClassName());
            if (TextUtils.isEmpty(hashPackageName)) {
                return null;
            }
            if (hashPackageName.length() > 8) {
                hashPackageName = hashPackageName.substring(0, 8);
            }
            sourceKey = "widget|" + hashPackageName;
        }
        DebugLogHelper.logWithValue("getPendingSourceType, sourceKey:", sourceKey, TAG);
        return sourceKey;
    }

    /**
     * Key is "widget|" plus the first 8 characters of the hashed provider class name: a hash of
     * "abcdef123456" gives "widget|abcdef12". An empty hash gives null, so nothing is stored or
     * matched.
     */
    private static String getPendingSourceKey(AppWidgetProviderInfo info) {
        if (info == null) {
            return null;
        }
        String hashPackageName = OplusAmEncryptionUtils.getPackageNameHash(info.provider == null ? null : info.provider.getClassName());
        if (TextUtils.isEmpty(hashPackageName)) {
            return null;
        }
        if (hashPackageName.length() > 8) {
            hashPackageName = hashPackageName.substring(0, 8);
        }
        String source = "widget|" + hashPackageName;
        return source;
    }

    /**
     * Key joins the first 8 characters of the hashed activity class name with the title's
     * String.hashCode digits. String.valueOf turns a null title into the text "null", so a missing
     * title still produces a key. An empty hash gives null.
     */
    private static String getPendingSourceKey(ShortcutInfo info) {
        if (info == null) {
            return null;
        }
        String hashPackageName = OplusAmEncryptionUtils.getPackageNameHash(info.getActivity() == null? null : info.getActivity().getClassName());
        String shortLabel = String.valueOf(info.getTitle());
        if (TextUtils.isEmpty(hashPackageName) || TextUtils.isEmpty(shortLabel)) {
            return null;
        }
        if (hashPackageName.length() > 8) {
            hashPackageName = hashPackageName.substring(0, 8);
        }
        String hashCodeStr = String.valueOf(shortLabel.hashCode());
        // Strings longer than 9 characters keep characters 1 to 8 only. A hashCode of -123456789
        // ("-123456789", 10 characters) becomes "12345678", and 1234567890 becomes "23456789";
        // 12345 stays whole.
        if (hashCodeStr.length() > 9) {

            hashCodeStr = hashCodeStr.substring(1, 9);
        }
        String source = "shortcut|" + hashPackageName + '|' + hashCodeStr;
        return source;
    }

    /**
     * Records where a pin request came from before the item is placed. Nothing is stored when the
     * request or context is null, the type is neither shortcut nor widget, or the key is empty. A
     * second request with the same key overwrites the earlier source.
     */
    public void pendingAddSourceType(LauncherApps.PinItemRequest request, Context context, int sourceType) {
        if (request == null || context == null) {
            return;
        }
        String sourceKey = null;
        if (request.getRequestType() == LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT) {
            sourceKey = getPendingSourceKey(request.getShortcutInfo());
        } else if (request.getRequestType() == LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET) {
            sourceKey = getPendingSourceKey(request.getAppWidgetProviderInfo(context));
        }
        if (TextUtils.isEmpty(sourceKey)) {
            return;
        }
        DebugLogHelper.logWithValue("pendingAddSourceType, sourceKey:", sourceKey, TAG);
        sPendingSourceType.put(sourceKey, sourceType);
    }

    public void statsAppStartAnimationSpeed() {

        if (mContext == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Reads the speed setting string from secure settings and parses its leading index. The
        // index is then turned into a label, which is null when it falls outside the label array.
        int animCurrentIndex = AppIconShortcutStatisticsManager.getAppStartupAnimSpeedIndex(Settings.Secure.getString(mContext.getContentResolver(), "setting_app_startup_anim_speed"));
        String animSpeedState = AppIconShortcutStatisticsManager.getAppStartupAnimSpeedStatusText(mContext, animCurrentIndex);
        // 当前刻度
        params.put(KEY_APP_STARTUP_ANIM_SPEED, animSpeedState);
        mStatistics.onEvent(KEY_APP_STARTUP_ANIM_SPEED, params, false);
    }

    // 上报桌面应用总数和各个规格的ICON数
    public void statsAllAppsCount() {
        Launcher launcher = (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            LogUtils.d(TAG, "statsAllAppsCount, mLauncher = null");
            return;
        }
        LauncherModel colorLauncherModel = launcher.getModel();
        if (colorLauncherModel == null) {
            LogUtils.d(TAG, "statsAllAppsCount, colorLauncherModel = null");
            return;
        }
        AllAppsList appsList = colorLauncherModel.mBgAllAppsList;

        if (appsList == null) {
            LogUtils.d(TAG, "statsAllAppsCount, appsList = null");
            return;
        }
        int appNum = appsList.data.size();
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_ALL_APP_COUNT, Integer.toString(appNum));
        mStatistics.onEvent(KEY_ALL_APP_COUNT, params, false);

        // 添加1x1   1x2  2x1  2x2  4个系列的统计
        AtomicInteger numCell2 = new AtomicInteger();
        AtomicInteger numCell3 = new AtomicInteger();
        AtomicInteger numCell4 = new AtomicInteger();
        AtomicInteger numCell5 = new AtomicInteger();
        launcher.getModel().mBgDataModel.forAllWorkspaceItemInfos(android.os.Process.myUserHandle(), item -> {
            int itemType = item.itemType;

            if (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION || itemType == 225) {
                // Counter names do not follow the span: numCell2 counts 1x2, numCell3 counts 2x1,
                // numCell4 counts 1x1 and numCell5 counts 2x2. An icon 2 wide and 1 tall therefore
                // adds to 2x1_count. Any other span is not counted.
                if (item.getSpanX() == 1 && item.getSpanY() == 2) {
                    numCell2.getAndIncrement();
                } else if (item.getSpanX() == 2 && item.getSpanY() == 1) {
                    numCell3.getAndIncrement();
                } else if (item.getSpanX() == 2 && item.getSpanY() == 2) {
                    numCell5.getAndIncrement();
                } else if (item.getSpanX() == 1 && item.getSpanY() == 1) {
                    numCell4.getAndIncrement();
                }
            }
        });
        HashMap<String, String> params2 = new HashMap<>();

        params2.put("2x2_count", String.valueOf(numCell5.get()));
        params2.put("2x1_count", String.valueOf(numCell3.get()));
        params2.put("1x2_count", String.valueOf(numCell2.get()));
        params2.put("1x1_count", String.valueOf(numCell4.get()));
        mStatistics.onEvent("app_size_info", params2, false);
    }

    //统计轮询遍历桌面，检测丢失应用次数
    public void statsAppLostDetect(String packagename, String reason, UserHandle user) {
        // user must be non-null because its identifier is read; the package name and reason are
        // sent as given.
        Map<String, String> params = new HashMap<>();

        params.put(KEY_APP_LOST_REASON, reason);
        params.put(KEY_APP_PACKAGE, packagename);
        params.put(KEY_APP_USER, String.valueOf(user.getIdentifier()));
        mStatistics.onEvent("app_lost_detect", params, false);
    }

    public void statsIconFallenComplete(){

        Map<String, String> params = new HashMap<>();

        mStatistics.onEvent("event_icon_fallen_complete", params, true);
    }

    public void statsIconFallenSwitch(){
        if (mContext == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // String concatenation with the boolean gives "true" or "false", and the fragment's
        // default is used when the preference is unset.
        String switchState = "" + LauncherSharedPrefs.getBoolean(mContext, "sp_key_icon_fallen_switch",
                LauncherIconFallenFragment.ICON_FALLEN_DEFAULT_VALUE);

        params.put(KEY_EVENT_ICON_FALLEN_SWITCH, switchState);

        mStatistics.onEvent("event_icon_fallen_switch", params, false);

    }

    public void statsDrawerLayoutColumns() {
        Map<String, String> params = new HashMap<>();
        // Reports the drawer column count stored in preferences; onDailyStatsUpdated calls this
        // only when column switching is supported.
        int columns = LauncherSettingsUtils.getDrawerColumnsFromPrefs(mContext);
        params.put(KEY_DRAWER_LAYOUT_COLUMNS, String.valueOf(columns));
        mStatistics.onEvent(EVENT_DRAWER_LAYOUT_COLUMNS, params, false);
    }

    public void statsClickAppInfo(String packageName, String downloadReleaseType) {
        // The package goes out unhashed, with the download release type as the click_from value.
        Map<String, String> params = new HashMap<>();
        params.put("packageName", packageName);
        params.put("click_from", downloadReleaseType);

        mStatistics.onEvent("click_shortcut_info", params, true);
    }

    public void statsShortcutSetting(String packageName, boolean enable) {
        Map<String, String> params = KeyValueMapFactory.createMap("packageName", packageName);
        // Records the shortcut setting state as "yes" or "no" for the given package.
        params.put(KEY_ENABLE_SHORTCUT, enable ? VALUE_YES : VALUE_NO);
        mStatistics.onEvent("shortcut_setting", params, false);
    }

    public void statsIconShimmer(String packageName) {
        // Sends one icon_flash event per call with the package name unhashed.
        Map<String, String> params = KeyValueMapFactory.createMap("packageName", packageName);
        mStatistics.onEvent("icon_flash", params, true);
    }
}
