/*
 * Carries launch-view details and transition state between a launcher-side remote animation and
 * the window manager extension objects, reading and writing them by reflection. Launch info is
 * stored in shared volatile fields by setLaunchViewInfo, copied onto RemoteAnimationTargetCompat
 * targets by initOplusField, and read back by getIconLeash and getTargetRectByTargets through the
 * startFromAssistScreen marker. The getters follow one chain: read the private mExt field of a
 * RemoteAnimationTarget, TransitionInfo or WindowContainerTransaction, call a getter on it, and
 * fall back to -1, false or null when a link is missing. The notify methods go the other way,
 * building an extend-info object and attaching it to a transaction.
 */
package com.oplus.systemui.shared.system

import android.annotation.SuppressLint
import android.app.OplusActivityManager
import android.app.WindowConfiguration.ACTIVITY_TYPE_STANDARD
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.os.Debug
import android.os.IBinder
import android.util.Log
import android.view.RemoteAnimationTarget
import android.view.SurfaceControl
import android.window.IRemoteTransition
import android.window.TransitionInfo
import android.window.WindowContainerTransaction

import androidx.activity.ValueWarnLog
import androidx.recyclerview.widget.IntDebugLog

import com.android.common.config.ConfigLogger
import com.android.common.debug.DebugLog2
import com.android.common.util.NullClientLogHelper
import com.android.launcher.DebugLogger
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.android.wm.shell.recents.IRecentsAnimationController
import com.oplus.animation.LaunchViewInfo
import com.oplus.basecommon.log.LogUtils
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil

import java.lang.reflect.Field
import java.lang.reflect.Method

object RemoteAnimationUtil {
    private const val TAG: String = "RemoteAnimationUtil"
    private const val VIEW_SURFACE: String = "mViewSurface"
    private const val VIEW_LOCATION: String = "mViewLocation"
    private const val VIEW_LAUNCH_PKG: String = "mLaunchPackage"
    /**
     * Fully qualified class whose presence isBackToAssistantSupported probes; if it cannot be
     * loaded, initOplusField leaves every target untouched.
     */
    private const val CLASS_REMOTE_ANIMATION_TARGET_EXT = "android.view.RemoteAnimationTargetExtImpl"
    /**
     * Private field name read on the runtime class of a RemoteAnimationTarget; all target getters
     * below start from the object stored in it.
     */
    private const val REMOTE_ANIMATION_TARGET_EXT = "mExt"
    private const val GET_TRANSITION_ID = "getTransitionId"
    private const val GET_PREDICT_BACK_FINISH_T = "getPredictiveBackFinishT"
    private const val GET_EXTENDED_INFO = "getExtendedInfo"

    private const val GET_IS_OPEN_MERGE_TO_INVALID_PREDICT = "getIsOpenMergeToInValidPredictive"

    private const val GET_REQUEST_TRANSITION_ID = "getRequestTransitionTaskId"
    private const val GET_TASK_ID_START_FROM_RECENTS = "getTaskIdStartFromRecents"
    private const val GET_IS_TASK_NOT_IN_RECENTS = "getIsTaskNotInRecents"
    private const val GET_IS_PRESTART = "getInPreReady"
    /**
     * Number of caller frames recorded when clearLaunchViewInfo logs who cleared the launch info.
     */
    private const val CALL_DEPTH = 10
    private const val CLASS_WCT_EXTEND_INFO = "android.window.OplusWCTExtendInfo"
    private const val GET_RECENTS_CONTROLLER = "getRecentsController"
    private const val GET_RECENTS_ROOT = "getRecentsRoot"
    private const val METHOD_SET_REMOTE_BACK_ANIM_CONTINUOUS = "setRemoteBackAnimContinuous"
    private const val METHOD_SET_REMOTE_INTERRUPT = "setRemoteInterrupt"
    private const val PRE_START_ACTIVITY = "preStartActivity"
    private const val SET_TRANSITION_ID = "setTransitionId"
    private const val SET_WCT_EXTEND_INFO = "setWCTExtendInfo"
    /**
     * TransitionInfo and WindowContainerTransaction use the same field name as
     * RemoteAnimationTarget; the constants are kept separate only to show which type each lookup
     * targets.
     */
    private const val TRANSITION_INFO_EXT = "mExt"
    private const val WINDOW_CONTAINER_TRANSACTION_EXT = "mExt"

