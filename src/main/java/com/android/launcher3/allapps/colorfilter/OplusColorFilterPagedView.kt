/*
 * Keeps one horizontally paged list per drawer icon color that currently has apps, and keeps those
 * pages in step with the app store and the device layout. The set of colors comes from
 * DrawerIconPalette. Each color gets a page with its own alphabetical list, adapter and recycler
 * view, all registered with the store. colorFilterPages maps a color code to its page, while
 * colorFilterPageOrders holds the codes in child order, so both must change together on every
 * insert or remove. Pages are first built by preLoadFirstPageIfNeed or updateFirstPageIfNeed;
 * later store updates then add or remove pages, refresh their lists and resize each list to its
 * content.
 */
package com.android.launcher3.allapps.colorfilter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.common.config.ScreenInfo
import com.android.launcher.OplusPagedViewImpl
import com.android.launcher.SpringForceFactory
import com.android.launcher3.Launcher
import com.android.launcher3.R
import com.android.launcher3.allapps.AllAppsLoaderHelper
import com.android.launcher3.allapps.BaseAdapterProvider
import com.android.launcher3.allapps.BaseAllAppsContainerView
import com.android.launcher3.allapps.CategoryPageItemAnimator
import com.android.launcher3.allapps.GridSpacingItemDecoration
import com.android.launcher3.allapps.LauncherAllAppsGridAdapter
import com.android.launcher3.allapps.LauncherAlphabeticalAppsList
import com.android.launcher3.allapps.OplusAllAppsRecyclerView
import com.android.launcher3.allapps.OplusAllAppsStore
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView
import com.android.launcher3.allapps.TabletDrawerNewLayoutConfig
import com.android.launcher3.keyboard.FocusedItemDecorator
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.IntArray
import com.android.launcher3.util.IntSparseArrayMap
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.OplusOverScroll
import java.lang.Float.compare
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.sqrt

/**
 * onInit must run before any other member, since the store, launcher and container fields are
 * lateinit and used by nearly every method.
 */
class OplusColorFilterPagedView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : OplusPagedViewImpl<OplusColorFilterContainerView>(context, attrs, defStyle) {

    companion object {
        private const val TAG = "OplusColorFilterPagedView"
        /**
         * Color codes run from 0 to 5; every per-color array is this size, and getTitleName names
         * exactly these six codes.
         */
        private const val MAX_COLOR_COUNT = 6
        private const val RESPONSE = 0.4f
        private const val BOUNCE = 0.3f
        private const val START_VELOCITY = 0f
        private const val MINIMUM_VISIBLE_CHANGE = 0.001f
        /**
         * Page switches spring the scale from 0.9 up to 1.
         */
        private const val START_VALUE = 0.9f
        private const val FINAL_VALUE = 1f

        // 边缘拖动的参数
        // 开始调整边缘拖动手感滑动的极限角度，大概是30度(π/6)，超过阈值的角度使用正常速度
        private const val START_DAMPING_TOUCH_SLOP_ANGLE = 0.5235988f

        // 开始调整边缘拖动手感滑动的最大角度，大概是60度(π/3)
        private const val MAX_SWIPE_ANGLE = START_DAMPING_TOUCH_SLOP_ANGLE * 2
        /**
         * Multiplies the square-root angle ratio in determineScrollingStart, so the slop factor
         * passed up ranges from 1 to 5.
         */
        private const val TOUCH_SLOP_DAMPING_FACTOR = 4.0f

        /**
         * Replaces any earlier scale animation on this view with a new spring on scaleProperty
         * toward FINAL_VALUE. The spring uses BOUNCE and RESPONSE and starts at START_VALUE with
         * zero velocity. The lambda passed to a forces both scales back to FINAL_VALUE.
         */
        private fun runSwitchPageAnimation(pagedView: OplusColorFilterPagedView, view: View) {
            if (pagedView.scaleAnim?.j == true) {
                pagedView.scaleAnim?.c()
            }
            pagedView.scaleAnim = COUISpringAnimation(view, pagedView.scaleProperty)
            val spring = SpringForceFactory.createSpringForce(FINAL_VALUE, BOUNCE, RESPONSE)
            pagedView.scaleAnim?.A = spring
            pagedView.scaleAnim?.apply {
                this.d = START_VALUE
                this.e = true
                this.c = START_VELOCITY
                this.k(MINIMUM_VISIBLE_CHANGE)
            }
            pagedView.scaleAnim?.a { _, _, _, _ ->
                view.scaleX = FINAL_VALUE
                view.scaleY = FINAL_VALUE
            }
            pagedView.scaleAnim?.v()
        }
    }

