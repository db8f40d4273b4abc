/*
 * Decides whether the launcher shows a bottom-dock search widget supplied by the browser package,
 * and adds, removes or rebinds that widget on the drag layer. Support depends on device feature
 * flags, the product series property, total memory and a metadata flag read from the browser
 * package, which is cached in mBrowserSupportBottomSearch. Settings changes arrive through one
 * shared ContentObserver registered for three keys; each change refreshes cached switch values and
 * hands off to BottomSearchManager.oplusAddOrDeleteBottomWidget. addOrDeleteBottomSearchWidget
 * serializes its work with a Mutex inside the launcher's lifecycle scope, reads switches on the IO
 * dispatcher, stores the show decision, then changes the view. After the first OTA-sourced add it
 * plays a slide-and-fade animation and marks that step done in secure settings.
 */
package com.android.launcher.bottomsearch

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.os.Debug
import android.os.Handler
import android.os.SystemProperties
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.FrameLayout

import androidx.lifecycle.lifecycleScope

import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.config.ScreenInfo
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.ScreenUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.views.toShortString
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.R
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.util.DisplayController
import com.android.launcher3.views.BaseDragLayer
import com.android.launcher3.widget.CustomLauncherAppWidgetHostView
import com.android.launcher3.widget.util.WidgetSizes
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import com.oplus.providers.AppSettings
import com.oplus.quickstep.memory.MemoryInfoManager

import java.lang.ref.WeakReference
import java.util.concurrent.Executor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Per-instance state (the observer, the cached browser support, the mutex) means every caller must
 * reach the same instance for caching and serialization to hold.
 */
class DomesticBottomSearch : BottomSearchImpl() {

    /**
     * One observer is shared by all registered keys; null means nothing is registered.
     * registerContentObserverIfNeeded relies on this null check, and unregisterContentObserver
     * resets it to null so registration can happen again later.
     */
    var mBottomSearchBoxContainerViewObserver: ContentObserver? = null

    /**
     * Written only by readSupportBottomSearchFromBrowser, and only on RLM devices; it stays false
     * until that read runs and keeps its old value if the package lookup throws.
     */
    private var mBrowserSupportNewStyle = false

    /**
     * Keeps two launched add/remove coroutines from interleaving their suspension points, so one
     * cannot remove the view while another is adding it.
     */
    private val bottomSearchOpMutex = Mutex()

    private val mMoveEaseInterpolator = COUIMoveEaseInterpolator()

    /**
     * Tri-state cache: -1 means the browser metadata has not been read, 1 means supported, 0 means
     * not supported. Any completed read sets it to 0 or 1, including a failed package lookup.
     */
    private var mBrowserSupportBottomSearch = -1

    override fun getLogTag(): String {
        return "DomesticBottomSearch"
    }

    /**
     * Checks only the device side: on RLM devices the feature flags decide, otherwise the product
     * series alone. Browser metadata and memory are not consulted here.
     */
    override fun deviceSupport(context: Context): Boolean {
        return if (FeatureOption.isRLMDevice) {
            AppFeatureUtils.supportBottomSearch && !AppFeatureUtils.isRmSearchEntrySupport()
        } else {
            isSupportSeries()
        }
    }

    /**
     * Same test as the RLM branch of deviceSupport, with the RLM device check added, so it is
     * false on every other device.
     */
    private fun rlmFeatureSupport(): Boolean {
        return FeatureOption.isRLMDevice && AppFeatureUtils.supportBottomSearch && !AppFeatureUtils.isRmSearchEntrySupport()
    }

    /**
     * A null context falls back to the application context. The browser check runs first and
     * triggers the package metadata read on the first call. Example: a non-RLM device of a listed
     * series with the box enabled but 6 GB of memory returns false, because the threshold is 8 GB.
     */
    override fun oplusFeatureSupport(context: Context?): Boolean {
        val appContext = context ?: LauncherApplication.getAppContext()
        if (!isBrowserSupportBottomSearch(appContext)) {
            return false
        }

        return if (FeatureOption.isRLMDevice) {
            rlmFeatureSupport() && mBrowserSupportNewStyle
        } else {
            AppFeatureUtils.isBottomSearchBoxEnable() && isSupportSeries() && MemoryInfoManager.getTotalProcMemInfoGB() >= MIN_MEMORY_THRESHOLD_GB
        }
    }

    /**
     * Both the package and the provider class must match; a null name returns false.
     */
    override fun isBottomSearchWidget(name: ComponentName?): Boolean {
        return name != null && OPLUS_BOTTOM_SEARCH_APPLICATION_NAME == name.packageName &&
                OPLUS_BOTTOM_SEARCH_PROVIDER_CLASS_NAME == name.className
    }

    /**
     * Height comes from a dimension resource in pixels, so it follows the device density.
     */
    override fun getBottomSearchHeight(context: Context): Int {
        return context.getResources()
            .getDimensionPixelOffset(R.dimen.bottom_search_box_view_height)
    }

