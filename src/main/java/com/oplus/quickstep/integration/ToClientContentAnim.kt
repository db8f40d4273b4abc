package com.oplus.quickstep.integration

import com.android.common.config.DebugLog2
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.Interpolators
import com.android.quickstep.util.animation.AnimInfo
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.oplus.quickstep.gesture.helper.SpecialSceneHelper
import com.oplus.systemui.shared.system.CapsuleAnimationUtil
import kotlin.math.abs

/**
 * The Launcher start to display client's content. We make the alpha and scale go from their current
 * values to 1 and the blur go to 0, with interpolator EASE
 */
class ToClientContentAnim(private val launcher: Launcher) {
    companion object {
        private const val TAG = "ToClientContentAnim"
        /**
         * Full duration in milliseconds for a change of 1.0; each animation scales it by how far
         * its value still has to travel.
         */
        private const val DURATION = 350L
    }

    /**
     * When animatorSet is null, each animation starts on its own right away; otherwise it is only
     * added to the set and runs when the set runs.
     */
    fun start(animatorSet: MultiAnimatorSet?) {
        // Alpha and scale are skipped while a flexible task view is showing, and also during a
        // capsule merge animation.
        val noFlexibleTask = !SpecialSceneHelper.INSTANCE.get().isInFlexibleTaskView()
        val isCapsuleMerge = CapsuleAnimationUtil.isCapsuleMergeAnim()
        DebugLog2.log("Start to client content anim. noFlexibleTask:", TAG, noFlexibleTask)
        val dragLayer = launcher.dragLayer

        //alpha
        if (noFlexibleTask && !isCapsuleMerge) {
            val animInfo = AnimInfo(dragLayer.alpha, 1f).setResetWhenEnd(true)
                .setSceneFlag(1)
            val alphaAnim = dragLayer.animationImpl.createAlphaAnim(animInfo)
            alphaAnim?.let {
                // Duration is proportional to the remaining distance: alpha 0.4 gives 350 * 0.6 =
                // 210 ms, and alpha already at 1 gives 0 ms.
                it.duration = (DURATION * abs(1 - dragLayer.alpha)).toLong()
                it.interpolator = Interpolators.MOVE_EASE_INTERPOLATOR

                //paired with animatorSet or start self
                animatorSet?.play(it) ?: it.start()
            }
        }

        //scale
        if (noFlexibleTask && !isCapsuleMerge) {
            // Scale runs only where overlay blur is not available, so the two effects are not
            // combined.
            if (!launcher.workspace.isSupportOverlayBlurAvailable) {
                // do not support overlay blur, start scale animation
                val animInfo = AnimInfo(dragLayer.scaleX, 1f).setResetWhenEnd(true)
                    .setSceneFlag(1)
                val scaleAnim = dragLayer.animationImpl.createScaleAnim(animInfo)
                scaleAnim?.let {
                    // Uses scaleX alone for both start value and duration; scaleX 0.9 gives 350 *
                    // 0.1 = 35 ms.
                    it.duration = (DURATION * abs(1 - dragLayer.scaleX)).toLong()
                    it.interpolator = Interpolators.MOVE_EASE_INTERPOLATOR

                    //paired with animatorSet or start self
                    animatorSet?.play(it) ?: it.start()
                }
            }
        }

        //icon and wallpaper blur
        if (launcher.stateManager?.state == LauncherState.ALL_APPS) {
            //Do not start icon and wallpaper blur animation
        } else {
            // Icon and wallpaper blur are left alone in the ALL_APPS state, and run in every other
            // state, including a null state.
            val depthController = launcher.depthController

            // wallpaper blur
            val endBlurValue: Float = 0f
            val animInfo = AnimInfo(depthController.currentBlur, endBlurValue).setResetWhenEnd(true)
                .setSceneFlag(1)
            val blurAnim = depthController.depthAnimImpl.createWallpaperBlurAnim(animInfo)
            blurAnim?.let {
                // A blur value above 1 yields a duration longer than DURATION, since nothing
                // clamps it.
                it.duration =
                    (DURATION * abs(depthController.currentBlur - endBlurValue)).toLong()
                it.interpolator = Interpolators.MOVE_EASE_INTERPOLATOR

                //paired with animatorSet or start self
                animatorSet?.play(it) ?: it.start()
            }

            // icon blur
            val iconAnimInfo =
                AnimInfo(depthController.currentIconBlur, 0f).setResetWhenEnd(true)
                    .setSceneFlag(1)
            val iconBlurAnim =
                depthController.depthAnimImpl.createIconBlurAnim(iconAnimInfo)
            iconBlurAnim?.let {
                it.duration =
                    (DURATION * abs(depthController.currentIconBlur - 0f)).toLong()
                it.interpolator = Interpolators.MOVE_EASE_INTERPOLATOR

                //paired with animatorSet or start self
                animatorSet?.play(it) ?: it.start()
            }
        }
    }
}
