/*
 * Drives the window side of the animation that shrinks an app window into the capsule position
 * held by CapsuleManager, for both an upward swipe and a side or predictive-back gesture. A
 * prepare method first gathers the start and target rectangles, crop rectangles, corner radii,
 * blur values and surfaces into one CapsuleWindowAnimationParams. The matching listener factories
 * then take that object: when the animator starts they start the warp-effect handler and its blur
 * spring, and on each spring frame they map the current rectangle into window space and write
 * alpha, crop, matrix and corner radius to every valid target leash. The warp handler and blur
 * spring are instance state shared by both gestures. Each listener factory rebuilds them, so the
 * prepare call, then the listener factories, then the animation start must run in that order for
 * one animation.
 */
package com.android.launcher3.capsule

import android.animation.Animator
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Trace
import android.view.Surface
import android.view.SurfaceControl
import com.android.common.debug.DebugLogPUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher3.Launcher
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.NullableAnimatorListener
import com.android.launcher3.taskbar.TaskbarStateUtils
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.util.DisplayController
import com.android.quickstep.LauncherBackParams
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.SplitScreenBounds
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.util.TransformParams
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.FloatValueHolder
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.views.RecentsView
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.gesture.OplusGestureState
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.SwipeUpSpringAnim
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.systemui.shared.system.CapsuleAnimationUtil

/**
 * Holds no window state of its own beyond the warp handler and its blur spring. Every
 * per-animation value travels in CapsuleWindowAnimationParams, which the caller passes back into
 * the listener factories.
 */
class CapsuleWindowAnimator(private val helper: CapsuleAnimationHelper) {
    private val TAG: String = "CapsuleWindowAnimator"
    /**
     * Spring that drives the warp handler's blur from 0 to 1. It is built in
     * initCapsuleWarpEffectBlurSpringAnim, started in onAnimationStart and cancelled in
     * onAnimationEnd. Its end listener clears both this field and the handler.
     */
    private var mCapsuleWarpEffectBlurSpringAnim: SpringAnimation? = null
    /**
     * Created only when both a parent surface and an app leash exist. The blur spring's end
     * listener releases it and sets it to null, so per-frame code must re-check it each time it
     * reads it.
     */
    private var mCapsuleWarpEffectHandler: CapsuleWarpEffectHandler? = null

    /**
     * The fields up to targetCropRect are fixed when the prepare call runs. The transform fields
     * default to null or neutral values and are filled per frame only through copy() in
     * calWindowTransform. The two var flags are once-per-animation markers that are mutated on the
     * shared instance the listeners hold, not on the per-frame copies, so they survive across
     * frames.
     */
    data class CapsuleWindowAnimationParams(
        val startRect: RectF,
        val targetRect: RectF,
        val closeWindowRect: RectF,
        val orientationPortrait: Boolean,
        val targets: Array<RemoteAnimationTargetCompat>,
        val transformParams: TransformParams,
        val isSupportWarpEffect: Boolean,
        val parentSurface: SurfaceControl?,
        val appLeash: SurfaceControl?, // the leash of app close
        val homeToWindowPositionMap: Matrix,
        val startCropRect: RectF,
        val targetCropRect: RectF,
        val forceInvisibleRecentsView: Boolean = false,
        val startCornerWeight: Float = -1f,
        val cornerStartContentRadius: Float = 0f,
        val cornerStartContentScale: Float = 0f,
        val startCornerRadius: Float = 0f,
        val targetCornerRadius: Float = 0f,
        val transformMatrix: Matrix? = null,
        val transformCornerRadius: Float = 0f,
        val transformCropRect: Rect? = null,
        val transformWindowAlpha: Float = 1f,
        var hasRestoredTaskLayer: Boolean = false,
        var hasRestoredTaskBlur: Boolean = false
    )

    /**
     * prepare parameters for the up window animation
     */
    fun prepareAnimationParamsForSwipeUp(
        params: CapsuleAnimationController.CapsuleAnimationHandlerParams,
        startProgress: Float,
        isPinCapsule: Boolean
    ): CapsuleWindowAnimationParams {
        /**
         * Opens a synchronous trace section named after this method's window-animation setup,
         * tagged for the view category.
         */
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "$TAG#createWindowAnimationToCapsule")
        /**
         * Only the first remote target handle is used, both for its transform params and for its
         * task view simulator.
         */
        val transformParams = params.remoteTargetHandles[0].transformParams
        val tsv = params.remoteTargetHandles[0].taskViewSimulator
        /**
         * The `!!` at the later use means a null app list throws here instead of producing an
         * empty animation.
         */
        val pendingCloseTargets = params.remoteTargetHandles[0].transformParams.targetSet.unfilteredApps
        val targetCapsulePos = CapsuleManager.mTargetCapsulePos
        val startRect = RectF()
        val homeToWindowPositionMap = Matrix()
        val isOrientationPortrait = helper.config.isOrientationPortrait
        /**
         * Starts the wallpaper animation before any geometry is computed, passing a fixed reason
         * label.
         */
        params.startWallpaperAnimation.invoke("app_recent_exit")
        val isSupportNewWarpEffect = helper.config.isSupportNewWarpEffect(isPinCapsule)
        /**
         * The callback returns Any, and the cast assumes it yields a RectF. These bounds serve as
         * the fallback start rectangle, as the source for both crop rectangles and as
         * closeWindowRect for the per-frame scale.
         */
        val closingSourceWinBounds = params.getClosingSourceWinBounds.invoke(pendingCloseTargets!!) as RectF
        /**
         * Fills startRect and homeToWindowPositionMap in place. The returned Boolean becomes
         * forceInvisibleRecentsView in the params below, by position.
         */
        val continueLastAnimIfNeeded = calculateStartRect(
            params, startProgress,
            tsv!!, transformParams!!, startRect, closingSourceWinBounds, homeToWindowPositionMap
        )
        val launcher = params.activity as? Launcher
        /**
         * Warp surfaces exist only when the activity is a Launcher and the new warp effect is
         * supported. Any other case yields two nulls, so initWarpEffectHandler later creates no
         * handler.
         */
        val (parentSurface, appSurface) = launcher?.let { getWarpEffectSurfaces(it, pendingCloseTargets, isSupportNewWarpEffect) }
            ?: Pair(null, null)

