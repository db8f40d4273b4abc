package com.android.launcher3.allapps.branch

import android.content.Context
import android.widget.TextView
import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher.Launcher
import com.android.launcher3.model.data.AppInfo
import com.garberex.appcompat.poplist.PopupListItem
import com.garberex.appcompat.preference.COUISwitchPreference

/**
 * 抽屉主要方法接口定义
 *
 */
interface IDrawerCommon : ILauncherLifecycleObserver, IBaseDrawer {

    /**
     * 获取系统版本是否支持当前的 Branch SDK
     *
     * @return boolean
     */
    fun supportBranch(): Boolean {
        // Every support check defaults to false, so a feature stays off unless an implementation
        // turns it on.
        return false
    }

    /**
     * 开关特征支持 BranchSDK
     *
     * @return boolean
     */
    fun supportBranchByFeature(): Boolean {
        return false
    }

    /**
     * 是否支持 Godar
     *
     * @return boolean
     */
    fun supportGodar(): Boolean {
        return false
    }

    /**
     * 开关特征支持 Godar
     *
     * @return boolean
     */
    fun supportGodarByFeature(): Boolean {
        return false
    }

    /**
     * 是否支持全局搜索
     *
     * @return boolean
     */
    fun supportGlobalSearch(): Boolean {
        return false
    }

    /**
     * 开关特征支持全局搜索
     *
     * @return boolean
     */
    fun supportGlobalSearchByFeature(): Boolean {
        return false
    }

    /**
     * 是否支持抽屉搜索
     *
     * @return boolean
     */
    fun supportDrawerSearch(): Boolean {
        return false
    }
    /**
     * Same false default as supportDrawerSearch; the two must be overridden separately.
     */
    fun supportFeatureDrawerSearch(): Boolean {
        return false
    }

    /**
     * 打开 Launcher 全部应用模式
     */
    fun openLauncherAllAppMode()

    /**
     * 将所有 PAI 应用放置到工作区
     *
     * @param apps
     */
    fun placeAllPAIAppsInWorkspace(launcher: com.android.launcher.Launcher?, apps: List<AppInfo?>?)

    /**
     * 全局搜索通知开关是否开启
     *
     * @return boolean
     */
    fun searchNotificationEnable(): Boolean

    /**
     * 设置全局搜索通知开关
     *
     * @param context 上下文
     * @param enable  打开或关闭开关
     */
    fun enableSearchNotification(context: Context?, enable: Boolean)

    /**
     * 启用或禁用搜索
     *
     * @param context 上下文
     * @param enable   打开或关闭开关
     */
    fun enableSearch(context: Context?, enable: Boolean)

    /**
     * 记录搜索的停留时长
     *
     * @param context 上下文
     */
    fun saveRunningTime(context: Context?)

    /**
     * 设置通知开关
     *
     * @param switchPreference
     */
    fun setNotificationSwitch(switchPreference: COUISwitchPreference?)

    /**
     * No default is given, so every implementation must provide both values.
     */
    fun getUserAgreementAddress(): String
    fun getPrivacyPolicyAddress(): String
    /**
     * Takes an AbsDrawerUIManager RES_TYPE_ key; -1 by default means no resource, so check for it
     * before using the result as an id.
     */
    fun getResourceId(type: Int): Int {
        return -1
    }
    /**
     * The defaults, not low on memory and memory supported, let memory checks pass unless
     * overridden.
     */
    fun isLowMemory(): Boolean {
        return false
    }
    /**
     * Default is true, the opposite of the other support flags.
     */
    fun isMemorySupported(): Boolean {
        return true
    }

    /**
     * 全局设置个性化搜索开关
     *
     * @return boolean
     */
    fun getPersonalizeSearchSetting(): Boolean = false

    /**
     * 个性化搜索开关保护是否过期
     *
     * @return boolean
     */
    fun getPersonalizeSearchSettingProtectExpired(): Boolean = false

    /**
     * 初始化调试保护状态
     */
    fun initDebugProtectStatus(context: Context?)

    /**
     * A required member, as are refreshListDot and redDotEnable; an implementation must provide
     * all three.
     */
    fun setTextViewRedDot(textView: TextView?)

    /*
     * 刷新列表项红点
     *
     * @param itemList 列表项
     */
    fun refreshListDot(itemList: List<PopupListItem>?): Boolean

    /**
     * Required; the flag tells the implementation whether to close.
     */
    fun refreshSaveUserPageStatus(close: Boolean)

    /**
     * False by default, like the support checks.
     */
    fun launcherSupport(context: Context?): Boolean {
        return false
    }

    /**
     * No default; every implementation must store or ignore the flag itself.
     */
    fun setReIntoDrawer(reIntoDrawer: Boolean)
    // global search
    fun initSearch()

    /**
     * Required, with no default, like redDotEnable below.
     */
    fun needKeyboardFromNotification(): Boolean
    fun redDotEnable(): Boolean
    /**
     * Empty by default, so the switch stays as it is.
     */
    fun initPolicySpanForPersonalizeSearchSwitch(context: Context, personalizeSearchSwitch: COUISwitchPreference){}
}
