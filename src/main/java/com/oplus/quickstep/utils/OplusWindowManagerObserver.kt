/*
 * Relays window-state changes from OplusWindowManager to a weakly held callback, and reports
 * whether input is shown. The mRegistered flag makes register and unregister no-ops when repeated.
 * If the callback has been collected, changes are only logged.
 */
package com.oplus.quickstep.utils

import android.os.Bundle
import android.view.IOplusWindowStateObserver
import android.view.OplusWindowManager
import com.oplus.basecommon.log.LogUtils
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode

class OplusWindowManagerObserver(private val weakCallback: WeakReference<(Bundle?) -> Unit>)
    : IOplusWindowStateObserver.Stub() {
    companion object {
        private const val TAG = "OplusWindowManagerObserver"
        const val INPUT = "input"
    }

    private var mRegistered: Boolean = false
    /**
     * Created on first use without locking, so first access must not race across threads.
     */
    private val mWm: OplusWindowManager by lazy(LazyThreadSafetyMode.NONE) {
        OplusWindowManager()
    }

    fun isInputShow(): Boolean {
        return mWm.isInputShow
    }

    override fun onWindowStateChange(bundle: Bundle?) {

        if (LogUtils.isLoggableInfo()) {
            val stringBuilder = StringBuilder()
            // Each key and value is built into the log only when info logging is enabled.
            bundle?.keySet()?.forEach { key ->
                stringBuilder.append("Key=$key, Value=${bundle.get(key)}; ")
            }
            LogUtils.i(TAG, "---onWindowStateChange, bundle content: $stringBuilder")
        }

        (weakCallback.get())?.invoke(bundle)
    }

    fun register() {
        if (mRegistered) {
            return
        }
        // The flag is set before the call, so a nested register call returns early.
        mRegistered = true
        LogUtils.d("", TAG, "register()")
        mWm.registerOplusWindowStateObserver(this)
    }

    fun unregister() {
        if (!mRegistered) {
            return
        }
        LogUtils.d("", TAG, "unregister()")
        mWm.unregisterOplusWindowStateObserver(this)
        // Cleared only after unregistering, so a later register call registers again.
        mRegistered = false
    }
}
