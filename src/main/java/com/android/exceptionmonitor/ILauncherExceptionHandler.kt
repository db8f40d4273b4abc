/*
 * Contract for launcher exception detectors: an availability check, period limits and a detection
 * run, with a periodic variant of each call.
 */
package com.android.exceptionmonitor

import com.android.launcher.Launcher

interface ILauncherExceptionHandler {
    fun clear()

    fun detectMessageType(isDetectPeriod: Boolean = false): Int

    /**
     * Defaults give zero period limits and always-valid periods unless an implementation overrides
     * them.
     */
    fun detectPeriodIntervalTime(): Long = 0

    fun detectPeriodMaxCount(): Int = 0

    fun enabled(entranceState: Int): Boolean

    fun isAvailable(launcher: Launcher?, isDetectPeriod: Boolean = false): Boolean

    fun isDetectPeriodValid(isDetectPeriod: Boolean = false): Boolean = true

    fun resetPeriodCount()

    fun startDetect(launcher: Launcher?): Boolean

    fun startDetectIfAvailable(launcher: Launcher?, isDetectPeriod: Boolean = false): Boolean
}
