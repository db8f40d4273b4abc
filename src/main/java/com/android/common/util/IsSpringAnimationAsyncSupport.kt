/*
 * Reports whether the spring_animation_in_anim_thread launcher feature is enabled.
 */
package com.android.common.util

object IsSpringAnimationAsyncSupport : () -> Boolean {
    override fun invoke(): Boolean =
        AppFeatureUtils.isFeatureEnabled("com.android.launcher.spring_animation_in_anim_thread")
}