    /**
     * Stays true until the first isBackToAssistantSupported call, which flips it before probing so
     * the class lookup runs at most once per process in the usual case.
     */
    @Volatile
    private var isFirstCheck = true
    /**
     * Cached probe result; only meaningful once isFirstCheck is false.
     */
    @Volatile
    private var isSupportBackToAssistant = false

    /**
     * One-shot callback fired by the isBeingPreparedGotoRecentFromButton setter when the flag
     * leaves true; it is nulled after running, so a later true-to-false change does nothing unless
     * a new callback is assigned.
     */
    var gotoRecentFromButtonReadyComplete: Runnable? = null
    /**
     * Java entry point that routes through the property setter below, so the callback logic runs
     * here too.
     */
    @JvmStatic
    fun setBeingPreparedGotoRecentFromButton(value: Boolean) {
        isBeingPreparedGotoRecentFromButton = value
    }

    /**
     * A Kotlin property named isX gets the JVM setter name setX, which would clash with the
     * explicit function above; JvmName renames the generated setter to avoid the duplicate
     * signature.
     */
    @set:JvmName("setBeingPreparedGotoRecentFromButtonProp")
    var isBeingPreparedGotoRecentFromButton = false
        set(value) {
            // The check only passes on a true-to-false change: false-to-false, false-to-true and
            // true-to-true all skip the callback. For example, with the flag true and a callback
            // set, assigning false runs the callback once and clears it, and assigning false again
            // runs nothing.
            if (isBeingPreparedGotoRecentFromButton && isBeingPreparedGotoRecentFromButton != value) {
                if (gotoRecentFromButtonReadyComplete != null) {
                    LogUtils.i(TAG, "gotoRecentFromButtonReadyComplete run")
                    gotoRecentFromButtonReadyComplete?.run()
                    gotoRecentFromButtonReadyComplete = null
                }
            }
            // Assigned after the callback, so the callback still reads the old value true if it
            // queries the flag.
            field = value
        }

    /** The same flag for callers that call its accessors by name. */
    @JvmStatic
    fun isNextCardLauncherViewInfo(): Boolean = isNextCardLauncherViewInfo

    @JvmStatic
    fun setNextCardLauncherViewInfo(value: Boolean) {
        isNextCardLauncherViewInfo = value
    }

    /**
     * The generated getter would be isNextCardLauncherViewInfo and the setter
     * setNextCardLauncherViewInfo, both clashing with the explicit functions above, so both
     * accessors get new JVM names.
     */
    @Volatile
    @JvmStatic
    @get:JvmName("isNextCardLauncherViewInfoValue")
    @set:JvmName("setNextCardLauncherViewInfoValue")
    var isNextCardLauncherViewInfo: Boolean = false

    /**
     * Set only through setLaunchViewInfo and cleared by clearLaunchViewInfo; initOplusField reads
     * it but does not clear it, so one stored value can be copied onto several targets until it is
     * cleared.
     */
    @Volatile
    @JvmStatic
    var launchViewInfo: LaunchViewInfo? = null
        private set

    @JvmStatic
    fun setLaunchViewInfo(info: LaunchViewInfo) {
        launchViewInfo = info
        Log.d(TAG, "setLaunchViewInfo launchViewInfo:" + launchViewInfo)
    }

