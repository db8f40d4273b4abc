/*
 * Extends FlexibleTaskView so that, when its surface is destroyed and a system property allows it,
 * the embedded container task is removed through FlexibleWindowManager. Callers set the task id
 * and a work executor first. The removal runs on that executor and sends the stored task id with
 * the host Activity's task id.
 */
package com.oplus.quickstep.integration.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import com.heytap.nearx.tangramconfig.util.SystemProperty
import com.oplus.basecommon.log.LogUtils
import com.oplus.flexiblewindow.FlexibleTaskView
import com.oplus.flexiblewindow.FlexibleWindowManager
import java.util.concurrent.Executor

class IntegrationFlexibleTaskView : FlexibleTaskView {

    companion object {
        private const val TAG = "IntegrationFlexibleTaskView"
        /**
         * Read once when the class loads, defaulting to false, so later changes to the property
         * are not seen.
         */
        val SUPPORT_DELAY_MOVE_TASK_TO_BACK: Boolean =
            SystemProperty.getBoolean("sys.embedded_task.move_to_back", false)

        private fun handleSurfaceDestroyed(taskView: IntegrationFlexibleTaskView) {
            val context = taskView.context
            // Only an Activity context gives a host task id; any other context skips the removal.
            if (context is Activity) {
                val hostTaskId: Int = context.taskId
                LogUtils.i(
                    TAG, "surfaceDestroyed removeEmbeddedContainerTask taskId:" +
                            "${taskView.mTaskId}, hostTaskId:$hostTaskId"
                )
                FlexibleWindowManager.getInstance()
                    .removeEmbeddedContainerTask(taskView.mTaskId, hostTaskId)
            }
        }
    }

    /**
     * Keeps its initial value until setTaskId is called; the removal sends whatever value is held
     * at that moment.
     */
    private var mTaskId: Int = -1
    private var mWorkExecutor: Executor? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    fun setTaskId(taskId: Int) {
        mTaskId = taskId
    }

    override fun setWorkExecutor(workExecutor: Executor?) {
        super.setWorkExecutor(workExecutor)
        mWorkExecutor = workExecutor
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        super.surfaceDestroyed(holder)

        // remove the embedded container task on the work executor
        if (SUPPORT_DELAY_MOVE_TASK_TO_BACK) {
            // With no work executor set, the removal is skipped.
            mWorkExecutor?.execute { handleSurfaceDestroyed(this) }
        }
    }
}
