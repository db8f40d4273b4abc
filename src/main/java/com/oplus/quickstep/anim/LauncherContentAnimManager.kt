/*
 * Runs the launcher-side animations that go with app open and close transitions: it scales and
 * fades the workspace, page indicator or drag layer, and animates wallpaper blur, icon blur and
 * wallpaper zoom. startLauncherContentAnim is the main entry. It reads flags from a Bundle and
 * picks an AnimationImpl.Strategy. Then either startSpecialSceneAnim takes the whole job (all
 * apps, toggle bar, page preview, light animation), or startLauncherViewAnim runs, followed by the
 * blur and zoom animations. Most animations are springs tuned with stiffness and damping from
 * AnimParamProvider and added to the caller's MultiAnimatorSet; a few are started directly. The
 * shared state is the all-apps animator, the recents view reference, a saved blur value carried
 * between gesture and swipe-to-home calls, and a lazily built ClientBlurCtrl.
 */
package com.oplus.quickstep.anim

import android.animation.Animator
import android.animation.AnimatorSet
import android.os.Bundle
import android.os.Debug
import android.view.View
import androidx.room.BooleanInfoLogAndAppender
import logging.DebugLogger
import com.android.common.config.AnimDebugLogger
import com.android.common.config.LogMessageBuilder
import com.android.common.util.AppFeatureUtils
import com.android.common.util.CallerLogger
import com.android.common.util.DebugLogUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ScreenUtils
import com.android.launcher.controller.DualBoolLogHelper
import com.android.launcher.custom.OplusGameBounceUtils
import com.android.launcher.guide.DrawerGuideManager
import com.android.launcher.togglebar.ToggleBarAppTransitionManager
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusLauncherAppTransitionValueAnimator
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.anim.light.AppLaunchAnimUtil
import com.android.launcher3.appedit.AppCustomizerManager
import com.android.launcher3.capsule.CapsuleContentAnim
import com.android.launcher3.capsule.CapsuleManager
import com.android.launcher3.folder.Folder
import com.android.launcher3.search.BreenoIndicatorAnimationRunner
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.quickstep.TaskAnimationManager
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.animation.AbsAnimation
import com.android.quickstep.util.animation.AnimInfo
import com.android.quickstep.util.animation.AnimParamProvider
import com.android.quickstep.util.animation.AnimationImpl
import com.android.quickstep.util.animation.CustomRectFSpringAnim.AnimType
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.util.animation.SpringAnimation
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.integration.IntegrationRemoteAnimUtil
import com.oplus.quickstep.integration.ToClientContentAnim
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.taskviewremoteanim.utils.TaskViewCommonUtils
import com.oplus.systemui.shared.system.RemoteScene
import kotlin.jvm.JvmStatic

/**
 * Holds one launcher for its lifetime; every animation here reads or drives views, depth
 * controller and state of that launcher.
 */
class LauncherContentAnimManager(private val mLauncher: Launcher) {

    companion object {
        private const val TAG = "LauncherContentAnimManager"

        private const val MIN_SCALE = 0.9f
        private const val MIN_SCALE_LANDSCAPE = 0.94f

        private const val SCRIM_FADE_ANIM_DURATION = 350L
        /**
         * Base fade duration in startHideDragLayerOnGestureStart, also used to scale the wallpaper
         * blur duration there.
         */
        private const val DRAG_LAYER_FADE_ANIM_DURATION = 200L
        /**
         * Shorter drag-layer fade duration, used only when the swipe-up assistant alpha animation
         * is not supported.
         */
        private const val DRAG_LAYER_FADE_ANIM_DURATION_B = 100L

        /**
         * Keys of the Bundle read by startLauncherContentAnim; a missing key reads as false.
         */
        const val IS_ALL_APPS_ANIM = "is_all_apps_anim"
        const val IS_STRATEGY_CONTINUE_ANYWAY = "is_strategy_continue_anyway"
        const val IS_FROM_LAUNCHER_BACK_RUNNER = "is_from_launcher_back_runner"
        const val IS_FLEXIBLE_WINDOW_SCENE = "is_flexible_window_scene"

        /**
         * True while the app edit screen is shown or the launcher can go back to a task view;
         * callers then skip the wallpaper blur, zoom and icon blur animations.
         */
        @JvmStatic
        private fun ignoreDepthAnim(launcher: Launcher): Boolean =
            AppCustomizerManager.getInstance().isShowAppEdit || TaskViewCommonUtils.canGoBackToTaskView(launcher)

        /**
         * Returns false only when no folder is open and AbsLauncherContentAnim reports a workspace
         * content animation; every other path returns true, so the drag layer is the animated
         * target.
         */
        @JvmStatic
        fun isDragLayerContentAnim(launcher: Launcher): Boolean {
            if (AbstractFloatingView.getOpenFolder(launcher) != null) {
                return true
            }
            if (AbsLauncherContentAnim.isWorkspaceContentAnim()) {
                return false
            }
            if (!launcher.isInState(LauncherState.NORMAL)) {
                return true
            }
            AbstractFloatingView.getTopOpenViewWithType(launcher, 109051647)
            return true
        }
    }

    /**
     * The latest all-apps content animator; playAllAppsViewAnim cancels it before building a new
     * one, so at most one built here is running.
     */
    private var allAppsViewAnim: AnimatorSet? = null
    /**
     * Set from the overview panel at construction and re-read in isOverviewShowing if still null;
     * the safe cast leaves it null when the panel is another type.
     */
    private var mRecentsView: OplusRecentsViewImpl<*, *>? = null
    /**
     * Read once at construction; in startZoomOutAnim it selects the DepthController wallpaper
     * animation instead of the zoom-out value animator.
     */
    private var mCommandWallpaperAnimEnable = LauncherAnimConfig.isNewWallPaperAnimationEnable()
    /**
     * Built on first use only, so launchers that never reach a client blur path never create it.
     */
    private val clientBlurCtrl by lazy { ClientBlurCtrl() }

    init {
        mRecentsView = mLauncher.getOverviewPanel() as? OplusRecentsViewImpl<*, *>
    }

