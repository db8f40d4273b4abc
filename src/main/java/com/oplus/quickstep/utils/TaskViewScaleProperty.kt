/*
 * Animatable scale property that applies one value to a task view and its header icon, and reads
 * back the view's scaleX.
 */
package com.oplus.quickstep.utils

import android.util.FloatProperty
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView

/**
 * setScaleX and setScaleY rate is one to one
 */
class TaskViewScaleProperty : FloatProperty<TaskView>("task_view_scale_property") {
    override fun get(view: TaskView?): Float = view?.scaleX ?: 1F

    override fun setValue(view: TaskView?, value: Float) {
        // Null views and NaN frames leave the current scale unchanged.
        if (view == null || value.isNaN()) {
            return
        }
        // While an Oplus task view's thumbnail is in alignment, scale writes are skipped.
        if (view is OplusTaskViewImpl && view.isThumbnailViewInAlignment) {
            return
        }
        if (view.scaleX != value || view.scaleY != value) {
            view.scaleX = value
            view.scaleY = value
            view.mHeader?.taskIcon?.scaleX = value
            view.mHeader?.taskIcon?.scaleY = value
        }
    }
}
