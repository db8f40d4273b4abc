/*
 * Runs a remote-animation launch of an activity from a launcher container.
 * startIntentWithAnimation wraps a Runner in a RemoteAnimationAdapter, passes it to the caller's
 * intent starter and, when the launch result says a window should appear, posts a timeout on the
 * container. The system then calls the Runner's onAnimationStart or onAnimationCancelled on a
 * binder thread. Work moves to the main executor, where a 263 ms ValueAnimator moves the
 * controller's State toward the opening window's bounds and writes each frame to that window's
 * surface. The shared timedOut and cancelled flags stop further controller calls once a timeout or
 * a system cancel has been handled.
 */
package com.android.launcher3.pullup.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.ActivityManager
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import android.util.MathUtils
import android.view.IRemoteAnimationFinishedCallback
import android.view.IRemoteAnimationRunner
import android.view.RemoteAnimationAdapter
import android.view.RemoteAnimationTarget
import android.view.SyncRtSurfaceTransactionApplier
import android.view.SyncRtSurfaceTransactionApplier.SurfaceParams
import android.view.ViewGroup

import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.internal.annotations.VisibleForTesting
import com.android.internal.policy.ScreenDecorationsUtils
import com.android.launcher3.anim.Interpolators
import com.oplus.basecommon.log.LogUtils

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.roundToInt

private const val TAG = "ActivityLaunchAnimator"

class ActivityLaunchAnimator {
    companion object {
        private const val ANIMATION_DURATION_FADE_OUT_CONTENT: Long = 263L // ms
        const val ANIMATION_DURATION = ANIMATION_DURATION_FADE_OUT_CONTENT
        /**
         * Time the container waits for the system to start the remote animation before reporting a
         * cancel: 1000 ms, or 1300 ms when both feature checks are true.
         */
        private var LAUNCH_TIMEOUT: Long = 1000L + if (FeatureOption.isExp
            && AppFeatureUtils.isLightOSAnimation()) 300L else 0L
        const val NEED_REGISTER_START_ANIMATION = false

        /**
         * Maps the overall linear progress onto a sub-range: elapsed time (linearProgress × 263
         * ms) minus delay, divided by duration, clamped to [0, 1]. For example, linearProgress 0.5
         * with delay 100 and duration 100 gives (131.5 − 100) / 100 = 0.315, and any point past
         * 200 ms gives 1.
         */
        @JvmStatic
        fun getProgress(linearProgress: Float, delay: Long, duration: Long): Float {
            return MathUtils.constrain((linearProgress * ANIMATION_DURATION - delay) / duration, 0f, 1f)
        }
    }