    /**
     * Only one switch animation is held at a time; runSwitchPageAnimation overwrites it for each
     * visible page, so only the last one stays referenced.
     */
    private var scaleAnim: COUISpringAnimation? = null
    /**
     * Distance from the page bottom used as the scale pivot. updateSwitchPageAnimParam recomputes
     * it whenever the navigation mode may have changed.
     */
    private var serachContainerCenterHeight = 0f

    /**
     * Setting a value also moves pivotY, so every scale step is anchored at the search container's
     * center line rather than the view center.
     */
    private val scaleProperty = object : FloatPropertyCompat<View>("scale_property") {
        override fun getValue(view: View) = view.scaleX

        override fun setValue(view: View, value: Float) {
            view.pivotY = view.height.toFloat() - serachContainerCenterHeight
            view.scaleX = value
            view.scaleY = value
        }
    }

    /**
     * initComplete and preLoadComplete guard the one-time page build: whichever entry point runs
     * first builds the pages, and clearAllPages resets both.
     */
    private var initComplete = false
    private var preLoadComplete = false
    /**
     * Navigation mode seen at the last page build; it stays null until pages exist, which keeps
     * shouldRefreshFooterHeight false before then.
     */
    private var isInThreeButtonMode: Boolean? = null
    /**
     * Snapshot of which color codes had pages after the last build or update; updateColorPages
     * diffs against it and then replaces it.
     */
    private var colorExists = BooleanArray(MAX_COLOR_COUNT) { false }

    private val colorFilterPages = IntSparseArrayMap<OplusColorFilterPage>()
    /**
     * Holds codes in the same order as the child views, so index i here is page i. Additions keep
     * the codes ascending.
     */
    private val colorFilterPageOrders = IntArray(MAX_COLOR_COUNT)
    private lateinit var allAppsStore: OplusAllAppsStore
    private lateinit var activityContext: Launcher
    private lateinit var appsView: BaseAllAppsContainerView<*>
    /**
     * Set only at the end of a full onAppsUpdated pass. switchPageWithAnimation reads it before
     * making its target page visible.
     */
    var isAppsUpdatedCompleted = false
        private set


    /**
     * Full list height is cell height times rows, plus the header and a footer whose height
     * depends on navigation mode. Example: 13 apps in 5 columns give (13+4)/5 = 3 rows.
     */
    private fun getListCellHeight(
        appList: LauncherAlphabeticalAppsList,
        headerHeight: Int,
        numberColumn: Int
    ): Int {
        val footerHeight = if (DisplayController.INSTANCE.get(activityContext)
                .isInThreeButtonMode()
        ) context.resources.getDimensionPixelSize(R.dimen.all_apps_footer_divider_height)
        else context.resources.getDimensionPixelSize(R.dimen.all_apps_footer_divider_height_gesture)
        val rowCount = (appList.apps.size + numberColumn - 1) / numberColumn
        val allapps = activityContext.deviceProfile.allapps()
        return allapps.getAllAppsCellHeight(activityContext) * rowCount + headerHeight + footerHeight
    }

    /**
     * Centers the title over the first column's icon. The screen width minus both paddings and the
     * column gaps is split into cells, and half the spare space beside an icon is added to the
     * padding.
     */
    private fun getTargetTitleMarginStart(paddingMain: Int, numberColumn: Int): Int {
        val screenInfo = ScreenInfo.getDisplayScreenSize(context)
        val width = screenInfo[0] - paddingMain * 2
        // With exactly 5 columns no column gaps are subtracted, so the cells span the full inner
        // width.
        val minusWidth = if (numberColumn != 5) {
            (numberColumn - 1) * context.resources.getDimensionPixelSize(R.dimen.all_apps_icon_margin_right)
        } else {
            0
        }
        val cell = (width - minusWidth) / numberColumn
        return (cell - activityContext.deviceProfile.allapps()
            .allAppsIconSizePx) / 2 + paddingMain
    }

