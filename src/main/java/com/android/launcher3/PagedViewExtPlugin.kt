package com.android.launcher3

import com.android.common.util.AppFeatureUtils

object PagedViewExtPlugin {

    /**
     * The launcher flings drag the whole paged view
     * to change screens when this velocity has been reached.
     */
    @JvmField
    val FLING_THRESHOLD_VELOCITY = if (AppFeatureUtils.isTablet()) 140 else 500
}
