/*
 * Helper functions for the app drawer: they choose a sort comparator from a sort rule and map the
 * container's recycler views to tab ids. They also filter apps by color page, item filter and
 * privacy lock, and build lists of predicted and recently installed apps. Most lookups start from
 * a Launcher and go through getAllAppsContainerView, then getActiveRecyclerView, then that view's
 * app list. A null at any step ends in a fallback value such as -1, false or an empty list. The
 * object keeps no state between calls; each call reads the current container and singletons such
 * as LauncherModeManager and AllAppsLoaderHelper.
 */
package com.android.launcher3.allapps

import android.content.Context

import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView

import com.android.allapps.AppInfoInstallTimeComparator
import com.android.allapps.AppUseFrequencyComparator
import com.android.common.LauncherApplication
import com.android.common.LauncherAssetManager
import com.android.common.config.FeatureOption
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.Launcher
import com.android.launcher3.allapps.appcategory.CategoryType
import com.android.launcher3.allapps.branch.BranchManager
import com.android.launcher3.allapps.colorfilter.DrawerIconPalette
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.ComponentKey
import com.android.launcher3.views.ActivityContext
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.basecommon.sort.AppNameComparator

import java.util.ArrayList
import java.util.Comparator
import java.util.PriorityQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Predicate

import kotlin.jvm.JvmStatic

object AllAppsUtils {
    private const val TAG = "AllAppsUtils"

    @JvmStatic
    fun getLauncherComparator(
            context: Context,
            isCategoryPage: Boolean,
            isColor: Boolean,
            appSortRule: Int
    ): Comparator<AppNameComparator.IAppOrderInfo>? {
        var comparator: Comparator<AppNameComparator.IAppOrderInfo>? = null
        // Rule 0, or any color page, uses name ordering: the category comparator on the category
        // page and the complex comparator otherwise. Rule 2 picks install time and rule 1 picks
        // use frequency. Any other rule value leaves the result null, e.g. appSortRule 3 with
        // isColor false returns no comparator.
        if (appSortRule == 0 || isColor) {
            comparator =
                    if (isCategoryPage) AppNameComparator.CATEGORY_COMPARATOR else AppNameComparator.COMPLEX_COMPARATOR
        } else if (appSortRule == 2) {
            comparator = AppInfoInstallTimeComparator(context, isCategoryPage) as Comparator<AppNameComparator.IAppOrderInfo>
        } else if (appSortRule == 1) {
            comparator = AppUseFrequencyComparator(context, isCategoryPage) as Comparator<AppNameComparator.IAppOrderInfo>
        }
        return comparator
    }

    /**
     * A null recycler view is ignored. Passing a null animator turns item animations off. Pair
     * this with getOldRecyclerViewItemAnim to save the current animator and restore it later.
     */
    @JvmStatic
    fun setRecyclerViewItemAnim(
            recyclerView: RecyclerView?,
            itemAnimator: RecyclerView.ItemAnimator?
    ) {
        if (recyclerView != null) {
            recyclerView.itemAnimator = itemAnimator
        }
    }

    @JvmStatic
    fun getOldRecyclerViewItemAnim(recyclerView: RecyclerView?): RecyclerView.ItemAnimator? {
        return recyclerView?.itemAnimator
    }

    /**
     * Normalizes a stored rule before it reaches getLauncherComparator. The category page always
     * gets rule 1 whatever was passed. Without drawer sort support every rule becomes 0, e.g.
     * isCategoryPage false, feature off, rule 2 gives 0.
     */
    @JvmStatic
    fun getLauncherAppSortRule(isCategoryPage: Boolean, appSortRule: Int): Int {
        var appSortRule = appSortRule
        if (isCategoryPage) {
            appSortRule = 1
        } else if (!FeatureOption.isSupportDrawerSort) {
            appSortRule = 0
        }
        return appSortRule
    }

    @JvmStatic
    fun getCurrentTab(launcher: Launcher?): Int {
        // The tab is read from the list of the active recycler view, so a null launcher or a
        // missing container gives -1.
        return getCurrentTab(getAlphabeticalAppsList(launcher))
    }

    // Tab ids: 5 color, 3 search, 2 category, 1 work, 0 main, -1 none.
    @JvmStatic
    fun getCurrentTab(appList: AlphabeticalAppsList<*>?): Int {
        // The flags are checked in this order, so a list that reports both color and search page
        // resolves to 5.
        return if (appList?.isColorPage == true) {
            5
        } else if (appList?.isSearchPage == true) {
            3
        } else if (appList?.isCategoryPage == true) {
            2
        } else if (appList?.isWorkPage == true) {
            1
        } else if (appList?.isMainPage == true) {
            0
        } else {
            -1
        }
    }

