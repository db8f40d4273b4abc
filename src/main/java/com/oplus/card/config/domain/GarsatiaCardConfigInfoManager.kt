/*
 * Keeps the latest card configs pushed through the injected Garsatia service callback and answers
 * launcher and shop queries from them. A push is accepted only when it is non-empty and differs
 * from the stored raw list. On acceptance the raw list is replaced, the per-type map is rebuilt,
 * the init flags are set and a diff is logged in the background. Registered callbacks then get the
 * unfiltered list, the seed map is rebuilt, the shop-filtered list goes to LauncherCardHost on the
 * UI helper executor, and waiting shop callbacks are answered once. Query methods only read these
 * maps.
 */
package com.oplus.card.config.domain

import android.content.Context
import android.util.Log
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.card.LauncherCardHost
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.config.domain.model.OperatingRecommendInfo
import com.oplus.card.config.domain.model.toCardConfigInfo
import com.oplus.card.di.GlobalDI
import com.oplus.card.manager.domain.CardManager
import com.oplus.card.garsatia.application.IGarsatiaCardService
import com.oplus.card.util.LogD
import java.lang.ref.WeakReference
import garsatia.app.bean.CardConfigCallback
import garsatia.app.bean.CardConfigsData

/**
 * Holds the latest card configs pushed by the Garsatia service and fans them out to launcher and
 * shop callbacks.
 */
class GarsatiaCardConfigInfoManager : ICardConfigInfoManager {

    companion object {
        private const val TAG = "GarsatiaCardConfigInfoManager"
    }

    private val garsatiaCardService: IGarsatiaCardService by GlobalDI.injectSingle<IGarsatiaCardService>()

    /**
     * Keyed by card type; when several configs share a type, associateBy keeps the last one.
     */
    var cardConfigMap: Map<Int, CardConfigInfo> = emptyMap()

    /**
     * Keyed by "serviceId#size", e.g. service "abc" at size 2 maps to "abc#2"; later entries
     * overwrite earlier ones with the same key.
     */
    private var seedCardConfigMap: Map<String, CardConfigInfo> = emptyMap()

    private var cardConfigListInit = false
    /**
     * Any push whose status is not 2 marks the list as full.
     */
    private var cardConfigListInitFull = false

    private val callbackList = mutableListOf<(MutableList<CardConfigInfo>) -> Unit>()
    /**
     * Held weakly, so a callback that has been collected is skipped without being invoked; the
     * list is emptied after the first notification.
     */
    private val pendingCardConfigCB = mutableListOf<WeakReference<(MutableList<CardConfigInfo>) -> Unit>>()

    /**
     * The raw last accepted list, unfiltered by checkCardEnable; it is used for change detection
     * and group counts.
     */
    private val cardConfigInfoList = ArrayList<garsatia.app.bean.CardConfigInfo>()

    /**
     * Category 100 is excluded only while seedling cards are disabled; every other config passes.
     */
    private fun checkCardEnable(config: CardConfigInfo): Boolean {
        // 100: 种子卡分类
        return !(AppFeatureUtils.isSeedlingCardDisabled
                && config.category == 100)
    }

    /**
     * Registered callbacks get the unfiltered list, while LauncherCardHost and pending shop
     * callbacks get the shop-filtered result.
     */
    private fun notifyCardConfigChange() {
        val cardConfigInfoList = cardConfigMap.values.toMutableList()
        for (callback in callbackList) {
            callback(cardConfigInfoList)
        }
        val newSeedCardConfigMap = mutableMapOf<String, CardConfigInfo>()
        cardConfigInfoList.forEach {
            newSeedCardConfigMap[createSeedCardMapKey(it.serviceId, it.size)] = it
        }
        seedCardConfigMap = newSeedCardConfigMap

        val result = filterCardConfigForShop(cardConfigInfoList)
        LogD.log("onCardConfigChange seed card list.size: ${seedCardConfigMap.size}, result.size:${result.size}")

        OplusExecutors.UI_HELPER_EXECUTOR.execute {
            LauncherCardHost.getInstance().updateCardName(result)
        }

        if (pendingCardConfigCB.isNotEmpty()) {
            pendingCardConfigCB.forEach { it.get()?.invoke(result) }
            pendingCardConfigCB.clear()
        }
    }

    private fun createSeedCardMapKey(serviceId: String, size: Int) = "$serviceId#$size"

