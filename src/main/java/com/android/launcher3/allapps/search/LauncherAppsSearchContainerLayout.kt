/*
 * Keeps the all-apps search bar and the color filter buttons beside it in step: it hooks the
 * filter's expand and collapse callbacks, sizes the search box and filter from the screen width,
 * and runs spring animations that trade width and opacity between the two. Taps on the bar go to
 * branch search, to global search, or into in-place search mode, where
 * tryControlWindowInsetsAnimation shows or hides the IME. It does that either by taking control of
 * the IME insets animation or by a plain show or hide call. Each filter animation is a
 * ResizeSpringAnimationSet built fresh for that run, and the two running flags decide whether a
 * request is ignored, reversed or started new. On large screens below animation level A, a single
 * 0..2 progress value replaces the width and alpha springs with a cross-fade. resetColorFilter
 * must succeed once, first from onLayout, before the width fields and base springs exist.
 */
package com.android.launcher3.allapps.search

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Insets
import android.os.CancellationSignal
import android.os.Process
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.FloatValueHolder

import com.android.common.config.FeatureOption
import com.android.common.multiapp.MultiAppManager
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.ScreenUtils
import com.android.common.util.StartActivityCookieHelper
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.allapps.ActivityAllAppsContainerView
import com.android.launcher3.allapps.AllAppsAvoidUpdateDuringAnimUtil
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView
import com.android.launcher3.allapps.branch.BranchManager
import com.android.launcher3.allapps.branch.BranchSearchHelper
import com.android.launcher3.allapps.colorfilter.OplusColorFilterContainerView
import com.android.launcher3.allapps.colorfilter.OplusColorFilterPagedView
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.search.SearchAlgorithm
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.launcher3.views.ActivityContext
import com.android.statistics.ButtonGesturesStatisticsManager
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.garberex.appcompat.tips.def.COUIDefaultTopTips
import com.oplus.anim.EffectiveAnimationView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil

/**
 * Layout for the search box in AllApps, which includes the ColorFilter buttons
 */
class LauncherAppsSearchContainerLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LauncherTaskbarAppsSearchContainerLayout<Launcher>(context, attrs, defStyleAttr) {

    /**
     * Last orientation seen by onConfigurationChanged, compared with the new one so the IME
     * restore runs only on a real rotation. It is overwritten with every new value, UNDEFINED
     * included.
     */
    private var lastConfigurationOrientation = context.resources.configuration.orientation
    /**
     * Set when a search-bar tap reaches onSearchBarClickInternal, and cleared again by each IME
     * start callback passed to tryControlWindowInsetsAnimation and by resetAnimationParam.
     */
    private var isSearchBarClick = false
    /**
     * Holds only the market-tips popup from showBranchSearchMarketTips, so closeTipsWindow can
     * dismiss it. The guide popup from showBranchSearchGuide is not kept here.
     */
    private var tipsWindow: PopupWindow? = null
    /**
     * Together with startGlobalSearchTimeStamp, this makes onInterceptTouchEvent consume every
     * touch for BLOCK_EVENT_WHEN_START_GLOBAL_SEARCH_TIMEOUT ms after a global or branch search
     * was launched from a tap in that method.
     */
    private var clickEventStartingGlobalSearch = false
    /**
     * Wall-clock millis of that launch, 0 when none is pending. Example: a launch at 10 000 means
     * a touch at 10 300 is consumed, while a touch at 10 600 clears both fields and is handled
     * normally.
     */
    private var startGlobalSearchTimeStamp: Long = 0
    /**
     * Kept so onDetachedFromWindow removes the same listener instance that onAttachedToWindow
     * added to the decor view's insets controller.
     */
    private var insetsChangedListener: WindowInsetsController.OnControllableInsetsChangedListener? = null
    /**
     * True while the window lists the IME type in its controllable insets mask.
     * tryControlWindowInsetsAnimation takes direct control of the IME animation only when this is
     * true; otherwise it falls back to plain show or hide.
     */
    private var imeControllable = false
    /**
     * Listener for the IME animation currently controlled through controlWindowInsetsAnimation. It
     * is reset to null when a hide skips control. While its hide is running, new search-bar taps
     * are ignored and finishHideImeAnimation may cancel it.
     */
    private var animationControlListener: AllAppsWindowInsetsAnimationControlListener? = null
    /**
     * Cancels the controlled IME animation. A new signal is created for each control request, and
     * cancelling it ends control early; finishHideImeAnimation and the immediate-hide path both
     * cancel it and then drop it.
     */
    @JvmField var cancellationSignal: CancellationSignal? = null

    /**
     * Springs used by showSearchBarForGlobalSearch to fade the bar and filter back in from 0. Each
     * is created on first use and then reused, and a new request is dropped while any of them is
     * running.
     */
    private var searchAlphaAnimForGlobalSearch: COUISpringAnimation? = null
    private var searchBlurAnimForGlobalSearch: COUISpringAnimation? = null
    private var colorFilterAlphaAnimForGlobalSearch: COUISpringAnimation? = null
    private var colorFilterBlurAnimForGlobalSearch: COUISpringAnimation? = null

    // Animations used when entering or leaving search mode
    private var colorFilterViewAlphaWithSearchModeAnim: COUISpringAnimation? = null
    /**
     * Blur counterpart of the alpha spring above. It gets exactly the same start and end values
     * and exists only at level A-plus with material blur switched on.
     */
    private var colorFilterViewBgBlurWithSearchModeAnim: COUISpringAnimation? = null
    /**
     * Slides the filter by getColorFilterEndTranslationX when search mode starts and back to 0
     * when it ends.
     */
    private var colorFilterViewTranslationXAnim: COUISpringAnimation? = null
    /**
     * Animates the search box width in pixels between the full screen width and the expanded
     * color-mode width. A value that truncates to 0 is never applied.
     */
    private var searchBoxWidthWithSearchModeAnim: COUISpringAnimation? = null

    /**
     * Single spring that drives lowEndLargeScreenProgress on low-end large screens in place of
     * separate width and alpha springs. It is replaced on every expand, collapse or reverse and
     * dropped by cancelAllColorFilterAnimations.
     */
    private var lowEndLargeScreenProgressAnim: COUISpringAnimation? = null
    /**
     * Cross-fade progress in 0..2. 2 is the resting collapsed filter (main button shown, wide
     * search box), 0 is the expanded filter (sub buttons shown, narrow box), and 1 is the fully
     * transparent midpoint.
     */
    private var lowEndLargeScreenProgress = LOW_END_LARGE_SCREEN_PROGRESS_MAX
    /**
     * True while the progress is treated as the upper half. It flips only after the progress
     * passes 1 by the hysteresis margin, so small swings around 1 do not toggle the layout back
     * and forth.
     */
    private var lowEndLargeScreenIsPhase1 = true
    /**
     * Incremented whenever the progress spring is replaced or cancelled.
     */
    private var lowEndLargeScreenToken = 0
    /**
     * Set when an expand that enters color mode starts. Cleared when that expand ends or is
     * cancelled, or when cancelAllColorFilterAnimations tears down a running expand. Read through
     * isEnteringColorMode.
     */
    private var enteringColorMode = false
    /**
     * Whether the search box currently has the collapsed color-mode width. It is tracked apart
     * from lowEndLargeScreenIsPhase1 because the width is swapped only while the views are nearly
     * transparent.
     */
    private var lowEndLargeScreenWidthIsCollapsed = false

    /**
     * End point of a reverse run on low-end large screens: 0 when reversing into expand, 2 when
     * reversing into collapse. A null value falls back to 2, and the field is cleared whenever all
     * filter animations are cancelled.
     */
    var lowEndLargeScreenReverseTarget: Float? = null
    /**
     * Request to clear the sub-button selection when a collapse finishes normally.
     * handleCollapseAnimEnd consumes it, and it is also cleared when an expand starts or when
     * animations are cancelled.
     */
    var mNeedResetSubButtonsAfterCollapseAnim = false

    /**
     * One-shot listener registered when an expand ended while other tracked animations were still
     * running. When they finish, it refreshes the color pages if color mode is still on and the
     * pages are not yet updated, then unregisters itself.
     */
    private val updateColorPages = object : AllAppsAvoidUpdateDuringAnimUtil.AsyncTraceListener {
        override fun notifyAnimationStart(type: TracePrintUtil.Type) {}

        override fun notifyAnimationEnd(type: TracePrintUtil.Type) {
            val appsView = mAppsView
            val view = appsView as? OplusLauncherAllAppsContainerView
            if (view != null) {
                val colorFilterPagedView: OplusColorFilterPagedView? = view.mColorFilterPagedView
                if (colorFilterPagedView != null && appsView.hasEnterColorMode()) {
                    if (!colorFilterPagedView.isAppsUpdatedCompleted) {
                        colorFilterPagedView.onAppsUpdated()
                    }
                }
            }
            // Unregistering here makes the refresh happen at most once per registration.
            AllAppsAvoidUpdateDuringAnimUtil.unregisterAsyncTraceListenerForAnims(2, this)
        }
    }
    /**
     * Chosen again at the start of each filter animation by shouldUseSimplifiedColorFilterAnim and
     * pushed to the container's anim manager. When true, the search box alpha and blur springs are
     * left out of the expand, collapse and reverse sets.
     */
    private var mUseSimplifiedColorFilterAnim = false
    /**
     * Lets a caller suppress the page refresh at the end of a color-mode expand.
     * handleColorFilterExpandStart clears it before each run, so it must be set while the expand
     * is running. The end callback consumes it by resetting it.
     */
    private var mShouldSkipColorPagedViewUpdate = false

    /**
     * Adapter that lets a spring animate lowEndLargeScreenProgress. Reads return the field, and
     * every write goes through applyLowEndLargeScreenProgress, which clamps the value and updates
     * widths and alphas.
     */
    private val lowEndLargeScreenProgressProperty =
        object : FloatPropertyCompat<LauncherAppsSearchContainerLayout>("lowEndLargeScreenProgress") {
            override fun getValue(layout: LauncherAppsSearchContainerLayout): Float {
                return lowEndLargeScreenProgress
            }

            override fun setValue(layout: LauncherAppsSearchContainerLayout, value: Float) {
                applyLowEndLargeScreenProgress(value)
            }
        }

    companion object {
        const val TAG = "LauncherAppsSearchContainerLayout"

        // Prepare for global search animation
        private const val ANIMATE_FOR_GLOBAL_SEARCH_EXIT_RESPONSE: Float = 0.3f
        /**
         * Zero bounce gives the global-search fade-in a spring that does not overshoot its target.
         */
        private const val ANIMATE_FOR_GLOBAL_SEARCH_EXIT_BOUNCE: Float = 0.0f
        /**
         * Time in milliseconds during which touches are consumed after a search was launched from
         * a tap.
         */
        const val BLOCK_EVENT_WHEN_START_GLOBAL_SEARCH_TIMEOUT: Long = 500

        /**
         * Spring response for the filter's alpha and blur when search mode starts or ends. The
         * translation spring uses the separate value below.
         */
        const val COLOR_FILTER_ALPHA_RESPONSE = 0.3f
        const val COLOR_FILTER_TRANSLATION_X_RESPONSE = 0.45f

        /**
         * Minimum visible change for springs whose values lie in 0..1 or in the 0..2 progress
         * range, so they settle once each step is below a thousandth.
         */
        const val MIN_VISIBLE_CHANGE: Float = 0.001f
        /**
         * The low-end progress runs from 0 to 2 with the switch point at 1: 2 means collapsed and
         * 0 means expanded. The views fade out towards 1 and fade back in after passing it.
         */
        private const val LOW_END_LARGE_SCREEN_PROGRESS_MIN = 0.0f
        private const val LOW_END_LARGE_SCREEN_PROGRESS_SWITCH = 1.0f
        private const val LOW_END_LARGE_SCREEN_PROGRESS_MAX = 2.0f
        /**
         * Expand (progress moving down) uses this response; collapse (progress moving up) uses the
         * next one.
         */
        private const val LOW_END_LARGE_SCREEN_PROGRESS_EXPAND_RESPONSE = 0.6f
        private const val LOW_END_LARGE_SCREEN_PROGRESS_COLLAPSE_RESPONSE = 0.5f
        private const val LOW_END_LARGE_SCREEN_PROGRESS_BOUNCE = 0.0f
        /**
         * Progress must pass 1 by this margin, to 0.95 or below or to 1.05 or above, before the
         * phase flips.
         */
        private const val LOW_END_LARGE_SCREEN_SWITCH_HYSTERESIS = 0.05f
        /**
         * The search box width is swapped only once the cross-fade alpha is at or below this
         * value, so the jump in width happens while the views are almost invisible.
         */
        private const val LOW_END_LARGE_SCREEN_WIDTH_SWITCH_ALPHA_THRESHOLD = 0.12f

        /**
         * Responses and bounces for the 0..1 width progress. The collapse spring bounces slightly
         * at 0.2, while the expand spring does not bounce.
         */
        const val SEARCH_BOX_WIDTH_EXPAND_RESPONSE: Float = 0.25f
        const val SEARCH_BOX_WIDTH_EXPAND_BOUNCE: Float = 0.0f
        const val SEARCH_BOX_WIDTH_COLLAPSE_RESPONSE: Float = 0.4f
        const val SEARCH_BOX_WIDTH_COLLAPSE_BOUNCE: Float = 0.2f
        /**
         * Response of the pixel width spring that runs when search mode starts or ends.
         */
        const val SEARCH_BOX_WIDTH_WITH_SEARCH_MODE_RESPONSE: Float = 0.45f
        const val SEARCH_BOX_ALPHA_EXPAND_RESPONSE: Float = 0.3f

        /**
         * Response of the search box fade-out while the filter expands, chosen by animation level.
         */
        const val SEARCH_BOX_ALPHA_COLLAPSE_RESPONSE_LOW_END: Float = 0.2f
        const val SEARCH_BOX_ALPHA_COLLAPSE_RESPONSE_HIGH_END: Float = 0.15f

        const val SEARCH_BOX_BLUR_EXPAND_RESPONSE: Float = 0.3f
        const val SEARCH_BOX_BLUR_COLLAPSE_RESPONSE: Float = 0.2f

        /**
         * Below this bar alpha, the width holder stops following the progress. Phones pin the
         * width to the collapsed size, and large screens leave it unchanged.
         */
        const val SEARCH_BOX_MIN_ALPHA = 0.1f
        /**
         * Collapsed search box width on phones, in dp; converted to pixels with Utilities.dpToPx.
         */
        const val SEARCH_BOX_COLLAPSED_WIDTH = 40.0f
    }

    /**
     * Kind of filter animation requested. Together with the two running flags it selects ignore,
     * reverse or normal handling.
     */
    enum class ColorFilterAnimType {
        EXPAND, COLLAPSE
    }

