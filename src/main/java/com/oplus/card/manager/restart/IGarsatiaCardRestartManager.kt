package com.oplus.card.manager.restart

import android.content.Context

/**
 *<p>
 * 卡片重启管理类接口
 *</p>
 */
interface IGarsatiaCardRestartManager {

    /**
     *  注册卡片重启回调
     */
    fun registerCardRestartCallback(context: Context)

    /**
     *  设置卡片重启任务
     */
    fun setCardRestartWork()

    /**
     *  反注册卡片重启回调
     */
    fun unregisterCardRestartCallBack(context: Context)
}
