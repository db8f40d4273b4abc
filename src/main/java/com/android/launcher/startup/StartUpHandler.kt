/*
 * Keeps a lazily created shared handler holding startup strategies; builds() fills the list, then
 * onStart and onStop call each strategy in insertion order.
 */
package com.android.launcher.startup

import android.content.Context

import com.android.launcher.startup.strategy.FrequencyUpStrategy
import com.android.launcher.startup.strategy.IStartUpStrategy

/**
 * **StartUpHandler**
 *
 * 负责处理应用启动时的各种业务逻辑
 */
class StartUpHandler {

    companion object {
        val INSTANCE: StartUpHandler by lazy { StartUpHandler() }
    }

    private val aggregators = mutableListOf<IStartUpStrategy>()

    /**
     * 创建所需的业务逻辑处理器并添加到处理器链上
     */
    fun builds(): StartUpHandler {
        // Each call appends another FrequencyUpStrategy, so calling builds twice runs it twice per
        // onStart.
        aggregators.add(FrequencyUpStrategy())
        return this
    }

    fun onStart(context : Context){
        aggregators.forEach { it.action(context) }
    }

    fun onStop(context : Context){
        aggregators.forEach { it.cancel(context) }
    }

}
