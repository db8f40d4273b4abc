/*
 * Chooses which recommended seed cards to show and which slot each goes in. resolveServiceInfo
 * first drops candidates that duplicate cards on the target page or its neighbour. It then copies
 * guaranteed candidates aside and passes the rest, by how many remain, to a handler that writes
 * SelectedServiceInfo entries into slots 0, 1 and 2 of a SeedContentResult. The handlers choose
 * card sizes 1, 2 and 5 in a fixed priority; the multi-candidate handler reads the remaining list
 * as a bit mask of scenes and calls itself again after most picks. A selection that
 * SeedEntranceHelper does not judge sufficient, or that holds an invalid pick, is emptied before
 * it is returned.
 */
package com.android.launcher3.card.seed

import android.text.TextUtils

import androidx.annotation.IntDef

import com.android.common.config.SceneLogger
import com.android.common.debug.LogUtils
import com.android.launcher3.CellLayout
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.uscard.USCardManager
import com.android.launcher3.util.IntSparseArrayMap

import java.util.ArrayList
import java.util.Comparator

import kotlin.annotation.AnnotationRetention

import n3.GuaranteeSorter

import garsatia.decision.ServiceInfo

class SeedContentPolicy {
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    @IntDef(Scenes.HAS_NOTHING, Scenes.HAS1X2, Scenes.HAS2X2, Scenes.HAS1X2AND2X2)
    annotation class Scenes {
        /**
         * Each value is a single bit, so checkRemainingScenes can OR them together and the handler
         * can test them with and.
         */
        companion object {
            /**
             * This is the starting value and is never cleared, so every mask from
             * checkRemainingScenes carries this bit.
             */
            const val HAS_NOTHING = 1 /*000 0001*/
            const val HAS1X2 = 2 /*000 0010*/
            const val HAS2X2 = 4 /*000 0100*/
            const val HAS1X2AND2X2 = 8 /*0000 1000*/
            /**
             * Added once a second size-5 entry is seen, and HAS1X2 stays set, so two size-5
             * entries give 1|2|16 = 19.
             */
            const val HAS1X2WITH2 = 16 /*0001 0000*/
        }
    }
    /**
     * Candidate count after rejectWithCellLayout has removed duplicates, recorded before any
     * selection is made.
     */
    var totalSize: Int = 0
    /**
     * Cards found on the target page and its neighbour. rejectWithCellLayout refills it unless the
     * candidate list is already empty; in that case the previous contents remain.
     */
    var addedCards: MutableList<LauncherCardView> = ArrayList()
    /**
     * Read only in handleResolveCardForMore's final step and in log text, and both branches of
     * that step end by clearing the selection.
     */
    var withReserveCard = false

    companion object {
        const val GRID_COUNT_SUFFICIENT = 8
        private const val TAG = "SeedContentPolicy"
        const val MAX_CHILD_COUNT = 3
        private const val REORDER_RECOMMEND_LIST_WITH_SCORE = false
        const val SUPPORT_FILL_CARD_LOCAL = false
    }

