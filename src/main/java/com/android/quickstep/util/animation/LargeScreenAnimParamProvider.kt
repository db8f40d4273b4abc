/*
 * Supplies spring animation parameters for large screens, picking each value from constant tables
 * by animation type and by the launch speed level clamped to index 0 or 1. The outer initParam
 * fills the window rect springs: center X, rect Y, width, rect ratio, corner radius, alpha and
 * alpha start delay. Nested classes override initParam for the swipe velocities, background blur,
 * content view and separate animation. Each class reads AppLaunchAnimSpeedHandler.sSpeedLevel at
 * the moment initParam runs, so a speed change shows up only on the next call. Large-screen tables
 * are mixed with the shared SpringAnimConstants tables for drag, capsule, launch blur and fallback
 * cases.
 */
package com.android.quickstep.util.animation

import com.android.common.util.ScreenUtils
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.quickstep.util.animation.CustomRectFSpringAnim.AnimType
import com.oplus.quickstep.utils.OplusAnimManager

class LargeScreenAnimParamProvider(animType: AnimType) : AnimParamProvider(animType) {
    /**
     * Velocity limits for swipe-up. The width strategy and the X and Y velocity scales vary with
     * speed level. The X and Y maximums are single constants, and the width and radio maximums are
     * fixed literals.
     */
    class LargeScreenSwipeUpVelocityParam : AnimParamProvider.SwipeUpVelocityParam() {
        override fun initParam() {
            // boundToRange clamps the level into 0..1, so a level of 3 gives index 1 and -1 gives
            // index 0. This keeps every lookup below within the first two entries of each table.
            val index =
                    Utilities.boundToRange(AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1)
            maxWidthVelocity = 18.0f
            widthVelocityStrategy =
                    LargeScreenAnimConstants.SwipeUpToHomeParam.WIDTH_VELOCITY_RATE_Y[index]
            xVelocityScale =
                    LargeScreenAnimConstants.SwipeUpToHomeParam.SCALE_X_VELOCITY[index]
            maxXVelocity = LargeScreenAnimConstants.SwipeUpToHomeParam.MAX_X_VELOCITY
            yVelocityScale =
                    LargeScreenAnimConstants.SwipeUpToHomeParam.SCALE_Y_VELOCITY[index]
            maxYVelocity = LargeScreenAnimConstants.SwipeUpToHomeParam.MAX_Y_VELOCITY
            maxRadioVelocity = 19.5f
        }
    }

    /**
     * Same shape as the swipe-up velocities, but every indexed and maximum value comes from
     * SwipeToBackParam. The width and radio maximums are the same fixed literals as for swipe-up.
     */
    class LargeScreenSwipeToBackVelocityParam : AnimParamProvider.SwipeToBackVelocityParam() {
        override fun initParam() {
            val index =
                    Utilities.boundToRange(AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1)
            maxWidthVelocity = 18.0f
            widthVelocityStrategy =
                    LargeScreenAnimConstants.SwipeToBackParam.WIDTH_VELOCITY_RATE_Y[index]
            xVelocityScale =
                    LargeScreenAnimConstants.SwipeToBackParam.SCALE_X_VELOCITY[index]
            maxXVelocity = LargeScreenAnimConstants.SwipeToBackParam.MAX_X_VELOCITY
            yVelocityScale =
                    LargeScreenAnimConstants.SwipeToBackParam.SCALE_Y_VELOCITY[index]
            maxYVelocity = LargeScreenAnimConstants.SwipeToBackParam.MAX_Y_VELOCITY
            maxRadioVelocity = 19.5f
        }
    }

