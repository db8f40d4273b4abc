/*
 * Draws a folder preview drawable over a host icon during a folder animation and cross-fades the
 * two by one shared alpha. The constructor registers the renderer with the RenderManager as its
 * IFolderIconUpdateExport, so other code hands over the preview through setPreviewDrawable and
 * drives the fade through updatePreviewAlpha. acceptDraw lets drawing happen only while a preview
 * is set, the host has an icon and the animation flag is on. In that case renderBeforeIconDrawn
 * opens a canvas layer and splits the alpha between icon and preview, and renderAfterIconDrawn
 * draws the preview and closes the layer. When the host's gradient render node is enabled, the
 * fade is applied to that node instead of to the drawables.
 */
package com.android.launcher3.iconrender.impl

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Looper
import com.android.common.util.RenderNodeHelper
import com.android.launcher3.BubbleTextView
import com.android.launcher3.iconrender.AbstractIconRenderer
import com.android.launcher3.iconrender.IconRenderParams
import com.android.launcher3.iconrender.RenderManager
import com.android.launcher3.icons.FastBitmapDrawable
import com.oplus.animation.OplusAsyncAnimatorUtils
import com.oplus.icons.OplusFastBitmapDrawable

class FolderIconPreviewRender(context: Context?, renderManager: RenderManager?) :
    AbstractIconRenderer<IconRenderParams>(
        context, renderManager
    ), IFolderIconUpdateExport {

    companion object {
        const val DEBUG: Boolean = false
        const val TAG: String = "FolderIconPreviewRender"
    }

    private var folderPreviewDrawable: FastBitmapDrawable? = null
    private var mIsFolderAnim = false
    private var mOldCallback: Drawable.Callback? = null
    /**
     * Save count from saveLayer in renderBeforeIconDrawn, which renderAfterIconDrawn uses to
     * restore. It starts at -1, so no restore happens before the first layer is saved.
     */
    private var canvasSavePoint = -1 // 最好作为params
    /**
     * Bounds the preview had before it was taken over, put back when it is cleared.
     */
    private var oldBounds = Rect()
    /**
     * Preview alpha in 0..255, with 255 as full opacity; on the drawable path the icon gets the
     * complement, so 64 leaves the icon at 191.
     */
    private var mAlpha = 255

    init {
        // A null renderManager throws here.
        renderManager!!.registerExport(IFolderIconUpdateExport::class.java, this)
    }

    /**
     * Called when the preview is released. On the render-node path it re-applies mAlpha to the
     * node; otherwise it returns the preview and its badge to full opacity, since the fade left
     * them partly transparent.
     */
    private fun resetPreviewAlpha(v: BubbleTextView) {
        val multiNodeType: BubbleTextView.MULTI_NODE_TYPE =
            BubbleTextView.MULTI_NODE_TYPE.DRAW_GRADIENT_DRAWABLE
        if (v.getMultiNodeEnable(multiNodeType)) {
            // On the main thread the node is set directly; from other threads the change goes
            // through OplusAsyncAnimatorUtils.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                v.getRenDerNode(multiNodeType)
                    .setAlpha(mAlpha / 255f)
            } else {
                OplusAsyncAnimatorUtils.setAlpha(
                    v.getRenDerNode(multiNodeType),
                    mAlpha / 255f
                )
            }
        } else {
            if (folderPreviewDrawable != null) {
                folderPreviewDrawable!!.setAlpha(255)
            }
            if (folderPreviewDrawable is OplusFastBitmapDrawable) {
                val badge: Drawable? = (folderPreviewDrawable as OplusFastBitmapDrawable).badge
                if (badge != null) {
                    badge.alpha = 255
                }
            }
        }
    }

    override fun renderAfterIconDrawn(canvas: Canvas, renderManager: RenderManager) {
        val multiNodeType: BubbleTextView.MULTI_NODE_TYPE =
            BubbleTextView.MULTI_NODE_TYPE.DRAW_GRADIENT_DRAWABLE

        val v = renderManager.getHostView()
        if (v != null) {
            // The preview is recorded into the node at full opacity and sized to the current icon
            // bounds, so the fade comes only from the node's own alpha.
            if (v.getMultiNodeEnable(multiNodeType)) {
                val targetCanvas: Canvas = RenderNodeHelper.beginRecording(
                    canvas,
                    v, v.getRenDerNode(multiNodeType)
                )
                if (folderPreviewDrawable != null) {
                    folderPreviewDrawable!!.setAlpha(255)
                }

                val backBounds = Rect()
                v.getIconBounds(backBounds)
                folderPreviewDrawable?.setBounds(backBounds)
                folderPreviewDrawable?.draw(targetCanvas)
                RenderNodeHelper.endRecording(
                    canvas, v,
                    v.getRenDerNode(multiNodeType)
                )
            } else {
                // Without the node, the preview draws into the open layer with the alpha set in
                // renderBeforeIconDrawn.
                if (folderPreviewDrawable != null) {
                    folderPreviewDrawable!!.draw(canvas)
                }
            }
        }

        // Closes the layer opened in renderBeforeIconDrawn, so the icon and preview are composited
        // together.
        if (canvasSavePoint > 0) {
            canvas.restoreToCount(canvasSavePoint)
        }
    }

    override fun renderAsBitmapCover(): Drawable? {
        return null
    }

    override fun renderBeforeIconDrawn(canvas: Canvas, renderManager: RenderManager) {
        val v = renderManager.getHostView()
        v?.let {
            val iconDrawable: Drawable? = v.icon

            val backBounds = Rect()
            renderManager.getHostView()?.getIconBounds(backBounds)
            folderPreviewDrawable?.run { setBounds(backBounds) }

            // The layer saved just below stays open until renderAfterIconDrawn restores it.
            val badge: Drawable?
            canvasSavePoint = canvas.saveLayer(null, null)
            val multiNodeType: BubbleTextView.MULTI_NODE_TYPE =
                BubbleTextView.MULTI_NODE_TYPE.DRAW_GRADIENT_DRAWABLE
            // The icon, its badge and the preview stay opaque here, because updatePreviewAlpha
            // fades the node and the icon separately.
            if (v.getMultiNodeEnable(multiNodeType)) {
                iconDrawable?.alpha = 255
                badge =
                    ((iconDrawable as? OplusFastBitmapDrawable))?.badge
                badge?.alpha = 255

                folderPreviewDrawable?.alpha = 255
            } else {
                // Cross-fade: with mAlpha 64 the icon and badge draw at 191 and the preview at 64.
                iconDrawable?.alpha = 255 - mAlpha
                if (iconDrawable is OplusFastBitmapDrawable) {
                    badge = iconDrawable.badge
                    badge?.alpha = 255 - mAlpha
                }
                folderPreviewDrawable?.alpha = mAlpha
            }
        }

    }


    /**
     * A null drawable clears the preview. A drawable that is not a FastBitmapDrawable is ignored
     * and leaves any current preview in place.
     */
    override fun setPreviewDrawable(
        bubbleTextView: BubbleTextView,
        drawable: Drawable?,
        isFolderAnim: Boolean
    ) {
        val backBounds = Rect()
        mIsFolderAnim = isFolderAnim
        mRenderManager.getHostView()?.getIconBounds(backBounds)

        // Clearing restores the preview's saved callback, alpha and bounds before the reference is
        // dropped.
        if (drawable == null) {
            folderPreviewDrawable?.callback = mOldCallback
            resetPreviewAlpha(bubbleTextView)
            folderPreviewDrawable?.bounds = oldBounds
            folderPreviewDrawable = null
        } else {
            if (drawable is FastBitmapDrawable) {
                // The saved callback belongs to the new preview and is handed back to it when
                // it is cleared or replaced.
                folderPreviewDrawable?.callback = mOldCallback
                mOldCallback = drawable.callback
                // With its callback detached, the preview's invalidations no longer reach the
                // callback it had.
                drawable.callback = null
                this.folderPreviewDrawable = drawable
                // The bounds are copied before they are overwritten with the host icon bounds.
                oldBounds = Rect(folderPreviewDrawable?.bounds)
                folderPreviewDrawable?.bounds = backBounds
            }
        }
    }

    /**
     * On the render-node path the node gets alpha/255 and the icon gets the rest, so 51 gives 0.2
     * and 0.8. Otherwise the preview and its badge take the alpha directly.
     */
    override fun updatePreviewAlpha(bubbleTextView: BubbleTextView, alpha: Int) {
        mAlpha = alpha
        val multiNodeType: BubbleTextView.MULTI_NODE_TYPE =
            BubbleTextView.MULTI_NODE_TYPE.DRAW_GRADIENT_DRAWABLE
        if (bubbleTextView.getMultiNodeEnable(multiNodeType)) {
            RenderNodeHelper.setRenderNodeAlpha(
                bubbleTextView.getRenDerNode(multiNodeType), mAlpha / 255f, bubbleTextView
            )
            bubbleTextView.iconAlpha = 1 - mAlpha.toFloat() / 255
        } else {
            if (folderPreviewDrawable != null) {
                folderPreviewDrawable?.setAlpha(mAlpha)
            }
            if (folderPreviewDrawable is OplusFastBitmapDrawable) {
                val badge = (folderPreviewDrawable as OplusFastBitmapDrawable).badge
                badge?.setAlpha(mAlpha)
            }
        }

    }

    /**
     * Returns true only when a preview is set, the host view has an icon and the last
     * setPreviewDrawable call marked a folder animation.
     */
    override fun acceptDraw(
        renderManager: RenderManager?,
        bubbleTextView: BubbleTextView?,
        renderParams: IconRenderParams?
    ): Boolean {
        if (folderPreviewDrawable != null &&
            renderManager?.getHostView()?.icon != null && mIsFolderAnim
        ) {
            return true
        }
        return false
    }
}
