/*
 * Holds the market recommendations shown in launcher folders. Each category keeps two lists:
 * workspace items and MarketRecommendAppInfo entries. There is also an all-apps pair and two
 * shared recommendation lists. Callers fill the public lists directly, and the methods here clear
 * them, restyle item icons, and remove entries by package, by package plus recommend id, or by a
 * folder's recommend id. FeatureOption.isExp chooses which categories a pass touches: more-apps,
 * tools, must-play, featured, Google and user-defined when true, popular and top otherwise. The
 * all-apps pair is touched either way. Clearing and removal hold the instance lock through
 * @Synchronized, but coverBitmapStyle does not.
 */
package com.android.launcher.folder.download.model

import android.graphics.Bitmap
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.folder.download.bean.MarketRecommendAppInfo
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.BitmapUtils

class MarketRecommendModel {
    /**
     * Workspace-item lists, one per category plus mAllApps. Each is kept in step with the
     * MarketRecommendAppInfo list of the same category below by the removal methods, which filter
     * both members of a pair in one call.
     */
    val mPopularApps: MutableList<WorkspaceItemInfo> = ArrayList()
    val mTopApps: MutableList<WorkspaceItemInfo> = ArrayList()
    val mMoreAppsApps: MutableList<WorkspaceItemInfo> = ArrayList()
    val mToolsApps: MutableList<WorkspaceItemInfo> = ArrayList()
    val mMustPlayApps: MutableList<WorkspaceItemInfo> = ArrayList()
    val mFeaturedApps: MutableList<WorkspaceItemInfo> = ArrayList()
    val mGoogleApps: MutableList<WorkspaceItemInfo> = ArrayList()
    val mUserDefinedApps: MutableList<WorkspaceItemInfo> = ArrayList()
    val mAllApps: MutableList<WorkspaceItemInfo> = ArrayList()
    /**
     * MarketRecommendAppInfo lists matching the item lists above. They are matched on mPkgName and
     * mRecommendId rather than on a target package.
     */
    val mPopularMarketInfoList: MutableList<MarketRecommendAppInfo> = ArrayList()
    val mTopMarketInfoList: MutableList<MarketRecommendAppInfo> = ArrayList()
    val mMoreAppsMarketInfoList: MutableList<MarketRecommendAppInfo> = ArrayList()
    val mMustPlayAppsMarketInfoList: MutableList<MarketRecommendAppInfo> = ArrayList()
    val mFeaturedAppsMarketInfoList: MutableList<MarketRecommendAppInfo> = ArrayList()
    val mGoogleAppsMarketInfoList: MutableList<MarketRecommendAppInfo> = ArrayList()
    val mUserDefinedAppsMarketInfoList: MutableList<MarketRecommendAppInfo> =
        ArrayList()
    val mToolsMarketInfoList: MutableList<MarketRecommendAppInfo> = ArrayList()
    val mAllMarketInfoList: MutableList<MarketRecommendAppInfo> = ArrayList()
    /**
     * This list and mLatestMarketRecommendInfoList belong to no category. Every removal method
     * filters both of them, whatever the isExp flag or the folder id.
     */
    val mMarketRecommendInfoList: MutableList<MarketRecommendAppInfo> =
        ArrayList()
    val mLatestMarketRecommendInfoList: MutableList<MarketRecommendAppInfo> =
        ArrayList()

    /**
     * Empties all twenty list fields under the instance lock, so no removal can run halfway
     * through a clear.
     */
    @Synchronized
    fun clearAllData() {
        mPopularApps.clear()
        mTopApps.clear()
        mAllApps.clear()
        mMoreAppsApps.clear()
        mToolsApps.clear()
        mMustPlayApps.clear()
        mFeaturedApps.clear()
        mGoogleApps.clear()
        mUserDefinedApps.clear()
        mPopularMarketInfoList.clear()
        mTopMarketInfoList.clear()
        mMoreAppsMarketInfoList.clear()
        mToolsMarketInfoList.clear()
        mMustPlayAppsMarketInfoList.clear()
        mFeaturedAppsMarketInfoList.clear()
        mGoogleAppsMarketInfoList.clear()
        mUserDefinedAppsMarketInfoList.clear()
        mAllMarketInfoList.clear()
        mMarketRecommendInfoList.clear()
        mLatestMarketRecommendInfoList.clear()
    }

