/*
 * Animatable property that fades a task header's title and lock icon with one alpha; reads default
 * to 1 when the header is missing.
 */
package com.oplus.quickstep.utils

import android.util.FloatProperty
import com.android.quickstep.views.TaskView

class TaskViewTitleAlphaProperty : FloatProperty<TaskView>("task_view_title_alpha_property") {
    override fun get(view: TaskView?): Float {
        return view?.mHeader?.titleAlpha ?: 1F
    }

    override fun setValue(view: TaskView?, titleAlpha: Float) {
        view?.mHeader?.titleAlpha = titleAlpha
        (view?.mHeader?.lockIcon)?.alpha = titleAlpha
    }
}
