/*
 * Keeps the last known expanded-content state and compares it with the fold state derived from a
 * new configuration's window bounds. A mismatch means the hotseat needs rebinding.
 */
package com.android.launcher3.hotseat

import android.content.res.Configuration
import com.android.common.util.OplusFoldStateHelper
import kotlin.jvm.JvmStatic

/**
 * Hotseat重绑定工具类
 */
object HotseatRebindUtils {

    /**
     * Until a caller assigns it, needRebindHotseat always returns false.
     */
    @JvmStatic
    var isExpandedContentMode: Boolean? = null

    /**
     * 判断当前状态与上一状态是否一致，不一致则需要重绑定Hotseat
     */
    @JvmStatic
    fun needRebindHotseat(config: Configuration?): Boolean {
        // A null configuration or null bounds also returns false.
        val bounds = config?.windowConfiguration?.bounds ?: return false
        val expandedContentMode = isExpandedContentMode ?: return false
        return OplusFoldStateHelper.isFoldScreenExpandedFromDisplay(bounds) != expandedContentMode
    }
}
