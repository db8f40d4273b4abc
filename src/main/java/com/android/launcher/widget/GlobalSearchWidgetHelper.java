/*
 * Replaces a weather widget on the desktop with two widgets: the same weather provider shortened
 * by one row, and a one-row global search widget below it, with both bound to new widget ids.
 * changeVeticalWeatherWidget builds both infos, then refreshWorkSpace adds them to the in-memory
 * model, writes them to the database and on the main thread tells each model callback to remove
 * the old weather widget and add the new two. checkAndAddGlobalSearch separately triggers a
 * one-time add of the global search widget on first boot through the launcher settings provider.
 */
package com.android.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.UserHandle;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.OplusAppWidgetUtils;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusLauncherModel;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BaseModelUpdateTask;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.util.IntArray;
import com.android.launcher3.widget.LauncherAppWidgetHost;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;

public class GlobalSearchWidgetHelper {

    private static final String HAS_BIND_GLOBAL_SEARCH_APPWIDGET = "has_bind_global_search_appwidget";

    private static final String TAG = "GlobalSearchWidgetUtil";

    private static final int GLOBAL_WIDGET_DEFAULT_SPANY = 1;

    /**
     * Example: a weather widget at cell (0, 2) spanning 4x3 becomes a 4x2 weather widget plus a
     * 4x1 search widget, both with that widget's screen and container.
     */
    public static void changeVeticalWeatherWidget(String providerName, LauncherAppWidgetInfo provider, Context context) {
        //取出要添加的全局搜索小部件，添加进数据库
        LauncherAppWidgetInfo global = getGlobalInfo(provider, context);
        //生成缩小一行后的天气小部件
        LauncherAppWidgetInfo veticalWeatherWidgetInfo = changetoBeGeneralInfo(provider, context);
        refreshWorkSpace(providerName, global, veticalWeatherWidgetInfo, context);

    }

    private static LauncherAppWidgetInfo changetoBeGeneralInfo(LauncherAppWidgetInfo provider, Context context) {
        LauncherAppWidgetInfo veticalWeatherWidgetInfo = new LauncherAppWidgetInfo();
        String weatherWidgetComp = "com.coloros.alarmclock/com.coloros.widget.smallweather.OppoWeather";
        veticalWeatherWidgetInfo.providerName = ComponentName.unflattenFromString(weatherWidgetComp);
        // Keeps the source widget's cell position and width but one row less height; the
        // hard-coded weather component replaces the source provider.
        veticalWeatherWidgetInfo.setCellAndSpanAndAnother(provider, provider.getSpanX(), provider.getSpanY() - 1);
        veticalWeatherWidgetInfo.appWidgetId = createAppWidgetId(weatherWidgetComp, context);
        veticalWeatherWidgetInfo.screenId = provider.screenId;

        veticalWeatherWidgetInfo.container = provider.container;
        return veticalWeatherWidgetInfo;
    }

    public static void checkAndAddGlobalSearch(Context context, UserHandle user) {
        LogUtils.i("Widget", TAG, "checkAndAddGlobalSearch: Build BRAND = " + Build.BRAND);
        // Only the system user (identifier 0), with the auto-add feature on and not the export
        // build, is handled; all others return without touching the preference.
        if (user == null || user.getIdentifier() != 0 ||
                !AppFeatureUtils.INSTANCE.isAutoAddSearch() ||
                FeatureOption.isExp) {
            return;
        }
        SharedPreferences sp = LauncherSharedPrefs.getLauncherPrefs(context.getApplicationContext());
        boolean hasAdd = sp.getBoolean(HAS_BIND_GLOBAL_SEARCH_APPWIDGET, false);
        if (!hasAdd) {
            String globalSearchComp = "com.heytap.quicksearchbox/com.heytap.quicksearchbox.ui.appwidgets.DesktopSearchWidgetProvider";
            boolean isProviderInstalled = OplusAppWidgetUtils.isProviderInstalled(globalSearchComp, user);
            if (isProviderInstalled) {
                //第一次开机就应用就自动添加一次
                LauncherSettings.Settings.call(context.getContentResolver(), "METHOD_ADD_GLOBAL_SEARCH_APPWIDGET");
            }
            // The flag is set even if the provider was not installed, so the auto add is attempted
            // at most once per preference store.
            sp.edit().putBoolean(HAS_BIND_GLOBAL_SEARCH_APPWIDGET, true).apply();
        }
    }

