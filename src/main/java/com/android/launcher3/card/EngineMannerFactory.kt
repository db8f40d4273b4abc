/*
 * Chooses the engine for a card from its category. The category comes from CardManager's config,
 * or from the card info itself when there is no config. Category 1 gets an instant engine, 100 a
 * seed engine, and 2 or any other positive value a smart engine; zero or a negative value gives
 * null. A CardConfigInfo always gets a seed engine, and any other type of info gets null.
 */
package com.android.launcher3.card

import android.content.Context

import com.android.launcher3.card.seed.SeedEngineManner
import com.android.launcher3.card.seed.SeedParams
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.helper.EngineManner
import com.oplus.card.helper.InstantEngineManner
import com.oplus.card.helper.SmartEngineManner
import com.oplus.card.manager.domain.CardManager

object EngineMannerFactory {
    private const val TAG = "EngineMannerFactory"

    @JvmStatic
    fun createEngineManner(context: Context, info: Any, seedParams: SeedParams): EngineManner? {
        var engineMannerBase: EngineManner? = null
        when (info) {
            is LauncherCardInfo -> {
                val cardInfo = info
                var category = getCategory(cardInfo.mCardType)
                // The value -1 means CardManager has no config for this type, so the category
                // stored on the card info is used instead.
                if (category == -1) {
                    category = cardInfo.mCategory
                }
                LogUtils.usDebug(TAG, "createEngine," + "mCardType=" + cardInfo.mCardType +
                        ", category = " + category + ", seedParams=" + seedParams)
                when (category) {
                    // quick app card
                    1 -> {
                        engineMannerBase = createQuickAppCardEngine(
                            context, cardInfo, seedParams as SeedParams)
                    }

                    2 -> {
                        engineMannerBase = createNormalCardEngine(cardInfo)
                    }

                    // seed card
                    100 -> {
                        engineMannerBase = createSeedCardEngine(
                            context, seedParams as SeedParams, cardInfo
                        )
                    }

                    else -> {
                        // Example: category 5 ends up here and gets a SmartEngineManner, while 0
                        // or -3 leaves the result null.
                        if (category > 0)
                            engineMannerBase = createNormalCardEngine(cardInfo)
                    }
                }
            }

            is CardConfigInfo -> {
                val configInfo = info
                // The config is converted to a LauncherCardInfo first and gets a seed engine
                // whatever its category.
                val cardInfo = LauncherCardInfo.newFromCardConfigInfo(configInfo)
                engineMannerBase = createSeedCardEngine(
                    context, seedParams as SeedParams, cardInfo
                )
            }
        }

        return engineMannerBase
    }

    private fun createNormalCardEngine(cardInfo: LauncherCardInfo): SmartEngineManner {
        return SmartEngineManner(cardInfo)
    }

    private fun createQuickAppCardEngine(
        context: Context,
        cardInfo: LauncherCardInfo,
        seedParams: SeedParams
    ): InstantEngineManner {
        return InstantEngineManner(context, cardInfo, seedParams)
    }

    private fun createSeedCardEngine(
        context: Context,
        seedParams: SeedParams,
        itemInfo: LauncherCardInfo
    ): SeedEngineManner {
        return SeedEngineManner(context, seedParams, itemInfo)
    }

    /**
     * Returns -1 when CardManager has no config for the card type.
     */
    @JvmStatic
    fun getCategory(cardType: Int): Int {
        val cardConfig = CardManager.instance.getCardConfigInfo(cardType)
        return cardConfig?.category ?: -1
    }

}
