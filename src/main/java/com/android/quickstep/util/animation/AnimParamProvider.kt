/*
 * Picks spring-animation tuning for launcher window transitions from preset tables, keyed by an
 * AnimType and by the current launch speed level clamped to 0 or 1. AnimParamProvider holds one
 * FloatArray per animated property (centre X, rect Y, width, rect ratio, corner radius, alpha),
 * and the nested classes do the same for background blur, content view, separate animation and
 * swipe velocity limits. Every class fills its fields from an open initParam() called during
 * construction, so subclasses supply other presets by overriding it. The companion factories
 * choose adaptive, large-screen or default variants from device checks.
 */
package com.android.quickstep.util.animation

import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ScreenUtils
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.quickstep.util.animation.CustomRectFSpringAnim.AnimType
import com.oplus.quickstep.utils.OplusAnimManager

open class AnimParamProvider {
    /**
     * Each array is assigned by reference straight from a SpringAnimConstants table, so writing
     * into it in place would change that preset for every later provider; copy it before changing
     * elements, as updateLightOSParam does.
     */
    lateinit var centerXParam: FloatArray
    lateinit var widthParam: FloatArray
    lateinit var radiusParam: FloatArray
    lateinit var rectYParam: FloatArray
    lateinit var rectRadioParam: FloatArray
    lateinit var alphaParam: FloatArray
    /**
     * Keeps 0 when the chosen AnimType branch does not set it, which is the case for
     * GESTURE_TO_DRAG, SWIPE_TO_BACK, SWIPE_TO_CAPSULE and unmatched types.
     */
    var alphaStartDelay = 0L

    /**
     * Not lateinit, so it must be assigned before initParam runs; the single-argument constructor
     * does this first.
     */
    var mAnimType: AnimType

    /**
     * Uses SWIPE_TO_RECENTS only to run initParam; every array it loads is then replaced by
     * animParams.
     */
    constructor(animParams: AnimParams) : this(AnimType.SWIPE_TO_RECENTS, animParams)
    /**
     * Delegates first, so initParam loads the preset for animType, and then each field is
     * overwritten from animParams. The result is the explicit values whatever preset was chosen.
     */
    constructor(animType: AnimType, animParams: AnimParams) : this(animType) {
        centerXParam = animParams.centerXParam
        rectYParam = animParams.rectYParam
        widthParam = animParams.widthParam
        rectRadioParam = animParams.rectRadioParam
        radiusParam = animParams.radiusParam
        alphaParam = animParams.alphaParam
        alphaStartDelay = animParams.alphaStartDelay
    }

    /**
     * Any subclass override of initParam runs here, inside the base constructor and before the
     * subclass's own property initializers.
     */
    constructor(mAnimType: AnimType) {
        this.mAnimType = mAnimType
        initParam()
    }

    /**
     * Used only when adaptive low animation is on. Index 0 of each array is the stiffness slot
     * named by AnimParams' checks, so only stiffness is scaled and damping is left as it is. For
     * example, a stiffness of 100 becomes 156.
     */
    private fun updateLightOSParam() {
        if (LauncherAnimConfig.isAdaptiveLowAnimation()) {
            // Clones first so that the multiplication below changes this provider's copies and not
            // the shared constant tables.
            centerXParam = centerXParam.clone()
            rectYParam = rectYParam.clone()
            widthParam = widthParam.clone()
            rectRadioParam = rectRadioParam.clone()
            radiusParam = radiusParam.clone()
            alphaParam = alphaParam.clone()

            centerXParam[0] *= STIFFNESS_MULTIPLIER
            rectYParam[0] *= STIFFNESS_MULTIPLIER
            widthParam[0] *= STIFFNESS_MULTIPLIER
            rectRadioParam[0] *= STIFFNESS_MULTIPLIER
            radiusParam[0] *= STIFFNESS_MULTIPLIER
            alphaParam[0] *= STIFFNESS_MULTIPLIER
        }
    }

