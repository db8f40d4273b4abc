/*
 * Drives one InstantCard for one host card through initialization, creation, loading, rendering
 * and release. obtainView is the entry point. checkCardClient starts InstantAppCardClient
 * initialization unless this engine's status is already success, and the success path runs
 * loadView, which creates the card once under a lock and then loads the URI with JSON parameters
 * built from the design size. Render outcomes arrive on a single IRenderListener, which records
 * the last view and code and reports to the OnLoadCallback kept from obtainView. Scroll state,
 * visibility, and messages that arrive before the card exists or has loaded are kept in three
 * state holders and handed on after creation or load. releaseView resets everything, so a later
 * obtainView starts over from initialization.
 */
package garsatia.app.instant.engine

import android.content.Context
import android.os.Bundle
import android.view.View
import com.nearme.instant.xcard.BlurInterface
import com.nearme.instant.xcard.CardClient
import com.nearme.instant.xcard.ICardEngineCallback
import com.nearme.instant.xcard.InstantCard
import com.oplus.seedling.sdk.CardBlurHandler
import com.garsatia.fundation.internal.track.TrackEventManager
import com.garsatia.fundation.internal.utils.ThreadUtils
import logging.PantanalLogger
import tracing.TraceUtil
import org.brivirel.card.api.Card
import org.brivirel.card.api.IRenderListener
import org.brivirel.card.api.NotifyCallbackListener
import org.json.JSONException
import org.json.JSONObject
import garsatia.app.ILaunchInterceptor
import garsatia.app.OnEngineCallback
import garsatia.app.OnLoadCallback
import garsatia.app.GarsatiaNotifyCallback
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.bean.generateUniqueCardKey
import garsatia.app.instant.ICardDesignSize
import garsatia.app.instant.IInstantCardCallback
import garsatia.app.instant.InstantCardInfo
import garsatia.app.instant.InstantConfiguration
import garsatia.app.instant.internal.HttpsUriLogRedactor
import garsatia.app.instant.internal.InstantCardMessageState
import garsatia.app.instant.internal.InstantCardScrollState
import garsatia.app.instant.internal.InstantCardVisibilityState
import garsatia.app.instant.internal.MessageSet
import garsatia.app.instant.internal.VisibilityState
import java.util.concurrent.atomic.AtomicInteger

/**
 * cardUniqueKey prefixes every log line through buildLogPreMsg, while cardTag names the card to
 * the tracker and to InstantAppCardClient's card registry. configuration and cardViewInfo supply
 * the blur, reload and visibility flags read during init and load.
 */