    @JvmStatic
    fun clearLaunchViewInfo() {
        // A no-op when nothing is stored, so repeated clears neither log nor reassign.
        if (launchViewInfo != null) {
            // Building the caller trace and the message is skipped unless debug logging is
            // enabled; only the clear itself always happens.
            if (LogUtils.isLoggableDebug()) {
                ConfigLogger.logWithCallers(
                    Debug.getCallers(CALL_DEPTH),
                    TAG,
                    StringBuilder("clear Launcher view info, pkg = ")
                        .append(launchViewInfo?.mLaunchPackage)
                        .append(", position = ").append(launchViewInfo?.mViewLocation)
                        .append(" call : ")
                )
            }
            launchViewInfo = null
        }
    }

    @JvmStatic
    fun initOplusField(appCompat: RemoteAnimationTargetCompat) {
        // When the extension class is absent, the method returns before touching the target and
        // before resetting isNextCardLauncherViewInfo, so that flag keeps its value on this path.
        if (!isBackToAssistantSupported()) {
            IntDebugLog.log(
                appCompat.mode,
                "initOplusField return, appCompat.mode:",
                TAG
            )
            return
        }
        Log.d(TAG, "initOplusField launchViewInfo:" + launchViewInfo)
        // Without stored launch info the target keeps its defaults and startFromAssistScreen stays
        // unset, so getIconLeash returns null and getTargetRectByTargets returns an empty rect for
        // it.
        launchViewInfo?.let { info ->
            appCompat.viewLeash = info.mViewSurface
            appCompat.viewLocation = info.mViewLocation
            appCompat.launchPkg = info.mLaunchPackage
            // This marker is what getIconLeash and getTargetRectByTargets search for; setting the
            // leash and location without it would leave them invisible to both.
            appCompat.startFromAssistScreen = true
        }
        // Reset on every supported call, whether or not launch info was present, so the flag
        // covers one initialization at most.
        isNextCardLauncherViewInfo = false
    }

    @JvmStatic
    fun getIconLeash(targets: Array<RemoteAnimationTargetCompat>): SurfaceControl? {
        // Returns the leash of the first marked target in array order; later marked targets are
        // ignored.
        for (compat in targets) {
            if (compat.startFromAssistScreen) {
                return compat.viewLeash
            }
        }
        return null
    }

    @JvmStatic
    fun getTargetRectByTargets(targets: Array<RemoteAnimationTargetCompat>): RectF {
        // The rect is the stored view location extended by the icon leash size. For example, a
        // location at x 100, y 200 with a 50 by 80 leash yields RectF(100, 200, 150, 280). When no
        // target is marked the result is an empty RectF, all zeros.
        for(compat in targets) {
            if(compat.startFromAssistScreen) {
                return compat.viewLocation.let {
                    RectF(
                        it.x.toFloat(),
                        it.y.toFloat(),
                        (it.x + compat.viewLeash.width).toFloat(),
                        (it.y + compat.viewLeash.height).toFloat()
                    )
                }
            }
        }
        return RectF()
    }
    @JvmStatic
    fun isBackToAssistantSupported(): Boolean {
        // Only the first call loads the class; later calls return the cached flag even if the
        // first attempt failed.
        if (isFirstCheck) {
            isFirstCheck = false
            try {
                // Support is decided once by whether the extension class exists
                Class.forName(CLASS_REMOTE_ANIMATION_TARGET_EXT)
                isSupportBackToAssistant = true
            } catch (e: Throwable) {
                DebugLogger.logError("load class exception: ", e.message, TAG)
                isSupportBackToAssistant = false
            }
        }
        return isSupportBackToAssistant
    }

    @JvmStatic
    private fun getField(classObj: Class<*>, fieldName: String): Field? {
        var field: Field? = null
        try {
            val declaredField = classObj.getDeclaredField(fieldName)
            declaredField.isAccessible = true
            field = declaredField
        } catch (e: Throwable) {
            DebugLogger.logError("getField exception: ", e.message, TAG)
        }
        return field
    }

    @JvmStatic
    private fun getMethod(classObj: Class<*>, methodName: String): Method? {
        var method: Method? = null
        try {
            val declaredMethod = classObj.getDeclaredMethod(methodName)
            declaredMethod.isAccessible = true
            method = declaredMethod
        } catch (e: Throwable) {
            DebugLogger.logError("getMethod exception: ", e.message, TAG)
        }
        return method
    }