    /**
     * Rebuilds colorExists from the palette; a null palette result leaves every color absent.
     * Types must lie in 0 until MAX_COLOR_COUNT, or the indexing throws.
     */
    private fun initColorData() {
        colorExists.fill(false)
        DrawerIconPalette.getCurrentSortedColorType()?.let {
            it.forEach { type ->
                colorExists[type] = true
            }
        }
    }

    /**
     * The loop appends pages at childCount in ascending code order, so child order matches
     * colorFilterPageOrders. Codes that already have a page are skipped. The navigation mode is
     * recorded here so later layout passes can spot a change.
     */
    private fun insertAllPagesAndUpdateFirstPage() {
        initColorData()
        updateSwitchPageAnimParam()
        isInThreeButtonMode =
            DisplayController.INSTANCE.get(activityContext).isInThreeButtonMode()
        for (i in colorExists.indices) {
            if (colorExists[i]) {
                if (!colorFilterPages.containsKey(i)) {
                    insertColorFilterPage(i, childCount)
                }
            }
        }
        // Resets the view to the first page before only that page's list is loaded; the other
        // pages fill in on later store updates.
        setCurrentPage(0)
        updateFirstPage()
    }

    /**
     * pageIndex is used both as the child index and as the position in colorFilterPageOrders,
     * which keeps the two aligned.
     */
    private fun insertColorFilterPage(colorFilterCode: Int, pageIndex: Int) {
        val pageCore = LayoutInflater.from(context)
            .inflate(R.layout.all_apps_color_filter_rv_container, this, false)
        val rvPage = pageCore as OplusColorFilterPage
        colorFilterPages.put(colorFilterCode, rvPage)
        colorFilterPageOrders.add(pageIndex, colorFilterCode)
        addView(rvPage, pageIndex)

        val rv =
            rvPage.findViewById<OplusAllAppsRecyclerView>(R.id.apps_list_view_color_filter)

        val context = context
        // Each page owns a separate apps list and adapter. No adapter providers are passed, so
        // only the grid's own item types appear.
        val appList = LauncherAlphabeticalAppsList(context, allAppsStore, null, false, false, true)
        val inflater = LayoutInflater.from(context)
        val adapterProviders = emptyArray<BaseAdapterProvider>()
        val adapter =
            LauncherAllAppsGridAdapter(activityContext, inflater, appList, adapterProviders)
        appList.setAdapter(adapter)

        rvPage.onInit(colorFilterCode, appList, adapter, rv)
        setupRecyclerView(rv, adapter, appList)

        //注册
        allAppsStore.registerIconContainer(rv)
        // Registration must be undone through removeColorFilterPage or clearAllPages, or the store
        // keeps referencing the dropped page.
        allAppsStore.addPredictListener(appList)

        // Clicks that reach the page container itself, outside list items, leave color mode while
        // it is active.
        rvPage.setOnClickListener {
            if (appsView.hasEnterColorMode()) {
                // 点击空白处退出颜色筛选模式
                appsView.exitColorMode(true, false)
            }
        }
    }

    /**
     * Scans from the last adapter item backwards and rebinds only the first footer found, so it
     * picks up the new navigation-mode footer height.
     */
    private fun refreshFooterHeight(adapter: LauncherAllAppsGridAdapter) {
        for (i in adapter.adapterItems.size - 1 downTo 0) {
            val type = adapter.adapterItems[i].viewType
            // 512: view type of the footer item
            if (type == 512) {
                adapter.notifyItemChanged(i)
                return
            }
        }
    }

    /**
     * viewIndex must equal the page's position in colorFilterPageOrders, because the same index
     * removes both the child view and the order entry.
     */
    private fun removeColorFilterPage(colorCode: Int, viewIndex: Int) {
        removeViewAt(viewIndex)
        val rvPage = colorFilterPages.get(colorCode)

        //反注册
        allAppsStore.unregisterIconContainer(rvPage.recyclerView)
        allAppsStore.removePredictListener(rvPage.appList)

        rvPage.clear()
        colorFilterPages.remove(colorCode)
        colorFilterPageOrders.removeIndex(viewIndex)
        if (scaleAnim?.j == false) {
            scaleAnim = null
        }
    }