        val (radius, scale) = helper.config.getContinueBlur()
        /**
         * Cancels any capsule spring still running before the new start values are taken, so two
         * springs cannot drive the capsule at once.
         */
        CapsuleManager.cancelCapsuleAsyncSpringAnim()
        val startCropRect = CapsuleAnimationHelper.calStartCropRect(closingSourceWinBounds)
        val targetCropRect = CapsuleAnimationHelper.calTargetCropRect(targetCapsulePos, closingSourceWinBounds, isOrientationPortrait)
        val (startCornerRadius, targetCornerRadius) =
            helper.config.getStartAndTargetCornerRadius(
                params.activity, isOrientationPortrait,
                targetCapsulePos, closingSourceWinBounds
            )

        /**
         * Arguments are positional up to startCornerWeight. The 13th is forceInvisibleRecentsView,
         * which onAnimationStart reads to hide the recents view.
         */
        val swipeUpWindowParams = CapsuleWindowAnimationParams(
            startRect, targetCapsulePos, closingSourceWinBounds,
            isOrientationPortrait, pendingCloseTargets, transformParams, isSupportNewWarpEffect,
            parentSurface, appSurface, homeToWindowPositionMap, startCropRect, targetCropRect,
            continueLastAnimIfNeeded,
            CapsuleAnimationHelper.calStartCornerWeight(),
            radius, scale, startCornerRadius, targetCornerRadius
        )

