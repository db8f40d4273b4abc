/*
 * Fades a task view's header out and back in, either instantly or through animators, and records
 * whether it is hidden. Each hide call, and each show call not blocked by forceNotShowHeader,
 * first cancels whichever hide or show animator is in progress. An animated hide sets
 * forceNotShowHeader, which turns showHeaderWithoutAnimation into a no-op until animateToShow or a
 * setter clears it. Durations and easing depend on whether stack layout or the grid recents config
 * is active.
 */
package com.oplus.quickstep.anim

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.util.FloatProperty
import android.view.View
import android.view.animation.PathInterpolator
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.quickstep.views.OplusTaskViewImpl
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.views.OplusTaskHeaderView

/**
 * 任务标题收起动画管理类
 */
class TaskHeaderViewAnimation(val taskView: OplusTaskViewImpl?) {
    /**
     * HIDE_TIME and START_DELAY are getters, so the grid config is read each time a hide is built.
     * Grid gives 417 ms with no delay; otherwise it is 400 ms with a 50 ms delay.
     */
    companion object {
        private const val TAG = "TaskHeaderViewAnimation"
        private const val SHOWN_ALPHA = 1.0f
        private const val HIDDEN_ALPHA = 0.0f
        private const val HIDE_TIME_FOR_STACK = 210L
        private const val QUICK_HIDE_TIME_FOR_STACK = 110L
        private const val SHOW_TIME :Long = 300
        private val ANIMATION_INTERPOLATOR =  PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f)
        private val HIDE_TIME get() = if (OplusGridRecentsConfig.isEnable()) 417L else 400L
        private val START_DELAY get() = if (OplusGridRecentsConfig.isEnable()) 0L else 50L