    /**
     * The layout manager comes from the adapter, so column changes must go through the adapter
     * (see updateAllAppsColumns). New lists start scrolled to the top.
     */
    private fun setupRecyclerView(
        recyclerView: OplusAllAppsRecyclerView,
        adapter: LauncherAllAppsGridAdapter,
        appsList: LauncherAlphabeticalAppsList
    ) {
        val focusedItemDecorator =
            FocusedItemDecorator(recyclerView, context)
        recyclerView.edgeEffectFactory = appsView.createEdgeEffectFactory()
        recyclerView.apps = appsList
        recyclerView.setLayoutManager(adapter.getLayoutManager())
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator = CategoryPageItemAnimator()
        recyclerView.addItemDecoration(focusedItemDecorator)
        val horizontalSpacing =
            context.resources.getDimension(R.dimen.all_apps_icon_margin_right).toInt()
        recyclerView.addItemDecoration(GridSpacingItemDecoration(recyclerView, horizontalSpacing))
        recyclerView.updateViewVerticalFadingEdge(context, false, true)
        recyclerView.scrollToTop()
    }

    /**
     * Returns true only when a mode was recorded earlier and differs from the current one, and
     * stores the new mode in that case. Example: stored false and now three-button gives true;
     * stored null gives false and stores nothing.
     */
    private fun shouldRefreshFooterHeight(): Boolean {
        val inThreeButtonMode =
            DisplayController.INSTANCE.get(activityContext).isInThreeButtonMode()
        return isInThreeButtonMode?.takeIf { it != inThreeButtonMode }?.also {
            isInThreeButtonMode = inThreeButtonMode
        } != null
    }

    /**
     * Loads and lays out the page at child 0. With no pages the code -1 is looked up, which is
     * never a key, so the method returns early.
     */
    private fun updateFirstPage() {
        val firstPageCode = if (colorFilterPageOrders.size() > 0) {
            colorFilterPageOrders.get(0)
        } else {
            -1
        }
        if (!colorFilterPages.containsKey(firstPageCode)) {
            if (LogUtils.isLoggableDebug()) LogUtils.d(
                TAG,
                "colorFilterPages not contain first page, return"
            )
            return
        }
        val page = colorFilterPages.get(firstPageCode)
        page.appList.updateColorType(page.colorType)
        page.appList.onAppsUpdated()
        updateLayoutForPage(page)
    }

    /**
     * Pads the list, sets the title text, and sizes the list to fit its content up to the screen
     * height. The title is placed relative to that height.
     */
    private fun updateLayoutForPage(page: OplusColorFilterPage) {
        val rv = page.recyclerView
        val titleView = page.findViewById<TextView>(R.id.title_color_filter)
        val allapps = activityContext.deviceProfile.allapps()
        val columns = allapps.getNumAllAppsColumns(activityContext)
        val paddingMain = activityContext.deviceProfile.allapps().allAppsLeftRightPadding
        val paddingLeft =
            resources.getDimensionPixelSize(R.dimen.all_apps_recycle_view_padding_left)
        val rvPadding = paddingMain + paddingLeft

        rv.setPadding(rvPadding, 0, rvPadding, 0)
        titleView?.text = getTitleName(page.appList.colorType)
        titleView?.contentDescription = titleView?.text
        val titleMarginStart = getTargetTitleMarginStart(rvPadding, columns)
        val height = ScreenInfo.getDisplayScreenSize(context)[1]
        val headerHeight = TabletDrawerNewLayoutConfig.getAllAppsHeaderDividerHeight(resources)
        val listCellHeight = getListCellHeight(page.appList, headerHeight, columns)
        val currentHeight = (rv.layoutParams as? ViewGroup.MarginLayoutParams)?.height ?: 0
        // Lists taller than the screen are clamped to screen height, and only then is over-scroll
        // enabled on them.
        var targetHeight = if (listCellHeight <= height) listCellHeight else height
        val needOverScroll = listCellHeight > height
        // The title's bottom margin follows the list height, which keeps it just above the list
        // content.
        val titleMarginBottom =
            targetHeight - headerHeight + context.resources.getDimensionPixelSize(R.dimen.dp_12)
        // When the list shrinks, resizing is deferred until the item animator finishes, as the
        // original comment explains; growth is applied at once.
        if (targetHeight < currentHeight) {
            // 先等动画执行完，再执行修改layout的逻辑，确保动画效果正确
            rv.post {
                val animator = rv.itemAnimator
                if (animator != null) {
                    // RecyclerView runs this listener right away if no animations are running,
                    // otherwise once they all end.
                    animator.isRunning(object : RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {
                        override fun onAnimationsFinished() {
                            updateTitleLayoutParam(
                                titleView,
                                titleMarginStart,
                                titleMarginBottom
                            )
                            updateListLayoutParam(rv, targetHeight, needOverScroll)
                            /**
                             * updateTitleLayoutParam only layout Title.
                             * page.requestLayout() lays out the recyclerView again.
                             */
                            page.requestLayout()
                            if (LogUtils.isLoggableDebug()) LogUtils.d(
                                TAG,
                                "updateRecyclerView: height decreased after animation, currentHeight=$currentHeight, targetHeight=$targetHeight"
                            )
                        }
                    })
                } else {
                    updateTitleLayoutParam(
                        titleView,
                        titleMarginStart,
                        titleMarginBottom
                    )
                    updateListLayoutParam(rv, targetHeight, needOverScroll)
                    page.requestLayout()
                }
            }
        } else {
            updateTitleLayoutParam(titleView, titleMarginStart, titleMarginBottom)
            updateListLayoutParam(rv, targetHeight, needOverScroll)
            page.requestLayout()
        }
    }

