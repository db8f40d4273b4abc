package com.android.launcher.monitor.exception

import com.android.launcher.monitor.strategy.IExceptionCaughtStrategy

/**
 * 异常监听策略注册观察者
 */
interface IExceptionStrategyRegister {

    /**
     * 注册异常处理策略
     * @param strategy
     */
    fun register(strategy: IExceptionCaughtStrategy)


    /**
     * 反注册异常处理策略
     * @param strategy
     */
    fun unregister(strategy: IExceptionCaughtStrategy)

}
