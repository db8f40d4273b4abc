/*
 * Gathers launcher statistics about widgets, cards, desktop shortcuts and search entry points and
 * sends them as String-to-String property maps through StatisticsHelper.onEvent, each with an
 * event name and a boolean flag. A lazily created singleton holds the application context and the
 * helper. Launcher code calls the stat* methods at the moment an action happens.
 * StatsDailyListener's onDailyStatsUpdated sends the once-a-day snapshots of placed items and
 * switch states. Exposure is deferred: statWidgetsAndCardsExposure cancels the runnables waiting
 * in a static queue and schedules a new check one second later on the utility executor's handler,
 * and that check re-reads page and state before it reports. Item details start in
 * getPropByItemInfo, and getMessageAboutCard or getMessageAboutWidget rename its keys and add
 * position and package.
 */
package com.android.statistics;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.common.LauncherApplication;
import com.android.common.config.ConfigLogUtils;
import com.android.common.config.ConfigLogger;
import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.LauncherUtil;
import com.android.launcher.Launcher;
import com.android.launcher.bottomsearch.BottomSearchBoxContainerView;
import com.android.launcher.bottomsearch.BottomSearchCompat;
import com.android.launcher.bottomsearch.BottomSearchDecoupleFeature;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.download.KeyValueMapFactory;
import com.android.launcher.model.BgDataModelHelper;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DropTarget;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.PendingAddItemInfo;
import com.android.launcher3.Workspace;
import com.android.launcher3.card.IAreaWidget;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.card.PendingAddCardInfo;
import com.android.launcher3.card.groupcard.GroupCardView;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.search.BreenoIndicatorConfigSettingManager;
import com.android.launcher3.search.IndicatorEntry;
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.card.config.domain.model.CardConfigInfo;
import com.oplus.card.manager.domain.CardManager;
import com.oplus.launchercommon.statistics.StatisticsHelper;
import com.oplus.launchercommon.statistics.StatsDailyListener;
import com.oplus.splitscreen.OplusAmEncryptionUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StatsDailyListener so the statistics helper can drive the daily reports. Apart from
 * the context and the helper, the only mutable instance state is the indicator exposure counter
 * and one timestamp field.
 */
public class WidgetCardStatisticsManager implements StatsDailyListener {

    private static final String TAG = "WidgetCardStatisticsManager";

    /**
     * Property keys for the cell column and row in the search widget location events. The screen
     * goes under SCREEN_ID as a raw screen id, not a page index.
     */
    private static final String X = "location_x";
    private static final String Y = "location_Y";

    /**
     * Keys shared by exposure and click maps. getMessageAboutCard and getMessageAboutWidget move
     * getPropByItemInfo's type and size entries under component_type and component_size. The name
     * and id entries already use these keys.
     */
    private static final String KEY_COMPONENT_NAME = "component_name";
    private static final String KEY_COMPONENT_ID = "component_id";
    private static final String KEY_COMPONENT_TYPE = "component_type";
    public static final String KEY_CARD_ID = "card_id";
    private static final String KEY_REMOVE_TYPE = "remove_type";
    public static final int KEY_STATS_CARD_CLICK = 1;
    public static final int KEY_STATS_CARD_REMOVE = 2;
    private static final String KEY_MOVE_BEFORE = "move_before";
    private static final String KEY_MOVE_END = "move_end";
    private static final String KEY_MOVE_WIDGET_OR_CARD_TO_OTHER = "move_widget_or_card_to_other";
    private static final String KEY_MOVE_WIDGET_OR_CARD_IN_CURRENT = "move_widget_or_card_in_current";
    private static final String KEY_CARD_COUNT = "card_count";
    private static final String KEY_CARD_TYPE = "theme_card_type";
    private static final String KEY_OPERATE = "operate";
    private static final String KEY_OPERATE_TYPE = "operate";
    private static final String KEY_SOURCE = "source";
    /**
     * When the caller supplies no area text, statsBottomSearchBoxClicked substitutes one of these
     * two values, depending on whether a click object was given.
     */
    private static final String KEY_CLICK_AREA = "bottom_search_click_area";
    private static final String KEY_CLICK_AREA_VALUE_OPEN_SEARCH = "bottom_search_click_open_search";
    private static final String KEY_CLICK_AREA_VALUE_OPEN_SHORTCUT = "bottom_search_click_open_shortcut";
    private static final String KEY_TARGET_PACKAGE_CLICK_WIDGET = "target_package";
    private static final String KEY_SHORTCUT_TITLE_CLICK_WIDGET = "shortcut_title";
    private static final String KEY_WIDGET_PROVIDER_CLICK_WIDGET = "widget_provider";

    private static final String KEY_COMPONENT_SIZE = "component_size";
    private static final String KEY_COMPONENT_POSE = "component_pose";
    private static final String KEY_SHORTCUT_ITEM = "shortcut_item";


    /**
     * 卡片大小上限 80kb
     */
    public static final int SIZE_LIMIT = 80 * 1024;

    public static final int SIZE_FORE = 4;

    /**
     * In pending_card events the action key (click or long_click) holds the target (card or pin).
     * package holds a package name, and card_list holds a JSON array text with one {size, name}
     * object.
     */
    private static final String KEY_PENDING_CARD_ACTION_CLICK = "click";
    private static final String KEY_PENDING_CARD_ACTION_LONG_CLICK = "long_click";
    private static final String KEY_PENDING_CARD_ACTION_PACKAGE = "package";
    private static final String KEY_PENDING_CARD_ACTION_CARD_LIST = "card_list";
    private static final String VALUE_PENDING_CARD_TARGET_CARD = "card";
    private static final String VALUE_PENDING_CARD_TARGET_PIN = "pin";


    /**
     * Keys of the daily current_widget_and_card_info event, each holding a JSON array as text.
     * card_list has the same text as KEY_PENDING_CARD_ACTION_CARD_LIST but belongs to a different
     * event.
     */
    private static final String KEY_CURRENT_WIDGET_LIST = "widget_list";
    private static final String KEY_CURRENT_CARD_LIST = "card_list";

    private static final String KEY_ENTER_EDIT_BTN_CLICK = "edit_btn_click";

    private static final String KEY_TYPE = "type";


    /**
     * Keys for the per-item JSON objects in the daily snapshot. KEY_WIDGET_TYPE has the same text
     * as KEY_TYPE, and KEY_WIDGET_COMPONENT_POSE the same as KEY_COMPONENT_POSE, so either
     * constant writes the same property.
     */
    private static final String KEY_WIDGET_NAME = "name";
    private static final String KEY_WIDGET_SINGLE_NAME = "widget_name";
    private static final String KEY_WIDGET_TYPE = "type";
    private static final String KEY_WIDGET_ID = "widget_id";
    private static final String KEY_WIDGET_ADD_TYPE = "add_type";
    private static final String KEY_WIDGET_PACKAGE = "widget_package";
    private static final String KEY_WIDGET_SIZE = "size";
    private static final String KEY_WIDGET_COMPONENT_POSE = "component_pose";
    private static final String KEY_BELONG_PAGE = "belong_page";
    private static final String KEY_DESTINATION_PAGE = "destination_page";
    private static final String KEY_WIDGET_COUNT = "widget_count";
    private static final String KEY_TIMESTAMP = "timestamp";

    private static final String KEY_WIDGET_OPTIMIZE_SWITCH_OPEN = "widget_optimize_switch_open";

    private static final String KEY_WIDGET_CONTROL_COMPONENT = "widget_control_component";

    /**
     * Values the caller passes to statsEnterEditBtnClick to say which edit-mode button was
     * pressed.
     */
    public static final String ENTER_EDIT_BTN_CLICK_WALLPAPER_BTN = "wallpaper_btn";
    public static final String ENTER_EDIT_BTN_CLICK_LAYOUT_BTN = "layout_btn";
    public static final String ENTER_EDIT_BTN_CLICK_CARD_BTN = "card_btn";
    public static final String ENTER_EDIT_BTN_CLICK_SET_BTN = "set_btn";
    public static final String ENTER_EDIT_BTN_CLICK_ADD_BTN = "add_btn";

    /**
     * The two source strings for bottom search events. Each of those events picks between them
     * with FeatureOption.isRLMDevice.
     */
    private static final String OPPO = "oppo";
    private static final String REALME = "realme";
    private static final String BOTTOM_SEARCH_BOX_SOURCE = "bottom_search_box_source";
    private static final String BOTTOM_SEARCH_BOX_JUMP = "bottom_search_box_jump";

    /**
     * Provider package compared with a widget's package to decide whether the extra browser-widget
     * events go out. That comparison is made only while AppFeatureUtils.isBrowserWidgetBuriedPoint
     * is true.
     */
    private static final String BROWSER_PACKAGE = "com.heytap.browser";


    /**
     * Operate codes that callers hand to statsPromptBeforeDelete and similar methods. They are
     * strings because every property map value here is a String.
     */
    public static final String CLICK_CANCEL = "1";
    public static final String CLICK_OUTSIDE_QUIT = "0";
    public static final String CLICK_COMPLETE = "2";
    public static final String CLICK_REMOVE_FROM_LAUNCHER_EDIT = "3";
    public static final String CLICK_REMOVE_FROM_SETTINGS = "4";
    public static final String LONG_CLICK_REMOVE_FROM_CARD = "5";
    public static final String CLICK_REMOVE_FAIL = "6";
    public static final String LONG_CLICK_REMOVE_FROM_UNINSTALL = "10";

    public static final String OPERATE_TYPE_CLICK = "1";
    public static final String OPERATE_TYPE_LONG_CLICK = "0";

    public static final String REMOVE_TYPE_EDIT = "0";
    public static final String REMOVE_TYPE_LONG_CLICK = "1";


    /**
     * Value of the type property in statsAddWidget: card for a PendingAddCardInfo, widget for any
     * other pending item.
     */
    private static final String TYPE_CARD = "card";
    private static final String TYPE_WIDGET = "widget";

    /**
     * getTypeByCardInfo returns this for theme cards before it consults the category. The category
     * mapping never outputs 5 (category 5 becomes 4), so a reported 5 always means a theme card.
     */
    public static final int KEY_CARD_CATEGORY_THEME = 5;



    /**
     * Source codes for how a card was added. statsCardOrWidgetChange writes the source it is given
     * under the source key.
     */
    public static final String SOURCE_CARD_CENTER = "0";

    public static final String SOURCE_SHORT_CUT = "1";
    public static final String SOURCE_THEME_STORE = "2";
    public static final String SOURCE_WIDGET_PAGE = "3";

    /**
     * Tells statsCardOrWidgetChange which extra keys to write. ADD writes component_pose and
     * source; any other value writes remove_type.
     */
    public static final int ADD = 1;
    public static final int DELETE = 2;

    /**
     * Values of the type property in move, move-failure and delete events: 1 card, 2 widget, 3
     * app.
     */
    public static final String ENUM_CARD = "1";
    public static final String ENUM_WIDGET = "2";
    public static final String ENUM_APP = "3";


    /**
     * Values callers pass to statShortcutExposureEvent to name the long-press menu entry that was
     * shown.
     */
    public static final String SHORTCUT_ITEM_EDIT = "edit";
    public static final String SHORTCUT_ITEM_CHANGE = "change";
    public static final String SHORTCUT_ITEM_REMOVE = "remove";
    public static final String SHORTCUT_ITEM_SETTING = "setting";


    /**
     * Numeric removal sources. They are separate from the string CLICK_REMOVE_* operate codes
     * above.
     */
    public static final int REMOVE_RESOURCE_FROM_LAUNCHER_EDIT = 1; 
    public static final int REMOVE_RESOURCE_FROM_SETTINGS = 2;
    public static final int REMOVE_RESOURCE_FROM_LONG_CLICK_CARD = 3;

    public static final int REMOVE_RESOURCE_FROM_UNINSTALL = 4;
    public static final String EXTRA_REMOVE_RESOURCE = "removeSource";

    private static final String KEY_IS_BOTTOM_WIDGET = "is_bottom_widget";

