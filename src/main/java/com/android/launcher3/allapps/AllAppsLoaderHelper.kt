/*
 * Keeps one process-wide record of the last all-apps binding, covering current tab, sort rule,
 * category-page flag, locale, app titles and predicted apps. It compares each new bind against
 * that record to decide whether the drawer must be fully rebound or can be updated in place.
 * Loader code calls getAllAppsPagePos, then isNeedFullBindAllApps, then the update and cache
 * methods to store the new state. Around a rebind it removes the item animators of the all-apps
 * RecyclerViews, saves them per tab and puts them back in recoverAllRecyclerViewItemAnim.
 * notifyAnimationStart and notifyAnimationEnd track running all-apps animations and drive a
 * CountDownLatch through a listener, so waitUtilCoreAnimEndIfNeeded can block a loader thread
 * until those animations finish.
 */
package com.android.launcher3.allapps

import android.content.Context
import android.os.Debug
import android.util.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.LauncherSharedPrefs
import com.android.launcher.backup.util.RestoreStateHelper
import com.android.launcher.custom.CustomizeRestrictionManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusAppFilter
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.util.ComponentKey
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.utils.TracePrintUtil.Type
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Single instance reached through getInstance; the constructor is private, and the companion's
 * static helpers act on that instance's fields.
 */
