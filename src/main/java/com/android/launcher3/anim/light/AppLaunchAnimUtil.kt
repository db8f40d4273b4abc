/*
 * Builds the lightweight app launch and close animations for the launcher. Each builder returns an
 * animator for the caller to run. Some animators scale and fade the launcher's drag layer or
 * content view. A ValueAnimator drives the remote app window surfaces through a SurfaceTransaction
 * each frame, and a rect spring animation carries a closing window back to home. Small getters
 * pick durations, interpolators, scale floors and alpha timing from the C animation level flag and
 * whether the toggle bar is in a non-main state. The window animators' listeners pair a trace
 * begin and end, a GPU boost open and close through setOrmsAction, and widget close flags on the
 * anim controller, then release the remote targets. The only mutable state is mGpuBoostFd, which
 * the start call of setOrmsAction writes and its end call reads, so for a close the start call
 * must run before the end call.
 */
package com.android.launcher3.anim.light

import helper.DebugLogger
import helper.InterpolatorChain

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.OplusScreenDragUtil
import android.view.SurfaceControl
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

import com.android.common.config.ErrorLogger2
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.DomesticMarketSupportRunnable
import com.android.common.util.DisplayDensityLogger
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.LogMessageBuilder
import com.android.common.util.ScreenUtils
import com.android.launcher.guide.DrawerGuideManager
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.togglebar.state.ToggleBarMainState
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.DeviceProfile
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimationSuccessListener
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.anim.OplusBaseAppTransitionHelper
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.card.groupcard.GroupCardUtil
import com.android.launcher3.touch.OplusItemClickHandler
import com.android.launcher3.uioverrides.states.OplusDepthController
import com.android.launcher3.util.DisplayController
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.util.MultiValueUpdateListener
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.animation.AnimInfo
import com.android.quickstep.util.animation.AsyncValueAnimator
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.LauncherAnimWindowRectUtils
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.viewmodel.GestureViewModel
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.garberex.appcompat.animation.COUIEaseInterpolator
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.BitmapUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import com.oplus.quickstep.utils.TracePrintUtil
import com.oplus.seedling.sdk.seedling.ISeedling

import kotlin.jvm.JvmStatic

/**
 * Stateless apart from mGpuBoostFd; every function is exposed as a static for Java callers.
 */
object AppLaunchAnimUtil {

    private const val TAG = "AppLaunchAnimUtil"

    /**
     * Indexed by AppLaunchAnimSpeedHandler.sSpeedLevel in getAnimDuration, so the speed level must
     * be 0 or 1; both entries give 450 ms.
     */
    private val DURATION_LIGHT_WINDOW_SCALE = longArrayOf(450, 450)

    const val DURATION_WS_LOW_ANIMATION = 0L
    private const val DURATION_WS_FAST = 450L
    private const val DURATION_WS_SLOW = 450L
    private const val DURATION_LOW_REMOTE_ANIMATION_OPEN = 300L
    private const val DURATION_LOW_REMOTE_ANIMATION_CLOSE = 333L
    private const val RIM_DURATION_LOW_REMOTE_ANIMATION_CLOSE = 200L
    private const val RLM_DURATION_LOW_REMOTE_ANIMATION_OPEN = 200L
    /**
     * Kept as Float because these values feed FloatProp delay and duration arguments, which are
     * milliseconds inside the animator's timeline.
     */
    private const val DURATION_LOW_REMOTE_ALPHA = 150f
    private const val RLM_DURATION_LOW_REMOTE_ALPHA = 200f
    /**
     * On close, the window stays opaque for this many milliseconds before the fade starts; the RLM
     * variant fades from the first frame.
     */
    private const val DURATION_LOW_REMOTE_CLOSE_ALPHA_DELAY = 50f
    private const val RLM_DURATION_LOW_REMOTE_CLOSE_ALPHA_DELAY = 0f

    /**
     * Used for the launcher-side content and drag layer animations, chosen by direction; the
     * window animation uses getAnimatorInterpolator instead.
     */
    private val INTERPOLATOR_APP_OPENING = PathInterpolator(0.13f, 0.15f, 0.1f, 1f)
    private val INTERPOLATOR_APP_CLOSING = PathInterpolator(0.46f, 0.42f, 0.16f, 1f)
    /**
     * Shared by the non-toggle C-level paths for the window's time curve, its alpha and its scale,
     * so all three follow one curve there.
     */
    private val RLM_INTERPOLATOR_APP = PathInterpolator(0.0f, 0.0f, 0.48f, 1f)
    /**
     * Handle returned by the GPU boost open call at close start and passed to closeAction at close
     * end; it starts at -1.
     */
    private var mGpuBoostFd: Long = -1

    /**
     * Scale floors for the window: on open the window grows from the floor to 1, and on close it
     * shrinks from 1 to the floor.
     */
    private const val MIN_WINDOW_SCALE_OPEN = 0.7f

    private const val RLM_MIN_WINDOW_SCALE_OPEN = 0.88f

    private const val MIN_WINDOW_SCALE_CLOSE = 0.75f

    private const val RLM_MIN_WINDOW_SCALE_CLOSE = 0.9f

    /**
     * Fraction of the target rect width passed as the spring's minimum width; for a 200 px target
     * that is 60 px.
     */
    private const val MIN_RECT_SPRING_WIDTH = 0.3f

