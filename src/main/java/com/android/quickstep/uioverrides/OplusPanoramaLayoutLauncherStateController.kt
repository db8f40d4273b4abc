/*
 * Drives the foreground alpha of the launcher's panorama layout as the launcher moves between
 * states. It keeps the last target state in currentState. The alpha is looked up fresh from the
 * launcher on each access. Instant changes go through setState. Animated changes go through
 * setStateWithAnimation, which hands NORMAL and ALL_APPS targets to two compose methods. Those
 * methods may add a fade and always add start and success listeners to the shared
 * PendingAnimation. The success listener reads currentState, so a later state change decides
 * whether the layout ends hidden.
 */
package com.android.quickstep.uioverrides

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import androidx.core.view.children
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.states.StateAnimationConfig
import com.android.launcher3.util.MultiPropertyFactory
import com.android.quickstep.views.OplusPanoramaLayout
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.panorama.PanoramaTaskManager

/**
 * Handle [OplusPanoramaLayout] alpha when the launcher moves between states
 * such as [LauncherState.OVERVIEW], [LauncherState.NORMAL] and [LauncherState.ALL_APPS].
 */
class OplusPanoramaLayoutLauncherStateController(private val launcher: BaseQuickstepLauncher) : StateManager.StateHandler<LauncherState> {

    private var currentState: LauncherState? = null

    private var panoramaLayout: OplusPanoramaLayout? = null

    /**
     * Resolved through getLauncherPanoramaLayout on every read, so it follows whichever layout the
     * launcher holds now. It is null when the layout or its multiAlpha is absent, and the safe
     * calls then make every write a no-op.
     */
    private val panoramaLayoutAlpha: MultiPropertyFactory<View>.MultiProperty?
        get() {
            val oplusPanoramaLayout = getLauncherPanoramaLayout()
            return oplusPanoramaLayout?.multiAlpha?.get(FOREGROUND_ALPHA_FOR_RECENTS_PANEL)
        }


    fun composePanoramaLayoutRecentsToNormalAnimator(
        panoramaLayout: OplusPanoramaLayout?, animation: PendingAnimation
    ) {
        if (panoramaLayout == null) {
            return
        }

        // Only direct children that are TaskView count. Other child views are ignored by the
        // single-task check below.
        val taskViewToRecents =
            panoramaLayout.children.filterIsInstance<TaskView>().toCollection(mutableListOf())
        // True only for exactly one TaskView whose task is not in panorama state. For example,
        // zero or two TaskViews give false, as does one task already in panorama state. False
        // means no fade is added, though the listeners below still run.
        val willPlayPanoramaTaskViewAlphaAnim = run {
            if (taskViewToRecents.size == 1) {
                val singleTaskView = taskViewToRecents.firstOrNull()
                val isTaskInPanorama = PanoramaTaskManager.isTaskInPanoramaState(singleTaskView?.task)
                !isTaskInPanorama
            } else {
                false
            }
        }
        LogUtils.i(
            LOG_TAG,
            "composePanoramaLayoutRecentsToNormalAnimator, start panorama layout exit anim. childCount:${taskViewToRecents.size}" + ", willPlayPanoramaTaskViewAlphaAnim:$willPlayPanoramaTaskViewAlphaAnim"
        )

        if (willPlayPanoramaTaskViewAlphaAnim) {
            // Fades the foreground alpha from 1 to 0 over 200 ms. It plays as part of the
            // launcher's state transition because it is added to the shared PendingAnimation.
            ValueAnimator.ofFloat(1f, 0f).apply {
                duration = PANORAMA_TASK_VIEW_ALPHA_ANIM_DURATION
                addUpdateListener {
                    val animatedFraction = it.animatedValue as Float
                    panoramaLayoutAlpha?.value = animatedFraction
                }
                animation.add(this)
            }
        }

        // Registered even when no fade was added, so the start and end alpha are set either way.
        animation.addListener(object : AnimationSuccessListener() {
            override fun onAnimationStart(animation: Animator) {
                LogUtils.i(
                    LOG_TAG, "composePanoramaLayoutRecentsToNormalAnimator, onStart..."
                )
                // Resets to fully visible at start, so the fade begins from 1 whatever value an
                // earlier state left behind.
                panoramaLayoutAlpha?.value = 1f
            }

            override fun onAnimationSuccess(animator: Animator) {
                LogUtils.i(
                    LOG_TAG, "composePanoramaLayoutRecentsToNormalAnimator, onSuccess"
                )

                // Reads the state at the end, not at composition time. If the launcher moved to an
                // overview state meanwhile, the layout stays visible instead of being hidden.
                val state = currentState
                if (state == null || !state.overviewUi) {
                    panoramaLayoutAlpha?.value = 0f
                }
            }
        })
    }

    private fun getLauncherPanoramaLayout(): OplusPanoramaLayout? {
        return launcher.oplusPanoramaLayout
    }

