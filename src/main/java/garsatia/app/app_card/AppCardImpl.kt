/*
 * Connects one card, described by CardViewInfo, to a UI-data channel and a rendering engine, and
 * exposes it through AppCard. Data that arrives on the channel goes through receiveUIData to
 * onInterceptUIDataAndRenderView and then to the engine's obtainView. The engine reports back
 * through engineCardLoadCallback, which forwards to the timeout-wrapped callback that load
 * installed. The channel is opened during construction, but the engine is created only by load, so
 * data can arrive before anything can render it; that data is cached in localGarsatiaUIData.
 * Lifecycle calls become CardAction requests through the lazily built CardManagerProxy.
 * releaseView clears context, engine, view and callbacks, so later render paths only log.
 */
package garsatia.app.app_card

import android.content.Context
import android.os.Bundle
import android.view.View
import com.garsatia.fundation.internal.json.JsonUtils
import com.garsatia.fundation.internal.track.TrackEventManager
import ids.RandomIdGenerator
import logging.PantanalLogger
import tracing.TraceIdGenerator
import tracing.TraceUtil
import garsatia.app.AppCard
import garsatia.app.ICardLifecycle
import garsatia.app.OnLoadCallback
import garsatia.app.UIDataInterceptor
import garsatia.app.app_card.engine.AppDragonFlyCardSmartEngine
import garsatia.app.app_card.engine.AppDragonFlyCardSmartEngineChecker
import garsatia.app.app_card.engine.SmartEngine
import garsatia.app.app_card.engine.SmartEngineChecker
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.bean.Mode
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.bean.generateUniqueCardKey
import garsatia.app.bean.getLoadEvent
import garsatia.app.bean.getObserveParamsJSONObject
import garsatia.app.createTimeOutLoadCallback
import garsatia.internal.datachannel.CardAction
import garsatia.internal.datachannel.CardManagerProxy
import garsatia.internal.datachannel.ServiceManagerProxy
import java.util.concurrent.atomic.AtomicBoolean

/**
 * randomKey only feeds cardUniqueKey, so two instances built for the same CardViewInfo with
 * different random keys get distinct channel keys and log prefixes.
 */
