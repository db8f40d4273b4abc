/*
 * Declares a callback that fills an Outline from computed bounds.
 */
package com.oplus.uxicon.ui.morphicon

import android.graphics.Outline
import android.graphics.Rect

interface IMorphIconClipOutlineProvider {

    fun getIconOutline(computed: Rect, outline: Outline)

}
