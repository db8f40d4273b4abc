/*
 * Acts as the single entry point for bottom search. The shared switch and layout logic lives here,
 * and device-specific work is forwarded to an injected IBottomSearch proxy. Until
 * BottomSearchManagerInjector.init sets mBottomSearchProxy, value-returning overrides fall back to
 * the interface defaults, actions do nothing, and getBottomView returns null. The switch getters
 * combine feature support, the browser-and-Breeno decoupled path and values persisted through
 * BottomSearchUtils. An unknown value is seeded once and saved, so later calls read the stored
 * choice. The layout helpers derive the box width, the height with margin and the workspace offset
 * from the launcher's device profile.
 */
package com.android.launcher.bottomsearch

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.android.common.config.ConfigLogUtils
import com.android.common.config.FeatureOption
import com.android.launcher.bottomsearch.BottomSearchUtils.FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_OFF
import com.android.launcher.bottomsearch.BottomSearchUtils.FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_ON
import com.android.launcher.bottomsearch.BottomSearchUtils.FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_UNKNOWN
import com.android.launcher.custom.OplusToolUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.Launcher
import com.android.launcher3.R
import com.android.launcher3.hotseat.animations.HotseatResizeHelper
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.util.DisplayController
import com.android.quickstep.util.animation.AnimationImpl
import com.oplus.basecommon.log.LogUtils
import java.util.concurrent.Executor

/** Kotlin callers read `BottomSearchManager.bottomView`: the proxy's view, as getBottomView gives it. */
val BottomSearchManager.bottomView: View? get() = getBottomView()

/**
 * Used For Bottom Search Logic Implement Injection.
 */
object BottomSearchManager : IBottomSearch {

    // Set once by BottomSearchManagerInjector.init to the export or domestic implementation. Every
    // override below reads it on each call, so it must be set before any call that needs
    // region-specific results.
    var mBottomSearchProxy: IBottomSearch? = null

    /** The browser's widget settings screen (see CommonUtils, which also counts the click). */
    override fun getBrowserSettingIntent(isComesFromSetting: Boolean, context: Context): android.content.Intent =
        com.android.launcher3.bottomsearch.CommonUtils.getBrowserSettingIntent(isComesFromSetting, context)

    private var bottomView: View? = null

    @JvmStatic
    fun getBottomSearchHeightWithMargin(context: Context): Int {
        // The height comes from the proxy, or from the interface default when there is no proxy,
        // plus the fixed bottom margin dimension in pixels.
        return getBottomSearchHeight(context) +
                context.resources.getDimensionPixelSize(R.dimen.bottom_search_box_view_bottom_margin)
    }

    @JvmStatic
    fun getBottomSearchWidth(launcher: Launcher, numColumns: Int): Int {
        var cellNum: Int = launcher.deviceProfile.hotseat().mConfig.numColumns
        // use the larger of the two column counts
        if (numColumns >= cellNum) {
            cellNum = numColumns
        }
        var adaptiveHotseatExtraIconWidth = 0
        // On RLM devices with a dock background, the box spans the screen minus the clamped side
        // padding on both sides. For example, widthPx 1080, real padding 60 and profile padding 48
        // give 1080 - 2*48 = 984.
        return if (FeatureOption.isRLMDevice && OplusToolUtils.isSupportDockerBg(launcher)) {
            var realPaddingLeft = launcher.hotseat.paddingLeft
            // Keep the padding no larger than the hotseat padding from the device profile
            val rlmPaddingLeft = launcher.deviceProfile.mHotseatParam.padding.left
            if (realPaddingLeft > rlmPaddingLeft) {
                realPaddingLeft = rlmPaddingLeft
            }
            if (LogUtils.isLoggableDebug()) {
                ConfigLogUtils.logDebug(realPaddingLeft, "getBottomSearchWidth: realPaddingLeft->", getUnifiedTag())
            }
            val widthPx = launcher.deviceProfile.mConfig.widthPx
            widthPx - realPaddingLeft * 2
        } else {
            // This is half the spare room between the adaptive cell width for numColumns and the
            // icon size, added to the side padding so the box edges line up with the icons. For
            // example, a cell of 200 and an icon of 144 give 28.
            adaptiveHotseatExtraIconWidth = (launcher.deviceProfile.hotseat().getAdaptiveHotseatCellWidth(numColumns) - HotseatResizeHelper.hotseatIconSize) / 2
            val paddingWidth = (launcher.deviceProfile.hotseat().getAdaptivePaddingHor(cellNum) +
                    adaptiveHotseatExtraIconWidth)
            // Continuing the example, an adaptive padding of 40 plus 28 is 68 per side, so a 1080
            // px screen yields 1080 - 136 = 944.
            launcher.deviceProfile.mConfig.widthPx - paddingWidth * 2
        }
    }

