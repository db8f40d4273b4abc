/*
 * Builds spring animations that shrink an app window into a capsule target rect, for swipe up,
 * swipe side or back, and a rapid pin path, plus one that expands from the capsule back to full
 * screen. The controller owns one helper holding config and state and a window animator built on
 * that same helper. The animator computes the start and target rects and the listeners, and this
 * class attaches them to a CustomRectFSpringAnim. Every builder catches any Throwable and returns
 * a fallback spring from an empty rect to CapsuleManager.mTargetCapsulePos, so callers get an
 * animation even when setup fails. isSupportCapsule decides eligibility, and
 * checkAppTargetsSupportCapsuleAnim can store its answer in config.
 */
package com.android.launcher3.capsule

import android.animation.Animator
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.os.Trace
import android.os.UserHandle
import android.provider.Settings

import androidx.transition.JoinLineAndLog

import com.android.common.config.AnimLogPrinter
import com.android.common.util.ScreenUtils
import com.android.common.util.CallerLogger
import com.android.common.util.AnimSpeedLogHelper
import com.android.launcher.Launcher
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.util.DisplayController
import com.android.quickstep.BaseActivityInterface
import com.android.quickstep.GestureState
import com.android.quickstep.LauncherBackParams
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.RemoteTargetGluer
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.panorama.PanoramaToastManager
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.systemui.shared.panoramic.AnimationFlag
import com.oplus.systemui.shared.system.CapsuleAnimationUtil
import com.oplus.systemui.shared.system.CapsuleRemoteAnimParams
import com.oplus.systemui.shared.system.OplusBaseTask

class CapsuleAnimationController (private val mContext: Activity?) {

    private val TAG = "CapsuleAnimationController"

    /**
     * This class and mWindowAnimator share this single helper instance, so flags set through state
     * here are on the same object the animator was given.
     */
    private val mHelper = CapsuleAnimationHelper(mContext)

    private val mWindowAnimator = CapsuleWindowAnimator(mHelper)

    /**
     * config and state are getters that read from mHelper on each access, so callers always reach
     * the helper's current objects.
     */
    val config get() = mHelper.config

    val state get() = mHelper.state

    /**
     * Snapshot taken once per rapid animation; taskId can differ from runningTaskId when the
     * remote target reports its own valid task id.
     */
    data class RapidAnimationConfig(
        val currentShiftVal: Float,
        val isLandscape: Boolean,
        val runningTaskId: Int,
        val taskId: Int
    )

    /**
     * Data handed to CapsuleManager.pinToCapsule and stored in state.pinParam; uid and pid come
     * from the running task info.
     */
    data class PinCapsuleParam(
        val packageName: String,
        val userId: Int,
        val taskId: Int,
        val baseIntent: Intent,
        val uid: Int,
        val pid: Int
    ) {
        /**
         * Unlike the generated data class form, this wraps packageName in quotes, so an empty name
         * from a null closingPkg is still visible in logs.
         */
        override fun toString(): String {
            return "PinCapsuleParam(packageName='$packageName', userId=$userId, taskId=$taskId, " +
                    "baseIntent=$baseIntent, uid=$uid, pid=$pid)"
        }
    }