        LogUtils.d(TAG, "prepareAnimationParams SwipeUp: $swipeUpWindowParams")
        return swipeUpWindowParams
    }

    /**
     * prepare parameters for the side window animation
     */
    fun prepareAnimationParamsForSwipeSide(
        targets: Array<RemoteAnimationTargetCompat>,
        launcher: Launcher,
        isPredictBack: Boolean,
        predictBackParams: LauncherBackParams
    ): CapsuleWindowAnimationParams {
        // Unlike the swipe-up path, the start rectangle does not come from a live simulator. It
        // comes from the first target whose mode is 1, or from the predictive-back start
        // rectangle.
        val (startRect, closingSourceWinBounds, primaryTarget) =
            prepareSwipeSideInitialBounds(targets, launcher, isPredictBack, predictBackParams)
        val targetCapsulePos = CapsuleManager.mTargetCapsulePos
        // Builds a fresh simulator for this call only, so that the rotation mapping below can be
        // computed.
        val tsv = createTaskViewSimulator(launcher, primaryTarget)
        val rotation = DisplayController.INSTANCE.get(launcher).info.rotation
        // Receives the inverted matrix from calculatePositionMaps, which the side update listener
        // uses to map spring rectangles into window space.
        val homeToWindowPositionMap = calculatePositionMaps(tsv, rotation)
        val isOrientationPortrait = helper.config.isOrientationPortrait
        val isSupportNewWarpEffect = helper.config.isSupportNewWarpEffect(false)
        // With no target of mode 1 there is no app leash to warp, so both surfaces stay null.
        val (parentSurface, appSurface) = if (primaryTarget != null) {
            getWarpEffectSurfaces(launcher, arrayOf(primaryTarget), isSupportNewWarpEffect)
        } else {
            Pair(null, null)
        }
        // Passes the predictive-back flag so that the helper can choose the starting content blur
        // radius and scale for that case.
        val (radius, scale) = helper.config.getContinueBlur(isPredictBack)
        CapsuleManager.cancelCapsuleAsyncSpringAnim()

        val possibleStartCropRect = predictBackParams.possibleStartCropRect
        // A predictive-back gesture that already cropped the window supplies its own crop
        // rectangle, so the crop continues from there. An empty or absent one falls back to the
        // full closing bounds.
        val startCropBounds = if (isPredictBack && possibleStartCropRect != null && !possibleStartCropRect.isEmpty) {
            RectF(possibleStartCropRect)
        } else {
            closingSourceWinBounds
        }
        val startCropRect = CapsuleAnimationHelper.calStartCropRect(startCropBounds)
        // The target crop is always derived from the closing bounds, even when the start crop came
        // from the predictive-back gesture.
        val targetCropRect = CapsuleAnimationHelper.calTargetCropRect(targetCapsulePos, closingSourceWinBounds, isOrientationPortrait)
        val (startCornerRadius, targetCornerRadius) =
            helper.config.getStartAndTargetCornerRadius(launcher, isOrientationPortrait, targetCapsulePos, closingSourceWinBounds)

        // A fresh TransformParams is enough here because the side path applies its transaction
        // through a SurfaceTransactionApplier rather than through transformParams.
        val swipeSideWindowParams = CapsuleWindowAnimationParams(
            startRect, targetCapsulePos, closingSourceWinBounds,
            isOrientationPortrait, targets, TransformParams(), isSupportNewWarpEffect, parentSurface, appSurface,
            homeToWindowPositionMap, startCropRect, targetCropRect,
            startCornerWeight = CapsuleAnimationHelper.calStartCornerWeight(),
            cornerStartContentRadius = radius, cornerStartContentScale = scale,
            startCornerRadius = startCornerRadius, targetCornerRadius = targetCornerRadius
        )

        LogUtils.d(TAG, "prepareAnimationParams SwipeSide: $swipeSideWindowParams")
        return swipeSideWindowParams
    }

    private fun prepareSwipeSideInitialBounds(
        targets: Array<RemoteAnimationTargetCompat>,
        launcher: Launcher,
        isPredictBack: Boolean,
        predictBackParams: LauncherBackParams
    ): Triple<RectF, RectF, RemoteAnimationTargetCompat?> {
        // Takes the first target whose mode equals 1. Later targets with the same mode are
        // ignored.
        var primaryTarget: RemoteAnimationTargetCompat? = null
        for (target in targets) {
            if (1 == target.mode) {
                primaryTarget = target
                break
            }
        }

        // Default bounds are the full device-profile width and height at the origin. They remain
        // in use only when no target of mode 1 exists.
        val closingSourceWinBounds = RectF(
            0f, 0f,
            launcher.deviceProfile.config().widthPx.toFloat(),
            launcher.deviceProfile.config().heightPx.toFloat()
        )
        if (primaryTarget != null) {
            // screenSpaceBounds is only a base value: non-null localBounds replace it entirely.
            // Otherwise it is moved to the target's position, keeping its size. For example,
            // screen bounds (0,100,1080,2400) with position (0,0) become (0,0,1080,2300).
            closingSourceWinBounds.set(primaryTarget.screenSpaceBounds)
            val localBounds = primaryTarget.localBounds
            if (localBounds != null) {
                closingSourceWinBounds.set(localBounds)
            } else {
                val position = primaryTarget.position
                if (position != null) {
                    closingSourceWinBounds.offsetTo(position.x.toFloat(), position.y.toFloat())
                }
            }
        }

        // The helper derives the start rectangle from the window bounds. A predictive-back start
        // rectangle then overrides it only when that rectangle is non-empty.
        val startRect = CapsuleAnimationHelper.calStartRect(closingSourceWinBounds)
        if (isPredictBack) {
            val possibleStartRect = predictBackParams.possibleStartRect
            if (possibleStartRect != null && !possibleStartRect.isEmpty) {
                startRect.set(possibleStartRect)
            }
        }

        LogUtils.d(
            TAG, "prepareSideInitialBounds: startBounds = ${startRect.toShortString()}, " +
                    "targetBounds = ${CapsuleManager.mTargetCapsulePos.toShortString()}, isFromLauncherBack: $isPredictBack"
        )

        return Triple(startRect, closingSourceWinBounds, primaryTarget)
    }

    /**
     * Sets the simulator to the display rotation for both layout and display. It fills the matrix
     * through applyWindowToHomeRotation, then returns that matrix's inverse rather than the matrix
     * itself.
     */
    private fun calculatePositionMaps(tsv: TaskViewSimulator, rotation: Int): Matrix {
        val homeToWindowPositionMap = Matrix()
        tsv.setLayoutRotation(rotation, rotation)
        tsv.applyWindowToHomeRotation(homeToWindowPositionMap)
        val windowToHomePositionMap = Matrix()
        // invert() leaves the output unchanged when the matrix cannot be inverted, in which case
        // an identity matrix is returned.
        homeToWindowPositionMap.invert(windowToHomePositionMap)
        return windowToHomePositionMap
    }

    /**
     * Returns whether the recents view must be hidden during the animation. That is true only when
     * this call computed the start rectangle itself and the running task was not on the shown
     * page.
     */
    private fun calculateStartRect(
        params: CapsuleAnimationController.CapsuleAnimationHandlerParams,
        startProgress: Float,
        tsv: TaskViewSimulator,
        transformParams: TransformParams,
        startRect: RectF,
        closingSourceWinBounds: RectF,
        homeToWindowPositionMap: Matrix
    ): Boolean {
        var needForceInvisibleRecentsView = false
        // The callback fills startRect itself when it returns true. That lets a new animation pick
        // up where an interrupted one left the window, so all simulator work below is skipped.
        val continueLastAnimIfNeeded =
            params.continueLastAnimIfNeeded.invoke(startRect) as Boolean
        if (!continueLastAnimIfNeeded) {
            // The steps run in this order: the playback fraction and simulator scroll must be in
            // place before the transform is applied, and the scroll must be put back only after
            // the rectangle is read.
            setupPlaybackController(params, startProgress)
            val currentScroll = handleRecentsViewScroll(params, tsv)
            needForceInvisibleRecentsView = adjustRecentsViewForRunningTask(params, tsv)
            applyTransformAndCalculateRect(
                tsv,
                transformParams,
                startProgress,
                startRect,
                homeToWindowPositionMap
            )
            adjustStartRectForMultiWindow(params, startRect)
            restoreRecentsViewScroll(params, tsv, currentScroll)
        }
        // Applied on both paths, so a continued rectangle and a computed rectangle go through the
        // same start-rect adjustment.
        startRect.set(CapsuleAnimationHelper.calStartRect(startRect))

        // Progress 0 is always valid here, so only the rectangle is checked. Any NaN edge makes
        // the closing window bounds the start rectangle.
        if (!validateUpdateParams(0f, startRect)) {
            startRect.set(closingSourceWinBounds)
        }
        return needForceInvisibleRecentsView
    }

    private fun setupPlaybackController(
        params: CapsuleAnimationController.CapsuleAnimationHandlerParams,
        startProgress: Float
    ) {
        val playbackController = params.remoteTargetHandles[0].playbackController
        // Maps gesture progress into the controller's range by dividing by the drag length factor.
        // For example, progress 0.6 with factor 1.5 plays the home animation at 0.4.
        playbackController?.normalController?.setPlayFraction(startProgress / params.dragLengthFactor)
    }

    private fun handleRecentsViewScroll(
        params: CapsuleAnimationController.CapsuleAnimationHandlerParams,
        tsv: TaskViewSimulator
    ): Float {
        // Reads the scroll value before any change, so that restoreRecentsViewScroll can put the
        // simulator back afterwards.
        val currentScroll = tsv.recentsViewScroll.value
        LogUtils.i(
            "", TAG,
            "prepareAnimationParams: " +
                    "mRecentsViewScrollLinked = ${params.recentsViewScrollLinked}, " +
                    "defferExecuteAnimation = ${params.defferExecuteAnimation}, " +
                    "currentScroll = $currentScroll"
        )
        // Zeroes the simulator scroll only when the scroll is linked, the animation is deferred
        // and a recents view exists. Otherwise the current scroll stays in effect for the
        // transform.
        if (params.recentsViewScrollLinked && params.defferExecuteAnimation && params.recentsView != null) {
            tsv.setScroll(0f)
        }
        return currentScroll
    }

    private fun adjustRecentsViewForRunningTask(
        params: CapsuleAnimationController.CapsuleAnimationHandlerParams,
        tsv: TaskViewSimulator
    ):Boolean{
        var needForceInvisibleRecentsView = false
        params.recentsView?.let { recentsView ->
            val pendingRunningIndex = recentsView.getTaskIndexForId(params.runningTaskId)
            LogUtils.d(TAG, "prepareAnimationParams: current running index is $pendingRunningIndex")
            if (pendingRunningIndex != -1) {
                var currentPageIndex = recentsView.nextPage
                // The next page is used only for a menu-key transition whose next page differs
                // from the running index. In every other case the current page wins. For example,
                // with nextPage 3 and running index 3 the current page is used.
                if (!params.transitionFromMenuKey || Math.abs(currentPageIndex - pendingRunningIndex) <= 0) {
                    currentPageIndex = recentsView.currentPage
                }
                // A zero offset means the running task is on the chosen page, so the scroll stays
                // as set and the recents view stays visible.
                val offset = Math.abs(currentPageIndex - pendingRunningIndex).toFloat()
                if (offset > 0) {
                        // The running task is not on the shown page: scroll the simulator to that page
                        val scrollOffset = recentsView.getScrollOffset(currentPageIndex)
                        tsv.setScroll(scrollOffset.toFloat())
                        LogUtils.i(
                            "", TAG,
                        "prepareAnimationParams: running index is $pendingRunningIndex, " +
                                "current page is $currentPageIndex" +
                                ". so we should set scroll offset to $scrollOffset, " +
                                "and force invisible recents view")
                        needForceInvisibleRecentsView = true
                }
            }
        }
        return needForceInvisibleRecentsView
    }

    private fun applyTransformAndCalculateRect(
        tsv: TaskViewSimulator,
        transformParams: TransformParams,
        startProgress: Float,
        startRect: RectF,
        homeToWindowPositionMap: Matrix
    ) {
        // Applying the progress first updates the simulator's crop rectangle and matrix, which are
        // read immediately below.
        tsv.apply(transformParams.setProgress(startProgress))
        val currentCropRect = RectF(tsv.currentCropRect)
        // Fills the caller's matrix in place. The swipe-up update listener later uses this same
        // non-inverted matrix to map spring rectangles into window space.
        tsv.applyWindowToHomeRotation(homeToWindowPositionMap)
        startRect.set(currentCropRect)
        // Takes the crop rectangle through the simulator's current matrix, then through the
        // inverse rotation matrix, to express the window's on-screen rectangle in home
        // coordinates.
        tsv.currentMatrix.mapRect(startRect)
        val windowToHomePositionMap = Matrix()
        homeToWindowPositionMap.invert(windowToHomePositionMap)
        windowToHomePositionMap.mapRect(startRect)
    }

    private fun adjustStartRectForMultiWindow(
        params: CapsuleAnimationController.CapsuleAnimationHandlerParams,
        startRect: RectF
    ) {
        val currentDeviceConfig = params.deviceProfile.config()
        val isMultiWindowMode = currentDeviceConfig.isMultiWindowMode
        // Applies only in multi-window mode when the launcher is not on the first screen. The
        // rectangle is then shifted back by the screen area the launcher does not cover.
        if (isMultiWindowMode && !SplitScreenBounds.INSTANCE.isLauncherOnFirstScreen(
                params.context,
                true
            )
        ) {
            if (currentDeviceConfig.isVerticalBarLayout &&
                params.deviceState.rotationTouchHelper.displayRotation
                == Surface.ROTATION_90
            ) {
                // For example, with a real width of 2400 and 1200 available, the rectangle moves
                // 1200 px left. Any other layout or rotation shifts it up by the height difference
                // instead.
                startRect.offset(
                    -(params.realScreenSize.x - currentDeviceConfig.availableWidthPx).toFloat(),
                    0f
                )
            } else {
                startRect.offset(
                    0f,
                    -(params.realScreenSize.y - currentDeviceConfig.availableHeightPx).toFloat()
                )
            }
        }
    }

    private fun restoreRecentsViewScroll(
        params: CapsuleAnimationController.CapsuleAnimationHandlerParams,
        tsv: TaskViewSimulator,
        currentScroll: Float
    ) {
        // Restores the value read in handleRecentsViewScroll. A scroll set by
        // adjustRecentsViewForRunningTask remains in place when these flags are not both set.
        if (params.recentsViewScrollLinked && params.defferExecuteAnimation) {
            tsv.setScroll(currentScroll)
        }
    }

    private fun createTaskViewSimulator(
        l: Launcher,
        runningTaskTarget: RemoteAnimationTargetCompat?
    ): TaskViewSimulator {
        val recentsView = l.getOverviewPanel<RecentsView<*, *>>()
        // Uses the overview panel's size strategy and the launcher's device profile, so the
        // simulator's geometry matches the live recents layout.
        val tsv = TaskViewSimulator(l, recentsView.sizeStrategy)
        tsv.setDp(l.deviceProfile)
        // Without a running target the simulator has no preview, and the rotation matrix is
        // computed from layout alone.
        runningTaskTarget?.let { tsv.setPreview(it) }
        return tsv
    }

    /**
     * return warp effect surface.first is root ,second is child layer
     */
    private fun getWarpEffectSurfaces(
        l: Launcher,
        apps: Array<RemoteAnimationTargetCompat>,
        isSupportNewWarpEffect: Boolean
    ): Pair<SurfaceControl?, SurfaceControl?> {
        // Returns two nulls when the warp effect is unsupported or no app has mode 1. Otherwise it
        // returns the drag layer's root surface and the first matching app's leash.
        var parentSurface: SurfaceControl? = null
        var appSurface: SurfaceControl?
        if (!isSupportNewWarpEffect) {
            return Pair(null, null)
        }
        for (app in apps) {
            if (1 == app.mode) {
                // The root surface can itself be null if the drag layer or its view root is not
                // attached, and the pair is then only partly filled.
                parentSurface = l.dragLayer?.viewRootImpl?.surfaceControl
                appSurface = app.leash
                return Pair(parentSurface, appSurface)
            }
        }
        return Pair(null, null)
    }

    private fun initCapsuleWarpEffectBlurSpringAnim(velocityY: Float, startRect: RectF) {
        LogUtils.d(TAG, "initCapsuleWarpEffectBlurSpringAnim: handler is null:${mCapsuleWarpEffectHandler == null}")
        // No handler means nothing to blur, so no spring is built. That is why both listener
        // factories call initWarpEffectHandler first.
        if (mCapsuleWarpEffectHandler == null) {
            return
        }
        // Cancels a spring left over from an earlier animation before replacing it, so two springs
        // never drive the same handler.
        if (mCapsuleWarpEffectBlurSpringAnim?.isRunning == true) {
            mCapsuleWarpEffectBlurSpringAnim?.cancel()
        }
        // A single transaction is captured by the value holder and reused for every blur update of
        // this spring.
        val transaction = SurfaceControl.Transaction()
        val initContentRadiusAndScale = CapsuleAnimationHelper.getInitContentStartRadiusAndScale()
        val endRadius = initContentRadiusAndScale.first.toFloat()
        // The end radius is capped at 160, and 160 is also the fallback for a zero or negative
        // radius. For example, 200 becomes 160, 90 stays 90 and 0 becomes 160.
        val capsuleWarpEffectRadius = if (endRadius > 0f) Math.min(endRadius, 160f) else 160f
        val blurProgress: FloatValueHolder = object : FloatValueHolder(0f) {
            // Each spring step forwards its value to the handler, which is re-read on every step
            // because the end listener may already have cleared it.
            override fun setValue(value: Float) {
                super.setValue(value)
                mCapsuleWarpEffectHandler?.updateBlurSurface(transaction, value, capsuleWarpEffectRadius)
            }
        }
        val blurDampingRatio = 1f
        val blurStiffness = 5
        // Expresses pixels as a fraction of the start height. For example, a height of 2000 gives
        // 0.0005, so a velocity of 3 px/ms starts the spring at 0.0015. A zero height makes the
        // ratio infinite.
        val heightRatio = 1f / startRect.height()
        val velocityRatio = velocityY * heightRatio
        // One pixel of the start height counts as the smallest visible blur change, which sets
        // where the spring may settle.
        val minimumVisibleChange = heightRatio
        val springForce = SwipeUpSpringAnim.initSpringForce(
            blurDampingRatio, blurStiffness, true, false
        )
        // Drives blur progress from 0 to 1. The spring is only built here, and onAnimationStart
        // starts it.
        mCapsuleWarpEffectBlurSpringAnim =
            SpringAnimation(blurProgress, 1f).setSpring(springForce).setStartVelocity(velocityRatio)
                .setMinimumVisibleChange(minimumVisibleChange)
                .addEndListener { _, _, _, _ ->
                    LogUtils.d(TAG, "CapsuleWarpEffectBlurSpringAnim end")
                    // The end listener owns the teardown, releasing the handler and clearing both
                    // fields.
                    mCapsuleWarpEffectBlurSpringAnim = null
                    mCapsuleWarpEffectHandler?.release()
                    mCapsuleWarpEffectHandler = null
                }
    }

    private fun initWarpEffectHandler(
        animationParams: CapsuleWindowAnimationParams,
        velocity: PointF
    ) {
        // The previous handler reference is dropped before a new one may be created. When either
        // surface is missing, the field stays null and the warp effect is off for this animation.
        mCapsuleWarpEffectHandler = null
        val parentSurface = animationParams.parentSurface
        val appLeash = animationParams.appLeash
        if (parentSurface != null && appLeash != null) {
            val handler = CapsuleWarpEffectHandler()
            // The handler receives the start and target rectangles once. Per-frame calls later
            // supply only progress, the current rectangle and the matrix.
            handler.init(
                parentSurface,
                appLeash,
                animationParams.startRect,
                animationParams.targetRect,
                velocity
            )
            mCapsuleWarpEffectHandler = handler
        }
    }

    private fun notifyTaskbarOnCapsuleAnim(start: Boolean) {
        // Returns early when no taskbar is present or no taskbar launcher-state controller is
        // available.
        if (!TaskbarStateUtils.isTaskbarPresent()) {
            return
        }
        val taskbarController = TaskbarUtils.getTaskbarLauncherStateController() ?: return
        // On start, the change goes from the controller's current state to SWIPE_UP_TO_CAPSULE. On
        // end, the same pair is reversed, so the taskbar is told it is leaving the capsule state.
        val currentState = if (start) {
            OplusAnimManager.getAnimController().getAnimState()
        } else {
            AnimationController.AnimationState.SWIPE_UP_TO_CAPSULE
        }
        val nextState = if (start) {
            AnimationController.AnimationState.SWIPE_UP_TO_CAPSULE
        } else {
            OplusAnimManager.getAnimController().getAnimState()
        }
        taskbarController.onAnimStateChanged(currentState, nextState, null, false, false)
    }

    fun createSwipeUpAnimatorListener(
        animParams: CapsuleWindowAnimationParams,
        homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory,
        params: CapsuleAnimationController.CapsuleAnimationHandlerParams,
        homeAnim: AnimatorPlaybackController
    ): NullableAnimatorListener {
        // The handler must exist before the spring is built, because the spring builder returns
        // early without one. A missing velocity is treated as zero.
        initWarpEffectHandler(animParams, params.velocityPxPerMs ?: PointF(0f, 0f))
        initCapsuleWarpEffectBlurSpringAnim(params.velocityPxPerMs?.y ?: 0f, animParams.startRect)

        return object : AnimationSuccessListener() {
            override fun onAnimationCancel(animation: Animator) {
                LogUtils.d(TAG, "CapsuleAnimation SwipeUp Cancel")
                super.onAnimationCancel(animation)
                // Reports -1 to the helper after the base class has recorded the cancellation.
                helper.notifyCapsuleAnimatorState(-1)
            }

            // Runs after both cancel and success. It closes the gesture trace, stops the blur
            // spring, clears the tablet freeze frame, restores the taskbar state and ends the home
            // animation factory for this animation id.
            override fun onAnimationEnd(animation: Animator) {
                LogUtils.d(TAG, "CapsuleAnimation SwipeUp End")
                super.onAnimationEnd(animation)
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.GESTURE_TO_CAPSULE)
                // Sets the capsule animation state to 2, matching the value the side listener sets
                // on end.
                CapsuleManager.updateAnimState(2)
                mCapsuleWarpEffectBlurSpringAnim?.cancel()
                updateAnimationFreezeFrameIfTablet(params, false)
                notifyTaskbarOnCapsuleAnim(false)
                params.resetForceHideBackArrow.invoke()
                homeAnimationFactory.onEnd(params.animationId)
            }

            // The order matters: the capsule state is set to 1 before the taskbar is notified, and
            // homeAnim is told it started last, after the recents view may have been hidden.
            override fun onAnimationStart(animation: Animator) {
                LogUtils.d(TAG, "CapsuleAnimation SwipeUp Start")
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.GESTURE_TO_CAPSULE)
                // Asks the CPU booster for window-animation behaviour for the length of this
                // animation.
                LauncherBooster.cpu.notifyWhenWindowAnimate(false, null, true)
                helper.notifyCapsuleAnimatorState(1)
                CapsuleManager.updateAnimState(1)

                OplusAnimManager.getAnimController().setOnceGestureProcessing(params.gestureState as? OplusGestureState)
                mCapsuleWarpEffectBlurSpringAnim?.start()
                updateAnimationFreezeFrameIfTablet(params, true)
                notifyTaskbarOnCapsuleAnim(true)
                // For a menu-key transition on devices with the multi-tap menu, the recents view
                // is detached from the app window so that it does not follow the shrinking window.
                if (AppFeatureUtils.isSupportMultiTapMenu && params.transitionFromMenuKey) {
                    params.animationFactory.setRecentsAttachedToAppWindow(false, false)
                }
                if (animParams.forceInvisibleRecentsView) {
                    // Hides the recents view when the start rectangle was computed with a scroll
                    // moved to the running task's page.
                    params.recentsView?.setAlpha(0f)
                }
                homeAnim.dispatchOnStart()
            }

            override fun onAnimationSuccess(animator: Animator) {
                LogUtils.d(TAG, "CapsuleAnimation SwipeUp Success")
                // Reports 0 only when the capsule manager's state is a close state, and -1
                // otherwise, even though the animator itself succeeded.
                if (CapsuleManager.capsuleAnimState.isCloseState()) {
                    helper.notifyCapsuleAnimatorState(0)
                } else {
                    helper.notifyCapsuleAnimatorState(-1)
                    LogUtils.i(TAG, "Capsule onAnimationSuccess: not normal end")
                }
                // Resolves and then ends the home animation player, so the home layout is finished
                // before the recents visuals are reset.
                params.resolveHomeAnimEnd.invoke(homeAnim)
                homeAnim.animationPlayer.end()
                // The reset is posted to the view's queue rather than run inside this callback.
                params.recentsView?.post {
                    params.recentsView?.resetTaskVisuals()
                }
                params.maybeUpdateRecentsAttachedState.invoke(false)
                params.onSwipeUpToHomeComplete.invoke(params.deviceState)
            }
        }
    }

    private fun updateAnimationFreezeFrameIfTablet(
        params: CapsuleAnimationController.CapsuleAnimationHandlerParams,
        start: Boolean
    ) {
        // Only the tablet build freezes the frame, and the same flag is passed back for start and
        // end.
        if (AppFeatureUtils.isLightOSTablet()) {
            params.updateAnimationFreezeFrame.invoke(start)
        }
    }

    private fun updateContentBlur(
        app: RemoteAnimationTargetCompat,
        progress: Float,
        calcParams: CapsuleWindowAnimationParams,
        transaction: SurfaceTransaction
    ) {
        // Interpolates the content blur radius and scale from the values captured at prepare time,
        // according to progress.
        val radiusAndScale = CapsuleAnimationHelper.calContentRadiusAndScale(
            progress,
            calcParams.cornerStartContentRadius,
            calcParams.cornerStartContentScale
        )
        val radius = radiusAndScale.first
        val scale = radiusAndScale.second
        // Without warp support no blur is written at all, although the radius and scale have
        // already been computed.
        if (!calcParams.isSupportWarpEffect) {
            return
        }
        // Holds the surface-release lock so that the task leash cannot be released while its blur
        // is reset.
        synchronized(RemoteAnimationRunnerCompat.SURFACE_RELEASE_LOCK) {
            // Resets the task leash blur to radius 0 and scale 1. The flag takes the helper's
            // Boolean result, so the reset is retried on later frames until it reports success,
            // and then never again.
            if (!calcParams.hasRestoredTaskBlur && app.taskLeash != null) {
                calcParams.hasRestoredTaskBlur = CapsuleAnimationHelper.setBackgroundMirrorBlur(
                    transaction.getTransaction(), app.taskLeash, 0f, 1f
                )
            }
        }
        // The blur write runs inside the target's async surface update, so the leash is read again
        // there rather than captured beforehand.
        app.updateSurfaceAsync {
            val leash = app.leash
            if (leash != null) {
                CapsuleAnimationHelper.setBackgroundMirrorBlur(
                    transaction.getTransaction(), leash, radius, scale
                )
            }
        }
    }

    private fun updateWarpEffect(
        app: RemoteAnimationTargetCompat,
        currentRect: RectF,
        matrix: Matrix,
        transaction: SurfaceTransaction,
        progress: Float
    ) {
        // The warp effect is skipped entirely on tablets and expanded foldables.
        if (ScreenUtils.isTablet() || ScreenUtils.isFoldScreenExpanded()) {
            return
        }
        app.updateSurfaceAsync {
            // Re-checked inside the async block because the spring's end listener can clear the
            // handler between scheduling and running.
            if (mCapsuleWarpEffectHandler == null || mCapsuleWarpEffectHandler?.isInitialized() == false){
                return@updateSurfaceAsync
            }
            val leash = app.leash ?: return@updateSurfaceAsync
            if (!leash.isValid) return@updateSurfaceAsync
            mCapsuleWarpEffectHandler?.updateWindowWrapEffect(
                progress, currentRect, app.leash, matrix, transaction.getTransaction()
            )
        }
    }

    /**
     * Rejects NaN progress or any NaN edge. Infinite values still pass. For example, progress 0.5
     * with a top of NaN returns false, which makes the update listeners cancel the spring.
     */
    private fun validateUpdateParams(progress: Float, currentRect: RectF): Boolean {
        if (progress.isNaN() || listOf(
                currentRect.left, currentRect.top, currentRect.right, currentRect.bottom
            ).any { it.isNaN() }
        ) {
            LogUtils.d(
                TAG, "validateUpdateParams: invalid params - progress=$progress, currentRect=$currentRect"
            )
            return false
        }
        return true
    }

    fun createSwipeUpAnimationUpdateListener(
        params: CapsuleWindowAnimationParams,
        homeAnim: AnimatorPlaybackController,
        handlerParams: CapsuleAnimationController.CapsuleAnimationHandlerParams,
        anim: CustomRectFSpringAnim
    ): CustomRectFSpringAnim.OnAnimUpdateListener {
        LogUtils.d(TAG, "createUpdateListener params:$params")
        // Reused on every frame as the output of mapRect, so no rectangle is allocated per update.
        val currentWindowRect: RectF = RectF()
        val transactionHelper = CreateTransactionHelper()

        return object : CustomRectFSpringAnim.OnAnimUpdateListener {
            override fun onUpdate(
                curRectF: RectF,
                progress: Float,
                radio: Float,
                radius: Float,
                alpha: Float,
                backgroundBlur: Float
            ) {
                // An invalid frame cancels the whole spring rather than writing bad geometry to
                // the surfaces.
                if (!validateUpdateParams(progress, curRectF)) {
                    anim.cancel()
                    return
                }
                val transaction = transactionHelper.createSurfaceTransaction()
                // Converts the spring's home-space rectangle into window space using the matrix
                // captured at prepare time.
                params.homeToWindowPositionMap.mapRect(currentWindowRect, curRectF)
                // Keeps the home animation in step with the window, at the same progress value.
                homeAnim.setPlayFraction(progress)

                for (i in params.targets.indices) {
                    val app = params.targets[i]
                    // Targets with a null or invalid leash are skipped for this frame only, and
                    // the remaining targets are still updated.
                    if (app.leash == null || !app.leash!!.isValid) {
                        LogUtils.w(
                            TAG, "createSwipeUpUpdateListener: target.leash is null or invalid, skip target=$app"
                        )
                        continue
                    }
                    var updatedParams: CapsuleWindowAnimationParams
                    // Only targets whose mode equals 1 get the shrinking transform together with
                    // blur and warp. Every other target gets the helper's non-closing transform.
                    if (1 == app.mode) {
                        updatedParams = calWindowTransform(
                            app, currentWindowRect, progress, params, handlerParams, transaction
                        )
                    } else {
                        updatedParams =
                            CapsuleAnimationHelper.calNonClosingWindowTransform(app, params)
                    }
                    applySurfaceTransaction(app, updatedParams, transaction)
                    // Called once per target, but the flag inside makes the layer restore happen
                    // only on the first valid target of the first frame.
                    restoreTaskLayerIfNeeded(params, params.targets, transaction)

                    if (1 == app.mode && CapsuleAnimationUtil.isLogProgress(progress)) {
                        LogUtils.d(
                            TAG, "createUpdateListener up, progress:$progress, updatedParams:${updatedParams}"
                        )
                    }
                }
                // Applies the collected transaction through the transform params rather than
                // through a separate applier.
                params.transformParams.applySurfaceParams(transaction)
                // The flag update never goes below the gesture's current shift. For example,
                // progress 0.3 with a shift of 0.6 passes 0.6.
                handlerParams.updateSysUiFlags.invoke(
                    Math.max(progress, handlerParams.currentShift)
                )
            }
        }
    }

    /**
     * Works like the swipe-up listener but has no home animation, no system-UI flag update and no
     * handler params. The transaction goes to the given applier.
     */
    fun createSwipeSideAnimationUpdateListener(
        targets: Array<RemoteAnimationTargetCompat>,
        params: CapsuleWindowAnimationParams,
        surfaceApplier: SurfaceTransactionApplier,
        anim: CustomRectFSpringAnim
    ): CustomRectFSpringAnim.OnAnimUpdateListener {
        val currentWindowRect: RectF = RectF()
        val transactionHelper = CreateTransactionHelper()
        return object : CustomRectFSpringAnim.OnAnimUpdateListener {
            override fun onUpdate(
                curRectF: RectF,
                progress: Float,
                radio: Float,
                radius: Float,
                alpha: Float,
                backgroundBlur: Float
            ) {
                if (!validateUpdateParams(progress, curRectF)) {
                    anim.cancel()
                    return
                }
                val transaction = transactionHelper.createSurfaceTransaction()
                params.homeToWindowPositionMap.mapRect(currentWindowRect, curRectF)

                for (i in targets.indices) {
                    val app = targets[i]
                    if (app.leash == null || !app.leash!!.isValid) {
                        LogUtils.w(
                            TAG, "createSwipeSideUpdateListener: target.leash is null or invalid, skip target=$app"
                        )
                        continue
                    }
                    var updatedParams: CapsuleWindowAnimationParams
                    if (1 == app.mode) {
                        updatedParams = calWindowTransform(
                            app, currentWindowRect, progress, params, null, transaction
                        )
                    } else {
                        updatedParams =
                            CapsuleAnimationHelper.calNonClosingWindowTransform(app, params)
                    }
                    applySurfaceTransaction(app, updatedParams, transaction)
                    restoreTaskLayerIfNeeded(params, targets, transaction)

                    if (1 == app.mode && CapsuleAnimationUtil.isLogProgress(progress)) {
                        LogUtils.d(
                            TAG,  "createUpdateListener side, progress:$progress, updatedParams:${updatedParams}"
                        )
                    }
                }
                // Schedules the transaction built across all targets, once per frame.
                surfaceApplier.scheduleApply(transaction)
            }
        }
    }

    /**
     * Order matters here: the translation depends on both the scale and the crop, and the matrix
     * combines scale and translation. The blur and warp side effects are queued on the same
     * transaction before the result is returned.
     */
    fun calWindowTransform(
        target: RemoteAnimationTargetCompat,
        currentWindowRect: RectF,
        progress: Float,
        calcParams: CapsuleWindowAnimationParams,
        handlerParams: CapsuleAnimationController.CapsuleAnimationHandlerParams?,
        transaction: SurfaceTransaction
    ): CapsuleWindowAnimationParams {
        // The scale compares the current window rectangle with the closing window bounds, taking
        // orientation into account.
        val windowScale = CapsuleAnimationHelper.calWindowScale(
            currentWindowRect, calcParams.closeWindowRect, calcParams.orientationPortrait
        )
        val cornerRadius = CapsuleAnimationHelper.calCornerRadius(progress, calcParams)
        val cropRect = CapsuleAnimationHelper.calCropRect(progress, calcParams)
        val windowTranslation = CapsuleAnimationHelper.calWindowTranslation(
            currentWindowRect, calcParams, target.position, cropRect, windowScale, handlerParams
        )
        val matrix = CapsuleAnimationHelper.calTransformMatrix(windowScale, windowTranslation)
        val windowAlpha = CapsuleAnimationHelper.calWindowAlpha(progress)
        updateContentBlur(target, progress, calcParams, transaction)
        updateWarpEffect(target, currentWindowRect, matrix, transaction, progress)
        // Returns a copy that carries this frame's transform. The once-only flags mutated during
        // this call live on calcParams itself, which the listeners pass in again each frame.
        return calcParams.copy(
            transformMatrix = matrix,
            transformCornerRadius = cornerRadius,
            transformCropRect = cropRect,
            transformWindowAlpha = windowAlpha
        )
    }

    /**
     * A null target array skips the call. The flag is set before the restore, so the restore runs
     * at most once for each params instance.
     */
    private fun restoreTaskLayerIfNeeded(
        params: CapsuleWindowAnimationParams,
        appTargets: Array<RemoteAnimationTargetCompat>?,
        transaction: SurfaceTransaction
    ) {
        if (null == appTargets) {
            return
        }
        if (!params.hasRestoredTaskLayer) {
            params.hasRestoredTaskLayer = true
            // Restores the task layer for every target in one call, with the fixed arguments 1 and
            // false.
            LauncherRemoteAnimUtil.restoreTaskLayer(transaction, 1, appTargets, false)
        }
    }

    private fun applySurfaceTransaction(
        target: RemoteAnimationTargetCompat,
        params: CapsuleWindowAnimationParams,
        transaction: SurfaceTransaction
    ) {
        if (target.leash == null || !target.leash!!.isValid) {
            return
        }
        // Params without a matrix or crop write nothing to this leash, so only params filled by a
        // transform step reach the surface.
        val transformMatrix = params.transformMatrix ?: return
        val transformCropRect = params.transformCropRect ?: return

        target.updateSurfaceAsync {
            // Corner radius is written with startCornerWeight taken from the params fixed at
            // prepare time.
            transaction.forSurface(target.leash).setAlpha(params.transformWindowAlpha)
                .setWindowCrop(transformCropRect).setMatrix(transformMatrix).setCornerRadius(
                    params.transformCornerRadius,
                    params.startCornerWeight
                )
        }
    }

    fun createSwipeSideAnimatorListener(animParams: CapsuleWindowAnimationParams): NullableAnimatorListener {
        // A side gesture has no fling, so the warp handler and blur spring both start from zero
        // velocity.
        initWarpEffectHandler(animParams, PointF(0f, 0f))
        initCapsuleWarpEffectBlurSpringAnim(0f, animParams.startRect)
        return object : AnimationSuccessListener() {
            override fun onAnimationCancel(animation: Animator) {
                LogUtils.d(TAG, "CapsuleAnimation SwipeSide Cancel")
                super.onAnimationCancel(animation)
                // Reports -1 on cancel, after the base class has recorded the cancellation.
                helper.notifyCapsuleAnimatorState(-1)
            }

            override fun onAnimationSuccess(animator: Animator) {
                LogUtils.d(TAG, "CapsuleAnimation SwipeSide Success")
                // Reports 0 on success without checking the capsule state, unlike the swipe-up
                // listener.
                helper.notifyCapsuleAnimatorState(0)
            }

            override fun onAnimationEnd(animation: Animator) {
                LogUtils.d(TAG, "CapsuleAnimation SwipeSide End")
                super.onAnimationEnd(animation)
                // Closes the trace opened in onAnimationStart and stops the blur spring. That
                // spring's end listener then releases the warp handler.
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.MENU_BACK_TO_CAPSULE)
                CapsuleManager.updateAnimState(2)
                mCapsuleWarpEffectBlurSpringAnim?.cancel()
                debugLogPExitActivityNormal(true)
            }

            override fun onAnimationStart(animation: Animator) {
                LogUtils.d(TAG, "CapsuleAnimation SwipeSide Start")
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.MENU_BACK_TO_CAPSULE)
                // Opens the display booster for 500 for the side animation.
                LauncherBooster.sf.open(500)
                CapsuleManager.updateAnimState(1)
                mCapsuleWarpEffectBlurSpringAnim?.start()
                helper.notifyCapsuleAnimatorState(1)
                debugLogPExitActivityNormal(false)
            }
        }
    }

    /**
     * Logs the activity-exit marker under a fixed tag with the suffix begin or end, chosen by
     * isEnd.
     */
    private fun debugLogPExitActivityNormal(isEnd: Boolean) {
        var newState = "launcher"
        DebugLogPUtils.debugLogP(
            "HM_APP_GAP",
            newState, ".activity_exit_normal", if (isEnd) " end" else " begin"
        )
    }
}
