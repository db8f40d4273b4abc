/*
 * Defines the card-config queries and callback registration used by the launcher and the card
 * shop. Lists passed to shop callbacks and returned per service are shop-filtered, while
 * registered change callbacks get whole lists.
 */
package com.oplus.card.config.domain

import android.content.Context
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.config.domain.model.OperatingRecommendInfo

interface ICardConfigInfoManager {

    fun isCardConfigListInit(): Boolean
    /**
     * Separates having some config from having a complete config list.
     */
    fun isCardConfigListInitFull(): Boolean

    /**
     * 以原子卡type为key，对应的CardConfigInfo为value
     */
    fun getCardConfigMapSize(): Int

    /**
     * Returns null when no config exists for the type.
     */
    fun getCardConfig(type: Int): CardConfigInfo?

    /**
     * 根据服务ID，获取对应卡片配置（已按卡片商店规则过滤）
     */
    fun getCardConfigInfoList(serviceId: String): List<CardConfigInfo>

    /**
     * 获取卡片商店使用的卡片配置列表
     * @param cb 接收过滤后的卡片配置列表
     */
    fun getAllConfigListForShop(cb: (MutableList<CardConfigInfo>) -> Unit)

    /**
     * channelType selects how serviceId and size are matched to a config.
     */
    fun getSeedCardConfig(serviceId: String, channelType: Int, size: Int): CardConfigInfo?

    /**
     * 获取运营推荐配置列表
     */
    fun getOperatingRecommendForShop(cb: (MutableList<OperatingRecommendInfo>) -> Unit)

    /**
     * Change callbacks receive the unfiltered config list on every accepted update.
     */
    fun registerCardConfigCallback(cb: (MutableList<CardConfigInfo>) -> Unit)
    fun unregisterCardConfigCallback(cb: (MutableList<CardConfigInfo>) -> Unit)
    fun registerServiceProxyCardCallback(context: Context)
    fun unRegisterServiceProxyCardCallback(context: Context)

    /**
     * 获取主屏 groupId 对应的卡片数量
     */
    fun getCardCountByGroupId(groupId: Int): Int

    /**
     * 初始化拉取配置; a manager with no config server to ask does nothing.
     */
    fun initPullConfig() {}
}
