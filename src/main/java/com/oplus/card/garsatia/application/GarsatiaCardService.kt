/*
 * Creates launcher cards through a GarsatiaClient and acts as that client's engine-init callback.
 * init creates the client. The INSTANT and SEEDLING onSuccess callbacks set the readiness flags
 * that the card factories and callback registrations check. Single cards are created at once. A
 * group card may instead be deferred to a background job, kept in the shared companion field
 * delayJob, which later attaches the card to GroupCardView.attachedInstance. Whether that happens
 * depends on sGroupCardPluginStatus, set from outside through setGroupCardStatus, and on seedling
 * engine readiness.
 */
package com.oplus.card.garsatia.application

import android.content.Context
import android.os.Bundle
import android.os.Debug
import com.android.launcher.Launcher
import com.android.launcher3.card.CardBlurHandlerImpl
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.groupcard.GroupCardView
import com.android.launcher3.card.utils.CardCacheCleaner
import com.android.launcher3.stack.utils.StackIndicatorHelper
import com.android.launcher3.stack.utils.StackUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.android.common.util.UserUtils
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.manager.domain.CardManager
import com.oplus.card.manager.restart.GarsatiaCardRestartManager
import dc.PantaSdkInitCallBack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import garsatia.app.Card
import garsatia.app.bean.CardConfigCallback
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.bean.PantaCardEngineType
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.app.instant.engine.InstantAppCardClient
import garsatia.client.GarsatiaClient
import garsatia.content.CardConvertStrategyObserver
import garsatia.decision.IServiceDecision
import java.util.concurrent.CancellationException

/**
 * Implements MainScope through delegation, so the class is itself a CoroutineScope on the main
 * dispatcher. The deferred group-card jobs do not use that scope; they run on separate IO scopes.
 */
class GarsatiaCardService : IGarsatiaCardService, PantaSdkInitCallBack, CoroutineScope by MainScope() {
    /**
     * Holds an observer that could not be registered yet, because the instant engine was not ready
     * or the user was locked. onSuccess(INSTANT) retries registering it.
     */
    private var mCardConvertStrategyObserver: CardConvertStrategyObserver? = null
    private var mCardRestartCallBack: GarsatiaCardRestartManager.CardRestartCallBack? = null
    /**
     * Set only by onSuccess(INSTANT); never reset to false here.
     */
    private var mInstantEngineInit = false
    /**
     * Set only by onSuccess(SEEDLING). It decides whether a group card can be created immediately
     * or must wait.
     */
    private var mSeedlingEngineInit = false
    private var garsatiaClient: GarsatiaClient? = null
    /**
     * Stays null until onSuccess(SEEDLING) copies it from the client.
     */
    private var serviceDecision: IServiceDecision? = null

    private fun checkInitFirst() {
        LogUtils.d(TAG, "check init first")
    }

    override fun init(context: Context, configuration: Configuration) {
        LogUtils.d(TAG, "init:")
        // The label is needed because inside apply, this refers to the client; the service is
        // passed so that the client's engine results come back through onSuccess, onFailed and
        // onNewPluginFound.
        garsatiaClient = GarsatiaClient().apply { init(context, configuration, this@GarsatiaCardService) }
    }

    /**
     * Returns null when no card can be built yet; a group card may still appear later through the
     * deferred job.
     */
    override fun createCard(context: Context, cardInfo: LauncherCardInfo, bundle: Bundle, isGroupCard: Boolean): Card? {
        return if (isGroupCard) createGroupCard(cardInfo, context, bundle) else createSingleCard(cardInfo, context, bundle)
    }

