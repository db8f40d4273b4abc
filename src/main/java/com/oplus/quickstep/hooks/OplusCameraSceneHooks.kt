/*
 * Forwards quickstep gesture-end, recents-animation and task-launch events to
 * OplusCameraLaunchUtil, which calls previewPause, preClose or previewResume for camera packages.
 * All state lives in one AtomicBoolean, recentsAnimFromCameraSession. It is set when a recents
 * animation or recents activity starts from a camera task, and cleared by
 * clearRecentsCameraPreviewSession. The three recents finish and cancel handlers each take and
 * clear it, and resume only if it was set. So a start notifier must run before them for any resume
 * to happen.
 */
package com.oplus.quickstep.hooks

import android.os.Trace
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.launcher.UiConfig
import com.android.quickstep.GestureState
import com.android.quickstep.TopTaskTracker
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.utils.OplusCameraLaunchUtil
import java.util.Optional
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Quickstep 中与相机预览 (手势结束 / Recents 动画结束或取消) 相关的钩子.
 */
object OplusCameraSceneHooks {

    private const val TAG = "OplusCameraSceneHooks"

    /**
     * The recents handlers get no package of their own, so they always resume this fixed package,
     * while the gesture-end path resumes the package it is handed.
     */
    private const val CAMERA_PACKAGE_NAME = "com.oplus.camera"

    // 当前 Recents 动画是否从相机界面发起
    private val recentsAnimFromCameraSession = AtomicBoolean(false)

    /**
     * Resets the session flag so a later recents finish or cancel cannot resume from a session
     * started earlier.
     */
    @JvmStatic
    fun clearRecentsCameraPreviewSession() {
        LogUtils.d(TAG, "clearRecentsCameraPreviewSession when launcher stop")
        recentsAnimFromCameraSession.set(false)
    }

