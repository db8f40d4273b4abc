/*
 * Embeds a recent task's live window into its card in the recents view through a FlexibleTaskView,
 * and tears it down again. attach() records the task's pid, uid and id, announces dynamic entry
 * through systemNotifier, and builds the flexible view from a launch Bundle placed just below the
 * thumbnail. The listener callbacks run on the main looper: onTaskCreated fades the thumbnail out
 * and starts the usage timer, onTaskChanged re-announces a changed process, and
 * onTaskRemovalStarted restores the thumbnail and posts detach(). detach() may queue a
 * FlexibleDisassociateTask on a background executor, removes the view, records usage time, and
 * calls reset(), which clears the per-task state and announces exit.
 */
package com.oplus.quickstep.dynamictask.flexible

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.ActivityManager
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.HandlerExecutor
import android.os.Looper
import android.os.SystemClock
import android.os.Trace
import android.os.UserHandle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.android.common.LauncherApplication
import com.android.common.debug.LogUtils
import com.android.launcher.Launcher
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.util.DisplayController
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskThumbnailViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.statistics.LauncherStatistics
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.flexiblewindow.FlexibleTaskView
import com.oplus.quickstep.dynamictask.DynamicTaskThumbnailDrawable
import com.oplus.quickstep.dynamictask.sys.AudioDetector
import com.oplus.util.OplusExecutors
import kotlin.LazyThreadSafetyMode

/**
 * Holds the state for one flexible view at a time; reset() nulls the view and the per-task fields,
 * so a later attach() starts clean.
 */
class FlexibleTaskViewWrapper : FlexibleTaskView.Listener {

    companion object {
        private const val TAG = "RFT_FlexibleWrapper"

        /**
         * String keys for the launch Bundle that initFlexibleView hands to FlexibleTaskView.init.
         */
        private const val KEY_TASKID = "taskId"
        private const val KEY_USERID = "userId"
        private const val KEY_INTENT = "intent"
        private const val KEY_BOUNDS = "launchBounds"
        private const val KEY_RADIUS = "cornerRadius"
        private const val KEY_DEFAULT_BG = "use_default_background_color"
        private const val KEY_ON_TOP = "zorder_on_top"
        private const val KEY_INTERCEPT_INPUT = "intercept_input_event"
        private const val KEY_SHOW_SURFACE_CORNER_RADIUS = "show_surface_corner_radius"
        private const val KEY_NEED_ROTATE = "need_rotate_task_leash"
        private const val KEY_ALLOW_TASK_DETACH_FROM_EMBEDDING = "allow_task_detach_from_embedding"

        private const val KEY_SCENARIO = "scenario"
        private const val KEY_IS_SUPERLOCK = "super_locked"
        private const val KEY_SMART_BACKEND_CARD_ROTATION = "smart_backend_card_rotation"

        /**
         * Turns a nanosecond difference into seconds, e.g. 2_500_000_000 ns / 1e9f = 2.5 s.
         */
        private const val UNIT_NS_TO_S = 1e9f

        /**
         * Length in milliseconds of the thumbnail fade started in onTaskCreated.
         */
        private const val THUMBNAIL_HIDE_DURATION = 300L
    }

    /**
     * NONE mode does no locking, so the first access must come from a single thread; attach() and
     * reset() are the callers here.
     */
    val systemNotifier: FlexibleTaskSystemNotifier by lazy(LazyThreadSafetyMode.NONE) {
        FlexibleTaskSystemNotifier()
    }

    /**
     * -1 means unknown. attach() sets it only when pid, uid and task id are all known, the
     * callbacks refresh it when the task reports other values, and reset() restores -1.
     */
    private var flexiblePid = -1

    private var flexibleUid = -1

    /**
     * Built in detach() from the current ids and run on DYNAMIC_TASK_EXECUTOR; reset() clears it.
     */
    private var disassociateTask: FlexibleDisassociateTask? = null

    var attachedTaskView: OplusTaskViewImpl? = null
        private set

    /**
     * Read by reflection in onTaskCreated. While it is non-null, a repeated creation callback for
     * the same flexibleTaskId returns early.
     */
    var flexibleTaskInfo: ActivityManager.RunningTaskInfo? = null

