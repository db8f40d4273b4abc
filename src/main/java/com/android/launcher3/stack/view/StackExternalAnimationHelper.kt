/*
 * Builds and runs the home-screen animation that plays while a blurred MultipleSizeGroup view is
 * shown or hidden: when the view appears, the wallpaper depth, blur and mirror scale change and
 * the workspace, page indicator, hotseat and toggle-bar layers fade and shrink, and they come back
 * when it goes away. showGaussianBlurView and hideGaussianBlurView cancel any running animation,
 * then ask getAnimByLevel for one of two sets: the full fade-and-scale set, or, at the A-plus
 * animation level, a scale set plus a background blur on the view itself. The result is kept in
 * mAnim until it ends or is cancelled. Most part animators store their last animated fraction in a
 * shared field, and the next animator for that part scales its duration, and for fades its start
 * value, by it, so a reversal resumes where the previous run stopped. The set listeners switch
 * view visibility, pause or resume the system blur service, end the app transition and release the
 * workspace hardware layer.
 */
package com.android.launcher3.stack.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.RenderEffect
import android.graphics.Shader
import android.util.FloatProperty
import android.view.View

import com.android.common.config.AnimationConstant
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.PlatformLevelUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher.togglebar.ToggleBarUtils
import com.android.launcher.togglebar.views.ToggleStateToolbar
import com.android.launcher3.BaseActivity
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusHotseat
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.Workspace
import com.android.launcher3.anim.PropertySetter
import com.android.launcher3.graphics.Scrim
import com.android.launcher3.search.IndicatorEntry
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.uioverrides.states.OplusDepthController
import com.android.launcher3.uioverrides.states.blurdrawable.MaterialBlurAnimHelper
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.launcher3.uparrow.UpArrowHelper
import com.android.quickstep.util.animation.AnimInfo
import com.android.quickstep.util.animation.AnimationImpl
import com.android.quickstep.util.animation.SpringAnimConstants
import com.garberex.appcompat.animation.COUISpringInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.launcher.util.LauncherStateSharer
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.view.OplusViewBackgroundRenderEffect

import kotlin.jvm.JvmStatic

/**
 * 桌面与其他view动画
 */
object StackExternalAnimationHelper {
    private const val TAG = "StackExternalAnimationHelper"
    /**
     * Target radii for the view's background blur: 0 when launcher content returns, which clears
     * the effect, and 80 when content is hidden behind the blurred view.
     */
    private const val BLUR_EFFECT_SHOW_RADIUS = 0f
    private const val BLUR_EFFECT_HIDE_RADIUS = 80f
    /**
     * Open and close each get their own spring interpolator instance; the AnimatorSet hands it to
     * every child, so one curve drives all parts of a run.
     */
    private val STACK_OPEN_SCALE_INTERPOLATOR: TimeInterpolator = COUISpringInterpolator(0.8, 0.0)
    private val STACK_CLOSE_SCALE_INTERPOLATOR: TimeInterpolator = COUISpringInterpolator(0.8, 0.0)

    /**
     * Millisecond durations: scale, depth, blur and blur-effect parts use the SCALE values and
     * fades use the ALPHA values, as wired into the two parameter sets below.
     */
    const val STACK_OPEN_SCALE_DURATION = 900L
    const val STACK_CLOSE_SCALE_DURATION = 800L
    const val STACK_OPEN_CLOSE_DURATION_EXTRA = 200
    private const val STACK_OPEN_ALPHA_DURATION = 400L
    private const val STACK_CLOSE_ALPHA_DURATION = 350L

    /**
     * Timing for opening: every scale, depth and blur part runs 900 ms and every fade 400 ms; a
     * part whose previous run was cut short gets only its recorded fraction of this, e.g. 0.5 ×
     * 900 = 450 ms.
     */
    val STACK_OPEN_ANIM_PARAM = LauncherContentAnimParam(
        interpolator = STACK_OPEN_SCALE_INTERPOLATOR, wallpaperScaleDuration = STACK_OPEN_SCALE_DURATION,
        wallpaperBlurDuration = STACK_OPEN_SCALE_DURATION, workspaceAlphaDuration = STACK_OPEN_ALPHA_DURATION,
        workspaceScaleDuration = STACK_OPEN_SCALE_DURATION, indicatorAlphaDuration = STACK_OPEN_ALPHA_DURATION,
        indicatorScaleDuration = STACK_OPEN_SCALE_DURATION, hotSeatAlphaDuration = STACK_OPEN_ALPHA_DURATION,
        hotSeatScaleDuration = STACK_OPEN_SCALE_DURATION, dragLayerRestAlphaDuration = STACK_OPEN_ALPHA_DURATION,
        blurEffectDuration = STACK_OPEN_SCALE_DURATION
    )

    /**
     * Timing for closing: 800 ms for scale, depth and blur parts and 350 ms for fades, shortened
     * by the same per-part fraction rule as the open set.
     */
    val STACK_CLOSE_ANIM_PARAM = LauncherContentAnimParam(
        interpolator = STACK_CLOSE_SCALE_INTERPOLATOR,
        wallpaperScaleDuration = STACK_CLOSE_SCALE_DURATION,
        wallpaperBlurDuration = STACK_CLOSE_SCALE_DURATION,
        workspaceAlphaDuration = STACK_CLOSE_ALPHA_DURATION,
        workspaceScaleDuration = STACK_CLOSE_SCALE_DURATION,
        indicatorAlphaDuration = STACK_CLOSE_ALPHA_DURATION,
        indicatorScaleDuration = STACK_CLOSE_SCALE_DURATION,
        hotSeatAlphaDuration = STACK_CLOSE_ALPHA_DURATION,
        hotSeatScaleDuration = STACK_CLOSE_SCALE_DURATION,
        dragLayerRestAlphaDuration = STACK_CLOSE_ALPHA_DURATION,
        blurEffectDuration = STACK_CLOSE_SCALE_DURATION
    )

    /**
     * Evaluated afresh on every read from the platform animation level; nothing is cached.
     */
    @JvmStatic
    val isBAnim: Boolean
        get() = PlatformLevelUtils.isAnimationLevel(4)

    /**
     * Chooses the branch in getAnimByLevel: true builds the scale-plus-background-blur set, false
     * the full fade-and-scale set.
     */
    @JvmStatic
    val isAPlusAnim: Boolean
        get() = PlatformLevelUtils.isAnimationLevel(1)

    /**
     * The single content animation this object owns; replaced by each show or hide call and set
     * back to null by the end and cancel listeners and by resetGaussianAnimState.
     */
    var mAnim: Animator? = null
    /**
     * True from the moment a content animation puts the workspace on a hardware layer until an end
     * listener drops that layer; exposed read-only through workspaceSetLayerTypeHardware.
     */
    private var mWorkspaceSetLayerTypeHardware = false

