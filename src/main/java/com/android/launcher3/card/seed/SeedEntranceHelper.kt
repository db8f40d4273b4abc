/*
 * Builds LauncherCardInfo objects for seed cards from a card identity, a card config, a selected
 * service or a bare card type, and answers layout and classification questions about card views
 * and infos. The builders chain together: the identity and type paths check availability in
 * CardManager before fetching a config, and every path that yields a result passes through
 * assembleCardInfoByConfigInfo, which derives spans from the config size. Other helpers look at a
 * view's parent and grandparent to find the CellLayout, USCardView or EngineCardView it sits in,
 * and pair two-panel pages by index.
 */
package com.android.launcher3.card.seed

import android.view.View

import com.android.common.debug.LogUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.CellLayout
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.card.EngineCardView
import com.android.launcher3.card.EngineMannerFactory
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.uscard.USCardContainerView
import com.android.launcher3.card.uscard.USCardManager
import com.android.launcher3.card.uscard.USCardView
import com.android.launcher3.dragndrop.CardIdentity
import com.android.launcher3.dragndrop.DragCardInfo
import com.android.launcher3.model.BgDataModel
import com.android.launcher3.util.IntSparseArrayMap
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.manager.domain.CardManager

import kotlin.jvm.JvmStatic

import garsatia.decision.ServiceInfo

/**
 * 种编处接入层工具类
 *
 */
object SeedEntranceHelper {
    @JvmStatic
    fun assembleCardInfoByCardIdentity(cardIdentity: CardIdentity): LauncherCardInfo? {
        if (LogUtils.isLogOpen()) {
            LogUtils.d(
                "Card",
                TAG,
                "assembleCardInfoByCardIdentity, cardIdentity = $cardIdentity"
            )
        }
        // Builds through the type lookup, then overwrites the newly allocated card id and the host
        // id with the identity's own values; null is passed on when the type is unavailable.
        return assembleCardInfoByType(cardIdentity.cardType)?.apply {
            mCardId = cardIdentity.cardId
            mHostId = cardIdentity.hostId
        }
    }

    @JvmStatic
    fun assembleCardInfoByConfigInfo(configInfo: CardConfigInfo?): LauncherCardInfo? {
        if (LogUtils.isLogOpen()) {
            LogUtils.d(
                "Card",
                TAG,
                "assembleCardInfoByConfigInfo, configInfo = $configInfo"
            )
        }

        // A null config yields null without requesting a card id; otherwise a card id is requested
        // from CardManager on every call.
        return configInfo?.let {
            LauncherCardInfo().apply {
                mCardType = it.type
                mCardId = CardManager.getInstance().allocateCardId(it.type)
                mProviderName = it.provider

                // Maps the config size code to spans: 2 gives 4x2, 5 gives 2x1, and 1 or any other
                // code gives 2x2.
                when (it.size) {
                    2 -> {
                        spanX = 4
                        spanY = 2
                    }
                    5 -> {
                        spanX = 2
                        spanY = 1
                    }
                    1 -> {
                        spanX = 2
                        spanY = 2
                    }
                    else -> {
                        spanX = 2
                        spanY = 2
                    }
                }
                // Min spans equal the chosen spans, and the host id is set to 3 whatever the
                // config says.
                minSpanX = spanX
                minSpanY = spanY
                minHeight = it.minHeight
                minWidth = it.minWidth
                mServiceId = it.serviceId
                mHostId = 3
                mCategory = it.category
            }
        }
    }

    @JvmStatic
    fun assembleCardInfoBySelectedInfo(selectedInfo: SelectedServiceInfo): LauncherCardInfo? {
        if (LogUtils.isLogOpen()) {
            LogUtils.usDebug(TAG, "assembleCardInfoBySelectedInfo: selectedInfo = $selectedInfo")
        }
        // A serviceType of -1 means the serviceId is itself a card type, so the card is resolved
        // by type and selectedSize is ignored. Other services are resolved through the seed config
        // for the selected size.
        return if (selectedInfo.serviceInfo.serviceType == -1) {
            assembleCardInfoByType(selectedInfo.serviceInfo.serviceId.toInt())
        } else {
            val usCardConfigInfo = CardManager.getInstance()
                .getSeedCardConfigInfo(selectedInfo.serviceInfo, selectedInfo.selectedSize)
            assembleCardInfoByConfigInfo(usCardConfigInfo)
        }
    }

