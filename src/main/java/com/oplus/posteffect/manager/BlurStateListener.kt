/*
 * Callback contract for a drawable's blur finishing, being released, or being removed.
 */
package com.oplus.posteffect.manager

import com.oplus.posteffect.image.BlurImage

interface BlurStateListener {

    fun onBlurComplete(drawableId: Int, image: BlurImage, bitmapRotation: Int, bitmapScale: Float)

    fun onBlurReleased(drawableId: Int)

    fun onBlurRemoved(drawableId: Int)
}
