/*
 * Manages the single bottom search box container that sits on the launcher's drag layer, and
 * receives launcher lifecycle callbacks. oplusAddOrDeleteBottomWidget is the central entry point.
 * Under a lock it checks the user state, settings and mode, writes the show flags to shared prefs,
 * and then either removes the container and its widget id or reuses or inflates it through
 * dealWhenBottomSearchBoxAdd. The current container lives in the shared bottomView field, which
 * the add, remove, animation and lifecycle paths all read through getBottomView. On an add that
 * DomesticBottomSearch reports as coming from OTA, the box starts transparent and
 * launcherElementMoveAnimWhenOta slides the launcher elements into place, then commits the final
 * margins and paddings. Otherwise insets are dispatched again. Most plain queries delegate to
 * BottomSearchCommonUtils.
 */
package com.android.launcher.bottomsearch

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.os.Debug
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator

import androidx.annotation.StringRes
import androidx.core.view.children
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.android.common.config.ScreenInfo
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.ScreenUtils
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.R
import com.android.launcher3.dragndrop.DragLayer
import com.android.launcher3.pm.UserCache
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.util.DisplayController
import com.android.launcher3.views.BaseDragLayer
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.launcher3.widget.util.WidgetSizes
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.basecommon.log.LogUtils

object BottomSearchBoxImpl : IBottomSearch, DefaultLifecycleObserver {
    /**
     * Tag for every log line here; getLogTag also returns it.
     */
    const val TAG = "BOTTOM.WIDGET - COMMON"

    override fun getLogTag(): String = TAG
    /**
     * The container currently added, or about to be added, to the drag layer; null when there is
     * none. Only setBottomView writes it, and every other path reads it through getBottomView.
     */
    private var bottomView: View? = null
    /**
     * String resource id kept for callers; it stays 0 until setMPreferenceTitle is called.
     */
    private var mPreferenceTitle: Int = 0
    /**
     * Guards oplusAddOrDeleteBottomWidget so that concurrent add and remove calls cannot
     * interleave their updates to bottomView and the drag layer.
     */
    private val LOCK = Any()
    /**
     * Observers that get one forwarded onPause; onPause then empties the list, so each must be
     * added again to hear the next pause.
     */
    internal val mutableList = mutableListOf<ILauncherLifecycleObserver>()
    /**
     * Duration in milliseconds of the OTA move-and-fade animation.
     */
    private const val LAUNCHER_ELEMENT_MOVE_DURATION_WITH_BOTTOM_SEARCH_BOX_WHEN_OTA = 400L
    val MOVE_EASE_INTERPOLATOR: Interpolator = COUIMoveEaseInterpolator()

    override fun isBottomSearchWidget(name: ComponentName?) =
        BottomSearchCommonUtils.isBottomSearchWidget(name)

    override fun isBottomSearchWidget(providerInfo: AppWidgetProviderInfo?) =
        BottomSearchCommonUtils.isBottomSearchWidget(providerInfo)

    /**
     * Turns the page indicator's search entry on (add = true) or off. It acts only when the
     * decouple check is false, the feature is supported and IndicatorEntry supports a search
     * switch. The indicator is reached through LauncherAppState's model rather than the passed
     * launcher, so a null link anywhere passes a null entry to setSearchSwitchEnable.
     */
    private fun changeIndicatorSearchEntry(launcher: Launcher, add: Boolean) {
        if (!BottomSearchDecoupleFeature.isBrowserAndBreenoSupported(launcher) &&
            BottomSearchManager.oplusFeatureSupport(launcher)) {
            if (IndicatorEntry.isSupportSearchSwitch()) {
                val launcherModel = LauncherAppState.getInstanceNoCreate()
                val pageIndicator =
                    launcherModel?.model?.launcher?.workspace?.pageIndicator as OplusPageIndicator?
                val indicatorEntry = pageIndicator?.indicatorEntry
                IndicatorEntry.setSearchSwitchEnable(
                    launcher, add,
                    indicatorEntry
                )
            }
        }
    }

