/*
 * Controls the recents dock view by combining six independent alpha channels into the view's alpha
 * through MultiValueAlpha, and by building enter and exit animators when the launcher state
 * changes. init must run first: it registers the fold callback, sets the grid, multi-window and
 * orientation channels, and installs per-channel consumers that forward changes of the combined
 * alpha to recentsView.relayInteraction. onDestroy undoes that registration. gotoState records the
 * previous and new target states, decides whether an animation is needed, cancels any running one,
 * and stores the new animator in stateChangeAnimator before returning it to the caller.
 * DockViewStateGotoListener clears that field and commits currentState when the animator finishes.
 */
package com.oplus.quickstep.dock

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.View.VISIBLE
import androidx.core.animation.addListener
import androidx.core.view.iterator
import com.android.common.util.AnimationCallback
import com.android.common.util.AppFeatureUtils
import com.android.common.util.FoldStateMonitor
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.OplusLauncherAnimUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.light.RecentsLightAnimUtil
import com.android.launcher3.states.OPlusBaseState
import com.android.launcher3.states.StateAnimationConfig
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.MultiValueAlpha
import com.android.quickstep.views.OplusRecentsViewImpl
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.debugFormat
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.layout.stack.OplusStackRecentsConfig
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TracePrintUtil
import java.io.PrintWriter
import java.util.function.Consumer

/**
 * Uses recentsView for page indices, the GPU/SF booster, shortcut reloads and alpha relaying, and
 * dockView as the animation target whose children are mostly DockIconView items.
 */