    var flexibleView: FlexibleTaskView? = null
        private set

    /**
     * The property setter's JVM name is changed to setReleasingValue, so it does not clash with
     * this function's JVM signature.
     */
    fun setReleasing(value: Boolean) {
        isReleasing = value
    }

    @set:JvmName("setReleasingValue")
    var isReleasing = false

    /**
     * When true, detach() builds no disassociate task. reset() turns it back to false after each
     * cycle.
     */
    var skipDisassociate = false

    var flexibleTaskId = -1
        private set

    var isLandscape = false

    /**
     * Task id of the activity hosting recents, taken in attach(). reset() leaves it alone, so
     * onTaskCreated can still disassociate a task after the view is gone.
     */
    private var containerTaskId = -1

    /**
     * Holds SystemClock.uptimeNanos() from onTaskCreated. detach() subtracts it from the current
     * uptime and divides by UNIT_NS_TO_S.
     */
    var startShowTimeMillis = 0L

    var thumbnailHideAnimator: ObjectAnimator? = null
        private set

    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Executor handed to setListener so that the callbacks run on the main thread, where this
     * class changes view state.
     */
    private val mainExecutor = HandlerExecutor(Handler(Looper.getMainLooper()))

    /**
     * Order matters: attachedTaskView and the ids are set before initFlexibleView reads
     * attachedTaskView for orientation and background. containerTaskId is captured last.
     */
    fun attach(recentsView: OplusRecentsViewImpl<*, *>, taskView: OplusTaskViewImpl) {

        // A missing task gives -1, and the enter notification goes out only when all three ids are
        // known.
        val pid = taskView.task?.pid ?: -1
        val uid = taskView.task?.uid ?: -1
        val taskId = taskView.task?.key?.id ?: -1
        if (pid != -1 && uid != -1 && taskId != -1) {
            systemNotifier.notifyDynamicEnter(pid, uid, taskId)
            flexiblePid = pid
            flexibleUid = uid
        }

        attachedTaskView = taskView
        flexibleTaskId = taskId

        // This runs before the thumbnail cast, so the package name and attachedTaskView are
        // recorded even when no flexible view is added.
        AudioDetector.runningDynamicPkgName = taskView.task?.packageName
        val taskThumbnailView = taskView.thumbnail as? OplusTaskThumbnailViewImpl ?: return
        val radius = taskThumbnailView.mCurrentCornerRadius
        (recentsView.mActivity as? Launcher)?.depthController?.showBlurSurface(-3)

        // Removes any FlexibleTaskView children left from an earlier attach before adding the new
        // one.
        for (i in 0 until taskView.childCount) {
            val child = taskView.getChildAt(i)
            if (child is FlexibleTaskView) {
                LogUtils.d(TAG, "attach(), i=$i, remove $child")
                taskView.removeView(child)
            }
        }

        // -1 is MATCH_PARENT in both directions. The orientation handler then fits the params to
        // the thumbnail's top margin.
        val lp = FrameLayout.LayoutParams(-1, -1)
        recentsView.pagedViewOrientedState.orientationHandler.setLayoutParamsForSnapshotView(
            lp,
            taskView.thumbnailTopMargin,
        )
        // Adding at the thumbnail's index minus one puts the flexible view under the thumbnail in
        // draw order, e.g. thumbnail at 2 gives index 1, so the thumbnail can fade to show it.
        val thumbnailViewDepth = taskView.indexOfChild(taskView.thumbnail)
        initFlexibleView(recentsView, taskView)
        taskView.addView(flexibleView, thumbnailViewDepth - 1, lp)
        containerTaskId = recentsView.mActivity.taskId

        LogUtils.d(
            TAG,
            "attach(), containerTaskId=$containerTaskId, task=${taskView.task}, [$pid, $uid]" +
                ", thumbnailDepth=$thumbnailViewDepth, radius=$radius, flexibleView=$flexibleView"
        )
    }