    /**
     * Inflates the container with the layer supplying layout params but not attached, stores it as
     * bottomView and binds the widget. It then sizes, positions and adds the container, and turns
     * the indicator search entry off while the box is shown.
     */
    private fun dealWhenBottomSearchBoxAdd(launcher: Launcher, layer: OplusDragLayer) {
        val view = LayoutInflater.from(launcher)
            .inflate(R.layout.launcher_dock_bottom_search_view, layer, false)
        setBottomView((view as BottomSearchBoxContainerView))
        val searchBox = (getBottomView() as BottomSearchBoxContainerView).inflateAndBindSearchBox(launcher)
        // Binding failed, so bottomView is cleared and later calls see no box; nothing further is
        // added.
        if (searchBox == null) {
            layer.removeView(getBottomView())
            setBottomView(null)
            return
        }

        // The width depends on how many items the hotseat currently holds.
        val width = BottomSearchCommonUtils.getBottomSearchWidth(
            launcher,
            launcher.hotseat.shortcutsAndWidgets.childCount
        )
        val lp = BaseDragLayer.LayoutParams(width, getBottomSearchHeight(launcher))
        // CENTER's vertical bits are a subset of BOTTOM's, so the result is bottom-aligned and
        // horizontally centered.
        lp.gravity = Gravity.BOTTOM or Gravity.CENTER
        // ViewGroup.addView throws IllegalStateException for a view that already has a parent, so
        // any existing parent is detached first.
        if (getBottomView()?.parent != null && getBottomView()?.parent is ViewGroup) {
            (getBottomView()?.parent as? ViewGroup)?.removeView(getBottomView())
            LogUtils.d(
                TAG,
                "(bottomView?.parent as? ViewGroup)?.removeView(bottomView)"
            )
        }
        // Matches the hotseat's current alpha so both appear at the same opacity; it uses 1 when
        // the hotseat is null.
        getBottomView()?.alpha = launcher.hotseat?.alpha ?: 1f
        layer.addView(getBottomView(), lp)
        changeIndicatorSearchEntry(launcher, false)
    }

    /**
     * Finds the first BottomSearchBoxContainerView among the layer's children and optionally
     * removes it. It stops right after the first match, so removing during iteration is not
     * followed by further steps, and any later matches are left in place. It returns whether one
     * was found.
     */
    private fun hasBottomSearchBoxAndRemove(layer: DragLayer, removeWhenBottomSearchBox: Boolean): Boolean {
        var hasBottomSearch = false
        // `index` is a child View, not a number.
        for (index in layer.children) {
            if (index is BottomSearchBoxContainerView) {
                LogUtils.d(TAG, "layer.children has BottomSearchBoxContainerView")
                if (removeWhenBottomSearchBox) {
                    layer.removeView(index)
                }
                hasBottomSearch = true
                break
            }
        }
        return hasBottomSearch
    }

