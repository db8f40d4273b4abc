/*
 * Decides how the launcher should look over the current wallpaper by sampling brightness, and
 * sometimes saturation, in regions of a wallpaper bitmap. The sampled regions line up with the
 * page indicator, the workspace, the status bar, the navigation bar and the exit icon used in
 * children mode. resolveWallpaperBrightness is the entry point and runs these steps in a fixed
 * order. The results go into per-instance flags and into companion statics that other classes read
 * through the static accessors. When a flag changes, the change is applied to the UI through
 * runOnUiThread callbacks, and numbers and outcomes are written to Settings.Secure.
 * postBrightnessChanged holds back the launcher's brightness callback while window or rotation
 * animations are running.
 */
package com.android.launcher.wallpaper

import android.app.Activity
import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.os.Debug
import android.os.Trace
import android.provider.Settings
import android.util.Pair
import android.view.View
import com.android.common.config.ScreenInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.OplusAppWidgetUtils
import com.android.launcher.Launcher
import com.android.launcher.bean.StatusBarDataBean
import com.android.launcher.model.ChildrenModeManager
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.theme.OplusUIEngine
import com.android.launcher3.LauncherState
import com.android.launcher3.PagedView
import com.android.launcher3.R
import com.android.launcher3.stack.utils.StackUtils
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.quickstep.utils.TracePrintUtil
import java.lang.ref.WeakReference

/**
 * Holds the launcher only through a weak reference, so every path has to cope with launcher being
 * null. The per-instance flags record only the state of the status bar, navigation bar and
 * children-mode icon between passes; the workspace results live in the companion.
 */
class WallpaperResolver(launcher: Launcher) : WallpaperHolder {
    /**
     * Counts deferrals in postBrightnessChanged: each call adds TIME_OFFSET and a dispatch resets
     * it to 0. With the default duration of 1000, calls 1 to 99 reach 10 to 990, which is below
     * 1000, so they re-post. Call 100 reaches 1000 and dispatches even if an animation is still
     * running.
     */
    var currentTime: Long = 0
    private var mAllAppsBrightChanged = false
    /**
     * Starts at -1, which the computed shadow value (0 or 1) never equals, so the first status bar
     * pass always applies a system bar appearance.
     */
    private var mCurrentIsStatusBarNeedShadow = -1
    private var mIsChildrenModeBright = false
    private var mIsLiveWallpaper = false
    private var mIsNavigationBarBright = false
    private var mIsStatusBarBright = false
    private var mLauncherRef: WeakReference<Launcher?>
    /**
     * The navigation bar height in screen pixels, read once at construction;
     * resolveNavigationBarBrightness divides it by 4 to get a number of bitmap rows.
     */
    private var mNavBarHeight: Int
    private var mWallBitmapColors: WallpaperColors? = null
    /**
     * Only bit 0 is tested, in resolveWorkspaceBtForLive. With the default of 1, live wallpapers
     * use the system's wallpaper color hints.
     */
    private var mWallBitmapValue = 1
    /**
     * Reset at the start of every workspace pass and set only by the live-wallpaper branch.
     * resolvePageIndicatorBrightness uses it as a fallback before that reset happens, so it sees
     * the previous pass's value.
     */
    private var mWorkspaceBrightChanged = false
    /**
     * A single Runnable instance, so removeCallbacks in postBrightnessChanged can cancel the retry
     * that is already queued.
     */
    private val onWallpaperBrightnessChangedAtLittleTime: Runnable = Runnable { postBrightnessChanged() }

    init {
        this.mLauncherRef = WeakReference(launcher)
        this.mNavBarHeight = ScreenInfo.getNavBarHeightByWindowInsets(launcher)
    }

    override fun onDestroy() {}

    override fun onWallpaperChanged() {}

    /**
     * Syncs the stored text appearance when the theme's text color differs from the one last
     * recorded. Int.MIN_VALUE means no color has been recorded yet, and in that case nothing is
     * done. The stored workspace brightness is written back together with the new theme color.
     */
    fun initTextThemeColor(launcher: Launcher) {
        val changedThemeColor = sWallpaperChangedThemeColor
        if (changedThemeColor != Int.MIN_VALUE && changedThemeColor != OplusUIEngine.getThemeTextColor()) {
            val isThemeTextColorDefault: Boolean = OplusUIEngine.isThemeTextColorDefault()
            if (LogUtils.isLoggableDebug()) {
                val msg: String = "initWallpaperBright.  isThemeTextColorDefault = $isThemeTextColorDefault , sIsWorkspaceBright = $sIsWorkspaceBright , sIsWorkspaceEditModeBright = $sIsWorkspaceEditModeBright , sWallpaperChangedThemeColor = $sWallpaperChangedThemeColor , ThemeUtils.getThemeTextColor(): ${OplusUIEngine.getThemeTextColor()}"
                LogUtils.d("Wallpapers", TAG, msg)
            }
            sWallpaperChangedThemeColor = OplusUIEngine.getThemeTextColor()
            saveTextColorStateToSettings(launcher, sIsWorkspaceBright, isThemeTextColorDefault)
        }
    }