    /**
     * Bundles the gesture context and the callbacks that the swipe-up and rapid paths pass on to
     * the window animator. isTaskLandscape and isSimulateSlideFromBack are var so callers can
     * change them after building; the latter picks SWIPE_TO_CAPSULE instead of SWIPE_TO_EAR in
     * createCapsuleAnimationForSwipeUp.
     */
    data class CapsuleAnimationHandlerParams(
        val context: Context,
        val activity: Activity?,
        val deviceProfile: DeviceProfile,
        val deviceState: RecentsAnimationDeviceState,
        val currentShift: Float,
        val dragLengthFactor: Float,
        val runningTaskId: Int,
        val closingPkg: String?,
        val closingAppUserId: Int,
        val realScreenSize: Point,
        var isTaskLandscape: Boolean,
        val recentsView: RecentsView<*, *>?,
        val remoteTargetHandles: Array<RemoteTargetGluer.RemoteTargetHandle>,
        val gestureState: GestureState,
        val recentsAnimationController: RecentsAnimationController?,
        val recentsViewScrollLinked: Boolean,
        val defferExecuteAnimation: Boolean,
        val transitionFromMenuKey: Boolean,
        val onWindowAnimationStart: () -> Unit,
        val onWindowAnimationEnd: (Int) -> Unit,
        val startWallpaperAnimation: (String) -> Unit,
        val getClosingSourceWinBounds: (Array<RemoteAnimationTargetCompat>) -> RectF,
        val continueLastAnimIfNeeded: (RectF) -> Boolean,
        val updateSysUiFlags: (Float) -> Unit,
        val updateAnimationFreezeFrame: (Boolean) -> Unit,
        val resolveHomeAnimEnd: (AnimatorPlaybackController) -> Unit,
        val maybeUpdateRecentsAttachedState: (Boolean) -> Unit,
        val resetForceHideBackArrow: () -> Unit,
        val onSwipeUpToHomeComplete: (RecentsAnimationDeviceState.() -> Unit),
        val animationId: Int,
        val animationFactory: BaseActivityInterface.AnimationFactory,
        val homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory,
        val velocityPxPerMs: PointF?,
        var isSimulateSlideFromBack: Boolean = false
    )

    /**
     * Shared factory for every capsule spring, including the error fallbacks; each one gets the
     * SWIPE_TO_CAPSULE parameter set.
     */
    private fun createCapsuleRectAnim(startRect: RectF, targetRect: RectF): CustomRectFSpringAnim {
        val anim = CustomRectFSpringAnim(startRect, targetRect, PointF(1f, 1f), true)
        anim.setAnimParamByType(CustomRectFSpringAnim.AnimType.SWIPE_TO_CAPSULE)
        return anim
    }

    private fun createPinCapsuleParam(
        params: CapsuleAnimationHandlerParams,
        taskId: Int,
        taskInfo: ActivityManager.RunningTaskInfo
    ): PinCapsuleParam {
        // A null closingPkg becomes an empty string rather than failing, so pinning can still go
        // ahead with only the task id, uid and pid known.
        return PinCapsuleParam(
            params.closingPkg ?: "",
            params.closingAppUserId,
            taskId,
            taskInfo.baseIntent,
            OplusBaseTask.getTaskInfoUid(taskInfo),
            OplusBaseTask.getTaskInfoPid(taskInfo)
        )
    }

    /**
     * Copies values from params and resolves which task id to pin.
     */
    private fun prepareAnimationConfig(
        params: CapsuleAnimationHandlerParams,
        runningTaskTarget: RemoteAnimationTargetCompat?
    ): RapidAnimationConfig {
        val currentShiftVal = params.currentShift
        val isLandscape = params.isTaskLandscape
        val runningTaskId = params.runningTaskId
        // A missing target or a task id of -1 falls back to the running task id. For example,
        // target id -1 with runningTaskId 42 gives 42, while target id 57 gives 57.
        val taskId = runningTaskTarget?.taskId?.takeIf { it != -1 } ?: runningTaskId

        return RapidAnimationConfig(
            currentShiftVal = currentShiftVal,
            isLandscape = isLandscape,
            runningTaskId = runningTaskId,
            taskId = taskId
        )
    }

    /**
     * Acts only when the activity is the Launcher type imported here. It clears the workspace icon
     * blur and then refreshes the capsule target rect with the flag true before any geometry is
     * computed.
     */
    private fun prepareLauncherForRapidAnimation(params: CapsuleAnimationHandlerParams) {
        (params.activity as? Launcher)?.let { launcher ->
            launcher.workspaceScrim?.resetIconBlur()
            CapsuleManager.setTargetRectF(launcher, true)
        }
    }

