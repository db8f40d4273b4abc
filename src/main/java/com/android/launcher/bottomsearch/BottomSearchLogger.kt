package com.android.launcher.bottomsearch

import f1.IconKeys

/**
 * 底部搜索模块的日志标签
 */
interface BottomSearchLogger {
    /**
     * Tag of the sub-module, joined with the module prefix to form the unified tag.
     */
    fun getLogTag(): String

    /**底部搜索的二级模块名称日志
     */
    fun getUnifiedTag(): String = IconKeys.concatTag("BottomSearch#", getLogTag())
}
