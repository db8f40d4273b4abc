/*
 * Static helpers for the all-apps search list. They compute and apply the vertical offset that
 * puts search results just above the search bar, cross-fade between two result lists with spring
 * animations, and allow or block search based on a temperature read from a system service. The
 * offset depends on the number of app-icon items, the grid column count, the screen height and
 * several dimensions, with a separate path when branch search is active. The latest springs are
 * kept here so a new cross-fade or onDetach can reach them, and getCurrentTemperature writes the
 * flag that canUseByTemperature reads.
 */
package com.android.launcher3.allapps.search

import android.os.Parcel
import android.view.View
import com.android.common.config.FeatureOption
import com.android.common.config.ScreenInfo
import com.android.launcher3.R
import com.android.launcher3.allapps.BaseAllAppsContainerView
import com.android.launcher3.allapps.OplusAllAppsGridAdapter
import com.android.launcher3.allapps.OplusAllAppsRecyclerView
import com.android.launcher3.allapps.branch.BranchManager
import com.android.launcher3.views.ActivityContext
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.wrapper.os.ServiceManager

object SearchListUtils {

    private const val HIDE_RESPONSE = 0.15f
    private const val SHOW_RESPONSE = 0.3f
    private const val TAG = "SearchListUtils"

    private const val SERVICE_NAME = "horae"
    private const val DESCRIPTOR = "com.oplus.horae.IHoraeService"
    private const val TRANSACTION_BIND_TASK = 17


    /**
     * These are inclusive upper limits for the temperature reading: 41 applies when
     * FeatureOption.isExp is set, and 40 applies otherwise.
     */
    private const val MAX_DMP_SEARCH_TEMPERATURE_EXPORT = 41.0f

    private const val MAX_DMP_SEARCH_TEMPERATURE_DOMESTIC = 40.0f
    @Volatile
    private var canUseByTemperature = true

    /**
     * Springs from the latest cross-fade, kept so the next call and onDetach can reach them; null
     * before any cross-fade and after onDetach.
     */
    private var inAnim : COUISpringAnimation? = null
    private var outAnim : COUISpringAnimation? = null

    private var inNeedSearchAlpha = true

    @JvmStatic
    fun getIsNeedSearchAlpha() = inNeedSearchAlpha

    @JvmStatic
    fun setIsNeedSearchAlpha(isNeed: Boolean) {
        inNeedSearchAlpha = isNeed
    }

    @JvmStatic
    fun onDetach() {
        // The null-checked calls skip absent springs, so onDetach can run more than once.
        outAnim?.c()
        inAnim?.c()
        outAnim = null
        inAnim = null
    }

    /**
     * Each holder's list is placed using the icon count of its own adapter, and only holder also
     * has scrolling switched; the default -1 makes the target use the container's current
     * translationY.
     */
    @JvmStatic
    @JvmOverloads
    fun updateSearchRecyclerViewTranslateY(searchViewContainer: View,
                                           activityContext: ActivityContext,
                                           holder: BaseAllAppsContainerView<*>.AdapterHolder?,
                                           holderForAnimate: BaseAllAppsContainerView<*>.AdapterHolder?,
                                           searchViewTranslateY: Float = -1.0f) {

        holder?.run {
            mRecyclerView?.let {
                val iconSize = getSearchListIconSize(this)
                // Scrolling is enabled only when the target with a zero search-bar offset is 0,
                // which after the clamp means the rows use all the height above the search bar.
                it.translationY = getSearchListTargetTranslateY(this, searchViewContainer, activityContext, iconSize, searchViewTranslateY)
                (it as? OplusAllAppsRecyclerView)?.setCanScroll(
                    getSearchListTargetTranslateY(this, searchViewContainer,
                        activityContext, iconSize, 0.0f) == 0.0f)

            }
        }
        holderForAnimate?.run {
            mRecyclerView?.let {
                it.translationY = getSearchListTargetTranslateY(this, searchViewContainer,
                    activityContext, getSearchListIconSize(this), searchViewTranslateY)
            }
        }
    }

