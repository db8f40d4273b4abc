/*
 * Wraps a CardService in a dynamic proxy and forwards calls to it, while recording settings and
 * per-identifier color mode or animation requests in a ServiceConfig. The setters here call the
 * proxy and copy their arguments into mConfig, so getServiceConfig exposes what callers have
 * applied so far. applyServiceConfig replays such a record onto this delegator's proxy in a fixed
 * order: plain settings, then identifier registrations, then color modes, then animations, and the
 * dynamic config last. Engine version codes above 100014 get the identifier-aware overloads, and
 * lower codes fall back to the global ones. Resource injection helpers find an APK path and hand
 * it to ResourceInjector.
 */
package org.brivirel.card.sdk

import android.app.Activity
import android.app.WallpaperColors
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log

import com.nearme.instant.xcard.CardMessageManager
import com.nearme.instant.xcard.ICardEngineCallback
import com.nearme.instant.xcard.ICardEngineListener
import com.nearme.instant.xcard.ICardMessageCallback
import com.nearme.instant.xcard.ICardStatusListener
import com.nearme.instant.xcard.IInterceptor
import com.nearme.instant.xcard.ILaunchInterceptor
import com.nearme.instant.xcard.ILaunchInterceptorV1
import com.nearme.instant.xcard.provider.HostLocationAsyncProvider
import com.nearme.instant.xcard.provider.HostLocationProvider
import com.nearme.instant.xcard.statitics.StatConfig

import java.io.File
import java.lang.reflect.Proxy

import org.brivirel.card.api.AppInfo
import org.brivirel.card.api.Card
import org.brivirel.card.api.CardConfig
import org.brivirel.card.api.CardInfo
import org.brivirel.card.api.CardService
import org.brivirel.card.api.DownloadListener
import org.brivirel.card.api.GetAllAppsListener
import org.brivirel.card.api.Inset
import org.brivirel.card.api.InstallListener
import org.brivirel.card.api.RuntimeErrorListener
import org.brivirel.card.api.StatisticsListener
import org.brivirel.card.api.UninstallListener
import org.brivirel.card.api.debug.CardDebugController
import org.brivirel.card.api.debug.CardDebugService
import org.brivirel.card.sdk.utils.CardConfigHelper
import org.brivirel.card.sdk.utils.ResourceInjector

/**
 * Any CardService member not overridden below is delegated to proxy, which by default is built
 * from service by proxy(). service itself is used directly only for the reflective
 * needInjectResource lookup. info may be null; then supportHotReload returns false and
 * injectResource resolves the source path through the package manager.
 */
