/*
 * Declares the card framework operations the launcher uses, so an implementation can be supplied
 * through GlobalDI, where GarsatiaCardInitHelper injects it. Callers run init with a Configuration
 * before loadInstantEngine. Beyond setup, it covers config and convert-strategy callback
 * registration, card creation, restart callbacks and interrupting card loading.
 */
package com.oplus.card.garsatia.application

import android.content.Context
import android.os.Bundle

import com.android.launcher3.card.LauncherCardInfo
import com.oplus.card.manager.restart.GarsatiaCardRestartManager

import garsatia.app.Card
import garsatia.app.bean.CardConfigCallback
import garsatia.app.bean.Configuration
import garsatia.content.CardConvertStrategyObserver
import garsatia.decision.IServiceDecision

/**
 * @description 给pantanal提供可实例化的能力
 */
interface IGarsatiaCardService {

    fun getInstantCardEngineVersion(): Long

    fun getServiceDecision(): IServiceDecision?

    fun init(context: Context, configuration: Configuration)

    fun loadInstantEngine()

    /**
     * Accepts null as the callback.
     */
    fun setCardRestartCallBack(cardRestartCallBack: GarsatiaCardRestartManager.CardRestartCallBack?)

    /**
     * Meant to be paired with unregisterCardConfigCallback using the same callback instance.
     */
    fun registerCardConfigCallback(context: Context, cb: CardConfigCallback)

    fun unregisterCardConfigCallback(context: Context, cb: CardConfigCallback)

    /**
     * The result is nullable, so callers must handle the case where no card is returned.
     */
    fun createCard(context: Context, cardInfo: LauncherCardInfo, bundle: Bundle, isGroupCard: Boolean): Card?

    fun notifyInterruptLoadingCard(enableInterrupt: Boolean)

    /**
     * Results arrive through the callback as a map from strategy id to flag, not as a return
     * value.
     */
    fun queryCardConvertStrategyStatus(context: Context, strategyIds: List<String>, callback: (Map<String,Boolean> )->Unit)

    fun registerCardConvertStrategyCallback(context: Context, observer: CardConvertStrategyObserver)

    fun unregisterCardConvertStrategyCallback(context: Context, observer: CardConvertStrategyObserver)

}
