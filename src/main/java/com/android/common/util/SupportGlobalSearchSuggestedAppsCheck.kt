/*
 * Enables global search suggested apps only when FeatureOption.isExp holds and
 * FeatureOption.isRLMDevice does not.
 */
package com.android.common.util

import com.android.common.config.FeatureOption

object SupportGlobalSearchSuggestedAppsCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return !FeatureOption.isRLMDevice && FeatureOption.isExp
    }
}
