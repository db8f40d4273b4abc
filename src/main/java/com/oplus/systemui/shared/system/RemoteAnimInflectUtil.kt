/*
 * Reads values from hidden extension objects on TransitionInfo, TransitionInfo.Change and
 * RemoteAnimationTarget through reflection, and can write such an object back onto a target. Most
 * TransitionInfo queries walk the same chain: the mExt field of the TransitionInfo, then
 * getExtendedInfo() on that value, then a named no-argument getter on the result. Each Field or
 * Method handle is looked up on first use against the runtime class of the object in hand and kept
 * in a nullable field that later calls of any method reuse. A failed lookup leaves the field null,
 * so it is retried on the next call. When a link in the chain is null, the query returns a fixed
 * default instead of a value.
 */
package com.oplus.systemui.shared.system

import android.os.Bundle
import android.util.Log
import android.view.RemoteAnimationTarget
import android.view.SurfaceControl
import android.window.TransitionInfo
import androidx.activity.ValueWarnLog
import androidx.appcompat.widget.PrefixAndBooleanLog
import com.android.common.config.DebugLog2
import com.android.launcher.DebugLogger
import com.oplus.basecommon.log.LogUtils
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Reads vendor extension data from transition and remote animation objects via reflection.
 */
object RemoteAnimInflectUtil {

    private const val TAG = "RemoteAnimInflectUtil"

    /**
     * Invoked on the value of the TransitionInfo mExt field; its result is the object that the
     * per-flag getters below are looked up on.
     */
    private const val GET_EXTENDED_INFO = "getExtendedInfo"
    private const val METHOD_GET_MERGE_TASK_FLAG = "getMergeSecondTaskAnimation"
    private const val METHOD_GET_PREDICT_LEASH = "getBackAnimClosingLeash"
    private const val METHOD_GET_TASK_LEASH = "getTaskLeash"
    private const val METHOD_GET_IS_SECONDARY_REMOTE_START_BY_FULLSCREEN =
        "getIsSecondaryRemoteStartByFullScreen"
    /**
     * Despite the METHOD prefix, this name is passed to getField and read as a declared field of
     * TransitionInfo.Change.
     */
    private const val METHOD_GET_LOCK_SCREEN_WALLPAPER_INFO = "mWindowInfoBundle"

    private const val METHOD_GET_FLEXIBLE_WINDOW_FOR_RECENT_TASKS =
        "getFlexibleWindowForRecentTasks"

    private const val METHOD_GET_IS_FROM_HOME = "getIsFromHome"

    private const val KEY_IS_LOCKED_WALLPAPER = "is_locked_wallpaper"
    private const val METHOD_GET_IS_LAUNCH_FROM_SPRUCE = "getIsLaunchFromSpruce"

    //TransitionInfo::mExt(Object)
    private const val TRANSITION_INFO_EXT = "mExt"

    //RemoteAnimationTarget::mExt(Object)
    private const val REMOTE_ANIMATION_TARGET_EXT = "mExt"

    /**
     * Resolved against the extension class seen by the first TransitionInfo query that reaches
     * this step, then reused by every other TransitionInfo query.
     */
    private var sMethodGetExtendInfo: Method? = null
    private var sMethodGetMergeTaskFlag: Method? = null
    /**
     * Kept apart from sMethodGetMergeTaskFlag so that the handle resolved against the target's
     * extension class does not replace the one resolved against the transition's extended info.
     */
    private var sMethodGetMergeTaskFlagFromTargetExt: Method? = null

    private var sMethodGetFlexibleWindowForRecentTasks: Method? = null
    private var sGetResidentRemoteWithFullScreen: Method? = null

    private var sMethodGetIsFromHome: Method? = null
    private var sGetIsLaunchFromSpruce: Method? = null

    private var sTransitionInfoWindowBundleField: Field? = null
    /**
     * Handle for TransitionInfo.mExt, shared by every TransitionInfo query. It is separate from
     * sTargetExtField because a Field belongs to the class that declares it.
     */
    private var sTransitionInfoFiled: Field? = null
    private var sMethodGetTaskLeash: Method? = null
    /**
     * Handle for RemoteAnimationTarget.mExt, shared by getRemoteTargetExt,
     * getTaskLeashFromRemoteTarget, setExtToTarget and the target overload of needMergeTask.
     */
    private var sTargetExtField: Field? = null
    private var sMethodGetPredictLeash: Method? = null


