/*
 * Runs alpha spring animations for two view groups of a toolbar: one holding the secondary title
 * container with the back view, and one holding only the back view. Each group gets one spring,
 * created on first request and kept in a cache for reuse. cancelAnimation walks every cached
 * spring, logging rather than rethrowing any exception. cleanup runs it and then empties the
 * cache, so later requests build new springs.
 */
package com.android.launcher.togglebar

import android.os.Debug
import android.view.View
import androidx.activity.ValueWarnLog
import com.android.common.util.CallerLogUtils
import com.android.launcher.AnimationLogger
import com.android.launcher.batchdrag.SpringForceFactory
import com.android.launcher3.anim.AlphaTarget
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils

class ToggleToolbarAnimManager(
    secondaryTitleContainer: View,
    backToMainPage: View,
) {
    companion object {
        private const val TAG = "ToggleToolbarAnimManager"
        private const val ALPHA_RESPONSE = 0.3f
    }

    val mTitleAndBackTarget = AlphaTarget(secondaryTitleContainer, backToMainPage)
    val mBackTarget = AlphaTarget(backToMainPage)
    /**
     * Holds one spring per target, filled lazily by animateToTargetAlpha.
     */
    private val animationCache = mutableMapOf<AlphaTarget, COUISpringAnimation>()

    private fun createAnimation(target: AlphaTarget): COUISpringAnimation {
        return COUISpringAnimation(target, AlphaTarget.ALPHA).apply {
            A = SpringForceFactory.create(ALPHA_RESPONSE, 0f)
            // Smallest alpha step that still counts as a visible change
            k(1f / 256f)
        }
    }

    fun animateToTargetAlpha(finalAlpha: Float, target: AlphaTarget) {
        // Skips when the target already holds the requested alpha and no spring is still moving
        // it, so no animation or log is produced.
        if (finalAlpha == target.getAlpha() && animationCache[target]?.isRunning() != true) {
            AnimationLogger.log("animateToTargetAlpha return ", finalAlpha, TAG)
            return
        }

        // Views are made visible only for a fade to 1; a fade to any other value leaves visibility
        // unchanged.
        if (finalAlpha == 1f) {
            for (view in target.mViews) {
                view.visibility = View.VISIBLE
            }
        }

        val animation = animationCache.getOrPut(target) { createAnimation(target) }

        animation.p(finalAlpha)

        // Caller frames are gathered only when info logging is on, which skips the stack walk
        // otherwise.
        if (LogUtils.isLoggableInfo()) {
            CallerLogUtils.log(Debug.getCallers(5), TAG, StringBuilder("animateToTargetAlpha: ")
                    .append(finalAlpha)
                    .append("  view: ").append(target.mViews)
                    .append(" caller: "))
        }
    }

    fun cancelAnimation() {
        animationCache.values.forEach { animation ->
            try {
                animation.c()
            } catch (e: Exception) {
                ValueWarnLog.warn("cancelAnimation failed: ", e.message, TAG)
            }
        }
    }

    fun cleanup() {
        // Cancelling before clearing reaches every spring while it is still in the cache; clearing
        // first would leave them unvisited.
        cancelAnimation()
        animationCache.clear()
    }
}
