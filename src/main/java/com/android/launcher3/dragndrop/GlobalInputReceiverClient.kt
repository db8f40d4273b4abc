/*
 * A singleton input consumer that sends global motion events to the current Launcher's workspace
 * and tracks the one-handed mode secure setting. addGlobalTouchListener turns on input monitoring
 * and routes each event through onInputEvent, and removeGlobalTouchListener undoes both steps.
 * initOneHandedMode reads the setting once, then registers an observer on the main handler so
 * later changes refresh the cached flag. The observerRegistered guard makes repeated register or
 * unregister calls do nothing.
 */
package com.android.launcher3.dragndrop

import android.app.ActivityManager
import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import android.view.MotionEvent

import com.android.common.LauncherApplication
import com.android.launcher3.Launcher
import com.android.quickstep.InputConsumer
import com.oplus.basecommon.log.LogUtils

object GlobalInputReceiverClient: InputConsumer {

    private val TAG = "GlobalInputReceiverClient"
    private var isOneHandedModeActivated = false
    private var observerRegistered = false
    /**
     * Handler.getMain() makes callbacks run on the main thread. Each change reads the setting
     * again instead of trusting selfChange.
     */
    private val mContentObserver = object : ContentObserver(Handler.getMain()) {
        override fun onChange(selfChange: Boolean) {
            updateOneHandedMode()
        }
    }

    override fun getType(): Int {
        return 16777216
    }

    override fun onMotionEvent(ev: MotionEvent?) {
        // Events are dropped when no Launcher has been created, or when it has no workspace.
        val launcher = Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher? ?: return
        launcher.workspace?.handleMotionEvent(ev)
    }

    fun addGlobalTouchListener() {
        val inputMonitorManager = OplusInputDragManager.INSTANCE.get()
        LogUtils.d(TAG, "addGlobalTouchListener")
        inputMonitorManager.registerInputEvent()
        // The consumer is set after registering, and it passes each event to onInputEvent.
        // Removing the listener sets the consumer back to null.
        inputMonitorManager.consumer = java.util.function.Consumer { onInputEvent(it) }
    }

    fun removeGlobalTouchListener() {
        val inputMonitorManager = OplusInputDragManager.INSTANCE.get()
        LogUtils.d(TAG, "removeGlobalTouchListener")
        inputMonitorManager.unregisterInputEvent()
        inputMonitorManager.consumer = null
    }

    fun initOneHandedMode() {
        updateOneHandedMode()
        registerObserver()
    }

    fun unregisterObserver() {
        if (observerRegistered) {
            observerRegistered = false
            LauncherApplication.getAppContext().contentResolver
                    .unregisterContentObserver(mContentObserver)
        }
    }

    private fun updateOneHandedMode() {
        val value = Settings.Secure.getIntForUser(
            LauncherApplication.getAppContext().contentResolver,
            "one_handed_mode_activated", 0, ActivityManager.getCurrentUser())
        // Only the value 1 turns the flag on. Any other value, including the default 0 when the
        // key is unset, turns it off.
        isOneHandedModeActivated = if (value == 1) true else false
    }

    private fun registerObserver() {
        if (!observerRegistered) {
            // The observer watches only this exact key URI (notifyForDescendants is false) and
            // only for the user who is current at registration time.
            LauncherApplication.getAppContext().getContentResolver()
                    .registerContentObserver(Settings.Secure.getUriFor(
                            "one_handed_mode_activated"), false, mContentObserver,
                        ActivityManager.getCurrentUser())
            observerRegistered = true
        }
    }

    fun isOneHandedModeActivated(): Boolean {
        return isOneHandedModeActivated
    }
}
