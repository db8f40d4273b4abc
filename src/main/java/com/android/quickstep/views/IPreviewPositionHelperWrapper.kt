/*
 * Declares a rotation-delta orientation check and a clipped-insets getter.
 */
package com.android.quickstep.views

import android.graphics.RectF

interface IPreviewPositionHelperWrapper {

    fun isOrientationChange(deltaRotation: Int): Boolean

    fun getClippedInsets(): RectF
}