    /**
     * Writes stack layout values into the caller's extras bundle before deciding, by plugin
     * status, to create now, create later, or return null. A status other than the three known
     * values creates nothing and starts no job.
     */
    private fun createGroupCard(
        cardInfo: LauncherCardInfo,
        context: Context,
        extras: Bundle
    ): IGroupCard? {
        val groupCardInfo: GroupCardInfo? = cardInfo.groupCardInfo
        if (groupCardInfo == null) {
            LogUtils.d(TAG, "createGroupCard: groupCardInfo is null")
            return null
        }
        // Mutates the caller's LauncherCardInfo as a side effect of building a group card.
        cardInfo.mDragFromAssistant = false
        LogUtils.d(TAG, "createGroupCard groupCardInfo = $groupCardInfo")
        // The border width, indicator margin and width, and the Breeno stack flag travel to the
        // group card through extras.
        val stackIndicatorHelper: StackIndicatorHelper.Companion = StackIndicatorHelper.Companion
        extras.putInt("groupCardBgBorderWidth", stackIndicatorHelper.getStackBgBorderWidth())
        extras.putInt("indicatorMarginStart", stackIndicatorHelper.getIndicatorMarginStart())
        extras.putInt("indicatorWidth", stackIndicatorHelper.getIndicatorWidth())
        extras.putBoolean("breeno_support_stack_open", StackUtils.Func.isSupportBreenoStackOpen())
        try {
            LogUtils.d(
                TAG,
                StringBuilder().apply {
                    append("createGroupCard:")
                    append("sGroupCardPluginStatus:")
                    append(sGroupCardPluginStatus)
                    append(", mSeedlingEngineInit:")
                    append(mSeedlingEngineInit)
                }.toString()
            )
            // Status 0: the plugin is still loading, so the card is built later. The method
            // returns null and the card reaches the view through reCreateGroupCard.
            if (sGroupCardPluginStatus == GROUPCARD_PLUGIN_DEFAULT) {
                // Not started here; onSuccess starts it once the seedling engine is ready
                delayJob = CoroutineScope(Dispatchers.IO).launch(
                    start = CoroutineStart.LAZY
                ) { reCreateGroupCard(context, groupCardInfo, extras, cardInfo) }
            } else if (sGroupCardPluginStatus == GROUPCARD_PLUGIN_SUCCESS) {
                // Both the plugin and the seedling engine are ready. An IGroupCard already held by
                // the attached GroupCardView is reused, so only a missing card makes the client
                // build a new one.
                if (mSeedlingEngineInit) {
                    delayJob = null
                    val iGroupCard: IGroupCard? =
                        GroupCardView.attachedInstance?.cardModel?.cardModel?.card as? IGroupCard
                            ?: garsatiaClient?.createGroupCard(context, groupCardInfo, extras)
                    LogUtils.i(
                        TAG,
                        StringBuilder().apply {
                            append("createGroupCard ")
                            append("GROUPCARD_PLUGIN_SUCCESS ")
                            append("garsatiaClient = ")
                            append(garsatiaClient)
                            append(", iGroupCard = ")
                            append(iGroupCard)
                        }.toString()
                    )
                    return iGroupCard
                }
                // Plugin ready but engine not yet ready: this job starts at once, not lazily. It
                // then waits in reCreateGroupCard and returns null to the caller for now.
                delayJob = CoroutineScope(Dispatchers.IO).launch {
                    reCreateGroupCard(context, groupCardInfo, extras, cardInfo)
                }
            } else if (sGroupCardPluginStatus == GROUPCARD_PLUGIN_FAIL) {
                // Status 2: the card is built directly by the client, without checking seedling
                // engine readiness.
                delayJob = null
                val iGroupCard2: IGroupCard? =
                    garsatiaClient?.createGroupCard(context, groupCardInfo, extras)
                LogUtils.i(
                    TAG,
                    StringBuilder().apply {
                        append("createGroupCard ")
                        append("GROUPCARD_PLUGIN_FAIL ")
                        append("garsatiaClient = ")
                        append(garsatiaClient)
                        append(", iGroupCard = ")
                        append(iGroupCard2)
                    }.toString()
                )
                return iGroupCard2
            }
        } catch (th: Throwable) {
            // Ignored; falls through to the delayJob log below
        }
        // Reached whenever a card was deferred, when an exception was thrown above, or when the
        // status matched none of the branches.
        LogUtils.d(TAG, "createGroupCard:delayJob:$delayJob")
        return null
    }