    /**
     * Does nothing if the task view has no task. Otherwise it creates the view, decides its
     * orientation and bounds, and starts it with the Bundle.
     */
    private fun initFlexibleView(
        recentsView: OplusRecentsViewImpl<*, *>, taskView: OplusTaskViewImpl
    ) {
        val context = recentsView.context
        val task = taskView.task ?: return
        flexibleView = FlexibleTaskView(context)
        // Uses the current display size only through min and max, so the bounds follow the task's
        // orientation and not the device's present rotation.
        val w = DisplayController.INSTANCE.get(context).info.currentSize.x
        val h = DisplayController.INSTANCE.get(context).info.currentSize.y

        // The thumbnail's stored orientation is tried first; only if it is -1 is the activity's
        // declared screenOrientation read. Any exception, such as the package manager not finding
        // the component, is logged and gives false.
        isLandscape = runCatching {
            val orientation = attachedTaskView?.thumbnail
                ?.mThumbnailData?.orientation ?: -1
            LogUtils.d(TAG, "initFlexibleView(), orientation, fromThumbnail: $orientation")
            orientation.takeIf { it != -1 }?.let {
                it == Configuration.ORIENTATION_LANDSCAPE
            } ?: run {
                val orientationFromActInfo = context.packageManager
                    .getActivityInfo(task.topComponent, PackageManager.GET_META_DATA)
                    .screenOrientation
                LogUtils.d(TAG, "initFlexibleView(), orientation, fromActivityInfo: $orientationFromActInfo")
                ActivityInfo.isFixedOrientationLandscape(orientationFromActInfo)
            }
        }.onFailure {
            LogUtils.d(TAG, "initFlexibleView(), screenOrientation, e=$it")
        }.getOrNull() ?: false

        // Example: a 1080x2400 display gives Rect(0,0,2400,1080) when landscape and
        // Rect(0,0,1080,2400) when portrait.
        val bound = if (isLandscape) {
            Rect(0, 0, maxOf(w, h), minOf(w, h))
        } else {
            Rect(0, 0, minOf(w, h), maxOf(w, h))
        }
        // The thumbnail drawable shows until the fade in onTaskCreated succeeds, which sets the
        // background to null.
        flexibleView?.background = attachedTaskView?.let { DynamicTaskThumbnailDrawable(it) }
        val radius = (taskView.thumbnail as? OplusTaskThumbnailViewImpl)
            ?.mCurrentCornerRadius ?: 0f

        val bundle = Bundle().apply {
            putInt(KEY_TASKID, task.key.id)
            putInt(KEY_USERID, UserHandle.CURRENT.hashCode())
            putParcelable(KEY_INTENT, task.key.baseIntent)
            putFloat(KEY_RADIUS, radius)
            putParcelable(KEY_BOUNDS, bound)
            putBoolean(KEY_DEFAULT_BG, false)
            putBoolean(KEY_ON_TOP, false)
            putBoolean(KEY_INTERCEPT_INPUT, true)
            putBoolean(KEY_SHOW_SURFACE_CORNER_RADIUS, true)
            // Rotating the task leash follows the orientation chosen above, and the recents
            // rotation is passed along as well.
            putBoolean(KEY_NEED_ROTATE, isLandscape)
            putBoolean(KEY_ALLOW_TASK_DETACH_FROM_EMBEDDING, true)
            putInt(KEY_SCENARIO, 1)
            putBoolean(KEY_IS_SUPERLOCK, true)
            putInt(
                KEY_SMART_BACKEND_CARD_ROTATION,
                recentsView.mOrientationHandler.rotation
            )
        }

        if (LogUtils.isLogOpen()) {
            LogUtils.d(
                TAG,
                "initFlexibleView(), flexibleView=$flexibleView, bundle=$bundle," +
                    " task:[${task.key?.id}, ${task.key?.topComponent}]"
            )
        }

        flexibleView?.setListener(mainExecutor, this)

        flexibleView?.init(bundle)
    }