    @SuppressLint("PrivateApi")
    @JvmStatic
    @Throws(NoSuchMethodException::class)
    private fun getMethodExt(
        classObj: Class<*>?,
        methodName: String,
        vararg args: Class<*>
    ): Method? {
        if (classObj == null) {
            return null
        }
        val method = classObj.getDeclaredMethod(methodName, *args)
        method.isAccessible = true
        return method
    }

    @JvmStatic
    fun getTransitionId(target: RemoteAnimationTarget?): Int {
        var id:Int? = null
        target?.let { it ->
            getField(it::class.java, REMOTE_ANIMATION_TARGET_EXT)?.let { field ->
                field.get(it)?.let { ext ->
                    getMethod(ext::class.java, GET_TRANSITION_ID)?.let { transitionIdMethod ->
                        id = transitionIdMethod.invoke(ext) as? Int
                    }
                }
            }
        }
        return id ?: -1
    }

    @JvmStatic
    fun setTransitionId(target: RemoteAnimationTarget?, id: Int) {
        target?.let { it ->
            getField(it::class.java, REMOTE_ANIMATION_TARGET_EXT)?.let { field ->
                field.get(it)?.let { ext ->
                    getMethodExt(ext::class.java, SET_TRANSITION_ID, Int::class.java)?.let { transitionIdMethod ->
                        transitionIdMethod.invoke(ext, id)
                    }
                }
            }
        }
    }

    @JvmStatic
    fun findAppLaunchTarget(targets: Array<RemoteAnimationTargetCompat>): RemoteAnimationTargetCompat? {
        IntDebugLog.log(targets.size, "findAppLaunchTarget. count=", TAG)
        for(app in targets) {
            if(app.mode == RemoteAnimationTargetCompat.MODE_OPENING || app.mode == RemoteAnimationTargetCompat.MODE_CHANGING) {
                app.taskInfo?.let {
                    if(it.activityType == ACTIVITY_TYPE_STANDARD) {
                        return app
                    }
                }
            }
        }
        return null
    }

    @JvmStatic
    fun findAppearedAppTarget(appearedTaskTarget: Array<RemoteAnimationTarget>): RemoteAnimationTarget? {
        IntDebugLog.log(appearedTaskTarget.size, "findAppearedAppTarget. count=", TAG)
        for (app in appearedTaskTarget) {
            // Targets are first filtered by PanoramicReflectUtil.isNewRemoteTarget; only those
            // passing it are checked with the same opening-or-changing and standard-type rule as
            // findAppLaunchTarget.
            if(PanoramicReflectUtil.isNewRemoteTarget(app)) {
                if (app.mode == RemoteAnimationTarget.MODE_OPENING ||
                    app.mode == RemoteAnimationTarget.MODE_CHANGING) {
                    app.taskInfo?.let {
                        if (it.activityType == ACTIVITY_TYPE_STANDARD) {
                            return app
                        }
                    }
                }
            }
        }
        return null
    }

    @JvmStatic
    fun getRecentsRoot(target: RemoteAnimationTarget?): SurfaceControl? {
        var surface:SurfaceControl? = null
        target?.let { it ->
            getField(it::class.java, REMOTE_ANIMATION_TARGET_EXT)?.let { field ->
                field.get(it)?.let { ext ->
                    getMethod(ext::class.java, GET_RECENTS_ROOT)?.let { method ->
                        surface = method.invoke(ext) as? SurfaceControl
                    }
                }
            }
        }
        return surface
    }

    @JvmStatic
    fun getIsPreStart(target: RemoteAnimationTarget?): Boolean {
        var isPreStart:Boolean? = null
        target?.let { it ->
            getField(it::class.java, REMOTE_ANIMATION_TARGET_EXT)?.let { field ->
                field.get(it)?.let { ext ->
                    getMethod(ext::class.java, GET_IS_PRESTART)?.let { method ->
                        isPreStart = method.invoke(ext) as? Boolean
                    }
                }
            }
        }
        return isPreStart ?: false
    }

