/*
 * Computes the launcher's card sizes and corner radii, serializes them to JSON with Gson and
 * writes the result to the secure setting "launcher_card_size_info". saveCardSizeInfo reads the
 * currently created Launcher and its device profile. It builds one CardSizeInfo per preset span
 * through calculateCardSizeInfo and wraps them with the radii and grid size. It stops without
 * writing when the launcher or profile is missing, when serialization fails or gives an empty
 * string, or when the stored string already matches.
 */
package com.android.launcher3.card.integration

import android.provider.Settings
import com.android.common.debug.DebugLog2
import com.android.common.util.IconUtils
import com.android.launcher.Launcher
import com.android.launcher3.Launcher.ACTIVITY_TRACKER
import com.android.launcher3.card.groupcard.GroupCardUtil
import com.google.gson.Gson
import com.oplus.basecommon.log.LogUtils

object CardSizeIntegrationHelper {
    private const val TAG = "CardSizeIntegrationHelper"

    /**
     * Each preset holds two span counts; calculateCardSizeInfo passes index 1 first and index 0
     * second, so TWO_PLUS_FOUR gives type "4x2".
     */
    private val ONE_PLUS_TWO = intArrayOf(1, 2)
    private val TWO_PLUS_TWO = intArrayOf(2, 2)
    private val TWO_PLUS_FOUR = intArrayOf(2, 4)
    private val FOUR_PLUS_FOUR = intArrayOf(4, 4)

    /**
     * 保存卡片尺寸信息到settings中。
     */
    @JvmStatic
    fun saveCardSizeInfo() {
        val launcher = ACTIVITY_TRACKER.createdActivity as Launcher?
        if (launcher == null) {
            LogUtils.i(TAG, "saveCardSizeInfo, launcher is null ")
            return
        }
        val deviceProfile = launcher.deviceProfile
        if (deviceProfile == null) {
            LogUtils.i(TAG, "saveCardSizeInfo, deviceProfile is null ")
            return
        }
        val numColumns = deviceProfile.mConfig.numColumns
        val numRows = deviceProfile.mConfig.numRows
        val radius = IconUtils.getBigFolderOrCardRadius(launcher, deviceProfile.icon().iconSizePx)
        val onePlusTwoRadius = IconUtils.getOnePlusTwoCardRadius(launcher, deviceProfile.icon().iconSizePx)
        val cardSizeInfoList = arrayListOf<CardSizeInfo>()
        // The order of this list fixes the order of entries in the serialized array.
        for (s in listOf<IntArray>(ONE_PLUS_TWO, TWO_PLUS_TWO, TWO_PLUS_FOUR, FOUR_PLUS_FOUR)) {
            val cardSize = calculateCardSizeInfo(s)
            cardSizeInfoList.add(cardSize)
        }
        val newLauncherCardSizeInfo =
            LauncherCardSizeInfo(radius, onePlusTwoRadius, cardSizeInfoList, numColumns, numRows)
        var newLauncherCardSizeInfoStr: String? = null
        try {
            newLauncherCardSizeInfoStr =
                Gson().toJson(newLauncherCardSizeInfo)
        } catch (e: Throwable) {
            DebugLog2.logThrowable("getLauncherCardSizeInfoStrByGson e:", TAG, e)
        }
        // A Gson failure leaves the string null, so this check also stops the write after an
        // exception.
        if (newLauncherCardSizeInfoStr.isNullOrEmpty()) {
            LogUtils.i(TAG, "saveCardSizeInfo, newLauncherCardSizeInfo is NullOrEmpty")
            return
        }
        val contentResolver = launcher.contentResolver
        val curLauncherCardSizeInfo = Settings.Secure.getString(contentResolver, "launcher_card_size_info")
        // Comparing with the stored value skips rewriting an identical setting.
        if (newLauncherCardSizeInfoStr == curLauncherCardSizeInfo) {
            LogUtils.i(TAG, "saveCardSizeInfo, newLauncherCardSizeInfo == curLauncherCardSizeInfo")
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,"saveCardSizeInfo newLauncherCardSizeInfo: $newLauncherCardSizeInfoStr curLauncherCardSizeInfo: $curLauncherCardSizeInfo")
        }
        Settings.Secure.putString(contentResolver, "launcher_card_size_info", newLauncherCardSizeInfoStr)
    }

    private fun calculateCardSizeInfo(cardSizeInfo: IntArray): CardSizeInfo {
        // For ONE_PLUS_TWO the type is "2x1", and calculateWidthAndHeight is called with (2, 1).
        val type = "" + cardSizeInfo[1] + "x" + cardSizeInfo[0]
        val widthAndHeight =
            GroupCardUtil.calculateWidthAndHeight(cardSizeInfo[1], cardSizeInfo[0])
        // Element 0 of the returned array is used as width and element 1 as height.
        return CardSizeInfo(type, widthAndHeight[0], widthAndHeight[1])
    }
}
