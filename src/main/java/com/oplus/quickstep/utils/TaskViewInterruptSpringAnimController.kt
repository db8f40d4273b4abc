/*
 * Drives the spring animations of the recents view while a swipe-up gesture is interrupted: the
 * recents scale and translation Y, the offset of adjacent pages, the alignment of the running task
 * card, and per-card tile-to-stack and stack-to-tile transitions. For each card transition, the
 * start and target offset, scale, alpha, dim alpha and title alpha are first recorded per
 * taskViewId. A list spring then moves the layout offset, and an update listener interpolates the
 * other values from the fraction of offset covered. Target providers decide per index whether a
 * card springs or snaps to its final state. Handler callbacks retarget or cancel the springs, and
 * window end rects are derived by Matrix scaling and translation.
 */
package com.oplus.quickstep.utils

import android.graphics.Matrix
import android.graphics.RectF
import android.os.Debug
import android.util.FloatProperty
import androidx.core.view.children
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.RemoteTargetGluer
import com.android.quickstep.interrupt.manager.SlideUpInterruptManager
import com.android.quickstep.touch.TaskWindowSpringScrollController
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.anim.recents.ProgressSpringAnimator
import com.oplus.quickstep.anim.recents.RecentInterruptAnimConfig
import com.oplus.quickstep.anim.recents.RecentTaskListSpringAnim
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import kotlin.math.abs

/**
 * Holds one set of animators per recents view and keeps all spring state in its fields. Each
 * gesture reuses the same scale, translation, adjacent-offset and list spring instances. The
 * alignment animator is the exception: it is replaced when a different task view must be aligned
 * while it runs.
 */
class TaskViewInterruptSpringAnimController(val recentView: OplusRecentsViewImpl<*, *>) {

    companion object {
        private const val TAG = "TaskViewInterruptSpringAnimController"
        /**
         * Layout z given to the running task view while the alignment spring runs outside stack
         * layout; the spring's end listener sets it back to 0.
         */
        private const val ALIGNMENT_TRANSLATION_Z = 100f
    }

    /**
     * Current recents scale expressed as spring progress: a scaleX equal to maxScaleForFullScreen
     * gives 0 and a scaleX of 1 gives 1, the inverse of the mapping in
     * initializeRecentsViewScaleAnimator. Example: with a max scale of 1.5, a scaleX of 1.25 gives
     * 0.25 / 0.5 = 0.5.
     */
    private val recentsViewScaleAnimatorProgress: Float
        get() = Utilities.getProgress(
            recentView.scaleX, recentView.maxScaleForFullScreen, 1f
        )

    /**
     * Max scale captured when the scale spring is configured, so every frame of one spring maps
     * progress against the same value. If no spring has been configured yet, it is filled on the
     * first frame the scale callback runs.
     */
    private var cachedMaxScaleForFullScreen: Float? = null

    /**
     * Value the list springs animate: the task view's layout offset on the orientation handler's
     * primary axis, which this class treats as X in portrait. A null view reads as 0 and ignores
     * writes.
     */
    val taskViewLayoutOffsetProperty =
        object : FloatProperty<TaskView>("task_view_layout_offset_property") {
            override fun get(view: TaskView?): Float {
                return recentView.mOrientationHandler.getPrimaryValue(
                    view?.layoutOffsetX ?: 0f, view?.layoutOffsetY ?: 0f
                )
            }

            override fun setValue(view: TaskView?, value: Float) {
                view?.let {
                    recentView.mOrientationHandler.setPrimary(
                        it, PagedOrientationHandler.SET_TASK_LAYOUT_OFFSET, value
                    )
                }
            }
        }

    /**
     * Reads and writes nonGridScale; a null view reads as 1, the tile scale that stack-to-tile
     * targets.
     */
    val taskViewScaleProperty: FloatProperty<TaskView> =
        object : FloatProperty<TaskView>("task_view_scale_property") {
            override fun get(view: TaskView?): Float {
                return view?.nonGridScale ?: 1f
            }

            override fun setValue(view: TaskView?, value: Float) {
                view?.nonGridScale = value
            }
        }

    val taskViewAlphaProperty = object : FloatProperty<TaskView>("task_view_alpha_property") {
        override fun get(view: TaskView?): Float {
            return view?.stableAlpha ?: 1f
        }

        override fun setValue(view: TaskView?, value: Float) {
            // Writes are dropped for the running and the launching task view, so list transitions
            // never change those two cards' alpha through this property. Writes of an unchanged
            // value are also dropped, so setStableAlpha is only called on a real change.
            if (view != null && recentView.runningTaskViewId == view.taskViewId) return
            if (view != null && recentView.getLaunchingTaskViewId() == view.taskViewId) return
            if (view?.stableAlpha == value) return
            view?.setStableAlpha(value)
        }
    }

    /**
     * Thumbnail dim alpha; a missing view or thumbnail reads as 0, the undimmed tile value used as
     * the stack-to-tile target.
     */
    val taskViewDimAlphaProperty: FloatProperty<TaskView> =
        object : FloatProperty<TaskView>("task_view_dim_alpha_property") {
            override fun get(view: TaskView?): Float {
                return view?.thumbnail?.dimAlpha ?: 0f
            }

            override fun setValue(view: TaskView?, value: Float) {
                view?.thumbnail?.dimAlpha = value
            }
        }

    /**
     * Header alpha; reads 0 when there is no view or no header.
     */
    val taskViewTitleAlphaProperty: FloatProperty<TaskView> =
        object : FloatProperty<TaskView>("task_view_title_alpha_property") {
            override fun get(view: TaskView?): Float {
                return view?.mHeader?.alpha ?: 0f
            }

            override fun setValue(view: TaskView?, value: Float) {
                view?.mHeader?.alpha = value
            }
        }

    /**
     * Explicit accessor for callers. The property getter below is renamed with JvmName so that the
     * two do not clash on the JVM.
     */
    internal fun getAdjacentPageOffsetAnimator(): ProgressSpringAnimator = adjacentPageOffsetAnimator

    @get:JvmName("adjacentPageOffsetAnimatorProp")
    val adjacentPageOffsetAnimator = ProgressSpringAnimator()

    /**
     * Progress 0..1 for the recents view scale; the callback set in
     * initializeRecentsViewScaleAnimator turns it into a scale.
     */
    val recentsViewScaleAnimator = ProgressSpringAnimator()

    /**
     * Progress for the recents translation Y; transYProperty turns it into a tracking value on
     * every frame.
     */
    val recentsViewTransYAnimator = ProgressSpringAnimator()

    /**
     * Drives running-card alignment from progress 0 to 1. It is a var because
     * alignRunningTaskViewWithAnimation swaps in a new instance when another card must be aligned
     * while this one runs.
     */
    var runningTaskViewAlignAnimator = ProgressSpringAnimator()

    /**
     * taskViewId of the card being aligned, -1 before any alignment; a repeated request for the
     * same id is skipped while the animator runs.
     */
    var alignTaskViewId: Int = -1

    /**
     * Assigned once in init and never cleared in this class; nullable only in type.
     */
    var stackToTileSpringAnim: RecentTaskListSpringAnim? = null

    var tileToStackSpringAnim: RecentTaskListSpringAnim? = null

    /**
     * Start and target values per taskViewId for the tile-to-stack transition.
     * getInitializedTileToStackSpringAnim rebuilds the map and the spring's update listener reads
     * it on every frame. A card without an entry only has its layout offset animated.
     */
    private val tileToStackAnimValues = mutableMapOf<Int, TaskViewAnimValues>()

    /**
     * Same per-card snapshot for stack-to-tile, rebuilt by getInitializedStackToTileSpringAnim.
     */
    private val stackToTileAnimValues = mutableMapOf<Int, TaskViewAnimValues>()

