/*
 * Queues a card of the new type at an existing item's spot by passing the old item's container,
 * screen, cell and span to the launcher. A null newProviderName leaves the pending card's
 * component null.
 */
package com.android.launcher

import android.content.ComponentName
import com.android.launcher3.PendingAddItemInfo
import com.android.launcher3.model.data.ItemInfo
import com.oplus.basecommon.log.LogUtils

fun addPendingReplacementCard(
    oldCardInfo: ItemInfo, newCardType: Int,
    newProviderName: String?, launcher: Launcher
) {
    LogUtils.d("AppAdviceCheck", "replaceCard cardInfo:$oldCardInfo")
    val pendingCardInfo: PendingAddItemInfo =
        AppAdviceCheck.buildPendingCardInfo(newCardType)
    pendingCardInfo.componentName = newProviderName?.let { ComponentName.unflattenFromString(it) }
    launcher.addPendingItem(
        pendingCardInfo,
        oldCardInfo.container,
        oldCardInfo.screenId,
        intArrayOf(oldCardInfo.cellX, oldCardInfo.cellY),
        oldCardInfo.spanX, oldCardInfo.spanY
    )
}
