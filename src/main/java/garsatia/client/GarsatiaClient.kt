/*
 * Starts the card SDK for a host app and builds the cards it shows. init stores the context and
 * Configuration, reports a statistics event, opens the server channel and creates the
 * ServiceManagerProxy. It then sets the initialized flag, which createCard2, createGroupCard and
 * getContentManager check before doing any work. Group card support is set up once, either at the
 * end of init or from the SEEDLING engine's success callback, depending on
 * supportUseServiceDecisionFromPlugin; createGroupCard also sets it up on demand. createCard2
 * fills in missing service info and sizes, applies per-size config and hands the finished
 * CardViewInfo to CardFactory.
 */
package garsatia.client

import android.content.Context
import android.os.Bundle
import com.android.launcher3.settings.DelayedDetachTask
import com.oplus.seedling.sdk.SeedlingSdk
import com.oplus.seedling.sdk.statistics.StatisticsTrackUtil
import dc.CardFactory
import dc.DecisionHelper
import dc.GarsatiaClientCallback
import h8.ContextProxy
import m8.GarsatiaLogger
import o8.StringEncoder
import o8.TraceIdGenerator
import o8.TraceUtil
import garsatia.app.Card
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.bean.Entrance
import garsatia.app.bean.generateUniqueCardKey
import garsatia.app.bean.getLoadEvent
import garsatia.app.groupcard.GroupCardInfo
import garsatia.app.groupcard.GroupCardManager
import garsatia.app.groupcard.ICardCreator
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.content.ContentManager
import garsatia.content.ContentManagerFactory
import garsatia.decision.IServiceDecision
import garsatia.app.bean.CardCategory.SEEDLING
import garsatia.app.bean.PantaCardEngineType
import garsatia.app.manager.ClientProxyManager
import garsatia.app.manager.ServiceManagerProxy
import garsatia.app.seedling.SeedlingCardClient
import garsatia.app.seedling.SeedlingEngine
import garsatia.app.instant.engine.InstantAppCardClient
import com.nearme.instant.xcard.ICardEngineCallback
import com.oplus.seedling.sdk.manager.ISeedlingManager
import dc.PantaSdkInitCallBack
import java.util.concurrent.atomic.AtomicBoolean

class GarsatiaClient {
    companion object {
        private const val TAG = "GarsatiaClient"

        /**
         * 上报sdk初始信息
         */
        @JvmStatic
        fun reportSdkInit(
            context: Context,
            configuration: Configuration
        ) {
            //安全编码
            val entranceEnc = StringEncoder.encode(configuration.entrance.toString())
            // Entrance and the supported category list go through StringEncoder before upload; the
            // package name, timeout and flag are sent as plain strings.
            val supportCardCategoryEnc =
                StringEncoder.encode(configuration.supportedCardCategory.toString())

            // Every value is a String, so numbers and booleans are turned into text with toString
            // before they go into the map.
            val infoMap = mapOf(
                Pair("entrance", entranceEnc),
                Pair("entrance_pkg_name", context.packageName),
                Pair("panta_sdk_hash", StringEncoder.encode(GarsatiaLogger.logSuffix())),
                Pair("load_time_out", configuration.loadTimeout.toString()),
                Pair("supported_card_category", supportCardCategoryEnc),
                Pair(
                    "should_notify_card_service_to_init",
                    configuration.shouldNotifyCardServiceToInit.toString()
                )
            )

            // The map is sent once per init call, under the event name given here.
            StatisticsTrackUtil.uploadTechTrack(context, "garsatia_sdk_init_info", infoMap)
        }
    }

    // 设置SDK版本信息并刷新日志后缀
    init {
        // Each time a client is built, these three shared logger fields are written again, so
        // every instance leaves the same values.
        GarsatiaLogger.sdkVersionName = "1.3.160"
        GarsatiaLogger.sdkVersionCode = "10030160"
        GarsatiaLogger.sdkCommitId = "16ef4dc"
        // The suffix is rebuilt only after the three fields are set, so that it is built from the
        // new values.
        GarsatiaLogger.logImpl.logConfig.resetLogMsgSuffix(GarsatiaLogger.logSuffix())
    }

    @Volatile
    @JvmField
    var isEngineReady = false

    /**
     * lateinit: reading this before init runs throws, and checkAndInitGroupCard, createCard2 and
     * the serviceDecision getter all read it.
     */
    lateinit var initContext: Context

    lateinit var contextProxy: ContextProxy

