/*
 * Loads the current desktop wallpaper as a bitmap on a background work handler and passes it to an
 * ILoadSuccess callback, while recording whether the wallpaper is live, looping, interactive or
 * wide enough to scroll. Requests from reloadWallpaper and ensureLoadWallpaper post one shared
 * delayed runnable, which calls determineToLoadWallpaper; that waits until the current workspace
 * page has measured cells, then startLoadWallpaper runs LoadWallpaperRunnable on the work handler,
 * which calls loadWallpaperBitmap. The mLoadWallpaperFailed flag is shared state: loads skipped
 * for a closed flip device, a locked keyguard, a null bitmap or a fold mismatch set it, and the
 * user-present listener and device-state observer retry only while it is set. onDestroy drops
 * pending tasks and unregisters the listeners.
 */
package com.android.launcher.wallpaper

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Debug
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.android.common.LauncherApplication
import com.android.common.config.AnimLogPrinter
import com.android.common.config.ConfigLogger
import com.android.common.config.DebugLog2
import com.android.common.config.LogMessageBuilder
import com.android.common.config.ScreenInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.PlatformLevelUtils
import com.android.common.util.ScreenUtils
import com.android.keyguardservice.KeyGuardDismissedUtils
import com.android.launcher.Launcher
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.util.ScreenOnTracker
import com.android.quickstep.TopTaskTracker
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.dispatch.OCDHandler
import com.oplus.dispatch.OCDMessageQueue
import com.oplus.quickstep.common.IObserverListener
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.navigation.NavigationController
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 桌面壁纸刷新类
 *
 */
