/*
 * Extends the launcher's pull-down gesture animator with three effects: a spring-driven "box
 * progress" value pushed to an IBoxAnimListener, a blur SurfaceControl under the drag layer whose
 * radius follows drag progress, and an exit blur animation. initAnimator prepares the spring and
 * blur surface. onDrag turns finger progress into a spring target once onAppStarted has been
 * called. At drag end, calculateTargetWhenDragEnd picks toApp or toLauncher, which spring the box
 * progress to 1 or 0 and write a timestamp to Settings.System. If no listener is set yet, that
 * spring start waits in mSetListenerRunnable until setListener supplies one on the main executor.
 */
package com.oplus.quickstep.integration.gesture

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Debug
import android.provider.Settings
import android.util.FloatProperty
import android.view.SurfaceControl
import android.view.animation.DecelerateInterpolator

import com.android.common.config.FeatureOption
import com.android.launcher.Launcher
import com.android.launcher.settings.SlideDownTypeHelper
import com.android.launcher.touch.PullDownAnimator
import com.android.launcher3.OplusLauncherAnimUtils
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.quickstep.util.animation.AbsAnimation
import com.android.quickstep.util.animation.DynamicAnimation
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.util.animation.SpringForce
import com.garberex.appcompat.animation.COUISpringInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.graphics.OplusBlurManager
import com.oplus.graphics.OplusBlurParam
import com.oplus.quickstep.utils.CreateTransactionHelper

class IntegrationPullDownAnimator constructor(launcher: Launcher) : PullDownAnimator(launcher) {
    /**
     * Drag progress recorded before the app has started, clamped to [0, 0.1]; onDrag offsets the
     * box ramp from this value.
     */
    private var mBoxStartedProgress = 0f
    /**
     * Current box progress. It is written only through the BOX_PROGRESS setter and
     * resetBoxProgressState, and the spring reads it back through BOX_PROGRESS.get.
     */
    private var mBoxAnimProgress = 0f
    private var mBoxProgressSpringAnim: SpringAnimation? = null
    private var mListener: IBoxAnimListener? = null
    /**
     * Pending spring start, created when toApp or toLauncher runs before a listener exists. A
     * later call replaces an earlier pending one, and setListener runs it.
     */
    private var mSetListenerRunnable: Runnable? = null
    /**
     * Toggled by onAppStarted and onAppClosed. While false, onDrag only records the start progress
     * and never moves the spring.
     */
    private var mAppStarted = false
    /**
     * Used only to log transitions to 0 or 1. Starting at -1 makes the first such target always
     * log.
     */
    private var mLastTarget = -1f
    private var mBlurSurface: SurfaceControl? = null
    private val mTransactionHelper = CreateTransactionHelper()
    private var mIsDragEndToApp = false
    private var mExitBlurAnim: ValueAnimator? = null
    /**
     * Set when a drag ends toward the launcher. It is cleared by resetInExitingState,
     * resetBoxProgressState and initAnimator.
     */
    private var mIsInExitingApp = false
    /**
     * Runs when the box spring stops. While the finger is still down the result is ignored,
     * because onDrag will retarget the spring. Only the exact end values act: 0 tears down the
     * spring state and 1 rewrites the enter timestamp. Any other value is only reported to the
     * listener.
     */
    private val mBoxAnimEndListener = DynamicAnimation.OnAnimationEndListener { animation: DynamicAnimation<*>?, canceled: Boolean, value: Float, velocity: Float ->
        if (mBoxAnimProgress == 0f || mBoxAnimProgress == 1f) {
            LogUtils.i(TAG, "BoxProgress spring anim end, mBoxAnimProgress = " + mBoxAnimProgress + ", isInDragging=" + isInDragging)
        }
        if (isInDragging) {
            return@OnAnimationEndListener
        }
        if (mBoxAnimProgress == 0f) {
            resetBoxProgressState()
        } else if (mBoxAnimProgress == 1f) {
            Settings.System.putLong(mLauncher.contentResolver, DRAG_END_AND_ENTER_APP_CALL_TIME, System.currentTimeMillis())
        }
        val listener = mListener
        listener?.notifyBoxProgressAnimEnd(mBoxAnimProgress)
    }

    override fun getBlurAnimThreshold(): Float {
        return BLUR_ANIMATE_THRESHOLD
    }

