/*
 * Serves the launcher's home-screen database as a content provider, working on the item and screen
 * tables of whichever launcher mode is current. Every insert, update, delete, bulk insert and
 * batch first passes a permission check, then defers to the parent provider and tells
 * LauncherCardAppFilter about screen changes when rows were touched. call() dispatches named
 * requests from other apps: adding or removing widgets, reporting folder and widget data, creating
 * or resetting per-mode tables, and loading extra layouts. Widget requests go through the live
 * model, or straight to the database while the workspace is still loading.
 * loadDefaultFavoritesIfNecessary fills an empty database from a chain of layout sources, and the
 * nested OplusDatabaseHelper routes table creation, id counters and layout loading to the current
 * mode's tables.
 */
package com.android.launcher3;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Parcelable;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.FolderNameHelper;
import com.android.common.util.LauncherAnimConfig;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.common.util.WidgetUtils;
import com.android.launcher.AppLimitedStartUpManager;
import com.android.launcher.backup.util.RestoreStateHelper;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.db.DbTracker;
import com.android.launcher.db.LauncherUpgradeHelper;
import com.android.launcher.folder.download.db.FolderRecommendDbUtil;
import com.android.launcher.folder.download.utils.StorePreAssetLoader;
import com.android.launcher.layout.CustomLayoutHelper;
import com.android.launcher.layout.LayoutPrefsUtils;
import com.android.launcher.mode.AbsLauncherMode;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.predictedapps.PredictedDatabase;
import com.android.launcher.predictedapps.PredictedInfo;
import com.android.launcher.widget.AddWidgetProviderCallableResult;
import com.android.launcher.widget.GlobalSearchWidgetHelper;
import com.android.launcher3.allapps.branch.BranchSearchHelper;
import com.android.launcher3.allapps.search.LauncherAppsSearchContainerLayout;
import com.android.launcher3.appedit.AppEditDBManager;
import com.android.launcher3.card.LauncherCardAppFilter;
import com.android.launcher3.card.LauncherCardUtil;
import com.android.launcher3.card.theme.data.AreaWidgetTransformViewModel;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.OplusModelWriter;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.ota.AddCardManager;
import com.android.launcher3.pm.UserCache;
import com.android.launcher3.provider.LauncherDbUtils;
import com.android.launcher3.shortcuts.DeepShortcutManager;
import com.android.launcher3.shortcuts.ShortcutKey;
import com.android.launcher3.stack.utils.StackUtils;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.util.IntSet;
import com.android.launcher3.util.OplusWSNAnimationHelper;
import com.android.launcher3.widget.LauncherAppWidgetHost;
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo;
import com.android.launcher3.widget.PendingAddWidgetInfo;
import com.android.launcher3.widget.WidgetManagerHelper;
import com.android.launcher3.widget.integration.LauncherIntegrationAppWidgetProviderInfo;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.thread.OplusExecutors;
import com.oplus.basecommon.util.IOUtils;
import com.android.common.util.UserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class OplusLauncherProvider extends LauncherProvider {

    /**
     * Process-wide flag read through isLoadingFromDefaultXml. loadDefaultFavoritesIfNecessary sets
     * it to true before building a loader when the current mode is standard or drawer, and nothing
     * in this class sets it back to false.
     */
    private static boolean sLoadingFromDefaultXml = false;

    public static final String TAG = "OplusLauncherProvider";
    public static final String EXTRA_RESTORE_RESULT = "restore_result";
    public static final String EXTRA_RESTORE_STARTED = "restore_started";
    public static final String EXTRA_RESULT = "result";
    public static final String METHOD_CREATE_SPECIFIC_TABLE_IF_NOT_EXIST = "create_specific_table";
    public static final String METHOD_CLEAR_SPECIFIC_EMPTY_TABLE_FLAG_IF_NECESSARY = "clear_specific_empty_table_flag";
    public static final String EXTRA_LAUNCHER_MODE_VAULE = "launcher_mode_vaule";
    public static final String EMPTY_SIMPLE_DATABASE_CREATED = "EMPTY_SIMPLE_DATABASE_CREATED";
    public static final String EMPTY_DRAWER_DATABASE_CREATED = "EMPTY_DRAWER_DATABASE_CREATED";
    public static final String MARKET_HEYDEMO_PACKAGE_NAME_PREFIX = "com.market.heydemo";
    public static final String HEYTAP_WIDGET_PACKAGE_NAME_PREFIX = "com.heytap";
    public static final String WEATHER_WIDGET_PACKAGE_NAME = "com.coloros.alarmclock";
    public static final String NEW_WEATHER_WIDGET_CLASS_NAME = "com.coloros.widget.smallweather.OppoWeather";
    public static final String VERTICAL_WEATHER_WIDGET_CLASS_NAME = "com.coloros.widget.smallweather.OppoWeatherVertical";
    public static final String NEW_WEATHER_WIDGET_INTENT = "com.coloros.alarmclock/com.coloros.widget.smallweather.OppoWeather";
    public static final String OLD_WEATHER_WIDGET_INTENT = "com.coloros.alarmclock/com.coloros.widget.smallweather.OppoWeatherVertical";
    public static final String NEARME_WIDGET_PACKAGE_NAME_PREFIX = "com.nearme";
    public static final String PACKAGE_NAME = "packageName";
    /**
     * Marker that getAppPackageName splits an intent URI string on; the package is the text after
     * it, up to the first slash.
     */
    private static final String SPLIT_PACKAGE = "component=";
    /**
     * Window in milliseconds with two uses: isQuicklyAddCards uses it to spot add-widget requests
     * that arrive close together, and such a request then sleeps for this long.
     */
    private static final long ADD_DATABASE_DELAY = 100L;
    public static final String METHOD_CALL_APP_EDIT_MAX_ID = "app_edit_max_id";
    public static final String PACKAGE_SEARCH = "com.heytap.quicksearchbox";
    public static final String GLOBAL_SEARCH_WIDGET_INTENT = "com.heytap.quicksearchbox/com.heytap.quicksearchbox.ui.appwidgets.DesktopSearchWidgetProvider";
    public static final String FULL_SEARCH_WIDGET_PROVIDER_NAME = "com.heytap.quicksearchbox.ui.appwidgets.DesktopSearchWidgetProvider";
    public static final String METHOD_ADD_GLOBAL_SEARCH_APPWIDGET = "METHOD_ADD_GLOBAL_SEARCH_APPWIDGET";
    public static final String METHOD_REQUEST_APP_WIDGET_INFO = "requestAppWidgetInfo";
    public static final String METHOD_REQUEST_ADD_WIDGET_FORM_SHELF = "requestAddWidgetFormShell";
    private static final String EXTRA_APP_WIDGET_PROVIDER_INFO = "app_widget_provider_info";
    private static final String EXTRA_SHELF_APP_WIDGET_PROVIDER_INFO_LIST = "app_widget_provider_info_list";
    private static final String EXTRA_LAUNCHER_APP_WIDGET_PROVIDER_INFO_LIST = "launcher_app_widget_provider_info_list";
    public static final String METHOD_REQUEST_ADD_WIDGET = "requestAddWidget";
    private static final String METHOD_REQUEST_DELETE_WIDGET = "requestDeleteWidget";
    private static final String METHOD_REQUEST_GET_WIDGET_PKG_NAME = "requestGetWidgetPackageName";
    private static final String METHOD_START_LAUNCHER_SELF = "startLauncherSelf";
    /**
     * Wall-clock time of the last add request that was not treated as quick. Only
     * isQuicklyAddCards reads and writes it. It starts at 0, so the first request after creation
     * is never quick.
     */
    private long mAddDataBaseTime;

    /**
     * Delay in milliseconds before startLauncherSelf asks for the home activity to be started as
     * recents.
     */
    private static final int WSN_ANIMATION_DELAY_TIME = 800;

    /**
     * Longest time in milliseconds that blockChangeSearchBarVisibility waits for the main thread.
     * Past it the wait throws TimeoutException, which call() turns into a false result.
     */
    private static final long CALL_BLOCK_TIME_OUT = 1000L;
    private static final String IS_IN_SIMPLE_MODE = "is_in_simple_mode";

    public static final String METHOD_IS_TABLE_EXIST = "isTableExist";
    /**
     * Bundle keys for the delete-by-id request: the int array of widget ids and the parallel
     * string array of provider names. call() acts only when both keys are present.
     */
    private static final String APPWIDGET_COMPONENT_NAME_ARRAY = "appwidget_component_name_array_key";
    private static final String APPWIDGET_ID_ARRAY = "appwidget_id_array_key";
    public static final String EXTRA_IS_TABLE_EXIST = "is_table_exist";
    private static final String METHOD_QUERY_FOLDER_DATA = "query_folder_data";
    private static final String EXTRA_FOLDER_DATA = "folder_data";
    private static final String EXTRA_PACKAGE_NAME_LIST = "package_name_list";
    private static final String EXTRA_SHORTCUT_INTENT_LIST = "shortcut_intent_list";
    private static final String METHOD_REQUEST_GET_SHORTCUT_INTENT = "requestGetShortCutIntent";
    private static final String METHOD_REQUEST_DELETE_WIDGETS_BY_APPWIDGET_ID = "delete_widgets_by_appwidgetId";
    private static final String METHOD_REQUEST_GET_APPWIDGETS_INFO = "query_launcher_widgets_info";
    public static final String OPLUS_WIDGET_PACKAGE_NAME_PREFIX = "com.coloros";
    private static final String EXTRA_IS_REQUEST_SUCCESS = "is_request_success";
    private static final String EXTRA_REQUEST_FAIL_REASON = "request_fail_reason";
    private static final String METHOD_NOTIFY_LIMIT_APP = "notify_launcher_limit_app";
    private static final String METHOD_HIDE_SEARCH_BAR = "hide_search_bar";
    private static final String METHOD_SHOW_SEARCH_BAR = "show_search_bar";
    public static final String METHOD_IS_WIDGET_ADDED_IN_LAUNCHER = "isWidgetAddedInLauncher";
    public static final String EXTRA_WIDGET_IS_ADDED = "widget_is_added";
    public static final String EXTRA_WIDGET_SCREEN_INDEX = "widget_screen_id";
    public static final String METHOD_OTA_ADD_CARDS = "ota_add_cards";
    public static final String METHOD_PARSE_EXTRA_LAYOUT = "parse_extra_layout";
    public static final String METHOD_CLOUD_RECOVERY_STATUS_CHANGED = "cloudRecoveryStatusChanged";
    public static final String METHOD_CALL_RECOMMEND_MARKET_INFO_ID = "recommend_market_info_id";
    public static final String METHOD_CHECK_AFTER_RESTORE = "checkAfterRestore";
    public static final String ONEPLUS_EXPORT_PACKAGE_NAME = "com.oneplus.note";

    public OplusLauncherProvider() {
        super();
    }

    /**
     * Changes the all-apps search bar on the main thread and blocks the binder thread until that
     * task finishes. The work is done only when isLevelAPlus is false and either isLevelA is false
     * or FeatureOption.isExp is true; otherwise nothing is written to result and only a log line
     * is produced. On the handled path "is_success" becomes true only if a launcher with an apps
     * view exists and its search view is a LauncherAppsSearchContainerLayout. Failures of the
     * wait, including the timeout, propagate to the caller, which records false.
     */
    private void blockChangeSearchBarVisibility(final boolean visible, Bundle result) throws ExecutionException, InterruptedException, TimeoutException {
        if (!LauncherAnimConfig.isLevelAPlus() && (!LauncherAnimConfig.isLevelA() || FeatureOption.isExp)) {
            AtomicBoolean isCallSuccess = new AtomicBoolean(false);
            Executors.MAIN_EXECUTOR.submit(() -> {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "set searchbar visible: " + visible);
                }
                com.android.launcher.Launcher launcher = (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                if (launcher == null || launcher.getAppsView() == null) {
                    return null;
                }
                View searchView = launcher.getAppsView().getSearchView();
                if (searchView instanceof LauncherAppsSearchContainerLayout) {
                    LauncherAppsSearchContainerLayout searchContainer = (LauncherAppsSearchContainerLayout) searchView;
                    // Hiding sets INVISIBLE rather than GONE, so the bar keeps its layout space.
                    // Showing goes through showSearchBarForGlobalSearch instead of a plain
                    // visibility change.
                    if (!visible) {
                        searchContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        searchContainer.showSearchBarForGlobalSearch();
                    }
                    isCallSuccess.set(true);
                }
                return null;
            }).get(CALL_BLOCK_TIME_OUT, TimeUnit.MILLISECONDS);
            result.putBoolean("is_success", isCallSuccess.get());
            return;
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "blockChangeSearchBarVisibility, not support A+ or (A && !isExp) devices");
        }
    }

    /**
     * Answers whether a widget provider, given as a flattened component name, is on the home
     * screen and where. If the workspace is still loading or no launcher is attached to the model,
     * the current item table is read instead, and a miss gives EXTRA_WIDGET_SCREEN_INDEX -1.
     * Otherwise the model's findScreenIndexForWidget is asked, and a negative index leaves the
     * bundle empty, so callers must treat a missing key as not added. An empty argument or a
     * missing LauncherAppState also yields an empty bundle.
     */
    private Bundle checkWidgetInfo(String widgetInfo) {
        Bundle result = new Bundle();
        if (TextUtils.isEmpty(widgetInfo)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "checkWidgetInfo arg is empty");
            }
            return result;
        }
        LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
        if (appState == null) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "checkWidgetInfo appState is null");
            }
            return result;
        }
        OplusLauncherModel launcherModel = appState.getModel();
        boolean isWorkspaceLoading = true;
        if (launcherModel.getLauncher() != null) {
            isWorkspaceLoading = launcherModel.getLauncher().isWorkspaceLoading();
        }

        if (isWorkspaceLoading) {
            // The database match compares the exact provider string, so widgetInfo must use the
            // same flattened form that was stored. The value reported here is the stored screen
            // id, while the model branch reports the page index from findScreenIndexForWidget.
            LauncherAppWidgetInfo info = getAppwidgetInfoFromDB(widgetInfo);
            result.putBoolean(EXTRA_WIDGET_IS_ADDED, info != null);
            result.putInt(EXTRA_WIDGET_SCREEN_INDEX, info != null ? info.screenId : -1);
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "checkWidgetInfo widgetInfo " + info + " result: " + result);
            }
        } else {
            ComponentName componentName = ComponentName.unflattenFromString(widgetInfo);
            int pageIndex = launcherModel.findScreenIndexForWidget(componentName);
            if (pageIndex > -1) {
                result.putBoolean(EXTRA_WIDGET_IS_ADDED, true);
                result.putInt(EXTRA_WIDGET_SCREEN_INDEX, pageIndex);
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "checkWidgetInfo result " + result);
                }
            }
        }
        return result;
    }

    /**
     * Resets the current mode's item and screen tables, loads the given layout into them, and
     * returns the item count the loader reports. A null loader returns 0 without touching the
     * database, which lets loadDefaultFavoritesIfNecessary chain sources and fall through to the
     * next one. Because each attempt starts by dropping the tables, rows left by an earlier
     * attempt are gone before the next source loads.
     */
    private int createEmptyDbAndLoadFavorites(AppWidgetHost mAppWidgetHost, AutoInstallsLayout loader) {
        if (loader != null) {
            mOpenHelper.createEmptyDB(mOpenHelper.getWritableDatabase());
            return mOpenHelper.loadFavorites(mOpenHelper.getWritableDatabase(), loader);
        } else {
            return 0;
        }
    }

    /**
     * Removes every row whose appwidget provider column equals providerName from each launcher
     * mode's item table, skipping modes whose table does not exist. The first failing delete stops
     * the loop and returns false, and deletions already made in earlier tables stay in place. Only
     * called while the workspace is loading.
     */
    private boolean deleteFromDB(String providerName) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        for (LauncherMode mode: LauncherMode.values()) {
            String tableName = OplusLauncherDbUtils.getItemTable(getContext(), mode);
            if (!LauncherDbUtils.tableExists(db, tableName)) {
                continue;
            }
            try {
                DbTracker.delete(TAG, db, tableName, LauncherSettings.Favorites.APPWIDGET_PROVIDER + "=?", new String[]{providerName}, "METHOD_REQUEST_ADD_OR_REMOVE_WIDGET", Debug.getCallers(5));
            } catch (Exception e) {
                LogUtils.w(TAG, "Error delete widgets , name = " + providerName + ",table = " + tableName, e);
                return false;
            }
        }
        return true;
    }

    /**
     * Pulls the package out of an intent URI string. For "#Intent;component=a.b/.Main;end", the
     * part after "component=" is "a.b/.Main;end", and the text before its first slash is "a.b". A
     * string without the marker makes the index lookup throw, and so does a null string. The
     * folder-data query that calls this catches exceptions around its whole loop.
     */
    private String getAppPackageName(String packageName) {
        packageName = packageName.split(SPLIT_PACKAGE)[1].split("/")[0];
        return packageName;
    }

    /**
     * Reports whether an add request comes less than ADD_DATABASE_DELAY after the last request
     * that was not quick. The stamp only moves when the answer is false. With the stamp at T,
     * requests at T+50 and T+120 answer true and then false, and the second moves the stamp to
     * T+120.
     */
    private boolean isQuicklyAddCards() {
        if (System.currentTimeMillis() - mAddDataBaseTime < ADD_DATABASE_DELAY) {
            return true;
        } else {
            mAddDataBaseTime = System.currentTimeMillis();
            return false;
        }
    }

    /**
     * Label returned to callers for a placed widget. It is "" when the user cache is missing, the
     * user is locked, or the provider can no longer be found. A leading number and the separators
     * after it are replaced by one space and the result is trimmed, so "12. Clock" becomes "Clock"
     * and "3 - Notes" becomes "Notes". Labels without a leading number only lose surrounding
     * whitespace.
     */
    @NonNull
    private static String getAppwidgetLabel(Context context, LauncherAppWidgetInfo launcherAppWidget, PackageManager pm) {
        UserCache userCache = UserCache.INSTANCE.get(context);
        if (userCache == null) {
            return "";
        }
        if (userCache.isUserUnlocked(android.os.Process.myUserHandle())) {
            WidgetManagerHelper widgetHelper = new WidgetManagerHelper(context);
            LauncherAppWidgetProviderInfo widgetProviderInfo = widgetHelper.findProvider(launcherAppWidget.providerName, launcherAppWidget.user);
            if (widgetProviderInfo != null) {
                return Utilities.trim(widgetProviderInfo.getLabel(pm).replaceAll("^\\s*\\d+\\s*[\\-\\.\\u3000\\s]*", " "));
            }
        }
        return "";
    }

    /**
     * Lists the distinct packages that own widgets in the current mode's item table, reading the
     * provider column of rows whose item type is 5, in rank order. Each package appears once, in
     * order of first appearance. Empty or unparsable provider strings are skipped. A query failure
     * is logged and whatever was collected so far is returned.
     */
    private ArrayList<String> getBindWidgetAppList() {
        ArrayList<String> list = new ArrayList<>();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(OplusLauncherDbUtils.getCurrentItemTable());
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String selections = LauncherSettings.Favorites.ITEM_TYPE + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(5)};
        String[] columns = new String[]{LauncherSettings.Favorites.APPWIDGET_PROVIDER};
        Cursor cursor = null;
        try {
            cursor = DbTracker.query(TAG, qb, db, columns, selections, selectionArgs, null, null, LauncherSettings.Favorites.RANK, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String widgetName = cursor.getString(0);
                    ComponentName widgetProvider = TextUtils.isEmpty(widgetName)
                            ? null
                            : ComponentName.unflattenFromString(widgetName);
                    if (widgetProvider != null) {
                        String packageName = widgetProvider.getPackageName();
                        if (!list.contains(packageName)) {
                            list.add(packageName);
                        }
                        LogUtils.d("Widget", TAG, "getBindWidgetAppList find packageName =  " + packageName);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getBindWidgetAppList failed error = " + e.getMessage());
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return list;
    }

    /**
     * Maps widget ids to their usage records from PredictedDatabase for the current user. It
     * returns an empty map in four cases: that database reports a downgrade to version three, the
     * id list is null, the list is empty, or the provider has no context. If two records share a
     * widget id, the later one wins. requestgetAppwidgetList calls it from inside a task on the
     * model executor.
     */
    private Map<Integer, PredictedInfo> getPredictedInfoList(List<Integer> appWidgetIds) {
        LogUtils.i(TAG, "Begin getPredictedInfoList");
        Map<Integer, PredictedInfo> predictInfoMap = new HashMap<>();
        if (PredictedDatabase.getInstance().isDowngradeToVersionThree()) {
            return predictInfoMap;
        }
        if (appWidgetIds == null) {
            return predictInfoMap;
        }
        if (appWidgetIds.isEmpty()) {
            return predictInfoMap;
        }
        UserHandle user = android.os.Process.myUserHandle();
        if (getContext() == null) {
            LogUtils.w("Widget", TAG, "getPredictedInfoList, context is null!");
            return predictInfoMap;
        }

        List<PredictedInfo> predictedInfoList = PredictedDatabase.getInstance().predictedInfoDao().selectPredictedInfo(appWidgetIds, user.getIdentifier());
        for (PredictedInfo info: predictedInfoList) {
            predictInfoMap.put(info.appwidgetId, info);
        }
        LogUtils.i(TAG, "End getPredictedInfoList query count :" + predictInfoMap.size());
        return predictInfoMap;
    }

    /**
     * Returns the pinned deep shortcuts of packageName for this process's user as intent URIs.
     * Each URI is built with ShortcutKey.makeIntent and encoded by Intent.toUri(0). An app with no
     * pinned shortcuts yields an empty list.
     */
    private ArrayList<String> getShortcutIntents(String packageName) {
        List<ShortcutInfo> shortcuts = DeepShortcutManager.getInstance(getContext())
                .queryForPinnedShortcuts(packageName, new UserHandle(UserHandle.myUserId()));
        ArrayList<String> intentList = new ArrayList<>();
        for (int i = 0; i < shortcuts.size(); i++) {
            intentList.add(ShortcutKey.makeIntent(shortcuts.get(i)).toUri(0));
        }
        LogUtils.d("Shortcut", TAG, "getShortcutIntents -- shortcut for " + packageName + ", intentList.size = " + shortcuts.size());
        return intentList;
    }

    /**
     * Seeds drawer mode from standard mode. It runs only on a non-export build whose current mode
     * is drawer, and only when both standard tables exist. createEmptyDB first recreates the
     * current mode's tables outside the transaction. The standard items and screens are then
     * copied into the drawer tables, recommendation rows are copied when that feature and its
     * table exist, and ids and layout settings are refreshed. Any exception is logged and the
     * transaction is left uncommitted, while the recreated empty tables remain.
     */
    private void initDrawerDateFromStandard() {
        if (!FeatureOption.isExp && LauncherModeManager.getInstance().isInDrawerMode() && mOpenHelper != null && LauncherDbUtils.tableExists(mOpenHelper.getReadableDatabase(), "singledesktopitems") && LauncherDbUtils.tableExists(mOpenHelper.getReadableDatabase(), "singledesktopscreens")) {
            mOpenHelper.createEmptyDB(mOpenHelper.getWritableDatabase());
            CustomLayoutHelper.getInstance().resetExtraLoadedFlag(getContext());
            LogUtils.d(TAG, "init drawer date from standard!!!");
            try (LauncherDbUtils.SQLiteTransaction t = new LauncherDbUtils.SQLiteTransaction(mOpenHelper.getWritableDatabase())) {
                OplusLauncherDbUtils.copyTable(mOpenHelper.getWritableDatabase(), "singledesktopitems", "singledesktopitems_draw");
                OplusLauncherDbUtils.copyTable(mOpenHelper.getWritableDatabase(), "singledesktopscreens", "singledesktopscreens_draw");
                if (FeatureOption.getSIsSupportFolderContentRecommend() && LauncherDbUtils.tableExists(mOpenHelper.getReadableDatabase(), "recommendmarketinfo")) {
                    FolderRecommendDbUtil.getSInstance().copyStandardToDrawer();
                }
                // OplusDatabaseHelper.onCreate, reached through createEmptyDB above, has just set
                // this mode's empty-database flag to true. It is set back to false so the copied
                // tables are not reported as a freshly created empty database.
                Utilities.getPrefs(mOpenHelper.mContext).edit().putBoolean(LauncherModeManager.getInstance().getFlagOfEmptyDatabaseCreated(), false).commit();
                // Runs after the copy, so the mode's counters are derived from the copied rows
                // rather than from the emptied tables.
                LauncherModeManager.getInstance().refreshMaxId(mOpenHelper.getWritableDatabase());
                LauncherModeManager.getInstance().saveModeLayoutSettingFromStandard();
                t.commit();
            } catch (Exception e) {
                LogUtils.e(TAG, "createEmptyDB e = ", e);
            }
        }
    }

    public static boolean isLoadingFromDefaultXml() {
        return sLoadingFromDefaultXml;
    }

    /**
     * Describes widgets offered by the shelf in launcher terms. Each AppWidgetProviderInfo in the
     * list is matched by provider in the model's widget list, or converted with fromProviderInfo
     * when the model lacks it, and is then reduced to its spans and short flattened provider. The
     * result is a JSON array under EXTRA_LAUNCHER_APP_WIDGET_PROVIDER_INFO_LIST, with null fields
     * written out; one 2x2 provider gives a single element built from 2, 2 and that provider
     * string. Null entries are skipped. A missing or empty list, no created launcher activity, or
     * no model sets EXTRA_IS_REQUEST_SUCCESS false with a reason string.
     */
    private static void requestAppWidgetInfoFromShelf(Bundle extras, Context context, Bundle result) {
        ArrayList<AppWidgetProviderInfo> appWidgetProviderInfoArrayList = extras.getParcelableArrayList(EXTRA_SHELF_APP_WIDGET_PROVIDER_INFO_LIST, AppWidgetProviderInfo.class);
        if (appWidgetProviderInfoArrayList == null || appWidgetProviderInfoArrayList.isEmpty()) {
            LogUtils.i(TAG, "requestAppWidgetInfoFromShelf break, appWidgetProviderInfoArrayList is null or isEmpty");
            result.putBoolean(EXTRA_IS_REQUEST_SUCCESS, false);
            result.putString(EXTRA_REQUEST_FAIL_REASON, "parameter is abnormal");
            return;
        }

        Launcher oLauncher = (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (oLauncher == null) {
            LogUtils.i(TAG, "requestAppWidgetInfoFromShelf break, launcher is not oLauncher");
            result.putBoolean(EXTRA_IS_REQUEST_SUCCESS, false);
            result.putString(EXTRA_REQUEST_FAIL_REASON, "launcher is not oLauncher");
            return;
        }

        LauncherModel oplusLauncherModel = oLauncher.getModel();
        if (oplusLauncherModel == null) {
            LogUtils.i(TAG, "requestAppWidgetInfoFromShelf break, oplusLauncherModel is null");
            result.putBoolean(EXTRA_IS_REQUEST_SUCCESS, false);
            result.putString(EXTRA_REQUEST_FAIL_REASON, "oplusLauncherModel is null");
            return;
        }
        List<LauncherIntegrationAppWidgetProviderInfo> shelfIntegrationAppWidgetProviderInfo = new ArrayList<>();
        for (AppWidgetProviderInfo appWidgetProviderInfo : appWidgetProviderInfoArrayList) {
            if (appWidgetProviderInfo == null) {
                LogUtils.i(TAG, "requestAppWidgetInfoFromShelf continue, appWidgetProviderInfo is null");
                continue;
            }
            LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo = oplusLauncherModel.mBgDataModel.widgetsModel.getWidgetProviderInfoByComponentNameName(appWidgetProviderInfo.provider);
            if (launcherAppWidgetProviderInfo == null) {
                launcherAppWidgetProviderInfo = LauncherAppWidgetProviderInfo.fromProviderInfo(context, appWidgetProviderInfo);
                LogUtils.i(TAG, "requestAppWidgetInfoFromShelf, widgetsModel not included appWidgetProviderInfo " + appWidgetProviderInfo);
            }
            int spanX = launcherAppWidgetProviderInfo.spanX;
            int spanY = launcherAppWidgetProviderInfo.spanY;
            LauncherIntegrationAppWidgetProviderInfo tempLauncherIntegrationAppWidgetProviderInfo = new LauncherIntegrationAppWidgetProviderInfo(spanX, spanY, launcherAppWidgetProviderInfo.provider.flattenToShortString());
            shelfIntegrationAppWidgetProviderInfo.add(tempLauncherIntegrationAppWidgetProviderInfo);
        }
        String toJsonStr = new GsonBuilder().serializeNulls().create().toJson(shelfIntegrationAppWidgetProviderInfo, new TypeToken<List<LauncherIntegrationAppWidgetProviderInfo>>(){}.getType());
        LogUtils.d(TAG, "requestAppWidgetInfoFromShelf shelfIntegrationAppWidgetProviderInfo " + toJsonStr);
        result.putBoolean(EXTRA_IS_REQUEST_SUCCESS, true);
        result.putString(EXTRA_LAUNCHER_APP_WIDGET_PROVIDER_INFO_LIST, toJsonStr);
    }

    /**
     * Hands the add to LauncherCardUtil.checkAnimaRunning as a runnable, and that method decides
     * when it runs. The add itself goes through addWidgetFromToggleItemOps with a
     * PendingAddWidgetInfo, and its outcome is only logged.
     */
    private static void checkAndAddWidgetFromShelf(com.android.launcher.Launcher oplusLauncher, LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo) {
        LauncherCardUtil.checkAnimaRunning(oplusLauncher, () -> {
            boolean isAddSuccess = oplusLauncher.addWidgetFromToggleItemOps(new PendingAddWidgetInfo(launcherAppWidgetProviderInfo, -113), false, true);
            LogUtils.i(TAG, "requestAddWidgetForShelf addWidgetFromToggleItemOps: isAddSuccess " + isAddSuccess);
        });
    }

    /**
     * Queues a widget chosen in the shelf for placement on the home screen. The request fails with
     * a reason if the user is still locked, the parcel carries no provider info, no launcher
     * activity has been created, or the model is missing. An open stack that supports widgets is
     * told to avoid closing before the model check, so that happens even if the request then
     * fails. Success only means the add was registered; the actual add result is never reported to
     * the caller.
     */
    private void requestAppWidgetFromShelf(Bundle extras, Context context, Bundle result) {
        boolean isUserUnlocked = UserUtils.isUserUnlocked(context);
        if (!isUserUnlocked) {
            LogUtils.i(TAG, "requestAddWidgetForShelf break, user not unlocked");
            result.putBoolean(EXTRA_IS_REQUEST_SUCCESS, false);
            result.putString(EXTRA_REQUEST_FAIL_REASON, "user not unlocked");
            return;
        }

        AppWidgetProviderInfo appWidgetProviderInfo = extras.getParcelable(EXTRA_APP_WIDGET_PROVIDER_INFO, AppWidgetProviderInfo.class);
        if (appWidgetProviderInfo == null) {
            LogUtils.i(TAG, "requestAddWidgetForShelf break, appWidgetProviderInfo is null");
            result.putBoolean(EXTRA_IS_REQUEST_SUCCESS, false);
            result.putString(EXTRA_REQUEST_FAIL_REASON, "parameter is abnormal");
            return;
        }

        com.android.launcher.Launcher oplusLauncher = (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
        if (oplusLauncher == null) {
            LogUtils.i(TAG, "requestAddWidgetForShelf break, launcher is not oLauncher");
            result.putBoolean(EXTRA_IS_REQUEST_SUCCESS, false);
            result.putString(EXTRA_REQUEST_FAIL_REASON, "launcher is not oLauncher");
            return;
        }

        if (StackUtils.Func.isStackSupportWidget()) {
            Stack stack = Stack.getOpenStack();
            if (stack != null) stack.avoidCloseAction(true);
        }
        LauncherModel oplusLauncherModel = oplusLauncher.getModel();
        if (oplusLauncherModel == null) {
            LogUtils.i(TAG, "requestAddWidgetForShelf break, oplusLauncherModel is null");
            result.putBoolean(EXTRA_IS_REQUEST_SUCCESS, false);
            result.putString(EXTRA_REQUEST_FAIL_REASON, "oplusLauncherModel is null");
            return;
        }

        LauncherAppWidgetProviderInfo launcherAppWidgetProviderInfo = oplusLauncherModel.mBgDataModel.widgetsModel.getWidgetProviderInfoByComponentNameName(appWidgetProviderInfo.provider);
        if (launcherAppWidgetProviderInfo == null) {
            launcherAppWidgetProviderInfo = LauncherAppWidgetProviderInfo.fromProviderInfo(getContext(), appWidgetProviderInfo);
            LogUtils.i(TAG, "requestAddWidgetForShelf, widgetsModel not included appWidgetProviderInfo " + appWidgetProviderInfo);
        }

        // The widget is added once the launcher is resumed.
        final LauncherAppWidgetProviderInfo providerInfoToAdd = launcherAppWidgetProviderInfo;
        oplusLauncher.addOplusOnResumeCallback(() -> checkAndAddWidgetFromShelf(oplusLauncher, providerInfoToAdd));
        result.putBoolean(EXTRA_IS_REQUEST_SUCCESS, true);
    }

    /**
     * Deletes widgets by app widget id and returns a count. While the workspace is loading, or
     * when no launcher is attached, rows are read from the current item table and deleted through
     * the launcher's model writer on the thread pool. In that case the method returns the number
     * of ids requested without waiting; with no launcher there is no writer and nothing is
     * deleted. Once loaded, removal goes through the model callbacks and the count reflects what
     * they removed. A null id array, no LauncherAppState or no model returns 0.
     */
    private int requestDeleteAppWidgetsByAppwidgetIds(int[] appwidgetIds, String[] componentNames) {
        LogUtils.i(TAG, "Begin requestDeleteAppWidgetsByAppwidgetIds");
        if (appwidgetIds == null) {
            LogUtils.e(TAG, "requestDeleteAppWidgetsByAppwidgetIds,  appwidgetIds  is null");
            return 0;
        }
        LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
        if (appState == null) {
            LogUtils.e(TAG, "requestDeleteAppWidgetsByAppwidgetIds, appState is null!");
            return 0;
        }
        OplusLauncherModel launcherModel = appState.getModel();
        if (launcherModel == null) {
            LogUtils.e(TAG, "requestDeleteAppWidgetsByAppwidgetIds: launcherModel is null");
            return 0;
        }
        com.android.launcher.Launcher launcher = launcherModel.getLauncher();
        boolean isWorkspaceLoading = true;
        if (launcher != null) {
            isWorkspaceLoading = launcher.isWorkspaceLoading();
        }
        UserHandle user = android.os.Process.myUserHandle();
        // One reason string for the whole batch, built before branching so the loading path can
        // hand it to deleteItemsFromDatabase as the delete reason.
        final String deletedWidgetsInfo = "removeAppwidgetsFormDesktop: User can one-click optimize and delete desktop widgets through the Mobile Manager data ids = " + Arrays.toString(appwidgetIds) + " belongs to components " + String.join(",", componentNames) +" user " + user.getIdentifier();
        if (isWorkspaceLoading) {
            Executors.THREAD_POOL_EXECUTOR.execute(() -> {
                LogUtils.i(TAG, "The desktop is loading,directly the appwidget from database!");
                OplusModelWriter writer = null;
                if (launcher != null) {
                    writer = launcher.getModelWriter();
                }
                if (writer != null) {
                    List<ItemInfo> infos = selectAppWidgetInfo(appwidgetIds);
                    writer.deleteItemsFromDatabase(infos, deletedWidgetsInfo);
                    LogUtils.i(TAG, deletedWidgetsInfo);
                    LogUtils.i(TAG, "delete complete. delete count:" + infos.size());
                }
            });
            return appwidgetIds.length;
        } else {
            Integer deleteCount = removeAppwidgetsFormDesktop(appwidgetIds, componentNames, launcherModel);
            return deleteCount != null ? deleteCount : 0;
        }
    }

    /**
     * Runs the removal on the model executor and blocks until it finishes. Every registered
     * callback is offered each id through removeAppWidgetById, with a reason naming the matching
     * entry of componentNames. Each true answer adds one, so with two callbacks the same widget
     * could be counted twice. No callbacks gives 0, and any exception, including one thrown inside
     * the task, is logged and gives 0.
     */
    private Integer removeAppwidgetsFormDesktop(int[] appwidgetIds, String[] componentNames, OplusLauncherModel launcherModel) {
        try {
            LogUtils.i(TAG, "Begin removeAppwidgetsFormDesktop");
            UserHandle user = android.os.Process.myUserHandle();
            Future<Integer> future = OplusExecutors.getMODEL_EXECUTOR().submit(() -> {
                BgDataModel.Callbacks[] callbacks = launcherModel.getCallbacks();
                if (callbacks != null && callbacks.length > 0) {
                    int deleteCount = 0;
                    for (BgDataModel.Callbacks callback : callbacks) {
                        for (int i = 0; i < appwidgetIds.length; i++) {
                            String deletedWidgetInfo = "removeAppwidgetsFormDesktop: User can one-click optimize and delete desktop widgets through the Mobile Manager data id = "
                                    + appwidgetIds[i] + " belongs to components " + componentNames[i] + " user " + user.getIdentifier();
                            if (callback.removeAppWidgetById(appwidgetIds[i], deletedWidgetInfo)) {
                                deleteCount++;
                            }
                        }
                    }
                    return deleteCount;
                }
                LogUtils.i(TAG, "DeleteAppWidget fail! callback is null!");
                return 0;
            });
            // The second future.get() returns the already computed value without running the task
            // again.
            LogUtils.i(TAG, "End removeAppwidgetsFormDesktop Delete count:" + future.get());
            return future.get();
        } catch (Exception e) {
            LogUtils.e(TAG, "removeAppwidgetsFormDesktop is error!", e);
            return 0;
        }
    }

    /**
     * Builds one bundle per placed widget that WidgetUtils.getWidgetListBySize returns for spanX
     * and spanY. The work runs on the model executor and joins each widget with its usage record
     * from PredictedDatabase. Each bundle carries appWidgetId, title, spanX, spanY, componentName,
     * launchCount and lastClickTime, and widgets without a usage record get 0 and 0L. Returns an
     * empty list when no widget matches, and null when the task or the wait throws.
     */
    @Nullable
    private List<Bundle> requestgetAppwidgetList(Context context, BgDataModel mBgDataModel, int spanX, int spanY) {
        Future<List<Bundle>> future;
        List<Bundle> resultList = null;
        try {
            future = OplusExecutors.getMODEL_EXECUTOR().submit(() -> {
                List<Bundle> result = new ArrayList<>();
                List<LauncherAppWidgetInfo> widgetList = WidgetUtils.getWidgetListBySize(mBgDataModel, spanX, spanY);
                if (widgetList.isEmpty()) {
                    LogUtils.d(TAG, "requestgetAppwidgetList widgetList is empty!");
                    return result;
                }
                PackageManager pm = context.getPackageManager();
                List<Integer> appWidgetIds = widgetList.stream().map(info -> info.appWidgetId).toList();
                Map<Integer, PredictedInfo> predictInfoMap = getPredictedInfoList(appWidgetIds);
                for (LauncherAppWidgetInfo launcherAppWidget: widgetList) {
                    Bundle bundle = new Bundle();
                    String componentNameStr = launcherAppWidget.providerName.flattenToString();
                    String appwidgetLabel = getAppwidgetLabel(context, launcherAppWidget, pm);
                    PredictedInfo predictedInfo = predictInfoMap.get(launcherAppWidget.appWidgetId);
                    int launchCount = 0;
                    long lastClickTime = 0L;
                    if (predictedInfo != null) {
                        launchCount = predictedInfo.mLaunchCount;
                        lastClickTime = predictedInfo.mLastClickTime;
                    }

                    bundle.putInt("appWidgetId", launcherAppWidget.appWidgetId);
                    bundle.putString("title", appwidgetLabel);
                    bundle.putInt("spanX", launcherAppWidget.getSpanX());
                    bundle.putInt("spanY", launcherAppWidget.getSpanY());
                    bundle.putString("componentName", componentNameStr);
                    bundle.putInt("launchCount", launchCount);
                    bundle.putLong("lastClickTime", lastClickTime);
                    result.add(bundle);
                    StringBuilder logBuilder = new StringBuilder();
                    LogUtils.i(TAG, logBuilder.append("query appwidget")
                            .append(" appWidgetId:")
                            .append(launcherAppWidget.appWidgetId)
                            .append(" label:")
                            .append(appwidgetLabel)
                            .append(" componentName:")
                            .append(componentNameStr)
                            .append(" launchCount:")
                            .append(launchCount)
                            .append(" lastClickTime:")
                            .append(lastClickTime).toString());
                }
                return result;
            });
            resultList = future.get();
        } catch (Exception e) {
            LogUtils.e(TAG, "query appwidget is error!", e);
        }
        return resultList;
    }

    public static void setLoadingFromDefaultXml(boolean isLoadFromDefaultXml) {
        sLoadingFromDefaultXml = isLoadFromDefaultXml;
    }

    /**
     * Marks the start as coming from the setup wizard and brings up this package's own home
     * activity. The home intent is restricted to this package and pinned to the activity that
     * resolves it; if nothing resolves, the component is set to null. When items are already
     * bound, the full animation is prepared on the main thread, or the method returns early if the
     * device does not support it. Otherwise the home activity is started as recents after
     * WSN_ANIMATION_DELAY_TIME, and CustomLayoutHelper records that the launcher was pre-started.
     */
    private void startLauncherSelf(Context context) {
        if (context == null) {
            LogUtils.e(TAG, "startLauncherSelf context is null");
            return;
        }
        Intent intent = Utilities.createHomeIntent();
        intent.setPackage(context.getPackageName());
        ComponentName cn = null;
        PackageManager pm = context.getPackageManager();
        final ResolveInfo launcherInfo = pm.resolveActivity(intent, 0);
        if (launcherInfo != null) {
            final String launcherClass = launcherInfo.activityInfo.name;
            cn = new ComponentName(context.getPackageName(), launcherClass);
        }
        intent.setComponent(cn);
        LogUtils.i(TAG, "startRecentsActivity hasBindItems: " + OplusWSNAnimationHelper.getHasBindItems());
        // Set before the branch, so the marker stays set even when the early return below skips
        // the animation.
        OplusWSNAnimationHelper.setStartFromSetupWizard(true);
        if (OplusWSNAnimationHelper.getHasBindItems()) {
            if (!OplusWSNAnimationHelper.isSupportWsnFullAnimation(context.getApplicationContext())) {
                LogUtils.e(TAG, "startLauncherSelf not support wsn full animation, return!");
                return;
            }
            Executors.MAIN_EXECUTOR.execute(() -> {
                OplusWSNAnimationHelper.setWsnAnimState(2);
                Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
                if (launcher != null) {
                    OplusWSNAnimationHelper.prepareWsnAnimation(launcher);
                }
            });
        } else {
            if (OplusWSNAnimationHelper.isSupportWsnFullAnimation(context.getApplicationContext())) {
                OplusWSNAnimationHelper.setWsnAnimState(1);
            }
            // Start the home activity as recents after a short delay.
            OplusExecutors.getUI_HELPER_EXECUTOR().getHandler().postDelayed(
                    () -> ActivityManagerWrapper.getInstance().startRecentsActivity(intent), WSN_ANIMATION_DELAY_TIME);
            CustomLayoutHelper.getInstance().setHasPreStartedLauncher(true);
        }
    }

    /**
     * Without write permission, null is returned and no operation runs. Otherwise the batch is
     * logged and applied by the parent provider. A screen-data change is announced whenever a
     * result array comes back, even if no row changed.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        if (!LauncherProviderInjector.INSTANCE.hasWritePermission(getContext())) {
            return null;
        }
        LauncherProviderInjector.INSTANCE.printDbApplyBatchMessage(getContext(), "applyBatch", operations);
        final ContentProviderResult[] results = super.applyBatch(operations);
        if (results != null) {
            LauncherCardAppFilter.INSTANCE.notifyScreenDataChange();
        }
        return results;
    }

    /**
     * Returns -1 without write permission, a value distinct from zero rows inserted. A screen
     * change is announced only when at least one row was inserted.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        if (!LauncherProviderInjector.INSTANCE.hasWritePermission(getContext())) {
            return -1;
        }
        LauncherProviderInjector.INSTANCE.printDbInsertMessage(getContext(), "bulkInsert", uri, values);
        final int numValues = super.bulkInsert(uri, values);
        if (numValues > 0) {
            LauncherCardAppFilter.INSTANCE.notifyScreenDataChange();
        }
        return numValues;
    }

    /**
     * Makes sure the global search widget is on the home screen in standard or drawer mode. If it
     * is absent, a vertical weather widget is present and the newer weather widget is not,
     * GlobalSearchWidgetHelper converts the vertical weather widget instead of adding a new one.
     * Otherwise the search widget is added through the shared add path, bound immediately and
     * without a widget-tray update. In other modes, or when the search widget is already stored,
     * nothing changes.
     */
    public void checkAndAddGlobalSearch() {
        LauncherAppWidgetInfo weatherVeticalInfo = getAppwidgetInfoFromDB(OLD_WEATHER_WIDGET_INTENT);
        boolean isAllSearchInDB = checkThisWidgetFromDB(GLOBAL_SEARCH_WIDGET_INTENT);
        LogUtils.d(TAG, "checkAndAddGlobalSearch: " +
                ",weatherVeticalInfo = " + weatherVeticalInfo +
                ",isAllSearchInDB = " + isAllSearchInDB +
                ",LauncherMode = " + LauncherModeManager.getInstance().getCurLauncherMode());
        boolean isStandOrDrawerMode = LauncherModeManager.getInstance().isStandardMode() || LauncherModeManager.getInstance().isInDrawerMode();
        if (!isAllSearchInDB && isStandOrDrawerMode) {
            if (weatherVeticalInfo != null && !checkThisWidgetFromDB(NEW_WEATHER_WIDGET_INTENT)) {
                GlobalSearchWidgetHelper.changeVeticalWeatherWidget(OLD_WEATHER_WIDGET_INTENT,
                        weatherVeticalInfo, getContext());
            } else {
                requestAddOrDeleteAppWidget(GLOBAL_SEARCH_WIDGET_INTENT,
                        true, false, true);
            }
        }
    }

    /**
     * Checks only the current mode's item table, comparing the exact flattened provider string.
     * Widgets stored under other modes or in a different flattened form are not found.
     */
    public boolean checkThisWidgetFromDB(String widgetName) {
        return getAppwidgetInfoFromDB(widgetName) != null;
    }

    /**
     * A denial returns -1, and so does an exception from the parent delete, which is logged first.
     * A screen change is announced only when rows were deleted.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        if (!LauncherProviderInjector.INSTANCE.hasWritePermission(getContext())) {
            return -1;
        }
        LauncherProviderInjector.INSTANCE.printDbDeleteMessage(getContext(), "delete", uri, selection, selectionArgs);
        try {
            final int count = super.delete(uri, selection, selectionArgs);
            if (count > 0) {
                LauncherCardAppFilter.INSTANCE.notifyScreenDataChange();
            }
            return count;
        } catch (Exception e) {
            LogUtils.e(TAG, "delete: Exception error occurs.", e);
        }

        return -1;
    }

    /**
     * Initialize the maximum currently used app edit id.
     * @param db the SQLiteDatabase instance.
     * @return int, the maximum app edit id.
     */
    public int initializeMaxAppEditId(SQLiteDatabase db) {
        // Formats to "SELECT MAX(_id) FROM desktopappedit" and lets getMaxId run it; the
        // app_edit_max_id call passes the writable database.
        return getMaxId(db, "SELECT MAX(%1$s) FROM %2$s", "_id", "desktopappedit");
    }

    /**
     * Returns null without write permission. A screen change is announced only when the parent
     * insert returns a row URI.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        if (!LauncherProviderInjector.INSTANCE.hasWritePermission(getContext())) {
            return null;
        }
        LauncherProviderInjector.INSTANCE.printDbInsertMessage(getContext(), "insert", uri, new ContentValues[]{values});
        final Uri insertUri = super.insert(uri, values);
        if (insertUri != null) {
            LauncherCardAppFilter.INSTANCE.notifyScreenDataChange();
        }
        return insertUri;
    }

    /**
     * Fills an empty database with a default layout. It does nothing unless the flag stored under
     * the key that mOpenHelper.getKey derives from the current mode's empty-database flag name is
     * true. Sources are tried in this order: an app-restriction layout, the auto-install layout, a
     * partner layout, the layout app known to LauncherProviderInjector, and finally the built-in
     * default parser. Each attempt resets the tables before loading, and the chain stops at the
     * first attempt that reports more than zero items. The method is synchronized, so calls on
     * this provider do not overlap.
     */
    @Override
    public synchronized void loadDefaultFavoritesIfNecessary() {
        SharedPreferences sp = Utilities.getPrefs(getContext());
        String spKey = mOpenHelper.getKey(LauncherModeManager.getInstance().getFlagOfEmptyDatabaseCreated());
        if (!sp.getBoolean(spKey, false)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i("Backup", TAG, "loadDefaultFavoritesIfNecessary getFlagOfEmptyDatabaseCreated false");
            }
            return;
        }
        LogUtils.d("DB-", TAG, "loading default workspace");
        AutoInstallsLayout loader = null;
        if (LauncherModeManager.getInstance().isStandardMode() || LauncherModeManager.getInstance().isInDrawerMode()) {
            setLoadingFromDefaultXml(true);
        }
        AppWidgetHost widgetHost = mOpenHelper.newLauncherWidgetHost();
        int count = 0;
        // A non-null app-restriction loader is not loaded here, and count stays 0, so the partner
        // block below still runs. That block loads the restriction layout unless a partner default
        // layout replaces the loader first. The auto-install layout is tried only when there is no
        // restriction layout and PAI layouts are not disabled.
        loader = createWorkspaceLoaderFromAppRestriction(widgetHost);
        if (loader == null && !AppFeatureUtils.INSTANCE.isPaiLayoutDisabled()) {
            loader = AutoInstallsLayout.get(getContext(), widgetHost, mOpenHelper);
            count = createEmptyDbAndLoadFavorites(widgetHost, loader);
        }

        if (loader == null || count <= 0) {
            // Try fetching the partner layout if it exists.
            final Partner partner = Partner.get(getContext().getPackageManager());
            if (partner != null && partner.hasDefaultLayout()) {
                final Resources partnerRes = partner.getResources();
                // Looks up a resource named partner_default_layout of type xml in the partner
                // package. A result of 0 means the resource is absent, and the loader from the
                // previous step is kept.
                final int defaultLayout = partnerRes.getIdentifier(
                        "partner_default_layout", "xml", partner.getPackageName());
                if (defaultLayout != 0) {
                    loader = new DefaultLayoutParser(getContext(), widgetHost,
                            mOpenHelper, partnerRes, defaultLayout);
                }
            }
            count = createEmptyDbAndLoadFavorites(widgetHost, loader);
        }

        if (loader == null || count <= 0) {
            loader = LauncherProviderInjector.INSTANCE.getLoaderFromLauncherLayoutApp(getContext(), widgetHost, mOpenHelper);
            count = createEmptyDbAndLoadFavorites(widgetHost, loader);
        }
        if (loader == null || count <= 0) {
            // Fall back to the default layout parser.
            loader = getDefaultLayoutParser(widgetHost);
            count = createEmptyDbAndLoadFavorites(widgetHost, loader);
        }
        LogUtils.d("DB-", TAG, "loading default workspace count " + count);
        // Called whatever the final count, including when every source loaded nothing.
        clearFlagEmptyDbCreated();
        LauncherProviderInjector.INSTANCE.addSaleWidgetToLauncher(getContext());
        if (FeatureOption.getSIsSupportFolderContentRecommend() &&
                !RestoreStateHelper.isLayoutRestore() && !RestoreStateHelper.isCloudRestore()) {
            //初始化时预加载个性化推荐内容
            StorePreAssetLoader.getSInstance().loadPreMarketInfos(LauncherApplication.getAppContext(),
                    true, LauncherModeManager.getInstance().getCurrentLauncherModeType());
        }
    }

    /**
     * Runs the parent setup, then asks LauncherUpgradeHelper to move data from credential storage
     * to device storage. Always reports success.
     */
    @Override
    public boolean onCreate() {
        LogUtils.d(TAG, "onCreate() this = " + this);
        super.onCreate();
        Context context = getContext();
        LauncherUpgradeHelper.INSTANCE.moveDataFromCredentialStorageToDeviceStorage(context);
        return true;
    }

    /**
     * Without read permission the caller gets an empty cursor with no columns rather than null. A
     * projection that LauncherProviderInjector flags as containing a package or class name gets
     * null.
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        if (!LauncherProviderInjector.INSTANCE.hasReadPermission(getContext())) {
            return new MatrixCursor(new String[]{});
        }
        if (LauncherProviderInjector.INSTANCE.checkContainsPackageOrClassName(projection)) {
            return null;
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Returns -1 without write permission. A screen change is announced only when at least one row
     * changed.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        if (!LauncherProviderInjector.INSTANCE.hasWritePermission(getContext())) {
            return -1;
        }
        LauncherProviderInjector.INSTANCE.printDbUpdateMessage(getContext(), "update", uri, selection, selectionArgs, new ContentValues[]{values});
        final int groups = super.update(uri, values, selection, selectionArgs);
        if (groups > 0) {
            LauncherCardAppFilter.INSTANCE.notifyScreenDataChange();
        }
        return groups;
    }

    /**
     * Shared add and remove path for widget requests, keyed by a flattened provider name. Adding
     * ignores whether the workspace is loading. The model's work handler picks the placement, the
     * item is written to the database at that cell, and the screen order is saved. Binding to the
     * UI is then posted to the main thread, and the method returns true without waiting. Removing
     * first deletes matching rows from every mode's table while loading, then has each model
     * callback remove the provider on the main thread and waits. Null or unparsable names, a
     * missing app state, context or model, and any exception give false.
     */
    private boolean requestAddOrDeleteAppWidget(String componentNameStr, boolean isAdd, boolean isUpdateWidgetTray, boolean isBindImmediately) {
        if (TextUtils.isEmpty(componentNameStr)) {
            return false;
        }
        ComponentName componentName = ComponentName.unflattenFromString(componentNameStr);
        if (componentName == null) {
            LogUtils.w("Widget", TAG, "requestAddOrDeleteAppWidget, unflatten provider name fail! provider = " + componentNameStr);
            return false;
        }
        LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
        if (appState == null) {
            LogUtils.w("Widget", TAG, "requestAddOrDeleteAppWidget, appState is null! provider = " + componentNameStr);
            return false;
        }

        Context context = getContext();
        if (context == null) {
            LogUtils.w("Widget", TAG, "requestAddOrDeleteAppWidget, context is null! provider = " + componentNameStr);
            return false;
        }
        OplusLauncherModel launcherModel = appState.getModel();
        if (launcherModel == null) {
            LogUtils.d("Widget", TAG, "requestAddOrDeleteAppWidget: launcherModel is null");
            return false;
        }
        boolean isWorkspaceLoading = true;
        if (launcherModel.getLauncher() != null) {
            isWorkspaceLoading = launcherModel.getLauncher().isWorkspaceLoading();
        }

        if (isAdd) {
            try {
                // Requests arriving in quick succession wait a little before adding.
                if (isQuicklyAddCards()) {
                    LogUtils.d("Widget", TAG, "requestAddOrDeleteAppWidget: quicklyAddCards");
                    // The sleep runs on the calling binder thread, so a burst of add requests is
                    // spread out in time rather than rejected.
                    Thread.sleep(ADD_DATABASE_DELAY);
                }
                AddWidgetProviderCallableResult preResult = launcherModel.preAddWidgetProviderInWorkHandler(componentName, android.os.Process.myUserHandle(),
                        new LauncherAppWidgetHost(context), isBindImmediately);
                if (preResult != null) {
                    LauncherAppWidgetInfo widgetInfo = preResult.addedWidgetInfo;
                    final IntArray addedWorkspaceScreensFinal = preResult.addedWorkspaceScreensFinal;
                    IntArray workspaceScreens = preResult.allWorkspaceScreens;
                    LogUtils.d("Widget", TAG, "requestAddOrDeleteAppWidget: widgetInfo = " + widgetInfo);
                    if (widgetInfo != null) {
                        // The cell, container and screen chosen by
                        // preAddWidgetProviderInWorkHandler are written unchanged.
                        int preCellX = widgetInfo.getCellX();
                        int preCellY = widgetInfo.getCellY();
                        appState.getModel().getWriter(false, false, null)
                                .addItemToDatabase(widgetInfo, widgetInfo.container, widgetInfo.screenId, preCellX, preCellY);
                        LauncherModel.updateWorkspaceScreenOrder(context, workspaceScreens);

                        Executors.MAIN_EXECUTOR.execute(() -> {
                            BgDataModel.Callbacks[] bgDataModel = launcherModel.getCallbacks();

                            if (bgDataModel != null && bgDataModel.length > 0) {
                                for (BgDataModel.Callbacks bgData: bgDataModel) {
                                    bgData.bindAppWidgetAdd(addedWorkspaceScreensFinal, widgetInfo, isUpdateWidgetTray);
                                    LogUtils.d("Widget", TAG, "AddAppWidget success, widgetInfo =  " + widgetInfo);
                                }
                            } else {
                                LogUtils.i("Widget", TAG, "AddAppWidget fail! callback is null!");
                            }
                        });
                        return true;
                    } else {
                        LogUtils.i("Widget", TAG, "AddAppWidget, widgetInfo is null!");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // While loading, rows are deleted from the database directly; the callbacks below
                // are asked in every case.
                if (isWorkspaceLoading) {
                    boolean isDeletedSuccessful = deleteFromDB(componentNameStr);
                    LogUtils.d("Widget", TAG, "requestAddOrDeleteAppWidget: just deleteFromDB providerName = " + componentNameStr + ",isDeletedSuccessful = " + isDeletedSuccessful);
                }

                return Executors.MAIN_EXECUTOR.submit(() -> {
                    boolean isNeedRemove = true;
                    BgDataModel.Callbacks[] bgDataModel = launcherModel.getCallbacks();

                    if (bgDataModel != null && bgDataModel.length > 0) {
                        for (BgDataModel.Callbacks bgData: bgDataModel) {
                            // Each callback overwrites isNeedRemove, so the returned value is the
                            // answer of the last callback only.
                            isNeedRemove = bgData.bindAppWidgetRemove(componentNameStr);
                        }
                        return isNeedRemove;
                    }
                    LogUtils.i("Widget", TAG, "DeleteAppWidget fail! callback is null!");
                    return false;
                }).get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reads the rows of the current item table whose appwidget id is in widgetInfoIds. Each row
     * becomes a LauncherAppWidgetInfo with id, screen, cells, spans, container, provider and
     * widget id, ready for the model writer's delete. The ids are ints, so the IN list is built by
     * plain concatenation: [3, 7, 9] becomes "APPWIDGET_ID IN(3,7,9)", with the column name taken
     * from LauncherSettings. A missing table or a query error yields the rows gathered so far,
     * possibly none.
     */
    private List<ItemInfo> selectAppWidgetInfo(int[] widgetInfoIds) {
        String[] items = new String[]{
                LauncherSettings.Favorites._ID,
                LauncherSettings.Favorites.APPWIDGET_PROVIDER,
                LauncherSettings.Favorites.SCREEN,
                LauncherSettings.Favorites.CELLX,
                LauncherSettings.Favorites.CELLY,
                "vCellX",
                "vCellY",
                LauncherSettings.Favorites.SPANX,
                LauncherSettings.Favorites.SPANY,
                LauncherSettings.Favorites.CONTAINER,
                LauncherSettings.Favorites.APPWIDGET_ID,
        };
        StringBuilder widgetInfoIdSb = new StringBuilder();
        for (int i = 0; i < widgetInfoIds.length; i++) {
            widgetInfoIdSb.append(widgetInfoIds[i]);
            if (i < widgetInfoIds.length - 1) {
                widgetInfoIdSb.append(",");
            }
        }

        String selection = LauncherSettings.Favorites.APPWIDGET_ID + " IN(" + widgetInfoIdSb.toString() + ")";

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String tableName = OplusLauncherDbUtils.getCurrentItemTable();
        List<ItemInfo> result = new ArrayList<>();

        try {
            if (LauncherDbUtils.tableExists(db, tableName)) {
                Cursor c = DbTracker.query(TAG, db, tableName, items, selection, null, null);
                if (c != null) {
                    final int indexCellX = c.getColumnIndex(LauncherSettings.Favorites.CELLX);
                    final int indexCellY = c.getColumnIndex(LauncherSettings.Favorites.CELLY);
                    final int indexVCellX = c.getColumnIndex("vCellX");
                    final int indexVCellY = c.getColumnIndex("vCellY");
                    final int indexSpanX = c.getColumnIndex(LauncherSettings.Favorites.SPANX);
                    final int indexSpanY = c.getColumnIndex(LauncherSettings.Favorites.SPANY);

                    while (c.moveToNext()) {
                        int id = c.getInt(c.getColumnIndex(LauncherSettings.Favorites._ID));
                        String packageName = c.getString(c.getColumnIndex(LauncherSettings.Favorites.APPWIDGET_PROVIDER));
                        int screenIndex = c.getInt(c.getColumnIndex(LauncherSettings.Favorites.SCREEN));
                        int container = c.getInt(c.getColumnIndex(LauncherSettings.Favorites.CONTAINER));
                        int appWidgetId = c.getInt(c.getColumnIndex(LauncherSettings.Favorites.APPWIDGET_ID));
                        LauncherAppWidgetInfo info = new LauncherAppWidgetInfo();
                        info.id = id;
                        info.screenId = screenIndex;
                        // setCellAndSpanAndAnother reads the regular cell and span columns and the
                        // vCellX and vCellY columns, using indexes resolved once before the loop.
                        info.setCellAndSpanAndAnother(c, indexCellX, indexCellY, indexSpanX, indexSpanY, indexVCellX, indexVCellY);
                        info.container = container;
                        info.providerName = ComponentName.unflattenFromString(packageName);
                        info.appWidgetId = appWidgetId;
                        result.add(info);
                    }
                    c.close();
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "selectAppWidgetInfo is error!", e);
        }
        return result;
    }

    /**
     * Finds the first widget row in the current item table whose provider string equals
     * componentNameStr exactly. Rows of item type 5 are scanned in screen order, so the lowest
     * screen wins. Only screen, cells, spans and container are set on the result; id, providerName
     * and appWidgetId are not set here. Returns null when the table is missing, nothing matches,
     * or a SQLException is raised.
     */
    @Nullable
    public LauncherAppWidgetInfo getAppwidgetInfoFromDB(String componentNameStr) {
        LauncherAppWidgetInfo info = null;
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        String tableName = OplusLauncherDbUtils.getCurrentItemTable();
        if (LauncherDbUtils.tableExists(db, tableName)) {
            String selections = LauncherSettings.Favorites.ITEM_TYPE + "=5";
            String[] columns = new String[]{LauncherSettings.Favorites.APPWIDGET_PROVIDER,
                    LauncherSettings.Favorites.SCREEN,
                    LauncherSettings.Favorites.CELLX,
                    LauncherSettings.Favorites.CELLY,
                    "vCellX",
                    "vCellY",
                    LauncherSettings.Favorites.SPANX,
                    LauncherSettings.Favorites.SPANY,
                    LauncherSettings.Favorites.CONTAINER};
            try (Cursor c = DbTracker.query(TAG, db, tableName, columns, selections, null, null,
                    null, LauncherSettings.Favorites.SCREEN)) {
                // getColumnIndexOrThrow fails before any row is read if the table lacks one of
                // these columns.
                final int indexScreenId = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SCREEN);
                final int indexCellX = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLX);
                final int indexCellY = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CELLY);
                final int indexVCellX = c.getColumnIndexOrThrow("vCellX");
                final int indexVCellY = c.getColumnIndexOrThrow("vCellY");
                final int indexSpanX = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANX);
                final int indexSpanY = c.getColumnIndexOrThrow(LauncherSettings.Favorites.SPANY);
                final int indexContainer = c.getColumnIndexOrThrow(LauncherSettings.Favorites.CONTAINER);

                while (c.moveToNext()) {
                    String componentName = c.getString(0);
                    if (componentName.equals(componentNameStr)) {
                        info = new LauncherAppWidgetInfo();
                        info.screenId = c.getInt(indexScreenId);
                        info.setCellAndSpanAndAnother(c, indexCellX, indexCellY, indexSpanX, indexSpanY, indexVCellX, indexVCellY);
                        info.container = c.getInt(indexContainer);
                        break;
                    }
                }
            } catch (SQLException e) {
                Log.w(TAG, "Error getting widgets list, name = " + tableName, e);
            }
        }
        return info;
    }

    /**
     * Entry point for named requests. The start-self, hide-bar and show-bar methods are handled
     * before the permission check; the two bar methods instead require the caller to be the global
     * search package. Every other method needs both read and write permission, or an empty bundle
     * comes back. A non-null answer from the parent provider's call takes precedence over the
     * cases below, and the database is created if needed before any case runs. Unknown methods
     * return an empty bundle, and a few cases return null.
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, Bundle extra) {
        if (TextUtils.equals(method, METHOD_START_LAUNCHER_SELF)) {
            startLauncherSelf(getContext());
            return new Bundle();
        }

        if (METHOD_HIDE_SEARCH_BAR.equals(method)) {
            com.android.launcher.Launcher launcher = (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
            Bundle result = new Bundle();
            // Both bar methods report false unless a launcher activity exists and is in the
            // all-apps state. Callers outside the global search package get a bundle with no
            // "is_success" key at all.
            if (launcher == null || !launcher.isInState(LauncherState.ALL_APPS)) {
                result.putBoolean("is_success", false);
                return result;
            }

            if (TextUtils.equals(BranchSearchHelper.INSTANCE.getGlobalSearchPackageName(), getCallingPackage())) {
                try {
                    blockChangeSearchBarVisibility(false, result);
                } catch (ExecutionException | InterruptedException | TimeoutException e) {
                    LogUtils.e(TAG, "hide search bar error", e);
                    result.putBoolean("is_success", false);
                }
                return result;
            } else {
                LogUtils.e(TAG, "not authorize for hide searchbar: " + getCallingPackage());
            }
            return result;
        }

        if (METHOD_SHOW_SEARCH_BAR.equals(method)) {
            com.android.launcher.Launcher launcher = (com.android.launcher.Launcher) Launcher.ACTIVITY_TRACKER.getCreatedActivity();
            Bundle result = new Bundle();
            if (launcher == null || !launcher.isInState(LauncherState.ALL_APPS)) {
                result.putBoolean("is_success", false);
                return result;
            }

            if (TextUtils.equals(BranchSearchHelper.INSTANCE.getGlobalSearchPackageName(), getCallingPackage())) {
                try {
                    blockChangeSearchBarVisibility(true, result);
                } catch (Exception e) {
                    LogUtils.e(TAG, "show search bar error", e);
                    result.putBoolean("is_success", false);
                }
                return result;
            } else {
                LogUtils.e(TAG, "not authorize for show searchbar: " + getCallingPackage());
            }
            return result;
        }

        if (!LauncherProviderInjector.INSTANCE.hasReadPermission(getContext())
                || !LauncherProviderInjector.INSTANCE.hasWritePermission(getContext())) {
            return new Bundle();
        }
        LauncherProviderInjector.INSTANCE.printDbCallMessage(getContext(), "call", method, arg, extra);
        // A method name the parent provider answers never reaches the switch below.
        Bundle experimental = super.call(method, arg, extra);
        if (experimental != null) {
            return experimental;
        }
        final Context context = getContext();
        if (context == null) {
            LogUtils.e(TAG, "call context is null!");
            return null;
        }
        // Runs before the switch because several cases read or write tables directly through
        // mOpenHelper.
        createDbIfNotExists();
        final Bundle result = new Bundle();
        switch (method) {
            // Creates the item and screen tables of a given mode; the current mode is left as it
            // is. The mode comes from EXTRA_LAUNCHER_MODE_VAULE, with Integer.MIN_VALUE marking it
            // absent, and standard and drawer item tables also get the recommendId column. On
            // success that mode's empty-database flag is written as true and EXTRA_RESULT is true.
            // A missing mode gives false, and a null extra leaves EXTRA_RESULT unset.
            case METHOD_CREATE_SPECIFIC_TABLE_IF_NOT_EXIST: {
                if (extra != null) {
                    final int launcherModeVaule = extra.getInt(EXTRA_LAUNCHER_MODE_VAULE, Integer.MIN_VALUE);
                    if (launcherModeVaule != Integer.MIN_VALUE) {
                        AbsLauncherMode launcherMode = new AbsLauncherMode.Builder(context).mode(launcherModeVaule).build();
                        String itemTableName = launcherMode.itemTableName();
                        String screenTableName = launcherMode.screenTableName();
                        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
                        if (db == null) {
                            LogUtils.e(TAG, "METHOD_CREATE_SPECIFIC_TABLE_IF_NOT_EXIST database is null");
                            result.putBoolean(EXTRA_RESULT, false);
                            return result;
                        }
                        OplusLauncherDbUtils.addFavoritesTable(db, itemTableName, mOpenHelper.getDefaultUserSerial(), true);
                        OplusLauncherDbUtils.addWorkspacesTable(db, screenTableName, true);
                        LogUtils.d(TAG, "METHOD_CREATE_SPECIFIC_TABLE_IF_NOT_EXIST: launcherMode = " + launcherMode.mode());
                        if (launcherMode.mode() == LauncherMode.Standard
                                || launcherMode.mode() == LauncherMode.Drawer) {
                            OplusDatabaseHelper.addRecommendFlagColumn(db, itemTableName);
                        }
                        LogUtils.d(TAG, "create table successful! mode = " + launcherMode.mode());
                        Utilities.getPrefs(getContext()).edit().putBoolean(launcherMode.flagOfEmptyDatabaseCreated(), true).commit();
                        result.putBoolean(EXTRA_RESULT, true);
                    } else {
                        LogUtils.w(TAG, "not set the launcher model for create table!");
                        result.putBoolean(EXTRA_RESULT, false);
                    }
                } else {
                    LogUtils.w(TAG, "METHOD_CREATE_SPECIFIC_TABLE_IF_NOT_EXIST, extra is null, ignore it!");
                }
                break;
            }
            // Removes the given mode's empty-database flag from preferences rather than writing
            // false. As above, Integer.MIN_VALUE marks a missing mode, and a null extra leaves
            // EXTRA_RESULT unset.
            case METHOD_CLEAR_SPECIFIC_EMPTY_TABLE_FLAG_IF_NECESSARY: {
                if (extra != null) {
                    final int launcherModeVaule = extra.getInt(EXTRA_LAUNCHER_MODE_VAULE, Integer.MIN_VALUE);
                    if (launcherModeVaule != Integer.MIN_VALUE) {
                        AbsLauncherMode launcherMode = new AbsLauncherMode.Builder(context).mode(launcherModeVaule).build();
                        LogUtils.d(TAG, "clear empty table flag, clear mode:" + launcherMode.mode() + ", launcherModeValue:" + launcherModeVaule + ", flag:" + launcherMode.flagOfEmptyDatabaseCreated());
                        Utilities.getPrefs(getContext()).edit().remove(launcherMode.flagOfEmptyDatabaseCreated()).commit();
                        result.putBoolean(EXTRA_RESULT, true);
                    } else {
                        LogUtils.w(TAG, "METHOD_CLEAR_SPECIFIC_EMPTY_TABLE_FLAG_IF_NECESSARY not set the launcher model for create table!");
                        result.putBoolean(EXTRA_RESULT, false);
                    }
                } else {
                    LogUtils.w(TAG, "METHOD_CLEAR_SPECIFIC_EMPTY_TABLE_FLAG_IF_NECESSARY, extra is null, ignore it!");
                }
                break;
            }
            // A null extra or a missing list passes null on to AppLimitedStartUpManager. The
            // update runs on the background executor, and the call returns before it finishes.
            case METHOD_NOTIFY_LIMIT_APP: {
                ArrayList<String> limitAppList = extra != null ? extra.getStringArrayList("limit_use_list") : null;
                LogUtils.d(TAG, "NOTIFY_LIMIT_APP: list: " + limitAppList);
                OplusExecutors.getBACKGROUND_EXECUTOR().execute(
                        () -> AppLimitedStartUpManager.getInstance(getContext()).updateLimitAppList(limitAppList));
                break;
            }
            // Returns null rather than a bundle. The add runs synchronously in
            // checkAndAddGlobalSearch, which can sleep for ADD_DATABASE_DELAY when add requests
            // come close together.
            case METHOD_ADD_GLOBAL_SEARCH_APPWIDGET: {
                checkAndAddGlobalSearch();
                return null;
            }
            case METHOD_CALL_APP_EDIT_MAX_ID: {
                result.putInt("app_edit_max_id", initializeMaxAppEditId(mOpenHelper.getWritableDatabase()));
                break;
            }
            // Adds with a widget-tray update and without immediate binding, unlike the
            // global-search add, which binds immediately.
            case METHOD_REQUEST_ADD_WIDGET: {
                boolean isSuccess = requestAddOrDeleteAppWidget(arg, true, true, false);
                result.putBoolean(EXTRA_IS_REQUEST_SUCCESS, isSuccess);
                break;
            }
            // Empty screens are stripped for sale mode after removal, whether or not the removal
            // succeeded.
            case METHOD_REQUEST_DELETE_WIDGET: {
                boolean isSuccess = requestAddOrDeleteAppWidget(arg, false, true, false);
                result.putBoolean(EXTRA_IS_REQUEST_SUCCESS, isSuccess);
                LauncherProviderInjector.INSTANCE.stripEmptyScreensForSaleMode(context);
                break;
            }
            case METHOD_REQUEST_GET_WIDGET_PKG_NAME: {
                ArrayList<String> packageNameList = getBindWidgetAppList();
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "call METHOD_REQUEST_GET_WIDGET_PKG_NAME, appBindWidget.size = " + packageNameList.size());
                }
                result.putStringArrayList(EXTRA_PACKAGE_NAME_LIST, packageNameList);
                break;
            }
            case METHOD_REQUEST_GET_SHORTCUT_INTENT: {
                ArrayList<String> intentList = getShortcutIntents(arg);
                result.putStringArrayList(EXTRA_SHORTCUT_INTENT_LIST, intentList);
                break;
            }
            // Returns null, so callers get no result bundle whether or not the copy's conditions
            // held.
            case "init_drawer_from_standard": {
                initDrawerDateFromStandard();
                return null;
            }
            // A missing span reads as 0 and counts as an invalid size, which returns null, as does
            // a missing app state or model. A successful query puts the list under EXTRA_RESULT; a
            // failed one leaves the key out.
            case METHOD_REQUEST_GET_APPWIDGETS_INFO: {
                int spanX = extra.getInt("spanX");
                int spanY = extra.getInt("spanY");
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "getWidgetListBySize   spanX:" + spanX + " spanY:" + spanY);
                }
                if (spanX > 0 && spanY > 0) {
                    LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
                    if (appState == null) {
                        LogUtils.e(TAG, "getWidgetListBySize appState is null");
                        return null;
                    }

                    LauncherModel launcherModel = appState.getModel();
                    if (launcherModel == null) {
                        LogUtils.e(TAG, "getWidgetListBySize: launcherModel is null");
                        return null;
                    }

                    List<Bundle> tempList = requestgetAppwidgetList(context, launcherModel.mBgDataModel, spanX, spanY);
                    if (tempList != null) {
                        result.putParcelableArrayList(EXTRA_RESULT, (ArrayList<? extends Parcelable>) tempList);
                        LogUtils.i(TAG, "query_launcher_widgets_info query list size:" + tempList.size());
                    }

                } else {
                    LogUtils.i(TAG, "AppWidget size is error");
                    return null;
                }
                break;
            }
            // Needs both the id array and the parallel provider-name array, or EXTRA_RESULT stays
            // unset. While the workspace is loading, the stored count is the number of ids
            // requested, not confirmed deletions.
            case METHOD_REQUEST_DELETE_WIDGETS_BY_APPWIDGET_ID: {
                if (extra != null && extra.containsKey(APPWIDGET_ID_ARRAY) && extra.containsKey(APPWIDGET_COMPONENT_NAME_ARRAY)) {
                    int[] appwidgetIds = extra.getIntArray(APPWIDGET_ID_ARRAY);
                    String[] componentNames = extra.getStringArray(APPWIDGET_COMPONENT_NAME_ARRAY);
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "call delete_widgets_by_appwidgetId, appwidgetId = " + Arrays.toString(appwidgetIds) + " componentNames = " + Arrays.toString(componentNames));
                    }
                    int deleteWidgetCount = requestDeleteAppWidgetsByAppwidgetIds(appwidgetIds, componentNames);
                    result.putInt(EXTRA_RESULT, deleteWidgetCount);
                }
                break;
            }
            // Returns one list per container that holds items, under EXTRA_FOLDER_DATA. The first
            // query maps the _id of each row of item type 3 that some row names as its container
            // to that row's display title. The second walks every row whose container is some
            // row's _id, takes the package from its intent and appends it to that container's
            // group. Items in containers 12 and 15 could give
            // [["12","Tools","a.b","c.d"],["15","Games","e.f"]]. A container with no matching row
            // of item type 3 gets a null name. An exception ends its query but keeps what was
            // built before it.
            case METHOD_QUERY_FOLDER_DATA: {
                String tableName = OplusLauncherDbUtils.getCurrentItemTable();
                String folderSelection = LauncherSettings.Favorites.ITEM_TYPE + " = 3 AND _id IN (SELECT container FROM " + tableName  + ")";
                String strItemSelection = LauncherSettings.Favorites.CONTAINER + " IN (SELECT _id FROM " + tableName + ")";

                Cursor c = null;
                Map<String, String> folderInfo = new HashMap<>();
                List<List<String>> folderContainerInfo = new ArrayList<>();
                try {
                    c = DbTracker.query(TAG, mOpenHelper.getWritableDatabase(), false,
                        tableName, null, folderSelection, null, null, null, null, null);
                    if (c.moveToFirst()) {
                        do {
                            folderInfo.put(c.getString(c.getColumnIndex(LauncherSettings.Favorites._ID)),
                                    FolderNameHelper.getDisplayName(context,
                                        c.getString(c.getColumnIndex(LauncherSettings.Favorites.TITLE))));
                        } while (c.moveToNext());
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "query folder data error:" + e.getMessage());
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                Cursor itemCursor = null;
                try {
                    String appPkgName;
                    itemCursor = DbTracker.query(TAG, mOpenHelper.getWritableDatabase(), false,
                            tableName, null, strItemSelection, null, null, null, null, null);
                    if (itemCursor.moveToFirst()) {
                        do {
                            appPkgName = getAppPackageName(itemCursor.getString(itemCursor.getColumnIndex(LauncherSettings.Favorites.INTENT)));
                            boolean isSameFolder = false;
                            String container = itemCursor.getString(itemCursor.getColumnIndex(LauncherSettings.Favorites.CONTAINER));
                            // Groups are found by a linear scan comparing container ids as
                            // strings. A new group starts with the container id and name before
                            // its first package.
                            for (int i = 0; i < folderContainerInfo.size(); i++) {
                                if (container.equals(folderContainerInfo.get(i).get(0))) {
                                    folderContainerInfo.get(i).add(appPkgName);
                                    isSameFolder = true;
                                }
                            }
                            if (!isSameFolder) {
                                List<String> folderDetails = new ArrayList<String>();
                                folderDetails.add(container);
                                folderDetails.add(folderInfo.get(container));
                                folderDetails.add(appPkgName);
                                folderContainerInfo.add(folderDetails);
                            }
                        } while (itemCursor.moveToNext());
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "query folder data error:" + e.getMessage());
                } finally {
                    if (itemCursor != null) {
                        itemCursor.close();
                    }
                }
                result.putObject(EXTRA_FOLDER_DATA, folderContainerInfo);
                break;
            }
            // arg is a provider content URI, and SqlArguments takes the table name from its path.
            // The answer is whether that table exists in the launcher database. An empty arg or a
            // URI without a table leaves EXTRA_IS_TABLE_EXIST unset.
            case METHOD_IS_TABLE_EXIST: {
                if (!TextUtils.isEmpty(arg)) {
                    Uri uri = Uri.parse(arg);
                    String table = new LauncherProvider.SqlArguments(uri, null, null).table;
                    if (!TextUtils.isEmpty(table)) {
                        boolean isTableExist = LauncherDbUtils.tableExists(mOpenHelper.getReadableDatabase(), table);
                        result.putBoolean(EXTRA_IS_TABLE_EXIST, isTableExist);
                    }
                }
                break;
            }
            case METHOD_REQUEST_APP_WIDGET_INFO: {
                requestAppWidgetInfoFromShelf(extra, context, result);
                break;
            }
            case METHOD_REQUEST_ADD_WIDGET_FORM_SHELF: {
                requestAppWidgetFromShelf(extra, context, result);
                break;
            }
            // A resource id of 0 means there is nothing to add. Otherwise an ExtraLayoutParser
            // loads the cards starting at a fresh screen id. AddCardManager marks the task done
            // even when the id was 0.
            case METHOD_OTA_ADD_CARDS: {
                int ids = AddCardManager.getWeatherStepCardResId(context, mOpenHelper.getReadableDatabase());
                if (ids != 0) {
                    mOpenHelper.loadFavorites(mOpenHelper.getWritableDatabase(),
                            new ExtraLayoutParser(context, mOpenHelper.newLauncherWidgetHost(), mOpenHelper,
                                    context.getResources(), ids, mOpenHelper.getNewScreenId()));
                }
                AddCardManager.markAddWeatherStepCardDone(context);
                break;
            }
            case METHOD_IS_WIDGET_ADDED_IN_LAUNCHER: {
                result.putAll(checkWidgetInfo(arg));
                break;
            }
            // Loads the extra workspace layout into the current mode, unless CustomLayoutHelper
            // disables loading it after the launcher is entered. The loading flag is set before
            // parsing because OplusDatabaseHelper.loadFavorites reads it to skip screens that
            // already exist. The loaded flag is then set even if parsing threw, and the loading
            // flag is cleared.
            case METHOD_PARSE_EXTRA_LAYOUT: {
                LogUtils.d(TAG, "trying to load extra workspace.");
                if (CustomLayoutHelper.getInstance().loadExtraWorkspaceAfterEnterLauncherDisabled()) {
                    LogUtils.d(TAG, "disable to load extra workspace.");
                    break;
                }
                LayoutPrefsUtils.setExtraLayoutLoading(context, LauncherModeManager.getInstance().getCurLauncherMode(), true);
                try {
                    AppWidgetHost appwidgetHost = mOpenHelper.newLauncherWidgetHost();
                    ExtraLayoutParser loader = CustomLayoutHelper.getInstance().getExtraLayout(getContext(), appwidgetHost, mOpenHelper);
                    if (loader != null) {
                        mOpenHelper.loadFavorites(mOpenHelper.getWritableDatabase(), loader);
                    }
                } catch (Exception e) {
                    LogUtils.w(TAG, "error parsing extra layout " + e.getMessage());
                }
                LayoutPrefsUtils.setExtraLayoutLoadedFlag(context, LauncherModeManager.getInstance().getCurLauncherMode(), true);
                LayoutPrefsUtils.setExtraLayoutLoading(context, LauncherModeManager.getInstance().getCurLauncherMode(), false);
                break;
            }
            // Passes the cloud-restore start or end to the model. Nothing happens when the key is
            // absent or no LauncherAppState exists yet.
            case METHOD_CLOUD_RECOVERY_STATUS_CHANGED: {
                if (extra != null && extra.containsKey(EXTRA_RESTORE_STARTED)) {
                    boolean isStarted = extra.getBoolean(EXTRA_RESTORE_STARTED);
                    LogUtils.d(TAG, "call METHOD_CLOUD_RECOVERY_STATUS_CHANGED, isStarted = " + isStarted);
                    LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
                    if (appState == null) {
                        LogUtils.e(TAG, "METHOD_CLOUD_RECOVERY_STATUS_CHANGED -- appState is null!");
                        break;
                    }
                    appState.getModel().setCloudRecoveryState(isStarted);
                }
                break;
            }
            // Hands out fresh ids for recommended folder content. initIds first makes sure the
            // counters are initialized from the tables. Then one new launcher item id goes under
            // "value" and one recommendation id under the method name. Nothing is put when the
            // feature is off or simple mode is active.
            case METHOD_CALL_RECOMMEND_MARKET_INFO_ID: {
                if (!FeatureOption.getSIsSupportFolderContentRecommend()
                        || LauncherModeManager.getInstance().isInSimpleMode()) {
                    break;
                }
                mOpenHelper.initIds();
                result.putInt("value", mOpenHelper.generateNewItemId());
                result.putInt(METHOD_CALL_RECOMMEND_MARKET_INFO_ID,
                        FolderRecommendDbUtil.getSInstance().generateNewItemId());
                break;
            }
            // The restore result is passed on only when the caller supplied it. The default of
            // true is never used, because the key's presence is checked first.
            case METHOD_CHECK_AFTER_RESTORE: {
                if (extra != null && extra.containsKey(EXTRA_RESTORE_RESULT)) {
                    boolean isRestoreSuccess = extra.getBoolean(EXTRA_RESTORE_RESULT, true);
                    LauncherUpgradeHelper.INSTANCE.onLayoutDatabaseRestored(getContext(), mOpenHelper, isRestoreSuccess);
                }
                break;
            }
            // Drops every mode's item and screen tables, then OplusDatabaseHelper.onCreate
            // recreates only the current mode's tables, plus the app-edit and recommendation
            // tables.
            case "create_empty_db_all_mode": {
                mOpenHelper.createEmptyDBAllMode(mOpenHelper.getWritableDatabase());
                break;
            }
            // Passes the hotseat-only flag and screen id to OplusLauncherDbUtils.deleteEmptyGroups
            // and returns its int array under "value". A missing extra or key leaves the defaults
            // false and -1.
            case "delete_specific_screen_empty_folders": {
                boolean onlyHotSeat = false;
                int screenId = -1;
                if (extra != null) {
                    onlyHotSeat = extra.getBoolean("only_hot_seat");
                    screenId = extra.getInt("screen_id", -1);
                }
                result.putIntArray("value",
                        OplusLauncherDbUtils.deleteEmptyGroups(mOpenHelper, screenId, onlyHotSeat).toArray());
                break;
            }
            default:
                // unknown message received
                break;
        }
        return result;
    }

    /**
     * Database helper whose tables, ids and layout loading follow LauncherModeManager's current
     * mode. It opens LauncherFiles.LAUNCHER_DB. Table names and counters are resolved for whatever
     * mode is current at the moment of each call, so switching modes between calls changes which
     * tables are touched.
     */
    public static class OplusDatabaseHelper extends LauncherProvider.DatabaseHelper {

        public OplusDatabaseHelper(Context context) {
            super(context, LauncherFiles.LAUNCHER_DB, false);
        }

        /**
         * Restarts widget host listening on the main thread when a launcher is attached to the
         * model; without one nothing happens. onCreate calls it every time tables are rebuilt.
         */
        private void resetAppWidgetHost() {
            LauncherAppState appState = LauncherAppState.getInstanceNoCreate();
            if (appState != null && appState.getModel().getLauncher() != null) {
                com.android.launcher.Launcher launcher = appState.getModel().getLauncher();
                Executors.MAIN_EXECUTOR.execute(() -> restartLauncherAppWidgetHost(launcher));
            }
        }

        /**
         * Stops listening and then starts again on the launcher's own widget host. A launcher
         * without a host is skipped.
         */
        private static void restartLauncherAppWidgetHost(Launcher launcher) {
            if (launcher != null && launcher.mAppWidgetHost != null) {
                launcher.mAppWidgetHost.stopListening();
                launcher.mAppWidgetHost.startListening();
                LogUtils.d("Widget", TAG, "resetAppWidgetHost : execute success");
            }
        }

        /**
         * Loads a layout into the current mode's tables and writes its screens. The existing
         * screen ids are read, the loader adds the screens it used, and the sorted ids are
         * inserted with screenRank equal to their sorted position. During an extra-layout load
         * where getNewScreenId is 2, existing screens 0 and 1 are skipped, and screens 2 and 3 are
         * inserted with ranks 2 and 3. A failed screen insert is only logged. The mode's max item
         * and screen ids are recomputed afterwards, after the loader's inserts.
         */
        @Override
        public int loadFavorites(SQLiteDatabase db, AutoInstallsLayout loader) {
            LogUtils.d(TAG, "--loadFavorites--: " + loader);
            IntArray screenIds = LauncherModel.loadWorkspaceScreensDb(mContext);
            int count = loader.loadLayout(db, screenIds);
            int[] resultScreenIds = screenIds.toArray();
            Arrays.sort(resultScreenIds);
            ContentValues values = new ContentValues();
            // While the extra layout is loading, screens that already exist in the db are skipped.
            boolean isLoadingExtraWorkspace = LayoutPrefsUtils.getExtraLayoutLoading(mContext, LauncherModeManager.getInstance().getCurLauncherMode());
            int newScreenIndex = 0;
            if (isLoadingExtraWorkspace && loader instanceof ExtraLayoutParser) {
                newScreenIndex = ((ExtraLayoutParser) loader).getNewScreenId();
            }
            for (int i = 0; i < resultScreenIds.length; i++) {
                int screenId = resultScreenIds[i];
                if (isLoadingExtraWorkspace && screenId < newScreenIndex) {
                    LogUtils.d(TAG, "loading extra_workspace.xml, screen = " + screenId + " already exist in db, just skip this screen rank.");
                } else {
                    values.clear();
                    values.put("_id", screenId);
                    values.put("screenRank", i);
                    int newId = LauncherProvider.dbInsertAndCheck(this, db,
                            OplusLauncherDbUtils.getCurrentScreenTable(), null, values);
                    if (newId <= 0) {
                        LogUtils.d("DB-", TAG, "--loadFavorites--: insert screen id error " + newId + ", id " + screenId + ", screens " + Arrays.toString(resultScreenIds));
                    }
                }
            }
            LauncherModeManager.getInstance().getLauncherMode().initializeMaxItemId(db);
            LauncherModeManager.getInstance().getLauncherMode().initializeMaxScreenId(db);
            return count;
        }

        /**
         * Always reads the max id from singledesktopscreens, whatever the current mode, using the
         * same MAX query helper as the app-edit ids.
         */
        public int initializeMaxScreenId(SQLiteDatabase db) {
            return getMaxId(db, "SELECT MAX(%1$s) FROM %2$s",
                    "_id", "singledesktopscreens");
        }

        /**
         * Gives the highest non-negative rank among items of one container in the current item
         * table. With containerId 12 the query becomes "SELECT MAX(rank) FROM <table> WHERE
         * container = 12 AND rank >= 0", with column names taken from LauncherSettings. getMaxId
         * decides what an empty container returns.
         */
        public static int getExistingFolderMaxRank(SQLiteDatabase db, int containerId) {
            String sql = "SELECT MAX(%1$s) FROM %2$s WHERE %3$s = %4$d AND %1$s >= 0";
            return getMaxId(db, sql, LauncherSettings.Favorites.RANK,
                    OplusLauncherDbUtils.getCurrentItemTable(),
                    LauncherSettings.Favorites.CONTAINER, containerId);
        }

        /**
         * Updates one row of the current item table by _id and returns the number of rows changed.
         * It returns 0 when no row has that id and -1 when the update throws.
         */
        public static int updateExistingItem(SQLiteDatabase db, ContentValues values, int itemId) {
            LogUtils.d("DB-", TAG, "updateExistingItem, values=" + values + ", id = " + itemId);
            try {
                int rowsUpdate = DbTracker.update(TAG, db, OplusLauncherDbUtils.getCurrentItemTable(), values,
                        LauncherSettings.Favorites._ID + "=?", new String[] {String.valueOf(itemId)}, null,
                        Debug.getCallers(10));
                LogUtils.d(TAG, "updateExistingItem, rows updated:" + rowsUpdate);
                return rowsUpdate;
            } catch (Exception e) {
                LogUtils.e(TAG, "update existing item failed for " + values);
                return -1;
            }
        }

        /**
         * Returns the _id of an item at the given container, screen and cell in the current item
         * table. It returns -1 when there is none or on error. If several rows share the cell, the
         * first one the query returns is used.
         */
        public static int checkItemExists(SQLiteDatabase db, int screenId, int cellX, int cellY, int container) {
            int id = -1;
            try {
                final String selections = LauncherSettings.Favorites.CONTAINER + "=? "
                        + "AND " + LauncherSettings.Favorites.SCREEN + "=? "
                        + "AND " + LauncherSettings.Favorites.CELLX + "=? "
                        + "AND " + LauncherSettings.Favorites.CELLY + "=?";
                try (Cursor cursor = DbTracker.query(TAG, db, OplusLauncherDbUtils.getCurrentItemTable(),
                        new String[] {LauncherSettings.Favorites._ID}, selections, new String[] {
                                String.valueOf(container), String.valueOf(screenId), String.valueOf(cellX), String.valueOf(cellY)
                        }, null, null, null)) {
                    if (cursor != null && cursor.moveToNext()) {
                        id = cursor.getInt(cursor.getColumnIndex(LauncherSettings.Favorites._ID));
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "error when try to check the item exists.", e);
            }
            if (LogUtils.isLoggableDebug()) {
                StringBuilder sb = new StringBuilder();
                LogUtils.d(TAG, sb.append("checkItemExists=").append(id)
                        .append(", screen=").append(screenId)
                        .append(", x=").append(cellX)
                        .append(", y=").append(cellY)
                        .append(", container=").append(container).toString());
            }
            return id;
        }

        /**
         * Returns the container, screen, cells and spans of the desktop item on screenId that
         * sorts last by cellY, then cellX. With items at (0,0), (3,0) and (1,2), the item at (1,2)
         * is chosen because the row is compared before the column. The values are empty when the
         * screen has no items or the query fails.
         */
        public static ContentValues getDefaultMaxItem(SQLiteDatabase db, int screenId) {
            ContentValues values = new ContentValues();
            try (Cursor cursor = DbTracker.query(TAG, db, OplusLauncherDbUtils.getCurrentItemTable(),
                        new String[] {LauncherSettings.Favorites.CONTAINER, LauncherSettings.Favorites.SCREEN
                                , LauncherSettings.Favorites.CELLX, LauncherSettings.Favorites.CELLY
                                , LauncherSettings.Favorites.SPANX, LauncherSettings.Favorites.SPANY},
                    LauncherSettings.Favorites.CONTAINER + "=? AND " + LauncherSettings.Favorites.SCREEN + "=?",
                    new String[] {String.valueOf(LauncherSettings.Favorites.CONTAINER_DESKTOP), String.valueOf(screenId)},
                    null, null, "cellY DESC, cellX DESC", "1")) {
                if (cursor != null && cursor.moveToNext()) {
                    LogUtils.d(TAG, "get the last item in default layout.");
                    values.put(LauncherSettings.Favorites.CONTAINER, cursor.getInt(cursor.getColumnIndex(LauncherSettings.Favorites.CONTAINER)));
                    values.put(LauncherSettings.Favorites.SCREEN, cursor.getInt(cursor.getColumnIndex(LauncherSettings.Favorites.SCREEN)));
                    values.put(LauncherSettings.Favorites.CELLX, cursor.getInt(cursor.getColumnIndex(LauncherSettings.Favorites.CELLX)));
                    values.put(LauncherSettings.Favorites.CELLY, cursor.getInt(cursor.getColumnIndex(LauncherSettings.Favorites.CELLY)));
                    values.put(LauncherSettings.Favorites.SPANX, cursor.getInt(cursor.getColumnIndex(LauncherSettings.Favorites.SPANX)));
                    values.put(LauncherSettings.Favorites.SPANY, cursor.getInt(cursor.getColumnIndex(LauncherSettings.Favorites.SPANY)));
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "error when trying to get default layout max item: ", e);
            }
            return values;
        }

        /**
         * Adds an integer recommendId column defaulting to -1 and returns true only when it was
         * added now. A missing table, an existing column or an ALTER failure returns false, so
         * false alone does not mean the column is absent.
         */
        public static boolean addRecommendFlagColumn(SQLiteDatabase db, String tableName) {
            if (!LauncherDbUtils.tableExists(db, tableName)) {
                LogUtils.d(TAG, "addRecommendFlagColumn false, " + tableName + " not exists");
                return false;
            }
            if (LauncherDbUtils.isFieldExist(db, tableName, "recommendId")) {
                LogUtils.d(TAG, "addRecommendFlagColumn false, field exist in " + tableName);
                return false;
            }
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN recommendId INTEGER DEFAULT -1;");
                db.setTransactionSuccessful();
                LogUtils.d(TAG, "addRecommendFlagColumn success, added in " + tableName);
            } catch (SQLException e) {
                LogUtils.e(TAG, e.getMessage(), e);
                return false;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    LogUtils.e(TAG, "updateFolderItemsRank e = ", e);
                }
            }
            return true;
        }

        /**
         * Replaces only the current mode's item and screen tables: both are dropped and onCreate
         * rebuilds them inside one transaction. An exception is logged and the transaction is not
         * committed. onCreate also sets the current mode's empty-database flag in preferences.
         */
        @Override
        public void createEmptyDB(SQLiteDatabase db) {
            try (LauncherDbUtils.SQLiteTransaction t = new LauncherDbUtils.SQLiteTransaction(db)) {
                db.execSQL("DROP TABLE IF EXISTS " + OplusLauncherDbUtils.getCurrentItemTable());
                db.execSQL("DROP TABLE IF EXISTS " + OplusLauncherDbUtils.getCurrentScreenTable());
                onCreate(db);
                t.commit();
            } catch (Exception e) {
                LogUtils.e(TAG, "createEmptyDB e = ", e);
            }
        }

        /**
         * Drops the item and screen tables of every launcher mode, then recreates the current
         * mode's through onCreate, all in one transaction. The log carries a new Exception so the
         * caller's stack trace is recorded.
         */
        @Override
        public void createEmptyDBAllMode(SQLiteDatabase db) {
            LogUtils.d(TAG, "createEmptyDBAllMode", new Exception("createEmptyDBAllMode"));
            try (LauncherDbUtils.SQLiteTransaction t = new LauncherDbUtils.SQLiteTransaction(db)) {
                for (LauncherMode mode : LauncherMode.values()) {
                    LauncherDbUtils.dropTable(db, OplusLauncherDbUtils.getItemTable(mContext, mode));
                    LauncherDbUtils.dropTable(db, OplusLauncherDbUtils.getScreenTable(mContext, mode));
                }
                onCreate(db);
                t.commit();
            } catch (Exception e) {
                LogUtils.e(TAG, "createEmptyDBAllMode e = ", e);
            }
        }

        /**
         * This and the following id overrides read and write the counters of LauncherModeManager's
         * current LauncherMode; this helper keeps none itself.
         */
        @Override
        public int generateNewItemId() {
            return LauncherModeManager.getInstance().getLauncherMode().generateNewItemId();
        }

        @Override
        public int getMaxItemId() {
            return LauncherModeManager.getInstance().getLauncherMode().getMaxItemId();
        }

        @Override
        public void setMaxItemId(int id) {
            LauncherModeManager.getInstance().getLauncherMode().setMaxItemId(id);
        }

        @Override
        public int getNewScreenId() {
            return LauncherModeManager.getInstance().getLauncherMode().getNewScreenId();
        }

        public void checkId(String keyId, ContentValues values) {
            LauncherModeManager.getInstance().getLauncherMode().checkId(keyId, values);
        }

        /**
         * True when any supported mode already has its item table. Simple and drawer modes are
         * considered only when the feature options support them. onCreate evaluates this before
         * creating any table, so it separates a first-ever creation from a rebuild of one mode.
         */
        private boolean hasAnyTable(SQLiteDatabase db) {
            boolean existed = false;
            for (LauncherMode mode : LauncherMode.values()) {
                if (mode == LauncherMode.Simple && !FeatureOption.isSupportSimpleModeLauncher()) {
                    continue;
                }
                if (mode == LauncherMode.Drawer && !FeatureOption.INSTANCE.isSupportDrawerModeLauncher()) {
                    continue;
                }
                String itemTable = OplusLauncherDbUtils.getItemTable(mContext, mode);
                existed |= LauncherDbUtils.tableExists(db, itemTable);
            }
            return existed;
        }

        /**
         * Each call returns a new OplusLauncherAppWidgetHost bound to this helper's context.
         */
        @Override
        public AppWidgetHost newLauncherWidgetHost() {
            return new OplusLauncherAppWidgetHost(mContext);
        }

        /**
         * Creates the current mode's item and screen tables plus the app-edit and recommendation
         * tables. It then resets the mode's screen counter to 0 and its item counter from the
         * table. Errors creating the item or screen table are logged and creation continues. Only
         * when no supported mode had a table before is deleteHost called, which drops every widget
         * id bound to the host. The host is then restarted, and the current mode's empty-database
         * flag is written as true.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            boolean hasAnyTable = hasAnyTable(db);
            try {
                // The item and screen tables are created with isOnCreate false, and for the screen
                // table that means a plain CREATE TABLE that throws if the table exists. The catch
                // keeps onCreate going in that case.
                addFavoritesTable(db, false);
                addWorkspacesTable(db, false);
            } catch (Exception e) {
                LogUtils.e(TAG, "onCreate e: " + e, e);
            }
            addAppEditTable(db, true);
            addRecommendMarketInfoTable(db);
            LauncherModeManager.getInstance().getLauncherMode().setMaxScreenId(0);
            LauncherModeManager.getInstance().getLauncherMode().initializeMaxItemId(db);
            if (!hasAnyTable) {
                LogUtils.w("DB-", TAG, "delete widget host, mode = " +
                        LauncherModeManager.getInstance().getCurLauncherMode(), new Throwable(TAG));
                this.newLauncherWidgetHost().deleteHost();
            }
            this.resetAppWidgetHost();
            Utilities.getPrefs(mContext).edit().putBoolean(LauncherModeManager.getInstance().getFlagOfEmptyDatabaseCreated(), true).commit();
            LogUtils.toFile(TAG, "onCreate: EmptyDatabaseCreated");
        }

        /**
         * Creates the current mode's item table through OplusLauncherDbUtils and, in standard and
         * drawer modes, adds the recommendId column to it.
         */
        @Override
        public void addFavoritesTable(SQLiteDatabase db, boolean isOnCreate) {
            OplusLauncherDbUtils.addFavoritesTable(db, OplusLauncherDbUtils.getCurrentItemTable(), getDefaultUserSerial(), isOnCreate);
            LauncherMode mode = LauncherModeManager.getInstance().getCurLauncherMode();
            LogUtils.d("DB-", TAG, "addFavoritesTable: launcherMode = " + mode.name());
            if (mode == LauncherMode.Standard || mode == LauncherMode.Drawer) {
                addRecommendFlagColumn(db, OplusLauncherDbUtils.getCurrentItemTable());
            }
        }

        /**
         * Creates the current mode's screen table with _id, screenRank and modified columns.
         * isOnCreate true gives CREATE TABLE IF NOT EXISTS; false gives a plain CREATE TABLE that
         * fails if the table exists.
         */
        public void addWorkspacesTable(SQLiteDatabase db, boolean isOnCreate) {
            db.execSQL("CREATE TABLE "
                    + (isOnCreate ? " IF NOT EXISTS " : "") + OplusLauncherDbUtils.getCurrentScreenTable() + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "screenRank INTEGER,"
                    + "modified INTEGER NOT NULL DEFAULT 0"
                    + ");");
        }

        public void addAppEditTable(SQLiteDatabase db, boolean isOnCreate) {
            AppEditDBManager.Companion.dbCreateAppEditTable(db, isOnCreate);
        }

        public void addRecommendMarketInfoTable(SQLiteDatabase db) {
            FolderRecommendDbUtil.getSInstance().dbCreateMarketRecommendTable(db);
        }

        /**
         * Frees widget ids that the host holds but nothing references. Valid ids come from widget
         * rows in every mode's item table, the bottom search box, a pending store widget, and the
         * widget ids in the model. Each host id outside that set is deleted only when WidgetUtils
         * reports it initialized. The running launcher's host is preferred, with a new host as
         * fallback. An IncompatibleClassChangeError from getAppWidgetIds ends the method before
         * anything is deleted.
         */
        @Override
        public void removeGhostWidgets(SQLiteDatabase db) {
            Launcher launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity();
            AppWidgetHost appWidgetHost = launcher != null ? launcher.getAppWidgetHost() : null;
            if (appWidgetHost == null) {
                appWidgetHost = newLauncherWidgetHost();
            }

            int[] allWidgets = null;
            try {
                allWidgets = appWidgetHost.getAppWidgetIds();
            } catch (IncompatibleClassChangeError e) {
                LogUtils.e(TAG, "getAppWidgetIds not supported", e);
                return;
            }

            IntSet validWidgets = new IntSet();
            ArrayList<String> packageNames = new ArrayList<>();
            for (LauncherMode mode : LauncherMode.values()) {
                String tableName = OplusLauncherDbUtils.getItemTable(mContext, mode);
                boolean tableExists = LauncherDbUtils.tableExists(db, tableName);
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "mode: " + mode + ",tableName  = " + tableName + ", tableExists(db, tableName)" + tableExists);
                }
                if (!tableExists) {
                    continue;
                }
                try (Cursor c = DbTracker.query(TAG, db,
                        tableName, new String[] { LauncherSettings.Favorites.APPWIDGET_ID, LauncherSettings.Favorites.APPWIDGET_PROVIDER },
                        LauncherSettings.Favorites.ITEM_TYPE + "=5",
                        null, null, null, null)) {
                    while (c.moveToNext()) {
                        int appWidgetId = c.getInt(0);
                        LogUtils.d(TAG, "appWidgetId" + appWidgetId);
                        validWidgets.add(appWidgetId);
                        // Rows carrying either of these two widget-id values also have their
                        // provider names collected for isWidgetInitialized below. Their ids are
                        // still added to the valid set.
                        if (-1 == c.getInt(0) || -150 == c.getInt(0)) {
                            packageNames.add(c.getString(1));
                        }
                    }
                } catch (SQLException e) {
                    LogUtils.w(TAG, "Error getting widgets list, name = " + tableName, e);
                    // A query error stops the scan of the remaining mode tables. Deletion still
                    // proceeds with the ids collected so far.
                    break;
                }
            }
            if (BottomSearchManager.hasOplusBottomSearchBoxView(mContext)) {
                int appWidgetId = BottomSearchManager.INSTANCE.getAppWidgetId(mContext);
                LogUtils.d(TAG, "appWidgetId  = " + appWidgetId);
                if (appWidgetId != -1) {
                    validWidgets.add(appWidgetId);
                }
            }
            int appWidgetId = AreaWidgetTransformViewModel.getPendingStoreWidgetId();
            if (appWidgetId != -1 && !validWidgets.contains(appWidgetId)) {
                LogUtils.i("Widget", TAG, "removeGhostWidgets getPendingStoreWidgetId:"+ appWidgetId);
                validWidgets.add(appWidgetId);
            }

            Iterable<Integer> allWidgetIdsInModel = WidgetUtils.getAllAppWidgetIdsSafely();
            allWidgetIdsInModel.forEach(widgetId -> validWidgets.add(widgetId));
            LogUtils.d(TAG, "allWidgets: " + Arrays.toString(allWidgets) + ", validWidgets: " + validWidgets +
                    ", allWidgetIdsInModel: " + allWidgetIdsInModel);
            for (int widgetId: allWidgets) {
                if (!validWidgets.contains(widgetId)) {
                    try {
                        boolean isInitialized = WidgetUtils.INSTANCE.isWidgetInitialized(mContext, packageNames, widgetId);
                        FileLog.d(TAG, "removeGhostWidgets, Deleting invalid widget " + widgetId + ",isWidgetInitialized = " + isInitialized);
                        if (isInitialized) {
                            appWidgetHost.deleteAppWidgetId(widgetId);
                        }
                    } catch (RuntimeException e) {
                        // Ignore failures for a single widget.
                    }
                }
            }
        }

        /**
         * Makes sure the current mode's item and screen counters and the recommendation counter
         * are initialized from the database before ids are generated. The recommend-id call in
         * call() runs this first.
         */
        @Override
        public void initIds() {
            LauncherModeManager.getInstance().getLauncherMode().checkAndInitMaxItemId(getWritableDatabase());
            LauncherModeManager.getInstance().getLauncherMode().checkAndInitMaxScreenId(getWritableDatabase());
            FolderRecommendDbUtil.getSInstance().checkAndInitMaxItemId(getWritableDatabase());
        }

        /**
         * Recomputes the mode's max ids from the writable database through LauncherModeManager.
         */
        public void refreshMaxId() {
            LauncherModeManager.getInstance().refreshMaxId(getWritableDatabase());
        }

        /**
         * Inserts into the current mode's item table through dbInsertAndCheck.
         */
        @Override
        public int insertAndCheck(SQLiteDatabase db, ContentValues values) {
            return LauncherProvider.dbInsertAndCheck(this,
                    db, OplusLauncherDbUtils.getCurrentItemTable(), null, values);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onDowngrade(db, oldVersion, newVersion);
            Log.i(TAG, "onDowngrade: oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        }

        /**
         * Version upgrades are handed to LauncherUpgradeHelper along with this helper and the open
         * database, and the versions are also written to the log file.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "onUpgrade: oldVersion = " + oldVersion + ", newVersion = " + newVersion);
            LauncherUpgradeHelper.INSTANCE.handleUpgrade(mContext, oldVersion, newVersion, this, db);
            LogUtils.toFile(TAG, "onUpgrade: oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        }

        /**
         * Strips the profile extra from the intents of item-type-0 rows, once for each user
         * profile. For serial 10, ";l.profile=10;" becomes ";", so "...;l.profile=10;end" turns
         * into "...;end". Only the current mode's item table is changed.
         */
        @Override
        public void handleOneTimeDataUpgrade(SQLiteDatabase db) {
            final UserCache userCache = UserCache.INSTANCE.get(mContext);
            for (UserHandle userHandle : userCache.getUserProfiles()) {
                long userSerial = userCache.getSerialNumberForUser(userHandle);
                db.execSQL("update " + OplusLauncherDbUtils.getCurrentItemTable()
                        + " set intent = replace(intent, ';l.profile=" + userSerial + ";', ';') "
                        + "where itemType = 0;");
            }
        }

        /**
         * Sets rank = cellX + cellY * 3 for rows whose container is >= 0 and whose cells are both
         * set, so cellX 2 and cellY 1 give 5. The update always targets singledesktopitems. With
         * addRankColumn the rank column is added first in the same transaction. Any failure logs,
         * skips the commit and returns false.
         */
        @Override
        public boolean updateFolderItemsRank(SQLiteDatabase db, boolean addRankColumn) {
            db.beginTransaction();
            try {
                // Insert new column for holding rank
                if (addRankColumn) {
                    db.execSQL("ALTER TABLE singledesktopitems ADD COLUMN rank INTEGER NOT NULL DEFAULT 0;");
                }

                db.execSQL("UPDATE singledesktopitems"
                        + " SET rank = cellX + (cellY * 3)"
                        + " WHERE container >= 0 AND cellX IS NOT NULL AND cellY IS NOT NULL;");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage());
                return false;
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    LogUtils.e(TAG, "updateFolderItemsRank e = ", e);
                }
            }
            return true;
        }
    }
}