    /**
     * Stays null until init; createCard2 copies it to a local and refuses to build a card while it
     * is null.
     */
    @JvmField
    var serviceManagerProxy: ServiceManagerProxy? = null
    @Volatile
    private var groupCardManager: GroupCardManager? = null

    /**
     * Holds a configuration built from an empty Builder until init replaces it with the host's
     * configuration.
     */
    @JvmField
    var mConfiguration = Configuration(Configuration.Builder())
    private val decisionHelper: DecisionHelper = DecisionHelper()
    /**
     * Becomes true only in init, after the channel and the proxy exist, so code that sees true can
     * use them.
     */
    private val initialized = AtomicBoolean(false)


    /**
     * The CardEngineVersion is built on first access to value, not when the client is created.
     */
    @JvmField
    val cardEngineVersionGetter = lazy { CardEngineVersion() }


    /**
     * Keeps the host's context and configuration, opens the card channel the card apps pull from
     * (the launcher is its server) and starts the seedling engine; [callBack] hears when the
     * engine is ready. Cards can be made from here on.
     */
    fun init(context: Context, configuration: Configuration, callBack: PantaSdkInitCallBack?) {
        // Context and configuration are stored first, because the reporting, the channel and the
        // group card setup below all read them.
        initContext = context
        contextProxy = ContextProxy(context)
        mConfiguration = configuration
        reportSdkInit(context, configuration)
        // The channel is looked up per entrance, so clients with different entrances get their own
        // ClientProxyManager.
        ClientProxyManager.getInstance(configuration.entrance).initServerChannel(contextProxy)
        serviceManagerProxy = ServiceManagerProxy(contextProxy, configuration)
        // The flag is set before the engine starts, so cards can be requested while the engine is
        // still coming up.
        initialized.set(true)
        // The engine callback is registered before SeedlingCardClient.init, so a success reported
        // during init is still received.
        if (SEEDLING in configuration.supportedCardCategory) {
            SeedlingCardClient.addEngineCallback(object : SeedlingEngine.InitSuccessCallback {
                override fun onSuccess(iSeedlingManager: ISeedlingManager) {
                    isEngineReady = true
                    callBack?.onSuccess(PantaCardEngineType.SEEDLING)
                    // With false, this path sets up group cards only when
                    // supportUseServiceDecisionFromPlugin is true.
                    checkAndInitGroupCard(false)
                }

                override fun onFailed() {
                    callBack?.onFailed(PantaCardEngineType.SEEDLING, -1, "seedling sdk init failed")
                }
            })
            SeedlingCardClient.init(context, configuration.entrance, configuration.launcherInterceptor,
                configuration.seedingConfiguration?.engineType, configuration)
        }
        // With true, this sets up group cards right away unless the configuration defers to the
        // engine callback above.
        checkAndInitGroupCard(true)
    }

    /** Starts the quick app card engine that instant cards load through; [callBack] hears whether it came up. */
    fun loadInstantEngine(callBack: PantaSdkInitCallBack?) {
        // The trailing lambda runs after initAsync is set up and installs the host's launch
        // interceptor, if any, with the V2 callback and card view flags.
        InstantAppCardClient.initAsync(initContext, mConfiguration, object : ICardEngineCallback {
            override fun onInitSuccess() {
                callBack?.onSuccess(PantaCardEngineType.INSTANT)
            }

            override fun onInitFailure(code: Int, throwable: Throwable?) {
                // A failure with no throwable is reported with an empty message.
                callBack?.onFailed(PantaCardEngineType.INSTANT, code, throwable?.message ?: "")
            }
        }) {
            mConfiguration.launcherInterceptor?.let {
                InstantAppCardClient.setLaunchInterceptor(it, mConfiguration.enableV2Callback, mConfiguration.enableInstantCardView)
            }
        }
    }

    /** Whether seedling cards that are still loading should stop (the device went to sleep). */
    fun notifyInterruptLoadingCard(enableInterrupt: Boolean) {
        SeedlingSdk.notifyInterruptLoadingCard(enableInterrupt)
    }

