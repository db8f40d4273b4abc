/*
 * Base for watchers that a LauncherAppSwitchMonitor feeds with launcher lifecycle callbacks and
 * app or activity enter and exit events. Every callback is a no-op by default, so a subclass
 * overrides only the ones it reacts to. configList and configType describe what a subclass
 * watches, and hasConfig tests a name against that list.
 */
package com.oplus.launcher.lifecycle

import com.android.launcher.Launcher
import com.oplus.app.OplusAppEnterInfo
import com.oplus.app.OplusAppExitInfo

/**
 * Launcher相关事件观察
 */
abstract class AbsLauncherWatchEvent(
    /**
     * Launcher 监听
     */
    val launcherAppSwitchMonitor: LauncherAppSwitchMonitor,
) {

    /**
     * 配置列表
     */
    abstract val configList: List<String>

    /**
     * 配置类型
     */
    abstract val configType: Int

    /**
     * 是否在配置列表中
     *
     * @param targetName 当前包名
     * @return true 当前包名在列表之中，和false不再列表之中
     */
    fun hasConfig(targetName: String): Boolean {
        // Matching is exact string equality, and an empty list always gives false.
        return configList.isNotEmpty() && configList.contains(targetName)
    }

    /**
     * Launcher create
     */
    open fun onLauncherCreate(launcher: Launcher?) = Unit

    /**
     * Lanucher start
     */
    open fun onLauncherStart() = Unit

    /**
     * Launcher resume
     */
    open fun onLauncherResume() = Unit

    /**
     * Launcher pause
     */
    open fun onLauncherPause() = Unit

    /**
     * Launcher stop
     */
    open fun onLauncherStop() = Unit

    /**
     * Launcher destroy
     */
    open fun onLauncherDestroy(launcher: Launcher?) = Unit

    /**
     * 应用切换事件
     */
    open fun onAppEnter(appEnterInfo: OplusAppEnterInfo) = Unit

    /**
     * 应用切出去事件
     */
    open fun onAppExit(appExitInfo: OplusAppExitInfo) = Unit

    /**
     * 活动切换事件
     */
    open fun onActivityEnter(appEnterInfo: OplusAppEnterInfo) = Unit

    /**
     * 活动退出事件
     */
    open fun onActivityExit(launcher: Launcher, appExitInfo: OplusAppExitInfo) = Unit

}
