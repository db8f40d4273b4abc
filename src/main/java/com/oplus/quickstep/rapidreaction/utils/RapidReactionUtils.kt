/*
 * Answers whether a task can open in, or is already in, a zoom or floating window, whether it can
 * split the screen, and related screen-mode checks. Most task checks read an extra Bundle from the
 * TaskInfo by reflection through getExtraBundleField and then test flags in it. When that Bundle
 * holds no component name, support is worked out instead by asking the zoom-window manager about
 * the task's base and top activities. Which of the two component checks runs depends on whether
 * flexible floating windows are supported. Exceptions from zoom-window manager calls are caught
 * and turned into a result rather than thrown.
 */
package com.oplus.quickstep.rapidreaction.utils

import android.app.ActivityManager
import android.app.TaskInfo
import android.content.ComponentName
import android.os.Bundle
import android.view.OplusScreenDragUtil
import com.android.common.util.AppFeatureUtils
import com.android.launcher.custom.CustomizeRestrictionManager
import com.android.launcher3.BaseActivity
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.multiwindow.MultiWindowManager
import com.oplus.systemui.shared.system.OplusBaseTask
import com.oplus.zoomwindow.OplusZoomWindowInfo
import com.oplus.zoomwindow.OplusZoomWindowManager
import java.lang.reflect.Field
import kotlin.LazyThreadSafetyMode

object RapidReactionUtils {
    private const val TAG = "RapidReactionUtils"

    private const val KEY_FULL_SCREEN = "toFullScreen"
    private const val KEY_SUPPORT_FREE_FORM = "isSupportFreeForm"
    private const val KEY_FLOAT_WINDOW_STATE = "key_flexible_task_state"
    private const val KEY_FLEXIBLE_TASK_ALPHA = "androidx.flexible.Alpha"
    private const val BUNDLE_NAME = "mOplusExtraBundle"
    private const val COMPONENT_NAME = "componentName"
    private const val FLOAT_WINDOW_STATE_NONE = 0

    private var inSingleHandModeState = false
    /**
     * Computed on the first read through isSupportZoomWindowMode and cached after that; NONE mode
     * skips synchronization, so first reads on several threads may each compute it.
     */
    private val zoomWindowModeSupported by lazy(LazyThreadSafetyMode.NONE) { isZoomWindowModeSupported() }

    @JvmStatic
    fun isZoomWindowToFullScreen(info: OplusZoomWindowInfo?): Boolean {
        // True only when the info's extension Bundle holds the full-screen key set to true; a null
        // info, a null extension or an absent key all give false.
        return info?.extension?.let {
            if (it.containsKey(KEY_FULL_SCREEN)) {
                it.getBoolean(KEY_FULL_SCREEN)
            } else {
                false
            }
        } ?: false
    }

