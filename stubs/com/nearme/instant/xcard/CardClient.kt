// Stand-in for the quick app card engine's client. The real client loads the engine from the quick
// app platform, another app: init succeeds (on the main thread) only where a quick app platform is
// installed, and the platform version is the installed one's. No engine file is loaded, so there
// is no engine version (-1); the cards it creates are plain views (EngineCard). What it is asked
// about (card info, status, apps, downloads) finds nothing. What the host sets on it is kept.
package com.nearme.instant.xcard

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.nearme.instant.xcard.provider.HostLocationAsyncProvider
import org.brivirel.card.api.AppInfo
import org.brivirel.card.api.Card
import org.brivirel.card.api.StatisticsListener

class CardClient private constructor() {
    companion object {
        const val CODE_ENGINE_UNAVAILABLE = -1
        private const val NO_VERSION = -1
        private val instance = CardClient()
        private val PLATFORM_PACKAGES = listOf("com.heytap.instant.platform", "com.nearme.instant.platform")

        @JvmStatic
        fun getInstance(): CardClient = instance

        @JvmStatic
        fun initAsync(context: Context, callback: ICardEngineCallback?, config: Bundle?) {
            val version = getCardPlatformVersion(context)
            Handler(Looper.getMainLooper()).post {
                instance.platformVersion = version
                if (version == NO_VERSION) {
                    callback?.onInitFailure(CODE_ENGINE_UNAVAILABLE, IllegalStateException("no quick app platform"))
                } else {
                    callback?.onInitSuccess()
                }
            }
        }

        @JvmStatic
        fun initAsync(context: Context, resContext: Context, callback: ICardEngineCallback?, config: Bundle?) {
            initAsync(context, callback, config)
        }

        /** The installed quick app platform's version; -1 without one. */
        @JvmStatic
        fun getCardPlatformVersion(context: Context): Int = PLATFORM_PACKAGES.firstNotNullOfOrNull {
            runCatching { context.packageManager.getPackageInfo(it, 0).longVersionCode.toInt() }.getOrNull()
        } ?: NO_VERSION
    }

    /** No engine file is loaded, so there is no engine version. */
    val cardEngineVersionCode: Long = NO_VERSION.toLong()

    /** The platform's version as the last init found it. */
    var platformVersion: Int = NO_VERSION
        private set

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
        if (platformVersion == NO_VERSION || context == null) throw IllegalStateException("quick app card engine not initialized")
        else EngineCard(context)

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
        platformVersion = NO_VERSION
        cardInterceptor = null
        locationProvider = null
        statisticListener = null
        cardMemoryInfoCallback = null
    }
}