    override fun getDistanceThreshold(): Float {
        return START_APP_DISTANCE_THRESHOLD
    }

    override fun getVelocityThreshold(): Float {
        return START_APP_VELOCITY_THRESHOLD
    }

    override fun getPullDownAnimFraction(): Float {
        return PULL_DOWN_ANIMATION_FRACTION
    }

    /**
     * Blur radius reached at full mapped progress in updateBlurRadius and in the exit animation.
     */
    private val maxBlurRadius: Float
        private get() = 240f

    override fun isRepeatStartSupport(): Boolean {
        return true
    }

    /**
     * Hands the shelf intent to the integration UI manager on the drag layer. Nothing happens if
     * that manager is null.
     */
    override fun startShelf(launcher: Launcher, shelfIntent: Intent) {
        val uiManager = mLauncher.integrationUIManager
        uiManager?.startShelf(mLauncher.dragLayer, shelfIntent)
    }

    /**
     * Only initialQuery, selectInitialQuery and finalAppSearchData reach the integration UI
     * manager. The other arguments are not passed on.
     */
    override fun startSearchApp(initialQuery: String?, selectInitialQuery: Boolean, launchActivity: ComponentName?, finalAppSearchData: Bundle?, globalSearch: Boolean) {
        val uiManager = mLauncher.integrationUIManager
        uiManager?.startGlobalSearch(mLauncher.dragLayer, initialQuery, selectInitialQuery, finalAppSearchData, null)
    }

    /**
     * The first branch needs a started activity and velocity above 100. Otherwise the gesture goes
     * to the launcher when the activity is not started, the velocity is below -3000, or box
     * progress is below 0.3. All remaining cases go to the app. For example, a started activity
     * with velocity 50 and box 0.5 goes to the app; velocity 50 with box 0.2 goes to the launcher;
     * velocity -4000 goes to the launcher.
     */
    override fun calculateTargetWhenDragEnd(velocity: Float) {
        val visible = isActivityStarted
        LogUtils.i(TAG, "calculateTargetWhenDragEnd: isActivityStarted=" + visible + ", mBoxAnimProgress=" + mBoxAnimProgress + ", velocity=" + velocity)
        if (isActivityStarted && velocity > getVelocityThreshold()) {
            mIsDragEndToApp = true
            Settings.System.putLong(mLauncher.contentResolver, DRAG_END_AND_ENTER_APP_CALL_TIME, System.currentTimeMillis())
            toApp(velocity)
        } else if (!isActivityStarted || velocity < TO_LAUNCHER_VELOCITY_THRESHOLD || mBoxAnimProgress < 0.3f) {
            mIsDragEndToApp = false
            mIsInExitingApp = true
            Settings.System.putLong(mLauncher.contentResolver, DRAG_END_AND_EXIT_APP_CALL_TIME, System.currentTimeMillis())
            toLauncher()
        } else {
            mIsDragEndToApp = true
            Settings.System.putLong(mLauncher.contentResolver, DRAG_END_AND_ENTER_APP_CALL_TIME, System.currentTimeMillis())
            toApp(velocity)
        }
    }

    /**
     * Logs the caller before clearing the flag, so it is possible to trace which path ended the
     * exit state.
     */
    fun resetInExitingState() {
        LogUtils.i(TAG, "resetInExitingState, before reset, mIsInExitingApp:" + mIsInExitingApp + ", caller:" + Debug.getCaller())
        mIsInExitingApp = false
    }

    val isInExitingApp: Boolean
        get() = mIsInExitingApp

    override fun cancelAllAnimator() {
        cancelAllAnimator(true)
    }

    /**
     * Besides the base cleanup, it can clear the alpha and scale hand-follow flags for the
     * pull-down global-search scene, and it stops a running box spring.
     */
    override fun cancelAllAnimator(clearHandFollowFlag: Boolean) {
        LogUtils.i(TAG, "cancelAllAnimator clearHandFollowFlag=$clearHandFollowFlag")
        super.cancelAllAnimator(clearHandFollowFlag)
        if (clearHandFollowFlag) {
            val animationImpl = mLauncher.dragLayer.animationImpl
            val scene = AbsAnimation.HandFollowScene.PULL_DOWN_GLOBAL_SEARCH
            animationImpl.clearAlphaHandFollowFlag(scene)
            mLauncher.dragLayer.animationImpl.clearScaleHandFollowFlag(scene)
        }
        if (mBoxProgressSpringAnim != null && mBoxProgressSpringAnim!!.isRunning) {
            mBoxProgressSpringAnim!!.cancel()
        }
    }