    /**
     * If the view is not showing, only reset() runs. layoutParent picks removeView, which requests
     * a layout, or removeViewInLayout, for calls made during a layout pass.
     */
    fun detach(layoutParent: Boolean = true, skipTask: Boolean = true) {
        if (!isShowing) {
            reset()
            return
        }
        if (LogUtils.isLogOpen()) {
            LogUtils.d(
                TAG,
                "detach(), [$containerTaskId, $flexibleTaskId], layoutParent=$layoutParent" +
                    ", skip[$skipDisassociate, $skipTask], flexibleView: $flexibleView" +
                    ", parent=${flexibleView?.parent}"
            )
        }
        // The task is built before reset() clears flexibleTaskId, because it needs both ids.
        if (!skipDisassociate) {
            disassociateTask = prepareDisassociateTask(skipTask)
        }
        if (layoutParent) {
            (flexibleView?.parent as? ViewGroup)?.removeView(flexibleView)
        } else {
            (flexibleView?.parent as? ViewGroup)?.removeViewInLayout(flexibleView)
        }
        // The disassociate task runs off the main thread, after the view has been removed.
        disassociateTask?.let { task -> OplusExecutors.DYNAMIC_TASK_EXECUTOR.execute(task) }

        // startShowTimeMillis stays 0 until the first onTaskCreated. Example: 3e9 ns elapsed is
        // reported as 3.0 s.
        if (startShowTimeMillis > 0) {
            LauncherStatistics.getInstance(LauncherApplication.getAppContext())
                .statFlexibleTaskUsageDuration(
                    attachedTaskView?.task?.packageName,
                    (SystemClock.uptimeNanos() - startShowTimeMillis) / UNIT_NS_TO_S,
                )
        }

        reset()
    }

    /**
     * The pid and uid come first from the attached task, then from the reflected task info, then
     * from the stored values, so they may be -1 when nothing is known.
     */
    private fun reset() {
        val pid = attachedTaskView?.task?.pid
            ?: (FlexibleReflection.getTaskInfoField(flexibleTaskInfo, "pid") as Int?)
            ?: flexiblePid
        val uid = attachedTaskView?.task?.uid
            ?: (FlexibleReflection.getTaskInfoField(flexibleTaskInfo, "uid") as Int?)
            ?: flexibleUid
        LogUtils.d(
            TAG,
            "reset(), flexible: [$pid, $uid], $flexibleView, $flexibleTaskId" +
                ", ${thumbnailHideAnimator?.isRunning}"
        )
        systemNotifier.notifyDynamicExit(pid, uid, flexibleTaskId, false)
        // Cancelling before nulling fires the cancel listener, which restores the thumbnail. Alpha
        // is then forced to 1 before attachedTaskView is cleared.
        thumbnailHideAnimator?.cancel()
        flexibleView = null
        thumbnailHideAnimator = null
        attachedTaskView?.thumbnail?.alpha = 1f
        flexibleTaskInfo = null
        skipDisassociate = false
        flexiblePid = -1
        flexibleUid = -1
        flexibleTaskId = -1
        isLandscape = false
        attachedTaskView = null
        disassociateTask = null
        isReleasing = false
        // The running package moves to the detaching slot so AudioDetector can still tell which
        // package just left.
        AudioDetector.detachingDynamicPkgName = AudioDetector.runningDynamicPkgName
        AudioDetector.runningDynamicPkgName = null
    }

    /**
     * True while the view sits in an OplusTaskViewImpl or is attached to any window.
     */
    val isShowing: Boolean
        get() {
            return flexibleView?.parent is OplusTaskViewImpl || flexibleView?.isAttachedToWindow == true
        }

    /**
     * Re-announces entry only when a pid was known, the task now reports a different one with a
     * valid uid, and the id matches. Example: stored 1200, reported 1350, uid 10123 updates the
     * state and notifies again.
     */
    override fun onTaskChanged(id: Int, flexTopComp: ComponentName?, rect: Rect?) {
        val taskInfo = FlexibleReflection.getFlexibleTaskInfo(flexibleView)
        if (taskInfo == null) {
            LogUtils.d(TAG, "onTaskChanged(), getFlexibleTaskInfo null, return.")
            return
        }


        val pid = (FlexibleReflection.getTaskInfoField(taskInfo, "pid") as Int?) ?: -1
        val uid = (FlexibleReflection.getTaskInfoField(taskInfo, "uid") as Int?) ?: -1
        val ensurePidAndId = flexiblePid != -1 && flexiblePid != pid && uid != -1 && flexibleTaskId == id
        if (LogUtils.isLogOpen()) {
            LogUtils.d(
                TAG,
                "onTaskChanged(), [$id, $pid, $uid], $flexTopComp, $rect, notifyAgain=$ensurePidAndId"
            )
        }
        if (ensurePidAndId) {
            flexiblePid = pid
            flexibleUid = uid
            systemNotifier.notifyDynamicEnter(pid, uid, id)
        }
    }

