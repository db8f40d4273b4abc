/*
 * Replaces the client animation record's icon surface with one that the client icon surface helper
 * reuses immediately. This happens only when the handler is animating toward a client and the
 * payload is a ClientCompact; in every other case the runnable just logs.
 */
package com.android.quickstep

import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.integration.ClientAnimationRecord
import com.oplus.quickstep.integration.ClientCompact
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager

class ReuseClientIconRunnable(private val handler: OplusLauncherSwipeHandlerV2Impl, private val compact: Any?) : Runnable {
    override fun run() {
        LogUtils.i(handler.TAG, "reverseAnim, reuse client iconSurface")
        if (handler.toClientAnim && compact is ClientCompact) {
            // The cast relies on toClientAnim going together with a ClientAnimationRecord.
            val animRecord = handler.mAnimationRecord as ClientAnimationRecord
            val iconSurfaceInfo = IntegrationRemoteAnimManager.INSTANCE.get().clientIconSfHelper
                    .reuseActiveIconImmediately(
                            true,
                            (animRecord.iconSurfaceInfo),
                            compact.client,
                            null,
                            compact.reqCode
                    )
            // The old surface info is reset while the record still refers to it, and only then
            // overwritten with the reused one.
            animRecord.iconSurfaceInfo?.reset()
            animRecord.iconSurfaceInfo = iconSurfaceInfo
        }
    }
}
