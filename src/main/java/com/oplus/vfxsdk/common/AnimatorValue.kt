/*
 * Holds one animated parameter with its animation lines and optional event line.
 */
package com.oplus.vfxsdk.common

data class AnimatorValue(
    val id: Int,
    val name: String,
    val currentTime: Float,
    val animLines: Array<AnimLine>,
    val eventLine: AnimLine? = null,
)
