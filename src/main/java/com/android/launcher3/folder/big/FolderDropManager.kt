/*
 * Animates items dropped onto a folder icon and records them in the folder's data, for three kinds
 * of drop: a single item, a batch of drag views (with spring or regular animators), and a whole
 * source folder whose items fly into this one. Each path does the same steps in order. It
 * registers the item with the preview item manager and adds it to the folder info, then hides the
 * item and the stacked-item dot. Next it computes the slot's preview-local center and scale
 * through the getLocalCenter helpers, scales that into drag-layer pixels, offsets the target rect
 * and starts the animation. When the animation ends, previews, folder items and the dot are shown
 * again. The drop animators are kept in fields so endDropAnim and endBatchDropping can finish a
 * running drop early, and isBatchDropping reports whether the batch set is still running.
 */
package com.android.launcher3.folder.big

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Rect
import android.widget.ImageView

import com.android.common.config.AnimationConstant
import com.android.common.config.ScreenInfo
import com.android.common.debug.TraceLog
import com.android.launcher.batchdrag.BatchDragView
import com.android.launcher.layout.LayoutUtilsManager
import com.android.launcher.pagepreview.SpringAnimationSet
import com.android.launcher3.BubbleTextView
import com.android.launcher3.DrawableInDragIcon
import com.android.launcher3.DropTarget.DragObject
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherSettings.Favorites
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.OplusInvariantDeviceProfile
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.Workspace
import com.android.launcher3.allapps.ActivityAllAppsContainerView
import com.android.launcher3.config.FeatureFlags
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.folder.FlexibleFolderIcon
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.FolderNameInfos
import com.android.launcher3.folder.FolderPagedView
import com.android.launcher3.folder.OplusFolder
import com.android.launcher3.folder.PreviewItemDrawingParams
import com.android.launcher3.folder.PreviewItemManager
import com.android.launcher3.folder.big.stacked.BFPreviewItemDrawingParams
import com.android.launcher3.hotseat.animations.HotseatResizeHelper
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.views.BaseDragLayer
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.OplusExecutors

import kotlin.math.roundToInt

/**
 * Bound to one folder icon; every helper reads the layout rule, preview item manager and folder
 * info from whatever mIcon currently holds, and mIcon is a var, so it can be re-pointed.
 */