    /**
     * Both a cancel and a success move the gesture to STATE_END_TARGET_ANIMATION_FINISHED, but
     * only while a recents animation controller exists. The gesture therefore advances however the
     * spring stops.
     */
    private fun setupRapidAnimationListeners(anim: CustomRectFSpringAnim, params: CapsuleAnimationHandlerParams) {
        anim.addAnimatorListener(object : AnimationSuccessListener() {
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                if (params.recentsAnimationController != null) {
                    params.gestureState.setState(GestureState.STATE_END_TARGET_ANIMATION_FINISHED)
                }
            }

            override fun onAnimationStart(animation: Animator) {
                params.onWindowAnimationStart()
            }

            override fun onAnimationEnd(animation: Animator) {
                params.onWindowAnimationEnd(params.animationId)
                // The end callback with this animation's id runs before the superclass handling.
                super.onAnimationEnd(animation)
            }

            override fun onAnimationSuccess(animator: Animator) {
                params.recentsAnimationController ?: return
                params.gestureState.setState(GestureState.STATE_END_TARGET_ANIMATION_FINISHED)
            }
        })
    }

    private fun setupPinParam(
        params: CapsuleAnimationHandlerParams,
        runningTaskTarget: RemoteAnimationTargetCompat?,
        config: RapidAnimationConfig
    ) {
        // With no target or no task info this returns quietly and state.pinParam keeps its earlier
        // value.
        runningTaskTarget ?: return
        val taskInfo = runningTaskTarget.taskInfo ?: return
        // The pin work runs on the background executor, so this method returns before pinParam is
        // set or pinToCapsule is called.
        OplusExecutors.BACKGROUND_EXECUTOR.submit {
            createPinCapsuleParam(params, config.taskId, taskInfo).let {
                mHelper.state.pinParam = it
                // The param is stored in state before pinning, so later readers of state can find
                // the task that was pinned.
                CapsuleManager.pinToCapsule(it, 11, config.isLandscape)

                (params.activity as? com.android.launcher3.Launcher)?.let { launcher ->
                    CapsuleManager.setTargetRectF(launcher, true)
                }
            }
        }
    }

    /**
     * Rapid path: prepares the launcher, starts pinning in the background, then reuses the
     * swipe-up builder with isPinCapsule true and the current shift as start progress.
     */
    fun createAnimateToCapsuleRapid(
        params: CapsuleAnimationHandlerParams,
        startBounds: RectF,
        runningTaskTarget: RemoteAnimationTargetCompat?,
    ): CustomRectFSpringAnim {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, TAG + "#createRapidAnimation")
        // Set before the try, so the flag stays true even when the fallback animation is returned.
        state.isToRapidCapsule = true
        return try {
            prepareLauncherForRapidAnimation(params)
            val config = prepareAnimationConfig(params, runningTaskTarget)
            setupPinParam(params, runningTaskTarget, config)
            LogUtils.d(
                TAG,
                "createRapidAnimation: startBounds=$startBounds, " +
                        "currentShiftVal=${config.currentShiftVal}, " +
                        "isLandscape=${config.isLandscape}, " +
                        "pinParam=${mHelper.state.pinParam}"
            )
            // Zeroes the velocity object in place; params holds it by reference, so the caller's
            // own velocity is cleared as well.
            params.velocityPxPerMs?.set(0f, 0f)

            val anim = createCapsuleAnimationForSwipeUp(params, config.currentShiftVal, true)
            setupRapidAnimationListeners(anim, params)
            anim
        } catch (e: Throwable) {
            LogUtils.e(TAG, "createAnimateToCapsuleRapid error: $e")
            createCapsuleRectAnim(RectF(), CapsuleManager.mTargetCapsulePos)
        }.also {
            // Runs in also, so the trace section closes on both the normal and the fallback path.
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }
    }

    /**
     * Updates the depth controller state before the swipe-side capsule animation.
     */
    private fun updateSwipeSideDepthControllerState(launcher: com.android.launcher3.Launcher) {
        // Nothing happens when the launcher has no depth controller.
        launcher.depthController?.let { depthController ->
            val state = launcher.stateManager.state
            LogUtils.d(TAG, "updateSlideDepthControllerState, state:$state isInDrawerMode:${LauncherModeManager.getInstance().isInDrawerMode()}")

            // In drawer mode the current launcher state is not pushed to the depth controller.
            if (!LauncherModeManager.getInstance().isInDrawerMode()) {
                depthController.setState(state)
            }

            // An overview-style state is switched to NORMAL with the flag false, and the depth
            // controller follows, so the capsule animation starts from the normal home state.
            if (state.overviewUi) {
                // The current state isn't NORMAL, so change it to NORMAL
                LogUtils.d(TAG, "the state isn't NORMAL, so we must change state to NORMAL")
                launcher.stateManager.goToState(LauncherState.NORMAL, false)
                depthController.setState(LauncherState.NORMAL)
            }
        }
    }

    /**
     * Finds the closing app among the targets and runs isSupportCapsule with the launcher's
     * current display rotation. With save true the result also goes into
     * config.isAppSupportCapsule; with false it is only returned.
     */
    fun checkAppTargetsSupportCapsuleAnim(
        targets: Array<RemoteAnimationTargetCompat?>,
        launcher: com.android.launcher3.Launcher,
        save: Boolean
    ): Boolean {
        val closingAppInfo = TaskViewCommonUtils.findClosingAppInfo(targets)
        val packName = closingAppInfo?.pkgName
        // When no closing app is found the package is null, the task id is -1 and the user falls
        // back to the calling process's own user.
        val userId = closingAppInfo?.userId ?: UserHandle.myUserId()
        val supportCapsule = isSupportCapsule(
            packName,
            closingAppInfo?.taskId ?: -1,
            userId,
            DisplayController.INSTANCE.get(launcher).getInfo().rotation,
            launcher,
        )
        if (save) {
            config.isAppSupportCapsule = supportCapsule
        }
        return supportCapsule
    }

    /**
     * Reverse animation from the capsule merge rect out to full screen. When the merge params are
     * null, an empty RectF is used for the crop strategy and tracking.
     */
    fun createBreakOpenAnimFromCapsuleParams(
        windowFullScreenBounds: RectF,
        tempSurfaceParam: RectTransformHelper.TransformParams,
        deviceProfile: DeviceProfile
    ): CustomRectFSpringAnim {
        val capsuleMergeAnimParam: CapsuleRemoteAnimParams? = CapsuleAnimationUtil.getCapsuleMergeAnimParam()
        val helper = RectTransformHelper(
            windowFullScreenBounds,
            CustomRectFSpringAnim.AnimType.OPEN_FROM_HOME
        )
        // The rotation is -1 when there is no activity or no display info.
        val rotation = mContext?.let { DisplayController.INSTANCE.get(it)?.info?.rotation } ?: -1
        // The surface origin is sized to the launcher icon size before the crop strategies read
        // tempSurfaceParam, so the order of these calls matters.
        tempSurfaceParam.originWidth = deviceProfile.icon().iconSizePx.toFloat()
        tempSurfaceParam.originHeight = deviceProfile.icon().iconSizePx.toFloat()
        helper.getWindowCropStrategy(tempSurfaceParam,
            capsuleMergeAnimParam?.rectF  ?: RectF(), rotation, false)
        helper.initIconCropStrategy(tempSurfaceParam)
        // A null or empty merge rect starts the spring at the full-screen bounds, so only alpha
        // and radius change.
        val startRect = capsuleMergeAnimParam?.rectF?.takeIf { !it.isEmpty() } ?: windowFullScreenBounds
        val anim = CustomRectFSpringAnim(
            startRect,
            windowFullScreenBounds,
            PointF(capsuleMergeAnimParam?.alpha ?: 1.0f, 1F), true)
        anim.setStartRadius(capsuleMergeAnimParam?.radius ?: 0f)
        anim.setTracking(RectTransformHelper.getTracking(deviceProfile.config().heightPx,
            capsuleMergeAnimParam?.rectF ?: RectF()))
        return anim
    }


    /**
     * Back or side-swipe path. It logs the merge params first, then asks the window animator for
     * the rects, listeners and surface updates.
     */
    fun createCapsuleAnimationForSwipeSide(
        targets: Array<RemoteAnimationTargetCompat>,
        launcher: com.android.launcher3.Launcher,
        isPredictBack: Boolean,
        predictBackParams: LauncherBackParams,
    ): CustomRectFSpringAnim {
        CallerLogger.log(
            CapsuleAnimationUtil.getCapsuleMergeAnimParam()?.toString(),
            TAG,
            StringBuilder("createCapsuleAnimationForSlideSwipe isPredictBack=").append(isPredictBack)
                .append(",predictBackParams=").append(predictBackParams).append(" mergeParams:")
        )
        return try {
            // If preparing the params throws, the depth controller below is left untouched and the
            // fallback spring is returned.
            val animParams = mWindowAnimator.prepareAnimationParamsForSwipeSide(
                targets,
                launcher,
                isPredictBack,
                predictBackParams
            )
            updateSwipeSideDepthControllerState(launcher)
            val anim = createCapsuleRectAnim(animParams.startRect, animParams.targetRect)
            // The update listener applies the window surface changes on each frame through this
            // applier, which is tied to the drag layer.
            val applier = SurfaceTransactionApplier(launcher.dragLayer)
            anim.addOnUpdateListener(
                mWindowAnimator.createSwipeSideAnimationUpdateListener(
                    targets,
                    animParams,
                    applier,
                    anim
                )
            )

            anim.addAnimatorListener(
                mWindowAnimator.createSwipeSideAnimatorListener(animParams)
            )
            anim
        } catch (e: Throwable) {
            LogUtils.e(TAG, "createWindowAnimationToCapsule error: $e")
            createCapsuleRectAnim(RectF(), CapsuleManager.mTargetCapsulePos)
        }
    }

    /**
     * Swipe-up path: the spring drives the window rect while a home animation controller runs
     * alongside it.
     */
    fun createCapsuleAnimationForSwipeUp(
        params: CapsuleAnimationHandlerParams,
        startProgress: Float,
        isPinCapsule: Boolean = false
    ): CustomRectFSpringAnim {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, TAG + "#createWindowAnimation")
        // Set before the try, so the flag stays set even if the fallback is returned; the rapid
        // path reaches here through createAnimateToCapsuleRapid.
        state.isToCapsuleAnim = true
        LogUtils.d(
            TAG, "createWindowAnimationToCapsule: " +
                    "startProgress=$startProgress, " +
                    "isPinCapsule=$isPinCapsule, " +
                    "state=${state} mergeParams:${CapsuleAnimationUtil.getCapsuleMergeAnimParam()?.toString()}")
        return try {
            val animParams = mWindowAnimator.prepareAnimationParamsForSwipeUp(
                params,
                startProgress,
                isPinCapsule
            )
            val anim = createCapsuleRectAnim(animParams.startRect, animParams.targetRect)
            val homeAnimation = params.homeAnimationFactory
            // onCancel is called on the factory before the home controller is created from it.
            homeAnimation.onCancel(6)
            // One controller is created here and shared by the update listener and the end
            // listener, so both act on the same home animation.
            val activityCtrlToHome = homeAnimation.createActivityAnimationToHome()
            anim.addOnUpdateListener(
                mWindowAnimator.createSwipeUpAnimationUpdateListener(
                    animParams,
                    activityCtrlToHome,
                    params,
                    anim
                )
            )

            anim.addAnimatorListener(
                mWindowAnimator.createSwipeUpAnimatorListener(
                    animParams,
                    homeAnimation,
                    params,
                    activityCtrlToHome
                )
            )
            // Reads the first remote target handle; an empty handle array throws here and lands in
            // the catch with the fallback spring.
            val appData = params.remoteTargetHandles[0].transformParams.targetSet.panoramicApps
            val animType: AnimationFlag = if (params.isSimulateSlideFromBack) AnimationFlag.SWIPE_TO_CAPSULE else AnimationFlag.SWIPE_TO_EAR
            // The toast is shown only for the ear type with a non-empty panoramic app list and a
            // non-null context; the swipe-up time is recorded before the toast is shown.
            if (animType == AnimationFlag.SWIPE_TO_EAR && appData != null && appData.isNotEmpty()) {
                mContext?.let { context ->
                    PanoramaToastManager.forceSetSwipeUpTime(System.currentTimeMillis())
                    PanoramaToastManager.showToast(context, 0)
                }
            }
            // The chosen type and the app data, which may be null, go to the spring for both
            // types.
            anim.initFlexibleWindowAnim(animType, appData)
            anim
        } catch (e: Throwable) {
            LogUtils.e(TAG, "createWindowAnimationToCapsule error: $e")
            createCapsuleRectAnim(RectF(), CapsuleManager.mTargetCapsulePos)
        }.also {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        }
    }

    /**
     * Checks run in order and the first match returns false. Two checks come after this one: if
     * context is not the launcher3 Launcher the result is false; if it is,
     * CapsuleManager.setTargetRectF is called with false as a side effect before returning true.
     */
    fun isSupportCapsule(
        packageName: String?,
        taskId: Int,
        userId: Int,
        rotation: Int,
        context: Context?
    ): Boolean {
        return when {
            CapsuleManager.isCardState -> {
                LogUtils.i(TAG, "isSupportCapsule there is a card, sCardState = true")
                false
            }

            // This fails unless the package is non-null and listed for the same user, or some
            // pinned entry has this task id. For example, a package missing from the auto list but
            // with pinned task 57 and taskId 57 continues to the next check.
            !(packageName != null &&
                    CapsuleManager.mAutoCapsulePkgs.any { it.packageName == packageName && it.userId == userId }) &&
                    !CapsuleManager.mPinCapsuleList.any { it.taskId == taskId } -> {
                AnimSpeedLogHelper.log(
                    JoinLineAndLog.lineWithTwoValues("isSupportCapsule sCapsulePkgs doesn't contain ", packageName, userId, ", userId=", ", taskId="),
                    taskId,
                    TAG
                )
                false
            }

            // A non-zero rotation blocks the capsule only on devices without large display
            // features; rotation 0 always passes this check.
            rotation != 0 && !ScreenUtils.hasLargeDisplayFeatures() -> {
                AnimLogPrinter.print(
                    "isSupportCapsule: screen isn't Portrait (rotation = ",
                    rotation,
                    ") and device is small screen now",
                    TAG
                )
                false
            }

            // The per-package opt-out is a global setting compared with the package name. A null
            // context gives null, which equals a null packageName, so a task reached only through
            // the pinned list gets false here when the context is null or the setting is unset.
            context?.let {
                Settings.Global.getString(it.contentResolver, "oplus_no_fluid_capsule_animation")
            } == packageName -> {
                AnimSpeedLogHelper.log(
                    JoinLineAndLog.lineWithTwoValues("isSupportCapsule: oplus_no_fluid_capsule_animation have ", packageName, userId, ", userId=", ", taskId="),
                    taskId,
                    TAG
                )
                false
            }

            (context as? com.android.launcher3.Launcher)?.also { launcher ->
                CapsuleManager.setTargetRectF(launcher, false)
            } == null -> false

            else -> true
        }
    }
}
