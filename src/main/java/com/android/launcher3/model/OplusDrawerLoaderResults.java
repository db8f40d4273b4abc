/*
 * Prepares and delivers the drawer's app array to the bound callbacks while apps load.
 * `beforeBindAllApps` sorts the array for the current tab and sort rule, then warms the icon cache
 * for predicted and recent apps. It returns the predicted count, or 0 when a full bind is
 * required. The bind methods post `bindAllApplications` or `bindAllAppBatch` to every callback on
 * the UI executor. The pre-bind methods load titles and icons, for everything or for one range.
 * After all apps, or the range ending at the array's end, they load the category map and start
 * colour parsing on a thread pool.
 */
package com.android.launcher3.model;

import android.content.Context;

import androidx.appcompat.widget.IntLineAndSizeLog;
import androidx.fragment.app.ErrorAndDebugLog;
import androidx.recyclerview.widget.TwoValueLineStarter;

import com.android.common.LauncherAssetManager;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.allapps.AllAppsLoaderHelper;
import com.android.launcher3.allapps.AllAppsUtils;
import com.android.launcher3.allapps.categoryfolder.CategoryMoveHelper;
import com.android.launcher3.allapps.colorfilter.DrawerIconPalette;
import com.android.launcher3.icons.IconCache;
import com.android.launcher3.model.data.AppInfo;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.dispatch.OCDExecutorService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Triple;

public class OplusDrawerLoaderResults extends OplusBaseLoaderResults {

    private static final String TAG = "OplusDrawerLoaderResults";

    public OplusDrawerLoaderResults(LauncherAppState app, BgDataModel bgDataModel, AllAppsList bgAllAppsList, int pageToBindFirst, BgDataModel.Callbacks[] callbacks) {
        super(app, bgDataModel, bgAllAppsList, pageToBindFirst, callbacks);
    }