    /**
     * Keys of the card conversion events sent by statsCardConvertConfigAccept,
     * statsCardConvertStatus and statsCardRestartExitProcessStatus.
     */
    private static final String KEY_CARD_CONVERT_STRATEGY_IDS = "card_convert_strategy_ids";
    private static final String KEY_CARD_CONVERT_STRATEGY_ID = "card_convert_strategy_id";
    private static final String KEY_CARD_CONVERT_RESULT = "card_convert_result";
    private static final String KEY_CARD_CONVERT_FAIL_REASON = "card_convert_fail_reason";
    private static final String KEY_CARD_RESTART_EXIT_PROCESS_REASON = "card_restart_exit_process_reason";

    // 小布指示句相关配置： 开关状态
    private static final String KEY_INDICATOR_BREENO_ENTRY_SWITCH_STATUS = "key_indicator_breeno_entry_switch_status";

    // 小布指示句相关配置： 运营位曝光状态
    private static final String KEY_INDICATOR_BREENO_ENTRY_EXPOSURE_STATUS = "key_indicator_breeno_entry_exposure_status";


    //小布指示句相关配置： 配置数据
    private static final String KEY_INDICATOR_BREENO_ENTRY_REPORT_DATA = "key_indicator_breeno_entry_report_data";

    // 小布指示句相关配置： trackId
    private static final String KEY_INDICATOR_BREENO_ENTRY_TRACK_ID = "key_indicator_breeno_entry_track_id";

    // 首位指示句入口切换
    private static final String KEY_INDICATOR_ENTRY_MENU_STATUS = "key_indicator_entry_menu_status";
    private static final String KEY_SEARCH_ENTRY_SWITCH_STATUS = "key_search_entry_switch_status";
    private static final String KEY_SEARCH_ENTRY_CLICK_RESULT = "click_result";
    private static final String KEY_ENTER_EDIT_MODE_WAY = "key_enter_edit_mode_way";
    private static final String KEY_WIDGET_CONTROL_TOAST = "widget_control_toast";

    /**
     * Application context read once in the constructor. Several methods still check it for null
     * and return without reporting when it is null.
     */
    private final Context mContext;

    private static final String SEARCH_WIDGET_NAME = "search_widget_name";
    private static final String SEARCH_WIDGET_EXIST_STATE = "search_widget_exist_state";
    /**
     * Provider class names that isSearchWidgetNeedStats accepts, together with
     * FULL_SEARCH_WIDGET_PROVIDER_NAME. Matching is an exact equals on getClassName(), so a
     * subclass or renamed provider does not match.
     */
    private static final String SYSTEM_BROWSER_DEFAULT_SEARCH_WIDGET_PROVIDER_NAME =
            "com.android.browser.widget.DefaultSearchWidgetProvider";
    private static final String SYSTEM_BROWSER_NAVI_SEARCH_WIDGET_PROVIDER_NAME =
            "com.android.browser.widget.NaviSearchWidgetProvider";
    private static final String SYSTEM_BROWSER_OTHER_SEARCH_WIDGET_PROVIDER_NAME =
            "com.android.browser.widget.OtherEntranceSearchWidgetProvider";
    /**
     * volatile, so double-checked locking in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile WidgetCardStatisticsManager sInstance = null;
    /**
     * Receives every event. The boolean passed with each onEvent call comes straight from the call
     * site and is not interpreted here.
     */
    private final StatisticsHelper mStatistics;

    // 运营位曝光次数统计
    private AtomicInteger mIndicatorBreenoEntryExposureCount = new AtomicInteger(0);

    private long mLastClickSettingsTime;

    private static  final String FULL_SEARCH_WIDGET_PROVIDER_NAME =
            "com.heytap.quicksearchbox.ui.appwidgets.DesktopSearchWidgetProvider";
    /**
     * Key for a widget's raw screenId in the location events. Placeholder events write -1 under
     * it.
     */
    private static final String SCREEN_ID = "screen_id";

    // BottomSearch 相关配置： 是否有原生自定义search widget 以及被覆盖状态
    private static final String KEY_BOTTOM_SEARCH_WIDGET_EXISTED = "bottom_search_widget_existed";
    /**
     * Key for the override code reported by statsBottomSearchOverride.
     * KEY_BOTTOM_SEARCH_WIDGET_EXISTED carries whether bottom search is enabled.
     */
    private static final String KEY_BOTTOM_SEARCH_WIDGET_OVERRIDE = "bottom_search_widget_override";

    /**
     * Delayed exposure runnables posted on the utility handler. Entries are not removed when they
     * run, only when statWidgetsAndCardsExposure drains the queue (removing each from the handler)
     * or when cleanRunnableQueue empties it. A runnable already posted stays on the handler after
     * cleanRunnableQueue. The queue is static and shared by all callers.
     */
    private static final Queue<Runnable> RUNNABLE_QUEUE = new LinkedList<>();

