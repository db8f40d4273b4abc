/*
 * Labels a rotation change: to landscape, to portrait, or none.
 */
package com.android.quickstep.util.animation

enum class RotationConversion {
    TO_LANDSCAPE, TO_PORTRAIT, NONE
}
