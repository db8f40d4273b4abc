/*
 * Declares the calls through which other code hands a folder preview drawable to a renderer and
 * sets its fade alpha.
 */
package com.android.launcher3.iconrender.impl

import android.graphics.drawable.Drawable
import com.android.launcher3.BubbleTextView

interface IFolderIconUpdateExport {
    // 可以将drawable的定义放在这里
    fun setPreviewDrawable(bubbleTextView: BubbleTextView, drawable: Drawable?, mIsFolderAnim: Boolean)

    fun updatePreviewAlpha(bubbleTextView: BubbleTextView, alpha: Int)
}
