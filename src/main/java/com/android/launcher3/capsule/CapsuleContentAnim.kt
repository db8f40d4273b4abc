/*
 * Restores launcher content after a capsule animation. start takes the spring parameters for the
 * given animation type, then springs the dragLayer and workspace alpha to 1, the scale to 1, the
 * page indicator scale to 1, and the wallpaper blur and icon blur to 0, and may finally run the
 * wallpaper scale animation. Every spring starts from the view's current value, resets when it
 * ends and uses scene flag 1. Each one also reads the shared mContentAnimParam, so start has to
 * replace it before any restore runs. Any animation whose factory returns null is skipped, and an
 * open folder or the all-apps state leaves some values untouched.
 */
package com.android.launcher3.capsule

import com.android.common.util.LauncherAnimConfig
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.quickstep.util.animation.AbsAnimation
import com.android.quickstep.util.animation.AnimInfo
import com.android.quickstep.util.animation.AnimParamProvider
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.anim.LauncherContentAnimManager

import java.util.function.BooleanSupplier

/**
 * 桌面播放的一些内容动画的链式管理
 */
class CapsuleContentAnim(private val launcher: Launcher) {
    private val TAG = "CapsuleContentAnim"

    /**
     * Evaluated on every call, not at construction; a null state manager compares unequal to
     * ALL_APPS and so reads as false.
     */
    private val isAllApp = BooleanSupplier {
        launcher.stateManager?.state == LauncherState.ALL_APPS
    }

    /**
     * Also checked live, so a folder opened after construction is still seen by restoreAlpha and
     * restoreWallpaperBlur.
     */
    private val isFolderOpen = BooleanSupplier {
        AbstractFloatingView.getOpenFolder(launcher) != null
    }

    /**
     * Read once when this object is built, so restoreScale keeps using that answer for the
     * object's whole life.
     */
    private val isDragLayerContentAnim = LauncherContentAnimManager.isDragLayerContentAnim(launcher)

    // 使用动画参数保持和之前的动画一样的速度
    private var mContentAnimParam: AnimParamProvider.ContentAnimParam =
        AnimParamProvider.getContentAnimParam(CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME)

    // 每个动画执行前记得调整一下动画速度和参数
    private fun restorPageIndicator() {
        // Springs the page indicator from its current scaleX back to 1, for example 0.9 to 1;
        // nothing starts if the factory returns null.
        val pageIndicator = launcher.workspace.pageIndicator
        // restore pageIndicator
        val animInfo = AnimInfo(pageIndicator.scaleX, 1f)
            .setResetWhenEnd(true)
            .setSceneFlag(1)
        val contentAnimation = pageIndicator.animationImpl.createScaleSpringAnim(animInfo)
        if (contentAnimation != null) {
            // param[0] passes through getScaledStiffness while param[1] is used directly as the
            // damping ratio; every restore method tunes its spring this way, so all of them follow
            // the type given to start.
            contentAnimation.getSpring().setStiffness(AbsAnimation.getScaledStiffness(mContentAnimParam.param[0]))
                .setDampingRatio(mContentAnimParam.param[1])
            contentAnimation.start()
            LogUtils.d(
                TAG,
                "Created pageIndicator scale anim: ${pageIndicator.scaleX}" + " -> 1f"
            )
        }
    }

    private fun restoreAlpha() {
        // The dragLayer alpha is restored unconditionally, before the folder check below.
        val dragLayer = launcher.dragLayer
        // Restore dragLayer
        val animInfo = AnimInfo(dragLayer.alpha, 1f)
            .setResetWhenEnd(true)
            .setSceneFlag(1)
        val alphaSpringAnimation = dragLayer.animationImpl.createAlphaSpringAnim(animInfo)
        if (alphaSpringAnimation != null) {
            alphaSpringAnimation.getSpring().setStiffness(AbsAnimation.getScaledStiffness(mContentAnimParam.param[0]))
                .setDampingRatio(mContentAnimParam.param[1])
            alphaSpringAnimation.start()
            LogUtils.d(
                TAG,
                "Created dragLayer alpha anim: ${dragLayer.alpha}" + " -> 1f"
            )
        }
        // Restore workspace
        if (isFolderOpen.asBoolean) {
            LogUtils.d(TAG, "Folder is open not restore workspace alpha")
            return
        }
        // Reached only when no folder is open, so an open folder keeps the workspace at its
        // current alpha while the dragLayer still fades back in.
        val workspace = launcher.workspace
        val workspaceAnimInfo = AnimInfo(workspace.alpha, 1f)
            .setResetWhenEnd(true)
            .setSceneFlag(1)
        val workspaceContentAnimation = workspace.animationImpl.createAlphaSpringAnim(workspaceAnimInfo)
        if (workspaceContentAnimation != null) {
            workspaceContentAnimation.getSpring().setStiffness(AbsAnimation.getScaledStiffness(mContentAnimParam.param[0]))
                .setDampingRatio(mContentAnimParam.param[1])
            workspaceContentAnimation.start()
            LogUtils.d(TAG, "Created workspace alpha anim: ${workspace.alpha}" + " -> 1f")
        }
    }

