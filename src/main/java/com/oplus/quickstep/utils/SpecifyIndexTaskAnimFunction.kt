/*
 * Function that takes a page index and either builds a dismiss translation animator for that page
 * or returns null. The index is rejected when it is out of range, when no page exists there, or
 * when the page is a stack task view still waiting for removal. Otherwise the page gets a scale-1
 * animator with a horizontal dismiss translation, plus the abort-scroll listener.
 */
package com.oplus.quickstep.utils

import android.animation.ObjectAnimator
import com.android.launcher3.anim.PropertyListBuilder
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusStackTaskView
import com.android.quickstep.views.OplusTaskViewImpl

internal class SpecifyIndexTaskAnimFunction(
    private val rv: OplusRecentsViewImpl<*, *>,
    private val displacementX: Float
) : Function1<Int, ObjectAnimator?> {
    override fun invoke(pageAt: Int): ObjectAnimator? {
        var targetPageIndex: Int? = pageAt //inner check
        val pageAt1 = targetPageIndex

        // Example: with pageCount 4, index 4 or -1 returns null, while index 3 passes only if a
        // view exists there.
        if (pageAt1 != null && (pageAt1 < 0 || pageAt1 >= rv.pageCount || rv.getPageAt(pageAt1) == null)) {
            targetPageIndex = null
        }
        targetPageIndex?.let {
            val oplusStackTaskView = rv.getPageAt(it) as? OplusStackTaskView
            if (oplusStackTaskView?.mWaitingForRemoving == true) {
                targetPageIndex = null
            }
        }
        if (targetPageIndex == null) {
            return null
        } else {
            // Safe to unwrap here because the null case returned above.
            val specifyIndexTaskView = rv.getPageAt(targetPageIndex!!)
            //dismis translate anim
            val builder = PropertyListBuilder()
            val taskDismissAnim = builder
                .scale(1f)
                .ofFloat(OplusTaskViewImpl.COMPAT_DISMISS_TRANS_X, displacementX).build(specifyIndexTaskView)
            taskDismissAnim.addListener(SpecifyIndexAbortListener(rv))
            return taskDismissAnim
        }
    }
}