    val workspaceSetLayerTypeHardware: Boolean
        get() = mWorkspaceSetLayerTypeHardware

    /**
     * Whether the system material blur switch was on when content was last hidden; the show branch
     * of pauseBlurService turns blur back on only when this is true.
     */
    private var mOldBlurSwitchOn = false

    /**
     * Last animated fraction of each part's animator, starting at 1. A new animator for the part
     * multiplies its duration by it and, for fades, starts from it: after a hide stopped at 0.4,
     * the next show fades from 1 − 0.4 = 0.6 to 1 over 0.4 × 400 = 160 ms. A finished run leaves
     * 1, which gives the next run its full range and full length.
     */
    private var sWallpaperScaleFraction = 1f
    private var sWallpaperBlurFraction = 1f
    private var sWorkspaceAlphaFraction = 1f
    private var sWorkspaceScaleFraction = 1f
    private var sIndicatorAlphaFraction = 1f
    private var sIndicatorScaleFraction = 1f
    private var sHotSeatAlphaFraction = 1f
    private var sHotSeatScaleFraction = 1f
    private var sDragLayerRestAlphaFraction = 1f
    private var sBlurEffectFraction = 1f

    /**
     * Builds the content animation but does not start it; hideAnimParam defaults to showAnimParam
     * so one parameter set can serve both directions, and show selects which set supplies
     * durations and the interpolator.
     */
    private fun getAnimByLevel(
        context: Context,
        view: MultipleSizeGroup,
        showAnimParam: LauncherContentAnimParam,
        hideAnimParam: LauncherContentAnimParam = showAnimParam,
        show: Boolean
    ): Animator {
        return if (isAPlusAnim) {
            getLauncherContentAnimAPlus(context, view, showAnimParam, hideAnimParam, show)
        } else {
            getLauncherContentAnim(context, showAnimParam, hideAnimParam, show)
        }
    }

    /**
     * Get blur effect animator.
     *
     * @param view          [MultipleSizeGroup] View that need blur effect.
     * @param showAnimParam [LauncherContentAnimParam] Animation parameters for showing
     *                      launcher content.
     * @param show          Whether to show view.
     * @return Animator for blur effect change.
     */
    private fun getBlurEffectAnim(
        view: MultipleSizeGroup,
        showAnimParam: LauncherContentAnimParam,
        hideAnimParam: LauncherContentAnimParam = showAnimParam,
        show: Boolean
    ): Animator {
        // 先清除blurEffect
        if (show) {
            // The effect is first cleared from the view the setter will not write to: show clears
            // view and then animates mBlurEffectView, hide clears mBlurEffectView and animates
            // view.
            OplusViewBackgroundRenderEffect.setBackgroundRenderEffect(null, view)
        } else {
            OplusViewBackgroundRenderEffect.setBackgroundRenderEffect(null, view.mBlurEffectView)
        }

        val endValue = if (show) BLUR_EFFECT_SHOW_RADIUS else BLUR_EFFECT_HIDE_RADIUS
        val duration = if (show) showAnimParam.blurEffectDuration.toFloat() else hideAnimParam.blurEffectDuration.toFloat()

        // The radius starts at the view's current mBlurEffectRadius, so a reversed run begins
        // where the last one stopped; the duration shrinks by the recorded fraction, e.g. 800 ×
        // 0.5 = 400 ms.
        val blurEffectDuration = (duration * sBlurEffectFraction).toLong()

        val animator = ObjectAnimator().apply {
            target = view
            setProperty(getBlurEffectProperty(show))
            setFloatValues(view.mBlurEffectRadius, endValue)
            setDuration(blurEffectDuration)
            // Each frame records its fraction so the next blur-effect animator can size its
            // duration from it.
            addUpdateListener { animation -> sBlurEffectFraction = animation.animatedFraction }
        }
        return animator
    }

    /**
     * Get blur effect property for view.
     *
     * @param show Whether to show view.
     * @return FloatProperty<MultipleSizeGroup> containing blur effect property.
     */
    private fun getBlurEffectProperty(show: Boolean): FloatProperty<MultipleSizeGroup> {
        // Keeps no state of its own beyond mBlurEffectRadius; the captured show flag picks which
        // view receives the effect.
        return object : FloatProperty<MultipleSizeGroup>("blur_effect") {
            override fun get(view: MultipleSizeGroup): Float {
                return view.mBlurEffectRadius
            }

            override fun setValue(view: MultipleSizeGroup, value: Float) {
                view.mBlurEffectRadius = value
                // The blur is recreated on every frame with equal x and y radius and mirrored
                // edges, and cleared when the radius is zero.
                OplusViewBackgroundRenderEffect.setBackgroundRenderEffect(
                    if (value > 0f) RenderEffect.createBlurEffect(value, value, Shader.TileMode.MIRROR) else null,
                    if (show) view.mBlurEffectView else view
                )
            }
        }
    }

    private fun getDragLayerRestAlphaAnim(
        launcher: Launcher,
        showAnimParam: LauncherContentAnimParam,
        hideAnimParam: LauncherContentAnimParam = showAnimParam,
        show: Boolean,
        needToggleToolbarAnim: Boolean
    ): Animator {
        // Fades the toggle bar root, optionally the toggle-state toolbar, and the page preview
        // layout with one shared AnimInfo, so all of them travel between the same two alphas.
        val toggleBarRootView = launcher.getToggleBarManager().toggleBarView
        val toggleStateToolbar: ToggleStateToolbar = launcher.getToggleBarManager().toggleToolbar
        val pagePreviewRoot = launcher.getPagePreviewManager().pagePreviewLayout
        val fromAlpha: Float
        val toAlpha: Float
        // Same rule as the other fades: showing starts at 1 − fraction, hiding starts at fraction,
        // so a completed previous run (fraction 1) gives 0 → 1 or 1 → 0.
        fromAlpha = if (show) 1f - sDragLayerRestAlphaFraction else sDragLayerRestAlphaFraction
        toAlpha = if (show) 1f else 0f

        val duration = if (show) showAnimParam.dragLayerRestAlphaDuration.toFloat() else hideAnimParam.dragLayerRestAlphaDuration.toFloat()
        val inOutRestAlphaDuration = (duration * sDragLayerRestAlphaFraction).toLong()
        val alphaInfo = AnimInfo(fromAlpha, toAlpha)

        val toggleBarRestAlphaAnim = AnimationImpl(toggleBarRootView).createAlphaAnim(alphaInfo)
        // Only the toggle bar animator writes the shared fraction; the other views follow the same
        // timing because they play in the same set.
        if (toggleBarRestAlphaAnim is ValueAnimator) {
            toggleBarRestAlphaAnim.addUpdateListener { animation ->
                sDragLayerRestAlphaFraction = animation.animatedFraction
            }
        }

        val toggleToolbarRestAlphaAnim = AnimationImpl(toggleStateToolbar).createAlphaAnim(alphaInfo)

        val pagePreviewRootAlphaAnim = AnimationImpl(pagePreviewRoot).createAlphaAnim(alphaInfo)

        val set = AnimatorSet()
        if (needToggleToolbarAnim) {
            set.playTogether(toggleBarRestAlphaAnim, toggleToolbarRestAlphaAnim, pagePreviewRootAlphaAnim)
        } else {
            set.playTogether(toggleBarRestAlphaAnim, pagePreviewRootAlphaAnim)
        }
        // The set duration overrides each child's duration, so every view here fades over the same
        // scaled time.
        set.setDuration(inOutRestAlphaDuration)
        return set
    }

