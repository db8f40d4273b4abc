/*
 * Area widget transform is supported only on devices without a fold screen, and only in builds
 * where FeatureOption.isExp is false.
 */
package com.android.common.config

import com.android.common.util.AppFeatureUtils

internal object FeatureOptionIsSupportAreaWidgetTransform : () -> Boolean{
    override fun invoke(): Boolean {
        return !AppFeatureUtils.isFoldScreen() && !FeatureOption.isExp
    }
}
