/*
 * Immutable value holder that carries a single AnimationFlag to the code that runs the reverse
 * animation.
 */
package com.oplus.quickstep.panorama

import com.oplus.systemui.shared.panoramic.AnimationFlag

data class PanoramaReverseToOpenAnimParams(val reverseSceneFlag: AnimationFlag)