class DockViewController(
    private val recentsView: OplusRecentsViewImpl<*, *>,
    private val dockView: DockView<*>
) {

    /**
     * 目标状态
     */
    private var toState: OPlusBaseState? = null

    /**
     * 上一个目标状态
     */
    private var lastState: OPlusBaseState? = null

    /**
     * 当前状态
     */
    private var currentState: OPlusBaseState? = null
    /**
     * Holds the animator last created by gotoState. It is checked by
     * endDockViewStateChangeAnimator and isDockViewEnterRunning, and is set back to null only by
     * its own finish listener.
     */
    private var stateChangeAnimator: Animator? = null

    /**
     * Each index below is a separate alpha channel on dockView. Calling setUpdateVisibility(true)
     * lets the combined alpha also drive the view's visibility, so any one channel at 0 is enough
     * to hide the dock.
     */
    private val alphaValues: MultiValueAlpha = MultiValueAlpha(dockView, NUM_ALPHA_CHANNELS).apply {
        setUpdateVisibility(true)
    }

    /**
     * Starts as false, so the first updateOnTaskDisplayModeChange(true) in init really writes the
     * channel; with grid disabled the early return leaves the channel at its initial value.
     */
    private var isTaskDisplayInGrid = false

    /**
     * This channel is written by the enter and exit animators and by gotoState's reset path. Enter
     * sets it to 1 and exit sets it to 0.
     */
    val stateAlphaProperty: MultiValueAlpha.AlphaProperty
        get() = alphaValues.getProperty(ALPHA_INDEX_STATE)

    val orientationAlphaProperty: MultiValueAlpha.AlphaProperty
        get() = alphaValues.getProperty(ALPHA_INDEX_ORIENTATION)

    fun setOrientationAlpha(alpha: Float) {
        orientationAlphaProperty.value = alpha
    }

    /**
     * Java-facing accessor. Because the property's getter is renamed below with JvmName, this
     * function and the property don't both compile to getTaskLaunchAlphaProperty on the JVM.
     */
    fun getTaskLaunchAlphaProperty(): MultiValueAlpha.AlphaProperty = taskLaunchAlphaProperty

    @get:JvmName("taskLaunchAlphaPropertyValue")
    val taskLaunchAlphaProperty: MultiValueAlpha.AlphaProperty
        get() = alphaValues.getProperty(ALPHA_INDEX_TASK_LAUNCH)

    /**
     * The enter animator forces this channel back to 1 at both its start and its finish.
     */
    val pageOffsetAlphaProperty: MultiValueAlpha.AlphaProperty
        get() = alphaValues.getProperty(ALPHA_INDEX_PAGE_OFFSET)

    private var isLauncherInMultiWindow = false

    /**
     * Caches the last combined alpha passed to relayInteraction, so the consumers installed in
     * init only notify when the view's real alpha changes, not on every channel write.
     */
    private var dockViewAlpha: Float = 0f

    /**
     * The Boolean fold state is ignored; the callback re-reads the grid setting, because folding
     * can change whether tasks show in a grid.
     */
    private val onFoldStateChangeCallback = Consumer<Boolean> {
        updateOnTaskDisplayModeChange(OplusGridRecentsConfig.isEnable())
    }

    /**
     * Written by createEnterAnimator on every enter. The light path stores -1 for both page values
     * because it doesn't use a page window.
     */
    var lastEnterParam: EnterParam? = null
        private set

    fun init() {
        if (AppFeatureUtils.isFoldScreen()) {
            FoldStateMonitor.getInstance(dockView.context).addCallback(onFoldStateChangeCallback)
        }

        // 0
        updateOnTaskDisplayModeChange(OplusGridRecentsConfig.isEnable())

        // 1
        // handled in gotoState

        // 2
        updateOnLauncherMultiWindowChange(dockView.isLauncherInMultiWindowMode)

        // 3
        val isPortrait = dockView.isRecentsViewPortrait
        // Portrait shows the dock through this channel and landscape hides it;
        // onRecentsViewOrientationChange applies the same rule later.
        orientationAlphaProperty.value = if (isPortrait) 1f else 0f

        // notify DockView's alpha
        dockViewAlpha = dockView.alpha
        for (i in 0 until NUM_ALPHA_CHANNELS) {
            alphaValues.getProperty(i).setConsumer {
                val newAlpha = dockView.alpha
                if (dockViewAlpha != newAlpha) {
                    dockViewAlpha = newAlpha
                    recentsView.relayInteraction.onDockViewAlphaChanged(newAlpha)
                }
            }
        }
    }

    /** Ends the running enter or exit animation of the dock at once. */
    fun forceCloseTaskBarAnim() {
        // Animator.end jumps straight to the final values and runs the end listeners, so the exit
        // path still zeroes the state channel and currentState is committed.
        stateChangeAnimator?.takeIf { it.isRunning }?.end()
    }

    /**
     * Returns early when nothing changed. In multi-window mode the dock is hidden through its own
     * channel without touching the other channels.
     */
    fun updateOnLauncherMultiWindowChange(inMultiWindow: Boolean) {
        if (isLauncherInMultiWindow == inMultiWindow) {
            return
        }

        isLauncherInMultiWindow = inMultiWindow
        val alpha = if (isLauncherInMultiWindow) 0f else 1f
        val property = alphaValues.getProperty(ALPHA_INDEX_MULTI_WINDOW)
        property.value = alpha
    }

    /**
     * Grid display hides the dock by zeroing this channel; the other display modes restore it to
     * 1.
     */
    private fun updateOnTaskDisplayModeChange(enableGrid: Boolean) {
        if (isTaskDisplayInGrid == enableGrid) {
            return
        }
        isTaskDisplayInGrid = enableGrid

        val alpha = if (isTaskDisplayInGrid) 0f else 1f
        val property = alphaValues.getProperty(ALPHA_INDEX_TASK_DISPLAY_MODE)
        property.value = alpha
    }

    fun onRecentsViewOrientationChange(isPortrait: Boolean) {
        LogUtils.i(TAG, "onRecentsViewOrientationChange isPortrait: $isPortrait")
        orientationAlphaProperty.value = if (isPortrait) 1f else 0f
    }

    /**
     * Prints the target and current states, both orientation flags and the current value of each
     * of the six channels. The state channel is printed under the LAUNCHER_STATE label.
     */
    fun dumpLogs(prefix: String?, pw: PrintWriter) {
        pw.println("$prefix$TAG:")
        pw.println("$prefix\ttoState: $toState")
        pw.println("$prefix\tcurrentState: $currentState")
        pw.println("$prefix\tisRecentsViewPortrait: ${dockView.isRecentsViewPortrait}")
        pw.println("$prefix\tisActivityPortrait: ${dockView.isActivityPortrait}")
        pw.println(
            "$prefix\tALPHA_INDEX_TASK_DISPLAY_MODE: " +
                alphaValues.getProperty(ALPHA_INDEX_TASK_DISPLAY_MODE).value
        )
        pw.println(
            "$prefix\tALPHA_INDEX_LAUNCHER_STATE: " +
                alphaValues.getProperty(ALPHA_INDEX_STATE).value
        )
        pw.println(
            "$prefix\tALPHA_INDEX_MULTI_WINDOW: " +
                alphaValues.getProperty(ALPHA_INDEX_MULTI_WINDOW).value
        )
        pw.println(
            "$prefix\tALPHA_INDEX_ORIENTATION: " +
                alphaValues.getProperty(ALPHA_INDEX_ORIENTATION).value
        )
        pw.println(
            "$prefix\tALPHA_INDEX_TASK_LAUNCH: " +
                alphaValues.getProperty(ALPHA_INDEX_TASK_LAUNCH).value
        )
        pw.println(
            "$prefix\tALPHA_INDEX_PAGE_OFFSET: " +
                alphaValues.getProperty(ALPHA_INDEX_PAGE_OFFSET).value
        )
    }

    /**
     * Only a non-light exit with REASON_GO_HOME slides the icons out. Every other exit returns a
     * zero-duration animator that snaps the state channel to 0.
     */
    private fun createDockExitAnimator(isLightAnim: Boolean, reason: String?): Animator? {
        // Cancels any drag-driven ViewPropertyAnimator on the dock so it doesn't keep moving the
        // view while the exit runs.
        if (RecentsViewAnimUtil.isDockViewForDragAnimRunning) {
            dockView.animate().cancel()
        }
        val withTrans = !isLightAnim && REASON_GO_HOME == reason
        LogUtils.d(TAG, "createDockExitAnimator isLightAnim: $isLightAnim, reason: $reason, withTrans: $withTrans")
        if (withTrans) {
            // Picks a window of indices around the current page. For example, nextPage 10, 20
            // children and a count of 5 give indices 5..15; nextPage 3 gives start 0, since 3 is
            // not greater than 5.
            val nextPage = dockView.currentPage
            val childCount = dockView.childCount
            val dockIconViewAnimateCount = dockIconViewAnimateCount
            var startIndex = 0
            if (nextPage > dockIconViewAnimateCount) {
                startIndex = nextPage - dockIconViewAnimateCount
            }
            var endIndex = childCount - 1
            if (endIndex - nextPage > dockIconViewAnimateCount) {
                endIndex = nextPage + dockIconViewAnimateCount
            }
            val animatorList = ArrayList<Animator>()
            var lightEnterAnimDuration = 0L
            // Children that are not DockIconView are skipped. Icons outside the window get their
            // translation reset at once instead of being animated.
            for (i in 0 until childCount) {
                val view = dockView.getChildAt(i)
                if (view !is DockIconView) {
                    continue
                }
                if (i in startIndex..endIndex) {
                    val animator = createDockIconExitAnimator(view)
                    animatorList.add(animator)
                    // Keeps the longest total duration among the icon animators, start delay
                    // included, so the progress animator below runs as long as the slowest icon.
                    if (lightEnterAnimDuration < animator.totalDuration) {
                        lightEnterAnimDuration = animator.totalDuration
                    }
                } else {
                    view.translationX = 0f
                }
            }
            // This animator only drives updateCurveProperties on each frame. Without icon
            // animators it keeps ValueAnimator's default duration.
            val dockIconExitProgressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
            if (lightEnterAnimDuration > 0) {
                dockIconExitProgressAnimator.duration = lightEnterAnimDuration
            }
            dockIconExitProgressAnimator.addUpdateListener { animation: ValueAnimator? ->
                dockView.updateCurveProperties()
            }
            animatorList.add(dockIconExitProgressAnimator)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animatorList)
            animatorSet.addListener(object : AnimationCallback() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    // GPU and SF boosting is opened at the start and closed in onAnimationFinish
                    // whether or not the exit was cancelled.
                    recentsView.booster.openGpu()
                    recentsView.booster.openSf(500)
                    LogUtils.d(TAG, "createDockExitAnimator onAnimationStart")
                }

                override fun onAnimationFinish(animation: Animator, isCancelled: Boolean) {
                    if (!isCancelled) {
                        // The state channel is zeroed only on a normal finish, so a cancelled exit
                        // leaves the dock's state alpha as it was.
                        stateAlphaProperty.value = 0F
                    }
                    recentsView.booster.closeGpu()
                    recentsView.booster.closeSf()
                    LogUtils.d(
                        TAG,
                        "createDockExitAnimator ${animation.debugFormat()} onAnimationFinish, isCancelled: $isCancelled"
                    )
                }
            })
            LogUtils.d(
                TAG,
                "createDockExitAnimator isLightAnim: $isLightAnim, reason: $reason, start: $startIndex, " +
                    "end: $endIndex, ${animatorSet.debugFormat()}"
            )
            return animatorSet
        } else {
            // Zero duration with the INSTANT interpolator makes the returned animator hide the
            // dock as soon as it is played.
            val animator = stateAlphaProperty.animateToValue(0.0f)
            animator.duration = 0L
            animator.interpolator = Interpolators.INSTANT
            return animator
        }
    }

    /**
     * Number of pages on each side of the current page that get animated. Fold screens are checked
     * first and get 8; tablets get 6 in portrait and 10 in landscape; anything else gets 5.
     */
    private val dockIconViewAnimateCount: Int
        get() = if (AppFeatureUtils.isFoldScreen()) {
            8
        } else if (AppFeatureUtils.isTablet()) {
            if (dockView.isActivityPortrait) 6 else 10
        } else {
            5
        }

    /**
     * Builds the exit or enter animator for the chosen direction and attaches listeners. gotoState
     * adds its own listener after these.
     */
    private fun createDockViewStateChangeAnimator(
        isEnter: Boolean,
        isLightAnim: Boolean,
        reason: String?
    ): Animator? {
        if (!isEnter) {
            return createDockExitAnimator(isLightAnim, reason)?.apply {
                // The exit listener only logs; the alpha work happens in createDockExitAnimator's
                // own callback.
                addListener(DockViewStateChangeListener())
            }
        }

        val animator = createEnterAnimator(isLightAnim, reason).apply {
            addListener(object : AnimationCallback() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)

                    // The trace section opened here is closed in onAnimationFinish, so both start
                    // and finish must run for every enter.
                    TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.ENTER_DOCK_VIEW)
                    // A page-offset channel left below 1 would keep the dock faded while the enter
                    // runs, so it is forced back to 1 at the start and again at the finish.
                    if (pageOffsetAlphaProperty.value != 1f) {
                        LogUtils.w(TAG, "createDockViewStateChangeAnimator onEnter start, reset page offset alpha")
                        pageOffsetAlphaProperty.value = 1f
                    }
                }

                override fun onAnimationFinish(animation: Animator, isCancelled: Boolean) {
                    if (pageOffsetAlphaProperty.value != 1f) {
                        LogUtils.w(TAG, "createDockViewStateChangeAnimator onEnter onAnimationFinish, reset page offset alpha")
                        pageOffsetAlphaProperty.value = 1f
                    }
                    TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.ENTER_DOCK_VIEW)
                }

            })
        }
        return animator
    }

    private class DockViewStateChangeListener : AnimationCallback() {
        override fun onAnimationFinish(animation: Animator, isCancelled: Boolean) {
            LogUtils.d(TAG, "createDockViewStateChangeAnimator onExit onAnimationFinish, isCancelled: $isCancelled")
        }
    }

    /**
     * The light path skips per-icon animation entirely. Otherwise the method animates only icons
     * inside a page window, snaps the rest into place and runs a progress animator alongside.
     */
    private fun createEnterAnimator(isLightAnim: Boolean, reason: String?): Animator {
        if (isLightAnim) {
            lastEnterParam = EnterParam(reason, -1, -1)
            return createLightEnterAnimatorForDockView()
        }

        val currentPage = dockView.currentPage
        val dockIconViewAnimateCount = dockIconViewAnimateCount
        val totalPage = dockView.childCount

        // The window start uses the lower of currentPage and a valid mNextPage, then steps back by
        // the count. For example, current 12 with no next page and a count of 5 gives 7; current 7
        // with next 4 gives 0.
        var start = currentPage
        if (recentsView.mNextPage != -1 && recentsView.mNextPage < currentPage) {
            start = recentsView.mNextPage
        }

        if (start > dockIconViewAnimateCount) {
            start -= dockIconViewAnimateCount
        } else {
            start = 0
        }

        // The window end uses the higher of the two pages and adds the count, capped at the last
        // index. For example, end 12 with 20 children gives 17; with 15 children it gives 14.
        var end = currentPage
        if (recentsView.mNextPage != -1 && recentsView.mNextPage > currentPage) {
            end = recentsView.mNextPage
        }

        end = if (totalPage - 1 - end > dockIconViewAnimateCount) {
            end + dockIconViewAnimateCount
        } else {
            totalPage - 1
        }
        LogUtils.d(TAG, "createEnterAnimator start: $start, end: $end")
        val taskList = mutableListOf<DockIconView>()
        val animatorList = mutableListOf<Animator>()
        lastEnterParam = EnterParam(reason, currentPage, totalPage)
        var maxDuration = 0L
        for (index in 0 until totalPage) {
            val child = dockView.getChildAt(index)
            if (child is DockIconView) {
                // Content descriptions are refreshed for every icon on each enter, whether or not
                // the icon is animated.
                val task = child.getTask()
                val contentDescription = task?.titleDescription
                child.contentDescription = contentDescription
                if (index in start..end) {
                    // Alpha is set to 0 before the staggered delay, so icons inside the window
                    // don't show at full alpha while they wait to start.
                    child.alpha = 0f
                    val animator = createDockIconEnterAnimator(child, index, start)
                    animatorList.add(animator)
                    val duration = animator.totalDuration
                    if (maxDuration < duration) {
                        maxDuration = duration
                    }
                } else {
                    child.translationX = 0f
                    child.alpha = 1f
                }
                // Every icon is collected, inside or outside the window, so the reset pass covers
                // the whole dock.
                taskList.add(child)
            }
        }
        // reset icon views
        val resetIconViewsTask = if (taskList.isEmpty()) null else {
            ResetIconViewsRunnable(taskList)
        }

        // dummy animator, drive dock view progress animation
        val dockIconEnterProgressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
        if (maxDuration > 0) {
            dockIconEnterProgressAnimator.duration = maxDuration
        }
        dockIconEnterProgressAnimator.addUpdateListener { animation: ValueAnimator ->
            dockView.updateCurveProperties()
        }
        animatorList.add(dockIconEnterProgressAnimator)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animatorList)
        animatorSet.addListener(object : AnimationCallback() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                recentsView.booster.openGpu()
                recentsView.booster.openSf(500)

                // The state channel jumps to 1 when the set starts. Visibility is forced only if
                // the combined alpha is already 1, because another channel may still be hiding the
                // dock.
                stateAlphaProperty.value = 1.0F
                if (dockView.alpha == 1f) {
                    dockView.visibility = VISIBLE
                }
                LogUtils.d(
                    TAG,
                    "createEnterAnimator onAnimationStart, alpha:${dockView.alpha}, visible: ${dockView.visibility == VISIBLE}"
                )
            }

            override fun onAnimationFinish(animation: Animator, isCancelled: Boolean) {
                // Shortcut icons are reloaded on every finish, but translations are reset only
                // when the enter completes.
                recentsView.reloadShortcutIcon()
                // If the animation is cancelled, do not reset the icon views.
                if (!isCancelled) {
                    resetIconViewsTask?.run()
                }
                recentsView.booster.closeGpu()
                recentsView.booster.closeSf()
                LogUtils.d(
                    TAG,
                    "createEnterAnimator onAnimationFinish, isCancelled: $isCancelled, alpha:${dockView.alpha}, " +
                        "visible: ${dockView.visibility == VISIBLE}"
                )
            }
        })
        return animatorSet
    }

    /**
     * Holds the icons gathered by createEnterAnimator and clears their translations after a
     * completed enter.
     */
    private class ResetIconViewsRunnable(
        private val taskList: List<DockIconView>,
    ) : Runnable {
        override fun run() {
            //  reset icon views
            LogUtils.d(TAG, "resetIconViewsTask size: " + taskList.size)
            taskList.forEach(
                Consumer { view: DockIconView ->
                    if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim() || !RecentsViewAnimUtil.isTaskDismissAnimRunning) {
                        view.translationX = 0f
                    }
                }
            )
        }
    }

    /**
     * The light enter fades the state channel in and drives curve updates. It doesn't stagger
     * icons and resets every child's translation at both start and end.
     */
    private fun createLightEnterAnimatorForDockView(): Animator {
        val resultAnimatorSet = AnimatorSet()
        // 状态透明度渐显动画
        val stateValueAnimator = stateAlphaProperty.animateToValue(1F)
        stateValueAnimator.interpolator = RecentsLightAnimUtil.INTERPOLATOR_MOVE_EASE
        // A duration set on an AnimatorSet overrides its children's durations, so both animators
        // run for 300 ms.
        resultAnimatorSet.duration = 300L
        // The 50 ms delay applies only when no gesture is active and the previous target was
        // BACKGROUND_APP; lastState holds the target that gotoState replaced.
        if (!recentsView.isGustureActive && lastState == LauncherState.BACKGROUND_APP) {
            resultAnimatorSet.startDelay = 50L
        }

        // 驱动 dock 曲线属性更新的进度动画
        val topMaskProgress = ValueAnimator.ofFloat(0.0f, 1.0f)
        topMaskProgress.duration = 300L
        topMaskProgress.addUpdateListener { animation: ValueAnimator? ->
            dockView.updateCurveProperties()
        }
        resultAnimatorSet.playTogether(stateValueAnimator, topMaskProgress)
        resultAnimatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // 不透明后才显示
                if (dockView.alpha == 1.0f) {
                    dockView.visibility = VISIBLE
                }
                // 动画开始时，复位 dockiconview translationX
                for (child in dockView) {
                    child.translationX = 0.0f
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                // 复位dockiconview translationX
                for (child in dockView) {
                    child.translationX = 0.0f
                }
            }
        })
        return resultAnimatorSet
    }

    /**
     * Builds one icon's enter: a slide toward translation 0 plus a linear fade from 0 to 1,
     * delayed by its position relative to the window start.
     */
    private fun createDockIconEnterAnimator(dockIconView: View, index: Int, start: Int): Animator {
        val animatorSet = AnimatorSet()
        val isRtl = dockView.mIsRtl
        val factor = dockView.dockIconDisplacementFactor
        // 图标属性动画
        val objectAnimatorX: ObjectAnimator = if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()
            && RecentsViewAnimUtil.isTaskDismissAnimRunning
            && dockIconView.translationX != -6000.0f
        ) {
            // 中断时执行: dock icon 位移从当前位移继续
            ObjectAnimator.ofFloat(
                dockIconView, View.TRANSLATION_X, dockIconView.translationX
            )
        } else {
            // 正常情况下
            val flip = -1.0f
            // The offset is 100 × the displacement factor. In left-to-right layouts it is
            // positive, so icons slide in from the right; with factor 1 they move from +100 to 0.
            // In right-to-left layouts they come from -100.
            val distance = 100.0f * factor * flip
            val distanceX: Float = if (isRtl) {
                distance
            } else {
                distance * flip
            }
            ObjectAnimator.ofFloat(
                dockIconView, View.TRANSLATION_X, distanceX, 0.0f
            )
        }
        objectAnimatorX.interpolator = OplusLauncherAnimUtils.Interpolators.PATH_4
        val objectAnimatorAlpha =
            ObjectAnimator.ofFloat(dockIconView, View.ALPHA, 0.0f, 1.0f)
        if (LauncherAnimConfig.isAdaptiveAnimation()) {
            objectAnimatorX.addListener(onStart = {
                LogUtils.d(TAG, "dock icon enter translation start: ${objectAnimatorX.debugFormat()}")
            })
            objectAnimatorAlpha.addListener(onStart = {
                LogUtils.d(TAG, "dock icon enter alpha start: ${objectAnimatorAlpha.debugFormat()}")
            })
        }
        objectAnimatorAlpha.interpolator = Interpolators.LINEAR
        val isGesture = DisplayController.getNavigationMode(dockIconView.context) ==
            DisplayController.NavigationMode.NO_BUTTON
        // The delay depends on index minus nothing here; the helper receives both index and start,
        // so icons stagger from the window's first index.
        val animDelay = RecentsLightAnimUtil.getDockIconEnterAnimDelay(index, start)
        animatorSet.startDelay = animDelay
        if (!isGesture && LauncherAnimConfig.isAdaptiveAnimation()) {
        }
        LogUtils.d(TAG, "animatorSet.startDelay:" + animatorSet.startDelay + ",isGesture：" + isGesture)
        val duration = 400L
        // As with the light enter, this set duration overrides both children, so the slide and
        // fade each run for 400 ms after the delay.
        animatorSet.duration = duration
        animatorSet.playTogether(objectAnimatorX, objectAnimatorAlpha)
        animatorSet.addListener(DockIconEnterListener(dockIconView, this))
        return animatorSet
    }

    private class DockIconEnterListener(
        val child: View,
        val controller: DockViewController,
    ) : AnimationCallback() {
        /**
         * Runs on finish whether or not the icon animation was cancelled, with the same
         * dismiss-spring exception as ResetIconViewsRunnable.
         */
        override fun onAnimationFinish(animation: Animator, isCancelled: Boolean) {
            resetIconTranslation(child)
        }

        private fun resetIconTranslation(view: View) {
            if (!AppFeatureUtils.enableTaskViewInterruptSpringAnim() || !RecentsViewAnimUtil.isTaskDismissAnimRunning) {
                view.translationX = 0F
            }
        }
    }

    private class DockIconExitListener(private val dockIconView: View, private val distance: Float) : AnimationCallback() {
        /**
         * Only translation is restored after an exit. Alpha stays at 0 until an enter sets it
         * again.
         */
        override fun onAnimationFinish(animation: Animator, isCancelled: Boolean) {
            dockIconView.translationX = 0F
        }
    }

    /**
     * Starts from the icon's current translation and alpha, so an exit that interrupts an enter
     * continues from where the icon is. It moves the icon to the same offset that the enter starts
     * from, over 200 ms.
     */
    private fun createDockIconExitAnimator(view: View): Animator {
        // 创建animatorset
        val animatorSet = AnimatorSet()
        val isRtl = dockView.mIsRtl
        val factor = dockView.dockIconDisplacementFactor
        // 图标属性动画
        val flip = -1.0f
        val distance = 100.0f * factor * flip
        val distanceX: Float = if (isRtl) {
            distance
        } else {
            distance * flip
        }
        val objectAnimatorX =
            ObjectAnimator.ofFloat(
                view, View.TRANSLATION_X, view.translationX, distanceX
            )
        objectAnimatorX.interpolator = OplusLauncherAnimUtils.Interpolators.PATH_5
        val objectAnimatorAlpha =
            ObjectAnimator.ofFloat(view, View.ALPHA, view.alpha, 0.0f)
        objectAnimatorAlpha.interpolator = Interpolators.LINEAR
        val duration = 200L
        animatorSet.duration = duration
        animatorSet.playTogether(objectAnimatorX, objectAnimatorAlpha)
        animatorSet.addListener(DockIconExitListener(view, distanceX))
        return animatorSet
    }

    fun endDockViewStateChangeAnimator() {
        stateChangeAnimator?.run {
            // isStarted also covers an animator still waiting out its start delay, which isRunning
            // reports as false.
            if (isRunning || isStarted) {
                LogUtils.i(TAG, "endDockViewStateChangeAnimator")
                end()
            }
        }
    }

    /**
     * True only while stateChangeAnimator is started or running and the current target state
     * resolves to the enter direction.
     */
    fun isDockViewEnterRunning(): Boolean {
        if ((stateChangeAnimator?.isRunning == true) || (stateChangeAnimator?.isStarted == true)) {
            return isEnter(toState) == true
        }

        return false
    }

    fun gotoState(
        toState: OPlusBaseState,
        config: StateAnimationConfig?,
        reason: String?
    ): Animator? {
        // stack layout
        if (CommonSettingsValueProxy.isStackLayout() || AppFeatureUtils.isSupportRecentOptimization()) {
            return null
        }

        // From here on even ignored calls shift the state history, so the next call compares
        // against this target.
        lastState = this.toState
        this.toState = toState

        val isActivityPortrait = dockView.isActivityPortrait
        val isRecentsViewPortrait = dockView.isRecentsViewPortrait
        // In landscape, for either the activity or the recents view, the dock isn't animated when
        // isOtherDesk is true.
        if (!isActivityPortrait || !isRecentsViewPortrait) {
            if (OplusStackRecentsConfig.isOtherDesk()) {
                return null
            }
        }

        // Can be null on the first call or after a state with no direction, which never equals the
        // non-null isEnter below.
        val oldIsEnter = isEnter(lastState)
        val isLightAnim = RecentsLightAnimUtil.isDockIconAndClearAllPanelLightAnim(config)
        // states without an enter/exit direction are ignored
        val isEnter = isEnter(toState) ?: return null
        // For the same direction, the animation is rebuilt only in two cases: an exit with
        // REASON_STATE_CHANGE_WITH_ANIM while an animator exists, or an enter with
        // REASON_APPLY_LOAD_PLAN. An applyLoadPlan exit instead clears the dock's enter animation
        // and then returns null.
        if (oldIsEnter == isEnter) {
            var startAnimAgain = stateChangeAnimator != null && REASON_STATE_CHANGE_WITH_ANIM == reason && !isEnter
            if (REASON_APPLY_LOAD_PLAN == reason) {
                if (!isEnter) {
                    dockView.clearEnterAnim()
                } else {
                    startAnimAgain = true
                }
            }
            LogUtils.w(
                TAG,
                "gotoState $toState same return, reason: $reason, currentState: $currentState," +
                    " isRecentsViewPortrait: $isRecentsViewPortrait, isActivityPortrait: $isActivityPortrait," +
                    " stateChangeAnimator isRunning: ${stateChangeAnimator?.isRunning}, isLightAnim: $isLightAnim," +
                    " startAnimAgain: $startAnimAgain"
            )
            // reset alpha
            if (!startAnimAgain) {
                if (!isEnter) {
                    taskLaunchAlphaProperty.value = 1f
                    stateAlphaProperty.value = 0f
                }
                return null
            }
        }

        stateChangeAnimator?.run {
            if (isRunning || isStarted) {
                LogUtils.w(
                    TAG,
                    "gotoState $toState cancel old ${this.debugFormat()}, reason: $reason," +
                        " isLightAnim: $isLightAnim, isRecentsViewPortrait: $isRecentsViewPortrait," +
                        " isActivityPortrait: $isActivityPortrait"
                )
                // Cancel, unlike end, leaves the old animator's properties at their current
                // values, so the new animator starts from where the dock is now.
                cancel()
            }
        }

        // The result may be null, hence the safe call. The goto listener is added last, after the
        // direction-specific listeners.
        stateChangeAnimator = createDockViewStateChangeAnimator(isEnter, isLightAnim, reason).apply {
            this?.addListener(DockViewStateGotoListener(toState, reason, isEnter, this@DockViewController))
        }

        LogUtils.i(TAG, "gotoState $toState, reason: $reason, create ${stateChangeAnimator.debugFormat()}," +
            " isRecentsViewPortrait: $isRecentsViewPortrait, isActivityPortrait: $isActivityPortrait")
        return stateChangeAnimator
    }

    /**
     * Records the finished target as currentState only on a normal finish. It clears
     * stateChangeAnimator only if that field still points to this animator, so a replaced animator
     * finishing late doesn't clear its successor.
     */
    private class DockViewStateGotoListener(
        private val state: OPlusBaseState,
        private val reason: String?,
        private val isEnter: Boolean,
        private val controller: DockViewController,
    ) : AnimationCallback() {
        override fun onAnimationFinish(animation: Animator, isCancelled: Boolean) {
            if (!isCancelled) {
                controller.currentState = state
            }
            if (controller.stateChangeAnimator === animation) {
                controller.stateChangeAnimator = null
            }
            LogUtils.d(
                TAG,
                "gotoState $state onAnimationFinish, reason: $reason, isEnter: $isEnter, isCancelled: $isCancelled"
            )
        }
    }

    /**
     * Removes the fold callback and all channel consumers, so channel writes after destroy no
     * longer reach relayInteraction.
     */
    fun onDestroy() {
        // unbind
        if (AppFeatureUtils.isFoldScreen()) {
            FoldStateMonitor.getInstance(dockView.context).removeCallback(onFoldStateChangeCallback)
        }

        for (index in 0 until NUM_ALPHA_CHANNELS) {
            alphaValues.getProperty(index).setConsumer(null)
        }
    }

    /**
     * Page snapshot of the last enter. The light enter writes -1 for both pages.
     */
    data class EnterParam(
        val reason: String?,
        val currentPage: Int,
        val totalPage: Int
    )

    companion object {
        private const val TAG = "DockViewController"

         /**
          * Reason strings compared by value in gotoState and createDockExitAnimator. Callers must
          * pass these exact constants for the matching branches to apply.
          */
         const val REASON_GO_HOME = "goHomeStartAppIconsExitAnima"

         const val REASON_APPLY_LOAD_PLAN = "applyLoadPlan"

         const val REASON_SWIPE_UP_SUCCESS = "onSwipeUpAnimationSuccess"

        const val REASON_STATE_CHANGE = "STATE_CHANGE"

        const val REASON_STATE_CHANGE_WITH_ANIM = "STATE_CHANGE_WITH_ANIM"

        /**
         * Channel indices 0 to 5. init and onDestroy loop over 0 until NUM_ALPHA_CHANNELS, so any
         * new channel needs both a new index and a larger count.
         */
        private const val ALPHA_INDEX_TASK_DISPLAY_MODE = 0

        private const val ALPHA_INDEX_STATE = 1

        private const val ALPHA_INDEX_MULTI_WINDOW = 2

        private const val ALPHA_INDEX_ORIENTATION = 3

        private const val ALPHA_INDEX_TASK_LAUNCH = 4

        private const val ALPHA_INDEX_PAGE_OFFSET = 5

        private const val ALPHA_INDEX_END = 5

        private const val NUM_ALPHA_CHANNELS = 6

        private const val ENTERANIMATION_DELAY_TIME = 200L

        private const val ENTERANIMATION_DELAY_TIME_LIGHT = 50L
    }
}