    @JvmStatic
    fun getRequestTransitionTaskId(target: RemoteAnimationTarget): Int {
        var id:Int? = null
        getField(target::class.java, REMOTE_ANIMATION_TARGET_EXT)?.let { field ->
            field.get(target)?.let { ext ->
                getMethod(ext::class.java, GET_REQUEST_TRANSITION_ID)?.let { transitionIdMethod ->
                    id = transitionIdMethod.invoke(ext) as? Int
                }
            }
        }
        return id ?: -1
    }

    @JvmStatic
    fun getTaskIdStartFromRecents(target: RemoteAnimationTarget): Int {
        var id:Int? = null
        getField(target::class.java, REMOTE_ANIMATION_TARGET_EXT)?.let { field ->
            field.get(target)?.let { ext ->
                getMethod(ext::class.java, GET_TASK_ID_START_FROM_RECENTS)?.let { transitionIdMethod ->
                    id = transitionIdMethod.invoke(ext) as? Int
                }
            }
        }
        return id ?: -1
    }

    @JvmStatic
    fun isTaskRestartBecauseRemovedInRecents(target: RemoteAnimationTarget): Boolean {
        var isMiss:Boolean? = null
        getField(target::class.java, REMOTE_ANIMATION_TARGET_EXT)?.let { field ->
            field.get(target)?.let { ext ->
                getMethod(ext::class.java, GET_IS_TASK_NOT_IN_RECENTS)?.let { method ->
                    isMiss = method.invoke(ext) as? Boolean
                }
            }
        }
        return isMiss ?: false
    }

    @JvmStatic
    fun getPredictiveBackFinishT(transitionInfo: TransitionInfo): SurfaceControl.Transaction? {
        try {
            val transitionInfoExtField: Field = transitionInfo.javaClass.getDeclaredField(TRANSITION_INFO_EXT)
            transitionInfoExtField.isAccessible = true
            val transitionInfoExt = transitionInfoExtField[transitionInfo]
            // When the ext or the extended info is null the let blocks are skipped and the method
            // falls through to return null.
            transitionInfoExt?.let { ext ->
                val methodGetExtendedInfo: Method = ext.javaClass.getDeclaredMethod(GET_EXTENDED_INFO)
                methodGetExtendedInfo.isAccessible = true
                val oplusWCTExtendInfo = methodGetExtendedInfo.invoke(ext)
                oplusWCTExtendInfo?.let { wctExtendInfo ->
                    val methodFinishT: Method = wctExtendInfo.javaClass.getDeclaredMethod(GET_PREDICT_BACK_FINISH_T)
                    methodFinishT.isAccessible = true
                    val finishT = methodFinishT.invoke(wctExtendInfo) as? SurfaceControl.Transaction
                    Log.d(TAG, "getPredictiveBackFinishT, $finishT")
                    return finishT
                }
            }
        } catch (e: Throwable) {
            Log.e(TAG, "Faile to getPredictiveBackFinishT, $e")
        }
        return null
    }

