/*
 * Supplies recommended-game entries for the all-apps list and opens a game's URL in a browser when
 * its row is tapped. initUIManagerImpl must run first: it stores the launcher and app list, builds
 * five RecommendInfo entries chosen by region, and registers a preference listener that onDestroy
 * removes. The add methods then append a header item plus one item per entry to the adapter lists.
 * The adapter builds and fills those rows through onCreateViewHolder and onBindViewHolder, and a
 * change to the show-recommend preference makes the listener ask the app list to rebuild its
 * items.
 */
package com.android.launcher3.allapps.branch.games

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.android.common.debug.LogUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.BitmapUtils
import com.android.common.util.LauncherSharedPrefs
import com.android.common.util.PackageUtils
import com.android.launcher3.Launcher
import com.android.launcher3.R
import com.android.launcher3.allapps.AlphabeticalAppsList
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.allapps.OplusAllAppsContainerView
import com.android.launcher3.allapps.OplusAllAppsStore
import com.android.launcher3.allapps.OplusAlphabeticalAppsList
import com.android.launcher3.allapps.branch.BranchAdapter

class RecommendGamesImpl : IRecommendGames {
    /**
     * These lateinit fields are set only by initUIManagerImpl; the add methods and the listener
     * check isInitialized, so calls made before it quietly add nothing.
     */
    private lateinit var mContext: Launcher
    private var mLauncherSP: SharedPreferences? = null
    private lateinit var mDataList: List<RecommendInfo>
    private lateinit var mAppList: OplusAlphabeticalAppsList<Launcher>

