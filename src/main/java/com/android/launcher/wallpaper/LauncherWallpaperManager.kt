/*
 * Coordinates the launcher's wallpaper work by owning a blur holder, a resolver and a loader, and
 * routing events and results between them. Wallpaper-change broadcasts and fold-state changes are
 * passed to all three holders. System color changes trigger a reload. When a load succeeds, this
 * class resolves brightness and colors, prepares the blur, releases the platform's loaded
 * wallpaper, may schedule a memory trim, and refreshes suggestion cards.
 * registerWallpaperChangeReceiver hooks up the receivers and the color listener. onLauncherDestroy
 * undoes that registration, destroys the holders and empties the list. A companion-level reference
 * lets a newer instance take over the color listener of the previous one.
 */
package com.android.launcher.wallpaper

import android.app.OplusActivityManager
import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Handler
import android.os.SystemClock
import android.os.Trace
import com.android.common.LauncherApplication
import com.android.common.util.FoldStateMonitor
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.PlatformLevelUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher.togglebar.LayoutSettingsHelper
import com.android.launcher.togglebar.WordlessDesktopHelper
import com.android.launcher3.Launcher.ACTIVITY_TRACKER
import com.android.launcher3.MemoryWatchDog
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.appsuggestnopadding.AppSuggestNopaddingHelper
import com.android.launcher3.card.appsuggestnopadding.SuggestCardNoPaddingParamHelper
import com.android.launcher3.popup.EffectResultCallbackImp
import com.android.launcher3.taskbar.NamedTask
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.asyncRegisterReceiverPurely
import com.oplus.basecommon.util.asyncUnregisterReceiverPurely
import java.io.PrintWriter
import java.lang.ref.WeakReference
import java.util.function.Consumer

/**
 * 壁纸整体管理
 */
