/*
 * Resolves per-component edit state (custom title, title status, icon status) through an LRU cache
 * owned by AppEditDBManager and the database behind it. mapEntry chooses a loader by size: small
 * tables are copied whole into the cache once, while larger ones get a one-time preload of up to
 * 250 rows and then read through the cache with single-row queries on a miss. updateTitle writes
 * the cache first, then the database. For icon changes and resets it also copies the icon status
 * to the same component under the other users that MultiAppManager knows about.
 */
package com.android.launcher3.appedit

import android.content.Context
import android.text.TextUtils
import android.util.LruCache
import com.android.common.multiapp.MultiAppManager
import com.oplus.basecommon.log.LogUtils

class AppEditModelLoader {
    private var mInit = false
    private var mLoadNormal: AppEditLoaderNormal
    private var mLoadSmart: AppEditLoaderSmart

    init {
        mLoadSmart = AppEditLoaderSmart()
        mLoadNormal = AppEditLoaderNormal()
    }

    /**
     * NOT_MODIFIED is 0, so this is true whenever the table has any rows.
     */
    fun flatMapVerify(cxt: Context): Boolean {
        return AppEditDBManager.dbTableCount(cxt) > NOT_MODIFIED
    }

    fun getTableCount(cxt: Context): Int {
        return AppEditDBManager.dbTableCount(cxt)
    }

    /**
     * Only logs, and returns the same instance so calls can be chained.
     */
    fun initData(cxt: Context): AppEditModelLoader {
        LogUtils.d("AppEdit", TAG, " count initData ")
        return this
    }

    /**
     * Drops the entry from the shared cache, then deletes its stored title.
     */
    fun deleteTitle(cxt: Context, componentName: String) {
        removeCacheInfo(componentName)
        AppEditDBManager.dbDeleteTitle(cxt, componentName)
    }

    /**
     * Counts the table rows on every call and returns null while the table is empty. Example: 100
     * rows with 40 cached entries go to the normal loader, while 300 rows, or a cache already
     * holding more than 250 entries, go to the smart loader.
     */
    fun mapEntry(cxt: Context, componentName: String): AppEditInfo? {
        val size = AppEditDBManager.dbTableCount(cxt)
        var info: AppEditInfo? = null
        if (size > NOT_MODIFIED) {
            // Small tables are fully cached, larger ones are loaded on demand
            info =
                if (size <= 250 && AppEditDBManager.getInstance().cacheInfo.size() <= 250) mLoadNormal.mapEntry(
                    cxt,
                    componentName
                ) else mLoadSmart.mapEntry(
                    cxt,
                    componentName
                )
        }
        return info
    }


    /**
     * Meant for large tables: preloads a bounded batch, then serves each lookup from the cache or
     * a single-row query.
     */
    class AppEditLoaderSmart : ModelLoader {
        /**
         * Set after the first preload, so that preload runs at most once per loader. It stays
         * false if the cache already holds 250 or more entries when the loader is first asked.
         */
        var init = false
        var tag = "AppEditLoaderSmart"
        fun initData(cxt: Context) {
            val list = AppEditDBManager.dbQueryListLimit(tag, cxt, 250)
            if (list != null) {
                for (entry in list) {
                    putCacheInfo(entry.componentName, entry)
                }
            }
            dCacheLog()
        }

        override fun mapEntry(cxt: Context, componentName: String): AppEditInfo? {
            // Passing init before it is set lets only the first eligible lookup pay for the batch
            // query.
            if (!init && AppEditDBManager.getInstance().cacheInfo.size() < 250) {
                LogUtils.d("AppEdit", "LoaderSmart init")
                initData(cxt)
                init = true
            }
            return loadEntry(componentName, cxt)
        }
    }

    /**
     * Copies the whole table into the cache once. After that, lookups read only the cache, so a
     * component missing from it returns null without a database query.
     */
    class AppEditLoaderNormal : ModelLoader {
        var init = false
        val tag = "AppEditLoaderNormal"
        fun initData(cxt: Context) {
            LogUtils.d("AppEdit", "LoaderNormal init")
            // Clearing first keeps entries from earlier loads out of the rebuilt cache.
            AppEditDBManager.getInstance().cacheInfo.evictAll()
            val list = AppEditDBManager.dbQueryList(tag, cxt)
            if (list != null) {
                for (entry in list) {
                    putCacheInfo(entry.componentName, entry)
                }
            }
            dCacheLog()
        }

