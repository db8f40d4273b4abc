/*
 * Callback run with a cancellation flag when an app-close animation ends. It resets the blockable
 * icon alpha animation and lets the launcher's depth controller keep animating blur.
 */
package com.android.launcher3.anim

import com.android.quickstep.util.animation.IconLayerUpdater
import com.oplus.quickstep.utils.OplusAnimManager

internal class AppCloseBlurResetCallback(
    private val iconLayerUpdater: IconLayerUpdater?,
    private val transitionHelper: OplusLauncherAppTransitionHelper
) : (Boolean) -> Unit {
    override fun invoke(canceled: Boolean) {
        // The exit-transition-end marker is set only after an uncancelled run; the two resets
        // below run either way.
        if (!canceled) {
            OplusAnimManager.getAnimController().setBetweenAppExitTransitionEndAndFinish(true)
        }
        iconLayerUpdater?.resetBlockableIconAlphaAnim()
        transitionHelper.mLauncher.depthController.setShouldContinueBlurAnim(true)
    }
}
