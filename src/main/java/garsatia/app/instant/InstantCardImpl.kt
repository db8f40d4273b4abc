/*
 * Implements an instant card that builds an InstantCardEngine on the first load and passes host
 * lifecycle, visibility, scroll, message and callback calls on to that engine. Until the engine
 * exists, visibility, scroll state, outgoing messages and the message callback are stored in state
 * holders. initEngine invokes those holders after the engine field is set, and their handlers
 * forward to cardEngine. release clears the engine, the holders, the buffered messages and the
 * context, so a later load without a context creates no view. Blur requests from the engine pass
 * through a wrapper that records the target view and adds this card to the extras, and release
 * uses the recorded view to ask the host to undo the blur.
 */
package garsatia.app.instant

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import com.google.gson.JsonObject
import com.oplus.seedling.sdk.CardBlurHandler
import com.garsatia.fundation.internal.track.TrackEventManager
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import logging.PantanalLogger
import trace.TraceIdGenerator
import garsatia.app.InstantCard
import garsatia.app.OnEngineCallback
import garsatia.app.OnLoadCallback
import garsatia.app.GarsatiaNotifyCallback
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.bean.GarsatiaUIData
import garsatia.app.bean.generateUniqueCardKey
import garsatia.app.bean.getLoadEvent
import garsatia.app.bean.toCategoryInt
import garsatia.app.createTimeOutLoadCallback
import garsatia.app.instant.engine.InstantCardEngine
import garsatia.app.instant.internal.CardDesignSize
import garsatia.app.instant.internal.HttpsUriLogRedactor
import garsatia.app.instant.internal.InstantCardMessageCallback
import garsatia.app.instant.internal.InstantCardMessageState
import garsatia.app.instant.internal.InstantCardScrollState
import garsatia.app.instant.internal.InstantCardVisibilityState
import garsatia.app.instant.internal.MessageSet
import garsatia.app.instant.internal.VisibilityState
import garsatia.decision.IServiceDecision
import garsatia.decision.StatisticsBean

/**
 * context is nulled by release, and loadInternal only obtains a view while it is non-null;
 * randomKey only feeds the trace key used as the log prefix.
 */