    /**
     * Clamps the global speed level to 0..1, then indexes the per-speed preset pairs. A level of 3
     * gives 1 and a level of -1 gives 0. For types that reach the empty else branch, the arrays
     * stay unset, and reading them throws UninitializedPropertyAccessException unless the
     * AnimParams constructor fills them afterwards.
     */
    open fun initParam() {
        val speedlevel = AppLaunchAnimSpeedHandler.sSpeedLevel
        val curSpeedLevel = Utilities.boundToRange(speedlevel, 0, 1)
        when (mAnimType) {
            AnimType.OPEN_FROM_HOME, AnimType.REVERSE_TO_OPEN, AnimType.REVERSE_TO_OPEN_REMOTE -> {
                SpringAnimConstants.AppLaunchParam.run {
                    centerXParam = CENTER_X_PARAM[curSpeedLevel]
                    rectYParam = RECT_Y_PARAM[curSpeedLevel]
                    widthParam = WIDTH_PARAM[curSpeedLevel]
                    rectRadioParam = RECT_RADIO_PARAM[curSpeedLevel]
                    radiusParam = RADIUS_PARAM[curSpeedLevel]
                    alphaParam = ALPHA_PARAM[curSpeedLevel]
                    alphaStartDelay = ALPHA_START_DELAY[curSpeedLevel]
                }
            }
            AnimType.REMOTE_CLOSE_TO_HOME -> {
                SpringAnimConstants.AppCloseToHomeParam.run {
                    centerXParam = CENTER_X_PARAM[curSpeedLevel]
                    rectYParam = RECT_Y_PARAM[curSpeedLevel]
                    widthParam = WIDTH_PARAM[curSpeedLevel]
                    rectRadioParam = RECT_RADIO_PARAM[curSpeedLevel]
                    radiusParam = RADIUS_PARAM[curSpeedLevel]
                    alphaParam = ALPHA_PARAM[curSpeedLevel]
                    alphaStartDelay = ALPHA_START_DELAY[curSpeedLevel]
                }
            }
            // The assistant presets hold a single array per property with no speed variants, so
            // they are not indexed. Only the alpha start delay still depends on the speed level.
            AnimType.REMOTE_CLOSE_TO_HOME_ASSISTANT -> {
                SpringAnimConstants.AppCloseToHomeAssistantParam.run {
                    centerXParam = CENTER_X_PARAM
                    rectYParam = RECT_Y_PARAM
                    widthParam = WIDTH_PARAM
                    rectRadioParam = RECT_RADIO_PARAM
                    radiusParam = RADIUS_PARAM
                    alphaParam = ALPHA_PARAM
                    alphaStartDelay = ALPHA_START_DELAY[curSpeedLevel]
                }
            }
            AnimType.SWIPE_TO_RECENTS, AnimType.SWIPE_TO_HOME -> {
                // While the home key is intercepted, swipe gestures take the close-to-home preset
                // instead of the swipe-up preset.
                if (OplusAnimManager.isHomeKeyIntercept()) {
                    SpringAnimConstants.AppCloseToHomeParam.run {
                        centerXParam = CENTER_X_PARAM[curSpeedLevel]
                        rectYParam = RECT_Y_PARAM[curSpeedLevel]
                        widthParam = WIDTH_PARAM[curSpeedLevel]
                        rectRadioParam = RECT_RADIO_PARAM[curSpeedLevel]
                        radiusParam = RADIUS_PARAM[curSpeedLevel]
                        alphaParam = ALPHA_PARAM[curSpeedLevel]
                        alphaStartDelay = ALPHA_START_DELAY[curSpeedLevel]
                    }
                } else {
                    SpringAnimConstants.SwipeUpToHomeParam.run {
                        centerXParam = CENTER_X_PARAM[curSpeedLevel]
                        rectYParam = RECT_Y_PARAM[curSpeedLevel]
                        widthParam = WIDTH_PARAM[curSpeedLevel]
                        rectRadioParam = RECT_RADIO_PARAM[curSpeedLevel]
                        radiusParam = RADIUS_PARAM[curSpeedLevel]
                        alphaParam = ALPHA_PARAM[curSpeedLevel]
                        alphaStartDelay = ALPHA_START_DELAY[curSpeedLevel]
                    }
                }
            }

            AnimType.SWIPE_TO_HOME_ASSISTANT -> {
                SpringAnimConstants.SwipeUpToHomeAssistantParam.run {
                    centerXParam = CENTER_X_PARAM
                    rectYParam = RECT_Y_PARAM
                    widthParam = WIDTH_PARAM
                    rectRadioParam = RECT_RADIO_PARAM
                    radiusParam = RADIUS_PARAM
                    alphaParam = ALPHA_PARAM
                    alphaStartDelay = ALPHA_START_DELAY[curSpeedLevel]
                }
            }
            // This branch and the two after it leave alphaStartDelay untouched.
            AnimType.GESTURE_TO_DRAG -> {
                SpringAnimConstants.GestureToDragParam.run {
                    centerXParam = CENTER_X_PARAM[curSpeedLevel]
                    rectYParam = RECT_Y_PARAM[curSpeedLevel]
                    widthParam = WIDTH_PARAM[curSpeedLevel]
                    rectRadioParam = RECT_RADIO_PARAM[curSpeedLevel]
                    radiusParam = RADIUS_PARAM[curSpeedLevel]
                    alphaParam = ALPHA_PARAM[curSpeedLevel]
                }
            }

            AnimType.SWIPE_TO_BACK -> {
                SpringAnimConstants.SwipeToBackParam.run {
                    centerXParam = CENTER_X_PARAM[curSpeedLevel]
                    rectYParam = RECT_Y_PARAM[curSpeedLevel]
                    widthParam = WIDTH_PARAM[curSpeedLevel]
                    rectRadioParam = RECT_RADIO_PARAM[curSpeedLevel]
                    radiusParam = RADIUS_PARAM[curSpeedLevel]
                    alphaParam = ALPHA_PARAM[curSpeedLevel]
                }
            }

            AnimType.SWIPE_TO_CAPSULE -> {
                SpringAnimConstants.SwipeToCapsuleParam.run {
                    centerXParam = CENTER_X_PARAM[curSpeedLevel]
                    rectYParam = RECT_Y_PARAM[curSpeedLevel]
                    widthParam = WIDTH_PARAM[curSpeedLevel]
                    rectRadioParam = RECT_RADIO_PARAM[curSpeedLevel]
                    radiusParam = RADIUS_PARAM[curSpeedLevel]
                    alphaParam = ALPHA_PARAM[curSpeedLevel]
                }
            }

            else -> {}
        }
    }

