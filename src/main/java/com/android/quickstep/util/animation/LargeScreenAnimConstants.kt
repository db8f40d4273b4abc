/*
 * Groups fixed spring and timing settings for large-screen window animations into nested singleton
 * objects, one per transition, plus single-pair variants and a separate animation. Most entries
 * are pairs read in the order given by their trailing comments, such as stiffness then DR. The
 * multi-row objects store two such pairs per property, so a caller picks row 0 or row 1. The
 * objects hold no logic and are linked only by repeated literal values. As val arrays, only the
 * reference is fixed: writing any element changes what every later reader sees.
 */
package com.android.quickstep.util.animation

/**
 * Every Array<FloatArray> and two-entry array here has exactly two rows, so only indexes 0 and 1
 * are valid; any other index throws ArrayIndexOutOfBoundsException.
 */
object LargeScreenAnimConstants {

    /**
     * In each two-row spring entry here, the second row's stiffness is at most the first's
     * (CENTER_X_PARAM 200 then 132). RADIUS_PARAM, ALPHA_PARAM and CONTENT_VIEW_PARAM_IN_LOW_ANIM
     * keep the same pair in both rows.
     */
    object SwipeToBackParam {
        val CENTER_X_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(200f, 0.85f), floatArrayOf(132f, 0.85f)) // stiffness/DR
        val RECT_Y_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(200f, 0.85f), floatArrayOf(132f, 0.85f)) // stiffness/DR
        val WIDTH_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(200f, 0.85f), floatArrayOf(132f, 0.88f)) // stiffness/DR
        val RADIUS_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(400f, 1f), floatArrayOf(400f, 1f)) // stiffness/DR
        val RECT_RADIO_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(200f, 0.85f), floatArrayOf(132f, 0.85f)) // stiffness/DR
        val ALPHA_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(1000f, 1f), floatArrayOf(1000f, 1f)) // stiffness/DR
        /**
         * Indexed like the spring rows: index 0 gives 20 ms and index 1 gives 80 ms.
         */
        val ALPHA_START_DELAY: LongArray = longArrayOf(20, 80) // delay(ms)
        val BLUR_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(300f, 1f), floatArrayOf(200f, 1f)) // stiffness/DR
        val CONTENT_VIEW_PARAM_IN_LOW_ANIM: Array<FloatArray> =
            arrayOf(floatArrayOf(4000f, 1f), floatArrayOf(4000f, 1f)) // stiffness/DR
        /**
         * These values are all zero, as are SCALE_Y_VELOCITY and MAX_Y_VELOCITY, so any scale or
         * cap taken from them is zero here, unlike the nonzero tables in SwipeUpToHomeParam.
         */
        val WIDTH_VELOCITY_RATE_Y: Array<FloatArray> =
            arrayOf(floatArrayOf(0f, 0f), floatArrayOf(0f, 0f)) // scale/maxVelocity
        val SCALE_X_VELOCITY: Array<FloatArray> =
            arrayOf(floatArrayOf(0.4f, 0.6f), floatArrayOf(0.4f, 0.6f)) // scale/maxVelocity
        /**
         * Indexed like the rows above; index 1 is 15 here but 10 in SwipeUpToHomeParam.
         */
        val MAX_X_VELOCITY: FloatArray = floatArrayOf(9f, 15f) // multi/width
        val SCALE_Y_VELOCITY: Array<FloatArray> =
            arrayOf(floatArrayOf(0f, 0f), floatArrayOf(0f, 0f)) // scale/maxVelocity
        val MAX_Y_VELOCITY: FloatArray = floatArrayOf(0f, 0f)
        /**
         * These two const scalars equal the same-named constants in SwipeUpToHomeParam, but they
         * are separate declarations, so editing one does not change the other.
         */
        const val MAX_WIDTH_VELOCITY: Float = 18.0f
        const val MAX_RADIO_VELOCITY: Float = 19.5f
        const val ALPHA_THRESHOLD: Float = 0.99f
    }

    /**
     * The pairs for CENTER_X, RECT_Y, WIDTH, RADIUS, RECT_RADIO and ALPHA, and the alpha delays,
     * equal SwipeToBackParam's. The velocity tables differ, for example MAX_Y_VELOCITY is 4.2 and
     * 10 instead of zeros.
     */
    object SwipeUpToHomeParam {
        val CENTER_X_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(200f, 0.85f), floatArrayOf(132f, 0.85f)) // stiffness/DR
        val RECT_Y_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(200f, 0.85f), floatArrayOf(132f, 0.85f)) // stiffness/DR
        val WIDTH_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(200f, 0.85f), floatArrayOf(132f, 0.88f)) // stiffness/DR
        val RADIUS_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(400f, 1f), floatArrayOf(400f, 1f)) // stiffness/DR
        val RECT_RADIO_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(200f, 0.85f), floatArrayOf(132f, 0.85f)) // stiffness/DR
        val ALPHA_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(1000f, 1f), floatArrayOf(1000f, 1f)) // stiffness/DR
        val ALPHA_START_DELAY: LongArray = longArrayOf(20, 80) // delay(ms)
        val CONTENT_VIEW_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(300f, 1f), floatArrayOf(150f, 1f)) // stiffness/DR
        val WIDTH_VELOCITY_RATE_Y: Array<FloatArray> =
            arrayOf(floatArrayOf(1.3f, 1.5f), floatArrayOf(1.3f, 1.5f)) // scale/maxVelocity
        val SCALE_X_VELOCITY: Array<FloatArray> =
            arrayOf(floatArrayOf(0.4f, 0.6f), floatArrayOf(0.4f, 0.6f)) // scale/maxVelocity
        val MAX_X_VELOCITY: FloatArray = floatArrayOf(9f, 10f) // multi/width
        val SCALE_Y_VELOCITY: Array<FloatArray> =
            arrayOf(floatArrayOf(0.2f, 0.6f), floatArrayOf(0.2f, 0.6f)) // scale/maxVelocity
        val MAX_Y_VELOCITY: FloatArray = floatArrayOf(4.2f, 10f)
        const val MAX_WIDTH_VELOCITY: Float = 18.0f
        const val MAX_RADIO_VELOCITY: Float = 19.5f
        /**
         * Same values as AppCloseToHomeParam.BG_BLUR_ASSISTANT: 220 then 200 with DR 1.
         */
        val BG_BLUR_ASSISTANT: Array<FloatArray> =
            arrayOf(floatArrayOf(220f, 1f), floatArrayOf(200f, 1f)) // stiffness/DR
    }

    /**
     * Each single pair equals row 0 of the same-named SwipeUpToHomeParam entry, so there is no row
     * to choose. Editing one copy leaves the other unchanged.
     */
    object SwipeUpToHomeAssistantParam {
        val CENTER_X_PARAM: FloatArray = floatArrayOf(200f, 0.85f) // stiffness/DR
        val RECT_Y_PARAM: FloatArray = floatArrayOf(200f, 0.85f) // stiffness/DR
        val WIDTH_PARAM: FloatArray = floatArrayOf(200f, 0.85f) // stiffness/DR
        val RADIUS_PARAM: FloatArray = floatArrayOf(400f, 1f) // stiffness/DR
        val RECT_RADIO_PARAM: FloatArray = floatArrayOf(200f, 0.85f) // stiffness/DR
        val ALPHA_PARAM: FloatArray = floatArrayOf(1000f, 1f) // stiffness/DR
    }

    /**
     * Both rows match for every spring entry except CONTENT_VIEW_PARAM, which is 300 then 250. The
     * position, size and RECT_RADIO pairs carry DR 1.2, the only DR above 1 in this file.
     */
    object AppLaunchParam {
        val CENTER_X_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(450f, 1.2f), floatArrayOf(450f, 1.2f)) // stiffness/DR
        val RECT_Y_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(450f, 1.2f), floatArrayOf(450f, 1.2f)) // stiffness/DR
        val WIDTH_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(450f, 1.2f), floatArrayOf(450f, 1.2f)) // stiffness/DR
        val RADIUS_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(400f, 1f), floatArrayOf(400f, 1f)) // stiffness/DR
        val RECT_RADIO_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(400f, 1.2f), floatArrayOf(400f, 1.2f)) // stiffness/DR
        val ALPHA_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(1000f, 1f), floatArrayOf(1000f, 1f)) // stiffness/DR
        val ALPHA_START_DELAY: LongArray = longArrayOf(20, 50) // delay(ms)
        /**
         * 0.2 then 0.5, in the top/bottom order given; AppCloseToHomeParam uses 0.3 and 0.6.
         */
        val THRESHOLD_RANGE_GRADIENT: FloatArray = floatArrayOf(0.2f, 0.5f) // gradient top/bottom
        val CONTENT_VIEW_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(300f, 1f), floatArrayOf(250f, 1f)) // stiffness/DR
    }

    /**
     * Follows SwipeToBackParam's row pattern with stiffer springs. Position, size and RECT_RADIO
     * use 250 then 160, with DR 0.86 in both rows.
     */
    object AppCloseToHomeParam {
        val CENTER_X_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(250f, 0.86f), floatArrayOf(160f, 0.86f)) // stiffness/DR
        val RECT_Y_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(250f, 0.86f), floatArrayOf(160f, 0.86f)) // stiffness/DR
        val WIDTH_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(250f, 0.86f), floatArrayOf(160f, 0.86f)) // stiffness/DR
        val RADIUS_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(400f, 1f), floatArrayOf(400f, 1f)) // stiffness/DR
        val RECT_RADIO_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(250f, 0.86f), floatArrayOf(160f, 0.86f)) // stiffness/DR
        val ALPHA_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(1000f, 1f), floatArrayOf(1000f, 1f)) // stiffness/DR
        val ALPHA_START_DELAY: LongArray = longArrayOf(20, 85) // delay(ms)
        val THRESHOLD_RANGE_GRADIENT: FloatArray = floatArrayOf(0.3f, 0.6f) // gradient top/bottom
        val CONTENT_VIEW_PARAM: Array<FloatArray> =
            arrayOf(floatArrayOf(300f, 1f), floatArrayOf(200f, 1f)) // stiffness/DR
        val BG_BLUR_ASSISTANT: Array<FloatArray> =
            arrayOf(floatArrayOf(220f, 1f), floatArrayOf(200f, 1f)) // stiffness/DR
    }

    /**
     * Single pairs equal row 0 of the matching AppCloseToHomeParam entries. BLUR_PARAM (400, 1)
     * has no counterpart there; the closest entry, BG_BLUR_ASSISTANT, holds 220 and 200.
     */
    object AppCloseToHomeAssistantParam {
        val CENTER_X_PARAM: FloatArray = floatArrayOf(250f, 0.86f) // stiffness/DR
        val RECT_Y_PARAM: FloatArray = floatArrayOf(250f, 0.86f) // stiffness/DR
        val WIDTH_PARAM: FloatArray = floatArrayOf(250f, 0.86f) // stiffness/DR
        val RADIUS_PARAM: FloatArray = floatArrayOf(400f, 1f) // stiffness/DR
        val RECT_RADIO_PARAM: FloatArray = floatArrayOf(250f, 0.86f) // stiffness/DR
        val ALPHA_PARAM: FloatArray = floatArrayOf(1000f, 1f) // stiffness/DR
        val BLUR_PARAM: FloatArray = floatArrayOf(400f, 1f) // stiffness/DR
    }

    /**
     * Both rows are 300 and 1, so the result is the same whichever index a caller passes.
     */
    object SeparateAnimParam {
        val PARAM: Array<FloatArray> = arrayOf(floatArrayOf(300f, 1f), floatArrayOf(300f, 1f))
    }
}
