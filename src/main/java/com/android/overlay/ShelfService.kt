/*
 * Manages a single binding from the launcher to the assistant screen's shelf service, with both
 * bind and unbind run on the LauncherModel worker thread. mShelfServiceConnected is set by the
 * connection callbacks and cleared on disconnect or after an unbind; bindShelfService reads it to
 * skip binding while connected. The bind flags come from
 * OverlayKeepAliveService.getOverlayPriority, so they follow the keep-alive strategy.
 */
package com.android.overlay

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.android.common.config.ErrorLogger2
import com.android.common.config.FeatureOption
import com.android.launcher3.LauncherModel
import com.android.launcher3.stack.utils.CommonUtils
import com.oplus.basecommon.log.LogUtils

object ShelfService : ServiceConnection {

    const val TAG = "LauncherClient-ShelfService"
    var mShelfServiceConnected = false
    var disableShelfSlideDown = false

    /**
     * Same as unBindShelfServices but without the sIsShelfSupport check. An unbind that throws,
     * for example because nothing is bound, is logged and leaves the flag unchanged.
     */
    fun unbindShelfServicesUnCheckSupport(context: Context) {
        LogUtils.d(TAG, "LauncherClient,unbindShelfServicesUnCheckSupport  connected:$mShelfServiceConnected")
        LauncherModel.runOnWorkerThread {
            runCatching {
                context.unbindService(this@ShelfService)
                mShelfServiceConnected = false
            }.onFailure { e ->
                ErrorLogger2.logError("unbindService error = ", e.message, TAG)
            }
        }
    }

    fun bindShelfService() {
        if (!FeatureOption.sIsShelfSupport) {
            return
        }
        // The flag is checked on the caller's thread, while the bind itself runs later on the
        // worker thread.
        if (!mShelfServiceConnected) {
            LauncherModel.runOnWorkerThread {
                runCatching {
                    val context = CommonUtils.getLauncher()
                    LogUtils.d(TAG, "LauncherClient bindShelfService $context")
                    val intent = Intent()
                    intent.setComponent(
                        ComponentName(
                            "com.coloros.assistantscreen",
                            "com.oplus.assistantscreen.shelf.service.ShelfService"
                        )
                    )
                    // With no launcher, nothing is bound. The flags are 17 or 65, depending on
                    // getOverlayPriority at the time of the bind.
                    context?.bindService(intent, this@ShelfService, OverlayKeepAliveService.getOverlayPriority())
                }.onFailure { e ->
                    ErrorLogger2.logError("bindService error = ", e.message, TAG)
                }
            }
        }
    }

    override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        LogUtils.d(TAG, "onServiceConnected")
        mShelfServiceConnected = true
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        LogUtils.d(TAG, "onServiceDisconnected")
        mShelfServiceConnected = false
    }

    /**
     * Does nothing when the shelf is unsupported. The flag is cleared only if unbindService
     * returns without throwing.
     */
    fun unBindShelfServices(context: Context) {
        if (!FeatureOption.sIsShelfSupport) {
            return
        }
        LogUtils.d(TAG, "LauncherClient,unBindShelfServices  $context connected:$mShelfServiceConnected")
        LauncherModel.runOnWorkerThread {
            runCatching {
                context.unbindService(this@ShelfService)
                mShelfServiceConnected = false
            }.onFailure { e ->
                ErrorLogger2.logError("unbindService error = ", e.message, TAG)
            }
        }
    }
}
