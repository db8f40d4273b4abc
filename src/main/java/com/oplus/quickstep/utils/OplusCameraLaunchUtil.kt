/*
 * Tells the camera app when a launcher gesture leaves, flushes or returns to its preview, and
 * sends pre-close and pre-open commands to the camera manager. The first notification goes out as
 * a content provider call named for the action, and that call also returns a Bundle holding a
 * binder, its descriptor and per-action transaction codes. Later notifications reuse the cached
 * binder and send one-way transactions using codes read from that Bundle. The isPauseCameraPreview
 * flag lets pause and flush act once and makes resume act only after one of them. Public entry
 * points read the uptime on the caller's thread and then post the work to executors.
 */
package com.oplus.quickstep.utils

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.hardware.camera2.IOplusCameraManager
import android.hardware.camera2.OplusCameraManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import android.os.SystemClock
import android.os.Trace
import android.text.TextUtils
import com.android.common.LauncherApplication
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.quickstep.GestureState
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.memory.KillAppWrapper
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.function.Consumer

object OplusCameraLaunchUtil {
    private const val TAG = "OplusCameraLaunchUtil"

    private const val CAMERA_PACKAGE_NAME = "com.oplus.camera"
    private const val CAMERA_CALL_METHOD_PAUSE_PREVIEW = "notifyPausePreview"
    private const val CAMERA_CALL_METHOD_RESUME_PREVIEW = "notifyResumePreview"
    private const val CAMERA_CALL_METHOD_FLUSH = "notifyFlush"
    private const val CAMERA_CALL_METHOD_LAUNCH_RECENTS = "notifyLaunchingByRecentApps"
    private const val CAMERA_PROVIDER_URI = "com.oplus.camera.entry"

    private const val CAMERA_CALL_ARG = "bindBinder"
    private const val KEY_CAMERA_BINDER_TO_LAUNCH = "key_camera_binder_to_launch"
    private const val KEY_CAMERA_BINDER_PAUSE_PREVIEW = "key_camera_binder_pause_preview"
    private const val KEY_CAMERA_BINDER_RESUME_PREVIEW = "key_camera_binder_resume_preview"
    private const val KEY_CAMERA_BINDER_TRANSACTION = "key_camera_binder_transaction"
    private const val KEY_CAMERA_BINDER_FLUSH = "key_camera_binder_flush"
    private const val KEY_CAMERA_BINDER_DESCRIPTOR = "key_camera_binder_descriptor"
    private const val KEY_TIMESTAMP = "key_timestamp"

    /**
     * Written only by getCameraBinder, from the provider's reply, and used as the interface token
     * of every later transaction.
     */
    private var mCameraBinderDescriptor: String? = null
    /**
     * Null means the next notification must go through the provider call again; it is set from the
     * reply and cleared by mDeathRecipient.
     */
    private var mCameraBinder: IBinder? = null
    /**
     * The last provider reply, kept so later notifications can read their transaction codes from
     * it; it is not cleared when the binder dies.
     */
    private var mBundle: Bundle? = null
    /**
     * Clearing only the binder sends the next pause, flush, resume or launch notification back
     * through getCameraBinder.
     */
    private val mDeathRecipient: IBinder.DeathRecipient = IBinder.DeathRecipient {
        LogUtils.d(TAG, "camera binder maybe died, so we should clear now")
        mCameraBinder = null
    }
    /**
     * Pause and flush share this flag, so a flush after a pause, or a second pause, is skipped
     * until a resume clears it.
     */
    private val isPauseCameraPreview = AtomicBoolean(false)

    private const val CAMERA_PAUSE_RESUME_INTERVAL = 5000L
    private val mLastPauseTime = AtomicLong(0)

