/*
 * Grid recents is enabled on an expanded fold screen or a tablet, isSameSizeEnable holds on any
 * fold screen, and isUseNewController is a constant true.
 */
package com.oplus.quickstep.layout.grid

import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils

object OplusGridRecentsConfig {

    @JvmStatic
    fun isEnable(): Boolean =
        ScreenUtils.isFoldScreenExpanded() || AppFeatureUtils.isTablet()

    fun isSameSizeEnable(): Boolean = AppFeatureUtils.isFoldScreen()

    @JvmStatic
    val isUseNewController: Boolean = true

}
