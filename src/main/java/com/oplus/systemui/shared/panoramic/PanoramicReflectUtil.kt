/*
 * Connects panoramic (flexible) window transitions to window-manager extensions that it reaches
 * only through reflection. On the reading side, it pulls extra bundles out of TaskInfo,
 * TransitionInfo.Change and remote-target ext objects, and turns their state flags, scales and
 * rects into each target's panoramicAppInfo. On the writing side, the finish methods build a
 * WindowContainerTransaction with an extend-info object that carries the finish type, per-task
 * rects and a bundle, then pass it to the recents controller or the remote callback. The notify
 * methods send status bundles through FlexibleWindowManager. Each reflected Field or Method is
 * cached in a private var the first time it is found and then reused for every later object.
 */
package com.oplus.systemui.shared.panoramic

import android.app.TaskInfo
import android.graphics.Rect
import android.os.Bundle
import android.os.Debug
import android.os.SystemProperties
import android.util.Log
import android.view.RemoteAnimationTarget
import android.view.SurfaceControl
import android.window.IRemoteTransitionFinishedCallback
import android.window.TransitionInfo
import android.window.WindowContainerTransaction
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.android.wm.shell.recents.IRecentsAnimationController
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.proxy.IModuleProxy
import com.oplus.basecommon.proxy.ModuleProxyRegistry
import com.oplus.flexiblewindow.FlexibleWindowManager
import com.oplus.systemui.shared.panoramic.PanoramicConstants.TYPE_ALL_TO_MINI
import com.oplus.systemui.shared.panoramic.PanoramicConstants.TYPE_ALL_TO_MINI_FOR_CAPSULE
import com.oplus.systemui.shared.panoramic.PanoramicConstants.TYPE_APP_TO_MINI
import com.oplus.systemui.shared.panoramic.PanoramicConstants.TYPE_ENTER_EAR
import com.oplus.systemui.shared.panoramic.PanoramicConstants.TYPE_ENTER_ORIGINAL
import com.oplus.systemui.shared.panoramic.PanoramicConstants.TYPE_ENTER_TILE
import com.oplus.systemui.shared.system.RemoteAnimInflectUtil
import com.oplus.systemui.shared.system.RemoteScene
import java.lang.reflect.Field
import java.lang.reflect.Method

object PanoramicReflectUtil {

    /**
     * Status value that notifyHideFullScreenTaskInPanoramaLayout and
     * notifyLikelyToHideAllFlexibleWindow pass to notifyWmsLauncherStatus. The two keys below are
     * the bundle entries that go with it.
     */
    private const val NOTIFY_WMS_LAUNCHER_STATUS_GESTURE_END = 2
    private const val NOTIFY_WMS_LAUNCHER_END_FLAG_KEY = "endFlag"

    private const val NOTIFY_WMS_LAUNCHER_END_FLAG_TO_RECENTS = 4

    private const val NOTIFY_WMS_LAUNCHER_HIDE_FULLSCREEN_TASK_KEY = "hideFullScreenTaskId"

    /**
     * Status value that breakFloatWhileDraging sends through notifyWmsLauncherStatus.
     */
    private const val NOTIFY_WMS_BREAK_FLOAT_TO_ZOOM = 9
    private const val OFF_SCREEN_TRANS_X = 100
    private const val TAG = "PanoramicReflectUtil"

    /**
     * Cached reflective handles. Null means the handle has not been found yet, so a failed lookup
     * is tried again on the next call.
     */
    private var sMethodNotifyWmsLauncherStatus: Method? = null
    private var sMethodNotifySwipeToSplitScreen: Method? = null

    // Fraction of the user rect used as the start rect of the launch-from-home integration animation.
    private const val PANORAMIC_INTEGRATION_START_RECT = 0.3f

    /**
     * Setters on the extend-info object. They are found on the first buildWctExtendInfo call and
     * reused for every later transaction.
     */
    private var sMethodSetFinishType: Method? = null
    private var sMethodSetTaskList: Method? = null
    private var sMethodSetBundle: Method? = null

    /**
     * Cached fields that read the change bundle, the task bundle and the transaction's mExt. Each
     * is bound to the class it was first found on.
     */
    private var sFlexibleTaskBundleField: Field? = null
    private var sExtraBundleFiled: Field? = null
    private var sMethodSetWctExtendInfo: Method? = null
    private var sFieldWctExt: Field? = null