    /**
     * Stiffness is 100 toward the app and 150 toward the launcher. The end listener is added on
     * every call and removed again in initAnimator and resetBoxProgressState. When no spring
     * exists, nothing animates, and a launcher-bound call clears the exiting flag so
     * isInExitingApp does not stay set.
     */
    private fun animateBoxProgressTo(toApp: Boolean) {
        LogUtils.i(TAG, "animateBoxProgressTo toApp:" + toApp + ", mBoxProgressSpringAnim==null:" + (mBoxProgressSpringAnim == null))
        val springAnim = mBoxProgressSpringAnim
        if (springAnim != null) {
            val target = if (toApp) 1f else 0f
            val response = if (toApp) 100f else 150f
            springAnim.addEndListener(mBoxAnimEndListener)
            val spring = springAnim.spring
            spring?.setStiffness(response)
            springAnim.animateToFinalPosition(target)
        } else {
            if (!toApp) {
                resetInExitingState()
            }
        }
    }

    /**
     * Setter target of BOX_PROGRESS, called on each spring frame. It forwards the value to the
     * listener if one is set.
     */
    private fun updateSearchBoxProgress(progress: Float) {
        mBoxAnimProgress = progress
        mListener?.updateAnimProgress(progress)
    }

    /**
     * The first half of drag progress covers the whole blur range. For example, progress 0.25 maps
     * to 0.5, giving radius 120 and, when a drag layer exists, a mirror scale of 0.96 (1 toward
     * 0.92). Without a blur surface this does nothing.
     */
    override fun updateBlurRadius(progress: Float) {
        var progress = progress
        progress = Utilities.boundToRange(Utilities.mapToRange(progress, 0f, 0.5f, 0.0f, 1.0f, Interpolators.LINEAR), 0.0f, 1.0f)
        if (mBlurSurface != null) {
            val blurRadius = Utilities.mapRange(progress, 0f, maxBlurRadius).toInt()
            val transaction = mTransactionHelper.createSurfaceTransaction().transaction
            val param = OplusBlurParam()
            val MIRROR_TYPE = 2
            param.setBlurType(MIRROR_TYPE)
            param.setMirrorParams(2, Utilities.mapRange(progress, 1.0f, if (mDragLayer == null) 1.0f else 0.92f))
            OplusBlurManager.setBackgroundBlurRadius(transaction, mBlurSurface, blurRadius, param)
            transaction.apply()
        }
    }

    /**
     * Skipped for light animations. Otherwise it creates one blur layer as a child of the drag
     * layer's view-root surface and shows it. It is reused until removeBlurSurface clears it.
     */
    private fun initBlurScrimIfNeed() {
        if (PullDownAnimator.isLightAnimation(mLauncher)) {
            return
        }
        if (mBlurSurface == null) {
            val transaction = mTransactionHelper.createSurfaceTransaction().transaction
            val surfaceControl = mLauncher.dragLayer.viewRootImpl?.surfaceControl
            mBlurSurface = SurfaceControl.Builder()
                    .setParent(surfaceControl)
                    .setName("LauncherBlurForIntegration")
                    .build()
            transaction.show(mBlurSurface).apply()
        }
    }

    /**
     * Removes the layer from the hierarchy, then releases the handle and nulls the field, so the
     * next initBlurScrimIfNeed builds a new one.
     */
    private fun removeBlurSurface() {
        val blurSurface = mBlurSurface
        if (blurSurface != null) {
            mTransactionHelper.createSurfaceTransaction().transaction.remove(blurSurface).apply()
            blurSurface.release()
            mBlurSurface = null
        }
    }

    /**
     * Dropping the spring means the next initAnimator builds a fresh one at stiffness 200. The box
     * value is set to 0 directly, without notifying the listener.
     */
    private fun resetBoxProgressState() {
        LogUtils.i(TAG, "resetBoxProgressState")
        if (mBoxProgressSpringAnim != null) {
            mBoxProgressSpringAnim!!.removeEndListener(mBoxAnimEndListener)
        }
        if (mBoxProgressSpringAnim != null && mBoxProgressSpringAnim!!.isRunning) {
            mBoxProgressSpringAnim!!.cancel()
        }
        mBoxProgressSpringAnim = null
        mBoxStartedProgress = 0f
        mBoxAnimProgress = 0f
        mIsInExitingApp = false
    }

