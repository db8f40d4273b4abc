/*
 * Handles a broadcast that carries a package name and a boolean switch, updating that package's
 * entries in the privacy manager and then forcing the recents task list to reload.
 * registerReceiver sets the isRegistered flag and asks for an asynchronous, exported registration
 * that requires a permission. unregisterReceiver only unregisters when that flag says a
 * registration was requested, so the two calls are meant to be paired.
 */
package com.oplus.quickstep.privacy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.android.quickstep.RecentsModel
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.asyncRegisterReceiverPurely
import com.oplus.basecommon.util.asyncUnregisterReceiverPurely

object OplusPaymentProtectStateReceiver {
    private const val TAG = "OplusPaymentProtectReceiver"
    private const val ACTION_SECURE_PAY_RESET_SWITCH = "oplus.intent.action.SECURE_PAY_RESET_SWITCH"
    private const val KEY_PKG = "secure_pkg_name"
    private const val KEY_SWITCH = "secure_switch"

    /**
     * Set to true as soon as registration is requested, not when it completes; unregisterReceiver
     * checks it so that a second unregister call only logs.
     */
    private var isRegistered = false

    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                val pgkName = it.getStringExtra(KEY_PKG)
                // A missing switch extra reads as false, so protect support is then updated to
                // true.
                val needDisableProtect = it.getBooleanExtra(KEY_SWITCH, false)

                LogUtils.d("", TAG, "onReceive: we will remove $pgkName from closed content protect list")
                // A null or empty package name changes nothing and triggers no reload.
                if (pgkName != null && pgkName.isNotEmpty()) {
                    OplusPrivacyManager.getInstance().updateProtectedSupportedData(pgkName, needDisableProtect.not())
                    OplusPrivacyManager.getInstance().updateClosedContentProtectData(pgkName, true)

                    // Runs only after both privacy updates, so the reloaded tasks see the new
                    // data.
                    RecentsModel.INSTANCE.get(context).forceReloadedTasks()
                }
            }
        }
    }

    /**
     * Built once on first use and holds only the reset-switch action.
     */
    val filter: IntentFilter by lazy { IntentFilter().apply {
        addAction(ACTION_SECURE_PAY_RESET_SWITCH)
    }}

    fun registerReceiver(context: Context) {
        LogUtils.d("", TAG, "registerReceiver()")
        isRegistered = true
        context.asyncRegisterReceiverPurely(
            receiver,
            filter,
            "oplus.permission.OPLUS_COMPONENT_SAFE",
            null,
            Context.RECEIVER_EXPORTED
        )
    }

    fun unregisterReceiver(context: Context) {
        if (isRegistered) {
            LogUtils.d("", TAG, "unregisterReceiver()")
            isRegistered = false
            context.asyncUnregisterReceiverPurely(receiver)
        } else {
            LogUtils.d("", TAG, "unregisterReceiver(), This receiver is not registered !")
        }
    }
}
