/*
 * Overrides only state element index 1, building a spring on the recents panel's adjacent-page
 * horizontal offset property, which animates between the given values. Every other index falls
 * through to the superclass animation unchanged.
 */
package com.android.quickstep.util

import android.animation.Animator
import com.android.launcher3.anim.SpringAnimationBuilder
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.views.RecentsView

open class OplusRecentsAtomicAnimationFactoryImpl<ACTIVITY_TYPE : StatefulActivity<*>, STATE_TYPE>(
    val activity: ACTIVITY_TYPE,
) : RecentsAtomicAnimationFactory<ACTIVITY_TYPE, STATE_TYPE>(activity) {
    override fun createStateElementAnimation(index: Int, vararg values: Float): Animator {
        when (index) {
            1 -> {
                // A damping ratio of 0.99 is just under critical, so the offset settles with
                // almost no overshoot; 0.002 is the smallest change the spring treats as visible.
                return SpringAnimationBuilder(mActivity)
                    .setMinimumVisibleChange(0.002f)
                    .setDampingRatio(0.99f)
                    .setStiffness(800f)
                    .setValues(*values)
                    .build<RecentsView<*, *>>(activity.getOverviewPanel(), RecentsView.getAdjacentPageHorizontalOffsetProperty());
            }
        }
        return super.createStateElementAnimation(index, *values)
    }
}