    /**
     * Returns an empty servicesInfo when serviceInfo is null, when no handler reaches a sufficient
     * selection, or when any pick is invalid. serviceInfo is changed in place: rejected, disabled
     * and most picked entries are removed from it.
     */
    fun resolveServiceInfo(serviceInfo: MutableList<ServiceInfo>?,
                           cellLayoutParent: CellLayout?): SeedContentResult {
        val contentResult = SeedContentResult(IntSparseArrayMap())

        if (serviceInfo == null) {
            LogUtils.usDebug(TAG, "resolveServiceInfo, info is null")
            return contentResult
        }

        // A null layout falls back to the one from USCardManager. If that is also null, no
        // page-based rejection takes place.
        var desScreenLayout = cellLayoutParent
        if (desScreenLayout == null) {
            desScreenLayout = USCardManager.getCellLayoutParent()
        }

        desScreenLayout?.let {
            rejectWithCellLayout(it, serviceInfo)
        }

        LogUtils.usDebug(TAG, "resolveServiceInfo servicesInfo's size = ${serviceInfo.size}")

        // This is taken after rejection but before guarantee filtering. That filtering copies
        // entries rather than removing them, so the dispatch below sees the same count.
        totalSize = serviceInfo.size

        filterGuaranteeCards(serviceInfo, contentResult)

        // Dispatch on the count left after rejection. The two-candidate handler may pass control
        // to handleResolveCardForMore when its preferred layouts do not fit.
        if(serviceInfo.isEmpty()) {
            handleResolveCardFor0(contentResult)
        } else if(serviceInfo.size == 1) {
            handleResolveCardFor1(serviceInfo, contentResult)
        } else if(serviceInfo.size == 2) {
            handleResolveCardFor2(serviceInfo, contentResult)
        } else if (serviceInfo.size > 2) {
            handleResolveCardForMore(serviceInfo, contentResult)
        } else {
            LogUtils.e(TAG, "resolveServiceInfo, check why?")
        }
        // Final guard: one invalid pick discards the whole selection, while guaranteeCards is
        // kept.
        if(SeedEntranceHelper.isAnyInvalidOfSelectedInfos(contentResult.servicesInfo)) {
            LogUtils.usDebug(TAG, "resolveServiceInfo, isAnyInvalidOfSelectedInfos")
            contentResult.servicesInfo.clear()
        }
        LogUtils.usDebug(TAG, "resolveServiceInfo, contentResult = $contentResult")
        return contentResult
    }

    /**
     * Removes in place each candidate whose non-empty serviceId equals that of a placed card, or
     * that SeedEntranceHelper judges analogous by card type. When analogousCards is null, only the
     * id match applies. A card with no itemInfo is compared using a null id and card type -1.
     */
    private fun rejectWithCellLayout(cellLayoutParent: CellLayout, serviceInfo: MutableList<ServiceInfo>) {
        if (serviceInfo.isEmpty()) return
        addedCards.clear()
        val allCards = cellLayoutParent.getAreaWidgets(IAreaWidget.WIDGET_TYPE.CARD)
        allCards?.let {
            addedCards.addAll(it)
        }
        val neighborPage = SeedEntranceHelper.getNeighborPage(cellLayoutParent)
        neighborPage?.let {
            val allNeighborCards = it.getAreaWidgets(IAreaWidget.WIDGET_TYPE.CARD)
            allNeighborCards?.let { cards ->
                addedCards.addAll(cards)
            }
        }
        val analogousCards = SeedCardClient.extraDataRuleSource.analogousCards
        addedCards.forEach { launcherCard ->
            val iterator = serviceInfo.iterator()
            while (iterator.hasNext()) {
                val info = iterator.next()
                val serviceId = info.serviceId
                if (!TextUtils.isEmpty(serviceId) && TextUtils.equals(launcherCard.itemInfo?.mServiceId, serviceId)) {
                    LogUtils.usDebug(TAG, "rejectWithCellLayout, same serviceId: ${serviceId}")
                    iterator.remove()
                } else if(analogousCards != null && SeedEntranceHelper.isAnalogousCard(analogousCards, (launcherCard.itemInfo?.mCardType ?: -1), info)){
                    LogUtils.usDebug(TAG, "rejectWithCellLayout, same cardType: ${launcherCard.itemInfo?.mCardType}")
                    iterator.remove()
                }
            }
        }

    }

    /**
     * Returns [index of a size-5 entry, index of a size-1 entry], with -1 where none exists, and
     * moves one of them on when both point at the same entry. Example: X supports 5 and 1, Y
     * supports 1; after X this gives [0,0], then Y moves the second index to give [0,1].
     */
    private fun get1X2And2X2Position(servicesInfo: MutableList<ServiceInfo>): IntArray {
        var movePoints = intArrayOf(-1, -1)
        for (i in servicesInfo.indices) {
            if(servicesInfo[i].isSupportSize(5)) {
                if (movePoints[0] == -1) {
                    movePoints[0] = i
                } else if(movePoints[0] == movePoints[1]) {
                    movePoints[0] = i
                }
            }

            if(servicesInfo[i].isSupportSize(1)) {
                if (movePoints[1] == -1) {
                    movePoints[1] = i
                } else if(movePoints[0] == movePoints[1]) {
                    movePoints[1] = i
                }
            }
        }
        return movePoints
    }

