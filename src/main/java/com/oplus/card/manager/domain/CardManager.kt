/*
 * Keeps an in-memory set of card models, each identified by type, card id and host id, and
 * connects the launcher to the injected config, convert-strategy, restart and card services. Both
 * createCard overloads look in that set first. They reuse a model that still holds a usable card;
 * otherwise they drop the old model, report the id for host 1, build a new card and cache the
 * model when permission allows. Config pushes reach onCardConfigChange only after
 * registerCardCallback has run; that method updates matching models and schedules one delayed
 * list-change notification on the main thread. convertCard resizes a placed card on its cell
 * layout and then runs a spring animation and a blur animation; most other members are thin
 * queries over the config manager.
 */
package com.oplus.card.manager.domain

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle

import androidx.dynamicanimation.animation.FloatValueHolder

import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.PackageUtils
import com.android.launcher.SpringForceFactory
import com.android.launcher.layout.WrapCardViewContainerBase
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager
import com.android.launcher.rotation.ScreenRotationHelper
import com.android.launcher.wallpaper.WallpaperUtil
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAppState
import com.android.launcher3.OplusCellLayout
import com.android.launcher3.Utilities
import com.android.launcher3.card.CardPermissionManager
import com.android.launcher3.card.LauncherCardInfo
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.card.groupcard.SupportGCRemoveUtils
import com.android.launcher3.card.seed.SeedParams
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.folder.big.ConvertBgParams
import com.android.launcher3.folder.resizeanimaton.ResizeSpringAnimationSet
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.ota.AddCardManager
import com.android.launcher3.util.CellAndSpan
import com.garberex.appcompat.animation.COUIEaseInterpolator
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.card.config.domain.CardConfigInfoSpecialPolicy
import com.oplus.card.config.domain.ICardConfigInfoManager
import com.oplus.card.config.domain.ICardConvertStrategyManager
import com.oplus.card.config.domain.model.CardConfigInfo
import com.oplus.card.di.GlobalDI
import com.oplus.card.manager.domain.model.CardIdInfo
import com.oplus.card.manager.domain.model.CardModel
import com.oplus.card.manager.domain.model.ChangeCardEvent
import com.oplus.card.manager.restart.IGarsatiaCardRestartManager
import com.oplus.card.garsatia.application.IGarsatiaCardService
import com.oplus.card.garsatia.application.GarsatiaCardService
import com.oplus.launchercommon.statistics.StatisticsHelper
import com.oplus.quickstep.utils.TracePrintUtil

import garsatia.app.Card
import garsatia.app.bean.Entrance
import garsatia.app.groupcard.CardGroupSdk
import garsatia.app.groupcard.GroupCardLoadingState
import garsatia.app.groupcard.GroupCardPluginInitCallback
import garsatia.app.groupcard.plugininterface.IGroupCard
import garsatia.decision.ServiceInfo

import java.io.PrintWriter
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.CancellationException
import java.util.concurrent.locks.ReentrantLock

/**
 * Implements ICardManager. The id allocator is a constructor parameter with a default, and the
 * shared instance in the companion uses that default.
 */
class CardManager(private val cardIdAllocation: CardIdAllocation = CardIdAllocation()) : ICardManager {
    /**
     * Obtained through a GlobalDI singleton delegate. Config lookups, the map size and
     * registration of config callbacks all go through this manager.
     */
    val cardConfigInfoManager: ICardConfigInfoManager by GlobalDI.injectSingle()

    val cardConfigInfoConvertManager: ICardConvertStrategyManager by GlobalDI.injectSingle()

    val cardRestartManager: IGarsatiaCardRestartManager by GlobalDI.injectSingle()

    private val garsatiaCardService: IGarsatiaCardService by GlobalDI.injectSingle()

    companion object {
        private const val TAG = "CardManager"

        // Delay in milliseconds before notifyCardConfigListChange runs. Each onCardConfigChange
        // removes the pending post and posts again, so three changes one second apart give a
        // single notification three seconds after the last one.
        private const val NOTIFY_CARD_CONFIG_CHANGE_DELAY = 3000L

        // The one shared object. Java callers reach it through sharedInstance() or getInstance(),
        // and both return this same instance.
        @JvmStatic
        @get:JvmName("sharedInstance")
        val instance: CardManager = CardManager()

        @JvmStatic
        fun getInstance(): CardManager = instance
    }

    /**
     * Cached live models. Lookups scan the set for a matching type, cardId and hostId rather than
     * relying on CardModel equality.
     */
    private val cardModelList = HashSet<CardModel>()
    /**
     * Callbacks for change-card events. Registration skips a lambda that is already present by
     * equality.
     */
    private val callbackList = ArrayList<(ChangeCardEvent) -> Boolean>()
    /**
     * Snapshot of all configs. getAllConfigListForShop clears and refills it, and
     * getAllCardConfigList returns this list object itself.
     */
    private var cardConfigList = ArrayList<CardConfigInfo>()
    /**
     * Listeners that notifyCardConfigListChange calls. Adding, removing and iterating all take
     * lock.
     */
    private val cardListChangeCB = ArrayList<CardListChangeCallback>()
    /**
     * A single runnable instance is reused so that removeCallbacks can cancel the copy posted
     * earlier.
     */
    private var notifyCardConfigChangeRunnable = Runnable {
        notifyCardConfigListChange()
    }
    private val lock = ReentrantLock()
    val innerConfigMap = mutableMapOf<Int, CardConfigInfo>()
    /**
     * Becomes true when a card is created for a type that has no config while the config map is
     * non-empty. Nothing here resets it, and dump prints it.
     */
    var createWithEmptyConfig = false

    /**
     * Written from a pool thread in initAppShelfState and read from other threads. It stays true
     * until that check finishes.
     */
    @Volatile
    private var sIsAppShelfEnable: Boolean = true

