/*
 * Obtains a platform animation-control service once by reflection when the object is first used,
 * and keeps it as `Any?`; if lookup fails the instance stays null. `scheduleAnimationCtrl` is the
 * only public entry: it drops any `Type` not in the supported set, builds a key from the type id,
 * and passes it with the enable flag to `enableAnimationCtrl`. That method calls the service
 * reflectively and turns every failure into -1, which the caller then logs.
 */
package com.android.common.util

import com.android.common.debug.ErrorLogUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil.Type

object LauncherAfsManager {
    private const val TAG = "LauncherAfsManager"
    private const val INVALID_VALUE = -1
    private const val KEY_ID = 0x2000

    /**
     * Runs once, when the object is initialised; the object's own class is passed to `get`. Any
     * exception leaves this null, so every later call returns -1 without trying reflection again.
     */
    private val oplusAfsManagerInstance: Any? = runCatching {
        Class.forName("com.oplus.afs.OplusAfsManager")
            .getMethod("get", Class::class.java)
            .invoke(null, LauncherAfsManager::class.java) as Any
    }.onSuccess {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "OplusAfsManager init success")
        }
    }.onFailure {
        if (LogUtils.isLoggableError()) {
            ErrorLogUtils.logError("OplusAfsManager init fail: ", TAG, it)
        }
    }.getOrNull()

    /**
     * Only these types reach the service; `scheduleAnimationCtrl` silently ignores every other
     * type.
     */
    private val mSupportAfsAnimations = setOf(
            Type.ICON_PRESS,
            Type.LAUNCH_APP,
            Type.LIGHT_LAUNCH_APP,
            Type.CLIENT_LAUNCH_APP,
            Type.GESTURE_DRAG_WINDOW,
            Type.GESTURE_TO_CLIENT_HOME,
            Type.GESTURE_TO_HOME,
            Type.MENU_BACK_TO_HOME,
            Type.LIGHT_MENU_BACK_TO_HOME,
            Type.GESTURE_TO_ASSISTANT,
            Type.DRAG_WORKSPACE,
            Type.WORKSPACE_SCROLL,
            Type.DRAG_ALL_APPS_PANEL,
            Type.DRAG_ALL_APPS,
            Type.ALL_APPS_SCROLL,
            Type.WORKSPACE_TO_SEARCH,
            Type.KEYGUARD_DISMISS,
            Type.FOLDER_OPEN,
            Type.LIGHT_FOLDER_OPEN,
            Type.FOLDER_CLOSE,
            Type.LIGHT_FOLDER_CLOSE,
            Type.DRAG_RECENTS_VIEW_CARD,
            Type.RECENTS_SCROLL,
            Type.GESTURE_TO_RECENTS,
            Type.MENU_TO_RECENTS,
            Type.HOME_TO_RECENTS,
            Type.RECENTS_TO_HOME
    )

    /**
     * The method is looked up on each call. A missing method, an exception thrown during the call
     * or a non-Int result all fall into `getOrElse` and give -1, so callers cannot tell these
     * cases apart.
     */
    private fun enableAnimationCtrl(key: Int, enable: Boolean): Int {
        if (oplusAfsManagerInstance != null) {
            return kotlin.runCatching {
                oplusAfsManagerInstance.javaClass
                    .getMethod(
                            "enableAnimationCtrl",
                            Int::class.java,
                            Boolean::class.java
                    )
                    .invoke(oplusAfsManagerInstance, key, enable) as Int
            }.getOrElse { e ->
                if (LogUtils.isLoggableError()) {
                    ErrorLogUtils.logError("enableAnimationCtrl fail: ", TAG, e)
                }
                INVALID_VALUE
            }
        }
        // Reached only when the service could not be obtained at init.
        return INVALID_VALUE
    }

    private fun isSupportAfsAnim(type: Type) = mSupportAfsAnimations.contains(type)

    fun scheduleAnimationCtrl(type: Type, enable: Boolean) {
        if (!isSupportAfsAnim(type)) {
            return
        }
        val typeId = type.id
        // Sets bit 0x2000 on the id, e.g. id 5 gives 0x2005 (8197); an id that already has that
        // bit set is left unchanged.
        val key = typeId or KEY_ID
        val result = enableAnimationCtrl(key, enable)
        // When the result is -1 but error logging is off, the `else if` branch can still log it at
        // debug level.
        if (result == INVALID_VALUE && LogUtils.isLoggableError()) {
            LogUtils.e(
                    TAG,
                    "enableAnimationCtrl typeId:" + typeId + " key:" + key +
                            " enable:" + enable + " result:" + result
            )
        } else if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                    TAG,
                    "enableAnimationCtrl typeId:" + typeId + " key:" + key +
                            " enable:" + enable + " result:" + result
            )
        }
    }
}
