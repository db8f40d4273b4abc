/*
 * Builds a pending card from the stored config for cardType and asks the launcher to place it,
 * starting from the first screen. screenId appears only in the log message, and
 * addCardFromFirstScreen chooses where the card goes.
 */
package com.android.launcher

import android.content.ComponentName
import com.android.launcher3.card.PendingAddCardInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.manager.domain.CardManager

/**
 * 从首屏开始添加卡片
 *
 * @param cardType 卡片类型
 * @param providerName 卡片对应的ProviderName注册名
 * @return boolean true:添加成功, false:卡片配置不存在或添加失败
 */
private fun tryAddCardFromFirstScreen(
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
        // A provider name without a slash makes unflattenFromString return null, so the pending
        // card then carries no component.
        pendingCardInfo.componentName = ComponentName.unflattenFromString(providerName)
        //寻找添加卡片的空闲位置
        val addOk: Boolean = launcher.addCardFromFirstScreen(pendingCardInfo, true)
        // Only a failed add is logged, and a success returns without logging.
        if (!addOk) LogUtils.d("AppAdviceCheck", "tryAddCardOnScreen addOk=$addOk")
        return addOk
    }
    return false
}