    /**
     * Returns [stiffness, damping] for the given type: param[0] passes through
     * AbsAnimation.getScaledStiffness and param[1] is used as is; callers index the result as [0]
     * and [1].
     */
    private fun getLauncherViewAnimParam(animType: AnimType): FloatArray {
        val contentAnimParam = AnimParamProvider.getContentAnimParam(animType)
        val stiffness = AbsAnimation.getScaledStiffness(
            contentAnimParam.param[0]
        )
        val damping = contentAnimParam.param[1]
        return floatArrayOf(stiffness, damping)
    }

    private fun isDragLayerContentAnim(): Boolean = isDragLayerContentAnim(mLauncher)

    /**
     * && binds tighter than ||, so the taskbar is told when the align-with-content feature is on,
     * or for an open animation when the taskbar is not transient; a close animation without the
     * feature never reaches it.
     */
    private fun onLauncherResumedOrPaused(isOpenAnim: Boolean) {
        if (AppFeatureUtils.isTaskbarAlignWithContentAnim() || isOpenAnim && !TaskbarUtils.isTransientTaskbar()) {
            // The safe call skips the call when there is no taskbar UI controller; the argument
            // passed is the inverse of isOpenAnim.
            TaskbarUtils.getTaskbarUIController()?.onLauncherResumedOrPaused(!isOpenAnim)
        }
    }

    /**
     * Records whether the previous animator was still running before cancelling it, since after
     * cancel isRunning would report false. The new animator is built with -1L and started only
     * when start is true.
     */
    private fun playAllAppsViewAnim(isOpenAnim: Boolean, start: Boolean = true) {
        val allAppsController = mLauncher.getAllAppsController()
        allAppsController.setmHasPreAnimrunning(allAppsViewAnim?.isRunning() ?: false)
        allAppsViewAnim?.cancel()
        allAppsViewAnim = mLauncher.getAllAppsController().getAllAppsContentAnimator(isOpenAnim, -1L)
        if (start) {
            allAppsViewAnim?.start()
        }
    }

    /**
     * Builds the closing all-apps animator without starting it; the caller decides when to start
     * it.
     */
    fun getAllAppsContentAnimator(): AnimatorSet? {
        playAllAppsViewAnim(false, false)
        return allAppsViewAnim
    }


    /**
     * True in OVERVIEW or BACKGROUND_APP state, or while the recents view is springing to recents
     * or being dragged; with a null recents view the last two terms are false.
     */
    fun isOverviewShowing(): Boolean {
        if (mRecentsView == null) {
            LogUtils.i(TAG, "isOverviewShowing mRecentsView is null")
            mRecentsView = mLauncher.getOverviewPanel() as? OplusRecentsViewImpl<*, *>
        }
        return mLauncher.isInState(LauncherState.OVERVIEW) ||
                mLauncher.isInState(LauncherState.BACKGROUND_APP) ||
                mRecentsView?.springAnimToRecent == true ||
                mRecentsView?.recentAnimateDragging == true
    }

    /**
     * Id of the last animator set taken by startLauncherContentAnim; only logged here.
     */
    private var mLastAnimId = -1
    /**
     * -1 means nothing saved. A GESTURE_TO_DRAG call saves the client blur here, a SWIPE_TO_HOME
     * call keeps it, and any other type clears it.
     */
    private var valueForSwipeToHome = -1f

    /**
     * Adds a client-side background blur spring to animatorSet when blur is supported and enabled;
     * for swipe-to-home or a remote close to home outside the toggle bar it first starts
     * ToClientContentAnim.
     */
    fun startClientSceneContentAnim(
        animatorSet: MultiAnimatorSet,
        appTarget: RemoteAnimationTargetCompat?,
        openAnim: Boolean,
        swipeToHome: Boolean = false
    ) {
        // Parsed as swipeToHome || (not in TOGGLE_BAR && type is REMOTE_CLOSE_TO_HOME).
        if (swipeToHome
            || !mLauncher.isInState(LauncherState.TOGGLE_BAR)
            && animatorSet.getAnimType() == AnimType.REMOTE_CLOSE_TO_HOME
        ) {
            ToClientContentAnim(mLauncher).start(animatorSet)
        }
        val disableBlurAnim = IntegrationRemoteAnimUtil.disableBlurAnim(appTarget)
        // True only when the launcher is the com.android.launcher.Launcher subclass and its
        // workspace scrim supports icon blur; any null in the chain gives false.
        val supportBlur =
            (mLauncher as? com.android.launcher.Launcher)?.getWorkspaceScrim()?.isSupportIconBlur == true
        val animType = animatorSet.getAnimType()
        DebugLogger.log(
            TAG,
            LogMessageBuilder.build(
                "startClientSceneContentAnim, supportBlur=", supportBlur, ", openAnim=", openAnim, ", swipeToHome="
            ).append(swipeToHome).append(", animType=").append(animType).append(", disableBlurAnim="),
            disableBlurAnim
        )
        // The blur spring is added only if icon blur is supported, the target does not disable
        // blur and the system blur switch is on.
        if (supportBlur && !disableBlurAnim && OplusBlurProperties.getSysAnimBlurSwitchEnable()) {
            var currentBlur = 1f
            // Saves the client blur reached during the drag, so a following SWIPE_TO_HOME call can
            // start from it.
            if (animatorSet.getAnimType() === AnimType.GESTURE_TO_DRAG) {
                valueForSwipeToHome = clientBlurCtrl.currentBlur
            } else if (animatorSet.getAnimType() !== AnimType.SWIPE_TO_HOME) {
                valueForSwipeToHome = -1f
            }
            // startBlur and endBlur are the blur start and end values: 0 to 1 when opening, 1 to 0 when
            // closing.
            val startBlur = if (openAnim) 0f else 1f
            val endBlur = if (openAnim) 1f else 0f
            SurfaceTransactionApplier(mLauncher.getRootView())
            val isSwipeBackClose =
                (animatorSet.getAnimType() === AnimType.SWIPE_TO_HOME
                    && !openAnim)
            // Largest of depth-controller blur, saved value and client blur. Example: 0.4, -1 and
            // 0.7 give 0.7.
            val maxBlur = Math.max(
                Math.max(mLauncher.getDepthController().getCurrentBlur(), valueForSwipeToHome), clientBlurCtrl.currentBlur
            )
            // A swipe-back close with nothing saved and no blur anywhere starts from startBlur,
            // which is 1 when closing; otherwise it starts from maxBlur. Example: all blurs 0 and
            // nothing saved gives 1 to 0.
            if (isSwipeBackClose && valueForSwipeToHome == -1f && maxBlur == 0f) {
                currentBlur = startBlur
            } else {
                currentBlur = maxBlur
            }
            // Only a swipe-back close uses the derived start; every other case goes from startBlur to endBlur.
            val surfaceParams: AsyncSpringAnimation? = clientBlurCtrl.getAsyncSpringAnim(
                if (isSwipeBackClose) currentBlur else startBlur,
                endBlur,
                appTarget, isSwipeBackClose
            )
            // getAsyncSpringAnim may return null, and then no blur animation is added. The spring
            // uses the background-blur params of this type with scaled stiffness.
            if (surfaceParams != null) {
                val animType = animatorSet.getAnimType()
                val backgroundBlurAnimParam = AnimParamProvider.getBackgroundBlurAnimParam(animType)
                val stiffness = AbsAnimation.getScaledStiffness(
                    backgroundBlurAnimParam.blur[0]
                )
                val damping = backgroundBlurAnimParam.blur[1]
                surfaceParams.getSpring().setStiffness(stiffness)
                    .setDampingRatio(damping)
                animatorSet.play(surfaceParams)
            }
        }
    }

