package com.android.launcher3.stack.view

import android.content.Context
import android.util.AttributeSet
import garsatia.appplugin.groupcard.widget.carousel.CarouselBlurBackgroundView

/** The blurred background behind a stack's carousel on the workspace. */
class StackBlurBackgroundView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CarouselBlurBackgroundView(context, attrs, defStyleAttr)