    /**
     * One card's snapshot. Each start/target pair is interpolated linearly by the update
     * listeners, using the fraction of the offset range already covered.
     */
    data class TaskViewAnimValues(
        val offsetStart: Float,
        val offsetTarget: Float,
        val scaleStart: Float,
        val scaleTarget: Float,
        val alphaStart: Float,
        val alphaTarget: Float,
        val dimAlphaStart: Float,
        val dimAlphaTarget: Float,
        val titleAlphaStart: Float,
        val titleAlphaTarget: Float
    )

    /**
     * Offset target for stack-to-tile; outside stack layout no card animates. A card springs only
     * when mInterruptAnimNextPage is set and the card is not that page, or when the gesture was
     * intercepted by quick switch in button navigation. Otherwise the card's offset is written
     * straight to its final value and null is returned, which keeps it out of
     * stackToTileAnimValues. Example: with next page 2 and no intercept, index 2 snaps and index 1
     * springs.
     */
    private val normalStackToTileTargetPositionProvider: RecentTaskListSpringAnim.TargetPositionProvider =
        object : RecentTaskListSpringAnim.TargetPositionProvider {
            override fun getTarget(taskView: TaskView, index: Int): Float? {
                if (!CommonSettingsValueProxy.isStackLayout()) return null
                val condition1 = recentView.mInterruptAnimNextPage != -1
                val shouldAnimateLayoutOffset = condition1 &&
                        (index != recentView.mInterruptAnimNextPage ||
                                recentView.oplusSwipeUpHandler?.isInterceptByQuickSwitchInButtonNavMode == true)
                if (shouldAnimateLayoutOffset) {
                    return getStackToTileLayoutFinalTranslation(taskView, index)
                }
                taskViewLayoutOffsetProperty.set(
                    taskView,
                    getStackToTileLayoutFinalTranslation(taskView, index)
                )
                return null
            }
        }

    /**
     * Offset target for tile-to-stack. The only card that snaps is the one at the running task
     * view's index, and only when that index equals mInterruptAnimNextPage; all others spring. If
     * the handler, record or running view is missing, targetPage is null, differs from any next
     * page, and every card springs. Example: running index 0 with next page 0 snaps card 0; with
     * next page 1 every card springs.
     */
    private val normalTileToStackTargetPositionProvider: RecentTaskListSpringAnim.TargetPositionProvider =
        object : RecentTaskListSpringAnim.TargetPositionProvider {
            override fun getTarget(taskView: TaskView, index: Int): Float? {
                if (!CommonSettingsValueProxy.isStackLayout()) return null
                val handler = recentView.oplusSwipeUpHandler
                val targetPage = handler?.toRecentsAnimRecord?.runningTaskView?.taskViewIndex
                val nextPage = recentView.mInterruptAnimNextPage
                val condition1 = targetPage != nextPage
                val condition2 = index != targetPage
                val shouldAnimateLayoutOffset = condition1 || condition2
                if (shouldAnimateLayoutOffset) {
                    return getTileToStackLayoutFinalTranslation(taskView, index)
                }
                taskViewLayoutOffsetProperty.set(
                    taskView,
                    getTileToStackLayoutFinalTranslation(taskView, index)
                )
                return null
            }
        }

    /**
     * Scale target for tile-to-stack. When the transition is not heading to stack layout, it
     * returns the tile scale 1. A non-Oplus view gives null, which callers read as keep the
     * current scale. Without page layout offsets, the scale comes from the view's stack layout
     * translation. Otherwise it comes from the translation the card will have once scrolled to
     * mInterruptAnimNextPage, with direction -1 in left-to-right and 1 in right-to-left layouts.
     */
    val taskViewScaleTargetPositionProvider: RecentTaskListSpringAnim.TargetPositionProvider =
        object : RecentTaskListSpringAnim.TargetPositionProvider {
            override fun getTarget(taskView: TaskView, index: Int): Float? {
                if (!TaskStackLayoutAlgorithm.getIsTransToStackLayout()) return 1f
                if (taskView !is OplusTaskViewImpl) return null
                val orientationHandler = recentView.mOrientationHandler
                val offsets = recentView.mPageLayoutOffsets ?: return taskView.getTaskViewScaleInDynamic({ taskView.stackLayoutTranslationX }, { taskView.stackLayoutTranslationY })
                val direction = if (recentView.mIsRtl) 1 else -1
                val validTranslationInAnim = taskView.getValidTranslationInAnim(
                    recentView, orientationHandler, direction, index, offsets,
                    recentView.getScrollForPage(recentView.mInterruptAnimNextPage).toFloat()
                )
                return taskView.getTaskViewScaleInDynamic(validTranslationInAnim, validTranslationInAnim)
            }
        }

    /**
     * Same decision path as the scale provider, yielding the stack alpha; outside the stack
     * transition the target is fully opaque.
     */
    val taskViewAlphaTargetPositionProvider: RecentTaskListSpringAnim.TargetPositionProvider =
        object : RecentTaskListSpringAnim.TargetPositionProvider {
            override fun getTarget(taskView: TaskView, index: Int): Float? {
                if (!TaskStackLayoutAlgorithm.getIsTransToStackLayout()) return 1f
                if (taskView !is OplusTaskViewImpl) return null
                val orientationHandler = recentView.mOrientationHandler
                val offsets =
                    recentView.mPageLayoutOffsets ?: return taskView.getTaskViewAlphaInDynamic({ taskView.stackLayoutTranslationX }, { taskView.stackLayoutTranslationY })
                val direction = if (recentView.mIsRtl) 1 else -1
                val validTranslationInAnim = taskView.getValidTranslationInAnim(
                    recentView, orientationHandler, direction, index, offsets,
                    recentView.getScrollForPage(recentView.mInterruptAnimNextPage).toFloat()
                )
                return taskView.getTaskViewAlphaInDynamic(validTranslationInAnim, validTranslationInAnim)
            }
        }

    /**
     * Dim alpha counterpart of the same path; outside the stack transition the target is 0, no
     * dimming.
     */
    val taskViewDimAlphaTargetPositionProvider: RecentTaskListSpringAnim.TargetPositionProvider =
        object : RecentTaskListSpringAnim.TargetPositionProvider {
            override fun getTarget(taskView: TaskView, index: Int): Float? {
                if (!TaskStackLayoutAlgorithm.getIsTransToStackLayout()) return 0f
                if (taskView !is OplusTaskViewImpl) return null
                val orientationHandler = recentView.mOrientationHandler
                val offsets = recentView.mPageLayoutOffsets
                    ?: return taskView.getTaskViewDimAlphaInDynamic({ taskView.stackLayoutTranslationX }, { taskView.stackLayoutTranslationY })
                val direction = if (recentView.mIsRtl) 1 else -1
                val base = recentView.getScrollForPage(recentView.mInterruptAnimNextPage).toFloat()
                val validTranslationInAnim = taskView.getValidTranslationInAnim(
                    recentView, orientationHandler, direction, index, offsets, base
                )
                return taskView.getTaskViewDimAlphaInDynamic(validTranslationInAnim, validTranslationInAnim)
            }
        }

    /**
     * Title alpha counterpart of the same path, with the same 0 default outside the stack
     * transition.
     */
    val taskViewTitleAlphaTargetPositionProvider: RecentTaskListSpringAnim.TargetPositionProvider =
        object : RecentTaskListSpringAnim.TargetPositionProvider {
            override fun getTarget(taskView: TaskView, index: Int): Float? {
                if (!TaskStackLayoutAlgorithm.getIsTransToStackLayout()) return 0f
                if (taskView !is OplusTaskViewImpl) return null
                val orientationHandler = recentView.mOrientationHandler
                val offsets = recentView.mPageLayoutOffsets
                    ?: return taskView.getTaskViewTitleAlphaInDynamic({ taskView.stackLayoutTranslationX }, { taskView.stackLayoutTranslationY })
                val direction = if (recentView.mIsRtl) 1 else -1
                val base = recentView.getScrollForPage(recentView.mInterruptAnimNextPage).toFloat()
                val validTranslationInAnim = taskView.getValidTranslationInAnim(
                    recentView, orientationHandler, direction, index, offsets, base
                )
                return taskView.getTaskViewTitleAlphaInDynamic(validTranslationInAnim, validTranslationInAnim)
            }
        }