class CardServiceDelegator(
    private val service: CardService, 
    val info: CardPluginInfo? = null, 
    private val proxy: CardService = service.proxy()
) : CardService by proxy {

    /**
     * The KEY_ values index the inner maps of ServiceConfig. The MODE_ values name which update
     * method last wrote an entry, so applyServiceConfig can pick the matching call when replaying.
     */
    companion object {
        const val TAG = "CardServiceDelegator"
        const val KEY_IDENTIFIER = "identifier"
        const val KEY_PARAMS = "params"
        const val KEY_IS_DARK = "isDark"
        const val KEY_IS_OUT_WINDOW_BLUR = "isOutWindowBlur"
        const val KEY_COLOR_INT = "colorInt"
        const val KEY_INSPIRATION_MODE = "inspirationMode"
        const val KEY_STYLE_KEY = "styleKey"
        const val KEY_SEED_COLOR = "seedColor"
        const val KEY_FROM_LIGHT_TO_DARK = "fromLightToDark"

        /**
         * Entries recorded by the overloads that take no identifier are stored under this key, so
         * an identifier-aware call with 0 shares and overwrites the same entry.
         */
        const val DEFAULT_IDENTIFIER = 0

        const val MODE_INVERSE_V1 = "inverseModeV1"
        const val MODE_INVERSE_V2 = "inverseModeV2"
        const val MODE_MATERIAL_V1 = "materialModeV1"
        const val MODE_MATERIAL_V2 = "materialModeV2"
        const val MODE_NORMAL_V1 = "normalModeV1"
        const val MODE_NORMAL_V2 = "normalModeV2"
        const val MODE_SINGLE_CLOCK_V1 = "singleClockV1"
        const val MODE_SINGLE_CLOCK_V2 = "singleClockV2"
        const val MODE_SINGLE_CLOCK_V3 = "singleClockV3"
        const val MODE_SINGLE_WALLPAPER_V1 = "singleWallpaperV1"
        const val MODE_SINGLE_WALLPAPER_V2 = "singleWallpaperV2"
        const val MODE_SINGLE_WALLPAPER_V3 = "singleWallpaperV3"

        /**
         * The proxy uses the receiver's class loader, exposes only the CardService interface and
         * gets a ProxyHandler built around the receiver. The cast cannot fail because the
         * generated class implements CardService.
         */
        fun CardService.proxy(): CardService {
            return Proxy.newProxyInstance(this.javaClass.classLoader, arrayOf(CardService::class.java), ProxyHandler(this)) as CardService
        }
    }

    /**
     * A null field means the setting was never recorded, and applyServiceConfig skips it. A
     * non-null field is replayed even if it matches the engine's default.
     */
    class ServiceConfig {
        var supportBlurBackground: Boolean? = null
        var blurReserved: Map<String, Any?>? = null
        var messageCallback: ICardMessageCallback? = null
        var minFontScale: Float? = null
        var maxFontScale: Float? = null
        var launchInterceptorV1: ILaunchInterceptorV1? = null
        var launchInterceptor: ILaunchInterceptor? = null
        var interceptor: IInterceptor? = null
        var statConfig: StatConfig? = null
        var statisticslistener: StatisticsListener? = null
        var support: Int? = null
        var dynamicConfig: Bundle? = null
        var theme: String? = null
        //重新绑定
        var identifierParamsMap: MutableMap<Int, MutableMap<String, Any?>?> = hashMapOf()
        /**
         * Keyed by identifier, each value keeps only the latest mode under KEY_INSPIRATION_MODE.
         * Keys written by earlier modes stay in the same map because updates reuse the existing
         * entry. For example, updateToSingleClockMode(5) followed by updateToNormalMode(true)
         * leaves KEY_COLOR_INT = 5 beside MODE_NORMAL_V1, and the replay ignores it.
         */
        var inpsirationModeParamsMap: MutableMap<Int, MutableMap<String, Any?>?> = hashMapOf() //色彩
        /**
         * Keyed by identifier, this holds the last fromLightToDark flag and params passed to
         * executeAnima for that identifier.
         */
        var inpsirationAnimationParamsMap: MutableMap<Int, MutableMap<String, Any?>?> = hashMapOf() //动画
    }

    /**
     * The overriding setters below fill this in as they are called. getServiceConfig returns this
     * same instance, not a copy.
     */
    private val mConfig = ServiceConfig()

    init {
        Log.d(TAG, "engineCode = ${info?.engineCode}")
    }
    /**
     * The returned object has the shape that applyServiceConfig takes, so one delegator's record
     * can be replayed onto another.
     */
    fun getServiceConfig(): ServiceConfig {
        return mConfig
    }

    /**
     * The scalar settings are replayed through this class's own overrides, so they are also
     * recorded into this instance's mConfig. The message callback, the map entries and the dynamic
     * config go straight to the manager or the proxy. Within each map, HashMap key order decides
     * which identifier is replayed first.
     */
    fun applyServiceConfig(context: Context, config: ServiceConfig?) {
        if (config == null) return
        config.supportBlurBackground?.let {
            setSupportBlurBackground(it, config.blurReserved)
        }
        // No callback is set when the current engine returns no manager.
        config.messageCallback?.let {
            getCardMessageManager()?.setCallback(it)
        }
        config.minFontScale?.let {
            setMinFontScale(it)
        }
        config.maxFontScale?.let {
            setMaxFontScale(it)
        }
        config.launchInterceptorV1?.let {
            setLaunchInterceptorV1(it)
        }
        config.launchInterceptor?.let {
            setLaunchInterceptor(it)
        }
        config.statConfig?.let {
            setStatConfig(it)
        }
        config.interceptor?.let {
            setCardInterceptor(it)
        }
        // Called only for its side effect; the boolean result is dropped.
        config.support?.let {
            isSupport(it)
        }
        config.theme?.let {
            setTheme(context, it)
        }
        config.statisticslistener?.let {
            setStatisticsListener(it)
        }
        // Identifiers are registered before any mode or animation is replayed for them. A missing
        // isOutWindowBlur becomes false, and missing params become Bundle.EMPTY.
        if (config.identifierParamsMap.isNotEmpty()) {
            config.identifierParamsMap.keys.forEach { id ->
                val map = config.identifierParamsMap[id]
                map?.let {
                    val isOutWindowBlur = it[KEY_IS_OUT_WINDOW_BLUR] as? Boolean
                    val params = it[KEY_PARAMS] as? Bundle ?: Bundle.EMPTY
                    proxy.registerIdentifier(id, isOutWindowBlur?:false, params)
                }
            }
        }
        if (config.inpsirationModeParamsMap.isNotEmpty()) {
            config.inpsirationModeParamsMap.keys.forEach { id ->
                val map = config.inpsirationModeParamsMap[id]
                map?.let {
                    val type = it[KEY_INSPIRATION_MODE] as? String
                    val colorInt = it[KEY_COLOR_INT] as? Int
                    val styleKey = it[KEY_STYLE_KEY] as? String
                    val isDark = it[KEY_IS_DARK] as? Boolean
                    val seedColor = it[KEY_SEED_COLOR] as? Int
                    val params = it[KEY_PARAMS] as? Bundle ?: Bundle.EMPTY
                    // An unknown or null mode string matches no branch, and the entry is skipped.
                    when (type) {
                        MODE_NORMAL_V1 -> {
                            proxy.updateToNormalMode(isDark?:false)
                        }
                        MODE_INVERSE_V1 -> {
                            proxy.updateToInverseColorMode(isDark?:false)
                        }
                        // The clock branches run only when a color was stored; an entry without
                        // KEY_COLOR_INT replays nothing.
                        MODE_SINGLE_CLOCK_V1 -> {
                            colorInt?.let {
                                proxy.updateToSingleClockMode(colorInt?:0)
                            }
                        }
                        MODE_NORMAL_V2 -> {
                            // The replay checks the same threshold as the recording overloads
                            // below. Above 100014 the identifier and params are passed on;
                            // otherwise only the global form is called and id goes unused.
                            if(proxy.getCardEngineVersionCode() > 100014){
                                proxy.updateToNormalMode(id, isDark?:false, params)
                            }else{
                                proxy.updateToNormalMode(isDark?:false)
                            }
                        }
                        MODE_INVERSE_V2 -> {
                            if(proxy.getCardEngineVersionCode() > 100014){
                                proxy.updateToInverseColorMode(id, isDark?:false, params)
                            }else{
                                proxy.updateToInverseColorMode(isDark?:false)
                            }
                        }
                        MODE_SINGLE_CLOCK_V2 -> {
                            colorInt?.let {
                                proxy.updateToSingleColorMode(colorInt?:0,isDark?:false)
                            }
                        }
                        MODE_SINGLE_CLOCK_V3 -> {
                            colorInt?.let {
                                val cardEngineValue = proxy.getCardEngineVersionCode()
                                if(cardEngineValue > 100014){
                                    proxy.updateToSingleClockMode(id, colorInt, params)
                                }else{
                                    proxy.updateToSingleClockMode(colorInt)
                                }
                            }
                        }
                        // updateToSingleColorMode stores only the seed color taken from its
                        // bitmap, not the bitmap. Both wallpaper modes are therefore replayed
                        // through the seed-color call with the "STYLE_CONTENT" style key. If no
                        // seed color was stored, because the bitmap was null or extraction failed,
                        // nothing is replayed unless an older seed color was left in the same map.
                        MODE_SINGLE_WALLPAPER_V1, MODE_SINGLE_WALLPAPER_V2 -> {
                            seedColor?.let {
                                proxy.updateToSingleColorModeWithSeedColor(
                                    id,
                                    seedColor,
                                    isDark?:false,
                                    "STYLE_CONTENT",
                                    params
                                )
                            }
                        }
                        // Entries written by updateToSingleColorModeWithSeedColor keep their own
                        // style key, which may be null.
                        MODE_SINGLE_WALLPAPER_V3 -> {
                            seedColor?.let {
                                proxy.updateToSingleColorModeWithSeedColor(
                                    id,
                                    seedColor,
                                    isDark?:false,
                                    styleKey,
                                    params
                                )
                            }
                        }
                        MODE_MATERIAL_V1 -> {
                            proxy.updateToMaterialMode(isDark?:false)
                        }

                        MODE_MATERIAL_V2 -> {
                            if(proxy.getCardEngineVersionCode() > 100014){
                                proxy.updateToMaterialMode(id,isDark?:false,params)
                            }else{
                                proxy.updateToMaterialMode(isDark?:false)
                            }
                        }

                    }
                }
            }
        }
        // Identifier 0 replays through the global overload and any other identifier through the
        // identifier overload, without checking the engine version code.
        if (config.inpsirationAnimationParamsMap.isNotEmpty()) {
            config.inpsirationAnimationParamsMap.keys.forEach { id ->
                val map = config.inpsirationAnimationParamsMap[id]
                map?.let {
                    val fromLightToDark = it[KEY_FROM_LIGHT_TO_DARK] as? Boolean
                    val params = it[KEY_PARAMS] as? Bundle ?: Bundle.EMPTY
                    if (id == 0) {
                        proxy.executeAnima(fromLightToDark ?: false, params)
                    } else {
                        proxy.executeAnima(id, fromLightToDark ?: false, params)
                    }
                }
            }
        }
        // Applied last, after all other settings and mode replays.
        config.dynamicConfig?.let {
            proxy.setDynamicConfig(it)
        }
    }

    /**
     * engineCode comes from info, so a delegator built without plugin info never reports
     * hot-reload support.
     */
    fun supportHotReload(): Boolean = info != null && info.engineCode > 0

    /**
     * Defaults to true. The flag turns false only when the wrapped service's own class declares
     * needInjectResource and it returns null or false. A missing or only inherited method, a
     * failed invoke or a non-Boolean result each throw inside the try and leave the flag true.
     */
    fun needInjectResource(): Boolean {
        var flag = true
        try {
            val result = service.javaClass.getDeclaredMethod("needInjectResource").invoke(service)
            if (result == null || !(result as Boolean)) {
                flag = false
            }
        } catch (e: Exception) {
            Log.e(TAG, "not found needInjectResource func.")
        }
        Log.i(TAG, "needInjectResource $flag")
        return flag
    }

    /**
     * Uses the plugin's source path when info provides one. Otherwise it uses the installed app
     * path of the package named by CardConfigHelper.getPlatform. It then injects resources from
     * that file into the contexts.
     */
    fun injectResource(ctx: Context, resContext: Context) {
        var srcPath: String? = null
        if (info != null) {
            srcPath = info.sourceDir
        }
        // The fallback starts from an empty path, so a NameNotFoundException leaves it empty and
        // the early return below skips injection.
        if (info == null || srcPath == null) {
            srcPath = ""
            try {
                val pkgName = CardConfigHelper.getPlatform(ctx, resContext)
                val sourceDir = ctx.packageManager.getApplicationInfo(pkgName, 0).sourceDir
                srcPath = sourceDir
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w(TAG, "getSourcePath fail.", e)
            }
        }
        if (srcPath.isNullOrEmpty()) return
        val file = File(srcPath)
        // A recorded path that does not exist on disk is only logged and is never passed to
        // ResourceInjector.
        if (!file.exists()) {
            Log.w(TAG, "$srcPath not exist")
            return
        }
        ResourceInjector.inject(ctx, resContext, srcPath)
    }

    override fun getCardMessageManager(): CardMessageManager? = proxy.getCardMessageManager()

    override fun getCardEngineVersionCode(): Int {
        return proxy.getCardEngineVersionCode()
    }

    // Wraps the returned info so that calls on it go through ProxyHandler.
    override fun getCardInfo(uri: String?): CardInfo? {
        // A null result is returned as it is, not wrapped. The wrapper uses CardInfo's class
        // loader, while proxy() uses the loader of the service's class.
        val cardInfo = proxy.getCardInfo(uri) ?: return null
        return Proxy.newProxyInstance(CardInfo::class.java.classLoader, arrayOf(CardInfo::class.java), ProxyHandler(cardInfo)) as CardInfo
    }

    /*
     * 防止业务侧设置回调后，卡片支持变化时无法再设置回调到manager上
     * */
    fun setCardMemoryInfoCallback(callback: ICardMessageCallback) {
        // If the current engine has no message manager, the callback is still recorded, so a later
        // applyServiceConfig on a delegator whose engine has one will install it.
        proxy.getCardMessageManager()?.setCallback(callback)
        mConfig.messageCallback = callback
    }

    /**
     * Most setters from here on call the proxy first and then record, so if the proxy call throws,
     * the value is not recorded. setStatConfig, isSupport and setDynamicConfig record first and
     * keep the value even when the call fails. Passing null to a nullable setter clears its
     * record, so the replay will not send that setting at all.
     */
    override fun setSupportBlurBackground(
        supportBlur: Boolean,
        reserved: Map<String, Any?>?
    ) {
        proxy.setSupportBlurBackground(supportBlur, reserved)
        mConfig.supportBlurBackground = supportBlur
        mConfig.blurReserved = reserved
    }

    override fun setStatConfig(statConfig: StatConfig?) {
        mConfig.statConfig = statConfig
        proxy.setStatConfig(statConfig)
    }

    override fun setStatisticsListener(listener: StatisticsListener?) {
        proxy.setStatisticsListener(listener)
        mConfig.statisticslistener = listener
    }

    /**
     * The queried value is recorded like a setting, so applyServiceConfig calls isSupport with it
     * again.
     */
    override fun isSupport(support: Int): Boolean {
        mConfig.support = support
        return proxy.isSupport(support)
    }

    /**
     * The returned Bundle comes from the proxy; only the argument is recorded.
     */
    override fun setDynamicConfig(config: Bundle?): Bundle {
        mConfig.dynamicConfig = config
        return proxy.setDynamicConfig(config)
    }

    override fun setCardInterceptor(interceptor: IInterceptor?) {
        proxy.setCardInterceptor(interceptor)
        mConfig.interceptor = interceptor
    }

    override fun setMinFontScale(maxSize: Float) {
        proxy.setMinFontScale(maxSize)
        mConfig.minFontScale = maxSize
    }

    override fun setMaxFontScale(maxSize: Float) {
        proxy.setMaxFontScale(maxSize)
        mConfig.maxFontScale = maxSize
    }

    override fun setLaunchInterceptorV1(interceptor: ILaunchInterceptorV1?) {
        proxy.setLaunchInterceptorV1(interceptor)
        mConfig.launchInterceptorV1 = interceptor
    }

    override fun setLaunchInterceptor(interceptor: ILaunchInterceptor?) {
        proxy.setLaunchInterceptor(interceptor)
        mConfig.launchInterceptor = interceptor
    }

    override fun setTheme(context: Context?, theme: String?) {
        proxy.setTheme(context, theme)
        mConfig.theme = theme
    }

    /**
     * Replaces the stored flag and params but keeps the same map. A null param is stored and sent
     * as Bundle.EMPTY.
     */
    override fun registerIdentifier(identifier: Int, isOutWindow: Boolean, param: Bundle?) {
        val tParam = param?:Bundle.EMPTY
        var map = mConfig.identifierParamsMap[identifier]?: hashMapOf()
        map[KEY_IS_OUT_WINDOW_BLUR] = isOutWindow
        map[KEY_PARAMS] = tParam
        mConfig.identifierParamsMap[identifier] = map
        proxy.registerIdentifier(identifier, isOutWindow, tParam)
    }

    /**
     * Only the registration entry is dropped. Mode and animation entries for the same identifier
     * stay in their maps and are still replayed.
     */
    override fun unRegisterIdentifier(identifier: Int, param: Bundle?) {
        val tParam = param?:Bundle.EMPTY
        mConfig.identifierParamsMap.remove(identifier)
        proxy.unRegisterIdentifier(identifier,tParam)
    }

    /**
     * Always records MODE_SINGLE_WALLPAPER_V3 and calls the proxy without a version check; the
     * replay sends the stored styleKey back.
     */
    override fun updateToSingleColorModeWithSeedColor(
        identifier: Int,
        seedColor: Int,
        isDark: Boolean,
        styleKey: String?,
        param: Bundle?
    ) {
        val tParam = param?:Bundle.EMPTY
        var map = mConfig.inpsirationModeParamsMap[identifier]?: hashMapOf()
        map[KEY_INSPIRATION_MODE] = MODE_SINGLE_WALLPAPER_V3
        map[KEY_SEED_COLOR] = seedColor
        map[KEY_IS_DARK] = isDark
        map[KEY_STYLE_KEY] = styleKey
        map[KEY_PARAMS] = tParam
        mConfig.inpsirationModeParamsMap[identifier] = map
        proxy.updateToSingleColorModeWithSeedColor(
            identifier,
            seedColor,
            isDark,
            styleKey,
            tParam
        )
    }

    /**
     * Records under DEFAULT_IDENTIFIER with MODE_SINGLE_WALLPAPER_V1 and stores the bitmap's
     * primary color instead of the bitmap. On a null bitmap or failed extraction, any previous
     * seed color stays in the map. Params are not stored for this overload.
     */
    override fun updateToSingleColorMode(bitmap: Bitmap?, isDark: Boolean) {
        var map = mConfig.inpsirationModeParamsMap[DEFAULT_IDENTIFIER]?: hashMapOf()
        map[KEY_INSPIRATION_MODE] = MODE_SINGLE_WALLPAPER_V1
        map[KEY_IS_DARK] = isDark
        bitmap?.let {
            try {
                // primaryColor is a Color object, and toArgb turns it into the Int that the replay
                // reads back with as? Int.
                val wallpaperColor = WallpaperColors.fromBitmap(bitmap)
                val seedColor = wallpaperColor.primaryColor
                map[KEY_SEED_COLOR] = seedColor.toArgb()
            }catch (e:Exception){
                Log.e(TAG,"get seed color error : ${e.stackTrace}")
            }
        }
        mConfig.inpsirationModeParamsMap[DEFAULT_IDENTIFIER] = map
        proxy.updateToSingleColorMode(bitmap, isDark)
    }

    /**
     * Records MODE_SINGLE_WALLPAPER_V2 with the extracted seed color, then calls the proxy. On
     * engines at or below 100014 the identifier and params are dropped from the call but still
     * recorded.
     */
    override fun updateToSingleColorMode(
        identifier: Int,
        bitmap: Bitmap?,
        isDark: Boolean,
        param: Bundle?
    ) {
        val tParam = param?:Bundle.EMPTY
        var map = mConfig.inpsirationModeParamsMap[identifier]?: hashMapOf()
        map[KEY_INSPIRATION_MODE] = MODE_SINGLE_WALLPAPER_V2
        bitmap?.let {
            try {
                val wallpaperColor = WallpaperColors.fromBitmap(bitmap)
                val seedColor = wallpaperColor.primaryColor
                map[KEY_SEED_COLOR] = seedColor.toArgb()
            }catch (e:Exception){
                Log.e(TAG,"get seed color error : ${e.stackTrace}")
            }
        }
        map[KEY_IS_DARK] = isDark
        map[KEY_PARAMS] = tParam
        mConfig.inpsirationModeParamsMap[identifier] = map
        val cardEngineValue = proxy.getCardEngineVersionCode()
        if(cardEngineValue > 100014){
            proxy.updateToSingleColorMode(identifier,bitmap, isDark,tParam)
        }else{
            proxy.updateToSingleColorMode(bitmap, isDark)
        }
    }

    /**
     * Records MODE_SINGLE_CLOCK_V2 under DEFAULT_IDENTIFIER. The replay sends the stored color and
     * isDark back through this same two-argument overload.
     */
    override fun updateToSingleColorMode(colorInt: Int, isDark: Boolean) {
        proxy.updateToSingleColorMode(colorInt, isDark)
        var map = mConfig.inpsirationModeParamsMap[DEFAULT_IDENTIFIER]?: hashMapOf()
        map[KEY_INSPIRATION_MODE] = MODE_SINGLE_CLOCK_V2
        map[KEY_COLOR_INT] = colorInt
        map[KEY_IS_DARK] = isDark
        mConfig.inpsirationModeParamsMap[DEFAULT_IDENTIFIER] = map
    }

    /**
     * Calls the proxy before recording. The recorded MODE_SINGLE_CLOCK_V3 entry keeps colorInt and
     * params but no isDark, since this overload has none.
     */
    override fun updateToSingleClockMode(identifier: Int, colorInt: Int, param: Bundle?) {
        val tParam = param?:Bundle.EMPTY
        val cardEngineValue = proxy.getCardEngineVersionCode()
        if(cardEngineValue > 100014){
            proxy.updateToSingleClockMode(identifier,colorInt, tParam)
        }else{
            proxy.updateToSingleClockMode(colorInt)
        }
        var map = mConfig.inpsirationModeParamsMap[identifier]?: hashMapOf()
        map[KEY_INSPIRATION_MODE] = MODE_SINGLE_CLOCK_V3
        map[KEY_COLOR_INT] = colorInt
        map[KEY_PARAMS] = tParam
        mConfig.inpsirationModeParamsMap[identifier] = map
    }

    /**
     * The global clock form records MODE_SINGLE_CLOCK_V1 under DEFAULT_IDENTIFIER before calling
     * the proxy.
     */
    override fun updateToSingleClockMode(colorInt: Int) {
        var map = mConfig.inpsirationModeParamsMap[DEFAULT_IDENTIFIER]?: hashMapOf()
        map[KEY_INSPIRATION_MODE] = MODE_SINGLE_CLOCK_V1
        map[KEY_COLOR_INT] = colorInt
        mConfig.inpsirationModeParamsMap[DEFAULT_IDENTIFIER] = map
        proxy.updateToSingleClockMode(colorInt)
    }

    /**
     * Records MODE_NORMAL_V2 with isDark and params after the call, and the replay repeats the
     * same version check.
     */
    override fun updateToNormalMode(identifier: Int, isDark: Boolean, param: Bundle?) {
        val tParam = param?:Bundle.EMPTY
        val cardEngineValue = proxy.getCardEngineVersionCode()
        if(cardEngineValue > 100014){
            proxy.updateToNormalMode(identifier, isDark,tParam)
        }else{
            proxy.updateToNormalMode(isDark)
        }
        var map = mConfig.inpsirationModeParamsMap[identifier]?: hashMapOf()
        map[KEY_INSPIRATION_MODE] = MODE_NORMAL_V2
        map[KEY_IS_DARK] = isDark
        map[KEY_PARAMS] = tParam
        mConfig.inpsirationModeParamsMap[identifier] = map
    }

    /**
     * The global form is recorded as MODE_NORMAL_V1 under DEFAULT_IDENTIFIER, replacing any mode
     * stored earlier for identifier 0.
     */
    override fun updateToNormalMode(isDark: Boolean) {
        proxy.updateToNormalMode(isDark)
        var map = mConfig.inpsirationModeParamsMap[DEFAULT_IDENTIFIER]?: hashMapOf()
        map[KEY_INSPIRATION_MODE] = MODE_NORMAL_V1
        map[KEY_IS_DARK] = isDark
        mConfig.inpsirationModeParamsMap[DEFAULT_IDENTIFIER] = map
    }

    /**
     * Follows the same pattern as the identifier form of updateToNormalMode, recorded as
     * MODE_INVERSE_V2.
     */
    override fun updateToInverseColorMode(identifier: Int, isDark: Boolean,param: Bundle?) {
        val tParam = param?:Bundle.EMPTY
        val cardEngineValue = proxy.getCardEngineVersionCode()
        if(cardEngineValue > 100014){
            proxy.updateToInverseColorMode(identifier,isDark,tParam)
        }else{
            proxy.updateToInverseColorMode(isDark)
        }
        var map = mConfig.inpsirationModeParamsMap[identifier] ?: hashMapOf()
        map[KEY_INSPIRATION_MODE] = MODE_INVERSE_V2
        map[KEY_IS_DARK] = isDark
        map[KEY_PARAMS] = tParam
        mConfig.inpsirationModeParamsMap[identifier] = map
    }

    /**
     * Records MODE_INVERSE_V1 before calling the proxy, unlike the global normal and material
     * forms, which call first.
     */
    override fun updateToInverseColorMode(isDark: Boolean) {
        var map = mConfig.inpsirationModeParamsMap[DEFAULT_IDENTIFIER]?: hashMapOf()
        map[KEY_INSPIRATION_MODE] = MODE_INVERSE_V1
        map[KEY_IS_DARK] = isDark
        mConfig.inpsirationModeParamsMap[DEFAULT_IDENTIFIER] = map
        proxy.updateToInverseColorMode(isDark)
    }

    /**
     * Recorded as MODE_MATERIAL_V2. On engines at or below 100014 the call leaves out identifier
     * and params, but the record keeps them.
     */
    override fun updateToMaterialMode(identifier: Int, isDark: Boolean, param: Bundle?) {
        val tParam = param?:Bundle.EMPTY
        val cardEngineValue = proxy.getCardEngineVersionCode()
        if(cardEngineValue > 100014){
            proxy.updateToMaterialMode(identifier,isDark,tParam)
        }else{
            proxy.updateToMaterialMode(isDark)
        }
        var map = mConfig.inpsirationModeParamsMap[identifier] ?: hashMapOf()
        map[KEY_INSPIRATION_MODE] = MODE_MATERIAL_V2
        map[KEY_IS_DARK] = isDark
        map[KEY_PARAMS] = tParam
        mConfig.inpsirationModeParamsMap[identifier] = map
    }

    /**
     * The global material form is recorded as MODE_MATERIAL_V1 under DEFAULT_IDENTIFIER.
     */
    override fun updateToMaterialMode(isDark: Boolean) {
        proxy.updateToMaterialMode(isDark)
        var map = mConfig.inpsirationModeParamsMap[DEFAULT_IDENTIFIER]?: hashMapOf()
        map[KEY_INSPIRATION_MODE] = MODE_MATERIAL_V1
        map[KEY_IS_DARK] = isDark
        mConfig.inpsirationModeParamsMap[DEFAULT_IDENTIFIER] = map
    }

    /**
     * Records before the version check, so the flag and params are kept whatever the proxy
     * returns. The result of whichever overload runs is returned.
     */
    override fun executeAnima(identifier: Int, fromLightToDark: Boolean,param: Bundle?): Boolean {
        val tParam = param?:Bundle.EMPTY
        var map = mConfig.inpsirationAnimationParamsMap[identifier] ?: hashMapOf()
        map[KEY_FROM_LIGHT_TO_DARK] = fromLightToDark
        map[KEY_PARAMS] = tParam
        mConfig.inpsirationAnimationParamsMap[identifier] = map
        // A version code of 100014 takes the global branch, while 100015 takes the identifier
        // branch.
        val cardEngineValue = proxy.getCardEngineVersionCode()
        return if(cardEngineValue > 100014){
            proxy.executeAnima(identifier,fromLightToDark,tParam)
        }else{
            proxy.executeAnima(fromLightToDark,tParam)
        }

    }

    /**
     * Stores param as given, so a null param is recorded as null. The replay turns that into
     * Bundle.EMPTY through its as? Bundle fallback, which matches the tParam sent here.
     */
    override fun executeAnima(fromLightToDark: Boolean,param: Bundle?): Boolean {
        val tParam = param?:Bundle.EMPTY
        var map = mConfig.inpsirationAnimationParamsMap[DEFAULT_IDENTIFIER] ?: hashMapOf()
        map[KEY_FROM_LIGHT_TO_DARK] = fromLightToDark
        map[KEY_PARAMS] = param
        mConfig.inpsirationAnimationParamsMap[DEFAULT_IDENTIFIER] = map
        return proxy.executeAnima(fromLightToDark,tParam)
    }

    /**
     * Any params stored earlier for identifier 0 stay in place. The replay therefore calls
     * executeAnima(flag, params) with those params, or with Bundle.EMPTY if none were stored.
     */
    override fun executeAnima(fromLightToDark: Boolean): Boolean {
        var map = mConfig.inpsirationAnimationParamsMap[DEFAULT_IDENTIFIER] ?: hashMapOf()
        map[KEY_FROM_LIGHT_TO_DARK] = fromLightToDark
        mConfig.inpsirationAnimationParamsMap[DEFAULT_IDENTIFIER] = map
        return proxy.executeAnima(fromLightToDark)
    }
}