    /**
     * Runs only when predictions need refilling and the RLM predictor is not supported. Otherwise
     * it returns 0. Each predicted app is looked up in `apps` by component, and the match found
     * there gets its title and icon loaded.
     */
    private int getPredictionsAppsTitleAndIconAhead(Launcher launcher, AppInfo[] apps) {
        if (AllAppsUtils.isNeedRefillPredictionsApps(launcher, launcher, null, true)
                && !AllAppsUtils.isRlmSupportPredict(launcher)) {
            final CopyOnWriteArrayList<AppInfo> predictedApps = AllAppsUtils.getTargetPredictedApps(launcher, null, null, false);
            if (predictedApps.isEmpty()) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "beforeBindAllApps predictedApps is empty!");
                }
                return 0;
            }

            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "beforeBindAllApps predictedApps.size:" + predictedApps.size());
            }
            IconCache iconCache = mApp.getIconCache();
            for (AppInfo appInfo : predictedApps) {
                AppInfo result = null;
                for (AppInfo info : apps) {
                    if (Objects.equals(info.componentName, appInfo.componentName)) {
                        result = info;
                        break;
                    }
                }
                if (result != null) {
                    iconCache.getTitleAndIcon(result, false);
                }
            }
            // This is the number of predicted apps, not the number found in `apps`. For example, 4
            // predictions with 3 matches still return 4.
            return predictedApps.size();
        }
        return 0;
    }

    private void getRecentAppsTitleAndIconAhead(Launcher launcher, Context context, AppInfo[] apps, boolean isCategoryTab, int currentTab) {
        // Recent apps are refilled only when the category tab or tab 0 is current.
        if (AllAppsUtils.isNeedRefillRecentAppsWhenCategoryPage((isCategoryTab || currentTab == 0))) {
            ArrayList<AppInfo> recentApps = AllAppsUtils.getRecentAppsWhenCategoryPage(context, launcher, apps);
            if (recentApps.isEmpty()) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "beforeBindAllApps recentApps is empty!");
                }
                return;
            }

            if (LogUtils.isLoggableDebug()) {
                IntLineAndSizeLog.logSize(recentApps, new StringBuilder("beforeBindAllApps recentApps.size:"), TAG);
            }

            IconCache iconCache = mApp.getIconCache();
            for (AppInfo info : recentApps) {
                iconCache.getTitleAndIcon(info, false);
            }
        }
    }

    @Override
    public int beforeBindAllApps(AppInfo[] apps, Triple<Integer, Integer, Locale> triple) {
        Context context = mApp.getContext();
        Launcher launcher = mApp.getModel().getLauncher();
        mBgAllAppsList.updateItemInfoStateIfArchive(apps);
        CategoryMoveHelper.loadCategoryMapFromDatabase(mApp.getContext(), false);
        boolean isInAllAppsPage = triple.getFirst() != 0;
        int currentTab = triple.getSecond();
        if (AllAppsLoaderHelper.isNeedFullBindAllApps(context, launcher, apps, triple).getFirst()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "beforeBindAllApps full bind allApps, isInAllAppsPage:" + isInAllAppsPage + ", currentTab:" + currentTab);
            }
            return 0;
        }
        boolean isCategoryTab = (currentTab == 2);
        boolean showRecentAppsTop = (currentTab == 5);
        // The stored sort rule, default 0, is mapped through `getLauncherAppSortRule`, which also
        // takes the category-tab state into account.
        int appSortRule = AllAppsUtils.getLauncherAppSortRule(isCategoryTab,
                LauncherSharedPrefs.getInt(context, "draw_app_sort_rule_key", 0));
        // Temporary titles are put on the apps before sorting and cleared afterwards. The clear
        // still runs when the sort throws, because the exception is caught and only logged.
        boolean hasTmpTitle = AllAppsLoaderHelper.getInstance().updateTmpTitleToApps(apps);
        try {
            if (isCategoryTab) {
                AllAppsUtils.initCategoryType(context, apps);
            }
            final Comparator comparator = AllAppsUtils.getLauncherComparator(context, isCategoryTab, showRecentAppsTop, appSortRule);
            // Sorts the caller's array in place, so the bind calls later receive this order.
            Arrays.sort(apps, comparator);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "beforeBindAllApps sort apps.size:" + apps.length
                        + ", currentTab:" + currentTab
                        + ", appSortRule:" + appSortRule
                        + ", comparator:" + comparator);
            }
        } catch (Exception e) {
            ErrorAndDebugLog.logError("beforeBindAllApps sort failed, e = ", TAG, e);
        }
        AllAppsLoaderHelper.getInstance().clearTmpTitleFromApps(apps, hasTmpTitle);

        int maxCacheHeadSize = getPredictionsAppsTitleAndIconAhead(launcher, apps);
        getRecentAppsTitleAndIconAhead(launcher, context, apps, isCategoryTab, currentTab);

        return maxCacheHeadSize;
    }

    @Override
    public void bindAllApps(AppInfo[] apps, boolean origin, long beginTime) {
        // With batch binding allowed, `flags` is read on the calling thread and every callback is
        // invoked on the UI executor. When `origin` is true, Launcher callbacks are skipped.
        // Without batch binding, the base implementation handles the bind.
        if (AllAppsLoaderHelper.canBatchBindAllApps()) {
            final int flags = mBgAllAppsList.getFlags();
            executeCallbacksTask((callbacks) -> {
                if (origin && callbacks instanceof Launcher) {
                    return;
                }
                callbacks.bindAllApplications(apps, flags);
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(LoaderTask.TAG, "bindAllApps, 【total cost】:" + (System.currentTimeMillis() - beginTime));
                }
            }, mUiExecutor);
        } else {
            super.bindAllApps(apps, origin, beginTime);
        }
    }

    @Override
    public void bindAllAppsBatch(AppInfo[] apps, int start, int end, long beginTime) {
        // Each callback receives the same range, and the timing log is written only for Launcher
        // callbacks.
        final int flags = mBgAllAppsList.getFlags();
        executeCallbacksTask((callbacks) -> {
            callbacks.bindAllAppBatch(apps, start, end, flags);
            if (callbacks instanceof Launcher && LogUtils.isLoggableInfo()) {
                StringBuilder sb = TwoValueLineStarter.startLine(start, end,
                        "bindAllAppsBatch, ", "-", " 【total batch cost】:");
                sb.append(System.currentTimeMillis() - beginTime);
                LogUtils.i(LoaderTask.TAG, sb.toString());
            }
        }, mUiExecutor);
    }

    @Override
    public void preBindAllApps() {
        // Archive state and the database category map are refreshed before icons are loaded. The
        // list clone is shallow, so title and icon loading updates the same `AppInfo` objects held
        // in `data`.
        mBgAllAppsList.updateItemInfoStateIfArchive(mBgAllAppsList.data);
        CategoryMoveHelper.loadCategoryMapFromDatabase(mApp.getContext(), false);

        final ArrayList<AppInfo> apps = (ArrayList<AppInfo>) mBgAllAppsList.data.clone();
        IconCache iconCache = mApp.getIconCache();
        for (AppInfo appInfo : apps) {
            iconCache.getTitleAndIcon(appInfo, false);
        }

        LauncherAssetManager.getInstance(mApp.getContext()).loadCategoryMap(mBgAllAppsList.data);
        OCDExecutorService ocdExecutorService = Executors.THREAD_POOL_EXECUTOR;
        final DrawerIconPalette drawerIconPalette = DrawerIconPalette.INSTANCE;
        // Colour parsing runs on the thread pool, so this method returns without waiting for it.
        ocdExecutorService.execute(drawerIconPalette::parseAllColorDatas);
    }

    @Override
    public void preBindAllAppsBatch(AppInfo[] orderedApps, int start, int end) {
        IconCache iconCache = mApp.getIconCache();
        for (int i = start; i < end; i++) {
            iconCache.getTitleAndIcon(orderedApps[i], false);
        }
        if (end == orderedApps.length) {
            LauncherAssetManager.getInstance(mApp.getContext()).loadCategoryMap(mBgAllAppsList.data);
            OCDExecutorService ocdExecutorService = Executors.THREAD_POOL_EXECUTOR;
            final DrawerIconPalette drawerIconPalette = DrawerIconPalette.INSTANCE;
            ocdExecutorService.execute(drawerIconPalette::parseAllColorDatas);
        }
    }

}
