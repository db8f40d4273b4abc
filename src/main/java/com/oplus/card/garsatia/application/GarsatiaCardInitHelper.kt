/*
 * Configures and starts the injected card service at launcher startup and decides how the instant
 * engine gets warmed up. init builds a Configuration that enables four card categories, standard
 * mode, the standard seedling engine and SmartEngineHelper as launch interceptor. It also opts
 * into seedling plugin pre-init unless this is an export build or the lite card feature is on,
 * then passes the configuration to the service. The instant engine is then loaded directly, or,
 * when UiConfig.isSuzukiO() holds, on a background pool only if the database shows a card on the
 * desktop.
 */
package com.oplus.card.garsatia.application

import android.content.Context

import com.android.common.config.FeatureOption
import com.android.common.util.LightOsCardFeatureUtil
import com.android.launcher.UiConfig
import com.android.launcher3.LauncherAppState
import com.android.launcher3.card.LauncherCardUtil
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.card.di.GlobalDI
import com.oplus.card.helper.SmartEngineHelper

import kotlin.jvm.JvmStatic

import garsatia.app.bean.CardCategory
import garsatia.app.bean.Configuration
import garsatia.app.bean.Mode
import garsatia.app.seedling.SeedingEngineType
import garsatia.app.seedling.SeedlingConfiguration

/**
 * @description 初始化pantanal
 */
object GarsatiaCardInitHelper {
    private const val TAG = "GarsatiaCardInitHelper"

    /**
     * 桌面上有卡片时预加载instant引擎
     */
    private fun preInitInstantSdkIfCardOnDesktop(ctx: Context) {
        // getInstanceNoCreate does not create launcher state from this background thread; if none
        // exists yet, this run does nothing.
        val appState = LauncherAppState.getInstanceNoCreate()
        if (appState == null) {
            LogUtils.w(TAG, "skip preInitInstantSdkIfNeed: LauncherAppState is null")
            return
        }

        if (LauncherCardUtil.hasCardOnDesktopFromDb(ctx)) {
            // The database query may take time, so a replaced LauncherAppState makes the result
            // stale, and the engine is not loaded.
            if (LauncherAppState.getInstanceNoCreate() !== appState) {
                LogUtils.w(TAG, "skip preInitInstantSdkIfNeed: LauncherAppState changed")
                return
            }

            LogUtils.d(TAG, "need pre init instant sdk")
            // Errors are caught and logged here so they stay inside the pool task.
            try {
                garsatiaCardService.loadInstantEngine()
            } catch (e: Throwable) {
                LogUtils.e(TAG, "loadInstantEngine failed", e)
            }
        } else {
            LogUtils.d(TAG, "no need pre init instant sdk")
        }
    }


    /**
     * init Garsatia for card
     */
    @JvmStatic
    fun init(context: Context) {
        // The service receives the application context rather than the caller's context.
        val newContext = context.applicationContext
        val supportCards = listOf(CardCategory.APP, CardCategory.INSTANT, CardCategory.SEEDLING, CardCategory.GROUP_CARD)
        val mode = Mode.STANDARD
        val confBuilder = Configuration.Builder()
            .enableV2Callback(true)
            .enableInstantCardView(true)
            .entrance(2)
            .setMode(mode)
            .supportedCardCategory(supportCards)
            .seedlingConfiguration(SeedlingConfiguration(SeedingEngineType.Standard))
            .launchInterceptor(SmartEngineHelper)
            .supportInterruptLoadingSeedlingCard(SUPPORT_INTERRUPT_LOADING_SEEDLING_CARD)
            .supportUseServiceDecisionFromPlugin(true)
        // The pre-init flag is only ever set to true; when skipped, the builder's own default
        // applies.
        if (shouldNotPreInitSeedlIngPlugin()) {
            LogUtils.d(TAG, "no need pre init seedling plugin")
        } else {
            confBuilder.shouldPreInitSeedlingPlugin(true)
        }

        garsatiaCardService.init(newContext, confBuilder.build())
        // On this path, loading is deferred and conditional. Otherwise it runs synchronously on
        // the calling thread without a try/catch, so its exceptions reach init's caller.
        if (UiConfig.isSuzukiO()) {
            preInitInstantSdkIfNeed(newContext)
        } else {
            garsatiaCardService.loadInstantEngine()
        }
    }

    private fun preInitInstantSdkIfNeed(ctx: Context) {
        // init returns before the desktop check runs.
        Executors.THREAD_POOL_EXECUTOR.execute { preInitInstantSdkIfCardOnDesktop(ctx) }
    }


    /**
     * 外销版本或lite卡片特性开启时不预初始化seedling插件
     */
    @JvmStatic
    fun shouldNotPreInitSeedlIngPlugin(): Boolean {
        // Returns true for export builds or when the lite card feature is enabled.
        return FeatureOption.isExp || LightOsCardFeatureUtil.isLiteCardFeatureEnabled()
    }

    private const val SUPPORT_INTERRUPT_LOADING_SEEDLING_CARD = true
    /**
     * Resolved through GlobalDI's delegate; init and the background task both use it.
     */
    private val garsatiaCardService: IGarsatiaCardService by GlobalDI.injectSingle<IGarsatiaCardService>()

}