    /**
     * If the view is already gone, the new task is disassociated from the container right away on
     * this thread. A repeated callback for the same id is ignored once the task info is stored.
     */
    override fun onTaskCreated(id: Int, flexTopComp: ComponentName?) {
        LogUtils.d(
            TAG, "onTaskCreated(), taskId=$id"
                + ", flexibleTaskId=$flexibleTaskId" + ", skip=$skipDisassociate"
                + ", flexibleView=$flexibleView"
        )
        if (flexibleView == null) {
            if (id != -1 && containerTaskId != -1) {
                val task = FlexibleDisassociateTask(id, containerTaskId, true)
                task.run()
            }
            return
        }

        if (id == flexibleTaskId && flexibleTaskInfo != null) {
            return
        }
        flexibleTaskId = id

        flexibleTaskInfo = FlexibleReflection.getFlexibleTaskInfo(flexibleView)
        // The timer restarts for each new task id, so usage time counts from the latest creation.
        startShowTimeMillis = SystemClock.uptimeNanos()

        val pid = (FlexibleReflection.getTaskInfoField(flexibleTaskInfo, "pid") as Int?) ?: flexiblePid
        val uid = (FlexibleReflection.getTaskInfoField(flexibleTaskInfo, "uid") as Int?) ?: flexibleUid
        if (pid != flexiblePid || uid != flexibleUid) {
            flexiblePid = pid
            flexibleUid = uid
            systemNotifier.notifyDynamicEnter(pid, uid, flexibleTaskId);
        }

        // Fade out the thumbnail once the flexible task has been created
        val view = attachedTaskView?.thumbnail as? OplusTaskThumbnailViewImpl ?: return
        // Fades alpha from 1 to 0. On success the thumbnail goes back to alpha 1 but draws only
        // its dimming; on cancel it returns to full drawing.
        val objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, *floatArrayOf(1f, 0f))
        objectAnimator.interpolator = COUIMoveEaseInterpolator()
        objectAnimator.duration = THUMBNAIL_HIDE_DURATION
        objectAnimator.addListener(object : AnimationSuccessListener() {
            override fun onAnimationCancel(animator: Animator) {
                super.onAnimationCancel(animator)
                LogUtils.d(TAG, "onTaskCreated(), thumbnailView alpha anim cancel.")
                view.setOnlyDrawDimming(false)
                view.alpha = 1f
                view.invalidate()
                thumbnailHideAnimator = null
            }

            override fun onAnimationSuccess(animator: Animator) {
                LogUtils.d(TAG, "onTaskCreated(), thumbnailView alpha anim end.")
                view.setOnlyDrawDimming(true)
                view.setWaitNextDraw(true)
                view.alpha = 1f
                view.invalidate()
                flexibleView?.setBackground(null)
                thumbnailHideAnimator = null
            }
        })
        objectAnimator.start()
        thumbnailHideAnimator = objectAnimator
    }

    /**
     * Callbacks for other task ids are ignored. The thumbnail is restored at once, and detach() is
     * posted so it runs after the current callback returns.
     */
    override fun onTaskRemovalStarted(id: Int) {
        LogUtils.d(TAG, "onTaskRemovalStarted(), taskId=$id, flexibleTaskId=$flexibleTaskId")
        if (id != flexibleTaskId) return
        val view = attachedTaskView?.thumbnail as? OplusTaskThumbnailViewImpl ?: return
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "onTaskRemovalStarted")
        view.setOnlyDrawDimming(false)
        view.alpha = 1f
        view.invalidate()
        Trace.traceEnd(Trace.TRACE_TAG_VIEW)

        view.post { detach() }
    }

    /**
     * Returns null while either the flexible or the container task id is still -1.
     */
    fun prepareDisassociateTask(skipTask: Boolean = true): FlexibleDisassociateTask? {
        return if (flexibleTaskId != -1 && containerTaskId != -1) {
            FlexibleDisassociateTask(
                flexibleTaskId, containerTaskId, skipTask
            )
        } else null
    }

}