    /**
     * Captures the current alignment scale and translation once. Spring progress 0..1 is then
     * mapped from those values to scale 1 and translation 0 with mapRange; for alignmentScaleX
     * 0.8, progress 0.5 gives 0.9. Outside stack layout the card is lifted to
     * ALIGNMENT_TRANSLATION_Z for the run and dropped back to 0 by the end listener. Callers start
     * the returned spring themselves.
     */
    private fun createAlignmentSpringAnimation(
        config: RecentInterruptAnimConfig.SpringConfig = RecentInterruptAnimConfig.SpringConfig.DEFAULT,
        runningTask: TaskView
    ): SpringAnimation {
        val alignmentScaleX = runningTask.alignmentScaleX
        val alignmentScaleY = runningTask.alignmentScaleY
        val alignmentTranslationX = runningTask.alignmentTranslationX
        val alignmentTranslationY = runningTask.alignmentTranslationY
        runningTaskViewAlignAnimator.apply {
            initialize(config, 0f) { progress ->
                runningTask.alignmentScaleX = Utilities.mapRange(progress, alignmentScaleX, 1f)
                runningTask.alignmentScaleY = Utilities.mapRange(progress, alignmentScaleY, 1f)
                runningTask.alignmentTranslationX = Utilities.mapRange(progress, alignmentTranslationX, 0f)
                runningTask.alignmentTranslationY = Utilities.mapRange(progress, alignmentTranslationY, 0f)
            }
            setValues(0f, 1f)
            if (!CommonSettingsValueProxy.isStackLayout()) {
                runningTask.setLayoutOffsetZ(ALIGNMENT_TRANSLATION_Z)
            }
        }.springAnimation.addEndListener { _, _, _, _ ->
            if (!CommonSettingsValueProxy.isStackLayout()) {
                runningTask.setLayoutOffsetZ(0f)
            }
        }
        return runningTaskViewAlignAnimator.springAnimation
    }

    /**
     * Each card's spring config is chosen by the scene from that card's target position and from
     * mInterruptAnimNextPage as it stands when the provider is called.
     */
    private fun createSpringConfigProvider(scene: RecentInterruptAnimConfig.AnimationScene): RecentTaskListSpringAnim.SpringConfigProvider =
        RecentTaskListSpringAnim.SpringConfigProvider { _, targetPosition ->
            scene.getCardSpringConfig(targetPosition, recentView.mInterruptAnimNextPage)
        }

    /**
     * Runs after every property initializer written above it, so the target providers passed to
     * the list springs are already set. Moving this block above them would hand null providers to
     * the constructors.
     */
    init {
        initializeAdjacentPageOffsetAnimator()
        initializeRecentsViewScaleAnimator()
        initializeRecentsViewTransYAnimator()
        initializeTileToStackSpringAnim()
        initializeStackToTileSpringAnim()
    }

    /**
     * Copy of the simulator's full-screen-to-recents end rect. Returns null when there is no
     * simulator or the rect is empty, so callers can bail out early.
     */
    private fun getWindowSpringEndTargetOrigin(
        remoteHandle: RemoteTargetGluer.RemoteTargetHandle
    ): RectF? {
        val endRect = remoteHandle.taskViewSimulator?.endRectForFullScreenAppToRecents ?: return null
        if (endRect.isEmpty) return null
        return RectF(endRect)
    }

    /**
     * Writes a new offset to the recents view and recomputes page offsets only when the value
     * changed or a refresh was forced. It then clears the force flag, so a later identical value
     * is skipped again.
     */
    private fun initializeAdjacentPageOffsetAnimator() {
        adjacentPageOffsetAnimator.initialize { horizontalOffset ->
            if (recentView.isForceRefreshTasksOffsets
                || recentView.mAdjacentPageHorizontalOffset != horizontalOffset
            ) {
                recentView.mAdjacentPageHorizontalOffset = horizontalOffset
                recentView.updatePageOffsets()
                recentView.forceRefreshTasksOffsets(false)
            }
        }
    }

    /**
     * Maps progress linearly so that 0 is the max scale and 1 is scale 1; with a max scale of 1.5,
     * progress 0.5 gives 1.25. The minimum visible change is set to 0.005 in progress units.
     */
    private fun initializeRecentsViewScaleAnimator() {
        recentsViewScaleAnimator.initialize { progress ->
            val maxScale = cachedMaxScaleForFullScreen
                ?: recentView.maxScaleForFullScreen.also { cachedMaxScaleForFullScreen = it }
            val scale = Utilities.mapToRange(progress, 0f, 1f, maxScale, 1f, Interpolators.LINEAR)
            LauncherAnimUtils.SCALE_PROPERTY.set(recentView, scale)
        }
        recentsViewScaleAnimator.springAnimation.setMinimumVisibleChange(0.005f)
    }

    /**
     * Skips the frame entirely when transYProperty ignores translation. Otherwise it converts
     * progress into the tracking value and pushes it to recentsViewTransY.
     */
    private fun initializeRecentsViewTransYAnimator() {
        recentsViewTransYAnimator.initialize { progress ->
            val transYProperty = recentView.transYProperty
            if (transYProperty.ignoreTranslate) return@initialize
            val trackingValue = transYProperty.computeTrackingValue(progress)
            recentView.recentsViewTransY.updateValue(trackingValue)
        }
        recentsViewTransYAnimator.springAnimation.setMinimumVisibleChange(0.005f)
    }

    /**
     * Builds the stack-to-tile list spring on the layout offset property. On each frame the
     * listener works out how far the card's offset has moved from start to target, clamped to
     * 0..1, and applies that fraction to scale and the three alphas. Example: an offset from 0 to
     * 200 at 50 gives 0.25, so a scale from 0.9 to 1 becomes 0.925. A range under 0.001 counts as
     * finished, so the targets apply at once. Cards that are not drawn or have no snapshot are
     * left alone.
     */
    private fun initializeStackToTileSpringAnim() {
        val scene = RecentInterruptAnimConfig.AnimationScene.LaunchTask
        val springAnim = RecentTaskListSpringAnim(
            recentView, taskViewLayoutOffsetProperty, normalStackToTileTargetPositionProvider,
            scene, createSpringConfigProvider(scene)
        )
        stackToTileSpringAnim = springAnim
        springAnim.addOnUpdateListener { value, taskView, _ ->
            if (!taskView.isDispatchDrawVisible) return@addOnUpdateListener
            val values = stackToTileAnimValues[taskView.taskViewId] ?: return@addOnUpdateListener
            val offsetRange = values.offsetTarget - values.offsetStart
            var fraction = 1f
            if (abs(offsetRange) > 0.001f) {
                fraction = ((value - values.offsetStart) / offsetRange).coerceIn(0f, 1f)
            }
            val scale = (values.scaleTarget - values.scaleStart) * fraction + values.scaleStart
            val alpha = (values.alphaTarget - values.alphaStart) * fraction + values.alphaStart
            val dimAlpha = (values.dimAlphaTarget - values.dimAlphaStart) * fraction + values.dimAlphaStart
            val titleAlpha = (values.titleAlphaTarget - values.titleAlphaStart) * fraction + values.titleAlphaStart
            taskViewScaleProperty.set(taskView, scale)
            taskViewAlphaProperty.set(taskView, alpha)
            taskViewDimAlphaProperty.set(taskView, dimAlpha)
            taskViewTitleAlphaProperty.set(taskView, titleAlpha)
        }
    }

