/*
 * Decides which text and icon the page indicator's search entry shows, and pushes changes to the
 * indicator. computeSearchIndicatorEntryData picks the new entry only when four conditions hold.
 * It then reads the text and icon by resource name from the global search package, falling back to
 * the launcher's own resources for each one separately. Results go into a process-wide cache
 * guarded by a version counter: invalidateSearchEntryCache bumps the version, and a result
 * computed against an older snapshot is not stored. Settings changes and package broadcasts
 * invalidate the cache and recompute on a worker thread, then apply on the main thread, where a
 * per-instance request id keeps only the latest result.
 */
package com.android.launcher.pageindicators

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.database.ContentObserver
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.PackageUtils
import com.android.launcher3.Launcher
import com.android.launcher3.R
import com.android.launcher3.allapps.branch.BranchSearchHelper
import com.android.launcher3.search.IndicatorEntry
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * One helper per indicator. It holds the refresh sequencing and the last applied new-entry flag,
 * while the companion object owns the cache shared by all instances.
 */
class SearchIndicatorEntryHelper(private val mIndicator: OplusPageIndicator) {
    /**
     * Incremented once per refresh request and checked on the main thread. If requests 3 and 4
     * overlap, only the result tagged 4 is applied, even when 3 finishes last.
     */
    private val mRefreshRequestId = AtomicInteger()

    /**
     * Result of one evaluation. mIsUsingNewSearchIndicatorEntry is true when the new text or the
     * new icon was found. mShouldTryNewText records that all conditions passed, so
     * refreshTextForCurrentResources can re-read the new text later without checking them again.
     */
    data class SearchIndicatorEntryData(
        @JvmField val mText: String,
        @JvmField val mIcon: Drawable,
        @JvmField val mIsUsingNewSearchIndicatorEntry: Boolean,
        val mShouldTryNewText: Boolean,
        val mUsesNewIcon: Boolean,
        val mUsesNewText: Boolean
    )

    /**
     * Deferred update built when the indicator was not ready to change. The task clears this field
     * itself when it runs, and a later deferral replaces an earlier one, so only the newest data
     * is applied.
     */
    var pendingChangeIndicatorEntryTextTask: Runnable? = null
        private set

    /**
     * Flag taken from the last applied or seeded data. It is compared with the incoming flag so a
     * refresh happens when the flag flips, even if the text is unchanged.
     */
    var isUsingNewSearchIndicatorEntry = false
        private set

