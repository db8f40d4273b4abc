/*
 * Runs on every frame of a spring-driven rect animation toward the client's home. Each frame maps
 * the launcher-space rect into window space and drives the home animation with the same progress.
 * It then fills the shared transform params with alpha, scale, radius and corner weights, moves
 * the client's icon surface, and applies both through one transaction. The spring and icon updater
 * are held in Ref.ObjectRef, so each frame reads whatever the caller currently stores there. SysUi
 * flag updates are posted to the main executor only when progress crosses a threshold.
 */
package com.oplus.quickstep.gesture

import android.graphics.Matrix
import android.graphics.RectF

import com.android.common.util.LauncherAnimConfig
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.radius.OplusDynamicSmoothCornerHelper
import com.android.quickstep.GestureState
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.IconLayerUpdater
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.integration.ClientAnimationRecord
import com.oplus.quickstep.integration.IntegrationRemoteAnimUtil
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.OplusAnimManager

import kotlin.jvm.internal.Ref
import kotlin.math.max

/**
 * 读取Client传过来的图标信息, 并将窗口动画和共享元素动画联动
 */
class CreateWindowAnimToClientHomeUpdateListener(
    private val handler: OplusBaseSwipeUpHandler<*, *, *>,
    private val rectFSpringAnim: Ref.ObjectRef<CustomRectFSpringAnim>,
    private val surfaceParams: RectTransformHelper.TransformParams,
    private val homeToWindowPositionMap: Matrix,
    private val appCurDisplayWindowRectF: RectF,
    private val transactionHelper: CreateTransactionHelper,
    private val homeAnim: AnimatorPlaybackController,
    private val rectTransformHelper: RectTransformHelper,
    private val animRecord: ClientAnimationRecord,
    private val cornerHelper: OplusDynamicSmoothCornerHelper,
    private val targetRectF: RectF,
    private val screenRectF: RectF,
    private val iconLayerUpdater: Ref.ObjectRef<IconLayerUpdater>,
    private val isPixelExtendedIcon: Boolean,
    private val targets: Array<RemoteAnimationTargetCompat>,
    private val mappedWindowRectToLauncher: RectF,
) : CustomRectFSpringAnim.OnAnimUpdateListener {

    /**
     * Holds the threshold side last posted. It is null before the first frame, so the first valid
     * update always posts.
     */
    var lastSysUiFlag: Boolean? = null
    override fun onUpdate(
        curRectF: RectF,
        progress: Float,
        radio: Float,
        radius: Float,
        alpha: Float,
        blur: Float
    ) {
        // A NaN progress or an invalid rect jumps the spring to its end, and the return skips all
        // surface work for that frame.
        if (progress.isNaN() || handler.isInvalidRectF(curRectF)) {
            LogUtils.w(
                "",
                handler.TAG,
                "onUpdate: invalid currentRect = $curRectF"
            )
            rectFSpringAnim.element.skipToEnd()
            return
        }
        surfaceParams.backgroundBlur = blur
        surfaceParams.progress = progress
        // mapRect writes the mapped curRectF into appCurDisplayWindowRectF. The scale, position
        // and surface steps below read that shared rect, so this must run first.
        homeToWindowPositionMap.mapRect(appCurDisplayWindowRectF, curRectF)
        // The icon update and applySurfaceParams both write into this one transaction.
        val transaction = transactionHelper.createSurfaceTransaction()
        //为了将共享元素动画和窗口动画绑定统一, 两者使用同一进度
        homeAnim.setPlayFraction(progress)
        val scale = rectTransformHelper.calculateWindowScale(
            surfaceParams, appCurDisplayWindowRectF, true
        )
        //根据Client传过来的图标信息计算窗口透明度
        val windowAlpha = IntegrationRemoteAnimUtil.calculateWindowAlpha(
            animRecord.iconSurfaceInfo?.info, surfaceParams, false
        )
        surfaceParams.apply {
            setClientAnim(true)
            setAlpha(windowAlpha)
            setScale(scale)
            // Only the applied radius drops to 0 when radius is disabled; the base app radius
            // keeps the spring's value.
            setRadius(
                if (LauncherAnimConfig.isDisableRadiu()) {
                    0f
                } else {
                    radius
                }
            )
            setBaseAppRadius(radius)
            setX(appCurDisplayWindowRectF.left)
            setY(appCurDisplayWindowRectF.top)
            setRadio(radio)
            // This is the ratio of the current rect to the mapped window rect along the dimension
            // the spring animates. For example, a width of 300 against a mapped width of 1000
            // gives 0.3.
            setBaseLauncherScale(
                if (rectFSpringAnim.element.isWidthAnim()) {
                    curRectF.width() / mappedWindowRectToLauncher.width()
                } else {
                    curRectF.height() / mappedWindowRectToLauncher.height()
                }
            )
            val radiusWeight = cornerHelper.getRadiusWeight(
                rectFSpringAnim.element,
                targetRectF,
                screenRectF,
                rectFSpringAnim.element.isReverseToOpen(),
                progress
            )
            // Index 0 of the returned array is the window weight and index 1 is the icon weight.
            setWindowRadiusWeight(radiusWeight[0])
            setIconRadiusWeight(radiusWeight[1])
        }
        //拿到Client传过来的图标Layer, 并根据位移更新bounds
        iconLayerUpdater.element.updateClientIconSurface(
            curRectF,
            surfaceParams,
            transaction,
            false,
            animRecord.iconSurfaceInfo?.info?.iconSurface,
            isPixelExtendedIcon,
            homeToWindowPositionMap
        )
        rectTransformHelper.applySurfaceParams(
            surfaceParams,
            targets,
            1,
            transaction,
            null,
            appCurDisplayWindowRectF
        )
        var sysUiProgress = progress
        // When the gesture ends at HOME, the larger of progress and current shift is used. For
        // example, progress 0.1 with shift 0.2 gives 0.2.
        if (handler.mGestureState.endTarget == GestureState.GestureEndTarget.HOME) {
            sysUiProgress = max(sysUiProgress, handler.mCurrentShift.value)
        }
        // 进度越过阈值时才切换SysUi标志
        val isUseSysUiFlag = sysUiProgress > 0.14999998f
        // A task is posted only when the side of the threshold changes, not on every frame.
        if (isUseSysUiFlag != lastSysUiFlag) {
            lastSysUiFlag = isUseSysUiFlag
            Executors.MAIN_EXECUTOR.execute {
                // The task runs later on the main thread, so cancellation is checked at run time.
                // The update is also skipped when launched and interruption is supported.
                if (!rectFSpringAnim.element.hasCanceled()) {
                    if (!handler.mLaunched || !OplusAnimManager.supportInterruption()) {
                        handler.updateSysUiFlags(sysUiProgress)

                    }
                }
            }
        }
    }

}
