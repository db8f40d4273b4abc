/*
 * Keeps the assistant screen's process bound to the launcher activity while a non-Google assistant
 * screen is selected and the keep-alive feature is on, and forwards package broadcasts to that
 * assistant. startKeepAlive records a start time, cancels any pending unbind, and binds either at
 * once or at the front of the worker queue. stopKeepAlive schedules mUnbindCallBack on the worker
 * thread after a delay, and stopKeepAliveImmediately queues it at the front. The bind is skipped
 * while mKeepAliveConnected is true; the connection callbacks set that flag, the unbind callback
 * clears it, and a disconnect triggers a new bind. notifyPackageChangedIfNecessary calls the
 * assistant's content provider only when neither the drag service binder nor the overlay service
 * connection is alive.
 */
package com.android.overlay

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Debug
import android.os.IBinder
import android.os.Process
import com.android.common.LauncherApplication
import com.android.common.config.Constants
import com.android.common.config.ErrorLogger2
import com.android.common.config.FeatureOption
import com.android.common.util.CallerLogUtils
import com.android.launcher3.LauncherModel
import com.android.launcher3.dragndrop.DragOverWindowClient
import com.android.launcher3.stack.utils.CommonUtils
import com.google.android.libraries.gsa.launcherclient.OverlayService
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import debug.DebugLogHelper
import java.lang.ref.WeakReference

object OverlayKeepAliveService : ServiceConnection {

    private const val TAG = "LauncherClient-OverlayKeepAlive"
    private const val ASSISTANT_SCREEN_CONFIG_CHANGE_PROVIDER_AUTHORITY =
        "com.oplus.assistantscreen.configuration.change.provider"
    private const val ASSIST_ACTION_HEYTAP_KEEP_ALIVE =
        "oplus.intent.action.assistantscreen.keep.alive"
    private const val METHOD_NOTIFY_PACKAGE_CHANGE = "notifyPackageChange"
    private const val PACKAGE_CHANGE_ACTION = "action"
    private const val PACKAGE_CHANGE_PACKAGE_NAME = "packageName"
    private const val PACKAGE_CHANGE_IS_UPDATED = "isUpdated"

    private const val STOP_KEEPALIVE_DELAYTIME = 1000L
    private const val STOP_KEEPALIVE_CHECKTIME = 200
    const val META_DATA_SUPPORT_KEEP_ALIVE = "processPriorityStrategy"
    const val META_DATA_SUPPORT_NOT_UNBIND_KEEP_ALIVE_SERVICE =
        "launcher.keepalive.strategy"
    const val START_KEEPALIVE_PROGRESS = 1
    const val STOP_KEEPALIVE_PROGRESS = 0
    const val SERVICE_IMPORTANT_PRIORITY = 65
    const val SERVICE_OOM_MANAGEMENT = 17

    /**
     * Set only in onServiceConnected and cleared by a disconnect or by mUnbindCallBack; while
     * true, startKeepAlive does not bind again.
     */
    var mKeepAliveConnected = false
    /**
     * Wall-clock milliseconds of the last startKeepAlive that passed the feature check, read by
     * stopKeepAlive's 200 ms window.
     */
    var mLastStartTime = 0L
    @JvmStatic
    var mOplusAssistantStopped = false
    /**
     * Weak, so it does not keep the activity alive; mUnbindCallBack unbinds from whatever activity
     * it points to.
     */
    var mActivity: WeakReference<Activity>? = null