    @JvmStatic
    fun getBottomViewAnimation(): AnimationImpl? {
        // Returns null when there is no proxy or no bottom view, so callers must handle a missing
        // animation.
        val bottomView = getBottomView()
        if (bottomView != null) {
            return AnimationImpl(bottomView)
        }
        return null
    }

    @JvmStatic
    fun getDockSearchSwitch(context: Context): Int {
        // An unsupported feature returns UNKNOWN without saving anything.
        if (!oplusFeatureSupport(context)) {
            return FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_UNKNOWN
        }
        // In the decoupled browser-and-Breeno setup, isBottomSearchEnabled ignores the dock style.
        // The style is therefore stored as UNKNOWN and that value is returned.
        if (BottomSearchDecoupleFeature.isBrowserAndBreenoSupported(context)) {
            BottomSearchUtils.saveSearchStyle(context, FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_UNKNOWN)
            return FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_UNKNOWN
        }
        var searchStyle: Int = BottomSearchUtils.getSearchStyle(context)
        // The first read seeds the style. It is ON when no OTA version update is detected or on
        // any RLM device, and OFF after an OTA update elsewhere. The result is saved, so this
        // choice is made only once.
        if (searchStyle == FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_UNKNOWN) {
            searchStyle = if (!LauncherModeManager.isOtaVersionUpdate() || FeatureOption.isRLMDevice()) {
                FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_ON
            } else {
                FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_OFF
            }
            BottomSearchUtils.saveSearchStyle(context, searchStyle)
        }
        return searchStyle
    }

    @JvmStatic
    fun getDomesticBottomSearchWidgetComponentName(): ComponentName {
        return DomesticBottomSearch.widgetComponentName
    }

    @JvmStatic
    fun getMainSearchSwitch(context: Context): Int {
        if (!oplusFeatureSupport(context)) {
            return FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_UNKNOWN
        }
        // In the decoupled setup, both the initialization and the returned value come from
        // BottomSearchDecoupleFeature.
        if (BottomSearchDecoupleFeature.isBrowserAndBreenoSupported(context)) {
            return BottomSearchDecoupleFeature.initBottomSearchSettings(context)
        }
        var searchSwitch: Int = BottomSearchUtils.getSearchSwitch(context)
        // Seeding example: after an OTA update on a non-RLM device whose indicator search entry is
        // disabled, the switch becomes OFF. With the entry enabled, or without an OTA update, it
        // becomes ON. The choice is saved with the two-argument save, which on export builds also
        // refreshes the launcher layout.
        if (searchSwitch == FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_UNKNOWN) {
            // After an OTA update, keep the switch off when the search entry was not enabled before
            searchSwitch = if (LauncherModeManager.isOtaVersionUpdate() &&
                (if (FeatureOption.isRLMDevice()) !BottomSearchUtils.getBottomSearchBoxShow(context)
                else !IndicatorEntry.isSearchEntryEnabled(context))
            ) {
                FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_OFF
            } else {
                FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_ON
            }
            BottomSearchUtils.saveSearchSwitch(context, searchSwitch)
        }
        return searchSwitch
    }

    @JvmStatic
    fun getWorkspaceTransY(launcher: Launcher): Float {
        // Picks the bottom padding adjustment that matches whether a navigation bar is present,
        // returned as a float translation.
        return if (DisplayController.hasNavigationBar()) {
            launcher.deviceProfile.mWorkspaceParam.mWorkspacePaddingBottomWithNaviBarAdjustment
                .toFloat()
        } else {
            launcher.deviceProfile.mWorkspaceParam.mWorkspacePaddingBottomAdjustment.toFloat()
        }
    }

    @JvmStatic
    fun hasOplusBottomSearchBoxView(context: Context): Boolean {
        // Requires both a live view and feature support. By contrast, isHasBottomSearchBox accepts
        // either a view or an enabled switch.
        return getBottomView() != null && oplusFeatureSupport(context)
    }

    @JvmStatic
    fun isBottomSearchEnabled(context: Context): Boolean {
        if (!oplusFeatureSupport(context)) {
            return false
        }
        // Export builds look only at the main switch. Decoupled domestic builds use the main
        // switch alone. Other domestic builds need both the main switch and the dock style to be
        // ON. The getters may seed and persist defaults as a side effect.
        if (FeatureOption.isExp) {
            return BottomSearchUtils.isSearchSwitchOn(context)
        }
        if (BottomSearchDecoupleFeature.isBrowserAndBreenoSupported(context)) {
            return getMainSearchSwitch(context) == FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_ON
        }
        return getMainSearchSwitch(context) == FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_ON &&
                getDockSearchSwitch(context) == FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_ON
    }

