/*
 * A frame layout standing for one color-filter page. It holds the color type it filters by, along
 * with the app list, grid adapter and recycler view that onInit assigns.
 */
package com.android.launcher3.allapps.colorfilter

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.android.launcher3.allapps.LauncherAllAppsGridAdapter
import com.android.launcher3.allapps.LauncherAlphabeticalAppsList
import com.android.launcher3.allapps.OplusAllAppsRecyclerView

class OplusColorFilterPage @JvmOverloads constructor(context: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Stays -1 until onInit assigns a color type.
     */
    var colorType: Int = -1

    lateinit var appList: LauncherAlphabeticalAppsList

    lateinit var adapter: LauncherAllAppsGridAdapter

    lateinit var recyclerView: OplusAllAppsRecyclerView
    /**
     * onInit must run first, because reading an unassigned lateinit property throws. This detaches
     * the adapter, layout manager and app list from the recycler view.
     */
    fun clear() {
        this.recyclerView.setAdapter(null)
        this.recyclerView.setLayoutManager(null)
        this.recyclerView.setApps(null)
    }

    companion object {
        private const val TAG = "OplusColorFilterPage"
    }

    fun onInit(color: Int, alphabeticalAppsList: LauncherAlphabeticalAppsList, gridAdapter: LauncherAllAppsGridAdapter, allAppsRecyclerView: OplusAllAppsRecyclerView) {
        this.appList = alphabeticalAppsList
        this.adapter = gridAdapter
        this.recyclerView = allAppsRecyclerView
        this.colorType = color
    }
}
