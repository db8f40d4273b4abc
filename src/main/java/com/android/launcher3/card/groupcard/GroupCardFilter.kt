/*
 * Builds the list of cards a group card should leave out: each LauncherCardView in widget area 2
 * of the page that holds the attached group card. When the workspace shows two panels it also adds
 * the same area of the paired page. Each card becomes a CardConfigInfo of its card type and
 * service id.
 */
package com.android.launcher3.card.groupcard

import com.android.launcher3.card.LauncherCardView
import com.oplus.basecommon.log.LogUtils
import garsatia.app.bean.CardConfigInfo
import garsatia.app.groupcard.IGroupCardFilter

class GroupCardFilter : IGroupCardFilter {

    companion object {
        private const val TAG = "GroupCardFilter"
        /**
         * Created on first access without locking (LazyThreadSafetyMode.NONE).
         */
        val sInstance: GroupCardFilter by lazy(mode = LazyThreadSafetyMode.NONE) {
            GroupCardFilter()
        }
    }

    override fun getFilterServices(): List<CardConfigInfo> {
        val filterList = ArrayList<CardConfigInfo>()
        // With no attached group card, or one not placed in a CellLayout, the method returns an
        // empty list.
        val groupCardView = GroupCardView.attachedInstance
        val cellLayout = groupCardView?.cellLayoutParent
        if (cellLayout == null) {
            LogUtils.d(TAG, "filter failed for CellLayout is null")
        } else {
            val cardViews: MutableList<LauncherCardView> = ArrayList()
            val widgetCellLayout = cellLayout.getAreaWidgets(2)
            if (widgetCellLayout != null) {
                cardViews.addAll(widgetCellLayout.filterIsInstance<LauncherCardView>())
            }
            // getNeighborPage returns null unless two panels show on an expanded fold screen, so
            // on a single page only that page's cards are collected.
            val neighborPage = GroupCardRejectHelper.getNeighborPage(cellLayout)
            if (neighborPage != null) {
                val widget = neighborPage.getAreaWidgets(2)
                if (widget != null) {
                    cardViews.addAll(widget.filterIsInstance<LauncherCardView>())
                }
            }
            // Adds one entry per card with no de-duplication, so two cards with the same type and
            // service give two equal entries; a card without itemInfo gets a null serviceId.
            for(view in cardViews) {
                // -1 when the card type is unknown
                val filterList1 = CardConfigInfo(
                    view.itemInfo?.mCardType ?: -1,
                    serviceId = view.itemInfo?.mServiceId
                )
                filterList.add(filterList1)
            }
        }
        LogUtils.d(TAG, "getFilterServices, size = ${filterList.size},filterList =$filterList")
        return filterList
    }
}
