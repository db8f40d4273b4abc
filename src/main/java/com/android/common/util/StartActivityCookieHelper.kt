/*
 * Tracks the launcher item most recently used to start an app. When a launch cookie for that app's
 * package arrives, it decides whether the cookie's item id should be replaced by that item's id.
 * Two item slots are shared mutable state. The preferred slot is checked once, then moved into the
 * ordinary slot. The ordinary slot lasts until release clears it. Int.MIN_VALUE means no
 * replacement, and clearCardCache reads the same slots to decide whether a package's card state
 * must be cleared.
 */
package com.android.common.util

import android.content.ComponentName
import android.text.TextUtils
import com.android.launcher.Launcher
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.model.data.ItemInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.ObjectWrapper

object StartActivityCookieHelper {
    private const val TAG = "StartActivityCookieHelper"

    var mLastLaunchComponentFromDrawer: ComponentName? = null
    var mStartItemInfo: ItemInfo? = null
    var mWeightStartItemInfo: ItemInfo? = null

    /**
     * Returns the item's id when its component package equals packageName and its id differs from
     * both the cookie id and -1; otherwise returns Int.MIN_VALUE. E.g. item id 7, cookie 3 and the
     * same package give 7, while cookie 7 gives Int.MIN_VALUE.
     */
    private fun checkCookieUpdateByItemInfo(itemInfo: ItemInfo, mActivity: BaseQuickstepLauncher, launchCookieItemId: Int, packageName: String, userId: Int, needFindPage: Boolean): Int {
        if (checkPackageNameEqualsResult(itemInfo.targetComponent, packageName) && checkInfoIDResult(launchCookieItemId, itemInfo)) {
            LogUtils.i(TAG, "local item id is not same launchCookies, update cookie value and jump page, new id:" + itemInfo.id + " need find page: " + needFindPage)
            if (needFindPage) {
                findAppIconAndChangePageIfNeeded(mActivity, itemInfo.id, packageName, userId)
            }
            return itemInfo.id
        }
        return Int.MIN_VALUE
    }

    private fun checkInfoIDResult(launchCookieItemId: Int, itemInfo: ItemInfo?): Boolean {
        // A null item passes both tests and yields true; a non-null item passes only when its id
        // is neither the cookie id nor -1.
        return (itemInfo == null || itemInfo.id != launchCookieItemId) && (itemInfo == null || itemInfo.id != -1)
    }

    private fun checkPackageNameEqualsResult(componentName: ComponentName?, packageName: String): Boolean {
        if (componentName != null) {
            if (!TextUtils.isEmpty(componentName.packageName)) {
                return TextUtils.equals(componentName.packageName, packageName)
            }
            return false
        }
        return false
    }

    private fun findAppIconAndChangePageIfNeeded(mActivity: BaseQuickstepLauncher, id: Int, packageName: String, userId: Int) {
        val arrayList = ArrayList<Any?>()
        arrayList.add(ObjectWrapper.wrap(id))
    }

    /**
     * The preferred slot wins when set: it is checked once, then promoted into mStartItemInfo and
     * cleared, so the next call falls back to the promoted item. With both slots empty the result
     * is Int.MIN_VALUE.
     */
    fun checkCookieUpdateByPackageName(mActivity: BaseQuickstepLauncher, launchCookieItemId: Int, packageName: String, userId: Int, needFindPage: Boolean): Int {
        val weightStartItemInfo = mWeightStartItemInfo
        return if (weightStartItemInfo != null) {
            val checkCookieUpdateByItemInfo = checkCookieUpdateByItemInfo(weightStartItemInfo, mActivity, launchCookieItemId, packageName, userId, needFindPage)
            this.mStartItemInfo = weightStartItemInfo
            mWeightStartItemInfo = null
            checkCookieUpdateByItemInfo
        } else {
            val startItemInfo = mStartItemInfo
            if (startItemInfo != null) {
                checkCookieUpdateByItemInfo(startItemInfo, mActivity, launchCookieItemId, packageName, userId, needFindPage)
            } else {
                Int.MIN_VALUE
            }
        }
    }

    fun clearCardCache(mActivity: Launcher, packageName: String) {
        // Clears only when at least one item slot is set and the card helper reports that the
        // package was started from a card.
        if (!((mWeightStartItemInfo == null && mStartItemInfo == null) || !mActivity.startCardActivityHelper.isAppStartFromCard(packageName))) {
            LogUtils.d(TAG, "need clear card and jump page, packageName: $packageName")
            mActivity.clearCardStateByPackageName(packageName)
        }
    }

    /**
     * Resets all three shared fields so no later check reuses a stale item.
     */
    fun release() {
        this.mWeightStartItemInfo = null
        this.mStartItemInfo = null
        this.mLastLaunchComponentFromDrawer = null
    }
}
