/*
 * Continues the enter-recents-from-button animation when three-button navigation and the stack
 * layout are active and that animation is interrupted mid-run. tryToBlock checks those conditions,
 * then bind captures a shortened copy of the scale animator and, if a focus-to-next-page process
 * is running, a snapshot of the scroll state. Only after that does it end the original animations;
 * init then reapplies the captured values and start runs the copies. The singleton keeps the
 * copies in fields that are cleared by cancel, by end listeners and by page-transition callbacks,
 * and start registers it as a lifecycle observer so that ON_STOP cancels everything.
 */
package com.oplus.quickstep.utils

import android.animation.Animator
import android.os.Debug
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.OplusBaseActivity
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.OverScroller
import com.android.quickstep.AppToOverviewAnimationProvider
import com.android.quickstep.FocusToNextPageAnim
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import kotlin.jvm.internal.Ref

/**
 * 三键导航、堆叠布局下，接续从按钮进入最近任务的动画
 */
object VirtualBtnToRecentContinuationHelper : LifecycleEventObserver {
    private const val TAG = "VirtualBtnToRecentContinuationHelper"

    const val KEY_IS_CONTINUATION_SCALE_ANIM_RUNNING = "isContinuationScaleAnimRunning"
    /**
     * The name an animator inside the launch-from-button set must carry for
     * storeContinuationScaleAnim to copy it.
     */
    const val RECENT_SCALE_IN_BUTTON_TO_RECENT = "recent_scale_in_button_to_recent"
    const val RECENT_OFFSET_IN_STATE_SWITCH = "recent_offset_in_state_switch"

    var continuationOffsetAnim: OplusValueAnimator<*>? = null
    /**
     * Set by bind and cleared only by its own end listener, which Animator also calls after
     * cancel, so both cancel and end release it.
     */
    private var continuationScaleAnim: OplusValueAnimator<*>? = null
    /**
     * Null when no focus-to-next-page process was running at bind time, and again once the
     * continuation finishes or is cancelled.
     */
    private var continuationFocusToNextPageAnim: FocusToNextPageContinuationAnim? = null

    /**
     * Read by bind to decide whether a scroll continuation is needed; nothing in this file writes
     * it.
     */
    @JvmField
    var isFocusToNextPageProcessRunning = false

    /**
     * Called for each animator in the set; when the name matches, it stores in the ref a
     * continuation that lasts for the unplayed remainder. If several animators match, the last one
     * visited wins.
     */
    private fun storeContinuationScaleAnim(anim: Ref.ObjectRef<OplusValueAnimator<*>?>, animator: Animator) {
        (animator as? OplusValueAnimator<*>)?.let { originAnim ->
            if (RECENT_SCALE_IN_BUTTON_TO_RECENT == originAnim.name) {
                val totalDuration = originAnim.duration
                val currentPlayTime = originAnim.currentPlayTime
                // originAnim.duration  < originAnim.currentPlayTime 存在这种情况
                val remainDuration = totalDuration - currentPlayTime
                val duration = if (remainDuration > 0) remainDuration else AppToOverviewAnimationProvider.getRecentsLaunchDuration()
                val newAnim = OplusValueAnimator.generateContinuationAnim(originAnim, duration)
                anim.element = newAnim
            }
        }
    }

