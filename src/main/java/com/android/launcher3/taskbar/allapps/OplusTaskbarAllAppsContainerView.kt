/*
 * Extends the taskbar all-apps container so that the search bar's outer primary button opens a
 * popup of sort options. The popup is built on first use from a string array, and its items are
 * restyled against the stored sort rule each time it is shown. Picking an entry closes the popup
 * and passes its index to notifyAppSortUpdateListener, which also records it as the old sort rule.
 * The view caches the show-app-name setting and the launcher mode; when it becomes visible with
 * either changed, it rebinds every item on its pages. It also supplies taskbar-specific adapter
 * and list types, and adjusts header padding, fast-scroller size and work-mode switch placement
 * after layout.
 */
package com.android.launcher3.taskbar.allapps

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RelativeLayout
import com.android.launcher.mode.LauncherMode
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.Launcher
import com.android.launcher3.R
import com.android.launcher3.aer.ProvisionManager
import com.android.launcher3.allapps.AllAppsRecyclerView
import com.android.launcher3.allapps.AllAppsStore
import com.android.launcher3.allapps.AlphabeticalAppsList
import com.android.launcher3.allapps.BaseAdapterProvider
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.allapps.OplusFloatingHeaderView
import com.android.launcher3.allapps.WorkAdapterProvider
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.uparrow.UpArrowHelper
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.searchview.COUISearchBar
import com.garberex.appcompat.uiutil.UIUtil
import com.oplus.basecommon.log.LogUtils

/**
 * Taskbar all-apps container that offers a sort-option popup from the search bar.
 */
class OplusTaskbarAllAppsContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TaskbarAllAppsContainerView(context, attrs, defStyleAttr) {

    /**
     * Null until the first showPopListWindow call creates it, then reused for every later show.
     */
    private var mPopupWindow: COUIPopupListWindow? = null
    /**
     * Last show-app-name value seen; onVisibilityChanged compares it with the current setting to
     * decide whether to rebind items.
     */
    private var mShowAppName: Boolean
    /**
     * Last launcher mode seen, compared the same way in onVisibilityChanged; may be null.
     */
    private var mCurrentLauncherMode: LauncherMode?

    init{
        mUpdateScrollerColorDelay= UPDATE_SCROLLER_COLOR_DELAY
        // Seeded here so the first visibility change rebinds only when a value really differs from
        // the one at construction.
        mShowAppName=LauncherSettingsUtils.isShowAppNameIndrawerMode(this.context)
        mCurrentLauncherMode=LauncherModeManager.getInstance().getCurLauncherMode()
    }

    /**
     * Rebinds every item in place with one range change covering all positions. Layout requests
     * raised during the notify are held by suppressLayout and handled once it is turned off. A
     * null or empty adapter is skipped.
     */
    private fun adapterNotify( adapter: BaseAllAppsAdapter<*>?, recycler: AllAppsRecyclerView) {
        if (adapter != null && adapter.itemCount > 0) {
            recycler.suppressLayout(true)
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
            recycler.suppressLayout(false)
        }
    }