class AllAppsLoaderHelper private constructor() {
    companion object {
        private const val TAG = "AllAppsLoaderHelper"
        const val NOT_IN_ALL_APPS_PAGE = 0
        const val IN_ALL_APPS_PAGE_DRAWER_LAUNCHER = 1

        /**
         * Only these trace types are tracked by notifyAnimationStart and notifyAnimationEnd; any
         * other type returns at once.
         */
        private val ALL_APPS_TYPES = listOf(Type.DRAG_ALL_APPS_PANEL, Type.DRAG_ALL_APPS, Type.ALL_APPS_SCROLL)

        @Volatile
        private var INSTANCE: AllAppsLoaderHelper? = null

        @JvmStatic
        fun getInstance(): AllAppsLoaderHelper = INSTANCE ?: synchronized(this) {
            INSTANCE ?: AllAppsLoaderHelper().also { INSTANCE = it }
        }

        /**
         * Saves each RecyclerView's current item animator per tab, then posts to the main thread a
         * task that sets every saved view's animator to null. With ignoreOld false and a map that
         * already holds saved animators it returns without collecting, so the animators saved
         * earlier stay until recoverAllRecyclerViewItemAnim restores them.
         */
        @JvmStatic
        fun clearAllRecyclerViewItemAnim(launcher: Launcher?, ignoreOld: Boolean = false) {
            if (!ignoreOld) {
                val itemAnimMap = getInstance().getRecyclerViewItemAnimMap()
                if (!itemAnimMap.isNullOrEmpty()) {
                    return
                }
            }
            val allRecyclerView = AllAppsUtils.getAllRecyclerView(launcher)
            allRecyclerView.forEach { targetTab, recyclerViews ->
                val recyclerViewInfos = mutableListOf<Pair<AllAppsRecyclerView, RecyclerView.ItemAnimator>>()
                recyclerViews.forEach { recyclerView ->
                    val oldRecyclerViewItemAnim = AllAppsUtils.getOldRecyclerViewItemAnim(recyclerView)
                    // Only views that still report an animator are recorded.
                    if (oldRecyclerViewItemAnim != null) {
                        recyclerViewInfos.add(Pair(recyclerView, oldRecyclerViewItemAnim))
                    }
                }
                // A tab with no recorded views gets no entry; a tab with entries replaces its
                // earlier list in the map.
                if (recyclerViewInfos.isNotEmpty()) {
                    getInstance().updateRecyclerViewItemAnimMap(targetTab, recyclerViewInfos)
                }
            }
            // The map object is captured here; clearRecyclerViewItemAnimMap empties this same
            // object, so if it runs before the posted task, that task finds nothing to remove.
            val recyclerViewItemAnimMap = getInstance().getRecyclerViewItemAnimMap()
            if (recyclerViewItemAnimMap.isNullOrEmpty()) {
                return
            }
            Executors.MAIN_EXECUTOR.execute {
                recyclerViewItemAnimMap.forEach { (targetTab, recyclerViewAnimMap) ->
                    recyclerViewAnimMap.forEach {
                        val recyclerView = it.first
                        val itemAnimator = it.second
                        AllAppsUtils.setRecyclerViewItemAnim(recyclerView, null)
                        LogUtils.i("Loader", TAG, "clearAllRecyclerViewItemAnim targetTab:$targetTab, recyclerView:$recyclerView, itemAnimator:$itemAnimator")
                    }
                }
            }
        }

        /**
         * Puts back every saved animator on the calling thread, then drops the map, so the next
         * clearAllRecyclerViewItemAnim call collects afresh even with ignoreOld false.
         */
        @JvmStatic
        fun recoverAllRecyclerViewItemAnim() {
            val itemAnimMap = getInstance().getRecyclerViewItemAnimMap()
            if (itemAnimMap != null) {
                itemAnimMap.forEach { (targetTab, recyclerViewInfos) ->
                    recyclerViewInfos.forEach {
                        val recyclerView = it.first
                        val itemAnimator = it.second
                        AllAppsUtils.setRecyclerViewItemAnim(recyclerView, itemAnimator)
                        LogUtils.i("Loader", TAG, "recoverAllRecyclerViewItemAnim targetTab:$targetTab, recyclerView:$recyclerView, itemAnimator:$itemAnimator")
                    }
                }
            }
            getInstance().clearRecyclerViewItemAnimMap()
        }

        /**
         * The flags below all derive from this one value: when it is true, batch binding also
         * needs drawer mode, refresh animation is skipped and loader threads wait for animations;
         * when it is false, batch load is skipped.
         */
        @JvmStatic
        fun supportDrawerOptimization() = LauncherAnimConfig.isLevelBPlusOrHigher

        @JvmStatic
        fun canBatchBindAllApps(): Boolean {
            return supportDrawerOptimization() && canBatchBindInDrawer()
        }

        @JvmStatic
        private fun canBatchBindInDrawer(): Boolean {
            return LauncherModeManager.getInstance().isInDrawerMode
        }

        @JvmStatic
        fun noNeedRefreshAnim() = supportDrawerOptimization()

        @JvmStatic
        fun noNeedBatchLoad() = !supportDrawerOptimization()

        @JvmStatic
        fun isNeedWaitAnimEnd() = supportDrawerOptimization()

        @JvmStatic
        fun isNeedIconChangeAnim() = !RestoreStateHelper.isLoaderTaskStarted()

        /**
         * True when the listener is not an OplusAlphabeticalAppsList, when the store is not
         * mid-batch, when the batch has ended and the listener is the main page, or when the
         * listener shows currentTab. Example: mid-batch, a list on tab 1 with currentTab 0 gives
         * false.
         */
        @JvmStatic
        fun isNeedUpdateAllApps(listener: AllAppsStore.OnUpdateListener, currentTab: Int, isNotBatchLoad: Boolean, isBatchLoadEnd: Boolean) =
            listener !is OplusAlphabeticalAppsList<*> ||
                isNotBatchLoad ||
                (isBatchLoadEnd && listener.isMainPage()) ||
                currentTab == AllAppsUtils.getCurrentTab(listener)

        /**
         * Same test keyed on color type: during a batch only the matching color type passes until
         * the batch ends.
         */
        @JvmStatic
        fun isNeedUpdateAllApps(currentColorType: Int, colorType: Int, isNotBatchLoad: Boolean, isBatchLoadEnd: Boolean) =
            isNotBatchLoad ||
                isBatchLoadEnd ||
                currentColorType == colorType

        @JvmStatic
        private fun isDuringAllAppsAnim(): Boolean {
            return getInstance().getAllAppsAnimLists().isNotEmpty()
        }

        @JvmStatic
        private fun registerAsyncTraceListener(asyncTraceListener: AsyncTraceListener) {
            getInstance().getAsyncTraceListeners().add(asyncTraceListener)
        }

        @JvmStatic
        private fun unregisterAsyncTraceListener(asyncTraceListener: AsyncTraceListener) {
            getInstance().getAsyncTraceListeners().remove(asyncTraceListener)
        }

        /**
         * Listeners hear every start, even overlapping ones, before the type is added; the set
         * keeps each type once, so starting the same type twice needs only one end.
         */
        @JvmStatic
        fun notifyAnimationStart(type: Type) {
            if (type !in ALL_APPS_TYPES) {
                return
            }
            getInstance().getAsyncTraceListeners().forEach { it.notifyAnimationStart(type) }
            getInstance().getAllAppsAnimLists().add(type)
        }

        /**
         * Listeners hear an end only when the last tracked animation has stopped. Example: panel
         * drag starts, scroll starts, panel drag ends (set still holds scroll, no call), scroll
         * ends (set empty, listeners notified).
         */
        @JvmStatic
        fun notifyAnimationEnd(type: Type) {
            if (type !in ALL_APPS_TYPES) {
                return
            }
            getInstance().getAllAppsAnimLists().remove(type)
            if (getInstance().getAllAppsAnimLists().isEmpty()) {
                getInstance().getAsyncTraceListeners().forEach { it.notifyAnimationEnd(type) }
            }
        }

        /**
         * Only an OplusAllAppsStore has batch state to reset; any other store, or null, is
         * ignored.
         */
        @JvmStatic
        fun resetBatchLoadState(appsStore: AllAppsStore?) {
            (appsStore as? OplusAllAppsStore)?.resetBatchLoadState()
        }

        /**
         * Returns (page position, current tab, locale), meant to be passed to
         * isNeedFullBindAllApps. Position is IN_ALL_APPS_PAGE_DRAWER_LAUNCHER only in drawer mode
         * with the launcher in the ALL_APPS state; any other case, including a null launcher,
         * gives NOT_IN_ALL_APPS_PAGE.
         */
        @JvmStatic
        fun getAllAppsPagePos(context: Context, launcher: com.android.launcher.Launcher?): Triple<Int, Int, Locale> {
            val allAppsPagePos = if (canBatchBindInDrawer() && launcher?.stateManager?.state == LauncherState.ALL_APPS) {
                IN_ALL_APPS_PAGE_DRAWER_LAUNCHER
            } else {
                NOT_IN_ALL_APPS_PAGE
            }
            val currentTab = AllAppsUtils.getCurrentTab(launcher)
            val locale = context.resources.configuration.locale
            if (LogUtilsConfig.DEBUG_LOADER_TASK) {
                LogUtils.d("Loader", TAG, "getAllAppsPagePos, allAppsPagePos:$allAppsPagePos, currentTab:$currentTab, locale:$locale")
            }
            return Triple(allAppsPagePos, currentTab, locale)
        }

        /**
         * These three look up the store from the launcher; a null launcher or apps view passes
         * null, which each overload treats as true.
         */
        @JvmStatic
        fun isNotBatchLoad(launcher: Launcher?): Boolean {
            val appsStore = launcher?.appsView?.appsStore
            return isNotBatchLoad(appsStore)
        }

        @JvmStatic
        fun isBatchLoadStart(launcher: Launcher?): Boolean {
            val appsStore = launcher?.appsView?.appsStore
            return isBatchLoadStart(appsStore)
        }

        @JvmStatic
        fun isBatchLoadEnd(launcher: Launcher?): Boolean {
            val appsStore = launcher?.appsView?.appsStore
            return isBatchLoadEnd(appsStore)
        }

        /**
         * True when the batch window covers the whole list. A store that is not an
         * OplusAllAppsStore uses 0 and the list size, so it is always true. Example: 120 apps with
         * batchStart 0 and batchEnd 40 gives false; batchEnd 120 gives true.
         */
        @JvmStatic
        fun isNotBatchLoad(appsStore: AllAppsStore?): Boolean {
            if (appsStore == null) {
                return true
            }
            val oplusAppsStore = appsStore as? OplusAllAppsStore
            val appsList = (oplusAppsStore?.allApps ?: appsStore.apps)
            val start = oplusAppsStore?.batchStart ?: 0
            val end = oplusAppsStore?.batchEnd ?: appsList.size
            return if (start == 0 && end == appsList.size) {
                if (LogUtilsConfig.DEBUG_LOADER_TASK) {
                    LogUtils.d(TAG, "isNotBatchLoad! start:$start, end:$end, appsSize:${appsList.size}")
                }
                true
            } else {
                false
            }
        }

        /**
         * True when the batch window starts at 0; as in isNotBatchLoad, a plain store always
         * counts as started.
         */
        @JvmStatic
        fun isBatchLoadStart(appsStore: AllAppsStore?): Boolean {
            if (appsStore == null) {
                return true
            }
            val oplusAppsStore = appsStore as? OplusAllAppsStore
            val start = oplusAppsStore?.batchStart ?: 0
            return if (start == 0) {
                if (LogUtilsConfig.DEBUG_LOADER_TASK) {
                    val appsList = (oplusAppsStore?.allApps ?: appsStore.apps)
                    val end = oplusAppsStore?.batchEnd
                    LogUtils.d(TAG, "isBatchLoadStart! start:$start, end:$end, appsSize:${appsList.size}")
                }
                true
            } else {
                false
            }
        }

        /**
         * True when the batch window ends at the list size; a plain store always counts as ended.
         */
        @JvmStatic
        fun isBatchLoadEnd(appsStore: AllAppsStore?): Boolean {
            if (appsStore == null) {
                return true
            }
            val oplusAppsStore = appsStore as? OplusAllAppsStore
            val appsList = (oplusAppsStore?.allApps ?: appsStore.apps)
            val end = oplusAppsStore?.batchEnd ?: appsList.size
            return if (end == appsList.size) {
                if (LogUtilsConfig.DEBUG_LOADER_TASK) {
                    val start = oplusAppsStore?.batchStart
                    LogUtils.d(TAG, "isBatchLoadEnd! start:$start, end:$end, appsSize:${appsList.size}")
                }
                true
            } else {
                false
            }
        }

        /**
         * Returns (needs full bind, sort rule, is category page). Inside the all-apps page, a tab
         * other than 0 and 2 always needs a full bind with sort rule 0. Otherwise a full bind is
         * needed only inside the all-apps page, and only when the category flag or sort rule
         * changed or, for sort rules other than 2, the locale changed. Outside the all-apps page
         * the first value is always false.
         */
        @JvmStatic
        fun isNeedFullBindAllApps(
            context: Context,
            launcher: com.android.launcher.Launcher?,
            apps: Array<AppInfo>,
            allAppsPagePosTriple: Triple<Int, Int, Locale>
        ): Triple<Boolean, Int, Boolean> {
            val allAppsPagePos = allAppsPagePosTriple.first
            val currentTab = allAppsPagePosTriple.second
            val locale = allAppsPagePosTriple.third
            val isInAllAppsPage = NOT_IN_ALL_APPS_PAGE != allAppsPagePos
            // tab 2 is the category page
            val newIsCategoryPage = 2 == currentTab
            // The first call records currentTab and returns it, so no tab change is seen until
            // updateLastCurrentTab stores a different tab.
            val lastCurrentTab = getInstance().getLastCurrentTab(currentTab)
            if (isInAllAppsPage && currentTab != NOT_IN_ALL_APPS_PAGE && currentTab != 2) {
                if (LogUtilsConfig.DEBUG_LOADER_TASK) {
                    LogUtils.d(
                        "Loader",
                        TAG,
                        "isNeedFullBindAllApps, lastCurrentTab:$lastCurrentTab" +
                            ", currentTab:$currentTab, newIsCategoryPage:$newIsCategoryPage" +
                            ", locale:$locale"
                    )
                }
                // A tab change forces collection with ignoreOld true, so the new tab's views lose
                // their animators as well.
                val isTabChange = lastCurrentTab == null || currentTab != lastCurrentTab
                if (isTabChange) {
                    // ensure that it is cleared
                    clearAllRecyclerViewItemAnim(launcher, true)
                }
                return Triple(true, 0, newIsCategoryPage)
            }

            val newAppSortRule = AllAppsUtils.getLauncherAppSortRule(
                newIsCategoryPage,
                LauncherSharedPrefs.getInt(context, "draw_app_sort_rule_key", 0)
            )
            // Like the tab, the last rule and category flag are seeded with the new values when
            // unset, so the first check reports no category change.
            val lastAppSortRule = getInstance().getLastAppSortRule(newAppSortRule)
            val lastIsCategoryPage = getInstance().getLastIsCategoryPage(newIsCategoryPage)
            val lastLocale = getInstance().getLastLocale()
            val lastAppTitles = getInstance().getLastAppTitles()
            // Example: last rule 1, new rule 1, same category, lastLocale en_US and locale fr_FR
            // gives a locale change and a full bind; with rule 2 the same change gives none. A
            // null lastLocale, as left by clear or onLocaleChanged, also differs from the current
            // locale. The title-count check applies only when DEBUG_LOADER_TASK is on.
            val isCategoryChange = newIsCategoryPage != lastIsCategoryPage || lastAppSortRule == null || newAppSortRule != lastAppSortRule
            // a locale change does not matter for sort rule 2
            val isLocaleOrSizeChange = newAppSortRule != 2 && (
                lastLocale != locale ||
                    (LogUtilsConfig.DEBUG_LOADER_TASK && lastAppTitles.size != apps.size)
                )
            val needFullBindAllApps = isInAllAppsPage && (isCategoryChange || isLocaleOrSizeChange)
            if (needFullBindAllApps) {
                LogUtils.toFile(
                    "Loader",
                    TAG,
                    "isNeedFullBindAllApps, lastCurrentTab:$lastCurrentTab" +
                        ", currentTab:$currentTab, lastSortRule:$lastAppSortRule" +
                        ", newSortRule:$newAppSortRule, lastIsCategoryPage:$lastIsCategoryPage" +
                        ", newIsCategoryPage:$newIsCategoryPage, lastLocale:$lastLocale" +
                        ", newLocale:$locale, lastAppTitles.size:${lastAppTitles.size}" +
                        ", newApps.size:${apps.size}",
                    true
                )
                // Only a category or sort change clears animators here; a locale-only rebind
                // leaves them as they are.
                if (isCategoryChange) {
                    // ensure that it is cleared
                    clearAllRecyclerViewItemAnim(launcher, true)
                }
                return Triple(needFullBindAllApps, newAppSortRule, newIsCategoryPage)
            }
            if (LogUtilsConfig.DEBUG_LOADER_TASK) {
                LogUtils.d(
                    "Loader",
                    TAG,
                    "isNeedFullBindAllApps, currentTab:$currentTab" +
                        ", newSortRule:$newAppSortRule, newIsCategoryPage:$newIsCategoryPage" +
                        ", newLocale:$locale, lastAppTitles.size:${lastAppTitles.size}" +
                        ", newApps.size:${apps.size}"
                )
            }
            // On the incremental path animators are removed too, but with ignoreOld false, so a
            // set already saved is not replaced.
            if (noNeedRefreshAnim()) {
                clearAllRecyclerViewItemAnim(launcher)
            }
            return Triple(needFullBindAllApps, newAppSortRule, newIsCategoryPage)
        }
    }

