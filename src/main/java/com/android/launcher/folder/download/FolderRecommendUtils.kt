package com.android.launcher.folder.download

import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Debug
import android.os.ParcelFileDescriptor
import android.provider.Settings
import android.text.TextUtils
import android.view.View

import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.PackageCompatUtils
import com.android.common.util.PackageUtils
import com.android.launcher.download.DownloadAppsManager
import com.android.launcher.download.OplusPackageInstallInfo
import com.android.launcher.folder.download.bean.MarketRecommendAppInfo
import com.android.launcher.folder.download.db.FolderRecommendDbUtil
import com.android.launcher.folder.download.model.MarketRecommendModel
import com.android.launcher.folder.download.utils.StorePreAssetLoader
import com.android.launcher.folder.recommend.FolderRecommendHelper
import com.android.launcher.folder.recommend.RecommendContentSwitchHelper
import com.android.launcher.folder.recommend.RecommendUtils
import com.android.launcher.folder.recommend.bean.AppStatBean
import com.android.launcher.folder.recommend.bean.FolderRecommendSwitchBean
import com.android.launcher.folder.recommend.market.ApiConstant
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher3.CellLayout
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusHotseat
import com.android.launcher3.OplusLauncherModel
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.R
import com.android.launcher3.aer.OplusSharedPreferenceHelper
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.FolderGridOrganizer
import com.android.launcher3.folder.OplusFolder
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.model.AllAppsList
import com.android.launcher3.model.BaseModelUpdateTask
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.util.IntSparseArrayMap
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.quickstep.utils.OplusAnimManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray

import java.io.IOException
import java.io.PrintWriter
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.math.abs
import kotlin.math.max

/**
 * A singleton object, so the mutable fields below (mRecommendFolders, sFastClickTimestamp,
 * sDumpInfo) are shared by every caller in the process.
 */
object FolderRecommendUtils {

    /** The utilities, in the singleton form some callers use. */
    @JvmStatic
    fun getSInstance(): FolderRecommendUtils = this

    const val TAG = "FolderRecommendUtils"
    /**
     * Text printed by dumpFolderRecommendInfo after a header line; it is a plain StringBuilder
     * with no locking.
     */
    var sDumpInfo = StringBuilder()

    /**
     * Folder icons of recommend folders, with at most one entry per recommend id as kept by
     * addRecommendFolder. Entries are weak so a discarded icon can be collected, and readers skip
     * entries whose get() is null. The copy-on-write list lets forEach walk a snapshot while other
     * callers add or remove.
     */
    var mRecommendFolders = CopyOnWriteArrayList<WeakReference<FlexibleFolderIcon>>()

    /**
     * Footer slots per page: getFooterItemCountOnePage picks 6 on a domestic tablet and 5
     * elsewhere.
     */
    const val FOOTER_ITEM_COUNT_ONE_PAGE: Int = 5
    const val FOOTER_ITEM_COUNT_ONE_PAGE_PAD: Int = 6
    /**
     * Recommend ids stored in FolderInfo.mRecommendId and MarketRecommendAppInfo.mRecommendId;
     * init and updateItemInfoByMarketInfo route each market row to a model list by these values.
     */
    const val RECOMMEND_ID_POPULAR_APPS: Int = 2
    const val RECOMMEND_ID_TOP_APPS: Int = 1
    const val RECOMMEND_ID_MORE_APPS: Int = 3
    const val RECOMMEND_ID_TOOLS: Int = 4
    const val RECOMMEND_ID_MUST_PLAY: Int = 6
    const val RECOMMEND_ID_ALL: Int = 5
    const val RECOMMEND_ID_GOOGLE: Int = 8
    /**
     * Id 9 and any id whose decimal text begins with 9999 both count as user-defined in
     * isUserDefinedFolder.
     */
    const val RECOMMEND_ID_USER_DEFINED: Int = 9
    /**
     * Prepended to a folder id in createNewRecommendId, so folder 57 gets 999957;
     * getFolderIdByRecommendId strips the first four digits to get 57 back.
     */
    const val RECOMMEND_ID_USER_DEFINED_PREFIX: Int = 9999
    const val RECOMMEND_ID_FEATURED: Int = 7
    /**
     * Download-channel values: filterDownloadChannel skips duplicate removal for
     * DOWNLOAD_FROM_RECOMMEND_FOLDER when the all-apps folder is unsupported, and
     * updateFolderFromStore passes DOWNLOAD_FROM_STORE to each folder.
     */
    const val DOWNLOAD_FROM_STORE: Int = 1
    const val DOWNLOAD_FROM_RECOMMEND_FOLDER: Int = 2
    /**
     * Intent component class name that marks a folder item as a recommendation; isRecommendItem
     * and isRecommendItemInfo compare against it exactly, case included.
     */
    const val RECOMMEND_APP_CLASSNAME: String = "MarketRecommendAppClassName"
    /**
     * Stack depth passed to Debug.getCallers in debug logging.
     */
    const val CALLER_DEPTH: Int = 5

    const val DOM_STORE_SUPPORT_TABLET_RECOMMEND_META_DATA: String = "launcher.folder.content.app.recommend.for.tablet.enable"
    const val EXP_STORE_CONTENT_RECOMMEND_ENABLE: String = "exp_store_content_recommend_enable"
    const val EXP_STORE_VERSION: String = "exp_store_version"
    /**
     * Status values used both for the overall flag stored under
     * FOLDER_CONTENT_RECOMMEND_SWITCH_PREF_KEY and for each entry of FolderRecommendSwitchBean.
     * DEFAULT is the fallback passed to getIntPref, so reading it means no value has been stored
     * yet.
     */
    const val FOLDER_CONTENT_RECOMMEND_CLOSE: Int = 0
    const val FOLDER_CONTENT_RECOMMEND_DEFAULT: Int = -999
    const val FOLDER_CONTENT_RECOMMEND_OPEN: Int = 1
    /**
     * Settings.Secure key that setAppStoreContentRecommendEnable writes the switch bean string to.
     */
    const val FOLDER_CONTENT_RECOMMEND_SUPPORT: String = "folder_content_recommend_support"
    const val FOLDER_CONTENT_RECOMMEND_SWITCH_PREF_KEY: String = "folder_content_recommend_switch"

    /**
     * Preference keys caching the app count of a recommend folder; getAppNum fills each key once
     * with the folder's size at that moment and returns the stored value afterwards.
     */
    const val FOLDER_GOOGLE_APP_NUM: String = "folder_google_app_num"
    const val FOLDER_MUST_PLAY_APP_NUM: String = "folder_must_play_app_num"
    const val FOLDER_TOOLS_APP_NUM: String = "folder_tools_app_num"
    const val FOLDER_MORE_APPS_APP_NUM: String = "folder_more_apps_app_num"
    const val FOLDER_FEATURE_APP_NUM: String = "folder_feature_app_num"
    const val FOLDER_USER_DEFINED_APP_NUM: String = "folder_user_defined_app_num"
    /**
     * Minimum gap in milliseconds between two accepted clicks in isFastClick; sFastClickTimestamp
     * holds the time of the last accepted one.
     */
    private const val FAST_CLICK_THRESHOLD = 800L
    private var sFastClickTimestamp: Long = 0

    @JvmStatic
    fun addRecommendFolder(folderIcon: FlexibleFolderIcon) {
        //将推荐文件夹加入该列表中
        val folderInfo = folderIcon.info ?: return
        val recommendId = folderInfo.mRecommendId
        // Only folders with a recommend id of zero or more are tracked.
        if (recommendId < 0) {
            return
        }
        //先移除相同推荐id的文件夹
        mRecommendFolders.removeIf { it.get()?.info?.mRecommendId == recommendId }
        mRecommendFolders.add(WeakReference(folderIcon))
    }

    @JvmStatic
    fun addToDrawerMode(model: OplusLauncherModel, installInfo: OplusPackageInstallInfo) {
        // Acts only for a package that still has a row in the current market list and only while
        // the launcher is in drawer mode.
        if (isExistOnRecommendFolder(installInfo.mPackageName)
            && LauncherModeManager.getInstance().isInDrawerMode()) {
            val appState = LauncherAppState.getInstanceNoCreate()
            if (appState == null) {
                LogUtils.w(TAG, "addToDrawerMode: appState == null")
                return
            }
            val bgAllAppsList = appState.model?.mBgAllAppsList
            // The promise app is added to the background all-apps list synchronously, and only
            // then is the model task queued, so bindApplicationsIfNeeded runs after the list
            // already holds it.
            bgAllAppsList?.addPromiseApp(appState.context, installInfo)
            model.enqueueModelUpdateTask(object : BaseModelUpdateTask() {
                override fun execute(app: LauncherAppState, dataModel: BgDataModel, apps: AllAppsList) {
                    bindApplicationsIfNeeded()
                }
            })
        }
    }

    @JvmStatic
    fun applyFolderContentSwitchConfig(
        folderInfo: FolderInfo,
        items: List<WorkspaceItemInfo>,
    ) {
        var switchNewItems: List<WorkspaceItemInfo> = items
        // When the content switch for this recommend id is off, an empty list is passed on, so the
        // inner call removes every recommend item and adds nothing.
        if (!FolderRecommendHelper.getContentRecommendEnable(folderInfo.mRecommendId)) {
            switchNewItems = ArrayList()
        }
        applyFolderContentSwitchConfigInner(folderInfo, switchNewItems)
    }

    @JvmStatic
    fun applyFolderContentSwitchConfigInner(
        folderInfo: FolderInfo,
        items: List<WorkspaceItemInfo>,
    ) {
        // Works directly on the folder's live contents list.
        val oldContent = folderInfo.contents

        val removeItemInfos = ArrayList<WorkspaceItemInfo>()
        val indexList = ArrayList<Int>()

        // Indices are collected in ascending order and match removeItemInfos one to one, so
        // updateFolderContentLite can put each new item into the slot its predecessor held. Market
        // info is not required here, so items whose market info was already reset are still
        // removed.
        for (i in oldContent.indices) {
            val itemInfo = oldContent[i]
            if (isRecommendItemInfo(itemInfo, needMarketInfo = false)) {
                //记录删除项的index
                indexList.add(i)
                //移除推荐项
                removeItemInfos.add(itemInfo)
            }
        }
        updateFolderContentLite(folderInfo, items, removeItemInfos, indexList)
    }

    /**
     * 创建新增的推荐文件夹的唯一的recommend_id
     * 格式：9999xxxx xxxx为文件夹的id
     */
    @JvmStatic
    fun createNewRecommendId(folderId: Int): String {
        // Returned as a string; callers that need an Int call toInt(), as removeRecommendItems
        // does.
        val sb = StringBuffer()
            .append(RECOMMEND_ID_USER_DEFINED_PREFIX)
            .append(folderId)
        return sb.toString()
    }

