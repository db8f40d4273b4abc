/*
 * Runs the panoramic window animations for remote animation targets. prepareAnim builds a
 * FlexibleWindowAnimatorSet, or continues the one in progress, and hands back an end listener.
 * Each frame, the update listener turns the per-task FrameResult into one surface transaction:
 * scale matrix, alpha, crop, weighted corner radius and, when supported, a 4x4 tilt matrix. The
 * animator set, targets and applier are shared state guarded by sGlobalLock. Touch, back and
 * ear-restore requests check the running animator's scene flag to decide whether to reverse the
 * animation or consume the input.
 */
package com.oplus.quickstep.panorama

import android.content.Context
import android.content.Intent
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.os.SystemProperties
import android.util.SparseArray
import android.view.MotionEvent
import com.android.common.LauncherApplication
import com.android.launcher3.Utilities
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.animation.FlexibleWindowAnimatorSet
import com.android.quickstep.util.animation.FlexibleWindowAnimatorSet.OnAnimationEndListener
import com.android.quickstep.util.animation.FlexibleWindowAnimatorSet.OnAnimationUpdateListener
import com.android.quickstep.util.animation.FrameResult
import com.android.systemui.shared.system.RemoteAnimationRunnerCompat
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.systemui.shared.panoramic.AnimationFlag
import com.oplus.systemui.shared.panoramic.PanoramicAppInfo

/**
 * Keeps one current animation at a time; replacing or resetting windowAnimatorSet makes the
 * listeners ignore callbacks from the older set.
 */
class PanoramaWindowAnimRunner : IAnimFactory {

    /**
     * Created once per runner, so the same listener instances are attached to every animator set
     * this runner prepares.
     */
    private val animEndListener by lazy { PanoramaAnimEndListener(this) }

    private val animUpdateListener by lazy { PanoramaAnimUpdateListener(this) }

    /**
     * The current animation, or null after reset; both listeners compare their callback's
     * animation against it by equality.
     */
    private var windowAnimatorSet: FlexibleWindowAnimatorSet? = null

    /**
     * Targets of the current animation; each frame looks up its FrameResult by the target's
     * taskId.
     */
    private var panoramicApps: Array<out RemoteAnimationTargetCompat>? = null

    /**
     * When null, every frame is applied directly with a vsync id instead of being scheduled
     * through the applier.
     */
    private var applier: SurfaceTransactionApplier? = null

    /**
     * Set on each prepare and cleared after the first frame is processed, so task leashes are
     * restored only on that frame.
     */
    private var needRestoreTaskAlpha = false

    /**
     * Update the [FlexibleWindowAnimatorSet] and panoramic app info before start.
     *
     * @param app animation related apps list.
     * @param animScene target actual animation scene flag.
     * @param applier transaction applier, or null to apply each frame directly.
     * @param yVelocity velocity in y direction.
     * @return an instance of [FlexibleWindowAnimatorSet] and end callback,
     * or null if [app] is null or empty.
     */
    override fun prepareAnim(
        app: Array<RemoteAnimationTargetCompat>?,
        animScene: AnimationFlag,
        applier: SurfaceTransactionApplier?,
        yVelocity: Float
    ): Pair<FlexibleWindowAnimatorSet, OnAnimationEndListener>? {
        // In case we couldn't get valid new apps.
        if (app.isNullOrEmpty()) return null
        // Runs under the lock so the listeners never see a half-updated set of animator, targets
        // and applier.
        return synchronized(sGlobalLock) {
            val runAsync = applier == null
            val lastAnim = windowAnimatorSet
            LogUtils.i(TAG, "#$animScene prepare anim, yVelocity=$yVelocity. " +
                    "async=$runAsync, lastAnim=$lastAnim")
            this.applier = applier
            // Reset info before start
            this.needRestoreTaskAlpha = true
            // An idle set that is a SWIPE_TO_DRAG which has already started is continued by
            // copying. Any other idle or missing set is replaced with a fresh one. A running set
            // is always copied into the new scene, for example a drag still running when the
            // gesture turns into SWIPE_TO_EAR.
            if (windowAnimatorSet == null || windowAnimatorSet?.isRunning != true) {
                if (windowAnimatorSet?.animSceneFlag == AnimationFlag.SWIPE_TO_DRAG &&
                    windowAnimatorSet?.hasEverStarted == true) {
                    // Continue from the drag animation that has already started.
                    windowAnimatorSet = windowAnimatorSet?.copyToCreateNewAnimator(app, animScene)
                } else {
                    windowAnimatorSet = FlexibleWindowAnimatorSet(animScene)
                    windowAnimatorSet?.play(app)
                }
            } else {
                windowAnimatorSet = windowAnimatorSet?.copyToCreateNewAnimator(app, animScene)
            }
            // Records the end state of the new scene, which getAnimTargetState reports while the
            // animation runs.
            PanoramaUtil.getPanoramaWindowManager().setLikelyEnterState(animScene.endTarget)
            windowAnimatorSet?.addAnimUpdateListener(animUpdateListener)
            windowAnimatorSet?.setVelocity(yVelocity)
            panoramicApps = app

            // The swipe-up toast survives only the SWIPE_TO_EAR, SWIPE_TO_GONE and
            // TILE_SWIPE_TO_EAR scenes; every other scene cancels it.
            if (animScene != AnimationFlag.SWIPE_TO_EAR &&
                animScene != AnimationFlag.SWIPE_TO_GONE &&
                animScene != AnimationFlag.TILE_SWIPE_TO_EAR) {
                PanoramaToastManager.cancel()
            }
            Pair(windowAnimatorSet!!, animEndListener)
        }
    }