    val isChildrenModeWpBright: Boolean
        get() = this.mIsChildrenModeBright

    val isNavigationBarBright: Boolean
        get() = this.mIsNavigationBarBright

    val isStatusBarWpBright: Boolean
        get() = this.mIsStatusBarBright

    /**
     * Delivers onWallpaperBrightnessChanged to the launcher on the UI thread. While a window
     * animation or table rotation animation runs, it re-posts itself every 11 ms instead, until
     * currentTime reaches duration.
     */
    fun postBrightnessChanged(duration: Int = WALLPAPER_UPDATE_SHORT_TIME) {
        val activity: Activity? = launcher
        this.currentTime += TIME_OFFSET
        if (TracePrintUtil.isWindowAnimating() || ScreenRotationHelper.getInstance().isTableRotateAnimationRunning
        ) {
            val elapsedTime: Long = this.currentTime
            if (elapsedTime < duration) {
                LogUtils.d(TAG,
                    "postBrightnessChanged isWindowAnimating or isTableRotateAnimationRunning  Delayed currentTime $elapsedTime")
                // Removing before posting keeps at most one retry pending, however many callers
                // arrive during the animation.
                activity?.getMainThreadHandler()?.removeCallbacks(this.onWallpaperBrightnessChangedAtLittleTime)
                activity?.getMainThreadHandler()?.postDelayed(this.onWallpaperBrightnessChangedAtLittleTime, 11)
                return
            }
        }
        // If the launcher has been collected, the activity is null and neither the dispatch nor
        // the counter reset runs.
        activity?.runOnUiThread {
            this.launcher?.onWallpaperBrightnessChanged()
            this.currentTime = 0L
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }
    }

    /**
     * Callers must pass a bitmap that matches the scale each step assumes. Screen coordinates are
     * divided by 4 for the navigation bar and the children-mode icon, while the page indicator is
     * mapped in proportion to the drag layer's size.
     */
    fun resolveWallpaperBrightness(wallpaperBitmap: Bitmap, isLiveWallpaper: Boolean) {
        val launcher: Launcher? = this.launcher
        if (launcher == null) {
            LogUtils.i("Wallpapers", TAG, "resolveWallpaperBrightness. launcher is null")
            return
        }
        this.mIsLiveWallpaper = isLiveWallpaper
        val isThemeTextColorDefault: Boolean = OplusUIEngine.isThemeTextColorDefault()
        LogUtils.toFile("Wallpapers", TAG, "resolveWallpaperBrightness.  isThemeTextColorDefault = $isThemeTextColorDefault")
        // Must stay before resolveWorkspaceBrightness, because its fallback reads
        // mWorkspaceBrightChanged before that method resets it.
        resolvePageIndicatorBrightness(launcher, wallpaperBitmap)
        resolveWorkspaceBrightness(launcher, wallpaperBitmap, isThemeTextColorDefault)
        resolveStatusBarBrightness(launcher, wallpaperBitmap)
        resolveNavigationBarBrightness(launcher, wallpaperBitmap)
        resolveChildrenModeBrightness(launcher, wallpaperBitmap)
        StackUtils.ToggleBar.generatePalette(wallpaperBitmap)
    }

    fun resolveWallpaperColor(launcher: Launcher) {
    }

    /**
     * The value is read only at bit 0. An even value makes resolveWorkspaceBtForLive leave the
     * workspace flag unchanged.
     */
    fun setWallBitValue(value: Int) {
        this.mWallBitmapValue = value
    }

    fun setWallpaperColors(color: WallpaperColors?) {
        this.mWallBitmapColors = color
    }

    /**
     * Leaves a hysteresis band: an average of 95 or more with saturation of 0.2 or more keeps the
     * previous flag. For example, 120 with 0.3 changes nothing, 120 with 0.1 sets the flag, and 80
     * clears it.
     */
    private fun resolveAllAppsBtForStatic(averageValue: Int, averageSaturation: Float) {
        if (averageValue >= 95 && averageSaturation < 0.2) {
            sIsAllAppsBright = true
        } else if (averageValue < 95) {
            sIsAllAppsBright = false
        }
    }

