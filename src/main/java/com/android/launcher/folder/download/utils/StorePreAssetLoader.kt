/*
 * Loads a preset list of recommended apps from the assets of a store app and uses it to fill a
 * suggested-apps folder on the launcher desktop. initPreAssetPath finds the asset folder path in
 * the store app's meta-data. loadPreMarketInfos reads app_mapping.json from that folder, and
 * parseData turns up to five usable entries into MarketRecommendAppInfo objects with scaled icons.
 * updateRecommendModel pushes that list into the background recommend model and its database,
 * while updatePreWorkSpaceItems turns it into folder shortcut items. For each launcher mode,
 * restoreSuggestedFolder finds an existing folder with no app items and runs load, then update,
 * then a batch insert of those items.
 */
package com.android.launcher.folder.download.utils

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.android.common.LauncherApplication
import com.android.common.config.DebugLog2
import com.android.common.config.FeatureOption
import com.android.common.util.BrandComponentUtils
import com.android.common.util.DomesticMarketSupportRunnable
import com.android.common.util.LogFormatter2
import com.android.common.util.OplusLauncherDbUtils
import com.android.common.util.PackageUtils
import com.android.launcher.download.DownloadAppsManager
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.folder.download.bean.MarketRecommendAppInfo
import com.android.launcher.folder.download.db.FolderRecommendDbUtil
import com.android.launcher.folder.recommend.RecommendContentSwitchHelper
import com.android.launcher.mode.LauncherMode
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.LauncherSettings
import com.android.launcher3.R
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.model.OplusModelWriter
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.util.Themes
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.BitmapUtils
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class StorePreAssetLoader {

    /**
     * Cleared at the start of each loadPreMarketInfos call that passes its checks, then appended
     * to by parseData, so it holds at most MAX_PRE_SIZE entries.
     */
    val mPreMarketAppInfos: MutableList<MarketRecommendAppInfo> = ArrayList<MarketRecommendAppInfo>()
    /**
     * Rebuilt from mPreMarketAppInfos by updatePreWorkSpaceItems; restoreSuggestedFolder gives
     * each entry a new id and inserts it into the item table.
     */
    val mPreWorkSpaceItemInfos: MutableList<WorkspaceItemInfo> = ArrayList<WorkspaceItemInfo>()
    /**
     * Relative folder inside the store package's assets, cached after the first successful lookup;
     * both app_mapping.json and the icons/ subfolder are resolved under it.
     */
    var mPreAssetPath: String? = null
    /**
     * Assigned only by parseData, so reading it before a successful parse throws.
     */
    lateinit var mPreData: PreData
    /**
     * Holds the folder built by the most recent addSuggestedFolder call.
     */
    var mSuggestedFolderInfo: FolderInfo? = null


    /**
     * 读取数据，创建data类。
     */
    data class PreData(
        val jumpUrlPrefix: String,
        val appInfos: List<AppInfo>
    )


    /**
     * One element of the appInfos array in app_mapping.json; the JSON key "package" is mapped onto
     * packageName, and iconName is a file name looked up under icons/.
     */
    data class AppInfo(
        @SerializedName("package") val packageName: String,
        val appName: String,
        val iconName: String
    )


    companion object {
        private const val TAG: String = "StorePreAssetLoader"
        @JvmStatic
        val sInstance : StorePreAssetLoader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            StorePreAssetLoader()
        }
        /**
         * Caps both the parsed app list and the list of folder items built from it.
         */
        private const val MAX_PRE_SIZE = 5
        /**
         * Icon edge length used only when the context has no resources to read the dimension from.
         */
        private const val PRE_ICON_SIZE = 120
        /**
         * Package whose assets are opened to read the JSON and the icons.
         */
        private const val STORE_PKG = "com.heytap.market"
        // Meta-data key in the store app that points to the preset assets folder
        private const val META_DATA_KEY = "launcher.preset.folder_recommend_apps_path"
    }

    /**
     * Asks the settings provider for a fresh item id and builds a FolderInfo with recommendId 5
     * and itemType 3, the same pair restoreSuggestedFolder later queries for. It then writes that
     * folder to the desktop container at the given screen and cell. If no Launcher activity is
     * currently created, the folder is still stored in mSuggestedFolderInfo and its id returned,
     * but nothing is written to the database.
     */
    fun addSuggestedFolder(screenId: Int, cellX: Int, cellY: Int): Int {
        LogUtils.d(TAG,"addSuggestedFolder")
        val newItemId: Int = LauncherSettings.Settings.call(
            LauncherApplication.getAppContext().contentResolver,
            LauncherSettings.Settings.METHOD_NEW_ITEM_ID
        ).getInt("value")
        mSuggestedFolderInfo = FolderInfo().also {
            it.id = newItemId
            it.itemType = 3
            it.mRecommendId = 5
            it.screenId = screenId
            it.title = "\u00a0Suggested Apps"
        }
        val l = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        l?.modelWriter?.addItemToDatabase(mSuggestedFolderInfo, LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId, cellX, cellY)
        return newItemId
    }


    /**
     * Gets the store package name, reads that app's meta-data entry under META_DATA_KEY and caches
     * it in mPreAssetPath. Returns null early if the name or the context is missing. Any
     * exception, such as the package not being installed, is logged, and the value cached earlier,
     * if any, is returned.
     */
    fun initPreAssetPath(context: Context?): String? {
        try {
            val marketPkg = BrandComponentUtils.getString(BrandComponentUtils.PACKAGE_OPLUS_MARKET) ?: return null
            val storeAppInfo = context?.packageManager?.getApplicationInfo(marketPkg, PackageManager.GET_META_DATA)?: return null
            mPreAssetPath = storeAppInfo.metaData.getString(META_DATA_KEY)
            LogUtils.d (TAG, "initPreAssetPath:mPreAssetPath:$mPreAssetPath")
        } catch (e: Exception) {
            LogUtils.e(TAG, "initPreAssetPath e = ", e)
        }
        return mPreAssetPath
    }


    /**
     * Does nothing unless the folder feature is supported and the recommend switch is on;
     * otherwise it restores the folder in the Drawer table first and then in the Standard table.
     */
    fun restoreSuggestedFolder(context: Context) {
        if (!FolderRecommendUtils.isSupportAllAppsFolder()) {
            LogUtils.i("StorePreAssetLoader", "restoreSuggestedFolder:isSupportRecommendApp:${
                FeatureOption.sIsSupportFolderContentRecommend
            },sInstance.mPreAssetPath != null: ${sInstance.mPreAssetPath != null}")
            return
        }
        if (!RecommendContentSwitchHelper.isSwitchEnable()) {
            LogUtils.d(
                TAG,
                "restoreSuggestedFolder isWitchEnable is false"
            )
            return
        }
        restoreSuggestedFolder(context, LauncherMode.Drawer)
        restoreSuggestedFolder(context, LauncherMode.Standard)
    }

    /**
     * The list is cleared first, so a missing Launcher leaves it empty rather than stale.
     */
    fun updatePreWorkSpaceItems(folderId: Int) {
        mPreWorkSpaceItemInfos.clear()

        val l = Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?
        if (l == null) {
            LogUtils.d(TAG,"updatePreWorkSpaceItems launcher is null")
            return
        }

        // Each item is placed inside folderId on screen 0, and its icon is converted to the
        // current theme style. If the conversion returns null, the item keeps the unconverted
        // bitmap info set just before.
        mPreMarketAppInfos.forEach { marketAppInfo ->
            if (mPreWorkSpaceItemInfos.size < MAX_PRE_SIZE) {
                val workspaceItemInfo = marketAppInfo.makeWorkspaceItem(null)
                workspaceItemInfo.bitmap = marketAppInfo.mBitmapInfo
                workspaceItemInfo.container = folderId
                workspaceItemInfo.screenId = 0
                var bitmap: Bitmap? = marketAppInfo.mBitmapInfo?.icon
                bitmap = BitmapUtils.convertToThemeStyle(l, bitmap, FeatureOption.isSupportIconStyle, OplusUIEngine.isDefaultTheme())
                bitmap?.let { workspaceItemInfo.bitmap = BitmapInfo.fromBitmap(it) }
                mPreWorkSpaceItemInfos.add(workspaceItemInfo)
            }
        }
        // The model's mAllApps is replaced under the model's own lock, so readers never see a
        // half-filled list.
        LauncherAppState.getInstanceNoCreate()?.let { launcherAppState ->
            with(launcherAppState.model.mBgDataModel.marketRecommendModel){
                synchronized(this) {
                    mAllApps.clear()
                    mAllApps.addAll(mPreWorkSpaceItemInfos)
                }
            }

        }
    }

    /**
     * Clears the recommend model and then adds the same preset list to both of its market lists
     * under the model's lock. The database insert runs after the lock is released, using the
     * model's list. Returns without effect when no app state is available.
     */
    fun updateRecommendModel() {
        val launcherAppState = LauncherAppState.getInstanceNoCreate() ?: return
        val marketRecommendModel = launcherAppState.model.mBgDataModel.marketRecommendModel
        synchronized(marketRecommendModel) {
            marketRecommendModel.clearAllData()
            marketRecommendModel.mAllMarketInfoList.addAll(mPreMarketAppInfos)
            marketRecommendModel.mLatestMarketRecommendInfoList.addAll(mPreMarketAppInfos)
        }
        FolderRecommendDbUtil.sInstance.insertMarketInfoList(marketRecommendModel.mAllMarketInfoList)
    }

    fun loadPreMarketInfos(context: Context, isUpdateModel: Boolean, launcherMode: Int) {
        // When no path is cached, initPreAssetPath is tried once, and a null result ends the load
        // before any list is touched.
        if ((mPreAssetPath == null) && ((initPreAssetPath(context) ?: return).also { mPreAssetPath = it }) == null) {
            return
        }

        if (!FolderRecommendUtils.isSupportAllAppsFolder()) {
            LogUtils.i("StorePreAssetLoader","loadPreMarketInfos: isSupportRecommendApp:${
                FeatureOption.sIsSupportFolderContentRecommend
            }, sInstance.mPreAssetPath != null:${sInstance.mPreAssetPath != null}")
            return
        }
        if (RecommendContentSwitchHelper.isSwitchDisable()) {
            LogUtils.d(
                TAG,
                "loadPreMarketInfos isWitchEnable is false"
            )
            return
        }
        // Cleared before any reading, so a failed read or parse leaves the list empty rather than
        // stale.
        mPreMarketAppInfos.clear()
        // The start time is taken only when debug logging is on, matching the check that logs the
        // cost at the end.
        val cost: Long = if (LogUtils.isLoggableDebug()) System.currentTimeMillis() else 0L
        var storePkgContext: Context? = null
        try {
            // If the store package is missing, storePkgContext stays null and assets is null; the
            // read below then fails and is logged by the outer catch.
            storePkgContext = context.createPackageContext(STORE_PKG, Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY)
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils.e(TAG, "loadPreMarketInfos not found app")
        }
        val assets = storePkgContext?.assets
        var reader: BufferedReader? = null
        var inputStreamReader: InputStreamReader? = null
        var inputStream: InputStream? = null
        try {
            // A null path returns here, and the finally block still runs and closes nothing.
            val jsonPathString = (mPreAssetPath ?: run {
                LogUtils.d(TAG, "loadPreMarketInfos mPreAssetPath == null")
                return
            }) + "/app_mapping.json"
            inputStream = assets?.open(jsonPathString)
            inputStreamReader = InputStreamReader(inputStream)
            reader = BufferedReader(inputStreamReader)
            val jsonString = StringBuilder()
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                jsonString.append(line)
            }
            LogUtils.d(TAG, "loadPreMarketInfos: jsonString = $jsonString jsonPathString:$jsonPathString")
            // Parsing runs only for non-empty content; the model and its database are updated only
            // when the caller asks for it.
            if (jsonString.isNotEmpty()) {
                parseData(context, assets, mPreAssetPath, jsonString.toString(), launcherMode)
                if (isUpdateModel) {
                    updateRecommendModel()
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "loadPreMarketInfos e = $e")
        } finally {
            // Closed in the reverse order of opening; each close is skipped when that stage was
            // never reached.
            reader?.close()
            inputStreamReader?.close()
            inputStream?.close()
        }
        if (LogUtils.isLoggableDebug()) {
            DomesticMarketSupportRunnable.logCost(System.currentTimeMillis() - cost, "loadPreMarketInfos: cost: ", TAG)
        }
    }

    /**
     * Gson fills mPreData, and each entry is skipped once five apps are collected, or if the
     * package is already installed or in the download list. For a kept entry, the icon at
     * preAssetPath/icons/iconName is decoded and scaled. An icon that cannot be opened or decoded
     * throws inside the inner try, so only that app is dropped. The method appends without
     * clearing, relying on loadPreMarketInfos to clear first. A JSON parse failure is logged by
     * the outer catch.
     */
    fun parseData(context: Context, am: AssetManager?, preAssetPath: String?, jsonString: String, launcherMode: Int) {
        val cost = System.currentTimeMillis()
        try {
            mPreData = Gson().fromJson(jsonString, PreData::class.java)
            if (mPreData.appInfos.isNotEmpty()) {
                // The folder icon dimension from resources sets the target size, with
                // PRE_ICON_SIZE as the fallback.
                val iconSize = context.resources?.let {
                    it.getDimensionPixelSize(R.dimen.folder_recommend_app_icon_size)
                } ?: PRE_ICON_SIZE
                for (appInfo in mPreData.appInfos) {
                    // Keep at most MAX_PRE_SIZE apps that are neither installed nor being downloaded
                    if (mPreMarketAppInfos.size >= MAX_PRE_SIZE ||
                        PackageUtils.isPackageInstalled(context, appInfo.packageName) ||
                        DownloadAppsManager.getInstance(context).isPkgExistInDownloadAppList(appInfo.packageName)) {
                        continue
                    }
                    val marketAppInfo = MarketRecommendAppInfo()
                    var inputStream: InputStream? = null
                    try {
                        val iconPathString = "$preAssetPath/icons/${appInfo.iconName}"
                        inputStream = am?.open(iconPathString)
                        val bitmap: Bitmap = BitmapFactory.decodeStream(inputStream)
                        // Scales each icon to a square of iconSize pixels, whatever the source
                        // aspect ratio. For example, a 192x192 asset with iconSize 120 becomes
                        // 120x120. The original bitmap is recycled once a separate copy exists.
                        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true)
                        if (scaledBitmap !== bitmap) {
                            bitmap.recycle()
                        }
                        marketAppInfo.mAppName = appInfo.appName
                        marketAppInfo.mPkgName = appInfo.packageName
                        // The bitmap is paired with the theme's accent color from the given
                        // context.
                        marketAppInfo.mBitmapInfo = BitmapInfo(scaledBitmap, Themes.getColorAccent(context))
                        marketAppInfo.mLauncherMode = launcherMode
                        // The jump URL is the prefix followed by the package name; prefix P and
                        // package a.b give Pa.b.
                        marketAppInfo.mJumpUrl = "${mPreData.jumpUrlPrefix}${appInfo.packageName}"
                        // Uses the same recommendId value that the suggested folder carries.
                        marketAppInfo.mRecommendId = 5
                        marketAppInfo.mReqId = "-1"
                        mPreMarketAppInfos.add(marketAppInfo)
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "parseData: failed to load icon for ${appInfo.packageName}, e = $e")
                    } finally {
                        inputStream?.close()
                    }
                }
                LogUtils.d(TAG, "parseData:cost ${System.currentTimeMillis() - cost}")
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "parseData e = ", e)
        }
    }

    /**
     * Queries the item table of the given mode for folders with recommendId 5 and itemType 3. If
     * several rows match, the last one read wins. A second query then counts application items
     * whose container is that folder. An exception from either query is logged and leaves folderId
     * and hasContent at whatever they had reached. A missing table, or no matching folder, means
     * nothing is written.
     */
    private fun restoreSuggestedFolder(context: Context, mode: LauncherMode) {
        LogUtils.d(TAG, "restoreSuggestedFolder mode:$mode")
        val tableUri: Uri = OplusLauncherDbUtils.getItemTableUri(context, mode)
        if (!OplusLauncherDbUtils.isTableExist(context, tableUri)) {
            LogUtils.d(
                TAG,
                "restoreSuggestedFolder db table is not exit mode= $mode"
            )
            return
        }
        var hasContent = false

        var folderId = -1
        try {
            context.contentResolver.query(
                tableUri,
                arrayOf(
                    "_id",
                    LauncherSettings.Favorites.TITLE
                ), "recommendId = ? AND itemType = ?", arrayOf("5", "3"), null
            )
                ?.use { cursor ->
                    while (cursor.moveToNext()) {
                        folderId = cursor.getInt(cursor.getColumnIndex("_id"))
                        LogUtils.d(
                            TAG,
                            "restoreSuggestedFolder:folderId:" + folderId + " title:" + cursor.getString(
                                cursor.getColumnIndex("title")
                            )
                        )
                    }
                }
            if (folderId != -1) {
                context.contentResolver.query(
                    tableUri, arrayOf(
                        "_id",
                        LauncherSettings.Favorites.TITLE
                    ), "container = ? AND itemType = ?",
                    arrayOf(
                        folderId.toString(),
                        LauncherSettings.Favorites.ITEM_TYPE_APPLICATION.toString()
                    ), null
                )
                    ?.use { cursor ->
                        if (cursor.count > 0) {
                            hasContent = true
                            LogUtils.d(
                                TAG,
                                "restoreSuggestedFolder:cursor: " + cursor.count
                            )
                        }
                    }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "restoreSuggestedFolder --- e = ", e)
        }

        LogFormatter2.logFolderState("restoreSuggestedFolder folderId:", " hasContent:", TAG, folderId, hasContent)
        // The suggested folder exists but is empty: refill it from the preset assets
        if (folderId != -1 && !hasContent) {
            val appContext = LauncherApplication.getAppContext()
            // Loads with isUpdateModel true, so the recommend model and its database are
            // refreshed, and each app is tagged with this mode's value.
            sInstance.loadPreMarketInfos(appContext, true, mode.value)
            LogUtils.d(
                TAG,
                "restoreSuggestedFolder mPreMarketAppInfos.size:" + mPreMarketAppInfos.size
            )
            // Needs the list just loaded, so it must follow loadPreMarketInfos; it fills
            // mPreWorkSpaceItemInfos with items whose container is the found folder.
            sInstance.updatePreWorkSpaceItems(folderId)
            val operations = ArrayList<ContentProviderOperation>()
            mPreWorkSpaceItemInfos.forEach { workspaceItemInfo ->
                run {
                    val contentResolver: ContentResolver = LauncherApplication.getAppContext().contentResolver
                    // Each item receives a fresh id from the settings provider before its insert
                    // operation is built. All inserts are then applied together in one batch, and
                    // the result is logged.
                    val generatedId: Int = LauncherSettings.Settings.call(contentResolver, LauncherSettings.Settings.METHOD_NEW_ITEM_ID).getInt("value")

                    workspaceItemInfo.id = generatedId
                    operations.add(OplusModelWriter.buildItemInsertOperation(context, workspaceItemInfo, true, tableUri))
                }
            }
            val success: Boolean = OplusLauncherDbUtils.applyBatch(context, operations)
            DebugLog2.logResult("restoreSuggestedFolder: success:", TAG, success)
        }
    }

}
