/*
 * Turns three broadcast actions into launcher navigation: opening recents by sending an app-switch
 * key through SystemUiProxy, clearing tasks, and going home. register stores the recents view and
 * registers the receiver on that view's activity. Cleaning and going home use the stored view when
 * it is set and fall back to system-level paths when it is not, for example before register or
 * after unregister.
 */
package com.oplus.quickstep.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.KeyEvent
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.SystemUiProxy
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.asyncRegisterReceiverPurely
import com.oplus.basecommon.util.asyncUnregisterReceiverPurely
import com.oplus.quickstep.memory.KillAppWrapper

class GoogleActionVoiceReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "GoogleActionVoiceReceover"
        private const val ACTION_START_HOME = "com.android.launcher.action.START_HOME"
        const val ACTION_GOTORECENT = "com.action.GAENTER"
        const val ACTION_CLEAN = "com.action.GABREENOCLEAN"
        private const val CALL_PKG = "CALL_PKG"
    }

    /**
     * Null before register and after unregister.
     */
    private var mRv: OplusRecentsViewImpl<*, *>? = null
    private val mGaIntentFilter: IntentFilter

    init {
        mGaIntentFilter = IntentFilter()
        mGaIntentFilter.addAction(ACTION_GOTORECENT)
        mGaIntentFilter.addAction(ACTION_CLEAN)
        mGaIntentFilter.addAction(ACTION_START_HOME)
    }

    /**
     * In overview, tasks are dismissed through the recents view. Otherwise, or when no launcher is
     * known, KillAppWrapper clears them with callPkg and a one-element null Task vararg.
     */
    private fun cleanAllTasks(context: Context, callPkg: String?) {
        val activity: StatefulActivity<*>? = mRv?.activity
        val launcher: Launcher? = if (activity is Launcher) activity else null
        // Comparing with true treats a null launcher as not in overview.
        if (launcher?.isInState(LauncherState.OVERVIEW) == true) {
            mRv!!.dismissAllTasks(null)
        } else {
            KillAppWrapper.clearAllTasksExcept(context, callPkg, *arrayOfNulls<Task>(1))
        }
    }

    private fun goToHome(context: Context) {
        // if the recents view is registered, go to normal state, else send HOME keyevent
        mRv?.apply {
            // apply returns the recents view itself, so the HOME key fallback runs only when mRv
            // is null. A non-Launcher activity leads to no action.
            val activity: StatefulActivity<*> = this.activity
            val launcher: Launcher? = activity as? Launcher
            launcher?.stateManager?.goToState(LauncherState.NORMAL)
        } ?: SystemUiProxy.INSTANCE[context].notifyKeyEvent(KeyEvent.KEYCODE_HOME)
    }

    private fun goToRecents(context: Context) {
        LogUtils.d("", TAG, "goToRecents(), notifyKeyEvent")
        SystemUiProxy.INSTANCE[context].notifyKeyEvent(KeyEvent.KEYCODE_APP_SWITCH)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        LogUtils.d("", TAG, "onReceive(), action=$action")
        when (action) {
            ACTION_GOTORECENT -> {
                goToRecents(context)
            }
            ACTION_CLEAN -> {
                // Null when the extra is absent and passed through unchanged.
                val pkg = intent.getStringExtra(CALL_PKG)
                cleanAllTasks(context, pkg)
            }
            ACTION_START_HOME -> {
                goToHome(context)
            }
        }
    }

    fun register(rv: OplusRecentsViewImpl<*, *>) {
        mRv = rv
        rv.activity.asyncRegisterReceiverPurely(this, mGaIntentFilter,
            "oplus.permission.OPLUS_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED)
    }

    fun unregister(context: Context) {
        context.asyncUnregisterReceiverPurely(this)
        mRv = null
    }
}
