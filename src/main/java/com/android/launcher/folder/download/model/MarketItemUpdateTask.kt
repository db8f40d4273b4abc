/*
 * Turns market app recommendations into launcher model changes and applies them to recommendation
 * folders. For an add, parseData rebuilds every per-category list on the shared
 * MarketRecommendModel from a JSON push payload. The task then saves the newly accepted apps on
 * the model executor, restyles bitmaps and passes the folders and model to each Launcher callback.
 * For an update, it hands the model to FolderRecommendUtils to refresh workspace items. For a
 * market uninstall, it first empties the model and the stored market info. parseData locks the
 * model object while it rebuilds, so other code that locks the same object never sees the lists
 * half-filled.
 */
package com.android.launcher.folder.download.model

import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.PackageUtils
import com.android.launcher.Launcher
import com.android.launcher.download.DownloadAppsManager
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.folder.download.bean.MarketRecommendAppInfo
import com.android.launcher.folder.download.db.FolderRecommendDbUtil
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.LauncherAppState
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.model.AllAppsList
import com.android.launcher3.model.BaseModelUpdateTask
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.util.IntSparseArrayMap
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import org.json.JSONArray
import org.json.JSONException

/**
 * Runs one of three operations chosen by op. folders is read only by updateFolder, and apiResponse
 * only by the add path.
 */