    /**
     * Runs only in children mode. It samples the exit icon's area and calls the launcher only when
     * the result crosses the threshold of 196.
     */
    private fun resolveChildrenModeBrightness(launcher: Launcher, bitmap: Bitmap) {
        if (!ChildrenModeManager.getInstance(launcher).isInChildrenMode) {
            return
        }
        val iconRect: Rect? = launcher.rectOfExitChildrenModeIcon
        if (iconRect == null) {
            LogUtils.e(TAG, "calculateWallpaperBrightnessForExitChildrenModeIcon. The iconRect is null!")
            return
        } else {
            var childrenModeBtChanged = true
            // The icon's screen rectangle is divided by 4 to reach bitmap coordinates; for
            // example, (400, 2000, 560, 2160) becomes (100, 500, 140, 540).
            val bitmapBrightnessValue: Int = WallpaperUtil.getBitmapBrightnessValue(bitmap,
                    (iconRect.left / 4.0f).toInt(),
                    (iconRect.top / 4.0f).toInt(),
                    (iconRect.right / 4.0f).toInt(),
                    (iconRect.bottom / 4.0f).toInt())
            // The flag only flips on a crossing of 196 in either direction, so childrenModeBtChanged is true only on
            // an actual transition. A steady bright or dark wallpaper sends no UI callback.
            if (bitmapBrightnessValue >= 196
                && !this.mIsChildrenModeBright
            ) {
                this.mIsChildrenModeBright = true
            } else if (bitmapBrightnessValue >= 196) {
                childrenModeBtChanged = false
            } else if (this.mIsChildrenModeBright) {
                this.mIsChildrenModeBright = false
            } else {
                childrenModeBtChanged = false
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("Wallpapers", TAG,
                    "resolveChildrenModeBrightness. wallpaperBitmap = $bitmap , iconAverageValue = $bitmapBrightnessValue , mIsChildrenModeBright = ${this.mIsChildrenModeBright}, childrenModeBtChanged = $childrenModeBtChanged")
            }
            if (childrenModeBtChanged) {
                launcher.runOnUiThread { launcher.onExitChildrenModeIconWallpaperBrightnessChanged() }
                return
            }
            return
        }
    }

