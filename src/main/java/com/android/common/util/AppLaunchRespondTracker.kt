/*
 * Measures how long an app launch takes to respond, from the touch release to the start of the
 * launch animation, and writes that time as a stats atom. updateClickUpTime records the release
 * time on the single lazy instance. addAppLaunchRespondTracker then hooks a listener onto the
 * launch animation set. The listener reports once and resets the shared click time.
 */
package com.android.common.util

import android.animation.Animator
import android.os.SystemClock
import android.util.StatsEvent
import android.util.StatsLog
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

class AppLaunchRespondTracker private constructor(){

    companion object{

        private const val TAG = "AppLaunchRespondTracker"
        private const val MAX_LAUNCH_RESPOND_COST_MS = 5000L
        private const val TASK_ANIMATION_ATOM_ID = 100318

        val instance : AppLaunchRespondTracker by lazy {
            AppLaunchRespondTracker()
        }
    }
    /**
     * A value of -1 means no click is pending, so an animation start then reports nothing.
     */
    private var mClickUpTime = -1L
    private var mAppLaunchRespondListener : AppLaunchRespondListener? = null

    private fun reportData(pkg: String, launchRespondCost: Long) {
        LogUtils.d(TAG, "reportData pkg:$pkg, launchRespondCost:$launchRespondCost")
        // Samples above 5000 ms are dropped: a cost of 6200 is logged and never written.
        if(launchRespondCost > MAX_LAUNCH_RESPOND_COST_MS){
            LogUtils.w(TAG, "intercept reportData and reset data")
            return
        }
        // The stats event is built and written on the pool thread, off the animation callback.
        Executors.THREAD_POOL_EXECUTOR.execute {
            val statsEvent = StatsEvent.newBuilder()
            statsEvent.setAtomId(TASK_ANIMATION_ATOM_ID)
            statsEvent.writeLong(System.currentTimeMillis())
            statsEvent.writeString(pkg)
            statsEvent.writeLong(launchRespondCost)
            statsEvent.usePooledBuffer()
            StatsLog.write(statsEvent.build())
        }
    }


    fun addAppLaunchRespondTracker(pkg : String, multiAnimatorSet: MultiAnimatorSet?){
        LogUtils.d(TAG,"addAppLaunchRespondTracker pkg:$pkg")
        // Each call replaces the stored listener. An older listener stays attached to its own
        // animator set and can still report while a click time is pending.
        mAppLaunchRespondListener = AppLaunchRespondListener().also {
            it.mLaunchAppPkg = pkg
        }
        mAppLaunchRespondListener?.let {
            multiAnimatorSet?.addListener(it)
        }
    }

    fun updateClickUpTime(){
        mClickUpTime = SystemClock.uptimeMillis()
        logTimestamp(mClickUpTime, "updateClickUpTime clickUpTime:", TAG)
    }

    private fun logTimestamp(time: Long, msg: String, tag: String) {
        LogUtils.d(tag, msg + time)
    }

    inner class AppLaunchRespondListener : NullableAnimatorListenerAdapter(){

        var mLaunchAppPkg = ""
        override fun onAnimationStart(animation: Animator?) {
            super.onAnimationStart(animation)
            logTimestamp(mClickUpTime, "onAnimationStart mClickUpTime:", TAG)
            if(mClickUpTime == -1L){
                return
            }
            // For example, a release at 1000 ms and an animation start at 1180 ms give a cost of
            // 180.
            val cost = SystemClock.uptimeMillis() - mClickUpTime
            reportData(mLaunchAppPkg, cost)
            mClickUpTime = -1L
            mAppLaunchRespondListener = null
        }
    }
}
