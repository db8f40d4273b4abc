/*
 * Connects one card, described by CardViewInfo, to a SeedlingEngine renderer and to a UI-data
 * channel opened through CardManagerProxy. Construction requests the channel unless the card is
 * dragging, in RENDER mode or local, and creates the engine in every mode except LIFECYCLE.
 * Channel data enters through receiveUIData, is adjusted and stored in localGarsatiaUIData, then
 * is either parsed by the engine (AOD, headset and watch entrances) or passed through an optional
 * UIDataInterceptor before engine.obtainView renders it. The engine reports results through
 * engineCardLoadCallback to the OnLoadCallback set by load(). Lifecycle calls are sent as
 * CardActions built by packCardAction, and most view queries go to the engine's ISeedling. After
 * releaseView the engine, context and callbacks are null, so later calls only log or return
 * fallbacks.
 */
package garsatia.app.seedling

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.oplus.seedling.sdk.CardBlurHandler
import com.oplus.seedling.sdk.SeedlingSdk
import com.oplus.seedling.sdk.callback.ParseDataByEngineCallback
import com.oplus.seedling.sdk.seedling.EngineTreeNodeData
import com.oplus.seedling.sdk.seedling.ISeedling
import com.oplus.seedling.sdk.seedling.IViewStatusListener
import com.oplus.seedling.sdk.seedling.SeedlingCardEngineType
import com.oplus.seedling.sdk.seedling.SeedlingUIData
import com.garsatia.fundation.internal.track.TrackEventManager
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import log.PantanalLogger
import trace.TraceIdGenerator
import trace.TraceUtil
import util.RequestIdGenerator
import garsatia.app.IGarsatiaService
import garsatia.app.OnLoadCallback
import garsatia.app.SeedlingCard
import garsatia.app.UIDataInterceptor
import garsatia.app.createTimeOutLoadCallback
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.bean.Entrance
import garsatia.app.bean.Mode
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.bean.generateUniqueCardKey
import garsatia.app.bean.getLoadEvent
import garsatia.app.bean.getObserveParamsJSONObject
import garsatia.decision.IServiceDecision
import garsatia.internal.datachannel.CardAction
import garsatia.internal.datachannel.CardManagerProxy
import garsatia.app.manager.ServiceManagerProxy
import garsatia.internal.datachannel.ChannelScope
import garsatia.internal.datachannel.uriUtils

/**
 * Serves both IGarsatiaService and SeedlingCard for a single card instance; randomKey only feeds
 * cardUniqueKey, which prefixes every log line and is passed to every channel call.
 */
