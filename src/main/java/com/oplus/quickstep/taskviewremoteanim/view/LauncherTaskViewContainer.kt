/*
 * A frame layout whose setInsets does nothing, so window insets never change its children's
 * layout.
 */
package com.oplus.quickstep.taskviewremoteanim.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet

import com.android.launcher3.InsettableFrameLayout

class LauncherTaskViewContainer(context: Context?, attributeSet: AttributeSet?) : InsettableFrameLayout(context, attributeSet) {
    override fun setInsets(insets: Rect?) {
    }
}
