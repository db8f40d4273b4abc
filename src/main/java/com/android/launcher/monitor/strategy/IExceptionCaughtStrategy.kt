package com.android.launcher.monitor.strategy

/**
 * @Description: 异常拦截处理的策略接口
 */
interface IExceptionCaughtStrategy {
    /**
     * 处理捕获到的异常
     * @param thread 异常所在的线程
     * @param exception 捕获到的异常
     * @return 是否需要拦截该异常，[true]为不向上抛出
     */
    fun onHandle(thread: Thread, exception: Throwable): Boolean
}
