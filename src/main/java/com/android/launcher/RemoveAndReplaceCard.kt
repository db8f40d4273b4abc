/*
 * Removes the old card's view and item from the launcher, then passes the old card's info, the new
 * type and the provider to AppAdviceCheck.replaceCard.
 */
package com.android.launcher

import android.view.View
import com.android.launcher3.card.LauncherCardInfo
import com.oplus.basecommon.log.LogUtils

private suspend fun removeAndReplaceCard(
    oldCardInfo: LauncherCardInfo,
    launcher: Launcher,
    oldView: View,
    newCardType: Int,
    newProviderName: String
) {
    LogUtils.d("AppAdviceCheck", "replaceCard removeCard cardInfo:$oldCardInfo")
    launcher.removeItem(oldView, oldCardInfo, true)
    AppAdviceCheck.replaceCard(launcher, oldCardInfo, newCardType, newProviderName)
}
