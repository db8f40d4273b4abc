/*
 * Control-point coordinates for MoveEaseInterpolator, exposed to Java through the class
 * MoveEaseInterpolatorKt.
 */
@file:JvmName("MoveEaseInterpolatorKt")

package garsatia.app.groupcard.defaultImpl

internal const val CONTROL_X_1 = 0.3f
internal const val CONTROL_X_2 = 0.1f
internal const val CONTROL_Y_1 = 0.0f
internal const val CONTROL_Y_2 = 1f
