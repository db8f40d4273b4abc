/*
 * Draws the preview icons inside a taskbar folder icon. computePreviewDrawingParamsColor caches
 * the icon size, total size and top padding. Only when one of these changes, or a recompute is
 * forced, does it set up the preview background, initialize the taskbar layout rule from the
 * background's preview size and offsets, and refresh the preview items. Per-item placement is
 * delegated to that layout rule, which is initialized lazily if it has not been set up yet.
 * Drawing covers only the current page, scaling each drawable to the intrinsic icon size. Icons
 * come from the fancy icon cache by package name, with fallbacks to the item's own icon or bitmap.
 */
package com.android.launcher3.folder.taskbar

import android.content.ComponentName
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.android.launcher3.LauncherAppState
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.PreviewItemDrawingParams
import com.android.launcher3.folder.PreviewItemManager
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.taskbar.TaskbarUtils
import com.oplus.fancyicon.fancydrawable.IconFancyDrawable

/**
 * Helper class to compute positions for various preview item placement within a Folder Icon
 */
class TaskBarPreviewItemManager(
    /**
     * The folder icon whose preview items this manager draws
     */
    val icon: FlexibleFolderIcon
) : PreviewItemManager(icon) {

    private val tag = "TaskBarPreviewItemManager"

    /**
     * Fancy drawables take alpha through their controller's root and need a render request. If
     * that root is null, nothing changes, while any other drawable uses plain setAlpha.
     */
    private fun setItemIconAlpha(drawable: Drawable, rootAlpha: Int) {
        if (drawable is IconFancyDrawable) {
            drawable.getController().getRoot()?.setRootAlpha(rootAlpha)
            drawable.getController().getRoot()?.requestRender()
        } else {
            drawable.setAlpha(rootAlpha)
        }
    }

    override fun computePreviewDrawingParamsColor(totalWidth: Int, totalHeight: Int) {
        // Any mismatch triggers a full recompute. For example, a total width going from 60 to 64
        // is enough, even when the icon size and padding are unchanged.
        if ((mIntrinsicIconSize != mIcon.resources.getDimensionPixelSize(R.dimen.oplus_taskbar_icon_size).toFloat() || mTotalWidth != totalWidth || mTotalHeight != totalHeight || mPrevTopPadding != mIcon.paddingTop)
            || mForceRecompute
        ) {
            // Without a launcher nothing is set up and the sizes are not stored, so the next call
            // recomputes.
            val launcher = TaskbarUtils.getOplusLauncher() ?: return
            mIntrinsicIconSize =
                mIcon.resources.getDimensionPixelSize(R.dimen.oplus_taskbar_icon_size).toFloat()
            mTotalWidth = totalWidth
            mTotalHeight = totalHeight
            mPrevTopPadding = mIcon.paddingTop
            // The background must be set up before its preview size and base offsets are read
            // below, because the layout rule is initialized from those values.
            mIcon.previewBackground.setup(
                mIcon.context,
                launcher,
                mIcon,
                mTotalWidth,
                mIcon.paddingTop
            )
            // The rule is initialized only when it is a TaskBarFolderIconLayoutRule, and any other
            // layout rule is left as it is.
            val previewSize = intArrayOf(
                mIcon.previewBackground.mPreviewSizeX,
                mIcon.previewBackground.mPreviewSizeY
            )
            val previewOffsetXY = intArrayOf(
                mIcon.previewBackground.basePreviewOffsetX,
                mIcon.previewBackground.basePreviewOffsetY
            )
            (mIcon.mPreviewLayoutRule as? TaskBarFolderIconLayoutRule)?.init(
                mIcon.context,
                previewSize,
                previewOffsetXY,
                mIcon.previewBackground.previewSize.toFloat(),
                Utilities.isRtl(mIcon.resources)
            )
            // Items are refreshed with the new geometry only on this recompute path.
            updatePreviewItems(false)
        }
    }


    override fun draw(canvas: Canvas, drawFloatingView: Boolean) {
        // Only the current page's params are drawn, with a zero offset, and drawFloatingView has
        // no effect here.
        drawParams(canvas, mCurrentPageParams, 0f, false as Boolean)
    }

    override fun drawPreviewItem(
        canvas: Canvas,
        params: PreviewItemDrawingParams,
        forceDraw: Boolean
    ) {
        // The outer save and restore keep this item's translation and scale from carrying over to
        // the next item drawn on the same canvas.
        canvas.save()
        canvas.translate(params.transX, params.transY)
        canvas.scale(params.scale, params.scale)
        val d = params.drawable
        if (d != null) {
            val bounds = d.bounds
            canvas.save()
            (icon.previewBackground as? TaskBarFolderIconBackground)?.isArrowBgDrawing()
            // The drawable bounds are mapped to mIntrinsicIconSize. For example, bounds 96 px wide
            // with an intrinsic size of 48 give a scale of 0.5.
            canvas.scale(mIntrinsicIconSize / bounds.width(), mIntrinsicIconSize / bounds.height())
            d.draw(canvas)
            canvas.restore()
            // After each draw the icon's alpha is set back to full opacity, 255.
            setItemIconAlpha(d, 255)
        }
        canvas.restore()
    }

    override fun isForbidDrawPageItems(): Boolean {
        // Returns true only when the background is a TaskBarFolderIconBackground whose
        // needDrawOpeningBg is set. Every other background yields false.
        return (mIcon.previewBackground as? TaskBarFolderIconBackground)?.needDrawOpeningBg == true
    }

    override fun computePreviewItemDrawingParams(index: Int, curNumItems: Int,
                                                 params: PreviewItemDrawingParams?
    ): PreviewItemDrawingParams {

        // Index -1 skips the layout rule and returns the final icon params.
        if (index == -1) {
            return getFinalIconParams(index, params)
        }

        // This pixel size is passed as the rule's size argument here, whereas
        // computePreviewDrawingParamsColor passes the background's previewSize.
        val scale = mIcon.resources.getDimensionPixelSize(R.dimen.oplus_taskbar_icon_size)

        val lr = mIcon.mPreviewLayoutRule

        // A baseline scale of 0 is treated as an uninitialized rule, so items can still be placed
        // when the cached recompute has not reached its init step.
        if (lr.mBaselineIconScale == 0f && lr is TaskBarFolderIconLayoutRule) {
            val previewSize = intArrayOf(
                mIcon.previewBackground.mPreviewSizeX,
                mIcon.previewBackground.mPreviewSizeY
            )
            val previewOffsetXY = intArrayOf(
                mIcon.previewBackground.basePreviewOffsetX,
                mIcon.previewBackground.basePreviewOffsetY
            )

            lr.init(
                mIcon.context,
                previewSize,
                previewOffsetXY,
                scale.toFloat(),
                Utilities.isRtl(mIcon.context.resources)
            )
        }

        return mIcon.mPreviewLayoutRule.computePreviewItemDrawingParams(
            index,
            curNumItems,
            params
        )
    }
    /**
     * Resolution order: a fancy icon looked up by package name first, then the item's own new
     * icon, and otherwise the item's bitmap. The result is null when none of these applies.
     */
    override fun getNewIcon(item: WorkspaceItemInfo?, creationFlags: Int): Drawable? {
        var result: Drawable? = null
        var componentName: ComponentName? = null
        if (item != null && item.intent != null){
            componentName = item.intent.component
        }

        // Items with an intent component and an itemType other than 1 take the fancy path. All
        // others, including those with no component, fall to the bitmap branch.
        if (componentName != null && (item == null || item.itemType != 1)){
            val cache = LauncherAppState.getInstance(mContext).iconCache
            // The fancy icon is requested at mIconSize in both width and height, and a non-null
            // result is returned at once.
            result = com.android.launcher3.icons.IconCache.sOPlusIconCacheExtV2.loadFancyIconForTaskBarFolderIcon(
                componentName.packageName, mIconSize, mIconSize)
            if (result != null){
                return result
            }
            if (item != null){
                result = item.newIcon(mContext, creationFlags)
            }
        }else if (item != null){
            val bitmapInfo = item.bitmap
            // If the bitmap is null, result stays null and the method returns null.
            if (bitmapInfo != null){
                result = bitmapInfo.newIcon(mContext, creationFlags)
            }
        }
        return result
    }

}