internal class AppCardImpl(private val serviceManager: ServiceManagerProxy, private var context: Context?,
    private val cardViewInfo: CardViewInfo, private val configuration: Configuration,
    private val randomKey: String) : AppCard {
    
    /**
     * Set only by releaseView and never reset. The checks in getContext and receiveUIData only log
     * a warning and do not stop the work that follows.
     */
    private val isRelease = AtomicBoolean(false)
    
    /**
     * Starts from cardViewInfo.isDragging and is toggled by onDragStart and onDragEnd. It decides
     * whether construction opens a channel, and whether teardown only stops observing or destroys
     * the channel.
     */
    private var isDragging: Boolean = cardViewInfo.isDragging
    
    /** 卡片客户端回调 全局 */
    private var clientCallback: OnLoadCallback? = null
    
    /** 仅构造时初始化 */
    private val cardTag = cardViewInfo.generateUniqueCardKey()
    
    /**
     * This one string serves as the log prefix, the channel key passed to CardManagerProxy, and
     * part of the observe parameters, so every channel call for this card uses the same value.
     */
    private val cardUniqueKey = TraceIdGenerator.buildUniqueKey(cardTag, cardViewInfo.serviceId, randomKey)
    
    /**
     * Written by both render paths and cleared by releaseView. getUIData returns it before asking
     * the channel for its latest data.
     */
    private var localGarsatiaUIData: GarsatiaUIData? = null
    
    private var uiDataInterceptor: UIDataInterceptor? = null
    
    private var engine: SmartEngine? = null
    
    /**
     * Written only in receiveUIData and read only in the onShow and onHide log lines. A value of 0
     * means no data has arrived yet.
     */
    private var lastReceiveUIDataTime = 0L
    
    /**
     * Set on engine success and cleared on engine error and in releaseView. It is passed back to
     * the engine on every obtainView, visibility, release and refresh call, so it can be null
     * before the first success.
     */
    private var lastEngineView: View? = null
    
    /**
     * The first access happens in init through initCardManager, so the mode and local-card check
     * runs once at construction. When it yields null, every channel and action call below becomes
     * a no-op through the safe calls.
     */
    private val cardManager by lazy {
        val isRenderMode = configuration.mode == Mode.RENDER
        val isLocalCard = cardViewInfo.isLocalCard
        if (isRenderMode || isLocalCard) {
            PantanalLogger.w(TAG,
                buildPreLogMsg() + ",CardManagerProxy return null,isRenderMode=$isRenderMode,isLocalCard=$isLocalCard")
            null
        } else {
            CardManagerProxy(serviceManager)
        }
    }
    
    /**
     * Bridges engine results to clientCallback. Before load, and after releaseView, clientCallback
     * is null, so results then only update lastEngineView and the load event.
     */
    private val engineCardLoadCallback = object : OnAppCardLoadCallback {
        
        override fun onPreview(view: View) {
            PantanalLogger.i(TAG,
                "${buildPreLogMsg()},engineCardLoadCallback onPreview: $cardTag ")
        }
        
        override fun onSuccess(view: View) {
            PantanalLogger.i(
                TAG, "${buildPreLogMsg()},engineCardLoadCallback success: $cardTag ")
            lastEngineView = view
            // Stores cardTag on the delivered view under a fixed integer tag key.
            view.setTag(2147418367, cardTag)
            getLoadEvent(cardViewInfo).recordSuccess()
            clientCallback?.onSuccess(view)
        }
        
        override fun onError(code: Int, message: String) {
            PantanalLogger.i(TAG,
                "${buildPreLogMsg()},engineCardLoadCallback error: $cardTag, code: $code, msg: $message")
            // The error is recorded in the load event only while a context is still held, that is,
            // before releaseView.
            context?.let {
                getLoadEvent(cardViewInfo).recordError(it, message)
            }
            lastEngineView = null
            clientCallback?.onError(code, message)
        }
    }
    
    init {
        PantanalLogger.v(TAG,
            "${buildPreLogMsg()},init AppCardImpl,cardViewInfo = $cardViewInfo," + "config = $configuration")
        // Runs in init, so the channel may start delivering to receiveUIData before load() has
        // created an engine. Data that arrives that early is kept in localGarsatiaUIData and
        // rendered later by loadInternal.
        initCardManager()
    }
    
    private fun buildPreLogMsg() = cardUniqueKey
    
    private fun buildPreLogMsgWithSubKey(): String {
        val subKey = TraceIdGenerator.generate()
        return buildPreLogMsg() + "_sk=" + subKey
    }
    
    /**
     * When the card is dragging at construction, no channel is opened here; onDragEnd opens it
     * later.
     */
    private fun initCardManager() {
        getLoadEvent(cardViewInfo).record(100, 30, false)
        if (!isDragging) {
            cardManager?.createUIDataChannel(::receiveUIData, cardViewInfo,
                getObserveParamsJSONObject(cardViewInfo, cardUniqueKey), cardUniqueKey, false)
        } else {
            PantanalLogger.i(TAG, buildPreLogMsg() + ",init, isDragging is $isDragging," + "no need to createUIDataChannel")
        }
    }
    
    /**
     * For APP the engine is created only when a context exists. For APP_DRAGONFLY the engine is
     * created even without a context, and only the checker init is skipped. Any other category
     * leaves engine null, so renderEngineView later logs a failure.
     */
    private fun initSmartEngine() {
        getLoadEvent(cardViewInfo).record(400, 20, false)
        if (cardViewInfo.cardCategory == CardCategory.APP) {
            getContext()?.apply {
                SmartEngineChecker.init(this.applicationContext,
                    configuration.launcherInterceptor,
                    configuration.enableV2Callback)
                engine = SmartEngine(cardViewInfo, engineCardLoadCallback, cardUniqueKey)
                PantanalLogger.i(
                    TAG, "${buildPreLogMsg()},initSmartEngine,init standard smart engine!cardViewInfo = $cardViewInfo")
            } ?: PantanalLogger.w(TAG,
                "${buildPreLogMsg()},initSmartEngine, context is null,not init smart sdk.")
        } else if (cardViewInfo.cardCategory == CardCategory.APP_DRAGONFLY) {
            getContext()?.apply {
                AppDragonFlyCardSmartEngineChecker.init(this)
                PantanalLogger.i(TAG,
                    "${buildPreLogMsg()},initSmartEngine,init AppDragonFlyCardSmartEngine!cardViewInfo = $cardViewInfo")
            } ?: PantanalLogger.w(TAG, "${buildPreLogMsg()},initSmartEngine, context is null")
            engine = AppDragonFlyCardSmartEngine(cardViewInfo, engineCardLoadCallback, cardUniqueKey)
        } else {
            PantanalLogger.i(TAG,
                buildPreLogMsg() + ",initSmartEngine,type=" + cardViewInfo.type + " not right,do nothing!")
        }
    }
    
    /**
     * Returns the field whatever the release flag says. After releaseView the field is already
     * null, so callers see null either way.
     */
    private fun getContext(): Context? {
        if (isRelease.get()) {
            PantanalLogger.w(TAG, "${buildPreLogMsg()},this card is release")
        }
        return context
    }
    
    /**
     * Each call replaces clientCallback with a new timeout wrapper whose countdown starts before
     * rendering. The engine is built only while it is still null and mode is not LIFECYCLE, so in
     * LIFECYCLE mode it stays null and nothing renders here.
     */
    private fun loadInternal(savedInstance: Bundle?, outerCallback: OnLoadCallback) {
        
        val realCallback =
            createTimeOutLoadCallback(buildPreLogMsg(), configuration.loadTimeout, outerCallback)
        
        PantanalLogger.i(TAG,
            "${buildPreLogMsg()},loadInternal, start count down,timeout = ${configuration.loadTimeout}")
        getLoadEvent(cardViewInfo).record(400, 12, false)
        
        realCallback.startLoadCountDown()
        
        clientCallback = realCallback
        
        if (engine == null && configuration.mode != Mode.LIFECYCLE) {
            initSmartEngine()
        } else {
            PantanalLogger.i(
                TAG, "${buildPreLogMsg()},loadInternal,not execute initSmartEngine,loadImpl,mode = ${configuration.mode}")
        }
        // Data under "key_ui_data" in the bundle wins only when it parses to a non-null object.
        // For load(callback) the bundle is null, so the path falls through to getUIData(), which
        // may itself be null, and the engine then receives null.
        val strUIData = savedInstance?.getString("key_ui_data")
        var parsedUidata = strUIData?.let { JsonUtils.fromJsonString(GarsatiaUIData::class.java, it) }
        // 如果存在直接使用DA传递进来的uidata
        val finalUIData = if (strUIData != null && parsedUidata != null) {
            null
        } else {
            parsedUidata = getUIData()
            "use localGarsatiaUIData  uidata "
        }
        PantanalLogger.i(TAG, "${buildPreLogMsg()},loadInternal, build uiData: $finalUIData")
        renderEngineView(parsedUidata)
    }
    
    /**
     * Called for every channel delivery, including deliveries that arrive before load, when engine
     * is still null and obtainView is skipped.
     */
    private fun onInterceptUIDataAndRenderView(garsatiaUiData: GarsatiaUIData) {
        localGarsatiaUIData = garsatiaUiData
        PantanalLogger.i(
            TAG, "${buildPreLogMsg()},onInterceptUIDataAndRenderView,begin,tag = $cardTag,uiDataInterceptor = $uiDataInterceptor")
        getLoadEvent(cardViewInfo).recordStage(1)
        // The interceptor gets the merged getUIData() result, but the engine always renders the
        // freshly received garsatiaUiData. Returning true from the interceptor suppresses
        // rendering.
        val interceptor = this.uiDataInterceptor
        // localGarsatiaUIData was just set to the received object, so getUIData() returns that
        // same non-null object, and the first branch is taken only when no interceptor is set.
        val finalUIData = getUIData()
        // Holds the obtainView result; it is null at least whenever context or engine is null.
        val renderEngineView = if (interceptor == null || finalUIData == null) {
            getContext()?.let {
                PantanalLogger.v(TAG,
                    buildPreLogMsg() + ",onInterceptUIDataAndRenderView,uiDataInterceptor is null.")
                getLoadEvent(cardViewInfo).recordStage(2)
                engine?.obtainView(it, lastEngineView, garsatiaUiData)
            }
        } else {
            val needIntercept = interceptor.onReceiveUIData(finalUIData)
            PantanalLogger.i(
                TAG, "${buildPreLogMsg()},onInterceptUIDataAndRenderView: $cardTag, needIntercept: $needIntercept")
            if (!needIntercept) {
                getContext()?.let {
                    getLoadEvent(cardViewInfo).recordStage(2)
                    engine?.obtainView(it, lastEngineView, garsatiaUiData)
                }
            } else {
                getLoadEvent(cardViewInfo).recordStage(5)
            }
        }
        if (renderEngineView == null) {
            PantanalLogger.w(TAG, "${buildPreLogMsg()},onInterceptUIDataAndRenderView, context is null")
        }
    }
    
    /**
     * Stores the data even when it is null. A null render therefore clears the cache, and the next
     * getUIData falls back to the channel's latest data.
     */
    private fun renderEngineView(garsatiaUiData: GarsatiaUIData?) {
        PantanalLogger.i(TAG,
            "${buildPreLogMsg()},renderEngineView,begin to obtainView: $cardTag, cardEngine: $engine, data is null : ${garsatiaUiData == null}")
        localGarsatiaUIData = garsatiaUiData
        val unit = getContext()?.let {
            // The elvis logs when engine is null or when obtainView yields null.
            engine?.obtainView(it, lastEngineView, garsatiaUiData) ?: PantanalLogger.w(
                TAG, "${buildPreLogMsg()},renderEngineView,failed,cause ui engine is null!")
        }
        if (unit == null) {
            PantanalLogger.w(TAG, "${buildPreLogMsg()},onInterceptUIDataAndRenderView, context is null")
        }
    }
    
    /**
     * A card released while dragging only stops observing. Otherwise the channel is destroyed.
     * Both calls pass the same bound receiveUIData reference and cardUniqueKey that were used when
     * the channel was opened.
     */
    private fun destroyUIDataChannel() {
        getLoadEvent(cardViewInfo).record(1100, 30, false)
        if (isDragging) {
            cardManager?.stopObserveUIDataChannel(::receiveUIData, cardViewInfo, cardUniqueKey)
        } else {
            cardManager?.destroyUIDataChannel(::receiveUIData, cardViewInfo, cardUniqueKey)
        }
    }
    
    /**
     * Builds a fresh CardAction carrying the original action and flags with a new random id, so
     * the shared constants such as CardAction.ACTION_CREATE are never mutated and each request
     * gets its own id.
     */
    private fun packCardAction(originAction: CardAction): CardAction {
        val newAction = CardAction(originAction.action, RandomIdGenerator.newId(),
            originAction.shouldForceFetch, originAction.shouldNotify)
        originAction.param?.let {
            PantanalLogger.i(TAG, buildPreLogMsg() + ",packCardAction:origin params:$it")
            // The original params are copied only when the new action already has a param map.
            newAction.param?.putAll(it)
        }
        return newAction
    }
    
    /**
     * Channel listener registered in initCardManager and onDragEnd. After release it still runs to
     * completion, but with context null nothing is rendered.
     */
    internal fun receiveUIData(dataGarsatia: GarsatiaUIData) {
        TraceUtil.begin("panta:sdk:AppCardImpl.receiveUIData")
        if (isRelease.get()) {
            PantanalLogger.w(TAG, "${buildPreLogMsg()}, begin to receiveUIData but card is release")
        }
        lastReceiveUIDataTime = System.currentTimeMillis()
        // Records the size of the data collection for the load event before rendering.
        getLoadEvent(cardViewInfo).recordDataSize(dataGarsatia.data.size)
        PantanalLogger.i(
            TAG, "${buildPreLogMsg()}, begin to receiveUIData tag = $cardTag,cardUniqueKey = ${dataGarsatia.cardUniqueKey},dataGarsatia = $dataGarsatia")
        onInterceptUIDataAndRenderView(dataGarsatia)
        TraceUtil.end()
    }
    
    override fun getCardType(): CardCategory {
        return CardCategory.APP
    }
    
    /**
     * The .also attaches to the channel lookup, not to the whole elvis. The null log therefore
     * fires only when there is no cached data and the channel also has none, or when cardManager
     * is null.
     */
    override fun getUIData(): GarsatiaUIData? {
        return localGarsatiaUIData ?: cardManager?.getLatestUiData(cardViewInfo)
        .also {
            if (it == null)  PantanalLogger.i(TAG,
                "${buildPreLogMsg()},getUIData return null,data maybe on the way.")
        }
    }
    
    override fun getView(): View? {
        return lastEngineView
    }
    
    /**
     * Returns null before the first load, in LIFECYCLE mode, or after releaseView, because engine
     * is null in all three cases.
     */
    override fun getSupportedMorphSizeList(): List<Int>? {
        if (engine == null) {
            PantanalLogger.w(TAG, "${buildPreLogMsg()},getSupportedMorphSize, engine is null")
            return null
        }
        return engine?.getSupportedMorphSizeList()
    }
    
    override fun getCustomConfig(key: String): Any? {
        return null
    }
    
    override fun exitLongPressMode() {
        PantanalLogger.i(TAG, "${buildPreLogMsg()},exitLongPressMode do noting")
    }
    
    /**
     * Same path as the bundle overload, with no saved data, so rendering always uses getUIData().
     */
    override fun load(callback: OnLoadCallback) {
        PantanalLogger.v(TAG, "${buildPreLogMsg()},load: $cardTag")
        getLoadEvent(cardViewInfo).recordLoad(10)
        loadInternal(null, callback)
    }
    
    /**
     * The bundle may carry serialized UI data under "key_ui_data", which loadInternal prefers over
     * the cached data.
     */
    override fun load(bundle: Bundle, callback: OnLoadCallback) {
        PantanalLogger.i(TAG,
            "${buildPreLogMsg()}, begin to load with tag = $cardTag,cardInfo = $cardViewInfo ,bundle = " + "[key:${bundle.keySet()}]" + ",")
        getLoadEvent(cardViewInfo).recordLoad(11)
        loadInternal(bundle, callback)
    }
    
    override fun onCreate() {
        // A fresh sub key per call tells apart the log lines of separate action requests from the
        // same card.
        val msg = buildPreLogMsgWithSubKey()
        PantanalLogger.i(TAG, "$msg,onCreate: $cardTag")
        getLoadEvent(cardViewInfo).recordStep(300)
        cardManager?.requestCardAction(packCardAction(CardAction.ACTION_CREATE), cardViewInfo, msg)
    }
    
    override fun onDestroy() {
        val msg = buildPreLogMsgWithSubKey()
        PantanalLogger.i(TAG, "$msg, onDestroy: $cardTag")
        getLoadEvent(cardViewInfo).recordStep(1000)
        cardManager?.requestCardAction(packCardAction(CardAction.ACTION_DESTROY), cardViewInfo, msg)
    }
    
    /**
     * Sends ACTION_RESUME to the channel, then tells the engine the card is visible.
     * lastEngineView may still be null if no render has succeeded.
     */
    override fun onShow() {
        val msg = buildPreLogMsgWithSubKey()
        PantanalLogger.i(TAG,
            "$msg, launch onShow, engine=$engine cardTag:$cardTag lastReceiveUIDataTime:$lastReceiveUIDataTime cardViewInfo = $cardViewInfo")
        getLoadEvent(cardViewInfo).recordStep(600)
        cardManager?.requestCardAction(packCardAction(CardAction.ACTION_RESUME), cardViewInfo, msg)
        engine?.onVisible(lastEngineView)
    }
    
    /**
     * Mirrors onShow, sending ACTION_PAUSE and calling the engine's onInVisible.
     */
    override fun onHide() {
        val msg = buildPreLogMsgWithSubKey()
        PantanalLogger.i(TAG,
            "$msg, launch onHide, engine=$engine cardTag:$cardTag lastReceiveUIDataTime:$lastReceiveUIDataTime cardViewInfo = $cardViewInfo")
        getLoadEvent(cardViewInfo).recordStep(700)
        cardManager?.requestCardAction(packCardAction(CardAction.ACTION_PAUSE), cardViewInfo, msg)
        engine?.onInVisible(lastEngineView)
    }
    
    override fun onSubscribe() {
        val msg = buildPreLogMsgWithSubKey()
        PantanalLogger.i(TAG, "$msg,onSubscribe: $cardTag")
        getLoadEvent(cardViewInfo).recordStep(200)
        cardManager?.requestCardAction(packCardAction(CardAction.ACTION_SUBSCRIBED), cardViewInfo, msg)
    }
    
    override fun onUnsubscribe() {
        val msg = buildPreLogMsgWithSubKey()
        PantanalLogger.i(TAG, "$msg,onUnsubscribe: $cardTag")
        getLoadEvent(cardViewInfo).recordStep(900)
        cardManager?.requestCardAction(packCardAction(CardAction.ACTION_UNSUBSCRIBED), cardViewInfo, msg)
        
        (engine?.apply {
            unsubscribe()
        } ?: PantanalLogger.i(TAG, "$msg,onUnsubscribe,engin is null,not invoke engine unsubscrbe."))
    }
    
    /**
     * Only flips the flag; the channel is left untouched. A release during a drag therefore stops
     * observing instead of destroying the channel.
     */
    override fun onDragStart() {
        PantanalLogger.i(TAG, "${buildPreLogMsg()},onDragStart: $cardTag")
        getLoadEvent(cardViewInfo).recordStep(800)
        isDragging = true
    }
    
    /**
     * Reopens the channel for this card: replaceUIDataChannel when needReplaceChannel is true,
     * otherwise createUIDataChannel. It returns false in every case.
     */
    override fun onDragEnd(needReplaceChannel: Boolean): Boolean {
        isDragging = false
        getLoadEvent(cardViewInfo).record(800, 20, true)
        PantanalLogger.i(TAG, "${buildPreLogMsg()},onDragEnd: $cardTag, $needReplaceChannel")
        if (!needReplaceChannel) {
            cardManager?.createUIDataChannel(::receiveUIData, cardViewInfo,
                getObserveParamsJSONObject(cardViewInfo, cardUniqueKey), cardUniqueKey, false)
        } else {
            cardManager?.replaceUIDataChannel(::receiveUIData, cardViewInfo,
                getObserveParamsJSONObject(cardViewInfo, cardUniqueKey), cardUniqueKey, false)
        }
        return false
    }
    
    override fun onSizeChange(view: View, data: Bundle) {
        engine?.onSizeChange(view, data)
    }
    
    /**
     * Only Create maps to ACTION_CREATE_FORCE_UPDATE; every other lifecycle value sends
     * ACTION_RESUME_FORCE_UPDATE.
     */
    override fun onForceUpdate(lifecycle: ICardLifecycle.LifeCycleValue) {
        val msg = buildPreLogMsgWithSubKey()
        PantanalLogger.i(TAG, "$msg,onForceUpdate: $cardTag, action: ${lifecycle.name}")
        val action = when (lifecycle) {
            ICardLifecycle.LifeCycleValue.Create -> CardAction.ACTION_CREATE_FORCE_UPDATE
            else -> CardAction.ACTION_RESUME_FORCE_UPDATE
        }
        cardManager?.requestCardAction(packCardAction(action), cardViewInfo, msg)
    }
    
    /**
     * Logs only the JSON length and takes no other action.
     */
    override fun onHostChange(jsonString: String) {
        val msg = buildPreLogMsgWithSubKey()
        PantanalLogger.i(TAG, "$msg,onHostChange: $cardTag,jsonString = ${jsonString.length}")
    }
    
    override fun onRenderFailed() {
        val msg = buildPreLogMsgWithSubKey()
        PantanalLogger.i(TAG, "$msg,onRenderFailed: $cardTag")
        cardManager?.requestCardAction(packCardAction(CardAction.ACTION_RENDER_FAIL), cardViewInfo, msg)
    }
    
    /**
     * releaseView runs first, and destroyUIDataChannel then still reads the current isDragging,
     * which releaseView does not reset.
     */
    override fun release() {
        getLoadEvent(cardViewInfo).recordRelease(1)
        PantanalLogger.i(TAG, "${buildPreLogMsg()},begin to release: $cardTag")
        releaseView()
        destroyUIDataChannel()
        TrackEventManager.getInstance().trackRelease(cardViewInfo.type, cardViewInfo.cardId,
            cardViewInfo.hostId)
    }
    
    /**
     * The engine receives lastEngineView before that field is cleared, so this order must hold.
     * cardManager is kept, so lifecycle actions can still be sent after this call.
     */
    override fun releaseView() {
        getLoadEvent(cardViewInfo).recordRelease(2)
        PantanalLogger.i(TAG, "${buildPreLogMsg()},releaseView: $cardTag")
        context = null
        isRelease.set(true)
        engine?.releaseView(lastEngineView)
        lastEngineView = null
        engine = null
        localGarsatiaUIData = null
        clientCallback = null
        uiDataInterceptor = null
    }
    
    /**
     * Replaces any earlier interceptor. It is consulted only for channel deliveries, not for the
     * render in loadInternal, and releaseView clears it.
     */
    override fun setUIDataInterceptor(cb: UIDataInterceptor) {
        uiDataInterceptor = cb
    }
    
    override fun setClientAliveComponent(pkg: String) {
        engine?.setClientAliveComponent(pkg)
    }
    
    /**
     * runCatching turns any exception thrown by the engine into an error log, so callers never see
     * it.
     */
    @Suppress("TooGenericExceptionCaught")
    override fun setAllowCardRefreshable(refreshable: Boolean) {
        PantanalLogger.i(TAG,
            "${buildPreLogMsg()},setAllowCardRefreshable refreshable:$refreshable")
        runCatching {
            engine?.run {
                setAllowCardRefreshable(refreshable, lastEngineView)
            } ?: PantanalLogger.i(TAG, "${buildPreLogMsg()},setAllowCardRefreshable engine is null")
        }.onFailure {
            PantanalLogger.e(TAG, "${buildPreLogMsg()},setAllowCardRefreshable failed,error=$it")
        }
    }
    
    /**
     * Handles no menu action and always reports false.
     */
    override fun performMenuItemClickAction(action: String, extraMap: Map<String, Any>?): Boolean {
        return false
    }
    
    companion object {
        private const val TAG = "AppCardImpl"
    }
}
