/*
 * Blurs launcher icons through the launcher's depth controller as a content animation progresses.
 * Blur parameters from AbsLauncherContentAnim are converted into a dynamic blur progress for the
 * depth controller. Scale updates are ignored, and the animator listener only logs start and end.
 */
package com.oplus.quickstep.anim

import android.animation.Animator
import com.android.launcher3.Launcher
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.views.getDynamicBlurProgress
import com.oplus.basecommon.log.LogUtils

class SwipeUpIconBlurAnim(mLauncher: Launcher) : AbsLauncherContentAnim(mLauncher) {
    private var mLauncher = mLauncher
    private var mDepthController = mLauncher.depthController

    override fun createAnimatorListener(): NullableAnimatorListenerAdapter? {
        return object: NullableAnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator?) {
                LogUtils.d(TAG, "onAnimationEnd.")
                super.onAnimationEnd(animation)
            }

            override fun onAnimationStart(animation: Animator?) {
                LogUtils.d(TAG, "onAnimationStart.")
                super.onAnimationStart(animation)
            }
        }
    }

    override fun updateScale(animProgress: Float) {
    }

    /**
     * Only forward runs change the blur; on reverse the current icon blur stays as it is. The blur
     * value is taken from the full parameter set built for this progress.
     */
    override fun update(animProgress: Float, isReverse: Boolean) {
        if (isReverse) {
            return
        }
        val paramsTo = getAnimParams(animProgress)
        mDepthController.setIconBlurWithoutAnim(
            getDynamicBlurProgress(mLauncher, paramsTo.blur)
        )
    }

    /**
     * Reads only the blur parameter for the progress and, unlike update, applies it in both
     * directions.
     */
    override fun updateBlur(animProgress: Float) {
        mDepthController.setIconBlurWithoutAnim(
            getDynamicBlurProgress(mLauncher, getAnimParamBlur(animProgress))
        )
    }

    companion object {
        private const val TAG = "SwipeUpIconBlurAnim"
    }
}