    /**
     * An instant transition into an overview state shows both the foreground and the all-apps
     * alpha channels. Any other state hides only the foreground channel and leaves the all-apps
     * channel unchanged.
     */
    override fun setState(state: LauncherState?) {
        currentState = state
        if (state != null && state.overviewUi) {
            panoramaLayoutAlpha?.value = 1f
            getLauncherPanoramaLayout()?.multiAlpha?.get(ALL_APPS_FROM_BACKGROUND_ALPHA_FOR_RECENTS_PANEL)?.value = 1f
        } else {
            panoramaLayoutAlpha?.value = 0f
        }
    }

    override fun setStateWithAnimation(
        toState: LauncherState?,
        config: StateAnimationConfig,
        animation: PendingAnimation?
    ) {
        // Stored before any listener is built, so the success callbacks compare against this
        // target.
        currentState = toState

        // Branch order matters. NORMAL or ALL_APPS with a null animation falls through to the
        // final else and hides the layout at once. An overview state shows the layout immediately
        // only when the top window is zoomed; otherwise it is hidden.
        if (toState == LauncherState.NORMAL && animation != null){
            composePanoramaLayoutRecentsToNormalAnimator(getLauncherPanoramaLayout(), animation)
        } else if (toState == LauncherState.ALL_APPS && animation != null){
            composePanoramaLayoutOverviewToAllAppsAnimator(getLauncherPanoramaLayout(), animation)
        } else if (null != toState && toState.overviewUi && ZoomWindowChangeObserver.getTopWindowZoom()){
            panoramaLayoutAlpha?.value = 1f
            getLauncherPanoramaLayout()?.multiAlpha?.get(ALL_APPS_FROM_BACKGROUND_ALPHA_FOR_RECENTS_PANEL)?.value = 1f
        } else {
            panoramaLayoutAlpha?.value = 0f
        }
    }


    private fun composePanoramaLayoutOverviewToAllAppsAnimator(
        panoramaLayout: OplusPanoramaLayout?, animation: PendingAnimation
    ) {
        // Unlike the NORMAL variant, a missing layout here also clears the foreground alpha before
        // returning.
        if (panoramaLayout == null) {
            panoramaLayoutAlpha?.value = 0f
            return
        }

        val taskViewToRecents =
            panoramaLayout.children.filterIsInstance<TaskView>().toCollection(mutableListOf())
        val willPlayPanoramaTaskViewAlphaAnim = run {
            if (taskViewToRecents.size == 1) {
                val singleTaskView = taskViewToRecents.firstOrNull()
                val isTaskInPanorama = PanoramaTaskManager.isTaskInPanoramaState(singleTaskView?.task)
                !isTaskInPanorama
            } else {
                false
            }
        }
        LogUtils.i(
            LOG_TAG,
            "composePanoramaLayoutOverviewToAllAppsAnimator, start panorama layout exit anim. childCount:${taskViewToRecents.size}" + ", willPlayPanoramaTaskViewAlphaAnim:$willPlayPanoramaTaskViewAlphaAnim"
        )

        if (willPlayPanoramaTaskViewAlphaAnim) {
            ValueAnimator.ofFloat(1f, 0f).apply {
                duration = PANORAMA_TASK_VIEW_ALPHA_ANIM_DURATION
                addUpdateListener {
                    val animatedFraction = it.animatedValue as Float
                    panoramaLayoutAlpha?.value = animatedFraction
                }
                animation.add(this)
            }
        }

        animation.addListener(object : AnimationSuccessListener() {
            override fun onAnimationStart(animation: Animator) {
                LogUtils.i(
                    LOG_TAG, "composePanoramaLayoutOverviewToAllAppsAnimator, onStart..."
                )
                panoramaLayoutAlpha?.value = 1f
            }

            override fun onAnimationSuccess(animator: Animator) {
                LogUtils.i(
                    LOG_TAG, "composePanoramaLayoutOverviewToAllAppsAnimator, onSuccess"
                )

                val state = currentState
                if (state == null || !state.overviewUi) {
                    panoramaLayoutAlpha?.value = 0f
                }
            }
        })
    }

    companion object {

        private const val LOG_TAG = "PanoramaLayoutLauncherStateController"

        /**
         * Duration in milliseconds of the single-task fade.
         */
        private const val PANORAMA_TASK_VIEW_ALPHA_ANIM_DURATION = 200L

        /**
         * Index into the layout's multiAlpha for the foreground channel this controller animates.
         */
        private const val FOREGROUND_ALPHA_FOR_RECENTS_PANEL = 1

        /**
         * Index into the layout's multiAlpha for the all-apps channel, which is only ever set to 1
         * here.
         */
        private const val ALL_APPS_FROM_BACKGROUND_ALPHA_FOR_RECENTS_PANEL = 2
    }
}