internal class SeedlingCardImpl(
    private val proxy: ServiceManagerProxy,
    private var context: Context?,
    internal val cardViewInfo: CardViewInfo,
    private val configuration: Configuration,
    private val randomKey: String,
    private val serviceDecision: IServiceDecision?,
) : IGarsatiaService, SeedlingCard {
    /**
     * The two service ids are compared with cardViewInfo.serviceId: one marks the card whose data
     * is cached in the SP_FILE_NAME preferences, the other marks the local card that replays that
     * cache.
     */
    internal companion object {
        private const val TAG = "SeedlingCard"
        const val SP_FILE_NAME = "LocalCardUIData"
        private const val SERVICE_ID_FAKE_WEATHER = "53687106002"
        private const val SERVICE_ID_WEATHER = "536871060"
    }

    /**
     * Set as a view tag on rendered views and embedded in trace section names.
     */
    internal val cardTag = cardViewInfo.generateUniqueCardKey()
    /**
     * Built from cardTag, serviceId and randomKey; buildPreLogMsg returns it unchanged, and it is
     * also handed to the channel and the engine.
     */
    private val cardUniqueKey = TraceIdGenerator.generateCardUniqueKey(cardTag, cardViewInfo.serviceId, randomKey)
    /**
     * Set only by releaseView and never reset; getters and load only log a warning when it is set
     * and do not stop the call.
     */
    private val isRelease = AtomicBoolean(false)
    /**
     * Chooses between creating the channel or skipping it in init, and between stop-observe and
     * destroy in destroyUIDataChannel; onDragStart sets it and onDragEnd clears it.
     */
    private var isDragging = cardViewInfo.isDragging
    /**
     * Volatile because receiveUIData may write it on a channel thread while main-thread render
     * paths read it; always holds the newest stored data until releaseView clears it.
     */
    @Volatile
    private var localGarsatiaUIData: GarsatiaUIData? = null
    /**
     * Null in LIFECYCLE mode and after releaseView; every use goes through a safe call or
     * getISeedling.
     */
    internal var engine: SeedlingEngine? = null
    /**
     * First read happens inside init through initCardManager. In RENDER mode or for a local card
     * this is null, so every requestCardAction, channel and latestUiData call on it silently does
     * nothing.
     */
    internal val cardManager by lazy {
        val isRenderMode = configuration.mode == Mode.RENDER
        val isLocalCard = cardViewInfo.isLocalCard
        if (isRenderMode || isLocalCard) {
            PantanalLogger.w(
                TAG,
                "${this.buildPreLogMsg()},CardManagerProxy return null,isRenderMode=$isRenderMode,isLocalCard=$isLocalCard"
            )
            null
        } else {
            CardManagerProxy(proxy)
        }
    }

    /**
     * Kotlin lazy keeps the first result even when it is null, so if the context is already null
     * on first use this stays null for the card's lifetime.
     */
    private val sp by lazy {
        getContext()?.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
    }
    /**
     * Assigned by load(); a non-null value is treated as "card has been loaded" and gates
     * rendering in both data handlers.
     */
    @Volatile
    private var clientCallback: OnLoadCallback? = null
    /**
     * When null, incoming data renders straight away through handleDataWithNoInterceptor.
     */
    @Volatile
    private var uiDataInterceptor: UIDataInterceptor? = null
    /**
     * Written by receiveUIData and only read in the onShow and onHide log lines.
     */
    private var lastReceiveUIDataTime: Long = 0L

    /**
     * The engine's only channel for load results. Each method updates lastEngineView as needed and
     * forwards to clientCallback; results that arrive before load() has set clientCallback are
     * logged and not delivered.
     */
    private val engineCardLoadCallback = object : OnSeedlingCardLoadCallback {
        override fun onError(code: Int, message: String) {
            PantanalLogger.i(
                TAG,
                "${buildPreLogMsg()} engineCardLoadCallback error: $cardTag, code: $code, msg: $message"
            )
            // Reads the field directly rather than through getContext, so after release the load
            // error is simply not recorded.
            context?.let {
                cardViewInfo.getLoadEvent().recordLoadError(it, message)
            }
            // Clearing the view makes getView return null and makes checkShouldStopRefreshingCard
            // return false until a new success.
            lastEngineView = null
            clientCallback?.onError(code, message)
        }

        override fun onFirstFrame(view: View?) {
            PantanalLogger.i(
                TAG,
                "${buildPreLogMsg()} engineCardLoadCallback,onFirstFrame view= $view"
            )
            // Uses the same fixed tag key as onSuccess so the host can find the owning cardTag on
            // the view.
            view?.setTag(2147418367, cardTag)

            clientCallback?.onFirstFrame(view)
        }

        override fun onPreview(view: View) {
            PantanalLogger.i(
                TAG,
                "${buildPreLogMsg()} engineCardLoadCallback: onPreview"
            )
        }

        // seedling success
        override fun onSuccess(view: View) {
            PantanalLogger.i(
                TAG,
                "${buildPreLogMsg()} engineCardLoadCallback: clientCallback:$clientCallback onSuccess $view"
            )
            // Stored before the client is notified, so a client calling getView inside onSuccess
            // already sees this view.
            lastEngineView = view
            cardViewInfo.getLoadEvent().recordLoadSuccess()
            view.setTag(2147418367, cardTag)
            clientCallback?.onSuccess(view)
        }

        override fun onPartSuccess(view: View, code: Int) {
            PantanalLogger.i(
                TAG,
                "${buildPreLogMsg()} engineCardLoadCallback onPartSuccess,code: $code, view:$view"
            )
            // Only this single code is treated as usable partial success; any other code is logged
            // and the client receives nothing.
            if (code != 2008) {
                PantanalLogger.e(
                    TAG,
                    "${buildPreLogMsg()}" +
                            " engineCardLoadCallback,onPartSuccess code not match,code = $code,view = $view"
                )
                return
            }
            // The partial view is kept for getView, yet the client is told through onError with
            // the same code.
            lastEngineView = view
            if (clientCallback != null) {
                clientCallback?.onError(
                    code,
                    "seedling card load onPartSuccess,u can still get view."
                )
            } else {
                PantanalLogger.e(
                    TAG,
                    "${buildPreLogMsg()}" +
                            " engineCardLoadCallback,onPartSuccess clientCallBack is null."
                )
            }
        }
    }

    /**
     * Latest view the engine delivered through onSuccess or an accepted onPartSuccess; returned by
     * getView.
     */
    private var lastEngineView: View? = null
    /**
     * Stays null when the host supplied no cardBlurHandler; it is passed to the engine once at
     * construction.
     */
    private var cardBlurHandlerWrapper: CardBlurHandler? = null
    /**
     * Last target the engine asked to blur through the wrapper; notifyHostDestroyBlurView uses it
     * and then clears it.
     */
    private var blurView: View? = null
    // is shouldShow last time, when not milestone
    private var lastShouldShow: Boolean = cardViewInfo.serviceInfo?.newSeedlingCardOptions?.shouldShow ?: false

    /**
     * initCardManager runs before initSeedlingEngine, so the channel is requested while engine is
     * still null; render paths that find a null engine log and skip.
     */
    init {
        val logMsg = "${buildPreLogMsg()}" +
                ",init SeedlingCardImpl," +
                "configuration is $configuration"
        PantanalLogger.i(TAG, logMsg)
        initCardManager()
        initSeedlingEngine()
    }

    /**
     * The blur wrapper has to be built before the engine, because its reference is passed to the
     * constructor once and is not refreshed later.
     */
    private fun initSeedlingEngine() {
        if (configuration.mode != Mode.LIFECYCLE) {
            initCardBlurHandler()
            engine = SeedlingEngine(
                cardViewInfo,
                engineCardLoadCallback,
                this,
                cardBlurHandlerWrapper,
                cardUniqueKey,
                serviceDecision,
            )
        } else {
            PantanalLogger.w(
                TAG, "${buildPreLogMsg()},init SeedlingCardImpl," +
                        "configuration.mode is ${configuration.mode}," +
                        "no need to create seedling engine!"
            )
        }
    }

    /**
     * A card created mid-drag opens no channel here; onDragEnd creates or replaces it once the
     * drag ends.
     */
    private fun initCardManager() {
        cardViewInfo.getLoadEvent().recordStage(100, 30, false)
        if (!isDragging) {
            cardManager?.createUIDataChannel(
                InitCardManagerCallback(this),
                cardViewInfo,
                params = cardViewInfo.getObserveParamsJSONObject(cardUniqueKey),
                proxy,
                cardUniqueKey,
                true
            )
        } else {
            PantanalLogger.i(
                TAG,
                "${this.buildPreLogMsg()}" +
                        ",init SeedlingCardImpl," +
                        "isDragging = $isDragging,no need to createUIDataChannel"
            )
        }
    }

    /**
     * True only for a local card whose serviceId is the fake-weather id; this enables the
     * cached-data fallback in renderEngineView.
     */
    private fun isNeedUseLocalUIData(): Boolean {
        return cardViewInfo.isLocalCard && isFakeWeatherCard()
    }

    private fun isFakeWeatherCard(): Boolean {
        return cardViewInfo.serviceId == SERVICE_ID_FAKE_WEATHER
    }

    private fun isWeatherCard(): Boolean {
        return cardViewInfo.serviceId == SERVICE_ID_WEATHER
    }

    /**
     * Called by load(). The passed data is stored before the context and engine checks, so even
     * when rendering is skipped getUIData and later handlers still see it.
     */
    private fun renderEngineView(garsatiaUiData: GarsatiaUIData?) {
        PantanalLogger.i(
            TAG,
            "${buildPreLogMsg()},renderEngineView,obtainView: $cardTag, cardEngine: $engine, data is null : ${garsatiaUiData == null}"
        )
        localGarsatiaUIData = garsatiaUiData
        getContext() ?: run {
            PantanalLogger.w(
                TAG,
                "${buildPreLogMsg()},onInterceptUIDataAndRenderView return, context is null."
            )
            return
        }
        if (engine == null) {
            PantanalLogger.w(
                TAG,
                "${buildPreLogMsg()},onInterceptUIDataAndRenderView,renderEngineView failed,seedlingEngine is null!"
            )
            return
        }
        // Cached fallback: for a local fake-weather card with no data, the string saved by
        // receiveUIData is used. An absent entry yields an empty string and so an empty byte
        // array, while a null sp leaves the data null.
        var cardUIData: ByteArray? = localGarsatiaUIData?.data
        if (cardUIData == null && isNeedUseLocalUIData()) {
            val string = sp?.getString(SERVICE_ID_FAKE_WEATHER, "")
            PantanalLogger.i(
                TAG,
                "${buildPreLogMsg()},renderEngineView,isNeedUseLocalUIData == true",
                payload = string.orEmpty()
            )
            cardUIData = string?.toByteArray()
        }
        // Rendering is asynchronous from this class's view; the outcome returns through
        // engineCardLoadCallback.
        engine?.obtainView(cardUIData, getContext()!!)
    }

    internal fun onInterceptUIDataAndRenderView(cardUIData: GarsatiaUIData) {
        // The numeric arguments to the load-event recorders are passed as given and are not
        // interpreted here.
        cardViewInfo.getLoadEvent().recordDataState(1)
        // With no interceptor, rendering uses localGarsatiaUIData rather than the argument. This
        // relies on receiveUIData() storing the data first.
        if (uiDataInterceptor == null) {
            handleDataWithNoInterceptor()
            return
        }
        debugSeedlingUiData(cardUIData)
        // When background delivery is not allowed, handling is posted to the main dispatcher, so
        // it runs after this method and its outer trace section have already returned; otherwise
        // it runs synchronously on the calling thread.
        val allowReceiveUIDataBackground = cardViewInfo.allowReceiveUIDataBackground
        TraceUtil.beginSection("panta:sdk:SeedlingCardImpl.handleReceiveUIData#$allowReceiveUIDataBackground $cardTag")
        if (!allowReceiveUIDataBackground) {
            ChannelScope.launch(Dispatchers.Main) {
                TraceUtil.beginSection("panta:sdk:SeedlingCardImpl.handleReceiveUIData $cardTag")
                handleReceiveUIData(cardUIData)
                TraceUtil.endSection()
            }
        } else {
            handleReceiveUIData(cardUIData)
        }
        TraceUtil.endSection()
    }

    /**
     * Logging only; it has no effect on the data.
     */
    private fun debugSeedlingUiData(cardUIData: GarsatiaUIData) {
        cardUIData.seedlingUIData?.let {
            PantanalLogger.v(
                TAG,
                "${buildPreLogMsg()}"
                        + " debugSeedlingUiData, panta seedlingUIData:${it}, $cardTag onInterceptUIDataAndRenderView"
            )
        } ?: also {
            PantanalLogger.w(
                TAG,
                "${this.buildPreLogMsg()},debugSeedlingUiData,panta seedlingUIData is null $cardTag"
            )
        }
    }

    private fun handleDataWithNoInterceptor() {
        getContext() ?: run {
            PantanalLogger.w(
                TAG,
                "${buildPreLogMsg()},handleDataWithNoInterceptor, context is null"
            )
            return
        }
        // Logs the byte array reference, not its content.
        PantanalLogger.v(
            TAG,
            "${buildPreLogMsg()}, handleDataWithNoInterceptor: $cardTag, data = ${localGarsatiaUIData?.data}."
        )
        cardViewInfo.getLoadEvent().recordDataState(2)
        // Without a client callback, load() has not run yet. The data stays in localGarsatiaUIData
        // and load() picks it up later.
        if (clientCallback != null) {
            // The fallback log runs only when engine is null, for example after releaseView.
            engine?.obtainView(localGarsatiaUIData?.data, getContext()!!) ?: also {
                PantanalLogger.w(
                    TAG,
                    "${buildPreLogMsg()},handleDataWithNoInterceptor, context is null"
                )
            }
        } else {
            PantanalLogger.i(
                TAG,
                "${buildPreLogMsg()}," +
                        "onInterceptUIDataAndRenderView: $cardTag, clientCallback is null return," +
                        "because card not load, cardUIData: $localGarsatiaUIData"
            )
        }
    }

    /**
     * An interceptor returning true consumes the data. If the interceptor has been cleared by then
     * (for example by a release before the posted block runs), the data counts as not intercepted.
     */
    private fun handleReceiveUIData(cardUIData: GarsatiaUIData) {
        val isIntercept = uiDataInterceptor?.onReceiveUIData(cardUIData) ?: false
        PantanalLogger.i(
            TAG,
            "${buildPreLogMsg()},handleReceiveUIData: $cardTag, needIntercept: $isIntercept" +
                    ", allowReceiveUIDataBackground=${cardViewInfo.allowReceiveUIDataBackground}" +
                    " panta seedlingUIData:${cardUIData.seedlingUIData}"
        )
        if (isIntercept) {
            handleDataWasIntercepted(cardUIData)
        } else {
            handleDataWasNotIntercepted()
        }
    }

    /**
     * Intercepted data is not rendered: the engine is only told that an interception happened,
     * after any URI permissions named in the data are taken.
     */
    private fun handleDataWasIntercepted(cardUIData: GarsatiaUIData) {
        PantanalLogger.v(
            TAG,
            "${buildPreLogMsg()},handleDataWasIntercepted,engine = $engine,data=$localGarsatiaUIData"
        )
        cardViewInfo.getLoadEvent().recordDataState(5)
        val context = getContext()
        // String(ByteArray) decodes with the platform default charset, which on Android is UTF-8.
        proxy.uriUtils.takeUriPermissionIfNeed(context, String(cardUIData.data), cardTag)
        engine?.notifyCardDataWasIntercepted()
    }

    /**
     * Renders localGarsatiaUIData rather than the intercepted argument, matching the
     * no-interceptor path.
     */
    private fun handleDataWasNotIntercepted() {
        PantanalLogger.v("SeedlingCard", "${buildPreLogMsg()},handleDataWasNotIntercepted begin")
        getContext() ?: run {
            PantanalLogger.w(
                TAG,
                "${buildPreLogMsg()},onInterceptUIDataAndRenderView," +
                        "handleDataWasNotIntercepted, context is null"
            )
            return
        }
        cardViewInfo.getLoadEvent().recordDataState(2)
        // Stops only when a view already exists and the SDK and card settings both ask for it; see
        // checkShouldStopRefreshingCard.
        if (checkShouldStopRefreshingCard()) {
            PantanalLogger.i(
                TAG,
                "${buildPreLogMsg()}," +
                        "handleDataWasNotIntercepted: $cardTag,not intercept data,but need stop card data refreshing."
            )
            return
        }
        if (clientCallback != null) {
            engine?.obtainView(localGarsatiaUIData?.data, getContext()!!) ?: also {
                PantanalLogger.i(
                    TAG,
                    "${buildPreLogMsg()}," +
                            ",handleDataWasNotIntercepted: $cardTag,not intercept data,but engine is null,do nothing."
                )
            }
        } else {
            PantanalLogger.i(
                TAG,
                "${buildPreLogMsg()}," +
                        "onInterceptUIDataAndRenderView: $cardTag, clientCallback is null return," +
                        "because card not load, cardUIData: $localGarsatiaUIData"
            )
        }
    }

    /**
     * Asks the host to remove the blur from the last target, then drops both the target and the
     * host handler. Because the wrapper reads cardViewInfo.cardBlurHandler, any later engine blur
     * request returns false.
     */
    private fun notifyHostDestroyBlurView() {
        if (cardViewInfo.cardBlurHandler == null) {
            PantanalLogger.i(
                TAG,
                "${buildPreLogMsg()}, notifyHostDestroyBlurView just return " +
                        "because host not set cardBlurHandler."
            )
            return
        }
        if (blurView == null) {
            PantanalLogger.i(
                TAG,
                "${buildPreLogMsg()}, notifyHostDestroyBlurView just return " +
                        "because targetView is null."
            )
            return
        }
        PantanalLogger.i(
            TAG,
            "${buildPreLogMsg()}, notifyHostDestroyBlurView " +
                    " begin,blurView = $blurView."
        )
        // Extras are sent empty here, without the key_cur_card entry that the wrapper adds.
        cardViewInfo.cardBlurHandler?.onRequestBlur(blurView!!, false, mutableMapOf())
        blurView = null
        cardViewInfo.cardBlurHandler = null
    }

    /**
     * During a drag the channel is only stopped from being observed; otherwise it is destroyed.
     * With a null cardManager both branches just log.
     */
    private fun destroyUIDataChannel() {
        cardViewInfo.getLoadEvent().recordStage(1100, 30, false)
        if (isDragging) {
            cardManager?.let {
                it.stopObserveUIDataChannel(
                    DestroyUIDataChannelDragCallback(this),
                    cardViewInfo,
                    cardUniqueKey
                )
            } ?: run {
                PantanalLogger.w(
                    TAG,
                    "${buildPreLogMsg()}," +
                            " begin to destroyUIDataChannel,isDragging = $isDragging," +
                            "cardManager is null,"
                )
            }
        } else {
            cardManager?.let {
                it.destroyUIDataChannel(
                    DestroyUIDataChannelCallback(this),
                    cardViewInfo,
                    cardUniqueKey
                )
            } ?: run {
                PantanalLogger.w(
                    TAG,
                    "${buildPreLogMsg()}," +
                            " begin to destroyUIDataChannel,isDragging = $isDragging," +
                            "cardManager is null,"
                )
            }
        }
    }

    override fun exitLongPressMode() {
        PantanalLogger.i(TAG, "${buildPreLogMsg()},exitLongPressMode seedling card do nothing")
    }

    override fun getCardEngineType(): SeedlingCardEngineType {
        return getISeedling("getCardEngineType")?.cardEngineType
            ?: SeedlingCardEngineType.ENGINE_TYPE_UNKNOWN
    }

    override fun getCardType(): CardCategory {
        return CardCategory.SEEDLING
    }

    override fun getCodeContext(): String? {
        return getISeedling("getCodeContext")?.codeContext
    }

    /**
     * Falls back to the engine's pageIdGetter when ISeedling is missing, and to an empty string
     * when that is also null.
     */
    override fun getCurrentPageId(): String {
        return getISeedling("getCurrentPageId")?.currentPageId ?: engine?.pageIdGetter?.invoke().orEmpty()
    }

    override fun getCustomConfig(key: String): Any? {
        return null
    }

    override fun getInnerCard(): Any? {
        return engine?.iSeedling
    }

    /**
     * These getters prefer live ISeedling values and fall back to the fields of cardViewInfo.
     */
    override fun getServiceId(): String {
        return getISeedling("getServiceId")?.serviceId ?: cardViewInfo.serviceId
    }

    override fun getTimestamp(): Long {
        return getISeedling("getTimestamp")?.timestamp ?: cardViewInfo.timestamp
    }

    /**
     * Local data wins; otherwise the channel manager's latest data keyed by this card's callback
     * id is used, which is null when cardManager is null.
     */
    override fun getUIData(): GarsatiaUIData? {
        return localGarsatiaUIData
            ?: cardManager?.latestUiData?.get(CardManagerProxy.buildCallbackId(cardViewInfo))
    }

    override fun getUpkVersion(): String {
        return getISeedling("getUpkVersion")?.upkVersion ?: engine?.upkVersion.orEmpty()
    }

    override fun getView(): View? {
        return lastEngineView
    }

    override fun getViewBySize(cardSize: Int): View? {
        return getISeedling("getViewBySize")?.getViewBySize(cardSize)
    }

    override fun getViewListBySize(cardSize: Int): List<View> {
        return getISeedling("getViewListBySize")?.getViewListBySize(cardSize) ?: emptyList()
    }

    override fun getViewProperty(view: View, key: String): Any? {
        PantanalLogger.i(TAG, "${buildPreLogMsg()},getViewProperty,view = $view, key = $key")
        return engine?.getViewProperty(view, key)
    }

    override fun getViewScreenShot(): Bitmap? {
        return engine?.getViewScreenShot()
    }

    /**
     * Wraps the client callback with a timeout and starts the countdown before loading. Loading
     * still proceeds on a released card; the released state is only logged.
     */
    override fun load(callback: OnLoadCallback) {
        PantanalLogger.v(
            TAG,
            "${buildPreLogMsg()}, begin to load card: config = $configuration"
        )
        val trimeoutLoadCallback = createTimeOutLoadCallback(cardTag, calCardLoadTimeOut(), callback)
        trimeoutLoadCallback.startLoadCountDown()
        if (isRelease.get()) {
            PantanalLogger.w(TAG, "${buildPreLogMsg()}, begin to load but card is release", false)
        }
        cardViewInfo.getLoadEvent().recordLoadStep(10)
        load(Bundle(), trimeoutLoadCallback)
    }

    /**
     * -1 means the card sets no timeout of its own: loadCardTimeOut 3000 gives 3000, while -1
     * gives configuration.loadTimeout.
     */
    private fun calCardLoadTimeOut(): Int {
        if (cardViewInfo.loadCardTimeOut != -1) {
            return cardViewInfo.loadCardTimeOut
        }
        return configuration.loadTimeout
    }

    /**
     * Initializes SeedlingCardClient with the current context (skipped with a warning when it is
     * null), chooses the data to render, stores the callback and renders.
     */
    override fun load(bundle: Bundle, callback: OnLoadCallback) {
        PantanalLogger.i(
            TAG,
            " ${buildPreLogMsg()}," +
                    " begin to load view,cardViewInfo = $cardViewInfo，" + " bundle:",
            payload = bundle.toString()
        )
        cardViewInfo.getLoadEvent().recordLoadStep(11)
        getContext()?.let {
            cardViewInfo.getLoadEvent().recordStage(400, 20, false)
            SeedlingCardClient.init(
                it,
                cardViewInfo.entrance,
                configuration.launcherInterceptor,
                configuration.seedingConfiguration?.engineType,
                configuration
            )
        } ?: run {
            PantanalLogger.w(TAG, "${buildPreLogMsg()}, begin to load view, context is null")
        }
        // Data that arrived before the first load (stored, with no callback yet) wins over the
        // bundle. Otherwise key_ui_data is parsed, and getUIData is used if the key is missing or
        // parsing returns null.
        val cardUIData = if (localGarsatiaUIData != null && this.clientCallback == null) {
            localGarsatiaUIData
        } else {
            bundle.getString("key_ui_data")?.let {
                GarsatiaUIData.fromJsonString(it) ?: getUIData()
            }
                ?: getUIData()
        }
        // Must be set before renderEngineView so that engine results and later data handlers see
        // the card as loaded.
        this.clientCallback = callback
        // An empty key_seedling_init_data leaves the existing initData untouched.
        bundle.getString("key_seedling_init_data")?.takeIf { it.isNotEmpty() }?.let { cardViewInfo.initData = it }
        renderEngineView(cardUIData)
    }

    /**
     * Builds a fresh CardAction that copies the action name and flags, gets a new request id and
     * copies the original params. The engine then fills params in one of three ways chosen by the
     * action type; if action.param is null, the safe calls skip the copy.
     */
    internal fun packCardAction(originAction: CardAction, params: String = ""): CardAction {
        val action = CardAction(
            originAction.action,
            RequestIdGenerator.generate(),
            originAction.shouldForceFetch,
            originAction.shouldNotify
        )
        originAction.param?.let {
            PantanalLogger.i(TAG, "${buildPreLogMsg()},packCardAction:origin params:$it")
            action.param?.putAll(it)
        }
        // UPDATE_DATA and HOST_CHANGE fill with the extra flag true; SIZE_CHANGE passes the size
        // string; every other action uses the default fill.
        val isSet = originAction == CardAction.ACTION_UPDATE_DATA || originAction == CardAction.ACTION_HOST_CHANGE
        if (isSet) {
            engine?.fillActionData(action.param, true) ?: also {
                PantanalLogger.w(
                    TAG,
                    "${buildPreLogMsg()},engine is null,fillActionData failed."
                )
            }
        } else if (originAction == CardAction.ACTION_SIZE_CHANGE) {
            engine?.fillActionDataBySizeChanged(action.param, params) ?: also {
                PantanalLogger.w(
                    TAG,
                    "${buildPreLogMsg()},engine is null,fillActionData failed."
                )
            }
        } else {
            engine?.fillActionData(action.param) ?: also {
                PantanalLogger.w(
                    TAG,
                    "${buildPreLogMsg()},engine is null,fillActionData failed."
                )
            }
        }
        return action
    }

    /**
     * The Unit fallback keeps the expression typed when ISeedling is missing; nothing is called in
     * that case.
     */
    override fun notifyCanStartAnimation(view: View, canStartAnimation: Boolean) {
        return getISeedling("notifyCanStartAnimation")?.notifyCanStartAnimation(view, canStartAnimation) ?: Unit
    }

    override fun notifyLiteReload() {
        return getISeedling("notifyLiteReload")?.notifyLiteReload() ?: Unit
    }

    override fun notifySizeChange(oldSize: Int, newSize: Int) {
        // A new sub key per request lets the log lines of this one action be correlated.
        val subKey = buildPreLogMsgWithSubKey()
        PantanalLogger.i(
            TAG,
            "$subKey,notifySizeChange, [oldSize, newSize]:[$oldSize, $newSize],cardTag:$cardTag,"
        )
        // For example, oldSize 2 and newSize 4 give "2&4", which reaches
        // fillActionDataBySizeChanged through packCardAction.
        val params = "${oldSize}&$newSize"
        cardManager?.requestCardAction(
            packCardAction(CardAction.ACTION_SIZE_CHANGE, params),
            cardViewInfo, subKey
        )
    }

    /**
     * Sends CREATE and then UPDATE_DATA, each with its own request id, in that order.
     */
    override fun onCreate() {
        val subKey = buildPreLogMsgWithSubKey()
        PantanalLogger.i(
            TAG,
            "$subKey,launch onCreate & onUpdateData,cardTag:$cardTag" +
                    " onCreate ctx:${cardViewInfo.getUTraceCodeContext("SecondTermTraceContext")}"
        )
        cardViewInfo.getLoadEvent().recordLifecycle(300)
        cardManager?.requestCardAction(packCardAction(CardAction.ACTION_CREATE), cardViewInfo, subKey)
        cardManager?.requestCardAction(packCardAction(CardAction.ACTION_UPDATE_DATA), cardViewInfo, subKey)
    }

    override fun onDestroy() {
        cardViewInfo.getLoadEvent().recordLifecycle(1000)
        val subKey = buildPreLogMsgWithSubKey()
        PantanalLogger.i(TAG, "$subKey, launch onDestroy,cardTag:$cardTag")
        cardManager?.requestCardAction(packCardAction(CardAction.ACTION_DESTROY), cardViewInfo, subKey)
    }

    /**
     * Clears the dragging flag, then creates a new channel when needReplaceChannel is false or
     * replaces the existing one when it is true; it always returns false.
     */
    override fun onDragEnd(needReplaceChannel: Boolean): Boolean {
        PantanalLogger.i(
            TAG,
            "${this.buildPreLogMsg()}," +
                    "onDragEnd callReplaceUIDataChannel() $cardTag, needReplaceChannel =$needReplaceChannel"
        )
        cardViewInfo.getLoadEvent().recordStage(800, 20, false)
        isDragging = false
        if (!needReplaceChannel) {
            cardManager?.createUIDataChannel(
                OnDragEndReplaceCallback(this),
                cardViewInfo,
                params = cardViewInfo.getObserveParamsJSONObject(cardUniqueKey),
                cardUniqueKey = cardUniqueKey,
                isSeedlingCard = true
            )
        } else {
            cardManager?.replaceUIDataChannel(
                OnDragEndCallback(this),
                cardViewInfo,
                params = cardViewInfo.getObserveParamsJSONObject(cardUniqueKey),
                cardUniqueKey,
                true
            )
        }

        return false
    }

    override fun onDragStart() {
        PantanalLogger.i(TAG, "${buildPreLogMsg()},onDragStart: $cardTag")
        // isDragging stays set until onDragEnd(), so a release() during the drag takes the
        // stop-observe branch.
        isDragging = true
    }

    /**
     * The HIDE request and engine.onInVisible are deferred until the engine reports load finished;
     * with a null engine neither is sent.
     */
    override fun onHide() {
        cardViewInfo.getLoadEvent().recordLifecycle(700)
        val subKey = buildPreLogMsgWithSubKey()
        PantanalLogger.i(
            TAG,
            "$subKey, launch onHide," +
                    " engine=$engine cardTag:$cardTag" +
                    " lastReceiveUIDataTime:$lastReceiveUIDataTime cardViewInfo = $cardViewInfo"
        )
        // The lambda is typed Unit? because its last expression is a safe call on engine.
        val doAction: () -> Unit? = {
            cardManager?.requestCardAction(packCardAction(CardAction.ACTION_HIDE), cardViewInfo, subKey)
            engine?.onInVisible()
        }
        engine?.runOnSeedlingLoadFinished(OnHideCallback(doAction))
    }

    /**
     * initData is updated before the HOST_CHANGE action is packed and sent, so the action is built
     * after the new value is in place.
     */
    override fun onHostChange(jsonString: String) {
        val subKey = buildPreLogMsgWithSubKey()
        PantanalLogger.i(TAG, "$subKey, onHostChange,cardTag:$cardTag,jsonString = ${jsonString.length}")
        cardViewInfo.initData = jsonString
        cardManager?.requestCardAction(packCardAction(CardAction.ACTION_HOST_CHANGE), cardViewInfo, subKey)
    }

    /**
     * Mirrors onHide: the SHOW request and engine.onVisible wait for the engine's load to finish,
     * and are dropped when engine is null.
     */
    override fun onShow() {
        cardViewInfo.getLoadEvent().recordLifecycle(600)
        val subKey = buildPreLogMsgWithSubKey()
        PantanalLogger.i(
            TAG,
            "$subKey, launch onShow," +
                    " engine=$engine cardTag:$cardTag" +
                    " lastReceiveUIDataTime:$lastReceiveUIDataTime cardViewInfo = $cardViewInfo"
        )
        val doAction: () -> Unit? = {
            cardManager?.requestCardAction(packCardAction(CardAction.ACTION_SHOW), cardViewInfo, subKey)
            engine?.onVisible()
        }
        engine?.runOnSeedlingLoadFinished(OnShowCallback(doAction))
    }

    override fun onSubscribe() {
        val subKey = buildPreLogMsgWithSubKey()
        cardViewInfo.getLoadEvent().recordLifecycle(200)
        PantanalLogger.i(TAG, "$subKey, launch onSubscribe,cardTag:$cardTag")
        cardManager?.requestCardAction(packCardAction(CardAction.ACTION_SUBSCRIBED), cardViewInfo, subKey)
    }

    override fun onTrimMemory(level: Int) {
        getISeedling("onTrimMemory")?.onTrimMemory(level)
    }

    override fun onUnsubscribe() {
        cardViewInfo.getLoadEvent().recordLifecycle(900)
        val subKey = buildPreLogMsgWithSubKey()
        PantanalLogger.i(TAG, "$subKey, launch onUnsubscribe,cardTag:$cardTag")
        cardManager?.requestCardAction(packCardAction(CardAction.ACTION_UNSUBSCRIBED), cardViewInfo, subKey)
    }

    override fun parseDataByEngine(
        data: String,
        callback: ParseDataByEngineCallback,
    ) {
        getISeedling("parseDataByEngine")?.parseDataByEngine(data, callback)
    }

    /**
     * Returns false when there is no engine or ISeedling, the same as an unhandled click.
     */
    override fun performCardClickAction(params: Map<String, Any>?): Boolean {
        return getISeedling("performCardClickAction")?.performCardClickAction(params) ?: false
    }

    override fun performMenuItemClickAction(
        action: String,
        extraMap: Map<String, Any>?,
    ): Boolean {
        return false
    }

    /**
     * Order: the blur is removed first while blurView is still set, then the view state is
     * released, then the channel is torn down. cardManager is not cleared by releaseView, so the
     * channel teardown still reaches it.
     */
    override fun release() {
        cardViewInfo.getLoadEvent().recordRelease(1)
        PantanalLogger.i(TAG, "${this.buildPreLogMsg()}, begin to release: $cardTag")
        notifyHostDestroyBlurView()
        releaseView()
        destroyUIDataChannel()

        TrackEventManager.getInstance().clearCardEvents(cardViewInfo.type, cardViewInfo.cardId, cardViewInfo.hostId)
    }

    /**
     * Can also be called on its own, in which case the channel stays open; data that arrives
     * afterwards still updates localGarsatiaUIData but finds no engine or context to render with.
     */
    override fun releaseView() {
        cardViewInfo.getLoadEvent().recordRelease(2)
        PantanalLogger.i(TAG, "${buildPreLogMsg()}, releaseView: $cardTag")
        engine?.releaseView() ?: also {
            PantanalLogger.e(TAG, "${this.buildPreLogMsg()}, releaseView: engine is null")
        }
        engine = null
        localGarsatiaUIData = null
        lastEngineView = null
        context = null
        // From here on getContext, load and receiveUIData log a release warning.
        isRelease.set(true)
        clientCallback = null
        uiDataInterceptor = null
    }

    override fun setAODStatus(status: Boolean) {
        getISeedling("setAODStatus")?.setAODStatus(status)
    }

    override fun setAllowCardRefreshable(refreshable: Boolean) {
        val cardEngine = getISeedling("setAllowCardRefreshable")
        // The trace section name records the refreshable flag and whether ISeedling was missing.
        TraceUtil.beginSection("panta:sdk:SeedlingCardImpl.setAllowCardRefreshable#$refreshable $cardTag engine is null：${cardEngine == null}")
        cardEngine?.setAllowCardRefreshable(refreshable)
        TraceUtil.endSection()
    }

    override fun setDynamicConfiguration(
        view: View,
        configurations: Bundle,
    ) {
        PantanalLogger.i(
            TAG,
            "${buildPreLogMsg()},setDynamicConfiguration,view = $view,bundle=$configuration"
        )
        engine?.setDynamicConfiguration(view, configurations)
    }

    override fun setMaxHeight(view: View, maxHeight: Int) {
        getISeedling("setMaxHeightWithView")?.setMaxHeight(view, maxHeight)
    }

    override fun setMaxHeight(maxHeight: Int) {
        getISeedling("setMaxHeight")?.setMaxHeight(maxHeight)
    }

    override fun setMaxWidth(view: View, maxWidth: Int) {
        getISeedling("setMaxWidthWithView")?.setMaxWidth(view, maxWidth)
    }

    override fun setMaxWidth(maxWidth: Int) {
        getISeedling("setMaxWidth")?.setMaxWidth(maxWidth)
    }

    override fun setScreenLocked(locked: Boolean) {
        getISeedling("setScreenLocked")?.setScreenLocked(locked)
    }

    override fun setUIDataInterceptor(cb: UIDataInterceptor) {
        uiDataInterceptor = cb
    }

    override fun setWidgetColor(color: Int, isColorReversed: Boolean) {
        getISeedling("setWidgetColor")?.setWidgetColor(color, isColorReversed)
    }

    /**
     * Copies the field into a local so both null checks and the return read the same engine; the
     * method name only labels the warning.
     */
    private fun getISeedling(methodName: String): ISeedling? {
        val engine = engine
        if (engine == null) {
            PantanalLogger.w(
                TAG,
                "${buildPreLogMsg()},$methodName, engine is null"
            )
            return null
        }
        val iSeedling = engine.iSeedling
        if (iSeedling == null) {
            PantanalLogger.w(
                TAG,
                "${buildPreLogMsg()},$methodName, iSeedling is null"
            )
            return null
        }
        return engine.iSeedling
    }

    override fun setViewStatusListener(view: View, listener: IViewStatusListener?) {
        PantanalLogger.i(
            TAG,
            "${this.buildPreLogMsg()},setViewStatusListener,view = $view"
        )
        engine?.setViewStatusListener(view, listener)
    }

    override fun setSecondaryScreenCapsuleDarkMode(isDarkMode: Boolean, isNeedAnimation: Boolean, duration: Int) {
        getISeedling("setSecondaryScreenCapsuleDarkMode")
            ?.setSecondaryScreenCapsuleDarkMode(isDarkMode, isNeedAnimation, duration)
    }

    /**
     * Only logs after release; it returns the field, which releaseView has set to null.
     */
    private fun getContext(): Context? {
        if (isRelease.get()) {
            PantanalLogger.w(TAG, "${buildPreLogMsg()},this card is release")
        }
        return this.context
    }

    internal fun buildPreLogMsg(): String {
        return cardUniqueKey
    }

    private fun buildPreLogMsgWithSubKey(): String {
        val subKey = TraceIdGenerator.generateSubKey()
        return "${cardUniqueKey}_sk=$subKey"
    }

    /**
     * These entrances send incoming data through the engine's parser instead of rendering it
     * directly.
     */
    private fun needParseData(): Boolean {
        return cardViewInfo.entrance.isAODorHeadset() || cardViewInfo.entrance.isWatch()
    }

    /**
     * True only when a view already exists, the SDK says creating should be interrupted, and
     * waitCardDataTimeOut is positive; for example, waitCardDataTimeOut 0 gives false even with a
     * view present.
     */
    private fun checkShouldStopRefreshingCard(): Boolean {
        if (lastEngineView == null) {
            PantanalLogger.w(
                TAG,
                "${this.buildPreLogMsg()},checkShouldStopRefreshingCard return " +
                        "false,because last engineView is null."
            )
            return false
        }
        if (!SeedlingSdk.shouldInterruptCreatingCard()) {
            PantanalLogger.w(
                TAG,
                "${this.buildPreLogMsg()},checkShouldStopRefreshingCard return" +
                        " false,because shouldInterruptCreatingCard return false."
            )
            return false
        }
        if (cardViewInfo.waitCardDataTimeOut <= 0) {
            PantanalLogger.w(
                TAG,
                "${this.buildPreLogMsg()},checkShouldStopRefreshingCard return " +
                        "false,not set waitCardDataTimeOut,curVal = ${cardViewInfo.waitCardDataTimeOut}."
            )
            return false
        }
        return true
    }

    /**
     * Wraps the host handler so the engine's blur requests record their target in blurView and
     * carry this card under key_cur_card in a copied extras map. The wrapper returns false once
     * the host handler has been cleared.
     */
    private fun initCardBlurHandler() {
        PantanalLogger.v(
            TAG,
            "${buildPreLogMsg()},initCardBlurHandler begin," +
                    "blurHandler = ${cardViewInfo.cardBlurHandler}"
        )
        if (cardViewInfo.cardBlurHandler == null) return
        cardBlurHandlerWrapper = object : CardBlurHandler {
            override fun onRequestBlur(
                targetView: View,
                needBlur: Boolean,
                extras: Map<String, Any?>,
            ): Boolean {
                PantanalLogger.i(
                    TAG,
                    "${this@SeedlingCardImpl.buildPreLogMsg()},onRequestBlur invoked from engine." +
                            "needBlur = $needBlur,targetView = $targetView,extras=$extras"
                )
                blurView = targetView
                // extend map for cardview
                val newMap = mutableMapOf<String, Any?>()
                newMap.putAll(extras)
                newMap.put("key_cur_card", this@SeedlingCardImpl)
                return cardViewInfo.cardBlurHandler?.onRequestBlur(
                    targetView,
                    needBlur,
                    newMap
                ) ?: false
            }
        }
    }

    /**
     * For seedlingType 1 only, a nonzero remindLevel is forced to 0 when the service explicitly
     * does not support strong remind: remindLevel 2 with false becomes 0, while null support
     * leaves 2. The input object is changed in place and returned.
     */
    private fun handleStrongRemindLevel(dataGarsatia: GarsatiaUIData): GarsatiaUIData {
        val seedlingUIData = dataGarsatia.seedlingUIData ?: run {
            PantanalLogger.i(TAG, "${buildPreLogMsg()},handleStrongRemindLevel seedlingUIData is null")
            return dataGarsatia
        }
        if (cardViewInfo.serviceInfo?.seedlingType == 1) {
            val remindLevel = seedlingUIData.remindLevel
            val isSupportStrongRemind = cardViewInfo.serviceInfo?.isSupportStrongRemind
            PantanalLogger.v(
                TAG,
                "${buildPreLogMsg()}, remindLevel = $remindLevel,isSupportStrongRemind = $isSupportStrongRemind"
            )
            if (remindLevel != 0 && isSupportStrongRemind == false) {
                seedlingUIData.remindLevel = 0
                dataGarsatia.seedlingUIData = seedlingUIData
            }
        } else {
            PantanalLogger.d(TAG, "${buildPreLogMsg()},seedlingType is not live")
        }
        return dataGarsatia
    }

    /**
     * Only for the WATCH entrance: overwrites the category and replaces the root node with a
     * single empty Image node in the passed data.
     */
    private fun injectFakeDataForWatch(dataGarsatia: GarsatiaUIData) {
        if (cardViewInfo.entrance != Entrance.WATCH) return
        PantanalLogger.i(TAG, "${this.buildPreLogMsg()},injectFakeDataForWatch,begin")
        val seedlingUIData = dataGarsatia.seedlingUIData
        seedlingUIData?.let {
            it.category = "testWatch"
            it.rootNode = EngineTreeNodeData(
                "Image",
                "A1",
                mutableMapOf(),
                mutableListOf()
            )
        }
    }

    /**
     * Milestone data recomputes visibility from the entrance and its importance, and for
     * entranceType 8 also hides it when requestHideStatusBar is set; the result is stored in
     * lastShouldShow. Non-milestone data reuses the stored value: milestone true with
     * requestHideStatusBar on type 8 gives false, and the next non-milestone update also gives
     * false.
     */
    private fun shouldShow(seedlingUIData: SeedlingUIData): Boolean {
        return if (seedlingUIData.isMilestone) {
            val entrance = cardViewInfo.entrance
            val shouldShowRes = entrance.shouldShowInEntrance(seedlingUIData.importance)
            val showAfterStatusBarAnim =
                if (entrance.entranceType == 8) {
                    shouldShowRes && !seedlingUIData.requestHideStatusBar
                } else shouldShowRes
            lastShouldShow = showAfterStatusBarAnim
            showAfterStatusBarAnim
        } else lastShouldShow
    }

    // region dump
    private fun printWatchData(seedlingUIData: SeedlingUIData) {
        // Logging only; it reads the parsed category, rootNode and rawDataMap.
        PantanalLogger.i(
            TAG,
            "${this.buildPreLogMsg()},parseDataByEngine onSuccess,printWatchData,category=${seedlingUIData.category}"
        )
        PantanalLogger.i(
            TAG,
            "${this.buildPreLogMsg()}," +
                "parseDataByEngine onSuccess,printWatchData,rootNode=${seedlingUIData.rootNode}"
        )
        PantanalLogger.i(
            TAG,
            "${this.buildPreLogMsg()}," +
                "parseDataByEngine onSuccess,printWatchData,rawDataMap=${seedlingUIData.rawDataMap}"
        )
    }

    // endregion

    internal fun receiveUIData(garsatiaData: GarsatiaUIData) {
        // Entry point for data from the channel. It records size and time, applies the
        // remind-level rule, sets shouldShow, stores the result, then routes it by entrance; it
        // still runs after release and only logs a warning.
        cardViewInfo.getLoadEvent().recordDataSize(garsatiaData.data.size)
        lastReceiveUIDataTime = System.currentTimeMillis()
        val data = handleStrongRemindLevel(garsatiaData)
        if (isRelease.get()) {
            PantanalLogger.w(TAG, "${this.buildPreLogMsg()}, begin to receiveUIData but card is release")
        }
        PantanalLogger.i(
            TAG,
            "${this.buildPreLogMsg()}, begin to receiveUIData tag = $cardTag" +
                ",cardUniqueKey = ${data.cardUniqueKey}" +
                ",dataGarsatia = $data"
        )
        data.seedlingUIData?.let {
            // copy gives a new SeedlingUIData with shouldShow set and puts it on the data, so the
            // object the caller passed in keeps its old value.
            data.seedlingUIData = it.copy(shouldShow = this.shouldShow(it))
        }

        localGarsatiaUIData = data
        // start hack weather card
        if (isWeatherCard() && cardViewInfo.entrance == Entrance.LAUNCHER) {
            // The weather card on the launcher caches its raw data under the fake-weather id;
            // renderEngineView reads this entry back for the local fake-weather card when that
            // card has no data.
            getContext()?.let {
                val uiDataStr = String(data.data, Charset.defaultCharset())
                PantanalLogger.i(TAG, "${buildPreLogMsg()},start save uiData to sp file", payload = uiDataStr)
                sp?.edit()?.putString(SERVICE_ID_FAKE_WEATHER, uiDataStr)?.apply()
            }
        }
        // end hack weather card
        if (needParseData()) {
            // The parse is queued until the engine's load finishes and uses the engine and
            // ISeedling current at that time; when engine is null, only a log line is written.
            val callback = ReceiveUIDataCallback(data, this)
            val inputString = String(data.data)
            engine?.runOnSeedlingLoadFinished {
                val dataSize = data.data.size
                PantanalLogger.i(
                    TAG,
                    "${this.buildPreLogMsg()},start parseDataByEngine" +
                            " dataSize=$dataSize ," +
                            "iSeedling: ${this.engine?.iSeedling}"
                )
                this.engine?.iSeedling?.parseDataByEngine(inputString, callback)
            } ?: also {
                PantanalLogger.i(
                    TAG,
                    "${this.buildPreLogMsg()},start parseDataByEngine but engine is null"
                )
            }
        } else {
            // All other entrances go straight to the interceptor-or-render path with the data just
            // stored.
            onInterceptUIDataAndRenderView(data)
        }
    }
}
