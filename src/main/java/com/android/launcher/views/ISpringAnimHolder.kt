/*
 * Exposes a view plus one nullable spring animation that callers can read and replace.
 */
package com.android.launcher.views

import android.view.View
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation

interface ISpringAnimHolder {
    fun getHodler(): View

    fun getSpringAnim(): COUISpringAnimation?

    fun setSpringAnim(springAnim: COUISpringAnimation?)
}