    @JvmStatic
    @Throws(java.lang.Exception::class)
    fun getIsOpenMergeInvalidPredictive(transitionInfo: TransitionInfo): Boolean? {
        // Lookups up to and including getExtendedInfo are not caught and propagate to the caller,
        // as the Throws annotation declares.
        val transitionInfoExtField: Field =
            transitionInfo.javaClass.getDeclaredField(TRANSITION_INFO_EXT)
        transitionInfoExtField.isAccessible = true
        val transitionInfoExt = transitionInfoExtField[transitionInfo]
        // Tri-state result: null when the ext or extended info is missing, when the last getter
        // cannot be found or fails, or when it returns something other than Boolean; otherwise the
        // Boolean it returned.
        var isOpenMergeToInValidPredictive:Boolean? = null
        transitionInfoExt?.let { ext ->
            val methodGetExtendedInfo: Method = ext.javaClass.getDeclaredMethod(GET_EXTENDED_INFO)
            methodGetExtendedInfo.isAccessible = true
            val oplusWCTExtendInfo = methodGetExtendedInfo.invoke(ext)
            oplusWCTExtendInfo?.let { wctExtendInfo ->
                try {
                    val methodGetTransitionId: Method = wctExtendInfo.javaClass.getDeclaredMethod(GET_IS_OPEN_MERGE_TO_INVALID_PREDICT)
                    methodGetTransitionId.isAccessible = true
                    isOpenMergeToInValidPredictive = methodGetTransitionId.invoke(wctExtendInfo) as? Boolean
                } catch (e : Exception){
                    LogUtils.e(TAG, "getDeclaredMethod is null return")
                    // A non-local return from inside the let: null goes straight to the caller
                    // without reaching the final return.
                    return null
                }
            }
        }
        return isOpenMergeToInValidPredictive
    }


    @JvmStatic
    fun getMergedTransition(info: TransitionInfo): IRemoteTransition? {
        return try {
            getRemoteTransition(info)
        } catch (e: Exception) {
            NullClientLogHelper.logWithMessage("getMergedTransition, error occur, ", e.message, TAG)
            null
        }
    }

    @JvmStatic
    fun getRemoteAppTaskInfo(info: TransitionInfo?): TransitionInfo.Change? {
        // Null info, null changes and an empty change list are all rejected with a log and null.
        if (info == null || info.changes == null || info.changes.isEmpty()) {
            Log.e(TAG, "Invalid transition info")
            return null
        }

        // Returns the first change in list order whose task has the standard activity type;
        // changes without task info are skipped.
        for (c in info.changes) {
            if (c.taskInfo != null && c.taskInfo!!.activityType == ACTIVITY_TYPE_STANDARD) {
                return c
            }
        }
        return null
    }

    @JvmStatic
    @Throws(java.lang.Exception::class)
    fun isFromLauncherBack(appearedTaskTarget: Array<RemoteAnimationTarget>): Boolean {
        // Returns true on the first target whose ext reports a predictive back animation; an empty
        // array gives false.
        try {
            for (app in appearedTaskTarget) {
                val backAnimationExtField: Field =
                    app.javaClass.getDeclaredField(REMOTE_ANIMATION_TARGET_EXT)
                backAnimationExtField.isAccessible = true
                // A target with no ext ends the whole scan with false, even if a later target
                // would report true.
                val appExt = backAnimationExtField[app] ?: return false
                val isPredictiveBackAnimation: Boolean =
                    appExt.javaClass.getMethod("getIsPredictiveBackAnimation").invoke(appExt) as Boolean
                if (isPredictiveBackAnimation) {
                    LogUtils.d(TAG, "getIsPredictiveBackAnimation: $isPredictiveBackAnimation");
                    return true
                }
            }
            return false
        } catch (throwable: Throwable) {
            ValueWarnLog.warn(
                "getIsPredictiveBackAnimation throw ",
                throwable.message,
                TAG
            )
            return false
        }
    }

    @SuppressLint("PrivateApi")
    @JvmStatic
    fun getRemoteTransition(transitionInfo: TransitionInfo): IRemoteTransition? {
        // Follows the same mExt and getExtendedInfo chain as getPredictiveBackFinishT, then calls
        // getRemoteTransition on the extended info. The raw IBinder is wrapped with
        // IRemoteTransition.Stub.asInterface; a result that is not an IBinder passes null, which
        // gives a null interface. Any Throwable is logged and yields null.
        return try {
            val transitionInfoExtField: Field = transitionInfo.javaClass.getDeclaredField(TRANSITION_INFO_EXT)
            transitionInfoExtField.isAccessible = true
            val transitionInfoExt = transitionInfoExtField[transitionInfo]
            var remoteTransition: IRemoteTransition? = null
            transitionInfoExt?.let { ext ->
                val methodGetExtendedInfo: Method = ext.javaClass.getDeclaredMethod(GET_EXTENDED_INFO)
                methodGetExtendedInfo.isAccessible = true
                val oplusWCTExtendInfo = methodGetExtendedInfo.invoke(ext)
                oplusWCTExtendInfo?.let { wctExtendInfo ->
                    val methodGetTransitionId: Method =
                        wctExtendInfo.javaClass.getDeclaredMethod("getRemoteTransition")
                    methodGetTransitionId.isAccessible = true
                    remoteTransition = IRemoteTransition.Stub.asInterface(
                        methodGetTransitionId.invoke(oplusWCTExtendInfo) as? IBinder
                    )
                }
            }
            remoteTransition
        } catch (e: Throwable) {
            Log.e(TAG, "Faile to getRemoteTransition, $e")
            null
        }
    }

