/*
 * Reaches the platform's FlexibleWindowManager by reflection: it loads the class by name, takes
 * its singleton from getInstance, and calls one method per operation. Those operations read the
 * minimized task id, request a dodge adjustment, read a left/right limit in mini mode, and notify
 * launcher status. Each reflective call sits inside runCatching, so a missing class or method, or
 * a bad result, is only logged and yields false, 0 or no effect. hasFlexibleWindowOnScreen
 * combines ZoomWindowChangeObserver's state with a pending state read from
 * OplusActivityTaskManager. The entry points ending in ForPanorama, and getLeftRightLimitInMini,
 * do nothing unless PanoramaUtil.supportPanoramicFold() is true.
 */
package com.oplus.quickstep.multiwindow

import android.annotation.SuppressLint
import android.app.OplusActivityTaskManager
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.panorama.PanoramaUtil
import java.lang.reflect.Method

@SuppressLint("initDirectMemberInObjectDeclaration")
object FlexibleWindowReflectManager {

    private const val TAG = "FlexibleWindowReflectManager"
    const val PANORAMIC_DRAG_TO_DODGE_DELAY_TIME: Long = 200
    const val PANORAMIC_DRAG_TO_DODGE_DISPLACEMENT_THRESHOLD = 200f
    const val KEY_QUIT_RECENTS_FLAG = "quitRecentsFlag"
    const val KEY_END_FLAG = "endFlag"
    const val FLEXIBLE_STR_HOME_ANIM = 2
    const val KEY_FLEXIBLE_TASK_PENDING_STATE =
        "androidx.activity.key_flexible_task_pending_exit_to"
    /**
     * Values repeat across these flag groups (4 is both BUNDLE_FLAG_ENTER_RECENTS_VIEW and
     * BUNDLE_FLAG_SWIPE_UP_HOME_QUIT), so a value alone does not tell which flag was meant.
     */
    const val BUNDLE_FLAG_TRIGGER_SPLIT_WINDOW = 1
    const val BUNDLE_FLAG_TRIGGER_CAPSULE = 2
    const val BUNDLE_FLAG_TRIGGER_FLOAT_WINDOW = 3
    const val BUNDLE_FLAG_ENTER_RECENTS_VIEW = 4
    const val BUNDLE_FLAG_DISMISS_ALL_TASKS = 5
    const val BUNDLE_FLAG_SWIPE_UP_HOME_QUIT = 4
    const val BUNDLE_FLAG_SWIPE_UP_TOMINI = 5
    const val BUNDLE_FLAG_SWIPE_UP_CANCEL = 6
    const val BUNDLE_FLAG_BACK_QUIT = 3
    const val BUNDLE_FLAG_CLICK_CLEAR_BUTTON = 2
    const val BUNDLE_FLAG_CLICK_TASKMENU = 6
    const val BUNDLE_FLAG_CLICK_QUIT = 1
    const val BUNDLE_FLAG_CLICK_MENU = 7
    /**
     * These CHANG_* values are compared with the pending state from getFlexibleWindowState;
     * isFloatToZoom tests 8, and hasFlexibleWindowOnScreen returns false for all five.
     */
    const val CHANG_ZOOM_TASK_TO_FULL = 4
    const val CHANG_ZOOM_TASK_TO_FLOAT = 5
    const val CHANG_ZOOM_TASK_TO_BACK = 6
    const val CHANG_ZOOM_TASK_TO_SPLIT = 7
    const val CHANG_FLOAT_TO_ZOOM_TASK = 8

    /**
     * Resolved with Class.forName on every call; nothing is cached between calls.
     */
    private const val TARGET_CLASS_FLEXIBLE_WINDOW_MANAGER =
        "com.oplus.flexiblewindow.FlexibleWindowManager"
    private const val REFLECT_METHOD_GET_INSTANCE = "getInstance"
    private const val REFLECT_METHOD_ADJUST_FLEXIBLE_TASK = "adjustFlexibleTask"
    private const val REFLECT_METHOD_NOTIFY_WMS_LAUNCHER_STATUS = "notifyWmsLauncherStatus"
    private const val REFLECT_METHOD_GET_LEFTRIGHT_LIMIT_INMINI = "getLeftRightLimitInMini"
    private const val REFLECT_METHOD_GET_FLEXIBLE_MINIMIZED_TASK_ID =
        "getFlexibleMinimizedTaskId"

    const val KEY_FLEXIBLE_ADJUST_SCENE = "androidx.flexible.adjustScene"
    const val ADJUST_SCENE_ZOOM_DODGE = "zoomDodge"
    const val KEY_FLEXIBLE_DODGE_BOUNDS = "androidx.flexible.dodgeBounds"
    const val KEY_LAUNCH_FLEXIBLE_TASK_ID = "androidx.activity.LaunchFlexibleTaskId"
    const val STATUS_SWIPE_UP_RELEASE = 2
    const val STATUS_QUIT_RECENTS = 3
    const val INVALID_LAUNCH_FLEXIBLE_TASK_FLAG = 0

