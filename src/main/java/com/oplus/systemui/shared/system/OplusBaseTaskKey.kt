/*
 * Records a task's top component and its flexible-window support, filled from a TaskInfo by init;
 * platform failures are logged, not thrown.
 */
package com.oplus.systemui.shared.system

import android.app.TaskInfo
import android.content.ComponentName
import android.util.Log
import com.oplus.flexiblewindow.FlexibleWindowManager

open class OplusBaseTaskKey {

    @JvmField
    var topComponent: ComponentName? = null

    fun topClassName(): String =
        topComponent?.className ?: ""

    @JvmField
    var isSupportsPocketStudio = false

    @JvmField
    var taskOrder: Int = 1

    @JvmField
    var flexibleWindowMode: Int = -1

    private fun isTaskInfoSupport(taskInfo: TaskInfo): Boolean {
        return try {
            // Any Throwable from the manager is logged and reported as false.
            FlexibleWindowManager.getInstance()
                .isPocketStudioMultiWindowSupported(taskInfo)
        } catch (e: Throwable) {
            Log.d("TaskKey", "isTaskInfoSupport(), e=$e")
            false
        }
    }

    fun init(info: TaskInfo) {
        // Falls back from topActivity to origActivity to realActivity, and stays null if all three
        // are null.
        topComponent = info.topActivity
            ?: info.origActivity
            ?: info.realActivity
        isSupportsPocketStudio = isTaskInfoSupport(info)
        // On failure flexibleWindowMode keeps its earlier value, which is -1 unless set before.
        try {
            flexibleWindowMode = FlexibleWindowManager.getInstance()
                .getFlexibleWindowState(info)
        } catch (e: Throwable) {
            Log.e("TaskKey", "fail to getFlexibleWindowState(), e=$e")
        }
    }
}