    init {
        // Starts the asynchronous package check at construction, so the shared instance begins it
        // as soon as it is first created.
        initAppShelfState()
    }

    fun interface CardListChangeCallback {
        fun onListChange()
    }

    /**
     * The default returns an empty string, so an implementer that does not override it supplies an
     * empty seed config.
     */
    interface ConfigGetterCallback {
        fun getSeedConfig(cardType: Int, cardId: Int, hostId: Int): String {
            return ""
        }
    }

    /**
     * Linear scan that returns the first model matching all three keys, or null.
     */
    private fun findModel(models: Set<CardModel>, type: Int, cardId: Int, hostId: Int): CardModel? {
        return models.firstOrNull { it.type == type && it.cardId == cardId && it.hostId == hostId }
    }

    /**
     * Removes every model that matches all three keys and reports whether anything was removed.
     */
    private fun removeModel(models: MutableSet<CardModel>, type: Int, cardId: Int, hostId: Int): Boolean {
        return models.removeIf { it.type == type && it.cardId == cardId && it.hostId == hostId }
    }

    /**
     * Matches by card equality, for callers that hold the card but not its keys.
     */
    private fun removeModel(models: MutableSet<CardModel>, card: Card): Boolean {
        return models.removeIf { it.card == card }
    }

    /**
    * 作用: 保存卡片ID信息，用于全局ID分配
     */
    override fun saveCardInfos(cardIdInfos: List<CardIdInfo>) {
        cardIdAllocation.saveCardIds(cardIdInfos)
    }

    /**
    * 作用: 清空卡片模型缓存
     */
    fun clearCardModels() {
        LogUtils.i(TAG, "clearCardModels: cardModelList = ${cardModelList.size}")
        // Only drops the references. The cards themselves are not destroyed or released here.
        cardModelList.clear()
    }

    /**
    * 作用: 删除ID动作，主要是全局ID分配
     */
    override fun deleteCardId(type: Int, cardId: Int, hostId: Int) {
        // Only host 1 takes part in global id allocation, and other hosts are ignored. Types whose
        // config has category 1 go to deleteInstantCardId; every other type goes to deleteCardId.
        if (hostId == 1) {
            if (isQuickAppCard(type)) {
                cardIdAllocation.deleteInstantCardId(type, cardId)
            } else {
                cardIdAllocation.deleteCardId(type, cardId)
            }
        }
    }

    /**
    * 作用: 分配Id动作，主要是全局ID分配
     */
    override fun allocateCardId(type: Int): Int {
        return cardIdAllocation.allocateCardId(type)
    }

    /**
    * 作用: 创建卡片，卡片模型缓存依据 type、cardId、hostId 查找
     */
    override fun createCard(
        type: Int,
        cardId: Int,
        hostId: Int,
        seedParams: SeedParams?,
        info: ItemInfo?,
        context: Context?,
        reuseTask: (CardModel, Boolean) -> Unit
    ): CardModel {
        LogUtils.i(TAG, "createCard: type = $type, cardId = $cardId, hostId = $hostId, seedParams = $seedParams")
        // The config may be null for an unknown type, and the model is still built with that null
        // config.
        val cardConfigInfo = cardConfigInfoManager.getCardConfig(type)
        // A missing config while the map is still empty only means configs are not loaded yet.
        // Only a missing config in a non-empty map sets the flag.
        if (cardConfigInfo == null && cardConfigInfoManager.getCardConfigMapSize() > 0) {
            createWithEmptyConfig = true
        }
        // Reuse path: a cached model with a non-null card is returned at once and reuseTask
        // receives true. A cached model with a null card is removed and rebuilt below.
        findModel(cardModelList, type, cardId, hostId)?.let {
            if (it.card != null) {
                LogUtils.d(TAG, "createCard: The card already exists. Return")
                reuseTask.invoke(it, true)
                return it
            } else {
                LogUtils.d(TAG, "createCard: cardModel.card from cardModelList is null, try to recreate it")
                removeModel(cardModelList, type, cardId, hostId)
            }
        }
        // Reports the id to the allocator as taken, for host 1 only, matching the host check in
        // deleteCardId.
        if (hostId == 1) {
            cardIdAllocation.useCardId(type, cardId)
        }
        var garsatiaCard: Card? = null
        // A Garsatia card is built only with a context and LauncherCardInfo; otherwise the model
        // holds a null card, and the next createCard for the same key will rebuild it.
        if (context != null && info is LauncherCardInfo) {
            garsatiaCard = garsatiaCardService.createCard(context, info, Bundle(), false)
        }
        LogUtils.d(TAG, "createCard: garsatiaCard = ${garsatiaCard}")
        val cardModel = CardModel(type, cardId, hostId, cardConfigInfo, seedParams, garsatiaCard)
        // reuseTask always receives false here because the model is new.
        reuseTask.invoke(cardModel, false)
        // Without permission the model is still returned but is not cached, so the next createCard
        // with the same keys builds it again.
        if (CardPermissionManager.getInstance().isPermissionAllowed) {
            cardModelList.add(cardModel)
        } else {
            LogUtils.w(TAG, "createCard, CardPermission disallowed.")
        }
        return cardModel
    }

