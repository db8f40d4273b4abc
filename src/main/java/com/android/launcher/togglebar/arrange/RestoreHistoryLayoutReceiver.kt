/*
 * Singleton broadcast receiver that handles the restore-history action: it asks
 * HistoryLayoutManager to restore the last layout and cancels the notification named in the
 * intent. The receiver is registered as exported, and senders must hold the given permission. The
 * isRegistered flag pairs registerReceiver with unregisterReceiver, so a stray unregister call is
 * only logged and never reaches Context.unregisterReceiver, which throws for a receiver that is
 * not registered.
 */
package com.android.launcher.togglebar.arrange

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.android.launcher.togglebar.arrange.history.HistoryLayoutManager
import com.oplus.basecommon.log.LogUtils

object RestoreHistoryLayoutReceiver {
    private const val TAG = "RestoreHistoryLayoutReceiver"

    /**
     * Action string that the filter matches and that the receiver's when branch checks.
     */
    const val ACTION_ARRANGED_RESTORE_HISTORY = "com.android.launcher.restore_history_layout"

    /**
     * Intent extra key holding the ID of the notification to cancel after a restore.
     */
    const val NOTIFICATION_ID = "notification_id"
    /**
     * Default notification ID, used when the intent carries no NOTIFICATION_ID extra.
     */
    const val RESTORE_LAYOUT_ID = 1

    /**
     * Tracks registration in memory only, so it is shared by every caller of this object within
     * the process.
     */
    private var isRegistered = false

    val filter: IntentFilter by lazy {
        IntentFilter().apply {
            addAction(ACTION_ARRANGED_RESTORE_HISTORY)
        }
    }

    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                ACTION_ARRANGED_RESTORE_HISTORY -> {
                    LogUtils.d(
                        TAG,
                        "onReceive ACTION_ARRANGED_RESTORE_HISTORY"
                    )
                    // The layout is restored before the notification is cancelled, so restoring
                    // runs even when the extra holds -1.
                    HistoryLayoutManager.restoreLastLayout(context)
                    val notificationId =
                        intent.getIntExtra(NOTIFICATION_ID, RESTORE_LAYOUT_ID)
                    // A sender can pass -1 to leave its notification in place; when the extra is
                    // missing, the default RESTORE_LAYOUT_ID (1) is cancelled.
                    if (notificationId != -1) {
                        val nm =
                            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        nm.cancel(notificationId)
                    }
                }
            }
        }
    }

    fun registerReceiver(context: Context) {
        LogUtils.d(
            "",
            TAG,
            "registerReceiver()"
        )
        // The flag is set before the platform call, so a failed registration still leaves it true.
        isRegistered = true
        context.registerReceiver(
            receiver, filter,
            "oplus.permission.OPLUS_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED
        )
    }

    fun unregisterReceiver(context: Context) {
        if (isRegistered) {
            LogUtils.d(
                "",
                TAG,
                "unregisterReceiver()"
            )
            isRegistered = false
            context.unregisterReceiver(receiver)
        } else {
            LogUtils.d(
                "",
                TAG,
                "unregisterReceiver(), This receiver is not registered !"
            )
        }
    }
}
