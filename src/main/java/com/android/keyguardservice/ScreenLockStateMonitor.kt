/*
 * Process-wide singleton holding the current ScreenLockState and its listeners.
 * onScreenLockStateChange copies the incoming state into the held instance and notifies every
 * listener, unless the held state is already handled with the same lock value.
 * resetScreenLockState marks the state unhandled so the next update passes. Listeners receive the
 * held instance itself, not a copy. The copy-on-write list lets listeners register or unregister
 * while a notification loop is running.
 */
package com.android.keyguardservice

import android.content.Context

import com.oplus.basecommon.log.LogUtils

import java.util.concurrent.CopyOnWriteArrayList

import kotlin.jvm.JvmStatic

class ScreenLockStateMonitor(private val mContext: Context) {
    private val mListeners: CopyOnWriteArrayList<IScreenLockStateListener> = CopyOnWriteArrayList()
    /**
     * Starting handled at INITIALIZING means an incoming INITIALIZING state is dropped until some
     * other state arrives.
     */
    private val mScreenLockState: ScreenLockState = ScreenLockState(ScreenLockState.STATE_INITIALIZING,true)

    fun getCurScreenLockState(): ScreenLockState {
        return mScreenLockState
    }

    private fun notifyAllListener() {
        for (listener in mListeners) {
            // The Boolean each listener returns is ignored.
            listener.onScreenLockStateChange(mScreenLockState)
        }
    }

    fun onDestroy() {
        if (LogUtils.isLoggableDebug())
            LogUtils.d(TAG, "onDestroy")
        mListeners.clear()
    }

    fun onKeyguardStartGoingToSleep() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onKeyguardStartGoingToSleep, listeners=" + mListeners.size)
        }
        for (listener in mListeners) {
            listener.onKeyguardStartGoingToSleep()
        }
    }

    fun onScreenLockStateChange(screenLockState: ScreenLockState) {
        // For example, a held (1,true) with an incoming (1,false) is dropped, while a held
        // (1,false) lets it through.
        if (mScreenLockState.hasHandledSameState(screenLockState)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onScreenLockStateChange: " + mScreenLockState.stateToString(mScreenLockState.lockState) + " has handled")
            }
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onScreenLockStateChange: $mScreenLockState --> $screenLockState")
        }
        // The incoming isHandled is copied as well, so the filter above depends on what the sender
        // set.
        mScreenLockState.clone(screenLockState)
        notifyAllListener()
    }

    fun registerListener(listener: IScreenLockStateListener) {
        // A listener that is already registered is not added again.
        if (!mListeners.contains(listener)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "registerListener:listener:" + listener + ", userId=" + mContext.userId)
            }
            mListeners.add(listener)
        }
    }

    fun resetScreenLockState() {
        mScreenLockState.lockState = ScreenLockState.STATE_INITIALIZING
        mScreenLockState.setHasHandled(false)
    }

    fun unregisterListener(listener: IScreenLockStateListener) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "unregisterListener:listener:" + listener + ", userId=" + mContext.userId)
        }
        mListeners.remove(listener)
    }

    companion object {
        private const val TAG = "ScreenLockStateMonitor"

        @Volatile
        private var mInstance: ScreenLockStateMonitor? = null

        @JvmStatic
        fun getInstance(context: Context): ScreenLockStateMonitor {
            if (mInstance == null) {
                synchronized(ScreenLockStateMonitor::class.java) {
                    if (mInstance == null) {
                        // The application context is stored so the singleton keeps no activity
                        // alive.
                        mInstance = ScreenLockStateMonitor(context.applicationContext)
                    }
                }
            }
            return mInstance!!
        }
    }

}
