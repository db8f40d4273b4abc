/*
 * Describes a config service proxy that is asked to load initial config and pushes config and
 * recommendation changes to registered callbacks.
 */
package com.oplus.card.config.domain

import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.config.domain.model.OperatingRecommendInfo

interface IConfigServiceProxy {
    fun requestInitConfig()
    fun registerCardConfigCallback(cb: Callback)
    fun unregisterCardConfigCallback(cb: Callback)

    /**
     * Configs and operating recommendations arrive through separate methods.
     */
    interface Callback {
        fun onCardConfigChange(cardConfigInfoList: MutableList<CardConfigInfo>)
        fun onOperatingRecommendChange(operatingRecommendInfoList: List<OperatingRecommendInfo>)
    }
}
