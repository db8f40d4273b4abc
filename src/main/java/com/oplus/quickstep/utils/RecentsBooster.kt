/*
 * Manages four performance boosts for the recents view: CPU, icon CPU, GPU and SF. Each boost has
 * a volatile open flag. Its open method sets that flag, requests the boost through LauncherBooster
 * and posts a timeout runnable on the main-thread handler that calls the matching close method.
 * Repeated opens return early while the flag is set, except openSf, which can re-notify to stretch
 * a boost that is about to end. The two CPU close methods do nothing while isGestureRunning is
 * true.
 */
package com.oplus.quickstep.utils

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.Trace
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster

class RecentsBooster(var rc: OplusRecentsViewImpl<*, *>) {
    private companion object {
        private const val TAG = "RecentsBooster"

        /**
         * Delay in milliseconds before mCpuTimeoutTask calls closeCpu.
         */
        private const val CPU_BOOST_MAX_TIME = 2000L

        private const val CPU_SCENE_NAME = "InRecentsView"
        private const val ICON_CPU_BOOST_MAX_TIME = 2000L

        /**
         * Kept as Int because openAction takes it directly. It is widened to Long for the local
         * timeout, so both use the same 5500 ms.
         */
        private const val GPU_BOOST_MAX_TIME = 5500

        private const val GPU_BOOST_PAGE_SCROLL_ACTION = "OSENSE_ACTION_SWIPE_RECENT"
    }

    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * While true, closeCpu and closeIconCpu skip their release, even when their timeout tasks call
     * them.
     */
    @Volatile
    internal var isGestureRunning = false

    @Volatile
    private var mIsCpuBoostOpened = false

    @Volatile
    private var mIsIconCpuBoostOpened = false

    @Volatile
    private var mIsGpuOpened = false

    @Volatile
    private var mIsSfOpened = false

    /**
     * Uptime of the last SF notification. Zero together with sfDuration means no SF boost is
     * recorded.
     */
    private var sfOpenTime = 0L

    private var sfDuration = 0L

    private val mCpuTimeoutTask = Runnable {
        LogUtils.d("", TAG, "cpu boost timeout, so close")
        closeCpu()
    }
    private val mIconCpuTimeoutTask = Runnable {
        LogUtils.d("", TAG, "iconCpu boost timeout, so close")
        closeIconCpu()
    }
    private val mGpuTimeoutTask = Runnable {
        LogUtils.d("", TAG, "gpu boost timeout, so close")
        closeGpu()
    }
    private var mSfTimeoutTask = Runnable {
        LogUtils.d("", TAG, "sf boost timeout, so close")
        closeSf()
    }

    /**
     * Handle returned by openAction and passed back to closeAction. It stays -1 until the first
     * openGpu.
     */
    @Volatile
    private var mGpuResourceFd: Long = -1

    fun getIsGestureRunning(): Boolean {
        return isGestureRunning
    }

    fun setIsGestureRunning(running: Boolean) {
        isGestureRunning = running
    }

    fun onDestroy() {
        // Only drops pending timeout tasks. Open flags and held resources are left as they are.
        mHandler.removeCallbacksAndMessages(null)
    }

    fun closeAll() {
        closeCpu()
        closeIconCpu()
        closeGpu()
        closeSf()
    }