    /**
     * Animates the workspace drag scrim's progress from its current value to 0 over the workspace
     * fade duration, without any fraction scaling. If the launcher, drag layer or scrim is
     * missing, the returned ObjectAnimator has no target or values set.
     */
    private fun getDragScrimAnim(animParam: LauncherContentAnimParam): Animator {
        val duration = animParam.workspaceAlphaDuration
        val animator = ObjectAnimator()
        CommonUtils.getLauncher()?.let { launcher ->
            launcher.getDragLayer()?.let { dragLayer ->
                dragLayer.getWorkspaceDragScrim()?.let { scrim ->
                    animator.apply {
                        target = scrim
                        setProperty(Scrim.SCRIM_PROGRESS)
                        setFloatValues(scrim.getScrimProgress(), 0f)
                        setDuration(duration)
                    }
                }
            }
        }
        return animator
    }

    private fun getWorkspaceAlphaAnim(
        launcher: com.android.launcher3.Launcher,
        showAnimParam: LauncherContentAnimParam,
        hideAnimParam: LauncherContentAnimParam = showAnimParam,
        show: Boolean
    ): Animator? {
        // The nullable cast throws for a workspace of another type, and the later !! throws when
        // there is none.
        val oplusWorkspace: OplusWorkspace? = launcher.getWorkspace() as OplusWorkspace?
        val fromAlpha: Float
        val toAlpha: Float
        fromAlpha = if (show) 1f - sWorkspaceAlphaFraction else sWorkspaceAlphaFraction
        toAlpha = if (show) 1f else 0f

        val duration = if (show) showAnimParam.workspaceAlphaDuration.toFloat() else hideAnimParam.workspaceAlphaDuration.toFloat()
        // Duration is scaled by the recorded fraction, e.g. a 350 ms fade whose previous run
        // stopped at 0.6 now lasts 210 ms.
        val wsAlphaDuration = (duration * sWorkspaceAlphaFraction).toLong()
        val alphaInfo = AnimInfo(fromAlpha, toAlpha)
        val animator: Animator? = oplusWorkspace!!.getAnimationImpl().createAlphaAnim(alphaInfo)
        animator?.setDuration(wsAlphaDuration)

        if (animator is ValueAnimator) {
            // Records progress so a following fade in either direction can start from the matching
            // alpha.
            animator.addUpdateListener { animation -> sWorkspaceAlphaFraction = animation.animatedFraction }
        }

        return animator
    }

    private fun getWorkspaceScaleAnim(
        launcher: com.android.launcher3.Launcher,
        showAnimParam: LauncherContentAnimParam,
        hideAnimParam: LauncherContentAnimParam = showAnimParam,
        show: Boolean
    ): Animator? {
        val oplusWorkspace: OplusWorkspace? = launcher.getWorkspace() as OplusWorkspace?
        val scale = AnimationConstant.workspaceScaleRangeForFolderAnim(launcher, show)
        scale[0] = (scale[0] - scale[1]) * sWorkspaceScaleFraction + scale[1]

        val duration = if (show) showAnimParam.workspaceScaleDuration.toFloat() else hideAnimParam.workspaceScaleDuration.toFloat()
        val wsScaleDuration = (duration * sWorkspaceScaleFraction).toLong()
        // Runs from the workspace's current scale X rather than from the start of the range, so an
        // interrupted scale continues from where it visibly is, and ends at scale[1].
        val alphaInfo = AnimInfo(oplusWorkspace!!.getScaleX(), scale[1])
        val animator: Animator? = oplusWorkspace.getAnimationImpl().createScaleAnim(alphaInfo)
        animator?.setDuration(wsScaleDuration)

        if (animator is ValueAnimator) {
            animator.addUpdateListener { animation -> sWorkspaceScaleFraction = animation.animatedFraction }
        }
        return animator
    }

    private fun getIndicatorAlphaAnim(
        launcher: com.android.launcher3.Launcher,
        showAnimParam: LauncherContentAnimParam,
        hideAnimParam: LauncherContentAnimParam = showAnimParam,
        show: Boolean
    ): Animator? {
        // The page indicator must be an OplusPageIndicator; otherwise the cast throws.
        val indicator: OplusPageIndicator = launcher.getWorkspace().getPageIndicator() as OplusPageIndicator

        // Start alpha follows the shared fraction rule: 1 − fraction when showing, fraction when
        // hiding.
        val fromAlpha = if (show) 1f - sIndicatorAlphaFraction else sIndicatorAlphaFraction
        val toAlpha = if (show) 1f else 0f

        val duration = if (show) showAnimParam.indicatorAlphaDuration.toFloat() else hideAnimParam.indicatorAlphaDuration.toFloat()
        val indicatorAlphaDuration = (duration * sIndicatorAlphaFraction).toLong()

        val alphaInfo = AnimInfo(fromAlpha, toAlpha)
        val animator: Animator? = indicator.getAnimationImpl().createAlphaAnim(alphaInfo)
        animator?.setDuration(indicatorAlphaDuration)

        if (animator is ValueAnimator) {
            animator.addUpdateListener { animation -> sIndicatorAlphaFraction = animation.animatedFraction }
        }

        return animator
    }

