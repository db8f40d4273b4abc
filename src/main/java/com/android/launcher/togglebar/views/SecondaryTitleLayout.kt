/*
 * Makes this LinearLayout the holder of one COUISpringAnimation for ISpringAnimHolder callers.
 * Callers read and replace the animation through the getter and setter, and get this layout from
 * getHodler as the view to animate. It starts with no animation, and nothing here creates or
 * starts one.
 */
package com.android.launcher.togglebar.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.android.launcher.views.ISpringAnimHolder
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation

open class SecondaryTitleLayout : LinearLayout, ISpringAnimHolder {
    private var springAnimation: COUISpringAnimation? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun getHodler(): View {
        return this
    }

    override fun getSpringAnim(): COUISpringAnimation? {
        return springAnimation
    }

    override fun setSpringAnim(springAnim: COUISpringAnimation?) {
        this.springAnimation = springAnim
    }
}