class WallpaperLoader(
    launcher: Launcher,
    loadSuccessImp: ILoadSuccess
) : WallpaperHolder {
    companion object {
        /**
         * Used as inSampleSize when decoding a static wallpaper, and as the factor that scales a
         * sampled bitmap's width back up in the scroll check.
         */
        const val SAMPLE_SIZE = 4
        private val DEBUG = LogUtils.isLoggableDebug()
        private const val TAG = "WallpaperLoader"
        const val SCREENSHOT_DELAY_MILLIS = 3000L
        /**
         * Delay used by reloadWallpaper when the request is not a wallpaper change, such as a
         * failed-load retry or a static blur refresh.
         */
        private const val DELAY_TO_SCREENSHOT_WALLPAPER = 1500L
        /**
         * 壁纸改变时，延时1秒再去加载壁纸
         */
        private const val DELAY_TO_SCREENSHOT_WALLPAPER_ON_CHANGE = 1000L
        /**
         * Width multiplier for the scroll check: a static wallpaper must be wider than 1.02 times
         * the screen width to count as scrollable.
         */
        private const val WALLPAPER_WIDTH_MULTIPLE = 1.02
        const val SETTINGS_WALLPAPER_LAYER = "LAYER_WALLPAPER"
        /**
         * Delay used by ensureLoadWallpaper before the shared determine runnable runs.
         */
        private const val ENSURE_DELAY = 2000L
        /**
         * Wait before determineToLoadWallpaper re-checks a workspace page that is not yet
         * available; this path keeps no retry counter.
         */
        private const val LOAD_WALLPAPER_RETRY_INTERVAL = 20L
        /**
         * Maximum number of keyguard-locked retries in loadWallpaperBitmap; the counter returns to
         * 0 once a load gets past the keyguard check.
         */
        private const val LOAD_WALLPAPER_RETRY_LIMIT = 3
        /**
         * Wait before each keyguard-locked retry of loadWallpaperBitmap.
         */
        private const val LOAD_WALLPAPER_ON_RESUME_RETRY_INTERVAL = 100L
        /**
         * Long-to-short side ratio above which a bitmap is taken to have the folded shape; for
         * example, 2400/1080 ≈ 2.22 counts as folded, while 1.2 does not.
         */
        private const val LARGE_AND_SMALL_SCREEN_THRESHOLD_IN_FOLD_DEVICE = 1.5
        /**
         * 折叠屏关闭屏幕
         */
        @JvmStatic
        fun isFlipDeviceClosed(context: Context?): Boolean {
            // Returns true only when the device is a flip device and the system device state reads
            // 0, 2 or 1; a null context or any other state gives false. The state is read again
            // for each comparison.
            context?.run {
                if (AppFeatureUtils.isFlipDevice()) {
                    if (CommonSettingsValueProxy.getOplusSystemDeviceState(
                            this
                        ) == 0
                        || CommonSettingsValueProxy.getOplusSystemDeviceState(
                            this
                        ) == 2
                        || CommonSettingsValueProxy.getOplusSystemDeviceState(
                            this
                        ) == 1
                    ) {
                        LogUtils.d(TAG, "Flip Devices has close")
                        return true
                    }
                }
            }
            return false
        }
    }

    /**
     * 桌面壁纸是否为animate wallpaper 即动态壁纸
     */
    private var mIsLiveWallpaper = false

    /**
     *  循环动态壁纸,animate wallpaper 返回true
     *  单次动态壁纸,animate wallpaper 返回false
     */
    private var mIsAllwaysLiveWallpaper = false

    /**
     *  互动壁纸
     */
    private var mIsInteractionWallpaper = false


    /**
     * Counts keyguard-locked retries; compared against LOAD_WALLPAPER_RETRY_LIMIT and only
     * incremented while the launcher is resumed.
     */
    private var mLoadWallpaperTryCount = 0
    /**
     * Written from the loading thread and read from the listeners and reloadWallpaper, so it is
     * held as an AtomicBoolean.
     */
    private val mLoadWallpaperFailed = AtomicBoolean(false)

    private var mCurrWallpaperid = -1
    private var mCurrWallpaperColor = -1

    /**
     * 静态壁纸宽度是否足以随桌面横向滑动
     */
    private var mIsScrollableStaticWallpaper = false

    fun isLiveWallpaper(): Boolean = mIsLiveWallpaper

    fun isAllwaysLiveWallpaper(): Boolean = mIsAllwaysLiveWallpaper

    fun isInteractionWallpaper(): Boolean = mIsInteractionWallpaper

    /**
     * These getters report the state recorded by the most recent loadWallpaperBitmap call.
     */
    fun isScrollableStaticWallpaper(): Boolean = mIsScrollableStaticWallpaper

    /**
     * One shared instance, so hasCallbacks can tell whether a delayed determine request is already
     * queued on the work handler. Before re-checking, it stores the current theme text color in
     * WallpaperResolver.
     */
    private val mDetermineToLoadWallpaperRunnable: Runnable by lazy(LazyThreadSafetyMode.NONE) {
        Runnable {
            WallpaperResolver.sWallpaperChangedThemeColor = OplusUIEngine.getThemeTextColor()
            determineToLoadWallpaper(false)
        }
    }

    /**
     * One shared runnable whose release flag is overwritten by each startLoadWallpaper call, so a
     * queued post runs with the most recent value.
     */
    private val mLoadWallpaperRunnable: LoadWallpaperRunnable by lazy(LazyThreadSafetyMode.NONE) {
        LoadWallpaperRunnable()
    }

    /**
     * 需要兼容的三方壁纸应用：退出这些壁纸时，需要刷新动态模糊。
     */
    private val otherWallpaperApp: List<String> by lazy {
        // Package names matched against the cached top task's package in
        // needRefreshAfterWallpaperExit.
        listOf(
            "com.mihoyo.desktopportal",
            "com.shoujiduoduo.wallpaper",
            "com.free.dailywallpaper",
            "com.cmcm.cfwallpaper",
            "com.androidesk",
            "com.huanxin.zhuomianbizhi",
            "com.csxh.themewallpaper",
            "com.wander.android.wallpaper",
            "com.shoujiduoduo.wallpaper"
        )
    }

    /**
     * Registered only on flip devices in the static blur scene. It retries a load when the device
     * state reads 3 and the last load was marked failed.
     */
    private val mDeviceStateObserver = object : IObserverListener {
        override fun onChange(selfChange: Boolean) {
            val deviceState = NavigationController.INSTANCE.get().getSystemDeviceState()
            val loadFailed = mLoadWallpaperFailed.get()
            if (LogUtils.isLoggableInfo()) {
                LogUtils.toFile(
                    "Wallpapers", TAG,
                    "mDeviceStateObserver onChange deviceState=$deviceState loadWallpaperFailed=$loadFailed", true
                )
            }
            if (deviceState == 3 && loadFailed) {
                determineToLoadWallpaper(false)
            }

        }
    }

    /**
     * Screen on or off changes are ignored; only the user-present event can trigger a retry.
     */
    private val mScreenOnListener: ScreenOnTracker.ScreenOnListener = object : ScreenOnTracker.ScreenOnListener {
        override fun onScreenOnChanged(isOn: Boolean) {}

        override fun onUserPresent() {
            // Proceeds only while the launcher is still reachable, and retries only when the last
            // load was marked failed.
            launcher?.run {
                LogUtils.i(TAG, "onUserPresent")
                if (mLoadWallpaperFailed.get()) {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.toFile(
                            "Wallpapers", TAG,
                            "onUserPresent mLoadWallpaperFailed=" + mLoadWallpaperFailed.get(), true
                        )
                    }
                    determineToLoadWallpaper(false)
                }
            }
        }
    }

    /**
     * Held weakly; every entry point reads it again and stops when it returns null.
     */
    private var mLauncherRef: WeakReference<Launcher> = WeakReference(launcher)

    /**
     * Every delayed and queued loading task goes through this handler, and onDestroy clears all of
     * it with removeCallbacksAndMessages.
     */
    private var mWorkHandler: OCDHandler = OplusExecutors.WALLPAPER_MANAGER_EXECUTOR.handler

    private var mWallpaperLoadSuccessImp: ILoadSuccess = loadSuccessImp

    private val launcher: Launcher?
        get() = mLauncherRef.get()

    /**
     * 壁纸加载成功的回调
     */
    interface ILoadSuccess {
        fun wallpaperLoadSuccess(wallpaperBitmap: Bitmap, isLiveWallpaper: Boolean, launcher: Launcher)
    }

    /**
     * The retry listeners are added only in the static blur scene, and the device-state observer
     * only on flip devices; onDestroy checks the same conditions before removing the observer.
     */
    init {
        val context = LauncherApplication.getAppContext()
        if (PlatformLevelUtils.isStaticBlurScene(context)) {
            ScreenOnTracker.INSTANCE.get(context).addListener(mScreenOnListener)
            // 增加折叠屏关闭重截焦点壁纸的功能
            if (AppFeatureUtils.isFlipDevice()) {
                NavigationController.INSTANCE.get().addOplusSystemDeviceStateChangeListener(mDeviceStateObserver)
            }
        }
    }


    private fun loadWallpaperBitmap(
        launcher: Launcher,
        needRelease: Boolean
    ) {
        // A non-null wallpaperInfo means a live wallpaper service is set, which is why the live
        // flag below is just a null check.
        val wallpaperManager = WallpaperManager.getInstance(launcher.applicationContext)
        val info = wallpaperManager.wallpaperInfo
        mIsLiveWallpaper = info != null
        // A live wallpaper is treated as looping unless its service metadata sets allwaysLive to
        // false; missing metadata or a missing key both give true.
        mIsAllwaysLiveWallpaper = if (info != null) {
            val metadata = info.serviceInfo?.metaData
            if (metadata != null) {
                metadata.getBoolean("allwaysLive", true)
            } else {
                true
            }
        } else {
            false
        }
        mIsInteractionWallpaper = TextUtils.equals(
            info?.serviceName,
            "com.wx.desktop.wallpaper.LiveWallpaperService")
        // Drops the manager's cached wallpaper so the reads below do not reuse an earlier image.
        if (needRelease) {
            wallpaperManager.forgetLoadedWallpaper()
        }
        // The flags are set and the change is reported before the thread check, so even a
        // main-thread call that returns early still updates them.
        WallpaperBitmapManager.notifyWallpaperChanged(mIsLiveWallpaper, WallpaperLoader::class.java)
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("Wallpapers", TAG,
                "initWallpaperInfo -- mIsLiveWallpaper = $mIsLiveWallpaper, mIsAllwaysLiveWallpaper=$mIsAllwaysLiveWallpaper" +
                        " mIsInteractionWallpaper=$mIsInteractionWallpaper needRelease=$needRelease")
        }
        // Returns without setting the failed flag, so a call made on the main thread gives the
        // listeners nothing to retry.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            LogUtils.toFile(
                "Wallpapers", TAG,
                "loadWallpaperBitmap is not allowed running in main thread"
            )
            return
        }

        // A closed flip device marks the load as failed, which lets the device-state observer
        // retry later.
        if (isFlipDeviceClosed(launcher)) {
            LogUtils.toFile("Wallpapers", TAG, "loadWallpaperBitmap isFlipDeviceClosed return")
            mLoadWallpaperFailed.set(true)
            return
        }
        if (KeyGuardDismissedUtils.isKeyguardLocked(launcher)) {
            LogUtils.toFile("Wallpapers", TAG, "loadWallpaperBitmap isKeyguardLocked return")
            mLoadWallpaperFailed.set(true)
            // Retries only while the launcher is resumed and fewer than 3 attempts have been made.
            // Each retry waits 100 ms in lifecycleScope, then runs on the IO dispatcher rather
            // than the work handler. Once the limit is reached, the failed flag stays set for
            // onUserPresent.
            if (launcher.isResumed && mLoadWallpaperTryCount < LOAD_WALLPAPER_RETRY_LIMIT) {
                mLoadWallpaperTryCount++
                launcher.lifecycleScope.launch {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i("Wallpapers", TAG, "keyguard locked ,retry load bitmap")
                    }
                    delay(LOAD_WALLPAPER_ON_RESUME_RETRY_INTERVAL)
                    withContext(Dispatchers.IO) {
                        loadWallpaperBitmap(launcher, needRelease)
                    }
                }
            } else {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        "Wallpapers", TAG,
                        "scheduleLoadWallpaperRetry skip, launcher.isResumed=" +
                                "${launcher.isResumed}, mLoadWallpaperTryCount=" +
                                mLoadWallpaperTryCount
                    )
                }
            }
        } else {

            // Getting past the keyguard check resets the retry budget for later locked attempts.
            mLoadWallpaperTryCount = 0

            var wallpaperBitmap: Bitmap? = null
            // Stays 1 for live screenshots and for full-size drawables, so the scroll check
            // compares widths unscaled.
            var sampleSize = 1
            // Live wallpapers are captured at 0.2 scale; an interactive wallpaper first tries its
            // thumbnail and uses a screenshot only when that returns null.
            if (mIsLiveWallpaper) {
                if (mIsInteractionWallpaper) {
                    val interactionThumbnail = WallpaperUtil.getBitmapFromInteractionThumbnail(
                        launcher,
                        info,
                        0.2f
                    )
                    wallpaperBitmap = interactionThumbnail
                        ?: WallpaperUtil.screenshotWallpaper(
                            launcher,
                            0.2f
                        )
                } else {
                    wallpaperBitmap = WallpaperUtil.screenshotWallpaper(launcher, 0.2f)
                }
            } else {
                Log.d(TAG, "loadWallpaperBitmap: creat bitmap from static wallpaper")
                val options = BitmapFactory.Options()
                options.inSampleSize = SAMPLE_SIZE // 采样率为4，宽高缩小为四分之一
                wallpaperBitmap = WallpaperUtil.getStaticWallpaper(launcher, options, null)
                // Only the file fallback decodes with these options and sets outWidth; the
                // drawable path returns the wallpaper at full size.
                if (options.outWidth > 0) {
                    sampleSize = SAMPLE_SIZE
                }
            }
            // Runs before the null check so that a null bitmap also resets the scroll flag to
            // false.
            LogUtils.toFile("Wallpapers", TAG, "loadWallpaperBitmap result wallpaperBitmap = " +
                    "$wallpaperBitmap, launcher = $launcher")

            // judge whether the static wallpaper is scrollable
            setWhetherStaticWallpaperScrollable(launcher, wallpaperBitmap, sampleSize)

            // A null bitmap marks the load as failed so that a later user-present or device-state
            // event retries it.
            if (wallpaperBitmap == null) {
                mLoadWallpaperFailed.set(true)
            } else {
                // isFoldScreen()返回真不代表当前就是折叠屏状态，敬请注意
                if (AppFeatureUtils.isFoldScreen() && !mIsScrollableStaticWallpaper) {
                    // 以长边与短边之比判断bitmap的折叠形态
                    val max = max(wallpaperBitmap.width, wallpaperBitmap.height)
                    val min = min(wallpaperBitmap.width, wallpaperBitmap.height)
                    val factor: Float = max.toFloat() / min
                    if (factor != 1f) {
                        // bitmapHasFolded == true 表示bitmap原始形态为折叠屏折叠状态
                        val bitmapHasFolded = factor > LARGE_AND_SMALL_SCREEN_THRESHOLD_IN_FOLD_DEVICE
                        val realScreenIsFolded = ScreenUtils.isFoldScreenFolded()
                        if (bitmapHasFolded && !realScreenIsFolded || !bitmapHasFolded && realScreenIsFolded) {
                            if (LogUtils.isLoggableInfo()) {
                                LogUtils.i(
                                    "Wallpapers", TAG,
                                    "loadWallpaperBitmap abort, for bitmap fold state: $bitmapHasFolded" +
                                            " and real fold state: $realScreenIsFolded are not in a consistent state，" +
                                            " factor $factor, max $max  min $min"
                                )
                            }
                            mLoadWallpaperFailed.set(true)
                            return
                        }
                    }
                }
                // Called on whichever thread ran the load: the work handler, the IO dispatcher
                // after a keyguard retry, or the caller's thread when startLoadWallpaper ran the
                // load inline.
                mWallpaperLoadSuccessImp.wallpaperLoadSuccess(
                    wallpaperBitmap,
                    mIsLiveWallpaper, launcher
                )
            }
        }
    }

    /**
     * 退出三方壁纸应用后可能需要重新刷新动态模糊
     *
     * @return Boolean 判断是否需要刷新
     */
    private fun needRefreshAfterWallpaperExit(): Boolean {
        // True only for a live wallpaper in the static blur scene whose cached top task is one of
        // the listed packages; a missing launcher, task or package gives false.
        val context = mLauncherRef.get() ?: return false
        if (mIsLiveWallpaper && PlatformLevelUtils.isStaticBlurScene(context)) {
            val taskTracker = TopTaskTracker.INSTANCE.get(context)
            val topTaskInfo = taskTracker?.getCachedTopTask(false)
            val topWallpaperApp = topTaskInfo?.topTask?.topActivity?.packageName ?: return false
            return otherWallpaperApp.contains(topWallpaperApp)
        }
        return false
    }

    /**
     * 在后台线程中执行获取壁纸的逻辑
     */
    inner class LoadWallpaperRunnable : Runnable {
        /**
         * Set by startLoadWallpaper just before each post or inline run, and passed to
         * loadWallpaperBitmap as needRelease.
         */
        private var mNeedRelease = false

        override fun run() {
            // Reads the weak launcher reference when the runnable runs, not when it was posted, so
            // a launcher collected in the meantime stops the load here.
            val launcher = launcher
            if (launcher == null) {
                LogUtils.w(
                    "Wallpapers", TAG,
                    "initWallpaperBrightness failed,  mLauncher is null"
                )
                return
            }
            loadWallpaperBitmap(launcher, mNeedRelease)
        }

        fun setNeedRelease(release: Boolean) {
            mNeedRelease = release
        }
    }

    /**
     * we can judge whether static wallpaper is scrollable by width.
     *
     * @param launcher the launcher
     * @param wallpaperBitmap the wallpaper
     */
    private fun setWhetherStaticWallpaperScrollable(launcher: Launcher?, wallpaperBitmap: Bitmap?, sampleSize: Int) {
        // Applies only to a non-null static wallpaper with a live launcher; every other case sets
        // the flag to false.
        if (wallpaperBitmap != null && !mIsLiveWallpaper && launcher != null) {
            val wallpaperBitmapWidth = wallpaperBitmap.width
            val metrics = ScreenInfo.getDisplayScreenSize(launcher)
            val screenWidth = metrics[0]
            if (LogUtils.isLoggableDebug()) {
                ConfigLogger.logBitmapWidth(
                    wallpaperBitmapWidth,
                    screenWidth,
                    "setWhetherStaticWallpaperScrollsWithDesktop : wallpaperBitmapWidth = ",
                    ", screenWidth = ",
                    TAG
                )
            }
            // A zero width on either side cannot be compared, so the flag becomes false.
            if (wallpaperBitmapWidth > 0 && screenWidth > 0) {
                // Scrollable only when wider than 1.02 x screen width; e.g. screen 1080 needs
                // width > 1101.6. A bitmap decoded with inSampleSize 4 is scaled back by that
                // sample size before the comparison.
                mIsScrollableStaticWallpaper = wallpaperBitmapWidth * sampleSize >
                        screenWidth * WALLPAPER_WIDTH_MULTIPLE
            } else {
                mIsScrollableStaticWallpaper = false
            }
        } else {
            mIsScrollableStaticWallpaper = false
        }
        if (LogUtils.isLoggableDebug()) {
            DebugLog2.logDebug(
                "set" +
                        "WhetherStaticWallpaperScrollsWithDesktop : " +
                        "sIsStaticWallpaperScrollsWithDesktop = ",
                TAG,
                mIsScrollableStaticWallpaper
            )
        }
    }

    /**
     * 添加OnColorsChangedListener监听
     *
     * @param context 上下文
     * @param listener OnColorsChangedListener监听
     */
    fun addOnColorsChangedListener(
        context: Context,
        listener: WallpaperManager.OnColorsChangedListener
    ) {
        LogUtils.d(TAG, "addOnColorsChangedListener")
        // Color change callbacks are delivered on the work handler rather than the main thread.
        WallpaperManager.getInstance(context).addOnColorsChangedListener(listener, mWorkHandler)
    }

    /**
     * 释放壁纸加载相关的任务与监听
     */
    override fun onDestroy() {
        // Removes every pending determine and load task before releasing the cached wallpaper and
        // listeners.
        mWorkHandler.removeCallbacksAndMessages(null)
        val context = LauncherApplication.getAppContext()
        val instance = WallpaperManager.getInstance(context)
        instance?.run { forgetLoadedWallpaper() }
        ScreenOnTracker.INSTANCE.get(context).removeListener(mScreenOnListener)
        // 增加折叠屏关闭重截焦点壁纸的功能
        if (PlatformLevelUtils.isStaticBlurScene(context) && AppFeatureUtils.isFlipDevice()) {
            NavigationController.INSTANCE.get().removeOplusSystemDeviceStateChangeListener(mDeviceStateObserver)
        }
    }

    /**
     * 移除OnColorsChangedListener监听
     *
     * @param context 上下文
     * @param listener OnColorsChangedListener监听
     */
    fun removeColorsChangeListener(
        context: Context,
        listener: WallpaperManager.OnColorsChangedListener
    ) {
        LogUtils.d(TAG, "removeColorsChangeListener")
        WallpaperManager.getInstance(context).removeOnColorsChangedListener(listener)
    }

    /**
     * 桌面壁纸变化时重新加载壁纸
     */
    override fun onWallpaperChanged() {
        // Always counts as reloadable and uses the shorter 1000 ms delay.
        reloadWallpaper(true)
    }

    /**
     * 提供一个外部入口用来调用 startLoadWallpaper 来刷新壁纸
     */
    fun reloadWallpaper(reloadWallpaperChange: Boolean,
                        needReloadStaticBlur: Boolean = false) {
        // Does nothing when the launcher is gone or a flip device reports a closed state.
        val launcher = launcher ?: return
        if (isFlipDeviceClosed(launcher)) {
            LogUtils.i("Wallpapers", TAG, "reloadWallpaper return")
            return
        }
        // A reload is scheduled when the wallpaper changed, the last load failed, a static blur
        // reload was asked for, or a live wallpaper from one of the listed packages is in the top
        // task.
        val canReload = reloadWallpaperChange
                || mLoadWallpaperFailed.get() || needReloadStaticBlur
                || needRefreshAfterWallpaperExit()
        AnimLogPrinter.printAnim(
            LogMessageBuilder.buildMessage(
                "reloadWallpaper, canReload = ",
                canReload, ", reloadWallpaperChange = ", reloadWallpaperChange,
                ", needReloadStaticBlur = "
            ),
            needReloadStaticBlur,
            "Wallpapers",
            TAG
        )
        if (canReload) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.toFile(
                    "Wallpapers",
                    TAG,
                    "reloadWallpaper mDetermineToLoadWallpaperRunnable, caller = ${Debug.getCallers(3)}",
                    true
                )
            }
            // For example, onWallpaperChanged waits 1000 ms, while a retry after a failed load
            // waits 1500 ms.
            val delay = if (reloadWallpaperChange) {
                DELAY_TO_SCREENSHOT_WALLPAPER_ON_CHANGE
            } else {
                DELAY_TO_SCREENSHOT_WALLPAPER
            }
            // When a determine request is already queued, the new one is dropped and the earlier
            // delay stands.
            if (!mWorkHandler.hasCallbacks(mDetermineToLoadWallpaperRunnable)) {
                mWorkHandler.postDelayed(
                    mDetermineToLoadWallpaperRunnable,
                    delay
                )
            }
        }
    }

    /**
     * 判断是否可以加载壁纸
     */
    fun determineToLoadWallpaper(release: Boolean) {
        // Cleared before the checks below, so only loadWallpaperBitmap can mark the load as failed
        // again; an early return here leaves the flag false.
        mLoadWallpaperFailed.set(false)
        val launcher = mLauncherRef.get()
        if (launcher == null) {
            LogUtils.w(
                "Wallpapers",
                TAG,
                "initWallpaperBrightness failed,  mLauncher is null"
            )
            return
        }
        val workspace = launcher.workspace
        if (workspace == null) {
            LogUtils.i("Wallpapers", TAG, "initWallpaperBrightness failed ,workspace is null")
            return
        }
        val index: Int = workspace.currentPage
        if (index < 0) {
            LogUtils.i("Wallpapers", TAG, "initWallpaperBrightness index <0")
            return
        }
        // While the current page is not available, the whole check repeats every 20 ms in
        // lifecycleScope, keeping the same release value.
        val cellLayout: View? = workspace.getPageAt(index)
        if (cellLayout == null) {
            // recheck layout
            launcher.lifecycleScope.launch {
                LogUtils.d(
                    "Wallpapers",
                    TAG,
                    "initWallpaperBrightness failed cellLayout is null, try again after delay sometime"
                )
                delay(LOAD_WALLPAPER_RETRY_INTERVAL)
                determineToLoadWallpaper(release)
            }
            return
        }
        // The page is expected to be an OplusCellLayout; its cell size shows whether layout has
        // finished.
        val oConerLayout: OplusCellLayout = cellLayout as OplusCellLayout
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "Wallpapers",
                TAG,
                "initWallpaperBrightness , cellLayout1 = $cellLayout, parent = ${cellLayout.getParent()}"
            )
        }
        // Measured cells mean the workspace has been laid out, so loading can start at once.
        // Otherwise the check repeats from the start when the layout-finish listener fires.
        if (oConerLayout.cellHeight > 0 && oConerLayout.cellWidth > 0) {
            // No need to wait
            LogUtils.i("Wallpapers", TAG, "initWallpaperBrightness no need to wait")
            startLoadWallpaper(release)
        } else {
            oConerLayout.setOnLayoutFinishListener {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        "Wallpapers",
                        TAG,
                        "initWallpaperBrightness onGlobalLayout , cellLayout2 = " +
                                "$cellLayout, parent = ${cellLayout.getParent()}"
                    )
                }
                determineToLoadWallpaper(release)
            }
        }
    }

    /**
     * 延时确保壁纸加载一次
     */
    fun ensureLoadWallpaper() {
        // Schedules the shared determine runnable after 2000 ms unless one is already queued, so
        // it never stacks a second request.
        LogUtils.i("Wallpapers", TAG, "ensureLoadWallpaper")
        if (!mWorkHandler.hasCallbacks(mDetermineToLoadWallpaperRunnable)) {
            mWorkHandler.postDelayed(mDetermineToLoadWallpaperRunnable, ENSURE_DELAY)
        }
    }

    /**
     * 读取图片
     * @param release 是否需要释放已加载的壁纸
     * @param judgeAlreadyExist 已有待执行的加载任务时是否直接返回
     */
    fun startLoadWallpaper(release: Boolean, judgeAlreadyExist: Boolean = false) {
        // When set, any queued determine or load task makes this call a no-op, so the request is
        // not repeated.
        if (judgeAlreadyExist) {
            if (mWorkHandler.hasCallbacks(mDetermineToLoadWallpaperRunnable)) {
                LogUtils.i(TAG, "startLoadWallpaper hasCallbacks Determine return")
                return
            }
            if (mWorkHandler.hasCallbacks(mLoadWallpaperRunnable)) {
                LogUtils.i(TAG, "startLoadWallpaper hasCallbacks Runnable return")
                return
            }
        }
        LogUtils.toFile("Wallpapers", TAG, "startLoadWallpaper release = $release")
        // The release flag must be set before the post, because the shared runnable reads it only
        // when it runs.
        mLoadWallpaperRunnable.setNeedRelease(release)
        // When the caller is not on the work handler's queue, the load is posted there; when it
        // already is, the load runs inline instead of being queued behind the current task.
        if (mWorkHandler.ocdMessageQueue != OCDMessageQueue.getCurrentThreadOCDMessageQueue()) {
            mWorkHandler.post(mLoadWallpaperRunnable)
        } else {
            mLoadWallpaperRunnable.run()
        }
    }
}