    /**
     * Public resize helper. A list whose params are not margin params gets no new height, but its
     * over-scroll flag is still set.
     */
    fun updateListLayoutParam(
        recyclerView: OplusAllAppsRecyclerView,
        targetListHeight: Int,
        scrollEnable: Boolean
    ) {
        recyclerView.setOverScrollEnable(scrollEnable)
        val params = recyclerView.layoutParams as? ViewGroup.MarginLayoutParams
        params?.run {
            height = targetListHeight
        }
        recyclerView.layoutParams = params
    }

    /**
     * Example: a search content height of 100 px plus 20 px bottom padding gives a pivot 70 px
     * above the page bottom.
     */
    private fun updateSwitchPageAnimParam() {
        val breathContentPaddingBottom =
            if (DisplayController.INSTANCE.get(activityContext).isInThreeButtonMode()) {
                resources.getDimensionPixelSize(R.dimen.all_apps_category_search_container_padding_bottom_three_button)
                    .toFloat()
            } else {
                resources.getDimensionPixelSize(R.dimen.all_apps_category_search_container_padding_bottom_gesture)
                    .toFloat()
            }
        serachContainerCenterHeight =
            resources.getDimensionPixelSize(R.dimen.all_apps_search_content_height)
                .toFloat() / 2 + breathContentPaddingBottom
    }

    /**
     * A null title or non-margin params leave the title unchanged.
     */
    fun updateTitleLayoutParam(
        title: TextView?,
        targetTitleMarginStart: Int,
        targetTitleBottomMargin: Int
    ) {
        if (title == null) return
        val params = title.layoutParams as? ViewGroup.MarginLayoutParams
        params?.run {
            marginStart = targetTitleMarginStart
            bottomMargin = targetTitleBottomMargin
        }
        title.layoutParams = params
    }

    override fun applyOverScroll() = false

    /**
     * Paging starts only for gestures that are more horizontal than vertical, and the base class
     * must also allow it.
     */
    override fun canScroll(absVScroll: Float, absHScroll: Float): Boolean {
        return absHScroll > absVScroll && super.canScroll(absVScroll, absHScroll)
    }

    /**
     * Unregisters and clears every page, then resets all load flags, so the next preLoad or update
     * call rebuilds the pages from scratch.
     */
    fun clearAllPages() {
        removeAllViews()
        colorFilterPages.forEach { rvPage ->
            allAppsStore.unregisterIconContainer(rvPage.recyclerView)
            allAppsStore.removePredictListener(rvPage.appList)
            rvPage.clear()
        }
        colorFilterPages.clear()
        colorFilterPageOrders.clear()
        if (scaleAnim?.j == false) {
            scaleAnim = null
        }
        initComplete = false
        preLoadComplete = false
        isInThreeButtonMode = null
        isAppsUpdatedCompleted = false
        (appsView as? OplusLauncherAllAppsContainerView)?.removeUpdateFirstPageIdleHandler()
    }

