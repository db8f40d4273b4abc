/*
 * Routes show and release requests for a floating task window embedded over the recents view,
 * turning each request reason into a scene object built on one shared FlexibleTaskViewWrapper that
 * holds the display state. show() does not display anything directly: it posts a delayed
 * main-thread message carrying the reason, and handleMessage checks the wrapper and the scene's
 * allow() again before calling the scene's show(). release() cancels any pending show and passes
 * to the base class only while the wrapper is showing and not already releasing. System detector
 * changes and binder callbacks about embedded task status feed into these same paths, and their
 * registration follows the recents view's attach and detach.
 */
package com.oplus.quickstep.dynamictask.flexible

import android.app.ActivityManager
import android.app.ActivityTaskManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Trace
import android.widget.FrameLayout
import androidx.annotation.BinderThread
import com.android.common.debug.LogUtils
import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.quickstep.util.RecentsOrientedState
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.systemui.shared.recents.model.Task
import com.oplus.flexiblewindow.FlexibleTaskView
import com.oplus.flexiblewindow.FlexibleWindowManager
import com.oplus.quickstep.applock.OplusLockManager
import com.oplus.quickstep.dynamictask.AbsDynamicTaskDispatcher
import com.oplus.quickstep.dynamictask.IDynamicTaskScene
import com.oplus.quickstep.dynamictask.flexible.scenes.FlexibleTaskReleaseScene
import com.oplus.quickstep.dynamictask.flexible.scenes.FlexibleTaskShowScene
import com.oplus.quickstep.dynamictask.flexible.scenes.ReleaseSceneAnimLaunchTask
import com.oplus.quickstep.dynamictask.flexible.scenes.ReleaseSceneClearAll
import com.oplus.quickstep.dynamictask.flexible.scenes.ReleaseSceneContentProtected
import com.oplus.quickstep.dynamictask.flexible.scenes.ReleaseSceneExitRecentStart
import com.oplus.quickstep.dynamictask.flexible.scenes.ReleaseSceneLaunchTask
import com.oplus.quickstep.dynamictask.flexible.scenes.ReleaseSceneNotified
import com.oplus.quickstep.dynamictask.flexible.scenes.ReleaseScenePullLaunch
import com.oplus.quickstep.dynamictask.flexible.scenes.ReleaseSceneRecentDetach
import com.oplus.quickstep.dynamictask.flexible.scenes.ReleaseSceneRemoveTask
import com.oplus.quickstep.dynamictask.flexible.scenes.ReleaseSceneWindowModeChanged
import com.oplus.quickstep.dynamictask.flexible.scenes.ShowSceneAttachRecent
import com.oplus.quickstep.dynamictask.flexible.scenes.ShowSceneEnterRecent
import com.oplus.quickstep.dynamictask.flexible.scenes.ShowSceneUnprotect
import com.oplus.quickstep.dynamictask.flexible.scenes.ShowSceneZoomHide
import com.oplus.quickstep.dynamictask.sys.ISystemDetector
import com.oplus.quickstep.dynamictask.sys.SystemDetectorCamp
import kotlin.jvm.JvmField