class FolderDropManager(
    var mIcon: FlexibleFolderIcon,
    val launcher: Launcher
) {

    /**
     * Last single-item drop animation. It starts as an empty ValueAnimator so endDropAnim works
     * before any drop. onDrop replaces it with the batch view's animator, or with the drag layer's
     * current drag animation when that is non-null.
     */
    private var mDropAnim: Animator = ValueAnimator()
    /**
     * Animator set for the latest batch or folder drop; each drop builds a fresh set only after
     * endBatchDropping has finished the previous one.
     */
    private var mBatchDropAnim: AnimatorSet = AnimatorSet()


    /**
     * Shrinks a drag scale for a view bigger than one icon by multiplying with intrinsic icon size
     * over the view's width or height, so the view ends at icon size. Example: scale 0.8,
     * intrinsic size 120 and width 360 give 0.8 * 120 / 360 ≈ 0.267.
     */
    private fun fixBigIconScale(scale: Float, widthOrHeight: Int): Float {
        return scale * (mIcon.previewItemManager.getIntrinsicIconSize()
                .toFloat() / widthOrHeight.toFloat())
    }


    /**
     * Works out where one item of a folder-onto-folder drop lands in this preview. It writes the
     * preview-local center into center and returns the slot index with the baseline icon size, or
     * the stacked sub-icon size, divided by viewWidth. The slot choice matches
     * getLocalCenterAndIndexForBig. The only difference is the second value: a size ratio here,
     * not the drawing scale the center helpers return.
     */
    private fun getLocalCenterAndIndexForDropFolder(
        workspaceItemInfo: WorkspaceItemInfo?,
        startIndex: Int,
        index: Int,
        numItemsInPreview: Int,
        center: IntArray,
        viewWidth: Int,
        dropSize: Int
    ): Pair<Int, Float> {
        var curNumItems = numItemsInPreview
        val layoutRule = mIcon.getLayoutRule()
        val folderInfo = mIcon.getFolderInfo()
        // Items of the batch are already in contents when this runs, so subtracting fromPosition +
        // 1 gives the size before the batch. Example: a folder with 5 items receives a batch, and
        // the third item (fromPosition 2) is handled when contents holds 8; originSize is 8 - 3 =
        // 5, and finalSize is 5 plus the batch size.
        val fromPosition = index - startIndex
        val originSize = folderInfo.contents.size - (fromPosition + 1)
        var finalSize = originSize + dropSize
        // The page is chosen from the size before the drop, so every item of one batch is laid out
        // against the same page.
        val destPreviewPage: Int =
            mIcon.getScrollDesPage(originSize)
        val currentPreviewItems = mIcon.getPreviewVerifier()
            .getCurrentPreviewAndStackedItems(destPreviewPage, folderInfo.contents)
        // originPosition is -1 when the item is not among that page's preview and stacked items;
        // the first branch below handles that case.
        val originPosition = currentPreviewItems.indexOf(workspaceItemInfo)
        var maxPreviewIconWithoutStacked: Int = folderInfo.maxPreviewIconWithoutStacked
        var maxPreviewChildWithStacked: Int = folderInfo.maxPreviewChildWithStacked
        // In highlighted-grid display, DEL_ICON_NUM slots are treated apart. If the folder already
        // holds at least the stacked limit minus DEL_ICON_NUM, or the page is not the first, the
        // item counts grow by DEL_ICON_NUM. Otherwise both slot limits shrink by it.
        if (folderInfo.isCurrentDisplayHighLightGrid()) {
            if (originSize >= maxPreviewChildWithStacked - SizeSpacingConfig.DEL_ICON_NUM
                || destPreviewPage != 0
            ) {
                curNumItems += SizeSpacingConfig.DEL_ICON_NUM
                finalSize += SizeSpacingConfig.DEL_ICON_NUM
            } else {
                maxPreviewIconWithoutStacked -= SizeSpacingConfig.DEL_ICON_NUM
                maxPreviewChildWithStacked -= SizeSpacingConfig.DEL_ICON_NUM
            }
        }
        // The item count passed to the drawing-params calls never exceeds the number of regular,
        // unstacked slots.
        curNumItems = minOf(maxPreviewIconWithoutStacked, curNumItems)
        val previewOffsetX: Float

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "getLocalCenterAndIndexForDropFolder: destPreviewPage=$destPreviewPage" +
                        ", currentPreviewIndex=$originPosition" +
                        ", currentPreviewItems.size=" + currentPreviewItems.size +
                        ", maxPreviewIconWithoutStacked=" + maxPreviewIconWithoutStacked
            )
        }
        // If the final size passes the regular slots up to and including the target page by
        // exactly one, the stacked range starts one slot later. Example: limit 8, page 0,
        // finalSize 9 gives 9 - 8 = 1, so effectMaxSize is 9, and an item at position 8 then takes
        // the regular branch with nIndex 8.
        val effectMaxSize =
            if (finalSize - maxPreviewIconWithoutStacked * (destPreviewPage + 1) == 1)
                maxPreviewIconWithoutStacked + 1
            else
                maxPreviewIconWithoutStacked
        // The item is not on the target page. The center is aimed at stacked sub-slot 3 for
        // extended grids, or at the last regular slot otherwise. The index returned is the stacked
        // limit, which callers compare against when choosing previewOffsetX.
        if (originPosition < 0) {
            previewOffsetX = if (folderInfo.hasExtendedGrids()) {
                getLocalCenterForIndexStacked(3, curNumItems, center, maxPreviewIconWithoutStacked)
                layoutRule.mStackedBaselineSubIconSize / viewWidth.toFloat()
            } else {
                getLocalCenterForIndex(
                    maxPreviewIconWithoutStacked - 1, curNumItems, center, maxPreviewIconWithoutStacked
                )
                layoutRule.mBaselineIconSize / viewWidth.toFloat()
            }
            return Pair(maxPreviewChildWithStacked, previewOffsetX)
        } else {
            val indexDiff = originPosition - maxPreviewIconWithoutStacked
            // Position inside the stacked range: indexDiff % 4, capped at 3, picks one of four
            // stacked sub-slots. Example: limit 8 and originPosition 10 give indexDiff 2, so
            // sub-slot 2.
            if (effectMaxSize <= originPosition  && originPosition < maxPreviewChildWithStacked) {
                getLocalCenterForIndexStacked(
                    Math.min(indexDiff % 4, 3),
                    curNumItems,
                    center,
                    maxPreviewIconWithoutStacked
                )
                previewOffsetX = layoutRule.mStackedBaselineSubIconSize / viewWidth.toFloat()
                return Pair(originPosition, previewOffsetX)
            } else {
                // Any other position is a regular slot, capped at the unstacked limit.
                val nIndex = Math.min(originPosition, maxPreviewIconWithoutStacked)
                getLocalCenterForIndex(
                    nIndex, curNumItems, center, maxPreviewIconWithoutStacked
                )
                previewOffsetX = layoutRule.mBaselineIconSize / viewWidth.toFloat()
                return Pair(nIndex, previewOffsetX)
            }
        }
    }


    /**
     * Used on the source folder icon during onDropFolder to find where item index sits in that
     * icon's own preview. The center is written relative to the layout rule's base preview offset,
     * and the preview item's scale is returned.
     */
    private fun getLocalCenterForDragFolderIndex(
        index: Int, center: IntArray
    ): Float {
        var index = index
        val drawingParams =
            PreviewItemDrawingParams(-1, 0f, 0f, 0f)
        val folderInfo: FolderInfo = mIcon.getInfo()
        // Indexes past the clickable preview items are clamped to the last one. Example: 9
        // clickable items and index 12 give index 8.
        index = Math.min(folderInfo.getMaxClickableItemsInPreview() - 1, index)
        val params: PreviewItemDrawingParams = mIcon.getLayoutRule().computePreviewItemDrawingParams(
            index,
            0, drawingParams
        )
        val intrinsicIconSize =
            mIcon.getPreviewItemManager().getIntrinsicIconSize().toFloat()
        val iconSize = params.scale * intrinsicIconSize
        // The center is half the scaled icon plus the item's translation, minus the base offset,
        // so it is measured from the preview's origin rather than the icon view's.
        val offsetX: Float = iconSize / 2 + params.transX - mIcon.getLayoutRule().mBasePreviewOffsetX
        val offsetY: Float = params.scale * intrinsicIconSize / 2f +
                params.transY - mIcon.getLayoutRule().mBasePreviewOffsetY
        center[0] = Math.round(offsetX)
        center[1] = Math.round(offsetY)
        return params.scale
    }

    /**
     * Writes the center of a regular preview slot and returns that slot's drawing scale. With
     * extended grids the index is folded into the valid slots, except in one case: index equals
     * curNumItems and both equal the limit, the extra slot after a full page. Example: limit 8,
     * curNumItems 8, index 10 becomes 10 % 8 = 2, while index 8 stays 8.
     */
    private fun getLocalCenterForIndex(
        indexIn: Int, curNumItems: Int,
        center: IntArray, maxPreviewIconWithoutStacked: Int
    ): Float {
        var index = indexIn
        val info: FolderInfo = mIcon.getInfo()
        val isExtendedGrid = info.hasExtendedGrids()
        if (isExtendedGrid && !(index == curNumItems && curNumItems == maxPreviewIconWithoutStacked)) {
            index = if (index >= maxPreviewIconWithoutStacked) {
                Math.min(maxPreviewIconWithoutStacked - 1, index % maxPreviewIconWithoutStacked)
            } else {
                Math.min(maxPreviewIconWithoutStacked - 1, index)
            }
        }
        val drawingParams =
            PreviewItemDrawingParams(-1, 0f, 0f, 0f)
        var intrinsicIconSize =
            mIcon.getPreviewItemManager().getIntrinsicIconSize().toFloat()
        // In the hotseat the params come from the drop variant, fed with the hotseat icon size and
        // item dimensions. intrinsicIconSize is swapped too, so the center below is measured with
        // the hotseat icon size.
        val params: PreviewItemDrawingParams = if (mIcon.isInHotseat) {
            val hoseatIconSize: Int = HotseatResizeHelper.getHotseatIconSize()
            val hotseatItemWidth: Int = HotseatResizeHelper.mHotseatItemWidth.roundToInt()
            val hotseatItemHeight: Int = HotseatResizeHelper.mHotseatItemHeight.roundToInt()
            intrinsicIconSize = hoseatIconSize.toFloat()
            mIcon.getPreviewItemManager()
                .computePreviewItemDrawingParamsOnDrop(
                    index,
                    curNumItems,
                    hoseatIconSize,
                    hotseatItemWidth,
                    hotseatItemHeight,
                    drawingParams
                )
        } else {
            mIcon.getPreviewItemManager().computePreviewItemDrawingParams(
                index,
                curNumItems, drawingParams
            )
        }
        // The center is the slot's translation plus half the scaled icon size on each axis.
        val offsetX: Float = params.transX + (params.scale * intrinsicIconSize) / 2
        val offsetY: Float = params.scale * intrinsicIconSize / 2f + params.transY
        center[0] = Math.round(offsetX)
        center[1] = Math.round(offsetY)
        return params.scale
    }

    /**
     * Writes the center of one stacked sub-icon and returns its overall scale. It first gets the
     * params of the stack's container slot (index equal to the unstacked limit), then the sub-slot
     * params inside the stack, and composes the two.
     */
    private fun getLocalCenterForIndexStacked(
        stackedStartIndex: Int, curNumItems: Int,
        center: IntArray, maxPreviewIconWithoutStacked: Int
    ): Float {
        val layoutRule = mIcon.getLayoutRule()
        val previewItemManager = mIcon.getPreviewItemManager()
        mIcon.getFolderInfo()
        val previewItemDrawingParams: PreviewItemDrawingParams =
            previewItemManager.computePreviewItemDrawingParams(
                maxPreviewIconWithoutStacked,
                curNumItems,
                PreviewItemDrawingParams(-1, 0f, 0f, 0f)
            )
        val singleStackedItemDrawingParams =
            PreviewItemDrawingParams(-1, 0f, 0f, 0f)
        previewItemManager.computeStackedPreviewItemDrawingParams(
            stackedStartIndex,
            singleStackedItemDrawingParams
        )
        val invariantDeviceProfile =
            InvariantDeviceProfile.INSTANCE.get(mIcon.getContext()) as OplusInvariantDeviceProfile?
        val deviceProfile =
            invariantDeviceProfile?.getDeviceProfile(mIcon.getContext())
        val paddingSize =
            if (deviceProfile != null) deviceProfile.icon().iconSizePx - deviceProfile.icon().iconSizePx else 0
        val parentScale = previewItemDrawingParams.scale
        val stackedScale = singleStackedItemDrawingParams.scale
        val offsetX0: Float = paddingSize * parentScale * stackedScale / 2f + previewItemDrawingParams.transX
        val offsetY0: Float = paddingSize * parentScale * stackedScale / 2f + previewItemDrawingParams.transY
        // Sub-icon translation is in the stack container's own coordinates, so it is multiplied by
        // the parent's scale before being added. Half the stacked baseline sub-icon size moves the
        // point from the sub-icon's corner to its center.
        val offsetX1: Float = layoutRule.mStackedBaselineSubIconSize / 2f +
                singleStackedItemDrawingParams.transX * parentScale
        val offsetY1: Float = layoutRule.mStackedBaselineSubIconSize / 2f +
                singleStackedItemDrawingParams.transY * parentScale
        center[0] = Math.round(offsetX0 + offsetX1)
        center[1] = Math.round(offsetY0 + offsetY1)
        // Overall scale is parent scale times sub-icon scale. Example: 0.5 and 0.4 give 0.2.
        return previewItemDrawingParams.scale * singleStackedItemDrawingParams.scale
    }

    /**
     * Returns the scale at which a dropped icon should start and end when the folder and the
     * item's origin use different icon sizes. onDrop uses the first value and onDropFolder the
     * second. A null fromHotseat or dragView only reaches the final branch, so the folder-drop
     * path gets a begin scale of 1.
     */
    private fun getScalesForDropOnDifferentFolderIconSize(
        fromHotseat: Boolean?,
        dragView: DragView<*>?
    ): Pair<Float, Float> {
        val beginScale =
            if (mIcon.isInHotseat && fromHotseat == false) {
                // Workspace item into a hotseat folder: hotseat icon size over workspace icon
                // size. Example: 108 / 120 = 0.9. When the device profile or its icon is null, the
                // ratio falls back to 1.
                HotseatResizeHelper.getHotseatIconSize().toFloat() /
                        (launcher.getDeviceProfile()?.icon()?.iconSizePx
                            ?: HotseatResizeHelper.getHotseatIconSize())
            } else if (mIcon.isInHotseat && fromHotseat == true && dragView != null) {
                // Drag view width minus its blur outline is the icon's drawn size, so this ratio
                // maps the dragged icon onto the hotseat icon size.
                HotseatResizeHelper.getHotseatIconSize().toFloat() /
                        (dragView.getMeasuredWidth() - dragView.getBlurSizeOutline())
            } else if (!mIcon.isInHotseat && fromHotseat == true && dragView != null) {
                (launcher.getDeviceProfile()?.icon()?.iconSizePx
                    ?: HotseatResizeHelper.getHotseatIconSize()).toFloat() /
                        (dragView.getMeasuredWidth() - dragView.getBlurSizeOutline())
            } else {
                1f
            }
        // End scale inside the hotseat is the hotseat icon size over the folder icon's own
        // mHotseatIconSize; anywhere else it is 1.
        val endScale = if (mIcon.isInHotseat) {
            HotseatResizeHelper.getHotseatIconSize().toFloat() / mIcon.mHotseatIconSize
        } else {
            1f
        }
        return Pair(beginScale, endScale)
    }

    /**
     * Turns the badge off on the drag view's drawable, on both the big and the default drawable
     * when it is a DrawableInDragIcon. Content that is not an ImageView, or drawables of other
     * types, are left alone.
     */
    private fun hideCloneAppBadge(dragObject: DragObject) {
        val content = dragObject.dragView.getContentView()
        if (content is ImageView) {
            val drawable = (content as ImageView).drawable
            if (drawable is DrawableInDragIcon) {
                val drawableInDragIcon =
                    drawable as DrawableInDragIcon
                val bigIconDrawable = drawableInDragIcon.bigIconDrawable
                val defaultDrawable = drawableInDragIcon.defaultDrawable
                if (bigIconDrawable is FastBitmapDrawable) {
                    val bigFastBitmapDrawable =
                        bigIconDrawable as FastBitmapDrawable
                    bigFastBitmapDrawable.setBadgeVisibility(false)
                }
                if (defaultDrawable is FastBitmapDrawable) {
                    val defaultFastBitmapDrawable =
                        defaultDrawable as FastBitmapDrawable
                    defaultFastBitmapDrawable.setBadgeVisibility(false)
                }
            } else if (drawable is FastBitmapDrawable) {
                drawable.setBadgeVisibility(false)
            }
        }
    }


    /**
     * The last entry of the current page's params is treated as the stacked slot. Its dot flag is
     * set, and the dot animation plays when the dot is shown again. Null or empty params, or a
     * last entry of another type, make this do nothing.
     */
    internal fun hideStackedDot(hide: Boolean) {
        val params = mIcon.previewItemManager.currentPageParams
        if (params.isNullOrEmpty()) return
        val stackedItemParam = params[params.size - 1]
        if (stackedItemParam is BFPreviewItemDrawingParams) {
            stackedItemParam.mHideDot = hide
            if (!hide) {
                mIcon.playSingleItemDotAnimation(stackedItemParam)
            }
        }
    }

    /**
     * Stacked-slot limit minus the highlighted-grid deletion count for the page the preview
     * manager is showing now.
     */
    private fun modifyMaxPreviewChildWithStacked(
        folderInfo: FolderInfo, previewItemManager: PreviewItemManager
    ): Int {
        return folderInfo.getMaxPreviewChildWithStacked() - folderInfo.getHighLightGridDelNum(
            previewItemManager.mPreviewPage
        )
    }

    /**
     * Same adjustment as above, applied to the unstacked limit.
     */
    private fun modifyMaxPreviewIconWithoutStacked(
        folderInfo: FolderInfo, previewItemManager: PreviewItemManager
    ): Int {
        return folderInfo.maxPreviewIconWithoutStacked - folderInfo.getHighLightGridDelNum(
            previewItemManager.mPreviewPage
        )
    }


    /**
     * Drops one item into the folder. If there is a drag view, the item is added at index, the
     * view is animated to the item's preview slot, and the item and previews are shown when the
     * animation ends. Without a drag view the item is simply added through the icon. When a
     * shortcut container stands behind the item, its database rows are updated at the end.
     */
    fun onDrop(
        item: WorkspaceItemInfo, d: DragObject, finalRect: Rect?,
        scaleRelativeToDragLayer: Float, index: Int, itemReturnedOnFailedDrop: Boolean,
        shortCutContainerInfo: ShortcutContainerInfo? = null
    ) {
        var scaleRelativeToDragLayer = scaleRelativeToDragLayer
        val info: FolderInfo = mIcon.getInfo()
        val previewItemManager = mIcon.previewItemManager
        // Spans come from the container when one is given, since the dragged view is sized by it
        // and the span test below decides whether fixBigIconScale applies.
        val itemSpanSource = shortCutContainerInfo ?: item
        val itemSpanX = itemSpanSource.spanX
        val itemSpanY = itemSpanSource.spanY
        // Whether the item came from the hotseat picks the begin scale in
        // getScalesForDropOnDifferentFolderIconSize.
        val fromHotseat = item.container == Favorites.CONTAINER_HOTSEAT
        val bigFolderManager = previewItemManager as? BigFolderPreviewItemManager
        // addDropItem is only called when the preview manager is the big-folder kind; the safe
        // cast leaves it null otherwise.
        bigFolderManager?.addDropItem(item)

        item.setCellXYAndAnother(-1, -1, -1, -1)
        val originalInfo = d.originalDragInfo
        // The badge is hidden when the original drag info is missing or was not 1x1.
        if (originalInfo == null || originalInfo.spanX != 1 || originalInfo.spanY != 1) {
            hideCloneAppBadge(d)
        }
        val dragView = d.dragView
        if (dragView != null) {
            val dragLayer: OplusDragLayer = launcher.dragLayer
            // With no final rect given, the icon's rect is measured in drag-layer coordinates with
            // the workspace in its final transition transform and the icon at scale 1. Its scale
            // and the transform are restored afterwards. Resetting the scale first keeps an
            // in-progress icon scale out of the measured rect and out of the returned scale.
            val to = finalRect ?: Rect().apply {
                val workspace: Workspace<*> = launcher.workspace
                workspace.setFinalTransitionTransform()
                val oldScaleX = mIcon.getScaleX()
                val oldScaleY = mIcon.getScaleY()
                mIcon.setScaleX(1.0f)
                mIcon.setScaleY(1.0f)
                scaleRelativeToDragLayer = dragLayer.getDescendantRectRelativeToSelf(mIcon, this)
                mIcon.setScaleX(oldScaleX)
                mIcon.setScaleY(oldScaleY)
                ScreenInfo.getWindowBounds()
                workspace.resetTransitionTransform()
            }
            // Both limits are reduced by the highlighted-grid count of the current page;
            // previewItemManager is asserted non-null here.
            val maxPreviewIconWithoutStacked =
                modifyMaxPreviewIconWithoutStacked(info, previewItemManager!!)
            val maxPreviewChildWithStacked =
                modifyMaxPreviewChildWithStacked(info, previewItemManager)
            val curSize: Int = index + 1
            // Computed before info.add, so it looks at the page as it was. It is true only for
            // extended grids when the page already holds one more than the regular slots. Example:
            // limit 8 and 9 items on the page give true.
            val needStackItemAnim = if (info.hasExtendedGrids()) {
                val previewVerifier = mIcon.getPreviewVerifier()
                val currentPreviewItems = previewVerifier
                    .getCurrentPreviewAndStackedItems(
                    previewItemManager.mPreviewPage, info.contents
                )
                currentPreviewItems.size == maxPreviewIconWithoutStacked + 1 &&
                        info.hasExtendedGrids()
            } else {
                false
            }
            // The item must be in contents before getLocalCenterAndIndexForBig runs, or its
            // originSize arithmetic and indexOf lookup would be off by this item.
            info.add(item, index, needStackItemAnim)
            hideStackedDot(true)
            val center = IntArray(2)
            val maxSize: Int = maxPreviewIconWithoutStacked
            // startIndex and index are equal, so fromPosition is 0 and originSize is the size
            // before this item; dropSize 1 covers the single item.
            val item2 = getLocalCenterAndIndexForBig(
                item,
                index, index, curSize, center, 1
            )
            val baseScale: Float = getScalesForDropOnDifferentFolderIconSize(fromHotseat, dragView).first
            // Slot drawing scale times the begin scale for differing icon sizes.
            val previewOffsetY: Float = item2.second * baseScale
            // Preview-local center to drag-layer pixels. The rect is then offset by half the drag
            // view's size so the view's center lands on the slot. Example: center 40 at scale 1.5
            // is 60, and a 120-pixel view shifts the rect by 60 - 60 = 0.
            center[0] = Math.round(center[0] * scaleRelativeToDragLayer)
            center[1] = Math.round(center[1] * scaleRelativeToDragLayer)

            to.offset(
                center[0] - dragView.getMeasuredWidth() / 2,
                center[1] - dragView.measuredHeight / 2
            )
            if (LayoutUtilsManager.isCompactArrangement()) {
                launcher.dragController.updateHasFinishAutoReorder(true)
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "onDrop: Index = " + item2 + ", scale = " + previewOffsetY
                            + ", to = " + to + ", needStackItemAnim = " + needStackItemAnim
                            + ", previewItemManager.mPreviewPage = "
                            + previewItemManager.mPreviewPage
                )
            }

            // 0 when, without extended grids, the slot is at or past the regular limit, or when,
            // without a 2x2 grid, it is at or past the stacked limit; 1 otherwise. It is passed to
            // the animation as the value right after the target rect.
            val previewOffsetX: Float = if ((!info.hasExtendedGrids() && item2.first >= maxSize)
                || (!info.hasGrid2x2() && item2.first >= maxPreviewChildWithStacked)
              ) {
                  0.0f
                } else {
                  1.0f
                }
            // Final scale is the drag-layer scale times the slot scale; the axis is shrunk again
            // for an item spanning more than its minimum on that axis.
            scaleRelativeToDragLayer *= previewOffsetY
            var scaleX = scaleRelativeToDragLayer
            var scaleY = scaleRelativeToDragLayer
            if (itemSpanX > item.minSpanX) {
                val dragScaleX = scaleX
                scaleX = fixBigIconScale(dragScaleX, dragView.getMeasuredWidth())
            }
            if (itemSpanY > item.minSpanY) {
                val dragScaleY = scaleY
                scaleY = fixBigIconScale(dragScaleY, dragView.getMeasuredHeight())
            }
            if (d.dragSource is ActivityAllAppsContainerView<*>) {
                val deviceProfile = launcher.getDeviceProfile()
                deviceProfile.icon().iconSizePx
                deviceProfile.allapps().allAppsIconSizePx
            }
            // A batch drag view animates itself from its current drag-layer rect; any other drag
            // view is animated by the drag layer. Both end actions show the item, rebuild the
            // preview page and show the stacked dot.
            if (dragView is BatchDragView) {
                val from = Rect()
                dragLayer.getViewRectRelativeToSelf(dragView, from)
                val batchDragView = dragView as BatchDragView
                mDropAnim = batchDragView.animateView(
                    from, to, previewOffsetX, 1.0f, 1.0f,
                    scaleX, scaleY, 600,
                    AnimationConstant.FOLDER_DROP,
                    Runnable {
                        mIcon.mFolder.showItem(item)
                        showPreviewItems(item, true)
                        hideStackedDot(false)
                    }, 0, false
                )
                showDefaultIcon(dragView)
                mDropAnim.start()
            } else {
                dragLayer.animateView(
                    dragView, to, previewOffsetX, scaleX, scaleY,
                    600, AnimationConstant.FOLDER_DROP,
                    Runnable {
                        mIcon.mFolder.showItem(item)
                        showPreviewItems(item, true)
                        hideStackedDot(false)
                        // For the original bubble text view, unless its extension reports
                        // iconDisplay 1, the end action clears its selection and has the folder's
                        // paged view adjust it for this item.
                        val btv = d.originalView as? BubbleTextView
                        if (btv != null) {
                            val btvExt = btv.mOPlusBtvExtV2
                            if (btvExt != null && btvExt.iconDisplay != 1) {
                                btv.isSelected = false
                                ((mIcon.mFolder as Folder).mContent as FolderPagedView).sOPlusFolderPagedViewExtV2
                                    .adjustBubbleTextView(btv, item)
                            }
                        }
                    }, 0, null, false
                )
                showDefaultIcon(dragView)
                // The drag layer's current drag animation is kept as mDropAnim so endDropAnim can
                // finish it; when there is none, the previous mDropAnim stays.
                val delegate = launcher.dragLayer
                if (delegate != null) {
                    val dragAnim = delegate.dragAnim
                    if (dragAnim != null) {
                        mDropAnim = dragAnim
                    }
                }
            }

            // The item stays hidden in the open folder until the end action calls showItem.
            mIcon.mFolder.hideItem(item)
            val suggestedFolderName = FolderNameInfos()
            // With name suggestion on, the suggestion and showFinalView both run on the model
            // executor; otherwise showFinalView runs now with the empty name infos. index %
            // maxSize is the slot on the page. Example: index 10 with 8 slots gives 2.
            if (FeatureFlags.FOLDER_NAME_SUGGEST.get()) {
                val createFolderName = Runnable {
                    d.folderNameProvider
                        .getSuggestedFolderName(mIcon.context, info.contents, suggestedFolderName)
                    mIcon.showFinalView(index % maxSize, item, suggestedFolderName, d.logInstanceId)
                }
                OplusExecutors.MODEL_EXECUTOR.post(createFolderName)
            } else {
                mIcon.showFinalView(index % maxSize, item, suggestedFolderName, d.logInstanceId)
            }
        } else {
            // With no drag view nothing is animated and the item goes straight into the icon.
            mIcon.addItem(item)
        }
        TraceLog.traceAction(
            "onDrop", item, ("to FolderIcon{title="
                    + mIcon.getFolderName() + ",id=" + mIcon.mFolder.mInfo.id
                    + '}')
        )
        if (shortCutContainerInfo != null) {
            updateShortcutContainerDataBase(shortCutContainerInfo)
        }
    }


    /**
     * Batch drop with spring animations. Every view is added and hidden, then gets a spring
     * animator toward its slot. The shared spring set is cleared first, filled and returned; this
     * method does not start it. When the list is null or empty, the cleared set is returned as it
     * is.
     */
    fun onDropWithSpring(
        dragViewList: List<BatchDragView>?, finalRect: Rect?,
        scaleRelativeToDragLayer: Float, reorderIcon: Boolean, deltaScrollX: Int
    ): SpringAnimationSet {
        var scaleRelativeToDragLayer = scaleRelativeToDragLayer
        val info: FolderInfo = mIcon.getInfo()
        val previewItemManager = mIcon.previewItemManager
        val animatorList: ArrayList<COUISpringAnimation> = ArrayList()
        mSpringAnimationSet.clearAlLAnimations()
        if (dragViewList != null && !dragViewList.isEmpty()) {
            val dragLayer: BaseDragLayer<*> = launcher.dragLayer
            val workspace: OplusWorkspace = launcher.workspace
            val to = finalRect ?: Rect().apply {
                workspace.setFinalTransitionTransform()
                val oldTranslationX = mIcon.getScaleX()
                val oldTranslationY = mIcon.getScaleY()
                mIcon.setScaleX(1f)
                mIcon.setScaleY(1f)
                scaleRelativeToDragLayer = dragLayer.getDescendantRectRelativeToSelf(mIcon, this)
                mIcon.setScaleX(oldTranslationX)
                mIcon.setScaleY(oldTranslationY)
                workspace.resetTransitionTransform()
            }
            // The folder is told about the batch drop before any item is added.
            if (mIcon.getFolder() is OplusFolder) {
                val folder = mIcon.getFolder()
                (folder as OplusFolder).notifyBatchDrop()
            }
            // originSize is the count before the batch. curIndex is a one-element array used as
            // the running index of the next item.
            val originSize = mIcon.getFolder().itemCount
            val endIndex = originSize - 1
            val curIndex = intArrayOf(originSize)
            val iterator: ListIterator<BatchDragView> = dragViewList.listIterator()
            val dataList: MutableList<WorkspaceItemInfo> = ArrayList()
            val folderLogList: MutableList<WorkspaceItemInfo> = ArrayList()
            val needStackItemAnim: Boolean
            // The stack animation runs only with extended grids, when contents size modulo the
            // unstacked limit is 1 and the preview shows the last icon page. Example: limit 8 with
            // 17 items gives 17 % 8 = 1.
            val itemIndex = if (info.hasExtendedGrids()) {
                val contentSize = info.contents.size
                LogUtils.d(TAG, "onDrop contents size: $contentSize dragViewList: ${dragViewList.size}")
                val manager = previewItemManager as BigFolderPreviewItemManager
                needStackItemAnim = contentSize % info.maxPreviewIconWithoutStacked == 1 &&
                        manager.mPreviewPage + 1 == mIcon.getIconPageNum()
                originSize
            } else {
                needStackItemAnim = false
                originSize
            }
            while (iterator.hasNext()) {
                val view: BatchDragView = iterator.next()
                val d = view.tag as DragObject
                val itemInfo = d.dragInfo as WorkspaceItemInfo
                val to = Rect(to)
                val from = Rect()
                dragLayer.getViewRectRelativeToSelf(view, from)
                // Preview item count including this item, capped at the clickable preview limit.
                val numItemsInPreview = Math.min(info.getMaxClickableItemsInPreview(), curIndex[0] + 1)
                previewItemManager.addDropItem(itemInfo)
                // The last flag is true only for the final view, since the iterator has already
                // moved past it.
                info.add(itemInfo, needStackItemAnim, !iterator.hasNext())
                hideStackedDot(true)
                val center = IntArray(2)
                // itemIndex stays at the pre-batch size while curIndex grows, so each later view
                // sees a larger fromPosition and the same pre-batch originSize.
                val item = getLocalCenterAndIndexForBig(
                    itemInfo, itemIndex, curIndex[0], numItemsInPreview, center, dragViewList.size
                )
                // Views whose slot falls at or past the stacked limit get 0, the others 1.
                val previewOffsetX: Float = if (item.first >= info.maxPreviewChildWithStacked) {
                    0.0f
                } else {
                    1.0f
                }
                center[0] = Math.round(center[0] * scaleRelativeToDragLayer)
                center[1] = Math.round(center[1] * scaleRelativeToDragLayer)

                val offsetX = center[0] - view.measuredWidth / 2
                val offsetY = center[1] - view.measuredHeight / 2
                to.offset(offsetX, offsetY)

                // The slot scale times the drag-layer scale gives the end scale on both axes.
                val previewOffsetY = item.second * scaleRelativeToDragLayer
                val setCenterDuringScaleX = previewOffsetY
                val setCenterDuringScaleY = previewOffsetY
                LogUtils.d(
                    TAG,
                    "onDropList:  to = " + to
                            + " finalScale = " + previewOffsetY
                            + ",  width " + (to.right - to.left)
                            + " offsetX " + offsetX
                            + " offsetY " + offsetY + " "
                )
                val animator: COUISpringAnimation = view.animateViewWithSpring(
                    from, to, previewOffsetX, 1.0f,
                    1.0f, setCenterDuringScaleX, setCenterDuringScaleY, null, 0, false
                )
                val batchInfo: WorkspaceItemInfo = itemInfo
                // The lambda handed over here shows this item's preview item without rebuilding
                // the page.
                animator.a({ _, _, _, _ ->
                    showPreviewItems(batchInfo, false)
                })
                animatorList.add(animator)
                mIcon.mFolder.hideItem(batchInfo)
                dataList.add(batchInfo)
                folderLogList.add(batchInfo)
                curIndex[0]++
            }
            TraceLog.traceAction(
                "onDrop BatchIcon", folderLogList, (", to FolderIcon{title="
                        + mIcon.getFolderName() + ", id=" + mIcon.mFolder.mInfo.id + '}')
            )
            mSpringAnimationSet.addAllAnimation(animatorList)
            val finalEndIndex = endIndex
            // When all springs end, the new preview items from the first added index to the last
            // are hidden, and then all are shown again with the page rebuilt. The dropped items
            // return in the folder, and in compact arrangement, if reorderIcon is set, the
            // screen's empty cells are filled.
            mSpringAnimationSet.addAnimListener(object : SpringAnimationSet.AnimListener {
                override fun onAnimEnd() {
                    previewItemManager.hidePreviewItems(finalEndIndex + 1, mIcon.mFolder.itemCount - 1, false)
                    showPreviewItems(null, true)
                    (mIcon.mFolder as Folder).sOPlusFolderExtV2.showItems(dataList)
                    mIcon.invalidate()
                    if (reorderIcon && LayoutUtilsManager.isCompactArrangement()) {
                        val screenLayout = workspace.getScreenWithId(info.screenId)
                        if (screenLayout is OplusCellLayout) {
                            (screenLayout as OplusCellLayout).fillEmptyAfterCreateOrAddToFolder(true)
                        }
                    }
                    hideStackedDot(false)
                }
            })
        }
        return mSpringAnimationSet
    }


    /**
     * Flies every item of srcFolderIcon into this folder. Each view starts at its item's center in
     * the source preview, inside dragViewRect, and ends at its slot in destFolderRect. All
     * animators run together in mBatchDropAnim. A null or empty view list does nothing.
     */
    fun onDropFolder(
        dragInfo: ItemInfo?, dragViewList: List<BatchDragView>?,
        dragView: DragView<*>?, srcFolderIcon: FlexibleFolderIcon?,
        dragViewRect: Rect?, destFolderRect: Rect?,
        remainderWidth: Float, remainderHeight: Float
    ) {
        if (dragViewList.isNullOrEmpty()) return
        val info: FolderInfo = mIcon.getInfo()
        val previewItemManager = mIcon.previewItemManager
        val srcCenter = IntArray(2)
        val destCenter = IntArray(2)
        srcFolderIcon?.getFolder()?.itemCount
        val destEndIndex = mIcon.mFolder.itemCount
        val curIndex = intArrayOf(destEndIndex)
        val animationList: MutableList<Animator> = ArrayList()
        val folderDataList: MutableList<WorkspaceItemInfo> = ArrayList()
        val folderLogList: MutableList<WorkspaceItemInfo> = ArrayList()
        val mFolder = mIcon.mFolder
        (mFolder as OplusFolder).notifyBatchDrop()
        // Drag view to drag-layer scale, measured once into a throwaway rect and used for every
        // item's source position.
        val scaleRelativeToDragLayer: Float =
            launcher.dragLayer.getDescendantRectRelativeToSelf(dragView, Rect())
        val dragListSize = dragViewList.size
        val maxPreviewIconWithoutStacked = modifyMaxPreviewIconWithoutStacked(info, previewItemManager!!)
        val maxPreviewChildWithStacked = modifyMaxPreviewChildWithStacked(info, previewItemManager)
        val needStackItemAnim: Boolean
        if (info.hasExtendedGrids()) {
            // The count includes the highlighted grid's added slots for the current page, so the
            // modulo test sees the displayed layout.
            val contentSize: Int = info.contents.size + info.getHighLightGridAddNum(previewItemManager.mPreviewPage
            )
            needStackItemAnim =
                (contentSize % maxPreviewIconWithoutStacked == 1 &&
                        previewItemManager.mPreviewPage + 1 == mIcon.getIconPageNum())
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(
                    TAG,
                    "onDrop contentsSize = $contentSize, dragViewList = ${dragViewList.size}" +
                            ", needStackItemAnim = $needStackItemAnim" +
                            ", mPreviewPage = ${previewItemManager.mPreviewPage}"
                )
            }
        } else {
            needStackItemAnim = false
        }
        run {
            var i = dragListSize - 1
            // Views are visited from last to first. The source index dragListSize - i - 1 maps the
            // last view to source slot 0, and the last flag is true only at i == 0, the final
            // pass.
            while (i >= 0) {
                val view: BatchDragView = dragViewList[i]
                val d = view.tag as DragObject
                val itemInfo = d.dragInfo as WorkspaceItemInfo
                val from = Rect(dragViewRect)
                val to = Rect(destFolderRect)
                // Preview item count after this item is added.
                val idx: Int = curIndex[0] + 1
                previewItemManager.addDropItem(itemInfo)
                info.add(itemInfo, needStackItemAnim, i == 0)
                hideStackedDot(true)
                val preScaleX = launcher.workspace.getScaleX()
                var previewOffsetX = 0f
                // Without a source icon srcScale is 0, so the start scale is 0 too.
                val srcScale = srcFolderIcon?.folderDropManager
                    ?.getLocalCenterForDragFolderIndex(dragListSize - i - 1, srcCenter) ?: 0f
                val setCenterDuringScale = srcScale * scaleRelativeToDragLayer
                // The from rect is moved so the view's center sits on the source slot; the integer
                // part of each remainder is then added.
                from.offset(
                    (srcCenter[0] * scaleRelativeToDragLayer - view.measuredWidth / 2).toInt() +
                            remainderWidth.toInt(),
                    (srcCenter[1] * scaleRelativeToDragLayer - view.measuredHeight / 2).toInt() +
                            remainderHeight.toInt()
                )

                val itemIndex = curIndex[0]
                val item1 = getLocalCenterAndIndexForDropFolder(
                    itemInfo, destEndIndex, itemIndex, idx, destCenter,
                    view.measuredWidth, dragListSize
                )
                // End scale is the hotseat adjustment times the size ratio from
                // getLocalCenterAndIndexForDropFolder.
                var destScale: Float = getScalesForDropOnDifferentFolderIconSize(null, null).second *
                        item1.second
                // previewOffsetX becomes 1 only when the slot lies before the stacked limit.
                if (item1.first < maxPreviewChildWithStacked) {
                    previewOffsetX = 1f
                }
                var offsetX = destCenter[0] - view.measuredWidth / 2
                var offsetY = destCenter[1] - view.measuredHeight / 2
                // Outside the spring-loaded state the center and the end scale are multiplied by
                // the workspace's scaleX, with 0.5 added before rounding.
                if (!launcher.isInState(LauncherState.SPRING_LOADED)) {
                    destCenter[0] = Math.round(destCenter[0] * preScaleX + 0.5f)
                    destCenter[1] = Math.round(destCenter[1] * preScaleX + 0.5f)
                    offsetX = destCenter[0] - view.measuredWidth / 2
                    offsetY = destCenter[1] - view.measuredHeight / 2
                    destScale *= preScaleX
                }
                to.offset(offsetX, offsetY)

                LogUtils.d(TAG, "onDropFolder: destScale = " + destScale + ", to = " + to)
                val progressInterpolator = COUIMoveEaseInterpolator()
                // Pivots at the view's center keep it centered while it scales.
                view.setPivotX(view.measuredWidth / 2f)
                view.setPivotY(view.measuredHeight / 2f)
                val animator = view.animateView(
                    from, to, previewOffsetX, setCenterDuringScale, setCenterDuringScale,
                    destScale, destScale, 600,
                    progressInterpolator, null as Runnable?, 0, true
                )
                val item: WorkspaceItemInfo = itemInfo
                // The item's preview is shown on cancel as well as on end, so an interrupted drop
                // still shows it.
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator) {
                        super.onAnimationCancel(animation)
                        showPreviewItems(item, false)
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        showPreviewItems(item, false)
                    }
                })
                animationList.add(animator!!)
                // Resets each batch view's rotation, count state and shadow before the fly
                // animation starts.
                view.restoreRotateAnim()
                view.applyCountState(false)
                view.restoreShadowAnim()
                mIcon.mFolder.hideItem(item)
                folderDataList.add(item)
                folderLogList.add(item)
                curIndex[0]++
                i--
            }
        }
        TraceLog.traceAction(
            "onDrop BatchIcon", folderLogList, (", to FolderIcon{title="
                    + mIcon.getFolderName() + ", id=" + mIcon.mFolder.mInfo.id + '}')
        )
        // Any previous batch set is ended first; Animator.end runs its end listeners right away,
        // before the field is replaced.
        endBatchDropping()
        mBatchDropAnim = AnimatorSet()
        mBatchDropAnim.playTogether(animationList)
        mBatchDropAnim.addListener(object : AnimatorListenerAdapter() {
            // On start the drag controller is told auto reorder has finished.
            override fun onAnimationStart(animation: Animator) {
                launcher.getDragController().updateHasFinishAutoReorder(true)
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "onDropFolder, updateHasFinishAutoReorder as true")
                }
            }

            // On end the icon reloads its items, the new preview range is hidden and then all are
            // shown with the page rebuilt, and the deferred drag end is sent for dragView. In
            // compact arrangement, when dragInfo is present, the first empty cell of its source
            // layout is filled.
            override fun onAnimationEnd(animation: Animator) {
                mIcon.onItemsChanged(false)
                previewItemManager.hidePreviewItems(destEndIndex, mIcon.mFolder
                    .itemCount - 1, false)
                showPreviewItems(null, true)
                launcher.getDragController().onDeferredEndDrag(dragView)
                (mIcon.mFolder as Folder).sOPlusFolderExtV2.showItems(folderDataList)
                if (dragInfo != null && LayoutUtilsManager.isCompactArrangement()) {
                    val child = launcher.getCellLayout(
                        dragInfo.container, dragInfo.screenId
                    )
                    if (child is OplusCellLayout) {
                        val emptyCell: IntArray = child.findFirstEmptyCell(false)
                        child.fillUpEmptyCell(emptyCell, null, true, false)
                    }
                }
                hideStackedDot(false)

                mIcon.invalidate()
            }
        })
        mBatchDropAnim.start()
    }


    /**
     * Same slot choice as getLocalCenterAndIndexForDropFolder, with the same originSize,
     * highlighted-grid and effectMaxSize rules, but the second value returned is the drawing scale
     * from the center helpers. Example: limit 8 with originPosition 9 and effectMaxSize 8 picks
     * stacked sub-slot (9 - 8) % 4 = 1.
     */
    private fun getLocalCenterAndIndexForBig(
        workspaceItemInfo: WorkspaceItemInfo?, startIndex: Int,
        index: Int, numItemsInPreview: Int, center: IntArray, dropSize: Int
    ): Pair<Int, Float> {
        var curSize = numItemsInPreview
        val fromPosition = index - startIndex
        val originSize = mIcon.getFolderInfo().contents.size - (fromPosition + 1)
        var finalSize = originSize + dropSize
        val destPreviewPage = mIcon.getScrollDesPage(originSize)
        val currentPreviewItems = mIcon.getPreviewVerifier().getCurrentPreviewAndStackedItems(
            destPreviewPage, mIcon.getFolderInfo().contents
        )
        val originPosition = currentPreviewItems.indexOf(workspaceItemInfo)
        var maxPreviewIconWithoutStacked = mIcon.getFolderInfo().maxPreviewIconWithoutStacked
        var maxPreviewChildWithStacked = mIcon.getFolderInfo().maxPreviewChildWithStacked
        if (mIcon.getFolderInfo().isCurrentDisplayHighLightGrid) {
            if (originSize >= maxPreviewChildWithStacked - SizeSpacingConfig.DEL_ICON_NUM
                || destPreviewPage != 0
            ) {
                finalSize += SizeSpacingConfig.DEL_ICON_NUM
                curSize += SizeSpacingConfig.DEL_ICON_NUM
            } else {
                maxPreviewIconWithoutStacked -= SizeSpacingConfig.DEL_ICON_NUM
                maxPreviewChildWithStacked -= SizeSpacingConfig.DEL_ICON_NUM
            }
        }
        curSize = Math.min(maxPreviewIconWithoutStacked, curSize)
        val scale: Float
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "getLocalCenterAndIndexForBig: destPreviewPage=$destPreviewPage"
                        + ", currentPreviewIndex=$originPosition"
                        + ", curNumItems=$curSize , index=$index, startIndex=$startIndex"
                        + ", currentPreviewItems.size=" + currentPreviewItems.size
                        + ", maxPreviewIconWithoutStacked=$maxPreviewIconWithoutStacked"
                        + ", numItemsInPreview=" + numItemsInPreview + ", originSize=" + originSize
                        + ", finalSize=$finalSize"
            )
        }
        val effectMaxSize: Int
        effectMaxSize = if (finalSize - maxPreviewIconWithoutStacked * (destPreviewPage + 1) == 1) {
            maxPreviewIconWithoutStacked + 1
        } else {
            maxPreviewIconWithoutStacked
        }
        if (originPosition < 0) {
            scale = if (mIcon.getFolderInfo().hasExtendedGrids()) {
                getLocalCenterForIndexStacked(
                    3, curSize, center, maxPreviewIconWithoutStacked
                )
            } else {
                getLocalCenterForIndex(
                    maxPreviewIconWithoutStacked - 1, curSize,
                    center, maxPreviewIconWithoutStacked
                )
            }
            return Pair(maxPreviewChildWithStacked, scale)
        } else {
            val indexDiff = originPosition - maxPreviewIconWithoutStacked
            return if (effectMaxSize <= originPosition && originPosition < maxPreviewChildWithStacked) {
                scale = getLocalCenterForIndexStacked(
                    Math.min(indexDiff % 4, 3), curSize, center, maxPreviewIconWithoutStacked
                )
                Pair(originPosition, scale)
            } else {
                val nIndex = Math.min(originPosition, maxPreviewIconWithoutStacked)
                scale = getLocalCenterForIndex(
                    nIndex, curSize, center, maxPreviewIconWithoutStacked
                )
                Pair(nIndex, scale)
            }
        }
    }

    /**
     * Batch drop with regular animators. Each view's item is unwrapped, added and hidden, then
     * animated to its slot, and the animators play together in mBatchDropAnim. A null or empty
     * list does nothing.
     */
    fun onDrop(
        dragViewList: List<BatchDragView>?, finalRect: Rect?,
        scaleRelativeToDragLayer: Float, reorderIcon: Boolean
    ) {
        var scaleRelativeToDragLayer = scaleRelativeToDragLayer
        val info = mIcon.info
        val previewItemManager = mIcon.previewItemManager
        if (dragViewList != null && !dragViewList.isEmpty()) {
            val dragLayer: BaseDragLayer<*> = launcher.dragLayer
            val workspace: Workspace<*> = launcher.workspace
            val to = finalRect ?: Rect().apply {
                workspace.setFinalTransitionTransform()
                val oldScaleX = mIcon.scaleX
                val oldScaleY = mIcon.scaleY
                mIcon.scaleX = 1.0f
                mIcon.scaleY = 1.0f
                scaleRelativeToDragLayer = dragLayer.getDescendantRectRelativeToSelf(mIcon, this)
                mIcon.scaleX = oldScaleX
                mIcon.scaleY = oldScaleY
                workspace.resetTransitionTransform()
            }
            if (mIcon.getFolder() is OplusFolder) {
                mIcon.getFolder().let { (it as OplusFolder).notifyBatchDrop() }
            }
            val originSize = mIcon.getFolder().itemCount
            val endIndex = originSize - 1
            val curIndex = intArrayOf(originSize)
            val animationList: MutableList<Animator> = ArrayList()
            val dataList: MutableList<WorkspaceItemInfo> = ArrayList()
            val folderLogList: MutableList<WorkspaceItemInfo> = ArrayList()
            dragViewList.listIterator()
            val maxPreviewIconWithoutStacked = modifyMaxPreviewIconWithoutStacked(info, previewItemManager!!)
            val maxPreviewChildWithStacked = modifyMaxPreviewChildWithStacked(info, previewItemManager)
            val needStackItemAnim: Boolean
            // Same stack-animation test as in onDropFolder, including the highlighted grid's added
            // count.
            val itemIndex = if (info.hasExtendedGrids()) {
                val manager = previewItemManager as BigFolderPreviewItemManager
                val contentSize = info.contents.size + info.getHighLightGridAddNum(
                    previewItemManager.mPreviewPage
                )
                needStackItemAnim =
                    contentSize % maxPreviewIconWithoutStacked == 1 &&
                            manager.mPreviewPage + 1 == mIcon.getIconPageNum()
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(
                        TAG, "onDrop contentsSize = $contentSize, dragViewList = ${dragViewList.size}" +
                            ", needStackItemAnim = $needStackItemAnim, mPreviewPage = ${manager.mPreviewPage}"
                    )
                }
                originSize
            } else {
                needStackItemAnim = false
                originSize
            }
            // Views run from last to first, and i == 0 marks the last one added; the check before
            // the decrement stops the loop right after i reaches 0.
            var i = dragViewList.size -1
            while (i >= 0){
                val view = dragViewList[i]
                val d = view.tag as DragObject
                val d_itemInfo = d.dragInfo
                val itemInfo: WorkspaceItemInfo?
                var infoForRestore: ShortcutContainerInfo? = null
                // A shortcut container is unwrapped to its application item and kept so its
                // database rows can be updated; any other info type leaves itemInfo null.
                when (d_itemInfo) {
                    is ShortcutContainerInfo -> {
                        infoForRestore = d_itemInfo
                        itemInfo = d_itemInfo.applicationItem
                    }
                    is WorkspaceItemInfo -> {
                        itemInfo = d_itemInfo
                    }
                    else -> {
                        itemInfo = null
                    }
                }
                // An item that is neither type is logged and skipped, and curIndex does not
                // advance for it.
                if (itemInfo == null) {
                    LogUtils.d(
                            TAG,
                            ("Batch drop to folder, item is null, skip adding. originalItemInfo = ${d.dragInfo} ")
                    )
                } else {
                    val to = Rect(to)
                    val from = Rect()
                    val numItemsInPreview = curIndex[0] + 1


                    val itemSpanSource: ItemInfo =
                        infoForRestore ?: itemInfo

                    val itemSpanX: Int = itemSpanSource.spanX
                    val itemSpanY: Int = itemSpanSource.spanY

                    // The container's rows are updated through BigFolderUtil before the item is
                    // added; updateShortcutContainerDataBase runs after the animator is set up.
                    if (infoForRestore != null) {
                        BigFolderUtil.updateItemDatabase(infoForRestore)
                    }

                    previewItemManager.addDropItem(itemInfo)
                    info.add(itemInfo, needStackItemAnim, i == 0)
                    hideStackedDot(true)
                    val center = IntArray(2)
                    val drop = getLocalCenterAndIndexForBig(
                        itemInfo, itemIndex, curIndex[0], numItemsInPreview, center, dragViewList.size
                    )
                    // Views whose slot falls at or past the stacked limit get 0, the others 1.
                    val previewOffsetX: Float = if (drop.first >= maxPreviewChildWithStacked){
                                                    0.0F
                                                } else{
                                                    1.0F
                                                }
                    center[0] = Math.round(center[0] * scaleRelativeToDragLayer)
                    center[1] = Math.round(center[1] * scaleRelativeToDragLayer)
                    to.offset(
                            center[0] - view.measuredWidth / 2,
                            center[1] - view.measuredHeight / 2
                    )

                    val previewOffsetY = drop.second * scaleRelativeToDragLayer
                    // An axis where the item spans more than its minimum gets fixBigIconScale, so
                    // a wide or tall view still ends at icon size.
                    val setCenterDuringScaleX = if (itemSpanX > itemInfo.minSpanX) {
                        fixBigIconScale(previewOffsetY, view.measuredWidth)
                    } else {
                        previewOffsetY
                    }
                    val setCenterDuringScaleY = if (itemSpanY > itemInfo.minSpanY) {
                        fixBigIconScale(previewOffsetY, view.measuredHeight)
                    } else {
                        previewOffsetY
                    }
                    LogUtils.d(
                            TAG, "onDropList: finalScale = " + previewOffsetY
                            + ", to = " + to
                    )
                    view.pivotX = view.measuredWidth / 2f
                    view.pivotY = view.measuredHeight / 2f

                    // Cancel come here animation
                    val batchDragViewManager =
                            CommonUtils.getLauncher()?.getBatchDragViewManager()
                    batchDragViewManager?.cancelComeHereAnimation()
                    // The come-here animation is cancelled before the view's current rect is read
                    // as the drop animation's start.
                    dragLayer.getViewRectRelativeToSelf(view, from)
                    val animator = view.animateView(
                            from, to, previewOffsetX, 1.0f, 1.0f,
                            setCenterDuringScaleX, setCenterDuringScaleY,
                            600, AnimationConstant.FOLDER_DROP, null as Runnable?, 0, false
                    )
                    val finalInfo: WorkspaceItemInfo = itemInfo
                    // The item's preview is shown on cancel as well as on end, so an interrupted
                    // drop still shows it.
                    animator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationCancel(animation: Animator) {
                            super.onAnimationCancel(animation)
                            showPreviewItems(finalInfo, false)
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            showPreviewItems(finalInfo, false)
                        }
                    }
                    )
                    animationList.add(animator!!)
                    showDefaultIcon(view)
                    view.restoreRotateAnim()
                    view.applyCountState(false)
                    view.restoreShadowAnim()
                    mIcon.mFolder.hideItem(finalInfo)
                    dataList.add(finalInfo)
                    folderLogList.add(finalInfo)
                    curIndex[0] = curIndex[0] + 1

                    if (infoForRestore != null) {
                        updateShortcutContainerDataBase(infoForRestore)
                    }
                }
                if(i - 1 < 0){
                    break
                }
                i--
            }

            TraceLog.traceAction(
                    "onDrop BatchIcon", folderLogList, (", to FolderIcon{title="
                            + mIcon.folderName + ", id=" + mIcon.mFolder.mInfo.id + '}')
            )

            endBatchDropping()
            mBatchDropAnim = AnimatorSet()
            mBatchDropAnim.playTogether(animationList)
            // On end the new preview range is hidden, then all are shown with the page rebuilt.
            // The dropped items return in the folder, cells are filled in compact arrangement when
            // reorderIcon is set, and the stacked dot is shown.
            mBatchDropAnim.addListener(object : AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator) {
                    previewItemManager.hidePreviewItems(endIndex + 1, mIcon.mFolder.itemCount - 1, false)
                    showPreviewItems(null, true)

                    (mIcon.mFolder as Folder).sOPlusFolderExtV2.showItems(dataList)
                    mIcon.invalidate()

                    if(reorderIcon && LayoutUtilsManager.isCompactArrangement()){
                        val screenLayout = workspace.getScreenWithId(info.screenId)
                        if (screenLayout is OplusCellLayout) {
                            screenLayout.fillEmptyAfterCreateOrAddToFolder(true)
                        }
                    }
                    hideStackedDot(false)

                }
            })
            mBatchDropAnim.start()
        }
    }

    /**
     * Starts the big-icon fade with 0f on a drag view whose image drawable is a
     * DrawableInDragIcon; a null view or any other content does nothing.
     */
    private fun showDefaultIcon(animateView: DragView<*>?){
        val content = animateView?.getContentView()
        val icon = (content as? ImageView)?.drawable as? DrawableInDragIcon
        icon?.startBigIconFadeAnim(0f)
    }

    /**
     * Passes through to the preview manager; a null manager means nothing happens. A null item
     * with recreatePage true is how the end listeners rebuild the whole page.
     */
    internal fun showPreviewItems(workspaceItemInfo: WorkspaceItemInfo?, recreatePage: Boolean) {
        val manager = mIcon.previewItemManager
        manager?.showPreviewItems(workspaceItemInfo, recreatePage)
    }


    /**
     * Removes a shortcut container from the database after its app joined the folder. The
     * application item has some option bits cleared and is written back, then the container row
     * and every shortcut row are deleted. With no model writer, it logs an error and changes
     * nothing.
     */
    private fun updateShortcutContainerDataBase(shortcutContainerInfo: ShortcutContainerInfo) {
        val writer = launcher.getModelWriter()
        if (writer == null) {
            LogUtils.e(TAG, "updateShortcutContainerDataBase failed, modelWriter is null! ")
            return
        }

        val applicationInfo = shortcutContainerInfo.getApplicationItem()
        if (applicationInfo != null) {
            // AND with the inverted mask clears exactly the mask's bits and keeps all others.
            val newOptions = applicationInfo.options and 0xe1.inv()
            applicationInfo.options = newOptions
            launcher.getModelWriter()?.updateItemInDatabase(applicationInfo)
        }
        writer.deleteItemFromDatabase(shortcutContainerInfo, "add ShortCutContainer to folder")
        val shortCutItems = shortcutContainerInfo.shortCutItems
        if (shortCutItems != null) {
            for (item in shortCutItems) {
                writer.deleteItemFromDatabase(item, "add ShortCutContainer to folder")
            }
        }
    }

    /**
     * Ending a running set runs its end listeners at once, so the dropped items are shown before
     * this returns.
     */
    fun endBatchDropping() {
        if (mBatchDropAnim.isRunning) {
            mBatchDropAnim.end()
        }
    }

    fun endDropAnim() {
        if (mDropAnim.isRunning) {
            mDropAnim.end()
        }
    }

    /**
     * True only while the latest batch or folder drop set is running.
     */
    fun isBatchDropping(): Boolean {
        return mBatchDropAnim != null && mBatchDropAnim.isRunning
    }

    /**
     * One spring set shared by every onDropWithSpring call and returned to callers, so a later
     * call clears the animations a caller may still hold.
     */
    private val mSpringAnimationSet = SpringAnimationSet()

    companion object {

        const val TAG = "FolderDropManager"
    }

}