    fun checkAndInitGroupCard(isFromSdkInit: Boolean) {
        // Group cards are set up only for the LAUNCHER entrance; every other entrance returns
        // here.
        if (mConfiguration.entrance != Entrance.LAUNCHER) {
            GarsatiaLogger.i(
                TAG,
                "checkAndInitGroupCard return ,entrance is not right,entrance = ${mConfiguration.entrance}!"
            )
            return
        }
        // A null flag counts as false here. Exactly one of the two callers acts: init when the
        // flag is not true, the engine callback when it is true.
        if (isFromSdkInit && mConfiguration.supportUseServiceDecisionFromPlugin != true) {
            GarsatiaLogger.i(
                TAG,
                "checkAndInitGroupCard begin to init groupCard,cause by pantaSdk init"
            )
            initGroupCard(initContext, "panta sdk init")

        } else if (!isFromSdkInit && mConfiguration.supportUseServiceDecisionFromPlugin == true) {
            GarsatiaLogger.i(
                TAG,
                "checkAndInitGroupCard begin to init groupCard,cause by seedling plugin onSuccess"
            )
            initGroupCard(initContext, "seedling plugin onSuccess")
        } else {
            // Reached when the caller does not match the flag, for example init running with the
            // flag set to true.
            GarsatiaLogger.w(
                TAG,
                "checkAndInitGroupCard do nothing,isFromSdkInit =" + isFromSdkInit + ",supportUseServiceDecisionFromPlugin = " + mConfiguration.supportUseServiceDecisionFromPlugin + " "
            )
        }
    }