    /**
     * Variant keyed from a LauncherCardInfo. Unlike the first overload, it rebuilds a group card
     * that has not finished loading, calls onDestroy and release on the old card before dropping
     * it, and caches group cards even without permission.
     */
    override fun createCard(
        info: LauncherCardInfo,
        context: Context?,
        isGroupCard: Boolean,
        reuseTask: (CardModel, Boolean) -> Unit
    ): CardModel {
        val type = info.mCardType
        val cardId = info.mCardId
        val hostId = info.mHostId
        val seedParams = info.seedParams
        LogUtils.i(TAG, "createCard: isGroupCard = $isGroupCard type = $type, cardId = $cardId, hostId = $hostId, seedParams = $seedParams")
        val cardConfigInfo = cardConfigInfoManager.getCardConfig(type)
        if (cardConfigInfo == null && cardConfigInfoManager.getCardConfigMapSize() > 0) {
            createWithEmptyConfig = true
        }
        findModel(cardModelList, type, cardId, hostId)?.let {
            if (it.card != null) {
                // Example: with isGroupCard true and a loading state other than
                // STATE_LOAD_SUCCESS, needRecreate is true. A card that is not an IGroupCard gives
                // a null state, which also makes it true. With isGroupCard false, needRecreate is
                // always false, so any live card is reused.
                val needRecreate = isGroupCard && (it.card as? IGroupCard)?.getLoadingState() != GroupCardLoadingState.STATE_LOAD_SUCCESS
                if (!needRecreate) {
                    LogUtils.d(TAG, "createCard: isGroupCard = $isGroupCard The card already exists. Return")
                    // Marks the caller's info as being rebound to an existing card before
                    // reuseTask runs.
                    info.mIsLauncherReBind = true
                    reuseTask.invoke(it, true)
                    return it
                }
            }
            // Reached when the cached card is null or a group card still needs loading. The old
            // card gets onDestroy and then release before its model is removed.
            LogUtils.d(TAG, "createCard: isGroupCard = $isGroupCard cardModel.card: ${it.card} groupCard loading state:  ${(it.card as? IGroupCard)?.getLoadingState()} from cardModelList, need to recreate it")
            it.card?.onDestroy()
            it.card?.release()
            removeModel(cardModelList, type, cardId, hostId)
        }
        if (hostId == 1) {
            cardIdAllocation.useCardId(type, cardId)
        }
        LogUtils.d(TAG, "createCard start isGroupCard = $isGroupCard ")
        // With a null context no card is built and the model holds null. The next call with the
        // same keys treats that model as one to rebuild.
        val garsatiaCard = context?.let { garsatiaCardService.createCard(it, info, Bundle(), isGroupCard) }
        LogUtils.d(TAG, "createCard end isGroupCard = $isGroupCard ")
        val cardModel = CardModel(type, cardId, hostId, cardConfigInfo, seedParams, garsatiaCard, info)
        if (isGroupCard) {
            // launcher 已经 resume 时，主动通知卡片显示
            val launcher = LauncherAppState.getInstanceNoCreate()?.model?.launcher
            if (launcher?.hasBeenResumed() == true) {
                LogUtils.d(TAG, "createCard launcher onResume cardModel.onShow()")
                cardModel.onShow()
            }
            // The removal content observer is registered on every group-card creation. destroyCard
            // unregisters it only for one specific type.
            SupportGCRemoveUtils.registerGCRemoveContentObserver(LauncherApplication.getAppContext())
        }
        // Unlike the first overload, reuseTask can receive true for a brand-new model.
        // isEnableCache returns true for an IGroupCard whose info already carries child card data.
        val isEnableCache = isEnableCache(garsatiaCard, info)
        reuseTask.invoke(cardModel, isEnableCache)
        LogUtils.d(TAG, "createCard: Card = $garsatiaCard, isEnableCache = $isEnableCache")

        // Group cards are cached regardless of permission. Other cards are cached only when
        // permission is allowed.
        if (!isGroupCard && !CardPermissionManager.getInstance().isPermissionAllowed) {
            LogUtils.w(TAG, "createCard, CardPermission disallowed.")
        } else {
            cardModelList.add(cardModel)
        }
        return cardModel
    }

    /**
     * 是否使用卡片缓存：仅当卡片是 IGroupCard 且子卡数据列表不为空时使用
     */
    private fun isEnableCache(card: Card?, info: LauncherCardInfo): Boolean {
        // Example: a group card with a null or empty child list gives false, and a card that is
        // not a group card gives false whatever the list holds.
        return card is IGroupCard && !info.groupCardInfo?.groupChildCardDataInfoList.isNullOrEmpty()
    }

    /**
     * 删除卡片模型
     */
    override fun destroyCard(type: Int, cardId: Int, hostId: Int) {
        LogUtils.i(TAG, "destroyCard: type = $type, cardId = $cardId, hostId = ${hostId}")
        // Only forgets the model. Unlike the second createCard, it does not call onDestroy or
        // release on the card.
        removeModel(cardModelList, type, cardId, hostId)
        //卡槽删除
        if (type == 222220070) {
            SupportGCRemoveUtils.unregisterGCRemoveContentObserver(LauncherApplication.getAppContext())
        }
    }

    fun destroyCard(card: Card) {
        // The card's view is read only for the log line. Removal then goes by card equality
        // instead of by keys.
        LogUtils.i(TAG, "destroyCard: card = $card, card.getView: ${card.getView()}")
        removeModel(cardModelList, card)
    }

    private fun notifyCardConfigChangeIfNeed(cardConfigInfo: CardConfigInfo, map: Map<Int, CardModel>) {
        map.values.forEach {
            if (it.cardConfig != cardConfigInfo) {
                it.notifyCardConfigChange(cardConfigInfo)
            }
        }
    }