    /**
     * Adds titles of added or updated apps to the title cache without dropping existing entries.
     * It skips apps whose class name equals the literal below and apps that
     * CustomizeRestrictionManager bans or OplusAppFilter rejects. An app with a null title is
     * logged but not cached.
     */
    fun addOrUpdateApps(context: Context, addOrUpdateApps: ArrayList<AppInfo>) {
        if (!canBatchBindAllApps()) {
            return
        }
        addOrUpdateApps.forEach {
            if (it.componentName?.className == "downloadAppClassName") {
                return@forEach
            }
            val shouldHideApp = (it.componentName != null &&
                CustomizeRestrictionManager.isCustomizeIconBannedInLauncher(it.componentName.packageName)) ||
                !OplusAppFilter.newInstance(context).shouldShowApp(it.componentName, it.user)
            if (!shouldHideApp) {
                val title = it.title
                if (title != null) {
                    mLastAppTitles.put(ComponentKey(it.componentName, it.user), title.toString())
                }
                LogUtils.toFile("Loader", TAG, "addOrUpdateApps mLastAppTitles.size:${mLastAppTitles.size}, addOrUpdate app:$it", true)
            }
        }
    }

    /**
     * Records the current locale and rebuilds the title cache from apps, giving the baseline for
     * later locale and size checks.
     */
    fun cacheAllApps(context: Context, apps: Array<AppInfo>) {
        if (!canBatchBindAllApps()) {
            return
        }
        mLastLocale = context.resources.configuration.locale
        updateAllApps(apps, caller = "cacheAllApps")
    }

