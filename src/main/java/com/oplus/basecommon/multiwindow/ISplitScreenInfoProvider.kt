package com.oplus.basecommon.multiwindow

import android.app.ActivityManager
import android.app.TaskInfo
import android.content.Intent

/** 系统分屏信息查询接口 */
interface ISplitScreenInfoProvider {

    /**
     * 查询指定应用是否支持系统分屏。
     *
     * @return 此指定应用是否支持分屏
     */
    fun isAppSupportSplitScreen(appIntent: Intent?): Boolean

    /**
     * 查询指定应用是否支持系统分屏。
     *
     * @return 此指定应用是否支持分屏
     */
    fun isAppSupportSplitScreen(appTaskInfo: TaskInfo?): Boolean

    /** 查询栈顶应用是否支持系统分屏。 */
    fun isTopAppSupportSplitScreen(): Boolean

    /** 是否在系统分屏模式中 */
    fun isInSplitScreenMode(displayId: Int?): Boolean

    /** 是否在系统分屏模式中
     * @param isUseCache 是否使用缓存
     * */
    fun isInSplitScreenMode(
        displayId: Int?,
        isUseCache: Boolean,
        skipGetIsInPocketStudio: Boolean = false
    ): Boolean

    /** 是否在最小化子模式中
     *
     */
    fun isInMinimized(displayId: Int?): Boolean

    /** 是否在最小化子模式中
     * @param isUseCache 是否使用缓存
     * */
    fun isInMinimized(displayId: Int?, isUseCache: Boolean = true): Boolean

    /** 是否允许从多任务进入最小化
     * @param appTaskId 应用的taskId
     * */
    fun isAllowGoToMinimizedFromRecent(appTaskId: Int?): Boolean

    /** 获取分屏Task的子任务的TaskInfo list */
    fun getSplitScreenChildAppTaskInfoList(containerTaskId: Int?): List<ActivityManager.RecentTaskInfo>

    /**
     * 是否正在最小化退出
     */
    fun isInExitingMinimized(): Boolean

    /** 系统是否支持PocketStudio分屏 */
    fun isSystemSupportPSSplitScreen(): Boolean

    /**
     * 是否为从Canvas切换的多任务
     */
    fun isMultiFlexibleTaskSwitchFromCanvas(): Boolean
}
