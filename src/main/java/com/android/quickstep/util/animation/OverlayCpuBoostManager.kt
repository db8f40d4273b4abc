/*
 * Keeps process-wide state for a CPU resource request held during an overlay scroll started from
 * the assistant or the browser. startAssistantScroll records the source and makes the request.
 * stopAssistantScroll clears mScrollFlag and releases the request only if the relevant progress
 * already rests at 0 or 1. Otherwise onOverlayScrollChange, fed by OverlayAnimManager, releases it
 * when the scroll reaches 0 or 1, and renews it mid-scroll after a stop. Until the first start,
 * the source flag is -1 and no request is made.
 */
package com.android.quickstep.util.animation

import logtools.FloatHashCombiner

import logging.DebugLogger

import com.android.common.config.DebugLog2
import com.android.common.util.LogMessageBuilder
import com.android.statistics.LauncherLayoutStatisticsManager
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.utils.AssistantScreenRemoteAnimUtil

object OverlayCpuBoostManager {
    private const val TAG = "OverlayCpuBoostManager"
    private const val FROM_ASSISTANT = 1
    private const val FROM_BROWSER = 2
    private var mHasCpuBoost = false
    private var mScrollFlag = true
    private var mAssistantScrollFromFlag = -1
    private var mLastOverlayScroll = -1f

    /**
     * mHasCpuBoost makes repeated requests or releases no-ops; the ID comes from the current
     * source.
     */
    private fun cpuBoost(boost: Boolean) {
        if (mAssistantScrollFromFlag == -1) {
            LogUtils.d(TAG, "Cpu boost return, mAssistantScrollFromFlag is not init")
            return
        }
        if (boost && !mHasCpuBoost) {
            LogUtils.i(TAG, "Cpu boost,mAssistantScrollFromFlag:" + mAssistantScrollFromFlag)
            LauncherBooster.getCpu().requestCpuResources(getRequestCpuResourceID())
            mHasCpuBoost = true
        } else if (!boost && mHasCpuBoost) {
            LogUtils.i(TAG, "Cpu release boost,mAssistantScrollFromFlag:" + mAssistantScrollFromFlag)
            LauncherBooster.getCpu().releaseCpuResources(getRequestCpuResourceID())
            mHasCpuBoost = false
        }
    }

    /**
     * Assistant scrolls use 2001; browser scrolls use 2024.
     */
    private fun getRequestCpuResourceID(): Int {
        return if (mAssistantScrollFromFlag == FROM_ASSISTANT) {
            2001
        } else {
            2024
        }
    }

    /**
     * Releases only after stopAssistantScroll; while a scroll is in progress, overlay scroll
     * endings keep the request.
     */
    fun endCpuBoost() {
        DebugLogger.logWithBoolean(
            TAG,
            LogMessageBuilder.build(
                "endCpuBoost,mScrollFlag:",
                " mAssistantScrollFromFlag:",
                " mHasCpuBoost:",
                mAssistantScrollFromFlag,
                mScrollFlag
            ),
            mHasCpuBoost
        )
        if (!mScrollFlag) {
            cpuBoost(false)
        }
    }

    fun onOverlayScrollChange(scroll: Float) {
        // Stored so stopAssistantScroll can tell whether a browser-side scroll has already
        // settled.
        mLastOverlayScroll = scroll
        if (scroll == 0f || scroll == 1f) {
            endCpuBoost()
        } else if (!mScrollFlag) {
            cpuBoost(true)
        }
    }

    fun startAssistantScroll(isAssistantFlag: Boolean) {
        FloatHashCombiner.logTwoBooleans(
            "startAssistantScroll isAssistantFlag:",
            isAssistantFlag,
            " mHasCpuBoost:",
            mHasCpuBoost,
            TAG
        )
        mAssistantScrollFromFlag = if (isAssistantFlag) {
            FROM_ASSISTANT
        } else {
            FROM_BROWSER
        }
        mScrollFlag = true
        cpuBoost(true)
    }

    fun stopAssistantScroll(isAssistantFlag: Boolean) {
        DebugLog2.logBoolean("stopAssistantScroll,isAssistantFlag:", TAG, isAssistantFlag)
        LauncherLayoutStatisticsManager.INSTANCE.increaseCount("right_slide_to_ass")
        mScrollFlag = false
        // If progress is mid-way, release waits for onOverlayScrollChange to report 0 or 1.
        if (isAssistantFlag) {
            val progress = AssistantScreenRemoteAnimUtil.HomeAnimation.assistScrollProgress
            if (progress == 0f || progress == 1f) {
                endCpuBoost()
            }
        } else if (mLastOverlayScroll == 0f || mLastOverlayScroll == 1f) {
            endCpuBoost()
        }
    }
}