internal class InstantCardEngine(
    private val cardTag: String,
    private var launcherInterceptor: ILaunchInterceptor? = null,
    private var instantConfiguration: InstantConfiguration? = null,
    private val enableV2Callback: Boolean = false,
    private var cardBlurHandler: CardBlurHandler? = null,
    private var configuration: Configuration,
    private var cardViewInfo: CardViewInfo,
    private val cardUniqueKey: String,
    private val isSubscribed: Boolean = false
) {

    /**
     * Values of status. INIT_FAILED is treated like NOT_START_INIT by checkCardClient, so a failed
     * init is retried on the next obtainView.
     */
    companion object {
        private const val TAG = "InstantCardEngine"
        private const val STATUS_NOT_START_INIT = 0
        private const val STATUS_INIT_SUCCESS = 1
        private const val STATUS_INIT_FAILED = 2
    }

    /**
     * Guards the null check and the assignment of instantAppCard in createInstantCard, so two
     * concurrent loads cannot both create a card.
     */
    private val cardCreationLock = Any()

    /**
     * Per-engine init status, separate from InstantAppCardClient.initState. The init callbacks set
     * it to success or failure, and releaseView sets it back to NOT_START_INIT.
     */
    private val status = AtomicInteger(STATUS_NOT_START_INIT)
    private var instantAppCard: InstantCard? = null
    /**
     * Set once callRenderBackResult has issued the first load. It gates direct message delivery,
     * message callback registration and duplicate loads, and only releaseView clears it.
     */
    private var hasLoaded = false

    /**
     * Result of the last render: 200 after success, 0 after failure, and null before any render or
     * after release. callRenderBackResult branches on it.
     */
    private var lastCode: Int? = null
    private var lastView: View? = null

    private var callback: OnLoadCallback? = null

    private var cardMessageCallback: IInstantCardCallback? = null

    /**
     * The handler routes back into onCardVisible and onCardInVisible. Those methods record VISIBLE
     * or INVISIBLE here and reset the value to INIT once a card has been told. invoke() runs after
     * each successful render.
     */
    private val cardVisibilityState =
        InstantCardVisibilityState(object : InstantCardVisibilityState.IVisibilityStateChange {
            override fun onVisible() {
                onCardVisible()
            }

            override fun onInvisible() {
                onCardInVisible()
            }
        })

    /**
     * createInstantCard calls invoke() on this holder right after creation. This handler then
     * forwards a scroll state to the card, or only logs if creation failed.
     */
    private val cardScrollState =
        InstantCardScrollState(object : InstantCardScrollState.IScrollStateChange {
            override fun onScroll(state: Int) {
                if (instantAppCard != null) {
                    instantAppCard?.setScrollState(state)
                } else {
                    PantanalLogger.e(
                        TAG,
                        "$buildLogPreMsg,cardScrollState: instantAppCard is null, error happened"
                    )
                }
            }
        })

    /**
     * Queued messages keyed by code. Because these are LinkedHashMaps, a second message with the
     * same code replaces the earlier payload but keeps the first one's position. Both maps are
     * cleared after the first load and on release.
     */
    private val messageSet = MessageSet(LinkedHashMap(), LinkedHashMap())
    /**
     * Handler through which cardMessageState passes queued send and reply messages to the card. It
     * only logs when the card is missing.
     */
    private val cardMessageState =
        InstantCardMessageState(object : InstantCardMessageState.IMessageHandler {
            override fun sendMessage(code: Int, msg: String) {
                if (instantAppCard != null) {
                    instantAppCard?.sendMessage(code, msg)
                } else {
                    PantanalLogger.e(
                        TAG,
                        "$buildLogPreMsg,cardSendMessageState sendMessage: instantAppCard is null, error happened"
                    )
                }
            }

            override fun replyMessage(code: Int, msg: String) {
                if (instantAppCard != null) {
                    instantAppCard?.replyMessage(code, msg)
                } else {
                    PantanalLogger.e(
                        TAG,
                        "$buildLogPreMsg,cardSendMessageState replyMessage instantAppCard is null, error happened"
                    )
                }
            }
        })

    // 供外部调用避免线程问题
    @Volatile
    var forbitLoad: Boolean = false

    /**
     * Used for every card this engine creates and attached in createInstantCard. releaseView
     * detaches it before destroying the card.
     */
    private val listener = object : IRenderListener {
        override fun onRenderSuccess() {
            PantanalLogger.i(
                TAG,
                "$buildLogPreMsg,onRenderSuccess: cardTag: $cardTag, serviceId: ${cardViewInfo.serviceInfo?.serviceId}"
            )
            // After release, instantAppCard is null and this block does nothing. On success, the
            // view is tagged with the card's unique key and the 200 result is stored, so a later
            // obtainView takes the success path. The host is then told, and cardVisibilityState is
            // invoked.
            instantAppCard?.let {
                TrackEventManager.getInstance().getCurTrackEvent(cardTag)?.recordRenderSuccess()
                // 以卡片唯一 key 标记视图
                it.view?.setTag(2147418367, cardViewInfo.generateUniqueCardKey())
                storeResult(it.view, 200)
                callback?.onSuccess(it.view)
                cardVisibilityState.invoke()
            }
        }

        override fun onRenderFailed(errCode: Int, errMsg: String?): Boolean {
            PantanalLogger.i(
                TAG,
                "$buildLogPreMsg,onRenderFailed ${errMsg}, errorCode:$errCode $cardTag"
            )
            // 原错误传递，不明确的错误码统一传入默认值
            val error = errMsg ?: "$buildLogPreMsg,onRenderFailed,errorCode:$errCode.errorMsg:$errMsg"
            val trackEvent = TrackEventManager.getInstance().getCurTrackEvent(cardTag)
            TrackEventManager.getInstance().appContext?.let {
                trackEvent?.reportError(it, error)
            }
            // 默认错误码
            val defaultErrorCode = 1000
            val defaultErrMsg = "on render failed, error code = $errCode"
            // Storing code 0 lets callRenderBackResult load again on the next obtainView, even
            // though hasLoaded is already true.
            storeResult(null, 0)
            callback?.onError(0, error)
            PantanalLogger.i(
                TAG, "$buildLogPreMsg,onRenderFailed  defaultErrorCode $defaultErrorCode, defaultErrorMsg:$defaultErrMsg $cardTag"
            )
            return false
        }

        override fun onRenderProgress(): Boolean {
            PantanalLogger.i(TAG, "$buildLogPreMsg,onRenderProgress")
            return false
        }

        override fun onRouter(params: String?) {
            PantanalLogger.i(TAG, "$buildLogPreMsg,onRouter param = $params")
        }

        override fun onRenderException(code: Int, msg: String?) {
            PantanalLogger.e(TAG, "$buildLogPreMsg,onRenderException ${msg}errorCode = $code")
        }
    }

    private val buildLogPreMsg
        get() = cardUniqueKey

    private fun checkCardClient(
        context: Context, engineCallback: OnEngineCallback?, loadCardOnSuccess: () -> Unit
    ) {
        PantanalLogger.i(TAG, "$buildLogPreMsg,checkCardClient begin,curStatus = $status")
        // Branches on this engine's status only. On success it loads at once; otherwise
        // initialization starts and loading runs from its success callback.
        when (status.get()) {
            STATUS_NOT_START_INIT, STATUS_INIT_FAILED -> {
                PantanalLogger.i(
                    TAG, "$buildLogPreMsg,checkCardClient begin,step2,not init,begin init."
                )
                // Sampled before initAsync is called, so engineCallback hears the init result only
                // when the client was uninitialized or had failed. If the client is already
                // initialized, this engine still goes through initCardClient but reports nothing
                // to engineCallback.
                val isNeedCallback =
                    InstantAppCardClient.initState.run { isUnInitialized or isInitFailed }
                initCardClient(context, configuration, loadCardOnSuccess) { isInitSuccess, failedMsg ->
                    if (isNeedCallback) {
                        if (isInitSuccess) {
                            engineCallback?.onInitSuccess(200)
                        } else {
                            engineCallback?.onInitFailed(201, failedMsg)
                        }
                    }
                }
            }

            STATUS_INIT_SUCCESS -> {
                PantanalLogger.i(TAG, "$buildLogPreMsg,InstantAppCardClient init already succeeded")
                loadCardOnSuccess()
            }
        }
    }

    private fun createInstantCard(context: Context, instantCardInfo: InstantCardInfo?) {
        // Idempotent: a second call, for example from a repeated obtainView, finds instantAppCard
        // set and only logs.
        synchronized(cardCreationLock) {
            if (instantAppCard == null) {
                PantanalLogger.i(
                    TAG,
                    "$buildLogPreMsg,createInstantCard cardTag:$cardTag, changeVisibilityManually=${cardViewInfo.changeVisibilityManually},instantCardInfo=$instantCardInfo"
                )
                /*********** BEGIN TRACK ******************/
                TrackEventManager.getInstance().getCurTrackEvent(cardTag)
                    ?.recordStep(400, 40, false)
                // Checks the client's own init state as well as this engine's status. When it is
                // uninitialized, the card stays null, the error goes to the tracker, and no host
                // callback fires.
                if (!InstantAppCardClient.initState.isInitialized) {
                    val errorMessage = "$buildLogPreMsg,InstantAppCardClient is not initialized"
                    PantanalLogger.w(TAG, errorMessage)
                    TrackEventManager.getInstance().getCurTrackEvent(cardTag)
                        ?.reportError(context, errorMessage)
                } else {
                    // Whether instantCardInfo is null decides which createCard overload is used.
                    instantAppCard = if (instantCardInfo != null) {
                        InstantAppCardClient.createCard(context, instantCardInfo)
                    } else {
                        InstantAppCardClient.createCard(context)
                    }

                    if (instantAppCard == null) {
                        // 走到此分支的一般是SDK内部未知错误，例如内部运行时异常
                        val errorMessage = "$buildLogPreMsg,create card fail due to other reasons"
                        PantanalLogger.w(TAG, errorMessage)
                        TrackEventManager.getInstance().getCurTrackEvent(cardTag)
                            ?.reportError(context, errorMessage)
                    } else {
                        // The blur handler, render listener and visibility mode are set before the
                        // card is registered and handed to the host, and before any load in
                        // callRenderBackResult.
                        handleSetCardBlurHandler()
                        instantAppCard?.setRenderListener(listener)
                        instantAppCard?.changeVisibilityManually(cardViewInfo.changeVisibilityManually)
                    }
                    // 记录已创建的卡片并回调给宿主
                    instantAppCard?.let {
                        // Registers the card under cardTag with InstantAppCardClient.
                        // removeInstantCard is the matching removal, and releaseView does not call
                        // it.
                        InstantAppCardClient.setInstantCard(cardTag, it)
                        callback?.onCardViewCreated(it, it.view, null)
                    }
                }
                /*********** END TRACK ********************/
                cardScrollState.invoke()
                // Runs whether or not creation succeeded. invoke() is given the scroll state
                // recorded before creation, then the stored value is reset to -1.
                cardScrollState.updateValue(-1)
            } else {
                PantanalLogger.i(
                    TAG,
                    "$buildLogPreMsg,createInstantCard cardTag:$cardTag already created,do nothing."
                )
            }
        }
    }

    /**
     * Builds the load parameters, leaving out any size field equal to -1. For example,
     * containerWidth 360 with the other sizes at -1 yields
     * {"cardSession":tag,"containerWidth":360,"cardSubscribed":false,"forbitLoad":false}, with
     * forbitLoad read at the moment of the call. A JSONException is logged, and whatever was put
     * so far is still returned.
     */
    private fun getInstantCardParams(sizeData: ICardDesignSize): String = JSONObject().apply {
        try {
            put("cardSession", cardTag)
            if (sizeData.containerWidth != -1) {
                put("containerWidth", sizeData.containerWidth)
            }
            if (sizeData.containerHeight != -1) {
                put("containerHeight", sizeData.containerHeight)
            }
            if (sizeData.designSize != -1) {
                put("cardDesignSize", sizeData.designSize)
            }
            if (sizeData.designWidth != -1) {
                put("cardDesignWidth", sizeData.designWidth)
            }
            put("cardSubscribed", isSubscribed)
            put("forbitLoad", forbitLoad)
        } catch (e: JSONException) {
            PantanalLogger.e(TAG, "$buildLogPreMsg,obtainView: $e.message")
        }
    }.toString()

    // 供外部获取当前Card
    val card: Card? get() = instantAppCard

    /* ********** 外部回调处理 ********** */

    private fun handleSetCardBlurHandler() {
        // Checked when the card is created. Without a handler, the card gets no BlurInterface at
        // all.
        if (cardBlurHandler == null) {
            PantanalLogger.i(
                TAG, "$buildLogPreMsg,handleSetCardBlur just return because cardBlurHandler is null."
            )
            return
        }
        instantAppCard?.setCardBlurHandler(object : BlurInterface {
            override fun requestBlur(
                targetView: View?, needBlur: Boolean, extras: MutableMap<String, Any>?
            ): Boolean {
                PantanalLogger.i(
                    TAG,
                    "$buildLogPreMsg,requestBlur invoked from instant engine,needBlur = $needBlur,view = $targetView "
                )

                if (targetView == null) {
                    PantanalLogger.e(
                        TAG,
                        "$buildLogPreMsg,requestBlur invoked from instant engine,failed,view is null! "
                    )
                    return false
                }

                // Checked again on each request because releaseView sets cardBlurHandler to null
                // after this interface was installed.
                if (cardBlurHandler == null) {
                    PantanalLogger.w(
                        TAG,
                        "$buildLogPreMsg,requestBlur invoked from instant engine,return,because not set blurhandler! "
                    )
                    return false
                }

                // A null extras map is passed on as an empty one, and a null result becomes false.
                return cardBlurHandler?.onRequestBlur(
                    targetView, needBlur, extras ?: mutableMapOf()
                ) ?: false
            }
        })
    }

    // 异步初始化引擎，结果通过 engineStateCallback 回调
    private fun initCardClient(
        context: Context,
        configuration: Configuration,
        loadCardOnSuccess: () -> Unit,
        engineStateCallback: (Boolean, String) -> Unit
    ) {
        // Results come back through ICardEngineCallback. The trailing block passes interceptors,
        // the location and memory providers, hot reload and the launch interceptor to
        // InstantAppCardClient together with the init request.
        PantanalLogger.i(TAG, "$buildLogPreMsg,initCardClient begin")
        InstantAppCardClient.initAsync(
            context,
            configuration,
            callback = object : ICardEngineCallback {
                override fun onInitSuccess() {
                    PantanalLogger.i(
                        TAG,
                        "$buildLogPreMsg,InstantAppCardClient onInitSuccess,needHostHandleCardBg = ${configuration.needHostHandleCardBg}"
                    )
                    // Tells the card client whether the host handles the card background, together
                    // with the configured extras.
                    CardClient.getInstance()
                        .setSupportBlurBackground(
                            configuration.needHostHandleCardBg, configuration.extrasDataToEngine
                        )
                    engineStateCallback(true, "")
                    // Status must become success before loadCardOnSuccess runs, because loadView
                    // checks status and would otherwise report the card as not initialized.
                    status.set(STATUS_INIT_SUCCESS)
                    loadCardOnSuccess()
                }

                override fun onInitFailure(code: Int, throwable: Throwable?) {
                    PantanalLogger.i(
                        TAG,
                        "$buildLogPreMsg,InstantAppCardClient onInitFailure, code: $code, msg: ${throwable?.message}"
                    )
                    // Marks failure so the next obtainView retries init. Besides the
                    // engineCallback report, it sends code 1001 to the OnLoadCallback stored by
                    // obtainView.
                    engineStateCallback(false, throwable?.message ?: "instant init failed")
                    status.set(STATUS_INIT_FAILED)
                    callback?.onError(1001, "onInitFailure: ${throwable?.message}")
                }
            }) {
            // Registers every interceptor entry by its key.
            instantConfiguration?.let { instantConfiguration ->
                instantConfiguration.interceptors.forEach {
                    InstantAppCardClient.putCardInterceptor(it.key, it.value)
                }
                instantConfiguration.instantAppLocationProvider?.let {
                    InstantAppCardClient.setLocationProvider(it)
                }
                instantConfiguration.instantMemCallback?.let {
                    InstantAppCardClient.setCardMemoryInfoCallback(it)
                }
                InstantAppCardClient.setSupportHotReload(instantConfiguration.supportHotReload)
            }

            launcherInterceptor?.let {
                InstantAppCardClient.setLaunchInterceptor(
                    it,
                    enableV2Callback,
                    configuration.enableInstantCardView
                )
            }
        }
    }

    /**
     * Records the pair read by getLastRenderCode, lastRenderView and callRenderBackResult; (null,
     * null) resets it on release.
     */
    private fun storeResult(view: View?, code: Int?) {
        lastView = view
        lastCode = code
    }

    /* ********** 对外暴露能力 ********** */
    fun obtainView(
        context: Context,
        uri: String,
        sizeData: ICardDesignSize,
        callback: OnLoadCallback,
        instantCardInfo: InstantCardInfo?,
        engineCallback: OnEngineCallback?
    ) {
        // 父类OnLoadCallback
        this.callback = callback
        // 增加步骤埋点：加载卡片-getCard
        TrackEventManager.getInstance().getCurTrackEvent(cardTag)
            ?.recordStep(400, 30, false)
        /*****************************************************/
        checkCardClient(context, engineCallback) {
            // Runs only once this engine's init has succeeded. An empty URI is reported to the
            // tracker and nothing is loaded, so the OnLoadCallback gets no result for it.
            if (uri.isEmpty()) {
                val errMsg = "$buildLogPreMsg,uri is empty, card is: $cardTag"
                PantanalLogger.w(TAG, errMsg)
                TrackEventManager.getInstance().getCurTrackEvent(cardTag)
                    ?.reportError(context, errMsg)
            } else {
                loadView(context, uri, sizeData, instantCardInfo)
            }
        }
    }

    private fun loadView(
        context: Context, uri: String, sizeData: ICardDesignSize, instantCardInfo: InstantCardInfo?
    ) {
        PantanalLogger.i(
            TAG, "$buildLogPreMsg,obtainView: load ${HttpsUriLogRedactor.redact(uri)}, status = ${status.get()}, cardTag:$cardTag"
        )
        // Status is checked again here because this runs both directly and from the init callback.
        if (status.get() == STATUS_INIT_SUCCESS) {
            createInstantCard(context, instantCardInfo)
            callRenderBackResult(uri, sizeData)
        } else {
            val errorMsg =
                "$buildLogPreMsg,obtainView: load ${HttpsUriLogRedactor.redact(uri)} failed, status = ${status.get()},not init., cardTag:$cardTag"
            PantanalLogger.w(TAG, errorMsg)
            TrackEventManager.getInstance().getCurTrackEvent(cardTag)?.reportError(context, errorMsg)
        }
    }

    private fun callRenderBackResult(uri: String, sizeData: ICardDesignSize) {
        PantanalLogger.i(
            TAG,
            "$buildLogPreMsg,callRenderBackResult lastCode:$lastCode, uri:${HttpsUriLogRedactor.redact(uri)}, hasLoaded:$hasLoaded, sizeData:$sizeData"
        )
        // After a successful render (lastCode 200), the existing card is reused. When reloads are
        // intercepted, success is replayed by posting onRenderSuccess; otherwise the same card
        // loads the URI again with fresh parameters.
        if (lastCode == 200) {
            PantanalLogger.i(
                TAG,
                "$buildLogPreMsg,obtainView: renderSucceed, onRenderSuccess directly, changeVisibilityManually= ${cardViewInfo.changeVisibilityManually}" +
                        "interceptorInstantCardReload = ${configuration.interceptorInstantCardReload}"
            )
            instantAppCard?.changeVisibilityManually(
                cardViewInfo.changeVisibilityManually
            )
            if (configuration.interceptorInstantCardReload) {
                // 拦截重新加载时直接回调渲染成功
                ThreadUtils.post { listener.onRenderSuccess() }
            } else {
                val instantCardParams = getInstantCardParams(sizeData)
                instantAppCard?.load(
                    uri,
                    instantCardParams
                )
            }
        } else {
            // Skips a repeat while a load is pending (hasLoaded true, lastCode null) or for any
            // other non-zero code. lastCode 0 after a failed render, or hasLoaded false, falls
            // through and loads. For example, two obtainView calls before the first render reach
            // here with lastCode null, so only the first one loads.
            if (hasLoaded && (lastCode != 0)) {
                PantanalLogger.i(TAG, "$buildLogPreMsg,obtainView already hasLoaded, no need to call again")
                return
            }
            val instantCardParams = getInstantCardParams(sizeData)
            PantanalLogger.i(
                TAG,
                "$buildLogPreMsg,callRenderBackResult begin load instant engine, uri:${HttpsUriLogRedactor.redact(uri)}, cardParams:$instantCardParams"
            )
            /***************** 打点： InstantEngine引擎 begin load ******************************/
            TrackEventManager.getInstance().getCurTrackEvent(cardTag)
                ?.recordStep(400, 50, false)
            instantAppCard?.load(uri, instantCardParams)

            // Set right after load, so sendMessageToCard and replyMessageToCard deliver directly
            // from now on instead of queueing.
            hasLoaded = true
            // The lambda reads cardMessageCallback at delivery time, so a callback set before
            // loading, or replaced later, is the one used.
            instantAppCard?.registerMessageCallback { code, data ->
                PantanalLogger.i(
                    TAG,
                    "$buildLogPreMsg,callRenderBackResult receive message from instant engine, code:$code, str:$data"
                )
                cardMessageCallback?.onMessage(code, data)
            }
            // invoke() comes before the clears so the queued entries are still in messageSet when
            // it runs.
            cardMessageState.invoke()
            messageSet.messageSend.clear()
            messageSet.messageReply.clear()
        }
    }

    // 任何时候都可以执行
    fun clearMessageCallback() {
        // Drops the host callback and unregisters it from the card. With no card, only the field
        // is cleared.
        cardMessageCallback = null
        instantAppCard?.unregisterMessageCallback()
    }

    // 仅在卡片加载后注册
    fun setCardMessageCallback(cb: IInstantCardCallback) {
        PantanalLogger.i(
            TAG,
            "$buildLogPreMsg,setCardMessageCallback, ${instantAppCard == null}, cardTag = $cardTag, hasLoaded: $hasLoaded"
        )
        // Stored even before the card has loaded; the first load registers a forwarder that reads
        // this field. After load, a forwarder is registered here directly.
        cardMessageCallback = cb
        if (!hasLoaded) {
            PantanalLogger.w(
                TAG,
                "$buildLogPreMsg,setCardMessageCallback error, because hasLoaded:$hasLoaded"
            )
            return
        }

        instantAppCard?.registerMessageCallback { code, data ->
            PantanalLogger.i(
                TAG,
                "$buildLogPreMsg,setCardMessageCallback receive message from instant engine, code:$code, str:$data"
            )
            cardMessageCallback?.onMessage(code, data)
        }
    }

    fun setScrollState(state: Int) {
        PantanalLogger.i(
            TAG,
            "$buildLogPreMsg,setScrollState, ${instantAppCard == null}, state = $state, cardTag: $cardTag"
        )
        // The elvis branch runs only when instantAppCard is null, storing the state for
        // createInstantCard to hand on.
        instantAppCard?.setScrollState(state) ?: cardScrollState.updateValue(state)
    }

    fun sendMessageToCard(code: Int, newData: String) {
        PantanalLogger.i(
            TAG,
            "$buildLogPreMsg,sendMessageToCard, cardTag:$cardTag, ${instantAppCard == null}, newData.size = ${newData.length}, code = $code, hasLoaded: $hasLoaded"
        )
        // Before the first load, or with no card, the message is queued by code (a later message
        // with the same code replaces it), and the holder is updated with the whole set.
        if (hasLoaded && instantAppCard != null) {
            instantAppCard?.sendMessage(code, newData)
        } else {
            messageSet.messageSend.put(code, newData)
            cardMessageState.updateValue(messageSet)
        }
    }

    fun replyMessageToCard(code: Int, newData: String) {
        PantanalLogger.i(
            TAG,
            "$buildLogPreMsg,replyMessageToCard, cardTag:$cardTag, ${instantAppCard == null}, newData.size = ${newData.length}, code = $code, hasLoaded: $hasLoaded"
        )
        // Same rule as sendMessageToCard, using the reply queue.
        if (hasLoaded && instantAppCard != null) {
            instantAppCard?.replyMessage(code, newData)
        } else {
            messageSet.messageReply.put(code, newData)
            cardMessageState.updateValue(messageSet)
        }
    }

    fun onLoadData() {
        instantAppCard?.onLoadData() ?: PantanalLogger.i(
            TAG, "$buildLogPreMsg,onLoadData, instantAppCard is null"
        )
    }

    fun supportLoadData(): Boolean {
        // Reports false while there is no card.
        return instantAppCard?.supportLoadData() ?: run {
            PantanalLogger.i(TAG, "$buildLogPreMsg,supportLoadData, instantAppCard is null")
            false
        }
    }

    /**
     * Returns 200, 0 or null; see lastCode.
     */
    fun getLastRenderCode() = lastCode

    val lastRenderView get() = lastView

    /**
     * 页面可见时
     */
    fun onCardVisible() {
        PantanalLogger.i(
            TAG, "$buildLogPreMsg,onCardVisible, cardTag: $cardTag, last code: $lastCode"
        )
        // VISIBLE is recorded first and reset to INIT only when a card received onShow. With no
        // card, VISIBLE stays in cardVisibilityState until the invoke() after the next successful
        // render.
        cardVisibilityState.updateValue(VisibilityState.VISIBLE)
        TrackEventManager.getInstance().getCurTrackEvent(cardTag)
            ?.recordEvent(600, 11)
        instantAppCard?.let {
            cardVisibilityState.updateValue(VisibilityState.INIT)
            it.onShow()
        } ?: PantanalLogger.i(TAG, "$buildLogPreMsg,onCardVisible, instantAppCard is null")
    }

    /**
     * 页面不可见时
     */
    fun onCardInVisible() {
        PantanalLogger.i(
            TAG, "$buildLogPreMsg,onCardInVisible, cardTag: $cardTag, last code: $lastCode"
        )
        TrackEventManager.getInstance().getCurTrackEvent(cardTag)?.recordEvent(
            700,
            20
        )
        // Mirrors onCardVisible, using INVISIBLE and onHide.
        cardVisibilityState.updateValue(VisibilityState.INVISIBLE)

        instantAppCard?.let {
            cardVisibilityState.updateValue(VisibilityState.INIT)
            it.onHide()
        } ?: PantanalLogger.i(TAG, "$buildLogPreMsg,onCardInVisible, instantAppCard is null")
    }

    /**
     * 释放Card资源，请在销毁卡片时调用该方法。
     * 此方法通常在宿主销毁卡片的时候调用
     */
    fun releaseView() {
        /*********** BEGIN TRACK ******************/
        TrackEventManager.getInstance().getCurTrackEvent(cardTag)
            ?.recordStep(1100, 21, false)
        /*********** END TRACK ********************/
        PantanalLogger.i(TAG, "$buildLogPreMsg,releaseView")
        // Resetting status sends the next obtainView through initCardClient again. The render
        // listener is detached and message callbacks unregistered while the card still exists. The
        // card is then destroyed and dropped, so the next load creates a new one, and hasLoaded
        // false with a null lastCode lets that load run.
        status.set(STATUS_NOT_START_INIT)
        messageSet.messageSend.clear()
        messageSet.messageReply.clear()
        storeResult(null, null)

        instantAppCard?.setRenderListener(null)
        // 清空所有的监听器
        clearMessageCallback()
        instantAppCard?.destroy()
        callback = null
        hasLoaded = false
        instantAppCard = null
        cardBlurHandler = null
    }

    /**
     * Removes the card registered under the given tag from InstantAppCardClient. The parameter
     * shadows the cardTag field.
     */
    fun removeInstantCard(cardTag: String) {
        InstantAppCardClient.removeInstantCard(cardTag)
    }

    fun setExtras(extras: Map<String, Any?>) {
        instantAppCard?.setExtras(extras)
            ?: PantanalLogger.i(TAG, "$buildLogPreMsg, setExtras: instantAppCard is null")
    }

    fun setAllowCardRefreshable(refreshable: Boolean) {
        // Wraps the call in a trace section named with the flag, the tag and whether the card is
        // null. With no card, the section is still opened and closed.
        TraceUtil.beginSection(
            "panta:sdk:InstantCardEngine.setAllowCardRefreshable#$refreshable $cardTag instantAppCard is null: ${instantAppCard == null}"
        )
        instantAppCard?.setRefreshable(refreshable)
        TraceUtil.endSection()
    }

    fun notifyEngine(bundle: Bundle, garsatiaNotifyCallback: GarsatiaNotifyCallback?) {
        // A null callback is passed on as a null listener.
        instantAppCard?.notifyEngine(bundle, garsatiaNotifyCallback?.asNotifyListener())
            ?: PantanalLogger.i(TAG, "$buildLogPreMsg, notifyEngine: instantAppCard is null")
    }

    /**
     * Adapts a GarsatiaNotifyCallback to NotifyCallbackListener by forwarding each bundle.
     */
    fun GarsatiaNotifyCallback.asNotifyListener(): NotifyCallbackListener {
        return object : NotifyCallbackListener {
            override fun callback(bundle: Bundle?) {
                this@asNotifyListener.callback(bundle)
            }
        }
    }
}