    /**
     * Builds both continuations from the originals while they are still running, so it must run
     * before tryToBlock ends the animator set. If a check fails, the fields keep their previous
     * values.
     */
    private fun bind(recentView: OplusRecentsViewImpl<*, *>?) {
        val activity = recentView?.mActivity
        if (activity == null) {
            LogUtils.i(TAG, "bind fail; activity is null")
            return
        }
        if (DisplayController.getNavigationMode(activity) != DisplayController.NavigationMode.THREE_BUTTONS) {
            LogUtils.i(TAG, "bind fail; no THREE_BUTTONS")
            return
        }
        if (!CommonSettingsValueProxy.isStackLayout()) {
            LogUtils.i(TAG, "bind fail; no StackLayout")
            return
        }
        LogUtils.i(TAG, "bind")
        continuationScaleAnim = createContinuationScaleAnim()
        continuationScaleAnim?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                continuationScaleAnim = null
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })

        continuationFocusToNextPageAnim = createContinuationFocusToNextPageAnim(recentView)
    }

    /**
     * recentView cannot be null at the !! because bind has already returned when its activity is
     * null.
     */
    private fun createContinuationFocusToNextPageAnim(recentView: OplusRecentsViewImpl<*, *>?): FocusToNextPageContinuationAnim? {
        if (!isFocusToNextPageProcessRunning) {
            LogUtils.i(TAG, "createFocusToNextPageContinuationAnim fail, focusToNextPage no running")
            return null
        }
        return FocusToNextPageContinuationAnim(recentView!!)
    }

    /**
     * Walks the launch-from-button animator set recursively. The Ref lets the lambda hand its
     * result back. The result is null when the set is missing or when no animator in it has the
     * expected name.
     */
    private fun createContinuationScaleAnim(): OplusValueAnimator<*>? {
        val animatorSet = RecentsViewAnimUtil.getRecentLaunchFromButtonAnimatorSet()
        if (animatorSet == null) {
            LogUtils.i(TAG, "createContinuationScaleAnim; animatorSet is null")
            return null
        }
        val anim = Ref.ObjectRef<OplusValueAnimator<*>?>()
        AnimatorPlaybackController.callAnimatorCommandRecursively(animatorSet
        ) { animator: Animator ->
            storeContinuationScaleAnim(anim, animator)
        }
        return anim.element
    }

    /**
     * Runs after the originals have been ended and the scroller has been aborted, and before
     * start.
     */
    private fun init(recentView: OplusRecentsViewImpl<*, *>?) {
        if (recentView == null) {
            LogUtils.i(TAG, "init fail")
            return
        }
        LogUtils.i(TAG, "init; " + continuationScaleAnim?.param?.currentFraction)
        recentView.setLimitedFreeScroll(true)

        // A copy that is not yet running is set to the fraction its param records, so start
        // resumes it from that point.
        continuationScaleAnim?.let { anim ->
            if (!anim.isRunning) {
                anim.setCurrentFraction(anim.param.currentFraction)
            }
        }
        continuationFocusToNextPageAnim?.init(recentView)
    }

    /**
     * Adds the observer only when the activity is an OplusBaseActivity; for any other activity,
     * ON_STOP does not reach this helper.
     */
    private fun start(recentView: OplusRecentsViewImpl<*, *>?) {
        if (recentView == null) {
            LogUtils.i(TAG, "start fail")
            return
        }
        LogUtils.i(TAG, "start")
        continuationScaleAnim?.start()
        continuationFocusToNextPageAnim?.start(recentView)
        (recentView.mActivity as? OplusBaseActivity)?.lifecycle?.addObserver(this)
    }

    /**
     * Stops the scale copy where it is, only if it is running, and cancels the scroll
     * continuation. end differs only in jumping the scale copy to its final values.
     */
    fun cancel(recentView: OplusRecentsViewImpl<*, *>?) {
        if (recentView == null) {
            LogUtils.i(TAG, "cancel fail")
            return
        }
        LogUtils.i(TAG, "cancel")
        continuationScaleAnim?.takeIf { it.isRunning }?.let { anim ->
            anim.cancel()
        }
        continuationFocusToNextPageAnim?.cancel(recentView)
    }

    /**
     * Leaves the scale copy untouched and cancels only the scroll continuation.
     */
    fun cancelContinuationFocusToNextPageAnim(recentView: OplusRecentsViewImpl<*, *>?) {
        if (recentView == null) {
            LogUtils.i(TAG, "cancelContinuationFocusToNextPageAnim fail")
            return
        }
        LogUtils.i(TAG, "cancelContinuationFocusToNextPageAnim")
        continuationFocusToNextPageAnim?.cancel(recentView)
    }

    fun cancelContinuationScaleAnim() {
        LogUtils.i(TAG, "cancelContinuationScaleAnim")
        continuationScaleAnim?.takeIf { it.isRunning }?.let { anim ->
            anim.cancel()
        }
    }

    /**
     * Finishes the scale copy at once but cancels, rather than finishes, the scroll continuation.
     */
    fun end(recentView: OplusRecentsViewImpl<*, *>?) {
        if (recentView == null) {
            LogUtils.i(TAG, "end fail")
            return
        }
        LogUtils.i(TAG, "end")
        continuationScaleAnim?.takeIf { it.isRunning }?.let { anim ->
            anim.end()
        }
        continuationFocusToNextPageAnim?.cancel(recentView)
    }

    /**
     * Returns the page index captured when the snapshot was built, or null when no scroll
     * continuation exists.
     */
    fun getContinuationFocusToNextPageAnimTarget(): Int? {
        return continuationFocusToNextPageAnim?.continuationScrollTargetPage
    }

    /**
     * True from the moment start passes its guards, even while the deferred branch is still
     * waiting for the load plan.
     */
    fun isContinuationFocusToNextPageAnimRunning(): Boolean {
        return continuationFocusToNextPageAnim?.isStarted == true
    }

    fun isContinuationScaleAnimRunning(): Boolean {
        return continuationScaleAnim?.isRunning == true
    }

    /**
     * On ON_STOP the observer removes itself and cancels. A source that is not a
     * BaseDraggingActivity gives a null view, and cancel then does nothing.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        LogUtils.i(TAG, "onStateChanged: $event")
        if (event == Lifecycle.Event.ON_STOP) {
            source.lifecycle.removeObserver(this)
            val recentView = (source as? BaseDraggingActivity)?.getOverviewPanel<OplusRecentsViewImpl<*, *>>()
            cancel(recentView)
        }
    }

    /**
     * 从按钮进入最近任务的动画正在运行时，将其接续为新的动画；成功接续时返回 true
     */
    fun tryToBlock(recentView: OplusRecentsViewImpl<*, *>?): Boolean {
        val activity = recentView?.mActivity
        if (activity == null) {
            LogUtils.i(TAG, "tryToBlock fail; activity is null")
            return false
        }
        if (DisplayController.getNavigationMode(activity) != DisplayController.NavigationMode.THREE_BUTTONS) {
            LogUtils.i(TAG, "tryToBlock fail; NavigationMode no THREE_BUTTONS")
            return false
        }
        if (!CommonSettingsValueProxy.isStackLayout()) {
            LogUtils.i(TAG, "tryToBlock fail; no stack layout")
            return false
        }
        val recentLaunchFromButtonAnimatorSet = RecentsViewAnimUtil.getRecentLaunchFromButtonAnimatorSet() ?: run {
            LogUtils.i(TAG, "tryToBlock fail; recentLaunchFromButtonAnimatorSet is null")
            return false
        }
        // The set must both exist and be flagged as running before any continuation is built.
        if (!RecentsViewAnimUtil.isLaunchFromButtonRunning) {
            LogUtils.i(TAG, "tryToBlock fail; no launch from button running")
            return false
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(TAG, "tryToBlock; caller:" + Debug.getCallers(3))
        }
        // bind must come before the two lines below, because it reads the scale animator's play
        // time and the scroller, nextPage and translation while the original motion is still in
        // progress.
        bind(recentView)

        RecentsViewAnimUtil.focusToNextPageAnim?.cancel() // 触发 FocusToNextPage End

        recentLaunchFromButtonAnimatorSet.end() // 触发 recentLaunchFromButton End
        // recentView is non-null here because its activity was checked above. The scroller is
        // stopped only after bind has taken the scroll snapshot.
        recentView!!.abortScrollerAnimation()

        // init must precede start, because the scroll continuation refuses to start until it has
        // been initialized.
        init(recentView)
        start(recentView)

        return true
    }

    /**
     * Holds a snapshot of a focus-to-next-page scroll taken at construction and replays it. init
     * must come before start. start runs at most once. cancel works only after init, and only
     * once. Both cancel and completion clear the helper's reference to this object.
     */
    class FocusToNextPageContinuationAnim(recentView: OplusRecentsViewImpl<*, *>) {
        companion object {
            private const val TAG = "FocusToNextPageContinuationAnim"
        }

        /**
         * nextPage at construction time; a negative value makes start snap to the nearest
         * destination instead.
         */
        val continuationScrollTargetPage: Int = recentView.nextPage
        val isStarted get() = mIsStarted

        /// 记录值
        private val isFinishedInCreate: Boolean = recentView.mScroller.isFinished
        /**
         * isFinishedInCreate selects start's branch: false means a scroll was still moving and is
         * resumed, while true means a fresh focus animation runs after the load plan applies.
         */
        private var continuationScrollInitValue: Float = 0f
        private var commonScrollKeyData: OverScroller.CommonScrollKeyData? = null

        /// 保护
        private var mIsInitialized = false
        private var mIsCanceled = false
        private var mIsStarted = false

        /**
         * Reads the scroller's key data and the current primary translation before tryToBlock
         * aborts the scroller.
         */
        init {
            val os = recentView.mOrientationHandler
            commonScrollKeyData = recentView.mScroller.getCommonScrollKeyData()
            continuationScrollInitValue = os.getPrimaryTrans(recentView)

            LogUtils.i(
                TAG,
                "createFocusToNextPageContinuationAnim ; isFinishedInCreate:" +
                        "$isFinishedInCreate; continuationScrollInitValue:" +
                        "$continuationScrollInitValue; continuationScrollTargetPage:" +
                        "$continuationScrollTargetPage; commonScrollKeyData(" +
                        "$commonScrollKeyData)"
            )
        }

        fun cancel(recentView: OplusRecentsViewImpl<*, *>?) {
            if (recentView == null) {
                return
            }
            if (!mIsInitialized) {
                LogUtils.i(TAG, "cancel fail; no Initialized")
                return
            }
            if (mIsCanceled) {
                LogUtils.i(TAG, "cancel fail; isCanceled")
                return
            }
            val isCurrentFinished = recentView.mScroller.isFinished
            LogUtils.i(TAG, "cancel; isStarted:$mIsStarted; isCurrentFinished:$isCurrentFinished")
            // The scroller is aborted only when this continuation has started and the scroller is
            // still moving. The reference is cleared and the flag set even when nothing is
            // aborted.
            if (mIsStarted && !isCurrentFinished) {
                recentView.abortScrollerAnimation()
            }
            continuationFocusToNextPageAnim = null
            mIsCanceled = true
        }

        fun init(recentView: OplusRecentsViewImpl<*, *>?) {
            if (recentView == null) {
                return
            }
            if (mIsInitialized) {
                LogUtils.i(TAG, "init fail; isInitialized")
                return
            }
            LogUtils.i(TAG, "init; continuationScrollInitValue:$continuationScrollInitValue")
            // Reapplies the translation recorded at construction to the stack container, so the
            // continued scroll starts from the interrupted position.
            recentView.mOrientationHandler.setPrimary(recentView, PagedOrientationHandler.STACK_CONTAINER_TRANS_TO, continuationScrollInitValue)
            mIsInitialized = true
        }

        fun start(recentView: OplusRecentsViewImpl<*, *>?) {
            if (recentView == null) {
                return
            }
            if (!mIsInitialized) {
                LogUtils.i(TAG, "start fail; no Initialized")
                return
            }
            if (mIsStarted) {
                LogUtils.i(TAG, "start fail; isStarted")
                return
            }
            if (mIsCanceled) {
                LogUtils.i(TAG, "start fail; isCanceled")
                return
            }
            val isFinishedInStart = isFinishedInCreate
            val targetPage = continuationScrollTargetPage
            val commonScrollKeyData = commonScrollKeyData
            LogUtils.i(TAG, "start; isFinishedInCreate:$isFinishedInStart; continuationScrollTargetPage:$targetPage; commonScrollKeyData($commonScrollKeyData)")

            // 有东西要滚
            if (!isFinishedInCreate) {
                val targetPage = continuationScrollTargetPage
                val commonScrollKeyData = commonScrollKeyData
                // Resumes with the recorded scroll key data when it is available. Without it, the
                // view snaps over half the launch duration; for example, 400 ms gives 200 ms. With
                // no valid target page, it snaps to the nearest destination.
                if (targetPage >= 0 && commonScrollKeyData != null) {
                    recentView.snapContinuationToPage(targetPage, commonScrollKeyData)
                } else if (targetPage >= 0) {
                    recentView.snapToPage(targetPage, (AppToOverviewAnimationProvider.getRecentsLaunchDuration().toInt()) / 2)
                } else {
                    recentView.snapToDestination()
                }
                // The callback removes itself when the page transition ends and clears the
                // reference, which makes isContinuationFocusToNextPageAnimRunning return false.
                recentView.addPageTransitionEndCallback(
                        object : Runnable {
                            override fun run() {
                                LogUtils.i(TAG, "start - PageTransitionEndCallback")
                                recentView.removePageTransitionEndCallback(this)
                                continuationFocusToNextPageAnim = null
                            }
                        }
                )
            } else {
                // Runs once after a load plan applies, and is skipped if cancel happened in the
                // meantime. With a negative target, no animation runs and nothing here clears the
                // reference.
                recentView.runOnceOnApplyLoadPlanSuccess {
                    LogUtils.i(TAG, "start - OnApplyLoadPlanSuccess; isCanceled:$mIsCanceled")
                    if (mIsCanceled) {
                        return@runOnceOnApplyLoadPlanSuccess
                    }
                    val focusToNextPage = AppToOverviewAnimationProvider.getFocusToNextPageTarget(false, recentView, null, false)
                    if (focusToNextPage >= 0) {
                        FocusToNextPageAnim(recentView).apply {
                            setNextPage(focusToNextPage)
                            // Unlike the snap branch, the fresh focus animation runs for the full
                            // recents launch duration.
                            setDuration(AppToOverviewAnimationProvider.getRecentsLaunchDuration().toInt())
                            setAnimListener(object : NullableAnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    LogUtils.i(TAG, "start - onAnimationEnd")
                                    continuationFocusToNextPageAnim = null
                                }
                            })
                        }.start()
                    }
                }
            }
            // Set in both branches, including before the deferred animation has begun, which
            // blocks a second start.
            mIsStarted = true
        }
    }
}
