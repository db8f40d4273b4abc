/*
 * Pairs a mutable final alpha, defaulting to 0, with an AlphaTarget.
 */
package com.android.launcher3.anim

data class AnimParams(var finalAlpha: Float = 0f, var alphaTarget: AlphaTarget)
