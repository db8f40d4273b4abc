package com.android.quickstep.views

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.LauncherCallbacksImp
import com.android.launcher.pagepreview.AnimSkipToEndTask
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.android.statistics.AppIconShortcutStatisticsManager
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.basecommon.util.RunnableList
import com.oplus.launcher.lifecycle.LauncherOccludesActivityWatchEvent
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import com.oplus.quickstep.hooks.OplusCameraSceneHooks
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.utils.AppSwipeToRecentContinuationHelper
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.OplusCameraLaunchUtil
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TaskStackLayoutAlgorithm
import com.oplus.quickstep.utils.tilecardfirst.TileCardFirstLaunchGate
import java.util.function.Consumer
import java.util.function.Supplier
import mathutil.MathUtil

open class OplusTaskViewImpl @JvmOverloads constructor(
    context: Context,
) : TaskView(context), View.OnTouchListener,
    OplusBasePagedOrientationHandler.PageCallbacks {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context, attrs, defStyleAttr, 0
    )

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int,
        defStyleRes: Int,
    ) : this(context)

    fun updateTaskViewSizeAndAlphaY(
        isRtl: Boolean, scrollFactor: Int,
        getBenchmarkTransYMethod: Function0<Float>,
    ): Float {
        val stackCachedAlpha = mStackCachedAlpha
        val transY = getBenchmarkTransYMethod()
        var progress = 0f
        // Each band between two layout offsets interpolates scale, dim and alpha
        if ((!isRtl && transY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0]
                || isRtl && transY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0])
        ) {
            val scrolled = transY * scrollFactor
            // Band 0: scrolled past offsets[0], scale grows from 1.0 up to 1.02 as scrolled
            // reaches 0.8677 of the measured height, and the clamp keeps it there beyond that.
            val scale = MathUtil.bound(1f, scrolled / (measuredHeight * .8677f)) * .02f + 1
            val dimAlpha = 0f
            updateScaleDimAlphaIfNeed(
                scale, dimAlpha, 1f, 1f, (1 - scrolled / (measuredHeight * .8677f)).let {
                    if (it > .03f) it else 0f
                }
            )
            // Only this band sets progress; every other band returns 0.
            progress = MathUtil.bound(1f, scrolled / (measuredHeight * .8677f))
        } else if ((!isRtl && transY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1]
                ||
                isRtl && transY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1])
        ) {
            // Band 1: the fraction between offsets[1] and offsets[0] maps scale from 0.96 to 1.0.
            val scale =
                ((transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1])) * .04f + .96f //缩放
            // Dim runs from 0.10 at offsets[1] to 0 at offsets[0] and is snapped to 0 at or below
            // 0.03.
            var scale4Alpha = 0.10f - (transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1]) * 0.10f / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1])
            scale4Alpha = if (scale4Alpha > .03f) scale4Alpha else 0f
            val offsetAlpha = ((transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[0] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1])) //alpha
            val offsetAlpha4Title = if (offsetAlpha > 0.03f) offsetAlpha else 0f
            updateScaleDimAlphaIfNeed(
                scale, scale4Alpha, 1f, offsetAlpha4Title, offsetAlpha4Title
            )
        } else if ((!isRtl && transY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2]
                ||
                isRtl && transY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2])
        ) {
            // Band 2: scale runs from 0.9216 to 0.96, and 0.9216 plus 0.0384 meets band 1's lower
            // end.
            val scale =
                ((transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2])) * 0.038399994f + .9216f //缩放
            // Dim runs from 0.20 at offsets[2] down to 0.10 at offsets[1], meeting band 1's
            // starting dim.
            val scale4Alpha = 0.20f - (transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2]) * 0.10f / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[1] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2])
            updateScaleDimAlphaIfNeed(
                scale, scale4Alpha, 1f, 0f, 0f
            )
        } else if ((!isRtl && transY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3]
                ||
                isRtl && transY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3])
        ) {
            // Band 3: scale runs from 0.884736 to 0.9216, which again matches the band above at
            // its upper edge.
            val scale =
                ((transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3])) * 0.036864042f + 0.88473594f //缩放
            // Content alpha goes from 0.2 at offsets[3] to 1.0 at offsets[2]; the view at index 0
            // keeps the cached stack alpha instead.
            val contentAlpha =
                ((transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[2] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3])) * .8f + .2f
            updateScaleDimAlphaIfNeed(
                scale, .20f, if (getTaskViewIndex() > 0) contentAlpha else stackCachedAlpha, 0f, 0f
            )
        } else if ((!isRtl && transY >= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4]
                ||
                isRtl && transY <= TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4])
        ) {
            val scale =
                ((transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4]) / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4])) * 0.035389483f + 0.84934646f
            // Content alpha rises from 0 at offsets[4] to 0.20 at offsets[3] and is snapped to 0
            // at or below 0.06.
            var scale4Alpha =
                (transY - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4]) * 0.20f / (TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[3] - TaskStackLayoutAlgorithm.mLandscapeChildLayoutOffsets[4])
            scale4Alpha = if (scale4Alpha > 0.06F) scale4Alpha else 0f
            updateScaleDimAlphaIfNeed(
                scale, .2f, if (getTaskViewIndex() > 0) scale4Alpha else stackCachedAlpha, 0f, 0f
            )
        } else {
            // Beyond offsets[4] everything is held at the lowest band's values, and views other
            // than index 0 are fully transparent.
            updateScaleDimAlphaIfNeed(
                0.84934646f, .2f, if (getTaskViewIndex() > 0) 0f else stackCachedAlpha, 0f, 0f
            )
        }

        return progress
    }

    /**
     * Launches this task from a click, with the view hierarchy still untouched before the launch
     * goes out.
     */
    fun launchTaskAnimatedAsync() {
        if (recentsView == null) {
            LogUtils.e(TAG, "recentsView is null，not response taskView click event")
            return
        }

        (recentsView as? OplusRecentsViewImpl)?.removeRelayLaunchRunnable()
        AnimSeqTimeStamp.updateLastStartAppTime()
        AnimSeqTimeStamp.updateLastLaunchTaskTime()
        // The timestamps are updated before this check, so even a click with no task counts as a
        // launch attempt.
        if (mTask == null) {
            (recentsView as? OplusRecentsViewImpl)?.doInjectEventWhenLaunchFailedIfNeed()
            return
        }
        if (OplusSpecialListHelper.getInstance().isQuickSearchBoxPkg(mTask)) {
            return
        }
        var recentsViewAnimUtil = RecentsViewAnimUtil

        // Clicks that arrive within the minimum gap after the previous launch are ignored, and the
        // new time is recorded only after a click passes.
        if (!recentsViewAnimUtil.checkLaunchTaskViewTimeGap()) {
            return
        }
        val packageName = mTask?.key?.topComponent?.packageName
        OplusCameraSceneHooks.onTaskViewLaunchFromRecentsPreviewIfCamera(packageName)
        recentsViewAnimUtil.setLastLaunchTaskTime(SystemClock.uptimeMillis())

        AppIconShortcutStatisticsManager.getInstance().statStartAppFromTask()
        LauncherBooster.getGpu().setStartAppPackage(mTask?.key?.packageName)
        var opts = mActivity.getActivityLaunchOptions(this, null)
        // Without a display, the launch falls back to display 0.
        opts.options.launchDisplayId = getDisplay()?.getDisplayId() ?: 0

        LauncherOccludesActivityWatchEvent.launchFromRecent = true
        opts.onStartCallback
            ?.add(AnimSkipToEndTask(this, 4))
        if (OverlayUtils.isSupportAssistantSwipeUp()) {
            (mActivity as? Launcher)?.getOverlayManager()
                ?.let {
                    if (it is LauncherCallbacksImp) {
                        it.closeAlphaOverlay()
                    }
                }
        }
        (recentsView as? OplusRecentsViewImpl)?.removeQuickSearchWhenLaunchTask()
        // This no-op callback is passed to every start path; the result is not used here.
        val callback = Consumer<Boolean> { }


        var isSplitOld =
            this is OplusGroupedTaskView && this.mSecondaryTask != null || mTask?.hasEmbedded == true
        (recentsView as? OplusRecentsViewImpl)?.setSplitObserverWhenClickIfNeeded(isSplitOld)
        (recentsView as? OplusRecentsViewImpl)?.relayInteraction?.mRelayContainer?.setRelayContainerTranslationZ(
            false
        )
        recentsView?.mClearAllButton?.setClearAllPanelViewTranslationZ(
            false,
            "launchTaskAnimatedAsync"
        )
        val isTaskViewFold =
            (mTask?.hasEmbedded == true && ScreenUtils.isFoldScreenFolded())
        // The async start below only runs when the camera launch helper does not handle the start
        // itself.
        if (!OplusCameraLaunchUtil.startActivityFromRecents(
                mContext,
                mTask?.key?.topComponent?.packageName,
                mTask!!.key,
                opts.options,
                isTaskViewFold,
                callback,
                null
            )
        ) {
            val isContinuationScene: Boolean =
                (recentsView as? OplusRecentsViewImpl)?.swipeUpHandler?.get()
                    ?.let { it as? OplusBaseSwipeUpHandler }
                    ?.isRecentContinuationScene() == true
            val isFromMultiTapMenu = AppFeatureUtils.isSupportMultiTapMenu()
                    && (OplusAnimManager.getAnimController().isOverviewToggleRecentsRunning() ||
                    OplusAnimManager.getAnimController()
                        .isSimulateSlideToRecentsIsRunning())
            val isAppToRecentsRunning: Boolean =
                AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning()
            // When the line hold delays the start, the delayed runnable owns the launch and none
            // of the branches below run.
            val isLineHoldRunning = OplusAnimManager.getAnimController()
                .delayStartActivityIfNeed(context, null, Supplier {
                    isContinuationScene
                }, Runnable {
                    startActivityFromRecentsAsyncByClick(
                        opts, callback, isTaskViewFold, null,
                        isAppToRecentsRunning
                    )
                })
            var animManager: TaskAnimationManager? = null
            val instance = OplusBaseTouchInteractionService.getInstance()
            if (instance != null) {
                animManager = instance.mTaskAnimationManager
            }

            // When the recents animation was started from the multi-tap menu and is still running,
            // the start waits until that animation has really finished.
            if (!isLineHoldRunning && isFromMultiTapMenu
                && animManager != null
                && animManager.isRecentsAnimationRunning()
            ) {
                animManager.runOnceOnRecentsAnimRealFinish(Runnable {
                    startActivityFromRecentsAsyncByClick(
                        opts, callback, isTaskViewFold, null,
                        isAppToRecentsRunning
                    )
                })
            } else if (!isLineHoldRunning) {
                this.startActivityFromRecentsAsyncByClick(
                    opts, callback, isTaskViewFold, null,
                    isAppToRecentsRunning
                )
            }
        }

        // This is set right away, before any deferred start has actually run.
        sIsTaskViewLaunchWithoutDrag =
            !AppSwipeToRecentContinuationHelper.isAppSwipeToRecentContinuationRunning()
    }

    fun setTitle(task: Task?, secondaryTask: Task?) {
        mHeader.setTitle(task, secondaryTask)
        var contentDescription = mHeader.titleTv.text
        // An empty header title falls back to the task's title description, then to an empty
        // string, so the content description is never null.
        if (contentDescription.length == 0) {
            contentDescription = if (mTask != null) mTask?.titleDescription else null
            if (contentDescription == null) {
                contentDescription = ""
            }
        }

        setContentDescription(contentDescription)
        updateTitle()
    }

    /**
     * Unlike the click path, the statistics and launch flags here are recorded before the gap
     * check and the tile card gate, so blocked launches are still counted.
     */
    override fun launchTaskAnimated(extras: Bundle?): RunnableList? {
        //数值上报
        AppIconShortcutStatisticsManager.getInstance().statStartAppFromTask()
        LauncherBooster.getGpu().setStartAppPackage(mTask?.key?.packageName)

        LauncherOccludesActivityWatchEvent.launchFromRecent = true
        AnimSeqTimeStamp.updateLastStartAppTime()
        AnimSeqTimeStamp.updateLastLaunchTaskTime()
        val recentsViewAnimUtil = RecentsViewAnimUtil
        if (!recentsViewAnimUtil.checkLaunchTaskViewTimeGap()) {
            return null
        }
        val session = TileCardFirstLaunchGate.session(recentsView)
        // While the tile card-first session says so, the launch is refused and null is returned,
        // the same result as a throttled click.
        if (session != null && session.shouldBlockLaunchTask()) {
            LogUtils.i("", TAG,
                "launchTaskAnimated: blocked tile card-first ${session.debugStateString()}")
            return null
        }
        recentsViewAnimUtil.setLastLaunchTaskTime(SystemClock.uptimeMillis())
        val remoteAnimation = super.launchTaskAnimated(extras)
        // This becomes true only when the superclass returned an animation.
        sIsTaskViewLaunchWithoutDrag = remoteAnimation != null
        return remoteAnimation
    }

    companion object {
        private const val TAG = "OplusTaskView"

        @JvmField
        var sIsTaskViewLaunchWithoutDrag: Boolean = false
    }

}