    /**
     * The ramp starts 0.09 after the recorded start and spans 0.5 of progress, capped at 1, and is
     * shaped by DecelerateInterpolator(1.5). For example, start 0.1 gives the window [0.19, 0.69],
     * and progress 0.44 maps linearly to 0.5 and then to 1-(0.5)^3 = 0.875. Below the window the
     * target is 0 and above it 1.
     */
    override fun onDrag(progress: Float) {
        super.onDrag(progress)
        if (!isInit) {
            return
        }
        val target: Float
        if (!mAppStarted) {
            mBoxStartedProgress = Utilities.boundToRange(progress, 0f, MAX_STARTED_PROGRESS)
        } else {
            val startProgress = mBoxStartedProgress + ALPHA_STARTED_DELAY_PROGRESS
            val endProgress = (startProgress + ALPHA_PROGRESS_CHANGING_INTERVAL).coerceAtMost(1.0f)
            target = if (progress in startProgress..endProgress) {
                Utilities.boundToRange(Utilities.mapToRange(progress, startProgress, endProgress,
                        0.0f, 1.0f, DecelerateInterpolator(1.5f)), 0.0f, 1.0f)
            } else if (progress > endProgress) {
                1.0f
            } else {
                0.0f
            }
            if (mLastTarget != target && (target == 0f || target == 1f)) {
                LogUtils.i(TAG, "onDrag animateToFinalPosition:$target")
            }
            mLastTarget = target
            mBoxProgressSpringAnim?.animateToFinalPosition(target)
        }
    }

    /**
     * Starts the box spring toward 1 at once if a listener exists. Otherwise it queues the start
     * until setListener delivers one.
     */
    override fun toApp(velocity: Float) {
        super.toApp(velocity)
        if (mListener != null) {
            animateBoxProgressTo(true)
        } else {
            mSetListenerRunnable = Runnable {
                LogUtils.i(TAG, "mSetListenerRunnable run animateToFinalPosition 1f")
                animateBoxProgressTo(true)
                mSetListenerRunnable = null
            }
        }
    }

    /**
     * Also stops the box from intercepting touch events before springing back to 0. The spring
     * start is deferred the same way as in toApp.
     */
    override fun toLauncher() {
        super.toLauncher()
        mListener?.forceDisableBoxInterceptEvent()
        if (mListener != null) {
            animateBoxProgressTo(false)
        } else {
            mSetListenerRunnable = Runnable {
                LogUtils.i(TAG, "mSetListenerRunnable run animateToFinalPosition 0f")
                animateBoxProgressTo(false)
                mSetListenerRunnable = null
            }
        }
    }

    override fun animateToTarget(toApp: Boolean, velocity: Float) {
        animateToTarget(toApp, velocity, false)
    }

    /**
     * While the exit blur animator has started, the base target animation is skipped so the two do
     * not drive the screen at the same time.
     */
    override fun animateToTarget(toApp: Boolean, velocity: Float, clearHandFollowFlag: Boolean) {
        if (mExitBlurAnim == null || !mExitBlurAnim!!.isStarted) {
            super.animateToTarget(toApp, velocity, clearHandFollowFlag)
        }
    }

    /**
     * Calling it again first tears down the previous run. The per-gesture flags are reset only if
     * base init succeeds. The spring is built only when absent, so it survives across gestures
     * unless resetBoxProgressState dropped it. A damping ratio of 1 springs without overshoot.
     */
    override fun initAnimator() {
        if (isInit) {
            removeProgressListener()
            cancelAllAnimator()
            super.resetScreenStatus(false)
        }
        super.initAnimator()
        if (!isInit) {
            LogUtils.w(TAG, "initAnimator: init failed")
            return
        }
        initBlurScrimIfNeed()
        mLastTarget = -1f
        mIsDragEndToApp = false
        mIsInExitingApp = false
        mSetListenerRunnable = null
        if (mBoxProgressSpringAnim != null) {
            mBoxProgressSpringAnim!!.removeEndListener(mBoxAnimEndListener)
        }
        if (mBoxProgressSpringAnim == null) {
            mBoxProgressSpringAnim = SpringAnimation(this, BOX_PROGRESS)
            val spring = SpringForce()
            spring.setStiffness(200f)
            spring.setDampingRatio(1f)
            mBoxProgressSpringAnim!!.setSpring(spring)
            mBoxProgressSpringAnim!!.setMinimumVisibleChange(0.001f)
        }
        resetExitAnimator()
    }

