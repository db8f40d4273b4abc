/*
 * Drives the IME window insets between hidden and shown with a spring, for the all-apps search
 * screen. onReady builds the spring over the progress field through property and sets the starting
 * insets. Each spring value is blended by evaluateInsets into insets applied to the controller.
 * When the controller isn't cancelled, the final lambda asks the search layout's insets callback
 * whether the IME ends shown. currentImeInsets sits in the companion and is shared by every
 * instance, so a hide can start from wherever an interrupted show left the keyboard.
 */
package com.android.launcher3.allapps.search

import android.animation.TypeEvaluator
import android.graphics.Insets
import android.view.WindowInsetsAnimationControlListener
import android.view.WindowInsetsAnimationController
import androidx.dynamicanimation.animation.FloatPropertyCompat
import com.android.launcher3.allapps.BaseAllAppsContainerView
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils

class AllAppsWindowInsetsAnimationControlListener(private val searchLayout: LauncherAppsSearchContainerLayout, private val allAppView: BaseAllAppsContainerView<*>, private val showIme: Boolean, private val needAnimateBackground: Boolean = false, private val functionOnEnd: (() -> Unit)? = null) : WindowInsetsAnimationControlListener {

    /**
     * Null until onReady runs; onCancelled and both hide queries go through it and treat null as
     * nothing to do.
     */
    private var animator: COUISpringAnimation? = null

    /**
     * Only read and written through property, which is what the spring built in runTransition is
     * given as its target property.
     */
    private var progress = 0f
    private val insetsEvaluator = TypeEvaluator<Insets> { fraction: Float, startValue: Insets, endValue: Insets ->
        evaluateInsets(
            fraction,
            startValue,
            endValue
        )
    }

    /**
     * getValue reads this listener's own progress rather than the argument's; both name the same
     * field because runTransition builds the spring with this as the target.
     */
    private val property: FloatPropertyCompat<AllAppsWindowInsetsAnimationControlListener> =
        object : FloatPropertyCompat<AllAppsWindowInsetsAnimationControlListener>("imeTranslateY") {
            override fun getValue(controller: AllAppsWindowInsetsAnimationControlListener): Float {
                return progress
            }

            override fun setValue(controller: AllAppsWindowInsetsAnimationControlListener, progress: Float) {
                controller.progress = progress
            }
        }

    override fun onReady(controller: WindowInsetsAnimationController, types: Int) {
        animator = runTransition(controller)
    }

