/*
 * When invoked, zeroes all five velocity values of the spring held in the ref, which must already
 * hold a spring.
 */
package com.android.launcher3.anim

import com.android.quickstep.util.animation.CustomRectFSpringAnim
import kotlin.jvm.internal.Ref

internal class ResetVelocityAction (private val rectFSpringAnim: Ref.ObjectRef<CustomRectFSpringAnim?>) :
    () -> Unit {
    override fun invoke() {
        rectFSpringAnim.element!!.setVelocity(0f, 0f, 0f, 0f, 0f)
    }
}
