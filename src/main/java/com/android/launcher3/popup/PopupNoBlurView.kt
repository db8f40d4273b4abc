/*
 * Full-size overlay for popups that fades in and out by alpha alone, with no blur. The factory
 * attaches it to a container at alpha 0, createBlurAnim(true) fades it in, and
 * createBlurAnim(false) fades it out and then calls finish. finish runs the drag controller's
 * deferred remove callback and detaches the view from the launcher's drag layer. A dialog stored
 * through setDialog is dismissed on a later UI pass by removeBySelf.
 */
package com.android.launcher3.popup

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.android.launcher.Launcher
import com.android.launcher3.views.BaseDragLayer

class PopupNoBlurView : FrameLayout {
    private var alertDialog : AlertDialog? = null

    companion object {
        private const val DURATION_ALPHA_ANIM: Long = 330;

        @JvmStatic
        fun getPopNoBlurView(context: Context, container: ViewGroup): PopupNoBlurView {
            val view = PopupNoBlurView(context)
            val lp = BaseDragLayer.LayoutParams(container.width, container.height)
            lp.ignoreInsets = true
            view.layoutParams = lp
            container.addView(view)
            view.alpha = 0f
            return view
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun createBlurAnim(open: Boolean): ObjectAnimator {
        // Closing starts from the current alpha, so a close begun at alpha 0.4 fades from 0.4 to 0
        // rather than jumping to 1 first.
        val startAlpha = if (open) 0f else alpha
        val finalAlpha = if (open) 1f else 0f
        val alphaAnim = ObjectAnimator.ofFloat(this, ALPHA, startAlpha, finalAlpha)
        alphaAnim.duration = DURATION_ALPHA_ANIM
        if (!open) {
            alphaAnim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    finish()
                }
            })
        }
        return alphaAnim
    }

    fun finish() {
        val launcher = Launcher.getLauncher(mContext)
        launcher?.dragController?.runDeferredRemoveCallback()
        launcher?.dragLayer?.removeView(this)
    }

    fun removeBySelf() {
        alertDialog?.also { dialog ->
            post { dialog.dismiss() }
        }
    }

    fun setDialog(dialog: AlertDialog?) {
        alertDialog = dialog
    }
}
