/*
 * Contract for drawer layouts: lifecycle hooks for context, entry and exit, plus adapter and
 * layout callbacks. Only initContext, enterDrawer and exitDrawer must be implemented. Every other
 * method has a default that does nothing or returns a neutral value, so implementers override only
 * the hooks they use.
 */
package com.android.launcher3.allapps.branch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.View.OnLongClickListener
import android.view.ViewGroup
import com.android.launcher3.Launcher
import com.android.launcher3.allapps.ActivityAllAppsContainerView
import com.android.launcher3.allapps.AlphabeticalAppsList.FastScrollSectionInfo
import com.android.launcher3.allapps.BaseAllAppsAdapter.AdapterItem
import com.android.launcher3.allapps.BaseAllAppsAdapter.ViewHolder
import com.android.launcher3.allapps.BaseAllAppsContainerView
import com.android.launcher3.allapps.LauncherAlphabeticalAppsList
import com.android.launcher3.allapps.OplusAllAppsStore
import com.android.launcher3.allapps.OplusAlphabeticalAppsList
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.views.ActivityContext
import java.util.ArrayList

/**
 * 布局相关通用接口定义
 *
 */
interface IBaseDrawer {
    /*
     *  生命周期回调
     */
    fun initContext(
        context: Launcher?,
        appList: LauncherAlphabeticalAppsList?,
        parent: OplusLauncherAllAppsContainerView?
    )

    fun enterDrawer()

    fun exitDrawer()

    /*
     * Drawer Adapter 回调方法
     */
    fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int,
        itemFocusListener: OnFocusChangeListener,
        longClickListener: OnLongClickListener
    ): ViewHolder? {
        // The default creates no holder and returns null for every view type.
        return null
    }

    fun onBindViewHolder(holder: ViewHolder, adapterItem: AdapterItem, viewType: Int){}
    fun refillAdapterItemsPredictedAppsAndAllAppsDividerInject(
        appList: OplusAlphabeticalAppsList<Launcher?>,
        adapterItems: ArrayList<AdapterItem?>, appStore: OplusAllAppsStore?,
        position: Int, sectionInfo: FastScrollSectionInfo, isPredicated: Boolean
    ): Int {
        // The default leaves adapterItems untouched and returns the given position unchanged.
        return position
    }

    fun updateUninstallPackage(): List<String> {
        // The default reports an empty package list.
        return emptyList()
    }

    fun getBranchSearchListTargetTranslateY(
        holder: BaseAllAppsContainerView<*>.AdapterHolder,
        searchViewContainer: View,
        activityContext: ActivityContext,
        searchViewTranslateY: Float
    ): Float {
        // The default returns 0f and ignores all four arguments, including searchViewTranslateY.
        return 0f
    }

    /**
     * 重新填充列表项并刷新
     */
    fun refillAdapterItemsAndUpdate(){ }

    /**
     * 根据属性显示和隐藏键盘
     */
    fun showKeyboardInDrawerPage(
        launcher: Launcher,
        containerView: ActivityAllAppsContainerView<Launcher?>, progress: Float = 0f,
        showFromProgress: Boolean = false
    ){}

    /**
     * The default does nothing, so the setting switch is not synced unless an implementation
     * overrides this.
     */
    fun syncDrawModeSettingSwitchStatus(context: Context){}

    fun updateBubbleBadge(
        iconDrawable: FastBitmapDrawable,
        iconSize: Int
    ){}
}
