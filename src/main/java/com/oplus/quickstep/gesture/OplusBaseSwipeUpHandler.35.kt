package com.oplus.quickstep.gesture

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Trace
import android.view.OplusScreenDragUtil
import android.view.SurfaceControl

import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DisplayController
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.ISwipeUpHandlerExt
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.android.quickstep.util.OplusRectFSpringAnim
import com.android.quickstep.util.RectFSpringAnim
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.quickstep.utils.RoundCornerLoader
import com.oplus.remoteanim.RemoteAnimationUtils
import com.oplus.remoteanim.data.RemoteAnimationViewInfo
import kotlin.math.abs
import kotlin.math.max

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S>>
    : AbsSwipeUpHandler<T, Q, S>, OplusRecentsViewImpl.OnApplyLoadPlanListener {
    private companion object {
        const val FADE_CARD_THRESHOLD = 0.6f
        const val CROP_PROGRESS_END = 1f
        const val MOVE_AND_SCALE_THRESHOLD = 0.9f
    }
    private var defferExecuteAnimation = false
    internal var windowCropProgress = 0f
    internal val TAG = "OplusBaseSwipeUpHandler#${hashCode()}"
    private val mSwipeUpHandlerExt: ISwipeUpHandlerExt

    private fun createWindowAnimationToBracketSpace(
        startProgress: Float,
        homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory
    ): Array<RectFSpringAnim> {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#createWindowAnimationToBracketSpace")

        val targetApp = mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps
        val isBackToCardPosition = RemoteAnimationUtils.shouldAnimateToRemoteViewPosition(
            TaskViewCommonUtils.findClosingAppPackage(targetApp)
        )
        // When not returning to a card position, the stored view info is cleared so a later
        // animation cannot pick up a stale target.
        if (!isBackToCardPosition) {
            RemoteAnimationUtils.setRemoteAnimationViewInfo(null)
        }
        val viewInfo: RemoteAnimationViewInfo? = if (isBackToCardPosition) {
            RemoteAnimationUtils.getRemoteAnimationViewInfo().get()
        } else {
            RemoteAnimationViewInfo(null, TaskViewCommonUtils.getWindowTargetRect(orientationHandler, mDp), null, null)
        }
        // When no view info is available, a degenerate animation from an empty rect to an empty
        // rect is returned so callers still get a non-empty array.
        if (viewInfo == null) {
            return arrayOf(OplusRectFSpringAnim(RectF(), RectF(), mContext, mDp, true))
        }
        updateScrimIfNeed(false, false)
        val homeAnim = homeAnimationFactory.createActivityAnimationToHome()
        val startRECT = RectF()
        val transformParams = mRemoteTargetHandles[0].transformParams
        val taskView = mRemoteTargetHandles[0].taskViewSimulator
        val targetApps = mRemoteTargetHandles[0].transformParams.targetSet.unfilteredApps

        val targetRect: RectF = RectF(viewInfo.viewLocation)
        val closingPkg = TaskViewCommonUtils.findClosingAppPackage(targetApps)
        hasClosingApps(targetApps)
        val closingOpeningApps = TaskViewCommonUtils.getOpeningAppsLeash(targetApps)
        // The overlay surface is used only while it is valid. It is reparented under the opening
        // apps' leash when that leash is valid, raised to the top layer, and shown at alpha 0;
        // each frame later sets its alpha to 1.
        val viewSurface = viewInfo.viewSurface?.takeIf { it.isValid }?.also {
            val txn = SurfaceControl.Transaction()
            if (closingOpeningApps?.isValid == true){
                txn.reparent(it,closingOpeningApps)
            }
            txn.setVisibility(it, true)
            txn.setLayer(it, Integer.MAX_VALUE)
            txn.setAlpha(it, 0f)
            txn.show(it)
            txn.apply()
        }
        val homeToWindowPositionMap = Matrix()
        val initializeMatrix = Matrix()
        val currentWindowRect = RectF()
        val currentCardRect = RectF()
        val closingSrcBounds = getClosingSourceWinBounds(targetApps)
        val startWindowRect = RectF(closingSrcBounds)
        var shouldFadeCardInQuickstep = false
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG,
                "createWindowAnimationToBracketSpace: startProgress = $startProgress, backToCardPosition=$isBackToCardPosition",
            )
        }
        // If a previous animation is still running, startRECT continues from it; only otherwise is
        // the start computed, along with the home-to-window matrix and the card fade flag.
        if (!continueLastAnimIfNeeded(startRECT)) {
            shouldFadeCardInQuickstep = getAnimStartRectF(
                startRECT, homeToWindowPositionMap, initializeMatrix,
                startProgress, transformParams, taskView, homeAnimationFactory
            )
        }
        val cardAnim = OplusRectFSpringAnim(startRECT, targetRect, mContext, mDp, true)
        val closingAppCropRect = Rect()
        val matrix = Matrix()
        val appIconMatrix = Matrix()
        //  app icon
        val appIconCropRect = Rect()
        val appIconRectF = RectF()
        val tempPoint = PointF()
        // Difference between the closing window's height and the target height scaled by the width
        // ratio, e.g. a 1080x2400 window toward a 200x300 target gives 2400 - 300*5.4 = 780; its
        // absolute value is used as the crop corner value.
        val realSizeX = (startWindowRect.height() - targetRect.height() * (startWindowRect.width() / targetRect.width()))
        val windowCornerRadius = abs(realSizeX)
        val iconRadiusAndCenter = floatArrayOf(
            0f,
            0f,
            0f
        )
        // Index 0 holds the icon size, index 1 the card corner radius in pixels, and index 2 the
        // inset multiplier.
        iconRadiusAndCenter[0] = targetRect.width()
        iconRadiusAndCenter[1] = mContext?.resources?.getDimensionPixelSize(R.dimen.braketspace_card_view_corner_radius)!!.toFloat()
        iconRadiusAndCenter[2] = 1f
        // Index 0 was just set to the target width, so this check cannot pass as written.
        if (targetRect.width() < iconRadiusAndCenter[0]){
            LogUtils.i("", TAG, "createWindowAnimationToBracketSpace: icon width greater than the float icon width")
            iconRadiusAndCenter[0] = targetRect.width()
        }
        val isOffsetState = OplusScreenDragUtil.isOffsetState()
        // In offset drag state, corners are drawn square; otherwise the start radius is the
        // screen's rounded corner radius.
        val winRadius = if (isOffsetState) 0f
        else RoundCornerLoader.get(mContext).screenRoundCornerRadiusPx
        val fragmentOrientationHandler = mSwipeUpHandlerExt.getPagedOrientationHandler(startRECT)
        // The handler is adjusted for the activity's display rotation versus the cached display
        // info rotation, and falls back to the fragment handler when there is no activity.
        val newHandler = mActivity?.let {
            TaskViewCommonUtils.getPagedOrientationHandler(
                it.display.rotation, DisplayController.INSTANCE.get(it).info.rotation, fragmentOrientationHandler
            )
        } ?: fragmentOrientationHandler
        val windowRadius = if (isOffsetState) 0f else newHandler.calculateWindowRadiusToHome(
            closingSrcBounds,
            iconRadiusAndCenter[0],
            iconRadiusAndCenter[1]
        )
        val isLandscapeOrienBracketSpace =
            newHandler == PagedOrientationHandler.LANDSCAPE || newHandler == PagedOrientationHandler.SEASCAPE
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "",
                TAG,
                """
                    createWindowAnimationToBracketSpace: prepare
                    defferExecuteAnimation: $defferExecuteAnimation
                    targetRect: ${targetRect.toShortString()}
                    targetRect-center(${targetRect.centerX()}, ${targetRect.centerY()})
                    startRect: ${startRECT.toShortString()}
                    closeWindowRect: ${closingSrcBounds.toShortString()}
                    iconRadius: ${iconRadiusAndCenter[1]}
                    winRadius: $winRadius
                    iconSize: ${iconRadiusAndCenter[0]}
                    progressWindowRadius: $windowRadius
                    isLandscape: $isLandscapeOrienBracketSpace
                """.trimIndent()
            )
        }
        cardAnim.addOnUpdateListener(object : RectFSpringAnim.OnUpdateListener {
            override fun onCancel() {
                homeAnimationFactory.onCancel(5)
            }

            override fun onUpdate(
                currentRect: RectF,
                progress: Float,
                assistantScale: Float,
                assistantAlpha: Float
            ) {
                super.onUpdate(currentRect, progress, assistantScale, assistantAlpha)
            }

            override fun onUpdate(currentRect: RectF, progress: Float) {
                // A NaN progress or an invalid rect would put garbage on the surfaces, so the
                // animation is ended instead of applying this frame.
                if (progress.isNaN() || isInvalidRectF(currentRect)) {
                    LogUtils.w("", TAG, "onUpdate: invalid currentRect = $currentRect")
                    cardAnim.end()
                    return
                }
                // The home animation is driven on the main thread, while surface updates are
                // applied directly in this callback.
                Executors.MAIN_EXECUTOR.execute {
                    homeAnim.setPlayFraction(progress)
                }
                val workingRect = RectF(currentRect)

                if (progress > FADE_CARD_THRESHOLD) {
                    // Past the fade threshold the full inset is applied: the card width divided by
                    // iconRadiusAndCenter[0], times iconRadiusAndCenter[2]. With index 0 equal to
                    // the target width and index 2 equal to 1, a card as wide as the target gets
                    // an inset of 1px.
                    val diff = currentRect.width() / iconRadiusAndCenter[0] *
                            iconRadiusAndCenter[2].toFloat()
                    workingRect.top = currentRect.top + diff
                    workingRect.right = currentRect.right - diff
                } else {
                    // Below the threshold the same inset is ramped in linearly, so progress 0.3
                    // gives ratio 0.5 and half the inset. Both branches match at 0.6, so the rect
                    // does not jump.
                    val ratio = Utilities.mapToRange(
                        progress,
                        0.0f,
                        FADE_CARD_THRESHOLD,
                        0.0f,
                        1f,
                        Interpolators.LINEAR
                    )
                    val diff = currentRect.width() / iconRadiusAndCenter[0] *
                            iconRadiusAndCenter[2].toFloat() * ratio
                    workingRect.top = currentRect.top + diff
                    workingRect.right = currentRect.right - diff
                }
                // The working rect is moved from home space into window space before being used
                // for the app leash.
                homeToWindowPositionMap.mapRect(
                    currentWindowRect,
                    workingRect
                )
                val transaction = SurfaceTransaction()

                targetApps.forEach {
                    val appTrackAlpha: Float
                    val appTrackRadius: Float
                    val leash = transaction.forSurface(it.leash)

                    if (RemoteAnimationTargetCompat.MODE_CLOSING == it.mode) {
                        val scale =
                            OplusBasePagedOrientationHandler.calculateScale(
                                newHandler,
                                currentWindowRect,
                                closingSrcBounds
                            )
                        // The position is offset by the target's own position, so the window
                        // follows the card's top-left relative to its source bounds.
                        tempPoint.x =
                            currentWindowRect.left - closingSrcBounds.left + it.position.x
                        tempPoint.y =
                            currentWindowRect.top - closingSrcBounds.top + it.position.y
                        if (progress > FADE_CARD_THRESHOLD) {
                            appTrackRadius = windowRadius
                            // The closing app fades out linearly between 0.6 and 0.9 and is hidden
                            // above 0.9. For example, progress 0.75 maps to alpha 0.5.
                            appTrackAlpha =
                                if (progress > MOVE_AND_SCALE_THRESHOLD) 0f else Utilities.boundToRange(
                                    Utilities.mapToRange(
                                        progress,
                                        FADE_CARD_THRESHOLD,
                                        MOVE_AND_SCALE_THRESHOLD,
                                        1.0f,
                                        0.0f,
                                        Interpolators.LINEAR
                                    ),
                                    0.0f,
                                    1f
                                )
                            newHandler.updateTaskViewWindowCrop(
                                closingAppCropRect,
                                closingSrcBounds,
                                CROP_PROGRESS_END,
                                windowCornerRadius
                            )
                            newHandler.calculateTaskViewWindowTranslationX(
                                tempPoint,
                                currentWindowRect,
                                closingSrcBounds,
                                scale
                            )
                        } else {
                            appTrackAlpha = 1f
                            // Spring overshoot can push progress below 0, so it is clamped to 0
                            // before being mapped onto the 0 to 0.6 span.
                            val realProgress = if (progress < 0f) 0f else Utilities.boundToRange(
                                Utilities.mapToRange(
                                    progress,
                                    0.0f,
                                    FADE_CARD_THRESHOLD,
                                    0.0f,
                                    1.0f,
                                    Interpolators.LINEAR
                                ),
                                0.0f,
                                1f
                            )
                            // The crop starts from windowCropProgress rather than 0, so a gesture
                            // that already cropped the window keeps going from where it was
                            // instead of snapping back.
                            val clipVertProgress = Utilities.mapRange(
                                realProgress,
                                windowCropProgress,
                                CROP_PROGRESS_END
                            )
                            // The corner radius moves from the screen corner radius toward the
                            // home target radius in step with the crop.
                            appTrackRadius =
                                Utilities.mapRange(clipVertProgress, winRadius, windowRadius)
                            newHandler.updateTaskViewWindowCrop(
                                closingAppCropRect,
                                closingSrcBounds,
                                clipVertProgress,
                                windowCornerRadius
                            )

                            newHandler.calculateTaskViewWindowTranslationX(
                                tempPoint,
                                currentWindowRect,
                                closingSrcBounds,
                                scale
                            )
                        }

                        matrix.setScale(scale, scale)
                        matrix.postTranslate(tempPoint.x, tempPoint.y)
                    } else {
                        appTrackAlpha = 1f
                        appTrackRadius = 0f
                        // Non-closing targets stay at full alpha with square corners, placed at
                        // their local bounds (or their position when those bounds are null), with
                        // the crop covering their whole screen-space area.
                        val bound = it.localBounds
                        if (bound != null) {
                            matrix.setTranslate(bound.left.toFloat(), bound.top.toFloat())
                        } else {
                            matrix.setTranslate(it.position.x.toFloat(), it.position.y.toFloat())
                        }
                        closingAppCropRect.set(it.screenSpaceBounds)
                        closingAppCropRect.offsetTo(0, 0)
                    }

                    leash.setAlpha(appTrackAlpha)
                        .setWindowCrop(closingAppCropRect)
                        .setMatrix(matrix)
                        .setCornerRadius(appTrackRadius)
                }
                // The icon surface is scaled by card width over icon size, so it is at 1x when the
                // card reaches target width.
                val scale = currentRect.width() / iconRadiusAndCenter[0]
                val diff = abs(
                    (1 - progress) * (startRECT.height() - startRECT.width()) / 2
                )
                currentCardRect.set(currentRect)
                appIconRectF.set(
                    currentCardRect.left, currentCardRect.top + diff,
                    currentCardRect.right,
                    currentCardRect.top + diff + currentCardRect.width()
                )
                // This second set overwrites the square icon rect built just above, so only this
                // one reaches the icon surface; its bottom is the card top plus the result of
                // z9.g_2.d on the card width and height.
                appIconRectF.set(
                    currentCardRect.left,
                    currentCardRect.top,
                    currentCardRect.right,
                    currentCardRect.top + z9.g_2.d(
                        currentCardRect.width(),
                        currentCardRect.height()
                    )
                )
                viewSurface?.let {
                    // The corner radius scales with the icon's width relative to the icon size,
                    // keeping the rounding proportional.
                    val cornerRadius = iconRadiusAndCenter[1] * (appIconRectF.width() / iconRadiusAndCenter[0])
                    appIconMatrix.setScale(scale, scale)
                    if (isLandscapeOrienBracketSpace) {
                        // move the icon so that it lands in place after the rotation below
                        var dx: Float
                        var dy: Float
                        // In landscape and seascape, the rect is offset in swapped axes so that
                        // rotating by degreesRotated around its center lands the icon on the card.
                        // Seascape uses the default values; landscape mirrors them against the
                        // source width instead of the height.
                        dx = currentRect.centerY() - appIconRectF.centerX()
                        dy = closingSrcBounds.height() - currentRect.centerX() - appIconRectF.centerY()

                        if (newHandler == PagedOrientationHandler.LANDSCAPE) {
                            dx = closingSrcBounds.width() - currentRect.centerY() - appIconRectF.centerX()
                            dy = currentRect.centerX() - appIconRectF.centerY()
                        }
                        appIconRectF.offset(dx, dy)
                        appIconMatrix.postTranslate(appIconRectF.left, appIconRectF.top)
                        appIconMatrix.postRotate(newHandler.degreesRotated, appIconRectF.centerX(), appIconRectF.centerY())
                    } else {
                        appIconMatrix.postTranslate(appIconRectF.left, appIconRectF.top)
                    }
                    appIconCropRect.set(0, 0, it.width, it.height)
                    val transLeash = transaction.forSurface(it)
                    transLeash
                        .setAlpha(1f)
                        .setWindowCrop(appIconCropRect)
                        .setMatrix(appIconMatrix)
                        .setCornerRadius(cornerRadius)
                }
                transformParams.applySurfaceParams(transaction)
                // System UI flags follow whichever is further along, the spring progress or the
                // current shift.
                updateSysUiFlags(max(progress, mCurrentShift.value))
            }
        }
        )
        // The array holds only the card animation; the listener is given the closing package and
        // the overlay surface so it can handle them when the animation finishes.
        val list = arrayOf<RectFSpringAnim>(cardAnim)
        cardAnim.addAnimatorListener(
            BracketSpaceAnimatorListener(
                closingPkg, isBackToCardPosition, shouldFadeCardInQuickstep,
                this, homeAnim, homeAnimationFactory, viewSurface
            )
        )
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
        return list
    }
}