    /**
     * Tile-to-stack counterpart, but the fraction is not clamped. Overshoot, or an offset range
     * under 0.001, sends the card to updateTaskViewSizeAndAlphaInDynamic instead of interpolation.
     * Example: start 0, target 200 and value 210 give 1.05, so the dynamic path runs. When
     * isTransByDuringTileToStackAnim is set, the dynamic update runs before the snapshot lookup,
     * so cards without a snapshot are updated too.
     */
    private fun initializeTileToStackSpringAnim() {
        val scene = RecentInterruptAnimConfig.AnimationScene.AppToRecent
        val springAnim = RecentTaskListSpringAnim(
            recentView, taskViewLayoutOffsetProperty, normalTileToStackTargetPositionProvider,
            scene, createSpringConfigProvider(scene)
        )
        tileToStackSpringAnim = springAnim
        springAnim.addOnUpdateListener { value, taskView, _ ->
            if (!taskView.isDispatchDrawVisible) return@addOnUpdateListener
            if (taskView !is OplusTaskViewImpl) return@addOnUpdateListener
            if (recentView.isTransByDuringTileToStackAnim) {
                taskView.updateTaskViewSizeAndAlphaInDynamic()
            }
            val values = tileToStackAnimValues[taskView.taskViewId] ?: return@addOnUpdateListener
            val offsetRange = values.offsetTarget - values.offsetStart
            // -1 marks a progress that cannot be derived from the offset, so the dynamic layout is used instead
            val fraction = if (abs(offsetRange) > 0.001f) {
                (value - values.offsetStart) / offsetRange
            } else {
                -1f
            }
            if (!needUpdateTaskViewSizeAndAlphaInDynamic(fraction)) {
                val scale = (values.scaleTarget - values.scaleStart) * fraction + values.scaleStart
                val alpha = (values.alphaTarget - values.alphaStart) * fraction + values.alphaStart
                val dimAlpha = (values.dimAlphaTarget - values.dimAlphaStart) * fraction + values.dimAlphaStart
                val titleAlpha = (values.titleAlphaTarget - values.titleAlphaStart) * fraction + values.titleAlphaStart
                taskViewScaleProperty.set(taskView, scale)
                taskViewAlphaProperty.set(taskView, alpha)
                taskViewDimAlphaProperty.set(taskView, dimAlpha)
                taskViewTitleAlphaProperty.set(taskView, titleAlpha)
            } else {
                taskView.updateTaskViewSizeAndAlphaInDynamic()
            }
        }
    }

    /**
     * Returns true when interpolating from the snapshot must be replaced by the dynamic update.
     * That covers any fraction outside 0..1, including the -1 marker. It also covers an in-range
     * fraction while a dismiss animation runs with a nonzero stack transformation flag, or while
     * the recents view is translated during the transition.
     */
    private fun needUpdateTaskViewSizeAndAlphaInDynamic(progress: Float): Boolean {
        if (progress in 0f..1f) {
            if (RecentsViewAnimUtil.isTaskDismissAnimRunning
                && StackRecentsViewAnimUtil.stackTransformationFlag != 0
            ) {
                return true
            }
            if (recentView.isTransByDuringTileToStackAnim) {
                return true
            }
            return false
        }
        return true
    }