    @JvmStatic
    fun getRemoteTransitionId(transitionInfo: TransitionInfo?): Int {
        if (transitionInfo == null) {
            return -1
        }
        try {
            val transitionInfoExtField: Field = transitionInfo.javaClass.getDeclaredField(TRANSITION_INFO_EXT)
            transitionInfoExtField.isAccessible = true
            val transitionInfoExt = transitionInfoExtField[transitionInfo]
            transitionInfoExt?.let { ext ->
                val methodGetExtendedInfo: Method? = ext.javaClass.getDeclaredMethod(GET_EXTENDED_INFO)
                methodGetExtendedInfo?.isAccessible = true
                // The non-local return below exits with the id as soon as the extended info
                // exists; only when ext or extended info is null does control reach the final -1.
                methodGetExtendedInfo?.invoke(ext)?.let { wctExtendInfo ->
                    val methodGetTransitionId: Method? = wctExtendInfo.javaClass.getDeclaredMethod(GET_TRANSITION_ID)
                    methodGetTransitionId?.isAccessible = true
                    return (methodGetTransitionId?.invoke(wctExtendInfo) as? Int) ?: -1
                }
            }
        } catch (e: Throwable) {
            DebugLog2.logThrowable("Error to getRemoteTransitionId. ", TAG, e)
        }
        return -1
    }

    @Throws(java.lang.Exception::class)
    @JvmStatic
    fun getRecentsController(transitionInfo: TransitionInfo): IRecentsAnimationController? {
            val transitionInfoExtField: Field = transitionInfo.javaClass.getDeclaredField(TRANSITION_INFO_EXT)
            transitionInfoExtField.isAccessible = true
            val transitionInfoExt = transitionInfoExtField[transitionInfo]
            var recentsController: IRecentsAnimationController? = null
            transitionInfoExt?.let { ext ->
                val methodGetExtendedInfo: Method = ext.javaClass.getDeclaredMethod(GET_EXTENDED_INFO)
                methodGetExtendedInfo.isAccessible = true
                val oplusWCTExtendInfo = methodGetExtendedInfo.invoke(ext)
                oplusWCTExtendInfo?.let { wctExtendInfo ->
                    val methodGetTransitionId: Method = wctExtendInfo.javaClass.getDeclaredMethod(GET_RECENTS_CONTROLLER)
                    methodGetTransitionId.isAccessible = true
                    recentsController = IRecentsAnimationController.Stub.asInterface(methodGetTransitionId.invoke(oplusWCTExtendInfo) as? IBinder)
                }
            }
            return recentsController
    }

    /**
     * Cached between calls and shared by notifyPredictMerge and notifyInterruptScene; each is
     * filled from the first class seen, and a failed lookup leaves it null so the next call tries
     * again.
     */
    private var extFieldWCT: Field? = null
    private var setWCTExtendInfoMethod: Method? = null
    /**
     * These two are reassigned on every call rather than reused, so they only hold the last
     * looked-up method.
     */
    private var setRemoteInterruptMethod: Method? = null
    private var setRemoteBackAnimContinuousMethod: Method? = null

