/*
 * Spring tuning values for launcher rotation animations: response and bounce pairs, minimum
 * visible change thresholds, and the target scale used while zooming.
 */
package com.android.launcher.rotation.anim

object RotationSpringAnimConstants {

    const val ZOOM_IN_RESPONSE = 0.1f

    const val ZOOM_IN_BOUNCE = 0.0f

    const val ZOOM_OUT_RESPONSE = 0.5f

    const val ZOOM_OUT_BOUNCE = 0.0f

    const val ZOOM_SCALE_FINAL_VALUE = 0.9f

    const val ZOOM_IN_SCALE_MIN_VISIBLE_CHANGE_SCALE = 0.1f

    const val ZOOM_OUT_SCALE_MIN_VISIBLE_CHANGE_SCALE = 0.0001f

    const val ROTATE_RESPONSE = 0.5f

    const val ROTATE_BOUNCE = 0.0f

    const val ROTATE_MINIMUM_VISIBLE_CHANGE = 0.1f
}