    /**
     * Logs each change so hardware-layer on/off pairs can be traced; the layer paint is null.
     */
    private fun setLayerType(view: View, layerType: Int) {
        LogUtils.i(TAG, "setLayerType: $layerType, view:$view")
        view.setLayerType(layerType, null)
    }

    /**
     * Scales and fades either the workspace with its page indicator, or the whole drag layer.
     * Every spring gets the same stiffness, damping and strategy and is played by animatorSet, not
     * started here.
     */
    private fun startLauncherViewAnim(
        animatorSet: MultiAnimatorSet,
        isOpenAnim: Boolean,
        isFlexibleWindowScene: Boolean,
        stiffness: Float,
        damping: Float,
        strategy: AnimationImpl.Strategy
    ) {
        // Opening goes from 1 to the OPEN_FROM_HOME viewSacle; closing goes from the
        // REMOTE_CLOSE_TO_HOME viewSacle back to 1.
        val fromScaleNormal =
            if (isOpenAnim) 1.0f else AnimParamProvider.getContentAnimParam(AnimType.REMOTE_CLOSE_TO_HOME).viewSacle
        val toScaleNormal =
            if (isOpenAnim) AnimParamProvider.getContentAnimParam(AnimType.OPEN_FROM_HOME).viewSacle else 1.0f

        // Opening fades content out (1 to 0); closing fades it in (0 to 1).
        val fromAlphaNormal = if (isOpenAnim) 1.0f else 0.0f
        val toAlphaNormal = if (isOpenAnim) 0.0f else 1.0f

        val scrimView = (mLauncher as? com.android.launcher.Launcher)?.getWorkspaceScrim()
        // With icon blur support, opening skips the workspace and drag-layer alpha springs;
        // closing still runs them.
        val ignoreAlphaAnim = (scrimView?.isSupportIconBlur == true)
        val animDragLayer = isDragLayerContentAnim()

        BooleanInfoLogAndAppender.logInfo(
            TAG,
            LogMessageBuilder.build(
                "startLauncherViewAnim, animDragLayer: ", animDragLayer, ", ignoreAlphaAnim: ", ignoreAlphaAnim,
                ", isFlexibleWindowScene="
            ),
            isFlexibleWindowScene
        )

        // Workspace path: used when the drag layer is not the target and the scene is not a
        // flexible window.
        if (!animDragLayer && !isFlexibleWindowScene) {
            // Puts the drag layer at full alpha and scale first, so a value left by an earlier
            // drag-layer animation does not stack with the workspace animation.
            mLauncher.getDragLayer().getAnimationImpl().setAlphaWithoutAnim(1.0f)
            mLauncher.getDragLayer().getAnimationImpl().setScaleWithoutAnim(1.0f)

            val workspace = mLauncher.getWorkspace()
            var info = AnimInfo(fromScaleNormal, toScaleNormal)
                .setResetWhenEnd(true)
                .setSceneFlag(1)
                .setStrategy(strategy)
            var scaleAnim = workspace.getAnimationImpl().createScaleSpringAnim(info)

            // Hardware layer for the scale; the end listener puts it back to LAYER_TYPE_NONE.
            setLayerType(workspace, View.LAYER_TYPE_HARDWARE)
            scaleAnim?.apply {
                spring.setStiffness(stiffness)
                    .setDampingRatio(damping)
                addEndListener { _, _, _, _ ->
                    setLayerType(workspace, View.LAYER_TYPE_NONE)
                }
                // On close, folder and stack closing animations are cancelled before the workspace
                // scales back in.
                if (!isOpenAnim) {
                    Folder.cancelClosingAnimations(mLauncher)
                    Stack.cancelClosingAnimations(mLauncher)
                }
                animatorSet.play(this)
            }

            // Skipped only for an open with icon blur. A close with icon blur uses IGNORE_IF_SAME
            // instead of the given strategy.
            if (!ignoreAlphaAnim || !isOpenAnim) {
                info = AnimInfo(fromAlphaNormal, toAlphaNormal)
                    .setResetWhenEnd(true)
                    .setSceneFlag(1)
                if (ignoreAlphaAnim && !isOpenAnim) {
                    info.setStrategy(AnimationImpl.Strategy.IGNORE_IF_SAME)
                } else {
                    info.setStrategy(strategy)
                }
                workspace.getAnimationImpl().createAlphaSpringAnim(info)?.apply {
                    spring.setStiffness(stiffness)
                        .setDampingRatio(damping)
                    animatorSet.play(this)
                }
            }
            // The page indicator gets the same scale spring as the workspace, so both move
            // together.
            val pageIndicator = workspace.getPageIndicator()
            var pagePinScaleAnim: SpringAnimation?
            info = AnimInfo(fromScaleNormal, toScaleNormal)
                .setResetWhenEnd(true)
                .setSceneFlag(1)
                .setStrategy(strategy)
            pagePinScaleAnim = pageIndicator.getAnimationImpl().createScaleSpringAnim(info)
            pagePinScaleAnim?.apply {
                spring.setStiffness(stiffness)
                    .setDampingRatio(damping)
                animatorSet.play(this)
            }

            val isShowAppEdit = AppCustomizerManager.getInstance().isShowAppEdit
            // breenoAlpha is a 0/1 flag. && binds first, so it becomes 1 when ignoreAlphaAnim is
            // true, or when a Breeno close animation is running and the runner says the alpha
            // should not be made in the content animation.
            var breenoAlpha = 0
            if (ignoreAlphaAnim || IndicatorEntry.isBreenoCloseAnimRunning() && !BreenoIndicatorAnimationRunner.shouldCreateAlphaAnimInContentAnim()
            ) {
                breenoAlpha = 1
            }
            // Parsed as (flag 0 and no drawer guide) or app edit shown, so app edit forces the
            // page-indicator fade even while the guide shows or the flag is set.
            if (breenoAlpha == 0 && !DrawerGuideManager.isShowGuide() || isShowAppEdit) {
                info = AnimInfo(fromAlphaNormal, toAlphaNormal)
                    .setResetWhenEnd(true)
                    .setSceneFlag(1)
                // The given strategy applies unless the flag is set on a close; that case is
                // reached only through app edit and uses IGNORE_IF_SAME.
                if (breenoAlpha == 0 || isOpenAnim) {
                    info.setStrategy(strategy)
                } else {
                    info.setStrategy(AnimationImpl.Strategy.IGNORE_IF_SAME)
                }
                pageIndicator.getAnimationImpl().createAlphaSpringAnim(info)?.apply {
                    spring.setStiffness(stiffness)
                        .setDampingRatio(damping)
                    animatorSet.play(this)
                }
            }

        } else {
            // Drag-layer path: a folder is open, the launcher is not in NORMAL, or this is a
            // flexible window scene.
            val dragLayer = mLauncher.getDragLayer()
            val info = AnimInfo(fromScaleNormal, toScaleNormal)
                .setResetWhenEnd(true)
                .setSceneFlag(1)
                .setStrategy(strategy)

            val scaleAnim = dragLayer.getAnimationImpl().createScaleSpringAnim(info)
            setLayerType(dragLayer, View.LAYER_TYPE_HARDWARE)
            scaleAnim?.apply {
                spring.setStiffness(stiffness)
                    .setDampingRatio(damping)
                // Hardware layer for the drag-layer scale; the end listener resets it to none.
                animatorSet.play(this)
                addEndListener { _, _, _, _ ->
                    setLayerType(dragLayer, View.LAYER_TYPE_NONE)
                }
            }

            // An end value of 1 means a close (or an open whose viewSacle is 1); in ALL_APPS state
            // the workspace scale is snapped to 1 so it does not stay shrunk behind the drag
            // layer.
            if (info.endValue == 1.0f && mLauncher.isInState(LauncherState.ALL_APPS)) {
                mLauncher.getWorkspace().getAnimationImpl().setScaleWithoutAnim(1.0f)
            }

            if (!ignoreAlphaAnim || !isOpenAnim) {
                // A close with icon blur starts from the drag layer's current alpha instead of 0,
                // so the fade-in continues from where it stands.
                val fromAlpha = if (ignoreAlphaAnim && !isOpenAnim) dragLayer.getAlpha() else fromAlphaNormal

                AnimInfo(fromAlpha, toAlphaNormal).setResetWhenEnd(true)
                    .setSceneFlag(1).setStrategy(strategy).apply {
                        dragLayer.getAnimationImpl().createAlphaSpringAnim(this)?.apply {
                            spring.setStiffness(stiffness)
                                .setDampingRatio(damping)
                            animatorSet.play(this)
                        }
                    }
            }
        }
    }

