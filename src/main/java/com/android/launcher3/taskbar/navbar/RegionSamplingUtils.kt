/*
 * Keeps one process-wide answer to whether the navigation bar area counts as dark, and notifies
 * listeners when that answer flips. A RegionSamplingHelper samples luminance inside mSampledRegion
 * and reports into mIsRegionDarkFromSample, while uiMode, taskbar background height and background
 * alpha supply the other inputs. Each change runs updateRegionDarkAndDispatchChange, which
 * recomputes mIsRegionDarkWrapper and dispatches only on a real change. The published value is
 * also written to SharedPreferences, so the next initRegionSamplingHelper starts from it.
 * initRegionSamplingHelper must run before start, stop or dumpLogs do anything, and onDestroy
 * drops the helper and every listener.
 */
package com.android.launcher3.taskbar.navbar

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.view.View
import com.android.common.util.ThemeUtils
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.TaskbarControllers
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.systemui.shared.navigationbar.RegionSamplingHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.common.IObserverListener
import com.oplus.quickstep.common.settingsvalue.NavigationSettingsValueProxy
import java.io.PrintWriter
import java.util.concurrent.CopyOnWriteArrayList

object RegionSamplingUtils : TaskbarControllers.LoggableTaskbarController {

    const val TAG = "RegionSamplingUtils"

    /**
     * Preference key holding the last dispatched darkness, read back on the next init.
     */
    const val TASKBAR_REGION_DARK_KEY = "taskbar_region_is_dark"

    /**
     * A single Rect instance handed to the helper both by start and by getSampledRegion.
     * updateSampledRegion changes it in place.
     */
    private val mSampledRegion = Rect()

    private var mRegionSamplingHelper: RegionSamplingHelper? = null

    // true:dark. false: light
    private var mIsDarkMode = false

    // true:dark. false: light
    private var mIsRegionDarkFromSample = false

    // true:dark. false: light
    private var mIsRegionDarkWrapper = false

    private var mTaskbarBgHeight: Float = 0f

    private var mPrefs: SharedPreferences? = null

    /**
     * Copy-on-write, so a listener can add or remove listeners while a dispatch is iterating.
     */
    private val mNavbarDarkChangeListeners: MutableList<IObserverListener> = CopyOnWriteArrayList()

    private var mIsTaskbarBgTransparent: Boolean = true

    @JvmStatic
    fun addNavbarDarkChangeListener(navbarDarkChangeListener: IObserverListener) {
        mNavbarDarkChangeListeners.add(navbarDarkChangeListener)
        LogUtils.d(TAG, "RegionSamplingUtils", "--->addNavbarDarkChangeListener")
    }

    @JvmStatic
    private fun dispatchRegionDarkChange(isRegionDark: Boolean) {
        LogUtils.d(TAG, "dispatchRegionDarkChange $isRegionDark")
        mNavbarDarkChangeListeners.forEach { listener -> listener.onChange(isRegionDark) }
        // apply writes asynchronously, so the stored value can trail the listeners briefly.
        mPrefs?.edit()?.putBoolean(TASKBAR_REGION_DARK_KEY, isRegionDark)?.apply()
    }

    @JvmStatic
    fun initRegionSamplingHelper(view: View, context: TaskbarActivityContext) {
        LogUtils.d(TAG, "RegionSamplingUtils", "--->initRegionSamplingHelper")
        mPrefs = Utilities.getPrefs(context)
        // The region is computed before the helper is built, so start below samples the current
        // area.
        updateSampledRegion(view, context)
        mIsDarkMode = ThemeUtils.isDarkMode(context)
        // Without a taskbar activity context, the background counts as opaque.
        mIsTaskbarBgTransparent =
            TaskbarUtils.getTaskbarActivityContext()?.dragLayerController?.isTaskbarBgTransparent() ?: false
        mIsRegionDarkWrapper = mPrefs?.getBoolean(TASKBAR_REGION_DARK_KEY, false) ?: false
        // Seeding the sample with the stored value means a first sample that matches the last
        // session dispatches nothing.
        mIsRegionDarkFromSample = mIsRegionDarkWrapper
        mRegionSamplingHelper = RegionSamplingHelper(
            view,
            object : RegionSamplingHelper.SamplingCallback {
                override fun getSampledRegion(sampledView: View): Rect {
                    return mSampledRegion
                }

                override fun onRegionDarknessChanged(isRegionDark: Boolean) {
                    LogUtils.d(TAG, "onRegionDarknessChanged isRegionDark: $isRegionDark")
                    // true:dark. false: light
                    if (mIsRegionDarkFromSample != isRegionDark) {
                        mIsRegionDarkFromSample = isRegionDark
                        updateRegionDarkAndDispatchChange()
                    }
                }
            },
            OplusExecutors.getUI_HELPER_EXECUTOR()
        )
        mRegionSamplingHelper?.apply {
            this.setWindowVisible(true)
            this.start(mSampledRegion)
        }
    }

    @JvmStatic
    fun isRegionDark(): Boolean {
        return mIsRegionDarkWrapper
    }

