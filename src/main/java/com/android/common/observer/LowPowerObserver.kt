/*
 * Tracks the global setting low_power as an integer state through one shared observer instance.
 * register attaches it for the current user through the base class, and initState reads the global
 * value with a default of 0. Each change notification re-reads the value into mState before the
 * base class handles it, so isOpen reflects the latest setting.
 */
package com.android.common.observer

import android.content.Context
import android.net.Uri
import android.os.UserHandle
import com.android.common.LauncherApplication
import com.oplus.quickstep.common.AbsSettingsValueProxy
import com.oplus.quickstep.common.AbstractObserver
import com.oplus.quickstep.common.observers.OplusAbstractObserver

class LowPowerObserver private constructor() : OplusAbstractObserver() {
    companion object {
        @JvmField
        val instance = LowPowerObserver()
        private const val CLOSE = 0
        private const val OPEN = 1

        @JvmStatic
        fun register(context: Context) {
            instance.register(context.applicationContext, UserHandle.myUserId(), false)
        }
    }

    override fun getKey(): String {
        return "low_power"
    }

    override fun getUri(context: Context): Uri {
        return AbstractObserver.toGlobalUri().apply(getKey())
    }

    override fun initState(context: Context): Int {
        return AbsSettingsValueProxy.getGlobalIntValue(LauncherApplication.getAppContext(), getKey(), 0)
    }

    override fun onChange(selfChange: Boolean) {
        val context = context ?: LauncherApplication.getAppContext()
        // mState is refreshed before super.onChange so the base handling runs with the new value;
        // the application context is used when none is held.
        mState = initState(context)
        super.onChange(selfChange)
    }

    /**
     * Only a stored value of 1 counts as open; 0 and any other value read as closed.
     */
    val isOpen: Boolean
        get() = mState == OPEN
}
