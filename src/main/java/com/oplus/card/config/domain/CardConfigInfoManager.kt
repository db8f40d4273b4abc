/*
 * Caches the card configurations and operating recommendations that the config service proxy
 * pushes, and passes them to UI-thread consumers. After initPullConfig and a permitted
 * registerCardCallback, the proxy calls onCardConfigChange and onOperatingRecommendChange. Each of
 * these replaces the cached data, sets its init flag, and serves both lasting subscribers and
 * one-shot requests that were queued before data arrived. Shop queries filter the cache by display
 * area, dynamic flag, reserved bit and showing types, while lookups by type or by service id and
 * size read the maps directly.
 */
package com.oplus.card.config.domain

import androidx.annotation.UiThread
import androidx.annotation.VisibleForTesting

import com.android.common.debug.LogUtils
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.card.CardPermissionManager
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.config.domain.model.OperatingRecommendInfo
import com.oplus.card.di.GlobalDI
import com.oplus.card.manager.domain.CardManager
import com.oplus.card.util.LogD
import com.oplus.util.OplusExecutors

import java.lang.ref.WeakReference

class CardConfigInfoManager : ICardConfigInfoManager, IConfigServiceProxy.Callback {
    private val configServiceProxy: IConfigServiceProxy by GlobalDI.injectSingle()
    private val cardTypeRepository: ICardTypeRepository by GlobalDI.injectSingle()

    /** 订阅配置回调  */
    private val callbackList = mutableListOf<(List<CardConfigInfo>) -> Unit>()

    /** 全部的原子服务卡配置存放Map  */
    private var cardConfigMap = mapOf<Int, CardConfigInfo>()

    /** 全部的种子卡配置存放Map  */
    private var seedCardConfigMap = mapOf<String, CardConfigInfo>()

    /** 运营卡列表  */
    private val operatingRecommendList = ArrayList<OperatingRecommendInfo>()

    /** 是否已经初始化  */
    private var cardConfigListInit: Boolean = false
    private var operatingRecommendInit: Boolean = false
    /**
     * One-shot requests made before the first push are held weakly so a dropped caller is not kept
     * alive, then invoked once and cleared.
     */
    private val pendingCardConfigCB = mutableListOf<WeakReference<(List<CardConfigInfo>) -> Unit>>()
    private val pendingOperatingRecommendCB = mutableListOf<WeakReference<(List<OperatingRecommendInfo>) -> Unit>>()

    @UiThread
    override fun getCardConfig(type: Int): CardConfigInfo? = cardConfigMap[type]

    override fun getCardConfigMapSize(): Int = cardConfigMap.size

    @UiThread
    override fun registerCardConfigCallback(cb: (List<CardConfigInfo>) -> Unit) {
        // The same lambda instance registered twice is ignored, so it is notified only once per
        // change.
        if (callbackList.contains(cb)) {
            return
        }
        callbackList.add(cb)
        //检查是否已经有配置了
        if (cardConfigListInit) {
            // A subscriber that registers after the first push gets the current list at once
            // instead of waiting for the next change.
            cb(cardConfigMap.values.toList())
        }
    }

    @UiThread
    override fun unregisterCardConfigCallback(cb: (List<CardConfigInfo>) -> Unit) {
        callbackList.remove(cb)
    }

    /**
     * 获取全部已经配置好的原子服务卡（不是最终的界面轮播列表），用于在编辑界面进行展示
     * @param cb
     */
    @UiThread
    override fun getAllConfigListForShop(cb: (List<CardConfigInfo>) -> Unit) {
        if (cardConfigListInit) {
            cb(filterCardConfigForShop(cardConfigMap.values.toList()))
        } else {
            // This stays queued until notifyCardConfigChange runs, and if the referent is
            // collected first the request is dropped silently.
            pendingCardConfigCB.add(WeakReference(cb))
        }
    }

    @UiThread
    override fun getOperatingRecommendForShop(cb: (List<OperatingRecommendInfo>) -> Unit) {
        if (operatingRecommendInit) {
            cb(filterOperatingRecommendForShop(operatingRecommendList))
        } else {
            pendingOperatingRecommendCB.add(WeakReference(cb))
        }
    }

    @VisibleForTesting
    fun filterOperatingRecommendForShop(list: List<OperatingRecommendInfo>): List<OperatingRecommendInfo> {
        // invisible卡片按照缓存的累先过滤
        val showingTypes = cardTypeRepository.showingTypes
        val operatingRecommendFilteredList = mutableListOf<OperatingRecommendInfo>()
        for (operatingRecommendInfo in list) {
            // Only recommendations whose type is not already showing are kept: with showingTypes
            // {3}, a list of types 3 and 5 yields only 5.
            if (operatingRecommendInfo.type !in showingTypes) {
                operatingRecommendFilteredList.add(operatingRecommendInfo)
            }
        }
        return operatingRecommendFilteredList
    }