    // Waits for the group card plugin and the seedling engine, then attaches the group card
    private suspend fun reCreateGroupCard(
        context: Context,
        groupCardInfo: GroupCardInfo,
        extras: Bundle,
        cardInfo: LauncherCardInfo
    ) {
        // This volatile flag tells onSuccess that the job body has already begun, so onSuccess
        // cancels it instead of starting it.
        mDelayJogLaunching = true
        LogUtils.d(TAG, "createGroupCard delayJob:isActive:$isActive, mLaunchIng:$mDelayJogLaunching")
        // Because the class is a CoroutineScope, isActive here reads the service's MainScope, not
        // the IO job running this code.
        if (!isActive) {
            LogUtils.d(TAG, "createGroupCard else isActive:$isActive")
            mDelayJogLaunching = false
            return
        }
        LogUtils.i(
            TAG,
            "createGroupCard delayJob doing status:$sGroupCardPluginStatus, mSeedlingEngineInit:$mSeedlingEngineInit"
        )
        // Waits at most twice for 2000 ms. With status 0 and the engine not ready, the card is
        // attached about 4000 ms after the job starts; the flags are checked once each and are not
        // polled again.
        try {
            if (sGroupCardPluginStatus == GROUPCARD_PLUGIN_DEFAULT) {
                delay(GROUPSDK_PLUGIN_DELAY_TIME)
                LogUtils.i(TAG, "createGroupCard delayJob doing groupcard plugin init end 2000")
            }
            if (!mSeedlingEngineInit) {
                delay(GROUPSDK_PLUGIN_DELAY_TIME)
                LogUtils.i(TAG, "createGroupCard delayJob doing seedling engine init end 2000")
            }
        } catch (e: Exception) {
            // A cancellation during delay arrives here as an exception, is logged, and execution
            // continues to the attach step.
            LogUtils.e(TAG, "createGroupCard delayJob doing end Exception:${e.message}")
        }
        // Attaches only when the view holds no card yet, so the immediate path and the deferred
        // path never both install one.
        if (GroupCardView.attachedInstance?.cardModel?.cardModel?.card == null) {
            // The card is assigned on the IO thread. Only cardModel.create() is posted to the main
            // executor.
            GroupCardView.attachedInstance?.cardModel?.cardModel?.card =
                garsatiaClient?.createGroupCard(context, groupCardInfo, extras)
            Executors.MAIN_EXECUTOR.execute {
                GroupCardView.attachedInstance?.cardModel?.create()
            }
            // Registers the new card with the cache cleaner under the launcher host id from
            // cardInfo.
            CardCacheCleaner.register(GroupCardView.attachedInstance?.cardModel?.cardModel?.card, cardInfo.mHostId)
            GroupCardView.attachedInstance?.initSceneAbout()
        }
        LogUtils.i(
            TAG,
            "createGroupCard delayJob doing set card, GroupCardView.attachedInstance = " +
                GroupCardView.attachedInstance +
                "GroupCardView.attachedInstance.cardModel = " + GroupCardView.attachedInstance?.cardModel +
                "GroupCardView.attachedInstance.cardModel.cardModel = " +
                GroupCardView.attachedInstance?.cardModel?.cardModel +
                "GroupCardView.attachedInstance.cardModel.cardModel.card = " +
                GroupCardView.attachedInstance?.cardModel?.cardModel?.card +
                "garsatiaClient = " + garsatiaClient
        )
        // Cleared at the end, so a later onSuccess starts rather than cancels any remaining job.
        mDelayJogLaunching = false
    }