    /**
     * Listeners are removed before cancel, because ValueAnimator.cancel fires onAnimationEnd,
     * which would otherwise call resetScreenStatus.
     */
    fun resetExitAnimator() {
        if (mExitBlurAnim != null) {
            mExitBlurAnim!!.removeAllListeners()
        }
        if (mExitBlurAnim != null) {
            mExitBlurAnim!!.cancel()
        }
        mExitBlurAnim = null
    }

    /**
     * Refreshes the enter timestamp when a task appears after a finished drag that ended toward
     * the app.
     */
    fun onTaskCreated() {
        if (!isInDragging && mIsDragEndToApp) {
            Settings.System.putLong(mLauncher.contentResolver, DRAG_END_AND_ENTER_APP_CALL_TIME, System.currentTimeMillis())
        }
    }

    /**
     * Also removes the blur surface, so the blur layer is created again on the next initAnimator.
     */
    override fun resetScreenStatus(homeGestureReason: Boolean) {
        super.resetScreenStatus(homeGestureReason)
        mIsDragEndToApp = false
        mBoxStartedProgress = 0f
        removeBlurSurface()
    }

    fun onDestroy() {
        removeBlurSurface()
    }

    /**
     * Ignored while dragging. Otherwise it asks the integration UI manager to return to the
     * desktop.
     */
    override fun onActionQuite() {
        LogUtils.i(TAG, "onActionQuite: + , isInDragging=" + isInDragging)
        if (isInDragging) {
            return
        }
        mLauncher?.integrationUIManager?.swipeUpToDesktop()
    }

    fun onAppStarted() {
        mAppStarted = true
        LogUtils.i(TAG, "onAppStarted")
    }

    fun onAppClosed() {
        mAppStarted = false
        LogUtils.i(TAG, "onAppClosed")
    }

    /**
     * Runs the enter path without a gesture: a full init, then toApp with zero velocity.
     */
    fun playStartAppAutoAnim() {
        initAnimator()
        toApp(0f)
    }

    /**
     * Clears the box state immediately, then animates the screen back with hand-follow flags
     * cleared. That animation is skipped if an exit blur animator has started.
     */
    fun playCloseAppContentAnim() {
        setActivityStarted(false)
        resetBoxProgressState()
        animateToTarget(false, 0f, true)
    }

    /**
     * The base resume handling runs only on RLM devices whose slide-down type check returns 7.
     * Otherwise this does nothing, and destroyAnimAsHomeGesture follows the same rule.
     */
    override fun onLauncherResume() {
        if (FeatureOption.isRLMDevice && SlideDownTypeHelper.getSlideDownTypeWithCheck(mLauncher.baseContext) == 7) {
            super.onLauncherResume()
        }
    }

    override fun destroyAnimAsHomeGesture() {
        if (FeatureOption.isRLMDevice && SlideDownTypeHelper.getSlideDownTypeWithCheck(mLauncher.baseContext) == 7) {
            super.destroyAnimAsHomeGesture()
        }
    }

    /**
     * Posting to the main executor keeps mListener and the pending runnable on the main thread. A
     * non-null listener runs any queued spring start, which then clears itself.
     */
    fun setListener(listener: IBoxAnimListener?) {
        Executors.MAIN_EXECUTOR.execute {
            LogUtils.i(TAG, "setListener=" + listener + ", mSetListenerRunnable=" + mSetListenerRunnable)
            mListener = listener
            if (mListener != null && mSetListenerRunnable != null) {
                mSetListenerRunnable!!.run()
            }
        }
    }