    /**
     * Icon blur spring: opening goes to 1 and closing to 0. It returns at once when the system
     * blur switch is off.
     */
    private fun startIconBlurAnim(isOpenAnim: Boolean, animatorSet: MultiAnimatorSet, stiffness: Float, damping: Float, strategy: AnimationImpl.Strategy) {
        if (!OplusBlurProperties.getSysAnimBlurSwitchEnable()) {
            LogUtils.i(TAG, "startIconBlurAnim, getSysAnimBlurSwitchEnable: false.")
            return
        }
        val depthController = mLauncher.getDepthController()
        val openFolder = AbstractFloatingView.getAnyFolder(mLauncher)
        val fromStateAllApp = mLauncher.getStateManager().getState() == LauncherState.ALL_APPS
        // Starts from the current blur only when it is strictly between 0 and 1, no folder reports
        // getState() 1, and the state is not ALL_APPS. Example: blur 0.3 on close gives 0.3 to 0;
        // blur 0 on open gives 0 to 1.
        val startValue = if (depthController.currentBlur > 0 && depthController.currentBlur < 1 && (openFolder == null || openFolder.getState() != 1) && !fromStateAllApp) {
            depthController.currentBlur
        } else {
            if (isOpenAnim) 0f else 1f
        }
        val endValue = if (isOpenAnim) 1.0f else 0.0f
        val info = AnimInfo(startValue, endValue).setResetWhenEnd(true)
            .setSpring(true)
            .setSceneFlag(1)
            .setStrategy(strategy)
        depthController.getDepthAnimImpl().createIconBlurSpringAnim(info)?.apply {
            spring.setStiffness(stiffness).setDampingRatio(damping)
            animatorSet.play(this)
        }
    }

    /**
     * Wallpaper blur spring. It never runs while a folder is open, and it skips the animation when
     * start and end values match.
     */
    private fun startWallpaperBlurAnim(isOpenAnim: Boolean, animatorSet: MultiAnimatorSet, stiffness: Float, damping: Float, strategy: AnimationImpl.Strategy) {
        val depthController = mLauncher.getDepthController()
        val openFolder = AbstractFloatingView.getOpenFolder(mLauncher)
        DebugLogUtils.logFlag("startWallpaperBlurAnim, hasOpenedFolder: ", TAG, openFolder != null)
        if (openFolder != null) {
            return
        }
        // With the blur switch off, only a close with nonzero current blur still runs, so leftover
        // blur is brought back to 0.
        if (!OplusBlurProperties.getSysAnimBlurSwitchEnable() && (isOpenAnim || depthController.getCurrentBlur() == 0.0f)) {
            LogUtils.i(TAG, "startWallpaperBlurAnim, getSysAnimBlurSwitchEnable: false.")
            return
        }
        // Opening goes from the current blur to 1; closing always goes from 1 to 0. Example: an
        // open with blur already 1 gives 1 to 1, which the next check skips.
        val fromValue = if (isOpenAnim) depthController.getCurrentBlur() else 1.0f
        val toValue = if (isOpenAnim || openFolder != null) 1.0f else 0.0f
        if (fromValue == toValue) {
            LogUtils.i(TAG, "Ignore wallpaper blur animation.")
            return
        }
        val info = AnimInfo(fromValue, toValue).setResetWhenEnd(true)
            .setSpring(true)
            .setSceneFlag(1)
            .setStrategy(strategy)
        depthController.getDepthAnimImpl().createWallpaperBlurSpringAnim(info)?.apply {
            spring.setStiffness(stiffness).setDampingRatio(damping)
            animatorSet.play(this)
        }
    }

