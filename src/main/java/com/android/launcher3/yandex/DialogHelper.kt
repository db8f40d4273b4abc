/*
 * Reports whether the digital assistant dialog applies: true only when FeatureOption marks the
 * device as both isRLMDevice and isExp.
 */
package com.android.launcher3.yandex

import android.content.Context
import com.android.common.config.FeatureOption

object DialogHelper {
    fun showDialog(context: Context) {
        throw UnsupportedOperationException("This operation is not supported.")
    }

    fun showDigitalAssistantDialog(context: Context): Boolean {
        return FeatureOption.isRLMDevice && FeatureOption.isExp
    }
}
