/*
 * Maps a horizontal drag to container movement by turning the pointer position into a translation.
 * The translation is damped when the drag goes away from the delete side or deletion is
 * unsupported; otherwise it is routed toward delete. The squeeze callback then gets the same
 * translation. A locked launcher stops the delete route, returning the container and skipping the
 * squeeze.
 */
package com.android.launcher3.stack.view.edit

import com.airbnb.lottie.LottieAnimationView
import com.android.launcher.settings.LauncherSettingsUtils
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.view.edit.StackEditContainerView.ScrollXState

internal class OnScrollingXAction(
    private val motionX: Float,
    private val container: StackEditContainerView,
    private val onScrollingXSqueeze: (
        animHelper: StackEditAnimationHelper, view: StackEditContainerView, translationX: Float,
    ) -> Unit,
) : (StackEditAnimationHelper, StackEditContainerView, LottieAnimationView, ScrollXState) -> Unit {
    override fun invoke(
        animHelper: StackEditAnimationHelper,
        view: StackEditContainerView,
        deleteView: LottieAnimationView,
        scrollXState: ScrollXState,
    ) {
        // Offset from the touch-down point, plus the phase-one offset when already at phase one;
        // e.g. downX 100 and motionX 60 give -40, or -240 with a phase-one offset of -200.
        val translationX = motionX - scrollXState.downX +
                (if (scrollXState.isAtPhase1) container.mPhase1TranslationX else 0f)
        if ((!container.mIsRtl && translationX >= 0) || (container.mIsRtl && translationX < 0) ||
            !container.isSupportDelete()
        ) {
            container.onScrollingXWithDamping(translationX)
        } else {
            if (LauncherSettingsUtils.checkLauncherLockedAndToast(CommonUtils.getLauncher())) {
                container.onScrollingXFinishedToRecover()
                return
            }
            container.onScrollingXToDelete(translationX)
        }
        onScrollingXSqueeze.invoke(animHelper, view, translationX)
    }
}
