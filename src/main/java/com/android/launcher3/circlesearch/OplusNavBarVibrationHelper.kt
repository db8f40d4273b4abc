/*
 * Plays or cancels a haptic effect for the navigation bar, using vibrator services looked up once
 * when the instance is built. performVibrate does nothing unless NavigationController reports
 * system haptics enabled. With FeatureOption.sIsLinearVibratorSupport set, it plays a
 * WaveformEffect on the linear-motor service; otherwise it plays a one-shot waveform through
 * VibratorManager. The constructor is private, and instances come from the companion
 * SingletonHolderWithParam, which is given a factory that takes a Context.
 */
package com.android.launcher3.circlesearch

import android.content.Context
import android.os.CombinedVibration
import android.os.VibrationAttributes
import android.os.VibrationEffect
import android.os.VibratorManager
import com.android.common.config.DebugLog2
import com.android.common.config.FeatureOption
import com.oplus.os.LinearmotorVibrator
import com.oplus.os.WaveformEffect
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.utils.SingletonHolderWithParam

class OplusNavBarVibrationHelper private constructor(val context: Context) {

    private var linearmotorVibrator: LinearmotorVibrator? = null
    private var vibratorManager: VibratorManager? = null

    companion object :
            SingletonHolderWithParam<OplusNavBarVibrationHelper, Context>({ OplusNavBarVibrationHelper(it) }) {
        // Paired timings and amplitudes: 600 ms at amplitude 0, then 65 ms at amplitude 1.
        private val ERM_TIMINGS = longArrayOf(600, 65)
        private val ERM_AMPLITUPES = intArrayOf(0, 1)
        private const val EFFECT_CIRCLE_TO_SEARCH = 527
        private const val TAG = "OplusNavBarVibrationHelper"
    }

    init {
        // `as?` yields null if the service is absent or of another type, and the `?.` calls below
        // then do nothing.
        linearmotorVibrator = context.getSystemService("linearmotor") as? LinearmotorVibrator
        vibratorManager = context.getSystemService("vibrator_manager") as? VibratorManager
    }

    fun cancelVibrate() {
        // Only the VibratorManager is cancelled; an effect started on the linear-motor vibrator is
        // not stopped here.
        vibratorManager?.cancel()
    }

    fun performVibrate() {
        if (!NavigationController.INSTANCE.get().isSystemHapticEnable()) return
        DebugLog2.logBooleanValue("performVibrate sIsLinearVibratorSupport=", TAG, FeatureOption.sIsLinearVibratorSupport)
        if (FeatureOption.sIsLinearVibratorSupport) {
            val effect = WaveformEffect.Builder().setEffectType(EFFECT_CIRCLE_TO_SEARCH)
                .setUsageHint(13).setStrengthSettingEnabled(true).build()
            linearmotorVibrator?.vibrate(effect)
        } else {
            // Fallback waveform for devices without a linear motor
            val vibration = CombinedVibration.createParallel(
                VibrationEffect.createWaveform(ERM_TIMINGS, ERM_AMPLITUPES, -1))
            val attributes = VibrationAttributes.createForUsage(18)
            vibratorManager?.vibrate(vibration, attributes)
        }
    }

}
