/*
 * Drives each frame of a spring animation that moves an app window between a home-space rect and
 * its on-display window rect. Each update maps the spring's rect through an optional app-to-home
 * matrix and then the home-to-app matrix into curDisplayWindowRectF, builds scale, corner weights,
 * alpha, radius and blur into surfaceParam, and applies them to the app targets in a new surface
 * transaction. convertRectF and curDisplayWindowRectF are scratch rects shared by the caller and
 * overwritten on every frame. breakAppOpenAnim is a Ref read at update time, so it must hold the
 * animation before the first frame arrives. After applying, the frame's final matrix and clip are
 * copied into the first remote target's task view simulator.
 */
package com.oplus.quickstep.gesture

import android.graphics.Matrix
import android.graphics.RectF
import com.android.launcher3.anim.radius.OplusDynamicSmoothCornerHelper
import com.android.quickstep.util.TransformParams
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.RectTransformHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.systemui.shared.system.CapsuleAnimationUtil
import kotlin.jvm.internal.Ref

class BreakAppOpenAnimListener(
    private val convertRectF: RectF,
    private val shouldConvertRectF: Boolean,
    private val handler: OplusBaseSwipeUpHandler<*, *, *>,
    private val homeToAppWindowMapping: Matrix,
    private val curDisplayWindowRectF: RectF,
    private val transactionHelper: CreateTransactionHelper,
    private val transformHelper: RectTransformHelper,
    private val surfaceParam: RectTransformHelper.TransformParams,
    private val cornerHelper: OplusDynamicSmoothCornerHelper,
    private val breakAppOpenAnim: Ref.ObjectRef<CustomRectFSpringAnim>,
    private val rotationFixedWindowRectF: RectF,
    private val screenRectF: RectF,
    private val isFlexibleWindowScene: Boolean,
    private val transformParams: TransformParams,
    private val isStackLayout: Boolean,
    private val isMaxTransZTaskView: Boolean
) : CustomRectFSpringAnim.OnAnimUpdateListener {

    override fun onUpdate(
        curRectF: RectF,
        progress: Float,
        radio: Float,
        radius: Float,
        alpha: Float,
        blur: Float
    ) {
        // appToHome
        convertRectF.set(curRectF)
        // The app-to-home mapping is applied only when shouldConvertRectF is set, and it is
        // skipped if the handler has no mapping, leaving the spring rect unchanged before the
        // home-to-app matrix writes the result into curDisplayWindowRectF.
        if (shouldConvertRectF) {
            handler.mAppToHomeWindowMapping?.mapRect(convertRectF)
        }
        // homeToApp, mapping to next display
        homeToAppWindowMapping.mapRect(curDisplayWindowRectF, convertRectF)

        // The string is built only when info logging is enabled, so a frame pays no formatting
        // cost otherwise.
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                handler.TAG,
                "createBreakAppOpenAnim#onUpdate: progress=$progress radio=$radio springRect=$curRectF mappedRect=$convertRectF " +
                        "displayWindowRect=$curDisplayWindowRectF shift=${handler.mCurrentShift.value}",
            )
        }

        val transaction = transactionHelper.createSurfaceTransaction()

        // Apply surface params
        val scaleX = transformHelper.calculateWindowScale(surfaceParam, curDisplayWindowRectF) //计算app窗口放缩值
        // The animation is read from the Ref on each frame, along with its reverse-to-open flag
        // and the current progress. The returned array holds the window weight first and the icon
        // weight second.
        val radiusWeight = cornerHelper.getRadiusWeight(
            breakAppOpenAnim.element, rotationFixedWindowRectF, screenRectF,
            breakAppOpenAnim.element.isReverseToOpen(), progress, isFlexibleWindowScene
        )
        surfaceParam.setWindowRadiusWeight(radiusWeight[0]) //计算圆角节奏中app窗口放缩结果的圆角状态
        surfaceParam.setIconRadiusWeight(radiusWeight[1]) //计算圆角节奏中app图标放缩结果的圆角状态
        //设置放缩(用在缩小/放大到中间态/视窗小化)
        surfaceParam.apply {
            setScale(scaleX)
            setAlpha(alpha)
            setRadius(radius)
            setBaseAppRadius(radius)
            setRadio(radio)
            // The surface is positioned at the top-left of the mapped display rect, and the scale
            // comes from calculateWindowScale on the same rect.
            setX(curDisplayWindowRectF.left)
            setY(curDisplayWindowRectF.top)
            setBackgroundBlur(blur)
        }

        // convertRectF is reused here. It now holds this frame's display window rect, mapped back
        // into home space when shouldConvertRectF is set, for the stack intersection check. Its
        // earlier value is no longer needed once curDisplayWindowRectF has been written.
        convertRectF.set(curDisplayWindowRectF)
        if (shouldConvertRectF) {
            handler.mAppToHomeWindowMapping?.mapRect(convertRectF)
        }

        handler.checkIntersectionForStackBreakOpen(
            surfaceParam,
            isStackLayout, handler.recentsView, handler.mRecentsView?.runningTaskView,
            convertRectF, isMaxTransZTaskView
        )

        val matrix = Matrix().apply {
            setScale(scaleX, scaleX)
            postTranslate(surfaceParam.x, surfaceParam.y)
        }
        // Capsule merge params are refreshed before applySurfaceParams, from the radius, weight
        // and alpha just stored in surfaceParam.
        if (surfaceParam.isToCapsuleAnim) {
            CapsuleAnimationUtil.updateCapsuleAnimMergeParams(
                curDisplayWindowRectF, surfaceParam.radius, surfaceParam.radiusWeight, surfaceParam.alpha,
                transformHelper.clipRect //clipRect
            )
        }
        // The parameters go to every unfiltered app in the target set and are written into the
        // transaction created above.
        transformHelper.applySurfaceParams(
            surfaceParam,
            transformParams.targetSet.unfilteredApps,
            1,
            transaction,
            null,
            curDisplayWindowRectF
        )

        //for originPos of snapshot during gesture end of taskView for openClose
        handler.mRemoteTargetHandles?.get(0)?.taskViewSimulator?.run {
            // This runs after applySurfaceParams, so the helper's matrix, clip and real window
            // rect reflect this frame. The thumbnail position is copied and then mapped through
            // that matrix. Only the first remote target handle is updated.
            actualMatrixBeforeGestureEnd.set(transformHelper.matrix)
            thumbnailPositionAfterMatrix.set(mThumbnailPosition)
            actualMatrixBeforeGestureEnd.mapRect(thumbnailPositionAfterMatrix)
            actualClipRectBeforeGestureEnd.set(transformHelper.clipRect)
            realWindowRect.set(transformHelper.realWindowRect)
        }
    }
}
