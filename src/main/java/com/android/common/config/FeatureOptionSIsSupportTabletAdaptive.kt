/*
 * Tablet adaptive mode needs all three of taskbar support, a tablet, and tablet adaptive enabled.
 * The checks stop at the first false.
 */
package com.android.common.config

import com.android.common.util.AppFeatureUtils

internal object FeatureOptionSIsSupportTabletAdaptive : () -> Boolean{
    override fun invoke(): Boolean {
        return (AppFeatureUtils.isTaskbarSupport() && AppFeatureUtils.isTablet() && AppFeatureUtils.isTabletAdaptiveEnable());
    }
}