    @JvmStatic
    fun checkFindViewWithScreenShotSize(view: View?): Boolean {
        // Only runs the check on an unfolded large-device seedling card that is a group child and
        // not an AS card; any other view returns false at once.
        if (view != null && AppFeatureUtils.isFoldScreen() &&
            LauncherCardUtil.isSeedlingCardInLargeDevice(view) &&
            !GroupCardUtil.isLauncherASCard(view) &&
            GroupCardUtil.isGroupChildCard(view)) {
            // runCatching is inline, so the return true inside it exits
            // checkFindViewWithScreenShotSize directly; an exception from the tag, cast or bitmap
            // access is logged below and the function falls through to false.
            runCatching {
                val tag = view.tag
                // Safe casts: a tag that isn't LauncherCardInfo, or a seedling that isn't
                // ISeedling, leaves viewScreenshot null, so the result is false rather than an
                // exception.
                val info = if (tag is LauncherCardInfo) tag else null
                val seedling = info?.iSeedling
                val iSeedling: ISeedling? = if (seedling is ISeedling) seedling else null
                val viewScreenshot = iSeedling?.viewScreenshot
                if (viewScreenshot != null) {
                    val screenshotIsTransparent =
                        BitmapUtils.isBitmapCenterTransparent(viewScreenshot)
                    // A screenshot whose centre is transparent is not compared, so the result
                    // stays false.
                    if (!screenshotIsTransparent) {
                        val width = view.width
                        val height = view.height
                        val width1 = viewScreenshot.width
                        val height1 = viewScreenshot.height
                        // Any mismatch in either dimension counts; for example a 400x200 view with
                        // a 400x180 screenshot returns true.
                        if (width != width1 || height != height1) {
                            LogUtils.w(TAG, "checkFindViewWithScreenShotSize, view.width:$width" +
                                            ", view.height:$height, screenshot.width:$width1, screenshot.height:$height1" +
                                            ", view:$view")
                            return true
                        }
                    }
                }
            }.onFailure {
                ErrorLogger2.b("checkFindViewWithScreenShotSize, e:", it.message, TAG)
            }
        }
        return false
    }

    @JvmStatic
    fun getAnimDuration(): Long {
        // Logging only; it does not change the returned duration.
        if (LogUtils.isLoggableDebug()) {
            DomesticMarketSupportRunnable.a(
                AppLaunchAnimSpeedHandler.sEvaluationDuration,
                "getAnimDuration, sEvaluationDuration = ",
                TAG
            )
        }
        // A valid evaluation duration overrides the speed table completely; otherwise, for
        // example, speed level 0 yields 450 ms.
        if (AppLaunchAnimSpeedHandler.isEvaluationDurationValid()) {
            return AppLaunchAnimSpeedHandler.sEvaluationDuration
        }
        return DURATION_LIGHT_WINDOW_SCALE[AppLaunchAnimSpeedHandler.sSpeedLevel]
    }

    /**
     * 获得启动动画时长
     *
     */
    @JvmStatic
    private fun getAnimatorOpenDuration(isToggleState: Boolean): Long {
        // Every getter below follows this table: with the C level on, the toggle state picks the
        // first value and the non-toggle state the RLM value; with it off, the toggle value is
        // always used. Here that gives 300 ms or 200 ms for open.
        return if (AppFeatureUtils.isCAnimationLevelEnabled()) {
            if(isToggleState) 300L else 200L
        } else {
            300L
        }
    }

    /**
     * 获得关闭动画时长
     *
     */
    @JvmStatic
    private fun getAnimatorCloseDuration(isToggleState: Boolean): Long {
        // Close runs 333 ms, or 200 ms only for the non-toggle C-level case.
        return if (AppFeatureUtils.isCAnimationLevelEnabled()) {
            if(isToggleState) 333L else 200L
        } else {
            333L
        }
    }

    /**
     * 获得动画插值器
     *
     */
    @JvmStatic
    private fun getAnimatorInterpolator(isToggleState: Boolean): Interpolator {
        // Sets the animator's overall time curve; the individual FloatProps then add their own
        // interpolators on top of this fraction.
        return if (AppFeatureUtils.isCAnimationLevelEnabled()) {
            if(isToggleState) Interpolators.LINEAR else RLM_INTERPOLATOR_APP
        } else {
            Interpolators.LINEAR
        }
    }

    /**
     * 是否需要设置窗口圆角
     *
     */
    @JvmStatic
    private fun getNeedCornerRadius(isToggleState: Boolean): Boolean {
        // Consulted only when LauncherAnimConfig.isDisableRadiu() is true; the result is true only
        // for the non-toggle C-level case, and the caller otherwise keeps corners on.
        return if (AppFeatureUtils.isCAnimationLevelEnabled()) {
            if(isToggleState) false else true
        } else {
            false
        }
    }

    /**
     * 获得remote动画透明度插值器
     *
     */
    @JvmStatic
    private fun getRemoteInterpolator(isToggleState: Boolean): Interpolator {
        // Alpha curve for the remote window, fed into the mAlpha FloatProp of
        // getLightWindowAnimation.
        return if (AppFeatureUtils.isCAnimationLevelEnabled()) {
            if(isToggleState) COUIEaseInterpolator() else RLM_INTERPOLATOR_APP
        } else {
            COUIEaseInterpolator()
        }
    }

    /**
     * 获得remote动画缩放插值器
     *
     */
    @JvmStatic
    private fun getRemoteScaleInterpolator(isToggleState: Boolean): Interpolator {
        // Scale curve for the remote window, fed into the mScale FloatProp of
        // getLightWindowAnimation.
        return if (AppFeatureUtils.isCAnimationLevelEnabled()) {
            if(isToggleState) COUIMoveEaseInterpolator() else RLM_INTERPOLATOR_APP
        } else {
            COUIMoveEaseInterpolator()
        }
    }