    /**
     * Builds a bit mask of what the remaining candidates can still fill. Example: [A supports 5, B
     * supports 1] gives 1|2|4|8 = 15. A single entry that supports both gives 7, because
     * HAS1X2AND2X2 needs two different entries.
     */
    private fun checkRemainingScenes(serviceInfo: MutableList<ServiceInfo>): Int {
        var scenes = Scenes.HAS_NOTHING
        var pos_1x2 = -1
        var pos_2x2 = -1
        for(i in serviceInfo.indices) {
            if(serviceInfo[i].isSupportSize(5)) {
                if((scenes and Scenes.HAS1X2) != 0) {
                    scenes = scenes or Scenes.HAS1X2WITH2
                } else {
                    scenes = scenes or Scenes.HAS1X2
                }
                if (pos_2x2 != -1) {
                    if (pos_2x2 != i) {// has 2x2 but not same one of 1x2
                        scenes = scenes or Scenes.HAS1X2AND2X2
                    }
                }
                pos_1x2 = i
            }
            if(serviceInfo[i].isSupportSize(1)) {
                scenes = scenes or Scenes.HAS2X2
                if (pos_1x2 != -1) {
                    if (pos_1x2 != i) {// has 1x2 but not same one of 2x2
                        scenes = scenes or Scenes.HAS1X2AND2X2
                    }
                }
                pos_2x2 = i
            }
        }
        return scenes
    }

