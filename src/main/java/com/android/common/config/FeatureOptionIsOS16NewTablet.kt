/*
 * True only when AppFeatureUtils reports a tablet and the first API level is 36 or higher; for
 * example, a tablet that first shipped at 35 gives false.
 */
package com.android.common.config

import com.android.common.util.AppFeatureUtils
import com.oplus.basecommon.util.SystemPropertiesHelper

internal object FeatureOptionIsOS16NewTablet : () -> Boolean{
    override fun invoke(): Boolean {
        return AppFeatureUtils.isTablet() && SystemPropertiesHelper.getFirstApiLevel() >= 36
    }
}
