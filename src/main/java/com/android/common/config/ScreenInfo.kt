/*
 * Works out screen, status-bar and navigation-bar sizes and navigation-mode flags for the
 * launcher, all as static helpers on the companion object. Navigation-bar height comes from
 * device-specific resources or the system dimen, then falls back to window insets when the value
 * looks too small. It is then snapped to one of two expected heights, gesture or virtual-key,
 * depending on whether a navigation bar is present. Those two expected heights are shared
 * companion state that initScreenData must fill before the corrections mean anything. Other
 * helpers read secure settings, system properties and window metrics directly, and dump prints the
 * cached values.
 */
package com.android.common.config

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.os.SystemProperties
import android.provider.Settings
import android.util.Log
import android.view.WindowInsets
import android.view.WindowManager
import androidx.window.embedding.SplitController
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.CacheUtils
import com.android.common.util.DisplayUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.UiConfig
import com.android.launcher3.R
import com.android.launcher3.util.DisplayController
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.navigation.NavigationController
import java.io.PrintWriter
import kotlin.math.roundToInt

class ScreenInfo {
    companion object {
        private const val TAG = "ScreenInfo"
        /**
         * Secure-settings key whose integer value isShowGestureBar reads as the navigation style;
         * only the styles 2 and 3 go on to check the hide-gesture-bar setting.
         */
        const val HIDE_NAVIGATIONBAR_ENABLE = "hide_navigationbar_enable"
        private const val HIDE_GESTURE_BAR_STRING = "hide_gesture_bar_enable"
        /**
         * Value of the hide-gesture-bar setting that makes isShowGestureBar return false; any
         * other stored value, including the default 0, yields true.
         */
        private const val DISABLE_HIDE_GESTURE_BAR = 1
        const val ROTATION_0 = 0
        const val ROTATION_1 = 1
        const val ROTATION_2 = 2
        const val ROTATION_3 = 3
        private const val SLID_SLIP = 3
        private const val UP_SLIP = 2

        /**
         * Stays -1 until getRealStatusBarHeight runs; each call overwrites it, and dump prints
         * whatever was stored last.
         */
        @JvmField
        var sRealStatusBarHeight = -1

        /** The full width of the display in pixels (its largest window bounds). */
        @JvmStatic
        val realScreenWidth: Int
            get() = LauncherApplication.getAppContext().getSystemService(WindowManager::class.java)
                ?.maximumWindowMetrics?.bounds?.width() ?: 0

        /** The full height of the display in pixels (its largest window bounds). */
        @JvmStatic
        val realScreenHeight: Int
            get() = LauncherApplication.getAppContext().getSystemService(WindowManager::class.java)
                ?.maximumWindowMetrics?.bounds?.height() ?: 0

        /**
         * Reads the framework's status_bar_height dimen through reflection and caches the result
         * in sRealStatusBarHeight. On failure it uses 18, scaled by density only when the context
         * is a Launcher. For example, density 3.0 gives 54 px, while any other context gets a raw
         * 18.
         */
        @JvmStatic
        fun getRealStatusBarHeight(context: Context): Int {
            try {
                // A missing class or field throws here and lands in the catch block, which applies
                // the same 18-based fallback as the null branch.
                val classType = Class.forName("com.android.internal.R\$dimen")
                val r = classType.newInstance()
                val field = classType.getField("status_bar_height")
                if (field == null || r == null) {
                    sRealStatusBarHeight =
                        if (context is Launcher) {
                            (18 * context.resources.displayMetrics.density).toInt()
                        } else {
                            18
                        }
                } else {
                    // Reading the static field gives the resource id; an id of 0 makes
                    // getDimensionPixelSize throw, which also ends in the fallback.
                    val id = field[r]
                    val x = if (id != null) {
                        Integer.parseInt(id.toString())
                    } else {
                        0
                    }
                    sRealStatusBarHeight = context.resources.getDimensionPixelSize(x)
                }
            } catch (throwable: Throwable) {
                ErrorLogger2.logError(
                    "getRealStatusBarHeight() Exception = ",
                    throwable.message,
                    ScreenInfo.TAG
                )
                sRealStatusBarHeight =
                    if (context is Launcher) {
                        (18 * context.resources.displayMetrics.density).toInt()
                    } else {
                        18
                    }
            }
            return sRealStatusBarHeight
        }

        /**
         * Keeps the height consistent with the current navigation style. Tablets, unless
         * FeatureOption.isRLMDevice is set, are returned unchanged. With gesture height 48 and
         * virtual-key height 126: with no nav bar, 130 becomes 48; with a nav bar, 40 becomes 126;
         * 90 stays 90 in both cases. Before initScreenData both expected heights are 0, so without
         * a nav bar any non-negative input becomes 0.
         */
        private fun updateNavHeightIfNeeded(navHeight: Int): Int {
            if (AppFeatureUtils.isTablet() && !FeatureOption.isRLMDevice) {
                return navHeight
            }
            return if (!DisplayController.hasNavigationBar() && navHeight >= getNavHeightInVirtualKey()) {
                ConfigLogger.logChange(
                    navHeight,
                    getNavHeightInGesture(),
                    "updateNavHeightIfNeeded for no nav bar, force navHeight: ",
                    " to ",
                    TAG
                )
                getNavHeightInGesture()
            } else if (DisplayController.hasNavigationBar() && navHeight <= getNavHeightInGesture()) {
                ConfigLogger.logChange(
                    navHeight,
                    getNavHeightInVirtualKey(),
                    "updateNavHeightIfNeeded for has nav bar, force navHeight: ",
                    " to ",
                    TAG
                )
                getNavHeightInVirtualKey()
            } else {
                navHeight
            }
        }

        /**
         * Treats a resource height below the expected gesture height, including the -1 failure
         * value, as suspect and takes the larger of it and the window-inset height. For example,
         * res -1 and insets 66 give 66.
         */
        private fun getRealNavigationBarHeight(context: Context): Int {
            val resHeight =
                getNavHeightFromRes(
                context
            )
            return if (resHeight < getNavHeightInGesture()) {
                val windowInsetsHeight =
                    getNavBarHeightByWindowInsets(
                    context
                )
                ConfigLogger.logChange(
                    resHeight,
                    windowInsetsHeight,
                    "getRealNavigationBarHeight unexpected : ",
                    ", ",
                    TAG
                )
                Math.max(resHeight, windowInsetsHeight)
            } else {
                ConfigLogUtils.logInfo(
                    resHeight,
                    "getRealNavigationBarHeight:",
                    TAG
                )

                resHeight
            }
        }

        /**
         * Picks the source by device: fixed launcher dimens for the three named UiConfig devices,
         * tablet dimens on tablets, and otherwise the system navigation_bar_height dimen.
         */
        private fun getNavHeightFromRes(context: Context): Int {
            return when {
                UiConfig.isXueying() || UiConfig.isPetrel() || UiConfig.isSwanGoose() -> {
                    getStaticDefaultNavHeight()
                }
                AppFeatureUtils.isTablet() -> {
                    getStaticDefaultNavHeightForTablet()
                }
                else -> {
                    val resId =
                        context.applicationContext.resources
                        .getIdentifier("navigation_bar_height", "dimen", "android")
                    // getIdentifier returns 0 when the dimen is absent. The -1 result is always
                    // below any non-negative gesture height, so the caller then consults window
                    // insets.
                    if (resId > 0) {
                        try {
                            context.applicationContext.resources.getDimensionPixelSize(resId)
                        } catch (throwable: Throwable) {
                            ErrorLogger2.logError(
                                "getRealNavigationBarHeight, exception = ",
                                throwable.message,
                                TAG
                            )
                            -1
                        }
                    } else {
                        -1
                    }
                }
            }
        }

        /**
         * Chooses between key and gesture launcher dimens based on whether a navigation bar is
         * present; Petrel and SwanGoose use the taskbar height in the key case.
         */
        private fun getStaticDefaultNavHeight(): Int {
            val isBarWithKey = DisplayController.hasNavigationBar()
            val resId =
                if (isBarWithKey) {
                    when {
                        UiConfig.isPetrel() || UiConfig.isSwanGoose() -> {
                            R.dimen.oplus_taskbar_height_normal
                        }
                        else -> {
                            R.dimen.navigation_bar_height_with_key
                        }
                    }
                } else {
                    R.dimen.navigation_bar_height_with_gesture
                }
            val navBarHeight = LauncherApplication.getAppContext().resources.getDimensionPixelSize(resId)
            LogUtils.d(TAG, "getDefaultNavHeight,isBarWithKey:$isBarWithKey,navBarHeight:$navBarHeight")
            return navBarHeight
        }

        /**
         * On tablets a hidden gesture bar is sized like a key navigation bar rather than with the
         * gesture dimen.
         */
        private fun getStaticDefaultNavHeightForTablet(): Int {
            val isBarWithKey = DisplayController.hasNavigationBar()
            val isGestureNavbarHidden =
                NavigationController.INSTANCE.get().isGestureNavbarHidden

            val resId = if (isBarWithKey || isGestureNavbarHidden) {
                R.dimen.navigation_bar_height_with_key
            } else {
                R.dimen.navigation_bar_height_with_gesture
            }
            val navBarHeight = LauncherApplication.getAppContext().resources.getDimensionPixelSize(resId)
            DumpSizeLogHelper.logDump(
                StringBuilder().apply {
                    append("getDefaultNavHeight,isBarWithKey:")
                    append(isBarWithKey)
                    append(",isGestureNavbarHidden:")
                    append(isGestureNavbarHidden)
                    append(",navBarHeight:")
                },
                navBarHeight,
                TAG
            )
            return navBarHeight
        }

        /**
         * Bottom inset of the combined status and navigation bars, ignoring whether they are
         * currently visible, taken from the cached maximum window metrics; 0 when metrics or
         * insets are unavailable.
         */
        @JvmStatic
        fun getNavBarHeightByWindowInsets(context: Context): Int {
            return CacheUtils.getMaximumWindowMetrics(context)?.windowInsets?.getInsetsIgnoringVisibility(
                WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
            )?.bottom ?: 0
        }

        @JvmStatic
        fun isLandscape(context: Context): Boolean {
            return isLandscape(context.resources.configuration.orientation)
        }

        /**
         * An expanded foldable never counts as landscape, whatever the orientation value.
         */
        @JvmStatic
        fun isLandscape(orientation: Int): Boolean {
            return !ScreenUtils.isFoldScreenExpanded() && (orientation == Configuration.ORIENTATION_LANDSCAPE)
        }

        /**
         * Expected gesture-mode height set by initScreenData; it is the threshold used by the
         * correction logic and by getRealNavigationBarHeight.
         */
        fun getNavHeightInGesture(): Int {
            return navHeightInGesture
        }

        fun setNavHeightInGesture(navHeightInGesture: Int) {
            Companion.navHeightInGesture = navHeightInGesture
        }

        /**
         * Expected virtual-key height set by initScreenData; getActuallyNavHeight rescales this
         * value.
         */
        fun getNavHeightInVirtualKey(): Int {
            return navHeightInVirtualKey
        }

        fun setNavHeightInVirtualKey(navHeightInVirtualKey: Int) {
            Companion.navHeightInVirtualKey = navHeightInVirtualKey
        }

        private var navHeightInGesture = 0
        private var navHeightInVirtualKey = 0

        /**
         * Raw system dimen with none of the corrections applied; returns 0 for a null context or a
         * missing resource.
         */
        @JvmStatic
        fun getNavigationBarHeight(context: Context?): Int {
            if (context == null) {
                return 0
            }
            val resourceId =
                context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            return if (resourceId > 0) {
                context.resources.getDimensionPixelSize(resourceId)
            } else 0
        }

        /**
         * True only when a navigation bar exists, the mode is not NO_BUTTON and the
         * nav_bar_immersive property is 0; otherwise false.
         */
        @JvmStatic
        fun isNarBarShowingInNavMode(context: Context?): Boolean {
            var isNarBarShowingInNavMode = false
            if (DisplayController.hasNavigationBar()) {
                val navigationMode = DisplayController.getNavigationMode(context)
                isNarBarShowingInNavMode =
                    if (
                        navigationMode != DisplayController.NavigationMode.NO_BUTTON &&
                            SystemProperties.getInt(
                                "nav_bar_immersive",
                                0
                            ) == 0
                    ) {
                        true
                    } else false
            }
            if (LogUtils.isLoggableDebug()) {
                DebugLog2.logBoolean(
                    "isNarBarShowingInNavMode = ",
                    TAG,
                    isNarBarShowingInNavMode
                )
            }
            return isNarBarShowingInNavMode
        }

        /**
         * True when the immersive property is 1 or isShowGestureBar reports true for the secure
         * settings.
         */
        @JvmStatic
        fun isNavBarHidden(context: Context?): Boolean {
            return (
                (
                    SystemProperties.getInt(
                        "nav_bar_immersive",
                        0
                    ) == 1
                    ) ||
                    isShowGestureBar(
                        context
                    )
                )
        }

        /**
         * Returns false unless the navigation style is 2 or 3. For those styles it returns true
         * unless the hide-gesture-bar setting equals DISABLE_HIDE_GESTURE_BAR.
         */
        private fun isShowGestureBar(context: Context?): Boolean {
            val mode =
                Settings.Secure.getInt(
                context?.contentResolver,
                HIDE_NAVIGATIONBAR_ENABLE,
                0
            )
            if (mode != 2 && mode != 3) {
                ConfigLogUtils.logInfo(
                    mode,
                    "isShowGestureBar: [false]: navigationStyle: ",
                    TAG
                )

                return false
            }
            val hideGestureBarState =
                Settings.Secure.getInt(context?.contentResolver, HIDE_GESTURE_BAR_STRING, 0)
            ConfigLogger.logChange(
                mode,
                hideGestureBarState,
                "isShowGestureBar: navigationStyle: ",
                ", hideGestureState: ",
                TAG
            )
            return hideGestureBarState != DISABLE_HIDE_GESTURE_BAR
        }

        /**
         * Element 0 is the width and element 1 the height of the context's window-configuration
         * bounds.
         */
        @JvmStatic
        fun getDisplayScreenSize(context: Context): IntArray {
            val displayScreenSize = IntArray(2)
            val windowConfiguration =
                context.resources.configuration.windowConfiguration
            displayScreenSize[0] = windowConfiguration.bounds.width()
            displayScreenSize[1] = windowConfiguration.bounds.height()
            return displayScreenSize
        }

        /**
         * Uses the context from ContextFetcher, so the bounds reflect that context's configuration
         * rather than a caller's.
         */
        @JvmStatic
        fun getWindowBounds(): Rect {
            val context = ContextFetcher.getInstance().getContext()
            val windowConfiguration = context.resources.configuration.windowConfiguration
            return windowConfiguration.bounds
        }

        /**
         * Content indentation applies on tablets or expanded foldables, but never when the
         * activity is embedded in a split.
         */
        @JvmStatic
        fun isSupportContentIndentation(activity: Activity): Boolean {
            return (AppFeatureUtils.isTablet() || ScreenUtils.isFoldScreenExpanded()) &&
                !SplitController.getInstance().isActivityEmbedded(activity)
        }

        /**
         * Public entry that applies updateNavHeightIfNeeded to the private resource and insets
         * lookup.
         */
        @JvmStatic
        fun getRealNavigationBarHeight(context: Context, userSystemContext: Boolean): Int {
            return updateNavHeightIfNeeded(getRealNavigationBarHeight(context))
        }

        /**
         * Returns 0 when no navigation bar is present, so gesture-only layouts reserve nothing.
         */
        @JvmStatic
        fun getNavigationBarHeight(context: Context, userSystemContext: Boolean): Int {
            return if (DisplayController.hasNavigationBar()) {
                getRealNavigationBarHeight(context, userSystemContext)
            } else {
                0
            }
        }

        /**
         * Rescales the virtual-key height by system density divided by context density. For
         * example, 126 px with system density 3.0 and context density 2.75 gives 126 × 1.0909 ≈
         * 137.45, which rounds to 137.
         */
        @JvmStatic
        fun getActuallyNavHeight(context: Context): Int {
            var navHeight = getNavHeightInVirtualKey()
            val density = Resources.getSystem().displayMetrics.density
            val targetDensity = context.resources.displayMetrics.density
            navHeight = (navHeight * (density / targetDensity)).roundToInt()
            return navHeight
        }

        /**
         * When the flag is set, returns a context built with the system resources' configuration;
         * otherwise it hands back the same context.
         */
        fun createSystemContext(context: Context, userSystemContext: Boolean): Context {
            return if (userSystemContext)
                context.createConfigurationContext(Resources.getSystem().configuration)
            else
                context
        }

        /**
         * True as soon as any supported display mode exceeds 89 Hz, such as 90 or 120; a display
         * with only 60 Hz modes, or a null context, gives false.
         */
        @JvmStatic
        fun isSupportHighRefreshRate(context: Context?): Boolean {
            if (context != null) {
                val curDisplay = context.display
                for (mode in curDisplay.supportedModes) {
                    val rate = mode.refreshRate
                    LogUtils.d(TAG, "isSupportHighRefreshRate, refreshRate:$rate")
                    if (rate > 89f) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Reads the system status_bar_height dimen directly; returns 0 for a null context or a
         * missing resource.
         */
        @JvmStatic
        fun getStatusBarHeight(context: Context?): Int {
            if (context == null) {
                return 0
            }
            val resourceId =
                context.resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) {
                context.resources.getDimensionPixelSize(resourceId)
            } else {
                0
            }
        }

        /**
         * Top inset of the current window metrics, ignoring visibility; 0 when the window manager
         * or insets are unavailable.
         */
        @JvmStatic
        fun getStatusBarHeightByWindowInsets(context: Context): Int =
            context.getSystemService(WindowManager::class.java)
                ?.getCurrentWindowMetrics()
                ?.getWindowInsets()
                ?.getInsetsIgnoringVisibility(
                    WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
                )?.top ?: 0

        /**
         * Must run before the correction helpers, since it fills the two expected heights that
         * updateNavHeightIfNeeded and getRealNavigationBarHeight compare against.
         */
        @JvmStatic
        fun initScreenData(context: Context) {
            // 手势导航下全面屏底部栏的期望高度
            setNavHeightInGesture(context.resources.getDimensionPixelSize(R.dimen.navigation_bar_gesture_height))
            // 虚拟按键导航下底部栏的期望高度
            setNavHeightInVirtualKey(context.resources.getDimensionPixelSize(R.dimen.navigation_bar_virtualKey_height))
            // 导航栏高度
            val realNavigationBarHeight = getRealNavigationBarHeight(context)
            // The corrected height is only logged here and is not stored anywhere.
            val navBarHeight = updateNavHeightIfNeeded(realNavigationBarHeight)
            // Raw system dimen, logged next to the derived values so they can be compared.
            val debugNavHeight = getNavigationBarHeight(context)

            DumpSizeLogHelper.logDump(
                StringBuilder().apply {
                    append("initScreenData")
                    append(", NavBarHeight = ")
                    append(navBarHeight)
                    append(", realNavigationBarHeight = ")
                    append(realNavigationBarHeight)
                    append(", debugNavHeight = ")
                    append(debugNavHeight)
                    append("; navHeightInGesture = ")
                    append(getNavHeightInGesture())
                    append(", navHeightInVirtualKey = ")
                },
                getNavHeightInVirtualKey(),
                TAG
            )
        }

        /**
         * Refreshes the launcher when the newly calculated mode disagrees with DisplayController
         * about having a navigation bar. The xor is true when exactly one side holds, for example
         * a three-button mode while hasNavigationBar still reports false.
         */
        @JvmStatic
        fun checkForNavMode(launcher: Launcher) {
            val newNavMode =
                NavigationController.INSTANCE.get().calculateSpecificNavigationMode()
            if (((newNavMode == DisplayController.NavigationMode.THREE_BUTTONS || newNavMode == DisplayController.NavigationMode.THREE_BUTTONS_GESTURE).xor(
                    DisplayController.hasNavigationBar()
            ))
            ) {
                Log.d(TAG, "initScreenData by nav mode change.")
                DisplayUtils.updateIdpAndRefreshLauncher(
                    launcher,
                    true
                )
            }
        }

        /**
         * Prints the two expected heights and the cached status-bar height, each prefixed for
         * nesting in a larger dump.
         */
        @JvmStatic
        fun dump(prefix: String, writer: PrintWriter) {
            writer.println("${prefix}Launcher $TAG:")
            writer.println("${prefix}\tnavHeightInGesture: ${getNavHeightInGesture()}")
            DumpPrinter.printLine(
                prefix,
                "\tnavHeightInVirtualKey: ",
                getNavHeightInVirtualKey(),
                writer
            )
            DumpPrinter.printLine(prefix, "\tsRealStatusBarHeight: ", sRealStatusBarHeight, writer)
        }
    }
}
