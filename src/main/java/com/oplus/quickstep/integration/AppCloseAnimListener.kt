/*
 * Drives side effects around a client-side app-close animation. At start it opens an async trace
 * section, calls FreezeSFFrameUtils.freezeSFFrame with true for the closing app's package, and,
 * for non-async runs, schedules a task-layer-restore surface param. At end it closes the trace,
 * recycles the close record's blocker response, calls freezeSFFrame with false and releases the
 * remote targets unless a reverse-to-open animation is running. Start and end must pair so the
 * trace section and freeze state are balanced.
 */
package com.oplus.quickstep.integration

import android.animation.Animator
import com.android.common.util.AnimationLogHelper
import com.android.common.util.FreezeSFFrameUtils
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.TracePrintUtil

class AppCloseAnimListener(
    private val targets: RemoteAnimationTargets,
    private val asyncAnim: Boolean,
    private val surfaceApplier: SurfaceTransactionApplier,
    private val appTargets: Array<RemoteAnimationTargetCompat>,
    private val manager: IntegrationRemoteAnimManager
) : NullableAnimatorListenerAdapter() {
    /**
     * Resolved once at construction, so start and end toggle the freeze for the same package;
     * prefers topActivity, falls back to realActivity, and is null when there is no first app
     * target or neither component is set.
     */
    val appPkg: String? = run {
        targets.firstAppTarget?.taskInfo?.topActivity?.packageName
            ?: targets.firstAppTarget?.taskInfo?.realActivity?.packageName
    }

    override fun onAnimationEnd(animation: Animator?) {
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.CLIENT_APP_CLOSE_BY_KEY)
        manager.appCloseAnimRecord?.unifyAnimBlocker?.actionRespond?.recycle()
        FreezeSFFrameUtils.freezeSFFrame(appPkg, false)
        // While a reverse-to-open animation is running the targets are not released here, so they
        // stay held after this close animation ends.
        if (!OplusAnimManager.isReverseToOpenAnimRunning()) {
            targets.release()
        }
        AnimationLogHelper.i("#", animationId, " client remote close anim end", "IntegrationRemoteAnimManager")
        OplusAnimManager.getOrExecReverseToOpenRemoteRunnable(true)
    }

    override fun onAnimationStart(animation: Animator?) {
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.CLIENT_APP_CLOSE_BY_KEY)
        FreezeSFFrameUtils.freezeSFFrame(appPkg, true)
        AnimationLogHelper.i("#", animationId, " client remote close anim start", "IntegrationRemoteAnimManager")
        // Only synchronous runs restore the task layer at start; async runs skip this.
        if (!asyncAnim) {
            surfaceApplier.scheduleApply(
                LauncherRemoteAnimUtil.createParamForTaskLayerRestore(
                    1,
                    appTargets,
                    true
                )
            )
        }
    }
}
