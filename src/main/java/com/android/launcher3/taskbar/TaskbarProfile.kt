/*
 * Keeps the current window bounds and derives three flags from them: landscape, small screen and
 * whether the taskbar should show. The constructor seeds the bounds from the context's window
 * configuration. Each setWindowBounds call copies the new bounds and recomputes all three flags.
 * updateTaskbarState can also be called on its own to re-read the taskbar setting and power mode
 * without changing the bounds.
 */
package com.android.launcher3.taskbar

import android.content.Context
import android.graphics.Rect
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DisplayDensityUtils
import com.android.common.util.DisplayUtils
import com.android.common.util.OplusFoldStateHelper
import com.android.launcher.powersave.SuperPowerModeManager

class TaskbarProfile(context: Context) {
    private val windowBounds = Rect()
    private var mIsLandScape = false
    /**
     * The application context is kept, so the profile holds no activity.
     */
    private val mContext: Context = context.applicationContext
    private var mIsSmallScreen = false
    private var mIsTaskbarPresent = false

    companion object {
        /**
         * A window is small when the device is neither a tablet nor a large-screen fold at this
         * width and height; low minimum width makes it small even on a tablet.
         */
        @JvmStatic
        fun isSmallScreenForTaskbar(windowWidth: Int, windowHeight: Int) =
            (!AppFeatureUtils.isTablet() && !OplusFoldStateHelper.isLargeScreen(windowWidth, windowHeight)) || DisplayUtils.inLowMinWidthDp()
    }

    fun getTaskbarWindowSpecHeight(context: Context): Int {
        // The height is read from the fixed-density context's resources.
        val fixedContext = DisplayDensityUtils.getFixedDensityContext(context) ?: context
        return TaskbarUtils.getTaskbarWindowSpecHeight(fixedContext.resources)
    }

    val windowWidth: Int
        get() = windowBounds.width()

    val windowHeight: Int
        get() = windowBounds.height()

    fun getWindowBounds() = windowBounds

    init {
        val displayBounds = context.resources.configuration.windowConfiguration.bounds
        setWindowBounds(displayBounds)
    }

    fun setWindowBounds(bounds: Rect) {
        windowBounds.set(bounds)
        // Equal width and height counts as portrait, because width must be strictly greater. For
        // example, 2400x1080 is landscape and 1080x1080 is not.
        mIsLandScape = windowWidth > windowHeight
        updateTaskbarState()
    }

    fun isWindowBoundsUnset() = windowBounds.isEmpty

    fun isLandscape() = mIsLandScape

    fun isTaskbarPresent() = mIsTaskbarPresent

    fun isSmallScreen() = mIsSmallScreen

    fun updateTaskbarState() {
        mIsSmallScreen = isSmallScreenForTaskbar(windowWidth, windowHeight)
        // The taskbar shows only when the feature is supported, the screen is not small, the user
        // setting is on and super power mode is off. The setting and power-mode lookups run only
        // when the first two checks pass.
        mIsTaskbarPresent = if (FeatureOption.getSIsSupportTaskBar() && !mIsSmallScreen) {
            val settingEnable = TaskbarSettingsConfig.get(mContext).isTaskbarSettingEnable()
            settingEnable && !SuperPowerModeManager.getInstance(mContext).isInSuperPowerMode
        } else {
            false
        }
    }

    override fun toString() = "TaskbarProfile {mIsTaskbarPresent: $mIsTaskbarPresent, mWindowBounds: $windowBounds}"
}
