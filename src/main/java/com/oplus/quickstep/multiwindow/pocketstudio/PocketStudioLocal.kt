/*
 * Wraps the flexible-window manager's pocket studio calls in static helpers that Java callers can
 * reach through @JvmStatic. Each call into FlexibleWindowManager sits inside runCatching, so a
 * thrown error is logged and becomes null or false instead of reaching the caller. The hasFeature
 * gate is read once and ANDed into every support and flag check. Task checks go through the task
 * key's base intent, whose extra flag bits are tested.
 */
package com.oplus.quickstep.multiwindow.pocketstudio

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.Display.DEFAULT_DISPLAY

import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.CallerLogUtils
import com.android.common.util.ScreenUtils
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.content.OplusIntent
import com.oplus.flexiblewindow.FlexibleWindowManager

object PocketStudioLocal {

    private const val TAG = "PocketStudioLocal"

    /**
     * Read once, when the object is first used; every support and flag check below gives false
     * when this is false.
     */
    val hasFeature = AppFeatureUtils.isSupportPocketStudio()

    /**
     * Flattened "package/class" strings that sameComponent compares against; matching either one
     * counts.
     */
    private const val COMPONENT_NAME = "com.oplus.exserviceui/com.valberen.canvasmode.canvas.ContainerActivity"
    private const val COMPONENT_NAME_14_1 = "com.oplus.pscanvas/com.oplus.pscanvas.canvasmode.canvas.ContainerActivity"

    /**
     * Returns the map reported by the window manager for the given display, or null if that call
     * throws.
     */
    @JvmStatic
    fun getTaskRegion(displayId: Int = DEFAULT_DISPLAY): MutableMap<Int, Rect>? {
        return runCatching {
            FlexibleWindowManager.getInstance().getPocketStudioTaskRegion(displayId)
        }.getOrElse {
            CallerLogUtils.b("getTaskRegion(), e=", TAG, it)
            null
        }
    }

    /**
     * Delegates through the task key's base intent, so a null task, key or intent gives false.
     */
    @JvmStatic
    fun hasEmbeddedTask(task: Task?): Boolean {
        return hasEmbeddedTask(task?.key?.baseIntent)
    }

    /**
     * On the full-device path the answer is hasFeature alone; otherwise the window manager is
     * asked with the app context, and a throw counts as unsupported.
     */
    @JvmStatic
    fun isSupport(): Boolean {
        if (isFullDeviceSupportPS()) {
            return hasFeature
        }
        if (hasFeature) {
            return runCatching {
                FlexibleWindowManager.getInstance().isSupportPocketStudio(LauncherApplication.getAppContext())
            }.getOrElse {
                CallerLogUtils.b("isSupport(), e=", TAG, it)
                false
            }
        }
        return false
    }

    @JvmStatic
    fun isTaskSupport(task: Task?): Boolean {
        // The key's flag must be exactly true, so a null task or key gives false.
        return hasFeature && task?.key?.isSupportsPocketStudio == true
    }

    /**
     * 是否是管家容器 ContainerActivity
     */
    @JvmStatic
    fun sameComponent(componentName: ComponentName?): Boolean {
        // A null componentName makes both sides null-versus-string comparisons, so the result is
        // false.
        return (componentName?.flattenToString() == COMPONENT_NAME
                || componentName?.flattenToString() == COMPONENT_NAME_14_1)
    }

    @JvmStatic
    fun isFullDeviceSupportPS(): Boolean = hasFeature

    /**
     * 当前设备/页面是否支持管家
     */
    @JvmStatic
    fun isDeviceStateSupport(): Boolean {
        if (isFullDeviceSupportPS()) {
            return hasFeature
        } else {
            // Off the full-device path, an expanded fold screen or a tablet is also required.
            return hasFeature && (ScreenUtils.isFoldScreenExpanded() || AppFeatureUtils.isTablet())
        }
    }

    /**
     * 启动管家
     *
     * @param context            上下文环境
     * @param intentList         需要加载的 Intent
     * @param taskIdList         需要加载的TaskId
     * @param userIdList         需要加载的App所属用户，userId
     * @param focusIndex         选中的位置
     * @param bundle             启动参数
     */
    @JvmStatic
    fun start(context: Context,
              intentList: List<Intent>,
              taskIdList: IntArray,
              userIdList: IntArray,
              focusIndex: Int = 0,
              bundle: Bundle): Boolean {
        // The guard skips building the task-id string when info logging is off.
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "start(), tasks=${taskIdList.contentToString()}")
        }

        // True means only that startPocketStudio returned without throwing; any exception is
        // logged and returned as false.
        return runCatching {
            FlexibleWindowManager.getInstance()
                .startPocketStudio(context, intentList, taskIdList, userIdList, focusIndex, bundle)
            true
        }.getOrElse {
            CallerLogUtils.b("start(), e=", TAG, it)
            false
        }
    }

    @JvmStatic
    fun hasEmbeddedTask(intent: Intent?): Boolean {
        // Tests bit 0x4000 of the intent's extra flags; feature off or null intent gives false.
        return hasFeature && intent != null && (OplusIntent.getOplusFlags(intent) and 0x4000) != 0
    }

    @JvmStatic
    fun isEmbeddedTask(intent: Intent?): Boolean {
        // Same test as hasEmbeddedTask but on bit 0x8000, so an intent may carry either bit, both
        // or neither.
        return hasFeature && intent != null && (OplusIntent.getOplusFlags(intent) and 0x8000) != 0
    }

    @JvmStatic
    fun isEmbeddedTask(task: Task?): Boolean {
        return isEmbeddedTask(task?.key?.baseIntent)
    }
}
