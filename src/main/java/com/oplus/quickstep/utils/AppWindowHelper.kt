package com.oplus.quickstep.utils

import android.view.Choreographer

object AppWindowHelper {
    @JvmField
    var currentProgress = 0f
    @JvmField
    var currentScrollOffset = 0f
    @JvmField
    var updateParamsNextFrame = false
    /** How far the recents page is moved on y, as progress (0 when it is not moved). */
    @JvmField
    var recentPageYOffsetProgress = 0f
    @JvmStatic
    fun getRecentPageYOffsetProgress(): Float = recentPageYOffsetProgress
    @JvmStatic
    fun getChoreographer(): Choreographer = choreographer

    @get:JvmName("choreographerProp")
    val choreographer: Choreographer = Choreographer.getInstance()
}
