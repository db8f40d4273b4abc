/*
 * Reflective helpers that reach members declared on FlexibleTaskView, FlexibleWindowManager and a
 * RunningTaskInfo by name, forcing each one accessible before use. All but captureLeash wrap the
 * lookup and call in runCatching, log any failure and then return null or do nothing. A null view
 * or info gives null or no call, with no lookup.
 */
package com.oplus.quickstep.dynamictask.flexible

import android.app.ActivityManager
import android.graphics.Bitmap
import android.os.Bundle
import android.window.ScreenCapture

import com.oplus.basecommon.log.LogUtils
import com.oplus.flexiblewindow.FlexibleTaskView
import com.oplus.flexiblewindow.FlexibleWindowManager

import java.util.concurrent.Executor

object FlexibleReflection {

    private const val TAG = "RFT_FlexibleReflection"

    fun captureLeash(view: FlexibleTaskView?): Bitmap? {
        // getDeclaredMethod searches only the runtime class itself, and this helper has no
        // runCatching, so a lookup or invoke failure propagates to the caller.
        val captureFun = view?.javaClass?.getDeclaredMethod("captureLeash")?.apply {
            isAccessible = true
        }
        val hardwareBuffer = captureFun?.invoke(view)
        // Any other result, null included, returns null.
        return if (hardwareBuffer is ScreenCapture.ScreenshotHardwareBuffer) {
            Bitmap.wrapHardwareBuffer(hardwareBuffer.hardwareBuffer, hardwareBuffer.colorSpace)
        } else null
    }

    fun exitFlexibleEmbeddedTask(embeddedTaskId: Int) {
        runCatching {
            val fbwManager = FlexibleWindowManager.getInstance()
            fbwManager.javaClass.getDeclaredMethod("exitFlexibleEmbeddedTask", Int::class.java).apply {
                isAccessible = true
            }.invoke(fbwManager, embeddedTaskId)
        }.onFailure {
            LogUtils.e(TAG, "exitFlexibleEmbeddedTask(), e=$it")
        }
    }

    fun getFlexibleTaskInfo(view: FlexibleTaskView?): ActivityManager.RunningTaskInfo? {
        return runCatching {
            view?.javaClass?.getDeclaredField("mTaskInfo")?.apply {
                isAccessible = true
            }?.get(view) as? ActivityManager.RunningTaskInfo
        }.onFailure {
            LogUtils.e(TAG, "getFlexibleTaskInfo(), e=$it")
        }.getOrNull()
    }

    /**
     * The cast to T is unchecked, so a wrong T is not caught here and surfaces where the caller
     * uses the value.
     */
    fun <T : Any?> getTaskInfoField(info: ActivityManager.RunningTaskInfo?, name: String): T? {
        if (info == null) return null
        return kotlin.runCatching {
            // The field is looked up on the superclass of the task info
            info.javaClass.superclass.getDeclaredField(name).apply {
                isAccessible = true
            }.get(info) as T?
        }.onFailure {
            LogUtils.e(TAG, "getPidUid(), e=$it")
        }.getOrNull()
    }

    fun initFlexibleTaskView(view: FlexibleTaskView?, bundle: Bundle) {
        kotlin.runCatching {
            // The call happens only for a non-null view.
            view?.javaClass?.getDeclaredMethod("init", Bundle::class.java)?.apply {
                isAccessible = true
            }?.invoke(view, bundle)
        }.onFailure {
            LogUtils.e(TAG, "initFlexibleView(), e=$it")
        }
    }

    fun setWorkExecutor(view: FlexibleTaskView?, workExecutor: Executor) {
        kotlin.runCatching {
            // Errors thrown inside setWorkExecutor itself are also caught and logged.
            view?.javaClass?.getDeclaredMethod("setWorkExecutor", Executor::class.java)?.apply {
                isAccessible = true
            }?.invoke(view, workExecutor)
        }.onFailure {
            LogUtils.e(TAG, "setWorkExecutor(), e=$it")
        }
    }
}
