/*
 * Keeps process-wide caches for values the launcher reads again and again: a default display
 * context, the native Configuration, a NumberFormat, widget provider lists per user, and the last
 * InvariantDeviceProfile. Most getters check supportCache first. When it is false they build a
 * fresh value on every call; when it is true they build the value on the first miss and return the
 * stored one until resetCache clears it. setSupportCache(false) calls resetCache, so each period
 * with caching on starts empty. The lazy drawables and colors, the alphabetic index map and the
 * carousel wallpaper flag are kept apart from that switch, and resetCache does not clear them.
 */
package com.android.common.util

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.hardware.display.DisplayManager
import android.icu.text.AlphabeticIndex
import android.net.Uri
import android.os.BadParcelableException
import android.os.Bundle
import android.os.DeadObjectException
import android.os.UserHandle
import android.view.Display
import android.view.WindowManager
import android.view.WindowMetrics

import com.android.common.LauncherApplication
import com.android.common.config.DebugLog2
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.R
import com.android.launcher3.icons.BitmapInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.os.OplusBuild

import java.text.NumberFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import kotlin.jvm.JvmStatic

/**
 * 内部缓存管理类
 *
 */
object CacheUtils {

    private const val TAG = "CacheUtils"
    private const val AUTHORITY = "com.heytap.pictorial.wallpaper.provider"
    private const val METHOD_WALLPAPER_ENTRANCE_SHOW = "method_wallpaper_entrance_show"
    private const val EXTRA_IS_WALLPAPER_ENTRANCE_SHOW = "is_wallpaper_entrance_show"
    private const val SUPPORT_CAROUSEL_WALLPAPER_CACHE_KEY = "support_carousel_wallpaper_cache_key"

    /**
     * Read and written inside the synchronized getNativeConfiguration and resetCache, which share
     * this object's lock.
     */
    @Volatile
    private var nativeConfig: Configuration? = null
    private var defaultContext: Context? = null
    private var numberFormat: NumberFormat? = null
    private var windowMetrics: WindowMetrics? = null
    private var lastInvariantDeviceProfile: InvariantDeviceProfile? = null
    private var supportCache = false
    private val uxIconConfig: ConcurrentHashMap<Configuration, Long> = ConcurrentHashMap()
    /**
     * Filled per user on the first cache miss while caching is on, and cleared as a whole by
     * resetCache.
     */
    private val installedProviders: ConcurrentHashMap<UserHandle, List<AppWidgetProviderInfo>>
        = ConcurrentHashMap()

    /**
     * 壁纸接入门户能力标志位
     */
    private val mSupportCarouselWallpaperHashMap = hashMapOf<String, Boolean>()
    /**
     * Queried through acquireUnstableContentProviderClient in getSupportCarouselWallpaperCache.
     */
    private val URI_WALLPAPER_ENTRANCE_SHOW: Uri = Uri.parse("content://${AUTHORITY}")


    /**
     * Loaded once from the app context on first access, so every caller shares this one Drawable
     * instance; resetCache never reloads it.
     */
    val dotDrawable: Drawable?
            by lazy {
                LauncherApplication
                    .getAppContext()
                    .getDrawable(R.drawable.launcher_unread_notification_dot)
            }

    val shadowUnderIconDrawable: Drawable?
            by lazy {
                LauncherApplication
                    .getAppContext()
                    .getDrawable(R.drawable.ic_shadow_under_btv)
            }

    /**
     * Resolved once per process on first access; later resource or theme changes are not picked
     * up.
     */
    @JvmStatic
    val defaultBgColor: Int
            by lazy {
                LauncherApplication
                    .getAppContext()
                    .getColor(R.color.shortcut_container_item_default_background_color)
            }

    @JvmStatic
    val defaultFgColor: Int
            by lazy {
                LauncherApplication
                    .getAppContext()
                    .getColor(R.color.shortcut_container_item_default_foreground_color)
            }

    val badgeSize: Int by lazy {
        LauncherApplication
            .getAppContext()
            .resources
            .getDimensionPixelSize(R.dimen.oplus_icon_badge_size)
    }