    //for preclose
    private const val CAMERA_PARAM_GESTURE_PRE_CLOSE = 5
    /**
     * The icon pre-open value goes through the same CMD_PRE_CLOSE command as the gesture values;
     * startActivityFromRecents sends it.
     */
    private const val CAMERA_PARAM_ICON_PRE_OPEN = 6
    private const val CAMERA_PARAM_GESTURE_TOUCH = 7
    private const val CAMERA_PARAM_GESTURE_RESUME = 8

    /**
     * These constants only label the trace and log in notifyCameraWithCode; the code actually
     * transacted is read from mBundle.
     */
    private const val CODE_CAMERA_BINDER_PAUSE_PREVIEW = 3
    private const val CODE_CAMERA_BINDER_RESUME_PREVIEW = 4
    private const val CODE_CAMERA_BINDER_FLUSH = 5
    private const val CODE_CAMERA_BINDER_TO_LAUNCH = 2
    /**
     * Bundle.getInt returns 0 for a missing key, so a reply without the needed key makes
     * notifyCameraWithCode return before building a Parcel.
     */
    private const val CODE_INVALID = 0

    @JvmStatic
    @Synchronized
    private fun getCameraBinder(callMethod: String, scheduleUptimeMillis: Long) {
        val extras = Bundle()
        extras.putLong("key_timestamp", scheduleUptimeMillis)

        LauncherApplication.getAppContext().contentResolver?.acquireUnstableContentProviderClient(
            CAMERA_PROVIDER_URI
        )?.let { client ->
            runCatching {
                // Each successful call replaces the cached reply, binder and descriptor together.
                // If the call throws, these fields keep their earlier values.
                mBundle = client.call(callMethod, CAMERA_CALL_ARG, extras)
                mCameraBinder = mBundle?.getBinder(KEY_CAMERA_BINDER_TO_LAUNCH)
                mCameraBinderDescriptor = mBundle?.getString(KEY_CAMERA_BINDER_DESCRIPTOR)
                linkToDeath()
            }.also {
                // The also block runs on success and on failure alike, so the client is always
                // closed before any failure is logged.
                LogUtils.d(
                    TAG,
                    "callProvider, method=$callMethod, $KEY_TIMESTAMP=$scheduleUptimeMillis, close connection"
                )
                // The connection is only needed for this one call; the binder taken from the reply
                // stays usable after close.
                client.close()
            }.onFailure { exception ->
                LogUtils.e(TAG, "callProvider, method=$callMethod, exception = $exception")
            }
        }
    }

    @JvmStatic
    private fun linkToDeath() {
        // If linking fails, the failure is only logged and the cached binder is kept.
        runCatching {
            mCameraBinder?.linkToDeath(mDeathRecipient, 0)
        }.onFailure {
            LogUtils.e(TAG, "Failed to link camera death recipient")
        }
    }

    @JvmStatic
    fun isCameraPackage(packageName: String?): Boolean {
        return TextUtils.equals(CAMERA_PACKAGE_NAME, packageName)
    }


