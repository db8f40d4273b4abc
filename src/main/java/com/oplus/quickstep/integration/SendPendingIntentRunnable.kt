/*
 * Builds launch options for a client's PendingIntent, merges them over the caller's options, and
 * sends the intent from the front of the UX task executor's queue. run() returns before the send
 * happens.
 */
package com.oplus.quickstep.integration

import android.app.PendingIntent
import android.os.Bundle
import com.android.common.util.LauncherAnimConfig
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.blocksdk.common.IBlockAnimClient
import com.oplus.blocksdk.common.RequestResult

class SendPendingIntentRunnable(private val options: Bundle?, private val manager: IntegrationRemoteAnimManager, private val client: IBlockAnimClient, private val requestResult: RequestResult, private val pendingIntent: PendingIntent) : Runnable {
    override fun run() {
        val bundle: Bundle
        // The light transition without adaptive animation needs no remote launch options
        if (LauncherAnimConfig.isAppTransitionByLightAnim()) {
            if (!LauncherAnimConfig.isAdaptiveAnimation()) {
                bundle = Bundle()
            } else {
                // The !! throws if the manager has no launcher. The cookie stays null when options
                // are absent or lack it.
                val launcher = manager.launcher!!
                val cookie = options?.getBinder("client_launch_cookie")
                bundle = manager.getActivityLaunchOptions(launcher, client, requestResult, cookie).toBundle()
            }
        } else {
            val launcher = manager.launcher!!
            val cookie = options?.getBinder("client_launch_cookie")
            bundle = manager.getActivityLaunchOptions(launcher, client, requestResult, cookie).toBundle()
        }
        LogUtils.d("IntegrationRemoteAnimManager", "PendingIntent send.")
        // Both flags are added on every branch, including the empty bundle.
        bundle.putInt("android.pendingIntent.backgroundActivityAllowed", 1)
        bundle.putBoolean("launcher_unify_start", true)
        val mergedOptions = Bundle()
        if (options != null) {
            mergedOptions.putAll(options)
        }
        // These are added after the caller's options, so generated keys win over caller keys with
        // the same name.
        mergedOptions.putAll(bundle)
        manager.updateTimeStamp()
        OplusExecutors.UX_TASK_EXECUTOR.getHandler().postAtFrontOfQueue(Runnable {
            try {
                pendingIntent.send(mergedOptions)
            } catch (e: PendingIntent.CanceledException) {
                // A cancelled PendingIntent is only logged, not rethrown.
                LogUtils.d("IntegrationRemoteAnimManager", "PendingIntent send canceled: $e")
            }
        })
    }
}
