/*
 * Times a restart task for a night window. scheduleRestartWork posts the task at once during hours
 * 3 to 5, or else delays it to a random moment in the two hours after the next 03:00.
 * unScheduleRestartWork drops a pending post.
 */
package com.oplus.card.util

import android.os.SystemClock
import com.oplus.basecommon.thread.OplusExecutors
import java.security.SecureRandom
import java.util.Calendar
import java.util.TimeZone
import kotlin.jvm.JvmStatic

object RestartPolicyUtil {
    /**
     * Holds 7,200,000 milliseconds and serves as the exclusive bound for the random delay.
     */
    private const val TWO_HOURS_IN_SECONDS = 2 * 60 * 60 * 1000L
    private const val SCREEN_OFF_INTERVAL = 5 * 60 * 1000L
    private const val CARD_RESTART_BACKGROUND_START_TIME = 3
    const val CARD_RESTART_BACKGROUND_END_TIME = 5

    /*
     * 获取当地时区的小时.
     */
    @JvmStatic
    fun getCurrentTimeInHour(): Int {
        val now: Calendar = Calendar.getInstance()
        now.timeZone = TimeZone.getTimeZone(TimeZone.getDefault().id)
        return now.get(Calendar.HOUR_OF_DAY)
    }

    /*
     * Returns the number of milliseconds from now until the given time.
     */
    @JvmStatic
    fun millisecondsUntilSpecificTimes(
        hourOfDay: Int,
        minute: Int,
        second: Int,
        millisecond: Int,
    ): Long {
        val now: Calendar = Calendar.getInstance()
        val expiration: Calendar = Calendar.getInstance()
        expiration.set(Calendar.HOUR_OF_DAY, hourOfDay)
        expiration.set(Calendar.MINUTE, minute)
        expiration.set(Calendar.SECOND, second)
        expiration.set(Calendar.MILLISECOND, millisecond)
        // If the target time has already passed today it moves to tomorrow: at 06:00, asking for
        // 03:00 gives 21 hours, or 75,600,000 ms. An exact match gives 0.
        if (now.after(expiration)) {
            expiration.add(Calendar.DATE, 1)
        }
        return expiration.timeInMillis - now.timeInMillis
    }

    /*
     * Check if a minimum time interval has passed after last screen off
    */
    @JvmStatic
    fun overScreenOffInterval(lastScreenOffTime: Long): Boolean {
        // Uptime stops during deep sleep, so lastScreenOffTime must also come from
        // SystemClock.uptimeMillis; a gap of 300,000 ms or more counts.
        val screenOffInterval = SystemClock.uptimeMillis() - lastScreenOffTime
        return screenOffInterval >= SCREEN_OFF_INTERVAL
    }

    /*
     * Execute restart policies.
     * If it is between 3am and 5am, execute the trigger immediately.
     * If not, try to execute the trigger during 3am to 5am.
     */
    @JvmStatic
    fun scheduleRestartWork(runnable: Runnable) {
        val currentHour: Int = getCurrentTimeInHour()
        LogD.log("scheduleRestartWork hour:$currentHour")
        // Both bounds are inclusive, so any time up to 05:59 runs at once.
        if (CARD_RESTART_BACKGROUND_START_TIME <= currentHour &&
            currentHour <= CARD_RESTART_BACKGROUND_END_TIME) {
            OplusExecutors.UTILS_EXECUTOR.post(runnable)
        } else {
            // 设置起始点为3点
            val deltaInterval: Long = millisecondsUntilSpecificTimes(
                CARD_RESTART_BACKGROUND_START_TIME, 0, 0, 0
            )
            val random = SecureRandom()
            // 2hour = 7200 000 millisecond
            val randomTime: Long = random.nextLong(TWO_HOURS_IN_SECONDS)

            // 从3点开始倒数计时的随机时间
            val delayTime = deltaInterval + randomTime
            LogD.log("scheduleRestartWork THREE_HOURS_IN_SECONDS:" + delayTime)
            OplusExecutors.UTILS_EXECUTOR.postDelayed(runnable, delayTime)
        }
    }

    @JvmStatic
    fun unScheduleRestartWork(runnable: Runnable) {
        val handler = OplusExecutors.UTILS_EXECUTOR.handler
        // Callbacks match by identity, so pass the same Runnable object that was scheduled.
        if (handler.hasCallbacks(runnable)) {
            handler.removeCallbacks(runnable)
        }
    }
}