class LauncherWallpaperManager (launcher: Launcher): WallpaperManager.OnColorsChangedListener,
    WallpaperLoader.ILoadSuccess {
    /**
     * Filled in init with the blur, resolver and loader, in that order. Broadcast and fold
     * callbacks walk it in the same order. It is cleared in onLauncherDestroy, so any later event
     * reaches no holder.
     */
    private val mWallpaperHolderList: ArrayList<WallpaperHolder> = ArrayList()

    /**
     * The receiver is kept alive by a strong field for the lifetime of this manager. Registration
     * and unregistration both skip the call when get() returns null.
     */
    private val mWallpaperChangeReceiverInstance: WallpaperChangeReceiver = WallpaperChangeReceiver()
    private val mWallpaperChangeReceiver: WeakReference<WallpaperChangeReceiver> =
        WeakReference<WallpaperChangeReceiver>(mWallpaperChangeReceiverInstance)

    private val mWallpaperBlur: WallpaperBlur

    private val mWallpaperResolver: WallpaperResolver

    private val mWallpaperLoader: WallpaperLoader

    /**
     * Null means no user-present receiver is registered. registerUserPresentReceiver sets it, and
     * onLauncherDestroy resets it to null so a later registration builds a new receiver.
     */
    private var mUserPresentReceiver: BroadcastReceiver? = null
    /**
     * Used only by usbStateRunnable to request the memory trim.
     */
    private val mOplusActivityManager: OplusActivityManager = OplusActivityManager()

    /**
     * 从设置读取状态栏亮度判断结果
     */
    private val statusBarBrightResultFromSettings: String?
        get() {
            // The tracked activity may be null here and is handed to the resolver as is. dump is
            // the only reader of this property.
            val launcher = ACTIVITY_TRACKER.getCreatedActivity()
            return mWallpaperResolver.getStatusBarBrightReultFromSettings(launcher)
        }

    /**
     * 从设置读取状态栏亮度值
     */
    private val statusBarBrightValueFromSettings: Int
        get() {
            val launcher = ACTIVITY_TRACKER.getCreatedActivity()
            return mWallpaperResolver.getStatusBarBrightValueFromSettings(launcher)
        }

    //是否需要缓存静态虚化图
    private fun needCacheStaticBlur(context: Context?): Boolean {
        return LauncherAnimConfig.isAdaptiveAnimation() ||
            (context != null && PlatformLevelUtils.isStaticBlurScene(context))
    }


    /**
     * onColorsChanged queues this to run on the next resume when the launcher is paused. The
     * workspace is looked up from the tracker when the task runs, not captured earlier.
     */
    private val mRunnable = NamedTask("tryLoadWallpaperRunnable") {
        ACTIVITY_TRACKER.getCreatedActivity()?.workspace?.removeExtraEmptyScreen(true)
    }

    inner class WallpaperChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            LogUtils.toFile("Wallpapers", TAG, "Wallpaper change received")
            // With the flip device closed, the whole change is ignored: no refresh-state reset and
            // no holder notification.
            if (WallpaperLoader.isFlipDeviceClosed(context!!)) {
                LogUtils.i("Wallpapers", TAG, "Wallpaper change received isFlipDeviceClosed return")
                return
            }
            // The refresh state is reset before the holders hear about the change, so they see the
            // cleared state.
            WallpaperUpdateFuture.resetLauncherRefreshState()
            LogUtils.toFile(
                "Wallpapers", TAG, "mWallpaperHolderList size:" +
                    mWallpaperHolderList.size
            )
            // After onLauncherDestroy the list is empty, so a late broadcast does nothing.
            mWallpaperHolderList.forEach(Consumer { wallpaperHolder: WallpaperHolder ->
                wallpaperHolder.onWallpaperChanged() })
        }
    }

    override fun onColorsChanged(colors: WallpaperColors?, which: Int) {
        LogUtils.toFile("Wallpapers", TAG, "onColorsChanged, p0 = $colors p1 = $which")
        // With FLAG_SYSTEM = 1 and FLAG_LOCK = 2, which = 2 returns here. which = 3 (both
        // wallpapers) passes this equality test and also passes the system-bit test below.
        if (which == WallpaperManager.FLAG_LOCK) {
            LogUtils.i("Wallpapers", TAG, "onColorsChanged lock return")
            return
        }
        if (WallpaperLoader.isFlipDeviceClosed(LauncherApplication.getAppContext())) {
            LogUtils.i("Wallpapers", TAG, "onColorsChanged isFlipDeviceClosed return")
            return
        }
        if (ScreenUtils.isChangingFoldState()) {
            LogUtils.i("Wallpapers", TAG, "onColorsChanged isChangingFoldState return")
            return
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "onColorsChanged")
        // Only changes that include the system bit update the resolver. The full which value is
        // stored, so a combined change stores 3.
        if (which and WallpaperManager.FLAG_SYSTEM != 0) {
            mWallpaperResolver.setWallBitValue(which)
            mWallpaperResolver.setWallpaperColors(colors)
        }
        val launcher = ACTIVITY_TRACKER.getCreatedActivity()
        LogUtils.toFile(
            "Wallpapers",
            TAG, "onColorsChanged, mWallpaperBlur = " + mWallpaperBlur +
                " , launcher.isResumed = " + launcher?.isResumed()
        )
        // The reload runs for every change that gets past the guards, whether or not the system
        // bit was set.
        mWallpaperLoader.reloadWallpaper(true)
        if (launcher != null) {
            // Removing first means repeated color changes while paused leave at most one pending
            // resume callback. A resumed launcher gets none.
            launcher.removeOplusOnResumeCallback(mRunnable)
            if (!launcher.isResumed()) {
                launcher.addOplusOnResumeCallback(mRunnable)
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i("Wallpapers", TAG, "onColorsChanged,tryLoadWallpaper")
                }
            }
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    /**
     * 折叠状态变化回调
     */
    private val mFoldStateConsumer = Consumer { isFold: Boolean ->
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "FoldStateConsumer: isFold = $isFold")
        }
        for (wallpaperHolder in mWallpaperHolderList) {
            wallpaperHolder.onFoldStateChanged()
        }
    }

    fun initTextThemeColor(launcher: Launcher) {
        mWallpaperResolver.initTextThemeColor(launcher)
    }

    /**
     * Saves a mutable ARGB_8888 copy of the cached blur into the view model, so the view model
     * holds its own bitmap separate from the cache. A null or recycled cache saves nothing. Any
     * throw during logging or copying is caught and logged, and nothing is saved.
     */
    fun cacheStaticBlurToViewModelIfNeed(context: Context?, bitmapViewModel: BlurBitmapViewModel?) {
        if (!needCacheStaticBlur(context)) return
        if (bitmapViewModel != null) {
            val cacheBitmap = mWallpaperBlur.blurredWallpaperCache
                ?.takeIf { !it.isRecycled }
            cacheBitmap?.let {
                runCatching {
                    LogUtils.d(TAG, "cacheStaticBlurToViewModelIfNeed cacheBitmap=$cacheBitmap")
                    bitmapViewModel.saveBlurBitmap(it.copy(Bitmap.Config.ARGB_8888, true))
                }.onFailure {
                    LogUtils.e(
                        TAG,
                        "cacheStaticBlurToViewModelIfNeed error:" + it.message
                    )
                }
            }
        }
    }

    /**
     * Counterpart to cacheStaticBlurToViewModelIfNeed, behind the same gate. It observes the view
     * model's bitmap data with the launcher as lifecycle owner and pushes each non-null bitmap
     * into the static blur view. Null emissions are skipped.
     */
    fun setBlurBitmapFromViewModelIfNeed(context: Context?, bitmapViewModel: BlurBitmapViewModel?) {
        if (!needCacheStaticBlur(context)) return
        val launcher = ACTIVITY_TRACKER.getCreatedActivity()
        if (launcher != null && bitmapViewModel != null) {
            bitmapViewModel?.getBitmapData()?.observe(launcher) { blurBitmap: Bitmap? ->
                LogUtils.d(
                    TAG,
                    "setBlurBitmapFromViewModelIfNeed blurBitmap=$blurBitmap"
                )
                if (blurBitmap == null) return@observe
                launcher.staticBlurView?.onBlurBitmapChanged(blurBitmap, null, true)
            }
        }
    }

    // 初始化各壁纸处理模块并监听折叠状态
    init {
        // The holders are built before they are added to the list. The loader receives this
        // manager, which implements ILoadSuccess. The fold callback is registered last, after the
        // list is complete.
        mWallpaperBlur = WallpaperBlur()
        mWallpaperResolver = WallpaperResolver(launcher)
        mWallpaperLoader = WallpaperLoader(launcher, this)
        mWallpaperHolderList.add(mWallpaperBlur)
        mWallpaperHolderList.add(mWallpaperResolver)
        mWallpaperHolderList.add(mWallpaperLoader)
        FoldStateMonitor.getInstance(launcher).addCallbackInWeakRefs(mFoldStateConsumer)
    }

    /**
     * The second argument is true only when no blurred cache exists and the launcher is in a
     * static-blur scene. With a cache present it is false, even in that scene.
     */
    fun onLauncherResumed(launcher: Launcher) {
        mWallpaperLoader.reloadWallpaper(
            false, mWallpaperBlur.blurredWallpaperCache
                == null && PlatformLevelUtils.isStaticBlurScene(launcher)
        )
    }

    /**
     * Tear-down runs in this order: fold callback, wallpaper receiver, delayed GC and user-present
     * receiver, then the color listener, then the holders.
     */
    fun onLauncherDestroy(context: Context) {
        FoldStateMonitor.getInstance(context).removeCallbackFromWeakRefs(mFoldStateConsumer)
        val receiver = mWallpaperChangeReceiver.get()
        if (receiver != null) {
            context.asyncUnregisterReceiverPurely(receiver)
        }
        // Cancels any pending delayed GC before the receiver that schedules unlock work is
        // unregistered.
        MemoryWatchDog.cancelUserPresentDelayedGc()
        context.asyncUnregisterReceiverPurely(mUserPresentReceiver)
        mUserPresentReceiver = null
        // Removal is posted to WALLPAPER_MANAGER_EXECUTOR, the same executor on which
        // registerWallpaperChangeReceiver adds the listener. A registration posted earlier
        // therefore runs before this removal.
        OplusExecutors.WALLPAPER_MANAGER_EXECUTOR.post(Runnable {
            mWallpaperLoader.removeColorsChangeListener(
                context, this@LauncherWallpaperManager
            )
        })
        // Holders are destroyed only after every external registration has been removed or posted
        // for removal. The list is then cleared.
        for (wallpaperHolder in mWallpaperHolderList) {
            wallpaperHolder.onDestroy()
        }
        mWallpaperHolderList.clear()
    }

    val workspaceWallpaperBrightValueFromSettings: Int
        /**
         * 从设置读取桌面壁纸亮度值
         */
        get() {
            val launcher = ACTIVITY_TRACKER.getCreatedActivity()
            return mWallpaperResolver.getWorkspaceWallpaperBrightValueFromSettings(launcher)
        }

    fun getBlurredWallpaper(
        launcher: Launcher,
        radius: Float, effectResultCallback: EffectResultCallbackImp
    ) {
        mWallpaperBlur.getBlurredWallpaper(launcher, radius, effectResultCallback)
    }

    fun setBlurCacheListener(listener: BlurCache.OnBlurCacheChangedListener) {
        mWallpaperBlur.setBlurCacheListener(listener)
    }

    fun setWallpaperBlurToCache(wallpaperBlurredBitmap: Bitmap?) {
        mWallpaperBlur.setWallpaperBlurToCache(wallpaperBlurredBitmap)
    }

    /**
     * Order matters here. Brightness and blur preprocessing both read wallpaperBitmap, so
     * forgetLoadedWallpaper comes only after them. Locking on the bitmap orders this release with
     * any other code that synchronizes on the same bitmap. The memory trim and card refresh follow
     * last.
     */
    override fun wallpaperLoadSuccess(wallpaperBitmap: Bitmap, isLiveWallpaper: Boolean, launcher: Launcher ) {
        mWallpaperResolver.resolveWallpaperBrightness(wallpaperBitmap, isLiveWallpaper)
        mWallpaperResolver.resolveWallpaperColor(launcher)
        mWallpaperBlur.preprocessBlurredWallpaper(wallpaperBitmap, launcher)
        synchronized(wallpaperBitmap) { WallpaperManager.getInstance(launcher).forgetLoadedWallpaper()
        }
        trimSystemMemoryIfNeed()
        notifyCardLayoutChangedForWallpaper()
    }

    /**
     * Acts only within the first PHONE_BOOT_TIME_OUT milliseconds of elapsedRealtime, that is 20
     * minutes since boot. For example, at 600000 ms with a live wallpaper set, a trim is posted.
     * At 1500000 ms nothing is posted. A static wallpaper qualifies only when adaptive animation
     * is off.
     */
    private fun trimSystemMemoryIfNeed() {
        if (SystemClock.elapsedRealtime() < PHONE_BOOT_TIME_OUT) {
            if (WallpaperManager.getInstance(LauncherApplication.getAppContext())
                    .wallpaperInfo != null || !LauncherAnimConfig.isAdaptiveAnimation()
            ) {
                //延迟5S整理系统内存
                val handler = OplusExecutors.WALLPAPER_MANAGER_EXECUTOR.handler as Handler
                // Each qualifying load inside the window posts its own delayed run. Earlier posts
                // are not removed.
                handler.postDelayed(usbStateRunnable, DELAY_TO_GC_MEMORY)
            }
        }
    }

    private val usbStateRunnable = Runnable {
        // Any throw from trimSystemMemory is caught and logged as a warning, so the executor
        // thread continues.
        runCatching {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "OplusActivityManager#trimSystemMemory")
            LogUtils.i(TAG, "OplusActivityManager#trimSystemMemory")
            mOplusActivityManager.trimSystemMemory(TRIM_SYSTEM_MEMORY_GC, true)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }.onFailure {
            LogUtils.w("Wallpapers", TAG, "The version is old and does not contain the aar package !")
        }
    }

    fun tryLoadWallpaper() {
        mWallpaperLoader.ensureLoadWallpaper()
    }

    fun onOrientationChange(launcher: Launcher) {
        // Skipped only when the launcher is paused and the wallpaper is live. For example, a
        // paused launcher with a static wallpaper still reloads. The blur holder is told about the
        // orientation only in a static-blur scene.
        if (launcher.isResumed || !mWallpaperLoader.isLiveWallpaper()) {
            val isStaticBlurScene = PlatformLevelUtils.isStaticBlurScene(launcher)
            if (isStaticBlurScene) {
                mWallpaperBlur.onOrientationChange()
            }
            // The flag follows the rule in onLauncherResumed, reusing the scene check computed
            // above.
            mWallpaperLoader.reloadWallpaper(
                false,
                mWallpaperBlur.blurredWallpaperCache == null && isStaticBlurScene
            )
        }
    }

    fun getWallpaperBitmap(launcher: Launcher): Bitmap? {
        return mWallpaperBlur.getWallpaperBitmap(launcher)
    }

    fun isChildrenModeWpBright(): Boolean? {
        return mWallpaperResolver?.isChildrenModeWpBright
    }

    fun isStatusBarWpBright(): Boolean {
        return mWallpaperResolver?.isStatusBarWpBright ?: false
    }

    val isNavigationBarBright: Boolean
        get() = mWallpaperResolver.isNavigationBarBright

    val isInteractionWallpaper: Boolean
        get() = mWallpaperLoader.isInteractionWallpaper()

    val isLiveWallpaper: Boolean
        get() = mWallpaperLoader.isLiveWallpaper()

    val isScrollableStaticWallpaper: Boolean
        get() = mWallpaperLoader.isScrollableStaticWallpaper()

    val isAllwaysLiveWallpaper: Boolean
        get() = mWallpaperLoader.isAllwaysLiveWallpaper()

    /**
     * Refreshes no-padding suggestion cards after a wallpaper load, unless a layout switch is in
     * progress from any of three sources. The logged flags are read once for the log, and the
     * condition reads them again.
     */
    private fun notifyCardLayoutChangedForWallpaper() {
        val launcher = ACTIVITY_TRACKER.getCreatedActivity()
        if (launcher != null && launcher.stateManager != null) {
            val islayout = launcher.stateManager.isFromLayoutSwitch
            val layoutSetting = LayoutSettingsHelper.isInApplySwitchLayout()
            val isWlayout = WordlessDesktopHelper.isSwitchedLayout()
            LogUtils.d(
                TAG, "notifyCardLayoutChangedForWallpaper execute islayout:" + islayout
                    + " LayoutSettingsHelper:" + layoutSetting
                    + " WordlessDesktopHelper:" + isWlayout
            )
            if ((launcher.stateManager.isFromLayoutSwitch || LayoutSettingsHelper.isInApplySwitchLayout()
                    || WordlessDesktopHelper.isSwitchedLayout())
            ) {
                return
            }
            // Each non-null card view is told to lay out again, using a URL parameter built from
            // that card's own item info.
            LauncherCardUtil.iterateCardsAndDoAction(
                true
            ) { view ->
                view?.let {
                    val itemInfo = it.getItemInfo()
                    AppSuggestNopaddingHelper.notifyLayoutChanged(
                        SuggestCardNoPaddingParamHelper.getBuildCardUrlParam(
                            itemInfo
                        ), it
                    )
                }
            }
        }
    }

    /**
     * Every value is read live when dump is called. Settings values go through the tracked
     * activity, and four flags come from static WallpaperResolver queries.
     */
    fun dump(prefix: String, writer: PrintWriter) {
        writer.println("$prefix" + "Launcher WallpaperInfo:")
        writer.println("$prefix" + "\tisLiveWallpaper: $isLiveWallpaper")
        writer.println("$prefix" + "\tisAllwaysLiveWallpaper: $isAllwaysLiveWallpaper")
        writer.println("$prefix" + "\tisInteractionWallpaper: $isInteractionWallpaper")
        writer.println("$prefix" + "\tisStatusBarWpBright: ${isStatusBarWpBright()}")
        writer.println("$prefix" + "\tisNavigationBarBright: $isNavigationBarBright")
        writer.println("$prefix" + "\tisChildrenModeWpBright: ${isChildrenModeWpBright()}")
        writer.println("$prefix" + "\tisWorkspaceWpBright: " + WallpaperResolver.isWorkspaceWpBright())
        writer.println("$prefix" + "\tisExtremeDarkWallpaper: " + WallpaperResolver.isExtremeDarkWallpaper())
        writer.println("$prefix" + "\tisWorkspaceEditModeBright: " + WallpaperResolver.isWorkspaceEditModeBright())
        writer.println("$prefix" + "\tisPageIndicatorBright: " + WallpaperResolver.isPageIndicatorBright())
        writer.println("$prefix" + "\tWorkspaceWallpaperBrightValue: " + workspaceWallpaperBrightValueFromSettings)
        writer.println("$prefix" + "\tstatusBarBrightValue: " + statusBarBrightValueFromSettings)
        writer.println("$prefix" + "\tstatusBarBrightResult: " + statusBarBrightResultFromSettings)
        writer.println("$prefix" + "\tisThemeTextColorDefault: " + OplusUIEngine.isThemeTextColorDefault())
    }

    /**
     * The wallpaper-change receiver is registered right away. The color listener swap runs later
     * on WALLPAPER_MANAGER_EXECUTOR, and the user-present receiver is registered last.
     */
    fun registerWallpaperChangeReceiver(context: Context) {
        val receiver = mWallpaperChangeReceiver.get()
        if (receiver != null) {
            val intent = IntentFilter()
            intent.addAction(Intent.ACTION_WALLPAPER_CHANGED)
            context.asyncRegisterReceiverPurely(receiver, intent, 2)
        } else {
            LogUtils.w(TAG, "mWallpaperChangeReceiver is null")
        }
        OplusExecutors.WALLPAPER_MANAGER_EXECUTOR.post(Runnable {
            // 替换上一个实例注册的壁纸颜色监听
            val lastManager = staticLauncherWallpaperManager
            if (lastManager != null) {
                mWallpaperLoader.removeColorsChangeListener(context, lastManager)
            }
            mWallpaperLoader.addOnColorsChangedListener(context, this@LauncherWallpaperManager)
            staticLauncherWallpaperManager = this@LauncherWallpaperManager
        })
        registerUserPresentReceiver(context)
    }


    /**
     * 注册解锁广播接收器，解锁时通知MemoryWatchDog
     */
    private fun registerUserPresentReceiver(context: Context) {
        // Repeated calls without an onLauncherDestroy in between keep the first receiver.
        if (mUserPresentReceiver != null) {
            LogUtils.d(TAG, "registerUserPresentReceiver: already registered, skip")
            return
        }
        mUserPresentReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent?) {
                // A null intent or any other action returns without touching MemoryWatchDog.
                if (Intent.ACTION_USER_PRESENT != intent?.action) return
                // The elapsedRealtime timestamp is passed along with the application context, not
                // the receiver's context.
                val now = SystemClock.elapsedRealtime()
                MemoryWatchDog.onUserPresentUnlock(ctx.applicationContext, now)
            }
        }
        context.asyncRegisterReceiverPurely(
            mUserPresentReceiver,
            IntentFilter(Intent.ACTION_USER_PRESENT),
            2
        )
        LogUtils.d(TAG, "registerUserPresentReceiver: receiver registered successfully")
    }


    companion object {
        private const val TAG = "LauncherWallpaperManager"

        const val LAUNCHER_TEXT_COLOR_VALUE: String = "launcher_text_appearance"

        const val LAUNCHER_WALLPAPER_BRIGHT: String = "launcher_wallpaper_bright"

        const val LAUNCHER_WALLPAPER_BRIGHTNESS_VALUE: String = "launcher_wallpaper_brightness_value"

        const val LAUNCHER_STATUSBAR_BRIGHTNESS_VALUE: String = "launcher_statusBar_brightness_value"

        const val LAUNCHER_STATUSBAR_BRIGHTNESS_RESULT: String =
            "launcher_statusBar_brightness_result"

        /**
         * Read and written only inside the task posted to WALLPAPER_MANAGER_EXECUTOR in
         * registerWallpaperChangeReceiver.
         */
        @JvmStatic
        private var staticLauncherWallpaperManager: LauncherWallpaperManager? = null
        /**
         * Milliseconds passed to postDelayed, so the trim runs 5 seconds after the load.
         */
        private const val DELAY_TO_GC_MEMORY = 5000L
        private const val PHONE_BOOT_TIME_OUT = 1200000
        private const val TRIM_SYSTEM_MEMORY_GC = 40
    }
}