class MarketItemUpdateTask(
    var op: Int,
    var folders: IntSparseArrayMap<FolderInfo>,
    var marketRecommendModel: MarketRecommendModel,
    var apiResponse: String?,
) : BaseModelUpdateTask() {

    companion object {
        const val TAG = "MarketItemUpdateTask"
        /**
         * The codes are compared by equality in execute, so a combined value such as 3 (1 or 2)
         * matches no branch and the task does nothing.
         */
        const val OP_ADD = 1
        const val OP_UPDATE = 2
        const val OP_MARKET_UNINSTALL = 4
    }

    /**
     * Each branch runs to completion in the order written; an op that is not one of the three
     * constants is logged and otherwise ignored.
     */
    override fun execute(app: LauncherAppState, dataModel: BgDataModel, apps: AllAppsList) {
        LogUtils.d(TAG, "execute:op:$op")
        when (op) {
            OP_ADD -> {
                // Parsing must come first: insertMarketInfoToDb and updateFolder both read the
                // lists that parseData fills.
                parseData(app, marketRecommendModel, apiResponse)
                insertMarketInfoToDb()
                marketRecommendModel.coverBitmapStyle()
                updateFolder(app)
            }

            OP_UPDATE -> {
                // The true flag and op go to FolderRecommendUtils, which decides how existing
                // items are refreshed from the current model contents.
                FolderRecommendUtils.updateItemInfoByMarketInfo(app, LauncherApplication.getAppContext(), dataModel,
                    marketRecommendModel, true, op)
            }

            OP_MARKET_UNINSTALL -> {
                // The model and database are emptied before the refresh, so
                // updateItemInfoByMarketInfo works against an empty model, with false in place of
                // the update path's true.
                marketRecommendModel.clearAllData()
                FolderRecommendDbUtil.sInstance.deleteAllMarketInfo()
                FolderRecommendUtils.updateItemInfoByMarketInfo(app, LauncherApplication.getAppContext(), dataModel,
                    marketRecommendModel, false, op)
            }
        }
    }

    /**
     * The write is posted rather than run inline, so it can finish after execute has returned and
     * after updateFolder. The lambda reads mLatestMarketRecommendInfoList when it runs, not when
     * it is posted, so a later parseData that clears the list first changes what gets written.
     */
    fun insertMarketInfoToDb() {
        OplusExecutors.MODEL_EXECUTOR.post {
            FolderRecommendDbUtil.sInstance.insertMarketInfoList(marketRecommendModel.mLatestMarketRecommendInfoList)
        }
    }

    /**
     * Only callbacks that are a Launcher are notified; a null app, model or callback collection
     * means no folder is updated.
     */
    fun updateFolder(app: LauncherAppState?) {
        app?.model?.callbacks?.forEach {
            if (it is Launcher) {
                it.updateRecommendFolder(folders, marketRecommendModel)
            }
        }
    }

    /**
     * The parameters shadow the fields of the same names; execute passes the fields themselves, so
     * both refer to the same model.
     */
    fun parseData(
        app: LauncherAppState?,
        marketRecommendModel: MarketRecommendModel,
        apiResponse: String?,
    ) {
        synchronized(marketRecommendModel) {
            LogUtils.d(TAG, "parseData")
            // Every list is cleared before parsing, so each payload replaces the previous
            // recommendations rather than merging with them. With a null apiResponse, the lists
            // simply end up empty.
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

            // sDumpInfo is a shared static buffer; resetting it here means it only ever describes
            // the latest parse.
            FolderRecommendUtils.sDumpInfo.clear()
            try {
                // A null payload skips everything below, leaving the model cleared and the dump
                // empty.
                if (apiResponse != null) {
                    FolderRecommendUtils.sDumpInfo.append("folder recommend dumpinfo:original push data from is: \n")
                    FolderRecommendUtils.sDumpInfo.append("$apiResponse \n")
                    // A payload that is not a JSON array throws here and lands in the outer catch,
                    // with nothing added.
                    val jsonArray = JSONArray(apiResponse)
                    val jsonArraySize = jsonArray.length()
                    for (i in 0 until (jsonArraySize)) {
                        val jsonItem = jsonArray.getJSONObject(i)
                        // A group without reqId is skipped as a whole; the continue targets the
                        // outer loop over groups.
                        val reqId = try {
                            jsonItem.getString("reqId")
                        } catch (e: JSONException) {
                            LogUtils.d(TAG, "parseData: data don't had reqId. ${e.message}")
                            continue
                        }
                        // appDataList holds an array encoded as a string, so it is parsed a second
                        // time below. A missing key throws and ends the whole parse at the outer
                        // catch.
                        val appListStr = jsonItem.getString("appDataList")

                        val appListJsonArray = JSONArray(appListStr)
                        val appListJsonArraySize = appListJsonArray.length()
                        for (j in 0 until appListJsonArraySize) {
                            val appItem = appListJsonArray.getJSONObject(j)

                            val marketRecommendAppInfo =
                                MarketRecommendAppInfo.parseJson(appItem)

                            // Duplicates are matched by package name against apps already accepted
                            // in earlier groups or items, so the first occurrence wins. The skip
                            // applies unless the all-apps folder is supported and
                            // FeatureOption.isExp is false; in that case a repeated package is
                            // kept and appears once per occurrence in the latest list.
                            val isExist =
                                marketRecommendModel.mLatestMarketRecommendInfoList.firstOrNull {
                                    it.mPkgName == marketRecommendAppInfo.mPkgName
                                }

                            if (isExist != null && (!FolderRecommendUtils.isSupportAllAppsFolder() || FeatureOption.isExp)) {
                                FolderRecommendUtils.sDumpInfo.append(
                                    "pkgName:${marketRecommendAppInfo.mPkgName}" +
                                            " appName: ${marketRecommendAppInfo.mAppName}" +
                                            " is exist in other folder \n"
                                )
                                LogUtils.w(
                                    TAG,
                                    "parseData:isExist: pkgName:" + marketRecommendAppInfo.mPkgName
                                            + " appName: " + marketRecommendAppInfo.mAppName
                                )
                                continue
                            }

                            // Installed apps are never recommended; they are only recorded in the
                            // dump.
                            if (PackageUtils.isPackageInstalled(
                                        LauncherApplication.getAppContext(),
                                        marketRecommendAppInfo.mPkgName
                                    )
                            ) {
                                LogUtils.i(
                                    TAG,
                                    "parseData:isInstalled: pkgName:" + marketRecommendAppInfo.mPkgName
                                            + " appName: " + marketRecommendAppInfo.mAppName
                                )
                                FolderRecommendUtils.sDumpInfo.append(
                                    "pkgName:${marketRecommendAppInfo.mPkgName}" +
                                            " appName: ${marketRecommendAppInfo.mAppName}" +
                                            " is installed \n"
                                )
                                continue
                            }
                            // Apps already in the download list are left out, so the folder does
                            // not offer something that is already being fetched.
                            if (DownloadAppsManager.getInstance(LauncherApplication.getAppContext())
                                    .isPkgExistInDownloadAppList(marketRecommendAppInfo.mPkgName)
                            ) {
                                LogUtils.i(
                                    TAG,
                                    "parseData:isDownLoading: pkgName:" + marketRecommendAppInfo.mPkgName
                                            + " appName: " + marketRecommendAppInfo.mAppName
                                )
                                FolderRecommendUtils.sDumpInfo.append(
                                    "pkgName:${marketRecommendAppInfo.mPkgName}" +
                                            " appName: ${marketRecommendAppInfo.mAppName}" +
                                            " is downLoading \n"
                                )
                                continue
                            }

                            // Every accepted app takes its group's reqId, status 1 and the
                            // launcher mode current at parse time.
                            marketRecommendAppInfo.apply {
                                mReqId = reqId
                                mStatus = 1
                                mLauncherMode = LauncherModeManager.getInstance()
                                    .getCurrentLauncherModeType()
                            }
                            // The recommended icon is loaded into this workspace item, and its
                            // bitmap decides below whether the app is kept.
                            val workspaceItemInfo = marketRecommendAppInfo.makeWorkspaceItem(null)
                            app?.iconCache?.getRecommendIcon(workspaceItemInfo) { workspaceItemInfo }

                            // An app with no bitmap, only the low-resolution placeholder, or no
                            // icon is dropped before classification. It then reaches neither a
                            // category list nor the latest list, so it is never written to the
                            // database.
                            if (workspaceItemInfo.bitmap == null
                                || workspaceItemInfo.bitmap == BitmapInfo.LOW_RES_INFO
                                || workspaceItemInfo.bitmap.icon == null
                            ) {
                                LogUtils.d(
                                    TAG,
                                    "parseData:workspaceItemInfo.bitmap is not right pkgName:${workspaceItemInfo.targetPackage}"
                                )
                                continue
                            }

                            // This targets whatever info makeWorkspaceItem attached; each matched
                            // branch below then points the item at marketRecommendAppInfo.
                            workspaceItemInfo.mMarketRecommendAppInfo?.mBitmapInfo =
                                workspaceItemInfo.bitmap
                            if (workspaceItemInfo.mMarketRecommendAppInfo?.mBitmapInfo != null) {
                                LogUtils.d(
                                    TAG,
                                    "parseData: mBitmapInfo != null , packageName = ${marketRecommendAppInfo.mPkgName}"
                                )
                            }
                            // The group's biz_type decides which recommend folder the app goes to
                            when {
                                // biz_type maps to a recommend id and a pair of lists: 101→1,
                                // 102→2, 103→3, 104→4, 106→6, 107→7, 108→8, 205→5 (only when the
                                // all-apps folder is supported), and 109→an id built from
                                // folderId. getInt runs again in each branch, and a missing
                                // biz_type throws, ending the whole parse.
                                jsonItem.getInt("biz_type") == 102 -> {
                                    marketRecommendAppInfo.mRecommendId = 2
                                    marketRecommendModel.mPopularMarketInfoList.add(
                                        marketRecommendAppInfo
                                    )
                                    workspaceItemInfo.mMarketRecommendAppInfo =
                                        marketRecommendAppInfo
                                    marketRecommendModel.mPopularApps.add(workspaceItemInfo)
                                }

                                jsonItem.getInt("biz_type") == 101 -> {
                                    marketRecommendAppInfo.mRecommendId = 1
                                    marketRecommendModel.mTopMarketInfoList.add(
                                        marketRecommendAppInfo
                                    )
                                    workspaceItemInfo.mMarketRecommendAppInfo =
                                        marketRecommendAppInfo
                                    marketRecommendModel.mTopApps.add(workspaceItemInfo)
                                }

                                jsonItem.getInt("biz_type") == 103 -> {
                                    marketRecommendAppInfo.mRecommendId = 3
                                    marketRecommendModel.mMoreAppsMarketInfoList.add(
                                        marketRecommendAppInfo
                                    )
                                    workspaceItemInfo.mMarketRecommendAppInfo =
                                        marketRecommendAppInfo
                                    marketRecommendModel.mMoreAppsApps.add(workspaceItemInfo)
                                }

                                jsonItem.getInt("biz_type") == 104 -> {
                                    marketRecommendAppInfo.mRecommendId = 4
                                    marketRecommendModel.mToolsMarketInfoList.add(
                                        marketRecommendAppInfo
                                    )
                                    workspaceItemInfo.mMarketRecommendAppInfo =
                                        marketRecommendAppInfo
                                    marketRecommendModel.mToolsApps.add(workspaceItemInfo)
                                }

                                jsonItem.getInt("biz_type") == 106 -> {
                                    marketRecommendAppInfo.mRecommendId = 6
                                    marketRecommendModel.mMustPlayAppsMarketInfoList.add(
                                        marketRecommendAppInfo
                                    )
                                    workspaceItemInfo.mMarketRecommendAppInfo =
                                        marketRecommendAppInfo
                                    marketRecommendModel.mMustPlayApps.add(workspaceItemInfo)
                                }

                                // With the all-apps folder unsupported, a group of type 205 falls
                                // through to the 107, 108 and 109 checks. None match, so the app
                                // lands only in the latest list below.
                                FolderRecommendUtils.isSupportAllAppsFolder() && jsonItem.getInt("biz_type") == 205 -> {
                                    marketRecommendAppInfo.mRecommendId = 5
                                    marketRecommendModel.mAllMarketInfoList.add(
                                        marketRecommendAppInfo
                                    )
                                    workspaceItemInfo.mMarketRecommendAppInfo =
                                        marketRecommendAppInfo
                                    marketRecommendModel.mAllApps.add(workspaceItemInfo)
                                }

                                jsonItem.getInt("biz_type") == 107 -> {
                                    marketRecommendAppInfo.mRecommendId = 7
                                    marketRecommendModel.mFeaturedAppsMarketInfoList.add(
                                        marketRecommendAppInfo
                                    )
                                    workspaceItemInfo.mMarketRecommendAppInfo =
                                        marketRecommendAppInfo
                                    marketRecommendModel.mFeaturedApps.add(workspaceItemInfo)
                                }

                                jsonItem.getInt("biz_type") == 108 -> {
                                    marketRecommendAppInfo.mRecommendId = 8
                                    marketRecommendModel.mGoogleAppsMarketInfoList.add(
                                        marketRecommendAppInfo
                                    )
                                    workspaceItemInfo.mMarketRecommendAppInfo =
                                        marketRecommendAppInfo
                                    marketRecommendModel.mGoogleApps.add(workspaceItemInfo)
                                }

                                jsonItem.getInt("biz_type") == 109 -> {
                                    // A folderId of -1 returns from parseData entirely, not just
                                    // from this item. Later items and groups and the dump summary
                                    // are skipped, while lists filled so far are kept. A missing
                                    // folderId key throws instead.
                                    val folderId = jsonItem.getInt("folderId")
                                    if (folderId == -1) {
                                        LogUtils.e(
                                            TAG,
                                            "parseData,folderId is Not legal"
                                        )
                                        return
                                    }
                                    // The recommend id for a user-defined folder is derived from
                                    // the payload's folderId rather than fixed like the other
                                    // types.
                                    val newRecommendId = FolderRecommendUtils.createNewRecommendId(folderId)
                                    marketRecommendAppInfo.mRecommendId = newRecommendId.toInt()
                                    // Within the user-defined info list, a later entry for the
                                    // same package replaces the earlier one.
                                    marketRecommendModel.mUserDefinedAppsMarketInfoList.removeIf {
                                        it.mPkgName == marketRecommendAppInfo.mPkgName
                                    }
                                    marketRecommendModel.mUserDefinedAppsMarketInfoList.add(
                                        marketRecommendAppInfo
                                    )
                                    LogUtils.d(
                                        TAG,
                                        "parseData,PARAM_BIZ_TYPE=9" +
                                                ",folderId= $folderId,newRecommendId=$newRecommendId" +
                                                ",size= ${marketRecommendModel.mUserDefinedAppsMarketInfoList.size}" +
                                                " ,data= ${jsonItem}"
                                    )
                                    workspaceItemInfo.mMarketRecommendAppInfo =
                                        marketRecommendAppInfo
                                    marketRecommendModel.mUserDefinedApps.add(workspaceItemInfo)
                                }
                            }
                            // Every app that passes the filters is added here, whether or not a
                            // branch matched. This list drives the duplicate check above and is
                            // what insertMarketInfoToDb saves.
                            marketRecommendModel.mLatestMarketRecommendInfoList.add(
                                marketRecommendAppInfo
                            )
                            LogUtils.d(
                                TAG,
                                "parseData: marketRecommendAppInfo:${marketRecommendAppInfo}" +
                                        " workspaceItemInfo:${workspaceItemInfo}"
                            )
                        }
                    }

                    // The dump records the raw payload, each reason an app was filtered, the
                    // accepted apps and then the list currently shown.
                    FolderRecommendUtils.sDumpInfo.append("after filter latest data from market is: \n")
                    marketRecommendModel.mLatestMarketRecommendInfoList.forEach {
                        FolderRecommendUtils.sDumpInfo.append("pkgName:${it.mPkgName} appName: ${it.mAppName} \n")
                    }

                    FolderRecommendUtils.sDumpInfo.append("the data is  from market is showing is: \n")
                    // mMarketRecommendInfoList is not rebuilt by this method, so this section
                    // reports whatever the model held before this parse.
                    marketRecommendModel.mMarketRecommendInfoList.forEach {
                        FolderRecommendUtils.sDumpInfo.append("pkgName:${it.mPkgName} appName: ${it.mAppName} \n")
                    }
                }
            } catch (e: JSONException) {
                // One malformed group or item stops all later parsing, but the lists and dump keep
                // everything added before the failure.
                LogUtils.e(TAG, "parseData e = $e")
            }
        }
    }
}