    /**
     * 作用：云控卡片配置变化回调
     */
    fun onCardConfigChange(list: List<CardConfigInfo>) {
        LogUtils.i(TAG, "CardManager onCardConfigChange list.size:${list.size}")
        // Removing the earlier post first keeps at most one pending post of the shared runnable.
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(notifyCardConfigChangeRunnable)
        Executors.MAIN_EXECUTOR.handler.postDelayed(notifyCardConfigChangeRunnable, NOTIFY_CARD_CONFIG_CHANGE_DELAY)
        // The failed-placeholder type set is read from shared preferences once, trimmed inside the
        // loop, and written back after the loop, even when nothing changed.
        val failedAddPlaceHolderCardDistinctCards = AddCardManager.getFailedAddPlaceHolderCardDistinctCardTypesFromSp()
        list.forEach { changedCardInfo ->
            cardModelList.forEach { cardModel ->
                if (cardModel.type == changedCardInfo.type) {
                    val cardConfigInCacheMap = cardModel.cardConfig

                    // Both sides are copied with version set to zero, so a change in version alone
                    // does not notify the model. A model whose config is null never equals the new
                    // copy, so it is always notified.
                    if (cardConfigInCacheMap?.copy(version = 0) != changedCardInfo.copy(version = 0)) {
                        LogUtils.d(TAG, "onCardConfigChange notifyCardConfigChange old:${cardModel.cardConfig}, new:$changedCardInfo")
                        cardModel.notifyCardConfigChange(changedCardInfo)
                    }
                    // The category is saved to the database when the model has no seed params or
                    // when the seed category differs from the pushed one.
                    if (cardModel.seedParams == null || cardModel.seedParams?.category != changedCardInfo.category) {
                        cardModel.saveCardCategory2DB(changedCardInfo.category)
                    }
                    // 卡片已可用时，从添加失败的占位卡类型中移除
                    if (isCardAvailable(cardType = changedCardInfo.type)) {
                        failedAddPlaceHolderCardDistinctCards.remove(changedCardInfo.type)
                    }
                }
            }
        }
        AddCardManager.putFailedAddPlaceHolderCardDistinctCardTypesToSp(failedAddPlaceHolderCardDistinctCards)
    }

    override fun monitorFinishInitEvent(finish: () -> Unit) {
        cardIdAllocation.monitorFinishInitEvent(finish)
    }

    /**
     * Returns true even when the cached model's card is null.
     */
    fun isCardModeCreate(type: Int, cardId: Int, hostId: Int): Boolean {
        return findModel(cardModelList, type, cardId, hostId) != null
    }

    fun notifyInterruptLoadingCard(enableInterrupt: Boolean) {
        garsatiaCardService.notifyInterruptLoadingCard(enableInterrupt)
    }

    fun convertCardImmediatelyIfExists(originalCardInfo: LauncherCardInfo) {
        cardConfigInfoConvertManager.convertCardImmediatelyIfExists(originalCardInfo)
    }

    fun convertCard(launcherCardView: LauncherCardView, toSize: Int) {
        // Expects the wrap container as the card view's parent and the cell layout three parents
        // up. Any mismatch returns before anything changes, and no statistics event is sent.
        val cellLayout = launcherCardView.parent?.parent?.parent as? OplusCellLayout ?: return
        val wrapCardContainerLayout = launcherCardView.parent as? WrapCardViewContainerBase ?: return
        val cellLayoutLayoutParams = wrapCardContainerLayout.layoutParams as? CellLayoutLayoutParams ?: return
        val tag: ItemInfo = wrapCardContainerLayout.itemInfo
        val launcherCardViewLp = launcherCardView.layoutParams
        val layoutParams = launcherCardView.layoutParams
        LogUtils.d(TAG, "convertCard launcherCardViewLp:$launcherCardViewLp, layoutParams:$layoutParams")
        val launcherCardViewTag = launcherCardView.itemInfo
        val originalCellX = tag.cellX
        val originalCellY = tag.cellY
        val originalSpanX = tag.spanX
        val originalSpanY = tag.spanY
        // Captured before any span change and used as the animation's starting bounds.
        val fromItemIconBounds = wrapCardContainerLayout.getItemIconBounds()
        // When this is null nothing moves, but the statistics event at the end is still sent.
        val cellAndSpan = launcherCardView.getCellAndSpanBySize(toSize)
        LogUtils.i(TAG, "convertCard cellAndSpan:$cellAndSpan")
        if (cellAndSpan != null) {
            // Clamps the target so the new span stays inside the grid. With countX 4 and a new
            // spanX of 4, cellX 2 gives 2+4>4, so the target becomes 0; cellX 0 gives 0+4=4, so it
            // stays 0.
            val realNeedCellX = if (tag.cellX + cellAndSpan.spanX > cellLayout.countX) {
                cellLayout.countX - cellAndSpan.spanX
            } else {
                tag.cellX
            }
            val realNeedCellY = if (tag.cellY + cellAndSpan.spanY > cellLayout.countY) {
                cellLayout.countY - cellAndSpan.spanY
            } else {
                tag.cellY
            }
            // The object returned by tag.obtain() gets the new span and is checked for falling out
            // of bounds after rotation, while tag keeps its old span for this check.
            val tempInfo = tag.obtain().apply {
                setSpanXY(cellAndSpan.spanX, cellAndSpan.spanY)
            }
            val hasOOB: Boolean = ScreenRotationHelper.getInstance()
                .isOutOfBoundsAfterScreenRotationWithReArrange(cellLayout, arrayListOf(tempInfo))
            //realNeedCellX，realNeedCellY 这是目标位置
            if (!hasOOB && cellLayout.createAreaForResizeVariableSizeHostView(
                    wrapCardContainerLayout,
                    CellAndSpan(
                        tag.cellX,
                        tag.cellY,
                        tag.spanX,
                        tag.spanY
                    ),
                    CellAndSpan(realNeedCellX, realNeedCellY, cellAndSpan.spanX, cellAndSpan.spanY), false
                )
            ) {
                // The new cell and span are written to each holder: the container's item info and
                // tag, its layout params, and the card view's item info and tag. This way they all
                // agree before the animation reads them.
                tag.setCellAndSpan(realNeedCellX, realNeedCellY, cellAndSpan.spanX, cellAndSpan.spanY)
                (wrapCardContainerLayout.tag as ItemInfo).setCellAndSpan(
                    realNeedCellX,
                    realNeedCellY,
                    cellAndSpan.spanX,
                    cellAndSpan.spanY
                )
                // tag.spanX and tag.spanY already hold the new span after the setCellAndSpan call
                // above.
                cellLayoutLayoutParams.setAllCellAndSpan(realNeedCellX, realNeedCellY, tag.spanX, tag.spanY)
                launcherCardViewTag.setCellAndSpan(realNeedCellX, realNeedCellY, cellAndSpan.spanX, cellAndSpan.spanY)
                (launcherCardView.tag as ItemInfo).setCellAndSpan(
                    realNeedCellX,
                    realNeedCellY,
                    cellAndSpan.spanX,
                    cellAndSpan.spanY
                )
                // Runs from the spring's end callback, after the card has animated into its new
                // cells.
                val endRunnable = Runnable {
                    WallpaperUtil.updateTextColor(launcherCardView.cardName)
                    cellLayout.commitViewResizeState(launcherCardView)
                }
                // originalCell is the cell before the move, and targetCell is the tag's cell after
                // the update.
                buildConvertAnim(
                    launcherCardView,
                    tag,
                    intArrayOf(originalCellX, originalCellY),
                    intArrayOf(tag.cellX, tag.cellY),
                    fromItemIconBounds,
                    endRunnable
                )
                // Started on its own right after the spring set, so both animations run together.
                buildBlurAnimator(launcherCardView)
            } else {
                // Failure path: the span is restored to the original, the minimum span is set to
                // match it, and the layout params keep the original cell.
                tag.setSpanXY(originalSpanX, originalSpanY)
                tag.setMinSpanXY(tag.spanX, tag.spanY)
                cellLayoutLayoutParams.setCellAndSpan(originalCellX, originalCellY, tag.spanX, tag.spanY)
                if (hasOOB) {
                    // If no Launcher activity has been created, the method returns here and skips
                    // the statistics call.
                    val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as? Launcher ?: return
                    AbstractFloatingView.closeOpenViews(launcher, true, 33554432)
                    ScreenRotationHelper.getInstance().showOutOfBoundsToast(launcher)
                    LogUtils.i(TAG, "convert to big card isOutOfBoundsAfterScreenRotation")
                }
            }
        }
        // Sent on every path that gets past the three early casts and, on the overflow path, the
        // launcher lookup.
        StatisticsHelper.getInstance(launcherCardView.context)
            .onEventChangeElement("2", "1")
    }