    private fun onCardConfigChange(cardConfigsInfo: CardConfigsData) {
        LogUtils.i(TAG, "onCardConfigChange cardConfigsData:$cardConfigsInfo")
        val cardConfigInfoListNew = cardConfigsInfo.cardConfigList
        // An empty push is ignored, so the previous state is kept and no callback fires; an equal
        // list is also ignored.
        if (cardConfigInfoListNew.isNotEmpty() && this.cardConfigInfoList != cardConfigInfoListNew) {
            // The old list is copied before clearing so the background diff can still compare
            // against it.
            val oldCardConfigInfoList = ArrayList<garsatia.app.bean.CardConfigInfo>()
            oldCardConfigInfoList.addAll(this.cardConfigInfoList)
            this.cardConfigInfoList.clear()
            this.cardConfigInfoList.addAll(cardConfigInfoListNew)
            // The map is filtered by checkCardEnable, but the raw list stored above is not.
            cardConfigMap = cardConfigInfoListNew
                .filter { checkCardEnable(it.toCardConfigInfo())}
                .associateBy({ it.type },
                { it.toCardConfigInfo() }
            )
            cardConfigListInit = true
            cardConfigListInitFull = cardConfigsInfo.cardConfigStatus != 2
            // 在后台线程输出新增、删除及全部卡片配置
            OplusExecutors.BACKGROUND_EXECUTOR.execute {
                val logContent = StringBuilder()
                logContent.append(
                    "onCardConfigChange cardConfigInfoList.size--:${cardConfigInfoListNew.size}, cardConfigMap.size---:${cardConfigMap.size}"
                )

                // Added and removed entries are worked out with equals, using the copies captured
                // before the swap.
                val addInfo = ArrayList<garsatia.app.bean.CardConfigInfo>()
                addInfo.addAll(cardConfigInfoListNew)
                addInfo.removeAll(oldCardConfigInfoList)
                for (add in addInfo) {
                    logContent.append("\n+card info:$add")
                }

                oldCardConfigInfoList.removeAll(cardConfigInfoListNew)
                for (del in oldCardConfigInfoList) {
                    logContent.append("\n-card info:$del")
                }

                logContent.append("\n${"—".repeat(10)}all${"—".repeat(10)}")
                for (info in cardConfigInfoListNew) {
                    logContent.append("\n.card info:$info")
                }

                LogUtils.dRealtime(TAG, "card/card_config_list", logContent.toString())
            }
            notifyCardConfigChange()
        }
    }

    /**
     * Keeps configs that are not dynamic, sit in a launcher display area and have bit value 2 of
     * reservedFlag clear, e.g. reservedFlag 3 is dropped and 1 is kept.
     */
    fun filterCardConfigForShop(list: List<CardConfigInfo>): MutableList<CardConfigInfo> {
        val result =
            list.filter {
                !it.dynamic && CardManager.getInstance()
                    .isLauncherCardDisplayArea(it.displayArea) && ((it.reservedFlag and 2) == 0)
            }.filter {  checkCardEnable(it)}
        return result.toMutableList()
    }

    override fun registerServiceProxyCardCallback(context: Context) {
        LogUtils.d(TAG, "registerServiceProxyCardCallback: ")
        garsatiaCardService.registerCardConfigCallback(context, cardConfigCallback)
    }

    override fun unRegisterServiceProxyCardCallback(context: Context) {
        LogUtils.d(TAG, "unRegisterServiceProxyCardCallback:")
        garsatiaCardService.unregisterCardConfigCallback(context, cardConfigCallback)
    }

    override fun isCardConfigListInit() = cardConfigListInit

    override fun isCardConfigListInitFull() = cardConfigListInitFull

    override fun getAllConfigListForShop(cb: (MutableList<CardConfigInfo>) -> Unit) {
        // Before the first accepted push the callback waits, held only weakly, until
        // notifyCardConfigChange answers it.
        if (cardConfigListInit) {
            cb(filterCardConfigForShop(cardConfigMap.values.toMutableList()))
        } else {
            pendingCardConfigCB.add(WeakReference(cb))
        }
    }

    override fun getSeedCardConfig(serviceId: String, channelType: Int, size: Int): CardConfigInfo? {
        return when (channelType) {
            2 -> {
                // serviceId must be decimal integer text for toInt to parse. The size is written
                // onto the map's own entry, so later readers of that type see this size.
                val cardConfig = cardConfigMap[serviceId.toInt()]
                cardConfig?.size = size
                LogUtils.d(TAG, "getSeedCardConfig NEW_SERVICE_CHANNEL: $cardConfig")
                cardConfig
            }

            1 -> {
                seedCardConfigMap[createSeedCardMapKey(serviceId, size)]
            }

            else -> {
                Log.e(TAG, "getSeedCardConfig: error for channel type Illegal")
                seedCardConfigMap[createSeedCardMapKey(serviceId, size)]
            }
        }
    }

    override fun getCardConfigMapSize() =  cardConfigMap.size

    override fun getCardConfig(type: Int)  =  cardConfigMap[type]

    override fun getCardConfigInfoList(serviceId: String) =
        filterCardConfigForShop(cardConfigMap.filter { (serviceId == "").not() && it.value.serviceId == serviceId }.values.toMutableList())

    /**
     * Counts from the raw list, so the shop's dynamic check and checkCardEnable do not apply, but
     * the note to-do policy does.
     */
    override fun getCardCountByGroupId(groupId: Int): Int {
        var count = 0
        for (info in this.cardConfigInfoList) {
            if (info.groupId == groupId &&
                CardManager.getInstance().isLauncherCardDisplayArea(info.displayArea)
                && ((info.reservedFlag and 2) == 0)
                && !CardConfigInfoSpecialPolicy.checkCardConfigDisabledForLauncher(info)
            ) {
                count++
            }
        }
        return count
    }

    /**
     * Does nothing, so the callback is never invoked.
     */
    override fun getOperatingRecommendForShop(cb: (MutableList<OperatingRecommendInfo>) -> Unit) {
    }

    override fun registerCardConfigCallback(cb: (MutableList<CardConfigInfo>) -> Unit) {
        // A callback that is already present is not added again. A new one gets the current
        // unfiltered list at once if a push has already been accepted.
        if (!callbackList.contains(cb)) {
            callbackList.add(cb)
            if (cardConfigListInit) {
                cb(cardConfigMap.values.toMutableList())
            }
        }
    }

    override fun unregisterCardConfigCallback(cb: (MutableList<CardConfigInfo>) -> Unit) {
        callbackList.remove(cb)
    }

    /**
     * Routes every service push into onCardConfigChange.
     */
    private val cardConfigCallback = CardConfigCallback {
        cardConfigsData ->
        this.onCardConfigChange(cardConfigsData)
    }
}
