package com.oplus.quickstep.utils

import android.view.Choreographer

object AppWindowHelper {
    @JvmField
    var currentProgress = 0f
    @JvmField
    var currentScrollOffset = 0f
    @JvmField
    var updateParamsNextFrame = false
    @JvmStatic
    fun getChoreographer(): Choreographer = choreographer

    @get:JvmName("choreographerProp")
    val choreographer: Choreographer = Choreographer.getInstance()
}
