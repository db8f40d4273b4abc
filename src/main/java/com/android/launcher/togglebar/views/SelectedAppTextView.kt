/*
 * Clamps the inflated text size in sp to the optional max_textsize and min_textsize attributes at
 * construction and applies the result in sp. When the font scale changes, it re-applies that same
 * sp value.
 */
package com.android.launcher.togglebar.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatTextView

import com.android.launcher3.R
import com.android.launcher3.Utilities

open class SelectedAppTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    AppCompatTextView(context, attrs, defStyle) {
    /**
     * Serves as the "unset" default: a bound from the attributes counts only when it is greater
     * than 0f.
     */
    private var TEXT_SIZE_DEFAULT = 0f
    private var mLastFontScale = 1f
    private var mTextSizeSp = 1f

    init {
        mLastFontScale = getResources().configuration.fontScale
        val scaledDensity = getResources().displayMetrics.scaledDensity
        var currentDensity = scaledDensity
        // A zero scaled density is replaced with 1, so the px-to-sp conversion treats pixels as
        // sp.
        if (scaledDensity.compareTo(0f) == 0) {
            currentDensity = 1f
        }
        val textSize = Utilities.pxToSpRound(getTextSize(), currentDensity).toFloat()
        val array = context.obtainStyledAttributes(attrs, R.styleable.SelectedAppTextView)
        val maxTextsize = array.getFloat(R.styleable.SelectedAppTextView_max_textsize, TEXT_SIZE_DEFAULT)
        val minTextsize = array.getFloat(R.styleable.SelectedAppTextView_min_textsize, TEXT_SIZE_DEFAULT)
        // The max check wins first. With 20sp text and max 18, the result is 18. With 10sp text
        // and min 12, the result is 12. With 15sp text and both bounds unset, it stays 15.
        mTextSizeSp = if (maxTextsize.compareTo(TEXT_SIZE_DEFAULT) == 1 && textSize.compareTo(maxTextsize) == 1) {
            maxTextsize
        } else if (minTextsize.compareTo(TEXT_SIZE_DEFAULT) == 1 && textSize.compareTo(minTextsize) == -1) {
            minTextsize
        } else {
            textSize
        }

        setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp)
        array.recycle()
    }

    public override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig != null) {
            val fontScale = newConfig.fontScale
            if (fontScale != mLastFontScale) {
                // Setting the same sp value again makes the view recompute pixels under the new
                // scale; an unchanged scale skips the work.
                setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp)
                mLastFontScale = fontScale
            }
        }
    }
}
