/*
 * Shows a title with an optional red dot image drawn after it. setHasRedDot either builds a
 * spannable whose extra trailing character is replaced by a red dot drawable, or restores the
 * plain title. A flag records whether the dot is currently shown.
 */
package com.android.launcher.allapps.branch

import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.widget.TextView

import com.garberex.appcompat.reddot.COUIRedDotDrawable
import com.support.reddot.R

class RedDotTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs) {
    private var mAlreadyAddRedDot = false

    fun setHasRedDot(title: String, hasRedDot: Boolean) {
        if (hasRedDot) {
            // While the dot is already shown, a repeated request returns here and leaves the
            // current text, including its title, as it is.
            if (mAlreadyAddRedDot) {
                return
            }
            // The trailing space is the character the red dot image span replaces
            val spannableString = SpannableString(title + " ")
            val colorReddot = mContext.resources.getDimensionPixelOffset(R.dimen.coui_dot_diameter_small)
            val marginStart =
                mContext.resources.getDimensionPixelOffset(R.dimen.coui_switch_preference_dot_margin_start)
            val width = marginStart + colorReddot
            val redDrawable: Drawable = COUIRedDotDrawable(
                mContext, RectF(
                    marginStart.toFloat(),
                    0f,
                    width.toFloat(),
                    colorReddot.toFloat()
                )
            )
            val dotHeight = colorReddot
            val textHeight = lineHeight / 2
            // The bounds are the margin plus the diameter wide, and half the dot plus half the
            // line height tall. For example, a 6 px dot, 8 px margin and 40 px lineHeight give 14
            // by 23 bounds, with the dot drawn from x 8 to 14.
            redDrawable.setBounds(0, 0, width, dotHeight / 2 + textHeight)
            val imageSpan = ImageSpan(redDrawable)
            spannableString.setSpan(imageSpan, title.length, title.length + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text = spannableString
            mAlreadyAddRedDot = true
            return
        }
        text = title
        mAlreadyAddRedDot = false
    }
}