    /**
     * Receives the system's remote-animation callbacks for one launch and holds that launch's
     * animator, timeout runnable and flags for a single controller.
     */
    @VisibleForTesting
    inner class Runner(
        private val controller: Controller
    ) : IRemoteAnimationRunner.Stub() {
        private val launchContainer = controller.launchContainer
        private val context = launchContainer.context

        /** Applies the animation frames to the surface of the opening window. */
        private val transactionApplier = SyncRtSurfaceTransactionApplier(launchContainer)
        /**
         * Reused on every frame: matrix positions the surface, and invertMatrix maps the wanted
         * crop back into the surface's own coordinates.
         */
        private val matrix = Matrix()
        private val invertMatrix = Matrix()
        private var windowCrop = Rect()
        private var windowCropF = RectF()

        /**
         * Whether we timed out waiting for the launch animation to start. If this is true then we
         * are done calling back into the controller and should do nothing.
         */
        private var timedOut = false

        /**
         * Whether this animation was cancelled by the system. If this is true then we are done
         * calling back into the controller and we should do nothing except clean up the resources
         * associated with the animation.
         */
        private var cancelled = false

        private var animator: ValueAnimator? = null
        /**
         * A single Runnable instance is kept so that removeTimeout removes exactly what
         * postTimeout posted.
         */
        private var onTimeout = Runnable { onAnimationTimedOut() }

        /**
         * Applies [state] to [window] by translating its surface and cropping it to the bounds
         * of [state].
         */
        private fun applyStateToWindow(
            window: RemoteAnimationTarget,
            state: ActivityLaunchAnimator.State
        ) {
            val targetBounds = window.screenSpaceBounds
            val targetWidth = targetBounds.right - targetBounds.left
            val targetHeight = targetBounds.bottom - targetBounds.top

            // Scale is the larger of the two size ratios, but it only shifts the vertical offset,
            // because the matrix is given a translation and no scale.
            val widthRatio = state.width.toFloat() / targetWidth
            val heightRatio = state.height.toFloat() / targetHeight
            val scale = max(widthRatio, heightRatio)
            matrix.reset()
            // With full-width state and window (scale 1), the surface moves down by state.top −
            // targetBounds.top. For example, a window top of 0 and a state top of 400 translate
            // the surface by 400.
            matrix.postTranslate(0f, (state.top
                + (targetHeight * scale - targetHeight) / 2 - targetBounds.top))

            // Custom clip.
            val clipStartX = state.left.toFloat() - targetBounds.left
            val clipStartY = state.top.toFloat() - targetBounds.top
            windowCropF.set(clipStartX, clipStartY, clipStartX + state.width, clipStartY + state.height)
            // Mapping through the inverse undoes the translation, so the crop is given in
            // untranslated surface space. With a translation of 400 and a clipStartY of 400, the
            // crop top becomes 0.
            matrix.invert(invertMatrix)
            invertMatrix.mapRect(windowCropF)
            windowCropF.bottom = windowCropF.bottom.coerceAtLeast(1f)
            windowCrop.set(
                windowCropF.left.roundToInt(),
                windowCropF.top.roundToInt(),
                windowCropF.right.roundToInt(),
                windowCropF.bottom.roundToInt()
            )

            // The surface is made opaque and visible at its own layer order, and scheduleApply
            // applies it in step with the launch container's rendering.
            val params = SurfaceParams.Builder(window.leash)
                .withAlpha(1f)
                .withMatrix(matrix)
                .withWindowCrop(windowCrop)
                .withLayer(window.prefixOrderIndex)
                .withVisibility(true)
                .build()

            transactionApplier.scheduleApply(params)
        }

        /**
         * Creates the animator that moves the controller's start state towards the bounds of
         * [window], applying each frame to the window.
         */
        private fun initAnimator(
            window: RemoteAnimationTarget,
            iCallback: IRemoteAnimationFinishedCallback?
        ) {
            // createAnimatorState is called once per launch. The returned State is changed in
            // place on every frame and passed back to the controller.
            val windowBounds = window.screenSpaceBounds
            val launchContainerBounds = controller.createAnimatorState()

            // Set the state to the initial state
            val startTop = launchContainerBounds.topCornerRadius
            val startBottom = launchContainerBounds.bottomCornerRadius
            val endWidth = window.screenSpaceBounds.right - window.screenSpaceBounds.left
            val windowPositionOnScreen = launchContainer.locationOnScreen
            // The end corner radius is the device window radius only when the opening window
            // covers the container's whole on-screen area; otherwise the corners end square.
            val endRadius = if (window.screenSpaceBounds.top <= windowPositionOnScreen[1] &&
                    window.screenSpaceBounds.bottom >=
                    launchContainer.height + windowPositionOnScreen[1] &&
                    window.screenSpaceBounds.left <= windowPositionOnScreen[0] &&
                    window.screenSpaceBounds.right >= launchContainer.width + windowPositionOnScreen[0]) {
                ScreenDecorationsUtils.getWindowCornerRadius(context)
            } else {
                0f
            }

            // makeAnim always returns an animator, so the update listener is always attached
            // before start().
            animator = makeAnim(iCallback)?.apply {
                addUpdateListener(animationByCustom@{ animation ->
                    if (cancelled) {
                        return@animationByCustom
                    }

                    val linearProgress = animation.animatedFraction
                    val progress = Interpolators.LINEAR.getInterpolation(linearProgress)
                    // The lerp starts from the top written on the previous frame, so each frame
                    // closes that fraction of the remaining gap. With a 1000 px gap, progress 0.1
                    // moves the edge 100 px, and progress 0.2 on the next frame moves it a further
                    // 180 px. At progress 1 the edge lands on the window edge.
                    launchContainerBounds.top =
                        lerp(launchContainerBounds.top, windowBounds.top, progress).roundToInt()
                    launchContainerBounds.bottom =
                        lerp(launchContainerBounds.bottom, windowBounds.bottom, progress).roundToInt()
                    // Horizontally the state jumps straight to the window's full width, starting
                    // at x 0.
                    launchContainerBounds.left = 0
                    launchContainerBounds.right = endWidth
                    // With zero delay and the full duration, xAlpha equals linearProgress, so
                    // visible stays true until the final frame reaches 1.
                    val xAlpha = getProgress(linearProgress, 0L, ANIMATION_DURATION)
                    // The radii interpolate from the starting values captured above, so they
                    // change linearly with progress.
                    launchContainerBounds.topCornerRadius = MathUtils.lerp(startTop, endRadius, progress)
                    launchContainerBounds.bottomCornerRadius = MathUtils.lerp(startBottom, endRadius, progress)

                    launchContainerBounds.visible = xAlpha < 1f

                    applyStateToWindow(window, launchContainerBounds)
                    if (launchContainerBounds.top != launchContainerBounds.top &&
                        launchContainerBounds.left != launchContainerBounds.left &&
                        launchContainerBounds.bottom != launchContainerBounds.bottom &&
                        launchContainerBounds.right != launchContainerBounds.right) {
                        launchContainerBounds.top++
                        launchContainerBounds.left++
                        launchContainerBounds.right--
                        launchContainerBounds.bottom--
                    }
                    // The controller receives the same mutable State object on every frame, so a
                    // stored reference will see later frames' values.
                    controller.onLaunchAnimationProgress(
                        launchContainerBounds,
                        progress,
                        linearProgress
                    )
                })
            }
        }

        /**
         * A failure to reach the system's finish callback is only logged, so the controller still
         * gets its end or cancel call afterwards.
         */
        private fun IRemoteAnimationFinishedCallback.invoke() {
            try {
                onAnimationFinished()
            } catch (e: RemoteException) {
                Log.w(TAG, "invokeCallback onAnimationFinished failed: ", e)
            }
        }

        private fun lerp(start: Int, stop: Int, amount: Float): Float {
            return MathUtils.lerp(start.toFloat(), stop.toFloat(), amount)
        }

        /**
         * Builds a 263 ms animator over 0..1. Because ValueAnimator.cancel() also triggers
         * onAnimationEnd, a cancelled run still reports finish to the system and still calls
         * onLaunchAnimationEnd.
         */
        private fun makeAnim(iCallback: IRemoteAnimationFinishedCallback?): ValueAnimator? {
            val animation = ValueAnimator.ofFloat(0.0f, 1.0f)
            animation.duration = ActivityLaunchAnimator.ANIMATION_DURATION
            animation.interpolator = Interpolators.LINEAR

            animation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator, isReverse: Boolean) {
                    controller.onLaunchAnimationStart()
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The system is told the remote animation finished before the controller hears
                    // of the end.
                    if (iCallback != null) {
                        iCallback.invoke()
                    }
                    controller.onLaunchAnimationEnd()
                }
            })
            return animation
        }

        /**
         * A timeout that fires after a system cancel is ignored, so the controller does not get a
         * second cancel.
         */
        private fun onAnimationTimedOut() {
            if (cancelled) {
                return
            }

            timedOut = true
            controller.onLaunchAnimationCancelled()
        }

        private fun removeTimeout() {
            launchContainer.removeCallbacks(onTimeout)
        }

        /**
         * The runnable runs on the container's handler after LAUNCH_TIMEOUT, unless
         * onAnimationStart or onAnimationCancelled removes it first.
         */
        internal fun postTimeout() {
            launchContainer.postDelayed(onTimeout, LAUNCH_TIMEOUT)
        }

        private fun startAnimation(
            apps: Array<out RemoteAnimationTarget>?,
            iCallback: IRemoteAnimationFinishedCallback?
        ) {
            // Only the first target in opening mode is animated; wallpaper and non-app targets are
            // left untouched.
            val window = apps?.find { it.mode == RemoteAnimationTarget.MODE_OPENING }
            // With no opening window, the timeout is cleared, the system is released at once and
            // the controller is told the launch was cancelled.
            if (window == null) {
                LogUtils.d(TAG, "Aborting the animation as no window is opening")
                removeTimeout()

                if (iCallback != null) {
                    iCallback.invoke()
                }

                controller.onLaunchAnimationCancelled()
                return
            }

            initAnimator(window, iCallback)
            animator?.start()
        }

        /**
         * Binder-thread entry point. The timeout is cleared first so it cannot fire while the
         * start is being handed to the main thread.
         */
        override fun onAnimationStart(
            transit: Int,
            apps: Array<out RemoteAnimationTarget>?,
            wallpapers: Array<out RemoteAnimationTarget>?,
            nonApps: Array<out RemoteAnimationTarget>?,
            iCallback: IRemoteAnimationFinishedCallback?
        ) {
            removeTimeout()

            // After a timeout the controller has already received its cancel, so the only
            // remaining step is to release the system's callback.
            if (timedOut) {
                if (iCallback != null) {
                    iCallback.invoke()
                }

                return
            }

            if (cancelled) {
                return
            }

            // The animator and surface work are built and started on the main thread.
            context.mainExecutor.execute { startAnimation(apps, iCallback) }
        }

        /**
         * Ignored after a timeout, because the controller was already notified then.
         */
        override fun onAnimationCancelled() {
            LogUtils.d(TAG, "onAnimationCancelled: receice cancel timedOut=$timedOut")
            if (timedOut) {
                return
            }

            // Set before switching threads, so frames already queued on the main thread see it and
            // stop drawing.
            cancelled = true
            removeTimeout()

            context.mainExecutor.execute {
                // animator is null if the cancel arrives before startAnimation has run, and the
                // controller is notified in either case.
                animator?.cancel()
                controller.onLaunchAnimationCancelled()
            }
        }
    }

    /**
     * Only a non-null controller with animate true gets a runner, an adapter and a possible
     * timeout. The intent starter is called exactly once on both paths.
     */
    @JvmOverloads
    fun startIntentWithAnimation(controller: Controller?, animate: Boolean = true, packageName: String? = null, intentStarter: (RemoteAnimationAdapter?) -> Int) {
        // Stays false on the non-animating path, so any controller there is told no animation will
        // play.
        var willAnimate = false
        if (controller != null && animate) {
            val runner = createRunner(controller)
            // Create the remote animation adapter backed by the runner
            var animationAdapter: RemoteAnimationAdapter?
            animationAdapter = RemoteAnimationAdapter(
                runner, ANIMATION_DURATION, 0L
            )

            // Call the intentStarter with the animation adapter
            val launchResult = intentStarter(animationAdapter)

            // An animation is expected only if the activity start succeeded or brought the task
            // to the front
            willAnimate = launchResult == ActivityManager.START_TASK_TO_FRONT ||
                    launchResult == ActivityManager.START_SUCCESS ||
                    launchResult == ActivityManager.START_DELIVERED_TO_TOP

            LogUtils.d(TAG, "launchResult=$launchResult willAnimate=$willAnimate")
            // Inform the controller that the intent has been started and whether we expect an
            // animation to play
            callOnIntentStartedOnMainThread(controller, willAnimate)

            // Only post the timeout if we expect to animate
            if (willAnimate) {
                runner.postTimeout()
            }
        } else {
            LogUtils.d(TAG, "start page no work")
            // The starter receives a null adapter, and its result is not inspected.
            intentStarter(null)
            controller?.let {
                callOnIntentStartedOnMainThread(controller, willAnimate)
            }
        }
    }

    /**
     * Calls onIntentStarted directly when already on the main looper, and otherwise posts it to
     * the container's main executor.
     */
    private fun callOnIntentStartedOnMainThread(controller: Controller, willAnimate: Boolean) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            controller.launchContainer.context.mainExecutor.execute {
                controller.onIntentStarted(willAnimate)
            }
        } else {
            controller.onIntentStarted(willAnimate)
        }
    }

    @VisibleForTesting
    fun createRunner(controller: Controller): Runner {
        return Runner(controller)
    }

    /**
     * Callbacks through which the animator gets its container and start state and reports each
     * stage of the launch. All methods except the two members without bodies have empty defaults.
     */
    interface Controller {
        /** The container on which the launch animation will be applied. */
        var launchContainer: ViewGroup

        /** Return a [State] that is the state at the beginning of the animation. */
        fun createAnimatorState(): State

        /**
         * Called when the intent has been started but before the first animation frame.
         * [willAnimate] tells whether an animation is expected to play.
         */
        fun onIntentStarted(willAnimate: Boolean) {}

        /** Called when the animation starts. */
        fun onLaunchAnimationStart() {}

        /** Called on every frame of the animation, with the linear progress of the animation. */
        fun onLaunchAnimationProgress(state: State, progress: Float, linearProgress: Float) {}

        /** Called when the animation of the launch container successfully ended. */
        fun onLaunchAnimationEnd() {}

        /** Called when the animation was cancelled, timed out or aborted without playing. */
        fun onLaunchAnimationCancelled() {}
    }

    /**
     * Mutable rectangle plus corner radii that the animation rewrites on each frame. The start
     * values are captured once, at construction.
     */
    open class State(
        top: Int,
        bottom: Int,
        left: Int,
        right: Int,
        var topCornerRadius: Float = 0f,
        var bottomCornerRadius: Float = 0f
    ) {
        var top: Int = top
        var bottom: Int = bottom
        var left: Int = left
        var right: Int = right

        /**
         * These keep the constructor values, and later writes to top, bottom, left or right do not
         * change them. The change getters compare against them.
         */
        private val startTop = top
        private val startBottom = bottom
        private val startLeft = left
        private val startRight = right
        /**
         * width and height are read during construction after the four edges are assigned, so they
         * capture the starting size and centre.
         */
        private val startWidth = width
        private val startHeight = height
        val startCenterX = centerX
        val startCenterY = centerY

        val width: Int
            get() = right - left
        val height: Int
            get() = bottom - top
        open val topChange: Int
            get() = top - startTop
        open val bottomChange: Int
            get() = bottom - startBottom
        val leftChange: Int
            get() = left - startLeft
        val rightChange: Int
            get() = right - startRight

        val centerX: Float
            get() = left + width / 2f
        val centerY: Float
            get() = top + height / 2f

        /**
         * This is float division, so a zero starting width or height gives infinity or NaN rather
         * than an exception.
         */
        val widthRatio: Float
            get() = width / startWidth.toFloat()
        val heightRatio: Float
            get() = height / startHeight.toFloat()

        /**
         * Starts true and is rewritten by the runner on each frame.
         */
        var visible = true
    }
}
