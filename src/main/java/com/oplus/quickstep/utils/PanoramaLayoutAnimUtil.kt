/*
 * Builds and sequences the Recents animations for task views inside an OplusPanoramaLayout. These
 * cover dismissing one task while the others slide and scale into a precomputed new arrangement,
 * sliding the whole row away when the layout's last task goes, pulling a task down, and centering
 * the layout. Dismiss requests enter through dismissTask, which queues them. dismissTaskInternal
 * takes the queue head, calls prepareDragStart to fill previewTaskRectMap, builds the animation
 * with createTaskDissmissAnimation, runs it through runDismissAnimation, then pops the head and
 * recurses. On success, dissmissTask commits the preview rects into the layout's maps and resets
 * the transforms. The object-level state (animatingTaskViews, the dismiss queue,
 * previewTaskRectMap, pullDownAnimator and the running flags) is shared by every caller, so the
 * call order matters.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.core.view.children

import com.android.launcher3.R
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.anim.SpringProperty
import com.android.launcher3.util.DynamicResource
import com.android.quickstep.views.OplusPanoramaLayout
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.android.systemui.shared.recents.model.Task
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.basecommon.log.LogUtils

import java.lang.ref.WeakReference

object PanoramaLayoutAnimUtil {

    private const val TAG = "PanoramaLayoutAnimUtil"

    /**
     * Fallback spring values, used when DynamicResource.provider returns null.
     */
    private const val DEFAULT_DAMPING_RATIO = 0.99f
    private const val DEFAULT_STIFFNESS = 246.74f

    /**
     * Duration given to every PendingAnimation created here.
     */
    private const val COMMON_SLIDE_DURATION = 300L
    const val SWIPE_TO_DRAG_FULLSCREEN_PROGRESS_MIN = -0.2f
    const val SWIPE_TO_DRAG_FULLSCREEN_PROGRESS_MAX = 1.0f

    /**
     * Task views touched by the latest createTaskDissmissAnimation or createTaskPullDownAnimation
     * call; both clear it first, so it never spans two builds. Read by isTaskAnimatingToDismiss
     * and dismissAnimatingTasks.
     */
    private val animatingTaskViews: MutableList<TaskView> = ArrayList()
    /**
     * FIFO of pending dismissals. The head stays in the list while its animation runs and is
     * removed only in the runDismissAnimation callback, so a non-empty queue means a dismissal is
     * in progress.
     */
    private val mDissmissQueue: MutableList<TaskView> by lazy {
        ArrayList()
    }
    /**
     * Held weakly, so cancel and end calls do nothing once the controller is gone or was never
     * set.
     */
    private var currentAnimationRef: WeakReference<AnimatorPlaybackController>? = null
    /**
     * True between start and end/cancel of the layout-gone animation; read through
     * isPanoramaDismissAnimationRunning().
     */
    private var isPanoramaDismissAnimationRunning = false
    /**
     * Snapshot-scale animator from the latest pull-down animation, kept so updateAnimOnDragEnd can
     * retarget it.
     */
    private var pullDownAnimator: ValueAnimator? = null
    /**
     * Target rect per remaining task, computed by prepareDragStart and read by
     * createFollowTaskDissmissAnimation and dissmissTask. Nothing here resets it, so it keeps the
     * last successful computation.
     */
    private var previewTaskRectMap: Map<Task, Rect>? = null

    /**
     * While true, createPanoramaLayoutGoneAnimation leaves the RecentsView scroller running
     * instead of force-finishing it.
     */
    var isFillingScrollAnimationRunning = false

    private const val TASKVIEW_PULL_DOWN_END_SCALE = 1.04f

    /**
     * 抵消 TaskView 的缩放，使菜单按钮保持原始大小
     */
    @JvmStatic
    private fun applyMenuBtnInverseScale(taskView: TaskView, menuBtn: View) {
        // 防止整体缩小某个值（如 0）导致分母为 0、产生除零或 Infinity
        val scale = taskView.scaleX
        // Returns early on zero scale, leaving the button's scale as it was.
        if (scale == 0f) return
        menuBtn?.pivotX = menuBtn.width / 2f
        menuBtn?.pivotY = 0f
        // Example: a task view scale of 0.8 gives the button 1.25, so it shows at 0.8 × 1.25 = 1.
        // The top-center pivot keeps the button pinned to its top edge while it counter-scales.
        val inv = 1f / scale
        menuBtn?.scaleX = inv
        menuBtn?.scaleY = inv
    }


    /**
     * 取消当前动画
     */
    @JvmStatic
    fun cancelPlayCurrentAnimation() {
        // Acts only on the controller last passed to setCurrentAnimation, if it is still
        // reachable.
        currentAnimationRef?.get()?.animationPlayer?.cancel()
    }

    @JvmStatic
    fun clearDissmissQueue() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "clearDissmissQueue")
        }
        // Drops waiting dismissals without running them; any isAnimatingToDismiss flags already
        // set on those views are left as they are.
        mDissmissQueue.clear()
    }

    /**
     * 全景布局中最后一个任务被移除时，全景布局整体移出的动画
     */
    @JvmStatic
    private fun createPanoramaLayoutGoneAnimation(
        pa: PendingAnimation,
        panoramaLayout: OplusPanoramaLayout,
        recentsView: RecentsView<*, *>,
    ) {
        // Stops any fling so the bounds read below match the frame the animation starts from.
        if (!isFillingScrollAnimationRunning) {
            recentsView.forceFinishScroller()
        }

        val visibleRect = Rect()
        panoramaLayout.getBoundsOnScreen(visibleRect)
        // Distance of the layout's left edge from the screen's left edge, ignoring sign.
        val panoramaLayoutVisibleWidth: Int = Math.abs(visibleRect.left)
        // Example: extra translation 1200 with the layout's left edge at -300 gives 900, or -900
        // in RTL.
        val byToEndTranslationX =
            (recentsView.getExtraTransForPanoramaLayout() - panoramaLayoutVisibleWidth) * (if (panoramaLayout.isLayoutRtl) -1 else 1)
        val taskViews = recentsView.children.toList()
        // Every TaskView child of the RecentsView, not only the panorama ones, animates from its
        // own current gone translation to the same target, so the row moves as one.
        for (taskView in taskViews) {
            if (taskView is TaskView) {
                val trans =
                    ObjectAnimator.ofFloat(
                        taskView,
                        TaskView.PANORAMA_GONE_TRANSLATION_X,
                        taskView.mPanoramaGoneTranslationX,
                        byToEndTranslationX.toFloat()
                    )
                trans.setInterpolator(Interpolators.LINEAR)
                pa.add(trans, getTaskviewSpringProperty(panoramaLayout.context))
            }
        }
        // Because all children head to the same value, the last child's translation is used each
        // frame to decide which task views are on screen.
        val lastTaskView = recentsView.children.lastOrNull() as? TaskView
        if (lastTaskView != null) {
            pa.addOnFrameCallback {
                loadRecentsTaskViewVisible(recentsView, lastTaskView.mPanoramaGoneTranslationX)
            }
        }
        pa.addListener(object : AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                isPanoramaDismissAnimationRunning = true
            }

            override fun onAnimationEnd(animator: Animator) {
                isPanoramaDismissAnimationRunning = false
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.i(
                        TAG, "createPanoramaLayoutGoneAnimation: onAnimationEnd."
                    )
                }
            }

            override fun onAnimationCancel(animator: Animator) {
                isPanoramaDismissAnimationRunning = false
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.i(
                        TAG, "createPanoramaLayoutGoneAnimation: onAnimationCancel."
                    )
                }
            }

            override fun onAnimationRepeat(animator: Animator) {}
        })
        // On success with no tasks left, goes home. Otherwise, after the next layout pass, it
        // returns to page 0 and zeroes the gone translation, so the remaining tasks sit at their
        // normal positions. A cancelled run skips both.
        pa.addEndListener { isEndSuccess ->
            if (isEndSuccess) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG, "createPanoramaLayoutGoneAnimation: dismiss panorama layout animation end."
                    )
                }
                if (recentsView.taskViewCount == 0) {
                    recentsView.startHome()
                } else {
                    recentsView.requestLayoutWithRunnable {
                        LogUtils.i(TAG, "createPanoramaLayoutGoneAnimation: runOnPageScrollsInitialized onCall")
                        recentsView.mIsDismissAnimEndFirstLayoutForPanorama = false
                        recentsView.setCurrentPage(0)
                        recentsView.children.forEach { view ->
                            if (view is TaskView) {
                                TaskView.PANORAMA_GONE_TRANSLATION_X.set(view, 0f)
                            }
                        }
                    }
                }
            }
        }
    }

    @JvmStatic
    private fun createSnapToPanoramaLayoutAnimation(
        pa: PendingAnimation,
        recentsView: RecentsView<*, *>?,
    ) {
        // Adds only an end listener: after a successful run, if tasks remain, RecentsView snaps
        // back to page 0. A null RecentsView makes it a no-op.
        pa.addEndListener { isEndSuccess ->
            if (isEndSuccess && recentsView != null && recentsView.taskViewCount != 0) {
                recentsView.snapToPage(0)
            }
        }
    }

    @JvmStatic
    fun createTaskDissmissAnimation(
        touchedTaskView: TaskView, recentsView: RecentsView<*, *>, panoramaLayout: OplusPanoramaLayout?,
    ): PendingAnimation {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "createTaskDissmissAnimation taskView:$touchedTaskView")
        }

        val pa = PendingAnimation(COMMON_SLIDE_DURATION)
        // Without a panorama layout, the caller gets an empty animation of the standard duration.
        if (panoramaLayout == null) return pa

        // Starts a fresh tracking set, since the helpers below append to it.
        animatingTaskViews.clear()

        // When the touched task is the only child, it flies away and the whole row slides out as
        // well, instead of rearranging siblings.
        if (panoramaLayout.childCount == 1 && panoramaLayout.getChildAt(0) === touchedTaskView) {
            createTouchedTaskDissmissAnimation(touchedTaskView, pa, recentsView, panoramaLayout)
            createPanoramaLayoutGoneAnimation(pa, panoramaLayout, recentsView)
            return pa
        }
        // Otherwise each sibling TaskView moves to its preview rect and the touched one flies
        // away. Non-TaskView children get no animation.
        for (index in 0 until panoramaLayout.childCount) {
            val taskView = panoramaLayout.getChildAt(index)
            if (taskView is TaskView && taskView != touchedTaskView) {
                createFollowTaskDissmissAnimation(taskView, pa, panoramaLayout)
            } else if (taskView is TaskView && taskView == touchedTaskView) {
                createTouchedTaskDissmissAnimation(touchedTaskView, pa, recentsView, panoramaLayout)
                createSnapToPanoramaLayoutAnimation(pa, panoramaLayout.recentsView)
            } else if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "taskView doze, $taskView")
            }
        }

        return pa
    }

    @JvmStatic
    private fun createTouchedTaskDissmissAnimation(
        touchedTaskView: TaskView, pa: PendingAnimation, recentsView: RecentsView<*, *>,
        panoramaLayout: OplusPanoramaLayout
    ) {
        // Uses the task's rect bottom; see getTaskDissmissDisplacement.
        val displacement = getTaskDissmissDisplacement(touchedTaskView, panoramaLayout)
        val moveUp = ObjectAnimator.ofFloat(touchedTaskView, TaskView.DISMISS_TRANSLATION_Y, 0f, displacement)
        moveUp.interpolator = Interpolators.LINEAR
        pa.add(moveUp, getPanoramaTaskViewSpringProperty(panoramaLayout.context))
        // Alphas
        val fadeAnim = ValueAnimator.ofFloat(1f, 0f)
        // Fades through slot 6 of multiAlpha, the same slot resetTaskVisuals restores to 1.
        fadeAnim.addUpdateListener { animation: ValueAnimator ->
            val property = touchedTaskView.multiAlpha[6]
            property.value = animation.animatedValue as Float
        }
        fadeAnim.interpolator = Interpolators.ACCEL_2
        pa.add(fadeAnim)

        // Raised above its siblings while flying away, so the followers sliding into place draw
        // beneath it.
        pa.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(p0: Animator) {
                touchedTaskView.translationZ = 1f
            }

            override fun onAnimationEnd(p0: Animator) {
                touchedTaskView.translationZ = 0f
            }
        })

        // Only a successful end commits the removal. A cancelled animation leaves the view and the
        // rect maps untouched.
        pa.addEndListener { isEndSuccess: Boolean ->
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "dismissTask $isEndSuccess: taskview: $touchedTaskView")
            }
            if (isEndSuccess) {
                dissmissTask(
                    touchedTaskView, recentsView as? OplusRecentsViewImpl<*, *>, panoramaLayout
                )
            }
        }
        animatingTaskViews.add(touchedTaskView)
    }

    @JvmStatic
    fun dismissAnimatingTasks(recentsView: RecentsView<*, *>, panoramaLayout: OplusPanoramaLayout?) {
        // Commits removal for tracked views still flagged as dismissing, for example after their
        // animation was cut short. Nothing happens when panoramaLayout is null, but the list is
        // still cleared.
        animatingTaskViews.forEach { taskView ->
            if (taskView.isAnimatingToDismiss && panoramaLayout != null) {
                dissmissTask(taskView, recentsView as? OplusRecentsViewImpl<*, *>, panoramaLayout)
            }
        }
        animatingTaskViews.clear()
    }

    @JvmStatic
    fun dismissTask(
        taskView: TaskView?, recentsView: RecentsView<*, *>?, panoramaLayout: OplusPanoramaLayout?
    ) {
        if (taskView == null || recentsView == null || panoramaLayout == null) return

        // Repeat requests for a view already queued are ignored.
        val any = mDissmissQueue.filter { it === taskView }
        if (any.isNotEmpty()) return

        // Views that are not children of this layout are ignored.
        val childViews = panoramaLayout.children.filter { it === taskView }
        if (childViews.count() == 0) {
            return
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "dismiss panorama taskView: $taskView, ${mDissmissQueue.size}")
        }
        // A dismissal is already running: this view waits in the queue, marked as dismissing,
        // until the chain reaches it.
        if (mDissmissQueue.isNotEmpty()) {
            taskView.isAnimatingToDismiss = true
            mDissmissQueue.add(taskView)
            return
        }

        // Empty queue: this view becomes the head and starts at once.
        mDissmissQueue.add(taskView)
        dismissTaskInternal(recentsView, panoramaLayout)
    }

    @JvmStatic
    private fun dismissTaskInternal(
        recentsView: RecentsView<*, *>?,
        panoramaLayout: OplusPanoramaLayout?
    ) {
        // An empty queue ends the chain started by dismissTask.
        if (mDissmissQueue.isEmpty() || recentsView == null || panoramaLayout == null) return
        val task = mDissmissQueue.first()
        // Must run before createTaskDissmissAnimation, which reads previewTaskRectMap for the
        // follow animations. Each queued task is prepared against the layout as left by the
        // previous removal.
        prepareDragStart(task, panoramaLayout, recentsView)
        val pa = createTaskDissmissAnimation(task, recentsView, panoramaLayout)
        pa.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                task.isAnimatingToDismiss = true
            }

            override fun onAnimationEnd(animation: Animator) {
                task.isAnimatingToDismiss = false
            }
        })
        // Example: queue [A, B]. A animates; its callback removes A and recurses, so B starts next
        // with rects recomputed without A.
        panoramaLayout.runDismissAnimation(pa, true) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "mDissmissQueue: ${mDissmissQueue.size}")
            }
            if (mDissmissQueue.isNotEmpty()) {
                mDissmissQueue.removeFirst()
            }
            dismissTaskInternal(recentsView, panoramaLayout)
        }
    }

    @JvmStatic
    private fun dissmissTask(
        taskView: TaskView, recentsView: OplusRecentsViewImpl<*, *>?,
        panoramaLayout: OplusPanoramaLayout
    ) {
        // Clears the pending app-launch marker when it names this task's package.
        if (RecentsViewAnimUtil.readyToStartApp == taskView.task?.key?.packageName) {
            RecentsViewAnimUtil.readyToStartApp = ""
        }

        recentsView?.removeTask(taskView)
        // 1. 更新 task rect map
        panoramaLayout.originalTaskRectMap.remove(taskView.mTask)
        panoramaLayout.taskRectMap.remove(taskView.mTask)
        // Only tasks already in taskRectMap take their preview rect; preview entries for unknown
        // tasks are not added.
        previewTaskRectMap?.forEach { key, value ->
            if (panoramaLayout.taskRectMap.containsKey(key)) {
                panoramaLayout.taskRectMap[key] = value
            }
        }

        // 2. 更新 task arrangement
        panoramaLayout.taskRectArrangment?.forEach {
            // Drops the dismissed task from each row, then swaps in the preview rects for the
            // tasks that remain.
            it.removeIf { pair -> pair.first == taskView.mTask }
            it.indices.forEach { i ->
                val task = it[i].first
                if (task != null && previewTaskRectMap?.containsKey(task) == true) {
                    it[i] = Pair(task, previewTaskRectMap!![task]!!)
                }
            }
        }
        // Rows emptied by the removal are dropped, so the arrangement holds no empty rows.
        panoramaLayout.taskRectArrangment?.removeIf { it.isEmpty() }

        // 3. 让其余 TaskView 的宽高与 taskRectMap 保持一致, 只在不一致时才重新设置
        for (index in 0 until panoramaLayout.childCount) {
            val childView = panoramaLayout.getChildAt(index)
            if (childView is TaskView && childView != taskView) {
                val taskView = childView as TaskView
                val layoutParams = taskView.layoutParams
                // Sizes the siblings from the updated map, writing only when a size differs. A
                // sibling missing from the map gets 0 × 0.
                if (layoutParams.width != panoramaLayout.taskRectMap[taskView.task]?.width()
                    || layoutParams.height != panoramaLayout.taskRectMap[taskView.task]?.height()
                ) {
                    taskView.layoutParams.width = panoramaLayout.taskRectMap[taskView.task]?.width() ?: 0
                    taskView.layoutParams.height =
                        panoramaLayout.taskRectMap[taskView.task]?.height() ?: 0
                }
            }
        }

        panoramaLayout.removeView(taskView)

        // The siblings now get their new size and place from layout params, so the dismiss
        // translations, snapshot scale and menu counter-scale that previewed it are cleared.
        for (index in 0 until panoramaLayout.childCount) {
            val childView = panoramaLayout.getChildAt(index)
            if (childView is TaskView) {
                TaskView.DISMISS_TRANSLATION_X.set(childView, 0f)
                TaskView.DISMISS_TRANSLATION_Y.set(childView, 0f)
                TaskView.SNAPSHOT_SCALE.set(childView, 1f)
                resetMenuBtnScale(childView.mStackMenuBtn)
            }
        }

        panoramaLayout.onTaskDismissed(taskView.task)
    }

    @JvmStatic
    fun endPlayCurrentAnimation() {
        // Jumps the registered controller, if still reachable, to its end state.
        currentAnimationRef?.get()?.animationPlayer?.end()
    }

    private fun getPanoramaTaskViewSpringProperty(context: Context): SpringProperty {
        // With animator durations disabled, a default SpringProperty is returned. Otherwise only
        // the starting damping and stiffness come from dynamic resources, with the constants as
        // fallback.
        return if (ValueAnimator.areAnimatorsEnabled()) {
            val provider = DynamicResource.provider(context)
            SpringProperty(2)
                .setStartDampingRatio(
                    provider?.getFloat(R.dimen.dismiss_task_trans_y_damping_ratio) ?: DEFAULT_DAMPING_RATIO
                )
                .setStartStiffness(
                    provider?.getFloat(R.dimen.oplus_dismiss_task_trans_y_stiffness) ?: DEFAULT_STIFFNESS
                )
                .setUseDiffSpringForce(true)
        } else {
            SpringProperty()
        }
    }

    @JvmStatic
    fun getTaskDissmissDisplacement(
        touchedTaskView: TaskView, panoramaLayout: OplusPanoramaLayout
    ): Float {
        // Moves the view up by its rect's bottom, for example bottom 640 gives -640. A task with
        // no rect gets 0, so it does not move.
        return -1f * (panoramaLayout.taskRectMap[touchedTaskView.task]?.bottom?.toFloat() ?: 0f)
    }

    @JvmStatic
    private fun getTaskMappedPullUpDisplacement(
        touchedTaskView: TaskView, panoramaLayout: OplusPanoramaLayout
    ): Float {
        // Ten percent of the task's rect height: 500 gives 50. A missing rect gives 0.
        return 0.1f * (panoramaLayout.taskRectMap[touchedTaskView.task]?.height() ?: 0)
    }

    @JvmStatic
    fun getTaskPullDownDisplacement(
        touchedTaskView: TaskView, recentsView: RecentsView<*, *>,
        panoramaLayout: OplusPanoramaLayout
    ): Float {
        // Returns 0 when RecentsView has no activity.
        val activityContext = recentsView.mActivity ?: return 0f
        val height = activityContext.dragLayer.measuredHeight
        // Distance from the rect's bottom to the drag layer's bottom, for example 2400 - 1600 =
        // 800.
        return (height - (panoramaLayout.taskRectMap[touchedTaskView.task]?.bottom ?: 0)).toFloat()
    }

    private fun getTaskviewSpringProperty(context: Context): SpringProperty {
        // Like getPanoramaTaskViewSpringProperty, but it also sets the damping ratio and stiffness
        // beyond the starting values.
        return if (ValueAnimator.areAnimatorsEnabled()) {
            val provider = DynamicResource.provider(context)
            SpringProperty(3)
                .setStartDampingRatio(
                    provider?.getFloat(R.dimen.dismiss_task_trans_y_damping_ratio) ?: DEFAULT_DAMPING_RATIO
                )
                .setStartStiffness(
                    provider?.getFloat(R.dimen.oplus_dismiss_task_trans_y_stiffness) ?: DEFAULT_STIFFNESS
                )
                .setDampingRatio(
                    provider?.getFloat(R.dimen.dismiss_task_trans_y_damping_ratio) ?: DEFAULT_DAMPING_RATIO
                )
                .setStiffness(
                    provider?.getFloat(R.dimen.oplus_dismiss_task_trans_y_stiffness) ?: DEFAULT_DAMPING_RATIO
                )
                .setUseDiffSpringForce(true)
        } else {
            SpringProperty()
        }
    }

    @JvmStatic
    fun isPanoramaDismissAnimationRunning(): Boolean {
        return isPanoramaDismissAnimationRunning
    }

    @JvmStatic
    fun isTaskAnimatingToDismiss(taskId: Int): Boolean {
        // Sees only views from the latest create call, and only while their isAnimatingToDismiss
        // flag is set.
        if (animatingTaskViews.isEmpty()) return false
        animatingTaskViews.forEach { taskView ->
            taskView.task?.let {
                if (it.id == taskId && taskView.isAnimatingToDismiss) {
                    return true
                }
            }
        }
        return false
    }

    @JvmStatic
    private fun loadRecentsTaskViewVisible(recentsView: RecentsView<*, *>, trans: Float) {
        // Adds the current scroll translation on the primary axis, then flips the sign for LTR.
        val translation1 =
            trans + recentsView.mOrientationHandler.getPrimaryTrans(recentsView)
        val orientRatio = if (recentsView.isRtl) 1f else -1f
        val translation = translation1 * orientRatio
        val measuredSize = recentsView.mOrientationHandler.getMeasuredSize(recentsView)
        // 整数除法
        val halfSize = (measuredSize / 2).toFloat()
        // Example: translation 100, size 1000, extra 300 gives a window from 100 - 500 - 300 =
        // -700 to 100 + 500 + 1000 - 300 = 1300. Task views overlapping that window are made
        // visible.
        val min = (translation - halfSize - recentsView.getExtraTransForPanoramaLayout()).toInt()
        val max =
            (translation + halfSize + measuredSize - recentsView.getExtraTransForPanoramaLayout()).toInt()
        for (index in 0 until recentsView.childCount) {
            val taskView = recentsView.getChildAt(index) ?: continue
            if (taskView is TaskView) {
                recentsView.changeTaskViewVisibility(
                    taskView, recentsView.isTaskViewWithinBounds(taskView, min, max), 3
                )
            }
        }
    }

    @JvmStatic
    fun prepareDragStart(
        touchedTaskView: TaskView, panoramaLayout: OplusPanoramaLayout?,
        recentsView: RecentsView<*, *>
    ) {
        // Returns early when the task is unbound or has no rect, the device profile is missing, or
        // the layout holds one child or none. previewTaskRectMap then keeps its earlier value.
        if (touchedTaskView.task == null || panoramaLayout?.taskRectMap?.get(touchedTaskView.task) == null
            || recentsView.mActivity?.deviceProfile == null || panoramaLayout.childCount <= 1
        ) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "prepareDragStart return")
            }
            return
        }
        // Rebuilds the row arrangement from the original rects with the touched task left out.
        val preArrangment = ArrayList<ArrayList<Pair<Task, Rect>>>()
        var index = 0
        panoramaLayout.taskRectArrangment?.forEach { list ->
            if (index < 1 || preArrangment[index - 1].isNotEmpty()) {
                preArrangment.add(ArrayList())
            } else {
                index--
            }
            list.forEach { (t, _) ->
                if (t != null && t != touchedTaskView.task && panoramaLayout.originalTaskRectMap[t] != null) {
                    preArrangment[index].add(Pair(t, panoramaLayout.originalTaskRectMap[t]!!))
                }
            }
            index++
        }
        // Removes a trailing empty row, which the reuse step cannot fill.
        preArrangment.removeIf { it.isEmpty() }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "prepareTaskSlide, preArrangment:$preArrangment")
        }
        // The solver turns the reduced arrangement into per-task target bounds for the device
        // profile.
        previewTaskRectMap = PanoramaLayoutSolver.getFloatingTaskViewsBounds(
            preArrangment, recentsView.mActivity.deviceProfile
        )
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "prepareTaskSlide, previewTaskRectMap:$previewTaskRectMap")
        }
    }

    @JvmStatic
    private fun pullDownDisplacementMap(
        initValue: Float, targetValue: Float, mappedInitValue: Float, mappedTargetValue: Float, condition: Float
    ): Float {
        // Linear map of condition from the target range onto the mapped range. With an initial
        // value of 0, target 800, mapped 0..50 and condition 400, it gives 25.
        return (mappedTargetValue - mappedInitValue) * condition / (targetValue - initValue) + mappedInitValue
    }

    @JvmStatic
    private fun resetMenuBtnScale(menuBtn: View?) {
        menuBtn?.scaleX = 1f
        menuBtn?.scaleY = 1f
    }

    @JvmStatic
    fun resetTaskVisuals(panoramaLayout: OplusPanoramaLayout?) {
        if (panoramaLayout == null) {
            return
        }
        // Restores every transform these animations change: the dismiss and pull-down
        // translations, snapshot scale, menu scale, elevation and fade alpha.
        panoramaLayout.children.forEach { view ->
            if (view is TaskView) {
                TaskView.DISMISS_TRANSLATION_Y.set(view, 0f)
                TaskView.DISMISS_TRANSLATION_X.set(view, 0f)
                TaskView.SNAPSHOT_SCALE.set(view, 1f)
                resetMenuBtnScale(view.mStackMenuBtn)
                TaskView.PULL_DOWN_TRANSLATION_Y.set(view, 0f)
                view.translationZ = 0f
                view.multiAlpha[6]?.value = 1f
            }
        }
    }

    @JvmStatic
    fun setCurrentAnimation(currentAnimation: AnimatorPlaybackController?) {
        // A null controller is still wrapped, so later cancel or end calls do nothing.
        currentAnimationRef = WeakReference(currentAnimation)
    }

    @JvmStatic
    fun updateAnimOnDragEnd(goingToEnd: Boolean) {
        // When the drag does not go to the end, the held scale animator is retargeted to run from
        // 1 to the end scale. The reference is dropped, so later calls leave it alone.
        if (!goingToEnd) {
            pullDownAnimator?.setFloatValues(1f, TASKVIEW_PULL_DOWN_END_SCALE)
            pullDownAnimator = null
        }
    }

    @JvmStatic
    fun createPanoramaTransToCenterAnimator(panoramaLayout: OplusPanoramaLayout?, recentsView: RecentsView<*, *>, panoramaLayoutScrollController: AnimatorSet) {
        panoramaLayout ?: return
        // A hidden layout goes back to 0. Otherwise the offset puts the valid rect's center at the
        // screen's center: width 1080 with center 400 gives 140.
        val endValue = if (!recentsView.isPanoramaLayoutVisible()) {
            0f
        } else {
            val mActivity = recentsView.mActivity
            val deviceProfile = mActivity?.getDeviceProfile()
            val config = deviceProfile?.config()
            // Falls back to a width of 0 when the activity, device profile or config is missing.
            val widthPx = if (mActivity != null && deviceProfile != null && config != null)
                config.widthPx
            else
                0
            widthPx / 2f - recentsView.mPanoramaLayoutValidRect.centerX()
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "createPanoramaTransToCenterAnimator: endValue=${endValue}")
        }

        // The animators are only added to the caller's set; the caller starts it.
        panoramaLayout.children.forEach { view ->
            if (view is TaskView) {
                val anim = ObjectAnimator.ofFloat(
                    view, TaskView.NO_GRID_TASK_PANORAMA_TRANS_X,
                    view.mNoGridTaskPanoramaTransX, endValue
                )
                anim.interpolator = AccelerateDecelerateInterpolator()
                panoramaLayoutScrollController.play(anim)
            }
        }
    }

    @JvmStatic
    private fun createFollowTaskDissmissAnimation(
        taskView: TaskView, pa: PendingAnimation, parnomaLayout: OplusPanoramaLayout
    ) {
        // Unbound views, and views with no current or preview rect, are logged and get no
        // animation.
        if (taskView.task == null) {
            LogUtils.d(TAG, "travelingView not bind: $taskView")
            return
        }
        val from = parnomaLayout.taskRectMap[taskView.task]
        if (from == null) {
            LogUtils.d(TAG, "not found preview: $taskView")
            return
        }
        if (previewTaskRectMap == null || previewTaskRectMap!![taskView.task] == null) {
            LogUtils.d(TAG, "not found preview: $taskView")
            return
        }

        val to = previewTaskRectMap!![taskView.task]
        // Example: a current rect of 0,0,400,800 and a preview of 0,0,600,1200 give x +100, y +200
        // and scale 1.5. The scale comes from widths alone.
        val xDisplacement = (to!!.centerX() - from.centerX()).toFloat()
        val yDisplacement = (to.centerY() - from.centerY()).toFloat()
        val targetScale = to.width().toFloat() / from.width()
        // TRANS X
        val movePanoramaChildViewAnimatorX: Animator = ObjectAnimator.ofFloat(
            taskView, TaskView.DISMISS_TRANSLATION_X, 0f, xDisplacement
        )
        movePanoramaChildViewAnimatorX.interpolator = Interpolators.LINEAR
        pa.add(movePanoramaChildViewAnimatorX, getPanoramaTaskViewSpringProperty(parnomaLayout.context))
        // TRANS Y
        val movePanoramaChildViewAnimatorY: Animator = ObjectAnimator.ofFloat(
            taskView, TaskView.DISMISS_TRANSLATION_Y, 0f, yDisplacement
        )
        movePanoramaChildViewAnimatorY.interpolator = Interpolators.LINEAR
        pa.add(movePanoramaChildViewAnimatorY, getPanoramaTaskViewSpringProperty(parnomaLayout.context))
        // SNAPSHOT_SCALE
        val scaleTaskViewAnimator: ObjectAnimator =
            ObjectAnimator.ofFloat(taskView, TaskView.SNAPSHOT_SCALE, 1f, targetScale)
        scaleTaskViewAnimator.interpolator = Interpolators.LINEAR
        val thumbnail = taskView.thumbnail
        val mStackMenuBtn = taskView.mStackMenuBtn
        // Each frame, the menu button is counter-scaled against the task view so it keeps its
        // size.
        scaleTaskViewAnimator.addUpdateListener { mStackMenuBtn?.let {
            val menuBtn = mStackMenuBtn
            if (menuBtn != null) {
                applyMenuBtnInverseScale(taskView, menuBtn)
            }
        } }
        // Keeps the thumbnail's visual corner radius during the scale, then restores the default
        // multiplier. Only a cancel resets the menu button here; otherwise dissmissTask or
        // resetTaskVisuals does.
        scaleTaskViewAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                thumbnail?.mKeepVisualCornerRadius = true
            }

            override fun onAnimationEnd(animation: Animator) {
                thumbnail?.mKeepVisualCornerRadius = false
                taskView.setVisualCornerRadiusMultiplier(1.0f)
            }

            override fun onAnimationCancel(animation: Animator) {
                thumbnail?.mKeepVisualCornerRadius = false
                taskView.setVisualCornerRadiusMultiplier(1.0f)
                resetMenuBtnScale(mStackMenuBtn)
            }
        })
        pa.add(scaleTaskViewAnimator)

        animatingTaskViews.add(taskView)
    }

    @JvmStatic
    fun createTaskPullDownAnimation(
        touchedTaskView: TaskView, recentsView: RecentsView<*, *>,
        panoramaLayout: OplusPanoramaLayout
    ): PendingAnimation {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "createTaskPullDownAnimation taskView:$touchedTaskView")
        }
        // Restarts tracking with only the pulled task.
        animatingTaskViews.clear()

        val targetTranslation = getTaskPullDownDisplacement(touchedTaskView, recentsView, panoramaLayout)
        val initialScale = touchedTaskView.scaleX
        val pa = PendingAnimation(COMMON_SLIDE_DURATION)
        // TRANS Y
        val panoramaChildViewPullDownAnimator = ValueAnimator.ofFloat(0f, targetTranslation)
        panoramaChildViewPullDownAnimator.interpolator = COUIMoveEaseInterpolator()
        panoramaChildViewPullDownAnimator.addUpdateListener { valueAnimator: ValueAnimator ->
            val condition = valueAnimator.getAnimatedValue() as Float
            val transY = pullDownDisplacementMap(
                0f, targetTranslation, 0f, getTaskMappedPullUpDisplacement(touchedTaskView, panoramaLayout), condition
            )
            TaskView.PULL_DOWN_TRANSLATION_Y[touchedTaskView] = transY
        }
        // Raised above its siblings while the pull runs, and dropped back at the end. Nothing
        // happens on cancel.
        panoramaChildViewPullDownAnimator.addListener(object : AnimatorListener {
            override fun onAnimationStart(navigationInterceptor: Animator) {
                touchedTaskView.translationZ = 1f
            }

            override fun onAnimationEnd(navigationInterceptor: Animator) {
                touchedTaskView.translationZ = 0f
            }

            override fun onAnimationCancel(navigationInterceptor: Animator) {}
            override fun onAnimationRepeat(navigationInterceptor: Animator) {}
        })
        pa.add(panoramaChildViewPullDownAnimator)
        // SNAPSHOT_SCALE
        pullDownAnimator = ObjectAnimator.ofFloat(
            touchedTaskView,
            TaskView.SNAPSHOT_SCALE,
            initialScale,
            TASKVIEW_PULL_DOWN_END_SCALE
        )
        pullDownAnimator!!.interpolator = COUIMoveEaseInterpolator()
        pa.add(pullDownAnimator)
        animatingTaskViews.add(touchedTaskView)
        return pa
    }
}