class FlexibleTaskDispatcher : AbsDynamicTaskDispatcher(), Handler.Callback,
    FlexibleWindowManager.IEmbeddedWindowCallback, IFakeEmbeddedWindowCallback {

    companion object {
        /**
         * Evaluated once when the companion initializes: true only when reflection finds a public
         * KEY_SUPER_LOCK field on FlexibleTaskView; a missing field makes getField throw, which is
         * logged and turned into false.
         */
        private val isFwkSupport =
            runCatching { FlexibleTaskView::class.java.getField("KEY_SUPER_LOCK"); true }.also {
                it.exceptionOrNull()?.let { e ->
                    LogUtils.d(TAG, "isFwkSupport, e=$e")
                }
            }.getOrDefault(false)

        /**
         * 业务特性控制开关，取决于以下：
         * * 是否支持该特性，即，[AppFeatureUtils.isFlexibleTaskSupport]
         * * 非折叠屏、非平板、非轻量系统
         * * 是否具备框架依赖，即，[FlexibleTaskView] 是否提供 KEY_SUPER_LOCK
         */
        @JvmField
        val SUPPORT =
            AppFeatureUtils.isFlexibleTaskSupport() && !AppFeatureUtils.isFoldScreen()
                    && !AppFeatureUtils.isTablet() && !AppFeatureUtils.isLightWeightOS()
                    && isFwkSupport

        private const val TAG = "RFT_Dispatcher"
        /**
         * The only message code this dispatcher posts; handleMessage treats any other code as not
         * handled.
         */
        private const val DELAY_SHOW_MSG_WHAT = 0
    }

    /**
     * Uses this object as its callback, so delayed show messages and posted releases both run
     * through handleMessage or the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper(), this)
    /**
     * Shared by every scene built here; its isShowing, isReleasing, attachedTaskView and
     * flexibleTaskId are the state that every query below reads.
     */
    private val wrapper = FlexibleTaskViewWrapper()

    /**
     * Set by release() for PULL_LAUNCH_TASK and consumed by the next notifyTaskEmbeddedStatus
     * call, which is then skipped whatever task it reports.
     */
    private var ignoreNotified = false

    /**
     * When a detector turns active, any shown window is released with CLOSE; when it turns
     * inactive, a show is queued only if nothing is showing and no show is pending, with
     * FOCUS_CHANGED for detector type 8 and OPEN for any other.
     */
    private val systemListener = object : SystemDetectorCamp.ISystemListener {
        override fun onChanged(detector: ISystemDetector, show: Boolean) {
            LogUtils.d(
                TAG,
                "onSystemChanged(), detector=${detector.name()}, active=$show, showing=${wrapper.isShowing}," +
                        " dispatching=${isShowMsgDispatching}"
            )
            val impl = getMRecentsView() ?: return
            if (show) {
                release(impl, IDynamicTaskScene.IRelease.Reason.CLOSE)
            } else if (!wrapper.isShowing && !isShowMsgDispatching) {
                show(impl, if (detector.type() == 8) IDynamicTaskScene.IShow.Reason.FOCUS_CHANGED else IDynamicTaskScene.IShow.Reason.OPEN)
            }
        }

        override fun registerType(): Int {
            return 15
        }
    }

    /**
     * True from the moment show() posts a message until handleMessage consumes it or
     * cancelPreparingTask removes it; it stops the system listener from queueing a second show.
     */
    private var isShowMsgDispatching = false


    /**
     * Does nothing when no show is pending; otherwise drops the queued delayed show so it never
     * reaches handleMessage.
     */
    override fun cancelPreparingTask() {
        if (isShowMsgDispatching) {
            LogUtils.d(TAG, "cancelPreparingTask()")
            mainHandler.removeMessages(DELAY_SHOW_MSG_WHAT)
            isShowMsgDispatching = false
        }
    }

    override fun getDynamicTaskView(): OplusTaskViewImpl? {
        return wrapper.attachedTaskView
    }

    /**
     * Builds a new scene on each call, all bound to the same wrapper; any reason not listed falls
     * back to the generic FlexibleTaskReleaseScene.
     */
    override fun getReleaseScene(reason: IDynamicTaskScene.IRelease.Reason): IDynamicTaskScene.IRelease {
        return when (reason) {
            IDynamicTaskScene.IRelease.Reason.ANIM_LAUNCH_TASK -> ReleaseSceneAnimLaunchTask(
                wrapper
            )

            IDynamicTaskScene.IRelease.Reason.LAUNCH_TASK -> ReleaseSceneLaunchTask(wrapper)
            IDynamicTaskScene.IRelease.Reason.PULL_LAUNCH_TASK -> ReleaseScenePullLaunch(wrapper)
            IDynamicTaskScene.IRelease.Reason.EXIT_RECENT -> ReleaseSceneExitRecentStart(wrapper)
            IDynamicTaskScene.IRelease.Reason.REMOVE -> ReleaseSceneRemoveTask(wrapper)
            IDynamicTaskScene.IRelease.Reason.WINDOW_MODE_CHANGED -> ReleaseSceneWindowModeChanged(
                wrapper
            )

            IDynamicTaskScene.IRelease.Reason.CLEAR_ALL -> ReleaseSceneClearAll(wrapper)
            IDynamicTaskScene.IRelease.Reason.SYSTEM_NOTIFIED -> ReleaseSceneNotified(wrapper)
            IDynamicTaskScene.IRelease.Reason.RECNET_DETACH -> ReleaseSceneRecentDetach(wrapper)
            IDynamicTaskScene.IRelease.Reason.CONTENT_PROTECTED -> ReleaseSceneContentProtected(
                wrapper
            )

            else -> FlexibleTaskReleaseScene(wrapper)
        }
    }

    /**
     * Like getReleaseScene, each call returns a new instance, and unlisted reasons such as OPEN or
     * FOCUS_CHANGED get the generic FlexibleTaskShowScene.
     */
    override fun getShowScene(reason: IDynamicTaskScene.IShow.Reason): IDynamicTaskScene.IShow {
        return when (reason) {
            IDynamicTaskScene.IShow.Reason.ZOOM_HIDE -> ShowSceneZoomHide(wrapper)
            IDynamicTaskScene.IShow.Reason.ENTER_RECENT -> ShowSceneEnterRecent(wrapper)
            IDynamicTaskScene.IShow.Reason.ATTACH_RECENT -> ShowSceneAttachRecent(wrapper)
            IDynamicTaskScene.IShow.Reason.CONTENT_UNPROTECTED -> ShowSceneUnprotect(wrapper)
            else -> FlexibleTaskShowScene(wrapper)
        }
    }

    /**
     * The pending flag is cleared before anything else, so a dropped message (window releasing,
     * already showing, no recents view) still lets a later show be queued. Returning false lets
     * the Handler fall back to its own handleMessage.
     */
    override fun handleMessage(msg: Message): Boolean {
        val isShowMsg = msg.what == DELAY_SHOW_MSG_WHAT
        val isReleasing = wrapper.isReleasing
        val isShowing = wrapper.isShowing
        LogUtils.d(
            TAG,
            "handleMessage(), ${isShowMsg}, $isReleasing, $isShowing, $isShowMsgDispatching"
        )
        if (isShowMsg) {
            isShowMsgDispatching = false
            if (!isReleasing && !isShowing) {
                val impl = getMRecentsView() ?: return false
                // The reason is the obj that show() attached; any other object makes the message
                // count as not handled.
                val reason =
                    msg.obj as? IDynamicTaskScene.IShow.Reason
                        ?: return false
                // allow() is checked again here because state can change during the delay; the
                // check and the show use two separate scene instances built from the same reason
                // and wrapper.
                val allow = getShowScene(reason).allow(impl)
                LogUtils.d("RFT_Dispatcher", "handleMessage(), show($reason), allow=$allow")
                if (allow) {
                    getShowScene(reason).show(impl)
                }
                return true
            }
        }
        return false
    }

    override fun isDynamicShowing(): Boolean {
        return wrapper.isShowing
    }

    override fun isDynamicTask(impl: OplusTaskViewImpl?): Boolean {
        return wrapper.attachedTaskView == impl
    }

    /**
     * Matches only when the task key id equals flexibleTaskId and that id is not INVALID_TASK_ID,
     * so an unset wrapper never claims a task.
     */
    override fun isDynamicTask(task: Task?): Boolean {
        val key = task?.key
        val isEqual = task != null && key != null && wrapper.flexibleTaskId == key.id
        return isEqual && wrapper.flexibleTaskId != ActivityTaskManager.INVALID_TASK_ID
    }

    /**
     * Arrives on a binder thread, so the release is posted to the main handler; only an unbind
     * event for the task currently in the wrapper causes a release.
     */
    @BinderThread
    override fun notifyTaskEmbeddedStatus(info: ActivityManager.RunningTaskInfo?, isBind: Boolean) {
        LogUtils.d(
            TAG,
            "notifyTaskEmbeddedStatus(), isBind=$isBind, ignore=${ignoreNotified}, task=${info?.taskId}"
        )
        if (ignoreNotified) {
            ignoreNotified = false
            return
        }
        val impl = getMRecentsView() ?: return
        if (!isBind && info != null && wrapper.flexibleTaskId == info.taskId) {
            mainHandler.post {
                release(impl, IDynamicTaskScene.IRelease.Reason.SYSTEM_NOTIFIED)
            }
        }
    }

    override fun onCanvasPositionChanged() {

    }

    /**
     * Does nothing unless the window is showing and both the floating view and its attached task
     * view exist.
     */
    override fun onOrientedStateChanged(
        recentsView: OplusRecentsViewImpl<*, *>,
        orientationState: RecentsOrientedState
    ) {
        if (!wrapper.isShowing) {
            return
        }
        // 方向变化后，按预览图的位置重新设置视窗的布局参数
        val params =
            wrapper.flexibleView?.layoutParams as? FrameLayout.LayoutParams
                ?: return
        val taskView = wrapper.attachedTaskView ?: return
        orientationState.orientationHandler.setLayoutParamsForSnapshotView(
            params, taskView.thumbnailTopMargin
        )
        // Assigning the layoutParams again makes the view request a layout with the updated
        // values.
        wrapper.flexibleView?.layoutParams = params
    }

    /**
     * These overrides, like onCanvasPositionChanged above, have empty bodies, so the events they
     * receive have no effect on this dispatcher.
     */
    override fun adjustFlexiblePositionForIme(showIme: Boolean, height: Int) {
    }

    override fun autoScaleToOriginPosition() {
    }

    override fun notifyCanvasContainerReleaseTasks() {
    }

    override fun notifyDragStart() {
    }

    override fun notifyFlexibleTaskVanish(taskId: Int) {
    }

    override fun notifyFlexibleTaskVanish(info: ActivityManager.RunningTaskInfo?) {
    }

    override fun notifyTaskToFullScreen(taskId: Int) {
    }

    override fun onRecentsAnimationExecuting(isRunning: Boolean, position: Int) {
    }

    /**
     * The steps run in order: base attach, detector setup and listener registration,
     * notifyDynamicExit, then embedded window callback registration keyed by the activity's task
     * id. A delayed ATTACH_RECENT show is queued last.
     */
    override fun onRecentsViewAttached(recentsView: OplusRecentsViewImpl<*, *>) {
        LogUtils.d(TAG, "onRecentsViewAttached")
        super.onRecentsViewAttached(recentsView)
        SystemDetectorCamp.init()
        SystemDetectorCamp.addListener(systemListener)
        wrapper.systemNotifier
            .notifyDynamicExit(-1, -1, -1, true)
        FlexibleWindowManager.getInstance()
            .registerEmbeddedWindowContainerCallback(this, recentsView.mActivity.taskId)
        show(recentsView, IDynamicTaskScene.IShow.Reason.ATTACH_RECENT)
    }

    /**
     * Undoes the listener and the callback registration with the same task id; it neither releases
     * a shown window nor cancels a pending show.
     */
    override fun onRecentsViewDetached(recentsView: OplusRecentsViewImpl<*, *>) {
        LogUtils.d(TAG, "onRecentsViewDetached")
        super.onRecentsViewDetached(recentsView)
        SystemDetectorCamp.removeListener(systemListener)
        FlexibleWindowManager.getInstance()
            .unregisterEmbeddedWindowContainerCallback(this, recentsView.mActivity.getTaskId())
    }

    /**
     * For EXIT_RECENT the freeze is always lifted, and every call cancels a pending show first.
     * For example, REMOVE while isShowing is false only cancels and returns false. If EXIT_RECENT
     * finds nothing to release, it hides the launcher's blur surface before returning false.
     */
    override fun release(
        impl: OplusRecentsViewImpl<*, *>,
        reason: IDynamicTaskScene.IRelease.Reason
    ): Boolean {
        val isExitRecent = reason == IDynamicTaskScene.IRelease.Reason.EXIT_RECENT
        if (isExitRecent) {
            wrapper.systemNotifier.notifyDynamicFreeze(false)
        }
        cancelPreparingTask()
        LogUtils.isLogOpen().takeIf { it }
            ?.let {
                LogUtils.d(
                    TAG,
                    "release(), reason=${reason.desc}, isShowing=${wrapper.isShowing}," +
                            " isReleasing=${wrapper.isReleasing}"
                )
            }
        if (!wrapper.isShowing || wrapper.isReleasing) {
            if (isExitRecent) {
                (impl.mActivity as? Launcher)?.depthController?.hideBlurSurface()
            }
            return false
        }
        // Every release that goes ahead writes this flag, so a stale true from an earlier pull
        // launch is cleared by any other reason.
        ignoreNotified = reason == IDynamicTaskScene.IRelease.Reason.PULL_LAUNCH_TASK
        return super.release(impl, reason)
    }

    /**
     * For ENTER_RECENT with a super-locking app, the freeze is sent before any allow check. Scenes
     * with verifyAllowFirst can reject the request at once; otherwise any pending show is
     * replaced. Two calls within the delay leave only the second call's message.
     */
    override fun show(impl: OplusRecentsViewImpl<*, *>, reason: IDynamicTaskScene.IShow.Reason) {
        val scene = getShowScene(reason)

        if (reason == IDynamicTaskScene.IShow.Reason.ENTER_RECENT && OplusLockManager.getInstance().hasSuperLockingApp()) {
            wrapper.systemNotifier.notifyDynamicFreeze(true)
        }
        if (scene.verifyAllowFirst() && !scene.allow(impl)) {
            return
        }
        LogUtils.isLogOpen().takeIf { it }
            ?.let { LogUtils.d(TAG, "show(), reason=${reason.desc}") }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "RFT_Dispatcher#show#${reason.desc}")
        cancelPreparingTask()
        val msg = mainHandler.obtainMessage(DELAY_SHOW_MSG_WHAT).apply { obj = reason }
        isShowMsgDispatching = true
        // The delay comes from the scene, and the trace section covers only posting the message,
        // not the later display.
        mainHandler.sendMessageDelayed(msg, scene.delayMillis())
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    }

    /**
     * The split-screen entry points also have empty bodies here.
     */
    override fun startReplaceSplitWhenNormalSplit(
        flag: Int, intent: Intent?, position: Int, animPositionRange: Int
    ) {
    }

    override fun startThreeSplitFromNormalSplit(intent: Intent?, position: Int) {
    }

    /**
     * Returns the value computed once in the companion, so it does not change while the process
     * runs.
     */
    override fun support(): Boolean {
        return SUPPORT
    }
}
