/*
 * Draws a folder's preview items by recording them into a RenderNode and replaying that node. It
 * re-records only after invalidation or when the node has no display list. updateItemList swaps
 * the item list: it detaches this drawable as callback from the old items' drawables and attaches
 * it to the new ones. Child invalidation, scheduling and unscheduling are then passed up only for
 * drawables that verifyDrawable recognizes. BF params items also wire and check their current
 * stacked drawables. Download cover drawables on fast bitmap drawables receive the callback too.
 */
package com.android.launcher3.folder

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.RenderNode
import android.graphics.drawable.Drawable
import com.android.launcher.download.DownloadProgressDrawable
import com.android.launcher.download.DownloadProgressPreviewDrawable
import com.android.launcher3.folder.big.stacked.BFPreviewItemDrawingParams
import com.oplus.icons.OplusFastBitmapDrawable

class FolderPreviewDrawable(
    var mWidth: Int,
    var mHeight: Int,
    private var mIconSize: Int,
    private val mRenderNode: RenderNode,
    private val mIcon: FolderIcon
) : Drawable(), Drawable.Callback {
    /**
     * invalidateSelf sets this and a fresh recording clears it. It forces draw to re-record even
     * while the node still holds a display list.
     */
    private var mInvalid = false
    private val mItemParamsList: MutableList<PreviewItemDrawingParams> = ArrayList()
    /**
     * This is applied to the render node on each draw rather than baked into the recording, so an
     * alpha change needs no re-record. setDrawableAlpha does not invalidate, so a new value shows
     * only on the next draw.
     */
    private var mDrawableAlpha = 1.0f
    val itemList: List<PreviewItemDrawingParams>
        get() = mItemParamsList

    /**
     * Attaches or detaches this drawable as callback for each item. For BF params, the download
     * cover wiring runs on the current stacked children instead of on the item's own drawable.
     */
    private fun setChildCallback(enable: Boolean) {
        for (params in mItemParamsList) {
            val callback = if (enable) this else null
            if (params.drawable != null) {
                params.drawable!!.callback = callback
            }
            if (params is BFPreviewItemDrawingParams) {
                //如果Icon是大文件夹，则回调设置在当前叠层上
                for (child in params.currentStackedParams) {
                    if (child.drawable != null) {
                        child.drawable!!.callback = callback
                    }
                    setDownloadDrawableCallback(child.drawable, callback)
                }
            } else {
                setDownloadDrawableCallback(params.drawable, callback)
            }
        }
    }

    /**
     * 为下载预览图设置回调
     */
    private fun setDownloadDrawableCallback(drawable: Drawable?, callback: Callback?) {
        // Only fast bitmap drawables carry a cover. A download preview cover gets the callback
        // through setAllCallBack, and any other cover gets it through its plain callback.
        val fastBitmapDrawable: OplusFastBitmapDrawable? = drawable as? OplusFastBitmapDrawable
        fastBitmapDrawable?.coverDrawable?.let {
            if (it is DownloadProgressPreviewDrawable) {
                it.setAllCallBack(callback)
            } else {
                it.callback = callback
            }
        }
    }

    /**
     * Download progress drawables always pass, even when they are not in the list, so their
     * updates redraw the preview. Any other drawable must be an item's drawable or, for BF params,
     * one of its current stacked drawables.
     */
    private fun verifyDrawable(who: Drawable): Boolean {
        if (who is DownloadProgressPreviewDrawable || who is DownloadProgressDrawable) {
            return true
        }
        for (params in mItemParamsList) {
            if (params is BFPreviewItemDrawingParams) {
                if (who == params.drawable) {
                    return true
                }
                //当前叠层的图标也需要校验
                for (stackedParams in params.currentStackedParams) {
                    if (who == stackedParams.drawable) {
                        return true
                    }
                }
            } else if (who == params.drawable) {
                return true
            }
        }
        return false
    }

    override fun draw(canvas: Canvas) {
        //仅在失效或没有DisplayList时重新录制预览图标
        if (mInvalid || !mRenderNode.hasDisplayList()) {
            mRenderNode.clearStretch()
            val canvas = mRenderNode.beginRecording(mWidth, mHeight)
            for (params in mItemParamsList) {
                // Hidden items are skipped in the recording but keep the callback set by
                // updateItemList.
                if (params.hidden) continue
                canvas.apply {
                    save()
                    // Each item is translated first and then scaled, so the icon covers iconSize
                    // times scale. For example, iconSize 100 with scale 0.5 at translation (10,
                    // 20) fills x 10..60 and y 20..70.
                    translate(params.transX, params.transY)
                    scale(params.scale, params.scale)
                }

                // The callback is reassigned on every recording, so each drawn item stays wired to
                // this drawable.
                params.drawable.callback = this

                if (params is BFPreviewItemDrawingParams) {
                    //如果Icon是大文件夹，则回调设置在当前叠层上
                    for (stackedParams in params.currentStackedParams) {
                        stackedParams.drawable?.apply {
                            this.callback = this@FolderPreviewDrawable
                        }
                    }
                }

                params.drawable.setBounds(0, 0, mIconSize, mIconSize)
                params.drawable.draw(canvas)

                canvas.restore()
            }
            mRenderNode.endRecording()
            // The node's position matches the recorded size, so it replays at the canvas origin.
            mRenderNode.setPosition(0, 0, mWidth, mHeight)
            mInvalid = false
        }
        mRenderNode.setAlpha(mDrawableAlpha)
        canvas.drawRenderNode(mRenderNode)
    }

    /**
     * Alpha set through the Drawable API is ignored; setDrawableAlpha controls the preview's alpha
     * instead.
     */
    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * A child invalidation is passed on only for recognized drawables. invalidateSelf then marks
     * the recording stale, so the next draw re-records it.
     */
    override fun invalidateDrawable(who: Drawable) {
        if (verifyDrawable(who)) {
            invalidateSelf()
        }
    }

    /**
     * The flag is set before notifying, so the draw this triggers re-records instead of replaying
     * the old node.
     */
    override fun invalidateSelf() {
        mInvalid = true
        super.invalidateSelf()
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, time: Long) {
        if (verifyDrawable(who)) {
            scheduleSelf(what, time)
        }
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        if (verifyDrawable(who)) {
            unscheduleSelf(what)
        }
    }

    /**
     * Old items are detached before the list is replaced, so their drawables stop invalidating
     * this preview. The entries are copied into the own list, so later changes to the caller's
     * list are not seen.
     */
    fun updateItemList(itemParamsList: List<PreviewItemDrawingParams>) {
        setChildCallback(false)
        mItemParamsList.clear()
        mItemParamsList.addAll(itemParamsList)
        setChildCallback(true)
        invalidateSelf()
    }

    /**
     * Only a real change in one of the three sizes invalidates, so repeated calls with the same
     * values keep the current recording.
     */
    fun updateSize(width: Int, height: Int, iconSize: Int) {
        if (width != mWidth || height != mHeight || iconSize != mIconSize) {
            mWidth = width
            mHeight = height
            mIconSize = iconSize
            invalidateSelf()
        }
    }

    fun setDrawableAlpha(alpha: Float) {
        mDrawableAlpha = alpha
    }
}
