/*
 * Base for launcher exception detectors. startDetectIfAvailable asks isAvailable, which refuses
 * while a run is in progress or when isDetectPeriodValid says no. It then runs the subclass's
 * startDetect between setting and clearing a busy flag, and afterwards bumps the period count.
 * Periodic runs report a message type offset by 100.
 */
package com.android.exceptionmonitor

import com.android.launcher.Launcher
import com.oplus.basecommon.log.LogUtils

abstract class BaseDetector(private val mDetectMessageType: Int) : ILauncherExceptionHandler {
    /**
     * True only while startDetect is running, so a detection started from inside that run is
     * refused. clear() resets it.
     */
    private var mDetecting = false
    override fun clear() {
        mDetecting = false
    }

    override fun detectMessageType(isDetectPeriod: Boolean): Int {
        // For example, a detector built with type 7 reports 7 normally and 107 for a periodic run.
        return if (isDetectPeriod) (mDetectMessageType + 100) else mDetectMessageType
    }

    /**
     * The base keeps no count, so increasePeriodCount does nothing here. Period-aware subclasses
     * override both.
     */
    open fun detectPeriodCount() = 0

    open fun increasePeriodCount() {
    }

    override fun isAvailable(launcher: Launcher?, isDetectPeriod: Boolean): Boolean {
        return if (!mDetecting) {
            if (isDetectPeriodValid(isDetectPeriod)) {
                true
            } else {
                val detectPeriodCount = detectPeriodCount()
                val detectPeriodMaxCount: Int = detectPeriodMaxCount()
                val detectPeriodIntervalTime: Long = detectPeriodIntervalTime()
                LogUtils.d(
                    TAG,
                    "startDetect return, detect is invalid, isDetectPeriod:$isDetectPeriod" +
                        ", mDetectCount:$detectPeriodCount" +
                        ", detectMaxCount:$detectPeriodMaxCount" +
                        ", detectPeriodTime:$detectPeriodIntervalTime"
                )
                false
            }
        } else {
            LogUtils.d("LauncherExceptionHandler", "startDetect return, mDetecting is true")
            false
        }
    }

    override fun startDetectIfAvailable(launcher: Launcher?, isDetectPeriod: Boolean): Boolean {
        var detectResult = false
        if (isAvailable(launcher, isDetectPeriod)) {
            mDetecting = true
            detectResult = startDetect(launcher)
            mDetecting = false
            // Counted after every run that passed the checks, whatever startDetect returned and
            // whether or not it was periodic.
            increasePeriodCount()
        }
        return detectResult
    }

    companion object {
        const val TAG = "LauncherExceptionHandler"
    }
}
