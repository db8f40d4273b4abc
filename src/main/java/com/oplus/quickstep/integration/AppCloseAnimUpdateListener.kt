/*
 * Drives each frame of an app-closing spring animation. For each rectangle the spring reports, it
 * maps the rectangle into window coordinates and fills the shared transform parameters with
 * progress, blur, alpha, scale, position, corner radii and radius weights. It then writes the icon
 * surface and the app window surface into one new surface transaction. The transform parameters,
 * the window rect and the spring reference come from whoever created the listener, and each update
 * overwrites them in place.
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

class AppCloseAnimUpdateListener(private val transformParams: RectTransformHelper.TransformParams, private val homeToAppWindowMap: Matrix, private val appActualWindowRectF: RectF, private val transactionHelper: CreateTransactionHelper, private val rectTransformHelper: RectTransformHelper, private val manager: IntegrationRemoteAnimManager, private val cornerHelper: OplusDynamicSmoothCornerHelper, private val rectFSpringAnim: Ref.ObjectRef<CustomRectFSpringAnim>, private val targetRectF: RectF, private val startRectF: RectF, private val iconLayerUpdater: IconLayerUpdater, private val result: LauncherAnimationRunner.AnimationResult?, private val isPixelExtendedIcon: Boolean, private val appTargets: Array<RemoteAnimationTargetCompat>, private val mappedWindowRectToLauncher: RectF) : CustomRectFSpringAnim.OnAnimUpdateListener {
    override fun onUpdate(curRectF: RectF, progress: Float, radio: Float, radius: Float, alpha: Float, blur: Float) {
        transformParams.setProgress(progress)
        transformParams.setBackgroundBlur(blur)
        // Matrix.mapRect(dst, src) writes the mapped curRectF into appActualWindowRectF, so the
        // window scale and the X/Y set below read this frame's rect rather than the previous
        // frame's.
        homeToAppWindowMap.mapRect(appActualWindowRectF, curRectF)
        val createSurfaceTransaction = transactionHelper.createSurfaceTransaction()
        val windowScale = this.rectTransformHelper.calculateWindowScale(transformParams, appActualWindowRectF, true)
        val surfaceInfo = manager.appCloseAnimRecord?.iconSurfaceInfo?.info
        val windowAlpha = IntegrationRemoteAnimUtil.calculateWindowAlpha(surfaceInfo, transformParams, false)
        transformParams.setClientAnim(true)
        transformParams.setAlpha(windowAlpha)
        transformParams.setScale(windowScale)
        // The applied radius drops to zero when radius is disabled, while the base app radius
        // always keeps the spring's value.
        transformParams.setRadius(if (LauncherAnimConfig.isDisableRadiu()) 0.0f else radius)
        transformParams.setBaseAppRadius(radius)
        transformParams.setX(appActualWindowRectF.left)
        transformParams.setY(appActualWindowRectF.top)
        transformParams.setRadio(radio)
        // The scale compares the current rect with the mapped window rect along the axis the
        // spring animates; for example, a width of 540 against 1080 gives 0.5.
        transformParams.setBaseLauncherScale(if (rectFSpringAnim.element.isWidthAnim()) curRectF.width() / mappedWindowRectToLauncher.width() else curRectF.height() / mappedWindowRectToLauncher.height())
        val calculateRadiusWight = cornerHelper.getRadiusWeight(rectFSpringAnim.element, targetRectF, startRectF, false, progress)
        transformParams.setIconCornerVersion(cornerHelper.iconVersion)
        // Index 0 of the returned weights goes to the window and index 1 to the icon.
        transformParams.setWindowRadiusWeight(calculateRadiusWight[0])
        transformParams.setIconRadiusWeight(calculateRadiusWight[1])
        // False when there is no result or no break parameter.
        val remoteFinish = result?.breakParam?.remoteFinish == true
        val iconSurface = manager.appCloseAnimRecord?.iconSurfaceInfo?.info?.iconSurface
        iconLayerUpdater.updateClientIconSurface(curRectF, transformParams, createSurfaceTransaction, remoteFinish, iconSurface, isPixelExtendedIcon, homeToAppWindowMap)
        // Runs after the icon update, so both write into the same transaction created above.
        rectTransformHelper.applySurfaceParams(transformParams, appTargets, 1, createSurfaceTransaction, result?.breakParam, appActualWindowRectF)
    }
}
