/*
 * Two argumentless reset hooks; implementers decide how each restores its launcher visual.
 */
package com.oplus.quickstep.gesture

/**
 * The launcher depth animations a swipe up can put back when it drops an invalid animation: the
 * background views' alpha and the blur.
 */
interface SwipeUpDepthAnimImpl {
    fun resetBackgroundViewAlpha()

    fun resetBlurView()
}
