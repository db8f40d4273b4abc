package com.android.quickstep.views

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.util.FloatProperty
import android.view.View
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.recents.model.ThumbnailData

/**
 * Draws a task's snapshot inside its [TaskView], scaled and clipped by [mPreviewPositionHelper],
 * dimmed by [mDimAlpha].
 */
open class TaskThumbnailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        @JvmField
        val DIM_ALPHA: FloatProperty<TaskThumbnailView> = object : FloatProperty<TaskThumbnailView>("dimAlpha") {
            override fun setValue(view: TaskThumbnailView, dimAlpha: Float) = view.setDimAlpha(dimAlpha)
            override fun get(view: TaskThumbnailView): Float = view.mDimAlpha
        }
    }

    /**
     * Works out the matrix that maps a task's snapshot into the thumbnail view's bounds.
     */
    open class PreviewPositionHelper {
        @JvmField
        val mMatrix = Matrix()

        open fun getMatrix(): Matrix = mMatrix
    }

    @JvmField
    var mThumbnailData: ThumbnailData? = null

    @JvmField
    protected var mTask: Task? = null

    @JvmField
    var mDimAlpha = 0f

    open fun setDimAlpha(dimAlpha: Float) {
        mDimAlpha = dimAlpha
        invalidate()
    }

    open fun bind(task: Task?) {
        mTask = task
    }
}