    private var sMethodSetFlexibleTaskRotateRadianMap: Method? = null
    private val PANORAMA_EAR_STATE_TILT_EFFECT by lazy {
        SystemProperties.getBoolean(
            "persist.oplus.panorama.ear_state_tilt_effect.enable", false
        )
    }

    /**
     * Boolean key in a task's extra bundle that checkIsResidentRemote reads. If the key is
     * missing, the value counts as false.
     */
    private const val KEY_NEED_USE_RESIDENT_REMOTE = "need_use_resident_remote"

    private var sMethodGetFlexibleBundle: Method? = null

    /**
     * May be null. In that case supportPanoramicV3 returns false, fixEnterTypeIfNeed returns its
     * input unchanged, and parsePanoramicAppInfoIfNeeded keeps parsing, because null == false is
     * false.
     */
    private val moduleProxy: IModuleProxy? = ModuleProxyRegistry.getProxy(IModuleProxy::class.java, null)

    /**
     * Returns false as written, so buildWctExtendInfo never attaches the rotate-radian map.
     */
    @JvmStatic
    private fun supportPanoramicEarStateTiltEffect() = false

    /**
     * Returns false when no proxy is registered.
     */
    @JvmStatic
    fun supportPanoramicV3() = moduleProxy?.supportPanoramicV3() ?: false

    /**
     * Returns true at the first target whose bundle sets the key to true. An empty array, only
     * null targets, or no target with the key all give false.
     */
    @JvmStatic
    fun checkIsResidentRemote(appearedTaskTarget: Array<RemoteAnimationTarget?>): Boolean {
        for (targetCompat in appearedTaskTarget) {
            // A target without an extra bundle is skipped, so a later target can still ask for
            // the resident remote.
            val bundle = getOplusExtraBundle(targetCompat?.taskInfo) ?: continue
            val needResidentRemote = bundle.getBoolean(KEY_NEED_USE_RESIDENT_REMOTE, false)
            if (needResidentRemote) {
                return true
            }
        }
        return false
    }

    /***
     * 创建启动动画目标Rect
     * @return 返回动画目标Rect, 为null不需要重设目标Rect
     */
    @JvmStatic
    private fun createIntegrationRect(
        originRect: Rect?,
        appTarget: RemoteAnimationTargetCompat?,
        transitionScene: RemoteScene
    ): Rect? {
        // Only the home-integration scene produces a rect; every other scene gives null. For an
        // opening target, the rect shrinks to 0.3 of its size around the same center. For example,
        // (0,0,1000,600) with center (500,300) gives 300x180, which becomes (350,210,650,390). A
        // target that is not opening gets originRect back unchanged.
        return if (transitionScene === RemoteScene.APP_LAUNCH_FROM_HOME_INTEGRATION) {
            if (isOpenWindowAnimApp(appTarget)) {
                if (originRect == null) {
                    return null
                }
                // A zero-width or zero-height rect gives null, so no start rect is computed from
                // it.
                if (originRect.width() == 0 || originRect.height() == 0) {
                    return null
                }
                val targetRect = Rect()
                // Sizes are truncated to integers, and each half is then rounded down. For
                // example, a width of 1005 gives 301, then 150 on each side, so the final rect is
                // 300 wide.
                val width: Int = (originRect.width() * PANORAMIC_INTEGRATION_START_RECT).toInt()
                val height: Int = (originRect.height() * PANORAMIC_INTEGRATION_START_RECT).toInt()
                targetRect.set(
                    originRect.centerX() - width / 2,
                    originRect.centerY() - height / 2,
                    originRect.centerX() + width / 2,
                    originRect.centerY() + height / 2
                )
                return targetRect
            }
            return originRect
        } else {
            null
        }
    }