    fun closeCpu() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "",
                TAG,
                "closeCpu: mIsCpuBoostOpened = $mIsCpuBoostOpened, isGestureRunning = $isGestureRunning"
            )
        }
        // A timeout that arrives during a gesture is not reposted. The CPU boost then stays held
        // until some later closeCpu or closeAll runs with the gesture finished.
        if (mIsCpuBoostOpened && !isGestureRunning) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "RecentsBooster#closeCpu")
            mIsCpuBoostOpened = false
            // Both CPU boosts notify the same scene name, so closing either one sends the off
            // notification whatever the other's flag is.
            LauncherBooster.getCpu().notifyWhenAnimate(false, CPU_SCENE_NAME)
            // This code must match the one requested in openCpu. The icon boost uses 2023 in both
            // of its calls.
            LauncherBooster.getCpu().releaseCpuResources(2007)
            mHandler.removeCallbacks(mCpuTimeoutTask)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }
    }

    fun closeIconCpu() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "",
                TAG,
                "closeIconCpu: mIsIconCpuBoostOpened = $mIsIconCpuBoostOpened, isGestureRunning = $isGestureRunning"
            )
        }
        if (mIsIconCpuBoostOpened && !isGestureRunning) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "RecentsBooster#closeIconCpu")
            mIsIconCpuBoostOpened = false
            LauncherBooster.getCpu().notifyWhenAnimate(false, CPU_SCENE_NAME)
            LauncherBooster.getCpu().releaseCpuResources(2023)
            mHandler.removeCallbacks(mIconCpuTimeoutTask)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }
    }

    fun closeGpu() {
        if (!mIsGpuOpened) {
            return
        }
        // Cancels the pending timeout so it cannot call closeGpu again after this explicit close.
        mHandler.removeCallbacks(mGpuTimeoutTask)
        mIsGpuOpened = false
        LauncherBooster.getGpu().closeAction(mGpuResourceFd)
    }

    fun closeSf() {
        if (!mIsSfOpened) {
            return
        }
        // Only local timing state is cleared here. No SF call is made, so the SF boost ends after
        // the duration it was opened with.
        LogUtils.d("", TAG, "closeSf: reset data")
        sfOpenTime = 0L
        sfDuration = 0L
        mIsSfOpened = false
        mHandler.removeCallbacks(mSfTimeoutTask)
    }

    fun openAll() {
        openCpu()
        openIconCpu()
        openGpu()
        openSf()
    }

    fun openCpu() {
        LogUtils.d("", TAG, "openCpu: $mIsCpuBoostOpened, isGestureRunning = $isGestureRunning")
        // A repeated open returns before reposting the timeout. The boost therefore still ends
        // 2000 ms after the first open.
        if (mIsCpuBoostOpened) {
            return
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "RecentsBooster#openCpu")
        mIsCpuBoostOpened = true
        LauncherBooster.getCpu().notifyWhenAnimate(true, CPU_SCENE_NAME)
        LauncherBooster.getCpu().requestCpuResources(2007)
        mHandler.removeCallbacks(mCpuTimeoutTask)
        mHandler.postDelayed(mCpuTimeoutTask, CPU_BOOST_MAX_TIME)
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    fun openIconCpu() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "",
                TAG,
                "openIconCpu: $mIsIconCpuBoostOpened, isGestureRunning = $isGestureRunning"
            )
        }
        if (mIsIconCpuBoostOpened) {
            return
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "RecentsBooster#openIconCpu")
        mIsIconCpuBoostOpened = true
        LauncherBooster.getCpu().notifyWhenAnimate(true, CPU_SCENE_NAME)
        LauncherBooster.getCpu().requestCpuResources(2023)
        mHandler.removeCallbacks(mIconCpuTimeoutTask)
        mHandler.postDelayed(mIconCpuTimeoutTask, ICON_CPU_BOOST_MAX_TIME)
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    fun openGpu() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d("", TAG, "open gpu boost")
        }

        if (mIsGpuOpened) {
            return
        }
        mIsGpuOpened = true
        mGpuResourceFd =
            LauncherBooster.getGpu().openAction(GPU_BOOST_PAGE_SCROLL_ACTION, GPU_BOOST_MAX_TIME)
        mHandler.removeCallbacks(mGpuTimeoutTask)
        mHandler.postDelayed(mGpuTimeoutTask, GPU_BOOST_MAX_TIME.toLong())
    }

    /**
     * param duration = 500
     */
    fun openSf(duration: Int = 500) {
        var forceNotify = false
        // Example: the boost was opened at uptime 1000 for 500 ms, and a new 500 ms request comes
        // at 1300. The remaining time is 1000 + 500 - 1300 = 200, which is less than 500, so the
        // call re-notifies and the boost now lasts until 1800.
        if (sfDuration != 0L && sfOpenTime != 0L) {
            // re-notify when the remaining boost time is shorter than the requested duration
            forceNotify =
                (sfOpenTime + sfDuration - SystemClock.uptimeMillis()) < duration.toLong()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "",
                    TAG,
                    "openSf: mIsSfOpened = $mIsSfOpened, forceNotify = $forceNotify"
                )
            }
        }
        // If the boost is already open and has at least the requested time left, nothing changes.
        if (mIsSfOpened && !forceNotify) {
            return
        }
        sfOpenTime = SystemClock.uptimeMillis()
        sfDuration = duration.toLong()
        mHandler.removeCallbacks(mSfTimeoutTask)
        // The local timeout matches the duration sent to the SF boost, so the open flag clears
        // when the boost itself runs out.
        mHandler.postDelayed(mSfTimeoutTask, duration.toLong())
        mIsSfOpened = true
        LauncherBooster.getSf().open(duration)
        LogUtils.d("", TAG, "openSf: notify sf animating and the duration is $duration")
    }
}
