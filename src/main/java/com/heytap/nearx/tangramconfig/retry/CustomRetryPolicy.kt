/*
 * Retries a failed config update on a single-thread scheduler, within a budget of attempts that is
 * refilled on success or when it runs out. attach must be called first, because later steps
 * dereference the context, the device info and the statistics map with !!. Each failure with a new
 * tag schedules a task that fires every retryTime seconds. When the network is up, that task
 * spends one attempt, calls checkUpdate and cancels itself. Once no attempts are left, the next
 * failure records a statistics event instead of retrying.
 */
package com.heytap.nearx.tangramconfig.retry

import android.content.Context

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.device.DeviceInfo

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * 采用定时线程池进行重试
 */
class CustomRetryPolicy constructor(private var retryNum: Int = 1, private var retryTime: Long = 30) : IRetryPolicy {
    private var mConfigCtrl: TangramConfigCtrl? = null
    private var mContext: Context? = null
    private var mStatisticsData: MutableMap<String, String>? = null
    private var currTime: String = ""
    private var mNetState = false
    private var mDeviceInfo: DeviceInfo? = null
    private val netDownStateErrorMsg = "网络处于关闭状态....重试失败"
    private val netConnectStateErrorMsg = "网络处于连接状态....重试失败"
    /**
     * Attempts left in the current run; counts down from retryNum and is refilled on success, when
     * it runs out, or on each tick while offline.
     */
    private var calculationNum = 0
    private var mScheduledFuture: ScheduledFuture<*>? = null
    private var mScheduleService: ScheduledExecutorService? = null

    /**
     * Non-positive arguments fall back to 1 attempt and 30 s, so the scheduler period is never
     * zero or negative, which scheduleAtFixedRate would reject.
     */
    init {
        if (retryNum <= 0) {
            retryNum = 1
        }
        if (retryTime <= 0) {
            retryTime = 30
        }
        calculationNum = retryNum
        mScheduleService = Executors.newScheduledThreadPool(1)
    }

    //取消等待任务
    private fun cancelFuture() {
        if (mScheduledFuture != null) {
            mConfigCtrl?.logger?.log("CustomPolicyTAG", "custom retry policy cancel Task", throwable = null)
            val isSuccess = mScheduledFuture?.cancel(true)
            if (isSuccess == true) {
                mScheduledFuture = null
            }
        }
    }

    private fun recordCustomEvent() {
        mConfigCtrl?.recordCustomEvent(mContext!!, "10010",
                "10013",
                statisticsRetryState(if (mNetState) {
                    -10
                } else {
                    -9
                }, "false", if (mNetState) {
                    netConnectStateErrorMsg
                } else {
                    netDownStateErrorMsg
                })
        )
    }


    private fun retry(): ScheduledFuture<*> {
        // The first run comes after retryTime seconds, then one every retryTime seconds until the
        // future is cancelled.
        return mScheduleService!!.scheduleAtFixedRate({
            //取消放在重试执行之前
            if (!mScheduleService!!.isShutdown) {
                mNetState = (mDeviceInfo!!.isConnectNet)
                if (!Thread.currentThread().isInterrupted) {
                    //进入重试之前需要判断条件
                    if (mNetState && calculationNum > 0) {
                        retryExecute()
                    } else {
                        // While offline, the attempt count is refilled on every tick, so a long
                        // outage does not use up attempts.
                        calculationNum = retryNum
                    }

                } else {
                    mConfigCtrl?.logger?.log("CustomPolicyTAG", "custom retry policy exception", throwable = null)
                }
            }
        }, retryTime, retryTime, TimeUnit.SECONDS)
    }

    private fun retryExecute() {
        mConfigCtrl?.logger?.log("CustomPolicyTAG", "custom retry policy netState:$mNetState start", throwable = null)
        calculationNum--
        mConfigCtrl?.checkUpdate(true)
        // Cancelling from inside the task stops further periodic runs, so each scheduled future
        // leads to at most one checkUpdate.
        cancelFuture()
    }


    private fun retryCheckUpdate() {
        // Example with retryNum 2 and retryTime 30: failures tagged A and B each lead to a
        // checkUpdate about 30 s later once online, leaving 0; a third failure refills the count
        // to 2 and records the event without retrying.
        if (calculationNum > 0) {
            if (null != mScheduledFuture) {
                cancelFuture()
            }
            mScheduledFuture = retry()
        } else {
            calculationNum = retryNum
            recordCustomEvent()
        }
    }

    private fun statisticsRetryState(state: Int, success: String, errorMessage: String): Map<String, String> {
        // Writes into the shared map and returns a copy, so snapshots already handed out are not
        // changed by later calls.
        mStatisticsData!!.put("time_stamp", System.currentTimeMillis().toString())
        mStatisticsData!!.put("step", state.toString())
        mStatisticsData!!.put("is_success", success)
        mStatisticsData!!.put("error_message", errorMessage)
        return mStatisticsData!!.toMap()
    }

    override fun attach(cloudConfigCtrl: TangramConfigCtrl, context: Context, map: Map<String, String>) {
        mContext = context
        mConfigCtrl = cloudConfigCtrl
        mDeviceInfo = DeviceInfo(context)
        mStatisticsData = map.toMutableMap()
        mStatisticsData!!.put("net_type", DeviceInfo.getNetworkType(context))
        mStatisticsData!!.put("client_version", "unspecified")

    }

    /**
     *
     * 获取重试的间隔时间
     */
    override fun getRetryTime(): Long = retryTime * 1000L

    /**
     * 检查更新失败后进行重试
     *
     */
    override fun onCheckUpdateFailed(tag: String) {
        // A repeated tag is ignored, so each distinct failure tag starts at most one retry run.
        if (currTime != tag) {
            currTime = tag
            retryCheckUpdate()
        }
    }

    override fun onNetChanged() {
    }

    /**
     * Refills the attempt budget; any task still scheduled keeps running.
     */
    override fun onRetrySuccess() {
        calculationNum = retryNum
    }

}