    private fun getIndicatorScaleAnim(
        launcher: com.android.launcher3.Launcher,
        showAnimParam: LauncherContentAnimParam,
        hideAnimParam: LauncherContentAnimParam = showAnimParam,
        show: Boolean
    ): Animator? {
        val indicator: OplusPageIndicator = launcher.getWorkspace().getPageIndicator() as OplusPageIndicator

        val scale = AnimationConstant.animIndicatorScaleRange(launcher, show)
        scale[0] = (scale[0] - scale[1]) * sIndicatorScaleFraction + scale[1]

        val duration = if (show) showAnimParam.indicatorScaleDuration.toFloat() else hideAnimParam.indicatorScaleDuration.toFloat()
        val indicatorScaleDuration = (duration * sIndicatorScaleFraction).toLong()

        // As with the workspace, the scale starts at the indicator's current scale X and ends at
        // the far end of the range.
        val alphaInfo = AnimInfo(indicator.getScaleX(), scale[1])
        val animator: Animator? = indicator.getAnimationImpl().createScaleAnim(alphaInfo)

        animator?.setDuration(indicatorScaleDuration)

        if (animator is ValueAnimator) {
            animator.addUpdateListener { animation -> sIndicatorScaleFraction = animation.animatedFraction }
        }

        return animator
    }

    private fun getHotSeatAlphaAnim(
        launcher: com.android.launcher3.Launcher,
        showAnimParam: LauncherContentAnimParam,
        hideAnimParam: LauncherContentAnimParam = showAnimParam,
        show: Boolean
    ): Animator? {
        val hotseat: OplusHotseat? = launcher.getHotseat() as OplusHotseat?
        var fromAlpha = if (show) 1f - sHotSeatAlphaFraction else sHotSeatAlphaFraction
        var toAlpha = if (show) 1f else 0f
        // 快捷开关栏状态下，hotseat从当前透明度渐隐
        if (ToggleBarUtils.isToggleBarState(launcher.getStateManager().getState())) {
            // In toggle-bar state the fraction rule is dropped: the hotseat fades from its present
            // alpha to 0, even when show is true.
            fromAlpha = hotseat!!.getAlpha()
            toAlpha = 0f
        }

        val duration = if (show) showAnimParam.hotSeatAlphaDuration.toFloat() else hideAnimParam.hotSeatAlphaDuration.toFloat()
        // The duration is still scaled by the recorded fraction in the toggle-bar case.
        val hotseatAlphaDuration = (duration * sHotSeatAlphaFraction).toLong()

        val alphaInfo = AnimInfo(fromAlpha, toAlpha)
        val animator: Animator? = hotseat!!.getAnimationImpl().createAlphaAnim(alphaInfo)
        animator?.setDuration(hotseatAlphaDuration)

        if (animator is ValueAnimator) {
            animator.addUpdateListener { animation -> sHotSeatAlphaFraction = animation.animatedFraction }
        }

        return animator
    }

    private fun getHotSeatScaleAnim(
        launcher: com.android.launcher3.Launcher,
        showAnimParam: LauncherContentAnimParam,
        hideAnimParam: LauncherContentAnimParam = showAnimParam,
        show: Boolean
    ): Animator? {
        val hotseat: OplusHotseat? = launcher.getHotseat() as OplusHotseat?
        val scale = AnimationConstant.hotseatScaleRangeForFolderAnim(launcher, show)
        scale[0] = (scale[0] - scale[1]) * sHotSeatScaleFraction + scale[1]

        val duration = if (show) showAnimParam.hotSeatScaleDuration.toFloat() else hideAnimParam.hotSeatScaleDuration.toFloat()
        val hotseatScaleDuration = (duration * sHotSeatScaleFraction).toLong()

        // Starts from the hotseat's current scale X; a missing hotseat throws at the !!.
        val alpid = AnimInfo(hotseat!!.getScaleX(), scale[1])
        val animator: Animator? = hotseat.getAnimationImpl().createScaleAnim(alpid)
        animator?.setDuration(hotseatScaleDuration)

        if (animator is ValueAnimator) {
            animator.addUpdateListener { animation -> sHotSeatScaleFraction = animation.animatedFraction }
        }

        return animator
    }

    private fun getWallpaperScaleAnim(
        launcher: com.android.launcher3.Launcher,
        showAnimParam: LauncherContentAnimParam,
        hideAnimParam: LauncherContentAnimParam = showAnimParam,
        show: Boolean
    ): Animator? {
        val depthController = launcher.getDepthController()
        var state = launcher.getStateManager().getState()
        // HINT_STATE is treated as NORMAL, so NORMAL's depth is the target in that state.
        if (state == LauncherState.HINT_STATE) {
            state = LauncherState.NORMAL
        }
        val stateDepth = (state as LauncherState).getDepth(launcher)
        val folderDepth = OplusDepthController.getFolderDepth()
        // Showing content returns to the current state's depth; hiding moves to the folder depth.
        val toDepth = if (show) stateDepth else folderDepth
        val duration = if (show) showAnimParam.wallpaperScaleDuration.toFloat() else hideAnimParam.wallpaperScaleDuration.toFloat()
        val wallpaperScaleDuration = (duration * sWallpaperScaleFraction).toLong()
        // Depth starts at the controller's current value, so an interrupted zoom continues
        // smoothly; a null controller throws here.
        val alphaInfo = AnimInfo(depthController!!.currentDepth, toDepth)
        val animator: Animator? = depthController.getDepthAnimImpl().createZoomOutAnim(alphaInfo)
        animator?.setDuration(wallpaperScaleDuration)
        if (animator is ValueAnimator) {
            animator.addUpdateListener { animation -> sWallpaperScaleFraction = animation.animatedFraction }
        }
        return animator
    }

    private fun getWallpaperBlurAnim(
        launcher: com.android.launcher3.Launcher,
        showAnimParam: LauncherContentAnimParam,
        hideAnimParam: LauncherContentAnimParam = showAnimParam,
        show: Boolean
    ): Animator? {
        val depthController = launcher.getDepthController()
        var state = launcher.getStateManager().getState()
        if (state == LauncherState.HINT_STATE) {
            state = LauncherState.NORMAL
        }
        val stateBlur = (state as LauncherState).getBlur(launcher)
        val folderBlur = OplusDepthController.getFolderBlur()
        // Showing returns to the state's blur and hiding goes to the folder blur, again with
        // HINT_STATE read as NORMAL.
        val toBlur = if (show) stateBlur else folderBlur

        val duration = if (show) showAnimParam.wallpaperBlurDuration.toFloat() else hideAnimParam.wallpaperBlurDuration.toFloat()
        val wallpaperBlurDuration = (duration * sWallpaperBlurFraction).toLong()

        val alphaInfo = AnimInfo(depthController!!.currentBlur, toBlur)

        val toScale: FloatArray?
        toScale = if (show) {
            // Mirror scale moves with the blur, from its current value to 1 when showing and to
            // 0.92 when hiding.
            floatArrayOf(depthController.mirrorScale, 1f)
        } else {
            floatArrayOf(depthController.mirrorScale, 0.92f)
        }
        val animator: Animator? = depthController.getDepthAnimImpl().createMirrorBlurAnim(alphaInfo, toScale!!)
        animator?.setDuration(wallpaperBlurDuration)

        if (animator is ValueAnimator) {
            animator.addUpdateListener { animation -> sWallpaperBlurFraction = animation.animatedFraction }
        }
        return animator
    }