    /**
     * Resets the task leash to full alpha and zero corner radius. It holds SURFACE_RELEASE_LOCK so
     * the leash is not released while this transaction is being written.
     */
    fun restoreTaskAlpha(t: SurfaceTransaction, target: RemoteAnimationTargetCompat) {
        if (!needRestoreTaskAlpha) return
        synchronized(RemoteAnimationRunnerCompat.SURFACE_RELEASE_LOCK) {
            t.forSurface(target.taskLeash).setAlpha(1f).setCornerRadius(0f)
        }
    }

    /**
     * While no animation is running this falls back to the interface default; while one runs it
     * returns the end state recorded by prepareAnim or reverseToOpen.
     */
    override fun getAnimTargetState(): Int =
        synchronized(sGlobalLock) {
            val result = if (windowAnimatorSet?.isRunning != true) {
                super.getAnimTargetState()
            } else {
                PanoramaUtil.getPanoramaWindowManager().getLikelyEnterState()
            }
            LogUtils.d(TAG, "getAnimTargetState, state=$result, windowAnimatorSet=$windowAnimatorSet")
            result
        }

    /**
     * Returns true when the touch is consumed, either by reversing a running ear swipe or because
     * it lands inside the current frame region.
     */
    override fun handleTouchEvent(event: MotionEvent): Boolean {
        synchronized(sGlobalLock) {
            // While swiping to the ear, a touch inside an ear rect reverses the animation.
            if (windowAnimatorSet?.isRunning == true && windowAnimatorSet?.animSceneFlag == AnimationFlag.SWIPE_TO_EAR) {
                // Unions the ear rects of all targets. For example, ears (0,0,100,200) and
                // (980,0,1080,200) with a touch at (50,100) hit the first ear and trigger the
                // reverse.
                val earRegion = Region()
                panoramicApps?.forEach { app ->
                    val earRect: Rect = app.panoramicAppInfo.earRect
                    val rectF = RectF(earRect)
                    val rect = Rect()
                    rectF.roundOut(rect)
                    val region = Region(rect)
                    earRegion.op(region, Region.Op.UNION)
                }
                val earStateRegion: Region? = if (earRegion.contains(event.x.toInt(), event.y.toInt())) earRegion else null
                if (earStateRegion == null) {
                    LogUtils.d(TAG, "handleTouchEvent: NOT touch in earRegion")
                } else {
                    LogUtils.d(TAG, "handleTouchEvent: touch(${event.x}, ${event.y}) in earRegion=$earStateRegion, " +
                            "so reverse to STAND")
                    reverseToOpen(windowAnimatorSet,
                            PanoramaReverseToOpenAnimParams(AnimationFlag.RESIDENT_REMOTE_TO_NORMAL))
                    return true
                }
            }
            // If touch in the region of current frame, ignore this event and intercept it
            windowAnimatorSet?.let {
                // A null region means the animator has no current frame area to test, so the touch
                // passes through.
                val frameRegion = it.getCurrentFrameRegion()
                if (frameRegion != null) {
                    val curRegion = frameRegion.takeIf { region ->
                        region.contains(event.x.toInt(), event.y.toInt())
                    }
                    if (curRegion != null) {
                        LogUtils.d(TAG, "handleTouchEvent: ignore this touch(${event.x}, ${event.y}), " +
                                "cause touch in frameRegion=$curRegion")
                        return true
                    }
                }
            }
            // False lets the caller handle the touch normally.
            return false
        }
    }