    @JvmStatic
    fun getAllRecyclerView(launcher: Launcher?): ArrayMap<Int, MutableList<AllAppsRecyclerView>> {
        // A tab whose view is null gets no key at all, and a null launcher yields an empty map
        // rather than null.
        val listMap =
            ArrayMap<Int, MutableList<AllAppsRecyclerView>>()
        val containerView = getAllAppsContainerView(launcher)
        val colorAllRecyclerView = containerView?.allColorRecyclerView
        val searchRecyclerView = containerView?.activeSearchRecyclerView
        val categoryRecyclerView = containerView?.categoryRecyclerView
        val workRecyclerView = containerView?.workRecyclerView
        val mainRecyclerView = containerView?.mainRecyclerView
        if (LogUtilsConfig.DEBUG_LOADER_TASK) {
            LogUtils.d(
                TAG,
                "getAllRecyclerView, colorAllRecyclerView:$colorAllRecyclerView, searchRecyclerView:$searchRecyclerView" +
                        ", categoryRecyclerView:$categoryRecyclerView, workRecyclerView:$workRecyclerView" +
                        ", mainRecyclerView:$mainRecyclerView"
            )
        }
        // Keys are the tab ids returned by getCurrentTab.
        if (colorAllRecyclerView != null) {
            // The color page can hold several recycler views, so its whole collection is copied.
            // Every other tab maps to a one-element list.
            listMap.put(
                5,
                colorAllRecyclerView.toMutableList<AllAppsRecyclerView>()
            )
        }
        if (searchRecyclerView != null) {
            listMap.put(3, mutableListOf(searchRecyclerView))
        }
        if (categoryRecyclerView != null) {
            listMap.put(
                2,
                mutableListOf(categoryRecyclerView)
            )
        }
        if (workRecyclerView != null) {
            listMap.put(1, mutableListOf(workRecyclerView))
        }
        if (mainRecyclerView != null) {
            listMap.put(0, mutableListOf(mainRecyclerView))
        }
        return listMap
    }

    @JvmStatic
    fun isValidApp(
            isColor: Boolean,
            colorType: Int,
            context: Context,
            app: AppInfo,
            itemFilter: Predicate<ItemInfo?>?,
            hasFilter: Boolean?
    ): Boolean {
        // On a color page with a selected color (colorType not -1) this is always false; such apps
        // go through isValidColor instead, so at most one of the two checks passes. Otherwise the
        // app passes when there is no filter, the filter accepts it, or hasFilter is true. In
        // every case it must not be hidden behind the privacy lock. Example: isColor true,
        // colorType -1 skips the color clause and falls to the filter.
        return (!isColor || colorType == -1) && ((itemFilter == null
                || itemFilter.test(app)
                || hasFilter == true)
                && !DeepProtectedAppsManager.getInstance(context)
            .isAppHiddenEntryAndSupportPrivacyLock(app))
    }

    @JvmStatic
    fun isValidColor(isColor: Boolean, colorType: Int, app: AppInfo): Boolean {
        // Only applies when a specific color is selected. The palette is looked up by component
        // and user, and a null result counts as no match.
        if (isColor && colorType != -1) {
            val types =
                DrawerIconPalette.getColorTypeByPackage(
                    ComponentKey(app.componentName, app.user)
                )
            return types != null && types.contains(colorType)
        }
        return false
    }

    @JvmStatic
    fun initCategoryType(context: Context, apps: Array<AppInfo>) {
        val assetManager = LauncherAssetManager.getInstance(context)
        for (appInfo in apps) {
            // Only apps whose category resolves to TYPE_OTHER are reassigned, using the asset
            // manager's recommended type for their target package. Other apps keep their category.
            // The array's entries are changed in place.
            if (appInfo.getRealEnumCategoryType() == CategoryType.TYPE_OTHER.aliasName) {
                appInfo.setCategoryType(assetManager.getRecommendCategoryType(appInfo.targetPackage))
            }
        }
    }

    @JvmStatic
    fun isNeedRefillPredictionsApps(
            launcher: com.android.launcher.Launcher?,
            activityContext: ActivityContext?,
            currentAppList: OplusAlphabeticalAppsList<*>?
    ): Boolean {
        // Same check with ignoreValidDataAndCurrentPage set to false.
        return isNeedRefillPredictionsApps(launcher, activityContext, currentAppList, false)
    }

