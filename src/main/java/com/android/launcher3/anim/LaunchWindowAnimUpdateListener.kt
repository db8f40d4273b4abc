/*
 * Applies each frame of a rect spring animation to the launching app's window surfaces. A frame is
 * dropped when the result's break parameter forbids updates. Otherwise the frame rect is mapped
 * into display-window coordinates and the shared TransformParams are refilled with progress,
 * scale, alpha, radius, weight and position. A copy of the rect, mapped back to home coordinates
 * when requested, goes to the stack intersection check. The params are then applied through a new
 * transaction, either to the record's unfiltered targets or to the constructor's targets. The
 * rects and params passed in are overwritten on each frame.
 */
package com.android.launcher3.anim

import android.graphics.Matrix
import android.graphics.RectF
import com.android.launcher3.LauncherAnimationRunner
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.CreateTransactionHelper

class LaunchWindowAnimUpdateListener(
    private val result: LauncherAnimationRunner.AnimationResult?,
    private val surfaceParams: RectTransformHelper.TransformParams,
    private val homeToAppWindowRectMap: Matrix,
    private val curDisplayWindowRectF: RectF,
    private val transactionHelper: CreateTransactionHelper,
    private val rectTransformHelper: RectTransformHelper,
    private val isViewSupportAsync: Boolean,
    private val transitionHelper: OplusLauncherAppTransitionHelper,
    private val appTargets: Array<RemoteAnimationTargetCompat>?,
    private val weightHelper: OplusLauncherRadiusWeightHelper,
    private val radiusWeightStart: Float,
    private val radiusWeightEnd: Float,
    private val convertRectF: RectF,
    private val shouldConvertRectF: Boolean,
    private val appWindowToHomeRectMap: Matrix,
    private val isStackLayout: Boolean,
    private val recentsView: RecentsView<*, *>,
    private val view: TaskView?,
    private val isMaximumTranslationZOrInvisible: Boolean
) : CustomRectFSpringAnim.OnAnimUpdateListener {

    override fun onUpdate(
        curRectF: RectF,
        progress: Float,
        radio: Float,
        radius: Float,
        alpha: Float,
        blur: Float
    ) {
        // 1. 校验BreakParam，拦截无效帧更新
        val breakParam = result?.breakParam
        // A blocked frame leaves surfaces and params untouched. nextFrameRectF is filled only
        // while empty, so it holds the rect of the first blocked frame and later blocked frames do
        // not overwrite it.
        if (breakParam != null && breakParam.needForBidUpdate) {
            LogUtils.i(
                "OplusLauncherAppTransitionHelper",
                "startAppLaunchWindowAnim, update is forbidden"
            )
            val param = result?.breakParam
            if (param?.nextFrameRectF?.isEmpty == true) {
                result?.breakParam?.nextFrameRectF?.set(curRectF)
            }
            return
        }

        // 2. 更新进度
        surfaceParams.progress = progress
        // mapRect(dst, src) overwrites curDisplayWindowRectF with curRectF transformed by the
        // matrix; curRectF itself is unchanged, and later steps read only the mapped rect.
        homeToAppWindowRectMap.mapRect(curDisplayWindowRectF, curRectF)

        // 3. 创建Transaction，计算Surface参数
        val transaction = transactionHelper.createSurfaceTransaction()
        val scale = rectTransformHelper.calculateWindowScale(surfaceParams, curDisplayWindowRectF)

        surfaceParams.apply {
            this.alpha = alpha
            this.scale = scale
            this.radius = radius
            // 计算半径权重
            windowRadiusWeight = weightHelper.updateRadiusWeightByProgress(progress, radiusWeightStart, radiusWeightEnd)
            baseAppRadius = radius
            x = curDisplayWindowRectF.left
            y = curDisplayWindowRectF.top
            this.radio = radio
        }

        // 4. 按需将RectF转换到桌面坐标系
        convertRectF.set(curDisplayWindowRectF)
        // convertRectF starts as a copy so the in-place mapRect below cannot alter
        // curDisplayWindowRectF, which is still passed to applySurfaceParams.
        if (shouldConvertRectF) {
            appWindowToHomeRectMap.mapRect(convertRectF)
        }

        // 5. 校验层叠布局下的相交情况
        transitionHelper.checkIntersectionForStackTaskStart(
            surfaceParams, isStackLayout, recentsView, view,
            isMaximumTranslationZOrInvisible, convertRectF
        )

        // 6. 应用Surface参数
        if (isViewSupportAsync) {
            // With async support the targets are read from the current app-open record on every
            // frame; while no record exists the frame applies nothing.
            val targets = transitionHelper.mAppOpenAnimRecord?.targets
            if (targets != null) {
                rectTransformHelper.applySurfaceParams(
                    surfaceParams,
                    targets.unfilteredApps,
                    0,
                    transaction,
                    result?.breakParam,
                    curDisplayWindowRectF,
                    false
                )
            }
        } else {
            // A null target array skips applying, although surfaceParams were already updated for
            // this frame.
            if (appTargets != null) {
                rectTransformHelper.applySurfaceParams(
                    surfaceParams,
                    appTargets,
                    0,
                    transaction,
                    result?.breakParam,
                    curDisplayWindowRectF,
                    false
                )
            }
        }
    }
}