    @JvmStatic
    fun needMergeTask(info: TransitionInfo): Boolean {
        if (sTransitionInfoFiled == null) {
            sTransitionInfoFiled = getField(info.javaClass, TRANSITION_INFO_EXT)?.apply {
                isAccessible = true
            }
        }
        // The elvis returns false when mExt is null and also when the field could not be found.
        val extInfo = sTransitionInfoFiled?.get(info) ?: return false
        if (sMethodGetExtendInfo == null) {
            sMethodGetExtendInfo = getMethod(extInfo.javaClass, GET_EXTENDED_INFO)?.apply {
                isAccessible = true
            }
        }
        val oplusTransitionExt = sMethodGetExtendInfo?.invoke(extInfo)
            ?: return false
        if (sMethodGetMergeTaskFlag == null) {
            sMethodGetMergeTaskFlag =
                getMethod(oplusTransitionExt.javaClass, METHOD_GET_MERGE_TASK_FLAG)?.apply {
                    isAccessible = true
                }
        }
        // Exceptions thrown by get or invoke are not caught in this method and reach the caller.
        val needMergeTask = sMethodGetMergeTaskFlag?.invoke(oplusTransitionExt)
        android.util.Log.d(TAG, "needMergeTask = $needMergeTask")
        if (needMergeTask == null) {
            return false
        }
        // The as? cast turns a non-Boolean result, for example an Integer 1, into null, and null
        // == true gives false.
        return (needMergeTask as? Boolean) == true
    }

    @JvmStatic
    fun isLockScreenWallpaper(change: TransitionInfo.Change): Boolean {
        // Any exception from the lookup or the read is logged and turned into false by
        // getOrDefault.
        return kotlin.runCatching {
            if (sTransitionInfoWindowBundleField == null) {
                sTransitionInfoWindowBundleField =
                    getField(change::class.java, METHOD_GET_LOCK_SCREEN_WALLPAPER_INFO)?.apply {
                        isAccessible = true
                    }
            }
            // The Bundle is read straight off the Change; unlike the TransitionInfo queries, there
            // is no getExtendedInfo step.
            val ext = sTransitionInfoWindowBundleField?.get(change)
            if (ext == null) {
                return@runCatching false
            }
            if (ext !is Bundle) {
                LogUtils.w(TAG, "isLockScreenWallpaper: ext is not Bundle type")
                return@runCatching false
            }
            // A Bundle without the key reads as false through the default argument.
            return@runCatching ext.getBoolean(KEY_IS_LOCKED_WALLPAPER, false).also {
                LogUtils.d(TAG, "isLockScreenWallpaper = $it")
            }
        }.onFailure {
            ValueWarnLog.warn("isLockScreenWallpaper exception: ", it.message, TAG)
        }.getOrDefault(false)
    }

    @JvmStatic
    fun getField(classObj: Class<*>, fieldName: String): Field? {
        return runCatching {
            // getDeclaredField finds only fields declared on this exact class, not inherited ones.
            // On failure the error is logged and null is returned, so callers fall back to their
            // defaults.
            classObj.getDeclaredField(fieldName).apply {
                isAccessible = true
            }
        }.onFailure {
            DebugLogger.error("getField exception: ", it.message, TAG)
        }.getOrNull()
    }

    @JvmStatic
    fun getMethod(classObj: Class<*>, methodName: String, vararg params: Class<*>?): Method? {
        return runCatching {
            // The parameter types must match the declaration exactly. Every caller here passes
            // none, so only no-argument methods are found.
            classObj.getDeclaredMethod(methodName, *params).apply {
                isAccessible = true
            }
        }.onFailure {
            DebugLogger.error("getMethod exception: ", it.message, TAG)
        }.getOrNull()
    }

    /**
     * Returns the closing leash of the back animation from the transition's extended info,
     * or null when it is not available.
     */
    @JvmStatic
    fun getPredictLeash(info: TransitionInfo): SurfaceControl? {
        if (sTransitionInfoFiled == null) {
            sTransitionInfoFiled = getField(info.javaClass, TRANSITION_INFO_EXT)?.apply {
                isAccessible = true
            }
        }
        val transitionExtInfo = sTransitionInfoFiled?.get(info)
        if (transitionExtInfo == null) {
            return null
        }
        if (sMethodGetExtendInfo == null) {
            sMethodGetExtendInfo = getMethod(transitionExtInfo.javaClass, GET_EXTENDED_INFO)?.apply {
                isAccessible = true
            }
        }
        val extInfo = sMethodGetExtendInfo?.invoke(transitionExtInfo) ?: return null
        if (sMethodGetPredictLeash == null) {
            // No apply block sets isAccessible here, because getMethod already sets it on the
            // handle it returns.
            sMethodGetPredictLeash =
                getMethod(extInfo.javaClass, METHOD_GET_PREDICT_LEASH)
        }
        val result = sMethodGetPredictLeash?.invoke(extInfo)
        if (result == null) {
            return null
        }
        // A result that is not a SurfaceControl becomes null through the as? cast.
        return result as? SurfaceControl
    }