        /**
         * Wraps View alpha so ObjectAnimator and the show update listener set the header alpha
         * through the same property.
         */
        val ALPHA_PROPERTY: FloatProperty<View> = object : FloatProperty<View>("header_alpha") {
            override fun get(view: View):Float {
                return view.getAlpha()
            }

            override fun setValue(view: View, alpha: Float) {
                view.setAlpha(alpha)
            }
        }
    }

    private var headerHiddenAnimator: Animator? = null
    private var headerShownAnimator: Animator? = null
    /**
     * Target alpha for animateToShow; a value at or below zero is reset to fully shown.
     */
    var shownAlpha = 1.0f
    var isHidden = false
    /**
     * Both this function and the property setter write forceNotShowHeader; the JvmName on the
     * setter keeps their JVM signatures from clashing.
     */
    fun setForceNotShowHeader(value: Boolean) {
        forceNotShowHeader = value
    }

    @set:JvmName("setForceNotShowHeaderProp")
    var forceNotShowHeader = false

    /**
     * isHidden is set even when there is no header view; the result tells whether a header alpha
     * was actually changed.
     */
    fun hideHeaderWithoutAnimation(): Boolean {
        LogUtils.d("", TAG, "hideHeaderWithoutAnimation()")
        cancelAllAnimator()
        isHidden = true
        taskView?.headerView?.let {
            it.alpha = HIDDEN_ALPHA
            return true
        }
        return false
    }

    fun showHeaderWithoutAnimation(): Boolean {
        // While forced hidden, this reports success without touching alpha, isHidden or running
        // animators.
        if (forceNotShowHeader) {
            return true
        }
        cancelAllAnimator()
        isHidden = false
        taskView?.headerView?.let {
            it.alpha = SHOWN_ALPHA
            // Outside stack layout it also restores the title alpha, clears the icon dim and
            // copies the header's own scale to the icon.
            if (!CommonSettingsValueProxy.isStackLayout()) {
                it.titleAlpha = 1.0f
                it.taskIcon.setDimAlpha(0.0f)
                it.taskIcon.scaleX = it.scaleX
                it.taskIcon.scaleY = it.scaleY
            }
            return true
        }
        return false
    }

    fun animateToHide() {
        animateToHide(false)
    }

    /**
     * quick selects 110 ms whatever the layout. Otherwise stack layout uses 210 ms and other
     * layouts 400 or 417 ms. With a single value, the animator fades from the current alpha down
     * to 0.
     */
    fun animateToHide(quick: Boolean) {
        cancelAllAnimator()
        LogUtils.d("", TAG, "animateToHide ${taskView?.task}")
        taskView?.let {
            it.headerView?.let {
                val interpolator = if (CommonSettingsValueProxy.isStackLayout()) Interpolators.RECENT_TASK_DRAG_DISMISS_INTERPOLATOR else ANIMATION_INTERPOLATOR
                val hideTime = if (quick) QUICK_HIDE_TIME_FOR_STACK else if (CommonSettingsValueProxy.isStackLayout()) HIDE_TIME_FOR_STACK else HIDE_TIME
                val hideAnimator = ObjectAnimator.ofFloat(it, ALPHA_PROPERTY, HIDDEN_ALPHA).apply {
                    this.interpolator = interpolator
                    duration = hideTime
                    startDelay = START_DELAY
                }
                // Both flags are set when the fade starts rather than when it finishes.
                // forceNotShowHeader then stops showHeaderWithoutAnimation from undoing the fade.
                isHidden = true  // 标记为收起状态
                forceNotShowHeader = true
                hideAnimator.start()
                headerHiddenAnimator = hideAnimator
            }
        }
    }

    /**
     * Only animators that have started and not yet ended are cancelled; a missing animator is
     * skipped.
     */
    fun cancelAllAnimator() {
        cancelToHidden()
        cancelToShown()
    }

    private fun cancelToHidden() {
        if (isHiddenStarted()) {
            LogUtils.d("", TAG, "cancelToHidden ${taskView?.task}")
            headerHiddenAnimator?.cancel()
        }
    }

    private fun cancelToShown() {
        if (isShownStarted()) {
            LogUtils.d("", TAG, "cancelToShown ${taskView?.task}")
            headerShownAnimator?.cancel()
        }
    }

    fun animateToShow() {
        cancelAllAnimator()
        LogUtils.d("", TAG, "animateToShow ${taskView?.task}")
        forceNotShowHeader = false
        if (shownAlpha <= 0) {
            shownAlpha = SHOWN_ALPHA
        }
        val headerView = taskView?.headerView
        // When alpha already equals the target, no animator is built, but the header is still
        // marked as shown.
        if (headerView != null && shownAlpha != headerView.alpha) {
            val startAlpha = headerView.alpha
            // Animates a fraction from 0 to 1 and maps it onto startAlpha to shownAlpha, so an
            // interrupted fade resumes from the current alpha. For example, start 0.2 and target 1
            // at fraction 0.5 give 0.6.
            val show = ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener {
                    val currentAlpha =
                        Utilities.mapRange(it.animatedFraction, startAlpha, shownAlpha)
                    ALPHA_PROPERTY[headerView] = currentAlpha
                }
                interpolator =
                    if (CommonSettingsValueProxy.isStackLayout()) Interpolators.RECENT_TASK_DRAG_APPEAR_INTERPOLATOR else ANIMATION_INTERPOLATOR
                // Stack layout reuses the 210 ms stack hide time; other layouts take 300 ms.
                duration = if (CommonSettingsValueProxy.isStackLayout()) HIDE_TIME_FOR_STACK else SHOW_TIME
            }
            isHidden = false // 标记为展开状态
            show.start()
            headerShownAnimator = show
        } else {
            isHidden = false // 标记为展开状态
        }
    }

    /**
     * isStarted stays true through the start delay and until the animator ends or is cancelled.
     */
    private fun isHiddenStarted(): Boolean {
        return headerHiddenAnimator?.isStarted ?: false
    }

    fun isShownStarted(): Boolean {
        return headerShownAnimator?.isStarted ?: false
    }
}
