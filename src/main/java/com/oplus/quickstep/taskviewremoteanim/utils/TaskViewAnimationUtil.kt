/*
 * Builds the animations for moving between app windows, the launcher's task view and the home
 * screen. HomeAnimation fades the task view and launcher depth in on return to NORMAL. For a
 * closing app it drives the window and a card surface toward the card's on-screen rect, falling
 * back to LightAnimation, which scales and fades the window in place. TaskViewOpenCloseAnimation
 * cross-fades the drag layer and the task view through alpha properties and wraps each set with
 * trace sections and caller callbacks. Per-frame updates batch surface changes into a
 * SurfaceTransaction handed to a SurfaceTransactionApplier bound to the drag layer. The
 * remote-animation view info stored in RemoteAnimationUtils is cleared when a light animation is
 * built or a card animation ends.
 */
package com.oplus.quickstep.taskviewremoteanim.utils

import android.animation.Animator
import android.animation.Animator.AnimatorListener
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.util.FloatProperty
import android.view.SurfaceControl
import android.view.animation.PathInterpolator

import com.android.common.LauncherApplication
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.states.OplusSpringLoadedState
import com.android.launcher3.states.StateAnimationConfig
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DisplayController
import com.android.quickstep.SystemUiProxy
import com.android.quickstep.touch.SwipeToRecentAnimationHelper
import com.android.quickstep.util.MultiValueUpdateListener
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.anim.OplusStaggeredWorkspaceAnim
import com.oplus.quickstep.taskviewremoteanim.TaskViewManager
import com.oplus.quickstep.taskviewremoteanim.common.AppTransitionValueAnimator
import com.oplus.quickstep.taskviewremoteanim.view.LauncherTaskView
import com.oplus.quickstep.utils.RoundCornerLoader
import com.oplus.quickstep.utils.SystemBarHelper
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.remoteanim.OtherAppsRemoteAnimationProxy
import com.oplus.remoteanim.RemoteAnimationUtils
import com.oplus.remoteanim.data.RemoteAnimationViewInfo

import kotlin.jvm.JvmStatic
import kotlin.math.abs

/**
 * Holds only a log tag and nested objects; callers reach each builder through its nested object.
 */
object TaskViewAnimationUtil {
    private const val TAG = "TaskViewAnimationUtil"
    /**
     * Animations for returning to the home screen: the task view and depth fade for NORMAL, and
     * the window-to-card closing animation with its per-frame surface update.
     */
    object HomeAnimation {
        /*
      * Animation duration.
      * */
        private val ANIMATION_DURATION_MS = arrayOf(360, 500, 600).toIntArray()
        /**
         * The first closing phase spans progress 0 to 0.55. Over it, the window crop and corner
         * radius move through their full range while the window stays opaque.
         */
        private const val CLOSE_WINDOW_START_CLIP = 0f
        private const val CLOSE_WINDOW_STOP_CLIP = 0.55f
        /**
         * Past 0.55 the closing window's alpha falls linearly from 1 to 0, reaching 0 at this
         * progress and staying there. For example, progress 0.725 gives alpha 0.5.
         */
        private const val CLOSE_ICON_ALPHA_THRESHOLD = 0.9f