    /**
     * Observers and settings init only happen when the full feature check passes. The settings
     * init also needs the decouple-feature check.
     */
    override fun onLauncherCreate(launcher: Launcher) {
        if (oplusFeatureSupport(launcher)) {
            doRegisterContentObserver(launcher)

            if (BottomSearchDecoupleFeature.isBrowserAndBreenoSupported(launcher)) {
                BottomSearchDecoupleFeature.initBottomSearchSettings(launcher)
            }
        }
    }

    /**
     * Safe to call when nothing was registered, since the observer field is null-checked.
     */
    override fun onLauncherDestroy(launcher: Launcher) {
        unregisterContentObserver(launcher)
    }

    /**
     * Only updates to the browser package are handled, and only on supported devices. The browser
     * metadata is re-read every time, which also refreshes the cached support value used by
     * isBrowserSupportBottomSearch.
     */
    override fun dealBottomSearchHostUpdate(
        launcher: Launcher,
        packageName: String,
        executor: Executor
    ) {
        if (OPLUS_BOTTOM_SEARCH_APPLICATION_NAME == packageName) {
            if (!deviceSupport(launcher)) {
                return
            }

            // The compat strategy is updated before the support read, whichever branch follows.
            BottomSearchDecoupleFeature.updateCompatStrategy(true)

            // Browser no longer supports the box: restore the page-indicator search entry from the
            // saved switch, remove the widget and stop observing settings.
            if (!readSupportBottomSearchFromBrowser(launcher)) {
                val launcherSearchSwitch = BottomSearchUtils.getSearchSwitch(launcher)
                // Switch 0 disables the indicator entry; switch 1 with style 1 enables it; any
                // other combination, for example -1, leaves the entry unchanged.
                if (launcherSearchSwitch == 0) {
                    IndicatorEntry.setSearchSwitchEnable(launcher, false)
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(getUnifiedTag(), "dealBottomSearchHostUpdate: setSearchSwitchEnable false")
                    }
                } else if (launcherSearchSwitch == 1) {
                    val searchStyle = BottomSearchUtils.getSearchStyle(launcher)
                    if (searchStyle == 1) {
                        IndicatorEntry.setSearchSwitchEnable(launcher, true)
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(getUnifiedTag(), "dealBottomSearchHostUpdate: setSearchSwitchEnable true")
                        }
                    }
                }

                // Removal is posted on the executor and only scheduled when a view currently
                // exists.
                val bottomView = getBottomView()
                if (bottomView != null) {
                    executor.execute {
                        BottomSearchManager.oplusAddOrDeleteBottomWidget(launcher, true)
                    }
                }
                unregisterContentObserver(launcher)
            } else {
                // On the decouple path no switch reconciliation happens here; observers are only
                // ensured.
                if (BottomSearchDecoupleFeature.isBrowserAndBreenoSupported(launcher)) {
                    registerContentObserverIfNeeded(launcher, executor)
                } else {
                    // Keeps one search entry active at a time. If the bottom switch is on, an
                    // unset style (-1) defaults to 1 and the indicator entry is turned off. If the
                    // switch is off but the indicator entry is on, the switch is saved as 1 with
                    // style 0.
                    if (BottomSearchUtils.isSearchSwitchOn(launcher)) {
                        if (BottomSearchUtils.getSearchStyle(launcher) == -1) {
                            BottomSearchUtils.saveSearchStyle(launcher, 1)
                        }
                        if (IndicatorEntry.isSearchEntryEnabled(launcher)) {
                            IndicatorEntry.setSearchSwitchEnable(launcher, false)
                            if (LogUtils.isLoggableDebug()) {
                                LogUtils.d(
                                    getUnifiedTag(),
                                    "dealBottomSearchHostUpdate: setSearchSwitchEnable false"
                                )
                            }
                        }
                    } else if (IndicatorEntry.isSearchEntryEnabled(launcher)) {
                        BottomSearchUtils.saveSearchSwitch(launcher, 1)
                        BottomSearchUtils.saveSearchStyle(launcher, 0)
                    }
                    // Registration follows reconciliation, so writes made above happen before this
                    // path registers the observer.
                    registerContentObserverIfNeeded(launcher, executor)
                }
            }
        }
    }

    /**
     * Returns the cached answer once any read has happened; only the first call, or a later
     * dealBottomSearchHostUpdate, reads the package metadata.
     */
    private fun isBrowserSupportBottomSearch(context: Context): Boolean {
        if (mBrowserSupportBottomSearch != -1) {
            return mBrowserSupportBottomSearch == 1
        }

        return readSupportBottomSearchFromBrowser(context)
    }

    /**
     * On decouple or RLM devices the main switch alone decides. Elsewhere the dock style must also
     * be 1. Example: switch 1 with style 0 is false on other devices but true on RLM.
     */
    private fun isBottomSearchSwitchOn(
        launcher: Launcher,
        launcherSearchSwitch: Int,
        searchViewStyle: Int
    ): Boolean {
        return if (BottomSearchDecoupleFeature.isBrowserAndBreenoSupported(launcher) ||
            FeatureOption.isRLMDevice
        ) {
            launcherSearchSwitch == 1
        } else {
            launcherSearchSwitch == 1 && searchViewStyle == 1
        }
    }

    /**
     * The synchronous gate runs before anything is launched. The work runs in the launcher's
     * lifecycle scope, so it is dropped if the launcher is destroyed first.
     */
    override fun addOrDeleteBottomSearchWidget(launcher: Launcher, isRemove: Boolean) {
        if (interruptAddOrDeleteBottomWidget()) {
            return
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(getUnifiedTag(), "addOrDeleteBottomSearchWidget: isRemove=$isRemove" +
                    ", bottomView=${getBottomView()?.toShortString()}" +
                    ", caller->${Debug.getCallers(10)}")
        }
        launcher.lifecycleScope.launch {
            bottomSearchOpMutex.withLock {
                // An OTA-sourced add is skipped once the secure done flag is 1, so the OTA
                // animation path runs at most once per done flag.
                val isOtaAdd = withContext(Dispatchers.IO) { isAddFromOTA(launcher) }
                if (isOtaAdd && Settings.Secure.getInt(launcher.contentResolver, ADD_OTA_SOURCE_DONE, 0) == 1) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(getUnifiedTag(), "addOrDeleteBottomSearchWidget: already ota setting")
                    }
                    return@withLock
                }

                // Both switches are read together on the IO dispatcher; the main switch becomes
                // launcherSearchSwitch and the dock switch becomes searchViewStyle.
                val (launcherSearchSwitch, searchViewStyle) = withContext(Dispatchers.IO) {
                    BottomSearchManager.getMainSearchSwitch(launcher) to BottomSearchManager.getDockSearchSwitch(launcher)
                }

                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        getUnifiedTag(),
                        "addOrDeleteBottomSearchWidget: launcherSearchSwitch=$launcherSearchSwitch, searchViewStyle=$searchViewStyle"
                    )
                }

                // The show decision is stored in both the shared prefs and BottomSearchUtils
                // before the view change, so it is saved even when the drag layer is missing
                // below.
                val isShow = isBottomSearchSwitchOn(launcher, launcherSearchSwitch, searchViewStyle)
                LauncherSharedPrefs.putBoolean(
                    launcher,
                    LAUNCHER_COMMON_PREFS_KEY_OF_IS_SHOW_BOTTOM_SEARCH_BOX,
                    isShow
                )
                BottomSearchUtils.saveBottomSearchBoxShow(launcher, isShow)

                // Without a drag layer the coroutine leaves the lock without adding, removing or
                // dispatching insets.
                val dragLayer = launcher.dragLayer ?: return@withLock
                // Any one of these removes the box: an explicit remove, switch off,
                // launcherSupport false, or simple mode.
                if (isRemove || !isShow || !launcherSupport(launcher) || LauncherModeManager.getInstance().isInSimpleMode()) {
                    removeBottomSearchWidget(
                        launcher,
                        dragLayer,
                        launcherSearchSwitch,
                        searchViewStyle
                    )
                } else {
                    addBottomSearchWidget(launcher, dragLayer)
                }

                // After a removal or a failed bind the view is null, so this branch only follows a
                // successful add or a kept view. The box starts fully transparent and the
                // animation fades it in.
                if (isOtaAdd && getBottomView() != null) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(getUnifiedTag(), "addOrDeleteBottomSearchWidget: ota add bottom search box")
                    }
                    getBottomView()?.setAlpha(0F)
                    launcherElementMoveAnimWhenOta(launcher)
                    Settings.Secure.putInt(launcher.contentResolver, ADD_OTA_SOURCE_DONE, 1)
                } else {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(getUnifiedTag(), "addOrDeleteBottomSearchWidget: launcher.rootView.dispatchInsets()")
                    }
                    // Without the animation, insets are re-dispatched so surrounding views lay out
                    // around the new state at once.
                    launcher.rootView.dispatchInsets()
                }
            }
        }
    }

    /**
     * The view is detached and its reference cleared before the widget is deleted, so a delete
     * failure cannot leave a stale view. An IllegalStateException from the delete is only logged.
     * Then switch 0 disables the indicator entry, switch 1 with style 0 enables it, and other
     * values leave it.
     */
    private fun removeBottomSearchWidget(
        launcher: Launcher,
        dragLayer: OplusDragLayer,
        launcherSearchSwitch: Int,
        searchViewStyle: Int
    ) {
        hasBottomSearchBoxAndRemove(dragLayer, true)
        setBottomView(null)
        var deleteException: IllegalStateException? = null
        try {
            deleteBottomSearchWidget(launcher)
        } catch (e: IllegalStateException) {
            deleteException = e
        }

        if (deleteException != null) {
            LogUtils.e(getUnifiedTag(), "addOrDeleteBottomSearchWidget: deleteAppWidgetId error=$deleteException", null)
        }
        if (launcherSearchSwitch == 0) {
            changeIndicatorSearchEntry(launcher, false)
        } else if (launcherSearchSwitch == 1 && searchViewStyle == 0) {
            changeIndicatorSearchEntry(launcher, true)
        }
    }

    /**
     * Acts only when the decouple-feature check is false, the feature is supported and the
     * indicator supports a search switch. The indicator is looked up through the app state's
     * model, and any null link passes a null indicatorEntry.
     */
    private fun changeIndicatorSearchEntry(launcher: Launcher, isEnable: Boolean) {
        if (!BottomSearchDecoupleFeature.isBrowserAndBreenoSupported(launcher) && BottomSearchManager.oplusFeatureSupport(
                launcher
            )
        ) {
            if (IndicatorEntry.isSupportSearchSwitch()) {
                val pageIndicator = LauncherAppState.getInstanceNoCreate()?.model?.launcher?.workspace?.pageIndicator as OplusPageIndicator?
                val indicatorEntry = pageIndicator?.indicatorEntry
                IndicatorEntry.setSearchSwitchEnable(launcher, isEnable, indicatorEntry)
            }
        }
    }

    /**
     * Builds a new box unless the drag layer already holds one (checked with the remove flag
     * false) and the current view is a BottomSearchBoxContainerView wrapping a
     * CustomLauncherAppWidgetHostView.
     */
    private fun addBottomSearchWidget(launcher: Launcher, dragLayer: OplusDragLayer) {
        if (!hasBottomSearchBoxAndRemove(dragLayer, false) || getBottomView() !is BottomSearchBoxContainerView
            || (getBottomView() as BottomSearchBoxContainerView).searchBoxWidgetView !is CustomLauncherAppWidgetHostView
        ) {
            // Any existing box is cleared first so two boxes never sit on the drag layer.
            hasBottomSearchBoxAndRemove(dragLayer, true)
            // Inflated without attaching, so it can be added below with its own layout params.
            val inflate = LayoutInflater.from(launcher)
                .inflate(R.layout.launcher_dock_bottom_search_view, dragLayer, false)
            setBottomView(inflate as BottomSearchBoxContainerView)
            val appWidgetHostView =
                (getBottomView() as BottomSearchBoxContainerView).inflateAndBindSearchBox(launcher, widgetComponentName)
            // A null host view means the widget could not be bound; the reference is cleared and
            // the method returns without touching the indicator entry.
            if (appWidgetHostView == null) {
                dragLayer.removeView(getBottomView())
                setBottomView(null)
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(getUnifiedTag(), "addBottomSearchWidget: bottom search widget is null, return")
                }
                return
            }
            // Width depends on how many items the hotseat currently holds.
            val width = BottomSearchManager.getBottomSearchWidth(
                launcher,
                launcher.hotseat.shortcutsAndWidgets.childCount
            )
            val height = getBottomSearchHeight(launcher)
            val layoutParams: FrameLayout.LayoutParams = BaseDragLayer.LayoutParams(
                width,
                height
            )
            // Pins the box to the bottom center of the drag layer.
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            // A view that still has a parent would make addView throw IllegalStateException, so it
            // is detached first.
            if (getBottomView() != null && getBottomView()?.parent != null && getBottomView()
                    ?.parent is ViewGroup
            ) {
                (getBottomView()?.parent as? ViewGroup)?.removeView(getBottomView())
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        getUnifiedTag(),
                        "addBottomSearchWidget: remove bottomView=${getBottomView()?.toShortString()}"
                    )
                }
            }
            // Copies the hotseat's alpha so the box appears no brighter than the hotseat mid-fade;
            // with no hotseat it is fully opaque.
            getBottomView()?.alpha = launcher.hotseat?.alpha ?: 1f
            dragLayer.addView(getBottomView(), layoutParams)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    getUnifiedTag(),
                    "addBottomSearchWidget: add bottomView=${getBottomView()?.toShortString()}"
                )
            }
            // The bottom box replaces the page-indicator search entry while it is shown.
            changeIndicatorSearchEntry(launcher, false)
        } else {
            // The existing widget is kept; only rebind its host listener and size ranges.
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(getUnifiedTag(), "addBottomSearchWidget: already has bottom search widget")
            }
            // The kept host is re-registered as the listener for its widget id. Its size ranges
            // are refreshed from its spans only when item info exists.
            val hostView = (getBottomView() as BottomSearchBoxContainerView).searchBoxWidgetView as CustomLauncherAppWidgetHostView
            launcher.appWidgetHost?.setListener(hostView.appWidgetId, hostView)
            if (hostView.itemInfo != null) {
                WidgetSizes.updateWidgetSizeRanges(hostView, launcher, hostView.itemInfo.spanX, hostView.itemInfo.spanY)
            }
        }
    }

    /**
     * Opens the browser package context with CONTEXT_IGNORE_SECURITY and reads its application
     * metadata. A missing package throws NameNotFoundException and gives false. A null metadata
     * bundle also gives false.
     */
    private fun readSupportBottomSearchFromBrowser(context: Context): Boolean {
        var supportBottomSearch = false
        try {
            val sharedContext = context.getApplicationContext().createPackageContext(
                OPLUS_BOTTOM_SEARCH_APPLICATION_NAME,
                Context.CONTEXT_IGNORE_SECURITY
            )
            val metaData = sharedContext.getPackageManager()
                .getApplicationInfo(
                    OPLUS_BOTTOM_SEARCH_APPLICATION_NAME,
                    PackageManager.GET_META_DATA
                ).metaData
            supportBottomSearch = metaData?.getBoolean(OPLUS_SUPPORT_BOTTOM_SEARCH) ?: false
            // On RLM devices support also needs the new-style value to equal 2. Example: the
            // support flag true with the version int 1 gives false. A null bundle compares null
            // with 2 and gives false.
            if (FeatureOption.isRLMDevice()) {
                mBrowserSupportNewStyle =
                    metaData?.getInt(KEY_BROWSER_SUPPORT_BOTTOM_DOCK_NEW_STYLE) == BROWSER_SUPPORT_BOTTOM_DOCK_NEW_STYLE
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        getUnifiedTag(),
                        "readSupportBottomSearchFromBrowser: bottom search support new style->$mBrowserSupportNewStyle"
                    )
                }

                supportBottomSearch = supportBottomSearch && mBrowserSupportNewStyle
            }
        } catch (ex: PackageManager.NameNotFoundException) {
            LogUtils.e(getUnifiedTag(), "createPackageContext error $ex", null)
        }

        // The cache is written after every attempt, so a failed lookup caches 0 until the next
        // read.
        mBrowserSupportBottomSearch = if (supportBottomSearch) 1 else 0

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(getUnifiedTag(), "readSupportBottomSearchFromBrowser: mBrowserSupportBottomSearch: $supportBottomSearch")
        }

        return supportBottomSearch
    }

    // Slides workspace, hotseat, indicator and search box into their new places, then applies the final layout.
    private fun launcherElementMoveAnimWhenOta(launcher: Launcher) {
        val deviceProfile = launcher.deviceProfile
        val workspaceParam = deviceProfile.mWorkspaceParam
        val mIndicatorMarginBottomPxWithBottomSearchBox = pageIndicatorMarginBottomWithBottomSearchBox(launcher)
        var mWorkspacePaddingBottom: Int
        val hotseatBottomMargin: Int
        var mHotseatPaddingBottom: Int
        var mBottomSearchBoxViewPaddingBottom: Int
        var mBottomSearchBoxViewPaddingBottomWithBottomSearchBox: Int
        // With a navigation bar the hotseat's final margin is box height plus nav height, and the
        // box itself does not slide. Without one the hotseat margin is box height plus box bottom
        // margin, and the box slides up by that bottom margin.
        if (DisplayController.hasNavigationBar()) {
            mWorkspacePaddingBottom = workspaceParam.mWorkspacePaddingBottomWithNaviBarAdjustment
            hotseatBottomMargin =
                BottomSearchManager.getBottomSearchHeight(launcher.applicationContext) + ScreenInfo.getActuallyNavHeight(
                    launcher.applicationContext
                )
            mBottomSearchBoxViewPaddingBottom = 0
            val hotseatLayoutParams: MarginLayoutParams? = launcher.hotseat.layoutParams as? MarginLayoutParams
            // Translation distance is the target margin minus the current one, so the slide ends
            // where the new margin will put the hotseat.
            mHotseatPaddingBottom = hotseatBottomMargin - (hotseatLayoutParams?.bottomMargin ?: 0)
            mBottomSearchBoxViewPaddingBottomWithBottomSearchBox =
                ScreenInfo.getActuallyNavHeight(launcher.applicationContext)
        } else {
            mWorkspacePaddingBottom = workspaceParam.mWorkspacePaddingBottomAdjustment
            mBottomSearchBoxViewPaddingBottom = launcher.resources.getDimensionPixelSize(R.dimen.bottom_search_box_view_height)
            hotseatBottomMargin = mBottomSearchBoxViewPaddingBottom + launcher.resources.getDimensionPixelSize(
                R.dimen.bottom_search_box_view_bottom_margin
            )
            val hotseatLayoutParams: MarginLayoutParams? = launcher.hotseat.layoutParams as? MarginLayoutParams
            mHotseatPaddingBottom = hotseatBottomMargin - (hotseatLayoutParams?.bottomMargin ?: 0)
            // Half the height change is added because the hotseat grows to its with-search-box
            // height. Example: box 100, box margin 20, current margin 30, heights 200 vs 160 give
            // margin 120, then 90 plus 20, so it slides up 110.
            val hotseatHeightDiff = (launcher.resources.getDimensionPixelSize(R.dimen.hotseat_height_has_bottom_search_box) -
                    launcher.hotseat.height) / 2
            mHotseatPaddingBottom += hotseatHeightDiff
            mBottomSearchBoxViewPaddingBottomWithBottomSearchBox = launcher.resources.getDimensionPixelSize(R.dimen.bottom_search_box_view_bottom_margin)
            mBottomSearchBoxViewPaddingBottom = launcher.resources.getDimensionPixelSize(R.dimen.bottom_search_box_view_bottom_margin)
        }
        var deltaMargin: Int
        val mWorkspacePageIndicator = launcher.workspace.pageIndicator
        val pageIndicatorLayoutParams: MarginLayoutParams? = mWorkspacePageIndicator.layoutParams as? MarginLayoutParams
        // The indicator moves by its target margin minus its current bottom margin; a non-margin
        // layout params counts as 0.
        deltaMargin = mIndicatorMarginBottomPxWithBottomSearchBox - (pageIndicatorLayoutParams?.bottomMargin ?: 0)
        // All five animators share one interpolator, the 400 ms duration and a start value of 0,
        // so each view starts from where it is laid out now.
        val moveAnim = AnimatorSet()
        moveAnim.setInterpolator(mMoveEaseInterpolator)
        moveAnim.setDuration(LAUNCHER_ELEMENT_MOVE_DURATION_WITH_BOTTOM_SEARCH_BOX_WHEN_OTA)

        moveAnim.playTogether(
            ObjectAnimator.ofFloat(
                launcher.workspace,
                LauncherAnimUtils.VIEW_TRANSLATE_Y,
                0f,
                -mWorkspacePaddingBottom.toFloat()
            ),
            ObjectAnimator.ofFloat(
                launcher.hotseat,
                LauncherAnimUtils.VIEW_TRANSLATE_Y,
                0f,
                -mHotseatPaddingBottom.toFloat()
            ),
            ObjectAnimator.ofFloat(
                launcher.workspace.pageIndicator,
                LauncherAnimUtils.VIEW_TRANSLATE_Y,
                0f,
                -deltaMargin.toFloat()
            ),
            ObjectAnimator.ofFloat(
                getBottomView(),
                LauncherAnimUtils.VIEW_TRANSLATE_Y,
                0f,
                -mBottomSearchBoxViewPaddingBottom.toFloat()
            ),
            ObjectAnimator.ofFloat(
                getBottomView(),
                LauncherAnimUtils.VIEW_ALPHA,
                0F, 1F
            )
        )
        // On end, every translation is reset to 0 and the same offsets are applied as padding and
        // margins, so views stay in place without translation.
        moveAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                launcher.workspace.setTranslationY(0f)
                launcher.hotseat.setTranslationY(0f)
                getBottomView()?.setTranslationY(0f)
                launcher.workspace.pageIndicator.setTranslationY(0f)
                val padding = launcher.deviceProfile.workspace().getPadding()
                var paddingBottom = padding.bottom
                var paddingTop = padding.top
                // The workspace padding changes only while a box view exists: top shrinks and
                // bottom grows by the same adjustment, keeping the total padding unchanged.
                if (BottomSearchManager.hasOplusBottomSearchBoxView(launcher)) {
                    var paddingBottomDiff: Int
                    if (DisplayController.hasNavigationBar()) {
                        paddingBottomDiff =
                            launcher.deviceProfile.mWorkspaceParam.mWorkspacePaddingBottomWithNaviBarAdjustment
                    } else {
                        paddingBottomDiff =
                            launcher.deviceProfile.mWorkspaceParam.mWorkspacePaddingBottomAdjustment
                    }

                    paddingTop = padding.top - paddingBottomDiff
                    paddingBottom += paddingBottomDiff
                }

                launcher.workspace.setPadding(
                    padding.left, paddingTop,
                    padding.right, paddingBottom
                )

                val hotseatLayoutParams = launcher.hotseat.layoutParams as MarginLayoutParams
                hotseatLayoutParams.bottomMargin = hotseatBottomMargin
                launcher.hotseat.layoutParams = hotseatLayoutParams
                val layoutParams = launcher.workspace.pageIndicator.layoutParams as MarginLayoutParams
                layoutParams.bottomMargin = mIndicatorMarginBottomPxWithBottomSearchBox
                launcher.workspace.pageIndicator.layoutParams = layoutParams

                val bottomViewLayoutParams = getBottomView()?.layoutParams
                if (bottomViewLayoutParams != null) {
                    (bottomViewLayoutParams as MarginLayoutParams).bottomMargin =
                        mBottomSearchBoxViewPaddingBottomWithBottomSearchBox
                    BottomSearchManager.getBottomView()?.layoutParams = bottomViewLayoutParams
                    BottomSearchManager.getBottomView()?.setAlpha(1F)
                }

                // Listeners are removed so this end callback cannot run again for this
                // AnimatorSet.
                moveAnim.removeAllListeners()
                launcher.workspace.clearAnimation()
                launcher.hotseat.clearAnimation()
                getBottomView()?.clearAnimation()
                launcher.workspace.pageIndicator.clearAnimation()
            }
        })
        moveAnim.start()
    }

    /**
     * A non-zero configured indicator margin is used as is. Otherwise it is half of nav-bar
     * padding plus offset, large-display offset, hotseat bar height and hotseat margin, minus
     * indicator height. Example: 40+60+0+200+20-20 = 300, halved to 150. Integer division drops
     * odd halves.
     */
    private fun pageIndicatorMarginBottomWithBottomSearchBox(launcher: Launcher): Int {
        val deviceProfile = launcher.deviceProfile
        var hotseatBarHeight = launcher.deviceProfile.hotseat().hotseatBarSizePx
        val bottomOffset: Int
        // Without a navigation bar the taller hotseat height used with the bottom box replaces the
        // plain bar height.
        if (DisplayController.hasNavigationBar()) {
            bottomOffset = deviceProfile.mWorkspaceParam.mWorkspacePaddingBottomWithNaviBarAdjustment
        } else {
            bottomOffset = deviceProfile.mWorkspaceParam.mWorkspacePaddingBottomAdjustment
            hotseatBarHeight = launcher.deviceProfile.hotseat().mHotseatHeightWithBottomSearch
        }
        val indicatorMarginBottom = if (deviceProfile.indicator().mIndicatorMarginBottomPx == 0) {
            (deviceProfile.workspace().getPaddingBottomWithNavBar() +
                    (bottomOffset +
                            (if (ScreenUtils.hasLargeDisplayFeatures()) deviceProfile.indicator().getMarginBottomOffSetYDp() else 0) +
                            hotseatBarHeight
                            ) + deviceProfile.hotseat().getMarginBottom() -
                    deviceProfile.indicator().workspacePageIndicatorHeight) / 2
        } else {
            deviceProfile.indicator().mIndicatorMarginBottomPx
        }
        return indicatorMarginBottom
    }

    /**
     * All three keys share one observer, so a change to any of them runs the same refresh and
     * add-or-delete path.
     */
    private fun doRegisterContentObserver(launcher: Launcher) {
        registerContentObserver("dock_bottom_setting_search_is_enable", launcher)
        registerContentObserver("dock_bottom_setting_widget_style", launcher)
        registerContentObserver("indicator_entry_support_breeno", launcher)
    }

    /**
     * The launcher is held weakly so the long-lived observer does not keep it alive. Handler()
     * with no looper argument binds to the calling thread's Looper and throws on a thread without
     * one.
     */
    private fun registerContentObserver(key: String, launcher: Launcher) {
        val wr = WeakReference(launcher)
        if (mBottomSearchBoxContainerViewObserver == null) {
            mBottomSearchBoxContainerViewObserver = object : ContentObserver(Handler()) {
                // The observer is built once, so the key it logs and tests is the one from the
                // creating call. Through doRegisterContentObserver that is the search-enable key,
                // so applyLayoutCompat runs on every change.
                override fun onChange(selfChange: Boolean) {
                    super.onChange(selfChange)
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(getUnifiedTag(), "onChange: $selfChange key: $key")
                    }
                    // If the launcher has been collected, the change is ignored.
                    val weakLauncher = wr.get() ?: return
                    BottomSearchUtils.refreshSearchSwitchAndStyleCache(weakLauncher)
                    if ("dock_bottom_setting_search_is_enable" == key) {
                        BottomSearchCompat.applyLayoutCompat(weakLauncher)
                    }

                    BottomSearchManager.oplusAddOrDeleteBottomWidget(weakLauncher, false)
                }
            }
        }

        // Each call adds one more URI to the same observer, watching descendant URIs too.
        val contentObserver = mBottomSearchBoxContainerViewObserver ?: return
        val applicationContext = wr.get()?.applicationContext ?: return
        val contentResolver = applicationContext.contentResolver ?: return
        contentResolver.asyncRegisterContentObserverPurely(
            AppSettings.System.getUriFor(key),
            true,
            contentObserver
        )
    }

    /**
     * Unregistration is asynchronous, but the field is cleared at once so a later registration
     * creates a new observer.
     */
    private fun unregisterContentObserver(launcher: Launcher) {
        if (mBottomSearchBoxContainerViewObserver != null) {
            launcher.applicationContext.contentResolver.asyncUnregisterObserverPurely(
                mBottomSearchBoxContainerViewObserver!!
            )
            mBottomSearchBoxContainerViewObserver = null
        }
    }

    /**
     * Export builds always skip. RLM devices skip unless rlmFeatureSupport passes. Others need the
     * box enabled and a listed series. Browser support and memory are not checked here.
     */
    private fun interruptAddOrDeleteBottomWidget(): Boolean {
        if (FeatureOption.isExp) {
            return true
        }
        if (FeatureOption.isRLMDevice) {
            return !rlmFeatureSupport()
        }
        return if (!AppFeatureUtils.isBottomSearchBoxEnable()) {
            true
        } else {
            !isSupportSeries()
        }
    }

    /**
     * The null check runs on the calling thread before the posted task, so it only skips when an
     * earlier registration has already created the observer.
     */
    private fun registerContentObserverIfNeeded(launcher: Launcher, mUiExecutor: Executor) {
        if (mBottomSearchBoxContainerViewObserver != null) return
        mUiExecutor.execute {
            doRegisterContentObserver(launcher)
        }
    }

    companion object {
        /**
         * System property whose value isSupportSeries compares against the four series strings
         * below.
         */
        private const val PRODUCT_SERIES = "ro.oplus.product.series"
        private const val PRODUCT_MODEL_A = "A"
        private const val PRODUCT_MODEL_A_SERIES = "A_series"
        private const val PRODUCT_MODEL_K = "K"
        private const val PRODUCT_MODEL_K_SERIES = "K_series"

        /**
         * Minimum total memory in gigabytes that oplusFeatureSupport requires outside RLM devices.
         */
        private const val MIN_MEMORY_THRESHOLD_GB = 8

        private const val KEY_BROWSER_SUPPORT_BOTTOM_DOCK_NEW_STYLE =
            "browser_support_bottom_dock_and_style6_widget_version"
        /**
         * Value the browser metadata must carry under the new-style key for RLM support.
         */
        private const val BROWSER_SUPPORT_BOTTOM_DOCK_NEW_STYLE = 2

        private const val OPLUS_BOTTOM_SEARCH_APPLICATION_NAME: String = "com.heytap.browser"
        private const val OPLUS_BOTTOM_SEARCH_PROVIDER_CLASS_NAME: String = "com.android.browser.widget.BottomDockWidgetProvider"
        private const val OPLUS_SUPPORT_BOTTOM_SEARCH = "browser_support_dock_bottom_search_box"
        private const val LAUNCHER_COMMON_PREFS_KEY_OF_IS_SHOW_BOTTOM_SEARCH_BOX = "is_show_bottom_search_box"

        /**
         * Read from the app's system settings; when it equals ADD_FROM_OTA the add counts as
         * OTA-sourced.
         */
        private const val ADD_SOURCE = "dock_widget_switch_open_source"
        /**
         * Secure setting set to 1 after the OTA animation runs; 0 when absent.
         */
        private const val ADD_OTA_SOURCE_DONE = "dock_widget_add_from_ota_done"
        private const val ADD_FROM_OTA = "from_ota_window"

        private const val LAUNCHER_ELEMENT_MOVE_DURATION_WITH_BOTTOM_SEARCH_BOX_WHEN_OTA = 400L

        /**
         * Returns null when the setting is unset, which makes isAddFromOTA false.
         */
        @JvmStatic
        fun getBottomSearchWidgetSource(context: Context): String? {
            return AppSettings.System.getString(
                context.getContentResolver(),
                ADD_SOURCE
            )
        }

        /**
         * Builds a new ComponentName on every read, matching what isBottomSearchWidget accepts.
         */
        @JvmStatic
        val widgetComponentName: ComponentName
            get() = ComponentName(
                OPLUS_BOTTOM_SEARCH_APPLICATION_NAME,
                OPLUS_BOTTOM_SEARCH_PROVIDER_CLASS_NAME
            )

        fun isAddFromOTA(launcher: Launcher): Boolean {
            return ADD_FROM_OTA == getBottomSearchWidgetSource(launcher)
        }

        /**
         * Requires an exact match with one of four values; an unset property never matches, so it
         * returns false.
         */
        fun isSupportSeries(): Boolean {
            val productSeries = SystemProperties.get(PRODUCT_SERIES)
            return TextUtils.equals(productSeries, PRODUCT_MODEL_A) || TextUtils.equals(
                productSeries,
                PRODUCT_MODEL_K
            ) ||
                    TextUtils.equals(productSeries, PRODUCT_MODEL_A_SERIES) || TextUtils.equals(
                productSeries,
                PRODUCT_MODEL_K_SERIES
            )
        }
    }
}
