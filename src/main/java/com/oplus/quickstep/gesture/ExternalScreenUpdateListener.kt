/*
 * On every frame of the external-screen animation, moves the home animation to the same fraction
 * and builds one surface transaction for all targets. Targets with mode 1 follow the animated
 * rectangle: currentRect is mapped through homeToWindowPositionMap into currentWindowRect, and the
 * shared matrix scales closeWindowRect onto it with a corner radius of radius.y. Other targets are
 * only translated to their own position and get no corner radius. The transaction is then applied
 * through transformParams.
 */
package com.oplus.quickstep.gesture

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.TransformParams
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.quickstep.rapidreaction.utils.OplusRapidReactionAnimator

/**
 * Updates the home animation and the target surfaces as the external-screen animation progresses
 */
class ExternalScreenUpdateListener(
    private val homeAnim: AnimatorPlaybackController,
    private val targets: Array<RemoteAnimationTargetCompat>,
    private val homeToWindowPositionMap: Matrix,
    private val currentWindowRect: RectF,
    private val matrix: Matrix,
    private val closeWindowRect: RectF,
    private val radius: PointF,
    private val cropRect: Rect,
    private val transformParams: TransformParams
) : OplusRapidReactionAnimator.OnUpdateListener {

    override fun onUpdate(currentRect: RectF, progress: Float) {
        homeAnim.setPlayFraction(progress)
        val transaction = SurfaceTransaction()
        targets.forEach {
            // This is reset for each target, so only mode-1 targets receive a rounded corner.
            var targetRadius: Float = 0f
            if (1 == it.mode) {
                homeToWindowPositionMap.mapRect(currentWindowRect, currentRect)
                matrix.setRectToRect(closeWindowRect, currentWindowRect, Matrix.ScaleToFit.FILL)
                targetRadius = radius.y
            } else {
                matrix.setTranslate(it.position.x.toFloat(), it.position.y.toFloat())
                cropRect.set(it.sourceContainerBounds)
            }
            transaction.forSurface(it.leash).setAlpha(1f).setMatrix(matrix)
                .setCornerRadius(targetRadius)
        }
        transformParams.applySurfaceParams(transaction)
    }
}