    /**
     * Wallpaper zoom. It uses the DepthController wallpaper animation when
     * mCommandWallpaperAnimEnable is set, otherwise a timed zoom-out value animator added to
     * animatorSet.
     */
    private fun startZoomOutAnim(isOpenAnim: Boolean, animatorSet: MultiAnimatorSet, ignoreWallpaperAnim: Boolean
    ) {
        val depthController = mLauncher.getDepthController()
        if (mCommandWallpaperAnimEnable) {
            // When asked to ignore the wallpaper animation and the scale is already exactly 1
            // (compareTo 0), nothing is started.
            if (ignoreWallpaperAnim && depthController.getCurrentWallpaperScale().compareTo(1.0f) == 0) {
                // no need to set 1.0 again
                LogUtils.d(TAG, "no need to do wallpapaer anim as already 1.0f")
                return
            }
            // The tag passed is "app_launch" for opening and "app_exit" for closing.
            depthController.startWallpaperAnimation(isOpenAnim, if (isOpenAnim) "app_launch" else "app_exit")
        } else {
            val openFolder = AbstractFloatingView.getOpenFolder(mLauncher)
            // Opening goes from the current depth to 1; closing goes from 1 to 0, or to 1 if a
            // folder is open.
            val startValue = if (isOpenAnim) depthController.getCurrentDepth() else 1f
            val endValue = if (isOpenAnim || openFolder != null) 1f else 0f
            val info = AnimInfo(startValue, endValue)
                .setSceneFlag(1)
                .setResetWhenEnd(true)
            depthController.getDepthAnimImpl().createZoomOutAnim(info)?.apply {
                // Unlike the blur springs, this path uses a fixed duration and interpolator from
                // OplusLauncherAppTransitionValueAnimator.
                setDuration(OplusLauncherAppTransitionValueAnimator.getAppLaunchDepthAnimDuration())
                setInterpolator(OplusLauncherAppTransitionValueAnimator.getAppLaunchAnimDepthInterpolator(isOpenAnim))
                animatorSet.play(this)
            }
        }
    }