    /**
     * Fills slots from the front of the list, removing most picks and calling itself again, so
     * each decision sees the shrunken list and the new slot count. It returns as soon as
     * hasSufficientItem holds. Running out of candidates leads to the final step, which empties
     * the selection.
     */
    private fun handleResolveCardForMore(serviceInfo: MutableList<ServiceInfo>, contentResult: SeedContentResult) {
        LogUtils.usDebug(TAG, "handleResolveCardForMore: servicesInfo.size = ${serviceInfo.size}")
        val iterator = serviceInfo.iterator()
        val servicesInfo = contentResult.servicesInfo
        while (iterator.hasNext()) {
            // Checked before each element, so a recursive call that has completed the selection
            // returns at once.
            if (SeedEntranceHelper.hasSufficientItem(contentResult)) return
            val element = iterator.next()
            if(SeedEntranceHelper.disableSeedlingCard(element)) {
                iterator.remove()
                continue
            }
            // 选卡逻辑：优先填入两个1x1
            if (servicesInfo.isEmpty()) {
                // With nothing chosen yet, size 1 goes to slot 0, size 2 to slot 0 and size 5 to
                // slot 1. A size-2 pick returns without removal and without a sufficiency check.
                if (element.isSupportSize(1)) {
                    servicesInfo[0] = SelectedServiceInfo(1, element)
                    iterator.remove()
                    handleResolveCardForMore(serviceInfo, contentResult)
                    return
                } else if (element.isSupportSize(2)) {
                    servicesInfo[0] = SelectedServiceInfo(2, element)
                    return
                } else if (element.isSupportSize(5)) {
                    servicesInfo[1] = SelectedServiceInfo(5, element)
                    iterator.remove()
                    handleResolveCardForMore(serviceInfo, contentResult)
                    return
                } else {
                    LogUtils.d(TAG, "handleResolveCardForMore, support size error: $element")
                }
                continue
            }

            // With one slot filled, the choice depends on the scene mask of the candidates still
            // in the list, which no longer holds the earlier pick.
            if (servicesInfo.size() == 1) {
                val infoInIt_0 = servicesInfo.valueAt(0)
                val scenes = checkRemainingScenes(serviceInfo)
                if(LogUtils.isLogOpen()) {
                    SceneLogger.log("handleResolveCardForMore scenes = ", scenes, TAG)
                }
                when (infoInIt_0.selectedSize) {
                    // After a size-1 pick, a second size-5 candidate outranks a size-1 one, which
                    // in turn outranks a lone size-5. Only the element at hand is tested, so
                    // elements that do not match are skipped.
                    1 -> {
                        if ((scenes and Scenes.HAS1X2WITH2) != 0) {
                            if (element.isSupportSize(5)) {
                                servicesInfo[1] = SelectedServiceInfo(5, element)
                                iterator.remove()
                                handleResolveCardForMore(serviceInfo, contentResult)
                                return
                            }
                        } else if ((scenes and Scenes.HAS2X2) != 0) {
                            if (element.isSupportSize(1)) {
                                servicesInfo[1] = SelectedServiceInfo(1, element)
                                iterator.remove()
                                // Returns without recursing, so no further sufficiency check is
                                // made here for this pair.
                                return
                            }
                        } else if ((scenes and Scenes.HAS1X2) != 0) {
                            if (element.isSupportSize(5)) {
                                servicesInfo[1] = SelectedServiceInfo(5, element)
                                iterator.remove()
                                handleResolveCardForMore(serviceInfo, contentResult)
                                return
                            }
                        } else if ((scenes and Scenes.HAS_NOTHING) != 0) {
                            break
                        }
                    }
                    // The first pick was size 5 in slot 1. When distinct size-5 and size-1 entries
                    // remain, both are placed at once through get1X2And2X2Position, into slots 2
                    // and 0, without removing them from the list.
                    5 -> {
                        if ((scenes and Scenes.HAS1X2AND2X2) != 0) {
                            val movePoints = get1X2And2X2Position(serviceInfo)
                            if (movePoints[0] != -1) {
                                servicesInfo[2] = SelectedServiceInfo(5, serviceInfo[movePoints[0]])
                            }
                            if (movePoints[1] != -1) {
                                servicesInfo[0] = SelectedServiceInfo(1, serviceInfo[movePoints[1]])
                            }
                            break
                        } else if ((scenes and Scenes.HAS1X2) != 0) {
                            if (element.isSupportSize(5)) {
                                servicesInfo[2] = SelectedServiceInfo(5, element)
                                iterator.remove()
                                handleResolveCardForMore(serviceInfo, contentResult)
                                return
                            }
                        } else if ((scenes and Scenes.HAS2X2) != 0) {
                            if (element.isSupportSize(1)) {
                                servicesInfo[0] = SelectedServiceInfo(1, element)
                                iterator.remove()
                                handleResolveCardForMore(serviceInfo, contentResult)
                                return
                            }
                        } else if ((scenes and Scenes.HAS_NOTHING) != 0) {
                            break
                        }
                    }
                    else -> {
                        continue
                    }
                }
            } else if (servicesInfo.size() == 2) {
                val infoInIt_0 = servicesInfo.valueAt(0)
                val infoInIt_1 = servicesInfo.valueAt(1)
                if (infoInIt_0.selectedSize == 1 || infoInIt_1.selectedSize == 1) {
                    if (element.isSupportSize(5)) {
                        servicesInfo[2] = SelectedServiceInfo(5, element)
                        return
                    }
                } else if (element.isSupportSize(1)) {
                    servicesInfo[0] = SelectedServiceInfo(1, element)
                    return
                }
            }
        }
        // 填充兜底数据
        if (SeedEntranceHelper.hasSufficientItem(contentResult)) return
        // Both branches clear the selection, so an insufficient multi-card result always reaches
        // the caller empty.
        if (!withReserveCard) {
            fillWithReserveCard(contentResult)
        } else {
            LogUtils.i(TAG, "handleResolveCardForMore, have NOT find sufficient" +
                    " card for recommend! , withReserveCard = $withReserveCard, SUPPORT_FILL_CARD_LOCAL = $SUPPORT_FILL_CARD_LOCAL " +
                    "contentResult = $contentResult")
            contentResult.servicesInfo.clear()
        }
    }