    /**
     * Background blur strength, chosen by the animation type this instance was constructed with
     * and by the clamped speed level.
     */
    class LargeScreenBgBlurAnimParam(animType: AnimType) : AnimParamProvider.BackgroundBlurAnimParam(
        animType) {
        override fun initParam() {
            val index =
                Utilities.boundToRange(
                    AppLaunchAnimSpeedHandler.sSpeedLevel,
                    0, 1)
            // Swipe-to-home and remote close-to-home use the large-screen BG_BLUR_ASSISTANT
            // tables, while launch and drag use shared SpringAnimConstants tables. Any other type,
            // swipe-to-back included, falls back to the shared swipe-up blur.
            blur = when (animType) {
                AnimType.SWIPE_TO_HOME -> {
                    LargeScreenAnimConstants.SwipeUpToHomeParam.BG_BLUR_ASSISTANT[index]
                }
                AnimType.REMOTE_CLOSE_TO_HOME -> {
                    LargeScreenAnimConstants.AppCloseToHomeParam.BG_BLUR_ASSISTANT[index]
                }
                AnimType.OPEN_FROM_HOME -> {
                    SpringAnimConstants.AppLaunchParam.BACKGROUND_BLUR[index]
                }
                AnimType.GESTURE_TO_DRAG -> {
                    SpringAnimConstants.GestureToDragParam.BACKGROUND_BLUR[index]
                }
                else -> {
                    SpringAnimConstants.SwipeUpToHomeParam.BACKGROUND_BLUR[index]
                }
            }
        }
    }

    class LargeScreenContentAnimParam(animType: AnimType) : AnimParamProvider.ContentAnimParam(animType) {
        override fun initParam() {
            val index =
                Utilities.boundToRange(
                    AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1)
            // Only launch and remote close-to-home have their own large-screen content tables.
            // Every other type, including swipe-to-recents and swipe-to-back, reuses the swipe-up
            // content parameters.
            param = when (mAnimType) {
                AnimType.OPEN_FROM_HOME -> {
                    LargeScreenAnimConstants.AppLaunchParam.CONTENT_VIEW_PARAM[index]
                }
                AnimType.REMOTE_CLOSE_TO_HOME -> {
                    LargeScreenAnimConstants.AppCloseToHomeParam.CONTENT_VIEW_PARAM[index]
                }
                else -> {
                    LargeScreenAnimConstants.SwipeUpToHomeParam.CONTENT_VIEW_PARAM[index]
                }
            }

            // Back swipes scale the view to 0.96. For other types the fold-screen wide-size check
            // runs on every call, giving 0.94 when it holds and 0.9 otherwise, so the result can
            // change between calls.
            viewSacle = when (mAnimType) {
                AnimType.SWIPE_TO_BACK -> {
                    0.96f
                }
                else -> {
                    if (ScreenUtils.isFoldScreenInWideSize()) {
                        0.94f
                    } else {
                        0.9f
                    }
                }
            }
        }
    }

    /**
     * Separate-animation parameters ignore the animation type and depend on the speed level alone.
     */
    class LargeScreenSeparateAnimParam : AnimParamProvider.SeparateAnimParam() {
        override fun initParam() {
            val index =
                Utilities.boundToRange(AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1)
            param = LargeScreenAnimConstants.SeparateAnimParam.PARAM[index]
        }
    }

