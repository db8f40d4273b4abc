/*
 * Declares a type whose blur settings can be read and assigned, or set through a separate
 * synchronous call.
 */
package com.oplus.posteffect

interface IBlurable {

    fun setBlurParamsSync(blurParams: BlurParam)

    var blurParams: BlurParam
}
