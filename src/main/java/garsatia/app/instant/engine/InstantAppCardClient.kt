/*
 * Wraps the instant card engine's CardClient in a process-wide singleton that owns engine
 * start-up, teardown and the host's hooks into it. initAsync moves initState from uninitialized or
 * failed to initializing and starts the engine. The private listener then records the result and
 * passes it to every callback queued in pendingInitCallbacks, under the same object lock. About
 * half of the public calls check initState first; when the engine is not initialized they log and
 * return null, false or nothing. Cards registered by tag in cardMap let the launch interceptors
 * find the View of the card that was clicked. destroy clears the interceptors, cards, flags and
 * context so that the next initAsync starts a fresh engine.
 */
package garsatia.app.instant.engine

import android.content.Context
import android.location.Location
import android.view.View

import com.nearme.instant.xcard.CardBuilder
import com.nearme.instant.xcard.CardClient
import com.nearme.instant.xcard.ICardEngineCallback
import com.nearme.instant.xcard.IInterceptor
import com.nearme.instant.xcard.provider.HostLocationAsyncProvider

import logging.PantanalLogger

import textutil.toLogString

import org.brivirel.card.api.AppInfo
import org.brivirel.card.api.Card
import org.brivirel.card.api.StatisticsListener

import garsatia.app.ILaunchInterceptor
import garsatia.app.bean.CardCategory
import garsatia.app.bean.Configuration
import garsatia.app.instant.IInstantAppLocationProvider
import garsatia.app.instant.IInstantCardInterceptor
import garsatia.app.instant.IInstantCardMemCallback
import garsatia.app.instant.IInstantCardStatisticCallback
import garsatia.app.instant.IInstantCardStatusCallback
import garsatia.app.instant.InstantCardEngineInfo
import garsatia.app.instant.InstantCardInfo
import garsatia.app.instant.InstantCardStatus

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object InstantAppCardClient {
    private const val TAG = "InstantCardClient"
    /**
     * upgradeRpk compares CardClient.getCardPlatformVersion against this value; at 17 or lower it
     * only logs and never invokes the result callback.
     */
    private const val ENGINE_SUPPORT_RPK_UPGRADE_VERSION = 18 // rpk在线升级特性起始支持引擎版本
    /**
     * getInstantCardEngineInfo copies versionCode and versionName only when platformVersion is at
     * least this value; at 1209 both stay at the defaults of InstantCardEngineInfo.
     */
    private const val PLATFORM_VERSION_1210 = 1210 // 支持获取versionCode和versionName的起始平台版本

    /**
     * Holds cards by caller-chosen tag, filled by setInstantCard and emptied by removeInstantCard
     * or destroy; both launch interceptors look up a card here by cardName to get its View.
     */
    private val cardMap by lazy {
        ConcurrentHashMap<String, Card>()
    }

    /**
     * Holds interceptors by caller key, so putting an existing key replaces the earlier
     * interceptor; destroy clears it.
     */
    private val M_INTERCEPTOR_MAP = HashMap<String, IInstantCardInterceptor>()

    /**
     * The engine only ever sees this proxy; it asks each stored interceptor in the map's iteration
     * order and stops at the first that returns true, and with an empty map it returns false.
     */
    private val interceptorProxy = object : IInterceptor{
        override fun routerIntercept(appId: String?, url: String?, path: String?): Boolean {
            for (inter in M_INTERCEPTOR_MAP.values) {
                if(inter.routerIntercept(appId, url, path)) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Lets interceptorCallback run at most once per engine lifetime, whether it is reached through
     * onInitSuccess or the already-initialized branch of initAsync; destroy resets it to false.
     */
    private val hadSetInterceptor = AtomicBoolean(false)

    /**
     * Holds one of four state codes in an AtomicInteger; each getter is a single atomic read, so a
     * caller can see a state that changes right after the read.
     */
    class InitState {
        companion object {
            const val UNINITIALIZED = 0
            const val INITIALIZING = 1
            const val INITIALIZED = 2
            const val FAILURE = 3
        }

        // 0-未初始化；1-初始化中；2-已初始化；3-初始化异常结束
        private val mState = AtomicInteger(UNINITIALIZED)

        val isUnInitialized
            get() = mState.get() == UNINITIALIZED

        val isInitializing
            get() = mState.get() == INITIALIZING

        val isInitialized
            get() = mState.get() == INITIALIZED

        val isInitFailed
            get() = mState.get() == FAILURE

        // No transition is checked; a value outside the four constants makes every is* getter
        // false, which initAsync then handles like an uninitialized or failed engine and starts
        // init again.
        fun setState(state: Int) {
            mState.set(state)
        }

        // Prints the stored number, for example "InitState={state:2}" once initialized.
        override fun toString(): String {
            return "InitState={state:$mState}"
        }
    }

    /**
     * Because this is weak, a resource context that has been collected is read as null, and
     * initAsync then uses the CardClient.initAsync overload without it.
     */
    private var weakResContext: WeakReference<Context>? = null
    val initState = InitState()
    /**
     * Stores the first non-null setInterceptor passed to initAsync; a null first argument leaves
     * the slot open for a later call.
     */
    private var interceptorCallback : (() -> Unit)? = null

    private val pendingInitCallbacks = mutableListOf<ICardEngineCallback>()

    // 引擎初始化结果回调，结果会分发给所有等待中的回调
    private val listener = object : ICardEngineCallback {
        // The state becomes INITIALIZED before the waiters are called, so a waiter that calls
        // createCard or another gated method passes the check; the interceptor setup runs before
        // any waiter is told.
        override fun onInitSuccess() {
            PantanalLogger.instance.i(TAG, "init success")
            synchronized(InstantAppCardClient) {
                initState.setState(InitState.INITIALIZED)
                if (interceptorCallback != null) {
                    if (hadSetInterceptor.compareAndSet(false, true)) {
                        interceptorCallback?.invoke()
                    } else {
                        PantanalLogger.instance.i(TAG, "hadSetInterceptor is true.")
                    }
                }
                // Waiters run while the object lock is held, so a concurrent initAsync blocks
                // until all of them return; clearing afterwards makes each waiter hear the result
                // only once.
                pendingInitCallbacks.forEach { listener -> listener.onInitSuccess() }
                pendingInitCallbacks.clear()
            }
        }

        // FAILURE is neither initializing nor initialized, so the next initAsync falls into its
        // last branch and starts the engine again; interceptorCallback is kept for that retry.
        override fun onInitFailure(code: Int, throwable: Throwable?) {
            PantanalLogger.instance.i(TAG, "init failure")
            synchronized(InstantAppCardClient) {
                initState.setState(InitState.FAILURE)
                pendingInitCallbacks.forEach { listener -> listener.onInitFailure(code, throwable) }
                pendingInitCallbacks.clear()
            }
        }
    }

    /**
     * The caller's callback is queued while init is in progress, called at once if the engine is
     * ready, and otherwise queued before a new engine init starts.
     */
    @Synchronized
    fun initAsync(
        context: Context,
        configuration: Configuration,
        callback: ICardEngineCallback,
        setInterceptor: (() -> Unit)?) {
        val resContext = weakResContext?.get()
        PantanalLogger.instance.i(
            TAG,
            "initAsync init state: $initState, resContext=$resContext, weakResContext=$weakResContext"
        )
        // 只保留第一次传入的拦截器设置回调
        if (interceptorCallback == null){
            interceptorCallback = setInterceptor
        }
        // Only the callback is kept here; the context and configuration of this call are not used,
        // because the init already in progress uses the arguments of the call that started it.
        if (initState.isInitializing) {
            PantanalLogger.instance.i(TAG, "initAsync isInitializing add to pending task. ")
            pendingInitCallbacks.add(callback)
        } else if (initState.isInitialized) {
            // Here the callback runs synchronously on the calling thread, after the one-time
            // interceptor setup, instead of going through the listener.
            PantanalLogger.instance.i(TAG, "initAsync already init. call onInitSuccess.")
            if (interceptorCallback != null) {
                if (hadSetInterceptor.compareAndSet(false, true)) {
                    interceptorCallback?.invoke()
                } else {
                    PantanalLogger.instance.i(TAG, "hadSetInterceptor is true.")
                }
            }
            callback.onInitSuccess()
        } else {
            val resContext = weakResContext?.get()
            // State and queue are updated before CardClient.initAsync, so a result delivered at
            // once on this thread still finds the callback queued; the lock is reentrant for the
            // listener.
            initState.setState(InitState.INITIALIZING)
            pendingInitCallbacks.add(callback)
            if (resContext != null) {
                PantanalLogger.instance.i(TAG, "initAsync with resContext")
                CardClient.initAsync(context, resContext, listener, configuration.bundle)
            } else {
                CardClient.initAsync(context, listener,configuration.bundle)
            }
        }
    }

    /**
     * After this runs, initState is uninitialized and hadSetInterceptor is false, so the next
     * initAsync starts a new engine and can store and run an interceptor callback again.
     */
    fun destroy() {
        PantanalLogger.instance.i(TAG, "destroy begin")
        initState.setState(InitState.UNINITIALIZED)
        M_INTERCEPTOR_MAP.clear()
        cardMap.clear()
        // Both launch interceptors are removed before the engine itself is destroyed.
        CardClient.getInstance().setLaunchInterceptorV1(null)
        CardClient.getInstance().setLaunchInterceptor(null)
        CardClient.getInstance().destroy()
        hadSetInterceptor.set(false)
        interceptorCallback = null
        weakResContext?.clear()
        weakResContext = null
    }

    fun getCardEngineVersion() : Long {
       return CardClient.getInstance().cardEngineVersionCode
    }

    /**
     * The new context only takes effect at the next initAsync that actually starts the engine.
     */
    fun setResContext(context: Context) {
        weakResContext?.clear()
        weakResContext = WeakReference(context)
    }

    /**
     * Returns null before init; otherwise the engine creates a card with its default settings.
     */
    fun createCard(activity: Context) : Card? {
        if (!initState.isInitialized) {
            PantanalLogger.instance.w(TAG, "cardClient not init, please try later")
            return null
        }
        return CardClient.getInstance().createCard(activity)
    }

    // 通过CardBuilder创建Card，失败时退回默认的创建方式
    fun createCard(
        context: Context,
        instantCardInfo: InstantCardInfo
    ): Card? {
        PantanalLogger.instance.i(
            TAG,
            "createCard by CardBuilder, initState=$initState, instantCardInfo=$instantCardInfo"
        )
        // Before init this returns null, and the builder is never tried.
        if (!initState.isInitialized) {
            PantanalLogger.instance.w(TAG, "cardClient not init, please try later")
            return null
        }
        return try {
            CardBuilder(context).run {
                // Only non-null fields of instantCardInfo are passed to the builder; the style
                // values are converted with toInt first.
                instantCardInfo.loadingPlaceHolder?.let { setLoadingPlaceHolder(it) }
                instantCardInfo.errorPlaceHolder?.let { setErrorPlaceHolder(it) }
                instantCardInfo.loadingPlaceHolderStyle?.let { setLoadingPlaceHolder(it.toInt()) }
                instantCardInfo.errorPlaceHolderStyle?.let { setErrorPlaceHolder(it.toInt()) }
                instantCardInfo.extras?.let { setExtras(it) }
                build()
            }
        } catch (e: Throwable) {
            PantanalLogger.instance.w(
                TAG,
                "createCard by CardBuilder failed, use default. error: $e"
            )
            CardClient.getInstance().createCard(context)
        }
    }

    /**
     * xcard添加interceptor, 此处增加一层动态设置的控制。
     */
    fun putCardInterceptor(key: String, cardInterceptor: IInstantCardInterceptor) {
        // Before init the interceptor is not stored at all, so the caller has to call again after
        // init succeeds.
        if (!initState.isInitialized) {
            PantanalLogger.instance.w(TAG, "cardClient not init, please try later")
            return
        }
        val client = CardClient.getInstance()
        M_INTERCEPTOR_MAP[key] = cardInterceptor
        // Setting the same proxy on every call keeps one engine hook, while the map decides which
        // interceptors it consults.
        client.setCardInterceptor(interceptorProxy)
    }

    /**
     * xcard获取对应快应用的状态
     */
    fun queryStatus(
        context: Context,
        listener: IInstantCardStatusCallback,
        vararg uri : String
    ) {
        // Before init the listener is never called.
        if (!initState.isInitialized) {
            PantanalLogger.instance.w(TAG, "cardClient not init, please try later")
            return
        }
        // A null list from the engine reaches the listener as null; otherwise each entry is
        // copied, in order, into an InstantCardStatus of uri and status.
        CardClient.getInstance().queryStatus(context, {ls ->
            listener.onGetStatusList(ls?.let {
                ArrayList<InstantCardStatus>(it.size).apply {
                    ls.forEach {
                        add(InstantCardStatus(it.uri, it.status))
                    }
                }
            })
        }, *uri)
    }

    /**
     * This call is not gated on init; any Throwable, including one from getCardInfo, yields null,
     * while a null info yields an object whose fields are all null.
     */
    fun getInstantCardEngineInfo(uri: String): InstantCardEngineInfo? {
        return try {
            val info = CardClient.getInstance().getCardInfo(uri)
            val platformVersion = CardClient.getInstance().platformVersion
            InstantCardEngineInfo(
                info?.title,
                info?.description,
                info?.minPlatformVersion,
                info?.icon
            ).also {
                // 1210以上引擎，支持获取versionCode 和 versionName
                if (platformVersion >= PLATFORM_VERSION_1210) {
                    // With a platform version at or above the threshold and no info, versionCode
                    // becomes 0 and versionName "".
                    it.versionCode = info?.versionCode ?: 0
                    it.versionName = info?.versionName ?: ""
                }
            }.also {
                PantanalLogger.instance.i(TAG, "getInstantCardEngineInfo: $it, platformVersion: $platformVersion")
            }
        } catch (e: Throwable) {
            PantanalLogger.instance.e(TAG, "getInstantCardEngineInfo error: ${e.message}")
            return null
        }
    }

    fun clearImageCache() {
        try {
            // Failures are only logged and never reach the caller.
            CardClient.getInstance().clearImageCache()
        } catch (e: Throwable) {
            PantanalLogger.instance.e(TAG, "clearImageCache error: ${e.message}")
        }
    }

    fun getAppInfo(pkg: String) : AppInfo? {
        // Returns null before init, otherwise whatever the engine reports for pkg.
        if (!initState.isInitialized) {
            PantanalLogger.instance.w(TAG, "cardClient not init, please try later")
            return null
        }
        return CardClient.getInstance().getAppInfo(pkg)
    }

    // 通知引擎宿主的模糊背景能力变化，isLightColor随extras一起传递
    fun notifyHostBlurAbilityChanged(
        supportBlur: Boolean,
        isLightColor: Boolean,
        extras: Map<String, Any>
    ) {
        PantanalLogger.instance.i(TAG, "notifyHostBlurAbilityChanged,cur state=$initState")
        // The caller's extras are copied, so that map is not changed; isLightColor overwrites any
        // same key in extras, so extras {"isLightColor": false} with isLightColor=true sends true.
        val map = mutableMapOf<String, Any>()
        map.putAll(extras)
        map["isLightColor"] = isLightColor
        // This is sent whatever the init state is.
        CardClient.getInstance().setSupportBlurBackground(supportBlur, map)
    }

    /**
     * 设置定位能力
     */
    fun setLocationProvider(providerInstantApp: IInstantAppLocationProvider) : Boolean {
        // Returns false before init, otherwise the engine's own result for the registration.
        if (!initState.isInitialized) {
            PantanalLogger.instance.w(TAG, "setLocationProvider, cardClient not init, please try later")
            return false
        }
        // Each engine location request is passed to the host provider, and the location it
        // reports, possibly null, is passed back through the engine's callback.
        return CardClient.getInstance().setLocationProvider(object : HostLocationAsyncProvider() {
            override fun getLocation(locationCallback: HostLocationAsyncProvider.LocationCallback) {
                PantanalLogger.instance.i(TAG, "setLocationProvider, getLocation from instant engine")
                providerInstantApp.getLocation(object : IInstantAppLocationProvider.LocationCallback{
                    override fun onGetLocation(location: Location?) {
                        PantanalLogger.instance.i(TAG, "setLocationProvider, onGetLocation from entrance, location:$location")
                        locationCallback.onGetLocation(location)
                    }
                })
            }
        })
    }

    fun removeInstantCard(cardTag: String) {
        // A tag that is not stored leaves the map unchanged.
        if (cardMap.containsKey(cardTag)) {
            cardMap.remove(cardTag)
        }
    }

    fun setInstantCard(cardTag: String, card: Card) {
        // Registering a tag again replaces the earlier card.
        cardMap[cardTag] = card
    }

    fun upgradeRpk(
        context: Context,
        pkg: String,
        path: String,
        resultCallback: (Int) -> Unit
    ) {
        // Before init, resultCallback is never invoked.
        if (!initState.isInitialized) {
            PantanalLogger.instance.w(TAG, "cardClient not init, please try later")
            return
        }
        val cardPlatformVersion = CardClient.getCardPlatformVersion(context)
        if (cardPlatformVersion < ENGINE_SUPPORT_RPK_UPGRADE_VERSION) {
            PantanalLogger.instance.i(
                TAG,
                "cardPlatformVersion < $ENGINE_SUPPORT_RPK_UPGRADE_VERSION, download not supported"
            )
        } else {
            // A code of 0 counts as success; the callback gets the raw code either way, and
            // errorCode is only logged.
            CardClient.getInstance().download(pkg, path) { packageName, code, errorCode ->
                if (code == 0) {
                    PantanalLogger.instance.i(TAG, "${packageName.toLogString()} Download success")
                } else {
                    PantanalLogger.instance.i(TAG, "${packageName.toLogString()} Download fail, errorCode = $errorCode")
                }
                resultCallback.invoke(code)
            }
        }
    }

    fun setCardMemoryInfoCallback(callback: IInstantCardMemCallback) {
        if (!initState.isInitialized) {
            PantanalLogger.instance.w(TAG, "setCardMemoryInfoCallback, cardClient not init, please try later")
            return
        }
        PantanalLogger.instance.i(TAG, "setCardMemoryInfoCallback...")
        // Each engine report is logged and passed on to the host callback unchanged.
        CardClient.getInstance().setCardMemoryInfoCallback { pkgName, msg ->
            PantanalLogger.instance.i(TAG, "setCardMemoryInfoCallback, receive from instant engine, pkgName:$pkgName, msg:$msg")
            callback.cardMemoryInfo(pkgName, msg)
        }
    }

    fun setSupportHotReload(supportHotReload: Boolean) {
        // This is passed to the engine without an init check.
        CardClient.getInstance().setSupportHotReload(supportHotReload)
    }

    /**
     * 将引擎的点击与统计事件转发给callback
     */
    fun setInstantCardStatisticCallback(callback: IInstantCardStatisticCallback) {
        if (!initState.isInitialized) {
            PantanalLogger.instance.w(TAG, "setInstantCardStatisticCallback, cardClient not init, please try later")
            return
        }
        PantanalLogger.instance.i(TAG, "CardClient setStatisticListener...")
        // Click and statistics events are logged and passed on to the host callback unchanged.
        CardClient.getInstance().setStatisticListener(object : StatisticsListener {
            override fun onClickEvent(url: String?, component: String?, text: String?) {
                PantanalLogger.instance.i(TAG,
                    "setInstantCardStatisticCallback, url:$url, component:$component, text:$text")
                callback.onClickEvent(url, component, text)
            }

            override fun onStatisticsEvent(
                pkg: String?,
                path: String?,
                params: Map<String?, String?>?,
                eventType: String?
            ) {
                PantanalLogger.instance.i(
                    TAG,
                    "setInstantCardStatisticCallback,pkg:${pkg.toLogString()}, path:$path, params:$params"
                )
                callback.onStatisticsEvent(pkg, path, params, eventType)
            }

        })
    }

    /**
     * Registers two engine hooks that both report to cb: the V1 hook receives extras and the other
     * does not; before init neither hook is registered.
     */
    fun setLaunchInterceptor(
        cb: ILaunchInterceptor,
        enableV2Callback: Boolean,
        enableInstantCardView: Boolean
    ) {
        if (!initState.isInitialized) {
            PantanalLogger.instance.w(TAG, "setLaunchInterceptor cardClient not init, please try later")
            return
        }
        PantanalLogger.instance.i(
            TAG,
            "setLaunchInterceptor to instantApp, cb:${cb}, enableV2Callback=$enableV2Callback," +
                    "enableInstantCardView=$enableInstantCardView"
        )
        // V1回调：优先使用extras中带来的View，没有时再从cardMap中取卡片的View
        CardClient.getInstance().setLaunchInterceptorV1 { intent, cardName, extras ->
            var clickedView: View? = extras?.get("__view__") as? View
            // isChildView is true only when the engine's extras carried a View under "__view__";
            // it is set before the cardMap fallback, so a View found there still leaves it false.
            val newExtras = mutableMapOf<String, Any?>()
            extras?.let { newExtras.putAll(it) }
            newExtras["isChildView"] = clickedView != null

            // The card's View is looked up by cardName only when enableInstantCardView is on and
            // extras gave no View; a missing card leaves clickedView null.
            if (enableInstantCardView && clickedView == null && cardName != null && cardMap.containsKey(cardName)) {
                clickedView = cardMap[cardName]?.view
                PantanalLogger.instance.i(
                    TAG, "setLaunchInterceptorV1 get clickedView from cardMap " +
                            "cardName=$cardName,cardMap.size=${cardMap.size},clickedView=$clickedView"
                )
            } else {
                PantanalLogger.instance.i(
                    TAG, "setLaunchInterceptorV1 no need to obtain the card view by cardName," +
                            "enableInstantCardView=$enableInstantCardView,cardMap.size=${cardMap.size},clickedView=$clickedView"
                )
            }

            val msg = "setLaunchInterceptorV1 receive intent from instantApp, cardName:$cardName，" +
                    "enableV2Callback=$enableV2Callback, intent:$intent, clickedView=$clickedView"
            PantanalLogger.instance.i(TAG, msg)
            // With V2 on, cb gets the View, the single intent and the copied extras; otherwise cb
            // gets onStartActivity with no View and no extras.
            if (enableV2Callback) {
                cb.onStartActivityV2(
                    clickedView,
                    CardCategory.INSTANT,
                    cardName,
                    mutableListOf(intent),
                    null,
                    newExtras
                )
            } else {
                cb.onStartActivity(null, CardCategory.INSTANT, cardName, mutableListOf(intent))
            }
        }
        // 内部会通过enableV2Callback决定走哪路
        CardClient.getInstance().setLaunchInterceptor { intent, cardName ->
            val msg =
                "setLaunchInterceptor receive intent from instantApp, cardName:$cardName，" +
                        "enableV2Callback=$enableV2Callback, intent:$intent"
            PantanalLogger.instance.i(TAG, msg)
            // This hook has no extras, so the View can come only from cardMap, and V2 calls
            // receive null extras with no isChildView entry.
            var clickedView: View? = null
            if (enableV2Callback) {
                // The cardMap lookup happens only on the V2 path; the V1 call below never gets a
                // View.
                if (enableInstantCardView && cardName != null && cardMap.containsKey(cardName)) {
                    clickedView = cardMap[cardName]?.view
                    PantanalLogger.instance.i(
                        TAG,
                        "setLaunchInterceptor get clickedView from cardMap cardName=$cardName," +
                                "clickedView=$clickedView"
                    )
                } else {
                    PantanalLogger.instance.i(
                        TAG,
                        "setLaunchInterceptor no need to obtain the card view by cardName,enableInstantCardView=$enableInstantCardView," +
                                "cardMap.size=${cardMap.size}"
                    )
                }
                cb.onStartActivityV2(
                    clickedView,
                    CardCategory.INSTANT,
                    cardName,
                    mutableListOf(intent),
                    null,
                    null
                )
            } else {
                cb.onStartActivity(null, CardCategory.INSTANT, cardName, mutableListOf(intent))
            }
        }
    }
}
