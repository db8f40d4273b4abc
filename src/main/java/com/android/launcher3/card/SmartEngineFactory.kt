/*
 * Chooses and builds the SmartEngine that renders a card. createEngine looks at the runtime type
 * of info. For a LauncherCardInfo, it reads the card's category from CardManager's config through
 * getCategory and sends it to the quick-app, normal or seed builder. For a CardConfigInfo, it
 * always builds a seed engine and derives the LauncherCardInfo from that config. The result is
 * null when no branch produces an engine.
 */
package com.android.launcher3.card

import android.content.Context
import android.view.View
import com.android.common.debug.LogUtils
import com.android.launcher3.card.seed.SeedCardEngine
import com.android.launcher3.card.seed.SeedParams
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.helper.NormalSmartEngine
import com.oplus.card.helper.QuickAppSmartEngine
import com.oplus.card.helper.SmartEngine
import com.oplus.card.helper.SmartEngineHelper
import com.oplus.card.manager.domain.CardManager
import kotlin.jvm.JvmStatic

object SmartEngineFactory {
	private const val TAG = "SmartEngineFactory"

	@JvmStatic
    fun createEngine(
        context: Context,
        info: Any,
        listener: Any?,
        param: SeedParams?,
        callback: Function2<View?, Int, Unit>
    ): SmartEngine? {

        // Stays null for category 0 (no config), for category 100 without config, for negative
        // categories and for an info of any other type.
        var engine: SmartEngine? = null
        if (info is LauncherCardInfo) {
            val info = info as LauncherCardInfo
            val category = getCategory(info.mCardType)
            LogUtils.d(TAG, "createEngine, category = $category")
            // Category 1 gives a quick-app engine, 2 a normal engine and 100 a seed engine.
            // Category 5 falls to the else branch and gives a normal engine, while 0 gives null.
            when (category) { 
                1 -> {
                    engine = createQuickAppCardEngine(context, info, param, callback)
                }
                2 -> {
                    engine = createNormalCardEngine(info, callback, listener)
                }
                100 -> {
                    // The seed builder needs the config itself, which it uses to build default
                    // SeedParams, so it is fetched again here and the case is skipped if it is
                    // absent.
                    val configInfo = CardManager.getInstance().getCardConfigInfo(info.mCardType)
                    if (configInfo != null) {
                        engine = createSeedCardEngine(context, configInfo, param, callback, info)
                    }
                }
                else -> {
                    // Any other positive category is treated as a normal card. getCategory returns
                    // 0 when the card type has no config, so such cards get no engine.
                    if (category > 0) {
                        engine = createNormalCardEngine(info, callback, listener)
                    }
                }
            }
        } else if (info is CardConfigInfo) {
            val info = info as CardConfigInfo
            engine = createSeedCardEngine(context, info, param, callback, LauncherCardInfo.newFromCardConfigInfo(info))
        }
        return engine
    }

    private fun createNormalCardEngine(
        cardInfo: LauncherCardInfo,
        mCallback: Function2<View?, Int, Unit>,
        listener: Any?
    ): NormalSmartEngine {
        // listener must implement CardErrorCallback. The cast is a plain cast, so a null or any
        // other type throws here.
        val cardCallback = listener as SmartEngineHelper.CardErrorCallback
        return NormalSmartEngine(cardInfo, mCallback, cardCallback)
    }

    private fun createQuickAppCardEngine(
        context: Context,
        cardInfo: LauncherCardInfo,
        param: SeedParams?,
        mCallback: Function2<View?, Int, Unit>
    ): QuickAppSmartEngine {
        return QuickAppSmartEngine(context, cardInfo, param, mCallback)
    }

    private fun createSeedCardEngine(
        context: Context,
        configInfo: CardConfigInfo,
        param: SeedParams?,
        mCallback: Function2<View?, Int, Unit>,
        cardInfo: LauncherCardInfo
    ): SeedCardEngine {
        // Params passed in by the caller win. Only when they are null are defaults built from the
        // config.
        val realParam = param ?: SeedParams(configInfo)
        return SeedCardEngine(context, realParam, cardInfo, mCallback)
    }

    @JvmStatic
    fun getCategory(cardType: Int): Int {
        val configInfo = CardManager.getInstance().getCardConfigInfo(cardType)
        // Yields 0 when CardManager has no config for the card type.
        return configInfo?.category ?: 0
    }
}