    /**
     * Returns how far down to shift the list so its last row sits above the search bar; a
     * searchViewTranslateY of -1 means searchViewContainer.translationY is used instead.
     */
    @JvmStatic
    @JvmOverloads
    fun getSearchListTargetTranslateY(holder: BaseAllAppsContainerView<*>.AdapterHolder,
                                      searchViewContainer: View,
                                      activityContext: ActivityContext,
                                      itemCount: Int, searchViewTranslateY: Float = -1.0f): Float {
        val calculateIconSize = itemCount
        val numAppsPerRow = activityContext.deviceProfile.allapps().getNumAllAppsColumns(activityContext)
        // Ceiling division: 7 items in 4 columns give -floorDiv(-7, 4) = 2 rows, and 0 items give
        // 0 rows, which selects the empty-result layout.
        val rows = -Math.floorDiv(-calculateIconSize, numAppsPerRow)
        val res = searchViewContainer.context.resources
        val screenHeight = ScreenInfo.getDisplayScreenSize(searchViewContainer.context)[1]
        val searchBarHeight = res.getDimensionPixelSize(R.dimen.all_apps_search_content_height) + searchViewContainer.paddingBottom

        val categoryTabHeight = res.getDimensionPixelSize(R.dimen.all_apps_category_tab_margin_top)
        val emptyTitleHeight = (holder.adapter as? OplusAllAppsGridAdapter)?.emptyHeaderHeight ?: 0

        // When the branch search path is active, the branch manager's value is returned directly
        // and does not go through the clamp below.
        val isVisible = if (FeatureOption.isRLMDevice && (BranchManager.launcherSupport(searchViewContainer.context) &&
            (BranchManager.supportDrawerSearch() || BranchManager.supportGlobalSearch()))) {
            return BranchManager.getBranchSearchListTargetTranslateY(holder, searchViewContainer, activityContext, searchViewTranslateY)
        } else {
            // With no rows, half of the height left after the search bar, the empty image with its
            // 32dp margin, and the tab is taken; the result is then moved down by the tab height
            // and up by the empty header height.
            if (rows < 1) {
                val emptyImageHeight = res.getDimensionPixelSize(R.dimen.drawer_search_empty_img_height) +
                    res.getDimensionPixelSize(R.dimen.dp_32)
                val emptyHeight = screenHeight + (if (searchViewTranslateY == -1.0f) searchViewContainer.translationY else searchViewTranslateY) -
                    searchBarHeight - emptyImageHeight - categoryTabHeight
                emptyHeight / 2 - emptyTitleHeight + categoryTabHeight

            } else {
                // Example: screen height 2400, offset 0, search bar 200, two rows of 300, gap 40
                // and no empty header give 2400 - 200 - 600 - 40 = 1560.
                val resultsHeight = activityContext.deviceProfile.allapps().allAppsSearchCellHeight * rows
                val gap = res.getDimensionPixelSize(R.dimen.all_apps_search_margin_bottom)
                screenHeight + (if (searchViewTranslateY == -1.0f) searchViewContainer.translationY else searchViewTranslateY) -
                    searchBarHeight - resultsHeight - gap - emptyTitleHeight
            }
        }
        // A negative target, which happens when the rows need more height than the screen leaves,
        // is clamped to 0.
        return if (isVisible < 0f) 0f else isVisible
    }

    @JvmStatic
    fun getSearchListIconSize(holder: BaseAllAppsContainerView<*>.AdapterHolder): Int {
        var calculateIconSize = 0
        // Each adapter item is visited once; an empty adapter yields 0.
        holder.adapter.adapterItems.forEach {
            // Only app icon items are counted
            if (it.viewType == 2) {
                calculateIconSize++
            }
        }
        return calculateIconSize
    }

