/*
 * Supplies the icon cache with the component, user, label and bitmap of a recommended item.
 * Component, user and title are read straight from the item. loadIcon first asks
 * FolderRecommendUtils to build a BitmapInfo from the market icon URI. If that yields LOW_RES_INFO
 * or a null icon, it decodes the icon blob stored for the package in the recommend database. Items
 * without market info always get LOW_RES_INFO.
 */
package com.android.launcher3.icons

import android.content.ComponentName
import android.content.Context
import android.graphics.BitmapFactory
import android.os.UserHandle

import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.folder.download.db.FolderRecommendDbUtil
import com.android.launcher3.model.data.ItemInfoWithIcon
import com.oplus.basecommon.log.LogUtils

class RecommendCachingLogic(darkIconActive: Boolean) :
    BaseCachingLogic<ItemInfoWithIcon>(darkIconActive) {

    companion object {
        private const val TAG = "RecommendCachingLogic"
    }

    /**
     * The non-null assertion throws NullPointerException when the item has no target component.
     */
    override fun getComponent(itemInfoWithIcon: ItemInfoWithIcon) = itemInfoWithIcon.targetComponent!!

    override fun getUser(itemInfoWithIcon: ItemInfoWithIcon) = itemInfoWithIcon.user

    /**
     * A null title becomes an empty label rather than failing.
     */
    override fun getLabel(itemInfoWithIcon: ItemInfoWithIcon) = itemInfoWithIcon.title ?: ""

    override fun loadIcon(context: Context, itemInfoWithIcon: ItemInfoWithIcon): BitmapInfo {
        // Kept as the result when there is no market info, or when both the URI and the database
        // blob fail to give an icon.
        var bitmapInfo = BitmapInfo.LOW_RES_INFO

        val mMarketRecommendAppInfo = itemInfoWithIcon.mMarketRecommendAppInfo

        if (mMarketRecommendAppInfo != null) {
            val iconUri = mMarketRecommendAppInfo.mIconUri
            bitmapInfo = FolderRecommendUtils.handleAppUri(context, iconUri)

            // Both checks are needed, since a returned info that is not LOW_RES_INFO can still
            // carry a null icon.
            if (bitmapInfo == BitmapInfo.LOW_RES_INFO || bitmapInfo.icon == null) {
                LogUtils.d(
                    TAG,
                    "loadIcon: market bitmapInfo is invalid bitmapInfo!!!  pkgName:${itemInfoWithIcon.targetPackage} title:${itemInfoWithIcon.title}"
                )

                // Fall back to the icon blob stored in the recommend database
                val dbUtil = FolderRecommendDbUtil.sInstance
                val pkgName = mMarketRecommendAppInfo.mPkgName

                val iconBlob: ByteArray? = dbUtil.getBitmapData(context, pkgName)
                // An empty blob is treated the same as a missing one, so decoding is never tried
                // on zero bytes.
                if (iconBlob != null && iconBlob.isNotEmpty()) {
                    val li = LauncherIcons.obtain(context)
                    // use closes the LauncherIcons instance when the block ends, even if decoding
                    // throws.
                    li.use {
                        val bitmap = BitmapFactory.decodeByteArray(
                            iconBlob,
                            0,
                            iconBlob.size
                        )
                        // decodeByteArray returns null for data it cannot decode; bitmapInfo then
                        // stays LOW_RES_INFO.
                        if (bitmap != null) {
                            bitmapInfo = li.createIconBitmap(bitmap)
                        }
                    }
                    LogUtils.d(
                        TAG,
                        "loadIcon: from iconBlob  bitmapInfo:${bitmapInfo != BitmapInfo.LOW_RES_INFO}, bitmapInfo.icon:${bitmapInfo.icon != null}, pkgName:${itemInfoWithIcon.targetPackage} title:${itemInfoWithIcon.title}"
                    )
                } else {
                    LogUtils.d(
                        TAG,
                        "loadIcon: iconBlob = null!!! pkgName:${itemInfoWithIcon.targetPackage}"
                    )
                }
            }
        }

        return bitmapInfo
    }
}