    /**
     * The bar counts as in edit state when the apps view has an active search results list.
     * Returns false before the apps view is attached.
     */
    override fun isInEditState(): Boolean {
        val view = mAppsView
        if (view == null) {
            return false
        }
        val isEdit = view.getActiveSearchRecyclerView() != null
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "isInEditState " + isEdit)
        }
        return isEdit
    }

    /**
     * When drawer search is supported and both the UI controller and its algorithm exist, wires
     * them together and returns that shared algorithm. In every other case the parent's algorithm
     * is used.
     */
    override fun getSearchAlgorithm(): SearchAlgorithm<BaseAllAppsAdapter.AdapterItem> {
        if (BranchManager.supportDrawerSearch()) {
            val branchUIController = BranchManager.mBranchUIController
            if (branchUIController != null) {
                branchUIController.mSearchUiManager = this
                val searchAlgorithm = BranchManager.mBranchSearchAlgorithm
                if (searchAlgorithm != null) {
                    searchAlgorithm.mBranchResponse = branchUIController.mBranchResponse
                    // The proxy is built from the algorithm's previous context before the next
                    // line replaces that context with the activity context.
                    searchAlgorithm.mSearchAlgorithmProxy = DefaultAppSearchAlgorithm(searchAlgorithm.mContext)
                    searchAlgorithm.mContext = mActivityContext
                    @Suppress("UNCHECKED_CAST")
                    return searchAlgorithm as SearchAlgorithm<BaseAllAppsAdapter.AdapterItem>
                }
            }
            return super.getSearchAlgorithm()
        }
        return super.getSearchAlgorithm()
    }

    /**
     * Adds the new views to the layout.
     */
    override fun onFinishInflate() {
        LogUtils.d(TAG, "onFinishInflate()")
        super.onFinishInflate()
        // Clearing the flag makes the next onLayout run initColorFilter, which sizes everything
        // once the view has real dimensions.
        mHasInitColorFilter = false
        setupColorFilter()
    }

    /**
     * Runs resetColorFilter with forced collapse until it succeeds once. It is called from every
     * onLayout, so later layouts do nothing. A false result (not in drawer mode, no container,
     * filter disabled) leaves the flag unset, and the next layout tries again.
     */
    fun initColorFilter() {
        if (!mHasInitColorFilter) {
            mHasInitColorFilter = resetColorFilter(true)
            LogUtils.d(TAG, "initColorFilter mHasInitColorFilter=" + mHasInitColorFilter)
        }
    }

    /**
     * Only drawer mode gets the animated search view. Its own input-method animation is switched
     * off, which leaves IME motion to the insets callback and tryControlWindowInsetsAnimation.
     */
    override fun inflateSearchViewAnimate(): Boolean {
        val inDrawerMode = LauncherModeManager.getInstance().isInDrawerMode()
        LogUtils.d(TAG, "inflateSearchViewAnimate: inDrawerMode: $inDrawerMode")
        if (inDrawerMode) {
            val ret = super.inflateSearchViewAnimate()
            mSearchViewAnimate.setInputMethodAnimationEnabled(false)
            return ret
        }
        return false
    }

    /**
     * Installs a TranslateInsetsAnimationCallback over the search adapter holder; it calls
     * onSearchViewAnimationEnd when an IME insets animation finishes. This needs the apps view set
     * by super.initializeSearch, so the call order must stay.
     */
    override fun initializeSearch(appsView: ActivityAllAppsContainerView<*>?) {
        super.initializeSearch(appsView)
        val launcher = mActivityContext as Launcher
        mInsetsCallback = TranslateInsetsAnimationCallback(
            launcher,
            this,
            mAppsView.searchAdapterHolder,
            { onSearchViewAnimationEnd() },
            1
        )
        setWindowInsetsAnimationCallback(mInsetsCallback)
    }

    /**
     * Does nothing outside drawer mode. Finds the container once and sets it up by feature
     * support. With support it hooks the button callbacks; without support the search box gets its
     * full width and init is marked done so initColorFilter stops retrying.
     */
    override fun setupColorFilter() {
        if (!LauncherModeManager.getInstance().isInDrawerMode()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "don't setupColorFilter, not in drawer mode.")
            }
            return
        }

        if (mColorFilterContainerView == null) {
            mColorFilterContainerView = findViewById(R.id.color_filter_container_view)
        }
        if (mColorFilterContainerView != null) {
            val isSupport = FeatureOption.isSupportColorFilter()
            mColorFilterContainerView.setup(isSupport)

            if (isSupport) {
                mColorFilterContainerView.setOnButtonStateChangeListener(
                    object : OplusColorFilterContainerView.OnMainButtonClickedListener {
                        override fun onCollapseStart(needExitColorMode: Boolean) {
                            handleColorFilterCollapseStart(needExitColorMode)
                        }

                        // Runs before an expand starts: closes the apps popup, cancels folder
                        // animations, leaves search if a result list is active, and then starts
                        // the expand. enteringColorMode is set first, so isEnteringColorMode is
                        // already true during these steps.
                        override fun onExpandStart(needEnterColorMode: Boolean) {
                            var appsView: OplusLauncherAllAppsContainerView? = null
                            if (mAppsView is OplusLauncherAllAppsContainerView) {
                                appsView = mAppsView as OplusLauncherAllAppsContainerView
                            }
                            appsView?.dismissPopupWindow()
                            if (needEnterColorMode) {
                                enteringColorMode = true
                            }
                            var obtainInstance: OplusLauncherAllAppsContainerView? = null
                            if (mAppsView is OplusLauncherAllAppsContainerView) {
                                obtainInstance = mAppsView as OplusLauncherAllAppsContainerView
                            }
                            obtainInstance?.cancelFolderClosingAnimIfNeed()
                            var searchView: OplusLauncherAllAppsContainerView? = null
                            if (mAppsView is OplusLauncherAllAppsContainerView) {
                                searchView = mAppsView as OplusLauncherAllAppsContainerView
                            }
                            searchView?.cancelFolderSearchRelatedAnimAndResetToClosedState()
                            if (mActivityContext != null
                                && (mActivityContext as Launcher).appsView is OplusLauncherAllAppsContainerView
                            ) {
                                val appsContainerView = (mActivityContext as Launcher).appsView
                                // resetSearch hides the IME and animates the box back from search
                                // mode before the filter expand begins.
                                if ((appsContainerView as OplusLauncherAllAppsContainerView).getActiveSearchRecyclerView() != null) {
                                    resetSearch()
                                }
                            }
                            handleColorFilterExpandStart(needEnterColorMode)
                        }
                    }
                )
                mColorFilterContainerView.setOnSubButtonColorsUpdateListener(
                    object : OplusColorFilterContainerView.OnSubButtonColorsUpdateListener {
                        // Tells the container whether an expand or collapse is still in flight.
                        // handleColorFilterSubButtonColorsUpdate cancels such runs when the colors
                        // change.
                        override fun isExpandOrCollapseRunning(): Boolean {
                            return mIsColorFilterExpandAnimRunning || mIsColorFilterCollapseAnimRunning
                        }

                        override fun onSubButtonColorsUpdate() {
                            handleColorFilterSubButtonColorsUpdate()
                        }
                    }
                )
            } else {
                // Without color filter support, the box takes the whole screen width and init
                // counts as finished.
                if (mSearchViewAnimate is AllAppsSearchBar) {
                    (mSearchViewAnimate as AllAppsSearchBar).resetResponsivePadding()
                }
                resetSearchBoxToOriginalWidthInNonColorMode()
                mHasInitColorFilter = true
            }
        }
    }

    /**
     * Picks the horizontal inset by device class (tablet, unfolded foldable, other), zeroes the
     * container's start and end margins, and applies the inset as start and end padding instead.
     * updateColorFilterTotalWidth reads this value, so this must run first.
     */
    private fun updateColorFilterMarginEnd() {
        if (mColorFilterContainerView == null) {
            mColorFilterContainerView = findViewById<OplusColorFilterContainerView>(R.id.color_filter_container_view)
        }
        mCurColorFilterMarginHorizontal = when {
            AppFeatureUtils.isTablet() ->
                resources.getDimension(R.dimen.color_filter_container_view_margin_horizontal_large_screen)
            
            ScreenUtils.isFoldScreenExpanded() ->
                resources.getDimension(R.dimen.color_filter_container_view_margin_horizontal_middle_screen)
            else ->
                resources.getDimension(R.dimen.color_filter_container_view_margin_horizontal_normal_screen)
        }
        (mColorFilterContainerView.layoutParams as FrameLayout.LayoutParams).apply {
            marginEnd = 0
            marginStart = 0
            mColorFilterContainerView.layoutParams = this
        }
        mColorFilterContainerView.setPaddingRelative(
            mCurColorFilterMarginHorizontal.toInt(),
            mColorFilterContainerView.paddingTop,
            mCurColorFilterMarginHorizontal.toInt(),
            mColorFilterContainerView.paddingBottom
        )
        LogUtils.d(TAG, "updateColorFilterMarginEnd(): $mCurColorFilterMarginHorizontal")
    }

    /**
     * Total filter width. On tablets and unfolded foldables it is half the space left after the
     * insets and gap, with a cap. Elsewhere it is the screen width minus both insets; for example,
     * a 1080 px screen with 24 px insets gives 1032.
     */
    private fun updateColorFilterTotalWidth() {
        mCurColorFilterTotalWidth = if (AppFeatureUtils.isTablet() || ScreenUtils.isFoldScreenExpanded()) {
            calColorFilterTotalWidthInMidAndLargeScreen()
        } else {
            (TaskbarUtils.getScreenWidth(mContext) - mCurColorFilterMarginHorizontal * 2).toFloat()
        }
        LogUtils.d(TAG, "updateColorFilterTotalWidth(): $mCurColorFilterTotalWidth")
        mColorFilterContainerView.setColorFilterTotalWidthAndInvalidate(mCurColorFilterTotalWidth)
    }

    /**
     * Derives the three search box widths used in color mode. Example: screen 1080,
     * colorFilterHeight 120, gap 24 and total filter width 1032 give original 1080, expanded 936
     * and collapsed 24. Any result below 0 becomes 0. This needs mCurColorFilterTotalWidth from
     * updateColorFilterTotalWidth.
     */
    private fun updateSearchBoxWidth() {
        LogUtils.d(TAG, "updateSearchBoxWidth()")
        val colorFilterHeight = mColorFilterContainerView.colorFilterHeight
        val colorFilterSearchBoxGapWidth = mColorFilterContainerView.colorFilterSearchBoxGapWidth
        val screenWidth = TaskbarUtils.getScreenWidth(mContext)
        mSearchBoxOrginalWidthInColorMode = screenWidth
        mSearchBoxExpandedWidthInColorMode =
            (screenWidth - colorFilterHeight - colorFilterSearchBoxGapWidth).coerceAtLeast(0)
        mSearchBoxCollapsedWidthInColorMode =
            (screenWidth - mCurColorFilterTotalWidth.toInt() - colorFilterSearchBoxGapWidth).coerceAtLeast(0)
    }

    /**
     * Handles a real rotation on a tablet while searching in all apps with the IME visible, and
     * only when FeatureOption.isExp is false. It hides the IME and posts a show, so the IME comes
     * back after the new configuration has been applied.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val newOrientation = newConfig.orientation
        val orientationChanged = newOrientation != Configuration.ORIENTATION_UNDEFINED &&
                newOrientation != lastConfigurationOrientation
        lastConfigurationOrientation = newOrientation
        if (orientationChanged
            && (mActivityContext as Launcher).isInState(LauncherState.ALL_APPS)
            && ScreenUtils.isTablet()
            && !FeatureOption.isExp
            && shouldRestoreImeAfterConfig()
        ) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onConfigurationChanged shouldRestoreImeAfterConfig")
            }
            val controller = windowInsetsController
            if (controller != null) {
                controller.hide(WindowInsets.Type.ime())
            }
            post { windowInsetsController?.show(WindowInsets.Type.ime()) }
        }
    }

    /**
     * True only when the apps view is in search mode, the bar is in edit state, and the root
     * insets report the IME as visible. Missing insets count as a hidden IME.
     */
    private fun shouldRestoreImeAfterConfig(): Boolean {
        val isSearchMode = mAppsView.hasEnterSearchMode()
        // Search state 1 is the edit state of the search bar
        val isSearchState = mSearchViewAnimate != null &&
                mSearchViewAnimate.getSearchState() == 1
        val insets = rootWindowInsets
        val imeVisible = insets != null && insets.isVisible(WindowInsets.Type.ime())
        return isSearchMode && isSearchState && imeVisible
    }

    /**
     * The query text is ignored. With focus requested and a search view present, this clears the
     * search and its results, drops focus from the edit text and resets the list data. Without
     * focus it does nothing.
     */
    override fun setQuery(query: String?, hasFocus: Boolean) {
        if (mSearchViewAnimate != null && hasFocus) {
            super.resetSearch()
            clearSearchResult()
            mSearchViewAnimate.getSearchEditText().clearFocus()
            SearchListUtils.resetSearchListData(mAppsView.searchAdapterHolder, mAppsView.searchAdapterHolderForAnimate)
        }
    }

    override fun closeTipsWindow() {
        if (tipsWindow != null && tipsWindow!!.isShowing) {
            tipsWindow?.dismiss()
        }
    }

    /**
     * Tracks whether the IME is in the controllable insets mask. The listener is registered on the
     * launcher window's decor view rather than on this view.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val listener = WindowInsetsController.OnControllableInsetsChangedListener { _, typeMask ->
            imeControllable = (WindowInsets.Type.ime() and typeMask) != 0
        }
        insetsChangedListener = listener
        val decorView = (mActivityContext as Launcher).window.decorView
        val controller = decorView.windowInsetsController
        if (controller != null) {
            controller.addOnControllableInsetsChangedListener(listener)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (insetsChangedListener != null) {
            val decorView = (mActivityContext as Launcher).window.decorView
            val controller = decorView.windowInsetsController
            if (controller != null) {
                controller.removeOnControllableInsetsChangedListener(insetsChangedListener!!)
            }
        }
    }

    fun setCancellationSignal(cancellationSignal: CancellationSignal?) {
        this.cancellationSignal = cancellationSignal
    }

    fun getCancellationSignal(): CancellationSignal? {
        return cancellationSignal
    }

    fun setShouldSkipColorPagedViewUpdate(shouldSkip: Boolean) {
        mShouldSkipColorPagedViewUpdate = shouldSkip
    }

    /**
     * Shows or hides the IME and runs the matching background animation along one of three paths:
     * IME already up on show, hide with no IME to animate, or an animated change. functionOnStart
     * runs before the IME changes in the last two paths and is not called in the first.
     * functionOnEnd goes to animateForSearch or to the control listener, or runs at once in the
     * plain fallback.
     */
    fun tryControlWindowInsetsAnimation(
        showIme: Boolean,
        needAnimateBackground: Boolean,
        functionOnStart: (() -> Unit)? = null,
        functionOnEnd: (() -> Unit)? = null
    ) {
        val insets = rootWindowInsets
        val isImeVisibleBeforeControl = insets != null && insets.isVisible(WindowInsets.Type.ime())
        val curState = (mActivityContext as Launcher).isInState(LauncherState.ALL_APPS)
        // There is no IME to animate only when it is not visible and the bottom inset last
        // recorded in AllAppsWindowInsetsAnimationControlListener.currentImeInsets is 0.
        val imeInsetNone = !isImeVisibleBeforeControl &&
                AllAppsWindowInsetsAnimationControlListener.currentImeInsets.bottom == 0

        // Show with the IME already up: show is issued again, pending insets state is cleared, and
        // search mode is entered directly, animating without the insets callback.
        if (showIme && isImeVisibleBeforeControl) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "tryControlWindowInsetsAnimation ime is already show")
            }
            val controller = windowInsetsController
            if (controller != null) {
                controller.show(WindowInsets.Type.ime())
            }
            resetAnimationParam()
            onEnterSearchMode()
            mAppsView.animateForSearch(showIme, functionOnEnd, null, false)
        } else if (!showIme && (imeInsetNone || !curState)) {
            // Hide with no IME to animate, or outside ALL_APPS: stops any controlled animation,
            // resets translationY to 0 and hides at once. The last animateForSearch argument is
            // true only outside ALL_APPS.
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "tryControlWindowInsetsAnimation ime = $isImeVisibleBeforeControl, state = $curState")
            }
            cancellationSignal?.cancel()
            cancellationSignal = null
            animationControlListener = null
            mInsetsCallback.cancelHistoryAnim()
            translationY = 0f
            // Hiding can throw here. The failure is only logged so that the rest of the cleanup
            // still runs.
            runCatching {
                val controller = windowInsetsController
                controller?.hide(WindowInsets.Type.ime())
            }.exceptionOrNull()?.let { e ->
                LogUtils.e(TAG, "hide insets fail $e")
            }
            mInsetsCallback?.removeCallbacks()
            mSearchView?.clearFocus()
            functionOnStart?.invoke()
            mAppsView.animateForSearch(showIme, functionOnEnd, mInsetsCallback, !curState)
        } else {
            // Animated change. The path depends on whether the window currently lets the app
            // control the IME.
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "controlWindowInsetsAnimation state = $curState, showIme = $showIme, imeControllable = $imeControllable")
            }
            // Controllable IME: the animation is handed to a new control listener with a fresh
            // cancellation signal, and -1 tells the platform the duration is not fixed in advance.
            // Before the request, the insets callback is marked through
            // setIsControlImeAnimationRunnable and its pending callbacks are removed.
            if (imeControllable) {
                animationControlListener = AllAppsWindowInsetsAnimationControlListener(
                    this, mAppsView, showIme, needAnimateBackground, functionOnEnd
                )
                functionOnStart?.invoke()
                mInsetsCallback.setIsControlImeAnimationRunnable()
                mInsetsCallback.removeCallbacks()
                cancellationSignal = CancellationSignal()

                val listener = animationControlListener
                if (listener != null) {
                    val decorView = (mActivityContext as Launcher).window.decorView
                    val controller = decorView.windowInsetsController
                    if (controller != null) {
                        controller.controlWindowInsetsAnimation(
                            WindowInsets.Type.ime(), -1L, null, cancellationSignal, listener
                        )
                    }
                }
            } else {
                // Not controllable: falls back to a plain show or hide. On hide, the background
                // can still be animated through the insets callback. functionOnEnd runs right
                // away, without waiting for the IME.
                functionOnStart?.invoke()
                mInsetsCallback.setIsControlImeAnimationRunnable()
                mInsetsCallback.removeCallbacks()
                if (showIme) {
                    val controller = windowInsetsController
                    controller?.show(WindowInsets.Type.ime())
                } else {
                    val controller = windowInsetsController
                    controller?.hide(WindowInsets.Type.ime())
                    if (needAnimateBackground) {
                        mAppsView.animateForSearch(showIme, null, mInsetsCallback, false)
                        mInsetsCallback.tryCancelShowImeAnim()
                    }
                    // Resetting the recorded insets to NONE lets the next hide take the no-IME
                    // path once the IME is gone.
                    AllAppsWindowInsetsAnimationControlListener.currentImeInsets = Insets.NONE
                }
                functionOnEnd?.invoke()
            }
        }
    }

    /**
     * Ends a controlled hide early by cancelling its signal. Does nothing when there is no
     * listener or it is not hiding.
     */
    fun finishHideImeAnimation() {
        if (animationControlListener != null && animationControlListener!!.isHideImeAnimationRunning()) {
            cancellationSignal?.cancel()
            cancellationSignal = null
        }
    }

    /**
     * Drops the pending page refresh that was registered at the end of an expand.
     */
    fun unregisterColorPagesAsyncTraceListener() {
        AllAppsAvoidUpdateDuringAnimUtil.unregisterAsyncTraceListenerForAnims(2, updateColorPages)
    }

    /**
     * Cancel hides the IME with a background animation. The parent cancel logic runs in the start
     * callback, and the result lists are reset only when the animation ends.
     */
    override fun onCancelButtonClick() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onCancelButtonClick")
        }
        tryControlWindowInsetsAnimation(
            false, true,
            {
                isSearchBarClick = false
                onSearchViewAnimationStart()
                super@LauncherAppsSearchContainerLayout.onCancelButtonClick()
            },
            {
                SearchListUtils.resetSearchListData(mAppsView.searchAdapterHolder, mAppsView.searchAdapterHolderForAnimate)
            }
        )
    }

    /**
     * In normal state a tap starts branch search, global search or in-place search, in that order
     * of preference. In edit state it goes straight to in-place search. With no search view, or in
     * any other state, the parent handles it.
     */
    override fun onSearchBarClick() {
        // Search state 0 is the normal state, 1 is the edit state
        if (mSearchViewAnimate != null && mSearchViewAnimate.getSearchState() == 0) {
            if (BranchSearchHelper.needStartBranchSearch(context.applicationContext) && mActivityContext != null) {
                BranchSearchHelper.startBranchSearch(context, mActivityContext as Launcher)
            } else if (LauncherSettingsUtils.isDrawerAppGlobalSearch(context) && FeatureOption.sGlobalSearchMateData) {
                startGlobSearch()
            } else {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onSearchBarClick normal state")
                }
                // Any asynchronous app-close transition is ended before search is entered.
                if (mActivityContext is BaseQuickstepLauncher) {
                    val launcher = mActivityContext as BaseQuickstepLauncher
                    if (launcher.getAppTransitionManager().isAppCloseAsyncAnimRunning()) {
                        launcher.getAppTransitionManager().endAppTransition(false, null)
                    }
                }
                onSearchBarClickInternal()
            }
        } else if (mSearchViewAnimate != null && mSearchViewAnimate.getSearchState() == 1) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onSearchBarClick edit state")
            }
            onSearchBarClickInternal()
        } else {
            super.onSearchBarClick()
        }
    }

    /**
     * Enters search mode on the first tap only, then shows the IME. The tap is ignored while a
     * controlled hide is running, so it cannot start a show in the middle of that hide.
     */
    private fun onSearchBarClickInternal() {
        if (animationControlListener?.isHideImeAnimationRunning() == true) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "hide ime animation running, return")
            }
            return
        }
        LauncherDmpManager.getInstance().doInit(context)
        isSearchBarClick = true
        // Search-mode setup runs only on entry: it stops search animations, slides the box and
        // filter, builds the search holder and places the results list relative to the bar. All of
        // this happens before the IME starts to move.
        if (!mAppsView.hasEnterSearchMode()) {
            (mAppsView as? OplusLauncherAllAppsContainerView)?.cancelSearchAnimations()
            animateSearchBoxAndColorFilterHorizontally(true)
            mAppsView.onEnterSearchMode()
            mAppsView.setupSearchHolder()
            SearchListUtils.updateSearchRecyclerViewTranslateY(
                this,
                mActivityContext as ActivityContext,
                mAppsView.searchAdapterHolder,
                mAppsView.searchAdapterHolderForAnimate
            )
        }
        tryControlWindowInsetsAnimation(
            true, true,
            {
                isSearchBarClick = false
                onSearchViewAnimationStart()
                onEnterSearchMode()
            }
        )
    }

    /**
     * Launches global search from the drawer. For a non-default user, the window's private flag is
     * added only if it is not already set. The item-info cookie is cleared and the all-apps
     * controller is told to intercept to normal before the launch.
     */
    private fun startGlobSearch() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "startGlobSearch")
        }
        // Add PRIVATE_FLAG_INTERCEPT_GLOBAL_DRAG_AND_DROP when not running as the default user.
        if (MultiAppManager.DEFAULT_USER_HANDLE != Process.myUserHandle()) {
            val launcher = Launcher.getLauncher(mContext)
            if (launcher != null) {
                val window = launcher.window
                if (window != null) {
                    if ((window.attributes.privateFlags and Int.MIN_VALUE) == 0) {
                        LogUtils.d(TAG, "not add PRIVATE_FLAG_INTERCEPT_GLOBAL_DRAG_AND_DROP")
                        window.addPrivateFlags(Int.MIN_VALUE)
                    }
                }
            }
        }
        StartActivityCookieHelper.mStartItemInfo = null
        (mActivityContext as Launcher).getAllAppsController().setInterceptToNormal(true)
        BranchSearchHelper.startGlobSearch(mContext)
        val appsView = (mActivityContext as Launcher).appsView
        (appsView as? OplusLauncherAllAppsContainerView)?.closSearchViewPop()
    }

    /**
     * Returning true consumes the touch for this layout. Touches are consumed when the view is
     * disabled, outside ALL_APPS, during the block window after a launch, on a search tap while a
     * filter animation runs (non-RLM devices only), and when the tap itself launches branch or
     * global search.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!this.isEnabled()) {
            return true
        }

        if (!(mActivityContext as Launcher).isInState(LauncherState.ALL_APPS)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onInterceptTouchEvent not in all apps state")
            }
            return true
        }

        if (clickEventStartingGlobalSearch) {
            if (System.currentTimeMillis() - startGlobalSearchTimeStamp < BLOCK_EVENT_WHEN_START_GLOBAL_SEARCH_TIMEOUT) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "starting global search, intercept this event")
                }
                return true
            }
        }
        // Once the window has passed, or when nothing is pending, the block state is cleared
        // before the event is classified.
        clickEventStartingGlobalSearch = false
        startGlobalSearchTimeStamp = 0

        // Branch-search tap: ACTION_UP in normal state when branch search is wanted, landing
        // inside the search view.
        val isSearchViewClickedInColorMode = shouldInterceptTouchEventToStartBranch(ev) && isEventInSearchView(ev)
        // Global-search tap: ACTION_UP inside the search view with drawer global search enabled.
        // Other actions never count as taps.
        val isEventInSearchView = if (ev.getAction() == MotionEvent.ACTION_UP) {
            LauncherSettingsUtils.isDrawerAppGlobalSearch(context) && FeatureOption.sGlobalSearchMateData &&
                    isEventInSearchView(ev)
        } else {
            false
        }
        val isColorFilterAnimRunning = mColorFilterContainerView != null &&
                mColorFilterContainerView.colorFilterEnabled &&
                (mIsColorFilterExpandAnimRunning || mIsColorFilterCollapseAnimRunning)
        val isRLMDevice = FeatureOption.isRLMDevice
        // While the filter is expanding or collapsing, a search tap is consumed without launching
        // anything, except on RLM devices.
        if (!isRLMDevice && isColorFilterAnimRunning && (isSearchViewClickedInColorMode || isEventInSearchView)) {
            return true
        }

        if (isSearchViewClickedInColorMode) {
            LogUtils.d(TAG, "startBranchSearch")
            if (mActivityContext != null) {
                BranchSearchHelper.startBranchSearch(context, mActivityContext as Launcher)
                clickEventStartingGlobalSearch = true
                startGlobalSearchTimeStamp = System.currentTimeMillis()
            }
            return true
        }

        // On RLM devices in edit state, the parent handles the event even when it would count as a
        // global-search tap.
        return if (isRLMDevice && mSearchViewAnimate != null && mSearchViewAnimate.getSearchState() == 1) {
            super.onInterceptTouchEvent(ev)
        } else if (isEventInSearchView) {
            startGlobSearch()
            clickEventStartingGlobalSearch = true
            startGlobalSearchTimeStamp = System.currentTimeMillis()
            true
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    /**
     * Also counts a search-view click statistic on every call. That includes each intercepted
     * event reaching this check, not only taps.
     */
    private fun shouldInterceptTouchEventToStartBranch(event: MotionEvent): Boolean {
        ButtonGesturesStatisticsManager.getInstance().statSearchViewClickCount()
        val isSearchBarClicked = event.getAction() == MotionEvent.ACTION_UP &&
                BranchSearchHelper.needStartBranchSearch(context.applicationContext) &&
                mSearchViewAnimate != null && mSearchViewAnimate.getSearchState() == 0
        return isSearchBarClicked
    }

    /**
     * When the filter is visible and the bar is an AllAppsSearchBar, the bar decides from the
     * event position. Otherwise every event counts as inside the search view.
     */
    private fun isEventInSearchView(ev: MotionEvent): Boolean {
        if (mColorFilterContainerView != null &&
            mColorFilterContainerView.visibility == View.VISIBLE &&
            mSearchViewAnimate is AllAppsSearchBar
        ) {
            return (mSearchViewAnimate as AllAppsSearchBar).isEventInSearchView(ev)
        }
        return true
    }

    /**
     * Layout is where initColorFilter first runs with real sizes. It is retried on every layout
     * until init succeeds.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        initColorFilter()
    }

    /**
     * Handles a tap on the results area. It is ignored without an active list or while an app
     * transition has not ended. Empty results leave search. With the IME up, only the IME is
     * hidden and search stays; otherwise search is left.
     */
    override fun onSearchRecyclerViewClick() {
        if (mAppsView.getActiveSearchRecyclerView() == null) {
            return
        }
        val launcher: BaseQuickstepLauncher? = mActivityContext as? com.android.launcher.Launcher
        if (launcher != null) {
            val appTransitionManager: QuickstepTransitionManager? = launcher.getAppTransitionManager()
            if (appTransitionManager != null && !appTransitionManager.checkAllTransitionEnded(null)) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "isAppTransitionAnimRunning")
                }
                return
            }
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onSearchRecyclerViewClick")
        }
        val searchResults = mAppsView.searchAdapterHolder?.appsListInHolder?.searchResults
        if (searchResults != null && searchResults.isEmpty()) {
            resetSearch()
            tryAddSearchBarAnimationPendingRunnable()
            return
        }
        val insets = rootWindowInsets
        if (insets != null && insets.isVisible(WindowInsets.Type.ime())) {
            tryControlWindowInsetsAnimation(
                false, false,
                {
                    isSearchBarClick = false
                    onSearchViewAnimationStart()
                }
            )
        } else {
            resetSearch()
            tryAddSearchBarAnimationPendingRunnable()
        }
    }

    /**
     * Scrolling the results only hides the IME, with no background animation, and search mode is
     * kept.
     */
    override fun onSearchRecyclerViewScroll() {
        if (mAppsView.getActiveSearchRecyclerView() == null) {
            return
        }
        val insets = rootWindowInsets
        if (insets != null && insets.isVisible(WindowInsets.Type.ime())) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onSearchRecyclerScroll")
            }
            tryControlWindowInsetsAnimation(
                false, false,
                {
                    isSearchBarClick = false
                    onSearchViewAnimationStart()
                }
            )
        }
    }

    /**
     * When the bar is still animating, a switch back to normal state is queued for later instead
     * of running now.
     */
    private fun tryAddSearchBarAnimationPendingRunnable() {
        if (mIsSearchBarChangeAnimating) {
            mSearchBarAnimationPendingRunnable = Runnable { changeStateToNormal() }
        }
    }

    /**
     * Closes the tips popup, then hides the IME with a background animation that runs the parent
     * reset in its start callback and resets list data at the end. Finally the box and filter
     * animate back from search mode.
     */
    override fun resetSearch() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "resetSearch")
        }
        closeTipsWindow()
        tryControlWindowInsetsAnimation(
            false, true,
            {
                isSearchBarClick = false
                onSearchViewAnimationStart()
                super@LauncherAppsSearchContainerLayout.resetSearch()
            },
            {
                SearchListUtils.resetSearchListData(mAppsView.searchAdapterHolder, mAppsView.searchAdapterHolderForAnimate)
            }
        )
        animateSearchBoxAndColorFilterHorizontally(false)
    }

    /**
     * Picks the hint from build flags. A resource from BranchManager.getResourceId is used only on
     * isExp RLM devices with drawer search and an expired protect setting. Other isExp builds get
     * the exp hint, and the domestic hint is used when isExp is false. Without an edit text
     * nothing changes.
     */
    fun resetQueryHint() {
        val searchEditText = mSearchViewAnimate?.getSearchEditText() ?: return
        val hint = if (FeatureOption.isExp) {
            if (FeatureOption.isRLMDevice) {
                if (BranchManager.supportDrawerSearch() && BranchManager.getPersonalizeSearchSettingProtectExpired()) {
                    resources.getString(BranchManager.getResourceId(5))
                } else {
                    resources.getString(R.string.all_apps_search_bar_hint_exp)
                }
            } else {
                resources.getString(R.string.all_apps_search_bar_hint_exp)
            }
        } else {
            resources.getString(R.string.all_apps_search_bar_hint_domestic)
        }
        searchEditText.hint = hint
    }

    /**
     * Moves the search box and filter between their search-mode and color-mode layouts with
     * springs, and only in ALL_APPS. Outside it, an exit just resets the box to its expanded state
     * without showing it, and only when theme support is on and init is done.
     */
    fun animateSearchBoxAndColorFilterHorizontally(isEnterSearch: Boolean) {
        if (mActivityContext != null && (mActivityContext as Launcher).isInState(LauncherState.ALL_APPS)) {
            // Once init finished without filter support, the box already has the full width and
            // there is nothing to animate.
            if (!FeatureOption.isSupportColorFilter() && mHasInitColorFilter) {
                return
            }
            if (isEnterSearch && mAppsView.hasEnterColorMode() && mColorFilterContainerView != null) {
                mAppsView.exitColorMode(true, true)
            }
            // Exiting while no search list is active has nothing to undo.
            if (!isEnterSearch && mAppsView.getActiveSearchRecyclerView() == null) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "animateSearchBoxAndColorFilterHorizontally, not in search mode, return")
                }
                return
            }
            // The four springs are created only on first use and reused afterwards, with fresh
            // start and end values set below.
            createSearchBoxWidthWithSearchModeAnim()
            createColorFilterTranslationXAnim()
            createColorFilterAlphaWithSearchModeAnim()
            createColorFilterBgBlurWithSearchModeAnim()
            val startWidth = mCurSearchBoxWidth.toFloat()
            val startTranslationX = mColorFilterContainerView.translationX
            // Level A and above fade only the buttons view; lower levels fade the whole container.
            val startAlpha = if (LauncherAnimConfig.isLevelAOrAPlus) {
                mColorFilterContainerView.btnsView.alpha
            } else {
                mColorFilterContainerView.alpha
            }
            var endTranslationX = 0f
            val endWidth: Float
            val endAlpha: Float
            // Example on a 1080 px screen when entering: the width goes from its current value to
            // 1080, the filter slides out by its end translation, fades to 0 and loses focus.
            // Leaving goes back to the expanded width, translation 0, alpha 1 and focusable.
            if (isEnterSearch) {
                endWidth = mSearchBoxOrginalWidthInColorMode.toFloat()
                endTranslationX = getColorFilterEndTranslationX().toFloat()
                mColorFilterContainerView?.isFocusable = false
                endAlpha = 0f
            } else {
                endWidth = mSearchBoxExpandedWidthInColorMode.toFloat()
                mColorFilterContainerView?.isFocusable = true
                endAlpha = 1f
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "AllApps", TAG,
                    "animateSearchBoxAndColorFilterHorizontally, isEnterSearchMode=$isEnterSearch" +
                            ", colorFilterViewTranslationXEnd=$endTranslationX"
                )
            }
            // The previous run is stopped so each spring restarts from the values just read.
            // Springs whose start already equals their end are not restarted.
            cancelSearchBoxWidthWithColorFilterAnim()
            if (startWidth != endWidth) {
                searchBoxWidthWithSearchModeAnim?.apply {
                    setStartValue(startWidth)
                    animateToFinalPosition(endWidth)
                }
            }
            if (startTranslationX != endTranslationX) {
                colorFilterViewTranslationXAnim?.apply {
                    setStartValue(startTranslationX)
                    animateToFinalPosition(endTranslationX)
                }
            }
            if (startAlpha != endAlpha) {
                colorFilterViewAlphaWithSearchModeAnim?.apply {
                    setStartValue(startAlpha)
                    animateToFinalPosition(endAlpha)
                }
                // Blur uses the alpha start and end values, and only at level A-plus with material
                // blur switched on.
                if (LauncherAnimConfig.isLevelAPlus &&
                    OplusBlurProperties.sysMaterialBlurSwitchEnable
                ) {
                    colorFilterViewBgBlurWithSearchModeAnim?.apply {
                        setStartValue(startAlpha)
                        animateToFinalPosition(endAlpha)
                    }
                }
            }
            return
        }
        if (!isEnterSearch && FeatureOption.isSupportColorFilterForTheme() && mHasInitColorFilter) {
            resetSearchBoxToExpandState(false)
        }
    }

    fun getInsetsCallback(): TranslateInsetsAnimationCallback {
        return mInsetsCallback
    }

    /**
     * An insets animation finished: the action deferred while it ran is executed once and then
     * cleared.
     */
    private fun onSearchViewAnimationEnd() {
        mIsSearchViewInInsetsAnimating = false
        mImeAnimationPendingRunnable?.run()
        mImeAnimationPendingRunnable = null
    }

    /**
     * A new insets animation drops any action that was deferred for the previous one.
     */
    private fun onSearchViewAnimationStart() {
        mIsSearchViewInInsetsAnimating = true
        mImeAnimationPendingRunnable = null
    }

    /**
     * Used when the IME is already visible, so no insets animation will run that would clear these
     * fields.
     */
    private fun resetAnimationParam() {
        mImeAnimationPendingRunnable = null
        mIsSearchViewInInsetsAnimating = false
        isSearchBarClick = false
    }

    fun isColorFilterExpandAnimRunning(): Boolean = mIsColorFilterExpandAnimRunning

    fun isColorFilterCollapseAnimRunning(): Boolean = mIsColorFilterCollapseAnimRunning

    fun isEnteringColorMode(): Boolean = enteringColorMode

    /**
     * Hides the box only on phones; tablets and unfolded foldables keep it visible.
     */
    fun hideSearchBox() {
        if (!AppFeatureUtils.isTablet() && !ScreenUtils.isFoldScreenExpanded()) {
            mSearchViewAnimate.setVisibility(View.GONE)
        }
    }

    /**
     * Large screens keep the box opaque and narrow beside the expanded filter, while phones make
     * it fully transparent. The width is set only at level A or above when the filter is enabled.
     */
    fun resetSearchBoxToCollapseState() {
        LogUtils.d(TAG, "resetSearchBoxToCollapseState()")
        if (mSearchViewAnimate != null) {
            val isCollapsed = AppFeatureUtils.isTablet() || ScreenUtils.isFoldScreenExpanded()
            val targetAlpha = if (isCollapsed) 1.0f else 0.0f
            mSearchViewAnimate.setAlpha(targetAlpha)
            if (LauncherAnimConfig.isLevelAPlus &&
                OplusBlurProperties.sysMaterialBlurSwitchEnable
            ) {
                mSearchBgBlurProperty!!.setValue(mSearchBgViewAnimate, targetAlpha)
            }
            if (mColorFilterContainerView != null && mColorFilterContainerView.colorFilterEnabled) {
                if (LauncherAnimConfig.isLevelAOrAPlus) {
                    setSearchViewWidth(mSearchBoxCollapsedWidthInColorMode)
                }
            }
        }
    }

    /**
     * Puts the box back beside a collapsed filter. With an active search list it instead gets the
     * full width and the filter is made transparent, and also pushed aside on foldables. The
     * filter buttons are made opaque again only while the state manager is staging from OVERVIEW
     * to ALL_APPS.
     */
    fun resetSearchBoxToExpandState(showImmediately: Boolean = true) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "resetSearchBoxToExpandState(), showImmediately=$showImmediately")
        }
        if (mSearchViewAnimate != null) {
            if (showImmediately) {
                mSearchViewAnimate.setAlpha(1.0f)
                if (LauncherAnimConfig.isLevelAPlus &&
                    OplusBlurProperties.sysMaterialBlurSwitchEnable
                ) {
                    mSearchBgBlurProperty.setValue(mSearchBgViewAnimate, 1.0f)
                }
            }

            if (mColorFilterContainerView != null && mColorFilterContainerView.colorFilterEnabled) {
                // The search-mode width spring is cancelled rather than finished, so it cannot
                // overwrite the width set below. The other search-mode springs jump to their ends.
                endAllSearchBoxWidthWithColorFilterAnim(true)
                val searchRecyclerView = if (mAppsView != null) mAppsView.activeSearchRecyclerView else null
                if (searchRecyclerView == null) {
                    val colorFilterContainerView = mColorFilterContainerView
                    // An expanded filter keeps whatever width the box has now.
                    if ((colorFilterContainerView?.currentColorFilterState) != OplusColorFilterContainerView.ColorFilterState.EXPANDED) {
                        setSearchViewWidth(mSearchBoxExpandedWidthInColorMode)
                    }
                    mColorFilterContainerView.translationX = 0f
                    // Reads the current, stable and staging states. A null activity context makes
                    // all three comparisons false.
                    val curStateIsOverview = (mActivityContext?.getStateManager()?.state) == LauncherState.OVERVIEW
                    val preStateIsOverview = (mActivityContext?.getStateManager()?.currentStableState) == LauncherState.OVERVIEW
                    val stagingState = mActivityContext?.getStateManager()?.stateManagerInjector?.stagingState
                    val stagingStateIsAllApps = stagingState == LauncherState.ALL_APPS

                    if (curStateIsOverview && preStateIsOverview && stagingStateIsAllApps) {
                        if (LauncherAnimConfig.isLevelAOrAPlus) {
                            mColorFilterContainerView.btnsView.setAlpha(1.0f)
                            if (LauncherAnimConfig.isLevelAPlus &&
                                OplusBlurProperties.sysMaterialBlurSwitchEnable
                            ) {
                                mColorFilterBgBlurProperty!!.setValue(mColorFilterContainerView, 1.0f)
                            }
                        } else {
                            mColorFilterContainerView.alpha = 1.0f
                        }
                    }
                } else {
                    setSearchViewWidth(mSearchBoxOrginalWidthInColorMode)
                    mColorFilterContainerView.alpha = 0.0f
                    // Only foldables move the filter aside in this case.
                    if (AppFeatureUtils.isFoldScreen()) {
                        mColorFilterContainerView.translationX = getColorFilterEndTranslationX().toFloat()
                    }
                }
            }
        }
    }

    fun getColorFilterEnable(): Boolean = mColorFilterContainerView.colorFilterEnabled

    /**
     * Distance that slides the filter out of view when search starts: main button width plus start
     * padding, negated for right-to-left. Example: 132 + 48 = 180, or -180 in RTL. Returns 0 when
     * there is no container.
     */
    fun getColorFilterEndTranslationX(): Int {
        if (mColorFilterContainerView == null) {
            return 0
        }
        val colorFilterBtnWidth = mColorFilterContainerView.getMainBtnWidth()
        val paddingStart = mColorFilterContainerView.paddingStart
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "getColorFilterEndTranslationX, colorFilterBtnWidth=$colorFilterBtnWidth, padding=$paddingStart"
            )
        }
        val translationX = colorFilterBtnWidth + paddingStart
        return if (Utilities.isRtl(context.resources)) -translationX else translationX
    }

    fun hasInitColorFilter(): Boolean = mHasInitColorFilter

    /**
     * True when the IME is visible but its bottom inset is no larger than the navigation bar's.
     * Example: IME 126 and nav 126 give 0, so the keyboard counts as floating; IME 900 and nav 126
     * do not.
     */
    fun isFloatingKeyboard(): Boolean {
        val rootView = this.rootView
        if (rootView != null) {
            val rootWindowInsetsCompat = ViewCompat.getRootWindowInsets(rootView)
            val imeInsetsCompat = rootWindowInsetsCompat?.getInsets(WindowInsetsCompat.Type.ime())
            val navigationInsetsCompat = rootWindowInsetsCompat?.getInsets(WindowInsets.Type.navigationBars())
            if (imeInsetsCompat != null && navigationInsetsCompat != null &&
                rootWindowInsetsCompat.isVisible(WindowInsets.Type.ime()) &&
                imeInsetsCompat.bottom - navigationInsetsCompat.bottom <= 0
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Asks the current control listener through tryFinishHideImeAnimation; false when there is no
     * listener.
     */
    override fun isHideImeAnimationRunning(): Boolean {
        return animationControlListener != null && animationControlListener!!.tryFinishHideImeAnimation()
    }

    /**
     * Collapses the filter. Color mode is exited at the start, and the closed message is announced
     * at the end, only when needExitColorMode is true. Cancel does nothing extra.
     */
    fun handleColorFilterCollapseStart(needExitColorMode: Boolean) {
        executeColorFilterAnimation(
            ColorFilterAnimType.COLLAPSE,
            {
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.COLOR_FILTER_COLLAPSE)
                // 仅在明确需要退出色彩模式时执行
                if (mAppsView != null && needExitColorMode) {
                    mAppsView.exitColorMode(true, false)
                }
            },
            {
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.COLOR_FILTER_COLLAPSE)
                if (mAppsView != null && needExitColorMode) {
                    announceForAccessibility(mActivityContext.getString(R.string.drawer_color_closed_msg))
                }
            },
            {}
        )
    }

    /**
     * Expands the filter, entering color mode at the start only when needEnterColorMode is true.
     * On a normal end it announces the selected color, makes all pages visible and refreshes them.
     * If other tracked animations are still running, the refresh waits for them. Cancel only
     * clears enteringColorMode.
     */
    fun handleColorFilterExpandStart(needEnterColorMode: Boolean) {
        // Cleared first, so only a skip request made while this expand runs takes effect.
        mShouldSkipColorPagedViewUpdate = false
        executeColorFilterAnimation(
            ColorFilterAnimType.EXPAND,
            {
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.COLOR_FILTER_EXPAND)
                if (mAppsView != null && needEnterColorMode) {
                    mAppsView.enterColorMode()
                }
            },
            {
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.COLOR_FILTER_EXPAND)
                // 仅在进入色彩模式时执行,处理无障碍播报和分页更新等后续操作
                if (mAppsView != null && needEnterColorMode) {
                    enteringColorMode = false
                    val announceString = mActivityContext.getString(R.string.drawer_color_expand_msg)
                    announceForAccessibility(
                        String.format(
                            announceString,
                            mColorFilterContainerView.getSelectedColorNameForAccessibility()
                        )
                    )
                    if (!mShouldSkipColorPagedViewUpdate) {
                        val appsView = mAppsView
                        val colorFilterPagedView = if (appsView is OplusLauncherAllAppsContainerView) appsView.mColorFilterPagedView else null
                        if (colorFilterPagedView != null) {
                            colorFilterPagedView.setAllPagesVisible()
                            if (!colorFilterPagedView.isAppsUpdatedCompleted) {
                                if (LogUtils.isLoggableInfo()) {
                                    LogUtils.i(TAG, "onAppsUpdated after expand anim for color filter")
                                }
                                var needWaitForAnims = false
                                // Scans the animation types listed under key 2. A single running
                                // type is enough to defer the refresh to updateColorPages.
                                for (animType in AllAppsAvoidUpdateDuringAnimUtil.AVOID_UPDATE_ANIM_TYPES_MAP.get(2) ?: emptyList()) {
                                    if (!needWaitForAnims && TracePrintUtil.isTagAnimating(animType)) {
                                        needWaitForAnims = true
                                    }
                                }
                                if (needWaitForAnims) {
                                    AllAppsAvoidUpdateDuringAnimUtil.registerAsyncTraceListenerForAnims(
                                        2, updateColorPages
                                    )
                                } else {
                                    colorFilterPagedView.onAppsUpdated()
                                }
                            }
                        }
                    } else {
                        // Consumes the one-time skip so the next expand refreshes again.
                        mShouldSkipColorPagedViewUpdate = false
                    }
                }
            },
            {
                // Closes the trace section opened at start, since the end callback does not run on
                // cancel.
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.COLOR_FILTER_EXPAND)
                if (mAppsView != null && needEnterColorMode) {
                    enteringColorMode = false
                }
            }
        )
    }

    /**
     * Collapses the filter with empty callbacks, so color mode and announcements are left as they
     * are.
     */
    fun executeCollapseAnimationOnly() {
        executeColorFilterAnimation(
            ColorFilterAnimType.COLLAPSE,
            {}, {}, {}
        )
    }

    /**
     * Entry point for every filter animation. It refreshes the simplified flag, then ignores a
     * repeat of the running direction, reverses an opposite running one, or starts a fresh set.
     */
    private fun executeColorFilterAnimation(
        animType: ColorFilterAnimType,
        onAnimationStart: (() -> Unit)? = null,
        onAnimationEnd: (() -> Unit)? = null,
        onAnimationCancel: (() -> Unit)? = null
    ) {
        mUseSimplifiedColorFilterAnim = shouldUseSimplifiedColorFilterAnim()
        mColorFilterContainerView.animManager.setSimplifiedExpandCollapseAnimEnabled(mUseSimplifiedColorFilterAnim)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "useSimplified=$mUseSimplifiedColorFilterAnim, animType=$animType")
        }
        // Skip if already running the same type of animation
        if (shouldIgnoreAnimationRequest(animType)) {
            return
        }

        // Example: EXPAND while a collapse runs leads to a reverse, EXPAND while an expand runs
        // was ignored above, and EXPAND when idle starts a normal set.
        val isExpand = animType == ColorFilterAnimType.EXPAND
        val needExecuteReverseAnim = when (animType) {
            ColorFilterAnimType.EXPAND -> mIsColorFilterCollapseAnimRunning
            ColorFilterAnimType.COLLAPSE -> mIsColorFilterExpandAnimRunning
        }

        if (needExecuteReverseAnim) {
            executeReverseAnimation(isExpand, onAnimationStart, onAnimationEnd, onAnimationCancel)
        } else {
            executeNormalAnimation(isExpand, onAnimationStart, onAnimationEnd, onAnimationCancel)
        }
    }

    /**
     * Builds a fresh set for the direction. The running flags are set on start and both are
     * cleared on end. Collapse ends run handleCollapseAnimEnd, and low-end large screens snap to
     * expanded only for an expand that was not cancelled, otherwise to collapsed. After that,
     * either the cancel or the end callback runs.
     */
    private fun executeNormalAnimation(
        isExpand: Boolean,
        onAnimationStart: (() -> Unit)?,
        onAnimationEnd: (() -> Unit)?,
        onAnimationCancel: (() -> Unit)?
    ) {
        val animationSet = if (isExpand) {
            getColorFilterExpandAnimationSet()
        } else {
            getColorFilterCollapseAnimationSet()
        }

        animationSet.addAnimListener(object : ResizeSpringAnimationSet.AnimListener {
            override fun onAnimStart() {
                if (isExpand) {
                    mIsColorFilterExpandAnimRunning = true
                    mIsColorFilterCollapseAnimRunning = false
                    // A new expand drops any sub-button clear still pending from an earlier
                    // collapse.
                    mNeedResetSubButtonsAfterCollapseAnim = false
                } else {
                    mIsColorFilterExpandAnimRunning = false
                    mIsColorFilterCollapseAnimRunning = true
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "executeColorFilterAnimation(): isExpand=$isExpand start!")
                }
                onAnimationStart?.invoke()
            }

            // canceled tells whether the set was cancelled; both flags are cleared either way.
            override fun onAnimEnd(animation: COUIDynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float) {
                mIsColorFilterExpandAnimRunning = false
                mIsColorFilterCollapseAnimRunning = false
                if (!isExpand) {
                    handleCollapseAnimEnd(canceled)
                }
                if (isLowEndLargeScreen()) {
                    snapLowEndLargeScreenToStableState(isExpand && !canceled)
                }
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "executeColorFilterAnimation(): isExpand=$isExpand end!")
                }
                if (canceled) {
                    onAnimationCancel?.invoke()
                } else {
                    onAnimationEnd?.invoke()
                }
            }
        })
        animationSet.startAnimations()
    }

    /**
     * Turns a running animation around from its current values. Everything is cancelled, the
     * container's animations are rebuilt in reverse mode, and a reverse set is started. Only the
     * flag of the new direction is set on start and cleared on end.
     */
    private fun executeReverseAnimation(
        isExpand: Boolean,
        onAnimationStart: (() -> Unit)?,
        onAnimationEnd: (() -> Unit)?,
        onAnimationCancel: (() -> Unit)?
    ) {
        // Cancel the current animation and execute reverse
        cancelAllColorFilterAnimations()

        // Must come after the cancel above, because that cancel clears this target.
        if (isLowEndLargeScreen()) {
            lowEndLargeScreenReverseTarget = if (isExpand) {
                LOW_END_LARGE_SCREEN_PROGRESS_MIN
            } else {
                LOW_END_LARGE_SCREEN_PROGRESS_MAX
            }
        }

        // The container's animations are rebuilt with the reverse flag before
        // getColorFilterReverseAnimationSet collects them.
        mColorFilterContainerView.animManager.createExpandCollapseAnimations(true)
        getColorFilterReverseAnimationSet().apply {
            addAnimListener(object : ResizeSpringAnimationSet.AnimListener {
                override fun onAnimStart() {
                    if (isExpand) {
                        mIsColorFilterExpandAnimRunning = true
                    } else {
                        mIsColorFilterCollapseAnimRunning = true
                    }
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(TAG, "executeColorFilterAnimation(): start reverse anim.")
                    }
                    onAnimationStart?.invoke()
                }

                // Only the flag of the new direction is cleared, matching what onAnimStart set.
                override fun onAnimEnd(animation: COUIDynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float) {
                    if (isExpand) {
                        mIsColorFilterExpandAnimRunning = false
                    } else {
                        mIsColorFilterCollapseAnimRunning = false
                        handleCollapseAnimEnd(canceled)
                    }
                    if (isLowEndLargeScreen()) {
                        snapLowEndLargeScreenToStableState(isExpand && !canceled)
                    }

                    if (canceled) {
                        onAnimationCancel?.invoke()
                    } else {
                        onAnimationEnd?.invoke()
                    }
                }
            })
            startAnimations()
        }
    }

    /**
     * Stops a running collapse and snaps straight to the collapsed layout, clearing both flags and
     * any pending sub-button clear. Does nothing unless a collapse is running.
     */
    fun cancelColorFilterCollapseAnimAndResetToTarget() {
        if (!mIsColorFilterCollapseAnimRunning) {
            return
        }
        cancelAllColorFilterAnimations()
        mIsColorFilterExpandAnimRunning = false
        mIsColorFilterCollapseAnimRunning = false
        mNeedResetSubButtonsAfterCollapseAnim = false
        resetAfterCollapseCanceled()
        invalidate()
        requestLayout()
    }

    /**
     * The search box is shown at once only when init has already completed.
     */
    private fun resetAfterCollapseCanceled() {
        mColorFilterContainerView.resetToCollapseState()
        resetSearchBoxToExpandState(mHasInitColorFilter)
        if (isLowEndLargeScreen()) {
            snapLowEndLargeScreenToStableState(false)
        }
    }

    /**
     * Re-measures the filter and search box and re-syncs both to the filter's real state. Returns
     * true only in drawer mode with a container whose filter is enabled; false leaves the layout
     * untouched. With forceSetToCollapseState, the collapsed layout is used whatever state the
     * filter reports.
     */
    fun resetColorFilter(forceSetToCollapseState: Boolean = false): Boolean {
        if (!LauncherModeManager.getInstance().isInDrawerMode()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "don't resetColorFilter, not in drawer mode.")
            }
            return false
        }

        // Tries setupColorFilter once to find the container.
        if (mColorFilterContainerView == null) {
            setupColorFilter()
            if (mColorFilterContainerView == null) {
                LogUtils.d(TAG, "don't resetColorFilter, mColorFilterContainerView is null.")
                return false
            }
        }

        LogUtils.d(TAG, "resetColorFilter(): colorFilterEnabled = ${mColorFilterContainerView.colorFilterEnabled}")
        if (!mColorFilterContainerView.colorFilterEnabled) {
            return false
        }

        mColorFilterContainerView.setFocusable(true)
        // Order matters here: the total width reads the inset set by updateColorFilterMarginEnd,
        // and updateSearchBoxWidth reads the total width.
        updateColorFilterMarginEnd()
        updateColorFilterTotalWidth()
        if (mSearchViewAnimate is AllAppsSearchBar) {
            (mSearchViewAnimate as AllAppsSearchBar).resetResponsivePadding()
        }
        updateSearchBoxWidth()

        // 重置进行中的动画,(预期不可能出现两个都是true的情况)
        val wasExpandAnimRunning = mIsColorFilterExpandAnimRunning
        val wasCollapseAnimRunning = mIsColorFilterCollapseAnimRunning
        val isReverseAnimRunning =
            mColorFilterReverseAnimationSet != null && mColorFilterReverseAnimationSet!!.isRunning()

        // Low-end large screens cancel everything, including a reverse run and the progress
        // spring. Otherwise only the set whose flag is on is cancelled.
        if (isLowEndLargeScreen() && (wasExpandAnimRunning || wasCollapseAnimRunning || isReverseAnimRunning)) {
            cancelAllColorFilterAnimations()
            mIsColorFilterExpandAnimRunning = false
            mIsColorFilterCollapseAnimRunning = false
            mNeedResetSubButtonsAfterCollapseAnim = false
        } else if (mIsColorFilterExpandAnimRunning) {
            mColorFilterExpandAnimationSet.cancelAnimations()
            mIsColorFilterExpandAnimRunning = false
        } else if (mIsColorFilterCollapseAnimRunning) {
            mColorFilterCollapseAnimationSet.cancelAnimations()
            mIsColorFilterCollapseAnimRunning = false
            mNeedResetSubButtonsAfterCollapseAnim = false
        }

        val isEnterColorMode = mAppsView != null && (mAppsView as ActivityAllAppsContainerView<*>).hasEnterColorMode()
        val searchViewHidden = mSearchViewAnimate != null && mSearchViewAnimate.getVisibility() != VISIBLE
        // In color mode on a large screen, a hidden box is made visible again.
        val shouldShowSearchView = isEnterColorMode && searchViewHidden &&
                (AppFeatureUtils.isTablet() || ScreenUtils.isFoldScreenExpanded())
        if (shouldShowSearchView) {
            mSearchViewAnimate.setVisibility(VISIBLE)
        }

        // Both flags are normally clear at this point. Example: a collapse cut short gives
        // resetToExpand false and the collapsed layout, and an expand cut short gives true. When
        // nothing was running, the container's reported state decides.
        if (!mIsColorFilterExpandAnimRunning && !mIsColorFilterCollapseAnimRunning) {
            // 在这里按照ColorFilter的真实状态来设置残影与搜索框为对应样式
            val resetToExpand = !forceSetToCollapseState && (wasExpandAnimRunning ||
                    (!wasCollapseAnimRunning &&
                            mColorFilterContainerView.currentColorFilterState ==
                            OplusColorFilterContainerView.ColorFilterState.EXPANDED))
            if (!resetToExpand) {
                mColorFilterContainerView.resetToCollapseState()
                resetSearchBoxToExpandState(mHasInitColorFilter)
            } else {
                mColorFilterContainerView.resetToExpandState()
                resetSearchBoxToCollapseState()
            }

            if (isLowEndLargeScreen()) {
                snapLowEndLargeScreenToStableState(resetToExpand)
            }

            // The base springs are rebuilt from the new widths; the alpha and blur springs are
            // rebuilt only on phones.
            createSearchBoxWidthAnimations()
            if (!AppFeatureUtils.isTablet() && !ScreenUtils.isFoldScreenExpanded()) {
                createSearchBoxAlphaBlurBgAnimations()
            }
            mColorFilterContainerView.animManager.createExpandCollapseAnimations()
        }

        invalidate()
        requestLayout()

        return true
    }

    /**
     * Makes the box opaque with full blur, and gives it the full screen width when the filter is
     * disabled. Used when color filter is not supported.
     */
    fun resetSearchBoxToOriginalWidthInNonColorMode() {
        LogUtils.d(TAG, "resetSearchBoxToExpandState()")
        mSearchViewAnimate.setAlpha(1.0f)
        if (LauncherAnimConfig.isLevelAPlus && 
            OplusBlurProperties.sysMaterialBlurSwitchEnable
        ) {
            mSearchBgBlurProperty!!.setValue(mSearchBgViewAnimate, 1.0f)
        }
        if (!mColorFilterContainerView.colorFilterEnabled) {
            setSearchViewWidth(TaskbarUtils.getScreenWidth(mContext))
        }
    }

    /**
     * Sub-button colors changed: any filter animation is cancelled and both views snap to the
     * container's current state. Sub buttons are redrawn when the filter is expanded.
     */
    fun handleColorFilterSubButtonColorsUpdate() {
        if (mColorFilterContainerView == null) {
            return
        }
        cancelAllColorFilterAnimations()
        if (mColorFilterContainerView.currentColorFilterState ==
            OplusColorFilterContainerView.ColorFilterState.EXPANDED
        ) {
            mColorFilterContainerView.resetToExpandState()
            mColorFilterContainerView.invalidateSubButtons()
            resetSearchBoxToCollapseState()
        } else {
            mColorFilterContainerView.resetToCollapseState()
            resetSearchBoxToExpandState()
        }
        invalidate()
        requestLayout()
    }

    /**
     * Clears the sub buttons' selection state after a finished collapse animation when requested.
     */
    fun handleCollapseAnimEnd(cancel: Boolean) {
        if (!cancel && mNeedResetSubButtonsAfterCollapseAnim) {
            mColorFilterContainerView.clearSubButtonsSelectionState()
        }
        // Cleared even on cancel, so each request applies to one collapse only.
        mNeedResetSubButtonsAfterCollapseAnim = false
    }

    /**
     * Stops all three sets and, on low-end large screens, the progress spring. Trace sections and
     * enteringColorMode are closed for runs whose flag is on, which keeps begin and end paired.
     * The running flags themselves are left for the caller to clear.
     */
    private fun cancelAllColorFilterAnimations() {
        if (mIsColorFilterExpandAnimRunning) {
            TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.COLOR_FILTER_EXPAND)
            enteringColorMode = false
        }
        if (mIsColorFilterCollapseAnimRunning) {
            TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.COLOR_FILTER_COLLAPSE)
        }
        mNeedResetSubButtonsAfterCollapseAnim = false
        mColorFilterExpandAnimationSet?.cancelAnimations()
        mColorFilterCollapseAnimationSet?.cancelAnimations()
        mColorFilterReverseAnimationSet?.cancelAnimations()
        if (isLowEndLargeScreen()) {
            lowEndLargeScreenToken++
            lowEndLargeScreenProgressAnim?.cancel()
            lowEndLargeScreenProgressAnim = null
            lowEndLargeScreenReverseTarget = null
        }
    }

    /**
     * Builds a fresh set for each expand. Low-end large screens use only the progress spring
     * towards 0. Otherwise it adds the search box width collapse spring (level A and above), the
     * phone-only alpha and blur fade-out when not simplified, and then the container's expand
     * springs under their tags.
     */
    private fun getColorFilterExpandAnimationSet(): ResizeSpringAnimationSet {
        mColorFilterExpandAnimationSet = ResizeSpringAnimationSet()
        if (isLowEndLargeScreen()) {
            lowEndLargeScreenToken++
            lowEndLargeScreenProgressAnim =
                createLowEndLargeScreenProgressAnimation(LOW_END_LARGE_SCREEN_PROGRESS_MIN, false).also {
                    mColorFilterExpandAnimationSet!!.addAnimationWithTag(
                        it, "lowEndLargeScreenProgressExpand"
                    )
                }
            return mColorFilterExpandAnimationSet!!
        }

        if (LauncherAnimConfig.isLevelAOrAPlus) {
            mColorFilterExpandAnimationSet!!.addAnimationWithTag(
                mSearchBoxWidthCollapseAnimation, "searchBoxWidthCollapseAnimation"
            )
        }
        if (!mUseSimplifiedColorFilterAnim && !AppFeatureUtils.isTablet() && !ScreenUtils.isFoldScreenExpanded()) {
            mColorFilterExpandAnimationSet!!.addAnimationWithTag(
                mSearchBoxAlphaCollapseAnimation, "searchBoxAlphaCollapseAnimation"
            )
            if (LauncherAnimConfig.isLevelAPlus && 
                OplusBlurProperties.sysMaterialBlurSwitchEnable
            ) {
                mColorFilterExpandAnimationSet!!.addAnimationWithTag(
                    mSearchBoxBlurBgCollapseAnimation, "searchBoxBlurBgCollapseAnimation"
                )
            }
        }

        for ((key, value) in mColorFilterContainerView.animManager.getExpandAnimations()) {
            mColorFilterExpandAnimationSet!!.addAnimationWithTag(value, key)
        }

        LogUtils.d(
            TAG,
            "getColorFilterExpandAnimationSet(): ${mColorFilterExpandAnimationSet!!.animations.keys}"
        )
        return mColorFilterExpandAnimationSet!!
    }

    /**
     * Mirror of the expand set: progress towards 2 on low-end large screens; otherwise the width
     * expand spring, the phone-only alpha and blur fade-in, and the container's collapse springs.
     */
    private fun getColorFilterCollapseAnimationSet(): ResizeSpringAnimationSet {
        mColorFilterCollapseAnimationSet = ResizeSpringAnimationSet()
        if (isLowEndLargeScreen()) {
            lowEndLargeScreenToken++
            lowEndLargeScreenProgressAnim =
                createLowEndLargeScreenProgressAnimation(LOW_END_LARGE_SCREEN_PROGRESS_MAX, false).also {
                    mColorFilterCollapseAnimationSet!!.addAnimationWithTag(
                        it, "lowEndLargeScreenProgressCollapse"
                    )
                }
            return mColorFilterCollapseAnimationSet!!
        }

        if (LauncherAnimConfig.isLevelAOrAPlus) {
            mColorFilterCollapseAnimationSet!!.addAnimationWithTag(
                mSearchBoxWidthExpandAnimation, "searchBoxWidthExpandAnimation"
            )
        }
        if (!mUseSimplifiedColorFilterAnim && !AppFeatureUtils.isTablet() && !ScreenUtils.isFoldScreenExpanded()) {
            mColorFilterCollapseAnimationSet!!.addAnimationWithTag(
                mSearchBoxAlphaExpandAnimation, "searchBoxAlphaExpandAnimation"
            )
            if (LauncherAnimConfig.isLevelAPlus && 
                OplusBlurProperties.sysMaterialBlurSwitchEnable
            ) {
                mColorFilterCollapseAnimationSet!!.addAnimationWithTag(
                    mSearchBoxBlurBgExpandAnimation, "searchBoxBlurBgExpandAnimation"
                )
            }
        }

        for ((key, value) in mColorFilterContainerView.animManager.getCollapseAnimations()) {
            mColorFilterCollapseAnimationSet!!.addAnimationWithTag(value, key)
        }

        LogUtils.d(
            TAG,
            "getColorFilterCollapseAnimationSet(): ${mColorFilterCollapseAnimationSet!!.animations.keys}"
        )
        return mColorFilterCollapseAnimationSet!!
    }

    /**
     * Reverse springs are created from current values instead of reusing the base springs, since a
     * reverse starts partway through a run. A null reverse target falls back to 2.
     */
    private fun getColorFilterReverseAnimationSet(): ResizeSpringAnimationSet {
        mColorFilterReverseAnimationSet = ResizeSpringAnimationSet()
        if (isLowEndLargeScreen()) {
            lowEndLargeScreenToken++
            lowEndLargeScreenProgressAnim =
                createLowEndLargeScreenProgressAnimation(lowEndLargeScreenReverseTarget ?: LOW_END_LARGE_SCREEN_PROGRESS_MAX, true).also {
                    mColorFilterReverseAnimationSet!!.addAnimationWithTag(
                        it, "lowEndLargeScreenProgressReverse"
                    )
                }
            return mColorFilterReverseAnimationSet!!
        }
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            val animation = createSearchBoxWidthReverseAnimation()
            mColorFilterReverseAnimationSet!!.addAnimationWithTag(animation, "searchBoxWidthReverseAnimation")
        }

        if (!mUseSimplifiedColorFilterAnim && !AppFeatureUtils.isTablet() && !ScreenUtils.isFoldScreenExpanded()) {
            val alphaAnimation = createSearchBoxAlphaReverseAnimation()
            mColorFilterReverseAnimationSet!!.addAnimationWithTag(alphaAnimation, "searchBoxAlphaAnimation")
            if (LauncherAnimConfig.isLevelAPlus &&
                OplusBlurProperties.sysMaterialBlurSwitchEnable
            ) {
                val blurAnimation = createSearchBoxBlurBgReverseAnimation()
                mColorFilterReverseAnimationSet!!.addAnimationWithTag(blurAnimation, "searchBoxBlurBgAnimation")
            }
        }

        for ((key, value) in mColorFilterContainerView.animManager.getReverseAnimations()) {
            mColorFilterReverseAnimationSet!!.addAnimationWithTag(value, key)
        }

        LogUtils.d(
            TAG,
            "getColorFilterReverseAnimationSet(): ${mColorFilterReverseAnimationSet!!.animations.keys}"
        )
        return mColorFilterReverseAnimationSet!!
    }

    /**
     * Width progress spring starting from the holder's last value. It heads to 0 with collapse
     * response and bounce when the container reports EXPANDED, and to 1 with expand settings
     * otherwise. It needs the holder created by createSearchBoxWidthAnimations.
     */
    private fun createSearchBoxWidthReverseAnimation(): COUISpringAnimation {
        val targetState = mColorFilterContainerView.currentColorFilterState
        val toValue: Float
        val bounce: Float
        val response: Float
        if (targetState == OplusColorFilterContainerView.ColorFilterState.EXPANDED) {
            toValue = 0.0f
            bounce = SEARCH_BOX_WIDTH_COLLAPSE_BOUNCE
            response = SEARCH_BOX_WIDTH_COLLAPSE_RESPONSE
        } else {
            toValue = 1.0f
            bounce = SEARCH_BOX_WIDTH_EXPAND_BOUNCE
            response = SEARCH_BOX_WIDTH_EXPAND_RESPONSE
        }

        val spring = COUISpringForce().apply {
            setFinalPosition(toValue)
            setBounce(bounce)
            setResponse(response)
        }
        val animation = COUISpringAnimation(mSearchBoxWidthValueHolder).apply {
            setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
            setSpring(spring)
            setStartValue(mSearchBoxWidthProgress)
        }

        return animation
    }

    /**
     * Search box alpha spring from its current value: to 0 when the container reports EXPANDED,
     * otherwise to 1. The fade-out response depends on animation level.
     */
    private fun createSearchBoxAlphaReverseAnimation(): COUISpringAnimation {
        val targetState = mColorFilterContainerView.currentColorFilterState
        val toAlpha: Float
        val response: Float
        if (targetState == OplusColorFilterContainerView.ColorFilterState.EXPANDED) {
            toAlpha = 0f
            response = if (LauncherAnimConfig.isLevelAOrAPlus) {
                SEARCH_BOX_ALPHA_COLLAPSE_RESPONSE_HIGH_END
            } else {
                SEARCH_BOX_ALPHA_COLLAPSE_RESPONSE_LOW_END
            }
        } else {
            toAlpha = 1f
            response = SEARCH_BOX_ALPHA_EXPAND_RESPONSE
        }

        val animation = COUISpringAnimation(mSearchViewAnimate, COUIDynamicAnimation.ALPHA, toAlpha).apply {
            setStartValue(mSearchViewAnimate.alpha)
            setStartVelocity(0f)
            setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
        }
        animation.spring.apply {
            setBounce(0f)
            setResponse(response)
        }

        return animation
    }

    /**
     * Same rule as the alpha reverse, applied to the blur property of the search background.
     */
    private fun createSearchBoxBlurBgReverseAnimation(): COUISpringAnimation {
        val targetState = mColorFilterContainerView.currentColorFilterState
        val toBlur: Float
        val response: Float
        if (targetState == OplusColorFilterContainerView.ColorFilterState.EXPANDED) {
            toBlur = 0.0f
            response = SEARCH_BOX_BLUR_COLLAPSE_RESPONSE
        } else {
            toBlur = 1.0f
            response = SEARCH_BOX_BLUR_EXPAND_RESPONSE
        }

        val animation = COUISpringAnimation(mSearchBgViewAnimate, mSearchBgBlurProperty!!, toBlur).apply {
            setStartValue(mSearchBgBlurProperty.getValue(mSearchBgViewAnimate))
            setStartVelocity(0f)
            setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
        }
        animation.spring.apply {
            setBounce(0f)
            setResponse(response)
        }

        return animation
    }

    /**
     * Only a repeat of the running direction is ignored. An opposite running animation returns
     * false so the caller reverses it.
     */
    private fun shouldIgnoreAnimationRequest(animType: ColorFilterAnimType): Boolean {
        val isOppositeAnimRunning = when (animType) {
            ColorFilterAnimType.EXPAND -> mIsColorFilterCollapseAnimRunning
            ColorFilterAnimType.COLLAPSE -> mIsColorFilterExpandAnimRunning
        }
        if (isOppositeAnimRunning) {
            return false
        }

        return when (animType) {
            ColorFilterAnimType.EXPAND -> mIsColorFilterExpandAnimRunning
            ColorFilterAnimType.COLLAPSE -> mIsColorFilterCollapseAnimRunning
        }
    }

    /**
     * 算色彩过滤的总宽度
     */
    private fun calColorFilterTotalWidthInMidAndLargeScreen(): Float {
        // Example: 2000 px screen, 48 px insets and a 24 px gap give (2000 - 96 - 24) / 2 = 940,
        // which is then capped at the color_filter_max_width dimension.
        val colorFilterSearchBoxGapWidth = mColorFilterContainerView.colorFilterSearchBoxGapWidth
        val containerAvailableWidth =
            (TaskbarUtils.getScreenWidth(mContext) - mCurColorFilterMarginHorizontal * 2 - colorFilterSearchBoxGapWidth) / 2
        val maxWidth: Float = resources.getDimension(R.dimen.color_filter_max_width)
        return if (containerAvailableWidth > maxWidth) maxWidth else containerAvailableWidth
    }

    /**
     * Cancelling leaves all four search-mode springs at their current values.
     */
    fun cancelSearchBoxWidthWithColorFilterAnim() {
        searchBoxWidthWithSearchModeAnim?.cancel()
        colorFilterViewTranslationXAnim?.cancel()
        colorFilterViewAlphaWithSearchModeAnim?.cancel()
        colorFilterViewBgBlurWithSearchModeAnim?.cancel()
    }

    /**
     * Jumps only the width spring to its end value.
     */
    fun endSearchWidthWithColorFilterAnim() {
        searchBoxWidthWithSearchModeAnim?.skipToEnd()
    }

    /**
     * Finishes the filter's search-mode springs; the width spring is either cancelled or finished,
     * depending on the argument.
     */
    fun endAllSearchBoxWidthWithColorFilterAnim(cancelSearchBoxWidthAnim: Boolean) {
        if (cancelSearchBoxWidthAnim) {
            searchBoxWidthWithSearchModeAnim?.cancel()
        } else {
            searchBoxWidthWithSearchModeAnim?.skipToEnd()
        }
        colorFilterViewTranslationXAnim?.skipToEnd()
        colorFilterViewAlphaWithSearchModeAnim?.skipToEnd()
        colorFilterViewBgBlurWithSearchModeAnim?.skipToEnd()
    }

    /**
     * Clears the guide preference, sets the smart search hint and shows the guide popup under the
     * bar. The popup is wider than the bar by the offset on each side and shifted left by it; for
     * example, a 900 px bar with offset 12 gives a 924 px popup at x -12.
     */
    fun showBranchSearchGuide() {
        if (mActivityContext != null && mSearchViewAnimate != null) {
            Utilities.getPrefs(mActivityContext).edit().putBoolean("show_branch_search_guide", false).apply()
            mSearchViewAnimate.getSearchEditText().hint =
                mActivityContext.resources.getString(R.string.smart_search_title)
            val view = LayoutInflater.from(mActivityContext).inflate(R.layout.branch_search_guide_layout, null)
            val windowOffset = resources.getDimensionPixelOffset(R.dimen.branch_search_tips_window_offset)
            val window = PopupWindow(
                view,
                windowOffset * 2 + mSearchViewAnimate.width,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val exploreView = view.findViewById<TextView>(R.id.branch_search_tips_explore)
            exploreView?.setOnClickListener {
                BranchSearchHelper.startBranchSearch(mActivityContext, mActivityContext as Launcher)
                window.dismiss()
            }
            window.contentView = view
            window.isFocusable = true
            window.isOutsideTouchable = true
            window.showAsDropDown(
                mSearchViewAnimate,
                -windowOffset,
                resources.getDimensionPixelSize(R.dimen.branch_search_tips_window_margin_top)
            )
            return
        }
        LogUtils.d(TAG, "popup new search tips launcher is null")
    }

    /**
     * Shows the market tips popup and plays the empty-result animation when there is no result for
     * a non-empty query; a missing result list counts as empty. A popup already showing is left
     * alone. Any other case closes the popup. Without a market intent nothing happens.
     */
    fun showBranchSearchMarketTips(animationView: EffectiveAnimationView?) {
        if (mActivityContext != null && mSearchViewAnimate != null && mAppsView != null && animationView != null) {
            val emptySearchMarketIntent = BranchSearchHelper.getEmptySearchMarketIntent(mActivityContext)
            if (emptySearchMarketIntent == null) {
                LogUtils.d(TAG, "searchMarketIntent is null")
                return
            }
            val searchResults = mAppsView.searchAdapterHolder?.appsListInHolder?.searchResults
            val isEmptyResult = searchResults?.isEmpty() ?: true
            if (isEmptyResult && !TextUtils.isEmpty(getQuery())) {
                if (tipsWindow?.isShowing == true) {
                    LogUtils.d(TAG, "tipsWindow isShowing")
                    return
                }
                val view = LayoutInflater.from(mActivityContext).inflate(R.layout.branch_search_market_dialog, null)
                tipsWindow = PopupWindow(view, mSearchViewAnimate.width, ViewGroup.LayoutParams.WRAP_CONTENT)
                val tips = view.findViewById<COUIDefaultTopTips>(R.id.top_tips)
                if (tips != null) {
                    val marketPackage = emptySearchMarketIntent.getPackage()
                    tips.setTipsText(
                        marketPackage?.let { BranchSearchHelper.getEmptySearchMarketString(mActivityContext, it) }
                    )
                    tips.setTipsTextColor(mActivityContext.getColor(R.color.coui_color_label_secondary_dark))
                    tips.setStartIcon(tips.context.getDrawable(R.drawable.ic_search_floating_tip))
                    tips.setCloseDrawable(tips.context.getDrawable(R.drawable.ic_search_toptips_next))
                    tips.setCardBackgroundColor(
                        ColorStateList.valueOf(mActivityContext.getColor(R.color.coui_color_container4_dark))
                    )
                }
                view.setOnClickListener {
                    mActivityContext.startActivity(emptySearchMarketIntent)
                    tipsWindow?.dismiss()
                }
                tipsWindow?.contentView = view
                tipsWindow?.showAtLocation(
                    mAppsView,
                    Gravity.TOP or Gravity.CENTER_HORIZONTAL,
                    0,
                    resources.getDimensionPixelSize(R.dimen.dp_24)
                )
                animationView.setAnimation("drawer_search_empty.json")
                animationView.isForceDarkAllowed = false
                animationView.playAnimation()
                return
            }
            LogUtils.d(TAG, "need closeTipsWindow")
            closeTipsWindow()
            return
        }
        LogUtils.d(TAG, "popup empty search tips launcher is null")
    }

    /**
     * Reads the global search data and stores the disagree choice. It starts global search unless
     * the user disagreed and drawer global search is off. An IllegalArgumentException from the
     * data access is only logged.
     */
    fun showGlobSearchGuide() {
        try {
            val globalSearchData = BranchSearchHelper.getGlobalSearchData(mContext)
            if (globalSearchData != null) {
                val result = globalSearchData.getString("result")
                val shouldShowDialog = globalSearchData.getBoolean("shouldShowDialog")
                val isSelectDisagree = globalSearchData.getBoolean("selectDisagree")
                LauncherSharedPrefs.setSelectDisagree(mContext, isSelectDisagree)
                LogUtils.d(
                    TAG,
                    "callProvider result:$result shouldShowDialog:$shouldShowDialog isSelectDisagree:$isSelectDisagree"
                )
                if (isSelectDisagree && !LauncherSettingsUtils.isDrawerAppGlobalSearch(mContext)) {
                    return
                }
                BranchSearchHelper.startGlobSearch(mContext)
            }
        } catch (e: IllegalArgumentException) {
            LogUtils.e(TAG, e.toString())
        }
    }

    /**
     * Fades the bar and filter in from 0 with springs, at level A and above only. A request is
     * dropped while any of the four springs runs, so a running fade is never restarted.
     */
    fun showSearchBarForGlobalSearch() {
        if (!LauncherAnimConfig.isLevelAOrAPlus) {
            return
        }
        if (searchAlphaAnimForGlobalSearch?.isRunning == true ||
            searchBlurAnimForGlobalSearch?.isRunning == true ||
            colorFilterAlphaAnimForGlobalSearch?.isRunning == true ||
            colorFilterBlurAnimForGlobalSearch?.isRunning == true
        ) {
            LogUtils.d(TAG, "showSearchBarForGlobalSearch, last anim is running, return")
            return
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "showSearchBarForGlobalSearch")
        }
        searchAlphaAnimForGlobalSearch?.cancel()
        searchBlurAnimForGlobalSearch?.cancel()
        colorFilterAlphaAnimForGlobalSearch?.cancel()
        colorFilterBlurAnimForGlobalSearch?.cancel()
        mSearchViewAnimate.setAlpha(0f)
        if (FeatureOption.isSupportColorFilter()) {
            mColorFilterContainerView?.let { mColorFilterAlphaProperty.setValue(it, 0f) }
        }
        if (LauncherAnimConfig.isLevelAPlus &&
            OplusBlurProperties.sysMaterialBlurSwitchEnable
        ) {
            mSearchBgBlurProperty.setValue(mSearchBgViewAnimate, 0f)
            if (FeatureOption.isSupportColorFilter()) {
                mColorFilterContainerView?.let { mColorFilterBgBlurProperty.setValue(it, 0f) }
            }
        }
        // The layout is made visible only after its children were set to 0, so the fade starts
        // from transparent.
        visibility = VISIBLE
        animateSearchForGlobalSearch()
        animateColorFilterForGlobalSearch()
    }

    /**
     * The springs are created once and retargeted on each run, starting at 0 with a bounce-free
     * spring to 1.
     */
    private fun animateSearchForGlobalSearch() {
        if (searchAlphaAnimForGlobalSearch == null) {
            searchAlphaAnimForGlobalSearch =
                COUISpringAnimation(mSearchViewAnimate, COUIDynamicAnimation.ALPHA, 1.0f)
        }
        searchAlphaAnimForGlobalSearch?.spring?.apply {
            setBounce(ANIMATE_FOR_GLOBAL_SEARCH_EXIT_BOUNCE)
            setResponse(ANIMATE_FOR_GLOBAL_SEARCH_EXIT_RESPONSE)
        }
        searchAlphaAnimForGlobalSearch?.apply {
            setStartValue(0f)
            start()
        }
        if (LauncherAnimConfig.isLevelAPlus &&
            OplusBlurProperties.sysMaterialBlurSwitchEnable
        ) {
            if (searchBlurAnimForGlobalSearch == null) {
                searchBlurAnimForGlobalSearch =
                    COUISpringAnimation(mSearchBgViewAnimate, mSearchBgBlurProperty, 1.0f)
            }
            searchBlurAnimForGlobalSearch?.spring?.apply {
                setBounce(ANIMATE_FOR_GLOBAL_SEARCH_EXIT_BOUNCE)
                setResponse(ANIMATE_FOR_GLOBAL_SEARCH_EXIT_RESPONSE)
            }
            searchBlurAnimForGlobalSearch?.apply {
                setStartValue(0f)
                start()
            }
        }
    }

    /**
     * Runs only with filter support and an existing container.
     */
    private fun animateColorFilterForGlobalSearch() {
        if (mColorFilterContainerView == null || !FeatureOption.isSupportColorFilter()) {
            return
        }
        if (colorFilterAlphaAnimForGlobalSearch == null) {
            colorFilterAlphaAnimForGlobalSearch =
                COUISpringAnimation(mColorFilterContainerView, mColorFilterAlphaProperty, 1.0f)
        }
        colorFilterAlphaAnimForGlobalSearch?.spring?.apply {
            setBounce(ANIMATE_FOR_GLOBAL_SEARCH_EXIT_BOUNCE)
            setResponse(ANIMATE_FOR_GLOBAL_SEARCH_EXIT_RESPONSE)
        }
        colorFilterAlphaAnimForGlobalSearch?.apply {
            setStartValue(0f)
            start()
        }
        if (LauncherAnimConfig.isLevelAPlus &&
            OplusBlurProperties.sysMaterialBlurSwitchEnable
        ) {
            if (colorFilterBlurAnimForGlobalSearch == null) {
                colorFilterBlurAnimForGlobalSearch =
                    COUISpringAnimation(mColorFilterContainerView, mColorFilterBgBlurProperty, 1.0f)
            }
            colorFilterBlurAnimForGlobalSearch?.spring?.apply {
                setBounce(ANIMATE_FOR_GLOBAL_SEARCH_EXIT_BOUNCE)
                setResponse(ANIMATE_FOR_GLOBAL_SEARCH_EXIT_RESPONSE)
            }
            colorFilterBlurAnimForGlobalSearch?.apply {
                setStartValue(0f)
                start()
            }
        }
    }

    /**
     * Uses the simplified animation at level A and above on a large screen when
     * SearchListUtils.canUseByTemperature() returns false.
     */
    private fun shouldUseSimplifiedColorFilterAnim(): Boolean {
        return LauncherAnimConfig.isLevelAOrAPlus &&
                (AppFeatureUtils.isTablet() || ScreenUtils.isFoldScreenExpanded()) &&
                !SearchListUtils.canUseByTemperature()
    }

    /**
     * Below level A on a tablet or unfolded foldable, filter animations switch to the single
     * progress spring. This cannot be true together with the simplified mode, which requires level
     * A.
     */
    fun isLowEndLargeScreen(): Boolean {
        return !LauncherAnimConfig.isLevelAOrAPlus &&
                (AppFeatureUtils.isTablet() || ScreenUtils.isFoldScreenExpanded())
    }

    /**
     * Applies one frame of the low-end progress. Example going from 2 to 0: at 1.5 the views are
     * at 0.5 alpha with the wide box. At 0.95 the phase flips, alpha is 0.05 and the box switches
     * to the collapsed width. At 0 the box and sub buttons are opaque.
     */
    private fun applyLowEndLargeScreenProgress(progress: Float) {
        if (mSearchViewAnimate == null || mColorFilterContainerView == null
            || !mColorFilterContainerView.colorFilterEnabled) {
            return
        }
        // Returns without changes when the container has no low-end views.
        val mainBtnAndBgView = mColorFilterContainerView.getLowEndMainBtnAndBgViewOrNull() ?: return
        val subBtnsAndBgView = mColorFilterContainerView.getLowEndSubBtnsAndBgViewOrNull() ?: return
        val boundedProgress = ensureProgressInRange(progress)
        lowEndLargeScreenProgress = boundedProgress
        mSearchViewAnimate.setVisibility(VISIBLE)
        // With hysteresis, progress 0.98 reached from above stays in phase 1 with alpha clamped to
        // 0. The phase changes only at 0.95 or 1.05.
        val isCollapsed = boundedProgress <= LOW_END_LARGE_SCREEN_PROGRESS_SWITCH -
            LOW_END_LARGE_SCREEN_SWITCH_HYSTERESIS
        val isExpanded = boundedProgress >= LOW_END_LARGE_SCREEN_PROGRESS_SWITCH +
            LOW_END_LARGE_SCREEN_SWITCH_HYSTERESIS
        val previousIsPhase1 = lowEndLargeScreenIsPhase1
        if (previousIsPhase1 && isCollapsed) {
            lowEndLargeScreenIsPhase1 = false
        } else if (!previousIsPhase1 && isExpanded) {
            lowEndLargeScreenIsPhase1 = true
        }
        if (previousIsPhase1 != lowEndLargeScreenIsPhase1) {
            val needUpdateTotalWidth = (!lowEndLargeScreenIsPhase1) != lowEndLargeScreenWidthIsCollapsed
            if (needUpdateTotalWidth) {
                if (!lowEndLargeScreenIsPhase1) {
                    setSearchViewWidth(mSearchBoxCollapsedWidthInColorMode)
                    lowEndLargeScreenWidthIsCollapsed = true
                } else {
                    setSearchViewWidth(mSearchBoxExpandedWidthInColorMode)
                    lowEndLargeScreenWidthIsCollapsed = false
                }
            }
        }
        val colorFilterAlpha = if (lowEndLargeScreenIsPhase1) {
            (boundedProgress - LOW_END_LARGE_SCREEN_PROGRESS_SWITCH).coerceIn(
                LOW_END_LARGE_SCREEN_PROGRESS_MIN,
                LOW_END_LARGE_SCREEN_PROGRESS_SWITCH
            )
        } else {
            (LOW_END_LARGE_SCREEN_PROGRESS_SWITCH - boundedProgress).coerceIn(
                LOW_END_LARGE_SCREEN_PROGRESS_MIN,
                LOW_END_LARGE_SCREEN_PROGRESS_SWITCH
            )
        }
        // Catches a width mismatch that did not come with a phase flip, and applies the swap only
        // while the alpha is at most 0.12.
        val needUpdateTotalWidth = (!lowEndLargeScreenIsPhase1) != lowEndLargeScreenWidthIsCollapsed
        if (needUpdateTotalWidth && colorFilterAlpha <= LOW_END_LARGE_SCREEN_WIDTH_SWITCH_ALPHA_THRESHOLD) {
            if (!lowEndLargeScreenIsPhase1) {
                setSearchViewWidth(mSearchBoxCollapsedWidthInColorMode)
                lowEndLargeScreenWidthIsCollapsed = true
            } else {
                setSearchViewWidth(mSearchBoxExpandedWidthInColorMode)
                lowEndLargeScreenWidthIsCollapsed = false
            }
        }
        applyLowEndLargeScreenAlphaAndSyncProgress(
            colorFilterAlpha,
            mSearchViewAnimate,
            mainBtnAndBgView,
            subBtnsAndBgView
        )
        invalidate()
    }

    /**
     * The search box alpha follows the cross-fade in both phases. The main button is shown with
     * the wide box and the sub buttons with the narrow one.
     */
    private fun applyLowEndLargeScreenAlphaAndSyncProgress(
        colorFilterAlpha: Float,
        searchView: View,
        mainBtnAndBgView: View,
        subBtnsAndBgView: View
    ) {
        if (lowEndLargeScreenWidthIsCollapsed) {
            searchView.alpha = colorFilterAlpha
            mainBtnAndBgView.alpha = 0f
            subBtnsAndBgView.alpha = colorFilterAlpha
        } else {
            searchView.alpha = colorFilterAlpha
            mainBtnAndBgView.alpha = colorFilterAlpha
            subBtnsAndBgView.alpha = 0f
        }
        // 同步到 animManager 的 progress map，与视图透明度保持一致
        mColorFilterContainerView.animManager.animationProgresses["mainBtnAndBgViewAlpha"] = mainBtnAndBgView.alpha
        mColorFilterContainerView.animManager.animationProgresses["subBtnsAndBgViewAlpha"] = subBtnsAndBgView.alpha
    }

    /**
     * Clamps to 0..2; for example, -0.1 becomes 0 and 2.3 becomes 2.
     */
    private fun ensureProgressInRange(progress: Float): Float {
        return progress.coerceIn(
            LOW_END_LARGE_SCREEN_PROGRESS_MIN,
            LOW_END_LARGE_SCREEN_PROGRESS_MAX
        )
    }

    /**
     * Sets the final low-end layout without animation. Expanded means progress 0, a narrow box and
     * sub buttons; collapsed means progress 2, a wide box and the main button. The progress map
     * entries are kept in step. Does nothing off low-end large screens or without the views.
     */
    fun snapLowEndLargeScreenToStableState(isExpandTarget: Boolean) {
        if (!isLowEndLargeScreen()) {
            return
        }
        val searchView = mSearchViewAnimate ?: return
        if (mColorFilterContainerView == null || !mColorFilterContainerView.colorFilterEnabled) {
            return
        }
        val mainBtnAndBgView = mColorFilterContainerView.getLowEndMainBtnAndBgViewOrNull() ?: return
        val subBtnsAndBgView = mColorFilterContainerView.getLowEndSubBtnsAndBgViewOrNull() ?: return
        if (isExpandTarget) {
            lowEndLargeScreenProgress = LOW_END_LARGE_SCREEN_PROGRESS_MIN
            lowEndLargeScreenIsPhase1 = false
            lowEndLargeScreenWidthIsCollapsed = true
            setSearchViewWidth(mSearchBoxCollapsedWidthInColorMode)
            searchView.visibility = VISIBLE
            searchView.alpha = 1f
            mainBtnAndBgView.alpha = 0f
            subBtnsAndBgView.alpha = 1f
            mColorFilterContainerView.animManager.animationProgresses["mainBtnAndBgViewAlpha"] = 0f
            mColorFilterContainerView.animManager.animationProgresses["subBtnsAndBgViewAlpha"] = 1f
        } else {
            lowEndLargeScreenProgress = LOW_END_LARGE_SCREEN_PROGRESS_MAX
            lowEndLargeScreenIsPhase1 = true
            lowEndLargeScreenWidthIsCollapsed = false
            setSearchViewWidth(mSearchBoxExpandedWidthInColorMode)
            searchView.visibility = VISIBLE
            searchView.alpha = 1f
            mainBtnAndBgView.alpha = 1f
            subBtnsAndBgView.alpha = 0f
            mColorFilterContainerView.animManager.animationProgresses["mainBtnAndBgViewAlpha"] = 1f
            mColorFilterContainerView.animManager.animationProgresses["subBtnsAndBgViewAlpha"] = 0f
        }
    }

    /**
     * Spring on this view's progress property, from the current progress to the clamped target,
     * with no bounce. It uses the expand response when the progress decreases and the collapse
     * response otherwise.
     */
    private fun createLowEndLargeScreenProgressAnimation(
        target: Float,
        isReverse: Boolean
    ): COUISpringAnimation {
        val startProgress = lowEndLargeScreenProgress
        val endProgress = ensureProgressInRange(target)
        val response = if (startProgress > endProgress) {
            LOW_END_LARGE_SCREEN_PROGRESS_EXPAND_RESPONSE
        } else {
            LOW_END_LARGE_SCREEN_PROGRESS_COLLAPSE_RESPONSE
        }
        val spring = COUISpringForce().apply {
            setFinalPosition(endProgress)
            setBounce(LOW_END_LARGE_SCREEN_PROGRESS_BOUNCE)
            setResponse(response)
        }

        val animation = COUISpringAnimation(this, lowEndLargeScreenProgressProperty, endProgress).apply {
            setStartValue(startProgress)
            setStartVelocity(0f)
            setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
            setSpring(spring)
        }
        return animation
    }

    /**
     * Level A and above only. Both width springs share one value holder that maps progress 0..1 to
     * a width. The collapse spring runs from 1 to 0 and the expand spring from 0 to 1.
     */
    private fun createSearchBoxWidthAnimations() {
        if (!LauncherAnimConfig.isLevelAOrAPlus) {
            return
        }
        mSearchBoxWidthValueHolder = object : FloatValueHolder() {
            override fun setValue(value: Float) {
                super.setValue(value)
                mSearchBoxWidthProgress = value
                val isCollapsed = AppFeatureUtils.isTablet() || ScreenUtils.isFoldScreenExpanded()
                val minWidth = if (isCollapsed) {
                    mSearchBoxCollapsedWidthInColorMode.toFloat()
                } else {
                    Utilities.dpToPx(SEARCH_BOX_COLLAPSED_WIDTH)
                }
                // Example on a phone: expanded 936, minWidth 40 dp = 120 px at 3x density, and
                // progress 0.5 give (936 - 120) * 0.5 + 120 = 528. Once the bar alpha drops under
                // 0.1, a phone pins the width to the minimum and a large screen stops updating it.
                val currentWidth = (mSearchBoxExpandedWidthInColorMode - minWidth) * value + minWidth
                if (mSearchViewAnimate.alpha >= SEARCH_BOX_MIN_ALPHA) {
                    setSearchViewWidth(currentWidth.toInt())
                } else if (!isCollapsed) {
                    setSearchViewWidth(minWidth.toInt())
                }
            }
        }

        val collapseSpringForce = COUISpringForce().apply {
            setFinalPosition(0.0f)
            setBounce(SEARCH_BOX_WIDTH_COLLAPSE_BOUNCE)
            setResponse(SEARCH_BOX_WIDTH_COLLAPSE_RESPONSE)
        }
        mSearchBoxWidthCollapseAnimation = COUISpringAnimation(mSearchBoxWidthValueHolder).apply {
            setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
            setSpring(collapseSpringForce)
            setStartValue(1.0f)
        }

        val expandSpringForce = COUISpringForce().apply {
            setFinalPosition(1.0f)
            setBounce(SEARCH_BOX_WIDTH_EXPAND_BOUNCE)
            setResponse(SEARCH_BOX_WIDTH_EXPAND_RESPONSE)
        }
        mSearchBoxWidthExpandAnimation = COUISpringAnimation(mSearchBoxWidthValueHolder).apply {
            setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
            setSpring(expandSpringForce)
            setStartValue(0.0f)
        }
    }

    /**
     * Fixed-direction springs for phones: the bar fades from 1 to 0 on filter expand and from 0 to
     * 1 on collapse. The blur versions exist only at level A-plus with material blur on.
     */
    private fun createSearchBoxAlphaBlurBgAnimations() {
        val responseAlphaCollapse = if (LauncherAnimConfig.isLevelAOrAPlus) {
            SEARCH_BOX_ALPHA_COLLAPSE_RESPONSE_HIGH_END
        } else {
            SEARCH_BOX_ALPHA_COLLAPSE_RESPONSE_LOW_END
        }
        mSearchBoxAlphaCollapseAnimation = COUISpringAnimation(mSearchViewAnimate, COUIDynamicAnimation.ALPHA, 0.0f).apply {
            setStartValue(1.0f)
            setStartVelocity(0f)
            setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
        }
        mSearchBoxAlphaCollapseAnimation.spring.apply {
            setBounce(0.0f)
            setResponse(responseAlphaCollapse)
        }

        if (LauncherAnimConfig.isLevelAPlus &&
            OplusBlurProperties.sysMaterialBlurSwitchEnable
            ) {
            mSearchBoxBlurBgCollapseAnimation = COUISpringAnimation(mSearchBgViewAnimate, mSearchBgBlurProperty!!, 0.0f).apply {
                setStartValue(1.0f)
                setStartVelocity(0f)
                setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
            }
            mSearchBoxBlurBgCollapseAnimation.spring.apply {
                setBounce(0.0f)
                setResponse(SEARCH_BOX_BLUR_COLLAPSE_RESPONSE)
            }
        }

        mSearchBoxAlphaExpandAnimation = COUISpringAnimation(mSearchViewAnimate, COUIDynamicAnimation.ALPHA, 1.0f).apply {
            setStartValue(0.0f)
            setStartVelocity(0f)
            setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
        }
        mSearchBoxAlphaExpandAnimation.spring.apply {
            setBounce(0.0f)
            setResponse(SEARCH_BOX_ALPHA_EXPAND_RESPONSE)
        }

        if (LauncherAnimConfig.isLevelAPlus &&
            OplusBlurProperties.sysMaterialBlurSwitchEnable
            ) {
            mSearchBoxBlurBgExpandAnimation = COUISpringAnimation(mSearchBgViewAnimate, mSearchBgBlurProperty!!, 1.0f).apply {
                setStartValue(0.0f)
                setStartVelocity(0f)
                setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
            }
            mSearchBoxBlurBgExpandAnimation.spring.apply {
                setBounce(0.0f)
                setResponse(SEARCH_BOX_BLUR_EXPAND_RESPONSE)
            }
        }
    }

    /**
     * Created once and reused; animateSearchBoxAndColorFilterHorizontally sets the start and end
     * values. Nothing is created without a container.
     */
    private fun createColorFilterAlphaWithSearchModeAnim() {
        if (colorFilterViewAlphaWithSearchModeAnim != null) {
            return
        }
        if (mColorFilterContainerView == null) {
            return
        }
        val colorFilterAlphaSpringForceWithSearchMode = COUISpringForce().apply {
            setBounce(0.0f)
            setResponse(COLOR_FILTER_ALPHA_RESPONSE)
        }
        colorFilterViewAlphaWithSearchModeAnim = COUISpringAnimation(
            mColorFilterContainerView,
            mColorFilterAlphaProperty!!,
            1.0f
        ).apply {
            setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
            m(1.0f)
            setStartVelocity(0f)
            setSpring(colorFilterAlphaSpringForceWithSearchMode)
        }
    }

    /**
     * Like the alpha spring, but it targets the container's background view and exists only at
     * level A-plus with material blur on.
     */
    private fun createColorFilterBgBlurWithSearchModeAnim() {
        if (colorFilterViewBgBlurWithSearchModeAnim != null) {
            return
        }
        if (mColorFilterContainerView == null) {
            return
        }
        if (!LauncherAnimConfig.isLevelAPlus) {
            return
        }
        if (!OplusBlurProperties.sysMaterialBlurSwitchEnable) {
            return
        }
        val colorFilterAlphaSpringForceWithSearchMode = COUISpringForce().apply {
            setBounce(0.0f)
            setResponse(COLOR_FILTER_ALPHA_RESPONSE)
        }
        colorFilterViewBgBlurWithSearchModeAnim = COUISpringAnimation(
            mColorFilterContainerView.bgView,
            mColorFilterBgBlurProperty!!,
            1.0f
        ).apply {
            setMinimumVisibleChange(MIN_VISIBLE_CHANGE)
            m(1.0f)
            setStartVelocity(0f)
            setSpring(colorFilterAlphaSpringForceWithSearchMode)
        }
    }

    /**
     * Created once; the start and end values set here are replaced on each use.
     */
    private fun createColorFilterTranslationXAnim() {
        if (colorFilterViewTranslationXAnim != null) {
            return
        }
        if (mColorFilterContainerView == null) {
            return
        }
        val colorFilterTranslationXSpringForceWithSearchMode = COUISpringForce().apply {
            setBounce(0.0f)
            setResponse(COLOR_FILTER_TRANSLATION_X_RESPONSE)
        }
        colorFilterViewTranslationXAnim = COUISpringAnimation(
            mColorFilterContainerView, COUIDynamicAnimation.TRANSLATION_X, 1.0f
        ).apply {
            setStartValue(1.0f)
            setStartVelocity(0f)
            setSpring(colorFilterTranslationXSpringForceWithSearchMode)
        }
    }

    /**
     * Pixel width spring that reads mCurSearchBoxWidth and writes through setSearchViewWidth.
     * toInt truncates fractions, so 0.9 becomes 0 and is skipped.
     */
    private fun createSearchBoxWidthWithSearchModeAnim() {
        if (searchBoxWidthWithSearchModeAnim != null) {
            return
        }
        if (mSearchViewAnimate == null) {
            return
        }
        val widthSpringForceWithSearchMode = COUISpringForce().apply {
            setBounce(0.0f)
            setResponse(SEARCH_BOX_WIDTH_WITH_SEARCH_MODE_RESPONSE)
        }
        val searchBoxWidthProperty = object : FloatPropertyCompat<View>("searchBoxWidthProperty") {
            override fun getValue(v: View): Float {
                return mCurSearchBoxWidth.toFloat()
            }

            override fun setValue(v: View, value: Float) {
                val width = value.toInt()
                if (width == 0) {
                    // When width is 0, do not call setSearchViewWidth
                    return
                }
                setSearchViewWidth(width)
            }
        }
        searchBoxWidthWithSearchModeAnim = COUISpringAnimation(
            mSearchViewAnimate, searchBoxWidthProperty, 1.0f
        ).apply {
            setStartValue(1.0f)
            setStartVelocity(0f)
            setSpring(widthSpringForceWithSearchMode)
        }
    }
}