    private fun restoreIconBlur() {
        // With the system blur switch off, the icon blur is left as it is.
        if (!OplusBlurProperties.sysAnimBlurSwitchEnable) {
            return
        }

        val depthController = launcher.depthController

        val animInfo = AnimInfo(depthController.currentIconBlur, 0f)
            .setResetWhenEnd(true)
            .setSceneFlag(1)
        // Drives the current icon blur down to 0, the end value given in the AnimInfo above.
        val wallpaperDepthAnim = depthController.depthAnimImpl.createIconBlurSpringAnim(animInfo)
        if (wallpaperDepthAnim != null) {
            wallpaperDepthAnim.getSpring().setStiffness(AbsAnimation.getScaledStiffness(mContentAnimParam.param[0]))
                .setDampingRatio(mContentAnimParam.param[1])
            wallpaperDepthAnim.start()
            LogUtils.d(
                TAG,
                "Created icon blur anim: ${depthController.currentIconBlur}" + " -> 0f"
            )
        }
    }

    private fun restoreScale() {
        // Exactly one container springs back: the dragLayer when it carries the content animation,
        // otherwise the workspace, after the dragLayer is set to 1 at once.
        if (isDragLayerContentAnim) {
            // Restore dragLayer
            val dragLayer = launcher.dragLayer
            val animInfo = AnimInfo(dragLayer.scaleX, 1f)
                .setResetWhenEnd(true)
                .setSceneFlag(1)
            val dragLayerAnim = dragLayer.animationImpl.createScaleSpringAnim(animInfo)

            if (dragLayerAnim != null) {
                dragLayerAnim.getSpring().setStiffness(AbsAnimation.getScaledStiffness(mContentAnimParam.param[0]))
                    .setDampingRatio(mContentAnimParam.param[1])
                dragLayerAnim.start()
                LogUtils.d(
                    TAG,
                    "Created dragLayer scale anim: ${dragLayer.scaleX}" + " -> 1f"
                )
            }
        } else {
            // Restore dragLayer
            val dragLayer = launcher.dragLayer
            // Snapped rather than animated, so in this branch only the workspace scale moves as a
            // spring.
            dragLayer.animationImpl.setScaleWithoutAnim(1f)

            // Restore workspace
            val workspace = launcher.workspace
            val workspaceAnimInfo = AnimInfo(workspace.scaleX, 1f)
                .setResetWhenEnd(true)
                .setSceneFlag(1)
            val workspaceAnim = workspace.animationImpl.createScaleSpringAnim(workspaceAnimInfo)

            if (workspaceAnim != null) {
                workspaceAnim.getSpring().setStiffness(AbsAnimation.getScaledStiffness(mContentAnimParam.param[0]))
                    .setDampingRatio(mContentAnimParam.param[1])
                workspaceAnim.start()
                LogUtils.d(TAG, "Created workspace scale anim: ${workspace.scaleX}" + " -> 1f")
            }
        }
    }

    private fun restoreWallpaperBlur() {
        // Leave the wallpaper blur as it is while all apps or a folder is shown
        if (isAllApp.asBoolean || isFolderOpen.asBoolean) {
            return
        }

        val depthController = launcher.depthController
        // Restore the wallpaper blur
        val animInfo = AnimInfo(depthController.currentBlur, 0f)
            .setResetWhenEnd(true)
            .setSceneFlag(1)
        // Unlike restoreIconBlur, this does not check the system blur switch; it only depends on
        // the all-apps and folder check above.
        val wallpaperDepthAnim = depthController.depthAnimImpl.createWallpaperBlurSpringAnim(animInfo)
        if (wallpaperDepthAnim != null) {
            wallpaperDepthAnim.getSpring().setStiffness(AbsAnimation.getScaledStiffness(mContentAnimParam.param[0]))
                .setDampingRatio(mContentAnimParam.param[1])
            wallpaperDepthAnim.start()
            LogUtils.d(
                TAG,
                "Created wallpaper blur anim: ${depthController.currentBlur}" + " -> 0f"
            )
        }
    }

    private fun restoreWallpaperSize() {
        // With system animations disabled, no wallpaper scale animation starts and the skip is
        // logged.
        if (AppLaunchAnimSpeedHandler.isSystemDisableAnimation()) {
            LogUtils.d(TAG, "startWallpaperAnimation fail, system animation is disabled")
            return
        }
        if (LauncherAnimConfig.isNewWallPaperAnimationEnable) {
            val depthController = launcher.depthController
            // Exact float comparison: only a scale of exactly 1 is skipped, and any other value,
            // however close, starts the animation.
            if (depthController.currentWallpaperScale == 1f) {
                LogUtils.d(TAG, "Skip wallpaper anim.")
            } else {
                depthController.startWallpaperAnimation(false, "app_exit")
            }
        }
    }

    fun start(animType: CustomRectFSpringAnim.AnimType) {
        LogUtils.d(
            TAG,
            ("Start capsule content anim: animType:$animType," +
                    " BlurEnable:${OplusBlurProperties.sysAnimBlurSwitchEnable}")
        )
        // Must be set before the restore calls below, since each reads param[0] and param[1] when
        // it builds its spring; a later start with another type only affects springs created after
        // it.
        mContentAnimParam =
            AnimParamProvider.getContentAnimParam(animType)
        // Restore dragLayer alpha and workspace alpha
        restoreAlpha()
        // Restore scale
        restoreScale()
        // Restore page indicator scale
        restorPageIndicator()
        // Restore wallpaper blur
        restoreWallpaperBlur()
        // Restore icon blur
        restoreIconBlur()
        // Restore wallpaper size
        restoreWallpaperSize()
    }
}