    /**
     * Builds the popup once, with one item per entry of draw_sort_options and the stored rule read
     * at build time. A click closes the popup and hands the clicked position on as the new sort
     * rule.
     */
    private fun initColorPopListWindowCreate(){
        val appSortOption = getDrawAppSortRule(mContext)
        val menuList: MutableList<PopupListItem> = ArrayList()
        val menuTitles = resources.getStringArray(R.array.draw_sort_options)
        for (i in menuTitles.indices) {
            // Every entry is enabled, and it is checked when its index equals the stored sort rule, so
            // menu order must match the sort rule numbers.
            menuList.add(PopupListItem(menuTitles[i], i == appSortOption, i == appSortOption))
        }
        mPopupWindow = COUIPopupListWindow(mContext)
        mPopupWindow!!.itemList = menuList
        mPopupWindow!!.setDismissTouchOutside(true)
        mPopupWindow!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                LogUtils.i(
                    "LauncherTaskbarAllAppsContainerView",
                    "onItemClick view = " + view + "position = " + position + " id " + id
                )
                // Closed before the listener runs, so the popup is gone before anything reacts to
                // the new rule.
                dismissPopupWindow()
                notifyAppSortUpdateListener(position)
            }
    }

    /**
     * Rebinds the first page. Index 1 of mAH is read only when ProvisionManager exists and reports
     * profile management, so the second page is touched only in that case.
     */
    private fun notifyAllPageView() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("LauncherTaskbarAllAppsContainerView", " TaskBar notifyAllPageView updateShowAppName")
        }
        var adapter = mAH[0].adapter
        var rc = mAH[0].mRecyclerView
        adapterNotify(adapter, rc)
        if (ProvisionManager.getInstance() != null && ProvisionManager.getInstance().isProfileManage) {
            adapter = mAH[1].adapter
            rc = mAH[1].mRecyclerView
            adapterNotify(adapter, rc)
        }
    }

    /**
     * Returns early for a null anchor or a popup that is already showing, so repeated clicks do
     * not show it again. Before each show, colours are resolved from the created launcher activity
     * when there is one, otherwise from this view's context. The sort rule is read fresh here,
     * because it may have changed since the popup was built.
     */
    private fun showPopListWindow(view: View?) {
        LogUtils.i("LauncherTaskbarAllAppsContainerView", "showPopListWindow")
        if (view == null) return
        if (mPopupWindow == null) {
            initColorPopListWindowCreate()
        }
        if (mPopupWindow != null) {
            if (mPopupWindow!!.isShowing) {
                return
            }
            val appSortOption = getDrawAppSortRule(mContext)
            val currentActivity =
                Launcher.ACTIVITY_TRACKER.createdActivity
            val context = currentActivity ?: mContext
            val colorStateList = UIUtil.g(
                R.color.coui_popup_list_window_item_tint_selector, context
            )
            val primaryColor = COUIContextUtil.a(context, R.attr.couiColorPrimary)
            val itemList = mPopupWindow!!.itemList
            for (i in itemList.indices) {
                val popupListItem = itemList[i]
                popupListItem.h(colorStateList)
                // The checkbox drawable is looked up again for each item and tinted with the
                // primary colour. When it cannot be resolved, the three calls that use it are
                // skipped for that item.
                val selectDrawable = k1.ThemedDrawables.getOrNull(
                    mContext.resources, mContext.theme,
                    com.support.poplist.R.drawable.coui_menu_ic_checkbox
                )
                if (selectDrawable != null) {
                    selectDrawable.setTint(primaryColor)
                    popupListItem.g(selectDrawable)
                    popupListItem.f()
                }
                // Each item is told whether its index equals the sort rule read at the start of
                // this call.
                popupListItem.e(i == appSortOption)
            }
            mPopupWindow!!.show(view)
        }
    }

    /**
     * Does nothing when the popup was never created or is not showing.
     */
    fun dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow!!.isShowing) {
            mPopupWindow!!.dismiss()
        }
    }

    /**
     * Ignores isSearch and isSearchForAnimate and always returns a grid adapter. mActivityContext
     * is cast to both TaskbarAllAppsContext and OplusTaskbarAllAppsContext, so it must be both or
     * the casts throw. The inflater is cloned into the launcher context when one exists.
     */
    override fun getAdapter(
        mAppsList: AlphabeticalAppsList<TaskbarAllAppsContext>,
        adapterProviders: Array<BaseAdapterProvider?>,
        isSearch: Boolean,
        isSearchForAnimate : Boolean
    ): BaseAllAppsAdapter<*> {
        val context =
            mActivityContext as TaskbarAllAppsContext
        val inflater = layoutInflater.cloneInContext(
            (mActivityContext as OplusTaskbarAllAppsContext).getLauncherContextIfExist()
        )
        return TaskbarAllAppsGridAdapter(
            context, inflater, mAppsList,
            adapterProviders
        )
    }

    /**
     * Ignores isCategory and isSearch and always builds a TaskbarAlphabeticalAppsList.
     */
    override fun getAppsList(
        context: Context, appsStore: AllAppsStore, adapterProvider: WorkAdapterProvider?,
        isCategory: Boolean, isSearch: Boolean
    ): AlphabeticalAppsList<*> {
        return TaskbarAlphabeticalAppsList(context, appsStore, adapterProvider)
    }

    @Override
    override fun getFirstSectionCheckPosition() : Int {
        return 0
    }

    /**
     * The clicked button itself becomes the popup's anchor. If the search bar or its button is
     * missing, no listener is set.
     */
    override fun initColorPopListWindow() {
        val searchBar = mSearchContainer.findViewById<COUISearchBar>(
            R.id.search_box_input
        )
        if (searchBar != null) {
            val button = searchBar.outerPrimaryButton
            button?.setOnClickListener { v: View? -> showPopListWindow(v) }
        }
    }

    override fun layoutBelowSearchContainer(
        v: View, includeTabsMargin: Boolean
    ) {
        // Only views inside a RelativeLayout are adjusted; any other layout is left untouched.
        if (v.layoutParams !is RelativeLayout.LayoutParams) {
            return
        }
        val lp = v.layoutParams as RelativeLayout.LayoutParams
        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.search_container_all_apps)
        // topMargin is assigned rather than added to, so repeated calls do not stack. For example,
        // a header margin of 16 and a pill height of 40 give 56 when tabs are included.
        lp.topMargin = context.resources.getDimensionPixelSize(R.dimen.all_apps_header_margin_top)
        if (includeTabsMargin) {
            lp.topMargin += context.resources.getDimensionPixelSize(R.dimen.all_apps_header_pill_height)
        }
    }

    /**
     * Records the rule only after the parent call, so any read of mOldAppSortRule during the
     * parent's handling still sees the previous rule.
     */
    override fun notifyAppSortUpdateListener(appSortRule: Int) {
        super.notifyAppSortUpdateListener(appSortRule)
        mOldAppSortRule = appSortRule
    }

    /**
     * Updates the slide-in recycler's vertical fading edge, passing false as the second flag only
     * for page 1, and then repositions the work-mode switch. Both steps are skipped when the
     * activity context or its controller is null.
     */
    override fun onActivePageChanged(currentActivePage: Int) {
        super.onActivePageChanged(currentActivePage)
        mActivityContext?.run {
            allAppsViewController?.run {
                mSlideInView?.recyclerView?.updateViewVerticalFadingEdge(this@OplusTaskbarAllAppsContainerView.context,
                    currentActivePage != 1 , true)
                resetWorkModeSwitchLocation()
            }
        }
    }

    /**
     * Registers the store's async trace listener while the view is attached; onDetachedFromWindow
     * makes the matching unregister call.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        appsStore?.run {
            registerAsyncTraceListener()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        appsStore?.run {
            unregisterAsyncTraceListener()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removed first, so the adjustments below run only on the first layout pass after
                // inflation.
                removeOnLayoutChangeListener(this)
                val fastScroller = scrollHelper.fastScroller
                val fastScrollerLayout = scrollHelper.fastScrollerLayout
                // The height comparison is done here because view heights are zero until the first
                // layout has measured them.
                if (mScrollHelper != null &&
                    fastScroller != null && fastScrollerLayout != null
                ) {
                    LogUtils.d("LauncherTaskbarAllAppsContainerView", "onLayoutChange fastScroller.height: ${fastScroller.height}, fastScrollerLayout.height: ${fastScrollerLayout.height}")
                    if (fastScroller.height > fastScrollerLayout.height) { //指示条高度超出时设置为wrap_content
                        val lp = fastScroller.layoutParams
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        fastScroller.layoutParams = lp
                    }
                    //指示条边距
                    if (fastScrollerLayout.layoutParams is RelativeLayout.LayoutParams) {
                        val lp = fastScrollerLayout.layoutParams
                        (lp as RelativeLayout.LayoutParams).marginEnd = resources.getDimensionPixelSize(R.dimen.oplus_taskbar_allapps_scroll_margin_end)
                        fastScrollerLayout.layoutParams = lp
                    }
                }

                (mActivityContext as TaskbarAllAppsContext?)?.run {
                    allAppsViewController?.run {
                        resetWorkModeSwitchLocation()
                    }
                }
            }
        })
        val context: Context = getContext()
        // Re-reads the setting after inflation and replaces the value cached in init.
        mShowAppName = LauncherSettingsUtils.isShowAppNameIndrawerMode(context)
    }

    /**
     * Whenever the header's max translation changes and profile management is on, every page takes
     * that translation as its top padding and scrolls back to position 0, and then the header is
     * reset. Without profile management, or with no header, nothing changes.
     */
    override fun onFinishInflateInject() {
        (mHeader as? OplusFloatingHeaderView)?.setMaxTranslationChangeListener {
            LogUtils.d(
                "LauncherTaskbarAllAppsContainerView",
                "onGlobalLayoutAndMaxTranslationChange "
            )
            if (!ProvisionManager.getInstance().isProfileManage()) {
                LogUtils.d(
                    "LauncherTaskbarAllAppsContainerView",
                    "onFinishInflate_app_container not provision"
                )
                return@setMaxTranslationChangeListener
            }

            if (mHeader == null) {
                LogUtils.d(
                    "LauncherTaskbarAllAppsContainerView",
                    "onGlobalLayoutAndMaxTranslationChange header is null"
                )
                return@setMaxTranslationChangeListener
            }
            // For example, a max translation of 120 gives each page holder a top padding of 120
            // before applyPadding runs.
            val padding : Int = mHeader.getMaxTranslation()
            LogUtils.d(
                "LauncherTaskbarAllAppsContainerView", "onGlobalLayoutAndMaxTranslationChange padding = "
                        + padding + " size = " + mAH.size
            )

            for (i in mAH.indices) {
                mAH[i].mPadding.top = padding
                mAH[i].applyPadding()
             if (mAH[i].mRecyclerView != null) {
                    mAH[i].mRecyclerView.scrollToPosition(0)
                } else {
                    LogUtils.d(
                        "LauncherTaskbarAllAppsContainerView",
                        "onGlobalLayoutAndMaxTranslationChange rc is null"
                    )
                }
            }
            // Runs once, after every page has been padded and scrolled.
            mHeader.reset(false)
        }
    }

    /**
     * Checks only on becoming visible. If the show-app-name setting or the launcher mode differs
     * from the cached pair, both caches are updated and all pages are rebound; otherwise nothing
     * is rebound. For example, turning app names off while the view is hidden causes one rebind on
     * the next show.
     */
    override fun onVisibilityChanged(changedView: View ,visibility:Int) {
        super.onVisibilityChanged(changedView,visibility)
        if(visibility== VISIBLE){
            val curShowAppName=LauncherSettingsUtils.isShowAppNameIndrawerMode(context)
            val curLauncherMode=LauncherModeManager.getInstance().getCurLauncherMode()
            if (mShowAppName != curShowAppName || mCurrentLauncherMode != curLauncherMode){
                if (LogUtils.isLoggableDebug()){
                    LogUtils.d("LauncherTaskbarAllAppsContainerView","Taskbar onVisibilityChanged notifyAllPageView")
                }
                mShowAppName = curShowAppName
                mCurrentLauncherMode=curLauncherMode
                notifyAllPageView()
            }
        }
    }

    override fun setWindowInsets(windowInsets: Rect) {
        super.setWindowInsets(windowInsets)
        // Runs after the parent has applied the insets, so the up arrow is laid out again against
        // the new values.
        UpArrowHelper.reLayoutUpArrow()
    }

    override fun showTabs(): Boolean {
        return super.showTabs()
    }

    @Override
    override fun updatePredictedData(recommendedPkgs: List<AppInfo>?) {
        // Calls isNeedAddAllAppsHeader only on a TaskbarAlphabeticalAppsList, before the parent
        // handles the predictions. The returned value is not used here.
        getAlphabeticalAppsList()?.run {
            if (this is TaskbarAlphabeticalAppsList) {
                isNeedAddAllAppsHeader()
            }
        }
        super.updatePredictedData(recommendedPkgs)
    }

    companion object {
        /**
         * init copies this into mUpdateScrollerColorDelay.
         */
        private const val UPDATE_SCROLLER_COLOR_DELAY = 200
        private const val PADDING_SEARCH_SHOW = 24.0F
    }
}