    private fun runTransition(controller: WindowInsetsAnimationController): COUISpringAnimation {
        val response = if (showIme) SHOW_RESPONSE else HIDE_RESPONSE
        // 1. 属性动画进度的形式驱动插值器进度
        val animation = COUISpringAnimation(this, property, 1.0f)
        // 配置弹簧参数及动画进度的最小可见变化
        val force: COUISpringForce = animation.A
        force.a(0.0f)
        force.d(response)
        animation.k(MINIMUM_CHANGE)
        animation.m(0.0f)
        // 2. 正常搜索时
        var startInsets = Insets.NONE
        //  2.1. 搜索时，Ime或者虚拟键盘弹出过程中从 hidden 动画到 shown
        if (showIme) {
            startInsets = controller.hiddenStateInsets
        }
        //  2.2. 搜索时，Ime或者虚拟键盘隐藏过程中，从当前 Insets 动画到 hidden
        else {
            // 比较 currentImeHeight 和 hidden 状态下的 controller.shownStateInsets
            //   因为此时可能展开过程中打断，在 Ime 没有完全弹出来的时候再点关闭
            startInsets = if (currentImeInsets.bottom > controller.shownStateInsets.bottom) controller.shownStateInsets else currentImeInsets
        }
        // 3. Ime或者虚拟键盘弹出后, 搜索界面直接关闭直接从 shown 动画到 hidden
        var endInsets = if (showIme) {
            controller.shownStateInsets
        } else {
            controller.hiddenStateInsets
        }
        if (LogUtils.isLoggableDebug()) {
            if (showIme) {
                LogUtils.d("$TAG", "onReady imeHeight: ${endInsets.bottom - startInsets.bottom}")
            } else {
                LogUtils.d(TAG, "onReady start $startInsets")
            }
        }
        // For a hide, startInsets is currentImeInsets capped at shownStateInsets: with a shown
        // bottom of 900, a show interrupted at 600 starts the hide from 600, while 1000 would
        // start it from 900. The controller is only moved here when that start differs from the
        // shown insets.
        if (!showIme) {
            if (startInsets != controller.shownStateInsets) {
                controller.setInsetsAndAlpha(startInsets, 1.0f, 0.0f)
            }
        }
        // A show always jumps to the hidden insets with alpha 1 and fraction 0 before any spring
        // value arrives.
        if (showIme) {
            controller.setInsetsAndAlpha(startInsets, 1.0f, 0.0f)
        }
        // Each value is used both as the blend fraction and as the fraction passed to the
        // controller; during a show it is also stored in currentImeInsets so a later hide can
        // start from it.
        animation.b { anim, value, _ ->
            if (controller.isReady) {
                // 实时根据进度更新当前 Insets 值
                val currentInsets = insetsEvaluator.evaluate(value, startInsets, endInsets)
                if (showIme) {
                    currentImeInsets = currentInsets
                }
                controller.setInsetsAndAlpha(currentInsets, 1f, value)
            } else {
                // 窗口未准备就绪时取消动画
                anim.c()
            }
        }
        // Only when the controller isn't cancelled: shown, from the insets callback, picks both
        // the stored currentImeInsets (shown insets or NONE) and the state passed to finish.
        animation.a { _, _, _, _ ->
            if (!controller.isCancelled) {
                val shown = searchLayout.mInsetsCallback.getImeShowType(showIme)
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onFinished $shown")
                }
                currentImeInsets = if (shown) controller.shownStateInsets else Insets.NONE
                controller.finish(shown)
            }
        }
        // 关闭时执行搜索界面动画
        if (needAnimateBackground && !showIme) {
            // Only for a hide with needAnimateBackground, and done once during setup, not per
            // spring value.
            allAppView.animateForSearch(false, null, searchLayout.mInsetsCallback, false)
            searchLayout.mInsetsCallback.tryCancelShowImeAnim()
        }
        // Must stay after the startInsets choice above, which reads the old shared value for a
        // hide.
        currentImeInsets = controller.hiddenStateInsets
        animation.v()
        return animation
    }

    /**
     * Runs functionOnEnd, if one was given, whatever state the insets ended in.
     */
    override fun onFinished(controller: WindowInsetsAnimationController) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onFinished")
        }
        functionOnEnd?.invoke()
    }

    /**
     * controller may be null here; animator is null if onReady never ran, and then nothing else
     * happens.
     */
    override fun onCancelled(controller: WindowInsetsAnimationController?) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onCancelled showIme $showIme, currentImeInsets $currentImeInsets")
        }
        animator?.c()
    }

    /**
     * Returns true only for a hide listener whose animator exists and reports j, after calling u
     * on it; a show listener, or one that never got onReady, returns false without touching
     * anything.
     */
    fun tryFinishHideImeAnimation(): Boolean {
        val needFinishHideAnimation = animator?.let {
            it.j && !showIme
        } ?: false
        if (needFinishHideAnimation) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "skipToEnd")
            }
            animator?.u()
        }
        return needFinishHideAnimation
    }

    /**
     * Same test as tryFinishHideImeAnimation, but makes no call on the animator.
     */
    fun isHideImeAnimationRunning(): Boolean {
        return animator?.let {
            it.j && !showIme
        } ?: false
    }

    companion object {
        private const val TAG = "AllAppsWindowInsetsAnimationControlListener"

        /**
         * Chosen by showIme and handed to the spring force through d.
         */
        private const val SHOW_RESPONSE = 0.38f
        private const val HIDE_RESPONSE = 0.35f
        private const val MINIMUM_CHANGE = 0.001f

        /**
         * Linear blend of each edge, truncated toward zero by toInt: a bottom going from 0 to 900
         * at fraction 0.3333 gives 299.97, so 299.
         */
        private fun evaluateInsets(fraction: Float, startValue: Insets, endValue: Insets): Insets {
            val left = (startValue.left + (endValue.left - startValue.left) * fraction).toInt()
            val top = (startValue.top + (endValue.top - startValue.top) * fraction).toInt()
            val right = (startValue.right + (endValue.right - startValue.right) * fraction).toInt()
            val bottom = (startValue.bottom + (endValue.bottom - startValue.bottom) * fraction).toInt()
            return Insets.of(left, top, right, bottom)
        }

        /**
         * Kept in the companion, so every listener instance shares it, and Java sees it as a
         * static accessor.
         */
        @JvmStatic
        var currentImeInsets: Insets = Insets.NONE
    }
}