    /**
     * Returns null, after reporting an error on the load event, if init has not run, if a SEEDLING
     * card has no size it supports, or if the proxy is missing.
     */
    fun createCard2(context: Context, cardViewInfo: CardViewInfo, bundle: Bundle?): Card? {
        val serviceId = cardViewInfo.serviceId
        val entrance = cardViewInfo.entrance
        val traceId = TraceIdGenerator.generateId()
        val entranceInfo = "serviceId:$serviceId,entrance:$entrance"
        val traceIdTag =
            TraceIdGenerator.buildTraceTag(cardViewInfo.generateUniqueCardKey(), serviceId, traceId)
        GarsatiaLogger.i(
            TAG,
            traceIdTag + ",createCard, serviceId = " + serviceId + ", cardInfo = " + cardViewInfo + ", bundle = " + bundle
        )

        // ServiceInfo为空时，根据entrance取ServiceDecision的推荐列表，通过serviceId匹配ServiceInfo
        if (cardViewInfo.serviceInfo == null) {
            // Entrance types 16, 8 and 4 search the multi-instance recommend list; every other
            // type searches the plain recommend list. If there is no decision or no matching
            // serviceId, serviceInfo stays null.
            cardViewInfo.serviceInfo = when (cardViewInfo.entrance.entranceType) {
                16,
                8,
                4 -> {
                    decisionHelper.getServiceDecision(
                        initContext,
                        cardViewInfo.entrance,
                        mConfiguration,
                        this
                    )?.cacheMultiInstanceRecommendList
                }

                else -> {
                    decisionHelper.getServiceDecision(
                        initContext,
                        cardViewInfo.entrance,
                        mConfiguration,
                        this
                    )?.cacheRecommendList
                }
            }?.firstOrNull{
                // The first match wins: serviceId 7 against entries with ids 3, 7 and 7 takes the
                // first 7.
                it.serviceId == cardViewInfo.serviceId
            }
        }
        // The load event belongs to this CardViewInfo. Non-null params mean an earlier load
        // already used it.
        val loadEvent = getLoadEvent(cardViewInfo)
        runCatching {
            @Suppress("NAME_SHADOWING") val params = loadEvent.params
            val isLoading = loadEvent.isLoading
            // An earlier load that is still running is interrupted. A finished one is ended again,
            // so the new start is marked as a duplicate.
            if (params != null) {
                if (isLoading.get()) {
                    loadEvent.interruptLoad(context)
                } else {
                    //两次创建卡片，第一次走完，第二次直接走endload后重新startLoad，用来标记duplicate
                    loadEvent.endLoad(context)
                }
            }
            // Whatever state came before, a new load starts here and the loading flag is cleared.
            // Errors are only logged, so card creation goes on.
            loadEvent.startLoad(context)
            isLoading.set(false)
        }.onFailure {
            GarsatiaLogger.e("BaseTrackEvent", "${loadEvent.eventName} buildEvent error $it", true)
        }
        loadEvent.setProgress(100)

        // The init check comes after the load event is started, so a call made too early still
        // shows up as a reported error.
        if (!initialized.get()) {
            val errorMessage = "createCard failed,should init first." +
                    "serviceId = " + cardViewInfo.serviceId + "," +
                    "cardInfo= " + cardViewInfo
            GarsatiaLogger.e(
                TAG,
                errorMessage
            )
            getLoadEvent(cardViewInfo).reportError(context, errorMessage)
            return null
        }

        // 将为空的sizeList改成size
        val originSizeList = cardViewInfo.sizeList
        // An empty sizeList is replaced by the single size: size 4 gives [4]. From here on
        // sizeList is never empty when it reaches first() below.
        if (originSizeList.isEmpty()) {
            GarsatiaLogger.w(
                TAG,
                "useSizeList change size to sizeList ${cardViewInfo.entrance}"
            )
            cardViewInfo.sizeList = listOf(cardViewInfo.size.toInt())
        }
        GarsatiaLogger.v(
            TAG,
            "useSizeList result sizeList:${cardViewInfo.sizeList}, originSizeList:${originSizeList}, size:${cardViewInfo.size}"
        )

        when (cardViewInfo.cardCategory) {
            CardCategory.SEEDLING -> {
                // 检测并修改已发现但不支持的size列表
                val sizeListToCheck = cardViewInfo.sizeList
                val originSupportCardSizes = cardViewInfo.serviceInfo?.supportCardSizes ?: listOf()
                // 若不需要filter，直接使用原始sizeList
                val isContainValidSize = if (originSupportCardSizes.isEmpty()) {
                    cardViewInfo.sizeList.isNotEmpty().also {
                        GarsatiaLogger.w(
                            TAG,
                            "checkSizeAndModify supportCardSizes is empty, isContainValidSize:$it, isRecommend:${cardViewInfo.isRecommend} , originSupportCardSizes:${cardViewInfo.serviceInfo?.supportCardSizes}, originSizeList:${sizeListToCheck}"
                        )
                    }
                } else {
                    // 过滤掉不支持的size，剩余的即为可用size
                    val resultSizeList = sizeListToCheck.filter {
                        // Only sizes the service lists are kept, in their original order: sizeList
                        // [2, 4] with supportCardSizes [4, 6] gives [4], and 2 goes into
                        // filteredSizeSet.
                        originSupportCardSizes.contains(it)
                    }
                    cardViewInfo.sizeList = resultSizeList
                    // 被过滤掉的size集合
                    val filteredSizeSet = sizeListToCheck.toSet() - resultSizeList.toSet()
                    // When supportCardSizes is empty, the check above keeps sizeList unchanged and
                    // only tests that it is not empty.
                    resultSizeList.isNotEmpty().also {
                        GarsatiaLogger.i(
                            TAG,
                            "checkSizeAndModify isContainValidSize:$it, isRecommend:${cardViewInfo.isRecommend} , resultSizeList:$resultSizeList, filteredSizeSet:$filteredSizeSet, originSizeList:${sizeListToCheck}"
                        )
                    }
                }
                // 若检测后sizeList为空，即所有sizeList不在支持列表中，不创建卡片
                if (!isContainValidSize) {
                    // Sizes filtered down to none end the creation, so first() is never called on
                    // an empty list.
                    val errorMessage = "createCard failed, because entrance does not provider any valid size, " +
                            "$entranceInfo sizeList:${cardViewInfo.sizeList}, cardInfo:$cardViewInfo"

                    GarsatiaLogger.e(
                        TAG,
                        errorMessage
                    )
                    getLoadEvent(cardViewInfo).reportError(context, errorMessage)
                    return null
                }
            }
            else -> {
                /* do nothing now */
            }
        }

        // 优先使用决策下发的卡片配置
        val decisionCardConfig =
            cardViewInfo.serviceInfo?.sizeToDecisionCardConfig?.get(cardViewInfo.sizeList.first())
        // The decision config is looked up by the first remaining size. Only a valid config
        // overrides superChannel, component and package; otherwise the ContentManager's config for
        // the card type is used, if there is one.
        if (decisionCardConfig?.isValid == true) {
            GarsatiaLogger.v(
                TAG,
                "injectSuperChannelParam, set superChannel params with decisionCardConfig."
            )
            cardViewInfo.supportSuperChannel = decisionCardConfig.supportSuperChannel
            cardViewInfo.componentName = decisionCardConfig.componentName
            cardViewInfo.packageName = decisionCardConfig.packageName
        } else {
            // 否则从ContentManager获取卡片配置
            getContentManager(context)?.getCardConfig(cardViewInfo.type)?.also { cardConfigInfo ->
                GarsatiaLogger.v(
                    TAG,
                    "injectSuperChannelParam, set superChannel params with cardConfigInfo."
                )
                cardViewInfo.supportSuperChannel = cardConfigInfo.supportSuperChannel
                cardViewInfo.componentName = cardConfigInfo.componentName
                cardViewInfo.packageName = cardConfigInfo.packageName
            }

        }

        // A local copy keeps the null check and the use below on the same reference.
        val serviceManagerProxyAndroid = serviceManagerProxy
        if (serviceManagerProxyAndroid == null) {
            val errorMessage =
                "serviceManagerProxy is null, maybe not init yet,cardViewInfo:$cardViewInfo"
            GarsatiaLogger.e(
                TAG,
                errorMessage
            )
            getLoadEvent(cardViewInfo).reportError(context, errorMessage)
            return null
        }
        // The trace label includes the category and trace tag, so card creations of different
        // types can be told apart.
        val tag = "$TAG.CreateCard#" + cardViewInfo.cardCategory
        TraceUtil.begin("panta:sdk:$tag $traceIdTag")
        // serviceDecision is fetched again through decisionHelper on each call, not cached by this
        // class.
        val card = CardFactory.newCard(
            context,
            cardViewInfo.cardCategory,
            cardViewInfo,
            serviceManagerProxyAndroid,
            mConfiguration,
            serviceDecision,
            traceId
        )
        TraceUtil.end()
        return card
    }

