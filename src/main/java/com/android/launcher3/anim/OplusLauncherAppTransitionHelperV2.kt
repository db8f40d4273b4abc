/*
 * Runs a pre-start app launch: on an icon tap it asks the system to pre-start the activity with a
 * thumbnail surface, and on success it shows that surface, raises the refresh rate and runs the
 * launcher's window animator. startIconSurfaceAnim calls checkCapBitmapFileExists, which passes a
 * CustomIOplusPreStartCallback binder to RemoteAnimationUtil.preStartActivity, and that callback's
 * preStartResult sends its work to the main thread. When the real remote targets arrive,
 * updateAppLaunchWindowAnim joins the running pre-start animation, shows the window at once if
 * that animation has ended, or falls back to the normal launch animation.
 * mPreAppStartAnim3IsRunning is the shared flag. Each refresh rate request is paired with a
 * timeout that releases it.
 */
package com.android.launcher3.anim

import android.animation.Animator
import android.app.IOplusPreStartCallback
import android.app.OplusActivityManager
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Trace
import android.view.View
import com.android.common.config.AnimDebugLogger
import com.android.common.config.DebugLog2
import com.android.common.config.ErrorLogger2
import com.android.common.util.AppLaunchRespondTracker
import com.android.common.util.LauncherAnimConfig
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherAnimationRunner
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.window.RefreshRateTracker
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.systemui.shared.system.RemoteAnimationUtil
import java.lang.ref.WeakReference

