/*
 * Animatable float property that sets a task view's thumbnail dim and its header icon dim
 * together.
 */
package com.oplus.quickstep.utils

import android.util.FloatProperty
import com.android.quickstep.views.TaskView

class TaskViewDimAlphaProperty : FloatProperty<TaskView>("task_view_dim_alpha_property") {
    /**
     * Reads the thumbnail dim only; a missing view or thumbnail reads as 0.
     */
    override fun get(view: TaskView?): Float = view?.thumbnail?.dimAlpha ?: 0f

    override fun setValue(view: TaskView?, dimAlpha: Float) {
        if (view?.thumbnail?.dimAlpha != dimAlpha) {
            view?.thumbnail?.dimAlpha = dimAlpha
        }
        if (view?.mHeader?.taskIcon?.iconDimAlpha != dimAlpha) {
            view?.mHeader?.taskIcon?.setDimAlpha(dimAlpha)
        }
    }
}
