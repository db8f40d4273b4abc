/*
 * Defines what a transient taskbar background supplies: the view to size, an optional shadow
 * layer, alpha and layout callbacks, and controller attach and detach, with empty defaults for the
 * optional hooks. BaseTransientTaskbarBackground drives onLayoutBackground and
 * onSetBackgroundAlpha.
 */
package com.android.launcher3.taskbar.background

import android.graphics.Rect
import android.view.View

import com.android.launcher.layoutparam.TaskBarParam
import com.android.launcher3.taskbar.TaskbarActivityContext
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.launcher3.taskbar.TransientTaskbarBackgroundController
import com.android.launcher3.util.OplusMultiValueAlpha

interface ITransientTaskbarBackground {
    val base: BaseTransientTaskbarBackground

    fun isBlurBackground(): Boolean

    val backgroundView: View

    var shadowLayer: TransientTaskbarBackgroundShadow?

    var backgroundTranslationY: Float

    fun onLayoutBackground(bounds: Rect, finished: Boolean) { }

    fun onSetBackgroundAlpha(v: View, alpha: Float)

    fun updateBackgroundView(taskbarDp: TaskBarParam, tac: TaskbarActivityContext): Rect

    fun onConfigurationChanged(configChanges: Int) {}

    fun onTaskbarStashAnimEnd(stashed: Boolean) {}

    val backgroundAlpha: OplusMultiValueAlpha

    fun onAttachToController(transientTaskbarBackgroundController: TransientTaskbarBackgroundController)

    fun onDetachFromController(transientTaskbarBackgroundController: TransientTaskbarBackgroundController)

    /**
     * Drawing needs three things: backgroundBounds is a visible rect, the global taskbar view
     * controller has initialized its layout, and the background view has positive width and
     * height.
     */
    fun canDrawStrokeAndShadow(): Boolean {
        val bbv = backgroundView
        val tbv = TaskbarUtils.isValidatedVisibleRect(backgroundBounds)
        val layoutInited = TaskbarUtils.getTaskbarViewController()?.layoutHasBeenInit == true
        val sizeValidated = bbv.width > 0 && bbv.height > 0
        return tbv && layoutInited && sizeValidated
    }

    /**
     * The default getter returns a new Rect on every read, so changes made to it are lost.
     */
    val backgroundBounds: Rect get() = Rect()
}
