/*
 * Tracks whether the gesture bar is showing from window-state bundles sent by OplusWindowManager.
 * update(true) or update(false) registers or unregisters at most once, guarded by mRegisted, and
 * unregistering also resets isShowing to false. Each bundle for bar id 2 updates isShowing. The
 * new value then goes to changedAction unless the bar is hidden by gestureBarHideObserver or the
 * feature is disabled.
 */
package com.oplus.quickstep.mistouch.observer

import android.os.Bundle
import android.view.IOplusWindowStateObserver
import android.view.OplusWindowManager
import com.android.common.logcontroller.LogControllerWriter
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.mistouch.MistouchTracker
import kotlin.LazyThreadSafetyMode

class GestureBarVisibilityObserver : IOplusWindowStateObserver.Stub() {

    companion object {
        private const val TAG = "LMistouchGestureBarVisibilityObserver"

        private const val SYSTEM_BAR_ID = "systembar_id"
        private const val STATUS_BAR_STATE = "systembar_state"
    }

    private val mWm: OplusWindowManager by lazy(LazyThreadSafetyMode.NONE) { OplusWindowManager() }
    var changedAction: ((Boolean) -> Unit)? = null

    private var mRegisted: Boolean = false
    var isShowing: Boolean = false

    override fun onWindowStateChange(bundle: Bundle?) {
        bundle?.apply {
            if (containsKey(SYSTEM_BAR_ID) && containsKey(STATUS_BAR_STATE)) {
                val barId = getInt(SYSTEM_BAR_ID)
                val barState = getInt(STATUS_BAR_STATE)
                // Only bar id 2 is handled; bundles for other bars, or bundles missing either key,
                // are ignored.
                if (barId == 2) {
                    // State 0 means showing and any other value means hidden. This is stored
                    // before the early returns, so isShowing stays current even when changedAction
                    // is not called.
                    isShowing = (barState == 0)
                    if (MistouchTracker.gestureBarHideObserver.isHide()) return

                    if (!MistouchTracker.enabled) {
                        return
                    }

                    LogControllerWriter.logBoolean("onChange(), showing=", "", TAG, isShowing)

                    if (changedAction != null) {
                        changedAction!!.invoke(isShowing)
                    }
                }
            }
        }
    }

    private fun register() {
        // Repeated update(true) calls do not register the same observer twice.
        if (mRegisted) return
        mRegisted = true

        LogUtils.d("", TAG, "register()")
        mWm.registerOplusWindowStateObserver(this)
    }

    private fun unregister() {
        if (!mRegisted) return

        LogUtils.d("", TAG, "unregister()")
        mWm.unregisterOplusWindowStateObserver(this)
        mRegisted = false
        isShowing = false
    }

    fun update(register: Boolean) {
        if (register) register() else unregister()
    }
}