    @JvmStatic
    fun assembleCardInfoByType(type: Int?): LauncherCardInfo? {
        if (type == null) {
            return null
        }
        // Availability is checked first, so an unavailable type returns null without fetching its
        // config.
        val isCardAvailable = CardManager.getInstance().isCardAvailable(type)
        return if (isCardAvailable) {
            assembleCardInfoByConfigInfo(CardManager.getInstance().getCardConfigInfo(type))
        } else {
            if (LogUtils.isLogOpen()) {
                LogUtils.d(
                    "Card",
                    TAG,
                    "assembleCardInfoByType, config is null. type = $type"
                )
            }
            null
        }
    }

    @JvmStatic
    fun disableSeedlingCard(info: ServiceInfo) : Boolean {
        // True only when the seedling-card disabled flag is set and the serviceType equals 100.
        return AppFeatureUtils.isSeedlingCardDisabled && info.serviceType == 100
    }

    /**
     * 双屏展开时获取同一对页中的另一页
     */
    @JvmStatic
    fun getNeighborPage(cellLayout: CellLayout) : CellLayout? {
        val workspace = cellLayout.parent as? OplusWorkspace
        // Pairing applies only on an expanded fold screen whose workspace has two panels enabled.
        // Otherwise null is returned, as it also is when the parent is not an OplusWorkspace.
        if (workspace == null || !workspace.isTwoPanelEnabled || !ScreenUtils.isFoldScreenExpanded()) {
            return null
        }
        val cellLayoutIndex = workspace.indexOfChild(cellLayout)
        // Pages pair as (0,1), (2,3) and so on. Odd index 3 gives child 2, and even index 2 gives
        // child 3. An even last page has no child at index + 1, so the result is null.
        return if (cellLayoutIndex % 2 == 1) workspace.getChildAt(
            cellLayoutIndex - 1
        ) as? CellLayout else workspace.getChildAt(cellLayoutIndex + 1) as? CellLayout
    }

    /** 大卡片取size3时以服务方大卡片为准(强制为3*3)，其他size以1*1为单位乘spansLength定义占格 */
    @JvmStatic
    fun getSizeBySpan(maxOf: Int, sizeType: Int): Int {
        // Returns 3 only when maxOf and sizeType are both 3 and either size conversion is
        // supported or simple mode is on. Otherwise sizeType 3 falls to the default branch and
        // yields 4.
        return if ((AppFeatureUtils.isSupportCardSizeConvert || LauncherModeManager.getInstance().isInSimpleMode) && maxOf == 3 && sizeType == 3
        ) {
            3
        } else {
            // Example: sizeType 2 gives 1 with maxOf 3 and 2 with maxOf 4. sizeType 1 gives 5,
            // sizeType 4 gives 3, and any other sizeType gives 4.
            when (sizeType) {
                2 -> {
                    if (maxOf <= 3) 1
                    else 2
                }
                1 -> {
                    5
                }
                4 -> {
                    3
                }
                else -> {
                    4
                }
            }
        }
    }

    /**
     * 获取萤幕卡View真正的U卡载体View
     *
     * @param view 萤幕卡View
     * @return 所属载体View
     */
    @JvmStatic
    fun getUsCardViewParent(view: View?): USCardView? {
        // The carrier must be exactly the grandparent; a null anywhere in the chain, or a
        // grandparent of another type, gives null.
        val parent = view?.parent?.parent
        return if (parent is USCardView) parent else null
    }

    @JvmStatic
    fun hasSufficientItem(seedContentResult: SeedContentResult): Boolean {
        // The weights equal the cell counts of the spans set in assembleCardInfoByConfigInfo: size
        // 2 is 4x2 = 8, size 1 is 2x2 = 4, and size 5 is 2x1 = 2. Other sizes add 0. One size-1
        // entry plus one size-5 entry totals 6 and fails, while two size-1 entries reach 8 and
        // pass.
        var count = 0
        seedContentResult.servicesInfo.forEach {
            when (it.selectedSize) {
                2 -> count += 8
                1 -> count += 4
                5 -> count += 2
            }
        }
        return count >= 8
    }

