package com.oplus.quickstep.utils.tilecardfirst

/**
 * 询问是否拦截向最近任务动画的更新。
 */
interface WindowSpringInterruptHost {
    /** 为 true 时拦截向最近任务动画的更新 */
    fun shouldInterceptUpdateToRecentAnim(): Boolean
}
