/*
 * Contract for monitors that are switched on and off, plus a shared log-tag prefix.
 */
package com.android.launcher.monitor

interface IMonitor {
    /**
     * 启动监控
     */
    fun startWatching()

    /**
     * 停止默认的监控
     */
    fun stopWatching()

    companion object {
        const val TAG_ = "LauncherMonitor::"
    }
}
