/*
 * Builds the launch and dismiss animations for the multi-row recents grid, in which task views sit
 * in a top and a bottom row tracked by the recents view's top-row id set. A dismiss first plays a
 * PendingAnimation that fades and slides the dismissed view. When it ends successfully,
 * fillInAnimator starts spring animations that shift every later task one slot back, swapping rows
 * as it goes, and may also scroll or snap the page. The static fill-in flag and mDismissingTaskId
 * gate new dismiss requests until the springs finish. Clearing the flag posts a dequeue of waiting
 * dismiss requests. The screen-rotation lock is held while fill-in springs run.
 */
package com.oplus.quickstep.layout.grid.multirow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.animation.Interpolator

import androidx.core.animation.addListener
import androidx.core.animation.doOnEnd
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation

import com.android.common.util.ScreenUtils
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.R
import com.android.launcher3.RecentContainerView
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.anim.SpringProperty
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DynamicResource
import com.android.launcher3.util.IntSet
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.quickstep.views.TaskView
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.delegates.touch.GridTouchDelegate
import com.oplus.quickstep.layout.ITaskAnimationBuilder
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.views.StackPagedViewEx

import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.internal.Ref
import kotlin.math.max

class OplusTaskAnimationBuilderMutliRowImpl(private var mLayoutImpl: OplusRecensViewLayoutMutliRowImpl) :
        ITaskAnimationBuilder {

    companion object {
        /**
         * Tag used for every log line written by this builder.
         */
        private const val TAG = "MR_TaskAnimationBuilder"

        /**
         * Assigned as the property name of the snapshot-scale animator created for a task launch.
         */
        const val MUTLI_ROW_SCALE_ANIMATOR_NAME = "MUTLI_ROW_SCALE_ANIMATOR_NAME"
        /**
         * Shared by all instances through the companion. It is set to true for each fill-in spring
         * that starts and cleared when the last spring ends, and createTaskDismissAnimation
         * refuses to build a new dismiss while it is true.
         */
        @JvmField
        var isGridRecntViewFillInAnimatorRunning = false

        /**
         * Extra milliseconds added to the 350 ms snap before the dismissed view is removed. The
         * removal is therefore posted 450 ms after the snap starts.
         */
        private const val REMOVE_AND_SNAP_DIFFERENCE = 100
    }

    /**
     * Id of the task whose dismiss is in flight, or -1 when there is none. A second request for
     * the same non-negative id returns an empty animation. It is reset to -1 when the springs end,
     * after the view is removed, or when the animation fails.
     */
    private var mDismissingTaskId = -1

    override fun createTaskLaunchAnimation(
        recentsView: OplusRecentsViewImpl<*,*>,
        tv: TaskView?, duration: Long, interpolator: Interpolator
    ): PendingAnimation? {
        // Only OplusTaskViewImpl provides the dismiss translation property and the dismiss scale,
        // so any other view, or null, gets no launch animation.
        if (tv == null || tv !is OplusTaskViewImpl) {
            return null
        }
        val dr = DynamicResource.provider(recentsView.activity)
        val pendingAnimation = PendingAnimation(duration)
        // Spring damping is read from resources and stiffness is fixed at 200. The same spring
        // property is shared by both animators below.
        val dismissTaskTranslationYSpringProperty = SpringProperty(2).setDampingRatio(
            dr.getFloat(R.dimen.dismiss_task_trans_y_damping_ratio)
        ).setStiffness(200.0f)
        // Slides the view along the secondary axis to 0.3 of its secondary size; for example, a
        // view 1000 px tall ends 300 px along that axis.
        pendingAnimation.add(
            ObjectAnimator.ofFloat(
                tv, tv.getSecondaryDissmissTranslationProperty(),
                *floatArrayOf(recentsView.mOrientationHandler.getSecondaryDimension(tv) *0.3f)
            ).setDuration(duration).apply {
                doOnEnd { tv.translationZ = 0f }
            }, COUIMoveEaseInterpolator(), dismissTaskTranslationYSpringProperty
        )
        // Raised slightly above its siblings for the duration of the launch. Both animators drop
        // it back to 0 when they end, and the scale animator also does so on cancel.
        tv.setTranslationZ(0.1f)
        val dismissScale: Float = tv.getDismissScale()
        LogUtils.i(
            TAG, "createTaskLaunchAnimation(), getDismissScale=$dismissScale"
        )
        // Scales the snapshot from the view's current dismiss scale up to 1.04. That start value
        // is also stored as the view's minimum dismiss scale.
        val scaleAnimatorLeft: ObjectAnimator = ObjectAnimator.ofFloat(
            tv,
            TaskView.SNAPSHOT_SCALE,
            *floatArrayOf(
                dismissScale,
                1.04f
            )
        )
        scaleAnimatorLeft.setDuration(duration)
        scaleAnimatorLeft.setPropertyName(MUTLI_ROW_SCALE_ANIMATOR_NAME)
        scaleAnimatorLeft.addListener(
            onEnd = { tv.translationZ = 0f },
            onCancel = { tv.translationZ = 0f }
        )
        tv.setMinDismissScale(dismissScale)
        pendingAnimation.add(
            scaleAnimatorLeft,
            COUIMoveEaseInterpolator(),
            dismissTaskTranslationYSpringProperty
        )
        // Clears the recents view's pending animation once the launch finishes, whether it
        // succeeded or not.
        pendingAnimation.addEndListener { success: Boolean? ->
            onLaunchAnimationEnd(recentsView, success)
        }
        recentsView.setPendingAnimation(pendingAnimation)
        return pendingAnimation
    }

    override fun createTaskDismissAnimation(
        recentsView: OplusRecentsViewImpl<*,*>,
        dismissedTaskView: TaskView, animateTaskView: Boolean,
        shouldRemoveTask: Boolean, duration: Long
    ): PendingAnimation {
        val anim = PendingAnimation(duration)
        // A dismiss that arrives while fill-in springs run or while the page is still scrolling
        // gets an empty animation that is never registered with the recents view.
        if (isGridRecntViewFillInAnimatorRunning || !recentsView.mScroller.isFinished) {
            LogUtils.d(TAG, "createTaskDismissAnimation(), animator is running")
            return anim
        }
        // The flag is already false at this point, so the only effect is posting a dequeue of
        // waiting dismiss requests to the main thread.
        notifyFillInAnimatorRunningState(false, recentsView)
        val pageCountBeforeDismiss = recentsView.pageCount
        val task = dismissedTaskView.task
        val dismissTaskId: Int = task?.key?.id ?: -1
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "createTaskDismissAnimation(), animate=$animateTaskView, remove=$shouldRemoveTask" +
                        ", pageCount=$pageCountBeforeDismiss, dismiss: $mDismissingTaskId -> $dismissTaskId"
            )
        }
        // With no pages there is nothing to animate. Any older pending animation is flushed by
        // dispatching cancel and then end on its controller.
        if (pageCountBeforeDismiss == 0) {
            recentsView.mPendingAnimation
                ?.createPlaybackController()?.dispatchOnCancel()?.dispatchOnEnd()
            return anim
        }
        // Ignores a repeated dismiss of the task already being dismissed. A task without a key (id
        // -1) is never treated as a duplicate.
        if (mDismissingTaskId == dismissTaskId && mDismissingTaskId != -1) {
            return anim
        }
        // Any earlier pending animation is finished before this one replaces it, so its end
        // listeners run first.
        recentsView.mPendingAnimation
            ?.createPlaybackController()?.dispatchOnCancel()?.dispatchOnEnd()
        mDismissingTaskId = dismissTaskId
        val oh = recentsView.pagedOrientationHandler
        val count = recentsView.getTaskViewCount()
        if (animateTaskView) {
           addDismissedTaskViewAnimation(anim, recentsView, dismissedTaskView, oh)
        }
        val indexOfDismissedTaskView = recentsView.indexOfChild(dismissedTaskView)
        // One horizontal slot is the view width plus page spacing; one vertical slot is the view
        // height plus overview row spacing.
        val totalWidthWithSpace =
            (dismissedTaskView.getLayoutParams().width + recentsView.mPageSpacing).toFloat()
        val overview = recentsView.mActivity.deviceProfile.overview()
        val totalHeightWithSpace =
            (dismissedTaskView.getLayoutParams().height + overview.overviewRowSpacing
                .toFloat())
        // Working copy of the top-row ids. It is edited in the loop below and copied back to the
        // recents view only if the dismiss succeeds.
        val IntSet = IntSet()
        IntSet.addAll(recentsView.mTopRowIdSet)
        // Horizontal shift for a top-row view that moves back one column: negative (left) in LTR
        // layouts and positive in RTL.
        val operateDirection =
            if (recentsView.isRtl()) 1 else -1
        val spiritAnimationList = ArrayList<SpringAnimation>()
        val gridController: AtomicReference<GridTouchDelegate<*>?> = AtomicReference()
        // With adaptive task widths, the grid controller supplies a per-child horizontal offset,
        // indexed by child index, for the fill-in. Otherwise the list is null and the fixed slot
        // width is used. Because the list is indexed by child index, it must cover every index
        // after the dismissed view.
        val moveLeftList: FloatArray? =
            if (PanoramaUtil.supportTaskAdaptiveWidth()) {
                val recentContainerView = recentsView.parent as? RecentContainerView
                gridController.set(recentContainerView?.getGridTouchController())
                gridController.get()?.scrollController?.initData(recentsView)
                gridController.get()?.initHorizontalFillOffsetIfNeeded(indexOfDismissedTaskView)
                gridController.get()?.horizontalMoveOffset
            } else {
               null
            }
        // Only children after the dismissed view move. Springs are only created here; they start
        // later in fillInAnimator.
        for (index in 0 until count) {
            val curView = recentsView.getChildAt(index)
            if (curView !is OplusTaskViewImpl || index <= indexOfDismissedTaskView) {
                continue
            }
            val taskViewId = curView.taskViewId
            // A top-row view moves down into the bottom row, and back one column unless an
            // adaptive offset is given. For example, with width 400 and spacing 20 in LTR, its
            // final translationX is -420. Its id then leaves the top-row set.
            if (recentsView.mTopRowIdSet.contains(taskViewId)) {
                    spiritAnimationList.add(
                        createSpringAnimation(
                            curView, OplusTaskViewImpl.TRANSLATION_X, moveLeftList?.get(index)
                                ?: (operateDirection * totalWidthWithSpace)
                        )
                    )
                spiritAnimationList.add(
                    createSpringAnimation(
                        curView, OplusTaskViewImpl.TRANSLATION_Y, totalHeightWithSpace
                    )
                )
                IntSet.remove(taskViewId)
            } else {
                    // A bottom-row view rises into the top row. With adaptive widths it also gets
                    // its own horizontal offset; otherwise its X is left unchanged. Its id joins
                    // the top-row set.
                    if (moveLeftList != null) {
                        spiritAnimationList.add(
                            createSpringAnimation(
                                curView, OplusTaskViewImpl.TRANSLATION_X, moveLeftList[index]
                            )
                        )
                    }
                spiritAnimationList.add(
                    createSpringAnimation(
                        curView, OplusTaskViewImpl.TRANSLATION_Y, -totalHeightWithSpace
                    )
                )
                IntSet.add(taskViewId)
            }
        }
        // Rotation is locked only when some view will move. The lock is released after the last
        // spring ends, or on the non-animated and failure paths.
        if (spiritAnimationList.isNotEmpty()) {
            ScreenUtils.requestScreenRotationLockStateUnchecked(true)

        }
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Resets the panorama first-layout flag at the start. The success path sets it
                // again when the panorama layout is visible.
                recentsView.mIsDismissAnimEndFirstLayoutForPanorama = false
            }
        })
        anim.addEndListener { success: Boolean ->
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    TAG, "createTaskDismissAnimation()--onEnd(), " +
                            "isSuccess=$success, dismissTaskId=$dismissTaskId"
                )
            }
            // On success, the new row membership is committed before any fill-in runs, so later
            // layout sees the swapped rows.
            if (success) {
                recentsView.mTopRowIdSet.clear()
                recentsView.mTopRowIdSet.addAll(IntSet)
                if (recentsView.isPanoramaLayoutVisible()) {
                    recentsView.mIsDismissAnimEndFirstLayoutForPanorama = true
                }
                // When the dismissed view was animated, removal is deferred to fillInAnimator,
                // which runs the springs and the snap first.
                if (animateTaskView) {
                    fillInAnimator(
                        recentsView,
                        dismissedTaskView, shouldRemoveTask, spiritAnimationList,
                        gridController.get()
                    )

                    if (RecentsViewAnimUtil.waitingGoHomeFinish) {
                        LogUtils.d(TAG, "reset waitingGoHomeFinish in grid layout")
                    }
                    // If the recents button was pressed mid-removal, the flag is consumed and the
                    // dismissed view is detached right away, alongside the fill-in.
                    if (RecentsViewAnimUtil.clickRecentsButtonWhenRemovingTask) {
                        LogUtils.d(TAG, "reset clickRecentsButtonWhenRemovingTask in grid layout")
                        RecentsViewAnimUtil.clickRecentsButtonWhenRemovingTask = false
                        recentsView.removeView(dismissedTaskView)
                    }
                } else {
                    // Without a dismiss animation, the task is removed at once. The app goes home
                    // when no task views remain, unless the panorama layout is showing.
                    notifyFillInAnimatorRunningState(false, recentsView)
                    recentsView.removeTask(dismissedTaskView)
                    if (recentsView.taskViewCount == 0 && !recentsView.isPanoramaLayoutVisible()) {
                        recentsView.updateMinAndMaxScrollX()
                        recentsView.startHome()
                    }
                    mDismissingTaskId = -1
                    ScreenUtils.requestScreenRotationLockStateUnchecked(false)
                }
                // Adaptive-width scroll data was initialised for this dismiss and is reset on
                // success, whichever branch ran.
                gridController.get()?.scrollController?.resetData(recentsView)
                gridController.get()?.resetAdaptiveWidthInfo()
            } else {
                // On failure, row sets stay untouched, the dismiss state is cleared and rotation
                // is unlocked.
                RecentsViewAnimUtil.showLightningAnimation(recentsView)
                notifyFillInAnimatorRunningState(false, recentsView)
                mDismissingTaskId = -1
                ScreenUtils.requestScreenRotationLockStateUnchecked(
                    false
                )
            }
            LogUtils.d(
                TAG, "createAllTasksDismissAnimation addEndListener mPendingAnimation=" +
                        recentsView.mPendingAnimation
            )
            recentsView.setPendingAnimation(null)
        }
        // Registered so that a later dismiss or launch can find this animation and flush it.
        recentsView.setPendingAnimation(anim)
        return anim
    }

    private fun addDismissedTaskViewAnimation(
        anim: PendingAnimation, recentsView: OplusRecentsViewImpl<*, *>,
        dismissedTaskView: TaskView,
        orientationHandler: PagedOrientationHandler
    ) {
        val dr = DynamicResource.provider(recentsView.activity)
        val dismissTaskSpringProperty: SpringProperty =
            SpringProperty(2).setDampingRatio(
                dr.getFloat(
                    R.dimen.dismiss_task_trans_y_damping_ratio
                )
            ).setStiffness(dr.getFloat(R.dimen.oplus_dismiss_task_trans_y_stiffness))

        // Fades the dismissed view to transparent with an accelerating curve while it slides along
        // the secondary axis.
        anim.setFloat(dismissedTaskView, LauncherAnimUtils.VIEW_ALPHA, 0f, Interpolators.ACCEL_2)
        // The displacement is signed by the orientation handler's secondary direction factor, so
        // the view leaves in the direction that orientation uses.
        val secondaryTranslateAnimator: Animator = ObjectAnimator.ofFloat(
            dismissedTaskView,
            dismissedTaskView.secondaryDissmissTranslationProperty,
            *floatArrayOf(
                orientationHandler.secondaryTranslationDirectionFactor.toFloat() *
                        RecentsViewAnimUtil.getDismissDisplacementOfDraggedTask(
                    dismissedTaskView, orientationHandler
                )
            )
        )
        secondaryTranslateAnimator.addListener(onEnd = { })
        anim.add(
            secondaryTranslateAnimator,
            Interpolators.LINEAR,
            dismissTaskSpringProperty
        )
    }

    /**
     * Every fill-in spring uses stiffness 200 and damping ratio 0.8. The given value is the
     * spring's final position, not an offset from the current value.
     */
    private fun <K> createSpringAnimation(
        target: K, property: FloatPropertyCompat<K>,
        finalPosition: Float
    ): SpringAnimation {
        val animation = SpringAnimation(target, property, finalPosition)
        animation.spring.stiffness = 200f
        animation.spring.dampingRatio = 0.8f
        return animation
    }

    private fun onLaunchAnimationEnd(recentsViewLeft: OplusRecentsViewImpl<*, *>, success: Boolean?) {
        LogUtils.d(
            TAG, "createTaskLaunchAnimation onLaunchAnimationEnd addEndListener "
                    + "mPendingAnimation=" + recentsViewLeft.mPendingAnimation
        )
        // Releases the recents view's reference to the finished launch animation.
        recentsViewLeft.setPendingAnimation(null)
    }

    private fun onFillInAnimatorEnd(
        recentsView: OplusRecentsViewImpl<*, *>, dismissedTaskView: TaskView,
        shouldRemoveTask: Boolean
    ) {
        notifyFillInAnimatorRunningState(false, recentsView)
        // The dismissed view is still a child here, so a count of 1 means it was the last task and
        // the app should go home.
        actionAfterAnimatorSet(recentsView, dismissedTaskView, shouldRemoveTask,
            recentsView.getTaskViewCount()==1)

    }

    private fun notifyFillInAnimatorRunningState(
        isRunning: Boolean,
        recentsView: OplusRecentsViewImpl<*, *>
    ) {
        isGridRecntViewFillInAnimatorRunning = isRunning
        // Dismiss requests queued on the recents view are retried only through this post. It runs
        // after the current call returns, so the flag is already false when they are re-checked.
        if (!isGridRecntViewFillInAnimatorRunning) {
            Executors.MAIN_EXECUTOR.post(Runnable {
                recentsView.dequeueDismissTaskAnim()
            })
        }
    }

    private fun fillInAnimator(
        recentsView: OplusRecentsViewImpl<*, *>,
        dismissedTaskView: TaskView, shouldRemoveTask: Boolean,
        spiritAnimationList: ArrayList<SpringAnimation>,
        mGridTouchDelegate: GridTouchDelegate<*>?
    ) {
        // The cast assumes the layout's calculator is the multi-row implementation; any other type
        // throws.
        val pageScrollsCalculator =
            mLayoutImpl.pageScrollsCalculator as OplusPageScrollsCalculatorMultiRowImpl
        // Moving views are handled by a grid scroll when adaptive widths are active, and by a page
        // snap otherwise. Removal then waits for the springs to end.
        if (spiritAnimationList.isNotEmpty()) {
            if (mGridTouchDelegate != null) {
                tryScoll(recentsView, dismissedTaskView, mGridTouchDelegate)
            } else {
                snapPageWithFillin(
                    recentsView, dismissedTaskView, pageScrollsCalculator,
                    recentsView.pageSnapAnimationDuration
                )
            }
        } else if (pageScrollsCalculator.mIsShowInGrid) {
            actionAfterAnimatorSet(recentsView, dismissedTaskView, shouldRemoveTask,
                recentsView.getTaskViewCount() == 1)
            notifyFillInAnimatorRunningState(false, recentsView)
        } else {
            snapPageWithFillin(
                recentsView, dismissedTaskView, pageScrollsCalculator,
                350
            )
            // Remove the task view only after the snap has settled
            recentsView.postDelayed(
                Runnable { onFillInAnimatorEnd(recentsView, dismissedTaskView, shouldRemoveTask) },
                REMOVE_AND_SNAP_DIFFERENCE + 350
                    .toLong()
            )
        }
        // Counts outstanding springs. Each end listener decrements it, and the last one finishes
        // the dismiss.
        val activeAnim = Ref.IntRef()
        activeAnim.element = spiritAnimationList.size
        recentsView.setSpiritAnimationList(spiritAnimationList)
        for (spiritAnim in spiritAnimationList) {
            // The flag is set inside the loop, so it becomes true only when at least one spring
            // starts.
            isGridRecntViewFillInAnimatorRunning = true
            spiritAnim.addEndListener { animation, canceled, value, velocity ->
                onSpiritAnimationEnd(
                    recentsView, this, activeAnim, dismissedTaskView, shouldRemoveTask,
                    animation, canceled, value, velocity
                )
            }
            spiritAnim.start()
        }
    }

    private fun onSpiritAnimationEnd(
        recentsView: OplusRecentsViewImpl<*, *>,
        multiRowImpl: OplusTaskAnimationBuilderMutliRowImpl,
        activeAnimCount: Ref.IntRef,
        dismissedTaskView: TaskView,
        shouldRemoveTask: Boolean,
        animation: DynamicAnimation<*>,
        canceled: Boolean,
        value: Float,
        velocity: Float
    ) {
        // Runs once per spring whether it ended or was cancelled. The shared list and dismissing
        // id are cleared on every call, but cleanup runs only when the count reaches 0.
        recentsView.setSpiritAnimationList(null)
        mDismissingTaskId = -1
        activeAnimCount.element--
        if (activeAnimCount.element <= 0) {
            notifyFillInAnimatorRunningState(false, recentsView)
            ScreenUtils.requestScreenRotationLockStateUnchecked(
                false
            )
            // By now the dismissed view may already be detached, so home is requested only when no
            // task views remain.
            actionAfterAnimatorSet(
                recentsView, dismissedTaskView, shouldRemoveTask,
                recentsView.getTaskViewCount() == 0
            )
        }
    }

    private fun actionAfterAnimatorSet(
        recentsView: OplusRecentsViewImpl<*, *>, dismissedTaskView: TaskView,
        shouldRemoveTask: Boolean, needGoHome: Boolean
    ) {
        if (LogUtils.isLoggableDebug()) {
            val task = dismissedTaskView.task
            LogUtils.d(
                TAG, "actionAfterAnimatorSet(), remove=$task" +
                        ", removeTask=$shouldRemoveTask, goHome=$needGoHome, mDismissingTaskId=$mDismissingTaskId"
            )
        }
        // Detaches the view before refreshing visuals and grid properties, so they are computed
        // without it. The underlying task is removed only when requested.
        recentsView.removeView(dismissedTaskView)
        recentsView.resetTaskVisuals()
        recentsView.updateGridProperties()
        if (shouldRemoveTask) {
            recentsView.removeTask(dismissedTaskView)
        }
        // Zeroes the detached view's bounds.
        dismissedTaskView.setLeftTopRightBottom(0, 0, 0, 0)
        if (needGoHome && !recentsView.isPanoramaLayoutVisible()) {
            recentsView.updateMinAndMaxScrollX()
            recentsView.startHome()
        }
        mDismissingTaskId = -1
    }

    private fun snapPageWithFillin(
        recentsView: OplusRecentsViewImpl<*, *>,
        dismissedTaskView: TaskView,
        pageScrollsCalculator: OplusPageScrollsCalculatorMultiRowImpl, duration: Int
    ): Boolean {
        val pageCount = recentsView.getTaskViewCount()
        // Snapping is skipped when the grid fits on screen, or when at most 4 tasks remain and
        // panorama is hidden. In that case it returns false.
        if (pageScrollsCalculator.mIsShowInGrid || pageCount <= 4 && !recentsView
                .isPanoramaLayoutVisible()
        ) {
            return false
        }
        // A running scroll is ended first so the snap starts from a settled position.
        if (!recentsView.scroller.isFinished) {
            LogUtils.d(TAG, "snapPageWithFillin(), scrolling, abort first, curPage=" +
                        recentsView.currentPage + ", nextPage=" + recentsView.nextPage)
            recentsView.endScrollerAnimation()
        }
        // The negated primary translation of the recents view is used as its current scroll.
        val offset = (-recentsView.mOrientationHandler.getPrimaryTrans(recentsView)).toInt()
        val curPageIndex: Int = recentsView.currentPage
        val newPageCount = pageCount - 1
        // Removing the only page snaps to page 0 and skips the scroll calculation.
        if (newPageCount == 0) {
            recentsView.snapToPage(0, offset, duration, false)
            return true
        }
        // Holds page scrolls as if the dismissed view were gone. It is read at index pageCount-2,
        // so it needs at least pageCount-1 entries.
        val afterRemovePageScrolls =
            recentsView.getPageScrollsArray(false, AfterRemovePageScrolls(dismissedTaskView))
        // The calculator fills page scrolls for the reduced page count.
        val pageScrolls = IntArray(newPageCount)
        (mLayoutImpl.pageScrollsCalculator as OplusPageScrollsCalculatorMultiRowImpl)
            .getPageScrolls(
                recentsView,
                pageScrolls,
                false,
                newPageCount,
                StackPagedViewEx.SIMPLE_SCROLL_LOGIC
            )
        val isRtl = recentsView.isRtl()
        val minScroll = recentsView.minScroll
        val maxScroll = recentsView.maxScroll
        val isShowInGrid = pageScrollsCalculator.isShowInGrid(recentsView, newPageCount)
        // Searches from the page before the current one, never below 0. Both current page 0 and
        // current page 1 start at 0.
        val startIndex = if (curPageIndex - 1 < 0) 0 else curPageIndex - 1
        val snapPage = pageScrollsCalculator.getNearestPage(
            recentsView, recentsView.extraPanoramaOffset(
                startIndex,
                newPageCount
            ) + offset, pageScrolls
        )
        // The current page's scroll in the reduced layout, or 0 when the current page no longer
        // exists. For example, with 6 pages and current page 5, the range is 0..4, so scroll is 0.
        val scroll: Int = if (curPageIndex in 0..(pageCount - 2)) pageScrolls[curPageIndex] else 0
        val last = afterRemovePageScrolls[pageCount - 2]
        // In grid mode this is the distance to the start edge (minScroll, or maxScroll in RTL).
        // Otherwise it is 0 only when the view already sits at the far edge and the current page's
        // scroll equals the last post-removal scroll.
        val detal = if (isShowInGrid) {
            if (isRtl) maxScroll - offset else minScroll - offset
        } else {
            if (offset == (if (isRtl) minScroll else maxScroll) && scroll == last) 0
            else scroll - offset
        }
        if (LogUtils.isLoggableDebug()) {
            val oldScrollStr = Arrays.toString(pageScrolls)
            val newScrolls = Arrays.toString(afterRemovePageScrolls)
            LogUtils.d(
                TAG, "snapPageWithFillin(), cur: $curPageIndex, scroll: min=" +
                        "$minScroll, max=$maxScroll, cur=$offset, duration=$duration" +
                        ", oldScroll=$oldScrollStr, afterRemove: inGrid=$isShowInGrid, offset=0" +
                        ", pageScrolls: $newScrolls, snapPage=$snapPage, scroll=$scroll" +
                        ", last=$last, detal=$detal"
            )
        }
        // A zero distance means the view is already in place, so no snap is started; the method
        // still returns true.
        if (detal != 0) {
            recentsView.snapToPageWithPanorama(snapPage, newPageCount, duration, false)
        }
        return true
    }

    private fun tryScoll(
        recentsView: OplusRecentsViewImpl<*, *>, dismissedTaskView: TaskView,
        mGridTouchDelegate: GridTouchDelegate<*>
    ) {
        // Delegates the fill-in scroll to the grid's scroll controller. It passes the original and
        // moved horizontal offsets, the dismissed indexes, and the wider of the two rows'
        // accumulated widths as the content width.
        mGridTouchDelegate.scrollController.tryScroll(
            recentsView,
            1,
            dismissedTaskView,
            mGridTouchDelegate.originHorizontalOffset,
            mGridTouchDelegate.horizontalMoveOffset,
            mGridTouchDelegate.dismissIdxArr,
            max(
                mGridTouchDelegate.firstRowAccumulatedWidth,
                mGridTouchDelegate.secondRowAccumulatedWidth
            )
        )
    }

}
