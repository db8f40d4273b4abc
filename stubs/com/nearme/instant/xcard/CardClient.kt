// Stand-in for the quick app card engine's client. The real client loads the engine from the quick
// app platform; that platform is not part of this app, so no engine loads: init always reports
// failure, there is no engine or platform version (-1), no card can be created, and what it is asked
// about (card info, status, apps, downloads) finds nothing. What the host sets on it is kept.
package com.nearme.instant.xcard

import android.content.Context
import android.os.Bundle
import com.nearme.instant.xcard.provider.HostLocationAsyncProvider
import org.brivirel.card.api.AppInfo
import org.brivirel.card.api.Card
import org.brivirel.card.api.StatisticsListener

class CardClient private constructor() {
    companion object {
        const val CODE_ENGINE_UNAVAILABLE = -1
        private const val NO_VERSION = -1
        private val instance = CardClient()

        @JvmStatic
        fun getInstance(): CardClient = instance

        @JvmStatic
        fun initAsync(context: Context, callback: ICardEngineCallback?, config: Bundle?) {
            callback?.onInitFailure(CODE_ENGINE_UNAVAILABLE, IllegalStateException("quick app card engine unavailable"))
        }

        @JvmStatic
        fun initAsync(context: Context, resContext: Context, callback: ICardEngineCallback?, config: Bundle?) {
            initAsync(context, callback, config)
        }

        /** The quick app platform's card version: none is installed. */
        @JvmStatic
        fun getCardPlatformVersion(context: Context): Int = NO_VERSION
    }

    /** No engine is loaded, so there is no engine version. */
    val cardEngineVersionCode: Long = NO_VERSION.toLong()

    val platformVersion: Int = NO_VERSION

    /** The host's interceptor (the card SDK's or the engine's own form), the last one set. */
    var launchInterceptor: Any? = null
        private set
    var launchInterceptorV1: ILaunchInterceptorV1? = null
        private set
    var cardInterceptor: IInterceptor? = null
        private set
    var locationProvider: HostLocationAsyncProvider? = null
        private set
    var statisticListener: StatisticsListener? = null
        private set
    var cardMemoryInfoCallback: ICardMemoryInfoCallback? = null
        private set
    var supportHotReload = false
        private set
    var supportBlurBackground = false
        private set

    fun init(context: Context, callback: ICardEngineCallback?) {
        initAsync(context, callback, null)
    }

    fun setLaunchInterceptor(interceptor: garsatia.app.ILaunchInterceptor?) {
        launchInterceptor = interceptor
    }

    fun setLaunchInterceptor(interceptor: ILaunchInterceptor) {
        launchInterceptor = interceptor
    }

    fun setLaunchInterceptorV1(interceptor: ILaunchInterceptorV1?) {
        launchInterceptorV1 = interceptor
    }

    fun setCardInterceptor(interceptor: IInterceptor?) {
        cardInterceptor = interceptor
    }

    fun setLocationProvider(provider: HostLocationAsyncProvider?): Boolean {
        locationProvider = provider
        return true
    }

    fun setStatisticListener(listener: StatisticsListener?) {
        statisticListener = listener
    }

    fun setCardMemoryInfoCallback(callback: ICardMemoryInfoCallback?) {
        cardMemoryInfoCallback = callback
    }

    fun setSupportHotReload(support: Boolean) {
        supportHotReload = support
    }

    fun setSupportBlurBackground(support: Boolean, extras: Map<String, Any>) {
        supportBlurBackground = support
    }

    fun createCard(context: Context?): Card =
        throw IllegalStateException("quick app card engine not initialized")

    /** No engine holds the card, so there is no info on it. */
    fun getCardInfo(uri: String): CardInfo? = null

    /** No engine knows the cards: the listener hears of no status list. */
    fun queryStatus(context: Context, listener: ICardStatusListener, vararg uris: String) {
        listener.onStatus(null)
    }

    fun getAppInfo(pkg: String): AppInfo? = null

    /** Nothing can download the package without the platform: it fails at once. */
    fun download(pkg: String, path: String, callback: IDownloadCallback) {
        callback.onResult(pkg, CODE_ENGINE_UNAVAILABLE, CODE_ENGINE_UNAVAILABLE)
    }

    fun clearImageCache() {
    }

    fun destroy() {
        cardInterceptor = null
        locationProvider = null
        statisticListener = null
        cardMemoryInfoCallback = null
    }
}