    fun coverBitmapStyle() {
        if (FeatureOption.isExp) {
            for (item in mMoreAppsApps) {
                coverBitmapStyleForItem(item)
            }
            for (item in mToolsApps) {
                coverBitmapStyleForItem(item)
            }
            for (item in mMustPlayApps) {
                coverBitmapStyleForItem(item)
            }
            for (item in mFeaturedApps) {
                coverBitmapStyleForItem(item)
            }
            for (item in mGoogleApps) {
                coverBitmapStyleForItem(item)
            }
            for (item in mUserDefinedApps) {
                coverBitmapStyleForItem(item)
            }
        } else {
            for (item in mPopularApps) {
                coverBitmapStyleForItem(item)
            }
            for (item in mTopApps) {
                coverBitmapStyleForItem(item)
            }
        }
        for (item in mAllApps) {
            coverBitmapStyleForItem(item)
        }
    }

    /**
     * Skips items whose BitmapInfo or icon is null. When convertToThemeStyle returns null, the
     * item keeps its existing bitmap. Otherwise the converted bitmap is wrapped in a fresh
     * BitmapInfo and replaces the item's old one. The icon-style support flag and the
     * default-theme check are passed through unchanged on every call.
     */
    private fun coverBitmapStyleForItem(item: WorkspaceItemInfo) {
        if (item.bitmap != null && item.bitmap.icon != null) {
            val bitmap: Bitmap? = BitmapUtils.convertToThemeStyle(
                LauncherApplication.getAppContext(),
                item.bitmap.icon,
                FeatureOption.isSupportIconStyle,
                OplusUIEngine.isDefaultTheme()
            )
            if (bitmap != null) {
                item.bitmap = BitmapInfo.fromBitmap(bitmap)
            }
        }
    }

    /**
     * Matches only when the target package equals pkgName and the item carries a
     * MarketRecommendAppInfo whose mRecommendId equals recommendId. An item with no attached info
     * never matches, even if its package does.
     */
    private fun isRemoveMarketItem(item: WorkspaceItemInfo, pkgName: String, recommendId: Int): Boolean {
        return item.targetPackage != null && item.targetPackage == pkgName && item.mMarketRecommendAppInfo != null &&
                item.mMarketRecommendAppInfo.mRecommendId == recommendId
    }

