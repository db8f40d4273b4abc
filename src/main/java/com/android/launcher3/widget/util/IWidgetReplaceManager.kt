/*
 * Declares registering and unregistering a widget-replace callback per Context, and caching an
 * old-to-new provider pair.
 */
package com.android.launcher3.widget.util

import android.content.ComponentName
import android.content.Context

interface IWidgetReplaceManager {
    fun registerWidgetReplaceCallback(context: Context)  //注册小部件替换回调

    fun unregisterWidgetReplaceCallback(context: Context)    //注销小部件替换的回调。

    fun cacheReplaceAppWidget(oldProvider: ComponentName, newProvider: ComponentName)  //缓存替换的应用程序小部件。
}