    /**
     * Animates a value from 1 to 0. Radius is value × mProgress mapped into 0..240; for example,
     * mProgress 0.8 at value 0.5 gives 0.4 and radius 96. The mirror scale moves from the drag
     * layer's scale, captured once here, back to 1. Duration is 100 ms in gesture navigation and
     * 200 ms otherwise. At the end it resets screen status, which removes the blur surface.
     */
    fun createExitAnimator() {
        resetExitAnimator()
        mExitBlurAnim = ValueAnimator.ofFloat(1.0f, 0.0f)
        val dragLayerScale = if (mDragLayer == null) 1.0f else OplusLauncherAnimUtils.SCALE.get(mDragLayer)
        if (mExitBlurAnim != null) {
            mExitBlurAnim!!.addUpdateListener { animation: ValueAnimator ->
                val alpha = animation.animatedValue as Float
                if (mBlurSurface != null) {
                    val radius = Utilities.mapRange(alpha, 0f, mProgress)
                    val mirrorScale = Utilities.mapRange(radius, 0f, maxBlurRadius).toInt()
                    val transaction = mTransactionHelper.createSurfaceTransaction().transaction
                    val param = OplusBlurParam()
                    val MIRROR_TYPE = 2
                    param.setBlurType(MIRROR_TYPE)
                    param.setMirrorParams(2, if (mDragLayer == null) 1.0f else Utilities.mapRange(1 - alpha, dragLayerScale, 1.0f))
                    OplusBlurManager.setBackgroundBlurRadius(transaction, mBlurSurface, mirrorScale, param)
                    transaction.apply()
                }
            }
        }
        if (mExitBlurAnim != null) {
            mExitBlurAnim!!.interpolator = COUISpringInterpolator(438.65, 0.99)
        }
        if (mExitBlurAnim != null) {
            val deviceProfile = mLauncher.deviceProfile
            val config = deviceProfile?.mConfig
            val duration = if (deviceProfile != null && config != null && config.isGestureMode) EXIT_ANIM_DURATION_GESTURE else EXIT_ANIM_DURATION_NAVBAR
            mExitBlurAnim!!.duration = duration
        }
        mExitBlurAnim?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                resetScreenStatus(false)
                mExitBlurAnim = null
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        if (mExitBlurAnim != null) {
            mExitBlurAnim!!.start()
        }
    }

    /**
     * Callback for whoever draws the box: it receives each progress frame, a request to stop
     * intercepting touches, and the final progress once the spring stops.
     */
    interface IBoxAnimListener {
        fun updateAnimProgress(animProgress: Float)
        fun forceDisableBoxInterceptEvent()
        fun notifyBoxProgressAnimEnd(animProgress: Float)
    }

    companion object {
        private const val BLUR_PROGRESS_CHANGING_INTERVAL = 0.5f
        private const val ALPHA_PROGRESS_CHANGING_INTERVAL = 0.5f
        private const val BLUR_ANIMATE_THRESHOLD = 0.15f
        private const val START_APP_DISTANCE_THRESHOLD = 10f
        private const val START_APP_VELOCITY_THRESHOLD = 100f
        private const val TO_LAUNCHER_VELOCITY_THRESHOLD = -3000f
        private const val PULL_DOWN_ANIMATION_FRACTION = 1.5f
        /**
         * Upper bound for mBoxStartedProgress. Together with the 0.09 delay, the box ramp can
         * begin no later than progress 0.19.
         */
        private const val MAX_STARTED_PROGRESS = 0.1f
        private const val ALPHA_STARTED_DELAY_PROGRESS = 0.09f
        private const val DRAG_END_AND_EXIT_APP_CALL_TIME = "drag_end_and_exit_app_call_time"
        private const val DRAG_END_AND_ENTER_APP_CALL_TIME = "drag_end_and_enter_app_call_time"
        const val TAG = "IntegrationPullDownAnimator"
        private const val EXIT_ANIM_RESPONSE = 438.65
        private const val EXIT_ANIM_BOUNCE = 0.99
        private const val EXIT_ANIM_DURATION_GESTURE: Long = 100
        private const val EXIT_ANIM_DURATION_NAVBAR: Long = 200

        /**
         * The property the box spring animates. Writes go through updateSearchBoxProgress so each
         * frame reaches the listener.
         */
        private val BOX_PROGRESS: FloatProperty<IntegrationPullDownAnimator> = object : FloatProperty<IntegrationPullDownAnimator>("BOX_PROGRESS") {
            override fun setValue(`object`: IntegrationPullDownAnimator, value: Float) {
                `object`.updateSearchBoxProgress(value)
            }

            override fun get(`object`: IntegrationPullDownAnimator): Float {
                return `object`.mBoxAnimProgress
            }
        }
    }
}
