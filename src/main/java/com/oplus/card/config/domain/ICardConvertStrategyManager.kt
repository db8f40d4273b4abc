/*
 * Declares hooks that map new card types back to old ones and convert existing atomic cards, with
 * register and unregister calls bound to a Context.
 */
package com.oplus.card.config.domain

import android.content.Context
import com.android.launcher3.card.LauncherCardInfo

interface ICardConvertStrategyManager {
    fun registerCardConvertStrategyCallback(context: Context)
    fun unregisterCardConvertStrategyCallback(context: Context)

    /**
     * 根据卡片新类型获取旧类型
     */
    fun getOldCardType(newCardType: Int): Int?

    /**
     * 若已存在则立即转换该原子卡
     */
    fun convertCardImmediatelyIfExists(originalCardInfo: LauncherCardInfo)
}