    /**
     * Resolves the card type's config, then converts the card info into a CardViewInfo for the
     * client. Returns null if there is no client or creation throws.
     */
    private fun createSingleCard(
        cardInfo: LauncherCardInfo,
        context: Context,
        extras: Bundle
    ): Card? {
        // A missing config or empty serviceId is only logged; creation still continues with the
        // card info as it stands.
        val cardConfigInfo: CardConfigInfo? = CardManager.Companion.getInstance().getCardConfigInfo(cardInfo.mCardType)
        if (cardConfigInfo == null) {
            LogUtils.i(TAG, "createSingleCard, cardConfigInfo is null")
        } else {
            LogUtils.d(TAG, "createSingleCard, cardConfigInfo $cardConfigInfo")
            if (cardConfigInfo.serviceId.isNullOrEmpty()) {
                LogUtils.i(TAG, "createSingleCard, serviceId is null")
            } else {
                // Copies the serviceId into the card info and persists it. The database write is
                // skipped while the toggle bar is being arranged or the card is inflating during a
                // morph.
                cardInfo.mServiceId = cardConfigInfo.serviceId
                cardInfo.mIsIgnoreCheckOccupied = true
                (com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?)?.let { launcher ->
                    if (!launcher.inToggleBarArrangeState() && !cardInfo.mIsInflateWhenMorphing) {
                        launcher.modelWriter?.updateItemInDatabase(cardInfo, false)
                    }
                }
            }
        }
        LogUtils.d(TAG, "createCard: cardInfo = $cardInfo")
        val selectedServiceInfo = cardInfo.seedParams?.selectedServiceInfo
        // The selected service from seedParams may be null; toCardViewInfo receives it as is,
        // along with a fresh blur handler.
        val selectedServiceInfoConvert: CardViewInfo =
            cardInfo.toCardViewInfo(selectedServiceInfo, CardBlurHandlerImpl())
        LogUtils.d(TAG, "createCard: cardViewInfo = $selectedServiceInfoConvert")
        return try {
            val garsatiaClient: GarsatiaClient? = garsatiaClient
            garsatiaClient?.createCard2(context, selectedServiceInfoConvert, extras)
        } catch (th: Throwable) {
            null
        }
    }

    /**
     * Returns -1 until init has created the client; after that, the engine client reports the
     * version.
     */
    override fun getInstantCardEngineVersion(): Long {
        return if (garsatiaClient != null) InstantAppCardClient.getCardEngineVersion() else -1L
    }

