/*
 * Shows a swipe-mistouch tip toast when the gesture navigation bar is hidden, and keeps a per-user
 * count in SharedPreferences of exits recorded after the tip. show() posts a single reused
 * Runnable to the handler, and that Runnable checks the navbar state when it runs. When recording
 * is on, increaseTimes() adds to the count, and once the count reaches MAX_EXIT_TIMES, show()
 * stops posting the tip.
 */
package com.oplus.quickstep.mistouch

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Process
import android.widget.Toast
import com.android.launcher3.R
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.navigation.NavigationController

class MistouchToast(
    val mContext: Context,
    val mHandler: Handler,
    private val mNeedRecord: Boolean = true
) {

    /**
     * Must be set true from outside before each increaseTimes() call counts; increaseTimes()
     * clears it, so each setting adds at most one.
     */
    var needRecordShowTimes = false

    private var mToast: Toast? = null

    private val mSharedPreferences: SharedPreferences by lazy(LazyThreadSafetyMode.NONE) {
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    /**
     * The same Runnable instance is reused so removeCallbacks can match a pending post; cancelling
     * the old toast first keeps only one tip on screen.
     */
    private val mTask: Runnable by lazy(LazyThreadSafetyMode.NONE) {
        Runnable {
            if (NavigationController.INSTANCE.get().isGestureNavbarHidden) {
                val toast: Toast = Toast.makeText(
                    mContext.applicationContext,
                    R.string.navigation_gesture_swipe_mistouch_tips,
                    Toast.LENGTH_SHORT
                )
                mToast?.cancel()
                mToast = toast
                toast.show()
            }
        }
    }

    private var mExitTimesKey: String = SP_KEY_EXIT_TIMES_AFTER_TOAST_SHOW

    private fun exitTimes(): Int {
        return mSharedPreferences.getInt(getMExitTimesKey(), 0)
    }

    // The counter is kept per user
    private fun getMExitTimesKey(): String {
        // The key is the prefix plus the hash of the current user handle, so each user keeps a
        // separate count.
        return "$mExitTimesKey${Process.myUserHandle().hashCode()}"
    }

    fun cancel() {
        mToast?.cancel()
        mHandler.removeCallbacks(mTask)
    }

    /**
     * Add one time for "exit times after toast show" counter.
     */
    fun increaseTimes() {
        if (!needRecordShowTimes || !mNeedRecord) return
        needRecordShowTimes = false
        val times = exitTimes()
        // The count stops at the cap: at 5 no write happens, so it never exceeds MAX_EXIT_TIMES.
        if (times >= MAX_EXIT_TIMES) {
            // No need record any more when time >= MAX_EXIT_TIMES
            return
        }
        val editor: SharedPreferences.Editor = mSharedPreferences.edit()
        val spKey = getMExitTimesKey()
        val newTimes = times + 1
        LogUtils.d(
            "",
            TAG,
            "increaseTimes(), spKey=$spKey, times=$newTimes"
        )
        editor.putInt(spKey, newTimes)
        editor.apply()
    }

    fun show() {
        // For example, a stored count of 4 lets the tip show; once the count reaches 5, show()
        // returns here unless recording is off.
        if (mNeedRecord && exitTimes() >= MAX_EXIT_TIMES) {
            return
        }
        // Removing a pending post first means rapid calls queue only one run.
        mHandler.removeCallbacks(mTask)
        mHandler.post(mTask)
    }

    companion object {

        private const val TAG = "LMistouchToast"

        private const val ENABLE_COUNTER = true

        private const val SP_NAME = "sp_mistouch_toast"

        private const val SP_KEY_EXIT_TIMES_AFTER_TOAST_SHOW = "exit_times_after_toast_show_"
        private const val MAX_EXIT_TIMES = 5
    }
}