    /**
     * The first null check skips the lock once the instance exists. The second check inside the
     * lock stops two threads that both saw null from building two instances.
     */
    public static WidgetCardStatisticsManager getInstance() {
        if (sInstance == null) {
            synchronized (WidgetCardStatisticsManager.class) {
                if (sInstance == null) {
                    sInstance = new WidgetCardStatisticsManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private so getInstance is the only way to obtain an instance. The context and helper are
     * read once and stay fixed in final fields.
     */
    private WidgetCardStatisticsManager() {
        mContext = LauncherApplication.getAppContext();
        mStatistics = StatisticsHelper.getInstance(mContext);
    }

    /**
     * Returns the package of the item's target component, or an empty string when the item or its
     * component is null. Callers can put the result into a map without a null check.
     */
    private static String getPkgNameByItemInfo(ItemInfo itemInfo) {
        if (itemInfo == null) return "";
        ComponentName componentName = itemInfo.getTargetComponent();
        return (componentName != null) ? componentName.getPackageName() : "";
    }

    /**
     * Returns the provider's package, or an empty string for a null widget or provider name.
     */
    private static String getWidgetPkgByItemInfo(LauncherAppWidgetInfo widget) {
        if (widget == null || widget.providerName == null) return "";
        return widget.providerName.getPackageName();
    }

    /**
     * Returns the provider's class name, or an empty string for a null widget or provider name.
     * The browser events use it as their app_name.
     */
    private static String getWidgetClassByItemInfo(LauncherAppWidgetInfo widget) {
        if (widget == null || widget.providerName == null) return "";
        return widget.providerName.getClassName();
    }

    /**
     * Returns the stored provider label, or an empty string when the widget or its providerInfo is
     * null.
     */
    private static String getWidgetNameByItemInfo(LauncherAppWidgetInfo widget) {
        if (widget == null || widget.providerInfo == null) return "";
        return widget.providerInfo.label;
    }

    /**
     * Formats the span as columns_rows: a card 4 wide and 2 high gives 4_2. A null item gives an
     * empty string.
     */
    private String getCardSizeByItemInfo(ItemInfo idfo) {
        if (idfo == null) return "";
        return idfo.getSpanX() + "_" + idfo.getSpanY();
    }

    /**
     * 获取位置信息 + 页码
     */
    private String getPositionByItemInfo(ItemInfo itemInfo) {
        // Builds pageIndex|cellX_cellY, for example 2|1_3 for cell (1,3) on the page at index 2.
        // The page index comes from the workspace lookup of itemInfo.screenId. A missing launcher
        // activity, workspace, app state or model helper gives an empty string, and itemInfo must
        // be non-null.
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) return "";
        Workspace mWorkspace = launcher.getWorkspace();
        if (mWorkspace == null) return "";
        LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
        if (appState == null) return "";
        BgDataModelHelper dataModelHelper = appState.getModel().mBgDataModel.mBgDataModelHelper;
        if (dataModelHelper == null) return "";
        int pageNum = mWorkspace.getPageIndexForScreenId(itemInfo.screenId);
        return pageNum + "|" + itemInfo.getCellX() + "_" + itemInfo.getCellY();
    }

    /**
     * Maps a card to the type number in its events: null gives -1 and a theme card gives 5
     * whatever its category. Otherwise category 1 gives 2, 2 gives 1, 5 gives 4, 100 gives 3, and
     * anything else gives 7. For example, a non-theme card of category 2 reports type 1.
     */
    private int getTypeByCardInfo(LauncherCardInfo cardInfo) {
        if (cardInfo == null) {
            return -1;
        }
        if (cardInfo.isThemeCard) {
            return KEY_CARD_CATEGORY_THEME;
        }
        int type = 0;
        switch (cardInfo.mCategory) {
            case 1:
                type = 2;
                break;
            case 2:
                type = 1;
                break;
            case 5:
                type = 4;
                break;
            case 100:
                type = 3;
                break;
            default:
                type = 7;
                break;
        }
        return type;
    }

    /**
     * Schedules the exposure check for one second later. It does so only while the stable state is
     * NORMAL or SPRING_LOADED; in any other state nothing is scheduled.
     */
    private void statExposureEvent() {
        if (mContext == null) {
            return;
        }
        // getInstance, unlike getInstanceNoCreate used elsewhere, does not return null, so the
        // model is read directly.
        BgDataModel bgDataModel = LauncherAppState.getInstance(mContext).getModel().mBgDataModel;
        final Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            return;
        }
        final Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            LogUtils.e(TAG, "statExposureEvent,workspace is null,return!!!");
            return;
        }
        BgDataModelHelper dataModelHelper = bgDataModel.mBgDataModelHelper;
        // Captures the page now so the delayed run can tell whether the user has scrolled since.
        int currentPage = workspace.mCurrentPage;
        LauncherState currentState = launcher.getStateManager().getCurrentStableState();
        if (currentState == LauncherState.NORMAL || currentState == LauncherState.SPRING_LOADED) {
            // 延时1s做曝光操作
            Runnable runnable = () -> exposeShortcutsOnPage(launcher, currentPage);
            // The runnable is queued before it is posted, so a later statWidgetsAndCardsExposure
            // can find it and cancel it with removeCallbacks.
            RUNNABLE_QUEUE.add(runnable);
            OplusExecutors.INSTANCE.getUTILS_EXECUTOR().getHandler().postDelayed(runnable, 1 * 1000);
        }
    }

    /**
     * Runs on the utility handler after the delay. It reports nothing unless the page is the one
     * captured, the launcher has been resumed, and the stable state is now exactly NORMAL.
     * SPRING_LOADED at scheduling time is not enough at this point. It then sends
     * shortcut_exposure for desktop shortcuts on the current screen and checks every visible page
     * for widgets and cards.
     */
    private void exposeShortcutsOnPage(Launcher launcher, int currentPage) {
        if (launcher == null) {
            return;
        }
        OplusWorkspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        // mCurrentPage的判断是为了确保延时一定时间后，workspace.mCurrentPage没有发生变化
        if (currentPage != workspace.mCurrentPage ||
                !launcher.hasBeenResumed() ||
                launcher.getStateManager().getCurrentStableState() != LauncherState.NORMAL) {
            return;
        }
        LauncherAppState launcherAppState = LauncherAppState.getInstanceNoCreate();
        if (launcherAppState == null) {
            return;
        }
        List<ItemInfo> itemInfoList = launcherAppState.getModel().mBgDataModel.workspaceItems;
        // Converts the current page index back to a screen id, because model items store screen
        // ids, not page indexes.
        int screenId = workspace.getScreenIdForPageIndex(workspace.mCurrentPage);
        for (ItemInfo itemInfo : itemInfoList) {
            // 只统计桌面(container -100)上 itemType 为 1 的图标
            if (itemInfo.screenId != screenId || itemInfo.container != LauncherSettings.Favorites.CONTAINER_DESKTOP || itemInfo.itemType != LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT) {
                continue;
            }
            // Properties for the icon come from the shortcut statistics manager. An empty map
            // means there is nothing to report for this icon.
            Map<String, String> properties = AppIconShortcutStatisticsManager.getInstance().getShortcutPropByItemInfo(itemInfo);
            if (properties.isEmpty()) {
                continue;
            }
            // Moves the shortcut helper's app_name, id and shortcut_type entries under the
            // component_* keys that widget and card exposure use. Map.remove returns null for a
            // missing key, and that null is written as an empty string.
            String exposureName = properties.remove("app_name");
            String exposureID = properties.remove("id");
            String exposureType = properties.remove("shortcut_type");
            properties.put(KEY_COMPONENT_NAME, exposureName == null ? "" : exposureName);
            properties.put(KEY_COMPONENT_ID, exposureID == null ? "" : exposureID);
            properties.put(KEY_COMPONENT_TYPE, exposureType == null ? "" : exposureType);
            mStatistics.onEvent("shortcut_exposure", properties, true);
        }
        // Page shortcuts come only from the current page, but widgets and cards are checked on
        // every page the workspace counts as visible.
        workspace.forEachVisiblePage(child -> statWidgetAndCardExposureInLayout(child));
    }

    /**
     * Sends card_or_widget_exposure for each widget (area type 1) on one page. It does the same
     * for each card (area type 2) unless light-OS card disabling is on. Widget views are cast to
     * LauncherAppWidgetHostView and card views to LauncherCardView, so the area lists must hold
     * those types. A null item or a null detail map skips only that entry.
     */
    private void statWidgetAndCardExposureInLayout(View child) {
        // A null child casts to null, which the next check catches. A child that is not a
        // CellLayout throws ClassCastException.
        CellLayout cellLayout = (CellLayout) child;
        if (cellLayout == null) {
            return;
        }
        // 1: widget
        List<IAreaWidget> widgetList = cellLayout.getAreaWidgets(1);
        if (widgetList !=null) {
            for (IAreaWidget iAreaWidget : widgetList) {
                LauncherAppWidgetHostView appWidgetHostView = (LauncherAppWidgetHostView) iAreaWidget;
                LauncherAppWidgetInfo info = appWidgetHostView.getItemInfo();
                if (info == null) {
                    continue;
                }
                Map<String, String> widgetMap = getMessageAboutWidget(info);
                if (widgetMap == null) {
                    continue;
                }
                // Prefers the live provider label, loaded through the package manager. It falls
                // back to the stored label when the host view has no provider info.
                AppWidgetProviderInfo componentFromWidget = appWidgetHostView.getAppWidgetInfo();
                String name = "";
                if (componentFromWidget != null) {
                    name = componentFromWidget.loadLabel(mContext.getPackageManager());
                } else {
                    name = getWidgetNameByItemInfo(info);
                }
                widgetMap.put(KEY_COMPONENT_NAME, name);
                mStatistics.onEvent("card_or_widget_exposure", widgetMap, true);
            }
        }
        // Widgets on this page have already been reported; only cards are skipped when this
        // returns.
        if (AppFeatureUtils.INSTANCE.isLightOSDisableCard()) {
            return;
        }
        // 2: 卡片
        List<IAreaWidget> cardList = cellLayout.getAreaWidgets(2);
        if (cardList != null) {
            for (IAreaWidget iAreaWidget : cardList) {
                LauncherCardView cardView = (LauncherCardView) iAreaWidget;
                LauncherCardInfo info = cardView.getItemInfo();

                if (info == null) {
                    continue;
                }
                Map<String, String> cardMap = getMessageAboutCard(info);
                if (cardMap == null) {
                    continue;
                }
                mStatistics.onEvent("card_or_widget_exposure", cardMap, true);
                // Besides the shared exposure event, a group card gets its location refreshed and
                // its own exposure started.
                if (iAreaWidget instanceof GroupCardView) {
                    GroupCardView groupCardView = (GroupCardView) iAreaWidget;
                    groupCardView.setCurrentLocationIfNeeded();
                    groupCardView.startGroupCardExposure();
                }
            }
        }
    }

    /**
     * Empties the queue only. It does not call removeCallbacks, so runnables already posted still
     * run when due.
     */
    public void cleanRunnableQueue() {
        if(!RUNNABLE_QUEUE.isEmpty()) {
            RUNNABLE_QUEUE.clear();
        }
    }

    /**
     * Static because it uses no instance state. It starts exposure of the first group card on the
     * page only, after setting its location to the page index of the layout's screen. Unlike
     * statWidgetAndCardExposureInLayout, it sends no card_or_widget_exposure event.
     */
    private static void exposeGroupCardsInLayout(OplusWorkspace workspace, View child) {
        CellLayout cellLayout = (CellLayout) child;
        if (cellLayout == null) {
            return;
        }
        // 2: 卡片，只处理第一个组合卡片
        List<IAreaWidget> cardList = cellLayout.getAreaWidgets(2);
        if (cardList != null) {
            for (IAreaWidget iAreaWidget : cardList) {
                if (iAreaWidget instanceof GroupCardView) {
                    GroupCardView groupCardView = (GroupCardView) iAreaWidget;
                    groupCardView.setCurrentLocation(workspace.getPageIndexForScreenId(cellLayout.getScreenId()));
                    groupCardView.startGroupCardExposure();
                    break;
                }
            }
        }
    }

    /**
     * Builds the common item properties component_name, component_id, type and size in a fresh,
     * mutable map that callers rename keys in and add to. Cards use their title, mCardType and
     * getTypeByCardInfo. Widgets use the provider label, the text "null" when providerInfo is
     * missing, and itemType. Any other item, or null, returns an empty map, which every caller
     * treats as nothing to report.
     */
    private Map<String, String> getPropByItemInfo(ItemInfo itemInfo) {
        Map<String, String> property = new HashMap<>();
        if (itemInfo == null) return property;
        ComponentName componentName = itemInfo.getTargetComponent();

        if (itemInfo instanceof LauncherCardInfo) {
            LauncherCardInfo cardInfo = (LauncherCardInfo) itemInfo;
            // String.valueOf turns a null title into the text null rather than failing.
            property.put(KEY_COMPONENT_NAME, String.valueOf(itemInfo.title));
            property.put(KEY_COMPONENT_ID, String.valueOf(cardInfo.mCardType));
            property.put(KEY_TYPE, String.valueOf(getTypeByCardInfo(cardInfo)));
        } else if (itemInfo instanceof LauncherAppWidgetInfo) {
            LauncherAppWidgetInfo widgetInfo = ((LauncherAppWidgetInfo) itemInfo);
            // Hashes the target component's class name through getPackageNameHash. The hash of an
            // empty string is used when there is no component.
            String encryptId = OplusAmEncryptionUtils.getPackageNameHash((componentName == null) ? "" : componentName.getClassName());
            AppWidgetProviderInfo appWidgetProviderInfo = widgetInfo.providerInfo;
            property.put(KEY_COMPONENT_NAME, String.valueOf(appWidgetProviderInfo == null ? "null" : appWidgetProviderInfo.label));
            property.put(KEY_COMPONENT_ID, encryptId);
            property.put(KEY_TYPE, String.valueOf(widgetInfo.itemType));
        } else {
            return property;
        }
        property.put(KEY_WIDGET_SIZE, getCardSizeByItemInfo(itemInfo));
        return property;
    }

    /**
     * Returns null when the launcher activity or context is missing, info is null, or
     * getPropByItemInfo gave nothing. Otherwise it returns that map with type and size moved to
     * component_type and component_size, plus component_pose. Example: a 2x2 card at cell (0,1) on
     * page index 1 ends with component_size 2_2 and component_pose 1|0_1.
     */
    public Map<String, String> getMessageAboutCard(LauncherCardInfo info) {
        Map<String, String> cardMap = null;
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher != null && mContext != null) {
            cardMap = new HashMap<>();
            LauncherCardInfo cardInfo = info;
            if (cardInfo == null) {
                return null;
            }
            cardMap = getPropByItemInfo(cardInfo);
            if (cardMap.isEmpty()) {
                return null;
            }
            cardMap.put(KEY_COMPONENT_POSE, getPositionByItemInfo(cardInfo));

            // The renamed keys are removed first, so the map sent carries only the component_*
            // names.
            String type = cardMap.remove(KEY_TYPE);
            String size = cardMap.remove(KEY_WIDGET_SIZE);
            cardMap.put(KEY_COMPONENT_TYPE, type == null ? "" : type);
            cardMap.put(KEY_COMPONENT_SIZE, size);
            if (LogUtils.isLoggableDebug()) {
                StringBuilder stringBuilder = new StringBuilder("statCardClickEvent");
                for (String key : cardMap.keySet()) {
                    stringBuilder.append(key).append(" = ").append(cardMap.get(key)).append(", ");
                }
                LogUtils.d(TAG, stringBuilder);
            }
        }
        return cardMap;
    }