    @JvmStatic
    fun getRemoteTargetExt(app: RemoteAnimationTarget): Any? {
        if (sTargetExtField == null) {
            sTargetExtField = getField(app::class.java, REMOTE_ANIMATION_TARGET_EXT)
        }
        // Returns the raw extension object, or null when the field is missing or unset. The value
        // can be passed to setExtToTarget to attach it to another target.
        return sTargetExtField?.get(app)
    }

    @JvmStatic
    fun getTaskLeashFromRemoteTarget(app: RemoteAnimationTarget): SurfaceControl? {
        if (sTargetExtField == null) {
            sTargetExtField = getField(app::class.java, REMOTE_ANIMATION_TARGET_EXT)
        }
        val tempExt = sTargetExtField?.get(app)
        if (tempExt == null) {
            return null
        }
        if (sMethodGetTaskLeash == null) {
            sMethodGetTaskLeash =
                getMethod(tempExt::class.java, METHOD_GET_TASK_LEASH)
        }
        // The leash comes from the target's own extension object; no getExtendedInfo step is
        // involved.
        val taskLeashInfo = sMethodGetTaskLeash?.invoke(tempExt)

        if (taskLeashInfo == null) {
            return null
        }
        Log.d(TAG, "getTaskLeashFromRemoteTarget: ${taskLeashInfo}")
        return taskLeashInfo as? SurfaceControl
    }


    @JvmStatic
    fun setExtToTarget(ext: Any?, app: RemoteAnimationTarget) {
        // A null ext is ignored, so this method never clears an existing mExt value.
        if (ext == null) {
            return
        }
        if (sTargetExtField == null) {
            sTargetExtField = getField(app::class.java, REMOTE_ANIMATION_TARGET_EXT)
        }
        // Field.set throws IllegalArgumentException when ext does not fit the field's declared
        // type; that exception is not caught here.
        sTargetExtField?.set(app, ext)
    }

    /**
     * Whether the secondary remote target was started by a full screen window.
     */
    @JvmStatic
    fun getResidentRemoteWithFullScreen(info: TransitionInfo?): Boolean {
        if (info == null) return false
        if (sTransitionInfoFiled == null) {
            sTransitionInfoFiled = getField(info::class.java, TRANSITION_INFO_EXT)?.apply {
                isAccessible = true
            }
        }
        val transitionExtInfo = sTransitionInfoFiled?.get(info) ?: return false
        if (sMethodGetExtendInfo == null) {
            sMethodGetExtendInfo =
                getMethod(transitionExtInfo::class.java, GET_EXTENDED_INFO)?.apply {
                    isAccessible = true
                }
        }
        val extInfo = sMethodGetExtendInfo?.invoke(transitionExtInfo) ?: return false
        if (sGetResidentRemoteWithFullScreen == null) {
            sGetResidentRemoteWithFullScreen =
                getMethod(extInfo.javaClass, METHOD_GET_IS_SECONDARY_REMOTE_START_BY_FULLSCREEN)
        }
        // A null result returns false before the cast. A non-null result that is not a Boolean
        // makes the plain as cast throw ClassCastException to the caller.
        return ((sGetResidentRemoteWithFullScreen?.invoke(extInfo) ?: return false) as Boolean).also {
            DebugLog2.logBoolean("getResidentRemoteWithFullScreen, result:", TAG, it)
        }
    }

    @JvmStatic
    fun getFlexibleWindowForRecentTasks(info: TransitionInfo?): Boolean {
        if (info == null) return false
        if (sTransitionInfoFiled == null) {
            sTransitionInfoFiled = getField(info::class.java, TRANSITION_INFO_EXT)?.apply {
                isAccessible = true
            }
        }
        val transitionExtInfo = sTransitionInfoFiled?.get(info) ?: return false
        if (sMethodGetExtendInfo == null) {
            sMethodGetExtendInfo =
                getMethod(transitionExtInfo::class.java, GET_EXTENDED_INFO)?.apply {
                    isAccessible = true
                }
        }
        val extInfo = sMethodGetExtendInfo?.invoke(transitionExtInfo) ?: return false
        if (sMethodGetFlexibleWindowForRecentTasks == null) {
            sMethodGetFlexibleWindowForRecentTasks = getMethod(
                extInfo.javaClass,
                METHOD_GET_FLEXIBLE_WINDOW_FOR_RECENT_TASKS
            )
        }
        // Same cast rule as getResidentRemoteWithFullScreen: null gives false, and a non-Boolean
        // value throws.
        return ((sMethodGetFlexibleWindowForRecentTasks?.invoke(extInfo) ?: return false) as Boolean).also {
            DebugLog2.logBoolean("getFlexibleWindowForRecentTasks, result:", TAG, it)
        }
    }