    /**
     * Returns null until onSuccess(SEEDLING) has run. Before that, each call only logs, including
     * two caller frames when debug logging is enabled.
     */
    override fun getServiceDecision(): IServiceDecision? {
        if (serviceDecision == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    StringBuilder().apply {
                        append("getServiceDecision: callers: ")
                        append(Debug.getCallers(2))
                    }.toString()
                )
            }
            checkInitFirst()
        }
        return this.serviceDecision
    }

    /**
     * The service is passed again as the callback, so the instant engine's result also arrives in
     * onSuccess or onFailed.
     */
    override fun loadInstantEngine() {
        garsatiaClient?.loadInstantEngine(this)
    }

    override fun notifyInterruptLoadingCard(enableInterrupt: Boolean) {
        LogUtils.d(
            TAG,
            StringBuilder().apply {
                append("notifyInterruptLoadingCard, enableInterrupt: ")
                append(enableInterrupt)
            }.toString()
        )
        garsatiaClient?.notifyInterruptLoadingCard(enableInterrupt)
    }

    override fun onFailed(engineType: PantaCardEngineType, errorCode: Int, errorMsg: String) {
        LogUtils.e(
            TAG,
            StringBuilder().apply {
                append("onFailed ")
                append("engineType:")
                append(engineType)
                append(", errorCode:")
                append(errorCode)
                append(", errorMsg:")
                append(errorMsg)
            }.toString()
        )
    }

    override fun onNewPluginFound(status: Int, pluginType: Int, extraMap: Map<String, Any>?) {
        LogUtils.i(TAG, StringBuilder().apply {
            append("onNewPluginFound ")
            append("status:")
            append(status)
            append(", pluginType:")
            append(pluginType)
            append(" extraMap:")
            append(extraMap)
        }.toString())
        // Forwards plugin discovery to the restart manager's callback when one has been set;
        // otherwise only logs.
        mCardRestartCallBack?.onNewPluginFound(status, pluginType, extraMap)
    }

    override fun onNewSeedlingPluginFound(status: Int, pluginType: Int, pluginVersion: Int, timeMillis: Long) {
    }

    /**
     * Reacts only to INSTANT and SEEDLING; other engine types are only logged.
     */
    override fun onSuccess(engineType: PantaCardEngineType) {
        LogUtils.i(
            TAG,
            StringBuilder().apply {
                append("onSuccess ")
                append("engineType:")
                append(engineType)
                append(", delayJob:")
                append(delayJob)
                append(", isActive:")
                append(delayJob?.isActive)
                append(", mDelayJogLaunching:")
                append(mDelayJogLaunching)
            }.toString()
        )
        if (engineType == PantaCardEngineType.INSTANT) {
            // On instant readiness, a stored observer is registered again using the launcher's
            // application context. If the user is still locked, it stays stored.
            this.mInstantEngineInit = true
            (com.android.launcher3.Launcher.ACTIVITY_TRACKER.createdActivity as Launcher?)?.applicationContext?.let {
                mCardConvertStrategyObserver?.let { observer ->
                    registerCardConvertStrategyCallback(it, observer)
                }
            }
        }
        if (engineType == PantaCardEngineType.SEEDLING) {
            this.mSeedlingEngineInit = true
            // serviceDecision becomes available to getServiceDecision only from this point.
            this.serviceDecision = garsatiaClient?.serviceDecision
            delayJob?.let {
                // If the job body has already begun, it is cancelled. Calling start() on a
                // cancelled job has no effect, so start() only launches a lazy job that has not
                // yet begun.
                if (mDelayJogLaunching) {
                    it.cancel(CancellationException("seedling engine init onSuccess"))
                }
                it.start()
            }
        }
    }

    override fun queryCardConvertStrategyStatus(
        context: Context,
        strategyIds: List<String>,
        callback: (Map<String, Boolean>) -> Unit
    ) {
        // Errors from the content manager are logged. The callback is not invoked when an error
        // occurs or when there is no client.
        runCatching {
            garsatiaClient?.getContentManager(context.applicationContext)
                ?.queryCardConvertStrategyStatus(strategyIds, null, callback)
        }.onFailure {
            LogUtils.e(TAG, "queryCardConvertConfigStrategyStatus, exception: ${it.message}")
        }
    }

    /**
     * Registers only when the user is unlocked; otherwise the callback is dropped without being
     * stored. The application context is captured before posting work to the UI helper executor.
     */
    override fun registerCardConfigCallback(context: Context, cb: CardConfigCallback) {
        val isUserUnlocked = UserUtils.isUserUnlocked(context)
        val applicationContext = context.applicationContext
        LogUtils.d(
            TAG,
            StringBuilder().apply {
                append("registerCardConfigCallback: isUserUnlocked = ")
                append(isUserUnlocked)
            }.toString()
        )
        if (isUserUnlocked) {
            OplusExecutors.UI_HELPER_EXECUTOR.execute {
                registerCardConfigCallbackOnUi(applicationContext, cb)
            }
        }
    }

    private fun registerCardConfigCallbackOnUi(context: Context?, cb: CardConfigCallback) {
        runCatching {
            garsatiaClient?.getContentManager(context)?.registerCardConfigCallbackV2(cb, 1, null)
        }.onFailure {
            LogUtils.e(TAG, "registerCardConfigCallback, exception: ${it.message}")
        }
    }

    /**
     * Registers immediately only if the instant engine is ready and the user is unlocked.
     * Otherwise the observer is kept until onSuccess(INSTANT); a newer observer replaces an older
     * stored one.
     */
    override fun registerCardConvertStrategyCallback(context: Context, observer: CardConvertStrategyObserver) {
        val isUserUnlocked = UserUtils.isUserUnlocked(context)
        LogUtils.d(
            TAG,
            "registerCardConvertStrategyCallback: isUserUnlocked = $isUserUnlocked, mInstantEngineInit:$mInstantEngineInit"
        )
        if (this.mInstantEngineInit && isUserUnlocked) {
            // Clears the stored observer so that a later onSuccess(INSTANT) does not register it a
            // second time.
            this.mCardConvertStrategyObserver = null
            OplusExecutors.UI_HELPER_EXECUTOR.execute {
                registerCardConvertStrategyCallbackOnUi(observer, context)
            }
        } else {
            this.mCardConvertStrategyObserver = observer
        }
    }

    private fun registerCardConvertStrategyCallbackOnUi(
        observer: CardConvertStrategyObserver,
        context: Context
    ) {
        runCatching {
            LogUtils.i(
                TAG,
                "registerCardConvertStrategyCallback:garsatiaClient:$garsatiaClient, $observer"
            )
            garsatiaClient?.getContentManager(context.applicationContext)
                ?.registerCardConvertStrategyCallback(null, null, observer)
        }.onFailure {
            LogUtils.e(TAG, "registerCardConvertStrategyCallback, exception: ${it.message}")
        }
    }

    /**
     * May be set to null, which silences onNewPluginFound forwarding.
     */
    override fun setCardRestartCallBack(cardRestartCallBack: GarsatiaCardRestartManager.CardRestartCallBack?) {
        mCardRestartCallBack = cardRestartCallBack
    }

    /**
     * Like registration, unregistration happens only when the user is unlocked.
     */
    override fun unregisterCardConfigCallback(context: Context, cb: CardConfigCallback) {
        val isUserUnlocked = UserUtils.isUserUnlocked(context)
        val applicationContext = context.applicationContext
        LogUtils.d(
            TAG,
            StringBuilder().apply {
                append("unregisterCardConfigCallback: isUserUnlocked = ")
                append(isUserUnlocked)
            }.toString()
        )
        if (isUserUnlocked) {
            OplusExecutors.UI_HELPER_EXECUTOR.execute {
                unregisterCardConfigCallbackOnUi(applicationContext, cb)
            }
        }
    }

    private fun unregisterCardConfigCallbackOnUi(context: Context?, cb: CardConfigCallback) {
        runCatching {
            garsatiaClient?.getContentManager(context)?.unregisterCardConfigCallbackV2(cb, 1, null)
        }.onFailure {
            LogUtils.e(TAG, "unregisterCardConfigCallback, exception: ${it.message}")
        }
    }

    override fun unregisterCardConvertStrategyCallback(context: Context, observer: CardConvertStrategyObserver) {
        val isUserUnlocked = UserUtils.isUserUnlocked(context)
        LogUtils.d(
            TAG,
            StringBuilder().apply {
                append("unregisterCardConfigConvertMappingCallback: isUserUnlocked = ")
                append(isUserUnlocked)
            }.toString()
        )
        if (isUserUnlocked) {
            OplusExecutors.UI_HELPER_EXECUTOR.execute {
                // No observer is passed to the content manager, so the removal is not limited to
                // the observer given here.
                unregisterCardConvertStrategyCallbackOnUi(context)
            }
        }
    }

    private fun unregisterCardConvertStrategyCallbackOnUi(context: Context) {
        runCatching {
            garsatiaClient?.getContentManager(context.applicationContext)?.unregisterCardConvertStrategyCallback(null)
        }.onFailure {
            LogUtils.e(TAG, "unregisterCardConfigConvertMappingCallback, exception: ${it.message}")
        }
    }

    /**
     * The fields are shared by every instance of the service, because they live in the companion
     * object.
     */
    companion object {
        private const val TAG: String = "GarsatiaCardService"
        const val GROUPSDK_PLUGIN_DELAY_TIME: Long = 2000
        /**
         * Holds the latest deferred group-card job. Each new assignment replaces the reference,
         * and onSuccess(SEEDLING) starts or cancels whatever is stored.
         */
        var delayJob: Job? = null
        @JvmField
        var GROUPCARD_PLUGIN_SUCCESS = 1
        /**
         * Written by the IO job and read by onSuccess, which can run on another thread.
         */
        @Volatile
        var mDelayJogLaunching = false
        @JvmField
        var GROUPCARD_PLUGIN_DEFAULT = 0
        @JvmField
        var GROUPCARD_PLUGIN_FAIL = 2
        /**
         * Plugin states: 0 means loading, 1 means ready, 2 means failed. It starts at 0 and
         * changes only through direct writes or setGroupCardStatus.
         */
        @JvmField
        var sGroupCardPluginStatus = GROUPCARD_PLUGIN_DEFAULT

        @JvmStatic
        fun setGroupCardStatus(status: Int) {
            sGroupCardPluginStatus = status
        }
    }
}
