/*
 * Adds a full-size TextureStrokeView child only when LauncherAnimConfig.isLevelAOrAPlus is true at
 * construction, and forwards the stroke rect and alpha to it. Without that child, both setters do
 * nothing.
 */
package com.android.launcher3.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.android.common.util.LauncherAnimConfig

class HighlightStrokeSearchBgView : RelativeLayout {
    private var mTextureStrokeView: TextureStrokeView? = null

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView()
    }


    /**
     * The flag is read once in each constructor, so a later change to it neither adds nor removes
     * the child.
     */
    private fun initView() {
        if (LauncherAnimConfig.isLevelAOrAPlus) {
            mTextureStrokeView = TextureStrokeView(context)
            mTextureStrokeView?.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            addView(mTextureStrokeView)
        }
    }

    fun setHighlightStrokeRect(left: Int, top: Int, right: Int, bottom: Int) {
        mTextureStrokeView?.setDrawRect(left, top, right, bottom)
    }

    fun setStrokeAlpha(strokeAlpha: Float) {
        mTextureStrokeView?.setStrokeAlpha(strokeAlpha)
    }

}