    /**
     * Computes how far the workspace, hotseat, page indicator and box must rise and animates each
     * translationY from 0 to the negative distance while fading the box in. At the end it zeroes
     * the translations and moves the same distances into paddings and margins, so the final layout
     * holds the position the animation reached.
     */
    private fun launcherElementMoveAnimWhenOta(launcher: Launcher) {
        val pageIndicatorBottomMargin = pageIndicatorMarginBottomWithBottomSearchBox(launcher)
        val hasNavigationBar = DisplayController.hasNavigationBar()
        val workspaceBottomPadding: Int
        val hotseatTranslate: Int
        val searchBoxBottomMargin: Int
        val searchBoxTranslate: Int
        val targetHotseatBottomMargin: Int
        // With a navigation bar the box sits on the nav bar height and does not slide. Example:
        // box height 100 plus nav height 48 gives a diff of 148; with a current hotseat
        // bottomMargin of 48 the hotseat rises 100 and ends with margin 148.
        if (hasNavigationBar) {
            workspaceBottomPadding =
                launcher.deviceProfile.mWorkspaceParam.mWorkspacePaddingBottomWithNaviBarAdjustment
            val bottomSearchBoxMarginDiff =
                BottomSearchManager.getBottomSearchHeight(
                    launcher.applicationContext
                ) +
                        ScreenInfo.getActuallyNavHeight(launcher.applicationContext)
            val lp = launcher.hotseat.layoutParams as? ViewGroup.MarginLayoutParams
            hotseatTranslate = bottomSearchBoxMarginDiff - (lp?.bottomMargin ?: 0)
            searchBoxBottomMargin =
                ScreenInfo.getActuallyNavHeight(launcher.applicationContext)
            searchBoxTranslate = 0
            targetHotseatBottomMargin = bottomSearchBoxMarginDiff
        } else {
            workspaceBottomPadding =
                launcher.deviceProfile.mWorkspaceParam.mWorkspacePaddingBottomAdjustment
            val bottomSearchBoxMarginDiff =
                launcher.resources.getDimensionPixelSize(R.dimen.bottom_search_box_view_height) +
                        launcher.resources.getDimensionPixelSize(R.dimen.bottom_search_box_view_bottom_margin)
            val lp = launcher.hotseat.layoutParams as? ViewGroup.MarginLayoutParams
            targetHotseatBottomMargin = bottomSearchBoxMarginDiff

            hotseatTranslate =
                bottomSearchBoxMarginDiff - (lp?.bottomMargin ?: 0) +
                        (
                                launcher.resources.getDimensionPixelSize(
                                    R.dimen.hotseat_height_has_bottom_search_box
                                ) - launcher.hotseat.height
                                ) / 2

            searchBoxBottomMargin =
                launcher.resources.getDimensionPixelSize(
                    R.dimen.bottom_search_box_view_bottom_margin
                )
            // The box slides up by its own bottom margin, the same value later set as its
            // bottomMargin.
            searchBoxTranslate =
                launcher.resources.getDimensionPixelSize(R.dimen.bottom_search_box_view_bottom_margin)
        }
        val pageIndicatorLp =
            launcher.workspace.pageIndicator.layoutParams as? ViewGroup.MarginLayoutParams
        // The indicator rises by the gap between its target margin and its current bottomMargin.
        val indicatorTranslate = pageIndicatorBottomMargin - (pageIndicatorLp?.bottomMargin ?: 0)

        // All five animators share the interpolator and duration and run together. The alpha
        // animator moves from 0 to 1, matching the 0 alpha the caller sets before starting.
        val set = AnimatorSet()
        set.interpolator = MOVE_EASE_INTERPOLATOR
        set.duration = LAUNCHER_ELEMENT_MOVE_DURATION_WITH_BOTTOM_SEARCH_BOX_WHEN_OTA
        set.playTogether(
            ObjectAnimator.ofFloat(
                launcher.workspace,
                LauncherAnimUtils.VIEW_TRANSLATE_Y,
                0f,
                (-workspaceBottomPadding).toFloat()
            ),
            ObjectAnimator.ofFloat(
                launcher.hotseat,
                LauncherAnimUtils.VIEW_TRANSLATE_Y,
                0f,
                (-hotseatTranslate).toFloat()
            ),
            ObjectAnimator.ofFloat(
                launcher.workspace.pageIndicator,
                LauncherAnimUtils.VIEW_TRANSLATE_Y,
                0f,
                (-indicatorTranslate).toFloat()
            ),
            ObjectAnimator.ofFloat(
                getBottomView(),
                LauncherAnimUtils.VIEW_TRANSLATE_Y,
                0f,
                (-searchBoxTranslate).toFloat()
            ),
            ObjectAnimator.ofFloat(
                getBottomView(),
                LauncherAnimUtils.VIEW_ALPHA,
                0f,
                1f
            ),
        )
        set.addListener(object : AnimatorListenerAdapter() {
            // The translations are reset first and replaced below by equivalent layout values.
            override fun onAnimationEnd(animation: Animator) {
                launcher.workspace.translationY = 0f
                launcher.hotseat.translationY = 0f
                getBottomView()?.translationY = 0f
                launcher.workspace.pageIndicator.translationY = 0f

                // When the box view is present, moving the padding from top to bottom by the
                // adjustment shifts the content up by the same amount the workspace translation
                // used.
                var padding = launcher.deviceProfile.workspace().getPadding()
                var workspacePaddingTop = padding.top
                var workspacePaddingBottom = padding.bottom
                if (BottomSearchManager.hasOplusBottomSearchBoxView(launcher)) {
                    val mWorkspacePaddingBottomAdjustment =
                        if (DisplayController.hasNavigationBar()) {
                            launcher.deviceProfile.mWorkspaceParam.mWorkspacePaddingBottomWithNaviBarAdjustment
                        } else {
                            launcher.deviceProfile.mWorkspaceParam.mWorkspacePaddingBottomAdjustment
                        }

                    workspacePaddingTop -=
                        mWorkspacePaddingBottomAdjustment
                    workspacePaddingBottom +=
                        mWorkspacePaddingBottomAdjustment
                }
                launcher.workspace.setPadding(
                    padding.left,
                    workspacePaddingTop,
                    padding.right,
                    workspacePaddingBottom
                )

                // Reassigning layoutParams requests a new layout. The same variable is reused
                // below for the page indicator.
                var hotseatLp =
                    launcher.hotseat.layoutParams as ViewGroup.MarginLayoutParams
                hotseatLp.bottomMargin = targetHotseatBottomMargin
                launcher.hotseat.layoutParams = hotseatLp

                hotseatLp =
                    launcher.workspace.pageIndicator.layoutParams as ViewGroup.MarginLayoutParams
                hotseatLp.bottomMargin = pageIndicatorBottomMargin
                launcher.workspace.pageIndicator.layoutParams = hotseatLp

                // Skipped when the box has no layout params, for example after it was removed
                // during the animation.
                val searchBoxLp = getBottomView()?.layoutParams

                if (searchBoxLp != null) {
                    (searchBoxLp as ViewGroup.MarginLayoutParams).bottomMargin = searchBoxBottomMargin
                    BottomSearchManager.getBottomView()?.layoutParams = searchBoxLp
                    BottomSearchManager.getBottomView()?.alpha = 1f

                }

                // Drops this listener so the finished set no longer refers to the launcher.
                set.removeAllListeners()
                launcher.workspace.clearAnimation()
                launcher.hotseat.clearAnimation()
                getBottomView()?.clearAnimation()
                launcher.workspace.pageIndicator.clearAnimation()
            }
        })
        set.start()
    }