    @JvmStatic
    fun resetSearchListData(holder: BaseAllAppsContainerView<*>.AdapterHolder?, holderForAnimate: BaseAllAppsContainerView<*>.AdapterHolder?) {
        holder?.run {
            mRecyclerView?.removeAllViews()
        }
        holderForAnimate?.run {
            mRecyclerView?.removeAllViews()
        }
    }

    /**
     * Scrolls holderForSearch's list by offset pixels, then cross-fades from that list's parent to
     * the parent of holder's list; it returns without changes if either list is missing.
     */
    @JvmStatic
    fun animateSearchRecyclerView(holder: BaseAllAppsContainerView<*>.AdapterHolder?,
                                  holderForSearch: BaseAllAppsContainerView<*>.AdapterHolder?, offset: Int) {
        val mainRv = holder?.mRecyclerView ?: return
        val loadingRecyclerView = holderForSearch?.mRecyclerView ?: return
        loadingRecyclerView.scrollBy(0, offset)
        val leaveView = loadingRecyclerView.parent as View
        val arriveView = mainRv.parent as View
        // The previous springs go through the same calls as in onDetach before they are replaced.
        outAnim?.c()
        inAnim?.c()
        // The leaving view is forced visible and, if fully transparent, made opaque, so its fade
        // to 0 can be seen.
        if (leaveView.alpha == 0.0f) {
            leaveView.alpha = 1.0f
        }
        leaveView.visibility = View.VISIBLE
        outAnim = COUISpringAnimation(leaveView, COUIDynamicAnimation.ALPHA, 0.0f)
        outAnim?.A?.let {
            it.a(0.0f)
            it.d(HIDE_RESPONSE)
        }
        // Only a false canceled flag hides leaveView, so a fade that is cut short leaves it
        // visible.
        outAnim?.a { _, canceled, _, _ ->
            if (!canceled) { leaveView.visibility = View.INVISIBLE }
        }
        // A fully opaque arriving view is reset to 0 so that its fade towards 1 can be seen.
        if (arriveView.alpha == 1.0f) {
            arriveView.alpha = 0.0f
        }
        inAnim = COUISpringAnimation(arriveView, COUIDynamicAnimation.ALPHA, 1.0f)
        inAnim?.A?.let {
            it.a(0.0f)
            it.d(SHOW_RESPONSE)
        }
        outAnim?.v()
        inAnim?.v()
    }

    // Reads the current temperature from the system service and updates whether search may be used
    @JvmStatic
    fun getCurrentTemperature() {
        // If the service is absent, the method returns and the flag keeps its last value.
        val manager = ServiceManager.checkService(SERVICE_NAME) ?: return
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            // The interface token is written before the transaction, and the reply is read as a
            // single float.
            data.writeInterfaceToken(DESCRIPTOR)
            manager.transact(TRANSACTION_BIND_TASK, data, reply, 0)
            reply.apply {
                readFloat().apply {
                    // A reading equal to the limit still allows search; for example, 40.5 passes
                    // the export limit of 41 but not the domestic limit of 40.
                    canUseByTemperature = this <= (if (FeatureOption.isExp) MAX_DMP_SEARCH_TEMPERATURE_EXPORT else MAX_DMP_SEARCH_TEMPERATURE_DOMESTIC)
                    if (LogUtils.isLoggableDebug()) LogUtils.d(TAG, "getCurrentTemperature $this, canUse $canUseByTemperature")
                }
            }
        } catch (e: Throwable) {
            // Any failure is only logged, which leaves canUseByTemperature as it was.
            LogUtils.e(TAG, "getCurrentThermal $e")
        }finally {
            // Both parcels come from Parcel.obtain and are recycled on every path, including after
            // a failure.
            reply.recycle()
            data.recycle()
        }
    }

    @JvmStatic
    fun canUseByTemperature() = canUseByTemperature
}
