/*
 * Declares the receiver of monitor events and of resets by id, and exposes one instance taken from
 * GlobalDI's singleton map when the companion first loads.
 */
package com.android.launcher.monitor.event

import com.android.launcher.monitor.event.data.Event
import com.oplus.card.di.GlobalDI

interface IEventMonitorHandler {

    fun onEvent(event: Event)

    fun onReset(eventId: Int)

    companion object {

        /**
         * 全局成员变量实例
         */
        private val handlerDelegate: Lazy<IEventMonitorHandler>

        /**
         * 在类首次加载时，初始化 handler 实例，后续从缓存中取出
         */
        init {
            // If nothing is registered under this interface, companion initialization fails with
            // this message, so getHandler cannot be used.
            check(GlobalDI.singleInstanceMap[IEventMonitorHandler::class] != null) { "the class are not injected" }
            @Suppress("UNCHECKED_CAST")
            handlerDelegate = GlobalDI.singleInstanceMap[IEventMonitorHandler::class] as Lazy<IEventMonitorHandler>
        }

        /**
         * 提供 handler 的 get 方法，返回全局缓存实例
         */
        fun getHandler(): IEventMonitorHandler {
            // The Lazy computes its value on first access and returns that same object afterwards.
            return handlerDelegate.value
        }

    }

}