    /**
     * Samples a strip along the bottom of the bitmap whose height is the navigation bar height
     * divided by 4. For a bitmap 600 rows high and a 132 px bar, top is 600 - 33 = 567.
     */
    private fun resolveNavigationBarBrightness(launcher: Launcher, bitmap: Bitmap) {
        if (!DisplayController.hasNavigationBar()) {
            return
        }
        val top: Int = bitmap.height - (this.mNavBarHeight / 4.0f).toInt()
        val bitmapBrightnessValue: Int = WallpaperUtil.getBitmapBrightnessValue(bitmap, 0, top, bitmap.width, bitmap.height)
        LogUtils.d(TAG, "navBarAverageValue:$bitmapBrightnessValue")
        var navBarBtChanged: Boolean
        // Marks a change only when the value crosses 196 in either direction. An unchanged result
        // sends nothing to the window.
        if (bitmapBrightnessValue >= 196 && !this.mIsNavigationBarBright) {
            this.mIsNavigationBarBright = true
            navBarBtChanged = true
        } else if (bitmapBrightnessValue < 196 && this.mIsNavigationBarBright) {
            this.mIsNavigationBarBright = false
            navBarBtChanged = true
        } else {
            navBarBtChanged = false
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Wallpapers", TAG,
                "resolveNavigationBarBrightness. wallpaperBitmap = $bitmap , navBarAverageValue = $bitmapBrightnessValue , mIsNavigationBarBright = ${this.mIsNavigationBarBright}, mNavBarBtChanged = $navBarBtChanged")
        }
        // The flag has already been updated above, so a crossing found while the launcher is not
        // visible is stored but not applied here.
        if (navBarBtChanged && launcher.isVisible()) {
            launcher.runOnUiThread { WallpaperUtil.setNavBarColor(launcher, this.mIsNavigationBarBright, true) }
        }
    }

    /**
     * Maps the page indicator's window rectangle onto the bitmap in proportion to the drag layer's
     * size. It uses a stricter threshold of 216 than the other regions.
     */
    private fun resolvePageIndicatorBrightness(launcher: Launcher, bitmap: Bitmap) {
        val workspace: PagedView<*>? = launcher.getWorkspace()
        if (workspace != null) {
            val it: OplusPageIndicator? = workspace.pageIndicator as OplusPageIndicator?
            if (it != null) {
                val inWindow: Rect? = it.getRectInWindow()
                if (inWindow != null) {
                    val dragLayer: View? = launcher.getDragLayer()
                    val width: Float = (if (dragLayer != null) dragLayer.getWidth() else 0).toFloat()
                    val dragLayer2: View? = launcher.getDragLayer()
                    val measuredHeight: Float = (if (dragLayer2 != null) dragLayer2.getHeight() else 0).toFloat()
                    // Before layout the drag layer measures 0, which would divide by zero in the
                    // mapping below, so the previous pass's live-wallpaper marker is used instead.
                    if (width == 0.0f || measuredHeight == 0.0f) {
                        mIsPageIndicatorBright = this.mWorkspaceBrightChanged
                        return
                    }
                    // For example, a 1080x2400 drag layer, a 270x600 bitmap and an indicator at
                    // (500, 2200, 580, 2230) map to (125, 550, 145, 557.5), and the toInt calls
                    // truncate that to 557.
                    val rectF: RectF = RectF(((inWindow.left / width) * bitmap.width),
(inWindow.top / measuredHeight) * bitmap.height,
(inWindow.right / width) * bitmap.width,
(inWindow.bottom / measuredHeight) * bitmap.height)
                    val bitmapBrightnessValue: Int = WallpaperUtil.getBitmapBrightnessValue(bitmap, rectF.left.toInt(), rectF.top.toInt(), rectF.right.toInt(), rectF.bottom.toInt())
                    mIsPageIndicatorBright = 216 <= bitmapBrightnessValue
                    if (LogUtils.isLoggableDebug()) {
                        val msg: String = "resolvePageIndicatorBrightness. wallpaperBitmap = $bitmap , pageIndicatorAverageValue = $bitmapBrightnessValue , mIsPageIndicatorBright = $mIsPageIndicatorBright, pageIndicatorMappingRect = $rectF, wallpaperBpSize = {${bitmap.width},${bitmap.height}}"
                        LogUtils.d("Wallpapers", TAG, msg)
                        return
                    }
                    return
                }
            }
        }
        // Reached when there is no workspace, no page indicator or no window rectangle.
        mIsPageIndicatorBright = this.mWorkspaceBrightChanged
    }

    /**
     * Samples a strip across the full width at the top of the bitmap, whose height is the real
     * status bar height divided by 5. The result decides the status bar brightness flag, whether
     * the system bar needs a shadow, and what is written to Settings.
     */
    private fun resolveStatusBarBrightness(launcher: Launcher, bitmap: Bitmap) {
        val isStatusBarBright: Boolean
        val width: Int = bitmap.width
        val bitmapBrightnessValue: Int = WallpaperUtil.getBitmapBrightnessValue(bitmap, 0, 0, width, (ScreenInfo.getRealStatusBarHeight(launcher) / 5.0f).toInt())
        if (LogUtils.isLoggableInfo()) {
            // When info logging is on, the sampled strip is also saved as an image on the
            // wallpaper executor, away from the calling thread.
            OplusExecutors.WALLPAPER_MANAGER_EXECUTOR.execute { saveStatusBarBitmapTask(bitmap, launcher) }
        }
        val statusBarDataBean: StatusBarDataBean = WallpaperUtil.calculateBrightAndSaturationAverage(bitmap, 0, 0, width, (ScreenInfo.getRealStatusBarHeight(launcher) / 5.0f).toInt())
        // The bar counts as bright only when average saturation is at most 20 and average
        // brightness is at least 85. For example, (15, 90) is bright, while (25, 90) and (15, 80)
        // are not.
        if (statusBarDataBean.averageSaturation > 20 || statusBarDataBean.averageBrightness < 85) {
            isStatusBarBright = false
        } else {
            isStatusBarBright = true
        }
        val isStatusBarBrightChanged: Boolean
        if (isStatusBarBright && !this.mIsStatusBarBright) {
            this.mIsStatusBarBright = true
            isStatusBarBrightChanged = true
        } else if (!isStatusBarBright && this.mIsStatusBarBright) {
            this.mIsStatusBarBright = false
            isStatusBarBrightChanged = true
        } else {
            isStatusBarBrightChanged = false
        }
        val isStatusBarNeedShadow: Int
        // A shadow is requested only for a dark strip whose percentage is above 10. A bright strip
        // never gets one.
        if (isStatusBarBright || statusBarDataBean.percentage <= 10) {
            isStatusBarNeedShadow = 0
        } else {
            isStatusBarNeedShadow = 1
        }
        LogUtils.toFile("Wallpapers", TAG, "resolveStatusBarBrightness. wallpaperBitmap = $bitmap , statusBarDataBean = ${statusBarDataBean.averageSaturation} ,${statusBarDataBean.averageBrightness} .${statusBarDataBean.percentage} , statusBarAverageValue = $bitmapBrightnessValue , mIsStatusBarBright = ${this.mIsStatusBarBright}, statusBarBtChanged = $isStatusBarBrightChanged, isStatusBarNeedShadow = $isStatusBarNeedShadow, mCurrentIsStatusBarNeedShadow = ${this.mCurrentIsStatusBarNeedShadow}, launcher = $launcher, caller = ${Debug.getCallers(10)}")
        // The shadow is compared with the last value applied, not with the brightness flag, so it
        // can change even when the bright flag stays the same.
        if (this.mCurrentIsStatusBarNeedShadow != isStatusBarNeedShadow) {
            this.mCurrentIsStatusBarNeedShadow = isStatusBarNeedShadow
            launcher.runOnUiThread { updateSystemBarsAppearanceTask(isStatusBarNeedShadow, launcher) }
        }
        // In All Apps with progress at 0, the wallpaper color is not applied and the
        // IN_STATE_ALLAPPS outcome is stored. mIsStatusBarBright has already been updated, so the
        // next pass with the same brightness sees no change.
        if (launcher.isInState(LauncherState.ALL_APPS) && launcher.getAllAppsController() != null && launcher.getAllAppsController().getProgress() == 0.0f) {
            LogUtils.i(TAG, "Don`t set StatusBar color according to wallpaper color on ALL_APPS")
            saveStatusBarBrightValueToSettings(launcher, bitmapBrightnessValue, STATUS_BAR_BRIGHT_IN_STATE_ALLAPPS)
            return
        }
        if (isStatusBarBrightChanged) {
            launcher.runOnUiThread {
                // The outcome string comes from setStatusBarColor and is stored, together with the
                // sampled value, on the UI thread after the color has been set.
                val result: String = WallpaperUtil.setStatusBarColor(launcher, this@WallpaperResolver.mIsStatusBarBright)!!
                this.saveStatusBarBrightValueToSettings(launcher, bitmapBrightnessValue, result)
            }
        } else {
            saveStatusBarBrightValueToSettings(launcher, bitmapBrightnessValue, STATUS_BAR_BRIGHT_NOT_CHANGED)
        }
    }

    /**
     * Computes the workspace's average wallpaper value and from it sets the workspace,
     * extreme-dark, brightness-and-saturation and edit-mode flags. It then notifies the launcher,
     * writes the results to Settings and informs widgets.
     */
    private fun resolveWorkspaceBrightness(launcher: Launcher, bitmap: Bitmap, isThemeTextColorDefault: Boolean) {
        val averageValue: Int = WallpaperUtil.calculateWallpaperColor(launcher, bitmap)
        LogUtils.d(TAG, "averageValue:$averageValue")
        this.mWorkspaceBrightChanged = false
        // When the theme sets its own text color, sIsWorkspaceBright is not recalculated and keeps
        // its last value.
        if (isThemeTextColorDefault) {
            // The system's color hints are used only for a live wallpaper on a device that is not
            // a fold screen and whose wallpaper is not an interaction wallpaper; every other case
            // uses the threshold of 196.
            if (this.mIsLiveWallpaper && !AppFeatureUtils.isFoldScreen() && !launcher.getWallpaperManager().isInteractionWallpaper) {
                resolveWorkspaceBtForLive(launcher, averageValue)
            } else {
                resolveWorkspaceBtForStatic(averageValue)
            }
        }
        val pair: Pair<Float, Float> = WallpaperUtil.calculateAverageSaturationAndBrightness(bitmap, 10)
        var isBrightnessAndSaturation: Boolean
        // The first value must be below 20 and the second above 76, the same figures as the two
        // BRIGHT_WALLPAPER thresholds in the companion.
        if (pair.first.toFloat() < 20.0f && pair.second.toFloat() > 76.0f) {
            isBrightnessAndSaturation = true
        } else {
            isBrightnessAndSaturation = false
        }
        sIsWorkspaceBA = isBrightnessAndSaturation
        // An average of 0 takes the opposite of the workspace flag; otherwise anything below 64
        // counts as extreme dark. For example, 50 gives true and 64 gives false.
        sIsExtremeDarkWallpaper = if (averageValue == 0) {
            !sIsWorkspaceBright
        } else {
            averageValue < 64
        }
        // Edit mode always uses the static threshold, whatever the theme or wallpaper type.
        resolveWorkspaceEditModeForStatic(averageValue)
        if (LogUtils.isLoggableInfo()) {
            val msg: String = "resolveWorkspaceBrightness. wallpaperBitmap = ${bitmap.width}, ${bitmap.height}, averageValue = $averageValue, isThemeTextColorDefault = $isThemeTextColorDefault, mIsWorkspaceBright=$sIsWorkspaceBright, sIsExtremeDarkWallpaper=$sIsExtremeDarkWallpaper, mWorkspaceBrightChanged=$mWorkspaceBrightChanged, sIsWorkspaceBA=$sIsWorkspaceBA, averageBrightnessAndSaturation=$pair"
            LogUtils.toFile("Wallpapers", TAG, msg, true)
        }
        // Runs on the calling thread with the default 1000 budget; the launcher callback itself is
        // posted to the UI thread.
        postBrightnessChanged()
        saveTextColorStateToSettings(launcher, sIsWorkspaceBright, isThemeTextColorDefault)
        saveWallpaperValueToSettings(launcher, averageValue, sIsWorkspaceEditModeBright)
        OplusAppWidgetUtils.notifySpecifiedWidgetWallpaperChanged(launcher, averageValue, sIsWorkspaceEditModeBright)
        OplusAppWidgetUtils.saveBlurBitmapIfNeed(launcher)
    }

    /**
     * Applies only when bit 0 of mWallBitmapValue is set. The workspace counts as bright when the
     * system wallpaper's colors report HINT_SUPPORTS_DARK_TEXT. Without any colors, it falls back
     * to the static threshold.
     */
    private fun resolveWorkspaceBtForLive(launcher: Launcher, averageValue: Int) {
        LogUtils.d(TAG, "resolveWorkspaceBtForLive() called with: launcher = $launcher, averageValue = $averageValue")
        if (this.mWallBitmapValue and 1 == 1) {
            val colors: WallpaperColors? = WallpaperManager.getInstance(launcher.applicationContext)
                .getWallpaperColors(WallpaperManager.FLAG_SYSTEM)
            LogUtils.d(TAG, "resolveWorkspaceBtForLive() called with: colors = $colors, averageValue = $averageValue")
            if (colors != null) {
                val colorHints: Int = colors.colorHints
                setIsWorkspaceBright(colorHints and WallpaperColors.HINT_SUPPORTS_DARK_TEXT > 0)
                LogUtils.d("Wallpapers", TAG, "Live wallpaper, mIsWorkspaceBright = $sIsWorkspaceBright")
            } else {
                LogUtils.d("Wallpapers", TAG, "Live wallpaper colors==null")
                resolveWorkspaceBtForStatic(averageValue)
            }
            // Set whenever bit 0 is set, even if the flag keeps its old value, so later page
            // indicator fallbacks read true.
            this.mWorkspaceBrightChanged = true
        }
        LogUtils.d("Wallpapers", TAG, "resolveWorkspaceBtForLive sIsWorkspaceBright = $sIsWorkspaceBright")
    }

    private fun resolveWorkspaceBtForStatic(averageValue: Int) {
        // Values of 196 and above mean bright; for example, 196 gives true and 195 gives false.
        if (averageValue >= 196) {
            setIsWorkspaceBright(true)
        } else if (averageValue < 196) {
            setIsWorkspaceBright(false)
        }
    }

    private fun resolveWorkspaceEditModeForStatic(averageValue: Int) {
        if (averageValue >= 196) {
            setIsWorkspaceEditModeBright(true)
        } else if (averageValue < 196) {
            setIsWorkspaceEditModeBright(false)
        }
    }

    /**
     * Returns LAUNCHER_NULL for a null context and the literal string "null" when nothing has been
     * stored, so callers always receive a non-null string.
     */
    fun getStatusBarBrightReultFromSettings(context: Context?): String {
        if (context == null) {
            return STATUS_BAR_BRIGHT_LAUNCHER_NULL
        }
        var result: String? = Settings.Secure.getString(context.contentResolver, "launcher_statusBar_brightness_result")
        var value: String = "null"
        if (null != result) {
            value = result
        }
        return value
    }

    /**
     * Returns -1 both for a null context and when the key has never been written.
     */
    fun getStatusBarBrightValueFromSettings(context: Context?): Int {
        return if (context == null) {
            -1
        } else Settings.Secure.getInt(context.contentResolver, "launcher_statusBar_brightness_value", -1)
    }

    /**
     * Returns -1 both for a null context and when the key has never been written.
     */
    fun getWorkspaceWallpaperBrightValueFromSettings(context: Context?): Int {
        return if (context == null) {
            -1
        } else Settings.Secure.getInt(context.contentResolver, "launcher_wallpaper_brightness_value", -1)
    }

    /**
     * Writes the sampled value and the outcome label as a pair, so readers of the two keys see the
     * matching result for the same pass.
     */
    private fun saveStatusBarBrightValueToSettings(context: Context?, value: Int, result: String) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("Wallpapers", TAG,
                "saveStatusBarValueToSettings -- brightnessValue = $value, result = $result, context is null = ${context == null}")
        }
        if (context != null) {
            Settings.Secure.putInt(context.contentResolver, "launcher_statusBar_brightness_value", value)
            Settings.Secure.putString(context.contentResolver, "launcher_statusBar_brightness_result", result)
        }
    }

    /**
     * Stores 1 or 0 for bright and a text appearance string made of a color int, a slash and a
     * shadow flag. When the theme sets the text color, the theme's color is stored and the flag is
     * always false.
     */
    private fun saveTextColorStateToSettings(context: Context?, isWallpaperBright: Boolean, isThemeTextColorDefault: Boolean) {
        var textAppearance: String
        LogUtils.d("Wallpapers", TAG, "saveTextColorStateToSettings")
        if (context != null) {
            Settings.Secure.putInt(context.contentResolver, "launcher_text_color", if (isWallpaperBright) 1 else 0)
            if (isThemeTextColorDefault) {
                var textColorValue: Int
                if (isWallpaperBright) {
                    textColorValue = context.getColor(R.color.oplus_launcher_text_color_bright_wallpaper)
                } else {
                    textColorValue = context.getColor(R.color.oplus_launcher_mainmenu_default_text_color)
                }
                textAppearance = textColorValue.toString() + '/' + ShadowCalculator.isEnableShadowColor()
            } else {
                textAppearance = OplusUIEngine.getThemeTextColor().toString() + '/' + false
            }
            LogUtils.d("Wallpapers", TAG, "saveTextColorStateToSettings -- str = $textAppearance")
            Settings.Secure.putString(context.contentResolver, "launcher_text_appearance", textAppearance)
        }
    }

    /**
     * The boolean is stored as the text "true" or "false", not as an int.
     */
    private fun saveWallpaperValueToSettings(context: Context?, value: Int, result: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("Wallpapers", TAG,
                "saveWallpaperValueToSettings -- brightnessValue = $value, isWallpaperBright = $result, context is null = ${context == null}")
        }
        if (context != null) {
            Settings.Secure.putInt(context.contentResolver, "launcher_wallpaper_brightness_value", value)
            Settings.Secure.putString(context.contentResolver, "launcher_wallpaper_bright", result.toString())
        }
    }

    /**
     * Asks for a refresh of the launcher bitmap only when the value actually changes, so repeated
     * identical results do not cause redraws.
     */
    private fun setIsWorkspaceBright(bright: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setIsWorkspaceBright from $sIsWorkspaceBright to $bright")
        }
        if (bright != sIsWorkspaceBright) {
            LauncherBitmapManager.getInstance().needRefreshLauncherBitmap = true
            sIsWorkspaceBright = bright
        }
    }

    /**
     * Written every time, with no check for a change, because nothing here depends on a transition
     * of this flag.
     */
    private fun setIsWorkspaceEditModeBright(bright: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "setIsWorkspaceEditModeBright from $sIsWorkspaceEditModeBright to $bright")
        }
        sIsWorkspaceEditModeBright = bright
    }

    /**
     * Returns null once the activity has been collected; every caller checks for this or goes
     * through a nullable call.
     */
    val launcher: Launcher?
        get() = mLauncherRef.get()

    /**
     * The flags are process-wide statics read by other classes, so the last resolver to run
     * decides the values for everyone.
     */
    companion object {
        private const val APPEARANCE_SHADOW_TRANSPARENT_STATUS_BARS = 16777216
        private const val BRIGHT_WALLPAPER_BRIGHTNESS_THRESHOLD = 76
        private const val BRIGHT_WALLPAPER_SATURATION_THRESHOLD = 20
        private const val CALCULATE_SAMPLE_SIZE = 10
        private const val EXTREME_DARK_BRIGHTNESS_VALUE = 64
        private const val HSLARRYSIZE = 3
        private const val PAGE_INDICATOR_BRIGHTNESS_VALUE = 216
        const val STATUS_BAR_BRIGHT_DECORVIEW_NULL = "DECORVIEW_NULL"
        const val STATUS_BAR_BRIGHT_IN_STATE_ALLAPPS = "IN_STATE_ALLAPPS"
        const val STATUS_BAR_BRIGHT_LAUNCHER_NULL = "LAUNCHER_NULL"
        const val STATUS_BAR_BRIGHT_NOT_CHANGED = "NOT_CHANGED"
        const val STATUS_BAR_BRIGHT_SET_SUCCESS = "SET_SUCCESS"
        private const val TAG = "WallpaperResolver"
        // The amount added to currentTime on each call to postBrightnessChanged; together with
        // WALLPAPER_UPDATE_SHORT_TIME it limits how often a call can be deferred.
        private const val TIME_OFFSET = 10L
        private const val VALUE_BOUND_10 = 10
        private const val VALUE_BOUND_20 = 20
        private const val VALUE_BOUND_85 = 85
        private const val WALLPAPER_SATURATION = 0.2
        private const val WALLPAPER_UPDATE_SHORT_TIME = 1000
        @JvmField
        var mIsPageIndicatorBright = false
        @JvmField
        var sIsAllAppsBright = false
        @JvmField
        var sIsExtremeDarkWallpaper = false
        var sIsWorkspaceBA = false
        @JvmField
        var sIsWorkspaceBright = false
        var sIsWorkspaceEditModeBright = false
        @JvmField
        var sWallpaperPrimaryColor = 0
        @JvmField
        var sWallpaperChangedThemeColor: Int = Int.MIN_VALUE

        private const val FORBID_WALLPAPER_COLOR: Boolean = true

        @JvmStatic
        fun isExtremeDarkWallpaper(): Boolean {
            return this.sIsExtremeDarkWallpaper
        }

        @JvmStatic
        fun isPageIndicatorBright(): Boolean {
            return this.mIsPageIndicatorBright
        }

        // A property that delegates to the function below. JvmName gives its getter a different
        // JVM name, because by default it would clash with isWorkspaceWpBright().
        @get:JvmName("isWorkspaceWpBrightProp")
        @JvmStatic
        val isWorkspaceWpBright: Boolean get() = isWorkspaceWpBright()

        @JvmStatic
        fun isWorkspaceWpBright(): Boolean {
            return this.sIsWorkspaceBright
        }

        @JvmStatic
        fun isWorkspaceEditModeBright(): Boolean {
            return this.sIsWorkspaceEditModeBright
        }

        // Uses the same constant as both value and mask to set the shadow bit, and 0 with that
        // mask to clear it, so other appearance bits are left unchanged.
        private fun updateSystemBarsAppearanceTask(isStatusBarNeedShadow: Int, launcher: Launcher) {
            if (isStatusBarNeedShadow == 1) {
                launcher.window.insetsController?.setSystemBarsAppearance(
                    APPEARANCE_SHADOW_TRANSPARENT_STATUS_BARS, APPEARANCE_SHADOW_TRANSPARENT_STATUS_BARS)
            } else {
                launcher.window.insetsController?.setSystemBarsAppearance(0, APPEARANCE_SHADOW_TRANSPARENT_STATUS_BARS)
            }
        }

        // Crops the same top strip that resolveStatusBarBrightness samples, saves it as
        // wallpaper.png and copies the file into the logs.
        private fun saveStatusBarBitmapTask(bitmap: Bitmap, launcher: Launcher) {
            val width: Int = bitmap.width
            val height: Int = (ScreenInfo.getRealStatusBarHeight(launcher) / 5.0f).toInt()
            val statusBarBitmap: Bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height)
            val wallpaperFilePath: String? = BitmapUtils.saveBitmapToSD(launcher, "wallpaper.png", statusBarBitmap)
            LogUtils.copyFile(wallpaperFilePath, null, 0L)
            LogUtils.i(TAG, "resolveStatusBarBrightness bitmap width:$width bitmap height:$height wallpaperFilePath:$wallpaperFilePath")
        }
    }
}