    @JvmStatic
    fun isAnalogousCard(
        analogousCards: List<List<String>>,
        cardType: Int,
        serviceInfo: ServiceInfo
    ): Boolean {
        // A card type of -1 never matches any group.
        if (cardType == -1) {
            return false
        }
        // Each inner list is a group of type strings. The card matches when a group holds its type
        // and also the seed-config type for any size the service supports. The method returns at
        // the first match, so later groups and sizes are not queried.
        analogousCards.forEach { map ->
            if (map.contains(cardType.toString())) {
                serviceInfo.supportCardSizes.forEach { size ->
                    val seedCardConfigInfo = CardManager.getInstance()
                        .getSeedCardConfigInfo(serviceInfo, size)
                    if (seedCardConfigInfo != null && map.contains(
                            seedCardConfigInfo.type.toString()
                        )
                    ) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * @param infos 选中的服务列表
     * @return 是否存在不可用的服务
     */
    @JvmStatic
    fun isAnyInvalidOfSelectedInfos(infos: IntSparseArrayMap<SelectedServiceInfo>): Boolean {
        // Uses the same serviceType -1 split as assembleCardInfoBySelectedInfo and stops at the
        // first failing entry; an empty map gives false.
        infos.forEach {
            if (it.serviceInfo.serviceType == -1) {
                val isValid = CardManager.getInstance().isCardAvailable(it.serviceInfo.serviceId.toInt())
                if (!isValid) {
                    LogUtils.d(TAG, "isAnyInvalidOfSelectedInfos: isValid = ${it.serviceInfo}")
                    return true
                }
            } else {
                val cardConfigInfo =  CardManager.getInstance().getSeedCardConfigInfo(it.serviceInfo, it.selectedSize)
                if (cardConfigInfo == null) {
                    LogUtils.d(TAG, "isAnyInvalidOfSelectedInfos: isNull = ${it.serviceInfo}")
                    return true
                }
            }
        }
        return false
    }

    @JvmStatic
    fun isSameCellLayout(cardView: LauncherCardView): Boolean {
        // The card must sit two levels below a CellLayout. That layout and its paired page from
        // getNeighborPage are then compared with the CellLayout recorded by USCardManager.
        val cellLayout = cardView.parent?.parent as? CellLayout
        if (cellLayout == null) {
            return false
        }
        val cellLayoutParent = USCardManager.getCellLayoutParent()
        return cellLayout == cellLayoutParent || (cellLayoutParent == getNeighborPage(cellLayout))
    }

    /**
     * 是否智能卡片View
     *
     * @param view View
     * @return Boolean
     */
    @JvmStatic
    fun isSmartView(view: View): Boolean {
        // Both parent and grandparent are checked, so a view nested one extra level inside an
        // EngineCardView still counts.
        return view.parent is EngineCardView || view.parent?.parent is EngineCardView
    }

    /* 是否支持USCardContainerView */
    @JvmStatic
    fun isSupportSeedContainerCard(): Boolean {
        return !AppFeatureUtils.isSeedlingContainerCardDisabled
    }

    /** 判断是否是U卡容器卡片 */
    @JvmStatic
    fun isUsCardContainer(any: Any?): Boolean {
        // Card infos and drag infos match by card type 222220070, and card views match by being a
        // USCardContainerView. Any other object, including null, gives false.
        if (any is LauncherCardInfo) {
            return any.mCardType == 222220070
        } else {
            if (any is DragCardInfo) {
                return any.cardType == 222220070
            } else if (any is LauncherCardView) {
                return any is USCardContainerView
            }
        }
        return false
    }

    /**
     * 是否U卡或者容器卡片
     */
    @JvmStatic
    fun isUsOrContainerCard(info: Any): Boolean {
        // A config counts when EngineMannerFactory reports category 100 for its type. A
        // LauncherCardInfo also counts when its type is 222220070, the same test isUsCardContainer
        // uses. Any other object gives false.
        if (info is CardConfigInfo) {
            val category = EngineMannerFactory.getCategory(info.type)
            return category == 100
        } else {
            if (info is LauncherCardInfo) {
                return info.mCardType == 222220070 || EngineMannerFactory.getCategory(info.mCardType) == 100
            }
        }
        return false
    }

    /**
     * The service map is empty, so hasSufficientItem scores this result as 0 and rejects it.
     */
    fun assembleLocalTipCardList() : SeedContentResult {
        //直接返回空数据对象
        return SeedContentResult(IntSparseArrayMap())
    }

    /**
     * An extension on BgDataModel that passes each element of cards to isUsOrContainerCard and
     * stops at the first match; a log line is written only when nothing matches.
     */
    fun BgDataModel.hasUsOrContainerCard() : Boolean {
        for (info in cards) {
            if (isUsOrContainerCard(info)) {
                return true
            }
        }
        LogUtils.d("Card", TAG, "hasUsOrContainerCard? NOT.")
        return false
    }

    private const val TAG = "SeedEntranceHelper"
}