    private fun getLauncherContentAnim(
        context: Context,
        showAnimParam: LauncherContentAnimParam,
        hideAnimParam: LauncherContentAnimParam = showAnimParam,
        show: Boolean
    ): AnimatorSet {
        // The context must belong to a Launcher activity, or the cast throws.
        val launcher: Launcher = BaseActivity.fromContext<Launcher>(context) as Launcher
        val dragLayer = launcher.getDragLayer()

        // 隐藏、展示动画时，设置为硬件加速
        val setLayerType = (!ScreenUtils.isFoldScreenExpanded() && !AppFeatureUtils.isTablet())
                || (!launcher.isInState(LauncherState.TOGGLE_BAR) && !launcher.isInState(
                    LauncherState.PAGE_PREVIEW))

        // The hardware layer is skipped only when the device is an expanded foldable or a tablet
        // and the launcher is in TOGGLE_BAR or PAGE_PREVIEW state; e.g. a phone always gets it,
        // while a tablet in PAGE_PREVIEW does not.
        if (setLayerType) {
            launcher.getWorkspace().setLayerType(View.LAYER_TYPE_HARDWARE, null)
            mWorkspaceSetLayerTypeHardware = true
        }

        val mDp = launcher.getDeviceProfile()
        val depthController: OplusDepthController = launcher.getDepthController() as OplusDepthController
        // Read before anything runs; it decides below whether the hotseat scale joins the set.
        val stateBefore = launcher.isInState(LauncherState.SPRING_LOADED)

        val workspace: OplusWorkspace = launcher.getWorkspace() as OplusWorkspace
        val indicator: OplusPageIndicator = workspace.getPageIndicator() as OplusPageIndicator
        val hotseat: OplusHotseat? = launcher.getHotseat() as OplusHotseat?

        val animatorSet = AnimatorSet()
        val state = launcher.getStateManager().getState() as LauncherState

        // On hide this may switch off system material blur and remember that it did; on show it
        // restores only what an earlier hide switched off.
        pauseBlurService(show, launcher, state)

        // With the new wallpaper animation enabled, the depth controller starts the wallpaper zoom
        // itself, outside this set; otherwise the zoom animator joins the set.
        if (LauncherAnimConfig.isNewWallPaperAnimationEnable) {
            depthController.startWallpaperAnimation(show, "folder_open_close")
        } else {
            animatorSet.play(getWallpaperScaleAnim(launcher, showAnimParam, hideAnimParam, show))
        }
        // Wallpaper blur and mirror scale belong to the set in both cases.
        animatorSet.play(getWallpaperBlurAnim(launcher, showAnimParam, hideAnimParam, show))

        val workspaceAlphaAnim = getWorkspaceAlphaAnim(launcher, showAnimParam, hideAnimParam, show)
        if (workspaceAlphaAnim != null) {
            // On hide, the workspace, its cells, the hotseat and the indicator are hidden as soon
            // as the workspace fade ends, which can be well before the scale parts finish (for
            // example a 400 ms fade inside a 900 ms scale).
            workspaceAlphaAnim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    if (!show) {
                        showWorkspace(false, launcher, workspace, hotseat, indicator)
                    }
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
        }
        // AnimatorSet.play returns no builder for a null animator, so a part that produced no
        // animator is simply left out.
        animatorSet.play(workspaceAlphaAnim)

        animatorSet.play(getWorkspaceScaleAnim(launcher, showAnimParam, hideAnimParam, show))
        // In PAGE_PREVIEW state the indicator still scales but does not fade.
        if (launcher.getStateManager().getState() != LauncherState.PAGE_PREVIEW) {
            animatorSet.play(getIndicatorAlphaAnim(launcher, showAnimParam, hideAnimParam, show))
        }
        animatorSet.play(getIndicatorScaleAnim(launcher, showAnimParam, hideAnimParam, show))
        animatorSet.play(getHotSeatAlphaAnim(launcher, showAnimParam, hideAnimParam, show))
        // Kotlin binds && tighter than ||: the hotseat scales unless the launcher was
        // spring-loaded, and in that case only while showing with the hotseat below 1
        // (spring-loaded, show, scale 0.9 → played; spring-loaded, hide → skipped).
        if (!stateBefore || hotseat!!.getScaleX() < 1f && show) {
            animatorSet.play(getHotSeatScaleAnim(launcher, showAnimParam, hideAnimParam, show))
        }
        // The toggle toolbar is excluded from this fade; the toggle bar root and page preview
        // layout still fade.
        animatorSet.play(getDragLayerRestAlphaAnim(launcher, showAnimParam, hideAnimParam, show, false))

        // On large displays the workspace scales around its horizontal centre.
        if (ScreenUtils.hasLargeDisplayFeatures()) {
            workspace.setPivotX(workspace.measuredWidth / 2f)
        }
        // In vertical-bar layout the hotseat pivot sits half the available height to the right for
        // seascape and to the left otherwise, centred vertically; other layouts let the workspace
        // set the hotseat pivot to scale with itself.
        if (mDp.config().isVerticalBarLayout) {
            if (mDp.config().isSeascape) {
                hotseat!!.setPivotX(mDp.config().availableHeightPx / 2f)
            } else {
                hotseat!!.setPivotX(-mDp.config().availableHeightPx / 2f)
            }
            hotseat.setPivotY(hotseat.measuredHeight / 2f)
        } else {
            workspace.setPivotToScaleWithSelf(hotseat)
        }

        // The set's interpolator replaces each child's, so every part follows the same spring
        // curve.
        animatorSet.setInterpolator(if (show) showAnimParam.interpolator else hideAnimParam.interpolator)

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // The blur service is paused while content is hidden and resumed while it is
                // shown.
                OplusBlurProperties.pauseBlurService(launcher, !show)
                val indicatorEntry: IndicatorEntry? = indicator.getIndicatorEntry()
                // Any replace animation on the indicator entry is stopped before the indicator is
                // animated.
                indicatorEntry?.cancelReplaceAnimation()
                // Workspace and indicator are made visible first so the fades and scales are seen
                // even if an earlier hide left them invisible or gone; the hotseat is included
                // only on large displays or when showing outside OVERVIEW.
                workspace.setVisibility(View.VISIBLE)
                indicator.setAnimVisibility(View.VISIBLE)
                if (ScreenUtils.hasLargeDisplayFeatures() || show && !launcher.isInState(LauncherState.OVERVIEW)) {
                    hotseat!!.setAnimVisibility(View.VISIBLE)
                }
                // Hiding sets the cells of every page except the current one to GONE at once, so
                // only the current page animates; showing restores all cells, the hotseat and the
                // indicator.
                if (!show) {
                    hideNoVisiblePages(launcher, workspace)
                } else {
                    showWorkspace(true, launcher, workspace, hotseat, indicator)
                }
                // Showing content ends the app transition with CLOSE_FOLDER and hiding with
                // OPEN_FOLDER; a hide while a shell-transition recents animation runs skips the
                // call.
                val endReason = if (show) SpringAnimConstants.ReasonEndTransition.CLOSE_FOLDER else SpringAnimConstants.ReasonEndTransition.OPEN_FOLDER
                // shell transition的最近任务动画运行时，不再重复调用endAppTransition
                if (!show && LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(launcher)) {
                    LogUtils.d(
                        "Wallpapers", TAG,
                        "Depth animation start, unnecessary to call endAppTransition again here")
                } else {
                    launcher.getAppTransitionManager().endAppTransition(endReason, false, null)
                }
            }