    /**
     * 获得动画缩放范围，最小尺寸值
     *
     */
    @JvmStatic
    fun getMinWindowScaleOpen(isToggleState: Boolean): Float {
        return if (AppFeatureUtils.isCAnimationLevelEnabled()) {
            if(isToggleState) MIN_WINDOW_SCALE_OPEN else RLM_MIN_WINDOW_SCALE_OPEN
        } else {
            MIN_WINDOW_SCALE_OPEN
        }
    }

    /**
     * 获得动画缩放范围，最小尺寸值
     *
     */
    @JvmStatic
    fun getMinWindowScaleClose(isToggleState: Boolean): Float {
        return if (AppFeatureUtils.isCAnimationLevelEnabled()) {
            if(isToggleState) MIN_WINDOW_SCALE_CLOSE else RLM_MIN_WINDOW_SCALE_CLOSE
        } else {
            MIN_WINDOW_SCALE_CLOSE
        }
    }

    /**
     * 获得透明度淡变过程的时长
     *
     */
    @JvmStatic
    fun getLowRemoteAlpha(isToggleState: Boolean): Float {
        return if (AppFeatureUtils.isCAnimationLevelEnabled()) {
            if(isToggleState) DURATION_LOW_REMOTE_ALPHA else RLM_DURATION_LOW_REMOTE_ALPHA
        } else {
            DURATION_LOW_REMOTE_ALPHA
        }
    }

    /**
     * 获得关闭动画开始透明度变化的间隔时长
     *
     */
    @JvmStatic
    fun getLowRemoteAlphaDelay(isToggleState: Boolean): Float {
        return if (AppFeatureUtils.isCAnimationLevelEnabled()) {
            if(isToggleState) DURATION_LOW_REMOTE_CLOSE_ALPHA_DELAY else RLM_DURATION_LOW_REMOTE_CLOSE_ALPHA_DELAY
        } else {
            DURATION_LOW_REMOTE_CLOSE_ALPHA_DELAY
        }
    }

    /**
     * 获得关闭中窗口的源边界，没有关闭中的窗口时返回全屏
     *
     */
    @JvmStatic
    fun getClosingSourceWinBounds(
        targets: Array<RemoteAnimationTargetCompat>,
        dp: DeviceProfile
    ): RectF {
        // The default is the full display size at origin 0,0, returned unchanged when no target is
        // in mode 1.
        val sourceWinBounds = RectF(
            0f, 0f,
            dp.config().widthPx.toFloat(),
            dp.config().heightPx.toFloat()
        )
        // Only the first closing target counts, because the loop returns at the first match.
        for (app in targets) {
            // mode 1: 关闭中
            if (app.mode != 1) {
                continue
            }
            // The size comes from sourceContainerBounds and then the origin moves to the target
            // position, keeping width and height; for example, bounds 0,0,1080,2400 with position
            // 0,100 become 0,100,1080,2500.
            sourceWinBounds.set(app.sourceContainerBounds)
            LogUtils.i(TAG, "getClosingSourceWinBounds: " +
                            "x = ${app.position.x}, y = ${app.position.y}, bounds = $sourceWinBounds")
            sourceWinBounds.offsetTo(app.position.x.toFloat(), app.position.y.toFloat())
            return sourceWinBounds
        }
        return sourceWinBounds
    }

