/*
 * Builds launch options, merges them with the caller's bundle, and starts the intent from the
 * front of the UX task executor's queue. It starts as the current user through the launcher or,
 * for a cloned app, through LauncherApps under another user.
 */
package com.oplus.quickstep.integration

import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Bundle
import android.os.UserHandle
import com.android.common.util.LauncherAnimConfig
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.blocksdk.common.IBlockAnimClient
import com.oplus.blocksdk.common.RequestResult

class StartActivityRunnable(private val bundle: Bundle, private val manager: IntegrationRemoteAnimManager, private val client: IBlockAnimClient, private val requestResult: RequestResult, private val isAppClone: Boolean, private val intent: Intent) : Runnable {
    override fun run() {
        // This local shadows the bundle field. this.bundle is the caller's bundle, which is read
        // for the cookie, the merge and the clone user id.
        val bundle: Bundle
        // The light transition without adaptive animation needs no remote launch options
        if (LauncherAnimConfig.isAppTransitionByLightAnim()) {
            if (!LauncherAnimConfig.isAdaptiveAnimation()) {
                bundle = Bundle()
            } else {
                val launcher = manager.launcher!!
                val cookie = this.bundle.getBinder("client_launch_cookie")
                bundle = manager.getActivityLaunchOptions(launcher, client, requestResult, cookie).toBundle()
            }
        } else {
            val launcher = manager.launcher!!
            val cookie = this.bundle.getBinder("client_launch_cookie")
            bundle = manager.getActivityLaunchOptions(launcher, client, requestResult, cookie).toBundle()
        }
        val mergedOptions = Bundle()
        mergedOptions.putAll(this.bundle)
        // Generated options go in last, so they override caller keys with the same name.
        mergedOptions.putAll(bundle)
        manager.updateTimeStamp()
        OplusExecutors.UX_TASK_EXECUTOR.getHandler().postAtFrontOfQueue(Runnable {
            if (isAppClone) {
                // Falls back to 999 when the caller's bundle has no userId.
                val cloneUserId = this.bundle.getInt("userId", 999)
                val userHandle = UserHandle(cloneUserId)
                // The launcher is read again at run time. A missing launcher and a missing service
                // both end in the same log line.
                val launcherApps = manager.launcher?.getSystemService(LauncherApps::class.java)
                if (launcherApps != null) {
                    // Only the intent's component and source bounds are passed to
                    // startMainActivity.
                    launcherApps.startMainActivity(intent.component, userHandle, intent.sourceBounds, mergedOptions)
                } else {
                    LogUtils.e("IntegrationRemoteAnimManager", "launcher is null")
                }
            } else {
                val activeLauncher = manager.launcher
                if (activeLauncher != null) {
                    activeLauncher.startActivity(intent, mergedOptions)
                } else {
                    LogUtils.e("IntegrationRemoteAnimManager", "launcher is null")
                }
            }
        })
    }
}