            // Android calls onAnimationEnd after onAnimationCancel as well, so this cleanup also
            // runs when resetGaussianAnimState cancels the set.
            override fun onAnimationEnd(animation: Animator) {
                OplusBlurProperties.pauseBlurService(launcher, !show)
                if (!show) {
                    showWorkspace(false, launcher, workspace, hotseat, indicator)
                } else {
                    showWorkspace(true, launcher, workspace, hotseat, indicator)
                    // After a show, the indicator is forced visible unless the up-arrow feature is
                    // enabled, and the hotseat only in NORMAL state.
                    if (indicator.getVisibility() != View.VISIBLE && !UpArrowHelper.isEnableUpArrow()) {
                        indicator.setAnimVisibility(View.VISIBLE)
                    }
                    if (hotseat!!.getVisibility() != View.VISIBLE && launcher.isInState(LauncherState.NORMAL)) {
                        hotseat.setAnimVisibility(View.VISIBLE)
                    }
                    // Toggle bar, toolbar and page preview alphas are set straight to their
                    // resting values, as are the drag layer's view properties.
                    restoreToggleBarPropertiesWithoutAnimation(launcher)
                    dragLayer.resetViewsProperty(launcher)
                }
                // The hardware layer is dropped whenever the workspace has one, whoever set it,
                // and the flag is cleared along with it.
                if (workspace.getLayerType() == View.LAYER_TYPE_HARDWARE) {
                    if (mWorkspaceSetLayerTypeHardware) {
                        mWorkspaceSetLayerTypeHardware = false
                    }
                    workspace.setLayerType(View.LAYER_TYPE_NONE, null)
                }
                LauncherStateSharer.isWorkspaceInZoom(workspace)
                // 清空动画
                mAnim = null
            }