    /**
     * mutate() lets a caller change bounds, tint or alpha on the returned badge without affecting
     * other drawables loaded from the same resource.
     */
    @JvmStatic
    fun getAppArchiveBadgeDrawable(): Drawable? {
        return LauncherApplication
            .getAppContext()
            .getDrawable(R.drawable.ic_archive_app_badge)?.mutate()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @JvmStatic
    fun getCloneAppDrawable(user: UserHandle?): Drawable? {
        // The platform's per-user badge is used only when both conditions hold. Otherwise
        // FLAG_NEW_CLONE_BADGE_STYLE picks between the app's two clone badge resources.
        if (OplusBuild.VERSION.SDK_VERSION >= 38
            && user != null
        ) {
            return LauncherApplication
                .getAppContext()
                .packageManager
                .getUserBadgeForDensity(user, 0)?.mutate()
        } else {
            return if (BitmapInfo.FLAG_NEW_CLONE_BADGE_STYLE) {
                LauncherApplication
                    .getAppContext()
                    .getDrawable(R.drawable.ic_oplus_clone_app_badge_new)?.mutate()
            } else {
                LauncherApplication
                    .getAppContext()
                    .getDrawable(R.drawable.ic_oplus_clone_app_badge)?.mutate()
            }
        }
    }

    /**
     * On a cache hit the passed context is ignored and the first stored display context is
     * returned, until resetCache clears it.
     */
    @JvmStatic
    fun getDefaultContext(context: Context): Context? {
        if (!supportCache) {
            return DisplayDensityUtils.getDefDisplayContextAfterUpdate(context)
        }
        if (defaultContext == null) {
            defaultContext = DisplayDensityUtils.getDefDisplayContextAfterUpdate(context)
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "cache miss getDefaultContext ")
            }
        } else {
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "cache hit getDefaultContext ")
            }
        }
        return defaultContext
    }

    /**
     * A context with no display association throws UnsupportedOperationException from
     * getDisplay(), so the default display is looked up through DisplayManager instead. The result
     * is null only if that service is missing.
     */
    @JvmStatic
    fun getDisplay(displayInfoContext: Context): Display? {
        var display: Display? = try {
            displayInfoContext.getDisplay()
        } catch (e: UnsupportedOperationException) {
            // The context is not associated with a display; fall back to the default display.
            val displayManager: DisplayManager? = displayInfoContext.getSystemService(
                DisplayManager::class.java)
            displayManager?.getDisplay(Display.DEFAULT_DISPLAY)
        }
        return display
    }

    /**
     * On a failure getProvidersSafely returns an empty list, and with caching on that empty list
     * is stored for the user. It is then returned until resetCache runs.
     */
    @JvmStatic
    fun getInstalledProviders(
        manager: AppWidgetManager,
        user: UserHandle
    ): List<AppWidgetProviderInfo> {
        if (!supportCache) {
            LogUtils.i(
                TAG,
                "getInstalledProviders, supportCache = false, return getProvidersSafely()"
            )
            return getProvidersSafely(manager, user)
        }
        var list = installedProviders[user]
        if (list != null) {
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "cache hit getInstalledProvidersForProfile $user")
            }
        } else {
            list = getProvidersSafely(manager, user)
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "cache miss getInstalledProvidersForProfile $user")
            }
            installedProviders[user] = list
        }
        IntValueLog.log(list.size, "getInstalledProviders, list.size = ", TAG)
        return list!!
    }

    /**
     * Returns null whenever caching is off, even if setLastInvariantDeviceProfile stored a
     * profile. The stored profile lives until resetCache.
     */
    @JvmStatic
    fun getLastInvariantDeviceProfile(): InvariantDeviceProfile? {
        if (!supportCache) {
            return null
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "getLastInvariantDeviceProfile from cache")
        }
        return lastInvariantDeviceProfile
    }

    /**
     * Derives a display context, then a window context of overlay type, so the WindowManager it
     * yields reports the maximum metrics for that display. Returns null when no display or no
     * WindowManager is found.
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getMaximumWindowMetrics(displayContext: Context): WindowMetrics? {
        var metrics: WindowMetrics? = null
        getDisplay(displayContext)?.also { display ->
            metrics = displayContext
                    .createDisplayContext(display)
                    .createWindowContext(
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        null
                    )
                    .getSystemService(WindowManager::class.java)
                    ?.maximumWindowMetrics
        }
        return metrics
    }

    /**
     * With caching off the service is queried on every call, and a null result becomes an empty
     * Configuration. With caching on, that empty fallback is itself stored and returned until
     * resetCache.
     */
    @JvmStatic
    @Synchronized
    fun getNativeConfiguration(): Configuration {
        if (!supportCache) {
            var configuration = ActivityManager.getService().configuration
            if (configuration == null) {
                LogUtils.e(
                    TAG,
                    "nativeConfig is null. " + "create a new Configuration, return a default value"
                )
                configuration = Configuration()
            }
            return configuration
        }
        if (nativeConfig == null) {
            nativeConfig = ActivityManager.getService().configuration
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "cache miss getNativeConfiguration ")
            }
        } else {
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "cache hit getNativeConfiguration ")
            }
        }
        if (nativeConfig == null) {
            LogUtils.e(
                TAG,
                "nativeConfig is null. " + "create a new Configuration, return a default value"
            )
            nativeConfig = Configuration()
        }
        return nativeConfig!!
    }

    /**
     * The locale is captured when the formatter is built. While caching is on, a later
     * default-locale change is not seen until resetCache.
     */
    @JvmStatic
    fun getNumberFormat(): NumberFormat {
        if (!supportCache) {
            return NumberFormat.getNumberInstance(Locale.getDefault())
        }
        if (numberFormat == null) {
            numberFormat = NumberFormat.getNumberInstance(Locale.getDefault())
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "cache miss getNumberFormat ")
            }
        } else {
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(TAG, "cache hit getNumberFormat ")
            }
        }
        return numberFormat!!
    }

    /**
     * Catches {@link IllegalStateException} and {@link BadParcelableException} thrown by
     * {@link AppWidgetManager#getInstalledProvidersForProfile(UserHandle)} and returns an
     * empty list in that case.
     */
    @JvmStatic
    fun getProvidersSafely(
        manager: AppWidgetManager,
        user: UserHandle
    ): List<AppWidgetProviderInfo> {
        return try {
            val list = manager.getInstalledProvidersForProfile(user)
            LogUtils.i(
                TAG,
                "getProvidersSafely, list.size = ${list.size}"
            )
            list
        } catch (e: IllegalStateException) {
            LogUtils.e(
                TAG,
                "Illegal state when trying to get providers for user $user: ${e.message}"
            )
            emptyList()
        } catch (e: BadParcelableException) {
            LogUtils.e(
                TAG,
                "BadParcelableException when trying to get providers for user $user: ${e.message}"
            )
            emptyList()
        }
    }

    /**
     * Keyed by locale. This map is not cleared by resetCache and lives for the process.
     */
    private val mImmutableIndexHashMap = hashMapOf<Locale, AlphabeticIndex.ImmutableIndex<*>>()
    /**
     * Builds the index once per locale, adding English labels to the locale's own, then freezes it
     * as an ImmutableIndex for reuse.
     */
    fun getImmutableIndex(locale: Locale): AlphabeticIndex.ImmutableIndex<*> {
        var index = mImmutableIndexHashMap[locale]
        if (index == null) {
            val builder = AlphabeticIndex<Any>(locale)
            builder.addLabels(Locale.ENGLISH)
            index = builder.buildImmutableIndex()
            mImmutableIndexHashMap[locale] = index
        }
        return index
    }

    /**
     * Filled only by saveRadius. getRadiusByIconSize returns null for any icon size not saved
     * since the last resetCache, and keys must match the float exactly.
     */
    private val mIconSize2RadiusCache = ConcurrentHashMap<Float, Float>()

    @JvmStatic
    fun getRadiusByIconSize(iconSize: Float): Float? {
        return mIconSize2RadiusCache[iconSize]
    }

    @JvmStatic
    fun getSupportCache(): Boolean {
        return supportCache
    }

    /**
     * The flag is stored under one fixed key, whether or not caching is on, and resetCache does
     * not clear it. A missing client or bundle yields false, and that false is stored. A
     * DeadObjectException returns false without storing anything, so the next call queries the
     * provider again.
     */
    @JvmStatic
    fun getSupportCarouselWallpaperCache(context: Context): Boolean {
        if (mSupportCarouselWallpaperHashMap.containsKey(SUPPORT_CAROUSEL_WALLPAPER_CACHE_KEY)) {
            val supportCaro =
                mSupportCarouselWallpaperHashMap[SUPPORT_CAROUSEL_WALLPAPER_CACHE_KEY] ?: false
            DebugLog2.log("cache hit key getSupportCarouselWallpaperCache ", TAG, supportCaro)
            return supportCaro
        }
        try {
            val bundle: Bundle? = context.contentResolver
                ?.acquireUnstableContentProviderClient(URI_WALLPAPER_ENTRANCE_SHOW)
                ?.call(METHOD_WALLPAPER_ENTRANCE_SHOW, null, null)
            val wallpaperEntrance : Boolean = bundle?.getBoolean(EXTRA_IS_WALLPAPER_ENTRANCE_SHOW) ?: false
            mSupportCarouselWallpaperHashMap[SUPPORT_CAROUSEL_WALLPAPER_CACHE_KEY] = wallpaperEntrance
            LogUtils.d(TAG, "getSupportCarouselWallpaper :$wallpaperEntrance")
            return wallpaperEntrance
        } catch (e: DeadObjectException) {
            LogUtils.e(TAG, "getSupportCarouselWallpaper fail e:$e")
            return false
        }
    }

    /**
     * Shares the object lock with getNativeConfiguration, so a reset cannot interleave with
     * building nativeConfig.
     */
    @JvmStatic
    @Synchronized
    fun resetCache() {
        defaultContext = null
        nativeConfig = null
        numberFormat = null
        windowMetrics = null
        uxIconConfig.clear()
        installedProviders.clear()
        mIconSize2RadiusCache.clear()
        lastInvariantDeviceProfile = null
    }

    @JvmStatic
    fun saveRadius(iconSize: Float, radius: Float) {
        mIconSize2RadiusCache.put(iconSize, radius)
    }

    @JvmStatic
    fun setLastInvariantDeviceProfile(idp: InvariantDeviceProfile?) {
        lastInvariantDeviceProfile = idp
    }

    /**
     * Turning caching on keeps nothing from before, because the last switch to off already cleared
     * every cache.
     */
    @JvmStatic
    fun setSupportCache(supportCache: Boolean) {
        DebugLog2.log("setSupportCache ", TAG, supportCache)
        // Qualified because the parameter shadows the property of the same name.
        CacheUtils.supportCache = supportCache
        if (!supportCache) {
            resetCache()
        }
    }

}