    @JvmStatic
    fun getIsFromHome(info: TransitionInfo): Boolean {
        if (sTransitionInfoFiled == null) {
            sTransitionInfoFiled = getField(info::class.java, TRANSITION_INFO_EXT)?.apply {
                isAccessible = true
            }
        }
        // The default here is true, not false. For example, a TransitionInfo whose mExt is null is
        // reported as coming from home.
        val transitionExtInfo = sTransitionInfoFiled?.get(info) ?: return true
        if (sMethodGetExtendInfo == null) {
            sMethodGetExtendInfo =
                getMethod(transitionExtInfo::class.java, GET_EXTENDED_INFO)?.apply {
                    isAccessible = true
                }
        }
        val extInfo = sMethodGetExtendInfo?.invoke(transitionExtInfo) ?: return true
        if (sMethodGetIsFromHome == null) {
            sMethodGetIsFromHome = getMethod(
                extInfo.javaClass,
                METHOD_GET_IS_FROM_HOME
            )
        }
        // A missing getter or a null result also yields true. The cast still throws on a
        // non-Boolean value.
        return ((sMethodGetIsFromHome?.invoke(extInfo) ?: return true) as Boolean).also {
            PrefixAndBooleanLog.logBoolean("getIsFromHome, result:", TAG, it)
        }
    }

    @JvmStatic
    fun getIsLaunchFromSpruce(info: TransitionInfo?): Boolean {
        // Unlike the sibling queries, the whole chain runs inside runCatching, so a failing
        // reflective call is logged and mapped to false.
        return kotlin.runCatching {
            if (info == null) {
                return@runCatching false
            }
            if (sTransitionInfoFiled == null) {
                sTransitionInfoFiled = getField(info::class.java, TRANSITION_INFO_EXT)?.apply {
                    isAccessible = true
                }
            }
            // return@runCatching false ends the block with a successful false result, which
            // getOrDefault passes through unchanged.
            val transitionExtInfo = sTransitionInfoFiled?.get(info) ?: return@runCatching false
            if (sMethodGetExtendInfo == null) {
                sMethodGetExtendInfo =
                    getMethod(transitionExtInfo::class.java, GET_EXTENDED_INFO)?.apply {
                        isAccessible = true
                    }
            }
            val extInfo = sMethodGetExtendInfo?.invoke(transitionExtInfo) ?: return@runCatching false

            if (sGetIsLaunchFromSpruce == null) {
                sGetIsLaunchFromSpruce = getMethod(
                    extInfo.javaClass,
                    METHOD_GET_IS_LAUNCH_FROM_SPRUCE
                )
            }
            // Here a non-Boolean result throws ClassCastException inside runCatching, so it is
            // logged and mapped to false instead of reaching the caller.
            return@runCatching ((sGetIsLaunchFromSpruce?.invoke(extInfo) ?: return@runCatching false) as Boolean).also {
                LogUtils.d(TAG, "getIsLaunchFromSpruce, result:$it")
            }
        }.onFailure {
            ValueWarnLog.warn("getIsLaunchFromSpruce exception: ", it.message, TAG)
        }.getOrDefault(false)
    }

    @JvmStatic
    fun needMergeTask(target: RemoteAnimationTarget?): Boolean {
        if (target == null) {
            return false
        }
        if (sTargetExtField == null) {
            sTargetExtField = getField(target::class.java, REMOTE_ANIMATION_TARGET_EXT)?.apply {
                isAccessible = true
            }
        }
        // The target's mExt value is used directly, with no getExtendedInfo step, so the
        // merge-flag getter is looked up on the target extension class.
        val oplusTransitionExt = sTargetExtField?.get(target) ?: return false
        if (sMethodGetMergeTaskFlagFromTargetExt == null) {
            sMethodGetMergeTaskFlagFromTargetExt = getMethod(
                oplusTransitionExt.javaClass,
                METHOD_GET_MERGE_TASK_FLAG
            )?.apply {
                isAccessible = true
            }
        }
        val needMergeTask =
            sMethodGetMergeTaskFlagFromTargetExt?.invoke(oplusTransitionExt)
        android.util.Log.d(TAG, "needMergeTask = $needMergeTask")
        if (needMergeTask == null) {
            return false
        }
        // As in the TransitionInfo overload, a non-Boolean result maps to false rather than
        // throwing.
        return (needMergeTask as? Boolean) == true
    }

}
