/*
 * Debounces taps by checking how long has passed since the last accepted tap. clickable,
 * shortClickable, continuousClickable and clickableIntercept share sLastTime on the wall clock.
 * clickableIconFallen and isFastClick each keep their own mark, so those three groups never block
 * one another. It also opens the launcher mode settings screen.
 */
package com.oplus.basecommon.util

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import kotlin.jvm.JvmStatic
import kotlin.math.abs

/**
 * 防快速点击
 */
object ClickUtils {
    private const val FAST_CLICK_THRESHOLD = 500

    private const val SHORT_DURATION = 250L
    private const val DURATION = 500L

    @JvmStatic
    fun clickable(): Boolean {
        // Uses the 250 ms window, the same as shortClickable, not the 500 ms default.
        return clickable(SHORT_DURATION)
    }

    @JvmStatic
    fun shortClickable(): Boolean {
        return clickable(SHORT_DURATION)
    }

    @JvmStatic
    fun clickable(duration: Long = DURATION): Boolean {
        val currentTime = System.currentTimeMillis()

        // abs treats a clock set backwards as elapsed time too; e.g. last 1000, now 1300 and
        // window 250 give 300 > 250, so the tap passes.
        val shouldClick = abs(currentTime - sLastTime) > duration

        // Only accepted taps move the mark, so rejected taps never lengthen the wait.
        if (shouldClick) sLastTime = currentTime

        return shouldClick
    }

    @JvmStatic
    fun clickableIconFallen(duration: Long): Boolean {
        val currentTime = System.currentTimeMillis()

        val shouldClick = abs(currentTime - sLastTimeIconFallen) > duration

        if (shouldClick) sLastTimeIconFallen = currentTime

        return shouldClick
    }

    @JvmStatic
    fun reset() {
        sLastTime = 0
        sLastTimeIconFallen = 0
    }

    /**
     * 判断是否处于连续快速点击中
     * 与clickable不同，此方法会直接更新上次点击时间
     * 请看代码，建议不熟悉该Utils或者需要精细化控制时，
     * 请使用clickable与clickableIntercept结合
     */
    @JvmStatic
    fun continuousClickable(duration: Long = DURATION): Boolean {

        val currentTime = System.currentTimeMillis()

        val shouldClick = abs(currentTime - sLastTime) > duration

        // Always moves the mark, so taps every 400 ms with a 500 ms window stay blocked until a
        // longer pause.
        sLastTime = currentTime

        return shouldClick
    }

    /**
     * 判断是否不在快速点击中
     * 与clickable不同，此方法不会更新lastTime
     * 此方法通常与clickable一起使用
     * 请看代码，建议不熟悉该Utils或者需要精细化控制时，
     * 请使用clickable与clickableIntercept结合
     */
    @JvmStatic
    fun clickableIntercept(duration: Long = DURATION): Boolean {
        return abs(System.currentTimeMillis() - sLastTime) > duration
    }

    private var sLastTime: Long = 0
    private var sLastTimeIconFallen: Long = 0

    private var mLastClickTime: Long = 0

    @JvmStatic
    fun isFastClick(): Boolean {
        val currentClickTime = SystemClock.uptimeMillis()
        // 两次点击时间间隔
        val intervalTime = currentClickTime - mLastClickTime
        // Intervals of 0 to 499 ms count as fast; any other interval is accepted and becomes the
        // new mark.
        val isFastClick = intervalTime in 0..(FAST_CLICK_THRESHOLD - 1)
        if (!isFastClick) {
            mLastClickTime = currentClickTime
        }
        return isFastClick
    }

    /** The launcher's own package, where its settings screens live. */
    @JvmStatic
    fun getLauncherPkgName(context: Context?): String? = context?.packageName

    /** Opens the launcher mode settings screen. */
    @JvmStatic
    fun jumpToLauncherMode(context: Context?) {
        context ?: return
        context.startActivity(Intent("com.android.launcher.action.LAUNCHER_MODE_SETTINGS").apply {
            setPackage(getLauncherPkgName(context))
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }
}