    @JvmStatic
    fun onDestroy() {
        mRegionSamplingHelper?.apply {
            this.setWindowVisible(false)
            this.stopAndDestroy()
        }
        mRegionSamplingHelper = null
        mNavbarDarkChangeListeners.clear()
        LogUtils.d(TAG, "RegionSamplingUtils", "--->onDestroy")
    }

    @JvmStatic
    fun onTaskbarBgHeightChange(bgHeight: Float) {
        // Only crossing zero matters, because the height is read solely as shown or not shown.
        // Example: 0 to 48 recomputes, but 48 to 60 does not.
        val lastIsTaskbarBgHeightEmpty = mTaskbarBgHeight <= 0f
        val taskbarBgHeightEmpty = bgHeight <= 0f
        mTaskbarBgHeight = bgHeight
        if (taskbarBgHeightEmpty != lastIsTaskbarBgHeightEmpty) {
            updateRegionDarkAndDispatchChange()
        }
    }

    @JvmStatic
    fun onUiModeChange(context: Context) {
        val isDarkMode = ThemeUtils.isDarkMode(context)
        if (mIsDarkMode != isDarkMode) {
            mIsDarkMode = isDarkMode
            updateRegionDarkAndDispatchChange()
        }
    }

    @JvmStatic
    fun removeNavbarDarkChangeListener(navbarDarkChangeListener: IObserverListener) {
        mNavbarDarkChangeListeners.remove(navbarDarkChangeListener)
    }

    @JvmStatic
    fun start() {
        mRegionSamplingHelper?.apply {
            this.setWindowVisible(true)
            this.start(mSampledRegion)
        }
        LogUtils.d(TAG, "RegionSamplingUtils", "--->start")
    }

    @JvmStatic
    fun stop() {
        mRegionSamplingHelper?.apply {
            this.setWindowVisible(false)
            this.stop()
        }
        LogUtils.d(TAG, "RegionSamplingUtils", "--->stop")
    }

    @JvmStatic
    private fun updateRegionDarkAndDispatchChange() {
        val regionDarkWrapper = updateRegionDarkWrapper()
        if (regionDarkWrapper != mIsRegionDarkWrapper) {
            mIsRegionDarkWrapper = regionDarkWrapper
            dispatchRegionDarkChange(mIsRegionDarkWrapper)
        }
    }

    @JvmStatic
    private fun updateRegionDarkWrapper(): Boolean {
        // The background counts as shown only with a positive height on a non-transient taskbar.
        val isTaskbarBgShow = !(mTaskbarBgHeight <= 0f || TaskbarUtils.isTransientTaskbar())
        // Example: an opaque background with height 48 on a non-transient taskbar in dark mode
        // gives true whatever the sample says. With alpha 0 or height 0, the sampled value is
        // returned.
        return if (mIsTaskbarBgTransparent || !isTaskbarBgShow) {
            mIsRegionDarkFromSample
        } else {
            mIsDarkMode
        }
    }

    @JvmStatic
    fun updateSampledRegion(view: View, context: TaskbarActivityContext) {
        // Three-button navigation samples the nav-button rect, placed according to
        // isNavButtonsAtLeft. Otherwise the stashed handle rect is sampled.
        val oneTouchNav = context.isThreeButtonNav()
        val isRTL = NavigationSettingsValueProxy.isNavButtonsAtLeft(view.context)
        val rect = (if (oneTouchNav) TaskbarUtils.getNavBarLefRect(
            view,
            isRTL
        ) else TaskbarUtils.getStashedhandleViewRect(view))
        if (rect.left < 0) {
            // Fall back to a handle-width region centered in the window when the rect has a negative left
            val windowWidth = context.getTaskbarProfile()?.windowWidth
            val handleWidth = view.resources?.getDimensionPixelSize(
                R.dimen.taskbar_stashed_handle_width_override
            )
            if (handleWidth != null && windowWidth != null) {
                // Example: windowWidth 1080 and handleWidth 200 give left 440 and right 640, with
                // top and bottom kept. If either value is null, the rect is left unchanged.
                rect.left = (windowWidth / 2f - handleWidth / 2f).toInt()
                rect.right = (windowWidth / 2f + handleWidth / 2f).toInt()
            }
        }
        LogUtils.d(TAG, "updateSampledRegion rect: $rect")
        mSampledRegion.set(rect)
        // Restarts sampling on the new area when a helper exists.
        mRegionSamplingHelper?.start(mSampledRegion)
    }

    override fun dumpLogs(prefix: String, pw: PrintWriter) {
        mRegionSamplingHelper?.dump(prefix, pw)
    }

    @JvmStatic
    fun onTaskbarBgAlphaChange(alpha: Float) {
        // Only an alpha of exactly 0 counts as transparent. Any partial alpha is treated as
        // opaque.
        val currentBgTransparent = alpha == 0f
        if (mIsTaskbarBgTransparent != currentBgTransparent) {
            mIsTaskbarBgTransparent = currentBgTransparent
            LogUtils.d(TAG, "onTaskbarBgAlphaChange mIsTaskbarBgTransparent: $currentBgTransparent")
            updateRegionDarkAndDispatchChange()
        }
    }
}