    @JvmStatic
    fun isTaskInMinimize(taskId: Int?): Boolean {
        if (taskId == null) {
            return false
        }

        return runCatching {
            val flexibleWindowManagerCls = Class.forName(TARGET_CLASS_FLEXIBLE_WINDOW_MANAGER)
            val getInstance = flexibleWindowManagerCls.getMethod(REFLECT_METHOD_GET_INSTANCE)
            getInstance.isAccessible = true
            val flexibleWindowManager = getInstance.invoke(null)
            val getFlexibleMinimizedTaskId =
                flexibleWindowManagerCls.getMethod(REFLECT_METHOD_GET_FLEXIBLE_MINIMIZED_TASK_ID)
            getFlexibleMinimizedTaskId.isAccessible = true
            val minimizedTaskId =
                getFlexibleMinimizedTaskId.invoke(flexibleWindowManager) as Int
            minimizedTaskId == taskId
        }.onFailure {
            if (LogUtils.isLoggableError()) {
                LogUtils.e(TAG, "get taskId in minimize error: ", it)
            }
        }.getOrDefault(false)
    }

    /**
     * Packs the zoom-dodge scene, the bounds to move away from and the task id into the bundle
     * that adjustFlexibleTask receives.
     */
    private fun createFloatWindowDodgeBundle(dodgeBounds: Rect, dodgeTaskId: Int): Bundle {
        return Bundle().apply {
            putString(KEY_FLEXIBLE_ADJUST_SCENE, ADJUST_SCENE_ZOOM_DODGE)
            putParcelable(KEY_FLEXIBLE_DODGE_BOUNDS, dodgeBounds)
            putInt(KEY_LAUNCH_FLEXIBLE_TASK_ID, dodgeTaskId)
        }
    }

    @JvmStatic
    fun floatWindowViewDodge(dodgeBounds: Rect, taskId: Int) {
        val bundle = createFloatWindowDodgeBundle(dodgeBounds, taskId)
        floatWindowViewDodgeInternal(bundle)
    }

