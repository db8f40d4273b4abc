/*
 * Callbacks taking a SlideValueAnim and a SlideController, one named for preparation and one for
 * the slide's end.
 */
package com.android.quickstep.uioverrides.touchcontrollers.controller

import com.android.quickstep.uioverrides.touchcontrollers.SlideValueAnim

interface SlideControllerListener {
    fun onSlidePrepared(slideAnim: SlideValueAnim, slideController: SlideController)
    fun onSlideEnd(slideAnim: SlideValueAnim, slideController: SlideController)
}