    @JvmStatic
    fun getLightDragLayerAnim(
        dragLayer: OplusDragLayer,
        isOpen: Boolean,
        minScale: Float,
        launcher: Launcher
    ): Animator {
        // In stable overview nothing on the drag layer is animated: a bare 0 to 1 animator with
        // the platform default duration and no listeners is returned, so the drawer guide below is
        // not shown.
        val stableOverViewUi =
            launcher.stateManager.isInStableState(LauncherState.OVERVIEW)
        DebugLogger.b(
            TAG,
            LogMessageBuilder.b(
                "getLightDragLayerAnimation, isOpen = ", ", sSpeedLevel = ", ", stableOverViewUi = ",
                AppLaunchAnimSpeedHandler.sSpeedLevel, isOpen
            ),
            stableOverViewUi
        )
        var duration: Long
        if (stableOverViewUi) {
            val animator = ValueAnimator.ofFloat(0f, 1f)
            return animator
        } else
            duration = if (!LauncherAnimConfig.isAdaptiveAnimation()) getAnimDuration()
            else 0L
        // Open fades the layer to 0 and shrinks it to minScale; close brings it back to alpha 1
        // and scale 1.
        var endAlpha = if (isOpen) 0f else 1f
        var endScale = if (isOpen) minScale else 1f
        // Both animations start from the layer's current alpha and scaleX, so an animation started
        // mid-transition continues from where the layer is now.
        val alphaAnimator = dragLayer.animationImpl.createAlphaAnim(
            AnimInfo(
                dragLayer.alpha,
                endAlpha
            ).setResetWhenEnd(true).setSceneFlag(1)
        )
        val scaleAnimator = dragLayer.animationImpl.createScaleAnim(
            AnimInfo(
                dragLayer.scaleX,
                endScale
            ).setResetWhenEnd(true).setSceneFlag(1)
        )
        val animatorSet = AnimatorSet()
        // Wallpaper blur is animated to 0 only when closing with no folder open; with a folder
        // open the blur is left alone.
        if (isOpen || AbstractFloatingView.getOpenFolder(launcher) != null) {
            animatorSet.playTogether(alphaAnimator, scaleAnimator)
        } else {
            val blurAnimator =
                launcher.depthController.depthAnimImpl.createWallpaperBlurAnim(
                    AnimInfo(
                        launcher.depthController.currentBlur,
                        0F
                    ).setResetWhenEnd(true)
                        .setSceneFlag(1)
                )
            animatorSet.playTogether(alphaAnimator, scaleAnimator, blurAnimator)
        }

        // An AnimatorSet passes its duration and interpolator down to every child, so all two or
        // three animations share this timing.
        animatorSet.duration = duration
        animatorSet.interpolator =
            if (isOpen) INTERPOLATOR_APP_OPENING else INTERPOLATOR_APP_CLOSING
        // On close completion in drawer mode, the drawer guide is shown, but only when the
        // workspace and its page indicator exist.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!isOpen) {
                    if (LauncherModeManager.getInstance().isInDrawerMode &&
                        launcher.workspace != null && launcher.workspace.pageIndicator != null
                    ) {
                        DrawerGuideManager.showDrawerGuide(
                            launcher,
                            launcher.workspace.pageIndicator
                        )
                    }
                }
            }
        })
        return animatorSet
    }

    @JvmStatic
    fun getLightLauncherContentAnimation(
        view: View,
        isOpen: Boolean,
        minScale: Float,
        launcher: Launcher,
        isAllApps: Boolean
    ): Animator {
        val stableOverViewUi =
            launcher.stateManager.isInStableState(LauncherState.OVERVIEW)
        LogUtils.d(
            TAG, "getLightLauncherContentAnimation, isOpen = $isOpen, view = $view " +
                    ",sSpeedLevel = ${AppLaunchAnimSpeedHandler.sSpeedLevel}" +
                    ", stableOverViewUi = $stableOverViewUi"
        )
        // Same overview short-circuit and adaptive zero duration as getLightDragLayerAnim.
        var duration: Long = 0
        if (stableOverViewUi) {
            val animator = ValueAnimator.ofFloat(0f, 1f)
            return animator
        } else
            duration = if (!LauncherAnimConfig.isAdaptiveAnimation()) getAnimDuration()
            else 0L
        val interpolator =
            if (isOpen) INTERPOLATOR_APP_OPENING else INTERPOLATOR_APP_CLOSING
        val contentAnimator = ValueAnimator.ofFloat(0f, 1f)
        contentAnimator.duration = duration
        contentAnimator.interpolator = interpolator
        val fromDepth: Float
        // Depth starts from the folder depth when a folder is open, otherwise from the current
        // launcher state's depth.
        if (AbstractFloatingView.getOpenFolder(launcher) != null) {
            fromDepth = OplusDepthController.getFolderDepth()
        } else {
            fromDepth =
                (launcher.stateManager.state as LauncherState).getDepth(launcher)
        }

        contentAnimator.addUpdateListener(object : MultiValueUpdateListener() {

            // Each FloatProp here has no delay and spans the full duration with the same
            // interpolator as the animator.
            val mScale =
                if (isOpen) FloatProp(
                    1.0f, minScale, 0f,
                    duration.toFloat(), interpolator
                )
                else FloatProp(
                    minScale, 1.0f, 0f,
                    duration.toFloat(), interpolator
                )
            val mAlpha =
                if (isOpen) FloatProp(
                    1.0f, 0f, 0f,
                    duration.toFloat(), interpolator
                )
                else FloatProp(
                    0f, 1.0f, 0f,
                    duration.toFloat(), interpolator
                )

            val mDepth =
                if (isOpen) FloatProp(
                    fromDepth, OplusDepthController.getAppDepth(),
                    0f, duration.toFloat(), interpolator
                )
                else FloatProp(
                    OplusDepthController.getAppDepth(), fromDepth,
                    0f, duration.toFloat(), interpolator
                )

            override fun onUpdate(percent: Float, initOnly: Boolean) {

                // For all-apps the scale comes straight from the update percent; with minScale 0.7
                // on open, percent 0.5 maps to 0.85.
                var value = if (isOpen) Utilities.mapRange(
                    percent, 1f,
                    minScale
                ) else Utilities.mapRange(
                    percent, minScale, 1f
                )
                // Outside all-apps the FloatProp value is used instead, clamped into minScale..1
                // so the interpolator cannot push it past either end.
                if (!isAllApps) {
                    value = Utilities.boundToRange(
                        mScale.value,
                        minScale, 1f
                    )
                }

                view.scaleX = value
                view.scaleY = value

                // On RLM domestic light OS with the overlay showing, the view is kept fully hidden
                // for every frame.
                if (FeatureOption.isRLMDomesticLightOS() && launcher.workspace.isOverlayShown) {
                    view.alpha = 0f
                } else {
                    val valueAlpha = Utilities.boundToRange(
                        mAlpha.value,
                        0f, 1f
                    )
                    // For the drag layer with the overlay shown, alpha goes through alpha property
                    // channel 0 rather than View.alpha, so other channels on the layer are left as
                    // they are.
                    if (view is OplusDragLayer && launcher.workspace.isOverlayShown) {
                        val alphaProperty = view.getAlphaProperty(0)
                        alphaProperty.setValue(valueAlpha)
                    } else {
                        view.alpha = valueAlpha
                    }
                }
            }
        })
        contentAnimator.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animator : Animator) {
                LogUtils.d(TAG, "getLightLauncherContentAnimation doOnEnd")
                // Scale and alpha are reset to 1 at the end unless the overlay is showing, so the
                // view never stays shrunk or faded after a normal run.
                if (!launcher.workspace.isOverlayShown) {
                    view.scaleX = 1.0f
                    view.scaleY = 1.0f
                    view.alpha = 1.0f
                }
                if (!isOpen) {
                    if (LauncherModeManager.getInstance().isInDrawerMode &&
                        launcher.workspace != null && launcher.workspace.pageIndicator != null
                    ) {
                        DrawerGuideManager.showDrawerGuide(
                            launcher,
                            launcher.workspace.pageIndicator
                        )
                    }
                }
                // Listeners are removed at the end, so a later restart of this animator would not
                // drive the view again.
                contentAnimator.removeAllUpdateListeners()
            }
        })
        return contentAnimator
    }

    @JvmStatic
    fun getLightWindowAnimation(
        targets: RemoteAnimationTargets,
        isOpen: Boolean,
        launcher: Launcher,
        windowCornerRadius: Float,
        closeFromSplitScreen: Boolean,
        onlyAlpha: Boolean = false
    ): ValueAnimator {

        // Each frame scales, crops, rounds and fades the matching remote window surfaces and pins
        // all other targets in place; the returned animator is not started here.
        LogUtils.i(
            TAG, "getLightWindowAnimation, isOpen = $isOpen, " +
                    "sSpeedLevel = ${AppLaunchAnimSpeedHandler.sSpeedLevel}, onlyAlpha:$onlyAlpha"
        )

        // Matrix, Point and Rect are allocated once and reused for every target on every frame, so
        // no state from one target may be relied on by the next.
        val applier = SurfaceTransactionApplier(launcher.dragLayer)
        val m = Matrix()
        val tmpPos = Point()
        val finalBounds = Rect()

        // 屏幕中心点，用于分屏关闭时计算缩放中心
        val windowCenterX = launcher.deviceProfile.config().widthPx / 2.0f
        // Screen centre, used as the scale pivot when closing from split screen.
        val windowCenterY = launcher.deviceProfile.config().heightPx / 2.0f

        // The launcher passed in must be the com.android.launcher.Launcher subclass, since the
        // cast has no fallback.
        val manager = (launcher as com.android.launcher.Launcher).toggleBarManager
        // The toggle state holds only while in TOGGLE_BAR with a top state other than
        // ToggleBarMainState; it selects every timing and scale value below.
        val isToggleState = launcher.isInState(LauncherState.TOGGLE_BAR) &&
                manager.topState !is ToggleBarMainState

        // Outside adaptive mode this is the 450 ms table value; in adaptive mode open takes 300 or
        // 200 ms and close 333 or 200 ms, as chosen by getAnimatorOpenDuration and
        // getAnimatorCloseDuration.
        val duration = if (!LauncherAnimConfig.isAdaptiveAnimation()) getAnimDuration()
        else if (isOpen) getAnimatorOpenDuration(isToggleState) else getAnimatorCloseDuration(
            isToggleState
        )

        // When forced sync is on, the animator runs on the anim executor and each frame's
        // transaction is applied directly instead of being scheduled through the applier.
        val isForceSync = AppFeatureUtils.isAdaptiveSmoothAnim()
        val isFold = ScreenUtils.isFoldScreenExpanded()
        val mSpringAnim = AsyncValueAnimator.ofFloat(isForceSync, 0f, 1f)

        mSpringAnim.duration = duration
        mSpringAnim.interpolator = getAnimatorInterpolator(isToggleState)

        // 是否需要设置窗口圆角
        var needCornerRadius = true
        if (LauncherAnimConfig.isDisableRadiu()) {
            needCornerRadius = getNeedCornerRadius(isToggleState)
        }

        if (isForceSync) {
            (mSpringAnim as? AsyncValueAnimator)?.setExecutor(OplusExecutors.ANIM_EXECUTOR)
        }

        // The applier is registered with the targets before any frame can schedule a transaction
        // through it.
        targets.addReleaseCheck(applier)
        mSpringAnim.addUpdateListener(object : MultiValueUpdateListener() {
            // Open fades in from 0 to 1 over the alpha duration from frame zero. Close holds at 1
            // for the delay, then fades out; for example, the toggle case with a 50 ms delay and
            // 150 ms duration reaches 0 at 200 ms of a 333 ms close.
            val mAlpha =
                if (isOpen) FloatProp(
                    0f, 1f, 0f,
                    getLowRemoteAlpha(isToggleState), getRemoteInterpolator(isToggleState)
                ) else FloatProp(
                    1f, 0f,
                    getLowRemoteAlphaDelay(isToggleState), getLowRemoteAlpha(
                        isToggleState
                    ), getRemoteInterpolator(isToggleState)
                )

            // Scale spans the whole duration: open grows from the floor to 1 (0.7 or 0.88), and
            // close shrinks from 1 to 0.75 or 0.9.
            val mScale = if (isOpen) FloatProp(
                getMinWindowScaleOpen(isToggleState), 1.0f, 0f,
                duration.toFloat(), getRemoteScaleInterpolator(isToggleState)
            ) else FloatProp(
                1.0f, getMinWindowScaleClose(isToggleState), 0f,
                duration.toFloat(), getRemoteScaleInterpolator(isToggleState)
            )

            override fun onUpdate(percent: Float, initOnly: Boolean) {
                // A fresh transaction collects every target's changes for this frame and is then
                // applied once.
                val transaction = SurfaceTransaction()
                val apps = targets.unfilteredApps
                for (appTarget in apps) {
                    appTarget.updateSurfaceAsync {
                        val leash: SurfaceControl = appTarget.leash
                        // Invalid leashes are skipped for the frame, leaving that surface
                        // unchanged.
                        if (!leash.isValid || leash == null) {
                            return@updateSurfaceAsync
                        }
                        val builder = transaction.forSurface(leash)
                        // mode 0: 打开中, 1: 关闭中, 2: 变化中
                        if ((appTarget.mode == 2 &&
                                    appTarget.activityType == 1) ||
                            (appTarget.mode == 0 &&
                                    isOpen) ||
                            (appTarget.mode == 1 &&
                                    !isOpen)
                        ) {
                            var centerX = appTarget.screenSpaceBounds.centerX().toFloat()
                            var centerY = appTarget.screenSpaceBounds.centerY().toFloat()
                            if (closeFromSplitScreen) {
                                // 分屏关闭时以屏幕中心相对起始边界的位置作为缩放中心
                                val startBounds = appTarget.startScreenSpaceBounds
                                // The pivot is the screen centre expressed in surface-local
                                // coordinates; with a 1080x2400 screen and a start top of 1240,
                                // centerY becomes 1200 - 1240 = -40.
                                centerX = windowCenterX - startBounds.left
                                centerY = windowCenterY - startBounds.top
                            }

                            // With onlyAlpha set, the matrix, corner radius and crop are left
                            // untouched and only alpha changes.
                            if (!onlyAlpha) {
                                // Scaling about the pivot covers open, split-screen close and
                                // non-fold close; only a close on an unfolded fold screen takes
                                // the scale-then-translate path.
                                if (isOpen || closeFromSplitScreen || !isFold) {
                                    m.setScale(mScale.value, mScale.value, centerX, centerY)
                                } else {
                                    // 折叠屏展开状态下关闭：先缩放再按缩放后的尺寸平移
                                    val boundWidth =
                                        appTarget.screenSpaceBounds.width() * mScale.value
                                    val half = 2f
                                    val boundHeight = appTarget.screenSpaceBounds.height().toFloat()
                                    val scale = mScale.value
                                    val finalTop = InterpolatorChain.a(boundHeight, scale, half, centerY)
                                    m.setScale(scale, scale)
                                    m.postTranslate(centerX - boundWidth / half, finalTop)
                                }
                                // The radius stays fixed unless in multi-window or screen-drag
                                // offset state; there open shrinks it from windowCornerRadius to 0
                                // and close grows it from 0 to windowCornerRadius.
                                var value = windowCornerRadius
                                if (launcher.deviceProfile.config().isMultiWindowMode ||
                                    OplusScreenDragUtil.isOffsetState()) {
                                    value = if (isOpen) {
                                        Utilities.mapRange(percent, windowCornerRadius, 0f)
                                    } else {
                                        Utilities.mapRange(percent, 0f, windowCornerRadius)
                                    }
                                }
                                // The crop is the target's own size at origin 0,0, so it is in
                                // surface-local coordinates.
                                val windowCrop = Rect(appTarget.screenSpaceBounds)
                                windowCrop.offsetTo(0, 0)
                                builder.setMatrix(m)

                                if (needCornerRadius) {
                                    builder.setCornerRadius(value)
                                }
                                builder.setWindowCrop(windowCrop)
                            }

                            // 最后执行透明变化
                            builder.setAlpha(mAlpha.value)
                        } else {
                            // Targets that are not animated are held at their local bounds, or at
                            // their position when localBounds is null, fully opaque with square
                            // corners, so they don't show the scale or fade.
                            if (appTarget.localBounds != null) {
                                tmpPos.set(appTarget.localBounds.left, appTarget.localBounds.top)
                            } else {
                                tmpPos.set(appTarget.position.x, appTarget.position.y)
                            }
                            m.setTranslate(
                                tmpPos.x.toFloat(),
                                tmpPos.y.toFloat()
                            )
                            if (appTarget.localBounds != null) {
                                finalBounds.set(appTarget.localBounds)
                            } else {
                                finalBounds.set(appTarget.screenSpaceBounds)
                            }
                            builder.setMatrix(m).setAlpha(1.0f)

                            if (needCornerRadius) {
                                builder.setCornerRadius(0f)
                            }
                            builder.setWindowCrop(finalBounds)
                        }
                    }
                }
                // This matches the forced-sync executor choice made above: apply at once, or let
                // the applier schedule the apply against the drag layer.
                if (isForceSync) {
                    SurfaceTransactionApplier.apply(transaction)
                } else {
                    applier.scheduleApply(transaction)
                }
            }
        })

        // 处理onStart和onEnd
        val traceType = if (isOpen) TracePrintUtil.Type.LIGHT_LAUNCH_APP else
            TracePrintUtil.Type.LIGHT_MENU_BACK_TO_HOME

        val listener = object : NullableAnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                LogUtils.i(TAG, "getLightWindowAnimation onStart")
                // The launch trace info is printed only for open, using the click time and app
                // name recorded by the click handler.
                if (isOpen) {
                    LauncherBooster.getSfEx().printLaunchAnimaTraceInfo(
                        OplusItemClickHandler.getClickStartTime(), OplusItemClickHandler.getCurLaunchAppName()
                    )
                }

                // trace begin
                TracePrintUtil.asyncTraceBegin(traceType)
                // A no-op for open; for close it opens the GPU boost that onAnimationEnd closes.
                setOrmsAction(isOpen, true)
                val widgetId: Int =
                    OplusAnimManager.getAnimController().openingRemoteAnimWidgetId
                // -1 means no widget; the close-with-widget flag is set only for a close while a
                // widget id is recorded.
                val closeWithWidget = !isOpen && widgetId != -1
                OplusAnimManager.getAnimController().setCloseWidgetRemoteAnim(closeWithWidget)
                val stateManager = launcher.stateManager
                val curState = stateManager.state as LauncherState
                val animDuration = animation?.duration
                LogUtils.i(
                    TAG, "getLightWindowAnimation onStart, state:$curState," +
                            " duration: $animDuration"
                )

                // Leaving an overview-UI state goes to NORMAL with animation and syncs depth,
                // unless this is an open under gesture navigation or a task dismiss animation is
                // running.
                if (
                    curState.overviewUi &&
                    (DisplayController.getNavigationMode(launcher) !=
                            DisplayController.NavigationMode.NO_BUTTON || !isOpen) &&
                    !RecentsViewAnimUtil.isTaskDismissAnimRunning()
                ) {
                    LogUtils.d(TAG, "the state isn't NORMAL, so we must change state to NORMAL")
                    val state = LauncherState.NORMAL
                    launcher.stateManager.goToState(state, true)
                    if (launcher.depthController != null) {
                        launcher.depthController?.setState(state)
                    }
                }
            }

            override fun onAnimationEnd(animation: Animator?) {
                LogUtils.i(
                    TAG, "getLightWindowAnimation onEnd, duration: $duration"
                )
                // End cleanup: release targets, drop the boost, close the trace, and reset both
                // widget fields to false and -1 so the next animation starts clean.
                targets.release()
                setOrmsAction(isOpen, false)
                TracePrintUtil.asyncTraceEnd(traceType)
                OplusAnimManager.getAnimController().setCloseWidgetRemoteAnim(false)
                OplusAnimManager.getAnimController().setOpeningRemoteAnimWidgetId(-1)
            }
        }
        // An AsyncValueAnimator takes listeners through addAnimatorListener; any other
        // ValueAnimator uses the standard addListener.
        if (mSpringAnim is AsyncValueAnimator) {
            mSpringAnim.addAnimatorListener(listener)
        } else {
            mSpringAnim.addListener(listener)
        }
        return mSpringAnim
    }

    /**
     * 返回桌面的窗口动画，走spring动画的流程
     */
    @JvmStatic
    fun getLightWindowAnimationLauncherBack(
        targets: RemoteAnimationTargets,
        launcher: Launcher,
        possibleStartRect: RectF?,
        windowRectF: RectF,
        possibleStartCornerRadius: Float,
        possibleStartCropRect: Rect
    ): CustomRectFSpringAnim {
        // 传入的起始区域为空时，使用窗口区域
        val startRect = RectF(possibleStartRect ?: windowRectF)
        // The spring runs from the given start rect, or the window rect when none is given, to a
        // launcher-back target rect. Each frame's rect is turned into scale, offset, alpha and
        // radius that are applied to the closing targets.
        val startRectF = RectF(startRect)

        val cornerRadius = LauncherRemoteAnimUtil.getWindowCorner(launcher)
        val deviceProfile = launcher.deviceProfile
        val targetRect = LauncherAnimWindowRectUtils.getOplusWindowTargetRectLauncherBack(
            deviceProfile,
            startRectF
        )
        val remoteTargets = targets.unfilteredApps
        //获得实际的效果窗口尺寸
        val sourceWinBounds = getClosingSourceWinBounds(remoteTargets, deviceProfile)
        val rotation = DisplayController.INSTANCE.get(launcher).info.rotation
        LogUtils.i(
            TAG, "getLightWindowAnimationLauncherBack, startRect:$startRectF " +
                    "targetRect:$targetRect"
        )
        val helper = RectTransformHelper(sourceWinBounds, CustomRectFSpringAnim.AnimType.SWIPE_TO_BACK)
        val params = RectTransformHelper.TransformParams()
        // The transform params carry the target size and the start crop, so the crop strategies
        // below can work out the initial window and icon crops before the first frame.
        params.originHeight = targetRect.height()
        params.originWidth = targetRect.width()
        params.launcherBackCropRect = possibleStartCropRect
        //计算并设置起始的裁剪信息
        helper.getWindowCropStrategy(params, targetRect, rotation, false)
        helper.initIconCropStrategy(params, false)
        // The to-home gesture flag is set here and cleared in onAnimActualEnd, so it stays set
        // until the final end callback.
        val gestureViewModel = GestureViewModel.get(launcher)
        if (gestureViewModel != null) {
            gestureViewModel.setToHomeGestureCommonAnimRunning(true)
        }
        val m = Matrix()
        val appCurDisplayWindowRectF = RectF()
        // -1 is the sentinel for no start radius: the window corner is used then, or 0 under
        // adaptive low animation.
        val start: Float = if (possibleStartCornerRadius == -1f) {
            if (LauncherAnimConfig.isAdaptiveLowAnimation()) 0f else LauncherRemoteAnimUtil.getWindowCorner(
                launcher
            )
        } else possibleStartCornerRadius
        val mSpringAnim = CustomRectFSpringAnim(startRectF, targetRect,
            PointF(1.0f, 0f), OplusBaseAppTransitionHelper.supportAsyncTransition())

        mSpringAnim.setStartRadius(start)
        mSpringAnim.setTracking(
            RectTransformHelper.getTracking(deviceProfile.config().heightPx, targetRect)
        )
        // The min width keeps the spring rect from getting narrower than 30% of the target width.
        mSpringAnim.setMinWidth(targetRect.width() * MIN_RECT_SPRING_WIDTH)
        // All starting velocities are zero, so the spring starts from rest.
        mSpringAnim.setVelocity(0.0f, 0.0f, 0.0f, 0.0f, 0.0f)
        // The spring's radius ends at the launcher window corner value read above.
        mSpringAnim.setEndRadius(cornerRadius)
        val creator = CreateTransactionHelper()
        val transPoint = PointF()

        mSpringAnim.addOnUpdateListener(object : CustomRectFSpringAnim.OnAnimUpdateListener {
            override fun onUpdate(
                currentRect: RectF,
                progress: Float,
                radio: Float,
                radius: Float,
                alpha: Float,
                blur: Float
            ) {
                params.progress = progress
                val transaction = creator.createSurfaceTransaction()
                // A NaN progress or rect coordinate makes the spring skip to its end and drops
                // this frame, so no invalid geometry reaches the surfaces.
                if (progress.isNaN() || isInvalidRectF(currentRect)) {
                    LogUtils.w(TAG, "onUpdate: invalid currentRect = $currentRect")
                    mSpringAnim.skipToEnd()
                    return
                }
                // m is never changed from identity, so this copies currentRect into
                // appCurDisplayWindowRectF.
                m.mapRect(appCurDisplayWindowRectF, currentRect)
                val scale =
                    helper.calculateWindowScale(
                        params,
                        appCurDisplayWindowRectF
                    )
                // The translation is relative to the closing window's source origin; for example,
                // a rect at left 300 with the source at 0 gives x = 300.
                transPoint.x = appCurDisplayWindowRectF.left - sourceWinBounds.left
                transPoint.y = appCurDisplayWindowRectF.top - sourceWinBounds.top
                // Alpha falls linearly with progress and is clamped to 0..1, so progress 0.25
                // gives 0.75.
                var alpha = 1f - progress
                alpha = Utilities.boundToRange(alpha, 0f, 1f)
                params.x = transPoint.x
                params.y = transPoint.y
                params.alpha = alpha
                params.radius = radius
                params.baseAppRadius = radius
                params.scale = scale
                params.radio = radio

                // mode 1: 关闭中
                helper.applySurfaceParams(
                    params,
                    targets.unfilteredApps,
                    1,
                    transaction,
                    null,
                    appCurDisplayWindowRectF,
                    false
                )
            }
        })

        val traceType =
            TracePrintUtil.Type.LIGHT_MENU_BACK_TO_HOME
        // This applier is used only for the release check registered with the targets.
        val applier = SurfaceTransactionApplier(launcher.dragLayer)

        targets.addReleaseCheck(applier)
        mSpringAnim.addAnimatorListener(object : AnimationSuccessListener() {
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                DisplayDensityLogger.a(animationId, "getLightWindowAnimationLauncherBack onAnimationCancel, #", TAG)
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                DisplayDensityLogger.a(animationId, "getLightWindowAnimationLauncherBack onAnimationEnd, #", TAG)
            }

            override fun onAnimationSuccess(animator: Animator?) {
                DisplayDensityLogger.a(animationId, "getLightWindowAnimationLauncherBack onAnimationSuccess, #", TAG)
            }

            // All cleanup happens here rather than in onAnimationEnd. It clears the gesture flag,
            // releases the targets, closes the boost, ends the trace and resets the widget fields.
            override fun onAnimActualEnd(animator: Animator?) {
                DisplayDensityLogger.a(animationId, "getLightWindowAnimationLauncherBack onAnimActualEnd, #", TAG)
                val model = GestureViewModel.get(launcher)
                if (model != null) {
                    model.setToHomeGestureCommonAnimRunning(false)
                }
                targets.release()
                setOrmsAction(false, false)
                TracePrintUtil.asyncTraceEnd(traceType)
                OplusAnimManager.getAnimController().setCloseWidgetRemoteAnim(false)
                OplusAnimManager.getAnimController().setOpeningRemoteAnimWidgetId(-1)
            }

            override fun onAnimationStart(animation: Animator) {
                DisplayDensityLogger.a(animationId, "getLightWindowAnimationLauncherBack onAnimationStart, #", TAG)
                TracePrintUtil.asyncTraceBegin(traceType)
                // A close always opens the boost here, to be closed in onAnimActualEnd.
                setOrmsAction(false, true)
                val widgetId: Int =
                    OplusAnimManager.getAnimController().openingRemoteAnimWidgetId
                // Unlike the open/close path, this is always a close, so any recorded widget id
                // sets the flag.
                val closeWithWidget = widgetId != -1
                OplusAnimManager.getAnimController().setCloseWidgetRemoteAnim(closeWithWidget)
            }

        })
        return mSpringAnim
    }

    /**
     * 关闭应用动画开始时向ORMS申请GPU加速，结束时释放；打开动画不处理
     */
    @JvmStatic
    fun setOrmsAction(isOpen: Boolean, isStart: Boolean) {
        // Nothing happens unless app transitions use the light animation, and open calls are
        // ignored. A start call stores the boost handle, and the matching end call passes that
        // same stored handle to closeAction.
        if (!LauncherAnimConfig.isAppTransitionByLightAnim()) {
            return
        }
        if (isOpen) return
        if (isStart) {
            mGpuBoostFd = LauncherBooster.getGpu().openWithType(
                "OSENSE_ACTION_LAUNCHER_CLOSE_APP_ANIMATION"
            )
        }
        if (!isStart && mGpuBoostFd != 1L) {
            LauncherBooster.getGpu().closeAction(mGpuBoostFd)
        }
    }

    /**
     * 判断矩形的边界是否包含NaN
     *
     */
    @JvmStatic
    private fun isInvalidRectF(rectF: RectF): Boolean {
        // True if any edge is NaN.
        return java.lang.Float.isNaN(rectF.left) ||
                java.lang.Float.isNaN(rectF.top) || java.lang.Float.isNaN(rectF.right) || java.lang.Float.isNaN(
            rectF.bottom
        )
    }
}