    /**
     * Resets every recorded value, so the next isNeedFullBindAllApps call re-seeds tab, rule and
     * category from its inputs and sees a null locale.
     */
    fun clear() {
        clearLastCurrentTab()
        clearLastAppSortRule()
        clearLastIsCategoryPage()
        clearRecyclerViewItemAnimMap()
        mLastAppTitles.clear()
        mLastLocale = null
        mPendingLocaleForceSort.set(false)
        clearLastPredictedApps()
        mLastPredictedApps = null
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("Loader", TAG, "clear!")
        }
    }

    /**
     * Drops only the tab and saved animators; sort rule, category flag, locale, titles and
     * predicted apps are kept.
     */
    fun clearOnDestroy() {
        clearLastCurrentTab()
        clearRecyclerViewItemAnimMap()
    }

    fun clearLastCurrentTab() {
        mLastCurrentTab = null
    }

    fun clearLastAppSortRule() {
        mLastAppSortRule = null
    }

    fun clearLastIsCategoryPage() {
        mLastIsCategoryPage = null
    }

    /**
     * Empties the list but keeps the object, so a reference from getLastPredictedApps stays valid
     * and sees it empty.
     */
    fun clearLastPredictedApps() {
        mLastPredictedApps?.clear()
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Loader", TAG, "clearLastPredictedApps! caller:${Debug.getCallers(5)}")
        }
    }

    /**
     * Empties the map before nulling the field, so any holder of the old map, such as the task
     * posted by clearAllRecyclerViewItemAnim, sees it empty.
     */
    fun clearRecyclerViewItemAnimMap() {
        mRecyclerViewItemAnimMap?.clear()
        mRecyclerViewItemAnimMap = null
    }

    /**
     * Undoes updateTmpTitleToApps; pass its result so apps are reset only when a temporary title
     * was set.
     */
    fun clearTmpTitleFromApps(apps: Array<AppInfo>, updateResult: Boolean) {
        if (!updateResult) {
            return
        }
        apps.forEach { it.setTmpTitleInDrawer(null) }
    }

    fun getAllAppsAnimLists() = mAllAppsAnimLists

    fun getAsyncTraceListeners() = mAsyncTraceListeners

    private fun getRecyclerViewItemAnimMap() = mRecyclerViewItemAnimMap

    /**
     * Lazy seed: when unset, stores the argument and returns it, so a first caller compares the
     * value with itself.
     */
    fun getLastAppSortRule(appSortRule: Int): Int? {
        return mLastAppSortRule ?: run {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Loader", TAG, "initLastAppSortRule appSortRule:$appSortRule")
            }
            mLastAppSortRule = appSortRule
            mLastAppSortRule
        }
    }

    fun getLastAppTitles() = mLastAppTitles

    /**
     * Same lazy seeding; seeding also drops any saved animators.
     */
    fun getLastCurrentTab(currentTab: Int): Int? {
        return mLastCurrentTab ?: run {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Loader", TAG, "initLastCurrentTab currentTab:$currentTab")
            }
            clearRecyclerViewItemAnimMap()
            mLastCurrentTab = currentTab
            mLastCurrentTab
        }
    }

    fun getLastIsCategoryPage(isCategoryPage: Boolean): Boolean? {
        return mLastIsCategoryPage ?: run {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Loader", TAG, "initLastIsCategoryPage isCategoryPage:$isCategoryPage")
            }
            mLastIsCategoryPage = isCategoryPage
            mLastIsCategoryPage
        }
    }

    fun getLastLocale() = mLastLocale

    fun getLastPredictedApps(): List<AppInfo>? {
        return mLastPredictedApps
    }

    fun isPendingLocaleForceSort() = mPendingLocaleForceSort.get()

    /**
     * Forgets locale and titles, so the next isNeedFullBindAllApps sees a null last locale and
     * forces a full bind unless the sort rule is 2. The pending flag stays set until
     * updateLastLocale or clear.
     */
    fun onLocaleChanged() {
        mPendingLocaleForceSort.set(true)
        mLastLocale = null
        mLastAppTitles.clear()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("Loader", TAG, "onLocaleChanged, pending locale force sort")
        }
    }

    /**
     * Builds the latch-driving listener once, and only when waiting for animation end is enabled,
     * then registers it; the listener set ignores a repeat registration.
     */
    fun registerCoreAnimListener() {
        if (isNeedWaitAnimEnd() && mAsyncTraceCallback == null) {
            mAsyncTraceCallback = object : AsyncTraceListener {
                override fun notifyAnimationStart(type: Type) {
                    // A new latch of count 1 is made only when none exists or the last one reached
                    // 0, so overlapping starts share one latch and the single end notification
                    // releases it.
                    if ((mLatch?.count ?: 0L) <= 0L) {
                        mLatch = CountDownLatch(1)
                    }
                    if (LogUtilsConfig.DEBUG_LOADER_TASK) {
                        LogUtils.d(TAG, "notifyAnimationStart type:$type, count:${mLatch?.count}")
                    }
                }

                override fun notifyAnimationEnd(type: Type) {
                    mLatch?.countDown()
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "notifyAnimationEnd type:$type, count:${mLatch?.count}")
                    }
                }
            }
        }
        mAsyncTraceCallback?.let {
            registerAsyncTraceListener(it)
        }
    }

    /**
     * The listener object is kept, so a later registerCoreAnimListener reuses it.
     */
    fun unregisterCoreAnimListener() {
        mAsyncTraceCallback?.let {
            unregisterAsyncTraceListener(it)
        }
    }

    fun updateAllApps(apps: Array<AppInfo>) {
        if (!canBatchBindAllApps()) {
            return
        }
        updateAllApps(apps, caller = "updateAllApps")
    }

    /**
     * Rebuilds the title cache from scratch from apps, skipping null titles; the log reports the
     * count before the rebuild.
     */
    private fun updateAllApps(apps: Array<AppInfo>, caller: String) {
        if (!canBatchBindAllApps()) {
            return
        }
        val lastAppTitleCount = mLastAppTitles.size
        mLastAppTitles.clear()
        apps.forEach {
            val title = it.title
            if (title != null) {
                mLastAppTitles.put(ComponentKey(it.componentName, it.user), title.toString())
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "Loader",
                TAG,
                "$caller mLastAppTitles.size:$lastAppTitleCount, newApps.size:${apps.size}" +
                    ", lastAppSortRule:$mLastAppSortRule, lastLocale:$mLastLocale"
            )
        }
    }

    /**
     * Always overwrites; the log fires only on a change, as in the two setters below.
     */
    fun updateLastAppSortRule(appSortRule: Int) {
        if (appSortRule != mLastAppSortRule && LogUtils.isLoggableDebug()) {
            LogUtils.d("Loader", TAG, "updateLastAppSortRule appSortRule:$appSortRule")
        }
        mLastAppSortRule = appSortRule
    }

    fun updateLastCurrentTab(currentTab: Int) {
        if (currentTab != mLastCurrentTab && LogUtils.isLoggableDebug()) {
            LogUtils.d("Loader", TAG, "updateLastCurrentTab currentTab:$currentTab")
        }
        mLastCurrentTab = currentTab
    }

    fun updateLastIsCategoryPage(isCategoryPage: Boolean) {
        if (isCategoryPage != mLastIsCategoryPage && LogUtils.isLoggableDebug()) {
            LogUtils.d("Loader", TAG, "updateLastIsCategoryPage isCategoryPage:$isCategoryPage")
        }
        mLastIsCategoryPage = isCategoryPage
    }

    /**
     * Records the current locale and clears the pending force-sort flag set by onLocaleChanged.
     */
    fun updateLastLocale(context: Context) {
        mLastLocale = context.resources?.configuration?.locale
        mPendingLocaleForceSort.set(false)
    }

    /**
     * Replaces the contents of the existing list in place, creating it on first use, so readers of
     * the live list may see it empty between the clear and the addAll. The log shows the previous
     * count, null on the first call.
     */
    fun updateLastPredictedApps(predictedApps: List<AppInfo>) {
        if (!canBatchBindAllApps()) {
            return
        }
        val lastPredictedAppCount = mLastPredictedApps?.size
        mLastPredictedApps?.clear()
        if (mLastPredictedApps == null) {
            mLastPredictedApps = CopyOnWriteArrayList()
        }
        mLastPredictedApps?.addAll(predictedApps)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Loader", TAG, "updateLastPredictedApps mLastPredictedApps.size:$lastPredictedAppCount")
        }
    }

    /**
     * Creates the map on first use; putting a tab replaces that tab's earlier list.
     */
    fun updateRecyclerViewItemAnimMap(
        targetTab: Int,
        itemAnimList: List<Pair<AllAppsRecyclerView, RecyclerView.ItemAnimator>>
    ) {
        if (mRecyclerViewItemAnimMap == null) {
            mRecyclerViewItemAnimMap = ConcurrentHashMap()
        }
        mRecyclerViewItemAnimMap?.put(targetTab, itemAnimList)
    }

    /**
     * Gives each app whose component and user are cached its cached title as a temporary drawer
     * title; apps not found are left untouched. Returns true if at least one app matched. With an
     * empty cache, as right after onLocaleChanged, it returns false without touching any app.
     */
    fun updateTmpTitleToApps(apps: Array<AppInfo>): Boolean {
        if (mLastAppTitles.isEmpty()) {
            return false
        }
        var updateResult = false
        apps.forEach {
            val lastAppTitle = mLastAppTitles[ComponentKey(it.componentName, it.user)]
            if (lastAppTitle != null) {
                it.setTmpTitleInDrawer(lastAppTitle)
                updateResult = true
            } else if (LogUtilsConfig.DEBUG_LOADER_TASK) {
                LogUtils.d("Loader", TAG, "updateTmpTitleToApps lastAppTitle is null, app:$it")
            }
        }
        return updateResult
    }

    /**
     * Blocks the calling thread until the tracked all-apps animations end, but only when waiting
     * is enabled and an animation is running. With no latch, because the listener was never
     * registered, it returns at once; an interrupt is logged and the method returns.
     */
    fun waitUtilCoreAnimEndIfNeeded() {
        if (!isNeedWaitAnimEnd() || !isDuringAllAppsAnim()) {
            return
        }
        try {
            mLatch?.await()
        } catch (e: InterruptedException) {
            LogUtils.e(TAG, "waitUtilCoreAnimEndIfNeeded, e:$e")
        }
    }

    /**
     * Implemented by the listener from registerCoreAnimListener; start fires for each tracked
     * start, end only once all have stopped.
     */
    interface AsyncTraceListener {
        fun notifyAnimationStart(type: Type)
        fun notifyAnimationEnd(type: Type)
    }

    /**
     * Titles last bound, keyed by component and user; the source of temporary titles and of the
     * debug size check.
     */
    private var mLastAppTitles: ArrayMap<ComponentKey, String> = ArrayMap(0)
    /**
     * Set by onLocaleChanged, cleared by updateLastLocale and clear; read through
     * isPendingLocaleForceSort.
     */
    private val mPendingLocaleForceSort = AtomicBoolean(false)
    /**
     * For this and the next two fields, null means not yet recorded; the matching getLast call
     * then adopts its argument.
     */
    private var mLastCurrentTab: Int? = null
    private var mLastAppSortRule: Int? = null
    private var mLastIsCategoryPage: Boolean? = null
    /**
     * Per tab, each RecyclerView paired with the animator it had before
     * clearAllRecyclerViewItemAnim removed it; null when nothing is saved.
     */
    private var mRecyclerViewItemAnimMap: ConcurrentHashMap<Int, List<Pair<AllAppsRecyclerView, RecyclerView.ItemAnimator>>>? = null
    private var mAsyncTraceCallback: AsyncTraceListener? = null
    private val mAsyncTraceListeners = mutableSetOf<AsyncTraceListener>()
    /**
     * Tracked animation types now running; when it is empty, waitUtilCoreAnimEndIfNeeded returns
     * at once.
     */
    private val mAllAppsAnimLists = CopyOnWriteArraySet<Type>()
    /**
     * Count 1 while tracked animations run, 0 once the last has ended.
     */
    private var mLatch: CountDownLatch? = null
    private var mLastLocale: Locale? = null
    /**
     * Predicted apps of the last bind; null until the first update and again after clear.
     */
    private var mLastPredictedApps: CopyOnWriteArrayList<AppInfo>? = null
}