    /**
     * Stores one runnable to run at the end of the next convert spring. A later call replaces one
     * that has not run yet.
     */
    fun postDelayAnimEndRunnable(endRunnable: Runnable) {
        mResizeAnimEndRunnable = endRunnable
    }

    /**
     * Cleared right after it runs in onAnimEnd.
     */
    private var mResizeAnimEndRunnable: Runnable? = null

    private fun buildConvertAnim(
        cardView: LauncherCardView,
        tag: ItemInfo,
        originalCell: IntArray,
        targetCell: IntArray,
        fromRect: Rect,
        endRunnable: Runnable?
    ) {
        // Returns without animating if the launcher, the cell layout or the container cannot be
        // resolved.
        val launcher = Launcher.ACTIVITY_TRACKER.createdActivity as? Launcher ?: return
        val cellLayout = cardView.parent?.parent?.parent as? OplusCellLayout ?: return
        val wrapCard = cardView.parent as? WrapCardViewContainerBase ?: return
        val rect = fromRect
        val fromX = rect.left.toFloat()
        val fromY = rect.top.toFloat()
        // Pixel offset of the old cell from the new one. Moving from cell column 3 to column 1
        // with cellWidth 200 gives transX = (3-1)*200 = 400.
        var transX = (originalCell[0] - targetCell[0]).toFloat() * cellLayout.cellWidth
        val transY = cellLayout.cellHeight * (originalCell[1] - targetCell[1]).toFloat()
        LogUtils.d(TAG, "buildConvertAnim transX:$transX, transY:$transY, initBaseOffsetX:$fromX, initBaseOffsetY:$fromY")
        // Starting background position: the old icon bounds shifted by that offset.
        val initX = fromX + transX
        val initY = fromY + transY
        // Flipped for right-to-left only after initX has taken the unflipped value, so only the
        // translation changes direction.
        transX = if (Utilities.isRtl(cardView.resources)) -transX else transX
        val fromRadius = wrapCard.resizeFrameRadius
        val fromSizeX = rect.width()
        val fromSizeY = rect.height()
        // Both flags are raised before the layout and bounds are changed for the target span.
        // onAnimEnd clears them.
        wrapCard.isInConvertAnim = true
        wrapCard.resizeAnimManager?.isResizeAnimRunning = true
        // Runs before getItemIconBounds on the next lines, which then gives the target bounds used
        // as the animation's end values.
        wrapCard.applyItemInfoToIconParams()
        val set = ResizeSpringAnimationSet()
        val toRectIcon = wrapCard.getItemIconBounds()
        //处理从fromRect移动到toRect
        wrapCard.doPreviewPositionChangeAnim(tag.spanX, tag.spanY, 0f, 0f, false, set)
        val toX = toRectIcon.left.toFloat()
        val toY = toRectIcon.top.toFloat()
        val toRadius = wrapCard.getItemRadius()
        val toSizeX = toRectIcon.width().toFloat()
        val toSizeY = toRectIcon.height().toFloat()

        // The background params start at the old radius, size and position with zero translation.
        // setValue below moves them toward the target.
        val params = ConvertBgParams(fromRadius, fromSizeX, fromSizeY, initX, initY, 0f, 0f)
        wrapCard.setBgParams(params)
        wrapCard.getParams().getmFrame()?.setNewSpanXY(tag.spanX, tag.spanY)

        LogUtils.d(
            TAG, "buildConvertAnim originalCell:${originalCell.contentToString()}" + ", targetCell:${targetCell.contentToString()}" +
            ",fromItemIconBounds:$rect" +
            ", toItemIconBounds:$toRectIcon" +
            ", radius:$fromRadius->$toRadius" +
            ",sizex:$fromSizeX->$toSizeX" +
            ", sizey:$fromSizeY->$toSizeY" +
            ", X:$initX->$toX" +
            ", Y:$initY->$toY"
        )

        // Each value given to this holder maps radius, size and position between start and end
        // through Utilities.mapRange. For example, value 0.5 with a radius going from 10 to 30
        // gives 20.
        val listener: FloatValueHolder = object : FloatValueHolder() {
            override fun setValue(value: Float) {
                super.setValue(value)
                params.updateBg(
                    Utilities.mapRange(value, fromRadius, toRadius),
                    Utilities.mapRange(value, fromSizeX.toFloat(), toSizeX).toInt(),
                    Utilities.mapRange(value, fromSizeY.toFloat(), toSizeY).toInt(),
                    Utilities.mapRange(value, initX, toX),
                    Utilities.mapRange(value, initY, toY)
                )
                // The translation is updated only when there is some offset, and it eases from
                // transX and transY back to zero as the value moves from 0 to 1.
                val currentTransX = transX
                if (currentTransX != 0f || transY != 0f) {
                    params.updateTrans(
                        Utilities.mapRange(value, currentTransX, 0f),
                        Utilities.mapRange(value, transY, 0f)
                    )
                }
                // The blur params and the icon layout follow the same value, so they stay in step
                // with the background.
                wrapCard.resizeAnimManager?.updateBlurParams(params)
                wrapCard.updateItemIconLayout(value, null)
            }
        }

        val springForce: COUISpringForce = SpringForceFactory.create(1.0f, 0.18f, 0.45f)
        val springAnim: COUISpringAnimation = COUISpringAnimation(listener)
        springAnim.m(0f)
        springAnim.setSpring(springForce)
        springAnim.k(0.002f)
        // The card spring joins the same set that doPreviewPositionChangeAnim received, and the
        // tag names it within that set.
        set.addAnimationWithTag(springAnim, "cardSpringAnim")
        set.addAnimListener(object : ResizeSpringAnimationSet.AnimListener {
            override fun onAnimEnd(
                couiDynamicAnimation: COUIDynamicAnimation<*>,
                cancel: Boolean,
                value: Float,
                velocity: Float
            ) {
                LogUtils.d(TAG, "buildConvertAnim onAnimEnd")
                // Order on end: the card name is shown and the flags are cleared, then the
                // caller's endRunnable runs, then the stored one-shot runnable runs and is set to
                // null so a later convert does not run it again.
                wrapCard.animCardNameToShow()
                wrapCard.resizeAnimManager?.isResizeAnimRunning = false
                wrapCard.isInConvertAnim = false
                wrapCard.updateItemIconPreview()
                endRunnable?.run()
                mResizeAnimEndRunnable?.run()
                mResizeAnimEndRunnable = null
                // The background params are dropped only if they are still this animation's params
                // or the resize frame is hidden. A newer params object set in the meantime is kept
                // while the frame shows.
                if (params == wrapCard.getBgParams() || !wrapCard.mIsResizeFrameShow) {
                    wrapCard.setBgParams(null)
                }
                AbstractFloatingView.closeOpenViews(launcher, true, 33554432)
                // Closes the trace that onAnimStart opened.
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.SWITCH_ICON_SIZE_ANIM)
            }

            override fun onAnimStart() {
                LogUtils.d(TAG, "buildConvertAnim onAnimStart")
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.SWITCH_ICON_SIZE_ANIM)
                super.onAnimStart()
                // Card names stay hidden until onAnimEnd calls animCardNameToShow.
                wrapCard.hideAllCardName()
                wrapCard.resizeAnimManager?.isResizeAnimRunning = true
                wrapCard.strokeManager?.activeResizeFrameAnim(ResizeFrameStrokeManager.ResizeFrameState.STATE_CLOSE, null)
            }
        })
        set.startAnimations()
    }

    //卡片转换时的模糊过渡动画
    private fun buildBlurAnimator(launcherCardView: LauncherCardView) {
        // Moves the container's blur value from 0 to 1 and back to 0 at 150 ms per leg, 300 ms in
        // total, under one ease interpolator.
        val wrapCard = launcherCardView.parent as? WrapCardViewContainerBase ?: return
        val set = AnimatorSet()
        val blurAnimIn = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 150
            addUpdateListener { animation: ValueAnimator ->
                wrapCard.params.blurRadius = animation.animatedValue as Float
            }
        }
        val blurAnimOut = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 150
            addUpdateListener { animation: ValueAnimator ->
                wrapCard.params.blurRadius = animation.animatedValue as Float
            }
        }
        set.playSequentially(blurAnimIn, blurAnimOut)
        set.interpolator = COUIEaseInterpolator()
        set.start()
    }

    /**
     * 作用：根据 serviceId 获取卡片配置列表
     */
    fun getCardConfigInfoList(serviceId: String): List<CardConfigInfo> {
        return cardConfigInfoManager.getCardConfigInfoList(serviceId)
    }

    /**
     * 作用：获取卡片配置信息
     */
    fun getCardConfigMapSize(): Int = cardConfigInfoManager.getCardConfigMapSize()

    fun getCardConfigInfo(cardType: Int): CardConfigInfo? {
        // The service-provided config wins, and inner-card configs are only the fallback.
        return cardConfigInfoManager.getCardConfig(cardType) ?: innerCardConfigs[cardType]
    }

    /** Configs of the launcher's own inner cards, which the card service does not list. */
    private val innerCardConfigs = java.util.concurrent.ConcurrentHashMap<Int, CardConfigInfo>()

    fun addCardConfigInfoOfInnerCard(info: CardConfigInfo) {
        // Replaces any earlier inner config with the same type.
        innerCardConfigs[info.type] = info
    }

    fun removeCardConfigInfoOfInnerCard(type: Int) {
        innerCardConfigs.remove(type)
    }

    fun getCardMinWidthAndHeightInfo(cardType: Int, context: Context): Point {
        // Only service configs are consulted, not inner-card ones, and an unknown type yields
        // Point(0, 0).
        return cardConfigInfoManager.getCardConfig(cardType)?.getMinWidthAndHeight(context)
            ?: Point(0, 0)
    }

    fun getInstantCardEngineVersion(): Long {
        return garsatiaCardService.getInstantCardEngineVersion()
    }

    /**
     * 作用：获取全部卡片配置列表
     */
    fun getAllCardConfigList(): List<CardConfigInfo> {
        // Returns the shared cardConfigList itself. getAllConfigListForShop clears and refills
        // that list whenever the manager calls back.
        cardConfigInfoManager.getAllConfigListForShop { this.getAllConfigListForShop(it) }
        return cardConfigList
    }

    fun getAllConfigListForShop(list: List<CardConfigInfo>) {
        cardConfigList.clear()
        cardConfigList.addAll(list)
    }

    fun isCardAvailable(cardType: Int): Boolean {
        // An unknown type gives false; otherwise the config's displayArea decides.
        cardConfigInfoManager.getCardConfig(cardType)?.run {
            return isLauncherCardDisplayArea(displayArea)
        } ?: return false
    }

    fun isLauncherCardDisplayArea(displayArea: Int): Boolean {
        // Example: displayArea 0, 2 or 3 gives true because 0 matches directly and 2 and 3 have
        // the 2 bit set; 1 or 4 gives false.
        return displayArea == 0 || (displayArea and 2) == 2
    }

    /** 是否有设置项 */
    fun isCardSettingOptionEnable(cardType: Int): Boolean {
        cardConfigInfoManager.getCardConfig(cardType)?.run {
            // True only for a known type with a non-empty settingUrl.
            return settingUrl.isNotEmpty()
        } ?: return false
    }

    //根据 groupId 获取卡片数量
    fun getCardCountByGroupId(groupId: Int): Int {
        return cardConfigInfoManager.getCardCountByGroupId(groupId)
    }

    //卡片注册生效回调
    fun registerCardCallback(context: Context) {
        // With this feature flag set, nothing is registered. unRegisterCardCallback checks the
        // same flag, so both do nothing together.
        if (AppFeatureUtils.isLightOSDisableCard) {
            return
        }
        cardConfigInfoManager.registerServiceProxyCardCallback(context)
        // After this call, config pushes reach onCardConfigChange.
        cardConfigInfoManager.registerCardConfigCallback(::onCardConfigChange)
        cardConfigInfoConvertManager.registerCardConvertStrategyCallback(context)
        cardRestartManager.registerCardRestartCallback(context)
        CardConfigInfoSpecialPolicy.registerNotePersistSettingObserver(context)
    }

    //卡片注销生效回调
    fun unRegisterCardCallback(context: Context) {
        if (AppFeatureUtils.isLightOSDisableCard) {
            return
        }
        cardConfigInfoManager.unRegisterServiceProxyCardCallback(context)
        cardConfigInfoManager.unregisterCardConfigCallback(::onCardConfigChange)
        cardConfigInfoConvertManager.unregisterCardConvertStrategyCallback(context)
        cardRestartManager.unregisterCardRestartCallBack(context)
        CardConfigInfoSpecialPolicy.unRegisterNotePersistSettingObserver(context)
    }

    private fun notifyCardConfigListChange() {
        LogUtils.d("notifyCardConfigListChange")
        // Returns without calling the listeners when there is no app state or launcher yet.
        val appState = LauncherAppState.getInstanceNoCreate() ?: return
        val launcher = appState.model.launcher ?: return
        // The workspace check runs before the listeners and outside the lock. The lock covers only
        // the listener loop.
        launcher.workspace.checkInvalidAndNoPermissionCard()
        lock.lock()
        cardListChangeCB.forEach {
            it.onListChange()
        }
        lock.unlock()
    }

    fun addCardListChangeCallback(cb: CardListChangeCallback) {
        lock.lock()
        cardListChangeCB.add(cb)
        lock.unlock()
    }

    fun removeCardListChangeCallback(cb: CardListChangeCallback) {
        lock.lock()
        cardListChangeCB.remove(cb)
        lock.unlock()
    }

    override fun registerChangeCardEventCallback(cb: (ChangeCardEvent) -> Boolean) {
        // A callback that is already present by equality is skipped, so each lambda is added at
        // most once.
        if (!this.callbackList.contains(cb)) {
            this.callbackList.add(cb)
        }
    }

    override fun unregisterChangeCardEventCallback(cb: (ChangeCardEvent) -> Boolean) {
        this.callbackList.remove(cb)
    }

    fun isQuickAppCard(cardType: Int): Boolean {
        // Uses getCardConfigInfo, so inner-card configs count too, and an unknown type gives
        // false.
        return getCardConfigInfo(cardType)?.category == 1
    }

    fun isSeedlingCard(cardType: Int): Boolean {
        // Same lookup as isQuickAppCard, matching category 100 instead.
        return getCardConfigInfo(cardType)?.category == 100
    }

    fun isSeedlingCard(configInfo: CardConfigInfo): Boolean {
        // Checks the given config directly, with no lookup by type.
        return configInfo.category == 100
    }

    fun isAppShelfEnable(): Boolean {
        return sIsAppShelfEnable
    }

    fun setAppShelfEnable(enable: Boolean) {
        // Overwrites the value. An initAppShelfState task still in progress can replace it when it
        // finishes.
        this.sIsAppShelfEnable = enable
    }

    fun initAppShelfState() {
        // The package enabled-setting query runs on a pool thread. Until it completes,
        // isAppShelfEnable returns the default true.
        Executors.THREAD_POOL_EXECUTOR.execute {
            val context = LauncherApplication.getAppContext()
            sIsAppShelfEnable = PackageUtils.isApplicationEnabled(
                PackageUtils.getApplicationEnabledSetting(
                    context,
                    "com.coloros.assistantscreen"
                )
            )
            LogUtils.i(TAG, "initAppShelfState: sIsAppShelfEnable = $sIsAppShelfEnable")
        }
    }

    fun dump(prefix: String, pw: PrintWriter) {
        // Writes the header and then the two flags under the given prefix, with each flag line
        // indented by one tab.
        pw.println("${prefix}CardManager:")
        pw.println("$prefix\tsIsAppShelfEnable: $sIsAppShelfEnable")
        pw.println("$prefix\tcreateWithEmptyConfig: $createWithEmptyConfig")
    }

    fun initCardGroupSDK() {
        // Skipped only when both feature flags disable cards. Either feature being enabled is
        // enough to initialize the SDK.
        if (AppFeatureUtils.isSeedlingCardDisabled && AppFeatureUtils.isSeedlingContainerCardDisabled) {
            LogUtils.i(TAG, "initCardGroupSDK AppFeatureUtils disable")
            return
        }

        // 初始化SDK
        CardGroupSdk.init(
            LauncherApplication.getAppContext(),
            Entrance.LAUNCHER,
            object : GroupCardPluginInitCallback {
                override fun onSuccess() {
                    val isActive = GarsatiaCardService.delayJob?.isActive
                    val mDelayJogLaunching = GarsatiaCardService.mDelayJogLaunching
                    LogUtils.i("CardManager", "CardGroupSdk init onSuccess isActive:$isActive" + ",mDelayJogLaunching:$mDelayJogLaunching")
                    // The plugin status is recorded before delayJob is touched. Then, if
                    // mDelayJogLaunching is set, the job is cancelled before start is called on
                    // it.
                    GarsatiaCardService.setGroupCardStatus(GarsatiaCardService.GROUPCARD_PLUGIN_SUCCESS)
                    GarsatiaCardService.delayJob?.run {
                        if (GarsatiaCardService.mDelayJogLaunching) {
                            cancel(CancellationException("CardGroupSdk init onSuccess"))
                        }
                        start()
                    }
                }

                override fun onFailed(errorCode: Int, errorMsg: String) {
                    val isActive = GarsatiaCardService.delayJob?.isActive
                    val mDelayJogLaunching = GarsatiaCardService.mDelayJogLaunching
                    LogUtils.w("CardManager", "CardGroupSdk init onFailed errorCode:$errorCode,errorMsg:$errorMsg" + ",isActive:$isActive,mDelayJogLaunching:$mDelayJogLaunching")
                    // Same sequence as onSuccess, except that the failure status is recorded and
                    // the log is a warning.
                    GarsatiaCardService.setGroupCardStatus(GarsatiaCardService.GROUPCARD_PLUGIN_FAIL)
                    GarsatiaCardService.delayJob?.run {
                        if (GarsatiaCardService.mDelayJogLaunching) {
                            cancel(CancellationException("CardGroupSdk init onFailed"))
                        }
                        start()
                    }
                }
            }
        )
    }

    /**云控刷新重试机制*/
    fun reFetchCardList(context: Context) {
        // Retries only while the config list is not fully initialized and permission is allowed.
        // Unregistering and then registering every callback is the retry itself.
        if (cardConfigInfoManager.isCardConfigListInitFull()) { return }
        if (!CardPermissionManager.getInstance().isPermissionAllowed) { return }
        unRegisterCardCallback(context)
        registerCardCallback(context)
        LogUtils.d(TAG, " reFetchCardList ")
    }

    fun reCreateCard(
        context: Context,
        type: Int,
        cardId: Int,
        hostId: Int,
        cardInfo: LauncherCardInfo,
        reuseTask: (CardModel, Boolean) -> Unit
    ): CardModel {
        LogUtils.i(TAG, "reCreateCard: type = $type, cardId = $cardId, hostId = ${hostId}")
        // Drops any cached model first, so createCard skips the reuse path and builds a new card
        // with SeedParams rebuilt from cardInfo.
        val cardModel = findModel(cardModelList, type, cardId, hostId)
        if (cardModel != null) {
            removeModel(cardModelList, type, cardId, hostId)
        }
        return createCard(type, cardId, hostId, SeedParams(cardInfo), cardInfo, context, reuseTask)
    }

    fun isCardConfigListInit(): Boolean {
        return cardConfigInfoManager.isCardConfigListInit()
    }

    fun isCardConfigListInitFull(): Boolean {
        return cardConfigInfoManager.isCardConfigListInitFull()
    }

    override fun getShowingTypes(): Set<Int> {
        // Collects the distinct types of cached models into a new set, so the caller gets a
        // snapshot rather than a live view.
        val types = HashSet<Int>()
        cardModelList.forEach {
            types.add(it.type)
        }
        return types
    }

    /**
     * Looked up by the service's serviceId and channelType together with the requested size.
     */
    fun getSeedCardConfigInfo(serviceInfo: ServiceInfo, size: Int): CardConfigInfo? {
        return cardConfigInfoManager.getSeedCardConfig(
            serviceInfo.serviceId,
            serviceInfo.channelType,
            size
        )
    }

    fun requestPullConfig() {
        val allCount = cardConfigInfoManager.getCardConfigMapSize()
        LogUtils.d("requestPullConfig cardConfigMapSize = $allCount, isPermissionAllowed = ${CardPermissionManager.getInstance().isPermissionAllowed}")
        if (allCount == 0 && CardPermissionManager.getInstance().isPermissionAllowed) {
            LogUtils.d("requestPullConfig registerCardCallback")
        }
    }
}