    /**
     * Returns the indicator's bottom margin with the box shown. A nonzero mIndicatorMarginBottomPx
     * from the device profile is used as is. Otherwise the indicator is centered in the band below
     * the workspace. Example: padding 40 + offset 0 + adjustment 60 + hotseat 200 = 300, then (300
     * + margin 20 - indicator height 24) / 2 = 148.
     */
    private fun pageIndicatorMarginBottomWithBottomSearchBox(launcher: Launcher): Int {
        val deviceProfile = launcher.deviceProfile
        var indicatorMarginBottom = 0
        var hotseatBarSizePx = launcher.deviceProfile.hotseat().hotseatBarSizePx
        val mWorkspacePaddingBottomAdjustment: Int
        if (DisplayController.hasNavigationBar()) {
            mWorkspacePaddingBottomAdjustment =
                deviceProfile.mWorkspaceParam.mWorkspacePaddingBottomWithNaviBarAdjustment
        } else {
            mWorkspacePaddingBottomAdjustment =
                deviceProfile.mWorkspaceParam.mWorkspacePaddingBottomAdjustment
            // Without a navigation bar, the hotseat size is the height with the bottom search box
            // shown.
            hotseatBarSizePx = launcher.deviceProfile.hotseat().mHotseatHeightWithBottomSearch
        }
        if (deviceProfile.indicator().mIndicatorMarginBottomPx == 0) {
            // The extra Y offset applies only on displays with large display features.
            val offSetYDp = if (ScreenUtils.hasLargeDisplayFeatures()) {
                deviceProfile.indicator().getMarginBottomOffSetYDp()
            } else {
                0
            }
            val result: Int = deviceProfile.workspace().getPaddingBottomWithNavBar() + offSetYDp +
                    mWorkspacePaddingBottomAdjustment +
                    hotseatBarSizePx
            indicatorMarginBottom =
                (result + deviceProfile.hotseat().getMarginBottom() -
                        deviceProfile.indicator().workspacePageIndicatorHeight) / 2
        } else {
            indicatorMarginBottom =
                deviceProfile.indicator().mIndicatorMarginBottomPx
        }
        return indicatorMarginBottom
    }

    override fun getAppWidgetId(context: Context): Int =
        BottomSearchCommonUtils.getAppWidgetId(context)

    override fun getBottomSearchHeight(context: Context) =
        BottomSearchCommonUtils.getBottomSearchHeight(context)

    /**
     * Only stores the reference; callers detach the old view from the layer themselves.
     */
    override fun setBottomView(bottomView: View?) {
        this.bottomView = bottomView
    }

    override fun getBottomView(): View? = bottomView

    override fun setMPreferenceTitle(@StringRes mPreferenceTitle: Int) {
        this.mPreferenceTitle = mPreferenceTitle
    }

    override fun getMPreferenceTitle(): Int = mPreferenceTitle

    override fun launcherSupport(context: Launcher): Boolean =
        BottomSearchCommonUtils.launcherSupport(context)

    override fun isBottomEnable(context: Context): Boolean =
        BottomSearchCommonUtils.isBottomEnable(context)