    override fun initUIManagerImpl(context: Launcher, appList: OplusAlphabeticalAppsList<Launcher>, parent: OplusAllAppsContainerView) {
        LogUtils.d(TAG, "initUIManagerImpl")
        mContext = context
        mAppList = appList
        // Titles and URLs are read by index 0 to 4 from AppFeatureUtils, so both lists need at
        // least five entries or this throws IndexOutOfBoundsException; the region only chooses
        // which icons pair with them.
        if ("RU" == AppFeatureUtils.regionName) {
            mDataList = listOf(
                RecommendInfo(R.drawable.icon_ru_bubble_hit, AppFeatureUtils.recommendGamesTitles[0], AppFeatureUtils.recommendGamesUrl[0]), RecommendInfo(R.drawable.icon_ru_ball_sort_puzzle, AppFeatureUtils.recommendGamesTitles[1], AppFeatureUtils.recommendGamesUrl[1]), RecommendInfo(R.drawable.icon_ru_words_from_words, AppFeatureUtils.recommendGamesTitles[2], AppFeatureUtils.recommendGamesUrl[2]), RecommendInfo(R.drawable.icon_ru_spider, AppFeatureUtils.recommendGamesTitles[3], AppFeatureUtils.recommendGamesUrl[3]), RecommendInfo(R.drawable.icon_ru_jewel_legend, AppFeatureUtils.recommendGamesTitles[4], AppFeatureUtils.recommendGamesUrl[4])
            )
        } else {
            mDataList = listOf(
                RecommendInfo(R.drawable.icon_gameloft_subway_surfers_seoul, AppFeatureUtils.recommendGamesTitles[0], AppFeatureUtils.recommendGamesUrl[0]), RecommendInfo(R.drawable.icon_gameloft_fashion_holic, AppFeatureUtils.recommendGamesTitles[1], AppFeatureUtils.recommendGamesUrl[1]), RecommendInfo(R.drawable.icon_gameloft_zombie_splash, AppFeatureUtils.recommendGamesTitles[2], AppFeatureUtils.recommendGamesUrl[2]), RecommendInfo(R.drawable.icon_gameloft_puzzle_pets_pairs, AppFeatureUtils.recommendGamesTitles[3], AppFeatureUtils.recommendGamesUrl[3]), RecommendInfo(R.drawable.icon_gameloft_unpark, AppFeatureUtils.recommendGamesTitles[4], AppFeatureUtils.recommendGamesUrl[4])
            )
        }
        // The listener is unregistered in onDestroy, and keeping it in a field keeps a strong
        // reference while SharedPreferences holds it.
        mLauncherSP = LauncherSharedPrefs.getLauncherPrefs(context)
        if (mLauncherSP != null) {
            mLauncherSP!!.registerOnSharedPreferenceChangeListener(mRecommendSpListener)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): BaseAllAppsAdapter.ViewHolder? {
        LogUtils.d(TAG, "onCreateViewHolder")
        var holder: BaseAllAppsAdapter.ViewHolder? = null
        // A viewType that matches neither branch returns null, so the caller must handle a missing
        // holder.
        when (viewType) {
            134217728 -> {
                holder = BaseAllAppsAdapter.ViewHolder(inflater.inflate(R.layout.branch_recommend_games_header, parent, false))
            }
            268435456 -> {
                val convertView = inflater.inflate(R.layout.branch_recommend_games_app, parent, false)
                val appIcon = convertView.findViewById<ImageView>(R.id.branch_suggest_icon_iv)
                val appTitle = convertView.findViewById<TextView>(R.id.branch_suggest_title_tv)
                val parentLayout = convertView.findViewById<ConstraintLayout>(R.id.branch_suggest_root_cl)
                // The cast throws ClassCastException if the icon's layout parent is not a
                // ConstraintLayout.
                var layoutParams: ViewGroup.LayoutParams = appIcon.layoutParams as ConstraintLayout.LayoutParams
                val allAppsIconSizePx = mContext.deviceProfile.allAppsIconSizePx
                val allAppsIconTextSizePx = mContext.deviceProfile.allAppsIconTextSizePx
                // A device-profile icon size of 0 keeps the width and height from the layout XML;
                // for example, 120 makes the icon 120 by 120 px.
                layoutParams.width = if (allAppsIconSizePx == 0) layoutParams.width else allAppsIconSizePx
                layoutParams.height = if (allAppsIconSizePx == 0) layoutParams.height else allAppsIconSizePx
                appTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, allAppsIconTextSizePx)
                // The variable is reused for the root layout, whose height is set to the all-apps
                // cell height from the device profile.
                layoutParams = parentLayout.layoutParams
                layoutParams.height = mContext.deviceProfile.allAppsCellHeightPx
                holder = BaseAllAppsAdapter.ViewHolder(convertView)
            }
            else -> {
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseAllAppsAdapter.ViewHolder, adapterItem: BaseAllAppsAdapter.AdapterItem, viewType: Int) {
        LogUtils.d(TAG, "onBindViewHolder")
        when (viewType) {
            134217728 -> {
                // The divider is hidden only when the store is an OplusAllAppsStore with no
                // predicted apps; any other store type leaves it visible.
                val dividerEntry = holder.itemView.findViewById<View>(R.id.header_divider)
                val allAppsStore = mAppList.allAppsStore
                if (allAppsStore is OplusAllAppsStore && allAppsStore.predictedApps.isEmpty()) {
                    dividerEntry.visibility = View.GONE
                } else {
                    dividerEntry.visibility = View.VISIBLE
                }
            }
            268435456 -> {
                // This viewType must carry a RecommendInfo as its item info, otherwise the cast
                // throws ClassCastException.
                val info = adapterItem.itemInfo as RecommendInfo
                val appIcon = holder.itemView.findViewById<ImageView>(R.id.branch_suggest_icon_iv)
                val appTitle = holder.itemView.findViewById<TextView>(R.id.branch_suggest_title_tv)
                val downloadIcon = holder.itemView.findViewById<ImageView>(R.id.branch_suggest_download_icon_iv)
                // The download icon is hidden on every bind, because this row only opens a URL.
                downloadIcon.visibility = View.GONE
                appTitle.text = info.gameTitle
                val drawable = mContext.resources.getDrawable(info.appIcon, null)
                // The drawable resource is turned into a bitmap and then converted to the theme
                // style before display.
                appIcon.setImageBitmap(BitmapUtils.convertToThemeStyle(mContext, BitmapUtils.convertByDrawable(drawable)))
                // The listener is set again on each bind, so a recycled holder opens the URL of
                // the item it now shows; the application context is used for the launch.
                holder.itemView.setOnClickListener { startUrl(mContext.applicationContext, info.url) }
            }
            else -> {
            }
        }
    }

    /**
     * Appends the header and then each entry, giving each one the next position and its own
     * fast-scroll section with an empty title. For example, with 10 items already present, the
     * header gets position 10, the five games get 11 to 15, and 16 is returned.
     */
    override fun addDefaultRecommend(adapterItems: ArrayList<BaseAllAppsAdapter.AdapterItem>, fastScrollerSections: ArrayList<AlphabeticalAppsList.FastScrollSectionInfo>): Int {
        LogUtils.d(TAG, "addDefaultRecommend")
        // Before initUIManagerImpl, nothing is added and the current size is returned unchanged.
        if (::mDataList.isInitialized && ::mContext.isInitialized) {
            var recommendCount = adapterItems.size
            val pos = recommendCount
            adapterItems.add(BranchAdapter.INSTANCE.asBranchAppStoreHeader(recommendCount++))
            // The section takes its position from the item just added at index pos, which is the
            // header.
            var section = AlphabeticalAppsList.FastScrollSectionInfo("", adapterItems[pos].position)
            section.fastScrollToItem = adapterItems[pos]
            fastScrollerSections.add(section)
            for (info in mDataList) {
                val item = BranchAdapter.INSTANCE.asBranchSuggestedApp(recommendCount, info)
                adapterItems.add(item)
                section = AlphabeticalAppsList.FastScrollSectionInfo("", item.position)
                section.fastScrollToItem = item
                fastScrollerSections.add(section)
                recommendCount++
            }
        }
        return adapterItems.size
    }

    /**
     * Adds the same header and game items as addDefaultRecommend, but creates no fast-scroll
     * sections and returns nothing.
     */
    override fun addSearchRecommend(adapterItems: ArrayList<BaseAllAppsAdapter.AdapterItem>) {
        LogUtils.d(TAG, "addSearchRecommend")
        if (::mDataList.isInitialized && ::mContext.isInitialized) {
            var recommendCount = adapterItems.size
            adapterItems.add(BranchAdapter.INSTANCE.asBranchAppStoreHeader(recommendCount++))
            for (info in mDataList) {
                adapterItems.add(BranchAdapter.INSTANCE.asBranchSuggestedApp(recommendCount++, info))
            }
        }
    }

    override fun getSwitchTitle(context: Context?): Int {
        return R.string.setting_recommend_games_title
    }

    override fun getSwitchSummary(context: Context?): Int {
        return R.string.setting_recommend_games_summary
    }

    /**
     * Removes the listener that initUIManagerImpl registered; if no preferences were obtained,
     * there is nothing to remove.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        LogUtils.d(TAG, "onDestroy")
        if (mLauncherSP != null) {
            mLauncherSP!!.unregisterOnSharedPreferenceChangeListener(mRecommendSpListener)
        }
    }

    /**
     * A null or empty URL is logged and ignored. Otherwise the launch tries the default browser
     * choice, then a fixed browser package, then any handler, and it stops at the first attempt
     * that does not throw.
     */
    fun startUrl(context: Context, url: String?) {
        if (url == null || url.length == 0) {
            LogUtils.e(TAG, "startUrl Invalid Url: $url")
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NEW_TASK is needed because the launch uses the application context, which is not an
        // activity; CLEAR_TASK clears any existing task of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        LogUtils.d(TAG, "startUrl Url: $url")
        if (!startByDefaultBrowser(context, intent)
            && !startByChromeBrowser(context, intent)) {
            try {
                // The earlier attempts left a package set on this same intent, so it is cleared to
                // let any matching activity handle the URL.
                intent.setPackage(null)
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogUtils.e(TAG, "startUrl Url: $url, ERROR: ${e.message}")
            }
        }
    }

    /**
     * Pins the intent to one package and reports success when startActivity does not throw. The
     * package stays set on the intent either way.
     */
    private fun startByChromeBrowser(context: Context, intent: Intent): Boolean {
        intent.setPackage("com.android.chrome")
        try {
            context.startActivity(intent)
            return true
        } catch (e: ActivityNotFoundException) {
            LogUtils.e(TAG, "startByChromeBrowser ERROR: ${e.message}")
        }
        return false
    }

    private fun startByDefaultBrowser(context: Context, intent: Intent): Boolean {
        // Uses the first of two packages that is installed; otherwise it falls back to a third
        // package without checking that it is installed, and a missing one ends in the catch
        // below.
        if (PackageUtils.isPackageInstalled(context, "com.heytap.browser")) {
            intent.setPackage("com.heytap.browser")
        } else if(PackageUtils.isPackageInstalled(context, "com.coloros.browser")) {
            intent.setPackage("com.coloros.browser")
        } else {
            intent.setPackage("com.android.browser")
        }
        try {
            context.startActivity(intent)
            return true
        } catch (e: ActivityNotFoundException) {
            LogUtils.e(TAG, "startByDefaultBrowser ERROR: ${e.message}")
        }
        return false
    }

    /**
     * Runs on every preference change but acts only on the show-recommend key, and only once
     * initUIManagerImpl has set the app list, by asking it to rebuild its adapter items.
     */
    private val mRecommendSpListener: SharedPreferences.OnSharedPreferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPrefs, key ->
            LogUtils.d(TAG, "onSharedPreferenceChanged $key")
            // All other keys are ignored.
            when (key) {
                IRecommendGames.KEY_SP_SHOW_RECOMMEND_GAME -> {
                    if (::mAppList.isInitialized) {
                        mAppList.updateAdapterItems()
                    }
                }
                else -> {
                }
            }
        } as SharedPreferences.OnSharedPreferenceChangeListener

    companion object {
        private const val TAG = "RecommendGamesImpl"
    }
}
