/*
 * Serves the launcher's side of a cross-process block-animation interface: an IRPBinder stub
 * receives client calls on binder threads and forwards each one to the
 * IntegrationRemoteAnimManager singleton. Registration, unregistration, pending-intent sends and
 * activity starts run synchronously on the calling binder thread. Finishing window animations and
 * flexible task view launches are posted to the front of the main executor queue instead. Most
 * entry points log the caller's pid first.
 */
package com.oplus.quickstep.integration

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Rect
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import com.android.common.config.ConfigLogUtils
import com.android.launcher.Launcher
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.blocksdk.common.IBlockAnimClient
import com.oplus.blocksdk.common.IBlockAnimServer
import com.oplus.blocksdk.common.IConfigCallback
import com.oplus.blocksdk.common.ITransitionFinishCallback
import com.oplus.blocksdk.common.RequestResult

object IntegrationRemoteProxy {
    private const val TAG = "IntegrationRemoteProxy"
    // unify start.
    const val EXTRA_LAUNCHER_UNIFY_START = "launcher_unify_start"

    /**
     * Binder stub implementing IBlockAnimServer. It keeps no state of its own, so client
     * bookkeeping and token ownership stay with the manager.
     */
    class IRPBinder : IBlockAnimServer.Stub() {

        // Gets the current live launcher instance.
        private fun getLauncher(): Launcher? {
            val launcher = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
            LogUtils.d(TAG, "getLauncher: $launcher")
            return launcher
        }

        override fun registerClient(token: IBinder, type: Int, packageName: String, client: IBlockAnimClient) {
            ConfigLogUtils.logCallingPid(Binder.getCallingPid(), "registerClient, callingPid:", TAG)
            // A null config callback is passed here, so this call and registerClientToLauncher
            // differ only in whether a callback reaches the manager.
            IntegrationRemoteAnimManager.INSTANCE.get().registerClient(token, type, packageName, client, null)
        }

        override fun registerClientAndInput(
            token: IBinder,
            type: Int,
            packageName: String,
            client: IBlockAnimClient,
            touchRegion: Rect?,
        ) {
            ConfigLogUtils.logCallingPid(Binder.getCallingPid(), "registerClientAndInput, callingPid:", TAG)
            IntegrationRemoteAnimManager.INSTANCE.get()
                .registerClientAndInput(token, type, packageName, client, touchRegion, null)
        }

        override fun registerClientWithInput(
            token: IBinder,
            type: Int,
            packageName: String,
            client: IBlockAnimClient,
            touchRegion: Rect?,
            configCallback: IConfigCallback?
        ) {
            ConfigLogUtils.logCallingPid(Binder.getCallingPid(), "registerClientWithInput, callingPid:", TAG)
            // Uses the same manager method as registerClientAndInput, but forwards the caller's
            // config callback instead of null.
            IntegrationRemoteAnimManager.INSTANCE.get()
                .registerClientAndInput(token, type, packageName, client, touchRegion, configCallback)
        }

        override fun registerClientToLauncher(
            token: IBinder,
            type: Int,
            packageName: String,
            client: IBlockAnimClient,
            configCallback: IConfigCallback?
        ) {
            ConfigLogUtils.logCallingPid(Binder.getCallingPid(), "registerClientToLauncher, callingPid:", TAG)
            IntegrationRemoteAnimManager.INSTANCE.get()
                .registerClient(token, type, packageName, client, configCallback)
        }

        override fun requestFinishWindowAnim(token: IBinder?, finishCallback: ITransitionFinishCallback?) {
            // Ending transitions is posted to the front of the main queue rather than run on the
            // binder thread. The call therefore returns before the transitions end.
            ConfigLogUtils.logCallingPid(Binder.getCallingPid(), "requestFinishWindowAnim, callingPid:", TAG)
            // finish by window anim.
            Executors.MAIN_EXECUTOR.executeAtFrontOfQueueAsynchronously {
                // The client hears onFinished once the transitions have ended.
                IntegrationRemoteAnimManager.INSTANCE.get().endAppTransitions(
                    finishCallback = finishCallback?.let { callback ->
                        Runnable {
                            try {
                                // onFinished is a call back into the client process. A
                                // RemoteException means that process is gone, and catching it
                                // keeps the failure from escaping the main-thread task.
                                callback.onFinished()
                            } catch (e: android.os.RemoteException) {
                                LogUtils.w(TAG, "requestFinishWindowAnim: client gone, $e")
                            }
                        }
                    }
                )
            }
        }

        override fun sendPendingIntent(
            token: IBinder,
            pendingIntent: PendingIntent?,
            client: IBlockAnimClient?,
            requestResult: RequestResult,
        ): Boolean {
            LogUtils.d(TAG, "sendPendingIntent: $pendingIntent")
            // The options are passed as null. This separates the call from
            // sendPendingIntentWithBundle, which forwards its Bundle through the same manager
            // method.
            return IntegrationRemoteAnimManager.INSTANCE.get()
                .sendPendingIntent(token, pendingIntent, null, client, requestResult)
        }

        override fun sendPendingIntentWithBundle(
            token: IBinder,
            pendingIntent: PendingIntent?,
            options: Bundle?,
            client: IBlockAnimClient?,
            requestResult: RequestResult,
        ): Boolean {
            LogUtils.d(TAG, "sendPendingIntentWithBundle: $pendingIntent, options=$options")
            return IntegrationRemoteAnimManager.INSTANCE.get()
                .sendPendingIntent(token, pendingIntent, options, client, requestResult)
        }

        override fun startActivity(
            token: IBinder,
            intent: Intent?,
            bundle: Bundle,
            client: IBlockAnimClient?,
            requestResult: RequestResult,
        ) {
            val pid = Binder.getCallingPid()
            LogUtils.i(
                TAG, "startActivity call. " +
                        "client: $client, $intent, $requestResult, callingPid:$pid"
            )
            // A null intent is not tagged, but it is still forwarded as null to the manager.
            intent?.putExtra(EXTRA_LAUNCHER_UNIFY_START, true)
            IntegrationRemoteAnimManager.INSTANCE.get()
                .startActivity(intent, bundle, client, token, requestResult)
        }

        override fun startAppInFlexibleTaskView(token: IBinder, intent: Intent?) {
            LogUtils.d(TAG, "startAppInFlexibleTaskView")
            // A null intent makes the posted task do nothing. The call still returns at once.
            Executors.MAIN_EXECUTOR.executeAtFrontOfQueueAsynchronously {
                intent?.let { IntegrationRemoteAnimManager.INSTANCE.get().startAppInFlexibleTaskView(token, it) }
            }
        }

        override fun unregisterClient(token: IBinder) {
            ConfigLogUtils.logCallingPid(Binder.getCallingPid(), "unregisterClient, callingPid:", TAG)
            IntegrationRemoteAnimManager.INSTANCE.get().unregisterClient(token)
        }
    }

    /**
     * JvmStatic lets Java callers use IntegrationRemoteProxy.getBinder() directly. Each call
     * builds a new stub, and none is cached.
     */
    @JvmStatic
    fun getBinder(): IBinder = IRPBinder()
}
