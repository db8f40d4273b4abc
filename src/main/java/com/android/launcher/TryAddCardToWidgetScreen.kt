/*
 * Uses the same config lookup and pending-card setup as the first-screen variant, but sends the
 * card to the given screenId through addWidgetFromToggleItemOps. It returns false when no config
 * exists for cardType and otherwise returns whatever the launcher reports.
 */
package com.android.launcher

import android.content.ComponentName
import com.android.launcher3.card.PendingAddCardInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.manager.domain.CardManager

private fun tryAddCardToWidgetScreen(
    cardType: Int,
    screenId: Int,
    providerName: String?,
    launcher: Launcher
): Boolean {
    val cardInfo: CardConfigInfo? = CardManager.getInstance().getCardConfigInfo(cardType)
    if (cardInfo != null) {
        //初始化卡片尺寸
        cardInfo.initSpans()
        LogUtils.d(
            "AppAdviceCheck",
            "tryAddCardOnScreen add card($cardType) to workspace addScreen = $screenId"
        )
        val pendingCardInfo: PendingAddCardInfo =
            PendingAddCardInfo(
                cardInfo,
                -105
            )
        // A provider name without a slash gives a null component here as well.
        pendingCardInfo.componentName = ComponentName.unflattenFromString(providerName)
        val addOk: Boolean = launcher.addWidgetFromToggleItemOps(
            pendingCardInfo, screenId, false, true
        )
        // Only failures are logged, and the message reuses the tryAddCardOnScreen label.
        if (!addOk) LogUtils.d("AppAdviceCheck", "tryAddCardOnScreen addOk=$addOk")
        return addOk
    }
    return false
}