            // mAnim is cleared on cancel; the end callback that follows clears it again.
            override fun onAnimationCancel(animation: Animator) {
                mAnim = null
            }
        })

        return animatorSet
    }

    /**
     * Builds the same hardware-layer, wallpaper, workspace, indicator and hotseat scale parts as
     * getLauncherContentAnim, but with no fades, no visibility changes and no pauseBlurService
     * bookkeeping; instead it animates the view's own background blur radius.
     */
    private fun getLauncherContentAnimAPlus(
        context: Context,
        view: MultipleSizeGroup,
        showAnimParam: LauncherContentAnimParam,
        hideAnimParam: LauncherContentAnimParam = showAnimParam,
        show: Boolean
    ): AnimatorSet {
        val launcher: Launcher = BaseActivity.fromContext<Launcher>(context) as Launcher
        val dragLayer = launcher.getDragLayer()

        // 隐藏、展示动画时，设置为硬件加速
        val setLayerType = (!ScreenUtils.isFoldScreenExpanded() && !AppFeatureUtils.isTablet())
                || (!launcher.isInState(LauncherState.TOGGLE_BAR) && !launcher.isInState(
                    LauncherState.PAGE_PREVIEW))

        if (setLayerType) {
            launcher.getWorkspace().setLayerType(View.LAYER_TYPE_HARDWARE, null)
            mWorkspaceSetLayerTypeHardware = true
        }

        val mDp = launcher.getDeviceProfile()
        val depthController: OplusDepthController = launcher.getDepthController() as OplusDepthController
        val stateBefore = launcher.isInState(LauncherState.SPRING_LOADED)

        val workspace: OplusWorkspace = launcher.getWorkspace() as OplusWorkspace
        val hotseat: OplusHotseat? = launcher.getHotseat() as OplusHotseat?

        val animatorSet = AnimatorSet()

        if (LauncherAnimConfig.isNewWallPaperAnimationEnable) {
            depthController.startWallpaperAnimation(show, "folder_open_close")
        } else {
            animatorSet.play(getWallpaperScaleAnim(launcher, showAnimParam, hideAnimParam, show))
        }
        animatorSet.play(getWallpaperBlurAnim(launcher, showAnimParam, hideAnimParam, show))

        animatorSet.play(getWorkspaceScaleAnim(launcher, showAnimParam, hideAnimParam, show))
        animatorSet.play(getIndicatorScaleAnim(launcher, showAnimParam, hideAnimParam, show))
        if (!stateBefore || hotseat!!.getScaleX() < 1f && show) {
            animatorSet.play(getHotSeatScaleAnim(launcher, showAnimParam, hideAnimParam, show))
        }
        // 添加background effect
        animatorSet.play(getBlurEffectAnim(view, showAnimParam, hideAnimParam, show))

        if (ScreenUtils.hasLargeDisplayFeatures()) {
            workspace.setPivotX(workspace.measuredWidth / 2f)
        }
        if (mDp.config().isVerticalBarLayout) {
            if (mDp.config().isSeascape) {
                hotseat!!.setPivotX(mDp.config().availableHeightPx / 2f)
            } else {
                hotseat!!.setPivotX(-mDp.config().availableHeightPx / 2f)
            }
            hotseat.setPivotY(hotseat.measuredHeight / 2f)
        } else {
            workspace.setPivotToScaleWithSelf(hotseat)
        }

        animatorSet.setInterpolator(if (show) showAnimParam.interpolator else hideAnimParam.interpolator)

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Blur service pausing and the end-transition reasons at start follow the same
                // rules as the full variant.
                OplusBlurProperties.pauseBlurService(launcher, !show)
                val endReason = if (show) SpringAnimConstants.ReasonEndTransition.CLOSE_FOLDER else SpringAnimConstants.ReasonEndTransition.OPEN_FOLDER
                // shell transition的最近任务动画运行时，不再重复调用endAppTransition
                if (!show && LauncherRemoteAnimUtil.isShellTransitionRecentAnimRunning(launcher)) {
                    LogUtils.d(
                        "Wallpapers", TAG,
                        "Depth animation start, unnecessary to call endAppTransition again here")
                } else {
                    launcher.getAppTransitionManager().endAppTransition(endReason, false, null)
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                // Unlike the full variant, the end callback always resumes the blur service,
                // whichever direction ran.
                OplusBlurProperties.pauseBlurService(launcher, false)
                if (show) {
                    // Only a show resets the drag layer's view properties; toggle bar alphas are
                    // not touched in this variant.
                    dragLayer.resetViewsProperty(launcher)
                }
                if (workspace.getLayerType() == View.LAYER_TYPE_HARDWARE) {
                    if (mWorkspaceSetLayerTypeHardware) {
                        mWorkspaceSetLayerTypeHardware = false
                    }
                    workspace.setLayerType(View.LAYER_TYPE_NONE, null)
                }
                LauncherStateSharer.isWorkspaceInZoom(workspace)
                // 清空动画
                mAnim = null
            }

            override fun onAnimationCancel(animation: Animator) {
                mAnim = null
            }
        })

        return animatorSet
    }

    /**
     * 展示模糊View
     *
     * @param context       [Context]
     * @param view          [MultipleSizeGroup] View to be blurred.
     * @param showAnimParam [LauncherContentAnimParam] Animation parameters for showing
     *                      launcher content.
     */
    fun showGaussianBlurView(
        context: Context,
        view: MultipleSizeGroup,
        showAnimParam: LauncherContentAnimParam,
        hideAnimParam: LauncherContentAnimParam
    ) {
        LogUtils.i(TAG, "showGaussianBlurView")
        val launcher: Launcher = BaseActivity.fromContext<Launcher>(context) as Launcher
        // The drag layer's animation state and the current mAnim are both reset before a new
        // animation is built, so the previous mAnim is stopped before it is replaced.
        launcher.getDragLayer().resetGaussianAnimState()
        resetGaussianAnimState()
        // Showing the blur view means hiding launcher content, hence show = false; fractions left
        // by a cancelled run shape this run's start values and durations.
        mAnim = getAnimByLevel(context, view, showAnimParam, hideAnimParam, false)
        mAnim?.start()
    }

    /**
     * 隐藏模糊View
     *
     * @param context       [Context]
     * @param view          [MultipleSizeGroup] View to be blurred.
     * @param animate       是否需要动画
     * @param showAnimParam [LauncherContentAnimParam] Animation parameters for showing
     *                      launcher content.
     */
    fun hideGaussianBlurView(
        context: Context,
        view: MultipleSizeGroup,
        animate: Boolean,
        showAnimParam: LauncherContentAnimParam,
        hideAnimParam: LauncherContentAnimParam
    ) {
        LogUtils.i(TAG, "hideGaussianBlurView, animate: $animate")
        val launcher: Launcher = BaseActivity.fromContext<Launcher>(context) as Launcher
        launcher.getDragLayer().resetGaussianAnimState()
        resetGaussianAnimState()
        if (animate) {
            // Hiding the blur view brings launcher content back, so the animation is built with
            // show = true.
            mAnim = getAnimByLevel(context, view, showAnimParam, hideAnimParam, true)
            mAnim?.start()
        } else {
            // Without animation every part is snapped into place: blur service state restored,
            // drag-layer views reset, and, only when no other launcher animation is active,
            // wallpaper blur set to the current state's blur and mirror scale set to 1.
            val stateManager = launcher.getStateManager()
            if (stateManager != null) {
                pauseBlurService(true, launcher, stateManager.getState())
            }
            launcher.getDragLayer().resetViewsProperty(launcher)
            if (OplusAnimManager.getAnimController().getAnimState() === AnimationController.AnimationState.NONE) {
                launcher.getDepthController().getDepthAnimImpl().setWallpaperBlurWithoutAnim(
                    launcher.getStateManager().getState().getBlur(launcher),
                    128)
                launcher.getDepthController().updateMirrorScaleValue(1f)
            }

            // Toggle bar, toolbar and page preview alphas get their resting values directly.
            restoreToggleBarPropertiesWithoutAnimation(launcher)

            // Radius and all fractions return to their finished values, so the next show runs its
            // full length over its full range.
            view.mBlurEffectRadius = BLUR_EFFECT_SHOW_RADIUS
            sWallpaperScaleFraction = 1f
            sWallpaperBlurFraction = 1f
            sWorkspaceAlphaFraction = 1f
            sWorkspaceScaleFraction = 1f
            sIndicatorAlphaFraction = 1f
            sIndicatorScaleFraction = 1f
            sHotSeatAlphaFraction = 1f
            sHotSeatScaleFraction = 1f
            sDragLayerRestAlphaFraction = 1f
            sBlurEffectFraction = 1f
        }
    }

    @JvmStatic
    fun hideNoVisiblePages(launcher: com.android.launcher3.Launcher? = null, workspace: Workspace<*>? = null) {
        // Sets every cell on all pages except the current one to GONE; workspace, hotseat and
        // indicator visibility stay as they are. Either argument may be null; with both null
        // nothing changes.
        showCellLayoutPages(false, false, launcher, workspace)
    }

    /**
     * 设置workspace及其页面、hotseat、page indicator的可见性，hotseat与page indicator跟随workspace
     */
    @JvmStatic
    fun showWorkspace(
        show: Boolean,
        launcher: com.android.launcher3.Launcher? = null,
        workspace: Workspace<*>? = null,
        hotSeat: OplusHotseat? = null,
        indicator: OplusPageIndicator? = null
    ) {
        val ws = workspace ?: launcher?.getWorkspace()
        ws?.apply {
            // Workspace becomes INVISIBLE when hidden, while cells, hotseat and indicator become
            // GONE.
            val newVisibility = if (show) View.VISIBLE else View.INVISIBLE
            val preVisibility = visibility
            // Visibility is set only when it differs, and each change is logged when verbose
            // logging is on.
            if (preVisibility != newVisibility) {
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.i(TAG, "visibility from ${preVisibility} to ${newVisibility}, view:${ws}")
                }
                setVisibility(newVisibility)
            }
        }
        // The original workspace argument, not ws, is passed on; showCellLayoutPages resolves it
        // from launcher in the same way.
        showCellLayoutPages(show, null, launcher, workspace)
        showHotseatAndIndicator(show, launcher, hotSeat, indicator)
    }

    @JvmStatic
    private fun showHotseatAndIndicator(
        show: Boolean,
        launcher: com.android.launcher3.Launcher? = null,
        hotSeat: OplusHotseat? = null,
        indicator: OplusPageIndicator? = null
    ) {
        // Hotseat and indicator fall back to the launcher's when not given; each one changes
        // through setAnimVisibility only when its visibility differs.
        val finalHotSeat = hotSeat ?: launcher?.getHotseat()
        // The nullable cast throws for a page indicator that is not an OplusPageIndicator.
        val finalIndicator = indicator ?: launcher?.getWorkspace()?.getPageIndicator() as OplusPageIndicator?
        val newVisibility = if (show) View.VISIBLE else View.GONE
        finalHotSeat?.apply {
            val preVisibility = visibility
            if (preVisibility != newVisibility) {
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.i(TAG, "visibility from $preVisibility to $newVisibility, view:${finalHotSeat}")
                }
                setAnimVisibility(newVisibility)
            }
        }
        finalIndicator?.apply {
            val preVisibility = visibility
            if (preVisibility != newVisibility) {
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.i(TAG, "visibility from $preVisibility to $newVisibility, view:${finalIndicator}")
                }
                setAnimVisibility(newVisibility)
            }
        }
    }

    @JvmStatic
    private fun showCellLayoutPages(
        show: Boolean,
        visiblePages: Boolean?,
        launcher: com.android.launcher3.Launcher? = null,
        workspace: Workspace<*>? = null
    ) {
        val ws = workspace ?: launcher?.getWorkspace()
        ws?.apply {
            val newVisibility = if (show) View.VISIBLE else View.GONE
            // visiblePages picks the pages: null means every page, true only the current page,
            // false every page but the current one; e.g. with pages 0–2 and page 1 current, false
            // touches pages 0 and 2.
            for (pageIndex in 0 until childCount) {
                val pageView = getChildAt(pageIndex) as? OplusCellLayout
                // 当前页或者其他页面CellLayout隐藏或者显示
                val shouldOperate = when (visiblePages) {
                    null -> true
                    true -> pageIndex == currentPage
                    false -> pageIndex != currentPage
                }
                // Pages that are not OplusCellLayout or have no children are skipped; only the
                // direct children of each page change, and the pages keep their own visibility.
                if (shouldOperate && pageView != null && pageView.childCount > 0) {
                    for (cellIndex in 0 until pageView.childCount) {
                        val v = pageView.getChildAt(cellIndex)
                        val visibility = v.visibility
                        if (visibility != newVisibility) {
                            if (LogUtils.isLoggableVerbose()) {
                                LogUtils.i(TAG, "visibility from $visibility to $newVisibility, view:${v}")
                            }
                            v.setVisibility(newVisibility)
                        }
                    }
                    if (visiblePages == true) { // 当前页设置完就直接跳出循环
                        break
                    }
                }
            }
        }
    }

    /**
     * 重置动画状态，取消正在运行的动画
     */
    fun resetGaussianAnimState() {
        // cancel also fires the set's cancel and end listeners, which run the interrupted
        // direction's end work (after a hide, the workspace is hidden) before mAnim is nulled
        // here.
        if (mAnim != null && mAnim!!.isRunning) {
            mAnim!!.cancel()
        }
        mAnim = null
    }

    /**
     * Sets alphas at once through the no-animation PropertySetter: page preview to 1 only in
     * PAGE_PREVIEW state and 0 otherwise, toggle bar root and toolbar to 1.
     */
    private fun restoreToggleBarPropertiesWithoutAnimation(launcher: Launcher) {
        val toggleBarRootView = launcher.getToggleBarManager().toggleBarView
        val toggleStateToolbar: ToggleStateToolbar? = launcher.getToggleBarManager().toggleToolbar
        val pagePreviewRoot = launcher.getPagePreviewManager().pagePreviewLayout
        val toAlpha: Float
        toAlpha = if (launcher.isInState(LauncherState.PAGE_PREVIEW)) 1f else 0f

        PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(
            pagePreviewRoot,
            toAlpha,
            null)

        PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(
            toggleBarRootView,
            1f,
            null)
        PropertySetter.NO_ANIM_PROPERTY_SETTER.setViewAlpha(
            toggleStateToolbar,
            1f,
            null)
    }

    @JvmStatic
    private fun pauseBlurService(show: Boolean, launcher: com.android.launcher3.Launcher, state: LauncherState) {
        // A hide records the system material blur switch and, if it was on, disables blur, pauses
        // the service and tells MaterialBlurAnimHelper the stack opened; a later show undoes this
        // only if the switch was recorded on and is still off. A show with no prior hide, or after
        // blur was re-enabled elsewhere, changes nothing.
        if (!show) {
            mOldBlurSwitchOn = OplusBlurProperties.sysMaterialBlurSwitchEnable
            if (mOldBlurSwitchOn) {
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.i(TAG, "blur setBlurEnable false!")
                }
                OplusBlurProperties.setBlurEnable(launcher, false, false)
                OplusBlurProperties.pauseBlurService(launcher, true)
                MaterialBlurAnimHelper.onStackOpen(true, state)
            }
        } else {
            if (mOldBlurSwitchOn && !OplusBlurProperties.sysMaterialBlurSwitchEnable) {
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.i(TAG, "blur setBlurEnable true!")
                }
                OplusBlurProperties.setBlurEnable(launcher, true, false)
                OplusBlurProperties.pauseBlurService(launcher, false)
                MaterialBlurAnimHelper.onStackOpen(false, state)
            }
        }
    }

    /**
     * Per-part durations in milliseconds plus the interpolator applied to the whole AnimatorSet;
     * each duration is multiplied by its part's recorded fraction before use, and
     * blurEffectDuration is read only by the background-blur path.
     */
    data class LauncherContentAnimParam(
        val interpolator: TimeInterpolator,
        val wallpaperScaleDuration: Long,
        val wallpaperBlurDuration: Long,
        val workspaceAlphaDuration: Long,
        val workspaceScaleDuration: Long,
        val indicatorAlphaDuration: Long,
        val indicatorScaleDuration: Long,
        val hotSeatAlphaDuration: Long,
        val hotSeatScaleDuration: Long,
        val dragLayerRestAlphaDuration: Long,
        val blurEffectDuration: Long
    )
}