    /**
     * Builds a widget-style map for the bottom search container's own widget. component_pose is
     * page index|number of workspace screens, for example 0|3 for page 0 of three screens.
     * component_id is the raw appWidgetId and widget_package is a hash of the provider package.
     * Without a launcher activity or context it returns null. Without a widget it returns an
     * empty, non-null map, and a missing workspace gives null.
     */
    public Map<String, String> getMessageAboutBottomSearch(BottomSearchBoxContainerView bottomSearchView) {
        Map<String, String> widgetMap = null;
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher != null && mContext != null) {
            StringBuilder sizeBuilder = new StringBuilder();
            StringBuilder poseBuilder = new StringBuilder();
            widgetMap = new HashMap<>();

            Workspace mWorkspace = launcher.getWorkspace();
            if (mWorkspace == null) {
                LogUtils.e(TAG, "getMessageAboutWidget,workspace is null,return!!!");
                return null;
            }

            // getInstance creates the app state if needed, so the model helper is read without a
            // null check on the app state.
            BgDataModelHelper dataModelHelper = LauncherAppState.getInstance(mContext).getModel().mBgDataModel.mBgDataModelHelper;

            LauncherAppWidgetInfo widget = null;
            if (bottomSearchView != null) {
                widget = bottomSearchView.getAppWidgetInfo();
            }
            if (widget != null) {
                String pkgName = getWidgetPkgByItemInfo(widget);
                String encryptId = OplusAmEncryptionUtils.getPackageNameHash(pkgName);

                sizeBuilder.append(widget.getSpanX()).append('_').append(widget.getSpanY());
                poseBuilder.append(mWorkspace.getPageIndexForScreenId(widget.screenId))
                        .append('|')
                        .append(dataModelHelper.workspaceScreens.size());

                widgetMap.put(KEY_COMPONENT_TYPE, ENUM_WIDGET);
                widgetMap.put(KEY_COMPONENT_ID, String.valueOf(widget.appWidgetId));
                widgetMap.put(KEY_COMPONENT_NAME, getWidgetNameByItemInfo(widget));
                widgetMap.put(KEY_COMPONENT_SIZE, sizeBuilder.toString());
                widgetMap.put(KEY_COMPONENT_POSE, poseBuilder.toString());
                widgetMap.put(KEY_WIDGET_PACKAGE, encryptId);
                // widget_name holds the application label of the provider's package, looked up
                // with the application context.
                widgetMap.put(KEY_WIDGET_SINGLE_NAME, LauncherUtil.getApplicationLabelByPackageName(LauncherApplication.getAppContext(), pkgName));

                if (LogUtils.isLoggableDebug()) {
                    StringBuilder stringBuilder = new StringBuilder("statWidgetClickEvent:");
                    for (String key : widgetMap.keySet()) {
                        stringBuilder.append(key).append(" = ").append(widgetMap.get(key)).append(", ");
                    }
                    LogUtils.d(TAG, stringBuilder);
                }
            }
        }
        return widgetMap;
    }

    /**
     * Follows getMessageAboutCard's flow for widgets and adds widget_package, the hash of the
     * provider package. Unlike the card variant, a missing type or size is written as an empty
     * string.
     */
    public Map<String, String> getMessageAboutWidget(LauncherAppWidgetInfo info) {
        Map<String, String> widgetMap = null;
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher != null && mContext != null) {
            widgetMap = new HashMap<>();
            LauncherAppWidgetInfo appWidgetInfo = info;
            if (appWidgetInfo == null) {
                return null;
            }
            widgetMap = getPropByItemInfo(appWidgetInfo);
            if (widgetMap.isEmpty()) {
                return null;
            }
            widgetMap.put(KEY_COMPONENT_POSE, getPositionByItemInfo(appWidgetInfo));
            widgetMap.put(KEY_WIDGET_PACKAGE, OplusAmEncryptionUtils.getPackageNameHash(getWidgetPkgByItemInfo(appWidgetInfo)));

            String type = widgetMap.remove(KEY_TYPE);
            String size = widgetMap.remove(KEY_WIDGET_SIZE);
            widgetMap.put(KEY_COMPONENT_TYPE, type == null ? "" : type);
            widgetMap.put(KEY_COMPONENT_SIZE, size == null ? "" : size);
            if (LogUtils.isLoggableDebug()) {
                StringBuilder stringBuilder = new StringBuilder("statWidgetClickEvent:");
                for (String key : widgetMap.keySet()) {
                    stringBuilder.append(key).append(" = ").append(widgetMap.get(key)).append(", ");
                }
                LogUtils.d(TAG, stringBuilder);
            }
        }
        return widgetMap;
    }

    /**
     * Starts group card exposure on the visible pages at once, without the one-second delay of
     * statExposureEvent. It stops unless the stable state is NORMAL or SPRING_LOADED. It then also
     * needs the launcher resumed and the state exactly NORMAL. Each early exit is logged as a
     * warning.
     */
    public void statBreenoExposureEvent() {
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            LogUtils.w(TAG, "statBreenoExposureEvent mLauncher is null.");
            return;
        }
        OplusWorkspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            LogUtils.w(TAG, "statBreenoExposureEvent ws is null.");
            return;
        }
        int currentPage = workspace.mCurrentPage;
        LauncherState currentState = launcher.getStateManager().getCurrentStableState();
        if (currentState != LauncherState.NORMAL && currentState != LauncherState.SPRING_LOADED) {
            LogUtils.w(TAG, "statBreenoExposureEvent currentState is not normal or spring loading.");
            return;
        }
        if (currentPage == workspace.mCurrentPage && launcher.hasBeenResumed()
                && launcher.getStateManager().getCurrentStableState() == LauncherState.NORMAL) {
            workspace.forEachVisiblePage(child -> exposeGroupCardsInLayout(workspace, child));
            return;
        }
        LogUtils.w(TAG, "statBreenoExposureEvent some condition do not match");
    }

    /**
     * Sends click_card_widget_info for a card. It adds theme_card_type ("true" or "false") and the
     * operate code to the getMessageAboutCard map. card must be non-null. Nothing is sent when the
     * view has no info or the map is null.
     */
    public void statCardClickEvent(LauncherCardView card, String operate) {
        final LauncherCardInfo info = card.getItemInfo();
        if (info == null) {
            return;
        }
        final Map<String, String> cardMap = getMessageAboutCard(info);
        if (cardMap == null) {
            return;
        }
        cardMap.put(KEY_CARD_TYPE, String.valueOf(info.isThemeCard));
        cardMap.put(KEY_OPERATE, operate);
        mStatistics.onEvent("click_card_widget_info", cardMap, true);
    }

    /**
     * Only counts here. statsIndicatorBreenoEntryExposureStatus reports the total in the daily run
     * and resets it. The AtomicInteger keeps increments from different threads from being lost.
     */
    public void statIndicatorBreenoEntryExposure() {
        mIndicatorBreenoEntryExposureCount.getAndIncrement();
    }

    /**
     * Widget counterpart of statCardClickEvent: the getMessageAboutWidget map plus the operate
     * code, with no theme flag. widget must be non-null.
     */
    public void statWidgetClickEvent(CustomLauncherAppWidgetHostView widget, String opt) {
        final LauncherAppWidgetInfo info;
        info = widget.getItemInfo();
        if (info == null) {
            return;
        }
        final Map<String, String> widgetMap = getMessageAboutWidget(info);
        if (widgetMap == null) {
            return;
        }
        widgetMap.put(KEY_OPERATE, opt);

        mStatistics.onEvent("click_card_widget_info", widgetMap, true);
    }

    /**
     * Routes a generic click to the widget or card reporter with operate "0". A view that is
     * neither sends nothing.
     */
    public void statClickEvent(View v) {
        if (v instanceof CustomLauncherAppWidgetHostView) {
            statWidgetClickEvent((CustomLauncherAppWidgetHostView) v, "0");
        }
        if (v instanceof LauncherCardView) {
            statCardClickEvent((LauncherCardView) v, "0");
        }
    }

    /**
     * Entry point for exposure. It first drains RUNNABLE_QUEUE into Handler.removeCallbacks, so
     * quick repeated calls such as fast page flips leave only the newest delayed check. It then
     * schedules a new check through statExposureEvent when the launcher activity exists.
     */
    public void statWidgetsAndCardsExposure() {
        while (!RUNNABLE_QUEUE.isEmpty()) {
            OplusExecutors.INSTANCE.getUTILS_EXECUTOR().getHandler().removeCallbacks(RUNNABLE_QUEUE.remove());
        }
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            return;
        }
        statExposureEvent();
    }

    /**
     * Sends remove_widget_from_workspace with the plain package and the stored label. A null info
     * gives empty strings. For the browser package with the feature flag on, the browser removal
     * event is sent first.
     */
    public void statsRemoveWidgetFromWorkspace(LauncherAppWidgetInfo info) {
        Map<String, String> removeWidgetMap = new HashMap<>();

        String pkgName = getWidgetPkgByItemInfo(info);
        removeWidgetMap.put("packageName", pkgName);

        if (AppFeatureUtils.INSTANCE.isBrowserWidgetBuriedPoint() && BROWSER_PACKAGE.equals(pkgName)) {
            statsRemoveBrowserWidgetFromWorkspace(info);
        }

        String name = getWidgetNameByItemInfo(info);
        removeWidgetMap.put("app_name", name);
        mStatistics.onEvent("remove_widget_from_workspace", removeWidgetMap, true);
    }

    /** Reports how a reinstall of the app advice card ended. */
    public void statsAdviceReinstall(int reInstallType, boolean success, String reason,
            LauncherAppWidgetInfo info) {
        // Numbers and the boolean are stored as their String.valueOf text, for example true
        // becomes "true". A null reason or info becomes an empty string, so the map never holds
        // null.
        Map<String, String> map = new HashMap<>();
        map.put("reinstall_type", String.valueOf(reInstallType));
        map.put("result", String.valueOf(success));
        map.put("reason", reason == null ? "" : reason);
        map.put("packageName", info == null ? "" : getWidgetPkgByItemInfo(info));
        mStatistics.onEvent("app_advice_reinstall", map, true);
    }

    /** Reports a reinstall of the app advice card that ended in an unusual state. */
    public void statsAdviceReinstallExceptionalCase(int reInstallType, int reInstallResult,
            String reason, LauncherAppWidgetInfo info) {
        // Same layout as statsAdviceReinstall, except the numeric result code goes under
        // reinstall_result and the event name differs.
        Map<String, String> map = new HashMap<>();
        map.put("reinstall_type", String.valueOf(reInstallType));
        map.put("reinstall_result", String.valueOf(reInstallResult));
        map.put("reason", reason == null ? "" : reason);
        map.put("packageName", info == null ? "" : getWidgetPkgByItemInfo(info));
        mStatistics.onEvent("app_advice_reinstall_exceptional", map, true);
    }

    /**
     * Sends no properties; the event name alone records the move in preview mode.
     */
    public void statsMoveWidgetToCurPageInPreviewMode() {
        Map<String, String> moveWidgetMap = new HashMap<>();
        mStatistics.onEvent("move_widget_to_page_in_preview_mode", moveWidgetMap, true);
    }

    public void statsMoveWidgetToAnotherPageInPreviewMode() {
        Map<String, String> moveWidgetMap = new HashMap<>();
        mStatistics.onEvent("move_widget_to_another_page_in_preview_mode", moveWidgetMap, true);
    }

    /**
     * Plain package and stored label of the widget dropped on a page thumbnail. A null info gives
     * empty strings.
     */
    public void statsMoveWidgetToThumbInPagePreviewMode(LauncherAppWidgetInfo info) {
        Map<String, String> moveWidgetMap = new HashMap<>();

        String pkgName = getWidgetPkgByItemInfo(info);
        moveWidgetMap.put("packageName", pkgName);

        String name = getWidgetNameByItemInfo(info);
        moveWidgetMap.put("app_name", name);
        mStatistics.onEvent("move_widget_to_thumb_in_page_preview_mode", moveWidgetMap, true);
    }

    /**
     * app_name here holds the provider class name, not a label. info must be non-null, while a
     * null componentName gives empty strings.
     */
    public void statsClickToAddBrowserWidget(PendingAddItemInfo info) {
        Map<String, String> addWidgetMap = new HashMap<>();
        addWidgetMap.put("packageName", (info.componentName == null) ? "" : info.componentName.getPackageName());
        addWidgetMap.put("app_name", (info.componentName == null) ? "" : info.componentName.getClassName());
        mStatistics.onEvent("click_to_add_browser_widget", addWidgetMap, true);
    }

    /**
     * Uses the provider class as app_name, matching statsClickToAddBrowserWidget and
     * statsOpenWidget.
     */
    public void statsRemoveBrowserWidgetFromWorkspace(LauncherAppWidgetInfo info) {
        Map<String, String> removeWidgetMap = new HashMap<>();
        removeWidgetMap.put("packageName", getWidgetPkgByItemInfo(info));
        removeWidgetMap.put("app_name", getWidgetClassByItemInfo(info));
        mStatistics.onEvent("remove_browser_widget_from_workspace", removeWidgetMap, true);
    }

    /**
     * Sends the browser removal event only when the feature flag is on and the provider package
     * equals BROWSER_PACKAGE. Every other widget sends nothing.
     */
    public void statsRemoveBrowserWidget(LauncherAppWidgetInfo info) {
        if (AppFeatureUtils.INSTANCE.isBrowserWidgetBuriedPoint()) {
            String pkgName = getWidgetPkgByItemInfo(info);
            if (BROWSER_PACKAGE.equals(pkgName)) {
                statsRemoveBrowserWidgetFromWorkspace(info);
            }
        }
    }

    /**
     * Same two checks as statsRemoveBrowserWidget. A match sends open_browser_app_by_widget with
     * the package and provider class.
     */
    public void statsOpenWidget(LauncherAppWidgetInfo info) {
        if (AppFeatureUtils.INSTANCE.isBrowserWidgetBuriedPoint()) {
            String pkgName = getWidgetPkgByItemInfo(info);
            if (BROWSER_PACKAGE.equals(pkgName)) {
                Map<String, String> openWidgetMap = new HashMap<>();
                openWidgetMap.put("packageName", getWidgetPkgByItemInfo(info));
                openWidgetMap.put("app_name", getWidgetClassByItemInfo(info));
                mStatistics.onEvent("open_browser_app_by_widget", openWidgetMap, true);
            }
        }
    }

    /**
     * Plain package and stored label of the long-pressed widget. A null info gives empty strings.
     */
    public void statsLongClickWidget(LauncherAppWidgetInfo info) {
        Map<String, String> removeWidgetMap = new HashMap<>();

        String pkgName = getWidgetPkgByItemInfo(info);
        removeWidgetMap.put("packageName", pkgName);

        String name = getWidgetNameByItemInfo(info);
        removeWidgetMap.put("app_name", name);
        mStatistics.onEvent("long_click_widget", removeWidgetMap, true);
    }

    /**
     * Shared body for click and long-click adds, with key as the event name. app_name is the
     * provider class. name is the card's configured name for a PendingAddCardInfo and empty
     * otherwise. application_name is the label of the provider package. size uses an x separator,
     * for example 4x2, unlike the underscore used elsewhere. item must be non-null.
     */
    public void statsAddWidget(String key, PendingAddItemInfo item) {
        String pkgName = "";
        String name = "";
        String className = "";
        if (item.componentName != null) {
            pkgName = item.componentName.getPackageName();
            className = item.componentName.getClassName();
        }

        Map<String, String> addWidgetMap = new HashMap<>();
        addWidgetMap.put("packageName", pkgName);


        // For the browser package this extra event is sent before the main add event, so one add
        // gives two events.
        if (AppFeatureUtils.INSTANCE.isBrowserWidgetBuriedPoint()) {
            if (!TextUtils.isEmpty(pkgName) && (BROWSER_PACKAGE.equals(pkgName))) {
                statsClickToAddBrowserWidget(item);
            }
        }

        if(item instanceof  PendingAddCardInfo) {
            PendingAddCardInfo cardInfo = (PendingAddCardInfo) item;
            name = cardInfo.getCardConfigInfo().getCardName(LauncherApplication.getAppContext());
        }
        addWidgetMap.put("app_name", className);
        addWidgetMap.put("size", item.getSpanX() + "x" + item.getSpanY());
        addWidgetMap.put("name", name);
        addWidgetMap.put("type", (item instanceof PendingAddCardInfo) ? TYPE_CARD : TYPE_WIDGET);
        addWidgetMap.put("application_name", LauncherUtil.getApplicationLabelByPackageName(LauncherApplication.getAppContext(), pkgName));
        mStatistics.onEvent(key, addWidgetMap, true);
    }

    /**
     * Click variant; statsAddWidget does the work under the click_to_add_widget name.
     */
    public void statsClickToAddWidget(PendingAddWidgetInfo item) {
        statsAddWidget("click_to_add_widget", item);
    }

    /**
     * Long-click variant; statsAddWidget does the work under the long_click_to_add_widget name.
     */
    public void statsLongClickToAddWidget(PendingAddItemInfo item) {
        statsAddWidget("long_click_to_add_widget", item);
    }

    /**
     * Reports a click on a card in the pending-card view: action click set to card, the config's
     * package, and card_list with one object, for example [{"size":"2_2","name":"…"}]. A
     * JSONException from put is only logged, and no event is sent then. lightCardConfigInfo must
     * be non-null.
     */
    public void statPendingCardClickCard(CardConfigInfo lightCardConfigInfo) {
        try {
            JSONArray cardList = new JSONArray();
            Map<String, String> cardMap = new HashMap<>();
            cardMap.put(KEY_PENDING_CARD_ACTION_CLICK, VALUE_PENDING_CARD_TARGET_CARD);
            cardMap.put(KEY_PENDING_CARD_ACTION_PACKAGE, lightCardConfigInfo.getPackageName());
            JSONObject cardItem = new JSONObject();
            cardItem.put(KEY_WIDGET_SIZE, lightCardConfigInfo.getSpanX() + "_" + lightCardConfigInfo.getSpanY());
            cardItem.put(KEY_WIDGET_NAME, lightCardConfigInfo.getCardName());
            cardList.put(cardItem);
            cardMap.put(KEY_PENDING_CARD_ACTION_CARD_LIST, cardList.toString());
            mStatistics.onEvent("pending_card", cardMap, true);
        } catch (JSONException e) {
            LogUtils.d(TAG, "statPendingCardClickCard exception:" + e.getMessage());
        }
    }

    /**
     * Like statPendingCardClickCard, but the target is pin, the package is the info's target
     * package, and the name is resolved with the application context.
     */
    public void statPendingCardClickPin(PendingAddCardInfo info) {
        try {
            CardConfigInfo paddingCardConfigInfo = info.getCardConfigInfo();
            String cardName = paddingCardConfigInfo.getCardName(LauncherApplication.getAppContext());
            JSONArray cardList = new JSONArray();
            Map<String, String> cardMap = new HashMap<>();
            cardMap.put(KEY_PENDING_CARD_ACTION_CLICK, VALUE_PENDING_CARD_TARGET_PIN);
            cardMap.put(KEY_PENDING_CARD_ACTION_PACKAGE, info.getTargetPackage());
            JSONObject cardItem = new JSONObject();
            cardItem.put(KEY_WIDGET_SIZE, info.getSpanX() + "_" + info.getSpanY());
            cardItem.put(KEY_WIDGET_NAME, cardName);
            cardList.put(cardItem);
            cardMap.put(KEY_PENDING_CARD_ACTION_CARD_LIST, cardList.toString());
            mStatistics.onEvent("pending_card", cardMap, true);
        } catch (JSONException e) {
            LogUtils.e(TAG, "statPendingCardClickPin exception:" + e);
        }
    }

    /**
     * Long-click version of statPendingCardClickCard: the long_click key holds card, while the
     * package and card_list are built the same way.
     */
    public void statPendingCardLongClickCard(CardConfigInfo lightCardConfigInfo) {
        try {
            JSONArray cardList = new JSONArray();
            Map<String, String> cardMap = new HashMap<>();
            cardMap.put(KEY_PENDING_CARD_ACTION_LONG_CLICK, VALUE_PENDING_CARD_TARGET_CARD);
            cardMap.put(KEY_PENDING_CARD_ACTION_PACKAGE, lightCardConfigInfo.getPackageName());
            JSONObject cardItem = new JSONObject();
            cardItem.put(KEY_WIDGET_SIZE, lightCardConfigInfo.getSpanX() + "_" + lightCardConfigInfo.getSpanY());
            cardItem.put(KEY_WIDGET_NAME, lightCardConfigInfo.getCardName());
            cardList.put(cardItem);
            cardMap.put(KEY_PENDING_CARD_ACTION_CARD_LIST, cardList.toString());
            mStatistics.onEvent("pending_card", cardMap, true);
        } catch (JSONException e) {
            LogUtils.d(TAG, "statPendingCardLongClickCard exception:" + e.getMessage());
        }

    }

    /**
     * Daily snapshot of placed widgets and cards from the background model. It builds one JSON
     * object per item with name, widget_id, add_type, size, class, app label, position and
     * package. It also counts cards of six common spans. It sends card_size_info, then
     * current_widget_and_card_info. Without app state, launcher activity, context or workspace,
     * nothing is sent.
     */
    public void statsWidgetAndCardInfo() {

        Map<String, String> cardMap = new HashMap<>();
        JSONArray widgetList = new JSONArray();
        JSONArray cardList = new JSONArray();

        LauncherAppState mAppState = LauncherAppState.getInstanceNoCreate();
        if (mAppState == null) {
            return;
        }

        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null || mContext == null) {
            return;
        }
        // These are the model's lists, iterated directly rather than copied.
        List<LauncherAppWidgetInfo> widgetInfos = mAppState.getModel().mBgDataModel.appWidgets;
        List<LauncherCardInfo> cardInfos = mAppState.getModel().mBgDataModel.cards;

        Workspace mWorkspace = launcher.getWorkspace();
        if (mWorkspace == null) {
            LogUtils.e(TAG, "statsWidgetAndCardInfo,workspace is null,return!!!");
            return;
        }
        try {
            for (LauncherAppWidgetInfo info : widgetInfos) {
                if (info == null) {
                    continue;
                }

                Map<String, String> widgetMap = getPropByItemInfo(info);
                if (!widgetMap.isEmpty()) {
                    // Renames component_name, component_id and type to name, widget_id and
                    // add_type. For widgets, add_type thus holds the itemType number and widget_id
                    // holds the class-name hash.
                    String name = widgetMap.remove(KEY_COMPONENT_NAME);
                    String id = widgetMap.remove(KEY_COMPONENT_ID);
                    String addType = widgetMap.remove(KEY_TYPE);
                    widgetMap.put(KEY_WIDGET_NAME, name);
                    widgetMap.put(KEY_WIDGET_ID, id);
                    widgetMap.put(KEY_WIDGET_ADD_TYPE, addType);

                    // JSONObject's Map constructor copies the current entries, so the puts below
                    // change only the JSON object.
                    JSONObject widgetItem = new JSONObject(widgetMap);
                    ComponentName componentName = info.getTargetComponent();
                    // Widgets without a target component are left out of widget_list. They are
                    // still included in widget_count, which is the model list's size.
                    if (componentName != null) {
                        widgetItem.put("app_name", componentName.getClassName());
                        widgetItem.put("application_name", LauncherUtil.getApplicationLabelByPackageName(LauncherApplication.getAppContext(), componentName.getPackageName()));
                        widgetItem.put(KEY_WIDGET_COMPONENT_POSE, getPositionByItemInfo(info));
                        widgetItem.put("packageName", componentName.getPackageName());
                        widgetList.put(widgetItem);
                    }
                }
            }
            int size2x2 = 0, size2x1 = 0, size1x2 = 0, size1x1 = 0, size4x2 = 0, size4x4 = 0;

            for (LauncherCardInfo info : cardInfos) {
                if (info == null) {
                    continue;
                }

                Map<String, String> cardWidgetMap = getPropByItemInfo(info);
                if (!cardWidgetMap.isEmpty()) {
                    String name = cardWidgetMap.remove(KEY_COMPONENT_NAME);
                    String id = cardWidgetMap.remove(KEY_COMPONENT_ID);
                    String addType = cardWidgetMap.remove(KEY_TYPE);
                    cardWidgetMap.put(KEY_WIDGET_NAME, name);
                    cardWidgetMap.put(KEY_WIDGET_ID, id);
                    cardWidgetMap.put(KEY_WIDGET_ADD_TYPE, addType);

                    JSONObject cardItem = new JSONObject(cardWidgetMap);
                    ComponentName componentName = info.getTargetComponent();
                    // A card whose mCardType has no config entry is left out of card_list and of
                    // every size count. It is still included in card_count.
                    CardConfigInfo lightCardConfigInfo = CardManager.getInstance().getCardConfigInfo(info.mCardType);
                    if (componentName != null && lightCardConfigInfo != null) {
                        cardItem.put("app_name", componentName.getClassName());
                        cardItem.put("application_name", LauncherUtil.getApplicationLabelByPackageName(LauncherApplication.getAppContext(), componentName.getPackageName()));
                        cardItem.put(KEY_COMPONENT_POSE, getPositionByItemInfo(info));
                        cardItem.put("packageName", componentName.getPackageName());
                        cardList.put(cardItem);

                        // Only these six spans are counted. For example, a 4x3 card still appears
                        // in card_list but adds to none of the *_count values.
                        if (info.getSpanX() == 1 && info.getSpanY() == 2) {
                            size1x2++;
                        } else if (info.getSpanX() == 2 && info.getSpanY() == 1) {
                            size2x1++;
                        } else if (info.getSpanX() == 2 && info.getSpanY() == 2) {
                            size2x2++;
                        } else if (info.getSpanX() == 1 && info.getSpanY() == 1) {
                            size1x1++;
                        } else if (info.getSpanX() == 4 && info.getSpanY() == 2) {
                            size4x2++;
                        } else if (info.getSpanX() == 4 && info.getSpanY() == 4) {
                            size4x4++;
                        }
                    }
                }
            }

            Map<String, String> cardSizeMap = new HashMap<>();
            cardSizeMap.put("2x2_count", String.valueOf(size2x2));
            cardSizeMap.put("2x1_count", String.valueOf(size2x1));
            cardSizeMap.put("1x2_count", String.valueOf(size1x2));
            cardSizeMap.put("1x1_count", String.valueOf(size1x1));
            cardSizeMap.put("4x2_count", String.valueOf(size4x2));
            cardSizeMap.put("4x4_count", String.valueOf(size4x4));
            mStatistics.onEvent("card_size_info", cardSizeMap, false);

        } catch (JSONException e) {
            LogUtils.d(TAG, "statsWidgetAndCardInfo exception:" + e.getMessage());
            return;
        }

        // Counts are the raw model list sizes, so they can exceed the number of entries in the
        // JSON lists.
        cardMap.put(KEY_WIDGET_COUNT, String.valueOf(widgetInfos.size()));
        cardMap.put(KEY_CARD_COUNT, String.valueOf(cardInfos.size()));
        cardMap.put(KEY_CURRENT_WIDGET_LIST, widgetList.toString());
        cardMap.put(KEY_CURRENT_CARD_LIST, cardList.toString());
        mStatistics.onEvent("current_widget_and_card_info", cardMap, false);
    }

    /**
     * Records which edit-mode button was tapped, as one of the ENTER_EDIT_BTN_CLICK_* values.
     */
    public void statsEnterEditBtnClick(String btnClick) {
        Map<String, String> cardMap = new HashMap<>();
        cardMap.put(KEY_ENTER_EDIT_BTN_CLICK, btnClick);
        mStatistics.onEvent("enter_edit_btn_click", cardMap, true);
    }

    /**
     * operation is the item kind and id the widget or card id, as statsMoveWidget passes them.
     */
    public void statsMoveWidgetInCurrentPage(String operation, String id) {
        Map<String, String> cardMap = new HashMap<>();
        cardMap.put(KEY_MOVE_WIDGET_OR_CARD_IN_CURRENT, operation);
        cardMap.put(KEY_CARD_ID, id);
        mStatistics.onEvent("move_widget_in_current_page_edit_mode", cardMap, true);
    }

    /**
     * move_before and move_end are page indexes as text; statsMoveWidget fills them from its two
     * page lookups.
     */
    public void statsMoveWidgetToOtherPage(String operation, String move_before, String move_end, String id) {
        Map<String, String> cardMap = new HashMap<>();
        cardMap.put(KEY_MOVE_WIDGET_OR_CARD_TO_OTHER, operation);
        cardMap.put(KEY_MOVE_BEFORE, move_before);
        cardMap.put(KEY_MOVE_END, move_end);
        cardMap.put(KEY_CARD_ID, id);
        mStatistics.onEvent("move_widget_to_other_page_edit_mode", cardMap, true);
    }

    /**
     * A card (itemType 100 and a LauncherCardInfo) reports its own mSourceType as source. An app
     * widget always reports source 12. Any other item sends nothing.
     */
    public void statsCardOrWidgetChangeAdd(ItemInfo cardInfo) {
        // itemType 100: 卡片, 5: widget
        if (cardInfo.itemType == 100) {
            if (cardInfo instanceof LauncherCardInfo) {
                LauncherCardInfo lightCardInfo = (LauncherCardInfo) cardInfo;
                statsCardOrWidgetChange(cardInfo, ADD, String.valueOf(lightCardInfo.mSourceType));
            }
        } else if (cardInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET) {
            statsCardOrWidgetChange(cardInfo, ADD, String.valueOf(12));
        }
    }

    /**
     * remove_type is "0" when the launcher state is TOGGLE_BAR and "1" otherwise, the same text as
     * REMOVE_TYPE_EDIT and REMOVE_TYPE_LONG_CLICK. This uses getState, not the stable state.
     * launcher must be non-null.
     */
    public void statsCardOrWidgetChangeDelete(ItemInfo cardInfo, Launcher launcher) {
        if (launcher.getStateManager().getState() == LauncherState.TOGGLE_BAR) {
            statsCardOrWidgetChange(cardInfo, DELETE, "0");
        } else {
            statsCardOrWidgetChange(cardInfo, DELETE, "1");
        }
    }

    /**
     * Starts from getPropByItemInfo, so only cards and widgets get past the empty-map check. ADD
     * adds component_pose and source; DELETE adds remove_type instead. packageName, app_name and
     * name come from the target component, and both app_name and name hold its class name. The
     * event is sent before the optional debug dump.
     */
    private void statsCardOrWidgetChange(ItemInfo cardInfo, int type, String source) {
        if (cardInfo == null) {
            return;
        }
        Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (launcher == null) {
            return;
        }
        Map<String, String> cardMap = getPropByItemInfo(cardInfo);
        if (cardMap.isEmpty()) {
            return;
        }
        ComponentName componentName = cardInfo.getTargetComponent();
        if (ADD == type) {
            cardMap.put(KEY_COMPONENT_POSE, getPositionByItemInfo(cardInfo));
            cardMap.put("source", source);
        } else {
            cardMap.put(KEY_REMOVE_TYPE, source);
        }
        cardMap.put("packageName", (componentName == null) ? "" : componentName.getPackageName());
        cardMap.put("app_name", (componentName == null) ? "" : componentName.getClassName());
        cardMap.put(KEY_WIDGET_NAME, (componentName == null) ? "" : componentName.getClassName());
        mStatistics.onEvent("event_card_or_widget_change", cardMap, true);
        if (LogUtils.isLoggableDebug()) {
            StringBuilder stringBuilder = new StringBuilder("statsCardOrWidgetChange");
            for (String key : cardMap.keySet()) {
                stringBuilder.append(key).append(" = ").append(cardMap.get(key)).append(", ");
            }
            LogUtils.d(TAG, stringBuilder);
        }
    }

    /**
     * Picks a category by itemType. 100 is a card (type 1, item title). 5 is a widget (type 2,
     * provider package and label). Anything else is an app (type 3, title). The widget branch
     * casts to LauncherAppWidgetInfo, so an item of that type must be one. Unlike most methods, it
     * builds the log line without checking isLoggableDebug.
     */
    public void statsMoveItemThumbnailFailed(final ItemInfo cardInfo, String belongPage, String destinationPage) {
        if (cardInfo == null) {
            return;
        }
        Map<String, String> cardMap = new HashMap<>();
        // itemType 5: widget, 100: 卡片
        boolean isWidget = (cardInfo.itemType == LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET);
        boolean isCard = (cardInfo.itemType == 100);
        ComponentName componentName = cardInfo.getTargetComponent();
        if (isCard) {
            cardMap.put("type", ENUM_CARD);
            cardMap.put("packageName", getPkgNameByItemInfo(cardInfo));
            cardMap.put("app_name", String.valueOf(cardInfo.title));

        } else if (isWidget) {
            cardMap.put("type", ENUM_WIDGET);
            cardMap.put("packageName", getWidgetPkgByItemInfo((LauncherAppWidgetInfo) cardInfo));
            cardMap.put("app_name", getWidgetNameByItemInfo((LauncherAppWidgetInfo) cardInfo));
        } else {
            cardMap.put("type", ENUM_APP);
            cardMap.put("packageName", getPkgNameByItemInfo(cardInfo));
            cardMap.put("app_name", String.valueOf(cardInfo.title));
        }
        cardMap.put("name", (componentName == null) ? "" : componentName.getClassName());

        cardMap.put(KEY_BELONG_PAGE, belongPage);
        cardMap.put(KEY_DESTINATION_PAGE, destinationPage);
        StringBuilder stringBuilder = new StringBuilder("statsMoveItemThumbnailFailed,");
        for (String key : cardMap.keySet()) {
            stringBuilder.append(key).append(" = ").append(cardMap.get(key)).append(", ");
        }
        LogUtils.d(TAG, stringBuilder);
        mStatistics.onEvent("page_preview_mode_move_item_to_page_thumbnail_failed", cardMap, true);
    }

    /**
     * Plain package and stored label of a widget being moved. A null info gives empty strings.
     */
    public void statsMoveWidget(LauncherAppWidgetInfo info) {
        Map<String, String> moveWidgetMap = new HashMap<>();
        moveWidgetMap.put("packageName", getWidgetPkgByItemInfo(info));
        moveWidgetMap.put("app_name", getWidgetNameByItemInfo(info));
        mStatistics.onEvent("move_widget", moveWidgetMap, true);
    }

    /**
     * Reads is_optimize_widget from launcher shared preferences, defaulting to false, and reports
     * on or off. onDailyStatsUpdated calls it only when FeatureOption.isExp is false.
     */
    public void stateWidgetOptimizeSwitchStatus() {
        if (mContext == null) {
            return;
        }
        final boolean isWidgetOptimizeEnable = LauncherSharedPrefs.getBoolean(mContext, "is_optimize_widget", false);
        Map<String, String> configInfo = new HashMap<>();
        configInfo.put(KEY_WIDGET_OPTIMIZE_SWITCH_OPEN, isWidgetOptimizeEnable ? "on" : "off");
        mStatistics.onEvent("widget_optimize_switch_status", configInfo, false);
    }

    /**
     * Sends the component and the toast text as given, with no null handling.
     */
    public void statsEventWidgetControl(String component, String toastText) {
        LogUtils.d(TAG,"statsWidgetToastShow");
        Map<String, String> configInfo = new HashMap<>();
        configInfo.put(KEY_WIDGET_CONTROL_COMPONENT, component);
        configInfo.put(KEY_WIDGET_CONTROL_TOAST, toastText);
        mStatistics.onEvent("widget_control", configInfo, true);
    }

    /**
     * jump is passed through; the source is picked by isRLMDevice.
     */
    public void statsBottomSearchBoxClickWidgetSetting(String jump) {
        Map<String, String> clickMap = new HashMap<>();
        clickMap.put(BOTTOM_SEARCH_BOX_SOURCE, FeatureOption.isRLMDevice ?REALME : OPPO);
        clickMap.put(BOTTOM_SEARCH_BOX_JUMP, jump);
        mStatistics.onEvent("click_dock_settings", clickMap, true);
    }

    /**
     * A null obj forces the open-search value even when s was given. A non-null obj with an empty
     * or null s becomes open-shortcut. Otherwise s is sent unchanged.
     */
    public void statsBottomSearchBoxClicked(Object obj, String s) {
        Map<String, String> clickMap = new HashMap<>();
        if (obj == null) {
            s = KEY_CLICK_AREA_VALUE_OPEN_SEARCH;
        } else if (TextUtils.isEmpty(s)){
            s = KEY_CLICK_AREA_VALUE_OPEN_SHORTCUT;
        }
        clickMap.put(KEY_CLICK_AREA, s);
        clickMap.put(BOTTOM_SEARCH_BOX_SOURCE, FeatureOption.isRLMDevice ?REALME : OPPO);
        mStatistics.onEvent("click_bottom_search", clickMap, true);
    }

    /**
     * Reports only cards and widgets; anything else, or null, is logged at info level and skipped.
     * card_id is mCardType for a card and appWidgetId for a widget, with type 1 or 2. The map also
     * gets the title when non-empty, the operate code, and the current wall-clock milliseconds.
     */
    public void statsPromptBeforeDelete(ItemInfo itemInfo, String operate) {
        if (itemInfo == null) {
            if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "statsPromptBeforeDelete : itemInfo == null");
            return;
        }
        boolean isCard = itemInfo instanceof LauncherCardInfo;
        boolean isWidget = itemInfo instanceof LauncherAppWidgetInfo;
        if (!isCard && !isWidget) {
            if (LogUtils.isLoggableInfo()) LogUtils.i(TAG, "statsPromptBeforeDelete : not a widget");
            return;
        }
        Map<String, String> cardMap = new HashMap<>();
        if (isCard) {
            cardMap.put(KEY_CARD_ID, String.valueOf(((LauncherCardInfo) itemInfo).mCardType));
            cardMap.put(KEY_TYPE, ENUM_CARD);
        } else if (itemInfo instanceof LauncherAppWidgetInfo) {
            cardMap.put(KEY_CARD_ID, String.valueOf(((LauncherAppWidgetInfo)itemInfo).appWidgetId));
            cardMap.put(KEY_TYPE, ENUM_WIDGET);
        }
        if (!TextUtils.isEmpty(itemInfo.title)) {
            cardMap.put(KEY_WIDGET_NAME, itemInfo.title.toString());
        }
        cardMap.put(KEY_OPERATE, operate);
        cardMap.put(KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        if (LogUtils.isLoggableDebug()) {
            StringBuilder stringBuilder = new StringBuilder("statsPromptBeforeDelete");
            for (String key : cardMap.keySet()) {
                stringBuilder.append(key).append(" = ").append(cardMap.get(key)).append(", ");
            }
            LogUtils.d(TAG, stringBuilder);
        }
        mStatistics.onEvent("event_delete_card_or_widget", cardMap, true);
    }

    /** A widget or shortcut of this package was added; {@code type} says which ("widget" or "shortcut"). */
    public void statsAddWidgetOrShortcut(String pkgName, String type) {
        // The package name is sent only as its getPackageNameHash value, never as plain text.
        Map<String, String> addMap = new HashMap<>();
        addMap.put("packageName", OplusAmEncryptionUtils.getPackageNameHash(pkgName));
        addMap.put("type", type);
        mStatistics.onEvent("add_widget_or_shortcut", addMap, true);
    }

    /** The delete prompt of the card or widget with this id, when only its id is at hand. */
    public void statsPromptBeforeDelete(int cardId, String operate) {
        // Only the id is known here, so no type or name is sent. The id, operate and timestamp use
        // the same event name as the ItemInfo overload.
        Map<String, String> cardMap = new HashMap<>();
        cardMap.put(KEY_CARD_ID, String.valueOf(cardId));
        cardMap.put(KEY_OPERATE, operate);
        cardMap.put(KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        mStatistics.onEvent("event_delete_card_or_widget", cardMap, true);
    }

    /**
     * Hashes the application label looked up for the package, not the package name itself.
     */
    public void statsAddShortcutFailed(String pkgName) {
        Map<String, String> addShortcutMap = new HashMap<>();
        addShortcutMap.put("application_name", OplusAmEncryptionUtils.getPackageNameHash(LauncherUtil.getApplicationLabelByPackageName(LauncherApplication.getAppContext(), pkgName)));
        mStatistics.onEvent("add_shortcut_fail", addShortcutMap, true);
    }

    public void statsBottomSearchBoxLongClick() {
        // is_bottom_widget is always 1 here. statsWidgetLongClick sends the same event with a flag
        // chosen by its caller.
        Map<String, String> clickMap = KeyValueMapFactory.mapOf(KEY_IS_BOTTOM_WIDGET, "1");
        clickMap.put(BOTTOM_SEARCH_BOX_SOURCE, FeatureOption.isRLMDevice ?REALME : OPPO);
        mStatistics.onEvent("long_click_dock_widget", clickMap, true);
    }

    /**
     * An entry of the long-press menu of a widget or card was shown; {@code shortcutItem} names it
     * (one of the SHORTCUT_ITEM_* values or the search box entries).
     */
    public void statShortcutExposureEvent(View view, String shortcutItem) {
        // The view's tag decides the detail map. A null view, another tag type, or a null map from
        // the builders still sends the event, with only shortcut_item.
        Object tag = view == null ? null : view.getTag();
        Map<String, String> map = null;
        if (tag instanceof LauncherCardInfo) {
            map = getMessageAboutCard((LauncherCardInfo) tag);
        } else if (tag instanceof LauncherAppWidgetInfo) {
            map = getMessageAboutWidget((LauncherAppWidgetInfo) tag);
        }
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(KEY_SHORTCUT_ITEM, shortcutItem);
        mStatistics.onEvent("shortcut_item_exposure", map, true);
    }

    /** A long press on the browser's search widget, in the bottom bar or on the workspace. */
    public void statsWidgetLongClick(boolean isBottomWidget) {
        // Same event as statsBottomSearchBoxLongClick, with 1 for the bottom bar and 0 for the
        // workspace.
        Map<String, String> clickMap = KeyValueMapFactory.mapOf(KEY_IS_BOTTOM_WIDGET, isBottomWidget ? "1" : "0");
        clickMap.put(BOTTOM_SEARCH_BOX_SOURCE, FeatureOption.isRLMDevice ?REALME : OPPO);
        mStatistics.onEvent("long_click_dock_widget", clickMap, true);
    }

    /**
     * Sends List.toString of the ids, for example [a, b]. strategyIds must be non-null.
     */
    public void statsCardConvertConfigAccept(List<String> strategyIds) {
        Map<String, String> statsMap = new HashMap<>();
        statsMap.put(KEY_CARD_CONVERT_STRATEGY_IDS, strategyIds.toString());
        if (LogUtils.isLoggableDebug()) {
            StringBuilder stringBuilder = new StringBuilder("statsCardConvertConfigAccept,");
            for (String key : statsMap.keySet()) {
                stringBuilder.append(key).append(" = ").append(statsMap.get(key)).append(", ");
            }
            LogUtils.d(TAG, stringBuilder);
        }
        mStatistics.onEvent("event_card_convert_config_accept", statsMap, false);
    }

    /**
     * The status text is sent as given under the exit-process reason key.
     */
    public void statsCardRestartExitProcessStatus(String status) {
        Map<String, String> statsMap = new HashMap<>();
        statsMap.put(KEY_CARD_RESTART_EXIT_PROCESS_REASON, status);
        mStatistics.onEvent("event_card_restart_exit_process", statsMap, false);
    }

    /**
     * String.valueOf on the Boolean gives "true", "false", or "null" for a null status.
     */
    public void statsCardConvertStatus(String strategyIds, Boolean status, String reason) {
        Map<String, String> statsMap = new HashMap<>();
        statsMap.put(KEY_CARD_CONVERT_STRATEGY_ID, strategyIds);
        statsMap.put(KEY_CARD_CONVERT_RESULT, String.valueOf(status));
        statsMap.put(KEY_CARD_CONVERT_FAIL_REASON, reason);
        if (LogUtils.isLoggableDebug()) {
            StringBuilder stringBuilder = new StringBuilder("statsCardConvertStatus,");
            for (String key : statsMap.keySet()) {
                stringBuilder.append(key).append(" = ").append(statsMap.get(key)).append(", ");
            }
            LogUtils.d(TAG, stringBuilder);
        }
        mStatistics.onEvent("event_card_convert_result", statsMap, false);
    }

    /**
     * Exact match against the four provider class names. A null className matches none and returns
     * false.
     */
    private boolean isSearchWidgetNeedStats(String className) {
        return SYSTEM_BROWSER_DEFAULT_SEARCH_WIDGET_PROVIDER_NAME.equals(className)
                || SYSTEM_BROWSER_NAVI_SEARCH_WIDGET_PROVIDER_NAME.equals(className)
                || SYSTEM_BROWSER_OTHER_SEARCH_WIDGET_PROVIDER_NAME.equals(className)
                || FULL_SEARCH_WIDGET_PROVIDER_NAME.equals(className);
    }

    /**
     * Pairs the caller's trackId with the current report data from
     * BreenoIndicatorConfigSettingManager.
     */
    public void statsClickIndicatorBreenoEntry(String trackId) {
        Map<String, String> statsMap = new HashMap<>();
        statsMap.put(KEY_INDICATOR_BREENO_ENTRY_REPORT_DATA,
                BreenoIndicatorConfigSettingManager.getInstance().getReportData());
        statsMap.put(KEY_INDICATOR_BREENO_ENTRY_TRACK_ID,
                trackId);
        mStatistics.onEvent("click_indicator_breeno_entry", statsMap, true);
    }

    /**
     * Reuses the click_result key with on or off. statsClickSearchEntrySwitch does the same under
     * its own event name.
     */
    public void statsClickIndicatorBreenoEntrySwitch(boolean enable) {
        Map<String, String> statsMap = new HashMap<>();
        statsMap.put(KEY_SEARCH_ENTRY_CLICK_RESULT, enable ? "on" : "off");
        mStatistics.onEvent("click_indicator_breeno_entry_switch", statsMap, true);
    }

    /** The browser widget's settings were opened, from the launcher settings or from the widget. */
    public void statsClickWidgetSetting(boolean isComesFromSetting) {
        // source is launcher_setting when the settings were opened from launcher settings, and
        // launcher otherwise.
        Map<String, String> statsMap = new HashMap<>();
        statsMap.put("source", isComesFromSetting ? "launcher_setting" : "launcher");
        mStatistics.onEvent("click_widget_setting", statsMap, true);
    }

    /**
     * Sends no properties; the event name alone records the tap.
     */
    public void statsClickSearchEntry() {
        Map<String, String> statsMap = new HashMap<>();
        mStatistics.onEvent("click_search_entry", statsMap, true);
    }

    /**
     * Reports the new switch position as on or off under click_result.
     */
    public void statsClickSearchEntrySwitch(boolean enable) {
        Map<String, String> statsMap = new HashMap<>();
        statsMap.put(KEY_SEARCH_ENTRY_CLICK_RESULT, enable ? "on" : "off");
        mStatistics.onEvent("click_search_entry_switch", statsMap, true);
    }

    /**
     * Reports only cards; null or non-card items are logged at info level and skipped. Card id 0
     * and the one fixed id checked below are also skipped. It sends card_id (mCardId, not
     * mCardType as in statsPromptBeforeDelete), the title when non-empty, and the operate code.
     */
    public void statsClickShortcutForWidget(ItemInfo itemInfo, String operate) {
        if (itemInfo == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "statsPromptBeforeDelete : itemInfo == null");
            }
            return;
        }

        boolean isCard = itemInfo instanceof LauncherCardInfo;
        if (!isCard) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "statsPromptBeforeDelete : not a card");
            }
            return;
        }

        int cardId = isCard ? ((LauncherCardInfo) itemInfo).mCardId : 0;
        if (cardId == 0 || cardId == 222220070) {
            if (LogUtils.isLoggableDebug()) {
                ConfigLogUtils.logDebug(cardId, "statsPromptBeforeDelete : cardId = ", TAG);
            }
            return;
        }

        Map<String, String> statsMap = new HashMap<>();
        statsMap.put(KEY_CARD_ID, String.valueOf(cardId));
        if (!TextUtils.isEmpty(itemInfo.title)) {
            statsMap.put(KEY_WIDGET_NAME, itemInfo.title.toString());
        }
        statsMap.put(KEY_OPERATE, operate);
        mStatistics.onEvent("click_shortcut_for_widget", statsMap, true);
    }

    /**
     * The three values are stored exactly as given, nulls included.
     */
    public void statsWidgetFixedShortcutClicked(String mShortcutTitle, String mTargetPackage, String mWidgetProviderName) {
        LogUtils.d(TAG, "Click the Settings shortcut menu in the plug-in to report the points.");
        final Map<String, String> statsMap = new HashMap<String, String>();
        statsMap.put(KEY_SHORTCUT_TITLE_CLICK_WIDGET, mShortcutTitle);
        statsMap.put(KEY_TARGET_PACKAGE_CLICK_WIDGET, mTargetPackage);
        statsMap.put(KEY_WIDGET_PROVIDER_CLICK_WIDGET, mWidgetProviderName);
        mStatistics.onEvent("widget_fixed_shortcut_clicked", statsMap, true);
    }

    /**
     * Sends no properties; the event name alone records the tap.
     */
    public void statsClickWidgetSetEntrance() {
        Map<String, String> statsMap = new HashMap<>();
        mStatistics.onEvent("click_widget_set_entrance", statsMap, true);
    }

    /**
     * Sends no properties, like statsClickWidgetSetEntrance, but under its own event name.
     */
    public void statsClickCardOrWidgetSetEntrance() {
        Map<String, String> statsMap = new HashMap<>();
        mStatistics.onEvent("click_card_or_widget_set_entrance", statsMap, true);
    }

    /**
     * Reports the indicator entry type number read from IndicatorEntry. onDailyStatsUpdated calls
     * it only when the entry menu is supported.
     */
    public void statsIndicatorEntrySwitchStatus() {
        if (mContext == null) {
            return;
        }
        int switchStatus = IndicatorEntry.getIndicatorEntryType(mContext);
        Map<String, String> configInfo = new HashMap<>();
        configInfo.put(KEY_INDICATOR_ENTRY_MENU_STATUS, String.valueOf(switchStatus));
        mStatistics.onEvent("indicator_entry_menu_status", configInfo, false);
    }

    /**
     * Reuses the click_result key, here holding the chosen entry type number.
     */
    public void statsClickIndicatorEntrySwitch(int enableType) {
        if (mContext == null) {
            return;
        }
        Map<String, String> statsMap = new HashMap<>();
        statsMap.put(KEY_SEARCH_ENTRY_CLICK_RESULT, String.valueOf(enableType));
        mStatistics.onEvent("click_indicator_entry_menu", statsMap, true);
    }

    /**
     * Reports on or off from IndicatorEntry.isSearchSwitchEnable. onDailyStatsUpdated calls it
     * when the entry state is SEARCH.
     */
    public void statsSearchEntrySwitchStatus() {
        if (mContext == null) {
            return;
        }
        boolean isOpen = IndicatorEntry.isSearchSwitchEnable(mContext);
        Map<String, String> statsMap = new HashMap<>();
        statsMap.put(KEY_SEARCH_ENTRY_SWITCH_STATUS, isOpen ? "on" : "off");
        mStatistics.onEvent("search_entry_switch_status", statsMap, false);
    }

    /**
     * Reports on or off from IndicatorEntry.isBreenoSwitchEnable. onDailyStatsUpdated calls it
     * when the entry state is BREENO.
     */
    public void statsIndicatorBreenoEntrySwitchStatus() {
        if (mContext == null) {
            return;
        }
        boolean isOpen = IndicatorEntry.isBreenoSwitchEnable(mContext);
        Map<String, String> statsMap = new HashMap<>();
        statsMap.put(KEY_INDICATOR_BREENO_ENTRY_SWITCH_STATUS, isOpen ? "on" : "off");
        mStatistics.onEvent("indicator_breeno_entry_switch_status", statsMap, false);
    }

    /**
     * Reports the count gathered by statIndicatorBreenoEntryExposure together with the current
     * report data. It then resets the counter to 0 so the next daily report covers only later
     * exposures.
     */
    public void statsIndicatorBreenoEntryExposureStatus() {
        if (mContext == null) {
            return;
        }
        Map<String, String> statsMap = new HashMap<>();
        statsMap.put(KEY_INDICATOR_BREENO_ENTRY_EXPOSURE_STATUS,
                String.valueOf(mIndicatorBreenoEntryExposureCount.get()));
        statsMap.put(KEY_INDICATOR_BREENO_ENTRY_REPORT_DATA,
                BreenoIndicatorConfigSettingManager.getInstance().getReportData());
        mStatistics.onEvent("indicator_breeno_entry_exposure_status", statsMap, false);
        mIndicatorBreenoEntryExposureCount.set(0);
    }

    /**
     * Daily hook from StatsDailyListener. The snapshot and search widget location always run.
     * Indicator status depends on the entry state, and the BREENO state also flushes the exposure
     * counter. Bottom search location runs only when the feature is supported, and the override
     * only when both services are also supported. Builds with isExp delegate to BottomSearchCompat
     * instead of the optimize-switch report.
     */
    @Override
    public void onDailyStatsUpdated() {
        statsWidgetAndCardInfo();
        if (IndicatorEntry.getIndicatorEntryState() == IndicatorEntry.EntryState.BREENO) {
            statsIndicatorBreenoEntrySwitchStatus();
            statsIndicatorBreenoEntryExposureStatus();
        } else if (IndicatorEntry.getIndicatorEntryState() == IndicatorEntry.EntryState.SEARCH) {
            statsSearchEntrySwitchStatus();
        }
        if (IndicatorEntry.isSupportIndicatorEntryMenu()) {
            statsIndicatorEntrySwitchStatus();
        }
        if (BottomSearchManager.INSTANCE.oplusFeatureSupport(mContext)) {
            statsBottomSearchWidgetLocation();
            if (BottomSearchDecoupleFeature.isBrowserAndBreenoSupported(mContext)) {
                statsBottomSearchOverride();
            }
        }
        if (!AppFeatureUtils.INSTANCE.isSeedlingContainerCardDisabled()) {
            statServiceCardPermissionEvent();
        }
        statsSearchWidgetLocation();
        if (FeatureOption.isExp) {
            BottomSearchCompat.INSTANCE.dailyStatsUpdated(mStatistics);
        } else {
            stateWidgetOptimizeSwitchStatus();
        }
    }

    /**
     * Sends one browser_widget_exist per matching widget in the model, reusing one map whose
     * entries each match overwrites. Each event carries that widget's raw screenId and cell. With
     * no match it sends a single event with exist state 0 and -1 placeholders. Every widget's
     * providerName must be non-null.
     */
    public void statsSearchWidgetLocation() {
        Map<String, String> statsMap = new HashMap<>();
        LauncherAppState mAppState = LauncherAppState.getInstanceNoCreate();
        if (mAppState == null) {
            return;
        }
        List<LauncherAppWidgetInfo> widgetInfos = mAppState.getModel().mBgDataModel.appWidgets;
        boolean isExistSearchWidget = false;
        for (LauncherAppWidgetInfo widgetInfo : widgetInfos) {
            String className = widgetInfo.providerName.getClassName();
            if (isSearchWidgetNeedStats(className)) {
                statsMap.put(SEARCH_WIDGET_EXIST_STATE, "1");
                statsMap.put(SEARCH_WIDGET_NAME, widgetInfo.providerName.getShortClassName());
                statsMap.put(SCREEN_ID, String.valueOf(widgetInfo.screenId));
                statsMap.put(X, String.valueOf(widgetInfo.getCellX()));
                statsMap.put(Y, String.valueOf(widgetInfo.getCellY()));
                mStatistics.onEvent("browser_widget_exist", statsMap, false);
                isExistSearchWidget = true;
            }
        }
        if (!isExistSearchWidget) {
            statsMap.put(SEARCH_WIDGET_EXIST_STATE, "0");
            statsMap.put(SEARCH_WIDGET_NAME, "null");
            statsMap.put(SCREEN_ID, "-1");
            statsMap.put(X, "-1");
            statsMap.put(Y, "-1");
            mStatistics.onEvent("browser_widget_exist", statsMap, false);
        }
    }

    /**
     * Sends browser_widget_expose for each search widget on one page, carrying only its short
     * class name. Other widgets and host views that are not CustomLauncherAppWidgetHostView are
     * skipped. A null or empty widget list sends nothing.
     */
    public void statsSearchWidgetsExposeInCellLayout(OplusCellLayout cellLayout) {
        if (cellLayout == null) {
            return;
        }
        CellLayout layout = (CellLayout) cellLayout;
        Map<String, String> statsMap = new HashMap<>();
        // 1: widget
        List<IAreaWidget> appWidgetInfoList = layout.getAreaWidgets(1);
        if (appWidgetInfoList == null || appWidgetInfoList.isEmpty()) {
            return;
        }
        for (IAreaWidget appWidget :  appWidgetInfoList) {
            if (appWidget instanceof CustomLauncherAppWidgetHostView) {
                LauncherAppWidgetInfo widgetInfo =
                        ((CustomLauncherAppWidgetHostView)appWidget).getItemInfo();
                if (widgetInfo != null
                        && isSearchWidgetNeedStats(widgetInfo.providerName.getClassName())) {
                    statsMap.put(SEARCH_WIDGET_NAME, widgetInfo.providerName.getShortClassName());
                    mStatistics.onEvent("browser_widget_expose", statsMap, true);
                }
            }
        }
    }

    /**
     * Can send several launcher_search_box_status events. It sends one per bottom-search widget on
     * the workspace, with is_bottom_widget -1 and its screen and cell. It sends one more when the
     * bottom bar search is enabled, with is_bottom_widget 1 and -1 position. It sends an absent
     * event, exist 0, only when neither applied. Example: one workspace widget plus an enabled bar
     * gives two events.
     */
    public void statsBottomSearchWidgetLocation() {
        Map<String, String> statsMap = new HashMap<>();
        LauncherAppState mAppState = LauncherAppState.getInstanceNoCreate();
        if (mAppState == null || mContext == null) {
            return;
        }
        boolean isExistSearchWidget = false;
        String box = FeatureOption.isRLMDevice ? "realme" : "oppo";
        List<LauncherAppWidgetInfo> widgetInfos = mAppState.getModel().mBgDataModel.appWidgets;
        for (LauncherAppWidgetInfo widgetInfo : widgetInfos) {
            ComponentName com = widgetInfo.providerName;
            if (BottomSearchManager.INSTANCE.isBottomSearchWidget(com)) {
                statsMap.put(SEARCH_WIDGET_EXIST_STATE, "1");
                statsMap.put(KEY_IS_BOTTOM_WIDGET, "-1");
                statsMap.put(SCREEN_ID, String.valueOf(widgetInfo.screenId));
                statsMap.put(X, String.valueOf(widgetInfo.getCellX()));
                statsMap.put(Y, String.valueOf(widgetInfo.getCellY()));
                statsMap.put(BOTTOM_SEARCH_BOX_SOURCE, box);
                mStatistics.onEvent("launcher_search_box_status", statsMap, false);
                isExistSearchWidget = true;
            }
        }
        if (BottomSearchManager.INSTANCE.isBottomEnable(mContext)) {
            statsMap.put(SEARCH_WIDGET_EXIST_STATE, "1");
            statsMap.put(KEY_IS_BOTTOM_WIDGET, "1");
            statsMap.put(SCREEN_ID, "-1");
            statsMap.put(X, "-1");
            statsMap.put(Y, "-1");
            statsMap.put(BOTTOM_SEARCH_BOX_SOURCE, box);
            mStatistics.onEvent("launcher_search_box_status", statsMap, false);
            isExistSearchWidget = true;
        }
        if (!isExistSearchWidget) {
            statsMap.put(SEARCH_WIDGET_EXIST_STATE, "0");
            statsMap.put(KEY_IS_BOTTOM_WIDGET, "-1");
            statsMap.put(SCREEN_ID, "-1");
            statsMap.put(X, "-1");
            statsMap.put(Y, "-1");
            statsMap.put(BOTTOM_SEARCH_BOX_SOURCE, box);
            mStatistics.onEvent("launcher_search_box_status", statsMap, false);
        }
    }

    /**
     * Reports whether bottom search is enabled as 1 or 0, and the override code from
     * BottomSearchDecoupleFeature as its number.
     */
    public void statsBottomSearchOverride() {
        Map<String, String> statsMap = new HashMap<>();
        boolean isExistSearchWidget = BottomSearchManager.isBottomSearchEnabled(LauncherApplication.getAppContext());
        int widgetOverride = BottomSearchDecoupleFeature.getWidgetOverrideByBottomSearch();
        statsMap.put(KEY_BOTTOM_SEARCH_WIDGET_EXISTED, (isExistSearchWidget ? "1" : "0"));
        statsMap.put(KEY_BOTTOM_SEARCH_WIDGET_OVERRIDE, String.valueOf(widgetOverride));
        mStatistics.onEvent("launcher_bottom_search_override", statsMap, false);
    }

    public void statServiceCardPermissionEvent(){}

    /**
     * Compares the page indexes of the screen before the drop and the one in dragInfo. It reports
     * an in-page move or a cross-page move with both indexes. Only widgets (by dragInfo type) and
     * cards (by the dragged view being a LauncherCardView) count, with id appWidgetId or mCardId.
     * Example: a widget moved from index 1 to 3 sends move_before 1 and move_end 3.
     */
    public void statsMoveWidget(Workspace workspace,int beforeScreenId, DropTarget.DragObject d){
        if (workspace == null) {
            LogUtils.e(TAG, "statsMoveWidget,workspace is null,return!!!");
            return;
        }
        int endScreenIndex = workspace.getPageIndexForScreenId(d.dragInfo.screenId);
        int beforeScreenIndex = workspace.getPageIndexForScreenId(beforeScreenId);
        ItemInfo fromInfo = d.dragInfo;
        boolean isWidget = (fromInfo instanceof LauncherAppWidgetInfo);
        boolean isCard = (d.originalView instanceof LauncherCardView);
        boolean canChangePage = (isWidget || isCard);
        if (canChangePage) {
            int id;
            if (isWidget) {
                id = ((LauncherAppWidgetInfo) fromInfo).appWidgetId;
            } else {
                id = ((LauncherCardInfo) fromInfo).mCardId;
            }
            if (LogUtils.isLoggableDebug()) {
                ConfigLogger.logDebug(beforeScreenIndex, endScreenIndex,
                        "onDrop(), beforeScreenIndex=", ",endScreenIndex=", TAG);
            }
            // Equal indexes mean the item stayed on its page, so only the kind and id are
            // reported.
            if (beforeScreenIndex == endScreenIndex) {
                statsMoveWidgetInCurrentPage(isWidget ? ENUM_WIDGET : ENUM_CARD,
                                                        String.valueOf(id));
            } else {
                statsMoveWidgetToOtherPage(isWidget ? ENUM_WIDGET : ENUM_CARD,
                                                        String.valueOf(beforeScreenIndex),
                                                        String.valueOf(endScreenIndex),
                                                        String.valueOf(id));
            }
        }
    }

}
