/*
 * Defines the abstract UI side of branch search in the all-apps drawer, holding nullable,
 * reassignable references to a SearchUiManager and to an AbsBranchResponse of the same payload
 * type, both null by default. Subclasses are set up through initUIManagerImpl with the launcher,
 * app list and container. They then supply view holders and bindings for the adapter, rebuild its
 * items and fast-scroll sections, and react to drawer, keyboard, notification and red-dot events.
 * The only concrete behavior is getResourceId, keyed by the RES_TYPE constants, which returns -1
 * unless overridden.
 */
package com.android.launcher3.allapps.branch

import android.content.Context
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.launcher3.Launcher
import com.android.launcher3.allapps.AlphabeticalAppsList
import com.android.launcher3.allapps.BaseAllAppsAdapter
import com.android.launcher3.allapps.LauncherAlphabeticalAppsList
import com.android.launcher3.allapps.OplusLauncherAllAppsContainerView
import com.android.launcher3.allapps.SearchUiManager
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.preference.COUISwitchPreference

abstract class AbsBranchUIManager<T>
@JvmOverloads
constructor(
    var mSearchUiManager: SearchUiManager? = null,
    var mBranchResponse: AbsBranchResponse<T>? = null
) {
    /**
     * 初始化所有所需资源,以便后续调用
     */
    abstract fun initUIManagerImpl(
        launcher: Launcher?,
        appList: LauncherAlphabeticalAppsList?,
        container: OplusLauncherAllAppsContainerView?
    )

    /**
     * Ignores resourceType and returns -1 for every key. A subclass that does not override this,
     * or that falls back to it for an unknown RES_TYPE value, reports -1 rather than a real
     * resource id.
     */
    open fun getResourceId(resourceType: Int): Int {
        return -1
    }

    /**
     * 创建ViewHolder
     */
    abstract fun onCreateViewHolder(inflater: LayoutInflater?, parent: ViewGroup?, viewType: Int): BaseAllAppsAdapter.ViewHolder
    /**
     * Like onCreateViewHolder, but also handed nullable focus-change and long-click listeners,
     * which the implementation may attach to the views it creates.
     */
    abstract fun onCreateViewHolderBubbleTv(inflater: LayoutInflater?, parent: ViewGroup?, viewType: Int, mOnFocusChangeListener: View.OnFocusChangeListener?, mOnLongClickListener: View.OnLongClickListener?): BaseAllAppsAdapter.ViewHolder

    /**
     * 绑定解析数据到相应的View上
     */
    abstract fun onBindViewHolder(holder: BaseAllAppsAdapter.ViewHolder?, item: BaseAllAppsAdapter.AdapterItem?, viewType: Int)

    /**
     * 重新填充数据,用以刷新界面或状态
     */
    abstract fun refillAdapterItemsAndUpdate()

    /**
     * 重新填充适配器项目
     */
    abstract fun branchRefillAdapterItems(baseAdapterItems: ArrayList<BaseAllAppsAdapter.AdapterItem>?, appList: LauncherAlphabeticalAppsList?, sFastScrollerSections: ArrayList<AlphabeticalAppsList.FastScrollSectionInfo>?, mFastScrollerSectionInfoSize: Int)

    /**
     * 保存用户页面的状态
     */
    abstract fun refreshSaveUserPageStatus(protocolReject: Boolean)

    /**
     * 保存运行时间状态
     */
    abstract fun saveRunningTime()

    /**
     * 检查设备保护时间限制
     */
    abstract fun checkDeviceProtectTimeLimit()

    /**
     * 退出抽屉
     */
    abstract fun exitDrawer()

    /**
     * 进入抽屉
     */
    abstract fun enterDrawer()

    /**
     * 重新进入抽屉
     */
    abstract fun setReIntoDrawer(reIntoDrawer: Boolean)

    /**
     * 设置搜索通知开关
     */
    abstract fun setNotificationSwitch(mSearchNotiSwitch: COUISwitchPreference)
    /**
     * Takes a plain boolean and a nullable Context, unlike setNotificationSwitch, which receives
     * the preference widget itself.
     */
    abstract fun enableSearchNotification(context: Context?, enable: Boolean)
    abstract fun openLauncherAllAppMode()

    /**
     * 设置文本视图上的红点
     */
    abstract fun setTextViewRedDot(textView: TextView?)

    /**
     * 刷新建议链接和关键词提示
     */
    abstract fun refreshBranchSuggestedLinksAndHints(query: String?)

    /**
     * 能否显示小红点
     */
    abstract fun redDotEnable(): Boolean

    /**
     * 刷新列表红点
     */
    abstract fun refreshListDot(listItems: List<PopupListItem>?): Boolean

    /**
     * 显示软件键盘
     */
    abstract fun showKeyboard(alphabeticalAppsListTransY: Float)

    /**
     * 预先测量视图尺寸
     */
    abstract fun preMeasureViews(widthSpecs: SparseIntArray?, heightSpec: Int)

    /**
     * 是否需要从通知弹出键盘
     */
    abstract fun needKeyboardFromNotification(): Boolean

    /**
     * Keys accepted by getResourceId, numbered 1 to 9 with no gaps or repeats, so each selects a
     * distinct resource.
     */
    companion object {
        const val RES_TYPE_USER_AGREEMENT_TITLE = 1
        const val RES_TYPE_BRANCH_USER_PROTOCOL = 2
        const val RES_TYPE_USER_PRIVACY_POLICY = 3
        const val RES_TYPE_PERSONALIZE_SEARCH = 4
        const val RES_TYPE_ALL_APPS_SEARCH_BAR_HINT = 5

        // 面板用户协议标题
        const val RES_TYPE_PANEL_USER_AGREEMENT_TITLE = 6

        // 搜索通知
        const val RES_TYPE_BRANCH_SEARCH_NOTIFICATION = 7

        // 搜索无数据,可以接入Oplus应用市场
        const val RES_TYPE_BRANCH_SEARCH_EMPTY_OPLUS_MARKET = 8

        // 搜索无数据,可以接入谷歌应用市场
        const val RES_TYPE_BRANCH_SEARCH_EMPTY_GP = 9
    }
}