        /**
         * Applies one frame of the card closing animation: it converts the frame's rect back to
         * window space, places every target and the card surface, and schedules one transaction.
         * Arguments bind by position. The caller passes the screen corner radius as
         * launcherCornerRadius, the card radius scaled to window width as iconRadius, the icon
         * width as cardHeight, the card corner radius as finalIconRadius, and this frame's window
         * rect as mTargetWindowRect. The matrices, rects and tmpPos are scratch objects reused on
         * every frame.
         */
        private fun updateMenuClosingWindow(
            mCompactRemoteWindowFromHome: Matrix,
            mCurrentWindowRect: RectF, appTargets: Array<RemoteAnimationTargetCompat>, tmpPos: PointF,
            orientationHandler: PagedOrientationHandler,
            mMainLayoutRect: RectF, iconRadius: Float, mCropRect: Rect, delta: Float, launcherCornerRadius: Float,
            matrix: Matrix, cardRect: RectF, cardHeight: Float, startWindowRect: RectF,
            cardLeash: SurfaceControl?, transactionApplier: SurfaceTransactionApplier, cardMatrix: Matrix,
            cardCropRect: Rect, finalIconRadius: Int, mTargetWindowRect: RectF, mClosingTargetIconRect: RectF?,
            progress: Float
        ) {
            // A new transaction each frame collects all surface changes so they are scheduled
            // together.
            val transaction = SurfaceTransaction()
            // mCurrentWindowRect receives this frame's rect mapped by the inverse of the
            // home-from-window rotation, so the crop and translation below work in the app
            // window's own coordinates.
            mCompactRemoteWindowFromHome.mapRect(mCurrentWindowRect, mTargetWindowRect)
            for (i in appTargets.indices.reversed()) {
                val target = appTargets[i]
                val builder: SurfaceTransaction.SurfaceProperties =
                    transaction.forSurface(target.leash)
                // tmpPos starts at the target's local offset, or at its position when it has no
                // local bounds. Closing targets overwrite it below.
                if (target.localBounds != null) {
                    tmpPos[target.localBounds!!.left.toFloat()] =
                        target.localBounds!!.top.toFloat()
                } else {
                    val position: Point = target.position
                    tmpPos[position.x.toFloat()] = position.y.toFloat()
                }
                // A crop of the target's full size placed at the origin, used only by non-closing
                // targets.
                val clipRect: Rect = Rect(target.screenSpaceBounds)
                clipRect.offsetTo(0, 0)
                if (target.mode == RemoteAnimationTargetCompat.MODE_CLOSING) {
                    // The orientation handler derives the scale between the current rect and the
                    // full layout. tmpPos becomes the current rect's offset from the layout's
                    // top-left before the handler adjusts it.
                    val scale: Float =
                        orientationHandler.calculateScale(
                            mCurrentWindowRect, mMainLayoutRect
                        )
                    tmpPos.x = mCurrentWindowRect.left - mMainLayoutRect.left
                    tmpPos.y = mCurrentWindowRect.top - mMainLayoutRect.top
                    var alpha: Float
                    var cornerRadius: Float
                    // First phase: alphaProgress runs 0..1 across progress 0..0.55. For example,
                    // progress 0.275 gives 0.5, so the corner radius is halfway between
                    // launcherCornerRadius and iconRadius, and the handler applies half the crop
                    // using delta.
                    if (progress <= CLOSE_WINDOW_STOP_CLIP) {
                        val alphaProgress =
                            Utilities.boundToRange((progress - CLOSE_WINDOW_START_CLIP) / (CLOSE_WINDOW_STOP_CLIP - CLOSE_WINDOW_START_CLIP), 0f, 1f)
                        alpha = 1f
                        cornerRadius =
                            Utilities.mapRange(alphaProgress, launcherCornerRadius, iconRadius)
                        orientationHandler.updateTaskViewWindowCrop(
                            mCropRect, mMainLayoutRect,
                            alphaProgress, delta
                        )
                        orientationHandler.calculateTaskViewWindowTranslationX(
                            tmpPos, mCurrentWindowRect,
                            mMainLayoutRect, scale
                        )
                    } else {
                        // Second phase: the crop is held at its full amount (1f) and the radius at
                        // iconRadius. Alpha fades from 1 at 0.55 to 0 at 0.9, clamped to 0..1, and
                        // is 0 from 0.9 on.
                        alpha =
                            if (progress < CLOSE_ICON_ALPHA_THRESHOLD) Utilities.boundToRange(
                                Utilities.mapToRange(
                                    progress,
                                    CLOSE_WINDOW_STOP_CLIP,
                                    CLOSE_ICON_ALPHA_THRESHOLD,
                                    1f, 0f,
                                    Interpolators.LINEAR
                                ),
                                0f, 1f
                            ) else 0.toFloat()
                        orientationHandler.updateTaskViewWindowCrop(
                            mCropRect, mMainLayoutRect,
                            1f, delta
                        )
                        orientationHandler.calculateTaskViewWindowTranslationX(
                            tmpPos, mCurrentWindowRect,
                            mMainLayoutRect, scale
                        )
                        cornerRadius = iconRadius
                    }
                    // Scale comes first and the translation is posted after it, so the offset
                    // moves the window in screen pixels instead of being scaled.
                    matrix.setScale(scale, scale)
                    matrix.postTranslate(tmpPos.x, tmpPos.y)
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            "TaskView", TAG,
                            "onAnimationUpdate: progress = " + progress
                                + ", windowAlpha = " + alpha
                                + ", tmpPos_x = " + tmpPos.x + ", tmpPos_y = " + tmpPos.y
                                + ", currentRect = " + mTargetWindowRect
                                + ", mCropRect = " + mCropRect
                                + ", cardRect = " + cardRect + ", delta = " + delta
                                + ", scale = " + scale
                        )
                    }
                    // Layer Int.MAX_VALUE puts the closing window above the other targets in this
                    // transaction.
                    builder.setMatrix(matrix).setWindowCrop(mCropRect).setAlpha(alpha)
                        .setCornerRadius(cornerRadius).setLayer(Int.MAX_VALUE)
                } else {
                    // Non-closing targets stay at their offset, cropped to their own size and
                    // fully opaque.
                    matrix.setTranslate(tmpPos.x, tmpPos.y)
                    builder.setMatrix(matrix).setWindowCrop(clipRect).setAlpha(1f)
                }
            }
            // The card is scaled so that its base width, cardHeight, matches the frame rect's
            // width. For example, cardHeight 200 and a 600-wide rect give scale 3.
            val cardScale = mTargetWindowRect.width() / cardHeight
            val delta = abs(
                (1 - progress) * (startWindowRect.height() - startWindowRect
                    .width()) / 2
            )
            cardRect.set(
                mTargetWindowRect.left, mTargetWindowRect.top + delta,
                mTargetWindowRect.right, mTargetWindowRect.top + mTargetWindowRect.width()
                        + delta,
            )
            // The card's rect starts at the frame rect's top-left and is at most square: a 300x600
            // frame rect gives a 300x300 card rect.
            val scaledHeight = mTargetWindowRect.width().coerceAtMost(mTargetWindowRect.height())
            cardRect.set(
                mTargetWindowRect.left, mTargetWindowRect.top, mTargetWindowRect.right,
                mTargetWindowRect.top + scaledHeight,
            )
            // Without a card surface, only the app windows are updated this frame.
            if (cardLeash != null) {
                cardMatrix.setScale(cardScale, cardScale)
                cardMatrix.postTranslate(cardRect.left, cardRect.top)
                // The crop covers the whole card buffer; the resizing comes from the matrix alone.
                cardCropRect[0, 0, cardLeash.getWidth()] = cardLeash.getHeight()
                // The card's corner radius grows with its width: the base radius times the current
                // width over cardHeight. For example, 20 px with width 400 and cardHeight 200
                // gives 40 px.
                val crt = cardRect.width() / cardHeight * finalIconRadius
                val builder: SurfaceTransaction.SurfaceProperties =
                    transaction.forSurface(cardLeash)
                builder.setAlpha(1f).setWindowCrop(cardCropRect).setMatrix(cardMatrix)
                    .setCornerRadius(crt)
            }
            // All of this frame's surface changes go to the applier as one batch.
            transactionApplier.scheduleApply(transaction)
        }

        /**
         * Adds the launcher depth animation toward state to anim. Only BaseQuickstepLauncher
         * instances get it; for other launchers nothing is added. Depth uses the speed-level
         * interpolator, unless the launcher is in SPRING_LOADED or the target state is
         * SPRING_LOADED, in which case the spring-loaded translate path is used.
         */
        @JvmStatic
        private fun addDepthAnimationForState(
            launcher: Launcher,
            state: LauncherState,
            anim: AnimatorSet, speedLevel: Int, duration: Long
        ) {
            if (launcher is BaseQuickstepLauncher) {
                // The PendingAnimation collects the depth animators with the given duration.
                // buildAnim turns them into one animator, which starts together with the other
                // children of anim.
                val depthAnimation = PendingAnimation(duration)
                val stateAnimationConfig = StateAnimationConfig()
                stateAnimationConfig.setInterpolator(
                    13,
                    OplusStaggeredWorkspaceAnim.ANIMATION_INTERPOLATORS[speedLevel]
                )
                (launcher as BaseQuickstepLauncher).depthController.addDepthAnimation(
                    state,
                    stateAnimationConfig, depthAnimation,
                    if (!launcher.isInState(LauncherState.SPRING_LOADED) && state !== LauncherState.SPRING_LOADED
                    ) OplusStaggeredWorkspaceAnim.ANIMATION_INTERPOLATORS[speedLevel] else OplusSpringLoadedState.LOAD_TRANSLATE_PATH
                )

                anim.play(depthAnimation.buildAnim())
            }
        }

        /**
         * Fades the task view from 0 to the alpha that state gives it, using the speed-level
         * interpolator. Nothing is added when the launcher is not a com.android.launcher.Launcher
         * or has no task view manager or task view.
         */
        @JvmStatic
        private fun addTaskViewAnimationForState(
            launcher: Launcher,
            state: LauncherState,
            anim: AnimatorSet, speedLevel: Int, duration: Long
        ) {
            if (launcher !is com.android.launcher.Launcher) {
                return
            }
            val launcherd: com.android.launcher.Launcher =
                launcher as com.android.launcher.Launcher
            val taskViewManager = launcherd.getTaskViewManager() ?: return
            val taskView = taskViewManager.taskView ?: return
            val finalValue = state.getLauncherTaskViewAlpha(launcher)
            val animator: ObjectAnimator =
                ObjectAnimator.ofFloat(taskView, TaskViewManager.TASK_VIEW_ALPHA, 0f, finalValue)
            animator.interpolator = OplusStaggeredWorkspaceAnim.ANIMATION_INTERPOLATORS[speedLevel]
            animator.setDuration(duration)
            // onAnimationEnd also runs when a started animator is cancelled, so the task view
            // still ends at finalValue rather than at a partial alpha.
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    TaskViewManager.TASK_VIEW_ALPHA.set(taskView, finalValue)
                }
            })
            anim.play(animator)
        }

        /**
         * Builds the set for returning to NORMAL: the task view fade and the depth change run
         * together with one duration. A destroyed launcher gets an empty set.
         */
        @JvmStatic
        fun createWindowAnimationToTaskViewAnimation(launcher: Launcher): AnimatorSet {
            LogUtils.d(
                "TaskView", TAG, "createWindowAnimationToTaskViewAnimation()"
            )
            val anim = AnimatorSet()
            if (launcher.isDestroyed) {
                return anim
            }
            val view = launcher.getOverviewPanel<RecentsView<*,*>>()
            // Stops any ongoing scroll of the recents view immediately, before the animations are
            // built.
            view.scroller.forceFinished(true)
            // The speed level is clamped to 0..1, so only the 360 ms and 500 ms entries are ever
            // read. For example, level 2 becomes 1 and yields 500 ms, and a negative level yields
            // 360 ms.
            val speedLevel = Utilities.boundToRange(
                AppLaunchAnimSpeedHandler.sSpeedLevel,
                0, 1
            )
            val duration = ANIMATION_DURATION_MS[speedLevel]
            var state: LauncherState = LauncherState.NORMAL
            addTaskViewAnimationForState(launcher, state, anim, speedLevel, duration.toLong())
            addDepthAnimationForState(launcher, state, anim, speedLevel, duration.toLong())
            return anim
        }

        /**
         * Builds the animator that closes an app window into a card view. The launcher must be a
         * com.android.launcher.Launcher, or the cast throws. The light scale-and-fade animation is
         * returned instead when the closing package should not animate to a remote view position,
         * or when no view info is stored. On every path, the task view's touchability is refreshed
         * when the animation ends.
         */
        @JvmStatic
        fun getMenuClosingWindowAnimators(
            launcher: Launcher,
            appTargets: Array<RemoteAnimationTargetCompat>
        ): ValueAnimator {
            val launcherd: com.android.launcher.Launcher =
                launcher as com.android.launcher.Launcher
            val taskViewManager: TaskViewManager? = launcherd.getTaskViewManager()
            // The task view manager is switched to NORMAL at build time, before the animation
            // starts.
            taskViewManager?.setState(LauncherState.NORMAL)
            // Shared end listener: the task view becomes touchable only if a manager exists and it
            // can go back to the task view.
            val touchableTaskViewListener: NullableAnimatorListenerAdapter =
                object : NullableAnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        val canTaskViewTouchable = (taskViewManager != null
                                && taskViewManager.canGoBackToTaskView())
                        taskViewManager?.setTaskViewTouchable(canTaskViewTouchable)
                    }
                }
            val closingPkg = TaskViewCommonUtils.findClosingAppPackage(appTargets)
            if (!RemoteAnimationUtils.shouldAnimateToRemoteViewPosition(closingPkg)) {
                val animator = LightAnimation.getLightWindowAnimation(launcher, appTargets, false)
                animator.addListener(touchableTaskViewListener)
                return animator
            }
            // The stored view info supplies the card's on-screen rect and its surface. When it is
            // absent, the light fallback is used.
            val rawData: Any? = RemoteAnimationUtils.remoteAnimationViewInfo.get()
            if (rawData == null) {
                val animator: ValueAnimator = LightAnimation.getLightWindowAnimation(
                    launcher, appTargets, false)
                animator.addListener(touchableTaskViewListener)
                return animator
            }
            val data: RemoteAnimationViewInfo = rawData as RemoteAnimationViewInfo
            // The icon rect is where the window ends. mMainLayoutRect is the closing window's full
            // bounds, and mTargetWindowRect is a copy that is transformed below into the start
            // rect.
            val mClosingTargetIconRect: RectF = RectF(data.viewLocation)
            val mMainLayoutRect = TaskViewCommonUtils.getWindowBounds(appTargets, RemoteAnimationTargetCompat.MODE_CLOSING)
            val mTargetWindowRect = RectF(mMainLayoutRect)
            // Surface changes are applied through the drag layer's view.
            val transactionApplier = SurfaceTransactionApplier(launcherd.getDragLayer())
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "TaskView", TAG,
                    "getClosingWindowAnimators: closingPkg = " + closingPkg + ", startBounds = "
                            + mTargetWindowRect.toShortString() + ", targetBounds = "
                            + mClosingTargetIconRect.toShortString()
                )
            }
            val mCropRect = Rect()
            val cardRect = RectF()
            val cardCropRect = Rect()
            val mCompactRemoteWindowFromHome = Matrix()
            val mHomeFromCompactRemoteWindow = Matrix()
            val tmpPos = PointF()
            val iconSize = mClosingTargetIconRect.width()
            // launcherCornerRadius is the card's corner radius scaled from icon width up to full
            // window width. For example, window width 1080, radius 24 and icon width 216 give 120.
            // It is the radius the closing window ends with.
            val targetWindowCornerRadius: Int = launcher.getResources()
                .getDimensionPixelSize(R.dimen.braketspace_card_view_corner_radius)
            val launcherCornerRadius =
                mMainLayoutRect.width() * targetWindowCornerRadius / iconSize
            val roundedCornerLoader = RoundCornerLoader.INSTANCE.get(launcher)
            // The screen corner radius in pixels, passed per frame as the closing window's
            // starting corner radius.
            val finalIconRadius = roundedCornerLoader.screenRoundCornerRadiusPx
            val mCurrentWindowRect = RectF()

            val matrix = Matrix()
            val cardMatrix = Matrix()
            // rotation comes from the display controller's info and rawRotation from the display
            // itself; together they select the orientation handler.
            val rotation: Int = DisplayController.INSTANCE.get(launcher).getInfo().rotation
            val rawRotation: Int = launcherd.getDisplay().getRotation()
            val app: RemoteAnimationTargetCompat? = TaskViewCommonUtils.getClosingAppTarget(appTargets)
            val recentsView =
                launcher.getOverviewPanel<RecentsView<*, *>>()
            // The simulator is set up with the device profile, the closing app as preview when one
            // exists, and the same rotation for layout and display.
            val mTaskViewSimulator = TaskViewSimulator(
                launcher, recentsView.sizeStrategy
            )
            mTaskViewSimulator.setDp(launcherd.getDeviceProfile())
            if (app != null) {
                mTaskViewSimulator.setPreview(app)
            }
            mTaskViewSimulator.setLayoutRotation(rotation, rotation)
            mTaskViewSimulator.applyWindowToHomeRotation(mHomeFromCompactRemoteWindow)
            val taskViewOrientationHandler: PagedOrientationHandler =
                mTaskViewSimulator.getOrientationState().getOrientationHandler()
            val mPagedOrientationHandler =
                TaskViewCommonUtils.getPagedOrientationHandler(rawRotation, rotation, taskViewOrientationHandler)
            // mTargetWindowRect is mapped first by the simulator's current matrix and then by the
            // inverse of the home-from-window rotation. The result is the start rect handed to the
            // animator.
            mTaskViewSimulator.getCurrentMatrix().mapRect(mTargetWindowRect)
            mHomeFromCompactRemoteWindow.invert(mCompactRemoteWindowFromHome)
            mCompactRemoteWindowFromHome.mapRect(mTargetWindowRect)
            // delta is the height gap between the start rect and the icon scaled to the same
            // width. For example, a 1080x2340 rect and a 216x216 icon give scale 5 and delta 1260.
            // It feeds the window crop on every frame.
            val iconScale =
                mTargetWindowRect.width() / mClosingTargetIconRect.width()
            val delta = abs(
                mTargetWindowRect.height() - mClosingTargetIconRect
                    .height() * iconScale
            )
            TaskViewCommonUtils.getClosingAppsLeash(appTargets)
            // Before any frame, the card surface is made visible at the top layer but fully
            // transparent. Each frame then sets its alpha to 1.
            val cardLeash = data.viewSurface
            if (cardLeash != null) {
                val transaction: SurfaceControl.Transaction = SurfaceControl.Transaction()
                transaction.setVisibility(cardLeash, true)
                transaction.setLayer(cardLeash, Int.MAX_VALUE)
                transaction.setAlpha(cardLeash, 0f)
                transaction.show(cardLeash)
                transaction.apply()
            }
            val animator = AppTransitionValueAnimator(0f, mTargetWindowRect, mClosingTargetIconRect)
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "TaskView", TAG,
                    "getClosingWindowAnimators-final: startBounds = " +
                            mTargetWindowRect.toShortString() +
                            ", targetBounds = " + mClosingTargetIconRect.toShortString()
                )
            }
            // Each update passes this frame's window rect, icon rect and progress, along with the
            // geometry computed above, to updateMenuClosingWindow.
            animator.addTransitionUpdateListener { windowRect, iconRect, progress ->
                updateMenuClosingWindow(
                    mCompactRemoteWindowFromHome, mCurrentWindowRect,
                    appTargets, tmpPos,
                    mPagedOrientationHandler, mMainLayoutRect, launcherCornerRadius,
                    mCropRect, delta, finalIconRadius.toFloat(), matrix, cardRect,
                    iconSize, mTargetWindowRect, cardLeash, transactionApplier, cardMatrix,
                    cardCropRect, targetWindowCornerRadius, windowRect, iconRect, progress
                )
            }

            animator.addAnimatorListener(object : AnimatorListenerAdapter() {
                // On start, a trace section opens and other apps' remote animation is told the
                // closing package. When the package name is null or empty, nothing is sent.
                override fun onAnimationStart(animation: Animator) {
                    LogUtils.d(
                        "TaskView", TAG,
                        "getMenuClosingWindowAnimators-onAnimationStart()"
                    )
                    TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.MENU_TO_BRACKET_SPACE)
                    if (!closingPkg.isNullOrEmpty()) {
                        val animationInfo = Bundle()
                        animationInfo.putString("key_closing_pkg", closingPkg)
                        OtherAppsRemoteAnimationProxy.onRecentsAnimationStart(animationInfo)
                    }
                }

                // On end, the status bar is hidden, the trace section closes and the stored view
                // info is cleared. With a package name, the card surface is first handed over as
                // viewLeash and the two-argument clear is used.
                override fun onAnimationEnd(animation: Animator) {
                    LogUtils.d(
                        "TaskView", TAG,
                        "getMenuClosingWindowAnimators-onAnimationEnd()"
                    )
                    SystemBarHelper.hideStatusBar((launcher as com.android.launcher.Launcher).getWindow())
                    TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.MENU_TO_BRACKET_SPACE)
                    if (!closingPkg.isNullOrEmpty()) {
                        val animationInfo = Bundle()
                        animationInfo.putObject("viewLeash", cardLeash)
                        OtherAppsRemoteAnimationProxy.onRecentsAnimationFinished(animationInfo)
                        RemoteAnimationUtils.setRemoteAnimationViewInfo(null, true)
                    } else {
                        RemoteAnimationUtils.setRemoteAnimationViewInfo(null)
                    }
                }
            })
            // The same touchability listener that is used on the fallback paths.
            animator.addAnimatorListener(touchableTaskViewListener)

            // Returns the wrapped ValueAnimator rather than the AppTransitionValueAnimator itself.
            return animator.getAnimator()
        }
    }

    /**
     * Fallback animation that scales and fades a window about its own center instead of moving it
     * to a card.
     */
    internal object LightAnimation {
        private const val DURATION_WS_FAST: Long = 380
        private const val DURATION_WS_SLOW: Long = 450

        /**
         * The smallest window scale: an opening window grows from it, and a closing window shrinks
         * to it.
         */
        private const val MIN_WINDOW_SCALE = 0.6f

        /**
         * Opening and closing use identical curve values.
         */
        private val INTERPOLATOR_APP_OPENING: PathInterpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
        private val INTERPOLATOR_APP_CLOSING: PathInterpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)

        /**
         * Durations by speed level; getLightWindowAnimation always reads index 1, the fast 380 ms.
         */
        private val DURATION_LIGHT_WINDOW_SCALE = longArrayOf(DURATION_WS_SLOW, DURATION_WS_FAST)

        /**
         * Builds a 380 ms animator. Each frame, it scales and fades the windows in the animated
         * direction: opening targets when isOpen, closing targets otherwise. All other targets
         * stay at their offset, fully opaque with square corners. Building the animator clears the
         * stored remote view info at once.
         */
        @JvmStatic
        fun getLightWindowAnimation(
            launcher: Launcher, targets: Array<RemoteAnimationTargetCompat>,
            isOpen: Boolean,
        ): ValueAnimator {
            // This rect stays empty and is only written to the log.
            val mainLayoutRect: RectF = RectF()
            LogUtils.d(
                TAG, "getLightWindowAnimation, isOpen = "
                        + isOpen + ", mainLayoutRect=" + mainLayoutRect.toShortString()
            )

            val transactionApplier = SurfaceTransactionApplier(launcher.getDragLayer())
            // One transaction, matrix, point and crop rect are shared by all frames and all
            // targets.
            val transaction =
                SurfaceTransaction()
            val matrix = Matrix()
            val tmpPos = Point()
            val cropRect = Rect()

            // Animated windows keep the screen's corner radius for the whole animation.
            val windowCornerRadius: Float = RoundCornerLoader.INSTANCE.get(launcher).getScreenRoundCornerRadiusPx().toFloat()
            val duration = DURATION_LIGHT_WINDOW_SCALE[1]
            val interpolator = if (isOpen) INTERPOLATOR_APP_OPENING else INTERPOLATOR_APP_CLOSING

            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.setDuration(duration)
            animator.setInterpolator(interpolator)
            animator.addUpdateListener(object : MultiValueUpdateListener() {
                // Both FloatProps run over the full duration with no delay. Opening goes from
                // alpha 0 to 1 and scale 0.6 to 1; closing runs the reverse and ends at alpha 0
                // and scale 0.6.
                val mAlpha =
                    if (isOpen) FloatProp(
                        0f,
                        1f,
                        0f,
                        duration,
                        interpolator
                    ) else FloatProp(
                        1f,
                        0f,
                        0f,
                        duration,
                        interpolator
                    )

                val mScale = if (isOpen) FloatProp(
                    MIN_WINDOW_SCALE,
                    1f,
                    0f,
                    duration,
                    interpolator
                ) else FloatProp(
                    1f,
                    MIN_WINDOW_SCALE,
                    0f,
                    duration,
                    interpolator
                )


                override fun onUpdate(percent: Float, initOnly: Boolean) {
                    for (target in targets) {
                        val builder: SurfaceTransaction.SurfaceProperties = transaction.forSurface(target.leash)
                        // Only targets in the animated direction are transformed. For example,
                        // when closing, an opening target falls to the else branch and stays in
                        // place.
                        if ((target.mode == RemoteAnimationTargetCompat.MODE_OPENING && isOpen)
                            || (target.mode == RemoteAnimationTargetCompat.MODE_CLOSING && !isOpen)
                        ) {
                            val scale = mScale.value
                            // Scaling pivots on the center of the target's screen bounds. For
                            // example, a 1080x2340 window at scale 0.6 shows as 648x1404 around
                            // the same center.
                            matrix.setScale(
                                scale,
                                scale, target.screenSpaceBounds.centerX().toFloat(),
                                target.screenSpaceBounds.centerY().toFloat()
                            )
                            // The crop is the full target size at the origin, and layer
                            // Int.MAX_VALUE keeps the animated window above the others.
                            val clipRect = Rect(target.screenSpaceBounds)
                            clipRect.offsetTo(0, 0)
                            builder.setMatrix(matrix).setAlpha(mAlpha.value)
                                .setCornerRadius(windowCornerRadius)
                                .setWindowCrop(clipRect).setLayer(Int.MAX_VALUE)
                        } else {
                            // Other targets are translated to their local offset, or to their
                            // position when local bounds are missing. They are cropped to their
                            // local bounds when present, and otherwise to their screen bounds.
                            if (target.localBounds != null) {
                                tmpPos.set(
                                    target.localBounds!!.left,
                                    target.localBounds!!.top
                                )
                            } else {
                                tmpPos.set(target.position.x, target.position.y)
                            }
                            matrix.setTranslate(tmpPos.x.toFloat(), tmpPos.y.toFloat())
                            if (target.localBounds != null) {
                                cropRect.set(target.localBounds as Rect)
                            } else {
                                cropRect.set(target.screenSpaceBounds)
                            }
                            builder.setMatrix(matrix).setAlpha(1f).setCornerRadius(0f)
                                .setWindowCrop(cropRect)
                        }
                    }
                    // Every target's changes for this frame are scheduled together.
                    transactionApplier.scheduleApply(transaction)
                }
            })
            // Opens the trace section on start; the matching end is in the next listener.
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.LIGHT_MENU_TO_BRACKET_SPACE)
                }

                override fun onAnimationEnd(p0: Animator) {
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                override fun onAnimationRepeat(p0: Animator) {
                }

            })
            animator.addListener(object : AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                // Also runs after a started animator is cancelled, so the system bars are hidden
                // and the trace closes in either case.
                override fun onAnimationEnd(animation: Animator) {
                    SystemBarHelper.hideSystemBars(launcher.getWindow())
                    TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.LIGHT_MENU_TO_BRACKET_SPACE)
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}

            })
            // The stored view info is cleared when the animator is built, not when it finishes.
            RemoteAnimationUtils.setRemoteAnimationViewInfo(null)

            return animator
        }
    }
    /**
     * Cross-fades between the launcher's drag layer and the task view, plus access to the
     * starting-multiple-tasks flag held by SystemUiProxy.
     */
    internal object TaskViewOpenCloseAnimation {
        private const val TASK_VIEW_OPEN_DURATION_MS: Long = 380
        /**
         * The drag layer's fade back in on close uses the same 380 ms as the task view's fade in
         * on open.
         */
        private const val LAUNCHER_VIEWS_OPEN_DURATION_MS: Long = TaskViewOpenCloseAnimation.TASK_VIEW_OPEN_DURATION_MS
        private const val LAUNCHER_VIEWS_CLOSE_DURATION_MS: Long = 300
        private const val TASK_VIEW_CLOSE_DURATION_MS: Long = 300
        private val ANIMATION_INTERPOLATOR: PathInterpolator = PathInterpolator(0.33f, 0.00f, 0.67f, 1f)

        /**
         * Function form of the property below. Both query SystemUiProxy on every call, and nothing
         * is cached here.
         */
        @JvmStatic
        fun isStartingMultipleTasks(): Boolean = isStartingMultipleTasks

        @JvmStatic
        @get:JvmName("isStartingMultipleTasksProp")
        val isStartingMultipleTasks: Boolean
            get() {
                val result: Boolean = SystemUiProxy.INSTANCE.get(LauncherApplication.getAppContext()).isStartingMultipleTasks
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        "", TAG, "isStartingMultipleTasks=$result"
                    )
                }
                return result
            }

        /**
         * Clears the flag in SystemUiProxy and logs when debug logging is on.
         */
        @JvmStatic
        fun resetStartingMultipleTasks() {
            SystemUiProxy.INSTANCE.get(LauncherApplication.getAppContext()).resetStartingMultipleTasks()
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    "", TAG, "resetIsStartingMultipleTasks"
                )
            }
        }


        /**
         * Alpha property for the drag layer: reading a null layer gives 1, writing to a null layer
         * does nothing, and writes go through setAlphaByTaskView rather than setAlpha.
         */
        private val DRAG_LAYER_ALPHA: FloatProperty<OplusDragLayer> =
            object : FloatProperty<OplusDragLayer>("Alpha: dragLayer") {
                override fun get(dragLayer: OplusDragLayer?): Float {
                    return if (dragLayer != null) dragLayer.getAlpha() else 1f
                }

                override fun setValue(dragLayer: OplusDragLayer?, alpha: Float) {
                    if (dragLayer != null) {
                        dragLayer.setAlphaByTaskView(alpha)
                    }
                }
            }

        /**
         * Builds the set that leaves the task view. The task view fades to 0 over 300 ms, and
         * unless a swipe-to-recents animation is running, the drag layer fades over 380 ms.
         * doOnStart and doOnEnd wrap the set inside an EXIT_TASK_VIEW trace section.
         */
        @JvmStatic
        fun createTaskViewCloseAnimation(
            launcher: Launcher,
            taskView: LauncherTaskView?,
            helper: SwipeToRecentAnimationHelper?,
            doOnStart: (Animator) -> Unit, doOnEnd: (Animator) -> Unit
        ): AnimatorSet {
            val animatorSet = AnimatorSet()
            // With no task view, the set has no child animations and carries only the start and
            // end callbacks.
            if (taskView == null) {
                animatorSet.addListener(object : AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.EXIT_TASK_VIEW)
                        doOnStart(animator)
                    }

                    override fun onAnimationEnd(animator: Animator) {
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }
                })
                animatorSet.addListener(object : AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        // doOnEnd runs before the trace section closes.
                        doOnEnd(animator)
                        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.EXIT_TASK_VIEW)
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }
                })
                return animatorSet
            }

            // While the swipe helper's animation is running, the drag layer is not animated here.
            if (helper == null || !helper.isAnimatingRunning()) {
                val dragLayer: OplusDragLayer = launcher.getDragLayer()
                // In an overview-UI state the drag layer fades to 0; otherwise it fades to its
                // stored target alpha.
                val targetAlpha = if ((launcher.getStateManager()
                        .getState() as LauncherState).overviewUi
                ) 0f else dragLayer.targetAlpha
                val animator: ObjectAnimator =
                    ObjectAnimator.ofFloat(dragLayer, DRAG_LAYER_ALPHA, targetAlpha)
                animator.setDuration(LAUNCHER_VIEWS_OPEN_DURATION_MS)
                animator.setInterpolator(ANIMATION_INTERPOLATOR)
                // Only on success and outside overview UI, the target alpha is applied again at
                // the end, read at that moment rather than when the set was built.
                animator.addListener(object : AnimationSuccessListener() {
                    override fun onAnimationSuccess(animator: Animator) {
                        if (!(launcher.getStateManager().getState() as LauncherState).overviewUi) {
                            DRAG_LAYER_ALPHA.set(dragLayer, dragLayer.getTargetAlpha())
                        }
                    }
                })
                animatorSet.play(animator)
            }
            // Fades from the task view's current alpha to 0. The drag layer's 380 ms makes the
            // whole set outlast this 300 ms fade.
            val animator: ObjectAnimator = ObjectAnimator.ofFloat(
                taskView, TaskViewManager.TASK_VIEW_ALPHA, 0f
            )
            animator.setDuration(TASK_VIEW_CLOSE_DURATION_MS)
            animator.setInterpolator(ANIMATION_INTERPOLATOR)
            animatorSet.play(animator)

            animatorSet.addListener(object : AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.EXIT_TASK_VIEW)
                    doOnStart(animator)
                }

                override fun onAnimationEnd(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
            // doOnEnd runs before the EXIT_TASK_VIEW trace section closes.
            animatorSet.addListener(object : AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    doOnEnd(animator)
                    TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.EXIT_TASK_VIEW)
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
            return animatorSet
        }

        /**
         * Builds the set that enters the task view. The drag layer fades to 0 over 300 ms. Unless
         * a swipe-to-recents animation is running, the task view also fades over 380 ms and,
         * outside overview UI, a depth animation is added. The start callback also hides the
         * launcher overlay.
         */
        @JvmStatic
        fun createTaskViewOpenAnimation(
            launcher: Launcher,
            taskView: LauncherTaskView?,
            helper: SwipeToRecentAnimationHelper?,
            doOnStart: (Animator) -> Unit, doOnEnd: (Animator) -> Unit
        ): AnimatorSet {
            val animatorSet = AnimatorSet()
            if (taskView == null) {
                animatorSet.addListener(object : AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.ENTER_TASK_VIEW)
                        doOnStart(animator)
                    }

                    override fun onAnimationEnd(animator: Animator) {
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }
                })
                animatorSet.addListener(object : AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        doOnEnd(animator)
                        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.ENTER_TASK_VIEW)
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }
                })
                return animatorSet
            }

            // isLauncherTop is true only while the helper's animation is running. It then skips
            // both the task view fade and the depth animation.
            val isLauncherTop = helper != null && helper.isAnimatingRunning()

            // In overview UI the task view fades to 0; otherwise it fades to fully opaque.
            val taskViewAlpha = if ((launcher.getStateManager().getState() as LauncherState).overviewUi)
                0f
            else
                1f
            val dragLayer: OplusDragLayer = launcher.getDragLayer()
            val animator1: ObjectAnimator = ObjectAnimator.ofFloat(dragLayer, DRAG_LAYER_ALPHA, 0f)
            animator1.setDuration(LAUNCHER_VIEWS_CLOSE_DURATION_MS)
            animator1.setInterpolator(ANIMATION_INTERPOLATOR)
            animator1.addListener(object : AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    // The drag layer's target alpha is reset to 1 at start, so a later close fade
                    // outside overview UI brings the drag layer back to full opacity.
                    dragLayer.setTargetAlpha(1f)
                }

                override fun onAnimationEnd(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
            animatorSet.play(animator1)
            if (!isLauncherTop) {
                val animator2: ObjectAnimator = ObjectAnimator.ofFloat(
                    taskView, TaskViewManager.TASK_VIEW_ALPHA, taskViewAlpha
                )
                animator2.setDuration(TASK_VIEW_OPEN_DURATION_MS)
                animator2.setInterpolator(ANIMATION_INTERPOLATOR)
                animatorSet.play(animator2)
            }
            // The depth animator, built with both arguments 0 and run over 300 ms, is added only
            // outside overview UI and when no swipe is running.
            if (!(launcher.getStateManager().getState() as LauncherState).overviewUi && !isLauncherTop) {
                val depthAnimator: Animator =
                    launcher.getDepthController().createDepthAnim(0f, 0f)
                depthAnimator.setDuration(LAUNCHER_VIEWS_CLOSE_DURATION_MS)
                depthAnimator.setInterpolator(ANIMATION_INTERPOLATOR)
                animatorSet.play(depthAnimator)
            }

            animatorSet.addListener(object : AnimatorListener {
                // The trace section opens and doOnStart runs before the overlay is hidden.
                override fun onAnimationStart(animator: Animator) {
                    TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.ENTER_TASK_VIEW)
                    doOnStart(animator)
                    launcher.getOverlayManager().hideOverlay(true)
                }

                override fun onAnimationEnd(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
            animatorSet.addListener(object : AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                }

                // doOnEnd runs before the ENTER_TASK_VIEW trace section closes. It also runs when
                // a started set is cancelled, since the set then reports its end.
                override fun onAnimationEnd(animator: Animator) {
                    doOnEnd(animator)
                    TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.ENTER_TASK_VIEW)
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })

            return animatorSet
        }
    }
}