    @JvmStatic
    private fun notifyCameraWithCode(code: Int, scheduleUptimeMillis: Long) {
        if (code == CODE_INVALID) {
            LogUtils.i(TAG, "notify camera code is invalid, return.")
            return
        }
        val data = Parcel.obtain()
        try {
            val codeInfo = when (code) {
                CODE_CAMERA_BINDER_TO_LAUNCH -> "$KEY_CAMERA_BINDER_TO_LAUNCH"
                CODE_CAMERA_BINDER_PAUSE_PREVIEW -> "$KEY_CAMERA_BINDER_PAUSE_PREVIEW"
                CODE_CAMERA_BINDER_RESUME_PREVIEW -> "$KEY_CAMERA_BINDER_RESUME_PREVIEW"
                CODE_CAMERA_BINDER_FLUSH -> "$KEY_CAMERA_BINDER_FLUSH"
                else -> {
                    "code is invalid"
                }
            }
            // The trace label combines the raw code and its key name; for example, code 3 appears
            // as "OplusCameraLaunchUtil#3 key_camera_binder_pause_preview".
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "OplusCameraLaunchUtil#$code $codeInfo")
            // The UX boost set here is reset in finally, so a RemoteException or any other exit
            // cannot leave it on.
            LauncherBooster.getCpu().setAsyncUx(1)
            data.writeInterfaceToken(mCameraBinderDescriptor ?: "")
            data.writeLong(scheduleUptimeMillis)
            LogUtils.i(TAG, "notify camera code=$code, $codeInfo, scheduleUptimeMillis=$scheduleUptimeMillis")
            mCameraBinder?.transact(code, data, null, IBinder.FLAG_ONEWAY)
        } catch (e: RemoteException) {
            LogUtils.e(TAG, "notify camera exception = $e", e)
        } finally {
            LauncherBooster.getCpu().setAsyncUx(0)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
            // Recycling in finally returns the Parcel to the pool on every path after obtain.
            data.recycle()
        }
    }

    @JvmStatic
    @Synchronized
    private fun notifyPauseCameraFlush(scheduleUptimeMillis: Long) {
        // An earlier pause or flush already stopped the preview, so nothing is sent until a resume
        // clears the flag.
        if (isPauseCameraPreview.get()) {
            return
        }
        if (mCameraBinder == null) {
            // With no cached binder, the provider call named notifyFlush both delivers the flush
            // and fetches the binder. The flag is set once the call returns.
            getCameraBinder(CAMERA_CALL_METHOD_FLUSH, scheduleUptimeMillis)
            isPauseCameraPreview.set(true)
        } else {
            // With a binder but no cached reply, nothing is sent and the flag stays clear.
            mBundle?.let { bundle ->
                notifyCameraWithCode(bundle.getInt(KEY_CAMERA_BINDER_FLUSH), scheduleUptimeMillis)
                isPauseCameraPreview.set(true)
            }
        }
    }

    @JvmStatic
    @Synchronized
    private fun notifyPauseCameraPreview(scheduleUptimeMillis: Long) {
        // A second pause without a resume in between is dropped.
        if (isPauseCameraPreview.get()) {
            return
        }
        if (mCameraBinder == null) {
            // The first pause reaches the camera through the provider call itself; later pauses
            // use the binder it returned.
            getCameraBinder(CAMERA_CALL_METHOD_PAUSE_PREVIEW, scheduleUptimeMillis)
            isPauseCameraPreview.set(true)
        } else {
            mBundle?.let { bundle ->
                notifyCameraWithCode(
                    bundle.getInt(KEY_CAMERA_BINDER_PAUSE_PREVIEW),
                    scheduleUptimeMillis
                )
                isPauseCameraPreview.set(true)
            }
        }
    }

    @JvmStatic
    @Synchronized
    private fun notifyResumeCameraPreview(scheduleUptimeMillis: Long) {
        // Resume only pairs with an earlier pause or flush, so repeated resumes send nothing.
        if (!isPauseCameraPreview.get()) {
            LogUtils.i(TAG, "notifyResumeCameraPreview: no pause ignore it.")
            return
        }
        if (mCameraBinder == null) {
            // The flag is cleared once the provider call returns, so the next pause or flush is
            // sent again.
            getCameraBinder(CAMERA_CALL_METHOD_RESUME_PREVIEW, scheduleUptimeMillis)
            isPauseCameraPreview.set(false)
        } else {
            mBundle?.let { bundle ->
                notifyCameraWithCode(
                    bundle.getInt(KEY_CAMERA_BINDER_RESUME_PREVIEW),
                    scheduleUptimeMillis
                )
                isPauseCameraPreview.set(false)
            }
        }
    }

    @JvmStatic
    fun isCameraPreviewPaused(): Boolean {
        return isPauseCameraPreview.get()
    }

    /**
     * Sends the pre-close camera command that matches the gesture end target.
     * @param endTarget the param from  gestureEndTarget
     * @param pkg the current top application
     */
    @JvmStatic
    fun preClose(endTarget: GestureState.GestureEndTarget?, pkg: String?) {
        // The three endTarget checks exclude each other. A null target sends the touch value, HOME
        // or RECENTS sends pre-close, LAST_TASK sends resume, and any other target sends nothing.
        if (!isCameraPackage(pkg)) return
        if (FeatureOption.isRLMDevice && AppFeatureUtils.isCameraPreopencloseEnabled()) {
            if (endTarget == null) {
                OplusExecutors.PRECLOSE_EXECUTOR.execute {
                    LogUtils.d(TAG, "preStopCamera begin")
                    preCloseCamera(CAMERA_PARAM_GESTURE_TOUCH)
                }
            }
            if (endTarget == GestureState.GestureEndTarget.HOME || endTarget == GestureState.GestureEndTarget.RECENTS) {
                OplusExecutors.PRECLOSE_EXECUTOR.execute {
                    LogUtils.d(TAG, "preCloseCamera begin")
                    preCloseCamera(CAMERA_PARAM_GESTURE_PRE_CLOSE)
                }
            }
            if (endTarget == GestureState.GestureEndTarget.LAST_TASK) {
                OplusExecutors.PRECLOSE_EXECUTOR.execute {
                    LogUtils.d(TAG, "preStopCameraEnd begin")
                    preCloseCamera(CAMERA_PARAM_GESTURE_RESUME)
                }
            }
        }
    }

    @JvmStatic
    private fun preCloseCamera(param: Int) {
        sendOplusExtCamCmd("CMD_PRE_CLOSE", param)
    }

    @JvmStatic
    fun preOpen(intent: Intent) {
        // A null component leaves packageName null, which fails the camera check and returns
        // early.
        val packageName = intent.component?.packageName
        if (!isCameraPackage(packageName)) return

        KillAppWrapper.checkExecutePreOpenCamera(LauncherApplication.getAppContext(), intent)
        KillAppWrapper.clearCacheForCamera(LauncherApplication.getAppContext(), packageName)
    }

    /**
     * notify camera to flush the preview
     * the notify camera should in background
     * @param endTarget the param from  gestureEndTarget
     * @param pkg the current top application
     */
    @JvmStatic
    fun previewFlush(endTarget: GestureState.GestureEndTarget?, pkg: String?) {
        if (AppFeatureUtils.isSupportCameraPreview() && isCameraPackage(pkg)) {
            // returning to the camera task keeps the preview running
            if (GestureState.GestureEndTarget.LAST_TASK != endTarget) {
                // The time is read before posting, so the camera receives the moment the gesture
                // ended rather than the moment the executor runs the task.
                val scheduleUptimeMillis: Long = SystemClock.uptimeMillis()
                val runnable = Runnable {
                    notifyPauseCameraFlush(scheduleUptimeMillis)
                }
                OplusExecutors.UX_TASK_EXECUTOR.execute(runnable)
            }
        }
    }

    /**
     * notify camera to pause the preview
     * the notify camera should in background
     * @param endTarget the param from  gestureEndTarget
     * @param pkg the current top application
     */
    @JvmStatic
    fun previewPause(endTarget: GestureState.GestureEndTarget?, pkg: String?) {
        if (AppFeatureUtils.isSupportCameraPreview() && isCameraPackage(pkg)) {
            // returning to the camera task keeps the preview running
            if (GestureState.GestureEndTarget.LAST_TASK != endTarget) {
                val scheduleUptimeMillis: Long = SystemClock.uptimeMillis()
                val runnable = Runnable {
                    notifyPauseCameraPreview(scheduleUptimeMillis)
                }
                OplusExecutors.UX_TASK_EXECUTOR.execute(runnable)
            }
        }
    }

    /**
     * notify camera to resume the preview
     * the notify camera should in background
     * @param pkg the current top application
     */
    @JvmStatic
    fun previewResume(pkg: String?) {
        // The package check comes first, so a non-camera package never reads the feature flag.
        if (!isCameraPackage(pkg)) {
            return
        }
        if (AppFeatureUtils.isSupportCameraPreview()) {
            val scheduleUptimeMillis: Long = SystemClock.uptimeMillis()
            val runnable = Runnable {
                notifyResumeCameraPreview(scheduleUptimeMillis)
            }
            OplusExecutors.UX_TASK_EXECUTOR.execute(runnable)
        }
    }

    /**
     * Sends an extended command with a single parameter to the camera manager.
     */
    @JvmStatic
    private fun sendOplusExtCamCmd(cmd: String, param: Int) {
        try {
            // The command takes an int array; here it always holds exactly one value.
            val data = intArrayOf(param)
            OplusCameraManager.getInstance().sendOplusExtCamCmd(
                LauncherApplication.getAppContext(), IOplusCameraManager.Cmd.valueOf(cmd), data
            )
        } catch (e: RemoteException) {
            LogUtils.e(TAG, "sendOplusExtCamCmd error", e)
        }
    }

    /**
     * Notifies the camera and starts its task from recents in the background.
     * @return false if pkg is not the camera package
     */
    @JvmStatic
    fun startActivityFromRecents(
        ctx: Context?,
        pkg: String?,
        taskKey: Task.TaskKey,
        options: ActivityOptions,
        judgeSplitScreenTaskInFolded: Boolean,
        resultCallback: Consumer<Boolean>,
        resultCallbackHandler: Handler?
    ): Boolean {

        // Returning false tells the caller to start the task itself; on true, the start happens in
        // the posted runnable.
        if (!isCameraPackage(pkg)) {
            return false
        }

        val scheduleUptimeMillis = SystemClock.uptimeMillis()
        val runnable = Runnable {
            // The launch notification uses the code under KEY_CAMERA_BINDER_TRANSACTION, and the
            // provider path calls notifyLaunchingByRecentApps. This block does not change the
            // pause flag.
            if (mCameraBinder == null) {
                getCameraBinder(CAMERA_CALL_METHOD_LAUNCH_RECENTS, scheduleUptimeMillis)
            } else {
                mBundle?.let { bundle ->
                    notifyCameraWithCode(
                        bundle.getInt(KEY_CAMERA_BINDER_TRANSACTION), scheduleUptimeMillis
                    )
                }
            }
            // Pre-open goes to its own executor, so it is not ordered with the notification above
            // or the activity start below.
            if (FeatureOption.isRLMDevice && AppFeatureUtils.isCameraPreopencloseEnabled()) {
                OplusExecutors.PRECLOSE_EXECUTOR.execute {
                    LogUtils.i(TAG, "preOpenCamera code CAMERA_PARAM_ICON_PRE_OPEN")
                    preCloseCamera(CAMERA_PARAM_ICON_PRE_OPEN)
                }
            }

            val runStartActivityFromRecents = Runnable {
                LogUtils.d(TAG, "startActivityFromRecents: run callback delay.")
                ActivityManagerWrapper.getInstance().startActivityFromRecentsAsyncByClick(
                    taskKey, options, judgeSplitScreenTaskInFolded, resultCallback,
                    resultCallbackHandler
                )
            }

            // When delayStartActivityIfNeed returns true, it owns runStartActivityFromRecents and
            // runs it later. On false, the task starts here at once with the same arguments.
            if (!OplusAnimManager.getAnimController().delayStartActivityIfNeed(
                    ctx, null, null, runStartActivityFromRecents
                )
            ) {
                ActivityManagerWrapper.getInstance().startActivityFromRecentsAsyncByClick(
                    taskKey, options, judgeSplitScreenTaskInFolded, resultCallback,
                    resultCallbackHandler
                )
            }
        }
        OplusExecutors.UX_TASK_EXECUTOR.execute(runnable)
        // True is returned as soon as the work is posted; the launch result reaches the caller
        // only through resultCallback on resultCallbackHandler.
        return true
    }
}