    /**
     * Builds the transaction from scratch, passing wctParam as null, so a failed build hands null
     * to finishWithWCT. Order: build, log, onTransitionEnd, then finish.
     */
    @JvmStatic
    fun finishRecentTransition(
        recentController: IRecentsAnimationController,
        type: Int,
        flexibleTasks: HashMap<Int, Rect?>,
        panoramicTaskRotateRadian: HashMap<Int, Float?>,
        toHome: Boolean,
        sendUserLeaveHint: Boolean,
        seqInt: Long,
        bundle: Bundle
    ) {
        val wctParam = buildWctExtendInfo(
            type,
            flexibleTasks,
            panoramicTaskRotateRadian,
            null,
            bundle
        )

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG, "finishRecentTransition type=" +
                        finishTypeToString(type) +
                        ", toHome=" + toHome + ", seqId=" + seqInt +
                        ", taskInfos:" + flexibleTasks +
                        ", bundle=" + bundle
            )
        }
        PanoramicTransitionHelper.onTransitionEnd()
        recentController.finishWithWCT(
            toHome,
            sendUserLeaveHint,
            seqInt,
            wctParam
        )
    }

    /**
     * A null callback returns before onTransitionEnd, so the helper is not notified in that case.
     * Here onTransitionEnd runs before the build. If the build fails, the caller's wctParam is
     * passed on unchanged.
     */
    @JvmStatic
    fun finishRemoteTransition(
        type: Int,
        flexibleTasks: HashMap<Int, Rect?>,
        panoramicTaskRotateRadian: HashMap<Int, Float?>,
        remoteFinishCallback: IRemoteTransitionFinishedCallback?,
        wctParam: WindowContainerTransaction?,
        t: SurfaceControl.Transaction?,
        bundle: Bundle
    ) {
        if (remoteFinishCallback == null) {
            return
        }
        PanoramicTransitionHelper.onTransitionEnd()
        val wctResult =
            buildWctExtendInfo(
                type,
                flexibleTasks,
                panoramicTaskRotateRadian,
                wctParam,
                bundle
            )

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG, "finishRemoteTransition type=" + finishTypeToString(type) +
                        ", taskInfos:" + flexibleTasks + ", bundle=" + bundle
            )
        }
        remoteFinishCallback.onTransitionFinished(wctResult, t)
    }

    /**
     * Uses wctParam if one is given, otherwise a new transaction. It reads the transaction's mExt,
     * creates an extend-info object, sets the finish type, task rects and bundle on it, and
     * attaches it through mExt's setWCTExtendInfo. Any Throwable is logged and wctParam is
     * returned. That is null when none was passed, even though a new transaction was created.
     */
    @JvmStatic
    private fun buildWctExtendInfo(
        enterType: Int, panoramicWindowTasks: HashMap<Int, Rect?>,
        panoramicAppTaskRotateRadian: HashMap<Int, Float?>,
        wctParam: WindowContainerTransaction?, bundle: Bundle
    ): WindowContainerTransaction? = try {
        val wctResult = (wctParam
            ?: WindowContainerTransaction())
        // Looked up on the class of the first transaction seen, and reused for all later ones.
        if (sFieldWctExt == null) {
            sFieldWctExt = RemoteAnimInflectUtil.getField(
                wctResult.javaClass,
                "mExt"
            )
                ?.apply { isAccessible = true }
        }
        // If the transaction has no mExt value, the caller's transaction (or null) is returned and
        // no extend info is attached at all.
        val wctObjExt = sFieldWctExt?.get(wctResult) ?: return wctParam

        // A new extend-info object is made for each call. It is loaded by class name, so a missing
        // class ends up in the catch.
        val wctExtOplus =
            Class.forName("android.window.OplusWCTExtendInfo")
                .getDeclaredConstructor().newInstance()

        if (sMethodSetFinishType == null) {
            sMethodSetFinishType = RemoteAnimInflectUtil.getMethod(
                wctExtOplus.javaClass,
                "setPanoramaTransitFinishType",
                Int::class.javaPrimitiveType
            )?.apply { isAccessible = true }
        }
        // The finish type and task list setters are required. If either is missing, the !! throws,
        // the catch below logs it, and the whole build returns the caller's transaction or null.
        sMethodSetFinishType!!.invoke(wctExtOplus, enterType)

        // Takes the rect map from getFlexibleAppTasks, keyed by task id.
        if (sMethodSetTaskList == null) {
            sMethodSetTaskList = RemoteAnimInflectUtil.getMethod(
                wctExtOplus.javaClass,
                "setFlexibleTaskInfoList",
                HashMap::class.java
            )?.apply { isAccessible = true }
        }
        sMethodSetTaskList!!.invoke(wctExtOplus, panoramicWindowTasks)

        // This setter is optional. If it cannot be found, the bundle is silently left out and the
        // build still succeeds.
        if (sMethodSetBundle == null) {
            sMethodSetBundle = RemoteAnimInflectUtil.getMethod(
                wctExtOplus.javaClass,
                "setBundle",
                Bundle::class.java
            )?.apply { isAccessible = true }
        }
        sMethodSetBundle?.invoke(wctExtOplus, bundle)

        // Skipped while supportPanoramicEarStateTiltEffect returns false, so
        // panoramicAppTaskRotateRadian is not sent.
        if (supportPanoramicEarStateTiltEffect()) {
            if (sMethodSetFlexibleTaskRotateRadianMap == null) {
                sMethodSetFlexibleTaskRotateRadianMap =
                    RemoteAnimInflectUtil.getMethod(
                        wctExtOplus.javaClass,
                        "setFlexibleTaskRotateRadianMap",
                        HashMap::class.java
                    )?.apply { isAccessible = true }
            }
            sMethodSetFlexibleTaskRotateRadianMap?.invoke(
                wctExtOplus,
                panoramicAppTaskRotateRadian
            ) ?: { LogUtils.e(TAG, "Failed to setFlexibleTaskRotateRadianMap") }
        }
        // Looked up on mExt's class, not the extend-info class, and it takes an Object parameter.
        if (sMethodSetWctExtendInfo == null) {
            sMethodSetWctExtendInfo = RemoteAnimInflectUtil.getMethod(
                wctObjExt.javaClass,
                "setWCTExtendInfo",
                Object::class.java
            )?.apply { isAccessible = true }
        }
        // Attached last. If any earlier step fails, mExt is never set, and a caller-supplied
        // transaction is returned without extend info.
        sMethodSetWctExtendInfo!!.invoke(wctObjExt, wctExtOplus)
        wctResult
    } catch (e: Throwable) {
        LogUtils.e(TAG, "Failed to build wct extend info, $e")
        wctParam
    }

    /***
     * Readable name of a panoramic transition finish type, for logging.
     */
    @JvmStatic
    fun finishTypeToString(type: Int) = when (type) {
        // Any value outside 0 to 7 gives "OTHERS". For example, 9 prints as "OTHERS".
        0 -> "TYPE_KEEP_STATE_SAME"
        1 -> "TYPE_ENTER_EAR"
        2 -> "TYPE_ENTER_TILE"
        3 -> "TYPE_ENTER_ORIGINAL"
        4 -> "TYPE_APP_TO_MINI"
        5 -> "TYPE_ALL_TO_MINI"
        6 -> "TYPE_HIDE_ALL"
        7 -> "TYPE_ALL_TO_MINI_FOR_CAPSULE"
        else -> "OTHERS"
    }

    /**
     * With panoramic V3, turns a keep-same (0) or enter-original (3) finish type into
     * all-to-mini (5) when any app needs its enter state fixed.
     */
    @JvmStatic
    fun fixEnterTypeIfNeed(appList: List<PanoramicAppInfo>?, enterType: Int): Int {
        // Example: with V3 enabled, enterType 3 and one app whose needFixEnterState is true gives
        // 5. enterType 2, or an empty or null list, returns the input unchanged.
        if (moduleProxy?.supportPanoramicV3() == true) {
            if (!appList.isNullOrEmpty() && (enterType == 0 || enterType == 3)) {
                return if (appList.find { it.needFixEnterState() } != null) 5 else enterType
            }
        }
        return enterType
    }

    @JvmStatic
    fun getNewTarget(targets : Array<RemoteAnimationTarget?>?) : RemoteAnimationTarget? {
        // Takes the first target that passes isNewRemoteTarget. A null array, or no target that
        // passes, gives null.
        val target = targets?.find { isNewRemoteTarget(it) }
        LogUtils.d(TAG, "getNewTarget: ${target?.leash}")
        return target
    }

    /**
     * 判断是否为新任务, 或新建的流体窗口
     */
    @JvmStatic
    fun isNewRemoteTarget(target: RemoteAnimationTarget?): Boolean {
        // A task that is not flexible always counts as new. A flexible task counts only if its ext
        // bundle sets key_new_flexible_task. A null target is false.
        return (target != null && (!isFlexibleApp(target.taskInfo) || isNewFlexibleTarget(target)))
            .apply { LogUtils.d(TAG, "isNewRemoteTarget: $this, leash=${target?.leash}") }

    }

    /**
     * A missing ext, getter or bundle gives false.
     */
    @JvmStatic
    private fun isNewFlexibleTarget(target: RemoteAnimationTarget) =
        getFlexibleBundle(RemoteAnimInflectUtil.getRemoteTargetExt(target))
            ?.getBoolean("key_new_flexible_task", false)
            ?: false

    /**
     * Same rule as isNewRemoteTarget, but it reads the change's bundle. A missing key reads as
     * false.
     */
    @JvmStatic
    fun isNewChange(change: TransitionInfo.Change) =
        (!isFlexibleApp(change.taskInfo) || getChangeExtraBundle(change)
            ?.getBoolean("key_new_flexible_task") == true)
            .apply { LogUtils.d(TAG, "isNewChange: $this , task=${change.leash}") }

    /**
     * A missing change bundle or a missing key gives false.
     */
    @JvmStatic
    fun isExceedLimitChange(change: TransitionInfo.Change) =
        (getChangeExtraBundle(change)
            ?.getBoolean("flexibleExceedLimitFlag", false)
            == true).apply { LogUtils.d(TAG, "isExceedLimitChange: $this task=${change.leash}") }

    @JvmStatic
    fun isExceedLimitTarget(target: RemoteAnimationTarget, info: TransitionInfo): Boolean {
        // The change is matched by task id. If changes is null or nothing matches, it falls back
        // to the target-ext check.
        val change = info.changes?.find { target.taskId == it.taskInfo?.taskId }
            ?: return isExceedLimitTarget(target)
        // If a change matched but has no bundle, the result is false, with no fallback to the
        // target's ext.
        return (getChangeExtraBundle(change)
            ?.getBoolean("flexibleExceedLimitFlag", false)
            == true).apply { LogUtils.d(TAG, "isExceedLimitChange info: $this task=${target.leash}") }
    }

    @JvmStatic
    fun isExceedLimitTarget(target: RemoteAnimationTarget) =
        (getFlexibleBundle(RemoteAnimInflectUtil.getRemoteTargetExt(target))
            ?.getBoolean("flexibleExceedLimitFlag", false)
            == true).apply { LogUtils.d(TAG, "isExceedLimitTarget: $this task=${target.leash}") }

    /**
     * 判断是否为 打开流体窗口动画
     */
    @JvmStatic
    private fun isOpenWindowAnimApp(appTarget: RemoteAnimationTargetCompat?): Boolean {
        // Only MODE_OPENING counts. A null target is false.
        return appTarget != null && appTarget.mode == RemoteAnimationTarget.MODE_OPENING
    }

    @JvmStatic
    fun breakFloatWhileDraging(taskId: Int) {
        // The bundle carries only the dragged task id. Like every notify method, it throws if
        // notifyWmsLauncherStatus cannot be found.
        val notifyToWMSBundle = Bundle().apply {
            putInt("runningTaskId", taskId)
        }
        notifyWmsLauncherStatus(
            NOTIFY_WMS_BREAK_FLOAT_TO_ZOOM,
            notifyToWMSBundle
        )
    }

    @JvmStatic
    fun notifyWmsLauncherStatus(status: Int, bundle: Bundle?) {
        // The method is found on the runtime class of the manager instance and then cached.
        val instance = FlexibleWindowManager.getInstance()
        if (sMethodNotifyWmsLauncherStatus == null) {
            sMethodNotifyWmsLauncherStatus = RemoteAnimInflectUtil.getMethod(
                instance.javaClass, "notifyWmsLauncherStatus",
                Int::class.javaPrimitiveType, Bundle::class.java
            )
        }
        // The cache stays null after a failed lookup, so every call retries and throws
        // IllegalStateException. Exceptions from the reflective invoke are not caught here either.
        if (sMethodNotifyWmsLauncherStatus == null) {
            Log.e(TAG, "Failed to call method notifyWmsLauncherStatus.")
            throw IllegalStateException("Failed to call method notifyWmsLauncherStatus.")
        }
        if(LogUtils.isLoggableInfo()){
            // Call-site stack is captured only when info logging is on.
            LogUtils.i(TAG, "notifyWmsLauncherStatus status:$status, caller:${Debug.getCallers(10)}")
        }
        sMethodNotifyWmsLauncherStatus?.invoke(instance, status, bundle)
    }

    @JvmStatic
    fun notifyHideFullScreenTaskInPanoramaLayout(taskId: Int) {
        // Gesture-end status with the end flag and the full-screen task id to hide.
        val notifyToWMSBundle = Bundle().apply {
            putInt(
                NOTIFY_WMS_LAUNCHER_END_FLAG_KEY,
                NOTIFY_WMS_LAUNCHER_END_FLAG_TO_RECENTS
            )
            putInt(
                NOTIFY_WMS_LAUNCHER_HIDE_FULLSCREEN_TASK_KEY,
                taskId
            )
        }
        notifyWmsLauncherStatus(NOTIFY_WMS_LAUNCHER_STATUS_GESTURE_END, notifyToWMSBundle)
    }

    @JvmStatic
    fun notifyLikelyToHideAllFlexibleWindow() {
        // Same status as the method above, but with end flag 8 and no task id.
        val notifyToWMSBundle = Bundle().apply {
            putInt(
                NOTIFY_WMS_LAUNCHER_END_FLAG_KEY,
                8
            )
        }
        notifyWmsLauncherStatus(
            NOTIFY_WMS_LAUNCHER_STATUS_GESTURE_END,
            notifyToWMSBundle
        )
    }

    /**
     * Whether this app is a flexible app.
     */
    @JvmStatic
    fun isFlexibleApp(info: TaskInfo?): Boolean {
        // Any non-zero state counts as flexible. A missing bundle or missing key (default 0)
        // counts as not flexible.
        val bundle = getOplusExtraBundle(info) ?: return false
        val state = bundle.getInt("key_flexible_task_state", 0)
        return state != 0
    }

    /***
     * 判断是否为流体窗口已经是平铺显示状态
     */
    @JvmStatic
    fun isInTileState(info: TaskInfo?): Boolean {
        val bundle = getOplusExtraBundle(info) ?: return false
        val state = bundle.getInt("key_flexible_task_state", 0)
        // Only the single state value 9 matches. Any other state, or a missing bundle, gives
        // false.
        return state == 9
    }

    @JvmStatic
    private fun getOplusExtraBundle(info: TaskInfo?): Bundle? {
        if(info == null) return null
        // Any reflection error is logged and returns null, so callers treat the task as having no
        // bundle.
        try {
            // The field is looked up on the superclass of the first TaskInfo's runtime class, then
            // cached and reused for all later tasks.
            if (sExtraBundleFiled == null) {
                sExtraBundleFiled =
                    info.javaClass.superclass.getDeclaredField("mOplusExtraBundle")
                        ?.apply { isAccessible = true }
            }
            // A value that is not a Bundle also gives null.
            return sExtraBundleFiled?.get(info) as? Bundle
        } catch (e: Throwable) {
            LogUtils.e(TAG, "Error while getOplusExtraBundle. ${e.message}")
            return null
        }
    }

    @JvmStatic
    fun getFlexibleAppTasks(appList: List<PanoramicAppInfo>?, enterType : Int = 0): HashMap<Int, Rect?> {
        // Exceed-limit apps are left out. A null list gives an empty map. If two apps share a task
        // id, the later rect wins.
        val appTasks =  HashMap<Int, Rect?>()
        appList?.let {
            for (appInfo in it) {
                if(appInfo.isExceedLimitPanoramicApp) continue
                // Example: enterType 0 picks earRect when windowState is 8 and userRect otherwise.
                // An unknown type also falls back to userRect.
                val rect = when(enterType){
                    0 -> { // Same state, we should use different state to cal rect.
                        if(appInfo.windowState == 8) appInfo.earRect
                        else appInfo.userRect
                    }
                    TYPE_ENTER_EAR -> appInfo.earRect
                    TYPE_ENTER_TILE -> appInfo.userRect
                    TYPE_ENTER_ORIGINAL -> appInfo.userRect
                    TYPE_APP_TO_MINI -> appInfo.miniAddRect
                    TYPE_ALL_TO_MINI, TYPE_ALL_TO_MINI_FOR_CAPSULE -> appInfo.miniRect
                    else -> appInfo.userRect
                }
                appTasks[appInfo.taskId] = rect
            }
        }
        return appTasks
    }

    @JvmStatic
    fun getFlexibleAppTaskRotateRadianMap(appList: List<PanoramicAppInfo>?, enterType: Int): HashMap<Int, Float?> {
        // Same filtering and keys as getFlexibleAppTasks. The angle comes from getEndAngel for the
        // given type.
        val angleMap = HashMap<Int, Float?>()
        appList?.let {
            for (appInfo in it) {
                if(appInfo.isExceedLimitPanoramicApp) continue
                angleMap[appInfo.taskId] = appInfo.getEndAngel(enterType)
            }
        }
        return angleMap
    }

    /**
     * 从RemoteAnimationTarget中解析PanoramicAppInfo
     * @param target
     * @param info
     * @param remoteScene
     * @return Boolean 是否是可解析的流体窗口
     */
    @JvmStatic
    fun parsePanoramicAppInfoIfNeeded(
        target: RemoteAnimationTargetCompat,
        info: TransitionInfo?,
        remoteScene: RemoteScene
    ): Boolean {
        // Only an explicit false stops here. With no proxy, parsing goes on.
        if(moduleProxy?.supportPanoramic() == false){
            return false
        }
        // Already-parsed info returns true without reading anything again, so repeated calls don't
        // overwrite it.
        if (target.panoramicAppInfo.isValidPanoramicApp) {
            return true
        }
        // With no bundle, nothing is written. The state is stored before the zero check, so a
        // non-flexible task still records state 0.
        val bundle = getOplusExtraBundle(target.taskInfo) ?: return false
        val windowState = bundle.getInt("key_flexible_task_state", 0)
        target.panoramicAppInfo.windowState = windowState
        //  初始化可能到达的目的State
        target.panoramicAppInfo.isLikelyToState = windowState
        if(windowState == 0) return false
        // Missing keys read as 0 under Bundle defaults.
        val alpha = bundle.getFloat("androidx.flexible.Alpha")
        val scale = bundle.getFloat("androidx.activity.LaunchScale")
        val radius = bundle.getInt("androidx.activity.LaunchCornerRadius")
        target.panoramicAppInfo.let {
            it.taskScale = scale
            it.taskRadius = radius.toFloat()
            it.taskAlpha = alpha
        }

        val flexibleBounds = getFlexibleWindowBounds(bundle)
        // Resident-remote opening with known bounds: tile and ear rects shrink to the center
        // point. For example, bounds (100,200,500,1000) give (300,600,300,600), while user and
        // visual rects keep the full bounds.
        if ((RemoteScene.RESIDENT_REMOTE_TRANSITION === remoteScene) && isOpenWindowAnimApp(
                target
            ) && flexibleBounds != null
        ) {
            target.flexibleTargetBounds = flexibleBounds
            val appTileRect = Rect(
                target.flexibleTargetBounds.centerX(),
                target.flexibleTargetBounds.centerY(),
                target.flexibleTargetBounds.centerX(),
                target.flexibleTargetBounds.centerY()
            )
            val userRect = target.flexibleTargetBounds
            target.panoramicAppInfo.let {
                it.appTileBounds.set(appTileRect)
                it.userRect.set(userRect)
                it.earRect.set(appTileRect)
                it.originalVisualRect.set(userRect)
            }
            target.launchToFlexibleState = true
            if(LogUtils.isLoggableInfo()){
                LogUtils.d(TAG, "ResidentRemote, Init panoramic window bounds: ${target.panoramicAppInfo}")
            }
            return true
        } else if (remoteScene != RemoteScene.APP_LAUNCH_FROM_RECENT
            && isOpenWindowAnimApp(target)
        ) {
            // Other opening scenes, except launch-from-recent, only record the target bounds,
            // which may be null. They return false without filling the panoramicAppInfo rects.
            target.launchToFlexibleState = true
            target.flexibleTargetBounds = getFlexibleWindowBounds(bundle)
            LogUtils.d(TAG, "Init open flexible window target bounds: ${target.flexibleTargetBounds}")
            return false
        }

        // The change is matched by task id. A null info, or a null changes list, gives no change.
        val change: TransitionInfo.Change? =
            info?.changes?.find { target.taskId == it.taskInfo?.taskId }

        // If change is valid, use config in change.
        if (change != null && !change.endAbsBounds.isEmpty) {
            // A usable change with no bundle returns false without trying the target ext. Any
            // missing rect key is passed to updateAppBounds as null.
            val changeBundle = getChangeExtraBundle(change) ?: return false

            val userRect = changeBundle.getParcelable(
                "panorama:user_rect",
                Rect::class.java
            )
            val readyRect: Rect? =
                changeBundle.getParcelable(
                    "panorama:ready_rect",
                    Rect::class.java
                )
            val miniRect: Rect? =
                changeBundle.getParcelable("panorama:mini_rect", Rect::class.java)
            val miniWithFullScreenRect: Rect? = changeBundle.getParcelable(
                "panorama:mini_with_full_rect",
                Rect::class.java
            )
            target.panoramicAppInfo.updateAppBounds(
                userRect,
                readyRect,
                miniRect,
                miniWithFullScreenRect,
                null
            )
            LogUtils.d(TAG, "Init panoramic window bounds: ${target.panoramicAppInfo}")
            return true
        } else {
            // Reached when no change matched or its end bounds are empty.
            LogUtils.d(TAG, "Invalid change, try to parse from target Ext!")
        }
        // 流体窗口中转解析 通过remoteTarget
        return parseFromTargetExt(target)
    }

    /**
     * 从RemoteAnimationTarget中解析PanoramicAppInfo
     * @param target
     * @return Boolean 是否是可解析的流体窗口
     */
    @JvmStatic
    private fun parseFromTargetExt(target: RemoteAnimationTargetCompat): Boolean {
        LogUtils.d(TAG, "Parse target: $target")
        // Returns true as soon as the bundle exists, even if all four rects read as null.
        val extraBundle = getFlexibleBundle(target.mExt) ?: return false
        val userRect = extraBundle.getParcelable("panorama:user_rect", Rect::class.java)
        val readyRect = extraBundle.getParcelable("panorama:ready_rect", Rect::class.java)
        val miniRect = extraBundle.getParcelable("panorama:mini_rect", Rect::class.java)
        val miniWithFullScreenRect = extraBundle.getParcelable("panorama:mini_with_full_rect", Rect::class.java)
        LogUtils.d(TAG, "Parse result: userRect=$userRect, $miniRect, $readyRect, $miniWithFullScreenRect")
        target.panoramicAppInfo.updateAppBounds(
            userRect,
            readyRect,
            miniRect,
            miniWithFullScreenRect,
            null
        )
        return true
    }

    /***
     * 是否存在超限APP
     */
    @JvmStatic
    fun parseExceedLimitPanoramicAppsIfNeed(
        info: TransitionInfo?,
        appearedTargets : Array<RemoteAnimationTarget>,
        existingPanoramicApps: Array<RemoteAnimationTargetCompat?>?
    ) {
        // When info is present, only its changes are searched and appearedTargets are ignored.
        // Only the first exceed-limit task found is used.
        val exceedLimitTaskId = if (info != null) {
            info.changes.find { isExceedLimitChange(it) }?.taskInfo?.taskId
        } else {
            appearedTargets.find { target ->
                isExceedLimitTarget(target)
            }?.taskId
        }
        LogUtils.d(TAG, "parseExceedLimitPanoramicAppsIfNeed: exceedLimitTaskId=$exceedLimitTaskId")
        // If nothing was found, the id is null. No non-null app's task id equals null, so nothing
        // is marked.
        existingPanoramicApps?.find {
            it?.taskId == exceedLimitTaskId
        }?.panoramicAppInfo?.apply {
            isExceedLimitPanoramicApp = true
        }
    }

    @JvmStatic
    private fun getFlexibleWindowBounds(bundle: Bundle?): Rect? {
        // Gives null when the bundle is null or lacks the visual-bounds key.
        return bundle?.let {
            return if (bundle.containsKey("androidx.flexible.VisualBounds")) {
                bundle.getParcelable(
                    "androidx.flexible.VisualBounds",
                    Rect::class.java
                )
            } else null
        }
    }

    @JvmStatic
    private fun getFlexibleBundle(ext: Any?): Bundle? {
        // A null ext is logged and gives null before any reflection.
        ext ?: run {
            LogUtils.e(TAG, "Null ext.")
            return@getFlexibleBundle null
        }
        // The getter is found on the first ext object's class and reused. Exceptions from invoke
        // are not caught here and reach the caller.
        if (sMethodGetFlexibleBundle == null) {
            sMethodGetFlexibleBundle =
                RemoteAnimInflectUtil.getMethod(
                    ext.javaClass,
                    "getFlexibleTaskBundle"
                )
                    ?.apply { isAccessible = true }
        }
        return sMethodGetFlexibleBundle?.invoke(ext)
            .apply { LogUtils.d(TAG, "parseTarget: $this") } as? Bundle
    }

    @JvmStatic
    private fun getChangeExtraBundle(change: TransitionInfo.Change): Bundle? {
        try{
            // The field is bound to the first change's class. Any error is logged and gives null,
            // so callers see no bundle.
            if (sFlexibleTaskBundleField == null) {
                sFlexibleTaskBundleField =
                    RemoteAnimInflectUtil.getField(change.javaClass, "mFlexibleTaskBundle")
                        ?.apply { isAccessible = true }
            }
            return sFlexibleTaskBundleField?.get(change)
                .apply { LogUtils.d(TAG, "parseTarget: $this") } as? Bundle
        }catch (e: Throwable){
            LogUtils.e(TAG, "Failed to getChangeExtraBundle, $e")
            return null
        }
    }
}
