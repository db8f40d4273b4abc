/*
 * Reads panorama information from a task's oplusExtraBundle. isTaskInPanoramaState checks the task
 * for null and then passes its bundle to the private isInPanoramaState, which accepts only four
 * integer states. getPanoramaWindowRect reads a Rect parcelable from the same bundle. Each method
 * logs and returns false or null when the task or the bundle is missing.
 */
package com.oplus.quickstep.panorama

import android.graphics.Rect
import android.os.Bundle

import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils

import kotlin.jvm.JvmStatic

object PanoramaTaskManager {
    private const val TAG = "PanoramaTaskManager"
    private const val KEY_FLOAT_WINDOW_STATE = "key_flexible_task_state"
    private const val FLEXIBLE_STATE_NONE = 0

    private fun isInPanoramaState(bundle: Bundle?): Boolean {
        if (bundle == null) {
            LogUtils.e(TAG, "isInPanoramaState err. bundle is empty.")
            return false
        }
        // A bundle without the key yields FLEXIBLE_STATE_NONE (0), which is not one of the
        // accepted values, so such a task is not treated as panorama.
        val type = bundle.getInt(KEY_FLOAT_WINDOW_STATE, FLEXIBLE_STATE_NONE)
        // Flexible task states that count as panorama
        return type == 1 ||
                type == 2 ||
                type == 8 ||
                type == 9
    }

    @JvmStatic
    fun isTaskInPanoramaState(task: Task?): Boolean {
        if (task == null) {
            LogUtils.e(TAG, "isTaskInPanoramaState err, task is null")
            return false
        }
        return isInPanoramaState(task.oplusExtraBundle)
    }

    fun getPanoramaWindowRect(task: Task?): Rect? {
        if (task == null) {
            LogUtils.e(TAG, "getPanoramaWindowRect err, task is null")
            return null
        }
        // The result stays null when the bundle or the VisualBounds key is absent, and the debug
        // log is written only when the key is present.
        var res: Rect? = null
        val bundle = task.oplusExtraBundle
        if (bundle != null && bundle.containsKey("androidx.flexible.VisualBounds")) {
            res = bundle.getParcelable("androidx.flexible.VisualBounds", Rect::class.java)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "getPanoramaWindowRect taskId=${task.id}, ret=$res")
            }
        }
        return res
    }
}
