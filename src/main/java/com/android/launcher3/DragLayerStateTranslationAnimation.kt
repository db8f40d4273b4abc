/*
 * Sets the drag layer's scale and alpha when the launcher changes state, either at once through
 * setState or as animators added to a pending state animation. Both paths read a pair from the
 * target state, with index 0 as scale and index 1 as alpha. Each value defaults to 1 when the
 * state is null, and both are passed to the drag layer's animation implementation.
 */
package com.android.launcher3

import android.view.animation.Interpolator
import com.android.common.config.FeatureOption
import com.android.common.util.LauncherAnimConfig
import com.android.launcher.Launcher
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.states.StateAnimationConfig
import com.android.launcher3.uioverrides.states.BackgroundAppState
import com.android.launcher3.util.OplusWSNAnimationHelper
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.RecentsViewAnimUtil

class DragLayerStateTranslationAnimation(launcher: Launcher) : StateManager.StateHandler<LauncherState> {
    val mDragLayer: OplusDragLayer
    val mLauncher: Launcher

    init {
        mLauncher = launcher
        mDragLayer = launcher.getDragLayer()
    }

    override fun setState(state: LauncherState?) {
        // A background-app state that ignores depth and alpha changes leaves the drag layer
        // untouched.
        val isLauncherVisibleState = (state is BackgroundAppState
                && state.ignoreDepthAndAlphaChange())
        // While the app-to-home swipe into recents is running, updates toward NORMAL or ALL_APPS
        // are skipped entirely.
        val isInterceptSomeUiUpdate = (RecentsViewAnimUtil.isAppToHomeSwipeToRecentTogetherRunning()
                && (state == LauncherState.NORMAL || state == LauncherState.ALL_APPS))
        LogUtils.d(TAG, "setState isLauncherVisibleState: " + isLauncherVisibleState + ", isInterceptSomeUiUpdate: " + isInterceptSomeUiUpdate)
        if (isLauncherVisibleState || isInterceptSomeUiUpdate) {
            return
        }
        val scaleAndAlpha = state?.getDragLayerScaleAndAlpha(mLauncher)
        // Scale is always applied here, even when alpha is left alone below.
        mDragLayer.getAnimationImpl().stateSwitchForScale(false, scaleAndAlpha?.get(0) ?: 1f)
        // Going to NORMAL with lock state 2 and the unlock animation enabled, or whenever a WSN
        // animation is needed, leaves alpha unchanged and only logs.
        if (((mLauncher.getCurScreenLockState().lockState == 2
                        && !LauncherAnimConfig.isUnLockAnimDisable())
                        || OplusWSNAnimationHelper.needDoWsnAnimation())
            && LauncherState.NORMAL == state
        ) {
            LogUtils.d(TAG, "DragLayerStateTranslationAnimation setState=" + state
                    + ", mLauncher.curScreenLockState= " + mLauncher.getCurScreenLockState().lockState
                    + ", prepareWsnAnimation: " + OplusWSNAnimationHelper.needDoWsnAnimation())
        } else {
            // On RLM devices, a non-NORMAL state hides the drag layer outright instead of going
            // through the alpha switch, but only if the overlay is shown or the state is OVERVIEW.
            if (FeatureOption.isRLMDevice
                && (state != LauncherState.NORMAL) &&
                (mLauncher.getWorkspace().isOverlayShown() ||
                        (state == LauncherState.OVERVIEW))
            ) {
                mDragLayer.setAlpha(0f)
            } else {
                mDragLayer.getAnimationImpl().stateSwitchForAlpha(false, scaleAndAlpha?.get(1) ?: 1f)
            }
        }
    }

    override fun setStateWithAnimation(
        toState: LauncherState?,
        config: StateAnimationConfig?,
        animation: PendingAnimation?
    ) {
        val scaleAndAlpha = toState?.getDragLayerScaleAndAlpha(mLauncher)
        var interpolator: Interpolator? = null
        // Without a config the interpolator stays null, and that null is assigned to both
        // animators.
        if (config != null) {
            interpolator = config.getInterpolator(1, Interpolators.DEACCEL_2)
        }
        var anim =
            mDragLayer.animationImpl.stateSwitchForScale(true, scaleAndAlpha?.get(0) ?: 1f)

        // The animation implementation may return null, and then nothing is added for that
        // property.
        if (anim != null) {
            anim.interpolator = interpolator
            animation?.add(anim)
        }

        anim = mDragLayer.animationImpl.stateSwitchForAlpha(true, scaleAndAlpha?.get(1) ?: 1f)
        if (anim != null) {
            anim.interpolator = interpolator
            animation?.add(anim)
        }
    }

    companion object {
        private const val TAG = "DragLayerStateTranslationAnimation"
    }
}