    fun createGroupCard(
        context: Context,
        groupCardInfo: GroupCardInfo,
        bundle: Bundle?
    ): IGroupCard? {
        GarsatiaLogger.i(TAG, "createGroupCard,cardInfo= $groupCardInfo")
        if (!initialized.get()) {
            GarsatiaLogger.e(
                TAG,
                "createGroupCard failed,should init first,cardInfo= $groupCardInfo"
            )
            return null
        }
        // If the manager is missing or reports that it is not set up, it is set up here, no matter
        // how the flag and the engine state stand.
        if (groupCardManager == null || groupCardManager?.initState == false) {
            GarsatiaLogger.w(
                TAG,
                "createGroupCard,groupCard not init,cardInfo= $groupCardInfo,"
            )
            initGroupCard(context, "create group card")
        }
        // Returns null if the manager is still null after the attempt above.
        return groupCardManager?.createGroupCard(context, groupCardInfo, bundle)
    }

    /**
     * Can run more than once: the manager is fetched only when missing, but its init is called on
     * every run with fresh callbacks.
     */
    fun initGroupCard(context: Context, from: String) {
        TraceUtil.begin("panta:sdk:$TAG.initGroupCard")
        if (groupCardManager == null) {
            groupCardManager = GroupCardManager.getInstance()
        }
        GarsatiaLogger.i(
            TAG, "initGroupCard begin,from = " + from
                    + ",groupCardManager= " + groupCardManager
        )
        // 传给组合卡的宿主信息
        val hostInfo: MutableMap<String, Any> = LinkedHashMap()
        // The group card receives the entrance's host and entranceType. LinkedHashMap keeps these
        // keys in insertion order.
        hostInfo["hostId"] = mConfiguration.entrance.host
        hostInfo["entranceType"] = mConfiguration.entrance.entranceType

        groupCardManager?.init(
            context,
            object : ICardCreator {
                override fun createCard(
                    contextFromPlugin: Context,
                    cardViewInfo: CardViewInfo,
                    bundle: Bundle?
                ): Card? {
                    // The plugin's context is ignored; cards are built with the context passed to
                    // initGroupCard.
                    return createCard2(context, cardViewInfo, bundle)
                }

                override fun notifyInterruptLoadingCard(isDeviceSleep: Boolean) {
                    val tag = "ICardCreator.notifyInterruptLoadingCard#$isDeviceSleep"
                    TraceUtil.begin("panta:sdk:$tag")
                    SeedlingSdk.notifyInterruptLoadingCard(isDeviceSleep)
                    TraceUtil.end()
                }
            },
            GarsatiaClientCallback(this),
            DelayedDetachTask(this, context),
            hostInfo
        )
        TraceUtil.end()
    }

    /**
     * Returns null before init, and also when the factory throws; the failure is logged as a
     * warning, not rethrown.
     */
    fun getContentManager(context: Context?): ContentManager? {
        if (!initialized.get()) {
            return null.also{
                GarsatiaLogger.w(TAG, "getContentManager return null,because not init")
            }
        }
        // The manager comes from contextProxy and the entrance, so the same entrance always asks
        // the factory with the same key.
        return kotlin.runCatching {
            ContentManagerFactory.getContentManager(
                contextProxy,
                mConfiguration.entrance
            )
        }.onFailure {
            GarsatiaLogger.w(TAG, "getContentManager failed: ${it.message}")
        }.getOrNull()
    }

    /**
     * 根据entrance获取servicedecision
     */
    val serviceDecision: IServiceDecision?
        get() = decisionHelper.getServiceDecision(
            initContext,
            mConfiguration.entrance,
            mConfiguration,
            this
        )
}
