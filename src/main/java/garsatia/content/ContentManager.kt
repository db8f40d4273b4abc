/*
 * Declares the card content contract for one entrance. It covers fluid cloud queries and updates,
 * card style lookups by type or by service, and listeners for card config changes and card convert
 * strategy changes. Each register method has a matching unregister method.
 */
package garsatia.content

import android.os.Bundle
import android.os.RemoteException

import garsatia.app.bean.CardConfigCallback
import garsatia.app.bean.CardConfigInfo
import garsatia.app.bean.Entrance
import garsatia.decision.FluidCloudInfo

/**
 * 卡片内容管理
 */
interface ContentManager {
    /**
     * 查询流体云
     * @param serviceId 卡片服务ID
     */
    fun queryFluidCloud(serviceId: String): FluidCloudInfo?


    /**
     * 批量查询流体云
     * @param serviceIds 卡片服务ID列表
     */
    fun queryFluidClouds(serviceIds: List<String>): List<FluidCloudInfo>?


    /**
     * 更新流体云配置
     * @param serviceId 卡片服务ID
     * @param closeEntry 1入口关闭
     * @param serviceSwitch 0关闭卡片 1开启卡片
     * @updateFluidCloud closeEntry,serviceSwitch 需要有一个不为空
     */
    @Throws(RemoteException::class)
    fun updateFluidCloud(serviceId: String, closeEntry: Int?, serviceSwitch: Int?): Long

    /**
     * 根据当前API接口携带的Style类型查询对应的卡片样式
     * @param cardType 当SDK所提供的样式
     */
    fun getCardConfig(cardType: Int): CardConfigInfo?

    /**
     * 查询服务下所有样式
     * @param serviceId 卡片服务ID
     */
    fun getCardConfigsByServiceId(serviceId: String): List<CardConfigInfo>?

    /**
     * 批量查询服务所有样式
     * @param serviceIds 卡片服务ID列表
     */
    fun queryCardConfigsByServiceIds(serviceIds: List<String>): Map<String, List<CardConfigInfo>>?

    /**
     * 移除本地卡片配置缓存
     */
    fun destroy() {}


    /**
     * Receives the changed card config list. To stop updates, pass the same callback to
     * unregisterCardConfigCallback.
     */
    fun registerCardConfigCallback(cb: (configs: List<CardConfigInfo>) -> Unit)

    fun unregisterCardConfigCallback(cb: (configs: List<CardConfigInfo>) -> Unit)

    /**
     * This variant takes a CardConfigCallback object instead of a lambda. It also takes an Int
     * routeFlag and a nullable extras map, and the same values go to the V2 unregister call.
     */
    fun registerCardConfigCallbackV2(
        callback: CardConfigCallback,
        routeFlag: Int,
        extrasMap: Map<String, Any>?
    )

    fun unregisterCardConfigCallbackV2(
        callback: CardConfigCallback,
        routeFlag: Int,
        extrasMap: Map<String, Any>?
    )

    /**
     * 根据入口增/查/删卡片转换策略
     *  @param entrance 入口
     *  @param params 业务参数
     */
    fun registerCardConvertStrategyCallback(
        entrance: Entrance? = null,
        params: Bundle? = null,
        observer: CardConvertStrategyObserver
    )

    /**
     * When no entrance is given, the default null is passed to the implementation.
     */
    fun unregisterCardConvertStrategyCallback(entrance: Entrance? = null)

    /**
     * Takes an Int entrance type rather than an Entrance. It returns nothing, unlike
     * queryCardConvertStrategyStatus, which delivers its result through a callback.
     */
    fun queryCardConvertStrategy(entranceType: Int, params: Bundle? = null)

    /**
     * The String-to-Boolean map is handed to callback instead of returned, so the result can
     * arrive after this call ends.
     */
    fun queryCardConvertStrategyStatus(
        strategyIds: List<String>,
        bundle: Bundle? = null,
        callback: (Map<String, Boolean>) -> Unit
    )
}
