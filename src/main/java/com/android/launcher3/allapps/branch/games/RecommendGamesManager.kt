/*
 * Exposes the recommended-games hooks to the all-apps list as one singleton and forwards each of
 * them to an optional proxy. RecommendGamesManagerInjector.init installs the proxy. Until then,
 * each override either does nothing or returns a fallback: null, -1 or the interface's default.
 * featureAndRusSupport combines the static feature check with the rus flag, which
 * updateRecommendRus refreshes in the background.
 */
package com.android.launcher3.allapps.branch.games

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.android.launcher3.Launcher
import com.android.launcher3.allapps.AlphabeticalAppsList
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.allapps.OplusAllAppsContainerView
import com.android.launcher3.allapps.OplusAlphabeticalAppsList
import kotlin.jvm.JvmStatic

object RecommendGamesManager : IRecommendGames {

    /**
     * Set by RecommendGamesManagerInjector.init. While it is null, every override below does
     * nothing or returns its fallback.
     */
    var recommendGamesProxy: IRecommendGames? = null

    @JvmStatic
    fun featureAndRusSupport(): Boolean {
        // Both checks must pass. The rus flag starts true and changes only after the background
        // query finishes, so early callers can see true.
        return featureSupport() && RecommendGamesManagerInjector.rusSupport()
    }

    @JvmStatic
    fun featureSupport(): Boolean {
        return RecommendGamesManagerInjector.featureSupport()
    }

    override fun addDefaultRecommend(
        adapterItems: ArrayList<BaseAllAppsAdapter.AdapterItem>,
        fastScrollerSections: ArrayList<AlphabeticalAppsList.FastScrollSectionInfo>
    ): Int {
        // With no proxy, this falls back to the interface's default implementation instead of
        // returning a fixed count.
        return recommendGamesProxy?.addDefaultRecommend(adapterItems, fastScrollerSections)
            ?: super.addDefaultRecommend(adapterItems, fastScrollerSections)
    }

    override fun addSearchRecommend(adapterItems: ArrayList<BaseAllAppsAdapter.AdapterItem>) {
        recommendGamesProxy?.addSearchRecommend(adapterItems)
    }

    override fun getSwitchSummary(context: Context?): Int {
        // Returns -1 when no proxy is installed, which is not a usable resource id.
        return recommendGamesProxy?.getSwitchSummary(context) ?: -1
    }

    override fun getSwitchTitle(context: Context?): Int {
        return recommendGamesProxy?.getSwitchTitle(context) ?: -1
    }

    override fun initUIManagerImpl(
        context: Launcher,
        appList: OplusAlphabeticalAppsList<Launcher>,
        parent: OplusAllAppsContainerView
    ) {
        recommendGamesProxy?.initUIManagerImpl(context, appList, parent)
    }

    override fun onBindViewHolder(
        holder: BaseAllAppsAdapter.ViewHolder,
        adapterItem: BaseAllAppsAdapter.AdapterItem,
        viewType: Int
    ) {
        recommendGamesProxy?.onBindViewHolder(holder, adapterItem, viewType)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): BaseAllAppsAdapter.ViewHolder? {
        // Returns null when no proxy is set, so callers must handle a missing holder.
        return recommendGamesProxy?.onCreateViewHolder(inflater, parent, viewType)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // The interface's own onDestroy runs first, then the proxy's.
        super.onDestroy(owner)
        recommendGamesProxy?.onDestroy(owner)
    }

    fun updateRecommendRus(context: Context) {
        // Returns at once, because the provider query runs later on a background executor.
        RecommendGamesManagerInjector.updateRecommendRus(context)
    }
}