    /**
     * Reports whether the task's extra Bundle contains the flexible-alpha key at all, not what the
     * key maps to. The reflective read can throw IllegalAccessException, which is declared rather
     * than caught; a missing field or a value that is not a Bundle gives false.
     */
    @Throws(IllegalAccessException::class)
    @JvmStatic
    fun getZoomWindowAlpha(taskInfo: TaskInfo?): Boolean {
        val bundleField = getExtraBundleField(taskInfo)
        return bundleField?.let {
            bundleField.isAccessible = true
            val extension = bundleField.get(taskInfo) as? Bundle
            val containAlpha = extension?.containsKey(KEY_FLEXIBLE_TASK_ALPHA)
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    "",
                    TAG,
                    "getZoomWindowAlpha: containAlpha=${containAlpha}, bundle=${extension}"
                )
            }
            containAlpha ?: false
        } ?: false
    }

    @JvmStatic
    fun isInFloatWindowState(task: Task?): Boolean {
        // Task already exposes the extra Bundle, so it goes straight to the Bundle overload; a
        // null task yields a null Bundle and thus false.
        return isInFloatWindowState(task?.oplusExtraBundle)
    }

    @JvmStatic
    fun isInFloatWindowState(taskInfo: TaskInfo?): Boolean {
        if (taskInfo == null) {
            LogUtils.e(TAG, "isInFloatWindowState err, taskInfo is null")
            return false
        }
        val bundle = OplusBaseTask.getOplusExtraBundle(taskInfo)
        return isInFloatWindowState(bundle)
    }

    @JvmStatic
    fun isInFloatWindowState(bundle: Bundle?): Boolean {
        if (bundle == null) {
            LogUtils.e(TAG, "isInFloatWindowState err. bundle is empty.")
            return false
        }
        // Any nonzero float-window state counts as floating: a stored 2 gives true, while a
        // missing key reads as 0 and gives false.
        return bundle.getInt(KEY_FLOAT_WINDOW_STATE, FLOAT_WINDOW_STATE_NONE) !=
            FLOAT_WINDOW_STATE_NONE
    }

    /**
     * Decides from the task alone, after the customization restriction check, whether it may open
     * in a zoom window; global zoom-mode support, split screen and single-hand mode are not
     * checked here.
     */
    @JvmStatic
    fun isZoomWindowSupported(taskInfo: TaskInfo?, callPkg: String, userId: Int): Boolean {
        if (taskInfo == null) {
            LogUtils.i("", TAG, "isZoomWindowSupported: taskInfo is null, return false")
            return false
        }
        
        if (CustomizeRestrictionManager.isCustomizeZoomWindowDisabled()) {
            LogUtils.i("", TAG, "isZoomWindowSupported: Payjoy Require Disable")
            return false
        }

        val bundleField = getExtraBundleField(taskInfo)
        val supported = bundleField?.let {
            bundleField.isAccessible = true
            val extension = bundleField.get(taskInfo) as? Bundle
            val componentNameFromBundle = extension?.getString(COMPONENT_NAME)

            LogUtils.i(
                "", TAG, "isZoomWindowSupported: " +
                    "componentNameFromBundle=${componentNameFromBundle}" +
                    ", isSupportFlexibleFloatingWindow=${
                        AppFeatureUtils.isSupportFlexibleFloatingWindow()}" +
                    ", taskInfo=${taskInfo}"
            )

            // Without a component name in the Bundle, support is derived by querying the base and
            // top activity components, and both must be present.
            if (componentNameFromBundle == null) {
                if (taskInfo.baseActivity == null || taskInfo.topActivity == null) {
                    return@let false
                }

                if (AppFeatureUtils.isSupportFlexibleFloatingWindow()) {
                    isFlexibleZoomWindowSupportedApp(
                        taskInfo.baseActivity?.flattenToShortString(),
                        taskInfo.topActivity?.flattenToShortString(),
                        callPkg, userId, taskInfo.taskId
                    )
                } else {
                    isZoomWindowSupportedApp(
                        taskInfo.baseActivity?.flattenToShortString(),
                        taskInfo.topActivity?.flattenToShortString(),
                        callPkg, userId, taskInfo.taskId
                    )
                }
            } else {
                // With a component name present, the Bundle's free-form flag decides, but a task
                // whose top activity is the app-unlock password screen is refused; a missing flag
                // reads as false.
                if (extension?.getBoolean(KEY_SUPPORT_FREE_FORM) == true &&
                    !isSwipeUpWithUnlockPwdActivity(taskInfo)) {
                    true
                } else {
                    false
                }
            }
        } ?: false
        return supported
    }

    @JvmStatic
    private fun getExtraBundleField(taskInfo: TaskInfo?): Field? {
        return try {
            // RunningTaskInfo is looked up through its superclass, other types through their own
            // class; getField sees public fields only, and any reflection failure returns null,
            // which callers treat as unsupported.
            val clazz = if (taskInfo is ActivityManager.RunningTaskInfo) {
                taskInfo.javaClass.superclass
            } else if (taskInfo == null) {
                return null
            } else {
                taskInfo.javaClass
            }
            clazz.getField(BUNDLE_NAME)
        } catch (e: Throwable) {
            LogUtils.d("", TAG, "getExtraBundleFiled onFailure")
            null
        }
    }

    @JvmStatic
    fun inSingleHandMode(): Boolean {
        // Queried from the platform on each call.
        return OplusScreenDragUtil.isOffsetState()
    }

    /**
     * 是否处于分屏模式
     */
    private fun inSplitScreenMode(activity: BaseActivity): Boolean {
        // A multi-window configuration is taken as split screen without the second query; if the
        // activity query throws, the answer is false.
        return if (activity.deviceProfile.config().isMultiWindowMode) {
            true
        } else {
            try {
                return activity.isInSplitScreenMode()
            } catch (e: Throwable) {
                LogUtils.w("", TAG, "inSplitScreenMode failed to get dock side e = $e")
                false
            }
        }
    }

    @JvmStatic
    fun isSplitWindowSupported(appTaskInfo: TaskInfo?): Boolean {
        // Requires the split-screen provider to accept the task and its top activity not to be the
        // app-unlock password screen.
        return MultiWindowManager.getSplitScreenInfoProvider().isAppSupportSplitScreen(
            appTaskInfo
        ) && !isSwipeUpWithUnlockPwdActivity(appTaskInfo)
    }

    @JvmStatic
    fun isSpecialApkNotShowTriggerPanel(pkgName: String?, component: ComponentName?, userId: Int):
        Boolean {
        // A null package never hides the panel; the literal "unknown" package or a
        // quick-search-box package does.
        return pkgName != null && (
            pkgName == "unknown" ||
                OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(pkgName, component)
            )
    }

    @JvmStatic
    private fun isSwipeUpWithUnlockPwdActivity(taskInfo: TaskInfo?): Boolean {
        if (taskInfo == null) {
            return false
        }
        // Exact match on the top activity's class name; a null top activity gives false.
        return "com.oplus.safecenter.privacy.view.password.AppUnlockPasswordActivity" ==
            taskInfo.topActivity?.className
    }

    @JvmStatic
    private fun isZoomWindowModeSupported(): Boolean {
        return try {
            OplusZoomWindowManager.getInstance().isSupportZoomWindowMode()
        } catch (e: Throwable) {
            LogUtils.d(TAG, "isSupportedApp: method error")
            false
        }
    }

    fun isSupportZoomWindowMode(): Boolean {
        // Returns the cached value, so a change in platform support after the first read is not
        // seen.
        return zoomWindowModeSupported
    }

    @JvmStatic
    fun isZoomWindowSupported(
        activity: BaseActivity,
        baseComponent: String,
        topComponent: String,
        callPkg: String,
        userId: Int,
        taskId: Int
    ): Boolean {
        // All four conditions must hold and are evaluated left to right with short-circuit: global
        // zoom mode, per-app support by the flexible or classic check, not in split screen, not in
        // single-hand mode.
        return isSupportZoomWindowMode() && (if (AppFeatureUtils.isSupportFlexibleFloatingWindow()) {
            isFlexibleZoomWindowSupportedApp(baseComponent, topComponent, callPkg, userId, taskId)
        } else {
            isZoomWindowSupportedApp(baseComponent, topComponent, callPkg, userId, taskId)
        }) && !inSplitScreenMode(activity) && !inSingleHandMode()
    }

    @JvmStatic
    private fun isZoomWindowSupportedApp(
        baseComponent: String?,
        topComponent: String?,
        callPkg: String,
        userId: Int,
        taskId: Int
    ): Boolean {
        // The classic check needs both components; the base is asked first, and a false or
        // throwing base query rejects the task at once.
        if (baseComponent.isNullOrEmpty() || topComponent.isNullOrEmpty()) {
            LogUtils.d("", TAG, "isSupportedApp(), return, base=$baseComponent, top=$topComponent")
            return false
        }
        // 判别base component
        var support = false
        // The same Bundle, carrying only the task id, is passed to both queries.
        val bundle = Bundle()
        bundle.putInt("taskId", taskId)
        support = try {
            OplusZoomWindowManager.getInstance().isSupportZoomMode(
                baseComponent,
                userId,
                callPkg,
                bundle
            )
        } catch (e: Throwable) {
            LogUtils.i("", TAG, "isSupportedApp: method error baseComponent")
            false
        }
        if (!support) {
            LogUtils.i("", TAG, "unsupport base component $baseComponent")
            return false
        }

        // 判别top component
        support = try {
            OplusZoomWindowManager.getInstance().isSupportZoomMode(
                topComponent,
                userId,
                callPkg,
                bundle
            )
        } catch (e: Throwable) {
            LogUtils.w("", TAG, "isSupportedApp: method error topComponent")
            // An exception on the top query counts as supported, so a supported base with a
            // failing top query passes.
            true
        }
        LogUtils.i("", TAG, "isSupportedApp: support=$support, baseComponent=$baseComponent, topComponent=$topComponent")
        return support
    }

    @JvmStatic
    private fun isFlexibleZoomWindowSupportedApp(
        baseComponent: String?,
        topComponent: String?,
        callPkg: String,
        userId: Int,
        taskID: Int
    ): Boolean {
        // Returns false here only when both are null or empty.
        if (baseComponent.isNullOrEmpty() && topComponent.isNullOrEmpty()) {
            LogUtils.w("", TAG, "isFlexibleZoomWindowSupportedApp(), return, base and top isNullOrEmpty")
            return false
        }
        val bundle = Bundle()
        bundle.putInt("taskId", taskID)
        // Top wins: its answer is returned directly, true or false, and the base is asked only
        // when top is null or its query throws. For example, top unsupported and base supported
        // gives false.
        topComponent?.let {
            try {
                val supported = OplusZoomWindowManager.getInstance().isSupportZoomMode(
                    it, userId, callPkg, bundle
                )
                LogUtils.i("", TAG, "isFlexibleZoomWindowSupportedApp top result: $supported")
                return supported
            } catch (e: Throwable) {
                LogUtils.e("", TAG, "isFlexibleZoomWindowSupportedApp: top method error " +
                    "$userId-$it", e)
            }
        }
        baseComponent?.let {
            try {
                val supported = OplusZoomWindowManager.getInstance().isSupportZoomMode(
                    it, userId, callPkg, bundle
                )
                LogUtils.i("", TAG, "isFlexibleZoomWindowSupportedApp base result: $supported")
                return supported
            } catch (e: Throwable) {
                LogUtils.e("", TAG, "isFlexibleZoomWindowSupportedApp: base method error " +
                    "$userId-$it", e)
            }
        }
        // Reached when every component that was present had its query throw.
        return false
    }

    @JvmStatic
    fun updateSingleHandState(inSingleHand: Boolean) {
        inSingleHandModeState = inSingleHand
    }

}
