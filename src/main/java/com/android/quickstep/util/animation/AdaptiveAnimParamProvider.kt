/*
 * Turns a CustomRectFSpringAnim.AnimType into spring parameters by copying rows from the constant
 * tables into fields inherited from AnimParamProvider. initParam first clamps the global
 * AppLaunchAnimSpeedHandler.sSpeedLevel to 0..1 and uses it as the row index. It then picks a
 * table set by animation type, and device model or home-key interception can change that choice.
 * The nested AdaptiveContentAnimParam does the same for the inner content-view spring and its
 * scale factor.
 */
package com.android.quickstep.util.animation

import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ScreenUtils
import com.android.launcher.UiConfig
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.oplus.quickstep.utils.OplusAnimManager

/**
 * 启动动画 变量数据
 * @param animType [CustomRectFSpringAnim.AnimType]
 */
class AdaptiveAnimParamProvider(
        animType: CustomRectFSpringAnim.AnimType
) : AnimParamProvider(animType) {

    /**
     * Each call overwrites the inherited parameter fields for mAnimType. Types with no matching
     * branch keep whatever values the base class already holds.
     */
    override fun initParam() {
        // Clamping keeps every two-row table lookup in bounds. For example, a level of 2 becomes 1
        // and a level of -1 becomes 0.
        val speedLevel = Utilities.boundToRange(
                AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1)

        // All three opening types share one branch, so a reverse-to-open animation gets the same
        // springs as a launch from home.
        when (mAnimType) {
            CustomRectFSpringAnim.AnimType.OPEN_FROM_HOME,
            CustomRectFSpringAnim.AnimType.REVERSE_TO_OPEN,
            CustomRectFSpringAnim.AnimType.REVERSE_TO_OPEN_REMOTE -> {
                // On these models, level 1 gets the softer Prado tables, for example a geometry
                // stiffness of 390 instead of 600.
                val useHOtaPolicy = UiConfig.isPrado() || UiConfig.isKOF()
                if (!useHOtaPolicy) {
                    // The also block only gives the object the short name it. The order of the
                    // assignments does not matter, because each one sets a separate field.
                    AdaptiveAnimConstants.AppLaunchParam.also {
                        centerXParam = it.CENTER_X_PARAM[speedLevel]
                        rectYParam = it.RECT_Y_PARAM[speedLevel]
                        widthParam = it.WIDTH_PARAM[speedLevel]
                        rectRadioParam = it.RECT_RADIO_PARAM[speedLevel]
                        radiusParam = it.RADIUS_PARAM[speedLevel]
                        alphaParam = it.ALPHA_PARAM[speedLevel]
                        alphaStartDelay = it.ALPHA_START_DELAY[speedLevel]
                    }
                } else {
                    AdaptiveAnimConstants.PradoAppLaunchParam.also {
                        centerXParam = it.CENTER_X_PARAM[speedLevel]
                        rectYParam = it.RECT_Y_PARAM[speedLevel]
                        widthParam = it.WIDTH_PARAM[speedLevel]
                        rectRadioParam = it.RECT_RADIO_PARAM[speedLevel]
                        radiusParam = it.RADIUS_PARAM[speedLevel]
                        alphaParam = it.ALPHA_PARAM[speedLevel]
                        alphaStartDelay = it.ALPHA_START_DELAY[speedLevel]
                    }
                }
            }
            CustomRectFSpringAnim.AnimType.REMOTE_CLOSE_TO_HOME -> {
                AdaptiveAnimConstants.AppCloseToHomeParam.also {
                    centerXParam = it.CENTER_X_PARAM[speedLevel]
                    rectYParam = it.RECT_Y_PARAM[speedLevel]
                    widthParam = it.WIDTH_PARAM[speedLevel]
                    rectRadioParam = it.RECT_RADIO_PARAM[speedLevel]
                    radiusParam = it.RADIUS_PARAM[speedLevel]
                    alphaParam = it.ALPHA_PARAM[speedLevel]
                    alphaStartDelay = it.ALPHA_START_DELAY[speedLevel]
                }
            }
            // The assistant tables are assigned whole without a speed index, so their springs are
            // the same at both levels. Only alphaStartDelay is chosen by speed level here.
            CustomRectFSpringAnim.AnimType.REMOTE_CLOSE_TO_HOME_ASSISTANT -> {
                SpringAnimConstants.AppCloseToHomeAssistantParam.also {
                    centerXParam = it.CENTER_X_PARAM
                    rectYParam = it.RECT_Y_PARAM
                    widthParam = it.WIDTH_PARAM
                    rectRadioParam = it.RECT_RADIO_PARAM
                    radiusParam = it.RADIUS_PARAM
                    alphaParam = it.ALPHA_PARAM
                    alphaStartDelay = it.ALPHA_START_DELAY[speedLevel]
                }
            }
            // When the home key is intercepted, the close-to-home tables are used. With the same
            // geometry, this only changes the level-1 alpha delay from 80 to 85.
            CustomRectFSpringAnim.AnimType.SWIPE_TO_RECENTS, CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME -> {
                if (OplusAnimManager.isHomeKeyIntercept()) {
                    AdaptiveAnimConstants.AppCloseToHomeParam.also {
                        centerXParam = it.CENTER_X_PARAM[speedLevel]
                        rectYParam = it.RECT_Y_PARAM[speedLevel]
                        widthParam = it.WIDTH_PARAM[speedLevel]
                        rectRadioParam = it.RECT_RADIO_PARAM[speedLevel]
                        radiusParam = it.RADIUS_PARAM[speedLevel]
                        alphaParam = it.ALPHA_PARAM[speedLevel]
                        alphaStartDelay = it.ALPHA_START_DELAY[speedLevel]
                    }
                } else {
                    AdaptiveAnimConstants.SwipeUpToHomeParam.also {
                        centerXParam = it.CENTER_X_PARAM[speedLevel]
                        rectYParam = it.RECT_Y_PARAM[speedLevel]
                        widthParam = it.WIDTH_PARAM[speedLevel]
                        rectRadioParam = it.RECT_RADIO_PARAM[speedLevel]
                        radiusParam = it.RADIUS_PARAM[speedLevel]
                        alphaParam = it.ALPHA_PARAM[speedLevel]
                        alphaStartDelay = it.ALPHA_START_DELAY[speedLevel]
                    }
                }
            }
            // Like the close-to-home assistant branch, this takes the spring tables unindexed and
            // indexes only the alpha delay.
            CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME_ASSISTANT -> {
                SpringAnimConstants.SwipeUpToHomeAssistantParam.also {
                    centerXParam = it.CENTER_X_PARAM
                    rectYParam = it.RECT_Y_PARAM
                    widthParam = it.WIDTH_PARAM
                    rectRadioParam = it.RECT_RADIO_PARAM
                    radiusParam = it.RADIUS_PARAM
                    alphaParam = it.ALPHA_PARAM
                    alphaStartDelay = it.ALPHA_START_DELAY[speedLevel]
                }
            }
            // This branch, SWIPE_TO_BACK and SWIPE_TO_CAPSULE do not assign alphaStartDelay, so it
            // keeps its earlier value.
            CustomRectFSpringAnim.AnimType.GESTURE_TO_DRAG -> {
                SpringAnimConstants.GestureToDragParam.also {
                    centerXParam = it.CENTER_X_PARAM[speedLevel]
                    rectYParam = it.RECT_Y_PARAM[speedLevel]
                    widthParam = it.WIDTH_PARAM[speedLevel]
                    rectRadioParam = it.RECT_RADIO_PARAM[speedLevel]
                    radiusParam = it.RADIUS_PARAM[speedLevel]
                    alphaParam = it.ALPHA_PARAM[speedLevel]
                }
            }
            CustomRectFSpringAnim.AnimType.SWIPE_TO_BACK -> {
                SpringAnimConstants.SwipeToBackParam.also {
                    centerXParam = it.CENTER_X_PARAM[speedLevel]
                    rectYParam = it.RECT_Y_PARAM[speedLevel]
                    widthParam = it.WIDTH_PARAM[speedLevel]
                    rectRadioParam = it.RECT_RADIO_PARAM[speedLevel]
                    radiusParam = it.RADIUS_PARAM[speedLevel]
                    alphaParam = it.ALPHA_PARAM[speedLevel]
                }
            }
            CustomRectFSpringAnim.AnimType.SWIPE_TO_CAPSULE -> {
                SpringAnimConstants.SwipeToCapsuleParam.also {
                    centerXParam = it.CENTER_X_PARAM[speedLevel]
                    rectYParam = it.RECT_Y_PARAM[speedLevel]
                    widthParam = it.WIDTH_PARAM[speedLevel]
                    rectRadioParam = it.RECT_RADIO_PARAM[speedLevel]
                    radiusParam = it.RADIUS_PARAM[speedLevel]
                    alphaParam = it.ALPHA_PARAM[speedLevel]
                }
            }
            else -> {
            }
        }
    }

    /**
     * ContentViewAnim Param
     */
    class AdaptiveContentAnimParam(
            animType: CustomRectFSpringAnim.AnimType
    ) : ContentAnimParam(animType) {

        /**
         * Sets the content-view spring in param and the view scale in viewSacle for mAnimType,
         * using the same clamped speed level as the outer provider.
         */
        override fun initParam() {
            val speedLevel = Utilities.boundToRange(
                    AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1)

            // Only OPEN_FROM_HOME gets the launch content spring. REVERSE_TO_OPEN and the other
            // types fall through to the swipe-up tables, unlike the outer initParam.
            param = when (mAnimType) {
                CustomRectFSpringAnim.AnimType.OPEN_FROM_HOME -> {
                    SpringAnimConstants.AppLaunchParam.CONTENT_VIEW_PARAM[speedLevel]
                }
                CustomRectFSpringAnim.AnimType.REMOTE_CLOSE_TO_HOME -> {
                    SpringAnimConstants.AppCloseToHomeParam.CONTENT_VIEW_PARAM[speedLevel]
                }
                else -> {
                    // In adaptive low-animation mode, the content spring uses stiffness 4000 at
                    // both levels, which settles much faster than the normal table.
                    if (LauncherAnimConfig.isAdaptiveLowAnimation())
                        AdaptiveAnimConstants.SwipeUpToHomeParam.CONTENT_VIEW_PARAM_IN_LOW_ANIM[speedLevel]
                    else SpringAnimConstants.SwipeUpToHomeParam.CONTENT_VIEW_PARAM[speedLevel]
                }
            }

            // 折叠屏宽屏状态使用较大的缩放值
            viewSacle = if (ScreenUtils.isFoldScreenInWideSize()) {
                0.94f
            } else {
                0.9f
            }
        }
    }

}
