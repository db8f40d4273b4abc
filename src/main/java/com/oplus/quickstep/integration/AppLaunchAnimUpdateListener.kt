/*
 * Turns each frame of a spring rectangle animation into surface updates for a launching app window
 * and its icon. Each frame, onUpdate maps the animated rect from home coordinates into the app
 * window's frame. It then fills the shared TransformParams with progress, blur, scale, alpha,
 * corner radius, position and radius weights. Finally it builds one surface transaction and passes
 * it first to the icon layer updater, then to applySurfaceParams for the app targets.
 * TransformParams and appActualWindowRectF are mutated in place every frame, so their values
 * always reflect the latest frame.
 */
package com.oplus.quickstep.integration

import android.graphics.Matrix
import android.graphics.RectF
import com.android.common.util.LauncherAnimConfig
import com.android.launcher3.LauncherAnimationRunner
import com.android.launcher3.anim.radius.OplusDynamicSmoothCornerHelper
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.IconLayerUpdater
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.quickstep.utils.CreateTransactionHelper
import kotlin.jvm.internal.Ref

class AppLaunchAnimUpdateListener(
    private val transformParams: RectTransformHelper.TransformParams,
    private val homeToAppWindowRectMap: Matrix,
    private val appActualWindowRectF: RectF,
    private val transactionHelper: CreateTransactionHelper,
    private val rectTransformHelper: RectTransformHelper,
    private val iconSurfaceInfo: IconSurfaceInfoWrapper?,
    private val cornerHelper: OplusDynamicSmoothCornerHelper,
    private val rectFSpringAnim: Ref.ObjectRef<CustomRectFSpringAnim>,
    private val startRectF: RectF,
    private val targetRectF: RectF,
    private val iconLayerUpdater: IconLayerUpdater,
    private val result: LauncherAnimationRunner.AnimationResult?,
    private val isPixelExtendedIcon: Boolean,
    private val appTargets: Array<RemoteAnimationTargetCompat>
) : CustomRectFSpringAnim.OnAnimUpdateListener {

    override fun onUpdate(
        curRectF: RectF,
        progress: Float,
        radio: Float,
        radius: Float,
        alpha: Float,
        blur: Float
    ) {
        transformParams.progress = progress
        transformParams.backgroundBlur = blur
        // Matrix.mapRect(dst, src) writes the mapped curRectF into appActualWindowRectF, which the
        // scale, position and surface-param steps below read.
        homeToAppWindowRectMap.mapRect(appActualWindowRectF, curRectF)
        // One transaction per frame, shared by the icon and window updates so both are in the same
        // transaction.
        val transaction = transactionHelper.createSurfaceTransaction()
        val widowScale = rectTransformHelper.calculateWindowScale(
            transformParams,
            appActualWindowRectF,
            true
        )
        val windowAlpha = IntegrationRemoteAnimUtil.calculateWindowAlpha(
            iconSurfaceInfo?.info, transformParams, true
        )
        transformParams.isClientAnim = true
        transformParams.alpha = windowAlpha
        transformParams.scale = widowScale
        // Only the applied radius is zeroed when radius is disabled; baseAppRadius keeps the
        // spring's value.
        transformParams.radius = if (LauncherAnimConfig.isDisableRadiu()) 0f else radius
        transformParams.baseAppRadius = radius
        // Window position is the top-left of the mapped rect.
        transformParams.x = appActualWindowRectF.left
        transformParams.y = appActualWindowRectF.top
        transformParams.radio = radio
        // Ratio along the axis the spring animates; e.g. width animation with current width 540
        // and target width 1080 gives 0.5.
        transformParams.baseLauncherScale =
            (if (rectFSpringAnim.element.isWidthAnim()) {
                curRectF.width() / targetRectF.width()
            } else {
                curRectF.height() / targetRectF.height()
            })
        val radiusWeight = cornerHelper.getRadiusWeight(
            rectFSpringAnim.element,
            startRectF, targetRectF, true, progress
        )
        // getRadiusWeight returns a pair read by index: [0] for the window corner, [1] for the
        // icon corner.
        transformParams.windowRadiusWeight = radiusWeight[0]
        transformParams.iconRadiusWeight = radiusWeight[1]
        val breakParam = result?.getBreakParam()
        // True only when a result exists, it has a break param and that param's remoteFinish flag
        // is set; otherwise false.
        val remoteFinish = result != null && breakParam != null && breakParam.remoteFinish
        val iconSurface = iconSurfaceInfo?.info?.iconSurface
        iconLayerUpdater.updateClientIconSurface(
            curRectF,
            transformParams,
            transaction,
            remoteFinish,
            iconSurface,
            isPixelExtendedIcon,
            homeToAppWindowRectMap
        )
        // Runs after the icon update on the same transaction, using the freshly filled
        // TransformParams and mapped window rect.
        rectTransformHelper.applySurfaceParams(
            transformParams, appTargets, 0, transaction,
            result?.getBreakParam(), appActualWindowRectF
        )
    }
}