    /**
     * Writes the window rect spring parameters for mAnimType. A type with no branch here falls
     * into the empty else and leaves every field at its previous value.
     */
    override fun initParam() {
        val speed = AppLaunchAnimSpeedHandler.sSpeedLevel
        val index = Utilities.boundToRange(speed, 0, 1)
        when (mAnimType) {
            // Launch and both reverse-to-open types share the large-screen launch tables.
            AnimType.OPEN_FROM_HOME,
            AnimType.REVERSE_TO_OPEN,
            AnimType.REVERSE_TO_OPEN_REMOTE -> {
                centerXParam =
                        LargeScreenAnimConstants.AppLaunchParam.CENTER_X_PARAM[index]
                rectYParam = LargeScreenAnimConstants.AppLaunchParam.RECT_Y_PARAM[index]
                widthParam = LargeScreenAnimConstants.AppLaunchParam.WIDTH_PARAM[index]
                rectRadioParam = LargeScreenAnimConstants.AppLaunchParam.RECT_RADIO_PARAM[index]
                radiusParam = LargeScreenAnimConstants.AppLaunchParam.RADIUS_PARAM[index]
                alphaParam = LargeScreenAnimConstants.AppLaunchParam.ALPHA_PARAM[index]
                alphaStartDelay = LargeScreenAnimConstants.AppLaunchParam.ALPHA_START_DELAY[index]
            }

            AnimType.SWIPE_TO_RECENTS, AnimType.SWIPE_TO_HOME -> {
                // When isHomeKeyIntercept() returns true, a swipe to home or recents takes the
                // same app-close-to-home values as REMOTE_CLOSE_TO_HOME. Otherwise it uses the
                // swipe-up tables.
                if (OplusAnimManager.isHomeKeyIntercept()) {
                    centerXParam = LargeScreenAnimConstants.AppCloseToHomeParam.CENTER_X_PARAM[index]
                    rectYParam = LargeScreenAnimConstants.AppCloseToHomeParam.RECT_Y_PARAM[index]
                    widthParam = LargeScreenAnimConstants.AppCloseToHomeParam.WIDTH_PARAM[index]
                    rectRadioParam = LargeScreenAnimConstants.AppCloseToHomeParam.RECT_RADIO_PARAM[index]
                    radiusParam = LargeScreenAnimConstants.AppCloseToHomeParam.RADIUS_PARAM[index]
                    alphaParam = LargeScreenAnimConstants.AppCloseToHomeParam.ALPHA_PARAM[index]
                    alphaStartDelay = LargeScreenAnimConstants.AppCloseToHomeParam.ALPHA_START_DELAY[index]
                } else {
                    centerXParam = LargeScreenAnimConstants.SwipeUpToHomeParam.CENTER_X_PARAM[index]
                    rectYParam = LargeScreenAnimConstants.SwipeUpToHomeParam.RECT_Y_PARAM[index]
                    widthParam = LargeScreenAnimConstants.SwipeUpToHomeParam.WIDTH_PARAM[index]
                    rectRadioParam = LargeScreenAnimConstants.SwipeUpToHomeParam.RECT_RADIO_PARAM[index]
                    radiusParam = LargeScreenAnimConstants.SwipeUpToHomeParam.RADIUS_PARAM[index]
                    alphaParam = LargeScreenAnimConstants.SwipeUpToHomeParam.ALPHA_PARAM[index]
                    alphaStartDelay = LargeScreenAnimConstants.SwipeUpToHomeParam.ALPHA_START_DELAY[index]
                }
            }

            // The assistant variants use single, speed-independent values for the six rect
            // springs. Only the alpha start delay is indexed, and it comes from the shared
            // SpringAnimConstants tables rather than the large-screen ones.
            AnimType.SWIPE_TO_HOME_ASSISTANT -> {
                centerXParam = LargeScreenAnimConstants.SwipeUpToHomeAssistantParam.CENTER_X_PARAM
                rectYParam = LargeScreenAnimConstants.SwipeUpToHomeAssistantParam.RECT_Y_PARAM
                widthParam = LargeScreenAnimConstants.SwipeUpToHomeAssistantParam.WIDTH_PARAM
                rectRadioParam = LargeScreenAnimConstants.SwipeUpToHomeAssistantParam.RECT_RADIO_PARAM
                radiusParam = LargeScreenAnimConstants.SwipeUpToHomeAssistantParam.RADIUS_PARAM
                alphaParam = LargeScreenAnimConstants.SwipeUpToHomeAssistantParam.ALPHA_PARAM
                alphaStartDelay = SpringAnimConstants.SwipeUpToHomeAssistantParam.ALPHA_START_DELAY[index]
            }

            AnimType.REMOTE_CLOSE_TO_HOME_ASSISTANT -> {
                centerXParam = LargeScreenAnimConstants.AppCloseToHomeAssistantParam.CENTER_X_PARAM
                rectYParam = LargeScreenAnimConstants.AppCloseToHomeAssistantParam.RECT_Y_PARAM
                widthParam = LargeScreenAnimConstants.AppCloseToHomeAssistantParam.WIDTH_PARAM
                rectRadioParam = LargeScreenAnimConstants.AppCloseToHomeAssistantParam.RECT_RADIO_PARAM
                radiusParam = LargeScreenAnimConstants.AppCloseToHomeAssistantParam.RADIUS_PARAM
                alphaParam = LargeScreenAnimConstants.AppCloseToHomeAssistantParam.ALPHA_PARAM
                alphaStartDelay = SpringAnimConstants.AppCloseToHomeAssistantParam.ALPHA_START_DELAY[index]
            }

            // Reads the same app-close-to-home tables as the intercepted swipe branch above,
            // indexed the same way.
            AnimType.REMOTE_CLOSE_TO_HOME -> {
                centerXParam = LargeScreenAnimConstants.AppCloseToHomeParam.CENTER_X_PARAM[index]
                rectYParam = LargeScreenAnimConstants.AppCloseToHomeParam.RECT_Y_PARAM[index]
                widthParam = LargeScreenAnimConstants.AppCloseToHomeParam.WIDTH_PARAM[index]
                rectRadioParam = LargeScreenAnimConstants.AppCloseToHomeParam.RECT_RADIO_PARAM[index]
                radiusParam = LargeScreenAnimConstants.AppCloseToHomeParam.RADIUS_PARAM[index]
                alphaParam = LargeScreenAnimConstants.AppCloseToHomeParam.ALPHA_PARAM[index]
                alphaStartDelay = LargeScreenAnimConstants.AppCloseToHomeParam.ALPHA_START_DELAY[index]
            }

            // Drag, back and capsule set no alphaStartDelay, so it keeps whatever an earlier
            // assignment or a previous initParam call stored. Drag and capsule read only shared
            // SpringAnimConstants tables.
            AnimType.GESTURE_TO_DRAG -> {
                centerXParam = SpringAnimConstants.GestureToDragParam.CENTER_X_PARAM[index]
                rectYParam = SpringAnimConstants.GestureToDragParam.RECT_Y_PARAM[index]
                widthParam = SpringAnimConstants.GestureToDragParam.WIDTH_PARAM[index]
                rectRadioParam = SpringAnimConstants.GestureToDragParam.RECT_RADIO_PARAM[index]
                radiusParam = SpringAnimConstants.GestureToDragParam.RADIUS_PARAM[index]
                alphaParam = SpringAnimConstants.GestureToDragParam.ALPHA_PARAM[index]
            }

            AnimType.SWIPE_TO_BACK -> {
                centerXParam = LargeScreenAnimConstants.SwipeToBackParam.CENTER_X_PARAM[index]
                rectYParam = LargeScreenAnimConstants.SwipeToBackParam.RECT_Y_PARAM[index]
                widthParam = LargeScreenAnimConstants.SwipeToBackParam.WIDTH_PARAM[index]
                rectRadioParam = LargeScreenAnimConstants.SwipeToBackParam.RECT_RADIO_PARAM[index]
                radiusParam = LargeScreenAnimConstants.SwipeToBackParam.RADIUS_PARAM[index]
                alphaParam = LargeScreenAnimConstants.SwipeToBackParam.ALPHA_PARAM[index]
            }

            AnimType.SWIPE_TO_CAPSULE -> {
                centerXParam = SpringAnimConstants.SwipeToCapsuleParam.CENTER_X_PARAM[index]
                rectYParam = SpringAnimConstants.SwipeToCapsuleParam.RECT_Y_PARAM[index]
                widthParam = SpringAnimConstants.SwipeToCapsuleParam.WIDTH_PARAM[index]
                rectRadioParam = SpringAnimConstants.SwipeToCapsuleParam.RECT_RADIO_PARAM[index]
                radiusParam = SpringAnimConstants.SwipeToCapsuleParam.RADIUS_PARAM[index]
                alphaParam = SpringAnimConstants.SwipeToCapsuleParam.ALPHA_PARAM[index]
            }

            else -> {}
        }
    }
}
