/*
 * Implementers return their own log tag; the default unified tag puts the fixed bottom search
 * prefix before it.
 */
package com.android.launcher.bottomsearch;

import f1.IconKeys;

/**
 * 底部搜索模块的日志标签 (read as the properties {@code logTag} and {@code unifiedTag} by Kotlin
 * callers).
 */
public interface BottomSearchLogger {
    /**
     * Tag of the sub-module, joined with the module prefix to form the unified tag.
     */
    String getLogTag();

    /**底部搜索的二级模块名称日志
     */
    default String getUnifiedTag() {
        // Built anew on every call.
        return IconKeys.concatTag("BottomSearch#", getLogTag());
    }
}
