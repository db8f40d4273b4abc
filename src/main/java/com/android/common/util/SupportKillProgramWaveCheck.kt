/*
 * Reports whether the system feature configuration declares the vibrator kill-program wave
 * feature.
 */
package com.android.common.util

import com.oplus.content.OplusFeatureConfigManager

object SupportKillProgramWaveCheck : () -> Boolean {
    override fun invoke(
    ): Boolean {
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.vibrator.kill_program_wave_support")
    }
}