    /**
     * Raises CPU resources and UX for the calling thread before binding, then stores the launcher
     * weakly so the later unbind targets the same activity. Nothing is bound when there is no
     * intent or no launcher. mKeepAliveConnected is not set here; it becomes true only when the
     * system calls onServiceConnected. Exceptions are logged, not rethrown.
     */
    private fun bindKeepAliveService() {
        LauncherBooster.getCpu().requestCpuResources(2001)
        LauncherBooster.getCpu().setUx(true, Process.myTid())
        runCatching {
            val launcher = CommonUtils.getLauncher()
            mActivity = WeakReference<Activity>(launcher)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "startKeepAlive $launcher caller:" + Debug.getCallers(7)
                )
            }
            val intent = getKeepAliveIntent()
            if (intent != null && launcher != null) {
                // The named priority constant is passed as the bind flags, and this object is the
                // ServiceConnection.
                launcher.bindService(intent, this, SERVICE_IMPORTANT_PRIORITY)
            }
        }.onFailure { e ->
            ErrorLogger2.logError("bindService error = ", e.message, TAG)
        }
    }

    /**
     * Builds an implicit intent made only of package and action, or returns null when the Google
     * screen is selected or the feature flag is off. The non-short-circuit `and` evaluates both
     * operands.
     */
    private fun getKeepAliveIntent(): Intent? {
        var intent: Intent? = null
        if (!OverlayUtils.selectedGoogleAssistantScreen() and FeatureOption.sIsSupportOplusAssistantKeepAlive) {
            intent = Intent()
            intent.setPackage(OverlayProxy.ASSIST_PACKAGE)
            intent.action = ASSIST_ACTION_HEYTAP_KEEP_ALIVE
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d("LauncherClient", "getKeepAliveIntent $intent")
            }
        }
        return intent
    }

    /**
     * Google selected gives 65. Otherwise, with keep-alive supported, a non-Exp build or a
     * selected shelf screen gives 17, and every other case gives 65. For example, isExp true with
     * the shelf screen not selected gives 65. ShelfService uses the result as its bind flags.
     */
    @JvmStatic
    fun getOverlayPriority(): Int {
        if (OverlayUtils.selectedGoogleAssistantScreen()) return SERVICE_IMPORTANT_PRIORITY
        if (FeatureOption.sIsSupportOplusAssistantKeepAlive && (!FeatureOption.isExp || OverlayUtils.selectedShelfAssistantScreen())) {
            LogUtils.toFile(
                TAG,
                "getOverlayPriority selectedShelfAssistantScreen: ${OverlayUtils.selectedShelfAssistantScreen()}"
            )
            return SERVICE_OOM_MANAGEMENT
        }
        return SERVICE_IMPORTANT_PRIORITY
    }

    /**
     * Runs on the worker thread. The flag is reset outside runCatching, so it becomes false even
     * if unbindService throws. The activity reference is cleared only when the unbind succeeds.
     */
    private val mUnbindCallBack = Runnable {
        LogUtils.i(
            TAG,
            "stopKeepAlive:" + CommonUtils.getLauncher()
        )
        runCatching {
            mActivity?.get()
                ?.unbindService(this@OverlayKeepAliveService)
            mActivity = null
        }.onFailure { e ->
            ErrorLogger2.logError("unbindService error = ", e.message, TAG)
        }
        mKeepAliveConnected = false
    }

    /**
     * Returns early when the Google screen is selected, the feature is off, or either binding
     * already exists. When a client reports the screen disabled it only logs. A null intent or
     * null action does nothing.
     */
    @JvmStatic
    fun notifyPackageChangedIfNecessary(intent: Intent?) {
        if (OverlayUtils.selectedGoogleAssistantScreen() or !FeatureOption.sIsSupportOplusAssistantKeepAlive) {
            LogUtils.d(
                TAG,
                "google overlay or not support keepAlive oplus overlay version,return"
            )
            return
        }
        if (DragOverWindowClient.dragServerBinderAlive()) {
            LogUtils.d(
                TAG,
                "assistscreen process alive by drag service,no need notifyPackageChanged"
            )
            return
        }
        val overlayService: OverlayService =
            OverlayService.getInstance(LauncherApplication.getAppContext())
        if (overlayService.isConnected) {
            LogUtils.d(
                TAG,
                "assistscreen process alive by overlay service,no need notifyPackageChanged"
            )
            return
        }
        if (overlayService.client != null && !overlayService.getClient()
                .isAssistScreenEnable(null)
        ) {
            LogUtils.d(
                TAG,
                "assistscreen process switch off ,no need notifyPackageChanged"
            )
        } else if (intent == null) {
        } else {
            val action = intent.action
            if (action == null) return
            val schemeSpecificPart =
                if (intent.data == null) null else intent.data!!.schemeSpecificPart
            // An empty or missing package name, or the assistant's own package, is only logged and
            // not sent to the provider.
            if (schemeSpecificPart == null || schemeSpecificPart.length == 0 || Constants.Packages.ASSIST_PACKAGE == schemeSpecificPart) {
                DebugLogHelper.log(
                    "need notifyPackageChanged packageName:",
                    schemeSpecificPart,
                    TAG
                )
            } else when (action) {
                // Only these four actions are forwarded; any other action falls through and
                // nothing is sent.
                Intent.ACTION_PACKAGE_ADDED,
                Intent.ACTION_PACKAGE_REMOVED,
                Intent.ACTION_PACKAGE_CHANGED,
                Intent.ACTION_PACKAGE_REPLACED -> {
                    val bundle = Bundle()
                    bundle.putString(PACKAGE_CHANGE_ACTION, action)
                    bundle.putString(PACKAGE_CHANGE_PACKAGE_NAME, schemeSpecificPart)
                    // isUpdated comes from EXTRA_REPLACING and defaults to false when the extra is
                    // absent.
                    bundle.putBoolean(
                        PACKAGE_CHANGE_IS_UPDATED,
                        intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                    )
                    LogUtils.d(
                        TAG,
                        "notifyPackageChanged,action:$action,packageName:$schemeSpecificPart"
                    )
                    // The provider call is made off the caller's thread, and failures there are
                    // logged only.
                    LauncherModel.runOnWorkerThread {
                        runCatching {
                            LauncherApplication.getAppContext().contentResolver.call(
                                ASSISTANT_SCREEN_CONFIG_CHANGE_PROVIDER_AUTHORITY,
                                METHOD_NOTIFY_PACKAGE_CHANGE,
                                null,
                                bundle
                            )
                        }.onFailure { e ->
                            CallerLogUtils.logException(
                                "runOnWorkerThread exception:e=",
                                TAG,
                                e
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * immediately=true binds on the caller's thread; false queues the bind at the front of the
     * worker queue.
     */
    @JvmStatic
    fun startKeepAlive(immediately: Boolean) {
        if (OverlayUtils.selectedGoogleAssistantScreen() or !FeatureOption.sIsSupportOplusAssistantKeepAlive) {
            LogUtils.d(
                TAG,
                "google overlay or not support keepAlive oplus overlay version,return"
            )
            return
        }
        mLastStartTime = System.currentTimeMillis()
        LogUtils.i(TAG, "readyToStartKeepAlive")
        // Cancels a delayed stop, so a stop followed by a start within the 1000 ms delay leaves
        // the existing binding in place.
        LauncherModel.removeCallback(mUnbindCallBack)
        if (mKeepAliveConnected) {
            LogUtils.i(TAG, "startKeepAlive mKeepAliveConnected is true,return")
        } else if (immediately) {
            bindKeepAliveService()
        } else {
            LauncherModel.runOnWorkerThreadAtFrontOfQueue { bindKeepAliveService() }
        }
    }

    /**
     * Proceeds only when there is no overlay client or the assistant screen is not showing.
     * Example: start at t=0 and stop at t=150 is ignored; a stop at t=300 unbinds at about t=1300
     * unless startKeepAlive runs first.
     */
    @JvmStatic
    fun stopKeepAlive(activity: Activity?) {
        if (OverlayUtils.selectedGoogleAssistantScreen() or !FeatureOption.sIsSupportOplusAssistantKeepAlive) {
            LogUtils.d(
                TAG,
                "google overlay or not support keepAlive oplus overlay version,return"
            )
        } else if (activity == null) {
            LogUtils.i(TAG, "activity is null , stopKeepAlive return")
        } else if (OverlayService.getInstance(activity).getClient() == null || !OverlayService.getInstance(
                activity
            ).getClient().mAssistScreenShowing
        ) {
            // Ignore a stop request that comes right after a start
            if (System.currentTimeMillis() - mLastStartTime < STOP_KEEPALIVE_CHECKTIME) {
                return
            }
            // Replaces the activity stored at bind time, so the unbind is made from this activity.
            mActivity = WeakReference<Activity>(activity)
            LogUtils.d(TAG, "readyToStopKeepAlive")
            // Removing before posting keeps at most one delayed unbind pending, timed from the
            // latest stop.
            LauncherModel.removeCallback(mUnbindCallBack)
            LauncherModel.runOnWorkerThreadDelayed(
                mUnbindCallBack,
                STOP_KEEPALIVE_DELAYTIME
            )
        }
    }

    /**
     * Unlike stopKeepAlive, this skips the feature and screen-showing checks. It drops any pending
     * delayed unbind and runs the unbind next on the worker queue.
     */
    @JvmStatic
    fun stopKeepAliveImmediately(activity: Activity?) {
        LogUtils.d(TAG, "stopKeepAliveImmediately")
        LauncherModel.removeCallback(mUnbindCallBack)
        LauncherModel.runOnWorkerThreadAtFrontOfQueue(mUnbindCallBack)
    }

    override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onKeepAliveServiceConnected")
        }
        mKeepAliveConnected = true
    }

    /**
     * Reconnects through startKeepAlive(false), so its feature checks still apply and the bind is
     * queued on the worker thread.
     */
    override fun onServiceDisconnected(arg0: ComponentName?) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "onKeepAliveServiceDisconnected try reConnect")
        }
        mKeepAliveConnected = false
        startKeepAlive(false)
    }
}