class InstantCardImpl(
    private var context: Context?,
    private val cardViewInfo: CardViewInfo,
    private val configuration: Configuration,
    // decision软件决策框架提供的接口
    private val serviceDecision: IServiceDecision?,
    private val randomKey: String
) : InstantCard {

    /**
     * Last view the engine asked to blur; notifyHostDestroyBlurView sends it back with needBlur
     * false and then drops it.
     */
    private var blurView: View? = null
    /**
     * Read only once, when the engine is constructed, as its initial subscription state; later
     * changes reach the engine through card.onSubscribe and card.onUnsubscribe.
     */
    private val isSubscribed = AtomicBoolean(false)
    /**
     * Set by release and never reset here; load logs when it is set but still goes on to
     * loadInternal.
     */
    private val isRelease = AtomicBoolean(false)
    /**
     * Null before the first load and again after release; every forwarding method checks it, and
     * some buffer the call instead.
     */
    private var cardEngine: InstantCardEngine? = null
    private val cardTag = generateUniqueCardKey(cardViewInfo)
    /**
     * Combines the tag, serviceId and randomKey, and prefixes every log line through
     * buildLogPreMsg.
     */
    private val cardUniqueKey = TraceIdGenerator.generate(cardTag, cardViewInfo.serviceId, randomKey)
    /**
     * Outgoing sends and replies buffered by code while there is no engine; being maps, a second
     * message with the same code replaces the first; release empties both.
     */
    private val messageSet = MessageSet(mutableMapOf(), mutableMapOf())
    private var cardBlurHandlerWrapper: CardBlurHandler? = null

    private fun buildLogPreMsg(): String {
        return cardUniqueKey
    }

    /**
     * Visibility recorded while the engine is null is delivered through these callbacks once
     * initEngine invokes the holder.
     */
    private val cardVisibilityState = InstantCardVisibilityState(
        object : InstantCardVisibilityState.IVisibilityStateChange {
            override fun onInvisible() {
                cardEngine?.onCardInVisible()
            }

            override fun onVisible() {
                cardEngine?.onCardVisible()
            }
        }
    )

    /**
     * Each bundle key uses -1 as "not given"; for example, a bundle with only width 720 yields
     * CardDesignSize(720, cardViewInfo.height, first sizeList entry, -1). Any exception while
     * reading falls back to the cardViewInfo size and the first sizeList entry. sizeList.first()
     * runs outside runCatching, so an empty list throws to the caller.
     */
    private fun getCardSize(bundle: Bundle): CardDesignSize {
        val defaultValue = cardViewInfo.sizeList.first()
        return kotlin.runCatching {
            val width = bundle.getInt("key_instant_container_width", -1)
            val height = bundle.getInt("key_instant_container_height", -1)
            val designSize = bundle.getInt("key_instant_design_size", -1)
            val designWidth = bundle.getInt("key_instant_design_width", -1)
            val realRendererWidth = if (width == -1) cardViewInfo.width else width
            val realRendererHeight = if (height == -1) cardViewInfo.height else height
            val realDesignSize = if (designSize == -1) defaultValue else designSize
            val realDesignWidth = if (designWidth == -1) -1 else designWidth

            PantanalLogger.i(
                TAG,
                "${buildLogPreMsg()},getCardSize: $cardTag realContainerWidth: $realRendererWidth realContainerHeight: $realRendererHeight realDesignSize: $realDesignSize" +
                        "realDesignWidth: $realDesignWidth"
            )
            CardDesignSize(realRendererWidth, realRendererHeight, realDesignSize, realDesignWidth)
        }.onFailure {
            PantanalLogger.e(TAG, "${buildLogPreMsg()},load get value from bundle error")
        }.getOrElse {
            CardDesignSize(cardViewInfo.width, cardViewInfo.height, defaultValue)
        }
    }

    /**
     * Wraps the caller's callback in a timeout of configuration.loadTimeout and starts the
     * countdown before the engine is set up. If context is null, no view is obtained and the
     * wrapper is not cancelled here.
     */
    private fun loadInternal(
        bundle: Bundle,
        instantCardInfo: InstantCardInfo?,
        callback: OnLoadCallback
    ) {
        val timeoutCallback =
            createTimeOutLoadCallback(cardTag, configuration.loadTimeout, callback).apply {
                startLoadCountDown()
            }
        cardViewInfo.getLoadEvent().recordStep(400, 12, false)
        initEngine()
        context?.let { context ->
            PantanalLogger.d(
                TAG,
                "${buildLogPreMsg()},instantEngineCallback : ${configuration.instantConfiguration?.instantEngineCallback.toString()}."
            )
            // Passes init results on to the host's instantEngineCallback when one is configured; a
            // failure is also recorded as a load error.
            val onInstantEngineCallback = object : OnEngineCallback {
                override fun onInitSuccess(code: Int) {
                    configuration.instantConfiguration?.instantEngineCallback?.onInitSuccess(code)
                }

                override fun onInitFailed(code: Int, message: String) {
                    configuration.instantConfiguration?.instantEngineCallback?.onInitFailed(
                        code,
                        message
                    )
                    PantanalLogger.e(TAG, "loadInternal failed, cardEngine init failure")
                    cardViewInfo.getLoadEvent().error(
                        context,
                        "loadInternal failed, cardEngine init failure"
                    )
                }
            }
            // Read on every load with a default of false, so load(callback), which passes an empty
            // Bundle, always clears the flag.
            cardEngine?.forbitLoad = bundle.getBoolean("key_instant_forbid_load", false)
            // The fallback branch runs when cardEngine is null, or if obtainView itself returns
            // null.
            cardEngine?.obtainView(
                context,
                cardViewInfo.instantUri,
                getCardSize(bundle),
                timeoutCallback,
                instantCardInfo,
                onInstantEngineCallback
            ) ?: kotlin.run {
                PantanalLogger.w(TAG, "loadInternal failed, cardEngine is null")
                cardViewInfo.getLoadEvent().error(
                    context,
                    "loadInternal failed, cardEngine is null"
                )
            }
        } ?: run {
            PantanalLogger.w(TAG, "loadInternal,context is null,not invoke engine unsubscrbe.")
        }
    }

    /**
     * Creates the engine at most once; a second load reuses it. The blur wrapper is built first
     * because the engine constructor takes it. The holders are invoked only after cardEngine is
     * assigned, because their handlers read that field.
     */
    private fun initEngine() {
        if (cardEngine == null) {
            cardViewInfo.getLoadEvent().recordStep(400, 20, false)
            initCardBlurHandler()
            cardEngine = InstantCardEngine(
                cardTag = cardTag,
                launcherInterceptor = configuration.launcherInterceptor,
                instantConfiguration = configuration.instantConfiguration,
                enableV2Callback = configuration.enableV2Callback,
                cardBlurHandler = cardBlurHandlerWrapper,
                configuration = configuration,
                cardViewInfo = cardViewInfo,
                cardUniqueKey = cardUniqueKey,
                isSubscribed = isSubscribed.get()
            )
            cardScrollState.invoke()
            cardVisibilityState.invoke()
            cardMessageState.invoke()
            cardCallback.invoke()
        } else {
            PantanalLogger.w(TAG, "${buildLogPreMsg()},initEngine do nothing,because cardEngine is not null.")
        }
    }

    /**
     * Needs both a host blur handler and a recorded view. It sends needBlur false with empty
     * extras, then nulls both, so a repeated call returns early. It also clears the handler on the
     * shared cardViewInfo, so a later initEngine builds no blur wrapper.
     */
    private fun notifyHostDestroyBlurView() {
        if (cardViewInfo.cardBlurHandler == null){
            PantanalLogger.i(TAG, "${buildLogPreMsg()}, notifyHostDestroyBlurView just return because host not set cardBlurHandler.")
            return
        }
        if (blurView == null){
            PantanalLogger.i(TAG, "${buildLogPreMsg()}, notifyHostDestroyBlurView just return because targetView is null.")
            return
        }
        PantanalLogger.i(TAG, "${buildLogPreMsg()}, notifyHostDestroyBlurView  begin,blurView = $blurView.")
        cardViewInfo.cardBlurHandler?.onRequestBlur(blurView!!, false, mutableMapOf<String, Any?>())

        blurView = null
        cardViewInfo.cardBlurHandler = null
    }


    /**
     * 长按模式退出
     */
    override fun exitLongPressMode() {
        // Sends the cancel event with an empty package name on code 0 through sendMessage, so it
        // is buffered when there is no engine.
        val data = getMessageBody("" , false)
        PantanalLogger.i(TAG, "${buildLogPreMsg()},exitLongPressMode, start sendMessage data=$data")
        sendMessage(0,data)
    }

    /**
     * Handles only ACTION_APP_NOT_RECOMMENDED and needs a String "packageName" in extraMap. It
     * reports the feedback statistic before sending the click event, and it returns true only on
     * that path.
     */
    override fun performMenuItemClickAction(action: String, extraMap: Map<String, Any>?): Boolean {
        PantanalLogger.i(TAG, "${buildLogPreMsg()},performLongItemClickAction action is $action")
        if (action == ACTION_APP_NOT_RECOMMENDED) {
            val packageName = extraMap?.get("packageName") as? String
            if (packageName == null) {
                PantanalLogger.i(
                    TAG,
                    "${buildLogPreMsg()},performLongItemClickAction packageName is null"
                )
                return false
            }
            reportNotRecommendAppBean(packageName)

            val data = getMessageBody(packageName  , true)
            PantanalLogger.i(TAG, "${buildLogPreMsg()},performLongItemClickAction, start sendMessage data=$data")
            sendMessage(0,data)
            return true
        }

        return false
    }

    /**
     * For example, ("pkg", true) yields
     * {"event":"MENU_EVENT_RECOMMEND","data":{"event":"click","packageName":"pkg"}}.
     */
    private fun getMessageBody(packageName: String  , isClick : Boolean): String {
        val jsonObject = JsonObject().apply {
            addProperty("event", "MENU_EVENT_RECOMMEND")

            add("data", JsonObject().apply {
                addProperty("event", if(isClick)  "click" else "cancel")
                addProperty("packageName", packageName)
            })
        }

        return jsonObject.toString()
    }

    /**
     * Each report gets a new random UUID and the current time; it is skipped silently when
     * serviceDecision is null.
     */
    private fun reportNotRecommendAppBean(packageName: String) {
        val otherData = ArrayMap<String, Any?>()
        otherData[KEY_APP_RECOMMEND_FEEDBACK_PAG_NAME] = packageName
        // 统计“不喜欢推荐”反馈
        val statisticsBean = StatisticsBean(
            UUID.randomUUID().toString(),
            cardViewInfo.serviceId,
            System.currentTimeMillis(),
            201,
            CardCategory.INSTANT.toCategoryInt(),
            null,
            -1,
            otherData
        )
        serviceDecision?.reportStatistics(statisticsBean)
    }

    /**
     * Handlers used when buffered messages are invoked; each one only logs if the engine is still
     * null at that point.
     */
    private val cardMessageState = InstantCardMessageState(
        object : InstantCardMessageState.IMessageHandler {
            override fun sendMessage(code: Int, msg: String) {
                cardEngine?.sendMessageToCard(code, msg)
                    ?: kotlin.run {
                        PantanalLogger.e(
                            TAG,
                            "${buildLogPreMsg()},cardSendMessageState: instantAppCard is null, error happened"
                        )
                    }
            }

            override fun replyMessage(code: Int, msg: String) {
                cardEngine?.replyMessageToCard(code, msg)
                    ?: kotlin.run {
                        PantanalLogger.e(
                            TAG,
                            "${buildLogPreMsg()},cardSendMessageState: instantAppCard is null, error happened"
                        )
                    }
            }
        }
    )

    /**
     * Handler for a scroll state stored before the engine existed; it logs when no engine is
     * present.
     */
    private val cardScrollState = InstantCardScrollState(
        object : InstantCardScrollState.IScrollStateChange {
            override fun onScroll(state: Int) {
                cardEngine?.setScrollState(state)
                    ?: kotlin.run {
                        PantanalLogger.e(
                            TAG,
                            "${buildLogPreMsg()},cardScrollState: instantAppCard is null, error happened"
                        )
                    }
            }
        }
    )

    /**
     * Hands a callback registered before the engine existed to the engine when invoked.
     */
    private val cardCallback = InstantCardMessageCallback { instantCardCb ->
        cardEngine?.setCardMessageCallback(instantCardCb)
    }

    /**
     * Builds the wrapper only when the host supplied a handler; otherwise the wrapper stays null
     * and the engine is constructed without one.
     */
    private fun initCardBlurHandler() {
        PantanalLogger.v(TAG,"${buildLogPreMsg()},initCardBlurHandler begin,blurHandler = ${cardViewInfo.cardBlurHandler}")
        if (cardViewInfo.cardBlurHandler == null) {
            return
        }
        cardBlurHandlerWrapper = object : CardBlurHandler{
            override fun onRequestBlur(
                targetView: View,
                needBlur: Boolean,
                extras: Map<String, Any?>
            ): Boolean {
                PantanalLogger.i(TAG,"${buildLogPreMsg()},onRequestBlur invoked from engine.needBlur = $needBlur" +
                        ",targetView = $targetView,extras=$extras")
                // Records the view whether needBlur is true or false, so release later undoes the
                // blur on the most recently requested view.
                blurView = targetView
                val newExtra = mutableMapOf<String, Any?>()
                // Copies the extras into a new map so the engine's map is not modified while the
                // host receives key_cur_card set to this card.
                newExtra.putAll(extras)
                newExtra["key_cur_card"] = this@InstantCardImpl
                // Returns false once release or notifyHostDestroyBlurView has cleared the host
                // handler.
                return cardViewInfo.cardBlurHandler?.onRequestBlur(targetView, needBlur, newExtra) ?: false
            }
        }
    }

    companion object {
        private const val ACTION_APP_NOT_RECOMMENDED = "app_not_recommended"
        private const val KEY_APP_RECOMMEND_FEEDBACK_PAG_NAME = "app_recommend_feedback_package_name"
        private const val TAG = "InstantCard"
    }

    override fun getCardType(): CardCategory {
        return CardCategory.INSTANT
    }

    /**
     * Returns null when there is no engine or card, and also on any Throwable thrown by the card.
     */
    override fun getCustomConfig(key: String): Any? = try {
        if (cardEngine?.card == null) {
            PantanalLogger.e(
                TAG,
                "${buildLogPreMsg()},getCustomConfig cardEngine == null:" + (cardEngine == null)
            )
            null
        } else {
            cardEngine?.card?.getCustomConfig(key)
        }
    } catch (error: Throwable) {
        PantanalLogger.e(
            TAG,
            "${buildLogPreMsg()},getCustomConfig failed key=$key, error=$error"
        )
        null
    }

    override fun getInnerCard(): Any? = cardEngine?.card

    override fun getInnerCardView(): View? = cardEngine?.card?.view

    /**
     * Always returns null; the value is only logged.
     */
    override fun getUIData(): GarsatiaUIData? {
        PantanalLogger.i(
            TAG,
            "${buildLogPreMsg()},getUIData: $cardTag  return null"
        )
        return null
    }

    /**
     * Returns the engine's last rendered view, or null before the first load and after release.
     */
    override fun getView(): View? {
        return cardEngine?.lastRenderView
    }

    /**
     * Uses an empty Bundle, so getCardSize uses all its fallbacks and forbid-load is false.
     */
    override fun load(callback: OnLoadCallback) {
        PantanalLogger.i(TAG, "${buildLogPreMsg()},load: $cardTag")
        cardViewInfo.getLoadEvent().recordLoadEntry(10)
        loadInternal(Bundle(), null, callback)
    }

    override fun load(
        bundle: Bundle,
        instantCardInfo: InstantCardInfo?,
        callback: OnLoadCallback
    ) {
        cardViewInfo.getLoadEvent().recordLoadEntry(11)
        PantanalLogger.i(TAG,"${buildLogPreMsg()},begin to load with bundle: $cardTag,cardInfo:$cardViewInfo")
        // A non-empty key_ui_data permanently replaces instantUri on the shared cardViewInfo, so
        // later loads without it keep the new URI.
        val newInstantUri = bundle.getString("key_ui_data")
        if (newInstantUri != null && newInstantUri.isNotEmpty()){
            PantanalLogger.i(TAG,"${buildLogPreMsg()}, begin to load,update instantUri to ${HttpsUriLogRedactor.redact(newInstantUri)}")
            cardViewInfo.instantUri = newInstantUri
        }
        if (isRelease.get()){
            PantanalLogger.i(TAG,"${buildLogPreMsg()}, begin to load but card is release")
        }
        loadInternal(bundle, instantCardInfo, callback)
    }

    override fun load(bundle: Bundle, callback: OnLoadCallback) {
        load(bundle, null, callback)
    }

    /**
     * Logs only the length of the JSON and does nothing else.
     */
    override fun onHostChange(jsonString: String) {
        PantanalLogger.i(
            TAG,
            "${buildLogPreMsg()},onHostChange: " + cardTag + " jsonString = " + jsonString.length
        )
    }

    /**
     * Unlike messages, visibility and scroll state, this call is dropped rather than buffered when
     * there is no engine.
     */
    override fun notifyEngine(
        bundle: Bundle,
        callback: GarsatiaNotifyCallback?
    ) {
        cardEngine?.let {
            PantanalLogger.i(TAG, "${buildLogPreMsg()},notifyEngine: $cardTag")
            it.notifyEngine(bundle, callback)
        } ?: kotlin.run {
            PantanalLogger.e(
                TAG,
                "${buildLogPreMsg()},notifyEngine: " + cardTag + ", engine is null: " + (cardEngine == null)
            )
        }
    }

    /**
     * The host is asked to undo the blur before the engine view is released. The engine is nulled
     * before the holders and buffers are cleared, so nothing queued reaches a later engine. Track
     * events for this type, card and host are unregistered last.
     */
    override fun release() {
        PantanalLogger.i(TAG, "${buildLogPreMsg()},release: $cardTag, engine is null: ${cardEngine == null}")
        notifyHostDestroyBlurView()
        cardViewInfo.getLoadEvent().recordRelease(1)
        cardEngine?.releaseView()
        cardEngine = null
        cardScrollState.clear()
        cardVisibilityState.clear()
        cardMessageState.clear()
        cardCallback.clear()
        messageSet.messageSend.clear()
        messageSet.messageReply.clear()
        isRelease.set(true)
        context = null
        cardBlurHandlerWrapper = null
        TrackEventManager.getInstance().unregisterEvent(cardViewInfo.type, cardViewInfo.cardId, cardViewInfo.hostId)
    }

    /**
     * Records release step 2, and release then records step 1 as well.
     */
    override fun releaseView() {
        PantanalLogger.i(
            TAG,
            "${buildLogPreMsg()}, releaseView engine is null:${cardEngine == null} $cardTag"
        )
        cardViewInfo.getLoadEvent().recordRelease(2)
        release()
    }

    /**
     * Without an engine, the reply is stored by code and the whole messageSet is pushed into the
     * message holder.
     */
    override fun replyMessage(code: Int, msg: String) {
        PantanalLogger.i(
            TAG,
            "${buildLogPreMsg()},replyMessage: $cardTag, code: $code, engine is null: ${cardEngine == null}"
        )
        cardEngine?.let {
            it.replyMessageToCard(code, msg)
        } ?: kotlin.run {
            messageSet.messageReply[code] = msg
            cardMessageState.updateValue(messageSet)
        }
    }

    /**
     * Same buffering as replyMessage, using the messageSend map.
     */
    override fun sendMessage(code: Int, msg: String) {
        cardEngine?.sendMessageToCard(code, msg) ?: kotlin.run {
            PantanalLogger.w(TAG, "${buildLogPreMsg()},sendMessage: cardEngine is null, add message to messageSet")
            messageSet.messageSend[code] = msg
            cardMessageState.updateValue(messageSet)
        }
    }

    /**
     * Any exception from the engine is caught and logged; with no engine, the flag is only logged
     * and not kept.
     */
    override fun setAllowCardRefreshable(refreshable: Boolean) {
        PantanalLogger.i(TAG,"${buildLogPreMsg()},setAllowCardRefreshable refreshable:$refreshable")
        kotlin.runCatching {
            cardEngine?.setAllowCardRefreshable(refreshable)
                ?: kotlin.run {
                    PantanalLogger.i(
                        TAG,
                        "${buildLogPreMsg()},setAllowCardRefreshable cardEngine is null"
                    )
                }
        }.onFailure {
            PantanalLogger.e(TAG,"${buildLogPreMsg()},setAllowCardRefreshable failed,error=$it")
        }
    }

    /**
     * Extras are dropped, not buffered, when there is no engine.
     */
    override fun setExtras(extras: Map<String, Any?>) {
        cardEngine?.let {
            PantanalLogger.i(TAG, "${buildLogPreMsg()},setExtras: $cardTag")
            it.setExtras(extras)
        } ?: kotlin.run {
            PantanalLogger.e(
                TAG,
                "${buildLogPreMsg()},setExtras: " + cardTag + ", engine is null: " + (cardEngine == null)
            )
        }
    }

    /**
     * Returns false whenever there is no engine.
     */
    override fun supportLoadData(): Boolean {
        cardEngine?.let {
            val result = it.supportLoadData()
            PantanalLogger.i(
                TAG,
                "${buildLogPreMsg()},supportLoadData: $result"
            )
            return result
        } ?: kotlin.run {
            PantanalLogger.e(
                TAG,
                "${buildLogPreMsg()},supportLoadData: " + cardTag + ", engine is null: " + (cardEngine == null)
            )
        }
        return false
    }

    override fun onCreate() {
        PantanalLogger.d(TAG,"${buildLogPreMsg()},onCreate ctx:${cardViewInfo.getUTraceCodeContext("SecondTermTraceContext")}")
        cardViewInfo.getLoadEvent().recordLifecycle(300)
    }

    /**
     * Removes the card by tag from the engine but keeps the engine itself, unlike release.
     */
    override fun onDestroy() {
        PantanalLogger.i(TAG, "${buildLogPreMsg()},launch onDestroy,cardTag:$cardTag")
        cardEngine?.removeInstantCard(cardTag)
    }

    override fun onDragStart() {

    }

    /**
     * Always returns false.
     */
    override fun onDragEnd(needReplaceChannel: Boolean): Boolean {
        return false
    }

    /**
     * Without an engine, INVISIBLE is stored in the visibility holder and delivered through the
     * holder's handler after initEngine.
     */
    override fun onHide() {
        PantanalLogger.i(
            TAG,
            "${buildLogPreMsg()},onInvisible: " + cardTag + ", engine is null: " + (cardEngine == null)
        )
        cardViewInfo.getLoadEvent().recordLifecycle(700)
        cardEngine?.let {
            it.onCardInVisible()
        } ?: kotlin.run {
            cardVisibilityState.updateValue(VisibilityState.INVISIBLE)
        }
    }

    /**
     * The call is dropped when there is no engine.
     */
    override fun onLoadData() {
        cardEngine?.let {
            PantanalLogger.i(TAG, "${buildLogPreMsg()},onLoadData: $cardTag")
            it.onLoadData()
        } ?: kotlin.run {
            PantanalLogger.e(
                TAG,
                "${buildLogPreMsg()},onLoadData: " + cardTag + ", engine is null: " + (cardEngine == null)
            )
        }
    }

    override fun onScrollState(state: Int) {
        PantanalLogger.i(
            TAG,
            "${buildLogPreMsg()},onScrollState: $cardTag state: $state"
        )
        // Without an engine, the state is stored and later delivered through cardScrollState.
        cardEngine?.setScrollState(state) ?: kotlin.run {
            cardScrollState.updateValue(state)
        }
    }

    override fun onShow() {
        PantanalLogger.i(
            TAG,
            "${buildLogPreMsg()},onVisible: $cardTag, engine is null: ${cardEngine == null}"
        )
        cardViewInfo.getLoadEvent().recordLifecycle(600)
        cardEngine?.let {
            it.onCardVisible()
        } ?: kotlin.run {
            cardVisibilityState.updateValue(VisibilityState.VISIBLE)
        }
    }

    /**
     * The flag is set even without an engine, so an engine built later starts out subscribed.
     */
    override fun onSubscribe() {
        cardViewInfo.getLoadEvent().recordLifecycle(200)
        PantanalLogger.d(TAG, "${buildLogPreMsg()}, launch onSubscribe,cardTag:$cardTag")
        isSubscribed.set(true)
        cardEngine?.card?.onSubscribe()
    }

    override fun onUnsubscribe() {
        PantanalLogger.i(TAG, "${buildLogPreMsg()},launch onUnsubscribe,cardTag: $cardTag")
        isSubscribed.set(false)
        // Removes the card from the engine by tag before telling the card it is unsubscribed.
        cardEngine?.removeInstantCard(cardTag)
        cardEngine?.card?.onUnsubscribe()
    }

    /**
     * A null cb clears the engine's callback, or the pending one when there is no engine. A
     * non-null cb is set on the engine, or stored until initEngine runs.
     */
    override fun registerCardMessageCallback(cb: IInstantCardCallback?) {
        cb ?: run {
            cardEngine?.clearMessageCallback() ?: run {
                cardCallback.clear()
            }
            return
        }
        cardEngine?.setCardMessageCallback(cb) ?: run {
            cardCallback.updateValue(cb)
        }
    }
}
