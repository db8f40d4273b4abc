/*
 * Tracks whether a secure setting reads 1 and tells registered listeners when that value changes.
 * isZenMode reads the setting once and caches it. The content observer, running on the main
 * looper, reads it again on each change, updates the cache and notifies only when the value
 * differs. The observer is registered on each register call and unregistered when the last
 * listener is removed.
 */
package com.android.launcher3.taskbar

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.asyncRegisterContentObserverPurely
import com.oplus.basecommon.util.asyncUnregisterObserverPurely
import java.util.function.Consumer

public class ZenModeMonitor (val mContext: Context) {
    private val mZenModeUri: Uri = Settings.Secure.getUriFor("op_breath_mode_status")
    private val mListeners: MutableList<Consumer<Boolean>> = ArrayList()
    /**
     * Null until first read by isZenMode or the observer.
     */
    private var mInZenMode: Boolean? = null

    private val mContentObserver: ContentObserver = Observer(Handler(Looper.getMainLooper()))

    private fun dispatchModeChange(inZenMode: Boolean) {
        if (!mListeners.isEmpty()) {
            // Copied so listeners can register or unregister while being notified; each callback
            // is posted separately to the main executor.
            val listenersCopy: List<Consumer<Boolean>> = ArrayList(mListeners)
            for (consumer in listenersCopy) {
                Executors.MAIN_EXECUTOR.execute { consumer.accept(inZenMode) }
            }
        }
    }

    private fun isZenModeInner(): Boolean {
        // A missing setting defaults to 0, so it counts as not in zen mode.
        return Settings.Secure.getInt(mContext.contentResolver, "op_breath_mode_status", 0) == 1
    }

    public fun isZenMode(): Boolean {
        if (mInZenMode == null) {
            mInZenMode = isZenModeInner()
        }
        return mInZenMode!!
    }

    public fun register(listener: Consumer<Boolean>) {
        mListeners.add(listener)
        if (!mListeners.isEmpty()) {
            mContext.contentResolver.asyncRegisterContentObserverPurely(mZenModeUri, false, mContentObserver)
        }
    }

    public fun unregister(listener: Consumer<Boolean>) {
        mListeners.remove(listener)
        if (mListeners.isEmpty()) {
            mContext.contentResolver.asyncUnregisterObserverPurely(mContentObserver)
        }
    }

    inner class Observer(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            val isZenModeInner = isZenModeInner()
            // A null cache counts as a change, so the first observed change always dispatches.
            if (mInZenMode == null || mInZenMode!! != isZenModeInner) {
                mInZenMode = isZenModeInner
                dispatchModeChange(isZenModeInner)
            }
        }
    }

    companion object {
        private const val SETTING_KEY = "op_breath_mode_status"
    }
}
