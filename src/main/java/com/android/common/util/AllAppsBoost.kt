/*
 * Keeps at most one GPU boost open for the app drawer. openGpu takes two GPU handles and schedules
 * a timeout on the main handler. closeGpu, called directly or by that timeout, releases both
 * handles. mIsGpuOpened turns repeated opens or closes into no-ops.
 */
package com.android.common.util

import com.android.launcher3.util.releaseEventInFoldExpanded
import com.android.launcher3.util.requestEventInInfiniti
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.LauncherBooster

object AllAppsBoost {
    private const val TAG = "AllAppsBoost"

    private const val GPU_BOOST_TIMEOUT = 10000L
    private const val GPU_BOOST_DRAWER_SETTLING_ACTION = "OSENSE_ACTION_LAUNCHER_DRAWER_SWIPE"
    private const val GPU_BOOST_MAX_TIME = 10500

    /**
     * Safety net that closes the boost GPU_BOOST_TIMEOUT milliseconds after an open if no caller
     * closed it.
     */
    private val mGpuTimeoutTask = Runnable {
        LogUtils.d(TAG, "gpu boost timeout, so close")
        closeGpu()
    }
    private var mIsGpuOpened = false
    private var mGpuResourceFd: Long = -1
    private var gpuBoostFd: Int = -1

    fun closeGpu() {
        if (!mIsGpuOpened) {
            return
        }
        mIsGpuOpened = false
        LauncherBooster.getGpu().closeAction(mGpuResourceFd)
        LauncherBooster.getGpu().releaseEventInFoldExpanded(gpuBoostFd)
        LogUtils.d(TAG, "close gpu boost")
        // Drops the pending timeout so it cannot run after this close.
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(mGpuTimeoutTask)
    }

    fun openGpu() {
        if (mIsGpuOpened) {
            return
        }
        mIsGpuOpened = true
        mGpuResourceFd = LauncherBooster.getGpu().openAction(GPU_BOOST_DRAWER_SETTLING_ACTION, GPU_BOOST_MAX_TIME)
        gpuBoostFd = LauncherBooster.getGpu().requestEventInInfiniti()
        LogUtils.d(TAG, "open gpu boost")
        // Removing first keeps a single pending timeout per open.
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(mGpuTimeoutTask)
        Executors.MAIN_EXECUTOR.handler.postDelayed(mGpuTimeoutTask, GPU_BOOST_TIMEOUT)
    }
}
