/*
 * Holds one app recommendation from the store interface and turns it into launcher data. parseJson
 * fills the four store strings through the no-arg constructor, and the other fields keep their
 * defaults until assigned. toContentValues flattens the fields, plus the icon bitmap when one is
 * present, into a database row. makeWorkspaceItem wraps the same instance in a WorkspaceItemInfo
 * that keeps a reference back to it.
 */
package com.android.launcher.folder.download.bean

import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent

import com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_APPLICATION
import com.android.launcher3.icons.BitmapInfo
import com.android.launcher3.icons.GraphicsUtils
import com.android.launcher3.model.data.WorkspaceItemFactory
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.oplus.basecommon.log.LogUtils

import org.json.JSONException
import org.json.JSONObject

data class MarketRecommendAppInfo(
    // 商店接口返回字段
    // 返回应用名称
    var mAppName: String,
    // 返回应用包名
    var mPkgName: String,
    // 返回应用图标url
    var mIconUri: String,
    // 返回应用跳转链接
    var mJumpUrl: String,

    // 存入数据库字段
    // 该app是否已安装
    var mDownloaded: Boolean = false,
    // 该app的bitmap
    var mBitmapInfo: BitmapInfo = BitmapInfo.LOW_RES_INFO,
    // 商店返回的该app的recommendid
    var mRecommendId: Int = -1,
    var mLauncherMode: Int = -1,

    var mReqId: String = "",
    // 表示该推荐安装是否可见
    var mStatus: Int = MARKETINFO_STATUS_VISIBLE,

) : WorkspaceItemFactory {

    /**
     * Used by parseJson: all four strings start empty and the other fields take their declared
     * defaults, so status is visible and both ids are -1.
     */
    constructor() : this("", "", "", "", false, BitmapInfo.LOW_RES_INFO)

    /**
     * Builds an application item owned by the current process user, whose intent component pairs
     * mPkgName with a fixed class-name string. The item stores this object itself, so later
     * changes to this instance show through it. The context argument is not read.
     */
    override fun makeWorkspaceItem(context: Context?): WorkspaceItemInfo {
        val intent = Intent().setComponent(ComponentName(mPkgName, "MarketRecommendAppClassName"))
        val si = WorkspaceItemInfo()
        si.itemType = ITEM_TYPE_APPLICATION
        si.title = mAppName
        si.user = android.os.Process.myUserHandle()
        si.status = 536870912
        si.intent = intent
        si.mMarketRecommendAppInfo = this
        LogUtils.d(TAG, "makeWorkspaceItem: mWorkspaceItemInfo = $si")
        return si
    }

    fun toContentValues(): ContentValues {
        val values = ContentValues(CONTENTVALUESSIZE)
        values.put(KEY_APP_NAME, this.mAppName)
        values.put(KEY_PKG_NAME, this.mPkgName)
        // The icon column is written only when the bitmap info carries an icon; otherwise the row
        // has no icon key at all.
        val icon = this.mBitmapInfo.icon
        if (icon != null) {
            val bitmap = icon
            val data = GraphicsUtils.flattenBitmap(bitmap)
            values.put("icon", data)
        }
        values.put(KEY_ICON_URI, this.mIconUri)
        values.put(KEY_JUMP_URL, this.mJumpUrl)
        values.put(KEY_RECOMMENDID, this.mRecommendId)
        values.put("launchermode", this.mLauncherMode)
        values.put("reqid", this.mReqId)
        values.put("status", this.mStatus)
        return values
    }

    companion object {
        private const val TAG = "MarketRecommendAppInfo"

        private const val KEY_APP_NAME = "appName"
        private const val KEY_PKG_NAME = "pkgName"
        private const val KEY_ICON_URI = "iconUri"
        private const val KEY_JUMP_URL = "jumpUrl"
        private const val KEY_RECOMMENDID = "recommendId"
        private const val KEY_LAUNCHERMODE = "launcherMode"
        private const val MSG_NOT_RETURN_MARKET = "&goback=1"
        private const val CONTENTVALUESSIZE = 5

        const val MARKETINFO_STATUS_INVISIBLE = 0
        const val MARKETINFO_STATUS_VISIBLE = 1


        /**
         * Each of the four keys is required, so a missing key makes getString throw JSONException.
         * The jump URL gets MSG_NOT_RETURN_MARKET appended, so "x" is stored as "x&goback=1".
         */
        @Throws(JSONException::class)
        fun parseJson(json: JSONObject): MarketRecommendAppInfo {
            val bean = MarketRecommendAppInfo()
            bean.mAppName = json.getString(KEY_APP_NAME)
            bean.mPkgName = json.getString(KEY_PKG_NAME)
            bean.mIconUri = json.getString(KEY_ICON_URI)
            bean.mJumpUrl = json.getString(KEY_JUMP_URL) + MSG_NOT_RETURN_MARKET
            return bean
        }
    }

    /**
     * Lists every constructor field by its property name.
     */
    override fun toString(): String {
        return "MarketRecommendAppInfo(mAppName='$mAppName', mPkgName='$mPkgName', mIconUri='$mIconUri'," +
                " mJumpUrl='$mJumpUrl', mDownloaded=$mDownloaded, mBitmapInfo=$mBitmapInfo, mRecommendId=$mRecommendId," +
                " mLauncherMode=$mLauncherMode, mReqId='$mReqId', mStatus=$mStatus)"
    }


}
