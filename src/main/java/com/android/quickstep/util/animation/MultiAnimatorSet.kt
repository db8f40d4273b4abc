/*
 * Runs several kinds of animation as one unit with a single start, cancel and end. The kinds are a
 * main AnimatorSet, an AnimatorSet started on ANIM_EXECUTOR, view spring animations, recents
 * task-list spring animations, one RectF spring animation, and client animations held by
 * clientAnimExt. Each kind has an "ended" flag. start() sets a flag to true when that kind has
 * nothing to run, and attaches end listeners that set it back to true. Every listener calls
 * maybeOnEnd, which fires the end callback and the registered listeners only once all six flags
 * are true. cancel and end take a bitmask of the TYPE_ constants that selects which kinds they act
 * on.
 */
package com.android.quickstep.util.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.os.Debug
import android.util.ArraySet
import android.view.ViewTreeObserver
import com.android.launcher.Launcher
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.NullableAnimatorListener
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.shortcuts.animations.ShortcutAnimationHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.anim.AsyncSpringAnimation
import com.oplus.quickstep.anim.recents.RecentTaskListSpringAnim
import com.oplus.quickstep.integration.GestureToClientHomeAnimWrapper
import java.util.Arrays
import java.util.function.Consumer

class MultiAnimatorSet {

    /**
     * Set by start() from clientAnimExt.exitClientAnim(): false while a client animation still has
     * to report its end.
     */
    private var clientAnimEnded: Boolean = false
    /**
     * True when no view spring animation is pending; starts true so isRunning is false before
     * start.
     */
    private var mViewSpringAnimEnded: Boolean
    private var mRectFSpringAnim: CustomRectFSpringAnim? = null
    /**
     * Called once with mAnimationId when every kind has ended, then cleared;
     * removeSpringAnimFromSet also clears it.
     */
    private var mAnimEndCallback: Consumer<Int>? = null

    /**
     * Stays -1 until setAnimationId; used in logs and passed to the end callback and to adapter
     * listeners.
     */
    private var mAnimationId: Int

    /**
     * True from start() until maybeOnEnd finds everything ended; play, cancel and end branch on
     * it.
     */
    @get:JvmName("mStarted")
    var mStarted: Boolean = false
    @Volatile
    private var mHasRequestCancel: Boolean = false

    private val mAnimatorSet: AnimatorSet

    // 在ANIM_EXECUTOR上启动的异步Animator set，结束时切回主线程回调
    private val mAsyncAnimatorSet: AnimatorSet

    /**
     * Defaults of true keep isRunning false until start() recomputes the flags from the actual
     * counts.
     */
    private var mAnimatorSetEnded: Boolean = true
    internal var mAsyncAnimatorSetEnded: Boolean = true

    private var mAnimType: CustomRectFSpringAnim.AnimType
    @get:JvmName("animType")
    val animType: CustomRectFSpringAnim.AnimType get() = mAnimType


    /**
     * View springs collected before start or added while running; each is removed when the shared
     * end listener fires for it.
     */
    private val mSpringAnimations = ArraySet<SpringAnimation>()
    /**
     * Created lazily once and shared by every view spring, so removeEndListener can detach it from
     * each.
     */
    private var mSpringAnimEndListener: DynamicAnimation.OnAnimationEndListener? = null

    // Recents TaskView相关的弹簧动画
    private val mRecentTaskListSpringAnimations = ArraySet<RecentTaskListSpringAnim>()
    private var mRecentTaskListAnimEndListener: MultiDynamicAnimation.OnAnimationEndListener? = null

    /**
     * Holds AsyncSpringAnimation and GestureToClientHomeAnimWrapper instances, and decides in
     * start() whether a client animation must be waited for.
     */
    private val clientAnimExt = ClientAnimExt()
    @get:JvmName("recentsParallelOpen")
    @set:JvmName("recentsParallelOpen")
    var recentsParallelOpen: Boolean = false

    private var mRecentTaskListAnimEnded: Boolean = true
    private var mRectFSpringAnimEnded: Boolean = true