    /**
     * Detaches the box from the Launcher's drag layer but keeps the bottomView reference; owners
     * that are not a Launcher are ignored.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        LogUtils.d(TAG, "onDestroy")
        if (owner is Launcher) {
            owner.dragLayer.removeView(getBottomView())
        }
    }

    /**
     * Forwards the pause to each registered observer, then clears the list.
     */
    override fun onPause(owner: LifecycleOwner) {
        LogUtils.d(TAG, "onPause")
        for (lifeCycle in mutableList) {
            lifeCycle.onPause(owner)
        }
        mutableList.clear()
    }

    /**
     * After a successful restore not flagged as coming from backup, commits the hide flag
     * synchronously so the box stays off.
     */
    override fun onRestoreLauncher(context: Context, success: Boolean) {
        LogUtils.d(TAG, "onRestoreLauncher success $success")
        // 仅store版本需要处理,backup版本不需要处理
        if (success && !LauncherSharedPrefs.getBoolean(
                context, "key_store_from_backup", false
            )
        ) {
            LogUtils.d(TAG, "onRestoreLauncher disable bottom widget")
            LauncherSharedPrefs.putBooleanCommit(
                context,
                "key_is_show_search_box",
                false
            )
        }
    }

    /**
     * Only logs; the box is not re-added on resume.
     */
    override fun onResume(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onResume(owner)
        val bottomView = getBottomView()
        LogUtils.d(TAG, "onResume owner : $owner bottomView: $bottomView")
    }