class OplusLauncherAppTransitionHelperV2(
    launcher: BaseQuickstepLauncher,
    deviceProfile: DeviceProfile
) : OplusLauncherAppTransitionHelper(launcher, deviceProfile) {

    /**
     * Built on the launcher's main looper, so mRequestRateTimeOut always runs on the main thread.
     */
    private val mHandler: Handler = Handler(launcher.getMainLooper())
    /**
     * Set through setAppLaunchAnimatorSet and set back to null by the pre-start animator's end
     * listener.
     */
    var mAnimatorSet: MultiAnimatorSet? = null
    private var isDebug = false

    /**
     * Volatile, so a write on one thread is seen by isPreStartAnimRunning on any other thread. It
     * is set true in the pre-start animator's start listener and cleared on its end, on a new
     * startIconSurfaceAnim, or when updateAppLaunchWindowAnim takes over.
     */
    @Volatile
    var mPreAppStartAnim3IsRunning: Boolean = false
    /**
     * Passed to RemoteAnimationUtil.preStartActivity for every pre-start request.
     */
    private val mOplusActivityManager = OplusActivityManager()
    /**
     * Posted only by requestRateForPreStart(true). Its own call passes false, which releases the
     * rate and posts nothing, so one start leads to at most one timed release.
     */
    private val mRequestRateTimeOut = Runnable {
        // Timed out: release the pre-start refresh rate request
        val success = requestRateForPreStart()
        RefreshRateTracker.updateSingleFrameMsWithRate(mLauncher, success)
    }

    override fun getAppLaunchAnimatorSet(): MultiAnimatorSet? {
        return mAnimatorSet
    }

    override fun isPreStartAnimRunning(): Boolean {
        return mPreAppStartAnim3IsRunning
    }

    /**
     * With isStart true this asks for the raised rate under REQUSET_RATE_SENCE and rearms the
     * timeout. With false it releases the rate. A pending timeout is removed before the new post,
     * so the release moves to 1500 ms after the latest start: starts at 0 and 1000 ms give one
     * release at 2500 ms. It returns the booster's success flag, which callers pass to
     * RefreshRateTracker.
     */
    fun requestRateForPreStart(isStart: Boolean = false): Boolean {
        val updateRate120Success = LauncherBooster.getCpu().requestRefreshRateByInvoke(isStart, REQUSET_RATE_SENCE)
        DebugLog2.logFlag("requestRateForPreStart isStart: ", TAG, isStart)
        if (isStart) {
            if (mHandler.hasCallbacks(mRequestRateTimeOut)) {
                mHandler.removeCallbacks(mRequestRateTimeOut)
            }
            mHandler.postDelayed(mRequestRateTimeOut, REQUEST_RATE_TIMEOUT)
        }
        return updateRate120Success
    }

    override fun setAppLaunchAnimatorSet(animatorSet: MultiAnimatorSet) {
        mAnimatorSet = animatorSet
    }

    /**
     * Makes the app windows visible at once with no animation, for when the pre-start animation
     * has finished before the targets arrive.
     */
    override fun showAppWindowDirectly(
        appTargets: Array<RemoteAnimationTargetCompat>,
        wallpaperTargets: Array<RemoteAnimationTargetCompat>,
        nonAppTargets: Array<RemoteAnimationTargetCompat>,
        multiAnimatorSet: MultiAnimatorSet
    ) {
        LogUtils.i(TAG, "startAppLaunchWindowAnimV2 showAppWindowDirectly")
        val transactionApplier = SurfaceTransactionApplier(mLauncher.dragLayer)

        val targets = RemoteAnimationTargets(appTargets, wallpaperTargets, nonAppTargets, 0)
        // Lets the applier hold back the release() at the end until the scheduled transaction has
        // been applied.
        targets.addReleaseCheck(transactionApplier)

        val transaction: SurfaceTransaction = CreateTransactionHelper().createSurfaceTransaction()
        for (targetCompat in appTargets) {
            // Only targets whose task activity type is 1 are shown, and both their window leash
            // and task leash become opaque. Other targets are left untouched.
            if (targetCompat.taskInfo.activityType == 1) {
                transaction.forSurface(targetCompat.leash)?.setAlpha(1.0f)?.setShow()
                transaction.forSurface(targetCompat.taskLeash)?.setAlpha(1.0f)?.setShow()
            }
        }
        // The thumbnail surface is removed in the same transaction, so it goes away in the same
        // frame that the real window appears.
        ThumbSurfaceControlUtils.removeThumbSurfaceIfNeeded(null, transaction, true)
        transactionApplier.scheduleApply(transaction)
        targets.release()
    }

    override fun startIconSurfaceAnim(intent: Intent, multiAnimatorSet: MultiAnimatorSet, view: View?, runner: Runnable) {
        // Cleared first, so a stale true from an earlier launch cannot make
        // updateAppLaunchWindowAnim join a pre-start that never began.
        mPreAppStartAnim3IsRunning = false
        if (LauncherAnimConfig.isDisableIconAnim()) {
            LogUtils.d(TAG, " startIconSurfaceAnim isDisableIconAnim")
            return
        }
        // The explicit component's package wins over Intent.package. If both are null, no
        // pre-start is attempted.
        val name = intent.component?.packageName ?: intent.`package`
        // User 0 is used when the view is null or its tag is not an ItemInfo with a user.
        var userId = 0
        (view?.tag as? ItemInfo)?.user?.let {
            userId = it.identifier
        }
        name?.let {
            checkCapBitmapFileExists(intent, it, userId, multiAnimatorSet, runner)
        }
    }

    override fun updateLightWindowAnimTargets(targets: Array<RemoteAnimationTargetCompat>) {
    }

    /**
     * Called when the real remote targets arrive. It joins them to a running pre-start animation
     * or, if there is none, starts the regular launch animation.
     */
    override fun updateAppLaunchWindowAnim(
        view: View?,
        targets: RemoteAnimationTargets,
        windowTargetBounds: Rect,
        appTargetsNotTranslucent: Boolean,
        multiAnimatorSet: MultiAnimatorSet,
        result: LauncherAnimationRunner.AnimationResult?,
        preLoadIconSurfaceRecordId: Int
    ) {
        val appTransitionAnim = mAppTransitionAnim
        if (mPreAppStartAnim3IsRunning && appTransitionAnim != null) {
            // The pre-start spring has already ended, so joining it would animate nothing. All
            // pre-start state is cleared and the window is shown directly.
            if (appTransitionAnim.isNotRunning()) {
                LogUtils.w(TAG, "updateAppLaunchWindowAnim: preStart spring already ended, show app window directly")
                mPreAppStartAnim3IsRunning = false
                OplusAnimManager.getAnimController().setPreStartAnimRunning(false)
                AnimSeqTimeStamp.resetLastPreStartAppTime()
                ThumbSurfaceControlUtils.removeReleaseThumbSurfaceRunnable()
                showAppWindowDirectly(targets.allApps, targets.wallpapers, targets.nonApps, multiAnimatorSet)
                return
            }
            LogUtils.d(TAG, "startAppLaunchWindowAnimV2 updateAppLaunchWindowAnim ")
            super.updateAppLaunchWindowAnim(
                view,
                targets,
                windowTargetBounds,
                appTargetsNotTranslucent,
                multiAnimatorSet,
                result,
                preLoadIconSurfaceRecordId
            )
            // The open-animation record takes over the real targets, their task ids and the break
            // parameter from the runner's result.
            mAppOpenAnimRecord?.targets = targets
            mAppOpenAnimRecord?.updateTaskIdsFromAppTargets()
            mAppOpenAnimRecord?.mBreakParam = result?.breakParam

            OplusAnimManager.getAnimController().setPreStartAnimRunning(false)
            mPreAppStartAnim3IsRunning = false
            mDeviceProfile = mLauncher.deviceProfile
            // Read once here, and the end listener uses this captured value, not the state at the
            // time the animation ends.
            val animState = OplusAnimManager.getAnimController().animState
            mLauncher.appTransitionManager.setIsAppCloseAsyncAniRunning(false)
            val transactionApplier = SurfaceTransactionApplier(mLauncher.dragLayer)
            targets.addReleaseCheck(transactionApplier)
            // Targets are handed to the merge helper only when no other animation state is active.
            if (animState == AnimationController.AnimationState.NONE) {
                OplusAnimManager.getAppOpenAnimMergeHelper().setAppOpenRemoteTargets(targets)
            }

            // On end, targets are released every time if interruption is unsupported. If it is
            // supported, they are released only when the captured state was OPEN and no gesture is
            // in progress.
            appTransitionAnim.addAnimatorListener(object : NullableAnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    val onceGestureProcessing = OplusAnimManager.getAnimController().isOnceGestureProcessing()
                    if (!OplusAnimManager.supportInterruption()) {
                        targets.release()
                    } else if (animState == AnimationController.AnimationState.OPEN && !onceGestureProcessing) {
                        targets.release()
                    }
                }
            })
        } else {
            LogUtils.d(TAG, "updateAppLaunchWindowAnim startAppLaunchWindowAnimV1")
            // No pre-start animation to join, so the regular window launch animation runs on these
            // targets.
            startAppLaunchWindowAnim(
                view,
                targets,
                windowTargetBounds,
                appTargetsNotTranslucent,
                0,
                multiAnimatorSet,
                result,
                preLoadIconSurfaceRecordId
            )
        }
    }

    /**
     * Despite its name, this method creates the thumbnail surface and sends the pre-start request.
     * The system answers later through the callback.
     */
    private fun checkCapBitmapFileExists(iIntent: Intent, packageName: String, userId: Int, windowAnimator: MultiAnimatorSet, preLoadIconSurfaceCompleteListenerHandler: Runnable) {
        try {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "drawCapBitmapToSurface")
            val thumbSurfaceControl = ThumbSurfaceControlUtils.createThumbSurface(mLauncher, mAppOpenAnimRecord)
            // Without a thumbnail surface, no pre-start request is sent.
            if (thumbSurfaceControl == null) {
                return
            }
            // The full device-profile size in pixels goes to the system, together with the display
            // id as a string and the package and user.
            val imageWidth = mLauncher.deviceProfile.config().widthPx
            val imageHeight = mLauncher.deviceProfile.config().heightPx
            val displayId = DisplayController.INSTANCE.get(mLauncher).info.displayId
            val iBundle = Bundle()
            iBundle.putInt("width", imageWidth)
            iBundle.putInt("height", imageHeight)
            iBundle.putString("displayId", displayId.toString())
            iBundle.putString("packageName", packageName)
            iBundle.putInt("userId", userId)
            // Weak references let the helper, animator set and runner be collected even while the
            // binder callback is still held elsewhere. preStartResult checks each one before use.
            val iOplusPreStartCallback = CustomIOplusPreStartCallback(
                WeakReference(this),
                WeakReference(windowAnimator),
                packageName,
                WeakReference(preLoadIconSurfaceCompleteListenerHandler)
            )
            // Set before the call so that result handling and ThumbSurfaceControlUtils see a
            // pre-start in progress.
            ThumbSurfaceControlUtils.isPreStartProcessing = true
            // The async UX mode is 1 only around the preStartActivity call and is set back to 0
            // right after it.
            LauncherBooster.getCpu().setAsyncUx(1)
            val iBinder = iOplusPreStartCallback.asBinder()
            RemoteAnimationUtil.preStartActivity(mOplusActivityManager, iIntent, iBundle, thumbSurfaceControl, iBinder)
            LauncherBooster.getCpu().setAsyncUx(0)
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        } catch (e: Exception) {
            // Any exception from surface creation or the request is logged, and the launch goes on
            // without a pre-start.
            ErrorLogger2.logError("checkCapBitmapFileExists fail ", e.localizedMessage, TAG)
        }
    }

    /**
     * Binder callback through which the system reports whether the pre-start succeeded.
     */
    class CustomIOplusPreStartCallback(
        val oplusBaseAppTransitionHelperRef: WeakReference<OplusLauncherAppTransitionHelperV2>,
        val animatorSetRef: WeakReference<MultiAnimatorSet>,
        val packageName: String,
        val runnerRef: WeakReference<Runnable>
    ) : IOplusPreStartCallback.Stub() {

        override fun preStartResult(result: Boolean) {
            val oplusBaseAppTransitionHelperV2 = oplusBaseAppTransitionHelperRef.get()
            val windowAnimator = animatorSetRef.get()
            // If the helper or animator set has been collected, the result is only logged.
            if (oplusBaseAppTransitionHelperV2 != null && windowAnimator != null) {
                val isPreStartProcessing = ThumbSurfaceControlUtils.isPreStartProcessing
                val isPreStartFromDown = ThumbSurfaceControlUtils.isPreStartFromDown
                AnimDebugLogger.logFlags(
                    "preStartResult packageName: $packageName, result: $result, ",
                    isPreStartProcessing, ", ", isPreStartFromDown, TAG
                )
                if (result) {
                    // Main-thread work for a successful pre-start. It shows the thumbnail, wires
                    // the animator listeners, raises the refresh rate and runs the launch runner.
                    val preStartRunnable = Runnable {
                        // Another pre-start animation is already running, so this one is dropped
                        // and its thumbnail released.
                        if (OplusAnimManager.getAnimController().isPreStartAnimRunning()) {
                            LogUtils.w(
                                TAG,
                                "checkCapBitmapFileExists isPreStartAnimRunning: true " +
                                    " ignore this preStartAnim"
                            )
                            ThumbSurfaceControlUtils.forceReleaseThumbSurfaceIfNeeded()
                        } else if (ThumbSurfaceControlUtils.showThumbSurface()) {
                            // The references are read again because this runnable may run later
                            // than the callback, by which time they may have been collected.
                            val oplusLauncherAppTransitionHelperV2 = oplusBaseAppTransitionHelperRef.get()
                            val multiAnimatorSet = animatorSetRef.get()
                            val runnable = runnerRef.get()
                            if (oplusLauncherAppTransitionHelperV2 == null || multiAnimatorSet == null || runnable == null) {
                                LogUtils.w(
                                    TAG,
                                    "preStartResult runnable, objects released: $oplusLauncherAppTransitionHelperV2, $multiAnimatorSet, $runnable"
                                )
                                return@Runnable
                            }
                            multiAnimatorSet.addListener(object : NullableAnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator?) {
                                    val oplusLauncherAppTransitionHelperV22 = oplusBaseAppTransitionHelperRef.get()
                                    if (oplusLauncherAppTransitionHelperV22 != null) {
                                        LogUtils.i(
                                            TAG,
                                            "IconSurfaceAnim App open animator set end animationId: #" +
                                                animationId +
                                                "  preAppStartAnim3IsRunning " +
                                                oplusLauncherAppTransitionHelperV22.mPreAppStartAnim3IsRunning
                                        )
                                        // The end listener undoes the whole pre-start: it clears
                                        // the flags, the animation and the animator set, and then
                                        // releases the rate itself without waiting for the
                                        // timeout.
                                        oplusLauncherAppTransitionHelperV22.mPreAppStartAnim3IsRunning = false
                                        oplusLauncherAppTransitionHelperV22.mAppTransitionAnim = null
                                        oplusLauncherAppTransitionHelperV22.mAnimatorSet = null
                                        OplusAnimManager.getAnimController().setPreStartAnimRunning(false)
                                        oplusLauncherAppTransitionHelperV22.updateRate120Success = oplusLauncherAppTransitionHelperV22.requestRateForPreStart()
                                        RefreshRateTracker.updateSingleFrameMsWithRate(oplusLauncherAppTransitionHelperV22.mLauncher, oplusLauncherAppTransitionHelperV22.updateRate120Success)
                                    }
                                }

                                override fun onAnimationStart(animation: Animator?) {
                                    val oplusBaseAppTransitionHelperV22 = oplusBaseAppTransitionHelperRef.get()
                                    if (oplusBaseAppTransitionHelperV22 != null) {
                                        // The running flag becomes true only once the animator
                                        // really starts, not when the result arrives.
                                        oplusBaseAppTransitionHelperV22.mPreAppStartAnim3IsRunning = true
                                    }
                                    AnimSeqTimeStamp.updateLastPreStartAppTime()
                                    // Schedules a forced release of the thumbnail, so it is
                                    // cleared even if no window targets take over.
                                    ThumbSurfaceControlUtils.forceReleaseThumbSurfaceDelayed()
                                }
                            })
                            // The rate is raised before the runner starts the animation, and this
                            // arms the 1500 ms release timeout.
                            oplusLauncherAppTransitionHelperV2.updateRate120Success = oplusLauncherAppTransitionHelperV2.requestRateForPreStart(true)
                            RefreshRateTracker.updateSingleFrameMsWithRate(oplusLauncherAppTransitionHelperV2.mLauncher, oplusLauncherAppTransitionHelperV2.updateRate120Success)
                            AppLaunchRespondTracker.instance.addAppLaunchRespondTracker(
                                packageName,
                                multiAnimatorSet
                            )
                            // Runs last, after the listener is attached, so the animator's start
                            // and end are both observed.
                            runnable.run()
                        }
                    }
                    // For a pre-start from a press, the work is queued in
                    // ThumbSurfaceControlUtils. Otherwise it goes to the main executor, and it is
                    // dropped if the helper has been collected by then.
                    if (ThumbSurfaceControlUtils.isPreStartFromDown) {
                        ThumbSurfaceControlUtils.addPreStartRunnable(preStartRunnable)
                    } else {
                        oplusBaseAppTransitionHelperRef.get()?.mLauncher?.mainExecutor?.execute(preStartRunnable)
                    }
                } else {
                    // On failure, the thumbnail surface is released on the main thread.
                    oplusBaseAppTransitionHelperRef.get()?.mLauncher?.mainExecutor?.execute {
                        ThumbSurfaceControlUtils.forceReleaseThumbSurfaceIfNeeded()
                    }
                }
            } else {
                LogUtils.w(TAG, "preStartResult, objects released: $oplusBaseAppTransitionHelperV2, $windowAnimator")
            }
        }
    }

    companion object {
        private const val TAG = "OplusLauncherAppTransitionHelperV2"
        const val TRANSITION_READY_TIMEOUT_MS: Long = 1200
        /**
         * Delay in milliseconds before mRequestRateTimeOut releases a pre-start rate request.
         */
        private const val REQUEST_RATE_TIMEOUT = 1500L
        /**
         * Scene tag passed to the booster with every pre-start refresh rate request.
         */
        private const val REQUSET_RATE_SENCE = "PRE_START"
    }
}