    @JvmStatic
    fun floatWindowViewDodgeForPanorama() {
        if (!PanoramaUtil.supportPanoramicFold()) {
            return
        }
        // Only the scene key is set; no bounds or task id are sent in the panorama case.
        val bundle = Bundle().apply {
            putString(KEY_FLEXIBLE_ADJUST_SCENE, ADJUST_SCENE_ZOOM_DODGE)
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "floatWindowViewDodge for Panorama WorkStation")
        }
        floatWindowViewDodgeInternal(bundle)
    }

    /**
     * Shared by both dodge entry points; a failure is only logged, so callers are never told that
     * the adjustment did not happen.
     */
    private fun floatWindowViewDodgeInternal(bundle: Bundle) {
        runCatching {
            val flexibleWindowManagerCls: Class<*> =
                Class.forName(TARGET_CLASS_FLEXIBLE_WINDOW_MANAGER)
            val getInstance: Method =
                flexibleWindowManagerCls.getMethod(REFLECT_METHOD_GET_INSTANCE)
            getInstance.isAccessible = true
            val flexibleWindowManager = getInstance.invoke(null)
            val adjustFlexibleTask: Method =
                flexibleWindowManagerCls.getMethod(REFLECT_METHOD_ADJUST_FLEXIBLE_TASK, Bundle::class.java)
            adjustFlexibleTask.isAccessible = true
            adjustFlexibleTask.invoke(flexibleWindowManager, bundle)
        }.onFailure {
            if (LogUtils.isLoggableError()) {
                LogUtils.e(TAG, "notify error: ", it)
            }
        }
    }

    /**
     * Wraps the panorama dodge in a Runnable that can be posted and removed as one object; it
     * keeps the same panoramic-fold check.
     */
    val floatWindowDodgeRunnable = Runnable {
        floatWindowViewDodgeForPanorama()
    }

    @JvmStatic
    fun isFloatToZoom() : Boolean {
        return getFlexibleWindowState() == CHANG_FLOAT_TO_ZOOM_TASK
    }

    private fun getFlexibleWindowState(): Int {
        // If the zoom window state, its extension bundle or the key is missing, the result is 0.
        // Zero matches no CHANG_* value, so it falls into the else branch of
        // hasFlexibleWindowOnScreen.
        return OplusActivityTaskManager.getInstance().currentZoomWindowState?.extension?.getInt(
            KEY_FLEXIBLE_TASK_PENDING_STATE, 0
        ) ?: 0
    }

    @JvmStatic
    fun hasFlexibleWindowOnScreen(): Boolean {
        val topWindowZoom = ZoomWindowChangeObserver.topWindowZoom
        // When the top window is not zoomed, the count of active flexible apps and the pending
        // state are never consulted.
        if (!topWindowZoom) {
            return false
        }
        // 如果屏幕上存在多个小窗，直接返回true，显示全部动效
        val activeFlexibleAppsSize = ZoomWindowChangeObserver.activeFlexibleApps.size
        if (activeFlexibleAppsSize > 1) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG,
                    "hasFlexibleWindowOnScreen: TopWindowZoom=$topWindowZoom," +
                            " activeFlexibleAppsSize=$activeFlexibleAppsSize" +
                            ", return true (multiple windows)"
                )
            }
            return true
        }

        // With zero or one active flexible app, the pending state decides: state 0 gives true,
        // while state 6 (CHANG_ZOOM_TASK_TO_BACK) gives false.
        val flexibleWindowState = getFlexibleWindowState()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "hasFlexibleWindowOnScreen: TopWindowZoom=$topWindowZoom," +
                        " flexibleWindowState=$flexibleWindowState," +
                        " activeFlexibleAppsSize=$activeFlexibleAppsSize"
            )
        }
        // TODO: 可升级为设置不同的状态对应的显示白名单，这里先使用黑名单，即设置不显示手势动效的状态
        return when (flexibleWindowState) {
            CHANG_ZOOM_TASK_TO_FULL -> {
                false
            }

            CHANG_ZOOM_TASK_TO_FLOAT -> {
                false
            }

            CHANG_ZOOM_TASK_TO_BACK -> {
                false
            }

            CHANG_ZOOM_TASK_TO_SPLIT -> {
                false
            }

            CHANG_FLOAT_TO_ZOOM_TASK -> {
                false
            }

            else -> {
                true
            }
        }
    }

    @JvmStatic
    fun getLeftRightLimitInMini(context: Context): Int {
        if (!PanoramaUtil.supportPanoramicFold()) {
            return 0
        }

        return runCatching {
            val flexibleWindowManagerCls = Class.forName(TARGET_CLASS_FLEXIBLE_WINDOW_MANAGER)
            val getInstance = flexibleWindowManagerCls.getMethod(REFLECT_METHOD_GET_INSTANCE)
            getInstance.isAccessible = true
            val flexibleWindowManager = getInstance.invoke(null)
            val getLeftRightLimitInMini = flexibleWindowManagerCls.getMethod(
                REFLECT_METHOD_GET_LEFTRIGHT_LIMIT_INMINI,
                Context::class.java
            )
            getLeftRightLimitInMini.isAccessible = true
            return@runCatching getLeftRightLimitInMini.invoke(flexibleWindowManager, context) as Int
        }.onFailure {
            if (LogUtils.isLoggableError()) {
                LogUtils.e(TAG, "getLeftRightLimitInMini: ", it)
            }
        }.getOrDefault(0)
    }

    @JvmStatic
    fun notifyWmsLauncherStatusForPanorama(status: Int?, key: String, endAction: Int) {
        if (PanoramaUtil.supportPanoramicFold()) {
            val bundle = Bundle().apply {
                putInt(key, endAction)
            }
            notifyWmsLauncherStatusInternal(status, bundle)
        }
    }

    private fun notifyWmsLauncherStatusInternal(status: Int?, bundle: Bundle?) {
        // The call is skipped only when both arguments are null; a call with just one of them
        // still goes through.
        if (status == null && bundle == null) {
            return
        }

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "notifyWmsLauncherStatus: status=$status, bundle=$bundle")
        }
        runCatching {
            val flexibleWindowManagerCls = Class.forName(TARGET_CLASS_FLEXIBLE_WINDOW_MANAGER)
            val getInstance = flexibleWindowManagerCls.getMethod(REFLECT_METHOD_GET_INSTANCE)
            getInstance.isAccessible = true
            val flexibleWindowManager = getInstance.invoke(null)
            // The method is matched with a primitive int first parameter. A null status therefore
            // makes invoke throw, which runCatching logs, and nothing is sent.
            val m = flexibleWindowManagerCls.getMethod(
                REFLECT_METHOD_NOTIFY_WMS_LAUNCHER_STATUS,
                Int::class.javaPrimitiveType,
                Bundle::class.java
            )
            m.isAccessible = true
            m.invoke(flexibleWindowManager, status, bundle)
        }.onFailure {
            if (LogUtils.isLoggableError()) {
                LogUtils.e(TAG, "notifyWmsLauncherStatus error: ", it)
            }
        }
    }
}