    @VisibleForTesting
    fun filterCardConfigForShop(list: List<CardConfigInfo>): List<CardConfigInfo> {
        val cardConfigFilteredList = mutableListOf<CardConfigInfo>()
        list.forEach { cardConfigInfo ->
            if (cardConfigInfo.dynamic ||
                !CardManager.getInstance().isLauncherCardDisplayArea(cardConfigInfo.displayArea)) {
                return@forEach
            }
            // 保留位 0x2 被置位的卡片不在编辑界面展示
            if (cardConfigInfo.reservedFlag and 2 != 0) {
                // For example, reservedFlag 6 (binary 110) is skipped here, while 5 (binary 101)
                // is kept.
                return@forEach
            }
            cardConfigFilteredList.add(cardConfigInfo)
        }
        // A second pass drops seedling-category cards when that feature is disabled, which changes
        // nothing for lists taken from cardConfigMap because onCardConfigChange already applied
        // the same check.
        return mutableListOf<CardConfigInfo>().apply {
            cardConfigFilteredList.forEach {
                if (checkCardEnable(it)) {
                    this.add(it)
                }
            }
        }
    }

    /**
     * 获取界面展示的种子卡配置
     * @param serviceId String
     * @param size Int
     * @return CardConfigInfo?
     */
    override fun getSeedCardConfig(serviceId: String, size: Int): CardConfigInfo? =
        seedCardConfigMap[createSeedCardMapKey(serviceId, size)]

    /**
     * The id and size are joined with '#', so ("weather", 2) gives "weather#2", and
     * getSeedCardConfig and notifyCardConfigChange both depend on this form.
     */
    private fun createSeedCardMapKey(serviceId: String, size: Int) =
        "$serviceId#$size"

    /**
     * 初始化拉取配置
     */
    override fun initPullConfig() {
        configServiceProxy.requestInitConfig()
    }

    override fun registerServiceProxyCardCallback() {
        registerCardCallback()
    }

    /**
     * 主动请求获取服务卡配置
     */
    fun registerCardCallback() {
        // Without the card permission the proxy callback is not registered, so no config push
        // arrives and pending shop requests stay queued.
        if (CardPermissionManager.getInstance().isPermissionAllowed()) {
            configServiceProxy.registerCardConfigCallback(this)
        } else {
            LogD.log("CardConfigInfoManager no permission")
        }
    }

    override fun unRegisterServiceProxyCardCallback() {
        configServiceProxy.unregisterCardConfigCallback(this)
    }

    override fun isCardConfigListInit() = cardConfigListInit

    @UiThread
    @VisibleForTesting
    override fun onCardConfigChange(list: MutableList<CardConfigInfo>) {
        val cardConfigFilterDisableList = list.filter {
            checkCardEnable(it)
        }
        // associateBy keeps the last entry for each type, so duplicate types in the pushed list
        // collapse to one card.
        cardConfigMap = cardConfigFilterDisableList.associateBy { it.type }
        // This is set before notifying, so later registerCardConfigCallback and
        // getAllConfigListForShop calls answer straight from the cache.
        cardConfigListInit = true
        // Per-card logging runs on a background executor so that a long list does not delay the
        // notification on the UI thread.
        OplusExecutors.BACKGROUND_EXECUTOR.execute {
            LogD.fileLog("onCardConfigChange list.size--:${list.size}, cardConfigMap size =${cardConfigMap.size}")
            list.forEach {
                if (LogUtils.isLogOpen()) {
                    // 打印完整服务卡配置
                    LogD.log("onCardConfigChange card info:$it")
                }
            }
        }

        notifyCardConfigChange()
    }

    @UiThread
    @VisibleForTesting
    override fun onOperatingRecommendChange(list: MutableList<OperatingRecommendInfo>) {
        operatingRecommendList.clear()
        operatingRecommendList.addAll(list)
        operatingRecommendInit = true
        LogD.log("onOperatingRecommendChange:${list.size}")

        // On this non-null list the check acts as isEmpty, so the filtering is skipped when no
        // request is waiting.
        if (!pendingOperatingRecommendCB.isNullOrEmpty()) {
            val operatingRecommendForShop = filterOperatingRecommendForShop(operatingRecommendList)
            pendingOperatingRecommendCB.forEach {
                // A collected referent is skipped, and the whole queue is cleared afterward, so
                // each waiting caller is served at most once.
                it.get()?.invoke(operatingRecommendForShop) ?: return@forEach
            }
            pendingOperatingRecommendCB.clear()
        }
    }

    /**
     * Lasting subscribers run first, then the seed map is rebuilt, then pending shop requests are
     * served, so a subscriber reading seed configs inside its callback still sees the previous
     * seed map.
     */
    private fun notifyCardConfigChange() {
        val cardList = cardConfigMap.values.toList()
        // 通知原子卡更新
        callbackList.forEach {
            it.invoke(cardList)
        }
        // 通知种子卡更新
        seedCardConfigMap =
            cardList.associateBy { createSeedCardMapKey(it.serviceId, it.size) }

        LogD.log("onCardConfigChange seed card list.size: ${seedCardConfigMap.values.size}")

        // 获取原子服务卡回调
        if (!pendingCardConfigCB.isNullOrEmpty()) {
            val cardConfigForShop = filterCardConfigForShop(cardList)
            pendingCardConfigCB.forEach {
                it.get()?.invoke(cardConfigForShop) ?: return@forEach
            }
            pendingCardConfigCB.clear()
        }
    }

    private fun checkCardEnable(cardConfigInfo: CardConfigInfo): Boolean {
        // This returns false only when the seedling-card feature is disabled and the category is
        // 100, so a category-100 card still passes while the feature is enabled.
        return AppFeatureUtils.isSeedlingCardDisabled.not() || 100 != cardConfigInfo.category
    }

}