    /**
     * Each call creates its own host and allocates a fresh id; a failed bind deletes that id and
     * returns -1, which callers store in appWidgetId unchanged.
     */
    public static int createAppWidgetId(String weatherWidgetComp, Context context) {
        LauncherAppWidgetHost host = new LauncherAppWidgetHost(context);
        int appWidgetId = host.allocateAppWidgetId();
        ComponentName provider = ComponentName.unflattenFromString(weatherWidgetComp);

        boolean success = AppWidgetManager.getInstance(LauncherApplication.getAppContext()).
                bindAppWidgetIdIfAllowed(appWidgetId, provider);
        //可能出现系统bind不上小部件的现象
        if (!success) {
            host.deleteAppWidgetId(appWidgetId);
            LogUtils.d("Widget", TAG, "addGlobalSearchAppwidgetToDB: appWidgetId change from "
                    + appWidgetId + " tobe NO_ID");
            appWidgetId = -1;
        }
        return appWidgetId;
    }

    private static LauncherAppWidgetInfo getGlobalInfo(LauncherAppWidgetInfo weather, Context context) {
        LauncherAppWidgetInfo global = new LauncherAppWidgetInfo();
        int x = weather.getCellX();
        // The row is the weather widget's bottom edge (cellY + spanY) minus the span Y the fresh
        // info holds at this point, before setCellAndSpanAndAnother sets it.
        int y = weather.getCellY() + weather.getSpanY() - global.getSpanY();
        int spanX = weather.getSpanX();
        int spany = GLOBAL_WIDGET_DEFAULT_SPANY;
        int anotherX = weather.getAnotherCellX();
        int anotherY = weather.getAnotherCellY();
        global.setCellAndSpanAndAnother(x, y, spanX, spany, anotherX, anotherY);


        String globalSearchComp = "com.heytap.quicksearchbox/com.heytap.quicksearchbox.ui.appwidgets.DesktopSearchWidgetProvider";
        global.appWidgetId = createAppWidgetId(globalSearchComp, context);
        global.providerName = ComponentName.unflattenFromString(globalSearchComp);
        global.screenId = weather.screenId;
        global.container = weather.container;
        return global;
    }

    //刷新workspace，添加上全局搜索小部件，替换原先的weather
    private static void refreshWorkSpace(final String weatherProvider,
                                         final LauncherAppWidgetInfo globalInfo, final LauncherAppWidgetInfo newWeatherInfo,
                                         Context context) {
        // Each missing piece of launcher state stops the refresh before anything is written, so
        // neither the model nor the database is changed.
        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        if (app == null) {
            LogUtils.i("Widget", TAG,
                    "refreshWorkSpace, appState is null! provider = " + globalInfo);
            return;
        }
        if (context == null) {
            LogUtils.i("Widget", TAG,
                    "refreshWorkSpace, context is null! provider = " + globalInfo);
            return;
        }
        final OplusLauncherModel model = app.getModel();
        if (model == null) {
            LogUtils.i("Widget", TAG,"refreshWorkSpace: launcherModel is null");
            return;
        }

        Launcher launcher = model.getLauncher();
        if (launcher == null) {
            LogUtils.i("Widget", TAG, "refreshWorkSpace: launcher is null");
            return;
        }

        // The model insert runs as a queued update task under the data model lock, separate from
        // the database writes that follow.
        model.enqueueModelUpdateTask(new BaseModelUpdateTask() {
            @Override
            public void execute(LauncherAppState app, BgDataModel dataModel, AllAppsList apps) {
                    synchronized (dataModel) {
                        dataModel.appWidgets.add(globalInfo);
                        dataModel.appWidgets.add(newWeatherInfo);
                    }
            }
        });

        // The shortened weather widget is written first, then the search widget, each at its own
        // container, screen and cell.
        launcher.getModelWriter()
                .addItemToDatabase(newWeatherInfo, newWeatherInfo.container,
                        newWeatherInfo.screenId, newWeatherInfo.getCellX(),
                        newWeatherInfo.getCellY());

        launcher.getModelWriter()
                .addItemToDatabase(globalInfo, globalInfo.container,
                        globalInfo.screenId, globalInfo.getCellX(),
                        globalInfo.getCellY());

        // Binding runs on the main thread; with no registered callbacks the UI is not updated
        // although the model and database already hold both widgets.
        Executors.MAIN_EXECUTOR.execute(() -> {

            BgDataModel.Callbacks[] callbacksList = model.getCallbacks();
            if (callbacksList == null || callbacksList.length <= 0) {
                LogUtils.d("Widget", TAG, "refreshWorkSpace: transe appwidget tobe global search failed");
                return;
            }

            for (final BgDataModel.Callbacks callback : callbacksList) {
                // Each callback first removes the old weather widget by provider name, then adds
                // both new widgets on the search widget's screen.
                callback.bindAppWidgetRemove(weatherProvider);

                final IntArray allWorkspaceScreens = new IntArray();
                allWorkspaceScreens.add(globalInfo.screenId);

                callback.bindAppWidgetAdd(allWorkspaceScreens, globalInfo, false);
                callback.bindAppWidgetAdd(allWorkspaceScreens, newWeatherInfo, false);
            }

        });
    }
}
