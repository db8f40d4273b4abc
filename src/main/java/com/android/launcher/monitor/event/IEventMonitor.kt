/*
 * Callbacks for home-page move and click events and for ending an event.
 */
package com.android.launcher.monitor.event

import com.android.launcher.monitor.event.data.Event

interface IEventMonitor {

    /**
     * 首页滑动事件监听
     */
    fun onMove(event: Event)

    /**
     * 首页点击事件监听
     */
    fun onClick(event: Event)

    /**
     * 事件结束
     */
    fun onFinish(event: Event)

}
