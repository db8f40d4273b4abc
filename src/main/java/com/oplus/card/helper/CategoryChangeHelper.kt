/*
 * Rebuilds a title card's backing card model when its category changes. After a permission check
 * it clears the drag flags and the engine, then tears down the old wrapper. It then allocates a
 * new card id for the current card type, creates a fresh card through CardManager, and binds,
 * creates and resumes a new wrapper on the host view.
 */
package com.oplus.card.helper

import com.android.launcher3.card.CardModelWrapper
import com.android.launcher3.card.CardPermissionManager
import com.android.launcher3.card.TitleCardView
import com.android.launcher3.card.seed.SeedParams
import com.oplus.basecommon.log.LogUtils
import com.oplus.card.manager.domain.CardManager

class CategoryChangeHelper(val hostView: TitleCardView) {
    companion object {
        private const val TAG = "CategoryChangeHelper"
    }

    /**
     * The category is only logged; the rebuild depends only on the item info's current card type.
     */
    fun onCardCategoryChange(category: Int) {
        LogUtils.i(TAG, "onCardCategoryChange: category = $category")

        // 获取卡片信息
        val info = hostView.itemInfo

        // 检查权限
        if (!CardPermissionManager.getInstance().isPermissionAllowed()) {
            // Without permission the card keeps its old model, id and drag flags.
            return
        }

        // 重置抽屉、移动编辑状态
        info.mDragFromAssistant = false
        info.mDragToAssistant = false
        hostView.engine = null

        // 获取Card卡片，并释放
        val cardModelWrapper = hostView.cardModelWrapper
        cardModelWrapper.pause()
        cardModelWrapper.destroy()
        cardModelWrapper.unSubscribed()
        cardModelWrapper.release(false)

        // 重新分配ID
        info.mCardId = CardManager.getInstance().allocateCardId(info.mCardType)

        // 创建新的Card
        val seedParams = SeedParams(info)
        val cardModel = CardManager.getInstance().createCard(info.mCardType, info.mCardId, 1, seedParams) { viewModel, isInflate ->
            hostView.enableCacheView(viewModel, isInflate)
        }
        // The wrapper is replaced before setCardModel, and the reference is read back afterwards,
        // so bindView, create and resume act on whatever wrapper the host view then holds.
        hostView.cardModelWrapper = CardModelWrapper()
        hostView.setCardModel(cardModel)
        val modelWrapper = hostView.cardModelWrapper
        modelWrapper.bindView(hostView)
        modelWrapper.create()
        modelWrapper.resume(true)
    }

    /**
     * Overrides the card type first, so the id allocation and card creation in
     * onCardCategoryChange use that type.
     */
    fun test(cardType: Int, category: Int) {
        hostView.itemInfo.mCardType = cardType
        onCardCategoryChange(category)
    }
}
