package com.android.common.util

import android.animation.Animator
import android.graphics.Canvas
import android.graphics.RenderNode
import android.os.Looper
import android.view.View
import com.oplus.animation.OplusAsyncAnimatorUtils
import com.oplus.basecommon.log.LogUtils
import com.oplus.view.OplusRenderNodeAnimator
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object RenderNodeHelper {

    private const val TAG = "RenderNodeHelper"
    /**
     * Entries are weak references so a finished animator that is never removed can still be
     * collected; cleared entries stay in the list until removeIf drops them.
     */
    private val runningRenderNodeAnimator = CopyOnWriteArrayList<WeakReference<Animator>>()

    /**
     * call OplusRenderNodeAnimator.setAnimatorPriority() by reflection
     */
    private fun reflectSetAnimatorPriority(animator: Animator, highPriority: Boolean) {
        try {
            val clazz = OplusRenderNodeAnimator::class.java
            val method = clazz.getDeclaredMethod(
                "setAnimatorPriority",
                Animator::class.java,
                Boolean::class.javaPrimitiveType
            )
            // Invoked with a null receiver, so setAnimatorPriority is treated as a static method;
            // any lookup or invocation failure is logged and the priority is left unchanged.
            method.invoke(null, animator, highPriority)
        } catch (e: Exception) {
            LogUtils.e(TAG, "reflectSetAnimatorPriority", e)
        }
    }

    /**
     * pre record RenderNode for using the inner-RenderNode-animation of the View
     */
    fun beginRecording(
        hostCanvas: Canvas?, view: View?,
        renderNode: RenderNode?
    ): Canvas {
        if (hostCanvas == null || view == null || renderNode == null) {
            throw IllegalArgumentException("canvas, renderNode and view must not be empty!!!")
        }
        // A RenderNode can only be recorded and drawn on a hardware-accelerated canvas; software
        // canvases get the host canvas back and endRecording does nothing for them.
        return if (hostCanvas.isHardwareAccelerated) {
            // Any stretch left from an earlier overscroll is cleared so it does not carry into the
            // new recording.
            renderNode.clearStretch()
            renderNode.beginRecording(view.width, view.height)
        } else {
            hostCanvas
        }
    }

    /**
     * finish record RenderNode for using the inner-RenderNode-animation of the View
     */
    fun endRecording(hostCanvas: Canvas?, view: View, renderNode: RenderNode?) {
        if (hostCanvas == null || renderNode == null) {
            throw IllegalArgumentException("canvas, renderNode and view must not be empty!!!")
        }
        if (hostCanvas.isHardwareAccelerated) {
            renderNode.endRecording()
            // The node is positioned at the view's origin with the view's size, matching the
            // bounds passed to beginRecording.
            renderNode.setPosition(0, 0, view.width, view.height)
            // Only a node with recorded content is drawn into the host canvas.
            if (renderNode.hasDisplayList()) {
                hostCanvas.drawRenderNode(renderNode)
            }
        }
    }

    /**
     * Records that a RenderNodeAnimator has started and is running
     *
     * @param animator The RenderNodeAnimator instance to be recorded
     */
    fun recordRenderNodeAnimator(animator: Animator) {
        runningRenderNodeAnimator.add(WeakReference(animator))
    }

    /**
     * Records that a RenderNodeAnimator has finished running
     */
    fun removeRenderNodeAnimator(animator: Animator) {
        runningRenderNodeAnimator.removeIf {
            // Matches by equality of the referent; entries whose referent was already collected
            // never match and are left in place.
            it.get() == animator
        }
    }

    /**
     * Sets the priority of all currently running RenderNode animators to low
     */
    fun setRunningRenderNodeLowPriority() {
        // CopyOnWriteArrayList iterates a snapshot, so animators added or removed during the loop
        // do not disturb this pass.
        runningRenderNodeAnimator.forEach { item ->
            item.get()?.let {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "setRunningRenderNodeLowPriority $it ${it.isRunning}")
                }
                // Only animators still running are lowered; finished ones are skipped but not
                // removed here.
                if (it.isRunning) {
                    reflectSetAnimatorPriority(it, false)
                }
            }
        }
    }

    /**
     * Sets the alpha value of the view with animation support
     */
    fun setViewAlpha(view: View, alpha: Float) {
        // Off the main thread the property is set through OplusAsyncAnimatorUtils instead of
        // writing to the view directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.alpha = alpha
        } else {
            OplusAsyncAnimatorUtils.setAlpha(view, alpha)
        }
    }

    /**
     * Sets the alpha value of the node with animation support
     */
    fun setRenderNodeAlpha(node: RenderNode?, alpha: Float, host: View? = null) {
        if (node == null) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.e(TAG, "setRenderNodeAlpha RenderNode is null  $node alpha $alpha")
            }
            return
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            node.alpha = alpha
            // On the main thread the host is invalidated so the new node alpha is redrawn; with no
            // host nothing is invalidated.
            host?.invalidate()
        } else {
            OplusAsyncAnimatorUtils.setAlpha(node, alpha)
        }
    }
}