        override fun mapEntry(cxt: Context, componentName: String): AppEditInfo? {
            if (!init) {
                initData(cxt)
                init = true
            }
            return getCacheInfo(componentName)
        }
    }

    interface ModelLoader {
        fun mapEntry(cxt: Context, componentName: String): AppEditInfo?
    }


    /**
     * Copies the icon status to the clone-user variant of a component. Title and title status are
     * taken from that variant's cached or stored entry, or blank and 0 when it has none, so its own
     * title is kept.
     */
    private fun dbUpdate(
        componentName: String,
        suffixComponentName: String,
        entry: AppEditInfo?,
        iconStatus: Int,
        cxt: Context
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "AppEdit",
                TAG,
                "updateSuffix: componentName $componentName suffixComponentName $suffixComponentName"
            )
        }
        // A blank variant name skips both the cache and the database.
        if (!TextUtils.isEmpty(suffixComponentName)) {
            val suffixEntryInfo = loadEntry(suffixComponentName, cxt)
            val title = suffixEntryInfo?.title ?: ""
            val tittleStatus = suffixEntryInfo?.tittleStatus ?: 0
            // A variant that already exists keeps its title and title status. A missing one gets a
            // new cache entry with id -1 and the passed icon status.
            if (suffixEntryInfo != null) {
                suffixEntryInfo.iconStatus = entry?.iconStatus
            } else {
                putCacheInfo(
                    suffixComponentName,
                    AppEditInfo(
                        -1,
                        suffixComponentName,
                        "",
                        NOT_MODIFIED,
                        NOT_MODIFIED,
                        title,
                        iconStatus,
                        tittleStatus
                    )
                )
            }
            // The database row always receives the passed iconStatus.
            AppEditDBManager.dbUpdate(cxt, suffixComponentName, title, iconStatus, tittleStatus)
        }
    }

    /**
     * Requires componentName to end with "_" plus the id of the user it was edited under. That
     * suffix is cut off and replaced by other user ids. Example: "A_0" edited by current user 0,
     * with clone user 999 added, updates "A_999". "A_999" edited by 999 updates "A_0" and every
     * other clone user.
     */
    private fun updateSuffix(
        componentName: String,
        entry: AppEditInfo?,
        iconStatus: Int,
        cxt: Context,
        identifier: Int
    ) {
        val myIdentifier = android.os.Process.myUserHandle().identifier
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("AppEdit", TAG, "updateSuffix: identifier $identifier myIdentifier $myIdentifier")
        }
        if (identifier == myIdentifier) {
            val set = MultiAppManager.getInstance()?.addedMultiAppMap?.keys
            if (set != null) {
                for (userid in set) {
                    val replaceComponentname =
                        componentName.substring(0, componentName.length - "_$myIdentifier".length)
                    dbUpdate(componentName, "${replaceComponentname}_${userid}", entry, iconStatus, cxt)
                }
            }
        } else {
            // A user that is neither the current one nor a registered clone user gets no
            // propagation.
            if (MultiAppManager.getInstance().isMultiAppUserId(identifier)) {
                val replaceComponentname =
                    componentName.substring(0, componentName.length - "_$identifier".length)
                dbUpdate(componentName, "${replaceComponentname}_$myIdentifier", entry, iconStatus, cxt)
                val set = MultiAppManager.getInstance()?.addedMultiAppMap?.keys
                if (set != null) {
                    for (userid in set) {
                        // The editing user is skipped so its own row is not rewritten.
                        if (userid == null || userid != identifier) {
                            val replaceComponentname =
                                componentName.substring(
                                    0,
                                    componentName.length - "_$identifier".length
                                )
                            dbUpdate(componentName, "${replaceComponentname}_$userid", entry, iconStatus, cxt)
                        }
                    }
                }
            }
        }
    }

    /**
     * modify 1 marks the title modified, 16 marks the icon modified, and 17 does both. isReset
     * first clears both statuses, and modify can then set them again. Example: a cached entry with
     * icon 1 and title 0 plus modify 1 gives icon 1 and title 1. A reset with modify 0 gives 0 and
     * 0.
     */
    fun updateTitle(
        cxt: Context,
        componentName: String,
        identifier: Int,
        title: String,
        modify: Int,
        isReset: Boolean
    ) {
        val entry = getCacheInfo(componentName)
        var iconStatus = entry?.iconStatus ?: 0
        var removestatus = entry?.tittleStatus ?: 0
        if (isReset) {
            iconStatus = NOT_MODIFIED
        }
        if (16 == modify || 17 == modify) {
            iconStatus = MODIFIED
        }
        if (isReset) {
            removestatus = NOT_MODIFIED
        }
        if (1 == modify || 17 == modify) {
            removestatus = MODIFIED
        }
        // A cached entry is changed in place. A missing one becomes a new cache entry with id -1.
        if (entry != null) {
            entry.iconStatus = iconStatus
            entry.tittleStatus = removestatus
            entry.title = title
        } else {
            putCacheInfo(
                componentName,
                AppEditInfo(
                    -1,
                    componentName,
                    "",
                    NOT_MODIFIED,
                    NOT_MODIFIED,
                    title,
                    iconStatus,
                    removestatus
                )
            )
        }
        AppEditDBManager.dbUpdate(cxt, componentName, title, iconStatus, removestatus)
        // Title-only edits stay on this component. Icon edits and resets reach the other users'
        // variants, and entry here is the cached object from before this call, or null if there
        // was none.
        if ((17 == modify) || (16 == modify) || isReset) {
            updateSuffix(componentName, entry, iconStatus, cxt, identifier)
        }
    }

    companion object {
        private const val TAG = "AppEditModelLoader"
        /**
         * Also serves as the threshold in the row-count checks, where more than 0 rows means the
         * table has data.
         */
        const val NOT_MODIFIED = 0
        private const val MODIFIED = 1

        /**
         * Built on the first getInstance call. Kotlin's default lazy is synchronized, so every
         * thread shares one instance.
         */
        private val sInstance: AppEditModelLoader by lazy { AppEditModelLoader() }

        @JvmStatic
        fun getInstance(): AppEditModelLoader {
            return sInstance
        }

        fun dCacheLog() {
            LogUtils.d(
                "AppEdit",
                TAG,
                " getCacheInfo size " + AppEditDBManager.getInstance().cacheInfo.size() + "  "
            )
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("AppEdit", TAG, " getCacheInfo  " + AppEditDBManager.getInstance().cacheInfo + "  ")
            }
        }

        /**
         * Reads the cache only, with no database fallback.
         */
        fun getCacheInfo(componentName: String): AppEditInfo? {
            return AppEditDBManager.getInstance().cacheInfo[componentName]
        }

        /**
         * A cache hit returns directly. On a miss, one row is queried and cached only if found, so
         * an absent component is queried again on every call.
         */
        fun loadEntry(componentName: String, cxt: Context): AppEditInfo? {
            var entryInfo = getCacheInfo(componentName)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("AppEdit", TAG, " loadTitle title " + (entryInfo?.title ?: "null") + "  ")
            }
            if (entryInfo == null) {
                entryInfo = AppEditDBManager.dbQueryEntry(cxt, componentName)
                if (entryInfo != null) {
                    putCacheInfo(componentName, entryInfo)
                }
            }
            return entryInfo
        }

        /**
         * LruCache.put throws NullPointerException on a null key or value, so both must be
         * non-null despite the nullable types.
         */
        fun putCacheInfo(componentName: String?, entry: AppEditInfo?) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "AppEdit",
                    TAG,
                    " putCacheInfo componentName $componentName entry $entry  "
                )
            }
            AppEditDBManager.getInstance().cacheInfo.put(componentName, entry)
        }

        /**
         * LruCache.remove also throws NullPointerException on a null key.
         */
        fun removeCacheInfo(componentName: String?) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("AppEdit", TAG, " removeCacheInfo componentName $componentName  ")
            }
            AppEditDBManager.getInstance().cacheInfo.remove(componentName)
        }

        /**
         * LruCache.snapshot returns a copy ordered from least to most recently accessed, and its
         * values are copied in that order. The result is never null, and it is empty when the
         * snapshot is not a LinkedHashMap.
         */
        @JvmStatic
        fun getAllCacheInfo(): ArrayList<AppEditInfo>? {
            val cacheInfo: LruCache<String, AppEditInfo> = AppEditDBManager.getInstance().cacheInfo
            val list: ArrayList<AppEditInfo> = ArrayList()
            val map: Map<String, AppEditInfo> = cacheInfo.snapshot()
            val snapMaps: LinkedHashMap<String, AppEditInfo>? =
                (if (map is LinkedHashMap<*, *>) map else null) as LinkedHashMap<String, AppEditInfo>?
            if (snapMaps != null) {
                for (editInfo in snapMaps.values) {
                    list.add(editInfo)
                }
            }
            return list
        }
    }
}
