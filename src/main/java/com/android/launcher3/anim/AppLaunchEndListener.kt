/*
 * Animator listener that tidies up after an app-open animation ends. It may restore the app widget
 * blur background, asks the open-animation record to release its icon layer, and removes the thumb
 * surface only when enough time has passed since the last pre-start. It then logs the outcome and
 * clears the helper's transition state. The helper's mAppOpenAnimRecord is cleared only if its
 * icon layer was released here.
 */
package com.android.launcher3.anim

import android.animation.Animator
import android.view.View
import com.android.common.util.OplusAppWidgetUtils
import com.android.launcher.Launcher
import com.android.quickstep.util.animation.RectTransformHelper.TransformParams
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.CreateTransactionHelper

internal class AppLaunchEndListener (
    private val view: View,
    private val transitionHelper: OplusLauncherAppTransitionHelper,
    private val surfaceParams: TransformParams,
    private val transactionHelper: CreateTransactionHelper
) : NullableAnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        if (OplusAppWidgetUtils.isNeedSetWidgetLayerBlurWhenOpen()) {
            OplusAppWidgetUtils.updateAppWidgetBlurBg(true, view, transitionHelper.mLauncher as? Launcher,
                true, true)
        }
        val endCornerRadius = surfaceParams.radius
        // A null record counts as not released, so the record field is then left unchanged.
        val iconLayerReleased: Boolean =
            transitionHelper.mAppOpenAnimRecord?.releaseIconLayerIfNeeded(getAnimationId()) ?: false
        var canRemoveThumbSurface = false
        val timeDistance =
            AnimSeqTimeStamp.getTimeGapToLastPreStartAppTime()
        // Example: a gap of 1500 passes this check and the thumb surface is removed; 800 leaves it
        // in place and the flag stays false.
        if (timeDistance >= 1200) {
            // 切换延时比较大时，再释放thumb层。
            ThumbSurfaceControlUtils.removeThumbSurfaceIfNeeded(surfaceParams,
                transactionHelper.createSurfaceTransaction(), true)
            canRemoveThumbSurface = true
        }
        LogUtils.i("OplusLauncherAppTransitionHelper",
            ("App open animator set end. #${getAnimationId()}, iconLayerReleased: $iconLayerReleased, canRemoveThumbSurface: $canRemoveThumbSurface, mAppOpenAnimRecord mab be reset: ${transitionHelper.mAppOpenAnimRecord}, endCornerRadius: $endCornerRadius"))

        if (iconLayerReleased) {
            transitionHelper.mAppOpenAnimRecord = null
        }
        transitionHelper.mAppTransitionAnim = null
    }
}