    /**
     * Callbacks arrive on the UI helper executor's handler. They only start a refresh, whose
     * lookups run on the thread pool.
     */
    private val mTokyoSearchAiEnableObserver = object : ContentObserver(OplusExecutors.UI_HELPER_EXECUTOR.handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            val tokyoSearchAiEnableUri = Settings.System.getUriFor(KEY_TOKYO_SEARCH_AI_ENABLE)
            // A null uri counts as a match, so callbacks that carry no uri still trigger a
            // refresh.
            if (uri == null || tokyoSearchAiEnableUri == uri) {
                onSearchEntryConditionValueChanged()
            }
        }
    }

    /**
     * Main-thread half of a refresh. It compares the new data with what the indicator shows, then
     * applies it now or defers it.
     */
    private fun applySearchEntryConditionValueChanged(
        searchIndicatorEntryData: SearchIndicatorEntryData,
        forceRefreshIcon: Boolean,
        requestId: Int
    ) {
        // A newer refresh was requested meanwhile; drop this outdated result
        if (requestId != mRefreshRequestId.get()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "ignore stale search entry refresh, requestId = $requestId")
            }
            return
        }
        // Checked again here because the worker-thread gap lets this mode change after
        // onSearchEntryConditionValueChanged checked it.
        if (IndicatorEntry.isUsingBreenoEntry()) {
            return
        }

        val isUsingNewSearchIndicatorEntryOld = isUsingNewSearchIndicatorEntry
        val isTextChanged = !TextUtils.equals(mIndicator.indicatorText, searchIndicatorEntryData.mText)
        val isUsingNewSearchIndicatorEntryNew = searchIndicatorEntryData.mIsUsingNewSearchIndicatorEntry
        // A refresh is needed when the text differs, the new-entry flag flips, or the caller
        // forces it. For example, unchanged text with the flag going from false to true still
        // refreshes, since the icon can differ.
        val isNeedRefreshIndicator = isTextChanged ||
            isUsingNewSearchIndicatorEntryOld != isUsingNewSearchIndicatorEntryNew ||
            forceRefreshIcon
        // Recorded before acting on the decision, so the flag follows the newest data even when
        // the visual update is deferred.
        isUsingNewSearchIndicatorEntry = isUsingNewSearchIndicatorEntryNew
        if (isNeedRefreshIndicator) {
            // Applies at once only when the indicator reports state 1 and the entry's state
            // animation is not running. Any other state, or a running animation, defers the
            // change.
            if (mIndicator.getCurrentState() == 1 &&
                !mIndicator.getIndicatorEntry().isStateAnimRunningWithoutMsgCheck()
            ) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "update text immediately")
                }
                mIndicator.setSearchIndicatorEntry(searchIndicatorEntryData)
                mIndicator.requestLayout()
                mIndicator.invalidate()
            } else {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "delay update text")
                }
                // Captures this data object. If another deferral happens before it runs, it is
                // overwritten and never applied.
                pendingChangeIndicatorEntryTextTask = Runnable {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "run update text task")
                    }
                    pendingChangeIndicatorEntryTextTask = null
                    mIndicator.setSearchIndicatorEntry(searchIndicatorEntryData)
                    mIndicator.requestLayout()
                    mIndicator.invalidate()
                }
            }
        }
    }

    /**
     * Computes synchronously on the calling thread. The version is snapshotted before computing,
     * so an invalidation during the computation keeps this result out of the cache, though it is
     * still returned.
     */
    fun getSearchIndicatorEntryByCondition(): SearchIndicatorEntryData {
        val cacheVersionSnapshot = sCacheVersion.get()
        val context = mIndicator.getContext()
        val result = computeSearchIndicatorEntryData(context)
        updateCacheIfVersionMatched(cacheVersionSnapshot, result, "getSearchIndicatorEntryByCondition")
        return result
    }

    /**
     * Startup path. It reuses the cached condition result but re-reads the text, because string
     * resources follow the current configuration while the condition checks are costly. With
     * nothing cached, it falls back to a full synchronous computation.
     */
    fun getSearchIndicatorEntryByConditionForInit(): SearchIndicatorEntryData {
        return sCachedSearchIndicatorEntryData.get()?.let { cached ->
            val context = mIndicator.getContext()
            val refreshed = refreshTextForCurrentResources(cached, context)
            // Writes the refreshed copy back so later init calls start from text matching the
            // current resources.
            sCachedSearchIndicatorEntryData.set(refreshed)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "getSearchIndicatorEntryByConditionForInit use cached result, shouldTryNewText=${cached.mShouldTryNewText}, usesNewText=${cached.mUsesNewText}, refreshedUsesNewText=${refreshed.mUsesNewText}"
                )
            }
            refreshed
        } ?: run {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "getSearchIndicatorEntryByConditionForInit fallback sync, precomputeState=${sPrecomputeState.get()}"
                )
            }
            getSearchIndicatorEntryByCondition()
        }
    }

    /**
     * Form used by the settings observer and by package add and remove broadcasts. It does not
     * force an icon refresh.
     */
    fun onSearchEntryConditionValueChanged() {
        onSearchEntryConditionValueChanged(false)
    }

    /**
     * Watches only the exact setting uri, because notifyForDescendants is false. Pair it with
     * unregisterObserver, which removes this same observer object.
     */
    fun registerObserver() {
        mIndicator.getContext().getContentResolver().asyncRegisterContentObserverPurely(
            Settings.System.getUriFor(KEY_TOKYO_SEARCH_AI_ENABLE),
            false,
            mTokyoSearchAiEnableObserver
        )
    }

    /**
     * Seeds the flag without touching the indicator, so the first refresh compares against this
     * value.
     */
    fun setInitialUsingFlag(isUsingNewSearchIndicatorEntry: Boolean) {
        this.isUsingNewSearchIndicatorEntry = isUsingNewSearchIndicatorEntry
    }

    /**
     * Keeps the flag in step with data the caller applied outside
     * applySearchEntryConditionValueChanged.
     */
    fun syncUsingFlag(data: SearchIndicatorEntryData) {
        this.isUsingNewSearchIndicatorEntry = data.mIsUsingNewSearchIndicatorEntry
    }

    fun unregisterObserver() {
        mIndicator.getContext().getContentResolver().asyncUnregisterObserverPurely(
            mTokyoSearchAiEnableObserver
        )
    }

    /**
     * Invalidates first so the init and precompute paths cannot serve the old cache. The request
     * id and version snapshot are taken on the calling thread before the work goes to the pool,
     * and the result is applied on the main executor.
     */
    fun onSearchEntryConditionValueChanged(forceRefreshIcon: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onSearchEntryConditionValueChanged")
        }
        if (IndicatorEntry.isUsingBreenoEntry()) {
            return
        }

        invalidateSearchEntryCache()
        val requestId = mRefreshRequestId.incrementAndGet()
        val cacheVersionSnapshot = sCacheVersion.get()
        Executors.THREAD_POOL_EXECUTOR.execute {
            val searchIndicatorEntryData = getSearchIndicatorEntryByCondition()
            // Repeats the store using the snapshot taken before the task was queued, so it does
            // nothing if an invalidation came after queuing. The inner call's own store uses its
            // later snapshot.
            updateCacheIfVersionMatched(cacheVersionSnapshot, searchIndicatorEntryData, "onSearchEntryConditionValueChanged")
            Executors.MAIN_EXECUTOR.execute {
                applySearchEntryConditionValueChanged(
                    searchIndicatorEntryData,
                    forceRefreshIcon,
                    requestId
                )
            }
        }
    }

    companion object {
        private const val TAG = "SearchIndicatorEntryHelper"
        const val PACKAGE_TOKYO_AI_ASSISTANT = "com.oplus.aiassistant"
        const val KEY_TOKYO_SEARCH_AI_ENABLE = "system_tokyo_search_ai_enable"
        private const val TOKYO_SEARCH_AI_ENABLE = 1
        private const val TOKYO_SEARCH_AI_DISABLE = 0

        private const val KEY_SUPPORT_SHOW_AI_GUIDE = "SupportShowAIGuide"
        private const val KEY_NEW_SEARCH_INDICATOR_ENTRY_TEXT_RES_ID = "ai_ask_new_desktop_show_ai"
        private const val KEY_NEW_SEARCH_INDICATOR_ENTRY_ICON_RES_ID = "ai_ask_desktop_ic_search"

        /**
         * IDLE allows a precompute to start, RUNNING blocks duplicate starts, and READY marks a
         * stored result. Invalidation resets the state to IDLE.
         */
        private const val PRECOMPUTE_STATE_IDLE = 0
        private const val PRECOMPUTE_STATE_RUNNING = 1
        private const val PRECOMPUTE_STATE_READY = 2

        /**
         * Shared across all helper instances in the process. Null means nothing valid is cached.
         */
        private val sCachedSearchIndicatorEntryData = AtomicReference<SearchIndicatorEntryData?>()
        private val sPrecomputeState = AtomicInteger(PRECOMPUTE_STATE_IDLE)
        // Bumped on every invalidation so results computed against an older state are not cached
        private val sCacheVersion = AtomicInteger()

        /**
         * Default text and icon are always loaded first so either can stand in for a missing new
         * resource. For example, new text found but no new icon gives the new text, the default
         * icon, flag true and mUsesNewIcon false.
         */
        private fun computeSearchIndicatorEntryData(context: Context): SearchIndicatorEntryData {
            val obtainDefaultSearchIndicatorEntryText: String = getDefaultSearchIndicatorEntryText(context)
            val obtainDefaultSearchIndicatorEntryIcon: Drawable = getDefaultSearchIndicatorEntryIcon(context)
            if (!shouldUseNewSearchIndicatorEntry(context)) {
                return SearchIndicatorEntryData(
                    obtainDefaultSearchIndicatorEntryText,
                    obtainDefaultSearchIndicatorEntryIcon,
                    false,
                    mShouldTryNewText = false,
                    mUsesNewIcon = false,
                    mUsesNewText = false
                )
            }

            val newSearchIndicatorEntryText = getNewSearchIndicatorEntryText(context)
            val newSearchIndicatorEntryIcon = getNewSearchIndicatorEntryIcon(context)
            // An empty string from the lookup counts as not found.
            val usesNewText = !TextUtils.isEmpty(newSearchIndicatorEntryText)
            val usesNewIcon = newSearchIndicatorEntryIcon != null
            val isUsingNewSearchIndicatorEntry = usesNewText || usesNewIcon
            val text = if (usesNewText) newSearchIndicatorEntryText else obtainDefaultSearchIndicatorEntryText
            val icon = newSearchIndicatorEntryIcon ?: obtainDefaultSearchIndicatorEntryIcon
            return SearchIndicatorEntryData(
                text,
                icon,
                isUsingNewSearchIndicatorEntry,
                true,
                usesNewIcon,
                usesNewText
            )
        }

        /**
         * Finds the indicator through the created launcher activity. It returns null when there is
         * none, when it is not com.android.launcher.Launcher, or when it has no workspace.
         */
        private fun getCurrentPageIndicator(): OplusPageIndicator? {
            val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as? com.android.launcher.Launcher ?: return null
            val workspace = launcher.workspace ?: return null
            return workspace.getPageIndicator() as OplusPageIndicator?
        }

        private fun getDefaultSearchIndicatorEntryIcon(context: Context): Drawable {
            return context.resources.getDrawable(R.drawable.icon_search_entry)
        }

        private fun getDefaultSearchIndicatorEntryText(context: Context): String {
            return context.resources.getString(R.string.search_entry_text)
        }

        /**
         * Looks up the drawable by name in the global search package's resources. A missing
         * package name, a zero identifier or a caught exception all yield null.
         */
        private fun getNewSearchIndicatorEntryIcon(context: Context): Drawable? {
            var icon: Drawable? = null
            val packageName = BranchSearchHelper.getGlobalSearchPackageName() ?: ""
            if (packageName.isEmpty()) {
                return icon
            }

            try {
                val resources = context.createPackageContext(packageName, 0).resources
                val resId = resources.getIdentifier(
                    KEY_NEW_SEARCH_INDICATOR_ENTRY_ICON_RES_ID, "drawable", packageName
                )
                if (resId != 0) {
                    icon = resources.getDrawable(resId)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtils.e(TAG, "getNewSearchIndicatorEntryIcon fail: " + e.message)
            } catch (e: Resources.NotFoundException) {
                LogUtils.e(TAG, "getNewSearchIndicatorEntryIcon fail: " + e.message)
            }
            return icon
        }

        /**
         * Same lookup for the string. Every failure path yields an empty string, which callers
         * treat as absent.
         */
        private fun getNewSearchIndicatorEntryText(context: Context): String {
            var text = ""
            val packageName = BranchSearchHelper.getGlobalSearchPackageName() ?: ""
            if (packageName.isEmpty()) {
                return text
            }

            try {
                val resources = context.createPackageContext(packageName, 0).resources
                val resId = resources.getIdentifier(
                    KEY_NEW_SEARCH_INDICATOR_ENTRY_TEXT_RES_ID, "string", packageName
                )
                if (resId != 0) {
                    text = resources.getString(resId)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtils.e(TAG, "getNewSearchIndicatorEntryText fail: " + e.message)
            } catch (e: Resources.NotFoundException) {
                LogUtils.e(TAG, "getNewSearchIndicatorEntryText fail: " + e.message)
            }
            return text
        }

        /**
         * Any state other than the three disabled ones passes, including the default state. An
         * unknown package makes getApplicationEnabledSetting throw IllegalArgumentException, which
         * yields false.
         */
        private fun isAIAssistantNotDisabled(context: Context): Boolean {
            return try {
                val state = context.packageManager.getApplicationEnabledSetting(PACKAGE_TOKYO_AI_ASSISTANT)
                state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
                        state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER &&
                        state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
            } catch (e: IllegalArgumentException) {
                LogUtils.e(TAG, "isAIAssistantNotDisabled fail: " + e.message)
                false
            } catch (e: SecurityException) {
                LogUtils.e(TAG, "isAIAssistantNotDisabled fail: " + e.message)
                false
            }
        }

        /**
         * A missing setting reads as the disable value, so only an explicit 1 enables it.
         */
        private fun isTokyoSearchAiEnable(context: Context): Boolean {
            return Settings.System.getInt(
                context.getContentResolver(),
                KEY_TOKYO_SEARCH_AI_ENABLE,
                TOKYO_SEARCH_AI_DISABLE
            ) == TOKYO_SEARCH_AI_ENABLE
        }

        /**
         * Requires the global search app to be enabled and its metadata to hold the boolean as
         * true. Missing metadata or a missing key counts as false.
         */
        private fun isSupportShowAIGuide(context: Context): Boolean {
            return try {
                val packageName = BranchSearchHelper.getGlobalSearchPackageName() ?: ""
                if (packageName.isEmpty()) {
                    return false
                }

                val info = context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                info.enabled && info.metaData != null && info.metaData!!.getBoolean(KEY_SUPPORT_SHOW_AI_GUIDE)
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtils.e(TAG, "isSupportShowAIGuide fail: " + e.message)
                false
            } catch (e: SecurityException) {
                LogUtils.e(TAG, "isSupportShowAIGuide fail: " + e.message)
                false
            }
        }

        /**
         * For the AI assistant package, install and removal invalidate and refresh, while its
         * other actions are ignored. For the global search package only data clearing matters, and
         * it forces the icon to be re-applied since text and flag may be unchanged.
         */
        @JvmStatic
        fun handlePackageBroadcastForSearchEntry(action: String?, intent: Intent?, packageName: String?) {
            if (TextUtils.equals(packageName, PACKAGE_TOKYO_AI_ASSISTANT)) {
                if (Intent.ACTION_PACKAGE_ADDED == action ||
                    Intent.ACTION_PACKAGE_REMOVED == action
                ) {
                    // A null intent counts as a non-replacing change. Replacement broadcasts are
                    // skipped.
                    if (intent == null || !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        invalidateSearchEntryCache()
                        getCurrentPageIndicator()?.onSearchEntryConditionValueChanged()
                    }
                }
                return
            }

            val globalSearchPackageName = BranchSearchHelper.getGlobalSearchPackageName()
            if (Intent.ACTION_PACKAGE_DATA_CLEARED == action &&
                TextUtils.equals(packageName, globalSearchPackageName)
            ) {
                invalidateSearchEntryCache()
                getCurrentPageIndicator()?.onSearchEntryConditionValueChanged(true)
            }
        }

        /**
         * Order matters: the version is bumped first so in-flight computations see a mismatch and
         * skip storing. Then the cache is cleared and precompute is allowed to run again.
         */
        @JvmStatic
        fun invalidateSearchEntryCache() {
            sCacheVersion.incrementAndGet()
            sCachedSearchIndicatorEntryData.set(null)
            sPrecomputeState.set(PRECOMPUTE_STATE_IDLE)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "invalidateSearchEntryCache version=${sCacheVersion.get()}")
            }
        }

        /**
         * Runs synchronously on the caller's thread with the application context. It skips when a
         * result is cached, and the compareAndSet lets only one concurrent caller compute.
         */
        @JvmStatic
        fun precomputeSearchEntryCondition() {
            val context = LauncherApplication.getAppContext()
            if (sCachedSearchIndicatorEntryData.get() != null) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "precomputeSearchEntryCondition skip: cache already ready")
                }
                return
            }
            if (!sPrecomputeState.compareAndSet(PRECOMPUTE_STATE_IDLE, PRECOMPUTE_STATE_RUNNING)) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "precomputeSearchEntryCondition skip: state=${sPrecomputeState.get()}"
                    )
                }
                return
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "precomputeSearchEntryCondition start")
            }
            // Kotlin evaluates arguments left to right, so the version is read before computing.
            // An invalidation during the computation therefore keeps the result out of the cache.
            updateCacheIfVersionMatched(
                sCacheVersion.get(),
                computeSearchIndicatorEntryData(context),
                "precomputeSearchEntryCondition"
            )
        }

        /**
         * All four checks run even if an earlier one fails, so every value reaches the debug log.
         * The new entry requires all four to be true.
         */
        private fun shouldUseNewSearchIndicatorEntry(context: Context): Boolean {
            if (!FeatureOption.isExp) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "new search entry is only supported in export")
                }
                return false
            }

            val hasInstalledAIAssistant = PackageUtils.isPackageInstalled(context, PACKAGE_TOKYO_AI_ASSISTANT)
            val isAIAssistantOpen = isAIAssistantNotDisabled(context)
            val isTokyoSearchAiEnable = isTokyoSearchAiEnable(context)
            val supportShowAIGuide = isSupportShowAIGuide(context)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "hasInstalledAIAssistant = $hasInstalledAIAssistant, aiAssistantNotDisabled = $isAIAssistantOpen, isTokyoSearchAiEnable = $isTokyoSearchAiEnable, supportShowAIGuide = $supportShowAIGuide"
                )
            }
            return hasInstalledAIAssistant && isAIAssistantOpen && isTokyoSearchAiEnable && supportShowAIGuide
        }

        /**
         * Keeps the cached icon and mUsesNewIcon but recomputes the text. For example, a cached
         * new icon with the new text now empty gives the default text with the flag still true.
         */
        private fun refreshTextForCurrentResources(
            cachedData: SearchIndicatorEntryData,
            context: Context
        ): SearchIndicatorEntryData {
            var usesNewText = false
            val text: String
            if (cachedData.mShouldTryNewText) {
                val newSearchIndicatorEntryText = getNewSearchIndicatorEntryText(context)
                usesNewText = !TextUtils.isEmpty(newSearchIndicatorEntryText)
                text = if (usesNewText) newSearchIndicatorEntryText else getDefaultSearchIndicatorEntryText(context)
            } else {
                text = getDefaultSearchIndicatorEntryText(context)
            }

            return cachedData.copy(
                mText = text,
                mIsUsingNewSearchIndicatorEntry = usesNewText || cachedData.mUsesNewIcon,
                mUsesNewText = usesNewText
            )
        }

        /**
         * Stores the data and marks READY only when no invalidation happened since the snapshot.
         * The thread argument is used only as a log label.
         */
        private fun updateCacheIfVersionMatched(
            cacheVersionSnapshot: Int,
            searchIndicatorEntryData: SearchIndicatorEntryData,
            thread: String
        ) {
            if (cacheVersionSnapshot != sCacheVersion.get()) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "$thread ignore stale cache update, version=$cacheVersionSnapshot current=${sCacheVersion.get()}"
                    )
                }
                return
            }

            sCachedSearchIndicatorEntryData.set(searchIndicatorEntryData)
            sPrecomputeState.set(PRECOMPUTE_STATE_READY)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "$thread cache updated: isUsingNew=${searchIndicatorEntryData.mIsUsingNewSearchIndicatorEntry}"
                )
            }
        }
    }
}
