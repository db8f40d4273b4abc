/*
 * Acts as a TransformParams builder proxy that, for each target surface, resets the transform
 * matrix and applies the alpha held in taskAlpha. Callers change the alpha through setTaskAlpha
 * before the next build, and each build logs the value used.
 */
package com.android.quickstep.util

import android.graphics.Matrix
import com.android.launcher.AnimationLogger
import com.android.systemui.shared.system.RemoteAnimationTargetCompat

class StackLayoutTransformHelper: TransformParams.BuilderProxy {
    private var taskAlpha = 1f
    override fun onBuildTargetParams(
        builder: SurfaceTransaction.SurfaceProperties?,
        app: RemoteAnimationTargetCompat?,
        params: TransformParams?,
    ) {
        AnimationLogger.log("onBuildTargetParams: taskAlpha = ", taskAlpha, TAG)
        // A new Matrix is the identity, so any transform set earlier on this builder is replaced;
        // a null builder skips the call.
        builder?.setMatrix(Matrix())?.setAlpha(taskAlpha);
    }

    fun getTaskAlpha(): Float {
        return taskAlpha
    }

    fun setTaskAlpha(alpha: Float) {
        taskAlpha = alpha
    }

    companion object {
        private const val TAG = "StackLayoutTransformHelper"
    }
}
