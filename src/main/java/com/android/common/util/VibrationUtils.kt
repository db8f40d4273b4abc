/*
 * Plays haptic feedback only when the system haptic setting is on. It first tries a waveform
 * effect on the linear motor; if the caller allows it, it falls back to a one-shot vibration of
 * the given length. Both vibrator services are looked up once and cached in this object's fields.
 * Each vibrate call is posted to a background executor so the caller never waits on the hardware.
 * Exceptions thrown on the calling thread are caught and logged instead of reaching the caller.
 */
package com.android.common.util

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import com.android.common.config.ConfigLogUtils
import com.android.common.config.FeatureOption
import com.android.common.debug.DebugLog2
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.os.LinearmotorVibrator
import com.oplus.os.WaveformEffect
import kotlin.jvm.JvmStatic

object VibrationUtils {
    const val DEFAULT_DURATION: Long = 65
    const val DURATION_SHORTER: Long = 50
    const val EFFECT_RECENT_TASK_FEEDBACK: Int = 0x16f
    private const val TAG: String = "VibrationUtils"

    /**
     * Stays null until a lookup succeeds, so the service lookup is repeated on each call where it
     * is missing.
     */
    private var sLinearVibrator: LinearmotorVibrator? = null
    private var sVibrator: Vibrator? = null

    private fun isVibratorDisable(context: Context): Boolean {
        // A missing setting reads as 0, so haptics count as disabled unless the setting exists and
        // is nonzero.
        return Settings.System.getInt(context.contentResolver, "haptic_feedback_enabled", 0) == 0
    }

    /**
     * Returns true when vibrate should stop. False tells vibrate to fall back to the
     * fixed-duration vibrator.
     */
    private fun performLinearVibrator(
        context: Context,
        type: Int,
        onlyLinearMotor: Boolean
    ): Boolean {
        if (!FeatureOption.sIsLinearVibratorSupport) {
            LogUtils.d(TAG, "performLinearVibrator not support linearVibrator")
            // Returning onlyLinearMotor means a caller that wants the linear motor only gets no
            // vibration at all, rather than the fallback.
            return onlyLinearMotor
        }
        if (sLinearVibrator == null) {
            sLinearVibrator =
                context.applicationContext.getSystemService("linearmotor") as? LinearmotorVibrator
            if (sLinearVibrator == null) {
                return onlyLinearMotor
            }
        }
        // The effect plays later on the background executor, so true means the effect was queued,
        // not that it played.
        OplusExecutors.BACKGROUND_EXECUTOR.execute(Runnable {
            ConfigLogUtils.logWithType(type, "performLinearVibrator execute vibrate type ", TAG)
            sLinearVibrator?.vibrate(WaveformEffect.Builder().setEffectType(type).build())
        })
        return true
    }

    private fun performVibrator(context: Context, duration: Long) {
        if (sVibrator == null) {
            sVibrator =
                context.applicationContext.getSystemService("vibrator") as? Vibrator
        }
        val vibrator: Vibrator? = sVibrator
        // Devices without vibrator hardware get nothing, and nothing is queued for them.
        if (vibrator != null && vibrator.hasVibrator()) {
            OplusExecutors.UX_TASK_EXECUTOR.execute(Runnable {
                try {
                    LogUtils.d(TAG, "performVibrator execute vibrate")
                    // An amplitude of -1 is VibrationEffect.DEFAULT_AMPLITUDE, so only the
                    // duration varies between calls.
                    sVibrator?.vibrate(VibrationEffect.createOneShot(duration, -1))
                } catch (th: Throwable) {
                    DebugLog2.error("vibrate: exception: ", TAG, th)
                }
            })
        }
    }

    /**
     * For example, vibrate(context, EFFECT_RECENT_TASK_FEEDBACK) plays that waveform on a
     * linear-motor device and a 65 ms one-shot elsewhere. JvmOverloads exposes the defaulted forms
     * to Java.
     */
    @JvmStatic
    @JvmOverloads
    fun vibrate(
        context: Context,
        type: Int,
        duration: Long = DEFAULT_DURATION,
        onlyLinearMotor: Boolean = false
    ) {
        if (isVibratorDisable(context)) {
            LogUtils.i(TAG, "vibrator disabled")
            return
        }
        try {
            if (performLinearVibrator(context, type, onlyLinearMotor)) {
                return
            }
            performVibrator(context, duration)
        } catch (th: Throwable) {
            DebugLog2.error("vibrate: exception: ", TAG, th)
        }
    }
}
