/*
 * Adds the advice card once card configs are loaded. If none are loaded yet, it waits five seconds
 * and checks once more. If there are still none, it clears AppAdviceCheck.isWorking instead of
 * adding the card.
 */
package com.android.launcher

import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.CardManager
import kotlinx.coroutines.delay

private suspend fun tryAddAppAdviceCardWhenReady(launcher: Launcher, debug: Boolean) {
    //卡片配置还未加载时，等待后再检查
    if (CardManager.getInstance().getCardConfigMapSize() <= 0) {
        delay(5000L)
    }
    //判断添加卡片需要满足的条件
    val cardSize: Int = CardManager.getInstance().getCardConfigMapSize()
    LogUtils.d("AppAdviceCheck", "tryAddAppAdviceCard cardSize=$cardSize")
    if (cardSize > 0) {
        AppAdviceCheck.tryAddAdviceCard(launcher, debug)
    } else {
        AppAdviceCheck.isWorking = false
    }
}
