/*
 * Small Any? extensions: a cast that yields null instead of throwing, and a debug label.
 */
package com.oplus.basecommon.util

import com.oplus.basecommon.log.LogUtils

/**
 * 安全的类型转换扩展函数
 *
 * 转换失败（ClassCastException）时记录日志并返回 null。
 *
 * ## 注意事项
 * - 使用 inline + reified 避免类型擦除
 *
 * @return 转换后的值，失败时返回 null
 */
inline fun <reified T> Any?.safeCast(): T? {
    return try {
        // A null receiver passes the cast to T? without error and returns null without logging.
        this as T?
    } catch (e: ClassCastException) {
        LogUtils.e("ObjectUtils", "safeCast e:$e")
        null
    }
}

@Suppress("MagicNumber") // 16进制
fun Any?.uniquelyIdentifies(): String {
    return if (this == null) {
        "NULL"
    } else {
        // The identity hash ignores any overridden hashCode, so two equal objects usually get
        // different labels, e.g. "Rect#1b2c3d".
        this::class.java.simpleName +
            "#" +
            Integer.toHexString(System.identityHashCode(this))
    }
}