    /**
     * Explicit spring values for the AnimParams constructor. The four MinVisibleChange values
     * default to 0f and are carried only for equality and hashing here.
     */
    data class AnimParams(
        val centerXParam: FloatArray,
        val rectYParam: FloatArray,
        val widthParam: FloatArray,
        val rectRadioParam: FloatArray,
        val radiusParam: FloatArray,
        val alphaParam: FloatArray,
        val alphaStartDelay: Long,
        val centerXMinVisibleChange: Float = 0f,
        val rectYMinVisibleChange: Float = 0f,
        val widthMinVisibleChange: Float = 0f,
        val radiusMinVisibleChange: Float = 0f
    ) {
        /**
         * Each property array must have exactly two entries, which the messages name as
         * [stiffness, dampingRatio]. Any other length fails construction with
         * IllegalArgumentException before the object can be used.
         */
        init {
            if (centerXParam.size != 2) {
                throw IllegalArgumentException(
                    "centerXParam must contain " +
                            "[stiffness, dampingRatio]"
                )
            }
            if (rectYParam.size != 2) {
                throw IllegalArgumentException(
                    "rectYParam must contain " +
                            "[stiffness, dampingRatio]"
                )
            }
            if (widthParam.size != 2) {
                throw IllegalArgumentException(
                    "widthParam must contain " +
                            "[stiffness, dampingRatio]"
                )
            }
            if (rectRadioParam.size != 2) {
                throw IllegalArgumentException(
                    "rectRadioParam must contain " +
                            "[stiffness, dampingRatio]"
                )
            }
            if (radiusParam.size != 2) {
                throw IllegalArgumentException(
                    "radiusParam must contain " +
                            "[stiffness, dampingRatio]"
                )
            }
            if (alphaParam.size != 2) {
                throw IllegalArgumentException(
                    "alphaParam must contain " +
                            "[stiffness, dampingRatio]"
                )
            }
        }

        // Arrays are compared by content, not by reference
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Requires the exact same runtime class, so an instance of a subclass never equals a
            // plain AnimParams.
            if (javaClass != other?.javaClass) return false

            other as AnimParams

            // The generated data-class equals would compare arrays by reference, so two AnimParams
            // holding separate arrays with identical numbers would differ without these
            // contentEquals checks.
            if (!centerXParam.contentEquals(other.centerXParam)) return false
            if (!rectYParam.contentEquals(other.rectYParam)) return false
            if (!widthParam.contentEquals(other.widthParam)) return false
            if (!rectRadioParam.contentEquals(other.rectRadioParam)) return false
            if (!radiusParam.contentEquals(other.radiusParam)) return false
            if (!alphaParam.contentEquals(other.alphaParam)) return false
            if (alphaStartDelay != other.alphaStartDelay) return false
            if (centerXMinVisibleChange != other.centerXMinVisibleChange) return false
            if (rectYMinVisibleChange != other.rectYMinVisibleChange) return false
            if (widthMinVisibleChange != other.widthMinVisibleChange) return false
            if (radiusMinVisibleChange != other.radiusMinVisibleChange) return false

            return true
        }

