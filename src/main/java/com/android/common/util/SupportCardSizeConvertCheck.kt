/*
 * Ties card size conversion support directly to whether the device is a tablet.
 */
package com.android.common.util

object SupportCardSizeConvertCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return AppFeatureUtils.isTablet()
    }
}
