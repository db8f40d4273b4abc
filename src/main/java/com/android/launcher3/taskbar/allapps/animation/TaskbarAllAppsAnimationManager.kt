/*
 * Builds the scale-and-fade AnimatorSet that opens or closes the taskbar all-apps panel.
 * getAnimator places the view's pivot near the hotseat all-apps icon. It then has initAnimSet fill
 * the set, picking scale and alpha animators by direction and by whether the close comes from
 * starting an app, and on some platform levels adding a blur-background fade from
 * getBlurAlphaAnimator. The whole set shares one duration and interpolator. Its listeners open a
 * trace section on start, and close it and reset the pivot on end.
 */
package com.android.launcher3.taskbar.allapps.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import com.android.common.config.AnimationConstant
import com.android.common.util.PlatformLevelUtils
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsController
import com.android.launcher3.taskbar.allapps.OplusTaskbarAllAppsSlideInView
import com.android.launcher3.taskbar.allapps.TaskbarAllAppsContext
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil

object TaskbarAllAppsAnimationManager {

    private const val TAG = "TaskbarAllAppsAnimationManager"

    /**
     * Full alpha on the Drawable 0 to 255 scale.
     */
    const val MAX_ALPHA = 255

    const val DURATION = 400L

    private const val ALPHA_MIN = 0.0f
    private const val ALPHA_MAX = 1.0f

    /**
     * The panel grows from 90% to full size on open and shrinks back to 90% on a normal close.
     */
    private const val SCALE_MIN = 0.9f
    private const val SCALE_MAX = 1.0f

    fun getAnimator(
        targetView: OplusTaskbarAllAppsSlideInView,
        activityContext: TaskbarAllAppsContext,
        open: Boolean,
        fromStartApp: Boolean
    ): AnimatorSet {
        val taskbarAllAppsController = activityContext.getmWindowController()
        // The icon centre is read with x at index 0 and y at index 1.
        val tag = (taskbarAllAppsController as OplusTaskbarAllAppsController).getTaskbarHotseatAllAppsIconCenter()
        targetView.pivotX = tag[0].toFloat()
        targetView.layoutParams?.let {
            // Pivot X is the smaller of half the width and the icon's x. With a width of 1000 and
            // x at 300 it is 300; with x at 800 it is 500.
            targetView.pivotX = it.width.div(2.0f).coerceAtMost(tag[0].toFloat())
        }
        // The pivot sits at the panel's bottom edge, falling back to the icon's y when there are
        // no layout params.
        targetView.pivotY = (targetView.getLayoutParams()?.height ?: tag[1]).toFloat()
        return AnimatorSet().apply {
            // The children are added first, and the duration and interpolator set just after apply
            // to the whole set.
            initAnimSet(open, fromStartApp, this, targetView)
            interpolator = COUIMoveEaseInterpolator()
            duration = TaskbarAllAppsAnimationManager.DURATION
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    if (open) {
                        LogUtils.d(TAG, "Taskbar all apps open animation start")
                        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.TASKBAR_ALL_APPS_OPEN)
                    } else {
                        LogUtils.d(TAG, "Taskbar all apps close animation start")
                        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.TASKBAR_ALL_APPS_CLOSE)
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                // The framework also calls onAnimationEnd after a cancel, so the trace section
                // closes either way.
                override fun onAnimationEnd(animation: Animator) {
                    // Restores the default centre pivot so later transforms are not anchored at
                    // the icon.
                    targetView.resetPivot()
                    if (open) {
                        LogUtils.d(TAG, "Taskbar all apps open animation end")
                        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.TASKBAR_ALL_APPS_OPEN)
                    } else {
                        LogUtils.d(TAG, "Taskbar all apps close animation end")
                        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.TASKBAR_ALL_APPS_CLOSE)
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
    }

    private fun initAnimSet(
        open: Boolean,
        fromStartApp: Boolean,
        animatorSet: AnimatorSet,
        targetView: OplusTaskbarAllAppsSlideInView
    ) {
        if (open) {
            // Starting at 90% scale keeps the panel from drawing one full-size frame before the
            // animators begin.
            targetView.alpha = 1.0f
            targetView.scaleX = SCALE_MIN
            targetView.scaleY = SCALE_MIN
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(targetView, View.SCALE_X, SCALE_MIN, SCALE_MAX),
                ObjectAnimator.ofFloat(targetView, View.SCALE_Y, SCALE_MIN, SCALE_MAX),
                ObjectAnimator.ofFloat(targetView, View.ALPHA, ALPHA_MIN, ALPHA_MAX)
            )
        } else if (fromStartApp) {
            // A close caused by launching an app only fades, from the current alpha, with scale
            // held at full size.
            targetView.scaleX = SCALE_MAX
            targetView.scaleY = SCALE_MAX
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(targetView, View.ALPHA, targetView.alpha, ALPHA_MIN)
            )
        } else {
            // Starts from the current values, so a close that interrupts an opening continues
            // smoothly from where it stopped.
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(targetView, View.SCALE_X, targetView.scaleX, SCALE_MIN),
                ObjectAnimator.ofFloat(targetView, View.SCALE_Y, targetView.scaleY, SCALE_MIN),
                ObjectAnimator.ofFloat(targetView, View.ALPHA, targetView.alpha, ALPHA_MIN)
            )
        }
        // The blur fade joins the set for every platform level except 1.
        if (PlatformLevelUtils.getGaussianLevel(targetView.context) != 1) {
            animatorSet.playTogether(getBlurAlphaAnimator(targetView, open))
        }
    }

    private fun getBlurAlphaAnimator(
        targetView: OplusTaskbarAllAppsSlideInView,
        open: Boolean
    ): ValueAnimator {
        val valueAnimator = if (open) {
            ValueAnimator.ofFloat(ALPHA_MIN, ALPHA_MAX)
        } else {
            ValueAnimator.ofFloat(ALPHA_MAX, ALPHA_MIN)
        }
        valueAnimator.setInterpolator(AnimationConstant.HOTSEAT_ALL_APPS_BLUR_ALPHA_INTERPOLATOR)
        valueAnimator.setDuration(DURATION)
        // Fades the blur background along with the animation progress
        valueAnimator.addUpdateListener { animation ->
            val alphaValue = (animation.animatedValue as Float)
            val background = targetView.getBlurBg()?.background
            // Maps progress onto the Drawable range, so 0.5 gives alpha 127.
            background?.alpha = (255 * alphaValue).toInt()
        }
        return valueAnimator
    }
}
