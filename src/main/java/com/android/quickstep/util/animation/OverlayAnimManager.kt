/*
 * Drives spring animations that follow the user's hand and shrink the launcher's drag layer while
 * an overlay scrolls in, and holds a CPU scroll-scene boost while they run. prepareAnim must run
 * first: it builds the scale proxy and attaches the shared end listener. Each later
 * onOverlayScrollChange retargets that proxy from a scroll fraction, where 0 means full size and 1
 * means the minimum scale, and also forwards the value to OverlayCpuBoostManager. The end listener
 * exits the boost once the animation is cancelled or the scroll rests at 0 or 1. It drops the
 * proxies on cancel or at 0, so scroll changes then animate nothing until prepareAnim runs again.
 */
package com.android.quickstep.util.animation

import android.content.Context

import com.android.common.util.PlatformLevelUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.AnimationLogger
import com.android.launcher.Launcher
import com.android.launcher.LauncherCallbacksImp
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.Utilities
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster

class OverlayAnimManager(private var mLauncher: Launcher) {

    /**
     * Last scroll fraction received, -1 until the first change; the end listener reads it to judge
     * whether scrolling has settled.
     */
    private var mOverlayScroll = -1f
    private var dragLayerScaleAnim: HandFollowSpringAnimProxy? = null
    private var dragLayerAlphaAnim: HandFollowSpringAnimProxy? = null
    /**
     * Keeps the scroll scene from being entered or exited twice in a row.
     */
    private var mHasCpuBoost = false

    /**
     * Created once and attached to every proxy made by prepareAnim; it checks isCancel and the
     * last received scroll, not the animated value.
     */
    private val mAnimEndListener: DynamicAnimation.OnAnimationEndListener by lazy {
        DynamicAnimation.OnAnimationEndListener { animation, isCancel, value, velocity ->
            if (isCancel || mOverlayScroll == 0f || mOverlayScroll == 1f) {
                LogUtils.i(
                    TAG,
                    "Overlay scroll anim ended. cancel=$isCancel, value=$value, mOverlayScroll=$mOverlayScroll"
                )
                cpuBoost(false)
            }
            // At scroll 1 the proxies are kept, so a later scroll back still retargets them.
            if (isCancel || mOverlayScroll == 0f) {
                dragLayerScaleAnim = null
                dragLayerAlphaAnim = null
            }
        }
    }

    /**
     * Does nothing while no proxy exists, so the boost only accompanies a prepared animation.
     */
    private fun cpuBoost(enterCpuBoost: Boolean) {
        if (dragLayerAlphaAnim == null && dragLayerScaleAnim == null) {
            return
        }
        if (enterCpuBoost && !mHasCpuBoost) {
            LogUtils.i(TAG, "Cpu boost,launcher anima")
            LauncherBooster.getCpu().enterScrollScene()
            mHasCpuBoost = true
        } else if (!enterCpuBoost && mHasCpuBoost) {
            LogUtils.d(TAG, "Cpu release boost,launcher anima")
            LauncherBooster.getCpu().exitScrollScene()
            mHasCpuBoost = false
        }
    }

    companion object {
        private const val TAG = "OverlayAnimManager"
        private const val TABLET_STIFFNESS = 700f
        private const val STIFFNESS = 5000f
        /**
         * Chosen once when the class loads, from whether the device is a tablet.
         */
        private val OVERLAY_STIFFNESS = if (ScreenUtils.isTablet()) TABLET_STIFFNESS else STIFFNESS
        const val MIN_SCALE = 0.92f
        const val MIN_SCALE_FOLD_EXPAND = 0.97f
    }

    /**
     * Expanded fold screens shrink less, to 0.97 instead of 0.92; scroll only decides whether to
     * log.
     */
    private fun getMinScale(scroll: Float): Float {
        val isNeo = ScreenUtils.isFoldScreenExpanded()
        val minScale = if (isNeo) {
            MIN_SCALE_FOLD_EXPAND
        } else {
            MIN_SCALE
        }
        if (LogUtils.isLoggableInfo() && scroll == 1.0f) {
            LogUtils.i(TAG, "FoldStateChange, isFoldScreenExpanded: " + isNeo + ", minScale: " + minScale)
        }
        return minScale
    }

