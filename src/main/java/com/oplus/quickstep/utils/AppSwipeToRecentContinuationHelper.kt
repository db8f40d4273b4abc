/*
 * Continues an app-to-Recents swipe after the launcher transition controller stops, using state
 * held in this singleton. bind() measures the controller's remaining time, copies its named child
 * animators (full screen, scale, trans Y, plus scrim from a parallel animator) into continuation
 * animators, and records each task view's scale and primary-axis translation. init() restores the
 * scroll position and animator fractions, turns the recorded values into exorbitance offsets, and
 * builds two animators that bring those offsets back to neutral; start() runs everything, and
 * end() or cancel() stops it. alignRunningTaskView() and startAlignEliminateAnim() fit the running
 * task's thumbnail to the app window and then animate that alignment back to identity. Because all
 * state is shared, bind() has to run before init(), and init() before start().
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.os.Debug
import android.util.SparseArray
import android.view.Surface
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator

import androidx.core.animation.addListener
import androidx.core.util.forEach

import com.android.common.util.AppFeatureUtils
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.touch.LandscapePagedViewHandler
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.touch.PortraitPagedViewHandler
import com.android.launcher3.touch.SeascapePagedViewHandler
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.OverScroller
import com.android.quickstep.RemoteTargetGluer
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.util.TransformParams
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.debugFormat
import com.oplus.basecommon.util.getAreaOnScreen
import com.oplus.basecommon.util.uniquelyIdentifies

object AppSwipeToRecentContinuationHelper {
    /**
     * The exorbitance eliminate animators run for continuationAnimDuration divided by this value.
     * For example, 400 ms / 1.5 = 266.67, which toLong() truncates to 266 ms.
     */
    private const val CONTINUATION_ANIM_DURATION_FRACTION = 1.5F
    /**
     * Used by bind() when the launcher player has no positive time left to run.
     */
    private const val DEFAULT_CONTINUATION_ANIM_DURATION = 400L
    private const val MATRIX_ROTATE_270 = 270F
    /**
     * In init(), only task indices above this value get applyTranslationX() in the three-button,
     * multi-tap-menu case.
     */
    private const val TASK_VIEW_INDEX_4 = 4
    private const val MATRIX_ROTATE_90 = 90F
    /**
     * 30 × 60 × 1000 = 1,800,000 ms. The primary-axis align animator gets this duration, so in
     * practice it stops through end(): from the callback given to
     * DynamicEliminateAlignTranslHandler, or from the whole set being ended.
     */
    private const val PRIMARY_TRANSL_ALIGN_ELIMINATE_ANIM_MAX_DURATION = 30 * 60 * 1000L
    /**
     * These names are matched against OplusValueAnimator.name in bind(). The first three are
     * searched for in the launcher controller's children, and the scrim name only in the parallel
     * animator.
     */
    const val RECENT_FULL_SCREEN_IN_SWIPE_TO_RECENT = "recent_full_screen_in_swipe_to_recent"
    const val RECENT_SCALE_IN_SWIPE_TO_RECENT = "recent_scale_in_swipe_to_recent"
    const val RECENT_TRANS_Y_IN_SWIPE_TO_RECENT = "recent_trans_y_in_swipe_to_recent"
    const val SCRIM_BACKGROUND_IN_SWIPE_TO_RECENT = "scrim_background_in_swipe_to_recent"
    @JvmStatic
    fun isAppSwipeToRecentContinuationRunning(): Boolean = isAppSwipeToRecentContinuationRunning

    @get:JvmName("isAppSwipeToRecentContinuationRunningProp")
    var isAppSwipeToRecentContinuationRunning = false // 是否正常运行 Continue From App 逻辑
    /**
     * Set by bind() from the launcher player's remaining time. It is reused for the continuation
     * animators, the exorbitance durations and the align fallback duration.
     */
    var continuationAnimDuration = 0L
    /**
     * A 0→1 timer whose value nothing reads directly. Its update listeners drive the simulator
     * scroll and the running window's matrix, and its end listener (added in bind) re-enables free
     * scroll on RecentsView.
     */
    var continuationScrollAnim: ValueAnimator? = null
    var continuationFullScreenAnim: OplusValueAnimator<*>? = null
    var continuationTransYAnim: OplusValueAnimator<*>? = null
    var continuationScaleAnim: OplusValueAnimator<*>? = null
    var continuationScrimBackgroundAnim: OplusValueAnimator<*>? = null
    /**
     * Keyed by index. bind() stores absolute scale and translation here, and init() overwrites
     * each entry in place with a ratio and a difference that the eliminate animators consume.
     */
    private var scaleAndTranslationArray = SparseArray<ScaleAndTranslation>()
    var exorbitanceTransEliminateAnim: ValueAnimator? = null
    var exorbitanceScaleEliminateAnim: ValueAnimator? = null
    /**
     * The RecentsView primary translation captured in bind(). init() writes it back through
     * setPrimary.
     */
    private var continuationScrollInitValue = 0F
    /**
     * -1 means no target. bind() assigns nextPage directly, and the setter below refuses -1.
     */
    internal var continuationScrollTargetPage = -1
    /**
     * When true, pendingExecuteAfterContinuation runs its runnable at once instead of waiting for
     * an animator.
     */
    var isAdjustedWindowMatrixBeforeContinue = false
    var alignEliminateAnim: AnimatorSet? = null // 纠偏 + 淡出 动画
    /**
     * cancel() sets this before cancelling alignEliminateAnim, so the set's end listener skips
     * resetting the alignment values. The end listener then clears it back to false.
     */
    private var alignEliminateAnimCanceled = false // 纠偏 + 淡出 动画是否被打断
    /**
     * -1 means no index is blocked. startAlignEliminateAnim sets it to the running task's child
     * index, and init() resets it.
     */
    var needBlockETransUpdateTaskViewIndex = -1 // 正在启动的页面暂不执行淡出偏移，等待其被纠偏更新
    var needBlockEScaleUpdateTaskViewIndex = -1 // 正在启动的页面暂不执行淡出缩放，等待其被纠偏更新
    var isAlignEliminateAnimAlreadyExecuted = false // 纠偏淡出动画是否已经创建并放入队列执行
    @JvmStatic
    fun isContinuationHandling(): Boolean = isContinuationHandling

    @get:JvmName("isContinuationHandlingProp")
    var isContinuationHandling = false
    var commonScrollKeyData: OverScroller.CommonScrollKeyData? = null
    var isContinueInitiatedOnDownEvent = false
    /**
     * Created by startAlignEliminateAnim only when the primary-axis start value is non-zero, and
     * cleared when alignEliminateAnim ends. Between those points it receives computeScroll
     * notifications.
     */
    private var alignTranslEliminateHandler: DynamicEliminateAlignTranslHandler? = null

    fun getContinuationScrollTargetPage(): Int = continuationScrollTargetPage

    /**
     * A target of -1 is logged and ignored, so it never clears a target that is already stored.
     */
    fun setContinuationScrollTargetPage(target: Int) {
        if (target == -1) {
            LogUtils.i(uniquelyIdentifies(), "setContinuationScrollTargetPage: target is $target return")
            return
        }
        continuationScrollTargetPage = target
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(uniquelyIdentifies(), "setContinuationScrollTargetPage: target is $target")
        }
    }

    /**
     * 无缝切换 Recent 任务中，水平滚动编排逻辑
     *
     * 场景：RecentView scrollX 变化过程中，各个任务的 translateY 和 scaleXY
     * 控制
     */
    fun bind(
        recentView: RecentsView<*, *>,
        launcherTransitionController: AnimatorPlaybackController,
        parallelRunningAnim: Animator?,
        simulator: TaskViewSimulator?,
        params: TransformParams?
    ) {
        // Remaining time is duration minus currentPlayTime. For example, 500 - 350 gives 150 ms. A
        // result of 0 or less (player finished or overshot) falls back to 400 ms.
        continuationAnimDuration = launcherTransitionController.animationPlayer.run {
            val startDuration = duration - currentPlayTime
            if (startDuration <= 0L) {
                LogUtils.i(
                    this@AppSwipeToRecentContinuationHelper.uniquelyIdentifies(),
                    "bind; continuationAnimDuration fail, $isRunning-$duration-$currentPlayTime"
                )
                DEFAULT_CONTINUATION_ANIM_DURATION
            } else {
                startDuration
            }
        }

        // The current primary translation is saved so init() can put RecentsView back at this
        // exact offset before the continuation starts.
        continuationScrollInitValue =
            recentView.mOrientationHandler.getPrimaryTrans(recentView)
        continuationScrollTargetPage = recentView.nextPage
        commonScrollKeyData = recentView.mScroller.commonScrollKeyData
        LogUtils.i(
            uniquelyIdentifies(),
            "bind; continuationAnimDuration:" +
                    "$continuationAnimDuration; continuationScrollInitValue:$continuationScrollInitValue; " +
                    "continuationScrollTargetPage:$continuationScrollTargetPage; launcherTransitionController:" +
                    "${launcherTransitionController.debugFormat()}; " +
                    "target:${launcherTransitionController.target?.debugFormat()}; " +
                    "targetSize:${launcherTransitionController.target?.childAnimations?.size}"
        )
        // The scroll timer lasts as long as the remaining launcher time. When it ends, free scroll
        // is turned back on, and on Android that also happens after cancel(), since cancel()
        // reports an end.
        continuationScrollAnim = ValueAnimator.ofFloat(0F, 1F).apply {
            duration = continuationAnimDuration
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    recentView.setEnableFreeScroll(true)
                }
            })
        }
        // Clearing the references first means that any name missing from this controller leaves
        // its animator null, and the null-safe calls elsewhere then skip it.
        continuationFullScreenAnim = null
        continuationScaleAnim = null
        continuationTransYAnim = null
        continuationScrimBackgroundAnim = null
        // 从启动器过渡动画中取出对应名称的子动画，生成续接动画
        launcherTransitionController.iterateAllChildAnim { anim ->
            (anim as? OplusValueAnimator<*>)?.let { animator ->
                when (animator.name) {
                    // If several children share one name, the last one iterated replaces the
                    // earlier ones.
                    RECENT_FULL_SCREEN_IN_SWIPE_TO_RECENT -> {
                        continuationFullScreenAnim = OplusValueAnimator.generateContinuationAnim(
                            animator, continuationAnimDuration
                        )
                    }
                    RECENT_SCALE_IN_SWIPE_TO_RECENT -> {
                        continuationScaleAnim = OplusValueAnimator.generateContinuationAnim(
                            animator, continuationAnimDuration
                        )
                    }
                    RECENT_TRANS_Y_IN_SWIPE_TO_RECENT -> {
                        continuationTransYAnim = OplusValueAnimator.generateContinuationAnim(
                            animator, continuationAnimDuration
                        )
                    }
                    else -> {}
                }
            }
        }
        // The scrim animator comes only from the parallel animator, searched recursively, not from
        // the launcher controller.
        parallelRunningAnim?.let {
            AnimatorPlaybackController.callAnimatorCommandRecursively(it) { anim ->
                (anim as? OplusValueAnimator<*>)?.let { animator ->
                    if (animator.name == SCRIM_BACKGROUND_IN_SWIPE_TO_RECENT) {
                        continuationScrimBackgroundAnim = OplusValueAnimator.generateContinuationAnim(
                            animator, continuationAnimDuration
                        )
                    }
                }
            }
        }
        // These listeners only log; they have no effect on state.
        continuationScaleAnim?.addListener(onEnd = {
            LogUtils.i(uniquelyIdentifies(), "continuationScaleAnim onEnd")
        })
        continuationFullScreenAnim?.addListener(onEnd = {
            LogUtils.i(uniquelyIdentifies(), "continuationFullScreenAnim onEnd")
        })
        continuationTransYAnim?.addListener(onEnd = {
            LogUtils.i(uniquelyIdentifies(), "continuationTransYAnim onEnd")
        })
        continuationScrimBackgroundAnim?.addListener(onEnd = {
            LogUtils.i(uniquelyIdentifies(), "continuationScrimBackgroundAnim onEnd")
        })
        // This must run after the continuation animators are assigned, because it attaches update
        // listeners to the instances that exist at this point.
        updateWindowAnimBeforeHiding(recentView, simulator, params)

        /**
         * 初始状态重置 Exorbitance，记录平移、缩放数据
         */
        scaleAndTranslationArray.clear()
        // Walks every child and skips any that is not a TaskView. Each task's exorbitance is reset
        // to neutral (scale 1, translation 0), then scaleX and the primary translation are stored
        // under the child index. The primary translation is translationX for the portrait handler
        // and translationY otherwise.
        for (i in 0 until recentView.childCount) {
            val task = recentView.getChildAt(i) as? TaskView ?: continue
            task.exorbitanceScaleX = 1F
            task.exorbitanceScaleY = 1F
            task.exorbitanceTranslationX = 0F
            task.exorbitanceTranslationY = 0F
            scaleAndTranslationArray.put(
                i,
                ScaleAndTranslation(
                    task.scaleX,
                    if (recentView.mOrientationHandler is PortraitPagedViewHandler) {
                        task.translationX
                    } else task.translationY
                )
            )
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(uniquelyIdentifies(), i.toString() + "-TaskViewArea:"
                        + task.getAreaOnScreen())
            }
        }
    }

    /**
     * Runs the runnable at once when no continuation is in progress or the window matrix was
     * already adjusted. Otherwise the runnable waits for the end of the scroll timer
     * (justPendingContinueScroll) or of the full-screen animator.
     */
    fun pendingExecuteAfterContinuation(
        justPendingContinueScroll: Boolean = false, pendingRunnable: Runnable
    ) {
        // For example, when isContinuationHandling is false and no full-screen animator was found,
        // the runnable runs synchronously.
        if ((!isContinuationHandling && continuationFullScreenAnim == null)
            || isAdjustedWindowMatrixBeforeContinue
        ) {
            pendingRunnable.run()
            return
        }
        if (justPendingContinueScroll) {
            continuationScrollAnim?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    pendingRunnable.run()
                }
            })
            return
        }
        continuationFullScreenAnim?.addListener(onEnd = {
            pendingRunnable.run()
        })
    }

    /**
     * Adds update listeners that copy each continuation value into the TaskViewSimulator and then
     * apply the transform params, so the app window follows the Recents motion.
     */
    private fun updateWindowAnimBeforeHiding(
        recentView: RecentsView<*, *>, simulator: TaskViewSimulator?, params: TransformParams?
    ) {
        // 纠偏淡出动画执行中或窗口已隐藏时，不再更新窗口
        fun shouldUpdate(simulator: TaskViewSimulator): Boolean {
            // Window updates stop while the align/eliminate set is running or once the simulator
            // marks the surface as hidden.
            return alignEliminateAnim?.isRunning != true && !simulator.needHideSurface
        }

        // Ignores a value that is not a Float or is NaN. The update function runs only when
        // shouldUpdate allows it, and apply(params) follows each update.
        fun safeUpdate(
            simulator: TaskViewSimulator, params: TransformParams, animator: ValueAnimator, function: (Float) -> Unit
        ) {
            (animator.animatedValue as? Float)?.takeIf { !it.isNaN() }?.let { progress ->
                if (shouldUpdate(simulator)) {
                    function(progress)
                    simulator.apply(params)
                }
            }
        }

        // Without a simulator or params there is no window to move, so no listeners are added.
        if (simulator == null || params == null) return
        // In three-button navigation this returns before any listener is attached, so these
        // animators never drive the window in that mode.
        if (DisplayController.getNavigationMode(recentView.mActivity)
            == DisplayController.NavigationMode.THREE_BUTTONS
        ) {
            LogUtils.i(
                uniquelyIdentifies(),
                "updateWindowAnimBeforeHiding: three buttons return"
            )
            return
        }
        continuationScaleAnim?.addUpdateListener { animator ->
            safeUpdate(simulator, params, animator) { simulator.recentsViewScale.value = it }
        }
        continuationFullScreenAnim?.addUpdateListener { animator ->
            safeUpdate(simulator, params, animator) { simulator.fullScreenProgress.value = it }
        }
        continuationScrollAnim?.addUpdateListener { animator ->
            safeUpdate(simulator, params, animator) {
                // The scroll listener ignores the animator value and copies RecentsView's current
                // scrollOffset instead.
                simulator.recentsViewScroll.value = recentView.scrollOffset.toFloat()
            }
        }
    }

    /**
     * Must follow bind(): it relies on continuationScrollInitValue, the continuation animators and
     * scaleAndTranslationArray, all filled in there.
     */
    fun init(recentView: RecentsView<*, *>) {
        LogUtils.i(uniquelyIdentifies(), "init")
        isAppSwipeToRecentContinuationRunning = true
        // Begins the async trace that end() or cancel() closes while the running flag is still
        // true.
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.CONTINUE_APP_TO_RECENTS)
        isAlignEliminateAnimAlreadyExecuted = false
        needBlockETransUpdateTaskViewIndex = -1
        needBlockEScaleUpdateTaskViewIndex = -1
        // Restores the primary translation captured in bind() through the STACK_CONTAINER_TRANS_TO
        // property.
        recentView.mOrientationHandler.setPrimary(
            recentView, PagedOrientationHandler.STACK_CONTAINER_TRANS_TO, continuationScrollInitValue
        )
        // Each continuation animator is set to the fraction stored in its param before start() is
        // called.
        continuationScaleAnim?.setCurrentFraction(continuationScaleAnim!!.param.currentFraction)
        continuationFullScreenAnim?.setCurrentFraction(
            continuationFullScreenAnim!!.param.currentFraction
        )
        continuationTransYAnim?.setCurrentFraction(continuationTransYAnim!!.param.currentFraction)
        continuationScrimBackgroundAnim?.setCurrentFraction(
            continuationScrimBackgroundAnim!!.param.currentFraction
        )

        // Converts each absolute entry into a relative one: the ratio of the captured scale to the
        // current scale, and the difference of the translations. For example, a captured 0.8 and
        // 120 against a current 0.64 and 80 gives an exorbitance scale of 1.25 and an exorbitance
        // translation of 40.
        scaleAndTranslationArray.forEach { taskIndex, scaleAndTranslation ->
            val task = recentView.getTaskViewAt(taskIndex) as? OplusTaskViewImpl ?: return@forEach
            // Called before the current scale and translation are read, so the "origin" values are
            // taken after this update.
            task.updateTaskViewSizeAndAlpha(true)
            val targetScale = scaleAndTranslation.scale
            val targetTranslation = scaleAndTranslation.translation
            val originScaleX = task.scaleX
            // Only in three-button navigation with the multi-tap menu feature, and only for task
            // indices greater than 4.
            if (AppFeatureUtils.isSupportMultiTapMenu()
                && DisplayController.getNavigationMode(task.context)
                == DisplayController.NavigationMode.THREE_BUTTONS
                && taskIndex > TASK_VIEW_INDEX_4
            ) {
                task.applyTranslationX()
            }
            val originTranslation =
                if (recentView.mOrientationHandler is PortraitPagedViewHandler) {
                    task.translationX
                } else task.translationY
            scaleAndTranslation.scale = targetScale / originScaleX
            scaleAndTranslation.translation = targetTranslation - originTranslation
            task.exorbitanceScaleX = scaleAndTranslation.scale
            task.exorbitanceScaleY = scaleAndTranslation.scale
            if (recentView.mOrientationHandler is PortraitPagedViewHandler) {
                task.exorbitanceTranslationX = scaleAndTranslation.translation
            } else {
                task.exorbitanceTranslationY = scaleAndTranslation.translation
            }
            if (LogUtils.isLoggableVerbose()) {
                LogUtils.v(uniquelyIdentifies(), taskIndex.toString() + "-TaskViewArea:"
                        + task.getAreaOnScreen())
            }
        }
        // Both animators default to continuationAnimDuration / 1.5 (for example 400 ms → 266 ms).
        // The translation animator uses 180 ms instead when isHummingEnabledAndEnhance() is true.
        createExorbitanceScaleAnim(recentView, (continuationAnimDuration / CONTINUATION_ANIM_DURATION_FRACTION).toLong())
        createExorbitanceTransAnim(
            recentView, if (isHummingEnabledAndEnhance()) 180L
            else (continuationAnimDuration / CONTINUATION_ANIM_DURATION_FRACTION).toLong()
        )
    }

    fun isHummingEnabledAndEnhance(): Boolean {
        // boundToRange clamps the speed level into 0..1, so the check is true exactly when humming
        // is enabled and sSpeedLevel is 0 or below.
        return AppFeatureUtils.isHummingEnabled() && Utilities.boundToRange(AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1) == 0
    }

    /**
     * Property form of the function below, renamed with JvmName so both can exist.
     */
    @get:JvmName("isContinuationScrollAnimRunningProp")
    val isContinuationScrollAnimRunning: Boolean get() = isContinuationScrollAnimRunning()

    fun isContinuationScrollAnimRunning(): Boolean = continuationScrollAnim?.isRunning ?: false

    /**
     * Forwards scroll state to the dynamic translation handler only while one exists, that is,
     * while an align set with a non-zero primary translation is in flight.
     */
    fun onRecentViewComputeScroll(isScrolling: Boolean) {
        alignTranslEliminateHandler?.onRecentViewComputeScroll(isScrolling)
    }

    /**
     * Pauses the align/eliminate set only while it is running; a set that is idle or missing is
     * left alone.
     */
    fun pauseAlignEliminateAnim() {
        alignEliminateAnim?.takeIf { it.isRunning }?.pause()
    }

    /**
     * RectF 坐标系处理
     * 以 0 度为基准坐标系，相对坐标系进行转换
     */
    @JvmStatic
    fun convertRect90To0(outWindowRect: RectF) {
        // Rotates 270° about the origin, then shifts down by the width read before mapping. For
        // example, (0,0,100,50) rotates to (0,-100,50,0) and then shifts to (0,0,50,100).
        val matrix = Matrix().apply {
            setRotate(MATRIX_ROTATE_270, 0F, 0F)
            postTranslate(0F, outWindowRect.width())
        }
        matrix.mapRect(outWindowRect)
    }

    /**
     * True when the display is at 90° or 270° while touch is at 0°.
     */
    private fun isGoldenFinger(displayRotate: Int, touchRotate: Int) =
        (displayRotate == Surface.ROTATION_90 || displayRotate == Surface.ROTATION_270) && touchRotate == Surface.ROTATION_0

    /**
     * 横屏 - 横向任务卡边界转为竖屏基准
     */
    fun convertLandscapeWindowRectToPortrait(
        outWindowRect: RectF?, dp: DeviceProfile?, orientationHandler: PagedOrientationHandler?
    ): Boolean {
        // Returns false and leaves the rect untouched if any input is null.
        val config = dp?.config()

        return if (null == config || null == outWindowRect || null == orientationHandler) {
            false
        } else {
            val matrix = Matrix()
            // Seascape rotates 270° and shifts by heightPx, and landscape rotates 90° and shifts
            // by widthPx. For example, landscape maps (0,0,200,100) with widthPx 1080 to
            // (980,0,1080,200). Any other handler maps with an identity matrix and still returns
            // true.
            when (orientationHandler) {
                is SeascapePagedViewHandler -> {
                    matrix.postRotate(MATRIX_ROTATE_270)
                    matrix.postTranslate(0F, config.heightPx.toFloat())
                }
                is LandscapePagedViewHandler -> {
                    matrix.postRotate(MATRIX_ROTATE_90)
                    matrix.postTranslate(config.widthPx.toFloat(), 0F)
                }
                else -> {}
            }
            matrix.mapRect(outWindowRect)
            true
        }
    }

    @JvmStatic
    fun convertPortraitViewRectToLandscape(
        outWindowRect: RectF?, dp: DeviceProfile?, orientationHandler: PagedOrientationHandler?
    ): Boolean {
        // Undoes convertLandscapeWindowRectToPortrait for the same config and handler: it applies
        // the opposite translation first and then the opposite rotation, reversing the forward
        // order.
        val config = dp?.config()

        return if (null == config || null == outWindowRect || null == orientationHandler) {
            false
        } else {
            val matrix = Matrix()
            when (orientationHandler) {
                is SeascapePagedViewHandler -> {
                    matrix.postTranslate(0F, -config.heightPx.toFloat())
                    matrix.postRotate(MATRIX_ROTATE_90, 0F, 0F)
                }
                is LandscapePagedViewHandler -> {
                    matrix.postTranslate(-config.widthPx.toFloat(), 0F)
                    matrix.postRotate(MATRIX_ROTATE_270, 0F, 0F)
                }
                else -> {}
            }
            matrix.mapRect(outWindowRect)
            true
        }
    }

    @JvmStatic
    fun convertGoldenFinger(
        recentView: RecentsView<*, *>,
        outMatrix: Matrix,
        windowFinalRectF: RectF,
        thumbnailViewRect: RectF
    ): Boolean {
        // Returns false when there is no orientation state or the rotations do not match
        // isGoldenFinger. Otherwise it converts windowFinalRectF in place, rebuilds outMatrix and
        // returns true.
        val displayRotation = recentView.mOrientationState?.displayRotation ?: return false
        val touchRotation = recentView.mOrientationState.touchRotation
        return if (isGoldenFinger(displayRotation, touchRotation)) {
            convertRect90To0(windowFinalRectF)
            outMatrix.reset()
            // Scale comes from widths only. For example, a 540-wide thumbnail over a 1080-wide
            // window gives 0.5. Because the translate is posted after the scale, the offsets are
            // not scaled.
            val widthScale = thumbnailViewRect.width() / windowFinalRectF.width()
            val primaryTranslate = thumbnailViewRect.top - windowFinalRectF.top
            // The vertical top difference goes into x. The sign of the horizontal difference flips
            // between 90° and 270° display rotation.
            val secondaryTranslate =
                if (displayRotation == Surface.ROTATION_90)
                    windowFinalRectF.left - thumbnailViewRect.left
                else
                    thumbnailViewRect.left - windowFinalRectF.left
            outMatrix.postScale(widthScale, widthScale)
            outMatrix.postTranslate(primaryTranslate, secondaryTranslate)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(uniquelyIdentifies(), "convertGoldenFinger; " +
                        "mx:$outMatrix; primaryTranslate:$primaryTranslate; secondaryTranslate:$secondaryTranslate; " +
                        "widthScale:$widthScale; thumbnailViewRect:$thumbnailViewRect; " +
                        "thumbnailWindowRect:$windowFinalRectF; displayRotation:" +
                        "$displayRotation; touchRotation:$touchRotation"
                )
            }
            true
        } else false
    }

    /**
     * A null view returns false. The result is true only in three-button navigation with a window
     * both wider and taller than the config; for example, 1200×2500 on 1080×2400 returns true.
     */
    fun shouldSkipAlignEliminate(
        recentView: RecentsView<*, *>?, runningWindowRect: RectF?, dp: DeviceProfile
    ): Boolean {
        if (recentView == null) return false
        val isThreeButtons = DisplayController.getNavigationMode(recentView.context) ==
                DisplayController.NavigationMode.THREE_BUTTONS
        // 运行窗口宽高均超出屏幕尺寸
        val isWindowBeyondScreen = runningWindowRect != null
                && runningWindowRect.width() > dp.config().widthPx
                && runningWindowRect.height() > dp.config().heightPx
        return isThreeButtons && isWindowBeyondScreen
    }

    /**
     * Animates the running task's alignment scale and translation back to identity (scale 1,
     * translation 0). Call it after alignRunningTaskView has set those values.
     */
    fun startAlignEliminateAnim(
        recentView: RecentsView<*, *>?, remoteHandle: RemoteTargetGluer.RemoteTargetHandle?
    ) {
        // Does nothing while a previous set is still running or when there is no view. It also
        // stops if RecentsView has no running task.
        if (isAlignEliminateAnimRunning() || recentView == null) {
            LogUtils.i(
                uniquelyIdentifies(),
                "startAlignEliminateAnim fail isAlignEliminateAnimRunning"
            )
            return
        }
        val runningTask = recentView.runningTaskView ?: return
        // When both exorbitance animators are still running, the running task's index is blocked
        // in both, and its exorbitance is folded into alignment. Translations are added (30 + 12 =
        // 42) and scales multiplied (1.1 × 0.9 = 0.99), which leaves exorbitance at neutral.
        when {
            exorbitanceScaleEliminateAnim?.isRunning == true
                    && exorbitanceTransEliminateAnim?.isRunning == true -> {
                needBlockETransUpdateTaskViewIndex = recentView.indexOfChild(runningTask)
                needBlockEScaleUpdateTaskViewIndex = recentView.indexOfChild(runningTask)
                /**
                 * 将 Exorbitance 合并到 Alignment 中
                 */
                if (recentView.mOrientationHandler is PortraitPagedViewHandler) {
                    val originTranslationEX = runningTask.exorbitanceTranslationX
                    val originTranslationAX = runningTask.alignmentTranslationX
                    runningTask.exorbitanceTranslationX = 0F
                    runningTask.alignmentTranslationX = originTranslationAX + originTranslationEX
                } else {
                    val originTranslationEY = runningTask.exorbitanceTranslationY
                    val originTranslationAY = runningTask.alignmentTranslationY
                    runningTask.exorbitanceTranslationY = 0F
                    runningTask.alignmentTranslationY = originTranslationAY + originTranslationEY
                }
                val originScaleEX = runningTask.exorbitanceScaleX
                val originScaleEY = runningTask.exorbitanceScaleY
                val originScaleAX = runningTask.alignmentScaleX
                val originScaleAY = runningTask.alignmentScaleY
                runningTask.exorbitanceScaleX = 1F
                runningTask.exorbitanceScaleY = 1F
                runningTask.alignmentScaleX = originScaleEX * originScaleAX
                runningTask.alignmentScaleY = originScaleEY * originScaleAY
            }
        }

        // Start values are read after the fold, so they include any folded exorbitance.
        val scaleXAlignStartValue = runningTask.alignmentScaleX
        val scaleYAlignStartValue = runningTask.alignmentScaleY
        val translationXAlignStartValue = runningTask.alignmentTranslationX
        val translationYAlignStartValue = runningTask.alignmentTranslationY
        val runningThumbnail = runningTask.thumbnail
        val verticalClipRatioForBreakAnimInitValue =
            runningThumbnail?.mVerticalClipRatioForBreakAnim ?: 0F
        // An identity alignment has nothing to animate, so no set is built.
        if (scaleXAlignStartValue == 1F && scaleYAlignStartValue == 1F
            && translationXAlignStartValue == 0F && translationYAlignStartValue == 0F
        ) {
            LogUtils.i(
                uniquelyIdentifies(), "startAlignEliminateAnim fail no Alignment"
            )
            return
        }
        LogUtils.i(uniquelyIdentifies(), "startAlignEliminateAnim")
        // Time left on the scale continuation animator, or null when it is missing or not running.
        val scaleDuration = continuationScaleAnim?.takeIf { it.isRunning }?.run {
            duration - currentPlayTime
        }
        // 180 ms under humming enhance; otherwise the remaining scale time if it is positive;
        // otherwise half of continuationAnimDuration (400 → 200 ms).
        val allAlignEliminateAnimDuration = when {
            isHummingEnabledAndEnhance() -> {
                180L
            }
            scaleDuration != null && scaleDuration > 0L -> scaleDuration
            else -> {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        uniquelyIdentifies(), "startAlignEliminateAnim " +
                                "duration fail; ${continuationScaleAnim?.isRunning}-" +
                                "${continuationScaleAnim?.duration}-" +
                                "${continuationScaleAnim?.currentPlayTime}"
                    )
                }
                continuationAnimDuration / 2
            }
        }
        // Three 0→1 drivers: one for scale and clip, one for the secondary translation axis, and
        // one for the primary translation axis.
        val scaleAlignEliminateAnim = ValueAnimator.ofFloat(0F, 1F)
        val secondaryTranslAlignEliminateAnim = ValueAnimator.ofFloat(0F, 1F)
        val primaryTranslAlignEliminateAnim = ValueAnimator.ofFloat(0F, 1F)
        // A handler is built only when the start scale differs from 1. It receives getters and
        // setters for the task's scale and alignment scale, plus scaleX divided by the start
        // value.
        val scaleXEliminateHandler =
            if (scaleXAlignStartValue == 1F) null
            else ScaleEliminateHandler(
                recentView, scaleXAlignStartValue, 1F, runningTask.scaleX / scaleXAlignStartValue,
                { runningTask.scaleX },
                { runningTask.alignmentScaleX },
                { scale: Float -> runningTask.alignmentScaleX = scale }
            )

        val scaleYEliminateHandler =
            if (scaleYAlignStartValue == 1F) null
            else ScaleEliminateHandler(
                recentView, scaleYAlignStartValue, 1F, runningTask.scaleY / scaleYAlignStartValue,
                { runningTask.scaleY },
                { runningTask.alignmentScaleY },
                { scale: Float -> runningTask.alignmentScaleY = scale }
            )
        // Each axis maps the fraction linearly from its start value to 1; for example, start 1.2
        // at fraction 0.5 gives 1.1. Writes go through the handler when one exists, otherwise
        // straight to the task. The vertical clip ratio goes from its initial value to 0.
        scaleAlignEliminateAnim.addUpdateListener { valueAnimator ->
            (valueAnimator.animatedValue as? Float)?.takeIf { !it.isNaN() }?.let { fraction ->
                if (scaleXEliminateHandler != null) {
                    scaleXEliminateHandler.updateScale(
                        Utilities.mapRange(fraction, scaleXAlignStartValue, 1F)
                    )
                } else {
                    runningTask.alignmentScaleX =
                        Utilities.mapRange(fraction, scaleXAlignStartValue, 1F)
                }
                if (scaleYEliminateHandler != null) {
                    scaleYEliminateHandler.updateScale(
                        Utilities.mapRange(fraction, scaleYAlignStartValue, 1F)
                    )
                } else {
                    runningTask.alignmentScaleY =
                        Utilities.mapRange(fraction, scaleYAlignStartValue, 1F)
                }
                runningThumbnail?.mVerticalClipRatioForBreakAnim =
                    Utilities.mapRange(fraction, verticalClipRatioForBreakAnimInitValue, 0F)
            }
        }
        // Removes any end runnable still pending from a previous set and clears its flag, so this
        // set can post it again.
        val mAlignEliminateAnimHandler = Executors.MAIN_EXECUTOR.handler
        mAlignEliminateAnimHandler.removeCallbacks(endAlignEliminateAnimRunnable)
        endAlignEliminateAnimRunnable.isAlreadyPosted = false
        scaleAlignEliminateAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            // Destroys the scale handlers and clears the clip ratio. Once all three children have
            // stopped, the end runnable is posted one time.
            override fun onAnimationEnd(animation: Animator) {
                LogUtils.i(
                    this@AppSwipeToRecentContinuationHelper.uniquelyIdentifies(),
                    "scaleAlignEliminateAnim onEnd"
                )
                scaleXEliminateHandler?.destroy()
                scaleYEliminateHandler?.destroy()
                runningThumbnail?.mVerticalClipRatioForBreakAnim = 0F
                if (!scaleAlignEliminateAnim.isRunning
                    && !secondaryTranslAlignEliminateAnim.isRunning
                    && !primaryTranslAlignEliminateAnim.isRunning
                    && !endAlignEliminateAnimRunnable.isAlreadyPosted
                ) {
                    // Posting defers ending the whole set to a later main-thread message.
                    // isAlreadyPosted stops the three child listeners from posting it twice.
                    mAlignEliminateAnimHandler.post(endAlignEliminateAnimRunnable)
                    endAlignEliminateAnimRunnable.isAlreadyPosted = true
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        scaleAlignEliminateAnim.duration = allAlignEliminateAnimDuration
        scaleAlignEliminateAnim.interpolator =
            com.android.launcher3.anim.Interpolators.DEACCEL
        // The secondary axis is Y for the portrait handler and X otherwise, and it goes from its
        // start value to 0.
        secondaryTranslAlignEliminateAnim.addUpdateListener { valueAnimator ->
            (valueAnimator.animatedValue as? Float)?.takeIf { !it.isNaN() }?.let { fraction ->
                if (recentView.mOrientationHandler is PortraitPagedViewHandler) {
                    runningTask.alignmentTranslationY = Utilities.mapRange(
                        fraction, translationYAlignStartValue, 0F
                    )
                } else {
                    runningTask.alignmentTranslationX = Utilities.mapRange(
                        fraction, translationXAlignStartValue, 0F
                    )
                }
            }
        }
        secondaryTranslAlignEliminateAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                LogUtils.i(
                    this@AppSwipeToRecentContinuationHelper.uniquelyIdentifies(),
                    "secondaryTranslAlignEliminateAnim onEnd"
                )
                if (!scaleAlignEliminateAnim.isRunning && !secondaryTranslAlignEliminateAnim.isRunning
                    && !primaryTranslAlignEliminateAnim.isRunning
                    && !endAlignEliminateAnimRunnable.isAlreadyPosted
                ) {
                    mAlignEliminateAnimHandler.post(endAlignEliminateAnimRunnable)
                    endAlignEliminateAnimRunnable.isAlreadyPosted = true
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        secondaryTranslAlignEliminateAnim.duration = allAlignEliminateAnimDuration
        secondaryTranslAlignEliminateAnim.interpolator =
            com.android.launcher3.anim.Interpolators.DEACCEL
        // The primary start value is compared after toInt(), so values with magnitude under 1 (for
        // example 0.7 → 0) count as zero and get a zero-length animator.
        if (if (recentView.mOrientationHandler is PortraitPagedViewHandler) {
                translationXAlignStartValue
            } else {
                translationYAlignStartValue
            }.toInt() == 0
        ) {
            primaryTranslAlignEliminateAnim.duration = 0L
        } else {
            /**
             * 由 RecentsView 的 computeScroll 回调驱动该动画
             */
            try {
                // When invoked, the callback ends the primary animator and returns true.
                val scrollAnimCallback = java.util.function.Function<Boolean, Boolean> {
                    primaryTranslAlignEliminateAnim.end()
                    true
                }
                // The handler is registered as the end, pause and update listener of the primary
                // animator. The linear interpolator and the 30-minute duration hand the progress
                // over to the handler's own logic.
                alignTranslEliminateHandler =
                    DynamicEliminateAlignTranslHandler(
                        if (recentView.mOrientationHandler is PortraitPagedViewHandler) {
                            translationXAlignStartValue
                        } else {
                            translationYAlignStartValue
                        }, allAlignEliminateAnimDuration, runningTask, recentView, scrollAnimCallback
                    )
                primaryTranslAlignEliminateAnim.interpolator = LinearInterpolator()
                primaryTranslAlignEliminateAnim.duration =
                    PRIMARY_TRANSL_ALIGN_ELIMINATE_ANIM_MAX_DURATION
                primaryTranslAlignEliminateAnim.addListener(alignTranslEliminateHandler)
                primaryTranslAlignEliminateAnim.addPauseListener(alignTranslEliminateHandler)
                primaryTranslAlignEliminateAnim.addUpdateListener(alignTranslEliminateHandler)
            } catch (e: Throwable) {
                // Any failure while building the handler falls back to a zero-length animator, so
                // the primary axis finishes at once.
                primaryTranslAlignEliminateAnim.duration = 0L
            }
        }
        primaryTranslAlignEliminateAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            // Same shared end bookkeeping as the other two children: the end runnable is posted
            // once all three have stopped.
            override fun onAnimationEnd(animation: Animator) {
                LogUtils.i(
                    this@AppSwipeToRecentContinuationHelper.uniquelyIdentifies(),
                    "primaryTranslAlignEliminateAnim onEnd"
                )
                if (!scaleAlignEliminateAnim.isRunning && !secondaryTranslAlignEliminateAnim.isRunning
                    && !primaryTranslAlignEliminateAnim.isRunning
                    && !endAlignEliminateAnimRunnable.isAlreadyPosted
                ) {
                    mAlignEliminateAnimHandler.post(endAlignEliminateAnimRunnable)
                    endAlignEliminateAnimRunnable.isAlreadyPosted = true
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        // A new set is built on each call, and its three children play together.
        alignEliminateAnim = AnimatorSet()
        alignEliminateAnim!!.playTogether(
            scaleAlignEliminateAnim, secondaryTranslAlignEliminateAnim,
            primaryTranslAlignEliminateAnim
        )
        alignEliminateAnim?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // On a normal end the alignment is reset to identity. After cancel() the values are
            // left where they stopped. In both cases the flag, the set and the handler are
            // cleared.
            override fun onAnimationEnd(animation: Animator) {
                LogUtils.i(
                    this@AppSwipeToRecentContinuationHelper.uniquelyIdentifies(),
                    "alignEliminateAnim onEnd"
                )
                if (!alignEliminateAnimCanceled) {
                    runningTask.apply {
                        alignmentScaleX = 1F
                        alignmentScaleY = 1F
                        alignmentTranslationX = 0F
                        alignmentTranslationY = 0F
                    }
                }
                alignEliminateAnimCanceled = false
                alignEliminateAnim = null
                alignTranslEliminateHandler = null
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        // Each update of the scroll timer applies the running window's transform with this matrix
        // consumer attached.
        val matrixConsumer = TaskViewUtils.getMatrixConsumer(
            runningTask, remoteHandle, true
        )
        continuationScrollAnim?.addUpdateListener {
            remoteHandle?.apply {
                val simulator = taskViewSimulator
                // Skips the update when there is no simulator or the surface is already marked
                // hidden.
                if (null == simulator || simulator.needHideSurface) return@apply
                // The consumer is installed only for this one apply() and removed right after it.
                simulator.setOnBuildTargetParamsStartListener(matrixConsumer)
                // 纠偏动画存在 clip 时，持续调整窗口裁切区域
                if (verticalClipRatioForBreakAnimInitValue != 0F) {
                    simulator.needAdjustWindowClipRect = true
                    calculateAdjustedWindowClipRect(
                        runningThumbnail?.mVerticalClipRatioForBreakAnim ?: 0f, simulator.realWindowRect
                    )?.let { simulator.adjustedWindowClipRect?.set(it) }
                }

                simulator.apply(transformParams)
                simulator.setOnBuildTargetParamsStartListener(null)
                simulator.needAdjustWindowClipRect = false
                // After the window is placed, the running task view is hidden.
                recentView.setRunningTaskHidden(true)
            }
        }
        alignEliminateAnim?.start()
    }

    /**
     * A single shared runnable, so removeCallbacks and the flag always refer to the same instance.
     * run() ends the set only if it is still running.
     */
    private val endAlignEliminateAnimRunnable = object : Runnable {
        var isAlreadyPosted = false

        override fun run() {
            LogUtils.i(
                "endAlignEliminateAnimRunnable",
                "run alignEliminateAnimIsRunning:${alignEliminateAnim?.isRunning}"
            )
            alignEliminateAnim?.apply {
                if (!isRunning) return@apply
                end()
            }
        }
    }

    /**
     * Builds the translation animator but does not start it; start() does that. Each frame maps
     * every recorded translation difference to 0 (for example 40 at fraction 0.25 → 30), skipping
     * the blocked index.
     */
    private fun createExorbitanceTransAnim(recentView: RecentsView<*, *>, duration: Long) {
        exorbitanceTransEliminateAnim = ValueAnimator.ofFloat(0F, 1F)
        exorbitanceTransEliminateAnim?.apply {
            this.duration = duration
            interpolator = Interpolators.DEACCEL
            addUpdateListener {
                (it.animatedValue as? Float)?.takeIf { !it.isNaN() }?.let { fraction ->
                    scaleAndTranslationArray.forEach { taskIndex, scaleAndTranslation ->
                        if (taskIndex == needBlockETransUpdateTaskViewIndex) return@forEach
                        val task = recentView.getTaskViewAt(taskIndex) as? OplusTaskViewImpl ?: return@forEach
                        if (recentView.mOrientationHandler is PortraitPagedViewHandler) {
                            task.exorbitanceTranslationX =
                                Utilities.mapRange(fraction, scaleAndTranslation.translation, 0F)
                        } else {
                            task.exorbitanceTranslationY =
                                Utilities.mapRange(fraction, scaleAndTranslation.translation, 0F)
                        }
                    }
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    LogUtils.i(
                        this@AppSwipeToRecentContinuationHelper.uniquelyIdentifies(),
                        "exorbitanceTransEliminateAnim onEnd"
                    )
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
    }

    /**
     * Each frame maps every recorded scale ratio toward 1 (for example 1.25 at fraction 0.5 →
     * 1.125), skipping the blocked index. Like the translation animator, it is started by start().
     */
    private fun createExorbitanceScaleAnim(recentView: RecentsView<*, *>, duration: Long) {
        exorbitanceScaleEliminateAnim = ValueAnimator.ofFloat(0F, 1F)
        exorbitanceScaleEliminateAnim?.apply {
            this.duration = duration
            interpolator = Interpolators.DEACCEL
            addUpdateListener {
                (it.animatedValue as? Float)?.takeIf { !it.isNaN() }?.let { fraction ->
                    scaleAndTranslationArray.forEach { taskIndex, scaleAndTranslation ->
                        if (taskIndex == needBlockEScaleUpdateTaskViewIndex) return@forEach
                        val task = recentView.getTaskViewAt(taskIndex) as? OplusTaskViewImpl ?: return@forEach
                        task.exorbitanceScaleX =
                            Utilities.mapRange(fraction, scaleAndTranslation.scale, 1F)
                        task.exorbitanceScaleY =
                            Utilities.mapRange(fraction, scaleAndTranslation.scale, 1F)
                    }
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    LogUtils.i(
                        this@AppSwipeToRecentContinuationHelper.uniquelyIdentifies(),
                        "exorbitanceScaleEliminateAnim onEnd"
                    )
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
    }

    /**
     * Mutable because init() overwrites entries in place, turning absolute values into ratios and
     * differences.
     */
    data class ScaleAndTranslation(var scale: Float, var translation: Float)

    /**
     * Acts only while the scroll timer runs: it stops the scroller, cancels the timer, forces the
     * running task header visible if it is not fully opaque, and re-enables free scroll.
     */
    fun finishContinuationScroll(recentView: RecentsView<*, *>) {
        continuationScrollAnim?.takeIf { it.isRunning }?.let {
            LogUtils.i(uniquelyIdentifies(), "finishContinuationScroll")
            recentView.abortScrollerAnimation(false)
            continuationScrollAnim?.cancel()
            val runningTaskView = recentView.runningTaskView
            if ((runningTaskView as? OplusTaskViewImpl)?.headerView?.alpha != 1f) {
                (runningTaskView as? OplusTaskViewImpl)?.makeTaskHeaderForceShown()
            }
            recentView.setEnableFreeScroll(true)
        }
    }

    /**
     * Uses RecentsView's running task view as the task to align.
     */
    fun alignRunningTaskView(recentView: RecentsView<*, *>?, runningWindowRect: RectF?) {
        alignRunningTaskView(recentView, runningWindowRect, recentView?.runningTaskView)
    }

    fun alignRunningTaskView(
        recentView: RecentsView<*, *>?,
        runningWindowRect: RectF?,
        runningTask: TaskView?
    ) {
        if (null == recentView) {
            LogUtils.i(
                uniquelyIdentifies(),
                "alignRunningTaskView fail, recentView is null"
            )
            return
        }
        val tempWindowRect = runningWindowRect ?: run {
            LogUtils.i(
                uniquelyIdentifies(),
                "alignRunningTaskView fail, runningWindowRect is null"
            )
            return
        }
        val taskView = runningTask ?: run {
            LogUtils.i(
                uniquelyIdentifies(),
                "alignRunningTaskView fail, runningTask is null"
            )
            return
        }
        val thumbnailView = taskView.thumbnail ?: run {
            LogUtils.i(
                uniquelyIdentifies(),
                "alignRunningTaskView fail, runningThumbnail is null"
            )
            return
        }
        // Alignment is reset first, so the measured thumbnail area is the unaligned one.
        taskView.alignmentScaleX = 1F
        taskView.alignmentScaleY = 1F
        taskView.alignmentTranslationX = 0F
        taskView.alignmentTranslationY = 0F

        val runningTaskRect = RectF()
        thumbnailView.getAreaOnScreen(runningTaskRect)
        // Scale is the window's shorter side over the thumbnail's shorter side; for example,
        // 1080×2400 over 540×1200 gives 2. An empty thumbnail gives NaN or Infinity, and then the
        // scale stays 1.
        val runningTaskScale = Math.min(
            tempWindowRect.width(),
            tempWindowRect.height()
        ) / Math.min(runningTaskRect.width(), runningTaskRect.height())
        if (!runningTaskScale.isNaN() && !runningTaskScale.isInfinite()) {
            taskView.alignmentScaleX = runningTaskScale
            taskView.alignmentScaleY = runningTaskScale
        }
        val runningThumbnailRectAfterScale = RectF()
        // The thumbnail is measured again after scaling, so the translation is computed from the
        // scaled position.
        thumbnailView.getAreaOnScreen(runningThumbnailRectAfterScale)
        LogUtils.d(
            uniquelyIdentifies(),
            "alignRunningTaskView, check rotation: ${recentView.mOrientationState?.displayRotation}, " +
                    "${recentView.mOrientationState?.touchRotation}"
        )

        // 横屏显示、竖屏触摸时，窗口坐标需要对调
        val screenLeftMoveToCenterDiff: Float
        val screenTopMoveToCenterDiff: Float
        // At display 90° the window's bottom and left are used; at 270° its top and left. Any
        // other combination uses left and top.
        if (recentView.mOrientationState?.displayRotation == Surface.ROTATION_90
            && recentView.mOrientationState?.touchRotation == Surface.ROTATION_0
        ) {
            screenLeftMoveToCenterDiff = tempWindowRect.bottom
            screenTopMoveToCenterDiff = tempWindowRect.left
        } else if (recentView.mOrientationState?.displayRotation == Surface.ROTATION_270
            && recentView.mOrientationState?.touchRotation == Surface.ROTATION_0
        ) {
            screenLeftMoveToCenterDiff = tempWindowRect.top
            screenTopMoveToCenterDiff = tempWindowRect.left
        } else {
            screenLeftMoveToCenterDiff = tempWindowRect.left
            screenTopMoveToCenterDiff = tempWindowRect.top
        }
        // Screen-space offsets are divided by RecentsView's scale. For example, window left 0 with
        // scaled thumbnail left 100 under scaleX 0.5 gives -200.
        taskView.alignmentTranslationX =
            (screenLeftMoveToCenterDiff - runningThumbnailRectAfterScale.left) / recentView.scaleX
        taskView.alignmentTranslationY =
            (screenTopMoveToCenterDiff - runningThumbnailRectAfterScale.top) / recentView.scaleY
        if (LogUtils.isLoggableDebug()) {
            val runningThumbnailRectAfterTranslation = RectF()
            thumbnailView.getAreaOnScreen(runningThumbnailRectAfterTranslation)
            LogUtils.d(uniquelyIdentifies(), "alignRunningTaskView; " +
                    "runningWindowRect:$tempWindowRect; runningTaskRect:$runningTaskRect; " +
                    "runningThumbnailRectAfterScale:$runningThumbnailRectAfterScale; " +
                    "runningThumbnailRectAfterTranslation:$runningThumbnailRectAfterTranslation"
            )
        }
    }

    /**
     * Requires bind() and init() first. The exorbitance translation animator starts from a message
     * posted at the front of the main queue, not within this call.
     */
    fun start() {
        LogUtils.i(uniquelyIdentifies(), "start")
        continuationScrollAnim?.start()
        continuationScaleAnim?.start()
        continuationFullScreenAnim?.start()
        continuationTransYAnim?.start()
        continuationScrimBackgroundAnim?.start()
        exorbitanceScaleEliminateAnim?.start()
        Executors.MAIN_EXECUTOR.handler.postAtFrontOfQueue {
            exorbitanceTransEliminateAnim?.start()
        }
    }

    fun isAlignEliminateAnimRunning(): Boolean {
        return alignEliminateAnim?.isRunning ?: false
    }

    /**
     * Jumps every animator to its end state, except the scroll timer, which is cancelled. Ending
     * alignEliminateAnim runs its listener, which resets alignment unless a cancel flag is
     * pending.
     */
    fun end() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(uniquelyIdentifies(), "end, ${Debug.getCallers(3)}")
        }
        continuationScrollAnim?.cancel()
        continuationScaleAnim?.end()
        continuationFullScreenAnim?.end()
        continuationTransYAnim?.end()
        continuationScrimBackgroundAnim?.end()
        exorbitanceScaleEliminateAnim?.end()
        exorbitanceTransEliminateAnim?.end()
        alignEliminateAnim?.let { it.end() }
        if (isAppSwipeToRecentContinuationRunning) {
            TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.CONTINUE_APP_TO_RECENTS)
        }
        isAppSwipeToRecentContinuationRunning = false
    }

    /**
     * Stops the scroller only when the scroll timer was running. The canceled flag is set before
     * cancelling the set so its end listener keeps the current alignment.
     */
    fun cancel(recentView: RecentsView<*, *>) {
        LogUtils.i(uniquelyIdentifies(), "cancel")
        continuationScrollAnim?.takeIf { it.isRunning }?.let {
            it.cancel()
            recentView.abortScrollerAnimation(false)
        }
        continuationScaleAnim?.cancel()
        continuationFullScreenAnim?.cancel()
        continuationTransYAnim?.cancel()
        continuationScrimBackgroundAnim?.cancel()
        exorbitanceScaleEliminateAnim?.cancel()
        exorbitanceTransEliminateAnim?.cancel()
        alignEliminateAnimCanceled = true
        alignEliminateAnim?.let { it.cancel() }
        if (isAppSwipeToRecentContinuationRunning) {
            TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.CONTINUE_APP_TO_RECENTS)
        }
        isAppSwipeToRecentContinuationRunning = false
    }

    /**
     * Cancels only the scroll timer; the other animators keep running.
     */
    fun cancelOfTaskLaunch() {
        LogUtils.i(uniquelyIdentifies(), "cancelOfTaskLaunch")
        listOf<ValueAnimator?>(continuationScrollAnim).forEach {
            it?.cancel()
        }
    }

    /**
     * Cancels the scroll timer and the four continuation animators. The exorbitance and align
     * animators are left untouched.
     */
    fun cancelOfTaskLaunchOP() {
        LogUtils.i(uniquelyIdentifies(), "cancelOfTaskLaunchOP")
        listOf<ValueAnimator?>(
            continuationScrollAnim, continuationScaleAnim, continuationFullScreenAnim,
            continuationTransYAnim, continuationScrimBackgroundAnim
        ).forEach {
            it?.cancel()
        }
    }

    /**
     * Returns null when there is no rect, the rect is empty or the ratio is 0. Otherwise it keeps
     * left, top and right and sets bottom to top + (1 + ratio) × height; for example, top 0,
     * height 2400 and ratio -0.1 give bottom 2160.
     */
    fun calculateAdjustedWindowClipRect(verticalClipRatioForBreakAnim: Float, realWindowRect: Rect?): Rect? {
        val screenRect = realWindowRect ?: return null
        if (screenRect.isEmpty || verticalClipRatioForBreakAnim == 0f) return null
        return Rect(
            screenRect.left, screenRect.top,
            screenRect.right,
            screenRect.top + ((1 + verticalClipRatioForBreakAnim) * screenRect.height()).toInt()
        )
    }

    /**
     * Re-times the TOUCH_DEFAULT_SECOND_TASK_INTERPOLATOR curve so it resumes from the point a
     * scroll had reached and is rescaled to run from 0 to 1.
     */
    class ExorbitanceTransInterpolator(
        private val scrollDuration: Int,
        private val scrollStartTime: Long,
        private val mostRecentScrollTim: Long
    ) : TimeInterpolator {
        /**
         * The curve's value at the fraction of the scroll that had elapsed. For example, a 100 ms
         * elapsed scroll of 400 ms gives the curve at 0.25. Output is normalised so this value
         * maps to 0.
         */
        private val startProgress = com.android.launcher3.anim.Interpolators.TOUCH_DEFAULT_SECOND_TASK_INTERPOLATOR
            .getInterpolation((mostRecentScrollTim - scrollStartTime).toFloat() / scrollDuration)
        private val endProgress = 1F
        private var exorbitanceStartTime = mostRecentScrollTim
        private var newStartTime = scrollStartTime

        /**
         * Moves the start to now and shifts newStartTime back by the same elapsed amount, so the
         * remaining part of the scroll lines up with the current time.
         */
        fun confirmStart() {
            exorbitanceStartTime = AnimationUtils.currentAnimationTimeMillis().also {
                newStartTime = it - (mostRecentScrollTim - scrollStartTime)
            }
        }

        /**
         * Input is mapped to a time between exorbitanceStartTime and newStartTime +
         * scrollDuration. With a scroll from 1000 to 1100 of 400 ms, input 0 → 1100 →
         * startProgress → 0, and input 1 → 1400 → 1 → 1. Times at or before newStartTime, or past
         * the scroll's end, use 1.
         */
        override fun getInterpolation(input: Float): Float {
            val adjustedInput = Utilities.mapRange(
                input, exorbitanceStartTime.toFloat(), newStartTime + scrollDuration.toFloat())
            val originInput = when {
                adjustedInput > newStartTime -> {
                    if (adjustedInput - newStartTime < scrollDuration) {
                        com.android.launcher3.anim.Interpolators.TOUCH_DEFAULT_SECOND_TASK_INTERPOLATOR
                            .getInterpolation((adjustedInput - newStartTime) / scrollDuration)
                    } else 1F
                }
                else -> {
                    1F
                }
            }
            return (originInput - startProgress) / (endProgress - startProgress)
        }
    }
}
