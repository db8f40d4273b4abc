/*
 * True when the system feature configuration declares camera preview control, otherwise false.
 */
package com.android.common.util

import com.oplus.content.OplusFeatureConfigManager

object SupportCameraPreviewCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.camera.control.preview")
    }
}
