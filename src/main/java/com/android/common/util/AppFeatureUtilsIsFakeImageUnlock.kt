/*
 * True only when FeatureOption.isRLMDevice holds and the feature config manager lists
 * fake_image_unlock; the manager is not asked otherwise.
 */
package com.android.common.util

import com.android.common.config.FeatureOption
import com.oplus.content.OplusFeatureConfigManager

internal object AppFeatureUtilsIsFakeImageUnlock : Function0<Boolean> {
    override fun invoke(): Boolean =
        FeatureOption.isRLMDevice &&
            OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.fake_image_unlock")
}