    @JvmStatic
    fun isNeedRefillPredictionsApps(
            launcher: com.android.launcher.Launcher?,
            activityContext: ActivityContext?,
            currentAppList: AlphabeticalAppsList<*>?,
            ignoreValidDataAndCurrentPage: Boolean = false
    ): Boolean {
        // Predictions are refilled only in drawer mode with the indicate-app setting on. Without
        // an Context from activityContext, the application context is used to read that setting.
        if (LauncherModeManager.getInstance().isInDrawerMode) {
            var context = activityContext as? Context
                    ?: LauncherApplication.getAppContext()
            if (LauncherSettingsUtils.isShowIndicateAppIndrawerMode(context)) {
                // An explicit list is preferred over the launcher's active list. A list that is
                // not an OplusAlphabeticalAppsList makes the result false.
                val appsList =
                    ((currentAppList ?: getAlphabeticalAppsList(launcher)) as? OplusAlphabeticalAppsList<*>)
                return appsList != null && appsList.isNeedAddPredictionsAppsHeader(
                    ignoreValidDataAndCurrentPage
                )
            }
        }
        return false
    }

    @JvmStatic
    private fun getAlphabeticalAppsList(launcher: Launcher?): AlphabeticalAppsList<*>? {
        return getActiveRecyclerView(launcher)?.getApps()
    }

    @JvmStatic
    private fun getAllAppsContainerView(launcher: Launcher?): ActivityAllAppsContainerView<*>? {
        return launcher?.getAppsView()
    }

    @JvmStatic
    fun getColorType(launcher: Launcher?): Int {
        // Only a LauncherTaskbarAllAppsContainerView has a color filter pager. Its current page
        // index serves as the color type. Any other container gives -1, which isValidApp and
        // isValidColor treat as no color selected.
        val colorFilterPagedView =
            (getAllAppsContainerView(launcher) as? LauncherTaskbarAllAppsContainerView)?.getColorFilterPagedView()
        return if (colorFilterPagedView != null) colorFilterPagedView.getCurrentPage() else -1
    }

    @JvmStatic
    private fun getActiveRecyclerView(launcher: Launcher?): AllAppsRecyclerView? {
        val containerView = getAllAppsContainerView(launcher)
        val colorRecyclerView = containerView?.getActiveColorRecyclerView()
        val searchRecyclerView = containerView?.getActiveSearchRecyclerView()
        val appRecyclerView = containerView?.getActiveRecyclerView()
        if (LogUtilsConfig.DEBUG_LOADER_TASK) {
            LogUtils.d(
                TAG,
                "getActiveRecyclerView, colorRecyclerView:$colorRecyclerView, " +
                        "searchRecyclerView:$searchRecyclerView, appRecyclerView:$appRecyclerView"
            )
        }
        // Color takes precedence over search, and search over the normal page; the first non-null
        // view wins.
        return colorRecyclerView ?: searchRecyclerView ?: appRecyclerView
    }

    @JvmStatic
    fun getTargetPredictedApps(
            launcher: com.android.launcher.Launcher?,
            allAppsStore: OplusAllAppsStore?,
            currentAppList: OplusAlphabeticalAppsList<*>?,
            checkTitleAndIcon: Boolean = false
    ): CopyOnWriteArrayList<AppInfo >? {
        var mutableList: CopyOnWriteArrayList<AppInfo >? = null
        // A store passed in is preferred over the one from the launcher's container. With neither,
        // the result is an empty list.
        val store: AllAppsStore? =
            allAppsStore ?: getAllAppsContainerView(launcher)?.getAppsStore()
        if (store != null) {
            val appList =
                (currentAppList ?: getAlphabeticalAppsList(launcher)) as? OplusAlphabeticalAppsList<*>
            // Predictions are asked for only when the store is an OplusAllAppsStore and an Oplus
            // app list is found; otherwise predictedApps stays null.
            val predictedApps = (store as? OplusAllAppsStore)?.let { appList?.getTargetPredictedApps(it, checkTitleAndIcon) }
            // An empty prediction result is replaced by a copy of the loader's last predicted apps
            // when those exist. A null result becomes an empty list.
            mutableList =
                if (predictedApps != null && predictedApps.isEmpty() && AllAppsLoaderHelper.getInstance()
                        .getLastPredictedApps() != null
                ) {
                    CopyOnWriteArrayList(
                        AllAppsLoaderHelper.getInstance().getLastPredictedApps()
                    )
                } else predictedApps?.let { CopyOnWriteArrayList(it as Collection<AppInfo>?) } ?: CopyOnWriteArrayList()
        }
        // Never returns null despite the nullable type.
        return mutableList ?: CopyOnWriteArrayList()
    }