    /**
     * Returns true when it has handled the content animation, so startLauncherContentAnim skips
     * startLauncherViewAnim and the blur and zoom steps. Three cases are handled: all apps, toggle
     * bar or page preview, and light or low animation modes.
     */
    private fun startSpecialSceneAnim(
        isAllApps: Boolean,
        isOpenAnim: Boolean,
        animatorSet: MultiAnimatorSet,
        isFromLauncherBackRunner: Boolean = false,
        strategy: AnimationImpl.Strategy,
        isResidentRemoteScene: Boolean
    ): Boolean {
        val dragLayer = mLauncher.getDragLayer()
        if (isAllApps) {
            startAllAppContentAnim(isOpenAnim, animatorSet, isFromLauncherBackRunner, strategy)
            LogUtils.i(TAG, "startWallpaperAnimation isAllApps")
            return true
        } else {
            // Any gesture-to-recents animation is cancelled unless the launcher is in OVERVIEW.
            if (!mLauncher.isInState(LauncherState.OVERVIEW)) {
                mRecentsView?.cancelGestureToRecentAnimation()
            }
            if (mLauncher.isInState(LauncherState.TOGGLE_BAR) || mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {

                // The toggle bar content animation is skipped only for a resident remote scene
                // with panoramic V3. The plain cast requires the launcher to be the
                // com.android.launcher.Launcher subclass.
                if (!PanoramaUtil.supportPanoramicV3() || !isResidentRemoteScene) {
                    animatorSet.play(
                        ToggleBarAppTransitionManager.createLauncherContentAnim(
                            false,
                            mLauncher as com.android.launcher.Launcher
                        )
                    )
                }

                // On close, the wallpaper scale is animated back with the "app_exit" tag unless it
                // is already at its target.
                if (!isOpenAnim && !mLauncher.getDepthController().isWallpaperScaleAlreadyInTarget(
                        "app_exit", false)) {
                    LogUtils.i(TAG, "startWallpaperAnimation to 1.0 type is app_exit")
                    mLauncher.getDepthController().startWallpaperAnimation(false, "app_exit")
                }
                return true
            } else if (LauncherAnimConfig.isAppTransitionByLightAnim() ||
                (LauncherAnimConfig.isAdaptiveLowAnimation()) ||
                (AppFeatureUtils.isSupportGameBounce() && OplusGameBounceUtils.getInstance()
                    .isGameOpenPackage(dragLayer.tag))) {
                animatorSet.play(
                    AppLaunchAnimUtil.getLightDragLayerAnim(
                        dragLayer,
                        isOpenAnim,
                        0.9f,
                        mLauncher
                    )
                )
                LauncherAnimConfig.apply {
                    DualBoolLogHelper.log(
                        "startSpecialSceneAnim isAppTransitionByLightAnim = ", isAppTransitionByLightAnim(),
                        ", isAdaptiveLowAnimation = ", isAdaptiveLowAnimation(),
                        TAG
                    )
                }
                return true
            }
            return false
        }
    }

    /**
     * All-apps variant: it plays the all-apps view animation, an icon blur, and on close brings
     * the drag layer back to full alpha and scale. It returns early when system animations are
     * off, for opens in light or low modes, and for app edit under shell transitions.
     */
    private fun startAllAppContentAnim(
        isOpenAnim: Boolean,
        animatorSet: MultiAnimatorSet,
        isFromLauncherBackRunner: Boolean = false,
        strategy: AnimationImpl.Strategy
    ) {
        if (AppLaunchAnimSpeedHandler.isSystemDisableAnimation()) {
            return
        }
        if ((LauncherAnimConfig.isAppTransitionByLightAnim() || LauncherAnimConfig.isAdaptiveLowAnimation()) && isOpenAnim) {
            return
        }
        if (AppCustomizerManager.getInstance().isShowAppEdit && TaskAnimationManager.ENABLE_SHELL_TRANSITIONS) {
            return
        }

        // From the back runner, it first tries the transition manager's all-apps back animation
        // and falls back to playAllAppsViewAnim when that returns false or the launcher is not the
        // subclass.
        if (!LauncherAnimConfig.isAppTransitionByLightAnim() && !LauncherAnimConfig.isAdaptiveLowAnimation()) {
            if (isFromLauncherBackRunner) {
                val launcher = mLauncher as? com.android.launcher.Launcher
                if (launcher != null) {
                    if (
                        !launcher.getAppTransitionManager().playBackContentAnimationInAllApps()
                    ) {
                        LogUtils.d(
                            TAG,
                            "isFromLauncherBackRunner and playBackContentAnimationInAllApps failed"
                        )
                        playAllAppsViewAnim(isOpenAnim)
                    }
                } else {
                    playAllAppsViewAnim(isOpenAnim)
                }
            } else {
                playAllAppsViewAnim(isOpenAnim)
            }
        }
        // Duration of the current all-apps animator, or 0 with none; the drag-layer alpha below
        // uses it so both finish together.
        val allAppsAnimDuration = allAppsViewAnim?.getTotalDuration() ?: 0L
        val scaleInterpolator = if (isOpenAnim) {
            OplusLauncherAppTransitionValueAnimator.CONTENT_OPEN_SCALE
        } else {
            OplusLauncherAppTransitionValueAnimator.CONTENT_CLOSE_SCALE
        }
        // The icon blur here always uses CONTINUE, whatever strategy was passed.
        if (!ignoreDepthAnim(mLauncher) && !LauncherAnimConfig.isAppTransitionByLightAnim() && !LauncherAnimConfig.isAdaptiveLowAnimation()) {
            val animParams = getLauncherViewAnimParam(animatorSet.getAnimType())
            startIconBlurAnim(isOpenAnim, animatorSet, animParams[0], animParams[1], AnimationImpl.Strategy.CONTINUE)
        }

        if (!isOpenAnim) {
            val dragLayer = mLauncher.getDragLayer()
            // On close, alpha goes from its current value to 1 over the all-apps duration with the
            // content close interpolator.
            val info = AnimInfo(dragLayer.getAlpha(), 1.0f)
                .setSceneFlag(1)
                .setResetWhenEnd(true)
            dragLayer.getAnimationImpl().createAlphaAnim(info)?.apply {
                setDuration(allAppsAnimDuration)
                setInterpolator(scaleInterpolator)
                animatorSet.play(this)
            }

            val scale = dragLayer.getScaleX()
            // The scale spring is added only if the drag layer is not already at scale 1.
            if (scale != 1.0f) {

                val info = AnimInfo(scale, 1.0f)
                    .setResetWhenEnd(true)
                    .setSceneFlag(1)
                    .setStrategy(strategy)
                val animParams = getLauncherViewAnimParam(animatorSet.getAnimType())
                val stiffness = animParams[0]
                val damping = animParams[1]
                val scaleAnim = dragLayer.getAnimationImpl().createScaleSpringAnim(info)
                setLayerType(dragLayer, View.LAYER_TYPE_HARDWARE)
                scaleAnim?.apply {
                    spring.setStiffness(stiffness)
                        .setDampingRatio(damping)
                    animatorSet.play(this)
                    addEndListener { _, _, _, _ ->
                        setLayerType(dragLayer, View.LAYER_TYPE_NONE)
                    }
                }
            }
        }
    }

    /**
     * Recovery for a resident remote transition. The workspace alpha spring targets 1 with
     * IGNORE_IF_SAME, and the wallpaper blur springs down to 0 with ANYWAY_NEW.
     */
    fun residentRemoteRecoverContentAnim(animatorSet: MultiAnimatorSet, bundle: android.os.Bundle) {
        val animParams = getLauncherViewAnimParam(animatorSet.getAnimType())
        val strategy = AnimationImpl.Strategy.ANYWAY_NEW
        // 透明、缩放 不透传bundle 只透传动画参数
        mLauncher.getDragLayer().getAnimationImpl().setAlphaWithoutAnim(1.0f)
        val workspace = mLauncher.getWorkspace()
        var info = AnimInfo(1.0f, 1.0f)
            .setResetWhenEnd(true)
            .setSceneFlag(1)
            .setStrategy(AnimationImpl.Strategy.IGNORE_IF_SAME)
        val alphaAnim = workspace.getAnimationImpl().createAlphaSpringAnim(info)
        alphaAnim?.apply {
            spring.setStiffness(animParams[0]).setDampingRatio(animParams[1])
            animatorSet.play(this)
        }

        // 背景模糊
        val depthController = mLauncher.getDepthController()
        // A blur outside 0..1 is taken as 1. Example: -1 becomes 1, so the blur springs from 1 to
        // 0; 0.4 springs from 0.4.
        val blur = if (depthController.getCurrentBlur() < 0 || depthController.getCurrentBlur() > 1) {
            1f
        } else {
            depthController.getCurrentBlur()
        }
        info = AnimInfo(blur, 0f)
            .setResetWhenEnd(true)
            .setSpring(true)
            .setSceneFlag(1)
            .setStrategy(strategy)
        val backgroundBlurAnim = mLauncher.getDepthController().getDepthAnimImpl().createWallpaperBlurSpringAnim(info)
        backgroundBlurAnim?.apply {
            spring.setStiffness(animParams[0]).setDampingRatio(animParams[1])
            animatorSet.play(this)
        }

    }

    /**
     * At gesture start it hides the drag layer and raises wallpaper blur, either at once or by
     * short linear animations started directly. It does nothing in NORMAL or ALL_APPS.
     */
    fun startHideDragLayerOnGestureStart(animate: Boolean, isBlurEnable: Boolean = true) {
        if (mLauncher.isInState(LauncherState.NORMAL) || mLauncher.isInState(LauncherState.ALL_APPS)) {
            LogUtils.i(TAG, "hideDragLayerWhenGestureStart: launcher already in NORMAL or ALL_APPS state! return")
            return
        }
        // Without animation, the wallpaper blur jumps to 1 and the drag layer alpha to 0.
        if (!animate) {
            mLauncher.getDepthController().getDepthAnimImpl().setWallpaperBlurWithoutAnim(1f)
            mLauncher.getDragLayer().getAnimationImpl().setAlphaWithoutAnim(0f)
            return
        }

        mLauncher.getDragLayer().getAnimationImpl().clearResetRunnable()
        // -1 marks an invalid current blur; the last valid blur is used as the start instead.
        val blurRadius = if (mLauncher.getDepthController().getCurrentBlur() == -1.0f) {
            LogUtils.d(TAG, "use last blur when Gesture Start.")
            mLauncher.getDepthController().getLastBlurBeforeInvalid()
        } else {
            mLauncher.getDepthController().getCurrentBlur()
        }

        var duration = DRAG_LAYER_FADE_ANIM_DURATION
        if (isBlurEnable) {
            val info = AnimInfo(blurRadius, 1.0f)
            mLauncher.getDepthController().getDepthAnimImpl().createWallpaperBlurAnim(info)?.apply {
                // Duration shrinks as blur approaches 1: current 0.5 gives 100 ms, and current -1
                // clamps to 0 and gives the full 200 ms. It reads getCurrentBlur, not blurRadius.
                setDuration(((1 - Utilities.boundToRange(mLauncher.getDepthController().getCurrentBlur(), 0f, 1f)) * DRAG_LAYER_FADE_ANIM_DURATION).toLong())
                setInterpolator(Interpolators.LINEAR)
                start()
            }
        }

        val animDragLayer = isDragLayerContentAnim()
        val fromAllApps = mLauncher.getStateManager()?.getRestState() == LauncherState.ALL_APPS
        if (LogUtils.isLoggableDebug()) {
            CallerLogger.logWithCallers(
                Debug.getCallers(10), TAG,
                LogMessageBuilder.build(
                    "startHideDragLayerOnGestureStart, animDragLayer=", animDragLayer, ", fromAllApps=", fromAllApps,
                    ", caller:"
                )
            )
        } else {
            DualBoolLogHelper.log(
                "startHideDragLayerOnGestureStart, animDragLayer=", animDragLayer, ", fromAllApps=", fromAllApps, TAG
            )
        }

        // Fades the drag layer from its current alpha to 0 and skips the fade if it is already
        // there.
        AnimInfo(mLauncher.getDragLayer().getAlpha(), 0.0f)
            .setStrategy(AnimationImpl.Strategy.IGNORE_IF_SAME).apply {
                mLauncher.getDragLayer().getAnimationImpl().createAlphaAnim(this)?.apply {
                    if (LauncherAnimConfig.isSupportSwipeUpAssistantAlphaAnima()) {
                        setInterpolator(Interpolators.LINEAR)
                    } else {
                        setInterpolator(Interpolators.ASSISTANT_SCREEN_ALPHA_B)
                        // duration is changed before setDuration below, so this branch scales from
                        // 100 ms instead of 200 ms.
                        duration = DRAG_LAYER_FADE_ANIM_DURATION_B
                    }
                    // Duration is proportional to the alpha still left. Example: alpha 0.6 gives
                    // 120 ms with the default or 60 ms with the short duration.
                    setDuration((Utilities.boundToRange(mLauncher.getDragLayer().getAlpha(), 0f, 1f) * duration).toLong())
                    start()
                }
            }
    }

    /**
     * Capsule variant: it returns when system animations are off, then reports a close to the
     * taskbar. A gesture to drag adds capsule and icon blur; a swipe home or remote close plays
     * capsule content, optional client blur and all-apps animations.
     */
    fun startLauncherContentAnimForCapsule(
        velocity: Float,
        animatorSet: MultiAnimatorSet,
        appTarget: RemoteAnimationTargetCompat?,
        swipeToHome: Boolean = false
    ) {
        if (AppLaunchAnimSpeedHandler.isSystemDisableAnimation()) {
            return
        }
        onLauncherResumedOrPaused(false)

        val supportBlur =
            (mLauncher as? com.android.launcher.Launcher)?.getWorkspaceScrim()?.isSupportIconBlur == true
        val gestureToDrag = animatorSet.getAnimType() == AnimType.GESTURE_TO_DRAG
        val hasClient = IntegrationRemoteAnimManager.INSTANCE.get().existingAnimClient()

        val animType = animatorSet.getAnimType()
        val isEnable = OplusBlurProperties.getSysAnimBlurSwitchEnable()
        val state = mLauncher.getStateManager().state
        val toAll = mLauncher.isBackToAllApps()
        var caller = Debug.getCallers(5)
        LogUtils.i(TAG, "startLauncherContentAnimForCapsule supportBlur:$supportBlur" +
                " type:$animType" + " getSysAnimBlurSwitchEnable:$isEnable" + " state:$state"
                    + " isBackToAllApps:$toAll client:$hasClient swipeToHome:$swipeToHome $caller"
        )
        // On gesture to drag, the capsule blur spring is started directly and an opening icon blur
        // is added to animatorSet.
        if (gestureToDrag) {
            CapsuleManager.getCapsuleBlurSpringAnim(appTarget, animatorSet)?.start()
            val animParams = getLauncherViewAnimParam(animatorSet.getAnimType())
            startIconBlurAnim(true, animatorSet, animParams[0], animParams[1], AnimationImpl.Strategy.CONTINUE)
        }

        // Same condition as in startClientSceneContentAnim: swipe home, or remote close to home
        // outside the toggle bar.
        if (swipeToHome || !mLauncher.isInState(LauncherState.TOGGLE_BAR) && animatorSet.getAnimType() == AnimType.REMOTE_CLOSE_TO_HOME) {
            if (hasClient) {
                ToClientContentAnim(mLauncher).start(null)
                // With a client, the client blur runs from 1 to 0 with SWIPE_TO_HOME params and
                // starts at once, unless large blur features are present.
                if (supportBlur && OplusBlurProperties.getSysAnimBlurSwitchEnable() && !ScreenUtils.hasLargeBlurFeatures()) {
                    clientBlurCtrl.getAsyncSpringAnim(1.0f,
                        0.0f,
                        appTarget,
                        true
                    )?.apply {
                        val type = AnimType.SWIPE_TO_HOME
                        val blurAnimParam = AnimParamProvider.getBackgroundBlurAnimParam(type)
                        val stiffness = AbsAnimation.getScaledStiffness(blurAnimParam.blur[0])
                        val damping = blurAnimParam.blur[1]
                        getSpring().setStiffness(stiffness).setDampingRatio(damping)
                        start()
                    }
                }
            }
            CapsuleContentAnim(mLauncher).start(animatorSet.getAnimType())
            // When returning to all apps, the closing all-apps view animation is also started.
            if (mLauncher.isBackToAllApps()) {
                playAllAppsViewAnim(false)
            }
        }
    }
    /**
     * Main entry. It returns early for flexible-window or adaptive-low opens, pauses the blur
     * service until animatorSet ends or is cancelled, picks a strategy, then runs the
     * special-scene path or the normal view, blur and zoom path.
     */
    fun startLauncherContentAnim(animatorSet: MultiAnimatorSet, isOpenAnim: Boolean, bundle: Bundle) {
        val isAllApps = bundle.getBoolean(IS_ALL_APPS_ANIM, false)
        val isFromLauncherBackRunner = bundle.getBoolean(IS_FROM_LAUNCHER_BACK_RUNNER, false)
        val isStrategyContinueAnyway = bundle.getBoolean(IS_STRATEGY_CONTINUE_ANYWAY, false)
        val isFlexibleWindowScene = bundle.getBoolean(IS_FLEXIBLE_WINDOW_SCENE, false)
        val isResidentRemote =
            (mLauncher as? com.android.launcher.Launcher)?.getAppTransitionManager()?.mScene == RemoteScene.RESIDENT_REMOTE_TRANSITION
        LogUtils.d(
            TAG,
            "startLauncherContentAnim, type=${animatorSet.getAnimType()}, isResidentRemote=${isResidentRemote}, bundle=$bundle"
        )
        // A flexible window open returns before the taskbar is told anything; an adaptive low open
        // returns just after.
        if (isOpenAnim && isFlexibleWindowScene) {
            return
        }
        onLauncherResumedOrPaused(isOpenAnim)
        if (LauncherAnimConfig.isAdaptiveLowAnimation() && isOpenAnim) {
            // adaptive low anim : ignore
            return
        }
        mLastAnimId = animatorSet.getAnimationId()
        val supportIconBlur =
            (mLauncher as? com.android.launcher.Launcher)?.getWorkspaceScrim()?.isSupportIconBlur ?: false
        val openFolder = AbstractFloatingView.getOpenFolder(mLauncher)
        // True only for a back-runner close with no open folder, the blur switch on and the
        // current wallpaper blur exactly 0.
        val isFromBlurBackRunner = isFromLauncherBackRunner && !isOpenAnim && (if (openFolder != null && supportIconBlur) {
            mLauncher.getDepthController().getCurrentIconBlur()
        } else {
            mLauncher.getDepthController().getCurrentBlur()
        }) == 0.0f && OplusBlurProperties.getSysAnimBlurSwitchEnable() && (openFolder == null)
        BooleanInfoLogAndAppender.logInfo(TAG, AnimDebugLogger.build("startLauncherContentAnim, #", ", ", ", ", mLastAnimId, isAllApps), isFromBlurBackRunner)
        // The first match wins. Example: a back-runner close with blur 0 gets ANYWAY_NEW, with
        // blur 0.5 CONTINUE_ANYWAY, and a plain open CONTINUE.
        val strategy = if (isStrategyContinueAnyway || isFlexibleWindowScene) {
            AnimationImpl.Strategy.CONTINUE_ANYWAY
        } else if (isFromBlurBackRunner) {
            AnimationImpl.Strategy.ANYWAY_NEW
        } else if (isFromLauncherBackRunner) {
            AnimationImpl.Strategy.CONTINUE_ANYWAY
        } else {
            AnimationImpl.Strategy.CONTINUE
        }
        // The listener resumes the blur service on either end or cancel, so the pause set here
        // never outlives animatorSet.
        OplusBlurProperties.pauseBlurService(mLauncher, isOpenAnim)
        animatorSet.addListener(object : NullableAnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                OplusBlurProperties.pauseBlurService(mLauncher, false)
            }

            override fun onAnimationEnd(animation: Animator) {
                OplusBlurProperties.pauseBlurService(mLauncher, false)
            }
        })

