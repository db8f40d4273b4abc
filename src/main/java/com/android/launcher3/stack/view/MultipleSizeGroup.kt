package com.android.launcher3.stack.view

import android.content.Context
import android.util.AttributeSet
import com.android.launcher3.AbstractFloatingView

/**
 * Common base of the opened groups of the workspace, the folder and the stack: a floating view
 * opened out of a group icon, with its open state and the blur radius of the content behind it.
 */
abstract class MultipleSizeGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractFloatingView(context, attrs, defStyleAttr) {

    /** Radius of the blur applied behind the group while it opens or closes. */
    @JvmField
    var mBlurEffectRadius = 0f
}
