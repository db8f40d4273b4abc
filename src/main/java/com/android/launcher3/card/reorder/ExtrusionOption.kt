/*
 * Picks, from a non-empty list of items being pushed off, the nearest and farthest ones along the
 * reading direction and the horizontal offset that slides them off screen; startDelay staggers
 * each item's animation from the nearest item's column.
 */
package com.android.launcher3.card.reorder

import com.android.launcher3.model.data.ItemInfo

class ExtrusionOption(
    screenWidth: Int,
    extrusionItemList: List<ExtrusionItem>,
    isRtl: Boolean
) {
    var nearestItem: ExtrusionItem
    var farthestItem: ExtrusionItem
    val finalX: Float

    init {
        // first() throws on an empty list.
        farthestItem = extrusionItemList.first()
        nearestItem = extrusionItemList.first()
        for (item in extrusionItemList) {
            nearestItem = if (!isRtl) {
                if (item.info.cellX > nearestItem.info.cellX) item else nearestItem
            } else {
                if (item.info.cellX < nearestItem.info.cellX) item else nearestItem
            }
            farthestItem = if (!isRtl) {
                if (item.info.cellX < farthestItem.info.cellX) item else farthestItem
            } else {
                if (item.info.cellX > farthestItem.info.cellX) item else farthestItem
            }
        }
        // In LTR, width 1080 and lp.x 200 give 880; in RTL, lp.x 200 and width 300 give -500.
        finalX = ((if (!isRtl) {
            screenWidth - farthestItem.lp.x
        } else {
            farthestItem.lp.x + farthestItem.lp.width
        }) * (if (!isRtl) +1f else -1f))
    }

    fun startDelay(info: ItemInfo): Long {
        return ReorderAnimationDelayLogic.getExtrusionDelay(
            nearestItem.info.cellX, info.cellX + info.spanX - 1
        )
    }
}