    @JvmStatic
    fun handleNormalGestureEndForCamera(
        endTarget: GestureState.GestureEndTarget,
        packageOptional: Optional<String>,
        nextPackageName: String?,
    ) {
        // Runs when isRLMDevice and isCameraPreopencloseEnabled are both true, or when
        // isSupportCameraPreview is true; an empty packageOptional also does nothing.
        if ((FeatureOption.isRLMDevice &&
                AppFeatureUtils.isCameraPreopencloseEnabled()) ||
            AppFeatureUtils.isSupportCameraPreview()
        ) {
            packageOptional.ifPresent { packageName: String ->
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG,
                        "handleNormalGestureEndForCamera: packageName:${packageName}, nextPackageName:${nextPackageName} endTarget:$endTarget",
                    )
                }
                // Branches are tried in order. LAST_TASK resumes packageName without checking that
                // it is the camera. NEW_TASK resumes only when the next app is the camera. Any
                // other case, including NEW_TASK to a non-camera app, pre-closes and pauses if the
                // app being left is the camera. Example: swiping from the camera to HOME takes the
                // last branch.
                if (endTarget == GestureState.GestureEndTarget.LAST_TASK) {
                    OplusCameraLaunchUtil.previewResume(packageName)
                } else if (endTarget == GestureState.GestureEndTarget.NEW_TASK &&
                    OplusCameraLaunchUtil.isCameraPackage(nextPackageName)
                ) {
                    OplusCameraLaunchUtil.previewResume(nextPackageName)
                } else if (OplusCameraLaunchUtil.isCameraPackage(packageName)) {
                    // preClose runs before previewPause, and both receive the end target.
                    OplusCameraLaunchUtil.preClose(endTarget, packageName)
                    OplusCameraLaunchUtil.previewPause(endTarget, packageName)
                }
            }
        }
    }

    @JvmStatic
    fun handleRecentsAnimationFinishedWithoutCallback() {
        if (!AppFeatureUtils.isSupportCameraPreview()) {
            return
        }

        // getAndSet reads and clears in one step, so only the first recents handler to run after a
        // camera-started animation can resume; later ones see false.
        if (!recentsAnimFromCameraSession.getAndSet(false)) {
            if (LogUtils.isLoggableDebug()) LogUtils.d(
                TAG,
                "not in recentsAnimFromCameraSession: skip resume"
            )
            return
        }

        // There is no toHome check on this path; it resumes whenever the preview reports paused.
        if (!OplusCameraLaunchUtil.isCameraPreviewPaused()) return
        OplusCameraLaunchUtil.previewResume(CAMERA_PACKAGE_NAME)
    }

    @JvmStatic
    fun handleRecentsNotifyAnimationCanceled(toHome: Boolean) {
        if (!AppFeatureUtils.isSupportCameraPreview()) {
            return
        }
        if (!recentsAnimFromCameraSession.getAndSet(false)) {
            if (LogUtils.isLoggableDebug()) LogUtils.d(
                TAG,
                "not in recentsAnimFromCameraSession: skip resume"
            )
            return
        }

        // The flag is already cleared here, so going home ends the session without a resume.
        if (toHome) {
            if (LogUtils.isLoggableDebug()) LogUtils.d(
                TAG,
                "handleRecentsNotifyAnimationCanceled: skip resume, toHome=true"
            )
            return
        }
        if (!OplusCameraLaunchUtil.isCameraPreviewPaused()) return
        OplusCameraLaunchUtil.previewResume(CAMERA_PACKAGE_NAME)
    }

    @JvmStatic
    fun handleRecentsNotifyAnimationFinished(toHome: Boolean) {
        if (!AppFeatureUtils.isSupportCameraPreview()) {
            return
        }
        if (!recentsAnimFromCameraSession.getAndSet(false)) {
            if (LogUtils.isLoggableDebug()) LogUtils.d(
                TAG,
                "not in recentsAnimFromCameraSession: skip resume"
            )
            return
        }

        if (toHome) {
            if (LogUtils.isLoggableDebug()) LogUtils.d(
                TAG,
                "handleRecentsNotifyAnimationFinished: skip resume, toHome=true"
            )
            return
        }
        if (!OplusCameraLaunchUtil.isCameraPreviewPaused()) return

        OplusCameraLaunchUtil.previewResume(CAMERA_PACKAGE_NAME)
    }

    /**
     * Extra gate for the two pause paths that run before a gesture ends.
     */
    private fun isCameraPreviewOtherActivityInputConsumerSupported(): Boolean {
        return UiConfig.isCruiserL5() || AppFeatureUtils.isSupportRecentOptimization()
    }

    @JvmStatic
    fun notifyRecentsAnimationStartedFromRunningTask(
        runningTask: TopTaskTracker.CachedTaskInfo?
    ) {
        if (!AppFeatureUtils.isSupportCameraPreview()) {
            // Forcing false keeps a stale true from being consumed by a later finish or cancel.
            recentsAnimFromCameraSession.set(false)
            return
        }
        // Each step is null-safe, so a missing task or activity gives a null pkg.
        val pkg = runningTask?.getTopTask()?.topActivity?.getPackageName()
        val fromCamera = OplusCameraLaunchUtil.isCameraPackage(pkg)
        // Overwrites any earlier value, unlike onBeforeStartRecentsActivityForCameraPreview, which
        // only ever sets true.
        recentsAnimFromCameraSession.set(fromCamera)
        if (LogUtils.isLoggableDebug()) LogUtils.d(
            TAG,
            "notifyRecentsAnimationStartedFromRunningTask pkg=$pkg fromCamera=$fromCamera"
        )
    }

    @JvmStatic
    fun onBeforeStartRecentsActivityForCameraPreview() {
        if (!AppFeatureUtils.isSupportCameraPreview()) return
        val rt = ActivityManagerWrapper.getInstance().getRunningTask()
        val topPkg = rt?.topActivity?.getPackageName()
        // Begin and end back to back leave a zero-length trace section that records the top
        // package.
        Trace.traceBegin(
            Trace.TRACE_TAG_VIEW,
            "OplusCameraSceneHooks#beforeStartRecents pkg=$topPkg"
        )
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        // A non-camera top task leaves any earlier value in place.
        if (OplusCameraLaunchUtil.isCameraPackage(topPkg)) {
            recentsAnimFromCameraSession.set(true)
        }
    }

    @JvmStatic
    fun onCreateOtherActivityInputConsumerForCameraPreview(gestureState: OplusGestureState) {
        if (!AppFeatureUtils.isSupportCameraPreview()) return
        if (!isCameraPreviewOtherActivityInputConsumerSupported()) return

        val runningTask = gestureState.getRunningTask()
        val cachedTaskInfo = runningTask?.getTopTask()
        // Falls back to the base activity's package when there is no top activity.
        val packageName =
            cachedTaskInfo?.topActivity?.getPackageName() ?: cachedTaskInfo?.baseActivity?.getPackageName()
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "topPkg:$packageName")
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        // Passes a null end target and any package, camera or not, with no isCameraPackage check.
        OplusCameraLaunchUtil.previewPause(null, packageName)
    }

    @JvmStatic
    fun onDockLaunchTask(packageName: String?) {
        // Resumes without the feature check or the session flag.
        OplusCameraLaunchUtil.previewResume(packageName)
    }

    @JvmStatic
    fun onRecentsGesturePassedMinimumMoveSlopForCameraPreview(packageName: String?) {
        if (!AppFeatureUtils.isSupportCameraPreview()) return

        if (!isCameraPreviewOtherActivityInputConsumerSupported()) return

        // Unlike the input-consumer hook, this one pauses only for a camera package.
        if (!OplusCameraLaunchUtil.isCameraPackage(packageName)) return

        if (LogUtils.isLoggableDebug()) LogUtils.d(
            TAG,
            "onRecentsGesturePassedMinimumMoveSlopForCameraPreview pkg=$packageName"
        )
        OplusCameraLaunchUtil.previewPause(null, packageName)
    }

    @JvmStatic
    fun onTaskViewLaunchFromRecentsPreviewIfCamera(packageName: String?) {
        // Same unconditional resume as onDockLaunchTask.
        OplusCameraLaunchUtil.previewResume(packageName)
    }
}