    @Throws(java.lang.Exception::class)
    @JvmStatic
    fun notifyPredictMerge(wct: WindowContainerTransaction) {

        if (extFieldWCT == null) {
            extFieldWCT = getField(wct::class.java, WINDOW_CONTAINER_TRANSACTION_EXT)
        }
        val ext = extFieldWCT?.let { it.get(wct) }

        ext?.let { wctExt ->
            if (setWCTExtendInfoMethod == null) {
                // The setter takes a parameter of type Object, so getMethodExt is given
                // Object::class.java to match its declared signature.
                setWCTExtendInfoMethod = getMethodExt(wctExt::class.java, SET_WCT_EXTEND_INFO, Object::class.java)
            }
            val cls_wctExtendInfo =
                Class.forName(CLASS_WCT_EXTEND_INFO)
            setRemoteBackAnimContinuousMethod = getMethodExt(cls_wctExtendInfo, METHOD_SET_REMOTE_BACK_ANIM_CONTINUOUS,  Boolean::class.java)
            setRemoteBackAnimContinuousMethod?.let { setRemoteBackAnim ->
                val wctExtendInfo = cls_wctExtendInfo.getDeclaredConstructor().newInstance()
                setRemoteBackAnim.invoke(wctExtendInfo, true)
                // If the attach method could not be resolved, the safe call skips it and the log
                // shows a null result; the extend-info object built above is then discarded.
                val extResult = setWCTExtendInfoMethod?.invoke(wctExt, wctExtendInfo)
                Log.d(TAG, "updateWCTExtendInfo extResult:$extResult")
            }
        }
    }

    @Throws(java.lang.Exception::class)
    @JvmStatic
    fun notifyInterruptScene(wct: WindowContainerTransaction) {

        if (extFieldWCT == null) {
            extFieldWCT = getField(wct::class.java, WINDOW_CONTAINER_TRANSACTION_EXT)
        }
        val ext = extFieldWCT?.let { it.get(wct) }

        ext?.let { wctExt ->
            if (setWCTExtendInfoMethod == null) {
                setWCTExtendInfoMethod = getMethodExt(wctExt::class.java, SET_WCT_EXTEND_INFO, Object::class.java)
            }
            val cls_wctExtendInfo =
                Class.forName(CLASS_WCT_EXTEND_INFO)
            setRemoteInterruptMethod = getMethodExt(cls_wctExtendInfo, METHOD_SET_REMOTE_INTERRUPT,  Boolean::class.java)
            setRemoteInterruptMethod?.let { setInterrupt ->
                val wctExtendInfo = cls_wctExtendInfo.getDeclaredConstructor().newInstance()
                setInterrupt.invoke(wctExtendInfo, true)
                val extResult = setWCTExtendInfoMethod?.invoke(wctExt, wctExtendInfo)
                Log.d(TAG, "updateWCTExtendInfo extResult:$extResult")
            }
        }
    }

    /**
     * Resolved on the first call from the runtime class of the manager passed in and reused
     * afterwards, even if a later call passes a manager of another class.
     */
    private var preStartActivityMethod: Method? = null
    @Throws(java.lang.Exception::class)
    @JvmStatic
    fun preStartActivity(oam: OplusActivityManager,
                         intent: Intent,
                         bundle: Bundle,
                         surfaceControl: SurfaceControl,
                         callback: IBinder) {
        // getMethodExt needs the exact parameter types Intent, Bundle, SurfaceControl and IBinder;
        // if no such declared method exists it throws NoSuchMethodException, the cache stays null
        // and the next call looks it up again.
        if (preStartActivityMethod == null) {
            preStartActivityMethod = getMethodExt(oam.javaClass, PRE_START_ACTIVITY,
                Intent::class.java, Bundle::class.java, SurfaceControl::class.java, IBinder::class.java)
        }
        // Errors thrown by the invoked method are not caught here and reach the caller, as the
        // Throws annotation allows.
        preStartActivityMethod?.invoke(oam, intent, bundle, surfaceControl, callback)
    }

}
