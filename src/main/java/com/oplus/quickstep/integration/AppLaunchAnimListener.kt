/*
 * Brackets a client-side app-launch animation. onAnimationStart opens a trace section and, only on
 * LightOS tablets, calls freezeSFFrame with true for the launched package. For non-async runs it
 * also schedules a task-layer-restore surface param. onAnimationEnd undoes the freeze under the
 * same tablet check and closes the trace. It logs the shared animation state, decides whether the
 * remote targets may be released and clears the manager's open-animation record.
 */
package com.oplus.quickstep.integration

import android.animation.Animator
import com.android.common.config.AnimLogPrinter
import com.android.common.util.AppFeatureUtils
import com.android.common.util.FreezeSFFrameUtils
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.TracePrintUtil

class AppLaunchAnimListener(
    private val targets: RemoteAnimationTargets,
    private val asyncAnim: Boolean,
    private val surfaceApplier: SurfaceTransactionApplier,
    private val appTargets: Array<RemoteAnimationTargetCompat>,
    private val transformParams: RectTransformHelper.TransformParams,
    private val manager: IntegrationRemoteAnimManager
) : NullableAnimatorListenerAdapter() {
    /**
     * Computed once so both callbacks use the same package; topActivity first, then realActivity,
     * null if neither is available.
     */
    val appPkg: String? = run {
        targets.firstAppTarget?.taskInfo?.topActivity?.packageName
            ?: targets.firstAppTarget?.taskInfo?.realActivity?.packageName
    }

    override fun onAnimationEnd(animation: Animator?) {
        // Same tablet check as in onAnimationStart, so a freeze is only undone where it was
        // applied.
        if (AppFeatureUtils.isLightOSTablet()) {
            FreezeSFFrameUtils.freezeSFFrame(appPkg, false)
        }
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.CLIENT_LAUNCH_APP)
        val animState = OplusAnimManager.getAnimController().animState
        val isRecentAnimRunning = OplusAnimManager.getAnimController().isOnceGestureProcessing()
        val isRemoteReverseAnimRunning = OplusAnimManager.isReverseToOpenAnimRunning()
        LogUtils.i("IntegrationRemoteAnimManager", "#${animationId} client app launch" +
                " anim end, animationState=$animState, " +
                "isRecentAnimRunning=${isRecentAnimRunning},  isRemoteReverseAnimRunning=$isRemoteReverseAnimRunning," +
                " endCornerRadius=${transformParams.radius}")
        // && binds tighter than ||, so targets are released either when interruption is
        // unsupported, or when the state is OPEN with no recents gesture and no reverse-to-open
        // animation running. For example, with interruption supported, state OPEN and a gesture in
        // progress, nothing is released.
        if (!OplusAnimManager.supportInterruption() || animState == AnimationController.AnimationState.OPEN && !isRecentAnimRunning && !isRemoteReverseAnimRunning) {
            targets.release()
        }
        // Cleared whether or not the targets were released, so the manager no longer sees this
        // launch as its current open animation.
        manager.appOpenAnimRecord = null
    }

    override fun onAnimationStart(animation: Animator?) {
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.CLIENT_LAUNCH_APP)
        if (AppFeatureUtils.isLightOSTablet()) {
            FreezeSFFrameUtils.freezeSFFrame(appPkg, true)
        }
        AnimLogPrinter.i("#", animationId, " client app launch anim start", "IntegrationRemoteAnimManager")
        // Synchronous runs restore the task layer at start; async runs leave it alone.
        if (!asyncAnim) {
            surfaceApplier.scheduleApply(
                LauncherRemoteAnimUtil.createParamForTaskLayerRestore(
                    0,
                    appTargets,
                    true
                )
            )
        }
    }
}
