/*
 * Dismisses a settings popup when the launcher changes state or pauses. Assigning a non-null popup
 * registers this object as a state listener of the popup's launcher. Both dismissal paths dismiss
 * the popup, unregister the listener and clear the reference.
 */
package com.android.launcher3.bottomsearch

import android.widget.PopupWindow

import androidx.lifecycle.LifecycleOwner

import com.android.launcher.ILauncherLifecycleObserver
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.statemanager.StateManager
import com.oplus.basecommon.log.LogUtils

class PopupStateListener : StateManager.StateListener<LauncherState>, ILauncherLifecycleObserver {
    companion object {
        const val TAG = "BOTTOM.WIDGET - PopupStateListener"
    }

    override fun onStateTransitionStart(toState: LauncherState?) {
        LogUtils.d(TAG, "onStateTransitionStart")
        // When no popup is held, the only effect is clearing the reference.
        popup?.let {
            it.dismiss()
            val launcher = Launcher.getLauncher(it.contentView?.context)
            launcher.run {
                this.stateManager?.removeStateListener(this@PopupStateListener)
            }
        }
        popup = null
    }

    override fun onPause(owner: LifecycleOwner) {
        LogUtils.d(TAG, "onPause")
        popup?.let {
            it.dismiss()
            val launcher = Launcher.getLauncher(it.contentView?.context)
            launcher.run {
                this.stateManager?.removeStateListener(this@PopupStateListener)
            }
        }
        popup = null
    }

    var popup: PopupWindow? = null
        set(value) {
            if (value != null) {
                // Each non-null assignment adds the listener again, and assigning null removes
                // nothing.
                Launcher.getLauncher(value.contentView?.context)?.stateManager?.addStateListener(this)
            }
            field = value
        }
}