    /**
     * Starts aligning the running card with its window. Returns null without side effects in four
     * cases: the record is missing; all targets are hidden and an Oplus running view is not
     * already in alignment; there is no running view; or the same view is already aligning.
     */
    fun alignRunningTaskViewWithAnimation(
        toRecentsAnimationRecord: ToRecentsAnimationRecord?
    ): SpringAnimation? {
        val record = toRecentsAnimationRecord ?: run {
            LogUtils.i(TAG, "alignRunningTaskViewWithAnimation: toRecentsAnimationRecord is null")
            return null
        }
        if (record.hasHideAllTargets) {
            val targetTaskView = record.runningTaskView as? OplusTaskViewImpl
            if (targetTaskView != null && !targetTaskView.isThumbnailViewInAlignment) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "alignRunningTaskViewWithAnimation: hasHideAllTargets and not in alignment, skip"
                    )
                }
                return null
            }
        }
        val runningTaskView = record.runningTaskView ?: return null
        if (runningTaskViewAlignAnimator.isRunning) {
            if (runningTaskView.taskViewId == alignTaskViewId) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(
                        TAG,
                        "alignRunningTaskViewWithAnimation: align animator already running, skip"
                    )
                }
                return null
            }
            // A different task view is being aligned: use a fresh animator for it
            runningTaskViewAlignAnimator = ProgressSpringAnimator()
        }
        // From here the request is accepted. The id is recorded first, so a repeat call for the
        // same view is skipped while this alignment runs.
        alignTaskViewId = runningTaskView.taskViewId
        recentView.resetThumbnailViewInAlignment()
        // Next-frame rect of the window rect spring, if one exists. It becomes null below when it
        // cannot be converted to portrait, and the alignment helper then receives null.
        var originWindowRect =
            record.animatorSet.rectFSpringAnim?.copyNextAnimState(null)?.nextFrameRectF
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "alignRunningTaskViewWithAnimation: " +
                        "taskViewId=${runningTaskView.taskViewId}, " +
                        "hasHideAllTargets=${record.hasHideAllTargets}, " +
                        "origin runningWindowRect=$originWindowRect"
            )
        }
        if (!convertLandscapeWindowRectToPortrait(
                originWindowRect,
                recentView.mActivity.deviceProfile
            )
        ) {
            originWindowRect = null
        }
        // While the adjacent offset spring is mid-flight, page offsets are recomputed first, so
        // the alignment is measured against the offsets as they are now.
        if (adjacentPageOffsetAnimator.isRunning) {
            recentView.updatePageOffsets()
            recentView.forceRefreshTasksOffsets(false)
        }
        AppSwipeToRecentContinuationHelper.alignRunningTaskView(
            recentView, originWindowRect, runningTaskView
        )
        // Moves the swipe handler's state machine to the align state, then returns the configured
        // alignment spring for the caller to start.
        recentView.oplusSwipeUpHandler
            ?.stateCallback
            ?.setState(AbsSwipeUpHandler.STATE_ALIGN_RUNNING_TASK_VIEW_WITH_ANIM)
        return createAlignmentSpringAnimation(
            RecentInterruptAnimConfig.AnimationScene.Default.alignConfig, runningTaskView
        )
    }

    /**
     * Ends a gesture leg toward endTarget. The recents interrupt hook runs even with the feature
     * flag off. After it, nothing more happens when the feature is off or a window spring scroller
     * is supplied. With a record, the recents scale springs toward end and translation Y back to 0
     * under the app-to-recents scene. Without one, both spring toward end under the launch-task
     * scene.
     */
    fun animateToProgressInternal(
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>,
        toRecentsAnimationRecord: ToRecentsAnimationRecord?,
        start: Float, end: Float,
        endTarget: GestureState.GestureEndTarget?,
        springWindowAnima: TaskWindowSpringScrollController.SpringScroller?
    ) {
        if (endTarget == GestureState.GestureEndTarget.RECENTS) {
            SlideUpInterruptManager.getInterruptHelper()
                .onAnimateToProgressRecents(recentView, toRecentsAnimationRecord)
        }
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) return
        if (springWindowAnima != null) return
        if (toRecentsAnimationRecord != null) {
            // The scale starts from the running spring's progress, so a retarget stays continuous.
            // A start above 1 is replaced by the progress read from the current scaleX; otherwise
            // start is used as given.
            val scaleAnimFromVal = if (recentsViewScaleAnimator.isRunning) {
                recentsViewScaleAnimator.currentProgress
            } else if (start > 1f) {
                recentsViewScaleAnimatorProgress
            } else start
            val appToRecentScene = RecentInterruptAnimConfig.AnimationScene.AppToRecent
            val scaleAnim = getRecentsViewScaleSpringAnim(
                appToRecentScene,
                scaleAnimFromVal, end
            )
            val transYAnim = getRecentsViewTransYSpringAnim(
                appToRecentScene,
                recentsViewTransYAnimator.currentProgress, 0f
            )
            // RECENTS and NEW_TASK share the to-recents window animation type; any other target,
            // including null, uses the to-home type.
            val animType = when (endTarget) {
                GestureState.GestureEndTarget.RECENTS,
                GestureState.GestureEndTarget.NEW_TASK -> CustomRectFSpringAnim.AnimType.SWIPE_TO_RECENTS

                else -> CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME
            }
            val animatorSet =
                recentView.interruptAnimatorSetController.createInterruptAnimatorSet(animType).apply {
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(
                            TAG,
                            "animateToProgressInternal: endTarget=$endTarget, " +
                                    "start=$start, end=$end, scaleAnimFromVal=$scaleAnimFromVal"
                        )
                    }
                    play(scaleAnim)
                    play(transYAnim)
                    // The stack flag is set and the next page refreshed before the tile-to-stack
                    // spring is initialized, because its scale and alpha providers check that flag
                    // while they build targets.
                    if (endTarget == GestureState.GestureEndTarget.RECENTS) {
                        TaskStackLayoutAlgorithm.setIsTransToStackLayout(true)
                        recentView.updateStackLayoutNextPage()
                        val springAnim =
                            recentView.recentInterruptSpringCtrl.getInitializedTileToStackSpringAnim()
                        if (springAnim != null) play(springAnim)
                    }
                    // Switching to a new task: the next page is copied into mInterruptAnimNextPage
                    // before the stack-to-tile spring is initialized, because its target provider
                    // and spring config use it to choose which cards spring.
                    if (endTarget == GestureState.GestureEndTarget.NEW_TASK && !SlideUpInterruptManager.getInterruptHelper()
                            .shouldBlockShowTargetsForCardFirst(recentView)
                    ) {
                        recentView.mInterruptAnimNextPage = recentView.nextPage
                        val stackToTileAnim = getInitializedStackToTileSpringAnim(true)
                        if (stackToTileAnim != null) {
                            play(stackToTileAnim)
                        }
                        // Alignment and showing the running task activity wait for the screenshot.
                        // If it is already captured, they run now. Otherwise a screenshot is
                        // requested and the same steps run once when STATE_SCREENSHOT_CAPTURED is
                        // reached.
                        val showCallback = recentView.showRunningTaskActWithSequenceGuarded
                        if (swipeUpHandler.stateCallback.hasStates(AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED)
                            || swipeUpHandler.isScreenshotCapturedCompleted
                        ) {
                            toRecentsAnimationRecord.addDetectedInteractionFlag(32)
                            alignRunningTaskViewWithAnimation(toRecentsAnimationRecord)?.start()
                            showCallback.run()
                        } else {
                            swipeUpHandler.screenshotForInterrupt(false)
                            swipeUpHandler.stateCallback.runOnceAtState(
                                AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED,
                                Runnable {
                                    toRecentsAnimationRecord.addDetectedInteractionFlag(32)
                                    alignRunningTaskViewWithAnimation(toRecentsAnimationRecord)?.start()
                                    showCallback.run()
                                }
                            )
                        }
                    }
                }
            animatorSet.start()
        } else {
            // Without a record there is no running card to align, so only the recents scale and
            // translation spring, both toward end, inside a to-home animator set.
            val animatorSet =
                recentView.interruptAnimatorSetController.createInterruptAnimatorSet(CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME)
            val launchTaskScene = RecentInterruptAnimConfig.InterruptSceneSet.get(true).launchTask
            val scaleAnim = getRecentsViewScaleSpringAnim(launchTaskScene, start, end)
            val transYAnim = getRecentsViewTransYSpringAnim(
                launchTaskScene,
                recentsViewTransYAnimator.currentProgress, end
            )
            animatorSet.play(scaleAnim)
            animatorSet.play(transYAnim)
            animatorSet.start()
        }
    }

    /**
     * Does nothing unless the stack-to-tile spring is running.
     */
    fun endStackToTileAnimation() {
        if (stackToTileSpringAnim?.isRunning() == true) {
            stackToTileSpringAnim?.end(true)
        }
    }

    /**
     * Runs action when the tile-to-stack spring finishes, or immediately if it is not running. The
     * executed flag keeps the action to a single run even if the end listener fires again later.
     */
    fun executeAfterTileToStackAnimIfNeeded(action: () -> Unit) {
        if (tileToStackSpringAnim?.isRunning() == true) {
            LogUtils.i(
                TAG,
                "executeAfterTileToStackAnimIfNeeded: waiting for tileToStack anim by endListener"
            )
            var executed = false
            tileToStackSpringAnim?.addAnimationEndListener { _, _ ->
                if (!executed) {
                    executed = true
                    action()
                }
            }
        } else {
            LogUtils.i(
                TAG,
                "executeAfterTileToStackAnimIfNeeded: no tileToStack anim running, execute directly"
            )
            action()
        }
    }

    /**
     * Sets new endpoints and the scene's stiffness and damping on the shared adjacent-offset
     * spring. When the scene gives no minimum visible change, 0.01 is used. fromValue defaults to
     * the current adjacent page offset, so the spring starts where the pages are. The spring is
     * returned unstarted.
     */
    fun getAdjacentPageOffsetSpringAnim(
        scene: RecentInterruptAnimConfig.AnimationScene,
        fromValue: Float = recentView.mAdjacentPageHorizontalOffset, toValue: Float
    ): SpringAnimation {
        val springAnim = adjacentPageOffsetAnimator.springAnimation
        // The spring is stopped before it is given new values, so a spring already in flight
        // restarts from fromValue.
        springAnim.cancel()
        adjacentPageOffsetAnimator.setValues(fromValue, toValue)
            .setSpringParameters(scene.springConfig.stiffness, scene.springConfig.dampingRatio)
        adjacentPageOffsetAnimator.springAnimation.setMinimumVisibleChange(
            scene.springConfig.minimumVisibleChange ?: 0.01f
        )
        // Debug logging includes up to 15 caller frames, which shows which caller retargeted the
        // offset.
        if (LogUtils.isLoggableDebug()) {
            val callers = Debug.getCallers(15)
            LogUtils.d(
                TAG,
                "getAdjacentPageOffsetSpringAnim: fromValue=$fromValue, toValue=$toValue, " +
                        "scene=${scene.springConfig}, scene=$scene;$callers"
            )
        }
        return adjacentPageOffsetAnimator.springAnimation
    }

    /**
     * Same pattern for scale: fromValue defaults to the progress of the current scaleX and the
     * minimum visible change to 0.002. The max-scale cache is refreshed last, so every frame of
     * this spring maps progress against the max scale that held when it was configured.
     */
    fun getRecentsViewScaleSpringAnim(
        scene: RecentInterruptAnimConfig.AnimationScene,
        fromValue: Float = recentsViewScaleAnimatorProgress, toValue: Float
    ): SpringAnimation {
        recentsViewScaleAnimator.springAnimation.cancel()
        val config = scene.scaleSpringConfig
        recentsViewScaleAnimator.setValues(fromValue, toValue)
            .setSpringParameters(config.stiffness, config.dampingRatio)
        recentsViewScaleAnimator.springAnimation.setMinimumVisibleChange(
            config.minimumVisibleChange ?: 0.002f
        )
        if (LogUtils.isLoggableInfo()) {
            val stiffness = config.stiffness
            val dampingRatio = config.dampingRatio
            LogUtils.i(
                TAG,
                "getRecentsViewScaleSpringAnim: fromValue=$fromValue, toValue=$toValue, stiffness=$stiffness, dampingRatio=$dampingRatio"
            )
        }
        cachedMaxScaleForFullScreen = recentView.maxScaleForFullScreen
        return recentsViewScaleAnimator.springAnimation
    }

    /**
     * Translation Y counterpart. fromValue defaults to the spring's own current progress, and
     * stiffness and damping come from the scene's scaleSpringConfig.
     */
    fun getRecentsViewTransYSpringAnim(
        scene: RecentInterruptAnimConfig.AnimationScene,
        fromValue: Float = recentsViewTransYAnimator.currentProgress, toValue: Float
    ): SpringAnimation {
        recentsViewTransYAnimator.springAnimation.cancel()
        val config = scene.scaleSpringConfig
        recentsViewTransYAnimator.setValues(fromValue, toValue)
            .setSpringParameters(config.stiffness, config.dampingRatio)
        recentsViewTransYAnimator.springAnimation.setMinimumVisibleChange(
            config.minimumVisibleChange ?: 0.002f
        )
        if (LogUtils.isLoggableInfo()) {
            val stiffness = config.stiffness
            val dampingRatio = config.dampingRatio
            LogUtils.i(
                TAG,
                "getRecentsViewTransYSpringAnim: fromValue=$fromValue, toValue=$toValue, stiffness=$stiffness, dampingRatio=$dampingRatio"
            )
        }
        return recentsViewTransYAnimator.springAnimation
    }

    /**
     * Scales origin about its own center by f, then shifts it along the primary axis by
     * targetScroll. In grid mode it also shifts by the card's grid translations. Because the
     * translations are post-applied, they are not scaled. Example: rect (0,0,100,200) with f 0.5
     * becomes (25,50,75,150) before the shift.
     */
    private fun mapWindowRectEndTarget(
        origin: RectF,
        targetTaskView: OplusTaskViewImpl,
        targetScroll: Float,
        f: Float
    ): RectF {
        val out = RectF(origin)
        val m = Matrix()
        m.postScale(f, f, out.centerX(), out.centerY())
        recentView.mOrientationHandler.setPrimary(
            m, PagedOrientationHandler.MATRIX_POST_TRANSLATE, targetScroll
        )
        if (recentView.isGrid()) {
            recentView.mOrientationHandler.setPrimary(
                m, PagedOrientationHandler.MATRIX_POST_TRANSLATE,
                targetTaskView.gridTranslationX
            )
            recentView.mOrientationHandler.setSecondary(
                m, PagedOrientationHandler.MATRIX_POST_TRANSLATE,
                targetTaskView.gridTranslationY
            )
        }
        m.mapRect(out)
        return out
    }

    /**
     * Final stack-to-tile offset on the primary axis: the page's layout offset, plus the scroll
     * position (by default that of mInterruptAnimNextPage), plus the stack start translation for
     * this index. Index -1, missing offsets or an index beyond them give 0.
     */
    fun getStackToTileLayoutFinalTranslation(
        taskView: TaskView, index: Int,
        scrollPosition: Float = recentView.getScrollForPage(recentView.mInterruptAnimNextPage).toFloat()
    ): Float {
        if (index == -1) return 0f
        val view = recentView
        // -1 in left-to-right layouts and 1 in right-to-left; drawTop is true only for the
        // portrait orientation handler.
        val direction = if (view.mIsRtl) 1 else -1
        val offsets = view.mPageLayoutOffsets ?: return 0f
        if (index !in offsets.indices) return 0f
        val size = view.mOrientationHandler.getPrimarySize(taskView)
        val drawTop = view.mOrientationHandler == PagedOrientationHandler.PORTRAIT
        val startOffset =
            view.computeStackStartTranslation(index, direction, size, view.pageSpacing, drawTop)
        val primaryValue = view.mOrientationHandler.getPrimaryValue(
            offsets[index].mLayoutOffsetX, offsets[index].mLayoutOffsetY
        )
        return primaryValue + scrollPosition + startOffset
    }

    /**
     * Final tile-to-stack offset. In portrait it is the real X translation plus the page's X
     * layout offset; otherwise it is the real Y translation plus the Y layout offset. The same
     * invalid-index cases give 0.
     */
    fun getTileToStackLayoutFinalTranslation(
        taskView: TaskView, index: Int,
        scrollPosition: Float = recentView.getScrollForPage(recentView.mInterruptAnimNextPage).toFloat()
    ): Float {
        if (index == -1) return 0f
        val view = recentView
        val direction = if (view.mIsRtl) 1 else -1
        val offsets = view.mPageLayoutOffsets ?: return 0f
        if (index !in offsets.indices) return 0f
        if (view.mOrientationHandler == PagedOrientationHandler.PORTRAIT) {
            return view.getRealTransX(scrollPosition, direction, taskView, index, offsets) + offsets[index].mLayoutOffsetX
        } else {
            return view.getRealTransY(scrollPosition, direction, taskView, index, offsets).toFloat() + offsets[index].mLayoutOffsetY
        }
    }

    /**
     * A window end target is computed only for a non-empty origin, an Oplus card with a valid
     * index, and a target set without panoramic apps.
     */
    private fun canComputeWindowEndTarget(
        origin: RectF, targetTaskView: TaskView, remoteHandle: RemoteTargetGluer.RemoteTargetHandle
    ): Boolean {
        return !origin.isEmpty && targetTaskView is OplusTaskViewImpl &&
                targetTaskView.taskViewIndex != -1 &&
                remoteHandle.transformParams.targetSet.panoramicApps.isEmpty()
    }

    /**
     * Window end rect for switching to a new task. The simulator's end rect is scaled about its
     * center by the full-screen max scale, then shifted by the card's next-page scroll offset
     * multiplied by that same scale. Example: a scroll offset of 300 and a max scale of 1.2 give a
     * shift of 360. Returns null when any input is missing or a check fails. On success it clears
     * updateEndTargetWithSimulator on the record.
     */
    fun getToNewTaskEndTarget(
        toRecentsAnimRecord: ToRecentsAnimationRecord,
        remoteHandle: RemoteTargetGluer.RemoteTargetHandle
    ): RectF? {
        val windowEndTarget = getWindowSpringEndTargetOrigin(remoteHandle)
            ?: return null
        val targetTaskView = toRecentsAnimRecord.runningTaskView as? OplusTaskViewImpl
            ?: return null
        if (!canComputeWindowEndTarget(
                windowEndTarget, targetTaskView, remoteHandle
            )
        ) return null
        recentView.updateStackLayoutNextPage()
        val targetScroll = recentView.getNextPageScrollOffset(targetTaskView.taskViewIndex)
        val targetScale = recentView.maxScaleForFullScreen
        val out =
            mapWindowRectEndTarget(windowEndTarget, targetTaskView, targetScroll * targetScale, targetScale)
        toRecentsAnimRecord.updateEndTargetWithSimulator = false
        if (LogUtils.isLoggableInfo()) {
            val maxScaleForFullScreen = recentView.maxScaleForFullScreen
            LogUtils.i(
                TAG,
                "getToNewTaskEndTarget. runningTaskView=$targetTaskView targetScroll=$targetScroll targetScale=$targetScale maxScaleForFullScreen=$maxScaleForFullScreen origin=$windowEndTarget out=$out"
            )
        }
        return out
    }

    /**
     * Window end rect for going to recents. It uses the running card, or the first task view when
     * there is none. It scales by the card's dynamic stack scale at the target scroll instead of
     * the full-screen max scale, and the scroll shift is not multiplied by the scale. Returns null
     * on an empty origin, a non-Oplus card, an invalid index or panoramic apps.
     */
    fun getToRecentsEndTarget(
        toRecentsAnimRecord: ToRecentsAnimationRecord,
        origin: RectF, runningTaskView: TaskView?,
        remoteHandle: RemoteTargetGluer.RemoteTargetHandle
    ): RectF? {
        val targetTaskView = runningTaskView ?: recentView.getTaskViewAt(0)
        if (origin.isEmpty || targetTaskView !is OplusTaskViewImpl
            || targetTaskView.taskViewIndex == -1
        ) {
            return null
        }
        if (!remoteHandle.transformParams.targetSet.panoramicApps.isEmpty()) {
            return null
        }
        // Works on a copy, so the caller's origin rect is left unchanged.
        val windowEndTarget = RectF(origin)
        recentView.updateStackLayoutNextPage()
        val targetScroll = recentView.getNextPageScrollOffset(targetTaskView.taskViewIndex)
        val m = Matrix()
        val scale = targetTaskView.getTaskViewScaleInDynamic(
            { targetScroll }, { targetScroll }
        )
        val targetGridTranslationX = targetTaskView.gridTranslationX
        val targetGridTranslationY = targetTaskView.gridTranslationY
        m.postScale(scale, scale, windowEndTarget.centerX(), windowEndTarget.centerY())
        recentView.mOrientationHandler.setPrimary(
            m, PagedOrientationHandler.MATRIX_POST_TRANSLATE, targetScroll
        )
        if (recentView.isGrid()) {
            recentView.mOrientationHandler.setPrimary(
                m, PagedOrientationHandler.MATRIX_POST_TRANSLATE, targetGridTranslationX
            )
            recentView.mOrientationHandler.setSecondary(
                m, PagedOrientationHandler.MATRIX_POST_TRANSLATE, targetGridTranslationY
            )
        }
        m.mapRect(windowEndTarget)
        toRecentsAnimRecord.updateEndTargetWithSimulator = false
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "getToRecentsEndTarget. targetScroll=$targetScroll, targetScale = $scale " +
                        "origin = $origin, out = $windowEndTarget" +
                        " , targetGridTrans:[$targetGridTranslationX,$targetGridTranslationY]"
            )
        }
        return windowEndTarget
    }

    fun isAdjacentAnimExiting(): Boolean {
        return adjacentPageOffsetAnimator.isRunning &&
                adjacentPageOffsetAnimator.finalPosition >= 1f
    }

    /**
     * Property form for JVM callers, renamed so that its getter does not clash with the function
     * of the same name below.
     */
    @get:JvmName("isTileOrStackTransitionAnimRunningProp")
    val isTileOrStackTransitionAnimRunning: Boolean get() = isTileOrStackTransitionAnimRunning()

    fun isTileOrStackTransitionAnimRunning(): Boolean {
        return stackToTileSpringAnim?.isRunning() == true || tileToStackSpringAnim?.isRunning() == true
    }

    fun isTileToStackAnimRunning(): Boolean = tileToStackSpringAnim?.isRunning() == true

    fun onGestureEnded(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
    }

    /**
     * Cancels a running translation Y spring, so it stops moving the recents view once a new
     * gesture begins.
     */
    fun onGestureStarted(swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) {
        if (recentsViewTransYAnimator.isRunning) {
            recentsViewTransYAnimator.cancel()
        }
    }

    /**
     * When the recents view uses absolute scroll X, launcher progress is set as the new final
     * position of both the scale and translation springs. The springs move toward it instead of
     * jumping there.
     */
    fun onLauncherTransitionProgressUpdated(
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>, progress: Float
    ) {
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) return
        if (recentView.isUseAbsoluteScrollX()) {
            recentsViewScaleAnimator.springAnimation.animateToFinalPosition(progress)
            recentsViewTransYAnimator.springAnimation.animateToFinalPosition(progress)
        }
    }

    /**
     * If a stack-to-tile transition is still running when a new task is likely to start, it is
     * ended. Each Oplus card's alpha is then reset to the recents content alpha, except the card
     * whose taskViewId matches hiddenTaskId while the running tile is hidden. setStableAlpha is
     * called directly, so the running and launching views are reset as well, unlike writes through
     * taskViewAlphaProperty.
     */
    fun onLikelyToStartNewTask() {
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) return
        if (stackToTileSpringAnim?.isRunning() == true) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "onLikelyToStartNewTask: end stackToTileSpringAnim")
            }
            stackToTileSpringAnim?.end(true)
            recentView.children
                .filterIsInstance<OplusTaskViewImpl>()
                .filterNot { child ->
                    recentView.isRunningTaskTileHidden &&
                            recentView.hiddenTaskId >= 0 &&
                            recentView.hiddenTaskId == child.taskViewId
                }
                .forEach { child ->
                    child.setStableAlpha(recentView.contentAlpha)
                }
        }
    }

    /**
     * Same retargeting as onLauncherTransitionProgressUpdated, but skipped once the launcher
     * transition controller has started.
     */
    fun onRecentsAnimationForTriggerPanelUpdated(
        swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>, progress: Float,
        hasLauncherTransitionControllerStarted: Boolean
    ) {
        if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim()) return
        if (recentView.isUseAbsoluteScrollX() && !hasLauncherTransitionControllerStarted) {
            recentsViewScaleAnimator.springAnimation.animateToFinalPosition(progress)
            recentsViewTransYAnimator.springAnimation.animateToFinalPosition(progress)
        }
    }

    /**
     * Small changes snap and large ones spring. While the animator runs, a change above 0.02
     * retargets the spring; otherwise the spring is cancelled and the progress set directly.
     * Example: from 0.50, a new value of 0.53 retargets and 0.51 snaps. An idle animator is always
     * set directly.
     */
    fun updateProgressAnimatorProgress(
        animator: ProgressSpringAnimator, progress: Float
    ) {
        if (animator.isRunning) {
            val overThreshold = abs(progress - animator.currentProgress) > 0.02f
            if (overThreshold) {
                animator.springAnimation.animateToFinalPosition(progress)
            } else {
                animator.cancel()
                animator.setProgress(progress)
            }
        } else {
            animator.setProgress(progress)
        }
    }

    /**
     * Prepares the tile-to-stack transition and returns null outside stack layout. A running
     * transition in either direction is cancelled first: cancel() for this one, cancel(true) for
     * the opposite one. Every snapshot is then rebuilt from scratch.
     */
    fun getInitializedTileToStackSpringAnim(): RecentTaskListSpringAnim? {
        if (!CommonSettingsValueProxy.isStackLayout()) return null
        if (tileToStackSpringAnim?.isRunning() == true) {
            tileToStackSpringAnim?.cancel()
        }
        if (stackToTileSpringAnim?.isRunning() == true) {
            stackToTileSpringAnim?.cancel(true)
        }
        recentView.isTransByDuringTileToStackAnim = false
        tileToStackAnimValues.clear()
        val toRecentsFocusPage = recentView.toRecentsFocusPage
        recentView.children
            .filterIsInstance<TaskView>()
            .forEachIndexed { index, child ->
                val orientationHandler = recentView.mOrientationHandler
                val isVertical = orientationHandler == PagedOrientationHandler.PORTRAIT
                val isRunningTask = child.taskViewId == recentView.runningTaskViewId
                // The card's current primary-axis translation (X in portrait) is moved into its
                // layout offset and the view translations are reset. The offset spring therefore
                // starts from the card's current displacement.
                val originalOffset =
                    if (isVertical) child.translationX else child.translationY
                if (isVertical) child.resetViewTranslationX() else child.resetViewTranslationY()
                child.resetStackLayoutTranslation()
                taskViewLayoutOffsetProperty.set(child, originalOffset)
                val offsetTarget =
                    normalTileToStackTargetPositionProvider.getTarget(child, index)
                val scaleTarget =
                    taskViewScaleTargetPositionProvider.getTarget(child, index)
                val alphaTarget =
                    taskViewAlphaTargetPositionProvider.getTarget(child, index)
                val dimAlphaTarget =
                    taskViewDimAlphaTargetPositionProvider.getTarget(child, index)
                val titleAlphaTarget =
                    taskViewTitleAlphaTargetPositionProvider.getTarget(child, index)
                // Cards that spring record start and target values; a missing target keeps the
                // current value. A zero alpha target is applied at once rather than faded, and the
                // running card's alpha start is taken as 1 whatever its current alpha.
                if (offsetTarget != null) {
                    if (alphaTarget == 0f) {
                        taskViewAlphaProperty.set(child, alphaTarget)
                    }
                    tileToStackAnimValues[child.taskViewId] = TaskViewAnimValues(
                        originalOffset, offsetTarget, taskViewScaleProperty.get(child),
                        scaleTarget ?: taskViewScaleProperty.get(child),
                        if (isRunningTask) 1f else taskViewAlphaProperty.get(child),
                        alphaTarget ?: taskViewAlphaProperty.get(child),
                        taskViewDimAlphaProperty.get(child),
                        dimAlphaTarget ?: taskViewDimAlphaProperty.get(child),
                        taskViewTitleAlphaProperty.get(child),
                        titleAlphaTarget ?: taskViewTitleAlphaProperty.get(child)
                    )
                } else {
                    // Cards that snap receive every target immediately, including the final
                    // offset, and their header icon is made fully opaque.
                    val finalOffset =
                        getTileToStackLayoutFinalTranslation(child, index)
                    if (LogUtils.isLoggableInfo()) {
                        val nextPage = recentView.mInterruptAnimNextPage
                        val taskViewId = child.taskViewId
                        LogUtils.i(
                            TAG,
                            "getInitializedTileToStackSpringAnim: offsetTarget=null, nextPage=$nextPage, index=$index, taskViewId=$taskViewId, scaleTarget=$scaleTarget, alphaTarget=$alphaTarget, dimAlphaTarget=$dimAlphaTarget, titleAlphaTarget=$titleAlphaTarget, layoutOffsetFinal=$finalOffset"
                        )
                    }
                    taskViewScaleProperty.set(child, scaleTarget)
                    taskViewAlphaProperty.set(child, alphaTarget)
                    taskViewDimAlphaProperty.set(child, dimAlphaTarget)
                    taskViewLayoutOffsetProperty.set(child, finalOffset)
                    taskViewTitleAlphaProperty.set(child, titleAlphaTarget)
                    child.mHeader?.taskIcon?.setAlpha(1f)
                }
                // Earlier children get a larger z: with 4 children, index 0 gets 400 and index 3
                // gets 100.
                child.setLayoutOffsetZ((recentView.childCount - index) * 100f)
                // Only the card at toRecentsFocusPage has its stack menu button made visible.
                if (index == toRecentsFocusPage) {
                    child.setStackMenuBtnAlpha(1f)
                }
            }
        val adjacentAnim = adjacentPageOffsetAnimator.springAnimation
        if (adjacentAnim.isRunning) adjacentAnim.skipToEnd()
        // Spring configs come from the multi-task scene set. The config and target providers are
        // installed before initSprings is called on the spring.
        val scene = RecentInterruptAnimConfig.InterruptSceneSet.get(true).appToRecent
        tileToStackSpringAnim?.setSpringConfigProvider(createSpringConfigProvider(scene))
        tileToStackSpringAnim?.setTargetProvider(normalTileToStackTargetPositionProvider)
        tileToStackSpringAnim?.initSprings()
        if (LogUtils.isLoggableInfo() && tileToStackAnimValues.isNotEmpty()) {
            val nextPage = recentView.mInterruptAnimNextPage
            val count = tileToStackAnimValues.size
            LogUtils.i(
                TAG,
                "getInitializedTileToStackSpringAnim nextPage=$nextPage, count=$count\n" +
                        tileToStackAnimValues.entries.joinToString("\n") {
                            (taskId, v) ->
                            buildString {
                                append("  taskId=$taskId")
                                append("\n    scale:     ${v.scaleStart} -> ${v.scaleTarget}")
                                append("\n    alpha:     ${v.alphaStart} -> ${v.alphaTarget}")
                                append("\n    dimAlpha:  ${v.dimAlphaStart} -> ${v.dimAlphaTarget}")
                                append("\n    titleAlpha:${v.titleAlphaStart} -> ${v.titleAlphaTarget}")
                                append("\n    offset:    ${v.offsetStart} -> ${v.offsetTarget}")
                            }
                        }
            )
        }
        return tileToStackSpringAnim
    }

    /**
     * Prepares the stack-to-tile transition; isMulti selects the scene set for spring configs. As
     * in the tile-to-stack method, a running opposite transition is cancelled with cancel(true)
     * and the same transition with cancel(). Every card that springs targets the tile values:
     * scale 1, alpha 1, dim alpha 0 and title alpha 0.
     */
    fun getInitializedStackToTileSpringAnim(isMulti: Boolean): RecentTaskListSpringAnim? {
        if (!CommonSettingsValueProxy.isStackLayout()) return null
        if (tileToStackSpringAnim?.isRunning() == true) {
            tileToStackSpringAnim?.cancel(true)
        }
        if (stackToTileSpringAnim?.isRunning() == true) {
            stackToTileSpringAnim?.cancel()
        }
        recentView.isTransByDuringTileToStackAnim = false
        stackToTileAnimValues.clear()
        recentView.children
            .filterIsInstance<TaskView>()
            .forEachIndexed { index, child ->
                val isRunningTask = child.taskViewId == recentView.runningTaskViewId
                val isVertical =
                    recentView.mOrientationHandler == PagedOrientationHandler.PORTRAIT
                val originalOffset =
                    if (isVertical) child.translationX else child.translationY
                if (isVertical) child.resetViewTranslationX() else child.resetViewTranslationY()
                child.resetStackLayoutTranslation()
                taskViewLayoutOffsetProperty.set(child, originalOffset)
                val offsetTarget =
                    normalStackToTileTargetPositionProvider.getTarget(child, index)
                // Only cards that spring get a snapshot. Cards that snap already had their offset
                // set by the provider and keep their other properties.
                if (offsetTarget != null) {
                    val scaleStart =
                        taskViewScaleProperty.get(child)
                    val alphaStart = if (isRunningTask) 1f else taskViewAlphaProperty.get(child)
                    val dimAlphaStart =
                        taskViewDimAlphaProperty.get(child)
                    val titleAlphaStart =
                        taskViewTitleAlphaProperty.get(child)
                    stackToTileAnimValues[child.taskViewId] =
                        TaskViewAnimValues(
                            originalOffset, offsetTarget, scaleStart, 1f,
                            alphaStart, 1f, dimAlphaStart, 0f, titleAlphaStart, 0f
                        )
                    // A running alignment spring is cancelled for the running card, so it stops
                    // changing that card's alignment scale and translation while the card springs
                    // back to tile.
                    if (isRunningTask && runningTaskViewAlignAnimator.isRunning) {
                        runningTaskViewAlignAnimator.springAnimation.cancel()
                    }
                }
            }
        val scene = RecentInterruptAnimConfig.InterruptSceneSet.get(isMulti).launchTask
        stackToTileSpringAnim?.setSpringConfigProvider(createSpringConfigProvider(scene))
        stackToTileSpringAnim?.setTargetProvider(normalStackToTileTargetPositionProvider)
        stackToTileSpringAnim?.initSprings()
        if (LogUtils.isLoggableInfo() && stackToTileAnimValues.isNotEmpty()) {
            val nextPage = recentView.mInterruptAnimNextPage
            val count = stackToTileAnimValues.size
            LogUtils.i(
                TAG,
                "getInitializedStackToTileSpringAnim isMulti=$isMulti, nextPage=$nextPage, count=$count\n" +
                        stackToTileAnimValues.entries.joinToString("\n") {
                            (taskId, v) ->
                            buildString {
                                append("  taskId=$taskId")
                                append("\n    scale:     ${v.scaleStart} -> ${v.scaleTarget}")
                                append("\n    alpha:     ${v.alphaStart} -> ${v.alphaTarget}")
                                append("\n    dimAlpha:  ${v.dimAlphaStart} -> ${v.dimAlphaTarget}")
                                append("\n    titleAlpha:${v.titleAlphaStart} -> ${v.titleAlphaTarget}")
                                append("\n    offset:    ${v.offsetStart} -> ${v.offsetTarget}")
                            }
                        }
            )
        }
        return stackToTileSpringAnim
    }
}