    fun getRectFSpringAnim(): CustomRectFSpringAnim? = rectFSpringAnim

    /**
     * Prefers the RectF animation held by clientAnimExt and falls back to the one given through
     * play.
     */
    @get:JvmName("rectFSpringAnimProp")
    val rectFSpringAnim: CustomRectFSpringAnim?
        get() = clientAnimExt.getRectFSpringAnim() ?: mRectFSpringAnim


    /**
     * Returns a copy, so loops over it are not affected by callbacks that remove entries from the
     * live set.
     */
    private val recentTaskListSpringAnimations: Array<RecentTaskListSpringAnim>
        get() = mRecentTaskListSpringAnimations.toTypedArray<RecentTaskListSpringAnim>()



    private val springAnimations: Array<SpringAnimation>
        get() = mSpringAnimations.toTypedArray()

    constructor (animType: CustomRectFSpringAnim.AnimType): this(AnimatorSet(), animType)


    constructor (animatorSet: AnimatorSet, animType: CustomRectFSpringAnim.AnimType) {
        mViewSpringAnimEnded = true
        mAnimationId = -1

        mAnimatorSet = animatorSet
        mAsyncAnimatorSet = AnimatorSet()
        mAnimType = animType
    }


    /**
     * Builds one shared listener. When a recents animation ends, the listener detaches itself and
     * drops every entry wrapping that animation. Once the set is empty it marks the kind ended and
     * tries to finish.
     */
    private fun initRecentTaskListSpringAnimEndListener() {
        if (mRecentTaskListAnimEndListener != null) {
            return
        }
        mRecentTaskListAnimEndListener = object : MultiDynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(
                animation: MultiDynamicAnimation,
                canceled: Boolean
            ) {
                animation.removeAnimationEndListener(this)

                for (recentAnim in mRecentTaskListSpringAnimations) {
                    if (recentAnim?.multiDynamicAnimation == animation) {
                        mRecentTaskListSpringAnimations.remove(recentAnim)
                    }
                }
                if (mRecentTaskListSpringAnimations.isEmpty()) {
                    mRecentTaskListAnimEnded = true
                    if (LogUtils.isLoggableInfo()) {
                        LogUtils.i(TAG, "#$mAnimationId RecentTaskListSpringAnimations ended.")
                    }
                    maybeOnEnd()
                }
            }
        }
    }

    /**
     * Builds one shared listener. It detaches itself from the spring that ended and removes that
     * spring; when none remain, the view springs count as ended.
     */
    private fun initSpringAnimEndListener() {
        if (mSpringAnimEndListener != null) {
            return
        }
        mSpringAnimEndListener = object : DynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(
                animation: DynamicAnimation<*>?,
                canceled: Boolean,
                value: Float,
                velocity: Float
            ) {
                animation?.removeEndListener(this)
                mSpringAnimations.remove(animation)
                if (mSpringAnimations.size == 0) {
                    mViewSpringAnimEnded = true
                    LogUtils.i(TAG, "#$mAnimationId SpringAnimations ended.")
                    maybeOnEnd()
                }
            }
        }
    }

    /**
     * Called by every end path. Example: a set with one Animator and one spring has its Animator
     * end first, so the spring flag is still false and nothing happens; when the spring ends, all
     * flags are true and the callback and listeners fire.
     */
    internal fun maybeOnEnd() {
        if (!mStarted) {
            return
        }
        LogUtils.i(
            TAG,
            "#$mAnimationId maybeOnEnd:$mAnimatorSetEnded $mViewSpringAnimEnded $mRectFSpringAnimEnded $mAsyncAnimatorSetEnded $clientAnimEnded $mRecentTaskListAnimEnded. type: $mAnimType"
        )

        if (mAnimatorSetEnded && mViewSpringAnimEnded && mRectFSpringAnimEnded && mAsyncAnimatorSetEnded && clientAnimEnded && mRecentTaskListAnimEnded) {
            // mStarted is cleared first, so any later end event returns at the top and completion
            // is reported only once per start.
            mStarted = false
            mAnimEndCallback?.accept(mAnimationId)
            mAnimEndCallback = null
            for (listener in mAnimatorListeners) {
                listener.onAnimationEnd(null)
            }
        }
    }

    /**
     * Listeners always receive null as the animation argument.
     */
    private val mAnimatorListeners = ArraySet<NullableAnimatorListener>()

    /**
     * Detaches the recents animations without stopping them and marks them ended, so completion no
     * longer waits for them.
     */
    private fun removeRecentTaskListSpringAnimFromSet() {
        val animations = this.recentTaskListSpringAnimations
        LogUtils.d(TAG, "removeRecentsTaskViewListSpringAnimFromSet, size: " + animations.size)
        if (animations.isEmpty()) {
            return
        }
        for (animation in animations) {
            animation.removeAnimationEndListener(mRecentTaskListAnimEndListener)
        }
        mRecentTaskListSpringAnimations.clear()
        mRecentTaskListAnimEnded = true
        maybeOnEnd()
    }

    /**
     * Detaches the view springs without stopping them. If removing them finishes the set,
     * maybeOnEnd fires the callback before it is cleared below.
     */
    private fun removeSpringAnimFromSet() {
        val animations = this.springAnimations
        LogUtils.d(TAG, "removeSpringAnimFromSet, size: " + animations.size)
        if (animations.isNotEmpty()) {
            for (animation in animations) {
                animation.removeEndListener(mSpringAnimEndListener)
            }
            mSpringAnimations.clear()
            mViewSpringAnimEnded = true
            maybeOnEnd()
        }
        // Cleared even when no springs were pending, so after this call the end callback cannot
        // fire later.
        mAnimEndCallback = null
    }


    /**
     * A listener added after start gets onAnimationStart at once, so it still sees a start/end
     * pair.
     */
    fun addListener(listener: NullableAnimatorListener?) {
        listener ?: run {
            return
        }
        if (mStarted) {
            listener.onAnimationStart(null)
        }
        mAnimatorListeners.add(listener)
    }

    /**
     * The type is a bitmask. Example: 5 (TYPE_ANIMATOR_SET or TYPE_RECTF_SPRING_ANIM) cancels both
     * animator sets and the RectF animation. The view and recents springs are only detached, so
     * they keep running but no longer hold up completion.
     */
    fun cancel(type: Int) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "#" + mAnimationId + " Cancel request type: " + type + ", " + "mStarted: " + mStarted + ", " + "Callers:" + Debug.getCallers(10))
        }
        if (!mStarted) {
            return
        }

        mHasRequestCancel = true
        if ((type and TYPE_ANIMATOR_SET) != 0) {
            mAnimatorSet.cancel()
            // The async set is cancelled on ANIM_EXECUTOR, the same executor that started it.
            OplusExecutors.ANIM_EXECUTOR.execute { mAsyncAnimatorSet.cancel() }
        }
        if ((type and TYPE_SPRING_ANIMATIONS) != 0) {
            for (springAnim in springAnimations) {
                springAnim.cancel()
            }
        } else {
            removeSpringAnimFromSet()
        }
        if ((type and TYPE_TASK_LIST_SPRING_ANIM) != 0) {
            for (recentTaskListSpringAnim in this.recentTaskListSpringAnimations) {
                recentTaskListSpringAnim.cancel()
            }
        } else {
            removeRecentTaskListSpringAnimFromSet()
        }
        if ((type and TYPE_RECTF_SPRING_ANIM) != 0) {
            mRectFSpringAnim?.cancel()
            clientAnimExt.cancel(type)
        }

        // Listeners are told of the cancel even if the cancelled parts have not yet reported their
        // ends.
        for (listener in mAnimatorListeners) {
            listener.onAnimationCancel(null)
        }
    }

    fun cancelAllAnimExceptSpringAnim() {
        cancel(TYPE_ANIMATOR_SET or TYPE_RECTF_SPRING_ANIM)
    }

    /**
     * Uses the same bitmask as cancel, but finishes animations instead of cancelling them.
     * Unselected springs are detached the same way.
     */
    fun end(type: Int) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "#" + mAnimationId + " end request type: " + type + ", mStarted: " + mStarted + ", Callers:" + Debug.getCallers(10))
        }

        if (!mStarted) {
            return
        }
        if ((type and TYPE_ANIMATOR_SET) != 0) {
            mAnimatorSet.end()
            OplusExecutors.ANIM_EXECUTOR.execute { mAsyncAnimatorSet.end() }
        }
        if ((type and TYPE_SPRING_ANIMATIONS) != 0) {
            for (springAnim in springAnimations) {
                // Springs that cannot skip to the end keep running; their end listener still marks
                // them done later.
                if (springAnim.canSkipToEnd()) {
                    springAnim.skipToEnd()
                }
            }
        } else {
            removeSpringAnimFromSet()
        }
        if ((type and TYPE_TASK_LIST_SPRING_ANIM) != 0) {
            for (recentTaskListSpringAnim in this.recentTaskListSpringAnimations) {
                recentTaskListSpringAnim.end()
            }
        } else {
            removeRecentTaskListSpringAnimFromSet()
        }
        if ((type and TYPE_RECTF_SPRING_ANIM) != 0) {
            mRectFSpringAnim?.skipToEnd()
            clientAnimExt.end(type)
        }
    }

    fun endAllAnimExceptSpringAnim() {
        end(TYPE_ANIMATOR_SET or TYPE_RECTF_SPRING_ANIM)
    }

    fun getAnimType(): CustomRectFSpringAnim.AnimType {
        return mAnimType
    }

    fun getAnimationId(): Int {
        return mAnimationId
    }

    fun getAnimatorSet(): AnimatorSet {
        return mAnimatorSet
    }
    fun getAsyncAnimatorSet(): AnimatorSet {
        return mAsyncAnimatorSet
    }

    fun getHasRequestCancel(): Boolean {
        return mHasRequestCancel
    }

    fun getMStarted(): Boolean {
        return mStarted
    }

    fun getRecentsParallelOpen(): Boolean {
        return recentsParallelOpen
    }

    /**
     * These type checks defer to AnimationRecord's classification of mAnimType.
     */
    val isAppCloseType: Boolean
        get() = AnimationRecord.isCloseAnim(mAnimType)

    val isAppOpenType: Boolean
        get() = AnimationRecord.isOpenAnim(mAnimType)

    val isGestureToDrag: Boolean
        get() = AnimationRecord.isGestureToDragAnim(mAnimType)

    /**
     * True while any kind still has an end pending; after a full run every flag is back to true.
     */
    val isRunning: Boolean
        get() = !mAnimatorSetEnded || !mViewSpringAnimEnded || !mRectFSpringAnimEnded || !mAsyncAnimatorSetEnded || !clientAnimEnded || !mRecentTaskListAnimEnded


    fun play(animator: Animator) {
        play(async = false, animator)
    }

    /**
     * Passes the current started state along, so clientAnimExt decides whether to start the
     * animation now or hold it.
     */
    fun play(asyncSpringAnim: AsyncSpringAnimation) {
        clientAnimExt.play(asyncSpringAnim, mStarted)
    }




    /**
     * After start, a spring that is not yet running is tracked and started at once. Otherwise it
     * is only collected for start(). A spring that is already running after start is added without
     * an end listener and leaves the ended flag unchanged.
     */
    fun play(springAnimation: SpringAnimation) {
        if (mStarted && !springAnimation.isRunning) {
            LogUtils.d(
                TAG,
                "SpringAnimation new start. size:${mSpringAnimations.size}"
            )
            initSpringAnimEndListener()
            springAnimation.addEndListener(mSpringAnimEndListener)
            mSpringAnimations.add(springAnimation)
            springAnimation.start()
            mViewSpringAnimEnded = false
        } else {
            mSpringAnimations.add(springAnimation)
        }
    }

    /**
     * After start, a recents animation that is not running is wired to the shared end listener,
     * started, and marks the kind pending.
     */
    fun play(recentTaskListSpringAnim: RecentTaskListSpringAnim) {
        if (!mRecentTaskListSpringAnimations.contains(recentTaskListSpringAnim)) {
            mRecentTaskListSpringAnimations.add(recentTaskListSpringAnim)
        }

        if (mStarted && !recentTaskListSpringAnim.isRunning()) {
            LogUtils.i(TAG, "RecentTaskListSpringAnimation new start.")
            initRecentTaskListSpringAnimEndListener()
            recentTaskListSpringAnim.addAnimationEndListener(mRecentTaskListAnimEndListener)
            recentTaskListSpringAnim.start()
            mRecentTaskListAnimEnded = false
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "play: recentTaskViewListSpringAnim = ${Arrays.toString(mRecentTaskListSpringAnimations.toTypedArray())}")
        }
    }

    /**
     * Only the first RectF animation given before start is kept; later calls are ignored. Its
     * parameters follow mAnimType.
     */
    fun play(rectFSpringAnim: CustomRectFSpringAnim) {
        if (!mStarted && mRectFSpringAnim == null) {
            mRectFSpringAnim = rectFSpringAnim
            rectFSpringAnim.setAnimParamByType(mAnimType)
        }
    }


    /**
     * Ignored after start, because start() checks for client animations only once.
     */
    fun play(gestureToClientHomeAnim: GestureToClientHomeAnimWrapper) {
        if (mStarted) {
            return
        }
        clientAnimExt.play(gestureToClientHomeAnim)
    }

    fun removeListener(listener: NullableAnimatorListener?) {
        listener ?: run {
            return
        }
        mAnimatorListeners.remove(listener);
    }

    fun setAnimationId(animationId: Int) {
        mAnimationId = animationId
    }

    fun setRecentsParallelOpen(recentsParallelOpen: Boolean) {
        this.recentsParallelOpen = recentsParallelOpen
    }

    /**
     * The callback receives mAnimationId once every kind has ended.
     */
    fun setViewStateResetRunnable(callback: Consumer<Int>?) {
        mAnimEndCallback = callback
    }

    /**
     * Example: one Animator, two view springs and nothing else leaves mAnimatorSetEnded and
     * mViewSpringAnimEnded false and every other flag true. Completion then waits for the set and
     * both springs.
     */
    fun start() {
        if (mStarted) {
            return
        }
        mStarted = true
        mHasRequestCancel = false
        val mAnimatorCount: Int = mAnimatorSet.childAnimations.size
        val mAsyncAnimatorCount: Int = mAsyncAnimatorSet.childAnimations.size
        val mViewSpringAnimCount: Int = mSpringAnimations.size

        val recentTaskListSpringAnimSize = mRecentTaskListSpringAnimations.size
        mAnimatorSetEnded = (mAnimatorCount == 0)
        mAsyncAnimatorSetEnded = (mAsyncAnimatorCount == 0)
        mViewSpringAnimEnded = (mViewSpringAnimCount == 0)
        mRecentTaskListAnimEnded = (recentTaskListSpringAnimSize == 0)
        mRectFSpringAnimEnded = (mRectFSpringAnim == null)
        // exitClientAnim returning true means there is a client animation to wait for, so its flag
        // starts false.
        clientAnimEnded = !clientAnimExt.exitClientAnim()
        LogUtils.d(
            TAG,
            "Start, #$mAnimationId, animatorSize: $mAnimatorCount, asyncAnimatorSize: $mAsyncAnimatorCount, clientAnimEnded=$clientAnimEnded recentTaskListSpringAnimSize: $recentTaskListSpringAnimSize viewSpringAnimSize: $mViewSpringAnimCount, mAnimType:$mAnimType"
        )
        // Listeners are notified before any animation starts; adapters also receive the id.
        for (listener in mAnimatorListeners) {
            if (listener is NullableAnimatorListenerAdapter) {
                listener.setAnimationId(mAnimationId)
            }
            listener.onAnimationStart(null)
        }
        // 配置普通动画播放回调
        if (mAnimatorCount > 0) {
            // A cancel sets the flag as well, so a cancelled main set still lets the whole unit
            // complete.
            mAnimatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    LogUtils.i(TAG, "#$mAnimationId, Animator set ended.")
                    mAnimatorSetEnded = true
                    maybeOnEnd()
                }

                override fun onAnimationCancel(animation: Animator) {
                    mAnimatorSetEnded = true
                    LogUtils.i(TAG, "#$mAnimationId, Animator set cancelled, setting end.")
                    maybeOnEnd()
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            mAnimatorSet.start()
        }
        // 配置OPlus Spring动画播放回调
        if (mViewSpringAnimCount > 0) {
            initSpringAnimEndListener()
            for (springAnim in springAnimations) {
                springAnim.addEndListener(mSpringAnimEndListener)
                springAnim.start()
            }
        }
        // 配置RectF弹簧动画播放回调
        if (mRectFSpringAnim != null) {
            mRectFSpringAnimEnded = false
            mRectFSpringAnim?.setAnimationId(mAnimationId)
            // The flag is set only on the listener's actual end, not on every end event it might
            // see.
            mRectFSpringAnim?.addAnimatorListener(object : ActualEndAnimListener() {
                override fun onAnimationStart(animation: Animator) {
                    LogUtils.i(TAG, "#$mAnimationId RectFSpringAnim started.")
                }

                override fun onAnimActualEnd(animation: Animator?) {
                    LogUtils.i(TAG, "#$mAnimationId RectFSpringAnim ended.")
                    mRectFSpringAnimEnded = true
                    maybeOnEnd()
                }
            }
            )
            mRectFSpringAnim?.start()
        }
        // ClientAnimation结束时由回调通知
        if (!clientAnimEnded) {
            clientAnimExt.startClientAnim {
                LogUtils.i(TAG, "Client anim ended.")
                clientAnimEnded = true
                maybeOnEnd()
            }
        }
        // 配置NewRecents弹簧动画播放
        if (recentTaskListSpringAnimSize > 0) {
            initRecentTaskListSpringAnimEndListener()
            recentTaskListSpringAnimations.forEach {
                it.addAnimationEndListener(mRecentTaskListAnimEndListener)
                it.start()
            }
        }
        // Async Animator set
        if (mAsyncAnimatorCount > 0) {
            // The end is reposted to MAIN_EXECUTOR, so the flag and maybeOnEnd are handled on the
            // main thread with the other flags. A cancel still arrives through onAnimationEnd, as
            // Animator.cancel calls it.
            mAsyncAnimatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    Executors.MAIN_EXECUTOR.execute(object : Runnable {
                        override fun run() {
                            LogUtils.i(TAG, "AsyncAnimator set ended.")
                            mAsyncAnimatorSetEnded = true
                            maybeOnEnd()
                        }
                    })
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            OplusExecutors.ANIM_EXECUTOR.execute { mAsyncAnimatorSet.start() }
        }

        LogUtils.i(TAG, "#$mAnimationId, mRectFSpringAnim is null? ${mRectFSpringAnim == null}")
        // With nothing to run, every flag is already true, so maybeOnEnd completes the set
        // synchronously inside start().
        if (mAnimatorCount == 0 && mViewSpringAnimCount == 0 && mRectFSpringAnim == null && mAsyncAnimatorCount == 0 && recentTaskListSpringAnimSize == 0 && clientAnimEnded
        ) {
            LogUtils.e(TAG, "Null multi animator set")
            maybeOnEnd()
        }
        else if (AppLaunchAnimSpeedHandler.isSystemDisableAnimation()) {
            // TYPE_ALL - TYPE_RECTF_SPRING_ANIM is 15 - 4 = 11. This jumps the animator sets, view
            // springs and recents springs to their ends and leaves the RectF animation running.
            end(TYPE_ALL - TYPE_RECTF_SPRING_ANIM)
        }
        else {
            // For open-from-home or swipe-to-home during a file manager global drag, the workspace
            // is set straight to its normal-state blur, scale and alpha, and the app transition is
            // ended.
            if ((mAnimType == CustomRectFSpringAnim.AnimType.OPEN_FROM_HOME || mAnimType == CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME)
                && ShortcutAnimationHelper.isFileManagerGlobalDragging()
            ) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "start : end App Transition animation when file manager global drag")
                }
                // 结束AppTransition动画
                val createdActivity = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity() as Launcher?
                createdActivity?.let { launcher ->
                    val state = LauncherState.NORMAL
                    if (launcher.isInState(state)) {
                        val blurRatio = state.getBlur(launcher)
                        launcher.depthController?.depthAnimImpl?.setWallpaperBlurWithoutAnim(blurRatio)
                        launcher.depthController?.depthAnimImpl?.setIconBlurWithoutAnim(blurRatio)
                        launcher.workspace?.animationImpl?.setScaleWithoutAnim(1f)
                        launcher.workspace?.animationImpl?.setAlphaWithoutAnim(1f)
                        // 样式刷新
                        (launcher.workspace?.pageIndicator as OplusPageIndicator?)?.let { indicator ->
                            indicator.animationImpl?.setScaleWithoutAnim(1f)
                            indicator.animationImpl?.setAlphaWithoutAnim(1f)
                        }

                    }
                    launcher.workspace?.invalidate()
                    // Waits for the pre-draw after invalidate, removes itself, then posts
                    // endAppTransition. If the workspace or its observer is null, the elvis branch
                    // ends the transition immediately.
                    launcher.workspace?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            launcher.workspace?.let { workspace ->
                                workspace.viewTreeObserver?.removeOnPreDrawListener(this)
                                workspace.post {
                                    launcher.appTransitionManager?.endAppTransition(true, null)
                                }
                            }
                            return true
                        }
                    }) ?: launcher.appTransitionManager?.endAppTransition(true, null)
                }
            }
        }
    }

    fun updateAnimType(type: CustomRectFSpringAnim.AnimType) {
        mAnimType = type
    }

    /**
     * Ignored after start. Async animators join the set that is started on ANIM_EXECUTOR and
     * reports its end on the main thread.
     */
    fun play(async: Boolean, animator: Animator) {
        if (mStarted) {
            return
        }
        if (async) {
            mAsyncAnimatorSet.play(animator)
        } else {
            mAnimatorSet.play(animator)
        }
    }

    /**
     * Each spring goes through the single-spring play, so the same before- and after-start rules
     * apply.
     */
    fun play(vararg springAnimations: SpringAnimation) {
        for (springAnim in springAnimations) {
            play(springAnim)
        }
    }

    /**
     * Without forceStart this is plain play and is ignored after start. With forceStart after
     * start, the animator is started directly and is not counted in mAnimatorSetEnded. A permanent
     * listener cancels it when the whole set ends or is cancelled.
     */
    fun play(animator: Animator, forceStart: Boolean) {
        if (!forceStart) {
            play(animator)
            return
        }
        if (mStarted) {
            mAnimatorListeners.add(object : NullableAnimatorListenerAdapter() {

                override fun onAnimationCancel(animation: Animator?) {
                    animator.cancel()
                }

                override fun onAnimationEnd(animation: Animator?) {
                    animator.cancel()
                }
            })
            mAnimatorSet.play(animator)
            animator.start()
        } else {
            mAnimatorSet.play(animator)
        }
    }

    companion object {
        private const val TAG = "MultiAnimatorSet"

        /**
         * Bit flags for cancel and end; they can be combined with "or". TYPE_ALL is 15.
         */
        const val TYPE_ANIMATOR_SET = 1
        const val TYPE_SPRING_ANIMATIONS = 2
        const val TYPE_RECTF_SPRING_ANIM = 4
        const val TYPE_TASK_LIST_SPRING_ANIM = 8
        const val TYPE_ALL = 1 or 2 or 4 or 8
    }
}