    /**
     * Runs without sGlobalLock. A running ear swipe is reversed in place; any other running
     * animation makes this a no-op; when idle, the restore is requested through an activity only
     * if the window manager reports ear state.
     */
    override fun restoreEarToNormalIfNeed(event: MotionEvent, context: Context) {
        if (windowAnimatorSet?.isRunning == true && windowAnimatorSet?.animSceneFlag == AnimationFlag.SWIPE_TO_EAR) {
            LogUtils.d(TAG, "restoreEarToNormalIfNeed ")
            PanoramaToastManager.cancel()
            reverseToOpen(windowAnimatorSet,
                PanoramaReverseToOpenAnimParams(AnimationFlag.RESIDENT_REMOTE_TO_NORMAL))
            return
        }
        if (windowAnimatorSet?.isRunning == true) {
            return
        }
        val isEarState = PanoramaUtil.getPanoramaWindowManager().isCurrentEarState()
        if (!isEarState) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "restoreEarToNormalIfNeed ignore this event, isEarState:" + isEarState + ",");
            }
            return
        }
        // An implicit intent with only an action, so whichever activity resolves that action
        // handles the restore.
        val intent = Intent()
        intent.action = "com.android.launcher.panorama.action.RESTORE_EAR_TO_NORMAL"
        context.startActivity(intent)
    }

    override fun handleToSplitScreenWindowAnim(): Boolean {
        return windowAnimatorSet?.animSceneFlag == AnimationFlag.SWIPE_TO_SPLIT_WINDOW;
    }

    override fun getWindowAnimatorSet(): FlexibleWindowAnimatorSet? {
        return windowAnimatorSet;
    }

    /**
     * Back is consumed only while a SWIPE_TO_TILE animation is running; otherwise it passes on.
     */
    override fun handleBackPress(): Boolean {
        // Consume BACK while the swipe-to-tile animation is running.
        return windowAnimatorSet?.isRunning == true &&
                windowAnimatorSet?.animSceneFlag == AnimationFlag.SWIPE_TO_TILE
    }

    /**
     * reset only drops the references and does not stop the animator. Afterwards its update
     * callbacks return early and its end callback no longer matches windowAnimatorSet.
     */
    override fun onRecentAnimFinished() {
        LogUtils.d(TAG, "onRecentAnimFinished, windowAnimatorSet=$windowAnimatorSet")
        TaskViewUtils.clearClosingFullScreenTaskFromRecent()
        synchronized(sGlobalLock) {
            reset()
        }
    }

    /**
     * Reverses the current window animation back to the app.
     */
    override fun reverseToOpen(flexibleWindowAnim: FlexibleWindowAnimatorSet?,
                               params: PanoramaReverseToOpenAnimParams?): FlexibleWindowAnimatorSet? {
        // Returns the current animator set after reversing it, or null when the set is stale or
        // there are no targets.
        return synchronized(sGlobalLock) {
            // Validate anim set to ensure newly passed in is same as current one.
            if (flexibleWindowAnim == null || flexibleWindowAnim != windowAnimatorSet) {
                LogUtils.e(TAG, "Failed to reverse to open as invalid flexibleWindowAnim. " +
                        "$flexibleWindowAnim")
                return null
            }
            val targets = panoramicApps
            if (targets.isNullOrEmpty()) {
                LogUtils.e(TAG, "Null targets for reverse to app.")
                return null
            }
            PanoramaToastManager.cancel()

            // The stored array has an out-projected type, so it is cast to the array type
            // reverseToApp takes.
            flexibleWindowAnim.reverseToApp(targets as Array<RemoteAnimationTargetCompat>, params)
            // When no params are given, the reverse is treated as ICON_REVERSE_TO_APP for the
            // recorded end state.
            val reverseScene = params?.reverseSceneFlag ?: AnimationFlag.ICON_REVERSE_TO_APP;
            val endTarget = reverseScene.endTarget
            PanoramaUtil.getPanoramaWindowManager().setLikelyEnterState(endTarget)

            // Compares only the end target, so any reverse scene sharing TILE_REVERSE_TO_EAR's end
            // target also shows the toast.
            if (endTarget == AnimationFlag.TILE_REVERSE_TO_EAR.endTarget) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "TILE_REVERSE_TO_EAR, trigger swipe up confirm")
                }
                val launchTime = System.currentTimeMillis()
                // The stored swipe-up time is set to 0 before the toast attempt, which is stamped
                // with the current time.
                PanoramaToastManager.forceSetSwipeUpTime(0)
                PanoramaToastManager.tryShowSwipeUpToastForCurrent(LauncherApplication.getAppContext(),
                    launchTime)
            }

            windowAnimatorSet
        }
    }

    /**
     * Clears the state of the current animation.
     */
    private fun reset() {
        // The caller must hold sGlobalLock; the end listener and onRecentAnimFinished both call
        // this inside it.
        windowAnimatorSet = null
        panoramicApps = null
        applier = null
    }

    /**
     * Returns the corner-radius smoothing weight and sets the shared crop for this frame;
     * animScene is not read. The weight is mapRange(progress, 1.1, FLEXIBLE_RADIUS_WEIGHT), which
     * is 1.1 + progress × (max − 1.1). Progress is fixed at 1 when the tile and original widths
     * match; otherwise it is clamped to 0..1. With the default 1.7, progress 1 gives 1.7, 0.5
     * gives 1.4 and 0 gives 1.1.
     */
    fun calculateRadiusWeight(frameResult: FrameResult,
                              targetInfo: PanoramicAppInfo,
                              animScene: AnimationFlag,
                              cropRect: Rect): Float {
        // If app rect has been changed, we need to adjust the radius by the weight.
        val originalRect = targetInfo.originalVisualRect
        val width = targetInfo.appTileBounds.width().toFloat()
        val curWidth = originalRect.width().toFloat()
        val rawProgress = if (width == curWidth) 1f else
            Utilities.boundToRange(Utilities.getValidProgress(frameResult.curRectF.width(), width,
                curWidth), 0f, 1f)
        val weight = Utilities.mapRange(rawProgress, 1.1f, FLEXIBLE_RADIUS_WEIGHT)

        // Let anim crop scaled to origin size.
        if (frameResult.radius > 0) {
            // With a rounded frame, the crop is the original visual size in surface-local
            // coordinates, before the matrix scales it.
            cropRect.set(0, 0, originalRect.width(), originalRect.height())
        } else {
            // Kotlin's indexed-set convention calls set(0, 0, -1, -1), putting the crop back to
            // its initial value.
            cropRect[0, 0, -1] = -1
        }
        return weight
    }

    companion object {
        private const val TAG = "PanoramaWindowAnimRunner"

        /**
         * Size of a row-major 4x4 float matrix passed to setMatrix4x4.
         */
        private const val MATRIX_4X4_SIZE = 16

        /**
         * Per-frame logging also requires verbose logging to be enabled.
         */
        const val DEBUG_FRAME = true

        /**
         * The property is read once and divided by 100, so the default 170 becomes 1.7.
         */
        private val FLEXIBLE_RADIUS_WEIGHT by lazy {
            SystemProperties.getInt("persist.sys.oplus.default_smooth_weight", 170).div(100f)
        }

        /**
         * Guards the animator set, targets and applier shared between the callbacks.
         */
        private val sGlobalLock = Object()
    }

    /**
     * Clears state only if the ended set is still current. A set superseded through
     * copyToCreateNewAnimator ending later leaves the newer animation intact.
     */
    internal class PanoramaAnimEndListener(private val runner: PanoramaWindowAnimRunner) : OnAnimationEndListener {
        override fun onAnimationEnd(animation: FlexibleWindowAnimatorSet, cancel: Boolean) {
            synchronized(sGlobalLock) {
                if (animation == runner.windowAnimatorSet) {
                    LogUtils.i(TAG, "Panoramic window anim finally ended. anim:$animation")
                    runner.reset()
                }
            }
        }

    }

    /**
     * Receives every frame of any animator it is attached to and writes surface changes for each
     * panoramic target.
     */
    internal class PanoramaAnimUpdateListener(private val runner: PanoramaWindowAnimRunner) : OnAnimationUpdateListener {
        val transactionCreator = CreateTransactionHelper()

        /**
         * One matrix buffer per taskId, reused across frames to avoid allocating on every update.
         */
        private val matrix4x4ArrayCache: MutableMap<Int, FloatArray> = mutableMapOf()

        val tmpMatrix = Matrix()

        /**
         * Shared across targets and rewritten by calculateRadiusWeight for each target before its
         * surface is updated.
         */
        val crop = Rect(0, 0, -1, -1)

        private val curRect = Rect()


        /**
         * Refreshed each frame only when the tilt effect is supported; otherwise they keep their
         * last values.
         */
        var screenWidth = 0F
        var screenHeight = 0F

        override fun onAnimationUpdate(frameResults: SparseArray<FrameResult>,
                                       animation: FlexibleWindowAnimatorSet) {
            synchronized(sGlobalLock) {
                // Frames from a replaced or reset animator are dropped.
                if (animation != runner.windowAnimatorSet) {
                    return
                }
                // One transaction per frame, shared by all targets and applied after each target's
                // updates are added.
                val t = transactionCreator.createSurfaceTransaction()

                if (PanoramaUtil.supportPanoramicEarStateTiltEffect()) {
                    screenWidth = TaskbarUtils.getScreenWidth(LauncherApplication.getAppContext()).toFloat()
                    screenHeight = TaskbarUtils.getScreenHeight(LauncherApplication.getAppContext()).toFloat()
                }

                runner.panoramicApps?.forEach { app: RemoteAnimationTargetCompat ->
                    val result = frameResults[app.taskId]
                    // Scale the original visual rect to the current frame rect.
                    val localScale = result.curRectF.width() /
                            app.panoramicAppInfo.originalVisualRect.width()
                    // The scale maps the original visual rect's width to the frame width, then the
                    // matrix moves it to the frame origin. For example, original width 1000 and
                    // frame width 500 give scale 0.5.
                    tmpMatrix.setScale(localScale, localScale)
                    tmpMatrix.postTranslate(result.curRectF.left, result.curRectF.top)
                    val weight = runner.calculateRadiusWeight(result, app.panoramicAppInfo,
                        animation.animSceneFlag, crop)
                    // The tilt matrix is written into the cached array for this task from the
                    // frame rect truncated to integers.
                    val tmpArray: FloatArray? = if (PanoramaUtil.supportPanoramicEarStateTiltEffect()) {
                        matrix4x4ArrayCache.getOrPut(app.taskId) {
                            FloatArray(MATRIX_4X4_SIZE)
                        }.apply {
                            curRect.set(result.curRectF.left.toInt(), result.curRectF.top.toInt(),
                                result.curRectF.right.toInt(), result.curRectF.bottom.toInt())
                            PanoramaTiltMatrixComposer.composeTiltMatrixToArray(app,
                                result, screenWidth, screenHeight, curRect, this)
                        }
                    } else {
                        null
                    }
                    app.updateSurfaceAsync {
                        // Apps over the panoramic limit only get their alpha updated.
                        if (app.panoramicAppInfo.isExceedLimitPanoramicApp) {
                            t.forSurface(app.leash)
                                .setAlpha(result.alpha)
                        } else {
                            // Scale the radius relative to the user rect when it is fixed.
                            val userRectFixScale = if (app.panoramicAppInfo.isUserRectFixed) {
                                // Cancels the matrix scale against the user rect. For example,
                                // frame width 500, user rect width 1000 and localScale 0.5 give
                                // 500 / 1000 / 0.5 = 1.
                                result.curRectF.width() / app.panoramicAppInfo.userRect.width() / localScale
                            } else 1f
                            t.forSurface(app.leash)
                                .setMatrix(tmpMatrix)
                                .setAlpha(result.alpha)
                                .setWindowCrop(crop)
                                .setCornerRadius(result.radius * userRectFixScale, weight)
                            if (tmpArray != null) {
                                t.forSurface(app.leash)
                                    .setMatrix4x4(tmpArray)
                            }
                        }
                    }
                    // Added after the surface update so the first frame of each prepare also
                    // restores the task leash.
                    runner.restoreTaskAlpha(t, app)
                    if (DEBUG_FRAME && LogUtils.isLoggableVerbose()) {
                        LogUtils.d(TAG, "${animation.animSceneFlag} update. $result, " +
                                "scale=$localScale, weight=$weight, crop=$crop")
                    }

                    // Uses the applier's scheduled path when one was given to prepareAnim;
                    // otherwise the transaction is stamped with a vsync id and applied
                    // immediately.
                    if (runner.applier != null) {
                        runner.applier!!.scheduleApply(t)
                    } else {
                        t.setVsyncId()
                        SurfaceTransactionApplier.apply(t)
                    }
                }
                // Cleared only after every target has been processed, so all task leashes are
                // restored on the first frame.
                runner.needRestoreTaskAlpha = false
            }
        }
    }
}