        if (startSpecialSceneAnim(isAllApps, isOpenAnim, animatorSet, isFromLauncherBackRunner, strategy, isResidentRemote)) {
            LogUtils.i(TAG, "startSpecialSceneAnim")
            // After a special-scene close, any remaining icon blur is animated away as well.
            if (!isOpenAnim) {
                val animParams = getLauncherViewAnimParam(animatorSet.getAnimType())
                val currentIconBlur = mLauncher.getDepthController().getCurrentIconBlur()
                if (currentIconBlur != 0f) {
                    startIconBlurAnim(false, animatorSet, animParams[0], animParams[1], strategy)
                }
            }
        } else {
            if (AppLaunchAnimSpeedHandler.isSystemDisableAnimation()) {
                return
            }
            // A remote close to home while the workspace is still loading on B-level devices adds
            // no animation.
            if (mLauncher.isWorkspaceLoading() && LauncherAnimConfig.isLevelBOrBPlus() && animatorSet.getAnimType() == AnimType.REMOTE_CLOSE_TO_HOME) {
                LogUtils.d(TAG, "startLauncherContentAnim launcher is Loading return")
                return
            }
            val animParams = getLauncherViewAnimParam(animatorSet.getAnimType())
            // The view animation comes first; the depth steps after it are skipped under
            // ignoreDepthAnim, and adaptive animation stops after the wallpaper blur.
            startLauncherViewAnim(animatorSet, isOpenAnim, isFlexibleWindowScene, animParams[0], animParams[1], strategy)
            if (ignoreDepthAnim(mLauncher)) {
                LogUtils.i(TAG, "ignoreDepthAnim")
                return
            }
            startWallpaperBlurAnim(isOpenAnim, animatorSet, animParams[0], animParams[1], strategy)
            if (LauncherAnimConfig.isAdaptiveAnimation()) {
                return
            }
            // The wallpaper zoom may be skipped when already at 1 for back-runner, flexible-window
            // or continue-anyway cases.
            startZoomOutAnim(isOpenAnim, animatorSet, isFromLauncherBackRunner || (isFlexibleWindowScene || isStrategyContinueAnyway))
            startIconBlurAnim(isOpenAnim, animatorSet, animParams[0], animParams[1], strategy)
        }
    }
}
