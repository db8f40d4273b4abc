/*
 * Declares how a recommended-games section plugs into the all-apps list: it creates and binds its
 * own view holders, appends its items to the normal and search adapter lists, and supplies the
 * title and summary string resources for its setting switch. It also receives launcher lifecycle
 * callbacks.
 */
package com.android.launcher3.allapps.branch.games

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher3.Launcher
import com.android.launcher3.allapps.AlphabeticalAppsList
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.allapps.OplusAllAppsContainerView
import com.android.launcher3.allapps.OplusAlphabeticalAppsList

interface IRecommendGames : ILauncherLifecycleObserver {

    fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): BaseAllAppsAdapter.ViewHolder?

    fun onBindViewHolder(holder: BaseAllAppsAdapter.ViewHolder, adapterItem: BaseAllAppsAdapter.AdapterItem, viewType: Int)

    fun initUIManagerImpl(context: Launcher, appList: OplusAlphabeticalAppsList<Launcher>, parent: OplusAllAppsContainerView)

    /**
     * The default adds no items and returns the current item count, so a caller that treats the
     * result as the next free position sees nothing change.
     */
    fun addDefaultRecommend(adapterItems: ArrayList<BaseAllAppsAdapter.AdapterItem>, fastScrollerSections: ArrayList<AlphabeticalAppsList.FastScrollSectionInfo>): Int {
        return adapterItems.size
    }

    fun addSearchRecommend(adapterItems: ArrayList<BaseAllAppsAdapter.AdapterItem>)

    fun getSwitchTitle(context: Context?): Int

    fun getSwitchSummary(context: Context?): Int

    companion object {
        /**
         * The listener in RecommendGamesImpl reacts only to KEY_SP_SHOW_RECOMMEND_GAME; the other
         * keys and the default value are shared for code outside these files.
         */
        const val KEY_SP_SHOW_RECOMMEND_GAME: String = "key_sp_show_recommend_game"
        const val KEY_SHOW_RECOMMEND_GAME: String = "show_recommend_game"
        const val DEFAULT_RECOMMEND_GAME: Boolean = true
        const val KEY_RUS_RECOMMEND_GAMES_ENABLED_CONFIG: String = "app_launcher_recommend_games_enabled_config"
    }
}