    /**
     * With exactly two candidates, both go to slots 0 and 1 at size 1 when each supports it.
     * Otherwise a first entry that supports both 1 and 2 is shown alone at size 2 in slot 0. Any
     * other mix is passed to handleResolveCardForMore, which does its own final emptying.
     */
    private fun handleResolveCardFor2(servicesInfo: MutableList<ServiceInfo>, contentResult: SeedContentResult) {
        LogUtils.usDebug(TAG, "handleResolveCardFor2: servicesInfo.size = ${servicesInfo.size}")
        val info0 = servicesInfo[0]
        val info1 = servicesInfo[1]
        // 选卡逻辑：优先填入两个1x1
        if (info0.supportCardSizes.contains(1)
            && info1.supportCardSizes.contains(1)) {
            contentResult.servicesInfo[0] = SelectedServiceInfo(1, info0)
            contentResult.servicesInfo[1] = SelectedServiceInfo(1, info1)
            // 选卡逻辑：无两个1x1，则选择同一张1x2
        } else if (info0.supportCardSizes.contains(1)) {
            if (info0.supportCardSizes.contains(2)) {
                contentResult.servicesInfo[0] = SelectedServiceInfo(2, info0)
            } else {
                handleResolveCardForMore(servicesInfo, contentResult)
                return
            }
        } else {
            handleResolveCardForMore(servicesInfo, contentResult)
            return
        }
        if (!SeedEntranceHelper.hasSufficientItem(contentResult)) {
            fillWithReserveCard(contentResult)
        }
    }

    /**
     * Only logs and empties servicesInfo, leaving guaranteeCards untouched.
     */
    private fun fillWithReserveCard(contentResult: SeedContentResult) {
        LogUtils.i("panta-sugg-", TAG, "fillWithReserveCard, " +
                "have NOT find sufficient card for recommend! , withReserveCard = $withReserveCard, " +
                "SUPPORT_FILL_CARD_LOCAL = $SUPPORT_FILL_CARD_LOCAL " +
                "contentResult = $contentResult")
        contentResult.servicesInfo.clear()
    }

    /**
     * A lone candidate is shown at size 2 if supported, else at size 1 in slot 0, else at size 5
     * in slot 1. The result is emptied if that is not sufficient.
     */
    private fun handleResolveCardFor1(servicesInfo: MutableList<ServiceInfo>, contentResult: SeedContentResult) {
        val first = servicesInfo[0]
        val supportCardSizes = first.supportCardSizes
        if (supportCardSizes.contains(2)) {
            contentResult.servicesInfo[0] = SelectedServiceInfo(2, first)
        } else if (supportCardSizes.contains(1)) {
            contentResult.servicesInfo[0] = SelectedServiceInfo(1, first)
        } else {
            contentResult.servicesInfo[1] = SelectedServiceInfo(5, first)
        }
        if(!SeedEntranceHelper.hasSufficientItem(contentResult)) {
            fillWithReserveCard(contentResult)
        }
    }

    /**
     * Copies, without removing, every candidate that is guaranteed or marked cannot-reduce into
     * guaranteeCards, then orders them with GuaranteeSorter. replaceWithRank later draws on this
     * list.
     */
    private fun filterGuaranteeCards(
        serviceInfo: MutableList<ServiceInfo>,
        contentResult: SeedContentResult
    ) {
        val iterator = serviceInfo.iterator()
        while (iterator.hasNext()) {
            val element = iterator.next()
            if (!element.isGuaranteedCard && !element.getCannotReduceRecommend()) {
                continue
            }
            contentResult.guaranteeCards.add(element)
        }
        if(!contentResult.guaranteeCards.isEmpty()) {
            GuaranteeSorter.sort(contentResult.guaranteeCards)
        }
    }

    /**
     * Orders ascending by score: scores 3 and 7 compare as -1, putting the 3 first.
     */
    class OrderComparator : Comparator<ServiceInfo> {
        override fun compare(first: ServiceInfo, second: ServiceInfo): Int {
            return if (first.score > second.score) 1 else if (first.score < second.score) -1 else 0
        }
    }

    /**
     * With no candidates left, the result is emptied straight away.
     */
    private fun handleResolveCardFor0(contentResult: SeedContentResult) {
        LogUtils.usDebug(TAG,"handleResolveCardFor0")
        fillWithReserveCard(contentResult)
    }

}