    @JvmStatic
    fun getRecentAppsWhenCategoryPage(
            context: Context,
            launcher: com.android.launcher.Launcher?,
            originalApps: Array<AppInfo>
    ): ArrayList<AppInfo?> {
        // Launcher path: supplies the original apps and lets the launcher's active list provide
        // filters. It passes no current list and no prefiltered apps.
        return getRecentAppsWhenCategoryPage(
            context, getAllAppsContainerView(launcher)?.getAppsStore(),
            launcher, originalApps, null, null
        )
    }

    @JvmStatic
    fun getRecentAppsWhenCategoryPage(
            context: Context,
            allAppsStore: AllAppsStore,
            currentAppList: OplusAlphabeticalAppsList<*>?,
            filteredApps: List<AppInfo>
    ): ArrayList<AppInfo?> {
        // Store path: supplies the store, list and prefiltered apps, but no launcher or original
        // apps.
        return getRecentAppsWhenCategoryPage(
            context,
            allAppsStore,
            null,
            null,
            currentAppList,
            filteredApps
        )
    }

    @JvmStatic
    private fun getRecentAppsWhenCategoryPage(
            context: Context,
            allAppsStore: AllAppsStore? = null,
            launcher: com.android.launcher.Launcher? = null,
            originalApps: Array<AppInfo>? = null,
            currentAppList: OplusAlphabeticalAppsList<*>?,
            filteredApps: List<AppInfo>? = null
    ): ArrayList<AppInfo?> {
        // The queue orders apps by install time through the comparator. The 8 is only an initial
        // capacity and the queue grows as needed.
        val queue =
            PriorityQueue<AppInfo?>(
                8,
                AppInfoInstallTimeComparator(context,false)
            )
        // The full app set is scanned in three cases: originalApps is given with no store,
        // originalApps is given with an Oplus store, or an Oplus store for which isNotBatchLoad
        // returns false. Every other case takes filteredApps unchanged.
        if ((allAppsStore == null && originalApps != null) || (allAppsStore is OplusAllAppsStore && (originalApps != null || !AllAppsLoaderHelper.isNotBatchLoad(
                allAppsStore
            )))
        ) {
            var allApps = originalApps
            if (originalApps == null) {
                // Without originalApps the apps come from the Oplus store. A non-Oplus store
                // leaves allApps null and the scan is skipped.
                allApps = (allAppsStore as? OplusAllAppsStore)?.getAllApps()
            }
            allApps?.let {
                val appList = currentAppList ?: getAlphabeticalAppsList(launcher)
                val oplusAppList = appList as? OplusAlphabeticalAppsList<*>
                val isColor = oplusAppList?.isColorPage == true
                val colorType = oplusAppList?.colorType ?: -1
                val itemFilter = appList?.getItemFilter()
                for (appInfo in it) {
                    // Color matches are queued first. Because isValidColor and isValidApp exclude
                    // each other, each app is offered at most once.
                    if (isValidColor(isColor, colorType, appInfo)) {
                        queue.offer(appInfo)
                    } else if (isValidApp(
                            isColor, colorType, context, appInfo, itemFilter,
                            appList?.hasFilter()
                        )
                    ) {
                        queue.offer(appInfo)
                    }
                }
            }
        } else {
            if (filteredApps != null) {
                for (appInfo in filteredApps) {
                    queue.offer(appInfo)
                }
            }
        }
        val out = ArrayList<AppInfo?>()
        // Drains at most 12 apps in comparator order and skips nulls. Example: 20 valid apps yield
        // the first 12 in install-time order; 5 apps yield all 5.
        while (out.size < 12 && !queue.isEmpty()) {
            val app = queue.poll()
            if (app != null) {
                out.add(app)
            }
        }
        return out
    }

    @JvmStatic
    fun isRlmSupportPredict(context: Context?): Boolean {
        // True only on an RLM device where the branch manager supports the launcher and either
        // global or drawer search.
        if (FeatureOption.isRLMDevice) {
            val branchManager = BranchManager
            if (branchManager.launcherSupport(context) && (branchManager.supportGlobalSearch() || branchManager.supportDrawerSearch())) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isNeedRefillRecentAppsWhenCategoryPage(isCategoryPage: Boolean): Boolean {
        // All three must hold: the category page, drawer mode, and the drawer category feature.
        return (isCategoryPage && LauncherModeManager.getInstance().isInDrawerMode()
                && FeatureOption.isNeedShowDrawerCategory())
    }
}