    /**
     * Drops the package from every active category pair, the all-apps pair and both shared lists,
     * whatever its recommend id. Item lists compare targetPackage and info lists compare mPkgName.
     * For example, if package p sits in tools with id 4 and in all-apps with id 5, an isExp call
     * removes both. In the non-exp case the tools copy survives and the all-apps copy goes.
     */
    @Synchronized
    fun removeMarketItemsByPkg(pkgName: String) {
        if (FeatureOption.isExp) {
            // The null check is kept separate from the equality test. With Kotlin's null-safe ==,
            // a null targetPackage would already fail to match, so the null check adds no extra
            // case here.
            mMoreAppsApps.removeIf { workspaceItemInfo: WorkspaceItemInfo ->
                workspaceItemInfo.targetPackage != null && workspaceItemInfo.targetPackage == pkgName
            }
            mMoreAppsMarketInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
                marketRecommendAppInfo.mPkgName == pkgName
            }
            mToolsApps.removeIf { workspaceItemInfo: WorkspaceItemInfo ->
                workspaceItemInfo.targetPackage != null && workspaceItemInfo.targetPackage == pkgName
            }
            mToolsMarketInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
                marketRecommendAppInfo.mPkgName == pkgName
            }
            mMustPlayApps.removeIf { workspaceItemInfo: WorkspaceItemInfo ->
                workspaceItemInfo.targetPackage != null && workspaceItemInfo.targetPackage == pkgName
            }
            mMustPlayAppsMarketInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
                marketRecommendAppInfo.mPkgName == pkgName
            }
            mFeaturedApps.removeIf { workspaceItemInfo: WorkspaceItemInfo ->
                workspaceItemInfo.targetPackage != null && workspaceItemInfo.targetPackage == pkgName
            }
            mFeaturedAppsMarketInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
                marketRecommendAppInfo.mPkgName == pkgName
            }
            mGoogleApps.removeIf { workspaceItemInfo: WorkspaceItemInfo ->
                workspaceItemInfo.targetPackage != null && workspaceItemInfo.targetPackage == pkgName
            }
            mGoogleAppsMarketInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
                marketRecommendAppInfo.mPkgName == pkgName
            }
            mUserDefinedApps.removeIf { workspaceItemInfo: WorkspaceItemInfo ->
                workspaceItemInfo.targetPackage != null && workspaceItemInfo.targetPackage == pkgName
            }
            mUserDefinedAppsMarketInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
                marketRecommendAppInfo.mPkgName == pkgName
            }
        } else {
            mPopularApps.removeIf { workspaceItemInfo: WorkspaceItemInfo ->
                workspaceItemInfo.targetPackage != null && workspaceItemInfo.targetPackage == pkgName
            }
            mPopularMarketInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
                marketRecommendAppInfo.mPkgName == pkgName
            }
            mTopApps.removeIf { workspaceItemInfo: WorkspaceItemInfo ->
                workspaceItemInfo.targetPackage != null && workspaceItemInfo.targetPackage == pkgName
            }
            mTopMarketInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
                marketRecommendAppInfo.mPkgName == pkgName
            }
        }
        mAllApps.removeIf { workspaceItemInfo: WorkspaceItemInfo ->
            workspaceItemInfo.targetPackage != null && workspaceItemInfo.targetPackage == pkgName
        }
        mAllMarketInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
            marketRecommendAppInfo.mPkgName == pkgName
        }
        mLatestMarketRecommendInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
            marketRecommendAppInfo.mPkgName == pkgName
        }
        mMarketRecommendInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
            marketRecommendAppInfo.mPkgName == pkgName
        }
    }

    /**
     * Narrower than removeMarketItemsByPkg: an entry goes only if both package and recommend id
     * match, so the same package can stay in another folder's list. On the isExp path the
     * more-apps, tools, must-play, featured, Google and user-defined lists are filtered.
     */
    @Synchronized
    fun removeMarketItemsByPkgAndRecommendId(pkgName: String, recommendId: Int) {
        if (FeatureOption.isExp) {
            // listOf holds references to the live field lists, so removeIf inside the loop changes
            // the fields themselves, not copies.
            for (apps in listOf(mMoreAppsApps, mToolsApps, mMustPlayApps, mFeaturedApps, mGoogleApps, mUserDefinedApps)) {
                apps.removeIf { workspaceItemInfo: WorkspaceItemInfo ->
                    isRemoveMarketItem(
                        workspaceItemInfo,
                        pkgName,
                        recommendId
                    )
                }
            }
            // The info lists use the same package-and-id test as isRemoveMarketItem, but read it
            // straight from each entry instead of from a workspace item.
            for (marketInfos in listOf(mMoreAppsMarketInfoList, mToolsMarketInfoList, mMustPlayAppsMarketInfoList,
                    mFeaturedAppsMarketInfoList, mGoogleAppsMarketInfoList, mUserDefinedAppsMarketInfoList)) {
                marketInfos.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
                    marketRecommendAppInfo.mPkgName == pkgName &&
                            marketRecommendAppInfo.mRecommendId == recommendId
                }
            }
        } else {
            // Non-exp path: only the popular and top pairs are filtered, each with the same
            // package-and-id test.
            mPopularApps.removeIf { workspaceItemInfo: WorkspaceItemInfo ->
                isRemoveMarketItem(
                    workspaceItemInfo,
                    pkgName,
                    recommendId
                )
            }
            mPopularMarketInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
                marketRecommendAppInfo.mPkgName == pkgName &&
                        marketRecommendAppInfo.mRecommendId == recommendId
            }
            mTopApps.removeIf { workspaceItemInfo: WorkspaceItemInfo ->
                isRemoveMarketItem(
                    workspaceItemInfo,
                    pkgName,
                    recommendId
                )
            }
            mTopMarketInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
                marketRecommendAppInfo.mPkgName == pkgName &&
                        marketRecommendAppInfo.mRecommendId == recommendId
            }
        }
        // The all-apps pair and the two shared lists are filtered in both modes. A package that
        // also appears under a different recommend id stays in them.
        mAllApps.removeIf { workspaceItemInfo: WorkspaceItemInfo ->
            isRemoveMarketItem(
                workspaceItemInfo,
                pkgName,
                recommendId
            )
        }
        mAllMarketInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
            marketRecommendAppInfo.mPkgName == pkgName &&
                    marketRecommendAppInfo.mRecommendId == recommendId
        }
        mLatestMarketRecommendInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
            marketRecommendAppInfo.mPkgName == pkgName &&
                    marketRecommendAppInfo.mRecommendId == recommendId
        }
        mMarketRecommendInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
            marketRecommendAppInfo.mPkgName == pkgName &&
                    marketRecommendAppInfo.mRecommendId == recommendId
        }
    }

    /**
     * Picks the category to empty from the folder's mRecommendId, regardless of isExp: 1 top, 2
     * popular, 3 more-apps, 4 tools, 5 all-apps, 6 must-play, 7 featured, 8 Google, 9
     * user-defined. An id outside 1 to 9 empties no category but still filters the shared lists.
     * For example, a folder with mRecommendId 4 clears both tools lists. It then drops every entry
     * with id 4 from mLatestMarketRecommendInfoList and mMarketRecommendInfoList.
     */
    @Synchronized
    fun removeMarketItemsByRecommendId(folderInfo: FolderInfo) {
        when (folderInfo.mRecommendId) {
            1 -> {
                mTopApps.clear()
                mTopMarketInfoList.clear()
            }

            2 -> {
                mPopularApps.clear()
                mPopularMarketInfoList.clear()
            }

            3 -> {
                mMoreAppsApps.clear()
                mMoreAppsMarketInfoList.clear()
            }

            4 -> {
                mToolsApps.clear()
                mToolsMarketInfoList.clear()
            }

            5 -> {
                mAllApps.clear()
                mAllMarketInfoList.clear()
            }

            6 -> {
                mMustPlayApps.clear()
                mMustPlayAppsMarketInfoList.clear()
            }

            7 -> {
                mFeaturedApps.clear()
                mFeaturedAppsMarketInfoList.clear()
            }

            8 -> {
                mGoogleApps.clear()
                mGoogleAppsMarketInfoList.clear()
            }

            9 -> {
                // User-defined folders carry a recommend id derived from the folder id
                val recommendId = FolderRecommendUtils.createNewRecommendId(folderInfo.id).toInt()
                // Only the entries of this one folder go, selected by the derived id. Items
                // without attached info are kept. User-defined entries carrying any other id stay
                // in the lists.
                mUserDefinedApps.removeIf { workspaceItemInfo: WorkspaceItemInfo ->
                    workspaceItemInfo.mMarketRecommendAppInfo != null &&
                            recommendId == workspaceItemInfo.mMarketRecommendAppInfo.mRecommendId
                }
                // The info list is compared on the derived id too, so both members of the
                // user-defined pair lose the same entries.
                mUserDefinedAppsMarketInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
                    recommendId == marketRecommendAppInfo.mRecommendId
                }
                // Logs the folder's stored id, its folder id and the derived id together, so a
                // mismatch between them can be seen in the log.
                LogUtils.d(
                    TAG, ("removeMarketItemsByRecommendId," +
                            "mRecommendId=" + folderInfo.mRecommendId +
                            ",folderInfo.id=" + folderInfo.id +
                            ",newRecommendId=" + recommendId)
                )
            }
        }
        // Compares the folder's stored mRecommendId directly, not the derived id from case 9. With
        // id 9, this removes only shared entries whose recommend id is 9.
        mLatestMarketRecommendInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
            folderInfo.mRecommendId == marketRecommendAppInfo.mRecommendId
        }
        mMarketRecommendInfoList.removeIf { marketRecommendAppInfo: MarketRecommendAppInfo ->
            folderInfo.mRecommendId == marketRecommendAppInfo.mRecommendId
        }
    }

    companion object {
        /**
         * Log tag used by removeMarketItemsByRecommendId.
         */
        const val TAG = "MarketRecommendModel"
    }
}