    /**
     * Compares the drag angle against two thresholds: below about 30 degrees the normal slop
     * applies, above about 60 degrees no horizontal scroll starts, and in between the slop is
     * enlarged.
     */
    override fun determineScrollingStart(ev: MotionEvent) {
        val adX = abs((ev.x - downMotionX).toDouble()).toFloat()
        val adY = abs((ev.y - downMotionY).toDouble()).toFloat()
        // A purely vertical move, including no move at all, returns early, which also avoids
        // dividing by zero below.
        if (compare(adX, 0.0f) == 0) {
            return
        }

        val swipeAngle = atan((adY / adX).toDouble()).toFloat()
        // Any move past the slop on either axis cancels a pending long press, even when paging
        // does not start.
        if (adX > mTouchSlop || adY > mTouchSlop) {
            cancelCurrentPageLongPress()
        }

        if (swipeAngle > MAX_SWIPE_ANGLE) {
            // 角度过大，视为竖直滑动，不开始横向滚动
            return
        }

        // Example: equal x and y moves give atan(1) ≈ 0.785. The ratio (0.785 − 0.524) / 0.524 ≈
        // 0.5, its root is ≈ 0.707, and the factor is 1 + 4 × 0.707 ≈ 3.83.
        if (swipeAngle > START_DAMPING_TOUCH_SLOP_ANGLE) { //开始调整边缘手感
            //两段滑动，起步角用平方根+放大(边缘手感)
            val ratio = (swipeAngle - START_DAMPING_TOUCH_SLOP_ANGLE) /
                    (START_DAMPING_TOUCH_SLOP_ANGLE)
            val sqrt = sqrt(ratio.toDouble()).toFloat()

            // 通过角度来调整边缘拖动的手感
            super.determineScrollingStart(ev, 1 + TOUCH_SLOP_DAMPING_FACTOR * sqrt)
        } else {
            // 正常
            super.determineScrollingStart(ev)
        }
    }

    /**
     * Uses nextPage, so during a page scroll this returns the destination page's list. It returns
     * null when this view is not visible.
     */
    fun getActiveRecyclerView(): OplusAllAppsRecyclerView? {
        if (visibility == VISIBLE) {
            val currentPageView = getChildAt(nextPage)
            if (currentPageView != null) {
                return currentPageView.findViewById(R.id.apps_list_view_color_filter)
            }
        }
        return null
    }

    /**
     * Lists are returned in the map's iteration order. This is null only when the view is GONE; an
     * INVISIBLE view still returns its lists.
     */
    fun getAllRecyclerView(): List<OplusAllAppsRecyclerView>? {
        if (visibility == GONE) {
            return null
        }
        return ArrayList<OplusAllAppsRecyclerView>().apply {
            colorFilterPages.forEach { page ->
                add(page.recyclerView)
            }
        }
    }

    override fun getOverScrollAmount(v: Float, requestInterceptBorder: Int): Int {
        return OplusOverScroll.getOverScrollAmount(v, requestInterceptBorder, 8.0f)
    }

    /**
     * Unknown codes return the literal text NULL and use no string resource.
     */
    fun getTitleName(type: Int): String {
        return when (type) {
            0 -> context.getString(R.string.blue)
            1 -> context.getString(R.string.red)
            2 -> context.getString(R.string.yellow)
            3 -> context.getString(R.string.green)
            4 -> context.getString(R.string.white)
            5 -> context.getString(R.string.category_type_dark)
            else -> "NULL"
        }
    }

    /**
     * True once either entry point has built the pages.
     */
    fun hasFirstPageLoaded() = initComplete || preLoadComplete

    fun hasInitComplete() = initComplete

    override fun hasOverlappingRendering() = false