    @JvmStatic
    fun isBottomSearchViewShownOrItsSwitchOn(context: Context): Boolean {
        // Simple mode hides bottom search whatever the view or switch state.
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            return false
        }
        return hasOplusBottomSearchBoxView(context) || isBottomSearchEnabled(context)
    }

    @JvmStatic
    fun isHasBottomSearchBox(context: Context): Boolean {
        return getBottomView() != null || isBottomSearchEnabled(context)
    }

    /**
     * Updates the bottomSearchView's width to match the current hotseat icon count.
     */
    @JvmStatic
    fun updateBottomSearchWidth(launcher: Launcher) {
        // Does nothing when there is no view or no layout params.
        getBottomView()?.run {
            layoutParams?.run {
                width = getBottomSearchWidth(launcher, HotseatResizeHelper.mIconCount)
            }
            // Reassigning the same params goes through View.setLayoutParams, which requests a new
            // layout so the changed width takes effect.
            layoutParams = layoutParams
        }
    }

    override fun deviceSupport(context: Context): Boolean {
        // Each override below forwards to the proxy when it is set. Otherwise, value-returning
        // methods fall back to the IBottomSearch default, and lifecycle and widget actions become
        // no-ops.
        return if (mBottomSearchProxy != null) {
            mBottomSearchProxy!!.deviceSupport(context)
        } else super.deviceSupport(context)
    }

    override fun getAppWidgetId(context: Context): Int {
        return if (mBottomSearchProxy != null) {
            mBottomSearchProxy!!.getAppWidgetId(context)
        } else super.getAppWidgetId(context)
    }

    override fun getBottomSearchHeight(context: Context): Int {
        return if (mBottomSearchProxy != null) {
            mBottomSearchProxy!!.getBottomSearchHeight(context)
        } else super.getBottomSearchHeight(context)
    }

    // Unlike the other getters, this one has no interface fallback. Without a proxy the view is
    // always null, so the view checks above fail.
    override fun getBottomView(): View? {
        return if (mBottomSearchProxy != null) {
            mBottomSearchProxy!!.getBottomView()
        } else null
    }

    override fun getLogTag(): String {
        return "BottomSearchManager"
    }

    override fun isBottomEnable(context: Context): Boolean {
        return if (mBottomSearchProxy != null) {
            mBottomSearchProxy!!.isBottomEnable(context)
        } else super.isBottomEnable(context)
    }

    override fun isBottomSearchWidget(name: ComponentName?): Boolean {
        return if (mBottomSearchProxy != null) {
            mBottomSearchProxy!!.isBottomSearchWidget(name)
        } else super.isBottomSearchWidget(name)
    }

    override fun isBottomSearchWidget(providerInfo: AppWidgetProviderInfo?): Boolean {
        return if (mBottomSearchProxy != null) {
            mBottomSearchProxy!!.isBottomSearchWidget(providerInfo)
        } else super.isBottomSearchWidget(providerInfo)
    }

    override fun launcherSupport(context: Launcher): Boolean {
        return if (mBottomSearchProxy != null) {
            mBottomSearchProxy!!.launcherSupport(context)
        } else super.launcherSupport(context)
    }

    override fun oplusAddOrDeleteBottomWidget(launcher: Launcher, isRemove: Boolean) {
        if (mBottomSearchProxy != null) {
            mBottomSearchProxy!!.oplusAddOrDeleteBottomWidget(launcher, isRemove)
        }
    }

    override fun oplusFeatureSupport(context: Context?): Boolean {
        return if (mBottomSearchProxy != null) {
            mBottomSearchProxy!!.oplusFeatureSupport(context)
        } else super.oplusFeatureSupport(context)
    }

    override fun setBottomView(bottomView: View?) {
        this.bottomView = bottomView
    }

    override fun dealBottomSearchHostUpdate(
        launcher: Launcher, packageName: String,
        executor: Executor
    ) {
        if (mBottomSearchProxy != null) {
            mBottomSearchProxy!!.dealBottomSearchHostUpdate(launcher, packageName, executor)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (mBottomSearchProxy != null) {
            mBottomSearchProxy!!.onDestroy(owner)
        }
    }

    override fun onLauncherCreate(launcher: Launcher) {
        if (mBottomSearchProxy != null) {
            mBottomSearchProxy!!.onLauncherCreate(launcher)
        }
    }

    override fun onLauncherDestroy(launcher: Launcher) {
        if (mBottomSearchProxy != null) {
            mBottomSearchProxy!!.onLauncherDestroy(launcher)
        }
    }

    override fun isBottomSearchWidget(provider: String): Boolean {
        return if (mBottomSearchProxy != null) {
            mBottomSearchProxy!!.isBottomSearchWidget(provider)
        } else super.isBottomSearchWidget(provider)
    }

    override fun featureSupport(): Boolean {
        return if (mBottomSearchProxy != null) {
            mBottomSearchProxy!!.featureSupport()
        } else super.featureSupport()
    }

    override fun addOrDeleteBottomWidget(launcher: Launcher) {
        if (mBottomSearchProxy != null) {
            mBottomSearchProxy!!.addOrDeleteBottomWidget(launcher)
        }
    }
}
