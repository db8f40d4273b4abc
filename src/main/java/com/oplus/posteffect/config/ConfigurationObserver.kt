/*
 * Contract for listeners told of configuration changes, switched on and off through enable.
 */
package com.oplus.posteffect.config

import android.content.res.Configuration

/**
 * 当屏幕发生Configuration变化的监听者，如旋转屏幕
 */
interface ConfigurationObserver {
    var enable: Boolean

    /**
     * 当收到回调时调用
     */
    fun onChanged(newConfig: Configuration)
}