    /**
     * Rebinds every item on non-empty pages. suppressLayout wraps the call so the change notice
     * does not trigger a layout pass in between.
     */
    fun notifyAllColorFilterPages() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "notifyAllColorFilterPages")
        }
        colorFilterPages.forEach { page ->
            if (page.adapter.itemCount > 0) {
                page.recyclerView.suppressLayout(true)
                page.adapter.notifyItemRangeChanged(0, page.adapter.itemCount)
                page.recyclerView.suppressLayout(false)
            }
        }
    }

    /**
     * A GONE view ignores updates. Before init, only a preloaded and INVISIBLE view refreshes its
     * first page. After init, pages are added or removed first, and then each page the loader
     * helper selects is reloaded and resized.
     */
    fun onAppsUpdated() {
        if (visibility == GONE) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "do not update due to view is gone")
            }
            return
        }

        if (!initComplete) {
            if (preLoadComplete) {
                if (visibility == INVISIBLE) {
                    updateFirstPage()
                }
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "do not update due to init not Complete")
            }
            return
        }

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onAppsUpdated start")
        }

        // Must run before the loop so that newly added colors get pages and removed ones are
        // already unregistered.
        updateColorPages()

        val notBatchLoad: Boolean =
            AllAppsLoaderHelper.isNotBatchLoad(allAppsStore)
        val batchLoadEnd: Boolean = AllAppsLoaderHelper.isBatchLoadEnd(allAppsStore)

        val currentPage = currentPage
        // AllAppsLoaderHelper decides per page, from the current page and the batch-load state,
        // whether its list is reloaded now.
        for (rvPage in colorFilterPages) {
            if (AllAppsLoaderHelper.isNeedUpdateAllApps(
                    currentPage, rvPage.colorType,
                    notBatchLoad, batchLoadEnd
                )
            ) {
                rvPage.appList.updateColorType(rvPage.colorType)
                rvPage.appList.onAppsUpdated()
                updateLayoutForPage(rvPage)
            }
        }
        isAppsUpdatedCompleted = true
    }

    fun onInit(
        context: Launcher, store: OplusAllAppsStore, appsView: BaseAllAppsContainerView<*>
    ) {
        this.activityContext = context
        this.allAppsStore = store
        this.appsView = appsView

        //监听数据更新
        store.addUpdateListener(this::onAppsUpdated)
    }

    /**
     * Builds all pages and loads only the first one, ahead of first display; it does nothing once
     * either load flag is set.
     */
    fun preLoadFirstPageIfNeed() {
        if (initComplete || preLoadComplete) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "init or pre load complete, return")
            }
            return
        }
        insertAllPagesAndUpdateFirstPage()
        preLoadComplete = true
    }

    fun scrollAllColorFilterPagesToTop() {
        colorFilterPages.forEach { page ->
            page.recyclerView.scrollToTop()
        }
    }

    fun setAllPagesInvisible() {
        val childrenNum = childCount
        for (i in 0 until childrenNum) {
            val view = getChildAt(i)
            if (view is OplusColorFilterPage) {
                view.visibility = INVISIBLE
            }
        }
    }

    fun setAllPagesVisible() {
        val childrenNum = childCount
        for (i in 0 until childrenNum) {
            val view = getChildAt(i)
            if (view is OplusColorFilterPage) {
                view.visibility = VISIBLE
            }
        }
    }

    /**
     * Indices are child positions. Listed pages become visible and every other page becomes
     * invisible.
     */
    fun setPageVisible(pageIndices: kotlin.IntArray) {
        val visibleSet = pageIndices.toSet()
        val childrenNum = childCount
        for (i in 0 until childrenNum) {
            val view = getChildAt(i)
            if (view is OplusColorFilterPage) {
                view.visibility = if (i in visibleSet) VISIBLE else INVISIBLE
            }
        }
    }

    /**
     * Indices at or past pageCount are ignored. Each visible page gets a fresh scale-in spring
     * after the page changes.
     */
    fun switchPageWithAnimation(index: Int) {
        if (index >= pageCount) {
            return
        }
        // 所有应用更新完成后才显示目标页
        if (isAppsUpdatedCompleted) {
            // Before the first full update the target page keeps its current visibility.
            getPageAt(index).visibility = VISIBLE
        }
        setCurrentPage(index)
        // 给可见页面添加切页面的入场动画
        forEachVisiblePage { view -> runSwitchPageAnimation(this, view) }
    }

    /**
     * Column count is set on both the list and the adapter, keeping row math and the layout
     * manager in agreement.
     */
    fun updateAllAppsColumns(numAllAppsColumns: Int) {
        colorFilterPages.forEach { page ->
            page.recyclerView.setNumAppsPerRow(numAllAppsColumns)
            page.adapter.setAppsPerRow(numAllAppsColumns)
        }
    }

    /**
     * A preloaded view only gets marked complete here. Otherwise the pages are built now, and in
     * both paths with real work the container's first-page idle handler is removed.
     */
    fun updateFirstPageIfNeed() {
        if (initComplete) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "init complete, return")
            }
            return
        }

        if (preLoadComplete) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "pre load complete, return")
            }
            initComplete = true
            return
        }

        insertAllPagesAndUpdateFirstPage()
        initComplete = true
        (appsView as? OplusLauncherAllAppsContainerView)?.removeUpdateFirstPageIdleHandler()
    }

    /**
     * Refreshes the pivot, then relays out every page. Footers are rebound only when the
     * navigation mode changed since the last check.
     */
    fun updateLayout() {
        updateSwitchPageAnimParam()
        val refreshCustomEmptyItem = shouldRefreshFooterHeight()
        colorFilterPages.forEach { rvPage ->
            if (refreshCustomEmptyItem) {
                refreshFooterHeight(rvPage.adapter)
            }
            updateLayoutForPage(rvPage)
        }
    }

    /**
     * Resets fade parameters on every list, visible or not.
     */
    fun updateLayoutForBlurStateChange() {
        colorFilterPages.forEach { page ->
            page.recyclerView.resetFadeParams()
        }
    }

    /**
     * Diffs the palette against colorExists. A color that appears gets a page at its sorted
     * position and a color that vanishes loses its page, keeping the shown page stable while in
     * color mode.
     */
    private fun updateColorPages() {
        val nowColorExists = BooleanArray(MAX_COLOR_COUNT) { false }
        DrawerIconPalette.getCurrentSortedColorType()?.let {
            it.forEach { type ->
                nowColorExists[type] = true
            }
        }

        colorExists.forEachIndexed { index, exists ->
            if (!exists && nowColorExists[index]) {
                // The new index counts the existing codes at or below the new code. Example: with
                // orders [0, 3, 5], adding code 2 gives addIndex 1, producing [0, 2, 3, 5].
                var addIndex = 0
                (0 until colorFilterPageOrders.size()).forEach { i ->
                    if (index >= colorFilterPageOrders.get(i)) {
                        addIndex++
                    }
                }
                if (LogUtils.isLoggableInfo()) LogUtils.i(
                    TAG, "add page " +
                            "$index with index $addIndex"
                )

                // Example: current page 2 and insertion at 1 move the current page to 3, so the
                // same color stays on screen.
                if (appsView.hasEnterColorMode() && addIndex <= currentPage) {
                    // 新增页面插在当前页之前时，保持当前显示的页面不变
                    setCurrentPageDirectly(currentPage + 1)
                }
                insertColorFilterPage(index, addIndex)
            } else if (exists && !nowColorExists[index]) {
                val removeIndex = colorFilterPageOrders.indexOf(index)

                if (LogUtils.isLoggableInfo()) LogUtils.i(
                    TAG, "remove page " +
                            "$index with index $removeIndex"
                )

                val oldPage = currentPage

                // Removing a page before the current one shifts the index down by one. Removing
                // the current page, unless it is page 0, does the same. Example: current 2,
                // removing index 2 gives 1.
                if (appsView.hasEnterColorMode() &&
                    (removeIndex < currentPage ||
                            (removeIndex == currentPage && currentPage != 0))
                ) {
                    // 删除当前页或之前的页面时，当前页索引前移
                    setCurrentPageDirectly(currentPage - 1)
                }

                removeColorFilterPage(index, removeIndex)

                // After the current page is removed, the view animates to the page before it, or
                // to page 0 if it was already at 0.
                if (appsView.hasEnterColorMode() && removeIndex == oldPage) {
                    // 删除的是当前页，切换到前一页
                    val backPage = if (oldPage == 0) 0 else oldPage - 1
                    switchPageWithAnimation(backPage)
                }
            }
        }
        // The new snapshot is stored only after all pages have been added and removed.
        colorExists = nowColorExists
    }
}