    /**
     * Builds the switch bean as if every existing recommend folder were open, closes only the
     * entry matching both this folder's recommend id and folder id, then recounts. The catch only
     * logs, so whatever bean was assigned before a JsonSyntaxException is still returned as a
     * string, and null when none was.
     */
    @JvmStatic
    private fun createStopSwitchJsonByFolder(context: Context, folderInfo: FolderInfo): String? {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "createSwitchJsonForAllRecommend folderInfo = $folderInfo",
                Debug.getCallers(CALLER_DEPTH)
            )
        }
        var folderRecommendSwitchBean: FolderRecommendSwitchBean? = null
        try {
            folderRecommendSwitchBean =
                initFolderRecommendSwitchBean(FOLDER_CONTENT_RECOMMEND_OPEN, context)

            if (folderRecommendSwitchBean == null) {
                LogUtils.d(TAG, "createSwitchJsonForAllRecommend folderRecommendSwitchBean = null, return")
                return ""
            }
            // The folderId values compared here were filled in by initFolderRecommendSwitchBean
            // through updateFolderRecommendEnable, except for user-defined entries, which carry
            // the folder id taken from getUserDefinedFolderList.
            folderRecommendSwitchBean.folderStatus.forEach { bean ->
                if (bean.recommendId == folderInfo.mRecommendId
                    && bean.folderId == folderInfo.id
                ) {
                    bean.status = FOLDER_CONTENT_RECOMMEND_CLOSE
                }
            }
            // Recount after closing: if this was the only open entry the count is 0 and
            // folderRecommendEnable becomes CLOSE.
            updateFolderRecommendEnable(folderRecommendSwitchBean, context)
        } catch (e: JsonSyntaxException) {
            LogUtils.e(TAG, "createSingleSwitchJson error: ${e.message}")
        }
        return folderRecommendSwitchBean?.toString()
    }

    /**
     * Builds the switch bean for all recommend folders with one target status and returns its
     * string form; setAppStoreContentRecommend and setAppStoreContentRecommendWithOutSwitch hand
     * it to setAppStoreContentRecommendEnable.
     */
    @JvmStatic
    fun createSwitchJsonForAllRecommend(context: Context, folderStatus: Int): String? {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "createSwitchJsonForAllRecommend folderStatus = $folderStatus",
                Debug.getCallers(CALLER_DEPTH)
            )
        }
        var folderRecommendSwitchBean: FolderRecommendSwitchBean? = null
        try {
            folderRecommendSwitchBean = initFolderRecommendSwitchBean(folderStatus, context)

            if (folderRecommendSwitchBean == null) {
                LogUtils.d(TAG, "createSwitchJsonForAllRecommend folderRecommendSwitchBean = null, return")
                return ""
            }

            // Set after initFolderRecommendSwitchBean, which may already have forced the overall
            // flag to CLOSE, so the requested status wins here even if every entry ends up closed
            // below.
            folderRecommendSwitchBean.folderRecommendEnable = folderStatus

            // Each entry's status is recomputed: the all-apps entry closes when
            // isSupportAllAppsFolder is false, an entry with no matching folder closes, and a
            // user-defined entry gets the target status only with the user-defined feature or on
            // an RLM exp device. Example: target OPEN with a tools folder present and no must-play
            // folder gives tools 1 and must-play 0.
            folderRecommendSwitchBean.folderStatus.forEach {
                it.status = when {
                    //如果不支持显示全部应用推荐，则关闭【全部应用推荐】
                    it.recommendId == RECOMMEND_ID_ALL && !isSupportAllAppsFolder() -> {
                        FOLDER_CONTENT_RECOMMEND_CLOSE
                    }

                    isRecommendFolderExist(it.recommendId) -> {
                        if (!isUserDefinedFolder(it.recommendId)) {
                            folderStatus
                        } else if (FeatureOption.sIsSupportUserDefinedFolderContentRecommend() || FeatureOption.isRLMExpDevice) {
                            folderStatus
                        } else {
                            FOLDER_CONTENT_RECOMMEND_CLOSE
                        }
                    }

                    else -> {
                        FOLDER_CONTENT_RECOMMEND_CLOSE
                    }
                }
                // Page size, app count and folder id are refreshed here too; user-defined entries
                // keep the folder id and count taken from their own folder.
                it.pageSize = getPageSize(context)
                if (!isUserDefinedFolder(it.recommendId)) {
                    it.appNum = getAppNum(it.recommendId)
                    it.folderId = getFolderId(it.recommendId)
                }
            }
        } catch (e: JsonSyntaxException) {
            LogUtils.e(TAG, "createSingleSwitchJson error: ${e.message}")
        }
        return folderRecommendSwitchBean?.toString()
    }

    /**
     * Removes a package's store recommendation when it was downloaded some other way.
     * findRecommendInfo reports 0 when the package is in the current market list, which goes
     * through removeRecommendItem and also drops the icon from live folders; 1 means it is only in
     * the latest list, so only the model entry and database rows are removed. Nothing happens when
     * it is in neither list.
     */
    @JvmStatic
    fun deleteDuplicatData(packageName: String) {
        //下载源非商店，要先删除对应的商店推荐数据
        val recommendPair = findRecommendInfo(packageName)
        recommendPair?.let { item ->
            LogUtils.d(TAG, "filterDownloadChannel: remove MarketRecommendAppInfo because from store download!!! $item")
            if (item.first == 0) {
                removeRecommendItem(item.second)
            } else {
                removeMarketInfoByPkgName(packageName, true)
            }
        }

    }

    /**
     * Like removeRecommendItem, but leaves the folder whose recommend id equals rId untouched, so
     * the copy in that folder stays while copies in every other tracked folder are deleted from
     * the database and removed from their folder. The market model itself is not changed here.
     */
    @JvmStatic
    fun deleteDuplicationForRId(packageName: String, rId: Int) {
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        val modelWriter = launcher?.modelWriter
        mRecommendFolders.forEach {
            val folderInfo = it.get()?.info
            val iconList = ArrayList<WorkspaceItemInfo>()
            folderInfo?.run {
                if (mRecommendId != rId) {
                    // Contents are read under their own monitor; matches are gathered first and
                    // removed later, so the list is not changed while it is iterated.
                    synchronized(contents) {
                        contents.forEach { item ->
                            if (isRecommendItemInfo(item) &&
                                item.mMarketRecommendAppInfo.mPkgName == packageName
                            ) {
                                iconList.add(item)
                            }
                        }
                    }
                    //删除数据
                    if (iconList.isNotEmpty()) {
                        iconList.forEach { item ->
                            modelWriter?.deleteItemFromDatabase(item, "removeRecommendItem")
                        }
                        // Removal from the folder runs on the main thread, after the database
                        // delete calls have been made on the calling thread.
                        CoroutineScope(Dispatchers.Main).launch {
                            removeAll(iconList, true)
                        }
                    }
                }
            }
        }
    }

    @JvmStatic
    fun dumpFolderRecommendInfo(prefix: String, writer: PrintWriter) {
        writer.println("${prefix}FolderRecommendInfo:")
        writer.println("$prefix$sDumpInfo")
    }

    /**
     * Decides which duplicate recommendations of packageName to drop for a given download channel.
     */
    @JvmStatic
    fun filterDownloadChannel(context: Context, packageName: String, downloadChannel: Int) {
        if (!FeatureOption.sIsSupportFolderContentRecommend) {
            return
        }
        // With the content switch off only the database rows for the package are deleted, on the
        // model executor; folders and the in-memory model are left alone.
        if (!RecommendContentSwitchHelper.isSwitchEnable()) {
            OplusExecutors.MODEL_EXECUTOR.execute {
                FolderRecommendDbUtil.sInstance.deleteMarketInfoByPkg(packageName, true)
            }
            return
        }
        //支持全部应用推荐时，按下载渠道删除其他推荐文件夹中的重复包名推荐
        if (!isSupportAllAppsFolderOld()) {
            if (downloadChannel != DOWNLOAD_FROM_RECOMMEND_FOLDER) {
                deleteDuplicatData(packageName)
            }
        } else {
            when (downloadChannel) {
                101 -> {
                    deleteDuplicationForRId(packageName, rId = ApiConstant.BizType.TAIL_MAP_FOLDER[101]!!)
                }
                102 -> {
                    deleteDuplicationForRId(packageName, rId = ApiConstant.BizType.TAIL_MAP_FOLDER[102]!!)
                }

                205 -> {
                    deleteDuplicationForRId(packageName, rId = ApiConstant.BizType.TAIL_MAP_FOLDER[205]!!)
                }
                else -> {
                    deleteDuplicatData(packageName)
                }
            }
        }
    }

    /**
     * Walks up the view parents from sourceView and returns the first OplusFolder found, or null
     * when none encloses the view.
     */
    @JvmStatic
    fun findFolderIcon(sourceView: View): OplusFolder? {
        var parent = sourceView.parent
        while (parent != null) {
            if (parent is OplusFolder) {
                return parent
            }
            parent = parent.parent
        }
        LogUtils.d(TAG, "findFolderIcon: view = null")
        return null
    }

    /**
     * Looks the package up in the market model under the model's monitor. The current list is
     * searched first and wins with tag 0; the latest list is searched next with tag 1. Returns
     * null when the app state or model is missing or no entry matches.
     */
    @JvmStatic
    fun findRecommendInfo(packageName: String) : Pair<Int, MarketRecommendAppInfo>?{
        val appState = LauncherAppState.getInstanceNoCreate()
        if (appState == null) {
            LogUtils.w(TAG, "findRecommendInfo: appState == null")
            return null
        }
        appState.model?.let {
            val pair = it.mBgDataModel.marketRecommendModel.let { marketRecommendModel ->
                synchronized(marketRecommendModel) {
                    val marketRecommendInfoList = marketRecommendModel.mMarketRecommendInfoList
                    marketRecommendInfoList.forEach {
                        if (it.mPkgName == packageName) {
                            // return@let leaves the let block with this pair, skipping the rest of
                            // both scans.
                            return@let Pair(0, it)
                        }
                    }
                    val latestMarketRecommendInfoList = marketRecommendModel.mLatestMarketRecommendInfoList
                    latestMarketRecommendInfoList.forEach {
                        if (it.mPkgName == packageName) {
                            return@let Pair(1, it)
                        }
                    }
                }
                return@let null
            } ?: return null
            return pair
        }
        return null
    }

    /**
     * Gathers every recommend item in the folder that holds workspaceItemInfo, found through its
     * container id in itemsIdMap, and pairs them with a business type. Contents are read without a
     * lock. If the container is not a FolderInfo the list is empty, which makes jumpToDetail give
     * up.
     */
    @JvmStatic
    fun findRecommendList(workspaceItemInfo: WorkspaceItemInfo): Pair<Int, List<WorkspaceItemInfo>> {
        val suggestList = ArrayList<WorkspaceItemInfo>()
        val folderInfo = LauncherAppState.getInstanceNoCreate()?.model?.mBgDataModel?.itemsIdMap?.get(
            workspaceItemInfo.container)
        if (folderInfo is FolderInfo) {
            LogUtils.d(TAG, "findRecommendList: find folder = ${folderInfo.title}, " +
                    "contents = ${folderInfo.contents.size}")
            folderInfo.contents.forEach {
                if (isRecommendItemInfo(it)) {
                    suggestList.add(it)
                }
            }
        } else {
            LogUtils.d(TAG, "folderInfo is null")
        }

        // User-defined folders always use 109; other ids are looked up in
        // ApiConstant.BizType.INVERTED_TAIL_MAP_FOLDER, which must contain the item's recommend id
        // or !! throws.
        val bizType = if (isUserDefinedFolder(workspaceItemInfo.mMarketRecommendAppInfo.mRecommendId)) {
            109
        } else {
            ApiConstant.BizType.INVERTED_TAIL_MAP_FOLDER[workspaceItemInfo.mMarketRecommendAppInfo.mRecommendId]!!
        }

        return Pair(bizType, suggestList)
    }

    /**
     * Returns the app count for the first folder with this recommend id, or 0 when there is no
     * model or no such folder. For the tools, more apps, must play, featured, Google and plain id
     * 9 cases the count is frozen the first time: a stored -1 means absent, so the folder's
     * current size is saved, e.g. a tools folder with 8 items saves 8 and keeps returning 8 after
     * it grows to 10. Other ids return the live size.
     */
    @JvmStatic
    private fun getAppNum(recommendId: Int): Int {
        val appState = LauncherAppState.getInstanceNoCreate()
        val mBgDataModel = appState?.model?.mBgDataModel
        if (mBgDataModel == null) {
            return 0
        }
        synchronized(mBgDataModel) {
            val folders = mBgDataModel.folders
            val preferences = OplusSharedPreferenceHelper.getInstance(LauncherApplication.getAppContext())
            for (folder in folders) {
                if (folder.mRecommendId == recommendId) {
                    var appNum = folder.contents.size
                    when (recommendId) {
                        RECOMMEND_ID_TOOLS -> {
                            appNum = preferences.getIntPref(FOLDER_TOOLS_APP_NUM, -1)
                            if (appNum == -1) {
                                appNum = folder.contents.size
                                preferences.putIntPref(FOLDER_TOOLS_APP_NUM, appNum)
                            }
                        }

                        RECOMMEND_ID_MORE_APPS -> {
                            appNum = preferences.getIntPref(FOLDER_MORE_APPS_APP_NUM, -1)
                            if (appNum == -1) {
                                appNum = folder.contents.size
                                preferences.putIntPref(FOLDER_MORE_APPS_APP_NUM, appNum)
                            }
                        }

                        RECOMMEND_ID_MUST_PLAY -> {
                            appNum = preferences.getIntPref(FOLDER_MUST_PLAY_APP_NUM, -1)
                            if (appNum == -1) {
                                appNum = folder.contents.size
                                preferences.putIntPref(FOLDER_MUST_PLAY_APP_NUM, appNum)
                            }
                        }

                        RECOMMEND_ID_FEATURED -> {
                            appNum = preferences.getIntPref(FOLDER_FEATURE_APP_NUM, -1)
                            if (appNum == -1) {
                                appNum = folder.contents.size
                                preferences.putIntPref(FOLDER_FEATURE_APP_NUM, appNum)
                            }
                        }

                        RECOMMEND_ID_GOOGLE -> {
                            appNum = preferences.getIntPref(FOLDER_GOOGLE_APP_NUM, -1)
                            if (appNum == -1) {
                                appNum = folder.contents.size
                                preferences.putIntPref(FOLDER_GOOGLE_APP_NUM, appNum)
                            }
                        }

                        RECOMMEND_ID_USER_DEFINED -> {
                            appNum = preferences.getIntPref(FOLDER_USER_DEFINED_APP_NUM, -1)
                            if (appNum == -1) {
                                appNum = folder.contents.size
                                preferences.putIntPref(
                                    FOLDER_USER_DEFINED_APP_NUM,
                                    appNum
                                )
                            }
                        }

                        else -> {}
                    }
                    LogUtils.d(TAG, "appInfo items: ${folder.contents.size}, appNum: $appNum")
                    return appNum
                }
            }
        }
        return 0
    }

    /**
     * Size of the folder with this id, or 0. Called from getUserDefinedFolderList while that
     * method already holds the BgDataModel monitor; the nested synchronized is reentrant, so it
     * does not block.
     */
    @JvmStatic
    private fun getAppNumById(folderId: Int): Int {
        val appState = LauncherAppState.getInstanceNoCreate()
        val mBgDataModel = appState?.model?.mBgDataModel
        if (mBgDataModel == null) {
            return 0
        }
        synchronized(mBgDataModel) {
            val folders = mBgDataModel.folders
            for (folder in folders) {
                if (folder.id == folderId) {
                    return folder.contents.size
                }
            }
        }
        return 0
    }

    /**
     * Lists the folder's items as AppStatBean entries with rank as pos and target package as pkg.
     * Contents are copied with toList under the model lock; since forEach keeps overwriting, the
     * last folder with a matching id wins. With no model or no match the array is empty.
     */
    @JvmStatic
    fun getFolderAppListById(folderId: Int) : JSONArray{
        val appState = LauncherAppState.getInstanceNoCreate()
        val mBgDataModel = appState?.model?.mBgDataModel
        if (mBgDataModel == null) {
            return AppStatBean.toJsonArray(mutableListOf())
        }
        synchronized(mBgDataModel) {
            val folders = mBgDataModel.folders
            var appList : List<WorkspaceItemInfo> = mutableListOf()
            folders.forEach {
                if(it.id == folderId){
                    appList = it.contents.toList()
                }
            }
            val appStatList = mutableListOf<AppStatBean>()
            for(i in appList.indices){
                val appStatBean = AppStatBean()
                appStatBean.pos = appList[i].rank
                appStatBean.pkg = appList[i].targetPackage
                appStatList.add(appStatBean)
            }
            return AppStatBean.toJsonArray(appStatList)
        }
    }

    /**
     * Id of the first folder whose recommend id matches, or 0 when there is none or no model.
     */
    @JvmStatic
    private fun getFolderId(recommendId: Int): Int {
        val appState = LauncherAppState.getInstanceNoCreate()
        val mBgDataModel = appState?.model?.mBgDataModel
        if (mBgDataModel == null) {
            return 0
        }
        synchronized(mBgDataModel) {
            val folders = mBgDataModel.folders
            for (folder in folders) {
                if (folder.mRecommendId == recommendId) {
                    return folder.id
                }
            }
        }
        return 0
    }

    /**
     * Inverse of createNewRecommendId: drops the first four digits, so 99991234 gives 1234. Ids
     * shorter than four digits, such as 9, give -1.
     */
    @JvmStatic
    fun getFolderIdByRecommendId(recommendId: Int): Int {
        if (recommendId.toString().length >= 4) {
            return recommendId.toString().substring(4).toInt()
        }
        return -1;
    }

    /**
     * Title of the folder with this id as a string, or an empty string when the model or folder is
     * absent.
     */
    @JvmStatic
    fun getFolderTitleById(folderId: Int): String {
        val appState = LauncherAppState.getInstanceNoCreate()
        val mBgDataModel = appState?.model?.mBgDataModel
        if (mBgDataModel == null) {
            return ""
        }
        synchronized(mBgDataModel) {
            val folders = mBgDataModel.folders
            for (folder in folders) {
                if (folder.id == folderId) {
                    return folder.title.toString()
                }
            }
        }
        return ""
    }

    @JvmStatic
    fun getFooterItemCountOnePage(): Int {
        return if (isDomesticTablet()) {
            FOOTER_ITEM_COUNT_ONE_PAGE_PAD
        } else {
            FOOTER_ITEM_COUNT_ONE_PAGE
        }
    }

    /**
     * Upper bound on folder items: pages allowed by the current launcher mode times items per
     * page, e.g. 3 pages of 9 gives 27.
     */
    @JvmStatic
    fun getMaxFolderItemSize(): Int {
        val idp = LauncherAppState.getIDP(LauncherApplication.getAppContext())
        val itemsPerPage = FolderGridOrganizer(idp).maxItemsPerPage
        return LauncherModeManager.getInstance().maxFolderPages * itemsPerPage
    }

    /**
     * Items per folder page for the current device profile, sent as pageSize in every switch
     * entry.
     */
    @JvmStatic
    private fun getPageSize(context: Context): Int {
        val idp = LauncherAppState.getIDP(context)
        return FolderGridOrganizer(idp).mMaxItemsPerPage
    }

    @JvmStatic
    fun getRecommendBadgeDrawable(): Drawable? {
        return LauncherApplication.getAppContext()
            .getDrawable(R.drawable.folder_download_dot)?.mutate()
    }

    /**
     * Fixed recommend ids for which switch entries are built, in this order; user-defined folders
     * are appended separately by initFolderRecommendSwitchBean. Exp builds list six store
     * categories, other builds list top, popular and all.
     */
    @JvmStatic
    fun getRecommendIdList(): List<Int> {
        return if (FeatureOption.isExp) {
            arrayOf(
                RECOMMEND_ID_MORE_APPS,
                RECOMMEND_ID_TOOLS,
                RECOMMEND_ID_ALL,
                RECOMMEND_ID_MUST_PLAY,
                RECOMMEND_ID_FEATURED,
                RECOMMEND_ID_GOOGLE
            ).toList()
        } else {
            arrayOf(
                RECOMMEND_ID_TOP_APPS,
                RECOMMEND_ID_POPULAR_APPS,
                RECOMMEND_ID_ALL,
            ).toList()
        }
    }
    /*
     * 获取用户自定义推荐文件夹信息
     */
    @JvmStatic
    fun getUserDefinedFolderList(): List<FolderRecommendSwitchBean.RecommendSwitchBean> {
        // One placeholder bean per folder whose recommend id counts as user-defined; only folderId
        // and appNum are filled, and initFolderRecommendSwitchBean copies those into real entries.
        // Empty when the model is absent.
        val appState = LauncherAppState.getInstanceNoCreate()
        val mBgDataModel = appState?.model?.mBgDataModel
        val finalList = mutableListOf<FolderRecommendSwitchBean.RecommendSwitchBean>()
        mBgDataModel?.let {
            synchronized(it) {
                val folders = it.folders
                for (folder in folders) {
                    if (isUserDefinedFolder(folder.mRecommendId)) {
                        val bean = FolderRecommendSwitchBean.RecommendSwitchBean(0, 0)
                        bean.folderId = folder.id
                        bean.appNum = getAppNumById(folder.id)
                        LogUtils.d(TAG, "getUserDefinedFolderNum,mRecommendId=${folder.mRecommendId},folderId=${folder.id},appNum=${getAppNumById(folder.id)}")
                        finalList.add(bean)
                    }
                }
            }
        }
        LogUtils.d(TAG, "getUserDefinedFolderNum,list.count=${finalList.count()}")
        return finalList
    }

    /**
     * Decodes the image behind a content URI into a BitmapInfo, returning BitmapInfo.LOW_RES_INFO
     * when parsing, opening or decoding fails; every exception is logged and swallowed. The
     * descriptor is released and closed in finally whether or not decoding succeeded.
     */
    @JvmStatic
    fun handleAppUri(context: Context, uriString: String): BitmapInfo {
        var bitmapInfo = BitmapInfo.LOW_RES_INFO
        val uri: Uri
        var imageFd: ParcelFileDescriptor? = null
        try {
            uri = Uri.parse(uriString)
            LogUtils.d(TAG, "handleAppUri: uri = $uri")
            imageFd = context.contentResolver.openFileDescriptor(uri, "r")
                if (imageFd != null) {
                    val bitmap = RecommendUtils.decodeFixedBitmap(imageFd.fileDescriptor,
                        context.resources)
                    if (bitmap == null) {
                        LogUtils.e(TAG, "handleAppUri: decodeFixedBitmap fail!!!")
                    } else {
                        bitmapInfo = BitmapInfo.fromBitmap(bitmap)
                    }
                } else {
                    LogUtils.w(TAG, "handleAppUri: imageFd == null || bitmap == null!")
                }
        } catch (e: Exception) {
            LogUtils.e(TAG, "handleAppUri:e:$e")
        } finally {
            if (imageFd != null) {
                imageFd.releaseResources()
                try {
                    imageFd.close()
                } catch (e: IOException) {
                    LogUtils.e(TAG, "finally e:$e")
                }
            }
        }
        return bitmapInfo
    }

    /**
     * True as soon as one item is a recommendation under the isRecommendItemInfo defaults, which
     * require the feature flag and attached market info.
     */
    @JvmStatic
    fun hasRecommendItemInfo(mInfo: FolderInfo): Boolean {
        val count = mInfo.contents.size
        for (index in 0 until count) {
            val itemInfo = mInfo.contents[index]
            if (isRecommendItemInfo(itemInfo)) {
                return true
            }
        }
        return false
    }

    /**
     * Asks every folder icon on workspace and hotseat cell layouts whose tag is a FolderInfo to
     * run its recommendation change task; other layouts and non-flexible icons are skipped.
     */
    @JvmStatic
    fun immediatelyUpdateFolder(workspace: OplusWorkspace) {
        val layouts: Array<CellLayout> = workspace.workspaceAndHotseatCellLayouts
        layouts.forEach {
            if (it is OplusCellLayout || it is OplusHotseat) {
                val folders = it.findFolderIcon()
                folders?.forEach {
                    if (it is FlexibleFolderIcon) {
                        if (it.tag is FolderInfo) {
                            it.executeRecommendChangeTask()
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the market model's info lists from the database rows for the current launcher mode.
     * Does nothing when the feature or content switch is off, so the lists keep their old data in
     * that case.
     */
    @JvmStatic
    fun init(context: Context, marketRecommendModel: MarketRecommendModel) {
        if (!isSupportFolderContentRecommend()) {
            return
        }
        val marketInfoList = FolderRecommendDbUtil.sInstance.queryMarketInfoByLauncherMode(
            LauncherApplication.getAppContext(),
            LauncherModeManager.getInstance().getCurrentLauncherModeType()
        )
        if (LogUtils.isLoggableDebug()) {
            val sb = StringBuilder()
            sb.append("init:from db marketInfoList.size:${marketInfoList.size} :\n")
            for (appInfo in marketInfoList) {
                sb.append("${appInfo.mAppName},${appInfo.mPkgName}  ")
            }
            LogUtils.d(TAG, sb.toString())
        }
        //预先清除数据
        marketRecommendModel.mPopularApps.clear()
        marketRecommendModel.mTopApps.clear()
        marketRecommendModel.mMoreAppsApps.clear()
        marketRecommendModel.mToolsApps.clear()
        marketRecommendModel.mMustPlayApps.clear()
        marketRecommendModel.mFeaturedApps.clear()
        marketRecommendModel.mGoogleApps.clear()
        marketRecommendModel.mUserDefinedApps.clear()
        marketRecommendModel.mAllApps.clear()

        marketRecommendModel.mPopularMarketInfoList.clear()
        marketRecommendModel.mTopMarketInfoList.clear()
        marketRecommendModel.mMoreAppsMarketInfoList.clear()
        marketRecommendModel.mToolsMarketInfoList.clear()
        marketRecommendModel.mMustPlayAppsMarketInfoList.clear()
        marketRecommendModel.mFeaturedAppsMarketInfoList.clear()
        marketRecommendModel.mGoogleAppsMarketInfoList.clear()
        marketRecommendModel.mUserDefinedAppsMarketInfoList.clear()
        marketRecommendModel.mAllMarketInfoList.clear()
        marketRecommendModel.mLatestMarketRecommendInfoList.clear()
        marketRecommendModel.mMarketRecommendInfoList.clear()

        for (appInfo in marketInfoList) {
            // Rows without a package name are skipped but left in the database.
            if (TextUtils.isEmpty(appInfo.mPkgName)) {
                continue
            }
            val isInstalled = PackageUtils.isPackageInstalled(context, appInfo.mPkgName)
            //判断某个APP 是否正在下载
            val isDownLoading =
                DownloadAppsManager.getInstance(LauncherApplication.getAppContext())
                    .isPkgExistInDownloadAppList(appInfo.mPkgName)
            // An already installed or still downloading package is deleted from the database and
            // kept out of the model.
            if (isInstalled || isDownLoading) {
                LogUtils.d(TAG, "init: remove item = ${appInfo.mPkgName ?: ""}," +
                        " installed = $isInstalled, isDownLoading = $isDownLoading")
                FolderRecommendDbUtil.sInstance.deleteMarketInfoByPkg(appInfo.mPkgName, true)
                continue
            }
            // Each kept row goes into both the current and latest lists and into one category
            // list. The literals equal the RECOMMEND_ID constants; user-defined ids are checked
            // before the all-apps id, and a row with any other id stays only in the two shared
            // lists.
            marketRecommendModel.mLatestMarketRecommendInfoList.add(appInfo)
            marketRecommendModel.mMarketRecommendInfoList.add(appInfo)
            if (appInfo.mRecommendId == 2) {
                marketRecommendModel.mPopularMarketInfoList.add(appInfo)
            } else if (appInfo.mRecommendId == 1) {
                marketRecommendModel.mTopMarketInfoList.add(appInfo)
            } else if (appInfo.mRecommendId == 3) {
                marketRecommendModel.mMoreAppsMarketInfoList.add(appInfo)
            } else if (appInfo.mRecommendId == 4) {
                marketRecommendModel.mToolsMarketInfoList.add(appInfo)
            } else if (appInfo.mRecommendId == 6) {
                marketRecommendModel.mMustPlayAppsMarketInfoList.add(appInfo)
            } else if (appInfo.mRecommendId == 7) {
                marketRecommendModel.mFeaturedAppsMarketInfoList.add(appInfo)
            } else if (appInfo.mRecommendId == 8) {
                marketRecommendModel.mGoogleAppsMarketInfoList.add(appInfo)
            } else if (isUserDefinedFolder(appInfo.mRecommendId)) {
                marketRecommendModel.mUserDefinedAppsMarketInfoList.add(appInfo)
            } else if (appInfo.mRecommendId == 5) {
                marketRecommendModel.mAllMarketInfoList.add(appInfo)
            }
        }
    }

    /**
     * On an IO coroutine, reconciles the stored overall switch with feature support. With support
     * and a stored DEFAULT or OPEN, the switch bean is written to Settings.Secure and OPEN is
     * stored; a stored CLOSE is left as is. Without support, CLOSE is pushed only when some value
     * was stored before.
     */
    @JvmStatic
    fun initFolderContentRecommendEnable(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            val preferenceHelper = OplusSharedPreferenceHelper.getInstance(context)
            val recommendStatus = preferenceHelper.getIntPref(FOLDER_CONTENT_RECOMMEND_SWITCH_PREF_KEY, FOLDER_CONTENT_RECOMMEND_DEFAULT)
            if (FeatureOption.sIsSupportFolderContentRecommend) {
                if (recommendStatus == FOLDER_CONTENT_RECOMMEND_DEFAULT ||
                    recommendStatus == FOLDER_CONTENT_RECOMMEND_OPEN) {
                    LogUtils.toFile(TAG, "initFolderContentRecommendEnable folder recommend status is $recommendStatus")
                    // On an RLM exp device with the recommendation setting off, every entry is
                    // built closed even though OPEN is stored in the preference below.
                    val bean = if (FeatureOption.isRLMExpDevice && !FolderRecommendHelper.isSettingRecommendEnable()) {
                        initFolderRecommendSwitchBean(FOLDER_CONTENT_RECOMMEND_CLOSE, context)
                    } else {
                        initFolderRecommendSwitchBean(FOLDER_CONTENT_RECOMMEND_OPEN, context)
                    }
                    setAppStoreContentRecommendEnable(context, bean.toString())
                    preferenceHelper.putIntPref(FOLDER_CONTENT_RECOMMEND_SWITCH_PREF_KEY, FOLDER_CONTENT_RECOMMEND_OPEN)
                }
            } else {
                if (recommendStatus != FOLDER_CONTENT_RECOMMEND_DEFAULT) {
                    setAppStoreContentRecommend(context, FOLDER_CONTENT_RECOMMEND_CLOSE)
                }
            }
        }
    }

    /**
     * Builds one entry per fixed recommend id and one per user-defined folder, then calls
     * updateFolderRecommendEnable, which fills page size, counts and folder ids and sets the
     * overall flag to CLOSE when no entry is open. On exp non-OP devices FolderRecommendHelper
     * fills the fixed entries; elsewhere an id with no folder gets CLOSE.
     */
    @JvmStatic
    fun initFolderRecommendSwitchBean(folderStatus: Int, context: Context): FolderRecommendSwitchBean {
        val recommendSwitchBeanList = ArrayList<FolderRecommendSwitchBean.RecommendSwitchBean>()
        getRecommendIdList().forEach {
            if (FeatureOption.isExp && !FeatureOption.isOPDevice) {
                FolderRecommendHelper.getFolderContentRecommendSwitchBean(it, folderStatus, recommendSwitchBeanList)
            } else {
                if (isRecommendFolderExist(it)) {
                    recommendSwitchBeanList.add(FolderRecommendSwitchBean.RecommendSwitchBean(it, folderStatus))
                } else {
                    recommendSwitchBeanList.add(FolderRecommendSwitchBean.RecommendSwitchBean(it, FOLDER_CONTENT_RECOMMEND_CLOSE))
                }
            }
        }
        getUserDefinedFolderList().forEach { temp ->
            if (isRecommendFolderExist(RECOMMEND_ID_USER_DEFINED)) {
                val status = if (FeatureOption.sIsSupportUserDefinedFolderContentRecommend() || FeatureOption.isRLMExpDevice) {
                    folderStatus
                } else {
                    FOLDER_CONTENT_RECOMMEND_CLOSE
                }
                recommendSwitchBeanList.add(FolderRecommendSwitchBean.RecommendSwitchBean(RECOMMEND_ID_USER_DEFINED, status).apply {
                    folderId = temp.folderId
                    appNum = temp.appNum
                })
            } else {
                recommendSwitchBeanList.add(FolderRecommendSwitchBean.RecommendSwitchBean(RECOMMEND_ID_USER_DEFINED, FOLDER_CONTENT_RECOMMEND_CLOSE).apply {
                    folderId = temp.folderId
                    appNum = temp.appNum
                })
            }
        }
        val folderRecommendSwitchBean = FolderRecommendSwitchBean(folderStatus, recommendSwitchBeanList)
        updateFolderRecommendEnable(folderRecommendSwitchBean, context)
        return folderRecommendSwitchBean
    }

    /**
     * A tablet on a non-exp build.
     */
    @JvmStatic
    fun isDomesticTablet(): Boolean = AppFeatureUtils.isTablet() && !FeatureOption.isExp

    /**
     * True only when every item is a recommendation, which includes an empty folder because the
     * loop then never returns false.
     */
    @JvmStatic
    fun isEnableDisbandFolder(mInfo: FolderInfo): Boolean {
        val count = mInfo.contents.size
        for (index in 0 until count) {
            val itemInfo = mInfo.contents[index]
            if (!isRecommendItemInfo(itemInfo)) {
                return false
            }
        }
        return true
    }

    /**
     * True when the feature is on and the package has at least one entry in the current market
     * list; the latest list is not checked. A null package or missing model gives false.
     */
    @JvmStatic
    fun isExistOnRecommendFolder(packageName: String?) : Boolean {
        if (!FeatureOption.sIsSupportFolderContentRecommend) {
            return false
        }
        val appState = LauncherAppState.getInstanceNoCreate()
        val mBgDataModel = appState?.model
        if (packageName == null) {
            return false
        }

        val marketRecommendInfos = mBgDataModel?.mBgDataModel?.marketRecommendModel?.mMarketRecommendInfoList
        marketRecommendInfos?.filter {
            packageName == it.mPkgName
        }?.size?.let {
            return if (it > 0) true else false
        }

        return false
    }

    /**
     * Returns false and records the time when more than 800 ms have passed since the last accepted
     * click; otherwise returns true without moving the timestamp. Example: accepted at 1000, a
     * call at 1500 is fast, and a call at 1900 is accepted because 900 exceeds 800. abs makes a
     * clock set backwards count the same way.
     */
    @JvmStatic
    fun isFastClick(): Boolean {
        return if (abs(System.currentTimeMillis() - sFastClickTimestamp) > FAST_CLICK_THRESHOLD) {
            sFastClickTimestamp = System.currentTimeMillis()
            LogUtils.d(TAG, "isFastClick false")
            false
        } else {
            LogUtils.d(TAG, "isFastClick true Click too fast, ignore...")
            true
        }
    }

    /**
     * Linear scan of the model's folders under its lock; false when the model is not created.
     */
    @JvmStatic
    fun isFolderExist(folderId: Int): Boolean {
        val appState = LauncherAppState.getInstanceNoCreate()
        val mBgDataModel = appState?.model?.mBgDataModel
        mBgDataModel?.let {
            synchronized(it) {
                val folders = it.folders
                for (folder in folders) {
                    if (folder.id == folderId) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Accepts every fixed recommend id and user-defined ids without checking the feature flag; the
     * Int overload below adds that check.
     */
    @JvmStatic
    fun isRecommendFolder(folderInfo: FolderInfo): Boolean = folderInfo.mRecommendId.let {
        it == RECOMMEND_ID_TOP_APPS || it == RECOMMEND_ID_POPULAR_APPS ||
                it == RECOMMEND_ID_ALL || it == RECOMMEND_ID_MORE_APPS ||
                it == RECOMMEND_ID_TOOLS || it == RECOMMEND_ID_MUST_PLAY ||
                it == RECOMMEND_ID_FEATURED || it == RECOMMEND_ID_GOOGLE ||
                it == RECOMMEND_ID_USER_DEFINED || isUserDefinedFolder(it)
    }

    @JvmStatic
    fun isRecommendFolder(recommendId: Int): Boolean =
        FeatureOption.sIsSupportFolderContentRecommend && (recommendId == RECOMMEND_ID_TOP_APPS || recommendId == RECOMMEND_ID_POPULAR_APPS ||
                recommendId == RECOMMEND_ID_ALL || recommendId == RECOMMEND_ID_MORE_APPS ||
                recommendId == RECOMMEND_ID_TOOLS || recommendId == RECOMMEND_ID_MUST_PLAY ||
                recommendId == RECOMMEND_ID_FEATURED || recommendId == RECOMMEND_ID_GOOGLE ||
                recommendId == RECOMMEND_ID_USER_DEFINED || isUserDefinedFolder(recommendId))

    /**
     * True when any folder carries exactly this recommend id; a prefixed user-defined id matches
     * only itself.
     */
    @JvmStatic
    private fun isRecommendFolderExist(recommendId: Int): Boolean {
        val appState = LauncherAppState.getInstanceNoCreate()
        val mBgDataModel = appState?.model?.mBgDataModel
        mBgDataModel?.let {
            synchronized(it) {
                val folders = it.folders
                for (folder in folders) {
                    if (folder.mRecommendId == recommendId) {
                        return true
                    }
                }
            }
        }
        return false
    }

    @JvmStatic
    fun isRecommendItem(className: String): Boolean {
        if (TextUtils.isEmpty(className)) {
            return false
        }
        return FeatureOption.sIsSupportFolderContentRecommend &&
                className == RECOMMEND_APP_CLASSNAME
    }

    /**
     * The feature flag and the attached market info can each be skipped through the flags; after
     * that the item must be an application whose intent component class is exactly
     * RECOMMEND_APP_CLASSNAME. JvmOverloads gives Java callers one-, two- and three-argument forms
     * with true as the defaults.
     */
    @JvmStatic
    @JvmOverloads
    fun isRecommendItemInfo(
        itemInfoWithIcon: ItemInfoWithIcon,
        needMarketInfo: Boolean = true,
        needFeatureSupport: Boolean = true
    ): Boolean {
        if (needFeatureSupport && !FeatureOption.sIsSupportFolderContentRecommend) {
            return false
        }
        if (needMarketInfo && itemInfoWithIcon.mMarketRecommendAppInfo == null) {
            return false
        }
        //只有应用类型(itemType为0)的item才可能是推荐项
        return itemInfoWithIcon.itemType == 0 &&
                itemInfoWithIcon.intent?.component?.className.equals(RECOMMEND_APP_CLASSNAME, false)
    }

    /**
     * Matches the intent target against the current market list; when the package matches and the
     * short class name equals RECOMMEND_APP_CLASSNAME, the found info is attached to info as a
     * side effect before returning true. The package comes from the component when present, else
     * from the intent; an intent with no component returns false at once.
     */
    @JvmStatic
    fun isRecommendItemInfoByIntent(info: WorkspaceItemInfo, intent: Intent): Boolean {
        val component = intent.component
        val targetPkg = if (component == null) intent.`package` else component.packageName
        val targetCls = component?.shortClassName
        LogUtils.d(TAG, "isRecommendItemInfoByIntent: targetPkg = $targetPkg, targetCls = $targetCls")
        if (targetCls == null) {
            return false
        }
        val appState = LauncherAppState.getInstanceNoCreate()
        appState?.let {
            val marketRecommendModel = appState.model?.mBgDataModel?.marketRecommendModel ?: return false
            marketRecommendModel.let {
                synchronized(marketRecommendModel) {
                    val marketRecommendInfo = marketRecommendModel.mMarketRecommendInfoList
                    marketRecommendInfo.forEach { marketInfo ->
                        if (targetPkg == marketInfo.mPkgName &&
                            targetCls == RECOMMEND_APP_CLASSNAME) {
                            info.mMarketRecommendAppInfo = marketInfo
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    @JvmStatic
    fun isSupportAllAppsFolder(): Boolean {
        return if (isDomesticTablet()) {
            isSupportAllAppsFolderOld() && AppFeatureUtils.isFolderAllRecommendEnableTablet
        } else {
            isSupportAllAppsFolderOld()
        }
    }

    @JvmStatic
    fun isSupportAllAppsFolderOld(): Boolean {
        return FeatureOption.sIsSupportFolderContentRecommend &&
                StorePreAssetLoader.sInstance.mPreAssetPath != null &&
                !AppFeatureUtils.disableFolderAllSuggest
    }

    /**
     * Both the feature flag and the runtime content switch must be on; init returns early
     * otherwise.
     */
    @JvmStatic
    fun isSupportFolderContentRecommend(): Boolean = FeatureOption.sIsSupportFolderContentRecommend &&
            RecommendContentSwitchHelper.isSwitchEnable()

    @JvmStatic
    fun isUserDefinedFolder(recommendId: Int): Boolean {
        if (recommendId == RECOMMEND_ID_USER_DEFINED) {
            return true
        }

        if (recommendId.toString().length >= 4) {
            val prefix = recommendId.toString().substring(0, 4)
            if (prefix == RECOMMEND_ID_USER_DEFINED_PREFIX.toString()) {
                return true
            }
        }
        return false
    }

    /**
     * Opens the store page for a tapped recommendation and returns whether the launch was
     * attempted. Guards run in order: paused launcher or fast click, empty jump URL, no recommend
     * items in the folder, running gesture animation. Because of ||, isFastClick is not called,
     * and its timestamp not set, while the launcher is paused.
     */
    @JvmStatic
    fun jumpToDetail(launcher: Launcher, page: Int, workspaceItemInfo: WorkspaceItemInfo): Boolean {
        if (launcher.isPaused || isFastClick()) {
            LogUtils.d(TAG, "jumpToDetail launcher.isPaused:${launcher.isPaused}")
            return false
        }
        val marketInfo = workspaceItemInfo.mMarketRecommendAppInfo
        if (TextUtils.isEmpty(marketInfo.mJumpUrl)) {
            return false
        }
        val model = findRecommendList(workspaceItemInfo)
        if (model.second.isEmpty()) {
            LogUtils.d(TAG, "jumpToDetail: marketRecommendAppInfo = ${marketInfo.mPkgName} not find!")
            return false
        }
        //手势动画执行中不跳转
        if (OplusAnimManager.getAnimController().isOnceGestureProcessing()
            && OplusAnimManager.supportInterruption()) {
            LogUtils.d(TAG, "jumpToDetail launcher isGestureRecentAnimRunning")
            return false
        }
        // The click is reported only after every guard has passed.
        ReportController.sInstance
            .reportAppClicked(page, workspaceItemInfo)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setPackage(PackageCompatUtils.getMarketPackage())
        intent.setData(Uri.parse(marketInfo.mJumpUrl))
        // Every recommend item in the same folder is sent as appName and pkgName pairs, along with
        // the business type from findRecommendList and the tapped item's request id.
        val jsonArray = JsonArray()
        for (item in model.second) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("appName", item.mMarketRecommendAppInfo.mAppName)
            jsonObject.addProperty("pkgName", item.mMarketRecommendAppInfo.mPkgName)
            jsonArray.add(jsonObject)
        }
        intent.putExtra(
            "appInfoList",
            jsonArray.toString()
        )
        intent.putExtra(
            "biz_type",
            model.first.toString()
        )
        intent.putExtra(
            "reqId",
            marketInfo.mReqId
        )

        LogUtils.d(
            TAG, "jumpToDetail: junmpItem = ${workspaceItemInfo.title}, pkgs = ${jsonArray}," +
                    " biz_type = ${model.first}, reqId = ${marketInfo.mReqId}, page = $page"
        )

        // A missing store activity is only logged, and true is still returned.
        try {
            launcher.startActivityForResult(intent, 20210113)
        } catch (e: ActivityNotFoundException) {
            LogUtils.e(TAG, "jumpToDetail: e = $e")
        }
        return true
    }

    /**
     * Returns true when the folder's recommend items no longer match the market rows: the sizes
     * differ, or some market package has no item with the same target package. Order is ignored,
     * e.g. market [a, b] against items [b, a] gives false, while market [a, b] against items [a,
     * c] gives true.
     */
    @JvmStatic
    fun needUpdateItemInfo(
        marketInfoList: MutableList<MarketRecommendAppInfo>,
        itemInfoList: MutableList<WorkspaceItemInfo>
    ): Boolean {
        LogUtils.d(TAG, "needUpdateItemInfo:marketInfoList.size:${marketInfoList.size} itemInfoList.size:${itemInfoList.size}")
        if (marketInfoList.size != itemInfoList.size) {
            return true
        }
        for (i in marketInfoList.indices) {
            var itemExists = false
            for (item in itemInfoList) {
                val targetPackage = item.targetPackage
                if (targetPackage != null && targetPackage == marketInfoList[i].mPkgName) {
                    itemExists = true
                    break
                }
            }
            if (!itemExists) {
                return true
            }
        }
        return false
    }

    /**
     * 桌面已有的推荐文件夹的需要去除推荐APP数据，恢复成正常的APP数据
     */
    @JvmStatic
    fun removeFolderMarketRecommendAppInfo() {
        if (!FeatureOption.sIsSupportFolderContentRecommend) {
            return
        }
        LogUtils.d(TAG, "removeFolderMarketRecommendAppInfo===")
        val appState = LauncherAppState.getInstanceNoCreate()
        val mBgDataModel = appState?.model?.mBgDataModel
        mBgDataModel?.let {
            try {
                val marketRecommendModel = mBgDataModel.marketRecommendModel
                val folders = mBgDataModel.folders
                val processedPkgNames = mutableSetOf<String>()
                val itemsToReset = mutableListOf<WorkspaceItemInfo>()
                folders.forEach { folderInfo ->
                    if (isRecommendFolder(folderInfo)) {
                        folderInfo.contents.forEach { itemInfo ->
                            if (!isRecommendItemInfo(itemInfo)) {
                                return@forEach
                            }
                            val pkgName = itemInfo.targetPackage ?: return@forEach
                            if (!processedPkgNames.contains(pkgName)) {
                                itemInfo.mMarketRecommendAppInfo?.let {
                                    marketRecommendModel?.removeMarketItemsByPkg(pkgName)
                                    processedPkgNames.add(pkgName)
                                }
                            }
                            itemsToReset.add(itemInfo)
                        }
                    }
                }
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "removeFolderMarketRecommendAppInfo itemsToReset size:${itemsToReset.size}")
                }
                // 重置所有收集到的项
                itemsToReset.forEach { it.resetMarketRecommendAppInfo() }
            } catch (e: Exception) {
                LogUtils.e(TAG, "Error in removeFolderMarketRecommendAppInfo", e)
            }
        }
    }

    /**
     * Removes the package from the in-memory model only when the item still has market info,
     * deletes its database rows on an IO coroutine, and resets the item at once without waiting
     * for that delete. A null target package does nothing.
     */
    @JvmStatic
    fun removeMarketInfoByItemInfo(itemInfo: WorkspaceItemInfo, deleteAllMode: Boolean) {
        LogUtils.d(TAG, "移除itemInfo.targetPackage = ${itemInfo.targetPackage}")
        val pkg = itemInfo.targetPackage
        if (pkg != null) {
            itemInfo.mMarketRecommendAppInfo?.run {
                LauncherAppState.getInstanceNoCreate()?.model?.mBgDataModel
                    ?.marketRecommendModel?.removeMarketItemsByPkg(pkg)
            }
            CoroutineScope(Dispatchers.IO).launch {
                FolderRecommendDbUtil.sInstance.deleteMarketInfoByPkg(pkg, deleteAllMode)
            }
            itemInfo.resetMarketRecommendAppInfo()
        }
    }

    /**
     * Only acts when the package is in the latest list: it is then removed from the model right
     * away and from the database on IO. Empty names and packages absent from that list are
     * ignored.
     */
    @JvmStatic
    fun removeMarketInfoByPkgName(pkgName: String, deleteAllMode: Boolean) {
        if (TextUtils.isEmpty(pkgName)) {
            return
        }
        var isRecommendApp = false
        val appState = LauncherAppState.getInstanceNoCreate()
        val mBgDataModel = appState?.model?.mBgDataModel
        mBgDataModel?.marketRecommendModel?.let {
            val latestMarketRecommendInfoList = it.mLatestMarketRecommendInfoList
            for (item in latestMarketRecommendInfoList) {
                if (item.mPkgName == pkgName) {
                    isRecommendApp = true
                    break
                }
            }
            if (isRecommendApp) {
                it.removeMarketItemsByPkg(pkgName)
                //从数据库中删除
                CoroutineScope(Dispatchers.IO).launch {
                    FolderRecommendDbUtil.sInstance.deleteMarketInfoByPkg(pkgName, deleteAllMode)
                }
            }
        }
    }

    /**
     * Counterpart of addRecommendFolder; drops every tracked icon with the same recommend id, not
     * only this instance.
     */
    @JvmStatic
    fun removeRecommendFolder(folderIcon: FlexibleFolderIcon) {
        val folderInfo = folderIcon.info ?: return
        val recommendId = folderInfo.mRecommendId
        if (recommendId < 0) {
            return
        }
        mRecommendFolders.removeIf { it.get()?.info?.mRecommendId == recommendId }
    }

    /**
     * Clears the package from the model and database first, then for each tracked folder deletes
     * matching recommend items from the launcher database and removes them from the folder on the
     * main thread. Without a created Launcher the database delete is skipped but the folder
     * removal still runs.
     */
    @JvmStatic
    fun removeRecommendItem(marketRecommendAppInfo: MarketRecommendAppInfo) {
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        val modelWriter = launcher?.modelWriter
        //首先从marketRecommendModel中移除
        removeMarketInfoByPkgName(marketRecommendAppInfo.mPkgName, true)
        mRecommendFolders.forEach {
            val folderInfo = it.get()?.info
            val iconList = ArrayList<WorkspaceItemInfo>()
            folderInfo?.run {
                synchronized(contents) {
                    contents.forEach { item ->
                        if (isRecommendItemInfo(item) &&
                            item.mMarketRecommendAppInfo.mPkgName == marketRecommendAppInfo.mPkgName) {
                            iconList.add(item)
                        }
                    }
                }
                //删除数据
                if (iconList.isNotEmpty()) {
                    iconList.forEach { item ->
                        modelWriter?.deleteItemFromDatabase(item, "removeRecommendItem")
                    }
                    CoroutineScope(Dispatchers.Main).launch {
                        removeAll(iconList, true)
                    }
                }
            }
        }
    }

    /**
     * Strips all recommend items from a recommend folder. Database rows are deleted from a copy of
     * contents, the items are then removed from the folder in memory, and finally on the model
     * executor the folder's market rows are deleted when isDeleteMarketInfo is set and its model
     * entries are cleared in every case.
     */
    @JvmStatic
    fun removeRecommendItems(folderInfo: FolderInfo, launcher: Launcher, isDeleteMarketInfo: Boolean) {
        if (!FeatureOption.sIsSupportFolderContentRecommend) {
            return
        }
        if (!getRecommendIdList().contains(folderInfo.mRecommendId)
            && !isUserDefinedFolder(folderInfo.mRecommendId)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "removeRecommendItems return, is not recommend:",
                    Debug.getCallers(CALLER_DEPTH))
            }
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "removeRecommendItems:folderInfo:$folderInfo, isDeleteMarketInfo:$isDeleteMarketInfo",
                Debug.getCallers(CALLER_DEPTH)
            )
        }
        val contents = ArrayList<WorkspaceItemInfo>(folderInfo.contents)
        contents.forEach { info ->
            if (isRecommendItemInfo(info)) {
                launcher.modelWriter.deleteItemFromDatabase(
                    info, "removeRecommendItems because settings close!!!"
                )
            }
        }

        val removeContent = ArrayList<WorkspaceItemInfo>()
        folderInfo.contents.forEach { info ->
            if (isRecommendItemInfo(info)) {
                removeContent.add(info)
            }
        }
        folderInfo.removeAll(removeContent, true)
        // run here is Kotlin's scope function, so execute posts the block to MODEL_EXECUTOR and
        // the method returns before it runs.
        OplusExecutors.MODEL_EXECUTOR.run {
            execute {
                if (isDeleteMarketInfo) {
                    // User-defined folders delete by the id rebuilt from the folder id, e.g.
                    // folder 57 uses 999957, rather than by the stored recommend id, which may be
                    // the plain 9.
                    if (isUserDefinedFolder(folderInfo.mRecommendId)) {
                        FolderRecommendDbUtil.sInstance.deleteMarketInfoByRecommendId(
                            createNewRecommendId(folderInfo.id).toInt()
                        )
                    } else {
                        FolderRecommendDbUtil.sInstance.deleteMarketInfoByRecommendId(
                            folderInfo.mRecommendId
                        )
                    }
                }
                LauncherAppState.getInstanceNoCreate()?.model
                    ?.mBgDataModel?.marketRecommendModel?.let {
                        synchronized(it) {
                            it.removeMarketItemsByRecommendId(folderInfo)
                        }
                    }
            }
        }
    }

    /**
     * Narrower than removeMarketInfoByItemInfo: only entries with this package and the item's
     * recommend id are removed. The item is reset inside the IO coroutine after the database
     * delete, so it keeps its market info until then.
     */
    @JvmStatic
    fun removeSingleMarketInfoByItemInfo(itemInfo: WorkspaceItemInfo, deleteAllMode: Boolean) {
        LogUtils.d(TAG, "removeSingleMarketInfoByItemInfo.itemInfo = $itemInfo")
        val pkg = itemInfo.targetPackage ?: return
        if (itemInfo.mMarketRecommendAppInfo == null) {
            return
        }
        LauncherAppState.getInstanceNoCreate()?.model?.mBgDataModel
            ?.marketRecommendModel
            ?.removeMarketItemsByPkgAndRecommendId(
                pkg, itemInfo.mMarketRecommendAppInfo.mRecommendId
            )
        CoroutineScope(Dispatchers.IO).launch {
            /* 移除数据库中对应资源 */
            FolderRecommendDbUtil.sInstance.deleteMarketInfoByPkgAndRecommendId(
                pkg, itemInfo.mMarketRecommendAppInfo.mRecommendId, deleteAllMode
            )
            itemInfo.resetMarketRecommendAppInfo()
        }
    }

    /**
     * On IO, stores the requested overall switch in the preference, then writes the all-folder
     * switch string to Settings.Secure; on an RLM exp device with the recommendation setting off
     * the string is built closed whatever was requested, while the preference still gets the
     * requested value.
     */
    @JvmStatic
    fun setAppStoreContentRecommend(context: Context, folderRecommendSupport: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "setAppStoreContentRecommend:$folderRecommendSupport", Debug.getCallers(CALLER_DEPTH))
            }
            val preferenceHelper = OplusSharedPreferenceHelper.getInstance(context)
            preferenceHelper.putIntPref(FOLDER_CONTENT_RECOMMEND_SWITCH_PREF_KEY, folderRecommendSupport)
            if (FeatureOption.isRLMExpDevice && !FolderRecommendHelper.isSettingRecommendEnable()) {
                setAppStoreContentRecommendEnable(context, createSwitchJsonForAllRecommend(context, FOLDER_CONTENT_RECOMMEND_CLOSE))
            } else {
                setAppStoreContentRecommendEnable(context, createSwitchJsonForAllRecommend(context, folderRecommendSupport))
            }
        }
    }

    /**
     * Closing here writes the all-closed switch string without touching the stored preference;
     * opening delegates to setAppStoreContentRecommend, which stores OPEN as well. Without
     * JvmStatic, Java callers reach it through INSTANCE.
     */
    fun setAppStoreContentRecommendWithOutSwitch(context: Context, folderRecommendSupport: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "setContentRecommend: $folderRecommendSupport", Debug.getCallers(CALLER_DEPTH))
                }
                if (folderRecommendSupport == FOLDER_CONTENT_RECOMMEND_OPEN) {
                    setAppStoreContentRecommend(context, folderRecommendSupport)
                } else {
                    //关闭所有推荐数据，包括推荐状态也全部关闭
                    setAppStoreContentRecommendEnable(context,
                        createSwitchJsonForAllRecommend(context, FOLDER_CONTENT_RECOMMEND_CLOSE))
                }
            } catch (e: java.lang.Exception) {
                LogUtils.e(TAG, "setContentRecommend=error=$e")
            }
        }
    }

    /**
     * Writes for the current user only; a null or empty string writes nothing, which is what a
     * builder returning "" or null leads to.
     */
    @JvmStatic
    fun setAppStoreContentRecommendEnable(
        context: Context,
        switchJson: String?
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setAppStoreRecommendContentEnable switchJson = $switchJson", Debug.getCallers(CALLER_DEPTH))
        }
        if (!switchJson.isNullOrEmpty()) {
            Settings.Secure.putStringForUser(
                context.contentResolver, FOLDER_CONTENT_RECOMMEND_SUPPORT,
                switchJson, ActivityManager.getCurrentUser()
            )
        }
    }

    /**
     * Only recommend folders, judged without the feature flag, send a switch string with their own
     * entry closed.
     */
    @JvmStatic
    fun stopAppStoreContentRecommend(context: Context, folderInfo: FolderInfo) {
        if (isRecommendFolder(folderInfo)) {
            setAppStoreContentRecommendEnable(
                context,
                createStopSwitchJsonByFolder(context, folderInfo)
            )
        }
    }

    /**
     * Replaces a folder's recommend items in memory and mirrors the change in the launcher
     * database. On exp non-OP devices the switch config decides, removing the folder's current
     * recommend items and adding nothing to the database when the switch is off; elsewhere the
     * given removal list and indices are used as they are.
     */
    @JvmStatic
    fun updateFolderContent(
        folderInfo: FolderInfo,
        newItems: List<WorkspaceItemInfo>,
        removeItemInfos: ArrayList<WorkspaceItemInfo>,
        oldRecommendIndexList: ArrayList<Int>
    ) {
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        var dbNewItems: List<WorkspaceItemInfo> = newItems
        if (FeatureOption.isExp && !FeatureOption.isOPDevice) {
            if (!FolderRecommendHelper.getContentRecommendEnable(folderInfo.mRecommendId)) {
                dbNewItems = ArrayList()
            }
            applyFolderContentSwitchConfig(folderInfo, newItems)
        } else {
            updateFolderContentLite(folderInfo, newItems, removeItemInfos, oldRecommendIndexList)
        }
        launcher?.run {
            // The given removal list is deleted in both paths; new items are added with screen 0
            // and the cell coordinates updateFolderContentLite assigned.
            modelWriter?.deleteItemsFromDatabase(removeItemInfos, "delete old recommend folder content")
            dbNewItems.forEachIndexed { _, addItemInfo ->
                modelWriter?.addItemToDatabase(
                    addItemInfo, addItemInfo.container, 0, addItemInfo.cellX, addItemInfo.cellY
                )
            }
        }
    }

    /**
     * Applies an index-paired diff to the folder's live contents. Example: removals [A, B, C] held
     * indices [1, 3, 5] and new items are [X, Y]; step 0 removes A and inserts X at 1, step 1
     * removes B and inserts Y at 3, step 2 removes C. Each swap keeps the length, so later stored
     * indices still point at the right slot. Extra new items are appended; a pair without a stored
     * index only removes.
     */
    @JvmStatic
    fun updateFolderContentLite(
        folderInfo: FolderInfo,
        newItems: List<WorkspaceItemInfo>,
        removeItemInfos: ArrayList<WorkspaceItemInfo>,
        oldRecommendIndexList: ArrayList<Int>
    ) {
        val folderId = folderInfo.id
        val folderContent = folderInfo.contents
        //按下标进行资源差分
        val maxOperatorCount = max(newItems.size, removeItemInfos.size)
        val idp = LauncherAppState.getIDP(LauncherApplication.getAppContext())
        val organizer = FolderGridOrganizer(idp)
        for (i in 0 until maxOperatorCount) {
            when {
                //替换（可能下标对应可替换）
                (i < newItems.size && i < removeItemInfos.size) -> {
                    //移除旧数据
                    folderContent.remove(removeItemInfos[i])
                    if (i < oldRecommendIndexList.size) {
                        //添加新数据
                        folderContent.add(oldRecommendIndexList[i], newItems[i])
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(
                                TAG,
                                "updateFolderContent:remove:${removeItemInfos[i]} add:${newItems[i]} index:${oldRecommendIndexList[i]}"
                            )
                        }
                    }
                }
                //removeItemInfos独有数据
                (i >= newItems.size && i < removeItemInfos.size) -> {
                    //移除旧数据
                    folderContent.remove(removeItemInfos[i])
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "updateFolderContent:remove:${removeItemInfos[i]}")
                    }
                }
                //newItem独有数据
                (i < newItems.size && i >= removeItemInfos.size) -> {
                    //添加新数据
                    folderContent.add(newItems[i])
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "updateFolderContent: add:${newItems[i]}")
                    }
                }
            }
        }
        //更新文件夹信息
        for (i in 0 until folderContent.size) {
            folderContent[i].container = folderId
            organizer.updateRankAndPos(folderContent[i], i)
        }


        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,"updateFolderContent removeItemInfos.size:${removeItemInfos.size},addItemInfos.size:${newItems.size}," +
                        "folderInfo.mRecommendId:${folderInfo.mRecommendId},folderId${folderInfo.id}")
            for (item in removeItemInfos) {
                LogUtils.d(TAG, "updateFolderContent: removeItem = ${item.title}")
            }
            for (item in newItems) {
                LogUtils.d(TAG, "updateFolderContent: newItem = ${item.title}")
            }
        }

    }

    /**
     * Pushes the model's prepared item and info lists into each folder by recommend id, holding
     * the market model lock for the whole pass. User-defined folders get only entries whose
     * recommend id decodes to their own folder id; the all-apps folder is updated only when
     * isSupportAllAppsFolder is true; other folders are skipped.
     */
    @JvmStatic
    fun updateFolderFromStore(folders: IntSparseArrayMap<FolderInfo>, marketRecommendModel: MarketRecommendModel) {
        synchronized(marketRecommendModel) {
            folders.forEach { folder ->
                when (val recommendId = folder.mRecommendId) {
                    RECOMMEND_ID_TOP_APPS -> {
                        folder.updateRecommendContent(marketRecommendModel.mTopApps,
                            marketRecommendModel.mTopMarketInfoList, false, DOWNLOAD_FROM_STORE)
                    }

                    RECOMMEND_ID_POPULAR_APPS -> {
                        folder.updateRecommendContent(marketRecommendModel.mPopularApps,
                            marketRecommendModel.mPopularMarketInfoList, false, DOWNLOAD_FROM_STORE)
                    }

                    RECOMMEND_ID_MORE_APPS -> {
                        folder.updateRecommendContent(marketRecommendModel.mMoreAppsApps,
                            marketRecommendModel.mMoreAppsMarketInfoList, false, DOWNLOAD_FROM_STORE)
                    }

                    RECOMMEND_ID_TOOLS -> {
                        folder.updateRecommendContent(marketRecommendModel.mToolsApps,
                            marketRecommendModel.mToolsMarketInfoList, false, DOWNLOAD_FROM_STORE)
                    }

                    RECOMMEND_ID_MUST_PLAY -> {
                        folder.updateRecommendContent(marketRecommendModel.mMustPlayApps,
                            marketRecommendModel.mMustPlayAppsMarketInfoList, false, DOWNLOAD_FROM_STORE)
                    }

                    RECOMMEND_ID_FEATURED -> {
                        folder.updateRecommendContent(marketRecommendModel.mFeaturedApps,
                            marketRecommendModel.mFeaturedAppsMarketInfoList, false, DOWNLOAD_FROM_STORE)
                    }

                    RECOMMEND_ID_GOOGLE -> {
                        folder.updateRecommendContent(marketRecommendModel.mGoogleApps,
                            marketRecommendModel.mGoogleAppsMarketInfoList, false, DOWNLOAD_FROM_STORE)
                    }

                    else -> {
                        if (isUserDefinedFolder(recommendId)) {
                            val folderId = folder.id
                            val marketRecommendAppInfoList = ArrayList<MarketRecommendAppInfo>()
                            marketRecommendModel.mUserDefinedAppsMarketInfoList.forEach {
                                if (getFolderIdByRecommendId(it.mRecommendId) == folderId) {
                                    marketRecommendAppInfoList.add(it)
                                }
                            }

                            val itemInfoList = ArrayList<WorkspaceItemInfo>()
                            marketRecommendModel.mUserDefinedApps.forEach {
                                if (getFolderIdByRecommendId(it.mMarketRecommendAppInfo.mRecommendId) == folder.id) {
                                    itemInfoList.add(it)
                                }
                            }
                            LogUtils.d(TAG, "updateFolderFromStore,isUserDefinedFolder,mRecommendId:${folder.mRecommendId}," +
                                    "newItems.size=${itemInfoList.size},folderId:${folderId}")
                            folder.updateRecommendContent(
                                itemInfoList,
                                marketRecommendAppInfoList, false, DOWNLOAD_FROM_STORE)
                        } else if (folder.mRecommendId == RECOMMEND_ID_ALL &&
                            isSupportAllAppsFolder()) {
                            folder.updateRecommendContent(marketRecommendModel.mAllApps,
                                marketRecommendModel.mAllMarketInfoList, false, DOWNLOAD_FROM_STORE)
                        }

                    }
                }
            }
        }
    }

    /**
     * Counts open entries and, on an RLM exp device with the recommendation setting off, switches
     * each open entry to closed instead of counting it. It also refreshes page size and, for
     * non-user-defined entries, app count and folder id. If nothing stays open the overall flag
     * becomes CLOSE; it is never set to OPEN here. Example: statuses [1, 0, 1] count 2 and the
     * flag is unchanged.
     */
    @JvmStatic
    private fun updateFolderRecommendEnable(folderRecommendSwitchBean: FolderRecommendSwitchBean, context: Context) {
        var recommendSwitch = 0
        for (i in folderRecommendSwitchBean.folderStatus.indices) {
            if (folderRecommendSwitchBean.folderStatus[i].status ==
                FOLDER_CONTENT_RECOMMEND_OPEN) {
                if (FeatureOption.isRLMExpDevice && !FolderRecommendHelper.isSettingRecommendEnable()) {
                    LogUtils.d(TAG, "updateFolderRecommendEnable, recommend_ad is close, interrupt to close it")
                    folderRecommendSwitchBean.folderStatus[i].status = FOLDER_CONTENT_RECOMMEND_CLOSE
                } else {
                    recommendSwitch += 1
                }
            }
            folderRecommendSwitchBean.folderStatus[i].pageSize = getPageSize(context)
            if (!isUserDefinedFolder(folderRecommendSwitchBean.folderStatus[i].recommendId)) {
                folderRecommendSwitchBean.folderStatus[i].appNum =
                    getAppNum(folderRecommendSwitchBean.folderStatus[i].recommendId)
                folderRecommendSwitchBean.folderStatus[i].folderId =
                    getFolderId(folderRecommendSwitchBean.folderStatus[i].recommendId)
            }
        }
        if (recommendSwitch == 0) {
            folderRecommendSwitchBean.folderRecommendEnable = FOLDER_CONTENT_RECOMMEND_CLOSE
        }
    }

    /**
     * With needInit, reloads the market rows from the database and rebuilds the model lists under
     * the model lock. Then, under the BgDataModel lock, each recommend folder is passed to
     * updateSingleFolderData with its lists. In this method the market model lock is released
     * before the BgDataModel lock is taken.
     */
    @JvmStatic
    fun updateItemInfoByMarketInfo(
        app: LauncherAppState,
        context: Context,
        bgDataModel: BgDataModel,
        marketRecommendModel: MarketRecommendModel,
        needInit: Boolean,
        op: Int
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "updateItemInfoByMarketInfo", Debug.getCallers(CALLER_DEPTH))
        }
        if (needInit) {
            val marketInfoList = FolderRecommendDbUtil.sInstance.queryMarketInfoByLauncherMode(
                context,
                LauncherModeManager.getInstance().getCurrentLauncherModeType()
            )
            if (LogUtils.isLoggableDebug()) {
                val sb = StringBuilder()
                sb.append("updateItemInfoByMarketInfo:from db marketInfoList.size:${marketInfoList.size} :\n")
                for (appInfo in marketInfoList) {
                    sb.append("${appInfo.mAppName},${appInfo.mPkgName}  ")
                }
                LogUtils.d(TAG, sb.toString())
            }
            synchronized(marketRecommendModel) {
                // Only installed packages are dropped here and deleted from the database; packages
                // still downloading are kept, unlike in init.
                marketInfoList.removeIf {
                    if (PackageUtils.isPackageInstalled(context, it.mPkgName)) {
                        // 如果该应用已经安装，删除本地保存数据
                        FolderRecommendDbUtil.sInstance.deleteMarketInfoByPkg(it.mPkgName, true)
                        return@removeIf true
                    } else {
                        return@removeIf false
                    }
                }

                // The model is emptied before the lists are refilled, so a repeated reload does
                // not duplicate rows.
                marketRecommendModel.clearAllData()
                marketRecommendModel.mMarketRecommendInfoList.addAll(marketInfoList)
                marketRecommendModel.mLatestMarketRecommendInfoList.addAll(marketInfoList)

                for (appInfo in marketInfoList) {
                    if (appInfo.mRecommendId == RECOMMEND_ID_POPULAR_APPS) {
                        marketRecommendModel.mPopularMarketInfoList.add(appInfo)
                    } else if (appInfo.mRecommendId == RECOMMEND_ID_TOP_APPS) {
                        marketRecommendModel.mTopMarketInfoList.add(appInfo)
                    } else if (appInfo.mRecommendId == RECOMMEND_ID_MORE_APPS) {
                        marketRecommendModel.mMoreAppsMarketInfoList.add(appInfo)
                    } else if (appInfo.mRecommendId == RECOMMEND_ID_TOOLS) {
                        marketRecommendModel.mToolsMarketInfoList.add(appInfo)
                    } else if (appInfo.mRecommendId == RECOMMEND_ID_MUST_PLAY) {
                        marketRecommendModel.mMustPlayAppsMarketInfoList.add(appInfo)
                    } else if (appInfo.mRecommendId == RECOMMEND_ID_FEATURED) {
                        marketRecommendModel.mFeaturedAppsMarketInfoList.add(appInfo)
                    } else if (appInfo.mRecommendId == RECOMMEND_ID_GOOGLE) {
                        marketRecommendModel.mGoogleAppsMarketInfoList.add(appInfo)
                    } else if (isUserDefinedFolder(appInfo.mRecommendId)) {
                        LogUtils.d(TAG, "updateItemInfoByMarketInfo,mRecommendId=${appInfo.mRecommendId}")
                        marketRecommendModel.mUserDefinedAppsMarketInfoList.add(appInfo)
                    } else if (appInfo.mRecommendId == RECOMMEND_ID_ALL) {
                        marketRecommendModel.mAllMarketInfoList.add(appInfo)
                    }
                }
            }
        }

        synchronized(bgDataModel) {
            val folders = bgDataModel.folders
            folders.forEach { folderInfo ->
                if (folderInfo.mRecommendId == RECOMMEND_ID_POPULAR_APPS) {
                    updateSingleFolderData(context, app, folderInfo, marketRecommendModel.mPopularApps, marketRecommendModel.mPopularMarketInfoList, op)
                } else if (folderInfo.mRecommendId == RECOMMEND_ID_TOP_APPS) {
                    updateSingleFolderData(context, app, folderInfo, marketRecommendModel.mTopApps, marketRecommendModel.mTopMarketInfoList, op)
                } else if (folderInfo.mRecommendId == RECOMMEND_ID_MORE_APPS) {
                    updateSingleFolderData(context, app, folderInfo, marketRecommendModel.mMoreAppsApps, marketRecommendModel.mMoreAppsMarketInfoList, op)
                } else if (folderInfo.mRecommendId == RECOMMEND_ID_TOOLS) {
                    updateSingleFolderData(context, app, folderInfo, marketRecommendModel.mToolsApps, marketRecommendModel.mToolsMarketInfoList, op)
                } else if (folderInfo.mRecommendId == RECOMMEND_ID_MUST_PLAY) {
                    updateSingleFolderData(context, app, folderInfo, marketRecommendModel.mMustPlayApps, marketRecommendModel.mMustPlayAppsMarketInfoList, op)
                } else if (folderInfo.mRecommendId == RECOMMEND_ID_FEATURED) {
                    updateSingleFolderData(context, app, folderInfo, marketRecommendModel.mFeaturedApps, marketRecommendModel.mFeaturedAppsMarketInfoList, op)
                } else if (folderInfo.mRecommendId == RECOMMEND_ID_GOOGLE) {
                    updateSingleFolderData(context, app, folderInfo, marketRecommendModel.mGoogleApps, marketRecommendModel.mGoogleAppsMarketInfoList, op)
                } else if (isUserDefinedFolder(folderInfo.mRecommendId)) {
                    // User-defined folders get fresh lists filtered by the folder id decoded from
                    // each recommend id, so items appended by updateSingleFolderData land in these
                    // copies rather than in the model's shared user-defined list.
                    val finalUserDefinedApps: MutableList<WorkspaceItemInfo> = ArrayList<WorkspaceItemInfo>()
                    val finalUserDefinedAppsMarketInfoList: MutableList<MarketRecommendAppInfo> = ArrayList<MarketRecommendAppInfo>()
                    marketRecommendModel.mUserDefinedAppsMarketInfoList.forEach({ item ->
                        if (getFolderIdByRecommendId(item.mRecommendId) == folderInfo.id) {
                            finalUserDefinedAppsMarketInfoList.add(item)
                        }
                    })
                    marketRecommendModel.mUserDefinedApps.forEach({ item ->
                        if (getFolderIdByRecommendId(item.mMarketRecommendAppInfo.mRecommendId) == folderInfo.id) {
                            finalUserDefinedApps.add(item)
                        }
                    })
                    LogUtils.d(TAG, "updateItemInfoByMarketInfo,updateSingleFolderData,mRecommendId:${folderInfo.mRecommendId},"
                            + "newItems.size=${finalUserDefinedApps.size},folderId:${folderInfo.id}")
                    updateSingleFolderData(
                        context,
                        app,
                        folderInfo,
                        finalUserDefinedApps,
                        finalUserDefinedAppsMarketInfoList,
                        op
                    )
                } else if (folderInfo.mRecommendId == RECOMMEND_ID_ALL) {
                    updateSingleFolderData(context, app, folderInfo, marketRecommendModel.mAllApps, marketRecommendModel.mAllMarketInfoList, op)
                }
            }
        }
    }

    /**
     * First adopts recommend items already in the folder that itemInfoList lacks, appending them
     * to the caller's list and reattaching market info by package with a reloaded themed icon.
     * Then, if needUpdateItemInfo reports a mismatch or op is 4, the list is rebuilt from
     * marketInfoList with new items and icons and handed to folderInfo.updateRecommendContent with
     * true.
     */
    @JvmStatic
    fun updateSingleFolderData(
        context: Context,
        app: LauncherAppState,
        folderInfo: FolderInfo,
        itemInfoList: MutableList<WorkspaceItemInfo>,
        marketInfoList: MutableList<MarketRecommendAppInfo>,
        op: Int
    ) {
        if (LogUtils.isLoggableDebug()) {
            val sb = StringBuilder()
            sb.append("updateSingleFolderData:folderInfo:$folderInfo \n")
            sb.append("itemInfoList:")
            for (item in itemInfoList) {
                val title = item.title
                val packageName: String? = item.targetPackage
                sb.append("$title, $packageName ")
            }
            sb.append("\nmarketInfoList:")
            for (appInfo in marketInfoList) {
                sb.append("${appInfo.mAppName},${appInfo.mPkgName}  ")
            }
            LogUtils.d(TAG, sb.toString())
        }
        val contents = ArrayList<WorkspaceItemInfo>(folderInfo.contents)
        for (item in contents) {
            if (isRecommendItemInfo(item, false) && !itemInfoList.contains(item)
            ) {
                itemInfoList.add(item)
                var appInfo: MarketRecommendAppInfo? = null
                for (info in marketInfoList) {
                    if (item.targetPackage != null && info.mPkgName == item.targetPackage) {
                        appInfo = info
                        break
                    }
                }
                // Null when no market row has the item's package.
                item.mMarketRecommendAppInfo = appInfo
                app.iconCache?.mRecommendCachingLogic?.run {
                    setDarkIconActive(app.isDarkIconActive)
                    val info = loadIcon(context, item)
                    val bitmap = BitmapUtils.convertToThemeStyle(
                        context,
                        info?.icon,
                        FeatureOption.isSupportIconStyle,
                        OplusUIEngine.isDefaultTheme()
                    )
                    bitmap?.let { item.bitmap = BitmapInfo.fromBitmap(it) }
                }
            }
        }

        //判定文件夹推荐数据是否需要更新
        if (needUpdateItemInfo(marketInfoList, itemInfoList)
            || op == 4) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "needUpdateItemInfo is true folderInfo:$folderInfo")
            }
            // Clearing and refilling the caller's list means a model list passed in, such as
            // mPopularApps, now holds the new items.
            itemInfoList.clear()
            for (info in marketInfoList) {
                val item = info.makeWorkspaceItem(null)
                item.mMarketRecommendAppInfo = info
                itemInfoList.add(item)
                //重新创建itemInfo需要更新bitmap信息
                app.iconCache?.mRecommendCachingLogic?.apply {
                    this.setDarkIconActive(app.isDarkIconActive)
                    val info = loadIcon(context, item)
                    val bitmap = BitmapUtils.convertToThemeStyle(context, info?.icon,
                            FeatureOption.isSupportIconStyle, OplusUIEngine.isDefaultTheme())
                    bitmap?.let {
                        item.bitmap = BitmapInfo.fromBitmap(it)
                    }
                }
            }
            folderInfo.updateRecommendContent(itemInfoList, marketInfoList, true, op)
        }
    }

    /**
     * Comma-joined package names of the folder's recommend items, e.g. "a,b" once the trailing
     * comma of "a,b," is trimmed; an empty string when there are none.
     */
    @JvmStatic
    fun getPkgListForDeduplication(folder: Folder): String {
        val sb = StringBuilder()
        folder.mInfo.contents.forEach { item ->
            if (isRecommendItemInfo(item)) {
                sb.append(item.mMarketRecommendAppInfo.mPkgName)
                sb.append(",")
            }
        }
        LogUtils.d(TAG, "getPkgListForDeduplication: deduplication = ${sb.trimEnd(',')}")
        return sb.toString().trimEnd(',')
    }
}