    /**
     * Decides under LOCK whether the box should exist, then adds, reuses or removes it. It returns
     * early for a locked user, when BottomSearchCommonUtils says nothing is needed, or when an OTA
     * add has already been done.
     */
    override fun oplusAddOrDeleteBottomWidget(launcher: Launcher, isRemove: Boolean) {
        synchronized(LOCK) {
            if (!UserCache.INSTANCE.get(launcher).isUserUnlocked(launcher.user)) {
                LogUtils.i(
                    TAG,
                    "oplusAddOrDeleteBottomWidget not isUserUnlockd, callers:" + Debug.getCallers(5)
                )
                return
            }
            if (BottomSearchCommonUtils.noNeedAddOrDeleteBottomWidget()) {
                LogUtils.i(
                    TAG,
                    "oplusAddOrDeleteBottomWidget noNeedAddOrDeleteBottomWidget" +
                        Debug.getCallers(10)
                )
                return
            }
            val isBreenoSupported =
                BottomSearchDecoupleFeature.isBrowserAndBreenoSupported(launcher)
            // One-shot guard: the secure setting is set to 1 below after the first OTA add, so an
            // OTA add runs only once.
            if (DomesticBottomSearch.isAddFromOTA(launcher) &&
                Settings.Secure.getInt(launcher.contentResolver, "dock_widget_add_from_ota_done", 0) == 1
            ) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            TAG, "already ota setting" + Debug.getCallers(
                                10
                            )
                        )
                    }
                return
            }
            // Simple mode does not return early; it forces the removal path below.
            var isInSimpleMode = false
            if (LauncherModeManager.getInstance().isInSimpleMode) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "isInSimpleMode:" + Debug.getCallers(10))
                }
                isInSimpleMode = true
            }
            val launcherSearchSwitch = BottomSearchUtils.getSearchSwitch(launcher)
            val bottomSearchViewSwitch = BottomSearchUtils.getSearchStyle(launcher)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "launcherSearchSwitch: " + launcherSearchSwitch + " bottomSearchViewSwitch: " +
                        bottomSearchViewSwitch + Debug.getCallers(10)
                )
            }

            // With the decouple check true, only the launcher switch matters; otherwise both
            // switches must be ON. Example: launcher ON, style OFF, check false gives show false,
            // so the removal path runs and then turns the indicator entry on.
            val show = if (isBreenoSupported) {
                launcherSearchSwitch == BottomSearchUtils.FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_ON
            } else {
                (launcherSearchSwitch == BottomSearchUtils.FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_ON
                        &&
                    bottomSearchViewSwitch == BottomSearchUtils.FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_ON)
            }

            // Both keys get the same value and are written before any view change, even if the
            // drag layer turns out to be null.
            LauncherSharedPrefs.putBoolean(
                launcher,
                "is_show_bottom_search_box",
                show
            )
            LauncherSharedPrefs.putBoolean(
                launcher,
                "key_is_show_search_box",
                show
            )
            val layer = launcher.dragLayer ?: return

            // Removal path: an explicit remove, a hidden setting, an unsupported launcher or
            // simple mode.
            if (isRemove ||
                !show ||
                !launcherSupport(launcher) ||
                isInSimpleMode) {
                // Removes both any container found on the layer and the tracked bottomView,
                // because the two need not be the same view.
                hasBottomSearchBoxAndRemove(layer, true)
                layer.removeView(getBottomView())
                setBottomView(null)
                // A failing deleteAppWidgetId is logged and ignored so the indicator update still
                // runs.
                try {
                    BottomSearchCommonUtils.deleteAppWidgetId(launcher)
                } catch (e: IllegalStateException) {
                    LogUtils.e(TAG, "deleteAppWidgetId error:" + e)
                }
                when {
                    // Search is off entirely, so the indicator entry is turned off too.
                    launcherSearchSwitch == BottomSearchUtils.FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_OFF -> {
                        changeIndicatorSearchEntry(launcher, false)
                    }
                    launcherSearchSwitch == BottomSearchUtils.FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_ON
                            && bottomSearchViewSwitch == BottomSearchUtils.FLAG_OPLUS_BOTTOM_SEARCH_SWITCH_OFF -> {
                        // Search is on but the box style is off, so search stays available through
                        // the indicator entry.
                        changeIndicatorSearchEntry(launcher, true)
                    }
                    else -> {
                    }
                }
            } else {
                // Reuse path: when a container is already on the layer and the tracked view holds
                // a bound host view, the widget listener and sizes are refreshed and the method
                // returns. This skips the OTA animation and dispatchInsets.
                if (hasBottomSearchBoxAndRemove(layer, false)) {
                    if (getBottomView() is BottomSearchBoxContainerView) {
                        if ((getBottomView() as BottomSearchBoxContainerView).searchBoxWidgetView is
                                    CustomLauncherAppWidgetHostView) {
                            if (LogUtils.isLoggableInfo()) {
                                LogUtils.i(
                                    TAG,
                                    "oplusAddOrDeleteBottomWidget already " +
                                            "hasBottomSearchBox noNeed " +
                                            "dealWhenBottomSearchBoxAdd"
                                )
                            }
                            val hostView =
                                (getBottomView() as BottomSearchBoxContainerView).searchBoxWidgetView as
                                        CustomLauncherAppWidgetHostView
                            // Registers the existing host view again as the listener for its
                            // widget id.
                            launcher.appWidgetHost.setListener(hostView.appWidgetId, hostView)
                            if (hostView.itemInfo != null) {
                                LogUtils.i(
                                    TAG,
                                    "refreshBottomSearchView, hostView.appWidgetId:${hostView.appWidgetId}" +
                                        " spanX:${hostView.itemInfo.spanX} spanY:${hostView.itemInfo.spanY}"
                                )
                                // Updates the size ranges from the item's span; this happens only
                                // when itemInfo is set.
                                WidgetSizes.updateWidgetSizeRanges(
                                    hostView,
                                    launcher,
                                    hostView.itemInfo.spanX,
                                    hostView.itemInfo.spanY
                                )
                            }
                            return
                        }
                    }
                    // A container left on the layer without a bound widget is removed and added again
                    hasBottomSearchBoxAndRemove(layer, true)
                }

                // No reusable container exists, so a new one is inflated and bound.
                dealWhenBottomSearchBoxAdd(launcher, layer)
            }
            // OTA add: only when a box now exists. Alpha is set to 0 so the animation fades it in,
            // the setting is marked done for the guard above, and the method returns without
            // dispatchInsets.
            if (DomesticBottomSearch.isAddFromOTA(launcher)) {
                if (getBottomView() != null) {
                    LogUtils.d(TAG, "ota add bottom search box")
                    getBottomView()?.alpha = 0f
                    launcherElementMoveAnimWhenOta(launcher)
                    Settings.Secure.putInt(launcher.contentResolver, "dock_widget_add_from_ota_done", 1)
                    return
                }
            }
            LogUtils.d(TAG, "launcher.rootView.dispatchInsets()")
            // Dispatches insets again so the layout accounts for the box being added or removed.
            launcher.rootView.dispatchInsets()
        }
    }

    /**
     * A null context counts as unsupported.
     */
    override fun oplusFeatureSupport(context: Context?): Boolean {
        return context != null && BottomSearchCommonUtils.oplusFeatureSupport(context)
    }
}
