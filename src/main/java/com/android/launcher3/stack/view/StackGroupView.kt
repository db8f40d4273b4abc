package com.android.launcher3.stack.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The icon of a stack on the workspace: a carousel of the stack's items with its name under it.
 * Clicking or pulling it down opens the [Stack].
 */
open class StackGroupView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IStackGroup, IMultipleSizeGroupView