    fun onOverlayScrollChange(scroll: Float) {
        // Repeated values are dropped; because mOverlayScroll starts at -1, the first real call
        // always runs.
        if (mOverlayScroll == scroll) {
            return
        }
        mOverlayScroll = scroll
        // Re-enters the boost on each change; the end listener exits it once scrolling settles.
        cpuBoost(true)
        if (scroll == 0f || scroll == 1f) {
            AnimationLogger.logFloat("onOverlayScrollChange, scroll: ", scroll, TAG)
            OplusBlurProperties.updateLastUserActiveTime(mLauncher)
        }
        OverlayCpuBoostManager.onOverlayScrollChange(scroll)

        if (scroll == 0f) {
            mLauncher.dragLayer.animationImpl.clearScaleHandFollowFlag(AbsAnimation.HandFollowScene.OVERLAY_SHOWN)
            mLauncher.dragLayer.animationImpl.clearAlphaHandFollowFlag(AbsAnimation.HandFollowScene.OVERLAY_SHOWN)
        }
        val minScale = getMinScale(scroll)
        // Linear map from 1 at scroll 0 to minScale at scroll 1, so scroll 0.5 with 0.92 gives
        // 0.96.
        val scale = Utilities.mapRange(scroll, 1f, minScale)
        // On a phone, base stiffness 5000 stays 5000 at scale 1 and becomes about 5907 at scale
        // 0.92, before getScaledStiffness adjusts it.
        dragLayerScaleAnim?.springAnimation?.spring?.apply {
            // bigger scale, smaller stiffness, slow down
            stiffness = AbsAnimation.getScaledStiffness(OVERLAY_STIFFNESS / (scale * scale))
        }
        dragLayerScaleAnim?.animateToFinalPosition(scale)

        // Falls linearly from 1 at scroll 0 to 0 at scroll 1.
        val alpha = Utilities.mapRange(scroll, 1f, 0f)
        dragLayerAlphaAnim?.animateToFinalPosition(alpha)
    }

    /**
     * Must precede onOverlayScrollChange; the proxy starts from the drag layer's current scale and
     * targets the value for this scroll.
     */
    fun prepareAnim(scroll: Float) {
        val overlayManager = mLauncher.overlayManager as? LauncherCallbacksImp
        val isZeroAlphaOverlay = overlayManager?.isZeroAlphaOverlay ?: false
        val workspace: OplusWorkspace = mLauncher.workspace
        val dragLayer: OplusDragLayer = mLauncher.dragLayer
        if (workspace.isSupportOverlayBlurAvailable) {
            AnimationLogger.logFloat("Prepare dragLayer scale anim, scroll: ", scroll, TAG)
            val scale = Utilities.mapRange(scroll, 1f, getMinScale(scroll))
            val animInfo = AnimInfo(dragLayer.scaleX, scale)
                .setSceneFlag(4)
                .setHandFollowScene(AbsAnimation.HandFollowScene.OVERLAY_SHOWN)
            dragLayerScaleAnim = dragLayer.animationImpl.createScaleHandFollowAnim(animInfo)
            dragLayerScaleAnim?.springAnimation?.addEndListener(mAnimEndListener)

        } else if (overlayScrollAlphaIfNeed(isZeroAlphaOverlay)) {
            AnimationLogger.logFloat("Prepare dragLayer alpha anim, scroll: ", scroll, TAG)
            val alpha = Utilities.mapRange(scroll, 1f, 0f)
            val animInfo = AnimInfo(dragLayer.alpha, alpha)
                .setSceneFlag(4)
                .setHandFollowScene(AbsAnimation.HandFollowScene.OVERLAY_SHOWN)
            dragLayerAlphaAnim = dragLayer.animationImpl.createAlphaHandFollowAnim(animInfo)
            dragLayerAlphaAnim?.springAnimation?.addEndListener(mAnimEndListener)
        }
        // Comes after a proxy is stored, since cpuBoost ignores calls while none exists.
        cpuBoost(true)
    }

    private fun overlayScrollAlphaIfNeed(isZeroAlphaOverlay: Boolean): Boolean = false

    private fun isSupportDragLayerAlpha(context: Context): Boolean {
        return if (PlatformLevelUtils.isAnimationLevelValid()) {
            // dragLayer alpha anim support level is 3 and 4
            PlatformLevelUtils.isAnimationLevel(3) || PlatformLevelUtils.isAnimationLevel(4)
        } else {
            PlatformLevelUtils.getGaussianLevel(context) == 1
        }
    }
}