        /**
         * Mirrors equals field by field, hashing arrays by content, so that objects which are
         * equal also hash equally. Each step multiplies the running result by 31 and adds the next
         * field's hash.
         */
        override fun hashCode(): Int {
            var result = centerXParam.contentHashCode()
            result = RESULT_CODE * result + rectYParam.contentHashCode()
            result = RESULT_CODE * result + widthParam.contentHashCode()
            result = RESULT_CODE * result + rectRadioParam.contentHashCode()
            result = RESULT_CODE * result + radiusParam.contentHashCode()
            result = RESULT_CODE * result + alphaParam.contentHashCode()
            result = RESULT_CODE * result + alphaStartDelay.hashCode()
            result = RESULT_CODE * result + centerXMinVisibleChange.hashCode()
            result = RESULT_CODE * result + rectYMinVisibleChange.hashCode()
            result = RESULT_CODE * result + widthMinVisibleChange.hashCode()
            result = RESULT_CODE * result + radiusMinVisibleChange.hashCode()
            return result
        }

        companion object {
            private const val RESULT_CODE = 31
        }
    }

    /**
     * Loads a single blur spring array for the given type.
     */
    open class BackgroundBlurAnimParam(val animType: AnimType) {
        lateinit var blur: FloatArray

        init {
            initParam()
        }

        open fun initParam() {
            val curSpeedLevel = Utilities.boundToRange(AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1)
            // Only three types have their own blur preset. Every other type, including the reverse
            // and swipe types, falls back to the swipe-up-to-home blur.
            blur = when (animType) {
                AnimType.OPEN_FROM_HOME -> SpringAnimConstants.AppLaunchParam.BACKGROUND_BLUR[curSpeedLevel]
                AnimType.REMOTE_CLOSE_TO_HOME -> SpringAnimConstants.AppCloseToHomeParam.BACKGROUND_BLUR[curSpeedLevel]
                AnimType.GESTURE_TO_DRAG -> SpringAnimConstants.GestureToDragParam.BACKGROUND_BLUR[curSpeedLevel]
                else -> SpringAnimConstants.SwipeUpToHomeParam.BACKGROUND_BLUR[curSpeedLevel]
            }
        }
    }

    /**
     * Loads the content view spring and the scale used for the content view.
     */
    open class ContentAnimParam(var mAnimType: AnimType) {
        lateinit var param: FloatArray
        /**
         * The initializer is declared above init, so it runs first and initParam then sets the
         * value. Moving init above this line would let 0.9f overwrite whatever an overriding
         * initParam chose.
         */
        var viewSacle = 0.9f

        init {
            initParam()
        }

        open fun initParam() {
            val curSpeedLevel = Utilities.boundToRange(AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1)
            // Only OPEN_FROM_HOME and REMOTE_CLOSE_TO_HOME have their own content presets. All
            // other types use the swipe-up-to-home one.
            param = when (mAnimType) {
                AnimType.OPEN_FROM_HOME -> SpringAnimConstants.AppLaunchParam.CONTENT_VIEW_PARAM[curSpeedLevel]
                AnimType.REMOTE_CLOSE_TO_HOME -> SpringAnimConstants.AppCloseToHomeParam.CONTENT_VIEW_PARAM[curSpeedLevel]
                else -> SpringAnimConstants.SwipeUpToHomeParam.CONTENT_VIEW_PARAM[curSpeedLevel]
            }
            viewSacle = MIN_SCALE
        }

        companion object {
            const val MIN_SCALE_SWIPE_BACK = 0.96f
            const val MIN_SCALE_LANDSCAPE = 0.94f

            const val MIN_SCALE = 0.9f
        }
    }

    /**
     * Takes no AnimType and loads one speed-indexed preset.
     */
    open class SeparateAnimParam {
        lateinit var param: FloatArray

        init {
            initParam()
        }

        open fun initParam() {
            val curSpeedLevel = Utilities.boundToRange(AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1)
            param = SpringAnimConstants.SeparateAnimParam.PARAM[curSpeedLevel]
        }
    }

    /**
     * Velocity scales and caps for the swipe-back gesture. Each field starts with a neutral
     * default and is replaced in initParam.
     */
    open class SwipeToBackVelocityParam {
        var widthVelocityStrategy = floatArrayOf(0f, 0f)
        var xVelocityScale = floatArrayOf(1.0f, 1.0f)
        var maxXVelocity = floatArrayOf(0.0f, 0.0f)
        var yVelocityScale = floatArrayOf(1.0f, 1.0f)
        var maxYVelocity = floatArrayOf(0.0f, 0.0f)
        var maxWidthVelocity = 0f
        var maxRadioVelocity = 0f

        /**
         * This block follows the property initializers, so the table values set here are not reset
         * by the defaults above.
         */
        init {
            initParam()
        }

        open fun initParam() {
            val curSpeedLevel = Utilities.boundToRange(AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1)
            // These two caps are fixed constants and do not depend on the speed level.
            maxWidthVelocity = 18.0f
            widthVelocityStrategy =
                SpringAnimConstants.SwipeToBackParam.WIDTH_VELOCITY_RATE_Y[curSpeedLevel]
            xVelocityScale = SpringAnimConstants.SwipeToBackParam.SCALE_X_VELOCITY[curSpeedLevel]
            // The max X and Y tables are shared by both speed levels, unlike the scale tables,
            // which are indexed.
            maxXVelocity = SpringAnimConstants.SwipeToBackParam.MAX_X_VELOCITY
            yVelocityScale = SpringAnimConstants.SwipeToBackParam.SCALE_Y_VELOCITY[curSpeedLevel]
            maxYVelocity = SpringAnimConstants.SwipeToBackParam.MAX_Y_VELOCITY
            maxRadioVelocity = 19.5f
        }
    }

    /**
     * Has the same layout and fill order as SwipeToBackVelocityParam, but reads the
     * swipe-up-to-home tables.
     */
    open class SwipeUpVelocityParam {
        var widthVelocityStrategy = floatArrayOf(0f, 0f)
        var xVelocityScale = floatArrayOf(1.0f, 1.0f)
        var maxXVelocity = floatArrayOf(0.0f, 0.0f)
        var yVelocityScale = floatArrayOf(1.0f, 1.0f)
        var maxYVelocity = floatArrayOf(0.0f, 0.0f)
        var maxWidthVelocity = 0f
        var maxRadioVelocity = 0f

        init {
            initParam()
        }

        open fun initParam() {
            val curSpeedLevel = Utilities.boundToRange(AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1)
            maxWidthVelocity = 18.0f
            widthVelocityStrategy =
                SpringAnimConstants.SwipeUpToHomeParam.WIDTH_VELOCITY_RATE_Y[curSpeedLevel]
            xVelocityScale = SpringAnimConstants.SwipeUpToHomeParam.SCALE_X_VELOCITY[curSpeedLevel]
            maxXVelocity = SpringAnimConstants.SwipeUpToHomeParam.MAX_X_VELOCITY
            yVelocityScale = SpringAnimConstants.SwipeUpToHomeParam.SCALE_Y_VELOCITY[curSpeedLevel]
            maxYVelocity = SpringAnimConstants.SwipeUpToHomeParam.MAX_Y_VELOCITY
            maxRadioVelocity = 19.5f
        }
    }

    companion object {
        /**
         * Multiplies stiffness in updateLightOSParam.
         */
        private const val STIFFNESS_MULTIPLIER = 1.56f

        /**
         * Get CustomRectFSpringAnim param
         * @param animType type of spring anim, see[CustomRectFSpringAnim.AnimType]
         * @return [AnimParamProvider]
         */
        @JvmStatic
        operator fun get(animType: AnimType): AnimParamProvider {
            // The checks run in order, so when adaptive animation is on the adaptive provider wins
            // even on a device that also has large display features.
            return when {
                LauncherAnimConfig.isAdaptiveAnimation() -> {
                    AdaptiveAnimParamProvider(animType)
                }
                ScreenUtils.hasLargeDisplayFeatures() -> {
                    LargeScreenAnimParamProvider(animType)
                }
                else -> {
                    AnimParamProvider(animType)
                }
            }
        }

        /**
         * Unlike the other factories, this one does not check adaptive animation and switches only
         * on large blur features.
         */
        @JvmStatic
        fun getBackgroundBlurAnimParam(animType: AnimType): BackgroundBlurAnimParam {
            return when {
                ScreenUtils.hasLargeBlurFeatures() -> {
                    LargeScreenAnimParamProvider.LargeScreenBgBlurAnimParam(animType)
                }
                else -> {
                    BackgroundBlurAnimParam(animType)
                }
            }
        }

        /**
         * Uses the same precedence as get, checking adaptive animation first, then large display,
         * then the default.
         */
        @JvmStatic
        fun getContentAnimParam(animType: AnimType): ContentAnimParam {
            return when {
                LauncherAnimConfig.isAdaptiveAnimation() -> {
                    AdaptiveAnimParamProvider.AdaptiveContentAnimParam(animType)
                }
                ScreenUtils.hasLargeDisplayFeatures() -> {
                    LargeScreenAnimParamProvider.LargeScreenContentAnimParam(animType)
                }
                else -> {
                    ContentAnimParam(animType)
                }
            }
        }

        /**
         * The remaining factories take no AnimType and choose only between the large-screen
         * subclass and the base class.
         */
        @JvmStatic
        fun getSeparateAnimParam(): SeparateAnimParam {
            return when {
                ScreenUtils.hasLargeDisplayFeatures() -> {
                    LargeScreenAnimParamProvider.LargeScreenSeparateAnimParam()
                }
                else -> {
                    SeparateAnimParam()
                }
            }
        }

        @JvmStatic
        fun getSwipeToBackVelocityParam(): SwipeToBackVelocityParam {
            return when {
                ScreenUtils.hasLargeDisplayFeatures() -> {
                    LargeScreenAnimParamProvider.LargeScreenSwipeToBackVelocityParam()
                }
                else -> {
                    SwipeToBackVelocityParam()
                }
            }
        }

        @JvmStatic
        fun getSwipeUpVelocityParam(): SwipeUpVelocityParam {
            return when {
                ScreenUtils.hasLargeDisplayFeatures() -> {
                    LargeScreenAnimParamProvider.LargeScreenSwipeUpVelocityParam()
                }
                else -> {
                    SwipeUpVelocityParam()
                }
            }
        }
    }
}
