/*
 * The result depends only on the first API level: 35 or lower gives true, so 35 returns true and
 * 36 returns false.
 */
package com.android.common.config

import com.oplus.basecommon.util.SystemPropertiesHelper

internal object FeatureOptionIsSupportDrawerSort : () -> Boolean{
    override fun invoke(): Boolean {
        FeatureOption.isSupportDrawerCategory()
        return SystemPropertiesHelper.getFirstApiLevel() <= 35

    }
}
